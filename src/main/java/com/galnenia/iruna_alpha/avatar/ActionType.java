/*
 * Action indices within a state; AvatarMotion compares actionIndex with these ordinals, so the
 * order of the constants sets their values.
 */
package com.galnenia.iruna_alpha.avatar;

public enum ActionType
{
    STOP        , // 기본정지
    WALK        , // 걷기


    ATTACK      , // 일반공격
    KNOCK_DOWN  , // 넉다운
    CASTING     , // 캐스팅

    USE_SKILL   ,

    _NO_USE0    ,
    _NO_USE1    ,
    _NO_USE2    ,
    _NO_USE3    ,

    CRITICAL0   ,
    CRITICAL1   ,

    COUNT,
}
