/*
 * Saves a bitmap as a PNG at quality 100 under the external storage root and returns true, or logs
 * the exception through ArbGlobal.addError and returns false.
 */
package com.dalvevex.arbstandard;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ArbImage {
	// The path is relative to the external storage root, as ArbDownloadImage.loadImageOffline reads it
	public static boolean saveBitmap(Bitmap bmp, String path, String type) {
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path + type);
			// FileOutputStream cannot create folders, so missing parents are made first; mkdirs
			// just returns false when they already exist.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 002", e);
			return false;
		}
	}
}
