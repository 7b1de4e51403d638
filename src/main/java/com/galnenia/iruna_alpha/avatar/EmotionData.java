/*
 * Stores one parsed emotion: its id, seal id, display name and name pieces, use condition and
 * ordered motion steps.
 */
package com.galnenia.iruna_alpha.avatar;

public final class EmotionData implements Cloneable {
	int id = -1;
	int sealId = -1;
	public String name = "";
	public String[] names = { "" };
	private EmotionCondition condition = new EmotionCondition();
	MotionStep[] steps;

	public EmotionData(int id, MotionStep[] steps, String name, String[] names,
			int seal, EmotionCondition condition) {
		this.id = id;
		this.steps = steps;
		this.name = name;
		this.names = names;
		this.sealId = seal;
		this.condition = condition;
	}

	/**
	 * clone is shallow, so a copy shares the steps array, the names array and the condition object
	 * with the stored record.
	 */
	public final EmotionData copy() {
		try {
			return (EmotionData) clone();
		} catch (Exception e) {
		}
		return null;
	}

	public final MotionStep getStep(int index) {
		// An index past the end gives null; a negative index throws.
		return index < steps.length ? steps[index] : null;
	}

	public final int getId() {
		return id;
	}

	public final int getSealId() {
		return sealId;
	}

	public final EmotionCondition getCondition() {
		// Returns condition.copy(), and that copy still shares allowedTargets with the stored
		// condition.
		return condition.copy();
	}

}
