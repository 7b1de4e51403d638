/*
 * A menu button labelled with the lines of short_cut, using frame 1 and action id 23. Unlike the
 * island buttons, onSelect uses grey when getDataVersion() is 1 and white otherwise.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class ShortCutButton extends MenuButton {

	final MenuButtons parent;


	public ShortCutButton(final MenuButtons menuButtons, final int value) {
		super(menuButtons, (byte)0);

		this.parent = menuButtons;
		this.labels = ISFramework.splitLines(ISFramework.getString("short_cut"));
		frame = 1;
		actionId = 23;
		this.value = value;
	}

	@Override
	public final void onSelect() {
		if (NativeConnection.getDataVersion() == 1) {
			GlGraphics.setDrawColor(0xff777777);
		} else {
			GlGraphics.setDrawColor(0xffffffff);
		}
	}

}
