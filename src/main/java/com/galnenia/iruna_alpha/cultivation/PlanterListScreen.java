/*
 * Shows a scrollable five-row list of planters taken from CultivationManager's plants, lets the
 * player pick one and confirm, and then starts placing it on the island. load() must run first: it
 * reads part positions from the layout, builds the filtered list and resets the selection and
 * scroll state that the other methods share. handleTouch() changes selectedIndex, scrollIndex and
 * scrollDirty from touch events. updateScroll() resizes or moves the scroll bar when the list size
 * changes or scrollDirty is set. draw() renders the visible window that starts at scrollIndex.
 */
package com.galnenia.iruna_alpha.cultivation;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island.ActionLog;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.ItemInventory;
import com.galnenia.iruna_alpha.island2.IslandDetail;

import java.lang.reflect.Array;
import java.util.Vector;

public final class PlanterListScreen {
   private final String listPath = "/ui/island/island_planter_item_list.dat";
   private final String[] partPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   private int[] pageCenter;
   /**
    * Rows 0-4 hold the left and top of the five visible name slots, and row 5 holds the position
    * of the use button label.
    */
   private int[][] itemPositions;
   /**
    * Row 0 holds the right edge and top of the label, so the label can be drawn right-aligned.
    * Rows 1 and 2 hold the left and top of the colon and the count.
    */
   private int[][] descPositions;
   private int rowHeight;
   private int descWidth;
   private Vector<CultivationPlant> items;
   /**
    * Index into items of the chosen planter, or -1 when nothing is chosen; the use button acts
    * only when this is not -1.
    */
   private int selectedIndex;
   /**
    * Pixel distance between two hit rows, so a drag of this many pixels moves the list by one row.
    */
   private int scrollStep = 0;
   private int scrollIndex = 0;
   private boolean scrollDirty = false;
   /**
    * Scroll bar offset in pixels, computed as scrollIndex * 140 / size.
    */
   private int scrollBarY = 84;
   /**
    * List size at the last scroll bar layout. Because it is 0 after load, a non-empty list gets
    * laid out on the first updateScroll().
    */
   private int prevSize;
   /**
    * Y of the drag reference point. It moves only by whole scroll steps, so partial drags carry
    * over.
    */
   private int lastScrollY;

   public PlanterListScreen() {
      this.pageCenter = new int[4];
      this.itemPositions = (int[][])Array.newInstance(int.class, new int[]{6, 2});
      this.descPositions = (int[][])Array.newInstance(int.class, new int[]{3, 2});
   }

