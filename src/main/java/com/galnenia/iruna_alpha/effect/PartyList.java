/*
 * Hate gauges are kept in a lazily created singleton map, keyed by member id. update reads the
 * current target from TargetEffect and each member's hate toward that target from IndexTable.
 * drawGauges only reads the map, so the numbers change only when update runs, and a member that
 * update has not reached shows 0. resetGauges empties the map.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.skill.ChatTarget;

import java.util.HashMap;
import java.util.Vector;

/**
 * Hate gauges of the party list: each other member's hate toward the current target, taken from
 * the hate table, eased toward its value a step each update and drawn as a number beside the
 * member's HP bar.
 */
public final class PartyList {
    private static PartyList instance = null;
    private final HashMap<Integer, Integer> gauges = new HashMap<Integer, Integer>();

    public static PartyList getInstance() {
        if (instance == null) {
            instance = new PartyList();
        }
        return instance;
    }

    public final void resetGauges() {
        gauges.clear();
    }

    public final void update(Vector<ChatTarget> members) {
        int target = TargetEffect.getInstance().getTargetId();
        for (ChatTarget member : members) {
            if (member == null) {
                continue;
            }
            int value = IndexTable.getInstance().get(member.getId(), target);
            Integer shown = gauges.get(member.getId());
            int current = shown != null ? shown : 0;
            // Each call moves the shown value by half the gap, and the extra ±1 rounds that half
            // away from zero so the value lands exactly: 0 toward 10 goes 5, 8, 9, 10, where plain
            // halving would stop at 9.
            gauges.put(member.getId(), current + (value - current + (value > current ? 1 : (value < current ? -1 : 0))) / 2);
        }
    }

    public final void drawGauges(Vector<ChatTarget> members) {
        int avatarUuid = NativeConnection.getAvatarUUID();
        int drawn = 0;
        GlGraphics.setDrawColor(-1);
        for (ChatTarget member : members) {
            // The player's own avatar gets no gauge, and drawn counts only the members shown, so
            // their bars hp_ber0, hp_ber1 and on stay consecutive.
            if (member == null || member.getId() == avatarUuid) {
                continue;
            }
            Integer value = gauges.get(member.getId());
            int[] bar = NativeUImanager.getPartsPosition("/ui/partylist.dat", "hp_ber" + drawn);
            GlGraphics.drawText(String.valueOf(value != null ? value : 0), bar[2], bar[1]);
            drawn++;
        }
    }
}
