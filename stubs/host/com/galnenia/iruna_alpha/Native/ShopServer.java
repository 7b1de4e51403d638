// Part of the game server stand-in (see ShadowNativeConnection): the real game server and game database are
// not part of this project. Shops: buying from and selling to an NPC shop, trading with another player, the
// player's island stall and the stalls of others (their shelves, buying from them, the vendor search). Plain
// in-memory state; the items are ItemServer's, the money CharacterServer's.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.Native.ItemServer.Stack;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShopServer {
	/** What the client sent, one line a request (name and arguments). */
	public static List<String> requests = new ArrayList<String>();

	// NPC shop: the items asked for, the totals the client priced them at; state 0 idle, 2 result here.
	static final List<int[]> buyList = new ArrayList<int[]>();
	static final List<int[]> sellList = new ArrayList<int[]>();
	static int buyMoney, sellMoney, shopState, shopResult;

	// Trade: [own state, partner's state] (0 none, 3 choosing, 4 offer decided, 5 done), the partner, the own
	// offer as (seed, count), and the partner's offer. The partner is another player the stand-in plays: it
	// accepts an invitation, decides when the player decides, and offers what partnerOffer holds.
	static final int[] tradeState = new int[2];
	static int partner;
	static final List<int[]> offer = new ArrayList<int[]>();
	static int offerMoney;
	static final List<Stack> partnerOffer = new ArrayList<Stack>();
	static int partnerMoney;

	/** A stall entry: the item on the shelf and its price a piece. */
	static class Entry {
		Stack item;
		int price;
	}

	/** A stall on an island: its owner, texts, shelves, the money its sales made, the shelf each vendor shows
	 * (vendor index to shelf number) and the entries by key (shelf * 100 + place). */
	static class Stall {
		int id, ownerId;
		String ownerName, title = "", buy = "", nobuy = "";
		short shelves = 3;
		int money;
		boolean banned;
		final Map<Integer, Short> shelfOf = new TreeMap<Integer, Short>();
		final TreeMap<Short, Entry> entries = new TreeMap<Short, Entry>();
	}

	/** The stalls of the player's characters by character id, and other players' stalls by id. */
	static final Map<Integer, Stall> ownStalls = new TreeMap<Integer, Stall>();
	static final Map<Integer, Stall> others = new TreeMap<Integer, Stall>();
	/** Request slots the client polls (getStallState): 0 idle, 2 answer here, 3 answer read. 0 own shelf, 1 own
	 * stall info, 2 shelf update, 3 texts update, 4 money, 5 shelf allocation, 6 another's shelf, 7 buying,
	 * 8 a stall's texts, 9 another's shelf for the vendor search. */
	static final int[] stallStates = new int[10];
	static int allocationResult, updateResult, dialogUpdateResult, moneyResult, itemBuyResult;
	static Stall shownStall, dialogStall, otherShelf;
	static int shownVendor;
	static int searchState, vendorBuyState;
	static byte[] searchResult;

	static {
		reset();
	}

	public static void reset() {
		requests.clear();
		buyList.clear();
		sellList.clear();
		buyMoney = sellMoney = shopState = shopResult = 0;
		Arrays.fill(tradeState, 0);
		partner = 0;
		offer.clear();
		offerMoney = 0;
		partnerOffer.clear();
		partnerMoney = 0;
		ownStalls.clear();
		others.clear();
		Arrays.fill(stallStates, 0);
		allocationResult = updateResult = dialogUpdateResult = moneyResult = itemBuyResult = 0;
		shownStall = dialogStall = otherShelf = null;
		shownVendor = 0;
		searchState = vendorBuyState = 0;
		searchResult = new Packet().s(0).s(0).bytes();
		// Another player's stall: five herbs at 15 a piece on shelf 1, which its vendor 1 shows.
		Stall other = new Stall();
		other.id = 2;
		other.ownerId = 9002;
		other.ownerName = "Mira";
		other.title = "Herbs for sale";
		other.shelfOf.put(1, (short) 1);
		Entry e = new Entry();
		e.item = ItemServer.give(new ArrayList<Stack>(), 2, 5);
		e.item.uid = 90001;
		e.price = 15;
		other.entries.put((short) 100, e);
		others.put(other.id, other);
	}

	/** The logged-in character's stall. */
	static Stall own() {
		int id = CharacterServer.current == null ? 0 : CharacterServer.current.id;
		Stall s = ownStalls.get(id);
		if (s == null) {
			s = new Stall();
			s.id = id;
			ownStalls.put(id, s);
		}
		return s;
	}

	static void log(String name, Object... args) {
		requests.add(ItemServer.line(name, args));
	}

	// NPC shop

	public static void shopInit() {
		log("shopInit");
		buyList.clear();
		sellList.clear();
		buyMoney = sellMoney = 0;
		shopState = 0;
	}

	public static void addBuyItem(int x, int y) {
		log("addBuyItem", x, y);
		buyList.add(new int[] { x, y });
	}

	public static void addSellItem(int x, int y) {
		log("addSellItem", x, y);
		sellList.add(new int[] { x, y });
	}

	public static void setBuyMoney(int money) {
		log("setBuyMoney", money);
		buyMoney = money;
	}

	public static void setSellMoney(int money) {
		log("setSellMoney", money);
		sellMoney = money;
	}

	/** The items asked for go to the bag and their total leaves the money; 1 when the money is short. */
	public static void shopBuy() {
		log("shopBuy");
		boolean known = true;
		for (int[] b : buyList) {
			known &= GameDatabase.item(b[0]) != null && b[1] > 0;
		}
		shopResult = 1;
		if (known && buyMoney >= 0 && ItemServer.money() >= buyMoney) {
			for (int[] b : buyList) {
				ItemServer.give(ItemServer.bag(), b[0], b[1]);
			}
			ItemServer.addMoney(-buyMoney);
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
			shopResult = 0;
		}
		buyList.clear();
		shopState = 2;
	}

	/** The items offered leave the bag and their total joins the money; 1 when one is missing or locked, or the
	 * money would pass the largest int. */
	public static void shopSell() {
		log("shopSell");
		boolean ok = sellMoney >= 0 && (long) ItemServer.money() + sellMoney <= Integer.MAX_VALUE;
		for (int[] s : sellList) {
			Stack item = ItemServer.find(ItemServer.bag(), s[0]);
			ok &= item != null && (item.flags & 0x2) == 0 && s[1] > 0 && (!item.stackable() || item.count >= s[1]);
		}
		shopResult = 1;
		if (ok) {
			for (int[] s : sellList) {
				ItemServer.move(ItemServer.bag(), null, s[0], s[1]);
			}
			ItemServer.addMoney(sellMoney);
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
			shopResult = 0;
		}
		sellList.clear();
		shopState = 2;
	}

	public static int getShopState() {
		return shopState;
	}

	public static int getShopResult() {
		return shopResult;
	}

	// Trade

	/** A player of the stand-in (SocialServer's others) invites the player to trade and offers count of an item and money. */
	public static void tradeRequest(int from, int tid, int count, int money) {
		partner = from;
		tradeState[0] = 2;
		partnerOffer.clear();
		ItemServer.give(partnerOffer, tid, count);
		partnerMoney = money;
		SocialServer.invite(3, from);
	}

	public static void tradeInvite(int id) {
		log("tradeInvite", id);
		partner = id;
		tradeState[0] = tradeState[1] = 3;
	}

	public static void tradeAccept(int approval) {
		log("tradeAccept", approval);
		partner = approval;
		tradeState[0] = tradeState[1] = 3;
	}

	public static void tradeResetTerm() {
		log("tradeResetTerm");
		offer.clear();
		offerMoney = 0;
	}

	public static void tradeSetItem(int pos, int tabId) {
		log("tradeSetItem", pos, tabId);
		offer.add(new int[] { pos, tabId });
	}

	public static void tradeSetMoney(int money) {
		log("tradeSetMoney", money);
		offerMoney = money;
	}

	public static void tradeItemList() {
		log("tradeItemList");
	}

	/** The offer is decided when the bag holds it (unlocked) and the money covers it; the partner then decides
	 * too. An offer the bag does not hold ends the trade. */
	public static void tradeDecide() {
		log("tradeDecide");
		boolean ok = tradeState[0] == 3 && offerMoney >= 0 && offerMoney <= ItemServer.money();
		for (int[] o : offer) {
			Stack item = ItemServer.find(ItemServer.bag(), o[0]);
			ok &= item != null && (item.flags & 0x2) == 0 && o[1] > 0 && (!item.stackable() || item.count >= o[1]);
		}
		if (ok) {
			tradeState[0] = tradeState[1] = 4;
		} else {
			endTrade();
		}
	}

	/** Both have decided: the offers change hands. */
	public static void tradeFinalDecide() {
		log("tradeFinalDecide");
		if (tradeState[0] != 4 || tradeState[1] != 4) {
			return;
		}
		for (int[] o : offer) {
			ItemServer.move(ItemServer.bag(), null, o[0], o[1]);
		}
		for (Stack s : new ArrayList<Stack>(partnerOffer)) {
			ItemServer.move(partnerOffer, ItemServer.bag(), s.uid, s.count);
		}
		ItemServer.addMoney(partnerMoney - offerMoney);
		ItemServer.changed(ItemServer.CHANGED_ITEMS);
		partnerMoney = 0;
		tradeState[0] = tradeState[1] = 5;
	}

	public static void tradeInit() {
		log("tradeInit");
		endTrade();
	}

	public static void tradeTimeOut() {
		log("tradeTimeOut");
		endTrade();
	}

	public static void tradeCancel() {
		log("tradeCancel");
		endTrade();
	}

	static void endTrade() {
		tradeState[0] = tradeState[1] = 0;
		offer.clear();
		offerMoney = 0;
	}

	public static int[] getTradeState() {
		return tradeState.clone();
	}

	/** The partner's id, money and offered items (26-byte item records). */
	public static byte[] getTradeOtherItemList() {
		Packet p = new Packet().i(partner).i(partnerMoney).i(partnerOffer.size());
		for (Stack s : partnerOffer) {
			s.put(p);
		}
		return p.bytes();
	}

	// Stalls

	public static int InitializeStall() {
		log("InitializeStall");
		Arrays.fill(stallStates, 0);
		return 0;
	}

	public static int getStallState(int paramInt) {
		return stallStates[paramInt];
	}

	public static void setStallState(int errorId, int transportCost) {
		log("setStallState", errorId, transportCost);
		stallStates[errorId] = transportCost;
	}

	/**
	 * The shelf number the vendor shows (-1: the stall is banned or gone), then the entries: key, the 26-byte
	 * item record, price.
	 */
	static byte[] shelf(Stall stall, int vendor) {
		if (stall == null || stall.banned) {
			return new Packet().s(-1).i(0).bytes();
		}
		Short number = stall.shelfOf.get(vendor);
		Packet p = new Packet().s(number == null ? 1 : number).i(stall.entries.size());
		for (Map.Entry<Short, Entry> e : stall.entries.entrySet()) {
			e.getValue().item.put(p.s(e.getKey())).i(e.getValue().price);
		}
		return p.bytes();
	}

	public static void requestStallShelfItemList() {
		log("requestStallShelfItemList");
		shownStall = own();
		shownVendor = 0;
		stallStates[0] = 2;
	}

	public static void requestStallItemList(int otherOwnerId, int itemId) {
		log("requestStallItemList", otherOwnerId, itemId);
		shownStall = otherOwnerId == 0 ? own() : others.get(otherOwnerId);
		shownVendor = itemId;
		stallStates[6] = 2;
	}

	public static byte[] getStallShelfItemListData() {
		return shelf(shownStall, shownVendor);
	}

	public static void requestStallInfo() {
		log("requestStallInfo");
		stallStates[1] = 2;
	}

	/** Shelves, money to collect, title, buy and no-buy texts, then (vendor index, shelf number) pairs. */
	public static byte[] getStallShelfInfoData() {
		Stall own = own();
		Packet p = new Packet().s(own.shelves).i(own.money).str(own.title).str(own.buy).str(own.nobuy).i(own.shelfOf.size());
		for (Map.Entry<Integer, Short> e : own.shelfOf.entrySet()) {
			p.i(e.getKey()).s(e.getValue());
		}
		return p.bytes();
	}

	/** Puts count of the bag's item on the own shelf at key, at a price a piece. */
	public static void editStall(short s, int i, int j, int k) {
		log("editStall", s, i, j, k);
		Stack item = ItemServer.find(ItemServer.bag(), i);
		if (item == null || (item.flags & 0x2) != 0 || own().entries.containsKey(s) || k < 0) {
			return;
		}
		Entry e = new Entry();
		e.item = ItemServer.move(ItemServer.bag(), new ArrayList<Stack>(), i, j);
		e.price = k;
		own().entries.put(s, e);
		ItemServer.changed(ItemServer.CHANGED_ITEMS);
	}

	/** Takes the entry at key off the own shelf, back into the bag. */
	public static void removeStall(short itemId) {
		log("removeStall", itemId);
		Entry e = own().entries.remove(itemId);
		if (e != null) {
			List<Stack> one = new ArrayList<Stack>();
			one.add(e.item);
			ItemServer.move(one, ItemServer.bag(), e.item.uid, e.item.count);
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
		}
	}

	/** Commits the shelf changes (editStall and removeStall apply at once). */
	public static void requestStallUpdate(short price) {
		log("requestStallUpdate", price);
		updateResult = own().banned ? 5 : 0;
		stallStates[2] = 2;
	}

	public static int getStallUpdateResult() {
		return updateResult;
	}

	/** The vendor (itemId) shows the shelf (pos); 4 when the stall has no such shelf. */
	public static void requestStallAllocation(int itemId, short pos) {
		log("requestStallAllocation", itemId, pos);
		allocationResult = 4;
		if (pos >= 1 && pos <= own().shelves) {
			own().shelfOf.put(itemId, pos);
			allocationResult = 0;
		}
		stallStates[5] = 2;
	}

	public static int getStallAllocation() {
		return allocationResult;
	}

	public static void requestDialogUpdate(String topic, String key, String convo) {
		log("requestDialogUpdate", topic, key, convo);
		Stall own = own();
		own.title = topic;
		own.buy = key;
		own.nobuy = convo;
		dialogUpdateResult = 0;
		stallStates[3] = 2;
	}

	public static int getStallDialogUpdateResult() {
		return dialogUpdateResult;
	}

	/** The stall's sales money goes to the character. */
	public static void requestStallMoney() {
		log("requestStallMoney");
		moneyResult = 3;
		Stall own = own();
		if ((long) ItemServer.money() + own.money <= Integer.MAX_VALUE) {
			ItemServer.addMoney(own.money);
			own.money = 0;
			moneyResult = 0;
		}
		stallStates[4] = 2;
	}

	public static int getStallMoneyResult() {
		return moneyResult;
	}

	public static void requestStallDialog(int index) {
		log("requestStallDialog", index);
		dialogStall = index == 0 ? own() : others.get(index);
		stallStates[8] = 2;
	}

	/** Title, buy and no-buy texts of the stall asked for. */
	public static byte[] getStallDialogData() {
		Stall s = dialogStall != null ? dialogStall : new Stall();
		return new Packet().str(s.title).str(s.buy).str(s.nobuy).bytes();
	}

	/** Buys count of a stall's entry: 1 sold out, 3 money short, else 0 and the item is in the bag. */
	static int buy(Stall stall, short key, int count) {
		Entry e = sellable(stall, key, count);
		if (e == null) {
			return 1;
		}
		long cost = (long) e.price * count;
		if (cost > ItemServer.money()) {
			return 3;
		}
		sell(stall, key, count, ItemServer.bag());
		ItemServer.addMoney((int) -cost);
		ItemServer.changed(ItemServer.CHANGED_ITEMS);
		return 0;
	}

	/** The stall's entry at key if count of it is on the shelf, else null. */
	static Entry sellable(Stall stall, short key, int count) {
		Entry e = stall == null ? null : stall.entries.get(key);
		return e == null || count <= 0 || (e.item.stackable() ? e.item.count < count : count != 1) ? null : e;
	}

	/** Count of the entry at key (sellable) leaves the shelf for the list to, and its price joins the stall's money. */
	static void sell(Stall stall, short key, int count, List<Stack> to) {
		Entry e = stall.entries.get(key);
		List<Stack> one = new ArrayList<Stack>();
		one.add(e.item);
		ItemServer.move(one, to, e.item.uid, count);
		if (one.isEmpty()) {
			stall.entries.remove(key);
		}
		stall.money += (long) e.price * count;
	}

	public static void requestStallItemBuy(int otherOwnerId, int pos, short itemId, short pageNum) {
		log("requestStallItemBuy", otherOwnerId, pos, itemId, pageNum);
		itemBuyResult = buy(others.get(otherOwnerId), itemId, pageNum);
		stallStates[7] = 2;
	}

	public static int getStallItemBuy() {
		return itemBuyResult;
	}

	/** Another player (one the stand-in plays) buys count of the entry at key on the logged-in character's stall: the
	 * item leaves the shelf for the buyer's bag, and its price joins the stall's money for the owner to collect. */
	public static void buyAtOwnStall(short key, int count) {
		if (sellable(own(), key, count) != null) {
			sell(own(), key, count, new ArrayList<Stack>());
		}
	}

	// Vendor search over other players' stalls

	public static void requestOtherShelfList(int index) {
		log("requestOtherShelfList", index);
		otherShelf = others.get(index);
		stallStates[9] = 2;
	}

	public static byte[] getOtherShelfItemListData() {
		return shelf(otherShelf, 0);
	}

	/** Stall, place, count, then the item as the client saw it, its seed and price: bought when the entry there
	 * is still that item at that price. */
	public static void vendorItemBuyRemote(int[] i) {
		log("vendorItemBuyRemote", i);
		Stall stall = others.get(i[0]);
		Entry e = stall == null ? null : stall.entries.get((short) i[2]);
		itemBuyResult = e != null && e.item.uid == i[13] && e.price == i[14] ? buy(stall, (short) i[2], i[3]) : 1;
		vendorBuyState = 0;
	}

	/** 0 done, 1 waiting, 2 error. */
	public static int getVendorItemBuyState() {
		return vendorBuyState;
	}

	interface Match {
		boolean matches(Stack item);
	}

	/** Status (0 found, 1 search word too short), count, then each entry: stall, owner, owner's name, stall title,
	 * item id, crysta, count, attack, defense, refine, star, attributes (none), price. */
	static void search(Match match) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Stall stall : others.values()) {
			for (Entry e : stall.entries.values()) {
				if (!stall.banned && match.matches(e.item)) {
					found.add(new Object[] { stall, e });
				}
			}
		}
		Packet p = new Packet().s(0).s(found.size());
		for (Object[] f : found) {
			Stall stall = (Stall) f[0];
			Entry e = (Entry) f[1];
			Stack s = e.item;
			p.i(stall.id).i(stall.ownerId).str(stall.ownerName).str(stall.title).i(s.tid).i(s.cores[0]).i(s.cores[1])
					.s(s.count).s(s.attack).s(s.defense).b(s.refine).s(s.star).b(0).i(e.price);
		}
		searchResult = p.bytes();
		searchState = 0;
	}

	public static void getStallVendorSearchData(final String paramString) {
		log("getStallVendorSearchData", paramString);
		if (paramString == null || paramString.trim().length() == 0) {
			searchResult = new Packet().s(1).s(0).bytes();
			searchState = 0;
			return;
		}
		search(new Match() {
			@Override
			public boolean matches(Stack item) {
				return GameDatabase.item(item.tid).name.toLowerCase().contains(paramString.trim().toLowerCase());
			}
		});
	}

	public static void getStallVendorSearchDataWithItemID(final int[] paramArrayOfint) {
		log("getStallVendorSearchDataWithItemID", paramArrayOfint);
		search(new Match() {
			@Override
			public boolean matches(Stack item) {
				for (int id : paramArrayOfint) {
					if (id == item.tid) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Items whose star ability lies between the two values. */
	public static void getStallVendorSearchDataWithStarAbility(final int paramInt1, final int paramInt2) {
		log("getStallVendorSearchDataWithStarAbility", paramInt1, paramInt2);
		search(new Match() {
			@Override
			public boolean matches(Stack item) {
				return item.star >= paramInt1 && item.star <= paramInt2;
			}
		});
	}

	/** 0 done, 1 waiting, 2 error. */
	public static int getStallVendorSearchState() {
		return searchState;
	}

	public static byte[] getStallVendorSearchResult() {
		return searchResult;
	}
}
