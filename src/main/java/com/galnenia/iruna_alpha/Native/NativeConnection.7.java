package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ark.Definition;
import com.galnenia.iruna_alpha.ark.DefinitionRegistry;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.RareDropTelop;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.CodeLabel;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.MonsterAttackInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Java side of the native bridge. Data arrives as byte arrays that are parsed with
 * DataInputStream, so every value is big-endian and each reader must read fields in exactly the
 * order and width the native side writes them, or every later field shifts.
 */
public class NativeConnection {
	private static int changeCount = 0;
	public static int loginSessionId = 0;
	private static String lastMessage = "";

	public static void loadMonsterAttacks(int i) {
		try {
			byte data[] = getDBMonsterAttack(i);
			// Null data loads nothing and reports nothing.
			if (data != null) {
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				MonsterManager monstermanager = MonsterManager.getInstance();
				// The first int goes to initSpawnGroups before the record count is read. Each
				// record is 15 ints, so a count of 2 is 4 + 4 + 120 = 128 bytes.
				monstermanager.initSpawnGroups(datainputstream.readInt());
				int k = datainputstream.readInt();
				for (int j = 0; j < k; j++) {
					MonsterAttackInfo monsterattackinfo = new MonsterAttackInfo();
					monsterattackinfo.attackId = datainputstream.readInt();
					monsterattackinfo.type = datainputstream.readInt();
					monsterattackinfo.power = datainputstream.readInt();
					monsterattackinfo.hitCount = datainputstream.readInt();
					monsterattackinfo.element = datainputstream.readInt();
					monsterattackinfo.range = datainputstream.readInt();
					monsterattackinfo.cooldown = datainputstream.readInt();
					monsterattackinfo.targetType = datainputstream.readInt();
					monsterattackinfo.damageMin = datainputstream.readInt();
					monsterattackinfo.damageMax = datainputstream.readInt();
					monsterattackinfo.heal = datainputstream.readInt();
					monsterattackinfo.statusId = datainputstream.readInt();
					monsterattackinfo.duration = datainputstream.readInt();
					monsterattackinfo.chance = datainputstream.readInt();
					monsterattackinfo.flags = datainputstream.readInt();
					monstermanager.addSpawnData(monsterattackinfo);
				}

				datainputstream.close();
				bytearrayinputstream.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			CrashReporter.reportException(exception);
		}
	}

	public static void login(String username, String password) {
		// Reuses the session only in login mode 1 with a nonzero session id. Otherwise it logs in
		// with the credentials.
		if (GameConfig.loginMode == 1 && loginSessionId != 0)
			loginRequest(loginSessionId);
		else
			customerLoginRequest(username, password);
	}

	private static void updateStatus(int argints[], int tmpstats[]) {
		PlayerAvatar playeravatar = PlayerAvatar.getInstance();
		ItemInventory iteminventory = ItemInventory.getInstance();
		int noatkarray[] = new int[4];
		noatkarray[0] = playeravatar.getEquipSlot2();
		noatkarray[1] = playeravatar.getEquipSlot0();
		noatkarray[2] = playeravatar.getEquipSlot1();
		noatkarray[3] = playeravatar.getEquipSlot5();
		// When a cooldown array exists it replaces all four equip values. Its indices 2, 0, 1 and
		// 5 map to the same positions as the slot getters above.
		if (PlayerAvatar.getInstance().getSkillCooldown() != null) {
			noatkarray[0] = PlayerAvatar.getInstance().getSkillCooldown()[2];
			noatkarray[1] = PlayerAvatar.getInstance().getSkillCooldown()[0];
			noatkarray[2] = PlayerAvatar.getInstance().getSkillCooldown()[1];
			noatkarray[3] = PlayerAvatar.getInstance().getSkillCooldown()[5];
		}
		// When the item in position 0 is not in the inventory, the definition for item 4001 is
		// used instead.
		Item item = iteminventory.findById(noatkarray[0]);
		if (item == null) {
			ItemData itemdata = getItem(4001);
			item = new Item(itemdata);
		}
		int itemtype = item.getCategory();
		// Only these four flag bits are merged into the category, and only for items without fixed
		// stats. For example, category 3 with flags 0x8001 gives 0x8003, and bit 0x1 is dropped.
		if (!item.isFixedStats()) {
			if ((item.getFlags() & 0x4000) != 0) {
				itemtype |= 0x4000;
			}
			if ((item.getFlags() & 0x8000) != 0) {
				itemtype |= 0x8000;
			}
			if ((item.getFlags() & 0x10000) != 0) {
				itemtype |= 0x10000;
			}
			if ((item.getFlags() & 0x80000) != 0) {
				itemtype |= 0x80000;
			}
		}
		// A null tmpstats selects the permanent calculation. Otherwise the temporary one fills
		// tmpstats.
		if (tmpstats == null)
			calsStatusWithItemUUID(noatkarray, argints, itemtype);
		else
			calcTmpStatus(noatkarray, argints, itemtype, tmpstats);
	}

	public static native int checkHttpState();
	public static native int checkMiniMailStatus();
	public static native int checkStorageStatus();
	public static native int checkIslandChargeItem(int i);
	public static native int checkResourceVersion();
	public static native void changeLoginState(int i);
	public static native void chatSay(String s);
	public static native void chatTell(String s, int i);
	public static native void chatGroup(String s);
	public static native void chatGuild(String s);
	public static native void chatParty(String s);
	public static native void chatShout(String s);
	public static native void chatTrade(String s);
	public static native void customerLoginRequest(String s, String s1);
	public static native void deleteAvatar(int i);
	public static native void deleteMiniMail(int i, String s);
	public static native void characterSelectRequest(int i);
	public static native void createAvatar(String name, int i, int j, int k, short s0, short s1, short s2, short s3, short s4, short s5);
	public static native void createAvatarAddFacetype(String name, int i, int j, int k, short s0, short s1, short s2, short s3, short s4, short s5, int l, int m);
	public static native int clientDataBinChecknet();
	public static native void clientDataBinInitialize();
	public static native void clientDataBinSave();
	public static native void clientDataBinLoad();
	public static native void closeConnectServer();
	public static native void closeDB();
	private static native void emotion(int i);
	public static native void eventStart(int i, int j, byte data[], int k);
	public static native void continuousEmotion(int i);
	private static native int checkExternalFiles(String paths[]);
	public static native void editStall(short s, int i, int j, int k);
	public static native void clearCramItemList();
	public static native void crystaAttach(int i, int j, int k);
	public static native void crystaExtract(int i, int j, int k);
	public static native int crystaCheck();
	public static native void equipChange(int i, int j, int k, int l, int m, int n, int o, int p);
	public static native void changeStorageName(int i, String s);
	public static native void blacklistList();
	public static native int blacklistAdd(int i, String s);
	public static native void blacklistErase(int i);
	public static native void friendInvite(int i);
	public static native void friendRemove(int i);
	public static native void friendJoin(int i);
	public static native void friendNotJoin(int i);
	public static native void friendLaterJoin(int i);
	public static native void calsStatusWithItemUUID(int equipIds[], int itemUuids[], int itemType);
	public static native void calcTmpStatus(int equipIds[], int itemUuids[], int itemType, int tmpStatus[]);

	public static int readIntValue(DataInputStream datainputstream)
			throws IOException {
		return datainputstream.readInt();
	}

	public static Vector<CodeLabel> getProductRecipes(int i, int j) {
		Vector<CodeLabel> vector = new Vector<CodeLabel>();
		try {
			byte data[] = getProductRecipeData(i, j);
			// On any exception the returned vector holds the entries read so far, possibly none.
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			int l = datainputstream.readInt();
			for (int k = 0; k < l; k++) {
				int recipeId = datainputstream.readInt();
				String s = readString(datainputstream);
				// Sealed recipes are still fully read before being skipped, which keeps the stream
				// aligned for the next entry.
				if (!GameSettings.isSealRecipe(recipeId))
					vector.add(new CodeLabel(recipeId, s));
			}

		} catch (Exception exception) {
			CrashReporter.reportException(exception);
		}
		return vector;
	}

	public static void loadPlayerFigures() {
		// Stays -1 until the first id is read, so the crash note carries the most recently read
		// figure id only when there is one.
		int figureId = -1;
		try {
			byte data[] = getPlayerFigure();
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			// Every field of the record is read before any branch, so skipping the player's own
			// record or an unknown figure cannot misalign the next one.
			int j = datainputstream.readInt();
			for (int k = 0; k < j; k++) {
				figureId = datainputstream.readInt();
				String s = readString(datainputstream);
				int motionParam1 = datainputstream.readInt();
				int motionParam2 = datainputstream.readInt();
				int motionParam3 = datainputstream.readInt();
				int motionParam4 = datainputstream.readInt();
				short appearanceA = datainputstream.readShort();
				short appearanceB = datainputstream.readShort();
				short motionMode = datainputstream.readShort();
				short pendingState = datainputstream.readShort();
				int extraValue = datainputstream.readInt();
				int hasExtraValue = datainputstream.readInt();
				short grade = datainputstream.readShort();
				// The player's own record sets only name, appearance, grade and the optional stat.
				// The continue skips the figure lookup.
				if (PlayerAvatar.getInstance().getAvatarUuid() == figureId) {
					PlayerAvatar.getInstance().setName(s);
					PlayerAvatar.getInstance().setAppearance(appearanceA, appearanceB);
					PlayerAvatar.getInstance().setGrade(grade);
					if (hasExtraValue != 0)
						PlayerAvatar.getInstance().setStatValue(extraValue);
					continue;
				}
				Character character = FigureManager.getInstance().getFigure(figureId);
				if (character != null) {
					character.setName(s);
					character.setPendingState(pendingState);
					character.setMotionMode(motionMode);
					// The motion index is always one past the mode, for example mode 2 gives index
					// 3.
					character.setMotionIndex(motionMode + 1);
					character.setMotionParams(motionParam1, motionParam2, motionParam3, motionParam4);
					character.setMotionSpeed(appearanceA, appearanceB);
					character.setMotionLimitAlt(grade);
					character.markDirty(true);
					// pets always get a pet id chosen by their appearance
					if (character.isPet()) {
						switch (appearanceB) {
						case 1:
							extraValue = 24;
							break;

						case 2:
							extraValue = 83;
							break;

						case 3:
							extraValue = 33;
							break;

						default:
							extraValue = 24;
							break;
						}
						hasExtraValue = 1;
					}
					if (hasExtraValue != 0)
						character.setPetId(extraValue);
				}
			}

			datainputstream.close();
			bytearrayinputstream.close();
		} catch (IOException ioexception) {
			if (figureId != -1)
				CrashReporter.reportExceptionWithNote(ioexception, "roar " + figureId);
			else
				CrashReporter.reportException(ioexception);
		}
	}

	/**
	 * getIslandItem returns null while this count is 0.
	 */
	public static void setChangeCount(int changeCount) {
		NativeConnection.changeCount = changeCount;
	}

	// Reads an int length followed by that many UTF-8 bytes.
	public static String readString(DataInputStream datainputstream)
			throws IOException {
		int i = datainputstream.readInt();
		String s = "";
		// A zero or negative length yields an empty string and consumes no further bytes.
		if (i <= 0)
			s = "";
		else {
			byte data[] = new byte[i];
			datainputstream.read(data);
			s = new String(data, "utf8");
		}
		return s;
	}

	/**
	 * The layout is an int id, a string name, eleven ints and a string description. getIslandItem
	 * reads the same layout, so the two must change together.
	 */
	public static ItemData getItem(int i) {
		ItemData itemdata = null;
		try {
			byte data[] = getDBItem(i);
			if (data != null) {
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				ItemData loaded = new ItemData();
				loaded.id = datainputstream.readInt();
				loaded.name = readString(datainputstream);
				loaded.category = datainputstream.readInt();
				loaded.subCategory = datainputstream.readInt();
				loaded.rarity = datainputstream.readInt();
				loaded.price = datainputstream.readInt();
				loaded.level = datainputstream.readInt();
				loaded.attack = datainputstream.readInt();
				loaded.defense = datainputstream.readInt();
				loaded.stability = datainputstream.readInt();
				loaded.weight = datainputstream.readInt();
				loaded.iconId = datainputstream.readInt();
				loaded.flags = datainputstream.readInt();
				loaded.description = readString(datainputstream);
				datainputstream.close();
				bytearrayinputstream.close();
				// Assigned only after the whole record parsed, so a failed read returns null
				// rather than a partial item.
				itemdata = loaded;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			CrashReporter.reportException(exception);
		}
		return itemdata;
	}

	/**
	 * Each definition is an int id, three strings, ten shorts, a counted list of (string, int,
	 * short) events and a counted list of (string, short, short) properties. Any IOException
	 * returns null, never a partial registry.
	 */
	public static DefinitionRegistry getMissions() {
		DefinitionRegistry definitionregistry = null;
		try {
			byte data[] = getMissionData();
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			int i = datainputstream.readInt();
			definitionregistry = new DefinitionRegistry();
			for (int j = 0; j < i; j++) {
				int k = datainputstream.readInt();
				String s = readString(datainputstream);
				String s1 = readString(datainputstream);
				String s2 = readString(datainputstream);
				short values[] = new short[10];
				for (int l = 0; l < values.length; l++)
					values[l] = datainputstream.readShort();

				Definition definition = new Definition(k, s, s1, s2, values);
				int count = datainputstream.readInt();
				// Java evaluates arguments left to right, so the string, int and short are read in
				// stream order. Moving a read out of the call must keep that order.
				for (int m = 0; m < count; m++)
					definition.addEvent(readString(datainputstream),
							datainputstream.readInt(),
							datainputstream.readShort());

				count = datainputstream.readInt();
				for (int m = 0; m < count; m++)
					definition.addProperty(readString(datainputstream),
							datainputstream.readShort(),
							datainputstream.readShort());

				definitionregistry.add(definition);
			}

			datainputstream.close();
			bytearrayinputstream.close();
		} catch (IOException ioexception) {
			CrashReporter.reportException(ioexception);
			definitionregistry = null;
		}
		return definitionregistry;
	}

	public static ItemData getIslandItem(int i) {
		ItemData itemdata = null;
		// island items only exist in this id range
		if (i <= 50000 || i >= 70050)
			return null;
		try {
			// While the change count is 0, the native lookup is never called and the result is
			// null.
			if (changeCount != 0) {
				byte data[] = getDBIslandItem(i);
				if (data != null) {
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					ItemData loaded = new ItemData();
					loaded.id = datainputstream.readInt();
					loaded.name = readString(datainputstream);
					loaded.category = datainputstream.readInt();
					loaded.subCategory = datainputstream.readInt();
					loaded.rarity = datainputstream.readInt();
					loaded.price = datainputstream.readInt();
					loaded.level = datainputstream.readInt();
					loaded.attack = datainputstream.readInt();
					loaded.defense = datainputstream.readInt();
					loaded.stability = datainputstream.readInt();
					loaded.weight = datainputstream.readInt();
					loaded.iconId = datainputstream.readInt();
					loaded.flags = datainputstream.readInt();
					loaded.description = readString(datainputstream);
					datainputstream.close();
					bytearrayinputstream.close();
					itemdata = loaded;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			CrashReporter.reportExceptionWithNote(exception,
					"island item id = " + i);
		}
		return itemdata;
	}

	public static void loadEquipList() {
		try {
			byte data[] = getEquipList();
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			PlayerAvatar playeravatar = PlayerAvatar.getInstance();
			int i = datainputstream.readInt();
			for (int j = 0; j < i; j++) {
				int k = datainputstream.readInt();
				// Entry j goes to slot j. Entries past index 7 are read and dropped. A shorter
				// list leaves the remaining slots unchanged.
				switch (j) {
				case 0:
					playeravatar.setEquipSlot0(k);
					break;

				case 1:
					playeravatar.setEquipSlot1(k);
					break;

				case 2:
					playeravatar.setEquipSlot2(k);
					break;

				case 3:
					playeravatar.setEquipSlot3(k);
					break;

				case 4:
					playeravatar.setEquipSlot4(k);
					break;

				case 5:
					playeravatar.setEquipSlot5(k);
					break;

				case 6:
					playeravatar.setEquipSlot6(k);
					break;

				case 7:
					playeravatar.setEquipSlot7(k);
					break;
				}
			}

			datainputstream.close();
			bytearrayinputstream.close();
		} catch (IOException ioexception) {
			CrashReporter.reportException(ioexception);
		}
	}

	private static void applyItem(DataInputStream datainputstream)
			throws IOException {
		int i = datainputstream.readInt();
		ItemData itemdata = getItem(i);
		if (itemdata != null) {
			try {
				// The result is unused. A null name throws here, so it is reported and no telop
				// message is added.
				itemdata.name.equals("\u672A\u5B9F\u88C5");
			} catch (Exception exception) {
				CrashReporter.reportExceptionWithNote(exception,
						"ierrrare exception");
				return;
			}
			RareDropTelop.getInstance().addMessage(itemdata.name);
		}
	}

	public static String getAreaName(int i) {
		String s = "";
		try {
			byte data[] = GetDBAreaName(i);
			// Null means no entry. An empty string means an empty name or a read failure.
			if (data == null) {
				s = null;
			} else {
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				s = readString(datainputstream);
				datainputstream.close();
				bytearrayinputstream.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			CrashReporter.reportException(exception);
		}
		return s;
	}

	public static void loadMonsterPositions() {
		try {
			byte data[] = getMonsterPosition();
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			int i = datainputstream.readInt();
			for (int j = 0; j < i; j++) {
				int id = datainputstream.readInt();
				int x1 = datainputstream.readInt();
				int y1 = datainputstream.readInt();
				int x2 = datainputstream.readInt();
				int y2 = datainputstream.readInt();
				// Coordinates come first and the id last, unlike the stream order.
				MonsterManager.getInstance().addMonsterPosition(x1, y1, x2, y2, id);
			}

			datainputstream.close();
			bytearrayinputstream.close();
		} catch (IOException ioexception) {
			CrashReporter.reportException(ioexception);
		}
	}

	private static void showUpgradeResult(DataInputStream datainputstream)
			throws IOException {
		// Read as unsigned, so result ranges 0 to 255.
		int result = datainputstream.readByte() & 0xff;
		// The record is 26 bytes: byte, int, int, byte, short, two ints, two shorts, two bytes. It
		// is read in full even for stackable items.
		int j = datainputstream.readInt();
		int k = datainputstream.readInt();
		byte b = datainputstream.readByte();
		short s = datainputstream.readShort();
		int slots[] = new int[2];
		for (int l = 0; l < slots.length; l++)
			slots[l] = datainputstream.readInt();

		short attack = datainputstream.readShort();
		short defense = datainputstream.readShort();
		byte refineLevel = datainputstream.readByte();
		byte star = datainputstream.readByte();
		Item item = new Item(j, k, b, s);
		item.setStar((short) star);
		if (!item.isStackable()) {
			item.setSlots(slots);
			item.setAttack(attack);
			item.setDefense(defense);
			item.setRefineLevel(refineLevel);
		}
		// Nothing is shown, and no stat is set, unless the upgraded item is in the inventory.
		Item owned = ItemInventory.getInstance().findById(item.getSeed());
		if (owned != null) {
			StringBuilder stringbuilder = new StringBuilder();
			int gear;
			int armor;
			int weapon;
			// Weapon is checked before armor and headgear. Any other kind appends no result text,
			// so an empty line is posted on the chosen channel.
			if (owned.isWeapon()) {
				gear = 0;
				armor = 0;
				weapon = 1;
			} else if (owned.isArmor()) {
				gear = 0;
				armor = 1;
				weapon = 0;
			} else if (owned.isHeadgear()) {
				gear = 1;
				armor = 0;
				weapon = 0;
			} else {
				gear = 0;
				armor = 0;
				weapon = 0;
			}
			int success;
			int channel;
			// a result of 0 means the upgrade succeeded
			if (result == 0) {
				PlayerAvatar.getInstance().setDefStat(item.getSeed());
				success = 1;
				// A success posts on channel 11 and a failure on channel 8.
				channel = 11;
			} else {
				channel = 8;
				success = 0;
			}
			if (weapon != 0)
				if (success != 0)
					stringbuilder.append(ISFramework
							.getString("format_native_upgrade_weapon_success"));
				else
					stringbuilder
							.append(ISFramework
									.getString("format_native_upgrade_weapon_failed"));
			if (armor != 0)
				if (success != 0)
					stringbuilder.append(ISFramework
							.getString("format_native_upgrade_armor_success"));
				else
					stringbuilder
							.append(ISFramework
									.getString("format_native_upgrade_armor_failed"));
			if (gear != 0)
				if (success != 0)
					stringbuilder.append(ISFramework
							.getString("format_native_upgrade_additional_gear_success"));
				else
					stringbuilder
							.append(ISFramework
									.getString("format_native_upgrade_additional_gear_failed"));
			ChatLogView.getInstance().addMessage(channel, 0, stringbuilder.toString());
			String message = String.format(
					ISFramework.getString("format_native_get"),
					new Object[] { "<" + owned.getNameWithRefine() + ">" });
			// The line naming the item is always posted on channel 11, whatever the result.
			ChatLogView.getInstance().addMessage(11, 0, message);
		}
	}

	public static ItemData2 getApEntry(int i) {
		return loadSkill(i, false);
	}
}
