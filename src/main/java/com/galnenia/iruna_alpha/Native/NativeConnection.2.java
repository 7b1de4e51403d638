package com.galnenia.iruna_alpha.Native;
import android.os.SystemClock;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.BlacklistEntry;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.IntPair;
import com.galnenia.iruna_alpha.skill.ItemGroup;
import com.galnenia.iruna_alpha.skill.ItemGroupEntry;
import com.galnenia.iruna_alpha.skill.ItemGroupSlot;
import com.galnenia.iruna_alpha.skill.StorageInfo;
import com.galnenia.iruna_alpha.skill.MigrationCharacter;
import com.galnenia.iruna_alpha.skill.PetStatusData;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.effect.StampWindow;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.island3.Pet;
import com.galnenia.iruna_alpha.pet.PetEntry;
import com.galnenia.iruna_alpha.pet.PetStats;
import com.galnenia.iruna_alpha.pet.PetSummary;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.settings.ScreenState;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.island.ItemInfo;
import com.galnenia.iruna_alpha.input.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Static JNI bridge. The native methods send commands, and the Java helpers parse the big-endian
 * byte buffers the natives return. Parse failures are reported to CrashReporter, and whatever was
 * built so far is returned instead of being thrown.
 */
public class NativeConnection
{
	private static String lastMessage = "";
	
	public static void loadChargeItemList()
	{
		try
		{
			// Pending items are cleared first. If parsing throws, setPendingItems is never reached
			// and the pending list stays empty.
			ItemInventory.getInstance().clearPending();
			Vector<Item> pendingItems = new Vector();
			
			byte[] bytes = getChargeItemList();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			
			int size = dis.readInt();
			
			for (int i = 0; i < size; i++)
			{
				// The leading long is read and discarded to keep the stream aligned. Each record
				// is 14 bytes: long, int, short.
				dis.readLong();
				
				int itemId = dis.readInt();
				short slotCount = dis.readShort();
				
				ItemData data = getItem(itemId);
				Item item = new Item(itemId, 0, (byte)64, slotCount);
				// Items with no data are dropped. Of the rest, only category 10 is kept.
				if (data != null)
				{
					item.setItemId(data.itemId);
					item.setSeed(data.seed);
					item.setRarity(data.rarity);
					item.setSubType(data.subType);
					item.setCategory(data.category);
					item.setPrice(data.price);
					item.setRank(data.rank);
					
					if (item.getCategory() == 10) {
						pendingItems.add(item);
					}
				}
			}
			
			dis.close();
			bais.close();
			
			// Items from getAddedItems go after the parsed ones, so charge-list items come first.
			for (Item item : ItemInventory.getInstance().getAddedItems()) {
				pendingItems.add(item);
			}
			
			ItemInventory.getInstance().setPendingItems(pendingItems);
		}
		catch (Exception e)
		{
			CrashReporter.reportException(e);
		}
	}
	
	public static native void InitializeGroupChat();
	
	public static native void InitializeMigrationCharacter();
	
	public static native void InitializeMigrationStorage();
	
	public static native int InitializeStall();
	
	public static native void IslCheckImportPetStorage();
	
	public static native void IslImportPetStorage();
	
	public static native void IslandPetChangeTraining(int petId, char training);
	
	public static native void IslandPetDeposit(int petId, int slot);
	
	public static native void IslandPetPickup(int petId);
	
	public static native void ItemCramChange(int slotA, int slotB, int countA, int countB);
	
	public static native void ItemDispose(int itemIndex, short count);
	
	public static native void ItemLock(int itemIndex, byte locked);
	
	public static native void ItemSetInOrder();
	
	public static native void ItemStateInit();
	
