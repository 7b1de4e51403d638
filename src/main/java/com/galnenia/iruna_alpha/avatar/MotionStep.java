package com.galnenia.iruna_alpha.avatar;

import java.util.Vector;

/**
 * One step of an emotion's animationOrder, as MotionManager parses it: the motion file slot
 * (group and index, secondIndex for the other gender), the step flags and the shortcut data.
 */
public final class MotionStep {
	public int group;
	public int index;
	public int secondIndex;
	// [LOOP]: the step repeats until an advance is queued.
	public boolean loop;
	// [WALK]: the avatar may walk during the step, and a new action cancels it.
	public boolean walk;
	// [CANT_MOVE] clears it: the step can then not be interrupted.
	public boolean canMove = true;
	// [IGNORE_TIME]: the action timer jumps to the step's end.
	public boolean ignoreTime;
	// [VICINAGE_FORCE_EMOTION]: starting this emotion resets the running one.
	public boolean vicinageForce;
	public int iconId;
	public String name = "";
	public Vector<Integer> interruptIds = new Vector<Integer>();
}
