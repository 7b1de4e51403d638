/*
 * Runs the equipment screen: a tabbed list of the items owned in each equip category, a 3D preview
 * of the player avatar that can be dragged to turn and raise it, an ATK/DEF comparison window, and
 * a multi-step crysta flow (attach, extract, destroy) whose requests go through NativeConnection.
 * loadResources must run first: it loads the UI layouts, caches part positions and selects the
 * first tab. handleTouch mostly records intent in fields (pendingMove, useItemPending, state,
 * pendingFrames), though it sends the crysta requests itself. update applies that intent and polls
 * crystaCheck while a request is waiting, and draw renders the result each frame. onExit calls
 * unload, which deletes the layouts.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class EquipMenu extends MenuScreen {
	/**
	 * Layouts indexed by the per-entry comments in the static block; index 2 is the crysta
	 * slot/list panel and index 3 the action panel, each driven by a frame number in panelFrames.
	 */
	private static final String[] equipFiles;
	private static final String[] scrollFiles;
	/**
	 * Index 0 is the base bitmap passed when each layout is loaded; the entries from index 1 on
	 * are added to every layout afterwards, and index 2 is also added to the compare window.
	 */
	private static final String[] partsFiles;

	/**
	 * Item kinds passed to getItemsByKind, indexed by tabIndex. The array is chosen once, at class
	 * initialisation, from PlayerAvatar.equipEnabled (8 or 5 tabs), and its length is the modulus
	 * used to wrap tab moves.
	 */
	private static int[] categoryIds;
	/**
	 * Maps a tab index to the avatar equip slot used by getEquipSlot and setEquipSlotN; for
	 * example tab 0 edits slot 2 and tab 3 edits slot 4.
	 */
	private static final int[] tabOrder;
	/**
	 * Localization keys for the category heading drawn above the list, indexed by tabIndex.
	 */
	private static final String[] categoryTags;
	private static final String[] labels;
	private static final String[] messages;
	private static final String[] partNames; // 0:back, 1:curisuta
	/**
	 * Static so that the static reloadItems can reuse it; loadResources resets it to 0 on every
	 * load.
	 */
	static int tabIndex = 0;
	/**
	 * Top-left of the back_center and curisuta_center parts, filled in loadResources; draw centres
	 * the back and crysta labels on them.
	 */
	private int[][] partPositions;
	/**
	 * Height of the back_center part, used as the font size for the back and crysta labels.
	 */
	private int descHeight;
	private static final String[] compareParts; // 0:atk_str, 1:atk_value, 2:atk_arrow, 3:atk_upvalue, 4:def_str, 5:def_value, 6:def_arrow, 7:def_upvalue
	private static final String[] arrowParts; // 0:arrow
	/**
	 * Positions of the compareParts entries in the compare window, in the same order as
	 * compareParts.
	 */
	private int[][] compareLabelPos;
	private int[][] arrowPos;
	/**
	 * Whether the ATK/DEF numbers are drawn; it is persisted under EQUIP_MENU_DRAW_COMPARE, and
	 * the compare window shows frame 1 when true and frame 2 when false.
	 */
	private boolean drawCompare;
	/**
	 * Items of the current tab. selectCategory and reloadItems replace it, while setPendingMove
	 * and onExit empty it; every selection index below is an index into this list.
	 */
	static Vector<Item> items;
	/**
	 * Index of the highlighted row; a second tap on the same row sets useItemPending.
	 */
	int selectedItem;
	/**
	 * Index of the item whose seed matches the tab's own equip slot, or -1; it is drawn cyan, and
	 * tapping it again unequips the slot for slots 3 to 7.
	 */
	int equippedItem;
	/**
	 * Index of the item sitting in the paired slot (slot 1 with 4, slot 3 with 7), or -1; it is
	 * drawn red, and update refuses to equip it into this tab's slot.
	 */
	int previewItem;
	/**
	 * Crysta slot (0 or 1) of the selected item chosen in the slot panel, or -1; the first tap on
	 * a slot sets it, and the second opens the action panel.
	 */
	private int slotIndex;
	/**
	 * Step of the crysta flow: 0 idle, 1 slot choice, 2 action menu, 3 and 15 list choice, 4, 5,
	 * 10, 16 and 17 confirmations, 6, 11 and 18 waiting on a request, and the remaining values are
	 * result or notice messages closed by OK.
	 */
	private int state;
	/**
	 * Rows of the crysta list panel, filled either from getKindSixItems (attach) or from
	 * findByTypes 8011/8012 (extract), and reloaded after each request finishes.
	 */
	private Vector<Item> crystaList;
	/**
	 * Absolute index into crystaList, not a visible row; -1 means nothing is highlighted yet.
	 */
	private int listSelection;
	/**
	 * Crysta already in slot slotIndex, resolved when the action panel switches to frame 4; null
	 * when that slot is empty or out of range, in which case draw shows the unknown_crysta text.
	 */
	private ItemData selectedCrysta;
	/**
	 * Copied from GameConfig; at 0 the middle action button reads "???", and only at 1 does an
	 * occupied slot enable that button.
	 */
	public static final int crystaLevel;
	/**
	 * Counts down by the frame delta while a crysta request is waiting; each request sets it to
	 * 5000, and reaching zero returns to state 0 without a result message.
	 */
	private double waitTimer;

	/**
	 * Current frames of the slot panel (index 0) and the action panel (index 1); 0 hides a panel
	 * in draw and routes touches past it.
	 */
	private int[] panelFrames;
	/**
	 * Frames requested by handleTouch and update; update copies each one into panelFrames when it
	 * differs, running that frame's setup first.
	 */
	private int[] pendingFrames;
	/**
	 * One flag per action button (equip, extract, destroy); 1 draws the button white and lets
	 * handleTouch act on it.
	 */
	private int[] enabledButtons;
	/**
	 * Description page: 0 shows the item comments and 1 shows the info lines with stars; only tabs
	 * 0 to 4 other than the slot-4 tab have two pages.
	 */
	int descPage;
	/**
	 * Avatar rotation passed to startActionSequence; draw advances it every frame, and equipping
	 * slot 2 resets it to 0.
	 */
	float angleY;
	/**
	 * Eye and target height for gluLookAt; drag changes it, and draw clamps it to 0.5..2.5 before
	 * use.
	 */
	float zoom;
	/**
	 * Vertical drag speed subtracted from camera.y; draw caps it at 0.25 and multiplies it by 0.98
	 * each frame.
	 */
	float panVelocity;
	private int touchX;
	private int touchY;
	/**
	 * Ratio of the 480x320 layout to the screen; on a 960x640 screen both are 0.5, which turns the
	 * scroller's row size and offset into on-screen pixels.
	 */
	private final float scaleX;
	private final float scaleY;
	/**
	 * Offset passed to startActionSequence; only its y is changed here, by panVelocity.
	 */
	Vector3 camera;

	static {
		crystaLevel = GameConfig.crystaLevel;
		equipFiles = new String[] {
				"/ui/equip1.dat", // 0: equip main window
				"/ui/equip2.dat", // 1: item list window
				"/ui/equip3.dat", // 2: crysta slot/list window (scroll)
				"/ui/equip4.dat", // 3: detail/action window
		};
		scrollFiles = new String[] {
				"/ui/equip_menu_scroll.dat",
				"/ui/equip_menu_button.dat"
		};
		partsFiles = new String[] {
				"/ui/parts01.dat",
				"/ui/parts02.dat",
				"/ui/parts_icon01.dat"
		};

		if (PlayerAvatar.equipEnabled == 1) {
			// Kind 36 appears twice, so the append and accessories tabs list the same items and
			// differ only in the slot (1 or 4) from tabOrder; 148 is likewise shared by the last
			// two tabs (slots 6 and 3).
			categoryIds = new int[] { 3, 20, 36, 36, 52, 132, 148, 148 };
		} else {
			categoryIds = new int[] { 3, 20, 36, 36, 52 };
		}
		tabOrder = new int[] {
				2, 0, 1, 4, 5, 6, 7, 3
		};
		categoryTags = new String[] {
				"equip_weapon", "equip_body", "equip_append", "equip_accessories", "equip_special",
				"equip_ibody", "equip_iappend", "equip_iaccessories"
		};
		labels = new String[] {
				ISFramework.getLocalizedString("back"), // 0
				ISFramework.getLocalizedString("switching"), // 1
				ISFramework.getLocalizedString("yes"), // 2
				ISFramework.getLocalizedString("no"), // 3
				ISFramework.getLocalizedString("accessories_warning"), // 4
				ISFramework.getLocalizedString("equip_crysta"), // 5
				ISFramework.getLocalizedString("ok"), // 6
		};
		messages = new String[] {
				ISFramework.getLocalizedString("slot_selection"), // 0
				ISFramework.getLocalizedString("crysta_selection"), // 1
				ISFramework.getLocalizedString("crysta_menu"), // 2
				ISFramework.getLocalizedString("crysta_menu_equip"), // 3
				ISFramework.getLocalizedString("crysta_menu_extraction"), // 4
				ISFramework.getLocalizedString("crysta_menu_destruction"), // 5
				ISFramework.getLocalizedString("crysta_equip"), // 6
				ISFramework.getLocalizedString("crysta_extraction"), // 7
				ISFramework.getLocalizedString("crysta_destruction"), // 8
				ISFramework.getLocalizedString("crysta_process"), // 9
				ISFramework.getLocalizedString("confirm"), // 10
				ISFramework.getLocalizedString("crysta_nohave"), // 11
				ISFramework.getLocalizedString("crysta_equip_success"), // 12
				ISFramework.getLocalizedString("crysta_equip_failure"), // 13
				ISFramework.getLocalizedString("crysta_destroy_success"), // 14
				ISFramework.getLocalizedString("crysta_destroy_failure"), // 15
				ISFramework.getLocalizedString("crysta_extract_success"), // 16
				ISFramework.getLocalizedString("crysta_extract_failure"), // 17
				ISFramework.getLocalizedString("crysta_noextract"), // 18
				ISFramework.getLocalizedString("crysta_nospace"), // 19
				ISFramework.getLocalizedString("crysta_extconf1"), // 20
				ISFramework.getLocalizedString("crysta_empty1"), // 21
				ISFramework.getLocalizedString("crysta_extract_cannot") // 22
		};
		partNames = new String[] { "back_center", "curisuta_center" };
		compareParts = new String[] {
				"compare_atk_center", "compare_atk_now_center", "compare_atk_arrow_center",
				"compare_atk_later_center", "compare_def_center", "compare_def_now_center",
				"compare_def_arrow_center", "compare_def_later_center"
		};
		arrowParts = new String[] { "arrow_hit" };
	}

	/**
	 * Loads a tab: wraps the index, fetches its items, finds which rows are equipped in the tab's
	 * slot and in its paired slot, and resets scrolling and any pending equip or move.
	 */
	private void selectCategory(int index) {
		// Adding the length first lets -1 wrap: with 5 tabs, -1 gives (5-1)%5 = 4 and 5 gives 10%5
		// = 0; an index below minus the length would stay negative.
		tabIndex = (categoryIds.length + index) % categoryIds.length;

		// 選択中カテゴリのアイテム一覧の取得
		items = ItemInventory.getInstance().getItemsByKind(categoryIds[tabIndex]);
		// Vertical scale of the scroll thumb: 10 items give 50/10 = 5.0, while 5 or fewer give 0,
		// which hides it.
		float dispRate = items.size() > 5 ? 50f / (float) items.size() : 0.0f;
		
		if (GameConfig.scrollListMode != 1) {
			NativeUImanager.changePosition(equipFiles[1], "sw_point", 460, 80 + 0);
			NativeUImanager.changeScale(equipFiles[1], "sw_point", 1.0f, dispRate);
		}
		
		int slot1ItemId = PlayerAvatar.getInstance().getEquipSlot(tabOrder[tabIndex]);
		// Seed held by the paired slot, so the item already worn there can be marked; tabs without
		// a pair use 0.
		int slot2ItemId;
		if (tabOrder[tabIndex] == 1) {
			slot2ItemId = PlayerAvatar.getInstance().getEquipSlot(4);
		} else if (tabOrder[tabIndex] == 4) {
			slot2ItemId = PlayerAvatar.getInstance().getEquipSlot(1);
		}
		else if (tabOrder[tabIndex] == 7) {
			slot2ItemId = PlayerAvatar.getInstance().getEquipSlot(3);
		}
		else if (tabOrder[tabIndex] == 3) {
			slot2ItemId = PlayerAvatar.getInstance().getEquipSlot(7);
		} else {
			slot2ItemId = 0;
		}

		// 装備中のアイテムを探す
		selectedItem = 0;
		equippedItem = -1;
		previewItem = -1;
		// Matches on seed and keeps the first hit; a tab whose slot item is not in the list leaves
		// equippedItem at -1.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSeed() == slot1ItemId) {
				equippedItem = i;
				if (GameConfig.scrollListMode == 1) {
					selectedItem = i;				// 装備中のアイテムを選択状態にする
				}
				break;
			}
		}

		// A seed of 0 is what update writes to unequip a slot, so it is not searched for.
		if (slot2ItemId != 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getSeed() == slot2ItemId) {
					previewItem = i;
					break;
				}
			}
		}
		
		// Clearing pendingMove here is what consumes the tab move that update queued through
		// setPendingMove.
		scrollOffset = 0;

		useItemPending = false;
		pendingMove = 0;
	}

	int pendingMove = 0;
	/**
	 * Queues a tab move for update and empties items, so draw and touch handling see no rows until
	 * update reloads the list; an open slot choice (state 1) is also closed.
	 */
	private void setPendingMove(int move) {
		pendingMove = move;
		items.clear();
		if (state == 1) {
			state = 0;
			pendingFrames[0] = 0;
			pendingFrames[1] = 0;
		}
	}

	public EquipMenu() {
		visibleRows = 5;
		scrollOffset = 0;
		subMode = 0;
		scrollUnit = 0;
		selectedItem = -1;
		equippedItem = -1;
		previewItem = -1;
		state = 0;
		choiceState = 0;
		listScroll = 0;
		scrollBarY = 80;
		scrollBarDirty = false;
		scrollIconY = 0;
		scrollIconDirty = false;
		// Computed once from the screen size at construction; draw uses the ratios for the
		// scroll-mode row layout.
		scaleX = 480.0f / GlGraphics.getScreenWidth();
		scaleY = 320.0f / GlGraphics.getScreenHeight();
		charaHitRect = new int[4];
		camera = new Vector3();
		panelFrames = new int[2];
		pendingFrames = new int[2];
		enabledButtons = new int[3];
		compareLabelPos = new int[8][2];
		arrowPos = new int[1][2];
	}

	/**
	 * Refetches the current tab's items without touching selectedItem, equippedItem or
	 * previewItem.
	 */
	public static void reloadItems() {
		items = ItemInventory.getInstance().getItemsByKind(categoryIds[tabIndex]);
	}
	
	/**
	 * Non-scroll mode only: returns the list to the top and sizes the scroll bar, e.g. 20 items
	 * give a height scale of 50/20 = 2.5, while 5 or fewer give 0 and hide it.
	 */
	private void updateScrollBar() {
		int size = items.size();
		scrollOffset = 0;
		scrollBarY = 0;

		if (size > (visibleRows)) {
			NativeUImanager.changePosition(equipFiles[1], "sw_point_ber", 460, 80 + 0);
			NativeUImanager.changeScale(equipFiles[1], "sw_point_ber", 1.0f, 50.0f / (float) size);
		} else {
			NativeUImanager.changePosition(equipFiles[1], "sw_point_ber", 460, 80 + 0);
			NativeUImanager.changeScale(equipFiles[1], "sw_point_ber", 1.0f, 0.0f);
		}
	}
	
	/**
	 * Set by a second tap on the selected row; update turns it into an equip or unequip and then
	 * clears it.
	 */
	boolean useItemPending;
	/**
	 * Which of the two buttons in frames 2 and 4 of the action panel is lit: 0 lights the second
	 * (no or quit), CHOICE_YES the first. A tap on the unlit button lights it, and a tap on the
	 * lit one acts.
	 */
	private int choiceState;
	private static final int CHOICE_YES = 1;
	
	/**
	 * Index of the item in the first visible row of the non-scroll list.
	 */
	int scrollOffset;
	private final int visibleRows;
	/**
	 * Set to 1 when the slot action menu opens outside a safe area; the extract button then shows
	 * the crysta_extract_cannot notice (state 25) instead of a list.
	 */
	private int subMode;
	/**
	 * Pixel distance between the item1_hit and item2_hit parts, i.e. how far a drag must move to
	 * scroll one row.
	 */
	int scrollUnit;

	/**
	 * First visible row of crystaList in the slot panel; clamped to 0..size-5.
	 */
	int listScroll;
	/**
	 * Y position of scroll_icon in the slot panel; scrollIconDirty makes update push it to the
	 * layout.
	 */
	int scrollIconY;
	boolean scrollBarDirty;
	int scrollBarY;
	boolean scrollIconDirty;
	/**
	 * Tabs 0, 1, 2 and 4 (weapon, body, append, special); only these draw the compare window and
	 * accept its toggle.
	 */
	private boolean isCompareTab() {
		return tabIndex == 0 || tabIndex == 1 || tabIndex == 2 || tabIndex == 4;
	}

	/**
	 * GL viewport (x, y, width, height) for the avatar, derived in loadResources from the charahit
	 * part.
	 */
	private int[] charaHitRect;
	private static final int HIT_ITEM_COUNT = 3;

	/**
	 * The loads must come before AddBmpFile, gotoFrame and getPartsPosition touch those layouts,
	 * and selectCategory runs last because it rescales parts of the list layout.
	 */
	public final void loadResources() {
		// Load equipment main window
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, equipFiles[0], partsFiles[0], 2.0f);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, equipFiles[2], partsFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, equipFiles[3], partsFiles[0], 1.0f);

		if(GameConfig.scrollListMode == 1)			// スクロール表示の時はスクロール用のデータを開く
		{
			NativeUImanager.loadSsaFile(AppConstants.externalDataDir, scrollFiles[0], partsFiles[0], 1.0f);				// スクロール用
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, scrollFiles[1], partsFiles[0], 1.0f);			// ボタン用
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, equipFiles[1], partsFiles[0], 1.0f);
		}
		else
		{
			NativeUImanager.loadSsaFile(AppConstants.externalDataDir, equipFiles[1], partsFiles[0], 1.0f);
		}
		

		// Starts at 1 because partsFiles[0] was already given as each layout's base bitmap.
		for (int i = 1; i < partsFiles.length; ++i) {
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, equipFiles[0], partsFiles[i]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, equipFiles[1], partsFiles[i]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, equipFiles[2], partsFiles[i]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, equipFiles[3], partsFiles[i]);
			if(GameConfig.scrollListMode == 1)			// スクロール表示の時はスクロール用のデータにも追加する
			{
				NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollFiles[0], partsFiles[i]);
				NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollFiles[1], partsFiles[i]);
			}
		}

		if(GameConfig.scrollListMode == 1)
		{
			//スクロールデータの表示
			NativeUImanager.gotoFrame(scrollFiles[1], 1);
			NativeUImanager.gotoFrame(scrollFiles[0], 1);
			// Ties the scroller to the scroll layout's parts, then sets it up for 5 visible rows
			// with no touch held.
			slotScroller.bindLayout(scrollFiles[0], "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
			slotScroller.initialize(5, TouchState.TOUCH_UP);
		}

		// The part rectangle is left, top, right, bottom with y growing downward, while the
		// viewport needs a bottom-left origin: with a view height of 320 and {100, 40, 300, 280}
		// the result is x 100, y 40, width 200, height 240.
		int[] pos = NativeUImanager.getPartsPosition(equipFiles[0], "charahit");
		charaHitRect[0] = pos[0];
		charaHitRect[1] = GlGraphics.getViewHeight() - pos[3];
		charaHitRect[2] = pos[2] - charaHitRect[0];
		charaHitRect[3] = (GlGraphics.getViewHeight() - pos[1]) - charaHitRect[1];

		// Defaults to true, so the comparison numbers show until the player turns them off.
		SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
		this.drawCompare = prefs.getBoolean("EQUIP_MENU_DRAW_COMPARE", true);

		// Load compare window
		String compareFile = "/ui/equip_compare_window.dat";
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, compareFile, partsFiles[0], 1.5f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, compareFile, partsFiles[2]);
		NativeUImanager.gotoFrame(compareFile, 1);

		for (int i = 0; i < compareParts.length; ++i) {
			pos = NativeUImanager.getPartsPosition(compareFile, compareParts[i]);
			compareLabelPos[i][0] = pos[0];
			compareLabelPos[i][1] = pos[1];
		}
		for (int i = 0; i < arrowParts.length; ++i) {
			pos = NativeUImanager.getPartsPosition(compareFile, arrowParts[i]);
			arrowPos[i][0] = pos[0];
			arrowPos[i][1] = pos[1];
		}

		// Frame 2 is the collapsed look that handleTouch also selects when the numbers are hidden.
		if (!this.drawCompare) {
			NativeUImanager.gotoFrame(compareFile, 2);
		}

		// With item1_hit at y 80 and item2_hit at y 112, one row of drag is 32 pixels; abs keeps
		// it positive whichever way the layout runs.
		int[] beginPos = NativeUImanager.getPartsPosition(equipFiles[1], "item1_hit");
		pos = NativeUImanager.getPartsPosition(equipFiles[1], "item2_hit");
		scrollUnit = Math.abs(pos[1] - beginPos[1]);
		
		partPositions = new int[partNames.length][2];

		pos = NativeUImanager.getPartsPosition(equipFiles[0], partNames[0]);
		descHeight = pos[3] - pos[1];
		
		for (int i = 0; i < partNames.length; ++i) {
			pos = NativeUImanager.getPartsPosition(equipFiles[0], partNames[i]);
			partPositions[i][0] = pos[0];
			partPositions[i][1] = pos[1];
		}

		// Fresh camera and touch state for every entry into the screen; state 0 and hidden panels
		// mean no crysta flow carries over.
		angleY = 0.0f;
		zoom = 1.75f;
		panVelocity = 0.0f;
		touchMode = 0;
		listSelection = -1;
		slotIndex = -1;
		state = 0;
		
		panelFrames[0] = pendingFrames[0] = 0;
		panelFrames[1] = pendingFrames[1] = 0;
		NativeUImanager.gotoFrame(equipFiles[2], panelFrames[0]);
		NativeUImanager.gotoFrame(equipFiles[3], panelFrames[1]);
		
		// Each load opens on the first tab, i.e. equip slot 2 through tabOrder.
		tabIndex = 0;
		selectCategory(tabIndex);
		if (GameConfig.scrollListMode != 1) {
			updateScrollBar();
			NativeUImanager.changeScale(equipFiles[1], "sw_point0", 1.0f, 0.0f);			//カーソル非表示
			NativeUImanager.changeScale(equipFiles[1], "sw_point1", 1.0f, 0.0f);			//カーソル非表示
		}

		descPage = 0;
		scrollIconDirty = false;

		// With bonus status enabled, the current slots and max values are saved here; unload
		// clears the saved slots and asks the server for the bonus status again.
		if (GameConfig.bonusStatusEnabled == 1) {
			PlayerAvatar.getInstance().saveEquipSlots();
			PlayerAvatar.getInstance().saveMaxValues();
		}
	}

	/**
	 * Applies what handleTouch queued, in order: scroll positions, tab change, equip change, panel
	 * frame changes, then polling of any waiting crysta request.
	 */
	public final void update() {
		if (GameConfig.scrollListMode != 1) {
			if (scrollBarDirty) {
				NativeUImanager.changePosition(equipFiles[1], "sw_point_ber", 460, scrollBarY);
				scrollBarDirty = false;
			}
		}
		if (scrollIconDirty) {
			NativeUImanager.changePosition(equipFiles[2], "scroll_icon", 0, scrollIconY);
			scrollIconDirty = false;
		}

		if (pendingMove != 0) {
			// カテゴリを切り替える
			selectCategory(tabIndex + pendingMove);
			if (GameConfig.scrollListMode != 1) {
				updateScrollBar();
			}
			// Tabs with a single description page must not be left on page 1.
			if ((tabOrder[tabIndex] == 4) || (4 < tabIndex)) {
				descPage = 0;
			}
		}
		
		// Equips the selected item unless it is already in this slot or in the paired slot;
		// tapping the equipped item unequips it, but only for slots 3 to 7, so slots 0 to 2 stay
		// filled.
		if (useItemPending) {
			//装備変更
			if (equippedItem != selectedItem) {
				if (previewItem != selectedItem) {
					switch (tabOrder[tabIndex]) {
					case 0:
						PlayerAvatar.getInstance().setEquipSlot0(items.get(selectedItem).getSeed());
						break;
					case 1:
						PlayerAvatar.getInstance().setEquipSlot1(items.get(selectedItem).getSeed());
						break;
					case 2:
						PlayerAvatar.getInstance().setEquipSlot2(items.get(selectedItem).getSeed());
						// Re-centres the avatar's turn after a slot-2 change.
						angleY = 0.0f;
						break;
					case 3:
						PlayerAvatar.getInstance().setEquipSlot3(items.get(selectedItem).getSeed());
						break;
					case 4:
						PlayerAvatar.getInstance().setEquipSlot4(items.get(selectedItem).getSeed());
						break;
					case 5:
						PlayerAvatar.getInstance().setEquipSlot5(items.get(selectedItem).getSeed());
						break;
					case 6:
						PlayerAvatar.getInstance().setEquipSlot6(items.get(selectedItem).getSeed());
						break;
					case 7:
						PlayerAvatar.getInstance().setEquipSlot7(items.get(selectedItem).getSeed());
						break;
					default:
						break;
					}
					equippedItem = selectedItem;
					PlayerAvatar.getInstance().sendEquipChange();
				}
			} else {
				//外す
				if (tabOrder[tabIndex] == 4) {
					//アクセサリ
					PlayerAvatar.getInstance().setEquipSlot4(0);
					equippedItem = -1;
					PlayerAvatar.getInstance().sendEquipChange();
				} else if (tabOrder[tabIndex] == 5) {
					PlayerAvatar.getInstance().setEquipSlot5(0);
					equippedItem = -1;
					PlayerAvatar.getInstance().sendEquipChange();
				} else if (tabOrder[tabIndex] == 6) {
					PlayerAvatar.getInstance().setEquipSlot6(0);
					equippedItem = -1;
					PlayerAvatar.getInstance().sendEquipChange();
				} else if (tabOrder[tabIndex] == 7) {
					PlayerAvatar.getInstance().setEquipSlot7(0);
					equippedItem = -1;
					PlayerAvatar.getInstance().sendEquipChange();
				} else if (tabOrder[tabIndex] == 3) {
					PlayerAvatar.getInstance().setEquipSlot3(0);
					equippedItem = -1;
					PlayerAvatar.getInstance().sendEquipChange();
				}
			}
			useItemPending = false;
		}
		if (panelFrames[0] != pendingFrames[0]) {
			// Entering frame 3 (the crysta list) scrolls it to the top and sizes its icon: 10
			// entries give 50/10 = 5.0, while 5 or fewer hide it.
			switch(pendingFrames[0]) {
			case 3:
				scrollIconY = 0;
				listScroll = 0;
				if (crystaList.size() > 5) {
					NativeUImanager.changeScale(equipFiles[2], "scroll_icon", 1.0f, 50.0f / (float)crystaList.size());
				} else {
					NativeUImanager.changeScale(equipFiles[2], "scroll_icon", 1.0f, 0.0f);
				}
				NativeUImanager.changePosition(equipFiles[2], "scroll_icon", 0, scrollIconY);
				break;
			}
			panelFrames[0] = pendingFrames[0];
			NativeUImanager.gotoFrame(equipFiles[2], panelFrames[0]);
		}
		if (panelFrames[1] != pendingFrames[1]) {
			switch(pendingFrames[1]) {
			// Entering frame 4 looks up the crysta already in the chosen slot so draw can name it;
			// slotIndex is set by then, because the slot had to be tapped twice.
			case 4:
				int[] slotArray = items.get(selectedItem).getSlots();
				if (slotIndex < slotArray.length && slotArray[slotIndex] != 0) {
					selectedCrysta = NativeConnection.getItem(slotArray[slotIndex]);
				} else {
					selectedCrysta = null;
				}
				break;
			}
			panelFrames[1] = pendingFrames[1];
			NativeUImanager.gotoFrame(equipFiles[3], panelFrames[1]);
		}

		// States 6, 11 and 18 wait for attach, destroy (attach with crysta 0) and extract. A
		// positive crystaCheck result refreshes the item data, reloads the tab and the right
		// crysta list, and opens the message frame. 1 means success; for extract, 2 gives the
		// failure notice and any other value the no-space notice.
		if (state == 6 || state == 11 || state == 18) {
			int res = NativeConnection.crystaCheck();
			if (res > 0) {
				NativeConnection.updateItemList();
				selectCategory(tabIndex);
				if (state == 18) {
					crystaList = ItemInventory.getInstance().findByTypes(new int[] { 8011, 8012 });
				} else {
					crystaList = ItemInventory.getInstance().getKindSixItems();
				}
				pendingFrames[1] = 3;
				
				if (res == 1) {
					if (state == 6) {
						state = 7;
					} else if (state == 11) {
						state = 12;
					} else if (state == 18) {
						state = 19;
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getLocalizedString("crysta_extract_success"));
					}
				} else {
					if (state == 6) {
						state = 8;
					} else if (state == 11) {
						state = 13;
					} else if (state == 18) {
						if (res == 2) {
							state = 20;
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("crysta_extract_failure"));
						} else {
							state = 23;
							ChatLogView.getInstance().addMessage(7, 0, ISFramework.getLocalizedString("crysta_nospace"));
						}
					}
				}
			} else {
				// No result yet: count down, and on expiry drop back to state 0 with both panels
				// closed and the lists reloaded.
				waitTimer -= FrameClock.getFrameDelta();
				if (waitTimer <= 0) {
					selectCategory(tabIndex);
					if (state == 18) {
						crystaList = ItemInventory.getInstance().findByTypes(new int[] { 8011, 8012 });
					} else {
						crystaList = ItemInventory.getInstance().getKindSixItems();
					}
					state = 0;
					pendingFrames[0] = 0;
					pendingFrames[1] = 0;
				}
			}
		}

		if(GameConfig.scrollListMode == 1)			// スクロール表示の時はアイテム数を更新
		{
			// Keeps the scroller's range in step with the list, which tab moves and request
			// results can change.
			slotScroller.updateItemCount(items.size());
		}

	}

	/**
	 * Layers the screen each frame: labels and list in ortho, the avatar in its own viewport, then
	 * the compare window, the slot panel and the action panel on top.
	 */
	public final void draw() {
		// The turn grows with frame time: a delta of 100 adds 45.
		angleY += 45.0 * FrameClock.getFrameDelta()/100;
		GlGraphics.setupOrtho();
		GlGraphics.setDrawColor(0xffffffff);
		GlGraphics.setFontSize(descHeight);
		GlGraphics.drawTextCentered(labels[0], partPositions[0][0], partPositions[0][1]);

		// Greys the crysta label in the same cases where handleTouch ignores curisuta_hit: an
		// empty list, an item with no slots, a tab past 4, or a nonzero data version.
		if (items.size() > 0) {
			if ((items.get(selectedItem).getSlotCount() == 0) || (4 < tabIndex) || (NativeConnection.getDataVersion() != 0)) {
				GlGraphics.setDrawColor(0xff777777);
			}
		} else {
			GlGraphics.setDrawColor(0xff777777);
		}
		GlGraphics.drawTextCentered(labels[5], partPositions[1][0], partPositions[1][1]);

		int[] posBuf;
		
		if(GameConfig.scrollListMode == 1)
		{
			posBuf = NativeUImanager.getPartsPosition(scrollFiles[0], "select_str");
		}
		else
		{
			posBuf = NativeUImanager.getPartsPosition(equipFiles[1], "select_str");
		}
		
		GlGraphics.setFontSize(posBuf[3] - posBuf[1]);
		GlGraphics.setDrawColor(0xffffffff);
		String text = ISFramework.getLocalizedString(categoryTags[tabIndex]);
		int posX = GlGraphics.centeredX(posBuf[2], posBuf[0], posBuf[3] - posBuf[1], text);

		GlGraphics.drawText(text, posX, posBuf[1]);
		
		int limit = items.size();

		if(GameConfig.scrollListMode != 1)
		{
			// Shows up to visibleRows items from scrollOffset, row n using part item{n}_str; each
			// name is drawn grey, then drawn again on top in cyan (equipped), red (paired slot) or
			// white (selected but neither).
			for(int i = scrollOffset, scrollItemPos = 1; i < limit; i++, scrollItemPos++)	//表示するアイテムは5ずつ
			{
				String resName = "item" + scrollItemPos + "_str";
				posBuf = NativeUImanager.getPartsPosition(equipFiles[1], resName);
				GlGraphics.setFontSize(posBuf[3] - posBuf[1]);
				GlGraphics.setDrawColor(0xff9c9494);			//デフォルトのカラー
				String itemName = items.get(i).getNameWithRefine();
				GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);

				if (selectedItem == i) {
					if (equippedItem == i) {
						GlGraphics.setDrawColor(0xff00ffff);
						GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
					} else if (previewItem == i) {
						GlGraphics.setDrawColor(0xffff0000);
						GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
					} else {
						GlGraphics.setDrawColor(0xffffffff);
						GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
					}
				} else {
					if (equippedItem == i) {
						GlGraphics.setDrawColor(0xff00ffff);
						GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
					} else if (previewItem == i) {
						GlGraphics.setDrawColor(0xffff0000);
						GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
					}
				}
				if(scrollItemPos >= visibleRows)
				{
					break;
				}
			}
		}
		else
		{
			// Scroll mode clips drawing to the scroller's track and draws one row beyond
			// visibleRows, so a partly scrolled row still shows.
			int[] box = slotScroller.getTrackBounds();
			int slotH = slotScroller.getItemSize();

			int totalItems = items.size();
			int scrollY = slotScroller.getScrollOffset();
			int start = slotScroller.getPageIndex();
			int displayEnd = Math.min(start + visibleRows + 1, totalItems);

			GlGraphics.setViewport(box);
		
			NativeUImanager.gotoFrame(scrollFiles[0], 1);

			posBuf = NativeUImanager.getPartsPosition(scrollFiles[1], "item_str");
			GlGraphics.setFontSize(posBuf[3] - posBuf[1]);

			// At least visibleRows row frames are drawn; with 3 items, rows 3 and 4 get a frame
			// but no name, since names stop at displayEnd.
			int drawUntil = Math.max(displayEnd, visibleRows);
			float scrollPx = scrollY * scaleY;
			float rowStepPx = slotH * scaleY;
			
			for (int slot = start; slot < drawUntil; ++slot) {
				float rowX = 0 * scaleX;
				// Row top in pixels: with a row size of 40, scaleY 0.5 and a scroll of 100, row 3
				// sits at 60 - 50 = 10.
				float rowY = slot * rowStepPx - scrollPx;
				int ty = (int)rowY;
				int tx = (int)rowX;

				// The button layout is moved before item_str is read, so the read position already
				// includes the row offset; it is set back to 0,0 after the loop.
				NativeUImanager.setPosition(scrollFiles[1],tx,ty);						// 位置を設定してから描画する方法
				NativeUImanager.drawSsaOne(scrollFiles[1]);
				if (slot < displayEnd) {
					posBuf = NativeUImanager.getPartsPosition(scrollFiles[1], "item_str");
					GlGraphics.setDrawColor(0xff9c9494);			//デフォルトのカラー
					String itemName = items.get(slot).getNameWithRefine();
					GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
				
					if (selectedItem == slot) {
						if (equippedItem == slot) {
							GlGraphics.setDrawColor(0xff00ffff);
							GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
						} else if (previewItem == slot) {
							GlGraphics.setDrawColor(0xffff0000);
							GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
						} else {
							GlGraphics.setDrawColor(0xffffffff);
							GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
						}
					} else {
						if (equippedItem == slot) {
							GlGraphics.setDrawColor(0xff00ffff);
							GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
						} else if (previewItem == slot) {
							GlGraphics.setDrawColor(0xffff0000);
							GlGraphics.drawText(itemName, posBuf[0], posBuf[1]);
						}
					}
				}
			}
			NativeUImanager.setPosition(scrollFiles[1], 0, 0);

			GlGraphics.resetViewport();
			GlGraphics.setDrawColor(0xffffffff);
		}
			
		// The description box shows the warning and stars for the slot-4 tab, the comments alone
		// for tabs past 4, and two pages (comments, then info lines and stars) otherwise.
		if (limit > 0) {
			posBuf = NativeUImanager.getPartsPosition(equipFiles[0], "desc_str0");
			GlGraphics.setDrawColor(0xffffffff);
			GlGraphics.setFontSize(posBuf[3] - posBuf[1]);
			
			String[] strings;
			int pages = 1;
			if (tabOrder[tabIndex] == 4) {
				strings = new String[] { labels[4] };
				
				posBuf = NativeUImanager.getPartsPosition(equipFiles[0], "desc_str2");
				WarpController.getInstance().getStateCopy().drawStars(items.get(selectedItem).getStar(), posBuf[0], posBuf[1]);
			} else {
				if (4 < tabIndex) {
					strings = items.get(selectedItem).getComments();
				} else {
					pages = 2;
					if (descPage == 0) {
						strings = items.get(selectedItem).getComments();
					} else {
						strings = items.get(selectedItem).getInfoLines();
						
						posBuf = NativeUImanager.getPartsPosition(equipFiles[0], "desc_str2");
						WarpController.getInstance().getStateCopy().drawStars(items.get(selectedItem).getStar(), posBuf[0], posBuf[1]);
					}
				}
			}

			// Strings come in pairs per line: even entries go left-aligned on desc_str(i/2) and
			// odd entries right-aligned on the same line, so i = 3 is the right half of desc_str1.
			for (int i = 0; i < strings.length; ++i) {
				posBuf = NativeUImanager.getPartsPosition(equipFiles[0], "desc_str" + (i / 2));
				if ((i % 2) == 0) {
					GlGraphics.drawText(strings[i], posBuf[0], posBuf[1]);
				} else {
					GlGraphics.drawTextRight(strings[i], posBuf[2], posBuf[1]);
				}
			}
			posBuf = NativeUImanager.getPartsPosition(equipFiles[0], "desc_str3");
			// Right-aligned page counter such as "2/2"; single-page tabs show "1/1".
			String pageStr = (descPage + 1) + "/" + pages;
			GlGraphics.drawText(pageStr, posBuf[2] - (int)GlGraphics.measureText(pageStr), posBuf[1]);
		}

		// A closer near plane is used only for the avatar pass and is restored to 1.0 once it
		// ends.
		GlGraphics.nearPlane = 0.1f;
		GlGraphics.setViewport(charaHitRect);
		GlGraphics.setupProjection();
		
		GlGraphics.getGl().glMatrixMode(GL10.GL_MODELVIEW);
		GlGraphics.getGl().glLoadIdentity();
		zoom = Math.max(zoom, 0.5f);
		zoom = Math.min(zoom, 2.5f);

		// Eye and target share the same height, so zoom moves the view up and down the model
		// rather than nearer to it.
		GLU.gluLookAt(GlGraphics.getGl(),
				0.0f, zoom, 2.0f,
				0.0f, zoom, 0f,
				0.0f, 1.0f, 0.0f
		);

		// Only the upward speed is capped; the 0.98 factor afterwards lets a flick fade out over
		// the following frames.
		panVelocity = Math.min(panVelocity, 0.25f);
		camera.y -= panVelocity * FrameClock.getFrameDelta();
		PlayerAvatar.getInstance().startActionSequence(Vector3.ZERO, camera, angleY);
		panVelocity *= 0.98f;

		GlGraphics.nearPlane = 1.0f;
		
		GlGraphics.resetViewport();
		{
			GlGraphics.setupOrtho();
			if (isCompareTab()) {
				NativeUImanager.drawSsaOne("/ui/equip_compare_window.dat");

				if (this.drawCompare) {
					posBuf = NativeUImanager.getPartsPosition(equipFiles[0], "desc_str0");
					GlGraphics.setFontSize(posBuf[3] - posBuf[1]);

					// The left numbers belong to the equipped row and the right ones to the
					// selected row (stored in prevAtk and prevDef); a missing or -1 index leaves
					// that side at 0.
					int atk = 0;
					int prevAtk = 0;
					int def = 0;
					int prevDef = 0;
					
					if (items.size() > equippedItem && equippedItem != -1) {
						atk = items.get(equippedItem).getAttack();
						def = items.get(equippedItem).getDefense();
					}
					if (items.size() > selectedItem && selectedItem != -1) {
						prevAtk = items.get(selectedItem).getAttack();
						prevDef = items.get(selectedItem).getDefense();
					}

					// Only the left ATK number adds WarpController.getValue(173); DEF and the
					// right side show the item values alone.
					String atkVal1 = String.format("%4d", WarpController.getInstance().getValue(173) + atk);
					String atkVal3 = String.format("%4d", prevAtk);
					String defVal1 = String.format("%4d", def);
					String defVal3 = String.format("%4d", prevDef);

					GlGraphics.drawTextCentered("ATK", compareLabelPos[0][0], compareLabelPos[0][1]);
					GlGraphics.drawTextCentered(atkVal1, compareLabelPos[1][0], compareLabelPos[1][1]);
					GlGraphics.drawTextCentered(">>", compareLabelPos[2][0], compareLabelPos[2][1]);

					// The right number is coloured 0xff00bbff when the equipped value is higher,
					// 0xffffb1ff when it is lower, and white when they are equal.
					if (atk > prevAtk) {
						GlGraphics.setDrawColor(0xff00bbff);
					} else if (atk < prevAtk) {
						GlGraphics.setDrawColor(0xffffb1ff);
					} else {
						GlGraphics.setDrawColor(0xffffffff);
					}
					GlGraphics.drawTextCentered(atkVal3, compareLabelPos[3][0], compareLabelPos[3][1]);

					GlGraphics.setDrawColor(0xffffffff);
					GlGraphics.drawTextCentered("DEF", compareLabelPos[4][0], compareLabelPos[4][1]);
					GlGraphics.drawTextCentered(defVal1, compareLabelPos[5][0], compareLabelPos[5][1]);
					GlGraphics.drawTextCentered(">>", compareLabelPos[6][0], compareLabelPos[6][1]);

					if (def > prevDef) {
						GlGraphics.setDrawColor(0xff00bbff);
					} else if (def < prevDef) {
						GlGraphics.setDrawColor(0xffffb1ff);
					} else {
						GlGraphics.setDrawColor(0xffffffff);
					}
					GlGraphics.drawTextCentered(defVal3, compareLabelPos[7][0], compareLabelPos[7][1]);
					GlGraphics.setDrawColor(0xffffffff);
				}
			}
		}

		if (panelFrames[0] != 0) {
			NativeUImanager.drawSsaOne(equipFiles[2]);

			// Frames 5 and 6 list the selected item's crysta slots; counts above 2 are forced to
			// 0, so no rows are drawn for them.
			if ((panelFrames[0] == 5) || (panelFrames[0] == 6)) {
				String caption = messages[0];
				posBuf = NativeUImanager.getPartsPosition(equipFiles[2], "str0");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption)) / 2.0f);
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.drawText(caption, posBuf[0], posBuf[1]);
				int max = items.get(selectedItem).getSlotCount();
				if (max > 2) {
					max = 0;
				}
				int[] slotArray = items.get(selectedItem).getSlots();
				for (int i = 0; i < max; ++i) {
					if (i == slotIndex) {
						GlGraphics.setDrawColor(0xffffffff);
					} else {
						GlGraphics.setDrawColor(0xff9e8b75);
					}
					posBuf = NativeUImanager.getPartsPosition(equipFiles[2], "name_str" + i);
					ItemData data = NativeConnection.getItem(slotArray[i]);
					// Empty slots (getItem returning null) show a blank name.
					GlGraphics.drawText((data == null) ? "" : data.name, posBuf[0], posBuf[1]);

					if (i == slotIndex) {
						GlGraphics.setDrawColor(0xffffffff);
						if (data != null) {
							String[] strings = new Item(data).getComments();
							int[] descPos = NativeUImanager.getPartsPosition(equipFiles[2], "iw_desc_str");		// クリスタールのアイテムの説明文を表示する位置を取得(注意)座標が異なる為
							for (int j = 0; j < strings.length; ++j) {
								if ((j % 2) == 0) {
									// Comment pairs share a line: line j/2 is offset from
									// iw_desc_str by one name row height, with even entries on the
									// left and odd ones right-aligned.
									GlGraphics.drawText(strings[j], descPos[0], descPos[1] + (posBuf[3] - posBuf[1]) * (j / 2));
								} else {
									GlGraphics.drawTextRight(strings[j], descPos[2], descPos[1] + (posBuf[3] - posBuf[1]) * (j / 2));
								}
							}
						}
					}
				}
			} else if (panelFrames[0] == 3) {
				String caption = messages[1];
				posBuf = NativeUImanager.getPartsPosition(equipFiles[2], "str0");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption)) / 2.0f);
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.drawText(caption, posBuf[0], posBuf[1]);

				// At most 5 entries from listScroll, each with its slot count in the right column.
				for (int i = 0; listScroll + i < crystaList.size(); ++i) {
					if (i >= 5) {
						break;
					}
					if (listScroll + i == listSelection) {
						GlGraphics.setDrawColor(0xffffffff);
					} else {
						GlGraphics.setDrawColor(0xff9e8b75);
					}
					posBuf = NativeUImanager.getPartsPosition(equipFiles[2], "name_str" + i);
					GlGraphics.drawText(crystaList.get(listScroll + i).getNameWithRefine(), posBuf[0], posBuf[1]);
					GlGraphics.drawTextRight(crystaList.get(listScroll + i).getSlotCount() + " ", posBuf[2], posBuf[1]);
				}
				if ((listSelection >= 0) && (listSelection < crystaList.size())) {
					GlGraphics.setDrawColor(0xffffffff);
					String[] strings = crystaList.get(listSelection).getComments();

					int[] descPos = NativeUImanager.getPartsPosition(equipFiles[2], "iw_desc_str");		// クリスタールのアイテムの説明文を表示する位置を取得
					for (int j = 0; j < strings.length; ++j) {
						if ((j % 2) == 0) {
							GlGraphics.drawText(strings[j], descPos[0], descPos[1] + (posBuf[3] - posBuf[1]) * (j / 2));
						} else {
							GlGraphics.drawTextRight(strings[j], descPos[2], descPos[1] + (posBuf[3] - posBuf[1]) * (j / 2));
						}
					}
				}
			}
		}

		if (panelFrames[1] != 0) {
			NativeUImanager.drawSsaOne(equipFiles[3]);

			// Frame 1 is the slot action menu; each button is white only when its enabledButtons
			// flag is 1.
			if (panelFrames[1] == 1) {
				String caption = messages[2];
				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "str0");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption)) / 2.0f);
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.drawText(caption, posBuf[0], posBuf[1]);

				String[] strings = new String[] { messages[3], messages[4], messages[5] };
				if (crystaLevel == 0) {
					strings[1] = "???";
				}
				for (int i = 0; i < HIT_ITEM_COUNT; ++i) {
					posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "name_str" + i);
					posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(strings[i])) / 2.0f);
					if (enabledButtons[i] == 1) {
						GlGraphics.setDrawColor(0xffffffff);
					} else {
						GlGraphics.setDrawColor(0xff777777);
					}
					GlGraphics.drawText(strings[i], posBuf[0], posBuf[1]);
				}
			} else if (panelFrames[1] == 3) {
				// Frame 3 shows the result or notice for the current state; a state without a
				// message leaves the caption empty.
				String caption = "";
				if (state == 21) {
					caption = messages[11];
				} else if (state == 7) {
					caption = messages[12];
				} else if (state == 8) {
					caption = messages[13];
				} else if (state == 12) {
					caption = messages[14];
				} else if (state == 13) {
					caption = messages[15];
				} else if (state == 19) {
					caption = messages[16];
				} else if (state == 20) {
					caption = messages[17];
				} else if (state == 22) {
					caption = messages[18];
				} else if (state == 23) {
					caption = messages[19];
				} else if (state == 24) {
					caption = messages[21];
				} else if (state == 25) {
					caption = messages[22];
				}

				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "str0");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption)) / 2.0f);
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.drawText(caption, posBuf[0], posBuf[1]);

				// During the wait (state 6) the OK label is grey.
				if (state == 6) {
					GlGraphics.setDrawColor(0xff777777);
				}
				String caption2 = labels[6];
				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "name_str0");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption2)) / 2.0f);
				GlGraphics.drawText(caption2, posBuf[0], posBuf[1]);
			} else if (panelFrames[1] == 2) {
				// Frame 2 is the plain confirmation: the equip question in state 4, the
				// in-progress text while a request waits, and the extract confirmation in state
				// 17.
				String caption = "";
				if (state == 4) {
					caption = messages[6] + messages[10];
				} else if ((state == 6) || (state == 11) || (state == 18)) {
					caption = messages[9];
				} else if (state == 17) {
					caption = messages[20];
				}

				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "str0");
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.drawText(caption, posBuf[0], posBuf[1]);

				// While a request waits, both yes and no are drawn grey, since the colour is not
				// reset between them.
				if ((state == 6) || (state == 11) || (state == 18)) {
					GlGraphics.setDrawColor(0xff777777);
				}
				String caption2 = labels[2];
				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "name_str0");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption2)) / 2.0f);
				GlGraphics.drawText(caption2, posBuf[0], posBuf[1]);

				String caption3 = labels[3];
				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "name_str1");
				posBuf[0] = (int)(posBuf[0] + ((posBuf[2] - posBuf[0]) - GlGraphics.measureText(caption3)) / 2.0f);
				GlGraphics.drawText(caption3, posBuf[0], posBuf[1]);
			} else if (panelFrames[1] == 4) {
				// Frame 4 shows three detail lines and two buttons for an overwrite (state 5), an
				// extract (16, 18) or a destroy (10, 11), with the crysta name filled into the
				// localized format.
				String[] strings = { "", "", "" };
				String[] strings2 = { "", "" };
				String crystaName;
				if (selectedCrysta != null) {
					crystaName = selectedCrysta.name;
				} else {
					crystaName = ISFramework.getLocalizedString("unknown_crysta");
				}

				if (state == 5) {
					String detailLine = String.format(ISFramework.getLocalizedString("format_lost_to"), crystaName);
					strings = new String[] { ISFramework.getLocalizedString("equipted_crysta"), detailLine, ISFramework.getLocalizedString("are_you_ok") };
					strings2 = new String[] { ISFramework.getLocalizedString("yes"), ISFramework.getLocalizedString("no") };
				} else if (state == 16 || state == 18) {
					crystaList.get(listSelection).getItemId();
					String detailLine = String.format(ISFramework.getLocalizedString("format_extract_crysta"), crystaList.get(listSelection).getNameWithRefine(), crystaList.get(listSelection).getSlotCount());
					strings = new String[] { ISFramework.getLocalizedString("equip_name") + items.get(selectedItem).getNameWithRefine(), ISFramework.getLocalizedString("extract_target") + crystaName, detailLine };
					strings2 = new String[] { ISFramework.getLocalizedString("extract"), ISFramework.getLocalizedString("quit") };
				} else if (state == 10 || state == 11) {
					String detailLine = String.format(ISFramework.getLocalizedString("format_destroy_to"), crystaName);
					strings = new String[] { ISFramework.getLocalizedString("equipt_crysta_now"), detailLine, ISFramework.getLocalizedString("are_you_ok") };
					strings2 = new String[] { ISFramework.getLocalizedString("yes"), ISFramework.getLocalizedString("no") };
				}
				GlGraphics.setDrawColor(0xffffffff);
				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "str0");
				GlGraphics.drawText(strings[0], posBuf[0], posBuf[1]);

				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "str1");
				GlGraphics.drawText(strings[1], posBuf[0], posBuf[1]);

				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "str2");
				GlGraphics.drawText(strings[2], posBuf[0], posBuf[1]);

				if (state == 11) {
					GlGraphics.setDrawColor(0xff777777);
				}

				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "name_str0");
				posBuf[0] = (int)(posBuf[0] + (posBuf[2] - posBuf[0] - GlGraphics.measureText(strings2[0])) / 2.0f);
				// The lit choice is drawn white and the other grey, following choiceState.
				if (choiceState == CHOICE_YES) {
					GlGraphics.setDrawColor(0xffffffff);
				} else {
					GlGraphics.setDrawColor(0xff777777);
				}
				GlGraphics.drawText(strings2[0], posBuf[0], posBuf[1]);

				posBuf = NativeUImanager.getPartsPosition(equipFiles[3], "name_str1");
				posBuf[0] = (int)(posBuf[0] + (posBuf[2] - posBuf[0] - GlGraphics.measureText(strings2[1])) / 2.0f);
				if (choiceState == 0) {
					GlGraphics.setDrawColor(0xffffffff);
				} else {
					GlGraphics.setDrawColor(0xff777777);
				}
				GlGraphics.drawText(strings2[1], posBuf[0], posBuf[1]);
			}
		}
	}

	@Override
	public final void onExit() {
		touchMode = 0;
		unload();
		
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Touch goes first to the compare toggle, then to the topmost open panel (action panel, then
	 * slot panel), else to the main screen. partNames holds name/event pairs, so loops step by 2;
	 * partPositions holds x at k and y at k+1.
	 */
	public final void handleTouch() {
		if (isCompareTab()) {
			int found = NativeUImanager.updateTouchParts("/ui/equip_compare_window.dat");
			int index = -1;
			for (int i = 0; i < found; i += 2) {
				String name = NativeUImanager.partNames[i];
				if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
					for (int j = 0; j < arrowParts.length; ++j) {
						if (name.equals(arrowParts[j])) {
							ISFramework.consumeTouch(i);
							index = j;
						}
					}
				}
			}
			// Turns the comparison numbers on or off, switches the window frame, and writes the
			// choice to preferences at once so it survives the next load.
			if (index == 0) {
				this.drawCompare = !this.drawCompare;

				if (this.drawCompare) {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
				} else {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
				}

				SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("EQUIP_MENU_DRAW_COMPARE", this.drawCompare);
				editor.commit();
			}
		}

		// With the action panel open, name_hit0..2 are read against the current state, and
		// back_hit on the main layout cancels the whole flow.
		if (panelFrames[1] != 0) {
			String name;
			int j, k;
			int found = NativeUImanager.updateTouchParts(equipFiles[3]);
			for (k = 0; k < found; k += 2) {
				name = NativeUImanager.partNames[k];
				if (NativeUImanager.partNames[k + 1].equals("DOWN")) {
					for (j = 0; j < HIT_ITEM_COUNT; ++j) {
						if (name.equals("name_hit" + j)) {
							if (state == 2) {
								if ((j == 0) && (enabledButtons[0] == 1)) {
									// Equip: a non-empty crysta list opens the list panel (state
									// 3), otherwise the crysta_nohave notice (state 21) appears.
									crystaList = ItemInventory.getInstance().getKindSixItems();
									if (crystaList.size() > 0) {
										state = 3;
										listSelection = -1;
										pendingFrames[0] = 3;
										pendingFrames[1] = 0;
									} else {
										state = 21;
										listSelection = -1;
										pendingFrames[1] = 3;
									}
									ISFramework.consumeTouch(k);
								} else if ((j == 1) && (enabledButtons[1] == 1)) {
									// Extract: outside a safe area this gives the
									// crysta_extract_cannot notice, otherwise the 8011/8012 list
									// or, if it is empty, the crysta_noextract notice (state 22).
									if (subMode == 1) {
										state = 25;
										listSelection = -1;
										pendingFrames[1] = 3;
									} else {
										crystaList = ItemInventory.getInstance().findByTypes(new int[] { 8011, 8012 });
										if (crystaList.size() > 0) {
											state = 15;
											listSelection = -1;
											pendingFrames[0] = 3;
											pendingFrames[1] = 0;
										} else {
											state = 22;
											listSelection = -1;
											pendingFrames[1] = 3;
										}
									}
									ISFramework.consumeTouch(k);
								} else if ((j == 2) && (enabledButtons[2] == 1)) {
									// Destroy starts with no lit, so two taps on yes are needed.
									choiceState = 0;
									state = 10;
									pendingFrames[1] = 4;
									ISFramework.consumeTouch(k);
								}
							} else if (state == 10) {
								if (j == 0) {
									if (choiceState == CHOICE_YES) {
										// Destroy is sent as an attach of crysta 0 into the chosen
										// slot; the selections are cleared and the 5000 wait
										// begins.
										NativeConnection.crystaAttach(items.get(selectedItem).getSeed(), 0, slotIndex);
										listSelection = -1;
										slotIndex = -1;
										state = 11;
										waitTimer = 5000.0;
										ISFramework.consumeTouch(k);
									} else {
										choiceState = CHOICE_YES;
									}
								} else if (choiceState == 0) {
									int count = items.get(selectedItem).getSlotCount();
									if (count > 2) {
										count = 0;
									}
									state = 1;
									pendingFrames[0] = 5 + count - 1;
									pendingFrames[1] = 0;
									ISFramework.consumeTouch(k);
								} else {
									choiceState = 0;
								}
							} else if (state == 16) {
								if (j == 0) {
									// Confirmed extract goes to the second confirmation (frame 2);
									// choiceState stays on yes there.
									if (choiceState == CHOICE_YES) {
										state = 17;
										pendingFrames[1] = 2;
									} else {
										choiceState = CHOICE_YES;
									}
								} else if (choiceState == 0) {
									int count = items.get(selectedItem).getSlotCount();
									if (count > 2) {
										count = 0;
									}
									state = 1;
									pendingFrames[0] = 5 + count - 1;
									pendingFrames[1] = 0;
									ISFramework.consumeTouch(k);
								} else {
									choiceState = 0;
								}
							} else if (state == 17) {
								if (j == 0) {
									if (choiceState == CHOICE_YES) {
										// Sends the selected equipment, the chosen extraction item
										// and the slot, then waits in state 18.
										NativeConnection.crystaExtract(items.get(selectedItem).getSeed(), crystaList.get(listSelection).getSeed(), slotIndex);
										listSelection = -1;
										slotIndex = -1;
										state = 18;
										waitTimer = 5000.0;
										ISFramework.consumeTouch(k);
									} else {
										choiceState = CHOICE_YES;
									}
								} else if (choiceState == 0) {
									int count = items.get(selectedItem).getSlotCount();
									if (count > 2) {
										count = 0;
									}
									state = 1;
									pendingFrames[0] = 5 + count - 1;
									pendingFrames[1] = 0;
									ISFramework.consumeTouch(k);
								} else {
									choiceState = 0;
								}
							} else if (state == 5) {
								if (j == 0) {
									if (choiceState == CHOICE_YES) {
										// Accepting the overwrite warning leads to the normal
										// attach confirmation.
										state = 4;
										pendingFrames[1] = 2;
										ISFramework.consumeTouch(k);
									} else {
										choiceState = CHOICE_YES;
									}
								} else if (choiceState == 0) {
									// Declining goes back to the crysta list with nothing
									// highlighted.
									state = 3;
									listSelection = -1;
									pendingFrames[0] = 3;
									pendingFrames[1] = 0;
									ISFramework.consumeTouch(k);
								} else {
									choiceState = 0;
								}
							} else if (state == 4) {
								// This confirmation acts on the first tap: button 0 sends the
								// attach at once, and any other button returns to slot choice.
								if (j == 0) {
									ISFramework.consumeTouch(k);
									NativeConnection.crystaAttach(items.get(selectedItem).getSeed(), crystaList.get(listSelection).getSeed(), slotIndex);
									listSelection = -1;
									slotIndex = -1;
									state = 6;
									waitTimer = 5000.0;
								} else {
									int count = items.get(selectedItem).getSlotCount();
									if (count > 2) {
										count = 0;
									}
									state = 1;
									pendingFrames[0] = 5 + count - 1;
									pendingFrames[1] = 0;
									ISFramework.consumeTouch(k);
								}
							} else if ((state == 21) || (state == 22)) {
								ISFramework.consumeTouch(k);
								state = 2;
								pendingFrames[1] = 1;
							} else if ((state == 7) || (state == 8) || (state == 12) || (state == 13) || (state == 25) || (state == 19) || (state == 20) || (state == 23)) {
								pendingFrames[0] = 0;
								pendingFrames[1] = 0;
								state = 0;
							} else if (state == 24) {
								// The state-24 notice leads on to the extract detail.
								state = 16;
								pendingFrames[1] = 4;
							}
						}
					}
				}
			}

			// Only the first touch entry of the main layout is checked for back_hit.
			NativeUImanager.updateTouchParts(equipFiles[0]);
			if (NativeUImanager.partNames[1].equals("DOWN")) {
				name = NativeUImanager.partNames[0];
				if (name.equals("back_hit")) {
					ISFramework.consumeTouch(0);
					state = 0;
					pendingFrames[0] = 0;
					pendingFrames[1] = 0;
				}
			}
		} else if (panelFrames[0] != 0) {
			String name;
			int j, k;
			int found = NativeUImanager.updateTouchParts(equipFiles[2]);
			for (k = 0; k < found; k += 2) {
				name = NativeUImanager.partNames[k];
				if (NativeUImanager.partNames[k + 1].equals("DOWN")) {
					if (name.equals("scroll_hit")) {
						// Remembers the y of the press so a later MOVE can be converted into rows.
						scrollStartY = NativeUImanager.partPositions[k + 1];
					} else {
						for (j = 0; j < 5; ++j) {
							if (name.equals("name_hit" + j)) {
								if (state == 1) {
									// The first tap picks a slot and the second opens the action
									// menu: an empty slot enables only equip, while a filled one
									// enables equip, destroy and (with crystaLevel 1) extract, and
									// records whether the field is a safe area.
									if (slotIndex == j) {
										ISFramework.consumeTouch(k);
										state = 2;
										pendingFrames[1] = 1;
										if (items.get(selectedItem).getSlots()[j] == 0) {
											enabledButtons[0] = 1;
											enabledButtons[1] = 0;
											enabledButtons[2] = 0;
										} else {
											enabledButtons[0] = 1;
											if (1 == crystaLevel) {
												enabledButtons[1] = 1;
											} else {
												enabledButtons[1] = 0;
											}
											if (FieldMapManager.getInstance().isSafeArea()) {
												subMode = 0;
											} else {
												subMode = 1;
											}
											enabledButtons[2] = 1;
										}
									} else {
										slotIndex = j;
									}
								} else if (state == 3) {
									if (listSelection == listScroll + j) {
										// A second tap on the same row confirms, except for
										// entries of category 118; a filled slot goes to the
										// overwrite warning (frame 4), an empty one to the plain
										// confirmation (frame 2).
										if ((listSelection < crystaList.size()) && (crystaList.get(listScroll + j).getCategory() != 118)) {
											ISFramework.consumeTouch(k);
											int[] slotArray = items.get(selectedItem).getSlots();
											if ((slotIndex < slotArray.length) && (slotArray[slotIndex] != 0)) {
												state = 5;
												pendingFrames[1] = 4;
											} else {
												state = 4;
												pendingFrames[1] = 2;
											}
										}
									} else {
										listSelection = listScroll + j;
									}
								} else if (state == 15) {
									if (listSelection == listScroll + j) {
										if (listSelection < crystaList.size()) {
											ISFramework.consumeTouch(k);
											choiceState = 0;
											// Item id 8011 shows the state-24 notice before the
											// extract detail; other ids go straight to the detail.
											if (crystaList.get(listSelection).getItemId() == 8011) {
												state = 24;
												pendingFrames[1] = 3;
											} else {
												state = 16;
												pendingFrames[1] = 4;
											}
										}
									} else {
										listSelection = listScroll + j;
									}
								}
							}
						}
					}
				} else if (NativeUImanager.partNames[k + 1].equals("MOVE")) {
					if (name.equals("scroll_hit")) {
						// Whole rows dragged: with scrollUnit 32, moving from y 200 to 130 gives
						// 70/32 = 2, and scrollStartY moves by 64, so the 6 leftover pixels count
						// toward the next row.
						int diff = (scrollStartY - NativeUImanager.partPositions[k + 1]) / (scrollUnit);
						if (diff != 0) {
							scrollStartY -= diff * (scrollUnit);
							int value = Math.max(Math.min(diff + listScroll, crystaList.size() - 5), 0);
							if (listScroll != value) {
								float heightPerSprite = 50.0f / crystaList.size();
								listScroll = value;
								// Icon travel is 170 minus 17 times the per-entry height: for 10
								// entries that is 170 - 85 = 85, reached at listScroll 5. With 5
								// or fewer entries listScroll cannot change, so the size - 5
								// divisor is never 0 here.
								scrollIconY = (int)(listScroll * (170.0f - heightPerSprite * 17.0f) / (crystaList.size() - 5));
								scrollIconDirty = true;
							}
						}
					}
				}
			}

			NativeUImanager.updateTouchParts(equipFiles[0]);
			if (NativeUImanager.partNames[1].equals("DOWN")) {
				name = NativeUImanager.partNames[0];
				if (name.equals("back_hit")) {
					ISFramework.consumeTouch(0);
					state = 0;
					pendingFrames[0] = 0;
					pendingFrames[1] = 0;
				}
			}
		} else {
			String name;
			int i, k;
			NativeUImanager.updateTouchParts(equipFiles[0]);
			name = NativeUImanager.partNames[0];
			if (NativeUImanager.partNames[1].equals("DOWN")) {
				// Starts an avatar drag and stops any leftover motion.
				if (name.equals("charahit")) {
					touchX = NativeUImanager.partPositions[0];
					touchY = NativeUImanager.partPositions[1];
					panVelocity = 0.0f;
					touchMode = 1;
				} else if (name.equals("curisuta_hit")) {
					// The slot panel opens only when the crysta label is drawn white; counts other
					// than 1 or 2 return without opening it.
					if (items.size() > 0 && (4 >= tabIndex && NativeConnection.getDataVersion() == 0)) {
						int count = items.get(selectedItem).getSlotCount();
						if (count > 2) {
							count = 0;
						}
						crystaList = ItemInventory.getInstance().findByTypes(new int[] { 8011, 8012 });
						switch (count) {
						case 1:
							state = 1;
							pendingFrames[0] = 5;
							ISFramework.consumeTouch(0);
							return;
						case 2:
							state = 1;
							pendingFrames[0] = 6;
							ISFramework.consumeTouch(0);
							return;
						default:
							return;
						}
					}
				} else if (name.equals("back_hit")) {
					ISFramework.consumeTouch(0);
					// Leaves the screen through MenuScene and IslandMenu; returning skips the list
					// handling below.
					MenuScene.setNextScene(3);
					IslandMenu.setMode(4);
					return;
				} else if (name.equals("switching_hit")) {
					// Single-page tabs stay on page 0; others toggle between 0 and 1.
					if ((4 < tabIndex) || (tabOrder[tabIndex] == 4)) {
						descPage = 0;
					} else {
						ISFramework.consumeTouch(0);
						descPage = (descPage + 1) % 2;
					}
				}
			} else if (NativeUImanager.partNames[1].equals("MOVE")) {
				if (touchMode == 1) {
					if (name.equals("charahit")) {
						// Vertical drag changes zoom and horizontal drag adds speed, both scaled
						// by the hit rect: on a 240-high rect, moving from y 200 to 140 lowers
						// zoom by 60/240*0.8 = 0.2, and on a 200-wide rect, moving from x 150 to
						// 100 adds 0.25.
						zoom -= ((touchY - NativeUImanager.partPositions[1]) / (float)(charaHitRect[3])) * 0.8f;
						panVelocity += ((touchX - NativeUImanager.partPositions[0]) / (float)(charaHitRect[2]));
						touchX = NativeUImanager.partPositions[0];
						touchY = NativeUImanager.partPositions[1];
					}
				}
			}
			int found;
			if(GameConfig.scrollListMode == 1)
			{
				found = NativeUImanager.updateTouchParts(scrollFiles[0]);
				slotScroller.handleTouchEvents(items.size());
			}
			else
			{
				found = NativeUImanager.updateTouchParts(equipFiles[1]);
			}
			
			for (k = 0; k < found; k += 2) {
				name = NativeUImanager.partNames[k];
				if (NativeUImanager.partNames[k + 1].equals("DOWN")) {
					if (name.equals("lm_hit")) {
						ISFramework.consumeTouch(k);
						// Returning right after queueing keeps rows of the emptied list from being
						// hit in the same pass.
						setPendingMove(-1);
						return;
					} else if (name.equals("rm_hit")) {
						ISFramework.consumeTouch(k);
						setPendingMove(1);
						return;
					} else if (name.equals("scroll_hit")) {
						scrollStartY = NativeUImanager.partPositions[k + 1];
						touchMode = 2;
					}else if(GameConfig.scrollListMode != 1)
					{
						// Row i (1..5) maps to item scrollOffset + i - 1; tapping the row that is
						// already selected requests equip, and rows past the end of the list
						// change nothing.
						for (i = 1; i < 6; ++i) {
							if (items.size() <= 0) {
								break;
							}
							if (name.equals("item" + i + "_hit")) {
							ISFramework.consumeTouch(k);

								if (selectedItem == (i - 1) + scrollOffset) {
									useItemPending = true;
								}
								if ((i - 1) + scrollOffset < items.size()) {
									selectedItem = (i - 1) + scrollOffset;
								}
								break;
							}
						}
					}
				} else if (NativeUImanager.partNames[k + 1].equals("MOVE")) {
					if (touchMode == 2) {
						if (name.equals("scroll_hit")) {
							int diff = (scrollStartY - NativeUImanager.partPositions[k + 1]) / (scrollUnit);
							if (diff != 0) {
								scrollStartY -= diff * (scrollUnit);
								// Same row stepping as the crysta list, clamped to 0..size-5; the
								// bar then moves 160 pixels over the list, so with 20 items an
								// offset of 15 gives 80 + 120 = 200.
								int value = Math.max(Math.min(diff + scrollOffset, items.size() - 5), 0);
								if (scrollOffset != value) {
									scrollOffset = value;
									scrollBarY = 80 + (scrollOffset * 160) / items.size();
									scrollBarDirty = true;
								}
							}
						}
					}
				}else if(NativeUImanager.partNames[k+1].equals("UP") && GameConfig.scrollListMode == 1)					// スクロール表示でタッチが離れた時の処理
				{
					// In scroll mode, selection is taken on release from the scroller; releasing
					// on the row that is already selected requests equip.
					if( slotScroller.isChanged() )			//アイテム位置が更新された
					{
						int slotID = slotScroller.getSelectedIndex();
						if (selectedItem == slotID) {
							useItemPending = true;
						}
						selectedItem = slotID;
					}
				}
			}
		}
	}
	/**
	 * 0 is no drag, 1 an avatar drag from charahit, and 2 a list drag from scroll_hit; MOVE events
	 * are ignored unless the mode matches.
	 */
	private int touchMode;

	@Override
	public final void unload() {
		for (int i = 0; i < equipFiles.length; ++i) {
			NativeUImanager.deleteSsaFile(equipFiles[i]);
		}
		for (int i = 0; i < partsFiles.length; ++i) {
		}
	
		for (int i = 0; i < scrollFiles.length; ++i) {
			NativeUImanager.deleteSsaFile(scrollFiles[i]);
		}
		
		NativeUImanager.deleteSsaFile("/ui/equip_compare_window.dat");

		PlayerAvatar.getInstance().clearSavedEquipSlots();
		
		if (GameConfig.bonusStatusEnabled == 1) {
			NativeConnection.RequestBonusStatusFromServer();
		}
	}

	/**
	 * Press position of the current scroll drag, moved forward by whole rows as they are applied;
	 * both the item list and the crysta list use it.
	 */
	private int scrollStartY;

	/**
	 * Used only when GameConfig.scrollListMode is 1: bound in loadResources, kept in step in
	 * update, and read by draw and handleTouch.
	 */
	private ScrollController slotScroller = new ScrollController();				// アイテム一覧のスクロールコントローラ
}
