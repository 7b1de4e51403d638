package com.galnenia.iruna_alpha.skill;

import java.util.HashSet;

/** Characters whose chat the player filters out (individual filter), by character id. */
public final class FilterList {
  private static FilterList instance;
  private HashSet<Integer> ids = new HashSet<Integer>();

  public static FilterList getInstance() {
    if (instance == null) {
      instance = new FilterList();
    }
    return instance;
  }

  public final void add(int id) {
    ids.add(id);
  }

  public final boolean contains(int id) {
    return ids.contains(id);
  }

  public final boolean isFiltered(int id) {
    return contains(id);
  }
}
