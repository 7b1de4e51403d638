package com.galnenia.auth;

public enum LoginResult {

	SUCCESS,
	
	// 通信エラー
	ERROR_NETWORK,
	
	// メンテナンス中
	ERROR_MAINTENANCE,
	
	// ログインするアカウントがない
	ERROR_NOACCOUNT,
	
	// BANされている
	ERROR_BAN,

	// ログインできるプラットフォームのトークンがない
	ERROR_CANNOT_OTHERLOGIN,
	
	// メールアドレス連携に失敗
	ERROR_MAILADRESS,
	
	// その他エラー
	ERROR_OTHER
}
