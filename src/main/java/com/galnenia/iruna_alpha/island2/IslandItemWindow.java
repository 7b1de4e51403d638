/*
 * Runs an island item window with five list tabs, each filled from ItemInventory, and draws five
 * visible rows, a description block, action button labels and a tab heading from the native layout
 * file. Scrolling follows one of two paths picked by GameConfig.touchScrollEnabled: a
 * ScrollController when it is 1, or manual drag handling with a drawn scroll bar when it is 0.
 * Touches on action buttons set pendingAction and open a MessageDialog, and updateState later acts
 * on the dialog's result. loadLayout must run before drawScreen, updateInput or updateState,
 * because it creates the dialog, the starting list and the part positions those methods read.
 * updateState reloads the current tab's list on every call, so items tracks the inventory from
 * frame to frame.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.ItemInfo;
import com.galnenia.iruna_alpha.island.ItemInventory;
import com.galnenia.iruna_alpha.island.LandSettings;
import com.galnenia.iruna_alpha.island.MapObject;
import com.galnenia.iruna_alpha.island3.PetHouseManager;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * State is shared between the input, update and draw methods: input handlers change tabIndex,
 * selectedIndex and pendingAction, updateState acts on them, and drawScreen reads them back each
 * frame.
 */
public final class IslandItemWindow extends MenuScreen {
	/**
	 * loadLayout loads the first entry as the base layout and adds each later entry as a bitmap
	 * file to the same layout.
	 */
	private static final String[] ssaFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat" };
	/**
	 * loadLayout reads entries 0 to 3 as tab heading parts, each from the frame where that heading
	 * appears.
	 */
	private static final String[] iconNames = { "icon_str0", "icon_str1", "icon_str2", "icon_str3", "sw_equip_str", "sw_ore_str", "sw_charge_str" };
	/**
	 * Headings drawn for tabs 1 and 4, tab 2, and tab 3, in that order.
	 */
	private static final String[] islandSetLabels = { ISFramework.c("island_item_set"), ISFramework.c("island_item_set_yet"), ISFramework.c("island_item_set_yet_ch") };
	/**
	 * drawScreen uses entry 0 on the first button, entry 1 on the second, entry 3 on tabs 2 and 3,
	 * and entry 4 on tab 4.
	 */
	private static final String[] actionLabels = { ISFramework.c("island_item_pick"), ISFramework.c("island_item_change"), ISFramework.c("island_item_select"), ISFramework.c("island_item_put"), ISFramework.c("island_item_look") };
	/**
	 * Current list tab, 1 to 5; loadItemList maps it to an inventory list and updateState maps it
	 * to a layout frame.
	 */
	private int tabIndex;
	/**
	 * Vertical distance between the first two item hit areas, set in loadLayout; it stays 0 until
	 * then, and the manual drag code divides by it.
	 */
	private int rowSpacing;
	/**
	 * Index of the first visible row in manual scroll mode; the drag code keeps it between 0 and
	 * items.size() - 5.
	 */
	int scrollOffset;
	/**
	 * Set whenever scrollBarY changes; updateState then moves the bar part and clears it.
	 */
	boolean scrollChanged;
	private Vector<ItemInfo> items;
	/**
	 * Scroll bar offset, computed as scrollOffset * 140 / items.size().
	 */
	int scrollBarY;
	/**
	 * Index into items, or -1 when no row is selected.
	 */
	int selectedIndex;
	/**
	 * 0 shows an item's name lines in the description area; any other value shows its description
	 * lines.
	 */
	private int descMode;
	/**
	 * List size last handled by updateState; setting it to 0 forces the scroll bar to be resized
	 * on the next update.
	 */
	int lastListSize;
	/**
	 * Switches the charge list between filtered and unfiltered native loads each time the discard
	 * button is pressed.
	 */
	private int discardMode;
	boolean pendingRefresh;
	/**
	 * 23 x/y pairs: 0 to 9 are name and quantity positions for the five rows, 10 to 16 are text
	 * and counter parts, and 17 to 20 are tab headings.
	 */
	private int[][] listPositions;
	/**
	 * Centres of the use, order, discard and lock buttons, in that order.
	 */
	private int[][] buttonPositions;
	/**
	 * Y where the current drag is anchored; it advances only by the distance already turned into
	 * scroll steps.
	 */
	private int dragStartY;
	/**
	 * Font size and line pitch for all text in drawScreen, taken from a part's height in
	 * loadLayout.
	 */
	private int descLineHeight;
	/**
	 * Layout key passed to every NativeUImanager call for this window.
	 */
	private String uiFilePath;
	private MessageDialog dialog;
	/**
	 * Id of the dialog waiting for a result, matching the cases in showDialog; 0 means none.
	 */
	private int pendingAction;
	/**
	 * Used only when GameConfig.touchScrollEnabled is 1.
	 */
	private ScrollController touchState;

	public IslandItemWindow() {
		this.tabIndex = 1;
		this.rowSpacing = 0;
		this.scrollOffset = 0;
		this.scrollChanged = false;
		this.scrollBarY = 84;
		this.pendingAction = 0;
		this.touchState = new ScrollController();
		int[] dims = { 23, 2 };
		// Same result as new int[23][2], sized to match the 23-row work array in loadLayout.
		this.listPositions = (int[][])Array.newInstance(Integer.TYPE, dims);
		int[] dims1 = { 4, 2 };
		this.buttonPositions = (int[][])Array.newInstance(Integer.TYPE, dims1);
		// A second layout file is used when GameConfig.islandFileVariant is 1.
		if(GameConfig.islandFileVariant == 1) {
			this.uiFilePath = new String("/ui/island/island_item_2.dat");
		}
		else {
			this.uiFilePath = new String("/ui/island/island_item.dat");
		}
	}

