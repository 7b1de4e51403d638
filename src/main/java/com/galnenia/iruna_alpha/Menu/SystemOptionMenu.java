/*
 * Runs the system options screen: init applies saved settings, loads the layout, creates the
 * option widgets (several only when GameConfig flags allow them), loads their stored values and
 * groups them into three pages for drawing, sound and other options. Each frame, update applies
 * scroll inertia, sizes and moves the scroll bar, switches tabs and handles an answered reset
 * dialog. draw renders the layout, the tab labels, the active page clipped to the scroll area and
 * then the dialog. handleInput sends touches to the open dialog, otherwise to the active page,
 * then to the layout buttons and the scroll drag. init must run before the other methods, since it
 * creates the pages, dialog and arrays they use.
 */
package com.galnenia.iruna_alpha.Menu;

import android.os.Build;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.GameSettings;

public final class SystemOptionMenu extends MenuScreen {
	/**
	 * The first file is loaded as the layout's base at scale 0.8, and the other two are added as
	 * extra bitmaps to the same layout.
	 */
	static final String[] PARTS_FILES = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };
	private static final int[] BGM_COLORS = { -16760832, -16760832, -10420384, -10420384 };
	private static final int[] SE_COLORS = { -12582912, -12582912, -40864, -40864 };
	private static final int[] DEFAULT_COLORS = { -12566528, -12566528, -160, -160 };
	// Button labels: back, initialize, then the three tab headers
	private static final String[] TAB_LABELS = { ISFramework.getString("back"),
			ISFramework.getString("initialize"), ISFramework.getString("system_draw_attribute"),
			ISFramework.getString("system_bgm"), ISFramework.getString("system_others") };
	/**
	 * Index 0 is the option title and the other three are its choices, in the order passed to
	 * ChoiceOption.
	 */
	private static final String[] DAMAGE_LABELS = { ISFramework.getString("damage_setting"),
			ISFramework.getString("all_setting"), ISFramework.getString("ptonly_setting"), "OFF" };
	/**
	 * Index 0 is the title and indexes 1 to 5 are passed to DrawChoiceOption; init never passes
	 * the last entry.
	 */
	private static final String[] PLAYER_DRAW_LABELS = { ISFramework.getString("player_draw_setting"),
			ISFramework.getString("system_controllable"), ISFramework.getString("system_fixed"),
			ISFramework.getString("system_no_draw"), ISFramework.getString("system_name_only"),
			ISFramework.getString("system_chara_only"), ISFramework.getString("system_player") };
	/**
	 * Base height divided by 320, set in init and used by update to turn scrollLimit into layout
	 * units; a base height of 640 gives 2.0.
	 */
	private static float heightScale;
	/**
	 * Zero at the top and negative as content moves up; update keeps it between -scrollLimit and
	 * 0.
	 */
	private int scrollY;
	/**
	 * Per-frame scroll velocity set by a drag; update moves it one step toward zero each frame.
	 */
	private int scrollSpeed;
	private MessageDialog dialog;
	/**
	 * x, y, width, height of the scroll area, derived from scrollHitRect in init and used as the
	 * viewport for page drawing.
	 */
	private int[] clipRect;
	public SliderOption bgmVolume;
	public SliderOption seVolume;
	public ToggleOption effectToggle;
	public ChoiceOption damageDisplay;
	public ToggleOption mapToggle;
	public ChoiceOption missionAssist;
	public ToggleOption partyOnlyToggle;
	public DrawChoiceOption playerDraw;
	public ToggleOption vibratorToggle;
	public ToggleOption islavaterToggle;
	public ToggleOption shortcutLinesToggle;
	public SliderOption shortcutLinesSlider;
	public ToggleOption extendShortcutToggle;
	public SliderOption extendShortcutSlider;
	public SliderOption buffDrawTime;
	public ToggleOption specialBuffDraw;
	public LogOption logSetting;
	public ToggleOption abnormalToggle;
	public ToggleOption tellToggle;
	OptionPage drawPage;
	OptionPage soundPage;
	OptionPage othersPage;
	/**
	 * The toggles below stay null unless their GameConfig flag or layout check creates them, so
	 * each use is null-checked.
	 */
	private ToggleOption resolutionToggle = null;
	private ToggleOption backKeyToggle = null;
	private ToggleOption backgroundDownloadToggle = null;
	private ToggleOption equipEffectToggle = null;
	private ToggleOption equipUvAnimeToggle = null;
	private ToggleOption reverseWindowToggle = null;
	/**
	 * 0 draw page, 1 sound page, 2 other options; draw and input use this value.
	 */
	private int currentTab = 0;
	/**
	 * Set by a tab button in handleInput and copied to currentTab by the next update.
	 */
	private int selectedTab = 0;
	/**
	 * Only index 1 is used: the previous y of the scroll drag.
	 */
	private int[] lastTouch;
	/**
	 * Furthest distance scrollY may go below zero: page content height minus half the base height,
	 * or 0 for the sound tab.
	 */
	private int scrollLimit;
	/**
	 * Index into NativeUImanager.partNames of the touch driving the scroll drag; handleInput sets
	 * it back to -1 when no drag continues.
	 */
	private int scrollTouchIndex;
	private int[] scrollHitRect;
	/**
	 * Five part rects: 0 back, 1 initialize, 2 to 4 the tabs; labels are drawn at elements 0 and 1
	 * of each.
	 */
	private int[][] buttonPositions;
	/**
	 * Result of the active page's touch handler; element 0 equal to -1 means the page did not
	 * claim the touch, so layout buttons are checked.
	 */
	private int[] touchResult;

	public final void init() {
		// Runs before any option is created or loaded.
		SettingsManager.getInstance().applySavedSettings();
		heightScale = (float) GlGraphics.getBaseHeight() / 320;
		this.drawPage = new OptionPage();
		this.soundPage = new OptionPage();
		this.othersPage = new OptionPage();
		this.drawPage.init();
		this.soundPage.init();
		this.othersPage.init();
		this.lastTouch = new int[2];
		// One config object is shared by every option created below.
		MenuScreenConfig config = new MenuScreenConfig();
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/systemoption_main.dat", PARTS_FILES[0], 0.8F);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/systemoption_main.dat", PARTS_FILES[1]);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/systemoption_main.dat", PARTS_FILES[2]);
		this.bgmVolume = new SliderOption(config, 1, ISFramework.getString("bgm_setting"), "%", BGM_COLORS, 100, 1);
		this.seVolume = new SliderOption(config, 2, ISFramework.getString("se_setting"), "%", SE_COLORS, 100, 1);
		this.effectToggle = new ToggleOption(config, 3, ISFramework.getString("effect_setting"), "ON", "OFF");
		this.damageDisplay = new ChoiceOption(config, 4, DAMAGE_LABELS[0], DAMAGE_LABELS[1], DAMAGE_LABELS[2],
				DAMAGE_LABELS[3]);
		this.mapToggle = new ToggleOption(config, 5, ISFramework.getString("map_setting"), "ON", "OFF");
		// missionAssist exists only when this flag is 1, and each later load and add checks the
		// same flag.
		if (GameConfig.missionAssistFlag == 1) {
			this.missionAssist = new ChoiceOption(config, 16,
					ISFramework.getString("system_setting_draw_mission_assist"),
					ISFramework.getString("system_setting_draw_mission_assist_off"),
					ISFramework.getString("system_setting_draw_mission_assist_always_on"),
					ISFramework.getString("system_setting_draw_mission_assist_blink"));
		}
		this.partyOnlyToggle = new ToggleOption(config, 6, ISFramework.getString("party_only_setting"), "ON", "OFF");
		this.playerDraw = new DrawChoiceOption(config, 7, PLAYER_DRAW_LABELS[0], PLAYER_DRAW_LABELS[1],
				PLAYER_DRAW_LABELS[2], PLAYER_DRAW_LABELS[3], PLAYER_DRAW_LABELS[4], PLAYER_DRAW_LABELS[5],
				DEFAULT_COLORS);
		this.islavaterToggle = new ToggleOption(config, 10, ISFramework.getString("system_islavater"), "ON", "OFF");
		this.vibratorToggle = new ToggleOption(config, 0, ISFramework.getString("vibrator_setting"), "ON", "OFF");
		// The shortcut options are either sliders or toggles, never both, for ids 11 and 12; the
		// unused pair stays null, so load and add test the same flag.
		if (GameConfig.shortcutSliderFlag == 1) {
			this.shortcutLinesSlider = new SliderOption(config, 11, ISFramework.getString("short_cut"), "列",
					DEFAULT_COLORS, 3, 2);
		} else {
			this.shortcutLinesToggle = new ToggleOption(config, 11, ISFramework.getString("short_cut"),
					String.format(ISFramework.getString("exsc_line"), 1),
					String.format(ISFramework.getString("exsc_lines"), 2));
		}
		if (GameConfig.shortcutSliderFlag == 1) {
			this.extendShortcutSlider = new SliderOption(config, 12, ISFramework.getString("exsc_extend_shortcut"),
					" ", DEFAULT_COLORS, 2, 4);
		} else {
			this.extendShortcutToggle = new ToggleOption(config, 12, ISFramework.getString("exsc_extend_shortcut"),
					"ON", "OFF");
		}
		this.buffDrawTime = new SliderOption(config, 13, ISFramework.getString("buff_draw_time"),
				ISFramework.getString("buff_draw_time_second"), DEFAULT_COLORS, 60, 0);
		this.specialBuffDraw = new ToggleOption(config, 19, ISFramework.getString("systemset_spbuff_draw"),
				ISFramework.getString("systemset_spbuff_always"), ISFramework.getString("systemset_spbuff_menuonly"));
		// LogOption takes two ids, 14 and 15.
		this.logSetting = new LogOption(config, 14, 15, ISFramework.getString("log_setting"),
				ISFramework.getString("log_on"), ISFramework.getString("log_off"), DEFAULT_COLORS);
		this.abnormalToggle = new ToggleOption(config, 17, ISFramework.getString("setting_abnormal"), "ON", "OFF");
		this.tellToggle = new ToggleOption(config, 18, ISFramework.getString("setting_tell"), "ON", "OFF");
		if (GlGraphics.isCompactLayout()) {
			this.resolutionToggle = new ToggleOption(config, 20, ISFramework.getString("setting_resolution"), "ON",
					"OFF");
		}
		if (GameConfig.backKeyFlag == 1) {
			this.backKeyToggle = new ToggleOption(config, 21, ISFramework.getString("setting_back_key"), "ON", "OFF");
		}
		if (GameConfig.backgroundDownloadFlag == 1) {
			this.backgroundDownloadToggle = new ToggleOption(config, 22,
					ISFramework.getString("back_ground_resources_download_button"), "ON", "OFF");
		}
		if (GameConfig.equipEffectFlag == 1) {
			this.equipEffectToggle = new ToggleOption(config, 23, ISFramework.getString("equip_effect"), "ON", "OFF");
		}
		if (GameConfig.equipUvAnimeLevel > 0) {
			this.equipUvAnimeToggle = new ToggleOption(config, 24, ISFramework.getString("equip_uv_anime"), "ON",
					"OFF");
		}
		if (GameConfig.reverseWindowFlag == 1 && Build.VERSION.SDK_INT >= 9) {
			this.reverseWindowToggle = new ToggleOption(config, 25, ISFramework.getString("system_reversewindow"),
					"ON", "OFF");
		}
		this.touchResult = new int[2];
		this.buttonPositions = new int[5][4];
		// Stored values are loaded only after every option exists.
		this.bgmVolume.load();
		this.seVolume.load();
		this.playerDraw.load();
		this.damageDisplay.load();
		this.mapToggle.load();
		if (GameConfig.missionAssistFlag == 1) {
			this.missionAssist.load();
		}
		this.partyOnlyToggle.load();
		this.effectToggle.load();
		this.islavaterToggle.load();
		this.vibratorToggle.load();
		if (GameConfig.shortcutSliderFlag == 1) {
			this.shortcutLinesSlider.load();
			this.extendShortcutSlider.load();
		} else {
			this.shortcutLinesToggle.load();
			this.extendShortcutToggle.load();
		}
		this.buffDrawTime.load();
		this.logSetting.load();
		this.abnormalToggle.load();
		this.tellToggle.load();
		this.specialBuffDraw.load();
		if (this.resolutionToggle != null) {
			this.resolutionToggle.load();
		}
		if (this.backKeyToggle != null) {
			this.backKeyToggle.load();
		}
		if (this.backgroundDownloadToggle != null) {
			this.backgroundDownloadToggle.load();
		}
		if (this.equipEffectToggle != null) {
			this.equipEffectToggle.load();
		}
		if (this.equipUvAnimeToggle != null) {
			this.equipUvAnimeToggle.load();
		}
		if (this.reverseWindowToggle != null) {
			this.reverseWindowToggle.load();
		}
		// buffDrawTime and specialBuffDraw are always created and loaded, but join the draw page
		// only when buffTimeFlag or specialBuffMode allow it.
		this.drawPage.add(this.mapToggle);
		if (GameConfig.missionAssistFlag == 1) {
			this.drawPage.add(this.missionAssist);
		}
		this.drawPage.add(this.playerDraw);
		GameSettings.getInstance();
		GameSettings.isAlwaysEnabled();
		this.drawPage.add(this.partyOnlyToggle);
		this.drawPage.add(this.damageDisplay);
		if (this.equipEffectToggle != null) {
			this.drawPage.add(this.equipEffectToggle);
		}
		if (this.equipUvAnimeToggle != null) {
			this.drawPage.add(this.equipUvAnimeToggle);
		}
		if (GameConfig.buffTimeFlag == 1) {
			this.drawPage.add(this.buffDrawTime);
		}
		if (GameConfig.specialBuffMode != 0) {
			this.drawPage.add(this.specialBuffDraw);
		}
		this.drawPage.add(this.logSetting);
		this.drawPage.add(this.abnormalToggle);
		this.drawPage.add(this.tellToggle);
		this.soundPage.add(this.bgmVolume);
		this.soundPage.add(this.seVolume);
		this.othersPage.add(this.effectToggle);
		this.othersPage.add(this.vibratorToggle);
		if (GameConfig.shortcutSliderFlag == 1) {
			this.othersPage.add(this.shortcutLinesSlider);
			this.othersPage.add(this.extendShortcutSlider);
		} else {
			this.othersPage.add(this.shortcutLinesToggle);
			this.othersPage.add(this.extendShortcutToggle);
		}
		if (this.resolutionToggle != null) {
			this.othersPage.add(this.resolutionToggle);
		}
		if (this.backKeyToggle != null) {
			this.othersPage.add(this.backKeyToggle);
		}
		if (this.backgroundDownloadToggle != null) {
			this.othersPage.add(this.backgroundDownloadToggle);
		}
		if (this.reverseWindowToggle != null) {
			this.othersPage.add(this.reverseWindowToggle);
		}
		// The draw tab is the first shown, so its limit is used; content height 600 with base
		// height 320 gives 600 - 160 = 440.
		this.scrollLimit = this.drawPage.contentHeight - GlGraphics.getBaseHeight() / 2;
		this.selectedTab = 0;
		this.currentTab = 0;
		NativeUImanager.gotoFrame("/ui/systemoption_main.dat", 1);
		this.clipRect = new int[4];
		// The top-down part rect becomes x, y, width, height with y counted from the view's
		// bottom: rect [10,50,300,250] and view height 320 give clipRect [10,70,290,200].
		this.scrollHitRect = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "scroll_hit");
		this.clipRect[0] = this.scrollHitRect[0];
		this.clipRect[1] = GlGraphics.getViewHeight() - this.scrollHitRect[3];
		this.clipRect[2] = this.scrollHitRect[2] - this.clipRect[0];
		this.clipRect[3] = GlGraphics.getViewHeight() - this.scrollHitRect[1] - this.clipRect[1];
		// button_center0 and 1 fill slots 0 and 1; c_button_center0 to 2 fill the tab slots 2 to
		// 4.
		for (int i = 0; i < 2; i++) {
			this.buttonPositions[i] = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "button_center" + i);
		}
		for (int i = 2; i < 5; i++) {
			this.buttonPositions[i] = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat",
					"c_button_center" + (i - 2));
		}
		// The dialog starts reset and closed, with its resources loaded once here.
		this.dialog = new MessageDialog();
		this.dialog.reset();
		MessageDialog.loadResources();
		this.scrollY = 0;
		this.scrollSpeed = 0;
	}

	public final void update() {
		// Scroll inertia decays toward zero
		if (this.scrollSpeed < 0) {
			// A speed of 5 becomes 4, 3, 2, 1, 0 over five frames, and a negative speed rises to 0
			// the same way.
			this.scrollSpeed++;
			if (this.scrollSpeed > 0) {
				this.scrollSpeed = 0;
			}
		} else {
			this.scrollSpeed--;
			if (this.scrollSpeed < 0) {
				this.scrollSpeed = 0;
			}
		}
		// Inertia is applied before clamping, so a fast fling stops at either end instead of
		// overshooting.
		this.scrollY += this.scrollSpeed;
		if (this.scrollY > 0) {
			this.scrollY = 0;
		}
		if (this.scrollY < -this.scrollLimit) {
			this.scrollY = -this.scrollLimit;
		}
		// Published in the static MenuScreenConfig.scrollOffsetY before the pages update.
		MenuScreenConfig.scrollOffsetY = this.scrollY;
		this.drawPage.update();
		this.soundPage.update();
		this.othersPage.update();
		int[] backRect = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "iw_scroll_back");
		// Share of the scroll range visible in the track, capped at 1: track 200 with limit 440
		// and heightScale 1 gives about 0.45, so the bar scale is about 6.5; a limit of 0 divides
		// to infinity and is capped to 1.
		float ratio = (float) (backRect[3] - backRect[1]) / (this.scrollLimit * heightScale);
		if (ratio > 1) {
			ratio = 1;
		}
		NativeUImanager.changeScale("/ui/systemoption_main.dat", "iw_scroll_ber", 1.0F, 14.3F * ratio);
		int[] barRect = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "iw_scroll_ber");
		// Free track length per unit of scroll: track 200, bar 90 and limit 440 give 0.25, so
		// scrollY -200 moves the bar down 50.
		float barTravel = (float) (backRect[3] - backRect[1] - (barRect[3] - barRect[1]))
				/ (this.scrollLimit * heightScale);
		NativeUImanager.changePosition("/ui/systemoption_main.dat", "iw_scroll_ber", 0,
				(int) (barTravel * -this.scrollY));
		// A tab picked during input takes effect here, before the next draw.
		if (this.currentTab != this.selectedTab) {
			this.currentTab = this.selectedTab;
		}
		this.dialog.update();
		if (this.dialog.isDecided()) {
			// Index 0 is the first button, labelled yes: settings reset to defaults, pages reload
			// to show them, then the mission assist default is applied.
			if (this.dialog.getSelectedIndex() == 0) {
				SettingsManager.getInstance().resetToDefaults();
				this.drawPage.reload();
				this.soundPage.reload();
				this.othersPage.reload();
				SettingsManager.getInstance().applyMissionAssistDefault();
			}
			// The dialog is reset after either answer so it can be opened again.
			this.dialog.reset();
		}
	}

	public final void draw() {
		// The back button's height sets the font size for every label and page row.
		int rowHeight = this.buttonPositions[0][3] - this.buttonPositions[0][1];
		GlGraphics.setFontSize(rowHeight);
		NativeUImanager.gotoFrame("/ui/systemoption_main.dat", 1);
		NativeUImanager.drawSsaOne("/ui/systemoption_main.dat");
		// The menu frame drawn over the layout depends on the island state and on the menu version
		// flag.
		if (NativeConnection.getislandState() != 0) {
			if (GameConfig.menuVersion2Flag == 1) {
				NativeUImanager.drawSsaOne("/ui/island/island_mainmenu3.dat");
			} else {
				NativeUImanager.drawSsaOne("/ui/island/island_normalmenu.dat");
			}
		} else if (GameConfig.menuVersion2Flag == 1) {
			NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
		} else {
			NativeUImanager.drawSsaOne("/ui/menu.dat");
		}
		GlGraphics.setDrawColor(-1);
		GlGraphics.drawTextCentered(TAB_LABELS[0], this.buttonPositions[0][0], this.buttonPositions[0][1]);
		GlGraphics.drawTextCentered(TAB_LABELS[1], this.buttonPositions[1][0], this.buttonPositions[1][1]);
		// All tab labels are drawn in grey first.
		GlGraphics.setDrawColor(-8947849);
		for (int tab = 2; tab < 5; tab++) {
			GlGraphics.drawTextCentered(TAB_LABELS[tab], this.buttonPositions[tab][0], this.buttonPositions[tab][1]);
		}
		// The active tab label is drawn again in white
		GlGraphics.setDrawColor(-1);
		GlGraphics.drawTextCentered(TAB_LABELS[this.currentTab + 2], this.buttonPositions[this.currentTab + 2][0],
				this.buttonPositions[this.currentTab + 2][1]);
		// Page drawing is clipped to the scroll area, and the viewport is reset before the dialog
		// so it is not clipped.
		GlGraphics.setViewport(this.clipRect);
		GlGraphics.setFontSize(rowHeight);
		switch (this.currentTab) {
			case 0:
				this.drawPage.draw();
				break;
			case 1:
				this.soundPage.draw();
				break;
			case 2:
				this.othersPage.draw();
				break;
			// Other tab values draw no page.
			default:
				break;
		}
		GlGraphics.resetViewport();
		this.dialog.draw();
	}

	@Override
	public final void onExit() {
		// The null checks let onExit run even when init never created the pages.
		unload();
		if (this.drawPage != null) {
			this.drawPage.dispose();
		}
		if (this.soundPage != null) {
			this.soundPage.dispose();
		}
		if (this.othersPage != null) {
			this.othersPage.dispose();
		}
	}

	public final void handleInput() {
		// An open dialog takes all input, so pages and buttons ignore touches until it closes.
		if (this.dialog.isOpen()) {
			this.dialog.handleInput();
		} else {
			// Polls 15 pointer slots; only the active page gets DOWN and MOVE, while UP releases
			// all three pages, and touchResult keeps only the last handled pointer's result.
			for (int i = 0; i < 15; i++) {
				Vector2 pointer = TouchState.getPointer(i);
				if (TouchState.getState(i) == TouchAction.DOWN) {
					if (this.currentTab == 0) {
						this.touchResult = this.drawPage.onTouchDown(pointer, this.scrollHitRect);
					}
					if (this.currentTab == 1) {
						this.touchResult = this.soundPage.onTouchDown(pointer, this.scrollHitRect);
					}
					if (this.currentTab == 2) {
						this.touchResult = this.othersPage.onTouchDown(pointer, this.scrollHitRect);
					}
				} else if (TouchState.getState(i) == TouchAction.MOVE) {
					if (this.currentTab == 0) {
						this.touchResult = this.drawPage.onTouchMove(pointer, this.scrollHitRect);
					}
					if (this.currentTab == 1) {
						this.touchResult = this.soundPage.onTouchMove(pointer, this.scrollHitRect);
					}
					if (this.currentTab == 2) {
						this.touchResult = this.othersPage.onTouchMove(pointer, this.scrollHitRect);
					}
				} else if (TouchState.getState(i) == TouchAction.UP) {
					this.drawPage.releaseTouch();
					this.soundPage.releaseTouch();
					this.othersPage.releaseTouch();
				}
			}
			// The layout buttons are checked only when no page claimed the touch.
			if (this.touchResult[0] == -1) {
				// Touched parts come in name/action pairs
				int partCount = NativeUImanager.updateTouchParts("/ui/systemoption_main.dat");
				for (int part = 0; part < partCount; part += 2) {
					String partName = NativeUImanager.partNames[part];
					String action = NativeUImanager.partNames[part + 1];
					if (action.equals("DOWN")) {
						// The initialize button opens a yes/no confirmation in mode 0, whose
						// answer update handles.
						if (partName.equals("button_hit1")) {
							ISFramework.consumeTouch(part);
							this.dialog.setMode(0);
							this.dialog.open(new String[] { ISFramework.getString("initialize_all"),
									ISFramework.getString("confirm") }, ISFramework.getString("yes"),
									ISFramework.getString("no"));
						} else {
							// The back button sets the next scene and the island menu mode.
							if (partName.equals("button_hit0")) {
								ISFramework.consumeTouch(part);
								MenuScene.setNextScene(5);
								IslandMenu.setMode(8);
							} else {
								// Each tab button sets selectedTab and the new page's scroll
								// limit; scrollY stays as it is, and update clamps it to the new
								// limit.
								if (partName.equals("c_button_hit0")) {
									ISFramework.consumeTouch(part);
									this.selectedTab = 0;
									this.scrollLimit = this.drawPage.contentHeight - GlGraphics.getBaseHeight() / 2;
								} else {
									if (partName.equals("c_button_hit1")) {
										ISFramework.consumeTouch(part);
										this.selectedTab = 1;
										this.scrollLimit = 0;
									} else {
										if (partName.equals("c_button_hit2")) {
											ISFramework.consumeTouch(part);
											this.selectedTab = 2;
											this.scrollLimit = this.othersPage.contentHeight
													- GlGraphics.getBaseHeight() / 2;
										} else {
											// A scroll drag starts only when none is running;
											// returning here skips the reset at the end, so the
											// start point and index survive.
											if (partName.equals("scroll_hit0") && this.scrollTouchIndex == -1) {
												this.lastTouch[1] = NativeUImanager.partPositions[1];
												this.scrollTouchIndex = part;
												return;
											}
										}
									}
								}
							}
						}
					} else if (NativeUImanager.partNames[part + 1].equals("MOVE")) {
						// Only the touch that started the drag moves the content.
						if (part == this.scrollTouchIndex) {
							int touchY = NativeUImanager.partPositions[1];
							if (touchY - this.lastTouch[1] > 0 || touchY - this.lastTouch[1] < 0) {
								// Speed is half the y change since the last move: 20 gives 10; no
								// change keeps the previous speed, so the drag keeps gliding.
								this.scrollSpeed = (touchY - this.lastTouch[1]) / 2;
							}
							// The move is applied now as well as by update's inertia; returning
							// keeps the drag alive.
							this.scrollY += this.scrollSpeed;
							this.lastTouch[1] = touchY;
							return;
						}
					}
				}
			} else {
				// Clearing the page's claim lets the next frame check the layout buttons again.
				this.touchResult[0] = this.touchResult[1] = -1;
			}
			// Any path reaching here ends the scroll drag and takes the current part y as the new
			// reference.
			this.scrollTouchIndex = -1;
			this.lastTouch[1] = NativeUImanager.partPositions[1];
		}
	}

	@Override
	public final void unload() {
		// Releases the layout loaded in init.
		NativeUImanager.deleteSsaFile("/ui/systemoption_main.dat");
		NativeUImanager.deleteSsaFile("/ui/systemoption_main.dat");
	}
}
