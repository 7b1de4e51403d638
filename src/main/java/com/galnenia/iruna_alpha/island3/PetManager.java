package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Island pet manager: the pets on the current island by id, the selected pet and the pet state
 * that IslandScene and the island3 screens share. (pet.PetManager is the field-pet manager.)
 * States: 0 none, 1 hatching an egg, 2 sending the selected pet away, 3 the selected pet left on
 * the server's word (net state), 4 pet menu open on the selected pet, 5 synthesis. States 1, 2 and
 * 5 send their request on entry and wait for the island state: 0 done, 1 pending, 2 failed.
 * <p>
 * A pet record (getIslandPetListNative: i4 count, then that many records; GetPetStatusData: one
 * record) is: i4 id, i2 monster id, str name, i2 level, i2 love, i2 stamina, i2 growth rate,
 * i1 training, i1 hunger (0-3), i1 mood, i1 active, i1 tamed, i1 name mode (0 own, else wild),
 * i4 status flags, i2 walk speed in tenths, i2 skill id, str skill name, str skill description,
 * i2 x 6 bonus stats, i2 x 6 effort stats. str is NativeConnection.readString's form.
 */
public final class PetManager {
    private static final int MAX_PETS = 6;
    private static PetManager instance = new PetManager();

    private HashMap<Integer, Pet> petMap = new HashMap<Integer, Pet>();
    private Pet currentPet;
    private int state;
    private int nextState;
    private int netState;
    private int hatchSerial;
    private int synthOwnId;
    private int synthPartnerId;
    private float waitTime;

    private PetManager() {
    }

    public static PetManager getInstance() {
        return instance;
    }

    public final void init() {
        clearPets();
        state = 0;
        nextState = 0;
        netState = 0;
    }

    public final void loadIslandPets() {
        loadPets(NativeConnection.getIslandPetListNative());
    }

    public final void spawnPets() {
        loadIslandPets();
    }

    public final void reloadPets() {
        loadIslandPets();
    }

    /**
     * Reads the island pet list again and returns the pet that was not on the island before, or
     * null. Used after a pet is picked up from storage into the pet house.
     */
    public final Pet loadWildPet() {
        return loadPets(NativeConnection.getIslandPetListNative());
    }

