package com.galnenia.iruna_alpha.Model;

/**
 * The player model's nested types: PlayerAvatar keeps a list of its hit panels.
 */
public final class Player {
	public static final class HitPanel {
	}
}
