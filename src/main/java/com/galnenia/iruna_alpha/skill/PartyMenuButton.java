/*
 * A menu button labelled with the lines of the party string, using frame 1 and action id 13.
 * onSelect sets the draw color to white when the party member list is non-empty and to grey
 * 0xff9c9494 when it is empty.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class PartyMenuButton extends MenuButton {

	final MenuButtons parent;


	public PartyMenuButton(final MenuButtons menuButtons, final int value) {
		super(menuButtons, (byte)0);

		this.parent = menuButtons;
		labels = ISFramework.splitLines(ISFramework.getString("party"));
		frame = 1;
		actionId = 13;
		this.value = value;
	}

	@Override
	public final void onSelect() {
		if (0 != PlayerData.getInstance().getParty().getMembers().size()) {
			GlGraphics.setDrawColor(0xffffffff);
		} else {
			GlGraphics.setDrawColor(0xff9c9494);
		}
	}

}
