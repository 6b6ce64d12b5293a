/*
 * Shows a rating dialog as soon as it is constructed: OK calls ArbInternet.reatingApp, and Cancel
 * just closes it. The dialog is not cancelable, so back or a tap outside does not dismiss it, and
 * the user must pick a button.
 */
package com.dalvevex.arbstandard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

public class ArbRating {
	
	public ArbRating(final AppCompatActivity act) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(R.string.arb_do_you_want_rating_program);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.arb_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ArbInternet.reatingApp(act);
				}
			});
			builder.setNeutralButton(R.string.arb_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			ArbGlobal.addError("Error ArbStandard 014", ex);
		}
	}
	
	
}
