package com.dalvevex.arbstandard;

public class ArbConvert {
	// 0 when the text holds no whole number
	public static int StrToInt(String str) {
		try {
			// Spaces around the number are allowed; "1.5", null or a value out of int range give
			// 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
