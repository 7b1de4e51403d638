/*
 * A menu button labelled with the lines of island_pet_storage_smoll, using frame 1 and action id
 * 33. onSelect sets the draw color to white when getDataVersion() is 1 and to grey otherwise.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class IslandPetStorageButton extends MenuButton {

	final MenuButtons parent;


	public IslandPetStorageButton(final MenuButtons menuButtons, final int value) {
		super(menuButtons, (byte)0);

		this.parent = menuButtons;
		labels = ISFramework.splitLines(ISFramework.getString("island_pet_storage_smoll"));
		frame = 1;
		actionId = 33;
		this.value = value;
	}

	@Override
	public final void onSelect() {
		if (NativeConnection.getDataVersion() == 1) {
			GlGraphics.setDrawColor(0xffffffff);
		} else {
			GlGraphics.setDrawColor(0xff777777);
		}
	}

}
