/*
 * Lists harvested items from CultivationManager's harvest list in a five-row scrolling window,
 * shows details for the selected item, and lets the player take or discard it after a confirmation
 * dialog. load() must run first: it reads layout positions, creates the MessageDialog and binds
 * items to the harvest list. handleTouch() either passes input to the open dialog or handles row
 * selection, dragging and the two action buttons; the buttons open a choice and record
 * pendingAction. updateScroll() then acts on the dialog result, reporting through NativeConnection
 * and removing the entry, and keeps the scroll bar in step with the list size. draw() renders the
 * rows, the details and the counts, and draws the dialog last.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.cultivation.CultivationPlant;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.lang.reflect.Array;
import java.util.Vector;

public final class HarvestListScreen {
   private static final String[] partPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   private int rowHeight;
   Vector<CultivationPlant> items;
   private int selectedIndex;
   /**
    * Chooses what draw() shows for the selected item: comments when 0, info lines otherwise.
    */
   private int detailMode;
   /**
    * Rows 0-9 hold name and quantity pairs for the five visible rows. Row 10 is the description,
    * rows 11-12 are the two buttons, and rows 13-15 are the count, the slash and the maximum.
    */
   private int[][] itemPositions;
   private int[] pageCenter;
   private MessageDialog menu;
   // 2: take the harvested item, 1: throw it away
   private byte pendingAction;
   private int scrollStep = 0;
   int scrollIndex;
   boolean scrollDirty = false;
   /**
    * Scroll bar offset in pixels, computed as scrollIndex * 140 / size.
    */
   int scrollBarY = 84;
   private int lastScrollY;
   /**
    * List size at the last scroll bar layout, reset to 0 by load().
    */
   int prevSize;

   /**
    * Static, so the layout that load() registers can be released without an instance.
    */
   public static void releaseResources() {
      NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_harvest_list.dat");
   }

   public final void load() {
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_cultivation_harvest_list.dat", partPaths[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_cultivation_harvest_list.dat", partPaths[1]);
      NativeUImanager.gotoFrame("/ui/island/island_cultivation_harvest_list.dat", 1);
      this.itemPositions = (int[][])Array.newInstance(int.class, new int[]{16, 2});
      int[][] positions = (int[][])Array.newInstance(int.class, new int[]{16, 4});
      positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_name_str");
      positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_qty_str");
      positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_name_str");
      positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_qty_str");
      positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item3_name_str");
      positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item3_qty_str");
      positions[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item4_name_str");
      positions[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item4_qty_str");
      positions[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item5_name_str");
      positions[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item5_qty_str");
      positions[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_desc_str");
      positions[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_use_str0");
      positions[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_use_str1");
      positions[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_num");
      positions[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_slash");
      positions[15] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_max");
      // Height of the first name slot; draw() uses it as the font size.
      this.rowHeight = positions[0][3] - positions[0][1];

      int i;
      for(i = 0; i < this.itemPositions.length; ++i) {
         this.itemPositions[i][0] = positions[i][0];
         this.itemPositions[i][1] = positions[i][1];
      }

      this.pageCenter = new int[4];
      // The array created on the line above is replaced at once by the part's position array.
      this.pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "page_center");
      this.selectedIndex = -1;
      int[] firstHit = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_hit");
      // Vertical distance between two hit rows, used as the drag size of one row; handleTouch()
      // divides by it.
      this.scrollStep = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_hit")[1] - firstHit[1]);
      this.prevSize = 0;
      this.scrollBarY = 84;
      this.scrollIndex = 0;
      // The bar parts are collapsed here because an empty list keeps size equal to prevSize (0),
      // so updateScroll() would never hide them.
      NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_top", 1.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_end", 1.0F, 0.0F);
      this.menu = new MessageDialog();
      MessageDialog.loadResources();
      this.menu.init();
      // The list is read after the dialog exists, because updateScroll() and handleTouch() use
      // both.
      this.items = CultivationManager.getInstance().getHarvestList();
      this.pendingAction = 0;
   }

   public final void updateScroll() {
      // Result 0 with a pending action sends the item id, bonus and action code, then removes the
      // selected entry. Clearing pendingAction stops the send from repeating on later frames while
      // the dialog still reports done. The message-only dialog for a full inventory leaves
      // pendingAction at 0, so it sends nothing.
      if (this.menu.isDone() && this.menu.getResult() == 0 && this.pendingAction != 0) {
         NativeConnection.setHarvestListUpdate(this.items.get(this.selectedIndex).getItemId(),
               this.items.get(this.selectedIndex).getBonus(), this.pendingAction);
         CultivationManager.getInstance().getHarvestList().remove(this.selectedIndex);
         this.selectedIndex = -1;
         this.pendingAction = 0;
      } else if (this.menu.isDone() && this.menu.getResult() == 1) {
         byte action = this.pendingAction;
         this.pendingAction = 0;
      }

      // The result above is read before the dialog updates in this frame.
      this.menu.update();
      int size = this.items.size();
      if (size != this.prevSize) {
         // Example: 10 items give scaleY 5.0, scrollIndex 3 becomes 2, and the bar offset becomes
         // 2 * 140 / 10 = 28.
         if (size > 5) {
            float scaleY = 50.0F / (float)size;
            if (this.scrollIndex > 0) {
               --this.scrollIndex;
            }

            NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0F, scaleY);
            this.scrollBarY = this.scrollIndex * 140 / size;
            this.prevSize = size;
            this.scrollDirty = true;
         } else {
            NativeUImanager.changePosition("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 0, 0);
            NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_top", 1.0F, 0.0F);
            NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0F, 0.0F);
            NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_end", 1.0F, 0.0F);
            this.scrollBarY = 0;
            this.scrollIndex = 0;
            this.prevSize = size;
         }
      }

      // Pushes a position set here or in handleTouch() to the bar part once, then clears the flag.
      if (this.scrollDirty) {
         NativeUImanager.changePosition("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 0, this.scrollBarY);
         this.scrollDirty = false;
      }

   }

   public final void handleTouch() {
      int touchCount;
      // While the dialog is open it takes all input, and the list ignores touches.
      if (this.menu.isOpen()) {
         this.menu.handleInput();
      } else {
         touchCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_harvest_list.dat");

         // Touch results come in pairs: the even slot names the part and the odd slot names the
         // event. The odd slot of partPositions is read as the touch y.
         for(int iter = 0; iter < touchCount; iter += 2) {
            String partName = NativeUImanager.partNames[iter];
            int i;
            if (NativeUImanager.partNames[iter + 1].equals("DOWN")) {
               for(i = 1; i < 6; ++i) {
                  // Hit parts are numbered from 1, so item3_hit with scrollIndex 2 selects index 4
                  // if that entry exists.
                  if (partName.equals("item" + i + "_hit") && i - 1 + this.scrollIndex < this.items.size()) {
                     ISFramework.consumeTouch(iter);
                     this.selectedIndex = i - 1 + this.scrollIndex;
                  }
               }

               if (partName.equals("scrollarea_hit")) {
                  this.lastScrollY = NativeUImanager.partPositions[iter + 1];
               }

               // Item data is fetched for each DOWN event once a row is selected, even when the
               // touch hits neither button.
               if (this.selectedIndex != -1) {
                  CultivationPlant plant = this.items.get(this.selectedIndex);
                  ItemData itemData = NativeConnection.getItem(plant.getItemId());
                  Item item = new Item(itemData);
                  if (partName.equals("iw_use_hit0")) {
                     // This return ends the whole method, so any later touch pairs in this frame
                     // are not handled.
                     if (item.isFixedStats() || plant.getBonus() == 0) {
                        return;
                     }

                     // A full inventory shows a plain message and clears the selection; no action
                     // is recorded.
                     if (ItemInventory.getInstance().getItemCount() == ItemInventory.getInstance().getCapacity()) {
                        this.menu.showMessage(new String[]{"", ISFramework.getString("harvest_menu_item_full")}, ISFramework.getString("ok"));
                        this.selectedIndex = -1;
                        return;
                     }

                     // Records action 2 so that updateScroll() sends it once the dialog returns
                     // result 0.
                     this.menu.showChoice(new String[]{"＜" + item.getNameWithRefine() + "＞", ISFramework.getString("harvest_item_get_check")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                     this.pendingAction = 2;
                     ISFramework.consumeTouch(iter);
                  } else if (partName.equals("iw_use_hit1")) {
                     if (item.isFixedStats() || plant.getBonus() == 0) {
                        return;
                     }

                     // Discarding does not check inventory space; it records action 1.
                     this.menu.showChoice(new String[]{"＜" + item.getNameWithRefine() + "＞", ISFramework.getString("harvest_item_throw_check")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                     this.pendingAction = 1;
                     ISFramework.consumeTouch(iter);
                  }
               }
            } else if (NativeUImanager.partNames[iter + 1].equals("MOVE") && partName.equals("scrollarea_hit") && this.items.size() != 0) {
               // The delta is positive when the finger moves up, and only whole steps move
               // lastScrollY. Example: step 40 with a 90-pixel delta moves 2 rows and carries 10
               // pixels.
               i = this.lastScrollY - NativeUImanager.partPositions[iter + 1];
               int steps = i / this.scrollStep;
               this.lastScrollY -= this.scrollStep * steps;
               if (steps != 0) {
                  // Clamped to 0 to size - 5, so 7 items allow at most index 2, and five or fewer
                  // items always give 0.
                  int newIdx = Math.max(Math.min(steps + this.scrollIndex, this.items.size() - 5), 0);
                  if (this.scrollIndex != newIdx) {
                     this.scrollIndex = newIdx;
                     this.scrollBarY = this.scrollIndex * 140 / this.items.size();
                     this.scrollDirty = true;
                  }
               }
            }
         }
      }

   }

   public final void draw() {
      NativeUImanager.drawSsaOne("/ui/island/island_cultivation_harvest_list.dat");
      GlGraphics.setDrawColor(-1);
      GlGraphics.setFontSize(this.rowHeight);
      GlGraphics.drawTextCentered(ISFramework.getString("harvest_topic"), this.pageCenter[0], this.pageCenter[1]);
      int count = this.items.size();

      int i;
      // At most five rows are drawn from scrollIndex. The row colour depends on whether the item
      // is bound.
      for(i = 0; this.scrollIndex + i < count && i < 5; ++i) {
         CultivationPlant plant = this.items.get(this.scrollIndex + i);
         ItemData itemData = NativeConnection.getItem(plant.getItemId());
         Item item = new Item(itemData);
         if (item.isBound()) {
            GlGraphics.setDrawColor(-3644316);
         } else {
            GlGraphics.setDrawColor(-6515564);
         }

         if (this.selectedIndex == this.scrollIndex + i) {
            // For the selected row, its comments or info lines are drawn in the description area.
            int[] descPosition = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_desc_str");
            String[] lines;
            if (this.detailMode == 0) {
               lines = item.getComments();
            } else {
               lines = item.getInfoLines();
            }

            int j;
            int drawX;
            GlGraphics.setDrawColor(-1);

            // even lines are left-aligned, odd lines right-aligned on the same row
            for(j = 0; j < lines.length; ++j) {
               if (j % 2 == 0) {
                  drawX = descPosition[0];
               } else {
                  drawX = (int)((float)descPosition[2] - GlGraphics.measureText(lines[j]));
               }

               // Lines are paired per row. For example, j = 3 is drawn on row 1 (top + rowHeight),
               // right-aligned so that it ends at the part's right edge.
               GlGraphics.drawText(lines[j], drawX, descPosition[1] + j / 2 * this.rowHeight);
            }

            // The selected row's name then uses its own colour, which differs for bound items.
            if (item.isBound()) {
               GlGraphics.setDrawColor(-39786);
            } else {
               GlGraphics.setDrawColor(-1);
            }
         }

         // Visible row i uses slots 2i (name) and 2i + 1 (bonus); for example, i = 2 uses slots 4
         // and 5.
         int row = i * 2;
         GlGraphics.drawText(item.getNameWithRefine(), this.itemPositions[row][0], this.itemPositions[row][1]);
         // %1$5d right-aligns the bonus in five characters.
         GlGraphics.drawText(String.format("%1$5d", plant.getBonus()), this.itemPositions[row + 1][0], this.itemPositions[row + 1][1]);
      }

      // Both button labels are drawn in the active colour only while a row is selected.
      if (this.selectedIndex != -1) {
         GlGraphics.setDrawColor(-1);
      } else {
         GlGraphics.setDrawColor(-8947849);
      }

      GlGraphics.drawText(ISFramework.getString("harvest_item_get"), this.itemPositions[11][0], this.itemPositions[11][1]);
      GlGraphics.drawText(ISFramework.getString("harvest_item_throw"), this.itemPositions[12][0], this.itemPositions[12][1]);
      GlGraphics.setDrawColor(-1);
      // The list size and the fixed maximum of 30 are each padded to four characters around the
      // slash.
      GlGraphics.drawTextCentered(String.format("%1$4d", count), this.itemPositions[13][0], this.itemPositions[13][1]);
      GlGraphics.drawText("/", this.itemPositions[14][0], this.itemPositions[14][1]);
      GlGraphics.drawTextCentered(String.format("%1$4d", 30), this.itemPositions[15][0], this.itemPositions[15][1]);
      // The dialog is drawn last so that it covers the list.
      this.menu.draw();
   }
}
