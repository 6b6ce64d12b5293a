/*
 * Sets the static configuration fields inherited from ArbTypeGame: ad unit IDs, automatic
 * language, level paging, refresh rate, input style, asset path, landscape screen, and the
 * per-level score and time thresholds. Main calls startSetting before the engine's onCreate, so
 * everything here is in place before the base activity starts. Each call builds the scoreLevel
 * table again from scratch.
 */
package com.obsalia.marble;

import com.dalvevex.arbgameengine.ArbActivityGame;
import com.dalvevex.arbgameengine.ArbTypeGame;

public class TypeGame extends ArbTypeGame{

    //region اطلاعات بازی
    public static void startSetting(ArbActivityGame thisGame) {
        // Both IDs are non-empty, so the empty-string checks in ArbActivityAdmob pass; the banner
        // also needs typeAdmob to be other than None.
        adsID = "YOUR_BANNER_AD_UNIT_ID";
        adsInterstitialID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        isAutoLang = true;
        pageCountlevel = 4;
        refreshRate = 1;
        typeKeyboard = ArbTypeGame.TypeKeyboard.TouchMove;
        pathFile = "marble";
        screenType = ArbTypeGame.ScreenType.Horizontal;

        // Global thresholds kept apart from the per-level table below.
        scoreLevel3 = 10000;
        scoreLevel2 = 8000;
        timeLevel3 = 5000;
        timeLevel2 = 4500;

        // Table of 100 entries indexed from 0; entries 0 to 18 are filled one by one below and 19
        // to 99 by the loop, so no slot is left null.
        scoreLevel = new TypeScoreLevel[100];

        scoreLevel[0] = new TypeScoreLevel();
        scoreLevel[0].time2 =7000;
        scoreLevel[0].time3 = 6000;
        scoreLevel[0].score2 = 5000;
        // Every entry copies score2 into score3, so its two score thresholds are equal, while
        // time3 is always set below time2 (here 6000 against 7000).
        scoreLevel[0].score3 = scoreLevel[0].score2;
        scoreLevel[1] = new TypeScoreLevel();
        scoreLevel[1].time2 = 5000;
        scoreLevel[1].time3 = 4000;
        scoreLevel[1].score2 = 4000;
        scoreLevel[1].score3 = scoreLevel[1].score2;
        scoreLevel[2] = new TypeScoreLevel();
        scoreLevel[2].time2 = 8000;
        scoreLevel[2].time3 = 6000;
        scoreLevel[2].score2 = 4000;
        scoreLevel[2].score3 = scoreLevel[2].score2;
        scoreLevel[3] = new TypeScoreLevel();
        scoreLevel[3].time2 = 10000;
        scoreLevel[3].time3 = 8000;
        scoreLevel[3].score2 = 5000;
        scoreLevel[3].score3 = scoreLevel[3].score2;
        scoreLevel[4] = new TypeScoreLevel();
        scoreLevel[4].time2 = 10000;
        scoreLevel[4].time3 = 8000;
        scoreLevel[4].score2 = 5000;
        scoreLevel[4].score3 = scoreLevel[4].score2;
        scoreLevel[5] = new TypeScoreLevel();
        scoreLevel[5].time2 = 5000;
        scoreLevel[5].time3 = 4000;
        scoreLevel[5].score2 = 4000;
        scoreLevel[5].score3 = scoreLevel[5].score2;
        scoreLevel[6] = new TypeScoreLevel();
        scoreLevel[6].time2 = 4000;
        scoreLevel[6].time3 = 3000;
        scoreLevel[6].score2 = 3000;
        scoreLevel[6].score3 = scoreLevel[6].score2;
        scoreLevel[7] = new TypeScoreLevel();
        scoreLevel[7].time2 = 11000;
        scoreLevel[7].time3 = 10000;
        scoreLevel[7].score2 = 6000;
        scoreLevel[7].score3 = scoreLevel[7].score2;
        scoreLevel[8] = new TypeScoreLevel();
        scoreLevel[8].time2 = 8000;
        scoreLevel[8].time3 = 7000;
        scoreLevel[8].score2 = 5000;
        scoreLevel[8].score3 = scoreLevel[8].score2;
        scoreLevel[9] = new TypeScoreLevel();
        scoreLevel[9].time2 = 20000;
        scoreLevel[9].time3 = 18000;
        scoreLevel[9].score2 = 8000;
        scoreLevel[9].score3 = scoreLevel[9].score2;
        scoreLevel[10] = new TypeScoreLevel();
        scoreLevel[10].time2 = 18000;
        scoreLevel[10].time3 = 16000;
        scoreLevel[10].score2 = 7000;
        scoreLevel[10].score3 = scoreLevel[10].score2;
        scoreLevel[11] = new TypeScoreLevel();
        scoreLevel[11].time2 = 10000;
        scoreLevel[11].time3 = 9000;
        scoreLevel[11].score2 = 7000;
        scoreLevel[11].score3 = scoreLevel[11].score2;
        scoreLevel[12] = new TypeScoreLevel();
        scoreLevel[12].time2 = 10000;
        scoreLevel[12].time3 = 9000;
        scoreLevel[12].score2 = 6000;
        scoreLevel[12].score3 = scoreLevel[12].score2;
        scoreLevel[13] = new TypeScoreLevel();
        scoreLevel[13].time2 = 13000;
        scoreLevel[13].time3 = 10000;
        scoreLevel[13].score2 = 5000;
        scoreLevel[13].score3 = scoreLevel[13].score2;
        scoreLevel[14] = new TypeScoreLevel();
        scoreLevel[14].time2 = 7000;
        scoreLevel[14].time3 = 6000;
        scoreLevel[14].score2 = 6000;
        scoreLevel[14].score3 = scoreLevel[14].score2;
        scoreLevel[15] = new TypeScoreLevel();
        scoreLevel[15].time2 = 16000;
        scoreLevel[15].time3 = 14000;
        scoreLevel[15].score2 = 9000;
        scoreLevel[15].score3 = scoreLevel[15].score2;
        scoreLevel[16] = new TypeScoreLevel();
        scoreLevel[16].time2 = 10000;
        scoreLevel[16].time3 = 8000;
        scoreLevel[16].score2 = 7000;
        scoreLevel[16].score3 = scoreLevel[16].score2;
        scoreLevel[17] = new TypeScoreLevel();
        scoreLevel[17].time2 = 22000;
        scoreLevel[17].time3 = 20000;
        scoreLevel[17].score2 = 9500;
        scoreLevel[17].score3 = scoreLevel[17].score2;
        scoreLevel[18] = new TypeScoreLevel();
        scoreLevel[18].time2 = 14000;
        scoreLevel[18].time3 = 12000;
        scoreLevel[18].score2 = 8000;
        scoreLevel[18].score3 = scoreLevel[18].score2;

        // remaining levels share the same default thresholds
        try {
            // Starts at 19 because entries 0 to 18 were set above; with length 100 this fills 81
            // entries with time 20000/18000 and score 8000, the same values as entry 9.
            for (int i = 19; i < scoreLevel.length; i++) {
                scoreLevel[i] = new TypeScoreLevel();
                scoreLevel[i].time2 = 20000;
                scoreLevel[i].time3 = 18000;
                scoreLevel[i].score2 = 8000;
                scoreLevel[i].score3 = scoreLevel[i].score2;
            }
        } catch (Exception ex) {}

    }
    //endregion

}
