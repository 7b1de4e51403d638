package com.galnenia.iruna_alpha.cultivation;

/**
 * One line of the harvest list that CultivationMenu shows: an item, its name and a stack of at
 * most 99.
 */
final class HarvestItem
{
  final CultivationMenu owner;
  int itemId;
  int count;
  String name;

  HarvestItem(CultivationMenu menu, int itemId, short count, String name, byte flag)
  {
    this.owner = menu;
    this.itemId = itemId;
    this.count = count;
    this.name = name;
  }
}
