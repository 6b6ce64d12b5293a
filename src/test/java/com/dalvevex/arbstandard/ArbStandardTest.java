/*
 * Exercises the arbstandard helpers on Robolectric: settings and SQLite storage with backup and
 * restore, scripts read from raw resources, the text cipher, the LED view's drawing, the rating
 * dialog, image download with a disk and memory cache, and language detection. Network tests start
 * a local AdsServer on a free port and stop it in finally; slow results are polled while the main
 * looper is idled.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import adsserver.AdsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ArbStandardTest {

    private final AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private ArbSQLiteDB openDB(String name) {
        ArbSQLiteDB db = new ArbSQLiteDB(act, name);
        // A database that fails to open fails the test here rather than later in a query.
        assertTrue(db.open());
        return db;
    }

    // a context whose raw resources all read as the given script
    private Context script(final String text) {
        // The raw id is ignored, so whatever id executeFile asks for yields the same text;
        // getBytes uses the platform charset.
        final Resources res = new Resources(act.getAssets(), act.getResources().getDisplayMetrics(), act.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(text.getBytes());
            }
        };
        return new ContextWrapper(act) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    @Test
    public void settingsStoreAndReadBack() {
        // ArbSetting works through the static conl database, so the test sets it and creates the
        // Options table the setters write to.
        ArbSetting.conl = openDB("settings");
        ArbSetting.conl.execute("create table Options (key text, Name text)");
        // The apostrophe checks that the value is quoted correctly for SQL.
        ArbSetting.SetValueStr("name", "it's mine");
        ArbSetting.SetValueInt("level", 7);
        ArbSetting.SetValueBool("sound", true);
        // Writing level a second time must replace the row; the count below proves there is still
        // only one.
        ArbSetting.SetValueInt("level", 8);
        assertEquals("it's mine", ArbSetting.GetStr("name", ""));
        assertEquals(8, ArbSetting.GetInt("level", 0));
        assertTrue(ArbSetting.GetBool("sound", false));
        assertEquals("none", ArbSetting.GetStr("missing", "none"));
        assertEquals(3, ArbSetting.GetInt("missing", 3));
        assertEquals(1, ArbSetting.conl.getCount("Options", "key = 'level'"));
    }

    @Test
    public void databaseQueriesBackupAndRestore() throws Exception {
        ArbSQLiteDB db = openDB("data");
        db.execute("create table Items (Name text, Num integer)");
        db.execute("insert into Items values ('a', 5)");
        db.execute("insert into Items values ('b', 9)");
        // A null Num makes getValueInt fall back to its default, 4 below.
        db.execute("insert into Items values ('c', null)");
        assertEquals(3, db.getCount("Items", ""));
        assertEquals("b", db.getValueStr("Items", "Name", "Num = 9", ""));
        assertEquals(5, db.getValueInt("Items", "Num", "Name = 'a'", 0));
        assertEquals(4, db.getValueInt("Items", "Num", "Name = 'c'", 4));
        assertEquals(9, db.getValueMax("Items", "Num", ""));
        // A statement on a missing table reports false instead of throwing.
        assertFalse(db.execute("insert into Nothing values (1)"));
        db.close();

        // Android keeps the app's files under <data>/data/<package>
        File link = new File(Environment.getDataDirectory(), "data/" + act.getPackageName());
        link.getParentFile().mkdirs();
        link.delete();
        // The link lets a path built from Environment.getDataDirectory() reach the folder where
        // the test's database files really are.
        Files.createSymbolicLink(link.toPath(), act.getDataDir().toPath());
        String backup = db.backupDB("");
        // backupDB returns the copy's path relative to external storage, or "" when there is no
        // database to copy, as for "missing" below.
        assertTrue(new File(Environment.getExternalStorageDirectory(), backup).exists());
        assertEquals("", new ArbSQLiteDB(act, "missing").backupDB(""));

        db.open();
        // Rows are deleted and the database closed before restoring, so three rows afterwards can
        // only come from the backup.
        db.execute("delete from Items");
        assertEquals(0, db.getCount("Items", ""));
        db.close();
        assertTrue(db.restoreDB(""));
        db.open();
        assertEquals(3, db.getCount("Items", ""));
    }

    @Test
    public void scriptStatementsSpanLines() {
        // Statements are split on GO lines and may span several lines, so two multi-line
        // statements must both run.
        ArbSQLiteDB db = new ArbSQLiteDB(script("create table\nItems (Name text)\nGO\ninsert into Items\nvalues ('a')\nGO\n"), "script");
        assertTrue(db.open());
        // The id 0 is ignored by the replaced resources.
        assertTrue(db.executeFile(0));
        assertEquals(1, db.getCount("Items", ""));
    }

    @Test
    public void textCipherRoundTrip() {
        String text = "Hello World 2024";
        String code = ArbTextAES.encrypt(text);
        // The cipher text must differ from the input and decrypt back to it exactly.
        assertNotEquals(text, code);
        assertEquals(text, ArbTextAES.decrypt(code));
    }

    @Test
    public void ledViewLightsItsText() {
        ArbViewLCD lcd = new ArbViewLCD(act, null);
        final Bitmap frame = Bitmap.createBitmap(400, 90, Bitmap.Config.ARGB_8888);
        // Every frame is drawn into the one 400 by 90 bitmap, so the test can read what draw
        // painted; posting does nothing.
        lcd.holder = new SurfaceHolder() {
            public Canvas lockCanvas() { return new Canvas(frame); }
            public Canvas lockCanvas(Rect r) { return lockCanvas(); }
            public void unlockCanvasAndPost(Canvas c) { }
            public void addCallback(Callback c) { }
            public void removeCallback(Callback c) { }
            public boolean isCreating() { return false; }
            public void setType(int t) { }
            public void setFixedSize(int w, int h) { }
            public void setSizeFromLayout() { }
            public void setFormat(int f) { }
            public void setKeepScreenOn(boolean b) { }
            public Rect getSurfaceFrame() { return new Rect(0, 0, 400, 90); }
            public Surface getSurface() { return null; }
        };
        lcd.text = "LED";
        int lit = 0;
        // Draws up to 80 frames until some pixel differs from the off colour and has a blue
        // channel above 0xd0, counting such pixels as lit lamps.
        for (int i = 0; i < 80 && lit == 0; i++) {
            lcd.draw();
            for (int x = 0; x < frame.getWidth(); x++)
                for (int y = 0; y < frame.getHeight(); y++)
                    if (frame.getPixel(x, y) != lcd.lightOff && (frame.getPixel(x, y) & 0xff) > 0xd0)
                        lit++;
        }
        assertTrue("no lamp lit", lit > 0);
    }

    @Test
    public void ratingDialogOpensStorePage() {
        new ArbRating(act);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(act.getString(R.string.arb_do_you_want_rating_program), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + act.getPackageName(), intent.getDataString());
    }

    @Test
    public void downloadImageFetchesSavesAndReloads() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the random picture the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                picture.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        File folder = Files.createTempDirectory("server").toFile();
        new File(folder, "images").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "images/pic.jpg"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdsServer server = new AdsServer(0, folder);
        try {
            ArbDownloadImage download = new ArbDownloadImage(act, "http://127.0.0.1:" + server.getPort() + "/images/", "test", "app");
            // Three cache slots; slot 0 receives the downloaded picture.
            ArbDownloadImage.TBitmapField[] ring = new ArbDownloadImage.TBitmapField[3];
            ImageView iv = new ImageView(act);
            download.getURLImage(ring, iv, "pic", null);
            // While the download runs, the view shows the hourglass drawable.
            assertEquals(R.drawable.arb_hourglass, shadowOf(iv.getDrawable()).getCreatedFromResId());
            // the download thread hands the picture to the main thread, which saves it
            for (int i = 0; i < 200 && download.loadImageOffline("pic") == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(40, ring[0].Bmp.getWidth());
            // The saved copy matches the served picture at pixel (3, 4), since PNG keeps colours
            // exact.
            assertEquals(picture.getPixel(3, 4), download.loadImageOffline("pic").getPixel(3, 4));
            ImageView offline = new ImageView(act);
            assertTrue(download.loadImageOffline(offline, "pic"));
            download.getURLImage(ring, iv, "pic", null);
            // A second request for the same name is served from the cache slot, so the view gets
            // the very same Bitmap object.
            assertSame(ring[0].Bmp, ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap());
        } finally {
            server.stop();
        }
    }

    @Test
    public void languageComesFromResource() {
        // The test runs in the default English locale, so English is detected and Arabic is not.
        assertEquals(ArbConst.langEnglish, ArbConst.getIndexLang(act));
        assertTrue(ArbConst.isAutoEnglish(act));
        assertFalse(ArbConst.isAutoArabic(act));
    }
}
