/*
 * Runs the mail screen as a small state machine: 0 is the four-button menu, 1 the received mail
 * view, 2 and 5 the send view drawn over the menu, 3 a passing reply step and 4 a notice with a
 * close button. handleTouch only sets nextState; update applies it on its next call, first
 * initialising the view being entered, then runs that view and returns to 0 when it reports done.
 * One of the two enter methods must run first, since they build the views and load the menu
 * layout.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.GameSettings;

public final class MailMenu extends MenuScreen {
   private static final String[] mailFiles = new String[]{
      "/ui/mini_mail1.dat", "/ui/send_message1.dat", "/ui/message_list1.dat", "/ui/notice.dat"
   };
   private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   private static final String[] buttonCenterNames = new String[]{"button_center0", "button_center1", "button_center2", "button_center3"};
   /**
    * Label 1 is always drawn in the second colour, and its button only consumes the touch.
    */
   private static final String[] menuLabels = new String[]{ISFramework.getString("inbox"), "???", ISFramework.getString("write_letter"), ISFramework.getString("back")};
   private static final String[] buttonHitNames = new String[]{"button_hit0", "button_hit1", "button_hit2", "button_hit3"};
   /**
    * Action and result handed to the send view by enterListMenu, then reset to -1 so each pair is
    * used once.
    */
   public static int pendingAction = -1;
   public static boolean noticeShown = false;
   private int[][] buttonPositions;
   public int state;
   public int nextState;
   public static int pendingResult = -1;
   private MailSendMenu listView;
   private ReceiveMailMenu mailView;
   private NoticeView noticeView;

   public static boolean isMailReady() {
      return ReceiveMailMenu.needsRefresh;
   }

   private void drawMenu() {
      // While the send view shows a dialog the menu underneath is skipped. Labels 1 and 2 use
      // -8947849 here, the rest -1.
      if (!this.listView.isDialogOpen()) {
         NativeUImanager.drawSsaOne(mailFiles[0]);
         GlGraphics.setDrawColor(-1);

         for (int index = 0; index < menuLabels.length; index++) {
            if (index != 2 && index != 1) {
               GlGraphics.setDrawColor(-1);
            } else {
               GlGraphics.setDrawColor(-8947849);
            }

            GlGraphics.drawTextCentered(menuLabels[index], this.buttonPositions[index][0], this.buttonPositions[index][1]);
         }
      }

      GlGraphics.setDrawColor(-1);
      this.listView.draw();
   }

   public final void enterMainMenu() {
      this.buttonPositions = new int[buttonCenterNames.length][2];
      this.listView = new MailSendMenu();
      this.mailView = new ReceiveMailMenu();
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, mailFiles[0], partFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mailFiles[0], partFiles[1]);
      // Frame 3 is shown and null0 moved to 32, 48 before the button centres are read, so the
      // centres come from that placement.
      NativeUImanager.gotoFrame(mailFiles[0], 3);
      NativeUImanager.changePosition(mailFiles[0], "null0", 32, 48);

      for (int index = 0; index < buttonCenterNames.length; index++) {
         int[] position = NativeUImanager.getPartsPosition(mailFiles[0], buttonCenterNames[index]);
         this.buttonPositions[index][0] = position[0];
         this.buttonPositions[index][1] = position[1];
      }

      this.state = this.nextState = 0;
      this.listView.init();
      this.mailView.init();
      noticeShown = false;
      // The notice layout's button_hit1 rectangle, shifted down by the view's Y offset, becomes
      // the notice view's area: for 40, 60, 440, 260 and offset 10 it starts at 40, 70 with size
      // 400 by 200.
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, mailFiles[3], partFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mailFiles[3], partFiles[1]);
      NativeUImanager.gotoFrame(mailFiles[3], 1);
      int[] noticeHit = NativeUImanager.getPartsPosition(mailFiles[3], "button_hit1");
      noticeHit[1] += GlGraphics.getOffsetY();
      noticeHit[3] += GlGraphics.getOffsetY();
      this.noticeView = new NoticeView(noticeHit[0], noticeHit[1], noticeHit[2] - noticeHit[0], noticeHit[3] - noticeHit[1]);
   }

   public final void enterListMenu() {
      this.buttonPositions = new int[buttonCenterNames.length][2];
      this.listView = new MailSendMenu();
      this.mailView = new ReceiveMailMenu();
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, mailFiles[0], partFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mailFiles[0], partFiles[1]);
      NativeUImanager.gotoFrame(mailFiles[0], 3);
      NativeUImanager.changePosition(mailFiles[0], "null0", 32, 48);

      for (int index = 0; index < buttonCenterNames.length; index++) {
         int[] position = NativeUImanager.getPartsPosition(mailFiles[0], buttonCenterNames[index]);
         this.buttonPositions[index][0] = position[0];
         this.buttonPositions[index][1] = position[1];
      }

      this.state = this.nextState = 2;
      this.listView.init();
      this.mailView.init();
      // Unlike enterMainMenu, this opens straight into state 2 and creates no notice view or
      // notice layout.
      this.listView.setTarget(pendingAction, pendingResult);
      pendingResult = -1;
      pendingAction = -1;
      noticeShown = false;
   }

   public final void update() {
      // A chosen state is entered here, one call after the touch that chose it, so the entered
      // view is initialised once.
      if (this.state != this.nextState) {
         switch (this.nextState) {
            case 1:
               this.mailView.init();
               break;
            case 2:
               this.listView.init();
               break;
            // The reply step hands the selected mail to the send view and moves on to 2 at once,
            // so state never holds 3 after update returns.
            case 3:
               this.listView.init();
               this.listView.setReplyTarget(this.mailView.getSelectedMail());
               this.nextState = 2;
               break;
            case 5:
               this.listView.init();
         }

         this.state = this.nextState;
      }

      switch (this.state) {
         case 1:
            if (this.mailView.update()) {
               this.nextState = 0;
            }
            break;
         case 2:
            if (this.listView.update()) {
               this.nextState = 0;
            }
            break;
         case 5:
            if (this.listView.update()) {
               this.nextState = 0;
            }
      }
   }

   @Override
   protected final void onExit() {
      // noticeView only exists after enterMainMenu, so a screen entered through enterListMenu
      // skips it.
      if (this.noticeView != null) {
         this.noticeView.onExit();
      }

      this.unload();
   }

   public final void draw() {
      switch (this.state) {
         case 0:
            NativeUImanager.drawSsaOne(mailFiles[0]);
            GlGraphics.setDrawColor(-1);

            for (int index = 0; index < menuLabels.length; index++) {
               // Here only label 1 is in the second colour, unlike drawMenu.
               if (index == 1) {
                  GlGraphics.setDrawColor(-8947849);
               } else {
                  GlGraphics.setDrawColor(-1);
               }

               GlGraphics.drawTextCentered(menuLabels[index], this.buttonPositions[index][0], this.buttonPositions[index][1]);
            }

            GlGraphics.setDrawColor(-1);
            break;
         case 1:
            this.mailView.draw();
            break;
         case 2:
         case 5:
            this.drawMenu();
            break;
         case 3:
         default:
            break;
         case 4:
            NativeUImanager.drawSsaOne(mailFiles[3]);
            GlGraphics.setDrawColor(-1);
            // These positions are looked up on every draw rather than stored.
            int[] buttonCenter = NativeUImanager.getPartsPosition(mailFiles[3], "button_center1");
            GlGraphics.drawTextCentered(ISFramework.getString("close"), buttonCenter[0], buttonCenter[1]);
            int[] textCenter = NativeUImanager.getPartsPosition(mailFiles[3], "text_center1");
            GlGraphics.drawTextCentered(ISFramework.getString("connect"), textCenter[0], textCenter[1]);
      }
   }

   @Override
   public final void unload() {
      if (this.listView != null) {
         this.listView.release();
      }

      if (this.mailView != null) {
         this.mailView.release();
      }

      NativeUImanager.deleteSsaFile(mailFiles[0]);
      NativeUImanager.deleteSsaFile(mailFiles[3]);
   }

   public final void handleTouch() {
      switch (this.state) {
         case 0:
            NativeUImanager.updateTouchParts(mailFiles[0]);
            // After updateTouchParts, partNames[0] holds the touched part and partNames[1] its
            // action; only DOWN presses act.
            String mainPart = NativeUImanager.partNames[0];
            String mainAction = NativeUImanager.partNames[1];
            if (mainAction.equals("DOWN")) {
               if (mainPart.equals(buttonHitNames[0])) {
                  ISFramework.consumeTouch(0);
                  this.nextState = 1;
               } else if (mainPart.equals(buttonHitNames[1])) {
                  ISFramework.consumeTouch(0);
               } else if (mainPart.equals(buttonHitNames[2])) {
                  ISFramework.consumeTouch(0);
                  GameSettings.getInstance();
                  GameSettings.isAlwaysEnabled();
                  // Writing is refused with a chat log message when the settings report all flags
                  // set; otherwise state 2 opens.
                  if (GameSettings.getInstance().hasAllFlags()) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                  } else {
                     this.nextState = 2;
                  }
               } else if (mainPart.equals(buttonHitNames[3])) {
                  ISFramework.consumeTouch(0);
                  // Back leaves the mail screen by choosing scene 4 and island menu state 7.
                  MenuScene.setNextScene(4);
                  IslandMenu.setTargetState(7);
               }
            }
            break;
         case 1:
            int result = this.mailView.handleInput();
            // 1 returns to the menu and 2 starts a reply through state 3; other results keep the
            // mail view.
            if (result == 1) {
               this.nextState = 0;
            } else if (result == 2) {
               this.nextState = 3;
            }
            break;
         case 2:
            // Menu buttons only react when no dialog is open and the send view's mode is neither 0
            // nor 2. In this state the write button only takes the touch.
            if (!this.listView.isDialogOpen() && 2 != this.listView.getSelectedMode() && this.listView.getSelectedMode() != 0) {
               NativeUImanager.updateTouchParts(mailFiles[0]);
               String listPart = NativeUImanager.partNames[0];
               String listAction = NativeUImanager.partNames[1];
               if (listAction.equals("DOWN")) {
                  if (listPart.equals(buttonHitNames[0])) {
                     ISFramework.consumeTouch(0);
                     this.nextState = 1;
                  } else if (listPart.equals(buttonHitNames[1])) {
                     ISFramework.consumeTouch(0);
                  } else if (listPart.equals(buttonHitNames[2])) {
                     ISFramework.consumeTouch(0);
                  } else if (listPart.equals(buttonHitNames[3])) {
                     ISFramework.consumeTouch(0);
                     MenuScene.setNextScene(4);
                     IslandMenu.setTargetState(7);
                  }
               }
            }

            // The send view's touch handling runs as well, after any menu button handling.
            if (this.listView.handleTouch()) {
               this.nextState = 0;
            }
            break;
         case 4:
            NativeUImanager.updateTouchParts(mailFiles[3]);
            String noticePart = NativeUImanager.partNames[0];
            String noticeAction = NativeUImanager.partNames[1];
            if (noticeAction.equals("DOWN") && noticePart.equals("button_hit0")) {
               ISFramework.consumeTouch(0);
               // The close button only leaves the notice while the notice view is visible.
               if (this.noticeView.isVisible()) {
                  this.noticeView.onExit();
                  this.nextState = 0;
               }
            }
      }
   }
}
