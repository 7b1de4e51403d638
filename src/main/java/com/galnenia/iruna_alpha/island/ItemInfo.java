/*
 * Holds one island item: its serial id, count, level, flag byte, name, display lines and several
 * stat fields, mostly reached through plain setters and getters. refresh looks the item up by
 * serial through NativeConnection.getIslandItem and refills the name, lines, size and stats from
 * that data. setDescription turns a description string into six display lines and falls back to
 * the name when the text is empty. copy and clone build a new ItemInfo from this one's fields.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.skill.ItemData;

public final class ItemInfo {
  
  private int serial;
  
  /** Footprint width and height. */
  private int values[] = new int[2];
  
  private int count;
  
  /**
   * Separate from the flags kept in atk; hasFlagTwo tests bit 0x02 of this byte.
   */
  private byte flags;
  
  private short rank;
  
  private short level;
  
  private String name;
  
  /** The item flags; the sign bit marks an item not in use. */
  private int atk;
  
  private int agi;
  
  private int def;
  
  private int luck;
  
  private int price;
  
  private int duration;
  
  private byte kind;
  
  private String[] nameLines;
  
  private String[] descLines;
  
  private int cost;
  
  private int mp;
  
  private int hp;
  
  private short slot;
  
  private short grade;
  
  private byte bonus;
  
  private int serialNo;
  
  public ItemInfo() {
  }
  
  public ItemInfo(int serial, int count, byte flags, short level) {
    this.serial = serial;
    this.count  = count;
    this.flags  = flags;
    this.level  = level;
  }
  
  public final void setSerial(int value) {
    serial = value;
  }
  
  public final int getSerial() {
    return serial;
  }
  
  public final boolean hasFlagTwo() {
    return ((flags & 0x02) != 0);
  }
  
  public final boolean isHidden() {
    // 0x80000000 is the int sign bit, so this is true exactly when atk is negative.
    return ((atk & 0x80000000) != 0);
  }
  
  public final void setName(String NameList) {
    name = NameList;
  }
  
  public final void setLevel(short value) {
    level = value;
  }
  
  public final int getLevel() {
    return level;
  }
  
  public final void setCount(int value) {
    count = value;
  }
  
  /**
   * Always builds six lines with the text placed only at even indices. When the text is empty, the
   * current name is used, so name must be set first, as refresh does.
   */
  public final void setDescription(String text) {
    nameLines = new String[] {
        "", "", "", "", "", ""
    };
    
    if (text.length() == 0) {
      nameLines[0] = name;
    } else if (text.charAt(0) == '@') {
      final String[] descLines = text.substring(1).split("@");
      
      for (int i = 0; (i < descLines.length) &&
                      (i * 2 < nameLines.length); ++i) {
        nameLines[2 * i] = descLines[i];
      }
    } else {
      nameLines[0] = text;
    }
  }
  
  public final void setSlot(short value) {
    slot = value;
  }
  
  public final void setCost(int value) {
    cost = value;
  }
  
  public final short getGrade() {
    return level;
  }
  
  public final void setHp(int value) {
    hp = value;
  }
  
  public final int getDuration() {
    return duration;
  }
  
  public final void setMp(int value) {
    mp = value;
  }
  
  public final int getCost() {
    return cost;
  }
  
  public final void setAtk(int value) {
    atk = value;
  }
  
  public final int getHp() {
    return hp;
  }
  
  public final void setDef(int value) {
    def = value;
  }
  
  public final int getMp() {
    return mp;
  }
  
  public final void setAgi(int value) {
    agi = value;
  }
  
  public final int getDef() {
    return def;
  }
  
  public final void decrementLevel(@SuppressWarnings("unused") int amount) {
    --level;
  }
  
  public final String getDisplayName() {
    String itemName = name;
    
    // With name "Axe" and bonus 3 this returns "Axe+3"; a bonus of 0 or less returns the bare
    // name.
    if (bonus > 0) {
      itemName = itemName + "+" + bonus;
    }
    
    return itemName;
  }
  
  public final void setDuration(int value) {
    duration = value;
  }
  
  public final String[] getNameLines() {
    return nameLines;
  }
  
  public final String[] getDescLines() {
    return descLines;
  }
  
  public final int getCount() {
    return count;
  }
  
  public final ItemInfo copy() {
    // Assigns the values, nameLines and descLines arrays by reference, so setWidth or setHeight on
    // either item changes both.
    ItemInfo newInfo = new ItemInfo();
    newInfo.serial    = serial;
    newInfo.values    = values;
    newInfo.count     = count;
    newInfo.flags     = flags;
    newInfo.name      = name;
    newInfo.nameLines = nameLines;
    newInfo.descLines = descLines;
    newInfo.level     = level;
    newInfo.hp        = hp;
    newInfo.mp        = mp;
    newInfo.atk       = atk;
    newInfo.def       = def;
    newInfo.agi       = agi;
    newInfo.luck      = luck;
    newInfo.price     = price;
    newInfo.cost      = cost;
    newInfo.kind      = kind;
    newInfo.slot      = slot;
    newInfo.rank      = rank;
    newInfo.grade     = grade;
    newInfo.bonus     = bonus;
    
    return newInfo;
  }
  
  @Override
  public final Object clone() {
    return copy();
  }
  public final int getFlags() {
    return atk;
  }
  
  public final int getSlot() {
    return slot;
  }
  
  public final void setWidth(int value) {
    values[0] = value;
  }
  
  public final void setHeight(int value) {
    values[1] = value;
  }
  
  public final void setPrice(int value) {
    price = value;
  }
  
  public final void setSerialNo(int value) {
    serialNo = value;
  }
  
  public final void setStar(short value) {
    grade = value;
  }
  
  /**
   * Reads the item's data again as ItemInventory.addItem stores it; an id without data leaves
   * the item as it is.
   */
  public final void refresh() {
    ItemData data = NativeConnection.getIslandItem(serial);
    if (data != null) {
      name = data.name;
      setDescription(data.description);
      setWidth(data.width);
      setHeight(data.height);
      // Storing the data's flags in atk is what makes isHidden and getFlags reflect the looked-up
      // item.
      atk = data.flags;
      def = data.type;
      mp = data.modelId;
      price = data.price;
    }
  }
}
