/*
 * Wraps one SQLite database file, opened by name through the Context, with helpers that build
 * SELECT text, read the first row of a result and fall back to a caller default. It also runs
 * scripts from raw resources and copies the database file for backup and restore. open must
 * succeed before any query, since every query goes through con and a null con throws; most readers
 * catch that, log it through ArbGlobal.addError and return the default. The typed getValue readers
 * all route through getValue and getValueSQL, so a missing row, a NULL value or a failure becomes
 * a default rather than an exception.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbSQLiteDB {

	private String DataBase = "";
	/**
	 * Default returned by getValueGuid when no row or value is found.
	 */
	public  static String GuidNull = "00000000-0000-0000-0000-000000000000";
	private Context        activity;
	/**
	 * Null until open succeeds; public so callers can run their own statements on the same
	 * connection.
	 */
	public SQLiteDatabase con   = null;
	
	public ArbSQLiteDB(Context act , String pDataBase) {
		activity = act;
		DataBase = pDataBase;
	}
	public boolean open() {
		boolean res = false;
		try {
			// CREATE_IF_NECESSARY makes a first open create an empty database file; on failure con
			// is left as it was and false is returned.
			con = activity.openOrCreateDatabase(DataBase, SQLiteDatabase.CREATE_IF_NECESSARY, null);
			res = true;
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
		}	
		return res;
	}
	public boolean close() {
		boolean res = false;
		try {
			// If open never ran, con is still null, so this throws, is caught and the result is
			// false.
			con.close();
			res = true;
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
		}
		return res;
	}	

	public int getCount(String mTable , String mWhere){
		int vRes= 0;
		try {			
		// mTable and mWhere are pasted into the SQL as they are; an empty mWhere counts every row,
		// and a null one throws inside the try and yields 0.
		String vSQL = " select Count(*) as Num from "+ mTable ;
	    if (!mWhere.equals(""))
		      vSQL += " where "+ mWhere;
	    Cursor cursor = null;
	    try {
	    	cursor = con.rawQuery(vSQL, null);
	 	    cursor.moveToFirst();
	 	    if (cursor.isAfterLast())
	 	    	vRes= 0;
	 	    else {
			    // Count(*) always returns one row, so the empty branch above is only a guard; the
			    // count is read as text and parsed, e.g. "42" becomes 42.
			    vRes = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Num")));
	 	    }    
	    } finally {
	    	if (cursor != null)
				   cursor.close();
	    }
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
			vRes = 0;
		}	
		
		return vRes;
	}

	public String getValueSQL(String mySql , String aFiledName, String StrDeff) {
		String vRes = StrDeff;
		Cursor cursor = null;
		try {
			try {			
				cursor = con.rawQuery(mySql, null);
				cursor.moveToFirst();
				if (cursor.isAfterLast()) {
					vRes = StrDeff;
				} else {
					// A name absent from the result gives index -1, whose read throws and lands in
					// the catch, so the default comes back and an error is logged.
					vRes = cursor.getString(cursor.getColumnIndex(aFiledName));
					// a NULL value reads as the default
					if (vRes == null)
						vRes = StrDeff;
				}	
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
			vRes = StrDeff;
		}
		return vRes;
	}

	/**
	 * Same read as getValueSQL, but failures propagate to the caller and a NULL value comes back
	 * as null rather than StrDeff; the cursor is still closed.
	 */
	public String getValueSqlException(String mySql , String aFiledName, String StrDeff) throws Exception {
		String vRes;
		Cursor cursor = null;
		try {			
			cursor = con.rawQuery(mySql, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				vRes = StrDeff;
			} else {
			vRes = cursor.getString(cursor.getColumnIndex(aFiledName));
			}	
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return vRes;
	}

	public int getIntSQL(String mySql , String aFiledName, int intDeff) {
		int vRes = intDeff;
		Cursor cursor = null;
		try {
			try {			
				cursor = con.rawQuery(mySql, null);
				cursor.moveToFirst();
				if (cursor.isAfterLast()) {
					vRes = intDeff;	
				} else {
				int index = cursor.getColumnIndex(aFiledName);
				// Reads the column as an int directly, so unlike getValueInt no text parsing
				// happens; only the first row counts.
				vRes = cursor.getInt(index);
				}	
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
			vRes = intDeff;
		}
		return vRes;
	}	


	public double getDoubleSQL(String mySql , String aFiledName, double douDeff) {
		double vRes = douDeff;
		Cursor cursor = null;
		try {
			try {			
				cursor = con.rawQuery(mySql, null);
				cursor.moveToFirst();
				if (cursor.isAfterLast()) {
					vRes = douDeff;
				} else {
				    vRes = cursor.getDouble(cursor.getColumnIndex(aFiledName));
				}	
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
			vRes = douDeff;
		}
		return vRes;
	}	
	public String getValue(String mTable , String mFiledName,String mWhere, String StrDeff) {
		String vRes = StrDeff;
		try {			
		   // The field name is bracketed so names with spaces or keywords work; table and filter
		   // are used verbatim. getValueSQL already turns its own errors into StrDeff, so this
		   // catch only sees failures while building the text, such as a null mWhere.
		   String vSQL = " select ["+ mFiledName + "] from "+ mTable ;
	       if (!mWhere.equals(""))
		    vSQL += " where "+ mWhere;
	       vRes = getValueSQL(vSQL ,mFiledName ,StrDeff);
		} catch(Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
		}
		return vRes;
	}	


	public String getValueStr(String mTable , String mFiledName,String mWhere, String StrDeff) {
		   return getValue(mTable,mFiledName,mWhere,StrDeff);
	}	
	
	public String getValueGuid(String mTable , String mFiledName,String mWhere) {
		   return getValue(mTable,mFiledName,mWhere,GuidNull);
	}	

	public int getValueInt(String mTable , String mFiledName,String mWhere, int IntDeff) {
		int vRes = IntDeff;
		// Passing "" as the default makes a missing row and a NULL value both fall through to
		// IntDeff; text such as "12.5" fails parseInt and also keeps IntDeff.
		String vStr  = getValue(mTable  ,mFiledName , mWhere, "");
		if (!vStr.equals("")) {
			try {			
				vRes  = Integer.parseInt(vStr);
			} catch(Exception e) {
				ArbGlobal.addError("Error ArbStandard 016", e);
			}	
		} 
  	    return vRes;
 	}	

		public int getValueMax(String mTable , String mFiledName,String mWhere) {
			// Max over no matching rows still returns one row holding NULL, which getValueSQL
			// replaces with the "0" default before conversion.
			String vSQL = " select Max(["+ mFiledName + "]) as Num from "+ mTable ;
		       if (!mWhere.equals(""))
			    vSQL += " where "+ mWhere;
		       String vStr = getValueSQL(vSQL ,"Num" , "0");
	  	       return ArbConvert.StrToInt(vStr);
	 	}	

		
	public float getValueFloat(String mTable , String mFiledName,String mWhere, float floatDeff) {
		float vRes = floatDeff;
		String vStr  = getValue(mTable  ,mFiledName , mWhere, "");
		if (!vStr.equals("")) {
			try {			
				vRes  = Float.parseFloat(vStr);
			} catch(Exception e) {
				ArbGlobal.addError("Error ArbStandard 016", e);
			}	
		} 
 	    return vRes;
	}
	
	// "1" and "0" are accepted besides "true" and "false"
	public boolean getValueBool(String mTable , String mFiledName,String mWhere, boolean bolDeff) {
		boolean vRes = bolDeff;
		try {			
		   String vStr = getValue(mTable,mFiledName,mWhere,"");
		   if (!vStr.equals(""))
		   {
			   // parseBoolean ignores case, so "TRUE" gives true, while any other text such as
			   // "yes" gives false, not bolDeff.
			   if (vStr.equals("1"))  
				   vRes = true;
			   else if (vStr.equals("0"))  
				   vRes = false;
			   else
		   		   vRes = Boolean.parseBoolean(vStr);
		    } 	   
		} catch(Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
	    }    
		return vRes;
	}	

	public double getValueDouble(String mTable , String mFiledName,String mWhere, double douDeff) {
		double vRes = douDeff;
		String vStr  = getValue(mTable  ,mFiledName , mWhere , "");
		if (!vStr.equals("")) {
			try {			
				vRes  = Double.parseDouble(vStr);
			} catch(Exception e) {
				ArbGlobal.addError("Error ArbStandard 016", e);
			}	
		} 
		return vRes;
	}	

	/**
	 * Unlike execute, errors reach the caller instead of being logged.
	 */
	public void execSQL(String SQL) throws Exception  {
		con.execSQL(SQL);
	}	
	

	public boolean execute(String SQL)  {
		boolean res = false;
		try {
		    con.execSQL(SQL);
		    res = true;
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
			// The failing statement text is logged next to the error so the failing script step
			// can be found.
			ArbGlobal.addMes(SQL);
		}
		return res;
	}	 
	
	public boolean executeFile(int resource) {
		boolean vRes = false;
		try {
			String vSQL = "";
			boolean isDone = true;
			InputStream inputStream = activity.getResources().openRawResource(resource);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String str = br.readLine();
	        while (str!=null) {
	        	// Only a line that is exactly "GO", with no spaces, ends a batch; every other line
	        	// is appended after a newline. Because execute is the left operand of &&, every
	        	// batch runs even after one fails, while isDone stays false from then on. Text
	        	// after the last GO is never run.
	        	if ( str.equals("GO")) {
	        		isDone = execute(vSQL) && isDone;
	        		vSQL = "";
	        	} else 
	        		vSQL = vSQL + "\n" + str;
	        	str = br.readLine();
			}
			
	        inputStream.close();
	        br.close();
			// True when every batch succeeded, and also when the resource holds no GO line at all.
			vRes = isDone;
		} catch (IOException e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
		}	
		return vRes;
	}	
	// Lines holding "//" carry a version number; statements after a version newer than vCodeNew are run, each one ended by "GO"
	public boolean updateFile(int resource, int vCodeNew ) {
		boolean vRes = false;
		try {
			ArbGlobal.addMes("updateFile: " +Integer.toString(vCodeNew));
			String vSQL = "";
			boolean isDone = true;
			InputStream inputStream = activity.getResources().openRawResource(resource);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String str = br.readLine();
		    boolean vRun = false;
			while (str != null) {
				// Lines are trimmed, so indented GO lines and markers are recognised, and
				// statement lines are joined with single spaces.
				str = str.trim();
	        	if ( str.equals("GO")) {
	        		if (vRun) {
	        			isDone = execute(vSQL) && isDone;
	        			ArbGlobal.addMes(vSQL);
	        			vSQL = "";
	        		} 
	        	} else if (!str.equals("")) {
	        		if (str.indexOf("//") >= 0) {
	        			if (!vRun) {
	        				// The number is read from the third character on, so the marker must
	        				// start the line, e.g. "//5". Versions are checked only while nothing
	        				// is running: with vCodeNew 4, the markers //3, //5, //4 skip the
	        				// first block and run both later ones.
	        				int num = ArbConvert.StrToInt(str.substring(2,str.length()));
		        			ArbGlobal.addMes("v: " +Integer.toString(num));
		        			if (num > vCodeNew)
		        				vRun = true;
		        			else
		        				vRun = false;
		        			if (vRun)
		        				ArbGlobal.addMes("start v: " +Integer.toString(num));
		        		}	
	        			// Each marker drops any text not yet ended by a GO that ran, including
	        			// lines gathered in a skipped block.
	        			vSQL = "";
	        		} else {
	    	        	vSQL = vSQL + " " + str;
	        		}
	        	}
				str = br.readLine();
			}
	        inputStream.close();
	        br.close();
			vRes = isDone;
		} catch (IOException e) {
			ArbGlobal.addError("Error ArbStandard 016", e);
		}	
		return vRes;
	}	
	
	public String backupDB(String mVolume) {
		 return backupDB(mVolume , DataBase);
	}	
	
	public String backupDB(String mVolume , String DataBase) {
		 return backupDB(mVolume , DataBase, "Backup successfully process");
	}	

		/**
		 * The source is always this instance's DataBase file; dataBase only names the .bak copy
		 * under mVolume plus "Backup//". Returns the backup path relative to the external storage
		 * root, or "" when storage is not writable or the copy fails; an empty mes suppresses the
		 * toast.
		 */
		public String backupDB(String mVolume , String dataBase ,String mes) {
			String vRes = "";
			String mybackupDir = mVolume + "Backup//";
			try {
				File sd = Environment.getExternalStorageDirectory();
				File data = Environment.getDataDirectory();
				if (sd.canWrite()) {
					ArbDirctory.createDir(mybackupDir);
					String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
					String backupDBPath = mybackupDir + dataBase + ".bak";
					File currentDB = new File(data, currentDBPath);
					File backupDB = new File(sd, backupDBPath);
					if (ArbFile.copyFile(currentDB, backupDB, activity)) {
						if (! mes.equals(""))
							Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
						vRes =  backupDBPath;
					}
				} 
			} catch (Exception e) {
				ArbGlobal.showMes(activity, "Error occurred in copy");
				ArbGlobal.addError("Error ArbStandard 016", e);
			}
			return vRes;
	}		

	
	public boolean restoreDB(String mVolume) {
	   return restoreDB(mVolume , DataBase);
    }	
	
	/**
	 * Copies <mVolume>Backup//<dataBase>.bak over this instance's DataBase file, the reverse of
	 * backupDB. It returns false without a message when external storage is not writable or the
	 * copy fails.
	 */
	public boolean restoreDB(String mVolume , String dataBase) {
			boolean vres = false;
			String myrestoreDir = mVolume + "Backup//";
			try {
				File sd = Environment.getExternalStorageDirectory();
				File data = Environment.getDataDirectory();
				if (sd.canWrite()) {
					String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
					String restoreDBPath = myrestoreDir + dataBase + ".bak";
					File currentDB = new File(data, currentDBPath);
					File restoreDB = new File(sd, restoreDBPath);
					if (ArbFile.copyFile(restoreDB, currentDB, activity)) {
						ArbGlobal.showMes(activity, "The restoration process successfully");
						vres= true;
				    } 
				}
			} catch (Exception e) {
				ArbGlobal.showMes(activity, "restoration process successfully error");
				ArbGlobal.addError("Error ArbStandard 016", e);
			}
			return vres;
    }	

	public boolean restoreFile(String fileSD) {
		boolean vres = false;
			try {
				File sd = Environment.getExternalStorageDirectory();
				File data = Environment.getDataDirectory();
				if (sd.canWrite()) {
					String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
					File currentDB = new File(data, currentDBPath);
					// fileSD is used as a full path, not relative to external storage.
					File restoreDB = new File(fileSD);
					if (ArbFile.copyFile(restoreDB, currentDB, activity)) {
						ArbGlobal.showMes(activity, "The restoration process successfully");
						vres= true;
				    }
				}
			} catch (Exception e) {
				ArbGlobal.showMes(activity, "restoration process successfully error");
				ArbGlobal.addError("Error ArbStandard 016", e);
			}
			return vres;
    }	
	
	// Replaces the database file with a copy of the given raw resource
	public boolean exampleDB(int resource) {
		boolean vres = false;
			try {
				File sd = Environment.getExternalStorageDirectory();
				File data = Environment.getDataDirectory();
				// The copy happens only when external storage is writable, even though the target
				// is the app's database file.
				if (sd.canWrite()) {
					String currentDBPath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
					File currentDB = new File(data, currentDBPath);
					InputStream inputStream = activity.getResources().openRawResource(resource);
					if (ArbFile.copyFileStream(inputStream, currentDB)) {
						ArbGlobal.showMes(activity, "The process has been successfully created the database");
						vres= true;
				    } 
				}
			} catch (Exception e) {
				ArbGlobal.showMes(activity, "Error process database successfully created");
				ArbGlobal.addError("Error ArbStandard 016", e);
			}
			return vres;
	}	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String SQL) {
		return con.rawQuery(SQL, null);
	}	
	
	public SQLiteStatement compileStatement(String SQL) {
		return con.compileStatement(SQL);
	}
}
