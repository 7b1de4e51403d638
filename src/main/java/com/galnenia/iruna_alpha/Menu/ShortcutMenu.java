/*
 * Drives a touch screen for assigning entries to a grid of shortcut slots. In menu state 0 it
 * shows the slot grid, with an optional info panel for the selected slot. In state 1 it shows a
 * per-category list of assignable skills, items, emotions, page switches, pet, community and
 * system actions. handleInput only records intent in fields such as prevMenuState, pendingMove,
 * actionState, hoverIndex and cursorIndex; update applies that intent: it switches layout frames,
 * rebuilds the list through selectCategory, and writes or clears slots through ShortcutManager.
 * The current category and entry list are static, so refreshEquipEntries can rebuild the equipment
 * list from outside. loadResources must run before update, draw or handleInput because it loads
 * the native layouts they use and caches slot and label positions; unload, also reached through
 * onExit, deletes those layouts and saves the shortcut data.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.EmotionData;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.LineFrame;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.ItemDisplayField;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents two views over one shortcut grid held by ShortcutManager. selectedSlot numbers a cell
 * as row * 5 + col, so slot 17 is row 3, column 2, and every read of a cell divides by 5 and takes
 * the remainder by 5 to get back to grid coordinates.
 */
public final class ShortcutMenu extends MenuScreen {
    /**
     * Labels of the reserved page-switch entries that come before the numbered pages. Every
     * constructor call rebuilds this list. buildPageEntries and the info panel both treat an entry
     * id below its size as one of these reserved entries.
     */
    private static List<String> pageLabels;
    /**
     * Info texts kept parallel to pageLabels, so the same index gives a label and its description.
     * Both lists get their optional second element under the same info-panel condition, which
     * keeps their sizes equal.
     */
    private static List<String> pageInfos;
    /**
     * Layout files by role. Index 0 is the slot grid; loadResources replaces it with the
     * extended-layout variant when that option is on. Index 1 is the fixed five-row list used when
     * the scroll list is off. Indexes 2 and 3 are the two page arrows that update animates.
     */
    private static String[] menuFiles = new String[] { "/ui/shortcutmenu1.dat", "/ui/shortcutmenu4.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };
    /**
     * Scroll-list layouts. Index 0 is the list panel whose track and hit parts feed
     * scrollBarController. Index 1 is a single row that draw moves and redraws once for each
     * visible entry.
     */
    private static final String[] scrollFiles = { "/ui/shortcutmenu_scroll.dat", "/ui/equip_menu_button.dat" };
    /**
     * Shared image sources. The first is passed when a layout is loaded, and the others are
     * attached to it afterwards with AddBmpFile; the arrow layouts attach only the first and
     * third.
     */
    private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts02.dat",
        "/ui/parts_icon01.dat" };
    /**
     * String keys for the category titles, indexed by category number. Its length of 13 is also
     * the modulus selectCategory wraps with. Index 12 is the combined list of every category,
     * which loadResources opens by default.
     */
    private static final String[] categoryKeys = { "attack", "skill", "add_skill",
        "recov_item", "consump_item", "equip_item", "emotion", "island",
        "sc_page_change", "shortcut_pet", "community", "shortcut_system", "shortcutall" };
    /**
     * Prefix of the sub-page indicator drawn for equipment entries; draw appends 1/2 or 2/2 to it.
     */
    private static final String switchingLabel = ISFramework.getString("switching");
    /**
     * Number of extension-row columns that are shown and touchable when the extension mode is 2 in
     * the extended layout; mode 1 gives two columns instead.
     */
    public static int exchangeSlotLimit = 2;
    /**
     * Number of list rows shown at once. It matches the five item parts of the fixed list, bounds
     * scrolling at entries.size() - visibleRows, and decides when the scroll knob is scaled to the
     * list length.
     */
    private static int visibleRows = 5;
    /**
     * Current category number, shared by all instances and kept within 0..12 by selectCategory.
     * refreshEquipEntries reads it to decide whether the equipment list is showing.
     */
    static int category;
    /**
     * Factor from the base screen width to the 480-wide coordinate space used to place scroll
     * rows; with a base width of 960 it is 0.5.
     */
    private static final float scaleX = 480.0F
        / GlGraphics.getBaseWidth();
    /**
     * The same factor for height against 320. draw multiplies the scroll controller's row size and
     * offset by it before positioning rows.
     */
    private static final float scaleY = 320.0F
        / GlGraphics.getBaseHeight();
    /**
     * Pet actions. The array index is the entry id stored in a slot, so the info panel looks a
     * name up directly with slot.id.
     */
    private static final String[] petSummonNames = { ISFramework.getString(
        "shortcut_pet_summon"), ISFramework.getString("shortcut_pet_summon_next"), ISFramework.getString(
            "shortcut_pet_summon_instruct") };
    /**
     * Descriptions kept parallel to petSummonNames by index.
     */
    private static String[] petSummonInfos = { ISFramework.getString("shortcut_pet_summon_info"),
        ISFramework.getString("shortcut_pet_summon_next_info"),
        ISFramework.getString("shortcut_pet_summon_instruct_info") };
    /**
     * Community menu actions; their indexes are the entry ids 0..6. Fixed-phrase entries use ids
     * from this array's length upward, so buildPhraseEntries, the cursor lookup in update and the
     * info panel all offset by this length.
     */
    private static final String[] partyMenuNames = { ISFramework.getString("party_list"),
        ISFramework.getString("guild_menu"), ISFramework.getString("friend_list"),
        ISFramework.getString("group_menu"), ISFramework.getString("post"),
        ISFramework.getString("target_list"), ISFramework.getString("fixed_phrase_menu") };
    /**
     * Descriptions kept parallel to partyMenuNames by index.
     */
    private static final String[] partyMenuInfos = { ISFramework.getString(
        "open_party_list"), ISFramework.getString("open_guild_menu"), ISFramework.getString(
            "open_friend_menu"), ISFramework.getString("open_group_menu"),
        ISFramework.getString("open_post"), ISFramework.getString("open_target_menu"),
        ISFramework.getString("open_fixed_phrase") };
    /**
     * System actions whose index is the stored entry id. buildSystemEntries filters and reorders
     * them, but the ids still point into this array, and draw uses the array directly. Indexes 0
     * and 6 are the two screenshot actions; indexes 7 to 10 are gated by
     * systemSettingShortcutEnabled.
     */
    private static final String[] systemMenuNames = { ISFramework.getString(
        "shortcut_system_screenshot_a"), ISFramework.getString("to_island"),
        ISFramework.getString("equip_menu"), ISFramework.getString("quest_board"),
        ISFramework.getString("product_menu"), ISFramework.getString("shortcut_menu"),
        ISFramework.getString("shortcut_system_screenshot_b"), ISFramework.getString(
            "system_setting"), ISFramework.getString("black_list"),
        ISFramework.getString("filter_setting"), ISFramework.getString("item_menu") };
    /**
     * Descriptions parallel to systemMenuNames. A text may hold several lines separated by @@.
     * They are split in the list only when screenshot mode is 1, and always in the info panel.
     */
    private static String[] systemMenuInfos = {
        ISFramework.getString("shortcut_system_screenshot_a_detail"),
        ISFramework.getString("stall_move_island"), ISFramework.getString("open_equip_menu"),
        ISFramework.getString("open_quest_board"), ISFramework.getString(
            "open_production_menu"), ISFramework.getString("open_shortcut_menu"),
        ISFramework.getString("shortcut_system_screenshot_b_detail"),
        ISFramework.getString("system_setting_detail"),
        ISFramework.getString("black_list_detail"),
        ISFramework.getString("filter_setting_detail"),
        ISFramework.getString("item_menu_detail") };
    /**
     * Height of the back label part. It is reused as the font size and as the line spacing of
     * every multi-line text on the screen.
     */
    private int lineHeight;
    /**
     * Value written with the next slot assignment: the counter result for kind 1, the entry value
     * for kind 8, and 1 otherwise.
     */
    private int pendingValue;
    /**
     * Y of the last applied drag position on scroll_hit in the fixed list; -1 means no drag is in
     * progress.
     */
    private int scrollStartY;
    /**
     * Menu state in effect: 0 is the slot grid, 1 the entry list. Only update writes it, by
     * copying prevMenuState.
     */
    int menuState;
    /**
     * Requested menu state, written by handleInput. When it differs from menuState, update adopts
     * it and sets the layout frames, so a switch shows on the following update.
     */
    int prevMenuState;
    /**
     * Pixel distance between the first two list item hit parts, measured in selectCategory. A drag
     * must cover this distance to scroll one entry.
     */
    int scrollStep;
    /**
     * Knob travel per scrolled entry: 170 / entries.size() for a long list. scrollOffset *
     * pixelPerItem gives the knob offset in pixels.
     */
    float pixelPerItem;
    /**
     * Knob offset in pixels, applied to the sw_point_ber part of the fixed list.
     */
    int scrollPixel;
    /**
     * Vertical scale of the scroll knob, set in selectCategory; it is 10 when the list fits in the
     * visible rows.
     */
    float scaleStep;
    /**
     * Which description page is shown for an equipment entry: 0 shows the main lines, 1 shows the
     * sub lines with the detail view.
     */
    int subPage;
    /**
     * Grid page currently shown, within 0..shortcutPageCount-1. It is read from ShortcutManager in
     * loadResources and written back in unload.
     */
    int pageIndex;
    /**
     * Top-left corner of each slot as [row][column][x or y], copied from the grid layout's hit
     * parts in loadResources.
     */
    private int[][][] slotPositions;
    /**
     * Width and height of a slot, taken from the last hit part read in loadResources.
     */
    private int[] slotSize;
    /**
     * Text origins of the back label [0] and of the second button label [1]; the second button
     * reads take off in the grid and close in the list.
     */
    private int[][] labelPositions;
    /**
     * Counter dialog opened when a kind 1 entry is confirmed. While actionState is 1 it receives
     * all input and is drawn over the menu.
     */
    private MessageDialog subMenu;
    /**
     * Entries of the current category, shared statically. selectCategory and refreshEquipEntries
     * replace the whole vector rather than editing it in place.
     */
    static Vector<MenuEntry> entries;
    /**
     * Marker sprite drawn centred on the selected slot in the grid state.
     */
    private TextureSprite slotDrawer;
    /**
     * Outline built from the grid layout; it is reloaded each time the grid frame changes so that
     * it matches the frame shown.
     */
    private LineFrame highlightEffect;
    /**
     * Drives the scroll list when scrollListEnabled is 1: it takes the touches, tracks the offset
     * and first visible index, and reports tapped rows.
     */
    private ScrollController scrollBarController;

    /**
     * Allocates the per-instance drawing helpers and rebuilds the static page lists. With the info
     * panel on, a second reserved page entry is added, so the reserved ids are 0 and 1 and
     * numbered pages start at id 2; otherwise only id 0 is reserved and pages start at id 1.
     */
    public ShortcutMenu() {
        // One entry per slot row reported by ShortcutManager, each row holding five x,y pairs.
        this.slotPositions = new int[ShortcutManager.slotCount][5][2];
        this.slotSize = new int[2];
        this.labelPositions = new int[2][2];
        this.subMenu = new MessageDialog();
        this.slotDrawer = new TextureSprite();
        this.highlightEffect = new LineFrame();
        this.scrollBarController = new ScrollController();

        pageLabels = new ArrayList<String>();
        pageLabels.add(ISFramework.getString("sc_page_change"));

        if (GameConfig.infoPanelEnabled == 1) {
            pageLabels.add(ISFramework.getString("sc_page_change_back"));
        }
        pageInfos = new ArrayList<String>();
        pageInfos.add(ISFramework.getString("sc_page_change_order"));

        if (GameConfig.infoPanelEnabled == 1) {
            pageInfos.add(ISFramework.getString("sc_page_change_back_info"));
        }
    }

    /**
     * Turns skill data into list entries of the given kind, keeping each item's id and level. The
     * entry order follows the order of the kept items, which update relies on when it counts
     * positions to restore the cursor for an assigned skill.
     */
    private static Vector<MenuEntry> buildItemEntries(int kind,
                                                      Vector<ItemData2> items) {
        Vector<MenuEntry> result = new java.util.Vector<MenuEntry>();
        for (int index = 0; index < items.size(); index++) {
            ItemData2 item = items.get(index);
            // Only items whose flags leave remainder 1 are listed. An even value is skipped, and
            // so is a negative odd one, because Java gives -3 % 2 as -1.
            if ((item.getFlags() % 2) != 1) {
                continue;
            }
            // Description lines are separated by @ in the source text; each part becomes one line
            // of the list's description area.
            String[] lines = item.getDescription().substring(0).split("@");
            MenuEntry entry = new MenuEntry(kind, item.getId(),
                                            item.getLevel(), item.getName(), lines);
            result.add(entry);
        }
        return result;
    }

