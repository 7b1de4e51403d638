package com.galnenia.iruna_alpha.settings;

/**
 * Network connection state constants.
 *
 * サーバ接続ステート関連
 */
public enum ConnectionState {
	/** No active connection. */
	CONNECTION_NO,
	/**
	 * Declared order fixes each constant's ordinal; add new states at the end to keep existing
	 * ordinals.
	 */
	CONNECTION_CONNECT,
	/**
	 * The spelling is part of name() and valueOf(); renaming changes those strings.
	 */
	CONNECTION_ENVIROMENT,
	/** Authentication in progress. */
	CONNECTION_AUTHENTICATE,
	/** Waiting for authentication response. */
	CONNECTION_AUTHENTICATE_WAIT,
	/** Authentication failed. */
	CONNECTION_AUTHENTICATE_FAIL,
	/** Server stopped. */
	CONNECTION_SERVER_STOP,
	/** Attempting login. */
	CONNECTION_LOGIN,
	/** Waiting for login response. */
	CONNECTION_LOGIN_WAIT,
	/** Login rejected. */
	CONNECTION_LOGIN_NG,
	/** Duplicate login detected. */
	CONNECTION_LOGIN_DOUBLE,
	/** Unknown login failure. */
	CONNECTION_LOGIN_UNKNOWN,
	/** Creating avatar. */
	CONNECTION_AVATAR_CREATE,
	/** Avatar creation failed. */
	CONNECTION_AVATAR_CREATE_FAIL,
	/** Connection disconnected. */
	CONNECTION_DISCONNECT,
	/** Connection failed. */
	CONNECTION_FAILED;
}