    /**
     * Known pets take the new values; new pets are created, placed at random and returned (the
     * last one when several are new).
     */
    private Pet loadPets(byte[] data) {
        Pet added = null;
        if (data == null) {
            return null;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                Pet pet = readPet(dis);
                if (pet != null) {
                    added = pet;
                }
            }
        } catch (IOException e) {
            CrashReporter.reportException(e);
        }
        return added;
    }

    /**
     * Reads one record into the pet with its id; returns the pet only when it was new.
     */
    private Pet readPet(DataInputStream dis) throws IOException {
        int id = dis.readInt();
        Pet pet = petMap.get(id);
        boolean isNew = pet == null;
        if (isNew) {
            pet = new Pet();
            pet.initPet();
            pet.setId(id);
        }
        readRecord(dis, pet, false);
        pet.calcBaseStats();
        pet.saveStats();
        if (!isNew) {
            return null;
        }
        pet.loadMbacZip("pet.zip", "pet/mob_" + pet.getMonsterId() + ".d4d", 2, 15.0F);
        pet.randomizeSpawn();
        petMap.put(id, pet);
        return pet;
    }

    /**
     * The record after its id. With saved set, level, love, stamina, bonus and effort go to the
     * saved snapshot, so the screens can show what changed; applyStats takes them over.
     */
    private static void readRecord(DataInputStream dis, Pet pet, boolean saved) throws IOException {
        pet.setMonsterId(dis.readShort());
        pet.setDisplayName(NativeConnection.readString(dis));
        short level = dis.readShort();
        short love = dis.readShort();
        short stamina = dis.readShort();
        if (saved) {
            pet.setSavedLevel(level);
            pet.setSavedHp(love);
            pet.setSavedAffection(stamina);
        } else {
            pet.setLevel(level);
            pet.setHp(love);
            pet.setSavedStamina(stamina);
        }
        pet.setBaseValue(dis.readShort());
        pet.setMode(dis.readByte());
        pet.setSpecialty(dis.readByte());
        pet.setMood(dis.readByte());
        pet.setActive(dis.readByte());
        pet.setTamed(dis.readByte());
        pet.setNameMode(dis.readByte());
        int flags = dis.readInt();
        if (!saved) {
            pet.setStatusFlags(flags);
        }
        pet.setMoveSpeed(dis.readShort());
        pet.setSkillId(dis.readShort());
        pet.setSkillName(NativeConnection.readString(dis));
        pet.setDescription(NativeConnection.readString(dis));
        for (int i = 0; i < 6; i++) {
            short value = dis.readShort();
            if (saved) {
                pet.setBonusStatValue(value, i);
            } else {
                pet.setBonusStat(value, i);
            }
        }
        for (int i = 0; i < 6; i++) {
            short value = dis.readShort();
            if (saved) {
                pet.setSavedEffortStat(value, i);
            } else {
                pet.setEffortStat(value, i);
            }
        }
    }

    /**
     * After feeding: the selected pet's new status goes to its saved snapshot.
     */
    public final void refreshPetStatus() {
        if (currentPet == null) {
            return;
        }
        byte[] data = NativeConnection.GetPetStatusData(currentPet.getId());
        if (data == null) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            dis.readInt();
            readRecord(dis, currentPet, true);
            currentPet.calcSavedStats();
        } catch (IOException e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * A wild pet came to (or changed on) the island: its record is read, its status flags with it. The flags IslandScene
     * passes (0b111) name the status bits the news is about, 0x1 out of any house, 0x2 in a house (PetHouseManager) and
     * 0x4 (no reader); which of them the pet has is the record's.
     */
    public final void onWildPetVisit(short petId, short kind, byte flags) {
        byte[] data = NativeConnection.GetPetStatusData(petId);
        if (data == null) {
            return;
        }
        try {
            readPet(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            CrashReporter.reportException(e);
        }
    }

    public final void clearPets() {
        for (Pet pet : petMap.values()) {
            pet.release();
        }
        petMap.clear();
        currentPet = null;
    }

    public final void removePet(int petId) {
        Pet pet = petMap.remove(petId);
        if (pet != null) {
            if (pet == currentPet) {
                currentPet = null;
            }
            pet.release();
        }
    }

    /**
     * Pets go back to random places, e.g. after the pet house closes.
     */
    public final void resetPositions() {
        for (Pet pet : petMap.values()) {
            pet.randomizeSpawn();
        }
    }

    public final HashMap<Integer, Pet> getPetMap() {
        return petMap;
    }

    public final Pet findPet(int petId) {
        return petMap.get(petId);
    }

    public final Pet getCurrentPet() {
        return currentPet;
    }

    /**
     * Own pets only; wild pets (name mode not 0) do not take a place.
     */
    public final int countOwnedPets() {
        int count = 0;
        for (Pet pet : petMap.values()) {
            if (pet.getNameMode() == 0) {
                count++;
            }
        }
        return count;
    }

    public final int getMaxPets() {
        return MAX_PETS;
    }

    public final boolean hasRoom() {
        return countOwnedPets() < MAX_PETS;
    }

    public final boolean hasVacancy() {
        return hasRoom();
    }

    public final int getState() {
        return state;
    }

    public final void setNextState(int next) {
        nextState = next;
    }

    public final int getNetState() {
        return netState;
    }

    public final void checkNetState() {
        netState = NativeConnection.getPetNetState();
    }

    public final void beginHatch(int serial, int durability) {
        hatchSerial = serial;
    }

    public final void setSynthPair(int ownPetId, int partnerPetId) {
        synthOwnId = ownPetId;
        synthPartnerId = partnerPetId;
    }

    /**
     * Debug command /petst: sets a pet's training type.
     */
    public final void setTrainingResult(int petId, int training) {
        Pet pet = findPet(petId);
        if (pet != null) {
            pet.setMode((byte) training);
        }
    }

    public final String getSkillName(int skillId) {
        byte[] data = NativeConnection.getPetSkillName(skillId);
        if (data == null) {
            return "";
        }
        try {
            return NativeConnection.readString(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            CrashReporter.reportException(e);
            return "";
        }
    }

    /**
     * The selected pet learned a skill: it takes the skill id and the skill's name.
     */
    public final void setPetSkill(int skillId) {
        if (currentPet != null) {
            currentPet.setSkillId((short) skillId);
            currentPet.setSkillName(getSkillName(skillId));
        }
    }

    /**
     * A touch in state 0 selects the pet under it; Pet.pickPet opens the pet menu.
     */
    public final void onTouch(Vector2 point) {
        if (state != 0) {
            return;
        }
        for (Pet pet : petMap.values()) {
            if ((pet.getStatusFlags() & 0x2) == 0 && pet.pickPet(point.x, point.y) != -1) {
                currentPet = pet;
                return;
            }
        }
    }

    /**
     * A fed wild pet stays on the island as the player's own pet.
     */
    public final void onTouch(Pet pet) {
        NativeConnection.WildPetKeep();
        pet.setNameMode(0);
    }

    /**
     * Own pets named in a said or shouted line come to the player.
     */
    public final void onChatMessage(String message) {
        Vector3 pos = PlayerAvatar.getInstance().getPosition();
        for (Pet pet : petMap.values()) {
            String name = pet.getName();
            if (pet.getNameMode() == 0 && name.length() != 0 && (pet.getStatusFlags() & 0x2) == 0 && message.contains(name)) {
                pet.startWalkTo(pos.x, pos.z);
            }
        }
    }

    public final void clearTarget(int petId) {
        if (petId == -1 || (currentPet != null && currentPet.getId() == petId)) {
            currentPet = null;
        }
    }

    public final void clearSelection() {
        clearTarget(-1);
    }

    public final void reset() {
        setNextState(0);
        clearSelection();
    }

    /**
     * Applies the next state, sending its request, then waits for the reply. Returns false on the
     * frame a hatch, release, departure or synthesis ends, so IslandScene resets the island menu.
     */
    public final boolean update() {
        if (nextState != state) {
            state = nextState;
            waitTime = 0.0F;
            switch (state) {
                case 1:
                    NativeConnection.SendPetHatchOut(hatchSerial);
                    break;
                case 2:
                    if (currentPet == null) {
                        return finish();
                    }
                    NativeConnection.PetRelease(currentPet.getId());
                    break;
                case 3:
                    netState = 0;
                    if (currentPet != null) {
                        removePet(currentPet.getId());
                    }
                    return finish();
                case 5:
                    NativeConnection.sendPetSynthesize(synthOwnId, synthPartnerId, (short) 0);
                    break;
                default:
                    break;
            }
        }
        if (state != 1 && state != 2 && state != 5) {
            return true;
        }
        switch (NativeConnection.getislandState()) {
            case 0:
                if (state == 1) {
                    loadIslandPets();
                } else if (state == 2 && currentPet != null) {
                    removePet(currentPet.getId());
                } else if (state == 5) {
                    removePet(synthPartnerId);
                    currentPet = findPet(synthOwnId);
                    refreshPetStatus();
                    if (currentPet != null) {
                        currentPet.applyStats();
                    }
                }
                return finish();
            case 1:
                waitTime += FrameClock.getFrameDelta();
                if (waitTime <= 10000.0F) {
                    return true;
                }
                break;
            default:
                break;
        }
        NativeConnection.resetislandState();
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("island_miss_com"));
        return finish();
    }

    private boolean finish() {
        state = 0;
        nextState = 0;
        currentPet = null;
        PetMenu.setNextState(0);
        IslandStore.getStore().setCameraMode(4, -1);
        return false;
    }

    /**
     * Pet models, and the target marker of the selected pet.
     */
    public final void draw() {
        for (Pet pet : petMap.values()) {
            pet.renderModel();
        }
        if (currentPet != null) {
            currentPet.draw();
        }
    }

    /**
     * One step of every pet's own movement.
     */
    public final void tickPets() {
        for (Pet pet : petMap.values()) {
            pet.update();
        }
    }

    /**
     * Pet name labels, over the island menus.
     */
    public final void pause() {
        for (Pet pet : petMap.values()) {
            pet.drawLabel();
        }
    }
}
