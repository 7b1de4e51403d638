/*
 * Shows a scrollable chat log panel with eight channel tabs, laid out by the island_oldlog layout
 * file. loadResources must run first: it reads the row and tab part positions, the row height and
 * the drag step, and resets scrolling. Each frame, handleInput turns touches into a pending tab, a
 * scroll change or a tap on a sender name. refreshEntries picks the entry list for the current tab
 * and moves the scroll bar after a drag, and drawLog renders up to 22 matching entries, newest
 * first, plus the tab labels. scrollIndex is shared by drawing and hit testing, so tapped rows
 * line up with drawn rows.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.effect.ChatColors;
import com.galnenia.iruna_alpha.island2.IslandMenu;

import java.lang.reflect.Array;
import java.util.ArrayList;

public final class NoticeLogMenu extends MenuScreen {
   /**
    * Index 0 is loaded as the layout's base image in loadResources, and indexes 1 and 2 are added
    * to it as extra bitmaps.
    */
   private static final String[] partPaths = new String[]{"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
   /**
    * Filter codes passed to renderLog and compared with each entry's getLogType; LOG_FILTER_ALL
    * matches every entry instead of one type.
    */
   private static final int LOG_FILTER_ALL = 9;
   private static final int LOG_FILTER_SAY = 1;
   private static final int LOG_FILTER_SHOUT = 2;
   private static final int LOG_FILTER_TELL = 3;
   private static final int LOG_FILTER_PARTY = 4;
   private static final int LOG_FILTER_GUILD = 5;
   private static final int LOG_FILTER_TRADE = 12;
   private static final int LOG_FILTER_NPC = 10000;
   private ArrayList<ChatColors> logEntries;
   /**
    * Eight sprites built in loadResources from the same icon, each sized from viewSize as it is at
    * that moment.
    */
   static com.galnenia.iruna_alpha.effect.TextureSprite[] logRowPool = new com.galnenia.iruna_alpha.effect.TextureSprite[8];
   /**
    * How many list positions, counted back from the newest entry, are skipped before the first
    * drawn row; 0 shows the newest page.
    */
   int scrollIndex = 0;
   /**
    * Number of entries matching the current filter, recounted on each renderLog and used by
    * handleInput to clamp dragging.
    */
   static int matchCount = 0;
   /**
    * Vertical travel of the scroll bar part: the bar sits at scrollRange on the newest page and at
    * 0 when scrolled fully.
    */
   private int scrollRange = 252;
   /**
    * Part rectangle of each tab label, in ALL, SAY, SHOUT, TELL, PARTY, GUILD, TRADE, NPC order.
    */
   private int[][] tabPositions;
   /**
    * Height of the first log row part, used as the font size for all log text.
    */
   private int rowHeight;
   /**
    * Drawing origin of each log row from the log_str parts; the extra 23rd slot is never filled
    * from the layout and stays (0,0).
    */
   private int[][] rowPositions;
   private final int maxRows = 22;
   /**
    * Selected tab as a code: 1 is ALL, and 8 to 14 are SAY, SHOUT, TELL, PARTY, GUILD, TRADE and
    * NPC.
    */
   private int tabMode = 1;
   /**
    * Tab chosen by a touch this frame; handleInput applies it only after walking all touches.
    */
   private int pendingTab = 1;
   /**
    * Read when loadResources sizes the sprites; holds zeros until assigned.
    */
   static int[] viewSize = new int[2];

   /**
    * Draws up to 22 entries of type logType, newest at row 0, walking the list backwards from
    * scrollIndex; it also recounts matchCount and pulls scrollIndex back when it runs past the
    * list.
    */
   private void renderLog(int logType) {
      com.galnenia.iruna_alpha.effect.GlGraphics.setFontSize(this.rowHeight);
      matchCount = 0;
      ArrayList<ChatColors> visibleEntries = this.logEntries;
      // With filtering on, PARTY and GUILD views use the list returned by
      // ChatLogView.filterEntries instead of the raw list; handleInput makes the same choice so
      // its rows match.
      if(GameConfig.filterEnabled == 1) {
         switch(logType) {
         case LOG_FILTER_PARTY:
         case LOG_FILTER_GUILD:
            visibleEntries = com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().filterEntries(visibleEntries, logType);
         }
      }

      // Counts matching entries; with logType 9 this equals the list size.
      int index;
      for(index = 0; index < visibleEntries.size(); ++index) {
         if(visibleEntries.get(index).getLogType() == logType || logType == 9) {
            ++matchCount;
         }
      }

      index = visibleEntries.size();
      // If at least one page has been skipped but fewer than 22 list positions remain past
      // scrollIndex, move back to the last full page. Example: 30 entries and scrollIndex 25 leave
      // 5, so scrollIndex becomes 8; with 30 matches the divisor is 8, scrollOffset is 8*252/8 =
      // 252 and the bar moves to y 0.
      if(this.scrollIndex >= 22 && index - this.scrollIndex < 22) {
         this.scrollIndex = Math.max(0, index - 22);
         // avoid dividing by zero when exactly one page of entries matches
         int divisor = matchCount - 22;
         if(divisor == 0) {
            divisor = 1;
         }
         this.scrollOffset = this.scrollIndex * this.scrollRange / divisor;
         NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, this.scrollRange - this.scrollOffset);
      }

      // Start at the newest entry not skipped; scrollIndex skips list positions of every type,
      // while non-matching entries take no row.
      index = visibleEntries.size() - 1 - this.scrollIndex;
      int drawCount = 0;
      for(; index >= 0 && drawCount < 22; --index) {
         ChatColors entry = visibleEntries.get(index);
         if(entry.getLogType() != logType && logType != 9) {
            continue;
         }

         int textColor = entry.getColor();
         String text = entry.getText();
         // Senders whose name starts with [GM] get a fixed text color on SAY, SHOUT, TELL, PARTY,
         // GUILD and TRADE entries; other types keep the entry's own color.
         if(entry.getSenderName() != null && entry.getSenderName().indexOf("[GM]") == 0) {
            switch(entry.getLogType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 12:
               textColor = -21761;
            default:
            }
         }

         com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(textColor);
         // Row drawCount is placed at the origin read from part log_str with that number.
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText(text, this.rowPositions[drawCount][0], this.rowPositions[drawCount][1]);
         ++drawCount;
      }

   }

   /**
    * Loads the panel and caches its layout; must run before refreshEntries, drawLog or
    * handleInput, which index rowPositions and tabPositions and read logEntries.
    */
   public final void loadResources() {
      NativeUImanager.loadSsaFileB(com.galnenia.iruna_alpha.AppConstants.externalDataDir, "/ui/island_oldlog.dat", partPaths[0], 1.0F);
      NativeUImanager.AddBmpFile(com.galnenia.iruna_alpha.AppConstants.externalDataDir, "/ui/island_oldlog.dat", partPaths[1]);
      NativeUImanager.AddBmpFile(com.galnenia.iruna_alpha.AppConstants.externalDataDir, "/ui/island_oldlog.dat", partPaths[2]);
      NativeUImanager.gotoFrame("/ui/island_oldlog.dat", 1);
      // One more row than maxRows; the spare row of rawPositions is never read from the layout, so
      // it stays zero.
      this.rowPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{this.maxRows + 1, 2});
      this.tabPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{8, 2});
      int[][] rawPositions = (int[][])Array.newInstance(Integer.TYPE, new int[]{this.maxRows + 1, 4});
      String partName = new String();

      int i;
      // Reads parts log_str0 to log_str21; element 1 of each result is used as a y coordinate and
      // element 3 minus element 1 as a height.
      for(i = 0; i < this.maxRows; ++i) {
         partName = "log_str" + String.valueOf(i);
         rawPositions[i] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", partName);
      }

      this.rowHeight = rawPositions[0][3] - rawPositions[0][1];
      // Starts empty, so a draw before refreshEntries still has a list to walk.
      this.logEntries = new ArrayList<>();

      for(i = 0; i < 8; ++i) {
         logRowPool[i] = new com.galnenia.iruna_alpha.effect.TextureSprite();
         logRowPool[i].loadFromZip("ui.zip", "ui/icon/icon_check1.dat");
         logRowPool[i].setSize(viewSize[0], viewSize[1]);
      }

      for(i = 0; i < this.rowPositions.length; ++i) {
         this.rowPositions[i][0] = rawPositions[i][0];
         this.rowPositions[i][1] = rawPositions[i][1];
      }

      NativeUImanager.gotoFrame("/ui/island_oldlog.dat", 1);
      this.tabPositions[0] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "all_str");
      this.tabPositions[1] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "say_str");
      this.tabPositions[2] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "shout_str");
      this.tabPositions[3] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "tell_str");
      this.tabPositions[4] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "party_str");
      this.tabPositions[5] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "guild_str");
      this.tabPositions[6] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "trade_str");
      this.tabPositions[7] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "npc_str");
      int[] scrollBase = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "log_str0");
      int[] scrollNext = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "log_str1");
      // One drag step equals the y distance between the first two rows; the layout must give these
      // rows different y values because handleInput divides by scrollStep.
      this.scrollStep = Math.abs(scrollNext[1] - scrollBase[1]);
      this.scrollDirty = false;

      for(i = 0; i < this.rowPositions.length; ++i) {
         this.rowPositions[i][0] = rawPositions[i][0];
         this.rowPositions[i][1] = rawPositions[i][1];
      }

      // Opens on the newest page with the bar at its start position.
      this.scrollIndex = 0;
      this.scrollOffset = 0;
      NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, this.scrollRange);
   }

   /**
    * Points logEntries at the shared list for the current tab: the chat log for ALL through TRADE,
    * the NPC log for NPC, and unchanged for any other tabMode. Then applies a scroll position
    * changed by a drag, since handleInput only records it.
    */
   public final void refreshEntries() {
      switch(this.tabMode) {
      case 1:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         this.logEntries = com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().getLogEntries();
         break;
      case 14:
         this.logEntries = com.galnenia.iruna_alpha.effect.NpcLogWindow.getInstance().getMessages();
      }

      if(this.scrollDirty) {
         NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, this.scrollRange - this.scrollOffset);
         this.scrollDirty = false;
      }

   }

   /**
    * Draws the panel and the log rows for the current tab, then all tab labels in one color, then
    * redraws the selected tab's label in color -1.
    */
   public final void drawLog() {
      NativeUImanager.drawSsaOne("/ui/island_oldlog.dat");
      switch(this.tabMode) {
      case 1:
         this.renderLog(LOG_FILTER_ALL);
         break;
      case 8:
         this.renderLog(LOG_FILTER_SAY);
         break;
      case 9:
         this.renderLog(LOG_FILTER_SHOUT);
         break;
      case 10:
         this.renderLog(LOG_FILTER_TELL);
         break;
      case 11:
         this.renderLog(LOG_FILTER_PARTY);
         break;
      case 12:
         this.renderLog(LOG_FILTER_GUILD);
         break;
      case 13:
         this.renderLog(LOG_FILTER_TRADE);
         break;
      case 14:
         this.renderLog(LOG_FILTER_NPC);
         break;
      default:
      }

      com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(-8947849);
      com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(1090519039);
      // Labels use the height of the ALL tab part as font size; renderLog sets its own size on
      // each call.
      com.galnenia.iruna_alpha.effect.GlGraphics.setFontSize(this.tabPositions[0][3] - this.tabPositions[0][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("ALL", this.tabPositions[0][0], this.tabPositions[0][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("SAY", this.tabPositions[1][0], this.tabPositions[1][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("SHOUT", this.tabPositions[2][0], this.tabPositions[2][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("TELL", this.tabPositions[3][0], this.tabPositions[3][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("PARTY", this.tabPositions[4][0], this.tabPositions[4][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("GUILD", this.tabPositions[5][0], this.tabPositions[5][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("TRADE", this.tabPositions[6][0], this.tabPositions[6][1]);
      com.galnenia.iruna_alpha.effect.GlGraphics.drawText("NPC", this.tabPositions[7][0], this.tabPositions[7][1]);
      // The selected label is drawn again over the first pass in this color to mark it.
      com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(-1);
      switch(this.tabMode) {
      case 1:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("ALL", this.tabPositions[0][0], this.tabPositions[0][1]);
         break;
      case 8:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("SAY", this.tabPositions[1][0], this.tabPositions[1][1]);
         break;
      case 9:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("SHOUT", this.tabPositions[2][0], this.tabPositions[2][1]);
         break;
      case 10:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("TELL", this.tabPositions[3][0], this.tabPositions[3][1]);
         break;
      case 11:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("PARTY", this.tabPositions[4][0], this.tabPositions[4][1]);
         break;
      case 12:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("GUILD", this.tabPositions[5][0], this.tabPositions[5][1]);
         break;
      case 13:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("TRADE", this.tabPositions[6][0], this.tabPositions[6][1]);
         break;
      case 14:
         com.galnenia.iruna_alpha.effect.GlGraphics.drawText("NPC", this.tabPositions[7][0], this.tabPositions[7][1]);
      }

   }

   /**
    * Processes this frame's touches on the panel. The loop treats partNames as name and phase
    * pairs and partPositions as x and y pairs, so it reads slots i and i+1 and steps by 2.
    */
   public final void handleInput() {
      byte partCount = 0;
      String resPath = "/ui/island_oldlog.dat";
      int touchCount = NativeUImanager.updateTouchParts(resPath);
      int i = 0;

      while(i < touchCount) {
         String partName = NativeUImanager.partNames[i];
         String phase = NativeUImanager.partNames[i + 1];
         // On DOWN, a tab hit only records pendingTab, and a scroll hit records the start y for
         // dragging.
         if(phase.equals("DOWN")) {
            if(partName.equals("all_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 1;
            }

            if(partName.equals("say_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 8;
            }

            if(partName.equals("shout_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 9;
            }

            if(partName.equals("tell_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 10;
            }

            if(partName.equals("party_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 11;
            }

            if(partName.equals("guild_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 12;
            }

            if(partName.equals("trade_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 13;
            }

            if(partName.equals("npc_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 14;
            }

            if(partName.equals("scroll_hit")) {
               this.lastScrollY = NativeUImanager.partPositions[i + 1];
            }

            if(partName.equals("shout_hit")) {
               ISFramework.consumeTouch(i);
               this.pendingTab = 9;
            }

            // When sender taps are enabled, every DOWN is also tested against the rows drawn by
            // renderLog, using the same filter, list choice and scrollIndex, so row k here is the
            // row drawn at rowPositions[k].
            if(GameConfig.isUseTextLogTouchTargetPlayer == 1) {
               byte hitColor = 0;
               int filter = LOG_FILTER_ALL;
               switch(this.tabMode) {
                  case 1:
                     filter = LOG_FILTER_ALL;
                     break;
                  case 8:
                     filter = LOG_FILTER_SAY;
                     break;
                  case 9:
                     filter = LOG_FILTER_SHOUT;
                     break;
                  case 10:
                     filter = LOG_FILTER_TELL;
                     break;
                  case 11:
                     filter = LOG_FILTER_PARTY;
                     break;
                  case 12:
                     filter = LOG_FILTER_GUILD;
                     break;
                  case 13:
                     filter = LOG_FILTER_TRADE;
                     break;
                  case 14:
                     filter = LOG_FILTER_NPC;
               }

               ArrayList<ChatColors> entries = this.logEntries;
               if(GameConfig.filterEnabled == 1 && (filter == LOG_FILTER_GUILD || filter == LOG_FILTER_PARTY)) {
                  entries = com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().filterEntries(entries, filter);
               }

               // hit-test the tapped row against the sender name of each visible entry
               for(int entryIdx = entries.size() - 1 - this.scrollIndex; entryIdx >= 0 && hitColor < 22; --entryIdx) {
                  // hitColor counts matching rows the way drawCount does in renderLog and stops
                  // after 22.
                  ChatColors logEntry = entries.get(entryIdx);
                  if(filter == logEntry.getLogType() || filter == LOG_FILTER_ALL) {
                     // A hit needs the touch within the sender name's measured width from the
                     // row's left edge and within one font height below its y. Example: row at
                     // (40,100), touch at (70,110), name 50 wide, font 16: relX 30 and relY 10, so
                     // it hits.
                     int relX = NativeUImanager.partPositions[i] - this.rowPositions[hitColor][0];
                     int relY = NativeUImanager.partPositions[i + 1] - this.rowPositions[hitColor][1];
                     byte showColor = partCount;
                     if(logEntry.getSenderName() != null && relX <= com.galnenia.iruna_alpha.effect.GlGraphics.measureText(logEntry.getSenderName()) && relX >= 0 && relY <= com.galnenia.iruna_alpha.effect.GlGraphics.getFontSize() && relY >= 0) {
                        showColor = 1;
                     }

                     if(showColor == 1) {
                        ISFramework.consumeTouch(i);
                        // Data version 0 hands the sender name to MenuScene with return scene 17;
                        // otherwise IslandMenu opens menu 6 aimed at that name. Either way the
                        // search stops at the first hit.
                        if(NativeConnection.getDataVersion() == 0) {
                           MenuScene.setPendingScene(logEntry.getSenderName());
                           MenuScene.resetReturnScene(17);
                           break;
                        }

                        IslandMenu.setTargetName(logEntry.getSenderName());
                        IslandMenu.openMenu(6);
                        break;
                     }

                     ++hitColor;
                  }
               }
            }
         } else if(phase.equals("MOVE") && partName.equals("scroll_hit")) {
            // A drag moves whole rows: (y - lastScrollY) / scrollStep, truncated toward zero, and
            // lastScrollY advances only by the rows used, so the remainder carries over. Example:
            // step 20, lastScrollY 100 and y 145 give 2 rows and lastScrollY 140; dragging down
            // shows older entries.
            int scrollDelta = -(this.lastScrollY - NativeUImanager.partPositions[i + 1]) / this.scrollStep;
            this.lastScrollY -= -scrollDelta * this.scrollStep;
            if(scrollDelta != 0) {
               // Clamps to 0..matchCount-22; with fewer than 22 matches the upper bound is
               // negative and the result is 0.
               int newIndex = Math.max(Math.min(scrollDelta + this.scrollIndex, matchCount - 22), 0);
               if(this.scrollIndex != newIndex) {
                  this.scrollIndex = newIndex;
                  int divisor = matchCount - 22;
                  if(divisor == 0) {
                     divisor = 1;
                  }
                  // 252 equals scrollRange's initial value; the bar itself moves later, in
                  // refreshEntries. Example: 50 matches and scrollIndex 14 give 14*252/28 = 126.
                  this.scrollOffset = this.scrollIndex * 252 / divisor;
                  this.scrollDirty = true;
               }
            }
         }

         i += 2;
      }

      // A tab change resets to the newest page; it is applied after all touches, so a sender tap
      // in the same frame still uses the old tab.
      if(this.pendingTab != this.tabMode) {
         this.scrollIndex = 0;
         this.scrollOffset = 0;
         NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, this.scrollRange);
         this.tabMode = this.pendingTab;
      }

   }

   @Override
   public final void unload() {
   }

   /**
    * Pixel height of one drag step, set in loadResources.
    */
   private int scrollStep = 0;
   /**
    * y of the last drag point already turned into rows.
    */
   private int lastScrollY = 0;
   /**
    * Scroll bar travel used so far; the bar's y is scrollRange minus this.
    */
   private int scrollOffset = 0;
   /**
    * Set by a drag in handleInput and cleared once refreshEntries moves the bar.
    */
   private boolean scrollDirty;
}
