/*
 * Keeps a promotional list of other apps in a local SQLite table named ads and shows it in a
 * full-screen dialog. On construction it opens the database and runs the bundled table script when
 * the stored schema marker differs. It then either reuses the server chosen earlier in the same
 * calendar month, or probes two servers on a background thread, downloads a semicolon-separated
 * list and replaces the table. Settings live as key/Name rows in the options table: the chosen
 * server, the last version reply, and the year and month of the last sync. When the table is empty
 * at display time, a list bundled as a raw resource is loaded instead.
 */
package com.dalvevex.arbmoregames;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class ArbMoreOnline {
	/**
	 * checkURL tries this server first; whichever server replies with a body containing
	 * versionCode becomes connectionURL.
	 */
	public static String url1 = "http://ads-primary.example/index.php"; 
	private final String url2 = "http://ads-secondary.example/ads/index.php"; 
	
	private final String codeLine = "\n";
	private final String mes000 = "UpNet000", mes001 = "UpNet001", mes002 = "UpNet002";
	
	/**
	 * This is static, so every instance in the process shares the chosen server. Empty means not
	 * yet probed and ERROR means both probes failed. checkURL runs only while it is empty, so
	 * after ERROR no new probe happens in this process.
	 */
	public static String connectionURL = "";
	private String adsFile = "";
	private ArbSQLiteDB con;
	/**
	 * This holds the whole body of the version probe, not just a number. executeSyncText compares
	 * it as text with the stored copy to decide whether the list must be downloaded again.
	 */
	private String versionCode = "";
	private Activity act;
	
	/**
	 * An empty adsFile becomes general, which is sent to the server as ty=general. The sync runs
	 * only when the database opened. A null adsFile throws at equals before that, and the
	 * exception is only logged.
	 */
	public ArbMoreOnline(Activity act, String adsFile) {
		try {
			this.act = act;
			this.adsFile = adsFile;
			if (this.adsFile.equals("")) {
				this.adsFile = "general";
			}
			if (openConnection(act) == true) {
				syncText();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("MoreOnline", ex);
		}
	}
	
	// doubles single quotes so the text can be placed inside an SQL string literal
	private static String quote(String text) {
		return text.replace("'", "''");
	}
	
	private void deleteValue(String key){
		String sql = " delete from options where key = '" + key + "'"; 
		con.execute(sql);
	}
	
	/**
	 * Deleting before inserting keeps at most one row per key. Only the value goes through quote;
	 * every key passed in this class is a fixed literal.
	 */
	private void setValue(String key, String value){		
		deleteValue(key);		
		String sql = " insert into options ( key, Name) values ('" + 
					key + "' , '" + 
					quote(value) + "')";
		con.execute(sql);
		
	}
	
	private void setValueInt(String key, int value){
		setValue(key, Integer.toString(value));
	}
	
	public String getStr(String key, String def){
		return con.getValueStr("Options", "Name", 
			"key = '" + key + "'", def);
	}
	
	private int getInt(String key, int def){
		return con.getValueInt("Options", "Name", 
			"key = '" + key + "'", def);
	}
	
	/**
	 * Returns true only when the ads database opened. The table script runs whenever the stored
	 * Version is anything but 03, including when it is absent and the empty default comes back.
	 * Writing the marker afterwards makes later opens skip the script until the constant changes.
	 */
	private boolean openConnection(Activity act) {
		try {
			con = new ArbSQLiteDB(act, "ads");
			if (con.open() == true) {
				final String version = "03";
				String v = getStr("Version", "");
				if (!v.equals(version)) {
					con.executeFile(R.raw.arb_tables_ads);
					setValue("Version", version);
				}
				return true;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("MoreOnline", ex);
		}
		return false;
	}
	
	/**
	 * Imports the bundled list, one name;package; entry per line. Blank lines are skipped, and so
	 * is any line containing this app's own package name, so the app never lists itself. A line
	 * with fewer than two semicolons makes substring throw, and the catch then ends the whole
	 * import, keeping rows inserted before it. At most 10001 lines are read.
	 */
	public void addMoreOnline() {
		InputStream is = act.getResources().openRawResource(R.raw.arb_more_games);
		BufferedReader buffere = new BufferedReader(new InputStreamReader(is));
		try {
			String packageName = act.getPackageName();

			String s = "";
			String sql = "";
			int i = 0, lineCount = 0;
			do {
				s = buffere.readLine();
				if (s == null)
					break;
				s = s.trim();
				if (!s.equals("") && s.indexOf(packageName) < 0) {
					i = s.indexOf(";");
					final String Name = s.substring(0, i);
					s = s.substring(i + 1, s.length());						
					i = s.indexOf(";");
					final String Package = s.substring(0, i);
					
					String imageName = Package;
					// The image name is the text after the second dot. For com.sample.puzzle the
					// first dot is at 3 and the second at 10, so the substring from 11 gives
					// puzzle. With one dot, as in a.b, the second search returns -1 and the whole
					// a.b is kept.
					int index1 = imageName.indexOf(".", imageName.indexOf(".") + 1);
					imageName = imageName.substring(index1 + 1, imageName.length());
					final String Image = imageName;
					
					sql = " insert into ads " +
							" ( " +
								"Package, " +
								"Name, " +
								"Images" + 
							") " + 
							" values " + 
								" ('" + quote(Package) + "', '" + 
								 quote(Name) + "', '" + 
								 quote(Image) + "') ";						
					con.execute(sql);
				}
				lineCount++;
			} while (lineCount <= 10000);
			buffere.close();
		} catch (Exception e) {ArbGlobal.addError("MoreOnline", e);
		}
	}
	
	/**
	 * This runs on whichever thread called it, the constructor's or the sync thread, so the dialog
	 * is built inside runOnUiThread. The count is checked twice because addMoreOnline may fill an
	 * empty table; if that import also yields nothing, no dialog appears.
	 */
	public void showAds() {		
        ArbGlobal.addMes(connectionURL);
		if (con.getCount("ads", "") == 0) {
			addMoreOnline();
		}
		if (con.getCount("ads", "") != 0) {
			try {				
				act.runOnUiThread(new Runnable() {
					public void run() {
						final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
						dialog.setContentView(R.layout.arb_more_games);
						dialog.setTitle("More App");

						Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
						buttonClose.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true);

						ListView listView = (ListView) dialog.findViewById(R.id.listView);
						listView.setAdapter(new ArbAdapterOnline(listView, con, act, connectionURL));
						dialog.show();
						
					}
				});
			} catch (Exception ex) {
				ArbGlobal.addError("MoreOnline", ex);
			}
		}
	}
	
	private String getURL(String inURL, String param) {
		return getURL(inURL, param, 0);
	}
	
	/**
	 * Posts param as a form body and returns the reply with each line trimmed and ended by \n. Any
	 * failure, including a timeout, is logged and yields whatever was read so far, often the empty
	 * string. A timer of 0 keeps the default connect timeout; checkURL passes 2500 ms.
	 */
	private String getURL(String inURL, String param, int timer) {
		String res = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(inURL);
			conn = (HttpURLConnection) url.openConnection();
			
			if(timer > 0){
				conn.setConnectTimeout(timer);
			}
			
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("POST");
			OutputStreamWriter request = new OutputStreamWriter(conn.getOutputStream());

			if (!param.equals("")) {
				request.write(param);
			}
			request.flush();
			request.close();

			InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			String line = "";
			int lineCount = 0;
			do {
				line = reader.readLine();
				if (line == null)
					break;
				line = line.trim();
				res += line + codeLine;
				lineCount++;
			} while (lineCount <= 10000);
			isr.close();
			reader.close();
		} catch (Exception ex) {
			ArbGlobal.addError("MoreOnline", ex);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return res;
	}
	
	/**
	 * The cache holds for one calendar month: a sync stored in March is reused until the month or
	 * year changes. Calendar.MONTH is 0-based, and the stored value uses the same scale. Otherwise
	 * the download runs on a new thread, and showAds follows whether or not the sync succeeded.
	 */
	private void syncText() {
		try {
			Calendar cal = Calendar.getInstance();
			final int YEAR = cal.get(Calendar.YEAR);
			final int MONTH = cal.get(Calendar.MONTH);
			if (getInt("YEAR", 0) == YEAR && getInt("MONTH", 0) == MONTH && !getStr("connectionURL", "").equals("")) {
				connectionURL = getStr("connectionURL", "");
				showAds();
				return;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("MoreOnline", ex);
		}
		
		new Thread() {
            public void run() {
                try {
                    executeSyncText();
                    showAds();
                } catch (Exception e) {ArbGlobal.addError("MoreOnline", e);}
            }
        }.start();
	}
	
	/**
	 * Each probe may wait up to 2.5 s to connect. versionCode keeps the body of the last probe
	 * tried, so after two failures it holds the second server's reply.
	 */
	protected void checkURL(){
		String param = "ty=version_code";		
		
        ArbGlobal.addMes("Check Server 1");
		versionCode = getURL(url1, param, 2500);
		if(versionCode.indexOf("versionCode") >= 0){ 
			connectionURL = url1;
		}else{            
			ArbGlobal.addMes("Check Server 2");
			versionCode = getURL(url2, param, 2500);
			if(versionCode.indexOf("versionCode") >= 0){ 
				connectionURL = url2;
			}else{                
				ArbGlobal.addMes("Server communication error");
				connectionURL = "ERROR";
			}
		}
	}
	
	private boolean checkConnection(){
		if (connectionURL.equals("") || connectionURL.equals("ERROR")){
			return false;
		}
		return true;
	}
	
	/**
	 * This is reached only from the background thread started in syncText. An empty reply leaves
	 * the table and the stamp untouched, so the next start retries. NONE empties the table and
	 * stamps the month, so showAds falls back to the bundled list. Any other reply is parsed, and
	 * the month is stamped only if at least one row was inserted.
	 */
	private void executeSyncText(){
		
        ArbGlobal.addMes("executeSyncText00");
        
		if(connectionURL.equals("")){			
			checkURL();
		}
		
        ArbGlobal.addMes("executeSyncText01");
		
		if (checkConnection() == true) {
			
            ArbGlobal.addMes("executeSyncText02");
            
			// An unchanged versionCode means the list is current, so only the month stamp is
			// refreshed. The new code is stored with the month stamp, once the list is saved.
			String storedCode = getStr("versionCode", "");
			if (storedCode.equals(versionCode)) {
				lastDate();
				return;
			}
			
            ArbGlobal.addMes("executeSyncText03");
			
			try {
				// each line of the response: name;package;
				String code = getURL(connectionURL, "ty=" + adsFile);
				ArbGlobal.addMes("code: " + code);
				
				boolean isEnableSave = false;
				if (!code.trim().equals("")) {
					String sql = "delete from ads";					
					con.execute(sql);
					if (code.trim().equals("NONE")) {
						lastDate();
					} else {
						int i = 0, index = 0, lineCount, partCount = 0;
						String Name = "";
						String Package = "";
						String Images = "";
						String line = "";
						lineCount = 0;
						do {
							// Parsing stops when no "\n" remains, so a final line without a line
							// break is not read. A blank line is skipped.
							if (code.indexOf(codeLine) < 0)
								break;
							i = code.indexOf(codeLine);
							line = code.substring(0, i);
							code = code.substring(i + codeLine.length(), code.length());
							if (!line.equals("")) {
								index = 0;
								partCount = 0;
								Package = "";
								Name = "";
								Images = "";
								// Each line is cut at every ';'. For name;package; the first cut
								// sets Name, the second sets Package, and the third pass finds no
								// ';' and inserts the row. Without the trailing ';' the last field
								// is never cut, Package stays empty and the line is dropped.
								// Fields after the second are cut but ignored.
								do {
									if(line.indexOf(";") < 0){
										if(!Package.equals("")){
											String imageName = Package;
											int index1 = imageName.indexOf(".", imageName.indexOf(".") + 1);
											imageName = imageName.substring(index1 + 1, imageName.length());
											Images = imageName;
											
											sql = " insert into ads (" + 
													"Package, " + 
													"Name, " + 
													"Images) " + 						 
													" values " + 
														" ('" + quote(Package) + "', '" + 
															quote(Name) + "', '" + 
															quote(Images) + "') ";
											con.execute(sql);
											
											isEnableSave = true;
										}
										break;
									} else
										i = line.indexOf(";");
									String s = line.substring(0, i);
									line = line.substring(i + 1, line.length());
									index++;
									switch(index){
										case 1: Name = s;break;
										case 2: Package = s;break;
									}
									partCount++;
									// Hitting either 10000 limit returns before lastDate, so the
									// month is not stamped and the table keeps only the rows
									// inserted so far.
									if (partCount > 10000) {
										return;
									}
								} while (true);
							}
							lineCount++;
							if (lineCount > 10000) {
								return;
							}
						} while (true);
						if (isEnableSave == true) {
							lastDate();
						}
					}
		        }
	        
			} catch (Exception ex) {
				ArbGlobal.addError("MoreOnline", ex);
			}
		}
	}
	
	/**
	 * Writes the state syncText checks on the next start. Because versionCode is stored too, a
	 * later probe returning the same body skips the download.
	 */
	private void lastDate(){
		try {
        	ArbGlobal.addMes("lastDate");
			Calendar cal = Calendar.getInstance();
			final int YEAR = cal.get(Calendar.YEAR);
			final int MONTH = cal.get(Calendar.MONTH);
			
			setValue("connectionURL", connectionURL);		
			setValue("versionCode", versionCode);
			setValueInt("YEAR", YEAR);
			setValueInt("MONTH", MONTH);
			
		} catch (Exception e) {ArbGlobal.addError("MoreOnline", e);}
	}
	
	
	
	/**
	 * Decides from a running counter whether to show the list. It is true at 5 and at every
	 * multiple of 15 (15, 30, 45), and false at 0 and all other values such as 10 or 20.
	 */
	public static boolean isShowAds(int indexMoreApp) {
		try {
			ArbGlobal.addMes("indexMoreApp: " + Integer.toString(indexMoreApp));
			if (indexMoreApp == 0) return false;
			if (indexMoreApp == 5 || indexMoreApp % 15 == 0) return true;
		} catch (Exception e) { 
			ArbGlobal.addError("MoreOnline", e);
		}
		return false;
	}
}
