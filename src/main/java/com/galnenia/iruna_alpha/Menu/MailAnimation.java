/*
 * Drives a frame-stepped mail animation through idle, intro, loop and outro states. update
 * advances at most one frame per 50 units of FrameClock delta, and the current state decides where
 * the next frame lands. start begins or extends a run, draw shows it only while active, and
 * dispose resets and frees the native data.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class MailAnimation {
   static final String[] animFiles = new String[]{"/ui/mail_anime.dat"};
   static final String[] normalFiles = new String[]{"/ui/mail_normal.dat"};
   private int frameTimer = 0;
   private int loopCount = 0;
   private int currentFrame = 0;
   private int targetFrame = 0;
   /**
    * 0 idle, 1 intro up to frame 15, 2 looping frames 15 to 55, 3 outro from 55 until past 75.
    */
   private int state = 0;
   private boolean active = false;

   private void reset() {
      this.frameTimer = 0;
      this.loopCount = 0;
      this.currentFrame = 0;
      this.targetFrame = 0;
      this.state = 0;
      this.active = false;
   }

   public final void load() {
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, animFiles[0], normalFiles[0], 2.0F);
      int[] screenSize = new int[]{GlGraphics.getViewWidth() * 480 / 480, GlGraphics.getViewHeight() * 32 / 320};
      this.frameTimer = 0;
      this.loopCount = 0;
      this.currentFrame = 0;
      this.targetFrame = 0;
      this.active = false;
   }

   public final void update() {
      if (this.active) {
         this.frameTimer = (int)(this.frameTimer + FrameClock.getFrameDelta());
         // With the timer at 40 and a delta of 16 it reaches 56, the target moves to 1 and 50 is
         // taken off, leaving 6.
         if (this.frameTimer > 50) {
            this.targetFrame++;
         }

         if (this.currentFrame != this.targetFrame) {
            this.frameTimer = this.frameTimer - 50;
            switch (this.state) {
               case 1:
                  if (this.currentFrame >= 15) {
                     this.state = 2;
                     this.targetFrame = 15;
                  }
                  break;
               case 2:
                  if (this.currentFrame >= 55) {
                     this.loopCount++;
                     this.targetFrame = 15;
                  }

                  // After 20 returns to frame 15 the loop ends and the outro starts at frame 55.
                  if (this.loopCount >= 20) {
                     this.state = 3;
                     this.targetFrame = 55;
                  }
                  break;
               case 3:
                  if (this.currentFrame > 75) {
                     // reset sets the target to 0 and clears active, so frame 0 is shown and
                     // drawing stops.
                     this.reset();
                  }
            }

            this.currentFrame = this.targetFrame;
            NativeUImanager.gotoFrame(animFiles[0], this.currentFrame);
         }
      }
   }

   public final void draw() {
      if (this.active) {
         NativeUImanager.drawSsaOne(animFiles[0]);
      }
   }

   /**
    * Idle or outro restart from frame 0. During the loop only the count is cleared, giving another
    * 20 loops; during the intro nothing changes.
    */
   public final void start() {
      switch (this.state) {
         case 0:
         case 3:
            this.frameTimer = 0;
            this.loopCount = 0;
            this.currentFrame = 0;
            this.targetFrame = 0;
            this.state = 1;
            this.active = true;
            break;
         case 1:
         default:
            break;
         case 2:
            this.loopCount = 0;
      }
   }

   public final void dispose() {
      this.reset();
      NativeUImanager.deleteSsaFile(animFiles[0]);
      NativeUImanager.deleteBmpFile(normalFiles[0]);
   }
}
