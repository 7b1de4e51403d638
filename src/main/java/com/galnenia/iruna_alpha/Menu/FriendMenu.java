/*
 * Friend-list menu screen: init loads the native layout and caches row and button rectangles,
 * update applies state changes and finishes pending chat input and dialog answers, draw renders
 * the list and action buttons, and handleTouch routes touches. The shared fields tie these
 * together: handleTouch sets state to 2 and records selectedIndex when a row is picked, update
 * copies state into lastState and switches the layout frame, and draw shows the action buttons
 * only while lastState is 2. Buttons that need confirmation open subMenu and store a pendingAction
 * code, which update reads once the dialog is answered and then clears.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatColors;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.SocialEntryList;

import java.util.Vector;

public final class FriendMenu extends MenuScreen {
   /**
    * Set from GameConfig.layoutMode in the static block; 1 selects the layout with letter, party,
    * guild and delete buttons (frame 4), and any other value selects letter and delete only (frame
    * 2).
    */
   public static final int layoutType;
   /**
    * Index 0 is the main layout; indexes 1 and 2 are the arrow animations drawn when rows exist
    * above or below the visible page.
    */
   private static final String[] dataFiles = new String[]{
      "/ui/target_command.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
   };
   private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   /**
    * Index 0 positions the back label and index 1 is the back button's hit area.
    */
   static final String[] buttonPartNames = new String[]{"left_button_center0", "left_button_hit0"};
   /**
    * Index into the friend list's entries, -1 until the scroll controller reports a selection.
    */
   int selectedIndex;
   /**
    * State last applied to the layout frame; update compares it with state so the frame only
    * changes on a transition.
    */
   int lastState;
   int state;
   // 1: party invite, 2: guild invite, 3: friend removal
   private int pendingAction;
   /**
    * True while the tell-chat text input opened by button_hit0 is outstanding; update polls it
    * each frame.
    */
   boolean chatRequested = false;
   private ScrollController scrollBar = new ScrollController();
   /**
    * Each row holds a rectangle as {left, top, right, bottom}; draw uses only row 0 and offsets it
    * by the row index times the item height.
    */
   int[][] pcPositions = new int[6][4];
   int[][] noPositions = new int[6][4];
   /**
    * Slot 0 is the title position and slots 1 to 5 are button_center0 to button_center4.
    */
   int[][] buttonPositions = new int[6][4];
   /**
    * Confirmation dialog for invites and removal; while open it receives all touches.
    */
   private MessageDialog subMenu = new MessageDialog();

   public final void init() {
      // Loads the main layout at scale 2.0 and adds the icon bitmap to it.
      NativeUImanager.loadSsaFile(AppConstants.externalDataDir, dataFiles[0], partFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, dataFiles[0], partFiles[1]);

      // Caches name and number rectangles for the six visible rows.
      for (int I = 0; I < 6; I++) {
         String Name = "PC" + (I + 1) + "_str";
         int[] Position = NativeUImanager.getPartsPosition(dataFiles[0], Name);
         this.pcPositions[I][0] = Position[0];
         this.pcPositions[I][1] = Position[1];
         this.pcPositions[I][2] = Position[2];
         this.pcPositions[I][3] = Position[3];
         Position = NativeUImanager.getPartsPosition(dataFiles[0], "no_str" + (I + 1));
         this.noPositions[I][0] = Position[0];
         this.noPositions[I][1] = Position[1];
         this.noPositions[I][2] = Position[2];
         this.noPositions[I][3] = Position[3];
      }

      // The title position is read on frame 0, then the action-button frame is shown so the
      // button_center positions are read while it is displayed; with the group feature on, frame 6
      // replaces frame 4 or 2.
      NativeUImanager.gotoFrame(dataFiles[0], 0);
      this.buttonPositions[0] = NativeUImanager.getPartsPosition(dataFiles[0], "friend_str");
      if (layoutType == 1) {
         NativeUImanager.gotoFrame(dataFiles[0], 4);
      } else {
         NativeUImanager.gotoFrame(dataFiles[0], 2);
      }

      if (GameConfig.groupFeature == 1) {
         NativeUImanager.gotoFrame(dataFiles[0], 6);
      }

      this.buttonPositions[1] = NativeUImanager.getPartsPosition(dataFiles[0], "button_center0");
      this.buttonPositions[2] = NativeUImanager.getPartsPosition(dataFiles[0], "button_center1");
      this.buttonPositions[3] = NativeUImanager.getPartsPosition(dataFiles[0], "button_center2");
      this.buttonPositions[4] = NativeUImanager.getPartsPosition(dataFiles[0], "button_center3");
      this.buttonPositions[5] = NativeUImanager.getPartsPosition(dataFiles[0], "button_center4");
      // Binds the scroll controller to the list parts with six visible rows.
      this.scrollBar
         .bindLayout(dataFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
      this.scrollBar.initialize(6, TouchState.TOUCH_UP);
      this.state = 0;
      this.lastState = 0;
      this.chatRequested = false;
      this.selectedIndex = -1;
      // Returns the layout to frame 0, matching lastState 0.
      NativeUImanager.gotoFrame(dataFiles[0], this.lastState);
      this.subMenu.reset();
      MessageDialog.initShared();
      this.pendingAction = 0;
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, dataFiles[1], partFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, dataFiles[1], partFiles[1]);
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, dataFiles[2], partFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, dataFiles[2], partFiles[1]);
      int[] animePos = NativeUImanager.getPartsPosition(dataFiles[0], "anime_pos0");
      // Converts the anchor from the base resolution to 480x320 coordinates with integer division;
      // for example, with a base width of 960, x = 600 becomes 600 * 480 / 960 = 300.
      NativeUImanager.setPosition(
         dataFiles[1], animePos[0] * 480 / GlGraphics.getBaseWidth(), animePos[1] * 320 / GlGraphics.getBaseHeight()
      );
      animePos = NativeUImanager.getPartsPosition(dataFiles[0], "anime_pos1");
      NativeUImanager.setPosition(
         dataFiles[2], animePos[0] * 480 / GlGraphics.getBaseWidth(), animePos[1] * 320 / GlGraphics.getBaseHeight()
      );
   }

   public final void update() {
      // Advances both arrow animations by the frame delta, truncated to whole units.
      NativeUImanager.addAnimTime(dataFiles[1], (int) FrameClock.getFrameDelta());
      NativeUImanager.addAnimTime(dataFiles[2], (int) FrameClock.getFrameDelta());
      SocialEntryList friendList = PlayerData.getInstance().getFriendList();
      if (this.state != this.lastState) {
         this.lastState = this.state;
         // Any state other than 2 falls back to frame 0; state 2 uses the same frame choice as
         // init.
         switch (this.state) {
            case 0:
            default:
               NativeUImanager.gotoFrame(dataFiles[0], 0);
               break;
            case 2:
               if (layoutType == 1) {
                  NativeUImanager.gotoFrame(dataFiles[0], 4);
               } else {
                  NativeUImanager.gotoFrame(dataFiles[0], 2);
               }

               if (GameConfig.groupFeature == 1) {
                  NativeUImanager.gotoFrame(dataFiles[0], 6);
               }
         }
      }

      // Refreshes the scroll range from the current friend count every frame.
      this.scrollBar.updateItemCount(friendList.getEntries().size());
      if (this.chatRequested && StringUtil.isInputFinished()) {
         String result = StringUtil.getInputText();
         // Without the avatar's status flag, the text is converted and filtered before sending;
         // otherwise it is sent as typed.
         if (!PlayerAvatar.getInstance().hasStatusFlag()) {
            result = StringUtil.filterText(StringUtil.convertText(result, 1), 0);
         }

         // Null or empty text sends nothing, but chatRequested is still cleared below.
         if (result != null && result.length() > 0) {
            Vector<ChatTarget> players = friendList.getEntries();
            // Checks that the list still holds the selected index, since it may have changed while
            // the input was open.
            if (players != null && players.size() > this.selectedIndex) {
               int randChatUID = players.get(this.selectedIndex).getId();
               // Sends a type-3 chat to the friend's id, makes them the tell target, switches the
               // chat log and HUD to type 3, then resets the scene and unloads this menu.
               NativeConnection.sendChat(3, result, randChatUID);
               HudMenu.setTellTarget(randChatUID);
               ChatLogView.getInstance().setChatType(3);
               HudMenu.setSelectedChatType(3);
               MenuScene.resetNextScene();
               IslandMenu.resetState();
               this.unload();
            }
         }

         this.chatRequested = false;
      }

      this.subMenu.update();
      // Only answer 0 carries out an action; any other answer just closes the dialog and keeps the
      // current selection.
      if (this.subMenu.isAnswered()) {
         ChatTarget target = friendList.getEntry(this.selectedIndex);
         // For removal, a view scrolled past the first page moves back by one item so it does not
         // run past the shortened list; for example, page index 3 with an offset of 3h becomes 2h.
         if (this.pendingAction == 3) {
            if (this.subMenu.getAnswer() == 0) {
               if (target != null) {
                  NativeConnection.friendRemove(target.getId());
                  if (this.scrollBar.getPageIndex() > 0) {
                     this.scrollBar
                        .setScrollOffset(this.scrollBar.getScrollOffset() - this.scrollBar.getItemSize());
                  }
               }

               this.state = 0;
            }
         } else if (this.pendingAction == 1) {
            if (this.subMenu.getAnswer() == 0) {
               if (this.subMenu.getAnswer() == 0 && target != null) {
                  // A blacklisted friend gets a chat-log notice instead of an invite.
                  if (BlacklistMenu.containsId(target.getId())) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                  } else {
                     NativeConnection.invitePartyMember(target.getId());
                     // After an invite is sent, the next scene is set to 0 and the island menu to
                     // state 1.
                     MenuScene.setNextScene(0);
                     IslandMenu.changeState(1);
                  }
               }

               this.state = 0;
            }
         } else if (this.pendingAction == 2 && this.subMenu.getAnswer() == 0) {
            if (target != null) {
               ChatTarget self = PlayerData.getInstance()
                  .getGuildList()
                  .findById(PlayerAvatar.getInstance().getAvatarUuid());
               // A guild invite needs the player's own guild entry with a rank above 1; otherwise
               // nothing is sent, but state still returns to 0.
               if (self != null && 1 < self.getGuildRank()) {
                  if (BlacklistMenu.containsId(target.getId())) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                  } else {
                     NativeConnection.guildInvite(target.getId());
                     ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
                     MenuScene.setNextScene(0);
                     IslandMenu.changeState(1);
                  }
               }
            }

            this.state = 0;
         }

         // Runs for every answer, so the dialog and pendingAction are always cleared after one
         // response.
         this.subMenu.reset();
         this.pendingAction = 0;
      }
   }

   public final void draw() {
      // The font size equals the height of the first name row.
      GlGraphics.setFontSize(this.pcPositions[0][3] - this.pcPositions[0][1]);
      GlGraphics.setColor(-1);
      GlGraphics.drawString(ISFramework.getString("friend"), this.buttonPositions[0][0], this.buttonPositions[0][1]);
      int[] itemBottom = NativeUImanager.getPartsPosition(dataFiles[0], buttonPartNames[0]);
      GlGraphics.drawStringCenter(ISFramework.getString("back"), itemBottom[0], itemBottom[1]);
      Vector<ChatTarget> entries = PlayerData.getInstance().getFriendList().getEntries();
      // The action labels follow lastState, so they appear only after update has switched to the
      // button frame.
      if (this.lastState == 2) {
         if (layoutType == 1) {
            GlGraphics.drawStringCenter(ISFramework.getString("targetmenu_write_letter"), this.buttonPositions[2][0], this.buttonPositions[2][1]);
            GlGraphics.drawStringCenter(ISFramework.getString("targetmenu_party"), this.buttonPositions[3][0], this.buttonPositions[3][1]);
            GlGraphics.drawStringCenter(ISFramework.getString("delete"), this.buttonPositions[5][0], this.buttonPositions[5][1]);
            ChatTarget self = PlayerData.getInstance()
               .getGuildList()
               .findById(PlayerAvatar.getInstance().getAvatarUuid());
            ChatTarget friend = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
            ChatTarget member = friend == null ? null : PlayerData.getInstance().getGuildList().findById(friend.getId());
            // Because && binds tighter than ||, the label is dimmed when the player has no guild
            // entry, or when their rank is below 2 and the friend is not in the guild. For
            // example, rank 3 is bright, and rank 1 with the friend already a member is also
            // bright.
            if (self == null || 2 > self.getGuildRank() && member == null) {
               GlGraphics.setColor(-6515564);
            } else {
               GlGraphics.setColor(-1);
            }

            GlGraphics.drawStringCenter(ISFramework.getString("targetmenu_guild"), this.buttonPositions[4][0], this.buttonPositions[4][1]);
         } else {
            GlGraphics.drawStringCenter(ISFramework.getString("targetmenu_write_letter"), this.buttonPositions[2][0], this.buttonPositions[2][1]);
            GlGraphics.drawStringCenter(ISFramework.getString("delete"), this.buttonPositions[3][0], this.buttonPositions[3][1]);
         }

         // The group label is dimmed unless groups exist and the selected friend is online.
         if (GameConfig.groupFeature == 1) {
            GlGraphics.setColor(-6515564);
            if (PlayerData.getInstance().getGroupCount() > 0) {
               ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
               if (target != null && target.isOnline()) {
                  GlGraphics.setColor(-1);
               }
            }

            GlGraphics.drawPartTextCentered(ISFramework.getString("group_target_group"), dataFiles[0], "button_center5");
         }

         // Brightens the chat label under the same online condition that button_hit0 checks.
         if (entries.size() > this.selectedIndex && entries.get(this.selectedIndex).isOnline()) {
            GlGraphics.setColor(-1);
         } else {
            GlGraphics.setColor(-6515564);
         }

         GlGraphics.drawStringCenter(ISFramework.getString("chat"), this.buttonPositions[1][0], this.buttonPositions[1][1]);
      }

      int[] layout = this.scrollBar.getLayoutBounds();
      int[] track = this.scrollBar.getTrackBounds();
      int scrollOffset = this.scrollBar.getScrollOffset();
      int itemHeight = this.scrollBar.getItemSize();
      int totalItems = entries.size();
      int startIndex = this.scrollBar.getPageIndex();
      // Draws one row past the six visible rows to cover a partly scrolled row, and at least six
      // number slots. For example, start 2 with 20 friends gives max(6, min(9, 20)) = 9; start 0
      // with 3 friends gives 6, so six numbers are drawn but only three names.
      int endIndex = Math.max(6, Math.min(startIndex + 6 + 1, totalItems));
      // The up arrow shows once scrolled off the top; the down arrow shows while the page starts
      // before the last six entries.
      if (scrollOffset > 0) {
         NativeUImanager.drawSsaOne(dataFiles[1]);
      }

      if (this.scrollBar.getPageIndex() < totalItems - 6) {
         NativeUImanager.drawSsaOne(dataFiles[2]);
      }

      // Clips to the track bounds so rows outside the viewport are cut off.
      GlGraphics.setClip(track);
      GlGraphics.setColor(-1);

      for (int i = startIndex; i < endIndex; i++) {
         int noX = this.noPositions[0][2] - layout[0];
         // Row y is the first row's top relative to the layout, plus i rows, minus the scroll
         // offset; for example, an item height of 40, an offset of 70 and i = 2 give +10.
         int noY = this.noPositions[0][1] - layout[1] + i * itemHeight - scrollOffset;
         GlGraphics.drawStringRight(String.valueOf(i + 1), noX, noY);
      }

      for (int i = startIndex; i < endIndex && i < totalItems; i++) {
         ChatTarget entry = entries.get(i);
         // A null entry ends the name loop early.
         if (entry == null) {
            break;
         }

         // The selection highlight takes precedence over the online and offline colours.
         if (this.selectedIndex == i) {
            GlGraphics.setColor(-16711681);
         } else if (entry.isOnline()) {
            GlGraphics.setColor(-1);
         } else {
            GlGraphics.setColor(-6515564);
         }

         int nameX = this.pcPositions[0][0] - layout[0];
         int nameY = this.pcPositions[0][1] - layout[1] + i * itemHeight - scrollOffset;
         GlGraphics.drawString(entry.getName(), nameX, nameY);
      }

      GlGraphics.resetClip();
      // The dialog is drawn last so it covers the list.
      this.subMenu.draw();
   }

   @Override
   protected final void onExit() {
      this.unload();
   }

   public final void handleTouch() {
      // While the dialog is open, touches reach only the dialog.
      if (this.subMenu.isOpen()) {
         this.subMenu.handleInput();
      } else {
         Vector<ChatTarget> players = PlayerData.getInstance().getFriendList().getEntries();
         this.scrollBar.handleTouchEvents(players.size());
         // A new selection from the scroll controller switches to state 2 and records the index.
         if (this.scrollBar.isChanged()) {
            this.state = 2;
            this.selectedIndex = this.scrollBar.getSelectedIndex();
         }

         // partNames holds pairs of part name and event, so the loop steps by 2 and reads the
         // event at index + 1.
         int touchCount = NativeUImanager.updateTouchParts(dataFiles[0]);

         for (int index = 0; index < touchCount; index += 2) {
            String partName = NativeUImanager.partNames[index];
            if (NativeUImanager.partNames[index + 1].equals("DOWN")) {
               // Back sets scene 4 and island state 7, then returns so later touches are ignored.
               if (partName.equals(buttonPartNames[1])) {
                  ISFramework.consumeTouch(index);
                  MenuScene.setNextScene(4);
                  IslandMenu.changeState(7);
                  return;
               }

               if (partName.equals("button_hit0")) {
                  ChatTarget chatTarget = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                  // The touch is consumed only for an online friend; with chat filter 2 on, an
                  // error message is shown instead of opening input in the tell colour.
                  if (chatTarget != null && chatTarget.isOnline()) {
                     ISFramework.consumeTouch(index);
                     if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 2)) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("tell_chat_error"));
                     } else {
                        StringUtil.openInput("", 1, 26, ChatColors.colors[3]);
                        this.chatRequested = true;
                     }
                  }
               } else if (partName.equals("button_hit1")) {
                  ISFramework.consumeTouch(index);
                  ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                  GameSettings.getInstance();
                  GameSettings.isAlwaysEnabled();
                  // Opens the mail screen for the friend by passing their id through
                  // MailMenu.pendingAction; when hasAllFlags is true, a ban message is shown
                  // instead.
                  if (target != null && !GameSettings.getInstance().hasAllFlags()) {
                     MailMenu.pendingAction = target.getId();
                     MenuScene.setNextScene(48);
                     IslandMenu.changeState(48);
                  } else if (target != null) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                  }
               } else if (partName.equals("button_hit2")) {
                  ISFramework.consumeTouch(index);
                  // This button's meaning depends on the layout: party invite when layoutType is
                  // 1, otherwise friend removal, matching the labels draw places there.
                  if (layoutType == 1) {
                     ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                     if (target != null) {
                        this.subMenu.open(new String[]{String.format(ISFramework.getString("format_report_common1"), target.getName()),
                           ISFramework.getString("resmail_res_party_invite"), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        this.pendingAction = 1;
                     }
                  } else {
                     ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                     if (target != null) {
                        this.subMenu.open(new String[]{String.format(ISFramework.getString("format_blacklist_delete"), target.getName()),
                        ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        this.pendingAction = 3;
                     }
                  }
               } else if (partName.equals("button_hit3")) {
                  ISFramework.consumeTouch(index);
                  ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                  ChatTarget self = PlayerData.getInstance()
                     .getGuildList()
                     .findById(PlayerAvatar.getInstance().getAvatarUuid());
                  // A friend who is already in the guild gets a notice; with a rank of 1 or less
                  // nothing happens.
                  if (target != null && self != null) {
                     if (PlayerData.getInstance().getGuildList().findById(target.getId()) == null) {
                        if (1 < self.getGuildRank()) {
                           this.subMenu.open(new String[]{String.format(ISFramework.getString("format_report_common1"), target.getName()),
                              ISFramework.getString("resmail_res_guild_invite"), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                           this.pendingAction = 2;
                        }
                     } else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("you_guild_member"));
                     }
                  }
               } else if (partName.equals("button_hit4")) {
                  ISFramework.consumeTouch(index);
                  ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                  if (target != null) {
                     this.subMenu.open(new String[]{String.format(ISFramework.getString("format_blacklist_delete"), target.getName()),
                     ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                     this.pendingAction = 3;
                  }
               } else if (partName.equals("button_hit5")) {
                  // The touch is consumed only when the group feature is on and groups exist; the
                  // invite needs the group to be below groupRank members and to exclude the
                  // friend.
                  if (GameConfig.groupFeature == 1 && PlayerData.getInstance().getGroupCount() > 0) {
                     ISFramework.consumeTouch(index);
                     ChatTarget target = PlayerData.getInstance().getFriendList().getEntry(this.selectedIndex);
                     if (target != null && target.isOnline()) {
                        GroupChat group = PlayerData.getInstance().getGroup();
                        if (group.getMembers().size() < group.groupRank) {
                           if (!group.hasMember(target.getId())) {
                              NativeConnection.requestGroupInvite(target.getId());
                              ChatLogView.getInstance()
                                 .addMessage(7, 0, String.format(ISFramework.getString("group_invite_target"), target.getName()));
                              MenuScene.setNextScene(0);
                              IslandMenu.changeState(1);
                           } else {
                              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_already_join"));
                           }
                        } else {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                        }
                     }
                  }
               } else if (partName.equals("anime_hit0")) {
                  // The arrows page by six rows; for example, an item size of 40 moves the offset
                  // by 240. With six or fewer friends, the method returns and any remaining
                  // touches are skipped.
                  if (players != null && players.size() != 0) {
                     if (players.size() <= 6) {
                        return;
                     }

                     ISFramework.consumeTouch(index);
                     this.scrollBar.setScrollOffset(this.scrollBar.getScrollOffset() - this.scrollBar.getItemSize() * 6);
                  }
               } else if (partName.equals("anime_hit1") && players != null && players.size() != 0) {
                  if (players.size() <= 6) {
                     return;
                  }

                  ISFramework.consumeTouch(index);
                  this.scrollBar.setScrollOffset(this.scrollBar.getScrollOffset() + this.scrollBar.getItemSize() * 6);
               }
            }
         }
      }
   }

   @Override
   public final void unload() {
      // Deletes the main layout and releases the dialog.
      NativeUImanager.deleteSsaFile(dataFiles[0]);
      this.subMenu.unload();
   }

   static {
      layoutType = GameConfig.layoutMode;
   }
}
