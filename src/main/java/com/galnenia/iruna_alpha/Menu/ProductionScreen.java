/*
 * Runs the crafting and equipment-combining menu as a four-state screen that works with a native
 * production layer. State 0 picks one of six crafting skills or two combine modes. State 1 browses
 * recipes and can fill the material slots from the inventory, state 2 lets the player set up to
 * four materials and request production, and state 3 fills target, material and support slots for
 * a combine. Input handlers only write nextState and pendingSlot; update() applies them, rebuilds
 * the item-panel list, reads dialog results and polls the native state through updateProductState,
 * and draw() renders the current state. load() must run before update() or draw(), since it loads
 * the layouts, caches their positions and resets the shared slots and timers that isBusy() reads
 * to block input.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.ServerEnvironment;
import com.galnenia.iruna_alpha.skill.CodeLabel;
import com.galnenia.iruna_alpha.skill.IntPair;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemGroup;
import com.galnenia.iruna_alpha.skill.ItemGroupEntry;
import com.galnenia.iruna_alpha.skill.ItemGroupSlot;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public final class ProductionScreen extends MenuScreen {
    /**
     * When true, and PlayerAvatar reports its status flag, pressing the set button on the recipe
     * list also sends a chat command carrying the recipe code before the materials are gathered.
     * It is public and static, so it applies to every instance at once.
     */
    public static boolean debugCommandEnabled = true;
    /**
     * Indexed by productType. Entries 0 to 5 are the crafting skills whose levels sit in
     * skillLevels and skillProgress, and entries 6 and 7 are the two combine modes handled in
     * state 3. Recipe skill pairs and result entries index it with their 1-based skill number
     * minus one.
     */
    private static final String[] productNames = new String[]{
        ISFramework.getString("product_smith"), ISFramework.getString("product_woodworking"), ISFramework.getString("product_sewing"), ISFramework.getString("product_chasing"),
        ISFramework.getString("product_hermetic"), ISFramework.getString("product_cook"), ISFramework.getString("equip_combined_strength"), ISFramework.getString("equip_combined_addition")
    };
    /**
     * Labels for the item panel's buttons. Index 0 is the confirm label, index 2 is always drawn
     * dimmed on the sort button, and index 3 or 4 is shown depending on whether the selected item
     * is locked.
     */
    private static final String[] actionLabels = new String[]{
        ISFramework.getString("product_select"), ISFramework.getString("discard"), ISFramework.getString("organize"), ISFramework.getString("lock"), ISFramework.getString("unlock")
    };
    /**
     * Support-item ids for strengthening (productType 6), parallel to strengthLabels and to the
     * strengthBonus table in calcCombineRate: the index where an item id matches picks both the
     * blinking label and the bonus. Index 0 pairs id 0 with a null label and a bonus of 0.
     */
    private static final int[] strengthItemIds = new int[]{0, 8201, 8202, 8203, 8204, 8205, 8206, 8207, 8208, 8010, 8013, 8209};
    private static final String[] strengthLabels = new String[]{
        null, ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"),
        ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"),
        ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_prevention"),
        ISFramework.getString("equip_combined_quality_down_mitigation"), ISFramework.getString("equip_combined_quality_down_prevention"),
        ISFramework.getString("equip_combined_success_up")
    };
    /**
     * Support-item ids for appending (productType 7), parallel to appendLabels and to the
     * appendBonus table in calcCombineRate, matched by index in the same way as the strengthening
     * table.
     */
    private static final int[] appendItemIds = new int[]{0, 8201, 8202, 8203, 8204, 8010, 8013, 8209};
    private static final String[] appendLabels = new String[]{
        null, ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"),
        ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_missrate_ignit"), ISFramework.getString("equip_combined_miss_ignit"),
        ISFramework.getString("equip_combined_success_up")
    };
    /**
     * Layouts addressed by index everywhere: 0 is the main screen used by states 0, 2 and 3 with a
     * frame per state, 1 is the item panel whose frame equals the open tab, and 2 is the recipe
     * list of state 1. Index 3 is the per-slot delete button, repositioned and redrawn for each
     * filled slot, and 4 and 5 are the page arrows on the recipe list.
     */
    private static final String[] ssaFiles = new String[]{
        "/ui/production.dat",
        "/ui/production_item.dat",
        "/ui/production_recipe.dat",
        "/ui/production_button.dat",
        "/ui/arrow_anime1.dat",
        "/ui/arrow_anime2.dat"
    };
    /**
     * Bitmap sets attached in load(): index 0 is given to every layout when it is loaded, index 1
     * is added to every layout, and index 2 only to the item panel.
     */
    private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
    /**
     * Set to -1 by load() until a button is picked in state 0. Values 0 to 5 select a crafting
     * skill and state 2, while 6 and 7 select strengthening or appending and state 3. Recipe
     * queries pass productType + 1.
     */
    private int productType;
    /**
     * Upper bound applied to every skill level before a recipe lookup or a rate calculation; read
     * from the server environment in load().
     */
    private int productionLevelCap;
    /**
     * Serves both as the busy flag and as the clock for waiting on a result. startProduction sets
     * it to 1.0, and updateProductState grows it by the frame delta while the native state is 3,
     * then resets it to 0 past 3000 or on timeout. Material rows are drawn only while it is
     * exactly 0, and the wait text and bar only while it exceeds 1.0.
     */
    private double waitTimer;
    /**
     * Countdown for the blinking support-slot label in state 3. Each time it drops below 0,
     * supportToggle flips and the countdown restarts at 2000. Choosing a support item restarts it
     * with the name shown.
     */
    private short supportTimer;
    private boolean supportToggle;
    /**
     * Recipe matched by the current slots. setMaterial recomputes it after every change, and so
     * does entering state 2. Zero or a negative value means no usable match, which hides the
     * product name and the difficulty line.
     */
    private int recipeId;
    /**
     * Height of the title_center0 part, read in load(). It is used as the font size and as the row
     * spacing for description lines.
     */
    private int lineHeight;
    /**
     * Screen state: 0 skill picker, 1 recipe list, 2 crafting with materials, 3 equipment
     * combining. Handlers write only nextState; update() copies it into state and runs the entry
     * actions, so a change shows from the next update on.
     */
    private int state;
    private int nextState;
    /**
     * Start at 3 and 5 and become 10 each in layout mode 2. scrollRows is added to the capped
     * skill level when listing recipes in state 1. visibleRows is added to each capped level
     * passed to findProductRecipe, and to the level compared against in the recipe detail.
     */
    private int scrollRows;
    private int visibleRows;
    private final int kindFirst = 0;
    private final int kindSecond = 1;
    private final int kindThird = 2;
    /**
     * Index 0 scrolls the item panel (itemList), index 1 the recipe list (productList); both are
     * bound to their layouts in load().
     */
    private ScrollController[] scrollers;
    /**
     * Screen points cached by load() from the main layout: the title, the three buttons, and for
     * each of the eight skill entries its button, its "Lv" text and its level number.
     */
    private int[] titlePositions;
    private int[][] buttonPositions;
    private int[][] productPositions;
    private int[][] skillPositions;
    private int[][] levelPositions;
    /**
     * A level is the native skill value divided by 100, and the progress is the raw value, so a
     * raw 1234 shows level 12 with the gauge 34 percent full. Only indexes 0 to 5 are filled.
     */
    private int[] skillLevels;
    private int[] skillProgress;
    /**
     * Four crafting slots, each holding an inventory item and the quantity used per craft. Slots
     * may be null, and getCraftableCount rejects two slots that hold the same item id.
     */
    private int[] materialCounts;
    private Item[] materials;
    /**
     * First-row hint for the item panel; set from the tapped or selected index and reset to 0
     * whenever the panel closes or a tab changes.
     */
    private int listOffset;
    /**
     * Recipes available for the current skill, loaded on entering state 1. listIndex is the
     * highlighted entry, whose details loadMaterialNames reads.
     */
    Vector<CodeLabel> productList;
    private int listIndex;
    /**
     * Requirements of the highlighted recipe. recipeIngredients holds pairs of (1-based skill
     * number, required level), recipeMaterials holds pairs of (item id, required count), and
     * materialNames holds the item names of recipeMaterials by position, with empty strings
     * beyond.
     */
    Vector<IntPair> recipeIngredients;
    Vector<IntPair> recipeMaterials;
    String[] materialNames;
    /**
     * Open tab of the item panel, 1 to 5, or 0 when the panel is closed. Handlers write
     * pendingSlot; update() copies it into activeSlot, jumps the panel layout to that frame and
     * empties itemList when the panel closes.
     */
    private int activeSlot;
    private int pendingSlot;
    /**
     * Rebuilt from the inventory on every update() while the panel is open. selectedItem indexes
     * it and is -1 when no row is selected.
     */
    private Vector<Item> itemList;
    private int selectedItem;
    /**
     * Gradient quad that marks the slot being filled while the panel is open; its diagonal corners
     * share a value.
     */
    private ColorQuad hitHighlight;
    /**
     * gaugeFill draws skill progress. gaugeBackground sits under both kinds of skill gauge and
     * under the wait bar, gaugeBorder frames the title gauge, and progressBar fills in proportion
     * to waitTimer.
     */
    private ColorQuad gaugeFill;
    private ColorQuad progressBar;
    private ColorQuad gaugeBackground;
    private ColorQuad gaugeBorder;
    /**
     * Slot the panel is filling: 0 to 3 for crafting materials; in combining, 0 is the target, 1
     * the material and 2 the support item.
     */
    private int selectedMaterialIndex;
    /**
     * Shared by the quantity counters, the start confirmations and the messages. update() reads
     * its result for states 2 and 3.
     */
    private MessageDialog dialog;
    /**
     * Toggled between 0 and 1 by iw_desc_hit: 0 shows getDescription(), and 1 shows
     * getAbilityDescription() plus the ability drawing. Picking a combine mode sets it to 1.
     */
    private int itemDescPage;
    /**
     * Time spent with the native product state at 1. Above 10000 the request is dropped with a
     * timeout message.
     */
    private double productTimer;
    /**
     * Last native product state read by updateProductState; any non-zero value keeps isBusy()
     * true.
     */
    private int productState;
    /**
     * Fetched when the native state reaches 2 and reported when the wait in native state 3 ends.
     * Its totalCount field carries the outcome code.
     */
    ItemGroup productResult;
    /**
     * Counted down by the frame delta in update() and clamped at 0. handleInput ignores screen
     * touches while it is non-zero.
     */
    private double cooldownTimer;
    /**
     * Combine slots: 0 target, 1 material, 2 optional support, matching the target, material and
     * support hit parts in handleCombineInput.
     */
    private Item[] combinedItems;

    /**
     * Gives every field a default. Values that depend on the layout or on GameConfig are set again
     * in load(). The native production setup is called here and again in load(), on timeout and
     * after each result.
     */
    public ProductionScreen() {
        this.scrollRows = 3;
        this.visibleRows = 5;
        this.scrollers = new ScrollController[2];
        for (int i = 0; i < 2; ++i) {
            this.scrollers[i] = new ScrollController();
        }
        this.titlePositions = new int[2];
        this.buttonPositions = new int[3][2];
        this.productPositions = new int[8][2];
        this.skillPositions = new int[8][2];
        this.levelPositions = new int[8][2];
        this.skillLevels = new int[8];
        this.skillProgress = new int[8];
        this.materialCounts = new int[4];
        this.materials = new Item[4];
        this.listOffset = 0;
        this.productList = new Vector<CodeLabel>();
        this.listIndex = 0;
        this.recipeIngredients = new Vector<IntPair>();
        this.recipeMaterials = new Vector<IntPair>();
        this.materialNames = new String[4];
        this.activeSlot = 0;
        this.pendingSlot = 0;
        this.itemList = new Vector<Item>();
        this.selectedItem = -1;
        this.hitHighlight = new ColorQuad(0, 0, 0, 0);
        this.hitHighlight.setColorTopLeft(100, 200, 200, 200);
        this.hitHighlight.setColorTopRight(30, 200, 200, 200);
        this.hitHighlight.setColorBottomRight(100, 200, 200, 200);
        this.hitHighlight.setColorBottomLeft(30, 200, 200, 200);
        this.gaugeFill = new ColorQuad(0, 0, 0, 0);
        this.gaugeFill.setColorTopLeft(255, 255, 255, 0);
        this.gaugeFill.setColorTopRight(255, 255, 255, 0);
        this.gaugeFill.setColorBottomRight(255, 255, 255, 0);
        this.gaugeFill.setColorBottomLeft(255, 255, 255, 0);
        this.gaugeBackground = new ColorQuad(0, 0, 0, 0);
        this.gaugeBackground.setColorTopLeft(255, 0, 0, 0);
        this.gaugeBackground.setColorTopRight(255, 0, 0, 0);
        this.gaugeBackground.setColorBottomRight(255, 0, 0, 0);
        this.gaugeBackground.setColorBottomLeft(255, 0, 0, 0);
        this.gaugeBorder = new ColorQuad(0, 0, 0, 0);
        this.gaugeBorder.setColorTopLeft(255, 255, 255, 255);
        this.gaugeBorder.setColorTopRight(255, 255, 255, 255);
        this.gaugeBorder.setColorBottomRight(255, 255, 255, 255);
        this.gaugeBorder.setColorBottomLeft(255, 255, 255, 255);
        this.progressBar = new ColorQuad(0, 0, 0, 0);
        this.progressBar.setColorTopLeft(255, 153, 255, 102);
        this.progressBar.setColorTopRight(255, 153, 255, 102);
        this.progressBar.setColorBottomRight(255, 153, 255, 102);
        this.progressBar.setColorBottomLeft(255, 153, 255, 102);
        this.selectedMaterialIndex = 0;
        this.dialog = new MessageDialog();
        this.itemDescPage = 0;
        this.productTimer = 0.0;
        this.productState = 0;
        this.productResult = new ItemGroup();
        NativeConnection.ProductInitialize();
        this.cooldownTimer = 0.0;
        this.combinedItems = new Item[3];
    }

    /**
     * Builds a map from item id to count out of the filled slots and asks the native layer for the
     * recipe of the given type (callers pass productType + 1) that those materials make. It
     * returns -1 at once when two slots hold the same item id. Each of the six skill levels is
     * capped at productionLevelCap and then raised by visibleRows, so with cap 50, level 60 and
     * visibleRows 5 the native side sees 55. Callers treat -1 and -2 as errors and positive
     * results as recipe ids.
     */
    private int getCraftableCount(final int recipeType) {
        final TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();
        for (int i = 0; i < 4; ++i) {
            if (this.materials[i] != null) {
                final int itemId = this.materials[i].getItemId();
                final int count = this.materialCounts[i];
                if (treeMap.containsKey(itemId)) {
                    return -1;
                }
                treeMap.put(itemId, count);
            }
        }
        final int[] levels = new int[6];
        for (int j = 0; j < 6; ++j) {
            levels[j] = Math.min(this.skillLevels[j], this.productionLevelCap);
            levels[j] += this.visibleRows;
        }
        return NativeConnection.findProductRecipe(recipeType, levels, treeMap);
    }

    /**
     * Counts how many copies of this item's id the inventory holds. Stackable copies add their
     * counts, and upgradable items count only copies with the same attack. The first non-stackable
     * copy found sets the total to 1 and stops, replacing anything already summed: stacks of 5 and
     * 3 give 8, while a non-stackable item gives 1. It returns 0 when none are held.
     */
    private static int countOwnedMaterials(final Item item) {
        int total = 0;
        for (final Item owned : ItemInventory.getInstance().getItemsByType(item.getItemId())) {
            if (!owned.isStackable()) {
                total = 1;
                break;
            }
            if (item.isUpgradable()) {
                if (item.getAttack() == owned.getAttack()) {
                    total += owned.getCount();
                }
                continue;
            }
            total += owned.getCount();
        }
        return total;
    }

    /**
     * Sends a production request for the recipe and quantity, together with a map from item id to
     * serial for the slotted materials; when two slots share an id, the first slot's serial is
     * kept. Setting waitTimer to 1.0 makes isBusy() true at once, which blocks input and leaving
     * until updateProductState clears it after the result wait or the timeout.
     */
    private void startProduction(final int recipe, final int quantity) {
        final TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();
        for (int i = 0; i < 4; ++i) {
            if (this.materials[i] != null) {
                final int itemId = this.materials[i].getItemId();
                final int serial = this.materials[i].getSerial();
                if (!treeMap.containsKey(itemId)) {
                    treeMap.put(itemId, serial);
                }
            }
        }
        this.waitTimer = 1.0;
        NativeConnection.requestProducts(recipe, quantity, treeMap);
    }

    /**
     * Stores an item and its count in one slot and re-runs the recipe match, so recipeId reflects
     * the slots after every change, including clearing a slot with null and 0.
     */
    private void setMaterial(final int slot, final Item item, final int count) {
        this.materials[slot] = item;
        this.materialCounts[slot] = count;
        this.recipeId = this.getCraftableCount(this.productType + 1);
    }

    /**
     * Empties every slot holding the given serial, so one inventory item is never slotted twice.
     * Callers run it before placing that item in a new slot.
     */
    private void removeMaterialsOf(final int serial) {
        for (int i = 0; i < 4; ++i) {
            if (this.materials[i] != null && serial == this.materials[i].getSerial()) {
                this.setMaterial(i, null, 0);
            }
        }
    }

    /**
     * Sums the counts of the item this skill requires, looked up under the id type + 9187. When
     * none is held, it posts a chat message naming the skill and returns 0, and both callers then
     * stop without posting a message of their own.
     */
    private static int countItemsOfType(final int type) {
        int total = 0;
        new Vector<Item>();
        final Vector<Item> itemsByType = ItemInventory.getInstance().getItemsByType(type + 9187);
        if (itemsByType.size() == 0) {
            final String format = String.format(ISFramework.getString("product_no_setitem"), ProductionScreen.productNames[type]);
            ChatLogView.getInstance().addMessage(8, 0, format);
        }
        else {
            for (final Item item : itemsByType) {
                total += item.getCount();
            }
        }
        return total;
    }

    /**
     * True when the serial is in any of the player's eight equip slots. Material counts and
     * automatic picks use it to leave equipped gear out.
     */
    private static Boolean isSkillItem(final int serial) {
        for (int i = 0; i < 8; ++i) {
            if (serial == PlayerAvatar.getInstance().getEquipSlot(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estimates a recipe's success chance for the difficulty line. It returns -1 for a negative
     * recipe, for an upgrade recipe with no slotted item, or when the item is at its upgrade
     * limit. Each required skill adds its capped level minus the required level to a margin and
     * grows a running bonus. The base is the bonus + 30, or for an upgrade recipe falls with the
     * item's upgrade steps. The result, margin + 40 + base - (skills² + penalty²), is clamped to
     * between 1 and the recipe's maximum.
     */
    private int calcSuccessRate(final int recipe) {
        if (recipe < 0) {
            return -1;
        }
        final Vector<IntPair> productDrawSkillList = NativeConnection.getProductDrawSkillList(recipe);
        int bonus = 0;
        int levelMargin = 0;
        for (final IntPair intPair : productDrawSkillList) {
            int skillLevel = 0;
            short regen = 0;
            int stat = 0;
            int extraStat = 0;
            // Skill numbers are 1-based. Each of the six cases reads that skill's level plus three
            // values from the avatar and the state copy; numbers outside 1 to 6 leave all four at
            // 0.
            switch (intPair.getFirst() - 1) {
                case 0: {
                    skillLevel = this.skillLevels[0];
                    regen = PlayerAvatar.getInstance().getSpeedRate();
                    stat = WarpController.getInstance().getStateCopy().getStat(48);
                    extraStat = WarpController.getInstance().getStateCopy().getStat(186);
                    break;
                }
                case 1: {
                    skillLevel = this.skillLevels[1];
                    regen = PlayerAvatar.getInstance().getSpRegen();
                    stat = WarpController.getInstance().getStateCopy().getStat(51);
                    extraStat = WarpController.getInstance().getStateCopy().getStat(187);
                    break;
                }
                case 2: {
                    skillLevel = this.skillLevels[2];
                    regen = PlayerAvatar.getInstance().getMpRegen();
                    stat = WarpController.getInstance().getStateCopy().getStat(50);
                    extraStat = WarpController.getInstance().getStateCopy().getStat(188);
                    break;
                }
                case 3: {
                    skillLevel = this.skillLevels[3];
                    regen = PlayerAvatar.getInstance().getDefRate();
                    stat = WarpController.getInstance().getStateCopy().getStat(52);
                    extraStat = WarpController.getInstance().getStateCopy().getStat(189);
                    break;
                }
                case 4: {
                    skillLevel = this.skillLevels[4];
                    regen = PlayerAvatar.getInstance().getAtkRate();
                    stat = WarpController.getInstance().getStateCopy().getStat(53);
                    extraStat = WarpController.getInstance().getStateCopy().getStat(190);
                    break;
                }
                case 5: {
                    skillLevel = this.skillLevels[5];
                    regen = PlayerAvatar.getInstance().getMagRate();
                    stat = WarpController.getInstance().getStateCopy().getStat(49);
                    extraStat = WarpController.getInstance().getStateCopy().getStat(191);
                    break;
                }
            }
            // The level is capped before it enters the margin, so a skill above productionLevelCap
            // gains nothing beyond the cap.
            if (this.productionLevelCap < skillLevel) {
                skillLevel = this.productionLevelCap;
            }
            levelMargin += skillLevel - intPair.getSecond();
            // The bonus carries over between skills: each pass adds regen/25 + stat/5 (integer
            // division) to the previous bonus, then adds state value 195, so that value is added
            // once per required skill. For regen 50 and stat 25, one pass adds 2 + 5.
            int sum = regen / 25 + stat / 5 + bonus;
            if (GameConfig.bonusMode == 1) {
                sum += extraStat;
            }
            bonus = sum + WarpController.getInstance().getValue(195);
            // fortune bonus, read from the native fortune info if there is one
            byte[] fortune = {-1, -1, -1, -1};
            // The fortune data is read again for every required skill. Its layout is a short that
            // is skipped followed by four bytes. A null buffer or a read error leaves all four
            // bytes at -1, and fortune[0] being -1 skips the bonus.
            try {
                fortune = new byte[] { -1, -1, -1, -1 };
                final byte[] fortuneInfo = NativeConnection.getFortuneInfo();
                if (fortuneInfo != null) {
                    final ByteArrayInputStream in = new ByteArrayInputStream(fortuneInfo);
                    final DataInputStream dataIn = new DataInputStream(in);
                    NativeConnection.readShort(dataIn);
                    final byte readByte = NativeConnection.readByte(dataIn);
                    final byte readByte2 = NativeConnection.readByte(dataIn);
                    final byte readByte3 = NativeConnection.readByte(dataIn);
                    final byte readByte4 = NativeConnection.readByte(dataIn);
                    fortune[0] = readByte;
                    fortune[1] = readByte2;
                    fortune[2] = readByte3;
                    fortune[3] = readByte4;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                fortune = new byte[] { -1, -1, -1, -1 };
            }
            if (fortune[0] != -1) {
                // The fortune bonus is the integer mean of the first two bytes plus one, so 3 and
                // 4 give 4. It applies in full only when fortune[3] equals the slot mapped from
                // this skill below; otherwise it becomes 1 if fortune[3] is 6 and 0 for anything
                // else.
                int fortuneBonus = (fortune[0] + fortune[1]) / 2 + 1;
                int favoredSkill = -1;
                // Maps each skill number to a fortune slot; the mapping is not in order, e.g.
                // skill 2 maps to 3 and skill 6 to 1.
                switch (intPair.getFirst() - 1) {
                    case 0: {
                        favoredSkill = 0;
                        break;
                    }
                    case 1: {
                        favoredSkill = 3;
                        break;
                    }
                    case 2: {
                        favoredSkill = 2;
                        break;
                    }
                    case 3: {
                        favoredSkill = 4;
                        break;
                    }
                    case 4: {
                        favoredSkill = 5;
                        break;
                    }
                    case 5: {
                        favoredSkill = 1;
                        break;
                    }
                }
                if (favoredSkill != fortune[3]) {
                    if (fortune[3] == 6) {
                        fortuneBonus = 1;
                    }
                    else {
                        fortuneBonus = 0;
                    }
                }
                bonus += fortuneBonus;
            }
        }
        int baseRate;
        // When getProductType is false the recipe is a plain one and its base is the bonus + 30.
        // When it is true, the base depends on the upgrade steps of the slotted item.
        if (!NativeConnection.getProductType(recipe)) {
            baseRate = bonus + 30;
        }
        else {
            Item target = null;
            // Uses a copy of the last filled slot as the item being upgraded.
            for (int i = 0; i < 4; ++i) {
                if (this.materials[i] != null) {
                    target = this.materials[i].copy();
                }
            }
            if (target == null) {
                return -1;
            }
            final ItemData item = NativeConnection.getItem(target.getItemId());
            if (target.isWeapon()) {
                // Steps are the current attack minus the catalog base. With 15 or more the result
                // is -1; otherwise the base is 60 minus 6 per step, so 4 steps give 36 + bonus.
                final int upgrade = target.getAttack() - item.baseAttack;
                if (upgrade >= 15) {
                    return -1;
                }
                baseRate = 60 - upgrade * 6 + bonus;
            }
            else {
                // For non-weapons the steps are defense over the catalog base, with a limit of 6
                // and a cost of 20 per step, so 2 steps give 20 + bonus.
                final int upgrade = target.getDefense() - item.baseDefense;
                if (upgrade >= 6) {
                    return -1;
                }
                baseRate = 60 - upgrade * 20 + bonus;
            }
        }
        // A shortfall in required levels counts double: a margin of -3 becomes -6, while +3 stays
        // +3.
        if (levelMargin < 0) {
            levelMargin *= 2;
        }
        // The penalty and the cap come from the recipe's probability pair; the number of required
        // skills is squared like the penalty.
        final int size = productDrawSkillList.size();
        final int[] productProbability = NativeConnection.getProductProbability(recipe);
        final int penalty = productProbability[0];
        final int maxRate = productProbability[1];
        // Example with one required skill and penalty 2: a margin of 5 and a base of 37 (bonus 7
        // on a plain recipe) give 5 + 40 + 37 - (1 + 4) = 77, returned as 77 when the maximum is
        // at least that and clamped down otherwise.
        final int rate = levelMargin + 40 + baseRate - (size * size + penalty * penalty);
        int result;
        if (rate <= 0) {
            result = 1;
        }
        else if (rate <= maxRate) {
            result = rate;
        }
        else {
            result = maxRate;
        }
        return result;
    }

    /**
     * Polls the native production state on every update and moves the request cycle along. In
     * state 1 it waits for a reply and times out after 10000 of accumulated frame delta. State 2
     * fetches the result, moves the native state to 3 and jumps the layout to the frame for the
     * screen state. State 3 runs waitTimer up to 3000 for the wait animation, then rechecks the
     * slots against the inventory, resets the native side and reports the outcome in chat. Other
     * states do nothing.
     */
    private void updateProductState() {
        this.productState = NativeConnection.getProductState();
        switch (this.productState) {
            case 1: {
                this.productTimer += FrameClock.getFrameDelta();
                if (this.productTimer > 10000.0) {
                    // Clearing waitTimer removes that part of the busy check at once; the
                    // productState part follows from the next native read.
                    this.waitTimer = 0.0;
                    this.productTimer = 0.0;
                    NativeConnection.ProductInitialize();
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("channel_scene_server_timeout"));
                    break;
                }
                break;
            }
            case 2: {
                this.productResult = NativeConnection.getProductResult();
                this.productTimer = 0.0;
                // Setting native state 3 here makes the next polls take the result-wait branch
                // instead of fetching the result again.
                NativeConnection.setProductState(3);
                // The layout frame for the result depends on the screen state: state 2 uses frame
                // 8 in layout mode 2 and 3 otherwise, and state 3 uses frame 6.
                if (this.state == 2) {
                    if (GameConfig.layoutMode == 2) {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 8);
                    }
                    else {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 3);
                    }
                    break;
                }
                if (this.state == 3) {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 6);
                    break;
                }
                break;
            }
            case 3: {
                this.waitTimer += FrameClock.getFrameDelta();
                // Past 3000, each slot is checked against the inventory. Items that are gone, or
                // that now hold fewer than the slot needs, are cleared through setMaterial, which
                // also re-matches the recipe. The rest are replaced by the current inventory
                // object, so later counts use fresh data.
                if (this.waitTimer > 3000.0) {
                    this.waitTimer = 0.0;
                    for (int i = 0; i < 4; ++i) {
                        if (this.materials[i] != null) {
                            final Item found = ItemInventory.getInstance().findById(this.materials[i].getSerial());
                            if (found == null) {
                                this.setMaterial(i, null, 0);
                            }
                            else if (this.materialCounts[i] > found.getCount()) {
                                this.setMaterial(i, null, 0);
                            }
                            else {
                                this.materials[i] = found;
                            }
                        }
                    }
                    NativeConnection.ProductInitialize();
                    if (this.state == 2) {
                        // Outcome codes in totalCount: 1 to 8 each post one error message (1 and 2
                        // share one), 9 is a failure, and 10 and 15 report used, made and lost
                        // counts with the items gained, 10 also noting full item space. Codes 11
                        // and 12 list the items gained, and 13 and 14 report the new attack or
                        // defense of the slotted items. Success codes trigger avatar action 5 and
                        // failures action 8, but only while the avatar is idle.
                        switch (this.productResult.totalCount) {
                            case 1:
                            case 2: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item"));
                                break;
                            }
                            case 3: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_need_item"));
                                break;
                            }
                            case 4: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_space"));
                                break;
                            }
                            case 5: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_skill_level"));
                                break;
                            }
                            case 6: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_not_product"));
                                break;
                            }
                            case 7: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                                break;
                            }
                            case 8: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_item_lock"));
                                break;
                            }
                            case 9: {
                                if (PlayerAvatar.getInstance().isIdle()) {
                                    PlayerAvatar.getInstance().trySendAction(8);
                                }
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_product_fail"));
                                break;
                            }
                            case 10:
                            case 15: {
                                if (this.productResult.totalCount == 10) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item_space"));
                                }
                                if (PlayerAvatar.getInstance().isIdle()) {
                                    if (this.productResult.maxCount > 0) {
                                        PlayerAvatar.getInstance().trySendAction(5);
                                    }
                                    else {
                                        PlayerAvatar.getInstance().trySendAction(8);
                                    }
                                }
                                // The format receives usedCount, maxCount and their difference, so
                                // 5 used and 3 made print a third value of 2.
                                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_product_result"), this.productResult.usedCount, this.productResult.maxCount, this.productResult.usedCount - this.productResult.maxCount));
                                for (final ItemGroupSlot itemGroupSlot : this.productResult.slots) {
                                    final ItemData item = NativeConnection.getItem(itemGroupSlot.start);
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_get_item"), item.name, itemGroupSlot.end));
                                }
                                break;
                            }
                            case 11:
                            case 12: {
                                if (PlayerAvatar.getInstance().isIdle()) {
                                    PlayerAvatar.getInstance().trySendAction(5);
                                }
                                // Code 12 adds its extra line only while the avatar's status flag
                                // is set.
                                if (this.productResult.totalCount == 12 && PlayerAvatar.getInstance().hasStatusFlag()) {
                                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("product_bigsuccess"));
                                }
                                for (final ItemGroupSlot itemGroupSlot2 : this.productResult.slots) {
                                    final ItemData gainedItem = NativeConnection.getItem(itemGroupSlot2.start);
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_get_item"), gainedItem.name, itemGroupSlot2.end));
                                }
                                break;
                            }
                            case 13: {
                                if (PlayerAvatar.getInstance().isIdle()) {
                                    PlayerAvatar.getInstance().trySendAction(5);
                                }
                                // Each filled slot is looked up again by serial, so the message
                                // shows the upgraded item as it now is in the inventory.
                                for (final Item material : this.materials) {
                                    if (material != null) {
                                        final Item upgraded = ItemInventory.getInstance().findById(material.getSerial());
                                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), upgraded.getName()));
                                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_atk_up"), upgraded.getAttack()));
                                    }
                                }
                                break;
                            }
                            case 14: {
                                if (PlayerAvatar.getInstance().isIdle()) {
                                    PlayerAvatar.getInstance().trySendAction(5);
                                }
                                for (final Item material : this.materials) {
                                    if (material != null) {
                                        final Item upgraded = ItemInventory.getInstance().findById(material.getSerial());
                                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), upgraded.getName()));
                                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_def_up"), upgraded.getDefense()));
                                    }
                                }
                                break;
                            }
                        }
                        // Lost items are listed for every code, followed by the skill experience
                        // gained. Each entry names its skill by the 1-based index and adds a
                        // level-up line when the new value exceeds the level held before the
                        // refresh below.
                        for (final IntPair intPair : this.productResult.pairs) {
                            final ItemData lostItem = NativeConnection.getItem(intPair.getFirst());
                            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_lost_item"), lostItem.name, intPair.getSecond()));
                        }
                        for (final ItemGroupEntry itemGroupEntry : this.productResult.entries) {
                            ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("product_skill_exp_up"), ProductionScreen.productNames[itemGroupEntry.index - 1], itemGroupEntry.count));
                            // This comparison must run before skillLevels is refreshed from
                            // getProductSkills, or the level-up line could never appear.
                            if (itemGroupEntry.value > this.skillLevels[itemGroupEntry.index - 1]) {
                                ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("product_skill_level_up"), itemGroupEntry.value));
                            }
                        }
                        final Vector<Integer> productSkills = NativeConnection.getProductSkills();
                        for (int j = 0; j < 6; ++j) {
                            // Raw skill values are the level times 100 plus progress, split the
                            // same way as in load().
                            this.skillLevels[j] = productSkills.get(j).intValue() / 100;
                            this.skillProgress[j] = productSkills.get(j).intValue();
                        }
                        // Afterwards the layout returns to the production frame for the current
                        // layout mode, the same frame chosen when entering state 2.
                        if (GameConfig.layoutMode == 2) {
                            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 7);
                            break;
                        }
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 2);
                        break;
                    }
                    else if (this.state == 3) {
                        // Combine results come from one native getter per mode; for any other
                        // productType the result stays 0.
                        byte result = 0;
                        if (this.productType == 6) {
                            result = NativeConnection.getEquipStrengthResult();
                        }
                        else if (this.productType == 7) {
                            result = NativeConnection.getEquipAppendResult();
                        }
                        switch (result) {
                            case -1: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_product_fail"));
                                break;
                            }
                            case 0: {
                                if (this.productType == 6) {
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("equip_combined_strength_success"), this.combinedItems[0].getName()));
                                    break;
                                }
                                if (this.productType == 7) {
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("equip_combined_append_success"), this.combinedItems[0].getName(), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel())));
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                if (this.productType == 6) {
                                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel())));
                                    break;
                                }
                                if (this.productType == 7) {
                                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_append_failure")));
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel())));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_quality"));
                                break;
                            }
                            case 3: {
                                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel())));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_star_ability"));
                                break;
                            }
                            case 4: {
                                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel())));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_quality"));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_star_ability"));
                                break;
                            }
                            case 5: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_quality"));
                                break;
                            }
                            case 6: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_star_ability"));
                                // Code 6 names the ability one level below the material's ability
                                // level.
                                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_append_success"), this.combinedItems[0].getName(), WarpController.getInstance().getStateCopy().getAbilityName((short)(this.combinedItems[1].getAbilityLevel() - 1))));
                                break;
                            }
                            case 7: {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_failure"));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_degradation"));
                                break;
                            }
                        }
                        // Only results 0 and 7 trigger avatar action 5; every other result
                        // triggers action 8, in both cases only while the avatar is idle.
                        if (result == 0 || result == 7) {
                            if (PlayerAvatar.getInstance().isIdle()) {
                                PlayerAvatar.getInstance().trySendAction(5);
                            }
                        }
                        else if (PlayerAvatar.getInstance().isIdle()) {
                            PlayerAvatar.getInstance().trySendAction(8);
                        }
                        // Slots are emptied after every combine outcome, so the next combine
                        // starts with all three slots empty.
                        for (int k = 0; k < 3; ++k) {
                            this.combinedItems[k] = null;
                        }
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 5);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws state 2. It shows the title, with the skill level and gauge when titleMode is 1, and
     * the three buttons. While waitTimer is 0 it adds the four material slots and, in layout mode
     * 2, the product name and a difficulty tier from calcSuccessRate. On top come the item panel
     * when a tab is open, and the wait text and bar while waitTimer exceeds 1.0.
     */
    private void drawProduction() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[0]);
        GlGraphics.setFontSize(this.lineHeight);
        GlGraphics.setDrawColor(-1);
        if (GameConfig.titleMode == 1) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_str2");
            GlGraphics.drawTextRight(String.valueOf(ISFramework.getString("product_production")) + " [" + ProductionScreen.productNames[this.productType] + "]", partsPosition[2], partsPosition[1]);
            // Levels at or above the cap switch the draw color for the level text only; the color
            // is reset before the gauge.
            if (this.skillLevels[this.productType] >= this.productionLevelCap) {
                GlGraphics.setDrawColor(-3966);
            }
            final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_skill_center");
            GlGraphics.drawTextCentered("Lv", partsPosition2[0], partsPosition2[1]);
            final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_lv_str");
            GlGraphics.drawTextRight(String.valueOf(this.skillLevels[this.productType]), partsPosition3[0], partsPosition3[1]);
            GlGraphics.setDrawColor(-1);
            final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_lv_gauge");
            this.gaugeBorder.setPosition(partsPosition4[0] - 1, partsPosition4[1] - 1);
            this.gaugeBorder.setSize(partsPosition4[2] - partsPosition4[0] + 2, partsPosition4[3] - partsPosition4[1] + 2);
            this.gaugeBorder.draw();
            this.gaugeBackground.setPosition(partsPosition4[0], partsPosition4[1]);
            this.gaugeBackground.setSize(partsPosition4[2] - partsPosition4[0], partsPosition4[3] - partsPosition4[1]);
            this.gaugeBackground.draw();
            this.gaugeFill.setPosition(partsPosition4[0], partsPosition4[1]);
            // The fill width is the gauge width times the last two digits of the raw skill value,
            // so a 200-wide gauge with raw 1234 fills 68.
            final float fillWidth = (float)(partsPosition4[2] - partsPosition4[0]) * (this.skillProgress[this.productType] % 100) / 100.0f;
            this.gaugeFill.setSize((int)fillWidth, partsPosition4[3] - partsPosition4[1]);
            this.gaugeFill.draw();
        }
        else {
            final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_center");
            GlGraphics.drawTextCentered(String.valueOf(ISFramework.getString("product_production")) + " [" + ProductionScreen.productNames[this.productType] + "]", partsPosition5[0], partsPosition5[1]);
        }
        final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center0");
        GlGraphics.drawTextCentered(ISFramework.getString("back"), partsPosition6[0], partsPosition6[1]);
        final int[] partsPosition7 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center1");
        GlGraphics.drawTextCentered(ISFramework.getString("product_product"), partsPosition7[0], partsPosition7[1]);
        final int[] partsPosition8 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center2");
        GlGraphics.drawTextCentered(ISFramework.getString("product_recipe"), partsPosition8[0], partsPosition8[1]);
        // Slot contents are hidden for the whole request cycle, from the moment startProduction
        // sets waitTimer until the result wait ends.
        if (this.waitTimer == 0.0) {
            for (int i = 0; i < 4; ++i) {
                if (this.materials[i] != null) {
                    final int[] partsPosition9 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_str" + i);
                    // With nameMode 1, non-upgradable materials show their short name; upgradable
                    // ones are drawn by the item itself.
                    if (GameConfig.nameMode == 1 && !this.materials[i].isUpgradable()) {
                        GlGraphics.drawText(this.materials[i].getShortName(), partsPosition9[0], partsPosition9[1]);
                    }
                    else {
                        this.materials[i].draw(partsPosition9[0], partsPosition9[1]);
                    }
                    final int[] partsPosition10 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_num_str" + i);
                    // Each slot shows the quantity per craft, a slash, and the amount owned from
                    // countOwnedMaterials, for example 2 / 7.
                    GlGraphics.drawTextRight("" + this.materialCounts[i], partsPosition10[0], partsPosition10[1]);
                    GlGraphics.drawTextRight("" + countOwnedMaterials(this.materials[i]), partsPosition10[2], partsPosition10[1]);
                    final int[] partsPosition11 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_num_center" + i);
                    GlGraphics.drawTextCentered("/", partsPosition11[0], partsPosition11[1]);
                    final int[] partsPosition12 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_set" + i);
                    // Part coordinates are mapped into a 480 by 320 space before the delete-button
                    // layout is positioned, so x 300 on a 960-wide base becomes 150.
                    NativeUImanager.setPosition(ProductionScreen.ssaFiles[3], partsPosition12[0] * 480 / GlGraphics.getBaseWidth(), partsPosition12[1] * 320 / GlGraphics.getBaseHeight());
                    NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[3]);
                    final int[] partsPosition13 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_button_center" + i);
                    GlGraphics.drawTextCentered(ISFramework.getString("delete"), partsPosition13[0], partsPosition13[1]);
                }
                else {
                    GlGraphics.setDrawColor(-6515564);
                    final int[] partsPosition14 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_center" + i);
                    GlGraphics.drawTextCentered(ISFramework.getString("product_not_select"), partsPosition14[0], partsPosition14[1]);
                    GlGraphics.setDrawColor(-1);
                }
            }
            // In layout mode 2 the product name appears only for a positive recipeId, resolved
            // through the recipe's goods id.
            if (GameConfig.layoutMode == 2) {
                final int[] partsPosition15 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center0");
                GlGraphics.drawTextCentered(ISFramework.getString("product_goods"), partsPosition15[0], partsPosition15[1]);
                if (this.recipeId > 0) {
                    final ItemData item = NativeConnection.getItem(NativeConnection.getProductGoodsID(this.recipeId));
                    final int[] partsPosition16 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_str1");
                    GlGraphics.drawText(item.name, partsPosition16[0], partsPosition16[1]);
                }
                final int[] partsPosition17 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center2");
                GlGraphics.drawTextCentered(ISFramework.getString("product_chances"), partsPosition17[0], partsPosition17[1]);
                final int calcSuccessRate = this.calcSuccessRate(this.recipeId);
                final int[] partsPosition18 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center3");
                // No tier is drawn without a positive recipe or a non-negative rate. Tiers break
                // at 20, 40, 60 and 80, so a rate of 77 shows tier 4, and anything from 80 to 100
                // shows tier 5.
                if (this.recipeId <= 0 || calcSuccessRate < 0) {}
                else if (calcSuccessRate < 20) {
                    GlGraphics.drawTextCentered(ISFramework.getString("product_difficulty1"), partsPosition18[0], partsPosition18[1]);
                }
                else if (calcSuccessRate < 40) {
                    GlGraphics.drawTextCentered(ISFramework.getString("product_difficulty2"), partsPosition18[0], partsPosition18[1]);
                }
                else if (calcSuccessRate < 60) {
                    GlGraphics.drawTextCentered(ISFramework.getString("product_difficulty3"), partsPosition18[0], partsPosition18[1]);
                }
                else if (calcSuccessRate < 80) {
                    GlGraphics.drawTextCentered(ISFramework.getString("product_difficulty4"), partsPosition18[0], partsPosition18[1]);
                }
                else if (calcSuccessRate <= 100) {
                    GlGraphics.drawTextCentered(ISFramework.getString("product_difficulty5"), partsPosition18[0], partsPosition18[1]);
                }
            }
        }
        // The item panel draws only while a tab is open; the highlight marks the slot
        // selectedMaterialIndex is filling.
        if (this.activeSlot != 0) {
            final int[] partsPosition19 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "white_hit" + this.selectedMaterialIndex);
            this.hitHighlight.setPosition(partsPosition19[0], partsPosition19[1]);
            this.hitHighlight.setSize(partsPosition19[2] - partsPosition19[0], partsPosition19[3] - partsPosition19[1]);
            this.hitHighlight.draw();
            // The tab labels and part names are indexed by activeSlot - 1, so activeSlot must be 1
            // to 5 here.
            final String[] tabLabels = { ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal") };
            final String[] tabParts = { "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str" };
            NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[1]);
            final int[] partsPosition20 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], tabParts[this.activeSlot - 1]);
            GlGraphics.drawTextCentered(tabLabels[this.activeSlot - 1], (partsPosition20[0] + partsPosition20[2]) / 2, partsPosition20[1]);
            final ScrollController scrollController = this.scrollers[0];
            final int[] layoutBounds = scrollController.getLayoutBounds();
            final int[] trackBounds = scrollController.getTrackBounds();
            final int itemSize = scrollController.getItemSize();
            final int scrollOffset = scrollController.getScrollOffset();
            final int size = this.itemList.size();
            // Rows from the scroller's page index through the next five are drawn, one more than a
            // page of five, so a row cut by scrolling still shows. Each row's y moves by itemSize
            // per index minus the scroll offset and is clipped to the track viewport.
            int pageIndex = scrollController.getPageIndex();
            final int min = Math.min(pageIndex + 5 + 1, size);
            GlGraphics.setViewport(trackBounds);
            while (pageIndex < min) {
                final Item listItem = this.itemList.get(pageIndex);
                // The row color depends on selection and lock state, with four combinations:
                // unselected, unselected locked, selected, and selected locked.
                GlGraphics.setDrawColor((pageIndex != this.selectedItem) ? (listItem.isLocked() ? -3644316 : -8947849) : (listItem.isLocked() ? -39786 : -1));
                final int[] partsPosition21 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_name_str");
                listItem.draw(partsPosition21[0] - layoutBounds[0], partsPosition21[1] - layoutBounds[1] + itemSize * pageIndex - scrollOffset);
                final int[] partsPosition22 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_qty_str");
                final int qtyX = partsPosition22[2] - layoutBounds[0];
                final int qtyY = partsPosition22[1] - layoutBounds[1] + itemSize * pageIndex - scrollOffset;
                GlGraphics.drawTextRight("" + listItem.getCount(), qtyX, qtyY);
                ++pageIndex;
            }
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
            // The description appears only while selectedItem is within itemList, which is rebuilt
            // every frame and can shrink under it.
            if (this.selectedItem >= 0 && this.selectedItem < this.itemList.size()) {
                String[] descLines;
                if (this.itemDescPage == 0) {
                    descLines = this.itemList.get(this.selectedItem).getDescription();
                }
                else {
                    descLines = this.itemList.get(this.selectedItem).getAbilityDescription();
                }
                final int[] partsPosition23 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_desc_str");
                for (int line = 0; line < descLines.length; ++line) {
                    if (line % 2 == 0) {
                        GlGraphics.drawText(descLines[line], partsPosition23[0], partsPosition23[1] + line / 2 * this.lineHeight);
                    }
                    else {
                        GlGraphics.drawTextRight(descLines[line], partsPosition23[2], partsPosition23[1] + line / 2 * this.lineHeight);
                    }
                }
                // The page indicator shows 1/2 or 2/2 from itemDescPage.
                GlGraphics.drawTextRight(String.valueOf(ISFramework.getString("switching")) + (this.itemDescPage + 1) + "/" + 2, partsPosition23[2], partsPosition23[3] - this.lineHeight);
                if (this.itemDescPage == 1) {
                    WarpController.getInstance().getStateCopy().drawAbility(this.itemList.get(this.selectedItem).getAbilityLevel(), partsPosition23[0], partsPosition23[1] + this.lineHeight * 2);
                }
            }
            // Shows the inventory's item count against its capacity at the bottom of the panel.
            final int itemCount = ItemInventory.getInstance().getItemCount();
            final int[] partsPosition24 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_item_max");
            GlGraphics.drawTextRight(String.valueOf(itemCount) + "/" + ItemInventory.getInstance().getCapacity(), partsPosition24[2], partsPosition24[1]);
            // The confirm label is dimmed while nothing is selected, and the sort label is always
            // drawn dimmed.
            GlGraphics.setDrawColor((this.selectedItem != -1) ? -1 : -8947849);
            final int[] partsPosition25 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_use_center");
            GlGraphics.drawTextCentered(ProductionScreen.actionLabels[0], partsPosition25[0], partsPosition25[1]);
            final int[] partsPosition26 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_lock_center");
            if (this.selectedItem >= 0 && this.selectedItem < this.itemList.size()) {
                if (this.itemList.get(this.selectedItem).isLocked()) {
                    GlGraphics.drawTextCentered(ProductionScreen.actionLabels[4], partsPosition26[0], partsPosition26[1]);
                }
                else {
                    GlGraphics.drawTextCentered(ProductionScreen.actionLabels[3], partsPosition26[0], partsPosition26[1]);
                }
            }
            else {
                GlGraphics.drawTextCentered(ProductionScreen.actionLabels[3], partsPosition26[0], partsPosition26[1]);
            }
            final int[] partsPosition27 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_oder_center");
            GlGraphics.setDrawColor(-8947849);
            GlGraphics.drawTextCentered(ProductionScreen.actionLabels[2], partsPosition27[0], partsPosition27[1]);
            GlGraphics.setDrawColor(-1);
        }
        // The wait text gains one dot on each side per 1000 of waitTimer and is empty from 3000
        // on. The bar's width is waitTimer's share of 3000, so at 1500 a 200-wide bar is 100 wide.
        if (this.waitTimer > 1.0) {
            String waitText = "";
            if (this.waitTimer < 1000.0) {
                waitText = "・" + ISFramework.getString("product_product_wait") + "・";
            }
            else if (this.waitTimer < 2000.0) {
                waitText = "・・" + ISFramework.getString("product_product_wait") + "・・";
            }
            else if (this.waitTimer < 3000.0) {
                waitText = "・・・" + ISFramework.getString("product_product_wait") + "・・・";
            }
            GlGraphics.setDrawColor(-1);
            final int[] partsPosition28 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_center0");
            GlGraphics.drawTextCentered(waitText, partsPosition28[0], partsPosition28[1]);
            final int[] partsPosition29 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_str1");
            this.gaugeBackground.setSize(partsPosition29[2] - partsPosition29[0], partsPosition29[3] - partsPosition29[1]);
            this.gaugeBackground.setPosition(partsPosition29[0], partsPosition29[1]);
            this.gaugeBackground.draw();
            this.progressBar.setPosition(partsPosition29[0], partsPosition29[1]);
            final float barWidth = (float)(partsPosition29[2] - partsPosition29[0]) * (float)(this.waitTimer / 3000.0);
            this.progressBar.setSize((int)barWidth, partsPosition29[3] - partsPosition29[1]);
            this.progressBar.draw();
        }
    }

    /**
     * Handles touches in state 2. updateTouchParts fills partNames with name and event pairs,
     * hence the step of two, and only DOWN events count while the menu-scene check for
     * GameConfig.menuSceneType passes. With the panel closed, this part handles the production,
     * back and recipe buttons plus the per-slot pick and delete parts; with the panel open, only
     * back_hit. Panel scrolling, tabs, description paging, confirm and lock follow on the panel
     * layout.
     */
    private void handleSelectInput() {
        final ScrollController scrollController = this.scrollers[0];
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[0]);
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String partName = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN") && (GameConfig.menuSceneType == 1 ? MenuScene2.getNextState() != 1 : MenuScene.getTargetScene() != 0)) {
                if (this.activeSlot == 0) {
                    if (partName.equals("button_hit1")) {
                        ISFramework.consumeTouch(i);
                        // A request already in flight blocks a second one, and the touch is
                        // consumed either way.
                        if (this.waitTimer != 0.0) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_not_product"));
                            return;
                        }
                        // At least one slot must be filled before any recipe check runs.
                        int setCount = 0;
                        for (final Item item : this.materials) {
                            if (item != null) {
                                ++setCount;
                            }
                        }
                        if (setCount <= 0) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_not_set"));
                            return;
                        }
                        // The recipe is matched again here instead of reading recipeId.
                        // countItemsOfType posts its own message when nothing is held, so that
                        // return needs none.
                        final int craftableCount = this.getCraftableCount(this.productType + 1);
                        final int kitCount = countItemsOfType(this.productType);
                        if (kitCount == 0) {
                            return;
                        }
                        boolean canProduce = true;
                        if (craftableCount == -1) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item"));
                            canProduce = false;
                        }
                        else if (craftableCount == -2) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_skill_level"));
                            canProduce = false;
                        }
                        else if (ItemInventory.getInstance().getRemainingSlots() == 0) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_space"));
                            canProduce = false;
                        }
                        else if (NativeConnection.getProductType(craftableCount)) {
                            for (int j = 0; j < 4; ++j) {
                                if (this.materials[j] != null) {
                                    if (this.materials[j].isWeapon()) {
                                        final ItemData itemData = NativeConnection.getItem(this.materials[j].getItemId());
                                        if (this.materials[j].getAttack() - itemData.baseAttack == 15) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                                            canProduce = false;
                                            break;
                                        }
                                    }
                                    else {
                                        final ItemData itemData = NativeConnection.getItem(this.materials[j].getItemId());
                                        if (this.materials[j].getDefense() - itemData.baseDefense == 6) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                                            canProduce = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!canProduce) {
                            return;
                        }
                        // how many can be made at once, limited by the owned materials
                        int maxCount;
                        // A single craft is forced when the recipe does not allow plural
                        // production, or when its level is at or above the capped skill level.
                        // Otherwise the count is the smallest owned/needed ratio across the slots,
                        // capped at 99: needing 2 with 7 owned and 1 with 10 owned gives 3.
                        if (!NativeConnection.getProductPlural(craftableCount)) {
                            maxCount = 0;
                        }
                        else if (NativeConnection.getRecipeLevel(craftableCount) >= Math.min(this.skillLevels[this.productType], this.productionLevelCap)) {
                            maxCount = 0;
                        }
                        else {
                            maxCount = -1;
                            for (int k = 0; k < 4; ++k) {
                                if (this.materials[k] != null) {
                                    final int serial = this.materials[k].getSerial();
                                    final int materialCount = this.materialCounts[k];
                                    final Item findInItems = ItemInventory.getInstance().findInItems(serial);
                                    // A slotted item that is no longer in the inventory drops the
                                    // count to 0, which falls back to a single craft.
                                    if (findInItems == null) {
                                        maxCount = 0;
                                        break;
                                    }
                                    int possible = countOwnedMaterials(findInItems) / materialCount;
                                    if (maxCount != -1 && maxCount <= possible) {
                                        possible = maxCount;
                                    }
                                    maxCount = possible;
                                }
                            }
                            // The 99 cap applies after the minimum; -1 remains only when no slot
                            // was filled, and it is turned into 0.
                            if (maxCount > 99) {
                                maxCount = 99;
                            }
                            if (maxCount == -1) {
                                maxCount = 0;
                            }
                        }
                        // With a count of 0, one item is made without asking. Otherwise the
                        // counter dialog opens with its maximum also limited by the required-item
                        // count, and update() starts production with the value chosen.
                        if (maxCount == 0) {
                            this.startProduction(craftableCount, 1);
                            return;
                        }
                        this.dialog.openCounter(ISFramework.getString("product_product_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, (kitCount >= maxCount) ? maxCount : kitCount);
                        return;
                    }
                    // Back returns to the skill picker and the recipe button opens the recipe
                    // list, both through nextState.
                    if (partName.equals("button_hit0")) {
                        ISFramework.consumeTouch(i);
                        this.nextState = 0;
                        return;
                    }
                    if (partName.equals("button_hit2")) {
                        ISFramework.consumeTouch(i);
                        this.nextState = 1;
                        return;
                    }
                    // Touching a slot opens the panel. In layout mode 2, a filled slot opens the
                    // tab of its item's category and scrolls to the item: below index 5 the list
                    // stays at the top, further down the item sits two rows below the top, and
                    // near the end the last five rows show, so 20 items with index 10 give offset
                    // 8. Otherwise the first tab opens with nothing selected.
                    for (int slot = 0; slot < 4; ++slot) {
                        if (partName.equals("white_hit" + slot)) {
                            ISFramework.consumeTouch(i);
                            this.selectedMaterialIndex = slot;
                            this.listOffset = 0;
                            if (GameConfig.layoutMode == 2) {
                                final Item material = this.materials[this.selectedMaterialIndex];
                                if (material != null) {
                                    this.activeSlot = (this.pendingSlot = ItemInventory.categoryOf(material.getKind()) + 1);
                                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], this.activeSlot);
                                    this.itemList = ItemInventory.getInstance().getItemsByCategory(this.activeSlot - 1, 2);
                                    for (int index = 0; index < this.itemList.size(); ++index) {
                                        if (this.itemList.get(index).getSerial() == material.getSerial()) {
                                            this.selectedItem = index;
                                            if (index < 5) {
                                                this.listOffset = 0;
                                            }
                                            else if (index < this.itemList.size() - 2) {
                                                this.listOffset = index - 2;
                                            }
                                            else {
                                                this.listOffset = this.itemList.size() - 5;
                                            }
                                            // The scroll offset is listOffset rows of itemSize
                                            // each, and it is set again for every matching serial.
                                            scrollController.setScrollOffset(scrollController.getItemSize() * this.listOffset);
                                        }
                                    }
                                    return;
                                }
                            }
                            this.pendingSlot = 1;
                            this.selectedItem = -1;
                            scrollController.resetTouch();
                            scrollController.resetSelection();
                            return;
                        }
                        // The delete part reacts only for a filled slot, and clearing it
                        // re-matches the recipe through setMaterial.
                        if (this.materials[slot] != null && partName.equals("material_button_hit" + slot)) {
                            ISFramework.consumeTouch(i);
                            this.setMaterial(slot, null, 0);
                            return;
                        }
                    }
                    continue;
                }
                // While the panel is open, the only main-layout part handled is back_hit, which
                // closes the panel through pendingSlot.
                if (partName.equals("back_hit")) {
                    ISFramework.consumeTouch(i);
                    this.pendingSlot = 0;
                    return;
                }
            }
        }
        // On the panel, a tap selects a row, and when the scroller's tap count is even the row is
        // confirmed straight away.
        if (this.activeSlot != 0) {
            scrollController.handleScroll(this.itemList.size());
            if (scrollController.isItemTapped()) {
                this.selectedItem = scrollController.getTappedIndex();
                // listOffset becomes five rows above the selection, never below 0.
                if ((this.listOffset = this.selectedItem - 5) < 0) {
                    this.listOffset = 0;
                }
                if (scrollController.getTapCount() % 2 == 0) {
                    this.confirmItemUse();
                }
            }
            final String[] switchHits = { "sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit" };
            for (int touchCount = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[1]), touch = 0; touch < touchCount; touch += 2) {
                final String partName = NativeUImanager.partNames[touch];
                if (NativeUImanager.partNames[touch + 1].equals("DOWN")) {
                    if (partName.equals("iw_desc_hit")) {
                        ISFramework.consumeTouch(touch);
                        // Adding 1 and masking with 1 toggles between pages 0 and 1.
                        this.itemDescPage = (this.itemDescPage + 1 & 0x1);
                        return;
                    }
                    // A tab switch asks for the new tab through pendingSlot and resets the
                    // selection, the offset and the scroller's touch state.
                    for (int tab = 0; tab < 5; ++tab) {
                        if (partName.equals(switchHits[tab])) {
                            ISFramework.consumeTouch(touch);
                            this.pendingSlot = tab + 1;
                            this.selectedItem = -1;
                            this.listOffset = 0;
                            scrollController.resetTouch();
                            scrollController.resetSelection();
                            return;
                        }
                    }
                }
                else if (NativeUImanager.partNames[touch + 1].equals("UP")) {
                    // Confirm and lock react on UP events. Confirm consumes the touch only when a
                    // row is selected, and confirmItemUse itself returns early without one.
                    if (partName.equals("iw_use_hit")) {
                        if (this.selectedItem != -1) {
                            ISFramework.consumeTouch(touch);
                        }
                        this.confirmItemUse();
                    }
                    else if (partName.equals("iw_lock_hit") && this.selectedItem < this.itemList.size() && this.selectedItem != -1) {
                        ISFramework.consumeTouch(touch);
                        final Item selected = this.itemList.get(this.selectedItem);
                        // Sends 0 to unlock a locked item and 1 to lock an unlocked one, then
                        // clears the selection. Locking also empties any slot holding the item,
                        // keeping the slots free of locked items as confirmItemUse does.
                        final byte itemLockState = (byte)(selected.isLocked() ? 0 : 1);
                        NativeConnection.ItemLock(selected.getSerial(), itemLockState);
                        this.selectedItem = -1;
                        if (itemLockState == 1) {
                            for (int slot = 0; slot < 4; ++slot) {
                                if (this.materials[slot] != null && selected.getSerial() == this.materials[slot].getSerial()) {
                                    this.setMaterial(slot, null, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the selected panel row to the active slot. Locked items, and in state 2 items that
     * are not settable, are refused with a message. For crafting, a stackable item opens a
     * quantity counter whose result update() applies; anything else is placed at once with count 1
     * after leaving any other slot. For combining, the item goes into its combine slot after any
     * other slot holding the same serial is cleared. The panel then closes through pendingSlot.
     */
    private void confirmItemUse() {
        final ScrollController scrollController = this.scrollers[0];
        if (this.selectedItem == -1) {
            return;
        }
        final Item item = this.itemList.get(this.selectedItem);
        // A null row resets the selection and the scroller instead of placing anything.
        if (item == null) {
            this.selectedItem = -1;
            this.listOffset = 0;
            scrollController.resetTouch();
            scrollController.resetSelection();
            return;
        }
        if (item.isLocked()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
            return;
        }
        if (this.state == 2 && !item.isSettable()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_cant_set"));
            return;
        }
        // Combine modes never open the counter, even for stackable items.
        if (item.isStackable() && this.productType < 6) {
            this.dialog.openCounter(ISFramework.getString("product_use"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, item.getCount());
            return;
        }
        if (this.productType < 6) {
            this.removeMaterialsOf(item.getSerial());
            this.setMaterial(this.selectedMaterialIndex, item, 1);
        }
        else {
            // A serial already in another combine slot is moved rather than held twice.
            final int serial = item.getSerial();
            for (int i = 0; i < 3; ++i) {
                if (this.combinedItems[i] != null && serial == this.combinedItems[i].getSerial()) {
                    this.combinedItems[i] = null;
                }
            }
            this.combinedItems[this.selectedMaterialIndex] = item;
            // Choosing a support item restarts its blink with the item name shown first.
            if (this.selectedMaterialIndex == 2) {
                this.supportTimer = 2000;
                this.supportToggle = false;
            }
        }
        // Placing an item closes the panel and resets the selection, the offset and the scroller.
        this.selectedItem = -1;
        this.listOffset = 0;
        this.pendingSlot = 0;
        scrollController.resetTouch();
        scrollController.resetSelection();
    }

    /**
     * Draws state 1: the two buttons, the page counter, the skill name, the recipe list clipped to
     * its track, up to three skill requirements and four material requirements of the highlighted
     * recipe, and the two page arrows.
     */
    private void drawItemSelect() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[2]);
        GlGraphics.setFontSize(this.lineHeight);
        GlGraphics.setDrawColor(-1);
        final ScrollController scrollController = this.scrollers[1];
        final int[] layoutBounds = scrollController.getLayoutBounds();
        final int[] trackBounds = scrollController.getTrackBounds();
        final int itemSize = scrollController.getItemSize();
        final int scrollOffset = scrollController.getScrollOffset();
        final int size = this.productList.size();
        final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "button_center0");
        GlGraphics.drawTextCentered(ISFramework.getString("product_set"), partsPosition[0], partsPosition[1]);
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "button_center1");
        GlGraphics.drawTextCentered(ISFramework.getString("back"), partsPosition2[0], partsPosition2[1]);
        // Pages are ceil(size / 5), so 12 recipes give 3. The current page is the offset divided
        // by five rows, plus one, except at the last scroll position, (size - 5) rows, which
        // always shows the last page: with 12 recipes and itemSize 40, offset 280 computes 2 but
        // shows 3.
        int pageCount = size / 5;
        if (size % 5 > 0) {
            ++pageCount;
        }
        final int nextPage = scrollOffset / (itemSize * 5) + 1;
        int currentPage;
        if (scrollOffset == (size - 5) * itemSize) {
            currentPage = pageCount;
        }
        else {
            currentPage = nextPage;
        }
        final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "page_center");
        GlGraphics.drawTextCentered(currentPage + "/" + pageCount, partsPosition3[0], partsPosition3[1]);
        final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "product_center");
        GlGraphics.drawTextCentered(ProductionScreen.productNames[this.productType], partsPosition4[0], partsPosition4[1]);
        // As in the item panel, six rows from the page index are drawn, and the highlighted recipe
        // gets its own color.
        int pageIndex = scrollController.getPageIndex();
        final int min = Math.min(pageIndex + 5 + 1, size);
        final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "item1_name_str");
        GlGraphics.setViewport(trackBounds);
        while (pageIndex < min) {
            final CodeLabel codeLabel = this.productList.get(pageIndex);
            GlGraphics.setDrawColor((this.listIndex == pageIndex) ? -1 : -6515564);
            GlGraphics.drawText(codeLabel.getLabel(), partsPosition5[0] - layoutBounds[0], partsPosition5[1] - layoutBounds[1] + itemSize * pageIndex - scrollOffset);
            ++pageIndex;
        }
        GlGraphics.resetViewport();
        GlGraphics.setDrawColor(-1);
        // Three requirement rows are always drawn, with dashes where the recipe has fewer skills.
        for (int i = 0; i < 3; ++i) {
            final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "skill_str" + i);
            if (i < this.recipeIngredients.size()) {
                final IntPair intPair = this.recipeIngredients.get(i);
                final int skillIndex = intPair.getFirst() - 1;
                // In layout mode 2, each requirement after the first gets a warning color when its
                // level exceeds the skill's level plus visibleRows.
                if (GameConfig.layoutMode == 2 && i > 0 && intPair.getSecond() > this.skillLevels[skillIndex] + this.visibleRows) {
                    GlGraphics.setDrawColor(-65536);
                }
                GlGraphics.drawText(ProductionScreen.productNames[skillIndex], partsPosition6[0], partsPosition6[1]);
                final int[] partsPosition7 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "level_str" + i);
                GlGraphics.drawTextRight("LV " + intPair.getSecond(), partsPosition7[2], partsPosition7[1]);
                GlGraphics.setDrawColor(-1);
            }
            else {
                GlGraphics.drawText("------", partsPosition6[0], partsPosition6[1]);
            }
        }
        // Four material rows are always drawn, with dashes where the recipe has fewer materials.
        for (int j = 0; j < 4; ++j) {
            final int[] partsPosition8 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "material_str" + j);
            if (j < this.recipeMaterials.size()) {
                final IntPair recipeMaterial = this.recipeMaterials.get(j);
                GlGraphics.drawText(this.materialNames[j], partsPosition8[0], partsPosition8[1]);
                if (GameConfig.layoutMode == 2) {
                    int owned = 0;
                    // In layout mode 2, the owned amount counts unlocked items, leaving out
                    // equipped gear and counting stacks by size and other items as one each;
                    // falling short of the required count sets the warning color.
                    for (final Item item : ItemInventory.getInstance().getItemsByType(recipeMaterial.getFirst())) {
                        if (!item.isLocked()) {
                            if (item.isEquipment() && isSkillItem(item.getSerial())) {
                                continue;
                            }
                            if (item.isStackable()) {
                                owned += item.getCount();
                            }
                            else {
                                ++owned;
                            }
                        }
                    }
                    if (recipeMaterial.getSecond() > owned) {
                        GlGraphics.setDrawColor(-65536);
                    }
                }
                GlGraphics.drawText(this.materialNames[j], partsPosition8[0], partsPosition8[1]);
                final int[] partsPosition9 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "num_str" + j);
                GlGraphics.drawTextRight("" + recipeMaterial.getSecond(), partsPosition9[2], partsPosition9[1]);
                GlGraphics.setDrawColor(-1);
            }
            else {
                GlGraphics.drawText("------------", partsPosition8[0], partsPosition8[1]);
            }
        }
        // Both arrow layouts were positioned in load() and are animated in update() while in state
        // 1.
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[4]);
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[5]);
    }

    /**
     * Handles state 1. A list tap highlights a recipe and reloads its details, and button_hit1
     * returns to state 2 with the slots untouched. button_hit0 fills the slots from the inventory
     * for the highlighted recipe and then returns to state 2, while the two arrows page through
     * the list. The first DOWN event that matches none of these ends the scan.
     */
    private void handleItemSelectInput() {
        final int firstOffset = 0;
        final ScrollController scrollController = this.scrollers[1];
        int size = this.productList.size();
        final int itemSize = scrollController.getItemSize();
        scrollController.handleScroll(size);
        if (scrollController.isItemTapped()) {
            this.listIndex = scrollController.getTappedIndex();
            this.loadMaterialNames();
        }
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[2]);
        int i = 0;
        while (i < updateTouchParts) {
            final String partName = NativeUImanager.partNames[i];
            // Non-DOWN events are skipped two entries at a time.
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                i += 2;
            }
            else if (partName.equals("button_hit1")) {
                ISFramework.consumeTouch(i);
                this.nextState = 2;
                return;
            }
            else {
                if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    // With both the avatar's status flag and debugCommandEnabled set, a chat
                    // command carrying the recipe code is sent before the normal checks.
                    if (PlayerAvatar.getInstance().hasStatusFlag() && ProductionScreen.debugCommandEnabled) {
                        NativeConnection.sayChat(1, "#getproductitem " + this.productList.get(this.listIndex).getCode());
                    }
                    // Without the required item, nothing is changed and state 1 stays.
                    if (countItemsOfType(this.productType) == 0) {
                        return;
                    }
                    // All slots are emptied before filling, so a shortfall found partway leaves
                    // only the materials placed before it.
                    for (int j = 0; j < 4; ++j) {
                        this.materials[j] = null;
                        this.materialCounts[j] = 0;
                    }
                    final Iterator<IntPair> iterator = this.recipeMaterials.iterator();
                    while (iterator.hasNext()) {
                        final IntPair intPair = iterator.next();
                        final Vector<Item> itemsByType = ItemInventory.getInstance().getItemsByType(intPair.getFirst());
                        // With nameMode 1, equipment candidates are first sorted by
                        // PartyMemberComparator, which decides which copy becomes the slotted
                        // item.
                        if (GameConfig.nameMode == 1 && itemsByType.size() > 0 && itemsByType.get(0).isEquipment()) {
                            Collections.sort(itemsByType, new PartyMemberComparator(this));
                        }
                        int owned = 0;
                        Item materialItem = null;
                        // The first unlocked, unequipped candidate becomes the slot item, and
                        // every such candidate adds to the owned total, stacks by their count and
                        // other items as one.
                        for (final Item candidate : itemsByType) {
                            if (!candidate.isLocked()) {
                                if (candidate.isEquipment() && isSkillItem(candidate.getSerial())) {
                                    continue;
                                }
                                if (candidate.isStackable()) {
                                    owned += candidate.getCount();
                                }
                                else {
                                    ++owned;
                                }
                                if (materialItem == null) {
                                    materialItem = candidate;
                                }
                            }
                        }
                        // A shortfall stops the fill with a message and stays in state 1.
                        if (owned < intPair.getSecond()) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_material"));
                            return;
                        }
                        // Each recipe material takes the next empty slot in recipe order, with the
                        // recipe's required count.
                        for (int slot = 0; slot < 4; ++slot) {
                            if (this.materials[slot] == null) {
                                this.materials[slot] = materialItem;
                                this.materialCounts[slot] = intPair.getSecond();
                                break;
                            }
                        }
                    }
                    this.nextState = 2;
                    return;
                }
                if (partName.equals("anime_hit0")) {
                    // The back arrow moves up five rows, wrapping from the top to the last page at
                    // (size - 5) rows: with 12 recipes and itemSize 40, offset 0 becomes 280 and
                    // the highlight moves to row 7.
                    int offset = scrollController.getScrollOffset();
                    if (offset == 0) {
                        offset = (size - 5) * itemSize;
                    }
                    else {
                        offset -= itemSize * 5;
                    }
                    scrollController.setScrollOffset(offset);
                    this.listIndex = scrollController.getScrollOffset() / itemSize;
                    scrollController.selectItem(this.listIndex);
                    this.loadMaterialNames();
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (partName.equals("anime_hit1")) {
                    // The forward arrow moves down five rows, wrapping from the last page's offset
                    // back to 0. In both directions the highlight is the row at the offset read
                    // back from the scroller after setting it.
                    int offset = scrollController.getScrollOffset();
                    size -= 5;
                    if (offset != size * itemSize) {
                        offset += itemSize * 5;
                    }
                    else {
                        offset = firstOffset;
                    }
                    scrollController.setScrollOffset(offset);
                    this.listIndex = scrollController.getScrollOffset() / itemSize;
                    scrollController.selectItem(this.listIndex);
                    this.loadMaterialNames();
                    ISFramework.consumeTouch(i);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Loads the highlighted recipe's skill and material requirements from the native layer and
     * resolves the material names by item id; entries past the material list stay as empty
     * strings. productList must hold an entry at listIndex.
     */
    private void loadMaterialNames() {
        final int code = this.productList.get(this.listIndex).getCode();
        this.recipeIngredients.clear();
        this.recipeMaterials.clear();
        for (int i = 0; i < this.materialNames.length; ++i) {
            this.materialNames[i] = "";
        }
        this.recipeIngredients = NativeConnection.getProductDrawSkillList(code);
        this.recipeMaterials = NativeConnection.getProductDrawMaterialList(code);
        for (int j = 0; j < this.recipeMaterials.size(); ++j) {
            final ItemData item = NativeConnection.getItem(this.recipeMaterials.get(j).getFirst());
            this.materialNames[j] = item.name;
        }
    }

    /**
     * Draws state 3: the title, back and start buttons, and the three combine slots with names or
     * prompts. When target and material are set it adds the expected ability and the success rate.
     * Then come the item panel and the wait bar, as in drawProduction.
     */
    private void drawCombinedEquip() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[0]);
        // The delete-button layout is put on frame 2 on every draw of this state; entering state 2
        // puts it back on frame 1.
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[3], 2);
        GlGraphics.setFontSize(this.lineHeight);
        GlGraphics.setDrawColor(-1);
        final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_center");
        GlGraphics.drawTextCentered(ProductionScreen.productNames[this.productType], partsPosition[0], partsPosition[1]);
        GlGraphics.drawTextCentered(ISFramework.getString("back"), this.buttonPositions[0][0], this.buttonPositions[0][1]);
        // The start label is dimmed unless target and material are both set and an item of id 9195
        // is held, the same checks handleCombineInput makes before asking for confirmation.
        if (this.combinedItems[0] != null && this.combinedItems[1] != null) {
            if (ItemInventory.getInstance().getItemsByType(9195).size() == 0) {
                GlGraphics.setDrawColor(-6515564);
            }
            else {
                GlGraphics.setDrawColor(-1);
            }
        }
        else {
            GlGraphics.setDrawColor(-6515564);
        }
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "start_combined_center");
        GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_start"), partsPosition2[0], partsPosition2[1]);
        final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_str_center0");
        GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_result_expected"), partsPosition3[0], partsPosition3[1]);
        final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_str_center1");
        GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_success_rate"), partsPosition4[0], partsPosition4[1]);
        // Slot contents and the result are drawn only while no request is pending.
        if (this.waitTimer == 0.0) {
            for (int i = 0; i < 3; ++i) {
                if (this.combinedItems[i] != null) {
                    GlGraphics.setDrawColor(-1);
                    final ItemData item = NativeConnection.getItem(this.combinedItems[i].getItemId());
                    switch (i) {
                        case 0: {
                            final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center");
                            // With nameMode 1, the plain name and the ability name are drawn,
                            // split over two parts when subNameMode is 1; otherwise the catalog
                            // name is drawn.
                            if (GameConfig.nameMode == 1) {
                                if (GameConfig.subNameMode == 1) {
                                    final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center1");
                                    GlGraphics.drawTextCentered(this.combinedItems[i].getPlainName(), partsPosition6[0], partsPosition6[1]);
                                    final int[] partsPosition7 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center2");
                                    GlGraphics.drawTextCentered(WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[i].getAbilityLevel()), partsPosition7[0], partsPosition7[1]);
                                    break;
                                }
                                final String abilityName = WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[i].getAbilityLevel());
                                GlGraphics.drawTextCentered(String.valueOf(this.combinedItems[i].getPlainName()) + abilityName, partsPosition5[0], partsPosition5[1]);
                                break;
                            }
                            GlGraphics.drawTextCentered(item.name, partsPosition5[0], partsPosition5[1]);
                            break;
                        }
                        case 1: {
                            final int[] partsPosition8 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center");
                            if (GameConfig.nameMode == 1) {
                                if (GameConfig.subNameMode == 1) {
                                    final int[] partsPosition9 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center1");
                                    GlGraphics.drawTextCentered(this.combinedItems[i].getPlainName(), partsPosition9[0], partsPosition9[1]);
                                    final int[] partsPosition10 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center2");
                                    GlGraphics.drawTextCentered(WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[i].getAbilityLevel()), partsPosition10[0], partsPosition10[1]);
                                    break;
                                }
                                final String abilityName = WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[i].getAbilityLevel());
                                GlGraphics.drawTextCentered(String.valueOf(this.combinedItems[i].getPlainName()) + abilityName, partsPosition8[0], partsPosition8[1]);
                                break;
                            }
                            GlGraphics.drawTextCentered(item.name, partsPosition8[0], partsPosition8[1]);
                            break;
                        }
                        case 2: {
                            final int[] partsPosition11 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "support_item_center");
                            // On each supportToggle flip, the support slot switches between the
                            // item name and the label paired with its id in strengthLabels or
                            // appendLabels.
                            if (!this.supportToggle) {
                                GlGraphics.drawTextCentered(item.name, partsPosition11[0], partsPosition11[1]);
                            }
                            else {
                                GlGraphics.setDrawColor(-65536);
                                if (this.productType == 6) {
                                    for (int j = 0; j < ProductionScreen.strengthItemIds.length; ++j) {
                                        if (item.id == ProductionScreen.strengthItemIds[j]) {
                                            GlGraphics.drawTextCentered(ProductionScreen.strengthLabels[j], partsPosition11[0], partsPosition11[1]);
                                            break;
                                        }
                                    }
                                }
                                else if (this.productType == 7) {
                                    for (int k = 0; k < ProductionScreen.appendItemIds.length; ++k) {
                                        if (item.id == ProductionScreen.appendItemIds[k]) {
                                            GlGraphics.drawTextCentered(ProductionScreen.appendLabels[k], partsPosition11[0], partsPosition11[1]);
                                            break;
                                        }
                                    }
                                }
                            }
                            GlGraphics.setDrawColor(-1);
                            break;
                        }
                    }
                    final int[] partsPosition12 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_set" + i);
                    NativeUImanager.setPosition(ProductionScreen.ssaFiles[3], partsPosition12[0] * 480 / GlGraphics.getBaseWidth(), partsPosition12[1] * 320 / GlGraphics.getBaseHeight());
                    NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[3]);
                    final int[] partsPosition13 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_button_center" + i);
                    GlGraphics.drawTextCentered(ISFramework.getString("delete"), partsPosition13[0], partsPosition13[1]);
                }
                else {
                    GlGraphics.setDrawColor(-6515564);
                    switch (i) {
                        case 0: {
                            final int[] partsPosition14 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center");
                            String label;
                            if (this.productType == 6) {
                                label = ISFramework.getString("equip_combined_no\uff54_item_strength");
                            }
                            else if (this.productType == 7) {
                                label = ISFramework.getString("equip_combined_no\uff54_item_addition");
                            }
                            else {
                                label = "";
                            }
                            GlGraphics.drawTextCentered(label, partsPosition14[0], partsPosition14[1]);
                            break;
                        }
                        case 1: {
                            final int[] partsPosition15 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center");
                            GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_synthetic_material_not_select"), partsPosition15[0], partsPosition15[1]);
                            break;
                        }
                        case 2: {
                            final int[] partsPosition16 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "support_item_center");
                            GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_support_item_select"), partsPosition16[0], partsPosition16[1]);
                            break;
                        }
                    }
                }
                GlGraphics.setDrawColor(-1);
            }
            // The expected result and the rate need both target and material; otherwise both lines
            // read as unknown.
            if (this.combinedItems[0] != null && this.combinedItems[1] != null) {
                if (this.productType == 6) {
                    final int[] partsPosition17 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center0");
                    if (GameConfig.nameMode == 1) {
                        final Item target = this.combinedItems[0];
                        if (GameConfig.subNameMode == 1) {
                            final int[] partsPosition18 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center2");
                            GlGraphics.drawTextCentered(target.getPlainName(), partsPosition18[0], partsPosition18[1]);
                            final int[] partsPosition19 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center3");
                            // Strengthening shows the target's ability level + 7 - productType,
                            // which for type 6 is one level above the current one.
                            GlGraphics.drawTextCentered(WarpController.getInstance().getStateCopy().getAbilityName((short)(target.getAbilityLevel() + 7 - this.productType)), partsPosition19[0], partsPosition19[1]);
                        }
                        else {
                            final String abilityName = WarpController.getInstance().getStateCopy().getAbilityName((short)(target.getAbilityLevel() + 7 - this.productType));
                            GlGraphics.drawTextCentered(String.valueOf(target.getPlainName()) + abilityName, partsPosition17[0], partsPosition17[1]);
                        }
                    }
                    else {
                        WarpController.getInstance().getStateCopy().drawAbilityLabel((short)(this.combinedItems[0].getAbilityLevel() + 7 - this.productType), partsPosition17[0], partsPosition17[1]);
                    }
                }
                else if (this.productType == 7) {
                    final int[] partsPosition20 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center0");
                    // Appending shows the target's name with the material's ability.
                    if (GameConfig.nameMode == 1) {
                        final Item first = this.combinedItems[0];
                        final Item second = this.combinedItems[1];
                        if (GameConfig.subNameMode == 1) {
                            final int[] partsPosition21 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center2");
                            GlGraphics.drawTextCentered(first.getPlainName(), partsPosition21[0], partsPosition21[1]);
                            final int[] partsPosition22 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center3");
                            GlGraphics.drawTextCentered(WarpController.getInstance().getStateCopy().getAbilityName(second.getAbilityLevel()), partsPosition22[0], partsPosition22[1]);
                        }
                        else {
                            final String abilityName = WarpController.getInstance().getStateCopy().getAbilityName(second.getAbilityLevel());
                            GlGraphics.drawTextCentered(String.valueOf(first.getPlainName()) + abilityName, partsPosition20[0], partsPosition20[1]);
                        }
                    }
                    else {
                        WarpController.getInstance().getStateCopy().drawAbilityLabel(this.combinedItems[1].getAbilityLevel(), partsPosition20[0], partsPosition20[1]);
                    }
                }
                final int[] partsPosition23 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center1");
                // Rates above 100 are shown as 100%.
                if (this.calcCombineRate() <= 100) {
                    GlGraphics.drawTextCentered(String.valueOf(this.calcCombineRate()) + "%", partsPosition23[0], partsPosition23[1]);
                }
                else {
                    GlGraphics.drawTextCentered("100%", partsPosition23[0], partsPosition23[1]);
                }
            }
            else {
                GlGraphics.setDrawColor(-6515564);
                final int[] partsPosition24 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center0");
                GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_unknown"), partsPosition24[0], partsPosition24[1]);
                final int[] partsPosition25 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center1");
                GlGraphics.drawTextCentered(ISFramework.getString("equip_combined_unknown"), partsPosition25[0], partsPosition25[1]);
                GlGraphics.setDrawColor(-1);
            }
        }
        // The panel below repeats the one in drawProduction, with the same row, description and
        // button layout.
        if (this.activeSlot != 0) {
            final int[] partsPosition26 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "white_hit" + this.selectedMaterialIndex);
            this.hitHighlight.setPosition(partsPosition26[0], partsPosition26[1]);
            this.hitHighlight.setSize(partsPosition26[2] - partsPosition26[0], partsPosition26[3] - partsPosition26[1]);
            this.hitHighlight.draw();
            final String[] tabLabels = { ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal") };
            final String[] tabParts = { "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str" };
            NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[1]);
            final int[] partsPosition27 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], tabParts[this.activeSlot - 1]);
            GlGraphics.drawTextCentered(tabLabels[this.activeSlot - 1], (partsPosition27[0] + partsPosition27[2]) / 2, partsPosition27[1]);
            final ScrollController scrollController = this.scrollers[0];
            final int[] layoutBounds = scrollController.getLayoutBounds();
            final int[] trackBounds = scrollController.getTrackBounds();
            final int scrollOffset = scrollController.getScrollOffset();
            final int itemSize = scrollController.getItemSize();
            final int size = this.itemList.size();
            int pageIndex = scrollController.getPageIndex();
            final int min = Math.min(pageIndex + 5 + 1, size);
            GlGraphics.setViewport(trackBounds);
            while (pageIndex < min) {
                final Item listItem = this.itemList.get(pageIndex);
                GlGraphics.setDrawColor((pageIndex != this.selectedItem) ? (listItem.isLocked() ? -3644316 : -8947849) : (listItem.isLocked() ? -39786 : -1));
                final int[] partsPosition28 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_name_str");
                listItem.draw(partsPosition28[0] - layoutBounds[0], partsPosition28[1] - layoutBounds[1] + itemSize * pageIndex - scrollOffset);
                final int[] partsPosition29 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_qty_str");
                final int qtyX = partsPosition29[2] - layoutBounds[0];
                final int qtyY = partsPosition29[1] - layoutBounds[1] + itemSize * pageIndex - scrollOffset;
                GlGraphics.drawTextRight("" + listItem.getCount(), qtyX, qtyY);
                ++pageIndex;
            }
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
            if (this.selectedItem >= 0 && this.selectedItem < this.itemList.size()) {
                String[] descLines;
                if (this.itemDescPage == 0) {
                    descLines = this.itemList.get(this.selectedItem).getDescription();
                }
                else {
                    descLines = this.itemList.get(this.selectedItem).getAbilityDescription();
                }
                final int[] partsPosition30 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_desc_str");
                for (int line = 0; line < descLines.length; ++line) {
                    if (line % 2 == 0) {
                        GlGraphics.drawText(descLines[line], partsPosition30[0], partsPosition30[1] + line / 2 * this.lineHeight);
                    }
                    else {
                        GlGraphics.drawTextRight(descLines[line], partsPosition30[2], partsPosition30[1] + line / 2 * this.lineHeight);
                    }
                }
                GlGraphics.drawTextRight(String.valueOf(ISFramework.getString("switching")) + (this.itemDescPage + 1) + "/" + 2, partsPosition30[2], partsPosition30[3] - this.lineHeight);
                // When appendFlag is 0, the ability page is drawn in the dimmed color.
                if (GameConfig.appendFlag == 0) {
                    GlGraphics.setDrawColor(-8947849);
                }
                if (this.itemDescPage == 1) {
                    WarpController.getInstance().getStateCopy().drawAbility(this.itemList.get(this.selectedItem).getAbilityLevel(), partsPosition30[0], partsPosition30[1] + this.lineHeight * 2);
                }
                GlGraphics.setDrawColor(-1);
            }
            final int itemCount = ItemInventory.getInstance().getItemCount();
            final int[] partsPosition31 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_item_max");
            GlGraphics.drawTextRight(String.valueOf(itemCount) + "/" + ItemInventory.getInstance().getCapacity(), partsPosition31[2], partsPosition31[1]);
            GlGraphics.setDrawColor((this.selectedItem != -1) ? -1 : -8947849);
            final int[] partsPosition32 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_use_center");
            GlGraphics.drawTextCentered(ProductionScreen.actionLabels[0], partsPosition32[0], partsPosition32[1]);
            final int[] partsPosition33 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_lock_center");
            if (this.selectedItem != -1 && this.itemList.get(this.selectedItem).isLocked()) {
                GlGraphics.drawTextCentered(ProductionScreen.actionLabels[4], partsPosition33[0], partsPosition33[1]);
            }
            else {
                GlGraphics.drawTextCentered(ProductionScreen.actionLabels[3], partsPosition33[0], partsPosition33[1]);
            }
            final int[] partsPosition34 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_oder_center");
            GlGraphics.setDrawColor(-8947849);
            GlGraphics.drawTextCentered(ProductionScreen.actionLabels[2], partsPosition34[0], partsPosition34[1]);
            GlGraphics.setDrawColor(-1);
        }
        // The wait text and bar follow the same 1000, 2000 and 3000 steps as in drawProduction.
        if (this.waitTimer > 1.0) {
            String waitText = "";
            if (this.waitTimer < 1000.0) {
                waitText = "・" + ISFramework.getString("product_product_wait") + "・";
            }
            else if (this.waitTimer < 2000.0) {
                waitText = "・・" + ISFramework.getString("product_product_wait") + "・・";
            }
            else if (this.waitTimer < 3000.0) {
                waitText = "・・・" + ISFramework.getString("product_product_wait") + "・・・";
            }
            GlGraphics.setDrawColor(-1);
            final int[] partsPosition35 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_center0");
            GlGraphics.drawTextCentered(waitText, partsPosition35[0], partsPosition35[1]);
            final int[] partsPosition36 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_str1");
            this.gaugeBackground.setSize(partsPosition36[2] - partsPosition36[0], partsPosition36[3] - partsPosition36[1]);
            this.gaugeBackground.setPosition(partsPosition36[0], partsPosition36[1]);
            this.gaugeBackground.draw();
            this.progressBar.setPosition(partsPosition36[0], partsPosition36[1]);
            final float barWidth = (float)(partsPosition36[2] - partsPosition36[0]) * (float)(this.waitTimer / 3000.0);
            this.progressBar.setSize((int)barWidth, partsPosition36[3] - partsPosition36[1]);
            this.progressBar.draw();
        }
    }

    /**
     * Estimates the combine rate for display; slots 0 and 1 must be set. Strengthening uses the
     * target's grade, (ability level - 1) % 5 + 1, so ability level 7 gives grade 2.
     */
    private int calcCombineRate() {
        final int[] strengthBonus = { 0, 5, 10, 20, 40, 0, 0, 0, 0, 0, 0, 20 };
        final int[] appendBonus = { 0, 10, 20, 30, 40, 0, 0, 50 };
        int baseRate;
        int supportBonus;
        if (this.productType == 6) {
            final int grade = (this.combinedItems[0].getAbilityLevel() - 1) % 5 + 1;
            // When the target's kind has 3 in its low four bits, steps are attack over base capped
            // at 15, and 10 steps at grade 2 give 10 + 5 + 30 = 45. Otherwise steps are defense
            // over base capped at 6 and scaled by 250/100, so 3 steps give 7, then 42.
            if ((this.combinedItems[0].getKind() & 0xF) == 0x3) {
                final int upgrade = this.combinedItems[0].getAttack() - NativeConnection.getItem(this.combinedItems[0].getItemId()).baseAttack;
                int capped = 15;
                if (upgrade <= 15) {
                    capped = upgrade;
                }
                baseRate = capped * 1 + 5 + (50 - grade * 10);
            }
            else {
                final int upgrade = this.combinedItems[0].getDefense() - NativeConnection.getItem(this.combinedItems[0].getItemId()).baseDefense;
                int capped = 6;
                if (upgrade <= 6) {
                    capped = upgrade;
                }
                baseRate = capped * 250 / 100 + 5 + (50 - grade * 10);
            }
            supportBonus = 0;
            if (this.combinedItems[2] != null) {
                // A support item adds the bonus at the index where its id matches the id table; id
                // 0 at index 0 adds nothing.
                for (int i = 0; i < strengthBonus.length; ++i) {
                    if (this.combinedItems[2].getItemId() == ProductionScreen.strengthItemIds[i]) {
                        supportBonus = strengthBonus[i];
                    }
                }
            }
        }
        else if (this.productType == 7) {
            // Appending uses the material's grade. The rate starts at 100, loses 2 per attack step
            // (or 5 per defense step) and 5 per grade above 1, so 10 attack steps at grade 3 give
            // 70.
            final int grade = (this.combinedItems[1].getAbilityLevel() - 1) % 5 + 1;
            if ((this.combinedItems[0].getKind() & 0xF) == 0x3) {
                final int upgrade = this.combinedItems[0].getAttack() - NativeConnection.getItem(this.combinedItems[0].getItemId()).baseAttack;
                int capped = 15;
                if (upgrade <= 15) {
                    capped = upgrade;
                }
                baseRate = 100 - capped * 2 - (grade - 1) * 5;
            }
            else {
                final int upgrade = this.combinedItems[0].getDefense() - NativeConnection.getItem(this.combinedItems[0].getItemId()).baseDefense;
                int capped = 6;
                if (upgrade <= 6) {
                    capped = upgrade;
                }
                baseRate = 100 - capped * 5 - (grade - 1) * 5;
            }
            supportBonus = 0;
            if (this.combinedItems[2] != null) {
                for (int j = 0; j < appendBonus.length; ++j) {
                    if (this.combinedItems[2].getItemId() == ProductionScreen.appendItemIds[j]) {
                        supportBonus = appendBonus[j];
                    }
                }
            }
        }
        else {
            // Any other productType gives 0.
            baseRate = (supportBonus = 0);
        }
        return baseRate + supportBonus;
    }

    /**
     * Handles state 3. Panel taps work as in state 2. With the panel closed, the main layout
     * handles the back and start buttons and the three slot parts, each slot part opening the
     * panel on tab 4 for target and material or tab 5 for support. Start needs target and material
     * plus an item of id 9195, then shows a confirmation whose yes answer update() turns into the
     * native send.
     */
    private void handleCombineInput() {
        final ScrollController scrollController = this.scrollers[0];
        scrollController.handleScroll(this.itemList.size());
        if (scrollController.isItemTapped()) {
            this.selectedItem = scrollController.getTappedIndex();
            if ((this.listOffset = this.selectedItem - 5) < 0) {
                this.listOffset = 0;
            }
            if (scrollController.getTapCount() % 2 == 0) {
                this.confirmItemUse();
            }
        }
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[0]);
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String partName = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN") && (GameConfig.menuSceneType == 1 ? MenuScene2.getNextState() != 1 : MenuScene.getTargetScene() != 0)) {
                if (this.activeSlot == 0) {
                    if (partName.equals("button_hit0")) {
                        ISFramework.consumeTouch(i);
                        this.nextState = 0;
                        break;
                    }
                    if (partName.equals("start_combined_hit")) {
                        ISFramework.consumeTouch(i);
                        boolean canStart;
                        // A missing kit or a missing slot posts a message instead of opening the
                        // confirmation.
                        if (this.combinedItems[0] != null && this.combinedItems[1] != null) {
                            new Vector<Item>();
                            if (ItemInventory.getInstance().getItemsByType(9195).size() == 0) {
                                final String message = ISFramework.getString("equip_combined_not_kit");
                                ChatLogView.getInstance().addMessage(8, 0, message);
                                canStart = false;
                            }
                            else {
                                canStart = true;
                            }
                        }
                        else {
                            final String message2 = ISFramework.getString("equip_combined_item_not_select");
                            ChatLogView.getInstance().addMessage(8, 0, message2);
                            canStart = false;
                        }
                        if (canStart) {
                            if (this.productType == 6) {
                                this.dialog.showConfirm(new String[] { ISFramework.getString("equip_combined_strength_start_check"), String.format(ISFramework.getString("equip_combined_strength_start_check2"), this.combinedItems[1].getName()), ISFramework.getString("equip_combined_strength_start_check3") }, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                            }
                            else if (this.productType == 7) {
                                // The append wording depends on nameMode and on whether the target
                                // already has an ability level above 0.
                                if (GameConfig.nameMode != 1) {
                                    this.dialog.showConfirm(new String[] { ISFramework.getString("equip_combined_append_start_check"), String.format(ISFramework.getString("equip_combined_append_start_check2"), this.combinedItems[0].getName(), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[0].getAbilityLevel())), ISFramework.getString("equip_combined_append_start_check3") }, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                                }
                                else if (this.combinedItems[0].getAbilityLevel() <= 0) {
                                    final String[] lines = ISFramework.splitLines(String.format(ISFramework.getString("equip_combined_append_start_check_no_over"), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel())));
                                    this.dialog.showConfirm(lines, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                                }
                                else {
                                    this.dialog.showConfirm(ISFramework.splitLines(String.format(ISFramework.getString("star_combine_check_dialog"), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[0].getAbilityLevel()), WarpController.getInstance().getStateCopy().getAbilityName(this.combinedItems[1].getAbilityLevel()))), ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                                }
                            }
                        }
                        break;
                    }
                    // Each slot part opens the panel, selects the slot it fills and clears the
                    // selection.
                    if (partName.equals("target_item_hit")) {
                        ISFramework.consumeTouch(i);
                        this.pendingSlot = 4;
                        this.selectedMaterialIndex = 0;
                        this.selectedItem = -1;
                        this.listOffset = 0;
                        break;
                    }
                    if (partName.equals("material_item_hit")) {
                        ISFramework.consumeTouch(i);
                        this.pendingSlot = 4;
                        this.selectedMaterialIndex = 1;
                        this.selectedItem = -1;
                        this.listOffset = 0;
                        break;
                    }
                    if (partName.equals("support_item_hit")) {
                        ISFramework.consumeTouch(i);
                        this.pendingSlot = 5;
                        this.selectedMaterialIndex = 2;
                        this.selectedItem = -1;
                        this.listOffset = 0;
                        break;
                    }
                    // A delete part clears only a filled combine slot.
                    for (int j = 0; j < 3; ++j) {
                        if (this.combinedItems[j] != null && partName.equals("material_button_hit" + j)) {
                            ISFramework.consumeTouch(i);
                            this.combinedItems[j] = null;
                            return;
                        }
                    }
                    continue;
                }
                if (partName.equals("back_hit")) {
                    ISFramework.consumeTouch(i);
                    this.pendingSlot = 0;
                    return;
                }
            }
        }
        // Panel buttons are read only while a tab is open.
        if (this.activeSlot == 0) {
            return;
        }
        // On the panel, description paging reacts on DOWN, while confirm (only with a selection)
        // and the lock toggle react on UP; locking also clears matching combine slots.
        for (int updateTouchParts2 = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[1]), k = 0; k < updateTouchParts2; k += 2) {
            final String s2 = NativeUImanager.partNames[k];
            if (NativeUImanager.partNames[k + 1].equals("DOWN")) {
                if (s2.equals("iw_desc_hit")) {
                    ISFramework.consumeTouch(k);
                    this.itemDescPage = (this.itemDescPage + 1 & 0x1);
                    return;
                }
            }
            else if (NativeUImanager.partNames[k + 1].equals("UP")) {
                if (s2.equals("iw_use_hit")) {
                    if (this.selectedItem != -1) {
                        ISFramework.consumeTouch(k);
                        this.confirmItemUse();
                    }
                }
                else if (s2.equals("iw_lock_hit") && this.selectedItem < this.itemList.size() && this.selectedItem != -1) {
                    ISFramework.consumeTouch(k);
                    final Item item = this.itemList.get(this.selectedItem);
                    final byte itemLockState = (byte)(item.isLocked() ? 0 : 1);
                    NativeConnection.ItemLock(item.getSerial(), itemLockState);
                    this.selectedItem = -1;
                    if (itemLockState == 1) {
                        for (int l = 0; l < 3; ++l) {
                            if (this.combinedItems[l] != null && item.getSerial() == this.combinedItems[l].getSerial()) {
                                this.combinedItems[l] = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads all six layouts with their bitmaps and caches positions, then resets every slot, list
     * and timer and reads the skill levels and the level cap, so each entry starts at state 0 with
     * productType -1. Positions come from specific frames: the title and skill parts are read on
     * the skill-picker frame, and button_center1 and button_center2 after jumping to the
     * production frame, after which it jumps back.
     */
    public final void load() {
        this.nextState = 0;
        this.state = 0;
        this.productType = -1;
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ProductionScreen.ssaFiles[0], ProductionScreen.partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[0], ProductionScreen.partsFiles[1]);
        if (GameConfig.introMode == 0) {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 1);
        }
        else {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 4);
        }
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ProductionScreen.ssaFiles[1], ProductionScreen.partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[1], ProductionScreen.partsFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[1], ProductionScreen.partsFiles[2]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ProductionScreen.ssaFiles[2], ProductionScreen.partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[2], ProductionScreen.partsFiles[1]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[2], 1);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ProductionScreen.ssaFiles[3], ProductionScreen.partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[3], ProductionScreen.partsFiles[1]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[3], 1);
        // The title part gives both the title position and lineHeight, its height, used for all
        // text on the screen.
        final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_center0");
        this.titlePositions[0] = partsPosition[0];
        this.titlePositions[1] = partsPosition[1];
        this.lineHeight = partsPosition[3] - partsPosition[1];
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center0");
        this.buttonPositions[0][0] = partsPosition2[0];
        this.buttonPositions[0][1] = partsPosition2[1];
        for (int i = 0; i < 8; ++i) {
            final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "product_center" + i);
            this.productPositions[i][0] = partsPosition3[0];
            this.productPositions[i][1] = partsPosition3[1];
        }
        for (int j = 0; j < 8; ++j) {
            final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "skill_center" + j);
            this.skillPositions[j][0] = partsPosition4[0];
            this.skillPositions[j][1] = partsPosition4[1];
        }
        for (int k = 0; k < 8; ++k) {
            final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "lv_center" + k);
            this.levelPositions[k][0] = partsPosition5[0];
            this.levelPositions[k][1] = partsPosition5[1];
        }
        // The production frame depends on the layout mode, the same choice update() makes when
        // entering state 2.
        if (GameConfig.layoutMode == 2) {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 7);
        }
        else {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 2);
        }
        final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center1");
        this.buttonPositions[1][0] = partsPosition6[0];
        this.buttonPositions[1][1] = partsPosition6[1];
        final int[] partsPosition7 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center2");
        this.buttonPositions[2][0] = partsPosition7[0];
        this.buttonPositions[2][1] = partsPosition7[1];
        if (GameConfig.introMode == 0) {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 1);
        }
        else {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 4);
        }
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ProductionScreen.ssaFiles[4], ProductionScreen.partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[4], ProductionScreen.partsFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ProductionScreen.ssaFiles[5], ProductionScreen.partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ProductionScreen.ssaFiles[5], ProductionScreen.partsFiles[1]);
        final int[] partsPosition8 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "anime_pos0");
        // The arrow positions are read from the recipe list and mapped into the 480 by 320 space,
        // as the delete button's position is.
        NativeUImanager.setPosition(ProductionScreen.ssaFiles[4], partsPosition8[0] * 480 / GlGraphics.getBaseWidth(), partsPosition8[1] * 320 / GlGraphics.getBaseHeight());
        final int[] partsPosition9 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "anime_pos1");
        NativeUImanager.setPosition(ProductionScreen.ssaFiles[5], partsPosition9[0] * 480 / GlGraphics.getBaseWidth(), partsPosition9[1] * 320 / GlGraphics.getBaseHeight());
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
        // Skill levels and progress are split from the raw values as in updateProductState.
        final Vector<Integer> productSkills = NativeConnection.getProductSkills();
        for (int l = 0; l < 6; ++l) {
            this.skillLevels[l] = productSkills.get(l).intValue() / 100;
            this.skillProgress[l] = productSkills.get(l).intValue();
        }
        for (int slot = 0; slot < 4; ++slot) {
            this.materials[slot] = null;
            this.materialCounts[slot] = 0;
        }
        for (int slot = 0; slot < 3; ++slot) {
            this.combinedItems[slot] = null;
        }
        this.supportTimer = 2000;
        this.supportToggle = false;
        this.listOffset = 0;
        this.productList.clear();
        this.listIndex = 0;
        this.activeSlot = 0;
        this.pendingSlot = 0;
        this.itemList.clear();
        this.selectedItem = -1;
        this.selectedMaterialIndex = 0;
        this.recipeId = 0;
        // Any dialog left open from an earlier visit is closed and all dialogs are reset.
        this.dialog.close();
        MessageDialog.resetAll();
        this.itemDescPage = 0;
        this.productTimer = 0.0;
        this.productState = 0;
        NativeConnection.ProductInitialize();
        this.waitTimer = 0.0;
        // Layout mode 2 raises both level offsets to 10.
        if (GameConfig.layoutMode == 2) {
            this.scrollRows = 10;
            this.visibleRows = 10;
        }
        // The cap is read once per load from the server environment.
        this.productionLevelCap = NativeConnection.getEnviromentValue(ServerEnvironment.ENV_PRODUCTIONLEVELCAP.ordinal());
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 1);
        // The scrollers bind to the item panel, moved to frame 1 while binding and back to frame 0
        // after, and to the recipe list, each with five rows.
        final int[] scrollFiles = { 1, 2 };
        for (int index = 0; index < 2; ++index) {
            this.scrollers[index].bindLayout(ProductionScreen.ssaFiles[scrollFiles[index]], "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
            this.scrollers[index].initialize(5, TouchState.TOUCH_UP);
        }
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
    }

    /**
     * Runs once per frame. It ticks the dialog and the cooldown, runs the entry actions when
     * nextState differs, applies tab changes and rebuilds itemList from the inventory while the
     * panel is open. It then handles dialog results and animations for the state, polls the native
     * side and checks whether to leave the screen. Handlers only request changes, and this method
     * applies them.
     */
    public final void update() {
        this.dialog.update();
        // The cooldown is clamped at 0 because handleInput tests it for exact zero.
        if (this.cooldownTimer > 0.0) {
            this.cooldownTimer -= FrameClock.getFrameDelta();
            if (this.cooldownTimer < 0.0) {
                this.cooldownTimer = 0.0;
            }
        }
        // Entry actions run once per state change, on the update after a handler set nextState.
        if (this.state != this.nextState) {
            this.state = this.nextState;
            switch (this.state) {
                case 0: {
                    if (GameConfig.introMode == 0) {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 1);
                    }
                    else {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 4);
                    }
                    // Returning to the skill picker forgets the recipe position.
                    this.listOffset = 0;
                    this.listIndex = 0;
                    break;
                }
                case 1: {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[2], 1);
                    // Recipes of the chosen type are listed up to the capped skill level plus
                    // scrollRows. The list scrolls so that listIndex sits third from the top, at
                    // an offset of listIndex - 2 rows.
                    this.productList = NativeConnection.getProductRecipes(this.productType + 1, Math.min(this.skillLevels[this.productType], this.productionLevelCap) + this.scrollRows);
                    final ScrollController scrollController = this.scrollers[1];
                    scrollController.setScrollOffset(scrollController.getItemSize() * (this.listIndex - 2));
                    scrollController.selectItem(this.listIndex);
                    this.loadMaterialNames();
                    break;
                }
                case 2: {
                    if (GameConfig.layoutMode == 2) {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 7);
                    }
                    else {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 2);
                    }
                    // Entering state 2 or 3 asks for the panel to close and scrolls the item list
                    // back to the top.
                    this.pendingSlot = 0;
                    this.selectedItem = -1;
                    this.scrollers[0].setScrollOffset(0);
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[3], 1);
                    // Entering state 2 re-matches the recipe, which picks up slots filled in state
                    // 1.
                    this.recipeId = this.getCraftableCount(this.productType + 1);
                    break;
                }
                case 3: {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 5);
                    this.pendingSlot = 0;
                    this.selectedItem = -1;
                    this.scrollers[0].setScrollOffset(0);
                    break;
                }
            }
        }
        // Tab changes requested by handlers take effect here, and closing the panel also empties
        // itemList.
        if (this.activeSlot != this.pendingSlot) {
            this.activeSlot = this.pendingSlot;
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], this.activeSlot);
            if (this.activeSlot == 0) {
                this.itemList.clear();
            }
        }
        if (this.activeSlot != 0) {
            Vector<Item> vector;
            // Crafting lists whole categories; combining lists category items filtered below. The
            // list is replaced every frame, so inventory changes show at once.
            if (this.productType < 6) {
                vector = ItemInventory.getInstance().getItemsByCategory(this.activeSlot - 1, 2);
            }
            else {
                vector = ItemInventory.getInstance().getCategoryItems(this.activeSlot - 1);
                // The support slot keeps only unrestricted items whose id appears in the id table
                // of the current mode.
                if (this.selectedMaterialIndex == 2) {
                    final Iterator<Item> iterator = vector.iterator();
                    vector = new Vector<Item>();
                    while (iterator.hasNext()) {
                        final Item item = iterator.next();
                        if (item.isRestricted()) {
                            iterator.remove();
                        }
                        else {
                            switch (this.productType) {
                                case 6: {
                                    for (int i = 0; i < ProductionScreen.strengthItemIds.length; ++i) {
                                        if (item.getItemId() == ProductionScreen.strengthItemIds[i]) {
                                            vector.add(item);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 7: {
                                    for (int j = 0; j < ProductionScreen.appendItemIds.length; ++j) {
                                        if (item.getItemId() == ProductionScreen.appendItemIds[j]) {
                                            vector.add(item);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                else {
                    final Iterator<Item> iterator2 = vector.iterator();
                    while (iterator2.hasNext()) {
                        final Item item2 = iterator2.next();
                        final int grade = (item2.getAbilityLevel() - 1) % 5 + 1;
                        // The target and material lists drop kinds 132 and 148 and restricted
                        // items, and the material list also drops equipped items.
                        if (item2.getKind() == 132 || item2.getKind() == 148) {
                            iterator2.remove();
                        }
                        else if (item2.isRestricted()) {
                            iterator2.remove();
                        }
                        else if (this.selectedMaterialIndex == 1 && PlayerAvatar.getInstance().isEquipped(item2.getSerial())) {
                            iterator2.remove();
                        }
                        else if (this.productType == 6) {
                            if (this.selectedMaterialIndex == 1 && !item2.isSettable()) {
                                iterator2.remove();
                            }
                            else if (this.combinedItems[0] != null && this.combinedItems[1] != null) {
                                for (int k = 0; k < 2; ++k) {
                                    if (this.combinedItems[k] != null && k != this.selectedMaterialIndex && (this.combinedItems[k].getSerial() == item2.getSerial() || item2.getKind() != this.combinedItems[k].getKind() || item2.getAbilityLevel() != this.combinedItems[k].getAbilityLevel())) {
                                        iterator2.remove();
                                    }
                                }
                            }
                            else if (this.combinedItems[0] == null && this.combinedItems[1] == null) {
                                if (grade <= 0 || grade > 4) {
                                    iterator2.remove();
                                }
                            }
                            else if (this.combinedItems[0] != null && this.combinedItems[1] == null && this.selectedMaterialIndex == 0) {
                                if (grade <= 0 || grade > 4) {
                                    iterator2.remove();
                                }
                            }
                            else if (this.combinedItems[1] != null && this.combinedItems[0] == null && this.selectedMaterialIndex == 1) {
                                if (grade <= 0 || grade > 4) {
                                    iterator2.remove();
                                }
                            }
                            else if ((this.combinedItems[0] != null && this.selectedMaterialIndex != 0) || (this.combinedItems[1] != null && this.selectedMaterialIndex != 1)) {
                                for (int l = 0; l < 2; ++l) {
                                    if (this.combinedItems[l] != null && l != this.selectedMaterialIndex && (this.combinedItems[l].getSerial() == item2.getSerial() || item2.getKind() != this.combinedItems[l].getKind() || item2.getAbilityLevel() != this.combinedItems[l].getAbilityLevel())) {
                                        iterator2.remove();
                                    }
                                }
                            }
                        }
                        else if (this.productType == 7) {
                            if (this.combinedItems[0] != null && this.combinedItems[1] != null) {
                                for (int slot = 0; slot < 2; ++slot) {
                                    if (this.combinedItems[slot] != null && slot != this.selectedMaterialIndex && (this.combinedItems[slot].getSerial() == item2.getSerial() || item2.getKind() != this.combinedItems[slot].getKind() || item2.getAbilityLevel() == this.combinedItems[slot].getAbilityLevel() || (this.selectedMaterialIndex == 1 && item2.getAbilityLevel() <= 0))) {
                                        iterator2.remove();
                                    }
                                }
                            }
                            else if (this.combinedItems[0] == null && this.combinedItems[1] == null) {
                                if (this.selectedMaterialIndex == 1 && item2.getAbilityLevel() <= 0) {
                                    iterator2.remove();
                                }
                            }
                            else if (this.combinedItems[0] != null && this.combinedItems[1] == null && this.selectedMaterialIndex == 0) {
                                if (this.selectedMaterialIndex == 1 && item2.getAbilityLevel() <= 0) {
                                    iterator2.remove();
                                }
                            }
                            else if (this.combinedItems[1] != null && this.combinedItems[0] == null && this.selectedMaterialIndex == 1) {
                                if (this.selectedMaterialIndex == 1 && item2.getAbilityLevel() <= 0) {
                                    iterator2.remove();
                                }
                            }
                            else if ((this.combinedItems[0] != null && this.selectedMaterialIndex != 0) || (this.combinedItems[1] != null && this.selectedMaterialIndex != 1)) {
                                for (int slot = 0; slot < 2; ++slot) {
                                    if (this.combinedItems[slot] != null && slot != this.selectedMaterialIndex && (this.combinedItems[slot].getSerial() == item2.getSerial() || item2.getKind() != this.combinedItems[slot].getKind() || item2.getAbilityLevel() == this.combinedItems[slot].getAbilityLevel() || (this.selectedMaterialIndex == 1 && item2.getAbilityLevel() <= 0))) {
                                        iterator2.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            this.itemList = vector;
        }
        switch (this.state) {
            case 1: {
                // The arrow animations advance by the frame delta truncated to int.
                NativeUImanager.addAnimTime(ProductionScreen.ssaFiles[4], (int)FrameClock.getFrameDelta());
                NativeUImanager.addAnimTime(ProductionScreen.ssaFiles[5], (int)FrameClock.getFrameDelta());
                this.scrollers[1].updateItemCount(this.productList.size());
                break;
            }
            case 2: {
                if (this.activeSlot != 0) {
                    if (this.dialog.hasResult()) {
                        if (this.dialog.getResult() == 0) {
                            // A confirmed quantity counter places the selected row with the chosen
                            // count after leaving any other slot, and only then closes the panel;
                            // canceling just closes the dialog.
                            this.removeMaterialsOf(this.itemList.get(this.selectedItem).getSerial());
                            this.setMaterial(this.selectedMaterialIndex, this.itemList.get(this.selectedItem), this.dialog.getValue());
                            this.listOffset = 0;
                            this.pendingSlot = 0;
                            this.selectedItem = -1;
                        }
                        this.dialog.close();
                    }
                    break;
                }
                if (this.dialog.hasResult()) {
                    if (this.dialog.getResult() == 0) {
                        // With the panel closed, the only counter is the production quantity, so a
                        // confirmed value starts production with a freshly matched recipe.
                        this.startProduction(this.getCraftableCount(this.productType + 1), this.dialog.getValue());
                    }
                    this.dialog.close();
                }
                break;
            }
            case 3: {
                if (this.activeSlot != 0) {
                    // With the panel open, a confirmed dialog closes the panel. An empty candidate
                    // list shows a message chosen by the slot being filled, once, until the dialog
                    // is dismissed.
                    if (this.dialog.hasResult() && this.dialog.getResult() == 0) {
                        this.listOffset = 0;
                        this.pendingSlot = 0;
                        this.selectedItem = -1;
                        this.dialog.close();
                        break;
                    }
                    if (this.itemList.size() == 0 && !this.dialog.isShowing()) {
                        if (this.selectedMaterialIndex == 0) {
                            this.dialog.showMessage(new String[] { "", ISFramework.getString("equip_combined_item_not_target") }, ISFramework.getString("ok"));
                        }
                        else if (this.selectedMaterialIndex == 1) {
                            this.dialog.showMessage(new String[] { "", ISFramework.getString("equip_combined_item_not_material") }, ISFramework.getString("ok"));
                        }
                        else {
                            this.dialog.showMessage(new String[] { "", ISFramework.getString("equip_combined_item_not_support") }, ISFramework.getString("ok"));
                        }
                    }
                }
                else {
                    // With the panel closed, the dialog is the start confirmation. Yes sends the
                    // three serials for the mode, with 0 for an empty support slot, and no just
                    // closes the dialog.
                    if (this.dialog.hasResult() && this.dialog.getResult() == 0) {
                        int supportSerial;
                        if (this.combinedItems[2] != null) {
                            supportSerial = this.combinedItems[2].getSerial();
                        }
                        else {
                            supportSerial = 0;
                        }
                        if (this.productType == 6) {
                            NativeConnection.sendEquipStrengthMaterialData(this.combinedItems[0].getSerial(), this.combinedItems[1].getSerial(), supportSerial);
                        }
                        else if (this.productType == 7) {
                            NativeConnection.sendEquipAppendMaterialData(this.combinedItems[0].getSerial(), this.combinedItems[1].getSerial(), supportSerial);
                        }
                        this.dialog.close();
                        break;
                    }
                    if (this.dialog.hasResult() && this.dialog.getResult() == 1) {
                        this.dialog.close();
                        break;
                    }
                }
                if (this.combinedItems[2] != null) {
                    // The blink runs only while a support item is set; the delta is truncated to
                    // int and the result stored as short.
                    this.supportTimer = (short)(int)(this.supportTimer - FrameClock.getFrameDelta());
                    if (this.supportTimer < 0) {
                        this.supportToggle = !this.supportToggle;
                        this.supportTimer = 2000;
                    }
                }
                break;
            }
        }
        // Scroller 0 always learns the current itemList size, which is 0 while the panel is
        // closed.
        this.scrollers[0].updateItemCount(this.itemList.size());
        this.updateProductState();
        // Unless the screen is busy, a nearby active monster or a set target sends the menu to
        // scene 3 with a message, the same scene the back button in state 0 requests. Pending cram
        // items do the same without a message. While a request runs, the screen stays open.
        if (MonsterManager.getInstance().hasActiveNear() || PlayerAvatar.getInstance().getTargetMonsterId() != -1) {
            if (!this.isBusy()) {
                MenuScene.setNextScene(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_battle_error"));
            }
        }
        else if (!this.isBusy() && ItemInventory.getInstance().getCramItems().size() > 0) {
            MenuScene.setNextScene(3);
        }
    }

    /**
     * Draws the current state, then the dialog on top of it.
     */
    public final void draw() {
        switch (this.state) {
            case 0: {
                NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[0]);
                GlGraphics.setFontSize(this.lineHeight);
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawTextCentered(ISFramework.getString("product_skill"), this.titlePositions[0], this.titlePositions[1]);
                GlGraphics.drawTextCentered(ISFramework.getString("back"), this.buttonPositions[0][0], this.buttonPositions[0][1]);
                for (int i = 0; i < 8; ++i) {
                    GlGraphics.setDrawColor(-1);
                    // With introMode 0 the loop stops after the six crafting skills, hiding the
                    // combine buttons. While skillFlag is 0, skill 5 is drawn dimmed.
                    if (GameConfig.introMode == 0 && i >= 6) {
                        break;
                    }
                    if (i == 5 && GameConfig.skillFlag == 0) {
                        GlGraphics.setDrawColor(-6515564);
                    }
                    GlGraphics.drawTextCentered(ProductionScreen.productNames[i], this.productPositions[i][0], this.productPositions[i][1]);
                    if (i < 6) {
                        if (this.skillLevels[i] >= this.productionLevelCap) {
                            GlGraphics.setDrawColor(-3966);
                        }
                        GlGraphics.drawTextCentered("Lv", this.skillPositions[i][0], this.skillPositions[i][1]);
                        GlGraphics.drawTextRight(String.valueOf(this.skillLevels[i]), this.levelPositions[i][0], this.levelPositions[i][1]);
                        GlGraphics.setDrawColor(-1);
                        if (i == 5 && GameConfig.skillFlag == 0) {
                            GlGraphics.setDrawColor(-6515564);
                        }
                        // Each crafting gauge fills by the last two digits of its raw value, as
                        // the title gauge in drawProduction does.
                        final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "gauge_str" + i);
                        this.gaugeBackground.setPosition(partsPosition[0], partsPosition[1]);
                        this.gaugeBackground.setSize(partsPosition[2] - partsPosition[0], partsPosition[3] - partsPosition[1]);
                        this.gaugeBackground.draw();
                        this.gaugeFill.setPosition(partsPosition[0], partsPosition[1]);
                        final float fillWidth = (float)(partsPosition[2] - partsPosition[0]) * (this.skillProgress[i] % 100) / 100.0f;
                        this.gaugeFill.setSize((int)fillWidth, partsPosition[3] - partsPosition[1]);
                        this.gaugeFill.draw();
                    }
                }
                GlGraphics.setDrawColor(-1);
                final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "info_center");
                GlGraphics.drawTextCentered(ISFramework.getString("product_select_skill"), partsPosition2[0], partsPosition2[1]);
                break;
            }
            case 1: {
                this.drawItemSelect();
                break;
            }
            case 2: {
                this.drawProduction();
                break;
            }
            case 3: {
                this.drawCombinedEquip();
                break;
            }
        }
        this.dialog.draw();
    }

    @Override
    protected final void onExit() {
        this.unload();
    }

    /**
     * Routes touches: none while busy, all to the dialog while it shows, none while cooldownTimer
     * runs, then by state.
     */
    public final void handleInput() {
        if (this.isBusy()) {
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.handleInput();
            return;
        }
        if (this.dialog.isShowing() || this.cooldownTimer != 0.0) {
            return;
        }
        switch (this.state) {
            case 0: {
                final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[0]);
                for (int i = 0; i < updateTouchParts; i += 2) {
                    final String partName = NativeUImanager.partNames[i];
                    if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                        if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            MenuScene.setNextScene(3);
                            return;
                        }
                        for (int j = 0; j < 8; ++j) {
                            if (partName.equals("product_hit" + j)) {
                                ISFramework.consumeTouch(i);
                                // Skill 5 is refused unless skillFlag is 1. A crafting pick
                                // empties the material slots and goes to state 2; a combine pick
                                // empties the combine slots, shows the ability page and goes to
                                // state 3.
                                if (j == 5 && (j != 5 || GameConfig.skillFlag != 1)) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_select"));
                                    return;
                                }
                                if (j < 6) {
                                    this.productType = j;
                                    this.nextState = 2;
                                    for (int k = 0; k < 4; ++k) {
                                        this.materials[k] = null;
                                        this.materialCounts[k] = 0;
                                    }
                                    return;
                                }
                                this.productType = j;
                                this.nextState = 3;
                                for (int l = 0; l < 3; ++l) {
                                    this.combinedItems[l] = null;
                                }
                                this.itemDescPage = 1;
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                this.handleItemSelectInput();
                break;
            }
            case 2: {
                this.handleSelectInput();
                break;
            }
            case 3: {
                this.handleCombineInput();
                break;
            }
        }
    }

    /**
     * Deletes the six layouts loaded by load(); onExit calls it.
     */
    @Override
    public final void unload() {
        for (final String s : ProductionScreen.ssaFiles) {
            NativeUImanager.deleteSsaFile(s);
        }
    }

    /**
     * Busy while waitTimer is above 0 (a request pending or its result being shown) or while the
     * native state is not 0. handleInput and the leave checks in update() both honor it.
     */
    public final Boolean isBusy() {
        if (this.waitTimer > 0.0) {
            return true;
        }
        if (this.productState != 0) {
            return true;
        }
        return false;
    }

    /**
     * Inverse of isBusy(), returned as a primitive boolean.
     */
    public final boolean isReady() {
        return !this.isBusy();
    }
}
