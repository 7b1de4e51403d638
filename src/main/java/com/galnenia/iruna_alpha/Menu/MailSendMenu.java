/*
 * Runs a mail-composing screen with three layouts: ordinary mail with an optional item attachment,
 * invitation mail (reportType 2 to 4), and a report form (reportType 5). init loads the UI
 * layouts, caches part positions and creates the dialog and notice views, so it must run before
 * update, draw or handleTouch. Each frame, update applies the pending nextState, collects text
 * input and list selections, and sends the mail once the confirm dialog returns 0. After sending
 * it polls the native connection until the send succeeds, fails or times out. handleTouch sends
 * touches to the dialog, category list, notice or form buttons, and draw picks the matching
 * layout.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.GroupMember;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Mode, screenState and reportType together decide which part handles a touch, which layout is
 * drawn and which mail type is sent.
 */
public final class MailSendMenu {
    /**
     * Touch-blocking countdown. handleTouch ignores all touches while it is above zero, and update
     * lowers it by the frame delta each frame. Setting it to 100 after closing the recipient list
     * keeps the same tap from reaching the form underneath.
     */
    private int delayTimer;

    /**
     * Layout files by index: 0 is the compose or report form, 1 is the recipient scroll list, 2 is
     * loaded and positioned in init, and 5 is the notice popup. Every layout is paired with the
     * two bitmap files below when it is loaded.
     */
    private static final String[] ssaFiles = { "/ui/send_message1.dat",
            "/ui/message_list1.dat", "/ui/mini_mail2.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/notice.dat", "/ui/notice.dat"};
    private static final String[] bmpFiles = { "/ui/parts01.dat",
            "/ui/parts_icon01.dat" };
    /**
     * Tab captions, indexed by scrollList.getTabIndex(). They follow the same order as the party,
     * friend and guild member lists passed to setItemLists in init.
     */
    private static final String[] tabNames = { ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild") };
    /**
     * Each entry is paired by index with menuLabelKeys. init reads each part's position into
     * titlePositions, so the two arrays must stay the same length (7).
     */
    private static final String[] infoPartNames = { "info_center0",
            "button_center0", "button_center1", "button_center2",
            "button_center3", "button_center4", "button_center5" };
    /**
     * Touch areas on the form: 0 recipient (or policy notice when reporting), 1 title or category,
     * 2 item attachment, 3 body text, 4 send, 5 cancel.
     */
    private static final String[] buttonHitNames = { "button_hit0",
            "button_hit1", "button_hit2", "button_hit3", "button_hit4",
            "button_hit5" };
    /**
     * Its length (8) sets the size of fieldTexts and sendData. init turns each part into an x,y
     * pair in textPositions, and drawPanel reads the first four pairs as the anchors for the
     * recipient, title, item and body fields.
     */
    private static final String[] textPartNames = { "text_center0",
            "text_center1", "text_center2", "main_str0", "main_str1",
            "main_str2", "main_str3", "main_str4" };
    /**
     * Seven body rows, one for each 16-character line from splitIntoLines. init stores their
     * positions in messageLinePositions.
     */
    private static final String[] mainStrPartNames = { "main_str0", "main_str1",
            "main_str2", "main_str3", "main_str4", "main_str5", "main_str6" };
    /**
     * Parts read from layout 2 into blockPositions during init.
     */
    private static final String[] blockCenterNames = { "button_center0",
            "button_center1", "button_center2", "button_center3" };
    /**
     * Used by draw for the report layout, paired by index with reportMenuLabels. The two arrays
     * must have the same length (6).
     */
    private static final String[] reportLabelPartNames = { "info_center0",
            "button_center0", "button_center1", "button_center3",
            "button_center4", "button_center5"};
    private static final String[] reportLabelPartNames2 = { "info_center0",
            "button_center0", "button_center1", "button_center3",
            "button_center4", "button_center5" };
    /**
     * Used by the invitation layout in draw. Entries 0 and 1 hold the recipient and title, entries
     * 2 to 5 hold four rows of recipientInfo, and entries 6 to 8 hold three body rows.
     */
    private static final String[] textCenterPartNames = { "text_center0",
            "text_center1", "main_str0", "main_str1", "main_str2", "main_str3",
            "main_str4", "main_str5", "main_str6" };
    /**
     * Captions drawn at titlePositions on the ordinary compose form, one for each entry of
     * infoPartNames.
     */
    private static final String[] menuLabelKeys = { ISFramework.getString("sendmes_create_message"), ISFramework.getString("sendmes_address"),
            ISFramework.getString("sendmes_title"), ISFramework.getString("itemselect_append"), ISFramework.getString("sendmes_main_text"), ISFramework.getString("sendmes_send"),
            ISFramework.getString("cancel") };
    /**
     * Captions for the invitation layout (reportType 2 to 4), drawn at the positions of
     * reportLabelPartNames2.
     */
    private static final String[] reportLabels = {  "勧誘", ISFramework.getString("sendmes_address"),
            ISFramework.getString("sendmes_title"), ISFramework.getString("report_comment"), ISFramework.getString("sendmes_send"), ISFramework.getString("cancel") };
    private static final String[] reportMenuLabels = { ISFramework.getString("targetmenu_report"),
            ISFramework.getString("report_confirmation"), ISFramework.getString("report_category"), ISFramework.getString("report_comment"),
            ISFramework.getString("sendmes_send"), ISFramework.getString("cancel") };
    /**
     * Report categories shown in the category list. The list index becomes itemCategory, except
     * the last entry (index 5), which is stored as 99.
     */
    private static final String[] reportCategories = { ISFramework.getString("report_cat_name"),
            ISFramework.getString("report_cat_chat"), ISFramework.getString("report_cat_nuisance"), ISFramework.getString("report_cat_bug"),
            ISFramework.getString("report_cat_fraud"), ISFramework.getString("report_cat_otherCategory") };
    /**
     * Placeholders drawn in the placeholder color while the matching fieldTexts entry is empty:
     * recipient, title, item and body.
     */
    private static final String[] defaultLabels = { ISFramework.getString("sendmes_userneame"), ISFramework.getString("sendmes_title"),
            ISFramework.getString("itemselect_append"), ISFramework.getString("sendmes_main_text"), "", "", "", "" };
    private static int modeNone = 0;
    private static int modeText = 1;
    private static int modeItem = 2;
    private static int modeTarget = 3;
    private static int modeButton = 4;
    private static int modeSend = 5;
    private static int modeReport = 6;
    private static int modeCancel = 7;
    private static int modeDone = 99;
    private static final String[] errorMessages = { "", ISFramework.getString("sendmes_no_target"),
            ISFramework.getString("sendmes_target_post_full"), ISFramework.getString("sendmes_target_post_full"), ISFramework.getString("sendmes_error_mail_lost"),
            ISFramework.getString("sendmes_error_time_limit"), ISFramework.getString("sendmes_fail_send"), ISFramework.getString("sendmes_error_ban") };
    private static final String[] inviteTexts = { "", "", "【パーティ招待】", "【ギルド招待】",
            "【フレンド申請】", "うんえいさんへ。" };
    private static final String[] inviteLabels = { "", "", "【パーティ招待】",
            "【ギルド招待】", "【フレンド申請】", ISFramework.getString("report_cat_name") };
    private static final String[] sayingTexts = { "", "", "さんから\r\n",
            "　さんから\r\n", "さんから\r\n", "" };
    private static final String[] replyTexts = { "",
            "",
            "ﾊﾟｰﾃｨに誘われました\r\n",
            "　に誘われました\r\n",
            "ﾌﾚﾝﾄﾞに誘われました",
            "" };
    private static final String[] confirmTexts = { "",
            "",
            "参加しますか？\r\n",
            "　加入しますか？\r\n",
            "登録しますか？\r\n",
            "" };
    private static final String[] dividerTexts = { "", "", "----------------",
            "----------------", "----------------", ""};

    /**
     * State that is currently active: 0 editing, 1 waiting for the send result, 2 showing a notice
     * that must be closed. Code changes it only through nextState, and update applies the change
     * at the start of the next frame.
     */
    public int screenState;
    /**
     * Form contents by index: 0 recipient name, 1 title or report category, 2 attached item name,
     * 3 body. Because Mode 1 and Mode 3 are also the indices of the title and body, update stores
     * finished input with fieldTexts[Mode].
     */
    private String fieldTexts[];

    /**
     * Flat x,y pairs: entry i*2 is x and i*2+1 is y for caption i. The same layout applies to
     * textPositions.
     */
    private int[] titlePositions;
    private int[] textPositions;
    private int[][] blockPositions;
    /**
     * Active sub-editor: -1 none, 0 recipient list, 1 title input (category list when reporting),
     * 2 item selector, 3 body input.
     */
    private int Mode;
    /**
     * Requested screenState. Input handlers and sends write it, and update copies it into
     * screenState on the next frame.
     */
    public int nextState;
    private ScrollList scrollList;
    private ItemSelectMenu itemSelector;
    private Item selectedItem;
    private MessageList messageList;
    /**
     * Position of the tab caption on the recipient list layout, read from part info_str0.
     */
    private int[] infoPosition;
    /**
     * Height of part info_center0. It is used as the font size for every form text.
     */
    private int rowHeight;
    private float lineCharWidth;
    private float asciiCharWidth;
    private float kanaCharWidth;
    /**
     * One-slot and seven-slot arrays that wrapText writes the leftover character count into. Slot
     * 0 is the only one written.
     */
    private int[] singleLineBuffer;
    private int[] multiLineBuffer;

    /**
     * Distance the scroll bar can travel: the holder part's height minus the bar part's height,
     * both taken from layout 1.
     */
    private int scrollRange;
    /**
     * Ratio of the screen base height to 320, used to convert list rows into bar movement.
     */
    private float scrollScale;
    /**
     * Seven x,y positions, one for each body row on the ordinary compose form.
     */
    private int[][] messageLinePositions;
    private String[] lineTexts;
    private MessageDialog dialog;
    /**
     * Selects the form variant and also becomes the mail type sent. 0 and 1 are ordinary mail (1
     * when an item is attached), 2 to 4 are invitations, and 5 is a report. setTarget sets it to
     * -1 when no target can be found.
     */
    private int reportType;
    /**
     * For reports, the id set by setQuickTarget. It is sent in the item id slot.
     */
    private int itemTarget;
    /**
     * For reports, the chosen category index (99 for the last one). It is sent in the amount slot.
     */
    private int itemCategory;
    private NoticeView noticeView;
    /**
     * Text drawn above the body on the invitation layout and placed in front of the body before an
     * invitation is sent. init sets it to empty.
     */
    private String recipientInfo;

    // Pads a line with spaces up to 16 characters.
    private static String padToLineWidth(String text) {
        // Only strings shorter than 16 get spaces. Longer strings come back unchanged, so the
        // result never shrinks.
        int textLength = text.length();
        int paddingLength = 1 * 16 - textLength;
        for (int i = 0; i < paddingLength; i++) {
            text = text + " ";
        }
        return text;
    }

    // Breaks the text into 16-character lines, padding all but the last one.
    private String wrapText(String text, int lineType) {
        int maxLines = 0;
        // The regex matches the literal four characters backslash, r, backslash, n in the text,
        // not real line-break characters. Each piece is wrapped separately.
        String[] messageLines = text.split("\\\\r\\\\n");
        String wrappedText = new String();
        int[] remainingChars = null;
        // lineType 1 allows one output line and lineType 3 allows seven. Any other value leaves
        // maxLines at 0, so both loops are skipped and the result is an empty string.
        switch (lineType) {
        case 1:
            maxLines = 1;
            remainingChars = singleLineBuffer;
            break;
        case 3:
            maxLines = 7;
            remainingChars = multiLineBuffer;
            break;
        }

        try {
            ArrayList<String> lines = new ArrayList<String>();
            for (int i = 0; i < maxLines && messageLines.length > i; i++) {
                int start = 0;
                int j = 0;
                // Cuts full 16-character chunks from the current source line. For
                // "abcdefghijklmnopqrst" (20 chars) this adds "abcdefghijklmnop" and leaves start
                // at 16.
                for (; j < maxLines && start + 16 <= messageLines[i].length(); j++) {
                    lines.add(messageLines[i].substring(start, start + 16));
                    start += 16;
                }
                // Always adds the remainder, even when it is empty. In the example above the
                // remainder is "qrst".
                lines.add(messageLines[i].substring(start, messageLines[i].length()));
                // Records how many characters are left on the last source line. Each pass
                // overwrites the value, so only the last line's count remains.
                remainingChars[0] = messageLines[i].length() - start;
            }
            // Joins at most maxLines lines. Every line except the last is padded to 16, so each
            // source line's leftover text fills a whole row and the next source line starts on a
            // new 16-character row. With lineType 1, a 20-char input returns only its first 16
            // characters.
            for (int i = 0; i < maxLines; i++) {
                if (lines.size() - 1 <= i) {
                    wrappedText = wrappedText + lines.get(i);
                    break;
                }
                String paddedLine = padToLineWidth(lines.get(i));
                wrappedText = wrappedText + paddedLine;
            }
        } catch (Exception e) {
            wrappedText = "";
        }
        return wrappedText;
    }

    /**
     * Cuts text into exactly 7 rows of up to 16 characters, matching the 112-character body limit.
     * Rows past the end of the text are empty, and text beyond 112 characters is not shown.
     * Example: 20 characters give rows of 16 and 4 characters followed by five empty rows.
     */
    private static String[] splitIntoLines(String text) {
        String[] lines = new String[7];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "";
            // When the length is exactly 16*i+16 this test fails, but the next branch still
            // returns the same 16 characters.
            if (text.length() > 16 * i + 16) {
                lines[i] = text.substring(16 * i, 16 * i + 16);
            } else if (text.length() > 16 * i) {
                lines[i] = text.substring(16 * i);
            } else {
                lines[i] = "";
            }
        }
        return lines;
    }

