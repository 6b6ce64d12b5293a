/*
 * Plays the marble game through its activity on a landscape 640 by 360 dp screen, reading and
 * setting private game state by reflection. Taps are single up events on the game view;
 * timing-dependent steps poll in real time while the fake system clock advances and the main
 * looper is idled. Static Global flags and the more-games URL are reset before each test and the
 * game loop is stopped after it, because static state and the loop thread outlive a test. Some
 * tests pause the activity so frames come only from explicit drawGame calls.
 */
package com.obsalia.marble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalvevex.arbgameengine.ArbTypeGame;
import com.dalvevex.arbmoregames.ArbMoreOnline;
import com.dalvevex.arbstandard.ArbSetting;
import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainTest {

    private ActivityController<Main> controller;
    private Main main;
    private View view;
    /**
     * Every MediaPlayer the game creates is recorded here, so played() can list the sounds in
     * order.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void startGame() {
        Global.isAnimation = false;
        Global.isPause = false;
        Global.isStopTouch = false;
        Global.isAutoDraw = true;
        Global.isKeyboard = true;
        ArbTypeGame.typeAdmob = ArbTypeGame.TypeAdmob.Show;
        ArbMoreOnline.connectionURL = "";
        // Port 9 on loopback is not expected to answer, so more-games falls back to its bundled
        // list.
        ArbMoreOnline.url1 = "http://127.0.0.1:9/index.php";
        // Every sound is given a 100 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        view = main.findViewById(android.R.id.content);
        // The game view is the first child of the content frame.
        view = ((android.view.ViewGroup) view).getChildAt(0);
        idle();
    }

    @After
    public void stopLoop() {
        // The loop thread is not tied to the test, so each test stops it.
        Global.mag.stopLoop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object get(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    private static int getInt(Object object, String name) {
        // The cast fails unless the field holds an int.
        return (Integer) get(object, name);
    }

    private void tap(float x, float y) {
        // The game reacts to the lifting of a finger, so a single up event with zero times serves
        // as a whole tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void tap(Rect rect) {
        tap(rect.exactCenterX(), rect.exactCenterY());
    }

    private Rect levelRect(int index) {
        return ((Rect[]) get(Global.mag, "rectLevel"))[index];
    }

    // Waits in real time while the clock of the game moves on.
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 passes of 10 ms, about 10 s; the fake clock moves with each real sleep so the
        // game's timers advance.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // Starts level 1 from the chooser, with the loop stopped so that each frame is drawn by drawGame.
    private void playLevel1() throws InterruptedException {
        // Pausing stops the loop, so only the drawGame calls below advance the game.
        controller.pause();
        tap(levelRect(0));
        await(() -> Global.isAnimation);
        // Fifty frames let the chain roll in before the test changes it.
        for (int i = 0; i < 50; i++)
            Global.mag.drawGame();
    }

    private Object[] balls() {
        return (Object[]) get(Global.animation, "ball");
    }

    private List<Object> live() {
        List<Object> list = new ArrayList<>();
        for (Object b : balls())
            if (getInt(b, "index") != -1)
                list.add(b);
        return list;
    }

    private Object throwerBall(int slot) {
        // Slot 0 is the ball about to be fired and slot 1 the next one, as the swap test shows.
        return ((Object[]) get(Global.animation, "ballThrower"))[slot];
    }

    // Fires at the chain ball in the given slot and waits for the shot to land.
    private void shootAt(int slot) throws InterruptedException {
        fireAt(slot);
        // isStopTouch stays set while the shot flies and its result plays out.
        await(() -> !Global.isStopTouch);
    }

    private void fireAt(int slot) {
        // Aims at the path point under the ball; adding half a pixel puts the touch in the middle
        // of that point's pixel.
        Object point = ((Object[]) get(Global.animation, "path"))[getInt(balls()[slot], "path")];
        float x = getInt(point, "x") + 0.5f, y = getInt(point, "y") + 0.5f;
        // The move sets the aim, then the lift fires.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        tap(x, y);
    }

    private void colourChain(int colour) {
        for (Object b : live())
            ReflectionHelpers.setField(b, "ball", colour);
        // The loaded ball is coloured too, so the next shot joins a single-colour chain and clears
        // it.
        ReflectionHelpers.setField(throwerBall(0), "ball", colour);
    }

    private List<Integer> played() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer s : sounds)
            ids.add(s.getSourceResId());
        return ids;
    }

    @Test
    public void startShowsTheChooserInLandscapeFullScreen() throws Exception {
        // 640 dp is 640 px at the default density, and the drawing bitmap must match the view's
        // size.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(view instanceof ViewGame);
        assertEquals(640, view.getWidth());
        assertEquals(Global.bmpDraw.getWidth(), view.getWidth());
        assertEquals(Global.bmpDraw.getHeight(), view.getHeight());
        // level 1 is open (green), level 2 locked (grey)
        assertEquals(0xff3c8d40, Global.bmpDraw.getPixel(levelRect(0).left + 6, levelRect(0).top + 6));
        assertEquals(0xff5a5a5a, Global.bmpDraw.getPixel(levelRect(1).left + 6, levelRect(1).top + 6));
        // what the screen shows: the game with the banner's window at the top
        Bitmap screen = Global.bmpDraw.copy(Bitmap.Config.ARGB_8888, true);
        View banner = (View) get(main, "adView");
        Canvas canvas = new Canvas(screen);
        // The banner is centred across the width and drawn at the top.
        canvas.translate((screen.getWidth() - banner.getWidth()) / 2f, 0);
        banner.draw(canvas);
        // The path is relative to the working directory, which must contain a target folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void chooserPagesAndLockedLevels() throws Exception {
        assertEquals(25, ((Rect[]) get(Global.mag, "rectLevel")).length);
        // Level 2 is locked, so tapping it starts nothing.
        tap(levelRect(1));
        assertFalse(Global.isAnimation);
        assertEquals(0, Global.animation.holdLevel);
        tap((Rect) get(Global.mag, "rectNext"));
        assertEquals(1, getInt(Global.mag, "page"));
        // The first button of page 1 is a locked level too, so holdLevel stays 0.
        tap(levelRect(0));
        assertEquals(0, Global.animation.holdLevel);
        tap((Rect) get(Global.mag, "rectBack"));
        assertEquals(0, getInt(Global.mag, "page"));
        tap(levelRect(0));
        await(() -> Global.isAnimation);
        assertEquals(1, Global.animation.holdLevel);
    }

    @Test
    public void levelPlaysInTheLoopUntilPaused() throws Exception {
        View banner = (View) get(main, "adView");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner lives in its own top-gravity window, not in the game's view tree.
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
        assertNotSame(view.getRootView(), banner.getRootView());
        // AutoHide hides the banner while a level runs.
        ArbTypeGame.typeAdmob = ArbTypeGame.TypeAdmob.AutoHide;
        tap(levelRect(0));
        await(() -> Global.isAnimation);
        assertEquals(View.GONE, banner.getVisibility());
        // the thrower and the path's first corner come from level_00, scaled to the game area
        Rect area = Global.animation.rectMain;
        // level_00 uses a 320 by 180 layout, so a thrower at (160, 90) lands at half the width
        // and, below the top strip, half the height of the game area.
        assertEquals(area.width() * 160 / 320, getInt(Global.animation, "throwerX"));
        assertEquals(area.top + area.height() * 90 / 180, getInt(Global.animation, "throwerY"));
        Object first = ((Object[]) get(Global.animation, "path"))[0];
        assertEquals(area.width() * 10 / 320, getInt(first, "x"));
        int rear = getInt(balls()[0], "path");
        // Waits until the rear ball has moved on and the clock has passed 10.
        await(() -> getInt(balls()[0], "path") > rear && Global.indexSeconds > 10);
        controller.pause();
        int frozen = getInt(balls()[0], "path");
        int time = Global.indexSeconds;
        // While paused, neither the chain nor the clock may move within 100 ms.
        Thread.sleep(100);
        assertEquals(frozen, getInt(balls()[0], "path"));
        assertEquals(time, Global.indexSeconds);
        controller.resume();
        await(() -> getInt(balls()[0], "path") > frozen);
        // the clock and the score are drawn in the strip at the top
        boolean text = false;
        // Pure white pixels in the left third of the strip above the game area show the clock and
        // score.
        for (int x = 0; x < area.width() / 3; x++)
            for (int y = 0; y < area.top; y++)
                text |= Global.bmpDraw.getPixel(x, y) == 0xffffffff;
        assertTrue(text);
        // Back leaves the level, and the banner must show again.
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void shotJoinsTheChainAndMatchesExplode() throws Exception {
        playLevel1();
        assertEquals(20, live().size());
        // Alternating colours 0 and 1 leave no three alike in a row, and a colour 2 shot can match
        // nothing.
        for (Object b : live())
            ReflectionHelpers.setField(b, "ball", live().indexOf(b) % 2);
        ReflectionHelpers.setField(throwerBall(0), "ball", 2);
        int rotate = getInt(Global.animation, "rotateThrower");
        shootAt(12);
        assertNotEquals(rotate, getInt(Global.animation, "rotateThrower"));
        assertEquals(21, live().size());
        int joined = -1;
        for (int i = 0; i < 21; i++)
            if (getInt(live().get(i), "ball") == 2)
                joined = i;
        // The shot may join on either side of the ball it hits, giving index 12 or 13.
        assertTrue(joined == 12 || joined == 13);
        assertEquals(0, getInt(Global.animation, "score"));

        // With the whole chain one colour, the next shot must explode and score.
        colourChain(0);
        shootAt(5);
        assertTrue(getInt(Global.animation, "score") > 0);
        assertEquals(1, getInt(Global.animation, "countNext"));
        assertTrue(played().contains(R.raw.shoot));
        assertTrue(played().contains(R.raw.explosion));
    }

    @Test
    public void clearingTheWavesWinsTheLevel() throws Exception {
        Object interstitial = get(main, "interstitialAd");
        // The activity's own interstitial listener is wrapped, so loads and closes are counted and
        // still passed on.
        final AdListener ads = (AdListener) get(interstitial, "listener");
        final int[] closed = {0, 0};
        ReflectionHelpers.setField(interstitial, "listener", new AdListener() {
            public void onAdLoaded() { closed[1]++; ads.onAdLoaded(); }
            public void onAdClosed() { closed[0]++; ads.onAdClosed(); }
        });
        playLevel1();
        colourChain(0);
        // This shot clears the first wave; the fifty frames after it bring in the next.
        shootAt(5);
        for (int i = 0; i < 50; i++)
            Global.mag.drawGame();
        colourChain(0);
        // fireAt does not wait, since the level ends during this shot.
        fireAt(5);
        // the interstitial is shown at the level's end and loaded again after it closes
        await(() -> closed[1] == 1);
        assertEquals(1, closed[0]);
        assertFalse(Global.isAnimation);
        // The win screen gives 1 to 3 stars and saves them as star_1.
        assertTrue((Boolean) get(Global.mag, "isWin"));
        int stars = getInt(Global.mag, "stars");
        assertTrue(stars >= 1 && stars <= 3);
        assertEquals(stars, ArbSetting.GetInt("star_1", 0));
        // the last shot ends with no chain left, then Next opens level 2
        await(() -> !Global.isStopTouch);
        // Next on the win screen opens level 2.
        tap((Rect) get(Global.mag, "rectNext"));
        await(() -> Global.isAnimation);
        assertEquals(2, Global.animation.holdLevel);
        main.onBackPressed();
        // Winning level 1 unlocked level 2, whose button is now green.
        assertEquals(0xff3c8d40, Global.bmpDraw.getPixel(levelRect(1).left + 6, levelRect(1).top + 6));
    }

    @Test
    public void starsFollowTheLevelsThresholds() throws Exception {
        playLevel1();
        ArbTypeGame.TypeScoreLevel t = ArbTypeGame.scoreLevel[0];
        // Each row is score, seconds and expected stars: meeting both thresholds gives 3 or 2,
        // while one second over the 2-star time or one point under the 2-star score gives 1.
        int[][] cases = {{t.score3, t.time3, 3}, {t.score2, t.time2, 2}, {t.score3, t.time2 + 1, 1}, {t.score2 - 1, 0, 1}};
        // The 3-star case runs first, so the lower results after it show that star_1 keeps the
        // best.
        for (int[] c : cases) {
            ReflectionHelpers.setField(Global.animation, "score", c[0]);
            Global.indexSeconds = c[1];
            Global.animation.showNextLevel();
            assertEquals(c[2], getInt(Global.mag, "stars"));
        }
        // the best stars are kept
        assertEquals(3, ArbSetting.GetInt("star_1", 0));
        // level 2 finished in 35 seconds with its top score
        ReflectionHelpers.setField(Global.mag, "level", 2);
        ReflectionHelpers.setField(Global.animation, "score", ArbTypeGame.scoreLevel[1].score3);
        // With 3500 standing for 35 seconds, indexSeconds counts hundredths of a second.
        Global.indexSeconds = 3500;
        Global.animation.showNextLevel();
        assertEquals(3, getInt(Global.mag, "stars"));
    }

    @Test
    public void chainAtThePathsEndFailsAndRetries() throws Exception {
        playLevel1();
        int end = getInt(Global.animation, "pathEnd");
        // Moving every ball 100 steps past pathEnd puts the whole chain beyond the path's end.
        for (Object b : live())
            ReflectionHelpers.setField(b, "path", end + 100);
        // One frame is enough to end the level as a loss with no stars saved.
        Global.mag.drawGame();
        assertFalse(Global.isAnimation);
        assertFalse((Boolean) get(Global.mag, "isWin"));
        assertEquals(0, ArbSetting.GetInt("star_1", 0));
        // After a loss, Next retries level 1.
        tap((Rect) get(Global.mag, "rectNext"));
        await(() -> Global.isAnimation);
        assertEquals(1, Global.animation.holdLevel);
    }

    @Test
    public void throwerCentreAndGamePadSwapBalls() throws Exception {
        playLevel1();
        ReflectionHelpers.setField(throwerBall(0), "ball", 0);
        ReflectionHelpers.setField(throwerBall(1), "ball", 1);
        int first = 0, second = 1;
        // Tapping the thrower's centre swaps the loaded and next balls.
        tap(getInt(Global.animation, "throwerX"), getInt(Global.animation, "throwerY"));
        assertEquals(second, getInt(throwerBall(0), "ball"));
        assertEquals(first, getInt(throwerBall(1), "ball"));
        // Gamepad buttons A and B each swap them again, so three change_ball sounds play in all.
        main.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(first, getInt(throwerBall(0), "ball"));
        main.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(second, getInt(throwerBall(0), "ball"));
        assertEquals(3, java.util.Collections.frequency(played(), R.raw.change_ball));
    }

    @Test
    public void moreGamesOpenAtTheFifthLevelStarted() throws Exception {
        // Before each of five level starts no dialog may exist yet; the more-games dialog comes
        // only after the fifth.
        for (int i = 1; i <= 5; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            tap(levelRect(0));
            await(() -> Global.isAnimation);
            main.onBackPressed();
        }
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the server unreachable, the dialog lists the three bundled games.
        assertEquals(3, ((ListView) dialog.findViewById(com.dalvevex.arbmoregames.R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void backLeavesTheLevelThenClosesAndDestroyFreesBitmaps() throws Exception {
        tap(levelRect(0));
        await(() -> Global.isAnimation);
        // The first back returns to the chooser, and the second finishes the activity.
        main.onBackPressed();
        assertFalse(Global.isAnimation);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Bitmap frame = Global.bmpDraw;
        View banner = (View) get(main, "adView");
        // Destroying the activity detaches the banner, recycles the drawing bitmap and clears the
        // ball bitmap.
        controller.pause().stop().destroy();
        idle();
        assertFalse(banner.isAttachedToWindow());
        assertTrue(frame.isRecycled());
        assertNull(get(Global.animation, "bmpBall"));
    }
}