	public static Vector<BlacklistEntry> getBlacklist()
	{
		Vector<BlacklistEntry> blacklist = new Vector();
		try
		{
			byte[] bytes = getblacklistList();
			// Null data gives an empty list. An IOException partway through returns the entries
			// parsed so far.
			if (bytes != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				
				int size = dis.readInt();
				for (int i = 0; i < size; i++)
				{
					BlacklistEntry entry = new BlacklistEntry();
					
					int id = dis.readInt();
					String characterName = readString(dis);
					entry.setEntry(id, characterName);
					
					blacklist.add(entry);
					
					HashMap<Integer, Character> figures = FigureManager.getInstance().getFigures();
					// Only figures loaded at this moment get label flag 8. Entries are added to
					// the list whatever the lookup finds.
					if (figures.get(Integer.valueOf(id)) != null) {
						figures.get(Integer.valueOf(id)).addLabelFlag((char)8);
					}
				}
			}
		}
		catch (IOException e)
		{
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		
		return blacklist;
	}
	
	public static void applyBanData()
	{
		try
		{
			byte[] bytes = getBanData();
			if (bytes != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				
				short sdcard = dis.readShort();
				short messaging = dis.readShort();
				// The flags are stored before hasAllFlags is checked, so the check sees the new
				// values.
				GameSettings.getInstance().setStatusFlags(sdcard, messaging);
				
				// Bit 0 of the first short alone decides whether update checks are disabled.
				if ((sdcard & 1) != 0) {
					GameSettings.disableUpdateCheck();
				}
				if (GameSettings.getInstance().hasAllFlags()) {
					GameSettings.getInstance().setState(ScreenState.STATE_STANDBY);
				}
			}
		}
		catch (IOException e)
		{
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
	}
	
	public static void beginShowing() {
		GameSettings.getInstance().setState(ScreenState.STATE_SHOWING);
		GameSettings.getInstance().addEvent(4, 0, 0, "");
	}
	
	public static native void LoadJNIStuff();
	
	public static void updateShowingState() {
		if (GameSettings.getInstance().getState() == ScreenState.STATE_SHOWING) {
			// While stage event 4 is still pending, return here so beginShowing does not queue a
			// second one.
			if (GameSettings.getInstance().hasStageEvent(4)) {
				return;
			}
			beginShowing();
		}
		else if (GameSettings.getInstance().getState() == ScreenState.STATE_CHECKED)
		{
			GameSettings.getInstance().setState(ScreenState.STATE_END);
		}
	}
	
	public static void handleLogoutTimer()
	{
		try
		{
			byte[] bytes = getLogoutTimer();
			if (bytes != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				
				int timer = dis.readInt();
				GameSettings.disableUpdateCheck();
				GameSettings.getInstance().setCounter(timer);
				// The timer value is placed in front of the first line. A timer of 30 gives "30"
				// followed by that text.
				ChatLogView.getInstance().addMessage(8, 0, timer + ISFramework.getString("native_logout_line_one"));
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("native_logout_line_two"));
			}
		}
		catch (IOException e)
		{
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
	}
	
	public static native void NativeMailInit();
	
	public static Vector<MigrationCharacter> getMigrationCharacters()
	{
		Vector<MigrationCharacter> list = new Vector();
		try
		{
			byte[] bytes = getMigrationCharacterList();
			if (bytes != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				
				int size = dis.readInt();
				// Each record is an int id, a string name, and then level and rank as shorts.
				for (int i = 0; i < size; i++)
				{
					int id = dis.readInt();
					
					String characterName = readString(dis);
					characterName = StringUtil.wrap(characterName, 0);
					
					short level = dis.readShort();
					short rank = dis.readShort();
					
					MigrationCharacter mc = new MigrationCharacter(id, characterName, level, rank);
					list.add(mc);
				}
			}
		}
		catch (IOException e)
		{
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		
		return list;
	}
	
	public static Character getMigrationCharacterStatus()
	{
		Character mc = new Character();
		try
		{
			byte[] bytes = getMigrationCharacterStatusData();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			
			int id = dis.readInt();
			String characterName = readString(dis);
			characterName = StringUtil.wrap(characterName, 0);
			
			int hp = dis.readInt();
			int hpMax = dis.readInt();
			int mp = dis.readInt();
			int mpMax = dis.readInt();
			
			// These reads follow stream order, not the argument order of setMotionData.
			short gender = dis.readShort();
			short weightClass = dis.readShort();
			
			short job = dis.readShort();
			short level = dis.readShort();
			
			short state = dis.readShort();
			
			// reset runs after every read has succeeded. If a read fails, a fresh, unreset
			// Character is returned.
			mc.reset();
			
			mc.setTargetId(id);
			mc.setAnimState(1, 0);
			mc.setMotionData(job, gender, weightClass, hp, hpMax, mp, mpMax, state);
			
			mc.setName(characterName);
			mc.setPendingState(level);
			
			dis.close();
			bais.close();
		}
		catch (IOException e)
		{
			CrashReporter.reportException(e);
		}
		return mc;
	}
	
	public static native void PetAccompany(int petId);
	
	public static native void PetAttack(int targetId);
	
	public static native void PetHeal(int targetId);
	
	public static native void PetRelease(int petId);
	
	public static native void PetReturn();
	
	public static native void PetSkillEgg(int petId, int itemId);
	
	public static native void PetSkillForget(int skillId);
	
	public static native void PickUpStragePetToHut(int storageIndex, int hutIndex);
	
	public static native void ProductInitialize();
	
	public static Vector<StorageInfo> getMigrationStorageList()
	{
		Vector<StorageInfo> list = new Vector();
		try
		{
			byte[] data = getMigrationStorageListData();
			if (data != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				int size = dis.readInt();
				// Each record is an int id, a string name and an int type.
				for (int i = 0; i < size; i++)
				{
					int id = dis.readInt();
					String name = readString(dis);
					int type = dis.readInt();
					
					StorageInfo storage = new StorageInfo(id, name, type);
					list.add(storage);
				}
			}
		}
		catch (IOException e)
		{
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		
		return list;
	}
	
	public static Vector<Item> getMigrationStorageItems()
	{
		Vector<Item> items = new Vector();
		try
		{
			byte[] bytes = getMigrationStorageItemData();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			
			int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				int id = dis.readInt();
				int type = dis.readInt();
				byte quantity = dis.readByte();
				short slotCount = dis.readShort();
				
				int[] slots = new int[2];
				for (int x = 0; x < slots.length; x++) {
					slots[x] = dis.readInt();
				}
				short attack = dis.readShort();
				short defense = dis.readShort();
				byte refine = dis.readByte();
				short star = dis.readShort();
				
				Item item = new Item(id, type, quantity, slotCount);
				item.setStar(star);
				
				ItemData data = getItem(id);
				item.setItemId(data.itemId);
				item.setSeed(data.seed);
				item.setCategory(data.category);
				item.setFlags(data.flags);
				
				if (!item.isStackable())
				{
					item.setSlots(slots);
					item.setAttack(attack);
					item.setDefense(defense);
					item.setRefineLevel(refine);
				}
				// Alcrysta items get their attack value even when stackable. The non-stackable
				// branch above covers all other items.
				if (item.isAlcrysta()) {
					item.setAttack(attack);
				}
				// Stackable items are split into stacks of at most 99
				if (item.isStackable()) {
					// Worked example: a slot count of 250 adds two copies of 99 first, then the
					// original with 52 left, so the list holds 99, 99, 52. Each copy is taken
					// after all fields are set, so every stack carries the same slots, attack and
					// star.
					while (item.getSlotCount() > 99)
					{
						Item itm = item.copy();
						itm.setSlotCount((short)99);
						item.setSlotCount((short)(item.getSlotCount() - 99));
						items.add(itm);
					}
				}
				items.add(item);
			}
		}
		catch (Exception e)
		{
			CrashReporter.reportException(e);
		}
		return items;
	}
	
	public static native void RequestBonusStatusFromServer();
	
	public static Vector<Integer> getProductSkills()
	{
		Vector<Integer> skills = new Vector();
		try
		{
			byte[] data = getProductSkillData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// Exactly six shorts are read, sign-extended into Integers. A failure leaves fewer
			// than six entries.
			for (int i = 0; i < 6; i++) {
				skills.add(Integer.valueOf(dis.readShort()));
			}
		}
		catch (Exception e)
		{
			CrashReporter.reportException(e);
		}
		
		return skills;
	}
	
	public static native void SendGuildNotice(String notice);
	
	public static native void SendLoopEmotionIDToServer(int emotionId);
	
	public static native void SendPetFeed(int[] itemIds);
	
	public static native void SendPetHatchOut(int eggId);
	
	public static native void SetClientScriptState(int state);
	
	public static native void SetDebugFlag(int type, int index, int value);
	
	public static native void SetFixCramItemUseFlag(int flag);
	
	public static native void ShiftPetHouse(int from, int to);
	
	public static native int StatusReset();
	
	public static ItemGroup getProductResult()
	{
		ItemGroup ig = new ItemGroup();
		try
		{
			byte[] data = getProductResultData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// The data is three header ints, then three int-count-prefixed sections: slots as
			// (start, end), pairs, then entries as (index, count, value). On failure the group is
			// returned partly filled.
			ig.totalCount = dis.readInt();
			ig.usedCount = dis.readInt();
			ig.maxCount = dis.readInt();
			
			int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				int index = dis.readInt();
				int count = dis.readInt();
				ItemGroupSlot itemGroupSlot = new ItemGroupSlot(ig);
				itemGroupSlot.start = index;
				itemGroupSlot.end = count;
				ig.slots.add(itemGroupSlot);
			}
			size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				int a = dis.readInt();
				int b = dis.readInt();
				IntPair pair = new IntPair(a, b);
				ig.pairs.add(pair);
			}
			size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				int index = dis.readInt();
				int count = dis.readInt();
				int value = dis.readInt();
				ItemGroupEntry entry = new ItemGroupEntry(ig);
				entry.index = index;
				entry.count = count;
				entry.value = value;
				ig.entries.add(entry);
			}
		}
		catch (Exception e)
		{
			CrashReporter.reportException(e);
		}
		return ig;
	}
	
