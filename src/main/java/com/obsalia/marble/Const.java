package com.obsalia.marble;

import com.dalvevex.arbgameengine.ArbConstGame;

public class Const extends ArbConstGame{

    /**
     * Frames of a ball's explosion, counted down as it is drawn.
     */
    public static final int deleteCount = 9;
    /**
     * Level files (level_00 to level_19); later levels reuse them.
     */
    public static final int maxFileLevel = 20;
    /**
     * Points of a shot's track from the thrower to the screen edge.
     */
    public static final int pointCount = 10000;
    /**
     * Path points that the star effect covers at once.
     */
    public static final int pointStar = 1000;
    /**
     * Ball colours.
     */
    public static final int ballCount = 7;

}
