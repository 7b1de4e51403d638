package com.galnenia.iruna_alpha.monster;

/**
 * Life cycle of a BattleUnit, switched on in BattleUnit.updateTime.
 */
enum BattleState
{
  STATE_CREATE,
  STATE_SKILL1,
  STATE_NORMAL,
  STATE_LOST
}
