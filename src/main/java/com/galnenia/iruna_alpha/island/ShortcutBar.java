/*
 * A singleton that manages three ShortcutPanel rows of five buttons each, giving 15 slots
 * addressed as row*5+button. load() reads geometry from the sc5_hit, sc4_hit and sc1_hit parts of
 * shortcut.dat into static sizes on ShortcutPanel and ShortcutIcon, builds the rows spaced
 * vertically, and then deletes the UI file. activeSlot is the button under the cursor.
 * selectedSlot is the row last hit by hitTestSlots(), which refreshSlot(), refreshSlots() and
 * endDrag() act on. pendingSlot is a drop target, or -1 when there is none. load() must run before
 * any other method, because the rows are created there.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class ShortcutBar {
	static ShortcutBar instance = new ShortcutBar();
	/**
	 * Index 0 holds sc5_hit's left x and index 1 holds sc1_hit's left x; slotMidX is their integer
	 * average.
	 */
	static int[] slotEdgeX = new int[2];
	static int activeSlot;
	private ShortcutPanel[] slots = new ShortcutPanel[3];
	static int selectedSlot;
	static int barTop;
	static int slotSpacing;
	static int slotMidX;
	static int pendingSlot;

	private ShortcutBar() {
	}

	public static ShortcutBar getInstance() {
		return instance;
	}

	public final void refreshSlot(int data) {
		ShortcutPanel panel = this.slots[selectedSlot];
		panel.refresh(data);
	}

	/**
	 * The cursor moves only onto a button whose count is above 0. Example: row 2, button 3 gives
	 * activeSlot 13.
	 */
	public final void onSlotPress(int sbIndex, int slotIndex) {
		if (this.slots[sbIndex].buttons[slotIndex].count > 0) {
			activeSlot = sbIndex * 5 + slotIndex;
		}

	}

	public final void load() {
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, "/ui/shortcut.dat", "/ui/parts01.dat", 2.0F);
		NativeUImanager.gotoFrame("/ui/shortcut.dat", 1);
		pendingSlot = -1;
		activeSlot = 0;
		// Parts are read as {left, top, right, bottom}. Icons are square, with a side equal to
		// sc5_hit's width, and the panel runs from sc5_hit's left edge to the right edge of the
		// view.
		int[] pos = NativeUImanager.getPartsPosition("/ui/shortcut.dat", "sc5_hit");
		slotEdgeX[0] = pos[0];
		barTop = pos[1];
		ShortcutPanel.panelSize[0] = GlGraphics.getViewWidth() - pos[0];
		ShortcutPanel.panelSize[1] = pos[3] - pos[1];
		ShortcutIcon.size[0] = ShortcutIcon.size[1] = pos[2] - pos[0];
		// Integer math: an icon height of 64 gives 64*11/8 = 88.
		slotSpacing = ShortcutIcon.size[1] * 11 / 8;
		int[] magIconPos = NativeUImanager.getPartsPosition("/ui/shortcut.dat", "sc4_hit");
		// The horizontal pitch between buttons is the distance between sc4_hit's and sc5_hit's
		// left edges.
		ShortcutPanel.slotPitch = magIconPos[0] - pos[0];
		pos = NativeUImanager.getPartsPosition("/ui/shortcut.dat", "sc1_hit");
		slotEdgeX[1] = pos[0];

		for (int j = 0; j < 3; ++j) {
			// Rows start at sc1_hit's position, each one slotSpacing lower. With a spacing of 88,
			// the rows sit at y, y+88 and y+176.
			this.slots[j] = new ShortcutPanel(j, pos[0], pos[1] + slotSpacing * j);
		}

		slotMidX = (slotEdgeX[0] + slotEdgeX[1]) / 2;
		ShortcutIcon.loadFrame("/icon/38.dat");
		ShortcutIcon.loadCursor("/icon/38se.dat");
		this.slots[0].refresh(1);
		this.slots[1].refresh(4);
		this.slots[2].refresh(12);
		// The file is deleted once every position has been copied into the static fields.
		NativeUImanager.deleteSsaFile("/ui/shortcut.dat");
	}

	/**
	 * A button is activated only if its count is above 0.
	 */
	public final void onSlotRelease(int panelIndex, int slotIndex) {
		if (this.slots[panelIndex].buttons[slotIndex].count > 0) {
			this.slots[panelIndex].buttons[slotIndex].activate();
		}

	}

	/**
	 * The first row that reports a hit wins. On a miss, selectedSlot keeps its earlier value.
	 */
	public final boolean hitTestSlots(int touchId) {
		boolean hit = false;

		for (int j = 0; j < 3; ++j) {
			if (this.slots[j].hitTest(touchId, j)) {
				selectedSlot = j;
				hit = true;
				break;
			}
		}

		return hit;
	}

	/**
	 * While any of the 15 keypad touch states equals 3, the selected row skips updateLayout and
	 * the other rows are still laid out.
	 */
	public final void refreshSlots() {
		int dragging = -1;

		for (int j = 0; j < 15; ++j) {
			if (KeypadMenu.touchState[j] == 3) {
				dragging = selectedSlot;
			}
		}

		for (int j = 0; j < 3; ++j) {
			if (j != dragging) {
				this.slots[j].updateLayout(j);
			}
		}

	}

	/**
	 * The selected row always ends its drag first. Then, if pendingSlot is in 0..14, row
	 * pendingSlot/5 tries the drop; for example, 7 targets row 1. pendingSlot is kept when the
	 * drop succeeds and cleared to -1 otherwise.
	 */
	public final boolean endDrag(int touchId) {
		this.slots[selectedSlot].endDrag(selectedSlot);
		if (pendingSlot >= 0 && pendingSlot < 15) {
			int targetSB = pendingSlot / 5;
			if (this.slots[targetSB].drop(touchId)) {
				return true;
			}
		}

		pendingSlot = -1;
		return false;
	}

	public final void draw() {
		int x = this.slots[activeSlot / 5].buttons[activeSlot % 5].position[0];
		int y = this.slots[activeSlot / 5].buttons[activeSlot % 5].position[1];
		// The cursor is centred on the active button. Example: a cursor 80 wide over a frame 64
		// wide gives an inset of 8 on each side.
		int inset = (ShortcutIcon.cursor.getWidth() - ShortcutIcon.frame.getWidth()) / 2;
		ShortcutIcon.cursor.setPosition(x - inset, y - inset);
		ShortcutIcon.cursor.draw();

		// The rows are drawn after the cursor, so they appear on top of it.
		for (int j = 0; j < 3; ++j) {
			this.slots[j].draw();
		}

	}

	/**
	 * The shared icon frame and cursor images are released here, so load() must run again before
	 * draw().
	 */
	public final void unload() {
		NativeUImanager.deleteSsaFile("/ui/shortcut.dat");
		ShortcutIcon.frame.release();
		ShortcutIcon.cursor.release();
		activeSlot = 0;

		for (int j = 0; j < 3; ++j) {
			this.slots[j].release();
		}

	}
}
