/*
 * Creates a folder under the external storage root; ok turns false only when an exception is
 * thrown, so it is still true when mkdirs creates nothing.
 */
package com.dalvevex.arbstandard;

import android.os.Environment;

import java.io.File;

public class ArbDirctory {		
	public static boolean createDir(String pathSDTemp) {
		boolean ok = true;
		try {
			File root1 = Environment.getExternalStorageDirectory();
			File userDirectory = new File(root1 + File.separator + pathSDTemp);
			if (!userDirectory.isDirectory()) {
				userDirectory.mkdirs();
			}
		} catch (Exception e) {ArbGlobal.addError("Error ArbStandard 007", e);ok = false;}
		return ok;
	}	
}
