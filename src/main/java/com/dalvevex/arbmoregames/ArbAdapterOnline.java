/*
 * Lists the games read from the ads table of the given database, one row each with a name and a
 * picture, and opens a game's store page when its row is tapped. Package, name and image are held
 * in three lists filled together, so one position indexes all three.
 */
package com.dalvevex.arbmoregames;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbDownloadImage;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.util.ArrayList;

/**
 * The rows of the ads table: each shows the game's name and its picture, fetched from the
 * "images/" folder beside connectionURL; a tap opens that game's page in the store.
 */
public class ArbAdapterOnline extends BaseAdapter {
	private final ArrayList<String> packages = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> images = new ArrayList<String>();
	private final ArbDownloadImage download;
	private final ArbDownloadImage.TBitmapField[] bitmapField = new ArbDownloadImage.TBitmapField[20];
	private final Activity act;

	public ArbAdapterOnline(ListView listView, ArbSQLiteDB con, final Activity act, String connectionURL) {
		this.act = act;
		// The image base keeps connectionURL up to its last '/', e.g. a/b/list gives a/b/images/.
		download = new ArbDownloadImage(act, connectionURL.substring(0, connectionURL.lastIndexOf("/") + 1) + "images/", "ArbMoreGames", act.getPackageName());
		try {
			Cursor cursor = con.rawQuery("select Package, Name, Images from ads");
			try {
				while (cursor.moveToNext()) {
					packages.add(cursor.getString(0));
					names.add(cursor.getString(1));
					images.add(cursor.getString(2));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception ex) {
			// A failed query keeps whatever rows were read, possibly none, so the list may be
			// short or empty.
			ArbGlobal.addError("MoreOnline", ex);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The market scheme hands the package id to the store app; if nothing handles
					// it, the error is only logged.
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packages.get(position))));
				} catch (Exception ex) {
					ArbGlobal.addError("MoreOnline", ex);
				}
			}
		});
	}

	public int getCount() {
		return packages.size();
	}

	public Object getItem(int position) {
		return packages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows are reused as they come, so the name and picture are set again for every
		// position.
		if (row == null)
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.arb_more_games_row, parent, false);
		((TextView) row.findViewById(R.id.textName)).setText(names.get(position));
		ImageView image = (ImageView) row.findViewById(R.id.imageGame);
		// A picture found offline is shown directly; otherwise getURLImage is asked for it.
		if (!download.loadImageOffline(image, images.get(position)))
			download.getURLImage(bitmapField, image, images.get(position), this);
		return row;
	}
}
