/*
 * Runs a script-driven layer over the field game: it turns text commands into chat, dialog and
 * NPC-log output, resolves numbered script variables from player, map and battle state, and edits
 * the current height map with tile, box and line fills. playEffect turns encoded coordinates and
 * ids into effect or monster models played on the map. Per-frame work is split between update for
 * drawing, updateInput and handleTap for touches, and confirmChoice, which is polled until a
 * choice comes back. The methods share the stateFlags and eventFlags bit fields and hand results
 * back through intResults and stringResults. initChatIcon must run before updateInput, which uses
 * the icon without a null check.
 */
package com.galnenia.iruna_alpha.ark;

import android.util.Log;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Menu.MenuHelper;
import com.galnenia.iruna_alpha.Menu.MessageList;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.EffectManager2;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.map.HeightField;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.Random;

/**
 * Uses getValue, split, resolveDigitText and shared arrays such as intResults, stringResults,
 * effectNames and effectSlots, none of which are declared in this class, so they come from its
 * superclass chain.
 */
public class ScriptInterpreter extends SkillTextParser {
    /**
     * Created by initChatIcon. update skips drawing while it is null, but updateInput calls
     * hitTestPoint on it directly, so the icon has to exist before input is polled.
     */
    private ClickableSprite chatIcon;

    /**
     * Message list behind choices. setMessageVisible(false) and a successful confirmChoice clear
     * it, update ticks it while stateFlags bit 2 is set, and tryAdvance feeds it touch input only
     * while it reports itself active.
     */
    MessageList messageBox = new MessageList();
    byte phase = (byte) 0;
    int sequence = 0;
    boolean paused = false;
    int counter = 0;
    long timeStamp = 0;
    long timeLimit = 0;
    long timeOffset = 0;

    // Data storage arrays
    long[] longValues = new long[64];
    int[] intValues = new int[64];
    byte[] byteValues = new byte[64];
    String[] stringValues = new String[64];
    String[] stringArgs = new String[3];
    String currentText = "";
    boolean textReady = false;
    int textIndex = 0;

    String[] textLines = new String[10];
    int[] textCodes = new int[10];
    byte[] textFlags = new byte[10];

    // [10][50] tables, allocated in the constructor
    int[][] mapTable;
    int[][] mapTableAlt;

    /**
     * handleEvent type 12 copies each non-null entry of these two labels into chat channel 0.
     */
    String[] choiceLabels = new String[2];
    byte[] choiceFlags = new byte[2];
    boolean choiceActive = false;
    byte choiceCount = 0;
    boolean choiceDone = false;
    byte pendingMode = 0;
    int pendingCount = 0;

    boolean busy = false;
    byte subPhase = 0;
    byte lastPhase = 0;

    String titleText = null;
    String nameText = null;
    byte hintState = 0;
    byte[] hintBuffer = null;
    int defaultSpeed = 4;
    byte moveMode = 0;
    String lastLabel = null;
    String lastTitle = null;
    byte listMode = 0;

    byte[] flagBytes = new byte[16];
    byte menuFlag = 0;
    String menuText = null;
    byte[] menuData = null;
    byte menuIndex = 0;
    boolean menuOpen = false;

    int selectX = 0;
    int selectY = 0;
    int selectValue = 0;
    long lastTime = 0;
    int dirtyCount = 0;
    int pageIndex = 0;
    int pageCount = 0;

    long[] longStack = null;
    byte[] byteStack = null;
    String[] stringStack = null;
    String[] savedStrings = null;
    int[] savedInts = null;
    String[] stringCache = null;
    int[] intCache = null;
    int[] intCache2 = null;
    byte[] byteCache = null;

    /**
     * While non-null and GameConfig.cameraMode is 1, baseValue variables 12, 13 and 27 read from
     * this point instead of the avatar. Its y component stands for the map's z axis.
     */
    Vector2 touchPoint = null;
    boolean touchPressed = false;
    byte fadeMode = 0;
    byte fadeState = 0;
    int lastHitIndex = -1;
    /**
     * Page position for the arrow hints in update: "<<" is drawn while it is above 0 and ">>"
     * while it is below maxIndex. confirmChoice overwrites it with the index it is given.
     */
    int currentIndex = 0;
    int pendingIndex = 0;
    int cursorX = 0;
    int cursorY = 0;

    String[] labelStrings = new String[20];
    String[] labelTexts = new String[20];
    int[] labelValues = new int[20];
    int waitCount = 0;
    /**
     * Animation counter for the arrow hints. update cycles it through 0 to 4 and confirmChoice
     * resets it once a choice is made.
     */
    int waitTicks = 0;
    /**
     * Bit field shared by several methods. Bit 1 shows the NPC log (setMessageVisible), bit 2
     * means a choice is awaited (set and cleared by confirmChoice, read by update to tick
     * messageBox), and bit 4 turns on the paging arrows in update.
     */
    int stateFlags = 0;

    int comboCount = 0;
    int skillSlot = 0;
    int effectTimer = 0;
    int itemSlot = 0;
    int eventCount = 0;
    int stepCount = 0;
    int maxIndex = 0;
    int listIndex = 0;
    String lastValue = "0";

    /**
     * Both flags are reset to false by enterState on every state change.
     */
    boolean missionActive = false;
    boolean questActive = false;
    int[] tempInts1 = null;
    int[] tempInts2 = null;
    int[] tempInts3 = null;
    /**
     * Created on the first call to randomInRange and reused after that.
     */
    Random random = null;

    public ScriptInterpreter() {
        mapTable = new int[10][50];
        mapTableAlt = new int[10][50];
    }

    /**
     * Returns 0 when count more units fit and 1 otherwise. An unknown item also gives 1. For
     * stackable items the room is what is left in the last partial stack of 99 plus 99 for each
     * empty slot. For example, 150 held gives remainder 51 and so 48 free; with capacity 20 and 5
     * slots used that is 48 + 15 * 99 = 1533. A count that is an exact multiple of 99 leaves 0
     * free in the last stack. A non-stackable item needs one slot per unit.
     */
    static int canAddItem(int itemId, int count) {
        ItemData item = NativeConnection.getItem(itemId);
        if (item == null) {
            return 1;
        }
        if (item.isStackable()) {
            int currentCount = ItemInventory.getInstance().countTotalOfType(itemId);
            int remainder = currentCount % 99;
            int freeSpace = remainder > 0 ? 99 - remainder : remainder;
            int slotsUsed = ItemInventory.getInstance().getItems().size();
            int maxSlots = ItemInventory.getInstance().getCapacity();
            int totalCapacity = freeSpace + (maxSlots - slotsUsed) * 99;
            if (totalCapacity < count) {
                return 1;
            }
        } else if (ItemInventory.getInstance().getItems().size() + count > ItemInventory.getInstance().getCapacity()) {
            return 1;
        }
        return 0;
    }

