package com.galnenia.iruna_alpha.Menu;

//-------------------------------------------------------------------------------------------------
// ストレージ画面中のステートです。
//-------------------------------------------------------------------------------------------------
enum StorageMenuState 
{
	/**
	 * S_NONE is first, so its ordinal is 0; reordering changes ordinal() and values() results for
	 * any code that relies on them.
	 */
	S_NONE,
	S_START,			// スタート（ストレージ画面遷移）
	S_WAIT_STORAGELIST,	// ストレージ・バーチャルストレージリスト受信待ち状態
	S_SEL_STORAGE,		// ストレージ作業せんたく中
	S_WAIT_STORAGE,		// ストレージ処理待ち
	S_SEL_WORK,			// さぎょうタイプを選択中
	S_SEL_GETITEM,		// ストレージ引出リスト表示中
	S_SEL_GETNUM,		// 引出個数選択中
	S_SEL_GETERROR,		// 引出エラー表示中
	S_WAIT_GETITEM,		// 引出完了待ち
	S_SEL_SENDITEM,		// ストレージ寄付リスト表示中
	S_SEL_SENDNUM,		// 寄付個数選択中
	S_SEL_SENDERROR,	// 寄付エラー表示中
	S_WAIT_SENDITEM,	// 寄付完了待ち
	S_SEL_DROPYESNO,	// 破棄OKキャンセルせんたく中
	S_WAIT_DROPITEM,	// 破棄完了待ち
	S_WAIT_LOCKITEM,	// ロック・ロック解除リクエスト待ち
	S_ERROR_DIALOG,		// エラー表示状態
	S_IMPORT_SELECT,	// 蔵データ抽出選択
	S_IMPORT_ITEMLIST,	// 蔵データインポート状態
	S_IMPORT_STORAGE,	// 蔵データ引き出し状態
	S_END,				// 終了
}
