/*
 * Holds one delayed hit value, type and count for a BattleUnit, counting down 700 frame-delta
 * units.
 */
package com.galnenia.iruna_alpha.monster;

final class PendingEffect
{
  int damage;
  int type;
  int count;
  int remaining;
  final BattleUnit owner;
  
  public PendingEffect(BattleUnit unit, int dmg, int type, int cnt)
  {
    this.owner = unit;
    this.damage = dmg;
    this.type = type;
    this.count = cnt;
    this.remaining = 700;
  }
}
