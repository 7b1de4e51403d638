/*
 * Represents one shortcut-bar slot that can hold an action, skill, item, equipment, emotion,
 * island tool, page button, pet command, communication entry or system command. The integer type
 * selects which of these it is, and id and value carry its payload. setContent fills a slot and
 * picks its icon, the static update methods re-check whether a filled slot can still be used,
 * isTouched and handleTouch hit-test a pointer against the slot box, execute sends a tap to the
 * matching game subsystem, and drawAt renders the frame, icon and a caption or count. Every slot
 * shares the static frame sprite, background quads and screenSize, so screenSize must be set and
 * loadUi must run before any slot is drawn.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.BotDetector;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.EmotionData;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.skill.IconCache;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.pet.PetManager;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.util.Vector;

/**
 * Each slot keeps only its own content and position; sizes, shared sprites and label tables are
 * static and common to all slots.
 */
public final class MenuSlot {
    /**
     * Frame sprite drawn behind every slot by drawAt and renderUi; loadUi creates it with the slot
     * size current at that call.
     */
    static TextureSprite slotFrame;
    /**
     * Larger frame built by loadIconUi; nothing in this class draws it.
     */
    static TextureSprite iconFrame;
    /**
     * Box behind the numeric count of skill and item slots; it is resized on each draw to fit the
     * digits.
     */
    static ColorQuad countBackground;
    /**
     * Box behind text captions; it starts at zero size and is resized to the measured text width
     * on every draw.
     */
    static ColorQuad labelBackground;
    /**
     * Width and height of one slot in pixels, shared by all slots; hit tests, icon sizes and every
     * caption position are derived from it.
     */
    static int[] screenSize = new int[2];
    /**
     * Set to 1 by system slot id 0 and to 2 by system slot id 6 in execute; nothing in this class
     * resets it.
     */
    public static int pendingAction = 0;
    /**
     * Captions for island tool slots, indexed by id; index 0 is a dash placeholder, and ids
     * outside the table draw "--".
     */
    private static final String[] islandToolLabels = {
        "---------", 
        ISFramework.getString("island_t_put"), ISFramework.getString("island_t_select"), ISFramework.getString("island_t_select_r"), ISFramework.getString("island_t_picup"), 
        ISFramework.getString("island_t_move"), ISFramework.getString("island_t_height"), ISFramework.getString("island_t_height"), ISFramework.getString("island_t_undo"), 
        ISFramework.getString("island_t_redo")
    };
    /**
     * Captions for communication slot ids 0 to 6; its length is also the offset at which ids
     * become fixed phrase indexes in execute and drawAt.
     */
    private static final String[] communicationLabels = {
        ISFramework.getString("han_party"), ISFramework.getString("guild"), ISFramework.getString("han_friend_list"), ISFramework.getString("group"), ISFramework.getString("post"), 
        ISFramework.getString("han_target"), ISFramework.getString("fixed_phrase")
    };
    /**
     * Captions for system slot ids 0 to 10, matching the cases of the system branch in execute;
     * drawAt swaps the id 0 entry for another string when the second screenshot option is off.
     */
    private static final String[] systemLabels = {
        ISFramework.getString("format_system_menu_screen_shot_a"), ISFramework.getString("to_island"), ISFramework.getString("item_equip"), ISFramework.getString("quest"), ISFramework.getString("product_production"), 
        ISFramework.getString("han_shortcut"), ISFramework.getString("format_system_menu_screen_shot_b"), ISFramework.getString("system"), ISFramework.getString("black_list_han"), ISFramework.getString("filter_han"), 
        ISFramework.getString("item")
    };
    /**
     * Captions for action slots: only id 1 has text, ids 0 and 2 show an empty caption, and any
     * other id shows "--".
     */
    private static final String[] actionLabels = {
        "", ISFramework.getString("attack"), ""
    };
    /**
     * Icon for the current content; setContent replaces it and release frees it.
     */
    TextureSprite icon;
    /**
     * Decides whether a tap does anything and whether the icon draws opaque; setContent sets it
     * true and the update methods recompute it.
     */
    boolean enabled;
    /**
     * For item slots, the item id the slot groups on; it lets updateItemState match a stack by
     * item id when id no longer matches a serial id.
     */
    public int groupId;
    /**
     * Kind of content; -1, the start value, matches no case in execute or drawAt, so an unfilled
     * slot draws only its frame.
     */
    public int type = -1;
    /**
     * Payload key whose meaning depends on type: skill id, item or serial id, emotion id, page
     * button, or index into a label table.
     */
    public int id = 0;
    /**
     * Secondary payload: the skill level for skill slots (compared against the learned level and
     * passed to setPendingAction), the total stack count for item slots, and 1 or 0 for equipment
     * slots.
     */
    public int value = 0;
    /**
     * Top-left corner used by draw and the hit tests; setPosition writes into this array in place.
     */
    int[] position;