	/**
	 * Opens the dialog for an id that matches a pendingAction value. Ids 2, 5 and 9 are yes/no
	 * confirmations; the rest take a single button. Cases 6 to 8 pass their text lines directly,
	 * and updateState chains them as 6 then 7 then 8.
	 */
	private void showDialog(int dialogId) {
		switch(dialogId) {
		case 1:
			this.dialog.openChoicesWithButton(new String[]{ISFramework.c("obj_is_max"), ISFramework.c("please_pick_up")}, ISFramework.c("ok"));
			break;
		case 2:
			this.dialog.showConfirm(new String[]{ISFramework.c("format_island_select_obj_pick"), ISFramework.c("are_you_ok")}, ISFramework.c("yes"), ISFramework.c("no"));
			break;
		case 3:
			this.dialog.showNotice(new String[]{"", ISFramework.c("island_not_pick_obj")}, ISFramework.c("ok"));
			break;
		case 4:
			this.dialog.showNotice(new String[]{"", ISFramework.c("cant_have_pet_more")}, ISFramework.c("ok"));
			break;
		case 5:
			this.dialog.showConfirm(new String[]{ISFramework.c("format_island_obj_pick_all"), ISFramework.c("are_you_ok")}, ISFramework.c("yes"), ISFramework.c("no"));
			break;
		case 6:
			this.dialog.showNotice(new String[]{"\u8cfc\u5165\u3057\u305f\u5cf6\u30aa\u30d6\u30b8\u30a7\u304c\u672a\u914d\u7f6e\u6b04\u306b", "\u8868\u793a\u3055\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3002", "\u8cfc\u5165\u306f\u6b63\u5e38\u306b\u884c\u308f\u308c\u3066\u304a\u308a\u307e\u3059\u304c", "\u30a2\u30a4\u30c6\u30e0\u6b04\u306e\u8868\u793a\u306b\u9045\u5ef6\u304c"}, ISFramework.c("next"));
			break;
		case 7:
			this.dialog.showNotice(new String[]{"\u767a\u751f\u3057\u3066\u3044\u308b\u53ef\u80fd\u6027\u304c\u3054\u3056\u3044\u307e\u3059\u3002", "\u672a\u914d\u7f6e\u6b04\u306e\u8868\u793a\u53cd\u6620\u307e\u3067", "\u4eca\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002"}, ISFramework.c("next"));
			break;
		case 8:
			this.dialog.showNotice(new String[]{"", "\u3054\u8ff7\u60d1\u3092\u304a\u639b\u3051\u3057\u307e\u3057\u3066", "\u5927\u5909\u7533\u3057\u8a33\u3054\u3056\u3044\u307e\u305b\u3093\u3002"}, ISFramework.c("ok"));
			break;
		case 9:
			// Formats the selected item's display name into the message, so selectedIndex must be
			// a valid row when id 9 is shown.
			this.dialog.showConfirm(ISFramework.e(String.format(ISFramework.c("put_celestial_sphere"), new Object[]{this.items.get(this.selectedIndex).getDisplayName()})), ISFramework.c("yes"), ISFramework.c("no"));
		}

	}

	/**
	 * Handles tab switching, row selection and manual drag scrolling. updateTouchParts returns how
	 * many entries of partNames are in use, and those entries come in pairs of part name and event
	 * name. Each pair's Y value is read from partPositions at the event slot.
	 */
	private void handleTouchInput() {
		int selectedRow;
		if(GameConfig.touchScrollEnabled == 1) {
			// The controller is given the item count so it can bound scrolling, and the selection
			// is copied back only when the controller reports a change.
			this.touchState.handleTouchEvents(this.items.size());
			if(this.touchState.isChanged()) {
				this.selectedIndex = this.touchState.getSelectedIndex();
			}
		}
		int newY = NativeUImanager.updateTouchParts(this.uiFilePath);
		int i = 0;

		while(i < newY) {
			String touchedName = NativeUImanager.partNames[i];
			int touchY;
			if(NativeUImanager.partNames[i + 1].equals("DOWN")) {
				boolean changed = false;
				int slotNum;
				// The four tab icons map to tabs 1, 2, 3 and 5; tab 4 has no icon and is reached
				// only through the order button in updateInput.
				if(touchedName.equals("icon_hit0")) {
					ISFramework.a(i);
					this.tabIndex = 1;
					changed = true;
				}
				else if(touchedName.equals("icon_hit1")) {
					ISFramework.a(i);
					this.tabIndex = 2;
					changed = true;
				}
				else if(touchedName.equals("icon_hit2")) {
					ISFramework.a(i);
					this.tabIndex = 3;
					changed = true;
				}
				else if(touchedName.equals("icon_hit3")) {
					ISFramework.a(i);
					this.tabIndex = 5;
					changed = true;
				}

				if(changed) {
					// Any tab change clears the selection, reloads the list, shows the tab's frame
					// and scrolls back to the top.
					this.selectedIndex = -1;
					this.loadItemList();
					NativeUImanager.gotoFrame(this.uiFilePath, this.tabIndex);
					this.scrollOffset = 0;
					if(GameConfig.touchScrollEnabled == 1) {
						this.touchState.resetSelection();
						this.touchState.resetTouch();
					}
					else {
						// In manual mode the bar goes back to the top and its parts collapse to
						// zero height, and lastListSize = 0 makes updateState size the bar again
						// for the new list.
						NativeUImanager.changePosition(this.uiFilePath, "iw_scroll_ber", 0, 0);
						NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_top", 1.0F, 0.0F);
						NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_ber", 1.0F, 0.0F);
						NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_end", 1.0F, 0.0F);
						this.lastListSize = 0;
						this.scrollBarY = 0;
					}
				}

				if(GameConfig.touchScrollEnabled == 0) {
					for(slotNum = 1; slotNum < 6; ++slotNum) {
						if(touchedName.equals("item" + slotNum + "_hit")) {
							// Visible slot 1 to 5 maps to a list row through scrollOffset; for
							// example, slot 3 with offset 4 selects row 6.
							selectedRow = slotNum - 1 + this.scrollOffset;
							// Rows past the end of the list are ignored, and selection is refused
							// while the island manager reports an active object.
							if(selectedRow < this.items.size() && !IslandManager2.getInstance().anyObjectActive()) {
								ISFramework.a(i);
								this.selectedIndex = selectedRow;
							}
						}
					}

					if(touchedName.equals("scrollarea_hit")) {
						// Marks where the drag starts, so later MOVE events can measure their
						// distance from it.
						this.dragStartY = NativeUImanager.partPositions[i + 1];
					}
				}
			}
			else if(NativeUImanager.partNames[i + 1].equals("MOVE") && GameConfig.touchScrollEnabled == 0 && touchedName.equals("scrollarea_hit")) {
				// Each half row of drag distance scrolls the list by one row
				int scrollDelta = (this.dragStartY - NativeUImanager.partPositions[i + 1]) * 2 / this.rowSpacing;
				// Only the distance used for whole steps is removed from the anchor, and the rest
				// carries into the next MOVE. With rowSpacing 40, anchor 200 and touch at 150,
				// scrollDelta = 50 * 2 / 40 = 2 and the anchor moves to 160.
				this.dragStartY -= this.rowSpacing * scrollDelta / 2;
				if(scrollDelta != 0) {
					// Clamped to 0 through size - 5; a list of five or fewer rows gives a negative
					// upper bound, so max with 0 keeps it at 0. For example, size 12, offset 6 and
					// delta 2 give min(8, 7) = 7, and the bar moves to 7 * 140 / 12 = 81.
					touchY = Math.max(Math.min(scrollDelta + this.scrollOffset, this.items.size() - 5), 0);
					if(this.scrollOffset != touchY) {
						this.scrollOffset = touchY;
						this.scrollBarY = this.scrollOffset * 140 / this.items.size();
						this.scrollChanged = true;
					}
				}
			}

			i += 2;
		}

	}

