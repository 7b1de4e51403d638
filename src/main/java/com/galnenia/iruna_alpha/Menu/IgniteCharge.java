/*
 * Tracks a charge that grows with wall-clock time. accumulate turns elapsed milliseconds into
 * whole seconds, carries the leftover milliseconds forward, and caps the total at maxValue times
 * multiplier. updateMax sets maxValue to 180 minus the IG_CHARGE extra-status value and rescales
 * the stored seconds when that maximum changes; tryIgnite returns at once while maxValue is 0, so
 * updateMax must run first. updateLevel maps elapsedCount to a level from 0 to 6 and grows the
 * owner's entries list to level + 1 items.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public final class IgniteCharge {

	final MenuManager owner;
	public byte flagA;
	public byte flagB;
	public int elapsedCount;
	public int accumulatedSeconds;
	public long lastTimeMillis;
	public int multiplier;
	public int baseValue;
	public int maxValue;
	public long remainderMillis;
	public int level;

	public IgniteCharge(MenuManager manager) {
		owner = manager;
	
		this.flagA = 0;
	
		this.flagB = 0;
	
		this.elapsedCount = 0;
	
		this.accumulatedSeconds = 0;
	
		this.lastTimeMillis = 0;
	
		this.multiplier = 0;
	
		this.baseValue = 0;
	
		this.maxValue = 0;
	
		this.remainderMillis = 0;
	
		this.level = 0;
	}

	public int getPercent() {
		if (maxValue == 0) {
			return 0;
		}
	
		// Integer division by maxValue; for example, 5,400 seconds with maxValue 180 gives 30.
		return accumulatedSeconds / maxValue;
	}

	public void accumulate() {
		long _nowMillis = System.currentTimeMillis();
	
		// Example: a 400 ms remainder plus 1,750 ms elapsed gives 2,150 ms, which adds 2 seconds
		// and keeps 150 ms for the next call. Because lastTimeMillis starts at 0, the first call
		// adds the whole current epoch time, and the cap then limits it.
		remainderMillis += (_nowMillis - lastTimeMillis);
		accumulatedSeconds += remainderMillis / 1000;
		remainderMillis %= 1000;
	
		lastTimeMillis = _nowMillis;
	
		int _limitSeconds = maxValue * multiplier;
	
		if (accumulatedSeconds > _limitSeconds) {
			accumulatedSeconds = _limitSeconds;
		}
	}

	public void updateLevel() {
		if (elapsedCount < 500) {
			level = 0;
		}
		else if (elapsedCount < 2000) {
			level = 1;
		}
		else if (elapsedCount < 4000) {
			level = 2;
		}
		else if (elapsedCount < 6000) {
			level = 3;
		}
		else if (elapsedCount < 8000) {
			level = 4;
		}
		else if (elapsedCount < 9999) {
			level = 5;
		} else {
			level = 6;
		}
	
		// make sure the owner has one entry per reached level
		int _entryCount = owner.entries.size();
	
		while (_entryCount < level + 1) {
			SlotTable _newInfo = new SlotTable(owner);
			owner.entries.add(_newInfo);
			_entryCount += 1;
		}
	}

	public void updateMax() {
		int _newMax = 180;
	
		_newMax -= MenuManager.getInstance().extraStatus.findById(ExtraType.IG_CHARGE.ordinal()).value;
	
		if (maxValue == 0) {
			maxValue = _newMax;
		} else {
			// rescale the stored charge to the new maximum
			if (maxValue != _newMax) {
				// Division happens before multiplication, so with maxValue 180, 5,430 seconds and
				// a new maximum of 160, the ratio 30 becomes 30 * 160 = 4,800.
				accumulatedSeconds = (((accumulatedSeconds / maxValue) * _newMax));
				maxValue = _newMax;
			}
		}
	}

	public void tryIgnite() {
		if (maxValue == 0) {
			return;
		}
	
		accumulate();
	
		// Ignition needs the seconds to reach 30 times maxValue; below that, only an error line is
		// posted to the chat log.
		if ((accumulatedSeconds / maxValue) >= 30) {
			if (com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().tryApostoriaSkill()) {
				NativeConnection.requestActiveIgnite();
			}
		} else {
			com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("apostoria_ignite_erro"));
		}
	}
}
