/*
 * Shows a scrollable notice screen before sign-in. load reads the first_check UI layout, scales
 * the background and caches text and button positions. update pushes the scroll bar position into
 * the layout, and draw renders the title, up to twelve notice lines and the accept label. onTouch
 * scrolls the text by dragging, and on the accept button it stores a flag in shared preferences
 * and switches to AuthScene. load must run before draw or onTouch because the notice text is only
 * created there, and onTouch and update share the scroll fields through the scrollChanged flag.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.input.TouchState;

public final class ReadmeScene extends BaseScene2 {
   /**
    * Current and requested screen state; update copies nextState into state, and only state 0
    * draws notice lines or moves the scroll bar.
    */
   private int state;
   private int nextState;
   /**
    * Index 0 is loaded as the main part sheet and index 1 as an added bitmap in load.
    */
   private final static String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   /**
    * Vertical distance between the first two text rows; onTouch divides drag distance by it, so
    * the layout must keep those rows apart.
    */
   private int lineStep = 0;
   /**
    * Height of the title row, also used as the font size for all text.
    */
   int partHeight;
   /**
    * Width of the accept button area, used to center its label.
    */
   int buttonWidth;
   /**
    * Measured text widths, not positions: [0] for the understanding label and [1] for the back
    * label, at font size partHeight.
    */
   int[] buttonX;
   /**
    * One [x, y] pair per entry of textKeys, filled in load.
    */
   private int[][] gridPositions;
   private ClickableSprite background;
   /**
    * Index 0 is the title row, 1 to 12 are the visible notice rows, and 13 and 14 are buttons;
    * load, draw and onTouch all index by this order.
    */
   private static final String[] textKeys = new String[]{
           "text_str0",
           "text_str1",
           "text_str2",
           "text_str3",
           "text_str4",
           "text_str5",
           "text_str6",
           "text_str7",
           "text_str8",
           "text_str9",
           "text_str10",
           "text_str11",
           "text_str12",
           "button_str0",
           "button_str1"
   };
   /**
    * Created in load; null before that.
    */
   private static String[] noticeLines = null;

   /**
    * Index of the first notice line shown, kept between 0 and noticeLines.length - 12.
    */
   int scrollOffset = 0;
   int scrollBarPosition = 0; // Draw position for scroll bar
   /**
    * Set by onTouch when the offset changes and cleared by update once the bar part has moved, so
    * each change is applied once.
    */
   boolean scrollChanged = false;

   /**
    * Drag anchor, set on a DOWN over text_hit and advanced by whole lineSteps while dragging, so
    * leftover movement carries into the next MOVE.
    */
   private int touchStartX = 0;

   public ReadmeScene() {
      this.background = new ClickableSprite();
   }

   @Override
   public final void load() {
      // Fifty-two lines, so with twelve rows shown the offset runs from 0 to 40.
      noticeLines = new String[]{
              "\"The World of Iruna Beta version\"",
              "",
              "During the Beta test, you will be",
              "able to play this game free of charge.",
              "",
              "Acknowledgements:",
              "You will agree that",
              "",
              "1)This game is still under development",
              "and may contain bugs which may cause",
              "problems to your system.",
              "",
              "2)We might perform maintenance for the",
              "game without notice.",
              "",
              "3)We have the right to modify or reset",
              "the program, system information or any",
              "information stored by the game at any",
              "time for any reason during this Beta",
              "test.",
              "",
              "4)We will not take any responsibility",
              "caused by the game in any way or any",
              "reason.",
              "",
              "5)Participating in this Beta test",
              "will not grant you pass for the paid",
              "service.",
              "",
              "6)You will be responsible for any other",
              "fee required for playing the game.",
              "",
              "7)The game might take some time to load",
              "for the first time because of",
              "transmission reasons.",
              "",
              "8)If the game does not start, please",
              "delete this application and reinstall",
              "it from 「Google Play(TM)」 for",
              "free of charge.",
              "",
              "9)「Android Market」Logo is a",
              "trademark or registerd trademark for",
              "Google Inc.",
              "",
              "10)This service or our website will",
              "need you to register 「Google ID」 for",
              "indentifying you or acquire contact",
              "information.",
              "",
              "11)Information you have provided will",
              "be used according to our Privacy Policy."
      };
      // Later calls address this layout by the /ui/first_check.dat name, which unload deletes.
      NativeUImanager.loadSSaFromByteB("/ui/first_check.dat", partFiles[0], NativeUImanager.readRawResource(ResourceIds.drawableIds.firstc01), NativeUImanager.readRawResource(ResourceIds.drawableIds.firstc02), 2.0F);
      NativeUImanager.addBmpFromByte("/ui/first_check.dat", partFiles[1], NativeUImanager.readRawResource(ResourceIds.drawableIds.parts_icon));
      NativeUImanager.gotoFrame("/ui/first_check.dat", 1);
      this.gridPositions = new int[textKeys.length][2];
      this.background.loadFromZipOrResource("ui.zip", "ui/title.JPG", ResourceIds.drawableIds.title);
      // Scales height to 512 * viewHeight / 480 and keeps the aspect ratio; e.g. a 1024x512 image
      // on a 960-high view becomes 2048x1024.
      this.background.setSize(this.background.getWidth() * 512 * GlGraphics.getViewHeight() / this.background.getHeight() / 480, 512 * GlGraphics.getViewHeight() / 480);
      // Centers 800/1024 of the scaled width and 480/512 of the scaled height; for the example
      // above on a 1600-wide view both offsets come to 0.
      this.background.setPosition((GlGraphics.getViewWidth() - this.background.getWidth() * 800 / 1024) / 2, (GlGraphics.getViewHeight() - this.background.getHeight() * 480 / 512) / 2);
      this.state = 0;
      this.nextState = 0;

      // Position arrays are used as left, top, right, bottom: width is [2] - [0] and height is [3]
      // - [1].
      for (int i = 0; i < textKeys.length; ++i) {
         int[] position = NativeUImanager.getPartsPosition("/ui/first_check.dat", textKeys[i]);
         if (i == 0) {
            this.gridPositions[i][0] = GlGraphics.centeredX(position[0], position[2], position[3] - position[1], ISFramework.getLocalizedString("caution_readme"));
         } else if (i > 0 && i < 13) {
            // Notice rows are centered as if they held a fixed 18-character sample string, so
            // their start does not depend on the line shown.
            this.gridPositions[i][0] = GlGraphics.centeredX(position[0], position[2], position[3] - position[1], "ああああああああああああああああああ");
         } else {
            // Button rows keep their raw left edge; draw centers the label itself.
            this.gridPositions[i][0] = position[0];
         }

         this.gridPositions[i][1] = position[1];
      }

      int[] firstLinePos = NativeUImanager.getPartsPosition("/ui/first_check.dat", textKeys[1]);
      // The absolute value keeps the step positive whichever way the layout orders the two rows.
      this.lineStep = Math.abs(NativeUImanager.getPartsPosition("/ui/first_check.dat", textKeys[2])[1] - firstLinePos[1]);
      int[] titlePos = NativeUImanager.getPartsPosition("/ui/first_check.dat", textKeys[0]);
      this.partHeight = titlePos[3] - titlePos[1];
      int[] buttonPos = NativeUImanager.getPartsPosition("/ui/first_check.dat", textKeys[13]);
      this.buttonWidth = buttonPos[2] - buttonPos[0];
      this.buttonX = new int[2];
      // The font size is set before measuring so the widths match what draw renders at the same
      // size.
      GlGraphics.setFontSize(this.partHeight);
      this.buttonX[0] = (int)GlGraphics.measureText(ISFramework.getLocalizedString("understanding"));
      this.buttonX[1] = (int)GlGraphics.measureText(ISFramework.getLocalizedString("back"));
      ScreenFade.fadeOut(15);
   }

   @Override
   public final void unload() {
      this.background.release();
      NativeUImanager.deleteSsaFile("/ui/first_check.dat");
   }

   @Override
   public final void update() {
      if (this.state != this.nextState) {
         int previous = this.state;
         this.state = this.nextState;
      }

      switch (this.state) {
         case 0:
            if (this.scrollChanged) {
               // Moves the bar part to x 284 and y 21 + scrollBarPosition, so it spans y 21 to
               // 192.
               NativeUImanager.changePosition("/ui/first_check.dat", "part 1", 284, 21 + this.scrollBarPosition);
               this.scrollChanged = false;
            }
         // Case 0 falls through into default, which ends the update.
         default:
            return;
      }
   }

   @Override
   public final void draw() {
      // Drawing order matters: background first, then the layout, then text on top.
      GlGraphics.clearBlack();
      GlGraphics.setupOrtho();
      this.background.draw();
      NativeUImanager.drawSsaOne("/ui/first_check.dat");
      GlGraphics.setFontSize(this.partHeight);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawText(ISFramework.getLocalizedString("caution_readme"), this.gridPositions[0][0], this.gridPositions[0][1]);
      switch (this.state) {
         case 0:
            int lineIndex = 0;
            // Shows up to twelve lines starting at scrollOffset and stops early if fewer remain;
            // each line uses row 1's x and row i+1's y.
            for (int i = 0; scrollOffset + i < noticeLines.length && i < 12; i++) {
               GlGraphics.drawText(noticeLines[scrollOffset + i], this.gridPositions[1][0], this.gridPositions[lineIndex + 1][1]);
               ++lineIndex;
            }
            GlGraphics.setDrawColor(-1);
            // Centers the label as left + buttonWidth / 2 - textWidth / 2; e.g. left 100, width
            // 200 and text 80 give x 160.
            GlGraphics.drawText(ISFramework.getLocalizedString("understanding"), this.gridPositions[13][0] + this.buttonWidth / 2 - this.buttonX[0] / 2, this.gridPositions[13][1]);
            GlGraphics.setDrawColor(-1);
         default:
      }
   }

   @Override
   public final void onTouch(MotionEvent event) {
      TouchState.updateFromEvent(event);
      // Entries come in pairs, partNames[i] being the touched part and partNames[i + 1] the event
      // type, so i steps by two.
      int count = NativeUImanager.updateTouchParts("/ui/first_check.dat");

      for (int i = 0; i < count; i += 2) {
         String name = NativeUImanager.partNames[i];
         if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
            if (NativeUImanager.partNames[i + 1].equals("MOVE") && name.equals("text_hit")) {
               // Integer division keeps whole rows only; e.g. lineStep 20, anchor 300 and position
               // 255 give scroll 2 and a new anchor of 260, leaving 5 for the next move.
               int scroll = (this.touchStartX - NativeUImanager.partPositions[i + 1]) / this.lineStep;
               this.touchStartX -= this.lineStep * scroll;
               if (scroll != 0) {
                  // Holds the clamped new offset, 0 to 40 for this notice.
                  int old_scroll = Math.max(Math.min(this.scrollOffset + scroll, noticeLines.length - 12), 0);
                  // At either end of the range the offset stays the same, so the bar is left
                  // untouched.
                  if (this.scrollOffset != old_scroll) {
                     this.scrollOffset = old_scroll;
                     // Maps the offset onto 0 to 171; e.g. offset 20 gives 20 * 171 / 40 = 85.
                     this.scrollBarPosition = this.scrollOffset * 171 / (noticeLines.length - 12);
                     this.scrollChanged = true;
                  }
               }
            }
         } else {
            if (name.equals("button_hit0")) {
               ISFramework.onButtonDown(i);
               // commit writes F_CHECK = 1 synchronously before the scene changes.
               SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
               editor.putInt("F_CHECK", 1);
               editor.commit();
               SceneManager.getInstance().changeScene(new AuthScene());
            }

            if (name.equals("text_hit")) {
               // A DOWN on the text area sets the anchor that later MOVE events measure from.
               this.touchStartX = NativeUImanager.partPositions[i + 1];
            }
         }
      }
   }
}
