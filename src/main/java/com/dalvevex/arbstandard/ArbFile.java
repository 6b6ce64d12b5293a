/*
 * Small file helpers that report failure with a false result and a logged error instead of
 * throwing.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ArbFile {
	// 0 when the package has no raw resource of that name
	public static int getRawID(Context con, String name) {
		return con.getResources().getIdentifier(name, "raw", con.getPackageName());
	}

	public static boolean copyFile(File from, File to, Context con) {
		try {
			// A missing or unreadable source fails here and returns false.
			return copyFileStream(new FileInputStream(from), to);
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 003", e);
			return false;
		}
	}

	public static boolean copyFileStream(InputStream in, File to) {
		try {
			// Parent folders are made first; the copy moves 8 KB blocks until read stops returning
			// bytes, and both streams are closed even when a write fails.
			to.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 004", e);
			return false;
		}
	}
}
