/*
 * A plain record of public int fields with no logic. Each field reads 0 until something assigns
 * it, so a value that was never set cannot be told apart from a real 0.
 */
package com.galnenia.iruna_alpha.skill;

/** One attack of a monster (game database record). */
public final class MonsterAttackInfo {
  public int groupIndex;
  public int flags;
  public int attackType;
  public int effectStart;
  public int effectEnd;
  public int effectKey;
  public int skillDuration;
  public int effectFrame;
  public int firstId;
  public int firstCount;
  public int secondId;
  public int secondCount;
  public int lastId;
  public int attackId;
  public int type;
  public int power;
  public int hitCount;
  public int element;
  public int range;
  public int cooldown;
  public int targetType;
  public int damageMin;
  public int damageMax;
  public int heal;
  public int statusId;
  public int duration;
  public int chance;
}
