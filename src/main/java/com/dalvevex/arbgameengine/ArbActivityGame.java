/*
 * Hosts the game: it fixes the orientation and full screen, publishes itself as ArbGlobalGame.act,
 * opens the settings database, then lets the subclass build the game before the ads start. Back,
 * key and lifecycle events are forwarded to the shared manager and animation. onDestroy releases
 * the bitmaps and the database.
 */
package com.dalvevex.arbgameengine;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSQLiteDB;
import com.dalvevex.arbstandard.ArbSetting;

/**
 * The game's activity: full screen in the game's orientation, settings opened, the game view
 * set by startActivityGame, then the ads.
 */
public abstract class ArbActivityGame extends ArbActivityAdmob {

    //region Start
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (ArbTypeGame.screenType == ArbTypeGame.ScreenType.Horizontal)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ArbGlobalGame.act = this;
            // Clearing bmpDraw lets the view's onSizeChanged build a fresh frame and open the
            // chooser, because it only does so while bmpDraw is null.
            ArbGlobalGame.bmpDraw = null;
            // The settings database is open and its Options table exists before startActivityGame
            // runs, so the game can use settings from its first line.
            ArbSetting.conl = new ArbSQLiteDB(this, "setting");
            ArbSetting.conl.open();
            ArbSetting.conl.execute("create table if not exists Options (key text, Name text)");
            startActivityGame();
            startAds();
        } catch (Exception e) {
            ArbGlobal.addError("00:120", e);
        }
    }

    /**
     * ArbViewGame's constructor uses ArbGlobalGame.mag and animation right after startViewGame, so
     * they must be set by then.
     */
    public abstract void startActivityGame();
    //endregion

    //region Keys
    @Override
    public void onBackPressed() {
        ArbGlobalGame.mag.back();
    }

    // The game-pad A and B keys go to the playing level.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Any other key, or these keys while no level plays, falls through to the default
            // handling.
            if ((keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_B) && ArbGlobalGame.isKeyboard && ArbGlobalGame.mag.isPlaying()) {
                ArbGlobalGame.animation.eventKeyButton(keyCode == KeyEvent.KEYCODE_BUTTON_A ? ArbGlobalGame.StateKey.A : ArbGlobalGame.StateKey.B);
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("00:121", e);
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region Life
    @Override
    public void onResume() {
        super.onResume();
        ArbGlobalGame.mag.startLoop();
    }

    @Override
    public void onPause() {
        // Stopping the loop joins its thread, so the loop draws no frame after onPause.
        ArbGlobalGame.mag.stopLoop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            ArbGlobalGame.animation.destroy();
            ArbGlobalGame.freeBitmap(ArbGlobalGame.bmpDraw);
            ArbSetting.conl.close();
        } catch (Exception e) {
            ArbGlobal.addError("00:122", e);
        }
        super.onDestroy();
    }
    //endregion

}
