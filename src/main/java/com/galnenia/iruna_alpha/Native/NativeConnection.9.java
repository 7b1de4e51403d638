package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.MonsterAttackInfo;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.SocialEntryList;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.action.SkillActionQueue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Decodes byte buffers returned by native calls into Java model objects. DataInputStream reads
 * them big-endian, so the field order here must match the native layout exactly.
 */
public class NativeConnection {
    private static String lastMessage = "";

    public static void updateItemList() {
        try {
            // The snapshot must be taken before clearAll. Without it there would be nothing left
            // to compare bound state or copy weights from. Only items in this category can carry
            // anything over.
            Vector<Item> tempList = ItemInventory.getInstance().getItemsByCategory(6, 2);
            ItemInventory.getInstance().clearAll();

            byte[] nativeList = getItemList();

            ByteArrayInputStream byteStream = new ByteArrayInputStream(nativeList);
            DataInputStream dataStream = new DataInputStream(byteStream);
            int listSize = dataStream.readInt();
            ItemData tempData;

            // Each record is 26 bytes, read in this fixed order: tid, uid, slot byte, coreb short,
            // two core ints, attack short, defense short, refine byte, weight short. Every field
            // is read before any check, so skipped records still leave the stream aligned for the
            // next one.
            for (int i2 = 0; i2 < listSize; i2++) {
                int tid = dataStream.readInt();
                int uid = dataStream.readInt();
                byte slot = dataStream.readByte();
                short coreb = dataStream.readShort();
                int[] cores = new int[2];

                for (int i4 = 0; i4 < cores.length; i4++) {
                    cores[i4] = dataStream.readInt();
                }

                short attack = dataStream.readShort();
                short defense = dataStream.readShort();
                byte rlevel = dataStream.readByte();
                short dweight = dataStream.readShort();
                Item newItem = new Item(tid, uid, slot, coreb);
                // When no item data exists for tid, the record is consumed but the item is never
                // added to the inventory.
                tempData = getItem(tid);

                if (tempData != null) {
                    newItem.setRarity(tempData.rarity);
                    newItem.setSubType(tempData.subType);
                    newItem.setCategory(tempData.category);
                    newItem.setStar(dweight);

                    // Stackable items keep only the basic fields. An alcrysta gets its attack
                    // whether or not it is stackable.
                    if (!newItem.isStackable()) {
                        newItem.setSlots(cores);
                        newItem.setAttack(attack);
                        newItem.setDefense(defense);
                        newItem.setRefineLevel(rlevel);
                    }

                    if (newItem.isAlcrysta()) {
                        newItem.setAttack(attack);
                    }

                    // carry over the weight of the same item from the previous list and report lock changes
                    for (int i4 = 0; i4 < tempList.size(); i4++) {
                        // Items are matched by uid alone. The first snapshot entry with the same
                        // uid wins.
                        if (tempList.get(i4).getUid() != uid) {
                            continue;
                        }

                        if (tempList.get(i4).isBound() == false
                                && newItem.isBound() == true) {
                            ChatLogView.getInstance().addMessage(
                                    7,
                                    0,
                                    String.format(ISFramework.getString("format_native_lock"),
                                            new Object[] { tempData.name }));
                        } else if (tempList.get(i4).isBound() == true
                                && newItem.isBound() == false) {
                            ChatLogView.getInstance().addMessage(
                                    7,
                                    0,
                                    String.format(ISFramework.getString("format_native_unlock"),
                                            new Object[] { tempData.name }));
                        }

                        newItem.setWeight(tempList.get(i4).getWeight());

                        break;
                    }

                    ItemInventory.getInstance().addItem(newItem);
                }
            }

            // After the item records comes a count of removals, each one 8 bytes (tid, uid).
            int removeCount = dataStream.readInt();

            for (int i5 = 0; i5 < removeCount; i5++) {
                int tid = dataStream.readInt();
                int uid = dataStream.readInt();

                // When the inventory holds no item with this tid and uid, the removal goes to the
                // cram list instead, keyed by tid only.
                if (!ItemInventory.getInstance().removeItem(tid, uid)) {
                    removeItemFromCramList(tid);
                }
            }

            // Cram cleanup runs only when this update removed something and nothing of category
            // (6, 26) remains. The queue is processed before the cram items are dropped.
            if ((removeCount > 0)
                    && (ItemInventory.getInstance().getItemsByCategory(6, 26)
                            .size() == 0)) {

                ChatLogView.getInstance().addMessage(8, 0,
                        ISFramework.getString("native_cant_get_item_exchange"));
                ItemInventory.getInstance().processCramQueue();
                ItemInventory.getInstance().removeAllCram();
                ItemInventory.getInstance().getCramItems().clear();
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e6) {
            CrashReporter.reportException(e6);
        }

        // This runs even when parsing failed. In that case the inventory may be left cleared or
        // only partly refilled.
        ShortcutManager.getInstance().tickCells();
    }

    public static void sendEmotion(int type) {
        // A sit or stand id first sets the continuous state (0 for stand, 1 for sit), then clears
        // any loop with id 0 before playing the motion. A looped id is only sent as the loop id
        // and is never played through emotion().
        boolean sitFlag = MotionManager.getInstance().isSitId(type);
        boolean standFlag = MotionManager.getInstance().isStandId(type);

        if (sitFlag || standFlag) {
            continuousEmotion(standFlag ? 0 : 1);
            SendLoopEmotionIDToServer(0);
            emotion(type);
        } else if (MotionManager.getInstance().isLooped(type)) {
            SendLoopEmotionIDToServer(type);
        } else {
            // A one-shot motion also clears the current loop first.
            SendLoopEmotionIDToServer(0);
            emotion(type);
        }
    }

    private static void showSkillEffect(DataInputStream input) throws IOException {
        int uuId = input.readInt();
        int myuuId = PlayerAvatar.getInstance().getAvatarUuid();
        Character mona = FigureManager.getInstance().getFigure(uuId);
        // A party member always gets the effect. Other figures get it only when getPartyOnly() is
        // true.
        ChatTarget chatTarget = PlayerData.getInstance().getPartyList().findById(uuId);

        // This test guarantees mona is non-null in both of the non-self branches below.
        if ((myuuId == uuId) || (mona != null)) {
            if (myuuId == uuId) {
                EffectManager.getInstance().addEffectById(7027, 1,
                        PlayerAvatar.getInstance().getPosition(), Vector3.ONE);
            } else if (chatTarget != null) {
                EffectManager.getInstance().addEffectById(7027, 1, mona.getPosition(),
                        Vector3.ONE);
            } else if (FigureManager.getInstance().getPartyOnly()) {
                EffectManager.getInstance().addEffectById(7027, 1, mona.getPosition(),
                        Vector3.ONE);
            }
        }
    }

    /**
     * Uses the same 26-byte record layout as updateItemList. On an exception, the items parsed so
     * far are still returned.
     */
    public static Vector<Item> getStorageItems(int storageId) {
        Vector<Item> vector = new Vector<Item>();
        try {
            byte[] nativeList = getStorageItemData(storageId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(nativeList);
            DataInputStream stream = new DataInputStream(byteStream);
            int listSize = stream.readInt();

            for (int i1 = 0; i1 < listSize; i1++) {
                int tid = stream.readInt();
                int uid = stream.readInt();
                byte slot = stream.readByte();
                short coreb = stream.readShort();
                int[] cores = new int[2];

                for (int i6 = 0; i6 < cores.length; i6++) {
                    cores[i6] = stream.readInt();
                }

                short attack = stream.readShort();
                short defense = stream.readShort();
                byte rlevel = stream.readByte();
                short dweight = stream.readShort();
                Item newItem = new Item(tid, uid, slot, coreb);
                newItem.setStar(dweight);
                ItemData itemData = getItem(tid);
                newItem.setName(itemData.name);
                newItem.setComment(itemData.comment);
                newItem.setCategory(itemData.category);
                newItem.setFlags(itemData.flags);
                newItem.setPrice(itemData.price);

                if (!newItem.isStackable()) {
                    newItem.setSlots(cores);
                    newItem.setAttack(attack);
                    newItem.setDefense(defense);
                    newItem.setRefineLevel(rlevel);
                }

                if (newItem.isAlcrysta()) {
                    newItem.setAttack(attack);
                }

                // split stacks of more than 99 into separate entries of 99
                if (newItem.isStackable() && newItem.getSlotCount() > 99) {
                    while (newItem.getSlotCount() > 99) {
                        Item tempItem = newItem.copy();
                        tempItem.setSlotCount((short) 99);
                        newItem.setSlotCount((short) (newItem.getSlotCount() - 99));
                        vector.add(tempItem);
                    }
                }

                vector.add(newItem);
            }
        } catch (Exception e6) {
            CrashReporter.reportException(e6);
        }

        return vector;
    }

    /**
     * Refills the island bag from the same item list buffer, looking names up with getIslandItem.
     * Records without island data are skipped.
     */
    public static void reloadItemCache() {
        try {
            com.galnenia.iruna_alpha.island.ItemInventory.getInstance().clearBagItems();
            byte[] nativeList = getItemList();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(nativeList);
            DataInputStream dataStream = new DataInputStream(byteStream);
            int listSize = dataStream.readInt();
            ItemData itemData;

            for (int i2 = 0; i2 < listSize; i2++) {
                int tid = dataStream.readInt();
                int uid = dataStream.readInt();
                byte slot = dataStream.readByte();
                short coreb = dataStream.readShort();
                int[] cores = new int[2];

                for (int i4 = 0; i4 < cores.length; i4++) {
                    cores[i4] = dataStream.readInt();
                }

                // attack, defense and refine level are not used here
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readByte();
                short dweight = dataStream.readShort();
                com.galnenia.iruna_alpha.island.ItemInfo newItem = new com.galnenia.iruna_alpha.island.ItemInfo(
                        tid, uid, slot, coreb);
                itemData = getIslandItem(tid);

                if (itemData != null) {
                    newItem.setRarity(itemData.rarity);
                    newItem.setSubType(itemData.subType);
                    newItem.setCategory(itemData.category);
                    newItem.setStar(dweight);
                    com.galnenia.iruna_alpha.island.ItemInventory.getInstance().addItem(
                            newItem);
                }
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e6) {
            CrashReporter.reportException(e6);
        }
    }

    /**
     * Layout: base int, rank byte, target count int. Then one 18-byte record per target: uuId,
     * value, param1 and flags ints, followed by a reflection short.
     */
    private static void showAttackResult(DataInputStream input) throws IOException {
        int mrouuId = PlayerAvatar.getInstance().getAvatarUuid();
        SocialEntryList chats = PlayerData.getInstance().getPartyList();
        int base = input.readInt();
        // Masking reads the byte unsigned, so a raw -1 becomes 255.
        int rank = input.readByte() & 255;
        BattleUnit monster = MonsterManager.getInstance().getMonsterById(base);

        if (monster == null) {
            // When the monster is not already managed, it is loaded here. Without a monster, the
            // name falls back to unknown_enemy and no attack-type lines are added.
            monster = loadMonster(base, false);
        }

        MonsterAttackInfo entryData = null;

        if (monster != null) {
            // The spawn data is keyed by the skill id modulo 100 together with the rank, e.g.
            // skill id 1234 with rank 3 looks up (34, 3).
            entryData = MonsterManager.getInstance().getSpawnData(
                    monster.getSkillId() % 100, rank);
        }

        int enemyLength = input.readInt();
        String name = ISFramework.getString("unknown_enemy");

        if (monster != null) {
            name = monster.getName();
        }

        Vector<String> vector = new Vector<String>();
        // The default of 200 is used only if there are no targets, and then no lines are queued.
        int delay = 200;

        for (int num = 0; num < enemyLength; num++) {
            int uuId = input.readInt();
            int value = input.readInt();
            int param1 = input.readInt();
            int flags = input.readInt();
            short reflection = input.readShort();
            boolean party = chats.findById(uuId) != null;

            if (num == 0) {
                // Only the first target's query sets the delay, and every later target and all
                // queued chat lines reuse it. For example, a query result of 800 gives a delay of
                // 300, receiveAttack gets 800, and the log lines are timed at 300.
                delay = MonsterManager.getInstance().queryMonster(uuId, base, value,
                        rank, flags) - 500;
            }

            if (uuId == mrouuId) {
                PlayerAvatar.getInstance().setAttacker(monster);
                PlayerAvatar.getInstance().receiveAttack(param1, delay + 500);

                // The range or girth notice is only added when this player is not the first
                // target. It goes at the front of the log, and bit 16 takes precedence over bit 8.
                if ((entryData != null) && (num != 0)) {
                    boolean boltra = (entryData.attackType & 16) != 0;

                    if (boltra) {
                        vector.insertElementAt(String.format(
                                ISFramework.getString("format_native_range_attack_from"),
                                new Object[] { name }), 0);
                    } else if ((entryData.attackType & 8) != 0) {
                        vector.insertElementAt(String.format(
                                ISFramework.getString("format_native_girth_attack_from"),
                                new Object[] { name }), 0);
                    }
                }
            }

            StringBuilder builder = new StringBuilder();
            Character follower = FigureManager.getInstance().getFigure(uuId);

            // All of this target's fields have already been read, so skipping it keeps the stream
            // aligned.
            if ((mrouuId != uuId) && (follower == null)) {
                continue;
            }

            // A zero value counts as a miss only while bit 32 is clear. With bit 32 set, a zero
            // value goes through the damage path, where bit 64 adds a MISS text for this player.
            if ((value == 0) && ((flags & 32) == 0)) {
                if (mrouuId == uuId) {
                    if ((flags & 4) != 0) {
                        vector.add(ISFramework.getString("native_devotion"));
                    } else if ((flags & 16) != 0) {
                        EffectManager.getInstance().addShortEffect(uuId, delay);
                    }

                    if ((flags & 64) != 0) {
                        DamageTextManager.showText(
                                PlayerAvatar.getInstance().getPosition(), -8388480,
                                "MISS", (byte) 1);
                    } else {
                        DamageTextManager.showText(
                                PlayerAvatar.getInstance().getPosition(), -65536, "MISS",
                                (byte) 1);
                    }

                    BalanceDebugMenu.getInstance().logAttack(base,
                            DamageKind.NORMAL_DAMAGE, -1, false, 0);
                } else {
                    if (party) {
                        if ((flags & 64) != 0) {
                            DamageTextManager.showText(follower.getPosition(), -8388480,
                                    "MISS", (byte) 2);
                        } else {
                            DamageTextManager.showText(follower.getPosition(), -65536,
                                    "MISS", (byte) 2);
                        }
                    } else if (FigureManager.getInstance().getPartyOnly()) {
                        DamageTextManager.showText(follower.getPosition(), -65536, "MISS",
                                (byte) 15);
                    }

                    if ((flags & 16) != 0) {
                        EffectManager.getInstance().addShortEffect(uuId, delay);
                    }
                }
            } else {
                boolean mine;

                if (mrouuId == uuId) {
                    mine = true;
                } else {
                    // Past the check above, follower is non-null for every non-self target. A
                    // follower with an empty name is skipped entirely.
                    if ((follower != null)
                            && (follower.getName().length() > 0)) {
                        mine = false;
                    } else {
                        continue;
                    }
                }

                boolean critical = (flags & 2) != 0;

                if (mrouuId == uuId) {
                    if ((flags & 8) != 0) {
                        vector.add(ISFramework.getString("native_parry"));
                        // Parry and magic parry both play the effect of skill 7043 at level 1 and
                        // queue that skill as an action.
                        ItemData2 skill = getSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getRotation().getAngle(), 0.0F, -1.0F);
                        SkillActionQueue.getInstance().add(skill, 0);
                    }

                    if ((flags & 256) != 0) {
                        vector.add(ISFramework.getString("native_magic_parry"));
                        ItemData2 skill = getSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getRotation().getAngle(), 0.0F, -1.0F);
                        SkillActionQueue.getInstance().add(skill, 0);
                    }

                    // The reflect-end lines appear only when messageMode is 0, flag bit 1 is set
                    // and count(107) is positive.
                    if (GameConfig.messageMode == 0 && (flags & 1) != 0
                            && WarpController.getInstance().getCount(107) > 0) {
                        ItemData2 skill = getSkill(7103, false);
                        String reflect = String.format(ISFramework.getString("skill_reflect"));
                        ChatLogView.getInstance().addMessage(8, 0,
                                reflect + ISFramework.getString("skill_end_effect"));
                        String endMessage = String.format(ISFramework.getString("format_skill_end"),
                                skill.getName());
                        ChatLogView.getInstance().addMessage(10, 0, endMessage);
                    }

                    if ((flags & 64) != 0 && value == 0) {
                        DamageTextManager.showText(
                                PlayerAvatar.getInstance().getPosition(), -32768, "MISS",
                                (byte) 1);
                    }

                    if ((flags & 128) != 0) {
                        EffectManager.getInstance().addShortEffect(uuId, delay);
                    }

                    DamageTextManager.showDamage(PlayerAvatar.getInstance().getPosition(), -65536,
                            value, delay, (byte) 1);
                } else if (party) {
                    if ((flags & 8) != 0 && follower != null) {
                        vector.add(String.format(ISFramework.getString("skill_pali"), follower.getName()));
                        ItemData2 skill = getSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                follower.getPosition(), follower.getPosition(),
                                follower.getRotation().getAngle(), 0.0F, -1.0F);
                        SkillActionQueue.getInstance().add(skill, 0);
                    }

                    if ((flags & 256) != 0 && follower != null) {
                        vector.add(String.format(ISFramework.getString("skill_magic_parry"), follower.getName()));
                        ItemData2 skill = getSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                follower.getPosition(), follower.getPosition(),
                                follower.getRotation().getAngle(), 0.0F, -1.0F);
                        SkillActionQueue.getInstance().add(skill, 0);
                    }

                    // The short effect here is attached to this player's uuid, not to the party
                    // member's.
                    if ((flags & 128) != 0) {
                        EffectManager.getInstance().addShortEffect(mrouuId, delay);
                    }

                    if (value == 0) {
                        DamageTextManager.showText(follower.getPosition(), -65536, "MISS",
                                (byte) 2);
                    } else {
                        DamageTextManager.showDamage(follower.getPosition(), -65536, value,
                                delay, (byte) 2);
                    }
                } else if (FigureManager.getInstance().getPartyOnly()) {
                    if (value == 0) {
                        DamageTextManager.showText(follower.getPosition(), -65536, "MISS",
                                (byte) 2);
                    } else {
                        DamageTextManager.showDamage(follower.getPosition(), -65536, value,
                                delay, (byte) 15);
                    }
                }

                if (mine && critical) {
                    builder.append(String.format(ISFramework.getString("format_native_me_receive_critical_damage"),
                            name, value));
                    BalanceDebugMenu.getInstance().logAttack(base,
                            DamageKind.NORMAL_DAMAGE, -1, true, value);
                }

                if (mine && !critical) {
                    builder.append(String.format(ISFramework.getString("format_native_me_receive_normal_damage"),
                            name, value));
                    BalanceDebugMenu.getInstance().logAttack(base,
                            DamageKind.NORMAL_DAMAGE, -1, false, value);
                }

                if (!mine && critical) {
                    builder.append(String.format(ISFramework.getString("format_native_other_receive_critical_damage"),
                            new Object[] { follower.getName(), name, value }));
                }

                if (!mine && !critical) {
                    builder.append(String.format(ISFramework.getString("format_native_other_receive_normal_damage"),
                            new Object[] { follower.getName(), name, value }));
                }

                // Damage lines are logged only for this player and party members. Other figures
                // show floating text only.
                if ((mrouuId == uuId) || (chats.findById(uuId) != null)) {
                    vector.add(builder.toString());
                }

                if ((reflection > 0) && (mrouuId == uuId)) {
                    vector.add(String.format(
                            ISFramework.getString("format_native_reflect_damage"), new Object[] {
                                    name, Short.valueOf(reflection) }));
                }
            }
        }

