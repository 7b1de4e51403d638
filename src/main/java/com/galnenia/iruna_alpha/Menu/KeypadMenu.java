/*
 * Places the movement pad, the key area and the camera area from rectangles in a native layout
 * file, and turns touches into per-pointer state and joystick calls. load must run first: it reads
 * the layout, builds the three hit sprites and the Joystick, and sets the static minimap position,
 * then deletes the layout data again. Touch checks write into the shared static touchState, touchX
 * and touchY arrays, indexed by pointer. update redraws the pad each frame and, in keypad version
 * 1, reloads the layout when the shortcut mode changes it.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.Joystick;
import com.galnenia.iruna_alpha.input.TouchState;

public final class KeypadMenu {
   private static final String[] uiFiles = new String[]{
      "/ui/keypad.dat", "/ui/keypad_ver2.dat"
   };
   /**
    * Per-pointer result for up to 15 pointers: 0 means unclaimed, 1 the key area and 2 the camera
    * area. touchX and touchY hold where the pointer was when it was claimed.
    */
   public static int[] touchState = new int[15];
   public static float[] touchX = new float[15];
   public static float[] touchY = new float[15];
   public static int[] minimapPos;
   public static int minimapHeight;
   public Joystick keypad;
   private int[] keyPadHit;
   private int[] keyHit;
   private int[] cameraHit;
   private ClickableSprite keyPadArea;
   private ClickableSprite keyArea;
   private ClickableSprite cameraArea;
   private int layoutIndex = 0;
   private static KeypadMenu instance;
   private static int keypadScale = 128;

   /**
    * Resets every pointer to 0 but leaves the stored coordinates as they were.
    */
   public static void clearTouchStates() {
      if (touchState != null) {
         for (int index = 0; index < touchState.length; index++) {
            touchState[index] = 0;
         }
      }
   }

   /**
    * The second layout is only deleted in version 1, the only case where load reads it.
    */
   private static void deleteUiFiles() {
      NativeUImanager.deleteSsaFile(uiFiles[0]);
      if (GameConfig.keypadVersion == 1) {
         NativeUImanager.deleteSsaFile(uiFiles[1]);
      }

      NativeUImanager.deleteBmpFile("/ui/move_key.dat");
   }

   public KeypadMenu() {
      minimapPos = new int[2];
   }

   public final void load() {
      instance = this;
      // In version 1 the second layout is loaded too; the reads below use layoutIndex, which
      // starts at 0.
      if (GameConfig.keypadVersion == 1) {
         NativeUImanager.loadSsaFile(AppConstants.externalDataDir, uiFiles[1], "/ui/move_key.dat", 5.0F);
      }

      NativeUImanager.loadSsaFile(AppConstants.externalDataDir, uiFiles[0], "/ui/move_key.dat", 5.0F);
      // Rectangles come as left, top, right, bottom. The minimap is a square with the hit height
      // as its side, aligned to the right edge: for 100, 20, 300, 120 the height is 100 and
      // minimapPos becomes 200, 20.
      this.keyPadHit = NativeUImanager.getPartsPosition(uiFiles[this.layoutIndex], "cp_minimap_hit");
      minimapHeight = this.keyPadHit[3] - this.keyPadHit[1];
      minimapPos[0] = this.keyPadHit[2] - minimapHeight;
      minimapPos[1] = this.keyPadHit[1];
      this.keyPadHit = NativeUImanager.getPartsPosition(uiFiles[this.layoutIndex], "key_pad_hit");
      this.keyHit = NativeUImanager.getPartsPosition(uiFiles[this.layoutIndex], "key_hit");
      this.cameraHit = NativeUImanager.getPartsPosition(uiFiles[this.layoutIndex], "camera_hit");
      this.keyPadArea = new ClickableSprite();
      this.keyPadArea.loadFromZip("ui.zip", "ui/icon/22.dat");
      // The pad sprite is square, both sides taken from the hit height: for 10, 200, 130, 320 it
      // is 120 by 120 at 10, 200.
      this.keyPadArea.setSize(this.keyPadHit[3] - this.keyPadHit[1], this.keyPadHit[3] - this.keyPadHit[1]);
      this.keyPadArea.setPosition(this.keyPadHit[0], this.keyPadHit[1]);
      // With keypadScale at its initial 128 the alpha is left alone; a value such as 100 would set
      // alpha 200.
      if (keypadScale < 128) {
         this.keyPadArea.setAlpha(keypadScale * 2);
      }

      this.keyArea = new ClickableSprite();
      this.keyArea.setSize(this.keyHit[2] - this.keyHit[0], this.keyHit[3] - this.keyHit[1]);
      this.keyArea.setPosition(this.keyHit[0], this.keyHit[1]);
      this.keyArea.setAlpha(72);
      this.cameraArea = new ClickableSprite();
      this.cameraArea.setSize(this.cameraHit[2] - this.cameraHit[0], this.cameraHit[3] - this.cameraHit[1]);
      this.cameraArea.setPosition(this.cameraHit[0], this.cameraHit[1]);
      this.cameraArea.setAlpha(72);
      this.keypad = new Joystick();
      // The joystick is centred on the pad sprite, at 70, 260 in the example above.
      this.keypad.init(this.keyPadArea.getX() + this.keyPadArea.getWidth() / 2, this.keyPadArea.getY() + this.keyPadArea.getHeight() / 2);
      if (keypadScale < 128) {
         this.keypad.setAlpha(keypadScale * 2);
      }

      // Positions now live in the arrays and sprites, so the layout data is no longer needed.
      deleteUiFiles();
   }

   public final void moveKeypad(float x, float y) {
      this.keypad.setOffset(x, y);
   }

   /**
    * The key area wins when both areas contain the pointer. The camera area is ignored while the
    * camera flag is set in MenuFlags. On a miss the pointer's entries stay unchanged and false is
    * returned.
    */
   public final boolean checkKeyPress(int pointer) {
      boolean hit = true;
      if (this.keyArea.hitTestPoint(TouchState.getPointer(pointer))) {
         touchState[pointer] = 1;
         touchX[pointer] = TouchState.getPointer(pointer).x;
         touchY[pointer] = TouchState.getPointer(pointer).y;
      } else {
         if (!this.cameraArea.hitTestPoint(TouchState.getPointer(pointer)) || MenuFlags.isFlagSet(TargetType.CAMERA.ordinal())) {
            hit = false;
            return hit;
         }

         touchState[pointer] = 2;
         touchX[pointer] = TouchState.getPointer(pointer).x;
         touchY[pointer] = TouchState.getPointer(pointer).y;
      }

      return hit;
   }

   public final void resetKeypad() {
      this.keypad.stop();
   }

   /**
    * Same camera test as checkKeyPress, without checking the key area first.
    */
   public final boolean checkCameraPress(int pointer) {
      boolean hit;
      if (this.cameraArea.hitTestPoint(TouchState.getPointer(pointer)) && !MenuFlags.isFlagSet(TargetType.CAMERA.ordinal())) {
         touchState[pointer] = 2;
         touchX[pointer] = TouchState.getPointer(pointer).x;
         touchY[pointer] = TouchState.getPointer(pointer).y;
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   public final void updateKeypad() {
      this.keypad.update();
   }

   // Touch inside the upper half of the key area
   public final boolean checkKeyExtend(int pointer) {
      float x = TouchState.getPointer(pointer).x;
      float y = TouchState.getPointer(pointer).y;
      boolean hit;
      // Bounds are strict, so a touch on an edge misses. For a key area at y 100 with height 60
      // the upper half is y between 100 and 130; y 130 itself falls in neither half.
      if (this.keyArea.getX() < x
         && x < this.keyArea.getX() + this.keyArea.getWidth()
         && this.keyArea.getY() < y
         && y < this.keyArea.getY() + this.keyArea.getHeight() / 2) {
         this.keypad.extend();
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   public final void update() {
      // Shortcut modes 0 and 1 use the first layout, mode 2 the second, and any other mode also
      // the first.
      if (GameConfig.keypadVersion == 1) {
         ShortcutManager.getInstance();
         int index = 0;
         switch (ShortcutManager.getExMode()) {
            case 0:
            case 1:
               index = 0;
               break;
            case 2:
               index = 1;
         }

         // The layout was deleted after the last read, so a switch reloads it and re-reads the pad
         // and key rectangles. The camera area and the minimap keep their earlier positions.
         if (this.layoutIndex != index) {
            this.layoutIndex = index;
            NativeUImanager.loadSsaFile(AppConstants.externalDataDir, uiFiles[this.layoutIndex], "/ui/move_key.dat", 5.0F);
            this.keyPadHit = NativeUImanager.getPartsPosition(uiFiles[this.layoutIndex], "key_pad_hit");
            this.keyHit = NativeUImanager.getPartsPosition(uiFiles[this.layoutIndex], "key_hit");
            this.keyPadArea.setSize(this.keyPadHit[3] - this.keyPadHit[1], this.keyPadHit[3] - this.keyPadHit[1]);
            this.keyPadArea.setPosition(this.keyPadHit[0], this.keyPadHit[1]);
            this.keyArea.setSize(this.keyHit[2] - this.keyHit[0], this.keyHit[3] - this.keyHit[1]);
            this.keyArea.setPosition(this.keyHit[0], this.keyHit[1]);
            this.keypad.init(this.keyPadArea.getX() + this.keyPadArea.getWidth() / 2, this.keyPadArea.getY() + this.keyPadArea.getHeight() / 2);
            deleteUiFiles();
         }
      }

      // The pad and joystick are drawn on every call, whatever the version.
      this.keyPadArea.draw();
      this.keypad.draw();
   }

   // Touch inside the lower half of the key area
   public final boolean checkKeyRelease(int pointer) {
      float x = TouchState.getPointer(pointer).x;
      float y = TouchState.getPointer(pointer).y;
      boolean hit;
      if (this.keyArea.getX() < x
         && x < this.keyArea.getX() + this.keyArea.getWidth()
         && this.keyArea.getY() + this.keyArea.getHeight() / 2 < y
         && y < this.keyArea.getY() + this.keyArea.getHeight()) {
         this.keypad.retract();
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   /**
    * Must follow load, since the sprites and joystick freed here are created there.
    */
   public final void release() {
      deleteUiFiles();
      this.keyArea.release();
      this.cameraArea.release();
      this.keyPadArea.release();
      this.keypad.release();
   }
}
