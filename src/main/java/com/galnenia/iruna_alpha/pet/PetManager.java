/*
 * Keeps the player's pet list and the one pet that accompanies the player. It sends requests to
 * the native side, turns the native replies into chat lines, effects, sounds and damage numbers,
 * and draws the pet gauges. The native side exposes numbered state slots, read with getPetState
 * and written with setPetState. update polls these slots every frame; a slot holding 2 has its
 * data fetched and is then set to 0 or 3, so each reply is handled once. A slot left at 1 times
 * out once its entry in timers passes 10000. load must run before update, drawPetBars or the
 * instruct getters, because it reads the UI part positions and creates petData.
 */
package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.util.Objects;
import java.util.Vector;

/**
 * Singleton reached through getInstance. activePetIndex links the pets list to the gauges, the
 * drawing code and the shareGauge methods.
 */
public final class PetManager {
    /**
     * Sound enqueued with attackSoundDelay when a pet that is not evolved lands an attack.
     */
    private int attackSoundId;
    private int attackSoundDelay;
    private int attackEffectId;
    /**
     * Effect id used for the attack of a pet that is not evolved. Its companion attackEffectParam
     * is also used as the hit sound's delay and as the last argument of the heal effects.
     */
    private int attackEffectParam;
    /**
     * Sound enqueued when an attack result has nonzero damage.
     */
    private int hitSoundId;
    /**
     * Indexed by native state slot number. update uses entries 1, 2, 4 and 6, and a length of 9
     * covers slots 0 through 8. load sets every entry back to zero.
     */
    private double[] timers;
    /**
     * Entry 0 animates the HP bar and entry 1 the MP bar. The constructor creates those two
     * entries, and they are the only ones used.
     */
    private PetGauge[] gaugeBars;
    /**
     * Each result is held only while update handles it, and is set back to null right after.
     */
    private PetAttackDamage petAttackResult;
    private PetAttackDamage petDamageResult;
    /**
     * Replaced by the list the native side returns for slot 7, then emptied once the HP and MP
     * changes have been applied.
     */
    private Vector<PetHpMpChange> skillEvents;
    /**
     * Gets one entry for each slot 5 reply. The list is walked and cleared in the same update
     * call.
     */
    private Vector<PetHealInfo> healEvents;
    /**
     * Filled from petData.entries when slot 0 reaches 2, and emptied by load. Its order defines
     * the indices used by activePetIndex, switchPet and the rows in drawPetBars.
     */
    private Vector<PetEntry> pets;
    /**
     * Stays null until load creates it. Later it is replaced by the list fetched in update, whose
     * instruct field holds the confirmed pet orders.
     */
    private PetData petData;
    /**
     * Editable copy of the confirmed orders, made by getPendingInstruct. update sends it while it
     * differs from petData.instruct. On a slot 4 reply it becomes the confirmed copy; on a timeout
     * it is dropped.
     */
    private PetInstruct pendingInstruct;
    /**
     * A single quad reused for every bar. Each use recolors it, moves it and resizes it before
     * draw.
     */
    private ColorQuad gaugeRenderer;
    /**
     * One rectangle per gauge_str0..gauge_str4 part, read by load. Index 2 minus index 0 is used
     * as the width and index 3 minus index 1 as the height.
     */
    private int[][] gaugePartsPos;
    private int[] petTitlePos;
    private SkillDatabase skillDb;
    /**
     * Index into pets of the accompanying pet, or -1 when none accompanies the player.
     */
    private int activePetIndex;
    /**
     * Frame delta summed while the active pet is alive. Once it passes 300000 the pet is sent home
     * with force. resetTimer sets it back to zero.
     */
    private double returnTimer;
    private static final String[] petListPaths = {"/ui/pet_list.dat"};
    private static final String[] petPartsPaths = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static PetManager instance = new PetManager();
    /**
     * Copied once from GameConfig when the class is initialised. When it is 0, tickPet, load,
     * update, showDropMessage, drawPetBars and release do nothing.
     */
    private static final int enabled = GameConfig.petSystem;

    public static PetManager getInstance() {
        return instance;
    }

    /**
     * Renders only the accompanying pet, and only while the system is enabled and neither the NPC
     * log window nor a warp is active.
     */
    public final void tickPet() {
        if ((enabled != 0) && (!NpcLogWindow.getInstance().isActive()) && (!WarpController.getInstance().isWarpActive())) {
            if (activePetIndex != -1) {
                PetEntry petEntry = this.pets.get(activePetIndex);
                if (petEntry != null) {
                    petEntry.render();
                }
            }
        }
    }

    /**
     * petData is not created here, so getPetInstruct and getPendingInstruct need load to run
     * first.
     */
    private PetManager() {
        this.attackSoundId = 101;
        this.attackSoundDelay = 300;
        this.attackEffectId = 101;
        this.attackEffectParam = 500;
        this.hitSoundId = 102;
        this.timers = new double[9];
        this.gaugeBars = new PetGauge[5];
        for (int i = 0; i < 2; i++) {
            this.gaugeBars[i] = new PetGauge(this);
        }
        this.petAttackResult = null;
        this.petDamageResult = null;
        this.skillEvents = new Vector();
        this.healEvents = new Vector();
        this.pets = new Vector();
        this.pendingInstruct = null;
        this.gaugeRenderer = new ColorQuad(0, 0, 0, 0);
        this.gaugePartsPos = new int[5][4];
        this.skillDb = new SkillDatabase();
        this.activePetIndex = -1;
        this.returnTimer = 0.0D;
    }

