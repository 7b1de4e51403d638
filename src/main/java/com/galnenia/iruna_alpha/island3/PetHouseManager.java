/*
 * Runs the inside of a pet house as a singleton. loadHouse reads the owner's item data, loads the
 * house model and a packed height map, and restores the pet whose id the owner holds;
 * setCurrentPet and pausePet move pets in and out by flipping status bits. update runs once per
 * frame and drives a two-field state machine: any method may write nextState, and update runs the
 * entry actions and copies it into currentState at the end. Pets walk along a routeMap built by
 * flood-filling step distances over the height map from the pet's tile and tracing back from
 * targetPos. When no walk is in progress, pets wander tile by tile. init must run before update,
 * release or collectPets, and setPetOwner before loadHouse, setCurrentPet or shiftPetHouse,
 * because those methods read the fields those two set.
 */
package com.galnenia.iruna_alpha.island3;

import android.opengl.GLES10;
import android.os.SystemClock;
import android.util.Log;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.effect.EffectManager3;
import com.galnenia.iruna_alpha.effect.FloatingText2;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.MapObject;
import com.galnenia.iruna_alpha.island.WanderingPet;
import com.galnenia.iruna_alpha.monster.MonsterAction;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Only the static instance below can exist, because the constructor is private; all scene state is
 * held in its instance fields and is reset by init and refilled by loadHouse.
 */
