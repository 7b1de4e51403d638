/*
 * Runs the guild screen of the menu. It lays out labels and guild details from SSA layout files,
 * and it draws the member list, the experience bar and one overlay at a time. It also turns
 * touches into guild requests sent through NativeConnection. A single integer state picks the
 * active overlay: handleInput moves between states on touches, update polls dialogs and sends the
 * request the player confirmed, and render draws whatever the current state shows. init must run
 * before update, render or handleInput, because it fills the position arrays, the font size and
 * the hit rectangle that they read. onExit and unload delete the layout files and release the
 * dialog and sprites.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.GuildMember;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * State values used below: 0 member list, 1 guild information window, 2 guild skill screen, 3 and
 * 4 withdrawal or dissolution confirmation, 5 sort choice, 10 member action menu, 12, 14, 16, 17
 * and 18 confirmation dialogs for member actions, 15 authority choice, 23 and 24 send withdrawal
 * or dissolution, 33 and 34 wait before leaving, 43 and 44 notice editing, 53 master handover
 * confirmation.
 */
public final class GuildMenu extends MenuScreen
{
    /**
     * Label strings drawn on the main layout, parallel to labelPartNames: entry i is centered on
     * part labelPartNames[i]. render addresses them by index, for example 3 is dissolution, 9 sort
     * and 10 guild skill, so the order must not change.
     */
    private static final String[] labelTexts = new String[] {
            ISFramework.getText("menu"), ISFramework.getText("guild_infomation"), ISFramework.getText("withdrawal"), ISFramework.getText("dissolution"),
            ISFramework.getText("name"), ISFramework.getText("level"), ISFramework.getText("job"), ISFramework.getText("authority"), ISFramework.getText("back"),
            ISFramework.getText("sort"), ISFramework.getText("guild_menu_guild_skill") };

    /**
     * Layout parts whose x gives the center of the matching label; must keep the same length and
     * order as labelTexts.
     */
    private static final String[] labelPartNames = new String[] {
            "text_center0", "button_center0", "button_center2", "button_center3", "list_info_center0", "list_info_center1",
            "list_info_center2", "list_info_center3", "left_button_center0", "right_button_center0", "guild_skill_button_center" };

    /**
     * Centering parts for infoTexts in the same order: level, guild name, member count.
     */
    private static final String[] infoPartNames = new String[] {
            "info_center0", "info_center1", "info_center2" };

    // ボタンとして扱われる部品パーツ
    private static final String[] hitPartNames = new String[] {
            "button_hit0", "button_hit1", "button_hit2", "button_hit3", "right_button_hit0", "left_button_hit0", "guild_skill_button_hit" };

    /**
     * Only deleted in unload; nothing in this class loads it.
     */
    static final String[] commandSsaFiles = new String[] { "/ui/guild_command1.dat" };

    /**
     * Font size shared by every label, set in init from the height of part button_str0.
     * loadLabelLayout measures text at this size, so it must be set before that call.
     */
    static int buttonHeight;

    // 情報表示時の文字列
    private static String[] infoTexts = new String[] { "", "", "" };

    /**
     * When 1, the guild level, the experience bar, the guild skill screen and frame 2 of the main
     * layout are used. Every access to partyMenu sits behind this check or behind state 2, which
     * only this flag allows.
     */
    public static final int featureFlag = GameConfig.guildFeatureFlag;

    /**
     * Indices into menuHitNames for the information window's close and edit buttons.
     */
    private static final int TYPE_CLOSE = 0;
    private static final int TYPE_EDIT = 1;

    /**
     * Parallel to infoCenterNames: window title, close button, edit button.
     */
    private static final String[] guildInfoTexts = new String[] {
            ISFramework.getText("guild_infomation"), ISFramework.getText("close"), ISFramework.getText("edit") };

    private static final String[] infoCenterNames = new String[] {
            "info_center0", "button_center0", "button_center1" };

    /**
     * Touch parts of the guild information window, picked by TYPE_CLOSE and TYPE_EDIT.
     */
    private static final String[] menuHitNames = new String[] {
            "button_hit0", "button_hit1" };

    private static final String[] partsIconFiles = new String[] {
            "/ui/parts01.dat", "/ui/parts_icon01.dat" };

    /**
     * Three text anchors in the information window, one per wrapped line of the notice.
     */
    private static final String[] noticeNames = new String[] {
            "text_str0", "text_str1", "text_str2" };

    static final String[] mainSsaFiles = new String[] { "/ui/guild_main1.dat" };
    static final String[] subSsaFiles = new String[] { "/ui/guild_main2.dat" };

