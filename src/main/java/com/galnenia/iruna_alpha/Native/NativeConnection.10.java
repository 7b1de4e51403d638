package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.InviteHandler;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.Figure;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.pet.PetManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.IntPair;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.skill.PetStatusData;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.SocialEntryList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class NativeConnection {

    public static native void partyKick(int id);

    // Handles "general" server commands that arrive as a type code plus a text payload.
    private static void processSystemCommand(DataInputStream stream) throws IOException {
        int command = stream.readShort();
        String text = readString(stream);
        Exception error;
        switch (command) {
            case 0:
                try {
                    String[] parts = text.split("/");
                    if (parts.length > 1 && parts[0].startsWith("uuid_") &&
                            parts[1].startsWith("angle_")) {
                        int id = Integer.parseInt(parts[0].split("_")[1]);
                        int angle = Integer.parseInt(parts[1].split("_")[1]);
                        BattleUnit monster =
                                MonsterManager.getInstance().getMonsterById(id);
                        if (monster != null) {
                            monster.getOrientation().angle = angle;
                        }
                    }
                    return;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
            case 1:
                try {
                    String[] parts = text.split("/");
                    if (parts.length > 1 && parts[0].startsWith("alpha_") &&
                            parts[1].startsWith("add_") && parts[2].startsWith("color_")) {
                        int id = Integer.parseInt(parts[0].split("_")[1]);
                        Integer.parseInt(parts[1].split("_")[1]);
                        int color = Integer.parseInt(parts[2].split("_")[1]);
                        WarpController.getInstance().setWarpMode(color);
                        WarpController.getInstance().setWarpParam(id);
                        WarpController.getInstance().setWarpFlag(9266);
                    }
                    return;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
            case 3:
                try {
                    String[] parts = text.split("_");
                    if (parts.length == 2) {
                        int first = Integer.valueOf(parts[0]);
                        int second = Integer.valueOf(parts[1]);
                        WarpController.getInstance().setCounter(first, second);
                    }
                    return;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
            default:
                return;
        }
        addLog("general :" + command + ", " + text + ", E:" + error);
    }

    public static native void partyLaterJoin(int id);

    public static native void partyRemove();

    private static native void partyInvite(int id);

    public static native void playerMove(float x, float y);

    public static native void partyDissolution();

    public static native void partyJoin(int id);

    public static native void partyNotJoin(int id);

    public static native void ping();

    public static native void loginRequest(int id);

    public static native void monsterToAttack(int id, int target);

    private static MonsterData readEntry(DataInputStream stream) throws IOException {
        MonsterData entry = new MonsterData();
        entry.id = stream.readInt();
        entry.level = stream.readInt();
        entry.name = readString(stream);
        entry.maxHp = stream.readInt();
        entry.maxMp = stream.readInt();
        entry.attack = stream.readInt();
        entry.defense = stream.readInt();
        entry.magicAttack = stream.readInt();
        entry.magicDefense = stream.readInt();
        entry.accuracy = stream.readInt();
        entry.evasion = stream.readInt();
        entry.critical = stream.readInt();
        entry.attackSpeed = stream.readInt();
        entry.castSpeed = stream.readInt();
        entry.experience = stream.readInt();
        entry.element = stream.readInt();
        entry.race = stream.readInt();
        entry.size = stream.readInt();
        entry.dropGroup = stream.readInt();
        entry.description = readString(stream);
        return entry;
    }

    public static Vector<IntPair> getProductDrawSkillList(int id) {
        Vector<IntPair> pairs = new Vector<>();
        try {
            byte[] data = getProductDrawSkillData(id);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int first = input.readInt();
                int second = input.readInt();
                pairs.add(new IntPair(first, second));
            }
        } catch (Exception error) {
            CrashReporter.reportException(error);
        }
        return pairs;
    }

    // Pending invites are answered automatically while busy; otherwise they are queued for the player.
    public static void handlePartyInvites() {
        try {
            byte[] data = getPartyInvite();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int kind = input.readInt();
                int param = input.readInt();
                int param2 = input.readInt();
                String text = readString(input);
                if (GameConfig.blockInvitesInBattle == 1 && MonsterManager.getInstance().hasAttacking() ||
                        MenuScene2.getCurrentState() == 73 ||
                        InviteHandler.mode == InviteHandler.MODE_BLOCKED) {
                    if (kind == 0) {
                        if (GameConfig.inviteReplyMode == 1) {
                            partyLaterJoin(param);
                        } else {
                            partyNotJoin(param);
                        }
                    } else if (kind == 1) {
                        if (GameConfig.inviteReplyMode == 1) {
                            friendLaterJoin(param);
                        } else {
                            friendNotJoin(param);
                        }
                    } else if (kind == 3) {
                        tradeCancel();
                    } else if (kind == 2) {
                        if (GameConfig.inviteReplyMode == 1) {
                            guildLaterJoin(param);
                        } else {
                            guildNotJoin(param2);
                        }
                    }
                } else if (!MonsterManager.getInstance().hasAttacking() &&
                        MenuScene.getCurrentScene() != 73 &&
                        InviteHandler.mode != InviteHandler.MODE_BLOCKED) {
                    GameSettings.getInstance().addEvent(kind, param, param2, text);
                } else if (kind == 0) {
                    if (GameConfig.inviteReplyMode == 1) {
                        partyLaterJoin(param);
                    } else {
                        partyNotJoin(param);
                    }
                } else if (kind == 1) {
                    if (GameConfig.inviteReplyMode == 1) {
                        friendLaterJoin(param);
                    } else {
                        friendNotJoin(param);
                    }
                } else if (kind == 3) {
                    tradeCancel();
                } else if (kind == 2) {
                    if (GameConfig.inviteReplyMode == 1) {
                        guildLaterJoin(param);
                    } else {
                        guildNotJoin(param2);
                    }
                }
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            CrashReporter.reportException(error);
        }
    }

    public static Vector<IntPair> getProductDrawMaterialList(int id) {
        Vector<IntPair> pairs = new Vector<>();
        try {
            byte[] data = getProductDrawMaterialData(id);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int first = input.readInt();
                int second = input.readInt();
                pairs.add(new IntPair(first, second));
            }
        } catch (Exception error) {
            CrashReporter.reportException(error);
        }
        return pairs;
    }

    public static void refreshPartyList() {
        try {
            SocialEntryList list = PlayerData.getInstance().getPartyMembers();
            HashMap<Integer, Figure> figures = FigureManager.getInstance().getFigures();
            for (int i = 0; i < list.getAll().size(); i++) {
                Figure figure = figures.get(((ChatTarget) list.getAll().elementAt(i)).getId());
                if (figure != null) {
                    figure.removeLabelFlag('\u0001');
                }
            }
            list.clear();
            byte[] data = getPartyList();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int id = input.readInt();
                list.addOrUpdateChar(id, readString(input), input.readShort(),
                        input.readShort(), (char)input.readByte(), input.readInt());
                if (figures.get(id) != null) {
                    figures.get(id).addLabelFlag('\u0001');
                }
            }
            if (count > 0) {
                PetManager.getInstance().returnPet(true);
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            CrashReporter.reportException(error);
        }
    }

    public static PetStatusData getIslandMonsterInfo(int id) {
        PetStatusData info = new PetStatusData();
        try {
            byte[] data = getIslandMonsterData(id);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            info.name = readString(input);
            info.level = input.readInt();
            info.maxHp = input.readInt();
            info.maxMp = input.readInt();
            info.attack = input.readInt();
            info.defense = input.readInt();
            info.magicAttack = input.readInt();
            info.magicDefense = input.readInt();
            info.accuracy = input.readInt();
            info.evasion = input.readInt();
            info.critical = input.readInt();
            info.attackSpeed = input.readInt();
            info.castSpeed = input.readInt();
            info.experience = input.readInt();
            info.element = input.readInt();
        } catch (Exception error) {
            CrashReporter.reportException(error);
        }
        return info;
    }

    public static void refreshFriendList() {
        try {
            SocialEntryList list = PlayerData.getInstance().getFriends();
            HashMap<Integer, Figure> figures = FigureManager.getInstance().getFigures();
            for (int i = 0; i < list.getAll().size(); i++) {
                Figure figure = figures.get(((ChatTarget) list.getAll().elementAt(i)).getId());
                if (figure != null) {
                    figure.removeLabelFlag('\u0004');
                }
            }
            list.clear();
            byte[] data = getFriendList();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int id = input.readInt();
                String name = readString(input);
                short level = input.readShort();
                short status = input.readShort();
                byte category = input.readByte();
                int extra = input.readInt();
                PlayerData.getInstance().getFriends().addOrUpdateChar(id, name, level, status,
                        (char)category, extra);
                if (figures.get(id) != null) {
                    figures.get(id).addLabelFlag('\u0004');
                }
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
    }

    // System messages of the form "#channel,text" are rerouted to the given channel.
    public static void handleChatInfo() {
        try {
            byte[] data = getChatInfo();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                String name = readString(input);
                String message = readString(input);
                int kind = input.readInt();
                int channel = input.readInt();
                int subKind;
                int flag;
                if (channel == 1 && kind == 0 && name.length() <= 0 &&
                        message.startsWith("#")) {
                    subKind = 10;
                    flag = 0;
                    try {
                        int comma = message.indexOf(",");
                        if (comma != -1) {
                            String rest = message.substring(comma + 1);
                            channel = Integer.parseInt(message.substring(1, comma));
                            message = rest;
                            flag = 1;
                        } else {
                            flag = 0;
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    subKind = 0;
                    flag = 0;
                }
                if (flag != 0) {
                    ChatLogView.getInstance().addTimedEntry(channel, kind, message, name, subKind);
                } else {
                    ChatLogView.getInstance().addMessageLines(channel, kind, message, name, subKind);
                }
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
    }

    public static void sendDrawPartySettings(int mode) {
        if (GameConfig.drawPartyEnabled == 1) {
            sendDrawPartySettingsToServer(mode);
        }
    }

    // History arrives newest first, so it is replayed in reverse order.
    public static void handleChatHistory() {
        int i = 0;
        try {
            byte[] data = getChatHistory();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            ArrayList list = new ArrayList<>();
            for (; i < count; i++) {
                PartInfo part = new PartInfo();
                part.path = readString(input);
                part.label = readString(input);
                part.start = input.readInt();
                part.length = input.readInt() | 0x10000;
                list.add(part);
            }
            for (int j = list.size() - 1; j >= 0; j--) {
                PartInfo part = (PartInfo)list.get(j);
                ChatLogView.getInstance().addMessageLines(part.length, part.start,
                        part.label, part.path, 0);
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
    }

    public static void refreshSkillList() {
        int i = 0;
        BattleEventHandler.getInstance().getPrimaryTargets().clear();
        BattleEventHandler.getInstance().getSecondaryTargets().clear();
        try {
            byte[] data = getSkillList();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int j = 0; j < count; j++) {
                short id = input.readShort();
                byte category = input.readByte();
                ItemData2 item = getSkill(id, false);
                item.setCategory(category);
                BattleEventHandler.getInstance().addItemIfAbsent(item);
            }
            int count2 = input.readInt();
            for (; i < count2; i++) {
                short id = input.readShort();
                byte category = input.readByte();
                ItemData2 item = getSkill(id, false);
                item.setCategory(category);
                BattleEventHandler.getInstance().addPending(item);
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
        ShortcutManager.getInstance().drawCells();
    }
}
