/*
 * Game view that, when the engine calls startViewGame, puts a Mang and a new Animation into the
 * shared ArbGlobalGame fields and then calls hideNavigation.
 */
package com.obsalia.marble;

import android.content.Context;

import com.dalvevex.arbgameengine.ArbGlobalGame;
import com.dalvevex.arbgameengine.ArbViewGame;

public class ViewGame extends ArbViewGame {

    public ViewGame(Context cnv) {
        super(cnv);
    }

    @Override
    public void startViewGame(Context cnv) {
        ArbGlobalGame.mag = new Mang(cnv);
        ArbGlobalGame.animation = new Animation();
        hideNavigation();
    }

}
