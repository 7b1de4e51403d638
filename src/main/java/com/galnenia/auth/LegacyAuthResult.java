/*
 * Outcomes of the legacy-auth call: success, network failure, or one outcome per server result
 * code.
 */
package com.galnenia.auth;

public enum LegacyAuthResult {

	SUCCESS,
	
	// 通信エラー
	ERROR_NETWORK,
	
	// 未知のエラー
	ERROR_DEFAULT_10001,
	
	// パラメータ不正
	ERROR_NOPARAM_10002,
	
	ERROR_MASTERTOKEN_EXPIRATION_10003,
	
	// 移行するアカウントがない
	ERROR_NOUSER_20001,
	
	ERROR_UPDATE_MISS_20002,
	
	// 更新不要
	ERROR_UNNECESSARY_20003
	   
}
