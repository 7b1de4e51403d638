// Part of the game server stand-in (see ShadowNativeConnection): the real game server is not part of this
// project. Islands, island pets and cultivation: each character's islands (four slots, the objects placed on
// them, their settings, who visits them), the pets living there and in storage, the pet that follows the
// character in the field, and the planters' plots. Plain in-memory state that the client's requests change
// and its getters read back. Every request settles at once (island state 0 done, 2 failed), so none of the
// client's busy-waits on the island state spins.
package com.galnenia.iruna_alpha.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IslandServer {
	/** What the client sent, one line a request (name and arguments); the host prints it. */
	public static List<String> requests = new ArrayList<String>();

	/** Island slots a character has, and the island item its first island is made of (a GameDatabase island item). */
	static final int SLOTS = 4;
	static final int FIRST_ISLAND = 60001;
	/** Ints per placed object, in PlacementColumn order: uuid, x, y, z (hundredths), rotation, mother, child; then its island item. */
	static final int RECORD = 8;
	/** Other islands listed a page (IslandStallScreen), and the most pages it shows. */
	static final int PAGE = 10, MAX_PAGES = 150;
	/** Own pets on an island (island3.PetManager), pets in storage (PetStorageScreen), the storage ticket item. */
	static final int MAX_PETS = 6, STORAGE_MAX = 100, DEPOSIT_TICKET = 10748;
	/** Eggs are bag items EGG_BASE + monster id (1..MAX_EGGS), among the items the island item window's egg tab lists
	 * (island.ItemInventory.loadSellItems: 70001 up to its maxItemId); skill eggs are items SKILL_EGG_BASE + pet skill id. */
	static final int EGG_BASE = 70020, MAX_EGGS = 20, SKILL_EGG_BASE = 70000;
	/** Islands a player adds to a slot are premium island items ISLAND_BASE + 1 .. ISLAND_BASE + MAX_ISLANDS. */
	static final int ISLAND_BASE = 50000, MAX_ISLANDS = 20;
	/** Island points: a new character's, a skill forgotten, a synthesis, and the level a synthesis needs. */
	static final int START_POINTS = 1000, FORGET_COST = 500, SYNTH_COST = 100, SYNTH_LEVEL = 10;
	/** Food types (PetFoodScreen.foodTypeFlags) and the mood bits its feeding message reads. */
	static final int[] FOOD_TYPES = { 1, 16, 256, 4096, 65536, 1048576 };
	static final int MOOD_NORMAL = 1, MOOD_ANGRY = 16, MOOD_HAPPY = 32;
	/** A pet's status flags (island3): out of any house, in a house, brought over from the earlier game. */
	static final int FREE = 0x1, IN_HOUSE = 0x2, IMPORTED = 0x20;
	/** A fed pet gets hungry again, a level (of 3) an hour of server time. */
	static final long HUNGER_MS = 3600000L;
	/** Love stays below 1000, the rate Pet.calcStat divides by. */
	static final int MAX_LOVE = 999;
	/** Waterings a plot needs to ripen, and what a ripe plot yields of the planted item (more with fertilizer). */
	static final int RIPE_LEVEL = 2, HARVEST_YIELD = 3, FERTILIZER_YIELD = 2;
	/** The placed object kind (island item category) of a planter. */
	static final int PLANTER = 40;
	/** Change flag bits (IslandScene): item list, a wild pet came or changed. */
	static final int CHANGED_ITEMS = 0x4, CHANGED_WILD_PET = 1 << 28;

	/** An island pet, in the record order island3.PetManager reads. */
	static class Pet {
		int id, monster, level = 1, love, stamina = 100, growth = 100, training, hunger = 2, mood = MOOD_NORMAL;
		int active = 1, tamed = 1, nameMode, flags, speed = 10, skill, exp;
		String name, skillName = "", skillDescription = "";
		int[] bonus = new int[6], effort = new int[6];
		/** The pet house (placed object uuid) it lives in, 0 none. */
		int house;
		/** Server time it last ate (or hatched). */
		long fedAt = LoginServer.serverTime;

		int hunger() {
			return (int) Math.min(3, hunger + (LoginServer.serverTime - fedAt) / HUNGER_MS);
		}

		Packet put(Packet p) {
			p.i(id).s(monster).str(name).s(level).s(love).s(stamina).s(growth).b(training).b(hunger()).b(mood).b(active)
					.b(tamed).b(nameMode).i(flags & ~(FREE | IN_HOUSE) | (house != 0 ? IN_HOUSE : FREE)).s(speed).s(skill).str(skillName).str(skillDescription);
			for (int v : bonus) {
				p.s(v);
			}
			for (int v : effort) {
				p.s(v);
			}
			return p;
		}
	}

	/** A planter's plot: the planter (placed object uuid) and island slot, its number, the item planted, waterings,
	 * kind (1 crop), yield, state (1 growing, 2 ripe) and flag (CultivationMenu: 1 it may be watered, 2 it may be harvested). */
	static class Plot {
		int uuid, island, slot, plantId, level, type = 1, count, state, flag;

		Packet put(Packet p, boolean withCount) {
			p.i(plantId).s(slot).s(level).s(type);
			if (withCount) {
				p.s(count);
			}
			return p.b(state).b(flag);
		}
	}

	/** A character's islands: the island item in each slot, the objects placed there, settings, visitors, pets,
	 * the pet storage, the plots, the harvest kept for the owner and the island points. */
	static class Island {
		int owner;
		String title, password = "";
		/** IslandSettingDialog: type 1 number limit, 2 party only, 3 friend only, 4 guild only; login limit. */
		short type = 1, maxLogins = 1, category, lastCode = -1, flag;
		/** Open to visitors (invite mode) or closed (creation mode). */
		boolean open;
		/** The login selection: own slot + other slot * 100. */
		short code = 101;
		final int[] items = { -1, -1, -1, -1 };
		final int[][] objects = new int[SLOTS][0];
		int slot;
		final Set<Integer> visitors = new LinkedHashSet<Integer>();
		final List<Pet> pets = new ArrayList<Pet>();
		final List<Pet> storage = new ArrayList<Pet>();
		final Map<Integer, Plot> plots = new LinkedHashMap<Integer, Plot>();
		final List<int[]> harvest = new ArrayList<int[]>();
		int points = START_POINTS, earned;
	}

	static final Map<Integer, Island> islands = new HashMap<Integer, Island>();
	/** The owner of the island the client is logged in to (0: the player's own), whose list it asked for. */
	static int owner, listOwner;
	/** Request states the client polls: island (0 done, 1 pending, 2 failed, 3 bag full), login error, island
	 * points, premium island items, pet house. */
	static int islandState, islandError, pointState, chargeState, houseState;
	/** 0 field, 1 field after a disconnect, 2 another's island, 3 own island (IslandLoginDialog). */
	static int islandMode;
	static byte[] otherList;
	static int nextPetId;
	/** Pet requests: the stored pet shown, the skill learned, the wild pet that changed, a pet that left, the last
	 * pet fed. */
	static int storedShown, newSkill, changedWild, petLeft, lastFed;
	/** The field pet: request slots (pet.PetManager: 0 list, 1 accompany, 2 attack, 3 damage, 4 instruct, 5 heal,
	 * 6 return, 7 hp/mp, 8 drop; 2 answer here), the pet following, its instruct. */
	static final int[] petStates = new int[9];
	static int accompany;
	static short[] instruct;
	/** Cultivation request slots (CultivationManager: 0 plots, 1 seeds, 3 water, 4 harvest, 5 destroy, 7 session;
	 * 2 answer here), the plot last changed and the last harvest. */
	static final int[] cultStates = new int[8];
	static Plot lastPlot;
	static final List<int[]> lastHarvest = new ArrayList<int[]>();

	static {
		reset();
	}

	public static void reset() {
		requests.clear();
		islands.clear();
		owner = listOwner = 0;
		islandState = islandError = pointState = chargeState = houseState = 0;
		islandMode = 0;
		otherList = null;
		nextPetId = 1;
		storedShown = newSkill = changedWild = petLeft = lastFed = 0;
		Arrays.fill(petStates, 0);
		petStates[0] = 2;
		accompany = 0;
		instruct = new short[4];
		Arrays.fill(cultStates, 0);
		lastPlot = null;
		lastHarvest.clear();
	}

	static void log(String name, Object... args) {
		LoginServer.record(requests, name, args);
	}

	static int me() {
		return CharacterServer.current == null ? 0 : CharacterServer.current.id;
	}

	/** The island the client is on: another's it logged in to, else the player's own. */
	static int owner() {
		return owner != 0 ? owner : me();
	}

	static boolean isOwner() {
		return me() != 0 && owner() == me();
	}

	static String name(int id) {
		String n = SocialServer.name(id);
		for (ShopServer.Stall s : ShopServer.others.values()) {
			if (n.length() == 0 && s.ownerId == id) {
				n = s.ownerName;
			}
		}
		return n;
	}

	/** The id of the owner's stall (ShopServer), 0 when it has none. */
	static int stall(int id) {
		for (ShopServer.Stall s : ShopServer.others.values()) {
			if (s.ownerId == id) {
				return s.id;
			}
		}
		return 0;
	}

	/** A character's islands, made with its first island when first asked for. Other players keep theirs open,
	 * for anyone, while they are online. */
	static Island island(int id) {
		Island is = islands.get(id);
		if (is == null) {
			is = new Island();
			is.owner = id;
			is.title = name(id) + "'s Island";
			is.items[0] = FIRST_ISLAND;
			SocialServer.Other other = SocialServer.other(id);
			if (other != null || stall(id) != 0) {
				is.open = other == null || other.online;
				is.maxLogins = 10;
			}
			islands.put(id, is);
		}
		return is;
	}

	static Island here() {
		return island(owner());
	}

	/** Settles a request: 0 done, or 2 failed with a line in the native error log. */
	static int done(boolean ok) {
		islandState = ok ? 0 : 2;
		if (!ok) {
			MiscServer.error("island request failed: " + (requests.isEmpty() ? "" : requests.get(requests.size() - 1)));
		}
		return islandState;
	}

	static Pet find(List<Pet> list, int id) {
		for (Pet p : list) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	static int ownPets(Island is) {
		int n = 0;
		for (Pet p : is.pets) {
			n += p.nameMode == 0 ? 1 : 0;
		}
		return n;
	}

	/** Takes one of a premium island item; false when the player has none. */
	static boolean takeIslandItem(int id) {
		for (int[] c : ItemServer.mine().islandChargeItems) {
			if (c[0] == id && c[1] > 0) {
				if (--c[1] == 0) {
					ItemServer.mine().islandChargeItems.remove(c);
				}
				return true;
			}
		}
		return false;
	}

	/** A player of the stand-in asks visitors of his island for a password (a test's call). */
	public static void lockIsland(int owner, String password) {
		island(owner).password = password;
	}

	public static void giveIslandItem(int id) {
		for (int[] c : ItemServer.mine().islandChargeItems) {
			if (c[0] == id) {
				c[1]++;
				return;
			}
		}
		ItemServer.mine().islandChargeItems.add(new int[] { id, 1 });
	}

	/** Takes one of the bag entry with this seed when it is one of the given items (tid range); its item id or 0. */
	static int takeFromBag(int uid, int minTid, int maxTid) {
		ItemServer.Stack s = ItemServer.find(ItemServer.bag(), uid);
		if (s == null || s.tid < minTid || s.tid > maxTid) {
			return 0;
		}
		ItemServer.move(ItemServer.bag(), null, uid, 1);
		ItemServer.changed(CHANGED_ITEMS);
		return s.tid;
	}

	// Going to an island, visiting, moving between one's islands

	/**
	 * Logs in to an owner's island. The player's own: type 2 opens it to visitors (invite mode), 1 keeps it
	 * closed (creation mode). Another's: refused (IslandMoveMenu.ERROR_MESSAGES) when there is no such island,
	 * it is closed, full, for the owner's party / friends / guild only, or the password differs.
	 */
	public static int islandLogin(int num, int num2, String val) {
		log("islandLogin", num, num2, val);
		int me = me();
		islandError = 0;
		if (me == 0) {
			islandError = 1;
		} else if (num == me) {
			leave();
			owner = me;
			island(me).open = num2 == 2;
		} else if (name(num).length() == 0) {
			islandError = 8;
		} else {
			Island is = island(num);
			if (!is.open) {
				islandError = 11;
			} else if (owner == num) {
				islandError = 7;
			} else if (logins(is) >= is.maxLogins) {
				islandError = 6;
			} else if (is.type == 2 && !sameParty(me, num)) {
				islandError = 3;
			} else if (is.type == 3 && !isFriend(me, num)) {
				islandError = 4;
			} else if (is.type == 4 && !sameGuild(me, num)) {
				islandError = 5;
			} else if (is.password.length() != 0 && !is.password.equals(val)) {
				islandError = 10;
			} else {
				leave();
				owner = num;
				is.visitors.add(me);
			}
		}
		if (islandError == 0) {
			listOwner = 0;
		}
		return done(islandError == 0);
	}

	/** Who is on an open island: its owner and the visitors (the login limit counts both). */
	static int logins(Island is) {
		return is.visitors.size() + 1;
	}

	static void leave() {
		if (owner != 0) {
			island(owner).visitors.remove(me());
		}
	}

	static boolean sameParty(int a, int b) {
		for (SocialServer.Party p : SocialServer.parties) {
			if (p.members.contains(a) && p.members.contains(b)) {
				return true;
			}
		}
		return false;
	}

	static boolean isFriend(int a, int b) {
		List<Integer> list = SocialServer.friends.get(b);
		return list != null && list.contains(a);
	}

	static boolean sameGuild(int a, int b) {
		for (SocialServer.Guild g : SocialServer.guilds) {
			if (g.ranks.containsKey(a) && g.ranks.containsKey(b)) {
				return true;
			}
		}
		return false;
	}

	public static int getislandError() {
		return islandError;
	}

	public static int getislandState() {
		return islandState;
	}

	public static void resetislandState() {
		islandState = 0;
	}

	public static int GetIslandOwnerUUID() {
		return owner();
	}

	public static int getOwnerMode() {
		return isOwner() ? 1 : 0;
	}

	public static void setIslandMode(int mode) {
		log("setIslandMode", mode);
		islandMode = mode;
		if (mode == 0 || mode == 1) {
			leave();
			owner = 0;
		}
	}

	public static int getIslandMode() {
		return islandMode;
	}

	/** The owner moves to another of their islands (slot 1-4). */
	public static void islandMove(int num) {
		log("islandMove", num);
		Island is = here();
		boolean ok = isOwner() && num >= 1 && num <= SLOTS && is.items[num - 1] != -1;
		if (ok) {
			is.slot = num - 1;
		}
		done(ok);
	}

	/** An island item from the premium island items (the client lists ids 50001-50020 for this:
	 * NativeConnection.loadChargeIslandItems, IslandListMenu) goes into a slot; the island there before goes
	 * back to them (what is placed on the slot stays). */
	public static void islandAddIsland(short val, int count) {
		log("islandAddIsland", val, count);
		Island is = here();
		boolean ok = isOwner() && val >= 1 && val <= SLOTS && count > ISLAND_BASE && count <= ISLAND_BASE + MAX_ISLANDS && takeIslandItem(count);
		if (ok) {
			if (is.items[val - 1] != -1) {
				giveIslandItem(is.items[val - 1]);
			}
			is.items[val - 1] = count;
		}
		done(ok);
	}

	/** The island in a slot is taken down (not the last one): its item goes back, its objects and plots go. */
	public static void islandDestruct(short val) {
		log("islandDestruct", val);
		Island is = here();
		int left = 0;
		for (int id : is.items) {
			left += id != -1 ? 1 : 0;
		}
		boolean ok = isOwner() && val >= 1 && val <= SLOTS && is.items[val - 1] != -1 && left > 1;
		if (ok) {
			giveIslandItem(is.items[val - 1]);
			ItemServer.changed(CHANGED_ITEMS);
			is.items[val - 1] = -1;
			is.objects[val - 1] = new int[0];
			is.plots.values().removeIf(p -> p.island == val - 1);
			while (is.items[is.slot] == -1) {
				is.slot = (is.slot + 1) % SLOTS;
			}
		}
		done(ok);
	}

	/** Saves the login selection code: own slot + other slot * 100, both 1-4. */
	public static void islandFirstLoginSave(short val) {
		log("islandFirstLoginSave", val);
		boolean ok = isOwner() && val % 100 >= 1 && val % 100 <= SLOTS && val / 100 >= 1 && val / 100 <= SLOTS;
		if (ok) {
			here().code = val;
		}
		done(ok);
	}

	public static void GetislandList(int areaNo) {
		log("GetislandList", areaNo);
		boolean ok = name(areaNo).length() != 0;
		if (ok) {
			listOwner = areaNo;
		}
		done(ok);
	}

	/** Count and code, then each island: owner, objects placed on it, slot (1-4), island item. */
	public static byte[] getislandListfromNative() {
		Island is = island(listOwner != 0 ? listOwner : owner());
		Packet entries = new Packet();
		int n = 0;
		for (int i = 0; i < SLOTS; i++) {
			if (is.items[i] != -1) {
				entries.i(is.owner).i(is.objects[i].length / RECORD).s(i + 1).i(is.items[i]);
				n++;
			}
		}
		return ItemServer.join(new Packet().i(n).s(is.code).bytes(), entries.bytes());
	}

	public static void refreshIslandInfo() {
		log("refreshIslandInfo");
		done(me() != 0);
	}

	public static void refreshIslandObjects() {
		log("refreshIslandObjects");
		done(me() != 0);
	}

	public static void refreshIslandStatus() {
		log("refreshIslandStatus");
		done(me() != 0);
	}

	/** The island's items are ItemServer's premium island items; the client reloads its item list. */
	public static void getItemListinIsland() {
		log("getItemListinIsland");
		ItemServer.changed(CHANGED_ITEMS);
		done(me() != 0);
	}

	public static int islandGetChargeIslandItemServer() {
		log("islandGetChargeIslandItemServer");
		chargeState = me() != 0 ? 0 : 2;
		return chargeState;
	}

	public static int getislandChargeItemState() {
		return chargeState;
	}

	public static void resetislandChargeItemState() {
		chargeState = 0;
	}

	// Objects placed on the island

	/** The objects on the island the client is on, 7 ints each (PlacementColumn order). */
	public static int[] getislandObj() {
		Island is = here();
		return is.objects[is.slot].clone();
	}

	/** The owner saves what is placed on the current island: an object placed anew takes one of its island item out of
	 * the island items (refused when the player has none), one no longer there gives it back; plots of planters no longer
	 * there go. */
	public static int islandSaveObj(int[] vals) {
		log("islandSaveObj", vals);
		boolean ok = isOwner() && vals != null && vals.length % RECORD == 0;
		Island is = here();
		int[] old = is.objects[is.slot];
		List<Integer> taken = new ArrayList<Integer>();
		for (int r = 0; ok && r < vals.length; r += RECORD) {
			if (!placed(old, vals, r) && (ok = takeIslandItem(vals[r + RECORD - 1]))) {
				taken.add(vals[r + RECORD - 1]);
			}
		}
		if (!ok) {
			taken.forEach(IslandServer::giveIslandItem);
			return done(false);
		}
		for (int r = 0; r < old.length; r += RECORD) {
			if (!placed(vals, old, r)) {
				giveIslandItem(old[r + RECORD - 1]);
			}
		}
		is.objects[is.slot] = vals.clone();
		is.plots.values().removeIf(p -> p.island == is.slot && objectIndex(is, p.uuid) < 0);
		return done(true);
	}

	/** Whether the object of the record at r of objs (its uuid and island item) is among the records. */
	static boolean placed(int[] records, int[] objs, int r) {
		int i = indexIn(records, objs[r]);
		return i >= 0 && records[i * RECORD + RECORD - 1] == objs[r + RECORD - 1];
	}

	static boolean placedOnOwnIslands(int item) {
		for (int[] objs : island(me()).objects) {
			for (int r = 0; r + RECORD <= objs.length; r += RECORD) {
				if (objs[r + RECORD - 1] == item) {
					return true;
				}
			}
		}
		return false;
	}

	/** Another player puts one of their island items (a stall, say) on their island at cell x, z, the next uuid of
	 * theirs: a test's call plays them. */
	public static void placeOnIsland(int ownerId, int islandItem, int x, int z) {
		Island is = island(ownerId);
		int[] objs = is.objects[is.slot];
		is.objects[is.slot] = Arrays.copyOf(objs, objs.length + RECORD);
		System.arraycopy(new int[] { objs.length / RECORD + 1, x * 100, 0, z * 100, 0, 0, 0, islandItem }, 0, is.objects[is.slot], objs.length, RECORD);
	}

	static int objectIndex(Island is, int uuid) {
		return indexIn(is.objects[is.slot], uuid);
	}

	static int indexIn(int[] objs, int uuid) {
		for (int r = 0; r + RECORD <= objs.length; r += RECORD) {
			if (objs[r] == uuid) {
				return r / RECORD;
			}
		}
		return -1;
	}

	// Settings of the player's own island

	public static int islandGetSetting() {
		log("islandGetSetting");
		return done(me() != 0);
	}

	/** Title, type, login limit, category, password. */
	public static byte[] islandGetSettingData() {
		Island is = island(me());
		return new Packet().str(is.title).s(is.type).s(is.maxLogins).s(is.category).str(is.password).bytes();
	}

	/** Type, login limit, category, last code, flag; a title of 1-16 characters, a password of up to 4 digits. */
	public static int islandSaveSetting(short[] vals, String name, String admini) {
		log("islandSaveSetting", vals == null ? null : Arrays.toString(vals), name, admini);
		String password = admini == null ? "" : admini;
		boolean ok = me() != 0 && vals != null && vals.length >= 5 && name != null && name.length() >= 1 && name.length() <= 16
				&& vals[0] >= 1 && vals[0] <= 4 && vals[1] >= 1 && vals[1] <= 50 && password.matches("[0-9]{0,4}");
		if (ok) {
			Island is = island(me());
			is.title = name;
			is.type = vals[0];
			is.maxLogins = vals[1];
			is.category = vals[2];
			is.lastCode = vals[3];
			is.flag = vals[4];
			is.password = password;
		}
		return done(ok);
	}

	// Other islands (IslandStallScreen)

	/**
	 * Lists the other players' islands of a kind, a page (1-based) at a time: 1 open to anyone, 2 party only
	 * (of the player's party), 3 guild only (of its guild), 4 friend only (of its friends), 11 and 14 islands
	 * with a stall.
	 */
	public static int islandGetOtherList(char val, short val2) {
		log("islandGetOtherList", (int) val, val2);
		int me = me();
		Set<Integer> owners = new LinkedHashSet<Integer>();
		for (SocialServer.Other o : SocialServer.OTHERS) {
			owners.add(o.id);
		}
		for (ShopServer.Stall s : ShopServer.others.values()) {
			owners.add(s.ownerId);
		}
		List<Island> listed = new ArrayList<Island>();
		for (int id : owners) {
			Island is = island(id);
			boolean shown = val == 1 ? is.type == 1 : val == 2 ? is.type == 2 && sameParty(me, id)
					: val == 3 ? is.type == 4 && sameGuild(me, id) : val == 4 ? is.type == 3 && isFriend(me, id)
					: (val == 11 || val == 14) && stall(id) != 0;
			if (id != me && shown) {
				listed.add(is);
			}
		}
		int pages = Math.min(MAX_PAGES, Math.max(1, (listed.size() + PAGE - 1) / PAGE));
		int from = Math.min(listed.size(), Math.max(0, val2 - 1) * PAGE);
		List<Island> page = listed.subList(from, Math.min(listed.size(), from + PAGE));
		Packet p = new Packet().s(val).s(pages).i(page.size());
		for (Island is : page) {
			p.i(is.owner).i(stall(is.owner)).str(name(is.owner)).str(is.title).s(is.password.length() != 0 ? 1 : 0)
					.s(is.open ? 0 : 1).s(logins(is)).s(is.maxLogins);
		}
		otherList = p.bytes();
		return done(me != 0);
	}

	/** List kind, pages, count, then each island: owner, its stall (StallManager's index), owner name, title, password asked,
	 * closed, who is on it, login limit. */
	public static byte[] islandGetOtherListfromCus() {
		return otherList != null ? otherList : new Packet().s(0).s(1).i(0).bytes();
	}

	// Island points

	public static void sendIslandPointRequest() {
		log("sendIslandPointRequest");
		pointState = me() != 0 ? 0 : 2;
	}

	public static int getislandPointState() {
		return pointState;
	}

	public static void resetislandPointState() {
		pointState = 0;
	}

	/** The player's island points, and the points its harvests earned. */
	public static int[] getIslandPoint() {
		Island is = island(me());
		return new int[] { is.points, is.earned };
	}

	// Island pets

	public static byte[] getIslandPetListNative() {
		List<Pet> pets = here().pets;
		Packet p = new Packet().i(pets.size());
		for (Pet pet : pets) {
			pet.put(p);
		}
		return p.bytes();
	}

	/** A pet of the island the client is on or of the player's storage; null for an unknown id. */
	public static byte[] GetPetStatusData(int id) {
		Pet pet = find(here().pets, id);
		if (pet == null) {
			pet = find(island(me()).storage, id);
		}
		return pet == null ? null : pet.put(new Packet()).bytes();
	}

	/** An egg from the bag (the client sends its item id) hatches into the pet of its monster on the player's own island. */
	public static void SendPetHatchOut(int eggId) {
		log("SendPetHatchOut", eggId);
		Island is = here();
		int monster = eggId - EGG_BASE;
		ItemServer.Stack egg = ItemServer.findType(ItemServer.bag(), eggId);
		boolean ok = isOwner() && monster >= 1 && monster <= MAX_EGGS && ownPets(is) < MAX_PETS && egg != null && takeFromBag(egg.uid, eggId, eggId) != 0;
		if (ok) {
			is.pets.add(newPet(monster));
		}
		done(ok);
	}

	static Pet newPet(int monster) {
		Pet pet = new Pet();
		pet.id = nextPetId++;
		pet.monster = monster;
		GameDatabase.MonsterRow row = GameDatabase.islandMonsters.get(monster);
		pet.name = row != null ? row.name : "";
		return pet;
	}

	public static void PetRelease(int petId) {
		log("PetRelease", petId);
		Island is = here();
		Pet pet = find(is.pets, petId);
		boolean ok = isOwner() && pet != null && pet.nameMode == 0;
		if (ok) {
			is.pets.remove(pet);
			if (accompany == petId) {
				accompany = 0;
			}
		}
		done(ok);
	}

	/** The partner pet goes into the own pet: its bonus and effort stats add half of the partner's. */
	public static void sendPetSynthesize(int tabId, int consumePetId, short consumeItemId) {
		log("sendPetSynthesize", tabId, consumePetId, consumeItemId);
		Island is = here();
		Pet own = find(is.pets, tabId);
		Pet partner = find(is.pets, consumePetId);
		boolean ok = isOwner() && own != null && partner != null && own != partner && own.nameMode == 0 && partner.nameMode == 0
				&& own.level >= SYNTH_LEVEL && is.points >= SYNTH_COST;
		if (ok) {
			for (int i = 0; i < 6; i++) {
				own.bonus[i] += partner.bonus[i] / 2;
				own.effort[i] += partner.effort[i] / 2;
			}
			is.pets.remove(partner);
			is.points -= SYNTH_COST;
		}
		done(ok);
	}

	/** Training 0-6; a pet in training is no longer tamed. */
	public static void IslandPetChangeTraining(int petId, char training) {
		log("IslandPetChangeTraining", petId, (int) training);
		Pet pet = find(here().pets, petId);
		boolean ok = isOwner() && pet != null && training <= 6;
		if (ok) {
			pet.training = training;
			pet.tamed = 0;
		}
		done(ok);
	}

	/** A pet of the player's island or storage gets a name of 1-16 characters (and counts as imported no more). */
	public static void renamePet(int itemId, String name) {
		log("renamePet", itemId, name);
		Pet pet = find(island(me()).pets, itemId);
		if (pet == null) {
			pet = find(island(me()).storage, itemId);
		}
		boolean ok = me() != 0 && pet != null && name != null && name.length() >= 1 && name.length() <= 16;
		if (ok) {
			pet.name = name;
			pet.flags &= ~IMPORTED;
		}
		done(ok);
	}

	/**
	 * [pet, food seed, food type, n, n supplement seeds, n, n counts] (NativeConnection.sendPetFeed). The food
	 * and the supplements are taken from the bag. A hungry pet eats: love (more for its species' favourite
	 * food type), stamina and experience rise, supplements raise effort stats; a full one refuses and sulks.
	 */
	public static void SendPetFeed(int[] itemIds) {
		log("SendPetFeed", itemIds);
		Pet pet = itemIds != null && itemIds.length >= 5 ? find(here().pets, itemIds[0]) : null;
		int n = pet != null ? itemIds[3] : 0;
		boolean ok = pet != null && n >= 0 && itemIds.length >= 5 + 2 * n && ItemServer.find(ItemServer.bag(), itemIds[1]) != null;
		if (!ok) {
			done(false);
			return;
		}
		takeFromBag(itemIds[1], 0, Integer.MAX_VALUE);
		for (int i = 0; i < n; i++) {
			ItemServer.Stack s = ItemServer.find(ItemServer.bag(), itemIds[4 + i]);
			int count = Math.min(itemIds[5 + n + i], s == null ? 0 : s.count);
			if (count > 0) {
				pet.effort[s.tid % 6] += count;
				ItemServer.move(ItemServer.bag(), null, s.uid, count);
			}
		}
		pet.hunger = pet.hunger();
		pet.fedAt = LoginServer.serverTime;
		if (pet.hunger > 0) {
			boolean liked = itemIds[2] == FOOD_TYPES[pet.monster % FOOD_TYPES.length];
			pet.hunger--;
			pet.love = Math.min(MAX_LOVE, pet.love + (liked ? 5 : 2));
			pet.stamina = Math.min(100, pet.stamina + 20);
			pet.mood = MOOD_NORMAL | (liked ? MOOD_HAPPY : 0);
			pet.exp += 10;
			if (pet.exp >= pet.level * 20) {
				pet.exp -= pet.level * 20;
				pet.level++;
			}
		} else {
			pet.love = Math.max(0, pet.love - 1);
			pet.mood = MOOD_ANGRY;
		}
		pet.active = 0;
		lastFed = pet.id;
		done(true);
	}

	/** The wild pet last fed stays as the island owner's own pet. */
	public static void WildPetKeep() {
		log("WildPetKeep");
		Island is = here();
		Pet pet = find(is.pets, lastFed);
		if (isOwner() && pet != null && pet.nameMode != 0 && ownPets(is) < MAX_PETS) {
			pet.nameMode = 0;
			wildChanged(pet.id);
		}
	}

	static void wildChanged(int id) {
		changedWild = id;
		LoginServer.changeFlags |= CHANGED_WILD_PET;
	}

	public static int GetChangeWildPet() {
		return changedWild;
	}

	/** A pet that left the island on its own since the last poll (its id), else 0. */
	public static int getPetNetState() {
		int id = petLeft;
		petLeft = 0;
		return id;
	}

	/** A skill egg (a bag item SKILL_EGG_BASE + skill id) teaches the pet its skill. */
	public static void PetSkillEgg(int petId, int itemId) {
		log("PetSkillEgg", petId, itemId);
		Pet pet = find(here().pets, petId);
		int tid = isOwner() && pet != null ? takeFromBag(itemId, SKILL_EGG_BASE + 1, EGG_BASE) : 0;
		if (tid != 0) {
			pet.skill = tid - SKILL_EGG_BASE;
			String skillName = GameDatabase.petSkills.get(pet.skill);
			pet.skillName = skillName != null ? skillName : "";
			pet.skillDescription = "";
			newSkill = pet.skill;
		}
		done(tid != 0);
	}

	public static int getPetNewSkill() {
		return newSkill;
	}

	/** The pet forgets its skill for FORGET_COST island points. */
	public static void PetSkillForget(int skillId) {
		log("PetSkillForget", skillId);
		Island is = here();
		Pet pet = find(is.pets, skillId);
		boolean ok = isOwner() && pet != null && pet.skill != 0 && is.points >= FORGET_COST;
		if (ok) {
			pet.skill = 0;
			pet.skillName = pet.skillDescription = "";
			is.points -= FORGET_COST;
		}
		done(ok);
	}

	// Pet storage

	public static void GetPetStorageListRequest() {
		log("GetPetStorageListRequest");
		done(me() != 0);
	}

	/** Count, then each stored pet: id, name, level, monster, skill, imported. */
	public static byte[] GetPetStorageListFromNative() {
		List<Pet> storage = island(me()).storage;
		Packet p = new Packet().i(storage.size());
		for (Pet pet : storage) {
			p.i(pet.id).str(pet.name).s(pet.level).s(pet.monster).s(pet.skill).b((pet.flags & IMPORTED) != 0 ? 1 : 0);
		}
		return p.bytes();
	}

	public static void GetPetStorageStatus(int id) {
		log("GetPetStorageStatus", id);
		storedShown = id;
		done(find(island(me()).storage, id) != null);
	}

	/** The stored pet shown: love, stamina, growth rate, six bonus stats (zeros when none). */
	public static byte[] GetPetStorageStatusFromNative() {
		Pet pet = find(island(me()).storage, storedShown);
		Packet p = new Packet();
		if (pet == null) {
			for (int i = 0; i < 9; i++) {
				p.s(0);
			}
			return p.bytes();
		}
		p.s(pet.love).s(pet.stamina).s(pet.growth);
		for (int v : pet.bonus) {
			p.s(v);
		}
		return p.bytes();
	}

	/** An own pet of the player's island goes into storage, for a ticket (its seed) or, with 0, the fee
	 * (stored pets squared times 100). */
	public static void IslandPetDeposit(int petId, int slot) {
		log("IslandPetDeposit", petId, slot);
		Island is = here();
		Pet pet = find(is.pets, petId);
		int fee = is.storage.size() * is.storage.size() * 100;
		boolean ok = isOwner() && pet != null && pet.nameMode == 0 && is.storage.size() < STORAGE_MAX
				&& (slot != 0 ? takeFromBag(slot, DEPOSIT_TICKET, DEPOSIT_TICKET) != 0 : ItemServer.money() >= fee);
		if (ok) {
			if (slot == 0) {
				ItemServer.addMoney(-fee);
			}
			is.pets.remove(pet);
			pet.house = 0;
			is.storage.add(pet);
			if (accompany == petId) {
				accompany = 0;
			}
		}
		done(ok);
	}

	public static void IslandPetPickup(int petId) {
		log("IslandPetPickup", petId);
		done(pickUp(petId));
	}

	static boolean pickUp(int petId) {
		Island is = here();
		Pet pet = find(is.storage, petId);
		boolean ok = isOwner() && pet != null && ownPets(is) < MAX_PETS;
		if (ok) {
			is.storage.remove(pet);
			is.pets.add(pet);
		}
		return ok;
	}

	/** Pets of the earlier game: none are on this stand-in, so there is nothing to import. */
	public static void IslCheckImportPetStorage() {
		log("IslCheckImportPetStorage");
		done(me() != 0);
	}

	public static void IslImportPetStorage() {
		log("IslImportPetStorage");
		done(false);
	}

	public static short GetImportPerNum() {
		return 0;
	}

	public static short GetImportedPerNum() {
		return 0;
	}

	// Pet houses (placed objects a pet lives in)

	/** A stored pet comes out into a pet house on the player's island. */
	public static void PickUpStragePetToHut(int storageIndex, int hutIndex) {
		log("PickUpStragePetToHut", storageIndex, hutIndex);
		Island is = here();
		boolean ok = objectIndex(is, storageIndex) >= 0 && pickUp(hutIndex);
		if (ok) {
			moveIn(is, storageIndex, find(is.pets, hutIndex));
		}
		houseState = ok ? 0 : 2;
	}

	/** A pet of the island moves into the house (the one there moves out); pet 0 empties the house. */
	public static void ShiftPetHouse(int from, int to) {
		log("ShiftPetHouse", from, to);
		Island is = here();
		Pet pet = find(is.pets, to);
		boolean ok = isOwner() && objectIndex(is, from) >= 0 && (to == 0 || pet != null);
		if (ok) {
			moveIn(is, from, pet);
		}
		houseState = ok ? 0 : 2;
	}

	/** The pet (null: none) lives in the house from now on; the one there before moves out. */
	static void moveIn(Island is, int house, Pet pet) {
		for (Pet p : is.pets) {
			if (p.house == house) {
				p.house = 0;
			}
		}
		if (pet != null) {
			pet.house = house;
		}
	}

	public static int getPetHouseComState() {
		return houseState;
	}

	public static void resetPetHouseComState() {
		houseState = 0;
	}

	// The pet following the character in the field (pet.PetManager)

	public static void initializePet() {
		log("initializePet");
		accompany = 0;
		Arrays.fill(petStates, 0);
		petStates[0] = 2;
	}

	public static int getPetState(int paramInt) {
		return paramInt >= 0 && paramInt < petStates.length ? petStates[paramInt] : 0;
	}

	public static void setPetState(int itemsRemoved, int rel) {
		if (itemsRemoved >= 0 && itemsRemoved < petStates.length) {
			petStates[itemsRemoved] = rel;
		}
	}

	/** Instruct (attack action, magic rate, heal master rate, heal self rate), then the player's own pets: id,
	 * monster, name, level, experience, love, six bonus stats and two resistances (none). */
	public static byte[] getPetListData() {
		List<Pet> own = new ArrayList<Pet>();
		for (Pet pet : island(me()).pets) {
			if (pet.nameMode == 0) {
				own.add(pet);
			}
		}
		Packet p = new Packet().s(instruct[0]).s(instruct[1]).s(instruct[2]).s(instruct[3]).i(own.size());
		for (Pet pet : own) {
			p.i(pet.id).s(pet.monster).str(pet.name).s(pet.level).s(pet.exp).s(pet.love);
			for (int v : pet.bonus) {
				p.s(v);
			}
			p.s(0).s(0);
		}
		return p.bytes();
	}

	static Pet following() {
		return accompany == 0 ? null : find(island(me()).pets, accompany);
	}

	public static void PetAccompany(int petId) {
		log("PetAccompany", petId);
		Pet pet = find(island(me()).pets, petId);
		accompany = pet != null && pet.nameMode == 0 ? petId : 0;
		petStates[1] = 2;
	}

	public static int getAccompanyPet() {
		return accompany;
	}

	public static void PetReturn() {
		log("PetReturn");
		accompany = 0;
		petStates[6] = 2;
	}

	public static void updatePetInstruct(short ai, short healset, short power, short familyId) {
		log("updatePetInstruct", ai, healset, power, familyId);
		instruct = new short[] { ai, healset, power, familyId };
		petStates[4] = 2;
	}

	/** Damage, monster id, flags (0x4: log it) of the pet's last hit: the client never has the pet attack, so none. */
	public static byte[] getPetAttackDamageData() {
		return new Packet().i(0).i(0).s(0).bytes();
	}

	/** Damage the pet took: damage, pet id, extra, flags. No monster of the stand-in attacks pets, so none. */
	public static byte[] getPetDamageData() {
		return new Packet().i(0).i(0).i(0).s(0).bytes();
	}

	/** Amount and target of the pet's last heal: the client never has the pet heal, so none. */
	public static byte[] getPetHealData() {
		return new Packet().i(0).b(0).bytes();
	}

	/** HP/MP changes of the pet since the last read (hp, mp, pet id): only its heals change them, so none. */
	public static byte[] getPetHpMpChangeData() {
		return new Packet().i(0).bytes();
	}

	/** An item the pet found (none: monsters of the stand-in drop nothing). */
	public static int getPetDropItem() {
		return 0;
	}

	// Cultivation: plots of the planters placed on the island

	public static int getCultivationNetState(int paramInt) {
		return paramInt >= 0 && paramInt < cultStates.length ? cultStates[paramInt] : 0;
	}

	/** The client's request (1) is answered at once (2); it acknowledges with 0. */
	public static void setCultivationNetState(int ex1, int age) {
		if (age >= 0 && age < cultStates.length) {
			cultStates[age] = ex1 == 1 ? 2 : ex1;
		}
	}

	public static void requestCultivationData() {
		log("requestCultivationData");
		cultStates[0] = 2;
	}

	/** Plots of the island the client is on: [count, (slot, planted item, ripe 1 / growing 0)...]; while the player
	 * has a planter to place or one placed holds nothing, an empty one too (slot 0: a placed planter's slot is what it
	 * holds, nothing yet). */
	public static int[] getPlanterObjDataList() {
		List<Plot> plots = plotsHere();
		int planter = 0;
		for (int[] c : ItemServer.mine().islandChargeItems) {
			GameDatabase.ItemRow row = GameDatabase.islandItems.get(c[0]);
			planter = planter == 0 && row != null && row.category == PLANTER ? c[0] : planter;
		}
		int[] objs = here().objects[here().slot];
		for (int r = 0; r + RECORD <= objs.length; r += RECORD) {
			GameDatabase.ItemRow row = GameDatabase.islandItems.get(objs[r + RECORD - 1]);
			planter = planter == 0 && row != null && row.category == PLANTER && !here().plots.containsKey(objs[r]) ? row.id : planter;
		}
		if (planter != 0) {
			Plot empty = new Plot();
			empty.plantId = planter;
			plots.add(empty);
		}
		int[] r = new int[1 + plots.size() * 3];
		r[0] = plots.size();
		for (int i = 0; i < plots.size(); i++) {
			Plot p = plots.get(i);
			r[1 + i * 3] = p.slot;
			r[2 + i * 3] = p.plantId;
			r[3 + i * 3] = p.state == 2 ? 1 : 0;
		}
		return r;
	}

	static List<Plot> plotsHere() {
		Island is = here();
		List<Plot> r = new ArrayList<Plot>();
		for (Plot p : is.plots.values()) {
			if (p.island == is.slot) {
				r.add(p);
			}
		}
		return r;
	}

	/** Count, then each plot: planted item, slot, level, kind, yield, state, flag. */
	public static byte[] getCultivationInitDataList() {
		List<Plot> plots = plotsHere();
		Packet p = new Packet().i(plots.size());
		for (Plot plot : plots) {
			plot.put(p, true);
		}
		return p.bytes();
	}

	/** The plot last changed (an empty record when none). */
	public static byte[] getCultivationData() {
		return lastPlot != null ? lastPlot.put(new Packet(), false).bytes() : new Packet().i(0).s(0).s(0).s(0).b(0).b(0).bytes();
	}

	/**
	 * [planter uuid, seed's bag seed, fertilizer's bag seed or 0]: the owner plants one of the seed item in an
	 * empty planter placed on the island; a fertilizer raises the yield.
	 */
	public static void sendSeedsInfo(int[] i) {
		log("sendSeedsInfo", i);
		Island is = here();
		boolean ok = isOwner() && i != null && i.length >= 3 && objectIndex(is, i[0]) >= 0 && !is.plots.containsKey(i[0]);
		int tid = ok ? takeFromBag(i[1], 0, Integer.MAX_VALUE) : 0;
		if (tid != 0) {
			Plot p = new Plot();
			p.uuid = i[0];
			p.island = is.slot;
			p.slot = tid;   // the client keys a planter by the item planted (CultivationItemSelect, MapObject.refresh)
			p.plantId = tid;
			p.count = HARVEST_YIELD + (i[2] != 0 && takeFromBag(i[2], 0, Integer.MAX_VALUE) != 0 ? FERTILIZER_YIELD : 0);
			p.state = 1;
			p.flag = 1;
			is.plots.put(p.uuid, p);
			lastPlot = p;
		}
		cultStates[1] = 2;
	}

	/** A growing plot ripens after RIPE_LEVEL waterings. */
	public static void CultivationWatering(int areaNo) {
		log("CultivationWatering", areaNo);
		Plot p = isOwner() ? here().plots.get(areaNo) : null;
		if (p == null) {
			refuse(3);
			return;
		}
		if (p.state == 1) {
			p.level++;
			if (p.level >= RIPE_LEVEL) {
				p.state = 2;
				p.flag = 2;
			}
			lastPlot = p;
		}
		cultStates[3] = 2;
	}

	/** A request on a plot that doesn't exist is refused: it stays unanswered (1), and the client's wait runs out into
	 * its failure dialog. */
	static void refuse(int request) {
		cultStates[request] = 1;
		MiscServer.error("cultivation request on no plot: " + requests.get(requests.size() - 1));
	}

	/**
	 * A ripe plot yields its item (kept in the owner's harvest until taken) and one island point an item; the
	 * plot is empty again. The crops draw a wild pet to the island; the one drawn before that was not kept
	 * leaves.
	 */
	public static void CultivationHarvest(int areaNo) {
		log("CultivationHarvest", areaNo);
		Island is = here();
		Plot p = isOwner() ? is.plots.get(areaNo) : null;
		lastHarvest.clear();
		if (p == null) {
			refuse(4);
			return;
		}
		if (p.state == 2) {
			is.plots.remove(areaNo);
			lastHarvest.add(new int[] { p.plantId, p.count });
			addHarvest(is, p.plantId, p.count);
			is.points += p.count;
			is.earned += p.count;
			p.state = 0;
			p.flag = 1;
			lastPlot = p;
			for (Pet pet : new ArrayList<Pet>(is.pets)) {
				if (pet.nameMode != 0) {
					is.pets.remove(pet);
					petLeft = pet.id;
				}
			}
			Pet wild = newPet(1 + p.plantId % MAX_EGGS);
			wild.nameMode = 1;
			wild.tamed = 0;
			is.pets.add(wild);
			wildChanged(wild.id);
		}
		cultStates[4] = 2;
	}

	/** A harvest kept for the player (a test's "call" line: as if their planter had yielded it). */
	public static void giveHarvest(int itemId, int count) {
		addHarvest(island(me()), itemId, count);
	}

	static void addHarvest(Island is, int itemId, int count) {
		for (int[] h : is.harvest) {
			if (h[0] == itemId) {
				h[1] += count;
				return;
			}
		}
		is.harvest.add(new int[] { itemId, count });
	}

	public static void CultivationDestruction(int areaNo) {
		log("CultivationDestruction", areaNo);
		Plot p = isOwner() ? here().plots.remove(areaNo) : null;
		if (p == null) {
			refuse(5);
			return;
		}
		p.state = 0;
		lastPlot = p;
		cultStates[5] = 2;
	}

	/** What the last harvest yielded: count, then item id and count. */
	public static byte[] getHarvestList() {
		Packet p = new Packet().i(lastHarvest.size());
		for (int[] h : lastHarvest) {
			p.i(h[0]).s(h[1]);
		}
		return p.bytes();
	}

	/** The harvest kept for the player: count, then item id and count. */
	public static byte[] getCultivationHarvestItemData() {
		List<int[]> harvest = island(me()).harvest;
		Packet p = new Packet().i(harvest.size());
		for (int[] h : harvest) {
			p.i(h[0]).s(h[1]);
		}
		return p.bytes();
	}

	/** Count of a kept harvest item is taken (action 2: into the bag) or thrown away (action 1). */
	public static void setHarvestListUpdate(int questType, int setRange, byte xpcnt) {
		log("setHarvestListUpdate", questType, setRange, xpcnt);
		List<int[]> harvest = island(me()).harvest;
		for (int[] h : harvest) {
			int n = Math.min(h[1], setRange);
			if (h[0] == questType && n > 0) {
				h[1] -= n;
				if (xpcnt == 2 && GameDatabase.item(questType) != null) {
					ItemServer.give(ItemServer.bag(), questType, n);
					ItemServer.changed(CHANGED_ITEMS);
				}
				if (h[1] == 0) {
					harvest.remove(h);
				}
				break;
			}
		}
	}
}