	public static Boolean loadStampState()
	{
		try
		{
			byte[] bytes = getStampData();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			
			int h = dis.readShort();
			int m = dis.readShort();
			int active = dis.readByte();
			// readByte is signed, and only exactly 1 opens the window. Any other value, or any
			// failure, falls through and hides it.
			if (active == 1)
			{
				StampWindow.getInstance().init(new int[] { h, m });
				return Boolean.valueOf(true);
			}
		}
		catch (Exception e)
		{
			CrashReporter.reportException(e);
		}
		
		if (!StampWindow.getInstance().getHidden()) {
			StampWindow.getInstance().setHidden(Boolean.valueOf(true));
		}
		return Boolean.valueOf(false);
	}
	
	public static native void UnloadJNIStuff();
	
	public static void loadChargeIslandItems()
	{
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().clearIslandItems();
		Vector<ItemInfo> items = new Vector<ItemInfo>();
		Vector<ItemInfo> temp = new Vector<ItemInfo>();
		int pos = 0;
		int[] bytes = getChargeIslandItemList();
		// The int array is laid out as [count, id0, slots0, id1, slots1, ...]. A count of 2 needs
		// at least 5 elements.
		int count = bytes[pos++];
		for (int i = 0; i < count; i++)
		{
			int itemId = bytes[pos++];
			// The cast keeps only the low 16 bits of the slot value.
			short slotCount = (short)bytes[pos++];
			
			ItemData data = getIslandItem(itemId);
			ItemInfo item = new ItemInfo(itemId, 0, (byte)64, slotCount);
			
			if (data != null)
			{
				item.setCount(itemId);
				item.setSerial(data.itemId);
				item.setCount(data.seed);
				item.setHp(data.rarity);
				item.setMp(data.subType);
				item.setDef(data.category);
				item.setAtk(data.flags);
				item.setAgi(data.rank);
				item.setCost(data.cost);
				
				if (item.getLevel() > 0)
				{
					// The bounds are exclusive, so only ids 50001 to 50020 go to the temporary
					// list.
					if ((itemId > 50000) && (itemId < 50021)) {
						temp.add(item);
					} else {
						items.add(item);
					}
				}
			}
		}
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().setIslandItems(items);
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().setTemporaryItems(temp);
	}
	
