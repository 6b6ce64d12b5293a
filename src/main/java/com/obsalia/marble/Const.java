package com.obsalia.marble;

import com.dalvevex.arbgameengine.ArbConstGame;

public class Const extends ArbConstGame{

    /**
     * Base count that the other game constants below are derived from.
     */
    public static final int deleteCount = 9;
    /**
     * Derived from deleteCount: 9 * 2 + 2 = 20.
     */
    public static final int maxFileLevel = Const.deleteCount * 2 + 2;
    public static final int pointCount = 10000;
    /**
     * One tenth of pointCount: 10000 / 10 = 1000.
     */
    public static final int pointStar = pointCount / 10;
    /**
     * Two less than deleteCount: 9 - 2 = 7.
     */
    public static final int ballCount = Const.deleteCount - 2;

}