    /**
     * The assignments repeat the field defaults, so the slot is empty, has no icon and is disabled
     * until setContent is called.
     */
    public MenuSlot(int x, int y) {
        this.position = new int[] {x, y};
        this.id = 0;
        this.value = 0;
        this.type = -1;
    }

    /**
     * Re-checks a primary skill slot against the skill list from BattleEventHandler; slots of any
     * other type are left untouched.
     */
    static void updatePrimarySkillState(MenuSlot slot) {
        if (slot.type == 1) {
            if (slot.id != 1) {
                Vector<ItemData2> skills = BattleEventHandler.getInstance().getPrimaryTargets();
                for (int i = 0; i < skills.size(); i++) {
                    ItemData2 skill = skills.get(i);
                    if (slot.id == skill.getItemId()) {
                        // The slot stays usable only if its level does not exceed the learned
                        // level; for example, value 3 with learned level 5 enables it, while
                        // learned level 2 disables it.
                        slot.enabled = slot.value <= skill.getLevel();
                        return;
                    }
                }
                // A skill that is no longer in the list disables the slot but keeps its content.
                slot.enabled = false;
                return;
            }
            // id 1 is the basic attack, which belongs in an action slot
            slot.setContent(0, 1, 1);
        }
    }

    /**
     * Performs the same check as updatePrimarySkillState, but for type 2 slots and against the
     * secondary list.
     */
    static void updateSecondarySkillState(MenuSlot slot) {
        if (slot.type == 2) {
            if (slot.id != 1) {
                Vector<ItemData2> skills = BattleEventHandler.getInstance().getSecondaryTargets();
                for (int i = 0; i < skills.size(); i++) {
                    ItemData2 skill = skills.get(i);
                    if (slot.id == skill.getItemId()) {
                        slot.enabled = slot.value <= skill.getLevel();
                        return;
                    }
                }
                slot.enabled = false;
                return;
            }
            // id 1 is the basic attack, which belongs in an action slot
            slot.setContent(0, 1, 1);
        }
    }