    /**
     * Recipient id passed to sendMail. -1 means no target, and report sends use 0.
     */
    private int targetId;
    /**
     * Time spent waiting for the send result, in frame-delta units. Waiting ends after 10000. Only
     * the constructor and init reset it.
     */
    private int signalTimer;
    private final int baseSlot;
    private final int maxLines;
    private final int charsPerLine;
    private TextureSprite iconView;
    /**
     * Creates only the helper objects. Layouts, the dialog and the notice view do not exist until
     * init runs.
     */
    public MailSendMenu() {
        targetId = -1;
        baseSlot = 1;
        maxLines = 7;
        signalTimer = 0;
        charsPerLine = 16;
        fieldTexts = new String[textPartNames.length];
        scrollList = new ScrollList();
        itemSelector = new ItemSelectMenu();
        selectedItem = new Item();
        messageList = new MessageList();
    }

    /**
     * Draws the ordinary compose form, used when reportType is 0, 1 or -1. While the item selector
     * is open it replaces the whole form.
     */
    private void drawPanel() {
        switch (Mode) {
        case 2:
            itemSelector.draw();
            break;
        default:
            NativeUImanager.drawSsaOne(ssaFiles[0]);
            GlGraphics.setFontSize(rowHeight);
            GlGraphics.setDrawColor(-1);
            for (int i = 0; i < menuLabelKeys.length; i++) {
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawTextCentered(menuLabelKeys[i],
                        titlePositions[(i * 2)],
                        titlePositions[(i * 2 + 1)]);
            }
            GlGraphics.setDrawColor(-1);
            // Only cases 0 and 1 do anything, so this loop draws the recipient and title. The item
            // and body fields are drawn separately below because they are not plain single-line
            // text.
            for (int i = 0; i < 3; i++) {
                switch (i) {
                case 0:
                case 1:
                    if (new String("").equals(fieldTexts[i])) {
                        GlGraphics.setDrawColor(-8947849);
                        GlGraphics.drawTextCentered(defaultLabels[i],
                                textPositions[(i * 2)],
                                textPositions[(i * 2 + 1)]);
                    } else {
                        GlGraphics.setDrawColor(-1);
                        GlGraphics.drawTextCentered(fieldTexts[i],
                                textPositions[(i * 2)],
                                textPositions[(i * 2 + 1)]);
                    }
                    break;
                }
            }
            // With an item attached, draws the item at part text_str2 and its weight plus a
            // quantity suffix aligned right at that part's right edge (pos[2]).
            if (new String("").equals(fieldTexts[2])) {
                GlGraphics.setDrawColor(-8947849);
                GlGraphics.drawTextCentered(defaultLabels[2], textPositions[4],
                        textPositions[5]);
            } else {
                int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                        "text_str2");
                GlGraphics.setDrawColor(-1);
                selectedItem.drawItem(pos[0], pos[1]);
                GlGraphics.drawTextRight(selectedItem.getWeight()
                        + ISFramework.getString("sendmes_quantity"), pos[2], pos[1]);
            }
            // An empty body shows the placeholder at the fourth textPositions pair. Otherwise the
            // body is drawn as seven rows at messageLinePositions.
            if (new String("").equals(fieldTexts[3])) {
                GlGraphics.setDrawColor(-8947849);
                GlGraphics.drawText(defaultLabels[3], textPositions[6],
                        textPositions[7]);
            } else {
                GlGraphics.setDrawColor(-1);
                lineTexts = splitIntoLines(fieldTexts[3]);
                for (int i = 0; i < 7; i++) {
                    GlGraphics.drawText(lineTexts[i],
                            messageLinePositions[i][0],
                            messageLinePositions[i][1]);
                }
            }
            // In Mode 0 the recipient list and its tab caption are drawn on top of the form.
            switch (Mode) {
            case 0:
                NativeUImanager.drawSsaOne(ssaFiles[1]);
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawText(tabNames[scrollList.getTabIndex()],
                        infoPosition[0], infoPosition[1]);
                scrollList.draw();
                break;
            }
            break;
        }
    }

    /**
     * Handles touches on the ordinary compose form, and only while screenState is 0. Returns true
     * when cancel is pressed, which asks the caller to close the screen.
     */
    private boolean handleInput() {
        boolean back = false;
        switch (screenState) {
        case 0:
            switch (Mode) {
            case 0:
                // 1 means a recipient was picked and 2 means the list was closed. In both cases
                // the list closes and delayTimer blocks further touches for a while.
                int forwardstate = scrollList.getResult();
                switch (forwardstate) {
                case 1:
                    Mode = -1;

                    // A blacklisted pick is rejected with a chat message, and the recipient stays
                    // as it was.
                    if (BlacklistMenu.containsId(scrollList.getSelectedId()))
                        ChatLogView
                                .getInstance()
                                .addMessage(8, 0, ISFramework.getString("blacklist_character"));
                    else {
                        setTarget(scrollList.getSelectedId(),
                                reportType);
                    }
                    delayTimer = 100;
                    break;
                case 2:
                    Mode = -1;
                    delayTimer = 100;
                    break;
                }
                break;
            case 2:
                // 1 closes the selector and keeps the current attachment. 2 closes it and clears
                // the attachment, so the empty fieldTexts[2] brings back the placeholder.
                int forward = itemSelector.processInput();
                switch (forward) {
                case 1:
                    Mode = -1;
                    break;
                case 2:
                    selectedItem = new Item();
                    fieldTexts[2] = new String("");
                    Mode = -1;
                    break;
                }
                break;
            default:
                // The layout reports the touched part name in partNames[0] and the touch phase in
                // partNames[1]. Buttons react only to DOWN.
                NativeUImanager.updateTouchParts(ssaFiles[0]);
                String id = NativeUImanager.partNames[0];
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    if (id.equals(buttonHitNames[0])) {
                        ISFramework.playSound(0);
                        // The recipient button opens the member list for mail and the policy
                        // notice page for reports.
                        if (reportType != 5) {
                            scrollList.reset();
                            Mode = 0;
                        } else {
                            noticeView.showMessage(GameSettings.webBaseUrl + "ihan_policy");
                        }
                    } else if (id.equals(buttonHitNames[1])) {
                        ISFramework.playSound(0);
                        Mode = 1;
                        // Title input is limited to 16 characters. update collects the result once
                        // StringUtil reports that input is done.
                        if (reportType != 5) {
                            StringUtil.openInput(fieldTexts[1], 1, 16,
                                    -1);
                        } else {
                            NativeUImanager.gotoFrame(ssaFiles[0], 4);
                            messageList.clearItems();
                            for (int i = 0; i < reportCategories.length; i++) {
                                messageList.addItem(reportCategories[i]);
                            }
                        }
                    } else if (id.equals(buttonHitNames[2])) {
                        ISFramework.playSound(0);
                        // The item selector opens only when GameSettings reports that the account
                        // is not frozen. It starts in mode 1 when an item is already attached and
                        // mode 0 otherwise.
                        if (GameSettings.getInstance().isNotFrozen()) {
                            if (selectedItem.getNameWithRefine() == null) {
                                itemSelector.initialize(0);
                                Mode = 2;
                            } else {
                                itemSelector.initialize(1);
                                Mode = 2;
                            }
                        }
                    } else if (id.equals(buttonHitNames[3])) {
                        ISFramework.playSound(0);
                        Mode = 3;
                        // Body input allows 112 characters, the 7 rows of 16 that splitIntoLines
                        // can show.
                        StringUtil.openInput(fieldTexts[3], 1, 112,
                                -1);
                    } else if (id.equals(buttonHitNames[4])) {
                        ISFramework.playSound(0);
                        // Send opens a yes/no confirm. The actual send happens in update when the
                        // dialog returns 0.
                        switch (reportType) {
                        case 5:
                            dialog.setButtonMode(0);
                            dialog.showConfirm( new String[] {
                                    String.format(ISFramework.getString("format_report_common1"),
                                            fieldTexts[0]),
                                    String.format(ISFramework.getString("format_report_common2"),
                                            fieldTexts[1]), ISFramework.getString("format_report_common3") },
                                    ISFramework.getString("yes"), ISFramework.getString("no"));
                            break;
                        default:
                            // Ordinary mail needs both a recipient and a body. The title and item
                            // are optional.
                            if (fieldTexts[0].length() > 0
                                    && fieldTexts[3].length() > 0) {
                                dialog.setButtonMode(0);
                                dialog.showConfirm(new String[] { "",
                                        ISFramework.getString("sendmes_really_send"), "" }, ISFramework.getString("yes"),
                                        ISFramework.getString("no"));
                                break;
                            }
                            dialog.openChoicesWithButton(new String[] { "",
                                    ISFramework.getString("sendmes_input_need_text"), "" }, ISFramework.getString("close"));
                            // A missing field shows a close-only notice and moves to state 2,
                            // where update waits for the notice to close before returning to
                            // editing.
                            nextState = 2;
                            break;
                        }
                    } else if (id.equals(buttonHitNames[5])) {
                        ISFramework.playSound(0);
                        back = true;
                    }
                }
                break;
            }
            break;
        }
        return back;
    }

    /**
     * Frees the four layouts that init loads.
     */
    private static void deleteSsaFiles() {
        NativeUImanager.deleteSsaFile(ssaFiles[0]);
        NativeUImanager.deleteSsaFile(ssaFiles[1]);
        NativeUImanager.deleteSsaFile(ssaFiles[2]);
        NativeUImanager.deleteSsaFile(ssaFiles[5]);
    }

    /**
     * Sets up the screen: starts native mail handling, loads layouts and caches part positions,
     * resets form state, and creates the dialog, category list icon and notice view. sendMail
     * calls it again, which clears any form contents.
     */
    public final void init() {
        targetId = -1;
        NativeConnection.NativeMailInit();
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                ssaFiles[0], bmpFiles[0],
                1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                ssaFiles[0], bmpFiles[1]);

        // Part positions depend on the layout frame, so the frame is chosen before the positions
        // are read.
        NativeUImanager.gotoFrame(ssaFiles[0], 2);
        titlePositions = new int[menuLabelKeys.length * 2];
        for (int i = 0; i < menuLabelKeys.length; i++) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                    infoPartNames[i]);
            titlePositions[(i * 2)] = pos[0];
            titlePositions[(i * 2 + 1)] = pos[1];
        }
        textPositions = new int[textPartNames.length * 2];
        for (int i = 0; i < textPartNames.length; i++) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                    textPartNames[i]);
            textPositions[(i * 2)] = pos[0];
            textPositions[(i * 2 + 1)] = pos[1];
        }
        blockPositions = new int[blockCenterNames.length][2];
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                ssaFiles[2], bmpFiles[0],
                1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                ssaFiles[2], bmpFiles[1]);

        NativeUImanager.gotoFrame(ssaFiles[2], 1);
        // Layout 2 is moved before its part positions are read, so blockPositions hold the moved
        // coordinates.
        NativeUImanager.setPosition(ssaFiles[2], 36, 48);
        for (int i = 0; i < blockCenterNames.length; i++) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[2],
                    blockCenterNames[i]);
            blockPositions[i][0] = pos[0];
            blockPositions[i][1] = pos[1];
        }
        // Every form field starts as an empty string, and the draw code treats an empty string as
        // show the placeholder.
        Mode = -1;
        for (int i = 0; i < fieldTexts.length; i++) {
            fieldTexts[i] = new String();
        }
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                ssaFiles[1], bmpFiles[0],
                1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                ssaFiles[1], bmpFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[1], 1);
        scrollList.setHitRect(NativeUImanager.getPartsPosition(
                ssaFiles[1],
                "scroll_hit"));
        infoPosition = NativeUImanager.getPartsPosition(ssaFiles[1],
                "info_str0");
        int[] holderPos = NativeUImanager.getPartsPosition(ssaFiles[1],
                "scroll_holder");
        int[] barPos = NativeUImanager.getPartsPosition(ssaFiles[1],
                "scroll_ber");
        // Positions are given as left, top, right, bottom, so [3]-[1] is a height. Example: a
        // holder 200 tall and a bar 40 tall give a travel distance of 160.
        scrollRange = holderPos[3] - holderPos[1] - (barPos[3] - barPos[1]);
        scrollScale = GlGraphics.getBaseHeight() / 320.0F;
        // The order must match tabNames: party, friend, guild.
        Vector[] lists = {
                PlayerData.getInstance().getPartyList().getMembers(),
                PlayerData.getInstance().getFriendList().getMembers(),
                PlayerData.getInstance().getGuildList().getMembers() };
        scrollList.setItemLists(lists);
        messageLinePositions = new int[7][2];
        int[] pos;
        for (int i = 0; i < mainStrPartNames.length; i++) {
            pos = NativeUImanager.getPartsPosition(
                    ssaFiles[0], mainStrPartNames[i]);
            messageLinePositions[i][0] = pos[0];
            messageLinePositions[i][1] = pos[1];
        }

        pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                infoPartNames[0]);
        // Row height taken from the caption part sets the font size of every form text.
        rowHeight = pos[3] - pos[1];
        singleLineBuffer = new int[1];
        multiLineBuffer = new int[7];

        pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                mainStrPartNames[0]);
        lineCharWidth = (pos[2] - pos[0]) * 0.9F;
        asciiCharWidth = GlGraphics.measureText("a");
        kanaCharWidth = GlGraphics.measureText("あ");
        // Resets the timers, states and report data, so a new session starts in editing state with
        // ordinary mail.
        delayTimer = 0;
        lineTexts = new String[7];
        recipientInfo = "";
        nextState = 0;
        screenState = 0;
        signalTimer = 0;
        reportType = 0;
        // A new dialog is created on each init, replacing any earlier one.
        dialog = new MessageDialog();
        dialog.reset();
        dialog.loadResources();
        itemTarget = 0;
        itemCategory = 0;
        messageList.init(baseSlot);

        // The icon's rectangle is read from frame 3, then the form goes back to frame 2, which the
        // compose layout uses.
        NativeUImanager.gotoFrame(ssaFiles[0], 3);
        int[] posIconTop = NativeUImanager.getPartsPosition(ssaFiles[0], "1");
        NativeUImanager.gotoFrame(ssaFiles[0], 2);

        iconView = new TextureSprite();
        // drawable resource id
        iconView.loadResource(2130837614);
        iconView.setAlpha(153);
        iconView.setPosition(posIconTop[0], posIconTop[1]);
        iconView.setSize(posIconTop[2] - posIconTop[0], posIconTop[3]
                - posIconTop[1]);

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                ssaFiles[5], bmpFiles[0],
                1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                ssaFiles[5], bmpFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[5], 1);
        int[] puNoticeViewPosition = NativeUImanager.getPartsPosition(ssaFiles[5],
                "button_hit1");
        // The notice view's touch rectangle is shifted by the graphics Y offset so it lines up
        // with screen coordinates instead of layout coordinates.
        puNoticeViewPosition[1] += GlGraphics.getOffsetY();
        puNoticeViewPosition[3] += GlGraphics.getOffsetY();
        noticeView = new NoticeView(puNoticeViewPosition[0], puNoticeViewPosition[1],
                puNoticeViewPosition[2] - puNoticeViewPosition[0],
                puNoticeViewPosition[3] - puNoticeViewPosition[1]);
    }

    /**
     * Prepares a reply. The notice id becomes the target, the notice's url goes into the recipient
     * field, and "Re:" plus the title is cut to 16 characters. A 20-character title gives 23
     * characters before the cut and 16 after it.
     */
    public final void setReplyTarget(NoticeInfo noticeInfo) {
        targetId = noticeInfo.noticeId;
        fieldTexts[0] = noticeInfo.url;
        fieldTexts[1] = "Re:" + noticeInfo.title;
        if (fieldTexts[1].length() > 16) {
            fieldTexts[1] = fieldTexts[1].substring(0, 16);
        }
    }

    /**
     * Sends a mail directly, without going through the form. Returns true only when the recipient
     * is one of the player's own ids. Every other path returns false, whether the mail was sent or
     * rejected.
     */
    public final boolean sendMail(int recipientId, char mailType, int itemId,
            int amount, String message) {
        int i;
        // init runs first, which resets all form state and creates a new dialog used below.
        init();
        String[] sendData = new String[textPartNames.length];
        for (i = 0; i < sendData.length; i++) {
            sendData[i] = new String("");
        }
        // mailType also serves as the wrap type, so only a type of 1 or 3 keeps body text. Type 2
        // or 4 gives an empty body.
        sendData[3] = wrapText(message,
                mailType);
        // Mail to one of the player's own ids is refused with a chat message.
        int[] myCharIds = PlayerAvatar.getAllowedSkillIds();
        boolean isMyself = false;
        if (myCharIds != null) {
            for (i = 0; i < myCharIds.length; i++) {
                if (myCharIds[i] == recipientId)
                    isMyself = true;
            }
        }
        if (isMyself) {
            ChatLogView
                    .getInstance()
                    .addMessage(8, 0, ISFramework.getString("sendmes_same_account"));
            return true;
        }
        // Only types 2, 3 and 4 are sent. Type 3 replaces the body with the player's own name and
        // gives up if that name is empty.
        switch (mailType) {
        case 2:
        case 4:
            break;
        case 3:
            sendData[3] = PlayerData.getInstance().getPlayerName();
            if ("".equals(sendData[3])) {
                return false;
            }
            break;
        default:
            return false;
        }

        // When the avatar's status flag is set, the outgoing fields are echoed to the chat log.
        if (PlayerAvatar.getInstance().hasStatusFlag()) {
            ChatLogView
                    .getInstance()
                    .addMessage(8, 0, ISFramework.getString("sendmes_address_colon") + recipientId);
            ChatLogView
                    .getInstance()
                    .addMessage(8, 0, ISFramework.getString("sendmes_title_colon") + sendData[1]);
            ChatLogView
                    .getInstance()
                    .addMessage(8, 0, ISFramework.getString("sendmes_item_colon") + sendData[2] + "_" + 0);
            ChatLogView
                    .getInstance()
                    .addMessage(8, 0, ISFramework.getString("sendmes_main_text_colon") + sendData[3]);
        }

        // The title sent is sendData[1], which stays empty on this path.
        NativeConnection.sendMail(recipientId, sendData[1],
                mailType, itemId, 0, sendData[3]);

        dialog.reset();
        // Moves to state 1 on the next update, where the send result is polled behind the
        // signaling dialog.
        nextState = 1;

        selectedItem = new Item();
        dialog.openChoices(new String[] { "",
                ISFramework.getString("signaling"), "" });
        ChatLogView.getInstance()
                .addMessage(7, 0, ISFramework.getString("sendmes_send_message"));
        return false;
    }

    /**
     * Finds the target's display name in the party, friend and guild lists, in that order. When
     * GameConfig.state is 1 it also checks the group list, and after that the visible figures.
     * Returns true when a name is found. Otherwise targetId and reportType are set to -1, the
     * recipient field is cleared and a chat message is logged.
     */
    public final boolean setTarget(int id, int targetType) {
        boolean isTargetValid = false;
        this.targetId = id;
        this.reportType = targetType;
        ChatTarget chatTarget = PlayerData.getInstance().getPartyList().findMember(targetId);
        if (chatTarget == null) {
            chatTarget = PlayerData.getInstance().getFriendList().findMember(targetId);
        }

        if (chatTarget == null) {
            chatTarget = PlayerData.getInstance().getGuildList().findMember(targetId);
        }

        // A group member is wrapped into a ChatTarget with rank and zero for the remaining fields,
        // so the name lookup below works the same way.
        if (GameConfig.state == 1 && chatTarget == null) {
            GroupMember targetGroupMember = PlayerData.getInstance().getGroupList().findMember(targetId);
            if (targetGroupMember != null) {
                chatTarget = new ChatTarget(targetGroupMember.memberId, targetGroupMember.memberName,
                        (short)targetGroupMember.memberRank, (short) 0, (char) 0);
            }
        }

        if (chatTarget != null) {
            fieldTexts[0] = chatTarget.getName();
            isTargetValid = true;
            // Reports are addressed to id 0 even though the name of the reported player is shown.
            if (targetType == 5) {
                this.targetId = 0;
            }
        } else {
            // Falls back to visible figures. A figure with an empty name counts as not found.
            Character plr = FigureManager.getInstance().getFigure(
                    targetId);
            if (plr != null) {
                String name = plr.getName();
                if (name.length() > 0) {
                    fieldTexts[0] = name;
                    isTargetValid = true;
                } else {
                    targetId = -1;
                    reportType = -1;

                    fieldTexts[0] = "";
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_lost_target"));
                }
            } else {
                targetId = -1;
                reportType = -1;

                fieldTexts[0] = "";
                ChatLogView.getInstance()
                        .addMessage(8, 0, ISFramework.getString("sendmes_lost_target"));
            }
        }
        return isTargetValid;
    }

    /**
     * Switches the screen to the report form. The given name becomes the shown recipient, itemId
     * is stored as itemTarget, and the address is 0. Always returns true.
     */
    public final boolean setQuickTarget(int itemId, String senderName, int mailType) {
        fieldTexts[0] = senderName;
        reportType = 5;
        NativeUImanager.gotoFrame(ssaFiles[0], 3);
        itemTarget = itemId;
        itemCategory = 0;
        targetId = 0;
        // The title starts as the first report category, wrapped to a single 16-character line.
        // The body starts empty.
        fieldTexts[1] = wrapText(inviteLabels[5],
                1);
        fieldTexts[3] = wrapText("", 3);
        return true;
    }

    /**
     * Per-frame logic. Returns true when the screen should close, which happens after a send
     * succeeds, fails or times out.
     */
    public final boolean update() {
        boolean back = false;
        if (delayTimer > 0) {
            // The frame delta is cast to int before subtracting, so any fractional part of each
            // frame is dropped.
            delayTimer -= (int) FrameClock.getFrameDelta();
        }
        // State changes requested during the last frame take effect here. Entering state 0 closes
        // the dialog.
        if (screenState != nextState) {
            screenState = nextState;
            switch (screenState) {
            case 0:
                dialog.reset();
                break;
            }
        }
        // A selection in the report category list puts the category name in the title, goes back
        // to frame 3, clears the list and ends the sub-editor.
        if (messageList.isActive()) {
            int categoryIndex = messageList.getSelectedIndex();
            if (categoryIndex >= 0) {
                NativeUImanager.gotoFrame(ssaFiles[0], 3);
                fieldTexts[1] = reportCategories[categoryIndex];
                // Index 5 (the last category) is stored as 99. Example: picking index 2 stores 2,
                // and picking index 5 stores 99.
                if (categoryIndex != 5)
                    itemCategory = categoryIndex;
                else {
                    itemCategory = 99;
                }
                messageList.clearItems();
                Mode = -1;
            }
        }

        switch (screenState) {
        case 0:
            // Finished text input is stored in the field matching Mode. Unless the status flag is
            // set or a report is being written, it first goes through limitLength and convertKana.
            if (Mode == 1 || Mode == 3) {
                if (StringUtil.isInputDone()) {
                    String input = StringUtil.takeInputResult();
                    if (PlayerAvatar.getInstance().hasStatusFlag()
                            || reportType == 5) {
                        fieldTexts[Mode] = input;
                    } else {
                        fieldTexts[Mode] = StringUtil
                                .convertKana(StringUtil.limitLength(
                                        input, 1), 0);
                    }
                    NativeUImanager.getPartsPosition(ssaFiles[0],
                            textPartNames[Mode]);
                    // The title is wrapped to one 16-character line and the body to up to seven
                    // rows.
                    if (Mode == 1) {
                        fieldTexts[Mode] = wrapText(fieldTexts[Mode],
                                Mode);
                    } else if (Mode == 3) {
                        fieldTexts[Mode] = wrapText(fieldTexts[Mode],
                                Mode);
                    }
                    Mode = -1;
                }
            } else if (Mode == 0) {
                scrollList.update();
            } else if (Mode == 2 && itemSelector.advance()) {
                selectedItem = itemSelector.getCurrentItem();
                fieldTexts[2] = selectedItem.getNameWithRefine();
                Mode = -1;
            }
            // The send runs only once the confirm dialog returns 0, and only while screenState is
            // 0.
            if (dialog.isConfirmed() && dialog.getResult() == 0) {
                int[] myCharIds = PlayerAvatar.getAllowedSkillIds();
                boolean isMyself = false;
                if (myCharIds != null) {
                    for (int i = 0; i < myCharIds.length; i++) {
                        if (myCharIds[i] == targetId)
                            isMyself = true;
                    }
                }
                boolean cancelled = false;
                if (isMyself) {
                    ChatLogView
                            .getInstance()
                            .addMessage(8, 0, ISFramework.getString("sendmes_same_account"));
                    cancelled = true;
                } else {
                    int sendId = 0;
                    int amount = 0;
                    // reportType decides what goes in the item id and amount slots. The default
                    // branch also chooses the mail type.
                    switch (reportType) {
                    // Reports send itemTarget and the category, and always go to address 0.
                    case 5:
                        sendId = itemTarget;
                        amount = itemCategory;
                        if (targetId != 0) {
                            targetId = 0;
                        }
                        break;
                    // Invitations put recipientInfo in front of the body and wrap it again to
                    // seven rows before sending.
                    case 2:
                    case 3:
                    case 4:
                        sendId = targetId;
                        fieldTexts[3] = wrapText(
                                recipientInfo + fieldTexts[3],
                                3);
                        amount = 0;
                        break;
                    // An attached item must still be in the inventory, looked up by its seed. If
                    // it is not, the send is cancelled.
                    default:
                        if ((selectedItem.getNameWithRefine() != null)
                                && ItemInventory.getInstance().findById(
                                        selectedItem.getSeed()) == null) {
                            ChatLogView
                                    .getInstance()
                                    .addMessage(8, 0, ISFramework.getString("sendmes_no_item_in_bag"));
                            cancelled = true;
                            break;
                        }
                        // the mail type follows whether an item is attached
                        if (selectedItem.getNameWithRefine() != null) {
                            // reportType becomes 1 with an item attached and 0 without one, and
                            // that value is sent as the mail type.
                            reportType = 1;
                            sendId = selectedItem.getSeed();
                            amount = selectedItem.getWeight();
                        } else {
                            reportType = 0;
                            amount = 0;
                            sendId = 0;
                        }
                    }

                    if (!cancelled) {
                        if (PlayerAvatar.getInstance().hasStatusFlag()) {
                            ChatLogView
                                    .getInstance()
                                    .addMessage(8, 0, ISFramework.getString("sendmes_address_colon") + targetId);
                            ChatLogView
                                    .getInstance()
                                    .addMessage(8, 0, ISFramework.getString("sendmes_title_colon") + fieldTexts[1]);
                            ChatLogView
                                    .getInstance()
                                    .addMessage(8, 0, ISFramework.getString("sendmes_item_colon") + fieldTexts[2] + "_"
                                            + amount);
                            ChatLogView
                                    .getInstance()
                                    .addMessage(8, 0, ISFramework.getString("sendmes_main_text_colon") + fieldTexts[3]);
                        }

                        // reportType goes into the mail-type argument as a char, so the form
                        // variant and the mail type are the same value.
                        NativeConnection.sendMail(targetId, fieldTexts[1],
                                (char) reportType, sendId, amount, fieldTexts[3]);

                        dialog.reset();
                        // After sending, the attachment is cleared and state 1 starts polling,
                        // behind a signaling dialog.
                        nextState = 1;

                        selectedItem = new Item();
                        dialog.openChoices(new String[] { "",
                                ISFramework.getString("signaling"), "" });
                    }
                }
                // A cancelled send returns to editing with the dialog closed, so the form stays
                // usable.
                if (cancelled) {
                    nextState = 0;
                    dialog.reset();
                }
            }
            break;
        case 1:
            // After 10000 frame-delta units without a result the screen closes and a timeout
            // message is logged.
            signalTimer += (int) FrameClock.getFrameDelta();
            if (signalTimer > 10000) {
                back = true;
                ChatLogView.getInstance()
                        .addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                return back;
            }

            // 0 means sent, so the screen closes. 1 means still pending, so waiting goes on. Any
            // other value is a failure.
            int status = NativeConnection.checkMiniMailStatus();
            if (status == 0) {
                ChatLogView.getInstance()
                        .addMessage(7, 0, ISFramework.getString("sendmes_send_message"));
                nextState = 0;
                dialog.reset();
                return true;
            }
            if (status == 1) {
                break;
            }
            // Error 1 adds a no-target reason and errors 2 and 3 add a mailbox-full reason. Other
            // codes show only the generic failure text.
            int error = NativeConnection.getMiniMailError();
            String errorMsg = new String();
            switch (error) {
            case 1:
                errorMsg = ISFramework.getString("sendmes_no_target");
                break;
            case 2:
            case 3:
                errorMsg = ISFramework.getString("sendmes_target_post_full");
            }
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("sendmes_fail_send") + errorMsg);

            dialog.reset();
            nextState = 0;
            return true;
        // Leaves state 2 once the notice is closed.
        case 2:
            if (dialog.isConfirmed()) {
                nextState = 0;
                dialog.reset();
            }
            break;
        }

        // The scroll bar is moved only when the list has more items than fit. Example: scrollRange
        // 160, 10 rows and scale 2 give 8 per unit of offset, so an offset of 3 puts the bar at
        // 24.
        if (scrollList.getItemCount() > ScrollList.getVisibleCount()) {
            float range = scrollRange
                    / (scrollList.getRowCount() * scrollScale);
            NativeUImanager.changePosition(ssaFiles[1],
                    "scroll_ber", 0, (int) (range * scrollList.getScrollOffset()));
        }
        // The category list and dialog update every frame, whatever the state.
        messageList.update();
        dialog.update();
        return back;
    }

    /**
     * A visible dialog hides the form completely. Otherwise reportType picks the invitation,
     * report or ordinary layout.
     */
    public final void draw() {
        if (dialog.isVisible()) {
            dialog.draw();
            return;
        }
        int[] pos;
        switch (reportType) {
        case 2:
        case 3:
        case 4:
            NativeUImanager.drawSsaOne(ssaFiles[0]);
            GlGraphics.setFontSize(rowHeight);
            GlGraphics.setDrawColor(-1);
            for (int i = 0; i < reportLabels.length; i++) {
                GlGraphics.setDrawColor(-1);
                pos = NativeUImanager.getPartsPosition(
                        ssaFiles[0], reportLabelPartNames2[i]);
                GlGraphics
                        .drawTextCentered(reportLabels[i], pos[0], pos[1]);
            }
            GlGraphics.setDrawColor(-1);

            // Only cases 0 and 1 draw, so this shows the recipient and title with placeholders.
            for (int i = 0; i < 3; i++) {
                switch (i) {
                case 0:
                case 1:
                    if (new String("").equals(fieldTexts[i])) {
                        GlGraphics.setDrawColor(-8947849);
                        pos = NativeUImanager.getPartsPosition(
                                ssaFiles[0], textCenterPartNames[i]);
                        GlGraphics.drawTextCentered(defaultLabels[i],
                                pos[0], pos[1]);
                    } else {
                        GlGraphics.setDrawColor(-1);
                        pos = NativeUImanager.getPartsPosition(
                                ssaFiles[0], textCenterPartNames[i]);
                        GlGraphics.drawTextCentered(fieldTexts[i],
                                pos[0], pos[1]);
                    }
                    break;
                }
            }
            lineTexts = splitIntoLines(fieldTexts[3]);
            // Four rows of recipientInfo are drawn in the placeholder color. Below them, three
            // body rows (48 characters) match the 48-character input limit that handleTouch uses
            // for invitations.
            String[] propLines = splitIntoLines(recipientInfo);
            GlGraphics.setDrawColor(-8947849);
            for (int i = 0; i < 4; i++) {
                pos = NativeUImanager.getPartsPosition(
                        ssaFiles[0], textCenterPartNames[(i + 2)]);
                GlGraphics.drawText(propLines[i], pos[0], pos[1]);
            }
            GlGraphics.setDrawColor(-1);
            for (int i = 0; i < 3; i++) {
                pos = NativeUImanager.getPartsPosition(
                        ssaFiles[0], textCenterPartNames[(i + 6)]);
                GlGraphics.drawText(lineTexts[i], pos[0], pos[1]);
            }
            break;
        case 5:
            NativeUImanager.drawSsaOne(ssaFiles[0]);
            GlGraphics.setFontSize(rowHeight);
            GlGraphics.setDrawColor(-1);
            for (int i = 0; i < reportMenuLabels.length; i++) {
                GlGraphics.setDrawColor(-1);
                pos = NativeUImanager.getPartsPosition(
                        ssaFiles[0], reportLabelPartNames[i]);
                GlGraphics
                        .drawTextCentered(reportMenuLabels[i], pos[0], pos[1]);
            }
            GlGraphics.setDrawColor(-1);

            // In the report layout the recipient is drawn at text_center1 and the category at
            // text_center0. These are placed directly, with no placeholder.
            pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                    textPartNames[1]);
            GlGraphics.drawTextCentered(fieldTexts[0], pos[0], pos[1]);

            pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                    textPartNames[0]);
            GlGraphics.drawTextCentered(fieldTexts[1], pos[0], pos[1]);

            if (new String("").equals(fieldTexts[3])) {
                GlGraphics.setDrawColor(-8947849);
                pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                        "main_str0");

                GlGraphics.drawText(defaultLabels[3], pos[0], pos[1]);
            } else {
                GlGraphics.setDrawColor(-1);
                lineTexts = splitIntoLines(fieldTexts[3]);
                for (int i = 0; i < 7; i++) {
                    pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                            "main_str" + i);
                    GlGraphics.drawText(lineTexts[i], pos[0], pos[1]);
                }
            }
            GlGraphics.setDrawColor(-1);
            // The counter counts the stored body, including any padding spaces that wrapText
            // added, against the 112-character limit.
            pos = NativeUImanager.getPartsPosition(ssaFiles[0],
                    "button_str6");
            GlGraphics.drawTextRight(
                    fieldTexts[3].length() + "/112",
                    pos[2], pos[1]);

            // The icon, drawn with alpha 153, appears only while the category list is open.
            if (messageList.isActive()) {
                iconView.draw();
            }
            messageList.draw();

            // The notice popup draws over the report form with a close button and a connect
            // caption.
            if (noticeView.isVisible()) {
                NativeUImanager.drawSsaOne(ssaFiles[5]);
                GlGraphics.setDrawColor(-1);
                pos = NativeUImanager.getPartsPosition(ssaFiles[5],
                        "button_center1");
                GlGraphics.drawTextCentered(ISFramework.getString("close"), pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(ssaFiles[5],
                        "text_center1");
                GlGraphics.drawTextCentered(ISFramework.getString("connect"), pos[0],
                        pos[1]);
            }
            break;
        // reportType 0, 1 and -1 use the ordinary compose form.
        default:
            drawPanel();
        }
    }

    /**
     * Sends a touch to one handler at a time: a visible dialog first, then the category list, then
     * the notice popup, then the form for the current reportType. Returns true when the user
     * cancels the screen.
     */
    public final boolean handleTouch() {
        boolean back = false;
        // While delayTimer is running every touch is dropped, even touches on the dialog.
        if (delayTimer > 0) {
            return back;
        }
        if (dialog.isVisible()) {
            dialog.handleInput();
        } else if (messageList.isActive()) {
            messageList.handleTouch();
        } else if (noticeView.isVisible()) {
            NativeUImanager.updateTouchParts(ssaFiles[5]);
            String id = NativeUImanager.partNames[0];
            if (NativeUImanager.partNames[1].equals("DOWN")) {
                // Only button_hit0 on the notice layout is handled, and it closes the notice.
                if ((id.equals("button_hit0")) && noticeView.isVisible()) {
                    noticeView.onExit();
                }
            }
        } else {
            switch (reportType) {
            case 0:
            case 1:
                if (handleInput()) {
                    back = true;
                }
                break;
            case 2:
            case 3:
            case 4:
                // The invitation form lets the user edit only the body (up to 48 characters).
                // Besides that it has send and cancel.
                boolean isCancel = false;
                switch (screenState) {
                case 0:
                    NativeUImanager.updateTouchParts(ssaFiles[0]);
                    String id = NativeUImanager.partNames[0];
                    if (NativeUImanager.partNames[1].equals("DOWN")) {
                        if (id.equals(buttonHitNames[3])) {
                            ISFramework.playSound(0);
                            Mode = 3;
                            StringUtil.openInput(fieldTexts[3], 1,
                                    48, -1);
                        } else if (id.equals(buttonHitNames[4])) {
                            ISFramework.playSound(0);
                            // Invitations need only a recipient before the confirm appears. An
                            // empty body is allowed.
                            if (fieldTexts[0].length() > 0) {
                                dialog.setButtonMode(0);
                                dialog.showConfirm(new String[] { "",
                                        ISFramework.getString("sendmes_really_send"), "" }, ISFramework.getString("yes"),
                                        ISFramework.getString("no"));
                            } else {
                                dialog.openChoicesWithButton(new String[] { "",
                                        ISFramework.getString("sendmes_input_need_text"), "" }, ISFramework.getString("close"));
                                nextState = 2;
                            }
                        } else if (id.equals(buttonHitNames[5])) {
                            ISFramework.playSound(0);
                            isCancel = true;
                        }
                    }
                    break;
                }
                if (isCancel) {
                    back = true;
                }
                break;
            case 5:
                isCancel = false;
                switch (screenState) {
                case 0:
                    // While Mode is 1 the report form ignores its own buttons.
                    switch (Mode) {
                    case 1:
                        break;
                    default:
                        NativeUImanager.updateTouchParts(ssaFiles[0]);
                        String id = NativeUImanager.partNames[0];
                        if (NativeUImanager.partNames[1].equals("DOWN")) {
                            if (id.equals(buttonHitNames[0])) {
                                ISFramework.playSound(0);
                                if (reportType != 5) {
                                    scrollList.reset();
                                    Mode = 0;
                                } else {
                                    // Because reportType is 5 here, the recipient button always
                                    // opens the policy page in the notice view.
                                    noticeView.showMessage(GameSettings.webBaseUrl + "ihan_policy");
                                }
                            } else if (id.equals(buttonHitNames[1])) {
                                ISFramework.playSound(0);
                                Mode = 1;
                                // Frame 4 shows the category list, which is filled with every
                                // report category. update handles the choice.
                                NativeUImanager.gotoFrame(ssaFiles[0], 4);
                                messageList.clearItems();
                                for (int i = 0; i < reportCategories.length; i++) {
                                    messageList.addItem(reportCategories[i]);
                                }
                            } else if (id.equals(buttonHitNames[3])) {
                                ISFramework.playSound(0);
                                Mode = 3;
                                StringUtil.openInput(fieldTexts[3], 1,
                                        112, -1);
                            } else if (id.equals(buttonHitNames[4])) {
                                ISFramework.playSound(0);
                                dialog.setButtonMode(0);
                                // The confirm text shows the reported name and the chosen
                                // category, built from format strings.
                                dialog.showConfirm( new String[] {
                                        String.format(ISFramework.getString("format_report_common1"),
                                                fieldTexts[0]),
                                        String.format(ISFramework.getString("format_report_common2"),
                                                fieldTexts[1]), ISFramework.getString("format_report_common3") },
                                                ISFramework.getString("yes"), ISFramework.getString("no"));
                            } else if (id.equals(buttonHitNames[5])) {
                                ISFramework.playSound(0);
                                isCancel = true;
                            }
                        }
                        break;
                    }
                    break;
                }
                if (isCancel) {
                    back = true;
                }
                break;
            default:
                if (handleInput()) {
                    back = true;
                }
                break;
            }
        }
        return back;
    }

    /**
     * Frees the layouts, the list and the selector. The icon and notice view are released only if
     * init created them.
     */
    protected final void release() {
        deleteSsaFiles();
        scrollList.release();
        itemSelector.release();
        if (iconView != null) {
            iconView.release();
        }
        if (noticeView != null) {
            noticeView.onExit();
        }
        deleteSsaFiles();
    }

    /**
     * Needs init to have created the dialog before it is called.
     */
    public final boolean isDialogOpen() {
        return dialog.isVisible();
    }

    /**
     * Returns the active sub-editor: -1 none, 0 recipient list, 1 title or category, 2 item
     * selector, 3 body input.
     */
    public final int getSelectedMode() {
        return Mode;
    }
}
