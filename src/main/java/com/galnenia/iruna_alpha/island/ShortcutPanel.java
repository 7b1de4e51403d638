package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Menu.KeypadMenu;

/**
 * One row of five ShortcutIcon buttons of the ShortcutBar. Buttons are slotPitch apart from the
 * panel's left edge; updateLayout puts them back in place.
 */
final class ShortcutPanel {
	static int[] panelSize = new int[2];
	static int slotPitch;
	ShortcutIcon[] buttons = new ShortcutIcon[5];
	private final int x;
	private final int y;

	ShortcutPanel(int index, int x, int y) {
		this.x = x;
		this.y = y;
		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i] = new ShortcutIcon(x + slotPitch * i, y);
		}
	}

	/** The last island tool (IslandManager2.onMenuChoice: 9 redo). */
	static final int LAST_TOOL = 9;

	/** Puts the given island tool (MenuSlot type 7) on the panel's first button and the tools after it on the others;
	 * a button after the first past the last tool stays empty. */
	final void refresh(int toolId) {
		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i].setItem(i == 0 || toolId + i <= LAST_TOOL ? 7 : -1, toolId + i, 0);
		}
	}

	/** A touch on a filled button makes it the slot a later drop lands on, and the touch the bar's (KeypadMenu state 3). */
	final boolean hitTest(int touchId, int panelIndex) {
		for (int i = 0; i < this.buttons.length; i++) {
			if (this.buttons[i].count > 0 && this.buttons[i].isTouched(touchId)) {
				ShortcutBar.pendingSlot = panelIndex * 5 + i;
				KeypadMenu.touchState[touchId] = 3;
				return true;
			}
		}
		return false;
	}

	final void updateLayout(int panelIndex) {
		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i].setPosition(this.x + slotPitch * i, this.y);
		}
	}

	final void endDrag(int panelIndex) {
		updateLayout(panelIndex);
	}

	/** A release over one of this panel's buttons runs that button. */
	final boolean drop(int touchId) {
		for (int i = 0; i < this.buttons.length; i++) {
			if (this.buttons[i].count > 0 && this.buttons[i].isTouched(touchId) && KeypadMenu.touchState[touchId] == 3) {
				this.buttons[i].activate();
				return true;
			}
		}
		return false;
	}

	final void draw() {
		for (ShortcutIcon button : this.buttons) {
			button.draw();
		}
	}

	final void release() {
		for (ShortcutIcon button : this.buttons) {
			button.release();
		}
	}
}