    /**
     * Refreshes count and usability for item slots (types 3 and 4) and equipment slots (type 5);
     * other types are left as they are.
     */
    static void updateItemState(MenuSlot slot) {
        boolean found = false;
        switch (slot.type) {
            case 3:
            case 4: {
                // The id is first tried as a grouping key, and every stack returned for it is
                // summed, so stacks of 5 and 3 give value 8.
                Vector<Item> items = ItemInventory.getInstance().getItemsByType(slot.id);
                if (items.size() != 0) {
                    // Remembers the grouping key so the category search below can still find the
                    // stack by item id later.
                    slot.groupId = slot.id;
                    int total = 0;
                    for (Item item : items) {
                        total += item.getSlotCount();
                    }
                    // A group whose stacks sum to zero falls through to the reset below and is
                    // disabled.
                    slot.value = total;
                    if (slot.value > 0) {
                        slot.enabled = true;
                        break;
                    }
                } else {
                    // When no group is found, scans the category matching the type (0 for type 3,
                    // 1 for type 4) for a stack whose serial id equals id or whose item id equals
                    // groupId.
                    Vector<Item> categoryItems = ItemInventory.getInstance().getCategoryItems(slot.type - 3);
                    for (int i = 0; i < categoryItems.size(); i++) {
                        Item item = categoryItems.get(i);
                        if (slot.id == item.getSerialId() || slot.groupId == item.getItemId()) {
                            // A match rewrites id to the item id, so from then on the slot tracks
                            // the item rather than one serial.
                            slot.groupId = item.getItemId();
                            slot.id = item.getItemId();
                            slot.value = item.getSlotCount();
                            // A match with a zero count does not stop the scan; a later stack in
                            // the category can still enable the slot.
                            if (item.getSlotCount() > 0) {
                                slot.enabled = true;
                                return;
                            }
                        }
                    }
                }
                // Reached when nothing usable was found: the count becomes zero and the slot is
                // disabled.
                slot.value = 0;
                slot.enabled = false;
                break;
            }
            // Equipment is looked up by serial id in category 3, and its presence alone sets value
            // 1.
            case 5: {
                slot.value = 0;
                Vector<Item> categoryItems = ItemInventory.getInstance().getCategoryItems(3);
                for (int i = 0; i < categoryItems.size(); i++) {
                    Item item = categoryItems.get(i);
                    if (slot.id == item.getSerialId()) {
                        slot.value = 1;
                        found = true;
                        break;
                    }
                }
                // The slot is rebuilt only when presence flips, so a steady state costs just the
                // scan.
                if (slot.enabled != found) {
                    // setContent reloads the icon but forces enabled to true and value to 1, so
                    // both are overwritten right after with the real result; for example, a
                    // removed item ends with enabled false and value 0.
                    slot.setContent(slot.type, slot.id, slot.value);
                    slot.enabled = found;
                    slot.value = found ? 1 : 0;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Emotion slots follow MotionManager's availability of the id; other types are untouched.
     */
    static void updateEmotionState(MenuSlot slot) {
        if (slot.type == 6) {
            slot.enabled = MotionManager.getInstance().isEmotionAvailable(slot.id);
        }
    }

    /**
     * Builds the shared frame and background quads for the current screenSize; the sizes are fixed
     * at this call, so a later change to screenSize needs another call.
     */
    public static void loadUi(String zoomSuffix) {
        slotFrame = new TextureSprite();
        slotFrame.loadFromZip("ui.zip", "ui" + zoomSuffix);
        slotFrame.setSize(screenSize[0], screenSize[1]);
        // The count box starts at a third of the slot in each direction; drawAt resizes it for
        // each value.
        countBackground = new ColorQuad(0, 0, screenSize[0] / 3, screenSize[1] / 3);
        countBackground.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
        // Created at zero size because drawAt sets it to the measured caption width before each
        // draw.
        labelBackground = new ColorQuad(0, 0, 0, 0);
        labelBackground.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
    }

    /**
     * Draws the shared frame at any position without needing a slot instance.
     */
    public static void renderUi(int x, int y) {
        slotFrame.setPosition(x, y);
        slotFrame.draw();
    }

    /**
     * Builds the larger frame at 18/16 of the slot size, so a 64-pixel slot gives 72 pixels.
     */
    public static void loadIconUi(String zoomSuffix) {
        iconFrame = new TextureSprite();
        iconFrame.loadFromZip("ui.zip", "ui" + zoomSuffix);
        iconFrame.setSize((screenSize[0] * 18) / 16, (screenSize[1] * 18) / 16);
    }

    /**
     * Draws at the stored position; see drawAt.
     */
    public final void draw() {
        drawAt(this.position[0], this.position[1]);
    }

    public final void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Fills the slot and picks an icon sized to one slot; item types also compute their count, so
     * icon and value reflect the inventory at the moment of this call.
     */
    public final void setContent(int type, int id, int value) {
        this.type = type;
        this.id = id;
        this.value = value;
        // Set before the type branches, so every type, unknown ones included, starts enabled until
        // an update method corrects it.
        this.enabled = true;
        switch (type) {
            case 0:
                // Id 1 takes the default icon and id 2 a fixed icon index; any other id keeps
                // whatever icon the slot held before.
                if (id == 1) {
                    this.icon = IconCache.getInstance().getDefaultIcon();
                } else if (id == 2) {
                    this.icon = IconCache.getInstance().getIcon(49);
                }
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    break;
                }
                break;
            case 1:
            case 2:
                // Skill icons are looked up directly by skill id.
                this.icon = IconCache.getInstance().getIcon(id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    break;
                }
                break;
            case 3:
                // The item icon is found by id, falling back to the submenu icon when there is
                // none.
                this.icon = IconCache.getInstance().getIconByItem(this.id);
                if (this.icon == null) {
                    this.icon = IconCache.getInstance().getSubMenuIcon();
                }
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                }
                // The count is found as in updateItemState: the summed stacks when the id groups
                // any, otherwise the count of the single item found by id, otherwise 0.
                Vector<Item> items = ItemInventory.getInstance().getItemsByType(this.id);
                int total = 0;
                if (items.size() == 0) {
                    Item item = ItemInventory.getInstance().findById(this.id);
                    if (item != null) {
                        this.groupId = item.getItemId();
                        this.value = item.getSlotCount();
                        return;
                    }
                    this.value = 0;
                    return;
                }
                // In the grouped case the id itself is the group key, and value is the sum of all
                // its stacks.
                this.groupId = this.id;
                for (Item item : items) {
                    total += item.getSlotCount();
                }
                this.value = total;
                return;
            case 4:
                // Works the same as type 3, except that the fallback icon is the default icon
                // rather than the submenu icon.
                this.icon = IconCache.getInstance().getIconByItem(this.id);
                if (this.icon == null) {
                    this.icon = IconCache.getInstance().getDefaultIcon();
                }
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                }
                Vector<Item> items2 = ItemInventory.getInstance().getItemsByType(this.id);
                int total2 = 0;
                if (items2.size() == 0) {
                    Item item2 = ItemInventory.getInstance().findById(this.id);
                    if (item2 != null) {
                        this.groupId = item2.getItemId();
                        this.value = item2.getSlotCount();
                        return;
                    }
                    this.value = 0;
                    return;
                }
                this.groupId = this.id;
                for (Item item2 : items2) {
                    total2 += item2.getSlotCount();
                }
                this.value = total2;
                return;
            case 5:
                // With an empty inventory, NativeConnection.h() is called before the lookup below.
                if (ItemInventory.getInstance().getItemCount() == 0) {
                    NativeConnection.h();
                }
                // The icon comes from the item's category; an item not found by id shows the
                // cancel icon instead.
                Item quickItem = ItemInventory.getInstance().findById(this.id);
                if (quickItem != null) {
                    this.icon = IconCache.getInstance().getSkillIcon(quickItem.getCategory());
                } else {
                    this.icon = IconCache.getInstance().getCancelIcon();
                }
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                }
                // Equipment value is always 1 here; updateItemState lowers it to 0 if the item is
                // gone.
                this.value = 1;
                return;
            case 6:
                // The emotion icon comes from getMonsterIcon keyed by id, and value is fixed at 1.
                this.icon = IconCache.getInstance().getMonsterIcon(this.id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                }
                this.value = 1;
                return;
            case 7:
                this.icon = IconCache.getInstance().getIslandIcon(this.id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    return;
                }
                return;
            case 8:
                // older shortcut data kept the page number in the value
                if (ShortcutManager.loadedVersion <= 6) {
                    this.id = this.value;
                }
                // The page button icon is chosen by id after the adjustment above.
                this.icon = IconCache.getInstance().getKiriIcon(this.id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    return;
                }
                return;
            case 9:
                this.icon = IconCache.getInstance().getPetIcon(this.id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    return;
                }
                return;
            case 10:
                this.icon = IconCache.getInstance().getItemIcon(this.id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    return;
                }
                return;
            case 11:
                this.icon = IconCache.getInstance().getSystemIcon(this.id);
                if (this.icon != null) {
                    this.icon.setSize(screenSize[0], screenSize[1]);
                    return;
                }
                return;
            // Unknown types clear icon, id and value, but type keeps the value that was passed in.
            default:
                this.icon = null;
                this.id = 0;
                this.value = 0;
                return;
        }
    }

