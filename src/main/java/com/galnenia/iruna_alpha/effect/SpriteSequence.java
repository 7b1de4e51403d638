/*
 * Draws a row of icon sprites for a changing set of integer ids, taking the sprites from
 * IconCache's abnormal icon map. start must run before draw, because it sets the origin, the
 * direction and the sprite map. setSlots updates the id list, and advance moves the cursor used
 * when one icon is shown at a time. While the static lock equals 1, all four methods return at
 * once for every instance.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.skill.IconCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class SpriteSequence {
	private Vector<Integer> slotIds;
	private int[] stepSize = new int[2];
	private HashMap<Integer, TextureSprite> spritesById;
	private int[] origin;
	private int direction;
	private int cursorIndex;
	/**
	 * Shared by all instances; each constructor resets it to 0, which unlocks every sequence.
	 */
	private static int lockState;

	public SpriteSequence() {
		// Scales a 16-pixel cell from a 480x320 base to the current base size; for example, a base
		// width of 960 gives 960*16/480 = 32.
		stepSize[0] = (int)((float)(GlGraphics.getBaseWidth() * 16) / 480F);
		stepSize[1] = (int)((float)(GlGraphics.getBaseHeight() * 16) / 320F);
		slotIds = new Vector<Integer>();
		lockState = 0;
	}

	public static void setLockState(int lockState) {
		SpriteSequence.lockState = lockState;
	}

	public final void draw() {
		if(lockState == 1)
			return;
		int[] positionCursor = {
		        origin[0], origin[1]
		    };
		// Direction 2 shows one icon, and a cursor past the end draws nothing that frame and
		// resets to 0. Otherwise 0 steps right, 1 steps left, and any other value stacks every
		// icon on the origin.
		if(direction == 2) {
			// Only the sprite at the cursor is shown
			if(slotIds.size() > cursorIndex) {
				int spriteId = slotIds.get(cursorIndex).intValue();
				if(spritesById.containsKey(spriteId)) {
    				TextureSprite sprite = spritesById.get(spriteId);
    				sprite.setSize(stepSize[0], stepSize[1]);
    				sprite.setPosition(positionCursor[0], positionCursor[1]);
    				sprite.draw();
				}
			} else
				cursorIndex = 0;
		} else {    
			for(Iterator<Integer> iter = slotIds.iterator(); iter.hasNext();) {
			    Integer slotId = iter.next();
			    // Ids with no sprite are skipped without moving the position, so they leave no
			    // gap.
			    if(spritesById.containsKey(slotId)) {
			        TextureSprite sprite = spritesById.get(slotId);
			        sprite.setSize(stepSize[0], stepSize[1]);
			        sprite.setPosition(positionCursor[0], positionCursor[1]);
			        sprite.draw();
			        switch(direction) {
			        case 0:
			            positionCursor[0] += stepSize[0];
			            break;
			        case 1:
			        	positionCursor[0] -= stepSize[0];
			            break;
			        }
			    }
			}
		}
	}

	public final void setSlots(Vector<Integer> addItemIds) {
		if(lockState == 1)
			return;
		// Drop slots no longer present, keep existing ones in order, then append new ones
		for(int i = 0; i < slotIds.size(); i++) {
			int dropItem = 0;
			for(int j = 0; j < addItemIds.size(); j++) {
				if(slotIds.get(i).intValue() != addItemIds.get(j).intValue())
					continue;
				// Taking the match out of the caller's vector leaves only new ids to append, and
				// each existing slot uses up one duplicate; e.g. slots [1,3,5] with input [5,2,3]
				// become [3,5,2].
				addItemIds.remove(j);
				dropItem = 1;
				break;
			}
			if(dropItem != 1) {
				slotIds.remove(i);
				// Steps back so the element shifted into index i is not skipped.
				i--;
			}
		}
		for(int i = 0; i < addItemIds.size(); i++)
			slotIds.add(addItemIds.get(i));
	}

	public final void start(int[] origin, int direction) {
		if(lockState == 1)
			return;
		this.origin = origin;
		this.direction = direction;
		cursorIndex = 0;
		spritesById = IconCache.getInstance().getAbnormalIcons();
	}

	public final void advance() {
		if(lockState == 1)
			return;
		if(++cursorIndex >= slotIds.size())
			cursorIndex = 0;
	}
}