    /**
     * Makes the given category current, fills entries for it, sizes the scroll knob to the new
     * count, and resets the scroll position, cursor, hover and pending move. Category 7, and
     * category 11 with system shortcuts off, leave entries as they were while the category number
     * still changes. Because pendingMove is cleared here, a move recorded once by handleInput is
     * applied by only one update.
     */
    private void selectCategory(int selected) {
        category = selected;
        // Wraps out-of-range requests into 0..12. With 13 keys, -1 becomes (13 - 1) % 13 = 12 and
        // 13 becomes 26 % 13 = 0, which lets a move left from 0 or right from 12 cycle round. A
        // value below -13 would stay negative.
        category = (ShortcutMenu.categoryKeys.length + category)
                   % ShortcutMenu.categoryKeys.length;
        switch (category) {
        case 0:
            entries = new Vector<MenuEntry>();
            String[] attackDetail = { ISFramework.getString("normal") };
            MenuEntry entry = new MenuEntry(0, 1, 1, ISFramework.getString("attack"),
                                            attackDetail);
            entries.add(entry);
            // The second attack entry, id 2, is offered only when MenuManager reports it unlocked.
            // The cursor lookup in update maps ids 1 and 2 to positions 0 and 1 as id - 1.
            if (MenuManager.getInstance().isUnlocked()) {
                String[] igniteDetail = { ISFramework.getString(
                        "apostoria_ignite_shortcut1"),
                                          ISFramework
                                          .getString("apostoria_ignite_shortcut2"),
                                          ISFramework
                                          .getString("apostoria_ignite_shortcut3") };
                entry = new MenuEntry(0, 2, 1,
                                      ISFramework.getString("apostoria_ignite"),
                                      igniteDetail);
                entries.add(entry);
            }
            break;
        case 1:
            // Kinds 1 and 2 list the two skill collections of BattleEventHandler through the same
            // odd-flag filter.
            entries = buildItemEntries(1, BattleEventHandler.getInstance().getPrimaryTargets());
            break;
        case 2:
            entries = buildItemEntries(2, BattleEventHandler.getInstance().getSecondaryTargets());
            break;
        case 3:
            // Kinds 3 to 5 come from the inventory; buildShopEntries decides whether an entry id
            // is the item id or the unique id.
            entries = buildShopEntries(category,
                                       ItemInventory.getInstance().getItemsByCategory(0, 4));
            break;
        case 4:
            entries = buildShopEntries(category,
                                       ItemInventory.getInstance().getItemsByCategory(1, 4));
            break;
        case 5:
            entries = buildShopEntries(category,
                                       ItemInventory.getInstance().getItemsByKind(3));
            break;
        case 6:
            // Emotion entries are built by MotionManager itself; update and draw look them up
            // again by their id.
            entries = MotionManager.getInstance().buildMenuItems();
            break;
        case 7:
            break;

        case 8:
            entries = buildPageEntries();
            break;

        case 9:
            entries = buildPetEntries();
            break;

        case 10:
            entries = buildPhraseEntries();
            break;

        case 11:
            if (GameConfig.systemShortcutEnabled == 1) {
                entries = buildSystemEntries();
            }
            break;

        // The combined list appends every category in numeric order. It honours the same pet,
        // community and system switches that hide those categories from left and right paging, and
        // category 7 adds nothing here either.
        case 12:
            entries = new Vector<MenuEntry>();

            String[] attackDesc = { ISFramework.getString("normal") };
            entry = new MenuEntry(0, 1, 1, ISFramework.getString("attack"), attackDesc);
            entries.add(entry);

            if (MenuManager.getInstance().isUnlocked()) {
                String[] igniteDetails = {
                    ISFramework.getString("apostoria_ignite_shortcut1"),
                    ISFramework.getString("apostoria_ignite_shortcut2"),
                    ISFramework.getString("apostoria_ignite_shortcut3") };
                entry = new MenuEntry(0, 2, 1,
                                      ISFramework.getString("apostoria_ignite"),
                                      igniteDetails);
                entries.add(entry);
            }

            for (MenuEntry e : buildItemEntries(1,
                                                BattleEventHandler.getInstance().getPrimaryTargets())) {
                entries.add(e);
            }

            for (MenuEntry e2 : buildItemEntries(2,
                                                 BattleEventHandler.getInstance().getSecondaryTargets())) {
                entries.add(e2);
            }

            for (MenuEntry e3 : buildShopEntries(3,
                                                 ItemInventory.getInstance().getItemsByCategory(0, 4))) {
                entries.add(e3);
            }

            for (MenuEntry e4 : buildShopEntries(4,
                                                 ItemInventory.getInstance().getItemsByCategory(1, 4))) {
                entries.add(e4);
            }

            for (MenuEntry e5 : buildShopEntries(5,
                                                 ItemInventory.getInstance().getItemsByKind(3))) {
                entries.add(e5);
            }

            for (MenuEntry e6 : MotionManager.getInstance().buildMenuItems()) {
                entries.add(e6);
            }

            for (MenuEntry e7 : buildPageEntries()) {
                entries.add(e7);
            }

            if (GameConfig.petShortcutEnabled == 1) {
                for (MenuEntry e8 : buildPetEntries()) {
                    entries.add(e8);
                }
            }
            if (GameConfig.communityShortcutEnabled == 1) {
                for (MenuEntry e9 : buildPhraseEntries()) {
                    entries.add(e9);
                }
            }
            if (GameConfig.systemShortcutEnabled == 1) {
                for (MenuEntry e10 : buildSystemEntries()) {
                    entries.add(e10);
                }
            }
            break;
        }

        // Knob sizing: a list shorter than visibleRows gets scale 10 and one pixel per entry; a
        // longer one gets scale 50 / size and travel 170 / size. With 20 entries the knob is
        // scaled 2.5 and moves 8.5 pixels per scrolled entry. Both branches compute the same
        // values; only the fixed list also moves and scales its knob part.
        if (GameConfig.scrollListEnabled == 1) {
            if (entries.size() < visibleRows) {
                scaleStep = 10.0F;
                pixelPerItem = 1.0F;
            } else {
                scaleStep = 50.0F / entries.size();
                pixelPerItem = 170.0F / entries.size();
            }
        } else {
            // The fixed list is sent to frame 1 before measuring, so the knob and item parts are
            // read from that frame. Callers that want another frame afterwards, such as
            // loadResources, set it again.
            NativeUImanager.gotoFrame(menuFiles[1], 1);
            if (entries.size() < visibleRows) {
                scaleStep = 10.0F;
                pixelPerItem = 1.0F;
            } else {
                scaleStep = 50.0F / entries.size();
                pixelPerItem = 170.0F / entries.size();
            }
            // The knob goes back to the top of its track, matching the scroll offset that is reset
            // to 0 below.
            NativeUImanager.changePosition(menuFiles[1], "sw_point_ber", 0, 0);
            NativeUImanager.changeScale(menuFiles[1], "sw_point_ber", 1.0F, this.scaleStep);
            int[] first = NativeUImanager.getPartsPosition(menuFiles[1],
                             "item1_hit");
            int[] second = NativeUImanager.getPartsPosition(menuFiles[1],
                              "item2_hit");
            // The row pitch is the vertical distance between the first two item hit parts, taken
            // as an absolute value so the order of the parts does not matter.
            scrollStep = Math.abs(second[1] - first[1]);
        }

        // A new list always opens unscrolled with no cursor. Callers that want a preselected
        // entry, such as update, set cursorIndex after this call.
        scrollOffset = 0;
        cursorIndex = -1;
        hoverIndex = -1;
        pendingMove = 0;
    }

    /**
     * Wraps inventory items as list entries carrying their main and sub description lines, which
     * feed the two-column description and the equipment sub-page. For kinds 3 and 4 outside debug
     * mode, the entry id is the item id and the flags are 0, so a slot refers to the item type and
     * the info panel later looks it up with getItemsByType. In every other case the unique id and
     * the item's flags are stored; findById and the cursor lookup for kind 5 match against that
     * id.
     */
    private static Vector<MenuEntry> buildShopEntries(int kind,
            Vector<Item> items) {
        Vector<MenuEntry> result = new java.util.Vector<MenuEntry>();
        for (int index = 0; index < items.size(); index++) {
            Item item = items.get(index);
            String[] description = item.getDescriptionLines();
            String[] usageHint = item.getSubDescriptionLines();
            MenuEntry entry;
            if (((kind == 3) || (kind == 4))
                    && !ShortcutManager.debugMode) {
                entry = new MenuEntry(kind, item.getItemId(), 0, item
                                      .getName(), description, usageHint, (short) 0);
            } else {
                entry = new MenuEntry(kind, item.getUniqueId(), 0, item
                                      .getName(), description, usageHint, item
                                      .getFlags());
            }
            result.add(entry);
        }

        return result;
    }

    int cursorIndex;
    int hoverIndex;
    int actionState;
    private boolean exchangeMode;
    int pendingMove;
    int scrollOffset;
    boolean needsScroll;
    int selectedSlot;

    {
        pendingMove = 0;
        scrollOffset = 0;
        needsScroll = false;
        selectedSlot = -1;
        cursorIndex = -1;
        hoverIndex = -1;
        actionState = 0;
    }

    /**
     * Sets swap mode: 0 turns it off, 1 turns it on, 2 toggles it. Modes 0 and 1 log a chat
     * message and drop the selection only when the state actually changes, while 2 always logs and
     * drops it. Dropping selectedSlot keeps a slot picked as the first half of a swap, or picked
     * for assignment, from carrying over into the other mode.
     */
    private void setExchangeMode(int mode) {
        switch (mode) {
        case 0:
            if (exchangeMode) {
                ChatLogView.getInstance().addMessage(7, 0,
                                                     ISFramework.getString("shortcutmenu_log_exchange_off"));
                selectedSlot = -1;
                cursorIndex = -1;
            }
            exchangeMode = false;
            break;
        case 1:
            if (!exchangeMode) {
                ChatLogView.getInstance().addMessage(7, 0,
                                                     ISFramework.getString("shortcutmenu_log_exchange_on"));
                selectedSlot = -1;
                cursorIndex = -1;
            }
            exchangeMode = true;
            break;
        case 2:
            exchangeMode = (!exchangeMode);
            if (exchangeMode) {
                ChatLogView.getInstance().addMessage(7, 0,
                                                     ISFramework.getString("shortcutmenu_log_exchange_on"));
            } else {
                ChatLogView.getInstance().addMessage(7, 0,
                                                     ISFramework.getString("shortcutmenu_log_exchange_off"));
            }
            selectedSlot = -1;
            cursorIndex = -1;
        default:
        }
    }

    /**
     * Jumps the fixed list to the position touched on the scroll bar. The parameter is the touch's
     * index in the part arrays, and the y found at the next index is mapped between the top and
     * bottom of sw_bar to a ratio, then to an offset in 0..size - visibleRows. Example: a bar from
     * 100 to 300 touched at 200 gives ratio 0.5; with 25 entries the offset is round(0.5 * 20) =
     * 10, and the knob moves 10 * 6.8 = 68 pixels. Callers first check that the list is longer
     * than visibleRows, so the range is positive.
     */
    private void scrollToSlot(int partIndex) {
        int[] rect = NativeUImanager.getPartsPosition(menuFiles[1],
                     "sw_bar");
        int start = rect[1];
        int end = rect[3];
        float ratio = (float) (NativeUImanager.partPositions[(partIndex + 1)] - start)
                      / (end - start);
        // Clamping keeps a touch above or below the bar from scrolling past the first or last
        // page.
        ratio = Math.max(0.0F, Math.min(1.0F, ratio));
        int offset = Math.round(ratio * (entries.size() - visibleRows));
        scrollPixel = (int) (offset * pixelPerItem);
        NativeUImanager.changePosition(menuFiles[1], "sw_point_ber", 0, scrollPixel);

        // Unlike a drag, a jump does not set needsScroll, because the knob part has already been
        // moved just above.
        scrollOffset = offset;
    }

    /**
     * Rebuilds the equipment list from the inventory when category 5 is showing, so other code can
     * keep that list current after equipment changes; any other category is left alone. Only the
     * vector is replaced: the cursor, scroll offset and knob size keep their earlier values.
     */
    public static void refreshEquipEntries() {
        if (category == 5) {
            entries = buildShopEntries(category, ItemInventory
                                       .getInstance().getItemsByKind(3));
        }
    }

    /**
     * Number of reserved page entries before the numbered pages, 1 or 2. A page entry id minus
     * this count plus 1 gives the page number.
     */
    public static int getPageLabelCount() {
        return pageLabels.size();
    }

    /**
     * Lists the reserved page actions followed by one move-to-page entry per configured page,
     * storing the running index as both id and value. The value becomes the slot's stored value
     * when the entry is confirmed, and the info panel decodes the id back. With two labels and
     * three pages the ids are 0 to 4, and ids 2, 3 and 4 read as pages 1, 2 and 3.
     */
    private static Vector<MenuEntry> buildPageEntries() {
        Vector<MenuEntry> result = new Vector<MenuEntry>();
        MenuEntry entry = null;

        int index = 0;
        Integer pageNumber;

        // The index keeps counting when a label is null, so ids stay aligned with pageLabels
        // positions.
        for (; index < pageLabels.size(); index++) {
            String label = pageLabels.get(index);
            String info = pageInfos.get(index);
            if (label != null) {
                String[] infoLines = { info };
                entry = new MenuEntry(8, index, index, label,
                                      infoLines);
                result.add(entry);
            }
        }

        // This loop continues from where the first one stopped, so numbered page ids start right
        // after the reserved ones.
        for (; index < GameConfig.shortcutPageCount + pageLabels.size(); index++) {
            pageNumber = Integer.valueOf(index - pageLabels.size() + 1);
            String label = String.format(ISFramework
                                         .getString("sc_move_page"), pageNumber);
            String[] pageInfo = { String.format(ISFramework
                                                .getString("sc_move_page_info"), pageNumber) };
            entry = new MenuEntry(8, index, index, label, pageInfo);
            result.add(entry);
        }
        return result;
    }

