// Part of the game server stand-in (see ShadowNativeConnection): the game database. The real game database
// (the native sqlite library with the downloaded bin.zip and product.zip tables) is not part of this project.
// This is its plain working form: a small in-memory table of a few items, skills, monsters, areas and
// production recipes, looked up by the ids the client asks for and answered in the layouts its parsers read.
package com.galnenia.iruna_alpha.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class GameDatabase {
	/** The requests that open, load or change the database, one line each (lookups, which the client makes
	 * every frame, are not logged). */
	public static List<String> requests = new ArrayList<String>();

	// The tables readBinDB loads (bin.zip and product.zip entries); the stand-in holds them in memory.
	private static final List<String> TABLES = Arrays.asList("NPCName", "Area", "Monster", "ItemMaster",
			"IslandItemMaster", "MonsterAttack", "SkillMaster", "SealItem", "SealSkill", "SealIslandItem",
			"ProductionGoods", "ProductionMaterial", "ProductionSkill", "ProductionType", "IslandMonster", "PetSkill");

	static final class ItemRow {
		int id, category, subType, rarity, price, level, attack, defense, stability, weight, iconId, flags;
		/** Use bits (ItemInventory: 0x1000000 a seed; a food type bit keeps it off that food list). */
		int rank;
		String name, comment;

		// Categories 0-2 and 5-7 always stack; others only with flag 0x40 (Item.isStackable).
		boolean stackable() {
			return category <= 2 || (category >= 5 && category <= 7) || (flags & 0x40) != 0;
		}
	}

	static final class SkillRow {
		int id, oldId, level, iconId, power, mpCost, range, castTime, cooldown, targetType, attribute, effectType, effectValue;
		String name, description;
	}

	// A monster or script object: id, level, name, 16 stats (maxHp ... dropGroup), description.
	static final class MonsterRow {
		int id, area, level;
		String name, description;
		int[] stats;
	}

	static final class RecipeRow {
		int id, type, level, goodsId, goodsCount, penalty, maxRate;
		boolean plural, upgrade;
		int[][] materials, skills;
	}

	static final Map<Integer, ItemRow> items = new LinkedHashMap<Integer, ItemRow>();
	static final Map<Integer, ItemRow> islandItems = new LinkedHashMap<Integer, ItemRow>();
	static final Map<Integer, SkillRow> skills = new LinkedHashMap<Integer, SkillRow>();
	/** The skills each job learns, by job (0: a new character's). */
	static final Map<Integer, int[]> jobSkills = new LinkedHashMap<Integer, int[]>();
	static final List<MonsterRow> monsters = new ArrayList<MonsterRow>();
	static final List<MonsterRow> scriptObjects = new ArrayList<MonsterRow>();
	static final Map<Integer, int[][]> monsterAttacks = new LinkedHashMap<Integer, int[][]>();
	static final Map<Integer, String> areas = new LinkedHashMap<Integer, String>();
	static final Map<String, String> npcNames = new LinkedHashMap<String, String>();
	static final Map<Integer, MonsterRow> islandMonsters = new LinkedHashMap<Integer, MonsterRow>();
	static final Map<Integer, String> petSkills = new LinkedHashMap<Integer, String>();
	static final Map<Integer, RecipeRow> recipes = new LinkedHashMap<Integer, RecipeRow>();

	static {
		item(items, 1, "Potion", 0, 50, 0, 0, "Restores a little HP.");
		item(items, 2, "Herb", 2, 10, 0, 0, "A common herb.");
		item(items, 3, "Iron Ore", 2, 20, 0, 0, "Ore for smithing.");
		item(items, 1001, "Leather Cap", 36, 150, 0, 3, "A light cap.");
		item(items, 2001, "Crysta of Power", 6, 100, 5, 0, "A crysta that raises attack.");
		item(items, 3001, "Cloth Armor", 20, 400, 0, 10, "Simple armor.");
		item(items, 4001, "Short Sword", 19, 500, 30, 0, "A light sword.");
		item(items, 8011, "Crysta Extractor", 2, 200, 0, 0, "Takes a crysta out of equipment.");
		item(items, 9187, "Production Kit", 7, 0, 0, 0, "Needed for production.");
		item(items, 9195, "Strengthen Kit", 7, 0, 0, 0, "Needed to strengthen equipment.");
		item(items, 10001, "Support Ticket", 10, 0, 0, 0, "A premium item.");
		// No shop buys it (item flag 0x100000): the item menu offers to recycle it (ChargeItemMenu, RecycleMenu).
		item(items, 5001, "Old Badge", 1, 80, 0, 0, "A badge no shop buys.");
		items.get(5001).flags = 0x100000;
		// Its flags' top bit would lock naming island pets (island3.PetMenu).
		item(items, 9309, "Pet Name Card", 10, 0, 0, 0, "Names an island pet.");
		// Food an island pet eats (ItemInventory.getUsableItems lists 9225 while a pet is handled).
		item(items, 9225, "Pet Food", 2, 10, 0, 0, "Food for an island pet.");
		// A skill egg: an island pet that eats it learns pet skill 1 (IslandServer.SKILL_EGG_BASE + skill id).
		item(items, 70001, "Peck Egg", 2, 0, 0, 0, "Teaches an island pet Peck.");
		// An egg that hatches on the player's island into island monster 1 (IslandServer.EGG_BASE + monster id); a new
		// character has two (ItemServer.Holdings).
		item(items, 70021, "Chick Egg", 2, 0, 0, 0, "Hatches into a Chick on an island.");
		// Pays for a pet put into the pet storage (PetStorageScreen, IslandServer.DEPOSIT_TICKET).
		item(items, 10748, "Pet Deposit Ticket", 10, 0, 0, 0, "Stores an island pet.");
		// The course of an account without a paid course (GameSettings.fetchAccountId: 110000 and no course bits).
		item(items, 110000, "Basic Course", 10, 0, 0, 0, "No paid course.");
		item(islandItems, 50021, "Island Seed", 2, 30, 0, 0, "Grows on an island.");
		// Cultivation: a seed (rank 0x1000000: CultivationItemSelect lists it), a fertilizer (ItemInventory lists 9305
		// while a planter is open), and the planter, an island item whose category is the placed object's kind (40:
		// island.ItemInventory.useItem) and which names an empty planter in the planter list (CultivationManager.loadPlanters).
		item(items, 2101, "Herb Seed", 2, 20, 0, 0, "Grows herbs in a planter.");
		items.get(2101).rank = 0x1000000;
		item(items, 9305, "Fertilizer", 2, 30, 0, 0, "Makes a planter yield more.");
		item(islandItems, 55056, "Planter", 40, 0, 0, 0, "A planter to grow seeds in.");
		item(items, 55056, "Planter", 2, 0, 0, 0, "A planter to grow seeds in.");
		// The island a new character's first island slot holds (IslandServer.FIRST_ISLAND).
		item(islandItems, 60001, "Small Island", 2, 0, 0, 0, "A small island.");
		// An island a player can add to a slot (IslandListMenu lists island items 50001-50020).
		item(islandItems, 50002, "Sandy Island", 2, 0, 0, 0, "An island of sand.");
		// Something to put on an island (island2.IslandItemWindow, island.IslandManager2).
		item(islandItems, 50030, "Wooden Bench", 2, 0, 0, 0, "A bench to put on an island.");
		// A stall and a storage chest: the placed object's kind (31 stall, 30 storage) is the island item's category
		// (ItemInventory.useItem) and its rarity (PlacementStore, IslandItemWindow).
		item(islandItems, 50031, "Market Stall", 31, 0, 0, 0, "A stall to sell from.");
		islandItems.get(50031).rarity = 31;
		item(islandItems, 50032, "Storage Chest", 30, 0, 0, 0, "The island's storage.");
		islandItems.get(50032).rarity = 30;

		skill(101, 1, "Power Slash", 1, 150, 10, 1, "A strong slash.");
		skill(102, 2, "Heal", 2, 100, 20, 5, "Restores HP.");
		// The first job's skills, both active: attribute bit 0 lets the shortcut editor list them (ShortcutMenu.buildItemEntries).
		jobSkills.put(0, new int[] { 101, 102 });
		skills.get(101).attribute = skills.get(102).attribute = 1;
		// The kind of target (PlayerAvatar's target choice, TargetEffect.handleAction): 1 a monster, 7 the player itself.
		skills.get(101).targetType = 1;
		skills.get(102).targetType = 7;
		// The apostoria ignite the ignite shortcut casts (PlayerAvatar.tryApostoriaSkill).
		skill(7204, 7204, "Apostoria Ignite", 1, 0, 0, 0, "Ignites the apostoria.");

		// Monsters by (id, area): a field monster's code is area * 100 + id.
		monster(monsters, 1, CharacterServer.START_AREA, 1, "Green Slime", 50, "A weak slime.");
		monster(monsters, 2, CharacterServer.START_AREA, 3, "Horned Rabbit", 120, "A quick rabbit.");
		monster(monsters, 1, 300, 4, "Blue Slime", 150, "A slime of the plain.");
		monster(monsters, 2, 300, 5, "Wild Boar", 200, "A strong boar.");
		monster(scriptObjects, 1, CharacterServer.START_AREA, 1, "Signpost", 1, "A signpost.");
		monsterAttacks.put(1, new int[][] { { 1, 0, 10, 1, 0, 1, 2000, 0, 5, 10, 0, 0, 0, 100, 0 } });
		monsterAttacks.put(2, new int[][] { { 1, 0, 20, 1, 0, 1, 1500, 0, 10, 20, 0, 0, 0, 100, 0 } });
		// An area's map name, then its level after "/".
		areas.put(CharacterServer.START_AREA, "Port Town/1");
		areas.put(300, "Green Plain/3");
		areas.put(CharacterServer.SAVE_AREA, "Home Town/1");
		areas.put(265, "Waiting Room/1");   // where a warp waits while the target area's files download
		// NPC names by "map/npc".
		npcNames.put("200/npc01", "Merchant");
		islandMonsters.put(1, monster(null, 1, 0, 1, "Chick", 30, ""));
		petSkills.put(1, "Peck");

		// Recipe 1 makes a potion from two herbs; recipe 2 raises a sword's attack with three ores.
		recipe(1, 1, 1, 1, 1, true, false, new int[][] { { 2, 2 } });
		recipe(2, 1, 2, 4001, 1, false, true, new int[][] { { 4001, 1 }, { 3, 3 } });
	}

	private static void item(Map<Integer, ItemRow> table, int id, String name, int category, int price, int attack, int defense, String comment) {
		ItemRow row = new ItemRow();
		row.id = id;
		row.name = name;
		row.category = category;
		row.price = price;
		row.level = 1;
		row.attack = attack;
		row.defense = defense;
		row.iconId = id;
		row.comment = comment;
		table.put(id, row);
	}

	private static void skill(int id, int oldId, String name, int level, int power, int mpCost, int range, String description) {
		SkillRow row = new SkillRow();
		row.id = id;
		row.oldId = oldId;
		row.name = name;
		row.level = level;
		row.iconId = id;
		row.power = power;
		row.mpCost = mpCost;
		row.range = range;
		// Both in 100 ms units, as the client reads them (BattleEventHandler.calcCastTime, PlayerAvatar.tryAttackTarget).
		row.castTime = 5;
		row.cooldown = 10;
		row.description = description;
		skills.put(id, row);
	}

	private static MonsterRow monster(List<MonsterRow> table, int id, int area, int level, String name, int hp, String description) {
		MonsterRow row = new MonsterRow();
		row.id = id;
		row.area = area;
		row.level = level;
		row.name = name;
		row.description = description;
		// maxHp, maxMp, attack, defense, magicAttack, magicDefense, accuracy, evasion, critical,
		// attackSpeed, castSpeed, experience, element, race, size, dropGroup
		row.stats = new int[] { hp, 10, 5 * level, 2 * level, 3 * level, 2 * level, 10, 5, 1, 100, 100, 10 * level, 0, 0, 1, id };
		if (table != null) {
			table.add(row);
		}
		return row;
	}

	private static void recipe(int id, int type, int level, int goodsId, int goodsCount, boolean plural, boolean upgrade, int[][] materials) {
		RecipeRow row = new RecipeRow();
		row.id = id;
		row.type = type;
		row.level = level;
		row.goodsId = goodsId;
		row.goodsCount = goodsCount;
		row.plural = plural;
		row.upgrade = upgrade;
		row.materials = materials;
		row.skills = new int[][] { { type, level } };
		row.penalty = 0;
		row.maxRate = 95;
		recipes.put(id, row);
	}

	public static void reset() {
		requests.clear();
	}

	private static void log(String name, Object... args) {
		requests.add(ItemServer.line(name, args));
	}

	static ItemRow item(int id) {
		return items.get(id);
	}

	private static byte[] itemRecord(ItemRow row) {
		return new Packet().i(row.id).str(row.name).i(row.category).i(row.subType).i(row.rarity).i(row.price).i(row.level)
				.i(row.attack).i(row.defense).i(row.stability).i(row.weight).i(row.iconId).i(row.flags).i(row.rank).str(row.comment).bytes();
	}

	private static byte[] monsterRecord(MonsterRow row) {
		Packet p = new Packet().i(row.id).i(row.level).str(row.name);
		for (int v : row.stats) {
			p.i(v);
		}
		return p.str(row.description).bytes();
	}

	private static MonsterRow find(List<MonsterRow> table, int id, int area) {
		for (MonsterRow row : table) {
			if (row.id == id && row.area == area) {
				return row;
			}
		}
		return null;
	}

	public static byte[] GetDBAreaName(int areaNo) {
		String name = areas.get(areaNo);
		return name == null ? null : new Packet().str(name).bytes();
	}

	public static byte[] GetDBNPCName(String name, String file) {
		String npc = npcNames.get(name + "/" + file);
		return npc == null ? null : new Packet().str(npc).bytes();
	}

	// Recipes of one production type up to a level: count, then (recipe id, goods name) each.
	public static byte[] getProductRecipeData(int paramInt1, int paramInt2) {
		List<RecipeRow> found = new ArrayList<RecipeRow>();
		for (RecipeRow row : recipes.values()) {
			if (row.type == paramInt1 && row.level <= paramInt2) {
				found.add(row);
			}
		}
		Packet p = new Packet().i(found.size());
		for (RecipeRow row : found) {
			p.i(row.id).str(items.get(row.goodsId).name);
		}
		return p.bytes();
	}

	public static boolean getProductType(int paramInt) {
		RecipeRow row = recipes.get(paramInt);
		return row != null && row.upgrade;
	}

	public static boolean getProductPlural(int paramInt) {
		RecipeRow row = recipes.get(paramInt);
		return row != null && row.plural;
	}

	// [penalty, maximum success rate]
	public static int[] getProductProbability(int paramInt) {
		RecipeRow row = recipes.get(paramInt);
		return row == null ? new int[] { 0, 0 } : new int[] { row.penalty, row.maxRate };
	}

	public static int getProductGoodsID(int paramInt) {
		RecipeRow row = recipes.get(paramInt);
		return row == null ? 0 : row.goodsId;
	}

	public static byte[] getDBMonster(int paramInt1, int paramInt2) {
		MonsterRow row = find(monsters, paramInt1, paramInt2);
		return row == null ? null : monsterRecord(row);
	}

	private static byte[] skillRecord(SkillRow row) {
		return new Packet().i(row.id).str(row.name).i(row.level).i(row.iconId).i(row.power).i(row.mpCost).i(row.range)
				.i(row.castTime).i(row.cooldown).i(row.targetType).i(row.attribute).i(row.effectType).i(row.effectValue)
				.str(row.description).bytes();
	}

	public static byte[] getDBSkill(int paramInt) {
		SkillRow row = skills.get(paramInt);
		return row == null ? null : skillRecord(row);
	}

	public static byte[] getDBSkillByOldID(int paramInt) {
		for (SkillRow row : skills.values()) {
			if (row.oldId == paramInt) {
				return skillRecord(row);
			}
		}
		return null;
	}

	public static byte[] getDBItem(int paramInt) {
		ItemRow row = items.get(paramInt);
		return row == null ? null : itemRecord(row);
	}

	// Spawn group count (all attacks are in group 0), then the attack records of 15 ints each.
	public static byte[] getDBMonsterAttack(int paramInt) {
		int[][] attacks = monsterAttacks.get(paramInt);
		if (attacks == null) {
			return null;
		}
		Packet p = new Packet().i(1).i(attacks.length);
		for (int[] attack : attacks) {
			for (int v : attack) {
				p.i(v);
			}
		}
		return p.bytes();
	}

	public static byte[] getDBScriptObject(int paramInt1, int paramInt2) {
		MonsterRow row = find(scriptObjects, paramInt1, paramInt2);
		return row == null ? null : monsterRecord(row);
	}

	public static byte[] getDBIslandItem(int paramInt) {
		ItemRow row = islandItems.get(paramInt);
		return row == null ? null : itemRecord(row);
	}

	public static byte[] getPetSkillName(int paramInt) {
		String name = petSkills.get(paramInt);
		return name == null ? null : new Packet().str(name).bytes();
	}

	// A live monster on the field by its instance id; the field (FieldServer) keeps them.
	public static byte[] getMonster(int paramInt) {
		return FieldServer.monsterRecord(paramInt);
	}

	public static int getRecipeLevel(int paramInt) {
		RecipeRow row = recipes.get(paramInt);
		return row == null ? 0 : row.level;
	}

	// Name, then level and 13 stats (maxHp ... experience, element). An unknown id gives an empty
	// record, which the parser reads as a blank pet.
	public static byte[] getIslandMonsterData(int paramInt) {
		MonsterRow row = islandMonsters.get(paramInt);
		if (row == null) {
			return new byte[0];
		}
		Packet p = new Packet().str(row.name).i(row.level);
		for (int i = 0; i < 13; i++) {
			p.i(row.stats[i]);
		}
		return p.bytes();
	}

	// 0 when the entry names a table the database holds.
	public static int readBinDB(String fileName, String dataNeeded) {
		log("readBinDB", fileName, dataNeeded);
		String table = dataNeeded.substring(dataNeeded.lastIndexOf('/') + 1).replace(".bin", "");
		return TABLES.contains(table) ? 0 : 1;
	}

	public static int readDB(String fileName) {
		log("readDB", fileName);
		return fileName.endsWith(".db") ? 0 : 1;
	}

	// The given SQL (the downloaded tables and the premium item list) is kept in the log only: the
	// in-memory tables above are what the lookups read.
	public static int useSQL(String query) {
		log("useSQL", query);
		return 0;
	}

	// An SQL LIKE pattern over item names: count, then (item id, name) for each match.
	public static byte[] searchItemName(String itemName) {
		StringBuilder regex = new StringBuilder();
		for (String part : itemName.split("((?<=[%_])|(?=[%_]))")) {
			regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
		}
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		List<ItemRow> found = new ArrayList<ItemRow>();
		for (ItemRow row : items.values()) {
			if (pattern.matcher(row.name).matches()) {
				found.add(row);
			}
		}
		Packet p = new Packet().i(found.size());
		for (ItemRow row : found) {
			p.i(row.id).str(row.name);
		}
		return p.bytes();
	}
}
