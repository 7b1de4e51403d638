/*
 * Runs a screen that exchanges items between the player's inventory, split into five category
 * tabs, and the cram list held by ItemInventory. It can use either of two native UI layouts,
 * chosen by GameConfig.layoutMode. loadLayout must run first: it loads the layout files, caches
 * part rectangles, fetches both item lists and pauses WarpController. unload reverses this by
 * deleting the files, unpausing, and either processing or clearing the cram queue. update applies
 * a pending tab change and resizes the scroll bar, draw renders the cram rows, the visible slice
 * of the category list and the selected item's description, and handleTouch turns native part
 * events into tab changes, selections, scrolling and the swap call. Layout 1 hands list scrolling
 * to a ScrollController, while the other layout keeps its own offset and bar position in fields
 * shared by all three methods.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class SwapMenu extends MenuScreen {
	/**
	 * Single layout file used whenever layoutMode is not 1.
	 */
	private static final String[] newSwapFiles;
	/**
	 * Layout 1 files: index 0 is the main screen, and index 1 is a row template that draw
	 * repositions once per visible list row.
	 */
	private static final String[] scrollSwapFiles;
	/**
	 * The first entry is passed when a layout is loaded; the remaining entries are attached to it
	 * as extra bitmaps.
	 */
	private static final String[] partFiles;
	/**
	 * Drawn in order, each centered in textPositions 0 to 3, so this array must not grow past
	 * those four slots.
	 */
	private static final String[] buttonLabels;
	/**
	 * Indexed by currentTab - 1, so the order must match tabs 1 to 5.
	 */
	private static final String[] typeLabels;
	/**
	 * Ratios of a 480 by 320 space to the base graphics size, used to turn ScrollController values
	 * into drawing coordinates in layout 1.
	 */
	private static final float scaleX;
	private static final float scaleY;
	private double scrollTimer;
	/**
	 * 0, 1 or 2, compared against modeNone, modeStack and modeItem; it decides whether draw
	 * describes a cram entry or a list entry.
	 */
	private int selectMode;
	/**
	 * Description page, either 0 or 1, toggled by the description hit part.
	 */
	private int descPage;
	/**
	 * Absolute index into items, including scrollOffset, or -1 when nothing is selected.
	 */
	private int selectedItem;
	/**
	 * Index into stackItems, from 0 to 3, or -1 when nothing is selected.
	 */
	private int selectedStack;
	private Vector<Item> stackItems;
	/**
	 * currentTab and pendingTab are 1-based (1 to 5), while ItemInventory categories are 0-based.
	 * update moves the layout to pendingTab's frame when the two differ.
	 */
	private int currentTab;
	private int pendingTab;
	/**
	 * Height of one text row, read from the first cram name rectangle; used as the font size and
	 * the description line spacing.
	 */
	private int rowHeight;
	/**
	 * Y of the drag point that has already been turned into whole-row scrolls; the remainder below
	 * one row carries over to the next MOVE.
	 */
	private int scrollAnchorY;
	/**
	 * Vertical distance between two list hit rows, in pixels; the drag step in the layout that is
	 * not 1.
	 */
	private int itemHeightGap;
	/**
	 * First visible list row in the layout that is not 1, kept between 0 and items.size() - 4.
	 */
	private int scrollOffset;
	/**
	 * List size the scroll bar was last sized for. It starts at 0, so the first update with more
	 * than four items sizes the bar.
	 */
	private int lastListSize;
	/**
	 * Set when scrollBarY changes; update then moves the bar part and clears it.
	 */
	private boolean scrollDirty;
	private int scrollBarY;
	private final int modeNone;
	private final int modeStack;
	private final int modeItem;
	private Vector<Item> items;
	/**
	 * Each rectangle is {left, top, right, bottom}: widths are [2] - [0] and heights are [3] -
	 * [1]. Slots 0 to 3 hold the buttons and slots 4 and 5 hold the description text and pager.
	 */
	private int[][] textPositions;
	private int[][] tabPositions;
	/**
	 * Filled only in the layout that is not 1, whose draw branch is the only reader. The category
	 * list rows are stored as name/quantity pairs at even/odd indices.
	 */
	private int[][] stackPositions;
	/**
	 * Cram rows as name/quantity pairs at even/odd indices, for up to four rows.
	 */
	private int[][] itemPositions;
	private MessageDialog dialog;
	/**
	 * Used only when layoutMode is 1.
	 */
	private ScrollController listScroller;

	static {
		newSwapFiles = new String[] {"/ui/swap_new.dat"};
		scrollSwapFiles = new String[] {"/ui/swap_scroll.dat", "/ui/swap_list.dat"};
		partFiles = new String[] {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
		buttonLabels = new String[] {ISFramework.getText("item_exchange"), ISFramework.getText("item_get"), ISFramework.getText("title_exit"), ISFramework.getText("exchange")};
		typeLabels = new String[] {ISFramework.getText("item_heal"), ISFramework.getText("item_use"), ISFramework.getText("item_collection"), ISFramework.getText("item_equip"), ISFramework.getText("item_crystal")};
		scaleX = (float)480 / (float) GlGraphics.getBaseWidth();
		scaleY = (float)320 / (float) GlGraphics.getBaseHeight();
	}

	public SwapMenu() {
		modeNone = 0;
		modeStack = 1;
		modeItem = 2;
		items = new Vector<Item>();
		textPositions = new int[6][4];
		tabPositions = new int[5][4];
		stackPositions = new int[8][4];
		itemPositions = new int[8][4];
		dialog = new MessageDialog();
		listScroller = new ScrollController();
	}

	/**
	 * Takes the 0-based category; callers set pendingTab to tab + 1 themselves. The selection and
	 * scrolling are cleared so no old index points into the new list.
	 */
	private void selectTab(final int tab) {
		selectMode = 0;
		selectedItem = -1;
		scrollOffset = 0;
		scrollBarY = 0;
		listScroller.resetSelection();
		listScroller.resetTouch();
		scrollDirty = true;
		items = ItemInventory.getInstance().getItemsByCategory(tab, 26);
	}

	/**
	 * Must run before update, draw or handleTouch, because it sets stackItems and every part
	 * rectangle they read.
	 */
	public void loadLayout() {
		ItemInventory.getInstance().clearLockRequests();
		if (GameConfig.layoutMode == 1) {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, scrollSwapFiles[0], partFiles[0],
					0.0f);
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, scrollSwapFiles[1], partFiles[0],
					0.0f);
			// Starts at 1 because partFiles[0] was already passed when the layout was loaded.
			for (int i = 1; i < partFiles.length; ++i) {
				NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollSwapFiles[0],
						partFiles[i]);
			}
			// Tab 1 matches category 0, which is fetched below.
			pendingTab = 1;
			currentTab = 1;
			NativeUImanager.gotoFrame(scrollSwapFiles[0], 1);
			textPositions[0] = NativeUImanager.getPartsPosition(scrollSwapFiles[0], "text_str0");
			textPositions[1] = NativeUImanager.getPartsPosition(scrollSwapFiles[0], "text_str1");
			textPositions[2] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_button_str0");
			textPositions[3] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_button_str1");
			textPositions[4] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"iw_desc_str0");
			textPositions[5] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"iw_desc_str1");
			tabPositions[0] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"sw_recovery_str");
			tabPositions[1] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"sw_consume_str");
			tabPositions[2] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"sw_collect_str");
			tabPositions[3] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"sw_equip_str");
			tabPositions[4] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"sw_ore_str");
			itemPositions[0] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_name_str1");
			itemPositions[1] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_qty_str1");
			itemPositions[2] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_name_str2");
			itemPositions[3] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_qty_str2");
			itemPositions[4] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_name_str3");
			itemPositions[5] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_qty_str3");
			itemPositions[6] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_name_str4");
			itemPositions[7] = NativeUImanager.getPartsPosition(scrollSwapFiles[0],
					"tw_item_qty_str4");
			// For example, a rectangle with top 100 and bottom 118 gives a rowHeight of 18.
			rowHeight = itemPositions[0][3] - itemPositions[0][1];
			selectedStack = -1;
			selectedItem = -1;
			selectMode = 0;
			scrollTimer = 0.0;
			descPage = 0;
			items = ItemInventory.getInstance().getItemsByCategory(0, 26);
			// Fetched once here and not refetched after a swap; update leaves the menu when this
			// list is empty.
			stackItems = ItemInventory.getInstance().getCramItems();
			ItemInventory.getInstance().resetItemCounts();
			NativeUImanager.gotoFrame(scrollSwapFiles[0], 1);
			NativeUImanager.gotoFrame(scrollSwapFiles[1], 1);
			// The scroller reads its hit area, viewport, row size and bar parts from the main
			// layout file.
			listScroller.bindLayout(scrollSwapFiles[0], "item_scroll_hit",
					"item_scroll_viewport", "item_scroll_singlesize",
					"item_scroll_bar", "item_scroll_bar_holder",
					"item_scroll_bar_holder_hit");
			// Four rows are visible at once, matching the four cram slots.
			listScroller.initialize(4, TouchState.TOUCH_UP);
			listScroller.disableNotify(false);
		} else {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, newSwapFiles[0], partFiles[0],
					0.0f);
			for (int i = 1; i < partFiles.length; ++i) {
				NativeUImanager.AddBmpFile(AppConstants.externalDataDir, newSwapFiles[0],
						partFiles[i]);
			}
			pendingTab = 1;
			currentTab = 1;
			NativeUImanager.gotoFrame(newSwapFiles[0], 1);
			textPositions[0] = NativeUImanager.getPartsPosition(newSwapFiles[0], "text_str0");
			textPositions[1] = NativeUImanager.getPartsPosition(newSwapFiles[0], "text_str1");
			textPositions[2] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_button_str0");
			textPositions[3] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_button_str1");
			textPositions[4] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"iw_desc_str0");
			textPositions[5] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"iw_desc_str1");
			tabPositions[0] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"sw_recovery_str");
			tabPositions[1] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"sw_consume_str");
			tabPositions[2] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"sw_collect_str");
			tabPositions[3] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"sw_equip_str");
			tabPositions[4] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"sw_ore_str");
			stackPositions[0] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_name_str1");
			stackPositions[1] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_qty_str1");
			stackPositions[2] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_name_str2");
			stackPositions[3] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_qty_str2");
			stackPositions[4] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_name_str3");
			stackPositions[5] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_qty_str3");
			stackPositions[6] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_name_str4");
			stackPositions[7] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"item_qty_str4");
			itemPositions[0] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_name_str1");
			itemPositions[1] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_qty_str1");
			itemPositions[2] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_name_str2");
			itemPositions[3] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_qty_str2");
			itemPositions[4] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_name_str3");
			itemPositions[5] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_qty_str3");
			itemPositions[6] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_name_str4");
			itemPositions[7] = NativeUImanager.getPartsPosition(newSwapFiles[0],
					"tw_item_qty_str4");
			rowHeight = itemPositions[0][3] - itemPositions[0][1];
			final int[] hit1 = NativeUImanager
					.getPartsPosition(newSwapFiles[0], "item_hit1");
			final int[] hit2 = NativeUImanager
					.getPartsPosition(newSwapFiles[0], "item_hit2");
			// The absolute value makes the step positive whichever hit row is higher; for example,
			// hit rows at y 100 and 140 give a step of 40.
			itemHeightGap = Math.abs(hit2[1] - hit1[1]);
			selectedStack = -1;
			selectedItem = -1;
			selectMode = 0;
			scrollBarY = 0;
			lastListSize = 0;
			scrollDirty = false;
			scrollOffset = 0;
			scrollTimer = 0.0;
			descPage = 0;
			items = ItemInventory.getInstance().getItemsByCategory(0, 26);
			stackItems = ItemInventory.getInstance().getCramItems();
			// The bar parts are collapsed to zero height until update finds more than four items.
			NativeUImanager.changeScale(newSwapFiles[0], "iw_scroll_top", 1.0f, 0.0f);
			NativeUImanager.changeScale(newSwapFiles[0], "iw_scroll_ber", 1.0f, 0.0f);
			NativeUImanager.changeScale(newSwapFiles[0], "iw_scroll_end", 1.0f, 0.0f);
			ItemInventory.getInstance().resetItemCounts();
			NativeUImanager.gotoFrame(newSwapFiles[0], 1);
		}
		// Any dialogs left from earlier are cleared before this screen's dialog is shown.
		MessageDialog.resetAll();
		dialog.show();
		// WarpController stays paused until unload.
		WarpController.getInstance().setPaused(true);
	}

	public void update() {
		// The frame switch is deferred to update, so touch handling only records the wanted tab.
		if (currentTab != pendingTab) {
			if (GameConfig.layoutMode == 1) {
				NativeUImanager.gotoFrame(scrollSwapFiles[0], pendingTab);
			} else {
				NativeUImanager.gotoFrame(newSwapFiles[0], pendingTab);
			}
			currentTab = pendingTab;
		}
		// With an empty cram list there is nothing to swap, so a scene change is requested.
		if (stackItems.size() == 0) {
			MenuScene.resetNextScene();
		}
		dialog.update();
		// While the dialog is showing, it is shown again whenever the accumulated frame delta
		// passes 5000, and the timer then restarts.
		if (dialog.isShowing()) {
			scrollTimer += FrameClock.getFrameDelta();
			if (scrollTimer > 5000.0) {
				dialog.show();
				scrollTimer = 0.0;
			}
		}
		final int size = items.size();
		if (GameConfig.layoutMode == 1) {
			listScroller.updateItemCount(size);
		} else {
			// The layout that is not 1 re-sizes its bar only when the list size changes, which
			// includes a refetch after a tab change or a swap.
			if (size != lastListSize) {
				if (size > 4) {
					// The bar shrinks as the list grows; for example, 10 items give a scale of 4.0
					// and 20 give 2.0.
					final float barScale = 40.0f / size;
					// The offset steps back one row on every size change, so the four-row window
					// does not run past the end of a list that shrank.
					if (scrollOffset > 0) {
						--scrollOffset;
					}
					NativeUImanager
							.changeScale(newSwapFiles[0], "iw_scroll_ber", 1.0f, barScale);
					// Maps the offset over a 110-pixel track; for example, an offset of 3 in 10
					// items puts the bar at 33.
					scrollBarY = scrollOffset * 110 / size;
					lastListSize = size;
					scrollDirty = true;
				} else {
					// Four or fewer items fit without scrolling, so the bar is reset and hidden.
					NativeUImanager.changePosition(newSwapFiles[0], "iw_scroll_ber", 0, 0);
					NativeUImanager.changeScale(newSwapFiles[0], "iw_scroll_top", 1.0f, 0.0f);
					NativeUImanager.changeScale(newSwapFiles[0], "iw_scroll_ber", 1.0f, 0.0f);
					NativeUImanager.changeScale(newSwapFiles[0], "iw_scroll_end", 1.0f, 0.0f);
					scrollOffset = 0;
					scrollBarY = 0;
					lastListSize = size;
				}
			}
			if (scrollDirty) {
				NativeUImanager.changePosition(newSwapFiles[0], "iw_scroll_ber",
						0, scrollBarY);
				scrollDirty = false;
			}
		}
	}

	public void draw() {
		if (GameConfig.layoutMode == 1) {
			NativeUImanager.drawSsaOne(scrollSwapFiles[0]);
		} else {
			NativeUImanager.drawSsaOne(newSwapFiles[0]);
		}
		// Text height follows the row rectangle height read in loadLayout.
		GlGraphics.setFontSize(rowHeight);
		GlGraphics.setDrawColor(-1);
		for (int i = 0; i < buttonLabels.length; ++i) {
			// Centers the label in its rectangle; for example, left 100, right 200 and a text
			// width of 40 give x = 100 + 60 / 2 = 130.
			final int bx = (int) (textPositions[i][0]
					+ (textPositions[i][2] - textPositions[i][0] - GlGraphics
							.measureText(buttonLabels[i])) / 2.0f);
			GlGraphics.drawText(buttonLabels[i], bx, textPositions[i][1]);
		}
		// Only the active tab's label is drawn, at that tab's rectangle.
		final int tabTextX = tabPositions[currentTab - 1][0];
		final int tabTextY = tabPositions[currentTab - 1][1];
		GlGraphics.drawText(typeLabels[currentTab - 1], tabTextX, tabTextY);
		// At most four cram entries are shown, drawn at the itemPositions slots.
		for (int i = 0; i < stackItems.size() && i < 4; ++i) {
			final Item item = stackItems.get(i);
			int posIndex = i * 2;
			// Bound entries use one pair of colours and the others use another, each with a
			// separate colour when selected.
			if (item.isBound()) {
				if (i == selectedStack) {
					GlGraphics.setDrawColor(-39786);
				} else {
					GlGraphics.setDrawColor(-3644316);
				}
			} else {
				if (i == selectedStack) {
					GlGraphics.setDrawColor(-1);
				} else {
					GlGraphics.setDrawColor(-6515564);
				}
			}
			item.drawItem(itemPositions[posIndex][0], itemPositions[posIndex][1]);
			// The right-aligned quantity part is used only for the layout that is not 1.
			if (GameConfig.itemQtyStyle == 1 && GameConfig.layoutMode != 1) {
				GlGraphics.drawPartTextRight(item.getCount() + "",
						newSwapFiles[0], "new_tw_item_qty_str" + (i + 1));
			} else {
				// The pre-increment moves posIndex to the quantity slot that follows the name slot.
				GlGraphics.drawText(Integer.toString(item.getCount()),
						itemPositions[++posIndex][0], itemPositions[posIndex][1]);
			}
		}
		if (GameConfig.layoutMode == 1) {
			// Rows are placed in scroller space, scaled by scaleY, and clipped to the scroller's
			// track viewport.
			final int[] viewport = listScroller.getTrackBounds();
			final float itemSize = listScroller.getItemSize();
			final float scaledItemSize = SwapMenu.scaleY * itemSize;
			final int itemCount = items.size();
			final float listOffset = listScroller.getScrollOffset();
			final float scaledListOffset = SwapMenu.scaleY * listOffset;
			final int pageIndex = listScroller.getPageIndex();
			// Draws from the first visible row through one extra partial row. For example,
			// pageIndex 3 with 10 items gives end = 8.
			final int end = Math.min(pageIndex + 4 + 1, itemCount);
			GlGraphics.setViewport(viewport);
			final int[] tempPos = NativeUImanager.getPartsPosition(
					scrollSwapFiles[1], "item_str");
			GlGraphics.setFontSize(tempPos[3] - tempPos[1]);
			// The loop runs at least to row 4, so with 2 items rows 2 and 3 are only positioned
			// and never drawn.
			for (int j = pageIndex, count = Math.max(end, 4); j < count; ++j) {
				final int x = (int) (0.0f * SwapMenu.scaleX);
				// For example, an item size of 40, a scaleY of 1.0, j = 5 and an offset of 190
				// give y = 10.
				final int y = (int) (j * scaledItemSize - scaledListOffset);
				NativeUImanager.setPosition(scrollSwapFiles[1], x, y);
				if (j < end) {
					final int[] namePos = NativeUImanager.getPartsPosition(
							scrollSwapFiles[1], "item_str");
					final int[] numPos = NativeUImanager.getPartsPosition(
							scrollSwapFiles[1], "item_num_str");
					if (j == selectedItem) {
						GlGraphics.setDrawColor(-1);
					} else {
						GlGraphics.setDrawColor(-6515564);
					}
					final Item it = items.get(j);
					it.drawItem(namePos[0], namePos[1]);
					GlGraphics.drawText("" + it.getCount(), numPos[0],
							numPos[1]);
				}
			}
			// The row template is moved back to the origin so its shared position does not leak
			// into later drawing.
			NativeUImanager.setPosition(scrollSwapFiles[1], 0, 0);
			GlGraphics.resetViewport();
			GlGraphics.setDrawColor(-1);
		} else {
			// Shows the four rows starting at scrollOffset, using the stackPositions slots.
			for (int j = 0; scrollOffset + j < items.size() && j < 4; ++j) {
				final Item item = items.get(scrollOffset + j);
				int posIndex = j * 2;
				if (scrollOffset + j == selectedItem) {
					GlGraphics.setDrawColor(-1);
				} else {
					GlGraphics.setDrawColor(-6515564);
				}
				item.drawItem(stackPositions[posIndex][0], stackPositions[posIndex][1]);
				if (GameConfig.itemQtyStyle == 1) {
					GlGraphics.drawPartTextRight(item.getCount() + "",
							newSwapFiles[0], "new_item_qty_str" + (j + 1));
				} else {
					// Same name-to-quantity slot step as in the cram loop above.
					GlGraphics.drawText(Integer.toString(item.getCount()),
							stackPositions[++posIndex][0], stackPositions[posIndex][1]);
				}
			}
		}
		// This local shadows the field, so the field is reached through this below.
		Item selectedItem = null;
		if (selectMode == modeItem) {
			// Both indices are bounds-checked, because a list refetch can shrink a list under a
			// kept selection.
			if (this.selectedItem >= 0 && this.selectedItem < items.size()) {
				selectedItem = items.get(this.selectedItem);
			}
		} else if (selectMode == modeStack
				&& selectedStack >= 0 && selectedStack < stackItems.size()) {
			selectedItem = stackItems.get(selectedStack);
		}
		if (selectedItem != null) {
			GlGraphics.setDrawColor(-1);
			String[] lines = null;
			// Page 0 shows the item's comments, and page 1 shows its info lines plus the star
			// display.
			if (descPage == 0) {
				lines = selectedItem.getComments();
			} else {
				lines = selectedItem.getInfoLines();
			}
			// For example, page 0 reads as the switching text followed by "1/2".
			final String pagerText = ISFramework.getText("switching") + (descPage + 1)
					+ "/2";
			final int px = (int) (textPositions[5][0]
					+ (textPositions[5][2] - textPositions[5][0] - GlGraphics
							.measureText(pagerText)) / 2.0f);
			GlGraphics.drawText(pagerText, px, textPositions[5][1]);
			// Lines come in pairs: label on the left, value right-aligned
			for (int i = 0; i < lines.length; ++i) {
				// Two entries share one row; for example, i = 3 is a right-aligned value on row 1.
				final int ny = textPositions[4][1] + rowHeight * (i / 2);
				if (i % 2 == 0) {
					GlGraphics.drawText(lines[i], textPositions[4][0], ny);
				} else {
					GlGraphics.drawTextRight(lines[i], textPositions[4][2], ny);
				}
			}
			// The stars are drawn at the description's left edge, on the pager's line.
			if (descPage == 1) {
				WarpController
						.getInstance()
						.getStateCopy()
						.drawStars(selectedItem.getStar(), textPositions[4][0],
								textPositions[5][1]);
			}
		}
		dialog.draw();
	}

	@Override
	public void onExit() {
		// Item counts are reset before unload runs the cram queue.
		ItemInventory.getInstance().resetItemCounts();
		this.unload();
	}

	public void handleTouch() {
		// No touch reaches the parts while the dialog is showing.
		if (dialog.isShowing()) {
			return;
		}
		int touchCount;
		if (GameConfig.layoutMode == 1) {
			touchCount = NativeUImanager.updateTouchParts(scrollSwapFiles[0]);
			listScroller.handleTouchEvents(items.size());
		} else {
			touchCount = NativeUImanager.updateTouchParts(newSwapFiles[0]);
		}
		// partNames holds name/event pairs, so the loop steps by two, and index i + 1 is the
		// event. For a drag, partPositions[i + 1] is the y read below.
		for (int i = 0; i < touchCount; i += 2) {
			final String partName = NativeUImanager.partNames[i];
			if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
				// Each tab hit sets the 1-based pendingTab and passes the 0-based category to
				// selectTab.
				if (partName.equals("sw_recovery_hit")) {
					pendingTab = 1;
					this.selectTab(0);
				} else if (partName.equals("sw_consume_hit")) {
					pendingTab = 2;
					this.selectTab(1);
				} else if (partName.equals("sw_collect_hit")) {
					pendingTab = 3;
					this.selectTab(2);
				} else if (partName.equals("sw_equip_hit")) {
					pendingTab = 4;
					this.selectTab(3);
				} else if (partName.equals("sw_ore_hit")) {
					pendingTab = 5;
					this.selectTab(4);
				} else if (partName.equals("iw_desc_hit0")) {
					// Alternates between pages 0 and 1.
					this.descPage = (1 + this.descPage) % 2;
				} else if (partName.equals("tw_button_hit0")) {
					// Runs the cram queue, opens the two-choice dialog in mode 1, and clears both
					// selections.
					ChatLogView.getInstance().refreshLayout();
					ItemInventory.getInstance().processCramQueue();
					dialog.setMode(1);
					dialog.openChoices(new String[] {
							ISFramework.getText("item_destroy"),
							ISFramework.getText("please_wait") });
					selectedStack = (selectedItem = -1);
					selectMode = 0;
				} else if (partName.equals("tw_button_hit1")) {
					// Swaps only when a valid list entry and a valid cram entry are both selected;
					// otherwise the press does nothing.
					if (selectedItem >= 0 && items.size() > selectedItem
							&& selectedStack >= 0
							&& stackItems.size() > selectedStack) {
						ISFramework.consumeTouch(i);
						ItemInventory.getInstance().swapWithCram(
								items.get(selectedItem),
								stackItems.get(selectedStack));
						selectedStack = (selectedItem = -1);
						selectMode = 0;
						// The list is refetched for the current tab so it reflects the swap; the
						// cram list is not refetched here.
						switch (currentTab) {
						case 1: {
							items = ItemInventory.getInstance()
									.getItemsByCategory(0, 26);
							break;
						}
						case 2: {
							items = ItemInventory.getInstance()
									.getItemsByCategory(1, 26);
							break;
						}
						case 3: {
							items = ItemInventory.getInstance()
									.getItemsByCategory(2, 26);
							break;
						}
						case 4: {
							items = ItemInventory.getInstance()
									.getItemsByCategory(3, 26);
							break;
						}
						case 5: {
							items = ItemInventory.getInstance()
									.getItemsByCategory(4, 26);
							break;
						}
						}
					}
				}
				// The cram hit parts are numbered 1 to 4. A hit past the end of the list clears
				// selectedStack but still switches the mode to the cram entry.
				for (int idx = 1; idx < 5; ++idx) {
					if (partName.equals("stack_item" + idx + "_hit")) {
						if (stackItems.size() > idx - 1) {
							selectedStack = idx - 1;
						} else {
							selectedStack = -1;
						}
						selectMode = 1;
					}
				}
				if (GameConfig.layoutMode != 1) {
					for (int idx = 1; idx < 5; ++idx) {
						if (partName.equals("item_hit" + idx)) {
							// The hit row is offset by scrollOffset, so the selection is an
							// absolute list index.
							if (items.size() > idx - 1 + scrollOffset) {
								selectedItem = idx - 1 + scrollOffset;
							} else {
								selectedItem = -1;
							}
							selectMode = 2;
						}
					}
					// The press y becomes the drag anchor for later MOVE events.
					if (partName.equals("scrollarea_hit")) {
						scrollAnchorY = NativeUImanager.partPositions[i + 1];
					}
				}
			} else if (NativeUImanager.partNames[i + 1].equals("MOVE")) {
				if (GameConfig.layoutMode != 1
						&& partName.equals("scrollarea_hit")
						&& items.size() > 4) {
					// Scroll by whole rows as the drag passes each row height
					final int pos = NativeUImanager.partPositions[i + 1];
					// Integer division keeps only whole rows. For example, anchor 200, y 110 and a
					// step of 40 give mov = 2, and the anchor moves to 120.
					int mov = (scrollAnchorY - pos) / itemHeightGap;
					scrollAnchorY -= itemHeightGap * mov;
					if (mov != 0) {
						mov += scrollOffset;
						// The offset is clamped between 0 and size - 4, so the window never shows
						// fewer than four rows.
						mov = Math.min(mov, items.size() - 4);
						mov = Math.max(mov, 0);
						if (scrollOffset != mov) {
							scrollOffset = mov;
							// The bar moves only when the offset actually changed.
							scrollBarY = scrollOffset * 110 / items.size();
							scrollDirty = true;
						}
					}
				}
			} else if (NativeUImanager.partNames[i + 1].equals("UP")
					&& GameConfig.layoutMode == 1 && listScroller.isChanged()) {
				// In layout 1, a selection is taken from the scroller only on release, and only
				// after it reports a change.
				selectedItem = listScroller.getSelectedIndex();
				selectMode = 2;
			}
		}
	}

	@Override
	public void unload() {
		// Deletes whichever layout files loadLayout loaded, so layoutMode must not change while
		// the menu is open.
		if (GameConfig.layoutMode == 1) {
			NativeUImanager.deleteSsaFile(scrollSwapFiles[0]);
			NativeUImanager.deleteSsaFile(scrollSwapFiles[1]);
		} else {
			NativeUImanager.deleteSsaFile(newSwapFiles[0]);
		}
		dialog.release();
		// Undoes the pause set in loadLayout.
		WarpController.getInstance().setPaused(false);
		// Queued cram changes are processed only while the player is alive; otherwise the list is
		// discarded.
		if (PlayerAvatar.getInstance().hasHpLeft()) {
			ItemInventory.getInstance().processCramQueue();
		} else {
			ItemInventory.getInstance().clearCramList();
		}
	}
}
