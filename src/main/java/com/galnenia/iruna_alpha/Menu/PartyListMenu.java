/*
 * Shows the in-field party list: up to three rows for party members other than the player, each
 * with a name, two bars and a cycling strip of state icons, and lets a tap on a row target that
 * member. load reads the row positions from the native UI file and must run before update and draw
 * use them. update reloads or deletes that file as the entry count crosses two, and sets bar
 * scales and icon lists. draw paints names in a color chosen by member state, and handleTouch maps
 * the three hit parts to selectMember. Rows come from walking the party list in order and skipping
 * empty entries and the player's own entry; selectMember, update and draw all use this walk, so
 * row n means the same member in each.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.IndexTable;
import com.galnenia.iruna_alpha.effect.PartyList;
import com.galnenia.iruna_alpha.effect.SpriteSequence;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.SocialEntryList;

import java.util.Vector;

public final class PartyListMenu extends MenuScreen {
    /**
     * Part image files: index 0 is loaded with the layout by loadSsaFileB, and index 1 is added
     * afterwards as an extra bitmap.
     */
    private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Font size for the names, taken in load from the first row's part rectangle.
     */
    private int rowWidth;
    /**
     * Starts false; load sets it, and update clears it and deletes the layout file when the party
     * has fewer than two entries.
     */
    private boolean active;
    /**
     * Sum of frame deltas; the icon strips step once it passes 1000.
     */
    private double animTimer;
    /**
     * One icon strip per row, indexed by the row number that update and draw share.
     */
    private SpriteSequence[] abnormalIcons;
    /**
     * Text origin (x, y) of each row's name, read from the pm1_str to pm3_str parts.
     */
    private int[][] positions;
    /**
     * Static, so all instances share it; only load assigns it, and update and draw use it when
     * partyGaugeMode is nonzero.
     */
    private static PartyList partyIconRenderer = null;
    /**
     * Static like partyIconRenderer; it is cached and cleared on every load.
     */
    private static IndexTable barRenderer = null;

    /**
     * Maps a row index (0 to 2) to a party member and targets it. It returns true when the row
     * maps to a member, and false when there is no party, no list, or fewer visible members than
     * the index. Only entries that are non-null and not the player count: with entries [player, A,
     * B], index 0 is A and index 1 is B.
     */
    private static boolean selectMember(int index) {
        SocialEntryList entryList = PlayerData.getInstance().getParty();
        if (entryList != null) {
            Vector<ChatTarget> members = entryList.getAll();
            if (members != null) {
                int avatarUuid = NativeConnection.getAvatarUUID();
                int visibleIndex = 0;
                for (int k = 0; k < members.size(); ++k) {
                    ChatTarget entry = members.get(k);
                    if (entry == null || entry.getId() == avatarUuid) continue;
                    if (index == visibleIndex) {
                        // Tapping the current target again uses the selected shortcut, or clears the target
                        if (entry.getId() == TargetEffect.getInstance().getTargetId() && TargetEffect.getInstance().isActive()) {
                            MenuSlot slot = ShortcutManager.getInstance().getSelectedCell();
                            // A selected cell of type 1 or 2 is treated as an action; anything
                            // else, including no selection, drops the target instead.
                            if (slot == null || slot.type != 1 && slot.type != 2) {
                                TargetEffect.getInstance().setActive(false);
                                return true;
                            }
                            int id = slot.id;
                            int value = slot.value;
                            // An id of 0 queues nothing, yet the tap is still reported as handled.
                            if (id != 0) {
                                PlayerAvatar.getInstance().setPendingAction(id, value);
                            }
                        } else {
                            // A different member becomes the target with mode 2 and is also passed
                            // to FigureManager.
                            TargetEffect.getInstance().setTarget(entry.getId(), 2);
                            FigureManager.getInstance().setTarget(entry.getId());
                        }
                        return true;
                    }
                    ++visibleIndex;
                }
            }
        }
        return false;
    }

    /**
     * Allocates the three row slots; their positions stay zero until load fills them.
     */
    public PartyListMenu() {
        this.positions = new int[3][2];
        this.abnormalIcons = new SpriteSequence[3];
        for (int i = 0; i < this.abnormalIcons.length; ++i) {
            this.abnormalIcons[i] = new SpriteSequence();
        }
    }

    public final void load() {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,"/ui/partylist.dat", partFiles[0], 2.1f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,"/ui/partylist.dat", partFiles[1]);
        // Positions are read at frame 2, which update shows for a party of four, so all three rows
        // exist; the file is returned to frame 0 afterwards.
        NativeUImanager.gotoFrame("/ui/partylist.dat", 2);
        int[][] coords = new int[3][4];
        coords[0] = NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm1_str");
        coords[1] = NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm2_str");
        coords[2] = NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm3_str");
        for (int i = 0; i < this.positions.length; ++i) {
            this.positions[i][0] = coords[i][0];
            this.positions[i][1] = coords[i][1];
            int[] abCoords = NativeUImanager.getPartsPosition("/ui/partylist.dat", "abnormal_start" + i);
            // Each strip is anchored at its row's abnormal_start part.
            this.abnormalIcons[i].start(abCoords, 2);
        }
        NativeUImanager.gotoFrame("/ui/partylist.dat", 0);
        // Fourth minus second entry of the first row's rectangle; draw passes this to setFontSize.
        this.rowWidth = coords[0][3] - coords[0][1];
        // Marks the file as loaded so update does not reload it on the next frame.
        this.active = true;
        for (int j = 0; j < 3; ++j) {
            // Bars start empty until update scales them from member data.
            NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + j, 0.0f, 1.0f);
            NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + j, 0.0f, 1.0f);
        }
        // The animation restarts, and the shared gauge state is reset, so a reload does not carry
        // over values from before.
        this.animTimer = 0.0;
        partyIconRenderer = PartyList.getInstance();
        barRenderer = IndexTable.getInstance();
        partyIconRenderer.resetGauges();
        barRenderer.clear();
    }

    public final void update() {
        Vector<Integer> icons;
        Vector<ChatTarget> members = PlayerData.getInstance().getParty().getAll();
        int size = members.size();
        // With fewer than two entries the list is hidden, and the file is deleted only once
        // because active guards it.
        if (size < 2) {
            if (this.active) {
                this.active = false;
                NativeUImanager.deleteSsaFile("/ui/partylist.dat");
            }
        } else {
            // Coming back from the hidden state reloads the layout before the frame is chosen.
            if (!this.active) {
                this.active = true;
                this.load();
            }
            // The frame follows the entry count: 2 entries give frame 0, 3 give 1 and 4 give 2.
            NativeUImanager.gotoFrame("/ui/partylist.dat", size - 2);
        }
        int avatarUuid = NativeConnection.getAvatarUUID();
        int drawn = 0;
        // At most three rows are filled, in the same skip order as draw and selectMember; any
        // later members get no row.
        for (int index = 0; index < size && drawn < this.positions.length; ++index) {
            ChatTarget member = members.get(index);
            if (member == null || member.getId() == avatarUuid) continue;
            if (member.isOnline()) {
                Character figure = FigureManager.getInstance().getFigure(member.getId());
                // A member whose figure is not loaded still takes a row, with empty bars.
                // Values are scaled over 255: 255 fills the bar and 51 gives 0.2.
                float x = figure == null ? 0.0f : (float) figure.getHp() / 255.0f;
                float y = figure == null ? 0.0f : (float) figure.getMaxHp() / 255.0f;
                NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + drawn, x, 1.0f);
                NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + drawn, y, 1.0f);
                // Icon ids of the abnormal states this member has
                icons = new Vector<>();
                // Ids are added in the order draw tests states for the name color, with 5 before
                // 3. The strip therefore starts with the state that colors the name, except when
                // the red highlight wins.
                if (member.hasAbnormalIcon1()) {
                    icons.add(1);
                }
                if (member.hasAbnormalIcon2()) {
                    icons.add(2);
                }
                if (member.hasAbnormalIcon5()) {
                    icons.add(5);
                }
                if (member.hasAbnormalIcon3()) {
                    icons.add(3);
                }
                if (member.hasAbnormalIcon6()) {
                    icons.add(6);
                }
                if (member.hasAbnormalIcon7()) {
                    icons.add(7);
                }
                if (member.hasAbnormalIcon8()) {
                    icons.add(8);
                }
                if (member.hasAbnormalIcon9()) {
                    icons.add(9);
                }
                if (member.hasAbnormalIcon10()) {
                    icons.add(10);
                }
                if (member.hasAbnormalIcon11()) {
                    icons.add(11);
                }
                // The list is rebuilt every frame and handed to this row's strip.
                this.abnormalIcons[drawn].setSlots(icons);
            } else {
                // Offline members get empty bars; their strip is not refreshed here, and draw does
                // not show it.
                NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + drawn, 0.0f, 1.0f);
                NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + drawn, 0.0f, 1.0f);
            }
            // Offline members still take up a row.
            ++drawn;
        }
        if (GameConfig.partyGaugeMode != 0) {
            // The gauge renderer gets the whole, unfiltered party list.
            partyIconRenderer.update(members);
        }
        if (size > 0) {
            // Deltas add up until the sum passes 1000; then every strip steps once and the sum
            // restarts at 0, dropping any excess. With deltas of 16.7, the step comes on the 60th
            // call (sum 1002).
            this.animTimer += FrameClock.getFrameDelta();
            if (this.animTimer > 1000.0) {
                for (int i = 0; i < this.abnormalIcons.length; ++i) {
                    this.abnormalIcons[i].advance();
                }
                this.animTimer = 0.0;
            }
        } else {
            // An empty party keeps the timer at zero.
            this.animTimer = 0.0;
        }
    }

    // False while the player is alone and the list is not shown.
    public final boolean isVisible() {
        return this.active;
    }

    public final void draw() {
        if (!this.active) {
            return;
        }
        // Nothing is drawn during a warp inside a mid-level area.
        if (WarpController.getInstance().isWarpActive() && FieldMapManager.getInstance().isMidLevelArea()) {
            return;
        }
        // The layout is painted before the party checks, so a missing list still shows the frame,
        // without names.
        NativeUImanager.drawSsaOne("/ui/partylist.dat");
        int drawn = 0;
        int index = 0;
        GlGraphics.setFontSize(this.rowWidth);
        GlGraphics.setDrawColor(-1);
        SocialEntryList entryList = PlayerData.getInstance().getParty();
        if (entryList == null) {
            return;
        }
        Vector<ChatTarget> members = entryList.getAll();
        if (members == null) {
            return;
        }
        int avatarUuid = NativeConnection.getAvatarUUID();
        // Rows are walked as in update, so each name lands on the row whose bars and icons update
        // set.
        while (index < members.size() && drawn < this.positions.length) {
            ChatTarget member = members.get(index);
            if (member != null && member.getId() != avatarUuid) {
                // The first match picks the color: offline, then each state in a fixed order with
                // the red highlight between states 3 and 6, else the default.
                if (!member.isOnline()) {
                    GlGraphics.setDrawColor(-6515564);
                } else if (member.hasAbnormalIcon1()) {
                    GlGraphics.setDrawColor(-1022846);
                } else if (member.hasAbnormalIcon2()) {
                    GlGraphics.setDrawColor(-987036);
                } else if (member.hasAbnormalIcon5()) {
                    GlGraphics.setDrawColor(-24576);
                } else if (member.hasAbnormalIcon3()) {
                    GlGraphics.setDrawColor(-12829636);
                } else if (member.isHighlightedRed()) {
                    GlGraphics.setDrawColor(-65536);
                } else if (member.hasAbnormalIcon6()) {
                    GlGraphics.setDrawColor(-52686);
                } else if (member.hasAbnormalIcon7()) {
                    GlGraphics.setDrawColor(-16728321);
                } else if (member.hasAbnormalIcon8()) {
                    GlGraphics.setDrawColor(-16765893);
                } else if (member.hasAbnormalIcon9()) {
                    GlGraphics.setDrawColor(-7412994);
                } else if (member.hasAbnormalIcon10()) {
                    GlGraphics.setDrawColor(-7405568);
                } else if (member.hasAbnormalIcon11()) {
                    GlGraphics.setDrawColor(-8388480);
                } else {
                    GlGraphics.setDrawColor(-1);
                }
                // In mode 1 the name is replaced by a label numbered by list position, not by row:
                // with entries [player, A], A shows as PLAYER2.
                if (GameConfig.nameDisplayMode == 1) {
                    GlGraphics.drawText("PLAYER" + (index + 1), this.positions[drawn][0], this.positions[drawn][1]);
                } else {
                    GlGraphics.drawText(members.get(index).getName(), this.positions[drawn][0], this.positions[drawn][1]);
                }
                // Icons are drawn only for online members, who are the only ones whose strips
                // update refreshes.
                if (member.isOnline()) {
                    this.abnormalIcons[drawn].draw();
                }
                ++drawn;
            }
            ++index;
        }
        if (GameConfig.partyGaugeMode != 0) {
            // Gauges are drawn over the names, using the whole unfiltered list.
            partyIconRenderer.drawGauges(members);
        }
    }

    @Override
    public final void onExit() {
        // Frees the layout, as unload also does.
        NativeUImanager.deleteSsaFile("/ui/partylist.dat");
    }

    /**
     * Returns true only when a hit part maps to a member in selectMember, and does nothing while
     * the list is hidden. partNames holds pairs with the part name at even indices; any touch
     * state counts here. The first row hit ends the scan after its touch is consumed.
     */
    public final boolean handleTouch() {
        if (this.active) {
            int touchCount = NativeUImanager.updateTouchParts("/ui/partylist.dat");
            for (int i = 0; i < touchCount; i += 2) {
                String partName = NativeUImanager.partNames[i];
                if ("pm1_hit".equals(partName)) {
                    ISFramework.consumeTouch(i);
                    return PartyListMenu.selectMember(0);
                }
                if ("pm2_hit".equals(partName)) {
                    ISFramework.consumeTouch(i);
                    return PartyListMenu.selectMember(1);
                }
                if ("pm3_hit".equals(partName)) {
                    ISFramework.consumeTouch(i);
                    return PartyListMenu.selectMember(2);
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/partylist.dat");
    }
}
