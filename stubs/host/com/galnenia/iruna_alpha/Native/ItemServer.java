// Part of the game server stand-in (see ShadowNativeConnection): the real game server and game database are
// not part of this project. Items: the character's bag, equipment, storages, the premium (charge) item box,
// crysta, production, recycling and the storage migration. Plain in-memory state that the client's requests
// change and its getters read back; the character's money is CharacterServer's, the change flags LoginServer's.
package com.galnenia.iruna_alpha.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemServer {
	/** What the client sent, one line a request (name and arguments). */
	public static List<String> requests = new ArrayList<String>();

	/** Change flag bits the client polls with getChangeFlag: status (money), item list, equip list, recycle. */
	static final int CHANGED_STATUS = 0x1, CHANGED_ITEMS = 0x4, CHANGED_EQUIP = 0x1000, CHANGED_RECYCLE = 1 << 27;
	/** Storage slots of the character (100 a storage, so two storages). */
	static final int STORAGE_SLOTS = 200;
	/** Entries the bag holds, as many as the client's bag (ItemInventory); those beyond go to the cram list. */
	static final int BAG_SIZE = 50;

	/** One entry of a bag or storage, in the 26-byte item record the client reads. count is the stack size of a
	 * stackable item and the number of crysta slots of equipment. */
	static class Stack {
		int tid, uid;
		byte flags;
		short count;
		int[] cores = new int[2];
		short attack, defense;
		byte refine;
		short star;

		Packet put(Packet p) {
			return p.i(tid).i(uid).b(flags).s(count).i(cores[0]).i(cores[1]).s(attack).s(defense).b(refine).s(star);
		}

		boolean stackable() {
			GameDatabase.ItemRow row = GameDatabase.item(tid);
			return row != null && row.stackable();
		}

		int category() {
			GameDatabase.ItemRow row = GameDatabase.item(tid);
			return row == null ? -1 : row.category;
		}

		Stack copy(int newUid, int newCount) {
			Stack s = new Stack();
			s.tid = tid;
			s.uid = newUid;
			s.flags = flags;
			s.count = (short) newCount;
			s.cores = cores.clone();
			s.attack = attack;
			s.defense = defense;
			s.refine = refine;
			s.star = star;
			return s;
		}
	}

	/** What a character holds: its bag, the cram list, equipment, storages, premium items, production skills. */
	static class Holdings {
		final List<Stack> bag = new ArrayList<Stack>();
		/** Items over the bag's size, and those the client swapped out for them (ItemCramChange). */
		final List<Stack> cram = new ArrayList<Stack>();
		/** Seeds of the equipped items, in the client's slot order (0 body, 1 head, 2 weapon, ...). */
		final int[] equip = new int[8];
		final List<List<Stack>> storages = new ArrayList<List<Stack>>();
		final String[] storageNames = new String[STORAGE_SLOTS / 100];
		/** Premium items bought in the store or given: {serial, item id, count}. Empty at first: the billing stand-in sells nothing. */
		final List<long[]> chargeItems = new ArrayList<long[]>();
		/** Premium island items: {item id, count}. */
		final List<int[]> islandChargeItems = new ArrayList<int[]>();
		/** Production skills, level * 100 + progress, in production type order. */
		final short[] productSkills = { 100, 100, 100, 100, 100, 100 };

		/** A new character's: potions, materials, a production kit, the equipment it wears, and two island pet eggs. */
		Holdings() {
			for (int i = 0; i < storageNames.length; i++) {
				storages.add(new ArrayList<Stack>());
				storageNames[i] = "Storage " + (i + 1);
			}
			give(bag, 1, 5);
			give(bag, 2, 10);
			give(bag, 3, 10);
			give(bag, 9187, 1);
			equip[2] = give(bag, 4001, 1).uid;
			equip[0] = give(bag, 3001, 1).uid;
			give(bag, IslandServer.EGG_BASE + 1, 2);
		}
	}

	/** Holdings by character id (0 while no character is logged in). */
	static final Map<Integer, Holdings> holdings = new HashMap<Integer, Holdings>();
	/** Request results and states the client polls (see each getter), the next item seed. */
	static int storageStatus, chargeStatus, crystaResult, productState, recycleResult;
	static byte strengthResult, appendResult;
	static byte[] productResult;
	static int nextUid;

	/** Storages of the earlier game that can be imported: {id, name, type}, their items, the one asked for. */
	static final List<Object[]> migrationStorages = new ArrayList<Object[]>();
	static int migrationState, migrationSelected;

	static {
		reset();
	}

	public static void reset() {
		requests.clear();
		holdings.clear();
		storageStatus = 0;
		nextUid = 1;
		chargeStatus = 1;
		crystaResult = 0;
		productState = 0;
		productResult = null;
		strengthResult = appendResult = 0;
		recycleResult = 0;
		migrationStorages.clear();
		migrationState = 0;
		migrationSelected = 0;
		List<Stack> old = new ArrayList<Stack>();
		give(old, 2, 20);
		give(old, 1001, 1);
		migrationStorages.add(new Object[] { 1, "Old Storage", 0, old });
	}

	/** The logged-in character's holdings. */
	static Holdings mine() {
		int id = CharacterServer.current == null ? 0 : CharacterServer.current.id;
		Holdings h = holdings.get(id);
		if (h == null) {
			h = new Holdings();
			holdings.put(id, h);
		}
		return h;
	}

	static List<Stack> bag() {
		return mine().bag;
	}

	/** A request's log line: its name and arguments. */
	static String line(String name, Object... args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args) {
			line.append(' ').append(arg instanceof int[] ? Arrays.toString((int[]) arg) : arg);
		}
		return line.toString();
	}

	static void log(String name, Object... args) {
		requests.add(line(name, args));
	}

	static void changed(int bits) {
		LoginServer.changeFlags |= bits;
	}

	/** One of an item put into the player's bag, as a gift would (a test's call), and the item list flagged changed. */
	public static void gift(int tid) {
		give(bag(), tid, 1);
		changed(CHANGED_ITEMS);
	}

	/** One of a premium item put into the player's premium item box, as the operator's gift would (a test's call). */
	public static void giftPremium(int tid) {
		mine().chargeItems.add(new long[] { nextUid++, tid, 1 });
	}

	/** A piece of equipment with a star ability of this level put into the bag, as a drop or gift would (a test's call). */
	public static void gift(int tid, int star) {
		give(bag(), tid, 1).star = (short) star;
		changed(CHANGED_ITEMS);
	}

	static int money() {
		return CharacterServer.current == null ? 0 : CharacterServer.current.gold;
	}

	static void addMoney(int amount) {
		if (CharacterServer.current != null) {
			CharacterServer.current.gold += amount;
			changed(CHANGED_STATUS);
		}
	}

	static Stack find(List<Stack> list, int uid) {
		for (Stack s : list) {
			if (s.uid == uid) {
				return s;
			}
		}
		return null;
	}

	static Stack findType(List<Stack> list, int tid) {
		for (Stack s : list) {
			if (s.tid == tid) {
				return s;
			}
		}
		return null;
	}

	/** Adds count of an item from the database: to a stack of the same item, else as new entries. */
	static Stack give(List<Stack> list, int tid, int count) {
		GameDatabase.ItemRow row = GameDatabase.item(tid);
		Stack s = row.stackable() ? findType(list, tid) : null;
		if (s != null) {
			s.count += count;
			return s;
		}
		for (int i = 0; i < (row.stackable() ? 1 : count); i++) {
			s = new Stack();
			s.tid = tid;
			s.uid = nextUid++;
			s.count = (short) (row.stackable() ? count : 1);
			s.attack = (short) row.attack;
			s.defense = (short) row.defense;
			list.add(s);
		}
		return s;
	}

	/**
	 * Moves count of the entry with this seed from one list to another (to null: it is gone). A whole entry keeps
	 * its seed; part of a stack joins a stack of the same item or becomes a new entry. Equipment leaving the bag
	 * is taken off. Returns the moved entry, or null when the seed is not in the list.
	 */
	static Stack move(List<Stack> from, List<Stack> to, int uid, int count) {
		Stack s = find(from, uid);
		if (s == null || count <= 0) {
			return null;
		}
		boolean whole = !s.stackable() || count >= s.count;
		int n = whole ? s.count : count;
		Stack moved = whole ? s : s.copy(nextUid++, n);
		if (whole) {
			from.remove(s);
			if (from == bag()) {
				unequip(uid);
			}
		} else {
			s.count -= n;
		}
		if (to != null) {
			Stack same = moved.stackable() ? findType(to, moved.tid) : null;
			if (same != null) {
				same.count += n;
				moved = same;
			} else {
				to.add(moved);
			}
		}
		return moved;
	}

	static void unequip(int uid) {
		int[] equip = mine().equip;
		for (int i = 0; i < equip.length; i++) {
			if (equip[i] == uid) {
				equip[i] = 0;
				changed(CHANGED_EQUIP);
			}
		}
	}

	/** Count, then each entry's 26-byte record. */
	static byte[] list(List<Stack> list) {
		Packet p = new Packet().i(list.size());
		for (Stack s : list) {
			s.put(p);
		}
		return p.bytes();
	}

	// Bag

	/**
	 * The bag and the cram list, then the cram list's entries as (seed, count), which the client moves out of its
	 * bag into its own cram list. Entries beyond the bag's size go to the cram list first.
	 */
	public static byte[] getItemList() {
		List<Stack> bag = bag(), cram = mine().cram;
		while (bag.size() > BAG_SIZE) {
			cram.add(bag.remove(BAG_SIZE));
		}
		List<Stack> all = new ArrayList<Stack>(bag);
		all.addAll(cram);
		Packet removed = new Packet().i(cram.size());
		for (Stack s : cram) {
			removed.i(s.uid).i(s.count);
		}
		return join(list(all), removed.bytes());
	}

	static byte[] join(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** A locked item (flag 0x2) is refused, as the storage and recycling refuse it: -1 then in checkStorageStatus. */
	public static void ItemDispose(int itemIndex, short count) {
		log("ItemDispose", itemIndex, count);
		Stack s = find(bag(), itemIndex);
		if (s == null) {
			s = find(mine().cram, itemIndex);
		}
		storageStatus = -1;
		if (s != null && (s.flags & 0x2) == 0 && (move(bag(), null, itemIndex, count) != null || move(mine().cram, null, itemIndex, count) != null)) {
			storageStatus = 0;
			changed(CHANGED_ITEMS);
		}
	}

	/** Sets or clears the lock bit (0x2) of the item's flags. */
	public static void ItemLock(int itemIndex, byte locked) {
		log("ItemLock", itemIndex, locked);
		Stack s = find(bag(), itemIndex);
		if (s == null) {
			s = find(mine().cram, itemIndex);
		}
		if (s != null) {
			s.flags = (byte) (locked != 0 ? s.flags | 0x2 : s.flags & ~0x2);
			changed(CHANGED_ITEMS);
		}
	}

	/** Sent as (cram seed, its count, bag seed, its count): the first comes into the bag, the second goes to the cram list. */
	public static void ItemCramChange(int slotA, int slotB, int countA, int countB) {
		log("ItemCramChange", slotA, slotB, countA, countB);
		if (find(mine().cram, slotA) != null && find(bag(), countA) != null) {
			move(mine().cram, bag(), slotA, slotB);
			move(bag(), mine().cram, countA, countB);
			changed(CHANGED_ITEMS);
		}
	}

	public static void removeItemFromCramList(int itemId) {
		log("removeItemFromCramList", itemId);
		move(mine().cram, null, itemId, Short.MAX_VALUE);
	}

	public static void clearCramItemList() {
		log("clearCramItemList");
		mine().cram.clear();
	}

	/** Sorts the bag by item id, then by seed. */
	public static void ItemSetInOrder() {
		log("ItemSetInOrder");
		Collections.sort(bag(), new Comparator<Stack>() {
			@Override
			public int compare(Stack a, Stack b) {
				return a.tid != b.tid ? Integer.compare(a.tid, b.tid) : Integer.compare(a.uid, b.uid);
			}
		});
		changed(CHANGED_ITEMS);
	}

	/** The equipment slot of an item category (PlayerAvatar.equipItem's mapping), -1 for none. */
	static int slotOf(int category) {
		if (category > 10 && category % 16 == 3) {
			return 2;
		}
		switch (category) {
		case 20: return 0;
		case 36: return 1;
		case 52: return 5;
		case 132: return 6;
		case 148: return 7;
		default: return -1;
		}
	}

	/** A consumable (category 0, 1 or 10) is used up one at a time; equipment is put on in its slot. */
	public static void itemUse(int val) {
		log("itemUse", val);
		Stack s = find(bag(), val);
		if (s == null) {
			return;
		}
		int category = s.category();
		if (category == 0 || category == 1 || category == 10) {
			move(bag(), null, val, 1);
			changed(CHANGED_ITEMS);
		} else if (slotOf(category) >= 0) {
			mine().equip[slotOf(category)] = val;
			changed(CHANGED_EQUIP);
		}
	}

	/** The client sends its slots as weapon, body, head, 4, 5, 3, 6, 7; a seed not in the bag leaves the slot empty. */
	public static void equipChange(int i, int j, int k, int l, int m, int n, int o, int p) {
		log("equipChange", i, j, k, l, m, n, o, p);
		int[] seeds = { j, k, i, n, l, m, o, p };
		int[] equip = mine().equip;
		for (int x = 0; x < equip.length; x++) {
			equip[x] = find(bag(), seeds[x]) != null ? seeds[x] : 0;
		}
		changed(CHANGED_EQUIP);
	}

	/** Eight seeds, in slot order. */
	public static byte[] getEquipList() {
		int[] equip = mine().equip;
		Packet p = new Packet().i(equip.length);
		for (int seed : equip) {
			p.i(seed);
		}
		return p.bytes();
	}

	// Crysta: equipment holds the item ids of the crysta in its slots.

	/** Puts a crysta (a category x6 item) of the bag into the equipment's slot; crysta 0 destroys the slot's crysta. */
	public static void crystaAttach(int i, int j, int k) {
		log("crystaAttach", i, j, k);
		Stack e = find(bag(), i);
		Stack c = j == 0 ? null : find(bag(), j);
		crystaResult = 2;
		if (e != null && k >= 0 && k < Math.min(e.count, 2) && slotOf(e.category()) >= 0
				&& (j == 0 || c != null && (c.category() & 0xf) == 6 && c.category() != 118)) {
			e.cores[k] = c == null ? 0 : c.tid;
			if (c != null) {
				move(bag(), null, j, 1);
			}
			crystaResult = 1;
			changed(CHANGED_ITEMS);
		}
	}

	/** Takes the crysta of the equipment's slot back into the bag, using up one extractor (8011 or 8012). */
	public static void crystaExtract(int i, int j, int k) {
		log("crystaExtract", i, j, k);
		Stack e = find(bag(), i);
		Stack tool = find(bag(), j);
		crystaResult = 2;
		if (e != null && k >= 0 && k < 2 && e.cores[k] != 0 && tool != null && (tool.tid == 8011 || tool.tid == 8012)) {
			give(bag(), e.cores[k], 1);
			e.cores[k] = 0;
			move(bag(), null, j, 1);
			crystaResult = 1;
			changed(CHANGED_ITEMS);
		}
	}

	/** 0 nothing yet, 1 done, 2 refused. */
	public static int crystaCheck() {
		return crystaResult;
	}

	// Storage

	/** 0 the last request is done, -1 it was refused. */
	public static int checkStorageStatus() {
		return storageStatus;
	}

	public static void getStorageList() {
		log("getStorageList");
		storageStatus = 0;
	}

	public static int getStorageAllSize() {
		return STORAGE_SLOTS;
	}

	public static String getStorageName(int paramInt) {
		String[] names = mine().storageNames;
		return paramInt >= 0 && paramInt < names.length ? names[paramInt] : "";
	}

	public static void changeStorageName(int i, String s) {
		log("changeStorageName", i, s);
		if (i >= 0 && i < mine().storageNames.length) {
			mine().storageNames[i] = s;
		}
	}

	public static void getStorageItemList(int paramInt) {
		log("getStorageItemList", paramInt);
		storageStatus = paramInt >= 0 && paramInt < mine().storages.size() ? 0 : -1;
	}

	public static byte[] getStorageItemData(int paramInt) {
		return list(paramInt >= 0 && paramInt < mine().storages.size() ? mine().storages.get(paramInt) : new ArrayList<Stack>());
	}

	/** Slots a storage uses; the client shows a stack of more than 99 as several. */
	public static int getStorageSize(int paramInt) {
		int used = 0;
		if (paramInt >= 0 && paramInt < mine().storages.size()) {
			for (Stack s : mine().storages.get(paramInt)) {
				used += s.stackable() ? (s.count + 98) / 99 : 1;
			}
		}
		return used;
	}

	/** Deposit: count of the bag's item into the storage, if it has room. */
	public static void sendStorageItem(int taChange, int changeState, int value) {
		log("sendStorageItem", taChange, changeState, value);
		storageStatus = -1;
		Stack s = find(bag(), changeState);
		if (taChange >= 0 && taChange < mine().storages.size() && s != null && (s.flags & 0x2) == 0
				&& getStorageSize(taChange) < 100 && move(bag(), mine().storages.get(taChange), changeState, value) != null) {
			storageStatus = 0;
			changed(CHANGED_ITEMS);
		}
	}

	/** Withdraw: count of the storage's item into the bag. */
	public static void getStorageItem(int paramInt1, int paramInt2, int paramInt3) {
		log("getStorageItem", paramInt1, paramInt2, paramInt3);
		storageStatus = -1;
		if (paramInt1 >= 0 && paramInt1 < mine().storages.size() && move(mine().storages.get(paramInt1), bag(), paramInt2, paramInt3) != null) {
			storageStatus = 0;
			changed(CHANGED_ITEMS);
		}
	}

	// Storage migration from the earlier game: 0 idle, 2 list here, 5 a storage's items here (read once, then
	// 6), 8 import failed, 9 imported.

	public static void InitializeMigrationStorage() {
		log("InitializeMigrationStorage");
		migrationState = 0;
		migrationSelected = 0;
	}

	public static void setMigrationStorageConnect(int itemsRemoved) {
		log("setMigrationStorageConnect", itemsRemoved);
		migrationState = itemsRemoved;
	}

	public static int getMigrationStorageConnect() {
		int state = migrationState;
		if (state == 5) {
			migrationState = 6;
		}
		return state;
	}

	public static void requestMigrationStorageList() {
		log("requestMigrationStorageList");
		migrationState = 2;
	}

	/** Count, then each storage's id, name and type. */
	public static byte[] getMigrationStorageListData() {
		Packet p = new Packet().i(migrationStorages.size());
		for (Object[] m : migrationStorages) {
			p.i((Integer) m[0]).str((String) m[1]).i((Integer) m[2]);
		}
		return p.bytes();
	}

	static Object[] migrationStorage(int id) {
		for (Object[] m : migrationStorages) {
			if ((Integer) m[0] == id) {
				return m;
			}
		}
		return null;
	}

	public static void requestMigrationStorageData(int itemsRemoved) {
		log("requestMigrationStorageData", itemsRemoved);
		if (migrationStorage(itemsRemoved) != null) {
			migrationSelected = itemsRemoved;
			migrationState = 5;
		}
	}

	@SuppressWarnings("unchecked")
	public static byte[] getMigrationStorageItemData() {
		Object[] m = migrationStorage(migrationSelected);
		return list(m == null ? new ArrayList<Stack>() : (List<Stack>) m[3]);
	}

	/** Moves every item of the storage asked for into this storage, if they fit; the old storage is then gone. */
	@SuppressWarnings("unchecked")
	public static void importMigrationStorage(int slots) {
		log("importMigrationStorage", slots);
		Object[] m = migrationStorage(migrationSelected);
		migrationState = 8;
		if (m != null && slots >= 0 && slots < mine().storages.size() && getStorageSize(slots) + ((List<Stack>) m[3]).size() <= 100) {
			for (Stack s : new ArrayList<Stack>((List<Stack>) m[3])) {
				move((List<Stack>) m[3], mine().storages.get(slots), s.uid, s.count);
			}
			migrationStorages.remove(m);
			migrationState = 9;
		}
	}

	// Premium (charge) items

	public static void ItemStateInit() {
		log("ItemStateInit");
		chargeStatus = 1;
	}

	public static void sendChargeItemList() {
		log("sendChargeItemList");
		chargeStatus = 0;
	}

	/** 0 the last request is done, -1 it was refused, 1 nothing asked. */
	public static int getChargeItemNetStatus() {
		return chargeStatus;
	}

	/** Count, then each premium item's serial, item id and count. */
	public static byte[] getChargeItemList() {
		Packet p = new Packet().i(mine().chargeItems.size());
		for (long[] c : mine().chargeItems) {
			p.l(c[0]).i((int) c[1]).s((int) c[2]);
		}
		return p.bytes();
	}

	/** Takes one of the premium item out of the box into the bag. */
	public static void sendChargeItemUse(int tabId) {
		log("sendChargeItemUse", tabId);
		chargeStatus = -1;
		for (long[] c : mine().chargeItems) {
			if (c[1] == tabId && GameDatabase.item(tabId) != null) {
				if (--c[2] <= 0) {
					mine().chargeItems.remove(c);
				}
				give(bag(), tabId, 1);
				chargeStatus = 0;
				changed(CHANGED_ITEMS);
				break;
			}
		}
	}

	/** Count, then each premium island item a piece: its id and 1 (NativeConnection.loadChargeIslandItems makes an entry of
	 * each, none with a count of its own, and uses one up by dropping it). */
	public static int[] getChargeIslandItemList() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int[] c : mine().islandChargeItems) {
			ids.addAll(Collections.nCopies(c[1], c[0]));
		}
		int[] r = new int[1 + ids.size() * 2];
		r[0] = ids.size();
		for (int i = 0; i < ids.size(); i++) {
			r[1 + i * 2] = ids.get(i);
			r[2 + i * 2] = 1;
		}
		return r;
	}

	/** 1 when the item is a premium island item: one the player has, or one placed on their islands. */
	public static int checkIslandChargeItem(int i) {
		for (int[] c : mine().islandChargeItems) {
			if (c[0] == i) {
				return 1;
			}
		}
		return IslandServer.placedOnOwnIslands(i) ? 1 : 0;
	}

	// Production: 0 idle, 2 result here, 3 result read.

	public static void ProductInitialize() {
		log("ProductInitialize");
		productState = 0;
	}

	public static int getProductState() {
		return productState;
	}

	public static void setProductState(int productId) {
		log("setProductState", productId);
		productState = productId;
	}

	/** Six shorts, one a production skill. */
	public static byte[] getProductSkillData() {
		Packet p = new Packet();
		for (short v : mine().productSkills) {
			p.s(v);
		}
		return p.bytes();
	}

	static byte[] pairs(int[][] rows) {
		Packet p = new Packet().i(rows.length);
		for (int[] r : rows) {
			p.i(r[0]).i(r[1]);
		}
		return p.bytes();
	}

	/** The skills a recipe needs: (skill 1-6, level) each. */
	public static byte[] getProductDrawSkillData(int paramInt) {
		GameDatabase.RecipeRow r = GameDatabase.recipes.get(paramInt);
		return pairs(r == null ? new int[0][] : r.skills);
	}

	/** The materials of one piece: (item id, count) each. */
	public static byte[] getProductDrawMaterialData(int paramInt) {
		GameDatabase.RecipeRow r = GameDatabase.recipes.get(paramInt);
		return pairs(r == null ? new int[0][] : r.materials);
	}

	/**
	 * Type, the six skill levels, the count and the (item id, count) pairs the client's slots hold: the recipe
	 * of that type whose materials are exactly these, -2 when a skill level is short of it, -1 when none is.
	 */
	public static int getProductRecipe(int[] paramArrayOfint) {
		log("getProductRecipe", paramArrayOfint);
		int[] r = paramArrayOfint;
		for (GameDatabase.RecipeRow row : GameDatabase.recipes.values()) {
			boolean same = row.type == r[0] && row.materials.length == r[7];
			for (int i = 0; same && i < r[7]; i++) {
				boolean found = false;
				for (int[] m : row.materials) {
					found |= m[0] == r[8 + i * 2] && m[1] == r[9 + i * 2];
				}
				same = found;
			}
			if (same) {
				for (int[] skill : row.skills) {
					if (r[skill[0]] < skill[1]) {
						return -2;
					}
				}
				return row.id;
			}
		}
		return -1;
	}

	/**
	 * Recipe, how many, the count and the seeds of the material entries. Makes them when every material is there
	 * for that many and unlocked: the materials are used up, the goods (or, for an upgrade, one more attack or
	 * defense on the equipment) go to the bag and the skill gains one point a piece.
	 */
	public static void requestProductData(int[] i) {
		log("requestProductData", i);
		GameDatabase.RecipeRow row = GameDatabase.recipes.get(i[0]);
		int n = Math.max(1, i[1]);
		int code = row == null ? 6 : 0;
		Stack target = null;
		for (int m = 0; code == 0 && m < row.materials.length; m++) {
			Stack s = null;
			for (int x = 0; x < i[2]; x++) {
				Stack t = find(bag(), i[3 + x]);
				s = t != null && t.tid == row.materials[m][0] ? t : s;
			}
			if (s == null || s.stackable() && s.count < row.materials[m][1] * n) {
				code = 3;
			} else if ((s.flags & 0x2) != 0) {
				code = 8;
			} else if (row.upgrade && !s.stackable()) {
				target = s;
			}
		}
		int skill = row == null ? 0 : row.type - 1;
		if (code == 0 && mine().productSkills[skill] / 100 < row.level) {
			code = 5;
		}
		int[][] gained = new int[0][];
		int[][] exp = new int[0][];
		if (code == 0) {
			for (int[] m : row.materials) {
				for (int x = 0; x < i[2]; x++) {
					Stack t = find(bag(), i[3 + x]);
					if (t != null && t.tid == m[0] && t != target) {
						move(bag(), null, t.uid, m[1] * n);
					}
				}
			}
			if (target != null) {
				boolean weapon = slotOf(target.category()) == 2;
				target.attack += weapon ? 1 : 0;
				target.defense += weapon ? 0 : 1;
				code = weapon ? 13 : 14;
			} else {
				give(bag(), row.goodsId, row.goodsCount * n);
				gained = new int[][] { { row.goodsId, row.goodsCount * n } };
				code = 11;
			}
			mine().productSkills[skill] += n;
			exp = new int[][] { { skill + 1, n, mine().productSkills[skill] / 100 } };
			changed(CHANGED_ITEMS);
		}
		Packet p = new Packet().i(code).i(code >= 11 ? n : 0).i(code >= 11 ? n : 0);
		p.i(gained.length);
		for (int[] g : gained) {
			p.i(g[0]).i(g[1]);
		}
		p.i(0).i(exp.length);
		for (int[] e : exp) {
			p.i(e[0]).i(e[1]).i(e[2]);
		}
		productResult = p.bytes();
		productState = 2;
	}

	/** Result code, pieces made, pieces asked, the gained items, the lost items, the skill changes. */
	public static byte[] getProductResultData() {
		return productResult != null ? productResult : new Packet().i(0).i(0).i(0).i(0).i(0).i(0).bytes();
	}

	/**
	 * Combining two pieces of equipment: the material's star ability goes to the target, and the material and
	 * the support item (seed 0: none) are used up. -1 when either is missing, locked, not equipment or the same.
	 */
	static byte combine(int target, int material, int support) {
		Stack t = find(bag(), target);
		Stack m = find(bag(), material);
		productState = 2;
		productResult = null;
		if (t == null || m == null || t == m || slotOf(t.category()) < 0 || slotOf(m.category()) < 0
				|| ((t.flags | m.flags) & 0x2) != 0) {
			return -1;
		}
		t.star = m.star;
		move(bag(), null, material, 1);
		if (support != 0) {
			move(bag(), null, support, 1);
		}
		changed(CHANGED_ITEMS);
		return 0;
	}

	public static void sendEquipStrengthMaterialData(int slot, int itemPos, int newItemId) {
		log("sendEquipStrengthMaterialData", slot, itemPos, newItemId);
		strengthResult = combine(slot, itemPos, newItemId);
	}

	public static void sendEquipAppendMaterialData(int slot, int itemPos, int newItemId) {
		log("sendEquipAppendMaterialData", slot, itemPos, newItemId);
		appendResult = combine(slot, itemPos, newItemId);
	}

	public static byte getEquipStrengthResult() {
		return strengthResult;
	}

	public static byte getEquipAppendResult() {
		return appendResult;
	}

	// Recycling: an item is traded in for its price in money (type 0), experience (1) or another item (2).

	public static void requestRecycle(int itemPos, int itemId, int stack) {
		log("requestRecycle", itemPos, itemId, stack);
		Stack s = find(bag(), itemPos);
		recycleResult = 1;
		if (s != null && (s.flags & 0x2) == 0 && (itemId != 2 || GameDatabase.item(stack) != null)) {
			int price = GameDatabase.item(s.tid).price;
			move(bag(), null, itemPos, 1);
			if (itemId == 0) {
				addMoney(price);
			} else if (itemId == 1 && CharacterServer.current != null) {
				CharacterServer.current.exp += price;
				changed(CHANGED_STATUS);
			} else if (itemId == 2) {
				give(bag(), stack, 1);
			}
			recycleResult = 0;
			changed(CHANGED_ITEMS);
		}
		changed(CHANGED_RECYCLE);
	}

	/** 0 done, 1 refused. */
	public static int getRecycleResult() {
		return recycleResult;
	}
}
