/*
 * A menu button for entry 14 whose label draw color shows whether the player's guild has any
 * members. MenuButtons calls onSelect just before it draws the label.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class GuildButton extends MenuButton
{
    final MenuButtons owner2;

	/**
	 * Label, frame 1 and action id 14 are fixed. value is kept only as the saved index.
	 */
	public GuildButton(final MenuButtons menuButtons, final int value) {
        super(menuButtons, (byte)0);
        this.owner2 = menuButtons;
        super.labels = ISFramework.splitLines(ISFramework.getString("guild"));
        super.frame = 1;
        super.actionId = 14;
        super.value = value;
    }

	@Override
	public final void onSelect() {
        // An empty member list gives -6515564 instead of the default -1.
        if (PlayerData.getInstance().getGuildData().getMemberList().size() > 0) {
            GlGraphics.setDrawColor(-1);
        }
        else {
            GlGraphics.setDrawColor(-6515564);
        }
    }
}
