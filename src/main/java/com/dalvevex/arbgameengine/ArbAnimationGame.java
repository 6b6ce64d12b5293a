package com.dalvevex.arbgameengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dalvevex.arbstandard.ArbGlobal;

import java.io.InputStream;
import java.util.Random;

/**
 * Base of the game's animation: the steps of a level's cycle, which the game overrides, and the
 * drawing helpers they use.
 */
public class ArbAnimationGame {

    // The game area, under the top strip kept for the banner.
    public Rect rectMain;
    public Random random = new Random();
    public int holdLevel = 0;
    int score = 0;
    private Bitmap bmpBackground;

    //region Level cycle
    public void startMath() {
    }

    public void backgroundLevelThread(int level) {
    }

    public void beforeLevelThread(int level, boolean isReset) {
        score = 0;
    }

    public void afterLevelThread(int level, boolean isReset) {
    }

    public void setLevelBackground(Canvas canvas, int level) {
    }

    // Caches the background that setLevelBackground(Canvas, level) paints.
    public void setLevelBackground(int level) {
        try {
            // The background is the size of the whole frame, banner strip included.
            Bitmap bmp = Bitmap.createBitmap(ArbGlobalGame.bmpDraw.getWidth(), ArbGlobalGame.bmpDraw.getHeight(), Bitmap.Config.ARGB_8888);
            setLevelBackground(new Canvas(bmp), level);
            // The new bitmap is in place before the old one is recycled, so bmpBackground never
            // refers to a recycled bitmap.
            Bitmap old = bmpBackground;
            bmpBackground = bmp;
            ArbGlobalGame.freeBitmap(old);
        } catch (Exception e) {
            addError("100", e);
        }
    }

    // Paints the cached background with the score and the clock into bmpDraw.
    public void drawLevel() {
        try {
            Canvas canvas = new Canvas(ArbGlobalGame.bmpDraw);
            canvas.drawColor(Color.BLACK);
            if (bmpBackground != null)
                canvas.drawBitmap(bmpBackground, 0, 0, null);
            // The text strip is the banner strip above rectMain, shrunk by an eighth of its height
            // on each side.
            Rect rect = new Rect(0, 0, rectMain.width(), rectMain.top);
            inflateRect(rect, -rect.height() / 8);
            drawText(canvas, rect, "Score: " + score, 0);
            // indexSeconds is in hundredths, so 1234 shows as "Time: 12".
            drawText(canvas, rect, "Time: " + ArbGlobalGame.indexSeconds / 100, 2);
        } catch (Exception e) {
            addError("101", e);
        }
    }

    public void destroy() {
        ArbGlobalGame.freeBitmap(bmpBackground);
        bmpBackground = null;
    }

    public void eventKeyButton(ArbGlobalGame.StateKey state) {
    }

    public void onUpEvent(float x, float y) {
    }

    public void onMoveEvent(float x, float y) {
    }

    // The level is won.
    public void showNextLevel() {
        ArbGlobalGame.mag.endLevel(true);
    }

    // The level is lost.
    public void showFailedLevel() {
        ArbGlobalGame.mag.endLevel(false);
    }

    public void addScoreValue(int value) {
        score += value;
    }
    //endregion

    //region Helpers
    // assets/<pathFile>/<name>.png, or null when there is none
    public Bitmap getFileBitmap(String name) {
        try {
            InputStream in = ArbGlobalGame.act.getAssets().open(ArbTypeGame.pathFile + "/" + name + ".png");
            try {
                // The stream is closed whether decoding succeeds or not.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            ArbGlobalGame.addProcess("no picture: " + name);
            return null;
        }
    }

    // Cuts the sheet into rows x cols frames, row by row.
    public void getFileBitmap(String name, Bitmap[] frames, int rows, int cols) {
        Bitmap bmp = getFileBitmap(name);
        // Frame sizes round down: a 100-pixel-wide sheet with 3 columns gives 33-pixel frames and
        // drops the last column of pixels. frames must hold at least rows * cols entries.
        int w = bmp.getWidth() / cols;
        int h = bmp.getHeight() / rows;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                frames[r * cols + c] = Bitmap.createBitmap(bmp, c * w, r * h, w, h);
        ArbGlobalGame.freeBitmap(bmp);
    }

    // Two digits of level % count: levels past the files reuse them.
    public String getFileName(int level, int count) {
        // For example, level 7 with 5 files gives "02"; level 3 with 20 files gives "03".
        return String.format("%02d", level % count);
    }

    // align: 0 left, 1 centre, 2 right
    public void drawText(Canvas canvas, Rect rect, String text, int align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(rect.height() * 0.8f);
        // Paint.Align is LEFT, CENTER, RIGHT in that order, so align must be 0, 1 or 2.
        paint.setTextAlign(Paint.Align.values()[align]);
        float x = align == 0 ? rect.left : align == 1 ? rect.exactCenterX() : rect.right;
        // The baseline is shifted by half of ascent plus descent, so the text is centred
        // vertically in the rect.
        canvas.drawText(text, x, rect.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    public Bitmap rotateBmp(Bitmap bmp, int degrees, boolean keepSize) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        // Without keepSize the result grows to hold the rotated corners; with it the size stays
        // and the corners are clipped.
        if (!keepSize)
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        Bitmap res = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(res).drawBitmap(bmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return res;
    }

    // Grows each side by size; a negative size shrinks.
    public void inflateRect(Rect rect, int size) {
        rect.inset(-size, -size);
    }

    // The points from (x1, y1) through (x2, y2) to the rect's edge, then an x == -1 end mark.
    public int pointLine(Point[] track, Rect rect, int x1, int y1, int x2, int y2) {
        // Steps are one pixel along the line, so the track keeps going past (x2, y2) until it
        // leaves the rect.
        double length = Math.hypot(x2 - x1, y2 - y1);
        int count = 0;
        if (length > 0)
            for (int i = 0; count < track.length - 1; i++) {
                int x = (int) Math.round(x1 + (x2 - x1) * i / length);
                int y = (int) Math.round(y1 + (y2 - y1) * i / length);
                if (!rect.contains(x, y))
                    break;
                track[count++].set(x, y);
            }
        // When the two points are the same, no points are written and the end mark goes in
        // track[0]; track needs at least one entry.
        track[count].x = -1;
        return count;
    }

    public static void addError(String code, Exception e) {
        ArbGlobal.addError("01:" + code, e);
    }
    //endregion

}
