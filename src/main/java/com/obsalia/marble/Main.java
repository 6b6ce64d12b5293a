/*
 * Launcher activity that applies the game's static settings, then lets the engine start, and uses
 * a ViewGame as its content.
 */
package com.obsalia.marble;

import android.os.Bundle;

import com.dalvevex.arbgameengine.ArbActivityGame;

public class Main extends ArbActivityGame {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before super.onCreate so the static settings are already set when the base
        // activity's onCreate runs.
        TypeGame.startSetting(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivityGame() {
        setContentView(new ViewGame(this));
    }

}
