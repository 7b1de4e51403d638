/*
 * Drives a popup for a single guild skill. open loads the layout, records part positions from its
 * frames, picks a title and page, and for some skill types goes straight to a confirmation on the
 * owner's shared dialog. handleInput turns a select-then-press-again tap on a page button into a
 * state change or a dialog, while update polls that dialog, runs the owner's portal, rationing or
 * reset action on a zero result, and unloads once state reaches 7. draw paints the current page
 * and then the dialog on top of it. waitingDialog decides whether input and drawing go to the
 * owner's dialog, and errorShown marks that the dialog holds an error message.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Buff;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.lang.reflect.Array;
import java.util.Vector;

public final class GuildSkillDialog
{
   /**
    * Supplies the shared dialog, the skill levels and level deltas read in update, and the portal,
    * rationing and reset actions.
    */
   final GuildMenu2 owner;
   /**
    * Values used here: 0 after reset, 1 when confirming a use, 2 when editing the portal, and 7 to
    * unload on the next update; draw also skips all drawing when the state is 6.
    */
   int state;
   /**
    * Picks the title, the confirmation text and the action: 0 portal, 1 rationing, 2 storage, 3
    * link, 4 tactics, 5 gathering, 6 reset, and -1 after reset.
    */
   private int skillType;
   private int skillLevel;
   /**
    * Index into buttonNames of the button tapped once and highlighted, or -1 when none is.
    */
   private int selectedButton;
   /**
    * Layout frame that showDialog shows: frame 1 holds buttons 0 to 2, frame 2 holds buttons 3 and
    * 4, and frame 0 has no buttons or text.
    */
   private int pageIndex;
   /**
    * One x,y pair for each entry of buttonNames, filled from the layout frames in open.
    */
   private int[][] partPositions;
   private boolean waitingDialog;
   /**
    * True while the dialog shows an error message, so that the message's zero result ends the
    * popup instead of running the skill.
    */
   private boolean errorShown;
   /**
    * Font size passed to GlGraphics before any text is drawn.
    */
   private int drawLayer;
   private boolean active;
   private String title;
   /**
    * Set once an owner action has run; update then returns 6 until reset clears it.
    */
   private boolean actionStarted;

   public GuildSkillDialog(GuildMenu2 owner, int drawSize)
   {
      this.owner = owner;
      this.state = 0;
      this.drawLayer = drawSize;
      this.active = false;
      this.pageIndex = 0;
      // These rows are later replaced by the arrays that getPartsPosition returns.
      this.partPositions = (int[][])Array.newInstance(Integer.TYPE, new int[] { GuildMenu2.buttonNames.length, 2 });
      this.title = "";
      this.skillType = -1;
      this.selectedButton = -1;
      this.waitingDialog = false;
   }

   /**
    * Column 0 of buttonNames holds the names matched against touches and column 1 the names used
    * to read positions; any page above 2 yields an empty name.
    */
   private static String getPartName(int dialogPage, int partIndex)
   {
      String partName = "";
      if (dialogPage > 2)
         return partName;
      partName = GuildMenu2.buttonNames[partIndex][dialogPage];
      return partName;
   }

   /**
    * Returns the stored row itself rather than a copy, so callers must only read it.
    */
   private int[] getPartPosition(int globalIndex)
   {
      int[] pos = { 0, 0 };
      pos = this.partPositions[globalIndex];
      return pos;
   }

   /**
    * Highlights only the button that received the first tap.
    */
   private void setButtonColor(int buttonIndex)
   {
      if (this.selectedButton == buttonIndex)
         GlGraphics.setDrawColor(-1);
      else
         GlGraphics.setDrawColor(-8947849);
   }

   /**
    * errorShown is not cleared here; open clears it separately.
    */
   private void reset()
   {
      this.title = "";
      this.skillType = -1;
      this.state = 0;
      this.active = false;
      this.pageIndex = 0;
      this.title = "";
      this.waitingDialog = false;
      this.skillLevel = 0;
      this.selectedButton = -1;
      this.actionStarted = false;
   }

   /**
    * Clearing waitingDialog sends input back to the page buttons and stops update from polling the
    * dialog.
    */
   private void closeDialog()
   {
      this.owner.dialog.close();
      this.waitingDialog = false;
   }

   /**
    * Scans the battle handler's active states and stops at the first one of type 201; an empty
    * list gives false.
    */
   private static boolean hasRationItem()
   {
      boolean hasBuff = false;
      Vector<Buff> activeStates = BattleEventHandler.getInstance().getActiveStates();
      for (int i = 0; i < activeStates.size(); i++)
      {
         if (activeStates.get(i).getType() == 201)
         {
            hasBuff = true;
            break;
         }
      }
      return hasBuff;
   }

   /**
    * Only the portal type shows a prompt, which names the current area; for any other type nothing
    * is shown and waitingDialog keeps its value.
    */
   private void showPortalDialog()
   {
      switch (this.skillType)
      {
      case 0:
         this.owner.dialog.showYesNo(new String[] { ISFramework.getText("guild_skill_portal_check_set_current_position"), FieldMapManager.getInstance().getAreaName(FieldMapManager.getInstance().getAreaId()) }, ISFramework.getText("yes"), ISFramework.getText("no"));
         this.waitingDialog = true;
         break;
      }
   }

   /**
    * Gates the confirmation: portal always passes, rationing only with a level above zero, and
    * reset only with authority; otherwise nothing is shown.
    */
   private void confirmSkillUse()
   {
      if ((this.skillType == 0) || ((this.skillType == 1) && (this.skillLevel > 0)) || ((this.skillType == 6) && (GuildMenu2.hasAuthority())))
         showConfirmDialog();
   }

   /**
    * Each branch closes the dialog before showing new content, so the previous message is
    * replaced.
    */
   private void showConfirmDialog()
   {
      String[] msg = new String[3];
      msg[0] = "";
      msg[1] = "";
      msg[2] = "";
      switch (this.skillType)
      {
      case 0:
         msg[0] = ISFramework.getText("guild_sklll_portal_dialog_text");
         msg[1] = ISFramework.getText("guild_skill_portal_set_place_text");
         msg[2] = FieldMapManager.getInstance().getAreaName(PlayerData.getInstance().getPortalAreaId());
         this.owner.dialog.close();
         this.owner.dialog.showYesNo(msg, ISFramework.getText("yes"), ISFramework.getText("no"));
         this.owner.dialog.update();
         break;
      case 1:
         // If a ration buff is already active, only a message is shown, and errorShown makes its
         // zero result close the popup without acting.
         if (hasRationItem())
         {
            msg[1] = ISFramework.getText("guild_skill_used_ration_already");
            this.owner.dialog.close();
            this.owner.dialog.showMessage(msg);
            this.errorShown = true;
            this.owner.dialog.update();
         }
         else
         {
            msg[0] = ISFramework.getText("guild_skill_rationing_dialog_text");
            msg[1] = ISFramework.getText("guild_skill_used_ration_not_yet");
            this.owner.dialog.close();
            this.owner.dialog.showYesNo(msg, ISFramework.getText("yes"), ISFramework.getText("no"));
            this.owner.dialog.update();
         }
         break;
      // Case 6 runs on into the empty cases 2 to 5, which show nothing.
      case 6:
         msg[0] = ISFramework.getText("guild_skill_reset_use");
         this.owner.dialog.close();
         this.owner.dialog.showYesNo(msg, ISFramework.getText("yes"), ISFramework.getText("no"));
         this.owner.dialog.update();
      case 2:
      case 3:
      case 4:
      case 5:
      }
      // This is set after the switch for every type, so update begins polling the dialog's result.
      this.waitingDialog = true;
   }

   /**
    * The pageIndex argument is used only when the caller's page is kept, which happens for portal
    * with authority and for storage.
    */
   public final void open(int skillType, int skillLevel, int pageIndex)
   {
      reset();
      this.errorShown = false;
      NativeUImanager.loadSsaFile(AppConstants.externalDataDir, GuildMenu2.dataFiles[1], GuildMenu2.partsFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, GuildMenu2.dataFiles[1], GuildMenu2.partsFiles[1]);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, GuildMenu2.dataFiles[1], GuildMenu2.partsFiles[2]);
      int[] triggerCount = new int[GuildMenu2.buttonNames.length];
      for (int i = 0; i < GuildMenu2.buttonNames.length; i++)
         triggerCount[i] = 0;
      // Each frame of the layout holds a different page; collect the part positions per page
      for (int pageIter = 0; pageIter < 4; pageIter++)
      {
         String SsaFileName = GuildMenu2.dataFiles[1];
         NativeUImanager.gotoFrame(SsaFileName, pageIter);
         // The title position is read on every frame, so the value kept is the one from frame 3.
         this.partPositions[16] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 16));
         switch (pageIter)
         {
         case 1:
            this.partPositions[0] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 0));
            this.partPositions[1] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 1));
            this.partPositions[2] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 2));
            this.partPositions[10] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 10));
            this.partPositions[12] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 12));
            this.partPositions[14] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 14));
            this.partPositions[15] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 15));
            break;
         case 2:
            this.partPositions[3] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 3));
            this.partPositions[4] = NativeUImanager.getPartsPosition(SsaFileName, getPartName(1, 4));
            break;
         case 0:
         default:
            break;
         }
      }

      String title = "";
      // A type outside 0 to 6, such as -1, keeps an empty title.
      switch (skillType)
      {
      case 0:
         title = ISFramework.getText("guild_skill_portal");
         break;
      case 2:
         title = ISFramework.getText("guild_skill_storage");
         break;
      case 1:
         title = ISFramework.getText("guild_skill_rationing");
         break;
      case 3:
         title = ISFramework.getText("guild_skill_link");
         break;
      case 4:
         title = ISFramework.getText("guild_skill_tactics");
         break;
      case 5:
         title = ISFramework.getText("guild_skill_gathering");
         break;
      case 6:
         title = ISFramework.getText("guild_skill_reset");
      }

      this.title = title;
      this.skillType = skillType;
      this.skillLevel = skillLevel;
      // Reset with authority, and every other type except storage and authorised portal, goes
      // straight to showConfirmDialog on page 0 with state 1; authorised portal and storage keep
      // the caller's page.
      if ((GuildMenu2.hasAuthority()) && ((this.skillType == 6) || (this.skillType == 0)))
      {
         if (this.skillType == 6)
         {
            this.pageIndex = 0;
            showConfirmDialog();
            this.state = 1;
         }
         else
         {
            this.pageIndex = pageIndex;
         }
      }
      else if (this.skillType == 2)
      {
         this.pageIndex = pageIndex;
      }
      else
      {
         this.pageIndex = 0;
         showConfirmDialog();
         this.state = 1;
      }
      this.owner.onResume();
   }

   public final void showDialog(boolean showBackground)
   {
      this.active = true;
      // Moves the layout to the frame that matches pageIndex.
      NativeUImanager.gotoFrame(GuildMenu2.dataFiles[1], this.pageIndex);
      this.owner.onResume();
   }

   public final boolean isActive()
   {
      return this.active;
   }

   /**
    * Returns 6 once an owner action has started and 0 otherwise. The value is computed before the
    * state-7 unload, so the call that unloads still reports 6; for example, a yes to rationing
    * with no buff active runs useRationing, sets state 7, returns 6, and then unloads.
    */
   public final int update()
   {
      int action = 0;
      boolean success = true;
      // Levels are recomputed on every call as the PlayerData level plus the owner's delta, so a
      // stored level of 2 with a delta of 1 gives 3; portal, link and reset keep the level passed
      // to open.
      switch (this.skillType)
      {
      case 1:
         this.skillLevel = (PlayerData.getInstance().getRationingLevel() + this.owner.rationingLevelDelta);
         break;
      case 2:
         this.skillLevel = (PlayerData.getInstance().getStorageLevel() + this.owner.storageLevelDelta);
         break;
      case 4:
         this.skillLevel = (PlayerData.getInstance().getTacticsLevel() + this.owner.tacticsLevelDelta);
         break;
      case 5:
         this.skillLevel = (PlayerData.getInstance().getGatheringLevel() + this.owner.gatheringLevelDelta);
      }

      // Only a zero result can run the skill; any other result closes the dialog and ends the
      // popup.
      if ((this.waitingDialog) && (this.owner.dialog.isFinished()))
         if (this.owner.dialog.getResult() == 0)
         {
            // The message just acknowledged was an error, so the popup ends without acting.
            if (this.errorShown)
            {
               this.errorShown = false;
               closeDialog();
               this.state = 7;
            }
            else
            {
               switch (this.skillType)
               {
               case 1:
                  // Error messages keep waitingDialog set and mark errorShown, so their own zero
                  // result later takes the branch above and ends the popup.
                  if (MonsterManager.getInstance().hasAttacking())
                  {
                     String[] msg = { "", ISFramework.getText("guild_skill_cannot_use") };
                     this.owner.dialog.showMessage(msg);
                     this.waitingDialog = true;
                     this.errorShown = true;
                     success = false;
                  }
                  else if (!hasRationItem())
                  {
                     this.owner.useRationing();
                     this.actionStarted = true;
                  }
                  else if (this.state != 2)
                  {
                     String[] msg = { "", ISFramework.getText("guild_skill_used_ration_already") };
                     this.owner.dialog.showMessage(msg);
                     this.waitingDialog = true;
                     this.errorShown = true;
                     success = false;
                  }
                  break;
               case 0:
                  if (MonsterManager.getInstance().hasAttacking())
                  {
                     String[] msg = { "", ISFramework.getText("guild_skill_cannot_use") };
                     this.owner.dialog.showMessage(msg);
                     this.waitingDialog = true;
                     this.errorShown = true;
                     success = false;
                  }
                  else if (this.state == 1)
                  {
                     this.owner.usePortal();
                     this.actionStarted = true;
                  }
                  else if (this.state == 2)
                  {
                     boolean isGuildPortalAreaEnabled = FieldMapManager.getInstance().isGuildPortalArea();
                     if (isGuildPortalAreaEnabled)
                     {
                        this.owner.setPortal();
                        this.actionStarted = true;
                     }
                     else
                     {
                        String[] msg = { ISFramework.getText("guild_skill_portal_not_in_town_1"), ISFramework.getText("guild_skill_portal_not_in_town_2") };
                        this.owner.dialog.showMessage(msg);
                        this.waitingDialog = true;
                        this.errorShown = true;
                        success = false;
                     }
                  }
                  break;
               case 6:
                  // Reset needs at least one nonzero owner skill level and at least 1000000 money;
                  // for example, money of 999999 shows the not-enough message.
                  if ((this.owner.gatheringLevel == 0) && (this.owner.rationingLevel == 0) && (this.owner.storageLevel == 0) && (this.owner.tacticsLevel == 0))
                  {
                     String[] msg = { "", ISFramework.getText("guild_skill_no_need_to_use_reset"), "" };
                     this.owner.dialog.showMessage(msg);
                     this.waitingDialog = true;
                     this.owner.onResume();
                     this.errorShown = true;
                     success = false;
                  }
                  else if (PlayerAvatar.getInstance().getMoney() < 1000000)
                  {
                     if (!this.errorShown)
                     {
                        String[] msg = { ISFramework.getText("guild_skill_not_enough_supina_1"), ISFramework.getText("guild_skill_not_enough_supina_2") };
                        this.owner.dialog.showMessage(msg);
                        this.waitingDialog = true;
                        this.owner.onResume();
                        this.errorShown = true;
                        success = false;
                     }
                  }
                  else
                  {
                     this.owner.resetSkills();
                     this.actionStarted = true;
                     this.owner.onResume();
                  }
                  break;
               case 2:
               case 3:
               case 4:
               case 5:
               }
               // The popup moves to state 7 and closes the dialog only when no error message was
               // shown.
               if (success)
               {
                  this.state = 7;
                  closeDialog();
               }
            }
         }
         else
         {
            this.state = 7;
            closeDialog();
         }
      // This also runs for a dialog shown earlier in this same call.
      if (this.waitingDialog)
         this.owner.dialog.update();
      if (this.actionStarted)
         action = 6;
      // unload calls reset, which clears actionStarted and state, so later calls return 0.
      if (this.state == 7)
         unload();
      return action;
   }

   /**
    * While the owner's dialog is up, all input goes to it; otherwise only DOWN touches on page
    * buttons are handled.
    */
   public final void handleInput()
   {
      int handled;
      if (this.waitingDialog)
      {
         this.owner.dialog.handleInput();
      }
      else
      {
         int touchCount = NativeUImanager.updateTouchParts(GuildMenu2.dataFiles[1]);
         // partNames holds a name followed by an event for each touch, so i steps by 2.
         for (int i = 0; i < touchCount; i += 2)
         {
            String name = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[(i + 1)].equals("DOWN"))
            {
               for (int buttonIndex = 0; buttonIndex < GuildMenu2.buttonNames.length; buttonIndex++)
               {
                  // Touches are matched against column 0 of buttonNames.
                  if (!name.equals(getPartName(0, buttonIndex)))
                     continue;
                  // Buttons that exist on the current page
                  int[] checkIndex = null;
                  // Page 2 sets its list and then falls into the empty case 0; page 0 leaves
                  // checkIndex null, so no button reacts there.
                  switch (this.pageIndex)
                  {
                  case 1:
                     checkIndex = new int[] { 0, 1, 2 };
                     break;
                  case 2:
                     checkIndex = new int[] { 3, 4 };
                  case 0:
                  }

                  boolean found = false;
                  if (checkIndex != null)
                  {
                     for (int idx = 0; idx < checkIndex.length; idx++)
                        if (checkIndex[idx] == buttonIndex)
                        {
                           // A second press on the selected button triggers its action
                           if (buttonIndex == this.selectedButton)
                              switch (buttonIndex)
                              {
                              // Button 4 opens the portal prompt for an authorised skill that is
                              // not reset, and otherwise confirms a use.
                              case 4:
                                 if ((GuildMenu2.hasAuthority()) && (this.skillType != 6))
                                 {
                                    showPortalDialog();
                                    this.state = 2;
                                 }
                                 else
                                 {
                                    confirmSkillUse();
                                    this.state = 1;
                                 }
                                 break;
                              case 1:
                                 confirmSkillUse();
                                 this.state = 1;
                                 break;
                              // Buttons 0 and 3 are the close buttons drawn on pages 1 and 2;
                              // state 7 makes the next update unload.
                              case 0:
                                 this.state = 7;
                                 break;
                              // Button 2 asks to set the portal, but showPortalDialog shows a
                              // prompt only for the portal type.
                              case 2:
                                 showPortalDialog();
                                 this.state = 2;
                                 break;
                              case 3:
                                 this.state = 7;
                              }
                           found = true;
                        }
                  }

                  handled = 0;
                  if (found)
                  {
                     // Every press on a button of the current page selects that button and
                     // consumes the touch, and the button loop then stops.
                     this.selectedButton = buttonIndex;
                     ISFramework.consumeTouch(i);
                     handled = 1;
                  }
                  if (handled != 0)
                     break;
               }
            }
         }
      }
   }

   public final void draw()
   {
      // Nothing is drawn before showDialog sets active or after reset clears it.
      if ((this.state == 6) || (!this.active))
         return;
      int[] position = { 0, 0 };
      GlGraphics.setFontSize(this.drawLayer);
      // Page 0 draws neither the layout nor any text, only the dialog below when one is up.
      if (this.pageIndex != 0)
         NativeUImanager.drawSsaOne(GuildMenu2.dataFiles[1]);
      switch (this.pageIndex)
      {
      case 1:
         GlGraphics.setDrawColor(-1);
         position = getPartPosition(16);
         GlGraphics.drawText(this.title, position[0], position[1]);
         position = getPartPosition(0);
         setButtonColor(0);
         GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_close"), position[0], position[1]);
         position = getPartPosition(1);
         setButtonColor(1);
         GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_use"), position[0], position[1]);
         position = getPartPosition(2);
         setButtonColor(2);
         // Button 2 reads edit for the portal and level up for every other type.
         if (this.skillType == 0)
            GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_edit"), position[0], position[1]);
         else
            GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_level_up"), position[0], position[1]);
         switch (this.skillType)
         {
         case 0:
            GlGraphics.setDrawColor(-1);
            position = getPartPosition(10);
            GlGraphics.drawText(ISFramework.getText("guild_skill_portal_set_place_text") + " " + FieldMapManager.getInstance().getAreaName(PlayerData.getInstance().getPortalAreaId()), position[0], position[1]);
            break;
         case 1:
            GlGraphics.setDrawColor(-1);
            position = getPartPosition(10);
            if (hasRationItem())
               GlGraphics.drawText(ISFramework.getText("guild_skill_used_ration_already"), position[0], position[1]);
            else
               GlGraphics.drawText(ISFramework.getText("guild_skill_used_ration_not_yet"), position[0], position[1]);
            break;
         // Storage shows three warning lines at parts 10, 12 and 14, then runs on into the empty
         // cases.
         case 2:
            GlGraphics.setDrawColor(-1);
            position = getPartPosition(10);
            GlGraphics.drawText(ISFramework.getText("guild_skill_storage_use_warning_1"), position[0], position[1]);
            position = getPartPosition(12);
            GlGraphics.drawText(ISFramework.getText("guild_skill_storage_use_warning_2"), position[0], position[1]);
            position = getPartPosition(14);
            GlGraphics.drawText(ISFramework.getText("guild_skill_storage_use_warning_3"), position[0], position[1]);
         case 3:
         case 4:
         case 5:
         }

         break;
      case 2:
         GlGraphics.setDrawColor(-1);
         position = getPartPosition(16);
         GlGraphics.drawText(this.title, position[0], position[1]);
         position = getPartPosition(3);
         setButtonColor(3);
         GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_close"), position[0], position[1]);
         position = getPartPosition(4);
         setButtonColor(4);
         // Button 4 reads edit under the same condition handleInput uses to open the portal
         // prompt, and use otherwise.
         if ((GuildMenu2.hasAuthority()) && (this.skillType != 6))
            GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_edit"), position[0], position[1]);
         else
            GlGraphics.drawTextCentered(ISFramework.getText("guild_skill_use"), position[0], position[1]);
      case 0:
      }

      // The dialog is drawn last so that it covers the page.
      if (this.waitingDialog)
         this.owner.dialog.draw();
   }

   /**
    * reset clears active, so draw does nothing until showDialog is called again; frame 0 is
    * selected before the layout file is deleted.
    */
   public final void unload()
   {
      reset();
      NativeUImanager.gotoFrame(GuildMenu2.dataFiles[1], 0);
      NativeUImanager.deleteSsaFile(GuildMenu2.dataFiles[1]);
   }
}
