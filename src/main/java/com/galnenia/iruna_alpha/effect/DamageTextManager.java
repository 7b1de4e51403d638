/*
 * Collects short-lived floating labels over 3D positions in three static lists: damage numbers,
 * plain texts and experience texts. The add methods build a FloatingText and file it by kind.
 * Damage and plain text are dropped, with null returned, when the saved drawFlag is below the
 * caller's minDrawFlag; experience text is always added. update counts each entry's lifetime down
 * by the frame delta and prunes expired ones, and draw projects each anchor to the screen and
 * renders it with a per-kind animation; both then forward to the EffectManager3 singleton. init
 * must run first, since it creates the lists and sets maxEntries, which FloatingText reads as its
 * size.
 */
package com.galnenia.iruna_alpha.effect;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.util.ArrayList;
import java.util.List;

public final class DamageTextManager {
	/**
	 * Entries drawn one character at a time with a staggered bounce; addEntry fills it when
	 * countsAsDamage is true.
	 */
	static List<FloatingText> damageEntries;
	static List<FloatingText> textEntries;
	static List<FloatingText> expEntries;
	/**
	 * View height divided by 16, so 480 gives 30; it becomes each entry's font size and scales its
	 * random drift.
	 */
	static int maxEntries;
	/**
	 * Display level from 0 to 2, loaded in init; an entry is kept only when this is at least its
	 * minDrawFlag.
	 */
	private static byte drawFlag;

	public static FloatingText addDamage(Vector3 location, int color, int damage, byte minDrawFlag) {
		return addEntry(location, color, String.valueOf(damage), true, 0, minDrawFlag, false);
	}

	public static FloatingText addDamageWithOffset(Vector3 location, int color, int damage, int yOffset,
					byte minDrawFlag) {
		return addEntry(location, color, String.valueOf(damage), true, yOffset, minDrawFlag, false);
	}

	public static FloatingText addFloatingDamage(Vector3 location, int color, int damage, int yOffset,
					byte minDrawFlag, boolean isFloating) {
		// Always creates a floating entry, so FloatingText gives it a random vertical jitter.
		return addEntry(location, color, String.valueOf(damage), true, yOffset, minDrawFlag, true);
	}

	public static FloatingText addExpText(Vector3 location, int size, int gained, int yOffset, boolean belowMax) {
		// When belowMax is false the label has two lines, and its "@@" marker makes draw split it
		// and center each line.
		String label = belowMax ? "EXP " + gained : "Lv MAX@@EXP " + gained;
		// Goes straight into expEntries without the drawFlag check that addEntry applies.
		FloatingText entry = new FloatingText(location, -3966, label, yOffset, false, (byte) 0);
		expEntries.add(entry);
		return entry;
	}

	public static FloatingText addText(Vector3 location, int color, String text, byte minDrawFlag) {
		return addEntry(location, color, text, false, 0, minDrawFlag, false);
	}

	public static FloatingText showText(Vector3 location, int color, String text, byte minDrawFlag) {
		return addText(location, color, text, minDrawFlag);
	}

	// delay is added to the lifetime, so the number shows that much later.
	public static FloatingText showDamage(Vector3 location, int color, int damage, int delay, byte minDrawFlag) {
		return addDamageWithOffset(location, color, damage, delay, minDrawFlag);
	}

	private static FloatingText addEntry(Vector3 location, int color, String text, boolean countsAsDamage,
					int yOffset, byte minDrawFlag, boolean isFloating) {
		// Stays null when the entry is filtered out, so callers of every add method except
		// addExpText must accept a null result.
		FloatingText entry = null;

		if (drawFlag >= minDrawFlag) {
			entry = new FloatingText(location, color, text, yOffset, isFloating, (byte) 0);
			if (countsAsDamage) {
				damageEntries.add(entry);
			} else {
				textEntries.add(entry);
			}
		}
		return entry;
	}

	static void init() {
		SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
		drawFlag = (byte) prefs.getInt("DAMAGE_DRAW_FLAG", 2);
		// Stored values outside 0..2 fall back to 0, which hides every entry whose minDrawFlag is
		// above 0.
		if ((drawFlag < 0) || (drawFlag > 2)) {
			drawFlag = 0;
		}
		maxEntries = (GlGraphics.getViewHeight() / 16);
		damageEntries = new ArrayList();
		textEntries = new ArrayList();
		expEntries = new ArrayList();
	}

	public static void setDrawFlag(byte flag) {
		drawFlag = flag;
	}

	public static void update() {
		// An entry is removed once lifetime plus 100 per character drops below zero, which leaves
		// time for the last character's staggered animation; "123" from addDamage starts at 1450
		// and is removed below -300. Decrementing i after a remove keeps the next entry from being
		// skipped.
		for (int i = 0; i < damageEntries.size(); i++) {
			FloatingText entry = damageEntries.get(i);
			entry.lifetime = ((int) (entry.lifetime - FrameClock.getFrameDelta()));
			if (entry.lifetime + entry.text.length() * 100 < 0) {
				damageEntries.remove(i);
				i--;
			}
		}

		for (int i = 0; i < textEntries.size(); i++) {
			FloatingText entry = textEntries.get(i);
			entry.lifetime = ((int) (entry.lifetime - FrameClock.getFrameDelta()));
			if (entry.lifetime + entry.text.length() * 100 < 0) {
				textEntries.remove(i);
				i--;
			}
		}

		for (int i = 0; i < expEntries.size(); i++) {
			FloatingText entry = expEntries.get(i);
			entry.lifetime = ((int) (entry.lifetime - FrameClock.getFrameDelta()));
			if (entry.lifetime + entry.text.length() * 100 < 0) {
				expEntries.remove(i);
				i--;
			}
		}
		EffectManager3.getInstance().update();
	}