    /**
     * Gives all four corners of the quad one color picked by colorType. In drawPetBars, 0 is HP, 1
     * is MP, 2 is exp, 3 is stamina and 5 is a dead pet's or zero-HP bar. Values outside 0 to 6
     * leave the quad's colors as they were.
     */
    public static void applyGaugeColors(ColorQuad colorQuad, byte colorType) {
        switch (colorType) {
            case 0:
                colorQuad.setColorTopRight(255, 197, 93, 66);
                colorQuad.setColorTopLeft(255, 197, 93, 66);
                colorQuad.setColorBottomLeft(255, 197, 93, 66);
                colorQuad.setColorBottomRight(255, 197, 93, 66);
                break;
            case 1:
                colorQuad.setColorTopRight(255, 41, 130, 181);
                colorQuad.setColorTopLeft(255, 41, 130, 181);
                colorQuad.setColorBottomLeft(255, 41, 130, 181);
                colorQuad.setColorBottomRight(255, 41, 130, 181);
                break;
            case 2:
                colorQuad.setColorTopRight(255, 255, 240, 130);
                colorQuad.setColorTopLeft(255, 255, 240, 130);
                colorQuad.setColorBottomLeft(255, 255, 240, 130);
                colorQuad.setColorBottomRight(255, 255, 240, 130);
                break;
            case 3:
                colorQuad.setColorTopRight(255, 0, 247, 58);
                colorQuad.setColorTopLeft(255, 0, 247, 58);
                colorQuad.setColorBottomLeft(255, 0, 247, 58);
                colorQuad.setColorBottomRight(255, 0, 247, 58);
                break;
            // This is the only case whose corners differ: top-left and bottom-right share one
            // color, and top-right and bottom-left share the other.
            case 4:
                colorQuad.setColorTopRight(255, 0, 140, 160);
                colorQuad.setColorTopLeft(255, 0, 160, 180);
                colorQuad.setColorBottomLeft(255, 0, 140, 160);
                colorQuad.setColorBottomRight(255, 0, 160, 180);
                break;
            case 5:
                colorQuad.setColorTopRight(255, 0, 255, 255);
                colorQuad.setColorTopLeft(255, 0, 255, 255);
                colorQuad.setColorBottomLeft(255, 0, 255, 255);
                colorQuad.setColorBottomRight(255, 0, 255, 255);
                break;
            case 6:
                colorQuad.setColorTopRight(255, 150, 0, 24);
                colorQuad.setColorTopLeft(255, 150, 0, 24);
                colorQuad.setColorBottomLeft(255, 150, 0, 24);
                colorQuad.setColorBottomRight(255, 150, 0, 24);
        }
    }

