/*
 * Drives a vendor-stall search screen: the player enters a keyword, the screen queries stalls
 * through NativeConnection, lists and sorts the results, shows item details, and then either buys
 * from a stall or travels to the owner's island. load() prepares three layouts, update() runs a
 * per-frame state machine, draw() renders the list and overlays, and handleTouch() turns touches
 * into requests. Touch handlers and polling code write only nextState, and update() runs the entry
 * action for the new state before copying it into state. Server requests are polled by code, with
 * pollTimer keeping the wait overlay up for a minimum time and timeoutTimer limiting how long a
 * reply is awaited. release() clears the caches and frees the layouts.
 */
package com.galnenia.iruna_alpha.stall;

import android.util.Log;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.BlacklistMenu;
import com.galnenia.iruna_alpha.Menu.IslandMoveMenu;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.island.IslandScene;
import com.galnenia.iruna_alpha.island2.IslandStallScreen;
import com.galnenia.iruna_alpha.ark.GameState;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IslandVendorSearch {
    /**
     * Index 0 is the search screen (keyword field, back, search and sort buttons, list scroll
     * parts), index 1 holds the result row and the detail panel, and index 2 holds the purchase
     * dialog.
     */
    private final String[] ssaFiles = {
            "/ui/island/island_stall_search2.dat",
            "/ui/island/island_stall_search_sub2.dat",
            "/ui/island/island_stall_sub2.dat"};

    /**
     * Entry 0 is passed to loadSsaFileB for each layout, and later entries are attached through
     * AddBmpFile in load().
     */
    private final String[] bmpFiles = {
            "",
            "",
            ""};

    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;

    private final int cmdNine = 9;
    private final int cmdFourteen = 14;
    private final int cmdSix = 6;

    /**
     * Multiplying a screen-pixel value by these ratios maps it into a 480x320 space, as draw()
     * does before setPosition; with a 640-pixel-high screen scaleY is 0.5, so a row offset of 100
     * becomes 50. They are computed once, when the object is created.
     */
    private final float scaleX = 480.0F / GlGraphics.getScreenWidth();
    private final float scaleY = 320.0F / GlGraphics.getScreenHeight();

    private final int zeroValue = 0;
    private final int oneValue = 1;
    private final int twoValue = 2;
    private final int threeValue = 3;
    private final int fourValue = 4;
    private final int fiveValue = 5;
    private final int sixValue = 6;
    private final int sevenValue = 7;

    private final int timeoutLimit = 30000;
    private final int maxResultsPerPage = 5;
    private final int waitLimit = 2000;
    private final int priceLimit = 10000;
    private final int minPrice = 1;

    /**
     * hitIds collects ids whose full name equals one of the first token's variants, and missIds
     * collects every id that passed the term filter, so hits are a subset of misses; both are
     * cleared before each search.
     */
    private ArrayList<Integer> hitIds;
    private ArrayList<Integer> missIds;
    /**
     * Ids read by loadWhiteList; when GameConfig.useStallWhiteList is 1 an item must be in this
     * list to be searched, otherwise being in it excludes the item.
     */
    private ArrayList<Integer> whiteListIds;

    /**
     * Counts expandKeywordVariants calls since getKeywordVariants last reset it, so it is a total
     * call budget per keyword rather than the nesting depth; being static, it is shared by all
     * instances.
     */
    private static int convertDepth = 0;

    private SparseArray<String> stringCache = null;

    /**
     * Single-bit masks OR-ed into scriptFlags by detectScriptFlags; each bit turns on one group of
     * conversions in expandKeywordVariants.
     */
    private final short flagLowerLatin = 1;
    private final short flagWideLowerLatin = 2;
    private final short flagUpperLatin = 4;
    private final short flagWideUpperLatin = 8;
    private final short flagDigit = 16;
    private final short flagWideDigit = 32;
    private final short flagHiragana = 64;
    private final short flagKatakana = 128;
    private final short flagVoicedHiragana = 256;
    private final short flagDigitSpecial = 512;
    private final short flagStripSpecial = 1024;
    private final short flagStripTag = 2048;

    /**
     * Recomputed for each search; variantCache is keyed by the keyword alone, so a cached list
     * reflects the flags in effect when it was first built.
     */
    private short scriptFlags = 0;

    /**
     * detectScriptFlags removes or strips these markers; when both are present, the alCrysta
     * marker wins and the crysta stripping flag is not set.
     */
    private final String crystaString = ISFramework.getString("vendor_crysta_string");
    private final String alCrystaString = ISFramework.getString("vendor_al_crysta_string");

    /**
     * The array index is the sort index used by sortStalls, sortDirections and the
     * button_sort_hitN / button_sort_strN parts, so the order must stay in step with the
     * comparator switch.
     */
    private final String[] sortNames = {
            ISFramework.getString("vendor_search_sort_name"),
            ISFramework.getString("vendor_search_sort_atk"),
            ISFramework.getString("vendor_search_sort_def"),
            ISFramework.getString("vendor_search_sort_slot"),
            ISFramework.getString("vendor_search_sort_ref"),
            ISFramework.getString("vendor_search_sort_star"),
            ISFramework.getString("vendor_search_sort_sell")
    };

    private HashMap<String, Integer> idCache = null;
    /**
     * Extra words from a star-ability search that were not a level digit; loadStarAbilityResults
     * compiles this as a regular expression against category names, and null means no filter.
     */
    private String starPattern = null;
    private HashMap<String, Integer> nameIdMap = null;
    /**
     * allStalls keeps the parsed results in server order; shownStalls is the sorted copy that
     * rows, selectedIndex and purchases refer to.
     */
    private ArrayList<Candidate> allStalls;
    private ArrayList<Candidate> shownStalls;
    /**
     * Maps a keyword to its expanded variants; insertion-ordered and kept until release(), so
     * repeated searches for the same token skip the expansion.
     */
    HashMap<String, ArrayList<String>> variantCache;

    /**
     * messageBox shows results, errors and the island-move confirmation; waitBox shows the
     * connecting animation, and draw() shows only one of the two, depending on isWaiting().
     */
    private MessageDialog messageBox;
    private MessageDialog waitBox;
    private ScrollController listScroll;

    /**
     * Current state; handlers set nextState, and update() applies the change once per frame after
     * running the entry action.
     */
    private AutoBuyState state;
    /**
     * Height of the result_str part, used as the list font size and, times 14, as the offset of
     * the info column.
     */
    private int rowHeight;
    /**
     * Input type passed to StringUtil.openTextInput: 26 when local item search is on, 9 otherwise.
     */
    private int inputType;
    /**
     * Index of the active sort, highlighted by drawSortButtons; resetSortOrder sets -1 for none.
     */
    private int sortType;
    /**
     * Row in shownStalls that the detail panel and purchase act on, or -1 when nothing is
     * selected.
     */
    private int selectedIndex;
    private String searchKeyword;
    private AutoBuyState nextState;
    /**
     * Frame of ssaFiles[1] used for the detail panel: load() sets 2 (move and cancel buttons),
     * enablePurchase() sets 3 (purchase, move and cancel).
     */
    private int frameIndex;
    /**
     * One direction per sort index, passed to the comparators; handleTouch flips the sign before
     * re-sorting.
     */
    private int[] sortDirections;
    /**
     * Minimum display time of the wait overlay, counted down by update(); it can keep isWaiting()
     * true after the reply has arrived.
     */
    private int pollTimer;
    /**
     * Grows every frame and drives the dot animation in updateWaitAnimation.
     */
    private int elapsedTime;
    /**
     * Remaining time to wait for the pending server reply; 0 means no reply is awaited.
     */
    private int timeoutTimer;
    /**
     * Quantity in the purchase dialog; set to 1 on entering STATE_BUY_FINAL.
     */
    private int buyCount;
    /**
     * Stall being bought from; taken out of shownStalls when the purchase starts, so the purchase
     * code must use this field rather than selectedIndex.
     */
    private Candidate purchaseTarget;

    /**
     * The dialogs are created closed, and MessageDialog.resetDefaults() runs after each one is
     * built. The allow/deny list is loaded only here, and only for local item search, the only
     * path that uses it.
     */
    public IslandVendorSearch() {
        this.allStalls = new ArrayList<>();
        this.shownStalls = new ArrayList<>();
        this.hitIds = new ArrayList<>();
        this.missIds = new ArrayList<>();
        this.whiteListIds = new ArrayList<>();
        this.variantCache = new LinkedHashMap<>();

        this.messageBox = new MessageDialog();
        this.messageBox.close();
        MessageDialog.resetDefaults();
        this.waitBox = new MessageDialog();
        this.waitBox.close();
        MessageDialog.resetDefaults();
        this.listScroll = new ScrollController();
        this.sortDirections = new int[7];

        if (GameConfig.localItemSearch == 1) {
            this.inputType = 26;
            this.loadWhiteList();
        } else {
            this.inputType = 9;
        }
    }

    /**
     * Adds itemId to hitIds when matchedToken equals one of the tokens, and to missIds in every
     * case, with no duplicates in either list. For example, a name equal to a variant goes into
     * both lists, and a name that only contains the search text goes into missIds alone.
     */
    private void addMatchedId(int itemId, String matchedToken, ArrayList<String> tokens) {
        for (String token : tokens) {
            if (matchedToken.equals(token) && !this.hitIds.contains(itemId)) {
                this.hitIds.add(itemId);
                break;
            }
        }
        if (!this.missIds.contains(itemId)) {
            this.missIds.add(itemId);
        }
    }

    /**
     * Expands the first token of the query into variants and sends each variant to the native name
     * search. Each returned name is then checked against the remaining tokens with
     * matchesAllTerms, and the ids that pass are recorded in hitIds and missIds. detectScriptFlags
     * must run first, since both the marker removal and the expansion read scriptFlags.
     */
    private void searchByName(String query) {
        if ((this.scriptFlags & flagStripTag) != 0) {
            query = query.replace(this.alCrystaString, "");
        }

        String[] splitTokens = query.replaceAll("", " ").split(" ");
        if (splitTokens.length != 0) {
            // Only the first token goes to the native search; the other tokens filter the returned
            // names locally.
            ArrayList<String> tokens = this.getKeywordVariants(splitTokens[0]);

            for (String str : tokens) {
                byte[] bytes;

                if (str.indexOf("") != -1) {
                    String wildcard = "%" + str.replaceAll("", "%") + "%";

                    // If removing every % leaves nothing, the pattern has no literal text, and the
                    // method returns at once, so the variants after this one are not queried
                    // either.
                    if (wildcard.replaceAll("%", "").length() == 0) {
                        return;
                    }

                    bytes = NativeConnection.searchItemName(wildcard);
                } else {
                    bytes = NativeConnection.searchItemName("%" + str + "%");
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                DataInputStream dataStream = new DataInputStream(stream);

                try {
                    // The reply holds a count followed by an id and a name for each entry, read in
                    // that order; an exception ends this variant's loop after it is logged, and
                    // the next variant is still queried.
                    int count = NativeConnection.readIntValue(dataStream);

                    for (int i = 0; i < count; i++) {
                        int itemId = NativeConnection.readIntValue(dataStream);
                        String fullName = NativeConnection.readString(dataStream);
                        fullName = fullName.replaceAll("", "");
                        // Tokens from index 1 on must all be found in the name; with a
                        // single-token query every returned name passes.
                        if (this.matchesAllTerms(fullName, splitTokens)) {
                            this.addMatchedId(itemId, fullName, tokens);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TEST", "ERR!" + e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the candidate item ids to the server as a plain int array and enters the search-wait
     * state. Resetting the timers first makes isWaiting() true at once, which blocks touches until
     * the reply is handled.
     */
    private void requestSearchByItemIds(ArrayList<Integer> aList) {
        // Convert ArrayList<Integer> to int[]
        int[] uploadBuffer = new int[aList.size()];
        int idx = 0;

        for (int value : aList) {
            uploadBuffer[idx] = value;
            idx++;
        }

        NativeConnection.getStallVendorSearchDataWithItemID(uploadBuffer);

        this.resetTimers();
        this.nextState = AutoBuyState.STATE_WAIT_SEARCH;
    }

    private void expandKeywordVariants(ArrayList<String> variants, String keyword) {
        /*
         * Recursively generates all possible keyword variant strings
         *
         * Applies various character set conversions (Latin case, digits,
         * kana types, etc.) based on flags and tracks them in the variants list
         */

        // Prevent excessive recursion (performance safeguard)
        if (++convertDepth >= 150) {
            if (convertDepth == 150) {
                Log.e("TEST", "IslandVendorSearch.ConvertStrProcess：この検索ワードは再帰呼び出しが多いです。");
            }
            return;
        }

        // Generate all possible transformed versions of the keyword
        String[] converted = new String[]{
                (this.scriptFlags & this.flagLowerLatin) != 0 ? StringUtil.convertCharType(keyword, 'ａ', new char[0]) : keyword,
                (this.scriptFlags & this.flagLowerLatin) != 0 ? StringUtil.convertCharType(keyword, 'A', new char[0]) : keyword,
                (this.scriptFlags & this.flagLowerLatin) != 0 ? StringUtil.convertCharType(keyword, 'Ａ', new char[0]) : keyword,

                (this.scriptFlags & this.flagUpperLatin) != 0 ? StringUtil.convertCharType(keyword, 'a', new char[0]) : keyword,
                (this.scriptFlags & this.flagUpperLatin) != 0 ? StringUtil.convertCharType(keyword, 'ａ', new char[0]) : keyword,
                (this.scriptFlags & this.flagUpperLatin) != 0 ? StringUtil.convertCharType(keyword, 'Ａ', new char[0]) : keyword,

                (this.scriptFlags & this.flagWideLowerLatin) != 0 ? StringUtil.convertCharType(keyword, 'a', new char[0]) : keyword,
                (this.scriptFlags & this.flagWideLowerLatin) != 0 ? StringUtil.convertCharType(keyword, 'A', new char[0]) : keyword,
                (this.scriptFlags & this.flagWideLowerLatin) != 0 ? StringUtil.convertCharType(keyword, 'Ａ', new char[0]) : keyword,

                (this.scriptFlags & this.flagWideUpperLatin) != 0 ? StringUtil.convertCharType(keyword, 'a', new char[0]) : keyword,
                (this.scriptFlags & this.flagWideUpperLatin) != 0 ? StringUtil.convertCharType(keyword, 'ａ', new char[0]) : keyword,
                (this.scriptFlags & this.flagWideUpperLatin) != 0 ? StringUtil.convertCharType(keyword, 'A', new char[0]) : keyword,

                (this.scriptFlags & this.flagWideDigit) != 0 ? StringUtil.convertCharType(keyword, '0', new char[0]) : keyword,
                (this.scriptFlags & this.flagWideDigit) != 0 ? StringUtil.convertCharType(keyword, '\u2160', new char[0]) : keyword,

                (this.scriptFlags & this.flagDigit) != 0 ? StringUtil.convertCharType(keyword, '\u2160', new char[]{'1', '9'}) : keyword,
                (this.scriptFlags & this.flagDigit) != 0 ? StringUtil.convertCharType(keyword, '０', new char[]{'0', '9'}) : keyword,

                (this.scriptFlags & this.flagHiragana) != 0 ? StringUtil.convertCharType(keyword, 'ァ', new char[0]) : keyword,
                (this.scriptFlags & this.flagKatakana) != 0 ? StringUtil.convertCharType(keyword, 'ぁ', new char[0]) : keyword,

                (this.scriptFlags & this.flagVoicedHiragana) != 0 ? StringUtil.convertVoicedKana(keyword) : keyword,
                (this.scriptFlags & this.flagDigitSpecial) != 0 ? StringUtil.convertDigits(keyword) : keyword,

                (this.scriptFlags & this.flagStripSpecial) != 0 ? keyword.replaceAll(this.crystaString, "") : keyword
        };

        // Recursively process each variant that is not already in the list
        int length = converted.length;

        for (int i = 0; i < length; i++) {
            if (!variants.contains(converted[i])) {
                variants.add(converted[i]);
                this.expandKeywordVariants(variants, converted[i]);
            }
        }
    }

    private boolean matchesAllTerms(String itemName, String[] tokens) {
        /*
         * Checks if the item name contains all of the provided search terms (tokens).
         *
         * It starts from token[1] (token[0] is usually the main keyword)
         * and for each subsequent token, checks whether any of its transformed variants
         * (generated from keyword variant expansion) are found within the item name.
         * All tokens must match for the item to be considered valid.
         */
        boolean allMatch = true;

        for (int tokenIndex = 1; tokenIndex < tokens.length; tokenIndex++) {
            ArrayList<String> variants = this.getKeywordVariants(tokens[tokenIndex]);
            boolean matchFound = false;

            for (String variant : variants) {
                // Pattern.quote makes the variant match literally, and with find() the surrounding
                // .* make this a case-insensitive "contains" test; a new pattern is compiled for
                // each variant on each call.
                String escapedVariant = Pattern.quote(variant);
                String regex = ".*" + escapedVariant + ".*";

                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(itemName);

                if (matcher.find()) {
                    matchFound = true;
                    break;
                }
            }

            if (!matchFound) {
                return false;
            }
        }

        // Stays true: the method returns false early on the first token with no matching variant.
        return allMatch;
    }

    /**
     * Returns the cached variant list for the keyword, or builds one and caches it. convertDepth
     * is reset only before a fresh expansion, giving each new keyword its own budget of 150 calls.
     * The returned list is the cached instance itself.
     */
    private ArrayList<String> getKeywordVariants(String keyword) {
        ArrayList<String> variants;
        if (variantCache.containsKey(keyword)) {
            variants = variantCache.get(keyword);
        } else {
            variants = new ArrayList<>();
            convertDepth = 0;
            this.expandKeywordVariants(variants, keyword);
            variantCache.put(keyword, variants);
        }
        return variants;
    }

    /**
     * Returns true when the id appears in the array from PlayerAvatar.getAllowedSkillIds(); both
     * result loaders pass the stall owner's id and drop the stall on true. This is a linear scan.
     */
    private static boolean isIgnoredItem(int itemId) {
        boolean ignored = false;
        int[] skillIds = PlayerAvatar.getAllowedSkillIds();

        for (int i = 0; i < skillIds.length; i++) {
            if (skillIds[i] == itemId) {
                ignored = true;
                break;
            }
        }

        return ignored;
    }

    /**
     * Returns true as soon as a known item has bit 0x8 clear; unknown ids are skipped and an empty
     * list gives false. filterTradeableItems rejects items with that bit set, so a false result on
     * a non-empty list means no known candidate would survive the filter, and the caller reports
     * that before filtering.
     */
    private static boolean hasUntradeableItem(ArrayList<Integer> ids) {
        for (Integer id : ids) {
            ItemData item = NativeConnection.getItem(id);
            if (item != null) {
                int flags = item.flags;
                if ((flags & 0x8) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the ids that pass every check below, in input order. Later checks only clear accept
     * and never set it, so a single failing check rejects the item. An id with no local ItemData
     * is rejected at once.
     */
    private ArrayList<Integer> filterTradeableItems(ArrayList<Integer> ids) {
        ArrayList<Integer> filtered = new ArrayList<>();

        for (Integer id : ids) {
            ItemData item = NativeConnection.getItem(id);
            boolean accept = false;

            if (item != null) {
                accept = true;

                // With an allow list (useStallWhiteList == 1) the id must be listed; otherwise the
                // list excludes ids.
                if (GameConfig.useStallWhiteList == 1) {
                    if (!this.whiteListIds.contains(id)) {
                        accept = false;
                    }
                } else {
                    if (this.whiteListIds.contains(id)) {
                        accept = false;
                    }
                }

                // When this name check rejects, the flag checks are skipped, which does not change
                // the result.
                if (item.name.startsWith("")) {
                    accept = false;
                } else {
                    int flags = item.flags;

                    // Bits 0x2, 0x8 and 0x80000000 of the item flags, category 10 and a zero price
                    // each exclude the item from the stall search.
                    if ((flags & 0x2) != 0) {
                        accept = false;
                    }

                    if ((flags & 0x8) != 0) {
                        accept = false;
                    }

                    if ((flags & 0x80000000) != 0) {
                        accept = false;
                    }

                    if (item.category == 10) {
                        accept = false;
                    }

                    if (item.price == 0) {
                        accept = false;
                    }
                }
            }

            if (accept) {
                filtered.add(id);
            }
        }

        return filtered;
    }

    /**
     * Builds the 12 lines of the detail panel for an equippable item; drawItemInfo draws entry n
     * into part info_strn, so the order is fixed. Slot texts start as two entries, and each slot
     * below getSlotCount() shows the empty-slot label when its id is 0, or else the slotted item's
     * name. The star line comes from the star-ability name in a WarpController state copy.
     */
    private static String[] buildStallRowTexts(Candidate candidate) {
        short star = candidate.unit.getStar();
        String[] slotTexts = new String[]{"", ""};
        short slotCount = candidate.unit.getSlotCount();

        for (int slot = 0; slot < slotCount; slot++) {
            int slotItemId = candidate.unit.getSlots()[slot];
            slotTexts[slot] = slotItemId == 0 ? ISFramework.getString("vendor_search_empty_slot") : NativeConnection.getItem(slotItemId).name;
        }

        return new String[]{
                candidate.unit.getNameWithRefine(),
                ISFramework.getString("vendor_search_sort_sell") + ":" + String.format("", candidate.level),
                "" + candidate.unit.getCategoryName() + "",
                ISFramework.getString("vendor_search_item_detail_slot") + Short.toString(slotCount), slotTexts[0],
                ISFramework.getString("vendor_search_sort_atk") + ":" + Short.toString(candidate.unit.getAttack()),
                ISFramework.getString("vendor_search_sort_def") + ":" + Short.toString(candidate.unit.getDefense()),
                slotTexts[1],
                WarpController.getInstance().getStateCopy().getStarAbilityName(star),
                ISFramework.getString("vendor_search_stall_name") + candidate.label,
                ISFramework.getString("vendor_search_stall_chara") + candidate.name,
                ISFramework.getString("venderbuy_money") + ":" + String.format("", PlayerAvatar.getInstance().getMoney())
        };
    }

    /**
     * Rebuilds shownStalls as a shallow clone of allStalls and sorts it, so allStalls keeps server
     * order and each sort starts from it. The index picks the comparator, and the sign stored for
     * that index picks its direction. An index outside 0..6 leaves the clone unsorted but still
     * records sortType; comparator exceptions are logged.
     */
    private void sortStalls(int sortIndex) {
        this.shownStalls = (ArrayList<Candidate>) this.allStalls.clone();
        this.sortType = sortIndex;

        try {
            switch (sortIndex) {
                case 0:
                    Collections.sort(this.shownStalls, new NameComparator(this, this.sortDirections[sortIndex]));
                    break;
                case 1:
                    Collections.sort(this.shownStalls, new KeyComparator(this, this.sortDirections[sortIndex]));
                    break;
                case 2:
                    Collections.sort(this.shownStalls, new LevelComparator(this, this.sortDirections[sortIndex]));
                    break;
                case 3:
                    Collections.sort(this.shownStalls, new ArrayComparator(this, this.sortDirections[sortIndex]));
                    break;
                case 4:
                    Collections.sort(this.shownStalls, new SlotOrderComparator(this, this.sortDirections[sortIndex]));
                    break;
                case 5:
                    Collections.sort(this.shownStalls, new RankComparator(this, this.sortDirections[sortIndex]));
                    break;
                case 6:
                    Collections.sort(this.shownStalls, new ValueComparator(this, this.sortDirections[sortIndex]));
            }
        } catch (Exception e) {
            Log.e("TEST", e.getMessage());
        }
    }

    /**
     * Recomputes scriptFlags from the keyword's characters, setting one bit per character class
     * found; the crysta markers are checked once afterwards. Worked example: "Ab1" sets
     * flagLowerLatin 1, flagUpperLatin 4, flagDigit 16 and flagDigitSpecial 512, for 533.
     */
    private void detectScriptFlags(String keyword) {
        this.scriptFlags = 0;

        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);

            // Check for lowercase Latin letters (a-z)
            if (c >= 'a' && c <= 'z') {
                // The OR produces an int, so the result is cast back to short; the highest flag is
                // 2048, so it fits.
                this.scriptFlags = (short) (this.scriptFlags | this.flagLowerLatin);
            }

            // Check for uppercase Latin letters (A-Z)
            if (c >= 'A' && c <= 'Z') {
                this.scriptFlags = (short) (this.scriptFlags | this.flagUpperLatin);
            }

            // Check for wide lowercase Latin letters (ａ-ｚ)
            if (c >= 'ａ' && c <= 'ｚ') {
                this.scriptFlags = (short) (this.scriptFlags | this.flagWideLowerLatin);
            }

            // Check for wide uppercase Latin letters (Ａ-Ｚ)
            if (c >= 'Ａ' && c <= 'Ｚ') {
                this.scriptFlags = (short) (this.scriptFlags | this.flagWideUpperLatin);
            }

            // Check for digits (0-9)
            if (c >= '0' && c <= '9') {
                // An ASCII digit turns on both the digit conversion and convertDigits in
                // expandKeywordVariants.
                this.scriptFlags = (short) (this.scriptFlags | this.flagDigit);
                AppConstants.getFiveValue();
                this.scriptFlags = (short) (this.scriptFlags | this.flagDigitSpecial);
            }

            // Check for wide digits (０-９)
            if (c >= '０' && c <= '９') {
                this.scriptFlags = (short) (this.scriptFlags | this.flagWideDigit);
            }

            // Check for Hiragana (ぁ-ん)
            if (c >= 'ぁ' && c <= 'ん') {
                this.scriptFlags = (short) (this.scriptFlags | this.flagHiragana);

                // Check for Hiragana in the range ば-ぼ
                if (c >= 'ば' && c <= 'ぼ') {
                    this.scriptFlags = (short) (this.scriptFlags | this.flagVoicedHiragana);
                }
            }

            // Check for Katakana (ァ-ン)
            if (c >= 'ァ' && c <= 'ン') {
                this.scriptFlags = (short) (this.scriptFlags | this.flagKatakana);

                // Check for Katakana in the range バ-ボ
                if (c >= 'バ' && c <= 'ボ') {
                    // The katakana voiced range sets the same bit as the hiragana one, so
                    // convertVoicedKana runs for either script.
                    this.scriptFlags = (short) (this.scriptFlags | this.flagVoicedHiragana);
                }
            }
        }

        AppConstants.getFiveValue();

        // Check for the crysta markers
        if (keyword.indexOf(this.alCrystaString) != -1) {
            this.scriptFlags = (short) (this.scriptFlags | this.flagStripTag);
        }

        // The stripping flag is set only when the alCrysta marker was not found, so at most one of
        // the two marker flags is ever set.
        if (keyword.indexOf(this.crystaString) != -1 && (this.scriptFlags & this.flagStripTag) == 0) {
            this.scriptFlags = (short) (this.scriptFlags | this.flagStripSpecial);
        }
    }

    /**
     * Parses the keyword or item-id search reply into allStalls and re-sorts it. The list, scroll
     * position, sort order and selection are reset before parsing, so old results never remain,
     * even when the status is an error. Statuses 1 and 2 show a message and return false, so the
     * caller skips its "no items" message; any other status parses the records. The method returns
     * true even when nothing is kept, and the caller checks for an empty list.
     */
    private boolean loadSearchResults() {
        this.allStalls.clear();
        this.shownStalls.clear();
        this.listScroll.resetTouch();
        this.resetSortOrder();
        this.selectedIndex = -1;

        try {
            byte[] bytes = NativeConnection.getStallVendorSearchResult();
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(stream);

            // The reply starts with a short status and a short record count; the short loop
            // counter matches that count.
            short status = NativeConnection.readShort(dataStream);
            short resultCount = NativeConnection.readShort(dataStream);

            switch (status) {
                case 1:
                    this.messageBox.openMessage(ISFramework.getStringArray("vendor_search_short_word"), ISFramework.getString(""));
                    return false;
                case 2:
                    this.messageBox.openMessage(ISFramework.getStringArray("server_busy"), ISFramework.getString(""));
                    return false;
                default:
                    // Every field of a record is read before any check, so skipped records still
                    // leave the stream positioned at the next one.
                    for (short i = 0; i < resultCount; i++) {
                        Candidate candidate = new Candidate(this, (byte) 0);
                        candidate.stallId = NativeConnection.readIntValue(dataStream);
                        candidate.ownerId = NativeConnection.readIntValue(dataStream);
                        candidate.name = NativeConnection.readString(dataStream);
                        candidate.label = NativeConnection.readString(dataStream);
                        Item item = new Item();
                        item.setItemId(NativeConnection.readIntValue(dataStream));
                        item.setSlots(new int[] {
                                NativeConnection.readIntValue(dataStream),
                                NativeConnection.readIntValue(dataStream)});
                        item.setSlotCount(NativeConnection.readShort(dataStream));
                        item.setAttack(NativeConnection.readShort(dataStream));
                        item.setDefense(NativeConnection.readShort(dataStream));
                        item.setRefineLevel(NativeConnection.readByte(dataStream));
                        item.setStar(NativeConnection.readShort(dataStream));
                        item.setAttributes(NativeConnection.readByte(dataStream));
                        // This value is shown as the selling price and multiplied by the quantity
                        // in the purchase total.
                        candidate.level = NativeConnection.readIntValue(dataStream);

                        ItemData itemData = NativeConnection.getItem(item.getItemId());
                        if (itemData != null) {
                            item.setName(itemData.name);
                            item.setComment(itemData.comment);
                            item.setCategory(itemData.category);
                            item.setPrice(itemData.price);
                            // The cast keeps only the low 8 bits of the flags; 0x80000008 becomes
                            // 0x08.
                            item.setFlags((byte) itemData.flags);
                            candidate.unit = item;

                            // A stall is dropped when its owner id is matched by isIgnoredItem or
                            // appears in BlacklistMenu.
                            if (!isIgnoredItem(candidate.ownerId)) {
                                if (!BlacklistMenu.containsId(candidate.ownerId)) {
                                    this.allStalls.add(candidate);
                                }
                            }
                        }
                    }
            }
        } catch (Exception e) {
        }

        // Sorts by name with the -1 direction that resetSortOrder set above, without toggling it.
        this.sortStalls(0);
        return true;
    }

    /**
     * Draws the header texts and the seven sort buttons in the current colours. The search label
     * is dimmed while canSearch() is false. When sorting is disabled, selectedColor keeps its
     * dimmed value, so the active button is dimmed like the others; when enabled, the active one
     * gets its own colour.
     */
    private void drawSortButtons() {
        int selectedColor = -7829368;
        GlGraphics.setDrawColor(-1);
        GlGraphics.partsHeight(this.ssaFiles[0], "back_str");
        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), this.ssaFiles[0], "back_center");
        GlGraphics.partsHeight(this.ssaFiles[0], "itemname_str");
        GlGraphics.drawPartTextLeft(this.searchKeyword, this.ssaFiles[0], "itemname_str");

        if (!this.canSearch()) {
            GlGraphics.setDrawColor(-7829368);
        }

        GlGraphics.partsHeight(this.ssaFiles[0], "button_search_str");
        GlGraphics.drawPartTextCentered(ISFramework.getString("vendor_search_start"), this.ssaFiles[0], "button_search_center");
        GlGraphics.setDrawColor(-1);
        int otherColor;

        if (!this.canSort()) {
            otherColor = -7829368;
        } else {
            selectedColor = -16711936;
            otherColor = -1;
        }

        int i;

        for (i = 0; i < this.sortNames.length; i++) {
            if (i == this.sortType) {
                GlGraphics.setDrawColor(selectedColor);
            } else {
                GlGraphics.setDrawColor(otherColor);
            }

            GlGraphics.partsHeight(this.ssaFiles[0], "button_sort_str" + i);
            GlGraphics.drawPartTextCentered(this.sortNames[i] + (this.sortDirections[i] == 1 ? "" : ""), this.ssaFiles[0], "button_sort_center" + i);
        }

        GlGraphics.setDrawColor(-1);
    }

    /**
     * Draws the purchase confirmation, pairing label n and value n with part search_buy_centern.
     * The total is price times quantity plus a fixed 10000; for example, a price of 2500 and a
     * quantity of 3 give 17500, and with 20000 money the remainder shown is 2500. When money is
     * short, the total is drawn in a warning colour, the not-enough-money text replaces the
     * confirmation lines, and the yes button is dimmed.
     */
    private void drawBuyDialog() {
        String[] labels = new String[]{
                ISFramework.getString("stall_item_name"),
                ISFramework.getString("vendor_price"),
                ISFramework.getString("vendor_num"),
                ISFramework.getString("vendor_commission"),
                ISFramework.getString("vendor_total"),
                ISFramework.getString("vendor_money"),
                ISFramework.getString("vendor_after_money")
        };

        Candidate stall = this.shownStalls.get(this.selectedIndex);
        int total = stall.level * this.buyCount + 10000;
        String quantitySuffix = "";

        // For items that are not equippable, getSlotCount() is the stock that the quantity buttons
        // cycle within, and it is shown after the quantity.
        if (!stall.unit.isEquippable()) {
            quantitySuffix = "(" + stall.unit.getSlotCount() + ")";
        }

        String[] values = new String[]{
                " " + stall.unit.getDecoratedName(),
                String.format("", stall.level) + "",
                String.format("", this.buyCount) + ISFramework.getString("sendmes_quantity") + quantitySuffix,
                String.format("", 10000) + "",
                String.format("", total) + "",
                String.format("", PlayerAvatar.getInstance().getMoney()) + "",
                String.format("", PlayerAvatar.getInstance().getMoney() - total) + ""
        };

        NativeUImanager.gotoFrame(this.ssaFiles[2], 7);
        NativeUImanager.drawSsaOne(this.ssaFiles[2]);
        int fontSize = GlGraphics.getFontSize();

        for (int i = 0; i < labels.length; i++) {
            String partName = "search_buy_center" + i;
            int[] position = NativeUImanager.getPartsPosition(this.ssaFiles[2], partName);
            // Labels are right-aligned half a font size left of the part, a colon is centred on
            // it, and values are right-aligned nine font sizes to its right.
            GlGraphics.drawTextRight(labels[i], position[0] - fontSize / 2, position[1]);
            GlGraphics.drawPartTextCentered(":", this.ssaFiles[2], partName);

            switch (i) {
                case 0:
                    GlGraphics.setDrawColor(stall.unit.getNameColor());
                    GlGraphics.drawText(values[i], position[0], position[1]);
                    GlGraphics.setDrawColor(-1);
                    break;
                case 4:
                    if (this.isMoneyShort()) {
                        GlGraphics.setDrawColor(-65536);
                    }

                    GlGraphics.drawTextRight(values[i], position[0] + fontSize * 9, position[1]);
                    GlGraphics.setDrawColor(-1);
                    break;
                default:
                    GlGraphics.drawTextRight(values[i], position[0] + fontSize * 9, position[1]);
            }
        }

        if (this.isMoneyShort()) {
            GlGraphics.partsHeight(this.ssaFiles[2], "search_buy_center7");
            GlGraphics.drawPartTextCentered(ISFramework.getString("island_not_enough_money"), this.ssaFiles[2], "search_buy_center7");
        } else {
            GlGraphics.partsHeight(this.ssaFiles[2], "search_buy_center7");
            GlGraphics.drawPartTextCentered(ISFramework.getString("vendor_search_buy_final_ok"), this.ssaFiles[2], "search_buy_center7");
            GlGraphics.partsHeight(this.ssaFiles[2], "search_buy_center8");
            GlGraphics.drawPartTextCentered(ISFramework.getString("are_you_ok"), this.ssaFiles[2], "search_buy_center8");
        }

        if (this.isMoneyShort()) {
            GlGraphics.setDrawColor(-7829368);
        }

        GlGraphics.partsHeight(this.ssaFiles[2], "dialog_button_str0");
        GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), this.ssaFiles[2], "dialog_button_center0");
        GlGraphics.setDrawColor(-1);
        GlGraphics.partsHeight(this.ssaFiles[2], "dialog_button_str1");
        GlGraphics.drawPartTextCentered(ISFramework.getString(""), this.ssaFiles[2], "dialog_button_center1");
    }

    /**
     * Uses the same total formula as drawBuyDialog; handleTouch refuses the purchase button while
     * this returns true.
     */
    private boolean isMoneyShort() {
        Candidate stall = this.shownStalls.get(this.selectedIndex);
        int total = stall.level * this.buyCount + 10000;
        int remaining = PlayerAvatar.getInstance().getMoney() - total;
        return remaining < 0;
    }

    /**
     * Draws the detail panel for shownStalls[selectedIndex] in frame frameIndex of ssaFiles[1]. If
     * the index is past the end of the list, it logs a diagnostic line and returns to STATE_NONE
     * instead of drawing.
     */
    private void drawItemInfo() {

        if (this.shownStalls.size() <= this.selectedIndex) {
            NativeConnection.addLog("VendroSearchError:" + this.searchKeyword + "," + this.nextState.ordinal() + "," + this.shownStalls.size() + "," + this.selectedIndex + "," + this.frameIndex + "," + this.sortType);
            this.nextState = AutoBuyState.STATE_NONE;
        } else {
            NativeUImanager.gotoFrame(this.ssaFiles[1], this.frameIndex);
            NativeUImanager.drawSsaOne(this.ssaFiles[1]);
            Candidate stall = this.shownStalls.get(this.selectedIndex);
            String[] infoTexts;

            if (stall.unit.isEquippable()) {
                infoTexts = buildStallRowTexts(stall);
            } else {
                // Items that are not equippable get the same 12 positions with blanks, so the
                // name, stall, owner and money lines land in the same parts as in
                // buildStallRowTexts.
                infoTexts = new String[]{
                        stall.unit.getNameWithRefine(),
                        ISFramework.getString("vendor_search_sort_sell") + ":" + String.format("", stall.level),
                        "" + stall.unit.getCategoryName() + "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ISFramework.getString("vendor_search_stall_name") + stall.label,
                        ISFramework.getString("vendor_search_stall_chara") + stall.name,
                        ISFramework.getString("venderbuy_money") + ":" + String.format("", PlayerAvatar.getInstance().getMoney())
                };
            }

            int i;

            for (i = 0; i < infoTexts.length; i++) {
                GlGraphics.partsHeight(this.ssaFiles[1], "info_str" + i);
                // Empty-slot entries are found by comparing against the localized label and drawn
                // dimmed.
                if (infoTexts[i].equals(ISFramework.getString("vendor_search_empty_slot"))) {
                    GlGraphics.setDrawColor(-7829368);
                    GlGraphics.drawPartTextLeft(infoTexts[i], this.ssaFiles[1], "info_str" + i);
                    GlGraphics.setDrawColor(-1);
                } else {
                    GlGraphics.drawPartTextLeft(infoTexts[i], this.ssaFiles[1], "info_str" + i);
                }
            }

            int[] descPosition = NativeUImanager.getPartsPosition(this.ssaFiles[1], "desc_str");
            String[] comments = stall.unit.getComments();
            GlGraphics.setDrawColor(-1);

            for (i = 0; i < comments.length; i++) {
                int x = i % 2 == 0 ? descPosition[0] : (int) (descPosition[2] - GlGraphics.measureText(comments[i]));
                int y = descPosition[1] + i / 2 * (descPosition[3] - descPosition[1]) / 2;
                GlGraphics.drawText(comments[i], x, y);
            }

            // Frame 3 has three buttons (purchase, island, cancel), and the purchase label is
            // dimmed when the bag is full. Other frames have two buttons, so the button indices
            // shift, and handleTouch uses the same mapping.
            if (this.frameIndex == 3) {
                if (ItemInventory.getInstance().isFull()) {
                    GlGraphics.setDrawColor(-7829368);
                }

                GlGraphics.partsHeight(this.ssaFiles[1], "dialog_button_str0");
                GlGraphics.drawPartTextCentered(ISFramework.getString("vendor_purchase"), this.ssaFiles[1], "dialog_button_center0");
                GlGraphics.setDrawColor(-1);
                GlGraphics.partsHeight(this.ssaFiles[1], "dialog_button_str1");
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_go_island"), this.ssaFiles[1], "dialog_button_center1");
                GlGraphics.partsHeight(this.ssaFiles[1], "dialog_button_str2");
                GlGraphics.drawPartTextCentered(ISFramework.getString("cancel"), this.ssaFiles[1], "dialog_button_center2");
            } else {
                GlGraphics.partsHeight(this.ssaFiles[1], "dialog_button_str0");
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_go_island"), this.ssaFiles[1], "dialog_button_center0");
                GlGraphics.partsHeight(this.ssaFiles[1], "dialog_button_str1");
                GlGraphics.drawPartTextCentered(ISFramework.getString("cancel"), this.ssaFiles[1], "dialog_button_center1");
            }
        }
    }

    /**
     * A search needs a keyword other than the placeholder text and no pending wait.
     */
    private boolean canSearch() {
        return !this.searchKeyword.equals(ISFramework.getString("vendor_search_tap_item_name")) && !this.isWaiting();
    }

    /**
     * Reopens waitBox with a fresh connecting text on each call while waiting. dotCount cycles
     * through 0 to 3 each 1000 of elapsedTime; at 1600 it is 600 / 250 = 2.
     */
    private void updateWaitAnimation() {
        if (this.isWaiting()) {
            int dotCount = this.elapsedTime % 1000 / 250;
            String prefix = "";

            for (int i = 0; i < dotCount; i++) {
                prefix = prefix + "";
            }

            prefix = prefix + ISFramework.getString("connect");

            for (int i = 0; i < dotCount; i++) {
                prefix = prefix + "";
            }

            this.waitBox.openChoices(new String[]{"", prefix});
            this.waitBox.setFlags(1);
        }
    }

    /**
     * In the listed states, waiting lasts while either timer is positive, so the overlay stays up
     * until pollTimer runs out even after a reply has set timeoutTimer to 0. Other states never
     * count as waiting.
     */
    private boolean isWaiting() {
        switch (this.state) {
            case STATE_NONE:
            case STATE_WAIT_SEARCH:
            case STATE_WAIT_WAIT_STAR_ABILITY:
            case STATE_BUY_GET_STALL_INFO:
            case STATE_BUY_GET_STALL_ERR:
            case STATE_BUY_SEND_BUY_ITEM:
                return this.pollTimer > 0 || this.timeoutTimer > 0;
            default:
                return false;
        }
    }

    /**
     * Starts a request wait: 2000 of minimum overlay time and 30000 until timeout. The animation
     * is refreshed at once, so the overlay appears in the same frame as the request.
     */
    private void resetTimers() {
        this.pollTimer = 2000;
        this.elapsedTime = 0;
        this.timeoutTimer = 30000;
        this.updateWaitAnimation();
    }

    /**
     * Reads the allow or deny list from stall.zip, taking the first comma-separated column of each
     * line as an item id after removing carriage returns. A line that does not parse as an integer
     * throws, which stops reading; ids read before it are kept and the error is logged.
     */
    private void loadWhiteList() {
        try {
            byte[] data = NativeUnzip.getZipedFile("stall.zip", "stall/" + (GameConfig.useStallWhiteList == 1 ? "WhiteList" : "BlackList") + "");

            if (data.length == 0) {
                Log.e("TEST", "data.length==0");
            } else {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                String line;
                while ((line = reader.readLine()) != null) {
                    String[] columns = line.replaceAll("\r", "").split(",");
                    this.whiteListIds.add(Integer.valueOf(columns[0]));
                }

                reader.close();
                stream.close();
            }
        } catch (Exception e) {
            Log.e("TEST", e.getMessage());
        }
    }

    /**
     * Name, star and sell start at -1, and the rest start at 1. Because a tap flips the sign
     * before sorting, the first tap on sort 1 sorts with -1. sortType -1 clears the highlight
     * until the next sortStalls call.
     */
    private void resetSortOrder() {
        this.sortDirections[0] = -1;
        this.sortDirections[1] = 1;
        this.sortDirections[2] = 1;
        this.sortDirections[3] = 1;
        this.sortDirections[4] = 1;
        this.sortDirections[5] = -1;
        this.sortDirections[6] = -1;
        this.sortType = -1;
    }

    /**
     * Sorting needs at least two results and no pending wait.
     */
    private boolean canSort() {
        return this.allStalls.size() > 1 && !this.isWaiting();
    }

    /**
     * Parses a star-ability search reply in the same record format as loadSearchResults, with the
     * same reset and status handling. The one addition is a filter on category names when
     * starPattern is set.
     */
    private boolean loadStarAbilityResults() {
        this.allStalls.clear();
        this.shownStalls.clear();
        this.listScroll.resetTouch();
        this.resetSortOrder();
        this.selectedIndex = -1;

        try {
            byte[] bytes = NativeConnection.getStallVendorSearchResult();
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(stream);
            short status = NativeConnection.readShort(dataStream);
            short resultCount = NativeConnection.readShort(dataStream);

            switch (status) {
                case 1:
                    this.messageBox.openMessage(ISFramework.getStringArray("vendor_search_short_word"), ISFramework.getString(""));
                    return false;
                case 2:
                    this.messageBox.openMessage(ISFramework.getStringArray("server_busy"), ISFramework.getString(""));
                    return false;
                default:
                    Pattern pattern = null;

                    if (this.starPattern != null) {
                        // Flag 2 is Pattern.CASE_INSENSITIVE; starPattern is the player's text and
                        // is compiled as a regular expression, not quoted.
                        pattern = Pattern.compile(this.starPattern, 2);
                    }

                    for (short i = 0; i < resultCount; i++) {
                        Candidate candidate = new Candidate(this, (byte) 0);
                        candidate.stallId = NativeConnection.readIntValue(dataStream);
                        candidate.ownerId = NativeConnection.readIntValue(dataStream);
                        candidate.name = NativeConnection.readString(dataStream);
                        candidate.label = NativeConnection.readString(dataStream);
                        Item item = new Item();
                        item.setItemId(NativeConnection.readIntValue(dataStream));
                        item.setSlots(new int[]{NativeConnection.readIntValue(dataStream), NativeConnection.readIntValue(dataStream)});
                        item.setSlotCount(NativeConnection.readShort(dataStream));
                        item.setAttack(NativeConnection.readShort(dataStream));
                        item.setDefense(NativeConnection.readShort(dataStream));
                        item.setRefineLevel(NativeConnection.readByte(dataStream));
                        item.setStar(NativeConnection.readShort(dataStream));
                        item.setAttributes(NativeConnection.readByte(dataStream));
                        candidate.level = NativeConnection.readIntValue(dataStream);
                        ItemData itemData = NativeConnection.getItem(item.getItemId());
                        if (itemData != null) {
                            item.setName(itemData.name);
                            item.setComment(itemData.comment);
                            item.setCategory(itemData.category);
                            item.setPrice(itemData.price);
                            item.setFlags((byte) itemData.flags);
                            candidate.unit = item;

                            // matches() requires the whole category name to match, so a stall is
                            // kept only when the pattern covers its full category name; stalls
                            // that do not match are dropped.
                            if (pattern != null && !pattern.matcher(item.getCategoryName()).matches()) {
                                AppConstants.getFiveValue();
                            } else if (!isIgnoredItem(candidate.ownerId)) {
                                if (!BlacklistMenu.containsId(candidate.ownerId)) {
                                    this.allStalls.add(candidate);
                                }
                            }
                        }
                    }
            }
        } catch (Exception e) {

        }

        this.sortStalls(0);
        return true;
    }

    /**
     * Loads the three layouts and puts the screen into its idle state with the placeholder
     * keyword. The scroll list is bound to parts of ssaFiles[0] with 6 visible rows. rowHeight is
     * measured from frame 1 of ssaFiles[1], where the result row lives. frameIndex is set to 2
     * here, so enablePurchase must be called after load() to take effect.
     */
    public final void load() {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, this.ssaFiles[0], this.bmpFiles[0], 2.0F);

        int i;

        for (i = 1; i < this.bmpFiles.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, this.ssaFiles[0], this.bmpFiles[i]);
        }

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, this.ssaFiles[1], this.bmpFiles[0], 1.0F);

        for (i = 1; i < this.bmpFiles.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, this.ssaFiles[1], this.bmpFiles[i]);
        }

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, this.ssaFiles[2], this.bmpFiles[0], 1.0F);

        for (i = 1; i < this.bmpFiles.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, this.ssaFiles[2], this.bmpFiles[i]);
        }

        this.allStalls.clear();
        this.shownStalls.clear();
        this.state = AutoBuyState.STATE_NONE;
        this.nextState = this.state;
        this.frameIndex = 2;
        this.searchKeyword = ISFramework.getString("vendor_search_tap_item_name");
        NativeUImanager.gotoFrame(this.ssaFiles[0], 1);
        this.listScroll.bindLayout(this.ssaFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        this.listScroll.initialize(6, TouchState.TOUCH_UP);
        NativeUImanager.gotoFrame(this.ssaFiles[1], 1);
        int[] resultPosition = NativeUImanager.getPartsPosition(this.ssaFiles[1], "result_str");
        this.rowHeight = resultPosition[3] - resultPosition[1];
        this.resetSortOrder();
        this.pollTimer = 0;
    }

    /**
     * Switches the detail panel to frame 3, which adds the purchase button; the mode argument is
     * not read.
     */
    public final void enablePurchase(int mode) {
        this.frameIndex = 3;
    }

    /**
     * Runs one frame: updates the dialogs and timers, handles the current state, applies a pending
     * state change with its entry action, and then handles the back key. FrameClock.getFps() is
     * the amount every timer moves per frame.
     */
    public final void update() {
        // The message box is not updated while the wait overlay is showing.
        if (!this.isWaiting()) {
            this.messageBox.update();
        }

        this.waitBox.update();
        this.elapsedTime += FrameClock.getFps();

        if (this.pollTimer > 0) {
            this.pollTimer -= FrameClock.getFps();
            this.updateWaitAnimation();
            // While the minimum wait runs, the list is given zero items, so it cannot be scrolled
            // or selected.
            this.listScroll.updateItemCount(0);
        }

        if (!this.isWaiting()) {
            this.waitBox.close();
        }

        switch (this.state) {
            case STATE_WAIT_SEARCH: {
                boolean finished;
                this.updateWaitAnimation();

                // Reply codes: 0 ready, 1 pending, 2 error; any other value is treated as still
                // pending. Case 1 falls into default while time remains, and the timeout is
                // reached after 30000 / step frames, for example 1875 frames at a step of 16.
                switch (NativeConnection.getStallVendorSearchState()) {
                    case 0:
                        // The "no items" message appears only when the status allowed parsing and
                        // no stall was kept.
                        if (this.loadSearchResults() && this.allStalls.isEmpty()) {
                            this.messageBox.openMessage(ISFramework.getStringArray("vendor_search_not_item"), ISFramework.getString(""));
                        }

                        finished = true;
                        break;
                    case 1:
                        this.timeoutTimer -= FrameClock.getFps();
                        if (this.timeoutTimer <= 0) {
                            this.messageBox.openMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString(""));
                            finished = true;
                            break;
                        }
                        // still waiting
                    default:
                        finished = false;
                        break;
                    case 2:
                        this.messageBox.openMessage(ISFramework.getStringArray("communi_error"), ISFramework.getString(""));
                        finished = true;
                        break;
                }

                // Clearing timeoutTimer ends the reply wait; pollTimer can still hold the overlay
                // for its remaining time.
                if (finished) {
                    this.timeoutTimer = 0;
                    this.nextState = AutoBuyState.STATE_NONE;
                }
                break;
            }
            case STATE_WAIT_WAIT_STAR_ABILITY: {
                boolean finished;
                this.updateWaitAnimation();

                switch (NativeConnection.getStallVendorSearchState()) {
                    case 0:
                        if (this.loadStarAbilityResults() && this.allStalls.isEmpty()) {
                            this.messageBox.openMessage(ISFramework.getStringArray("not_exist_vendor_star_ability"), ISFramework.getString(""));
                        }

                        finished = true;
                        break;
                    case 1:
                        this.timeoutTimer -= FrameClock.getFps();
                        if (this.timeoutTimer <= 0) {
                            this.messageBox.openMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString(""));
                            finished = true;
                            break;
                        }
                        // still waiting
                    default:
                        finished = false;
                        break;
                    case 2:
                        this.messageBox.openMessage(ISFramework.getStringArray("communi_error"), ISFramework.getString(""));
                        finished = true;
                        break;
                }

                if (finished) {
                    this.timeoutTimer = 0;
                    this.nextState = AutoBuyState.STATE_NONE;
                }
                break;
            }
            case STATE_BUY_GET_STALL_INFO: {
                this.updateWaitAnimation();
                boolean failed = false;

                // Channel 9 reports the requested shelf list: 1 pending, 2 received (it is written
                // back to 3 before moving on to the purchase), and any other value, 0 included, is
                // an error.
                switch (NativeConnection.getStallState(9)) {
                    case 1:
                        this.timeoutTimer -= FrameClock.getFps();
                        if (this.timeoutTimer <= 0) {
                            this.messageBox.openMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString(""));
                            failed = true;
                        }
                        break;
                    case 2:
                        NativeConnection.setStallState(9, 3);
                        this.nextState = AutoBuyState.STATE_BUY_SEND_BUY_ITEM;
                        break;
                    default:
                        this.messageBox.openMessage(ISFramework.getStringArray("communi_error"), ISFramework.getString(""));
                        failed = true;
                }

                if (failed) {
                    this.timeoutTimer = 0;
                    this.nextState = AutoBuyState.STATE_NONE;
                }
                break;
            }
            // After a shelf mismatch, the state returns to idle once the overlay has cleared.
            case STATE_BUY_GET_STALL_ERR:
                if (!this.isWaiting()) {
                    this.nextState = AutoBuyState.STATE_NONE;
                }
                break;
            case STATE_BUY_SEND_BUY_ITEM:
                // A positive timeoutTimer means the buy reply is still awaited; once a result
                // zeroes it, the else branch returns to idle after pollTimer has run out. A buy
                // result of 0 means success.
                if (this.timeoutTimer > 0) {
                    this.updateWaitAnimation();

                    switch (NativeConnection.getVendorItemBuyState()) {
                        case 0:
                            if (NativeConnection.getStallItemBuy() == 0) {
                                this.messageBox.openMessage(ISFramework.getStringArray("vendor_buy_item"), ISFramework.getString(""));
                            } else {
                                this.messageBox.openMessage(ISFramework.getStringArray("vendor_buy_item_error"), ISFramework.getString(""));
                            }

                            this.timeoutTimer = 0;
                            break;
                        case 1:
                            this.timeoutTimer -= FrameClock.getFps();
                            if (this.timeoutTimer <= 0) {
                                this.timeoutTimer = 0;
                                this.messageBox.openMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString(""));
                                this.nextState = AutoBuyState.STATE_NONE;
                            }
                            break;
                        case 2:
                            this.messageBox.openMessage(ISFramework.getStringArray("communi_error"), ISFramework.getString(""));
                            this.timeoutTimer = 0;
                    }
                } else if (this.pollTimer <= 0) {
                    this.nextState = AutoBuyState.STATE_NONE;
                }
                break;
            case STATE_INPUT:
                // An empty entry restores the placeholder, so canSearch() stays false until real
                // text is entered.
                if (StringUtil.isInputFinished()) {
                    this.searchKeyword = StringUtil.getInputText();

                    if (this.searchKeyword.equals("")) {
                        this.searchKeyword = ISFramework.getString("vendor_search_tap_item_name");
                    }

                    this.nextState = AutoBuyState.STATE_NONE;
                }
                break;
            case STATE_CHECK_MOVE:
                // Waits for the confirmation to close; button 0 is the confirm button opened in
                // the STATE_CHECK_MOVE entry action.
                if (!this.messageBox.isOpen()) {
                    if (this.messageBox.getSelectedButton() == 0) {
                        this.nextState = AutoBuyState.STATE_MOVE_ISLAND;
                    } else {
                        this.nextState = AutoBuyState.STATE_SELECT_ITEM;
                    }
                }
                break;
            case STATE_MOVE_ISLAND:
                this.updateWaitAnimation();

                // 0 means the island login succeeded: the stall owner's name is passed to
                // IslandStallScreen and the scene switches to IslandScene. This timeout test uses
                // < 0, and on a timeout or an error the player goes back to the detail panel
                // rather than to the list.
                switch (NativeConnection.getislandState()) {
                    case 0:
                        IslandStallScreen.setTag(this.shownStalls.get(this.selectedIndex).name);
                        SceneManager.getInstance().switchScene(new IslandScene());
                        NativeConnection.setIslandMode(2);
                        NativeConnection.setChangeCount(2);
                        this.nextState = AutoBuyState.STATE_NONE;
                        this.timeoutTimer = 0;
                        break;
                    case 1:
                        this.timeoutTimer -= FrameClock.getFps();
                        if (this.timeoutTimer < 0) {
                            this.messageBox.openMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString(""));
                            this.nextState = AutoBuyState.STATE_SELECT_ITEM;
                        }
                        break;
                    case 2:
                        // The error code from getislandError selects a row of
                        // IslandMoveMenu.ERROR_MESSAGES, and its first two lines are shown.
                        String[] errorMessages = new String[]{IslandMoveMenu.ERROR_MESSAGES[NativeConnection.getislandError()][0], IslandMoveMenu.ERROR_MESSAGES[NativeConnection.getislandError()][1]};
                        this.messageBox.openMessage(errorMessages, ISFramework.getString(""));
                        this.nextState = AutoBuyState.STATE_SELECT_ITEM;
                        this.timeoutTimer = 0;
                }
                break;
            default:
                // In idle states the scroll list gets the current result count;
                // STATE_BUY_GET_STALL_INFO has just removed a row.
                if (!this.isWaiting()) {
                    this.listScroll.updateItemCount(this.shownStalls.size());
                }
        }

        // Entry actions run once, on the frame the state changes. An action may replace nextState
        // itself, as the shelf-mismatch case does, and the value it leaves is the one copied into
        // state.
        if (this.state != this.nextState) {
            switch (this.nextState) {
                case STATE_BUY_FINAL:
                    this.buyCount = 1;
                    break;
                case STATE_BUY_GET_STALL_INFO:
                    NativeUImanager.gotoFrame(this.ssaFiles[1], 0);
                    // The target must be read before its row is removed; the removal hides the row
                    // and the cleared selection keeps drawItemInfo from using a stale index.
                    this.purchaseTarget = this.shownStalls.get(this.selectedIndex);
                    this.shownStalls.remove(this.selectedIndex);
                    this.selectedIndex = -1;
                    this.resetTimers();
                    NativeConnection.requestOtherShelfList(this.purchaseTarget.stallId);
                    break;
                case STATE_BUY_SEND_BUY_ITEM:
                    // Searches the fetched shelf for a slot matching the target. Indices start at
                    // the first category returned by findNextCategory times 100, and each empty
                    // slot raises itemCount so gaps do not shorten the scan. For example, with
                    // items at base+0 and base+2 and a count of 2, the empty base+1 raises the
                    // limit to 3, so base+2 is checked.
                    StallData shelf = NativeConnection.getOtherShelfItems();
                    int baseIndex = shelf.findNextCategory(0, true) * 100;
                    int itemCount = shelf.getItemCount();
                    short foundIndex = -1;

                    for (int i = 0; i < itemCount; i++) {
                        Item shelfItem = shelf.findItem((short) (baseIndex + i));

                        if (shelfItem == null) {
                            itemCount++;
                        } else if (shelfItem.isSameItem(this.purchaseTarget.unit) && this.purchaseTarget.level == shelf.getItemQuantity((short) (baseIndex + i)) && (shelfItem.isEquippable() || shelfItem.getSlotCount() >= this.buyCount)) {
                            this.purchaseTarget.unit.setSeed(shelfItem.getSeed());
                            foundIndex = (short) (baseIndex + i);
                            break;
                        }
                    }

                    if (foundIndex == -1) {
                        this.messageBox.openMessage(ISFramework.getStringArray("vendor_buy_item_error"), ISFramework.getString(""));
                        this.timeoutTimer = 0;
                        this.nextState = AutoBuyState.STATE_BUY_GET_STALL_ERR;
                    } else {
                        // Sends the buy with the stall id, slot index, quantity, item and price,
                        // and restarts the reply timeout that STATE_BUY_SEND_BUY_ITEM polls.
                        NativeConnection.vendorItemBuy(this.purchaseTarget.stallId, 0, foundIndex, (short) this.buyCount, this.purchaseTarget.unit, this.purchaseTarget.level);
                        this.timeoutTimer = 30000;
                    }
                    break;
                case STATE_INPUT:
                    // The text field opens empty when the keyword is still the placeholder, and
                    // prefilled otherwise.
                    if (this.searchKeyword.equals(ISFramework.getString("vendor_search_tap_item_name"))) {
                        StringUtil.openTextInput("", 1, this.inputType, -1);
                    } else {
                        StringUtil.openTextInput(this.searchKeyword, 1, this.inputType, -1);
                    }
                    break;
                case STATE_CHECK_MOVE:
                    this.messageBox.openConfirm(new String[]{String.format(ISFramework.getString("format_oter_island_login_check"), this.shownStalls.get(this.selectedIndex).name)}, ISFramework.getString("determined"), ISFramework.getString("cancel"));
                    break;
                case STATE_MOVE_ISLAND:
                    this.timeoutTimer = 30000;
                    // Logs in to the stall owner's island and records the stall id with
                    // StallManager before polling in STATE_MOVE_ISLAND.
                    NativeConnection.islandLogin(this.shownStalls.get(this.selectedIndex).ownerId, 2, "");
                    StallManager.getInstance().setStallIndex(this.shownStalls.get(this.selectedIndex).stallId);
            }

            this.state = this.nextState;
        }

        // The back key steps back one level from the purchase dialog or the detail panel and
        // clears the trigger so it is not handled again; other states leave it set.
        if (KeyState.isTriggered()) {
            switch (this.state) {
                case STATE_BUY_FINAL:
                    this.nextState = AutoBuyState.STATE_SELECT_ITEM;
                    KeyState.clearTriggered();
                    break;
                case STATE_SELECT_ITEM:
                    this.nextState = AutoBuyState.STATE_NONE;
                    KeyState.clearTriggered();
                    break;
                default:
            }
        }
    }

    /**
     * Draws the result list clipped to the scroll track, then the header, the detail or purchase
     * overlays for the current state, and finally the wait overlay or the message box.
     */
    public final void draw() {
        NativeUImanager.gotoFrame(this.ssaFiles[0], 1);
        NativeUImanager.drawSsaOne(this.ssaFiles[0]);
        int[] trackBounds = this.listScroll.getTrackBounds();
        int itemSize = this.listScroll.getItemSize();
        int stallCount = this.shownStalls.size();
        int scrollOffset = this.listScroll.getScrollOffset();
        int row = this.listScroll.getPageIndex();
        // Rows run from the first visible one up to seven rows later, capped by the result count;
        // rowEnd is at least 6, so empty row backgrounds fill the viewport. With 3 results on page
        // 0, backgrounds for rows 0 to 5 are drawn and text only for rows 0 to 2; with 20 results
        // on page 4, rows 4 to 10 are drawn.
        int visibleEnd = Math.min(row + 6 + 1, stallCount);
        GlGraphics.setViewport(trackBounds);
        NativeUImanager.gotoFrame(this.ssaFiles[1], 1);
        GlGraphics.setFontSize(this.rowHeight);
        int rowEnd = Math.max(visibleEnd, 6);

        for (; row < rowEnd; row++) {
            float x = 0.0F;
            float y = (float) (itemSize * row - scrollOffset);
            NativeUImanager.setPosition(this.ssaFiles[1], (int) (x * this.scaleX), (int) (y * this.scaleY));
            NativeUImanager.drawSsaOne(this.ssaFiles[1]);
            // The net effect of these lines: text is hidden while waiting when the state's ordinal
            // is at or below STATE_BUY_FINAL; in later states, text shows even while waiting.
            boolean showRow = this.state.ordinal() <= AutoBuyState.STATE_BUY_FINAL.ordinal();

            if (showRow && this.isWaiting()) {
                showRow = false;
            } else {
                showRow = true;
            }

            if (showRow && row < visibleEnd) {
                int[] position = NativeUImanager.getPartsPosition(this.ssaFiles[1], "result_str");
                Candidate rowStall = this.shownStalls.get(row);
                String baseName = "";
                baseName = baseName + rowStall.unit.getNameWithRefine();
                String nameText;
                String infoText;

                if (!rowStall.unit.isEquippable()) {
                    nameText = baseName + "" + rowStall.unit.getSlotCount();
                } else {
                    nameText = baseName;
                    short slotCount = rowStall.unit.getSlotCount();

                    for (int slot = 0; slot < 2 && slot < slotCount; slot++) {
                        if (rowStall.unit.getSlots()[slot] == 0) {
                            nameText = nameText + "";
                        } else {
                            nameText = nameText + "";
                        }
                    }

                    if (rowStall.unit.getStar() != 0) {
                        nameText = nameText + "";
                    }
                }

                Candidate infoStall = this.shownStalls.get(row);

                if (!infoStall.unit.isEquippable()) {
                    infoText = String.format("", "") + ISFramework.getString("vendor_search_sort_sell") + ":" + String.format("", infoStall.level);
                } else {
                    infoText = "" + ISFramework.getString("vendor_search_sort_atk");
                    infoText = infoText + String.format("", infoStall.unit.getAttack());
                    infoText = infoText + ISFramework.getString("vendor_search_sort_def");
                    infoText = infoText + String.format("", infoStall.unit.getDefense());
                    infoText = infoText + ISFramework.getString("vendor_search_sort_sell") + ":" + String.format("", infoStall.level);
                }

                // The selected row is drawn first, offset by 2 pixels in a highlight colour, and
                // the normal text drawn below lands on top of it.
                if (row == this.selectedIndex) {
                    GlGraphics.setDrawColor(-6515564);
                    GlGraphics.drawText(nameText, position[0] + 2, position[1] + 2);
                    GlGraphics.drawText(infoText, position[0] + this.rowHeight * 14 + 2, position[1] + 2);
                }

                Item rowItem = this.shownStalls.get(row).unit;

                // The name colour depends on the item: equippable items get one colour when they
                // have slots and another when they have none, category 6 gets its own colour, and
                // other items use the default.
                if (rowItem.isEquippable()) {
                    if (rowItem.getSlotCount() > 0) {
                        GlGraphics.setDrawColor(-14774017);
                    } else {
                        GlGraphics.setDrawColor(-65536);
                    }
                } else if (rowItem.getCategory() == 6) {
                    GlGraphics.setDrawColor(-16711936);
                } else {
                    GlGraphics.setDrawColor(-1);
                }

                GlGraphics.drawText(nameText, position[0], position[1]);
                Item markItem = this.shownStalls.get(row).unit;
                int markX = position[0];
                int markY = position[1];

                // For category 118, the mark's colour depends on the attack value 1 to 3; with any
                // other value, the mark keeps the name colour set above.
                if (markItem.getCategory() == 118) {
                    switch (markItem.getAttack()) {
                        case 1:
                            GlGraphics.setDrawColor(-65536);
                            break;
                        case 2:
                            GlGraphics.setDrawColor(-16711936);
                            break;
                        case 3:
                            GlGraphics.setDrawColor(-16776961);
                    }

                    GlGraphics.drawText("", markX, markY);
                }

                GlGraphics.setDrawColor(-1);
                // The info column starts 14 row heights to the right of the name.
                position[0] += this.rowHeight * 14;
                GlGraphics.drawText(infoText, position[0], position[1]);
            }
        }

        // The row layout offset and the clip region are reset before the header is drawn, so the
        // buttons are neither shifted nor clipped.
        NativeUImanager.setPosition(this.ssaFiles[1], 0, 0);
        GlGraphics.resetViewport();
        GlGraphics.setDrawColor(-1);
        this.drawSortButtons();

        // The purchase dialog is drawn over the detail panel, which stays visible beneath it.
        switch (this.state) {
            case STATE_BUY_FINAL:
                this.drawItemInfo();
                this.drawBuyDialog();
                break;
            case STATE_SELECT_ITEM:
                this.drawItemInfo();
        }

        if (this.isWaiting()) {
            this.waitBox.draw();
        } else {
            this.messageBox.draw();
        }
    }

    /**
     * Returns TOUCH_RETURN when the back part is pressed in STATE_NONE, and TOUCH_NONE otherwise.
     * Touches are ignored while waiting, and an open message box takes them before the screen
     * does.
     */
    public final TouchMode handleTouch() {
        if (this.isWaiting()) {
            return TouchMode.TOUCH_NONE;
        } else {
            // Handle message box touch
            if (this.messageBox.isOpen()) {
                this.messageBox.handleTouch();
                return TouchMode.TOUCH_NONE;
            }

            switch (this.state) {
                case STATE_NONE: {
                    NativeUImanager.gotoFrame(this.ssaFiles[0], 1);
                    int touchCount = NativeUImanager.updateTouchParts(this.ssaFiles[0]);

                    // partNames holds name/action pairs, so touchCount counts entries and the loop
                    // steps by 2; only DOWN actions are handled.
                    for (int i = 0; i < touchCount; i += 2) {
                        String partName = NativeUImanager.partNames[i];

                        if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                            if (partName.equals("back_hit")) {
                                ISFramework.consumeTouch(i);
                                return TouchMode.TOUCH_RETURN;
                            }

                            if (partName.equals("itemname_hit")) {
                                ISFramework.consumeTouch(i);
                                this.nextState = AutoBuyState.STATE_INPUT;

                                return TouchMode.TOUCH_NONE;
                            }

                            if (partName.equals("button_search_hit")) {
                                // When a search is not allowed, the touch is left unconsumed and
                                // nothing happens.
                                if (this.canSearch()) {
                                    ISFramework.consumeTouch(i);
                                    this.searchKeyword = this.searchKeyword.replaceAll("", "");

                                    // Handle star ability search mode (prefix check)
                                    if (GameConfig.starAbilitySearch == 1 && this.searchKeyword.replaceAll("", "@").startsWith("@")) {
                                        this.hitIds.clear();
                                        this.missIds.clear();
                                        this.starPattern = null;
                                        String[] words = this.searchKeyword.replace("", "@").replace("@", "").replaceAll("", " ").split(" ");

                                        if (words.length != 0) {
                                            WarpController.getInstance().getStateCopy();
                                            int abilityId = GameState.findStarAbilityId(words[0]);

                                            AppConstants.getFiveValue();

                                            String abilityName = words[0];
                                            int wordCount = words.length;

                                            // Tries the longest phrase first and drops the last
                                            // word until an ability id is found. For
                                            // ["Power","Up","3"], "Power Up 3" fails, then "Power
                                            // Up" succeeds with wordCount 2, and "3" is left for
                                            // the level. If no phrase matches, the loop ends at
                                            // wordCount 0 with abilityId 0.
                                            if (wordCount > 1) {
                                                while (wordCount > 0) {
                                                    abilityName = words[0];

                                                    for (int j = 1; j < wordCount; j++) {
                                                        abilityName = abilityName + " " + words[j];
                                                    }

                                                    WarpController.getInstance().getStateCopy();
                                                    abilityId = GameState.findStarAbilityId(abilityName);

                                                    if (abilityId != 0) {
                                                        break;
                                                    }

                                                    wordCount--;
                                                }
                                            } else {
                                                wordCount = 1;
                                            }

                                            if (abilityId == 0) {
                                                this.messageBox.openMessage(ISFramework.getStringArray("not_exist_star_ability"), ISFramework.getString(""));
                                                return TouchMode.TOUCH_NONE;
                                            }

                                            int starLevel = -1;

                                            // A remaining word that is a single digit 1 to 5,
                                            // after width conversion, becomes the star level; any
                                            // other non-empty word becomes starPattern, and the
                                            // last such word wins.
                                            for (int k = wordCount; k < words.length; k++) {
                                                if (words[k].length() != 0) {
                                                    String levelText = StringUtil.convertCharType(words[k], '0', new char[0]);
                                                    Pattern levelPattern = Pattern.compile("[1-5]");
                                                    Matcher matcher = levelPattern.matcher(levelText);

                                                    if (levelText.length() == 1 && matcher.find()) {
                                                        starLevel = Integer.parseInt(levelText);
                                                    } else {
                                                        this.starPattern = levelText;
                                                    }
                                                }
                                            }

                                            // Without a level, the request covers abilityId
                                            // through abilityId + 4. With level n, both bounds are
                                            // abilityId + n - 1: the pre-decrement runs before the
                                            // second argument is evaluated, so abilityId 200 with
                                            // level 3 requests 202 to 202.
                                            if (starLevel == -1) {
                                                NativeConnection.getStallVendorSearchDataWithStarAbility(abilityId, abilityId + 4);
                                            } else {
                                                NativeConnection.getStallVendorSearchDataWithStarAbility(--starLevel + abilityId, starLevel + abilityId);
                                            }

                                            this.resetTimers();
                                            this.nextState = AutoBuyState.STATE_WAIT_WAIT_STAR_ABILITY;
                                            return TouchMode.TOUCH_NONE;
                                        } else {
                                            this.messageBox.openMessage(ISFramework.getStringArray("not_exist_star_ability"), ISFramework.getString(""));
                                        }
                                    } else {
                                        this.hitIds.clear();
                                        this.missIds.clear();

                                        // Local item search resolves the keyword to item ids on
                                        // the device, then asks the server for stalls by id.
                                        // detectScriptFlags must run before searchByName, which
                                        // reads the flags.
                                        if (GameConfig.localItemSearch == 1) {
                                            String normalized = StringUtil.normalizeKeyword(this.searchKeyword);
                                            this.detectScriptFlags(normalized);
                                            this.searchByName(normalized);

                                            ArrayList<Integer> candidates;

                                            // Exact name hits are preferred; the partial matches
                                            // are used only when there is no exact hit.
                                            if (this.hitIds.size() > 0) {
                                                candidates = this.hitIds;
                                            } else {
                                                candidates = this.missIds;
                                            }

                                            if (candidates.size() > 0 && !hasUntradeableItem(candidates)) {
                                                this.messageBox.openMessage(ISFramework.getStringArray("vendor_search_not_trade_item"), ISFramework.getString(""));
                                                return TouchMode.TOUCH_NONE;
                                            }

                                            candidates = this.filterTradeableItems(candidates);

                                            if (candidates.size() == 0) {
                                                this.messageBox.openMessage(ISFramework.getStringArray("not_exist_item"), ISFramework.getString(""));
                                                return TouchMode.TOUCH_NONE;
                                            }

                                            // More than 5 candidate ids are refused, and the
                                            // player is asked for a longer keyword.
                                            if (candidates.size() > 5) {
                                                this.messageBox.openMessage(ISFramework.getStringArray("vendor_search_short_word"), ISFramework.getString(""));
                                                return TouchMode.TOUCH_NONE;
                                            } else {
                                                this.requestSearchByItemIds(candidates);
                                                return TouchMode.TOUCH_NONE;
                                            }
                                        }

                                        // Without local item search, the raw keyword goes to the
                                        // server.
                                        NativeConnection.getStallVendorSearchData(this.searchKeyword);
                                        this.resetTimers();
                                        this.nextState = AutoBuyState.STATE_WAIT_SEARCH;
                                    }

                                    return TouchMode.TOUCH_NONE;
                                }

                                return TouchMode.TOUCH_NONE;
                            }

                            if (this.canSort()) {
                                for (int j = 0; j < this.sortNames.length; j++) {
                                    if (partName.equals("button_sort_hit" + j)) {
                                        ISFramework.consumeTouch(i);
                                        // The sign is flipped before sorting, so each tap reverses
                                        // the order of that column.
                                        this.sortDirections[j] *= -1;
                                        this.sortStalls(j);

                                        return TouchMode.TOUCH_NONE;
                                    }
                                }
                            }
                        }
                    }

                    this.listScroll.handleTouchEvents(this.shownStalls.size());

                    // A changed list selection opens the detail panel for that row.
                    if (this.listScroll.isChanged()) {
                        this.selectedIndex = this.listScroll.getSelectedIndex();
                        this.nextState = AutoBuyState.STATE_SELECT_ITEM;
                    }

                    return TouchMode.TOUCH_NONE;
                }
                case STATE_SELECT_ITEM: {
                    NativeUImanager.gotoFrame(this.ssaFiles[1], this.frameIndex);
                    int touchCount = NativeUImanager.updateTouchParts(this.ssaFiles[1]);

                    for (int i = 0; i < touchCount; i += 2) {
                        String partName = NativeUImanager.partNames[i];

                        if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                            // The button indices follow the layout drawn by drawItemInfo for this
                            // frame.
                            if (this.frameIndex == 3) {
                                if (partName.equals("dialog_button_hit0")) {
                                    ISFramework.consumeTouch(i);

                                    // A full bag shows a message instead of opening the purchase
                                    // dialog.
                                    if (ItemInventory.getInstance().isFull()) {
                                        this.messageBox.openMessage(ISFramework.getStringArray("vendor_bag_max"), ISFramework.getString(""));
                                    } else {
                                        // The dialog layout is moved back to the origin before it
                                        // is shown.
                                        NativeUImanager.setPosition(this.ssaFiles[2], 0, 0);
                                        this.nextState = AutoBuyState.STATE_BUY_FINAL;
                                    }
                                } else {
                                    if (partName.equals("dialog_button_hit1")) {
                                        ISFramework.consumeTouch(i);
                                        this.nextState = AutoBuyState.STATE_CHECK_MOVE;

                                        return TouchMode.TOUCH_NONE;
                                    }

                                    if (partName.equals("dialog_button_hit2")) {
                                        ISFramework.consumeTouch(i);
                                        this.nextState = AutoBuyState.STATE_NONE;

                                        return TouchMode.TOUCH_NONE;
                                    }
                                }
                            } else {
                                if (partName.equals("dialog_button_hit0")) {
                                    ISFramework.consumeTouch(i);
                                    this.nextState = AutoBuyState.STATE_CHECK_MOVE;

                                    return TouchMode.TOUCH_NONE;
                                }

                                if (partName.equals("dialog_button_hit1")) {
                                    ISFramework.consumeTouch(i);
                                    this.nextState = AutoBuyState.STATE_NONE;

                                    return TouchMode.TOUCH_NONE;
                                }
                            }
                        }
                    }

                    return TouchMode.TOUCH_NONE;
                }
                case STATE_BUY_FINAL: {
                    NativeUImanager.gotoFrame(this.ssaFiles[2], 7);
                    int touchCount = NativeUImanager.updateTouchParts(this.ssaFiles[2]);

                    for (int i = 0; i < touchCount; i += 2) {
                        String partName = NativeUImanager.partNames[i];

                        if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                            Candidate stall = this.shownStalls.get(this.selectedIndex);

                            // Quantity buttons work only for non-equippable stock above 1 and wrap
                            // around; with a stock of 5, plus from 5 gives 1 and minus from 1
                            // gives 5.
                            if (!stall.unit.isEquippable() && stall.unit.getSlotCount() > 1) {
                                if (partName.equals("minus_hit")) {
                                    ISFramework.consumeTouch(i);
                                    this.buyCount--;

                                    if (this.buyCount <= 0) {
                                        this.buyCount = stall.unit.getSlotCount();
                                    }

                                    return TouchMode.TOUCH_NONE;
                                }

                                if (partName.equals("plus_hit")) {
                                    ISFramework.consumeTouch(i);
                                    this.buyCount++;

                                    if (this.buyCount > stall.unit.getSlotCount()) {
                                        this.buyCount = 1;
                                    }

                                    return TouchMode.TOUCH_NONE;
                                }
                            }

                            if (partName.equals("dialog_button_hit0")) {
                                // When money is short, the touch is not consumed and the dialog
                                // stays open.
                                if (!this.isMoneyShort()) {
                                    ISFramework.consumeTouch(i);
                                    this.nextState = AutoBuyState.STATE_BUY_GET_STALL_INFO;

                                    return TouchMode.TOUCH_NONE;
                                }
                            } else if (partName.equals("dialog_button_hit1")) {
                                ISFramework.consumeTouch(i);
                                this.nextState = AutoBuyState.STATE_SELECT_ITEM;

                                return TouchMode.TOUCH_NONE;
                            }
                        }
                    }

                    return TouchMode.TOUCH_NONE;
                }
            }

            return TouchMode.TOUCH_NONE;
        }
    }

    /**
     * Clears the result lists and caches and frees the three layouts. The allow/deny list is
     * filled only by the constructor, so after this call it stays empty if the same instance is
     * loaded again.
     */
    public final void release() {
        if (this.stringCache != null) {
            this.stringCache.clear();
        }

        if (this.missIds != null) {
            this.missIds.clear();
        }

        if (this.shownStalls != null) {
            this.shownStalls.clear();
        }

        if (this.allStalls != null) {
            this.allStalls.clear();
        }

        if (this.whiteListIds != null) {
            this.whiteListIds.clear();
        }

        if (this.variantCache != null) {
            this.variantCache.clear();
        }

        if (this.idCache != null) {
            this.idCache.clear();
            this.idCache = null;
        }

        if (this.nameIdMap != null) {
            this.nameIdMap.clear();
            this.nameIdMap = null;
        }

        this.purchaseTarget = null;
        NativeUImanager.deleteSsaFile(this.ssaFiles[0]);
        NativeUImanager.deleteSsaFile(this.ssaFiles[1]);
        NativeUImanager.deleteSsaFile(this.ssaFiles[2]);
    }
}
