package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.input.StringUtil;

public final class GuildCreator {

    /* 定数宣言 */
    /**
     * ギルドの作成手順の定義
     */
    private static final int GUILD_CREATE_END = 99;
    /**
     * 状態管理の定義.
     */
    private static final int WAIT = 0;
    /**
     * 状態管理の定義.
     */
    private static final int INPUT = 1;
    /**
     * 状態管理の定義.
     */
    private static final int SEND = 2;
    /**
     * 状態管理の定義.
     */
    private static final int INPUTOK = 3;
    /**
     * 状態管理の定義.
     */
    private static final int INPUTNG = 4;
    /**
     * 状態管理の定義.(表示なし)
     */
    private static final int NONE = 10;
    /**
     * ギルドの作成手順の定義
     */
    int state;

    /**
     * ギルド名格納
     */
    String guildName;

    /**
     * ギルド作成API処理
     */
    char createState;
    /**
     * ダイアログ
     */
    MessageDialog dialog;

    public final void reset() {
        this.dialog = new MessageDialog();
        MessageDialog.loadResources();
        this.dialog.close();
        this.state = GuildCreator.WAIT;
        this.guildName = "";
        this.createState = '\0';
    }

    public final int getState() {
        return this.state;
    }

    /**
     * 毎フレーム更新処理
     */
    public final void processState() {
        // 作成処理
        if (this.state == GuildCreator.SEND) {
            this.createState = NativeConnection.getGuildCreateState();

            // 作成完了
            if (this.createState >= '\0' && this.createState < '\u007f') {
                String msg[] = new String[3];
                switch (this.createState) {
                    // 作成成功
                    case '\0':
                        this.state = GuildCreator.INPUTOK;
                        msg[0] = "\u300C" + this.guildName + "\u300D";
                        msg[1] = ISFramework.localize("Form_to");
                        msg[2] = "";
                        break;
                    // 同名ギルドが存在
                    case '\u0005':
                        this.state = GuildCreator.INPUTNG;
                        msg[0] = "\u300C" + this.guildName + "\u300D";
                        msg[1] = ISFramework.localize("miss_Form_to");
                        msg[2] = ISFramework.localize("same_name_guild");
                        break;
                    // 自分がすでにギルドに所属
                    case '\u0006':
                        this.state = GuildCreator.INPUTNG;
                        msg[0] = "\u300C" + this.guildName + "\u300D";
                        msg[1] = ISFramework.localize("miss_Form_to");
                        msg[2] = ISFramework.localize("you_guild_member");
                        break;
                    // なんかで失敗
                    default:
                        this.state = GuildCreator.INPUTNG;
                        msg[0] = "\u300C" + this.guildName + "\u300D";
                        msg[1] = ISFramework.localize("miss_Form_to");
                        msg[2] = "";
                        break;
                }
                this.dialog.showMessage(msg);
            }
        }

        // ダイアログ制御.
        if (!this.dialog.isOpen()) {
            String msg[] = new String[3];
            switch (this.state) {
                case GuildCreator.WAIT:
                    // 名前入力
                    this.dialog.openInfo(
                            ISFramework
                                    .localize("input_to_guild_name"),
                            ISFramework
                                    .localize("determined"),
                            ISFramework
                                    .localize("cancel"));
                    break;
                case GuildCreator.INPUT:
                    // 確認
                    msg[0] = "\u300C" + this.guildName + "\u300D";
                    msg[1] = ISFramework
                            .localize("create_to_guild");
                    msg[2] = "";
                    this.dialog.showConfirm(msg,
                            ISFramework
                                    .localize("ok"), ISFramework
                                    .localize("cancel"));
                    break;
                case GuildCreator.SEND:
                    // 接続中
                    msg[0] = "\u300C" + this.guildName + "\u300D";
                    msg[1] = ISFramework
                            .localize("Forming");
                    msg[2] = "";
                    this.dialog.showMessage(msg);
                    break;
            }
        } else {
            // ユーザー入力
            if (this.dialog.isDecided()) {
                int btn = this.dialog.getSelectedButton();
                switch (this.state) {
                    case GuildCreator.WAIT:
                        // 名前入力
                        this.dialog.close();
                        if (btn == 0) {
                            // 入力
                            this.guildName = this.dialog.getInputText();
                            // ギルド名を正規化
                            this.guildName = StringUtil.normalize(
                                    this.guildName,
                                    0);
                            String ngWordNoChange = StringUtil
                                    .maskNgWords(this.guildName,
                                            0);
                            // 禁止ワード チェック
                            if (!this.guildName.equals(ngWordNoChange)
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("development")) >= 0
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("management")) >= 0
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("smoll_gm")) >= 0
                                    || ngWordNoChange
                                            .indexOf(ISFramework
                                                    .localize("big_GM")) >= 0) {
                                // ログ出力
                                ChatLogView.getInstance().addLog(
                                        8, 0, ISFramework
                                                .localize("cant_regist_your_name"));
                                break;
                            }
                            this.state = GuildCreator.INPUT;
                        } else {
                            // 戻る
                            this.state = GuildCreator.GUILD_CREATE_END;
                        }
                        break;
                    case GuildCreator.INPUT:
                        // 確認
                        if (btn == 0) {
                            // 入力
                            this.guildName = StringUtil.normalize(
                                    this.guildName,
                                    0);
                            String ngWordNoChange = StringUtil
                                    .maskNgWords(this.guildName,
                                            0);
                            // 禁止ワード チェック
                            if (!this.guildName.equals(ngWordNoChange)
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("development")) >= 0
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("management")) >= 0
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("smoll_gm")) >= 0
                                    || ngWordNoChange.indexOf(ISFramework
                                            .localize("big_GM")) >= 0) {
                                // ログ出力
                                ChatLogView.getInstance().addLog(
                                        8, 0, ISFramework
                                                .localize("cant_regist_your_name"));
                                break;
                            }
                            this.dialog.close();
                            // 作成送信
                            NativeConnection.guildCreate(this.guildName);
                            this.state = GuildCreator.SEND;
                        } else {
                            // 入力からやり直し
                            this.guildName = "";
                            this.state = GuildCreator.GUILD_CREATE_END;
                        }
                        break;
                    case GuildCreator.SEND: {
                        // 接続中
                        String msg[] = { "\u300C" + this.guildName + "\u300D",
                                ISFramework.localize("Forming"), "" };
                        this.dialog.showMessage(msg);
                        break;
                    }
                    case GuildCreator.INPUTOK:
                        // 成功
                        this.dialog.close();
                        this.state = GuildCreator.NONE;
                        break;
                    case GuildCreator.INPUTNG:
                        // 失敗
                        this.dialog.close();
                        this.state = GuildCreator.GUILD_CREATE_END;
                        break;
                }
            }
        }
        this.dialog.update();
    }

    /**
     * 毎フレーム描画処理
     */
    public final void draw() {
        this.dialog.draw();
    }

    public final void hideIfShowing() {
        if (this.dialog.isOpen()) {
            this.dialog.hide();
        }
    }

    public final void dispose() {
        this.dialog.unload();
    }
}
