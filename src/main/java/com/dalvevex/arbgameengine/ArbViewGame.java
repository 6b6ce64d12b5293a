/*
 * Shows the shared frame bmpDraw and routes touches: while a level plays they go to the
 * animation's move and up handlers, otherwise a finished tap goes to the manager's clickScreen.
 * The first usable size completes rectMain, creates bmpDraw, runs startMath and opens the chooser.
 */
package com.dalvevex.arbgameengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * The game's view: shows bmpDraw and passes touches to the playing level or to the screens of
 * the manager. Once it has its size the engine starts: rectMain, bmpDraw, startMath, the chooser.
 */
public abstract class ArbViewGame extends View {

    public ArbViewGame(Context cnv) {
        super(cnv);
        startViewGame(cnv);
        // Registering the view lets drawGame post redraws to it.
        ArbGlobalGame.mag.view = this;
        // The top strip is kept for the banner; the view's size completes the game area.
        int top = (int) (50 * getResources().getDisplayMetrics().density);
        // The banner strip is 50 density-independent pixels, e.g. 100 px at density 2; width and
        // height stay zero until onSizeChanged fills in right and bottom.
        ArbGlobalGame.animation.rectMain = new Rect(0, top, 0, top);
    }

    public abstract void startViewGame(Context cnv);

    public void hideNavigation() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Runs only once, while bmpDraw is null; later size changes keep the first frame and
            // game area.
            if (ArbGlobalGame.bmpDraw == null && w > 0 && h > 0) {
                ArbGlobalGame.animation.rectMain.set(0, ArbGlobalGame.animation.rectMain.top, w, h);
                ArbGlobalGame.bmpDraw = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // startMath runs after rectMain and bmpDraw exist, so it can use the final sizes.
                ArbGlobalGame.animation.startMath();
                ArbGlobalGame.mag.showChooser();
            }
        } catch (Exception e) {
            ArbGlobal.addError("00:110", e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ArbGlobalGame.bmpDraw != null && !ArbGlobalGame.bmpDraw.isRecycled())
            canvas.drawBitmap(ArbGlobalGame.bmpDraw, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getActionMasked();
            if (ArbGlobalGame.mag.isPlaying()) {
                if (!ArbGlobalGame.isStopTouch && ArbTypeGame.typeKeyboard == ArbTypeGame.TypeKeyboard.TouchMove) {
                    if (action == MotionEvent.ACTION_MOVE)
                        ArbGlobalGame.animation.onMoveEvent(event.getX(), event.getY());
                    else if (action == MotionEvent.ACTION_UP)
                        ArbGlobalGame.animation.onUpEvent(event.getX(), event.getY());
                }
            } else if (action == MotionEvent.ACTION_UP)
                ArbGlobalGame.mag.clickScreen(event.getX(), event.getY());
        } catch (Exception e) {
            ArbGlobal.addError("00:111", e);
        }
        // Always true, so the view keeps getting the move and up events of each gesture.
        return true;
    }

}
