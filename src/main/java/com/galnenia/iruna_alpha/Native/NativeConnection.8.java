package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Static bindings into the native client layer. Most getters return a byte buffer that a Java
 * method reads with DataInputStream, which reads big-endian, so field order and widths must match
 * what the native side writes.
 */
public class NativeConnection {
    public static native void getTreasureStateReset();

    public static native void getChatLogHistory(int paramInt);

    public static native void getSavePoint();

    public static native void getItemListinIsland();

    private static native byte[] getProductRecipeData(int paramInt1, int paramInt2);

    private static native int getProductRecipe(int[] paramArrayOfint);

    public static native byte[] getSkillExercise();

    public static native byte[] getSkillExerciseNew();

    public static native byte getEquipStrengthResult();

    public static native byte getEquipAppendResult();

    public static native int getAreaChangeState();

    public static native int getApostoriaState(int paramInt);

    public static native void guildCreate(String paramString);

    public static native char getGuildCreateState();

    public static native int getBlackListComState();

    public static native int getReleaseQuotaRes();

    public static native int getArucristaExtract();

    public static native int getArucristaAttachRes();

    public static native int getEventExeState();

    public static native int getExtraAllocation();

    public static native int getStallAllocation();

    private static native byte[] getStampData();

    public static native int getVendorItemBuyState();

    public static native void getStallVendorSearchData(String paramString);

    public static native int getStallVendorSearchState();

    public static native byte[] getStallVendorSearchResult();

    public static native int getStallMoneyResult();

    public static native void getStallVendorSearchDataWithItemID(int[] paramArrayOfint);

    public static native void getStallVendorSearchDataWithStarAbility(int paramInt1, int paramInt2);

    public static native int getStallDialogUpdateResult();

    public static native int getStallItemBuy();

    public static native int getShopResult();

    public static native int getShopState();

    public static native int getStallUpdateResult();

    public static native int getTreasureState();

    public static native void getTreasure(int paramInt);

    public static native int[] getTreasurePos();

    public static native int[] getTreasureRes();

    public static native int getChangeFlag();

    public static native byte[] getUserStatus();

    public static native int[] getUserTmpStatus();

    private static native byte[] getExtraStatusData();

    private static native byte[] getIgniteStatusData();

    private static native byte[] getReleaseStatusData();

    private static native byte[] getReleaseExpData();

    private static native byte[] getArucristaStatusData();

    private static native byte[] getArucristaChangeData();

    public static native byte[] getMissionData();

    private static native byte[] getEventFlag();

    public static native int getFortuneState();

    public static native int getFortuneParam();

    public static native short getUserJob();

    public static native int getAvatarUUID();

    public static native boolean getProductType(int paramInt);

    public static native boolean getProductPlural(int paramInt);

    public static native int[] getProductProbability(int paramInt);

    public static native int getProductGoodsID(int paramInt);

    public static native int[] getTradeState();

    private static native byte[] getTradeOtherItemList();

    public static native byte[] getStorageItemData(int paramInt);

    public static native byte[] getFriendList();

    public static native byte[] getFortuneInfo();

    private static native byte[] getMialBody(int paramInt, String paramString);

    public static native short getMailItemColor(int paramInt, String paramString);

    public static native int getMigrationCharacterPoint();

    public static native void getStorageItem(int paramInt1, int paramInt2, int paramInt3);

    private static native byte[] getMigrationCharacterList();

    private static native byte[] getMigrationCharacterStatusData();

    private static native byte[] getMigrationStorageListData();

    private static native byte[] getMigrationStorageItemData();

    public static native void getStorageList();

    public static native int getStorageSize(int paramInt);

    public static native int getStorageAllSize();

    public static native String getStorageName(int paramInt);

    public static native void getStorageItemList(int paramInt);

    public static native byte[] getStallDialogData();

    public static native byte[] getStallShelfInfoData();

    public static native byte[] getStallShelfItemListData();

    public static native byte[] getOtherShelfItemListData();

    public static native int getStallState(int paramInt);

    public static native byte[] getBanData();

    private static native byte[] getProductSkillData();

    public static native byte[] getBuffList();

    private static native byte[] getProductResultData();

    private static native byte[] getProductDrawSkillData(int paramInt);

    private static native byte[] getProductDrawMaterialData(int paramInt);

    public static native int getProductState();

    public static native int getRecycleResult();

    public static native byte[] getGroupListData();