    /**
     * Lists the pet actions with their array index as id and a value of 0. The info panel and the
     * cursor lookup in update both use the id directly as the array index and as the list
     * position.
     */
    private static Vector<MenuEntry> buildPetEntries() {
        MenuEntry entry = null;
        Vector<MenuEntry> result = new Vector<MenuEntry>();
        for (int index = 0; index < petSummonNames.length; index++) {
            if (petSummonNames[index] != null) {
                String[] info = { petSummonInfos[index] };
                entry = new MenuEntry(9, index, 0, petSummonNames[index],
                                      info);
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Lists the fixed community actions with ids 0..6, then one entry per registered fixed phrase
     * with id 7 + the phrase's key, in the order FixedPhraseMenu's key collection iterates. For
     * example, phrase key 3 is stored as id 10, and the info panel subtracts 7 to find the key
     * again.
     */
    private static Vector<MenuEntry> buildPhraseEntries() {
        Vector<MenuEntry> result = new Vector<MenuEntry>();
        MenuEntry entry = null;
        for (int index = 0; index < partyMenuNames.length; index++) {
            if (partyMenuNames[index] != null) {
                String[] info = { partyMenuInfos[index] };
                entry = new MenuEntry(10, index, 0, partyMenuNames[index], info);
                result.add(entry);
            }
        }
        for (Iterator<Integer> registered = FixedPhraseMenu.getInstance().getTextKeys().iterator();
                registered.hasNext();) {
            int phraseIndex = registered.next().intValue();
            int slotId = partyMenuNames.length + phraseIndex;
            String label;
            if (FixedPhraseMenu.getInstance().hasText(phraseIndex)) {
                label = FixedPhraseMenu.getInstance()
                        .getText(phraseIndex);
                // Phrase labels are cut to their first 12 characters for the list row; the info
                // panel shows the full text.
                if (label.length() > 12) {
                    label = label.substring(0, 12);
                }
            } else {
                // A phrase without text is labelled with the generic phrase name followed by its
                // key.
                label = ISFramework.getString("fixed_phrase") + phraseIndex;
            }
            String[] usage = { String.format(ISFramework
                                             .getString("fixed_phrase_use"), Integer.valueOf(phraseIndex))
                             };
            entry = new MenuEntry(10, slotId, 0, label, usage);
            result.add(entry);
        }
        return result;
    }

    /**
     * Lists the system actions allowed by the current settings. Each keeps its systemMenuNames
     * index as its id even after filtering and reordering, so positions and ids can differ; for
     * that reason the cursor lookup in update rebuilds this list and searches it by id. The
     * screenshot entries are then arranged according to screenshotMode.
     */
    private static Vector<MenuEntry> buildSystemEntries() {
        Vector<MenuEntry> result = new Vector<MenuEntry>();
        MenuEntry entry;
        int count = systemMenuNames.length;
        // With community shortcuts off, only the first action, the first screenshot entry, is
        // offered.
        if (GameConfig.communityShortcutEnabled == 0) {
            count = 1;
        }
        for (int index = 0; index < count; index++) {
            // The second screenshot action at index 6 needs a positive screenshotMode, indexes 7
            // to 10 need systemSettingShortcutEnabled, and null names are skipped.
            if (((GameConfig.screenshotMode > 0) || (index != 6))
                    && ((GameConfig.systemSettingShortcutEnabled != 0) || ((index != 7) && (index != 8) && (index != 9) && (index != 10)))
                    && (systemMenuNames[index] != null)) {
                String[] detail = { systemMenuInfos[index] };
                // In screenshot mode 1 the description keeps its @@-separated parts as separate
                // lines; otherwise it stays a single line.
                if (GameConfig.screenshotMode == 1) {
                    detail = systemMenuInfos[index].split("@@");
                }
                entry = new MenuEntry(11, index, 0, systemMenuNames[index], detail);
                result.add(entry);
            }
        }
        if (GameConfig.screenshotMode == 1) {
            // Move the second screenshot entry right behind the first one.
            MenuEntry screenshotEntry = null;
            for (int index = 0; index < result.size(); index++) {
                // Entries are found by comparing labels with the localized strings, so two actions
                // whose strings happen to be equal would match the same entry.
                if (result.get(index).label.equals(ISFramework
                        .getString("shortcut_system_screenshot_b"))) {
                    screenshotEntry = result.get(index);
                    break;
                }
            }
            if (screenshotEntry != null) {
                result.remove(screenshotEntry);
                // The search keeps the last match. If the first screenshot entry was filtered out,
                // insertIndex stays -1 and the second one goes to the front.
                int insertIndex = -1;
                for (int index = 0; index < result.size(); index++) {
                    if (result.get(index).label.equals(ISFramework
                            .getString("shortcut_system_screenshot_a"))) {
                        insertIndex = index;
                    }
                }
                result.add(insertIndex + 1, screenshotEntry);
            }
        } else {
            // Without screenshot mode 1 there is a single screenshot action, so the first entry's
            // label and description are replaced by the generic screenshot texts; its id stays 0.
            for (int index = 0; index < result.size(); index++) {
                if (result.get(index).label.equals(ISFramework
                        .getString("shortcut_system_screenshot_a"))) {
                    result.get(index).label = ISFramework
                                          .getString("shortcut_system_screenshot");
                    result.get(index).descriptions = new String[] { ISFramework
                                                         .getString("shortcut_system_screenshot_detail")
                                                       };
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Loads every layout this screen draws, caches positions read from them, opens the combined
     * category, and puts the grid into the frame for the current layout type. It must run before
     * update, draw or handleInput, which all use the native layouts and position caches it fills.
     * The list layout it loads depends on scrollListEnabled, and unload deletes the same set under
     * the same test.
     */
    public final void loadResources() {
        if (GameConfig.extendedLayoutEnabled == 1) {
            menuFiles[0] = "/ui/shortcutmenu5.dat";
        } else {
            menuFiles[0] = "/ui/shortcutmenu1.dat";
        }

        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, menuFiles[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, menuFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, menuFiles[0], partsFiles[2]);

        // The scroll variant loads the panel and row layouts instead of the fixed list layout, and
        // hands the panel's hit, viewport, row-size, bar and holder parts to the controller.
        if (GameConfig.scrollListEnabled == 1) {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, scrollFiles[0], partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollFiles[0], partsFiles[1]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollFiles[0], partsFiles[2]);

            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, scrollFiles[1], partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollFiles[1], partsFiles[1]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, scrollFiles[1], partsFiles[2]);

            NativeUImanager.gotoFrame(scrollFiles[0], 1);
            NativeUImanager.gotoFrame(scrollFiles[1], 1);

            scrollBarController.bindLayout(scrollFiles[0], "item_scroll_hit",
                                 "item_scroll_viewport",
                                 "item_scroll_singlesize",
                                 "item_scroll_bar", "item_scroll_bar_holder",
                                 "item_scroll_bar_holder_hit");

            // The controller is initialized with visibleRows, so its page size agrees with the
            // five-row count used in selectCategory and draw.
            scrollBarController.initialize(visibleRows, TouchState.TOUCH_UP);

            // Frame 2 of a list layout is the one used in the grid state when the info panel is
            // on, and frame 0 otherwise. update switches between these frames the same way when
            // the state changes.
            if (GameConfig.infoPanelEnabled == 1) {
                NativeUImanager.gotoFrame(scrollFiles[0], 2);
            } else {
                NativeUImanager.gotoFrame(scrollFiles[0], 0);
            }
        } else {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, menuFiles[1], partsFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, menuFiles[1], partsFiles[1]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, menuFiles[1], partsFiles[2]);

            if (GameConfig.infoPanelEnabled == 1) {
                NativeUImanager.gotoFrame(menuFiles[1], 2);
            } else {
                NativeUImanager.gotoFrame(menuFiles[1], 0);
            }
        }

        // Both menu states start at 0, so update sees no pending state change and the grid shows
        // first.
        menuState = 0;
        prevMenuState = 0;
        scrollPixel = 0;

        scrollStartY = -1;

        // The page last stored by unload is restored, so reopening the screen returns to the same
        // grid page.
        pageIndex = ShortcutManager.getPageIndex();

        int[] endPart = (int[]) null;

        // The first four rows read their own hit parts, sc11_hit to sc45_hit, with row 3 as the
        // extension row.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; col++) {
                endPart = NativeUImanager.getPartsPosition(menuFiles[0],
                          "sc" + (row + 1) + (col + 1) + "_hit");
                slotPositions[row][col][0] = endPart[0];
                slotPositions[row][col][1] = endPart[1];
            }
        }

        // Rows past the fourth reuse the layout parts of the first three rows.
        for (int row = 4; row < ShortcutManager.slotCount; row++) {
            for (int col = 0; col < 5; col++) {
                // Java integer division and remainder map row 4 to part row 0, row 5 to 1, row 6
                // to 2 and row 7 back to 0. Each later page therefore reuses the screen places of
                // rows 0 to 2, and handleInput applies the same mapping to match touches.
                int slotRow = row > 3 ? ((row - 1) % 3) : row;
                endPart = NativeUImanager.getPartsPosition(
                              menuFiles[0], "sc" + (slotRow + 1) + (col + 1) + "_hit");
                slotPositions[row][col][0] = endPart[0];
                slotPositions[row][col][1] = endPart[1];
            }
        }
        // The slot size comes from the last part read, so every slot is drawn with that one size.
        slotSize[0] = (endPart[2] - endPart[0]);
        slotSize[1] = (endPart[3] - endPart[1]);

        // The back label's part sets the text height for the whole screen; the back and
        // second-button label origins are kept for draw.
        int[][] textPositions = new int[2][4];
        textPositions[0] = NativeUImanager.getPartsPosition(menuFiles[0],
                           "back_str");
        textPositions[1] = NativeUImanager.getPartsPosition(menuFiles[0],
                           "sub1_str");
        lineHeight = (textPositions[0][3] - textPositions[0][1]);
        labelPositions[0][0] = textPositions[0][0];
        labelPositions[0][1] = textPositions[0][1];
        labelPositions[1][0] = textPositions[1][0];
        labelPositions[1][1] = textPositions[1][1];

        // Category 12 lists everything, so the list opens on the combined view until the user
        // pages left or right.
        category = 12;
        selectCategory(category);

        // In the extended layout, layout types 0 to 3 show grid frames 4 to 7; otherwise type 0
        // shows frame 4 and any other type shows frame 5. The same mapping is repeated in update
        // and handleInput.
        if (GameConfig.extendedLayoutEnabled == 1) {
            switch (ShortcutManager.getInstance()
                    .getLayoutType()) {
            case 0:
                NativeUImanager.gotoFrame(menuFiles[0], 4);
                break;
            case 1:
                NativeUImanager.gotoFrame(menuFiles[0], 5);
                break;
            case 2:
                NativeUImanager.gotoFrame(menuFiles[0], 6);
                break;
            case 3:
                NativeUImanager.gotoFrame(menuFiles[0], 7);
            }
        } else {
            if (ShortcutManager.getInstance()
                    .getLayoutType() == 0) {
                NativeUImanager.gotoFrame(menuFiles[0], 4);
            } else {
                NativeUImanager.gotoFrame(menuFiles[0], 5);
            }
        }

        // selectCategory left the fixed list on frame 1 while measuring, so the frame for the grid
        // state is set again here.
        if (GameConfig.scrollListEnabled != 1) {
            if (GameConfig.infoPanelEnabled == 1) {
                NativeUImanager.gotoFrame(menuFiles[1], 2);
            } else {
                NativeUImanager.gotoFrame(menuFiles[1], 0);
            }
        }

        this.subMenu.reset();
        MessageDialog.loadResources();

        this.actionState = 0;
        this.subPage = 0;

        // The marker is 18/16 of the slot width in both directions, for example 72 pixels for a
        // 64-pixel slot. It therefore reaches slightly past the slot frame on every side when
        // drawn centred on the slot.
        this.slotDrawer.loadFromZip("ui.zip", "ui/icon/38se.dat");
        this.slotDrawer.setSize(this.slotSize[0] * 18 / 16, this.slotSize[0] * 18 / 16);
        this.slotDrawer.setCentered(true);
        this.slotDrawer.setPosition(0, 0);

        this.selectedSlot = -1;
        this.cursorIndex = -1;
        this.hoverIndex = -1;

        this.highlightEffect.loadLines(menuFiles[0], 255, 180, 30, 0);

        // The page arrows are loaded at twice the scale and placed at the grid's anime_pos parts,
        // converted from base resolution to the 480 by 320 space: with a base width of 960, x 800
        // becomes 400.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                                     menuFiles[2], partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                                   menuFiles[2], partsFiles[2]);

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                                     menuFiles[3], partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                                   menuFiles[3], partsFiles[2]);

        int[] pointFirst = NativeUImanager.getPartsPosition(
                               menuFiles[0], "anime_pos0");
        NativeUImanager.setPosition(menuFiles[2], pointFirst[0] * 480
                                    / GlGraphics.getBaseWidth(),
                                    pointFirst[1] * 320 / GlGraphics.getBaseHeight());

        int[] pointSecond = NativeUImanager.getPartsPosition(
                                menuFiles[0], "anime_pos1");
        NativeUImanager.setPosition(menuFiles[3], pointSecond[0] * 480
                                    / GlGraphics.getBaseWidth(),
                                    pointSecond[1] * 320 / GlGraphics.getBaseHeight());

        // Swap mode always starts off here, without a chat message, since setExchangeMode is not
        // used for this.
        exchangeMode = false;
    }

    /**
     * Runs once per frame after handleInput. It advances the arrow animations and the dialog,
     * applies a requested state change, resolves a pending category move, moves the knob if
     * needed, and finally carries out an assignment or clearing that input or the dialog asked
     * for. The order matters: the state switch can call selectCategory and set scrollPixel and
     * needsScroll, which the knob step further down applies in the same frame.
     */
    public final void update() {
        // Both arrow animations advance by the frame delta cast to int, so their timing follows
        // FrameClock.
        NativeUImanager.addAnimTime(menuFiles[2], (int) FrameClock.getFrameDelta());

        NativeUImanager.addAnimTime(menuFiles[3], (int) FrameClock.getFrameDelta());

        this.subMenu.update();

        // A prevMenuState that differs from menuState is a request from handleInput; copying it
        // here keeps every frame switch for a state change in one place.
        if (this.menuState != this.prevMenuState) {
            this.menuState = this.prevMenuState;

            if (this.menuState == 0) {
                if (GameConfig.extendedLayoutEnabled == 1) {
                    switch (ShortcutManager.getInstance()
                            .getLayoutType()) {
                    case 0:
                        NativeUImanager.gotoFrame(menuFiles[0], 4);
                        break;
                    case 1:
                        NativeUImanager.gotoFrame(menuFiles[0], 5);
                        break;
                    case 2:
                        NativeUImanager.gotoFrame(menuFiles[0], 6);
                        break;
                    case 3:
                        NativeUImanager.gotoFrame(menuFiles[0], 7);
                    }
                } else {
                    if (ShortcutManager.getInstance().getLayoutType() == 0) {
                        NativeUImanager.gotoFrame(menuFiles[0], 4);
                    } else {
                        NativeUImanager.gotoFrame(menuFiles[0], 5);
                    }
                }

                // Returning to the grid reloads the highlight lines because the grid frame has
                // just changed.
                this.highlightEffect.loadLines(menuFiles[0], 255, 180, 30, 0);
            } else {
                // Frame 1 of the grid layout is the one shown behind the entry list.
                NativeUImanager.gotoFrame(menuFiles[0], 1);

                // Only with the info panel on does opening the list jump to the category and entry
                // already assigned to the selected slot. Without the panel, or for a slot of type
                // -1, the list keeps its current category and has no cursor.
                if (GameConfig.infoPanelEnabled == 1) {
                    int row = this.selectedSlot / 5;
                    int col = this.selectedSlot % 5;
                    MenuSlot shortcut = ShortcutManager
                                            .getInstance().getCell(row, col);
                    if ((shortcut != null) && (shortcut.type != -1)) {
                        // Open the list of the slot's category with its entry selected.
                        selectCategory(shortcut.type);
                        switch (shortcut.type) {
                        case 0:
                            // Attack has id 1 at position 0 and the second attack has id 2 at
                            // position 1, so id - 1 is the position.
                            this.cursorIndex = (shortcut.id - 1);
                            break;
                        case 1: {
                            // The position is counted only over skills that pass the odd-flag
                            // test, as buildItemEntries does, and only if the connection still
                            // knows the skill; otherwise the cursor stays at -1 from
                            // selectCategory.
                            Object apEntry = NativeConnection.getApEntry(shortcut.id);
                            if (apEntry != null) {
                                int i = 0;
                                Iterator it = BattleEventHandler.getInstance()
                                              .getPrimaryTargets().iterator();
                                while (it.hasNext()) {
                                    ItemData2 item = (ItemData2) it.next();
                                    if ((item.getFlags() % 2) != 0) {
                                        if (item.getId() == shortcut.id) {
                                            this.cursorIndex = i;
                                            break;
                                        }
                                        i += 1;
                                    }
                                }
                            }
                            break;
                        }
                        case 8:
                            // Page entry ids equal their positions, so the id is used directly
                            // when it falls inside the current page list.
                            if (GameConfig.shortcutPageCount + pageLabels.size() > shortcut.id) {
                                this.cursorIndex = shortcut.id;
                            }
                            break;
                        case 2: {
                            Object apEntry = NativeConnection.getApEntry(shortcut.id);
                            if (apEntry != null) {
                                int i = 0;
                                Iterator it = BattleEventHandler.getInstance()
                                              .getSecondaryTargets().iterator();
                                while (it.hasNext()) {
                                    ItemData2 item = (ItemData2) it.next();
                                    if ((item.getFlags() % 2) != 0) {
                                        if (item.getId() == shortcut.id) {
                                            this.cursorIndex = i;
                                            break;
                                        }
                                        i += 1;
                                    }
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Consumables are matched by item id, the id buildShopEntries stores
                            // for kinds 3 and 4 outside debug mode.
                            int i = 0;
                            Iterator it = ItemInventory.getInstance().getItemsByCategory(0, 4)
                                          .iterator();
                            while (it.hasNext()) {
                                Item item = (Item) it.next();
                                if (item.getItemId() == shortcut.id) {
                                    this.cursorIndex = i;
                                    break;
                                }
                                i += 1;
                            }
                            break;
                        }
                        case 4: {
                            int i = 0;
                            Iterator it = ItemInventory.getInstance()
                                          .getItemsByCategory(1, 4).iterator();
                            while (it.hasNext()) {
                                Item item = (Item) it.next();
                                if (item.getItemId() == shortcut.id) {
                                    this.cursorIndex = i;
                                    break;
                                }
                                i += 1;
                            }
                            break;
                        }
                        case 5: {
                            // Equipment is matched by unique id, the id buildShopEntries stores
                            // for kind 5.
                            int i = 0;
                            Iterator it = ItemInventory.getInstance()
                                          .getItemsByKind(3).iterator();
                            while (it.hasNext()) {
                                Item item = (Item) it.next();
                                if (item.getUniqueId() == shortcut.id) {
                                    this.cursorIndex = i;
                                    break;
                                }
                                i += 1;
                            }
                            break;
                        }
                        case 6: {
                            // Emotion positions are found by scanning a freshly built emotion list
                            // for the stored id.
                            int i = 0;
                            Iterator it = MotionManager.getInstance()
                                 .buildMenuItems().iterator();
                            while (it.hasNext()) {
                                MenuEntry entry = (MenuEntry) it
                                                  .next();
                                if (entry.id == shortcut.id) {
                                    this.cursorIndex = i;
                                    continue;
                                }
                                i += 1;
                            }
                            break;
                        }
                        case 9:
                            // Pet ids equal their positions in the list.
                            this.cursorIndex = shortcut.id;
                            break;
                        case 10:
                            // Community ids below 7 are positions. A phrase id is turned back into
                            // its key, and its position is the key's index in FixedPhraseMenu plus
                            // the seven fixed entries. A key that is no longer registered leaves
                            // the cursor at -1.
                            if (shortcut.id < partyMenuNames.length) {
                                this.cursorIndex = shortcut.id;
                            } else {
                                int phraseIndex = shortcut.id - partyMenuNames.length;
                                if (FixedPhraseMenu.getInstance()
                                        .indexOfKey(phraseIndex) >= 0) {
                                    this.cursorIndex = (FixedPhraseMenu
                                                        .getInstance().indexOfKey(phraseIndex) + partyMenuNames.length);
                                }
                            }
                            break;
                        case 11: {
                            int i = 0;
                            // System ids are indexes into systemMenuNames, not list positions, so
                            // the filtered and reordered list is rebuilt and searched.
                            Iterator it = buildSystemEntries().iterator();
                            while (it.hasNext()) {
                                MenuEntry entry = (MenuEntry) it
                                                  .next();
                                if (entry.id == shortcut.id) {
                                    this.cursorIndex = i;
                                    continue;
                                }
                                i += 1;
                            }
                            break;
                        }
                        }

                        // The fixed list counts one row further so the cursor row ends up inside
                        // the five visible rows, and the offset is clamped at 0. For cursor 8 the
                        // offset is 9 - 5 = 4, showing rows 4 to 8.
                        int cursor = this.cursorIndex;
                        if (GameConfig.scrollListEnabled == 0) {
                            cursor++;
                        }
                        this.scrollOffset = Math.max(cursor - visibleRows,
                                                     0);
                        this.scrollPixel = (int) (this.scrollOffset * this.pixelPerItem);

                        // The scroll controller needs the new entry count before it can select the
                        // cursor row and scroll to it; the fixed list instead flags the knob to be
                        // moved further down in this update.
                        if (GameConfig.scrollListEnabled == 1) {
                            scrollBarController
                            .updateItemCount(entries.size());
                            this.scrollBarController
                            .selectItem(this.cursorIndex);
                            this.scrollBarController.scrollToSelected();
                        } else {
                            this.needsScroll = true;
                        }
                    }
                }
            }

            // The list layout's frame follows the new state, except that the grid state with the
            // info panel uses frame 2.
            if (GameConfig.scrollListEnabled == 1) {
                if ((this.menuState == 0) && (GameConfig.infoPanelEnabled == 1)) {
                    NativeUImanager.gotoFrame(scrollFiles[0], 2);
                } else {
                    NativeUImanager.gotoFrame(scrollFiles[0], this.menuState);
                }
            } else if ((this.menuState == 0) && (GameConfig.infoPanelEnabled == 1)) {
                NativeUImanager.gotoFrame(menuFiles[1], 2);
            } else {
                NativeUImanager.gotoFrame(menuFiles[1], this.menuState);
            }
        }

        int categoryTarget;
        // A non-zero pendingMove comes from the left or right buttons in the list. selectCategory
        // clears it, so each press moves only once.
        if (this.pendingMove != 0) {
            categoryTarget = category + this.pendingMove;

            // Skip categories that are unused or switched off.
            boolean skip = true;
            while (skip) {
                skip = false;
                switch (categoryTarget) {
                case 7:
                    skip = true;
                    break;
                case 9:
                    if (GameConfig.petShortcutEnabled == 0) {
                        skip = true;
                    }
                    break;
                case 10:
                    if (GameConfig.communityShortcutEnabled == 0) {
                        skip = true;
                    }
                    break;
                }

                // Each skipped category widens the move by one in the same direction, and the loop
                // checks the new target again. From category 6, a move of +1 reaches 7, is widened
                // to +2 and lands on 8; from 8 with pets and community off, +1 becomes +3 and
                // lands on 11.
                if (skip) {
                    if (this.pendingMove < 0) {
                        this.pendingMove -= 1;
                    } else {
                        this.pendingMove += 1;
                    }
                    categoryTarget = category + this.pendingMove;
                }
            }
            if ((categoryTarget == 9) && (GameConfig.petShortcutEnabled == 0)) {
                if (this.pendingMove < 0) {
                    this.pendingMove -= 1;
                } else {
                    this.pendingMove += 1;
                }
            }
            // A target of 11 with system shortcuts off is widened once more in the same direction,
            // without going back through the loop; selectCategory then wraps the result into
            // 0..12.
            if ((categoryTarget == 11) && (GameConfig.systemShortcutEnabled == 0)) {
                if (this.pendingMove < 0) {
                    this.pendingMove -= 1;
                } else {
                    this.pendingMove += 1;
                }
            }
            selectCategory(category + this.pendingMove);
        }

        // The scroll controller is told the entry count every frame, since selectCategory or
        // refreshEquipEntries may have replaced the list. The fixed list moves its knob only when
        // a scroll flagged it.
        if (GameConfig.scrollListEnabled == 1) {
            scrollBarController.updateItemCount(entries.size());
        } else if (this.needsScroll) {
            NativeUImanager.changePosition(menuFiles[1], "sw_point_ber", 0, this.scrollPixel);
            this.needsScroll = false;
        }

        // When the counter dialog finishes, its input value is kept, and the commit below runs in
        // the same update.
        if (this.actionState == 1) {
            if (this.subMenu.isFinished()) {
                this.pendingValue = this.subMenu.getInputValue();
                this.actionState = 2;
            }
        }
        if (this.actionState == 2) {
            // Entries confirmed without the dialog arrive here directly, and the slot is still
            // written only when the dialog reports result 0.
            if (this.subMenu.getResult() == 0) {
                // The slot receives the kind and id of the cursor entry plus pendingValue;
                // ShortcutManager does the storing.
                ShortcutManager.getInstance().setSlotEntry(
                    this.selectedSlot, entries.get(this.cursorIndex).kind,
                    entries.get(this.cursorIndex).id, this.pendingValue);
            }
            this.subMenu.close();
            this.actionState = 0;

            // Clearing the cursor and hover after every commit means a reopened list starts
            // without a stale selection.
            this.cursorIndex = -1;
            this.hoverIndex = -1;
        }
        // State 3, set by the take-off button, clears the selected slot to kind -1 if it holds an
        // item. ShortcutManager's hover index is dropped if it pointed at that slot.
        if (this.actionState == 3) {
            if (this.selectedSlot != -1) {
                int row = this.selectedSlot / 5;
                int col = this.selectedSlot % 5;
                if (ShortcutManager.getInstance()
                        .getItem(row, col) != null) {
                    ShortcutManager.getInstance().setSlotEntry(
                        this.selectedSlot, -1, 0, 0);

                    if (ShortcutManager.hoverIndex == this.selectedSlot) {
                        ShortcutManager.hoverIndex = -1;
                    }
                }
            }
            this.actionState = 0;
        }
    }

    /**
     * Paints the list panel and the back label, then either the grid state with its info panel or
     * the entry list with its description, and finishes with the counter dialog when it is open.
     * In the grid state only the rows of the current page plus the enabled extension columns are
     * drawn. In the list state the fixed list shows five entries from scrollOffset, while the
     * scroll list positions a row template for each entry under a clip.
     */
    public final void draw() {
        // The list panel is drawn in both states; in the grid state its info_str part also gives
        // the area of the info panel.
        if (GameConfig.scrollListEnabled == 1) {
            NativeUImanager.drawSsaOne(scrollFiles[0]);
        } else {
            NativeUImanager.drawSsaOne(menuFiles[1]);
        }

        GlGraphics.setColor(-1);
        GlGraphics.setFontSize(this.lineHeight);
        GlGraphics.drawString(ISFramework.getString("back"),
                                 this.labelPositions[0][0], this.labelPositions[0][1]);

        if (this.menuState == 0) {
            GlGraphics.setFontSize(this.lineHeight);

            // The take-off label uses the first color only when the selected slot holds an item;
            // otherwise the second color marks the button as having no effect, which matches the
            // check in handleInput.
            if (this.selectedSlot != -1) {
                int row = this.selectedSlot / 5;
                int col = this.selectedSlot % 5;
                if (ShortcutManager.getInstance()
                        .getItem(row, col) != null) {
                    GlGraphics.setColor(-1);
                } else {
                    GlGraphics.setColor(-8947849);
                }
            } else {
                GlGraphics.setColor(-8947849);
            }

            GlGraphics.drawString(ISFramework.getString("sc_take_off"),
                                     this.labelPositions[1][0], this.labelPositions[1][1]);

            if (this.selectedSlot != -1) {
                int row = this.selectedSlot / 5;
                int col = this.selectedSlot % 5;
                // A selection in the extension row is marked only while extension mode is on.
                if ((row != 3) || (ShortcutManager.getInstance()
                                   .getExMode() != 0)) {
                    // The marker is centred by adding half the slot width to both coordinates.
                    this.slotDrawer.setPosition(this.slotPositions[row][col][0]
                                                + this.slotSize[0] / 2, this.slotPositions[row][col][1]
                                                + this.slotSize[0] / 2);
                    this.slotDrawer.draw();
                }
            }
            int exmax = 0;
            // Extension columns shown: none in mode 0, two in mode 1, and exchangeSlotLimit in
            // mode 2 with the extended layout. Mode 2 without the extended layout falls through to
            // the default and shows none.
            switch (ShortcutManager.getInstance().getExMode()) {
            case 0:
                exmax = 0;
                break;
            case 1:
                exmax = 2;
                break;
            case 2:
                if (GameConfig.extendedLayoutEnabled == 1) {
                    exmax = exchangeSlotLimit;
                    break;
                }
            default:
                exmax = 0;
            }

            // Row 3 is the extension row; the other rows are grouped three per page.
            for (int row = 0; row < ShortcutManager.slotCount; row++) {
                // Java's truncating division makes (row - 1) / 3 equal 0 for rows 0 to 2 (since -1
                // / 3 is 0) and 1 for rows 4 to 6. Page 0 is therefore rows 0 to 2 and page 1 is
                // rows 4 to 6.
                if ((row != 3) && ((row - 1) / 3 == this.pageIndex)) {
                    for (int col = 0; col < 5; col++) {
                        GlGraphics.setFontSize(this.slotSize[1]);

                        MenuSlot.slotFrame
                        .setPosition(this.slotPositions[row][col][0],
                                     this.slotPositions[row][col][1]);
                        MenuSlot.slotFrame.draw();

                        // The icon is drawn only when both the cell and its item exist; an empty
                        // cell still shows its frame.
                        if ((ShortcutManager.getInstance()
                             .getCell(row, col) != null)
                                && (ShortcutManager.getInstance().getItem(row, col) != null)) {
                            ShortcutManager.getInstance()
                            .getCell(row, col).drawAt(
                                this.slotPositions[row][col][0],
                                this.slotPositions[row][col][1]);
                        }
                    }
                } else if (row == 3) {
                    // The extension row is skipped in mode 0 and shows exmax columns otherwise.
                    if ((ShortcutManager.getInstance().getExMode() != 1)
                            && (ShortcutManager.getInstance()
                                .getExMode() != 2)) {
                        continue;
                    }
                    for (int col = 0; col < exmax; col++) {
                        GlGraphics.setFontSize(this.slotSize[1]);

                        MenuSlot.slotFrame
                        .setPosition(this.slotPositions[row][col][0],
                                     this.slotPositions[row][col][1]);
                        MenuSlot.slotFrame.draw();

                        if ((ShortcutManager.getInstance()
                             .getCell(row, col) != null)
                                && (ShortcutManager.getInstance().getItem(row, col) != null)) {
                            ShortcutManager.getInstance()
                            .getCell(row, col).drawAt(
                                this.slotPositions[row][col][0],
                                this.slotPositions[row][col][1]);
                        }
                    }
                }
            }
            this.highlightEffect.draw();

            GlGraphics.setFontSize(this.lineHeight);
            GlGraphics.setColor(-1);

            // The layout label formats the numbers 1 to 4 for layout types 0 to 3, using the
            // singular string for 1 and the plural one otherwise.
            int[] centerRegion = NativeUImanager.getPartsPosition(menuFiles[0],
                                 "change_center0");
            int[] centerTextRegion;
            if (GameConfig.extendedLayoutEnabled == 1) {
                switch (ShortcutManager.getInstance()
                        .getLayoutType()) {
                case 0:
                    GlGraphics.drawLabel(String.format(
                                             ISFramework.getString("exsc_line"), new Object[] { Integer.valueOf(1) }),
                                             centerRegion[0], centerRegion[1]);
                    break;
                case 1:
                    GlGraphics.drawLabel(String.format(
                                             ISFramework.getString("exsc_lines"), new Object[] { Integer.valueOf(2) }),
                                             centerRegion[0], centerRegion[1]);
                    break;
                case 2:
                    GlGraphics.drawLabel(String.format(
                                             ISFramework.getString("exsc_lines"), new Object[] { Integer.valueOf(3) }),
                                             centerRegion[0], centerRegion[1]);
                    break;
                case 3:
                    GlGraphics.drawLabel(String.format(
                                             ISFramework.getString("exsc_lines"), new Object[] { Integer.valueOf(4) }),
                                             centerRegion[0], centerRegion[1]);
                }

                // Only the extended layout has the swap toggle, shown as ON or OFF at the right
                // edge of its part.
                int[] exchangeRegion = NativeUImanager.getPartsPosition(menuFiles[0],
                                       "change_str2");
                GlGraphics.drawLabel(ISFramework
                                         .getString("shortcutmenu_exchange"), exchangeRegion[0], exchangeRegion[1]);
                if (exchangeMode) {
                    GlGraphics.drawLabel("ON", exchangeRegion[2],
                                             exchangeRegion[1]);
                } else {
                    GlGraphics.drawLabel("OFF", exchangeRegion[2],
                                             exchangeRegion[1]);
                }

                centerTextRegion = NativeUImanager.getPartsPosition(menuFiles[0],
                                   "change_str1");
                GlGraphics.drawLabel(ISFramework.getString("exsc_extend"),
                                         centerTextRegion[0], centerTextRegion[1]);
                // Extension modes 1 and 2 show the line count 1 or 2, and mode 0 shows OFF.
                if (ShortcutManager.getInstance().getExMode() == 1) {
                    GlGraphics.drawLabel(String.format(ISFramework
                                                         .getString("shortcut_extend_line"), new Object[] { Integer
                                                                                                    .valueOf(1) }), centerTextRegion[2],
                                                         centerTextRegion[1]);
                } else if (ShortcutManager.getInstance().getExMode() == 2) {
                    GlGraphics.drawLabel(String.format(ISFramework
                                                         .getString("shortcut_extend_line"), new Object[] { Integer
                                                                                                    .valueOf(2) }), centerTextRegion[2],
                                                         centerTextRegion[1]);
                } else if (ShortcutManager.getInstance().getExMode() == 0) {
                    GlGraphics.drawLabel("OFF", centerTextRegion[2],
                                             centerTextRegion[1]);
                }
            } else {
                // Without the extended layout there are two layout types, and the extension reads
                // ON for mode 1 and OFF otherwise.
                if (ShortcutManager.getInstance()
                        .getLayoutType() == 0) {
                    GlGraphics.drawLabel(String.format(
                                             ISFramework.getString("exsc_line"), new Object[] { Integer.valueOf(1) }),
                                             centerRegion[0], centerRegion[1]);
                } else {
                    GlGraphics.drawLabel(String.format(
                                             ISFramework.getString("exsc_lines"), new Object[] { Integer.valueOf(2) }),
                                             centerRegion[0], centerRegion[1]);
                }

                centerTextRegion = NativeUImanager.getPartsPosition(menuFiles[0],
                                   "change_str1");
                GlGraphics.drawLabel(ISFramework.getString("exsc_extend"),
                                         centerTextRegion[0], centerTextRegion[1]);
                if (ShortcutManager.getInstance().getExMode() == 1) {
                    GlGraphics.drawLabel("ON", centerTextRegion[2],
                                             centerTextRegion[1]);
                } else {
                    GlGraphics.drawLabel("OFF", centerTextRegion[2],
                                             centerTextRegion[1]);
                }
            }

            // Pages are shown counted from 1.
            int[] pageRegion = NativeUImanager.getPartsPosition(menuFiles[0],
                               "page_center");
            GlGraphics.drawLabel(String.format(ISFramework
                                                 .getString("sc_page_num"), new Object[] { Integer.valueOf(this.pageIndex + 1)
                                                                                 }), pageRegion[0],
                                         pageRegion[1]);

            NativeUImanager.drawSsaOne(menuFiles[2]);
            NativeUImanager.drawSsaOne(menuFiles[3]);

            // The info panel describes the selected slot's assignment, reading its area from
            // whichever list layout is loaded. Each case builds its own lines and draws them
            // wrapped to the area width, one lineHeight apart.
            if ((GameConfig.infoPanelEnabled == 1) && (this.selectedSlot != -1)) {
                int[] body;
                if (GameConfig.scrollListEnabled == 1) {
                    body = NativeUImanager.getPartsPosition(scrollFiles[0],
                           "info_str");
                } else {
                    body = NativeUImanager.getPartsPosition(menuFiles[1],
                           "info_str");
                }
                int x = body[0];
                int y = body[1];
                int width = body[2] - body[0];
                int row = this.selectedSlot / 5;
                int col = this.selectedSlot % 5;
                MenuSlot slot = ShortcutManager.getInstance()
                                    .getCell(row, col);
                if (slot != null)
                    switch (slot.type) {
                    case 0: {
                        String[] skillDescription;
                        // Id 1 is the plain attack; any other id is the second attack with its
                        // three detail lines.
                        if (slot.id == 1) {
                            skillDescription = new String[] {
                                ISFramework.getString("attack"),
                                ISFramework.getString("normal") };
                        } else {
                            skillDescription = new String[] {
                                ISFramework.getString("apostoria_ignite"),
                                ISFramework.getString("apostoria_ignite_shortcut1"),
                                ISFramework.getString("apostoria_ignite_shortcut2"),
                                ISFramework.getString("apostoria_ignite_shortcut3") };
                        }

                        int line = 0;
                        String[] lines = skillDescription;
                        int lineCount = lines.length;
                        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                            String skillLine = lines[lineIndex];
                            // drawWrapped draws as much as fits the width and returns the rest, so
                            // this loop keeps advancing the line counter until the string is used
                            // up. A line too long for one row therefore takes two or more rows.
                            do
                                skillLine = GlGraphics.drawWrapped(skillLine, x, y
                                                                    + line++ * this.lineHeight, width);
                            while (skillLine.length() > 0);
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // Skill details come from the connection, and a skill it no longer knows
                        // draws nothing. The level line shows the value stored in the slot,
                        // followed by the description split at @.
                        ItemData2 skill = NativeConnection
                                     .getApEntry(slot.id);
                        if (skill != null) {
                            String[] detailLines = { skill.getName(),
                                                     String.format(
                                                         ISFramework.getString("skill_level_format"),
                                                         Integer.valueOf(slot.value))
                                                   };
                            String[] textLines = skill
                                                 .getDescription().split("@");

                            int line = 0;
                            String[] lines = detailLines;
                            int lineCount = lines.length;
                            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                                String detailLine = lines[lineIndex];
                                do
                                    detailLine = GlGraphics.drawWrapped(
                                                     detailLine, x, y + line++
                                                             * this.lineHeight, width);
                                while (detailLine.length() > 0);
                            }

                            lines = textLines;
                            lineCount = lines.length;
                            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                                String textLine = lines[lineIndex];
                                do
                                    textLine = GlGraphics.drawWrapped(textLine, x, y
                                                                      + line++ * this.lineHeight, width);
                                while (textLine.length() > 0);
                            }
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        // Consumable slots hold an item type id, so the first inventory item of
                        // that type supplies the name and comment; nothing is drawn when none is
                        // held.
                        Vector<Item> item = ItemInventory
                                            .getInstance()
                                            .getItemsByType(slot.id);
                        if ((item.size() > 0) && (item.get(0) != null)) {
                            String[] hobjStrList = item
                                                   .get(
                                                       0)
                                                   .getDisplayStrings(
                                                       new ItemDisplayField[] {
                                                           ItemDisplayField.ITEM_NAME,
                                                           ItemDisplayField.COMMENT });
                            int i = 0;
                            String[] commentLines = hobjStrList;
                            int commentLineCount = commentLines.length;
                            for (int commentLineIndex = 0; commentLineIndex < commentLineCount; commentLineIndex++) {
                                String commentLine = commentLines[commentLineIndex];
                                do
                                    commentLine = GlGraphics.drawWrapped(
                                                      commentLine, x, y + i++
                                                              * this.lineHeight, width);
                                while (commentLine.length() > 0);
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Equipment slots hold a unique id. Simple equipment shows name, type and
                        // comment; other equipment shows name, type, attack, defence, slot and
                        // star fields.
                        Item equip = ItemInventory
                                     .getInstance()
                                     .findById(
                                         slot.id);
                        if (equip != null) {
                            String[] commentLines;
                            if (equip.isSimpleEquip()) {
                                commentLines = equip
                                               .getDisplayStrings(
                                                   new ItemDisplayField[] {
                                                       ItemDisplayField.ITEM_REFINE_NAME,
                                                       ItemDisplayField.TYPE,
                                                       ItemDisplayField.COMMENT });
                            } else {
                                commentLines = equip
                                               .getDisplayStrings(
                                                   new ItemDisplayField[] {
                                                       ItemDisplayField.ITEM_REFINE_NAME,
                                                       ItemDisplayField.TYPE,
                                                       ItemDisplayField.ATK,
                                                       ItemDisplayField.DEF,
                                                       ItemDisplayField.SLOT_NUM,
                                                       ItemDisplayField.SLOT_ONE,
                                                       ItemDisplayField.SLOT_TWO,
                                                       ItemDisplayField.STAR });
                            }

                            int i = 0;
                            int commentLineCount = commentLines.length;
                            for (int commentLineIndex = 0; commentLineIndex < commentLineCount; commentLineIndex++) {
                                String commentLine = commentLines[commentLineIndex];
                                do
                                    commentLine = GlGraphics.drawWrapped(
                                                      commentLine, x, y + i++
                                                              * this.lineHeight, width);
                                while (commentLine.length() > 0);
                            }
                        }
                        break;
                    }
                    case 6: {
                        EmotionData emotion = MotionManager.getInstance()
                                              .getEmotionById(slot.id);
                        if (emotion != null) {
                            GlGraphics.drawWrapped(ISFramework
                                                     .getString("emotion"), x, y + 0 * this.lineHeight, width);

                            int emotionLine = 1;
                            String[] emotionKeywords = emotion.names;
                            int emotionLineCount = emotionKeywords.length;
                            for (int emotionLineIndex = 0; emotionLineIndex < emotionLineCount; emotionLineIndex++) {
                                String keyword = emotionKeywords[emotionLineIndex];
                                do
                                    keyword = GlGraphics.drawWrapped(keyword, x, y
                                                                     + emotionLine++ * this.lineHeight, width);
                                while (keyword.length() > 0);
                            }

                        }
                        break;
                    }
                    case 8: {
                        String[] pageDetail;
                        // Ids below the reserved label count use the reserved texts; larger ids
                        // are numbered pages, with page = id - labels + 1.
                        if (slot.id < pageLabels.size()) {
                            pageDetail = new String[] {
                                pageLabels.get(slot.id),
                                pageInfos.get(slot.id) };
                        } else {
                            Integer pageNumber = Integer.valueOf(slot.id
                                                                 - pageLabels.size() + 1);
                            pageDetail = new String[] {
                                String.format(ISFramework
                                              .getString("sc_move_page"), new Object[] { pageNumber
                                                                               }),
                                String.format(ISFramework
                                              .getString("sc_move_page_info"),
                                              new Object[] { pageNumber }) };
                        }

                        int i = 0;
                        String[] lines = pageDetail;
                        int lineCount = lines.length;
                        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                            String pageLine = lines[lineIndex];
                            do
                                pageLine = GlGraphics.drawWrapped(pageLine,
                                                        x, y + i++ * this.lineHeight,
                                                        width);
                            while (pageLine.length() > 0);
                        }
                        break;
                    }
                    case 9: {
                        // Pet ids index the name and info arrays directly.
                        String[] petDetail = { petSummonNames[slot.id],
                                               petSummonInfos[slot.id] };

                        int i = 0;
                        String[] lines = petDetail;
                        int lineCount = lines.length;
                        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                            String petLine = lines[lineIndex];
                            do
                                petLine = GlGraphics.drawWrapped(petLine, x, y
                                                                + i++ * this.lineHeight, width);
                            while (petLine.length() > 0);
                        }
                        break;
                    }
                    case 10: {
                        String[] phraseDetail;
                        // Ids 0..6 are the fixed community actions; larger ids are phrase keys
                        // offset by 7. An empty phrase is shown with the numbered phrase name, and
                        // a key that is no longer registered is shown with the not-exist text.
                        if (slot.id < partyMenuNames.length) {
                            phraseDetail = new String[] {
                                partyMenuNames[slot.id],
                                partyMenuInfos[slot.id] };
                        } else {
                            int phraseIndex = slot.id
                                              - partyMenuNames.length;
                            if (FixedPhraseMenu.getInstance()
                                    .indexOfKey(phraseIndex) >= 0) {
                                String phrase = FixedPhraseMenu
                                                .getInstance().getText(phraseIndex);
                                phraseDetail = new String[] {
                                    phrase.length() == 0 ? String
                                    .format(
                                        ISFramework
                                        .getString(
                                            "fixed_phrase_format"),
                                        new Object[] { Integer
                                                       .valueOf(phraseIndex) })
                                    : phrase,
                                    String
                                    .format(
                                        ISFramework
                                        .getString(
                                            "fixed_phrase_use"),
                                        new Object[] { Integer
                                                       .valueOf(phraseIndex) }) };
                            } else {
                                phraseDetail = new String[] {
                                    String.format(
                                        ISFramework
                                        .getString(
                                            "fixed_phrase_format"),
                                        new Object[] { Integer
                                                       .valueOf(phraseIndex) }),
                                    ISFramework
                                    .getString(
                                        "fixed_phrase_not_exist") };
                            }
                        }

                        int i = 0;
                        String[] lines = phraseDetail;
                        int lineCount = lines.length;
                        for (int phraseLineIndex = 0; phraseLineIndex < lineCount; phraseLineIndex++) {
                            String phraseLine = lines[phraseLineIndex];
                            do
                                phraseLine = GlGraphics
                                             .drawWrapped(
                                                 phraseLine, x, y
                                                 + i++ * this.lineHeight, width);
                            while (phraseLine.length() > 0);
                        }
                        break;
                    }
                    case 11: {
                        // System slots show the name, then the description split at @@ into
                        // separate lines, whatever screenshot mode is set.
                        String[] systemEntry = { systemMenuNames[slot.id] };

                        int i = 0;
                        String[] commentLines = systemEntry;
                        int commentLineCount = commentLines.length;
                        for (int commentLineIndex = 0; commentLineIndex < commentLineCount; commentLineIndex++) {
                            String systemLine = commentLines[commentLineIndex];
                            do
                                systemLine = GlGraphics
                                             .drawWrapped(
                                                 systemLine, x, y
                                                 + i++ * this.lineHeight, width);
                            while (systemLine.length() > 0);
                        }

                        // Because slot ids are indexes into systemMenuInfos, the text is found
                        // without rebuilding the filtered list.
                        String[] systemDetails = systemMenuInfos[slot.id]
                                                 .split("@@");

                        String[] lines = systemDetails;
                        int lineCount = lines.length;
                        for (int detailLineIndex = 0; detailLineIndex < lineCount; detailLineIndex++) {
                            String systemDetailLine = lines[detailLineIndex];
                            do
                                systemDetailLine = GlGraphics
                                                   .drawWrapped(
                                                       systemDetailLine, x,
                                                       y
                                                       + i++
                                                       * this.lineHeight,
                                                       width);
                            while (systemDetailLine.length() > 0);
                        }
                        break;
                    }
                    }
            }

        } else if (this.menuState == 1) {
            // The list state shows close in place of the take-off label, at the same position.
            GlGraphics.setColor(-1);
            GlGraphics.setFontSize(this.lineHeight);
            GlGraphics.drawString(ISFramework.getString("close"),
                                     this.labelPositions[1][0], this.labelPositions[1][1]);
            if (GameConfig.scrollListEnabled != 1) {
                int[] selectRegion = NativeUImanager.getPartsPosition(menuFiles[1],
                                     "select_str");
                GlGraphics.setFontSize(selectRegion[3] - selectRegion[1]);
                GlGraphics.setColor(-1);

                // The title is the category key looked up as a localized string and centred across
                // the select part.
                String title = ISFramework.getString(categoryKeys[category]);
                GlGraphics.drawString(title, GlGraphics.getCenteredX(selectRegion[0],
                                                    selectRegion[2], selectRegion[3] - selectRegion[1], title),
                                         selectRegion[1]);

                int count = entries.size();

                int entryNo = 1;
                // Up to five entries from scrollOffset are drawn into the parts item1_str to
                // item5_str; the loop stops after the fifth or at the end of the list.
                for (int index = this.scrollOffset; index < count; index++) {
                    String partName = "item" + entryNo + "_str";
                    int[] entryRegion = NativeUImanager.getPartsPosition(
                                            menuFiles[1], partName);
                    GlGraphics.setFontSize(entryRegion[3] - entryRegion[1]);
                    // The cursor entry is drawn in the first color and the others in a second
                    // color.
                    if (this.cursorIndex == index) {
                        GlGraphics.setColor(-1);
                    } else {
                        GlGraphics.setColor(-6515564);
                    }
                    GlGraphics.drawString(entries.get(index).label,
                                             entryRegion[0], entryRegion[1]);
                    entryNo++;
                    if (5 < entryNo) {
                        break;
                    }
                }

                if (this.cursorIndex >= 0) {
                    int type = entries.get(this.cursorIndex).kind;
                    int[] descriptionRegion = NativeUImanager.getPartsPosition(menuFiles[1],
                                              "desc_str");
                    GlGraphics.setColor(-1);
                    int stepHeight = this.lineHeight;
                    GlGraphics.setFontSize(stepHeight);
                    // Kinds 3 to 5 use the two-column description.
                    if ((2 < type) && (type < 6)) {
                        String[] lines = entries.get(this.cursorIndex).descriptions;
                        if ((this.subPage != 0) && (type == 5)) {
                            lines = entries.get(this.cursorIndex).subDescriptions;
                        }
                        // Even lines are labels on the left, odd lines values on the right.
                        for (int i = 0; i < lines.length; i++) {
                            if (i % 2 == 0) {
                                GlGraphics.drawString(lines[i], descriptionRegion[0],
                                                         descriptionRegion[1] + i / 2 * stepHeight);
                            } else {
                                GlGraphics.drawStringRight(lines[i], descriptionRegion[2],
                                                         descriptionRegion[1] + i / 2 * stepHeight);
                            }
                        }
                        // Equipment also shows which of its two description pages is open, at the
                        // right edge of the third row; on the second page WarpController draws the
                        // entry's detail from that row.
                        if (type == 5) {
                            String switchingText = ShortcutMenu.switchingLabel
                                                   + String.valueOf(this.subPage + 1) + "/2";
                            GlGraphics.drawString(switchingText,
                                                     descriptionRegion[2]
                                                     - (int) GlGraphics
                                                     .getStringWidth(switchingText), descriptionRegion[1]
                                                     + stepHeight * 2);
                            if (this.subPage == 1) {
                                descriptionRegion = NativeUImanager
                                                    .getPartsPosition(menuFiles[1],
                                                                      "desc_str");
                                WarpController.getInstance()
                                .getStateCopy().drawDetail(
                                    entries.get(this.cursorIndex).detailId,
                                    descriptionRegion[0],
                                    descriptionRegion[1] + stepHeight * 2);
                            }
                        }
                    } else {
                        // Other kinds draw one description line per row.
                        String[] lines = entries.get(this.cursorIndex).descriptions;
                        for (int i = 0; i < lines.length; i++) {
                            GlGraphics.drawString(lines[i], descriptionRegion[0],
                                                     descriptionRegion[1] + i * stepHeight);
                        }
                    }
                }
            } else {
                int[] selectRegion = NativeUImanager.getPartsPosition(scrollFiles[0],
                                     "select_str");
                GlGraphics.setFontSize(selectRegion[3] - selectRegion[1]);
                GlGraphics.setColor(-1);

                String title = ISFramework.getString(categoryKeys[category]);
                GlGraphics.drawString(title, GlGraphics.getCenteredX(selectRegion[0],
                                                    selectRegion[2], selectRegion[3] - selectRegion[1], title),
                                         selectRegion[1]);

                // The controller supplies the track area, row size, scroll offset and first
                // visible index; sizes are scaled by scaleY into the row layout's coordinate
                // space.
                int[] scrollRegion = scrollBarController.getTrackBounds();
                float stepHeight = scrollBarController.getItemSize();
                float scaledStep = scaleY * stepHeight;

                int count = entries.size();

                // Subtracting 4 from the offset moves every row 4 units further down in the track.
                float offsetY = scrollBarController.getScrollOffset() * scaleY
                                - 4.0F;
                int startIndex = scrollBarController.getPageIndex();
                // One row beyond the visible five is included, so a partly scrolled row at the
                // bottom is still drawn; with first index 3 and 20 entries, rows 3 to 8 are drawn.
                int endIndex = Math.min(visibleRows + startIndex + 1, count);

                // Clipping to the track hides the parts of rows scrolled outside it.
                GlGraphics.setClip(scrollRegion);
                int[] singleRegion = NativeUImanager.getPartsPosition(scrollFiles[1],
                                     "item_str");
                GlGraphics.setFontSize(singleRegion[3] - singleRegion[1]);
                // Row backgrounds are drawn up to at least visibleRows even when there are fewer
                // entries, while labels are drawn only for real entries below endIndex.
                for (int i = startIndex; i < Math.max(endIndex, visibleRows); i++) {
                    NativeUImanager.setPosition(
                        scrollFiles[1], (int) (0.0F * scaleX),
                        (int) (i * scaledStep - offsetY));
                    NativeUImanager.drawSsaOne(scrollFiles[1]);
                    if (i < endIndex) {
                        // The text part is read again after the row layout has been moved, so each
                        // label lands inside the row just drawn.
                        singleRegion = NativeUImanager.getPartsPosition(
                                           scrollFiles[1], "item_str");
                        if (this.cursorIndex == i) {
                            GlGraphics.setColor(-1);
                        } else {
                            GlGraphics.setColor(-6515564);
                        }
                        GlGraphics.drawString(entries.get(i).label,
                                                 singleRegion[0], singleRegion[1]);
                    }
                }

                // The row layout is put back at the origin so later part reads from it are not
                // offset.
                NativeUImanager.setPosition(scrollFiles[1], 0, 0);

                GlGraphics.resetClip();
                GlGraphics.setColor(-1);
                // The description area follows the same rules as in the fixed list, reading
                // desc_str from the scroll panel instead.
                if (this.cursorIndex >= 0) {
                    int type = entries.get(this.cursorIndex).kind;
                    int[] descriptionRegion = NativeUImanager.getPartsPosition(scrollFiles[0],
                                              "desc_str");
                    GlGraphics.setColor(-1);
                    int lineStep = this.lineHeight;
                    GlGraphics.setFontSize(lineStep);
                    if ((2 < type) && (type < 6)) {
                        String[] lines = entries.get(this.cursorIndex).descriptions;
                        if ((this.subPage != 0) && (type == 5)) {
                            lines = entries.get(this.cursorIndex).subDescriptions;
                        }
                        for (int i = 0; i < lines.length; i++) {
                            if (i % 2 == 0) {
                                GlGraphics.drawString(lines[i], descriptionRegion[0],
                                                         descriptionRegion[1] + i / 2 * lineStep);
                            } else {
                                GlGraphics.drawStringRight(lines[i], descriptionRegion[2],
                                                         descriptionRegion[1] + i / 2 * lineStep);
                            }
                        }
                        if (type == 5) {
                            String switchingText = ShortcutMenu.switchingLabel
                                                   + String.valueOf(this.subPage + 1) + "/2";
                            GlGraphics.drawString(switchingText,
                                                     descriptionRegion[2]
                                                     - (int) GlGraphics
                                                     .getStringWidth(switchingText), descriptionRegion[1]
                                                     + lineStep * 2);
                            if (this.subPage == 1) {
                                descriptionRegion = NativeUImanager
                                                    .getPartsPosition(scrollFiles[0],
                                                                      "desc_str");
                                WarpController.getInstance()
                                .getStateCopy().drawDetail(
                                    entries.get(this.cursorIndex).detailId,
                                    descriptionRegion[0],
                                    descriptionRegion[1] + lineStep * 2);
                            }
                        }
                    } else {
                        String[] lines = entries.get(this.cursorIndex).descriptions;
                        for (int i = 0; i < lines.length; i++) {
                            GlGraphics.drawString(lines[i], descriptionRegion[0],
                                                     descriptionRegion[1] + i * lineStep);
                        }
                    }
                }
            }
        }

        // The counter dialog is drawn last so it covers the menu while it is open.
        if (this.actionState == 1)
            this.subMenu.draw();
    }

    /**
     * Leaving the screen releases everything through unload.
     */
    @Override
    public final void onExit() {
        unload();
    }

    /**
     * Reads this frame's touches and turns them into field changes for update. Grid touches select
     * a slot, swap slots or request the list; list touches move the cursor, scroll, switch
     * categories or confirm an entry. While the counter dialog is open, only the dialog gets
     * input. Each touch is stored as a part name followed by its event string, DOWN, MOVE or UP,
     * which is why the loops step by two.
     */
    public final void handleInput() {
        int hitCount;

        if (this.actionState == 1) {
            this.subMenu.handleInput();
        } else {
            // The grid layout is polled in both states, so back and the second button work from
            // either view.
            hitCount = NativeUImanager.updateTouchParts(menuFiles[0]);
            if (this.menuState == 0) {
                for (int i = 0; i < hitCount; i += 2) {
                    if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
                        if (NativeUImanager.partNames[i].equals("back_hit")) {
                            ISFramework.consumeTouch(i);
                            // Back hands control to the next scene through MenuScene and
                            // IslandMenu.
                            MenuScene.setNextScene(5);
                            IslandMenu.setMode(8);
                        } else if (NativeUImanager.partNames[i].equals("sub1_hit")) {
                            ISFramework.consumeTouch(i);
                            // Take off only requests clearing through actionState 3; update
                            // performs it, and only when the selected slot holds an item.
                            if (this.selectedSlot != -1) {
                                int row = this.selectedSlot / 5;
                                int col = this.selectedSlot % 5;
                                if (ShortcutManager.getInstance()
                                        .getItem(row, col) != null) {
                                    this.actionState = 3;
                                    if (ShortcutManager.hoverIndex == this.selectedSlot) {
                                        ShortcutManager.hoverIndex = -1;
                                    }
                                }
                            }
                        } else if (NativeUImanager.partNames[i]
                                   .equals("change_hit0")) {
                            ISFramework.consumeTouch(i);
                            // Each press cycles the layout type 0 → 1 → 2 → 3 → 0 in the extended
                            // layout, or toggles between 0 and 1 otherwise, and shows the matching
                            // grid frame.
                            if (GameConfig.extendedLayoutEnabled == 1) {
                                switch (ShortcutManager.getInstance()
                                        .getLayoutType()) {
                                case 0:
                                    ShortcutManager.getInstance().setLayoutType(1);
                                    NativeUImanager.gotoFrame(
                                        menuFiles[0], 5);
                                    break;
                                case 1:
                                    ShortcutManager.getInstance().setLayoutType(2);
                                    NativeUImanager.gotoFrame(
                                        menuFiles[0], 6);
                                    break;
                                case 2:
                                    ShortcutManager.getInstance().setLayoutType(3);
                                    NativeUImanager.gotoFrame(
                                        menuFiles[0], 7);
                                    break;
                                case 3:
                                    ShortcutManager.getInstance().setLayoutType(0);
                                    NativeUImanager.gotoFrame(
                                        menuFiles[0], 4);
                                }
                            } else {
                                if (ShortcutManager.getInstance()
                                        .getLayoutType() == 0) {
                                    ShortcutManager.getInstance().setLayoutType(1);
                                } else {
                                    ShortcutManager.getInstance().setLayoutType(0);
                                }

                                if (ShortcutManager.getInstance()
                                        .getLayoutType() == 0) {
                                    NativeUImanager.gotoFrame(
                                        menuFiles[0], 4);
                                } else {
                                    NativeUImanager.gotoFrame(
                                        menuFiles[0], 5);
                                }
                            }
                            this.highlightEffect.loadLines(
                                menuFiles[0], 255,
                                180, 30, 0);
                            ShortcutManager.getInstance().markDirty(1);
                        } else if (NativeUImanager.partNames[i]
                                   .equals("change_hit1")) {
                            ISFramework.consumeTouch(i);

                            // In the extended layout the extension mode cycles 1 → 2 → 0 → 1, and
                            // switchExLayout is called after each change; leaving mode 2 drops a
                            // selection on slot 17 or 18, the third and fourth extension columns.
                            // Otherwise the mode toggles between 0 and 1.
                            if (GameConfig.extendedLayoutEnabled == 1) {
                                if (ShortcutManager
                                        .getInstance()
                                        .getExMode() == 1) {
                                    ShortcutManager
                                    .getInstance()
                                    .setExMode(2);
                                } else if (ShortcutManager
                                           .getInstance()
                                           .getExMode() == 2) {
                                    if ((this.selectedSlot == 17)
                                            || (this.selectedSlot == 18))
                                        this.selectedSlot = -1;
                                    ShortcutManager
                                    .getInstance()
                                    .setExMode(0);
                                } else if (ShortcutManager
                                           .getInstance()
                                           .getExMode() == 0) {
                                    ShortcutManager
                                    .getInstance()
                                    .setExMode(1);
                                }

                                ShortcutManager.getInstance()
                                .switchExLayout();
                            } else {
                                if (ShortcutManager
                                        .getInstance()
                                        .getExMode() == 1) {
                                    ShortcutManager
                                    .getInstance()
                                    .setExMode(0);
                                } else {
                                    ShortcutManager
                                    .getInstance()
                                    .setExMode(1);
                                }
                            }

                            ShortcutManager.getInstance().markDirty(1);
                        } else if (NativeUImanager.partNames[i].equals("change_hit2")) {
                            // The swap toggle exists only in the extended layout; otherwise the
                            // touch is left unconsumed.
                            if (GameConfig.extendedLayoutEnabled == 1) {
                                ISFramework.consumeTouch(i);
                                setExchangeMode(2);
                            }
                        } else if (NativeUImanager.partNames[i]
                                   .equals("anime_hit1")) {
                            ISFramework.consumeTouch(i);
                            // Moving forward wraps from the last page to 0, and moving back wraps
                            // from 0 to the last page.
                            this.pageIndex += 1;
                            // A selection in the extension row, slots 15 to 18, survives the page
                            // change since that row is shown on every page; any other selection is
                            // dropped together with the cursor.
                            if ((this.selectedSlot != 15)
                                    && (this.selectedSlot != 16)
                                    && (this.selectedSlot != 17)
                                    && (this.selectedSlot != 18)) {
                                this.selectedSlot = -1;
                                this.cursorIndex = -1;
                            }
                            if (GameConfig.extendedLayoutEnabled == 1) {
                                // Changing page also turns swap mode off in the extended layout.
                                setExchangeMode(0);
                            }
                            if (this.pageIndex >= GameConfig.shortcutPageCount) {
                                this.pageIndex = 0;
                            }
                        } else if (NativeUImanager.partNames[i]
                                   .equals("anime_hit0")) {
                            ISFramework.consumeTouch(i);
                            this.pageIndex -= 1;
                            if ((this.selectedSlot != 15)
                                    && (this.selectedSlot != 16)
                                    && (this.selectedSlot != 17)
                                    && (this.selectedSlot != 18)) {
                                this.selectedSlot = -1;
                                this.cursorIndex = -1;
                            }
                            if (GameConfig.extendedLayoutEnabled == 1) {
                                setExchangeMode(0);
                            }
                            if (this.pageIndex < 0) {
                                this.pageIndex = (GameConfig.shortcutPageCount - 1);
                            }
                        } else {
                            // Only rows of the current page are matched, and their parts use the
                            // same row mapping as loadResources. On page 1, a touch on sc12_hit
                            // therefore means row 4, column 1, which is slot 21.
                            for (int row = 0; row < ShortcutManager.slotCount; row++) {
                                if ((row != 3)
                                        && ((row - 1) / 3 == this.pageIndex)) {
                                    int slotRow = row > 3 ? ((row - 1) % 3) : row;
                                    for (int col = 0; col < 5; col++) {
                                        String partName = "sc" + (slotRow + 1) + (col + 1) + "_hit";
                                        if (NativeUImanager.partNames[i].equals(partName)) {
                                            ISFramework.consumeTouch(i);
                                            if (GameConfig.extendedLayoutEnabled == 1) {
                                                // In swap mode the first tap picks a slot, tapping
                                                // it again cancels, and tapping another slot swaps
                                                // the two cells and clears the pick.
                                                if (this.exchangeMode) {
                                                    if (this.selectedSlot == -1) {
                                                        if (row * 5 + col < ShortcutManager.slotCount
                                                                * 5) {
                                                            this.selectedSlot = (row * 5 + col);
                                                        }
                                                    } else if (this.selectedSlot == row * 5 + col) {
                                                        this.selectedSlot = -1;
                                                    } else if (row * 5 + col < ShortcutManager.slotCount
                                                               * 5) {
                                                        ShortcutManager
                                                        .getInstance()
                                                        .swapCells(
                                                            this.selectedSlot,
                                                            row * 5 + col);
                                                        this.selectedSlot = -1;
                                                    }
                                                } else {
                                                    // Outside swap mode, a second tap on the already
                                                    // selected slot requests the list state, which
                                                    // update turns into opening the list; any tap also
                                                    // sets the selection to the touched slot.
                                                    if (this.selectedSlot == row * 5 + col) {
                                                        this.prevMenuState = 1;
                                                    }
                                                    if (row * 5 + col < ShortcutManager.slotCount
                                                            * 5) {
                                                        this.selectedSlot = (row * 5 + col);
                                                    }
                                                }
                                            } else {
                                                if (this.selectedSlot == row * 5 + col) {
                                                    this.prevMenuState = 1;
                                                }
                                                if (row * 5 + col < ShortcutManager.slotCount * 5) {
                                                    this.selectedSlot = (row * 5 + col);
                                                }
                                            }
                                        }
                                    }
                                    continue;
                                }
                                if (row != 3) {
                                    continue;
                                }
                                // Extension columns are touchable only in modes 1 and 2, with the
                                // same column counts that draw shows.
                                int exmax = 0;
                                if (ShortcutManager.getInstance().getExMode() == 1) {
                                    exmax = 2;
                                } else if (ShortcutManager.getInstance().getExMode() == 2) {
                                    exmax = exchangeSlotLimit;
                                } else {
                                    continue;
                                }

                                for (int col = 0; col < exmax; col++) {
                                    String partName = "sc" + (row + 1) + (col + 1) + "_hit";
                                    if (NativeUImanager.partNames[i].equals(partName)) {
                                        ISFramework.consumeTouch(i);
                                        if (GameConfig.extendedLayoutEnabled == 1) {
                                            if (this.exchangeMode) {
                                                if (this.selectedSlot == -1) {
                                                    if (row * 5 + col < ShortcutManager.slotCount * 5) {
                                                        this.selectedSlot = (row * 5 + col);
                                                    }
                                                } else if (this.selectedSlot == row * 5 + col) {
                                                    this.selectedSlot = -1;
                                                } else if (row * 5 + col < ShortcutManager.slotCount * 5) {
                                                    ShortcutManager.getInstance().swapCells(this.selectedSlot, row * 5 + col);
                                                    this.selectedSlot = -1;
                                                }
                                            } else {
                                                if (this.selectedSlot == row * 5 + col) {
                                                    this.prevMenuState = 1;
                                                }
                                                if (row * 5 + col < ShortcutManager.slotCount * 5) {
                                                    this.selectedSlot = (row * 5 + col);
                                                }
                                            }
                                        } else {
                                            if (this.selectedSlot == row * 5 + col) {
                                                this.prevMenuState = 1;
                                            }
                                            if (row * 5 + col < ShortcutMenu.exchangeSlotLimit + 45) {
                                                this.selectedSlot = (row * 5 + col);
                                            }
                                        }

                                    }
                                }

                            }

                        }

                    }

                }

            } else if (this.menuState == 1) {
                // In the list state, the grid layout's back button leaves the screen, and the
                // second button closes the list by requesting state 0 with no pending move, cursor
                // or hover.
                for (int i = 0; i < hitCount; i += 2) {
                    if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
                        if (NativeUImanager.partNames[i].equals("back_hit")) {
                            ISFramework.consumeTouch(i);
                            MenuScene.setNextScene(5);
                            IslandMenu.setMode(8);
                        } else if (NativeUImanager.partNames[i].equals("sub1_hit")) {
                            ISFramework.consumeTouch(i);
                            this.pendingMove = 0;
                            this.cursorIndex = -1;
                            this.hoverIndex = -1;
                            this.prevMenuState = 0;
                        }
                    }
                }
                // The list's own layout is polled next; in the scroll variant the controller
                // handles drag and tap tracking from the same touches.
                if (GameConfig.scrollListEnabled == 1) {
                    hitCount = NativeUImanager.updateTouchParts(scrollFiles[0]);
                    scrollBarController.handleTouchEvents(entries.size());
                }
                else {
                    hitCount = NativeUImanager.updateTouchParts(menuFiles[1]);
                }

                boolean scrollTouched = false;
                for (int i = 0; i < hitCount; i += 2) {
                    String partName = NativeUImanager.partNames[i];
                    if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
                        // The left and right buttons only record the direction; update resolves
                        // skipped categories and rebuilds the list. Cursor, hover and sub-page are
                        // cleared because the old positions do not apply to the new list.
                        if (partName.equals("lm_hit")) {
                            ISFramework.consumeTouch(i);
                            this.pendingMove = -1;
                            this.cursorIndex = -1;
                            this.hoverIndex = -1;
                            this.subPage = 0;
                        }
                        if (partName.equals("rm_hit")) {
                            ISFramework.consumeTouch(i);
                            this.pendingMove = 1;
                            this.cursorIndex = -1;
                            this.hoverIndex = -1;
                            this.subPage = 0;
                        }
                        // The sub-page switch works only while an equipment entry is under the
                        // cursor.
                        if ((partName.equals("switching_hit"))
                                && (this.cursorIndex >= 0)
                                && (entries.get(this.cursorIndex).kind == 5)) {
                            ISFramework.consumeTouch(i);
                            this.subPage = (1 - this.subPage);
                        }
                        if (GameConfig.scrollListEnabled != 1) {
                            // A DOWN on the drag area starts a drag at that y.
                            if (partName.equals("scroll_hit")) {
                                this.scrollStartY = NativeUImanager.partPositions[(i + 1)];
                                scrollTouched = true;
                            }
                            if ((partName.equals("scroll_bar_hit")) && (entries.size() > visibleRows)) {
                                ISFramework.consumeTouch(i);
                                scrollToSlot(i);
                            }
                            // Touching item n of the five rows records hover index n - 1 +
                            // scrollOffset, the entry under the finger; the cursor moves only on
                            // UP.
                            for (int itemNo = 1; itemNo < 6; itemNo++) {
                                if (partName.equals("item" + itemNo + "_hit")) {
                                    this.hoverIndex = (itemNo - 1 + this.scrollOffset);
                                }
                            }
                        }
                    } else if (NativeUImanager.partNames[(i + 1)].equals("MOVE")) {
                        if (GameConfig.scrollListEnabled != 1) {
                            if (partName.equals("scroll_hit")) {
                                // A MOVE without a recorded start begins the drag instead of
                                // scrolling.
                                if (this.scrollStartY < 0) {
                                    this.scrollStartY = NativeUImanager.partPositions[(i + 1)];
                                    scrollTouched = true;
                                } else {
                                    // The drag scrolls by whole row pitches and keeps the
                                    // remainder. A start of 200, a current y of 150 and a pitch of
                                    // 20 give delta 2 and move the start to 160, so the next 10
                                    // pixels still count. Dragging upward raises the offset.
                                    int delta = (this.scrollStartY - NativeUImanager.partPositions[(i + 1)])
                                                / this.scrollStep;
                                    this.scrollStartY -= this.scrollStep * delta;
                                    if (delta != 0) {
                                        // The new offset is clamped to 0..size - visibleRows; for
                                        // a list shorter than visibleRows the upper bound is
                                        // negative, and the result is 0.
                                        int newOffset = Math.max(Math.min(delta + this.scrollOffset,
                                                             entries.size() - visibleRows), 0);
                                        if (this.scrollOffset != newOffset) {
                                            this.scrollOffset = newOffset;
                                            this.scrollPixel = (int) (this.scrollOffset * this.pixelPerItem);

                                            // A changed offset defers the knob move to update and
                                            // drops the hover, since a different entry is now
                                            // under the finger.
                                            this.needsScroll = true;
                                            this.hoverIndex = -1;
                                        }
                                    }
                                    scrollTouched = true;
                                }
                            } else if ((partName.equals("scroll_bar_hit"))
                                       && (entries.size() > visibleRows)) {
                                scrollToSlot(i);
                            }
                        }
                    } else if (NativeUImanager.partNames[(i + 1)].equals("UP")) {
                        if (GameConfig.scrollListEnabled == 1) {
                            // A tap on the cursor entry confirms it; a tap on another row only
                            // moves the cursor there.
                            if (scrollBarController.isItemTapped()) {
                                int tappedItem = scrollBarController.getTappedIndex();
                                if (this.cursorIndex == tappedItem) {
                                    ISFramework.consumeTouch(i);
                                    MenuEntry entry = entries.get(tappedItem);
                                    // Kind 1 opens the counter dialog, passing the entry's value,
                                    // and waits for it in actionState 1. Page entries store their
                                    // own value, and everything else stores 1. In every case the
                                    // list closes through prevMenuState 0.
                                    if (entry.kind == 1) {
                                        this.subMenu.openCounter(entry.label,
                                                       ISFramework.getString("determined"),
                                                       ISFramework.getString("cancel"), 1, entry.value);
                                        this.actionState = 1;
                                    } else if (entry.kind == 8) {
                                        this.pendingValue = entry.value;
                                        this.actionState = 2;
                                    } else {
                                        this.pendingValue = 1;
                                        this.actionState = 2;
                                    }
                                    // Requesting state 0 here means update returns to the grid in
                                    // the same frame it commits the entry.
                                    this.prevMenuState = 0;
                                } else if (tappedItem < entries.size()) {
                                    ISFramework.consumeTouch(i);
                                    this.cursorIndex = tappedItem;
                                }
                            }
                        } else {
                            if (partName.equals("scroll_hit")) {
                                // Releasing on the drag area ends the drag.
                                this.scrollStartY = -1;
                            }
                            // The release must land on the same item part as the press: hover
                            // index 7 with offset 4 expects item4_hit.
                            if ((this.hoverIndex >= 0)
                                    && (partName.equals("item" + (this.hoverIndex + 1 - this.scrollOffset) + "_hit"))) {
                                if (this.cursorIndex == this.hoverIndex) {
                                    ISFramework.consumeTouch(i);
                                    MenuEntry entry = entries.get(this.cursorIndex);
                                    if (entry.kind == 1) {
                                        this.subMenu.openCounter(entry.label,
                                                       ISFramework.getString("determined"),
                                                       ISFramework.getString("cancel"), 1, entry.value);
                                        this.actionState = 1;
                                    } else if (entry.kind == 8) {
                                        this.pendingValue = entry.value;
                                        this.actionState = 2;
                                    } else {
                                        this.pendingValue = 1;
                                        this.actionState = 2;
                                    }
                                    this.prevMenuState = 0;
                                } else if (this.hoverIndex < entries.size()) {
                                    ISFramework.consumeTouch(i);
                                    this.cursorIndex = this.hoverIndex;
                                }
                            }
                        }
                    }
                }

                // When no drag touch came in this frame, the drag start is forgotten, so the next
                // touch starts fresh.
                if (!scrollTouched) {
                    this.scrollStartY = -1;
                }
            }
        }
    }

    /**
     * Deletes the layouts loadResources created, choosing the list layouts with the same
     * scrollListEnabled test. It then releases the dialog, saves the shortcut data, stores the
     * current page so the next loadResources reopens it, and resets the selection held by
     * ShortcutManager.
     */
    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile(menuFiles[0]);
        NativeUImanager.deleteSsaFile(menuFiles[2]);
        NativeUImanager.deleteSsaFile(menuFiles[3]);
        if (GameConfig.scrollListEnabled == 1) {
            NativeUImanager.deleteSsaFile(scrollFiles[0]);
            NativeUImanager.deleteSsaFile(scrollFiles[1]);
        } else {
            NativeUImanager.deleteSsaFile(menuFiles[1]);
        }

        this.subMenu.release();

        ShortcutManager.getInstance().save();

        ShortcutManager.setPageIndex(this.pageIndex);
        ShortcutManager.getInstance().resetSelection();
    }
}
