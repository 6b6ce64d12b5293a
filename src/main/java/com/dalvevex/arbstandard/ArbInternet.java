package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

public class ArbInternet {
	public static boolean isInternet(Activity act) {
		try {
			ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network the info is null, which counts as offline.
			return info != null && info.isConnected();
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 005", e);
			return false;
		}
	}

	// Opens this app's page in the store
	public static void reatingApp(AppCompatActivity act) {
		try {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 006", e);
		}
	}
}