	public static void draw() {
		for (int i = 0; i < damageEntries.size(); i++) {
			FloatingText entry = damageEntries.get(i);
			Vector3 projected = GlProjection.project(entry.anchor);
			// Entries whose projected depth exceeds 1.0 are not drawn this frame, but update still
			// ages them.
			if (!(projected.z > 1.0F)) {
				projected.y = (projected.y + entry.scrollSpeed);
				// Nothing shows until lifetime falls under fadeStart (800), so a new entry with
				// yOffset 0 stays hidden for its first 650 units of frame delta.
				if (entry.lifetime < FloatingText.fadeStart) {
					// Starts half the text width (length times size/2) left of the anchor, so
					// characters advanced by size/2 end up centered on it.
					int x = (int) projected.x - entry.text.length() * entry.size / 4;
					int y = GlGraphics.getViewHeight() - (int) projected.y - entry.size * 4;
					if (GameConfig.displayMode == 1) {
						y = GlGraphics.clampToBaseHeight(y);
					}

					GlGraphics.setFontSize(entry.size);
					GlGraphics.setDrawColor(entry.color);

					// Horizontal drift grows linearly from 0 at fadeStart to the full driftX at
					// lifetime 0, and keeps growing after that.
					int accel = entry.driftX * (FloatingText.fadeStart - entry.lifetime) / FloatingText.fadeStart;
					int timer = entry.lifetime;

					// each character bounces with its own delay of 100
					for (int k = 0; (k < entry.text.length()) && (FloatingText.fadeStart >= timer); k++) {
						int clamped = Math.max(timer, 0);
						int dz = clamped - FloatingText.bounceCenter;
						// Parabolic offset that is 0 when the timer equals bounceCenter (400) and
						// largest at both ends; with size 30, timers 800 and 0 both give
						// 160000*30/150000 = 32, so each character's offset falls from 32 to 0 and
						// climbs back to 32.
						int dy = (clamped - FloatingText.bounceCenter) * dz * entry.size / 150000;
						GlGraphics.drawText(entry.text.substring(k, k + 1), x + accel, dy + (entry.jitter + y));

						x += entry.size / 2;
						timer += 100;
					}
				}
			}
		}

		for (int i = 0; i < textEntries.size(); i++) {
			FloatingText entry = textEntries.get(i);
			Vector3 projected = GlProjection.project(entry.anchor);
			if (!(projected.z > 1.0F)) {
				projected.y = (projected.y + entry.scrollSpeed);
				if (entry.lifetime < FloatingText.fadeStart) {
					int x = (int) projected.x - entry.text.length() * entry.size / 4;
					int y = GlGraphics.getViewHeight() - (int) projected.y - entry.size * 4;
					if (GameConfig.displayMode == 1) {
						y = GlGraphics.clampToBaseHeight(y);
					}

					GlGraphics.setFontSize(entry.size);
					GlGraphics.setDrawColor(entry.color);

					// Same drift and parabolic offset as in the damage loop, but computed once
					// from the lifetime and applied to the whole string.
					int dx = entry.driftX * (FloatingText.fadeStart - entry.lifetime) / FloatingText.fadeStart;
					int dy = (entry.lifetime - FloatingText.bounceCenter) * (entry.lifetime - FloatingText.bounceCenter)
									* entry.size / 150000;

					GlGraphics.drawText(entry.text, x + dx, y + dy);
				}
			}
		}

		for (int i = 0; i < expEntries.size(); i++) {
			FloatingText entry = expEntries.get(i);
			Vector3 projected = GlProjection.project(entry.anchor);
			if (!(projected.z > 1.0F)) {
				projected.y = (projected.y + entry.scrollSpeed);
				// Experience text appears only once lifetime goes negative, after 1450 plus
				// yOffset units, and its offset lifetime*size/fadeStart grows negative from then
				// on; with size 30 it is -15 at lifetime -400.
				if (entry.lifetime < 0) {
					int x = (int) projected.x - entry.text.length() * entry.size / 4;
					int y = GlGraphics.getViewHeight() - (int) projected.y - entry.size * 4;
					if (GameConfig.displayMode == 1) {
						y = GlGraphics.clampToBaseHeight(y);
					}

					// Two thirds of the entry size, so 30 becomes 20; it is also the spacing
					// between split lines.
					int textSize = (int) (entry.size / 1.5F);
					GlGraphics.setFontSize(textSize);
					GlGraphics.setDrawColor(entry.color);

					int dy = entry.lifetime * entry.size / FloatingText.fadeStart;
					if (entry.text.contains("@@")) {
						String[] lines = ISFramework.splitLines(entry.text);
						for (int j = 0; j < lines.length; j++) {
							GlGraphics.drawTextCentered(lines[j], (int) projected
											.x, y + dy + j * textSize);
						}
					} else {
						GlGraphics.drawText(entry.text, x, y + dy);
					}
				}
			}
		}
		EffectManager3.getInstance().draw();
	}

	public static byte getDrawFlag() {
		return drawFlag;
	}
}
