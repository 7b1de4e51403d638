package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import android.util.SparseBooleanArray;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.BattleStatus;
import com.galnenia.iruna_alpha.Menu.BattleSystem;
import com.galnenia.iruna_alpha.Menu.EntryList;
import com.galnenia.iruna_alpha.Menu.ExtraType;
import com.galnenia.iruna_alpha.Menu.IgniteCharge;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Menu.NoticeInfo;
import com.galnenia.iruna_alpha.Menu.ParamType;
import com.galnenia.iruna_alpha.Menu.ScreenPosition;
import com.galnenia.iruna_alpha.Menu.SlotTable;
import com.galnenia.iruna_alpha.Menu.StatusLevels;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.IndexTable;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.ServerMessages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Vector;

/**
 * Decodes byte buffers handed over by native code. DataInputStream reads every int and short
 * big-endian.
 */
public class NativeConnection {
    /**
     * Stays null until getErrorLog first runs.
     */
    private static Vector<String> javaErrorLog ;
    private static String lastMessage = "";

    /**
     * Keyed by cid. False means the figure was in the latest position update. True means it was
     * missed once and will be removed on the next miss.
     */
    private static SparseBooleanArray enabledFlags = new SparseBooleanArray();

    public static void updateGroupInfo() {
        try {
            byte[] iData = getGroupInfoData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            GroupChat rGroup = new GroupChat();
            rGroup.groupId= dis.readInt();
            rGroup.groupName = readString(dis);
            rGroup.groupLevel = dis.readShort();
            rGroup.groupRank= dis.readShort();
            int num = dis.readInt();
            // Only the stored count is truncated to short. The loop uses the full int.
            rGroup.memberCount = (short) num;

            for (int i = 0 ; i < num ; i++) {
                int cid = dis.readInt();
                String name = readString(dis);
                short level = dis.readShort();
                rGroup.addMember(cid, name, level);
            }
            int groupID = PlayerData.getInstance().getGroupChat().groupId;
            // The comparison must happen before setGroup, or the ids would always match. Joining a
            // different group clears the tell entries.
            if (groupID != rGroup.groupId) {
                ChatLogView.getInstance().getTellEntries().clear();
                String msg = String.format(ISFramework.getString("group_group_in_room"), rGroup.groupName);
                ChatLogView.getInstance().addMessage(7, 0, msg);
            }
            PlayerData.getInstance().setGroup(rGroup);
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void addGroupMembers() {
        try {
            byte[] iData = getGroupAddMemberData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            GroupChat group = PlayerData.getInstance().getGroupChat();
            for (int i = 0 ; i < len; i++) {
                // A failure part way through keeps the members already added and their messages.
                int cid = dis.readInt();
                String name = readString(dis);
                short level = dis.readShort();
                group.addMember(cid, name, level);

                String msg = String.format(ISFramework.getString("group_group_in"), name);
                ChatLogView.getInstance().addMessage(7, 0, msg);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void removeGroupMembers() {
        try {
            byte[] iData = getGroupEraseMemberData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            GroupChat group = PlayerData.getInstance().getGroupChat();
            for (int i = 0 ; i < len; i++) {
                int cid = dis.readInt();
                group.removeMember(cid);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void changeGroupMaster() {
        try {
            byte[] iData = getGroupChangeMasterData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            GroupChat group = PlayerData.getInstance().getGroupChat();
            for (int i = 0 ; i < len; i++) {
                int cid = dis.readInt();
                group.changeMaster(cid);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void receiveGroupRequest() {
        try {
            byte[] iData = getGroupRequestData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int leaderId = dis.readInt();
            String leaderName = readString(dis);
            int groupId = dis.readInt();
            String groupName = readString(dis);
            // A non-zero group status declines the invitation automatically instead of queueing
            // event 5.
            if (PlayerData.getInstance().getGroupStatus() == 0) {
                GameSettings.getInstance().addEventWithTwoStrings(5,groupId, leaderId, leaderName, groupName);
            } else {
                returnGroupNotJoin(leaderId, groupId);
            }

        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void receiveGroupRespondNotJoin() {
        try {
            byte[] iData = getGroupRespondNotJoinData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            // The leading int is unused but must be consumed to reach the name.
            dis.readInt();
            String name = readString(dis);
            String msg = String.format(ISFramework.getString("group_respond_not"), name);
            ChatLogView.getInstance().addMessage(8, 0, msg);
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void applyDebugStatus() {
        // Cleared before the read, so a failed or short buffer leaves the debug status empty or
        // partial.
        WarpController.getInstance().getGameState().clearDebugStatus();
        try {
            byte[] iData = GetDebugStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            for (int i=0 ; i < len ; i++){
                int key = dis.readInt();
                int value = dis.readInt();
                WarpController.getInstance().getGameState().setDebugStatus(key, value);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }

    }


    public static void applyServerBonusStatus() {
        try {
            byte[] iData = GetServerBonusStatusFromNative();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            // The count is read before the clear, so a buffer too short for the header leaves the
            // old bonus statuses untouched. A failure inside the loop leaves a partial set and
            // skips the reload and loadUserData. Exceptions here are dropped without a report.
            int len = dis.readInt();

            WarpController.getInstance().getGameState().clearBonusStatus();

            // The avatar is unloaded only outside phase 33 and reloaded only in phase 33. The
            // phase is checked again after the statuses change, so the two checks can differ if
            // the phase moves in between.
            if (GameConfig.battleUiType == 1) {
                if (BattleStatus.getPhase() != 33) {
                    PlayerAvatar.getInstance().unloadAvatar();
                }
            } else {
                if (BattleSystem.getPhase() != 33) {
                    PlayerAvatar.getInstance().unloadAvatar();
                }
            }

            for (int i=0 ; i < len ; i++){
                int itemId = dis.readInt();
                int status = dis.readInt();
                WarpController.getInstance().getGameState().setBonusStatus(itemId, status);
            }
            if (GameConfig.battleUiType == 1) {
                if (BattleStatus.getPhase() == 33) {
                    PlayerAvatar.getInstance().reloadAvatar();
                }
            } else {
                if (BattleSystem.getPhase() == 33) {
                    PlayerAvatar.getInstance().reloadAvatar();
                }
            }
            loadUserData(false);
        } catch (Exception ex) {
        }
    }
    public static void applySkillChangeFlag() {
        int flag = GetSkillChangeFlagFromNative();
        if ((flag & 1) != 0) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cadarerecio_overheat"));
            WarpController.getInstance().getStateCopy().setState((byte) 2, 64, (byte) 10);
            ItemData2 cad_skill = loadSkill(3002, false);
            PlayerAvatar player = PlayerAvatar.getInstance();
            EffectManager.getInstance().addSkillEffectAt(cad_skill,
                    player.getPosition(), player.getPosition(),
                    player.getAvatarUuid(), 0.0F);
        }

        // The two flag bits are independent, so one call may handle both. The table is refreshed
        // only when hateLogicFlag is also non-zero.
        if ((flag & 2) != 0) {
            if (GameConfig.hateLogicFlag != 0) {
                try {
                    byte[] iData = GetHateLogicalFromNative();
                    ByteArrayInputStream bais = new ByteArrayInputStream(iData);
                    DataInputStream dis = new DataInputStream(bais);
                    IndexTable table =  IndexTable.getInstance();
                    // The table is cleared before parsing. A read error leaves it partly filled,
                    // and the error is ignored.
                    table.clear();
                    int rows = dis.readInt();
                    for (int i = 0 ; i < rows ; i++) {
                        int cols = dis.readInt();
                        int row = dis.readInt();
                        table.addRow(row);
                        for (int j = 0 ; j < cols ; j++) {
                            // Java evaluates arguments left to right, so the first int read is
                            // always the second argument and the next int the third. Each row is
                            // laid out as: column count, row id, then that many int pairs.
                            table.addCell(row, dis.readInt(), dis.readInt());
                        }
                    }
                } catch(Exception ex) {}
            }
        }
    }

    public static Vector<SlotTable> getArucristaStatus() {
        Vector<SlotTable> ret = new Vector<>();
        try {
            byte[] iData = getArucristaStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);

            int len = dis.readInt();
            for (int i = 0 ; i < len ; i++) {
                SlotTable table = new SlotTable(Objects.requireNonNull(MenuManager.getInstance()));
                // Each table holds POS_NUM.ordinal() slots of one int and one byte, i.e. 5 bytes
                // per slot.
                for (int j = 0 ; j < ScreenPosition.POS_NUM.ordinal() ; j++) {
                    int itemId = dis.readInt();
                    byte reinforce = dis.readByte();
                    table.setSlot(j, itemId, reinforce);
                }
                ret.add(table);
            }

            int level = MenuManager.getInstance().getIgniteStatus().level;

            // Pad with empty tables up to the current level
            for (int i = len ; i < level + 1 ; i++) {
                SlotTable table = new SlotTable(Objects.requireNonNull(MenuManager.getInstance()));
                ret.add(table);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return ret;
    }

    public static native void areaChange(int areaId, int x, int y);

    public static int[] getArucristaChange() {
        int[] ret = new int[2];
        try {
            byte[] iData = getArucristaChangeData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int beforeEx = dis.readInt();
            int afterEx = dis.readInt();
            // Both values are stored only after both reads succeed. On failure the result is {0,
            // 0}.
            ret[0] = beforeEx;
            ret[1] = afterEx;
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return ret;
    }

    public static IgniteCharge getIgniteStatus() {
        IgniteCharge charge = new IgniteCharge(Objects.requireNonNull(MenuManager.getInstance()));
        try {
            byte[] iData = getIgniteStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            charge.flagA = dis.readByte();
            charge.flagB = dis.readByte();
            charge.elapsedCount = dis.readInt();
            charge.accumulatedSeconds = dis.readInt();
            // The local time when the status was read, not a value from the buffer.
            charge.lastTimeMillis = System.currentTimeMillis();
            // Each 2000-count band starts the multiplier at the previous band's base and adds half
            // the count into the band. For example, 2500 gives base 600 and multiplier 300 + 250 =
            // 550. 1000 gives base 300 and multiplier 560, which the cap below cuts to 300. Counts
            // of 8000 and above stay in the last band.
            if (charge.elapsedCount < 2000) {
                charge.baseValue = 300;
                charge.multiplier = 60 + (charge.elapsedCount / 2);
            } else if (charge.elapsedCount < 4000) {
                charge.baseValue = 600;
                charge.multiplier = 300 + ((charge.elapsedCount - 2000) / 2);
            } else if (charge.elapsedCount < 6000) {
                charge.baseValue = 900;
                charge.multiplier = 600 + ((charge.elapsedCount - 4000) / 2);
            } else if (charge.elapsedCount < 8000) {
                charge.baseValue = 1200;
                charge.multiplier = 900 + ((charge.elapsedCount - 6000) / 2);
            } else {
                charge.baseValue = 1500;
                charge.multiplier = 1200 + ((charge.elapsedCount - 8000) / 2);
            }

            // The multiplier never exceeds the band's base value. For example, 9000 gives 1200 +
            // 500 = 1700, which is capped to 1500.
            if (charge.multiplier > charge.baseValue) {
                charge.multiplier = charge.baseValue;
            }
            charge.updateMax();
            charge.updateLevel();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return charge;
    }

    public static StatusLevels getReleaseStatus() {
        StatusLevels status = new StatusLevels(Objects.requireNonNull(MenuManager.getInstance()));
        try {
            byte[] iData = getReleaseStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            status.unused = dis.readShort();
            // Layout: one short, then one short level per parameter from PARAM_STR up to
            // PARAM_MAX, then one int exp for each of the same parameters.
            for (int i = ParamType.PARAM_STR.ordinal() ; i < ParamType.PARAM_MAX.ordinal() ; i++) {
                status.setLevel(i, dis.readShort());
            }

            for (int i = ParamType.PARAM_STR.ordinal() ; i < ParamType.PARAM_MAX.ordinal() ; i++) {
                status.exps[i] = dis.readInt();
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return status;
    }

    public static void applyReleaseExp() {
        try {
            byte[] iData = getReleaseExpData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            for (int i = 0 ; i < len ; i++) {
                short type = dis.readShort();
                int exp = dis.readInt();
                MenuManager.getInstance().getReleaseStatus().addExp(type, exp);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static EntryList getExtraStatus() {
        EntryList list = new EntryList(Objects.requireNonNull(MenuManager.getInstance()));
        try {
            byte[] iData = getExtraStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            // An empty list is filled with ids 1 up to EXTRA_MAX.ordinal() - 1, all valued 0. Id 0
            // is skipped.
            if (len == 0) {
                for (int i = 1 ; i < ExtraType.EXTRA_MAX.ordinal() ; i++) {
                    list.add((short)i, (short)0);
                }
            }
            for (int i = 0 ; i < len ; i++) {
                short effect = dis.readShort();
                short value = dis.readShort();
                list.add(effect, value);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return list;
    }

    public static void applyDisplayMessage() {
        try {
            byte[] iData = GetDisplayMessageFromServer();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            // An empty buffer is checked first because readInt on it throws EOFException, which
            // would otherwise be reported as an error.
            if (iData.length > 0) {
                int len = dis.readInt();
                for (int i = 0 ; i < len ; i++) {
                    short messageType = dis.readShort();
                    int length2 = dis.readInt();
                    int[] array = new int[length2];
                    for (int j = 0 ; j < length2 ; j++) {
                        array[j] = dis.readInt();
                    }
                    ServerMessages.triggerMessage(messageType, array);
                }
            }
        } catch (Exception ex) {
            String note =  "err DMFS:";
            CrashReporter.reportExceptionWithNote(ex, note);
        }
    }

    public static void reportErrorLog() {
        String errorLog = getErrorLog();
        // Only a non-empty log is reported. Every native entry ends with a newline.
        if (errorLog.length() > 0) {
            CrashReporter.reportSilently(new Exception(), errorLog);
        }
    }

    public static String getErrorLog() {
        String rString = "";
        try {
            byte[] iData = GetErrorLogFromNative();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            if (len > 0) {
                for(int i =0; i < len; i++){
                    rString += readString(dis) + "\n";
                }
            }
            if (NativeConnection.javaErrorLog != null) {
                if (NativeConnection.javaErrorLog.size() > 0) {
                    rString += "\n------" + "javaErrLog-----\n";
                    for (int j = 0; j < NativeConnection.javaErrorLog.size(); ++j) {
                        rString = rString + NativeConnection.javaErrorLog.get(j) + "\n";
                    }
                }
            } else {
                NativeConnection.javaErrorLog = new Vector<>();
            }
            // The Java log is emptied once its entries have been appended, so each entry is
            // reported at most once.
            NativeConnection.javaErrorLog.clear();
        } catch (Exception ex) {
            // On any failure the pending Java entries are discarded and an empty string is
            // returned, so reportErrorLog sends nothing.
            NativeConnection.javaErrorLog = new Vector<>();
            rString = "";
        }
        return rString;
    }

    public static NoticeInfo loadMialInfo(int mailID, String sessionid) {
        NoticeInfo rinfo = new NoticeInfo();
        try {
            byte[] iData = getMialBody(mailID, sessionid);
            // A null body yields an empty NoticeInfo. Only IOException is caught, so other runtime
            // errors reach the caller. Fields read before a failure stay set.
            if (iData != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(iData);
                DataInputStream dis = new DataInputStream(bais);

                rinfo.id = dis.readInt();
                rinfo.subject = readString(dis);
                rinfo.sender = readString(dis);
                rinfo.date = readString(dis);
                rinfo.body = readString(dis);
                // Masking and then casting maps 128..255 to negative bytes, which the range check
                // below catches. For example, 200 becomes -56 and the mail shows DATA ERROR. Valid
                // categories are 0..13.
                rinfo.category = (byte) (dis.readInt() & 0xFF);
                rinfo.status = (byte) (dis.readInt() & 0xFF);

                rinfo.param = dis.readInt();

                if (rinfo.category < 0 || rinfo.category >= 14) {
                    rinfo.category = 0;
                    rinfo.subject = "DATA ERROR";
                    rinfo.body = "DATA ERROR";
                }
            }
        } catch (IOException ioe) {
            CrashReporter.reportException(ioe);
            ioe.printStackTrace();
        }
        return rinfo;
    }
    public static MonsterData loadDBScriptObject(int monsterId, int areaId) {

        // Logs the request arguments. The result is null when native data is missing or parsing
        // fails.
        Log.i("mytest","getDBScriptObjectFromNative modelIndex:"+ monsterId+ " areaID: "+areaId);
        try {
            byte[] iData = getDBScriptObject(monsterId, areaId);

            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            if (iData != null) {
                bais = new ByteArrayInputStream(iData);
                dis = new DataInputStream(bais);
                MonsterData data = readEntry(dis);
                dis.close();
                bais.close();
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
        }
        return null;
    }

    private static BattleUnit loadMonster(int monsterId, boolean setMove) {
        try {
            byte[] iData = getMonster(monsterId);
            if (iData == null) return null;
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int spawnMapId = dis.readInt();
            int imageId = dis.readInt();
            int ticketId = dis.readInt();
            short moveSpeed = dis.readShort();

            int spawnX = dis.readInt();
            int spawnY = dis.readInt();
            int moveX = dis.readInt();
            int moveY = dis.readInt();


            Log.i("mytest", "getMonsterFromNative");
            BattleUnit monster =  MonsterManager.getInstance()
                    .spawnMonster(imageId, ticketId, moveX, moveY, spawnMapId);
            if (setMove && monster != null) {
                Log.i("mytest","setMove && monster != null set position: " + spawnX + "," + spawnY);
                // Map y becomes the z axis and terrain height becomes y. With setMove, the monster
                // is placed at the spawn point and then sent toward moveX/moveY.
                Vector3 vector = new Vector3(spawnX, FieldMapManager.getInstance().getCurrentMap().getHeight(spawnX, spawnY), spawnY);
                monster.copyPosition(vector);
                // Speed is scaled by 100, e.g. 5 becomes 500.
                monster.setMoveTarget(moveX, moveY, moveSpeed * 100);
            }
            dis.close();
            bais.close();

        } catch (IOException ioe) {
            CrashReporter.reportException(ioe);
        }
        // The manager's current entry for the id is returned whatever happened above, including
        // after a failed spawn or a read error.
        return MonsterManager.getInstance().getMonster(monsterId);
    }

    public static short readShort(DataInputStream dis) throws IOException {
        return (short)dis.readShort();
    }

    public static void updateVicinagePositions() {
        FigureManager fm = FigureManager.getInstance();
        try {
            byte[] iData = getVicinagePosition();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);

            int cid;
            short mapId;
            float x;
            float y;
            int unitNo;
            int subNo;
            int imageId;
            short status;
            short dir;
            int num = dis.readInt();

            for (int i = 0; i < num; i++) {
                cid = dis.readInt();
                mapId = dis.readShort();
                // Positions are fixed point with 8 fractional bits
                x = dis.readInt()/256.0f;
                y = dis.readInt()/256.0f;
                unitNo =dis.readByte() & 0xFF;
                subNo = dis.readByte()& 0xFF;
                imageId = dis.readInt();
                status = dis.readShort();
                dir = dis.readShort();

                // Mark as seen before the sweep below, so a figure reported every round never
                // reaches the removal branch.
                enabledFlags.put(cid, false);
                fm.addOrUpdateFigure(cid, mapId, x, y, unitNo, subNo, imageId, status, dir);
            }
            dis.close();
            bais.close();
        } catch (IOException ioe) {
            CrashReporter.reportException(ioe);
        }
        // Figures not refreshed since the previous update are removed
        int size = enabledFlags.size();
        // Walk backwards because delete removes index i, which shifts only the later entries that
        // have already been visited. A figure missing from one update is flagged true; missing
        // from the next, it is removed. This sweep still runs after a read failure, so figures
        // past the failure point move one step closer to removal.
        for (int i = size - 1; i >= 0 ; i--) {
            int cid = enabledFlags.keyAt(i);
            if (enabledFlags.get(cid)) {
                fm.removeFigure(cid);
                enabledFlags.delete(cid);
            } else {
                enabledFlags.put(cid, true);
            }
        }
    }

}
