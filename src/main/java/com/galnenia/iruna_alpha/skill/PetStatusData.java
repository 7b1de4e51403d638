/*
 * A plain public-field record with no methods. It keeps two separate stat sets: the Base fields
 * include crt but no luk, while the short-named set (str, intel, vit, agi, dex, luk) has luk
 * instead. Ints that are never assigned read 0, and name reads null.
 */
package com.galnenia.iruna_alpha.skill;

/** Status record of a pet species: base stats, growth rates and the monster stats it has. */
public final class PetStatusData {
  public String name;
  public int strBase;
  public int intBase;
  public int vitBase;
  public int dexBase;
  public int agiBase;
  public int crtBase;
  public int str;
  public int intel;
  public int vit;
  public int agi;
  public int dex;
  public int luk;
  public int hpGrowth;
  public int mpGrowth;
  public int atkGrowth;
  public int defGrowth;
  public int matkGrowth;
  public int mdefGrowth;
  public int level;
  public int maxHp;
  public int maxMp;
  public int attack;
  public int defense;
  public int magicAttack;
  public int magicDefense;
  public int accuracy;
  public int evasion;
  public int critical;
  public int attackSpeed;
  public int castSpeed;
  public int experience;
  public int element;
}
