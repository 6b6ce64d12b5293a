/*
 * Drives ArbMoreOnline against a local AdsServer or an unreachable address and checks what its
 * dialog shows. Its sync finishes off the main thread, so the helpers poll in real time while
 * idling the main looper until the dialog or the picture appears.
 */
package com.dalvevex.arbmoregames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbSQLiteDB;

import adsserver.AdsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ArbMoreOnlineTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private final AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Before
    public void reset() {
        // connectionURL is static and the offline test sets it to "ERROR", so it is cleared before
        // each test.
        ArbMoreOnline.connectionURL = "";
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, idling the looper so work posted by the
     * background sync runs; then fails unless a dialog is showing.
     */
    private ListView awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.listView);
    }

    private String rowName(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row for the position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textName)).getText().toString();
    }

    private static Bitmap shown(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageGame)).getDrawable()).getBitmap();
    }

    @Test
    public void syncsFromServerAndShowsTheList() throws Exception {
        File folder = Files.createTempDirectory("ads").toFile();
        Files.writeString(new File(folder, "version_code").toPath(), "7");
        // The blank line between the two entries must not become a row, since the list below must
        // hold exactly two.
        Files.writeString(new File(folder, "general.txt").toPath(), "Tile Tower;com.maker.tiletower;\n\nSky Ship;com.maker.skyship;\n");
        new File(folder, "images").mkdir();
        Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // Each pixel gets a different opaque colour, so a match at (5, 5) shows the served picture
        // rather than a placeholder.
        for (int i = 0; i < 900; i++)
            picture.setPixel(i % 30, i / 30, 0xff000000 | (i * 7919 % 0xffffff));
        // PNG bytes under a .jpg name; Android decodes images by their content, so the name does
        // not matter.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "images/tiletower.jpg"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Port 0 lets the system choose a free port, which getPort reads back.
        AdsServer server = new AdsServer(0, folder);
        try {
            ArbMoreOnline.url1 = "http://127.0.0.1:" + server.getPort() + "/index.php";
            ArbMoreOnline more = new ArbMoreOnline(act, "");
            ListView list = awaitDialog();
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Tile Tower", rowName(list, 0));
            assertEquals("Sky Ship", rowName(list, 1));
            assertEquals(ArbMoreOnline.url1, more.getStr("connectionURL", ""));
            // The stored value may still carry the "versionCode=" prefix of the server reply, so
            // it is stripped before comparing.
            assertEquals("7", more.getStr("versionCode", "").replace("versionCode=", "").trim());
            // Calendar.MONTH is zero-based, so January is stored as "0".
            assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.MONTH)), more.getStr("MONTH", ""));

            // the picture arrives from the server and is shown on the next draw of the row
            View row = list.getAdapter().getView(0, null, list);
            // Rebinding with the old row as convertView lets the adapter pick up the picture once
            // it arrives; gives up after about 5 s.
            for (int i = 0; i < 200 && shown(row).getPixel(5, 5) != picture.getPixel(5, 5); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                row = list.getAdapter().getView(0, row, list);
            }
            assertEquals(picture.getPixel(5, 5), shown(row).getPixel(5, 5));
            // the name is dark on the light dialog
            int color = ((TextView) row.findViewById(R.id.textName)).getCurrentTextColor();
            // The channel sum must stay below 384, an average below half brightness.
            assertTrue(Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 0x80);

            // Position 1 is the second entry, so the store page for its package must open.
            list.performItemClick(row, 1, 1);
            assertEquals("market://details?id=com.maker.skyship", shadowOf(act).getNextStartedActivity().getDataString());
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineShowsTheBundledList() throws Exception {
        // Nothing is expected to listen on port 9 of loopback, so the sync fails quickly.
        ArbMoreOnline.url1 = "http://127.0.0.1:9/index.php";
        new ArbMoreOnline(act, "");
        ListView list = awaitDialog();
        assertEquals("ERROR", ArbMoreOnline.connectionURL);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++)
            assertNotEquals("Marble", rowName(list, i));
        ArbSQLiteDB db = new ArbSQLiteDB(act, "ads");
        db.open();
        // The offline path must not leave a row for this app's own package in the ads table.
        assertEquals(0, db.getCount("ads", "Package = '" + act.getPackageName() + "'"));
    }

    @Test
    public void showsAdsAtFiveAndEveryFifteen() {
        // Ads come at 5, 15 and 45; 0, 10 and 20 give none.
        assertFalse(ArbMoreOnline.isShowAds(0));
        assertTrue(ArbMoreOnline.isShowAds(5));
        assertFalse(ArbMoreOnline.isShowAds(10));
        assertTrue(ArbMoreOnline.isShowAds(15));
        assertTrue(ArbMoreOnline.isShowAds(45));
        assertFalse(ArbMoreOnline.isShowAds(20));
    }
}
