/*
 * Builds, orders, draws and hit-tests the main-menu buttons of each page, and saves and restores
 * their order. A page is built from an array of entry ids, which are indices into labels.
 * setButtons uses the array's own order, while loadButtons reads a stored order of array positions
 * from SharedPreferences and repairs it before building. Each built button keeps its array
 * position as value, so calling swapButtons and then saveButtons records the new order. All
 * drawing and hit tests use the one static sprite file set by the constructor, so the static
 * drawButton needs an instance to have been created first.
 */
package com.galnenia.iruna_alpha.skill;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuButtons
{
    /**
     * Static and shared by every instance and by the static methods. It stays null until the first
     * constructor call, and unload checks for that.
     */
    private static String ssaFile;

	private static final String[] bmpFiles;
	/**
	 * String-resource keys indexed by entry id, from 0 to 44.
	 */
	public static final String[] labels;
	/**
	 * Maps a page number to its buttons in display order.
	 */
	private Hashtable<Integer, Vector<MenuButton>> buttonsByPage;

	public MenuButtons() {
		super();
		// Each construction loads the sprite file again. The first bitmap is given with the load,
		// and the other two are added to it.
		MenuButtons.ssaFile = "/ui/mainmenu_buttons.dat";
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, MenuButtons.ssaFile, bmpFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, MenuButtons.ssaFile, bmpFiles[1]);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, MenuButtons.ssaFile, bmpFiles[2]);
		this.buttonsByPage = new Hashtable<Integer, Vector<MenuButton>>();
		this.buttonsByPage.clear();
	}

    /**
     * Draws the given frame at (x, y) with one or two centered label lines. Any other line count draws
     * no text.
     */
    public static void drawButton(final int frame, final int x, final int y, final String label, final int n4) {
        // The label is always drawn with color -1, since no button's onSelect is involved here.
        NativeUImanager.gotoFrame(MenuButtons.ssaFile, frame);
        NativeUImanager.setPosition(MenuButtons.ssaFile, x, y);
        NativeUImanager.drawSsaOne(MenuButtons.ssaFile);
        GlGraphics.setDrawColor(-1);
        final String[] lines = ISFramework.splitLines(label);
        if (lines.length == 2) {
            GlGraphics.drawPartTextCentered(lines[0], MenuButtons.ssaFile, "button_center1");
            GlGraphics.drawPartTextCentered(lines[1], MenuButtons.ssaFile, "button_center2");
        }
        else if (lines.length == 1) {
            GlGraphics.drawPartTextCentered(lines[0], MenuButtons.ssaFile, "button_center");
        }
        // Resetting the position to (0, 0) keeps the offset from leaking into later draws and into
        // hitTest, which reads part positions without setting one.
        NativeUImanager.setPosition(MenuButtons.ssaFile, 0, 0);
    }

    /**
     * Builds the buttons for page from the entry ids in array, taken in the order of the positions
     * in vector; vector must hold at least array.length positions or get throws. An empty array
     * returns early and leaves any existing page as it was. Disabled features are left out, so a
     * page can end up shorter than array.
     */
    private void buildButtons(final int page, final int[] array, final Vector<Integer> vector) {
        if (array.length == 0) {
            return;
        }
        if (this.buttonsByPage.containsKey(page)) {
            this.buttonsByPage.remove(page);
        }
        final Vector<MenuButton> vector2 = new Vector<MenuButton>();
        vector2.clear();
        // frame carries over between iterations, so an id the first switch gives no frame reuses
        // the previous button's frame, or 1 for the first button. For example, array {0, 18} gives
        // frames 2 and 2.
        int frame = 1;
        for (int i = 0; i < array.length; ++i) {
            // value is the entry id at the next stored position. For example, array {5, 14, 0}
            // with vector {2, 0, 1} builds ids 0, 5 and 14, which keep positions 2, 0 and 1 as
            // their saved values. An id outside 0 to 44 throws on the labels lookup.
            final int value = array[vector.get(i)];
            String label = ISFramework.getString(MenuButtons.labels[value]);
            // pick the button frame; disabled features are skipped
            switch (value) {
                case 0: {
                    frame = 2;
                    break;
                }
                case 1: {
                    frame = 3;
                    break;
                }
                case 2: {
                    frame = 4;
                    break;
                }
                case 3: {
                    frame = 5;
                    break;
                }
                case 4: {
                    frame = 6;
                    break;
                }
                case 5: {
                    frame = 7;
                    break;
                }
                case 6: {
                    frame = 8;
                    break;
                }
                case 27: {
                    frame = 9;
                    break;
                }
                case 28: {
                    frame = 12;
                    break;
                }
                case 29: {
                    frame = 13;
                    break;
                }
                case 30: {
                    if (GameConfig.fishingEnabled == 0) {
                        // This continue applies to the for loop, so the entry gets no button at
                        // all.
                        continue;
                    }
                    frame = 14;
                    break;
                }
                case 31: {
                    frame = 10;
                    break;
                }
                case 37:
                case 40: {
                    if (GameConfig.islandMoveEnabled == 0) {
                        continue;
                    }
                    break;
                }
                case 43: {
                    // In mode 1 the entry keeps its own label and frame 18 and needs islands
                    // enabled. In any other mode it becomes a shop button with frame 17.
                    if (GameConfig.informationButtonMode == 1) {
                        if (GameConfig.islandEnabled == 0) {
                            continue;
                        }
                        frame = 18;
                        break;
                    }
                    else {
                        label = ISFramework.getString("menu_button_shop");
                        frame = 17;
                        break;
                    }
                }
                case 18: {
                    if (GameConfig.fixedPhraseEnabled == 0) {
                        continue;
                    }
                    break;
                }
                case 33: {
                    if (GameConfig.petStorageEnabled == 0) {
                        continue;
                    }
                    break;
                }
                case 34: {
                    if (GameConfig.harvestEnabled == 0) {
                        continue;
                    }
                    break;
                }
                case 35: {
                    if (GameConfig.islandBlacklistEnabled == 0) {
                        continue;
                    }
                    break;
                }
                case 36: {
                    if (GameConfig.anotherIslandEnabled == 0) {
                        continue;
                    }
                    break;
                }
                case 24: {
                    if (GameConfig.islandEnabled == 0) {
                        continue;
                    }
                    break;
                }
            }
            MenuButton button = null;
            // Ids with their own class get the list position as value. GuildButton and
            // BlacklistButton ignore the label and frame worked out above.
            switch (value) {
                case 13: {
                    button = new PartyMenuButton(this, vector.get(i));
                    break;
                }
                case 14: {
                    button = new GuildButton(this, vector.get(i));
                    break;
                }
                case 27: {
                    button = new IslandMenuButton(this, vector.get(i));
                    break;
                }
                case 23: {
                    button = new ShortCutButton(this, vector.get(i));
                    break;
                }
                case 33: {
                    button = new IslandPetStorageButton(this, vector.get(i));
                    break;
                }
                case 34: {
                    button = new HarvestMenuButton(this, vector.get(i));
                    break;
                }
                case 35: {
                    button = new BlacklistButton(this, vector.get(i));
                    break;
                }
                default: {
                    // For plain buttons the entry id doubles as the action id that hitTest
                    // returns.
                    button = new MenuButton(this, value, label, frame, vector.get(i));
                    break;
                }
            }
            vector2.add(button);
        }
        this.buttonsByPage.put(page, vector2);
    }

    /**
     * Static, so it frees the shared sprite file for every instance. Only the constructor loads it
     * again.
     */
    public static void unload() {
		if (MenuButtons.ssaFile != null) {
			NativeUImanager.deleteSsaFile(MenuButtons.ssaFile);
		}
		NativeUImanager.deleteBmpFile(bmpFiles[0]);
		NativeUImanager.deleteBmpFile(bmpFiles[2]);
	}

	/**
	 * Returns -1 for a page that was never built, which is distinct from a built page with 0
	 * buttons because every entry was disabled.
	 */
	public final int getButtonCount(final int page) {
		if (!this.buttonsByPage.containsKey(page)) {
			return -1;
		}
		return this.buttonsByPage.get(page).size();
	}

	/**
	 * Returns the action id of the button at index when the point array[0], array[1] lies inside
	 * its button_hit rectangle, and -1 otherwise. No position is set here, so the part is read at
	 * whatever position was last set; each draw method restores (0, 0). An index outside the page
	 * throws from elementAt.
	 */
	public final int hitTest(final int page, final int index, final int[] array) {
		final int touchX = array[0];
		final int touchY = array[1];
		if (this.buttonsByPage.containsKey(page)) {
			NativeUImanager.gotoFrame(MenuButtons.ssaFile, this.buttonsByPage.get(page).elementAt(index).getFrame());
			final int[] partsPosition = NativeUImanager.getPartsPosition(MenuButtons.ssaFile, "button_hit");
			// The comparisons are strict, so a touch exactly on a border misses.
			if (partsPosition[0] < touchX && partsPosition[2] > touchX && partsPosition[1] < touchY && partsPosition[3] > touchY) {
				return this.buttonsByPage.get(page).elementAt(index).getActionId();
			}
		}
		return -1;
	}

	public final void clear() {
		this.buttonsByPage.clear();
	}

	/**
	 * Draws the sprite frame at (x, y) and then the left-aligned label. onSelect runs after the
	 * sprite and before the text, so the color it picks applies to the label lines. One or two
	 * lines are drawn; any other line count draws no text.
	 */
	public final void drawButtonText(final int page, final int index, final int x, final int y) {
		if (this.buttonsByPage.containsKey(page)) {
			final MenuButton menuButton = this.buttonsByPage.get(page).elementAt(index);
			NativeUImanager.gotoFrame(MenuButtons.ssaFile, menuButton.getFrame());
			NativeUImanager.setPosition(MenuButtons.ssaFile, x, y);
			NativeUImanager.drawSsaOne(MenuButtons.ssaFile);
			menuButton.onSelect();
			final String[] labels = menuButton.getLabels();
			if (labels.length == 2) {
				GlGraphics.drawPartTextLeft(labels[0], MenuButtons.ssaFile, "button_str1");
				GlGraphics.drawPartTextLeft(labels[1], MenuButtons.ssaFile, "button_str2");
			}
			else if (labels.length == 1) {
				GlGraphics.drawPartTextLeft(labels[0], MenuButtons.ssaFile, "button_str");
			}
			NativeUImanager.setPosition(MenuButtons.ssaFile, 0, 0);
		}
	}

    /**
     * Does the same drawing as drawButtonText, then fills the button_hit rectangle with a
     * single-color quad over the button to show its touch area.
     */
    public final void drawButtonWithHit(final int page, final int index, final int x, final int y, final int n5) {
        if (this.buttonsByPage.containsKey(page)) {
            final MenuButton menuButton = this.buttonsByPage.get(page).elementAt(index);
            NativeUImanager.gotoFrame(MenuButtons.ssaFile, menuButton.getFrame());
            NativeUImanager.setPosition(MenuButtons.ssaFile, x, y);
            NativeUImanager.drawSsaOne(MenuButtons.ssaFile);
            menuButton.onSelect();
            final String[] labels = menuButton.getLabels();
            if (labels.length == 2) {
                GlGraphics.drawPartTextLeft(labels[0], MenuButtons.ssaFile, "button_str1");
                GlGraphics.drawPartTextLeft(labels[1], MenuButtons.ssaFile, "button_str2");
            }
            else if (labels.length == 1) {
                GlGraphics.drawPartTextLeft(labels[0], MenuButtons.ssaFile, "button_str");
            }
            // highlight the hit area
            final int[] partsPosition = NativeUImanager.getPartsPosition(MenuButtons.ssaFile, "button_hit");
            // Entries 2 and 3 are used as the right and bottom edges, so the width and height come
            // from the differences.
            final ColorQuad quad = new ColorQuad(partsPosition[0], partsPosition[1], partsPosition[2] - partsPosition[0], partsPosition[3] - partsPosition[1]);
            quad.setColors(872415076, 872415076, 872415076, 872415076);
            quad.draw();
            NativeUImanager.setPosition(MenuButtons.ssaFile, 0, 0);
        }
    }

    /**
     * Builds page in the array's own order, using positions 0 to length - 1, so each button's
     * saved value equals its array index.
     */
    public final void setButtons(final int page, final int[] array) {
        final Vector<Integer> vector = new Vector<Integer>();
        vector.clear();
        for (int i = 0; i < array.length; ++i) {
            vector.add(i);
        }
        this.buildButtons(page, array, vector);
    }

    /**
     * Exchanges two buttons of a page and returns true. It returns false for a missing page or for
     * an index at or past the page's size; indices must be non-negative. For example, buttons a,
     * b, c with values 0, 1, 2 swapped at 0 and 2 become c, b, a, which saveButtons writes as
     * 2,1,0.
     */
    public final boolean swapButtons(final int page, final int from, final int to) {
        boolean swapped;
        final boolean unswapped = swapped = false;
        if (this.buttonsByPage.containsKey(page)) {
            if (this.buttonsByPage.get(page).size() <= from) {
                swapped = unswapped;
            }
            else {
                swapped = unswapped;
                if (this.buttonsByPage.get(page).size() > to) {
                    final MenuButton menuButton = this.buttonsByPage.get(page).elementAt(from);
                    final MenuButton menuButton2 = this.buttonsByPage.get(page).elementAt(to);
                    this.buttonsByPage.get(page).set(from, menuButton2);
                    this.buttonsByPage.get(page).set(to, menuButton);
                    swapped = true;
                }
            }
        }
        return swapped;
    }

    /**
     * Writes the page's stored indices comma-separated under key keyPrefix + page. For example, page 2 with
     * indices 0,3,1 becomes "0,3,1". A missing page writes an empty string. commit() writes
     * synchronously, and any exception returns false.
     */
    public final boolean saveButtons(final int page, final String keyPrefix) {
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            final SharedPreferences.Editor edit = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).edit();
            String string = new String();
            if (this.buttonsByPage.containsKey(page)) {
                final Vector<MenuButton> vector = this.buttonsByPage.get(page);
                for (int j = 0; j < vector.size(); ++j) {
                    if (j > 0) {
                        string += ",";
                    }
                    // The saved value is the array position, not the entry id, so loadButtons must
                    // be given the same array to rebuild the same buttons.
                    string += String.valueOf(vector.get(j).getValue());
                }
            }
            if (string == null) {
                return false;
            }
            edit.putString(keyPrefix + page, string);
            edit.commit();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Rebuilds page from the order saved under keyPrefix + page. With no saved key it falls back
     * to setButtons and returns true. An empty saved string returns false and leaves the page
     * untouched. Any exception, including a non-numeric entry or a failure in buildButtons,
     * returns false.
     */
    public final boolean loadButtons(final int page, final String keyPrefix, final int[] array) {
        try {
            final SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
            final String string = sharedPreferences.getString(keyPrefix + page, (String)null);
            final Vector<Integer> vector = new Vector<Integer>();
            if (string != null) {
                if (string.equals("")) {
                    return false;
                }
                final String[] split = string.split(",");
                for (int j = 0; j < split.length; ++j) {
                    vector.add(Integer.parseInt(split[j]));
                }
                // drop stored indices that are out of range
                int invalid = 0;
                int n = 0;
                while (n < vector.size()) {
                    // A single out-of-range position discards the whole saved order in favor of
                    // the array's own order. n stays put after a removal, because the next element
                    // shifts into slot n.
                    if (vector.get(n) < array.length && vector.get(n) >= 0) {
                        ++n;
                        continue;
                    }
                    vector.remove(n);
                    AppConstants.getZeroValue();
                    invalid = 1;
                }
                if (invalid == 1) {
                    this.setButtons(page, array);
                }
                else {
                    // remove duplicated indices
                    for (int j = 0; j < vector.size(); ++j) {
                        // k is only advanced when nothing was removed, since a removal shifts the
                        // next element into slot k.
                        int k = j + 1;
                        while (k < vector.size()) {
                            if (vector.get(j) == vector.get(k)) {
                                vector.remove(k);
                                AppConstants.getZeroValue();
                                continue;
                            }
                            ++k;
                        }
                    }
                    // append buttons that are missing from the stored order
                    if (array.length > vector.size()) {
                        final Vector<Integer> vector2 = new Vector<Integer>();
                        for (int j = 0; j < array.length; ++j) {
                            boolean missing = true;
                            for (int k = 0; k < vector.size(); ++k) {
                                // Whether a position is missing is judged by entry id, not by
                                // position. For example, array {0, 1, 2, 5} with saved 2,0 appends
                                // positions 1 and 3, giving 2,0,1,3 and ids 2, 0, 1, 5. If array
                                // repeats an id, its other positions count as present, so vector
                                // can stay shorter than array; buildButtons then throws, and the
                                // method returns false with the page unchanged.
                                if (array[j] == array[vector.get(k)]) {
                                    missing = false;
                                    break;
                                }
                            }
                            if (missing) {
                                vector2.add(j);
                            }
                        }
                        for (int j = 0; j < vector2.size(); ++j) {
                            vector.add(vector2.get(j));
                        }
                    }
                    this.buildButtons(page, array, vector);
                }
            }
            else {
                this.setButtons(page, array);
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

	static {
		bmpFiles = new String[] { "/ui/island/islandmenu_icon.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat" };
		// Some keys repeat under two ids, such as map at 2 and 28 and to_island at 24 and 43, so
		// the id rather than the text tells entries apart.
		labels = new String[] { "charcter", "item", "map", "old_log", "community", "setting", "logout", "status", "job", "item_equip", "quest", "product_production", "pet_order", "party", "guild", "friend", "group_title", "post", "fixed_phrase", "quest_target", "system", "black_list", "filter", "short_cut", "to_island", "to_title", "end_aply", "island_menu_obj", "map", "island_menu_set", "island_fishing", "island_menu_moveend", "island_sub_name", "island_pet_storage_smoll", "harvest_menu_btn_str", "island_add_blacklist", "island_sub_another", "islandmovemenu_myisland", "island_sub_others", "island_sub_game", "island_sub_login", "island_sub_title", "end_aply", "to_island", "menu_button_information" };
	}
}
