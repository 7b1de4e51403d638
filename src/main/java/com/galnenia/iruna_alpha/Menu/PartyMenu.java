/*
 * Runs the party management screen: it lists up to four party entries with name, level and job,
 * and offers disband, leave, kick and back buttons. handleTouch turns taps into a selected member
 * or into a confirmation dialog, and records in pendingAction which request the dialog stands for.
 * update waits for the dialog to finish, sends the matching NativeConnection request only when the
 * first choice was picked, then clears pendingAction and resets the dialog. Disband, leave and
 * kick respond only inside a low-level area: disband and kick only for the leader, leave only for
 * others. draw dims each button by the same rules.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.Vector;

public final class PartyMenu extends MenuScreen {
    /**
     * Index 0 is loaded with the layout by loadSsaFile; the rest are added as extra bitmaps.
     */
    private static final String[] partFiles = new String[]{"/ui/parts03.dat", "/ui/parts_icon01.dat"};
    /**
     * Font size, taken from the first rectangle read in load.
     */
    private int rowWidth;
    private int selectedButton;
    /**
     * Party id of the member picked by tapping a row, or -1 for none.
     */
    private int selectedMember;
    /**
     * Request awaiting the dialog answer: 0 none, 1 disband, 2 leave, 3 kick.
     */
    private int pendingAction;
    /**
     * Text origins: 0 to 11 are name, level and job for four rows, 12 to 15 the button centers, 16
     * to 19 the "Lv." labels and 20 the title.
     */
    private int[][] positions = new int[21][2];
    private MessageDialog dialog = new MessageDialog();

    /**
     * Finds the player's own entry by avatar id and returns its leader flag; the result is false
     * if the player is not in the list.
     */
    private static boolean isLeader() {
        boolean leader = false;
        Vector<ChatTarget> members = PlayerData.getInstance().getParty().getAll();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getId() == PlayerAvatar.getInstance().getAvatarUuid()) {
                leader = members.get(i).isLeader();
                break;
            }
        }
        return leader;
    }

    public final void load() {
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir,"/ui/party.dat", partFiles[0], 2.0f);
        // Starts at 1 because index 0 was already loaded with the layout.
        for (int i = 1; i < partFiles.length; ++i) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir,"/ui/party.dat", partFiles[i]);
        }
        int[][] coords = new int[21][4];
        coords[0] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_name_str");
        coords[1] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_lv_str");
        coords[2] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_job_str");
        coords[3] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_name_str");
        coords[4] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_lv_str");
        coords[5] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_job_str");
        coords[6] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_name_str");
        coords[7] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_lv_str");
        coords[8] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_job_str");
        coords[9] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_name_str");
        coords[10] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_lv_str");
        coords[11] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_job_str");
        coords[12] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_break_center");
        coords[13] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_escape_center");
        coords[14] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_kick_center");
        coords[15] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_back_center");
        coords[16] = NativeUImanager.getPartsPosition("/ui/party.dat", "pl_lv_str1");
        coords[17] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm1_lv_str1");
        coords[18] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm2_lv_str1");
        coords[19] = NativeUImanager.getPartsPosition("/ui/party.dat", "pm3_lv_str1");
        coords[20] = NativeUImanager.getPartsPosition("/ui/party.dat", "mw_name_str");
        for (int i = 0; i < this.positions.length; ++i) {
            this.positions[i][0] = coords[i][0];
            this.positions[i][1] = coords[i][1];
        }
        // Same rule as the party list: fourth minus second entry of the first rectangle.
        this.rowWidth = coords[0][3] - coords[0][1];
        this.selectedButton = 0;
        // -1 marks that no member is picked.
        this.selectedMember = -1;
        this.dialog.reset();
        MessageDialog.initShared();
        this.pendingAction = 0;
    }

    public final void update() {
        // An empty party leaves the screen with the same scene and mode change as the back button;
        // the dialog is still processed this frame.
        if (PlayerData.getInstance().getParty().getAll().size() <= 0) {
            MenuScene.setNextScene(4);
            IslandMenu.setMode(7);
        }
        this.dialog.update();
        if (this.dialog.isFinished()) {
            // Only the first choice, index 0 (the yes button), sends a request; any other answer
            // just closes the dialog.
            if (this.pendingAction == 1) {
                if (this.dialog.getSelectedIndex() == 0) {
                    NativeConnection.partyDissolution();
                }
            } else if (this.pendingAction == 2) {
                if (this.dialog.getSelectedIndex() == 0) {
                    NativeConnection.partyRemove();
                }
            } else if (this.pendingAction == 3) {
                // The kick target is looked up again, so no kick is sent for a member no longer in
                // the list.
                ChatTarget selected = PlayerData.getInstance().getParty().findById(this.selectedMember);
                if (this.dialog.getSelectedIndex() == 0 && selected != null) {
                    NativeConnection.partyKick(this.selectedMember);
                }
                // The selection is cleared after a kick dialog whatever the answer.
                this.selectedMember = -1;
            }
            // Cleared so the next finished dialog does not repeat this request.
            this.pendingAction = 0;
            this.dialog.reset();
        }
    }

    public final void draw() {
        GlGraphics.setFontSize(this.rowWidth);
        GlGraphics.setDrawColor(-1);
        Vector<ChatTarget> members = PlayerData.getInstance().getParty().getAll();
        GlGraphics.drawText(ISFramework.getString("party_list"), this.positions[20][0], this.positions[20][1]);
        GlGraphics.drawTextCentered(ISFramework.getString("back"), this.positions[15][0], this.positions[15][1]);
        boolean lowLevel = FieldMapManager.getInstance().isLowLevelArea();
        boolean leader = isLeader();
        // Disband is lit only for the leader in a low-level area; otherwise it uses the same dim
        // value as offline members.
        if (lowLevel && leader) {
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.setDrawColor(-6515564);
        }
        GlGraphics.drawTextCentered(ISFramework.getString("party_disband"), this.positions[12][0], this.positions[12][1]);
        // Leave follows the opposite leader rule.
        if (!leader && lowLevel) {
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.setDrawColor(-6515564);
        }
        GlGraphics.drawTextCentered(ISFramework.getString("party_out"), this.positions[13][0], this.positions[13][1]);
        // Kick takes the highlight value when selectedButton is 1; otherwise it uses the same rule
        // as disband.
        if (this.selectedButton == 1) {
            GlGraphics.setDrawColor(-16711681);
        } else if (leader && lowLevel) {
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.setDrawColor(-6515564);
        }
        GlGraphics.drawTextCentered(ISFramework.getString("party_kick"), this.positions[14][0], this.positions[14][1]);
        // At most four rows, in list order. Row i uses positions i*3 to i*3+2 and 16+i, so row 2
        // reads 6, 7, 8 and 18.
        for (int i = 0; i < members.size() && i < 4; ++i) {
            int base = i * 3;
            ChatTarget member = members.get(i);
            // The picked member uses the highlight value; online members and the player are drawn
            // normally, and the rest are dimmed.
            if (member.getId() == this.selectedMember) {
                GlGraphics.setDrawColor(-16711681);
            } else if (member.isOnline() || member.getId() == PlayerAvatar.getInstance().getAvatarUuid()) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-6515564);
            }
            GlGraphics.drawText(member.getName(), this.positions[base][0], this.positions[base][1]);
            GlGraphics.drawText(String.format("%d", member.getLevel()), this.positions[base + 1][0], this.positions[base + 1][1]);
            GlGraphics.drawText(member.getJobName(), this.positions[base + 2][0], this.positions[base + 2][1]);
            GlGraphics.drawText("Lv.", this.positions[16 + i][0], this.positions[16 + i][1]);
        }
        // The dialog is drawn last so it covers the list.
        this.dialog.draw();
    }

    @Override
    public final void onExit() {
        this.unload();
    }

    public final void handleTouch() {
        // An open dialog takes all input, and the buttons underneath ignore it.
        if (this.dialog.isOpen()) {
            this.dialog.handleInput();
        } else {
            ChatTarget member;
            int touchCount = NativeUImanager.updateTouchParts("/ui/party.dat");
            for (int i = 0; i < touchCount; i += 2) {
                String partName = NativeUImanager.partNames[i];
                // partNames holds pairs of part name and touch state; only DOWN entries act.
                if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    member = null;
                    // The first row's hit is consumed without picking anyone.
                    if (partName.equals("pl_hit")) {
                        ISFramework.consumeTouch(i);
                    } else if (partName.equals("pm1_hit")) {
                        ISFramework.consumeTouch(i);
                        // Rows 1 to 3 map to entries 1 to 3 through getEntry.
                        member = PlayerData.getInstance().getParty().getEntry(1);
                    } else if (partName.equals("pm2_hit")) {
                        ISFramework.consumeTouch(i);
                        member = PlayerData.getInstance().getParty().getEntry(2);
                    } else if (partName.equals("pm3_hit")) {
                        ISFramework.consumeTouch(i);
                        member = PlayerData.getInstance().getParty().getEntry(3);
                    } else if (partName.equals("mw_break_hit")) {
                        // Outside a low-level area the tap is left unconsumed and nothing happens.
                        if (FieldMapManager.getInstance().isLowLevelArea()) {
                            ISFramework.consumeTouch(i);
                            // A non-leader's tap is consumed but opens no dialog.
                            if (isLeader()) {
                                this.dialog.openConfirm(new String[]{ISFramework.getString("party_disband_simasu"), ISFramework.getString("are_you_ok_normal")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                                this.pendingAction = 1;
                            }
                            this.selectedButton = 0;
                        }
                    } else if (partName.equals("mw_escape_hit")) {
                        if (FieldMapManager.getInstance().isLowLevelArea()) {
                            ISFramework.consumeTouch(i);
                            // Only non-leaders may leave; the leader's tap is consumed with no
                            // dialog.
                            if (!isLeader()) {
                                this.dialog.openConfirm(new String[]{ISFramework.getString("party_out_simasu"), ISFramework.getString("are_you_ok_normal")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                                this.pendingAction = 2;
                            }
                            this.selectedButton = 0;
                        }
                    } else if (partName.equals("mw_kick_hit")) {
                        if (FieldMapManager.getInstance().isLowLevelArea()) {
                            ISFramework.consumeTouch(i);
                            if (isLeader()) {
                                member = PlayerData.getInstance().getParty().findById(this.selectedMember);
                                if (member != null) {
                                    // The confirmation names the member by formatting their name
                                    // into the localized kick text.
                                    this.dialog.openConfirm(new String[]{String.format(ISFramework.getString("format_partymenu_kick"), member.getName()), ISFramework.getString("are_you_ok_normal")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                                    this.pendingAction = 3;
                                } else {
                                    // No member chosen yet: ask the player to pick one first
                                    this.dialog.openMessage(new String[]{ISFramework.getString("party_kick_menber")}, ISFramework.getString("understanding"));
                                    this.pendingAction = 0;
                                }
                            }
                        }
                    } else if (partName.equals("mw_back_hit")) {
                        ISFramework.consumeTouch(i);
                        MenuScene.setNextScene(4);
                        IslandMenu.setMode(7);
                        this.selectedButton = 0;
                    }
                    // A picked row replaces the selection; the kick branch also sets member, which
                    // writes back the same id.
                    if (member != null) {
                        this.selectedMember = member.getId();
                    }
                    // The frame follows selectedButton after every DOWN touch.
                    NativeUImanager.gotoFrame("/ui/party.dat", this.selectedButton);
                }
            }
        }
    }

    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/party.dat");
        this.dialog.release();
    }
}
