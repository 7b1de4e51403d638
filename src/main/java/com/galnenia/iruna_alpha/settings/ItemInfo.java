package com.galnenia.iruna_alpha.settings;

/**
 * Item entry.
 *
 * アイテム構造体
 */
public final class ItemInfo {
    final GameSettings settings;

    /** アイテムID */
    public int itemId;

    /** アイテムレベル */
    public int level;

    /** アイテム数 */
    public int amount;

    /** アイテム名 */
    public String label;

    /** 詳細 */
    public String detail;

    /**
     * コンストラクタ
     * @param itemId アイテムID
     * @param level アイテムレベル
     * @param amount アイテム数
     * @param label アイテム名
     */
    public ItemInfo(GameSettings settings, int itemId, int level, int amount, String label) {
        // detail stays null with this constructor; code that reads it must allow for null.
        this.settings = settings;
        // Values are stored as given, with no range or null checks.
        this.itemId = itemId;
        this.level = level;
        this.amount = amount;
        this.label = label;
    }

    /**
     * コンストラクタ (詳細有り)
     * @param itemId アイテムID
     * @param level アイテムレベル
     * @param amount アイテム数
     * @param label アイテム名
     * @param detail 詳細
     */
    public ItemInfo(GameSettings settings, int itemId, int level, int amount, String label, String detail) {
        // Same as the shorter constructor, but detail is also set.
        this.settings = settings;
        this.itemId = itemId;
        this.level = level;
        this.amount = amount;
        this.label = label;
        this.detail = detail;
    }
}
