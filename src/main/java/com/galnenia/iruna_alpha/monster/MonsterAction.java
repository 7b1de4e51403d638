package com.galnenia.iruna_alpha.monster;

/**
 * Motion indices of monster and pet models: ordinal() is the state handed to the renderer.
 * STOP is 2, the default state of BattleUnit and island3.Pet.
 */
public enum MonsterAction
{
  ATTACK,
  WALK,
  STOP,
  BOSS_ATTACK
}
