/*
 * Stores settings as text rows in an Options table, with column key holding the name and column
 * Name holding the value. All calls go through the shared ArbSQLiteDB in conl, which must be set
 * and opened first. Readers reuse the typed getValue readers, so a missing key returns the
 * default, and every int or boolean is written as its text form.
 */
package com.dalvevex.arbstandard;

public class ArbSetting {
	public static ArbSQLiteDB conl = null;

	// Doubles single quotes so the text can sit inside an SQL string literal
	private static String escape(String mText) {
		// Example: it's becomes it''s, so the quote no longer ends the literal.
		return mText == null ? null : mText.replace("'", "''");
	}

	public static String  GetStr(String mKeyName,String mDef) { 
        return conl.getValueStr("Options", "Name", "key = '" + escape(mKeyName) + "'", mDef);
	}	
	public static int  GetInt(String mKeyName,int mDef)   { 
       return conl.getValueInt("Options", "Name","key = '" + escape(mKeyName) + "'", mDef);
	}	
	public static Boolean  GetBool(String mKeyName,Boolean mDef) { 
       return conl.getValueBool("Options", "Name","key = '" + escape(mKeyName) + "'", mDef);
	}	

	private static void Execute(String mSql){
          conl.execute(mSql);
	}	
	public static void SetValueStr(String mKeyName,String mValue) { 
		// Delete then insert keeps at most one row per key even without a unique constraint. The
		// two steps run separately, and failures are only logged by execute.
		Execute(" delete from Options where key = '" + escape(mKeyName) + "'");
		Execute(" insert into Options ( key, Name) values ('" + escape(mKeyName) + "' , '" + escape(mValue) + "')");
	}	
	public static void SetValueInt(String mKeyName,int mValue) {
		  SetValueStr(mKeyName, Integer.toString(mValue));
	}	
	public static void SetValueBool(String mKeyName,Boolean mValue) {	
		// Writes "true" or "false", which getValueBool reads back through parseBoolean.
		SetValueStr(mKeyName, (Boolean.toString(mValue)));
	}	
	public static void SetVersion(String mValue) { 
	    SetValueStr("Version", mValue);
	}	
	public static void SetKeyActive(String mValue) { 
	   SetValueStr("KeyActive",mValue);
	}	
}