	/**
	 * Handles the use, order and discard buttons for tabs 2 and 3. Use places the selected item on
	 * the island: it checks the object cap, handles three special cases that return early, then
	 * consumes the item and switches the island manager into placement.
	 */
	private void handleActionInput() {
		int newY = NativeUImanager.updateTouchParts(this.uiFilePath);
		boolean isUsed = false;

		for(int i = 0; i < newY; i += 2) {
			String touchedName = NativeUImanager.partNames[i];
			if(NativeUImanager.partNames[i + 1].equals("DOWN")) {
				if(this.selectedIndex != -1) {
					if(touchedName.equals("iw_use_hit")) {
						// With the status flag set, hidden items can also be placed, and the pet
						// target may be cleared afterwards; without it, hidden items are skipped.
						if(PlayerAvatar.getInstance().hasStatusFlag()) {
							// At the object cap, dialog 1 is shown and nothing is consumed.
							if(IslandManager2.getInstance().getObjectCount() >= IslandManager2.maxObjects) {
								this.pendingAction = 1;
								this.showDialog(1);
							}
							else {
								// Each early return leaves a mode for IslandDetail or a dialog to
								// handle, and stops processing the remaining touch pairs for this
								// call.
								if(GameConfig.blockSpecialItem == 1 && this.items.get(this.selectedIndex).getSerial() == 55056) {
									IslandDetail.pendingMode = 8;
									return;
								}

								if(GameConfig.petHouseEnabled == 1 && PetHouseManager.getInstance().isAnimationState(this.items.get(this.selectedIndex).getDef())) {
									IslandDetail.pendingMode = 11;
									IslandDetail.setSubMode(this.items.get(this.selectedIndex).getSerial());
									return;
								}

								if(GameConfig.celestialSphereEnabled == 1 && this.items.get(this.selectedIndex).getDef() == 18) {
									this.pendingAction = 9;
									this.showDialog(9);
									return;
								}

								// Placement goes ahead whatever useItem returns; only its result
								// decides whether pendingMode 4 is set below.
								isUsed = ItemInventory.getInstance().useItem(this.items.get(this.selectedIndex).getSerial());
								IslandManager2.getInstance().deselect(-1);
								IslandManager2.getInstance().onMenuChoice(1);
								IslandManager2.getInstance().setPhase(1);
								IslandDetail.setSelectedTab(2);
								if(GameConfig.altFrameLayout == 1) {
									NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
								}
								else {
									NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 3);
								}

								// Spawns the new object at the player's position, and the returned
								// id becomes the camera target in mode 2.
								int newItem = IslandManager2.getInstance().spawnAtPosition(PlayerAvatar.getInstance().getPosition());
								IslandStore.getStore().setCameraMode(2, newItem);
								if(GameConfig.autoPetDeselect == 1) {
									PetManager.getInstance().clearTarget(-1);
								}
							}
						}
						else if(!this.items.get(this.selectedIndex).isHidden()) {
							if(IslandManager2.getInstance().getObjectCount() >= IslandManager2.maxObjects) {
								this.pendingAction = 1;
								this.showDialog(1);
							}
							else {
								if(GameConfig.blockSpecialItem == 1 && this.items.get(this.selectedIndex).getSerial() == 55056) {
									IslandDetail.pendingMode = 8;
									return;
								}

								if(GameConfig.petHouseEnabled == 1 && PetHouseManager.getInstance().isAnimationState(this.items.get(this.selectedIndex).getDef())) {
									IslandDetail.pendingMode = 11;
									IslandDetail.setSubMode(this.items.get(this.selectedIndex).getSerial());
									return;
								}

								if(GameConfig.celestialSphereEnabled == 1 && this.items.get(this.selectedIndex).getDef() == 18) {
									this.pendingAction = 9;
									this.showDialog(9);
									return;
								}

								isUsed = ItemInventory.getInstance().useItem(this.items.get(this.selectedIndex).getSerial());
								IslandManager2.getInstance().deselect(-1);
								IslandManager2.getInstance().onMenuChoice(1);
								IslandManager2.getInstance().setPhase(1);
								IslandDetail.setSelectedTab(2);
								if(GameConfig.altFrameLayout == 1) {
									NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
								}
								else {
									NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 3);
								}

								int newItem = IslandManager2.getInstance().spawnAtPosition(PlayerAvatar.getInstance().getPosition());
								IslandStore.getStore().setCameraMode(2, newItem);
							}
						}
					}

					if(isUsed) {
						IslandDetail.pendingMode = 4;
					}
				}

				// Order and discard need the status flag but not a selection.
				if(PlayerAvatar.getInstance().hasStatusFlag()) {
					if(touchedName.equals("iw_oder_hit")) {
						ISFramework.a(i);
						IslandManager2.getInstance();
						IslandManager2.syncIsland();
					}
					else if(touchedName.equals("iw_discard_hit")) {
						ISFramework.a(i);
						// Each press alternates between the filtered and the unfiltered native
						// charge load, then takes the island item list again.
						if(this.discardMode == 0) {
							NativeConnection.loadChargeIslandItemsFiltered();
							this.items = ItemInventory.getInstance().getIslandItems();
							this.discardMode = 1;
						}
						else {
							NativeConnection.loadChargeIslandItems();
							this.items = ItemInventory.getInstance().getIslandItems();
							this.discardMode = 0;
						}
					}
				}
			}
		}

	}

	/**
	 * Replaces items with the list for the current tab; tab 5 first loads the sell items. A
	 * tabIndex outside 1 to 5 leaves items unchanged.
	 */
	private void loadItemList() {
		switch(this.tabIndex) {
		case 1:
			this.items = ItemInventory.getInstance().getItems(0);
			break;
		case 2:
			this.items = ItemInventory.getInstance().getItems(1);
			break;
		case 3:
			this.items = ItemInventory.getInstance().getIslandItems();
			break;
		case 4:
			this.items = ItemInventory.getInstance().getItems(2);
			break;
		case 5:
			ItemInventory.getInstance().loadSellItems();
			this.items = ItemInventory.getInstance().getItems(3);
		}

	}

	/**
	 * Loads the layout and caches part positions, then resets the window to tab 1 with no
	 * selection and no dialog. getPartsPosition results are used here as left, top, right and
	 * bottom, so index 3 minus index 1 gives a part's height.
	 */
	public final void loadLayout() {
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, this.uiFilePath, ssaFiles[0], 1.0F);

		for(int i = 1; i < ssaFiles.length; ++i) {
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, this.uiFilePath, ssaFiles[i]);
		}

		NativeUImanager.gotoFrame(this.uiFilePath, 1);
		// Rows 0 to 20 are replaced by the arrays read below; rows 21 and 22 keep their zero
		// values, so listPositions entries 21 and 22 stay at (0, 0).
		int[] dims = { this.listPositions.length, 4 };
		int[][] itemInfo = (int[][])Array.newInstance(Integer.TYPE, dims);
		itemInfo[0] = NativeUImanager.getPartsPosition(this.uiFilePath, "item1_name_str");
		itemInfo[1] = NativeUImanager.getPartsPosition(this.uiFilePath, "item1_qty_str");
		itemInfo[2] = NativeUImanager.getPartsPosition(this.uiFilePath, "item2_name_str");
		itemInfo[3] = NativeUImanager.getPartsPosition(this.uiFilePath, "item2_qty_str");
		itemInfo[4] = NativeUImanager.getPartsPosition(this.uiFilePath, "item3_name_str");
		itemInfo[5] = NativeUImanager.getPartsPosition(this.uiFilePath, "item3_qty_str");
		itemInfo[6] = NativeUImanager.getPartsPosition(this.uiFilePath, "item4_name_str");
		itemInfo[7] = NativeUImanager.getPartsPosition(this.uiFilePath, "item4_qty_str");
		itemInfo[8] = NativeUImanager.getPartsPosition(this.uiFilePath, "item5_name_str");
		itemInfo[9] = NativeUImanager.getPartsPosition(this.uiFilePath, "item5_qty_str");
		itemInfo[10] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_desc_str");
		itemInfo[11] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_use_str");
		itemInfo[12] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_oder_str");
		itemInfo[13] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_discard_str");
		itemInfo[14] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_item_num");
		itemInfo[15] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_item_slash");
		itemInfo[16] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_item_max");
		NativeUImanager.gotoFrame(this.uiFilePath, 1);
		// Each tab heading is read after moving to the frame that shows it.
		itemInfo[17] = NativeUImanager.getPartsPosition(this.uiFilePath, iconNames[0]);
		NativeUImanager.gotoFrame(this.uiFilePath, 2);
		itemInfo[18] = NativeUImanager.getPartsPosition(this.uiFilePath, iconNames[1]);
		NativeUImanager.gotoFrame(this.uiFilePath, 2);
		itemInfo[19] = NativeUImanager.getPartsPosition(this.uiFilePath, iconNames[2]);
		NativeUImanager.gotoFrame(this.uiFilePath, 3);
		itemInfo[20] = NativeUImanager.getPartsPosition(this.uiFilePath, iconNames[3]);

		// Only x and y are kept from each part.
		for(int i = 0; i < this.listPositions.length; ++i) {
			this.listPositions[i][0] = itemInfo[i][0];
			this.listPositions[i][1] = itemInfo[i][1];
		}

		NativeUImanager.gotoFrame(this.uiFilePath, 1);
		// The first four work rows are reused for the button centres.
		itemInfo[0] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_use_center");
		itemInfo[1] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_oder_center");
		itemInfo[2] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_discard_center");
		itemInfo[3] = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_lock_center");

		for(int i = 0; i < this.buttonPositions.length; ++i) {
			this.buttonPositions[i][0] = itemInfo[i][0];
			this.buttonPositions[i][1] = itemInfo[i][1];
		}

		int[] firstHit = NativeUImanager.getPartsPosition(this.uiFilePath, "item1_hit");
		int secondHitY = NativeUImanager.getPartsPosition(this.uiFilePath, "item2_hit")[1];
		// The absolute difference makes the result independent of which hit area sits higher; for
		// example, Y values 100 and 140 give 40.
		this.rowSpacing = Math.abs(secondHitY - firstHit[1]);
		// Row 0 now holds the use-button centre part, so the text height comes from that part's
		// bottom minus its top.
		this.descLineHeight = itemInfo[0][3] - itemInfo[0][1];
		this.tabIndex = 1;
		NativeUImanager.gotoFrame(this.uiFilePath, this.tabIndex);
		this.items = ItemInventory.getInstance().getItems(0);
		this.selectedIndex = -1;
		this.lastListSize = 0;
		this.scrollOffset = 0;
		// Every other method uses the dialog, which is why loadLayout has to run first.
		this.dialog = new MessageDialog();
		this.dialog.reset();
		MessageDialog.setup();
		// The bar parts stay at zero height until updateState sizes them for a list longer than
		// five rows.
		NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_top", 1.0F, 0.0F);
		NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_ber", 1.0F, 0.0F);
		NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_end", 1.0F, 0.0F);
		this.descMode = 0;
		this.pendingRefresh = false;
		this.discardMode = 0;
		if(GameConfig.touchScrollEnabled == 1) {
			// Binds the controller to the viewport, first row and scroll bar parts, then sets five
			// visible rows.
			this.touchState.bindLayout(this.uiFilePath, "scrollarea_viewport", "scrollarea_viewport", "item1_hit", "iw_scroll_ber", "iw_scroll_back", "iw_scroll_back_hit");
			this.touchState.initialize(5, TouchState.TOUCH_UP);
		}

	}

	/**
	 * Draws the layout, then the list rows, the selected item's description, button labels, the
	 * tab heading, the object counter and, for some pending ids, the dialog.
	 */
	public final void drawScreen() {
		NativeUImanager.drawSsaOne(this.uiFilePath);
		GlGraphics.setFontSize(this.descLineHeight);
		GlGraphics.setDrawColor(-6515564);
		if(GameConfig.touchScrollEnabled == 1) {
			int[] bounds = this.touchState.getLayoutBounds();
			int[] trackBounds = this.touchState.getTrackBounds();
			int scrollPos = this.touchState.getScrollOffset();
			int size = this.items.size();
			int pageStart = this.touchState.getPageIndex();
			// One row beyond the five visible ones is drawn, so a partly scrolled row at the
			// bottom is still filled; the track viewport clips any overflow.
			int end = Math.min(pageStart + 5 + 1, size);
			GlGraphics.setViewport(trackBounds);

			for(; pageStart < end; ++pageStart) {
				ItemInfo item = this.items.get(pageStart);
				// The selected row is drawn brighter, and items with hasFlagTwo get a different
				// colour in both the selected and unselected state.
				GlGraphics.setDrawColor(pageStart != this.selectedIndex ? (item.hasFlagTwo() ? -3644316 : -6515564) : (item.hasFlagTwo() ? -39786 : -1));
				int x = this.listPositions[0][0] - bounds[0];
				// Row Y is the first row's position inside the viewport plus one rowSpacing per
				// row, minus the scroll offset; with a base of 10, spacing 40, row 3 and scroll
				// 100, it is 10 + 120 - 100 = 30.
				int y = this.listPositions[0][1] - bounds[1] + this.rowSpacing * pageStart - scrollPos;
				GlGraphics.drawText(item.getDisplayName(), x, y);
				int qx = this.listPositions[1][0] - bounds[0];
				int qy = this.listPositions[1][1] - bounds[1] + this.rowSpacing * pageStart - scrollPos;
				// The level is right-aligned in a five-character field.
				GlGraphics.drawText(String.format("%1$5d", new Object[]{Integer.valueOf(item.getLevel())}), qx, qy);
			}

			GlGraphics.resetViewport();
			// The bound check covers a list that has shrunk since the row was selected.
			if(this.selectedIndex != -1 && this.selectedIndex < size) {
				ItemInfo selected = this.items.get(this.selectedIndex);
				int[] descPos = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_desc_str");
				String[] lines;
				if(this.descMode == 0) {
					lines = selected.getNameLines();
				}
				else {
					lines = selected.getDescLines();
				}

				GlGraphics.setDrawColor(-1);

				// Even lines are left aligned, odd lines right aligned
				for(int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
					// An odd line ends at the part's right edge: its x is the right edge minus the
					// measured text width.
					int dx = lineIdx % 2 == 0 ? descPos[0] : (int)((float)descPos[2] - GlGraphics.measureText(lines[lineIdx]));
					int dy = descPos[1] + lineIdx / 2 * this.descLineHeight;
					GlGraphics.drawText(lines[lineIdx], dx, dy);
				}
			}
		}
		else {
			// At most five rows are drawn from scrollOffset, and fewer near the end of the list.
			for(int row = 0; this.scrollOffset + row < this.items.size() && row < 5; ++row) {
				ItemInfo item = this.items.get(this.scrollOffset + row);
				if(item.hasFlagTwo()) {
					GlGraphics.setDrawColor(-3644316);
				}
				else {
					GlGraphics.setDrawColor(-6515564);
				}

				// In manual mode the description is drawn only while the selected row is on
				// screen.
				if(this.selectedIndex == this.scrollOffset + row) {
					int[] descPos = NativeUImanager.getPartsPosition(this.uiFilePath, "iw_desc_str");
					String[] lines;
					if(this.descMode == 0) {
						lines = this.items.get(this.scrollOffset + row).getNameLines();
					}
					else {
						lines = this.items.get(this.scrollOffset + row).getDescLines();
					}

					GlGraphics.setDrawColor(-1);

					for(int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
						int dx = lineIdx % 2 == 0 ? descPos[0] : (int)((float)descPos[2] - GlGraphics.measureText(lines[lineIdx]));
						GlGraphics.drawText(lines[lineIdx], dx, descPos[1] + lineIdx / 2 * this.descLineHeight);
					}

					// After the description, the colour is set again for the selected row's own
					// name and level.
					if(item.hasFlagTwo()) {
						GlGraphics.setDrawColor(-39786);
					}
					else {
						GlGraphics.setDrawColor(-1);
					}
				}

				// Name and quantity positions alternate per row
				int slot = row * 2;
				GlGraphics.drawText(item.getDisplayName(), this.listPositions[slot][0], this.listPositions[slot][1]);
				GlGraphics.drawText(String.format("%1$5d", new Object[]{Integer.valueOf(item.getLevel())}), this.listPositions[slot + 1][0], this.listPositions[slot + 1][1]);
			}
		}

		// Tabs 1 and 4 show the first two action labels, plus a third on tab 4. Tabs 2 and 3 show
		// the place label, greyed when nothing is selected or the item is hidden. Tab 5 draws its
		// label grey, then draws it white on top when a row is selected.
		if(this.tabIndex != 1 && this.tabIndex != 4) {
			if(this.tabIndex == 2 || this.tabIndex == 3) {
				if(this.selectedIndex != -1) {
					if(!this.items.get(this.selectedIndex).isHidden()) {
						GlGraphics.setDrawColor(-1);
					}
					else {
						GlGraphics.setDrawColor(-8947849);
					}
				}
				else {
					GlGraphics.setDrawColor(-8947849);
				}

				GlGraphics.drawTextCentered(actionLabels[3], this.buttonPositions[0][0], this.buttonPositions[0][1]);
			}
			else if(this.tabIndex == 5) {
				GlGraphics.setDrawColor(-8947849);
				GlGraphics.drawTextCentered(ISFramework.c("use"), this.buttonPositions[0][0], this.buttonPositions[0][1]);
				if(this.selectedIndex != -1) {
					GlGraphics.setDrawColor(-1);
					GlGraphics.drawTextCentered(ISFramework.c("use"), this.buttonPositions[0][0], this.buttonPositions[0][1]);
				}
			}
		}
		else {
			if(this.selectedIndex != -1) {
				GlGraphics.setDrawColor(-1);
			}
			else {
				GlGraphics.setDrawColor(-8947849);
			}

			GlGraphics.drawTextCentered(actionLabels[0], this.buttonPositions[0][0], this.buttonPositions[0][1]);
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawTextCentered(actionLabels[1], this.buttonPositions[1][0], this.buttonPositions[1][1]);
			if(this.tabIndex == 4) {
				GlGraphics.drawTextCentered(actionLabels[4], this.buttonPositions[2][0], this.buttonPositions[2][1]);
			}
		}

		if(this.selectedIndex != -1) {
			GlGraphics.setDrawColor(-1);
			if(this.selectedIndex < this.items.size()) {
				;
			}
		}
		else {
			GlGraphics.setDrawColor(-8947849);
		}

		GlGraphics.setDrawColor(-1);
		// Tabs 1 and 4 share the same heading.
		switch(this.tabIndex) {
		case 1:
		case 4:
			GlGraphics.drawText(islandSetLabels[0], this.listPositions[17][0], this.listPositions[17][1]);
			break;
		case 2:
			GlGraphics.drawText(islandSetLabels[1], this.listPositions[18][0], this.listPositions[18][1]);
			break;
		case 3:
			GlGraphics.drawText(islandSetLabels[2], this.listPositions[19][0], this.listPositions[19][1]);
			break;
		case 5:
			GlGraphics.drawText(ISFramework.c("shortcut_pet"), this.listPositions[20][0], this.listPositions[20][1]);
		}

		// Shows the island's current object count against the shown maximum, for the tabs that
		// list placed objects.
		if(this.tabIndex == 1 || this.tabIndex == 4) {
			GlGraphics.drawText(String.format("%1$3d", new Object[]{Integer.valueOf(IslandManager2.getInstance().getObjectCount())}), this.listPositions[14][0], this.listPositions[14][1]);
			GlGraphics.drawText("/", this.listPositions[15][0], this.listPositions[15][1]);
			GlGraphics.drawText("128", this.listPositions[16][0], this.listPositions[16][1]);
		}

		// The dialog is drawn only while pendingAction holds one of these ids.
		switch(this.pendingAction) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
			this.dialog.draw();
			break;
		default:
			break;
		}

	}

	/**
	 * While the dialog is open it takes all input. Otherwise the shared touch handling runs first,
	 * then the buttons for the current tab.
	 */
	public final void updateInput() {
		if(this.dialog.isOpen()) {
			this.dialog.handleInput();
		}
		else {
			switch(this.tabIndex) {
			case 1:
			case 4:
				this.handleTouchInput();
				// Touch parts are read again after handleTouchInput, and the button pairs are
				// checked here.
				int startIdx = NativeUImanager.updateTouchParts(this.uiFilePath);

				for(int idx = 0; idx < startIdx; idx += 2) {
					String tdx = NativeUImanager.partNames[idx];
					if(NativeUImanager.partNames[idx + 1].equals("DOWN")) {
						if(this.selectedIndex != -1 && tdx.equals("iw_use_hit")) {
							// Asks for confirmation; updateState does the pick-up once the dialog
							// returns result 0.
							this.pendingAction = 2;
							this.showDialog(this.pendingAction);
							ISFramework.a(idx);
						}

						// The order button swaps between tabs 1 and 4 and resets the selection and
						// the manual scroll bar; updateState loads the new list on its next call.
						if(tdx.equals("iw_oder_hit")) {
							ISFramework.a(idx);
							if(this.tabIndex == 1) {
								this.tabIndex = 4;
							}
							else {
								this.tabIndex = 1;
							}

							this.selectedIndex = -1;
							NativeUImanager.gotoFrame(this.uiFilePath, this.tabIndex);
							this.scrollOffset = 0;
							NativeUImanager.changePosition(this.uiFilePath, "iw_scroll_ber", 0, 0);
							NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_top", 1.0F, 0.0F);
							NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_ber", 1.0F, 0.0F);
							NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_end", 1.0F, 0.0F);
							this.lastListSize = 0;
							this.scrollBarY = 0;
						}
					}

					// This check sits outside the DOWN test, so it runs for every event reported
					// on the discard part. The item's duration value is used as the object key,
					// the same way updateState uses it with getObjects().
					if(tdx.equals("iw_discard_hit") && this.tabIndex == 4 && this.selectedIndex != -1) {
						// A celestial sphere stops handling of the remaining touches
						if(GameConfig.celestialSphereEnabled == 1 && this.items.get(this.selectedIndex).getDef() == 18) {
							break;
						}
						IslandManager2.getInstance().selectObject(this.items.get(this.selectedIndex).getDuration());
					}
				}
				break;
			case 2:
				this.handleTouchInput();
				this.handleActionInput();
				break;
			case 3:
				this.handleTouchInput();
				this.handleActionInput();
				break;
			case 5:
				this.handleTouchInput();
				// startIdx is declared inside case 1 but is in scope for the whole switch; here it
				// gets a new value.
				startIdx = NativeUImanager.updateTouchParts(this.uiFilePath);

				for(int dx = 0; dx < startIdx; dx += 2) {
					String touchedName = NativeUImanager.partNames[dx];
					if(NativeUImanager.partNames[dx + 1].equals("DOWN") && this.selectedIndex != -1 && touchedName.equals("iw_use_hit")) {
						ISFramework.a(dx);
						// A hidden item only clears the selection, and the remaining touches are
						// skipped.
						if(this.items.get(this.selectedIndex).isHidden()) {
							this.selectedIndex = -1;
							return;
						}

						if(PetManager.getInstance().hasRoom()) {
							int selectedSerial = this.items.get(this.selectedIndex).getSerial();
							int selectedDur = this.items.get(this.selectedIndex).getCount();
							// Starts hatching with the item's serial and count, then returns to
							// the main menu; when the pet manager has no room, dialog 4 is shown
							// instead.
							PetManager.getInstance().beginHatch(selectedSerial, selectedDur);
							PetManager.getInstance().setNextState(1);
							IslandMenu2.returnToMainMenu();
							IslandDetail.setPendingMode(0);
							IslandManager2.getInstance().onMenuChoice(0);
						}
						else {
							this.pendingAction = 4;
							this.showDialog(this.pendingAction);
						}
					}
				}
			}
		}

	}

	/**
	 * Runs once per frame. It reloads the list, keeps the manual scroll bar in step with the list
	 * size, acts on a finished dialog, selects the layout frame for the tab and passes the item
	 * count to the touch controller.
	 */
	public final void updateState() {
		this.dialog.update();
		this.loadItemList();
		if(GameConfig.touchScrollEnabled == 0) {
			int size = this.items.size();
			// lastListSize records every size, so each branch runs once per size change.
			if(size != this.lastListSize) {
				float barScale;
				// Bar scale is 50 / size, so 10 items give 5.0 and 25 items give 2.0. The offset
				// also steps back one row on each size change: 12 items dropping to 11 with offset
				// 7 gives offset 6, the highest valid start, and a bar Y of 6 * 140 / 11 = 76.
				if(size > 5) {
					barScale = 50.0F / (float)size;
					if(this.scrollOffset > 0) {
						--this.scrollOffset;
					}

					NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_ber", 1.0F, barScale);
					this.scrollBarY = this.scrollOffset * 140 / size;
					this.lastListSize = size;
					this.scrollChanged = true;
				}
				else {
					// Five or fewer items hide the bar and reset scrolling to the top.
					NativeUImanager.changePosition(this.uiFilePath, "iw_scroll_ber", 0, 0);
					NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_top", 1.0F, 0.0F);
					NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_ber", 1.0F, 0.0F);
					NativeUImanager.changeScale(this.uiFilePath, "iw_scroll_end", 1.0F, 0.0F);
					this.scrollBarY = 0;
					this.scrollOffset = 0;
					this.lastListSize = size;
				}
			}

			if(this.scrollChanged) {
				NativeUImanager.changePosition(this.uiFilePath, "iw_scroll_ber", 0, this.scrollBarY);
				this.scrollChanged = false;
			}
		}

		// Result 0 confirms the pending dialog, result 1 cancels it
		if(this.dialog.isDone() && this.dialog.getResult() == 0) {
			// Notice dialogs 1, 3 and 4 only close; 6 leads to 7, 7 leads to 8, and 8 closes.
			if(this.pendingAction == 1) {
				this.dialog.reset();
				this.pendingAction = 0;
			}
			else if(this.pendingAction == 3) {
				this.dialog.reset();
				this.pendingAction = 0;
			}
			else if(this.pendingAction == 4) {
				this.dialog.reset();
				this.pendingAction = 0;
			}
			else if(this.pendingAction == 6) {
				this.dialog.reset();
				this.pendingAction = 7;
				this.showDialog(7);
			}
			else if(this.pendingAction == 7) {
				this.dialog.reset();
				this.pendingAction = 8;
				this.showDialog(8);
			}
			else if(this.pendingAction == 8) {
				this.dialog.reset();
				this.pendingAction = 0;
			}
			else if(this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.pendingAction == 2) {
				ItemInfo item = this.items.get(this.selectedIndex);
				if(GameConfig.celestialSphereEnabled == 1 && LandSettings.isSpecialAnimation(item.getSerial())) {
					if(com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().addItemAmount(item.getSerial(), item.getLevel())) {
						// Placed objects are looked up by the item's duration value, and a missing
						// entry is skipped.
						MapObject mapObject = IslandManager2.getInstance().getObjects().get(item.getDuration());
						if(mapObject != null) {
							mapObject.markReady(true);
						}

						this.dialog.reset();
						this.pendingAction = 0;
					}
					else {
						this.dialog.reset();
						this.showDialog(3);
						this.pendingAction = 3;
					}
				}
				else if(this.tabIndex == 1) {
					// On tab 1 the item's level is added back as an amount and its quick slot is
					// removed.
					if(com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().addItemAmount(item.getSerial(), item.getLevel())) {
						ItemInventory.getInstance().removeQuickSlot(item.getSerial());
						this.dialog.reset();
						this.pendingAction = 0;
					}
					else {
						this.dialog.reset();
						this.showDialog(3);
						this.pendingAction = 3;
					}
				}
				else if(this.tabIndex == 4) {
					// On tab 4 one unit is added back, the object is taken off the island, a copy
					// returns to the inventory and is unequipped, and the camera goes back to mode
					// 0.
					if(com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().addItemAmount(item.getSerial(), 1)) {
						IslandManager2.getInstance().removeObject(item.getDuration());
						ItemInventory.getInstance().addItem(item.copy());
						ItemInventory.getInstance().unequipItem(item.getDuration());
						IslandStore.getStore().setCameraMode(0, -1);
						this.dialog.reset();
						this.pendingAction = 0;
					}
					else {
						this.dialog.reset();
						this.showDialog(3);
						this.pendingAction = 3;
					}
				}

				// The selection is cleared whichever path ran, including when the tab matched none
				// of them.
				this.selectedIndex = -1;
			}
			else if(this.pendingAction == 5) {
				// Id 5 acts only on tab 1, and it adds back the selected item's level as an amount
				// the same way as the tab 1 pick-up.
				if(this.tabIndex == 1) {
					if(this.selectedIndex != -1 && com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().addItemAmount(this.items.get(this.selectedIndex).getSerial(), this.items.get(this.selectedIndex).getLevel())) {
						ItemInventory.getInstance().removeQuickSlot(this.items.get(this.selectedIndex).getSerial());
						this.dialog.reset();
						this.pendingAction = 0;
					}
					else {
						this.dialog.reset();
						this.showDialog(3);
						this.pendingAction = 3;
					}
				}
			}
			else if(this.selectedIndex != -1 && this.pendingAction == 9) {
				ItemInfo itemInfo = this.items.get(this.selectedIndex);
				// Returning here leaves the dialog marked done, so the check runs again on the
				// next call; it also skips the frame selection and controller update below.
				if(NativeConnection.getIslandItem(itemInfo.getSerial()) == null) {
					return;
				}

				// Keeps only the low 16 bits of getCost(); for example, 0x12345 becomes 0x2345.
				int petAmount = itemInfo.getCost() & 0xffff;
				IslandManager2.getInstance().setObjectSource(petAmount, itemInfo.getHp(), itemInfo.getSerial(), itemInfo.getMp());
				// The new object is spawned at the position of the object stored under key 0.
				IslandManager2.getInstance().spawnAtPosition(IslandManager2.getInstance().getObjects().get(Integer.valueOf(0)).getPosition());
				IslandManager2.getInstance().deselect(-1);
				this.dialog.reset();
				IslandMenu2.returnToMainMenu();
				IslandDetail.setPendingMode(0);
				IslandManager2.getInstance().onMenuChoice(0);
				IslandManager2.getInstance().markDirty(1);
				this.selectedIndex = -1;
				this.pendingAction = 0;
			}
			else {
				// Any other id, including id 2 without a valid selection, just closes the dialog.
				this.dialog.reset();
				this.pendingAction = 0;
			}
		}
		else if(this.dialog.isDone() && this.dialog.getResult() == 1) {
			this.dialog.reset();
			this.pendingAction = 0;
		}

		// Tab 5 uses frame 4 and tab 4 uses frame 1; other tabs use their own number. This runs
		// every frame and overrides frames set during input handling.
		if(this.tabIndex == 5) {
			NativeUImanager.gotoFrame(this.uiFilePath, this.tabIndex - 1);
		}
		else if(this.tabIndex == 4) {
			NativeUImanager.gotoFrame(this.uiFilePath, 1);
		}
		else {
			NativeUImanager.gotoFrame(this.uiFilePath, this.tabIndex);
		}

		if(GameConfig.touchScrollEnabled == 1) {
			// Keeps the controller's item count in step with the list just reloaded.
			this.touchState.updateItemCount(this.items.size());
		}
	}

	/**
	 * Deletes the layout loaded by loadLayout under the same path.
	 */
	@Override
	public final void unload() {
		NativeUImanager.deleteSsaFile(this.uiFilePath);
	}
}
