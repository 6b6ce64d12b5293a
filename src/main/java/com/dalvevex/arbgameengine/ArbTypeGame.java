package com.dalvevex.arbgameengine;

/**
 * Settings the game fills in before the engine starts (see TypeGame.startSetting).
 */
public class ArbTypeGame {

    //region Types
    public enum TypeKeyboard { TouchMove }

    public enum ScreenType { Horizontal }

    // Show: the banner shows all the time; AutoHide: hidden while a level plays.
    public enum TypeAdmob { Show, None, AutoHide }

    public enum WayAdmob { Top, Bottom, Left, Right }

    // Star thresholds of one level; times are in hundredths of a second.
    public static class TypeScoreLevel {
        /**
         * Times are compared with indexSeconds, which is in hundredths of a second.
         */
        public int time2;
        public int time3;
        public int score2;
        public int score3;
    }
    //endregion

    //region Settings
    public static String adsID = "";
    public static String adsInterstitialID = "";
    public static boolean isAutoLang = false;
    /**
     * The number of chooser pages; getLevelsPage spreads the levels over them.
     */
    public static int pageCountlevel = 1;
    /**
     * The loop's sleep in milliseconds between frames.
     */
    public static int refreshRate = 20;
    public static TypeKeyboard typeKeyboard = TypeKeyboard.TouchMove;
    public static String pathFile = "";
    public static ScreenType screenType = ScreenType.Horizontal;
    public static int scoreLevel3 = 0;
    public static int scoreLevel2 = 0;
    public static int timeLevel3 = 0;
    public static int timeLevel2 = 0;
    /**
     * One entry per level; its length is the number of levels.
     */
    public static TypeScoreLevel[] scoreLevel = new TypeScoreLevel[0];
    public static TypeAdmob typeAdmob = TypeAdmob.Show;
    public static WayAdmob wayAdmob = WayAdmob.Top;
    public static boolean isSmartAds = false;
    //endregion

}