   public final void load() {
      // Positions are read after jumping to frame 1, so they are the part positions in that frame.
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_planter_item_list.dat", this.partPaths[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_planter_item_list.dat", this.partPaths[1]);
      NativeUImanager.gotoFrame("/ui/island/island_planter_item_list.dat", 1);
      int[][] positions = (int[][])Array.newInstance(int.class, new int[]{6, 4});
      positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName0");
      positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName1");
      positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName2");
      positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName3");
      positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemName4");
      positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "iw_use_center");
      // Height of the first name slot; draw() uses it as the font size.
      this.rowHeight = positions[0][3] - positions[0][1];

      int i;
      for(i = 0; i < this.itemPositions.length; ++i) {
         this.itemPositions[i][0] = positions[i][0];
         this.itemPositions[i][1] = positions[i][1];
      }

      positions = (int[][])Array.newInstance(int.class, new int[]{3, 4});
      positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "iw_desc_str");
      positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "iw_colon_str");
      positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "iw_sum_center");
      this.descWidth = positions[0][3] - positions[0][1];
      // Index 2 is the right edge, matching the drawTextRight call in draw().
      this.descPositions[0][0] = positions[0][2];
      this.descPositions[0][1] = positions[0][1];

      for(i = 1; i < positions.length; ++i) {
         this.descPositions[i][0] = positions[i][0];
         this.descPositions[i][1] = positions[i][1];
      }

      this.pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "page_center");
      // Empties any list left from an earlier load before the field is replaced.
      if (this.items != null) {
         this.items.clear();
      }

      this.items = new Vector();
      Vector<CultivationPlant> itemTemp = new Vector();
      itemTemp = CultivationManager.getInstance().getPlants();
      int count = itemTemp.size();
      int iter = 0;

      // The outer loop body runs once: the inner loop consumes every plant and the code after it
      // returns.
      while(true) {
         // only plants whose stock state is 1 or 3 are listed
         while(iter < count) {
            if (itemTemp.get(iter).getStock() != 1 && itemTemp.get(iter).getStock() != 3) {
               ++iter;
            } else {
               this.items.add(itemTemp.get(iter));
               ++iter;
            }
         }

         this.selectedIndex = -1;
         int[] firstHit = NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemHit0");
         // Example: if itemHit0's top is 200 and itemHit1's top is 240, the step is 40. The drag
         // code in handleTouch() divides by this value.
         this.scrollStep = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_planter_item_list.dat", "itemHit1")[1] - firstHit[1]);
         this.prevSize = 0;
         this.scrollBarY = 84;
         this.scrollIndex = 0;
         this.scrollReset = 0;
         return;
      }
   }

   private int scrollReset;

   /**
    * Lays out the scroll bar only when the list size has changed, then applies any pending bar
    * position. Example with more than five items: size 10 gives scaleY 5.0, scrollIndex 3 becomes
    * 2, and scrollBarY becomes 2 * 140 / 10 = 28.
    */
   public final void updateScroll() {
      int size = this.items.size();
      if (size != this.prevSize) {
         if (size > 5) {
            float scaleY = 50.0F / (float)size;
            if (this.scrollIndex > 0) {
               --this.scrollIndex;
            }

            NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 1.0F, scaleY);
            this.scrollBarY = this.scrollIndex * 140 / size;
            this.prevSize = size;
            this.scrollDirty = true;
         } else {
            // With five or fewer items every row fits, so the bar is moved back to the origin, its
            // three parts are collapsed to zero height and scrolling is reset.
            NativeUImanager.changePosition("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 0, 0);
            NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_top", 1.0F, 0.0F);
            NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 1.0F, 0.0F);
            NativeUImanager.changeScale("/ui/island/island_planter_item_list.dat", "iw_scroll_end", 1.0F, 0.0F);
            this.scrollBarY = 0;
            this.scrollIndex = 0;
            this.prevSize = size;
         }
      }

      // Pushes a position set here or in handleTouch() to the bar part once, then clears the flag.
      if (this.scrollDirty) {
         NativeUImanager.changePosition("/ui/island/island_planter_item_list.dat", "iw_scroll_ber", 0, this.scrollBarY);
         this.scrollDirty = false;
      }

   }

   public final void draw() {
      NativeUImanager.drawSsaOne("/ui/island/island_planter_item_list.dat");
      GlGraphics.setFontSize(this.rowHeight);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawTextCentered(ISFramework.getString("planter_select_topic"), this.pageCenter[0], this.pageCenter[1]);
      int count = this.items.size();

      int i;
      // Draws at most five rows, starting at scrollIndex and stopping early at the end of the
      // list; the selected row gets its own colour.
      for(i = 0; this.scrollIndex + i < count && i < 5; ++i) {
         CultivationPlant plant = this.items.get(this.scrollIndex + i);
         if (this.selectedIndex == this.scrollIndex + i) {
            GlGraphics.setDrawColor(-1);
         } else {
            GlGraphics.setDrawColor(-8947849);
         }

         // A plant id of 0 is shown with the planter_empty text instead of a name.
         if (plant.getPlantId() != 0) {
            GlGraphics.drawText(plant.getName(), this.itemPositions[i][0], this.itemPositions[i][1]);
         } else {
            GlGraphics.drawText(ISFramework.getString("planter_empty"), this.itemPositions[i][0], this.itemPositions[i][1]);
         }
      }

      // The use label is drawn in the selected colour only while a planter is chosen.
      if (this.selectedIndex != -1) {
         GlGraphics.setDrawColor(-1);
      } else {
         GlGraphics.setDrawColor(-8947849);
      }

      GlGraphics.drawTextCentered(ISFramework.getString("use"), this.itemPositions[5][0], this.itemPositions[5][1]);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawTextRight(ISFramework.getString("seed_item_name"), this.descPositions[0][0], this.descPositions[0][1]);
      // %2s pads the colon to two characters, giving " :".
      GlGraphics.drawText(String.format("%2s", ":"), this.descPositions[1][0], this.descPositions[1][1]);
      // Shows the size of the whole filtered list, not just the visible rows.
      GlGraphics.drawText(String.format("%d", count), this.descPositions[2][0], this.descPositions[2][1]);
   }

   public final void handleTouch() {
      int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_planter_item_list.dat");

      // Touch results come in pairs: the even slot names the part and the odd slot names the
      // event. The odd slot of partPositions is read as the touch y.
      for(int iter = 0; iter < touchCount; iter += 2) {
         String partName = NativeUImanager.partNames[iter];
         int i;
         if (NativeUImanager.partNames[iter + 1].equals("DOWN")) {
            for(i = 1; i < 6; ++i) {
               // Hit part k maps to the item at scrollIndex + k; touches past the end of the list
               // are ignored. Example: with scrollIndex 3, itemHit2 selects index 5 if there are
               // at least 6 items.
               if (partName.equals("itemHit" + (i - 1)) && i - 1 + this.scrollIndex < this.items.size()) {
                  ISFramework.consumeTouch(iter);
                  this.selectedIndex = i - 1 + this.scrollIndex;
               }
            }

            if (partName.equals("scrollAreaHit")) {
               this.lastScrollY = NativeUImanager.partPositions[iter + 1];
            }

            // Confirming sets the target slot, uses inventory item 55056, switches the island
            // manager to phase 1 and spawns an object at the avatar's position for the camera to
            // follow.
            if (this.selectedIndex != -1 && partName.equals("iw_use_hit")) {
               CultivationManager.getInstance().setTargetSlot(this.items.get(this.selectedIndex).getSlot());
               ItemInventory.getInstance().useItem(55056);
               ISFramework.consumeTouch(iter);
               IslandManager2.getInstance().onMenuChoice(1);
               IslandManager2.getInstance().setPhase(1);
               int objId;
               // The two layout modes differ only in the frame chosen in island_select_obj.dat (4
               // or 3).
               if (GameConfig.islandLayoutMode == 1) {
                  IslandDetail.setSelectedTab(2);
                  NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
                  objId = IslandManager2.getInstance().spawnAtPosition(PlayerAvatar.getInstance().getPosition());
                  IslandStore.getStore().setCameraMode(2, objId);
                  ActionLog.getInstance().flush();
                  IslandDetail.setPendingMode(4);
               } else {
                  IslandDetail.setSelectedTab(2);
                  NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 3);
                  objId = IslandManager2.getInstance().spawnAtPosition(PlayerAvatar.getInstance().getPosition());
                  IslandStore.getStore().setCameraMode(2, objId);
                  ActionLog.getInstance().flush();
                  IslandDetail.setPendingMode(4);
               }
            }
         } else if (NativeUImanager.partNames[iter + 1].equals("MOVE") && partName.equals("scrollAreaHit") && this.items.size() != 0) {
            // The delta is positive when the finger moves up, and integer division truncates
            // toward zero. Example: step 40, lastScrollY 300 and touch y 210 give delta 90, which
            // is 2 steps; lastScrollY becomes 220 and the remaining 10 pixels carry over.
            i = this.lastScrollY - NativeUImanager.partPositions[iter + 1];
            int steps = i / this.scrollStep;
            this.lastScrollY -= this.scrollStep * steps;
            if (steps != 0) {
               // Clamped to the range 0 to size - 5. For example, 7 items allow at most index 2.
               // With five or fewer items the upper bound is 0 or negative, so the max with 0
               // gives 0.
               int newIdx = Math.max(Math.min(steps + this.scrollIndex, this.items.size() - 5), 0);
               if (this.scrollIndex != newIdx) {
                  this.scrollIndex = newIdx;
                  // Example: scrollIndex 2 with 7 items gives a bar offset of 2 * 140 / 7 = 40.
                  this.scrollBarY = this.scrollIndex * 140 / this.items.size();
                  this.scrollDirty = true;
               }
            }
         }
      }

   }
}
