/*
 * Maps the app's configured language to an index and picks the matching raw translation resource.
 * The index is read from the string resource arb_lang_index. Each isAuto check compares that index
 * with one of the constants and reads the resource again on every call.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class ArbConst {
	
	/**
	 * These are the values arb_lang_index is compared against by getFileLang and the isAuto
	 * checks.
	 */
	public static final int langEnglish = 0;
	public static final int langArabic = 1;
	public static final int langFrench = 2;
	public static final int langTurkish = 3;
	public static final int langRussian = 4;
	public static final int langGerman = 5;
	public static final int langSpanish = 6;
	public static final int langItalian = 7;
	public static final int langChinese = 8;
	public static final int langPortuguese = 9;
	public static final int langIndonesian = 10;
	public static final int langJapanese = 11;
	public static final int langDutch = 12;
	public static final int langHindi = 13;
	public static final int langKurdish = 14;
	
	
	/**
	 * Starts with lang_tr and overwrites it when indexLang matches a language with its own file.
	 * English, Arabic, Turkish and any index outside 0–14 therefore all get the lang_tr resource,
	 * while 4, for example, gives lang_ru. lang_tr is always looked up, and each other name only
	 * when its branch matches.
	 */
	public static int getFileLang(Context con, int indexLang) {
		int rawID = 0;
		rawID = ArbFile.getRawID(con, "lang_tr");
		if (indexLang == langFrench) rawID = ArbFile.getRawID(con, "lang_fr");
		if (indexLang == langRussian) rawID = ArbFile.getRawID(con, "lang_ru");
		if (indexLang == langGerman) rawID = ArbFile.getRawID(con, "lang_de");
		if (indexLang == langSpanish) rawID = ArbFile.getRawID(con, "lang_es");
		if (indexLang == langItalian) rawID = ArbFile.getRawID(con, "lang_it");
		if (indexLang == langChinese) rawID = ArbFile.getRawID(con, "lang_ch");
		if (indexLang == langPortuguese) rawID = ArbFile.getRawID(con, "lang_br");
		if (indexLang == langIndonesian) rawID = ArbFile.getRawID(con, "lang_id");
		if (indexLang == langJapanese) rawID = ArbFile.getRawID(con, "lang_ja");
		if (indexLang == langDutch) rawID = ArbFile.getRawID(con, "lang_nl");
		if (indexLang == langHindi) rawID = ArbFile.getRawID(con, "lang_hi");
		if (indexLang == langKurdish) rawID = ArbFile.getRawID(con, "lang_ku");
		
		return rawID;
	}
	
	
	/**
	 * The resource holds the index as text, such as 2 for French, which ArbConvert.StrToInt turns
	 * into the int compared against the constants.
	 */
	public static int getIndexLang(AppCompatActivity activity) {		
		String langIndexCode = activity.getString(R.string.arb_lang_index);
		int indexLang = ArbConvert.StrToInt(langIndexCode);
		return indexLang;
	}
	
	
	
	public static boolean isAutoEnglish(AppCompatActivity activity) {
		return langEnglish == getIndexLang(activity);
	}
	
	public static boolean isAutoArabic(AppCompatActivity activity) {
		return langArabic == getIndexLang(activity);
	}
	
	public static boolean isAutoFrench(AppCompatActivity activity) {		
		return langFrench == getIndexLang(activity);
	}
	
	public static boolean isAutoTurkish(AppCompatActivity activity) {
		return langTurkish == getIndexLang(activity);
	}
	
	public static boolean isAutoRussian(AppCompatActivity activity) {
		return langRussian == getIndexLang(activity);
	}
	
	public static boolean isAutoGerman(AppCompatActivity activity) {		
		return langGerman == getIndexLang(activity);
	}
	
	public static boolean isAutoSpanish(AppCompatActivity activity) {
		return langSpanish == getIndexLang(activity);
	}
	
	public static boolean isAutoItalian(AppCompatActivity activity) {		
		return langItalian == getIndexLang(activity);
	}
	
	public static boolean isAutoChinese(AppCompatActivity activity) {
		return langChinese == getIndexLang(activity);
	}
	
	public static boolean isAutoPortuguese(AppCompatActivity activity) {
		return langPortuguese == getIndexLang(activity);
	}
	
	public static boolean isAutoIndonesian(AppCompatActivity activity) {
		return langIndonesian == getIndexLang(activity);
	}
	
	public static boolean isAutoJapanese(AppCompatActivity activity) {
		return langJapanese == getIndexLang(activity);		
	}
	
	public static boolean isAutoDutch(AppCompatActivity activity) {
		return langDutch == getIndexLang(activity);
	}

}
