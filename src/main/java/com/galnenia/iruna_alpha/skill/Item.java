/*
 * Holds one inventory item's state and turns it into text lines and drawn labels. The category
 * number and two bit fields decide what the item is: equippable, stackable, a weapon, tradable or
 * sellable. The name helpers build a label from the base name, a refine suffix, slot marks and
 * star marks. The stat, flag, category and slot-count setters rebuild six info lines from the
 * current slots, so slots should be set before them. buildDisplayLines collects chosen fields for
 * UI screens, and the draw methods paint name variants through GlGraphics, restoring any color
 * they change.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Item
{
	/**
	 * Item id; rebuildInfo and buildDisplayLines use NativeConnection.getItem in the same way to
	 * look up the names of ids stored in slots.
	 */
	private int id;
	/**
	 * The ItemData constructor draws this from 0 to 999 at random; the getSerial, getUid and
	 * similar aliases all return it.
	 */
	private int seed;
	/**
	 * Ids of items placed in the slots, where 0 means empty. Only indexes below slotCount are
	 * shown, and setSlots replaces the whole array.
	 */
	private int[] slots = new int[2];
	// slot count for equipment, stack count for stackable items
	private short slotCount;
	/**
	 * For alcrysta items (category 118) this value doubles as a color index from 1 to 3 that picks
	 * the triangle color in the draw methods; setColor writes it through setAtk.
	 */
	private short rliteAtk;
	private short rliteDef;
	/**
	 * Shown as "+n" after the name by getRefineName when above 0.
	 */
	private byte refine;
	private int blameScore;
	// bit 0x8: not tradable, bit 0x100000: not sellable, bit 0x80000000: stats hidden
	private int itemFlags;
	private int rarity;
	private int subType;
	private int category;
	private int grade;
	private int priceThis;
	private short star;
	private String name;
	private String[] comments;
	private String[] info;
	private int rlReq;
	// remembers that the lock bit of flags was cleared by suspendLock()
	private byte lockSuspended;
	// bit 0x2: locked, bit 0x40: stackable
	private byte flags;
	// quantity picked for a sale, trade or mail (resetItemCounts clears it)
	private int weight;
	// order in which a pet supplement is used, set from the supplement menu
	private int priority;

	public Item()
	{
	}

	public Item(final int itemID, final int seed, final byte flags, final short slotCount)
	{
		this.id = itemID;
		this.seed = seed;
		this.flags = flags;
		this.slotCount = slotCount;
	}

	/**
	 * Builds an item from catalogue data. itemFlags stays 0, so the item is tradable unless its
	 * flags carry the lock bit. info stays null until a setter that calls rebuildInfo runs.
	 */
	public Item(final ItemData data)
	{
		final Random random = new Random();
		this.id = data.id;
		this.name = data.name;
		this.seed = random.nextInt(1000);
		// Slotless data gives 0; anything else starts with 1, which is one slot for equipment or a
		// stack of one otherwise.
		this.slotCount = (short)(data.isSlotless() ? 0 : 1);
		this.flags = (byte)data.flags;
		this.rarity = data.rarity;
		this.subType = data.subType;
		this.category = data.category;
		this.grade = data.grade;
		// Must come after the name is set, because setComment falls back to the name when the
		// comment text is empty.
		setComment(data.comment);
		this.priceThis = data.price;
	}

	private void rebuildInfo()
	{
		int index = 0;
		this.info = new String[] { "", "", "", "", "", "" };
		if (isEquippable())
		{
			while (index < this.slotCount && index < this.slots.length && index * 2 < this.info.length)
			{
				if (this.slots[index] != 0)
				{
					final ItemData itemData = NativeConnection.getItem(this.slots[index]);
					this.info[index * 2] = itemData.name;
				}
				++index;
			}
			this.info[1] = new StringBuilder().append("ATK:").append(this.rliteAtk).append(" DEF:").append(this.rliteDef).toString();
		}
		String suffix = "";
		if ((this.itemFlags & 8) != 0x0)
		{
			suffix = ISFramework.getLocalizedString("cant_trade");
		}
		if (isEquippable() && this.slotCount > 0)
		{
			suffix = new StringBuilder().append(suffix).append(ISFramework.getLocalizedString("slot")).append(this.slotCount).toString();
		}
		final String[] lines = this.info;
		final int line = 3;
		lines[line] = new StringBuilder().append(lines[line]).append(suffix).toString();
	}

	public final boolean isTradable()
	{
		// Needs both the itemFlags no-trade bit clear and the flags lock bit clear; suspendLock
		// can clear the lock bit for a while.
		return (this.itemFlags & 0x8) == 0x0 && !isLocked();
	}

	public final int getSellPrice()
	{
		return this.priceThis;
	}

	/**
	 * Shares priceThis with getSellPrice; setBuyPrice and setSellPrice overwrite the same value.
	 */
	public final int getBuyPrice()
	{
		return this.priceThis;
	}

	public final short getStar()
	{
		return this.star;
	}

	public final boolean hasFlagBit1()
	{
		return (this.flags & 0x1) != 0x0;
	}

	public final boolean isLocked()
	{
		return (this.flags & 0x2) != 0x0;
	}

	public final boolean isAlcrysta()
	{
		return this.category == 118;
	}

	public final boolean isSellable()
	{
		// A price of 0 makes an item unsellable even when bit 0x100000 is clear.
		return this.priceThis != 0 && !isSellBlocked();
	}

	public final boolean isEquippable()
	{
		// Category 10 and below count as consumables and materials, and 118 is left out
		// explicitly, so 52 and every weapon or armor category qualify.
		return this.category > 10 && this.category != 118;
	}

	public final boolean isWeapon()
	{
		return this.category == 19 || this.category == 147 || this.category == 99 || this.category == 115 || this.category == 83 || this.category == 131;
	}

	public final boolean isBodyArmor()
	{
		return this.category == 20 || this.category == 132;
	}

	public final boolean isHeadgear()
	{
		return this.category == 36 || this.category == 148;
	}

	public final boolean isSellBlocked()
	{
		return (this.itemFlags & 0x100000) != 0x0;
	}

	/**
	 * Maps weapon categories to 1 to 5 and returns 0 for anything else. Category 147 counts as a
	 * weapon in isWeapon but returns 0 here.
	 */
	public final int getWeaponType()
	{
		int category = 0;
		switch (this.category)
		{
		case 19:
			category = 1;
			break;
		case 83:
			category = 3;
			break;
		case 99:
			category = 2;
			break;
		case 131:
			category = 5;
			break;
		case 115:
			category = 4;
			break;
		}
		return category;
	}

	public final boolean isStatsHidden()
	{
		return (this.itemFlags & 0x80000000) != 0x0;
	}

	public final int getNameColor()
	{
		// Picks one color for equipment with slots, another for equipment without slots, a third
		// for category 6, and -1 for everything else.
		return isEquippable() ? ((this.slotCount > 0) ? -14774017 : -65536) : ((this.category == 6) ? -16711936 : -1);
	}

	/**
	 * Appends one mark per slot, up to two, with a filled mark for a used slot, then a solid star
	 * when star is non-zero. Example: name "Blade", refine 3, slotCount 2, slots {101, 0}, star 1
	 * gives "Blade+3◆◇★".
	 */
	public final String getDisplayName()
	{
		String displayName = getRefineName();
		if (isEquippable())
		{
			final short count = this.slotCount;
			for (int index = 0; index < 2 && index < count; ++index)
			{
				if (this.slots[index] == 0)
				{
					displayName = new StringBuilder().append(displayName).append("◇").toString();
				}
				else
				{
					displayName = new StringBuilder().append(displayName).append("◆").toString();
				}
			}
			if (this.star != 0)
			{
				displayName = new StringBuilder().append(displayName).append("★").toString();
			}
		}
		return displayName;
	}

	/**
	 * Unlike getDisplayName, this covers every non-stackable item, counts a slot as used only when
	 * its id is above 0, walks all slotCount slots, and adds no star.
	 */
	public final String getSlottedName()
	{
		String slottedName = getRefineName();
		if (!isStackable())
		{
			final short count = this.slotCount;
			final int[] slotIds = this.slots;
			for (int index = 0; index < count; ++index)
			{
				if (slotIds[index] > 0)
				{
					slottedName = new StringBuilder().append(slottedName).append("◆").toString();
				}
				else
				{
					slottedName = new StringBuilder().append(slottedName).append("◇").toString();
				}
			}
		}
		return slottedName;
	}

	public final String getListName()
	{
		// Stackables show only the refined name. Other items add an outline star when star is
		// above 0, where getDisplayName uses a solid star.
		return isStackable() ? getRefineName() : new StringBuilder().append(getSlottedName()).append((this.star > 0) ? "☆" : "").toString();
	}

	/**
	 * Checks the named categories first, then the low four bits: every weapon category (19, 83,
	 * 99, 115, 131, 147) has low bits 3, and 6 and 118 have low bits 6. Example: 99 is 0x63, so it
	 * gets the weapon label. Category 7 maps to the collect label here but to the pet label in
	 * getCategoryName. Unknown categories give an empty string instead of "???".
	 */
	public final String getMoveCategoryName()
	{
		String label;
		if (this.category == 20)
		{
			label = ISFramework.getLocalizedString("premium_item_move_category_body");
		}
		else if (this.category == 36)
		{
			label = ISFramework.getLocalizedString("premium_item_move_category_additional");
		}
		else if (this.category == 52)
		{
			label = ISFramework.getLocalizedString("premium_item_move_category_special");
		}
		else if (this.category == 132)
		{
			label = ISFramework.getLocalizedString("premium_item_move_category_avatar_body");
		}
		else if (this.category == 148)
		{
			label = ISFramework.getLocalizedString("premium_item_move_category_avatar_additional");
		}
		else if (this.category == 7)
		{
			label = ISFramework.getLocalizedString("item_category_collect");
		}
		else if ((this.category & 0xF) == 0x3)
		{
			label = ISFramework.getLocalizedString("premium_item_move_category_weapon");
		}
		else if ((this.category & 0xF) == 0x6)
		{
			label = ISFramework.getLocalizedString("item_category_crysta");
		}
		else
		{
			String categoryName;
			if ((categoryName = getCategoryName()).equals("???"))
			{
				categoryName = "";
			}
			label = categoryName;
		}
		return label;
	}

	public final String getCategoryName()
	{
		String categoryName = null;
		switch (this.category)
		{
		case 0:
			categoryName = ISFramework.getLocalizedString("item_category_heal");
			break;
		case 1:
			categoryName = ISFramework.getLocalizedString("item_category_use");
			break;
		case 2:
			categoryName = ISFramework.getLocalizedString("item_category_collect");
			break;
		case 6:
			categoryName = ISFramework.getLocalizedString("item_category_crysta");
			break;
		case 10:
			categoryName = ISFramework.getLocalizedString("item_category_charge");
			break;
		case 147:
			categoryName = ISFramework.getLocalizedString("item_category_sword_island");
			break;
		case 19:
			categoryName = ISFramework.getLocalizedString("item_category_sword");
			break;
		case 99:
			categoryName = ISFramework.getLocalizedString("item_category_bow");
			break;
		case 115:
			categoryName = ISFramework.getLocalizedString("item_category_nail");
			break;
		case 131:
			categoryName = ISFramework.getLocalizedString("item_category_throw");
			break;
		case 83:
			categoryName = ISFramework.getLocalizedString("item_category_rod");
			break;
		case 36:
			categoryName = ISFramework.getLocalizedString("item_category_head");
			break;
		case 20:
			categoryName = ISFramework.getLocalizedString("item_category_body");
			break;
		case 148:
			categoryName = ISFramework.getLocalizedString("item_category_head_island");
			break;
		case 132:
			categoryName = ISFramework.getLocalizedString("item_category_body_island");
			break;
		case 118:
			categoryName = ISFramework.getLocalizedString("item_category_alcrysta");
			break;
		case 5:
			categoryName = ISFramework.getLocalizedString("item_category_mineral");
			break;
		case 7:
			categoryName = ISFramework.getLocalizedString("item_category_pet");
			break;
		case 52:
			categoryName = ISFramework.getLocalizedString("item_category_special");
			break;
		default:
			categoryName = "???";
			break;
		}
		return categoryName;
	}

	/**
	 * Counts the non-zero entries over the whole slots array, not just the first slotCount, and
	 * returns 0 for anything that is not equippable.
	 */
	public final int getFilledSlotCount()
	{
		int count = 0;
		if (isEquippable())
		{
			for (int i = 0; i < this.slots.length; ++i)
			{
				if (this.slots[i] != 0)
				{
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * The slots, comments and info arrays are shared by reference, so writing an element through
	 * either item changes both. priority is not copied and starts at 0 in the copy.
	 */
	public final Item copy()
	{
		final Item copy = new Item();
		copy.id = this.id;
		copy.slots = this.slots;
		copy.slotCount = this.slotCount;
		copy.rliteAtk = this.rliteAtk;
		copy.rliteDef = this.rliteDef;
		copy.refine = this.refine;
		copy.flags = this.flags;
		copy.seed = this.seed;
		copy.rarity = this.rarity;
		copy.subType = this.subType;
		copy.itemFlags = this.itemFlags;
		copy.category = this.category;
		copy.grade = this.grade;
		copy.priceThis = this.priceThis;
		copy.star = this.star;
		copy.name = this.name;
		copy.comments = this.comments;
		copy.info = this.info;
		copy.rlReq = this.rlReq;
		copy.lockSuspended = this.lockSuspended;
		copy.weight = this.weight;
		return copy;
	}

	public final void setRefine(final byte refine)
	{
		this.refine = refine;
	}

	public final void setId(final int id)
	{
		this.id = id;
	}

	/**
	 * Draws the refined name in the current color, then, for alcrysta and ids 8019 to 8021, a
	 * colored triangle at the same position over the start of the name. A color index outside 1 to
	 * 3 leaves the current color on the triangle.
	 */
	public final void drawName(final int x, final int y)
	{
		GlGraphics.drawString(getRefineName(), x, y);
		if (isAlcrysta())
		{
			final int savedColor = GlGraphics.getColor();
			switch (this.rliteAtk)
			{
			case 1:
				GlGraphics.setColor(-65536);
				break;
			case 2:
				GlGraphics.setColor(-16711936);
				break;
			case 3:
				GlGraphics.setColor(-16776961);
				break;
			}
			GlGraphics.drawString("▲", x, y);
			GlGraphics.setColor(savedColor);
		}
		if (this.id >= 8019 && this.id <= 8021)
		{
			final int savedColor = GlGraphics.getColor();
			switch (this.id)
			{
			case 8019:
				GlGraphics.setColor(-65536);
				break;
			case 8020:
				GlGraphics.setColor(-16776961);
				break;
			case 8021:
				GlGraphics.setColor(-16711936);
				break;
			}
			GlGraphics.drawString("▲", x, y);
			GlGraphics.setColor(savedColor);
		}
	}

	/**
	 * Copies identity, count and flag fields only; name, stats, slots, refine, star, price and
	 * texts keep their current values.
	 */
	public final void copyBaseFrom(final Item item)
	{
		this.id = item.id;
		this.seed = item.seed;
		this.slotCount = item.slotCount;
		this.flags = item.flags;
		this.rarity = item.rarity;
		this.subType = item.subType;
		this.itemFlags = item.itemFlags;
		this.category = item.category;
	}

	public final void setName(final String name)
	{
		this.name = name;
	}

	/**
	 * For stackables this value is the stack size, yet rebuildInfo still runs; it only writes slot
	 * text for equipment.
	 */
	public final void setSlotCount(final short slotCount)
	{
		this.slotCount = slotCount;
		rebuildInfo();
	}

	public final void setSlots(final int[] slots)
	{
		// Does not call rebuildInfo, so the info lines show the slot names from the last rebuild
		// until a stat, flag, category or slot-count setter runs.
		this.slots = slots;
	}

	/**
	 * Adds entries in the order the fields are given, so a caller can lay out a panel by listing
	 * fields. COMMENT and INFO each add all six lines, and an empty argument list returns an empty
	 * array. For non-equipment, the stat and slot fields add an empty string, which keeps the line
	 * positions stable.
	 */
	public final String[] buildDisplayLines(final ItemDisplayField... comIds)
	{
		final List<String> list = new ArrayList<>();
		if (comIds.length > 0)
		{
			for (final ItemDisplayField comId : comIds)
			{
				switch (comId)
				{
				case NAME:
					list.add(getDisplayName());
					break;
				case ITEM_NAME:
					list.add(this.name);
					break;
				case ITEM_REFINE_NAME:
					list.add(getRefineName());
					break;
				case TYPE:
					list.add(new StringBuilder().append("【").append(getCategoryName()).append("】").toString());
					break;
				case TYPE_AND_SELL_PRICE:
					list.add(new StringBuilder().append("【").append(getCategoryName()).append("】 ").append(String.format(ISFramework.getLocalizedString("shop_information_price"), this.priceThis)).toString());
					break;
				case ATK:
					list.add(isEquippable() ? String.format(ISFramework.getLocalizedString("shop_information_atk"), this.rliteAtk) : "");
					break;
				case DEF:
					list.add(isEquippable() ? String.format(ISFramework.getLocalizedString("shop_information_def"), this.rliteDef) : "");
					break;
				case ATK_AND_DEF:
					list.add(isEquippable() ? new StringBuilder().append(String.format(ISFramework.getLocalizedString("shop_information_atk"), this.rliteAtk)).append(" ").append(String.format(ISFramework.getLocalizedString("shop_information_def"), this.rliteDef)).toString() : "");
					break;
				case TRADE:
					list.add((((this.itemFlags & 0x8) == 0x0) ? "" : new StringBuilder().append(ISFramework.getLocalizedString("trade")).append("×").toString()));
					break;
				case SLOT_NUM:
					list.add(isEquippable() ? String.format(ISFramework.getLocalizedString("shop_information_slot"), this.slotCount) : "");
					break;
				case SLOT_ONE:
					// The slot name is looked up whenever slotCount allows it, even if the slot id
					// is 0.
					list.add(isEquippable() ? ((this.slotCount > 0) ? NativeConnection.getItem(this.slots[0]).name : "") : "");
					break;
				case SLOT_TWO:
					list.add(isEquippable() ? ((this.slotCount > 1) ? NativeConnection.getItem(this.slots[1]).name : "") : "");
					break;
				case STAR:
					list.add(isEquippable() ? WarpController.getInstance().getStarTable().getStarText(this.star) : "");
					break;
				case COMMENT:
					for (final String s : this.comments)
					{
						list.add(s);
					}
					break;
				case INFO:
					for (final String s : this.info)
					{
						list.add(s);
					}
					break;
				case SELL_PRICE:
					list.add(String.format(ISFramework.getLocalizedString("shop_information_price"), this.priceThis));
					break;
				case BUY_PRICE:
					list.add(String.format(ISFramework.getLocalizedString("shop_information_buyprice"), this.priceThis));
					break;
				case BLANK:
					list.add("");
					break;
				}
			}
		}
		return list.toArray(new String[0]);
	}

	public final void setFlags(final byte flags)
	{
		this.flags = flags;
	}

	public final void setSeed(final int seed)
	{
		this.seed = seed;
	}

	/**
	 * Unlike drawName, this sets the name color from getNameColor first and restores the saved
	 * color once, at the end.
	 */
	public final void drawDisplayName(final int x, final int y)
	{
		final int savedColor = GlGraphics.getColor();
		GlGraphics.setColor(getNameColor());
		GlGraphics.drawString(getDisplayName(), x, y);
		if (isAlcrysta())
		{
			switch (this.rliteAtk)
			{
			case 1:
				GlGraphics.setColor(-65536);
				break;
			case 2:
				GlGraphics.setColor(-16711936);
				break;
			case 3:
				GlGraphics.setColor(-16776961);
				break;
			}
			GlGraphics.drawString("▲", x, y);
		}
		GlGraphics.setColor(savedColor);
	}

	public final void setComment(final String comment)
	{
		this.comments = new String[] { "", "", "", "", "", "" };
		String[] split;
		final String text = comment.replace("　", " ").replace("、", "\uff64").toString();
		if (text.length() == 0)
		{
			this.comments[0] = this.name;
			return;
		}
		if (text.charAt(0) != '@')
		{
			this.comments[0] = text;
			return;
		}
		// "@line1@line2..." fills every second line
		split = text.substring(1).split("@");
		for (int i = 0; i < split.length; ++i)
		{
			if (i * 2 >= this.comments.length)
			{
				break;
			}
			this.comments[i * 2] = split[i].toString();
		}
	}

	/**
	 * Reads itemFlags and category, so setItemFlags and setCategory should run first. When stats
	 * are hidden, a weapon gets 1 and anything else 0, but an alcrysta keeps the given value
	 * because it serves as its color index.
	 */
	public final void setAtk(final short atk)
	{
		if (isStatsHidden() && !isAlcrysta())
		{
			if (!isWeapon())
			{
				this.rliteAtk = 0;
			}
			else
			{
				this.rliteAtk = 1;
			}
		}
		else
		{
			this.rliteAtk = atk;
		}
		rebuildInfo();
	}

	/**
	 * Categories 0, 1, 2, 5, 6 and 7 always stack; any other category stacks only when flags bit
	 * 0x40 is set.
	 */
	public final boolean isStackable()
	{
		switch (this.category)
		{
		case 0:
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
			return true;
		default:
			if ((this.flags & 0x40) != 0x0)
			{
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Compares id, attack, defense, refine and star. For equipment, slot counts must match and
	 * each slot up to that count must hold the same id; other items need no slot check.
	 */
	public final boolean isSameItem(final Item item)
	{
		boolean same = false;
		if (this.id == item.id && this.rliteAtk == item.rliteAtk && this.rliteDef == item.rliteDef && this.refine == item.refine && this.star == item.star)
		{
			if (isEquippable())
			{
				if (this.slotCount != item.slotCount)
				{
					return same;
				}
				final short otherCount = item.slotCount;
				for (int i = 0; i < otherCount; ++i)
				{
					if (item.slots[i] != this.slots[i])
					{
						return same;
					}
				}
				same = true;
			}
			else
			{
				same = true;
			}
		}
		return same;
	}

	public final int getStackCount()
	{
		// Equipment and other non-stackables always report 1, because their slotCount holds slots
		// rather than a quantity.
		return isStackable() ? this.slotCount : 1;
	}

	public final void setBlameScore(final int blameScore)
	{
		this.blameScore = blameScore;
	}

	/**
	 * Draws the name in a fixed grey, then a triangle for every item regardless of category. The
	 * triangle is tinted by rliteAtk 1 to 3 and otherwise stays grey.
	 */
	public final void drawDisabledName(final int x, final int y)
	{
		final int savedColor = GlGraphics.getColor();
		GlGraphics.setColor(-8947849);
		GlGraphics.drawString(getRefineName(), x, y);
		switch (this.rliteAtk)
		{
		case 1:
			GlGraphics.setColor(-6270896);
			break;
		case 2:
			GlGraphics.setColor(-11493296);
			break;
		case 3:
			GlGraphics.setColor(-11513696);
			break;
		}
		GlGraphics.drawString("▲", x, y);
		GlGraphics.setColor(savedColor);
	}

	public final void setDef(final short rliteDef)
	{
		if (isStatsHidden())
		{
			this.rliteDef = 0;
		}
		else
		{
			this.rliteDef = rliteDef;
		}
		rebuildInfo();
	}

	@Override
	public final Object clone()
	{
		return copy();
	}

	public final void suspendLock()
	{
		// The XOR only runs when the bit is set, so it always clears it. Calling this again while
		// suspended changes nothing, and lockSuspended stays 1.
		if ((this.flags & 0x2) != 0x0)
		{
			this.lockSuspended = 1;
			this.flags ^= 0x2;
		}
	}

	public final void setRarity(final int rarity)
	{
		this.rarity = rarity;
	}

	/**
	 * Same overlays as drawName, but on the list name, plus a green outline mark for category 6.
	 */
	public final void drawListName(final int x, final int y)
	{
		GlGraphics.drawString(getListName(), x, y);
		if (isAlcrysta())
		{
			final int savedColor = GlGraphics.getColor();
			switch (this.rliteAtk)
			{
			case 1:
				GlGraphics.setColor(-65536);
				break;
			case 2:
				GlGraphics.setColor(-16711936);
				break;
			case 3:
				GlGraphics.setColor(-16776961);
				break;
			}
			GlGraphics.drawString("▲", x, y);
			GlGraphics.setColor(savedColor);
		}
		if (this.id >= 8019 && this.id <= 8021)
		{
			final int savedColor = GlGraphics.getColor();
			switch (this.id)
			{
			case 8019:
				GlGraphics.setColor(-65536);
				break;
			case 8020:
				GlGraphics.setColor(-16776961);
				break;
			case 8021:
				GlGraphics.setColor(-16711936);
				break;
			}
			GlGraphics.drawString("▲", x, y);
			GlGraphics.setColor(savedColor);
		}
		if (this.category == 6)
		{
			final int savedColor = GlGraphics.getColor();
			GlGraphics.setColor(-16711936);
			GlGraphics.drawString("◇", x, y);
			GlGraphics.setColor(savedColor);
		}
	}

	public final void setStar(final short star)
	{
		this.star = star;
	}

	/**
	 * Sets the lock bit again only if suspendLock cleared it; without a prior suspend this does
	 * nothing.
	 */
	public final void restoreLock()
	{
		if (this.lockSuspended != 0)
		{
			this.lockSuspended = 0;
			this.flags |= 0x2;
		}
	}

	public final void setSubType(final int subType)
	{
		this.subType = subType;
	}

	/**
	 * Identical to drawListName except that it leaves out the category 6 mark.
	 */
	public final void drawListNamePlain(final int x, final int y)
	{
		GlGraphics.drawString(getListName(), x, y);
		if (isAlcrysta())
		{
			final int savedColor = GlGraphics.getColor();
			switch (this.rliteAtk)
			{
			case 1:
				GlGraphics.setColor(-65536);
				break;
			case 2:
				GlGraphics.setColor(-16711936);
				break;
			case 3:
				GlGraphics.setColor(-16776961);
				break;
			}
			GlGraphics.drawString("▲", x, y);
			GlGraphics.setColor(savedColor);
		}
		if (this.id >= 8019 && this.id <= 8021)
		{
			final int savedColor = GlGraphics.getColor();
			switch (this.id)
			{
			case 8019:
				GlGraphics.setColor(-65536);
				break;
			case 8020:
				GlGraphics.setColor(-16776961);
				break;
			case 8021:
				GlGraphics.setColor(-16711936);
				break;
			}
			GlGraphics.drawString("▲", x, y);
			GlGraphics.setColor(savedColor);
		}
	}

	public final int getId()
	{
		return this.id;
	}

	public final void setItemFlags(final int itemFlags)
	{
		this.itemFlags = itemFlags;
		rebuildInfo();
	}

	public final void setCategory(final int category)
	{
		this.category = category;
		rebuildInfo();
	}

	public final int[] getSlots()
	{
		return this.slots;
	}

	public final short getSlotCount()
	{
		return this.slotCount;
	}

	public final void setGrade(final int grade)
	{
		this.grade = grade;
	}

	/**
	 * Counts entries above 0 over the whole slots array for any non-stackable item, while
	 * getFilledSlotCount counts non-zero entries and only for equipment.
	 */
	public final int getUsedSlotCount()
	{
		int count = 0;
		if (!isStackable())
		{
			final int[] slotIds = this.slots;
			int index = 0;
			while (index < this.slots.length)
			{
				if (slotIds[index] > 0)
				{
					++count;
				}
				++index;
			}
		}
		return count;
	}

	public final void setRlReq(final int rlReq)
	{
		this.rlReq = rlReq;
	}

	public final short getAtk()
	{
		return this.rliteAtk;
	}

	public final void setSellPrice(final int priceThis)
	{
		this.priceThis = priceThis;
	}

	public final short getDef()
	{
		return this.rliteDef;
	}

	public final void setBuyPrice(final int priceThis)
	{
		this.priceThis = priceThis;
	}

	public final byte getRefine()
	{
		return this.refine;
	}

	public final byte getFlags()
	{
		return this.flags;
	}

	public final int getSeed()
	{
		return this.seed;
	}

	public final int getBlameScore()
	{
		return this.blameScore;
	}

	public final int getRarity()
	{
		return this.rarity;
	}

	public final int getSubType()
	{
		return this.subType;
	}

	public final int getItemFlags()
	{
		return this.itemFlags;
	}

	public final int getCategory()
	{
		return this.category;
	}

	public final int getGrade()
	{
		return this.grade;
	}

	public final String getRefineName()
	{
		final String name = this.name;
		return (this.refine > 0) ? new StringBuilder().append(name).append("+").append(this.refine).toString() : name;
	}

	public final String getName()
	{
		return this.name;
	}

	public final int getRlReq()
	{
		return this.rlReq;
	}

	public final String[] getComments()
	{
		return this.comments;
	}

	public final String[] getInfo()
	{
		return this.info;
	}

	/**
	 * Both isRefinable and isSettable depend on this bit being clear.
	 */
	public final boolean isItemFlag2Clear()
	{
		return (this.itemFlags & 0x2) == 0x0;
	}

	// Other names the callers use for the members above. setCount changes only a stack: for
	// equipment slotCount is the number of slots and the count is always 1.
	public final int getItemId()
	{
		return getId();
	}

	public final void setItemId(final int id)
	{
		setId(id);
	}

	public final int getCount()
	{
		return getStackCount();
	}

	public final int getQuantity()
	{
		return getWeight();
	}

	public final int getWeight()
	{
		return this.weight;
	}

	public final int getOwnedCount()
	{
		return getStackCount();
	}

	public final String getNameWithRefine()
	{
		return getRefineName();
	}

	public final String getPlainName()
	{
		return getName();
	}

	public final String getShortName()
	{
		return getName();
	}

	public final String getDecoratedName()
	{
		return getDisplayName();
	}

	public final String getCategoryLabel()
	{
		return getCategoryName();
	}

	public final short getAttack()
	{
		return getAtk();
	}

	public final void setAttack(final short atk)
	{
		setAtk(atk);
	}

	public final short getDefense()
	{
		return getDef();
	}

	public final void setDefense(final short def)
	{
		setDef(def);
	}

	public final byte getRefineLevel()
	{
		return getRefine();
	}

	public final void setRefineLevel(final byte refine)
	{
		setRefine(refine);
	}

	public final byte getAttributes()
	{
		return getFlags();
	}

	public final void setAttributes(final byte flags)
	{
		setFlags(flags);
	}

	public final boolean isBound()
	{
		return isLocked();
	}

	/**
	 * Only ever clears the lock through suspendLock; restoreBound is the call that sets it back.
	 */
	public final void toggleBound()
	{
		suspendLock();
	}

	public final void restoreBound()
	{
		restoreLock();
	}

	public final int getSerial()
	{
		return getSeed();
	}

	public final int getSerialId()
	{
		return getSeed();
	}

	public final int getSerialNo()
	{
		return getSeed();
	}

	public final int getUid()
	{
		return getSeed();
	}

	public final int getUniqueId()
	{
		return getSeed();
	}

	public final boolean isFixedStats()
	{
		return isStatsHidden();
	}

	public final boolean isUnsellable()
	{
		return isSellBlocked();
	}

	public final boolean isArmor()
	{
		return isBodyArmor();
	}

	public final boolean isEquipment()
	{
		return isEquippable();
	}

	public final int getKind()
	{
		return getCategory();
	}

	public final int getPrice()
	{
		return getSellPrice();
	}

	public final void setPrice(final int price)
	{
		setSellPrice(price);
	}

	public final int getRank()
	{
		return getGrade();
	}

	public final void setRank(final int rank)
	{
		setGrade(rank);
	}

	public final int countFilledSlots()
	{
		return getFilledSlotCount();
	}

	public final int countUsedSlots()
	{
		return getUsedSlotCount();
	}

	public final String[] getInfoLines()
	{
		return getInfo();
	}

	public final String[] getDetails()
	{
		return getInfo();
	}

	public final String[] getSubDescriptionLines()
	{
		return getInfo();
	}

	public final String[] getDescription()
	{
		return getComments();
	}

	public final String[] getDescriptionLines()
	{
		return getComments();
	}

	public final String[] getDisplayStrings(final ItemDisplayField... comIds)
	{
		return buildDisplayLines(comIds);
	}

	public final String[] getDisplayLines(final ItemDisplayField... comIds)
	{
		return buildDisplayLines(comIds);
	}

	public final void drawItem(final int x, final int y)
	{
		drawListName(x, y);
	}

	public final void drawSpecial(final int x, final int y)
	{
		drawListNamePlain(x, y);
	}

	public final void drawWithMarks(final int x, final int y)
	{
		drawDisplayName(x, y);
	}

	public final void drawStatus(final int x, final int y)
	{
		drawDisplayName(x, y);
	}

	public final void draw(final int x, final int y)
	{
		drawName(x, y);
	}

	public final short getAbilityLevel()
	{
		return getStar();
	}

	public final boolean isUnique()
	{
		return isEquippable();
	}

	/**
	 * Returns slotCount directly, which is the stack size for stackables but the number of slots
	 * for equipment.
	 */
	public final int getTradableCount()
	{
		return getSlotCount();
	}

	public final boolean isColorable()
	{
		return isAlcrysta();
	}

	/**
	 * Example: setColor(2) on an alcrysta stores 2 in rliteAtk, and the draw methods then tint its
	 * triangle with the second color.
	 */
	public final void setColor(final short color)
	{
		setAtk(color);
	}

	public final boolean isUpgradable()
	{
		return isAlcrysta();
	}

	/**
	 * Returns star, the same value as getAbilityLevel and getStar.
	 */
	public final short getIconId()
	{
		return getStar();
	}

	public final boolean isMarketable()
	{
		return isTradable();
	}

	public final boolean isRefinable()
	{
		return isItemFlag2Clear();
	}

	public final boolean isSettable()
	{
		return isItemFlag2Clear();
	}

	public final boolean isTemporary()
	{
		return hasFlagBit1();
	}

	public final boolean isRestricted()
	{
		return hasFlagBit1();
	}

	public final boolean isSimpleEquip()
	{
		return !isEquippable();
	}

	public final String[] getAbilityDescription()
	{
		return getInfo();
	}

	public final int getPriority()
	{
		return this.priority;
	}

	public final void setPriority(final int priority)
	{
		this.priority = priority;
	}

	/**
	 * Copies only what copyBaseFrom copies, not the whole item.
	 */
	public final void copyFrom(final Item item)
	{
		copyBaseFrom(item);
	}

	/**
	 * Recorded as picked by the user, apart from the stack count held in slotCount.
	 */
	public final void setWeight(final int weight)
	{
		this.weight = weight;
	}

	public final void setCount(final int count)
	{
		if (isStackable())
		{
			setSlotCount((short)count);
		}
	}

	public final void setQuantity(final int quantity)
	{
		setWeight(quantity);
	}
}