        // Every queued line uses the single delay fixed by the first target.
        for (int number = 0; number < vector.size(); number++) {
            ChatLogView.getInstance().addTimedMessage(10, 0,
                    vector.get(number), delay);
        }
    }

    public static native void islandAddIsland(short val, int count);

    public static native void islandDestruct(short val);

    public static native void islandFirstLoginSave(short val);

    public static native void islandMove(int num);

    public static native int islandLogin(int num, int num2, String val);

    public static native int islandGetSetting();

    public static native byte[] islandGetSettingData();

    public static native int islandSaveSetting(short[] vals, String name, String admini);

    public static native int islandSaveObj(int[] vals);

    public static native int islandGetOtherList(char val, short val2);

    public static native byte[] islandGetOtherListfromCus();

    public static native int islandGetChargeIslandItemServer();

    public static native void initializePet();

    /**
     * Reloads user data with false, the same call the rest of this class uses for this purpose.
     */
    public static void refreshInventory() {
        loadUserData(false);
    }

    public static native void importMigrationCharacter(String name, short job,
            short kojihp, short kojisp, short je, short tt, short cm);

    public static native void importMigrationStorage(int slots);

    public static native void itemUse(int val);

    /**
     * Invites only players who are not already in the party. Otherwise the invite message is
     * posted to the log.
     */
    public static void invitePartyMember(int id) {
        if (PlayerData.getInstance().getPartyList().findById(id) == null) {
            partyInvite(id);
        } else {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("targetmenu_party_invite"));
        }
    }
}
