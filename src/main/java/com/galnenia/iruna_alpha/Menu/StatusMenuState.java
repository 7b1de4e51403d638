package com.galnenia.iruna_alpha.Menu;

//-------------------------------------------------------------------------------------------------
// ステータス画面中のステートです。
//-------------------------------------------------------------------------------------------------
enum StatusMenuState
{
    /**
     * Declaration order sets the ordinals, so reordering changes ordinal() and values() results
     * for any code that relies on them.
     */
    S_INIT,				// 初期化前

    S_STATUS,			// ステータス表示状態
    S_ARUCRISTA,		// アルクリスタ表示状態
    S_ARUCRISTA_ACTION,	// アルクリスタコマンド選択状態
    S_ARUCRISTA_ATTACH,	// アルクリスタ 装着
    S_ARUCRISTA_EXTRACT,// アルクリスタ 摘出
    S_ARUCRISTA_CHANGE,	// アルクリスタ 入替
    S_ARUCRISTA_DESTROY,// アルクリスタ 破壊
    S_ARUCRISTA_POWERUP,// アルクリスタ 強化

    S_ARUCRISTA_PAGE,	// アルクリスタ ページ選択状態

    S_STATUSOPEN,		// ステータスコマンドメニュー状態
    S_SPECIALSTATUS,	// パラメータ割り振り状態
    S_IGNITE,			// 融合状態
}
