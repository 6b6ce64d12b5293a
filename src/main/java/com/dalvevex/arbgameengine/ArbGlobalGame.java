package com.dalvevex.arbgameengine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * State shared by the engine and the game.
 */
public class ArbGlobalGame {

    public enum StateKey { A, B }

    public static ArbManagerGame mag;
    public static ArbAnimationGame animation;
    public static ArbActivityGame act;
    // The frame the view shows.
    public static Bitmap bmpDraw;
    // The level's clock in hundredths of a second.
    public static int indexSeconds = 0;
    public static String messageMain = "";
    /**
     * The volatile flags are read by the loop thread and set from the UI and level threads.
     */
    public static volatile boolean isPause = false;
    // A level is playing.
    public static volatile boolean isAnimation = false;
    // The loop draws frames.
    public static volatile boolean isAutoDraw = true;
    public static volatile boolean isStopTouch = false;
    public static volatile boolean isKeyboard = true;
    // Draws the path overlay.
    public static boolean isDeveloper = false;

    public static void addProcess(String mes) {
        ArbGlobal.addMes(mes);
    }

    public static void addMesDestroy(String name) {
        ArbGlobal.addMes("destroy: " + name);
    }

    public static void freeBitmap(Bitmap bmp) {
        // Null or already recycled bitmaps are skipped, so freeing twice is harmless.
        if (bmp != null && !bmp.isRecycled())
            bmp.recycle();
    }

    public static boolean checkRect(Rect rect, float x, float y) {
        // Coordinates are truncated, and Rect.contains leaves out the right and bottom edges.
        return rect.contains((int) x, (int) y);
    }

    // True when the circles inscribed in the two rects overlap.
    public static boolean checkCircuit(Rect rect1, Rect rect2) {
        // The sum of the two radii, each half of its rect's shorter side: a 40x40 and a 20x30 rect
        // overlap when their centres are closer than 30.
        float r = (Math.min(rect1.width(), rect1.height()) + Math.min(rect2.width(), rect2.height())) / 2f;
        float x = rect1.exactCenterX() - rect2.exactCenterX();
        float y = rect1.exactCenterY() - rect2.exactCenterY();
        return x * x + y * y < r * r;
    }

}