    public static native byte[] getGroupInfoData();

    public static native int getGroupJoinResult();

    public static native int getGroupCreateResult();

    public static native int getGroupInviteResult();

    public static native int getGroupRemoveResult();

    public static native int getGroupChatState(int paramInt);

    public static native int getLoginState();

    public static native byte[] getclientDataBin(int paramInt);

    private static native byte[] getDBMonster(int paramInt1, int paramInt2);

    private static native byte[] getDBSkill(int paramInt);

    private static native byte[] getDBSkillByOldID(int paramInt);

    private static native byte[] getDBItem(int paramInt);

    private static native byte[] getDBMonsterAttack(int paramInt);

    private static native byte[] getDBScriptObject(int paramInt1, int paramInt2);

    private static native byte[] getDBIslandItem(int paramInt);

    public static native byte[] getVicinagePosition();

    private static native byte[] getGuildMemberList();

    public static native int getDownloadFileNum();

    public static native int getDownloadedFileNum();

    public static native byte[] getItemList();

    public static native byte[] getAvatarCatalog();

    public static native byte[] getChargeItemList();

    public static native int[] getChargeIslandItemList();

    public static native int getDebugChItemLen();

    public static native byte[] getMonsterData();

    public static native int getPetNewSkill();

    public static native byte[] getPetSkillName(int paramInt);

    public static native void getAroundCookie();

    public static native int getDebugComState();

    private static native byte[] getGroupEraseMemberData();

    private static native byte[] getGroupChangeMasterData();

    private static native byte[] getGroupAddMemberData();

    private static native byte[] getGroupRequestData();

    private static native byte[] getGroupRespondNotJoinData();

    public static native int[] getIslandPoint();

    public static native byte[] getMonster(int paramInt);

    public static native int getChargeItemNetStatus();

    public static native byte[] getChatInfo();

    public static native byte[] getChatHistory();

    public static native int getChatHistoryComState();

    public static native byte[] getEquipList();

    public static native int getAccompanyPet();

    public static native byte[] getCultivationData();

    public static native int getCultivationNetState(int paramInt);

    public static native byte[] getPetListData();

    public static native int getMiniMailMax();

    public static native int getMiniMailError();

    public static native int getPetNetState();

    public static native byte[] getCultivationInitDataList();

    public static native byte[] getCultivationHarvestItemData();

    public static native int getRecipeLevel(int paramInt);

    public static native byte[] getServerList();

    public static native int getSkillState();

    public static native int getSkillPreparationState();

    public static native int getPetHouseComState();

    private static native byte[] getServerEventRequest();

    public static native byte[] getPlayerFigure();

    public static native byte[] getMonsterPosition();

    public static native byte[] getblacklistList();

    public static native int getArucristaPage();

    public static native int[] getWarpArea();

    public static native byte[] getServerNotice();

    private static native byte[] getMonsterHyperMode();

    public static native String getMigrationError();

    public static native int getMigrationCharacterConnect();

    public static native int getMigrationStorageConnect();

    public static native int getMigrationState();

    public static native byte[] getServerValue();

    public static native byte[] getServerMessage();

    public static native int[] getPlanterObjDataList();

    public static native int getislandState();

    public static native int getislandError();

    public static native byte[] getislandListfromNative();

    public static native byte[] getHarvestList();

    private static native byte[] getIslandMonsterData(int paramInt);

    public static native int[] getislandObj();

    public static native int getislandPointState();

    public static native int getislandChargeItemState();

    public static native byte[] getIslandPetListNative();

    public static native byte[] getSkillList();

    public static native byte[] getPartyInvite();

    public static native byte[] getPartyList();

    public static native byte[] getGMCommand();

    public static native int getPetDropItem();

    private static native byte[] getMiniMailTitleList();

    public static native int getPetState(int paramInt);

    public static native byte[] getStartPoint();

    public static native byte[] getPetTrainingResult();

    public static native int getEnviromentValue(int paramInt);

    public static native byte[] getAESKey();

    private static native byte[] getPetHealData();

    private static native byte[] getPetAttackDamageData();

    private static native byte[] getPetHpMpChangeData();

    private static native byte[] getPetDamageData();

    public static native byte[] getLogoutTimer();

    public static native int guildSkillCheckGuildStorageStatus();

    public static native int guildSkillGetChangeFlag();

    public static native void guildSkillCloseGuildStorage();