    /**
     * Linear search. Returns the first pet with a matching id, so with duplicate ids the lowest
     * index wins. Returns -1 when no pet matches.
     */
    private int indexOfPet(int petId) {
        for (int i = 0; i < this.pets.size(); i++) {
            if (this.pets.get(i).getPetId() == petId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends the accompany request only when a different pet is asked for and slot 1 is at 0. This
     * keeps a request from being sent again while one is waiting. The reply is handled in update
     * under slot 1 state 2.
     */
    private void summonPet(int index) {
        if ((this.activePetIndex != index) && (NativeConnection.getPetState(1) == 0)) {
            NativeConnection.PetAccompany(this.pets.get(index).getPetId());
        }
    }

    /**
     * Steps the pending attackAction through 0, 1 and 2 and back to 0, then posts the name of the
     * chosen action. Example: 2 becomes 3, which wraps to 0 and posts the attack message. Nothing
     * is sent here; update sends the change once it differs from the confirmed orders. Nothing
     * happens when no confirmed orders exist yet.
     */
    public static void cycleInstruct() {
        PetInstruct pendingInstruct = getInstance().getPendingInstruct();
        if (pendingInstruct != null) {
            pendingInstruct.attackAction++;
            if (pendingInstruct.attackAction > 2) {
                pendingInstruct.attackAction = 0;
            }
            switch (pendingInstruct.attackAction) {
                case 0:
                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("shortcut_pet_instruct_info"), ISFramework.getString("pet_action_attack")));
                    break;
                case 1:
                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("shortcut_pet_instruct_info"), ISFramework.getString("pet_action_cover")));
                    break;
                case 2:
                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("shortcut_pet_instruct_info"), ISFramework.getString("pet_action_heal")));
            }
        }
    }

    public final PetEntry getPet(int index) {
        return this.pets.get(index);
    }

    /**
     * Asks the native side to send the active pet home. This needs a pet to accompany the player,
     * slot 6 to be at 0, and either force or the absence of effect 7011. update's automatic return
     * passes true, so effect 7011 cannot hold that pet.
     */
    public final void returnPet(boolean force) {
        if ((this.activePetIndex != -1) && (NativeConnection.getPetState(6) == 0) && ((force) || (!BattleEventHandler.getInstance().hasEffect7011()))) {
            NativeConnection.PetReturn();
        }
    }

    /**
     * Stat 2 times 15, plus level times 5 halved with integer division, plus warp value 116 cut to
     * a short. Example: stat 10 and level 7 give 150 + 35/2 = 150 + 17 = 167 before the warp value
     * is added. A warp value beyond 16 bits wraps before it is added.
     */
    public final int getPetPower(int index) {
        PetEntry petEntry = this.pets.get(index);
        int iPower = petEntry.getStat(2) * 15;
        int power = iPower + petEntry.getLevel() * 5 / 2;
        return power + (short) WarpController.getInstance().getValue(116);
    }

    /**
     * Loads the pet list UI and the pet skill data, and resets every pet field to its empty state.
     * A slot 0 reply in a later update then refills pets.
     */
    public final void load() {
        if (enabled != 0) {
            for (String petListPath2 : petListPaths) {
                NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, petListPath2, petPartsPaths[0], 2.0F);
                NativeUImanager.AddBmpFile(AppConstants.externalDataDir, petListPath2, petPartsPaths[1]);
            }
            // The part positions are read while frame 1, the frame drawn for the active pet, is
            // shown. Frame 0 is restored afterwards.
            NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
            this.petTitlePos = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "pm1_str");
            for (int i = 0; i < 5; i++) {
                this.gaugePartsPos[i] = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "gauge_str" + i);
            }
            NativeUImanager.gotoFrame("/ui/pet_list.dat", 0);
            this.petAttackResult = null;
            this.petDamageResult = null;
            this.skillEvents.clear();
            this.healEvents.clear();
            this.pets.clear();
            this.petData = null;
            this.petData = new PetData();
            for (int i = 0; i < this.timers.length; i++) {
                this.timers[i] = 0.0D;
            }
            this.activePetIndex = -1;
            // A failure while reading the skill database is reported and does not stop the rest of
            // load.
            if (GameConfig.usePetSkillDb == 1) {
                this.skillDb.clear();
                byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/petSkillDB.bin");
                try {
                    this.skillDb.load(data);
                } catch (Exception e) {
                    CrashReporter.reportExceptionWithNote(e, "petSkillDB");
                }
            }
        }
    }

    /**
     * Half the pet's base value plus ten per dual blow level. Example: base 81 and level 3 give 40
     * + 30 = 70.
     */
    public final int getPetHpScale(int index) {
        PetEntry petEntry = this.pets.get(index);
        int dualBlowLevel = PlayerAvatar.getInstance().getDualBlowLevel() * 10;
        return petEntry.getBaseValue() / 2 + dualBlowLevel;
    }

    /**
     * Polls each native pet slot once per frame and reacts to its replies. It then advances every
     * pet and the gauges. Nothing runs while an NPC log window or a warp is active.
     */
    public final void update() {
        if ((enabled != 0) && (!NpcLogWindow.getInstance().isActive()) && (!WarpController.getInstance().isWarpActive())) {
            PetEntry activePet = null;

            // activePet is taken from the index at the start of the frame, and the blocks further
            // down that need a pet use this value.
            if (this.activePetIndex != -1) {
                activePet = this.pets.get(this.activePetIndex);
                if (!activePet.isDead()) {
                    this.returnTimer += FrameClock.getFrameDelta();
                    if (this.returnTimer > 300000.0D) {
                        this.returnTimer = 0.0D;
                        ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("pet_go_home"), activePet.getName()));
                        returnPet(true);
                    }
                }
            }
            switch (NativeConnection.getPetState(0)) {
                case 2:
                    this.petData = NativeConnection.getPetList();
                    // The slot is set to 3 before the loop, so the list is fetched only once. The
                    // new entries are appended to pets; it is load that empties the list.
                    NativeConnection.setPetState(0, 3);
                    for (PetRecord pr : this.petData.entries) {
                        PetEntry pet = new PetEntry(pr);
                        this.pets.add(pet);
                    }
                    break;
                default:
                    break;
            }
            // Slot 1 carries the summon request.
            switch (NativeConnection.getPetState(1)) {
                case 1:
                    this.timers[1] += FrameClock.getFrameDelta();
                    if (this.timers[1] > 10000.0D) {
                        this.timers[1] = 0.0D;
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                        NativeConnection.setPetState(1, 0);
                    }
                    break;
                case 2:
                    this.timers[1] = 0.0D;

                    int newPetId = NativeConnection.getAccompanyPet();
                    // The previous pet's action is saved before activePetIndex changes, so the
                    // newly summoned pet starts with the same action. The value is -1 when no pet
                    // was out.
                    int iAction = this.activePetIndex != -1 ? this.pets.get(this.activePetIndex).getAction() : -1;
                    this.activePetIndex = indexOfPet(newPetId);
                    if (this.activePetIndex != -1) {
                        this.pets.get(this.activePetIndex).resetState();
                        this.gaugeBars[0].reset(this.pets.get(this.activePetIndex).getHp());
                        this.gaugeBars[1].reset(this.pets.get(this.activePetIndex).getMp());
                        this.pets.get(this.activePetIndex).restoreAction(iAction);

                        NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
                    }
                    // The slot goes back to 0 even when the returned id matches no pet. In that
                    // case activePetIndex stays -1.
                    NativeConnection.setPetState(1, 0);
            }

            // Slot 4 carries the update of the pet orders.
            int curStateInstruct = NativeConnection.getPetState(4);

            if (pendingInstruct != null) {
                // Checked every frame. The pending orders are sent once any of the four fields
                // differs from the confirmed orders, slot 4 is at 0, and the current menu scene is
                // not 36. The menu type decides which menu class is asked for its scene.
                if ((petData.instruct != null) && ((petData.instruct.attackAction != pendingInstruct.attackAction) || (petData.instruct.magicRate != pendingInstruct.magicRate) || (petData.instruct.healMasterRate != pendingInstruct.healMasterRate) || (petData.instruct.healMeRate != pendingInstruct.healMeRate)) && (curStateInstruct == 0)) {
                    if (GameConfig.menuType == 1) {
                        if (MenuScene2.getCurrentState() != 36) {
                            NativeConnection.updatePetInstruct(pendingInstruct.attackAction, pendingInstruct.magicRate, pendingInstruct.healMasterRate, pendingInstruct.healMeRate);
                        }
                    } else if (MenuScene.getCurrentScene() != 36) {
                        NativeConnection.updatePetInstruct(pendingInstruct.attackAction, pendingInstruct.magicRate, pendingInstruct.healMasterRate, pendingInstruct.healMeRate);
                    }
                }

                switch (curStateInstruct) {
                    case 1:
                        // A timeout discards the pending orders, so the confirmed ones stay in
                        // force.
                        this.timers[4] += FrameClock.getFrameDelta();
                        if (this.timers[4] > 10000.0D) {
                            this.timers[4] = 0.0D;
                            pendingInstruct = null;
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                            NativeConnection.setPetState(4, 0);
                        }
                        break;
                    case 2:
                        this.timers[4] = 0.0D;
                        // The pet takes the new action only when the action itself changed, not when only
                        // a setting did.
                        if ((petData.instruct != null) && (petData.instruct.attackAction != pendingInstruct.attackAction) && (activePet != null)) {
                            activePet.restoreAction(pendingInstruct.attackAction);
                        }
                        petData.instruct = pendingInstruct;
                        pendingInstruct = null;
                        NativeConnection.setPetState(4, 0);
                }

            }

            // Attack, damage and heal replies are handled only while a pet accompanied the player
            // at the start of the frame.
            if (activePet != null) {
                // Slot 6 carries the return request.
                switch (NativeConnection.getPetState(6)) {
                    case 1:
                        this.timers[6] += FrameClock.getFrameDelta();
                        if (this.timers[6] > 10000.0D) {
                            this.timers[6] = 0.0D;
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                            NativeConnection.setPetState(6, 0);
                        }
                        break;
                    case 2:
                        this.timers[6] = 0.0D;
                        // With no actions left, the pet is cleared and the frame ends here. This
                        // skips the attack, damage, heal and skill handling, the idle updates and
                        // the gauge ticks. Otherwise the slot keeps its value and performAction
                        // runs.
                        if (this.pets.get(this.activePetIndex).getActionCount() == 0) {
                            this.activePetIndex = -1;
                            NativeConnection.setPetState(6, 0);
                            return;
                        } else {
                            this.pets.get(this.activePetIndex).performAction();
                        }
                }

                int attackState = NativeConnection.getPetState(2);

                // The timer runs for any nonzero state, including the 3 set below. After 10000 of
                // frame delta the slot is forced back to 0.
                if (attackState != 0) {
                    this.timers[2] += FrameClock.getFrameDelta();
                    if (this.timers[2] > 10000.0D) {
                        NativeConnection.setPetState(2, 0);
                        this.timers[2] = 0.0D;
                    }
                } else {
                    this.timers[2] = 0.0D;
                }

                if (attackState == 2) {
                    this.petAttackResult = NativeConnection.getPetAttackDamage();
                    NativeConnection.setPetState(2, 3);

                    if (this.petAttackResult != null) {
                        // The result's petId field is used as the monster id for this lookup. The
                        // result is shown only when that monster exists and is running.
                        BattleUnit m = MonsterManager.getInstance().getMonsterById(this.petAttackResult.petId);

                        if ((m != null) && (m.isRunning())) {
                            // Flag bits: 0x1 marks a shield hit, 0x2 a critical hit, and 0x4
                            // whether a chat line is posted. Example: flags 6 posts the critical
                            // line, while flags 2 posts no chat line but still shows the damage
                            // number. The shielded flag is set only when the pet's stamina, cut to
                            // an int, is 0.
                            boolean bShieldHit = (this.petAttackResult.flags & 0x1) != 0;

                            if ((bShieldHit) && ((int) activePet.getStamina() == 0)) {
                                activePet.setShielded(Boolean.valueOf(true));
                            }

                            // An evolved pet uses the effect and sound of AP entry 7501 in place
                            // of the default attack effect and sound. When that entry is missing,
                            // nothing is shown or played.
                            if (activePet.isEvolved()) {
                                ItemData2 item = NativeConnection.getApEntry(7501);
                                if (item != null) {
                                    EffectManager.getInstance().addEffect(item.getDurability(), 2, 2, activePet.getPosition(), m.getPosition(), this.attackEffectParam);
                                    SePlayer.getInstance().play(item, this.attackSoundDelay);
                                }
                            } else {
                                EffectManager.getInstance().addEffect(this.attackEffectId, 2, 2, activePet.getPosition(), m.getPosition(), this.attackEffectParam);
                                SePlayer.getInstance().enqueue(this.attackSoundId, this.attackSoundDelay);
                            }

                            boolean bVisible = (this.petAttackResult.flags & 0x4) != 0;
                            if (bVisible) {
                                boolean bCritical = (this.petAttackResult.flags & 0x2) != 0;
                                if (bCritical) {
                                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_crytical_damage"), activePet.getName(), m.getName(), Integer.valueOf(this.petAttackResult.damage)));
                                } else {
                                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_damage"), activePet.getName(), m.getName(), Integer.valueOf(this.petAttackResult.damage)));
                                }
                            }

                            // Zero damage shows MISS above the monster. Any other value plays the
                            // hit sound and shows the number.
                            if (this.petAttackResult.damage == 0) {
                                DamageTextManager.addText(m.getPosition(), -1, "MISS", (byte) 1);
                            } else {
                                SePlayer.getInstance().enqueue(this.hitSoundId, this.attackEffectParam);
                                DamageTextManager.addDamage(m.getPosition(), -1, this.petAttackResult.damage, (byte) 1);
                            }
                        }
                    }
                    this.petAttackResult = null;
                }

                if (NativeConnection.getPetState(3) == 2) {
                    this.petDamageResult = NativeConnection.getPetDamage();
                    NativeConnection.setPetState(3, 0);

                    // Replies for any pet other than the active one are dropped. For a match,
                    // flags 0 and 1 post a normal or a critical damage line. Flags 2 posts the
                    // devotion lines and plays the effect of AP entry 9003. The damage number is
                    // added whatever the flags value is.
                    if ((this.petDamageResult != null) && (this.petDamageResult.petId == activePet.getPetId())) {
                        switch (this.petDamageResult.flags) {
                            case 0:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_get_damage"), activePet.getName(), Integer.valueOf(this.petDamageResult.damage)));
                                break;
                            case 1:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_get_crytical_damage"), activePet.getName(), Integer.valueOf(this.petDamageResult.damage)));
                                break;
                            case 2:
                                ItemData2 item = NativeConnection.getApEntry(9003);
                                ChatLogView.getInstance().addMessage(10, 0, NativeConnection.getApEntry(7041).getName() + ISFramework.getString("skill_bikkuri"));
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_devotion"), activePet.getName()));

                                if (item != null) {
                                    EffectManager.getInstance().addSkillEffectAt(item, activePet.getPosition(), activePet.getPosition(), PlayerAvatar.getInstance().getAvatarUuid(), 0.0F);
                                    SePlayer.getInstance().play(item, 0);
                                }
                        }
                        DamageTextManager.addDamage(activePet.getPosition(), -65536, this.petDamageResult.damage, (byte) 1);
                    }
                    this.petDamageResult = null;
                }

                // Heal type 1 heals the pet and shows its effect on the pet. Type 2 heals the
                // player and also shows the healed amount there. Other types are ignored.
                if (NativeConnection.getPetState(5) == 2) {
                    this.healEvents.add(NativeConnection.getPetHeal());
                    NativeConnection.setPetState(5, 0);

                    for (PetHealInfo heal : this.healEvents) {
                        switch (heal.type) {
                            case 1:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_heal"), activePet.getName(), activePet.getName(), Integer.valueOf(heal.amount)));

                                ItemData2 item = NativeConnection.getApEntry(5002);
                                if (item != null) {
                                    EffectManager.getInstance().addEffect(item.getDurability(), 2, 2, activePet.getPosition(), activePet.getPosition(), this.attackEffectParam);
                                    SePlayer.getInstance().enqueue(42, this.attackSoundDelay);
                                }
                                break;
                            case 2:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_heal"), activePet.getName(), PlayerAvatar.getInstance().getName(), Integer.valueOf(heal.amount)));

                                item = NativeConnection.getApEntry(5002);
                                if (item != null) {
                                    EffectManager.getInstance().addEffect(item.getDurability(), 2, 2, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), this.attackEffectParam);
                                    SePlayer.getInstance().enqueue(42, this.attackSoundDelay);
                                }
                                DamageTextManager.addDamage(PlayerAvatar.getInstance().getPosition(), -16711936, heal.amount, (byte) 1);
                        }
                    }

                    this.healEvents.clear();
                }
            }

            // Handled even with no active pet. The HP and MP changes go to whichever pet has the
            // target id, and ids not in pets are skipped.
            if (NativeConnection.getPetState(7) == 2) {
                this.skillEvents = NativeConnection.getPetHpMpChanges();
                NativeConnection.setPetState(7, 0);
                for (PetHpMpChange change : this.skillEvents) {
                    int petIdx = indexOfPet(change.target);
                    if (petIdx != -1) {
                        this.pets.get(petIdx).setHpChange(change.hpChange);
                        this.pets.get(petIdx).setMpChange(change.mpChange);
                    }
                }
                this.skillEvents.clear();
            }

            // Every pet gets its idle update each frame, not just the active one.
            for (int i = 0; i < this.pets.size(); i++) {
                this.pets.get(i).updateIdle();
            }

            // The gauges are advanced toward the pet's maximum HP and MP after all of this frame's
            // replies have been applied.
            if (activePet != null) {
                activePet.tick();
                this.gaugeBars[0].update(activePet.getMaxHp());
                this.gaugeBars[1].update(activePet.getMaxMp());
            }
        }
    }

    /**
     * Posts the drop message for slot 8 and sets the slot to 3 so it is posted once. The item id
     * is made positive with Math.abs before the item lookup. The count shown is always 200.
     */
    public final void showDropMessage() {
        if ((enabled != 0) && (this.activePetIndex != -1)) {
            PetEntry activePet = this.pets.get(this.activePetIndex);
            if (NativeConnection.getPetState(8) == 2) {
                int petDropItem = Math.abs(NativeConnection.getPetDropItem());
                NativeConnection.setPetState(8, 3);
                ItemData itemData = NativeConnection.getItem(petDropItem);
                if (itemData != null) {
                    ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("pet_drop"), activePet.getName(), itemData.name, Integer.valueOf(200)));
                }
            }
        }
    }

    /**
     * Looks up the skill data for the pet's skill id in the database that load filled.
     */
    public final byte[] getSkillBytes(int index) {
        PetEntry petEntry = this.pets.get(index);
        return this.skillDb.getSkillData(petEntry.getSkillId());
    }

    /**
     * Draws, from top to bottom: a row for each dead pet listed before the active one, the active
     * pet's block, then a row for each dead pet listed after it. Nothing is drawn while slot 6 is
     * at 2.
     */
    public final void drawPetBars() {
        if ((enabled != 0) && (!NpcLogWindow.getInstance().isActive()) && (!WarpController.getInstance().isWarpActive()) && (this.activePetIndex != -1) && (NativeConnection.getPetState(6) != 2)) {
            NativeUImanager.setPosition("/ui/pet_list.dat", 0, 0);
            int[] gaugePos = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "height_hit");
            // The row height comes from the height_hit part, with half of it as padding. Example:
            // a part 20 high gives padding 10, so each row takes 30.
            int gaugeHeight = gaugePos[3] - gaugePos[1];
            int padding = gaugeHeight / 2;
            int row = 0;
            // dead pets listed before the active one
            for (int i = 0; (i < this.pets.size()) && (i < this.activePetIndex); i++) {
                if (this.pets.get(i).isDead()) {
                    // Each earlier dead pet moves the next row down by one gauge height plus
                    // padding, scaled to a base height of 320. Example: gaugeHeight 20, padding
                    // 10, row 2, base height 640 gives 30*2*320/640 = 30. Multiplying before
                    // dividing keeps the integer result exact in that case.
                    int yPos = (gaugeHeight + padding) * row * 320 / GlGraphics.getBaseHeight();
                    NativeUImanager.setPosition("/ui/pet_list.dat", 0, yPos);
                    NativeUImanager.gotoFrame("/ui/pet_list.dat", 2);
                    NativeUImanager.drawSsaOne("/ui/pet_list.dat");

                    int petHp = this.pets.get(i).getHp();
                    int petMaxHp = this.pets.get(i).getMaxHp();

                    // A dead pet's bar target is its maximum plus its HP, the same rule the active
                    // pet uses when its HP is at or below zero. Example: HP -30 and maximum 100
                    // give 70.
                    this.gaugeBars[0].setTarget(petHp + petMaxHp);

                    applyGaugeColors(this.gaugeRenderer, (byte) 5);

                    // gaugeBars[0] is one object shared by every row, so each row sets its own
                    // target before reading the value.
                    float hpRatio = this.gaugeBars[0].getValue() / petMaxHp;

                    int[] hdPos = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "gauge_dead");
                    this.gaugeRenderer.setPosition(hdPos[0], hdPos[1]);
                    this.gaugeRenderer.setSize((int) (hpRatio * (hdPos[2] - hdPos[0])), hdPos[3] - hdPos[1]);
                    this.gaugeRenderer.draw();

                    row++;
                }
            }

            PetEntry activePet = this.pets.get(this.activePetIndex);
            if (activePet != null) {
                // setPosition receives the row offset scaled by 320 over the base height. The
                // title and the bars below add the unscaled offset to positions read from frame 1.
                NativeUImanager.setPosition("/ui/pet_list.dat", 0, (gaugeHeight + padding) * row * 320 / GlGraphics.getBaseHeight());
                NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
                NativeUImanager.drawSsaOne("/ui/pet_list.dat");

                // The font size is the height of the pm1_str part.
                GlGraphics.setFontSize(this.petTitlePos[3] - this.petTitlePos[1]);
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawText(activePet.getName(), this.petTitlePos[0], this.petTitlePos[1] + (gaugeHeight + padding) * row);

                int activeHp = activePet.getHp();

                // At or below zero HP, the HP bar shows the maximum plus HP, the same as a dead
                // pet's row.
                if (activeHp <= 0) {
                    this.gaugeBars[0].setTarget(activePet.getMaxHp() + activeHp);
                } else {
                    this.gaugeBars[0].setTarget(activeHp);
                }
                this.gaugeBars[1].setTarget(activePet.getMp());
                float barRatioHp = this.gaugeBars[0].getValue() / activePet.getMaxHp();
                float barRatioMp = this.gaugeBars[1].getValue() / activePet.getMaxMp();
                float barRatioExp = activePet.getExp() / activePet.getMaxExp();
                float barRatioStamina = activePet.getStamina() / activePet.getMaxStamina();

                // Branch 0 draws the HP bar, using part 4's rectangle and color 5 when HP is at or
                // below zero. Branch 1 draws MP, branch 2 experience and branch 3 stamina. Each is
                // scaled by its ratio and moved down by the current row.
                for (int i = 0; i < 5; i++) {
                    if (i == 0) {
                        if (activeHp > 0) {
                            applyGaugeColors(this.gaugeRenderer, (byte) 0);

                            this.gaugeRenderer.setPosition(this.gaugePartsPos[i][0],
                                    this.gaugePartsPos[i][1] + (gaugeHeight + padding) * row);

                            this.gaugeRenderer.setSize((int) ((this.gaugePartsPos[i][2] - this.gaugePartsPos[i][0]) * barRatioHp),
                                    this.gaugePartsPos[i][3] - this.gaugePartsPos[i][1]);
                        } else {
                            applyGaugeColors(this.gaugeRenderer, (byte) 5);
                            this.gaugeRenderer.setPosition(this.gaugePartsPos[4][0],
                                    this.gaugePartsPos[4][1] + (gaugeHeight + padding) * row);

                            this.gaugeRenderer.setSize((int) ((this.gaugePartsPos[4][2] - this.gaugePartsPos[4][0]) * barRatioHp),
                                    this.gaugePartsPos[4][3] - this.gaugePartsPos[4][1]);
                        }
                    } else if (i == 1) {
                        // A pet with HP at or below zero shows no MP bar; its HP bar is drawn with
                        // the dead pet's color and part 4's geometry instead.
                        if (activeHp <= 0) {
                            continue;
                        }

                        applyGaugeColors(this.gaugeRenderer, (byte) 1);

                        this.gaugeRenderer.setPosition(this.gaugePartsPos[i][0],
                                this.gaugePartsPos[i][1] + (gaugeHeight + padding) * row);

                        this.gaugeRenderer.setSize((int) ((this.gaugePartsPos[i][2] - this.gaugePartsPos[i][0]) * barRatioMp),
                                this.gaugePartsPos[i][3] - this.gaugePartsPos[i][1]);
                    } else if (i == 2) {
                        applyGaugeColors(this.gaugeRenderer, (byte) 2);

                        this.gaugeRenderer.setPosition(this.gaugePartsPos[i][0],
                                this.gaugePartsPos[i][1] + (gaugeHeight + padding) * row);

                        this.gaugeRenderer.setSize((int) ((this.gaugePartsPos[i][2] - this.gaugePartsPos[i][0]) * barRatioExp),
                                this.gaugePartsPos[i][3] - this.gaugePartsPos[i][1]);
                    } else if (i == 3) {
                        applyGaugeColors(this.gaugeRenderer, (byte) 3);

                        this.gaugeRenderer.setPosition(this.gaugePartsPos[i][0],
                                this.gaugePartsPos[i][1] + (gaugeHeight + padding) * row);

                        this.gaugeRenderer.setSize((int) ((this.gaugePartsPos[i][2] - this.gaugePartsPos[i][0]) * barRatioStamina),
                                this.gaugePartsPos[i][3] - this.gaugePartsPos[i][1]);
                    }
                    this.gaugeRenderer.draw();
                }

            }

            // dead pets listed after the active one
            gaugePos = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "pm1_hit");
            // Rows after the active pet start below the active pet's block, whose height comes
            // from the pm1_hit part, plus one more padding. row starts again from 0 for these rows.
            int y = (gaugeHeight + padding) * row + padding + gaugePos[3] - gaugePos[1];
            row = 0;
            for (int i = this.activePetIndex + 1; i < this.pets.size(); i++) {
                if (this.pets.get(i).isDead()) {
                    // Each later row sits row times the row height below y. The sum is scaled by
                    // 320 over the base height, like the rows above.
                    NativeUImanager.setPosition("/ui/pet_list.dat", 0, (y + (gaugeHeight + padding) * row) * 320 / GlGraphics.getBaseHeight());
                    NativeUImanager.gotoFrame("/ui/pet_list.dat", 2);
                    NativeUImanager.drawSsaOne("/ui/pet_list.dat");

                    int petHp = this.pets.get(i).getHp();
                    int petMaxHp = this.pets.get(i).getMaxHp();

                    this.gaugeBars[0].setTarget(petHp + petMaxHp);

                    applyGaugeColors(this.gaugeRenderer, (byte) 5);

                    float hpRatio = this.gaugeBars[0].getValue() / petMaxHp;

                    int[] hdPos = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "gauge_dead");
                    this.gaugeRenderer.setPosition(hdPos[0], hdPos[1]);
                    this.gaugeRenderer.setSize((int) (hpRatio * (hdPos[2] - hdPos[0])),
                            hdPos[3] - hdPos[1]);
                    this.gaugeRenderer.draw();

                    row++;
                }
            }
        }
    }

    /**
     * Restarts the count that sends the active pet home automatically.
     */
    public final void resetTimer() {
        this.returnTimer = 0.0D;
    }

    /**
     * Resets the native pet state, unloads the pet list UI and releases each pet. The pets list
     * itself is emptied by the next load.
     */
    public final void release() {
        if (enabled != 0) {
            NativeConnection.initializePet();
            for (String petListPath : petListPaths) {
                NativeUImanager.deleteSsaFile(petListPath);
            }
            for (PetEntry pet : this.pets) {
                if (pet != null) {
                    pet.release();
                }
            }
        }
    }

    public final PetData getPetData() {
        return this.petData;
    }

    /**
     * Returns the confirmed orders, not the pending ones. Needs load to have created petData.
     */
    public final PetInstruct getPetInstruct() {
        return this.petData.instruct;
    }

    /**
     * Makes the pending copy on first use from the confirmed orders, and returns the same object
     * on later calls. Once update confirms or drops the copy, the next call makes a new one.
     * Returns null while no confirmed orders exist.
     */
    public final PetInstruct getPendingInstruct() {
        if (this.pendingInstruct == null) {
            if (this.petData.instruct != null) {
                PetInstruct curInst = this.petData.instruct;
                this.pendingInstruct = new PetInstruct(Objects.requireNonNull(new PetData()), curInst.attackAction, curInst.magicRate, curInst.healMasterRate, curInst.healMeRate);
            } else {
                return null;
            }
        }
        return this.pendingInstruct;
    }

    public final int getActiveIndex() {
        return this.activePetIndex;
    }

    /**
     * Returns the active pet's id, or -1 when no pet accompanies the player.
     */
    public final int getActivePetId() {
        return this.activePetIndex != -1 ? this.pets.get(this.activePetIndex).getPetId() : -1;
    }

    public final void returnPetNow() {
        returnPet(false);
    }

    /**
     * With no pet out, this summons the first pet in the list. A summon block posts a message;
     * effect 7011 or an empty list just does nothing. With a pet out, this asks for its return
     * without force.
     */
    public final void summonOrReturn() {
        if (this.activePetIndex == -1) {
            if (PlayerData.getInstance().isSummonBlocked()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("pet_cant_summon"));
            } else if ((!BattleEventHandler.getInstance().hasEffect7011()) && (this.pets.size() > 0)) {
                summonPet(0);
            }
        } else {
            returnPet(false);
        }
    }

    /**
     * Summons the next living pet after the active one, wrapping to the start of the list.
     * Example: with 4 pets and pet 2 active, it tries 3, then 0, then 1. Dead pets are skipped.
     * With no pet out it posts a message, and with effect 7011 it does nothing.
     */
    public final void switchPet() {
        if (this.activePetIndex == -1) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("shortcut_pet_dont_summon"));
        } else if (!BattleEventHandler.getInstance().hasEffect7011()) {
            int orig = this.activePetIndex;
            int size = this.pets.size();

            for (int i = 1; i < size; i++) {
                int idx = this.activePetIndex + i;
                if (idx >= size) {
                    idx -= size;
                }
                if (orig == idx) {
                    break;
                }
                if (!this.pets.get(idx).isDead()) {
                    summonPet(idx);
                    break;
                }
            }
        }
    }

    /**
     * Calls advanceTimer on every pet in the list, whether or not it is active.
     */
    public final void refreshPets() {
        for (PetEntry pet : this.pets) {
            pet.advanceTimer();
        }
    }

    /**
     * Copies the active pet's X value to every other pet. This needs a pet to accompany the
     * player, since Vector.get throws when activePetIndex is -1.
     */
    public final void shareGaugeX() {
        float sharedTimer = this.pets.get(this.activePetIndex).getSharedX();
        for (int i = 0; i < this.pets.size(); i++) {
            if (this.activePetIndex != i) {
                this.pets.get(i).setSharedX(sharedTimer);
            }
        }
    }

    /**
     * Same as shareGaugeX, for the Y value.
     */
    public final void shareGaugeY() {
        float sharedTimer = this.pets.get(this.activePetIndex).getSharedY();
        for (int i = 0; i < this.pets.size(); i++) {
            if (this.activePetIndex != i) {
                this.pets.get(i).setSharedY(sharedTimer);
            }
        }
    }

    /**
     * Same as shareGaugeX, for the Z value.
     */
    public final void shareGaugeZ() {
        float sharedTimer = this.pets.get(this.activePetIndex).getSharedZ();
        for (int i = 0; i < this.pets.size(); i++) {
            if (this.activePetIndex != i) {
                this.pets.get(i).setSharedZ(sharedTimer);
            }
        }
    }
}