public final class PetHouseManager
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its Random,
     * dialog and petList stay null until init runs.
     */
    private static PetHouseManager instance = new PetHouseManager();
    /**
     * Toggled only through setEnabled and read through isEnabled; init resets it to false.
     */
    private boolean enabled;
    /**
     * The house object on the map: its status holds the id of the pet inside (0 when empty), its
     * object id selects the item data, and its kind (51 or otherwise) decides how a pet's mode is
     * reset.
     */
    private MapObject petOwner;
    private Pet currentPet;
    private Vector3 houseCenter;
    private WanderingPet houseModel;
    /**
     * State actually in effect for this frame; -1 means idle and no scene behaviour runs.
     */
    private int currentState;
    /**
     * Requested state; update runs entry actions when it differs from currentState and then copies
     * it over, so a request made mid-frame takes effect at the end of that frame's update.
     */
    private int nextState;
    /**
     * Milliseconds left before the next spot decision in a special house; negative means a
     * decision is due.
     */
    private float timeLeft;
    private int mapWidth;
    private int mapHeight;
    /**
     * Destination used by buildRouteMap and by every moveTo call; because snapToGround returns its
     * argument, this can be the very same object as exitPos, houseCenter, walkTarget or a spot
     * position.
     */
    private Vector3 targetPos;
    /**
     * Centre of the last route rectangle that carries flag 0x08; the pet walks here and sleeps at
     * night.
     */
    private Vector3 entrancePos;
    /**
     * Spawn and exit point, set by loadHouseMap to (width / 2, 0, height - 2).
     */
    private Vector3 exitPos;
    /**
     * Private copy of the position passed to setWalkTarget, so later changes to the caller's
     * vector do not move the target.
     */
    private Vector3 walkTarget;
    /**
     * Index into spots of the spot the pet is using in a special house; the value 10 means no spot
     * is in use and the pet wanders.
     */
    private int spawnIndex;
    /**
     * Uptime in milliseconds of the last spot decision; 0 makes the next update treat a decision
     * as due at once.
     */
    private long lastMoveTime;
    /**
     * True when the house item's category is 52; only such houses send the pet to spots.
     */
    private boolean isSpecialHouse;
    private MessageDialog dialog;
    private Vector<Pet> petList;
    /**
     * Per-tile height bytes indexed [y][x]; getTileHeight turns a byte into a height, and high
     * bytes act as walls for wandering and routing.
     */
    private byte[][] mapData;
    /**
     * Holds flood values only on the cells of the last traced path and 0 elsewhere; it is rebuilt
     * whole by each buildRouteMap call.
     */
    private byte[][] routeMap;
    /**
     * Number of route records read from the map file; routeFlags and routeData have this length.
     */
    private int routeCount;
    private int[] routeFlags;
    /**
     * Each row is one rectangle as x, y, width, height in tiles.
     */
    private float[][] routeData;
    /**
     * Set when the pet leaves a spot; the next updateHouseState call stops or hides the house
     * model's spot animation and clears the flag.
     */
    private boolean returnPending;
    private Random random;
    /**
     * Route records with flag bit 1, in file order; built by buildSpots.
     */
    PlanterSlot[] spots;
    /**
     * Output buffer for countOpenTiles: one slot per cell of the 3x3 grid around the pet, so 9
     * slots always fit.
     */
    byte[] dirBuf;
    /**
     * Frames left before updatePetWander picks a new direction; 0 means pick now.
     */
    int turnTimer;
    /**
     * Wander direction as a 3x3 grid index 0 to 8, where 4 means standing still.
     */
    int currentDir;
    /**
     * Countdown for checkConnection, started at 30000 and lowered by the frame delta while the
     * native request is pending.
     */
    private int waitMs;

    /**
     * Only sets empty defaults; Random, the dialog, petList and the vectors that init creates stay
     * null until init runs.
     */
    private PetHouseManager()
    {
        this.currentState = -1;
        this.nextState = -1;
        this.petList = null;
        this.houseModel = null;
        this.mapData = null;
        this.houseCenter = new Vector3();
        this.currentPet = null;
        this.routeMap = null;
        this.enabled = false;
        this.routeCount = 0;
        this.routeFlags = null;
        this.routeData = null;
        this.lastMoveTime = 0L;
        this.returnPending = false;
        this.spots = null;
        this.dirBuf = new byte[9];
        this.turnTimer = 0;
        this.currentDir = 0;
        this.waitMs = 0;
    }

    public static PetHouseManager getInstance()
    {
        return instance;
    }

    /**
     * True for states 51 and 52, the states in which updateHouseState fades the pet out and then
     * holds it invisible.
     */
    public static boolean isAnimationState(int state)
    {
        switch (state)
        {
            case 51:
            case 52:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tests bit 0x40 of the pet's status flags; no other bit affects the result.
     */
    public static boolean isHouseFlagged(Pet pet)
    {
        int flags = pet.getStatusFlags();
        if ((flags & 0x40) != 0)
            return true;
        return false;
    }

    /**
     * Pet-house items: their category is the kind (51 or 52) of the house object they place.
     */
    public static boolean isPlanterItem(int category)
    {
        return category == 51 || category == 52;
    }

    /**
     * An own pet (name mode 0) that is out of any house (bit 0x1, set by pausePet), as in
     * collectPets.
     */
    public static boolean isPlanterPet(Pet pet)
    {
        // Bit 0x1 is the same bit collectPets filters on, so this test and that list agree pet for
        // pet.
        return pet.getNameMode() == 0 && (pet.getStatusFlags() & 1) != 0;
    }

    /**
     * Reads a height map entry from a zip pack: a skipped int, width and height as signed bytes,
     * height × width tile bytes row by row, a record count byte, then per record an int of flags
     * and four bytes x, y, w, h, then a 255 terminator. Returns 0 on success and -1 on a missing
     * entry, a short read or a bad terminator.
     */
    private int loadHouseMap(String packFile, String mapFile)
    {
        byte[] zip = NativeUnzip.getZipedFile(packFile, mapFile);
        if (zip == null)
            return -1;

        ByteArrayInputStream bis = new ByteArrayInputStream(zip);
        DataInputStream dis = new DataInputStream(bis);

        try
        {
            // The leading int is read only to move past it; its value is not used.
            dis.readInt();
            this.mapWidth = dis.readByte();
            this.mapHeight = dis.readByte();
            // For a 20 × 16 map this gives exitPos (10, 0, 14) and houseCenter (10, 0, 8), using
            // integer division before the float cast.
            this.exitPos = new Vector3((float)(this.mapWidth / 2), 0, (float)(this.mapHeight - 2));
            this.houseCenter = new Vector3((float)(this.mapWidth / 2), 0, (float)(this.mapHeight / 2));

            // Rows come first, so every later lookup is mapData[y][x] with y taken from a
            // position's z.
            this.mapData = new byte[this.mapHeight][this.mapWidth];
            for (int y = 0; y < this.mapHeight; y++)
            {
                for (int x = 0; x < this.mapWidth; x++)
                {
                    this.mapData[y][x] = dis.readByte();
                }
            }

            // Masking makes the count 0 to 255; 255 marks a file with no route records and no
            // terminator, so it returns 0 at once.
            int planterCount = dis.readByte() & 0xFF;
            if (planterCount != 255)
            {
                this.routeCount = planterCount;
                this.routeFlags = new int[this.routeCount];
                this.routeData = new float[this.routeCount][4];

                for (int i = 0; i < this.routeCount; i++)
                {
                    this.routeFlags[i] = dis.readInt();
                    this.routeData[i][0] = (float)dis.readByte();
                    this.routeData[i][1] = (float)dis.readByte();
                    this.routeData[i][2] = (float)dis.readByte();
                    this.routeData[i][3] = (float)dis.readByte();

                    // Bit 0x08 marks the sleeping spot; for x 4, y 2, w 2, h 4 the centre is (5,
                    // 0, 4). If several records carry the bit, the last one wins.
                    if ((this.routeFlags[i] & 0x08) != 0)
                    {
                        float cx = this.routeData[i][0] + this.routeData[i][2] / 2.0f;
                        float cy = this.routeData[i][1] + this.routeData[i][3] / 2.0f;
                        this.entrancePos = new Vector3(cx, 0, cy);
                    }
                }

                // Must follow the record loop, because buildSpots reads every entry of routeFlags
                // and routeData.
                buildSpots();

                // The byte after the records must be 255; anything else rejects the whole map even
                // though the fields were already filled.
                int markerCheck = dis.readByte() & 0xFF;
                if (markerCheck != 255)
                {
                    Log.i("TEST", "ペット小屋管理クラス:情報に誤りがあります。");
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        catch (IOException e)
        {
            // Reached when the data ends early, as DataInputStream then throws EOFException, which
            // is an IOException.
            Log.i("TEST", "ペット小屋管理クラス:バイナリから情報取得失敗!");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Maps a tile byte 0 to 255 onto 0.3 to 25.8, so byte 10 gives 1.3. Outside the map it returns
     * 25.5, above the 20.3 cutoff countOpenTiles uses, so off-map cells count as blocked for
     * wandering.
     */
    public final float getTileHeight(int tx, int ty)
    {
        if (tx < 0 || tx >= this.mapWidth || ty < 0 || ty >= this.mapHeight)
            return 25.5f;

        int val = this.mapData[ty][tx] & 0xFF;
        return (float)val * 0.1f + 0.3f;
    }

    public final void setPetOwner(MapObject owner)
    {
        this.petOwner = owner;
    }

    /**
     * Only sends the request to the native layer; checkConnection must then be polled until it
     * stops returning -1.
     */
    public final void shiftPetHouse(int petIndex)
    {
        NativeConnection.ShiftPetHouse(this.petOwner.getTargetId(), petIndex);
    }

    /**
     * Must run before update, render dialog calls, release or collectPets, since they use the
     * Random, dialog and list made here.
     */
    public final void init()
    {
        this.random = new Random();
        this.petList = new Vector<Pet>();
        this.houseModel = null;
        this.currentPet = null;
        this.currentState = -1;
        this.nextState = -1;
        this.mapWidth = 0;
        this.mapHeight = 0;
        this.targetPos = new Vector3();
        this.exitPos = new Vector3();
        this.walkTarget = new Vector3();
        // 0xA is the 10 sentinel for no spot in use.
        this.spawnIndex = 0xA;
        this.lastMoveTime = 0L;
        this.isSpecialHouse = false;
        this.enabled = false;
        this.dialog = new MessageDialog();
        this.dialog.reset();
        MessageDialog.loadResources();
    }

    public final void setEnabled(boolean val)
    {
        this.enabled = val;
    }

    /**
     * Moves a pet into the house: a pet already inside is sent out first through pausePet, then
     * the new pet starts invisible at exitPos and fades in while walking to houseCenter in state
     * 53.
     */
    public final void setCurrentPet(Pet pet)
    {
        if (this.currentPet != null)
            pausePet();

        int flags = pet.getStatusFlags();
        // Clears bit 0x1 and sets bit 0x2; for flags 0b0101 the result is 0b0110, the reverse of
        // pausePet. findPetByUuid only finds pets with bit 0x2.
        pet.setStatusFlags((flags & 0xFFFFFFFE) | 0x2);
        this.currentPet = pet;
        this.currentPet.setAlpha(0);
        this.petOwner.setStatus(this.currentPet.getId());

        // snapToGround writes the tile height into exitPos itself and returns it, so the pet is
        // copied from the shared exitPos vector.
        Vector3 snapped = snapToGround(this.exitPos);
        this.currentPet.copyPosition(snapped);
        this.targetPos = snapToGround(this.houseCenter);
        // Needs currentPet and targetPos set first, because the flood starts at the pet's tile and
        // the trace starts at targetPos.
        buildRouteMap();
        this.petOwner.setStatus(this.currentPet.getId());
        IslandManager2.getInstance().showItemInfo();

        // Owners of kind 51 force the pet to mode 0 and untamed; other owners call restPet
        // instead. pausePet applies the same rule.
        if (this.currentPet.getMode() != 0)
        {
            if (this.petOwner.getKind() == 51)
            {
                this.currentPet.setMode((byte)0);
                this.currentPet.setTamed(0);
            }
            else
            {
                this.currentPet.restPet();
            }
        }
        // Setting both fields skips update's entry actions, so no fade or dialog starts; state 53
        // is run by updateHouseState from the next frame.
        this.nextState = 53;
        this.currentState = 53;
    }

    public final void setState(int newState)
    {
        // Takes effect only when a later update copies nextState into currentState.
        this.nextState = newState;
    }

    /**
     * Requests the fade-out state 11 first, then loads everything; any failure replaces that
     * request with 101. The model and map are read from a zip pack chosen by the owner's item
     * data.
     */
    public final void loadHouse()
    {
        boolean hasError = false;
        this.nextState = 11;
        this.returnPending = false;
        this.spawnIndex = 10;
        ItemData itemData = NativeConnection.getIslandItem(this.petOwner.getObjectId());
        if (itemData == null)
        {
            Log.e("TEST", "Load...itemDB == null");
            hasError = true;
        }
        else
        {
            // Masked to 0 to 65535, so the packId < 0 test below can never succeed; only lightId
            // can fail it.
            int packId = itemData.packId & 0xFFFF;
            int lightId = itemData.modelNo;
            int unloadNo = itemData.textureNo;
            int modelId = itemData.subItemId;
            int mode = itemData.category;

            if (packId < 0 || lightId < 0)
                hasError = true;
            else
            {
                // Category 52 turns on spot use in update; any other category keeps the pet
                // wandering.
                this.isSpecialHouse = (mode == 52);

                StringBuilder packSb = new StringBuilder();
                packSb.append("land/pack_").append(packId).append(".zip");

                // With packId 3, modelNo 7 and textureNo 8 the names become land/pack_3.zip,
                // pack_3/in_7.d4d, pack_3/in_7.mbac, pack_3/in_8.bmp and pack_3/height_7.bin.
                String houseFile = new String("pack_" + packId + "/in_" + lightId + ".d4d");
                String unloadFile = new String("pack_" + packId + "/in_" + lightId + ".mbac");
                String textureFile = new String("pack_" + packId + "/in_" + unloadNo + ".bmp");
                String mapFile = new String("pack_" + packId + "/height_" + lightId + ".bin");

                int modelResult = 0;
                WanderingPet model = new WanderingPet();
                int loadResult = model.loadModel(packSb.toString(), houseFile, unloadFile, textureFile);
                // loadModel reports failure with 65535; any other value counts as loaded.
                if (loadResult != 65535)
                {
                    model.setScale(new Vector3(9.0F, 9.0F, 9.0F));
                    model.setPosition(new Vector3());
                    model.setObjectId(modelId);
                    model.setItemId(modelId);
                    model.setTargetId(modelId);
                    ItemData houseItemData = NativeConnection.getIslandItem(modelId);
                    model.setWidth(houseItemData.width);
                    model.setMode(houseItemData.category);
                    model.setMapIndex(lightId);
                    model.setPackIndex(packId);
                    // Replaces the object id set a few lines above, so the model ends up with the
                    // house item's displayModelId as object id, while item and target ids stay
                    // modelId.
                    model.setObjectId(houseItemData.displayModelId);
                    model.setAnimFrame(0);
                    model.setMask(0);
                    this.houseModel = model;
                }
                else
                {
                    Log.e("TEST", "ペット小屋モデル読み込み失敗@LoadHouseModel");
                    modelResult = -1;
                }

                // The map is loaded only after the model loaded, and the pet is looked up only
                // after both; the lookup result is ignored, so a missing pet does not mark an
                // error.
                if (modelResult == -1)
                    hasError = true;
                else if (loadHouseMap(packSb.toString(), mapFile) == -1)
                    hasError = true;
                else
                    findPetByUuid(this.petOwner.getStatus());
            }
        }

        if (hasError)
        {
            Log.e("TEST", "ペット小屋 : データ読み込み失敗・・・");
            // update's state 100 handling also moves to 101 after releasing; no code shown here
            // acts on 101 itself.
            this.nextState = 101;
        }
    }

    /**
     * Returns 1 for id 0 (empty house) and leaves currentPet as it is; otherwise returns 0 when a
     * pet with bit 0x2 and this id exists, placing it at houseCenter, and -1 when none does.
     */
    private int findPetByUuid(int uuid)
    {
        if (uuid == 0)
            return 1;

        Iterator<Map.Entry<Integer, Pet>> it = PetManager.getInstance().getPetMap().entrySet().iterator();
        while (it.hasNext())
        {
            Pet pet = it.next().getValue();
            int flags = pet.getStatusFlags() & 2;
            if (flags == 0)
                continue;
            if (pet.getId() == uuid)
            {
                this.currentPet = pet;
                this.currentPet.copyPosition(houseCenter);
                return 0;
            }
        }
        Log.e("TEST", "ペットを発見できませんでした。uuid=" + uuid);
        return -1;
    }

    public final boolean isTransitioning()
    {
        // 11 is the fade-out before entering and 100 the fade-in before leaving.
        return this.currentState == 11 || this.currentState == 100;
    }

    /**
     * Per-frame driver. Scene behaviour runs only for states 12 to 99; the switches below then
     * handle the dialog and fade states; finally entry and exit actions run and nextState is
     * committed.
     */
    public final void update()
    {
        this.dialog.update();

        if (this.currentState > 11 && this.currentState < 100)
        {
            // Field 11 is Calendar.HOUR_OF_DAY, so the day branch covers hours 6 to 21 and the
            // night branch the rest.
            int hour = Calendar.getInstance().get(11);
            if (22 > hour && hour > 5)
            {
                // updateHouseState returns false only when a pet exists and the state is not one
                // of its walking or fading states; only then may wandering or spot logic move the
                // pet.
                if (updateHouseState() == false)
                {
                    if (this.isSpecialHouse == true && this.currentPet.getMode() != 0)
                    {
                        long now = SystemClock.uptimeMillis();
                        // Decisions come every 6000 ms; with lastMoveTime 0, timeLeft is negative
                        // at once, so the first frame decides.
                        this.timeLeft = (float)((this.lastMoveTime + 6000L) - now);
                        if (this.timeLeft < 0.0f)
                        {
                            this.lastMoveTime = now;
                            int prevSpawn = this.spawnIndex;
                            int diceRoll = this.random.nextInt(100);
                            // Rolls 31 to 99 (69 of 100) pick a spot; 0 to 30 send the pet back to
                            // wandering.
                            if (30 < diceRoll)
                            {
                                // nextInt(length × 50) / 50 is uniform over the spot indices; with
                                // 3 spots it draws 0 to 149 and yields 0, 1 or 2. Drawing the
                                // current spot again changes nothing.
                                diceRoll = this.random.nextInt(spots.length * 50) / 50;
                                if (diceRoll != prevSpawn)
                                {
                                    this.spawnIndex = diceRoll;
                                    this.targetPos = spots[this.spawnIndex].drawable;
                                    this.nextState = 40;
                                    buildRouteMap();
                                }
                            }
                            else
                            {
                                this.spawnIndex = 10;
                                this.nextState = 42;
                            }
                            // Leaving a real spot, not the wander sentinel, asks updateHouseState
                            // to stop that spot's house animation.
                            if (prevSpawn != this.spawnIndex && prevSpawn != 10)
                                this.returnPending = true;
                        }
                        else if (this.spawnIndex == 10)
                        {
                            updatePetWander();
                        }
                        else if (this.currentState == 40)
                        {
                            // moveTo follows routeMap, built when this spot was chosen, and
                            // returns true on arrival.
                            boolean arrived = this.currentPet.moveTo(this.targetPos.x, this.targetPos.z, this.routeMap);
                            if (arrived == true)
                            {
                                this.nextState = 41;
                                // The spot index doubles as the house model's animation state, and
                                // the spot's frameCount is used as the pet's facing angle in
                                // degrees.
                                playAnimation(this.spawnIndex, 1.0f);
                                PlanterSlot slot = spots[this.spawnIndex];
                                this.currentPet.setAngle((float)slot.frameCount);
                                setPetAction(slot.targetIndex);
                            }
                        }
                        else if (this.currentState == 41)
                        {
                            // Timer 0 spots (flag 0x2000) restart the house animation once the
                            // pet's getSpeed value reaches half of its getDuration; timer 1 spots
                            // (flag 0x1000) keep it playing every frame.
                            if (spots[this.spawnIndex].timer == 0)
                            {
                                int animState = spots[this.spawnIndex].targetIndex;
                                if (this.currentPet.getState() != animState)
                                    setPetAction(animState);
                                float speed = this.currentPet.getSpeed();
                                float dur = this.currentPet.getDuration() / 2.0f;
                                if (speed >= dur)
                                {
                                    playAnimation(this.spawnIndex, 0.0f);
                                    playAnimation(this.spawnIndex, 1.0f);
                                }
                            }
                            else if (spots[this.spawnIndex].timer == 1)
                            {
                                int animState = spots[this.spawnIndex].targetIndex;
                                if (this.currentPet.getState() != animState)
                                    setPetAction(animState);
                                playAnimation(this.spawnIndex, 1.0f);
                            }
                        }
                    }
                    else
                    {
                        // Normal houses, and special houses whose pet is in mode 0, never use
                        // spots; a spot left over from before is released and the pet wanders.
                        if (this.spawnIndex != 10)
                        {
                            this.returnPending = true;
                            this.spawnIndex = 10;
                        }
                        updatePetWander();
                    }
                }
                // Runs route setup for newly requested states 30, 50 and 60 before the commit at
                // the end of update.
                applyStateChange();
            }
            else
            {
                // Night time: the pet walks to the entrance and sleeps there
                if (updateHouseState() == false && this.nextState == this.currentState)
                {
                    // The first switch starts the walk to the entrance unless already walking (30)
                    // or asleep (31); the second acts on currentState, so movement starts on the
                    // frame after the request.
                    switch (this.currentState)
                    {
                        case 30:
                        case 31:
                            break;
                        default:
                            this.targetPos = this.entrancePos;
                            buildRouteMap();
                            this.nextState = 30;
                            break;
                    }
                    switch (this.currentState)
                    {
                        case 30:
                            boolean moved = this.currentPet.moveTo(this.targetPos.x, this.targetPos.z, this.routeMap);
                            if (moved == true)
                            {
                                this.nextState = 31;
                            }
                            break;
                        case 31:
                            // Holds the sleeping pose: action 2 looped, facing 180 degrees, with
                            // the pet's next update skipped.
                            this.currentPet.setState(2);
                            this.currentPet.setLoopMode(1);
                            this.currentPet.skipNextUpdate();
                            this.currentPet.setAngle(180.0f);
                            // A new set of Z texts is spawned only when the effect manager is
                            // empty, so a set must finish before the next starts.
                            if (EffectManager3.getInstance().size() != 0)
                                break;
                            // Each of the three rising Zs, in sizes 11/10, 14 and 19/18, is drawn
                            // twice with two colour values at offsets one pixel apart; all blink
                            // and drift 10 up over 500.
                            new FloatingText2(this.entrancePos, "Z", -1, 11).moveTo(-10, -41, 0, 0).blink(true, 0).moveTo(0, -10, 0, 500);
                            new FloatingText2(this.entrancePos, "Z", -16777216, 10).moveTo(-10, -40, 0, 0).blink(true, 0).moveTo(0, -10, 0, 500);
                            new FloatingText2(this.entrancePos, "Z", -1, 14).moveTo(-18, -54, 0, 0).blink(true, 0).moveTo(0, -10, 0, 500);
                            new FloatingText2(this.entrancePos, "Z", -16777216, 14).moveTo(-18, -53, 0, 0).blink(true, 0).moveTo(0, -10, 0, 500);
                            new FloatingText2(this.entrancePos, "Z", -1, 19).moveTo(-26, -73, 0, 0).blink(true, 0).moveTo(0, -10, 0, 500);
                            new FloatingText2(this.entrancePos, "Z", -16777216, 18).moveTo(-25, -72, 0, 0).blink(true, 0).moveTo(0, -10, 0, 500);
                            break;
                    }
                }
                applyStateChange();
            }
        }

        switch (this.currentState)
        {
            case 0:
                // Button index 0 is the first option passed to open ("yes"), which leads to state
                // 10; any other choice resets the dialog and goes idle.
                if (this.dialog.isClosed() == true)
                {
                    if (this.dialog.getSelectedIndex() != 0)
                    {
                        this.dialog.reset();
                        this.nextState = -1;
                    }
                    else
                    {
                        this.nextState = 10;
                    }
                }
                break;
            case 11:
                // Once the screen is fully faded out the house scene starts in state 20.
                if (ScreenFade.isFadedOut() == true)
                {
                    ScreenFade.setAlpha(1);
                    this.nextState = 20;
                }
                break;
            case 100:
                if (ScreenFade.isFadedIn() == true)
                {
                    ScreenFade.setAlpha(0xFE00);
                    // Release drops the model, the pet reference and petList before the island
                    // camera and pet positions are restored.
                    release();
                    IslandStore.getStore().setCameraMode(4, -1);
                    PetManager.getInstance().resetPositions();
                    this.nextState = 101;
                }
                break;
        }

        if (this.currentState != this.nextState)
        {
            // Entry actions run only on the frame the state changes, so a fade or dialog is
            // started once rather than every frame.
            switch (this.nextState)
            {
                case 0:
                    this.dialog = new MessageDialog();
                    this.dialog.reset();
                    MessageDialog.loadResources();
                    this.dialog.open(ISFramework.getStringArray("pet_house_confirm"), ISFramework.getString("yes"), ISFramework.getString("no"));
                    break;
                case 11:
                    ScreenFade.fadeOut(8);
                    break;
                case 100:
                    ScreenFade.fadeIn(8);
                    break;
                default:
                    break;
            }
            switch (this.currentState)
            {
                // Leaving the sleeping state removes the Z texts it spawned.
                case 31:
                    EffectManager3.getInstance().clear();
                    break;
                default:
                    break;
            }
        }

        this.currentState = this.nextState;
    }

    public final void render()
    {
        // 8960, 8704 and 8448 are GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE and GL_MODULATE, so textures
        // are modulated by vertex colour for both models.
        GLES10.glTexEnvx(8960, 8704, 8448);
        if (this.houseModel != null)
        {
            this.houseModel.prepareRender();
        }
        if (this.currentPet != null)
        {
            this.currentPet.renderModel();
        }
    }

    public final void updateDialog()
    {
        this.dialog.draw();
    }

    public final void processDialogInput()
    {
        if (this.dialog.isVisible() == true)
        {
            this.dialog.handleInput();
        }
    }

    /**
     * Returns true when the pet already stands at a previous walk target (state 61) and only
     * switches to 62; otherwise it requests a new walk in state 60 and returns false, and
     * applyStateChange builds the route.
     */
    public final boolean setWalkTarget(Vector3 pos)
    {
        this.walkTarget = pos.copy();

        if (this.currentState == 61)
        {
            this.nextState = 62;
            return true;
        }
        else
        {
            this.nextState = 60;
            // snapToGround writes the height into walkTarget and returns it, so targetPos and
            // walkTarget become one object.
            this.targetPos = snapToGround(this.walkTarget);
            return false;
        }
    }

    public final void release()
    {
        if (this.houseModel != null)
        {
            this.houseModel.release();
            this.houseModel = null;
        }
        if (this.currentPet != null)
        {
            this.currentPet = null;
        }
        // petList must be non-null here, so init has to have run; a list returned by collectPets
        // is the same object and is emptied too.
        this.petList.clear();
    }

    /**
     * Sends the current pet out: bit 0x2 cleared and bit 0x1 set, alpha restored to fully opaque,
     * and the mode reset as in setCurrentPet. currentPet itself stays set.
     */
    public final void pausePet()
    {
        if (this.currentPet == null)
        {
            this.nextState = 20;
            return;
        }

        int flags = this.currentPet.getStatusFlags();
        flags = (flags & 0xFFFFFFFD) | 0x1;
        this.currentPet.setStatusFlags(flags);
        this.currentPet.setAlpha(255);

        if (this.currentPet.getMode() != 0)
        {
            if (this.petOwner.getKind() == 51)
            {
                this.currentPet.setMode((byte)0);
                this.currentPet.setTamed(0);
            }
            else
            {
                this.currentPet.restPet();
            }
        }
    }

    /**
     * Forgets the pet and sets the owner's status to 0, so a later loadHouse finds an empty house.
     */
    public final void leavePet()
    {
        if (this.currentPet == null)
        {
            this.nextState = 20;
        }
        else
        {
            this.currentPet = null;
            this.petOwner.setStatus(0);
            IslandManager2.getInstance().showItemInfo();
            this.nextState = 20;
        }
    }

    public final Vector3 getHouseCenter()
    {
        return this.houseCenter;
    }

    public final int getState()
    {
        return this.currentState;
    }

    public final int getNextState()
    {
        return this.nextState;
    }

    public final MapObject getOwner()
    {
        return this.petOwner;
    }

    public final Pet getCurrentPet()
    {
        return this.currentPet;
    }

    public final WanderingPet getHouseModel()
    {
        return this.houseModel;
    }

    public final boolean isStarted()
    {
        // Also true for 100 and 101, since it only checks the lower bound.
        if (this.currentState >= 20)
            return true;
        return false;
    }

    /**
     * Zero lastMoveTime forces a spot decision on the next day-time update, and 10 clears any
     * spot.
     */
    public final void resetTimer()
    {
        this.lastMoveTime = 0L;
        this.spawnIndex = 10;
        this.nextState = 20;
    }

    /**
     * Builds one PlanterSlot per record with flag bit 1. Bits 0x2 and 0x4 fill dirty and hidden;
     * 0x100, 0x200, 0x400 and 0x800 give facing 180, 0, 270 and 90, the first match winning;
     * 0x2000 makes an ATTACK spot, otherwise 0x1000 a WALK spot. For flags 0x2101 the spot faces
     * 180 and is an ATTACK spot.
     */
    private void buildSpots()
    {
        PlanterSlot[] temp = new PlanterSlot[this.routeCount];
        int count = 0;
        for (int i = 0; i < this.routeCount; i++)
        {
            if ((this.routeFlags[i] & 1) != 0)
            {
                temp[count] = new PlanterSlot(this);
                // Spot indices are packed and differ from record indices, so the record index is
                // kept here.
                temp[count].slotIndex = i;
                temp[count].dirty = (this.routeFlags[i] & 2) != 0;
                temp[count].hidden = (this.routeFlags[i] & 4) != 0;
                temp[count].drawable = new Vector3(
                    this.routeData[i][0] + this.routeData[i][2] / 2.0f, 0,
                    this.routeData[i][1] + this.routeData[i][3] / 2.0f);

                if ((this.routeFlags[i] & 0x100) != 0)
                    temp[count].frameCount = 180;
                else if ((this.routeFlags[i] & 0x200) != 0)
                    temp[count].frameCount = 0;
                else if ((this.routeFlags[i] & 0x400) != 0)
                    temp[count].frameCount = 270;
                else if ((this.routeFlags[i] & 0x800) != 0)
                    temp[count].frameCount = 90;

                if ((this.routeFlags[i] & 0x2000) != 0)
                {
                    temp[count].timer = 0;
                    temp[count].rowIndex = 0;
                    temp[count].targetIndex = MonsterAction.ATTACK.ordinal();
                }
                else if ((this.routeFlags[i] & 0x1000) != 0)
                {
                    temp[count].timer = 1;
                    temp[count].rowIndex = 1;
                    temp[count].targetIndex = MonsterAction.WALK.ordinal();
                }

                count++;
            }
        }

        // Copies into an array of exact length so spots.length equals the number of usable spots,
        // which update relies on when picking one.
        this.spots = new PlanterSlot[count];
        for (int i = 0; i < count; i++)
        {
            this.spots[i] = temp[i];
        }
    }

    /**
     * Writes the tile height into pos.y and returns pos itself, not a new vector, so the caller's
     * vector changes and is shared with whatever stores the result.
     */
    private Vector3 snapToGround(Vector3 pos)
    {
        Vector3 result = new Vector3();
        float height = getTileHeight((int)pos.x, (int)pos.z);
        pos.y = height;
        return pos;
    }

    // Returns true when the current state is handled here (or there is no pet)
    private boolean updateHouseState()
    {
        // Stays true when there is no pet, so update then skips wandering and night logic for that
        // frame.
        boolean handled = true;
        if (this.houseModel != null)
        {
            this.houseModel.tick();
        }
        if (this.currentPet != null)
        {
            this.currentPet.update();

            if (this.returnPending == true)
            {
                // The house model's current animation state is compared with the row indices of
                // the first two spots: row 0 stops looping and row 1 hides the animation layer.
                int waitRow = this.houseModel.getModel().getState();
                if (this.spots[0].rowIndex == waitRow)
                {
                    this.houseModel.getModel().setLoopMode(0);
                }
                else if (this.spots[1].rowIndex == waitRow)
                {
                    playAnimation(this.spawnIndex, 0.0f);
                }
                this.returnPending = false;
            }

            switch (this.currentState)
            {
                case 50:
                    if (this.currentPet.moveTo(this.targetPos.x, this.targetPos.z, this.routeMap) == true)
                    {
                        this.nextState = 51;
                    }
                    break;
                case 51:
                    // Alpha drops by 8 per frame while the pet fades out after reaching the exit.
                    int fadeAlpha = this.currentPet.getAlpha();
                    this.currentPet.setAlpha(fadeAlpha - 8);
                    if (this.currentPet.getAlpha() == 0)
                    {
                        this.nextState = 52;
                    }
                    break;
                case 52:
                case 61:
                case 62:
                    break;
                case 53:
                    // Fades in by 8 per frame while walking; on arrival a spot decision is forced
                    // and the scene returns to the idle state 20.
                    fadeAlpha = this.currentPet.getAlpha();
                    this.currentPet.setAlpha(fadeAlpha + 8);
                    boolean arrived = this.currentPet.moveTo(this.targetPos.x, this.targetPos.z, this.routeMap);
                    if (arrived == true)
                    {
                        this.lastMoveTime = 0L;
                        this.spawnIndex = 10;
                        this.nextState = 20;
                    }
                    break;
                case 60:
                    if (this.currentPet.moveTo(this.targetPos.x, this.targetPos.z, this.routeMap) == true)
                    {
                        this.nextState = 61;
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Entry actions that need a route: each sets targetPos, where needed, and rebuilds routeMap,
     * and leaving for 50 or 60 in a special house also stops the spot animation.
     */
    private void applyStateChange()
    {
        if (this.currentState != this.nextState)
        {
            switch (this.nextState)
            {
                case 30:
                    buildRouteMap();
                    break;
                case 50:
                    if (this.isSpecialHouse == true)
                    {
                        this.returnPending = true;
                    }
                    this.targetPos = snapToGround(this.exitPos);
                    buildRouteMap();
                    break;
                case 60:
                    if (this.isSpecialHouse == true)
                    {
                        this.returnPending = true;
                    }
                    this.targetPos = snapToGround(this.walkTarget);
                    buildRouteMap();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A speed of 0 switches the house model to layer 0 and leaves its animation state alone; any
     * other speed switches to layer 1 and loops row slotIdx at that speed.
     */
    private void playAnimation(int slotIdx, float speed)
    {
        if (speed == 0.0f)
        {
            this.houseModel.setLayer(0);
        }
        else
        {
            this.houseModel.setLayer(1);
            MbacModel model = this.houseModel.getModel();
            model.setState(slotIdx);
            model.setSpeed(speed);
            model.setLoopMode(1);
        }
    }

    // Builds a distance map from the pet's tile, then traces the path back from the target into routeMap
    private void buildRouteMap()
    {
        this.currentPet.markHome();
        int startX = (int)this.currentPet.getPosition().x;
        int startY = (int)this.currentPet.getPosition().z;
        int mapBase = this.mapWidth + this.mapHeight;

        // Works on a copy so the flood values never overwrite mapData, which getTileHeight keeps
        // using.
        byte[][] navMap = new byte[this.mapHeight][this.mapWidth];
        for (int y = 0; y < this.mapHeight; y++)
        {
            for (int x = 0; x < this.mapWidth; x++)
            {
                navMap[y][x] = this.mapData[y][x];
            }
        }

        navMap[startY][startX] = (byte)mapBase;
        floodFill(startX, startY, mapBase, navMap);

        for (int y = 0; y < this.mapHeight; y++)
        {
            for (int x = 0; x < this.mapWidth; x++)
            {
                // Cells above 200 are zeroed, so the back-trace compares only flood values and low
                // floor heights.
                int cell = navMap[y][x] & 0xFF;
                if (cell > 200)
                {
                    navMap[y][x] = 0;
                }
            }
        }

        int[] cursor = new int[2];
        cursor[0] = (int)this.targetPos.x;
        cursor[1] = (int)this.targetPos.z;

        // A fresh array each time, so cells from an older path do not linger.
        this.routeMap = new byte[this.mapHeight][this.mapWidth];

        boolean done;
        do
        {
            done = stepRoute(cursor, navMap);
        }
        while (done == false);
    }

    /**
     * Writes the cursor cell's value into routeMap and moves one step to a neighbour holding value
     * + 1, which is one step closer to the pet; the order tried is up, down, left, right. With
     * start 36, a trace from 33 visits 33, 34, 35, 36 and stops, returning true, when no neighbour
     * is higher by one.
     */
    private boolean stepRoute(int[] cursor, byte[][] navMap)
    {
        try
        {
            int curVal = navMap[cursor[1]][cursor[0]];
            this.routeMap[cursor[1]][cursor[0]] = (byte)curVal;

            int seekVal = curVal + 1;
            if (cursor[1] > 1 && (navMap[cursor[1] - 1][cursor[0]] & 0xFF) == seekVal)
            {
                cursor[1]--;
            }
            else if ((navMap[cursor[1] + 1][cursor[0]] & 0xFF) == seekVal)
            {
                cursor[1]++;
            }
            else if (cursor[0] > 1 && (navMap[cursor[1]][cursor[0] - 1] & 0xFF) == seekVal)
            {
                cursor[0]--;
            }
            else if ((navMap[cursor[1]][cursor[0] + 1] & 0xFF) == seekVal)
            {
                cursor[0]++;
            }
            else
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            Log.e("TEST", "CreateRouteMapでException" + e.getMessage());
            return true;
        }
    }

    // Spreads decreasing values outward from (x, y) into lower cells
    private void floodFill(int x, int y, int value, byte[][] navMap)
    {
        navMap[y][x] = (byte)value;
        value--;
        if ((navMap[y - 1][x] & 0xFF) < value)
        {
            floodFill(x, y - 1, value, navMap);
        }
        if ((navMap[y + 1][x] & 0xFF) < value)
        {
            floodFill(x, y + 1, value, navMap);
        }
        if ((navMap[y][x - 1] & 0xFF) < value)
        {
            floodFill(x - 1, y, value, navMap);
        }
        if ((navMap[y][x + 1] & 0xFF) < value)
        {
            floodFill(x + 1, y, value, navMap);
        }
    }

    /**
     * Steps the other way from stepRoute: from a cell it moves to the neighbour holding value − 1,
     * so on routeMap it leads from the pet's start toward the target. Returns null when no
     * neighbour qualifies, else the next tile with its height.
     */
    public static Vector3 findRouteStep(int x, int y, byte[][] navMap)
    {
        int curVal = navMap[y][x];
        int nextVal = curVal - 1;
        Vector3 current = new Vector3((float)x, 0, (float)y);

        if ((navMap[y - 1][x] & 0xFF) == nextVal)
        {
            current = new Vector3((float)x, 0, (float)(y - 1));
        }
        else if ((navMap[y + 1][x] & 0xFF) == nextVal)
        {
            current = new Vector3((float)x, 0, (float)(y + 1));
        }
        else if ((navMap[y][x - 1] & 0xFF) == nextVal)
        {
            current = new Vector3((float)(x - 1), 0, (float)y);
        }
        else if ((navMap[y][x + 1] & 0xFF) == nextVal)
        {
            current = new Vector3((float)(x + 1), 0, (float)y);
        }
        else
        {
            return null;
        }
        float tileH = getInstance().getTileHeight((int)current.x, (int)current.z);
        current.y = tileH;
        return current;
    }

    /**
     * Restarts the pet's action from time 0, looping at normal speed.
     */
    private void setPetAction(int action)
    {
        this.currentPet.setState(action);
        this.currentPet.setTime(0.0f);
        this.currentPet.setLoopMode(1);
        this.currentPet.setSpeed(1.0f);
    }

    /**
     * Checks the 3x3 grid at distance gridSize around the pet, laid out 0 1 2 / 3 4 5 / 6 7 8 with
     * rows along z and 4 the pet's own tile. Indices whose tile height is below 20.3 are stored in
     * dirBuf in that order, and their count is returned. At (5.5, 3.2) with gridSize 1, index 0
     * checks tile (4, 2).
     */
    private int countOpenTiles(float gridSize)
    {
        float cx = this.currentPet.getPosition().x;
        float cy = this.currentPet.getPosition().z;
        int count = 0;

        for (int dir = 0; dir < 9; dir++)
        {
            switch (dir)
            {
                case 0:
                    if (getTileHeight((int)(cx - gridSize), (int)(cy - gridSize)) < 20.3f)
                        this.dirBuf[count++] = 0;
                    break;
                case 1:
                    if (getTileHeight((int)cx, (int)(cy - gridSize)) < 20.3f)
                        this.dirBuf[count++] = 1;
                    break;
                case 2:
                    if (getTileHeight((int)(cx + gridSize), (int)(cy - gridSize)) < 20.3f)
                        this.dirBuf[count++] = 2;
                    break;
                case 3:
                    if (getTileHeight((int)(cx - gridSize), (int)cy) < 20.3f)
                        this.dirBuf[count++] = 3;
                    break;
                case 4:
                    if (getTileHeight((int)cx, (int)cy) < 20.3f)
                        this.dirBuf[count++] = 4;
                    break;
                case 5:
                    if (getTileHeight((int)(cx + gridSize), (int)cy) < 20.3f)
                        this.dirBuf[count++] = 5;
                    break;
                case 6:
                    if (getTileHeight((int)(cx - gridSize), (int)(cy + gridSize)) < 20.3f)
                        this.dirBuf[count++] = 6;
                    break;
                case 7:
                    if (getTileHeight((int)cx, (int)(cy + gridSize)) < 20.3f)
                        this.dirBuf[count++] = 7;
                    break;
                case 8:
                    if (getTileHeight((int)(cx + gridSize), (int)(cy + gridSize)) < 20.3f)
                        this.dirBuf[count++] = 8;
                    break;
            }
        }
        return count;
    }

    private void updatePetWander()
    {
        // A new direction is chosen only when the timer has run out; on that frame the pet does
        // not move.
        if (this.turnTimer == 0)
        {
            int dice = this.random.nextInt(100);
            // Rolls 36 to 99 (64 of 100) pick a random open direction, which can be 4 because the
            // pet's own tile is in the grid; rolls 0 to 35 stand still.
            if (dice > 35)
            {
                int openCount = countOpenTiles(1.0f);
                if (openCount == 0)
                    this.currentDir = 0;
                else
                    this.currentDir = this.dirBuf[this.random.nextInt(openCount)];
            }
            else
            {
                this.currentDir = 4;
            }

            // nextInt(3) maps 0 and 1 to 10 frames and 2 to 20, so 10 is twice as likely.
            int turnDice = this.random.nextInt(3);
            if (turnDice == 0)
                this.turnTimer = 10;
            else
                this.turnTimer = turnDice * 10;

            if (this.currentDir == 4)
            {
                if (this.currentPet.getState() != MonsterAction.STOP.ordinal())
                    setPetAction(MonsterAction.STOP.ordinal());
            }
            else
            {
                if (this.currentPet.getState() != MonsterAction.WALK.ordinal())
                    setPetAction(MonsterAction.WALK.ordinal());
            }
        }
        else
        {
            // A 0.1 lookahead matches the step size below, so the pet stops before it steps onto a
            // blocked tile.
            int openCount = countOpenTiles(0.1f);

            if (this.currentDir != 4)
            {
                int j = 0;
                while (j < openCount)
                {
                    if (this.dirBuf[j] == this.currentDir)
                        break;
                    j++;
                }
                if (j == openCount)
                {
                    this.currentDir = 4;
                    this.turnTimer = 0;
                    setPetAction(MonsterAction.STOP.ordinal());
                }
            }

            int dir = this.currentDir;
            Vector3 pos = this.currentPet.getPosition();
            // Steps are 0.1 per axis. Angles: +z (7) is 0, +x (5) is 90, −z (1) is 180 and −x (3)
            // is 270, with diagonals between; direction 4 has no case and leaves the pet in place.
            switch (dir)
            {
                case 0:
                    this.currentPet.copyPosition(new Vector3(pos.x - 0.1f, pos.y, pos.z - 0.1f));
                    this.currentPet.setAngle(225.0f);
                    break;
                case 1:
                    this.currentPet.copyPosition(new Vector3(pos.x, pos.y, pos.z - 0.1f));
                    this.currentPet.setAngle(180.0f);
                    break;
                case 2:
                    this.currentPet.copyPosition(new Vector3(pos.x + 0.1f, pos.y, pos.z - 0.1f));
                    this.currentPet.setAngle(135.0f);
                    break;
                case 3:
                    this.currentPet.copyPosition(new Vector3(pos.x - 0.1f, pos.y, pos.z));
                    this.currentPet.setAngle(270.0f);
                    break;
                case 5:
                    this.currentPet.copyPosition(new Vector3(pos.x + 0.1f, pos.y, pos.z));
                    this.currentPet.setAngle(90.0f);
                    break;
                case 6:
                    this.currentPet.copyPosition(new Vector3(pos.x - 0.1f, pos.y, pos.z + 0.1f));
                    this.currentPet.setAngle(315.0f);
                    break;
                case 7:
                    this.currentPet.copyPosition(new Vector3(pos.x, pos.y, pos.z + 0.1f));
                    this.currentPet.setAngle(0.0f);
                    break;
                case 8:
                    this.currentPet.copyPosition(new Vector3(pos.x + 0.1f, pos.y, pos.z + 0.1f));
                    this.currentPet.setAngle(45.0f);
                    break;
            }

            // The height is set afresh from the tile under the new position, so the pet follows
            // the floor.
            Vector3 adjusted = this.currentPet.getPosition();
            float tileH = getTileHeight((int)adjusted.x, (int)adjusted.z);
            this.currentPet.copyPosition(new Vector3(adjusted.x, tileH, adjusted.z));
            this.turnTimer--;
            if (this.turnTimer < 0)
                this.turnTimer = 0;
        }
    }

    /**
     * Polls the native shift request started by shiftPetHouse: -1 while it is pending, 1 after a
     * failure or timeout (the pet is put back), and 0 when no request is active. With a frame
     * delta of 33 the 30000 budget runs out on about the 910th pending poll.
     */
    public final int checkConnection()
    {
        int result = 0;

        if (this.waitMs <= 0)
        {
            this.waitMs = 30000;
        }

        if (NativeConnection.getPetHouseComState() == 2)
        {
            NativeConnection.resetPetHouseComState();
            Log.e("TEST", "WaitConnection:通信が失敗しました");
            fallbackShiftPet();
            this.waitMs = 0;
            result = 1;
        }
        else if (NativeConnection.getPetHouseComState() == 1)
        {
            this.waitMs = (int)(this.waitMs - FrameClock.getFrameDelta());
            if (this.waitMs <= 0)
            {
                NativeConnection.resetPetHouseComState();
                Log.e("TEST", "WaitConnection:通信がタイムアウトしました。@WaitShiftPet");
                fallbackShiftPet();
                result = 1;
            }
            else
            {
                result = -1;
            }
        }
        else
        {
            // A settled request also clears the countdown, so the next request starts with a full
            // 30000.
            this.waitMs = 0;
            result = 0;
        }

        return result;
    }

    public final Vector3 getPetCenter()
    {
        // The current pet's position raised by 2.5 on y.
        Vector3 offset = new Vector3(0.0f, 0.0f, 0.0f);
        offset.y = offset.y + 2.5f;
        offset.add(this.currentPet.getPosition());
        return offset;
    }

    public final Vector3 getPetPosition()
    {
        // Uses houseCenter, not the pet, raised by 2.5 on y.
        Vector3 offset = new Vector3(0.0f, 0.0f, 0.0f);
        offset.y = offset.y + 2.5f;
        offset.add(this.houseCenter);
        return offset;
    }

    /**
     * Puts the pet named by the owner's status back into the house through setCurrentPet, which
     * restarts its entry in state 53.
     */
    private void fallbackShiftPet()
    {
        Log.e("TEST", "ShiftPetに失敗したので戻します");
        Pet pet = PetManager.getInstance().findPet(this.petOwner.getStatus());
        if (pet != null)
        {
            setCurrentPet(pet);
        }
        else
        {
            Log.i("TEST", "PET_IS_NULL@ShiftPet失敗時");
        }
    }

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Replaces petList with own pets (name mode 0) that have bit 0x1 set. The field itself is
     * returned, so release later empties the same list.
     */
    public final Vector<Pet> collectPets()
    {
        this.petList = new Vector<Pet>();
        Iterator<Map.Entry<Integer, Pet>> it = PetManager.getInstance().getPetMap().entrySet().iterator();
        while (it.hasNext())
        {
            Pet pet = it.next().getValue();
            int nameMode = pet.getNameMode();
            if (nameMode != 0)
                continue;
            int flags = pet.getStatusFlags() & 1;
            if (flags == 0)
                continue;
            this.petList.add(pet);
        }
        return this.petList;
    }
}
