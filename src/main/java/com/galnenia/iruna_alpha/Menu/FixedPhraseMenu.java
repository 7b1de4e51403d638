/*
 * Runs the fixed-phrase screen: a browse page of 6 slots on each of 10 pages, an edit panel, and
 * yes/no confirmations. Phrases live in a map keyed 1 to 60 and are saved to a per-character UTF-8
 * text file. The single instance is built at class load, where initialize loads the layouts, finds
 * or creates the save file and reads it back through loadEntries. handleInput reacts to touched
 * parts and mostly records a pending state in nextState, which update commits only at its end
 * after polling dialogs and text input; draw renders the browse page plus the overlay for the
 * current state. Other code can query slots and say one through speakTemplate, which shares a
 * two-second cooldown with the Speak button.
 */
package com.galnenia.iruna_alpha.Menu;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Pair;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.ChatCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class FixedPhraseMenu {
    // 定型文の一覧・編集画面。内容はキャラクターごとの txt ファイルに保存する。

    // 定型文のページ数
    private static final int TEMPLATE_PAGE_COUNT = 10;

    // 1ページあたりの定型文数
    private static final int TEMPLATE_SLOT_COUNT = 6;

    /**
     * Layouts: index 0 is the browse screen, 1 the edit panel, and 2 a macro-list row drawn once
     * per entry. Index 2 is loaded and deleted only when GameConfig.macroListEnabled is 1.
     */
    private static final String[] ssaFiles = {
        "/ui/textediter.dat",
        "/ui/textediter_sub.dat",
        "/ui/macrolist.dat"
    };
    /**
     * Arrow animations that initialize places over the page buttons of ssaFiles[0] and that update
     * advances by the frame delta.
     */
    private static final String[] animFiles = {
        "/ui/arrow_anime1.dat",
        "/ui/arrow_anime2.dat"
    };
    /**
     * Each layout is loaded with partFiles[0] and then given partFiles[1] through AddBmpFile.
     */
    private static final String[] partFiles = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat"
    };

    /**
     * Created eagerly, so the constructor and initialize run when the class is first initialised,
     * and they call the framework strings, the player avatar and storage at that point.
     */
    private static FixedPhraseMenu instance = new FixedPhraseMenu();

    // 名称の最大文字数
    private final int maxNameLength = 16;

    private final int lineCount = 7;

    // 一覧で省略表示する文字数
    private final int maxTitleLength = 5;
    /**
     * Bodies longer than this are shown in the list as their first 14 characters plus an ellipsis.
     */
    private final int maxPreviewLength = 14;

    /**
     * Values taken by currentState and nextState; update and handleInput switch on them, and draw
     * uses them to pick the overlay.
     */
    private final int stateBrowse = 0;        // 閲覧中
    private final int stateEdit = 1;          // 編集画面中
    private final int stateDelete = 2;        // 削除確認中
    private final int statePaste = 3;         // 貼り付け確認中
    private final int stateSpeak = 4;         // 名称入力中
    private final int stateTitleInput = 5;    // 本文入力中
    private final int stateLoadEquip = 6;     // 装備読込確認中

    private final int speakCooldownMillis = 2000;

    /**
     * Starts as a path prefix and becomes the full path of the chosen FixedPhraseN.txt in
     * initialize; saveEntries and loadEntries both use it.
     */
    private String saveFilePath;
    /**
     * 300 when extended phrases are on, 112 otherwise. It is set before loadEntries so that loaded
     * bodies are cut to it.
     */
    private int maxTextLength;

    /**
     * currentState drives this frame's behaviour; nextState collects the transition requested by
     * input or a dialog and is copied over at the end of update.
     */
    private int currentState;
    private int nextState;
    /**
     * One dialog serves the delete, paste and equipment-load confirmations; the current state
     * decides which action its result applies to.
     */
    private MessageDialog dialog;
    /**
     * Row 0 to 5 on the current page, or -1 when no row is selected; it is reset to -1 on every
     * page change.
     */
    private int selectedIndex;
    private int pageIndex;
    /**
     * Wrapped lines of the body; non-null only when text scrolling is enabled, and drawEditScreen
     * chooses its drawing branch on that.
     */
    private ArrayList<String> textLines;

    // コピーした定型文
    private String clipTitle;
    /**
     * Only meaningful while hasClipboard is true.
     */
    private String clipText;
    /**
     * Maps slot key to (title, body); the LinkedHashMap keeps insertion order, which indexOfKey
     * and getTextKeys expose.
     */
    private HashMap<Integer, Pair<String, String>> entries;

    // 編集中の内容
    private String editTitle;
    /**
     * Working copy changed by the input states and buildEquipText; it reaches entries only through
     * the save button.
     */
    private String editText;

    /**
     * Each is null when its GameConfig switch is off, and every use checks for that.
     */
    private ScrollController macroListScroll;
    private ScrollController textScroll;

    /**
     * True between a copy and the paste or its cancellation; it turns the copy button into a paste
     * button.
     */
    private boolean hasClipboard;

    /**
     * Pixel width available to a body line, taken from the textwindow_str part bounds and used by
     * wrapLines.
     */
    private int textLineWidth;
    private final int slotsPerPage = 6;
    /**
     * Converts macro-row offsets to screen space on a 320-high base, the same factor initialize
     * uses when placing the arrows.
     */
    private final float macroListScaleY = 320.0F / GlGraphics.getBaseHeight();

    /**
     * Uptime in milliseconds of the last phrase spoken; 0 until the first one.
     */
    private long lastSpeakTime;

    /**
     * Localised labels drawn right-aligned beside each macro prefix, read with the same index
     * passed to ChatCommands.getPrefix.
     */
    private final String[] macroNames;

    /**
     * Builds the macro labels, then runs the full setup in initialize.
     */
    private FixedPhraseMenu() {
        macroNames = new String[]{
            ISFramework.getString("macro_tr"),
            ISFramework.getString("macro_gr"),
            ISFramework.getString("macro_gu"),
            ISFramework.getString("macro_sh"),
            ISFramework.getString("macro_sa"),
            ISFramework.getString("macro_p"),
            ISFramework.getString("macro_eq"),
            ISFramework.getString("macro_ac"),
            ISFramework.getString("macro_ap")
        };
        initialize();
    }

    /**
     * Returns the eagerly created instance; there is no lazy creation.
     */
    public static FixedPhraseMenu getInstance() {
        return instance;
    }

    // 前後のダブルクォートを取り除く
    private static String stripQuotes(String text) {
        // Each quote is removed on its own, so "abc" and "abc both become abc, and null or empty
        // input becomes an empty string.
        if (text != null && text.length() > 0) {
            if (text.charAt(0) == '"') {
                text = text.substring(1);
            }
            if (text.charAt(text.length() - 1) == '"') {
                text = text.substring(0, text.length() - 1);
            }
        } else {
            text = "";
        }
        return text;
    }

    // 表示幅に合わせて本文を行に分割する
    private void wrapLines(String text) {
        // Does nothing when textLines is null, that is, when text scrolling is off.
        if (textLines != null) {
            textLines.clear();
            if (text.length() != 0) {
                String line = "";
                int lineWidth = 0;
                // Greedy wrap by measured width. With textLineWidth 100 and glyphs 30 wide, three
                // glyphs fill 90; the fourth would reach 120, so the line is closed before it and
                // a new line starts with that glyph.
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    String glyph = new String();
                    glyph += ch;
                    float measured = GlGraphics.measureText(glyph);
                    if (lineWidth + measured > textLineWidth) {
                        textLines.add(line);
                        line = "";
                        lineWidth = 0;
                    }
                    line += glyph;
                    lineWidth = (int)(lineWidth + measured);
                }
                // Adds the last partial line. An empty body leaves the list empty, which
                // drawEditScreen shows as the grey placeholder.
                if (line.length() > 0) {
                    textLines.add(line);
                }
            }
        }
    }

    /**
     * A slot counts as empty when it is absent or when both its title and body are empty. Callers
     * pass getSlotKey(), so with no selection they ask about key -1.
     */
    private boolean isEmptySlot(int slotKey) {
        if (!entries.containsKey(slotKey)) {
            return true;
        }
        return entries.get(slotKey).first.equals("") && entries.get(slotKey).second.equals("");
    }

    /**
     * Static, so it runs without the instance; ssaFiles[2] is deleted only under the same flag
     * that loaded it.
     */
    public static void unloadResources() {
        NativeUImanager.deleteSsaFile(ssaFiles[0]);
        NativeUImanager.deleteSsaFile(ssaFiles[1]);
        if (GameConfig.macroListEnabled == 1) {
            NativeUImanager.deleteSsaFile(ssaFiles[2]);
        }
    }

    private void drawEditScreen() {
        // The edit panel is drawn over the browse screen, which draw has already rendered this
        // frame.
        NativeUImanager.drawSsaOne(ssaFiles[1]);

        GlGraphics.drawPartTextCentered(ISFramework.getString("edit_fixed_phrase"), ssaFiles[1], "windowtitle_center");

        GlGraphics.drawPartTextCentered(ISFramework.getString("sendmes_title"), ssaFiles[1], "titlebutton_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("sendmes_main_text"), ssaFiles[1], "maintextbutton_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("save"), ssaFiles[1], "preservebutton_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("cancel"), ssaFiles[1], "cancelbutton_center");

        // 名称が空のときはグレーで項目名を表示
        String displayTitle = this.editTitle;
        if (displayTitle.equals("")) {
            displayTitle = ISFramework.getString("sendmes_title");
            GlGraphics.setDrawColor(-7829368);
        }
        GlGraphics.drawPartTextCentered(displayTitle, ssaFiles[1], "titlewindow_center");
        // Resets the colour so the grey placeholder does not carry over to later text.
        GlGraphics.setDrawColor(-1);

        if (textLines != null) {
            // Scroll mode with an empty body: the body label is shown in grey at the text window's
            // start point.
            if (textLines.size() == 0) {
                GlGraphics.setDrawColor(-7829368);
                int[] textPos = NativeUImanager.getPartsPosition(ssaFiles[1], "textwindow_str");
                GlGraphics.drawText(ISFramework.getString("sendmes_main_text"), textPos[0], textPos[1]);
            } else {
                int[] viewport = textScroll.getLayoutBounds();
                int lineHeight = textScroll.getItemHeight();
                int totalLines = textLines.size();
                int scrollOffset = textScroll.getScrollOffset();

                // 表示範囲の行だけ描画する
                int first = textScroll.getFirstVisibleIndex();
                int last = first + 7 + 2;
                if (last > totalLines) {
                    last = totalLines;
                }

                GlGraphics.setViewport(viewport);
                for (int i = first; i < last; i++) {
                    GlGraphics.drawText(textLines.get(i), 0, i * lineHeight - scrollOffset);
                }
                GlGraphics.resetViewport();
            }
        } else {
            // Non-scroll mode has no wrapped list, so the body is cut into fixed-size chunks
            // instead.
            String displayText = this.editText;
            if (displayText.equals("")) {
                displayText = ISFramework.getString("sendmes_main_text");
                GlGraphics.setDrawColor(-7829368);
            }
            // 固定文字数ごとに改行して表示
            int charsPerLine = maxTextLength / 7;
            int textLen = displayText.length();
            int line = 0;
            // With maxTextLength 112 each row holds 112/7 = 16 characters, so a full body fills 7
            // rows; with 300 each row holds 42.
            for (int start = 0; start < textLen; start += charsPerLine) {
                int end = Math.min(displayText.length(), start + charsPerLine);
                String chunk = displayText.substring(start, end);
                int[] posArray = NativeUImanager.getPartsPosition(ssaFiles[1], "textwindow_str");
                int drawX = posArray[0];
                int baseY = posArray[1];
                // Rows are spaced by the font size from the same base point, which is fetched
                // again for each row.
                GlGraphics.drawText(chunk, drawX, baseY + line * GlGraphics.getFontSize());
                line++;
            }
        }
        GlGraphics.setDrawColor(-1);

        // When equipment loading is off, the button is still drawn, as a grey placeholder, and
        // handleEditInput does not act on it.
        if (GameConfig.isUseFixedPhraseReadEquip == 0) {
            GlGraphics.setDrawColor(-7829368);
            GlGraphics.drawPartTextCentered("???", ssaFiles[1], "loadequipmentbutton_center");
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.drawPartTextCentered(ISFramework.getString("read_equip"), ssaFiles[1], "loadequipmentbutton_center");
        }

        if (macroListScroll != null) {
            int[] viewport = macroListScroll.getLayoutBounds();
            int scrollOffset = macroListScroll.getScrollOffset();
            int count = ChatCommands.getPrefixCount();
            int stride = macroListScroll.getItemHeight();

            int first = macroListScroll.getFirstVisibleIndex();
            // Seven rows, one past the six visible, clamped to the number of prefixes.
            int last = first + 6 + 1;
            if (last > count) {
                last = count;
            }

            int[] centerPos = NativeUImanager.getPartsPosition(ssaFiles[1], "macrowindow_center");
            GlGraphics.drawTextCentered(ISFramework.getString("macro_list"), centerPos[0], centerPos[1]);

            GlGraphics.setViewport(viewport);
            for (int i = first; i < last; i++) {
                // Row offset before scaling: with stride 40 and offset 10, row 2 gives 2*40 - 10 =
                // 70.
                int yOff = (int)((i * stride - scrollOffset) * macroListScaleY);
                // The single row layout is moved and redrawn for each entry, so the part positions
                // read next follow that row.
                NativeUImanager.setPosition(ssaFiles[2], 0, yOff);
                NativeUImanager.drawSsaOne(ssaFiles[2]);

                int[] partLeft = NativeUImanager.getPartsPosition(ssaFiles[2], "macrolist_str");
                AppConstants.getFiveValue();

                GlGraphics.drawText(ChatCommands.getPrefix(i), partLeft[0], partLeft[1]);
                // Prefix on the left of the row, with its label right-aligned at the part's right
                // edge, index 2.
                GlGraphics.drawTextRight(macroNames[i], partLeft[2], partLeft[1]);
            }
            GlGraphics.resetViewport();
        }

        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), ssaFiles[1], "backbutton_center");
    }

    /**
     * The scroll controllers see touches first. A tap on the body scroll area opens body input and
     * ends the frame's input handling before any button is checked.
     */
    private void handleEditInput() {
        if (macroListScroll != null) {
            macroListScroll.handleTouchEvents(ChatCommands.getPrefixCount());
        }

        boolean scrollDragging = false;
        if (textScroll != null) {
            // textLines is non-null here because initialize creates textScroll and textLines
            // together.
            textScroll.handleTouchEvents(textLines.size());

            // 本文エリアをタップしたら本文入力を開始
            if (textScroll.isChanged()) {
                nextState = stateTitleInput;
                StringUtil.openInput(editText, 0, 1, maxTextLength);
                return;
            }
            // Remembered so that a drag on the body window is not also taken as a tap on
            // textwindow_hit below.
            scrollDragging = textScroll.isDragging();
        }

        int matched = NativeUImanager.updateTouchParts(ssaFiles[1]);
        // partNames holds pairs of part name and touch state, so the index advances by two. Only
        // DOWN events act, and each handled button breaks out of the loop.
        for (int i = 0; i < matched; i += 2) {
            String hitPart = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {

                // 保存して閲覧画面に戻る
                if (hitPart.equals("preservebutton_hit")) {
                    ISFramework.acceptTouch(i);
                    Pair<String, String> entry = new Pair<>(editTitle, editText);
                    // Stores into the selected slot even when both strings are empty, so a cleared
                    // slot stays in the map and the file as blank.
                    entries.put(Integer.valueOf(getSlotKey()), entry);
                    // The whole file is rewritten on every save.
                    saveEntries();
                    nextState = stateBrowse;
                    break;
                }

                // 編集を破棄して閲覧画面に戻る
                if (hitPart.equals("cancelbutton_hit") || hitPart.equals("backbutton_hit")) {
                    ISFramework.acceptTouch(i);
                    // Cancel and back both drop the working copy; it is reloaded from entries the
                    // next time Edit is pressed.
                    nextState = stateBrowse;
                    break;
                }

                if (hitPart.equals("titlebutton_hit") || hitPart.equals("titlewindow_hit")) {
                    ISFramework.acceptTouch(i);
                    nextState = stateSpeak;
                    // Opens text input seeded with the current title; update collects the result
                    // in stateSpeak.
                    StringUtil.openInput(editTitle, 0, 1, maxNameLength);
                    break;
                }

                if (hitPart.equals("maintextbutton_hit") || (!scrollDragging && hitPart.equals("textwindow_hit"))) {
                    ISFramework.acceptTouch(i);
                    nextState = stateTitleInput;
                    StringUtil.openInput(editText, 0, 1, maxTextLength);
                    break;
                }

                // 本文があるときは上書き確認を出す
                if (GameConfig.isUseFixedPhraseReadEquip == 1 && hitPart.equals("loadequipmentbutton_hit")) {
                    ISFramework.acceptTouch(i);
                    // Asks for confirmation when either the saved slot or the working copy has a
                    // body; otherwise the text is built at once.
                    if (hasText(getSlotKey()) || !editText.equals("")) {
                        dialog.show(ISFramework.getDialogText("read_equip_text_write"), ISFramework.getString("yes"), ISFramework.getString("no"));
                        nextState = stateLoadEquip;
                    } else {
                        buildEquipText();
                    }
                    break;
                }
            }
        }
    }

    /**
     * File format: the character key line, then one line per slot as key,"title","body", for
     * example 7,"Hi","Hello there".
     */
    private void saveEntries() {
        File file = new File(saveFilePath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            PrintWriter pw = new PrintWriter(osw);
            pw.println(PlayerAvatar.getInstance().getCharacterKey());
            // Walks keys 1 to 60 in order, the 10 pages of 6, so the file is sorted whatever the
            // map order; any other key is not written.
            for (int key = 1; key < 61; key++) {
                if (entries.containsKey(Integer.valueOf(key))) {
                    Pair<String, String> entry = entries.get(Integer.valueOf(key));
                    StringBuilder line = new StringBuilder();
                    line.append(key).append(",");
                    line.append("\"").append(entry.first).append("\"").append(",");
                    line.append("\"").append(entry.second).append("\"");
                    pw.println(line.toString());
                }
            }
            // Closing the PrintWriter flushes it and closes the writer chain down to the file
            // stream.
            pw.close();
        } catch (Exception ex) {
            // On any exception the write is abandoned, and the map keeps its new content.
            AppConstants.getZeroValue();
        }
    }

    /**
     * Reads the file written by saveEntries into entries; initialize calls it after maxTextLength
     * is set.
     */
    private void loadEntries() {
        File file = new File(saveFilePath);
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                // 先頭行はキャラクター識別用
                br.readLine();
                while (true) {
                    String line = br.readLine();
                    if (line == null) break;
                    if (!line.equals("")) {
                        // Splitting on commas relies on input replacing commas with full-width
                        // ones; a line with any other field count is skipped.
                        String[] parts = line.split(",");
                        if (parts.length == 3) {
                            String rawTitle = stripQuotes(parts[1]);
                            // Over-long values are cut: a 20-character title keeps its first 16.
                            String title = rawTitle.length() > maxNameLength
                                ? rawTitle.substring(0, maxNameLength) : rawTitle;

                            String rawBody = stripQuotes(parts[2]);
                            String body = rawBody.length() > maxTextLength
                                ? rawBody.substring(0, maxTextLength) : rawBody;

                            Pair<String, String> entry = new Pair<>(title, body);
                            // A non-numeric key throws, and the catch below stops reading at that
                            // line while keeping the entries read before it.
                            entries.put(Integer.valueOf(Integer.parseInt(parts[0])), entry);
                        }
                    }
                }
                br.close();
                fr.close();
            } catch (Exception ex) {
                AppConstants.getZeroValue();
            }
        }
    }

    /**
     * Maps page and row to a slot key from 1 to 60: page 2, row 3 gives 6*2 + 4 = 16. Returns -1
     * when nothing is selected.
     */
    private int getSlotKey() {
        if (selectedIndex != -1) {
            return TEMPLATE_SLOT_COUNT * pageIndex + (1 + selectedIndex);
        }
        return -1;
    }

    /**
     * Writes the clipboard into the selected slot, saves the file and leaves paste mode.
     */
    private void saveCurrentEntry() {
        Pair<String, String> entry = new Pair<>(clipTitle, clipText);
        entries.put(Integer.valueOf(getSlotKey()), entry);
        saveEntries();
        hasClipboard = false;
    }

    /**
     * True once more than 2000 ms of uptime have passed since lastSpeakTime; a phrase spoken at
     * 10000 allows the next from 12001.
     */
    private boolean canSpeak() {
        long now = SystemClock.uptimeMillis();
        return now - lastSpeakTime > 2000L;
    }

    // 現在の装備からマクロ文字列を組み立てる
    private void buildEquipText() {
        String text;

        // Builds a chain of @eq and @ac commands. Extended mode uses display names for this group
        // and equipment names otherwise. Slots 2, 0 and 1 are always added; if they are named A, B
        // and C and every other slot is empty, the result is @eq A@eq B@eq C, plus @ac 0 when
        // writeEmptyAccessory is 1.
        if (GameConfig.extendedPhraseEnabled == 1) {
            text = "@eq " + PlayerAvatar.getInstance().getEquipDisplayName(2);
            text += "@eq " + PlayerAvatar.getInstance().getEquipDisplayName(0);
            text += "@eq " + PlayerAvatar.getInstance().getEquipDisplayName(1);
            String arms = PlayerAvatar.getInstance().getEquipDisplayName(4);
            if (arms.length() > 0) {
                text += "@ac " + arms;
            } else if (GameConfig.writeEmptyAccessory == 1) {
                text += "@ac 0";
            }
            String extra = PlayerAvatar.getInstance().getEquipDisplayName(5);
            if (extra.length() > 0) {
                text += "@eq " + extra;
            }
        } else {
            text = "@eq " + PlayerAvatar.getInstance().getEquipName(2);
            text += "@eq " + PlayerAvatar.getInstance().getEquipName(0);
            text += "@eq " + PlayerAvatar.getInstance().getEquipName(1);
            String accessory = PlayerAvatar.getInstance().getEquipName(4);
            if (accessory.length() > 0) {
                text += "@ac " + accessory;
            } else if (GameConfig.writeEmptyAccessory == 1) {
                text += "@ac 0";
            }
            String oldExtra = PlayerAvatar.getInstance().getEquipName(5);
            if (oldExtra.length() > 0) {
                text += "@eq " + oldExtra;
            }
        }

        // These slots are read with getEquipName in both modes.
        String rightArm = PlayerAvatar.getInstance().getEquipName(6);
        if (rightArm.length() > 0) {
            text += "@eq " + rightArm;
        }
        String leftArm = PlayerAvatar.getInstance().getEquipName(7);
        if (leftArm.length() > 0) {
            text += "@eq " + leftArm;
        }

        // Slot 3 is added last, as an accessory command.
        String bagAcc = PlayerAvatar.getInstance().getEquipName(3);
        if (bagAcc.length() > 0) {
            text += "@ac " + bagAcc;
        }

        // Only the working copy changes; nothing is saved until the save button is pressed.
        editText = text;
        wrapLines(text);
    }

    // 定型文の本文を発言する
    public final boolean speakTemplate(int template_num) {
        // Returns false without side effects for a missing slot, during the cooldown, or for an
        // empty body; only a spoken phrase updates lastSpeakTime.
        if (!entries.containsKey(Integer.valueOf(template_num))) {
            return false;
        }
        if (!canSpeak()) {
            return false;
        }
        String content = entries.get(Integer.valueOf(template_num)).second;
        if (content.length() <= 0) {
            return false;
        }
        content = ChatCommands.filterChat(content);
        String remaining = HudMenu.prepareOutgoing(content);
        // sendChat is called with what is left until it returns an empty string, so a long body
        // goes out as several chat sends.
        while (remaining.length() > 0) {
            remaining = HudMenu.sendChat(1, remaining);
        }
        lastSpeakTime = SystemClock.uptimeMillis();
        return true;
    }

    /**
     * Resets the screen state, replaces entries and re-reads the file, so calling it again starts
     * from the browse state with nothing selected.
     */
    public final void initialize() {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFiles[0], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFiles[0], partFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFiles[1], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFiles[1], partFiles[1]);

        // The edit layout frame depends on the options: 3 with the macro list and text scroll, 2
        // with the list only, 1 without the list.
        NativeUImanager.gotoFrame(ssaFiles[0], 1);
        if (GameConfig.macroListEnabled == 1) {
            if (GameConfig.isFixedPhraseTextScroll == 1) {
                NativeUImanager.gotoFrame(ssaFiles[1], 3);
            } else {
                NativeUImanager.gotoFrame(ssaFiles[1], 2);
            }
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFiles[2], partFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFiles[2], partFiles[1]);
            NativeUImanager.gotoFrame(ssaFiles[2], 1);
        } else {
            NativeUImanager.gotoFrame(ssaFiles[1], 1);
        }

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, animFiles[0], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, animFiles[0], partFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, animFiles[1], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, animFiles[1], partFiles[1]);

        // 左右の矢印アニメをボタン位置に合わせる
        float sx = 480.0F / GlGraphics.getBaseWidth();
        float sy = 320.0F / GlGraphics.getBaseHeight();
        int[] leftPos = NativeUImanager.getPartsPosition(ssaFiles[0], "leftbutton_center");
        NativeUImanager.setPosition(animFiles[0], (int)(leftPos[0] * sx), (int)(leftPos[1] * sy));

        int[] rightPos = NativeUImanager.getPartsPosition(ssaFiles[0], "rightbutton_center");
        NativeUImanager.setPosition(animFiles[1], (int)(rightPos[0] * sx), (int)(rightPos[1] * sy));

        // 先頭行が現在のキャラクターと一致するファイルを探し、無ければ新しい番号で作成する
        saveFilePath = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/"
            + ISFramework.getContext().getPackageName()
            + File.separator + "FixedPhrase";
        // Probes FixedPhrase0.txt, FixedPhrase1.txt and so on. The first file whose header equals
        // this character's key is used; at the first missing number, a new file holding only the
        // header is created. If file 0 belongs to another character and file 1 is missing,
        // FixedPhrase1.txt is created.
        int counter = 0;
        while (true) {
            String candidate = saveFilePath + counter + ".txt";
            File file = new File(candidate);
            if (file.exists()) {
                try {
                    FileReader fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr);
                    String header = br.readLine();
                    if (header != null && header.equals(PlayerAvatar.getInstance().getCharacterKey())) {
                        saveFilePath = candidate;
                        fr.close();
                        br.close();
                        break;
                    }
                    fr.close();
                    br.close();
                } catch (Exception e) {
                    AppConstants.getZeroValue();
                }
                counter++;
                continue;
            } else {
                saveFilePath = candidate;
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    PrintWriter pw = new PrintWriter(osw);
                    pw.println(PlayerAvatar.getInstance().getCharacterKey());
                    pw.close();
                } catch (Exception e) {
                    AppConstants.getZeroValue();
                }
                break;
            }
        }

        // entries is replaced, so any earlier content is dropped before loadEntries runs.
        entries = new LinkedHashMap<>();
        this.dialog = new MessageDialog();
        MessageDialog.loadResources();
        this.dialog.initialize();
        nextState = stateBrowse;
        currentState = stateBrowse;
        selectedIndex = -1;
        pageIndex = 0;
        hasClipboard = false;
        lastSpeakTime = 0L;

        if (GameConfig.macroListEnabled == 1) {
            macroListScroll = new ScrollController();
            macroListScroll.bindLayout(
                ssaFiles[1],
                "macrolist_scroll_hit",
                "macrolist_viewport",
                "macrolist_singlesize",
                "macrolist_bar",
                "macrolist_holder",
                "macrolist_bar_hit"
            );
            // Six visible macro rows, matching the six-row window drawEditScreen uses; the body
            // scroll shows seven.
            macroListScroll.initialize(6, TouchState.TOUCH_UP);
            macroListScroll.disableNotify(false);
        }

        if (GameConfig.isFixedPhraseTextScroll == 1) {
            textScroll = new ScrollController();
            textScroll.bindLayout(
                ssaFiles[1],
                "textwindow_hit",
                "textscroll_viewport",
                "text_singlesize",
                "textscroll_bar",
                "textscroll_holder",
                "textscroll_bar_hit"
            );
            textScroll.initialize(7, TouchState.TOUCH_UP);
            textScroll.setTapSlop(3.0F);

            int[] twPos = NativeUImanager.getPartsPosition(ssaFiles[1], "textwindow_str");
            // Line width is the right x minus the left x of textwindow_str.
            textLineWidth = twPos[2] - twPos[0];
            textLines = new ArrayList<>();
        }

        // 本文の最大文字数
        if (GameConfig.extendedPhraseEnabled == 1) {
            maxTextLength = 200 + 100;
        } else {
            maxTextLength = 56 + 56;
        }
        // Bodies read are cut to maxTextLength, so it is set first.
        loadEntries();
    }

    /**
     * True only for a stored slot whose title is non-empty.
     */
    public final boolean hasTitle(int slotKey) {
        if (!entries.containsKey(Integer.valueOf(slotKey))) {
            return false;
        }
        String title = entries.get(Integer.valueOf(slotKey)).first;
        return !title.equals("");
    }

    /**
     * Advances the arrow animations, runs the per-state polling, then commits nextState, including
     * any transition that handleInput set earlier.
     */
    public final void update() {
        NativeUImanager.addAnimTime(animFiles[0], (int)FrameClock.getFrameDelta());
        NativeUImanager.addAnimTime(animFiles[1], (int)FrameClock.getFrameDelta());

        switch (currentState) {
            case stateBrowse:
                break;

            case stateEdit:
                if (macroListScroll != null) {
                    // Item counts are refreshed each frame so the scroll ranges follow the prefix
                    // list and the wrapped body.
                    macroListScroll.updateItemCount(ChatCommands.getPrefixCount());
                }
                if (textScroll != null) {
                    textScroll.updateItemCount(textLines.size());
                }
                break;

            case stateDelete:
                dialog.update();
                if (dialog.isFinished()) {
                    // Result 0 removes the selected slot and rewrites the file; any other result
                    // only returns to browsing.
                    if (dialog.getResult() == 0) {
                        int key = getSlotKey();
                        if (entries.containsKey(Integer.valueOf(key))) {
                            entries.remove(Integer.valueOf(key));
                        }
                        saveEntries();
                    }
                    nextState = stateBrowse;
                }
                break;

            case statePaste:
                dialog.update();
                if (dialog.isFinished()) {
                    if (dialog.getResult() == 0) {
                        // Result 0 overwrites the slot with the clipboard and clears it; otherwise
                        // the clipboard is kept for another paste.
                        saveCurrentEntry();
                    }
                    nextState = stateBrowse;
                }
                break;

            case stateSpeak:
                // カンマは全角に置き換え、改行は除去する
                if (StringUtil.isInputDone()) {
                    editTitle = StringUtil.getInputText();
                    // Replacing commas keeps each saved record at three comma-separated fields for
                    // loadEntries, and dropping newlines keeps it on one line.
                    editTitle = editTitle.replaceAll(",", "，").replaceAll("\n", "");
                    nextState = stateEdit;
                }
                break;

            case stateTitleInput:
                if (StringUtil.isInputDone()) {
                    editText = StringUtil.getInputText();
                    editText = editText.replaceAll(",", "，").replaceAll("\n", "");
                    // Rewrapped so the scroll list matches the new body.
                    wrapLines(editText);
                    nextState = stateEdit;
                }
                break;

            case stateLoadEquip:
                dialog.update();
                if (dialog.isFinished()) {
                    if (dialog.getResult() == 0) {
                        buildEquipText();
                    }
                    // Either answer returns to the edit panel, not to browsing.
                    nextState = stateEdit;
                }
                break;

            default:
                break;
        }

        if (currentState != nextState) {
            currentState = nextState;
        }
    }

    /**
     * True only for a stored slot whose body is non-empty, which is also what speakTemplate
     * requires.
     */
    public final boolean hasText(int slotKey) {
        if (!entries.containsKey(Integer.valueOf(slotKey))) {
            return false;
        }
        return !entries.get(Integer.valueOf(slotKey)).second.equals("");
    }

    // 登録順での位置を返す。無ければ -1
    public final int indexOfKey(int slotKey) {
        // Counts stored slots in map order: with keys 3, 1 and 7 inserted in that order, key 7
        // gives 2.
        int index = 0;
        for (Integer key : entries.keySet()) {
            if (key.intValue() == slotKey) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The browse screen is always drawn; edit and input states draw the edit panel over it, and
     * dialog states draw the dialog.
     */
    public final void draw() {
        NativeUImanager.drawSsaOne(ssaFiles[0]);
        NativeUImanager.drawSsaOne(animFiles[0]);
        NativeUImanager.drawSsaOne(animFiles[1]);
        GlGraphics.setDrawColor(-1);

        GlGraphics.drawPartTextLeft(ISFramework.getString("sendmes_title"), ssaFiles[0], "title_str");
        GlGraphics.drawPartTextLeft(ISFramework.getString("content"), ssaFiles[0], "maintext_str");
        GlGraphics.drawPartTextLeft((pageIndex + 1) + "/" + TEMPLATE_PAGE_COUNT, ssaFiles[0], "listnumber_str");
        // Speak is grey during the cooldown or when the selected slot is empty.
        if (!canSpeak() || isEmptySlot(getSlotKey())) {
            GlGraphics.setDrawColor(-7829368);
        }
        GlGraphics.drawPartTextCentered(ISFramework.getString("speech"), ssaFiles[0], "speakbutton_center");
        GlGraphics.setDrawColor(-1);

        if (selectedIndex == -1) {
            GlGraphics.setDrawColor(-7829368);
        }
        GlGraphics.drawPartTextCentered(ISFramework.getString("edit"), ssaFiles[0], "editbutton_center");
        GlGraphics.setDrawColor(-1);

        if (!hasClipboard) {
            if (isEmptySlot(getSlotKey())) {
                GlGraphics.setDrawColor(-7829368);
            }
            GlGraphics.drawPartTextCentered(ISFramework.getString("copy"), ssaFiles[0], "copybutton_center");
        } else {
            GlGraphics.drawPartTextCentered(ISFramework.getString("paste"), ssaFiles[0], "copybutton_center");
        }
        GlGraphics.setDrawColor(-1);

        if (isEmptySlot(getSlotKey())) {
            GlGraphics.setDrawColor(-7829368);
        }
        GlGraphics.drawPartTextCentered(ISFramework.getString("delete"), ssaFiles[0], "deletebutton_center");
        GlGraphics.setDrawColor(-1);

        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), ssaFiles[0], "backbutton_center");

        // 現在ページの定型文番号は (pageIndex*6)+1 から始まる
        int firstKey = pageIndex * TEMPLATE_SLOT_COUNT + 1;
        for (int i = 0; i < TEMPLATE_SLOT_COUNT; i++) {

            GlGraphics.drawPartTextLeft(String.valueOf(i + firstKey), ssaFiles[0], "templatetext_no_str" + i);

            // Empty slots show only their number.
            if (entries.containsKey(Integer.valueOf(i + firstKey))) {
                String title = entries.get(Integer.valueOf(i + firstKey)).first;
                if (title.length() > maxTitleLength) {
                    // Titles over 5 characters show their first 5 plus "...", so Greeting becomes
                    // Greet....
                    title = title.substring(0, maxTitleLength) + "...";
                }
                GlGraphics.drawPartTextLeft(title, ssaFiles[0], "templatetext_name_str" + i);

                String body = entries.get(Integer.valueOf(i + firstKey)).second;
                if (body.length() > maxPreviewLength) {
                    body = body.substring(0, maxPreviewLength) + "...";
                }
                GlGraphics.drawPartTextLeft(body, ssaFiles[0], "templatetext_text_str" + i);
            }
        }

        // 選択中の行を強調表示
        if (selectedIndex != -1) {
            int[] selPos = NativeUImanager.getPartsPosition(ssaFiles[0], "templatetext_hit" + selectedIndex);
            // The highlight covers the selected row's hit part; its width and height come from the
            // part's corner coordinates.
            ColorQuad sel = new ColorQuad(
                selPos[0],
                selPos[1],
                selPos[2] - selPos[0],
                selPos[3] - selPos[1]
            );
            sel.setColors(1720223880, 1720223880, 1720223880, 1720223880);
            sel.draw();
        }

        switch (currentState) {
        	case stateEdit:
        	case stateSpeak:
        	case stateTitleInput:
        		drawEditScreen();
        		break;
        	case stateDelete:
        	case statePaste:
        	case stateLoadEquip:
        		dialog.draw();
        		break;
        	default:
        		break;
        }
    }

    public final String getTitle(int slotKey) {
        return entries.get(Integer.valueOf(slotKey)).first;
    }

    // The phrase body; like getTitle, the key must exist.
    public final String getText(int slotKey) {
        return entries.get(Integer.valueOf(slotKey)).second;
    }

    /**
     * Handles touches only while browsing and in edit mode; dialog states forward to the dialog,
     * and text input states wait for update to collect the result.
     */
    public final void handleInput() {
        switch (currentState) {
            case stateBrowse: {
                int touchCount = NativeUImanager.updateTouchParts(ssaFiles[0]);
                for (int i = 0; i < touchCount; i += 2) {
                    String partName = NativeUImanager.partNames[i];
                    if (NativeUImanager.partNames[i + 1].equals("DOWN")) {

                        // ページ送り
                        if (partName.equals("leftbutton_hit")) {
                            ISFramework.acceptTouch(i);
                            pageIndex--;
                            if (pageIndex < 0) {
                                // Paging wraps: left from page 0 goes to page 9, and right from
                                // page 9 goes to page 0. The selection is cleared because it
                                // refers to a row on the old page.
                                pageIndex = 9;
                            }
                            selectedIndex = -1;
                            break;
                        }

                        if (partName.equals("rightbutton_hit")) {
                            ISFramework.acceptTouch(i);
                            pageIndex++;
                            if (pageIndex >= TEMPLATE_PAGE_COUNT) {
                            	pageIndex = 0;
                            }
                            selectedIndex = -1;
                            break;
                        }

                        for (int j = 0; j < TEMPLATE_SLOT_COUNT; j++) {
                            // A row hit only selects; this break leaves just the inner loop.
                            if (partName.equals("templatetext_hit" + j)) {
                                ISFramework.acceptTouch(i);
                                selectedIndex = j;
                                break;
                            }
                        }

                        if (partName.equals("backbutton_hit")) {
                            ISFramework.acceptTouch(i);
                            // Back leads to a different menu depending on the connection mode.
                            if (NativeConnection.getConnectionMode() == 0) {
                                MenuScene.changeMode(4);
                            } else {
                                IslandMenu.changeMode(7);
                            }
                            break;
                        }

                        if (partName.equals("speakbutton_hit") && selectedIndex != -1 && canSpeak()) {
                            if (speakTemplate(getSlotKey())) {
                                ISFramework.acceptTouch(i);
                                // The touch is accepted only when speakTemplate actually sent the
                                // phrase.
                                lastSpeakTime = SystemClock.uptimeMillis();
                            }
                            break;
                        }

                        if (partName.equals("editbutton_hit") && selectedIndex != -1) {
                            ISFramework.acceptTouch(i);
                            nextState = stateEdit;
                            int key = getSlotKey();
                            if (entries.containsKey(Integer.valueOf(key))) {
                                editTitle = entries.get(Integer.valueOf(key)).first;
                                editText = entries.get(Integer.valueOf(key)).second;
                            } else {
                                editText = "";
                                editTitle = "";
                            }
                            // Wraps the loaded body so scroll mode starts with current lines; in
                            // non-scroll mode this does nothing.
                            wrapLines(editText);
                            break;
                        }

                        // コピー / 貼り付け
                        if (partName.equals("copybutton_hit")) {
                            // Without a clipboard, the button copies the selected slot if it is
                            // non-empty; with one, it pastes into the selected slot.
                            if (!hasClipboard) {
                                if (!isEmptySlot(getSlotKey())) {
                                    ISFramework.acceptTouch(i);
                                    clipTitle = entries.get(Integer.valueOf(getSlotKey())).first;
                                    clipText = entries.get(Integer.valueOf(getSlotKey())).second;
                                    hasClipboard = true;
                                }
                            } else if (selectedIndex != -1) {
                                ISFramework.acceptTouch(i);
                                int pasteKey = getSlotKey();
                                if (isEmptySlot(pasteKey)) {
                                    // 空き枠にはそのまま貼り付ける
                                    saveCurrentEntry();
                                } else {
                                    String existingTitle = entries.get(Integer.valueOf(pasteKey)).first;
                                    String existingBody = entries.get(Integer.valueOf(pasteKey)).second;
                                    if (existingTitle.equals(clipTitle) && existingBody.equals(clipText)) {
                                        // 同じ内容なら貼り付けを取り消すだけ
                                        hasClipboard = false;
                                    } else {
                                        // 内容が違えば上書き確認を出す
                                        nextState = statePaste;
                                        dialog.show(ISFramework.getDialogText("paste_onfirmation"), ISFramework.getString("yes"), ISFramework.getString("no"));
                                    }
                                }
                            }
                            break;
                        }

                        if (partName.equals("deletebutton_hit") && selectedIndex != -1) {
                            int key = getSlotKey();
                            // Only a stored, non-empty slot asks for confirmation; pressing delete
                            // on an empty slot does nothing.
                            if (entries.containsKey(Integer.valueOf(key))) {
                                if (!entries.get(Integer.valueOf(key)).first.equals("")
                                    || !entries.get(Integer.valueOf(key)).second.equals("")) {
                                    ISFramework.acceptTouch(i);
                                    nextState = stateDelete;
                                    dialog.show(ISFramework.getDialogText("recvmes_really_delete"), ISFramework.getString("yes"), ISFramework.getString("no"));
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case stateEdit:
                handleEditInput();
                break;

            case stateDelete:
            case statePaste:
            case stateLoadEquip:
                dialog.handleInput();
                break;

            case stateSpeak:
            case stateTitleInput:
                break;
        }
    }

    /**
     * Frees the layout files through the static unloadResources.
     */
    public final void release() {
        unloadResources();
    }

    // 本文がある定型文の番号を登録順に返す
    public final ArrayList<Integer> getTextKeys() {
        // Keys with an empty title are included as long as the body is non-empty.
        ArrayList<Integer> keys = new ArrayList<>();
        for (Integer key : entries.keySet()) {
            if (entries.get(key.intValue()).second.length() > 0) {
                keys.add(key);
            }
        }
        return keys;
    }
}