    /**
     * Thin pass-through to MenuHelper. The static helpers that follow forward their arguments
     * unchanged in the same way, so the menu behaviour lives entirely in MenuHelper.
     */
    public static int getMenuValue(int componentId, int itemId, int itemType, int subId) {
        return MenuHelper.getInstance().getMenuValue(componentId, itemId, itemType, subId);
    }

    /**
     * Mode 0 gives the avatar's name and mode 2 the player data name. Every other mode, 1
     * included, gives an empty string.
     */
    static String getStatusText(int mode) {
        switch (mode) {
            case 0:
                return PlayerAvatar.getInstance().getName();
            case 1:
                return "";
            case 2:
                return PlayerData.getInstance().getName();
            default:
                return "";
        }
    }

    /**
     * Swaps the corners so that x1 <= x2 and y1 <= y2, then fills them. Areas flagged by
     * isFixHmapBox include the far edge; all others stop one short. For corners (5,2) and (3,4)
     * the first case sets 3 × 3 = 9 cells (x 3..5, y 2..4) and the second sets only x 3..4 and y
     * 2..3, which is 4 cells. Equal coordinates fill nothing in the exclusive case.
     */
    public static void fillTiles(int x1, int y1, int x2, int y2, int tileValue) {
        HeightField heightField = FieldMapManager.getInstance().getCurrentMap();
        if (x1 > x2) {
            // XOR swap of two distinct variables, done without a temporary. It only runs when x1 >
            // x2.
            x1 ^= x2;
            x2 ^= x1;
            x1 ^= x2;
        }
        if (y1 > y2) {
            y1 ^= y2;
            y2 ^= y1;
            y1 ^= y2;
        }
        if (GameSettings.isFixHmapBox(FieldMapManager.getInstance().getAreaId())) {
            for (int y = y1; y <= y2; y++) {
                for (int x = x1; x <= x2; x++) {
                    heightField.setValue(x, y, tileValue);
                }
            }
            return;
        }
        for (int y = y1; y < y2; y++) {
            for (int x = x1; x < x2; x++) {
                heightField.setValue(x, y, tileValue);
            }
        }
    }

    public static void showDialog(int x, int y, int width, String message, int duration) {
        MenuHelper.getInstance().showDialog(x, y, width, message, duration);
    }

    public static void showLabel(int x, int y, String text) {
        MenuHelper.getInstance().showLabel(x, y, text);
    }

    public static void showMessage(int tag, int type, String text, int duration) {
        MenuHelper.getInstance().showMessage(tag, type, text, duration);
    }

    /**
     * runScript's QKA command stores this return value in intResults[0] for the script to read.
     */
    public static int queryMessage(int tag, int type, String msg, int duration) {
        return MenuHelper.getInstance().queryMessage(tag, type, msg, duration);
    }

    public static void setTile(int x, int y, int value) {
        FieldMapManager.getInstance().getCurrentMap().setValue(x, y, value);
    }

    public static void showNote(int x, int y, String note) {
        MenuHelper.getInstance().setText(x, y, note);
    }

    public static void showTitle(String title) {
        MenuHelper.getInstance().showTitle(title);
    }

    /**
     * Counts units of the type across the whole inventory, not a single stack.
     */
    static boolean hasEnoughCount(int itemId, int required) {
        int count = ItemInventory.getInstance().countTotalOfType(itemId);
        return count >= required;
    }

    public static int getMenuState() {
        return MenuHelper.getInstance().getState();
    }

    public static int queryMenuTriple(int filter1, int filter2, int filter3) {
        return MenuHelper.getInstance().queryTriple(filter1, filter2, filter3);
    }

    static String getBlankText() {
        return "";
    }

    static void refreshStatus(int mode) {
        PlayerAvatar.getInstance().setItemCooldownMode(mode);
    }

    public static int getMenuInt(int tag, int type) {
        return MenuHelper.getInstance().getInt(tag, type);
    }

    public static int getMenuIntPair(int mode, int index) {
        return MenuHelper.getInstance().getIntPair(mode, index);
    }

    /**
     * Only equipment slots 0, 1, 2 and 5 are mapped. Any other slot, an empty slot or an id
     * missing from the inventory gives an empty string.
     */
    static String resolveItemName(int slot) {
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        String itemName = "";
        switch (slot) {
            case 0:
                itemName = refinedName(ItemInventory.getInstance().findById(avatar.getEquipSlot0()));
                break;
            case 1:
                itemName = refinedName(ItemInventory.getInstance().findById(avatar.getEquipSlot1()));
                break;
            case 2:
                itemName = refinedName(ItemInventory.getInstance().findById(avatar.getEquipSlot2()));
                break;
            case 5:
                itemName = refinedName(ItemInventory.getInstance().findById(avatar.getEquipSlot5()));
                break;
        }
        return itemName;
    }

    private static String refinedName(Item item) {
        return item != null ? item.getNameWithRefine() : "";
    }

    /**
     * Returns the getCategory value of the BattleEventHandler entry for this id, or 0 when there
     * is no entry.
     */
    static int getSkillLevel(int skillId) {
        ItemData2 skill = BattleEventHandler.getInstance().findItem(skillId);
        if (skill == null) return 0;
        return skill.getCategory();
    }

    public static void setMenuValue(int index, int value) {
        MenuHelper.getInstance().setValue(index, value);
    }

    static int getStatusValue(int index) {
        return PlayerAvatar.getInstance().getStatusValue(index);
    }

    /**
     * Same capacity arithmetic as canAddItem, but it reports a lack of room with 2 instead of 1.
     * An unknown item still gives 1, so callers can tell the two failures apart.
     */
    public static int checkItemAdd(int itemId, int count) {
        ItemData item = NativeConnection.getItem(itemId);
        if (item == null) {
            return 1;
        }
        if (item.isStackable()) {
            int currentCount = ItemInventory.getInstance().countTotalOfType(itemId);
            int remainder = currentCount % 99;
            int freeSpace = remainder > 0 ? 99 - remainder : remainder;
            int slotsUsed = ItemInventory.getInstance().getItems().size();
            int maxSlots = ItemInventory.getInstance().getCapacity();
            int totalCapacity = freeSpace + (maxSlots - slotsUsed) * 99;
            if (totalCapacity < count) {
                return 2;
            }
        } else if (ItemInventory.getInstance().getItems().size() + count > ItemInventory.getInstance().getCapacity()) {
            return 2;
        }
        return 0;
    }

