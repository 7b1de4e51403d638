/*
 * Runs the received-mail screen: a paged list of ten mails per page, a detail view, item receipt,
 * invite replies and several ways to delete mail, all driven as a state machine. init must run
 * before any other method, because it creates every position array, the mail lists and the dialog,
 * and it starts the first list request. On each frame, update applies any change of state once,
 * then polls the native connection or reads the dialog's answer. handleInput turns touches into
 * requests and new target states. draw renders the list or the detail view for the current state
 * and always puts the dialog on top.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.gloczus.iruna_th.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All screen state is per instance except the six icon sprites, menuFlag and needsRefresh, which
 * are static. A second instance's init replaces the icons the first one draws.
 */
public final class ReceiveMailMenu {
    /**
     * Read by handleInput and draw. With 1, the list's delete button opens the delete menu (state
     * 11) even with no row selected. With 0, it asks to delete the selected mail only. The value
     * is taken from GameConfig once, when the class loads.
     */
    static int menuFlag = GameConfig.deleteMenuMode;
    /**
     * init creates and sizes the six icon sprites as squares from list row heights. draw picks one
     * of them per row from the mail's priority and category and sets its position just before each
     * draw.
     */
    private static TextureSprite iconOpen;
    private static TextureSprite iconUnread;
    private static TextureSprite iconDeleteA;
    private static TextureSprite iconDeleteB;
    private static TextureSprite iconSelected;
    private static TextureSprite iconLocked;