    public static native void guildSkillDepositGuildStorageItem(int paramInt1, int paramInt2);

    public static native void guildSkillGetGuildStorageList();

    public static native void guildSkillLevelUpSkill(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

    private static native byte[] getGuildInfomation();

    public static native byte[] getGuildSkillInformation();

    public static native byte[] getGuildLevelInformation();

    public static native void guildSkillResetSkill();

    public static native byte[] getGuildStorageItemData();

    public static native void guildSkillWithdrawGuildStorageItem(int paramInt1, int paramInt2);

    public static native byte[] getGuildSkillPortalInformation();

    public static native void guildSkillSetPortal();

    public static native void guildSkillUseRationing();

    public static native void guildSkillUsePortal();

    public static native void guildAssignment(int paramInt);

    public static native void guildChangeAuthority(int paramInt, char paramChar);

    public static native void guildDissolution();

    public static native void guildInvite(int paramInt);

    public static native void guildJoin(int paramInt);

    public static native void guildKick(int paramInt);

    public static native void guildLaterJoin(int paramInt);

    public static native void guildList();

    public static native void guildNotJoin(int paramInt);

    public static native void guildPromote();

    public static native void guildRemove();

    /**
     * Applies one monster update buffer. The buffer has five sections in a fixed order, each
     * starting with an int count: id changes, status updates, movement, status flags and removals.
     * A count of zero skips that section, but its count field must still be present.
     */
    public static void applyMonsterData() {
        try {
            byte[] changedata = getMonsterData();
            ByteArrayInputStream bin = new ByteArrayInputStream(changedata);
            DataInputStream din = new DataInputStream(bin);
            MonsterManager mm = MonsterManager.getInstance();
            TargetEffect tab = TargetEffect.getInstance();
            // These three ids are read once, before any records. Retargeting inside the loop does
            // not change the values that later records are compared against.
            int mid = PlayerData.getInstance().getCharacter().getId();
            int id_ = PlayerAvatar.getInstance().getTargetMonsterId();
            int sub_id_ = PlayerAvatar.getInstance().getSecondTargetId();
            // Section 1 has records of three ints: old id fm, new id to, and fuid, which is
            // compared with the player's own character id.
            int cnt = din.readInt();
            for (int i = 0; i < cnt; i++) {
                int fm = din.readInt();
                int to = din.readInt();
                int fuid = din.readInt();
                BattleUnit mon = mm.getMonster(fm);
                BattleUnit new_mon = mm.getMonster(to);
                // An unknown old id is loaded on demand. If that fails, mon stays null and the
                // branches below that check new_mon run instead.
                if (mon == null) {
                    mon = loadMonster(fm, false);
                }
                if (mon != null) {
                    if (new_mon == null) {
                        // The new id is not yet in use. If the target effect is locked on the old
                        // id, the player's own records move the monster and the target to the new
                        // id. For anyone else only the hit count is set, from the new id.
                        if (tab.getMode() == 1 && tab.getTargetId() == fm) {
                            if (fuid == mid) {
                                mm.replaceMonsterId(fm, to, fuid);
                                tab.setTarget(to, 1);
                                tab.setActive(false);
                            } else {
                                mon.setHitCount(to);
                            }
                        } else if (mon.isRunning()) {
                            mm.replaceMonsterId(fm, to, fuid);
                        } else {
                            loadMonster(to, false);
                        }
                        // Only the player's own records move the avatar's primary and secondary
                        // targets from fm to to.
                        if (fuid == mid) {
                            if (id_ == fm)
                                PlayerAvatar.getInstance().setTargetMonsterId(to);
                            if (sub_id_ == fm)
                                PlayerAvatar.getInstance().setSecondTargetId(to);
                        }
                    } else if (to == fm) {
                        // Same id: a zero fuid releases the monster. Another player's fuid drops
                        // the target effect if it is locked on this monster.
                        if (fuid == 0) {
                            mm.releaseByMonsterId(to);
                        } else if (tab.getMode() == 1 && tab.getTargetId() == to && fuid != mid) {
                            tab.clearTarget();
                        }
                        // The filter is set even after a release, so a zero fuid is stored as
                        // well.
                        mon.setTargetFilter(fuid);
                    } else {
                        // Both ids already exist and differ, so only the old entry is removed.
                        mm.removeById(fm);
                    }
                } else if (new_mon != null) {
                    // The old monster cannot be found or loaded, but the new id exists, so only
                    // the filter is updated.
                    new_mon.setTargetFilter(fuid);
                } else if (GameConfig.networkMode == 1) {
                    // In network mode 1 the old id is used as a type for the lookup, not as an
                    // instance id.
                    BattleUnit monster = MonsterManager.getInstance().findByType(fm);
                    if (monster != null)
                        monster.setHitCount(to);
                } else {
                    // Neither id resolves outside mode 1, so the new id is loaded with the flag
                    // set to true.
                    loadMonster(to, true);
                }
            }
            // Section 2 has records of an int id followed by three bytes.
            cnt = din.readInt();
            for (int j = 0; j < cnt; j++) {
                int tid = din.readInt();
                // Each byte is masked to 0..255. For example, a byte of -1 becomes 255, not -1.
                int status = din.readByte() & 0xFF;
                int hp = din.readByte() & 0xFF;
                int strength = din.readByte() & 0xFF;
                BattleUnit battleUnit = mm.getMonster(tid);
                if (battleUnit == null)
                    battleUnit = loadMonster(tid, false);
                if (battleUnit != null)
                    battleUnit.addPending(status, hp, strength);
            }
            cnt = din.readInt();
            for (int k = 0; k < cnt; k++) {
                int tid = din.readInt();
                BattleUnit battleUnit = mm.getMonster(tid);
                if (battleUnit == null)
                    battleUnit = loadMonster(tid, false);
                // The five movement fields are read whether or not the monster was found. This
                // keeps the next record aligned with the stream.
                short mid_ = din.readShort();
                // The values are divided as ints before the float conversion, so only whole units
                // remain. For example, 640 and 700 both become 2.0.
                float max_move = din.readInt() / 256;
                float last_id = din.readInt() / 256;
                float col = din.readInt() / 256;
                float row = din.readInt() / 256;
                if (battleUnit != null) {
                    // The short is scaled by 100. For example, 5 is passed as 500.
                    battleUnit.moveTowards(max_move, last_id, col, row, (mid_ * 100));
                }
            }
            // Section 4 has pairs of an int id and an int flag word.
            cnt = din.readInt();
            for (int m = 0; m < cnt; m++) {
                int tid = din.readInt();
                int beat_width = din.readInt();
                BattleUnit mon_3 = mm.getMonster(tid);
                if (mon_3 == null) {
                    mon_3 = loadMonster(tid, false);
                }
                if (mon_3 != null)
                    mon_3.setStatusFlags(beat_width);
            }
            // Section 5 has an int id for each monster to remove.
            cnt = din.readInt();
            for (int n = 0; n < cnt; n++) {
                int deadMonsterID = din.readInt();
                MonsterManager.getInstance().removeById(deadMonsterID);
            }
            din.close();
            bin.close();
        } catch (Exception e) {
            // Any exception, including a buffer that ends early, skips the rest of the buffer.
            // Updates applied before it stay in place.
            CrashReporter.reportException(e);
        }
    }

    // Shows ailment or trap damage dealt to a monster: chat message, effects and damage text.
    private static void applyAilmentEffect(DataInputStream din) throws IOException {
        // Record layout is int monster id, short type, int amount. All three are read before the
        // lookup, so the caller's stream stays aligned even when nothing is shown.
        int mobID = din.readInt();
        short type = din.readShort();
        int drawAmout = din.readInt();
        BattleUnit mob = MonsterManager.getInstance().getMonster(mobID);
        if (mob == null)
            mob = loadMonster(mobID, false);
        // A monster that cannot be found or loaded still consumes its record but produces no
        // output.
        if (mob != null) {
            String mobnm = mob.getName();
            String message = null;
            ItemData2 skill = null;
            Vector3 v = new Vector3(1.0F, 1.0F, 1.0F);
            // Types without a case below produce no output.
            switch (type) {
                case 1:
                    // This format takes the name first, then the amount.
                    message = String.format(ISFramework.getString("format_native_bleed_damage"), new Object[]{mobnm,
                                    Integer.valueOf(drawAmout)});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                    DamageTextManager.addDamageWithOffset(mob.getPosition(), -7405568, drawAmout, 0, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.STATUS_AILMENT_DAMAGE, 16384, false, drawAmout);
                    break;
                case 2:
                    skill = loadSkill(7082, false);
                    EffectManager.getInstance().addSkillEffectAt(skill, PlayerAvatar.getInstance()
                            .getPosition(), mob.getPosition(), PlayerAvatar.getInstance().getAvatarUuid(), 0.0F);

                    SePlayer.getInstance().play(skill, 0);
                    // This format takes the amount first, then the name. Arguments must follow
                    // each string's own order.
                    message = String.format(ISFramework.getString("format_skill_give_arearaindamage"), new Object[]{
                                Integer.valueOf(drawAmout), mobnm});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                    DamageTextManager.addDamageWithOffset(mob.getPosition(), -32768, drawAmout, 0, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.STATUS_AILMENT_DAMAGE, 512, false, drawAmout);
                    break;
                case 12:
                    message = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), new Object[]{
                                ISFramework.getString("skill_spellburst")});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                // Case 12 has no break. After the spell burst announcement it also runs all of
                // case 11: effect, sound, message, damage text and log.
                case 11:
                    skill = loadSkill(7356, false);
                    skill.setDurability(17356);
                    EffectManager.getInstance().addSkillEffectAt(skill, PlayerAvatar.getInstance()
                            .getPosition(), mob.getPosition(), PlayerAvatar.getInstance().getAvatarUuid(), 0.0F);

                    SePlayer.getInstance().play(skill, 0);
                    message = String.format(ISFramework.getString("format_skill_give_curseraindamage"), new Object[]{
                                Integer.valueOf(drawAmout), mobnm});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                    DamageTextManager.addDamageWithOffset(mob.getPosition(), -32768, drawAmout, 0, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7356, false, drawAmout);
                    break;
                case 4:
                    skill = loadSkill(7229, false);
                    // Cases 4 and 5 differ only in the message string, the colour value and the
                    // critical flag that is logged.
                    if (skill != null) {
                        EffectManager.getInstance().addEffect(skill.getDurability(), 2, 1, mob
                                .getPosition(), mob.getPosition(), 0.0F);

                        message = String.format(ISFramework.getString("skill_makibishi_damage"), new Object[]{mob.getName(),
                                        Integer.valueOf(drawAmout)});
                        ChatLogView.getInstance().addMessage(10, 0, message);
                        DamageTextManager.addDamageWithOffset(mob.getPosition(), -1, drawAmout, 0, (byte) 1);
                        BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7229, false, drawAmout);
                    }
                    break;
                case 5:
                    skill = loadSkill(7229, false);
                    if (skill != null) {
                        EffectManager.getInstance().addEffect(skill.getDurability(), 2, 1, mob
                                .getPosition(), mob.getPosition(), 0.0F);

                        message = String.format(ISFramework.getString("skill_makibishi_critical_damage"), new Object[]{mob
                                        .getName(), Integer.valueOf(drawAmout)});
                        ChatLogView.getInstance().addMessage(10, 0, message);
                        DamageTextManager.addDamageWithOffset(mob.getPosition(), -32768, drawAmout, 0, (byte) 1);
                        // The same damage is logged as critical here, while case 4 logs it as
                        // non-critical.
                        BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7229, true, drawAmout);
                    }
                    break;
                case 6:
                    skill = loadSkill(7314, false);
                    if (skill != null) {
                        EffectManager.getInstance();
                        EffectManager.applyStatus(10, 20.0F);
                        // The doubled scale is used for both effects below, the one on the monster
                        // and the one on the player.
                        v = new Vector3(2.0F, 2.0F, 2.0F);
                        EffectManager.getInstance().addEffectWithOffset(skill.getDurability(), 2, 1, mob
                                .getPosition(), mob.getPosition(), 0.0F, -1.0F, 0, v);

                        EffectManager.getInstance().addEffectWithOffset(7003, 1, 1,
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getPosition(),
                                0.0F, -1.0F, 0, v);

                        message = String.format(ISFramework.getString("format_skill_give_damage"), new Object[]{
                                    Integer.valueOf(drawAmout), mob.getName()});
                        ChatLogView.getInstance().addMessage(10, 0, message);
                        // This case queues a fixed sound id instead of playing the skill's own
                        // sound.
                        SePlayer.getInstance().enqueue(36, 0);
                        DamageTextManager.addDamageWithOffset(mob.getPosition(), -1, drawAmout, 0, (byte) 1);
                        // This damage is always logged as critical.
                        BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7314, true, drawAmout);
                    }
                    break;
            }
        }
    }
}
