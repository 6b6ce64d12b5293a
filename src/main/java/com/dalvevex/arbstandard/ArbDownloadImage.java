/*
 * Fetches list pictures from imageURL plus guid plus .jpg and keeps them in a small ring of
 * TBitmapField slots that the caller owns and passes to every call. getURLImage shows a cached
 * bitmap or a placeholder. On a miss it starts downloadImage, whose thread fills a slot through
 * setURLImage. Back on the UI thread, the picture is written to external storage and the adapter
 * is told to redraw, so the next getURLImage finds the slot ready. loadImageOffline reads saved
 * files back by guid, and the slot array also serves as the lock for the download counter.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ArbDownloadImage {		
	public String pathSD = "";
	public String appName = "";
	public boolean isSaveImage = true;
	private String imageURL = "";
	public int maxDownload = 5;
	/**
	 * 0 shows the hourglass, 1 the cart, and any other value is used directly as a drawable
	 * resource id.
	 */
	public int defaultIco = 0; // hourglass
	private final String typeFile = "";
	public String typeFileWeb = ".jpg";
	
	private final String Mes000 = "UpIm000", Mes001 = "UpIm001", Mes002 = "UpIm002";
	private final String Mes003 = "UpIm003", Mes004 = "UpIm004";
	
	/**
	 * Enable is set only after Bmp holds a downloaded picture. Retry marks a slot that getURLImage
	 * has already seen unfinished once.
	 */
	public class TBitmapField {
		public boolean Enable = false;
		public String Guid = "";
		public Bitmap Bmp = null;
		public boolean Retry = false;
	}
	
	private int CountDownload = 0;	
	private Activity act;
	
	/**
	 * isSaveImage still has its default true here, so the folder is always created. Turning it off
	 * later only stops the reads and writes.
	 */
	public ArbDownloadImage(Activity act, String imageURL, String dir, String appName) {
		try {
			
			this.appName = appName;
			this.act = act;
			this.imageURL = imageURL;
			if (this.isSaveImage == true) {
				pathSD = "//" + dir + "//" + appName + "//";				
				ArbDirctory.createDir(pathSD);
			}		
			
		} catch (Exception ex) {
			ArbGlobal.addError("Error ArbStandard 008", ex);
		}
	}
	
	private String getURLString(String Guid) {
		String img_url = imageURL + Guid + typeFileWeb;
		return img_url;
	}
	
	/**
	 * On the first request for a guid there is no slot, so the placeholder shows and a download
	 * starts. A second request while the slot is unfinished sets Retry and downloads again. From
	 * the third request on, only the placeholder shows until a download finishes. A download
	 * starts only when ArbInternet.isInternet reports a connection.
	 */
	public void getURLImage(final TBitmapField[] BitmapField, final ImageView iv, final String guid, final BaseAdapter adapter) {
		try {
			for (int i = 0; i < BitmapField.length; i++) {
				if (BitmapField[i] != null) {
					if (BitmapField[i].Guid.equals(guid)) {
						if (BitmapField[i].Enable == true) {
							if (BitmapField[i].Bmp != null)
								if (!BitmapField[i].Bmp.isRecycled())
									iv.setImageBitmap(BitmapField[i].Bmp);
							return;
						} else {
								if (BitmapField[i].Retry == true) {
									if (defaultIco == 0)
										iv.setImageResource(R.drawable.arb_hourglass);
									else if (defaultIco == 1)
										iv.setImageResource(R.drawable.arb_cart);
									else 
										iv.setImageResource(defaultIco);
									return;
								}
								BitmapField[i].Retry = true;								
						}
					}
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Error ArbStandard 008", ex);
		}
		try {
			if (defaultIco == 0)
				iv.setImageResource(R.drawable.arb_hourglass);
			else if (defaultIco == 1)
				iv.setImageResource(R.drawable.arb_cart);
			else 
				iv.setImageResource(defaultIco);
			if (ArbInternet.isInternet(act) == true){
				downloadImage(BitmapField, iv, guid, adapter);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Error ArbStandard 008", ex);
		}
	}
	
	/**
	 * When the file is missing, storage is unreadable or the file is under 1000 bytes, this
	 * returns false and the ImageView keeps what it showed before.
	 */
	public boolean loadImageOffline(ImageView image, String guid) {
		boolean isLoad = false;
		if (isSaveImage == true)
			try {
				final File sdRoot = Environment.getExternalStorageDirectory();
				if (sdRoot.canRead()) {
					String newFile = sdRoot.getAbsolutePath() + pathSD + guid;
					
					final File imageFile = new File(newFile);
					if (imageFile.exists() == true) {
						if (imageFile.length() < 1000)
							return false; 
									// minimum 1 kb
						Bitmap bmp = BitmapFactory.decodeFile(newFile);						
						image.setImageBitmap(bmp);
						isLoad = true;
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Error ArbStandard 008", ex);
			}
		return isLoad;
	}
	
	/**
	 * Same lookup without the size check; it returns null when saving is off, the file is absent
	 * or decoding fails.
	 */
	public Bitmap loadImageOffline(String guid) {
		Bitmap bmp = null;
		if (isSaveImage == true)
			try {
				final File sdRoot = Environment.getExternalStorageDirectory();
				if (sdRoot.canRead()) {
					String newFile = sdRoot.getAbsolutePath() + pathSD + guid;
					
					final File imageFile = new File(newFile);
					if (imageFile.exists() == true) {
						bmp = BitmapFactory.decodeFile(newFile);						
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Error ArbStandard 008", ex);
			}
		return bmp;
	}
	
	/**
	 * An index of -1, from a refused or failed download, skips the write.
	 */
	private void saveImage(TBitmapField[] BitmapField, int index, String guid) { 
		if (index >= 0) {
			if (isSaveImage == true) {
				try {
					ArbImage.saveBitmap(BitmapField[index].Bmp, pathSD + guid, "");
				} catch (Exception ex) {
					ArbGlobal.addError("Error ArbStandard 008", ex);
				}
			}
		}
	}

	/**
	 * Runs setURLImage off the UI thread, then posts the save and notifyDataSetChanged back to it.
	 * The redraw happens even when the download failed.
	 */
	private void downloadImage (final TBitmapField[] BitmapField, final ImageView iv, final String guid, final BaseAdapter adapter) {
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(1);					
					final int index = setURLImage(BitmapField, guid);					
					try {
						sleep(1);
						try {
							act.runOnUiThread(new Runnable() {
								public void run() {
									try {
										saveImage(BitmapField, index, guid);
										if (adapter != null)
											adapter.notifyDataSetChanged();
									} catch (Exception ex) {
										ArbGlobal.addError("Error ArbStandard 008", ex);
									}								
								}
							});
						} catch (Exception ex) {
							ArbGlobal.addError("Error ArbStandard 008", ex);
						}
					} catch (Exception ex) {
						ArbGlobal.addError("Error ArbStandard 008", ex);
					}					
				} catch (Exception ex) {
					ArbGlobal.addError("Error ArbStandard 008", ex);
				}
				return;
			}
		};
		thread.start();
	}
	
	/**
	 * With maxDownload 5 the check passes while the counter is 0 to 5, so up to six downloads run
	 * at once; a seventh gets -1 without touching the counter. The slot chosen is the one holding
	 * guid, else the first null one, else 0. The slot after it is then cleared. With four slots
	 * and 0–1 filled, a new guid takes 2 and clears 3, the next takes 3 and clears 0, and the next
	 * takes 0 and clears 1, evicting the oldest each time.
	 */
	private int setURLImage (final TBitmapField[] BitmapField, final String guid) {
		try {
			int index = 0;
			URL url;
			// Several rows download at once, so the counter and the slots change under a lock
			// while the picture itself is fetched outside it.
			synchronized (BitmapField) {
				if (CountDownload > maxDownload) {
					return -1;
				}
				CountDownload++;			
				String img_url = getURLString(guid);
				url = new URL(img_url);			
				for (index = 0; index < BitmapField.length; index++) {
					if (BitmapField[index] == null) {					
						break;
					}
					if (BitmapField[index].Guid.equals(guid)) {					
						break;
					}
				}
				if (index == BitmapField.length) {				
					index = 0;
				}
				if (index+1 < BitmapField.length) {
					BitmapField[index+1] = null;
				} else {
					BitmapField[0] = null;
				}
				BitmapField[index] = new TBitmapField();
				BitmapField[index].Guid = guid;			
			}
			InputStream stream = url.openConnection().getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(stream);
			stream.close();
			synchronized (BitmapField) {
				BitmapField[index].Bmp = bmp;
				BitmapField[index].Enable = true;				
				CountDownload--;
			}
			return index;
		}catch (Exception ex) {
			// release the slot taken by the failed download
			synchronized (BitmapField) {
				CountDownload--;
			}
			ArbGlobal.addError("Error ArbStandard 008", ex);
			return -1;
		}
	}
	
	/**
	 * Downloads on the calling thread with no slot, counter or saving. Any failure is logged and
	 * gives null.
	 */
	public Bitmap setURLBitmap(String guid){
		Bitmap bmp = null;
		try {
			String img_url = getURLString(guid);
			URL url = new URL(img_url);			
			InputStream stream = url.openConnection().getInputStream();
			bmp = BitmapFactory.decodeStream(stream);			
			stream.close();
		} catch (Exception ex) {
			ArbGlobal.addError("Error ArbStandard 008", ex);
		}
		return bmp;
	}
	
	
}