    /**
     * Index 0 is the list screen, 1 and 2 are the page arrow animations, 3 is the detail view and
     * 4 holds the bottom buttons and the delete menu. Every other method addresses frames only
     * through these indices.
     */
    private static final String[] frameNames = { "/ui/receive_message1.dat", "/ui/arrow_anime1.dat",
                                                "/ui/arrow_anime2.dat", "/ui/recevie_message2.dat", "/ui/mini_mail1.dat" };
    /**
     * init passes entry 0 as the parts file for every SSA load and adds entry 1 as an extra bitmap
     * to each frame.
     */
    private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };

    /**
     * Parts in frame 0 where draw centres the box title (entry 0) and the page counter (entry 1).
     */
    private static final String[] infoCenterNames = { "info_center0", "info_center1" };
    /**
     * Centres of the four bottom buttons in frameNames[4]. They are cached in buttonPos and shared
     * by the list labels, the select-mode labels and the detail labels.
     */
    private static final String[] buttonCenterNames = { "button_center0", "button_center1", "button_center2", "button_center3" };

    /**
     * The order matches buttonHitNames: open, delete, refresh and back. handleInput's state 0 uses
     * the same index for each button's action.
     */
    private static final String[] buttonLabels = { ISFramework.getString("venderbuy_open"), ISFramework.getString("delete"),
                                                    ISFramework.getString("recvmes_update"), ISFramework.getString("back") };
    /**
     * Labels of the detail view's four buttons, in the same slots as buttonLabels. drawDetail
     * greys entry 0 for mail types 12 and 13 and greys entry 1 unless an item can still be taken.
     */
    private static final String[] returnLabels = { ISFramework.getString("recvmes_return"), ISFramework.getString("recvmes_recv"),
                                                    ISFramework.getString("delete"), ISFramework.getString("back") };

    /**
     * draw reads only entry 0. The page counter text is built each frame from pageIndex and
     * pageCount.
     */
    private static final String[] recvBoxLabels = { ISFramework.getString("recvmes_recv_box"), "1/10" };

    /**
     * Hit parts of the previous-page (0) and next-page (1) arrows in frame 0.
     */
    private static final String[] animeHitNames = { "anime_hit0", "anime_hit1" };
    private static final String[] buttonHitNames = { "button_hit0", "button_hit1", "button_hit2", "button_hit3" };

    /**
     * loadPositions caches these into detailPos for mail types 0 and 13, and drawDetail looks them
     * up live for types 6 to 11. Entries 0-3 are label slots, 4-6 hold title, time and sender, and
     * 7-13 are the seven body rows.
     */
    private static final String[] detailPosNames = { "info_center0", "info_center1", "info_center2",
            "info_center4", "text_str0", "text_str1", "text_str2",
            "main_str0", "main_str1", "main_str2", "main_str3", "main_str4", "main_str5", "main_str6" };
    /**
     * The four field captions of a plain mail, drawn at detailPos 0-3.
     */
    private static final String[] sendLabels = { ISFramework.getString("sendmes_title"), ISFramework.getString("recvmes_send_time"),
            ISFramework.getString("recvmes_send_name"), ISFramework.getString("sendmes_main_text") };

    /**
     * loadPositions caches these into listPos for types 1, 2-4 and 12. Entries 0-4 are captions,
     * 5-8 hold title, time, sender and the attached item, and 9-15 are the body rows.
     */
    private static final String[] listPosNames = { "info_center0", "info_center1", "info_center2",
            "info_center3", "info_center4", "text_str0", "text_str1", "text_str2", "text_str3",
            "main_str0", "main_str1", "main_str2", "main_str3", "main_str4", "main_str5", "main_str6" };
    /**
     * Five captions for mails with an item. Entry 3 labels the attachment row at listPos[8].
     */
    private static final String[] sendLabelsExt = { ISFramework.getString("sendmes_title"), ISFramework.getString("recvmes_send_time"),
            ISFramework.getString("recvmes_send_name"), ISFramework.getString("itemselect_append"), ISFramework.getString("sendmes_main_text") };

    /**
     * drawDetail reads these live for types 2-4. Entries 16 and 17 are the centres of the accept
     * and deny buttons, which handleInput detects as button_hit0 and button_hit1 in frame 3.
     */
    private static final String[] detailPosNamesExt = { "info_center0", "info_center1", "info_center2",
            "info_center3", "info_center4", "text_str0", "text_str1", "text_str2", "text_str3",
            "main_str0", "main_str1", "main_str2", "main_str3", "main_str4", "main_str5", "main_str6",
            "button_center0", "button_center1" };
    /**
     * Captions for types 2-4. Entry 3 labels the end time that parseMailDates derives from the
     * send time.
     */
    private static final String[] resultLabels = { ISFramework.getString("sendmes_title"), ISFramework.getString("recvmes_send_time"),
            ISFramework.getString("recvmes_send_name"), ISFramework.getString("resmail_limit_time"), ISFramework.getString("sendmes_main_text") };

    /**
     * Shown on the bottom buttons instead of buttonLabels while selectMode is 1.
     */
    private static final String[] selectLabels = { ISFramework.getString("venderbuy_open"), ISFramework.getString("receive_message_delete_btn_select"),
                                                    ISFramework.getString("delete"), ISFramework.getString("back") };

    /**
     * handleInput's state 11 switches on the index found here. Indices 0-3 are the delete-menu
     * choices (one, selected, opened, page), and 4-7 are the normal bottom buttons, which leave
     * the menu.
     */
    private static final String[] deleteHitNames = { "btn_delete_one_hit", "btn_delete_select_hit",
                                                        "btn_delete_opened_hit", "btn_delete_page_hit",
                                                        "button_hit0", "button_hit1", "button_hit2", "button_hit3" };

    /**
     * Pairs of text part and centre part for each delete-menu choice. draw reads only the odd
     * entries, the centres at deleteBtnPos 1, 3, 5 and 7.
     */
    private static final String[] deleteStrNames = { "btn_delete_one_str", "btn_delete_one_center",
                                                    "btn_delete_select_str", "btn_delete_select_center",
                                                    "btn_delete_opened_str", "btn_delete_opened_center",
                                                    "btn_delete_page_str", "btn_delete_page_center" };

    /**
     * Public flag for other code. It becomes true on entering state 8 or 10 and is cleared by
     * every other state change and by init.
     */
    public static boolean needsRefresh = false;

    /**
     * Indexed by mailType for the accept confirmation in handleInput. Only types 2-4 have text;
     * inviteFailTexts below is built the same way for denial.
     */
    static final String[] inviteSuccessTexts = { "", "", ISFramework.getString("resmail_party_invite_success"), ISFramework.getString("resmail_guild_invite_success"),
                                            ISFramework.getString("resmail_friend_invite_success"), "", "" };
    static final String[] inviteFailTexts = { "", "", ISFramework.getString("resmail_party_invite_fail"), ISFramework.getString("resmail_guild_invite_fail"),
                                            ISFramework.getString("resmail_friend_invite_fail"), "", "" };

    // Indexed by mail type
    private static final String[] templateTitles = { "", "", ISFramework.getString("resmail_template_party_title"), ISFramework.getString("resmail_template_guild_title"),
                                                    ISFramework.getString("resmail_template_friend_title"), "", ISFramework.getString("resmail_template_log_title"),
                                                    ISFramework.getString("resmail_template_log_title"), ISFramework.getString("resmail_template_log_title"),
                                                    ISFramework.getString("resmail_template_logfail_title"), ISFramework.getString("resmail_template_logfail_title"),
                                                    ISFramework.getString("resmail_template_logfail_title"), ISFramework.getString("resmail_template_logfail_title") };
    /**
     * Row and detail title prefix, indexed by priority for types 0-12. draw uses it when a mail's
     * title is empty or its type is 3. drawDetail always uses it for types 2-4 and 6-11, joined to
     * the sender label.
     */
    private static final String[] templateTitlesShort = { ISFramework.getString("recvmes_letter"), ISFramework.getString("recvmes_letter"), ISFramework.getString("resmail_template_party_title"), ISFramework.getString("resmail_template_guild_title"),
            ISFramework.getString("resmail_template_friend_title"), "", ISFramework.getString("resmail_template_log_title"),
            ISFramework.getString("resmail_template_log_title"), ISFramework.getString("resmail_template_log_title"),
            ISFramework.getString("resmail_template_logfail_title"), ISFramework.getString("resmail_template_logfail_title"),
            ISFramework.getString("resmail_template_logfail_title"), ISFramework.getString("resmail_template_logfail_title") };

    /**
     * A String.format pattern that takes the sender name; update's state 1 prepends it to template
     * bodies. Entries cover indices 0-11; types 12 and 13 take the fixed-text branch and never
     * index this array.
     */
    private static final String[] templateFrom = { "", "", ISFramework.getString("resmail_template_from"), ISFramework.getString("resmail_template_from_guild"),
                                                    ISFramework.getString("resmail_template_from"), "", ISFramework.getString("resmail_template_mr"),
                                                    ISFramework.getString("resmail_template_mr"), ISFramework.getString("resmail_template_mr"),
                                                    ISFramework.getString("resmail_template_mr"), ISFramework.getString("resmail_template_mr"),
                                                    ISFramework.getString("resmail_template_mr") };

    /**
     * Middle part of a template message, joined as From + Body + Tail for types 2-4 and 6-11. For
     * type 3 the mail title goes between From and Body.
     */
    private static final String[] templateBody = { "", "", ISFramework.getString("resmail_template_party1"), ISFramework.getString("resmail_template_guild1"),
                                                    ISFramework.getString("resmail_template_friend1"), "", ISFramework.getString("resmail_template_party2"),
                                                    ISFramework.getString("resmail_template_guild2"), ISFramework.getString("resmail_friend_invited"),
                                                    ISFramework.getString("resmail_party_cancel"), ISFramework.getString("resmail_guild_cancel"),
                                                    ISFramework.getString("resmail_friend_cancel") };

    /**
     * Closing text of the invite templates. Log types 6-11 end with an empty tail.
     */
    private static final String[] templateTail = { "", "", ISFramework.getString("resmail_template_party3"), ISFramework.getString("resmail_template_guild3"),
                                                    ISFramework.getString("resmail_template_friend3"), "",
                                                    "", "", "", "", "", "" };

    /**
     * Current screen state: 0 list, 1 detail, 2/3/4 waiting on list, body or delete, 6/7
     * confirming a delete or an item receipt, 8 receiving an item, 9/10 confirming and sending an
     * invite answer, 11 delete menu, 12 multi-select, 13/14/15 confirming deletes of opened, page
     * or selected mails, 18 empty-selection notice, 19 second confirm for item mails.
     */
    private int state;
    /**
     * Target state written by input and by polling. The next update runs its entry code once and
     * copies it into state. Writing state directly, as the delete menu's back button does, skips
     * that entry code.
     */
    private int nextState;
    /**
     * Seven body rows drawn by drawDetail, filled by setLines or setLinesArray when a mail is
     * opened.
     */
    private String[] lines;
    private int[][] infoPos;
    private int[][] detailPos;
    private int[][] listPos;
    /**
     * Indexed as [kind][row][x,y]. Kind 0 is the date centre, 1 the title start and 2 the icon
     * position, for each of the ten list rows.
     */
    private int[][][] rowPositions;
    private int[][] buttonPos;
    /**
     * Row 0-9 within the current page, or -1 for none. The mail itself is mailList[pageIndex * 10
     * + selectedIndex], so callers check selectedIndex < size - pageIndex * 10 before indexing.
     */
    private int selectedIndex;
    /**
     * Zero-based page number, kept between 0 and pageCount by the arrow handlers and by the clamp
     * in the list reload.
     */
    private int pageIndex;
    /**
     * Box capacity from the native side. The list reload compares mailCount against it to warn
     * when the box is full or within ten of full.
     */
    private int miniMailMax = 0;
    private int mailCount = 0;
    /**
     * Zero-based index of the last page, not the page total: 25 mails give (25 - 1) / 10 = 2,
     * shown as "3".
     */
    private int pageCount = 0;
    /**
     * Frame time summed while a request is pending. It is cleared on every state change, and
     * update returns true once it passes 10000.
     */
    private int timeoutCounter = 0;
    /**
     * Mails for the whole box, reordered so that priority 2 mails come first. Replaced on each
     * reload in state 0.
     */
    private Vector<NoticeInfo> mailList;
    private int lineHeight;
    /**
     * Input lock. update lowers it by the frame delta, and handleInput ignores touches while it is
     * positive. State 19 also waits for it.
     */
    private int waitTimer;
    /**
     * The full mail returned by loadMialInfo when a mail is opened. Its category is used as the
     * remaining item count, and 0 means the item has already been taken.
     */
    private NoticeInfo currentMail;
    /**
     * Set once the full/near-full warning has been posted for a list, and cleared on entering
     * states 2, 4 or 16, so that each fresh request can warn once.
     */
    private int warned;
    /**
     * Priority of the open mail. It picks the layout in loadPositions and drawDetail and indexes
     * the invite text arrays.
     */
    private int mailType;
    private String itemName;
    private int itemCount;
    /**
     * The attached item for types 1 and 12, or null. In colour mode, an item that is colourable
     * with getAttack() of 0 blocks receipt, and its colour is fetched each frame in state 1.
     */
    private Item itemView;
    /**
     * 0 when the invite dialog is an accept, 1 when it is a deny. State 9 reads it to send either
     * the item request or the denial.
     */
    private int inviteMode;
    /**
     * Shared dialog for progress, confirmations and notices. handleInput forwards touches only to
     * it while it is open.
     */
    private MessageDialog signal;

    private int[] tmpInts;
    private int[] lineLengths;
    private float textWidth;
    private float kanjiWidth;
    private float kanaWidth;
    /**
     * Phase clock for the three-step blinking text in drawDetail. It runs from 0 to 900 and is
     * reset when a new item loads.
     */
    private float blinkTimer;
    /**
     * Set to 1 after the user accepts the second warning in state 19, so that the next pass
     * through state 15 deletes without asking again. Cleared on each list reload.
     */
    private int confirmedAll;

    /**
     * Delete-menu part positions, cached by init from frame 4 of frameNames[4], in the same order
     * as deleteStrNames.
     */
    private int[][] deleteBtnPos;
    /**
     * -1 in the normal list and 1 in multi-select mode. It changes the bottom button labels and
     * where back from the detail view leads.
     */
    private int selectMode;
    /**
     * Mails picked in multi-select mode, compared with equals by toggleSelect and by the row
     * highlight in draw. Cleared on each list reload.
     */
    private Vector<NoticeInfo> selectedMails;

    /**
     * Row width in characters, used by wrapText. setLines uses a literal 16, so both must stay
     * equal.
     */
    private final int charsPerLine;

    /**
     * Translucent white quad, sized to list_hit0, drawn over each picked row in multi-select mode.
     */
    private ColorQuad listHitArea;

    /**
     * Sets only the row width. Every other field stays null or zero until init runs.
     */
    public ReceiveMailMenu() {
        charsPerLine = 16;
    }

    // Splits the text into 16-character lines, padding all but the last one
    private String wrapText(String text, int limit) {
        // In source form this regex matches a literal backslash, 'r', backslash, 'n' sequence
        // inside the text, not a real CR LF pair. "ab\r\ncd" written that way splits into "ab" and
        // "cd".
        String[] parts = text.split("\\\\r\\\\n");
        String dst = new String();
        float f = textWidth;
        int[] buf = lineLengths;

        try {
            ArrayList<String> lines = new ArrayList<String>();

            // Handles at most seven source lines. Each gives up to seven full 16-character chunks
            // plus its remainder, which is empty when the length is a multiple of 16, so that case
            // adds a blank row.
            for (int rel = 0; rel < 7; rel++) {
                if (parts.length > rel) {
                    int j = 0, k = 0;
                    while (j < 7) {
                        if (k + charsPerLine <= parts[rel].length()) {
                            lines.add(parts[rel].substring(k, k + charsPerLine));
                        } else {
                            break;
                        }
                        k += charsPerLine;
                        j++;
                    }

                    lines.add(parts[rel].substring(k, parts[rel].length()));
                    // Keeps the remainder length of the last source line in lineLengths[0]. Each
                    // later line overwrites the value.
                    buf[0] = parts[rel].length() - k;
                }
            }

            // Pads every row but the last to 16 so that setLines later cuts at the same
            // boundaries. "abcdefghijklmnopqrst" becomes row 0 of 16 characters plus "qrst", and
            // the j = 1 check returns all 20 characters with nothing padded after them.
            for (int j = 0; j < 7; j++) {
                if (lines.size() - 1 <= j)
                    return dst + lines.get(j);

                dst += padTo16(lines.get(j));
            }

            // Reached only when more than seven rows were built. The first seven padded rows are
            // returned and the rest are dropped.
            return dst;
        } catch (Exception e) {
            dst = "";
            return dst;
        }
    }

    /**
     * Moves frameNames[3] to the frame for mail type i and caches part positions for layouts that
     * drawDetail reads from arrays. Types 6-11 only switch frames, because drawDetail looks their
     * parts up live. Values outside the listed cases leave the frame and positions unchanged.
     */
    private void loadPositions(int i) {
        int[] pf;

        switch (i) {
        case 0:
            NativeUImanager.gotoFrame(frameNames[3], 1);
            for (int ii = 0; ii < detailPosNames.length; ii++) {
                pf = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[ii]);
                detailPos[ii][0] = pf[0];
                detailPos[ii][1] = pf[1];
            }
            break;
        case 1:
            NativeUImanager.gotoFrame(frameNames[3], 2);
            for (int ii = 0; ii < listPosNames.length; ii++) {
                pf = NativeUImanager.getPartsPosition(frameNames[3], listPosNames[ii]);
                listPos[ii][0] = pf[0];
                listPos[ii][1] = pf[1];
            }
            break;
        // Types 2-4 use frame 3. drawDetail reads their parts through getPartsPosition on each
        // draw, so the listPos values cached here are not what that layout draws with.
        case 2:
        case 3:
        case 4:
            NativeUImanager.gotoFrame(frameNames[3], 3);
            for (int ii = 0; ii < listPosNames.length; ii++) {
                pf = NativeUImanager.getPartsPosition(frameNames[3], listPosNames[ii]);
                listPos[ii][0] = pf[0];
                listPos[ii][1] = pf[1];
            }
            break;
        // Type 12 shares frame 2 and the listPos layout with type 1.
        case 12:
            NativeUImanager.gotoFrame(frameNames[3], 2);
            for (int ii = 0; ii < listPosNames.length; ii++) {
                pf = NativeUImanager.getPartsPosition(frameNames[3], listPosNames[ii]);
                listPos[ii][0] = pf[0];
                listPos[ii][1] = pf[1];
            }
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            NativeUImanager.gotoFrame(frameNames[3], 1);
            break;
        case 13:
            NativeUImanager.gotoFrame(frameNames[3], 1);
            for (int ii = 0; ii < detailPosNames.length; ii++) {
                pf = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[ii]);
                detailPos[ii][0] = pf[0];
                detailPos[ii][1] = pf[1];
            }
            break;
        }
    }

    /**
     * Asks the native side for the body of the given mail and shows the progress dialog. State 3
     * polls the result and moves to state 1, where the body is loaded.
     */
    private void sendMail(int mailId, String mailType) {
        nextState = 3;
        NativeConnection.sendMialBody(mailId, mailType);
        signal.showMessage(new String[] { "", ISFramework.getString("signaling"), "" });
    }

    /**
     * Sends the request to take the mail's item. The caller passes nextState 8 for item receipt or
     * 10 for accepting an invite, and that state polls the result. The caller closes and resets
     * the dialog afterwards.
     */
    private void requestItem(int mailId, String mailType, int nextState) {
        if (PlayerAvatar.getInstance().hasStatusFlag()) {
            ChatLogView.getInstance();
            String s = "" + mailId;
            ChatLogView.init();

            ChatLogView.getInstance();
            String s1 = "" + mailType;
            ChatLogView.init();
        }

        this.nextState = nextState;
        NativeConnection.sendGetMailItem(mailId, mailType);
    }

    /**
     * Removes the first selected mail that equals the given one, or appends it if none does, so
     * two calls with the same mail leave the set as it was.
     */
    private void toggleSelect(NoticeInfo mail) {
        for (int i = 0; i < selectedMails.size(); i++) {
            if (selectedMails.get(i).equals(mail)) {
                selectedMails.remove(i);
                return;
            }
        }

        selectedMails.add(mail);
    }

    /**
     * Cuts text into rows at fixed 16-character offsets, so row i holds characters 16i up to 16i+16.
     * A 40-character text gives rows of 16, 16 and 8 characters and empty rows after. Text that needs
     * line breaks must go through wrapText first.
     */
    private void setLines(String text) {
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = "";

            if (text.length() > i * 16 + 16) {
                this.lines[i] = text.substring(i * 16, i * 16 + 16);
            } else if (text.length() > i * 16) {
                this.lines[i] = text.substring(i * 16);
            } else {
                this.lines[i] = "";
            }
        }
    }

    /**
     * Copies rows from texts in order. Rows at or past texts.length are not written and keep their
     * previous text. texts must not have more than 7 entries.
     */
    private void setLinesArray(String[] texts) {
        for (int i = 0; i < texts.length; i++) {
            this.lines[i] = "";
            this.lines[i] = texts[i];
        }
    }

    /**
     * Appends spaces until the text is 16 characters long; longer text is returned unchanged. "ab"
     * becomes "ab" followed by 14 spaces.
     */
    private static String padTo16(String text) {
        int i;
        String dst;

        dst = text;
        i = dst.length();
        while (i < 16) {
            i++;
            dst += " ";
        }

        return dst;
    }

    /**
     * Renders the open mail. It draws the button labels with their greying rules, then one layout
     * chosen by mailType, reading title, time and sender from mailList and the item and body from
     * the fields filled in update's state 1. Each block that reads mailList first checks that the
     * selected row still exists.
     */
    private void drawDetail() {
        NativeUImanager.drawSsaOne(frameNames[3]);
        NativeUImanager.drawSsaOne(frameNames[4]);
        GlGraphics.setFontSize(lineHeight);

        // Index of the first mail on the current page; the shown mail is mailList[pageStart +
        // selectedIndex].
        int pageStart = pageIndex * 10;
        for (int i = 0; i < returnLabels.length; i++) {
            // Return is greyed for types 12 and 13. Receive is greyed unless the type is 1 or 12
            // and an item remains (category not 0). Greying only changes colour; handleInput runs
            // its own checks.
            if (i == 0 && (mailType == 12 || mailType == 13)) {
                GlGraphics.setDrawColor(0xff777777);
            } else if (i == 1 && (mailType != 1 && mailType != 12 || currentMail.category == 0)) {
                GlGraphics.setDrawColor(0xff777777);
            } else {
                GlGraphics.setDrawColor(-1);
            }
            // Receive is also greyed while a colourable item still reports getAttack() of 0,
            // because handleInput refuses receipt until update's state 1 has set the item's
            // colour.
            if (i == 1 && GameConfig.itemColorMode == 1 && itemView != null
               && itemView.isColorable() && currentMail.category != 0 && itemView.getAttack() == 0) {
                GlGraphics.setDrawColor(0xff777777);
            }

            GlGraphics.drawTextCentered(returnLabels[i], buttonPos[i][0], buttonPos[i][1]);
        }

        GlGraphics.setDrawColor(-1);
        switch (mailType) {
        case 1:
            for (int i = 0; i < sendLabelsExt.length; i++)
                GlGraphics.drawTextCentered(sendLabelsExt[i], listPos[i][0], listPos[i][1]);

            if (selectedIndex < mailList.size() - pageStart) {
                GlGraphics.drawText(mailList.get(selectedIndex + pageStart).title, listPos[5][0], listPos[5][1]);
                // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH (zero-based, hence the + 1),
                // DAY_OF_MONTH, HOUR_OF_DAY and MINUTE. Minutes are not zero-padded, so 9:05 shows
                // as "9:5".
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(1))
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(2) + 1)
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(5))
                                + " " + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(11))
                                + ":" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(12)),
                            listPos[6][0], listPos[6][1]);
                GlGraphics.drawText(mailList.get(pageStart + selectedIndex).label, listPos[7][0], listPos[7][1]);

                // Position of the item row's text part. Index 2 is used as the right edge for the
                // right-aligned quantity text.
                int[] textPos = NativeUImanager.getPartsPosition(frameNames[3], "text_str3");

                String itemText, quantityText;


                // A category of 0 means the item has been taken, so a grey notice replaces the
                // name and no quantity is shown. Otherwise category is the quantity, shown as e.g.
                // "3" followed by the quantity suffix.
                if (currentMail.category == 0) {
                    GlGraphics.setDrawColor(0xff777777);
                    itemText = ISFramework.getString("recvmes_already_get");
                    quantityText = "";
                } else {
                    GlGraphics.setDrawColor(-1);
                    itemText = itemName;
                    quantityText = String.valueOf(itemCount) + ISFramework.getString("sendmes_quantity");
                }

                if ( GameConfig.itemColorMode == 1 ) {
                    if (itemView != null && itemView.isColorable() && currentMail.category != 0) {
                        if ( itemView.getAttack() != 0 ) {
                            itemView.drawItem(listPos[8][0], listPos[8][1]);
                            GlGraphics.drawTextRight(quantityText, textPos[2], textPos[1]);
                        } else {
                            GlGraphics.setDrawColor(0xff777777);
                            // The step of 500 / fps per frame makes one 0-900 cycle take about 1.8
                            // seconds at any frame rate. At 30 fps each step is about 16.7, so
                            // each of the three texts stays about 18 frames.
                            blinkTimer += 500.0f / FrameClock.getFps();
                            if ( blinkTimer > 900.0f ) {
                                blinkTimer = 0.0f;
                            }
                            if ( blinkTimer < 300.0f ) {
                                GlGraphics.drawText(ISFramework.getString("mail_item_get0"), textPos[0], textPos[1]);
                            } else if ( blinkTimer < 600.0f ) {
                                GlGraphics.drawText(ISFramework.getString("mail_item_get1"), textPos[0], textPos[1]);
                            } else if ( blinkTimer < 900.0f ) {
                                GlGraphics.drawText(ISFramework.getString("mail_item_get2"), textPos[0], textPos[1]);
                            }
                        }
                    } else {
                        GlGraphics.drawText(itemText, listPos[8][0], listPos[8][1]);
                    }
                } else {
                    GlGraphics.drawText(itemText, listPos[8][0], listPos[8][1]);
                }

                GlGraphics.drawTextRight(quantityText, textPos[2], textPos[1]);
            }

            GlGraphics.setDrawColor(-1);
            // Body rows 0-6 go to listPos 9-15.
            for (int i = 0; i < 7; i++)
                GlGraphics.drawText(lines[i], listPos[i + 9][0], listPos[i + 9][1]);

            break;
        case 2:
        case 3:
        case 4:
            // Invite layout (types 2-4): all positions are fetched from the live frame each draw,
            // and the extra caption shows the end time set by parseMailDates.
            for (int i = 0; i < resultLabels.length; i++) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[i]);
                GlGraphics.drawTextCentered(resultLabels[i], pos[0], pos[1]);
            }

            if ( selectedIndex < mailList.size() - pageStart ) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[5]);
                // The title combines the short template prefix for the type with the sender label,
                // not the mail's own title.
                GlGraphics.drawText(templateTitlesShort[mailList.get(selectedIndex + pageStart).priority]
                        + mailList.get(selectedIndex + pageStart).label, pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[6]);
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(1))
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(2) + 1)
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(5))
                                + " " + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(11))
                                + ":" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(12)),
                            pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[7]);
                GlGraphics.drawText(mailList.get(selectedIndex + pageStart).label, pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[8]);
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).endTime.get(1))
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).endTime.get(2) + 1)
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).endTime.get(5))
                                + " " + String.valueOf(mailList.get(selectedIndex + pageStart).endTime.get(11))
                                + ":" + String.valueOf(mailList.get(pageStart + selectedIndex).endTime.get(12)),
                            pos[0], pos[1]);
            }

            for (int i = 0; i < 7; i++) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[i + 9]);
                GlGraphics.drawText(lines[i], pos[0], pos[1]);
            }

            // Accept and deny labels sit on the frame's own buttons, which handleInput reads as
            // button_hit0 and button_hit1 of frameNames[3].
            int[] labelPos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[16]);
            GlGraphics.drawTextCentered(ISFramework.getString("resmail_assent"), labelPos[0], labelPos[1]);
            labelPos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNamesExt[17]);
            GlGraphics.drawTextCentered(ISFramework.getString("resmail_denial"), labelPos[0], labelPos[1]);
            break;
        // Plain mails and any type without its own case use the cached detailPos layout, with body
        // rows at detailPos 7-13.
        case 0:
        default:
            for (int i = 0; i < sendLabels.length; i++) {
                GlGraphics.drawTextCentered(sendLabels[i], detailPos[i][0], detailPos[i][1]);
            }

            if ( selectedIndex < mailList.size() - pageStart ) {
                GlGraphics.drawText(mailList.get(selectedIndex + pageStart).title, detailPos[4][0], detailPos[4][1]);
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(1))
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(2) + 1)
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(5))
                                + " " + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(11))
                                + ":" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(12)),
                            detailPos[5][0], detailPos[5][1]);
                GlGraphics.drawText(mailList.get(pageStart + selectedIndex).label, detailPos[6][0], detailPos[6][1]);
            }

            for (int i = 0; i < 7; i++)
                GlGraphics.drawText(lines[i], detailPos[7 + i][0], detailPos[7 + i][1]);

            break;
        // Log types 6-11 share the plain layout but fetch positions live, since loadPositions
        // caches nothing for them.
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:

            for (int i = 0; i < sendLabels.length; i++) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[i]);
                GlGraphics.drawTextCentered(sendLabels[i], pos[0], pos[1]);
            }

            if ( selectedIndex < mailList.size() - pageStart ) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[4]);
                GlGraphics.drawText(templateTitlesShort[mailList.get(selectedIndex + pageStart).priority]
                        + mailList.get(selectedIndex + pageStart).label, pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[5]);
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(1))
                        + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(2) + 1)
                        + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(5))
                        + " " + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(11))
                        + ":" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(12)),
                        pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[6]);
                GlGraphics.drawText(mailList.get(pageStart + selectedIndex).label, pos[0], pos[1]);
            }

            for (int i = 0; i < 7; i++) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[i + 7]);
                GlGraphics.drawText(lines[i], pos[0], pos[1]);
            }
            break;
        // Type 12 shows fixed title and sender text and the item row like type 1. Unlike type 1,
        // it draws no quantity beside the item drawing.
        case 12:
            for (int i = 0; i < sendLabelsExt.length; i++)
                GlGraphics.drawTextCentered(sendLabelsExt[i], listPos[i][0], listPos[i][1]);

            if (selectedIndex < mailList.size() - pageStart) {
                GlGraphics.drawText("ログインボーナス獲得!", listPos[5][0], listPos[5][1]);
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(1))
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(2) + 1)
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(5))
                                + " " + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(11))
                                + ":" + String.valueOf(mailList.get(pageStart + selectedIndex).startTime.get(12)),
                            listPos[6][0], listPos[6][1]);
                GlGraphics.drawText("イルーナ運営チーム", listPos[7][0], listPos[7][1]);

                int[] textPos;
                textPos = NativeUImanager.getPartsPosition(frameNames[3], "text_str3");

                String itemText, quantityText;

                if (currentMail.category == 0) {
                    GlGraphics.setDrawColor(0xff777777);
                    itemText = ISFramework.getString("recvmes_already_get");
                    quantityText = "";
                } else {
                    GlGraphics.setDrawColor(-1);
                    itemText = itemName;
                    quantityText = String.valueOf(itemCount) + ISFramework.getString("sendmes_quantity");
                }

                if ( GameConfig.itemColorMode == 1 ) {
                    if ( itemView != null && itemView.isColorable() && currentMail.category != 0 ) {
                        if ( itemView.getAttack() != 0 ) {
                            itemView.drawItem(listPos[8][0], listPos[8][1]);
                        } else {
                            GlGraphics.setDrawColor(0xff777777);
                            blinkTimer += 500.0f / FrameClock.getFps();
                            if ( blinkTimer > 900.0f ) {
                                blinkTimer = 0.0f;
                            }
                            if ( blinkTimer < 300.0f ) {
                                GlGraphics.drawText(ISFramework.getString("mail_item_get0"), textPos[0], textPos[1]);
                            } else if ( blinkTimer < 600.0f ) {
                                GlGraphics.drawText(ISFramework.getString("mail_item_get1"), textPos[0], textPos[1]);
                            } else if ( blinkTimer < 900.0f ) {
                                GlGraphics.drawText(ISFramework.getString("mail_item_get2"), textPos[0], textPos[1]);
                            }
                        }
                    } else {
                        GlGraphics.drawText(itemText, listPos[8][0], listPos[8][1]);
                    }
                } else {
                    GlGraphics.drawText(itemText, listPos[8][0], listPos[8][1]);
                }

                GlGraphics.drawTextRight(quantityText, textPos[2], textPos[1]);
                GlGraphics.setDrawColor(-1);
            }

            GlGraphics.setDrawColor(-1);
            for (int i = 0; i < 7; i++) {
                GlGraphics.drawText(lines[i], listPos[(i + 9)][0], listPos[(i + 9)][1]);
            }

            break;
        // Type 13 shows fixed title and sender text and no item row.
        case 13:

            for (int i = 0; i < sendLabels.length; i++) {
                GlGraphics.drawTextCentered(sendLabels[i], detailPos[i][0], detailPos[i][1]);
            }

            if (selectedIndex < mailList.size() - pageStart) {
                GlGraphics.drawText("ログインボーナス報告", detailPos[4][0], detailPos[4][1]);
                GlGraphics.drawText(String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(1))
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(2) + 1)
                                + "/" + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(5))
                                + " " + String.valueOf(mailList.get(selectedIndex + pageStart).startTime.get(11))
                                + ":" + String.valueOf(mailList.get(pageStart + selectedIndex).startTime.get(12)),
                            detailPos[5][0], detailPos[5][1]);
                GlGraphics.drawText("イルーナ運営チーム", detailPos[6][0], detailPos[6][1]);
            }

            for (int i = 0; i < 7; i++)
                GlGraphics.drawText(lines[i], detailPos[(i + 7)][0], detailPos[(i + 7)][1]);
        }
    }

    /**
     * Starts a title-list request and shows progress. State 2 polls for it, and the entry code of
     * state 0 then reads the list.
     */
    private void requestMailList() {
        nextState = 2;
        NativeConnection.sendMailTitleList();
        signal.showMessage(new String[] { "", ISFramework.getString("signaling"), "" });
    }

    /**
     * Fills startTime and endTime for every mail from sendDate. The date is read as fixed
     * positions: year 0-3, month 4-5, day 6-7, skipping character 8, hour 9-10 and minute 11-12. A
     * shorter or non-numeric date throws, which the caller in update catches as a failed list.
     */
    private void parseMailDates() {
        for (int index = 0; index < mailList.size(); index++) {
            NoticeInfo info = mailList.get(index);
            String dt = mailList.get(index).sendDate.trim();

            Calendar calendar = Calendar.getInstance();
            int y = Integer.valueOf(dt.substring(0, 4));
            int m = Integer.valueOf(dt.substring(4, 6));
            int d = Integer.valueOf(dt.substring(6, 8));
            int h = Integer.valueOf(dt.substring(9, 11));
            int min = Integer.valueOf(dt.substring(11, 13));

            calendar.clear();
            calendar.set(1, y);
            calendar.set(2, m - 1);
            calendar.set(5, d);
            // Field 10 is Calendar.HOUR; field 12 is MINUTE. clear() beforehand leaves seconds and
            // milliseconds at zero.
            calendar.set(10, h);
            calendar.set(12, min);

            // The char literal is 60000, so this turns the raw zone offset from milliseconds into
            // minutes (daylight saving is not counted). At +5:30 the offset is 19800000 ms, which
            // gives 330 minutes and adds 5 hours and 30 minutes.
            int adjust = TimeZone.getDefault().getRawOffset() / '\uea60';
            calendar.add(10, adjust / 60);
            calendar.add(12, adjust % 60);
            info.startTime = calendar;

            NoticeInfo eInfo = mailList.get(index);
            byte rawPriority = mailList.get(index).priority;
            Calendar st = mailList.get(index).startTime;
            calendar = Calendar.getInstance();
            calendar.clear();
            Calendar et = (Calendar) st.clone();
            // The end time is the start plus 3 minutes for priority 2, plus one day for 3 and 4,
            // and equal to the start for all other types. drawDetail shows it for types 2-4.
            switch (rawPriority) {
            case 2:
                et.add(12, 3);
                break;
            case 3:
                et.add(5, 1);
                break;
            case 4:
                et.add(5, 1);
                break;
            default:
                break;
            }
            eInfo.endTime = et;
        }
    }

    /**
     * Loads the five UI frames, caches every part position, builds the icons and the hit
     * highlight, and then opens the progress dialog and requests the list. The first update
     * therefore enters state 2 and polls. Positions are read in frame order, so each gotoFrame
     * must come before the reads that depend on it.
     */
    public final void init() {
        NativeConnection.NativeMailInit();
        miniMailMax = NativeConnection.getMiniMailMax();
        mailCount = 0;

        infoPos = (int[][]) Array.newInstance(int.class, new int[] { infoCenterNames.length, 2 });
        detailPos = (int[][]) Array.newInstance(int.class, new int[] { detailPosNames.length, 2 });
        listPos = (int[][]) Array.newInstance(int.class, new int[] { listPosNames.length, 2 });
        buttonPos = (int[][]) Array.newInstance(int.class, new int[] { buttonCenterNames.length, 2 });
        // Three kinds (time, name, icon) of ten rows by x/y, matching the ten list_*_pos parts per
        // page.
        rowPositions = (int[][][]) Array.newInstance(int.class, new int[] { 3, 10, 2 });

        mailList = new Vector<NoticeInfo>();
        // Starts with no row selected, so the open and delete buttons are drawn grey until a row
        // is tapped.
        selectedIndex = -1;
        pageIndex = 0;

        iconOpen = new TextureSprite();
        iconUnread = new TextureSprite();
        iconDeleteA = new TextureSprite();
        iconDeleteB = new TextureSprite();
        iconSelected = new TextureSprite();
        iconLocked = new TextureSprite();

        waitTimer = 0;
        currentMail = new NoticeInfo();

        lines = new String[7];
        mailType = 0;
        itemName = new String();
        itemCount = 0;
        itemView = null;
        needsRefresh = false;

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, frameNames[0], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, frameNames[0], partFiles[1]);
        NativeUImanager.gotoFrame(frameNames[0], 1);

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, frameNames[1], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, frameNames[1], partFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, frameNames[2], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, frameNames[2], partFiles[1]);

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, frameNames[3], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, frameNames[3], partFiles[1]);
        NativeUImanager.gotoFrame(frameNames[3], 1);

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, frameNames[4], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, frameNames[4], partFiles[1]);
        NativeUImanager.gotoFrame(frameNames[4], 3);
        // Moves the list frame's root part before the list positions below are read, so the cached
        // rows reflect the moved layout.
        NativeUImanager.changePosition(frameNames[0], "null0", 32, 48);

        int[] pos = new int[4];
        for (int i = 0; i < infoCenterNames.length; i++) {
            pos = NativeUImanager.getPartsPosition(frameNames[0], infoCenterNames[i]);
            infoPos[i][0] = pos[0];
            infoPos[i][1] = pos[1];
        }
        for (int i = 0; i < 10; i++) {
            pos = NativeUImanager.getPartsPosition(frameNames[0], "list_time_center" + i);
            rowPositions[0][i][0] = pos[0];
            rowPositions[0][i][1] = pos[1];
        }
        for (int i = 0; i < 10; i++) {
            pos = NativeUImanager.getPartsPosition(frameNames[0], "list_name_str" + i);
            rowPositions[1][i][0] = pos[0];
            rowPositions[1][i][1] = pos[1];
        }
        for (int i = 0; i < 10; i++) {
            pos = NativeUImanager.getPartsPosition(frameNames[0], "list_no_pos" + i);
            rowPositions[2][i][0] = pos[0];
            rowPositions[2][i][1] = pos[1];
        }

        for (int i = 0; i < buttonCenterNames.length; i++) {
            pos = NativeUImanager.getPartsPosition(frameNames[4], buttonCenterNames[i]);
            buttonPos[i][0] = pos[0];
            buttonPos[i][1] = pos[1];
        }

        // pos still holds the last button centre read above. Its height (y2 - y1) becomes the font
        // size for every label on this screen.
        lineHeight = pos[3] - pos[1];
        int[] pos1 = NativeUImanager.getPartsPosition(frameNames[0], "anime_pos0");
        // Part positions are converted from the base resolution to a 480x320 space before the
        // arrow frames are placed.
        NativeUImanager.setPosition(frameNames[1], pos1[0] * 480 / GlGraphics.getBaseWidth(),
                pos1[1] * 320 / GlGraphics.getBaseHeight());
        pos1 = NativeUImanager.getPartsPosition(frameNames[0], "anime_pos1");
        NativeUImanager.setPosition(frameNames[2], pos1[0] * 480 / GlGraphics.getBaseWidth(),
                pos1[1] * 320 / GlGraphics.getBaseHeight());

        int[] pOffset = NativeUImanager.getPartsPosition(frameNames[0], "list_no_pos0");

        R.drawable drawable = ResourceIds.drawableIds;
        iconOpen.loadResource(2130837592);

        // Icons are square, with sides equal to the height of a row's icon part. The first uses
        // row 0 and the rest use row 1, so all rows are assumed to be the same height.
        iconOpen.setSize(pOffset[3] - pOffset[1], pOffset[3] - pOffset[1]);
        pOffset = NativeUImanager.getPartsPosition(frameNames[0], "list_no_pos1");

        drawable = ResourceIds.drawableIds;
        iconUnread.loadResource(2130837593);
        iconUnread.setSize(pOffset[3] - pOffset[1], pOffset[3] - pOffset[1]);
        iconUnread.setAlpha(128);

        drawable = ResourceIds.drawableIds;
        iconDeleteB.loadResource(2130837590);
        iconDeleteB.setSize(pOffset[3] - pOffset[1], pOffset[3] - pOffset[1]);

        drawable = ResourceIds.drawableIds;
        iconDeleteA.loadResource(2130837591);
        iconDeleteA.setSize(pOffset[3] - pOffset[1], pOffset[3] - pOffset[1]);
        iconDeleteA.setAlpha(128);

        drawable = ResourceIds.drawableIds;
        iconSelected.loadResource(2130837585);
        iconSelected.setSize(pOffset[3] - pOffset[1], pOffset[3] - pOffset[1]);
        iconSelected.setAlpha(128);

        drawable = ResourceIds.drawableIds;
        iconLocked.loadResource(2130837584);
        iconLocked.setSize(pOffset[3] - pOffset[1], pOffset[3] - pOffset[1]);

        tmpInts = new int[1];
        lineLengths = new int[7];

        int[] tmp = NativeUImanager.getPartsPosition(frameNames[3], detailPosNames[7]);
        // The usable body width is 90% of the first body row part.
        textWidth = (tmp[2] - tmp[0]) * 0.9f;
        kanjiWidth = GlGraphics.measureText("a");
        kanaWidth = GlGraphics.measureText("あ");

        NativeUImanager.getPartsPosition(frameNames[0], "list_no_pos0");
        loadPositions(1);
        deleteBtnPos = (int[][]) Array.newInstance(int.class, new int[] { deleteStrNames.length, 2 });

        // The delete-menu buttons exist only on frame 4 of frameNames[4], so the frame is switched
        // to read them and then set back to frame 3, the normal buttons.
        NativeUImanager.gotoFrame(frameNames[4], 4);
        NativeUImanager.changePosition(frameNames[4], "deleteMenu", 96, 35);
        for (int i = 0; i < deleteStrNames.length; i++) {
            int[] fp = NativeUImanager.getPartsPosition(frameNames[4], deleteStrNames[i]);
            deleteBtnPos[i][0] = fp[0];
            deleteBtnPos[i][1] = fp[1];
        }
        selectMode = -1;
        NativeUImanager.gotoFrame(frameNames[4], 3);
        selectedMails = new Vector<NoticeInfo>();

        tmp = NativeUImanager.getPartsPosition(frameNames[0], "list_hit0");
        // The quad has the size of row 0's hit area and is moved to each picked row's list_hit
        // part when drawn, with alpha 100 on all corners.
        listHitArea = new ColorQuad(0, 0, tmp[2] - tmp[0], tmp[3] - tmp[1]);
        listHitArea.setColorTopRight(100, 255, 255, 255);
        listHitArea.setColorBottomLeft(100, 255, 255, 255);
        listHitArea.setColorTopLeft(100, 255, 255, 255);
        listHitArea.setColorBottomRight(100, 255, 255, 255);

        // state and nextState are both 0 here; requestMailList below sets nextState to 2, so the
        // first update runs the entry code of state 2 rather than reloading the list.
        state = 0;
        nextState = 0;

        NativeUImanager.gotoFrame(frameNames[3], 1);

        signal = new MessageDialog();
        this.signal.close();
        MessageDialog.loadResources();
        this.signal.showMessage(new String[] { "", ISFramework.getString("signaling"), "" });
        timeoutCounter = 0;
        warned = 0;
        requestMailList();
        blinkTimer = 0.0f;
    }

    /**
     * Runs once per frame. It first applies a pending state change, running the entry code of the
     * new state once, then does the per-state work: polling requests, reading dialog answers or
     * fetching the item colour. It returns true only when a pending request exceeds the timeout,
     * and false otherwise.
     */
    public final boolean update() {
        String[] specialInviteTexts;
        int hitCount, nextStateCode, touchIndex, index, RecvedSize;
        String[] strs;

        if (waitTimer > 0) {
            waitTimer -= (int) FrameClock.getFrameDelta();
        }

        // Entry code runs only when nextState differs from state. Setting both to the same value,
        // as handleInput does for the delete menu's back button, skips it.
        if (state != nextState) {
            timeoutCounter = 0;
            needsRefresh = false;

            switch (nextState) {
            case 0:
                try {
                    // Moves priority 2 mails to the front and keeps the order within each group:
                    // priorities [0, 2, 1, 2] become [2, 2, 0, 1].
                    mailList = NativeConnection.getMiniMailTitles();
                    Vector<NoticeInfo> original = mailList;
                    Vector<NoticeInfo> ordered = new Vector<NoticeInfo>();
                    Vector<NoticeInfo> others = new Vector<NoticeInfo>();
                    for (index = 0; index < original.size(); index++) {
                        if (mailList.get(index).priority == 2) {
                            ordered.add(original.get(index));
                        } else {
                            others.add(original.get(index));
                        }
                    }
                    ordered.addAll(others);
                    mailList = ordered;

                    // Dates are parsed after reordering, so a malformed date lands in the catch
                    // below and posts the fail-to-get-list message.
                    parseMailDates();
                    if (mailList.size() <= 0) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_no_new_message"));
                        mailCount = 0;
                        pageCount = 0;
                        pageIndex = 0;
                    } else {
                        mailCount = mailList.size();
                        if (mailCount > 10) {
                            // (mailCount - 1) / 10 is the zero-based last page: 11 mails give 1
                            // and 20 mails give 1, while 10 or fewer take the else branch and give
                            // 0.
                            pageCount = (mailCount - 1) / 10;
                        } else {
                            pageCount = 0;
                        }

                        if (warned == 0) {
                            // Only one warning per request: a full box if mailCount is at least
                            // miniMailMax, otherwise near-full if more than miniMailMax - 10. With
                            // a maximum of 100, 95 mails warn near-full and 100 warn full.
                            if (mailCount >= miniMailMax) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_delete_recv_box"));
                            } else if (mailCount > miniMailMax - 10) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_no_space"));
                            }
                            warned = 1;
                        }

                        // Pulls the page back if deletions removed the last page. Going from 21 to
                        // 20 mails with pageIndex 2 gives pageIndex 1.
                        if (pageIndex >= pageCount)
                            pageIndex = pageCount;
                    }
                } catch (Exception e) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_fail_get_list"));
                }

                // Every return to the list clears the item view, multi-select, the second-confirm
                // flag and the picked mails, and resets both frames, so each way back goes through
                // here.
                signal.close();
                NativeUImanager.gotoFrame(frameNames[4], 3);
                itemName = "";
                itemCount = 0;
                itemView = null;
                selectMode = -1;
                confirmedAll = 0;
                selectedMails.clear();
                NativeUImanager.gotoFrame(frameNames[0], 1);
                break;
            case 1:
                // Loads the full mail by the selected row's id and send date; loadMialInfo's
                // priority becomes the layout type.
                currentMail = NativeConnection.loadMialInfo(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                        mailList.get(pageIndex * 10 + selectedIndex).sendDate);
                mailType = currentMail.priority;

                // Login-bonus types 12 and 13 replace the body with seven fixed lines. Type 13
                // puts the mail's body text into the second line as the gained amount.
                if (mailType == 12 || mailType == 13) {
                    nextStateCode = currentMail.priority;
                    String utilText0, utilText1, utilText;

                    String mailBody;
                    String sendName = currentMail.label;
                    utilText0 = currentMail.title;
                    utilText1 = currentMail.body;
                    if (nextStateCode == 12) {
                        mailBody = "★毎日ログインイベント開催中★";
                        utilText = "冒険に役立つアイテムを差上げます";
                        String utilText3 = "24時間以内に受け取らないと消え";
                        String utilText4 = "てしまいますのでご注意ください";
                        String utilText5 = "【明日は経験値が貰えます!!】";
                        String utilText6 = "";
                        String utilText7 = "";

                        strs = new String[] { mailBody, utilText, utilText3, utilText4, utilText5, utilText6, utilText7 };
                    } else if (nextStateCode == 13) {
                        mailBody = "★毎日ログインイベント開催中★";
                        utilText = "経験値を" + utilText1 + "獲得しました";
                        String utilText2 = "貰える経験値はレベルに応じて";
                        String utilText3 = "増えていきます";
                        String utilText4 = "【明日はアイテムが貰えます!!】";
                        String utilText5 = "";
                        String utilText6 = "";

                        strs = new String[] { mailBody, utilText, utilText2, utilText3, utilText4, utilText5, utilText6 };
                    } else {
                        strs = new String[] { "" };
                    }

                    setLinesArray(strs);
                } else {
                    String sendName = currentMail.label;
                    String utilText0 = currentMail.title;
                    String mailBody = currentMail.body;
                    nextStateCode = currentMail.priority;
                    // Template types build a sentence from the sender label, optional title and
                    // template parts, then wrapText pads it into 16-character rows for setLines.
                    // Types without a case show the stored body as it is.
                    switch (nextStateCode) {
                    case 2:
                    case 4:
                        mailBody = String.format(templateFrom[nextStateCode], sendName) + templateBody[nextStateCode]
                                + templateTail[nextStateCode];
                        mailBody = wrapText(mailBody, 3);
                        break;
                    case 3:
                        mailBody = String.format(templateFrom[nextStateCode], sendName) + utilText0
                                + templateBody[nextStateCode] + templateTail[nextStateCode];
                        mailBody = wrapText(mailBody, 3);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        mailBody = String.format(templateFrom[nextStateCode], sendName) + templateBody[nextStateCode]
                                + templateTail[nextStateCode];
                        mailBody = wrapText(mailBody, 3);
                        break;
                    default:
                        break;
                    }

                    setLines(mailBody);
                }

                // Types 1 and 12 carry an item. A missing item leaves a fail name and keeps
                // itemView null, which disables the colour logic and the item drawing.
                if (mailType == 1 || mailType == 12) {
                    ItemData itemInfo = NativeConnection.getItem(currentMail.itemId);

                    if (itemInfo != null) {
                        itemName = itemInfo.name;
                        itemCount = currentMail.category;
                        itemView = new Item(itemInfo);
                        blinkTimer = 0.0f;
                    } else {
                        itemName = ISFramework.getString("recvmes_fail_get_itemdata");
                    }
                }

                NativeUImanager.gotoFrame(frameNames[4], 3);
                // The frame and cached positions for the new type must be set before drawDetail
                // runs on the next draw.
                loadPositions(mailType);
                signal.close();
                break;
            case 2:
                warned = 0;
                break;
            case 4:
                warned = 0;
                break;
            case 11:
                selectMode = -1;
                NativeUImanager.gotoFrame(frameNames[4], 4);
                break;
            case 12:
                NativeUImanager.gotoFrame(frameNames[4], 3);
                selectMode = 1;
                NativeUImanager.gotoFrame(frameNames[0], 2);
                break;
            case 16:
                warned = 0;
                break;
            // States 8 and 10 raise needsRefresh while the item or invite request is pending; the
            // next state change clears it.
            case 8:
                needsRefresh = true;
                break;
            case 10:
                needsRefresh = true;
            default:
                break;
            }

            state = nextState;
        }

        switch (state) {
        case 1:
            // In colour mode the item's colour is re-fetched every frame while it still reports
            // getAttack() of 0. drawDetail blinks the get text and handleInput blocks receipt for
            // that whole time.
            if (GameConfig.itemColorMode == 1 && (mailType == 1 || mailType == 12) && itemView != null
                    && itemView.isColorable() && itemView.getAttack() == 0) {
                itemView.setColor(NativeConnection.getMailItemColor(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                        mailList.get(pageIndex * 10 + selectedIndex).sendDate));
            }
            break;
        case 2:
            // Each waiting state adds the frame delta and gives up after 10000, posting a timeout
            // message and returning true to the caller.
            timeoutCounter += (int) FrameClock.getFrameDelta();
            if (timeoutCounter > 10000) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                signal.close();
                return true;
            }

            NativeConnection.checkMiniMailStatus();
            // A status of 0 means the list arrived and a negative status means failure. Both go to
            // state 0, which reads whatever list the native side holds. Any other value keeps
            // polling.
            if (NativeConnection.checkMiniMailStatus() == 0) {
                nextState = 0;
            } else if (NativeConnection.checkMiniMailStatus() < 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_fail_get_list"));
                nextState = 0;
            }
            break;
        case 3:
            timeoutCounter += (int) FrameClock.getFrameDelta();
            if (timeoutCounter > 10000) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                return true;
            }

            if (NativeConnection.checkMiniMailStatus() == 0) {
                // A loaded body leads to the detail state, whose entry code reads it with
                // loadMialInfo.
                nextState = 1;
            } else if (NativeConnection.checkMiniMailStatus() < 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_fail_get_message"));
                nextState = 0;
            }
            break;
        case 4:
            timeoutCounter += (int) FrameClock.getFrameDelta();
            if (timeoutCounter > 10000) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                signal.close();
                return true;
            }

            // On success the selection is cleared, because rows shift after a delete, and state 0
            // reloads the list.
            if (NativeConnection.checkMiniMailStatus() == 0) {
                nextState = 0;
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("recvmes_delete_message"));
                selectedIndex = -1;
                signal.close();
            } else if (NativeConnection.checkMiniMailStatus() < 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_fail_delete"));
                signal.close();
                nextState = 0;
            }
            break;
        case 9:
            // Answer to the invite dialog. Accepting sends the get-item request and waits in state
            // 10; denying sends sendInviteDenial and also waits in state 10; No returns to the
            // list.
            if (signal.isDecided()) {
                if (signal.getSelection() == 0) {
                    if (inviteMode == 0) {
                        requestItem(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                                mailList.get(pageIndex * 10 + selectedIndex).sendDate, 10);
                        signal.close();
                        // The dialog is reset to a progress message so that it can show progress
                        // while state 10 waits.
                        signal.setSelection(0);
                        signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                    } else {
                        int mailId = mailList.get(pageIndex * 10 + selectedIndex).mailId;
                        String sendDate = mailList.get(pageIndex * 10 + selectedIndex).sendDate;

                        if (PlayerAvatar.getInstance().hasStatusFlag()) {
                            ChatLogView.getInstance();
                            String s = "" + mailId;
                            ChatLogView.init();

                            ChatLogView.getInstance();
                            s = "" + sendDate;
                            ChatLogView.init();
                        }

                        nextState = 10;
                        NativeConnection.sendInviteDenial(mailId, sendDate);
                        signal.close();
                        signal.setSelection(0);
                        signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                    }
                } else {
                    nextState = 0;
                    signal.close();
                }
            }
            break;
        case 10:
            timeoutCounter += (int) FrameClock.getFrameDelta();
            if (timeoutCounter > 10000) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                signal.close();
                return true;
            }

            if (NativeConnection.checkMiniMailStatus() == 0) {
                if (inviteMode == 0) {
                    specialInviteTexts = new String[] { ISFramework.getString("resmail_invite_success"),
                                                        ISFramework.getString("resmail_invite_success"),
                                                        ISFramework.getString("resmail_party_invited"),
                                                        ISFramework.getString("resmail_guild_invited"),
                                                        ISFramework.getString("resmail_friend_invited") };

                    // The five texts are indexed by mailType, so this path supports types 0-4
                    // only.
                    ChatLogView.getInstance().addMessage(7, 0, specialInviteTexts[mailType]);
                } else {
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("resmail_invite_denial"));
                }
                nextState = 0;
                signal.close();
                itemName = "";
                itemCount = 0;
                itemView = null;
            } else if (NativeConnection.checkMiniMailStatus() < 0) {
                strs = new String[] { "", "", ISFramework.getString("resmail_party_fail"), ISFramework.getString("resmail_guild_fail"), ISFramework.getString("resmail_friend_fail") };

                // On failure, the type-specific message is followed by one chosen by the native
                // error code: 0-10 map to the texts below, and any other code posts the fixed
                // fallback text.
                int errorCode = NativeConnection.getMiniMailError();
                ChatLogView.getInstance().addMessage(8, 0, strs[mailType]);
                if (PlayerAvatar.getInstance().hasStatusFlag())
                    ChatLogView.getInstance().addMessage(8, 0, String.valueOf(errorCode));

                specialInviteTexts = new String[] { ISFramework.getString("native_success"),
                                                ISFramework.getString("sendmes_no_target"),
                                                ISFramework.getString("resmail_post_full"),
                                                ISFramework.getString("resmail_invite_nondatafail"),
                                                ISFramework.getString("sendmes_error_time_limit"),
                                                ISFramework.getString("resmail_invite_nondatafail"),
                                                ISFramework.getString("resmail_invite_nondatafail"),
                                                ISFramework.getString("resmail_invite_nondatafail"),
                                                ISFramework.getString("resmail_target_lost"),
                                                ISFramework.getString("resmail_already_join"),
                                                ISFramework.getString("resmail_member_full") };

                if (errorCode >= 0 && errorCode < specialInviteTexts.length) {
                    ChatLogView.getInstance().addMessage(8, 0, specialInviteTexts[errorCode]);
                    signal.close();
                    nextState = 0;
                } else {
                    ChatLogView.getInstance().addMessage(8, 0, "失敗しました");
                    signal.close();
                    nextState = 0;
                }
            }
            break;
        case 6:
            // Single delete confirmed: sends the delete for the selected row and waits in state 4.
            if (signal.isDecided()) {
                if (signal.getSelection() == 0) {
                    int mailId = mailList.get(pageIndex * 10 + selectedIndex).mailId;
                    String sendDate = mailList.get(pageIndex * 10 + selectedIndex).sendDate;
                    nextState = 4;
                    NativeConnection.deleteMiniMail(mailId, sendDate);
                    signal.close();
                    signal.setSelection(0);
                    signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                } else {
                    nextState = 0;
                    signal.close();
                }
            }
            break;
        case 7:
            // Item receipt confirmed: requestItem sends the request and sets nextState to 8, where
            // the result is polled.
            if (signal.isDecided()) {
                if (signal.getSelection() == 0) {
                    requestItem(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                            mailList.get(pageIndex * 10 + selectedIndex).sendDate, 8);
                    signal.close();
                    signal.setSelection(0);
                    signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                } else {
                    nextState = 0;
                    signal.close();
                }
            }
            break;
        case 8:
            timeoutCounter += (int) FrameClock.getFrameDelta();
            if (timeoutCounter > 10000) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                signal.close();
                return true;
            }

            if (NativeConnection.checkMiniMailStatus() == 0) {
                nextState = 0;
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("recvmes_get_item"));
                // Success posts the item name in angle brackets and clears the item fields, so the
                // reloaded list starts clean.
                ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("format_native_get"), "<" + 
                                itemName + ">"));
                signal.close();
                itemName = "";
                itemCount = 0;
                itemView = null;
            } else if (NativeConnection.checkMiniMailStatus() < 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("resmail_invite_fail"));
                signal.close();
                nextState = 0;
            }
            break;
        case 13:
            if (signal.isDecided()) {
                if (signal.getSelection() == 0) {
                    // Deletes every mail on every page whose category is 0, sending one delete per
                    // mail before waiting in state 4. If nothing matched, it returns straight to
                    // the list.
                    hitCount = mailList.size();
                    RecvedSize = 0;
                    for (int s = 0; s < mailList.size(); s++) {
                        NoticeInfo info = mailList.get(s);

                        if (info.category == 0) {
                            NativeConnection.deleteMiniMail(info.mailId, info.sendDate);
                            RecvedSize++;
                        }
                    }

                    if (RecvedSize > 0) {
                        nextState = 4;
                        signal.close();
                        signal.setSelection(0);
                        signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                    } else {
                        nextState = 0;
                        signal.close();
                    }
                } else {
                    nextState = 0;
                    signal.close();
                }
            }
            break;
        case 14:
            if (signal.isDecided()) {
                if (signal.getSelection() == 0) {
                    hitCount = mailList.size();
                    RecvedSize = 0;
                    // Only the ten rows of the current page, bounds-checked for a short last page:
                    // pageIndex 2 with 25 mails covers indices 20-24. Item mails (priority 1) that
                    // still hold an item are kept.
                    for (int s = 0; s < 10; s++) {
                        if (pageIndex * 10 + s < mailList.size()) {
                            NoticeInfo info = mailList.get(pageIndex * 10 + s);
                            if ((info.priority == 1) && (info.category != 0)) {
                                continue;
                            }

                            NativeConnection.deleteMiniMail(info.mailId, info.sendDate);
                            RecvedSize++;
                        }

                    }

                    if (RecvedSize > 0) {
                        nextState = 4;
                        signal.close();
                        signal.setSelection(0);
                        signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                    } else {
                        nextState = 0;
                        signal.close();
                    }
                } else {
                    nextState = 0;
                    signal.close();
                }
            }
            break;
        case 15:
            if (signal.isDecided()) {
                if (signal.getSelection() == 0) {
                    // On the first pass, any picked item mail that still holds an item opens a
                    // second confirmation in state 19 and stops the delete. Once that is accepted,
                    // confirmedAll is 1 and the next pass deletes everything picked.
                    if (confirmedAll == 0) {
                        touchIndex = 1;
                        for (int i = 0; i < selectedMails.size(); i++) {
                            NoticeInfo mail = selectedMails.get(i);
                            if ((mail.priority == 1) && (mail.category != 0)) {
                                // Setting i to the size ends the loop after the first match, so
                                // the second dialog opens only once.
                                i = selectedMails.size();
                                nextState = 19;
                                signal.setSelection(0);
                                signal.showConfirm(new String[] { ISFramework.getString("receive_message_delete_item_mail_check1"),
                                            ISFramework.getString("receive_message_delete_item_mail_check2"),
                                            ISFramework.getString("receive_message_delete_item_mail_check3") }, ISFramework.getString("yes"),
                                        ISFramework.getString("no"));
                                // State 19 does nothing until this delay runs out, so the second
                                // dialog's answer is read only after the delay.
                                waitTimer = 100;
                                touchIndex = 0;
                            }
                        }
                    } else {
                        touchIndex = 1;
                    }
                    if (touchIndex != 0) {
                        for (int i = 0; i < selectedMails.size(); i++) {
                            NoticeInfo mail = selectedMails.get(i);
                            NativeConnection.deleteMiniMail(mail.mailId, mail.sendDate);
                        }
                        nextState = 4;
                        signal.close();
                        signal.setSelection(0);
                        signal.setMessage(new String[] { "", ISFramework.getString("signaling"), "" });
                    }
                } else {
                    nextState = 0;
                    signal.close();
                }
            }
            break;
        case 18:
            if (signal.isDecided()) {
                // After the nothing-selected notice, the screen returns to multi-select with the
                // picks unchanged.
                nextState = 12;
                signal.close();
            }
            break;
        case 19:
            // Selection 0 sends the screen back to state 15 with confirmedAll set, which deletes
            // all picked mails there. Any other answer returns to the list.
            if (waitTimer > 0) {
            } else if (signal.getSelection() == 0) {
                nextState = 15;
                confirmedAll = 1;
            } else {
                nextState = 0;
                signal.close();
            }
        }

        // The dialog and both arrow animations advance every frame, whatever the state.
        signal.update();
        NativeUImanager.addAnimTime(frameNames[1], (int) FrameClock.getFrameDelta());
        NativeUImanager.addAnimTime(frameNames[2], (int) FrameClock.getFrameDelta());
        return false;
    }

    /**
     * The list states 0, 3, 11 and 12 draw the paged list, its buttons and, in state 11, the
     * delete menu labels. State 1 draws the detail view. Every other state draws only the dialog.
     */
    public final void draw() {
        int numToDraw;
        switch (state) {
        case 0:
        case 3:
        case 11:
        case 12:
            // Index of the first mail on the page; row i shows mailList[numToDraw + i] if that
            // index exists.
            numToDraw = pageIndex * 10;
            NativeUImanager.drawSsaOne(frameNames[0]);
            NativeUImanager.drawSsaOne(frameNames[1]);
            NativeUImanager.drawSsaOne(frameNames[2]);
            GlGraphics.setDrawColor(-1);
            GlGraphics.setFontSize(lineHeight);
            GlGraphics.drawTextCentered(recvBoxLabels[0], infoPos[0][0], infoPos[0][1]);
            // The counter is one-based, for example "1/3" for page 0 of 25 mails.
            GlGraphics.drawTextCentered(pageIndex + 1 + "/" + (pageCount + 1), infoPos[1][0], infoPos[1][1]);

            for (int i = 0; i < 10; i++) {
                if (selectedIndex == i) {
                    GlGraphics.setDrawColor(-1);
                } else {
                    // -8947849 is 0xff777777, the same grey drawDetail uses for disabled text.
                    GlGraphics.setDrawColor(-8947849);
                }

                if (i < mailList.size() - numToDraw) {
                    int PART_COUNTS = mailList.get(i + numToDraw).priority;
                    // The icon is chosen by priority group and, inside most groups, by whether
                    // category is 0. Types 2-4 always use iconLocked at full alpha.
                    if ((PART_COUNTS == 0) || (PART_COUNTS == 13)) {
                        if (mailList.get(i + numToDraw).category != 0) {
                            iconOpen.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconOpen.draw();
                        } else {
                            iconUnread.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconUnread.draw();
                        }
                    } else if ((PART_COUNTS == 1) || (PART_COUNTS == 12)) {
                        if (mailList.get(i + numToDraw).category == 0) {
                            iconDeleteA.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconDeleteA.draw();
                        } else {
                            iconDeleteB.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconDeleteB.draw();
                        }
                    } else if ((PART_COUNTS == 4) || (PART_COUNTS == 3) || (PART_COUNTS == 2)) {
                        // iconLocked and iconSelected are shared between branches with different
                        // alpha, so alpha is set on every draw to stop it from carrying over to
                        // the next row.
                        iconLocked.setAlpha(255);
                        iconLocked.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                        iconLocked.draw();
                    } else if ((PART_COUNTS == 8) || (PART_COUNTS == 7) || (PART_COUNTS == 6)) {
                        if (mailList.get(i + numToDraw).category == 0) {
                            iconLocked.setAlpha(128);
                            iconLocked.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconLocked.draw();
                        } else {
                            iconLocked.setAlpha(255);
                            iconLocked.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconLocked.draw();
                        }
                    } else if ((PART_COUNTS == 11) || (PART_COUNTS == 10) || (PART_COUNTS == 9)) {
                        if (mailList.get(i + numToDraw).category == 0) {
                            iconSelected.setAlpha(128);
                            iconSelected.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconSelected.draw();
                        } else {
                            iconSelected.setAlpha(255);
                            iconSelected.setPosition(rowPositions[2][i][0], rowPositions[2][i][1]);
                            iconSelected.draw();
                        }
                    }

                    // The list shows only month/day, with the month adjusted from Calendar's
                    // zero-based MONTH.
                    GlGraphics.drawTextCentered(String.valueOf(mailList.get(i + numToDraw).startTime.get(2) + 1)
                            + "/" + String.valueOf(mailList.get(i + numToDraw).startTime.get(5)), rowPositions[0][i][0],
                            rowPositions[0][i][1]);

                    PART_COUNTS = mailList.get(i + numToDraw).priority;
                    if (PART_COUNTS == 12) {
                        GlGraphics.drawText("ログインボーナス獲得!", rowPositions[1][i][0], rowPositions[1][i][1]);
                    } else if (PART_COUNTS == 13) {
                        GlGraphics.drawText("ログインボーナス報告", rowPositions[1][i][0], rowPositions[1][i][1]);
                    } else if ((mailList.get(i + numToDraw).title.length() > 0) && (PART_COUNTS != 3)) {
                        GlGraphics.drawText(mailList.get(i + numToDraw).title, rowPositions[1][i][0], rowPositions[1][i][1]);
                    } else {
                        GlGraphics.drawText(
                                templateTitlesShort[PART_COUNTS] + mailList.get(i + numToDraw).label, 
                                rowPositions[1][i][0], rowPositions[1][i][1]);
                    }
                } else {
                    // Rows past the end of the list show placeholders, so the page always has ten
                    // rows.
                    GlGraphics.drawTextCentered("--/--", rowPositions[0][i][0], rowPositions[0][i][1]);
                    GlGraphics.drawText("------------------------", rowPositions[1][i][0], rowPositions[1][i][1]);
                }

                // In multi-select mode each picked mail on this page gets the translucent quad
                // over its hit area.
                if ((selectMode == 1) && (state == 12) && (i < mailList.size() - numToDraw)) {
                    NoticeInfo mail = mailList.get(i + numToDraw);
                    for (int z = 0; z < selectedMails.size(); z++) {
                        if (selectedMails.get(z).equals(mail)) {
                            int[] pos = NativeUImanager.getPartsPosition(frameNames[0], "list_hit" + i);
                            listHitArea.setPosition(pos[0], pos[1]);
                            listHitArea.draw();
                        }

                    }

                }

            }

            if ((selectMode == 1) && (state == 12)) {
                int[] pos = NativeUImanager.getPartsPosition(frameNames[0], "select_delete_mail_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawTextCentered(ISFramework.getString("receive_message_delete_select_message"), pos[0], pos[1]);
            }

            NativeUImanager.drawSsaOne(frameNames[4]);
            GlGraphics.setDrawColor(-1);
            GlGraphics.setFontSize(lineHeight);
            for (int i = 0; i < buttonLabels.length; i++) {
                // Open and delete are greyed with no valid selection. With menuFlag 1, the delete
                // button is then set back to white, since it opens the delete menu without needing
                // a row.
                if ((i < 2) && ((selectedIndex < 0) || (selectedIndex >= mailList.size() - numToDraw))) {
                    GlGraphics.setDrawColor(-8947849);
                } else {
                    GlGraphics.setDrawColor(-1);
                }

                if (selectMode != 1) {
                    if ((i == 1) && (menuFlag == 1))
                        GlGraphics.setDrawColor(-1);

                    GlGraphics.drawTextCentered(buttonLabels[i], buttonPos[i][0], buttonPos[i][1]);
                } else {
                    GlGraphics.drawTextCentered(selectLabels[i], buttonPos[i][0], buttonPos[i][1]);
                }

            }

            // The delete menu's first choice is greyed without a valid row; the other three are
            // always available.
            if (state == 11) {
                if ((selectedIndex < 0) || (selectedIndex >= mailList.size() - numToDraw)) {
                    GlGraphics.setDrawColor(-8947849);
                } else {
                    GlGraphics.setDrawColor(-1);
                }
                GlGraphics.drawTextCentered(ISFramework.getString("receive_message_delete_one"),
                        deleteBtnPos[1][0], deleteBtnPos[1][1]);
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawTextCentered(ISFramework.getString("receive_message_delete_selected"),
                        deleteBtnPos[3][0], deleteBtnPos[3][1]);
                GlGraphics.drawTextCentered(ISFramework.getString("receive_message_delete_opened"),
                        deleteBtnPos[5][0], deleteBtnPos[5][1]);
                GlGraphics.drawTextCentered(ISFramework.getString("receive_message_delete_page"),
                        deleteBtnPos[7][0], deleteBtnPos[7][1]);
            }
            break;
        // After drawDetail, control falls into the empty labels below, so the waiting and dialog
        // states draw nothing of their own behind the dialog.
        case 1:
            drawDetail();
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        }
        signal.draw();
    }

    /**
     * Handles touches for the list, detail, delete-menu and multi-select states. It returns 1 when
     * back is pressed on the list, 2 when the detail view's button 0 is accepted, and 0 otherwise.
     * Changes are made only through nextState, waitTimer and dialog calls, except for the menu
     * back button.
     */
    public final int handleInput() {
        String touchedPart;
        int touchCount, icount, i;

        // While waitTimer runs, all touches are dropped. While the dialog is open it receives
        // every touch, so buttons behind it stay inert.
        if (waitTimer > 0) {
        } else if (signal.isOpen()) {
            signal.handleTouch();
        } else {
            switch (state) {
            case 0:
                // updateTouchParts fills partNames with name/phase pairs. Outside state 11, only
                // the first pair is examined.
                touchCount = NativeUImanager.updateTouchParts(frameNames[4]);
                String partName = NativeUImanager.partNames[0];
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    if (partName.equals(buttonHitNames[0])) {
                        if (selectedIndex != -1) {
                            icount = pageIndex * 10;
                            if (selectedIndex < mailList.size() - icount) {
                                ISFramework.onTouchAccepted(0);
                                sendMail(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                                    mailList.get(pageIndex * 10 + selectedIndex).sendDate);
                            }
                            // A longer lock (1000) after opening a mail keeps repeat taps from
                            // sending a second body request while the first is in flight.
                            waitTimer = 1000;
                            break;
                        }
                    } else if (partName.equals(buttonHitNames[1])) {
                        // With menuFlag 1, delete opens the delete menu (state 11). With 0, it
                        // confirms deleting the selected row, which must exist on this page.
                        if (menuFlag == 1) {
                            ISFramework.onTouchAccepted(0);
                            nextState = 11;
                        } else if ((selectedIndex != -1) && (menuFlag == 0)) {
                            icount = pageIndex * 10;
                            if (selectedIndex < mailList.size() - icount) {
                                ISFramework.onTouchAccepted(0);
                                nextState = 6;
                                signal.setSelection(0);
                                signal.showConfirm(
                                    new String[] { "", ISFramework.getString("recvmes_really_delete"), "" }, ISFramework.getString("yes"),
                                        ISFramework.getString("no"));
                            }
                        }
                        waitTimer = 100;
                    } else if (partName.equals(buttonHitNames[2])) {
                        // Refresh goes back to page 0 with no row selected before requesting the
                        // list.
                        selectedIndex = -1;
                        pageIndex = 0;
                        ISFramework.onTouchAccepted(0);
                        requestMailList();
                    } else if (partName.equals(buttonHitNames[3])) {
                        ISFramework.onTouchAccepted(0);
                        return 1;
                    }

                }

                // Hits in the list frame itself. Its own button_hit parts reload the list or
                // switch to another menu, and the arrows page with the selection cleared.
                touchCount = NativeUImanager.updateTouchParts(frameNames[0]);
                partName = NativeUImanager.partNames[0];
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    if (partName.equals(buttonHitNames[0])) {
                        ISFramework.onTouchAccepted(0);
                        requestMailList();
                    } else if (partName.equals(buttonHitNames[1])) {
                        ISFramework.onTouchAccepted(0);
                        requestMailList();
                    } else if (partName.equals(buttonHitNames[2])) {
                        ISFramework.onTouchAccepted(0);
                    } else if (partName.equals(buttonHitNames[3])) {
                        ISFramework.onTouchAccepted(0);
                        MenuScene.changeMenu(4);
                        IslandMenu.changeMode(7);
                    }

                    if (partName.equals(animeHitNames[0])) {
                        ISFramework.onTouchAccepted(0);
                        if (pageIndex > 0) {
                            selectedIndex = -1;
                            pageIndex -= 1;
                            waitTimer = 100;
                        }
                    } else if (partName.equals(animeHitNames[1])) {
                        ISFramework.onTouchAccepted(0);
                        if (pageIndex < pageCount) {
                            selectedIndex = -1;
                            pageIndex += 1;
                            waitTimer = 100;
                        }
                    } else {
                        // The first tap on a row selects it, and a second tap on the same row
                        // opens it. Empty rows can be selected, but opening is checked against the
                        // list size.
                        for (i = 0; i < 10; i++) {
                            if (partName.equals("list_hit" + i)) {
                                if (selectedIndex != i) {
                                    selectedIndex = i;
                                } else {
                                    icount = pageIndex * 10;
                                    if (selectedIndex < mailList.size() - icount) {
                                        ISFramework.onTouchAccepted(0);
                                        sendMail(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                                            mailList.get(pageIndex * 10 + selectedIndex).sendDate);
                                    }

                                }

                                waitTimer = 100;
                            }

                        }

                    }

                }

                break;
            case 1:
                touchCount = NativeUImanager.updateTouchParts(frameNames[4]);
                partName = NativeUImanager.partNames[0];
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    if (partName.equals(buttonHitNames[0])) {
                        // Types 12 and 13 ignore button 0. Otherwise it returns 2 unless
                        // hasAllFlags is set, in which case the ban message is posted instead.
                        if ((currentMail.priority == 12) || (currentMail.priority == 13)) {
                            break;
                        }
                        ISFramework.onTouchAccepted(0);
                        GameSettings.getInstance();
                        GameSettings.isAlwaysEnabled();
                        if (!GameSettings.getInstance().hasAllFlags()) {
                            return 2;
                        }
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                    } else if (partName.equals(buttonHitNames[1])) {
                        GameSettings.getInstance();
                        GameSettings.isAlwaysEnabled();
                        // Item receipt needs the same player checks, a selected row, an item type
                        // (1 or 12) and a remaining item (category not 0) before capacity is
                        // tested.
                        if ((GameSettings.getInstance().isNotFrozen()) && (!GameSettings.getInstance().hasAllFlags())) {
                            if ((selectedIndex != -1) && ((mailType == 1) || (mailType == 12))) {
                                icount = pageIndex * 10;
                                if ((selectedIndex < mailList.size() - icount) && (currentMail.category != 0)) {
                                    int RealItemID = currentMail.itemId;
                                    int ItemNumOnMessage = currentMail.category;

                                    ItemData idata = NativeConnection.getItem(RealItemID);
                                    int errCode = 0;
                                    if (idata == null) {
                                        errCode = 1;
                                    } else if (idata.isStackable()) {
                                        // Stackable room is the free space in the partial stack
                                        // plus 99 per free slot. Holding 150 gives 150 % 99 = 51,
                                        // so 48 fit on top. With 2 free slots that makes 48 + 198
                                        // = 246, enough for 200.
                                        int amount = ItemInventory.getInstance().countTotalOfType(RealItemID) % 99;
                                        if (amount > 0) {
                                            amount = 99 - amount;
                                        }

                                        int amount2 = (ItemInventory.getInstance().getCapacity()
                                                        - ItemInventory.getInstance().getItems().size()) * 99;

                                        if (amount + amount2 < ItemNumOnMessage) {
                                            errCode = 2;
                                        }
                                    } else if (ItemInventory.getInstance().getItems().size()
                                             + ItemNumOnMessage > ItemInventory.getInstance().getCapacity()) {
                                        errCode = 2;
                                    }

                                    if (errCode == 0) {
                                        // Receipt is refused without a message while the item's
                                        // colour is still pending; update's state 1 keeps fetching
                                        // it.
                                        if ((GameConfig.itemColorMode == 1) && (itemView != null) && (itemView.isColorable())
                                            && (itemView.getAttack() == 0)) {
                                            break;
                                        }
                                        ISFramework.onTouchAccepted(0);
                                        nextState = 7;
                                        signal.setSelection(0);
                                        signal.showConfirm(new String[] { ISFramework.getString("recvmes_recv_item"), 
                                                    ISFramework.getString("are_you_ok"), "" }, ISFramework.getString("yes"),
                                                    ISFramework.getString("no"));
                                    } else if (errCode == 1) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_no_item"));
                                    } else {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recvmes_full_itembag"));
                                    }
                                }

                            }

                        } else {
                            ISFramework.onTouchAccepted(0);
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                        }

                        waitTimer = 100;
                    } else if (partName.equals(buttonHitNames[2])) {
                        if (selectedIndex != -1) {
                            icount = pageIndex * 10;
                            if (selectedIndex < mailList.size() - icount) {
                                ISFramework.onTouchAccepted(0);
                                nextState = 6;
                                signal.setSelection(0);
                                signal.showConfirm(
                                    new String[] { "", ISFramework.getString("recvmes_really_delete"), "" }, ISFramework.getString("yes"),
                                        ISFramework.getString("no"));
                            } else {
                                ChatLogView.getInstance();
                                ISFramework.getString("recvmes_no_message");
                                ChatLogView.init();
                            }
                        }
                        ISFramework.onTouchAccepted(0);
                        waitTimer = 100;
                    } else if (partName.equals(buttonHitNames[3])) {
                        // Back returns to the list, or to multi-select if the mail was opened from
                        // there; the 500 lock stops the same tap from hitting the list.
                        if (selectMode != 1) {
                            nextState = 0;
                        } else {
                            nextState = 12;
                        }
                        waitTimer = 500;
                        ISFramework.onTouchAccepted(0);
                    }

                }

                touchCount = NativeUImanager.updateTouchParts(frameNames[3]);
                partName = NativeUImanager.partNames[0];

                // icount is reused as the invite button code: 1 for accept (button_hit0) and 2 for
                // deny (button_hit1) in the detail frame.
                icount = 0;
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    if (partName.equals("button_hit0")) {
                        ISFramework.onTouchAccepted(0);
                        icount = 1;
                    } else if (partName.equals("button_hit1")) {
                        ISFramework.onTouchAccepted(0);
                        icount = 2;
                    }

                }

                switch (icount) {
                case 1:
                    // Unless the player has the status flag, accepting is refused when already in
                    // a party (type 2) or guild (type 3), or when the mail's id is already in the
                    // friend list (type 4).
                    if (!PlayerAvatar.getInstance().hasStatusFlag()) {
                        if (currentMail.priority == 2) {
                            if (PlayerData.getInstance().getParty().getMembers().size() > 0) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_party_invite"));
                                return 0;
                            }
                        } else if (currentMail.priority == 3) {
                            if (PlayerData.getInstance().getGuild().getMembers().size() > 0) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("resmail_guild_no_invite"));
                                return 0;
                            }
                        } else if ((currentMail.priority == 4) && (PlayerData.getInstance().getFriends().findMember(currentMail.mailId) != null)) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("resmail_friend_no_invite"));
                            return 0;
                        }
                    }

                    nextState = 9;
                    waitTimer = 100;

                    // The dialog text comes from mailType, and inviteMode records which answer
                    // state 9 must send.
                    String[] strs = { "", inviteSuccessTexts[mailType], "" };
                    signal.setSelection(0);
                    signal.showConfirm(strs, ISFramework.getString("yes"), ISFramework.getString("no"));
                    inviteMode = 0;
                    break;
                case 2:
                    nextState = 9;
                    waitTimer = 100;

                    strs = new String[] { "", inviteFailTexts[mailType], "" };
                    signal.setSelection(0);
                    signal.showConfirm(strs, ISFramework.getString("yes"), ISFramework.getString("no"));
                    inviteMode = 1;
                }

                break;
            case 11:
                touchCount = NativeUImanager.updateTouchParts(frameNames[4]);

                int hitCount = -1;
                int btnId = -1;
                // Parts come as name/phase pairs, so i steps by two. The last DOWN part that
                // matches a delete-menu name wins, and its pair index goes to onTouchAccepted.
                for (i = 0; i < touchCount; i += 2) {
                    touchedPart = NativeUImanager.partNames[i];

                    if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
                        for (int j = 0; j < deleteHitNames.length; j++) {
                            if (touchedPart.equals(deleteHitNames[j])) {
                                hitCount = i;
                                btnId = j;
                            }

                        }

                    }

                }

                switch (btnId) {
                case 0:
                    icount = pageIndex * 10;
                    if ((selectedIndex != -1) && (selectedIndex < mailList.size() - icount)) {
                        ISFramework.onTouchAccepted(hitCount);
                        nextState = 6;
                        signal.setSelection(0);
                        signal.showConfirm(new String[] { "", ISFramework.getString("recvmes_really_delete"), "" }, ISFramework.getString("yes"),
                                ISFramework.getString("no"));
                    }

                    break;
                // Enters multi-select. The entry code of state 12 in update sets selectMode to 1
                // and switches the list frame.
                case 1:
                    ISFramework.onTouchAccepted(hitCount);
                    nextState = 12;
                    selectMode = 12;
                    break;
                case 2:
                    ISFramework.onTouchAccepted(hitCount);
                    nextState = 13;
                    signal.setSelection(0);
                    signal.showConfirm(new String[] { "", ISFramework.getString("receive_message_delete_opened_check"), "" },
                        ISFramework.getString("yes"), ISFramework.getString("no"));
                    break;
                case 3:
                    ISFramework.onTouchAccepted(hitCount);
                    nextState = 14;
                    signal.setSelection(0);
                    signal.showConfirm(new String[] { "", ISFramework.getString("receive_message_delete_current_page_check"), "" },
                        ISFramework.getString("yes"), ISFramework.getString("no"));
                    break;
                case 4:
                case 5:
                case 6:
                    nextState = 0;
                    break;
                // The bottom back button writes state as well as nextState, so update runs no
                // entry code and the list is not reloaded. The button frame is therefore reset
                // here by hand.
                case 7:
                    nextState = 0;
                    state = 0;
                    NativeUImanager.gotoFrame(frameNames[4], 3);
                    ISFramework.onTouchAccepted(hitCount);
                }

                break;
            case 12:
                touchCount = NativeUImanager.updateTouchParts(frameNames[0]);
                partName = NativeUImanager.partNames[0];
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    if (partName.equals(animeHitNames[0])) {
                        ISFramework.onTouchAccepted(0);
                        if (pageIndex > 0) {
                            selectedIndex = -1;
                            pageIndex -= 1;
                        }
                    } else if (partName.equals(animeHitNames[1])) {
                        ISFramework.onTouchAccepted(0);
                        if (pageIndex < pageCount) {
                            selectedIndex = -1;
                            pageIndex += 1;
                        }
                    } else {
                        // In multi-select, a second tap on the selected row toggles its pick
                        // instead of opening it.
                        for (i = 0; i < 10; i++) {
                            if (partName.equals("list_hit" + i)) {
                                if (selectedIndex != i) {
                                    selectedIndex = i;
                                } else {
                                    icount = pageIndex * 10;
                                    if ((selectedIndex != -1) && (selectedIndex < mailList.size() - icount)) {
                                        ISFramework.onTouchAccepted(0);
                                        toggleSelect(mailList.get(pageIndex * 10 + selectedIndex));
                                    }
                                }
                                waitTimer = 100;
                            }
                        }
                    }
                }
                touchCount = NativeUImanager.updateTouchParts(frameNames[4]);
                partName = NativeUImanager.partNames[0];
                if (NativeUImanager.partNames[1].equals("DOWN")) {
                    icount = pageIndex * 10;
                    if (partName.equals(buttonHitNames[0])) {
                        if ((selectedIndex != -1) && (selectedIndex < mailList.size() - icount)) {
                            ISFramework.onTouchAccepted(0);
                            sendMail(mailList.get(pageIndex * 10 + selectedIndex).mailId,
                                mailList.get(pageIndex * 10 + selectedIndex).sendDate);
                            waitTimer = 1000;
                        }
                    } else if (partName.equals(buttonHitNames[1])) {
                        if ((selectedIndex != -1) && (selectedIndex < mailList.size() - icount)) {
                            toggleSelect(mailList.get(pageIndex * 10 + selectedIndex));
                            ISFramework.onTouchAccepted(0);
                        }
                    } else if (partName.equals(buttonHitNames[2])) {
                        ISFramework.onTouchAccepted(0);
                        // With picks, it confirms the group delete in state 15. Without them, it
                        // shows a notice in state 18 that leads back here.
                        if (selectedMails.size() > 0) {
                            nextState = 15;
                            signal.setSelection(0);
                            signal.showConfirm(
                                new String[] { "", ISFramework.getString("receive_message_delete_select_messages"), "" },
                                    ISFramework.getString("yes"), ISFramework.getString("no"));
                        } else {
                            nextState = 18;
                            signal.setSelection(0);
                            signal.showNotice(
                                new String[] { "", ISFramework.getString("receive_message_delete_select_message"), "" },
                                ISFramework.getString("ok"));
                        }
                    } else if (partName.equals(buttonHitNames[3])) {
                        ISFramework.onTouchAccepted(0);
                        // Leaving multi-select goes through the entry code of state 0, which
                        // reloads the list and clears every pick.
                        nextState = 0;
                    }
                }
                break;
            }

        }

        return 0;
    }

    /**
     * Deletes the SSA loaded for the list frame and resets the native mail state.
     */
    protected final void release() {
        NativeUImanager.deleteSsaFile(frameNames[0]);
        if (listHitArea != null) {
            ColorQuad texture2d = listHitArea;
        }
        NativeConnection.NativeMailInit();
    }

    /**
     * Returns the mail under the selected row on the current page, or null when that row is past
     * the end of the list.
     */
    public final NoticeInfo getSelectedMail() {
        int pageStart = this.pageIndex * 10;
        NoticeInfo ret = null;

        if (this.selectedIndex < this.mailList.size() - pageStart) {
            ret = this.mailList.get(pageStart + selectedIndex);
        }

        return ret;
    }
}
