/*
 * Keeps the shortcut bar as a singleton grid of slotCount rows of five MenuSlot cells, where row 3
 * is a separate ex row and the other rows form pages of three. load() must run first: it reads
 * hit-area positions from the shortcut SSA layouts, builds every row, then fills cells from the
 * native client data blob, falling back to an SQLite table and then to a preferences string. Touch
 * handling calls hitTest to set hitIndex before activateAt or handleTouch use it. Edits set dirty,
 * and save() writes the grid back as the versioned blob that loadFromNative reads.
 */
package com.galnenia.iruna_alpha.Menu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.Menu.HudMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.ShortcutDatabase;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ShortcutManager {
	public static final Boolean debugMode = false;
	/**
	 * Index 0 is the base layout and index 1 the ver2 layout; ssaIndex and exSsaIndex choose
	 * between them.
	 */
	static final String[] ssaFiles = { "/ui/shortcut.dat", "/ui/shortcut_ver2.dat" };
	/**
	 * Pages of three rows plus the single ex row; for example 3 pages give 10 rows.
	 */
	public static final int slotCount = GameConfig.shortcutPageCount * 3 + 1;
	static byte loadedVersion;
	private static int ssaIndex;
	static int exSsaIndex;
	private static int exMode;
	/**
	 * Page 0 shows rows 0 to 2 and page p from 1 upward shows rows 3p+1 to 3p+3, as hitTest
	 * computes it.
	 */
	static int pageIndex;
	/**
	 * Flat cell index row*5+col of the current selection.
	 */
	static int selectedIndex;
	/**
	 * -1 means nothing is hovered; handleTouch only acts on values from 0 to slotCount*5-1.
	 */
	static int hoverIndex;
	/**
	 * Row found by the last successful hitTest; activateAt and handleTouch use it as it stands.
	 */
	static int hitIndex;
	static int layoutType;
	static int startX;
	/**
	 * [0] is the x of sc5_hit and [1] the x of the active hit part; centerX is their midpoint.
	 */
	static int[] slotX;
	static int centerX;
	static int cellSpacing;
	private final int iconId = 38;
	private final int iconStride = 105;
	static Boolean needsReset;
	private SlotRow[] slots;
	private final String prefKey = "SHORTCUT";
	/**
	 * 1 once a cell changes; save() writes only while it is set and clears it afterwards.
	 */
	static int dirty;
	static ShortcutManager instance;

	static {
		// Created eagerly, but its slot rows stay null until load() builds them.
		ShortcutManager.instance = new ShortcutManager();
	}

	private ShortcutManager() {
		ShortcutManager.slotX = new int[2];
		this.slots = new SlotRow[ShortcutManager.slotCount];
		ShortcutManager.needsReset = false;
		ShortcutManager.exMode = 0;
	}

	public static ShortcutManager getInstance() {
		return ShortcutManager.instance;
	}

	public static void setPageIndex(final int pageIndex) {
		if (pageIndex != ShortcutManager.pageIndex) {
			ShortcutManager.pageIndex = pageIndex;
		}
	}

	public static void setExMode(final int exMode) {
		ShortcutManager.exMode = exMode;
	}

	/**
	 * The argument is ignored; every call sets dirty to 1 and returns 1.
	 */
	public static int markDirty(final int n) {
		return ShortcutManager.dirty = 1;
	}

	/**
	 * UI mode 0 switches the menu scene; any other mode routes the menu through IslandMenu. Both
	 * paths clear the hover first.
	 */
	static void openMenu(final int menuId) {
		if (NativeConnection.getUiMode() == 0) {
			ShortcutManager.hoverIndex = -1;
			MenuScene.setNextScene(menuId);
		} else {
			ShortcutManager.hoverIndex = -1;
			IslandMenu.setMode(2);
			IslandMenu.setMenu(2);
			IslandMenu.openMenu(menuId);
		}
	}

	/**
	 * Cells 15 and 16 (ex row, columns 0 and 1) keep their selection; otherwise it moves to the
	 * first cell of the current page, e.g. page 1 gives 1*15+5 = 20, which is row 4 column 0.
	 */
	public static void resetSelection() {
		if (ShortcutManager.selectedIndex != 15 && ShortcutManager.selectedIndex != 16) {
			if (ShortcutManager.pageIndex == 0) {
				ShortcutManager.selectedIndex = 0;
			} else {
				ShortcutManager.selectedIndex = ShortcutManager.pageIndex * (5 * 3) + 5;
			}
		}
	}

	public static int getPageIndex() {
		return ShortcutManager.pageIndex;
	}

	public static int getExMode() {
		return ShortcutManager.exMode;
	}

	public static int getLayoutType() {
		return ShortcutManager.layoutType;
	}

	/**
	 * Returns true whenever blob 100 exists and its row count fits slotCount, even if the version
	 * byte is outside 1 to 6 and no cells are read. An IOException is reported and yields false,
	 * which makes load() fall back to the database.
	 */
	private boolean loadFromNative() {
		boolean loaded = false;
		try {
			final byte[] clientDataBin = NativeConnection.getclientDataBin(100);
			if (clientDataBin != null) {
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(clientDataBin);
				final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
				// 38 bytes of ex row, version and trailer, then 105 bytes per page of three rows
				final int pageCount = (NativeConnection.readIntValue(dataInputStream) - this.iconId) / this.iconStride;
				// A 353-byte payload gives (353-38)/105 = 3 pages and 10 rows; a row count above
				// slotCount rejects the blob.
				final int rowCount = pageCount * 3 + 1;
				if (rowCount <= ShortcutManager.slotCount) {
					ShortcutManager.loadedVersion = NativeConnection.readByte(dataInputStream);
					if (ShortcutManager.loadedVersion == 1) {
						// Version 1 holds only rows 0 to 2 and no layout or ex mode bytes.
						for (int i = 0; i < 3; ++i) {
							for (int j = 0; j < 5; ++j) {
								this.slots[i].slots[j].setContent(NativeConnection.readByte(dataInputStream),
										NativeConnection.readIntValue(dataInputStream),
										NativeConnection.readShort(dataInputStream));
							}
						}
					} else if (ShortcutManager.loadedVersion == 2) {
						// Version 2 adds the ex row 3, followed by the layout and ex mode bytes.
						for (int k = 0; k < 4; ++k) {
							for (int l = 0; l < 5; ++l) {
								this.slots[k].slots[l].setContent(NativeConnection.readByte(dataInputStream),
										NativeConnection.readIntValue(dataInputStream),
										NativeConnection.readShort(dataInputStream));
							}
						}
						this.setLayoutType(NativeConnection.readByte(dataInputStream));
						setExMode(NativeConnection.readByte(dataInputStream));
					} else if (ShortcutManager.loadedVersion == 3) {
						for (int row = 0; row < rowCount; ++row) {
							for (int col = 0; col < 5; ++col) {
								final int type = NativeConnection.readByte(dataInputStream);
								final int id = NativeConnection.readIntValue(dataInputStream);
								final int value = NativeConnection.readShort(dataInputStream);
								// In version 3 data a type 10 cell with id 0 is loaded as type 11.
								this.slots[row].slots[col].setContent(type == 10 && id == 0 ? 11 : type,
										id, value);
							}
						}
						this.setLayoutType(NativeConnection.readByte(dataInputStream));
						setExMode(NativeConnection.readByte(dataInputStream));
					} else if (ShortcutManager.loadedVersion == 4) {
						for (int row = 0; row < rowCount; ++row) {
							for (int col = 0; col < 5; ++col) {
								final int type = NativeConnection.readByte(dataInputStream);
								final int id = NativeConnection.readIntValue(dataInputStream);
								int value = NativeConnection.readShort(dataInputStream);
								// With extended data enabled, version 4 values 1 to 3 of type 8
								// cells shift up by one, e.g. 2 becomes 3.
								if (GameConfig.extendedShortcutData == 1 && type == 8 && value > 0 && value <= 3) {
									++value;
								}
								this.slots[row].slots[col].setContent(type, id, value);
							}
						}
						this.setLayoutType(NativeConnection.readByte(dataInputStream));
						setExMode(NativeConnection.readByte(dataInputStream));
					} else if (ShortcutManager.loadedVersion == 5) {
						for (int row = 0; row < rowCount; ++row) {
							for (int col = 0; col < 5; ++col) {
								this.slots[row].slots[col].setContent(NativeConnection.readByte(dataInputStream),
										NativeConnection.readIntValue(dataInputStream),
										NativeConnection.readShort(dataInputStream));
							}
						}
						this.setLayoutType(NativeConnection.readByte(dataInputStream));
						setExMode(NativeConnection.readByte(dataInputStream));
						// After a version 5 read, ex modes 0 and 1 are swapped; mode 2 is kept.
						if (ShortcutManager.exMode == 1) {
							setExMode(0);
						} else if (ShortcutManager.exMode == 0) {
							setExMode(1);
						}
						// The ex row cells are positioned for the restored ex mode only when the
						// ver2 layout is on.
						if (GameConfig.shortcutLayoutVer2 == 1) {
							this.switchExLayout();
						}
					} else if (ShortcutManager.loadedVersion == 6) {
						for (int row = 0; row < rowCount; ++row) {
							for (int col = 0; col < 5; ++col) {
								this.slots[row].slots[col].setContent(NativeConnection.readByte(dataInputStream),
										NativeConnection.readIntValue(dataInputStream),
										NativeConnection.readShort(dataInputStream));
							}
						}
						this.setLayoutType(NativeConnection.readByte(dataInputStream));
						setExMode(NativeConnection.readByte(dataInputStream));
						if (GameConfig.shortcutLayoutVer2 == 1) {
							this.switchExLayout();
						}
					}
					loaded = true;
				}
			}
		} catch (IOException ex) {
			CrashReporter.reportExceptionWithNote(ex, "shortcut load miss");
		}
		return loaded;
	}

	/**
	 * Last fallback, reading a string stored per avatar: rows are split by '/', cells by ':' and
	 * fields by ','. A two-field cell such as "12,3" becomes type 1, id 12, value 3, and three
	 * fields give type, id and value.
	 */
	private void loadFromPreferences() {
		final String string = ISFramework.getActivity()
				.getSharedPreferences("SHORTCUT" + PlayerAvatar.getInstance().getAvatarUuid(),
						0)
				.getString("SHORTCUT", "");
		// An empty string or any cell that fails to parse sets needsReset, so applyDefaults later
		// seeds default cells.
		if (string == null || string.equals("")) {
			ShortcutManager.needsReset = true;
			return;
		}
		final String[] rows = string.split("/");
		// Rows beyond slotCount and cells beyond the fifth are ignored.
		for (int row = 0; row < rows.length && row < ShortcutManager.slotCount; ++row) {
			final String[] cells = rows[row].split(":");
			for (int col = 0; col < cells.length && col < 5; ++col) {
				try {
					final String[] fields = cells[col].split(",");
					if (fields.length == 2) {
						this.slots[row].slots[col].setContent(1, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
					} else {
						this.slots[row].slots[col].setContent(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
								Integer.parseInt(fields[2]));
					}
				} catch (Exception ex) {
					CrashReporter.reportExceptionWithNote(ex,
							string + "##" + String.valueOf(row) + "/" + String.valueOf(col));
					ShortcutManager.needsReset = true;
				}
			}
		}
	}

	/**
	 * Called at the end of each path that loads the layouts; file 1 is only handled when ver2 is
	 * enabled.
	 */
	private static void deleteSsaFiles() {
		if (GameConfig.shortcutLayoutVer2 == 1) {
			NativeUImanager.deleteSsaFile(ShortcutManager.ssaFiles[1]);
		}
		NativeUImanager.deleteSsaFile(ShortcutManager.ssaFiles[0]);
	}

	/**
	 * Chooses the SSA file and hit part for a layout type, moves every page row's x to that part
	 * and adjusts the selection, so the rows must already be built. With ver2, types 0 and 1 use
	 * file 0, types 2 and 3 use file 1, and any other type keeps the previous file; without ver2,
	 * types above 1 fall back to 0.
	 */
	public final void setLayoutType(int layoutType) {
		ShortcutManager.layoutType = layoutType;
		if (GameConfig.shortcutLayoutVer2 == 1) {
			switch (ShortcutManager.layoutType) {
			case 0: {
				ShortcutManager.ssaIndex = 0;
				break;
			}
			case 1: {
				ShortcutManager.ssaIndex = 0;
				break;
			}
			case 2: {
				ShortcutManager.ssaIndex = 1;
				break;
			}
			case 3: {
				ShortcutManager.ssaIndex = 1;
				break;
			}
		}
		}
		else if (ShortcutManager.layoutType > 1) {
			ShortcutManager.layoutType = 0;
			layoutType = 0;
		}
		final int hitNumber = layoutType + 1;
		// hitNumber picks the hit part "sc<hitNumber>_hit" (type 2 gives "sc3_hit"). Values outside 1..5 return
		// before any SSA load or position change.
		if (hitNumber <= 0 || 5 < hitNumber) {
			return;
		}
		NativeUImanager.loadSsaFile(
				AppConstants.externalDataDir, ShortcutManager.ssaFiles[ShortcutManager.ssaIndex],
				"/ui/parts01.dat", 2.0f);
		NativeUImanager.gotoFrame(ShortcutManager.ssaFiles[ShortcutManager.ssaIndex], 1);
		if (GameConfig.shortcutLayoutVer2 == 1) {
			// Base x, element 1 of sc5_hit (stored in startX) and the slot spacing are reread from
			// the chosen file, because the two files can differ.
			final int[] partsPosition = NativeUImanager.getPartsPosition(
					ShortcutManager.ssaFiles[ShortcutManager.ssaIndex], "sc5_hit");
			ShortcutManager.slotX[0] = partsPosition[0];
			ShortcutManager.startX = partsPosition[1];
			SlotRow.slotSpacing = NativeUImanager
					.getPartsPosition(ShortcutManager.ssaFiles[ShortcutManager.ssaIndex],
							"sc4_hit")[0]
					- partsPosition[0];
			ShortcutManager.slotX[1] = NativeUImanager
					.getPartsPosition(ShortcutManager.ssaFiles[ShortcutManager.ssaIndex],
							"sc1_hit")[0];
			// Overwritten further down once the active hit part's x is known.
			ShortcutManager.centerX = (ShortcutManager.slotX[0] + ShortcutManager.slotX[1]) / 2;
		}
		final int[] partsPosition2 = NativeUImanager.getPartsPosition(
				ShortcutManager.ssaFiles[ShortcutManager.ssaIndex], "sc" + hitNumber + "_hit");
		ShortcutManager.slotX[1] = partsPosition2[0];
		// Row 3 keeps its own x because switchExLayout places the ex row.
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			if (i != 3) {
				this.slots[i].position[0] = partsPosition2[0];
				SlotRow.slotStates[i] = 1;
			}
		}
		ShortcutManager.centerX = (ShortcutManager.slotX[0] + ShortcutManager.slotX[1]) / 2;
		final int row = ShortcutManager.selectedIndex / 5;
		final int col = ShortcutManager.selectedIndex % 5;
		// Scans right from the selected column to the first cell with an icon, or stops at column
		// hitNumber-1, and stores that column as selectedIndex; e.g. an empty column 0 and a
		// filled column 1 store 1. A column already at or past hitNumber leaves the selection
		// unchanged.
		if (GameConfig.shortcutLayoutVer2 == 1) {
			int candidate = col;
			while (candidate < hitNumber) {
				if (this.slots[row].slots[candidate].icon != null || candidate + 1 == hitNumber) {
					ShortcutManager.selectedIndex = candidate;
					break;
				}
				++candidate;
			}
		} else if (ShortcutManager.layoutType == 1 && col == 0
				&& this.slots[row].slots[col].icon == null) {
			ShortcutManager.selectedIndex = 1;
		} else {
			ShortcutManager.selectedIndex = 0;
		}
		deleteSsaFiles();
	}

	/**
	 * Selects column 0 of the given row when that cell has an id above 0 or is type 6; the second
	 * argument is not used.
	 */
	public final void selectSlot(final int pageIndex, final int n) {
		if (this.slots[pageIndex].slots[0].id > 0 || this.slots[pageIndex].slots[0].type == 6) {
			ShortcutManager.selectedIndex = pageIndex * 5 + 0;
		}
	}

	/**
	 * The index is flat, so 7 addresses row 1, column 2.
	 */
	public final void setSlotEntry(final int index, final int type, final int id, final int value) {
		this.slots[index / 5].slots[index % 5].setContent(type, id, value);
		markDirty(ShortcutManager.dirty = 1);
	}

	/**
	 * Resets state, loads both layouts, measures the hit parts, builds every SlotRow and loads the
	 * icon sheets before any cell content is restored.
	 */
	public final void load() {
		ShortcutManager.layoutType = 0;
		ShortcutManager.exMode = 0;
		ShortcutManager.needsReset = false;
		ShortcutManager.dirty = 0;
		if (GameConfig.shortcutLayoutVer2 == 1) {
			NativeUImanager.loadSsaFile(AppConstants.externalDataDir, ShortcutManager.ssaFiles[1],
					"/ui/parts01.dat", 2.0f);
			NativeUImanager.gotoFrame(ShortcutManager.ssaFiles[1], 1);
		}
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, ShortcutManager.ssaFiles[0],
				"/ui/parts01.dat", 2.0f);
		NativeUImanager.gotoFrame(ShortcutManager.ssaFiles[0], 1);
		ShortcutManager.pageIndex = 0;
		ShortcutManager.hoverIndex = -1;
		ShortcutManager.ssaIndex = 0;
		ShortcutManager.exSsaIndex = 0;
		final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.ssaFiles[ShortcutManager.ssaIndex],
				"sc5_hit");
		ShortcutManager.slotX[0] = partsPosition[0];
		ShortcutManager.startX = partsPosition[1];
		// Hit areas run from sc5_hit to the right screen edge and span the part's height; cells
		// are square, using the part's width.
		SlotRow.hitSize[0] = GlGraphics.getViewWidth() - partsPosition[0];
		SlotRow.hitSize[1] = partsPosition[3] - partsPosition[1];
		MenuSlot.screenSize[0] = MenuSlot.screenSize[1] = partsPosition[2] - partsPosition[0];
		// The vertical gap between rows is 11/8 of a cell, e.g. 64 px cells give 88.
		ShortcutManager.cellSpacing = MenuSlot.screenSize[1] * 11 / 8;
		SlotRow.slotSpacing = NativeUImanager
				.getPartsPosition(ShortcutManager.ssaFiles[ShortcutManager.ssaIndex], "sc4_hit")[0]
				- partsPosition[0];
		final int[] partsPosition2 = NativeUImanager
				.getPartsPosition(ShortcutManager.ssaFiles[ShortcutManager.ssaIndex], "sc1_hit");
		ShortcutManager.slotX[1] = partsPosition2[0];
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			// Rows 0 to 3 take offsets 0 to 3, and later rows repeat 0, 1, 2 (4→0, 5→1, 7→0), so
			// every page stacks in the same place.
			final int rowOffset = (i > 3) ? ((i - 1) % 3) : i;
			this.slots[i] = new SlotRow(i, partsPosition2[0],
					partsPosition2[1] + rowOffset * ShortcutManager.cellSpacing);
		}
		ShortcutManager.centerX = (ShortcutManager.slotX[0] + ShortcutManager.slotX[1]) / 2;
		MenuSlot.loadUi("/icon/38.dat");
		MenuSlot.loadIconUi("/icon/38se.dat");
		// Database fallback for the current avatar: column 0 holds the flat cell index and columns
		// 2 to 4 hold type, id and value.
		if (!this.loadFromNative()) {
			final SQLiteDatabase writableDatabase = new ShortcutDatabase(ISFramework.getActivity().getApplicationContext())
					.getReadableDatabase();
			final Cursor rawQuery = writableDatabase
					.rawQuery(
							"select * from shortcut_tbl where avateruuid =" + PlayerAvatar.getInstance().getAvatarUuid(),
							(String[]) null);
			rawQuery.moveToFirst();
			final int count = rawQuery.getCount();
			if (count == 0) {
				this.loadFromPreferences();
			} else {
				for (int j = 0; j < count; ++j) {
					// Rows with a negative type are skipped, and the first index of 15 or more
					// ends the loop, so only rows 0 to 2 are filled.
					if (rawQuery.getInt(2) >= 0) {
						final int cellIndex = rawQuery.getInt(0);
						if (cellIndex / 15 != 0) {
							break;
						}
						final int cell = cellIndex % 15;
						this.slots[cell / 5].slots[cell % 5].setContent(rawQuery.getInt(2), rawQuery.getInt(3),
								rawQuery.getInt(4));
					}
					rawQuery.moveToNext();
				}
			}
			rawQuery.close();
			writableDatabase.close();
		}
		deleteSsaFiles();
	}

	/**
	 * Uses the hitIndex stored by a previous successful hitTest.
	 */
	public final void activateAt(final int pointer) {
		this.slots[ShortcutManager.hitIndex].drag(pointer, ShortcutManager.hitIndex);
	}

	public final void resetCell(final int row, final int n2) {
		if (this.slots[row].slots[0].id > 0 || this.slots[row].slots[0].type == 6) {
			this.slots[row].slots[0].execute();
		}
	}

	public final TextureSprite getItem(final int row, final int col) {
		return this.slots[row].slots[col].icon;
	}

	/**
	 * Ex modes 0 and 1 map to file 0, mode 2 to file 1, and any other mode to file 0. Only a
	 * change of file reloads it and moves the five ex row cells to exsc0_hit through exsc4_hit.
	 * load() sets exSsaIndex to 0, so modes 0 and 1 never reposition them here.
	 */
	public final void switchExLayout() {
		int exSsaIndex = 0;
		switch (ShortcutManager.exMode) {
		case 0: {
			exSsaIndex = 0;
			break;
		}
		case 1: {
			exSsaIndex = 0;
			break;
		}
		case 2: {
			exSsaIndex = 1;
			break;
		}
		}
		if (ShortcutManager.exSsaIndex != exSsaIndex) {
			ShortcutManager.exSsaIndex = exSsaIndex;
			NativeUImanager.loadSsaFile(
					AppConstants.externalDataDir, ShortcutManager.ssaFiles[ShortcutManager.exSsaIndex],
					"/ui/parts01.dat", 2.0f);
			NativeUImanager.gotoFrame(ShortcutManager.ssaFiles[ShortcutManager.exSsaIndex], 1);
			for (int i = 0; i < 5; ++i) {
				final int[] partsPosition = NativeUImanager.getPartsPosition(
						ShortcutManager.ssaFiles[ShortcutManager.exSsaIndex], "exsc" + i + "_hit");
				this.slots[3].slots[i].setPosition(partsPosition[0], partsPosition[1]);
			}
			deleteSsaFiles();
		}
	}

	/**
	 * Tests only the current page's rows with tryHit and always tests the ex row with findHit;
	 * (0-1)/3 truncates to 0, so row 0 belongs to page 0. The first hit stores its row in
	 * hitIndex.
	 */
	public final boolean hitTest(final int pointer) {
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			if (i != 3 && (i - 1) / 3 == ShortcutManager.pageIndex) {
				if (this.slots[i].tryHit(pointer, i)) {
					ShortcutManager.hitIndex = i;
					return true;
				}
			} else if (i == 3 && this.slots[i].findHit(pointer, i)) {
				ShortcutManager.hitIndex = i;
				return true;
			}
		}
		return false;
	}

	public final MenuSlot getCell(final int row, final int col) {
		if (row >= 0 && this.slots.length > row && col >= 0 && this.slots[row].slots.length > col) {
			return this.slots[row].slots[col];
		}
		return null;
	}

	/**
	 * Refreshes the primary and secondary skill state of every cell; nothing is drawn here.
	 */
	public final void drawCells() {
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			for (int j = 0; j < 5; ++j) {
				MenuSlot.updatePrimarySkillState(this.slots[i].slots[j]);
				MenuSlot.updateSecondarySkillState(this.slots[i].slots[j]);
			}
		}
	}

	/**
	 * Snaps the touched row back into place, then lets the hovered row take the touch: the ex row
	 * through releaseSlot, other rows through touchSlot. An unhandled or out-of-range hover clears
	 * hoverIndex and returns false.
	 */
	public final boolean handleTouch(final int pointer) {
		this.slots[ShortcutManager.hitIndex].snapToSlot(ShortcutManager.hitIndex);
		if (ShortcutManager.hoverIndex >= 0 && ShortcutManager.hoverIndex < ShortcutManager.slotCount * 5) {
			final int row = ShortcutManager.hoverIndex / 5;
			final boolean handled = row == 3 ? this.slots[row].releaseSlot(pointer) : this.slots[row].touchSlot(pointer);
			if (handled) {
				return true;
			}
		}
		ShortcutManager.hoverIndex = -1;
		return false;
	}

	public final void tickCells() {
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			for (int j = 0; j < 5; ++j) {
				MenuSlot.updateItemState(this.slots[i].slots[j]);
			}
		}
	}

	/**
	 * Exchanges both the cells and their positions, so each screen spot stays where it was; e.g.
	 * swapping 2 and 7 trades column 2 of rows 0 and 1.
	 */
	public final void swapCells(final int from, final int to) {
		final int fromRow = from / 5;
		final int fromCol = from % 5;
		final int toRow = to / 5;
		final int toCol = to % 5;
		final MenuSlot cell = this.slots[fromRow].slots[fromCol];
		final MenuSlot cell2 = this.slots[toRow].slots[toCol];
		final int[] array = {
				cell.position[0],
				cell.position[1] };
		cell.setPosition(cell2.position[0], cell2.position[1]);
		cell2.setPosition(array[0], array[1]);
		this.slots[fromRow].slots[fromCol] = cell2;
		this.slots[toRow].slots[toCol] = cell;
		markDirty(ShortcutManager.dirty = 1);
	}

	public final void refreshCooldowns() {
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			for (int j = 0; j < 5; ++j) {
				if (this.slots[i].slots[j].type == 6) {
					MenuSlot.updateEmotionState(this.slots[i].slots[j]);
				}
			}
		}
	}

	/**
	 * When any of the 15 keypad touch states is 3, the row in hitIndex is skipped so it is not
	 * scrolled under the finger; the ex row never scrolls.
	 */
	public final void applyLayout() {
		if (GameConfig.shortcutLayoutVer2 == 1) {
			this.switchExLayout();
		}
		int touchedIndex = -1;
		for (int i = 0; i < 15; ++i) {
			if (KeypadMenu.touchState[i] == 3) {
				touchedIndex = ShortcutManager.hitIndex;
			}
		}
		for (int j = 0; j < ShortcutManager.slotCount; ++j) {
			if (j != touchedIndex && j != 3) {
				this.slots[j].scroll(j);
			}
		}
	}

	/**
	 * Draws the selection frame over the selected cell, then lays out every row. The ex row is
	 * framed only when exMode is not 0. In ver2 layouts 2 and 3 the cell must also have an icon;
	 * in other layouts only an empty column 0 under layout 1 is skipped.
	 */
	public final void highlightSelected() {
		final int row = ShortcutManager.selectedIndex / 5;
		final int col = ShortcutManager.selectedIndex % 5;
		if ((GameConfig.shortcutLayoutVer2 == 1
				&& (ShortcutManager.layoutType == 2 || ShortcutManager.layoutType == 3))
				? (this.slots[row].slots[col].icon != null
						&& (row != 3 || ShortcutManager.exMode != 0))
				: (((row == 3 || ShortcutManager.layoutType != 1 || col != 0
						|| this.slots[row].slots[col].icon != null))
								&& (row != 3 || ShortcutManager.exMode != 0))) {
			final int x = this.slots[row].slots[col].position[0];
			final int y = this.slots[row].slots[col].position[1];
			// Centres the larger frame over the cell, e.g. widths of 80 and 64 px give an inset of
			// 8.
			final int inset = (MenuSlot.iconFrame.getWidth() - MenuSlot.slotFrame.getWidth()) / 2;
			MenuSlot.iconFrame.setPosition(x - inset, y - inset);
			MenuSlot.iconFrame.draw();
		}
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			this.slots[i].layoutSlots(i);
		}
	}

	public final MenuSlot getSelectedCell() {
		return this.getCell(ShortcutManager.selectedIndex / 5, ShortcutManager.selectedIndex % 5);
	}

	/**
	 * Writes the grid in the form loadFromNative reads: big-endian id 100, payload length, version
	 * 6 with extended data or 4 otherwise, then 7 bytes per cell (type, 4-byte id, 2-byte value),
	 * and finally the layout and ex mode bytes.
	 */
	public final void save() {
		if (ShortcutManager.dirty == 0) {
			return;
		}
		NativeConnection.clientDataBinInitialize();
		// header: data id 100 and payload length, then version, cells (type, id, value), layout and ex mode
		final byte[] array = new byte[this.slots.length * 35 + 1 + 2 + 4 + 4];
		int pos = 0;
		for (int i = 0; i < 4; ++i) {
			array[pos++] = (byte) (100 >>> (3 - i) * 8 & 0xFF);
		}
		for (int j = 0; j < 4; ++j) {
			// For 10 rows the array is 10*35+11 = 361 bytes and the length field holds 353, which
			// loadFromNative turns back into 3 pages.
			array[pos++] = (byte) (array.length - 4 - 4 >>> (3 - j) * 8 & 0xFF);
		}
		if (GameConfig.extendedShortcutData == 1) {
			array[pos++] = 6;
		} else {
			array[pos++] = 4;
		}
		for (int k = 0; k < this.slots.length; ++k) {
			for (int l = 0; l < 5; ++l) {
				final byte type = (byte) this.slots[k].slots[l].type;
				final int id = this.slots[k].slots[l].id;
				// Values are cut to 16 bits, matching the readShort used on load.
				final short value = (short) this.slots[k].slots[l].value;
				array[pos++] = type;
				for (int byteIndex = 0; byteIndex < 4; ++byteIndex) {
					array[pos++] = (byte) (id >>> (3 - byteIndex) * 8 & 0xFF);
				}
				for (int byteIndex = 0; byteIndex < 2; ++byteIndex) {
					array[pos++] = (byte) (value >>> (1 - byteIndex) * 8 & 0xFF);
				}
			}
		}
		array[pos] = (byte) ShortcutManager.layoutType;
		array[pos + 1] = (byte) ShortcutManager.exMode;
		NativeConnection.setclientDataBin(array);
		NativeConnection.clientDataBinSave();
		NativeConnection.clientDataBinInitialize();
		ShortcutManager.dirty = 0;
	}

	/**
	 * Acts only after an empty or failed preferences load: seeds column 0 of rows 0, 1 and 2, and
	 * each setSlotEntry also sets dirty.
	 */
	public final void applyDefaults() {
		if (ShortcutManager.needsReset) {
			this.setSlotEntry(0, 0, 1, 1);
			this.setSlotEntry(5, 3, 9001, 0);
			this.setSlotEntry(10, 6, 0, 1);
		}
	}

	/**
	 * Releases both frame textures and refreshes every row, leaving the selection at cell 0.
	 */
	public final void reset() {
		deleteSsaFiles();
		MenuSlot.slotFrame.release();
		MenuSlot.iconFrame.release();
		ShortcutManager.selectedIndex = 0;
		for (int i = 0; i < ShortcutManager.slotCount; ++i) {
			this.slots[i].refreshSlots();
		}
	}
}
