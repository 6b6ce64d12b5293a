/*
 * Logs errors and messages under one tag and shows short toasts; a toast that fails is logged
 * rather than thrown.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ArbGlobal {
	private static final String tag = "ArbStandard";

	public static void addError(String code, Exception e) {
		Log.e(tag, code, e);
	}

	public static void addMes(String mes) {
		Log.i(tag, mes);
	}

	public static void showMes(Context con, String mes) {
		try {
			Toast.makeText(con, mes, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			addError("Error ArbStandard 001", e);
		}
	}
}
