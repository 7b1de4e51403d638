/*
 * Holds the motion group and the index within it that a motion number resolves to.
 */
package com.galnenia.iruna_alpha.avatar;

public final class MotionFilePair {
	public int group;
	public int index;
}
