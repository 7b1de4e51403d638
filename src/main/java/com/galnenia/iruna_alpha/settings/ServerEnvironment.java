package com.galnenia.iruna_alpha.settings;

/**
 * Server-side environment flags and limits.
 *
 * サーバ環境とキャップ（制限値）の種別
 */
public enum ServerEnvironment {
	/** Login. */
	ENV_LOGIN,
	/** Login limit. */
	ENV_LOGINLIMIT,
	/** Season event. */
	ENV_SEASONEVENT,
	/** Level cap. */
	ENV_LEVELCAP,
	/** Money cap. */
	ENV_MONEYCAP,
	/** Trade disabled flag. */
	ENV_DISABLE_TRADE,
	/** Premium disabled flag. */
	ENV_DISABLE_PREMIUM,
	/** Time difference with world time. */
	ENV_TIME_DIFFERENCE_WITH_WORLDTIME,
	/** Production level cap. */
	ENV_PRODUCTIONLEVELCAP,
	/** Invite mail. */
	ENV_INVITEMAIL,
	/** Sealed flag. */
	ENV_SEALED_FLAG,
	/** Pet level cap. */
	ENV_PET_LEVELCAP,
	/** Pet breed maximum. */
	ENV_PET_BREED_MAX,
	/** Device flag. */
	ENV_DEVICEFLAG,
	/** Star5 fortune. */
	ENV_STAR5_FORTUNE,
	/** Island process. */
	ENV_ISLAND_PROCESS,
	/** Island point. */
	ENV_ISLAND_POINT,
	/** Island pet. */
	ENV_ISLAND_PET,
	/** Island fishing. */
	ENV_ISLAND_FISHING,
	/** Island plant. */
	ENV_ISLAND_PLANT,
	/** Item event. */
	ENV_ITEM_EVENT,
	/**
	 * ENV_MAX has ordinal 21, the number of entries above it; adding entries above it keeps that
	 * equality.
	 */
	ENV_MAX;
}
