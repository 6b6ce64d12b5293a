/*
 * Runs a marble-chain shooter level on an Android canvas. A raw level file supplies corner points
 * that are expanded into one path point per pixel, and a chain of coloured balls rolls along that
 * path each frame. A rotating thrower fires its loaded ball along a straight track toward the
 * player's release point. The engine hooks run in sequence: backgroundLevelThread loads the level
 * bitmaps, beforeLevelThread clears state, and afterLevelThread parses the path, loads two thrower
 * balls and lays out the first wave. Each release starts a worker thread that inserts the shot
 * through setMoveBall and removes same-colour runs of three or more in checkBallDelete. That
 * thread and the per-frame drawLevel both read and write the ball array, whose slots run from the
 * chain's tail to its head.
 */
package com.obsalia.marble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dalvevex.arbgameengine.ArbAnimationGame;
import com.dalvevex.arbgameengine.ArbGlobalGame;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Keeps every level's state in fixed-size arrays that are allocated once in startMath and reset
 * per level, so no per-frame allocation of chain entries takes place.
 */
public class Animation extends ArbAnimationGame {
//------------------------------------------------------------------------------
   private class TPath {
      /**
       * x and y of -1 mark an unused entry; the first entry with x -1 after the path ends it, and
       * the drawing loops stop there.
       */
      private int x = -1;
      private int y = -1;
      /**
       * Direction of travel in degrees, clockwise from straight up (0 up, 90 right, 180 down, 270
       * left); -1 means no direction, and the sprite is then drawn unrotated.
       */
      private int angle = -1;
      /**
       * Square of side distanceBall centred on the point, built once at load so drawBall does not
       * allocate it each frame.
       */
      private Rect rect;
      /**
       * True only for the points read from the level file; the pixel points filled in between
       * corners leave it false.
       */
      private boolean isCorner = false;
   }
//------------------------------------------------------------------------------
   private class TBall {
      /**
       * Current animation frame in the colour's sprite row (0 to 29 with the 6 x 5 sheet); -1
       * marks an empty slot, which is how the rest of the code tells live balls apart.
       */
      private int index  = -1;
      /**
       * Position as an index into path, so one unit is one pixel of travel; negative values are
       * still off the path and are neither drawn nor hit.
       */
      private int path   = 0;
      /**
       * Colour, used as the first index into bmpBall and bmpExplosion.
       */
      private int ball   = 0;
      /**
       * Explosion frames left to show after the ball was removed; -1 means no explosion is
       * running.
       */
      private int delete = -1;
      /**
       * Score text drawn in place of the explosion when above zero.
       */
      private int num    = 0;
      /**
       * Resets a slot to its empty state; checkOrder calls it on the last slot after shifting
       * everything down.
       */
      private void clear() {
         index = -1;
         path = 0;
         ball = 0;
         delete = -1;
         num = 0;
      }
   }
//------------------------------------------------------------------------------
   private int countNext = 0;
   private Bitmap[][] bmpBall;
   private Bitmap[][] bmpExplosion;
   private Bitmap[] bmpStar;
   private int ballRowCount = 6;
   private int ballColCount = 5;
   private int animRowCount = 3;
   private int animColCount = 3;
   private Bitmap bmpLevelBack;
   private Bitmap bmpLevelTop;
   private Bitmap bmpAds;
   private Rect rectAds;
   private int throwerX = -1;
   private int throwerY = -1;
   /**
    * Side of the square thrower sprite, a third of the play area height.
    */
   private int distanceThrower = 0;
   /**
    * Ball diameter and also the spacing, in path points, between neighbouring balls of the chain.
    */
   private int distanceBall = 0;
   private TPath[] path;
   /**
    * Chain slots ordered from tail (lowest index) to head (highest path); empty slots in between
    * are later removed by checkOrder.
    */
   private TBall[] ball;
   /**
    * Slot 0 is the loaded ball that is fired next; slot 1 is the next ball, shown behind it.
    */
   private TBall[] ballThrower;
   /**
    * Points of the current shot's straight line, ended by the first point with x -1.
    */
   private Point[] track;
   /**
    * Index of the terminating -1 entry of path, so valid points are 0 to pathEnd - 1; a ball that
    * reaches it has run off the end.
    */
   private int pathEnd = 0;
   /**
    * Start of the moving window of path points that drawStar decorates.
    */
   private int indexStar = 0;
   /**
    * Frames left in which the chain advances by half a ball per frame instead of one point.
    */
   private int fastMoveBall = 0;
   private boolean isShowStar = false;
   /**
    * Toggled on each explosion so that every other removed group shows score numbers instead of
    * the explosion animation.
    */
   private boolean isExplosionNum = false;
   private Bitmap bmpDriving;
   private Bitmap bmpThrower0;
   private Bitmap bmpThrower1;
   /**
    * Thrower rotation in degrees: 0 for a touch straight below, 90 left, 180 above, 270 right.
    */
   private int rotateThrower = 0;
   private float touchX;
   private float touchY = 0;
   /**
    * Reused off-screen bitmap on which the thrower balls and body are composed before rotation.
    */
   private Bitmap holdBmpThrower;
   private Rect holdRectThrower;
   private Canvas canvasThrower;
   /**
    * Centre of the ball in flight; x -1 means no ball is flying and the loaded ball is drawn
    * inside the thrower instead.
    */
   private Point ballPoint;
   /**
    * True from release until the shot thread finishes; moveThrower ignores touches while it is
    * set.
    */
   private boolean isUpThrower = false;
   private Rect rectThrower;
   private Rect rectThrowerBall0;
   private Rect rectThrowerBall1;
   private Rect rectChangeBall;
//------------------------------------------------------------------------------
   @Override
   public void startMath() {
      // Allocates every array once and loads the sprites shared by all levels; any failure is
      // reported through addError rather than thrown.
      try {
         String fileName;
         Global.messageMain = "";
         bmpAds = getFileBitmap("top_ads");
         int ballCount = ballRowCount * ballColCount;
         bmpBall = new Bitmap[Const.ballCount][ballCount];
         int animCount = animRowCount * animColCount;
         bmpExplosion = new Bitmap[Const.ballCount][animCount];
         bmpStar = new Bitmap[10];
         path = new TPath[100000];
         ball = new TBall[1000];
         ballThrower = new TBall[2];
         track = new Point[Const.pointCount];
         // Banner area above the play area: full width and from the top of the screen down to
         // rectMain.top.
         rectAds = new Rect(0, 0, rectMain.width(), rectMain.top);
         for(int i = 0; i < path.length; i++)
            path[i] = new TPath();
         for(int i = 0; i < ball.length; i++)
            ball[i] = new TBall();
         for(int i = 0; i < ballThrower.length; i++)
            ballThrower[i] = new TBall();
         // track entries start with x -1 so an unused track already reads as empty.
         for(int i = 0; i < track.length; i++) {
            track[i] = new Point();
            track[i].x = -1;
         }
         ballPoint = new Point();
         ballPoint.x = -1;
         ballPoint.y = -1;
         for(int i = 0; i < Const.ballCount; i++) {
            fileName = Integer.toString(i);
            // Each colour file is passed with its row and column counts, 6 x 5 for ball frames and
            // 3 x 3 for explosion frames.
            getFileBitmap("ball_0" + fileName, bmpBall[i], ballRowCount, ballColCount);
            getFileBitmap("explosion_0" + fileName, bmpExplosion[i], animRowCount, animColCount);
         }
         bmpDriving = getFileBitmap("driving");
         getFileBitmap("star", bmpStar, 5, 2);
         Bitmap bmp;
         Canvas canvas;
         Rect r;
         // Sizes follow the play area height; for example a height of 1300 gives a thrower of 433
         // and a ball of 100.
         distanceThrower = rectMain.height() / 3;
         distanceBall = rectMain.height() / 13;
         // distanceBall is kept even so that distanceBall / 2 in getRectBall and in the half-ball
         // moves is exact.
         if (distanceBall % 2 != 0)
            distanceBall++;
         // Each thrower sprite is redrawn once into a distanceThrower square so later frames only
         // copy it, not rescale it.
         bmp = getFileBitmap("thrower_00");
         bmpThrower0 = Bitmap.createBitmap(distanceThrower, distanceThrower, Bitmap.Config.ARGB_8888);
         canvas = new Canvas(bmpThrower0);
         r = new Rect(0, 0, distanceThrower, distanceThrower);
         canvas.drawBitmap(bmp, null, r, null);
         bmp = getFileBitmap("thrower_01");
         bmpThrower1 = Bitmap.createBitmap(distanceThrower, distanceThrower, Bitmap.Config.ARGB_8888);
         canvas = new Canvas(bmpThrower1);
         r = new Rect(0, 0, bmpThrower1.getWidth(), bmpThrower1.getHeight());
         canvas.drawBitmap(bmp, null, r, null);
         super.startMath();
      }
      catch (Exception e) {
         addError(Meg.Error002, e);
      }
   }
//------------------------------------------------------------------------------
   @Override
   public void backgroundLevelThread(int level) {
      // loadImageLevel must run before loadFileLevel in afterLevelThread, because the path
      // coordinates are scaled by bmpLevelBack's size.
      super.backgroundLevelThread(level);
      loadImageLevel(level - 1);
      setLevelBackground(level);
   }
//------------------------------------------------------------------------------
   @Override
   public void beforeLevelThread(int level, boolean isReset) {
      super.beforeLevelThread(level, isReset);
      try {
         isShowStar = false;
         countNext = 0;
         rotateThrower = 0;
         throwerX = -1;
         throwerY = -1;
         fastMoveBall = 0;
         // A negative tail position keeps drawDriving from triggering a failure with the previous
         // level's chain.
         ball[0].path = -1000;
         for(int i = 0; i < ballThrower.length; i++)
            ballThrower[i].index = -1;
         for(int i = 0; i < ball.length; i++)
            ball[i].index = -1;
         // All 100000 entries are cleared so the -1 terminator still ends a shorter path loaded
         // after a longer one.
         for(int i = 0; i < path.length; i++) {
            path[i].x = -1;
            path[i].y = -1;
         }
         holdLevel = level;
         ArbGlobalGame.indexSeconds = 0;
      }
      catch (Exception e) {
         addError(Meg.Error004, e);
      }
   }
//------------------------------------------------------------------------------
   private int randomBall(boolean isExisting) {
      // Draws a colour for a new ball from the colours unlocked at this level.
      int res;
      // One extra colour every ten levels, capped by the number of loaded colours; for example
      // level 25 gives 5, colours 0 to 4.
      int l = holdLevel / 10 + 3;
      if (l > bmpBall.length)
         l = bmpBall.length;
      res = random.nextInt(l);
      // Redraws until the colour matches a ball still occupying a slot, so the thrower is only
      // handed colours present in the chain. With no ball left, as after the winning shot, the
      // first colour is kept.
      if (isExisting) {
         boolean isEnable = false;
         for(int i = 0; i < ball.length; i++)
            if (ball[i].index != -1)
               isEnable = true;
         while(isEnable) {
            res = random.nextInt(l);
            for(int i = 0; i < ball.length; i++)
               if (ball[i].index != -1)
                  if (ball[i].ball == res)
                     isEnable = false;
         }
      }
      return res;
   }
//------------------------------------------------------------------------------
   private void setBallPath(int level) {
      // Lays out a new wave entirely before the path start; for example level 25 gives 30 balls,
      // with ball 0 at -30 * distanceBall and the last at -distanceBall.
      int count = (level / 10) * 5 + 20;
      for(int i = 0; i < count; i++) {
         // A random starting frame makes neighbouring balls roll out of step.
         ball[i].index = random.nextInt(bmpBall[0].length);
         ball[i].path = (distanceBall * i) - (distanceBall * count);
         ball[i].ball = randomBall(false);
         ball[i].delete = -1;
      }
      // The wave rushes in at half a ball per frame for twice its ball count in frames.
      fastMoveBall = count * 2;
      // Restarts the star sweep 1000 points before the path start; at 50 points per frame that is
      // 20 frames before indexStar reaches 0.
      indexStar = -1000;
   }
//------------------------------------------------------------------------------
   @Override
   public void afterLevelThread(int level, boolean isReset) {
      super.afterLevelThread(level, isReset);
      // Level files are numbered from zero, so level n reads file n - 1, as loadImageLevel does.
      loadFileLevel(level - 1);
      // Two calls are needed: the first moves the empty slot 1 into slot 0 and draws slot 1, the
      // second fills slot 0 from it and draws a new slot 1. isExisting is false because the chain
      // is not laid out yet.
      addBallThrower(false);
      addBallThrower(false);
      setBallPath(level);
      isShowStar = true;
      Global.isPause  = false;
      Global.isAnimation  = true;
   }
//------------------------------------------------------------------------------
   private void loadImageLevel(int level) {
      String sLevel = getFileName(level, Const.maxFileLevel);
      bmpLevelBack = getFileBitmap("level_b_" + sLevel);
      bmpLevelTop = getFileBitmap("level_t_" + sLevel);
   }
//------------------------------------------------------------------------------
   private void loadFileLevel(int level) {
      String fileName = getFileName(level, Const.maxFileLevel);
      // When no raw resource matches, nothing is loaded: throwerX stays -1 and the path stays
      // empty, so the thrower neither draws nor reacts.
      int id = ArbFile.getRawID(Global.act, "level_" + fileName);
      if (id != 0) {
         InputStream inputstream = Global.act.getResources().openRawResource(id);
         BufferedReader buffere = new BufferedReader(new InputStreamReader(inputstream));
         try {
            int index = -2;
            int xH, yH;
            String readLine;
            String word;
            String xS, yS;
            int angle = -1;
            int x1, y1, x2, y2;
            // Each useful line has the form x=y; only text before the first ';' counts, and a line
            // whose ';' is at position 0 or is missing is skipped.
            while((readLine = buffere.readLine()) != null) {
               if (readLine.indexOf(";") > 0) {
                  int i = readLine.indexOf(";");
                  word = readLine.substring(0, i).trim();
                  if (!word.equals("")) {
                     i = word.indexOf("=");
                     if (i > 0) {
                        xS = word.substring(0, i);
                        yS = word.substring(i + 1, word.length());
                        xH = ArbConvert.StrToInt(xS);
                        yH = ArbConvert.StrToInt(yS);
                        // Coordinates in the file are pixels of the background bitmap; they are
                        // scaled to rectMain, with y shifted down by rectMain.top.
                        xH = rectMain.width() * xH / bmpLevelBack.getWidth();
                        yH  = rectMain.top + rectMain.height() * yH / bmpLevelBack.getHeight();
                        // index starts at -2 so the first pair goes to the thrower and leaves
                        // index at -1. The next pair is then stored at 0 with angle still -1,
                        // because there is no earlier point to take a direction from.
                        if (index == -2) {
                           index++;
                           throwerX = xH;
                           throwerY = yH;
                        }
                        else {
                           angle = -1;
                           if (index >= 0) {
                              x2 = xH;
                              y2 = yH;
                              x1 = path[index].x;
                              y1 = path[index].y;
                              // b and a are the absolute x and y distances between the previous
                              // point and this corner, and c is the straight distance.
                              double b = ((x2 > x1) ? x2 - x1 : x1 - x2);
                              double a = ((y2 > y1) ? y2 - y1 : y1 - y2);
                              double c = Math.sqrt(a * a + b * b);
                              if (c != 0) {
                                 double sin = a / c;
                                 double cos = b / c;
                                 // Only the smaller of a / b and b / a is used, so atan gives 0 to
                                 // 45 degrees. isEnable records that the vertical distance is
                                 // larger, so the angle is measured from the vertical axis. A zero
                                 // b yields Infinity here and is replaced by b / a = 0.
                                 double c1 = a / b;
                                 boolean isEnable = false;
                                 if (c1 > b / a) {
                                    c1 = b / a;
                                    isEnable = true;
                                 }
                                  angle = (int)Math.toDegrees(Math.atan(c1));
                                  if (angle < 0)
                                     angle *= -1;
                                  // The quadrant checks turn that 0 to 45 value into a clockwise
                                  // angle from straight up. For example, from (100,100) to
                                  // (200,150): b 100, a 50, c1 0.5, atan 26, and the down-right
                                  // branch without isEnable gives 90 + 26 = 116.
                                  if (x2 > x1 && y2 == y1)
                                     angle = 90;
                                  else if (x2 < x1 && y2 == y1)
                                     angle = 270;
                                  else if (x2 == x1 && y2 > y1)
                                     angle = 180;
                                  else if (x2 == x1 && y2 < y1)
                                     angle = 0;
                                  else if (x2 < x1 && y2 < y1) {
                                     if (isEnable)
                                        angle = 360 - angle;
                                     else
                                        angle = 270 + angle;
                                  }
                                  else if (x2 < x1 && y2 > y1) {
                                     if (isEnable)
                                        angle = 180 + angle;
                                     else
                                        angle = 270 - angle;
                                  }
                                  else if (x2 > x1 && y2 > y1) {
                                     if (isEnable)
                                        angle = 180 - angle;
                                     else
                                        angle = 90 + angle;
                                  }
                                  else if (x2 > x1
                                        && y2 < y1
                                        && !isEnable)
                                     angle = 90 - angle;
                                 // Fills one point per pixel of distance, so a path index step is
                                 // one pixel of travel. x moves by cos*v and y by sin*v, in the
                                 // step's direction.
                                 for(int v = 0; v < c; v++) {
                                    double dy = sin * v;
                                    double dx = cos * v;
                                    int x;
                                    int y;
                                    if (x1 > x2)
                                       x = (int)(x1 - dx);
                                    else
                                       x = (int)(x1 + dx);
                                    if (y1 < y2)
                                       y = (int)(y1 + dy);
                                    else
                                       y = (int)(y1 - dy);
                                    index++;
                                    path[index].x = x;
                                    path[index].y = y;
                                    path[index].isCorner = false;
                                    path[index].angle = angle;
                                    path[index].rect = getRectBall(x, y);
                                 }
                              }
                           }
                           // The corner itself is stored after the filled points and takes the
                           // segment's angle.
                           index++;
                           path[index].x = xH;
                           path[index].y = yH;
                           path[index].isCorner = true;
                           path[index].angle = angle;
                           path[index].rect = getRectBall(xH, yH);
                        }
                     }
                  }
               }
            }
            // One past the last point is marked -1 as the terminator and becomes pathEnd.
            index++;
            path[index].x = -1;
            path[index].y = -1;
            pathEnd = index;
            // Square of side distanceThrower centred on the thrower point, used for drawing it.
            rectThrower = new Rect();
            rectThrower.left = (throwerX - (distanceThrower / 2));
            rectThrower.top = (throwerY - (distanceThrower / 2));
            rectThrower.right = rectThrower.left + distanceThrower;
            rectThrower.bottom = rectThrower.top + distanceThrower;
            // The tap area that swaps the two balls; it is the thrower square passed to
            // inflateRect with minus a quarter of its width, and moveThrower tests it before
            // aiming.
            rectChangeBall = new Rect(rectThrower);
            inflateRect(rectChangeBall, rectChangeBall.width() / -4);
            // The positions are relative to the thrower bitmap. For example, with
            // distanceThrower 400, ball 0 sits at (200, 310) and ball 1 at (200, 200).
            x2 = distanceThrower / 2;
            y2 = (int)((distanceThrower / 4) * 3.1);
            rectThrowerBall0 = getRectBall(x2, y2);
            y2 = (distanceThrower / 4) * 2;
            rectThrowerBall1 = getRectBall(x2, y2);
         }
         catch (Exception e) {
            addError(Meg.Error003, e);
         }
         finally {
            try {
               buffere.close();
            }
            catch (Exception e) {
               addError(Meg.Error003, e);
            }
         }
      }
   }
//------------------------------------------------------------------------------
   public void addBallThrower(boolean isExisting) {
      // Advances the queue: the next ball becomes the loaded one and a fresh next ball is drawn.
      // With isExisting true, its colour comes from those still in the chain.
      ballThrower[0].index = ballThrower[1].index;
      ballThrower[0].ball = ballThrower[1].ball;
      ballThrower[1].index = random.nextInt(bmpBall[0].length);
      ballThrower[1].ball = randomBall(isExisting);
   }
//------------------------------------------------------------------------------
   @Override
   public void setLevelBackground(Canvas canvas, int level) {
      // The banner bitmap is drawn only together with a loaded level background.
      if (bmpLevelBack != null) {
         canvas.drawBitmap(bmpLevelBack, null, rectMain, null);
         canvas.drawBitmap(bmpAds, null, rectAds, null);
      }
   }
//------------------------------------------------------------------------------
   private void stopThrower() {
      // Restores input, automatic redraw and the unpaused state that moveThrower and moveBall
      // switch off.
      Global.isAutoDraw = true;
      Global.isStopTouch = false;
      Global.isKeyboard = true;
      Global.isPause = false;
   }
//------------------------------------------------------------------------------
   public void clickChangeBall() {
      // Only colours are swapped; each slot keeps its own animation frame.
      int hold = ballThrower[1].ball;
      ballThrower[1].ball = ballThrower[0].ball;
      ballThrower[0].ball = hold;
      Global.mag.drawGame();
      soundChangeBall();
   }
//------------------------------------------------------------------------------
   public void moveThrower(float x, float y, boolean isUp) {
      // Touch handler for both drag and release: a touch in the centre swaps balls; any other
      // touch aims the thrower, and a release also fires.
      if (Global.checkRect(rectChangeBall, x, y))
         clickChangeBall();
      else {
         // Input and automatic drawing are blocked while the touch is handled; every branch below
         // either restores them through stopThrower or hands over to moveBall, whose thread
         // restores them.
         Global.isStopTouch = true;
         Global.isAutoDraw  = false;
         Global.isKeyboard  = false;
         Global.isPause  = true;
         try {
            // Touches are ignored when no level path is loaded or while a shot is still flying.
            if (throwerX == -1)
               stopThrower();
            else if (isUpThrower)
               stopThrower();
            else {
               touchX = x;
               touchY = y;
               // Diagonal touches go through atan; a touch exactly on the thrower's row or column
               // takes the axis branch below, which sets the angle but fires no shot even on
               // release.
               if ((int)x != throwerX && (int)y != throwerY) {
                  // Same smaller-ratio method as loadFileLevel, but here 0 points down. For
                  // example, a touch up and to the left at equal distances gives c 1, atan 45, and
                  // 90 + 45 = 135.
                  double b = ((throwerX > x) ? throwerX - x : x - throwerX);
                  double a = ((throwerY > y) ? throwerY - y : y - throwerY);
                  double c = a / b;
                  boolean isEnable = false;
                  if (c > b / a) {
                     c = b / a;
                     isEnable = true;
                  }
                  rotateThrower = (int)Math.toDegrees(Math.atan(c));
                  if (rotateThrower < 0)
                     rotateThrower *= -1;
                  if (throwerX < x && throwerY < y) {
                     if (isEnable)
                        rotateThrower = 360 - rotateThrower;
                     else
                        rotateThrower = 270 + rotateThrower;
                  }
                  else if (throwerX < x && throwerY > y) {
                     if (isEnable)
                        rotateThrower = 180 + rotateThrower;
                     else
                        rotateThrower = 270 - rotateThrower;
                  }
                  else if (throwerX > x && throwerY > y) {
                     if (isEnable)
                        rotateThrower = 180 - rotateThrower;
                     else
                        rotateThrower = 90 + rotateThrower;
                  }
                  else if (throwerX > x && throwerY < y && !isEnable)
                     rotateThrower = 90 - rotateThrower;
                  // Only a release shoots; a drag just turns the thrower and gives input back.
                  if (isUp)
                     moveBall((int)x, (int)y);
                  else
                     stopThrower();
               }
               else {
                  if ((int)x == throwerX) {
                     if (y < throwerY)
                        rotateThrower = 180;
                     else if (y > throwerY)
                        rotateThrower = 0;
                  }
                  else if ((int)y == throwerY) {
                     if (x > throwerX)
                        rotateThrower = 270;
                     else if (x < throwerX)
                        rotateThrower = 90;
                  }
                  Global.mag.drawGame();
                  stopThrower();
               }
            }
         }
         catch (Exception e) {
            addError(Meg.Error020, e);
         }
      }
   }
//------------------------------------------------------------------------------
   private void stopMoveBall() {
      // Ends a shot: hides the flying ball, gives input back and allows the next shot.
      ballPoint.x = -1;
      ballPoint.y = -1;
      Global.isAutoDraw  = true;
      Global.isStopTouch = false;
      Global.isKeyboard = true;
      Global.isPause = false;
      isUpThrower = false;
   }
//------------------------------------------------------------------------------
   private void checkBallDelete(int index) {
      // Finds the same-colour run through the given slot. Neighbours count only when their path
      // differs by exactly distanceBall, so balls that are merely close do not join the run.
      try {
         int holdPath = ball[index].path;
         int s = index - 1;
         while(s >= 0
               && ball[s].index != -1
               && ball[index].ball == ball[s].ball
               && holdPath == ball[s].path + distanceBall) {
            holdPath = ball[s].path;
            s--;
         }
         holdPath = ball[index].path;
         int e = index + 1;
         // The forward scan has no upper bound check and stops only at an empty slot or a colour
         // or spacing change.
         while(ball[e].index != -1
               && ball[index].ball == ball[e].ball
               && holdPath == ball[e].path - distanceBall) {
            holdPath = ball[e].path;
            e++;
         }
         // The scans stop one slot beyond the run, so s and e are stepped back to its first and
         // last slot; e - s >= 2 means three or more balls.
         s++;
         e--;
         if (e - s >= 2) {
            soundExplosion();
            isExplosionNum = !isExplosionNum;
            // i counts the balls of the run, so the score grows per ball: three balls add 50 + 100
            // + 150 = 300.
            int i = 0;
            for(int j = s; j <= e; j++) {
               i++;
               ball[j].index = -1;
               // deleteCount is the explosion frame count (3 x 3). drawBall counts it down and draws
               // frames 8 through 0.
               ball[j].delete = Const.deleteCount;
               if (isExplosionNum)
                  ball[j].num = (i * 5);
               else
                  ball[j].num = 0;
               super.addScoreValue(i * 50);
            }
         }
         // The wave is cleared when no slot holds a live ball that is not exploding.
         boolean isEnable = true;
         for(int i = 0; i < ball.length; i++)
            if (ball[i].index != -1)
               if (ball[i].delete == -1)
                  isEnable = false;
         if (isEnable) {
            countNext++;
            // For example, level 45 needs 45 / 20 + 2 = 4 waves before the next level is shown.
            int c = holdLevel / 20  + 2; // Count Ball Level
            if (countNext < c)
               setBallPath(holdLevel);
            else
               showNextLevel();
         }
      }
      catch (Exception e) {
         addError(Meg.Error019, e);
      }
   }
//------------------------------------------------------------------------------
   private int checkBall(int x, int y) {
      // Returns the first live ball already on the path whose rectangle meets the point's ball
      // rectangle in Global.checkCircuit, or -1; earlier slots win when several meet.
      int i;
      try {
         Rect rect1 = getRectBall(x, y);
         for(i = 0; i < ball.length; i++)
            if (ball[i].index != -1)
               if (ball[i].path >= 0) {
                  int p = ball[i].path;
                  Rect rect2 = getRectBall(path[p].x, path[p].y);
                  if (Global.checkCircuit(rect1, rect2))
                     return i;
               }
         i = -1;
      }
      catch (Exception e) {
         addError(Meg.Error010, e);
         i = -1;
      }
      return i;
   }
//------------------------------------------------------------------------------
   private boolean isBallAfter(int x, int y, int index) {
      // Tells setMoveBall which side of the hit ball the shot lands on, using the direction of the
      // path at that ball from its neighbouring points.
      boolean isAfter;
      try {
         isAfter = false;
         int p = ball[index].path;
         // True when the path moves right at the ball and the hit x is at or left of the ball's x,
         // or when it moves up and the hit y is at or below the ball's y. Any of the four checks
         // is enough.
         if (path[p + 1].x != -1)
            if (path[p].x < path[p + 1].x)
               if (path[p].x >= x)
                  isAfter = true;
         // For a ball at path index 0, reading index -1 throws, and the catch returns false.
         if (path[p - 1].x != -1)
            if (path[p].x > path[p - 1].x)
               if (path[p].x >= x)
                  isAfter = true;
         if (path[p + 1].y != -1)
            if (path[p].y > path[p + 1].y)
               if (path[p].y <= y)
                  isAfter = true;
         if (path[p - 1].y != -1)
            if (path[p].y < path[p - 1].y)
               if (path[p].y <= y)
                  isAfter = true;
      }
      catch (Exception e) {
         addError(Meg.Error010, e);
         isAfter = false;
      }
      return isAfter;
   }
//------------------------------------------------------------------------------
   private void setMoveBall(int index, boolean isAfter) {
      // Inserts the loaded ball next to the hit ball and opens a gap of one ball. Each side moves
      // by half a ball, so the spacing stays distanceBall.
      try {
         int holdPath;
         int i;
         int e, s, path;
         if (isAfter) {
            // Walks back from the hit ball, pulling each touching ball back by half a ball. Once a
            // ball lies at least a full spacing behind the last one moved, s records it and no
            // earlier ball moves.
            holdPath = -1;
            s = 0;
            i = index;
            while(i >= 0) {
               if (s == 0)
                  if (ball[i].index != -1) {
                     if (holdPath != -1)
                        if (ball[i].path <= holdPath - distanceBall)
                           s = i;
                        else
                           ball[i].path -= distanceBall / 2;
                     else
                        ball[i].path -= distanceBall / 2;
                     holdPath = ball[i].path;
                  }
               i--;
            }
            // The same walk forward from the next slot, pushing touching balls ahead until the
            // first gap.
            holdPath = -1;
            e = ball.length - 1;
            i = index + 1;
            while(i < ball.length) {
               if (e == ball.length - 1)
                  if (ball[i].index != -1) {
                     if (holdPath != -1)
                        if (ball[i].path >= distanceBall + holdPath)
                           e = i;
                        else
                           ball[i].path += distanceBall / 2;
                     else
                        ball[i].path += distanceBall / 2;
                     holdPath = ball[i].path;
                  }
               i++;
            }
            // For example, with distanceBall 60, a hit ball at 1000 and its neighbour at 1060 move
            // to 970 and 1090, and the new ball goes in at 1030.
            path = ball[index].path;
            // Slots from index + 1 move up one place to free index + 1; the last slot's content is
            // dropped.
            for(i = ball.length - 2; i >= index + 1; i--) {
               ball[i + 1].index = ball[i].index;
               ball[i + 1].path = ball[i].path;
               ball[i + 1].ball = ball[i].ball;
               ball[i + 1].delete = ball[i].delete;
            }
            ball[index + 1].index = ballThrower[0].index;
            ball[index + 1].ball = ballThrower[0].ball;
            ball[index + 1].path = distanceBall + path;
            ball[index + 1].delete = -1;
         }
         else {
            // Same as above, but the hit ball itself is pushed forward and the new ball takes its
            // slot behind it. For example, with distanceBall 60, a previous ball at 940 moves to
            // 910, the hit ball at 1000 moves to 1030, and the new ball goes in at 970.
            holdPath = -1;
            s = 0;
            i = index - 1;
            while(i >= 0) {
               if (s == 0)
                  if (ball[i].index != -1) {
                     if (holdPath != -1)
                        if (ball[i].path <= holdPath - distanceBall)
                           s = i;
                        else
                           ball[i].path -= distanceBall / 2;
                     else
                        ball[i].path -= distanceBall / 2;
                     holdPath = ball[i].path;
                  }
               i--;
            }
            holdPath = -1;
            e = ball.length - 1;
            i = index;
            while(i < ball.length) {
               if (e == ball.length - 1)
                  if (ball[i].index != -1) {
                     if (holdPath != -1)
                        if (ball[i].path >= distanceBall + holdPath)
                           e = i;
                        else
                           ball[i].path += distanceBall / 2;
                     else
                        ball[i].path += distanceBall / 2;
                     holdPath = ball[i].path;
                  }
               i++;
            }
            path = ball[index].path;
            for(i = ball.length - 2; i >= index; i--) {
               ball[i + 1].index = ball[i].index;
               ball[i + 1].path = ball[i].path;
               ball[i + 1].ball = ball[i].ball;
               ball[i + 1].delete = ball[i].delete;
            }
            ball[index].index = ballThrower[0].index;
            ball[index].ball = ballThrower[0].ball;
            ball[index].path = path - distanceBall;
            ball[index].delete = -1;
         }
         // The match check starts at slot index in both cases, then the next ball is loaded from
         // the colours still in the chain.
         checkBallDelete(index);
         addBallThrower(true);
      }
      catch (Exception e) {
         addError(Meg.Error017, e);
      }
   }
//------------------------------------------------------------------------------
   private void moveBall(final int x, final int y) {
      // Set before the thread starts so further touches are ignored and the thrower is drawn in
      // its firing pose.
      isUpThrower = true;
      Global.mag.drawGame();
      new Thread() {
         @Override
         public void run() {
            try {
               Global.isStopTouch = true;
               Global.isAutoDraw  = false;
               Global.isKeyboard = false;
               Global.isPause  = true;
               soundShoot();
               Rect rect = new Rect(0, 0, rectMain.width(), rectMain.height());
               // track is filled with the straight line from the thrower through the release
               // point, clipped to a rectangle the size of the play area.
               int countHold = pointLine(track, rect, throwerX, throwerY, x, y);
               // The flying ball is redrawn only every count-th point, about five times along the
               // line; with fewer than five points count is 0 and the modulo throws into the catch
               // below.
               int count = countHold / 5;
               int i = 0;
               boolean isEnable = true;
               while(isEnable && track[i].x != -1) {
                  int index = checkBall(track[i].x, track[i].y);
                  if (index == -1) {
                     if (i % count == 0) {
                        ballPoint.x = track[i].x;
                        ballPoint.y = track[i].y;
                        Global.mag.drawGame();
                     }
                     i++;
                  }
                  else {
                     // Before inserting, the ball is shown once at the last point that was clear
                     // of the chain, then hidden again.
                     if (i - 1 > 0)
                        if (checkBall(track[i - 1].x, track[i - 1].y) == -1) {
                           ballPoint.x = track[i - 1].x;
                           ballPoint.y = track[i - 1].y;
                           Global.mag.drawGame();
                           ballPoint.x = -1;
                        }
                     boolean isAfter = isBallAfter(track[i].x, track[i].y, index);
                     setMoveBall(index, isAfter);
                     Global.mag.drawGame();
                     isEnable = false;
                  }
               }
               // A shot that leaves the screen without a hit is discarded and the next ball is
               // loaded.
               if (isEnable)
                  addBallThrower(true);
               stopMoveBall();
            }
            catch (Exception e) {
               ArbAnimationGame.addError(Meg.Error006, e);
            }
         }
      }.start();
   }
//------------------------------------------------------------------------------
   private void checkOrder() {
      // Removes empty slots that have a live ball after them by shifting all later slots down one
      // place and clearing the last slot. It repeats until every empty slot is at the end. Slots
      // still exploding have index -1 too and are removed along with the rest.
      boolean isRepeat = true;
      while(isRepeat) {
         isRepeat = false;
         for(int i = 0; i < ball.length; i++)
            if (!isRepeat)
               if (ball[i].index == -1) {
                  boolean isEnable = false;
                  int t = i;
                  while(!isEnable && t < ball.length) {
                     if (ball[t].index != -1)
                        isEnable = true;
                     t++;
                  }
                  if (isEnable) {
                     isRepeat = true;
                     for(int k = i + 1; k < ball.length; k++) {
                        ball[k - 1].index = ball[k].index;
                        ball[k - 1].path = ball[k].path;
                        ball[k - 1].ball = ball[k].ball;
                        ball[k - 1].delete = ball[k].delete;
                        ball[k - 1].num = ball[k].num;
                     }
                     ball[ball.length - 1].clear();
                  }
               }
      }
   }
//------------------------------------------------------------------------------
   @Override
   public void onUpEvent(float x, float y) {
      super.onUpEvent(x, y);
      moveThrower(x, y, true);
   }
//------------------------------------------------------------------------------
   @Override
   public void onMoveEvent(float x, float y) {
      super.onMoveEvent(x, y);
      moveThrower(x, y, false);
   }
//------------------------------------------------------------------------------
   private Rect getRectBall(int x, int y) {
      // Square of side distanceBall centred on the point.
      return new Rect(x - (distanceBall / 2), y - (distanceBall / 2), x + (distanceBall / 2), y + (distanceBall / 2));
   }
//------------------------------------------------------------------------------
   private Bitmap getBall(TBall b) {
      // Row is the colour and column is the current animation frame.
      return bmpBall[b.ball][b.index];
   }
//------------------------------------------------------------------------------
   private Bitmap getExplosion(TBall b) {
      return bmpExplosion[b.ball][b.delete];
   }
//------------------------------------------------------------------------------
   public void drawBallMove(Canvas canvas) {
      // Draws the loaded ball at the flight position; drawThrower calls it only while ballPoint.x
      // is set.
      canvas.drawBitmap(getBall(ballThrower[0]), null, getRectBall(ballPoint.x, ballPoint.y), null);
   }
//------------------------------------------------------------------------------
   public void drawThrower(Canvas canvas) {
      // Composes the two thrower balls and the thrower body in the off-screen bitmap, rotates the
      // result by rotateThrower and draws it into rectThrower.
      try {
         if (throwerX != -1)
            if (ballThrower[1].index != -1) {
               if (ballPoint.x != -1)
                  drawBallMove(canvas);
               Bitmap bmp;
               // The composing bitmap is created on first use and cleared to transparent on later
               // frames.
               if (holdBmpThrower == null) {
                  holdBmpThrower = Bitmap.createBitmap(distanceThrower, distanceThrower, Bitmap.Config.ARGB_8888);
                  holdRectThrower = new Rect(0, 0, distanceThrower, distanceThrower);
                  canvasThrower = new Canvas(holdBmpThrower);
               }
               else
                  holdBmpThrower.eraseColor(0);
               // The loaded ball is shown inside the thrower only while no shot is flying, since
               // during a flight drawBallMove draws it at ballPoint.
               if (ballPoint.x == -1) {
                  // Each frame steps both balls one frame back through their sprite row and wraps
                  // from 0 to the last frame, so they keep rolling in place.
                  ballThrower[0].index--;
                  if (ballThrower[0].index < 0)
                     ballThrower[0].index  = bmpBall[0].length - 1;
                  canvasThrower.drawBitmap(getBall(ballThrower[0]), null, rectThrowerBall0, null);
               }
               ballThrower[1].index--;
               if (ballThrower[1].index < 0)
                  ballThrower[1].index  = bmpBall[0].length - 1;
               canvasThrower.drawBitmap(getBall(ballThrower[1]), null,  rectThrowerBall1, null);
               // The body is drawn after the balls so it covers them; bmpThrower1 is the pose used
               // while a shot is in flight.
               if (isUpThrower)
                  canvasThrower.drawBitmap(bmpThrower1, null, holdRectThrower, null);
               else
                  canvasThrower.drawBitmap(bmpThrower0, null, holdRectThrower, null);
               bmp = rotateBmp(holdBmpThrower, rotateThrower, true);
               canvas.drawBitmap(bmp, null,  rectThrower, null);
            }
      }
      catch (Exception e) {
         addError(Meg.Error016, e);
      }
   }
//------------------------------------------------------------------------------
   public void drawPath(Canvas canvas) {
      // Developer overlay: the aim line from thrower to touch, every path point with corners
      // larger and blue, and the last shot track.
      try {
         Paint paint = new Paint();
         paint.setColor(0xff12840c);
         paint.setStyle(Paint.Style.FILL_AND_STROKE);
         paint.setStrokeWidth(5);
         canvas.drawLine(throwerX, throwerY, touchX, touchY, paint);

         paint.setColor(0xffff0000);
         canvas.drawPoint(throwerX, throwerY, paint);
         canvas.drawPoint(touchX, touchY, paint);

         Paint paint1 = new Paint();
         paint1.setColor(0xff00ff00);
         paint1.setStyle(Paint.Style.FILL_AND_STROKE);
         paint1.setStrokeWidth(5);
         for(int index=0; path[index].x != -1; index++) {
            int x = path[index].x;
            int y = path[index].y;
            if (path[index].isCorner) {
               paint1.setColor(0xff0000ff);
               paint1.setStrokeWidth(10);
            }
            else {
               paint1.setColor(0xff00ff00);
               paint1.setStrokeWidth(5);
            }
            canvas.drawPoint(x , y, paint1);
         }

         paint1.setColor(0xff0000ff);
         paint1.setStyle(Paint.Style.FILL_AND_STROKE);
         paint1.setStrokeWidth(1);
         for(int i = 0; track[i].x != -1; i++)
            canvas.drawPoint(track[i].x , track[i].y, paint1);
      }
      catch (Exception e) {
         addError(Meg.Error012, e);
      }
   }
//------------------------------------------------------------------------------
   @Override
   public void showFailedLevel() {
      // Moving the tail back makes drawDriving's point negative, so the failure is not raised
      // again on the next frames.
      ball[0].path = -1000;
      super.showFailedLevel();
   }
//------------------------------------------------------------------------------
   private void drawDriving(Canvas canvas) {
      // Draws the driving sprite a fixed distance behind the tail ball. For example, with
      // distanceBall 60 the distance is 40 path points and the sprite is an 80-pixel square.
      if (ball[0].index != -1) {
         int distance = (int)(distanceBall / 1.5);
         int p = ball[0].path - distance;
         // The level fails when that point behind the tail reaches the end of the path, which
         // means the whole chain has passed it.
         if (p >= pathEnd)
            showFailedLevel();
         else if (p > 0) {
            Rect rect = new Rect(path[p].x - distance,
                                 path[p].y - distance,
                                 path[p].x + distance,
                                 path[p].y + distance);
            if (path[p].angle == -1)
               canvas.drawBitmap(bmpDriving, null, rect, null);
            else {
               Bitmap bmp = rotateBmp(bmpDriving, path[p].angle, true);
               canvas.drawBitmap(bmp, null, rect, null);
            }
         }
      }
   }
//------------------------------------------------------------------------------
   private void drawStar(Canvas canvas) {
      // Advances a window of Const.pointStar path points by 50 per frame and draws a star on every
      // 50th point inside it. The sweep ends once the window covers no point.
      boolean isEnable = false;
      try {
         indexStar += 50;
         int i = bmpStar.length;
         boolean isInc = true;
         for(int index=0; path[index].x != -1; index++) {
            int x = path[index].x;
            int y = path[index].y;
            if ((indexStar <= index) && (indexStar + Const.pointStar >= index)) {
               if (index % 50 == 0) {
                  // isInc flips at each star, so i drops every second star: bitmaps 9, 9, 8, 8 and
                  // so on down to 0. After twenty stars i goes negative and no more are drawn.
                  if (isInc)
                     i--;
                  if (i >= 0) {
                     Rect rect = new Rect(x - (distanceBall / 2),
                                          y - (distanceBall / 2),
                                          x + (distanceBall / 2),
                                          y + (distanceBall / 2));
                     canvas.drawBitmap(bmpStar[i], null, rect, null);
                  }
                  if (!isInc)
                     isInc = true;
                  else
                     isInc = false;
               }
               isEnable = true;
            }
         }
         if (!isEnable)
            isShowStar = false;
      }
      catch (Exception e) {
         addError(Meg.Error021, e);
      }
   }
//------------------------------------------------------------------------------
   private void drawBall(Canvas canvas) {
      // Per-frame chain step: plays explosions of removed balls, advances and draws live balls,
      // then draws the driving sprite and compacts the slots if an explosion ended.
      try {
         boolean isOrder = false;
         int holdPath = -1;
         // fastMoveBall counts down once per frame, so the rush ends on its own unless a ball
         // reaching pathEnd resets it.
         if (fastMoveBall > 0)
            fastMoveBall--;
         for(int i = 0; i < ball.length; i++) {
            if (ball[i].index == -1)
               if (ball[i].delete != -1) {
                  int p = ball[i].path;
                  // The countdown runs before drawing, so a deleteCount of 9 shows frames 8 to 0;
                  // when it falls below 0 the slot is left for checkOrder.
                  ball[i].delete--;
                  if (ball[i].delete >= 0) {
                     if (p > 0)
                        if (p < pathEnd) {
                           if (ball[i].num > 0) {
                              Rect rect = new Rect(path[p].x - distanceBall / 3,
                                                   path[p].y - distanceBall / 3,
                                                   path[p].x + distanceBall / 3,
                                                   path[p].y + distanceBall / 3);
                              drawText(canvas, rect, "+" + Integer.toString(ball[i].num), 1);
                           }
                           else {
                              Rect rect = new Rect(path[p].x - distanceBall,
                                                  path[p].y - distanceBall,
                                                  path[p].x + distanceBall,
                                                  path[p].y + distanceBall);
                              canvas.drawBitmap(getExplosion(ball[i]), null, rect, null);
                           }
                        }
                  }
                  else
                     isOrder = true;
               }
            if (ball[i].index != -1) {
               boolean isMove = false;
               // A ball moves only if it is within one spacing of the last moved ball, or is the
               // first live ball. The run pushed from the tail moves while parts ahead of a gap
               // wait. For example, with distanceBall 60, a tail at 500 moves the ball at 560 but
               // not one at 700.
               if ((holdPath >= ball[i].path - distanceBall) || (holdPath == -1)) {
                  holdPath = ball[i].path;
                  if (fastMoveBall > 0)
                     ball[i].path += distanceBall / 2;
                  else
                     ball[i].path += 1;
                  isMove = true;
               }
               int p = ball[i].path;
               if (p > 0)
                  if (p < pathEnd) {
                     // The frame steps back only when the ball moved, so a waiting ball stops
                     // rolling.
                     if (isMove)
                        ball[i].index--;
                     if (ball[i].index < 0)
                        ball[i].index  = bmpBall[0].length - 1;
                     if (path[p].angle == -1)
                        canvas.drawBitmap(getBall(ball[i]), null, path[p].rect, null);
                     else {
                        Bitmap bmp = rotateBmp(getBall(ball[i]), path[p].angle, true);
                        canvas.drawBitmap(bmp, null, path[p].rect, null);
                     }
                  }
               // Once any ball runs off the end, the rest of the chain rushes after it until
               // drawDriving fails the level.
               if (p >= pathEnd)
                  fastMoveBall = 100000;
            }
         }
         drawDriving(canvas);
         if (isOrder)
            checkOrder();
      }
      catch (Exception e) {
         addError(Meg.Error013, e);
      }
   }
//------------------------------------------------------------------------------
   private void drawTopBack(Canvas canvas) {
      try {
         if (bmpLevelTop != null)
            canvas.drawBitmap(bmpLevelTop, null, rectMain, null);
      }
      catch (Exception e) {
         addError(Meg.Error014, e);
      }
   }
//------------------------------------------------------------------------------
   private void checkPath() {
      // Keeps the chain from overlapping: a live ball closer than distanceBall ahead of the
      // previous live ball is pushed to exactly that spacing. Every later slot, empty ones
      // included, moves by the same amount. For example, with distanceBall 60, a ball at 1040
      // behind one at 1000 gets 20 added and lands at 1060.
      int holdPath = -1;
      try {
         for(int i = 0; i < ball.length; i++)
            if (ball[i].index != -1) {
               if (holdPath != -1) {
                  if (holdPath > ball[i].path - distanceBall) {
                     int add = holdPath - (ball[i].path - distanceBall);
                     for(int t = i; t < ball.length; t++)
                        ball[t].path += add;
                  }
               }
               holdPath = ball[i].path;
            }
      }
      catch (Exception e) {
         addError(Meg.Error011, e);
      }
   }
//------------------------------------------------------------------------------
   private void soundExplosion() {
      Global.mag.playSound(R.raw.explosion);
   }
//------------------------------------------------------------------------------
   private void soundShoot() {
      Global.mag.playSound(R.raw.shoot);
   }
//------------------------------------------------------------------------------
   private void soundChangeBall() {
      Global.mag.playSound(R.raw.change_ball);
   }
//------------------------------------------------------------------------------
   @Override
   public void drawLevel() {
      super.drawLevel();
      // Layers are drawn in order: spacing fix, developer overlay, stars, balls with the driving
      // sprite, the level top bitmap over them, and the thrower last.
      Canvas canvas = new Canvas(Global.bmpDraw);
      try {
         checkPath();
         if (Global.isDeveloper)
            drawPath(canvas);
         if (isShowStar)
            drawStar(canvas);
         drawBall(canvas);
         drawTopBack(canvas);
         drawThrower(canvas);
      }
      catch (Exception e) {
         addError(Meg.Error001, e);
      }
   }
//------------------------------------------------------------------------------
   @Override
   public void destroy() {
      // Frees the bitmaps loaded in startMath, nulls their references and reports each resource to
      // Global.addMesDestroy.
      super.destroy();
      int i;
      for(i = 0; i < Const.ballCount; i++) {
         for(int t = 0; t < bmpBall[i].length; t++) {
            Global.freeBitmap(bmpBall[i][t]);
            bmpBall[i][t] = null;
         }
         Global.addMesDestroy("ball_0" + Integer.toString(i));
      }
      bmpBall = null;
      for(i = 0; i < Const.ballCount; i++) {
         for(int t = 0; t < bmpExplosion[i].length; t++) {
            Global.freeBitmap(bmpExplosion[i][t]);
            bmpExplosion[i][t] = null;
         }
         Global.addMesDestroy("explosion_0" + Integer.toString(i));
      }
      for(int t = 0; t < bmpStar.length; t++) {
         Global.freeBitmap(bmpStar[t]);
         bmpStar[t] = null;
      }
      Global.addMesDestroy("star");
      bmpExplosion = null;
      Global.freeBitmap(bmpThrower0);
      bmpThrower0 = null;
      Global.addMesDestroy("thrower_00");
      Global.freeBitmap(bmpThrower1);
      bmpThrower1 = null;
      Global.addMesDestroy("thrower_01");
      Global.freeBitmap(bmpAds);
      bmpAds = null;
      Global.addMesDestroy("top_ads");
      Global.freeBitmap(bmpDriving);
      bmpDriving = null;
      Global.addMesDestroy("driving");
   }
//------------------------------------------------------------------------------
   @Override
   public void eventKeyButton(ArbGlobalGame.StateKey state) {
      super.eventKeyButton(state);
      // Both the A and the B button swap the loaded and next balls.
      if (state == ArbGlobalGame.StateKey.A)
         clickChangeBall();
      else if (state == ArbGlobalGame.StateKey.B)
         clickChangeBall();
   }
//------------------------------------------------------------------------------
}
