package com.galnenia.iruna_alpha.skill;

/** A storage the player can open: its id, name and number (type). */
public final class StorageInfo {
  private int storageId;
  private String name;
  private int number;

  public StorageInfo(int storageId, String name, int number) {
    this.storageId = storageId;
    this.name = name;
    this.number = number;
  }

  public final int getStorageId() {
    return storageId;
  }

  public final String getName() {
    return name;
  }

  public final int getNumber() {
    return number;
  }
}
