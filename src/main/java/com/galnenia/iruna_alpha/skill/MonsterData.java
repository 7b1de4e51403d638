/*
 * A plain public-field record with no behaviour. Its int fields default to 0 and its String fields
 * to null until assigned, so readers should expect a null name, label, model id or description.
 */
package com.galnenia.iruna_alpha.skill;

/** Monster master record, read from the game database. */
public final class MonsterData {
  public int id;
  public String name;
  public String label;
  public String modelId;
  public String description;
  public int level;
  public int scale;
  public int elementType;
  public int maxValue;
  public int attackFlags;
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
  public int race;
  public int size;
  public int dropGroup;
}
