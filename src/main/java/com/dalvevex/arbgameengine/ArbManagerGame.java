/*
 * Drives three screens (level chooser, playing level, result) held in the screen field, and paints
 * each into the shared bmpDraw for the view to show. showLevel prepares a level on a worker thread
 * through the animation's hooks. endLevel turns score and time into stars stored per level.
 * clickScreen maps taps back to the rects saved by the last draw. A loop thread started on resume
 * advances the clock and redraws while a level plays. drawGame is synchronized because that loop,
 * the level thread and UI calls all reach it.
 */
package com.dalvevex.arbgameengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;

import com.dalvevex.arbmoregames.ArbMoreOnline;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSetting;

/**
 * Runs the game: the level chooser, the levels and their result screens, the game loop, sounds
 * and ads. Progress (the stars of each level) is kept with ArbSetting.
 */
public class ArbManagerGame {

    private static final int screenChooser = 0, screenPlay = 1, screenResult = 2;

    private final Context cnv;
    View view;
    /**
     * It is volatile because the loop and level threads read it while the UI thread changes it.
     */
    private volatile int screen = screenChooser;
    private int level = 0;
    private int page = 0;
    private int countStart = 0;
    private boolean isWin = false;
    private int stars = 0;
    /**
     * rectLevel is rebuilt by each drawChooser, and rectBack and rectNext by each chooser or
     * result draw; clickScreen tests taps against whatever the last draw left.
     */
    private Rect[] rectLevel = new Rect[0];
    private Rect rectBack, rectNext;
    /**
     * Only the thread held here keeps running: the loop exits once this field no longer points to
     * it.
     */
    private volatile Thread loop;

    //region Start
    public ArbManagerGame(Context cnv) {
        this.cnv = cnv;
    }

    private int getCountLevel() {
        return ArbTypeGame.scoreLevel.length;
    }

    // The levels spread evenly over the chooser's pages.
    private int getLevelsPage() {
        // Rounds up, e.g. 10 levels over 3 pages gives 4 per page, so the pages hold 4, 4 and 2.
        return (getCountLevel() + ArbTypeGame.pageCountlevel - 1) / ArbTypeGame.pageCountlevel;
    }

    private int getStars(int level) {
        // Stars are kept under the key star_<level>, with 0 passed as the fallback for a level
        // never won.
        return ArbSetting.GetInt("star_" + level, 0);
    }

    // A level is open when it is the first or the one before it is won.
    private boolean isOpenLevel(int level) {
        return level == 1 || getStars(level - 1) > 0;
    }

    boolean isPlaying() {
        return screen == screenPlay && ArbGlobalGame.isAnimation;
    }
    //endregion

    //region Show
    public void showChooser() {
        ArbGlobalGame.isAnimation = false;
        screen = screenChooser;
        // Opens the chooser on the page holding the last played level, e.g. level 6 with 4 per
        // page gives page 1.
        if (level > 0)
            page = (level - 1) / getLevelsPage();
        setScreenAds();
        drawGame();
    }

    public void showLevel(final int level) {
        // isReset: the same level is played again
        final boolean isReset = level == this.level;
        this.level = level;
        screen = screenPlay;
        ArbGlobalGame.isAnimation = false;
        setScreenAds();
        countStart++;
        if (ArbMoreOnline.isShowAds(countStart))
            new ArbMoreOnline(ArbGlobalGame.act, "");
        // The level hooks run off the UI thread in a fixed order (background, before, after), then
        // the first frame is drawn; isAnimation was cleared above, so neither the loop nor touch
        // input treats the level as playing during setup.
        new Thread() {
            @Override
            public void run() {
                try {
                    ArbGlobalGame.animation.backgroundLevelThread(level);
                    ArbGlobalGame.animation.beforeLevelThread(level, isReset);
                    ArbGlobalGame.animation.afterLevelThread(level, isReset);
                    drawGame();
                } catch (Exception e) {
                    ArbGlobal.addError("00:101", e);
                }
            }
        }.start();
    }

    // Ends the playing level: a win gets stars for its score and time and opens the next level.
    void endLevel(boolean isWin) {
        ArbGlobalGame.isAnimation = false;
        this.isWin = isWin;
        if (isWin) {
            // scoreLevel is indexed from 0 while levels count from 1.
            ArbTypeGame.TypeScoreLevel t = ArbTypeGame.scoreLevel[level - 1];
            int score = ArbGlobalGame.animation.score;
            int time = ArbGlobalGame.indexSeconds;
            // Both thresholds of a tier must hold: with score3 100, time3 3000, score2 50 and
            // time2 6000, a score of 120 in 3200 hundredths misses 3 stars on time and gets 2; any
            // win gets at least 1.
            if (score >= t.score3 && time <= t.time3)
                stars = 3;
            else if (score >= t.score2 && time <= t.time2)
                stars = 2;
            else
                stars = 1;
            // Only a better result is stored, so replaying never lowers a level's stars.
            if (stars > getStars(level))
                ArbSetting.SetValueInt("star_" + level, stars);
        }
        screen = screenResult;
        setScreenAds();
        ArbGlobalGame.act.showAdmobThread();
        drawGame();
    }