    private static final String[][] dialogTexts = new String[][] {
            { ISFramework.getText("realy_withdrawal") }, // 確認ダイアログ(脱会)
            { ISFramework.getText("realy_dissolution") }, // 確認ダイアログ(解散)
            { ISFramework.getText("withdrawal_to_guild") }, // 脱会完了ダイアログ
            { ISFramework.getText("dissolution_to_guild") }, // 解散完了ダイアログ
            { ISFramework.getText("change_topics"), ISFramework.getText("are_you_ok") }, // お知らせ変更ダイアログ
            { ISFramework.getText("guild_m_not_where"), ISFramework.getText("guild_m_change_you"), ISFramework.getText("guild_m_change_you2"),
                    ISFramework.getText("are_you_change_guild_m") } // ギルドマスターの座をお譲りします
    };

    /**
     * The first file is passed to loadSsaFile; the other two are added as bitmap files of the main
     * layout.
     */
    static final String[] partsFiles = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };

    /**
     * Button texts for every yes/no dialog. update acts on a dialog result of 0 as acceptance.
     */
    private static final String[] yesNoTexts = { ISFramework.getText("yes"), ISFramework.getText("no") };
    private CharacterListMenu memberList;
    private TargetActionMenu memberMenu;
    private MemberTypeMenu authorityMenu;
    private ButtonMenu submasterMenu;
    /**
     * x,y pairs, with label i at 2i and 2i+1. Each x is already shifted left by half the text
     * width, so drawText can be given it directly.
     */
    private int[] labelPositions;
    private int[] infoPositions;
    /**
     * Rectangle of part exp_hit. The code takes [2]-[0] as its width and [3]-[1] as its height.
     */
    private int[] expHitRect;
    private TextureSprite expBar;
    private int[] guildInfoPositions;
    /**
     * Text shown in the information window and offered for editing. lastNotice holds the text last
     * loaded or sent, so unchanged input is not sent again.
     */
    private String notice;
    private String lastNotice;
    private int[] noticePositions;
    private MessageDialog dialog;
    /**
     * Created only when featureFlag is 1; it stays null otherwise.
     */
    private GuildMenu2 partyMenu;
    /**
     * Current screen state; see the state list at the class declaration.
     */
    private int state;

    /**
     * Creates the sub-menus and the exp bar sprite only. Layout and data loading wait for init.
     */
    public GuildMenu()
    {
        memberList = new CharacterListMenu();
        memberMenu = new TargetActionMenu();
        authorityMenu = new MemberTypeMenu();
        submasterMenu = new ButtonMenu();
        expBar = new TextureSprite();

        if (featureFlag == 1)
        {
            partyMenu = new GuildMenu2();
        }
    }

    /**
     * Loads an SSA layout with frameFiles[0] as its base at scale 1.0, adds the remaining files as
     * bitmaps, switches to frame 1, then writes a centered x and the top y for each text into
     * positions at 2i and 2i+1. partNames needs at least texts.length entries and positions twice
     * that many. Example: a part center x of 300 and a text width of 80 give x 260.
     */
    private static void loadLabelLayout(String ssaFile, String[] frameFiles, String[] partNames, String[] texts, int[] positions)
    {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFile, frameFiles[0], 1.0F);
        int i = 1;
        while (i < frameFiles.length)
        {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFile, frameFiles[i]);
            ++i;
        }

        i = 1;
        NativeUImanager.gotoFrame(ssaFile, i);
        i = 0;
        while (i < texts.length)
        {
            int[] partPosition = NativeUImanager.getPartsPosition(ssaFile, partNames[i]);
            // measureText depends on the current font size, so the size is set before measuring.
            // buttonHeight must already hold init's value.
            GlGraphics.setFontSize(buttonHeight);
            positions[(i * 2)] = (int) (partPosition[0] - GlGraphics.measureText(texts[i]) / 2.0F);
            positions[(i * 2 + 1)] = partPosition[1];
            ++i;
        }
    }

    /**
     * Loads the main layout and the information window, measures every label and reads guild data.
     * The order matters: later steps read parts of layouts loaded earlier, and measure text at the
     * font size taken from button_str0.
     */
    public final void init()
    {
        expBar.loadFromZip("ui.zip", "ui/exp_bar.dat");
        // Runs before the guild level, name and notice are read from PlayerData below.
        NativeConnection.applyGuildInfo();

        // メインメニュー SSAファイル読み込み
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, mainSsaFiles[0], partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mainSsaFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mainSsaFiles[0], partsFiles[2]);

        // 機能が有効な場合は2フレーム目を使用
        if (featureFlag == 1)
        {
            int i = 2;
            NativeUImanager.gotoFrame(mainSsaFiles[0], i);
        }
        else
        {
            int i = 1;
            NativeUImanager.gotoFrame(mainSsaFiles[0], i);
        }

        // ボタン文字サイズを決める(高さから割り出す)
        int[] partPosition = NativeUImanager.getPartsPosition(mainSsaFiles[0], "button_str0");
        // Height is bottom minus top of button_str0; for example, top 100 and bottom 124 give a
        // font size of 24.
        buttonHeight = partPosition[3] - partPosition[1];
        GlGraphics.setFontSize(buttonHeight);

        // 固定文字列のラベルのX座標取得
        labelPositions = new int[labelTexts.length * 2];
        int i = 0;
        while (i < labelTexts.length)
        {
            partPosition = NativeUImanager.getPartsPosition(mainSsaFiles[0], labelPartNames[i]);
            labelPositions[(i * 2)] = (int) (partPosition[0] - GlGraphics.measureText(labelTexts[i]) / 2.0F);
            labelPositions[(i * 2 + 1)] = partPosition[1];
            ++i;
        }

        // ギルド情報の文字列
        if (featureFlag == 1)
        {
            // The level is only shown with the feature enabled; otherwise a fixed "?" stands in
            // its place.
            infoTexts[0] = "Lv  " + PlayerData.getInstance().getGuildLevel();
        }
        else
        {
            infoTexts[0] = "Lv  ?";
        }

        infoTexts[1] = PlayerData.getInstance().getGuildName();

        // Placeholder count; render replaces it with the live count. The positions below are
        // measured from these initial strings, so later texts keep the x computed here.
        infoTexts[2] = "  /100";

        // ギルド情報の表示位置
        infoPositions = new int[infoTexts.length * 2];
        i = 0;
        while (i < infoTexts.length)
        {
            partPosition = NativeUImanager.getPartsPosition(mainSsaFiles[0], infoPartNames[i]);
            infoPositions[(i * 2)] = (int) (partPosition[0] - GlGraphics.measureText(infoTexts[i]) / 2.0F);
            infoPositions[(i * 2 + 1)] = partPosition[1];
            ++i;
        }
        // The exp bar is anchored at the top-left of exp_hit; update sets its width from the
        // experience rate.
        expHitRect = NativeUImanager.getPartsPosition(mainSsaFiles[0], "exp_hit");
        expBar.setPosition(expHitRect[0], expHitRect[1]);

        // ギルド情報ウィンドウ
        guildInfoPositions = new int[guildInfoTexts.length * 2];
        // Also loads guild_information1.dat, which the notice loop below and the window drawing in
        // state 1 read from.
        loadLabelLayout("/ui/guild_information1.dat", partsIconFiles, infoCenterNames, guildInfoTexts, guildInfoPositions);

        // お知らせ情報
        lastNotice = notice = PlayerData.getInstance().getGuildNotice();

        // お知らせの表示位置
        noticePositions = new int[noticeNames.length * 2];
        i = 0;
        while (i < noticeNames.length)
        {
            // Notice lines are drawn from their anchor's own x and y, without centering.
            int[] strPosition = NativeUImanager.getPartsPosition("/ui/guild_information1.dat", noticeNames[i]);
            noticePositions[(i * 2)] = strPosition[0];
            noticePositions[(i * 2 + 1)] = strPosition[1];
            ++i;
        }

        // Each init creates a new dialog; unload releases it.
        dialog = new MessageDialog();
        MessageDialog.loadResources();
        // Start on the member list.
        state = 0;

        final int[] scrollRect = NativeUImanager.getPartsPosition(mainSsaFiles[0], "scroll_hit");
        // The list scrolls inside the scroll_hit rectangle of the main layout.
        memberList.init(scrollRect);
        PlayerData.getInstance().refreshMembers();
    }

    /**
     * Advances the current state once per call. It polls the open dialog, sends the chosen guild
     * request on acceptance and then returns to a base state. dialog.update runs at the end of
     * every call, whatever the state.
     */
    public final void update()
    {
        if (featureFlag == 1)
        {
            // Keeps the level text current on each call; name and count are handled in init and
            // render.
            infoTexts[0] = "Lv  " + PlayerData.getInstance().getGuildLevel();
        }

        // 経験値バー
        expBar.setSize((int) ((expHitRect[2] - expHitRect[0]) * PlayerData.getInstance().getExpRate()),
                expHitRect[3] - expHitRect[1]);

        switch (state)
        {
            default:
                break;
            case 0:
                memberList.updateScroll();
                break;
            case 2: // ギルドスキル画面
                if (featureFlag == 1)
                {
                    partyMenu.update();
                    // When the guild skill screen closes itself, the menu goes back to the list
                    // and the skill screen's resources are released.
                    if (!partyMenu.isActive())
                    {
                        state = 0;
                        partyMenu.onExit();
                    }
                }

                break;
            case 3: // 脱会
                if (dialog.isFinished())
                {
                    // Acceptance moves to 23, which sends the request on the next call. Any other
                    // result returns to the list.
                    if (dialog.getResult() == 0)
                    {
                        state = 23; // 脱会完了
                        break;
                    }
                    state = 0;
                }
                break;
            case 4: // 解散
                if (dialog.isFinished())
                {
                    // Same pattern as withdrawal: acceptance goes through 24 on the next call.
                    if (dialog.getResult() == 0)
                    {
                        state = 24; // 解散完了
                        break;
                    }
                    state = 0;
                }
                break;
            case 10: // メンバー選択メニュー
                // While the action menu is open, the list keeps the target's row selected and the
                // action menu's pending chat is sent.
                memberList.selectById(memberMenu.target.getId());
                memberMenu.sendPendingChat();
                break;
            case 12: // パーティ招待
                if (dialog.isFinished())
                {
                    if (dialog.getResult() == 0)
                    {
                        // A blacklisted target gets a chat log message instead of a party invite.
                        if (BlacklistMenu.containsId(memberMenu.target.getId()))
                        {
                            com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("blacklist_character"));
                        }
                        else
                        {
                            NativeConnection.invitePartyMember(memberMenu.target.getId());
                        }
                    }

                    state = 0;
                }

                break;
            case 14: // 除名
                if (dialog.isFinished())
                {
                    if (dialog.getResult() == 0)
                    {
                        NativeConnection.guildKick(memberMenu.target.getId());
                    }
                    state = 0;
                }
                break;
            case 16: // ギルド権限変更
                if (dialog.isFinished())
                {
                    if (dialog.getResult() == 0)
                    {
                        // The authority code is 3 minus the chosen row: row 0 (submaster prompt)
                        // sends 3, row 1 sends 2, row 2 sends 1.
                        NativeConnection.guildChangeAuthority(memberMenu.target.getId(), (char) (3 - authorityMenu.selectedIndex));
                    }
                    state = 0;
                }
                break;
            case 17: // ギルドマスター委譲
                if (dialog.isFinished())
                {
                    if (dialog.getResult() == 0)
                    {
                        NativeConnection.guildAssignment(memberMenu.target.getId());
                    }
                    state = 0;
                }
                break;
            case 18: // グループに招待
                if (dialog.isFinished())
                {

                    if (dialog.getResult() == 0)
                    {
                        // The invite needs the player to be in a group (id above 0) and the target
                        // to exist and be online. If any of these fails, nothing happens and no
                        // message is logged.
                        if (PlayerData.getInstance().getGroupId() > 0 && memberMenu.target != null && memberMenu.target.isOnline())
                        {
                            GroupChat chat = PlayerData.getInstance().getGroup();
                            // Capacity check against the group's rank; for example, a rank of 5
                            // with 5 members already gives the full message.
                            if (chat.getMembers().size() < chat.groupRank)
                            {
                                // An existing member is not invited again; a message is logged
                                // instead.
                                if (!chat.hasMember(memberMenu.target.getId()))
                                {
                                    NativeConnection.requestGroupInvite(memberMenu.target.getId());

                                    com.galnenia.iruna_alpha.effect.ChatLogView.getInstance()
                                            .addMessage(7, 0, String.format(ISFramework.getText("group_invite_target"),
                                                    memberMenu.target.getName()));
                                }
                                else
                                {
                                    com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_already_join"));
                                }
                            }
                            else
                            {
                                com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_err_full"));
                            }
                        }
                    }
                    state = 0;
                }
                break;
            case 23: // 脱会完了
                // State changes before the request is sent, so the next call waits on the
                // completion dialog instead of sending again.
                state = 33;
                dialog.showMessage(dialogTexts[2]);
                NativeConnection.guildRemove();
                break;
            case 24: // 解散完了
                state = 34;
                dialog.showMessage(dialogTexts[3]);
                NativeConnection.guildDissolution();
                break;
            case 33: // メニューへ戻る
            case 34: // メニューへ戻る
                if (dialog.isFinished())
                {
                    // The scene change waits for the completion dialog to close, but the data
                    // version check below runs on every call regardless of the dialog.
                    MenuScene.setNextScene(0);
                }
                if (NativeConnection.getDataVersion() != 0)
                {
                    IslandMenu.closeMenu();
                    onExit();
                }
                break;
            case 43: // お知らせ変更
                if (dialog.isFinished())
                {
                    if (dialog.getResult() == 0)
                    {
                        // Opens text input prefilled with the current notice; state 44 then polls
                        // for the result.
                        StringUtil.openInput(notice, 0, 1, 48);
                        state = 44;
                    }
                    else
                    {
                        state = 1;
                    }
                }
                break;
            case 44: // お知らせ入力
                if (StringUtil.isInputDone())
                {
                    notice = StringUtil.getInputText();
                    // The raw input is compared with lastNotice before filtering. An unchanged
                    // notice is not sent, and either way the information window returns.
                    if (!lastNotice.equals(notice))
                    {
                        // The filtered and trimmed text is what is sent, kept as the notice and
                        // stored in lastNotice.
                        notice = StringUtil.filterText(notice, 1);

                        notice = StringUtil.trimLines(notice, 0);
                        NativeConnection.SendGuildNotice(notice);
                        lastNotice = notice;
                    }
                    state = 1;
                }
                break;
            case 53: // ギルドマスターの座をお譲りします
                if (dialog.isFinished())
                {
                    if (dialog.getResult() == 0)
                    {
                        NativeConnection.guildPromote();
                    }
                    state = 0;
                }
                break;
        }
        // Runs after the state logic, so a dialog shown during this call also gets updated.
        dialog.update();
    }

    /**
     * Draws the screen for the current state. On each call it also checks that the player is still
     * in the guild member list, and leaves the menu if not.
     */
    public final void render()
    {
        // 自分のギルドメンバー情報を取得
        GuildMember myData = PlayerData.getInstance().getGuildMembers().findById(PlayerAvatar.getInstance().getAvatarUuid());
        // Without the player's own member entry, the menu requests scene 0. When the data version
        // is nonzero, it also closes the island menu and runs onExit.
        if (myData == null)
        {
            MenuScene.setNextScene(0);
            if (NativeConnection.getDataVersion() != 0)
            {
                IslandMenu.closeMenu();
                onExit();
            }
        }
        else if (featureFlag == 1 && partyMenu.isActive())
        {
            partyMenu.draw();
            expBar.draw();
            GlGraphics.setFontSize(buttonHeight);
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText(infoTexts[0], infoPositions[0], infoPositions[1]);
            // The skill screen's loader is advanced from render, so it only progresses while this
            // screen is drawn.
            partyMenu.updateSkillLoader();
        }
        else
        {
            int i;
            // 固定文字列を表示
            GlGraphics.setFontSize(buttonHeight);
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText(labelTexts[0], labelPositions[0], labelPositions[1]);
            GlGraphics.drawText(labelTexts[1], labelPositions[2], labelPositions[3]);
            GlGraphics.drawText(labelTexts[2], labelPositions[4], labelPositions[5]);
            // The guild skill label is white only when the data version is 0, the same condition
            // handleInput needs to open that screen. Otherwise it is drawn in the disabled color.
            if (featureFlag == 1 && NativeConnection.getDataVersion() == 0)
            {
                GlGraphics.drawText(labelTexts[10], labelPositions[20], labelPositions[21]);
            }
            else if (featureFlag == 1)
            {
                GlGraphics.setDrawColor(-8947849);
                GlGraphics.drawText(labelTexts[10], labelPositions[20], labelPositions[21]);
            }
            // Authority above 3 allows dissolution; handleInput uses the same threshold on button
            // index 3.
            boolean enabled = (3 < myData.getAuthority());

            // ギルドのタイプにより表示を変える「解散」
            if (enabled)
            {
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawText(labelTexts[3], labelPositions[6], labelPositions[7]);
            }
            else if (PlayerData.getInstance().canPromoteMaster())
            {
                GlGraphics.setDrawColor(-1);
                int[] partPosition = NativeUImanager.getPartsPosition(mainSsaFiles[0], "button_center3");
                GlGraphics.drawTextCentered(ISFramework.getText("master_promotion"), partPosition[0], partPosition[1]);
            }
            else
            {
                GlGraphics.setDrawColor(-8947849); // Show disabled text
                GlGraphics.drawText(labelTexts[3], labelPositions[6], labelPositions[7]);
            }

            // 固定文字列を表示
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText(labelTexts[4], labelPositions[8], labelPositions[9]);
            GlGraphics.drawText(labelTexts[5], labelPositions[10], labelPositions[11]);
            GlGraphics.drawText(labelTexts[6], labelPositions[12], labelPositions[13]);
            GlGraphics.drawText(labelTexts[7], labelPositions[14], labelPositions[15]);
            GlGraphics.drawText(labelTexts[8], labelPositions[16], labelPositions[17]);
            GlGraphics.drawText(labelTexts[9], labelPositions[18], labelPositions[19]);

            // メンバー数
            infoTexts[2] = "" + PlayerData.getInstance().getGuildMembers().getList().size() + "/" + 100;

            // ステータスを表示
            for (i = 0; i < infoTexts.length; i++)
            {
                GlGraphics.drawText(infoTexts[i], infoPositions[(i * 2)], infoPositions[(i * 2 + 1)]);
            }

            // メンバー一覧
            memberList.draw();

            // 更新系のメッセージボックスを表示
            switch (state)
            {
                default:
                    break;
                case 1:
                    NativeUImanager.drawSsaOne("/ui/guild_information1.dat");
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawText(guildInfoTexts[0], guildInfoPositions[0], guildInfoPositions[1]);
                    GlGraphics.drawText(guildInfoTexts[1], guildInfoPositions[2], guildInfoPositions[3]);

                    // 「変更」ボタンの表示
                    if (1 < myData.getAuthority())
                    {
                        GlGraphics.setDrawColor(-1);
                    }
                    else
                    {
                        GlGraphics.setDrawColor(-6515564);
                    }
                    GlGraphics.drawText(guildInfoTexts[2], guildInfoPositions[4], guildInfoPositions[5]);
                    GlGraphics.setDrawColor(-1);

                    // 「お知らせ」項目の表示
                    if (notice != null)
                    {
                        // Wraps the notice at 32 and draws each line at the next text_str anchor.
                        final String[] lines = GlGraphics.wrapText(notice, 32);
                        int index = 0;
                        while (index < lines.length)
                        {
                            GlGraphics.drawText(lines[index], noticePositions[(index * 2)], noticePositions[(index * 2 + 1)]);
                            ++index;
                        }
                    }
                    break;
                case 3:
                case 4:
                case 23:
                case 24:
                case 33:
                case 34:
                case 53:
                    dialog.draw();
                    break;
                case 5:
                    submasterMenu.draw();
                    break;
                case 10:
                    memberMenu.draw();
                    break;
                case 12:
                    dialog.draw();
                    break;
                case 14:
                    dialog.draw();
                    break;
                case 15:
                    authorityMenu.draw();
                    break;
                case 16:
                case 17:
                    dialog.draw();
                    break;
                case 18:
                    dialog.draw();
                    break;
                case 43:
                    dialog.draw();
                    break;
            }
            // The exp bar is drawn last, over any overlay.
            if (featureFlag == 1)
            {
                expBar.draw();
            }
        }
    }

    /**
     * Unloads the layouts and dialog, releases the list sprites, the guild skill screen and the
     * exp bar, and resets the state. A later init therefore starts from the member list.
     */
    @Override
    protected final void onExit()
    {
        unload();
        CharacterListMenu.releaseSprites();

        if (featureFlag == 1)
        {
            partyMenu.onExit();
        }
        expBar.release();
        state = 0;
    }

    /**
     * Sends touches to the active overlay. After the switch, if the state is 0, including when a
     * case has just set it, the member list and main buttons are also checked. Cases that return
     * skip that second step.
     */
    public final void handleInput()
    {
        switch (state)
        {
            default:
                break;
            case 0:
                break;
            case 1:
                // Touched parts come back in partNames as name and event pairs. The loop therefore
                // steps by 2 and acts only on "DOWN" events.
                final int partNum = NativeUImanager.updateTouchParts("/ui/guild_information1.dat");
                int iParts = 0;
                while (iParts < partNum)
                {
                    final String partName = NativeUImanager.partNames[iParts];
                    if (NativeUImanager.partNames[(iParts + 1)].equals("DOWN"))
                    {
                        if (partName.equals(menuHitNames[TYPE_CLOSE]))
                        {
                            ISFramework.consumeTouch(iParts);
                            state = 0;
                            return;
                        }
                        else if (partName.equals(menuHitNames[TYPE_EDIT]))
                        {
                            ISFramework.consumeTouch(iParts);
                            final GuildMember myData = PlayerData.getInstance().getGuildMembers().findById(PlayerAvatar.getInstance().getAvatarUuid());
                            // Authority is checked again at touch time before the notice change
                            // dialog opens; a lower authority only consumes the touch.
                            if (myData != null && 1 < myData.getAuthority())
                            {
                                dialog.showYesNo(dialogTexts[4], yesNoTexts[0], yesNoTexts[1]);
                                state = 43;
                            }
                            return;
                        }
                    }
                    iParts += 2;
                }
                break;
            case 2:
                // Input reaches the guild skill screen only when the data version is 0. The return
                // keeps the list from taking input in the same call.
                if (featureFlag == 1 && NativeConnection.getDataVersion() == 0)
                {
                    partyMenu.handleInput();
                }
                return;
            case 3:
            case 4:
            case 33:
            case 34:
            case 43:
                dialog.handleInput();
                break;
            case 5:
                // A true result means a choice was made. The chosen index becomes the sort type,
                // the member list is fetched again and the list returns.
                if (submasterMenu.handleInput())
                {
                    PlayerData.getInstance().setSortType(submasterMenu.selectedIndex);
                    PlayerData.getInstance().refreshMembers();
                    state = 0;
                }
                break;
            case 10:
                if (memberMenu.handleInput())
                {
                    // Action menu rows: 0 moves to 11, 1 party invite, 2 moves to 13, 3 kick, 4
                    // authority change, 5 master assignment, 6 close, 7 group invite.
                    switch (memberMenu.selectedIndex)
                    {
                        default:
                            return;
                        case 0:
                            state = 11;
                            return;
                        case 1:
                            state = 12;
                            final String[] inviteLines = new String[3];

                            // The party invite dialog has three lines: the target's name in the
                            // report format, the invite text and the confirmation question.
                            inviteLines[0] = String.format(ISFramework.getText("format_report_common1"),
                                    memberMenu.target.getName());

                            inviteLines[1] = ISFramework.getText("resmail_res_party_invite");

                            inviteLines[2] = ISFramework.getText("are_you_ok");
                            dialog.showYesNo(inviteLines, yesNoTexts[0], yesNoTexts[1]);
                            return;
                        case 2:
                            state = 13;
                            return;
                        case 3:
                            final String[] kickLines = new String[3];

                            kickLines[0] = memberMenu.target.getName();

                            kickLines[1] = ISFramework.getText("is_this_kick");
                            dialog.showYesNo(kickLines, yesNoTexts[0], yesNoTexts[1]);
                            state = 14;
                            return;
                        case 4:
                            authorityMenu.init();
                            state = 15;
                            return;
                        case 5:
                            final String[] masterLines = new String[3];

                            masterLines[0] = memberMenu.target.getName();

                            masterLines[1] = ISFramework.getText("is_this_guild_m");

                            masterLines[2] = ISFramework.getText("you_are_submaster");
                            dialog.showYesNo(masterLines, yesNoTexts[0], yesNoTexts[1]);
                            state = 17;
                            return;
                        case 6:
                            state = 0;
                            return;
                        case 7:
                            // The group invite needs GameConfig.groupEnabled to be 1. Otherwise
                            // state stays 10 and the action menu remains open.
                            if (GameConfig.groupEnabled == 1)
                            {
                                final String[] confMsg_buff = ISFramework.splitLines(String.format(
                                        ISFramework.getText("invite_group_dialog"), memberMenu.target.getName()));
                                dialog.showYesNo(confMsg_buff, yesNoTexts[0], yesNoTexts[1]);
                                state = 18; // グループに招待
                            }
                            return;
                    }
                }
                break;
            case 12:
            case 16:
            case 17:
                dialog.handleInput();
                break;
            case 14:
                dialog.handleInput();
                break;
            case 15:
                if (authorityMenu.handleInput())
                {
                    final String[] authorityLines = new String[3];

                    authorityLines[0] = memberMenu.target.getName();
                    // The prompt text matches the authority code that update sends as 3 minus this
                    // index.
                    switch (authorityMenu.selectedIndex)
                    {
                        default:
                            break;
                        case 0:
                            authorityLines[1] = ISFramework.getText("is_this_submaster");
                            break;
                        case 1:
                            authorityLines[1] = ISFramework.getText("is_this_goodmember");
                            break;
                        case 2:
                            authorityLines[1] = ISFramework.getText("is_this_people");
                            break;
                    }
                    dialog.showYesNo(authorityLines, yesNoTexts[0], yesNoTexts[1]);
                    state = 16; // ギルド権限変更確認
                    return;
                }
                break;
            case 18: // グループに招待
                dialog.handleInput();
                break;
            case 53:
                dialog.handleInput();
                break;
        }

        if (state == 0)
        {
            // The player's own row is ignored. Picking any other member opens the action menu for
            // that member.
            if (memberList.handleInput() && memberList.selectedRow >= 0)
            {
                final GuildMember member = PlayerData.getInstance().getGuildMembers().getAt(
                        memberList.selectedRow);
                if (member != null && member.getId() != PlayerAvatar.getInstance().getAvatarUuid())
                {
                    memberMenu.init(member);
                    state = 10;
                }
            }

            // Main layout buttons, read in the same name and event pairs as the information
            // window.
            final int partNum2 = NativeUImanager.updateTouchParts(GuildMenu.mainSsaFiles[0]);
            int iParts2 = 0;
            while (iParts2 < partNum2)
            {
                final String partName2 = NativeUImanager.partNames[iParts2];
                if (NativeUImanager.partNames[(iParts2 + 1)].equals("DOWN"))
                {
                    for (int i = 0; i < GuildMenu.hitPartNames.length;++i)
                    {
                        if (partName2.equals(GuildMenu.hitPartNames[i]))
                        {
                            // The guild skill touch is consumed only when it can act, which needs
                            // data version 0. Every other listed button always consumes its touch.
                            if (i != 6 || NativeConnection.getDataVersion() == 0)
                            {
                                ISFramework.consumeTouch(iParts2);
                            }

                            // Button indices: 0 information window, 2 withdrawal, 3 dissolution or
                            // handover, 4 sort, 5 back, 6 guild skill. Index 1 only consumes the
                            // touch.
                            switch (i)
                            {
                                default:
                                    break;
                                case 0:
                                    state = 1;
                                    return;
                                case 2:
                                    dialog.showYesNo(dialogTexts[0],
                                            yesNoTexts[0],
                                            yesNoTexts[1]);
                                    state = 3; // 本当に脱会しますか?
                                    return;
                                case 3:
                                    final GuildMember myData2 = PlayerData.getInstance().getGuildMembers()
                                            .findById(PlayerAvatar.getInstance().getAvatarUuid());
                                    if (myData2 != null)
                                    {
                                        // Authority above 3 confirms dissolution. Otherwise the
                                        // handover dialog opens if promotion is allowed, and if
                                        // not the touch does nothing more.
                                        if (3 < myData2.getAuthority())
                                        {
                                            // A two-line dialog: the dissolution question from
                                            // dialogTexts[1] plus a second warning line.
                                            final String[] confMsg = { "", "" };

                                            confMsg[0] = GuildMenu.dialogTexts[1][0];
                                            confMsg[1] = ISFramework.getText("really_dissolution2");
                                            dialog.showYesNo(confMsg, yesNoTexts[0], yesNoTexts[1]);
                                            state = 4; // 本当に解散しますか?
                                            return;
                                        }
                                        else if (PlayerData.getInstance().canPromoteMaster())
                                        {
                                            dialog.showYesNo(GuildMenu.dialogTexts[5],
                                                    yesNoTexts[0],
                                                    yesNoTexts[1]);
                                            state = 53; // ギルドマスターの座をお譲りします
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                case 4:
                                    submasterMenu.loadLayout();
                                    state = 5; // ソート選択
                                    return;
                                case 5:
                                    // Leaves this screen for scene 4 and island menu 7, and resets
                                    // the state so a return starts on the list.
                                    MenuScene.setNextScene(4);
                                    IslandMenu.openMenu(7);
                                    state = 0;
                                    return;
                                case 6:
                                    if (featureFlag == 1 && NativeConnection.getDataVersion() == 0)
                                    {
                                        // show(true) is called before entering state 2, because
                                        // update leaves state 2 as soon as partyMenu reports it is
                                        // inactive.
                                        partyMenu.load();
                                        partyMenu.show(true);
                                        state = 2;
                                    }
                                    return;
                            }
                        }
                    }

                }
                iParts2 += 2;
            }
        }
    }

    /**
     * Deletes the four layout files by name, releases the dialog if one was created and closes the
     * guild skill screen. The null check covers a call made before init.
     */
    @Override
    public final void unload()
    {
        // 解放
        NativeUImanager.deleteSsaFile(mainSsaFiles[0]);
        NativeUImanager.deleteSsaFile("/ui/guild_information1.dat");
        NativeUImanager.deleteSsaFile(subSsaFiles[0]);
        NativeUImanager.deleteSsaFile(commandSsaFiles[0]);
        if (dialog != null)
        {
            dialog.release();
        }
        if (featureFlag == 1)
        {
            partyMenu.onExit();
        }
    }

    /**
     * Returns -1 outside the guild skill state; in that state it returns partyMenu's own state.
     */
    public final int getPartyResult()
    {
        return state != 2 ? -1 : partyMenu.getState();
    }
}
