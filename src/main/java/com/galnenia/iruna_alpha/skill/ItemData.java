package com.galnenia.iruna_alpha.skill;

/** Item master record, read from the game database (NativeConnection.getItem / getIslandItem). */
public final class ItemData {
  public int id;
  public int itemId;
  public int skillId;
  public String name;
  public String comment;
  public String description;
  public String detail;
  public int category;
  public int subCategory;
  public int subType;
  public int type;
  public int typeId;
  public int typeCode;
  public int itemType;
  public int kind;
  public int flags;
  public int attributeBits;
  public int rarity;
  public int rank;
  public int grade;
  public int restriction;
  public int price;
  public int buyPrice;
  public int cost;
  public int level;
  public int attack;
  public int defense;
  public int baseAttack;
  public int baseDefense;
  public int stability;
  public int weight;
  public int statsA;
  public int statsB;
  public int iconId;
  public int modelId;
  public int displayModelId;
  public int modelNo;
  public int textureNo;
  public int partId;
  public int packId;
  public int subItemId;
  public int seed;
  public int width;
  public int height;
  public int mapSize;
  public short slotCount;

  public final int getItemId() {
    return id;
  }

  /** Item.isStackable's rule, on an item of this data. */
  public final boolean isStackable() {
    return new Item(this).isStackable();
  }

  /**
   * The sign bit of attributeBits marks a special item (AvatarMotion's extractKind gives it kind
   * 0 and applies its own model overrides); every other item is standard.
   */
  public final boolean isStandardItem() {
    return (attributeBits & 0x80000000) == 0;
  }

  /** Only equipment (Item.isEquippable: category above 10, not alcrysta) has slots. */
  public final boolean isSlotless() {
    return category <= 10 || category == 118;
  }
}