    private void setScreenAds() {
        // The banner is hidden only on the play screen with AutoHide; every other screen or ad
        // type shows it.
        ArbGlobalGame.act.setVisibilityAds(screen != screenPlay || ArbTypeGame.typeAdmob != ArbTypeGame.TypeAdmob.AutoHide);
    }

    // Back leaves a level for the chooser; from the chooser it closes the game.
    public void back() {
        if (screen == screenChooser)
            ArbGlobalGame.act.finish();
        else
            showChooser();
    }
    //endregion

    //region Draw
    public synchronized void drawGame() {
        try {
            if (ArbGlobalGame.bmpDraw == null)
                return;
            if (screen == screenPlay && ArbGlobalGame.isAnimation)
                ArbGlobalGame.animation.drawLevel();
            // The level may end while it is drawn.
            if (screen == screenChooser)
                drawChooser(new Canvas(ArbGlobalGame.bmpDraw));
            else if (screen == screenResult)
                drawResult(new Canvas(ArbGlobalGame.bmpDraw));
            // postInvalidate lets this run from the loop or level thread as well as the UI thread.
            if (view != null)
                view.postInvalidate();
        } catch (Exception e) {
            ArbGlobal.addError("00:102", e);
        }
    }

    private void drawButton(Canvas canvas, Rect rect, int color, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, rect.height() / 6f, rect.height() / 6f, paint);
        Rect r = new Rect(rect);
        ArbGlobalGame.animation.inflateRect(r, -rect.height() / 5);
        ArbGlobalGame.animation.drawText(canvas, r, text, 1);
    }

    private void drawStars(Canvas canvas, Rect rect, int count) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Three circles sit at 1/6, 3/6 and 5/6 of the width, with a radius of 0.8 of the smaller
        // of a sixth of the width and half the height; the first count are gold, the rest grey.
        float r = Math.min(rect.width() / 6f, rect.height() / 2f);
        for (int i = 0; i < 3; i++) {
            paint.setColor(i < count ? 0xffffd700 : 0xff444444);
            canvas.drawCircle(rect.left + rect.width() * (2 * i + 1) / 6f, rect.exactCenterY(), r * 0.8f, paint);
        }
    }

    // The levels of this page in a grid, with the page buttons under it.
    private void drawChooser(Canvas canvas) {
        Rect main = ArbGlobalGame.animation.rectMain;
        canvas.drawColor(0xff1e2a44);
        int perPage = getLevelsPage();
        // A near-square grid: 10 per page gives 4 columns and 3 rows, with the bottom sixth of the
        // game area left for the page buttons.
        int cols = (int) Math.ceil(Math.sqrt(perPage));
        int rows = (perPage + cols - 1) / cols;
        int bottom = main.bottom - main.height() / 6;
        int w = main.width() / cols, h = (bottom - main.top) / rows;
        rectLevel = new Rect[perPage];
        for (int i = 0; i < perPage; i++) {
            int number = page * perPage + i + 1;
            // On the last page the remaining slots stay null, and clickScreen skips them.
            if (number > getCountLevel())
                break;
            rectLevel[i] = new Rect(main.left + (i % cols) * w, main.top + (i / cols) * h, main.left + (i % cols + 1) * w, main.top + (i / cols + 1) * h);
            ArbGlobalGame.animation.inflateRect(rectLevel[i], -Math.min(w, h) / 12);
            Rect rect = rectLevel[i];
            boolean isOpen = isOpenLevel(number);
            drawButton(canvas, rect, isOpen ? 0xff3c8d40 : 0xff5a5a5a, isOpen ? Integer.toString(number) : "-");
            if (isOpen)
                drawStars(canvas, new Rect(rect.left, rect.bottom - rect.height() / 4, rect.right, rect.bottom), getStars(number));
        }
        int bw = main.width() / 4;
        rectBack = new Rect(main.left, bottom, main.left + bw, main.bottom);
        rectNext = new Rect(main.right - bw, bottom, main.right, main.bottom);
        ArbGlobalGame.animation.inflateRect(rectBack, -main.height() / 60);
        ArbGlobalGame.animation.inflateRect(rectNext, -main.height() / 60);
        drawButton(canvas, rectBack, page > 0 ? 0xff4a6fa5 : 0xff333a48, "<");
        drawButton(canvas, rectNext, page < ArbTypeGame.pageCountlevel - 1 ? 0xff4a6fa5 : 0xff333a48, ">");
        ArbGlobalGame.animation.drawText(canvas, new Rect(rectBack.right, bottom, rectNext.left, main.bottom), (page + 1) + " / " + ArbTypeGame.pageCountlevel, 1);
    }

    // The result of the level, with the chooser button and Next (won) or Retry (lost).
    private void drawResult(Canvas canvas) {
        Rect main = ArbGlobalGame.animation.rectMain;
        canvas.drawColor(0xff1e2a44);
        // The game area is cut into eighths: the title in the second, the stars in the fourth,
        // score and time just under them, the buttons in the seventh.
        int h = main.height() / 8;
        ArbGlobalGame.animation.drawText(canvas, new Rect(main.left, main.top + h, main.right, main.top + 2 * h), "Level " + level + (isWin ? " complete" : " failed"), 1);
        if (isWin)
            drawStars(canvas, new Rect(main.centerX() - 2 * h, main.top + 3 * h, main.centerX() + 2 * h, main.top + 4 * h), stars);
        // indexSeconds is in hundredths, so /100 shows whole seconds, e.g. 2550 shows 25.
        ArbGlobalGame.animation.drawText(canvas, new Rect(main.left, main.top + 4 * h + h / 2, main.right, main.top + 5 * h + h / 4), "Score: " + ArbGlobalGame.animation.score + "   Time: " + ArbGlobalGame.indexSeconds / 100, 1);
        rectBack = new Rect(main.centerX() - 4 * h, main.top + 6 * h, main.centerX() - h / 2, main.top + 7 * h);
        rectNext = new Rect(main.centerX() + h / 2, main.top + 6 * h, main.centerX() + 4 * h, main.top + 7 * h);
        drawButton(canvas, rectBack, 0xff4a6fa5, "Levels");
        drawButton(canvas, rectNext, 0xff3c8d40, isWin ? "Next" : "Retry");
    }
    //endregion

    //region Touch
    // A tap on the chooser or on a result screen.
    public void clickScreen(float x, float y) {
        if (screen == screenChooser) {
            if (rectBack != null && ArbGlobalGame.checkRect(rectBack, x, y) && page > 0)
                page--;
            else if (rectNext != null && ArbGlobalGame.checkRect(rectNext, x, y) && page < ArbTypeGame.pageCountlevel - 1)
                page++;
            else
                for (int i = 0; i < rectLevel.length; i++) {
                    // rectLevel.length is the per-page count set by the last drawChooser, so this
                    // rebuilds the level number drawn in slot i.
                    int number = page * rectLevel.length + i + 1;
                    if (rectLevel[i] != null && ArbGlobalGame.checkRect(rectLevel[i], x, y) && isOpenLevel(number)) {
                        showLevel(number);
                        return;
                    }
                }
            // Redraws after a page change or a tap that hit nothing; a level start returns before
            // this because showLevel draws itself.
            drawGame();
        } else if (screen == screenResult) {
            // Next after a win moves to the following level, except on the last one, which is
            // replayed; after a loss it retries, which showLevel treats as a reset.
            if (ArbGlobalGame.checkRect(rectBack, x, y))
                showChooser();
            else if (ArbGlobalGame.checkRect(rectNext, x, y))
                showLevel(isWin && level < getCountLevel() ? level + 1 : level);
        }
    }
    //endregion

    //region Loop
    // Draws a frame every refreshRate ms while a level plays, and moves the level's clock.
    public void startLoop() {
        // Stopping any running loop first keeps at most one loop thread.
        stopLoop();
        loop = new Thread() {
            @Override
            public void run() {
                long last = SystemClock.uptimeMillis();
                long rest = 0;
                while (loop == this) {
                    long now = SystemClock.uptimeMillis();
                    // The clock only advances while a level plays with auto draw on and no pause;
                    // last is updated anyway, so time spent stopped is not counted.
                    if (ArbGlobalGame.isAnimation && ArbGlobalGame.isAutoDraw && !ArbGlobalGame.isPause) {
                        // rest carries the milliseconds below one hundredth: 23 ms adds 2 to
                        // indexSeconds and keeps 3 for the next pass.
                        rest += now - last;
                        ArbGlobalGame.indexSeconds += rest / 10;
                        rest %= 10;
                        drawGame();
                    }
                    last = now;
                    try {
                        sleep(ArbTypeGame.refreshRate);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        loop.start();
    }

    public void stopLoop() {
        Thread thread = loop;
        // Clearing the field ends the loop's while test; join then waits out the thread's current
        // draw and sleep.
        loop = null;
        try {
            if (thread != null)
                thread.join();
        } catch (InterruptedException e) {
            ArbGlobal.addError("00:103", e);
        }
    }
    //endregion

    //region Sound
    public void playSound(int rawId) {
        try {
            // Each call makes its own player, so sounds can overlap; a null from create plays
            // nothing, and each player releases itself when it finishes.
            MediaPlayer player = MediaPlayer.create(cnv, rawId);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception e) {
            ArbGlobal.addError("00:104", e);
        }
    }
    //endregion

}
