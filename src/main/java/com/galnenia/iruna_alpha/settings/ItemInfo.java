package com.galnenia.iruna_alpha.settings;

/**
 * A request from another player waiting for an answer (GameSettings' event queue).
 */
public final class ItemInfo {
    final GameSettings settings;

    /** Kind of request; 5 is a group chat invitation. */
    public int type;

    /** Id of the player who sent it. */
    public int senderId;

    /** Second id: the group's for a group chat invitation. */
    public int groupId;

    /** Name of the player who sent it. */
    public String senderName;

    /** Group name of a group chat invitation. */
    public String groupName;

    /**
     * コンストラクタ
     * @param itemId アイテムID
     * @param level アイテムレベル
     * @param amount アイテム数
     * @param label アイテム名
     */
    public ItemInfo(GameSettings settings, int itemId, int level, int amount, String label) {
        // groupName stays null with this constructor; code that reads it must allow for null.
        this.settings = settings;
        // Values are stored as given, with no range or null checks.
        this.type = itemId;
        this.senderId = level;
        this.groupId = amount;
        this.senderName = label;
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
        // Same as the shorter constructor, but groupName is also set.
        this.settings = settings;
        this.type = itemId;
        this.senderId = level;
        this.groupId = amount;
        this.senderName = label;
        this.groupName = detail;
    }
}
