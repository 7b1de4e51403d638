/*
 * Keeps the player's item list as a single shared instance, fills in item data from the native
 * layer when items arrive, and answers many filtered queries over that list. Items taken out
 * through removeItem are moved into cramList rather than dropped. processCramQueue, run at most
 * once per 20000 ms of uptime, sends each cram entry for disposal through NativeConnection and
 * records it in lockRequests, which removeCramByType later consults. Stackable items are kept in
 * entries of at most 99 by addInStacks, and capacity counts entries, not units. Getters hand out
 * the live Vectors, so callers see and can change the stored lists.
 */
package com.galnenia.iruna_alpha.skill;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.island3.PetHouseManager;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class ItemInventory {
	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach the
	 * state.
	 */
	private static ItemInventory instance = new ItemInventory();
	/**
	 * Counts entries in items, where each stack is one entry; isFull, getRemainingSlots and
	 * addItemAmount compare against it.
	 */
	private int capacity = 50; // Inventory capacity
	private Vector<Item> items; // Main item list
	private Vector<Item> cramList; // Items queued for the cram list
	private Vector<Item> addedItems; // Recently added items
	private Vector<Item> lockRequests; // Cram items already sent for disposal
	private Vector<Item> pendingItems; // Item list set from outside
	private double lastLockTime; // Uptime of the last cram queue run; runs are at least 20000 ms apart

	private ItemInventory() {
		lastLockTime = 0;
		items = new Vector<Item>();
		cramList = new Vector<Item>();
		pendingItems = new Vector<Item>();
		addedItems = new Vector<Item>();
		lockRequests = new Vector<Item>();
	}

	public static ItemInventory getInstance() {
		return instance;
	}

	// Returns the main item list
	public final Vector<Item> getItems() {
		// Returns the stored list itself, so changes made by the caller alter the inventory
		// directly.
		return items;
	}

	// Returns all items with the given item id
	public final Vector<Item> getItemsByType(int tno) {
		// Builds a new Vector in list order, so adding to or removing from the result leaves items
		// unchanged; it is empty when nothing matches.
		Vector<Item> result = new Vector<Item>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getItemId() == tno) {
				result.add(items.get(i));
			}
		}
		return result;
	}

	// Returns all items matching any of the given item ids
	public final Vector<Item> findByTypes(int[] tnos) {
		// Loops over ids on the outside, so results are grouped by id in the order of tnos, and an
		// id repeated in tnos adds its items twice.
		Vector<Item> result = new Vector<Item>();
		for (int i = 0; i < tnos.length; i++) {
			for (int j = 0; j < items.size(); j++) {
				if (items.get(j).getItemId() == tnos[i]) {
					result.add(items.get(j));
				}
			}
		}
		return result;
	}

	// Total count of items matching both item id and grade
	public final int countByIdAndGrade(int tno, int grade) {
		// Sums getCount of each matching entry, so a stack contributes its quantity rather than 1.
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.getItemId() == tno && item.getGrade() == grade) {
				total += item.getCount();
			}
		}
		return total;
	}

	public final int countTotalOfType(int tno) {
		// Stackable entries add their slot count and others add 1 each; e.g. two stacks of 99 and
		// 20 give 119.
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getItemId() == tno) {
				if (items.get(i).isStackable()) {
					total += items.get(i).getSlotCount();
				} else {
					total++;
				}
			}
		}
		return total;
	}

	// True when no slot is left
	public final boolean isFull() {
		// Uses >= so a capacity lowered by setCapacity below the current number of entries still
		// reads as full.
		return items.size() >= capacity;
	}

	// Free slots remaining until full
	public final int getRemainingSlots() {
		// Goes negative when capacity has been set below the number of entries.
		return capacity - items.size();
	}

	// Sets inventory capacity
	public final void setCapacity(int cap) {
		// Entries already held are not trimmed when the new capacity is smaller.
		capacity = cap;
	}

	public final Vector<Item> findByName(String name) {
		// Exact, case-sensitive String.equals on each item's name, searching items only.
		Vector<Item> result = new Vector<Item>();
		for (Item it : items) {
			if (it.getName().equals(name)) {
				result.add(it);
			}
		}
		return result;
	}

	// Items matching the given filters; empty filters match everything. Items carrying slotted
	// items beyond the requested ones are only returned when there is no exact match.
	public final Vector<Item> searchItems(String name, String refineText, String slotName1, String slotName2,
			String labelName) {
		Vector<Item> exact = new Vector<Item>();
		Vector<Item> partial = null;
		for (Item it : items) {
			// Only marketable items that are not equipped pass; an empty name or refine text skips
			// that test, and refine text is compared with a plus sign and the integer refine
			// level, e.g. "+5".
			if (it.isMarketable() && !PlayerAvatar.getInstance().isEquipped(it.getSeed())
					&& (name.length() <= 0 || it.getName().equals(name))
					&& (refineText.length() <= 0 || refineText.equals("+" + (int) it.getRefineLevel()))) {
				boolean hasExtra;
				if (slotName1.length() > 0 || slotName2.length() > 0) {
					// Collects the native item name of every nonzero slot id; each requested name
					// then removes one occurrence, so asking for the same name twice needs two
					// slots holding it.
					Vector<String> slotNames = new Vector<String>();
					for (int j = 0; j < it.getSlotCount(); j++) {
						if (it.getSlots()[j] != 0) {
							slotNames.add(NativeConnection.getItem(it.getSlots()[j]).name);
						}
					}
					if (slotName1.length() > 0) {
						if (!slotNames.contains(slotName1)) {
							continue;
						}
						slotNames.remove(slotName1);
					}
					if (slotName2.length() > 0) {
						if (!slotNames.contains(slotName2)) {
							continue;
						}
						slotNames.remove(slotName2);
					}
					// Names left over mean the item carries slotted items beyond those asked for.
					hasExtra = slotNames.size() != 0;
				} else {
					hasExtra = false;
				}
				// The label filter compares against the ability name that the warp state gives for
				// the item's ability level.
				if (labelName.length() > 0
						&& !labelName.equals(com.galnenia.iruna_alpha.ark.WarpController.getInstance().getStateCopy().getAbilityName(it.getAbilityLevel()))) {
					continue;
				}
				if (hasExtra) {
					if (partial == null) {
						partial = new Vector<Item>();
					}
					partial.add(it);
					continue;
				}
				exact.add(it);
			}
		}
		// Exact matches win; partial ones are returned only when no exact match exists, and an
		// empty list comes back when neither does.
		return exact.size() != 0 || partial == null ? exact : partial;
	}

	public final void clearAll() {
		// Resetting the timer lets the next processCramQueue call run without waiting on an
		// earlier run; pendingItems, addedItems and lockRequests are kept.
		lastLockTime = 0;
		items.clear();
		cramList.clear();
	}

	public final void clearPending() {
		pendingItems.clear();
	}

	public final void clearLockRequests() {
		lockRequests.clear();
	}

	public final void addItem(Item item) {
		// A seed already held in items or cramList only updates that entry through copyFrom;
		// otherwise the new item is filled from native data and stored.
		Item existing = findById(item.getSeed());
		if (existing == null) {
			ItemData data = NativeConnection.getItem(item.getItemId());
			// With no native data for the item id the item is not stored.
			if (data != null) {
				item.setName(data.name);
				item.setComment(data.comment);
				item.setRarity(data.rarity);
				item.setSubType(data.subType);
				item.setItemFlags(data.flags);
				item.setCategory(data.category);
				item.setPrice(data.price);
				item.setRank(data.rank);
				// Reset attack/defense of fixed-stat items unless the status flag is set
				if (!PlayerAvatar.getInstance().hasStatusFlag()) {
					if (item.isFixedStats() && !item.isAlcrysta()) {
						if (item.isWeapon()) {
							item.setAttack((short) 1);
							item.setDefense((short) 0);
						} else {
							item.setAttack((short) 0);
							item.setDefense((short) 0);
						}
					}
				}
				// Stackable items go through addInStacks, so a quantity above 99 becomes several
				// entries.
				if (item.isStackable()) {
					addInStacks(item);
				} else {
					items.add(item);
				}
			}
		} else {
			existing.copyFrom(item);
		}
	}

	// Swaps an inventory item with an item in the cram list
	public final void swapWithCram(Item item, Item cramItem) {
		// Both items must already be in their lists, otherwise nothing changes.
		if (item != null && cramItem != null) {
			int itemIndex = items.indexOf(item);
			int cramIndex = cramList.indexOf(cramItem);
			if (itemIndex >= 0 && cramIndex >= 0) {
				// Inserting before removing keeps each partner at the other's old index: the
				// insert shifts the original one place right, and removing it by object closes the
				// gap.
				cramList.add(cramIndex, item);
				items.add(itemIndex, cramItem);
				cramList.remove(cramItem);
				items.remove(item);
				// The native side is told after both local lists change, cram item first and
				// inventory item second.
				NativeConnection.ItemCramChange(cramItem.getSeed(), cramItem.getCount(), item.getSeed(),
						item.getCount());
			}
		}
	}

	public final void setPendingItems(Vector<Item> pendings) {
		// Stores the caller's Vector itself, so later changes by the caller show here and
		// clearPending empties the caller's list too.
		pendingItems = pendings;
	}

	public final Vector<Item> getPendingItems() {
		return pendingItems;
	}

	public final void addToAddedList(Item item) {
		// Appends without any duplicate check.
		addedItems.add(item);
	}

	// Returns recently added items
	public final Vector<Item> getAddedItems() {
		return addedItems;
	}

	// Total count of items with the given seed
	public final int countById(int tno) {
		// Matches on seed rather than item id and searches items only, not cramList.
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.getSeed() == tno) {
				count += item.getCount();
			}
		}
		return count;
	}

	public final void decrementItem(int tno) {
		// Takes one unit from the entry of that id with the smallest getCount, the first one on
		// ties; an entry whose slot count is 1 is removed instead of being set to 0.
		Vector<Item> matching = getItemsByType(tno);
		if (matching.size() > 0) {
			Item target = matching.get(0);
			for (int j = 0; j < matching.size(); j++) {
				if (target.getCount() > matching.get(j).getCount()) {
					target = matching.get(j);
				}
			}
			if (target.getSlotCount() - 1 <= 0) {
				items.remove(target);
			} else {
				target.setSlotCount((short) (target.getSlotCount() - 1));
			}
		}
	}

	public final Item findInItems(int seed) {
		// Linear search of items only; the first match is returned.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSeed() == seed) {
				return items.get(i);
			}
		}
		return null;
	}

	public final Item findById(int seed) {
		// Looks in items first and then in cramList, so an inventory entry wins over a cram entry
		// with the same seed; null when neither holds it.
		Item result = findInItems(seed);
		if (result == null) {
			for (int i = 0; i < cramList.size(); i++) {
				if (cramList.get(i).getSeed() == seed) {
					return cramList.get(i);
				}
			}
			return null;
		}
		return result;
	}

	public final boolean removeItem(int seed, int amount) {
		// Moves entries out of items into cramList instead of deleting them, for processCramQueue
		// to dispose later; returns false only when the seed is not found.
		boolean success = false;
		Item target = findById(seed);
		if (target != null) {
			if (target.isStackable()) {
				Vector<Item> stacks = getItemsByType(target.getItemId());
				// Whole stacks of that item id move from the last one backward, one stack per 99
				// of amount: amount 150 moves two stacks, 99 moves one, and a stack moves whole
				// whatever its size.
				for (int j = stacks.size() - 1; j >= 0 && amount > 0; amount -= 99, j--) {
					for (int k = 0; k < cramList.size(); k++) {
						if (cramList.get(k).getSeed() == seed) {
							break;
						}
					}
					items.remove(stacks.get(j));
					cramList.add(stacks.get(j));
				}
			} else {
				items.remove(target);
				cramList.add(target);
			}
			success = true;
		}
		return success;
	}

	/** Adds the item in stacks of at most 99, the last one holding the rest. */
	private void addInStacks(Item item) {
		// Copies of 99 are split off and added before the remainder, e.g. 250 becomes 99, 99 and
		// 52 in that order; 99 or less stays one entry.
		while (item.getSlotCount() > 99) {
			Item splitItem = item.copy();
			splitItem.setSlotCount((short) 99);
			item.setSlotCount((short) (item.getSlotCount() - 99));
			items.add(splitItem);
		}
		items.add(item);
	}

	public final boolean addItemAmount(int itemType, int amount) {
		// Returns true when the amount was accepted; every false path leaves the inventory
		// unchanged.
		boolean success = false;
		if (NativeConnection.checkIslandChargeItem(itemType) == 1) { // island charge items are accepted without being stored
			success = true;
		} else {
			Vector<Item> matching = getItemsByType(itemType);
			if (matching.size() <= 0) {
				if (items.size() < capacity) {
					// Entries needed is amount divided by 99, rounded up (150 needs 2, 99 needs
					// 1), and all of them must fit under capacity or nothing is added.
					int needed = amount / 99;
					if (amount % 99 != 0) {
						needed++;
					}
					if (needed + items.size() <= capacity) {
						// Only comment, category and name come from native data here, fewer fields
						// than addItem copies.
						Item newItem = new Item(itemType, 0, (byte) 1, (short) amount);
						ItemData data = NativeConnection.getItem(itemType);
						newItem.setComment(data.comment);
						newItem.setCategory(data.category);
						newItem.setName(data.name);
						addInStacks(newItem);
						success = true;
					}
				}
			} else {
				// Tops up the entry with the smallest getCount, the first one on ties.
				Item target = matching.get(0);
				for (int j = 0; j < matching.size(); j++) {
					if (target.getCount() > matching.get(j).getCount()) {
						target = matching.get(j);
					}
				}
				if (target.getSlotCount() + amount <= 99) {
					target.setSlotCount((short) (target.getSlotCount() + amount));
					success = true;
				} else {
					// Overflow is what does not fit into that entry: with 90 held and 30 added, 21
					// remain and need one new entry.
					int remaining = amount - (99 - target.getSlotCount());
					int needed = remaining / 99;
					if (remaining % 99 != 0) {
						needed++;
					}
					if (needed + items.size() <= capacity) {
						success = true;
						int newQty = target.getCount() + amount;
						target.setSlotCount((short) 99);
						// The new entry holds getCount plus amount minus 99, and addInStacks
						// splits it further when that is above 99.
						Item overflow = new Item(itemType, 0, (byte) 1, (short) (newQty - 99));
						ItemData data = NativeConnection.getItem(itemType);
						overflow.setComment(data.comment);
						overflow.setCategory(data.category);
						overflow.setName(data.name);
						addInStacks(overflow);
					}
				}
			}
		}
		return success;
	}

	public final int getItemCount() {
		return items.size();
	}

	// Returns the index of the category group containing the given category id, 0 if none does
	public final static int categoryOf(int tno) {
		// Scans groups in order and returns the first one containing the id; 0 is returned both
		// for category 0 and for ids in no group.
		for (int i = 0; i < categoryIds.length; i++) {
			for (int j = 0; j < categoryIds[i].length; j++) {
				if (categoryIds[i][j] == tno) {
					return i;
				}
			}
		}
		return 0;
	}

	public final Vector<Item> getCategoryItems(int filter) {
		return getItemsByCategory(filter, 0);
	}

	// filter indexes categoryIds (6 = all categories); fparam is a bitmask of exclusions
	public final Vector<Item> getItemsByCategory(int filter, int fparam) {
		Vector<Item> result = new Vector<Item>();
		// filter 6 keeps every category, 0 to 5 select a group of categoryIds, 7 or more yields an
		// empty list, and a negative filter throws ArrayIndexOutOfBoundsException.
		if (filter < 7) {
			HashMap<Integer, Integer> seen = new HashMap<Integer, Integer>();
			for (int s = 0; s < items.size(); s++) {
				boolean keep = false;
				if (filter == 6) {
					keep = true;
				} else {
					for (int k = 0; k < categoryIds[filter].length; k++) {
						if (categoryIds[filter][k] == items.get(s).getCategory()) {
							keep = true;
							break;
						}
					}
				}
				if (keep) {
					// Bits: 1 drops untradable, 2 equipped, 8 bound, 4 repeats of an item id, 16
					// non-refinable, 32 unsellable and 64 fixed-stat items.
					if ((fparam & 1) != 0 && !items.get(s).isTradable()) {
						keep = false;
					}
					if ((fparam & 2) != 0 && PlayerAvatar.getInstance().isEquipped(items.get(s).getSeed())) {
						keep = false;
					}
					if ((fparam & 8) != 0 && items.get(s).isBound()) {
						keep = false;
					}
					if ((fparam & 4) != 0 && seen.containsKey(items.get(s).getItemId())) {
						keep = false;
					}
					if ((fparam & 16) != 0 && !items.get(s).isRefinable()) {
						keep = false;
					}
					if ((fparam & 32) != 0 && !items.get(s).isSellable()) {
						keep = false;
					}
					if ((fparam & 64) != 0 && items.get(s).isFixedStats()) {
						keep = false;
					}
					// The id is marked seen even when an earlier bit already dropped the item, so
					// with fparam 6 an equipped first copy hides every later copy of that id.
					seen.put(items.get(s).getItemId(), 1);
				}
				if (keep) {
					result.add(items.get(s));
				}
			}
		}
		return result;
	}

	// kind below 16 matches the low four bits of the category, otherwise the whole category
	public final Vector<Item> getItemsByKind(int kind) {
		Vector<Item> result = new Vector<Item>();
		Iterator<Item> iterator = items.iterator();
		// E.g. kind 3 matches categories 3, 19 and 35, while kind 19 matches only 19.
		if (kind < 16) {
			while (iterator.hasNext()) {
				Item it = iterator.next();
				if ((it.getCategory() & 0xf) == kind) {
					result.add(it);
				}
			}
		} else {
			while (iterator.hasNext()) {
				Item it = iterator.next();
				if (it.getCategory() == kind) {
					result.add(it);
				}
			}
		}
		return result;
	}

	public final Vector<Item> getKindSixItems() {
		// Low four bits equal to 6 covers categories such as 6, 22 and 118; isAlcrysta items are
		// left out.
		Vector<Item> result = new Vector<Item>();
		for (Item it : items) {
			if ((it.getCategory() & 0xf) == 6 && !it.isAlcrysta()) {
				result.add(it);
			}
		}
		return result;
	}

	public final Vector<Item> getAlcrystaItems() {
		Vector<Item> result = new Vector<Item>();
		for (Item it : items) {
			if (it.isAlcrysta()) {
				result.add(it);
			}
		}
		return result;
	}

	public final boolean isSellable(int seed) {
		// Goes through findById, so items waiting in cramList also count.
		Item item = findById(seed);
		return item != null && item.isSellable();
	}

	public final boolean isAvailable(int seed) {
		// True only for a known seed whose item is not temporary, is refinable, is not bound and
		// is not equipped.
		Item item = findById(seed);
		return item != null && !item.isTemporary() && item.isRefinable() && !item.isBound()
				&& !PlayerAvatar.getInstance().isEquipped(seed);
	}

	public final int resetItemCounts() {
		// Sets every item's weight to 0 and always returns 0.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setWeight(0);
		}
		return 0;
	}

	/**
	 * Runs only when cramList is non-empty and at least 20000 ms of uptime have passed since the
	 * last run; entries stay in cramList until clearCramList or clearAll empties it, so each run
	 * includes them.
	 */
	public final void processCramQueue() {
		double now = SystemClock.uptimeMillis();
		if (cramList.size() != 0) {
			if (now - lastLockTime >= 20000) {
				lastLockTime = now;
				for (int i = 0; i < cramList.size(); i++) {
					// For bound entries the bound flag is flipped and ItemLock is sent with 0,
					// then restored with ItemLock 1, so the dispose request falls between the two
					// lock calls.
					if (cramList.get(i).isBound()) {
						cramList.get(i).toggleBound();
						NativeConnection.ItemLock(cramList.get(i).getSeed(), (byte) 0);
						lockRequests.add(cramList.get(i));
						disposeItem(cramList.get(i));
						cramList.get(i).restoreBound();
						NativeConnection.ItemLock(cramList.get(i).getSeed(), (byte) 1);
					} else {
						lockRequests.add(cramList.get(i));
						disposeItem(cramList.get(i));
					}
				}
			}
		}
	}

	public final boolean useItem(int seed) {
		// Returns true only when a use request went to the native layer; refusals may post a chat
		// message and return false.
		boolean used = false;
		Item item = findById(seed);
		if (item != null) {
			// While hasState253 is true nothing is used and a message is logged instead.
			if (BattleEventHandler.getInstance().hasState253()) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
			} else if (!item.isFixedStats()) {
				int category = item.getCategory();
				// Categories 0, 1 and 10 need isSkillReady and use cooldown mode 1; item id 10385
				// is refused while the native data version is 0.
				if (category == 0 || category == 1 || category == 10) {
					if (item.getItemId() != 10385 || NativeConnection.getDataVersion() != 0) {
						if (PlayerAvatar.getInstance().isSkillReady()) {
							PlayerAvatar.getInstance().setItemCooldownMode(1);
							NativeConnection.itemUse(item.getSeed());
							BalanceDebugMenu.getInstance().logValue(item.getItemId());
							used = true;
						}
					}
				} else if (category == 19 || category == 83 || category == 99 || category == 115 || category == 131
						|| category == 20 || category == 36 || category == 52) {
					// The eight listed categories, all also in filter group 3 of categoryIds, use
					// cooldown mode 4 and are refused with a message when isNotCasting is false;
					// other categories return false silently.
					if (PlayerAvatar.getInstance().isNotCasting()) {
						PlayerAvatar.getInstance().setItemCooldownMode(4);
						NativeConnection.itemUse(item.getSeed());
						used = true;
					} else {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
					}
				}
			}
		}
		return used;
	}

	// Removes cram entries of the given item id that were already sent for disposal
	public final void removeCramByType(int tno) {
		// Neither local list is changed, and a seed listed twice in lockRequests is sent to the
		// native side twice.
		for (int i = 0; i < cramList.size(); i++) {
			if (cramList.get(i).getItemId() == tno) {
				for (int j = 0; j < lockRequests.size(); j++) {
					if (cramList.get(i).getSeed() == lockRequests.get(j).getSeed()) {
						NativeConnection.removeItemFromCramList(cramList.get(i).getSeed());
					}
				}
			}
		}
	}

	/**
	 * Stackable items dispose their whole slot count and others one unit.
	 */
	public static void disposeItem(Item item) {
		short qty;
		if (item.isStackable()) {
			qty = item.getSlotCount();
		} else {
			qty = 1;
		}
		NativeConnection.ItemDispose(item.getSeed(), qty);
	}

	public final Vector<Item> getCramItems() {
		return cramList;
	}

	public final void removeAllCram() {
		// Only tells the native side about each entry; cramList keeps its entries, unlike
		// clearCramList.
		for (int i = 0; i < cramList.size(); i++) {
			NativeConnection.removeItemFromCramList(cramList.get(i).getSeed());
		}
	}

	public final void clearCramList() {
		// Clears the native list with one call and then the local one; lockRequests is kept.
		NativeConnection.clearCramItemList();
		cramList.clear();
	}

	public final Vector<Item> getLimitedItems() {
		// Keeps ids from 70001 up to the island inventory's maxItemId, dropping fixed-stat ones
		// unless the status flag is set and ones whose native data has a nonzero restriction.
		Vector<Item> result = new Vector<Item>();
		for (Item it : items) {
			boolean eligible = false;
			if (it.getItemId() >= 70001 && it.getItemId() <= com.galnenia.iruna_alpha.island.ItemInventory.maxItemId) {
				eligible = true;
				if (it.isFixedStats() && !PlayerAvatar.getInstance().hasStatusFlag()) {
					eligible = false;
				} else {
					// Missing native data does not exclude the item.
					ItemData nativeData = NativeConnection.getItem(it.getItemId());
					if (nativeData != null && nativeData.restriction != 0) {
						eligible = false;
					}
				}
			}
			if (eligible) {
				result.add(it);
			}
		}
		return result;
	}

	public final Vector<Item> getUnimplementedItems() {
		// Returns items with ids 19900 to 19955 inclusive and, as a side effect, writes a fixed
		// not-implemented comment into the fixed-stat ones.
		Vector<Item> result = new Vector<Item>();
		for (Item it : items) {
			boolean eligible = false;
			if (it.getItemId() >= 19900 && it.getItemId() <= 19955) {
				eligible = true;
			}
			if (eligible) {
				if (it.isFixedStats()) {
					it.setComment("未実装のアイテムです");
				}
				result.add(it);
			}
		}
		return result;
	}

	// Categories checked by getUsableItems

	private static final int[] usableTypes = new int[] { 0, 1, 2, 5 };

	public final Vector<Item> getUsableItems(int fparam) {
		Vector<Item> result = new Vector<Item>();
		// fparam is a bitmask tested against each item's rank; zero or values above 1048576 give
		// an empty result.
		if (fparam > 1048576 || fparam == 0) {
			return result;
		}
		for (Item item : items) {
			boolean keep = false;
			for (int j = 0; j < usableTypes.length; j++) {
				if (usableTypes[j] == item.getCategory()) {
					keep = true;
					break;
				}
			}
			// Only items sharing no rank bit with fparam go through the special-id checks; items
			// that share a bit stay kept.
			if (keep && (item.getRank() & fparam) == 0) {
				// Id 9225 is in both special lists, so it is kept either while an island pet is
				// being handled (pet state, or pet house with eventMode 1) or in a nonzero
				// cultivation phase. All other items in the usable categories are dropped here.
				if (isTypeOneSpecial(item.getItemId())
						&& (PetManager.getInstance().getState() != 0 || GameConfig.eventMode == 1
								&& PetHouseManager.getInstance().getState() != -1)) {
					keep = true;
				} else {
					keep = false;
				}
				if (isTypeTwoSpecial(item.getItemId())) {
					if (CultivationManager.getInstance().getPhase() != 0) {
						keep = true;
					}
				}
			}
			// Final check for every kept item: the food id must be unsealed in settings and the
			// item must not have fixed stats.
			if (keep && com.galnenia.iruna_alpha.settings.GameSettings.isFoodUnsealed(item.getItemId()) && !item.isFixedStats()) {
				result.add(item);
			}
		}
		return result;
	}

	private static boolean isTypeOneSpecial(int tno) {
		// A new three-id list is built on each call and searched linearly.
		int[] list = new int[] { 9307, 9308, 9225 };
		for (int i = 0; i < list.length; i++) {
			if (tno == list[i]) {
				return true;
			}
		}
		return false;
	}

	private static boolean isTypeTwoSpecial(int tno) {
		int[] list = new int[] { 9305, 9306, 9225 };
		for (int i = 0; i < list.length; i++) {
			if (tno == list[i]) {
				return true;
			}
		}
		return false;
	}

	// Category 2 items whose rank has bit 0x1000000 set

	public final Vector<Item> getSpecialItems() {
		Vector<Item> result = new Vector<Item>();
		for (Item item : items) {
			boolean keep = false;
			// The test does not depend on j, so keep is true exactly when the category is 2.
			for (int j = 0; j < usableTypes.length; j++) {
				if (2 == item.getCategory()) {
					keep = true;
					break;
				}
			}
			if (keep && (0x1000000 & item.getRank()) != 0) {
				// As in getUnimplementedItems, fixed-stat matches get the not-implemented comment
				// written into the item itself.
				if (item.isFixedStats()) {
					item.setComment("未実装のアイテムです");
				}
				result.add(item);
			}
		}
		return result;
	}

	public static boolean hasItemNamed(String name) {
		boolean found = false;
		// The native search returns bytes read as a count followed by pairs of an int and a
		// string; the first exact name match returns true.
		byte[] data = NativeConnection.searchItemName(name);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		// Any read error, such as data shorter than the count says, ends the scan and keeps
		// whatever found already holds.
		try {
			int count = NativeConnection.readIntValue(dis);
			for (int i = 0; i < count; i++) {
				// The int before each name is read only to move the stream forward.
				NativeConnection.readIntValue(dis);
				if (name.equals(NativeConnection.readString(dis))) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return found;
	}

	// Category ids grouped by filter index

	private static final int[][] categoryIds = new int[][] {
		new int[] { 0 },
		new int[] { 1 },
		new int[] { 2, 7 },
		new int[] { 20, 132, 36, 148, 52, 19, 147, 99, 115, 83, 131 },
		new int[] { 5, 6, 118 },
		new int[] { 10 },
	};

	public final int getCapacity() {
		return capacity;
	}

}
