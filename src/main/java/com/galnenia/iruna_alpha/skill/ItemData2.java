package com.galnenia.iruna_alpha.skill;

/**
 * マスター用アイテムデータ
 * 
 */
public final class ItemData2 implements Cloneable {
	/** アイテムID */
	private int itemId;

	/** アイテム名 */
	private String name;

	/** カテゴリ（識別子） */
	private int category;

	/** 説明コメント */
	private String description;

	/** 購入値段 */
	private int price;

	/** 攻撃力 */
	private int attack;

	/** 防御力 */
	private int defense;

	/** 魔力 */
	private int magic;

	/** 速度 */
	private int speed;

	/** 命中値 */
	private int hit;

	/** 逃れ */
	private int avoid;

	/** スタック数（個数） */
	private int stock;

	/** 耐久力 */
	private int durability;

	/** 売値 */
	private int sellPrice;

	/** レベル */
	private int level;

	/**
	 * コンストラクタ
	 */
	public ItemData2() {

	}

	/**
	 * オブジェクトを複製します。
	 * 
	 * @return 複製、失敗時はnull
	 */
	public final ItemData2 copy() {
		// All fields are ints or Strings, so the copy shares no mutable state. Null is returned
		// only if clone throws, which implementing Cloneable prevents.
		ItemData2 copy = null;

		try {
			copy = (ItemData2) clone();
		} catch (CloneNotSupportedException e) {
			// Cloneableを実装しているので発生しない
		}

		return copy;
	}

	/**
	 * アイテムIDをセット
	 * 
	 * @param itemId
	 */
	public final void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * アイテム名をセットします。
	 * 
	 * @param name 名前
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * アイテムIDを得る
	 * 
	 * @return アイテムID
	 */
	public final int getItemId() {
		return itemId;
	}

	/**
	 * カテゴリをセットします。
	 * 
	 * @param category カテゴリ
	 */
	public final void setCategory(int category) {
		this.category = category;
	}

	/**
	 * 説明をセットします。
	 * 
	 * @param description 説明
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * アイテム名を取得します。
	 * 
	 * @return 名前
	 */
	public final String getName() {
		return name;
	}

	/**
	 * 購入価格をセットします。
	 * 
	 * @param price 購入価格
	 */
	public final void setPrice(int price) {
		this.price = price;
	}

	/**
	 * カテゴリを取得します。
	 * 
	 * @return カテゴリ
	 */
	public final int getCategory() {
		return category;
	}

	/**
	 * 攻撃力をセットします。
	 * 
	 * @param attack 攻撃力
	 */
	public final void setAttack(int attack) {
		this.attack = attack;
	}

	/**
	 * 説明を取得します。
	 * 
	 * @return 説明
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * 防御力をセットします。
	 * 
	 * @param defense 防御力
	 */
	public final void setDefense(int defense) {
		this.defense = defense;
	}

	/**
	 * 購入価格を取得します。
	 * 
	 * @return 購入価格
	 */
	public final int getPrice() {
		return price;
	}

	/**
	 * 魔力をセットします。
	 * 
	 * @param magic 魔力
	 */
	public final void setMagic(int magic) {
		this.magic = magic;
	}

	/**
	 * 攻撃力を取得します。
	 * 
	 * @return 攻撃力
	 */
	public final int getAttack() {
		return attack;
	}

	/**
	 * 速度をセットします。
	 * 
	 * @param speed 速度
	 */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * 防御力を取得します。
	 * 
	 * @return 防御力
	 */
	public final int getDefense() {
		return defense;
	}

	/**
	 * 命中値をセットします。
	 * 
	 * @param hit 命中値
	 */
	public final void setHit(int hit) {
		this.hit = hit;
	}

	/**
	 * 魔力を取得します。
	 * 
	 * @return 魔力
	 */
	public final int getMagic() {
		return magic;
	}

	/**
	 * 逃れをセットします。
	 * 
	 * @param avoid 逃れ
	 */
	public final void setAvoid(int avoid) {
		this.avoid = avoid;
	}

	/**
	 * 命中値のフィールドを返します。
	 * 
	 * @return 命中値
	 */
	public final int getSpeed() {
		return hit;
	}