    /**
     * Returns true only for an enabled slot with the pointer strictly inside its box; a slot at x
     * 100 with width 64 misses at x 100 and at x 164 but hits at 100.5.
     */
    public final boolean isTouched(int pointerId) {
        return this.enabled && this.position[0] < TouchState.getPointer(pointerId).x && TouchState.getPointer(pointerId).x < ((float) (this.position[0] + screenSize[0])) && this.position[1] < TouchState.getPointer(pointerId).y && TouchState.getPointer(pointerId).y < ((float) (this.position[1] + screenSize[1]));
    }

    /**
     * Performs the slot's effect for a tap; each branch checks its own preconditions and does
     * nothing when they fail.
     */
    public final void execute() {
        BotDetector.getInstance();
        // The input is recorded before any check, so taps on disabled slots and on branches that
        // do nothing are recorded too.
        BotDetector.recordInput(this.type, this.id, this.value);
        menuSwitch:
        switch (this.type) {
            case 0:
                // In ignite mode 1, id 1 attacks and id 2 tries an ignite when
                // NativeConnection.r() returns 0; other ids do nothing.
                if (GameConfig.igniteMode == 1) {
                    if (this.id == 1) {
                        if (TargetEffect.getInstance().applyState(1)) {
                            PlayerAvatar.getInstance().setPendingAction(1, 1);
                        }
                        break;
                    }
                    if (this.id == 2 && NativeConnection.r() == 0) {
                        MenuManager.getInstance().getIgniteStatus().tryIgnite();
                    }
                    break;
                }
                // Outside ignite mode 1, every action id attacks.
                if (TargetEffect.getInstance().applyState(1)) {
                    PlayerAvatar.getInstance().setPendingAction(1, 1);
                }
                break;
            case 1:
                // All skill use waits until NativeConnection.r() returns 0, and id 1 is handled as
                // a basic attack.
                if (NativeConnection.r() == 0) {
                    if (this.id == 1) {
                        if (TargetEffect.getInstance().applyState(1)) {
                            PlayerAvatar.getInstance().setPendingAction(1, 1);
                        }
                        break;
                    }
                    // A disabled skill is stopped before handleAction, so it never reaches
                    // setPendingAction.
                    if (this.enabled && TargetEffect.getInstance().handleAction(NativeConnection.g(this.id))) {
                        PlayerAvatar.getInstance().setPendingAction(this.id, this.value);
                    }
                }
                break;
            case 2:
                if (NativeConnection.r() == 0 && this.enabled && TargetEffect.getInstance().handleAction(NativeConnection.g(this.id))) {
                    PlayerAvatar.getInstance().setPendingAction(this.id, this.value);
                }
                break;
            case 3:
            case 4:
                // item 10385 is never used from a slot
                if (NativeConnection.r() == 0 && this.id != 10385 && this.enabled && TargetEffect.getInstance().applyState(7)) {
                    Vector<Item> items = ItemInventory.getInstance().getItemsByType(this.id);
                    // A grouped id uses the first stack's serial id; otherwise the id is passed
                    // straight to useItem.
                    if (items.size() != 0) {
                        ItemInventory.getInstance().useItem(items.get(0).getSerialId());
                    } else {
                        ItemInventory.getInstance().useItem(this.id);
                    }
                    // TargetEffect is switched off after the item is used, on both the grouped and
                    // the ungrouped path.
                    TargetEffect.getInstance().setActive(false);
                }
                break;
            case 5:
                // Equipment checks only the enabled flag and applyState(7), not
                // NativeConnection.r().
                if (this.enabled && TargetEffect.getInstance().applyState(7)) {
                    PlayerAvatar.getInstance().equipItemIfAllowed(this.id);
                    TargetEffect.getInstance().setActive(false);
                }
                break;
            case 6:
                if (this.enabled) {
                    // Emotion slots pass their id to startAttackAction with both flags set to
                    // true.
                    PlayerAvatar.getInstance().startAttackAction(this.id, true, true);
                }
                break;
            case 7:
                // Island tool ids go straight to IslandManager2, with no enabled or state check.
                IslandManager2.getInstance().onMenuChoice(this.id);
                break;
            case 8: {
                int pageButton = this.id;
                // Id 0 and id 1 step to the next and previous page. Higher ids jump straight to
                // page (id minus ShortcutMenu.getPageLabelCount()). For example, with a page count of
                // 2, id 4 selects page 2, which is drawn as "3".
                switch (pageButton) {
                    case 0:
                        // next page
                        if (++ShortcutManager.pageIndex >= GameConfig.shortcutPageCount) {
                            ShortcutManager.pageIndex = 0;
                        }
                        // Every page change clears the hover index and the selection and resets
                        // the slot row states; the same three steps follow each branch that
                        // changes the page.
                        ShortcutManager.hoverIndex = -1;
                        ShortcutManager.getInstance();
                        ShortcutManager.resetSelection();
                        SlotRow.resetStates();
                        break menuSwitch;
                    case 1:
                        // previous page
                        if (GameConfig.shortcutPagingEnabled == 1) {
                            if (--ShortcutManager.pageIndex < 0) {
                                ShortcutManager.pageIndex = GameConfig.shortcutPageCount - 1;
                            }
                            ShortcutManager.hoverIndex = -1;
                            ShortcutManager.getInstance();
                            ShortcutManager.resetSelection();
                            SlotRow.resetStates();
                            break menuSwitch;
                        }
                        break;
                    default:
                        break;
                }
                // Of ids 0 and 1, only id 1 can reach here, and only when paging is off; the range
                // check then drops any page below 0 or at or past the page count.
                int page = pageButton - ShortcutMenu.getPageLabelCount();
                // Tapping the current page's button does nothing, so the hover and selection reset
                // is skipped as well.
                if (page >= 0 && GameConfig.shortcutPageCount > page && ShortcutManager.pageIndex != page) {
                    ShortcutManager.pageIndex = page;
                    ShortcutManager.hoverIndex = -1;
                    ShortcutManager.getInstance();
                    ShortcutManager.resetSelection();
                    SlotRow.resetStates();
                }
                break;
            }
            case 9:
                // Pet commands need NativeConnection.r() to return 0 and pet control to be
                // enabled; ids past 2 do nothing.
                if (NativeConnection.r() == 0 && GameConfig.petControlEnabled == 1) {
                    switch (this.id) {
                        case 0:
                            PetManager.getInstance().summonOrReturn();
                            break;
                        case 1:
                            PetManager.getInstance().switchPet();
                            break;
                        case 2:
                            PetManager.getInstance();
                            PetManager.cycleInstruct();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 10:
                switch (this.id) {
                    case 0:
                        // A party of fewer than two members shows a message instead of opening the
                        // party menu.
                        if (PlayerData.getInstance().getParty().getMembers().size() < 2) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("independents_party"));
                            break;
                        }
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(41);
                            break;
                        }
                        ShortcutManager.openMenu(41);
                        break;
                    case 1:
                        // With no guild id, NativeConnection.G() is called and the id is checked
                        // again before the guild menu opens.
                        if (PlayerData.getInstance().getGuildId() == 0) {
                            NativeConnection.G();
                            if (PlayerData.getInstance().getGuildId() == 0) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("independents_guild"));
                                break;
                            }
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(42);
                                break;
                            }
                            ShortcutManager.openMenu(42);
                            break;
                        }
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(42);
                            break;
                        }
                        ShortcutManager.openMenu(42);
                        break;
                    case 2:
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(43);
                            break;
                        }
                        ShortcutManager.openMenu(43);
                        break;
                    case 3:
                        // Any flag set in GameSettings blocks this entry and shows a message.
                        if (GameSettings.getInstance().hasAnyFlag()) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                            break;
                        }
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(44);
                            break;
                        }
                        ShortcutManager.openMenu(44);
                        break;
                    case 4:
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(49);
                            break;
                        }
                        ShortcutManager.openMenu(49);
                        break;
                    case 5:
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(47);
                            break;
                        }
                        ShortcutManager.openMenu(47);
                        break;
                    case 6:
                        if (GameConfig.menuOpenMode == 1) {
                            ShortcutManager.openMenu(56);
                            break;
                        }
                        ShortcutManager.openMenu(56);
                        break;
                    default:
                        // ids past the fixed labels are fixed phrases
                        FixedPhraseMenu.getInstance().speakTemplate(this.id - communicationLabels.length);
                        break;
                }
                break;
            case 11:
                // When system shortcuts are off, every system slot does nothing.
                if (GameConfig.systemShortcutEnabled == 1) {
                    switch (this.id) {
                        case 0:
                            // Only sets pendingAction; nothing else happens in this method.
                            pendingAction = 1;
                            break;
                        case 1:
                            // Logout is skipped entirely unless NativeConnection.r() returns 0,
                            // and is refused with a message while any monster is attacking.
                            if (NativeConnection.r() == 0) {
                                if (MonsterManager.getInstance().hasAttacking()) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                                    break;
                                }
                                LogoutMenu.open();
                            }
                            break;
                        case 2:
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(33);
                                break;
                            }
                            ShortcutManager.openMenu(33);
                            break;
                        case 3:
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(34);
                                break;
                            }
                            ShortcutManager.openMenu(34);
                            break;
                        case 4:
                            // Production opens only in a safe area, with no active monster near
                            // and no target (-1); each failed check shows its own message.
                            if (NativeConnection.r() == 0) {
                                if (FieldMapManager.getInstance().isSafeArea()) {
                                    if (!MonsterManager.getInstance().hasActiveNear()
                                            && PlayerAvatar.getInstance().getTargetMonsterId() == -1) {
                                        if (GameConfig.menuOpenMode == 1) {
                                            ShortcutManager.openMenu(35);
                                            break;
                                        }
                                        ShortcutManager.openMenu(35);
                                        break;
                                    }
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_battle_error"));
                                    break;
                                }
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_area_error"));
                            }
                            break;
                        case 5:
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(55);
                                break;
                            }
                            ShortcutManager.openMenu(55);
                            break;
                        case 6:
                            // The second screenshot flag is set only when that option is on;
                            // otherwise a message is shown.
                            if (GameConfig.secondScreenshotEnabled == 1) {
                                pendingAction = 2;
                                break;
                            }
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_select"));
                            break;
                        case 7:
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(52);
                                break;
                            }
                            ShortcutManager.openMenu(52);
                            break;
                        case 8:
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(53);
                                break;
                            }
                            ShortcutManager.openMenu(53);
                            break;
                        case 9:
                            if (GameConfig.menuOpenMode == 1) {
                                ShortcutManager.openMenu(54);
                                break;
                            }
                            ShortcutManager.openMenu(54);
                            break;
                        // Id 10 opens its menu whatever the open mode.
                        case 10: {
                            int mode = GameConfig.menuOpenMode;
                            ShortcutManager.openMenu(71);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same hit test as isTouched; on a hit it also hands the pointer position, truncated
     * to whole pixels, to ISFramework.setTouchPoint.
     */
    public final boolean handleTouch(int pointerId) {
        if (this.enabled && this.position[0] < TouchState.getPointer(pointerId).x && TouchState.getPointer(pointerId).x < ((float) (this.position[0] + screenSize[0])) && this.position[1] < TouchState.getPointer(pointerId).y && TouchState.getPointer(pointerId).y < ((float) (this.position[1] + screenSize[1]))) {
            ISFramework.setTouchPoint((int) TouchState.getPointer(pointerId).x, (int) TouchState.getPointer(pointerId).y);
            return true;
        }
        return false;
    }

    /**
     * Frees the icon; the field still refers to it afterwards.
     */
    public final void release() {
        if (this.icon != null) {
            this.icon.release();
        }
    }

    /**
     * Draws the frame, the icon and the type's caption with the top-left corner at the given
     * point; captions and counts sit in the bottom third of the slot.
     */
    public final void drawAt(int baseX, int baseY) {
        // Slots that start to the right of the base width are skipped entirely.
        if (GlGraphics.getBaseWidth() >= baseX) {
            slotFrame.setPosition(baseX, baseY);
            slotFrame.draw();
            if (this.icon != null) {
                // Disabled content draws its icon faint, at alpha 96 of 255.
                if (this.enabled) {
                    this.icon.setAlpha(255);
                } else {
                    this.icon.setAlpha(96);
                }
                this.icon.setPosition(baseX, baseY);
                this.icon.draw();
            }
            switch (this.type) {
                case 0:
                    String actionLabel = "--";
                    GlGraphics.setFontSize(screenSize[1] / 3);
                    // Ids outside the table keep "--".
                    if (this.id >= 0 && this.id < actionLabels.length) {
                        actionLabel = actionLabels[this.id];
                    }
                    int actionTextWidth = (int) GlGraphics.measureText(actionLabel);
                    labelBackground.setSize(actionTextWidth, screenSize[1] / 3);
                    labelBackground.setPosition(baseX, (screenSize[1] * 2) / 3 + baseY);
                    labelBackground.draw();
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawText(actionLabel, baseX, (screenSize[1] * 2) / 3 + baseY);
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    // The box fits at least two digits, and each further digit widens it by a
                    // fifth of the slot width.
                    int nLength = String.valueOf(this.value).length();
                    int digits = nLength < 2 ? 2 : nLength;
                    int boxWidth = (screenSize[0] * digits) / 5;
                    // The box is centred at two thirds of the slot width; with a 60-pixel slot and
                    // value 123, digits is 3, the width is 36, and the left edge is baseX + 40 -
                    // 18 = baseX + 22.
                    countBackground.setPosition(((screenSize[0] * 4) / 6) + baseX - (boxWidth / 2), (screenSize[1] * 2) / 3 + baseY);
                    countBackground.setSize(boxWidth, screenSize[1] / 3);
                    countBackground.draw();
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.setFontSize(screenSize[1] / 3);
                    // unusable skills show their level in red
                    if ((this.type == 1 || this.type == 2) && !this.enabled) {
                        GlGraphics.setDrawColor(-65536);
                    }
                    // The format pads to two characters, so 5 draws as " 5", and the text starts
                    // at the box's left edge.
                    GlGraphics.drawText(String.format("%1$2d", Integer.valueOf(this.value)), ((screenSize[0] * 4) / 6) + baseX - (boxWidth / 2), (screenSize[1] * 2) / 3 + baseY);
                    return;
                case 6:
                    String emotionLabel;
                    // While the avatar body plays this emotion, the caption follows its current
                    // frame name; otherwise the first step's name is used, or "--" when there is
                    // none.
                    if (PlayerAvatar.getInstance().body.getSequenceId() == this.id) {
                        emotionLabel = PlayerAvatar.getInstance().body.getCurrentFrame().name;
                    } else {
                        EmotionData emotion = MotionManager.getInstance().getEmotionById(this.id);
                        if (emotion == null || emotion.getStep(0) == null) {
                            emotionLabel = "--";
                        } else {
                            emotionLabel = emotion.getStep(0).name;
                        }
                    }
                    GlGraphics.setFontSize(screenSize[1] / 3);
                    int emotionTextWidth = (int) GlGraphics.measureText(emotionLabel);
                    labelBackground.setSize(emotionTextWidth, screenSize[1] / 3);
                    labelBackground.setPosition(baseX, (screenSize[1] * 2) / 3 + baseY);
                    labelBackground.draw();
                    if (this.enabled) {
                        GlGraphics.setDrawColor(-1);
                    } else {
                        GlGraphics.setDrawColor(-65536);
                    }
                    GlGraphics.drawText(emotionLabel, baseX, (screenSize[1] * 2) / 3 + baseY);
                    return;
                case 7:
                    String islandLabel = "--";
                    GlGraphics.setFontSize(screenSize[1] / 3);
                    if (this.id >= 0 && this.id < islandToolLabels.length) {
                        islandLabel = islandToolLabels[this.id];
                    }
                    int islandTextWidth = (int) GlGraphics.measureText(islandLabel);
                    labelBackground.setSize(islandTextWidth, screenSize[1] / 3);
                    labelBackground.setPosition(baseX, (screenSize[1] * 2) / 3 + baseY);
                    labelBackground.draw();
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawText(islandLabel, baseX, (screenSize[1] * 2) / 3 + baseY);
                    return;
                case 8:
                    int pageCount = ShortcutMenu.getPageLabelCount();
                    // Only direct jump page buttons get a number; next and previous buttons, and
                    // all buttons while paging is off, show only their icon.
                    if (GameConfig.shortcutPagingEnabled == 1 && this.id >= pageCount) {
                        // page number drawn with a dark outline
                        String pageLabel = String.valueOf((this.id - pageCount) + 1);
                        // The larger font drawn first sits under the smaller one drawn at the same
                        // origin, which forms the outline.
                        GlGraphics.setFontSize((int) (screenSize[1] / 1.8f));
                        GlGraphics.setDrawColor(-16777216);
                        GlGraphics.drawText(pageLabel, baseX + (screenSize[1] / 3), baseY + (screenSize[1] / 4));
                        GlGraphics.setFontSize(screenSize[1] / 2);
                        GlGraphics.setDrawColor(-203408);
                        GlGraphics.drawText(pageLabel, baseX + (screenSize[1] / 3), baseY + (screenSize[1] / 4));
                        return;
                    }
                    return;
                case 10:
                    GlGraphics.setFontSize(screenSize[1] / 3);
                    String communicationLabel;
                    // Ids 0 to 6 use the table; higher ids show a fixed phrase title.
                    if (this.id >= 0 && this.id < communicationLabels.length) {
                        communicationLabel = communicationLabels[this.id];
                    } else {
                        int phraseIndex = this.id - communicationLabels.length;
                        if (FixedPhraseMenu.getInstance().hasTitle(phraseIndex)) {
                            communicationLabel = FixedPhraseMenu.getInstance().getTitle(phraseIndex);
                            AppConstants.getInstance();
                            // Titles are cut to their first four characters, so a six-character
                            // title keeps four.
                            if (communicationLabel.length() > 4) {
                                communicationLabel = communicationLabel.substring(0, 4);
                            }
                        } else {
                            // Without a title, the label is the fixed phrase string followed by
                            // the phrase index, for example 2 for id 9.
                            communicationLabel = ISFramework.getString("fixed_phrase") + (this.id - communicationLabels.length);
                        }
                    }
                    int communicationTextWidth = (int) GlGraphics.measureText(communicationLabel);
                    labelBackground.setSize(communicationTextWidth, screenSize[1] / 3);
                    labelBackground.setPosition(baseX, (screenSize[1] * 2) / 3 + baseY);
                    labelBackground.draw();
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawText(communicationLabel, baseX, (screenSize[1] * 2) / 3 + baseY);
                    return;
                case 11:
                    String systemLabel = "--";
                    GlGraphics.setFontSize(screenSize[1] / 3);
                    if (this.id >= 0 && this.id < systemLabels.length) {
                        String tableLabel = systemLabels[this.id];
                        // The id 0 caption is replaced when the second screenshot option is off,
                        // the same case in which execute shows a message for id 6 instead of
                        // setting pendingAction.
                        systemLabel = (GameConfig.secondScreenshotEnabled == 0 && this.id == 0) ? ISFramework.getString("format_system_menu_screen_shot") : tableLabel;
                    }
                    int systemTextWidth = (int) GlGraphics.measureText(systemLabel);
                    labelBackground.setSize(systemTextWidth, screenSize[1] / 3);
                    labelBackground.setPosition(baseX, (screenSize[1] * 2) / 3 + baseY);
                    labelBackground.draw();
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawText(systemLabel, baseX, (screenSize[1] * 2) / 3 + baseY);
                    return;
                default:
                    return;
            }
        }
    }
}
