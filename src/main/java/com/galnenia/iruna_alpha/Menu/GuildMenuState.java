package com.galnenia.iruna_alpha.Menu;

/**
 * ギルドメニュー画面の状態
 */
enum GuildMenuState {
	/**
	 * Each hex number in these comments equals the constant's ordinal, so adding or reordering
	 * constants shifts them.
	 */
	S_INIT/** 0x0 初期画面表示中 */
	,
    S_NON_GROUP/** 0x1 ギルドに所属していない状態 */
	,
    S_CREATE_SETTING/** 0x2 ギルド作成の設定画面 */
	,
    S_CREATE_PASS/** 0x3 ギルド作成パスワードの画面 */
	,
    S_CREATE_MEMBER/** 0x4 ギルド作成メンバーの画面 */
	,
    S_DECISION/** 0x5 ギルド作成のデタミネーション */
	,
    S_CREATE_SUCCESS/** 0x6 ギルド作成成功 */
	,
    S_CREATE_FAIL/** 0x7 ギルド作成失敗 */
	,
    S_SEARCH/** 0x8 ギルド検索中 */
	,
    S_SEARCH_LIST/** 0x9 ギルド検索結果リスト */
	,
    S_ENTER_ROOM/** 0xA ギルド加入の入力画面 */
	,
    S_ENTER_INPUT_PASS/** 0xB ギルド加入のパス入力画面 */
	,
    S_ENTER_CHECK/** 0xC ギルド加入確認中 */
	,
    S_MEMBERLIST/** 0xD ギルド所属中のメンバーリスト */
	,
    S_SETTING_CHANGE/** 0xE ギルド編集の基本設定変更入力 */
	,
    S_SETTING_PASS/** 0xF ギルド編集のパスワード変更入力 */
	,
    S_SETTING_CHANGE_MEMBER/** 0x10 ギルド編集のメンバー変更設定 */
	,
    S_MEMBER_TARGET/** 0x11 ギルド編集のメンバー選択 */
	,
    S_INVITE_GROUP/** 0x12 ギルド招待 */
}
