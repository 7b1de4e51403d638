package com.galnenia.iruna_alpha.effect;

import java.util.HashMap;

/**
 * The hate table the server sends: per character row, the hate value held toward each target.
 */
public final class IndexTable {
    private static IndexTable instance = null;
    private final HashMap<Integer, HashMap<Integer, Integer>> rows = new HashMap<Integer, HashMap<Integer, Integer>>();

    public static IndexTable getInstance() {
        if (instance == null) {
            instance = new IndexTable();
        }
        return instance;
    }

    public final void clear() {
        rows.clear();
    }

    public final void addRow(int row) {
        rows.put(row, new HashMap<Integer, Integer>());
    }

    public final void addCell(int row, int column, int value) {
        if (!rows.containsKey(row)) {
            addRow(row);
        }
        rows.get(row).put(column, value);
    }

    // 0 where the table holds nothing.
    public final int get(int row, int column) {
        HashMap<Integer, Integer> cells = rows.get(row);
        Integer value = cells != null ? cells.get(column) : null;
        return value != null ? value : 0;
    }
}