	public static void logChargeIslandItems()
	{
		// Element 0 of the island list is the item count.
		int size = getChargeIslandItemList()[0];
		int state = getDebugComState();
		int len = getDebugChItemLen();
		// The Exception is never thrown. It only carries the note to the crash reporter.
		CrashReporter.reportExceptionWithNote(new Exception(), "IslChargeItem num = " + size + "  ComState = " + state + "  itemLen = " + len);
	}
	
	public static native void WildPetKeep();
	
	public static void loadChargeIslandItemsFiltered()
	{
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().clearIslandItems();
		Vector<ItemInfo> items = new Vector<ItemInfo>();
		Vector<ItemInfo> temp = new Vector<ItemInfo>();
		int pos = 0;
		int[] bytes = getChargeIslandItemList();
		int count = bytes[pos++];
		for (int i = 0; i < count; i++)
		{
			int itemId = bytes[pos++];
			short slotCount = (short)bytes[pos++];
			
			ItemData data = getIslandItem(itemId);
			ItemInfo item = new ItemInfo(itemId, 0, (byte)64, slotCount);
			
			if (data != null)
			{
				item.setCount(itemId);
				item.setSerial(data.itemId);
				item.setCount(data.seed);
				item.setHp(data.rarity);
				item.setMp(data.subType);
				item.setDef(data.category);
				item.setAtk(data.flags);
				item.setAgi(data.rank);
				item.setCost(data.cost);
				
				// This matches loadChargeIslandItems, except that hidden items are left out of
				// both lists.
				if (item.getLevel() > 0)
				{
					if ((itemId > 50000) && (itemId < 50021))
					{
						if (!item.isHidden()) {
							temp.add(item);
						}
					}
					else if (!item.isHidden()) {
						items.add(item);
					}
				}
			}
		}
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().setIslandItems(items);
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().setTemporaryItems(temp);
	}
	
