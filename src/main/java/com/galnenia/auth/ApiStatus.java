package com.galnenia.auth;

public enum ApiStatus {

	SUCCESS,
	
	// ログインするアカウントがない
	ERROR_NOACCOUNT,
	
	// BANされている
	ERROR_BAN,

	// ログインできるプラットフォームのトークンがない
	ERROR_CANNOT_OTHERLOGIN,

	// 通信エラー
	ERROR_NETWORK,
	
	// トークンの残り時間がない
	ERROR_NOTOKEN_TIME,

	// その他エラー
	ERROR_OTHER
}