    /**
     * Sizes are scaled from a 480 × 320 layout. With a base width of 960 the icon is 128 wide, and
     * its left edge sits 96 units from the right side of the screen. A base height of 640 makes it
     * 64 tall. It is placed at the top edge (y 0).
     */
    public final void initChatIcon() {
        this.chatIcon = new ClickableSprite();
        this.chatIcon.loadFromZip("ui.zip", "ui/icon/chat2.dat");
        this.chatIcon.setSize((int) ((((float) GlGraphics.getBaseWidth()) * 64.0f) / 480.0f), (int) ((((float) GlGraphics.getBaseHeight()) * 32.0f) / 320.0f));
        this.chatIcon.setPosition(GlGraphics.getBaseWidth() - ((int) ((((float) GlGraphics.getBaseWidth()) * 48.0f) / 480.0f)), 0);
    }

    /**
     * Coordinates are encoded. -1 on an axis means the avatar's position. A value of -2000 or
     * below reads script variable -value. baseValue divides both axes by 10^baseValue. After
     * scaling, 1000 or more subtracts 1000 and switches to the cell height lookup. A negative
     * modelId with room left registers "effect_N.d4d" in effectNames without playing it when x and
     * y are both 0. Only effect ids 0 to 99 are played and have their slot cleared.
     */
    public final void playEffect(float x, float y, int effectId, int modelId, int targetId, int baseValue) {
        int multiplier = 1;
        if (effectId < 0) {
            // Any negative effect id is read as a script variable index, so -7 becomes
            // getValue(7).
            effectId = getValue(effectId * -1);
        }

        String zipName;
        String modelName;
        // Registration is capped at 100 names. Past that, a negative modelId falls through to the
        // monster lookup below.
        if (this.effectCount < 100 && modelId < 0) {
            zipName = "effect.zip";
            modelName = "effect_" + (modelId * -1) + ".d4d";
            effectNames[this.effectCount] = modelName;

            Log.i("Script", "Set Effect Model:" + this.effectCount + ":" + effectNames[this.effectCount]);
            this.effectCount++;

            // Coordinates of (0,0) mark a registration-only call, so the method stops before
            // anything is placed or its slot cleared.
            if (x == 0.0f && y == 0.0f) {
                return;
            }
        } else {
            int areaId = FieldMapManager.getInstance().getAreaId();
            // Field archives are grouped by hundreds of area id; area 1234 loads
            // "/normal/field_1200.zip".
            zipName = "/normal/field_" + (areaId - (areaId % 100)) + ".zip";

            MonsterData monster = NativeConnection.loadDBScriptObject(modelId, areaId);
            if (monster != null) {
                modelName = "mob_" + monster.id + ".d4d";
            } else {
                zipName = "effect.zip";
                // With no monster, a non-negative modelId names a model registered earlier. A
                // negative one leaves modelName null, and nothing is played.
                modelName = modelId >= 0 ? effectNames[modelId] : null;
            }
        }

        boolean autoXY = false;
        if (x == -1.0f && y == -1.0f) {
            autoXY = true;
        }

        boolean autoX = false;
        if (x == -1.0f) {
            x = PlayerAvatar.getInstance().getPosition().x;
            autoX = true;
        }

        boolean autoY = false;
        if (y == -1.0f) {
            // The map is a ground plane, so the script's y axis is the avatar's world z.
            y = PlayerAvatar.getInstance().getPosition().z;
            autoY = true;
        }

        if (x <= -2000.0f) {
            // For example, x = -2005 becomes the value of variable 2005. In non-drawable areas
            // with coordMode 0, 0.5 is added to center the point in its cell.
            x = (float) getValue((int) (-1.0f * x));
            if (!GameSettings.isDrawableArea(FieldMapManager.getInstance().getAreaId()) && GameConfig.coordMode == 0) {
                x = (float) (((double) x) + 0.5d);
            }
        }

        if (y <= -2000.0f) {
            y = (float) getValue((int) (-1.0f * y));
            if (!GameSettings.isDrawableArea(FieldMapManager.getInstance().getAreaId()) && GameConfig.coordMode == 0) {
                y = (float) (((double) y) + 0.5d);
            }
        }

        // This compares effectId only after the negative substitution above, so it fires when that
        // variable lookup returned -1. The next movie index is used then.
        if (effectId == -1) {
            effectId = EffectManager2.getInstance().getMovieCount();
        }

        // Decimal fixed point. With baseValue 2, x = 1250 becomes 12.5. Scaling happens before the
        // 1000 offset test, so baseValue 1 and x = 10120 gives 1012, then 12 with the offset flag
        // set.
        if (baseValue != 0) {
            int i = 0;
            while (i < baseValue) {
                multiplier *= 10;
                i++;
            }
            x /= (float) multiplier;
            y /= (float) multiplier;

            if (!GameSettings.isDrawableArea(FieldMapManager.getInstance().getAreaId()) && GameConfig.coordMode == 0) {
                x = (float) (((double) x) + 0.5d);
                y = (float) (((double) y) + 0.5d);
            }
        }

        boolean hasOffset = false;
        if (x >= 1000.0f) {
            x -= 1000.0f;
            hasOffset = true;
        }

        if (y >= 1000.0f) {
            y -= 1000.0f;
            hasOffset = true;
        }

        // With coordMode 1 the half-cell shift is applied here instead, and only to axes that did
        // not come from the avatar's own position.
        if (!GameSettings.isDrawableArea(FieldMapManager.getInstance().getAreaId()) && GameConfig.coordMode == 1) {
            if (!autoX) {
                x = (float) (((double) x) + 0.5d);
            }
            if (!autoY) {
                y = (float) (((double) y) + 0.5d);
            }
        }

        if (effectId >= 0 && effectId < 100) {
            Log.i("Script", "Effect Model:" + zipName + ":" + modelName);

            if (modelName != null) {
                // When both axes were -1 the effect follows the avatar as its owner instead of
                // being placed at a fixed point.
                if (autoXY) {
                    EffectManager2.getInstance().playEffectWithOwner(zipName, modelName,
                            PlayerAvatar.getInstance().getPosition(), targetId, effectId);
                } else if (!hasOffset) {
                    EffectManager2.getInstance().playEffect(zipName, modelName,
                            new Vector3(x, FieldMapManager.getInstance().getCurrentMap().getHeight(x, y), y),
                            targetId, effectId);
                } else {
                    EffectManager2.getInstance().playEffect(zipName, modelName,
                            new Vector3(x, FieldMapManager.getInstance().getCurrentMap().getHeightAtCell(x, y, true), y),
                            targetId, effectId);
                }
            }
        }

        if (effectId >= 0 && effectId < 100) {
            // Runs whether or not a model was found, so any effect id from 0 to 99 gets its slot
            // reset.
            this.effectSlots[effectId] = 0;
        }
    }

    /**
     * Empty hook, not final, that a subclass may override.
     */
    void onStep(int first, int second, int third) {
    }

