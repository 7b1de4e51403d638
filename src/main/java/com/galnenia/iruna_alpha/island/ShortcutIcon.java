package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.effect.TextureSprite;

/**
 * One button of a ShortcutPanel. It runs its content through a MenuSlot, so a type 7 button
 * gives its id to IslandManager2.onMenuChoice. The frame and cursor sprites and the icon size are
 * shared by every button.
 */
public final class ShortcutIcon {
	static int[] size = new int[2];
	static TextureSprite frame;
	static TextureSprite cursor;
	int count;
	int[] position = new int[2];
	private final MenuSlot slot;

	ShortcutIcon(int x, int y) {
		this.slot = new MenuSlot(x, y);
		setPosition(x, y);
	}

	static void loadFrame(String entryName) {
		frame = loadSprite(entryName);
	}

	static void loadCursor(String entryName) {
		cursor = loadSprite(entryName);
	}

	private static TextureSprite loadSprite(String entryName) {
		TextureSprite sprite = new TextureSprite();
		sprite.loadFromZip("ui.zip", "ui" + entryName);
		sprite.setSize(size[0], size[1]);
		return sprite;
	}

	final void setPosition(int x, int y) {
		this.position[0] = x;
		this.position[1] = y;
		this.slot.setPosition(x, y);
	}

	/** An empty button (type below 0) has a count of 0 and is never activated. */
	final void setItem(int type, int id, int value) {
		this.slot.setContent(type, id, value);
		this.count = type < 0 ? 0 : 1;
	}

	final void activate() {
		this.slot.execute();
	}

	final boolean isTouched(int touchId) {
		return this.slot.isTouched(touchId);
	}

	final void draw() {
		frame.setPosition(this.position[0], this.position[1]);
		frame.draw();
		this.slot.draw();
	}

	final void release() {
		this.slot.release();
	}
}
