/*
 * A menu button for entry 35 whose label draw color depends on whether the current island's owner
 * is already in the blacklist menu. MenuButtons calls onSelect just before it draws the label
 * text.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class BlacklistButton extends MenuButton
{
    final MenuButtons owner3;
    
    /**
     * Label, frame 1 and action id 35 are fixed. value is kept only as the saved index.
     */
    public BlacklistButton(final MenuButtons menuButtons, final int value) {
        // The byte constructor only sets placeholder fields, and all of them are replaced below.
        super(menuButtons, (byte)0);
        this.owner3 = menuButtons;
        super.labels = ISFramework.splitLines(ISFramework.getString("island_add_blacklist"));
        super.frame = 1;
        super.actionId = 35;
        super.value = value;
    }
    
    @Override
    public final void onSelect() {
        PlayerAvatar.getInstance();
        // An owner who is not yet listed keeps the default color -1, and an owner who is already
        // listed gets -8947849.
        if (!com.galnenia.iruna_alpha.Menu.BlacklistMenu.containsId(NativeConnection.GetIslandOwnerUUID())) {
            GlGraphics.setDrawColor(-1);
        }
        else {
            GlGraphics.setDrawColor(-8947849);
        }
    }
}
