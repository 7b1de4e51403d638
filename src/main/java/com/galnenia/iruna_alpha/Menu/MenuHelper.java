package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.MiniWindow;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;

import java.util.Vector;

/**
 * The mission board that the field scripts drive (the #Q commands of ScriptInterpreter) and the
 * field reads.
 * <ul>
 * <li>Kill targets: a script registers one per (tag, type) with a text and a monster id (#QKA,
 * which also tells the server through AddMissionKillMonster); every defeat record the server sends
 * counts for the targets of that monster (refreshMenu, then selectEntry).</li>
 * <li>Notices: the script's dialog goes to the mini window, its lines to the chat log and its
 * notes to the NPC log.</li>
 * <li>Board values the script sets. The first twelve are the card the minimap routes follow:
 * value 0 the card state (its inventory position, plus 0x8000 for a card that names an owner),
 * value 1 that owner's id and values 2 to 11 the card's 10-byte key.</li>
 * </ul>
 */
public final class MenuHelper {
    private static final int CARD_KEY_LENGTH = 10;
    private static MenuHelper instance = new MenuHelper();

    private final int[] values = new int[64];
    private final Vector<KillTarget> targets = new Vector<KillTarget>();
    /** Targets the last defeat counted for; refreshMenu clears it. */
    private int lastCounted = 0;

    private static final class KillTarget {
        final int tag;
        final int type;
        final String text;
        final int monsterId;
        int count;

        KillTarget(int tag, int type, String text, int monsterId) {
            this.tag = tag;
            this.type = type;
            this.text = text;
            this.monsterId = monsterId;
        }
    }

    private MenuHelper() {
    }

    public static MenuHelper getInstance() {
        return instance;
    }

    private KillTarget findTarget(int tag, int type) {
        for (KillTarget target : targets) {
            if (target.tag == tag && target.type == type) {
                return target;
            }
        }
        return null;
    }

    /**
     * Starts a new defeat record: the count of the previous one is dropped.
     */
    public static void refreshMenu() {
        instance.lastCounted = 0;
    }

    /**
     * Counts the defeat of a unit for every kill target of its monster. A unit that is no longer
     * known counts for nothing.
     */
    public static void selectEntry(int unitId) {
        if (instance.targets.isEmpty()) {
            return;
        }
        BattleUnit unit = MonsterManager.getInstance().getMonster(unitId);
        if (unit == null) {
            unit = NativeConnection.getBattleUnit(unitId);
        }
        if (unit == null) {
            return;
        }
        for (KillTarget target : instance.targets) {
            if (target.monsterId == unit.getSkillId()) {
                target.count++;
                instance.lastCounted++;
            }
        }
    }

    /**
     * Registers the kill target (tag, type), replacing one with other text or monster, and returns
     * its count so far.
     */
    public final int queryMessage(int tag, int type, String text, int monsterId) {
        KillTarget target = findTarget(tag, type);
        if (target == null || target.monsterId != monsterId || !target.text.equals(text)) {
            targets.remove(target);
            target = new KillTarget(tag, type, text, monsterId);
            targets.add(target);
        }
        return target.count;
    }

    /** The count of the kill target (tag, type) registered with this text, -1 if there is none. */
    public final int queryCount(int tag, int type, String text) {
        KillTarget target = findTarget(tag, type);
        return target != null && target.text.equals(text) ? target.count : -1;
    }

    /** The count of the kill target (tag, type) of this monster, -1 if there is none. */
    public final int queryTriple(int tag, int type, int monsterId) {
        KillTarget target = findTarget(tag, type);
        return target != null && target.monsterId == monsterId ? target.count : -1;
    }

    /** The count of the kill target (tag, type), -1 if there is none. */
    public final int getInt(int tag, int type) {
        KillTarget target = findTarget(tag, type);
        return target != null ? target.count : -1;
    }

    /** How many kills of the monster the target (tag, type) still needs to reach required. */
    public final int getMenuValue(int tag, int type, int monsterId, int required) {
        int left = required - Math.max(queryTriple(tag, type, monsterId), 0);
        return left > 0 ? left : 0;
    }

    /** Mode 0 reads board value index; any other mode the count of the index-th target (-1 if none). */
    public final int getIntPair(int mode, int index) {
        if (mode == 0) {
            return values[index];
        }
        return index >= 0 && index < targets.size() ? targets.get(index).count : -1;
    }

    /** How many kill targets the last defeat counted for. */
    public final int getState() {
        return lastCounted;
    }

    public final void setValue(int index, int value) {
        values[index] = value;
    }

    /** The kill line of target (tag, type) with its count, shown in the mini window. */
    public final void showMessage(int tag, int type, String text, int duration) {
        KillTarget target = findTarget(tag, type);
        MiniWindow.getInstance().open(duration, target != null ? text + " " + target.count : text);
    }

    /** A dialog in the mini window: "/" separates its lines, a duration of 0xFF keeps it open. */
    public final void showDialog(int x, int y, int width, String message, int duration) {
        MiniWindow.getInstance().open(duration, message);
    }

    public final void showLabel(int x, int y, String text) {
        ChatLogView.getInstance().addMessage(7, 0, text);
    }

    public final void showTitle(String title) {
        ChatLogView.getInstance().addMessage(7, 0, title);
    }

    public final void setText(int x, int y, String note) {
        NpcLogWindow.getInstance().addLogLine(10000, note);
    }

    public final int getCardState() {
        return values[0];
    }

    public final int getCardOwnerId() {
        return values[1];
    }

    public final byte[] getCardKey() {
        byte[] key = new byte[CARD_KEY_LENGTH];
        for (int i = 0; i < CARD_KEY_LENGTH; i++) {
            key[i] = (byte) values[2 + i];
        }
        return key;
    }
}
