package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.gl.Vector3;

/**
　*	Pet Planter Slot
 */
public final class PlanterSlot {
	final PetHouseManager owner;
	public int slotIndex;
	public int frameCount;
	public int rowIndex;   //list row
	public Vector3 drawable; // draw parts
	public int targetIndex; //target of the slot
	public boolean dirty; //change
	public boolean hidden; //need hidden
	public int timer; // timer

	/**
	 * Index fields start at -1, meaning not yet bound to a slot, row or target; flags and counters
	 * start cleared.
	 */
	PlanterSlot(PetHouseManager manager) {
		owner = manager;
		this.slotIndex = -1;
		this.frameCount = 0;
		this.drawable = new Vector3();
		this.rowIndex = -1;
		this.targetIndex = -1;
		this.dirty = false;
		this.hidden = false;
		this.timer = 0;
	}
}