    /**
     * mask is indexed [row][column], so y comes before x. A negative width or height moves the
     * origin back and flips the sign: x = 10 with width -3 fills columns 7 to 9. The indexes are
     * not checked against the mask size.
     */
    public final void fillMask(int x, int y, int width, int height, byte[][] mask, byte fillValue) {
        this.lastCallId = 18062;
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                mask[y + h][x + w] = fillValue;
            }
        }
    }

    /**
     * Hides and clears the message box and NPC log before switching, then starts the new state at
     * step 1.
     */
    final void enterState(int stateId, boolean flag) {
        setMessageVisible(false);
        NpcLogWindow.getInstance().reset();
        this.stateId = stateId;
        this.stateStep = 1;
        this.missionActive = false;
        this.questActive = false;
    }

    /**
     * Plain text goes straight to the NPC log with tag 10000. Text starting with '#' is a command
     * chosen by its second character (F, L, Q or S). Any other '#X' text logs everything after the
     * '#'. Commands read their arguments from a fixed offset, for example after "#L" plus one
     * separator character. An empty script or a lone "#" throws StringIndexOutOfBoundsException
     * from charAt.
     */
    public final void runScript(String script) {
        if (script.charAt(0) == '#') {
            String args;
            switch (script.charAt(1)) {
                case 'F':
                    switch (script.charAt(2)) {
                        case 'P':
                            // The fields are split, but the result is not kept and nothing else is
                            // done. Every "#F" command returns here without logging anything.
                            split(script.substring(4), 0, ',', 4);
                            break;
                    }
                    return;
                case 'L':
                    String tempScript = script.substring(3);
                    String[] parts2 = split(tempScript, 0, ',', 2);
                    // "@N" in the text field is replaced by the decimal value of script variable N
                    // before any further handling.
                    if (parts2[1].charAt(0) == '@') {
                        parts2[1] = Integer.toString(getValue(Integer.parseInt(parts2[1].substring(1))));
                    }
                    if (parts2[1].charAt(0) == '#') {
                        parts2[1] = resolveDigitText(parts2[1]);
                    }
                    // Any occurrence of the character with code 12304 in the arguments sends the
                    // text to the bracketed-note list instead of a chat channel.
                    int bracketIndex = tempScript.indexOf(12304);
                    if (bracketIndex != -1) {
                        ChatLogView.getInstance().addBracketedNote(parts2[1]);
                        return;
                    } else if (GameSettings.isFixedScriptLog(FieldMapManager.getInstance().getAreaId())) {
                        switch (Integer.parseInt(parts2[0])) {
                            case 6:
                                ChatLogView.getInstance().addMessage(12, 0, parts2[1]);
                                return;
                            case 11:
                                ChatLogView.getInstance().addMessage(19, 0, parts2[1]);
                                return;
                            case 12:
                                ChatLogView.getInstance().addMessage(20, 0, parts2[1]);
                                return;
                            case 13:
                                ChatLogView.getInstance().addMessage(6, 0, parts2[1]);
                                return;
                            case 14:
                                ChatLogView.getInstance().addMessage(13, 0, parts2[1]);
                                return;
                            case 15:
                                ChatLogView.getInstance().addMessage(21, 0, parts2[1]);
                                return;
                            case 16:
                                ChatLogView.getInstance().addMessage(11, 0, parts2[1]);
                                return;
                            default:
                                ChatLogView.getInstance().addMessage(Integer.parseInt(parts2[0]), 0, parts2[1]);
                                return;
                        }
                    } else {
                        ChatLogView.getInstance().addMessage(Integer.parseInt(parts2[0]), 0, parts2[1]);
                        return;
                    }
                case 'Q':
                    // The onReset hook runs before every "#Q" command, whatever its subcommand,
                    // including ones that are not recognised.
                    onReset();
                    switch (script.charAt(2)) {
                        case 'I':
                            String[] parts6 = split(script.substring(4), 0, ',', 5);
                            showDialog(Integer.parseInt(parts6[0]), Integer.parseInt(parts6[1]), Integer.parseInt(parts6[2]), parts6[3], Integer.parseInt(parts6[4]));
                            return;
                        case 'K':
                            switch (script.charAt(3)) {
                                case 'A':
                                    String[] parts7 = split(script.substring(5), 0, ',', 4);
                                    // The monster name and count are registered with the native
                                    // layer before the query dialog opens.
                                    NativeConnection.AddMissionKillMonster(parts7[2], Integer.parseInt(parts7[3]));
                                    this.intResults[0] = queryMessage(Integer.parseInt(parts7[0]), Integer.parseInt(parts7[1]), parts7[2], Integer.parseInt(parts7[3]));
                                    return;
                                case 'C':
                                    String[] parts8 = split(script.substring(5), 0, ',', 3);
                                    this.intResults[0] = MenuHelper.getInstance().queryCount(Integer.parseInt(parts8[0]), Integer.parseInt(parts8[1]), parts8[2]);
                                    return;
                                case 'S':
                                    String[] parts9 = split(script.substring(5), 0, ',', 4);
                                    showMessage(Integer.parseInt(parts9[0]), Integer.parseInt(parts9[1]), parts9[2], Integer.parseInt(parts9[3]));
                                    return;
                                default:
                                    return;
                            }
                        case 'M':
                            String[] parts10 = split(script.substring(4), 0, ',', 3);
                            if (parts10[2].charAt(0) == '#') {
                                parts10[2] = resolveDigitText(parts10[2]);
                            }
                            showNote(Integer.parseInt(parts10[0]), Integer.parseInt(parts10[1]), parts10[2]);
                            return;
                        case 'T':
                            String[] parts11 = split(script.substring(4), 0, ',', 3);
                            showLabel(Integer.parseInt(parts11[0]), Integer.parseInt(parts11[1]), parts11[2]);
                            return;
                        default:
                            return;
                    }
                case 'S':
                    // The substring result is discarded, so "#S" commands return without logging
                    // or showing anything.
                    script.substring(3);
                    return;
            }
            args = script.substring(1);
            NpcLogWindow.getInstance().addLogLine(10000, args);
            setMessageVisible(true);
            return;
        }
        NpcLogWindow.getInstance().addLogLine(10000, script);
        setMessageVisible(true);
    }

    /**
     * Bit 1 of stateFlags drives NPC log drawing in update. Hiding also empties messageBox, and
     * masking with 0xfe zeroes every bit above bit 7 as well.
     */
    final void setMessageVisible(boolean visible) {
        if (visible) {
            this.stateFlags |= 1;
            return;
        }
        this.stateFlags &= 0xfe;
        messageBox.clear();
    }

    /**
     * Mode 255 with entries 1 to 6 all 0 disables the camera effect, and all 255 re-enables it;
     * neither case copies the palette. A null palette zeroes the stored copy and deactivates. Any
     * other palette must hold at least 13 entries and as many as this.palette. setParams receives
     * its triples in the order 1–3, 7–9, 4–6, 10–12.
     */
    final void applyPalette(int[] palette) {
        if (palette != null && palette[0] == 255) {
            if (palette[1] == 0 && palette[2] == 0 && palette[3] == 0 && palette[4] == 0 && palette[5] == 0 && palette[6] == 0) {
                CameraHolder.getCamera().setDisabled(true);
                return;
            } else if (palette[1] == 255 && palette[2] == 255 && palette[3] == 255 && palette[4] == 255 && palette[5] == 255 && palette[6] == 255) {
                CameraHolder.getCamera().setDisabled(false);
                return;
            }
        }
        if (palette == null) {
            for (int i = 0; i < this.palette.length; i++) {
                this.palette[i] = 0;
            }
            CameraHolder.getCamera().setActive(false);
            return;
        }

        for (int i = 0; i < this.palette.length; i++) {
            this.palette[i] = palette[i];
        }

        int mode = palette[0];
        Vector3 first = new Vector3(palette[1], palette[2], palette[3]);
        Vector3 second = new Vector3(palette[4], palette[5], palette[6]);
        Vector3 third = new Vector3(palette[7], palette[8], palette[9]);
        Vector3 fourth = new Vector3(palette[10], palette[11], palette[12]);

        CameraHolder.getCamera().setActive(true);
        CameraHolder.getCamera().setParams(first, third, second, fourth, mode);
    }

    /**
     * A tap only counts while a touch target is selected and not locked. The target's position is
     * projected to the screen, with y flipped because GL puts the origin at the bottom. The hit
     * area is a square whose half-size shrinks as depth nears 1: at z = 0.9 with farPlane 100 the
     * half-size is int(0.1 × 100 × 2) = 20 pixels.
     */
    public final boolean handleTap(float x, float y) {
        if (touchIndex >= 0 && !touchLocked) {
            if (GameConfig.touchMode == 0) {
                // In touch mode 0, a kind-8 target at or below ground level accepts a tap
                // anywhere. An accepted tap sets eventFlags bit 16, which confirmChoice reads.
                if (this.touchNote.getPosition().y <= 0.0f && this.touchKinds[touchIndex] == 8) {
                    this.eventFlags |= 16;
                    return true;
                }
                Vector3 projected = GlProjection.project(this.touchNote.getPosition());
                if (projected.z < 1.0f) {
                    int screenY = GlGraphics.getViewHeight() - (int) projected.y;
                    int radius = (int) ((1.0f - projected.z) * GlGraphics.farPlane * 2.0f);
                    if (x > projected.x - radius && x < projected.x + radius && y > screenY - radius && y < screenY + radius) {
                        this.eventFlags |= 16;
                        return true;
                    }
                }
            } else if (this.touchKinds[touchIndex] == 8) {
                if (this.touchNote.isActive()) {
                    Vector3 projected = GlProjection.project(this.touchNote.getPosition());
                    if (projected.z < 1.0f) {
                        int screenY = GlGraphics.getViewHeight() - (int) projected.y;
                        int radius = (int) ((1.0f - projected.z) * GlGraphics.farPlane * 2.0f);
                        if (x > projected.x - radius && x < projected.x + radius && y > screenY - radius && y < screenY + radius) {
                            WarpController.getInstance().updateFlags();
                            return true;
                        }
                    }
                } else if (this.touchKinds[touchIndex] == 8) {
                    WarpController.getInstance().updateFlags();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * x and y are not read. Input goes to the message box only while it is active, and the return
     * value tells the caller whether the tap was used.
     */
    public boolean tryAdvance(float x, float y, KeypadMenu touchInput) {
        boolean handled = false;

        if (this.messageBox.isActive()) {
            this.messageBox.handleInput(touchInput);
            this.messageBox.advance();
            handled = true;
        }

        return handled;
    }

    @Override
    final int baseValue(int index) {
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        switch (index) {
            case 1:
                return avatar.strength;
            case 2:
                return avatar.dexterity;
            case 3:
                return avatar.agility;
            case 4:
                // Job ids are shifted by one, so job 0 reads as 1.
                return avatar.getJobId() + 1;
            case 5:
                return avatar.intellect;
            case 6:
                return avatar.getLevel();
            case 7:
                return avatar.getHpCurrent();
            case 8:
                return avatar.getMaxHp();
            case 9:
                return avatar.getMp();
            case 10:
                return avatar.getMaxMp();
            case 12:
                if (this.touchPoint == null || GameConfig.cameraMode != 1) {
                    // Positions are truncated before scaling. In fixed-point mode x = 12.7 gives
                    // 12 × 256 = 3072; otherwise it gives 12.
                    return GameConfig.fixedPoint == 1 ? ((int) avatar.getPosition().x) * 256 : (int) avatar.getPosition().x;
                }
                return GameConfig.fixedPoint == 1 ? ((int) this.touchPoint.x) * 256 : (int) this.touchPoint.x;
            case 13:
                if (this.touchPoint == null || GameConfig.cameraMode != 1) {
                    return GameConfig.fixedPoint == 1 ? ((int) avatar.getPosition().z) * 256 : (int) avatar.getPosition().z;
                }
                return GameConfig.fixedPoint == 1 ? ((int) this.touchPoint.y) * 256 : (int) this.touchPoint.y;
            case 14:
                Item weapon = ItemInventory.getInstance().findById(avatar.getEquipSlot2());
                if (weapon != null) {
                    return weapon.getWeaponType();
                }
                return 0;
            case 15:
                return avatar.getMpCurrent();
            case 16:
                return avatar.currentExp;
            case 17:
                return avatar.currentExp;
            case 18:
                return avatar.weight;
            case 19:
                return avatar.currentExp;
            case 20:
                return avatar.getExp();
            case 21:
                return 240;
            case 23:
                return PlayerData.getInstance().getFriendList().getList().size();
            case 24:
            case 25:
                return WarpController.getInstance().gameState.messageCount;
            case 26:
                for (int i = 0; i < 20; i++) {
                    // Returns 1 if any of the first 20 columns of the current row has bit 32 set.
                    if ((this.rowFlags[this.rowIndex][i] & 32) != 0) {
                        return 1;
                    }
                }
                return 0;
            case 27:
                // Height is returned in tenths minus one and truncated: 1.55 gives 15.5 - 1 =
                // 14.5, which becomes 14.
                return (int) (((this.touchPoint != null && GameConfig.cameraMode == 1) ? FieldMapManager.getInstance().getCurrentMap().getHeight(this.touchPoint.x, this.touchPoint.y) : avatar.getPosition().y) * 10.0f - 1.0f);
            case 28:
                int weaponType = PlayerAvatar.getInstance().getWeaponType();
                int maxCarry = 9999;
                switch (weaponType) {
                    case 19:
                    case 115:
                        maxCarry = 12;
                        break;
                    case 83:
                        maxCarry = 16;
                        break;
                    case 99:
                        maxCarry = 14;
                        break;
                    case 131:
                        maxCarry = 13;
                        break;
                }
                // The limit depends on weapon type (9999 for unlisted types), minus weight in
                // units of 12, floored at 0. Weapon type 83 with weight 50 gives 16 - 4 = 12.
                int remaining = maxCarry - (avatar.weight / 12);
                return remaining < 0 ? 0 : remaining;
            case 29:
                return WarpController.getInstance().getCounter29();
            case 31:
            case 32:
                // Integer arithmetic: hit rate 50 gives 50 × 80 / 100 + 16 = 56, and luck 5 adds
                // 20, for 76.
                int hitBase = avatar.getHitRate() * 80 / 100 + 16;
                return avatar.getLuck() * 4 + hitBase;
            case 34:
                return WarpController.getInstance().gameState.getCursorIndex();
            case 35:
                // Status bits are combined into a mask using values 1, 2, 8, 16, 32, 64, 4096,
                // 8192, 16384 and 32768. The value 4 and the bits from 128 to 2048 are never set
                // here.
                int score = 0;
                if (BattleEventHandler.getInstance().hasPermanentState251()) {
                    score = 1;
                }
                if (BattleEventHandler.getInstance().hasPermanentState252()) {
                    score |= 2;
                }
                if (BattleEventHandler.getInstance().hasPermanentState253()) {
                    score |= 8;
                }
                if (BattleEventHandler.getInstance().hasPermanentState254()) {
                    score |= 16;
                }
                if (BattleEventHandler.getInstance().hasStatus255()) {
                    score |= 32;
                }
                if (BattleEventHandler.getInstance().hasStatus256()) {
                    score |= 64;
                }
                if (BattleEventHandler.getInstance().hasStatus257()) {
                    score |= 4096;
                }
                if (BattleEventHandler.getInstance().hasStatus258()) {
                    score |= 8192;
                }
                if (BattleEventHandler.getInstance().hasStatus259()) {
                    score |= 16384;
                }
                return BattleEventHandler.getInstance().hasStatus260() ? score | 32768 : score;
            case 36:
                return 1;
            case 38:
                return WarpController.getInstance().getCounter38();
            case 43:
                try {
                    // Any exception from the native mail list reads as 0 mails.
                    return NativeConnection.getMiniMailTitles().size();
                } catch (Exception e) {
                    return 0;
                }
            case 44:
            case 45:
                return 0;
            case 46:
                return PlayerData.getInstance().getCash();
            case 47:
                return PlayerData.getInstance().getPoint();
            default:
                if (index >= 300) {
                    return GameConfig.useAltValues == 1 ? this.valuesB[index - 300] : this.valuesA[index - 300];
                }
                return 0;
        }
    }

    /**
     * Empty hook called at the start of every "#Q" command in runScript. It is not final, so a
     * subclass can override it.
     */
    void onReset() {
    }

    /**
     * Bresenham-style line on the height map. Both endpoints are set first. When the error term
     * crosses zero, the cell at the new x and old y is set before y moves, so steps are never
     * diagonal. For example, (0,0) to (3,1) sets (0,0), (1,0), (2,0), (2,1) and (3,1).
     */
    public final void drawLine(int x1, int y1, int x2, int y2, int value) {
        HeightField heightField = FieldMapManager.getInstance().getCurrentMap();
        heightField.setValue(x1, y1, value);
        heightField.setValue(x2, y2, value);
        int stepX = x2 > x1 ? 1 : -1;
        int deltaX = x2 > x1 ? x2 - x1 : x1 - x2;
        int stepY = y2 > y1 ? 1 : -1;
        int deltaY = y2 > y1 ? y2 - y1 : y1 - y2;
        // When a step is negative the start moves back one cell. For x1 = 5 and x2 = 2 the loop
        // starts at x = 4; the endpoint (5, y1) was already set above.
        if (stepY < 0) {
            y1--;
        }
        if (stepX < 0) {
            x1--;
        }
        int x = x1;
        int y = y1;
        if (deltaX >= deltaY) {
            int error = -deltaX;
            for (int i = 0; i <= deltaX; i++) {
                heightField.setValue(x, y, value);
                x += stepX;
                error += deltaY * 2;
                if (error >= 0) {
                    if (i < deltaX) {
                        heightField.setValue(x, y, value);
                    }
                    y += stepY;
                    error -= deltaX * 2;
                }
            }
            return;
        }
        int error = -deltaY;
        for (int i = 0; i <= deltaY; i++) {
            heightField.setValue(x, y, value);
            y += stepY;
            error += deltaX * 2;
            if (error >= 0) {
                if (i < deltaY) {
                    heightField.setValue(x, y, value);
                }
                x += stepX;
                error -= deltaY * 2;
            }
        }
    }

    /**
     * params holds the slot (0 to 2), the base cost, a cost factor and the target level, where -1
     * means any. The result is -2 for an empty slot or a target at or below the current level, -1
     * at level 9 or above, and the cost otherwise. Armor costs base + factor × defense²: defense
     * 10, base 100 and factor 3 give 400. Weapons cost base + factor × attack.
     */
    public final void applyRefining(int[] params) {
        // Only rejects slots other than 0 to 2; the getter results here are discarded.
        switch (params[0]) {
            case 0:
                PlayerAvatar.getInstance().getEquipSlot0();
                break;
            case 1:
                PlayerAvatar.getInstance().getEquipSlot1();
                break;
            case 2:
                PlayerAvatar.getInstance().getEquipSlot2();
                break;
            default:
                return;
        }

        PlayerAvatar.getInstance();
        Item item = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot(params[0]));
        if (item == null) {
            this.intResults[0] = -2;
            return;
        }

        if (params[3] <= item.getRefineLevel() && params[3] != -1) {
            this.intResults[0] = -2;
            return;
        }

        if (item.getRefineLevel() >= 9) {
            this.intResults[0] = -1;
            return;
        }

        switch (params[0]) {
            case 0:
            case 1:
                this.intResults[0] = params[1] + (params[2] * item.getDefense() * item.getDefense());
                break;
            case 2:
                this.intResults[0] = params[1] + (params[2] * item.getAttack());
                break;
            default:
                this.intResults[0] = -1;
                break;
        }

        // The cost text is a localized prefix, then the number, then "S".
        this.stringResults[0] = ISFramework.c("genius_refining_cost") + this.intResults[0] + "S";
    }

    /**
     * Polled until it stops returning -1. Each call marks a choice as pending with bit 2. With
     * eventFlags bit 16 set by a tap, the message box's selected index wins; otherwise its pending
     * index is used. Once there is a result, bit 16 is cleared, bit 2 is toggled off (it was just
     * set), the wait counters reset, and both message views clear.
     */
    final int confirmChoice(int choiceIndex) {
        this.lastCallId = 15005;
        this.stateFlags |= 2;
        this.currentIndex = choiceIndex;

        int selectedIndex = messageBox.getPendingIndex();
        int pendingChoice = messageBox.getSelectedIndex();

        if (pendingChoice != -1) {
            NpcLogWindow.getInstance().hideLog();
        }

        int result = (pendingChoice != -1 && (this.eventFlags & 16) != 0) ? pendingChoice : selectedIndex;

        if (result != -1) {
            this.eventFlags &= -17;
            this.stateFlags ^= 2;
            this.waitCount = 0;
            this.waitTicks = 0;
            messageBox.clear();
            NpcLogWindow.getInstance().reset();
        }

        return result;
    }

    /**
     * Zeroes the count and timer for a hit slot and stores its new value. resetSlot does exactly
     * the same.
     */
    final void clearSlot(int slot, int value) {
        this.hitCounts[slot] = 0;
        this.hitValues[slot] = value;
        this.hitTimers[slot] = 0;
    }

    /**
     * params holds the equipment slot, a socket index, a value and an operation. Operation 0
     * stores value - 20000, floored at 0 (20015 stores 15), and always marks equipment changed. 1
     * returns the socket count. 2 returns 1 for an empty socket. 3 resizes the socket array,
     * copying what fits. 4 returns the id and name in socket 0 or 1.
     */
    public final void applyEquipInfo(int[] params) {
        Item item = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot(params[0]));

        switch (params[3]) {
            case 0:
                params[2] = params[2] - 20000;
                if (params[2] < 0) {
                    params[2] = 0;
                }
                if (item != null) {
                    int[] slots = item.getSlots();
                    slots[params[1]] = params[2];
                    item.setSlots(slots);
                }
                this.equipChanged = true;
                break;
            case 1:
                if (item != null) {
                    this.intResults[0] = item.getSlotCount();
                } else {
                    this.intResults[0] = 0;
                }
                break;
            case 2:
                // When the item is missing or the index is past the end, intResults[0] is left
                // holding whatever it had before.
                if (item != null && params[1] <= item.getSlots().length - 1) {
                    if (item.getSlots()[params[1]] == 0) {
                        this.intResults[0] = 1;
                    } else {
                        this.intResults[0] = 0;
                    }
                }
                break;
            case 3:
                // A size of 0 is raised to 1. Growing pads the new sockets with 0 and shrinking
                // drops the ones at the end.
                if (params[1] == 0) {
                    params[1] = 1;
                }
                if (item != null) {
                    int[] newSlots = new int[params[1]];
                    int[] oldSlots = item.getSlots();
                    int i = 0;
                    while (i < params[1] && i < oldSlots.length) {
                        newSlots[i] = oldSlots[i];
                        i++;
                    }
                    item.setSlots(newSlots);
                }
                break;
            case 4:
                if (params[1] <= 1 && item != null && params[1] < item.getSlots().length) {
                    this.intResults[0] = item.getSlots()[params[1]];
                    if (this.intResults[0] > 0) {
                        ItemData equipItem = NativeConnection.getItem(this.intResults[0]);
                        this.stringResults[0] = equipItem != null ? equipItem.name : "";
                    } else {
                        // Zero or negative socket contents are reported as 0 with the localized
                        // "no equip" text.
                        this.intResults[0] = 0;
                        this.stringResults[0] = ISFramework.c("genius_no_equip");
                    }
                }
                break;
        }
    }

    final void clearEntry(int slotId, int entryType) {
        // slotId is mapped through slotIndex first, so the offset and flag arrays are addressed by
        // the mapped position.
        this.slotOffsetX[this.slotIndex[slotId]] = 0;
        this.slotOffsetY[this.slotIndex[slotId]] = 0;
        this.slotFlags[this.slotIndex[slotId]] = (byte) entryType;
    }

    /**
     * Map ids below 100 or above 100000 fall back to the default map and its stored coordinates,
     * which are already in fixed point. Otherwise x and y are shifted into 8-bit fixed point, so 5
     * becomes 1280. A fade starts only when the hundreds group changes: 1203 to 1250 stays in
     * group 12 with no fade.
     */
    final void setCameraPos(int mapId, int x, int y) {
        this.lastCallId = 15006;
        boolean useDefault = mapId > 100000 | mapId < 100;
        if (useDefault) {
            mapId = this.defaultMapId;
            this.moveX = this.defaultX;
            this.moveY = this.defaultY;
        }
        this.moveRequested = true;
        this.mapId = mapId;
        if (this.mapId / 100 != this.currentMapId / 100) {
            this.fadeTimer = this.defaultFade;
        }
        if (!useDefault) {
            this.moveX = x << 8;
            this.moveY = y << 8;
        }
        this.moveFlag = 1;
        this.moveMapId = this.mapId;
        this.moveStartX = this.moveX;
        this.moveStartY = this.moveY;
    }

    /**
     * intResults[0] tells the caller what happened: 0 when the item exists and 1, with an empty
     * name, when it does not.
     */
    final String getItemName(int itemId) {
        this.intResults[0] = 0;
        ItemData item = NativeConnection.getItem(itemId);
        if (item != null) {
            return item.name;
        }
        this.intResults[0] = 1;
        return "";
    }

    /**
     * Per-frame drawing. The NPC log shows while stateFlags bit 1 is set, and messageBox ticks
     * while bit 2 is set. With bit 4 set, and HUD mode not 1, the arrows move outward by 0 to 4
     * pixels as waitTicks cycles.
     */
    public final void update() {
        NpcLogWindow.getInstance().draw((this.stateFlags & 1) != 0);
        if ((this.stateFlags & 2) != 0) {
            messageBox.tick();
        }
        if (GameConfig.hudMode != 1 && (this.stateFlags & 4) != 0) {
            this.waitTicks++;
            if (this.waitTicks == 5) {
                this.waitTicks = 0;
            }
            if (this.currentIndex > 0) {
                GlGraphics.drawText("<<", 100 - this.waitTicks, 90);
            }
            if (this.currentIndex < this.maxIndex) {
                GlGraphics.drawText(">>", this.waitTicks + 140, 90);
            }
            GlGraphics.drawText(ISFramework.c("determined"), 120, 103);
            GlGraphics.drawText(ISFramework.c("cancellation"), 120, 116);
        }
        try {
            if (this.pendingText.length() != 0) {
                // Fades pending text in by 50 per frame up to 255: from 0 that is 50, 100 and so
                // on up to 250, then 255. Each drawing block catches its own exceptions and
                // reports them with a short tag, so one failure does not stop the rest of the
                // frame.
                this.textAlpha += 50;
                if (this.textAlpha > 255) {
                    this.textAlpha = 255;
                }
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "np_r");
        }
        try {
            if (this.chatIcon != null) {
                this.chatIcon.draw();
            }
        } catch (Exception e2) {
            CrashReporter.reportExceptionWithNote(e2, "sk_b");
        }
    }

    final void resetSlot(int slot, int value) {
        this.hitCounts[slot] = 0;
        this.hitValues[slot] = value;
        this.hitTimers[slot] = 0;
    }

    /**
     * Every path returns 0, and the inventory counts are not kept. For an unknown id of a job
     * other than 0, the id 1000 lower is looked up. An item type code with high nibble 1 or 8 and
     * low nibble 4, such as 0x14, swaps in that lower id.
     */
    final int checkItemAccess(int itemId) {
        if (PlayerAvatar.getInstance().getJobId() == 0 || NativeConnection.getItem(itemId) != null) {
            ItemInventory.getInstance().countTotalOfType(itemId);
            return 0;
        }

        int baseId = itemId - 1000;
        ItemData item = NativeConnection.getItem(baseId);
        if (item == null) {
            ItemInventory.getInstance().countTotalOfType(itemId);
            return 0;
        }

        boolean isUpperTier = (item.typeCode & 240) == 16 && (item.typeCode & 15) == 4;
        if ((item.typeCode & 240) == 128 && (item.typeCode & 15) == 4) {
            isUpperTier = true;
        }

        if (isUpperTier) {
            itemId = baseId;
        }

        ItemInventory.getInstance().countTotalOfType(itemId);
        return 0;
    }

    /**
     * The touch note is finished only while pendingText is not empty.
     */
    public final void onLeave() {
        if (this.pendingText.length() != 0) {
            this.touchNote.finish();
        }
    }

    public final void updateTouch() {
        try {
            // The touch note starts only on a frame where textAlpha is exactly 5 and a touch slot
            // is selected, using that slot's stored coordinates.
            if (this.textAlpha == 5 && this.touchSlot >= 0) {
                this.touchNote.start(0, new Vector3(this.touchX[this.touchSlot], this.touchY[this.touchSlot], this.touchZ[this.touchSlot]));
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "np_r");
        }
    }

    public void updateInput() {
        NpcLogWindow.getInstance().checkHits();

        // A touch-down on the chat icon counts only while the player can move and clickState is 0.
        // It passes the pointer position to ISFramework.a and sets eventFlags bit 128.
        if (WarpController.getInstance().canMove() && TouchState.getState(0) == TouchAction.DOWN && this.chatIcon.hitTestPoint(TouchState.getPointer(0)) && this.clickState == 0) {
            ISFramework.a((int) TouchState.getPointer(0).x, (int) TouchState.getPointer(0).y);
            this.eventFlags |= 128;
        }

        if (TouchState.getState(0) == TouchAction.DOWN && this.dragEnabled) {
            // An all-zero drag rectangle accepts a touch anywhere. Otherwise the test is strict,
            // so a rectangle (10, 20, 100, 50) accepts x from 11 to 109 and y from 21 to 69.
            if (this.dragRect[0] == 0 && this.dragRect[1] == 0 && this.dragRect[2] == 0 && this.dragRect[3] == 0) {
                this.dragDone = true;
            } else {
                int left = this.dragRect[0];
                int top = this.dragRect[1];
                int width = this.dragRect[2];
                int height = this.dragRect[3];
                int x = (int) TouchState.getX(0);
                int y = (int) TouchState.getY(0);

                if (x > left && x < left + width && y > top && y < top + height) {
                    this.dragDone = true;
                }
            }
        }
    }

    /**
     * Returns how many effect model names playEffect has registered so far, which is also the next
     * free index in effectNames.
     */
    public final int getScriptIndex() {
        return this.effectCount;
    }

    final void addExp(int baseExp, int jobExp) {
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        this.lastCallId = 15007;

        // Adds baseExp to getHpRate, caps it at getMaxHp and stores it with setHp. Values of 0
        // or less are ignored.
        if (baseExp > 0) {
            int current = avatar.getHpRate();
            int max = avatar.getMaxHp();
            int result = current + baseExp;
            if (result > max) {
                result = max;
            }
            avatar.setHp(result);
        }

        if (jobExp > 0) {
            avatar.getMp();
            avatar.getMaxMp();
        }
    }

    final int randomInRange(int min, int max) {
        if (this.random == null) {
            this.random = new Random();
        }
        // The random value is masked with MAX_VALUE % range rather than reduced modulo range. For
        // min 0 and max 10 the mask is 7, so results fall in 0 to 7, and never below min. When max
        // equals min the % divides by zero and throws ArithmeticException.
        int range = max - min;
        int next = this.random.nextInt();
        return (next & (Integer.MAX_VALUE % range)) + min;
    }

    /**
     * Reads the model names that playEffect registers for negative model ids. The index is not
     * checked.
     */
    public final String getEffectName(int index) {
        return effectNames[index];
    }

    public final int handleEvent(int type, int result) {
        // The range checks reduce to type == 1, so only a new mission refreshes the field routes.
        if (type > 0 && type <= 6 && type == 1) {
            FieldMapManager.getInstance().refreshRoutes();
        }

        switch (type) {
            case 1:
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("genius_new_mission"));
                break;
            case 2:
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("genius_update_mission"));
                break;
            case 3:
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("genius_end_mission"));
                break;
            case 4:
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("genius_new_quest"));
                break;
            case 5:
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("genius_update_quest"));
                break;
            case 6:
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("genius_end_quest"));
                break;
            case 7:
                // Type 7 writes three lines to the NPC log and makes it visible, where types 1 to
                // 6, 8 and 11 go to the chat log instead.
                NpcLogWindow.getInstance().addLogLine(0, ISFramework.c("genius_out_partyfield"));
                NpcLogWindow.getInstance().addLogLine(0, ISFramework.c("genius_out_party_member"));
                NpcLogWindow.getInstance().addLogLine(0, ISFramework.c("genius_cant_access"));
                setMessageVisible(true);
                break;
            case 8:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("genius_no_default_end"));
                break;
            case 9:
                messageBox.clearAll();
                messageBox.addText(ISFramework.c("genius_already_quest"));
                // Types 9 and 10 replace the message box text and return 16. Every other type
                // returns result unchanged.
                result = 16;
                break;
            case 10:
                messageBox.clearAll();
                messageBox.addText(ISFramework.c("genius_quest_max"));
                result = 16;
                break;
            case 11:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("genius_fail_partyfield"));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("genius_access_check"));
                break;
            case 12:
                // Type 12 copies the two choice labels into the chat log, skipping any that are
                // null. Unknown types fall through and do nothing.
                for (int i = 0; i < 2; i++) {
                    if (this.choiceLabels[i] != null) {
                        ChatLogView.getInstance().addMessage(0, 0, this.choiceLabels[i]);
                    }
                }
                break;
        }

        return result;
    }
}
