package com.galnenia.iruna_alpha.settings;

/**
 * Simple data holder for state flags
 *
 * 設定複数状態保持用
 */
public final class StatusHolder {
    /**
     * Plain mutable fields with no checks; they start at zero and false.
     */
    public int count;
    public boolean ready;
    public int index;
}
