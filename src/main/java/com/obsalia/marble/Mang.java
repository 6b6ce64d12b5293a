/*
 * Game manager that passes its context and showLevel calls straight to ArbManagerGame and adds no
 * behaviour of its own.
 */
package com.obsalia.marble;

import android.content.Context;

import com.dalvevex.arbgameengine.ArbManagerGame;

public class Mang extends ArbManagerGame {

    //region Start
    public Mang(Context cnv) {
        super(cnv);
    }
    //endregion

    //region Show
    @Override
    public void showLevel(int level) {
        super.showLevel(level);
    }
    //endregion

}
