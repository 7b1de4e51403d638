/*
 * Lists sixteen error kinds for this package; the two-digit comment beside each constant matches
 * its zero-based ordinal.
 */
package com.galnenia.iruna_alpha.Scene;

enum CodeErrorType {
        UNKNOWN, // 00
        BAD_REQUEST, // 01
        AUTH_ERROR, // 02
        BAD_API, // 03
        NOT_EXIST_API, // 04
        API_ERROR, // 05
        USED_CODE, // 06
        BAD_CODE, // 07
        EXPIRED_CODE, // 08
        EXIST_COURSE, // 09
        PLATFORM_ERROR, // 10
        RUNNING_CODE, // 11
        SHORT_INTERVAL, // 12
        MAINTENANCE, // 13
        ACCOUNT_ABNORMAL, // 14
        CODE_ERROR, // 15
}