	/**
	 * スタック数をセットします。
	 * 
	 * @param stock スタック数（個数）
	 */
	public final void setStock(int stock) {
		this.stock = stock;
	}

	/**
	 * 逃れを取得します。
	 * 
	 * @return 逃れ
	 */
	public final int getAvoid() {
		return avoid;
	}

	/**
	 * 耐久力をセットします。
	 * 
	 * @param durability 耐久力
	 */
	public final void setDurability(int durability) {
		this.durability = durability;
	}

	/**
	 * スタック数を取得します。
	 * 
	 * @return スタック数（個数）
	 */
	public final int getStock() {
		return stock;
	}

	/**
	 * 売値をセットします。
	 * 
	 * @param sellPrice 売値
	 */
	public final void setSellPrice(int sellPrice) {
		this.sellPrice = sellPrice;
	}

	/**
	 * 耐久力を取得します。
	 * 
	 * @return 耐久力
	 */
	public final int getDurability() {
		return durability;
	}

	/**
	 * レベルをセットします。
	 * 
	 * @param level レベル
	 */
	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 売値を取得します。
	 * 
	 * @return 売値
	 */
	public final int getSellPrice() {
		return sellPrice;
	}

	/**
	 * レベルを取得します。
	 * 
	 * @return レベル
	 */
	public final int getLevel() {
		return level;
	}

	// 特別扱いするアイテムIDか判定
	public final boolean isSpecialItem() {
		// Only these three ids count as special. The check looks at itemId alone, so category,
		// level and the other fields have no effect.
		switch (itemId) {
		case 7087:
			return true;
		case 7106:
			return true;
		case 7265:
			return true;
		default:
			return false;
		}
	}

	// Skill record fields, read by NativeConnection.loadSkill in this order after id, name and
	// level.
	/** アイコンID */
	private int iconId;
	/** 威力 */
	private int power;
	/** 詠唱時間 */
	private int castTime;
	/** 再使用時間 */
	private int cooldown;
	/** 対象種別 */
	private int targetType;
	/** 属性 */
	private int attribute;
	/** エフェクト種別 */
	private int effectType;
	/** 効果値 */
	private int effectValue;

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public final int getIconId() {
		return iconId;
	}

	public final void setPower(int power) {
		this.power = power;
	}

	public final int getPower() {
		return power;
	}

	public final void setMpCost(int mpCost) {
		this.price = mpCost;
	}

	public final void setRange(int range) {
		this.durability = range;
	}

	public final void setCastTime(int castTime) {
		this.castTime = castTime;
	}

	public final int getCastTime() {
		return castTime;
	}

	public final void setCooldown(int cooldown) {
		this.cooldown = cooldown;
	}

	public final int getCooldown() {
		return cooldown;
	}

	public final void setTargetType(int targetType) {
		this.magic = this.hit = targetType;
	}

	public final int getTargetType() {
		return targetType;
	}

	public final void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public final int getAttribute() {
		return attribute;
	}

	public final void setEffectType(int effectType) {
		this.effectType = effectType;
	}

	public final int getEffectType() {
		return effectType;
	}

	public final void setEffectValue(int effectValue) {
		this.effectValue = effectValue;
	}

	public final int getEffectValue() {
		return effectValue;
	}

	/** スキル（アイテム）IDをセット */
	public final void setId(int id) {
		setItemId(id);
	}

	public final int getId() {
		return getItemId();
	}

	/** 消費MP */
	public final int getCost() {
		return getPrice();
	}

	/** The effect model (effect_<id>.d4d) the skill plays. */
	public final int getEffectId() {
		return getEffectType();
	}

	/** 属性フラグ */
	public final int getFlags() {
		return getAttribute();
	}

	/** 詠唱時間の加算値 */
	public final int getCastBonus() {
		return getCastTime();
	}

	/** ランク（習得レベル） */
	public final int getRankHint() {
		return getCategory();
	}

	// As an effect record: effect number, type (level) and target type (sell price), the way
	// EffectManager.addEffect takes them.
	public final int getPosition() {
		return getEffectId();
	}

	public final int getHitEffectId() {
		return getEffectId();
	}

	public final int getHitEffectType() {
		return getLevel();
	}

	public final int getHitEffectParam() {
		return getSellPrice();
	}
}