	public static void waitForIslandState()
	{
		// Busy-waits until the island state is 0 or 2, giving up after 20 seconds
		double start = SystemClock.uptimeMillis();
		double now = start;
		// The clock is updated only after each state check, so the state is always checked at
		// least once, and once more after the timeout passes.
		while (getislandState() != 0 && getislandState() != 2 && !(now - start > 20000.0))
		{
			now = SystemClock.uptimeMillis();
		}
	}
	
	public static PetSummary getPetList()
	{
		PetSummary summary = new PetSummary();
		try
		{
			byte[] data = getPetListData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
			// The header is four shorts. Each pet record is an int, a short, a string and eleven
			// shorts.
			short hp = dis.readShort();
			short mp = dis.readShort();
			short maxHp = dis.readShort();
			short maxMp = dis.readShort();
			
			summary.stats = new PetStats(summary, hp, mp, maxHp, maxMp);
			
			int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				int id = dis.readInt();
				short petId = dis.readShort();
				String name = readString(dis);
				short level = dis.readShort();
				short exp = dis.readShort();
				// Affection is clamped at 0 before it goes into the growth calculation below.
				short affection = (short)Math.max(dis.readShort(), 0);
				
				short baseHpBonus = dis.readShort();
				short baseMpBonus = dis.readShort();
				short atkBonus = dis.readShort();
				short defBonus = dis.readShort();
				short matkBonus = dis.readShort();
				short mdefBonus = dis.readShort();
				short physResist = dis.readShort();
				short magicResist = dis.readShort();
				
				PetStatusData ps = getIslandMonsterInfo(petId);
				
				// Each stat is its bonus plus the growth term, truncated to short. The header hp
				// and mp were already handed to PetStats, so reusing these variables is harmless.
				hp = (short)(baseHpBonus + Pet.calcStat(ps.hpGrowth, level, affection));
				mp = (short)(baseMpBonus + Pet.calcStat(ps.mpGrowth, level, affection));
				atkBonus = (short)(atkBonus + Pet.calcStat(ps.atkGrowth, level, affection));
				defBonus = (short)(defBonus + Pet.calcStat(ps.defGrowth, level, affection));
				matkBonus = (short)(matkBonus + Pet.calcStat(ps.matkGrowth, level, affection));
				mdefBonus = (short)(mdefBonus + Pet.calcStat(ps.mdefGrowth, level, affection));
				
				// Every derived stat is floored at 1. For example, a bonus of -5 plus growth 3
				// gives -2, which is stored as 1. The resistances pass through unchanged.
				hp = (short)Math.max(hp, 1);
				mp = (short)Math.max(mp, 1);
				atkBonus = (short)Math.max(atkBonus, 1);
				defBonus = (short)Math.max(defBonus, 1);
				matkBonus = (short)Math.max(matkBonus, 1);
				mdefBonus = (short)Math.max(mdefBonus, 1);
				
				PetEntry entry = new PetEntry(summary, id, petId, name, level, exp, affection, hp, mp, atkBonus, defBonus, matkBonus, mdefBonus, physResist, magicResist);
				summary.entries.add(entry);
			}
		}
		catch (Exception e)
		{
			CrashReporter.reportException(e);
		}
		return summary;
	}
	
	/**
	 * This returns the signed byte, in the range -128 to 127.
	 */
	public static byte readByte(DataInputStream dis)
		throws IOException
	{
		return dis.readByte();
	}
}
