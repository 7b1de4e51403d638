package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.os.SystemClock;
import android.os.Environment;
import android.os.StatFs;
import android.util.SparseArray;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Menu.NoticeInfo;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.skill.GuildMember;
import com.galnenia.iruna_alpha.skill.GuildMemberList;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.PlayerData;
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
import com.galnenia.iruna_alpha.effect.StampWindow;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.island3.Pet;
import com.galnenia.iruna_alpha.pet.PetRecord;
import com.galnenia.iruna_alpha.pet.PetInstruct;
import com.galnenia.iruna_alpha.pet.PetData;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.settings.ScreenState;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.island.ItemInfo;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.Menu.MenuHelper;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.skill.SocialEntryList;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.pet.PetManager;
import com.galnenia.iruna_alpha.settings.ServerEnvironment;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.Menu.EntryList;
import com.galnenia.iruna_alpha.Menu.EntryRecord;
import com.galnenia.iruna_alpha.Menu.GuildMenu;
import com.galnenia.iruna_alpha.Menu.StatusMenu;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.pet.PetAttackDamage;
import com.galnenia.iruna_alpha.pet.PetHealInfo;
import com.galnenia.iruna_alpha.pet.PetHpMpChange;
import com.galnenia.iruna_alpha.skill.ActionList;
import com.galnenia.iruna_alpha.stall.StallData;
import com.galnenia.iruna_alpha.stall.StallManager;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.Menu.ExtraType;
import com.galnenia.iruna_alpha.Menu.IgniteCharge;
import com.galnenia.iruna_alpha.Menu.ParamType;
import com.galnenia.iruna_alpha.Menu.ScreenPosition;
import com.galnenia.iruna_alpha.Menu.SlotTable;
import com.galnenia.iruna_alpha.Menu.StatusLevels;
import com.galnenia.iruna_alpha.effect.IndexTable;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.ServerMessages;
import com.galnenia.iruna_alpha.ark.Definition;
import com.galnenia.iruna_alpha.ark.DefinitionRegistry;
import com.galnenia.iruna_alpha.effect.RareDropTelop;
import com.galnenia.iruna_alpha.skill.CodeLabel;
import com.galnenia.iruna_alpha.skill.MonsterAttackInfo;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.Menu.InviteHandler;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.effect.Effect2;
import com.galnenia.iruna_alpha.effect.EffectManager2;
import com.galnenia.iruna_alpha.effect.Fog;
import com.galnenia.iruna_alpha.monster.MonsterAction;
import com.galnenia.iruna_alpha.skill.Buff;
import com.galnenia.iruna_alpha.skill.ServerInfo;
import com.galnenia.iruna_alpha.skill.TradeList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.ArrayList;

public class NativeConnection {
    /**
     * Keyed by cid. False means the figure was in the latest position update. True means it was
     * missed once and will be removed on the next miss.
     */
    private static SparseBooleanArray enabledFlags = new SparseBooleanArray();
    private static int changeCount = 0;
	public static int avatarCatalogVersion = 1;

	public static int loginSessionId = 0;

    private static String lastMessage = "";
    private static int chatRepeatCount = 0;

    private static Vector<String> javaErrorLog;

    static {
        System.loadLibrary("sqlite");
        System.loadLibrary("unzip");
        System.loadLibrary("nativeSocket");
        javaErrorLog = new Vector<String>();
    }


    public static native void AdvanceTime(int minute);

    public static Vector<Integer> getServerValueList(){
        Vector<Integer> ret = null;
        try{
            byte[] buff  = getServerValue();
            if(buff != null){
                Vector<Integer> list = new Vector<Integer>();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buff);

                DataInputStream dis = new DataInputStream(byteStream);
                int listNum = dis.readInt();
                for(int i = 0; i < listNum; i++){
                    list.add(dis.readInt());
                }
                ret = list;
            }
        }catch(IOException e){
            com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            e.printStackTrace();
        }
        return ret;
    }

    public static void applyEventFlags(){
        try{
            byte[] buff  = getEventFlag();
            if(buff != null){
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buff);
                DataInputStream dis = new DataInputStream(byteStream);
                int listNum = dis.readInt();
                com.galnenia.iruna_alpha.ark.WarpController.getInstance().refreshState();
                com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().setCapacity(50);
                for(int i = 0; i < listNum; i++){
                    short id = dis.readShort();
                    short state = dis.readShort();
                    if(id == 2004)
                    {
                        com.galnenia.iruna_alpha.Menu.MenuManager.getInstance().setCurrentIndex(state);
                    }
                    else
                    {
                        com.galnenia.iruna_alpha.ark.WarpController.getInstance().setShortValue(id, state);
                    }
                }
                MotionManager.getInstance().refreshUnlocked();
            }
        }catch(IOException e){
            com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }

    public static native void BanAccept();

    public static void applyServerEventRequests(){
        try{
            byte[] buff  = getServerEventRequest();
            if(buff != null){
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buff);
                DataInputStream dis = new DataInputStream(byteStream);
                int listNum = dis.readInt();
                for(int i = 0; i < listNum; i++){
                    int areaNo = dis.readInt();
                    int scID = dis.readInt();
                    if( areaNo == com.galnenia.iruna_alpha.field.FieldMapManager.getInstance().getAreaId())
                    {
                        com.galnenia.iruna_alpha.ark.WarpController.getInstance().requestWarp(scID, areaNo);
                        Log.i("mytest","getServerEventRequestFromNative areano:"+areaNo+ " scid: "+scID);
                    }
                }
            }
        }catch(IOException e){
            com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }

    public static void applyGuildSkillChanges()
    {
        int changeFrag = guildSkillGetChangeFlag();
        if( (changeFrag & 0x0008) != 0 )
        {
            if( PlayerAvatar.getInstance().hasStatusFlag() )
            {
                ChatLogView.getInstance().addMessage(8, 0, "Received Guild Skill Information");
            }

            DataInputStream dis         = null;
            ByteArrayInputStream byteStream    = null;
            try
            {
                byte[] buff = getGuildSkillInformation();
                byteStream  = new ByteArrayInputStream(buff);
                dis         = new DataInputStream(byteStream);

                int guildLv         = dis.readInt();
                int guildExp        = dis.readInt();
                int guildPoint      = dis.readInt();
                int guildUseWinter  = dis.readInt();
                int guildUseSpring  = dis.readInt();
                int guildUseSummer  = dis.readInt();

                PlayerData.getInstance().setLevelAndExp(guildLv, guildExp);
                PlayerData.getInstance().setPointInfo(guildPoint, guildUseSpring, guildUseWinter, guildUseSummer);
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            }
            finally
            {
                try
                {
                    dis.close();
                    byteStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    com.galnenia.iruna_alpha.CrashReporter.reportException(e);
                }
            }

            double rate = 1.0d;
            int level = PlayerData.getInstance().getLevel();
            if ( PlayerData.getInstance().getLevel() == 100 )
            {
                rate = 1.0;
            }
            else
            {
                rate = ( ( double )( PlayerData.getInstance().getExp() ) ) /
                ( level * ( level * level * level ) + ( level * 25 * 2 + 100 ) - 51 );
            }
            PlayerData.getInstance().setExpRate(rate);

            com.galnenia.iruna_alpha.ark.WarpController.getInstance().clearGameFlag();
        }

        if( (changeFrag & 0x0010) != 0)
        {
            PlayerData.getInstance().setUpdated(true);
        }


        if( (changeFrag & 0x0004) != 0)
        {
            DataInputStream dis     = null;
            ByteArrayInputStream byteStream    = null;
            try
            {
                byte[] buff = getGuildSkillPortalInformation();
                byteStream  = new ByteArrayInputStream(buff);
                dis         = new DataInputStream(byteStream);

                int winterPortal = dis.readInt();
                int springPortal = dis.readInt();
                int summerPortal = dis.readInt();

                PlayerData.getInstance().setPortalLevels(winterPortal, springPortal, summerPortal);
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            }
            finally
            {
                try
                {
                    dis.close();
                    byteStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    com.galnenia.iruna_alpha.CrashReporter.reportException(e);
                }
            }
        }
        if( (changeFrag & 0x0020) != 0)
        {
            PlayerData.getInstance().setRankUpState(1);
        }
        else if( (changeFrag & 0x0040) != 0)
        {
            PlayerData.getInstance().setRankUpState(2);
        }
        if( (changeFrag & 0x0080) != 0)
        {
            PlayerData.getInstance().setLevelUpState(1);
        }
        else if( (changeFrag & 0x0100) != 0)
        {
            PlayerData.getInstance().setLevelUpState(2);
        }

        if( (changeFrag & 0x0200) != 0)
        {
            DataInputStream dis = null;
            ByteArrayInputStream byteStream = null;
            try
            {
                byte[] buff = getGuildLevelInformation();
                byteStream  = new ByteArrayInputStream(buff);
                dis         = new DataInputStream(byteStream);

                int level   = dis.readInt();
                int exp     = dis.readInt();

                PlayerData.getInstance().setLevelAndExp(level, exp);

                double rate = 1.0d;
                if ( PlayerData.getInstance().getLevel() != 100 )
                {
                    rate = ( ( double )( PlayerData.getInstance().getExp() ) ) /
                    ( level * ( level * level * level ) + ( level * 25 * 2 + 100 ) - 51 );

                }
                PlayerData.getInstance().setExpRate(rate);
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            }
            finally
            {
                try
                {
                    dis.close();
                    byteStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    com.galnenia.iruna_alpha.CrashReporter.reportException(e);
                }
            }
        }
    }

    public static native int GetIslandOwnerUUID();

    public static native byte[] GetDebugStatusData();

    public static Vector<Item> getGuildStorageItems()
    {
        Vector<Item> items = new Vector<Item>();
        Log.i("guildSkill","try の前 データひっぱってみる？");
        try
        {
            Log.i("guildSkill","データひっぱってみる？");
            byte[] buff = getGuildStorageItemData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buff);
            DataInputStream dis = new DataInputStream(byteStream);

            int itemNum = dis.readInt();

            for ( int i = 0; i < itemNum; ++i )
            {
                int typeId      = dis.readInt();
                int originId    = dis.readInt();
                byte level      = dis.readByte();
                short count     = dis.readShort();
                int[] slots     = new int[2];
                for ( int j = 0; j < slots.length; ++j )
                {
                    slots[j] = dis.readInt();
                }
                short power     = dis.readShort();
                short defense   = dis.readShort();
                byte damage     = dis.readByte();
                short endureVal = dis.readShort();

                Item item = new Item( typeId, originId, level, count );
                item.setStar( endureVal );

                com.galnenia.iruna_alpha.skill.ItemData data = com.galnenia.iruna_alpha.Native.NativeConnection.getItem( typeId );
                item.setName( data.name );
                item.setComment( data.comment );
                item.setCategory( data.category );
                item.setFlags( (byte) data.flags );
                item.setPrice( data.price );
                if ( !item.isStackable() )
                {
                    item.setSlots( slots );
                    item.setAttack( power );
                    item.setDefense( defense );
                    item.setRefineLevel( damage );
                }

                if ( item.isAlcrysta() )
                {
                    item.setAttack( power );
                }

                // stacks above 99 are split into stacks of 99
                if ( item.isStackable() && item.getSlotCount() > 99 )
                {
                    while( item.getSlotCount() > 99 ) {
                        Item item2 = item.copy();
                        item2.setSlotCount( ( short )( 99 ) );
                        item.setSlotCount( ( short )( item.getSlotCount() - 99 ) );

                        items.add( item2 );
                    }
                }
                items.add( item );
            }
        }
        catch ( Exception e )
        {
            com.galnenia.iruna_alpha.CrashReporter.reportException(e);
        }
        return items;
    }

    public static void applyGuildMemberList()
    {
        DataInputStream dis         = null;
        ByteArrayInputStream byteStream    = null;
        try
        {
            GuildMemberList memberList = PlayerData.getInstance().getMemberList();
            HashMap<Integer, Character> characters = FigureManager.getInstance().getFigures();
            for ( int i = 0; i < memberList.getMembers().size(); i++ )
            {
                Character chara = characters.get( ( (GuildMember) memberList.getMembers().elementAt(i) ).getId() );
                if ( chara != null )
                {
                    chara.removeLabelFlag('\u0002');
                }
            }
            memberList.clear();

            byte[] buff = getGuildMemberList();
            byteStream  = new ByteArrayInputStream(buff);
            dis         = new DataInputStream(byteStream);

            int memberNum = dis.readInt();
            for ( int i = 0; i < memberNum; i++ )
            {
                int id            = dis.readInt();
                String name       = readString(dis);
                short memberLevel = dis.readShort();
                short memberJob   = dis.readShort();
                byte rank         = dis.readByte();
                memberList.addMember(id, name, memberLevel, memberJob, dis.readInt(), rank);
                if ( characters.get(id) != null )
                {
                    characters.get(id).addLabelFlag('\u0002');
                }
            }
            if ( memberList.getMembers().size() == 0 )
            {
                PlayerData.getInstance().clearGuild();
                WarpController.getInstance().clearGameFlag();
            }
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            com.galnenia.iruna_alpha.CrashReporter.reportException(e);
        }
        finally
        {
            try
            {
                dis.close();
                byteStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            }
        }

        if ( GameConfig.menuType == 1 )
        {
            if ( MenuScene2.getCurrentMenu() == 42 )
            {
                PlayerData.getInstance().refreshMemberMenu();
            }
        }
        else if ( MenuScene.getCurrentMenu() == 42 )
        {
            PlayerData.getInstance().refreshMemberMenu();
        }
    }

    public static void applyGuildInfo()
    {
        DataInputStream dis         = null;
        ByteArrayInputStream byteStream    = null;
        try
        {
            byte[] buff = getGuildInfomation();
            byteStream  = new ByteArrayInputStream(buff);
            dis         = new DataInputStream(byteStream);

            String guildName        = readString(dis);
            String guildLeaderName  = readString(dis);

            PlayerData.getInstance().setGuildName(guildName);
            PlayerData.getInstance().setLeaderName(guildLeaderName);
            PlayerData.getInstance().setGuildType(dis.readByte());
            PlayerData.getInstance().setScore(dis.readInt());
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            com.galnenia.iruna_alpha.CrashReporter.reportException(e);
        }
        finally
        {
            try
            {
                dis.close();
                byteStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                com.galnenia.iruna_alpha.CrashReporter.reportException(e);
            }
        }
    }

    private static native byte[] GetDBAreaName(int areaNo);

    private static native byte[] GetDBNPCName(String name, String file);

    public static native byte[] GetHateLogicalFromNative();

    public static native short GetImportPerNum();

    public static native short GetImportedPerNum();

    public static native byte[] GetErrorLogFromNative();

    public static native byte[] GetPetStatusData(int id);

	public static native int GetChangeWildPet();

    public static native byte[] GetPositionBuffUpdateListFromNative();

	public static native void GetPetStorageStatus(int id);

	public static native void GetPetStorageListRequest();

	public static native byte[] GetPetStorageStatusFromNative();

	public static native byte[] GetPetStorageListFromNative();

    public static native byte[] GetDisplayMessageFromServer();

	public static native byte[] GetServerBonusStatusFromNative();

	public static native int GetSkillChangeFlagFromNative();

    public static native void GetislandList(int areaNo);

    public static native void DisplayIslandEquip(boolean flag);

    public static native void FortuneStateReset();

	public static Vector<NoticeInfo> getMiniMailTitles(){
		final int MailMax = 60;
		Vector<NoticeInfo> ret = new  Vector<NoticeInfo>();

		try {
			byte[] buff  = getMiniMailTitleList();
			if(buff != null){
				boolean DataFlag = false;
				String ErrorLog = "mailErr ";
				ByteArrayInputStream byteStream = new ByteArrayInputStream(buff);
				DataInputStream dis = new DataInputStream(byteStream);
				int maxNum = dis.readInt();
				if(MailMax < maxNum )
				{
					maxNum = MailMax;
				}

				for(int i = 0; i < maxNum; i++){
					NoticeInfo tmp = new NoticeInfo();
					tmp.mailId = dis.readInt();
					tmp.title = readString(dis);
					tmp.label = readString(dis);
					tmp.sendDate = readString(dis);
					tmp.priority = (byte)(dis.readInt() & 0x000000ff);
					tmp.category = (byte)(dis.readInt() & 0x000000ff);
					tmp.index = i;
					// an unknown mail type is logged and shown as type 0
					if(tmp.priority >= 14
					|| tmp.priority < 0 ){
						DataFlag = true;
						ErrorLog = ErrorLog + tmp.mailId + ":" + tmp.priority + ",";
						tmp.priority = 0;
						tmp.title = "DATA ERROR";
					}
					ret.add(tmp);
				}
				if(DataFlag)
				{
					com.galnenia.iruna_alpha.CrashReporter.reportExceptionWithNote(new Exception(),ErrorLog);
				}
			}
		} catch (IOException e) {
			com.galnenia.iruna_alpha.CrashReporter.reportException(e);
			e.printStackTrace();
		}
		return ret;
	}

    public static native void AddMissionKillMonster(String id,int monsterId);

    public static native void CultivationWatering(int areaNo);

    public static native void CultivationDestruction(int areaNo);

    public static native void CultivationHarvest(int areaNo);

/**
 * Static JNI bridge. The native methods send commands, and the Java helpers parse the big-endian
 * byte buffers the natives return. Parse failures are reported to CrashReporter, and whatever was
 * built so far is returned instead of being thrown.
 */
	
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
					item.setName(data.name);
					item.setComment(data.comment);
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
				item.setFlags((byte) data.flags);
				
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
			
			int firstStampId = dis.readShort();
			int secondStampId = dis.readShort();
			int active = dis.readByte();
			// readByte is signed, and only exactly 1 opens the window. Any other value, or any
			// failure, falls through and hides it.
			if (active == 1)
			{
				StampWindow.getInstance().init(new int[] { firstStampId, secondStampId });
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
				item.setName(data.name);
				item.setSerial(data.itemId);
				item.setDescription(data.description);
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
				item.setName(data.name);
				item.setSerial(data.itemId);
				item.setDescription(data.description);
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
	
	public static PetData getPetList()
	{
		PetData summary = new PetData();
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
			
			summary.instruct = new PetInstruct(summary, hp, mp, maxHp, maxMp);
			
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
				// and mp were already handed to PetInstruct, so reusing these variables is harmless.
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
				
				PetRecord entry = new PetRecord(summary, id, petId, name, level, exp, affection, hp, mp, atkBonus, defBonus, matkBonus, mdefBonus, physResist, magicResist);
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

/*
 * Calls into the native layer and decodes the data it returns.
 */
	
	/* 起動位置読み込み */
	public static int loadStartPoint(int areaJson, byte data[])
	{
		// If the copy or the read below throws, the exception is reported and the caller's
		// areaJson is returned unchanged.
		int retval = areaJson;
		try{
			byte[] byteArray = getStartPoint();
			// 有効なマップがない場合のチェック
			if( byteArray == null ){
				// With no saved start point, areaJson is kept only when getDualBlowActive()
				// returns 1; otherwise the start falls back to area 200.
				if( !PlayerAvatar.getInstance().dualBlowActive ){
					retval = 200;//初期配置
				}
			}
			else
			{
				// data must be at least as long as byteArray, or the copy throws and areaJson is
				// returned.
				for( int i = 0 ; i < byteArray.length ; i++ ){
					data[i] = byteArray[i];
				}
				ByteArrayInputStream in = new ByteArrayInputStream( byteArray );
				DataInputStream dis = new DataInputStream(in);

				// The first four bytes are the area id, big-endian. An area that is not open falls
				// back to 200.
				int areaId = dis.readInt();
				if(GameSettings.isAreaOpen(areaId))
				{
					dis.close();
					in.close();
					retval = areaId;
				}
				else
				{
					dis.close();
					in.close();
					retval = 200;//初期配置
				}
			}
			
		}catch (Exception e) {
			CrashReporter.reportExceptionWithNote(e,"LoginError");
		}
		return retval;
	}

	public static int findProductRecipe(int id, int[] requires, TreeMap<Integer,Integer> itemList)
	{
		int sz = itemList.size();
		// Layout: id, six requires, entry count, then one key/value pair per entry. Two entries
		// give 8 + 2 * 2 = 12 ints.
		int recipeLen = 8 + sz * 2;
		int[] recipe = new int[recipeLen];
		
		int i = 0;
		int offset = 0;
		
		recipe[offset++] = id;
		
		// Only requires[0..5] are sent, so requires needs at least six elements.
		while( i < 6 ) {
			recipe[offset++] = requires[i];
			i++;
		}
		recipe[offset++] = sz;
		
		// TreeMap iteration puts the pairs in ascending key order.
		for( Map.Entry<Integer, Integer> n : itemList.entrySet()) {
			int k = n.getKey();
			int v = n.getValue(); 
			
			recipe[offset++] = k;
			recipe[offset++] = v;
		}

		int result = getProductRecipe(recipe);
		// A sealed recipe is reported to the caller as -1, the same as no match.
		if(GameSettings.isSealRecipe(result))
		{
			result = -1;
		}
		return result;
	}

	
	public static int prepareDownload(String[] urls, boolean keepUrl)
	{
		GameSettings settings = GameSettings.getInstance();
		int dlSize = settings.getDownloadSize(urls);
		
		try
		{
			File extPath = Environment.getExternalStorageDirectory();
			
			StatFs fsInfo = new StatFs(extPath.getAbsolutePath());
			long sdSize = (long) fsInfo.getBlockSize() * fsInfo.getAvailableBlocks();
			if( sdSize < dlSize)
			{
				// 再生成されるファイルは消す
				File bgmDir = new File( AppConstants.externalDataDir+"/bgm");
				File[] delFiles;

				delFiles = bgmDir.listFiles();
				if(delFiles != null)
				{
					for( int i = 0; i < delFiles.length; i++)
					{
						delFiles[i].delete();
					}
				}

				long freeSize = (long) fsInfo.getBlockSize() * fsInfo.getAvailableBlocks();
				CrashReporter.reportExceptionWithNote(new Exception("dlSize = "+dlSize),
						"sdSize = "+sdSize+", "+ freeSize);

				if (freeSize < 2000000L ) 
				{
					ISFramework.showMessage(ISFramework.getString("native_SDCapacity_decreases"));
				}
			}
		}catch(Exception e)
		{
			CrashReporter.reportExceptionWithNote(e,"sdSize Exception");
		}

		// 既存ファイルチェック
		checkExternalFiles(urls);
		
		int fileNum = getDownloadFileNum();
		if( fileNum > 0 ){
			ISFramework.getInstance().runOnUiThread(new DownloadTaskRunner(dlSize, keepUrl));
		}
		
		// dlSize is returned even when there is nothing to download and no task is started.
		return dlSize;
	}

	public static MonsterData loadMonster(int id, int lv)
	{
		MonsterData mns = null;

		try{
			byte[] mnsData = getDBMonster(id, lv);
			if(mnsData != null)
			{	
				ByteArrayInputStream in = new ByteArrayInputStream(mnsData);
				DataInputStream dis = new DataInputStream(in);
				
				mns = readEntry(dis);
				
				dis.close();
				in.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			CrashReporter.reportException(e);
		}
		
		return mns;
	}

	public static ItemData2 loadSkill(int id, boolean useSkillId)
	{
		ItemData2 item = null;
		try {

			byte[] itemData;
			if (useSkillId) {
				itemData = getDBSkillByOldID(id);
			} else {
				itemData = getDBSkill(id);
			}

			if (itemData != null) {
				ByteArrayInputStream in = new ByteArrayInputStream(itemData);
				DataInputStream dis = new DataInputStream(in);

				ItemData2 skillItem = new ItemData2();

				skillItem.setId(dis.readInt());
				skillItem.setName(readString(dis));
				skillItem.setLevel(dis.readInt());
				skillItem.setIconId(dis.readInt());
				// Power is still read here so the following fields stay aligned. Skill 7244 then
				// replaces it.
				skillItem.setPower(dis.readInt());
				// スキル7244は装備中アイテムの値を使う
				if( id == 7244 )
				{
					skillItem.setPower(ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot2()).getAttack());
				}
				
				// These reads must stay in the order the native record is laid out.
				skillItem.setMpCost(dis.readInt());
				skillItem.setRange(dis.readInt());
				skillItem.setCastTime(dis.readInt());
				skillItem.setCooldown(dis.readInt());
				skillItem.setTargetType(dis.readInt());
				skillItem.setAttribute(dis.readInt());
				skillItem.setEffectType(dis.readInt());
				skillItem.setEffectValue(dis.readInt());
				skillItem.setDescription(readString(dis));
				
				dis.close();
				in.close();
				
				// The learned level replaces the level read from the record; unlearned counts as 1.
				skillItem.setLevel(Math.max(com.galnenia.iruna_alpha.skill.SkillManager.getInstance().getSkillLevel(skillItem.getId()), 1));

				
				item = skillItem;
			}
		} catch (IOException e) {
			// Only IOException is caught here; other exceptions reach the caller.
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		return item;
	}
	
	public static BattleUnit getBattleUnit(int id)
	{
		return loadMonster(id, false);
	}
	
	public static String loadNpcName(String mapName, String npcName)
	{
		// Returns null when there is no entry and "" when decoding fails before a name is read.
		String ret = "";
		try{
			byte[] npcData = GetDBNPCName(mapName, npcName);

			if( npcData == null )
			{
				ret = null;
			}
			else
			{
				ByteArrayInputStream in = new ByteArrayInputStream(npcData);
				DataInputStream dis = new DataInputStream(in);
				
				ret = readString(dis);
				
				dis.close();
				in.close();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			CrashReporter.reportException(e);
		}
		return ret;
	}
	

/**
 * Decodes the batched server event buffer and turns each record into chat lines, floating damage
 * text, effects and player state changes. All members are static.
 */

   /**
    * Reads records until a zero code. Each record is an int code followed by a payload whose
    * layout is fixed per case. A case must read its whole payload even when it ends up showing
    * nothing, or the next code is read from the middle of this record. Codes with no case read no
    * payload. Any exception stops the batch, logs the last code read and drops the remaining
    * records.
    */
   public static void processServerMessage() {
      // Stays -1 in the error log if the failure happens before the first code is read.
      int code = -1;
      try {
         byte[] n = getServerMessage();
         ByteArrayInputStream bais = new ByteArrayInputStream(n);
         DataInputStream dis = new DataInputStream(bais);

         while(true) {
            code = readIntValue(dis);
            // Zero is the only terminator and the only path that closes the streams.
            if (code == 0) {
               dis.close();
               bais.close();
               break;
            }

            switch(code) {
            case 1: {
               int nItemId = readIntValue(dis);
               // This byte is read only to keep the stream aligned; its value is not used.
               readByte(dis);
               ItemData mc = getItem(nItemId);
               if (mc != null) {
                  try {
                     // throws when the item has no name; such items are reported and skipped
                     mc.name.equals("未実装");
                  } catch (Exception ex) {
                     CrashReporter.reportExceptionWithNote(ex, "ierr exception");
                     // This break leaves the switch, not the loop. The record is already fully
                     // read, so parsing goes on with the next code.
                     break;
                  }

                  String exContent = String.format(ISFramework.c("format_native_get"), "<" + mc.name + ">");
                  ChatLogView.getInstance().addMessage(11, 0, exContent);
               }
               break;
            }
            case 2: {
               ItemData mc2 = getItem(readIntValue(dis));
               if (mc2 != null) {
                  String exContent = String.format(ISFramework.c("format_native_use"), "<" + mc2.name + ">");
                  ChatLogView.getInstance().addMessage(11, 0, exContent);
               }
               break;
            }
            case 3: {
               int nItemId3 = readIntValue(dis);
               ItemData mc3 = getItem(nItemId3);
               if (mc3 != null) {
                  // The check runs before removeCramByType, so the wording reflects the inventory
                  // before the removal.
                  if (ItemInventory.getInstance().isFull()) {
                     String exContent = String.format(ISFramework.c("format_native_destroy"), "<" + mc3.name + ">");
                     ChatLogView.getInstance().addMessage(11, 0, exContent);
                  } else {
                     String exContent = String.format(ISFramework.c("format_native_throw"), "<" + mc3.name + ">");
                     ChatLogView.getInstance().addMessage(11, 0, exContent);
                  }

                  ItemInventory.getInstance().removeCramByType(mc3.itemId);
               }
               break;
            }
            case 4:
               showUpgradeResult(dis);
               break;
            case 5:
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_get_item"));
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_bag_full"));
               break;
            case 6: {
               // Several bits may be set at once. Each adds its own line, in the order of the
               // checks below rather than in bit order.
               int status0 = readIntValue(dis);
               String name = PlayerAvatar.getInstance().getName();
               if ((status0 & 1) != 0) {
                  String status = name + ISFramework.c("native_state_poizen");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 2) != 0) {
                  String status = name + ISFramework.c("native_state_paralysis");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               // Stun also clears an active BattleEventHandler, and posts the extra notice only
               // when one was active.
               if ((status0 & 8) != 0) {
                  String status = name + ISFramework.c("native_state_stan");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  if (BattleEventHandler.getInstance().active) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("format_skill_bunshin_eliminated"));
                     BattleEventHandler.getInstance().active = false;
                  }
               }

               if ((status0 & 16) != 0) {
                  String status = name + ISFramework.c("native_state_dark");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  // The extra notice needs a positive WarpController state value. The dark line
                  // itself is posted either way.
                  if (WarpController.getInstance().getStateCopy().getStateValue() > 0) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("format_skill_too_dark_to_use_bunshin"));
                  }
               }

               // Bits 128 and 256 post fixed text without the avatar name, and 256 uses channel 8
               // instead of 10.
               if ((status0 & 128) != 0) {
                  String status = ISFramework.c("native_absorb_tiredness");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 256) != 0) {
                  String status = ISFramework.c("native_tiredness");
                  ChatLogView.getInstance().addMessage(8, 0, status);
               }

               if ((status0 & 4096) != 0) {
                  String status = name + ISFramework.c("native_state_enervation");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 8192) != 0) {
                  String status = name + ISFramework.c("native_state_dizziness");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 16384) != 0) {
                  String status = name + ISFramework.c("native_state_bleed");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               // The char literal is promoted to int and masks a single flag bit like the numeric
               // masks. The same literal is used in cases 8, 10 and 12.
               if ((status0 & '耀') != 0) {
                  String status = name + ISFramework.c("native_state_terror");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 32) != 0) {
                  String status = name + ISFramework.c("native_state_burned");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  // Burn and freeze also play an effect, with the avatar's position as both source
                  // and target.
                  EffectManager.getInstance().addEffect(7026, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
               }

               if ((status0 & 64) != 0) {
                  String status = name + ISFramework.c("native_state_freeze");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  EffectManager.getInstance().addEffect(7015, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
               }
               break;
            }
            case 7: {
               // One amount is shared by every damage bit. With poison and burn both set, both
               // lines show the same value.
               int state = readIntValue(dis);
               int value = readIntValue(dis);
               String name7 = PlayerAvatar.getInstance().getName();
               if ((state & 1) != 0) {
                  String status7 = String.format(ISFramework.c("format_native_poison_damage"), name7, value);
                  ChatLogView.getInstance().addMessage(10, 0, status7);
                  DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -1022846, value, 0, (byte)1);
                  BalanceDebugMenu.getInstance().logAttack(-1, DamageKind.STATUS_AILMENT_DAMAGE, 1, false, value);
               }

               // Paralysis carries no amount, only a chat line.
               if ((state & 2) != 0) {
                  String status7 = name7 + ISFramework.c("native_in_paralysis");
                  ChatLogView.getInstance().addMessage(10, 0, status7);
               }

               if ((state & 32) != 0) {
                  String status7 = String.format(ISFramework.c("format_native_burning_damage"), name7, value);
                  ChatLogView.getInstance().addMessage(10, 0, status7);
                  DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -52686, value, 0, (byte)1);
                  EffectManager.getInstance().addEffect(7026, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
                  BalanceDebugMenu.getInstance().logAttack(-1, DamageKind.STATUS_AILMENT_DAMAGE, 32, false, value);
               }

               if ((state & 16384) != 0) {
                  String status7 = String.format(ISFramework.c("format_native_bleed_damage"), name7, value);
                  ChatLogView.getInstance().addMessage(10, 0, status7);
                  DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -7405568, value, 0, (byte)1);
                  BalanceDebugMenu.getInstance().logAttack(-1, DamageKind.STATUS_AILMENT_DAMAGE, 16384, false, value);
               }
               break;
            }
            case 8: {
               int state8 = readIntValue(dis);
               // Masked to 0..255. Zero selects the cured message for each bit, and any other
               // value selects the resisted one.
               int resistFlag = readByte(dis) & 255;
               String name8 = PlayerAvatar.getInstance().getName();
               if ((state8 & 1) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_poizen") : name8 + ISFramework.c("native_no_poizen");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 2) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_paralysis") : name8 + ISFramework.c("native_no_paralysis");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 8) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_stan") : name8 + ISFramework.c("native_no_stan");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 16) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_dark") : name8 + ISFramework.c("native_no_dark");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 4096) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_enervation") : name8 + ISFramework.c("native_no_enervation");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 8192) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_dizziness") : name8 + ISFramework.c("native_no_dizziness");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 16384) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_bleed") : name8 + ISFramework.c("native_no_bleed");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & '耀') != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_terror") : name8 + ISFramework.c("native_no_terror");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 32) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_burn") : name8 + ISFramework.c("native_no_burn");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 64) != 0) {
                  String status8 = resistFlag == 0 ? name8 + ISFramework.c("native_medicine_freeze") : name8 + ISFramework.c("native_no_freeze");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               // Bit 256 reports only in the nonzero form; there is no cured line for it.
               if ((state8 & 256) != 0 && resistFlag != 0) {
                  ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.c("native_immune_exhaustion"), name8));
               }
               break;
            }
            case 9: {
               int nSkillId = readIntValue(dis);
               // skillLevel is the level shown in results 0 and 3, and j selects the result.
               int skillLevel = readByte(dis) & 255;
               int j = readByte(dis) & 255;
               ItemData2 mc2 = getApEntry(nSkillId);
               if (mc2 != null) {
                  String status2 = "";
                  // 6 is used for success and 8 for the failure results.
                  int v_type = 6;
                  switch(j) {
                  case 0:
                     // skillname is scoped to the whole inner switch, so case 2 can reuse it. Case
                     // 2 assigns it before reading it, as Java requires.
                     String skillname = "<" + mc2.getName() + ">";
                     // Level 1 means newly learned; any other level reports a level-up.
                     status2 = skillLevel == 1 ? String.format(ISFramework.c("format_native_learn"), "<" + mc2.getName() + ">") : String.format(ISFramework.c("format_native_level_up"), "<" + mc2.getName() + ">");
                     v_type = 6;
                     break;
                  case 1:
                     status2 = ISFramework.c("native_cant_skill");
                     v_type = 8;
                     break;
                  case 2:
                     skillname = "<" + mc2.getName() + ">";
                     status2 = skillname + ISFramework.c("native_not_enough_level");
                     v_type = 8;
                     break;
                  case 3:
                     status2 = String.format(ISFramework.c("format_native_already_learn"), "<" + mc2.getName() + " Lv" + skillLevel + ">");
                     v_type = 8;
                     break;
                  case 4:
                     status2 = String.format(ISFramework.c("format_native_not_learn"), "<" + mc2.getName() + ">");
                     v_type = 8;
                     break;
                  case 5:
                     status2 = ISFramework.c("native_cant_learn_level");
                     v_type = 8;
                  }

                  // An unlisted j leaves the text empty and nothing is posted.
                  if (status2.length() > 0) {
                     ChatLogView.getInstance().addMessage(v_type, 0, status2);
                  }
               }
               break;
            }
            case 10: {
               int nUnitId = readIntValue(dis);
               int value1 = readIntValue(dis);
               // Falls back to loadAsset when the unit is not in MonsterManager. If both give
               // null, the record is still consumed, because every field was read above.
               BattleUnit unit = MonsterManager.getInstance().getMonster(nUnitId);
               if (unit == null) {
                  unit = getBattleUnit(nUnitId);
               }

               if (unit != null) {
                  String name1 = unit.getName();
                  if ((value1 & 1) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_poizen");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 2) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_paralysis");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 32) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_burned");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 8) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_stan");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 16) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_dark");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 4) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_drain");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 64) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_freeze");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 4096) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_enervation");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 8192) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_dizziness");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 16384) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_bleed");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & '耀') != 0) {
                     String status10 = name1 + ISFramework.c("native_state_terror");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }
               }
               break;
            }
            case 11: {
               int nUnitId1 = readIntValue(dis);
               int value2 = readIntValue(dis);
               // All five ints are read before the null check so the stream stays aligned when the
               // unit is unknown. Poison uses the first amount, burn the second and drain the
               // third.
               int nSourceHP1 = readIntValue(dis);
               int nSourceHP2 = readIntValue(dis);
               int nDrainHP = readIntValue(dis);
               BattleUnit unit = MonsterManager.getInstance().getMonster(nUnitId1);
               if (unit == null) {
                  unit = getBattleUnit(nUnitId1);
               }

               if (unit != null) {
                  String name2 = unit.getName();
                  if ((value2 & 1) != 0) {
                     String status1 = String.format(ISFramework.c("format_native_poison_damage"), name2, nSourceHP1);
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     DamageTextManager.addDamageWithOffset(unit.getPosition(), -1022846, nSourceHP1, 0, (byte)1);
                     BalanceDebugMenu.getInstance().logEvent(nUnitId1, DamageKind.STATUS_AILMENT_DAMAGE, 1, false, nSourceHP1);
                  }

                  if ((value2 & 32) != 0) {
                     String status1 = String.format(ISFramework.c("format_native_burning_damage"), name2, nSourceHP2);
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     DamageTextManager.addDamageWithOffset(unit.getPosition(), -52686, nSourceHP2, 0, (byte)1);
                     BalanceDebugMenu.getInstance().logEvent(nUnitId1, DamageKind.STATUS_AILMENT_DAMAGE, 32, false, nSourceHP2);
                  }

                  if ((value2 & 8) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_stan");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                  }

                  if ((value2 & 4) != 0) {
                     String status1 = String.format(ISFramework.c("format_native_drain_hp"), name2, nDrainHP);
                     // The drain number floats over the player's avatar, not over the unit.
                     DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -16711936, nDrainHP, 0, (byte)1);
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     BalanceDebugMenu.getInstance().logEvent(nUnitId1, DamageKind.STATUS_AILMENT_DAMAGE, 4, false, nDrainHP);
                  }

                  if ((value2 & 2) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_paralysis");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                  }

                  if ((value2 & 16) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_dark");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                  }

                  if ((value2 & 64) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_freeze");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     // The freeze effect plays at the player's position even though the message
                     // names the unit.
                     EffectManager.getInstance().addEffect(7015, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
                  }
               }
               break;
            }
            case 12: {
               int nUnitId9 = readIntValue(dis);
               int value9 = readIntValue(dis);
               BattleUnit unit = MonsterManager.getInstance().getMonster(nUnitId9);
               if (unit == null) {
                  unit = getBattleUnit(nUnitId9);
               }

               if (unit != null) {
                  String name9 = unit.getName();
                  if ((value9 & 1) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_poizen");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 2) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_paralysis");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 32) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_burn");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 8) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_stan");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 16) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_dark");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 4) != 0) {
                     // Drain recovery posts a fixed line on channel 8 without the unit name.
                     String status9 = ISFramework.c("native_medicine_drain");
                     ChatLogView.getInstance().addMessage(8, 0, status9);
                  }

                  if ((value9 & 64) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_freeze");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 4096) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_enervation");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 8192) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_dizziness");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 16384) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_bleed");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & '耀') != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_terror");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }
               }
               break;
            }
            case 13: {
               // The first value goes to addExp and the second to addJobExp, and zero or negative
               // values are ignored. Only the first one is passed to logRecovery.
               int nHp = readIntValue(dis);
               int nMp = readIntValue(dis);
               if (nHp > 0) {
                  PlayerAvatar.getInstance().showHealDamage(nHp);
                  BalanceDebugMenu.getInstance().logRecovery(DamageKind.STATUS_AILMENT_RECOVERY, -1, nHp);
               }

               if (nMp > 0) {
                  PlayerAvatar.getInstance().showMpDamage(nMp);
               }
               break;
            }
            case 14: {
               // Result 0 applies status item 2, and each listed nonzero result applies 3 and
               // posts its message. Results with no case, such as 5 to 8 or 15, call neither.
               int cmn14 = readByte(dis) & 255;
               Log.i("mytest", "itemUse result: " + cmn14);
               switch(cmn14) {
               case 0:
                  PlayerAvatar.getInstance().setItemCooldownMode(2);
                  break;
               case 1:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_max_hp"));
                  break;
               case 2:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_max_mp"));
                  break;
               case 3:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_max_hp_mp"));
                  break;
               case 4:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_full_item"));
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_need_space"));
                  break;
               case 9:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_learn_level"));
                  break;
               case 10:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_poizen"));
                  break;
               case 11:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_paralysys"));
                  break;
               case 12:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_dark"));
                  break;
               case 13:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_battle"));
                  break;
               case 14:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_map"));
                  break;
               case 16:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_no_ribaita"));
                  break;
               case 17:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_no_arrow"));
                  break;
               case 18:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_max"));
                  break;
               case 19:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_maintenace"));
                  break;
               case 20:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_conditions"));
                  break;
               case 21:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_destroy_tubo"));
                  break;
               // default sits among the cases, but Java takes it only when no case matches, so its
               // position changes nothing.
               default:
                  break;
               case 25:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_seald"));
                  break;
               case 26:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_no_use"));
                  break;
               case 27:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_weapon_add_slot1"));
                  break;
               case 28:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_weapon_add_slot2"));
                  break;
               case 29:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_bougu_add_slot2"));
                  break;
               case 30:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_accessory_add_slot1"));
                  break;
               case 34:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_ignition"));
                  break;
               case 35:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_frozen"));
                  break;
               case 36:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_enervation"));
                  break;
               case 37:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_dizziness"));
                  break;
               case 38:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_bleed"));
                  break;
               case 39:
                  PlayerAvatar.getInstance().setItemCooldownMode(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_terror"));
               }
               break;
            }
            case 15: {
               int myAvatarUuid = PlayerAvatar.getInstance().getAvatarUuid();
               SocialEntryList partyList = PlayerData.getInstance().getSocialList();
               // All fields are read before any early break, so leaving the case further down
               // keeps the stream aligned.
               int avatarUuid = readIntValue(dis);
               int nTargetId = readIntValue(dis);
               int damage = readIntValue(dis);
               int nSkillId = readIntValue(dis);
               int value = readByte(dis) & 255;
               // This case looks the unit up with getMonsterById, while the other cases use
               // getMonster.
               BattleUnit target = MonsterManager.getInstance().getMonsterById(nTargetId);
               if (target == null) {
                  target = getBattleUnit(nTargetId);
               }

               if (target != null) {
                  Character character = FigureManager.getInstance().getFigure(avatarUuid);
                  // Hits by another avatar with no known figure are dropped before updateFigure
                  // records them.
                  if (myAvatarUuid != avatarUuid && character == null) {
                     break;
                  }

                  boolean isParty = partyList.findById(avatarUuid) != null;
                  FigureManager.getInstance().updateFigure(avatarUuid, nTargetId, damage, value, nSkillId);
                  StringBuilder msg = new StringBuilder();
                  // Zero damage is a miss. Style 1 is used when there is no figure, which past the
                  // check above means the local avatar. Party members get style 2, and others get
                  // 15 only when getPartyOnly is true.
                  if (damage == 0) {
                     if (character == null) {
                        DamageTextManager.addText(target.getPosition(), -1, "MISS", (byte)1);
                     } else if (isParty) {
                        DamageTextManager.addText(target.getPosition(), -1, "MISS", (byte)2);
                     } else if (FigureManager.getInstance().getPartyOnly()) {
                        DamageTextManager.addText(target.getPosition(), -1, "MISS", (byte)15);
                     }

                     BalanceDebugMenu.getInstance().logEvent(target.getGauge(), DamageKind.NORMAL_DAMAGE, nSkillId, true, damage);
                  } else {
                     boolean bIsMe = myAvatarUuid == avatarUuid;
                     // Another avatar must have a non-empty name, since that name is formatted
                     // into its message below.
                     if (bIsMe || character != null && character.getName().length() > 0) {
                        int color = -1;
                        boolean bIsCrital = false;
                        // Bit 2 marks a critical and switches the colour.
                        if ((value & 2) != 0) {
                           color = -32768;
                           bIsCrital = true;
                        }

                        if (myAvatarUuid != avatarUuid) {
                           if (isParty) {
                              DamageTextManager.addDamage(target.getPosition(), color, damage, (byte)2);
                           } else if (FigureManager.getInstance().getPartyOnly()) {
                              DamageTextManager.addDamage(target.getPosition(), color, damage, (byte)15);
                           }
                        } else {
                           // The local avatar's own hits go through applyDamage with the colour,
                           // instead of DamageTextManager.
                           PlayerAvatar.getInstance().applyDamageEffect(nSkillId, target, damage, color);
                        }

                        // Bit 4 plays the 7056 entry's effect and sound. nSkillId is replaced with
                        // that entry's item id, so the log calls below record it rather than the
                        // skill sent in the record. getApEntry(7056) has to return an entry,
                        // because a null here ends the whole batch through the outer catch.
                        if ((value & 4) != 0) {
                           ItemData2 ap = getApEntry(7056);
                           nSkillId = getApEntry(7056).getItemId();
                           if (bIsMe) {
                              ChatLogView.getInstance().addMessage(10, 0, ap.getName() + ISFramework.c("skill_bikkuri"));
                           }

                           // This break leaves case 15 entirely, so for such avatars neither the
                           // effect nor the chat line is produced.
                           if (myAvatarUuid != avatarUuid && PlayerData.getInstance().getSocialList().findById(avatarUuid) == null && !FigureManager.getInstance().getPartyOnly()) {
                              break;
                           }

                           EffectManager.getInstance().addSkillEffect(ap, target.getPosition(), target.getPosition(), 0.0F);
                           SePlayer.getInstance().play(ap, 0);
                        }

                        // Only the local avatar's hits are logged to BalanceDebugMenu.
                        if (bIsMe && bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_me_critical_damage"), target.getName(), damage));
                           BalanceDebugMenu.getInstance().logEvent(target.getGauge(), DamageKind.NORMAL_DAMAGE, nSkillId, true, damage);
                        }

                        if (bIsMe && !bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_me_normal_damage"), target.getName(), damage));
                           BalanceDebugMenu.getInstance().logEvent(target.getGauge(), DamageKind.NORMAL_DAMAGE, nSkillId, false, damage);
                        }

                        if (!bIsMe && bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_other_critical_damage"), character.getName(), target.getName(), damage));
                        }

                        if (!bIsMe && !bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_other_normal_damage"), character.getName(), target.getName(), damage));
                        }

                        // The line is built for every attacker but posted only for self and party
                        // members.
                        if (avatarUuid == myAvatarUuid || isParty) {
                           ChatLogView.getInstance().addMessage(10, 0, msg.toString(), 200);
                        }
                     }
                  }
               }
               break;
            }
            case 16:
               showAttackResult(dis);
               break;
            case 17: {
               // The third int (nItemId) is used as the unit id for the lookup and for selectEntry
               // below.
               int monsterId17 = readIntValue(dis);
               int nAvatarUid = readIntValue(dis);
               int nItemId = readIntValue(dis);
               int nGetExp1 = readIntValue(dis);
               byte data = readByte(dis);
               StringBuilder kail = new StringBuilder();
               // The defeat line is shown only for the local avatar and a nonzero unit id.
               if (nAvatarUid == PlayerAvatar.getInstance().getAvatarUuid() && nItemId != 0) {
                  BattleUnit xtxx = MonsterManager.getInstance().getMonster(nItemId);
                  if (xtxx == null) {
                     xtxx = getBattleUnit(nItemId);
                  }

                  if (xtxx != null) {
                     int tai = xtxx.getSkillId();
                     // The skill id packs two values: for 1234, loadMonster gets 34 and 12.
                     MonsterData trx = loadMonster(tai % 100, tai / 100);
                     if (GameConfig.splitMonsterName == 1) {
                        // With splitMonsterName set to 1, only the text before the first '#' is
                        // shown. A name without '#' is shown whole.
                        String[] names888 = trx.name.split("#");
                        kail.append(String.format(ISFramework.c("format_native_defeated"), names888[0]));
                     } else {
                        kail.append(String.format(ISFramework.c("format_native_defeated"), trx.name));
                     }

                     ChatLogView.getInstance().addMessage(6, nAvatarUid, kail.toString(), 500);
                  } else {
                     kail.append(ISFramework.c("format_native_defeated_enemy"));
                     ChatLogView.getInstance().addMessage(6, nAvatarUid, kail.toString(), 500);
                  }
               }

               BalanceDebugMenu.getInstance().logSkill(nItemId);
               if (GameConfig.showExpDetail == 1) {
                  if (nGetExp1 > 0) {
                     boolean bFlag = true;
                     boolean bFive = false;
                     int nServerId = 0;
                     // At or over this level cap bFlag starts false. The data values 2, 3, 5, 6
                     // and 99 set it back to true.
                     int nDebugLevelCap = getEnviromentValue(ServerEnvironment.ENV_LEVELCAP.ordinal());
                     if (PlayerAvatar.getInstance().getLevel() >= nDebugLevelCap) {
                        bFlag = false;
                     }

                     String base = "";
                     // data is a signed byte, and all listed cases are below 128, so they match
                     // the value as sent.
                     switch(data) {
                     case 0:
                        bFive = true;
                        break;
                     default:
                        break;
                     case 1:
                        base = ISFramework.c("quest");
                        bFive = true;
                        break;
                     case 2:
                        bFlag = true;
                        base = ISFramework.c("native_scenario");
                        break;
                     case 3:
                        bFlag = true;
                        base = ISFramework.c("add_type_every_day_login_bonus");
                        break;
                     case 5:
                        bFlag = true;
                        break;
                     case 6:
                        bFlag = true;
                        base = ISFramework.c("add_type_additional_exp");
                        nServerId = 1500;
                        break;
                     case 99:
                        bFlag = true;
                        bFive = true;
                        base = ISFramework.c("native_cheat");
                     }

                     StatusLevels status11 = MenuManager.getInstance().getReleaseStatus();
                     // Integer division, so a max HP of 301 gives 150.
                     int nLimitMaxHp = PlayerAvatar.getInstance().getMaxHp() / 2;
                     // Forces the full message when the level for the released status is below
                     // half of max HP.
                     if (status11.unused > 0 && status11.getLevel(status11.unused) < nLimitMaxHp) {
                        bFive = true;
                     }

                     AppConstants.getFiveValue();
                     // When neither holds, only the floating number appears, and data 1 also posts
                     // the level-max notice.
                     boolean flag = bFlag || bFive;
                     if (flag) {
                        ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.c("format_native_receive_exp"), nGetExp1, base), 500);
                        DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, false);
                     } else {
                        if (data == 1) {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_receive_exp_lvmax"), 500);
                           DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, false);
                        } else {
                           DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, false);
                        }
                     }
                  } else if (data == 1 || data == 2 || data == 3 || data == 6) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_receive_exp_lvmax"), 500);
                  }
               } else if (nGetExp1 > 0) {
                  int nServerId = 0;
                  boolean bFlag = true;
                  String base = "";
                  switch(data) {
                  case 0:
                  default:
                     break;
                  case 1:
                     base = ISFramework.c("quest");
                     break;
                  case 2:
                     base = ISFramework.c("native_scenario");
                     break;
                  case 3:
                     // Login bonus exp gets a chat line but no floating number in this mode.
                     bFlag = false;
                     base = ISFramework.c("add_type_every_day_login_bonus");
                     break;
                  case 6:
                     base = ISFramework.c("add_type_additional_exp");
                     nServerId = 1500;
                     break;
                  case 99:
                     base = ISFramework.c("native_cheat");
                  }

                  AppConstants.getFiveValue();
                  ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.c("format_native_receive_exp"), nGetExp1, base), 500);
                  if (bFlag) {
                     DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, true);
                  }
               } else if (data == 1 || data == 2 || data == 3 || data == 6) {
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_receive_exp_lvmax"), 500);
               }

               // These run for every defeat record, even when it concerns another avatar.
               MenuHelper.refreshMenu();
               MenuHelper.selectEntry(nItemId);
               PlayerAvatar.getInstance().clearTarget(monsterId17);
               PetManager.getInstance().showDropMessage();
               break;
            }
            case 18:
               // With the old loader, loadSkillExercise also runs again after the batch, so it can
               // run twice for one message.
               if (GameConfig.skillExerciseNew != 0) {
                  loadSkillExerciseNew();
               } else {
                  loadSkillExercise();
               }
               break;
            case 19: {
               // The short is passed straight through as the chat channel.
               short sChannel = readShort(dis);
               String sMsg = readString(dis);
               ChatLogView.getInstance().addMessage(sChannel, 0, sMsg);
               break;
            }
            case 20:
               applyItem(dis);
               break;
            case 21:
               processSystemCommand(dis);
               break;
            case 22:
               applyAilmentEffect(dis);
               break;
            case 23:
               showSkillEffect(dis);
            }
         }
      } catch (Exception ex) {
         AppConstants.getZeroValue();
         // The code in the log is the last one read, which identifies the record that failed.
         addLog("err gsmfn: " + code + " ," + ex);
      }

      // Runs whether the batch ended at the zero code or through an exception.
      if (GameConfig.skillExerciseNew == 0) {
         loadSkillExercise();
      }
   }

/**
 * Bridges game code and the native layer: packs requests into int arrays and parses big-endian
 * byte buffers returned by native getters. Every parser must read fields in exactly the order and
 * width they were written, or all later fields shift.
 */




    public static void sendSeeds(int x, int y, int z) {
        sendSeedsInfo(new int[]{x, y, z});

        // The net state is set only after the send call returns.
        CultivationManager.getInstance().setNetState((short) 1);
    }

    public static void sendPetFeed(int itemIdx, int charId, int maxIdx, HashMap<Integer, Integer> skillMap) {
        // Layout: [charId, maxIdx, itemIdx, count, keys..., count, values...], length 5 + 2*count.
        // With two entries the length is 9: keys at 4-5, the repeated count at 6, values at 7-8. A
        // null map sends five ints with both counts 0.
        int[] feedData;
        if (skillMap == null) {
            feedData = new int[]{charId, maxIdx, itemIdx, 0, 0};
        } else {
            int count = skillMap.size();
            feedData = new int[5 + count + count];
            feedData[0] = charId;
            feedData[1] = maxIdx;
            feedData[2] = itemIdx;
            feedData[3] = count;
            Iterator<Map.Entry<Integer, Integer>> it = skillMap.entrySet().iterator();
            int i = 4;
            while (it.hasNext()) {
                feedData[i] = it.next().getKey();
                i++;
            }
            feedData[i] = count;
            // Keys and values come from two passes over the same unmodified HashMap, so both
            // passes see the same order and key i pairs with value i.
            Iterator<Map.Entry<Integer, Integer>> valueIt = skillMap.entrySet().iterator();
            int j = i + 1;
            while (valueIt.hasNext()) {
                feedData[j] = valueIt.next().getValue();
                j++;
            }
        }
        SendPetFeed(feedData);
    }

    public static native void addBuyItem(int x, int y);

    public static native void addSellItem(int x, int y);

    public static void vendorItemBuy(int tab, int column, short cost, short index, Item item, int count) {
        // Reads getSlots()[0] and [1], so the item's slot array needs at least two entries. The
        // second array element is always 0.
        vendorItemBuyRemote(new int[]{tab, 0, cost, index, item.getItemId(), item.getSlots()[0], item.getSlots()[1], item.getSlotCount(), item.getAttack(), item.getDefense(), item.getRefineLevel(), item.getStar(), item.getAttributes(), item.getSeed(), count});
    }

    public static void sayChat(int x, String msg) {
        sendChat(x, msg, 0);
    }

    public static void sendChat(int x, String msg, int name) {
        if (!PlayerAvatar.getInstance().hasStatusFlag()) {
            // Count how often the same message was sent in a row
            if (lastMessage.equals(msg)) {
                chatRepeatCount++;
            } else {
                chatRepeatCount = 0;
                lastMessage = msg;
            }
            if (GameSettings.getInstance().hasAllFlags()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("ban_mes"));
                return;
            } else if (!GameSettings.getInstance().isNotSilenced() && (x == 2 || x == 12)) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("ban_mes"));
                return;
            }
        }
        if (!GameSettings.getInstance().canAccess() && (x == 12 || x == 2)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("charged_unavailable_for_free_course"));
        } else if (chatRepeatCount < 3) {
            switch (x) {
                case 1:
                    chatSay(msg);
                    break;
                case 2:
                    chatShout(msg);
                    break;
                case 3:
                    chatTell(msg, name);
                    break;
                case 4:
                    chatParty(msg);
                    break;
                case 5:
                    chatGuild(msg);
                    break;
                case 12:
                    chatTrade(msg);
                    break;
                case 18:
                    chatGroup(msg);
                    break;
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.c("format_native_cant_say"), 3));
        }
    }

    public static void requestExtraAllocation(EntryList list) {
        int size = list.entries.size();
        // Layout: [size, id1, value1, id2, value2, ...], length 1 + 2*size.
        int[] data = new int[1 + size * 2];
        data[0] = size;
        int i = 1;
        for (EntryRecord ent : list.entries) {
            // Ids and values are cut to 16 bits, so anything outside -32768..32767 wraps; 40000 is
            // sent as -25536.
            short key = ent.id;
            short value = ent.value;
            data[i] = key;
            i++;
            data[i] = value;
            i++;
        }
        requestExtraAllocationData(data);
    }

    public static void requestProducts(int tab, int column, TreeMap<Integer, Integer> materials) {
        int size = materials.size();
        // Only the map values are sent, after [tab, column, size]. TreeMap iterates in ascending
        // key order, so the values go out in key order and the keys themselves are dropped.
        int[] data = new int[3 + size];
        data[0] = tab;
        data[1] = column;
        data[2] = size;
        Iterator<Map.Entry<Integer, Integer>> it = materials.entrySet().iterator();
        int i = 3;
        while (it.hasNext()) {
            data[i] = it.next().getValue();
            i++;
        }
        requestProductData(data);
    }

    private static void parseShelfItems(StallData stall, byte[] dataBytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
            DataInputStream dis = new DataInputStream(bais);
            stall.basePrice = dis.readShort();
            // Each record is: short slot, int id, int data, byte, short weight, two int slots,
            // short attack, short defense, byte refine, short star, int passed to addItem. Every
            // field is read even when it goes unused, to keep the stream aligned.
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                short slotIdx = dis.readShort();
                int itemId = dis.readInt();
                int data = dis.readInt();
                byte flags = dis.readByte();
                short weight = dis.readShort();
                int[] slots = new int[2];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = dis.readInt();
                }
                short attack = dis.readShort();
                short defense = dis.readShort();
                byte refineLevel = dis.readByte();
                short star = dis.readShort();
                Item item = new Item(itemId, data, flags, weight);
                ItemData itemData = getItem(itemId);
                item.setName(itemData.name);
                item.setComment(itemData.comment);
                item.setRarity(itemData.rarity);
                item.setSubType(itemData.subType);
                item.setFlags((byte) itemData.flags);
                item.setCategory(itemData.category);
                item.setPrice(itemData.price);
                item.setRank(itemData.rank);
                if (!item.isStackable()) {
                    item.setSlots(slots);
                    item.setAttack(attack);
                    item.setDefense(defense);
                    item.setRefineLevel(refineLevel);
                    // Non-stackable items always get weight 1; only stackable items keep the
                    // weight from the buffer.
                    item.setWeight(1);
                    item.setStar(star);
                } else {
                    item.setWeight(weight);
                }
                // Alcrysta items take the attack value whether or not they are stackable.
                if (item.isAlcrysta()) {
                    item.setAttack(attack);
                }
                // The final int of the record is read here, after the item is built, so it stays
                // last in the record.
                stall.addItem(slotIdx, item, dis.readInt());
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void addLog(String msg) {
        // Messages are dropped while the log is null.
        if (javaErrorLog != null) {
            javaErrorLog.add(msg);
        }
    }

    public static void connectServer(String hostName, int initRead) {
        // The last argument is 0 only when both host and port match the login server; it is 1
        // otherwise.
        startConnectServer(hostName, initRead, hostName.equals(GameSettings.getLoginServerHost()) && initRead == GameSettings.getLoginServerPort() ? 0 : 1);
    }

    public static void loadUserData(boolean gameFlag) {
        try {
            PlayerAvatar ps = PlayerAvatar.getInstance();
            ps.jobId = getUserJob();
            if (GuildMenu.featureFlag == 1) {
                applyGuildSkillChanges();
            }
            WarpController.getInstance().setGameFlag(gameFlag);
            PlayerData.getInstance().loaded = true;
            ps.getJobId();
            getUserJob();
            byte[] userData = getUserStatus();
            ByteArrayInputStream bais = new ByteArrayInputStream(userData);
            DataInputStream dis = new DataInputStream(bais);
            // Buffer layout: ints hp, sp, exp, gold; nine base-stat shorts; ints maxHp, maxSp;
            // short statusPoints; eight equip-stat shorts; int baseLevel; int, int, short for
            // setJobInfo.
            int hp = dis.readInt();
            int sp = dis.readInt();
            int exp = dis.readInt();
            int gold = dis.readInt();
            ps.setHp(hp);
            ps.setMp(sp);
            ps.setExp(exp);
            ps.setMoney(gold);
            short baseStr = dis.readShort();
            short baseVit = dis.readShort();
            short baseDex = dis.readShort();
            short baseAgi = dis.readShort();
            short baseInt = dis.readShort();
            short baseLuk = dis.readShort();
            short baseSta = dis.readShort();
            short basePhysAtk = dis.readShort();
            short baseSpellAtk = dis.readShort();
            int maxHp = dis.readInt();
            int maxSp = dis.readInt();
            short statusPoints = dis.readShort();
            ps.setStatsWithLevel(baseStr, baseVit, baseDex, baseAgi, baseInt, baseLuk, baseSta, basePhysAtk, baseSpellAtk, statusPoints);
            // The status screen (StatusMenu.update) reads the status again and drops the points it has sent.
            PlayerData.getInstance().statusChanged = true;
            ps.setMaxHp(maxHp);
            ps.setMaxMp(maxSp);
            // Java evaluates arguments left to right, so the eight readShort calls consume the
            // buffer in parameter order.
            ps.setRates(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
            int baseLevel = dis.readInt();
            // The level is read from the buffer first in every case, to keep the stream aligned.
            // While the bonus is active it is replaced by a value chosen by weapon type, and any
            // weapon type not listed gives 0.
            if (StatusMenu.isBonusActive()) {
                switch (PlayerAvatar.getInstance().getWeaponType()) {
                    case 19:
                    case 115:
                        baseLevel = 12;
                        break;
                    case 83:
                        baseLevel = 16;
                        break;
                    case 99:
                        baseLevel = 14;
                        break;
                    case 131:
                        baseLevel = 13;
                        break;
                    default:
                        baseLevel = 0;
                        break;
                }
            }
            ps.setBattleStats(baseLevel, dis.readInt(), dis.readInt(), dis.readShort());
            dis.close();
            bais.close();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void sendSeedList(int[] items) {
        updateStatus(items, null);
    }

    public static void sendSeedPair(int[] firstSeeds, int[] secondSeeds) {
        updateStatus(firstSeeds, secondSeeds);
    }

    /**
     * Returns true only when the avatar position was set. Buffer layout: int mapId, then x and y
     * as 24.8 fixed point (512 becomes 2.0).
     */
    public static boolean validateLoginPoint(byte[] loginPtr) {
        boolean isValid = false;
        if (loginPtr != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(loginPtr);
                DataInputStream dis = new DataInputStream(bais);
                int mapId = dis.readInt();
                float x = (float) dis.readInt() / 256.0F;
                float y = (float) dis.readInt() / 256.0F;
                dis.close();
                bais.close();
                // An invalid or closed map is reported and returns false without entering any
                // field.
                if (mapId <= 0) {
                    CrashReporter.reportExceptionWithNote(new Exception(), "LoginPoint:" + mapId + ":" + x + "," + y);
                } else if (!GameSettings.isAreaOpen(mapId)) {
                    CrashReporter.reportExceptionWithNote(new Exception(), "LoginPoint:" + mapId + ":" + x + "," + y);
                } else {
                    // The field is entered before the position is checked. The revisedFalse path
                    // therefore leaves the new field loaded and still returns false.
                    FieldMapManager.getInstance().changeArea(mapId, 0);
                    if (FieldMapManager.getInstance().getCurrentMap().getValueAt(x, y) <= 1) {
                        Vector3 pos2 = FieldMapManager.getInstance().getCurrentMap().searchNearest(x, y);
                        if (pos2 != null) {
                            PlayerAvatar.getInstance().setPosition(pos2);
                            isValid = true;
                            CrashReporter.reportExceptionWithNote(new Exception(), "revisedPoint:" + mapId + ":" + x + "," + y + "_" + pos2.x + "," + pos2.z);
                        } else {
                            CrashReporter.reportExceptionWithNote(new Exception(), "revisedFalse:" + mapId + ":" + x + "," + y);
                        }
                    } else {
                        PlayerAvatar.getInstance().setPosition(new Vector3(x, FieldMapManager.getInstance().getCurrentMap().getHeight(x, y), y));
                        isValid = true;
                    }
                }
            } catch (IOException ex) {
                CrashReporter.reportException(ex);
                ex.printStackTrace();
            }
        }
        return isValid;
    }

    public static void updatePositionBuffer() {
        try {
            byte[] updatePosBuff = GetPositionBuffUpdateListFromNative();
            if (updatePosBuff != null) {
                ByteArrayInputStream posBais = new ByteArrayInputStream(updatePosBuff);
                DataInputStream posDis = new DataInputStream(posBais);
                // Entries are tagged by an int state. State 0 carries int, short, a skipped byte,
                // an unsigned byte, int, and x and y in 24.8 fixed point. State 1 carries int,
                // short, and an unsigned byte. State 2 has no payload. Any other state reads
                // nothing more.
                int posCount = posDis.readInt();
                for (int i = 0; i < posCount; i++) {
                    int updateState = posDis.readInt();
                    switch (updateState) {
                        case 0:
                            int x = posDis.readInt();
                            short y = posDis.readShort();
                            posDis.readByte();
                            int elem = posDis.readByte() & 255;
                            int baseParam = posDis.readInt();
                            float posNx = (float) posDis.readInt() / 256.0F;
                            float posY = (float) posDis.readInt() / 256.0F;
                            // Matching effects are stopped before the new one is added, so the
                            // same effect is never running twice.
                            EffectManager.getInstance().stopEffects(x, y, elem, false);
                            Vector3 pos3 = new Vector3(posNx, FieldMapManager.getInstance().getCurrentMap().getHeight(posNx, posY), posY);
                            EffectManager.getInstance().addTimedEffect(6000, 1, 1, pos3, new Vector3(1.0F, 1.0F, 1.0F), x, y, elem, baseParam);
                            AppConstants.getZeroValue();
                            break;
                        case 1:
                            int obj = posDis.readInt();
                            short eff = posDis.readShort();
                            int lvl = posDis.readByte() & 255;
                            EffectManager.getInstance().stopEffects(obj, eff, lvl, false);
                            AppConstants.getZeroValue();
                            break;
                        case 2:
                            int[] types = new int[]{4};
                            // Removes every effect of type 4.
                            EffectManager.getInstance().removeEffectsByType(types, -1);
                    }
                }
            }
        } catch (Exception ex) {
            AppConstants.getZeroValue();
        }
    }

    private static void loadSkillExercise() {
        try {
            // Holds an int count of action lists, each shaped like the single list in
            // loadSkillExerciseNew. A null buffer fails in the ByteArrayInputStream constructor
            // and is reported.
            byte[] exerciseData = getSkillExercise();
            ByteArrayInputStream bais = new ByteArrayInputStream(exerciseData);
            DataInputStream dis = new DataInputStream(bais);
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                short skillId = dis.readShort();
                byte skillFlag = dis.readByte();
                int targetMode = dis.readInt();
                ActionList list = new ActionList(skillId, skillFlag, targetMode);
                int actionCount = dis.readInt();
                for (int j = 0; j < actionCount; j++) {
                    byte objType = dis.readByte();
                    int obj1 = dis.readInt();
                    int obj2 = dis.readInt();
                    list.addEntry(objType, obj1, obj2);
                }
                BattleEventHandler.getInstance().handlePacket(list);
            }
            dis.close();
            bais.close();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            ex.printStackTrace();
        }
    }

    private static void loadSkillExerciseNew() {
        try {
            byte[] exerciseData = getSkillExerciseNew();
            // This variant carries a single list with no count prefix, and a null buffer is
            // treated as nothing to handle.
            if (exerciseData != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(exerciseData);
                DataInputStream dis = new DataInputStream(bais);
                short skillId = dis.readShort();
                byte skillFlag = dis.readByte();
                int targetMode = dis.readInt();
                ActionList list = new ActionList(skillId, skillFlag, targetMode);
                int actionCount = dis.readInt();
                for (int i = 0; i < actionCount; i++) {
                    byte objType = dis.readByte();
                    int obj1 = dis.readInt();
                    int obj2 = dis.readInt();
                    list.addEntry(objType, obj1, obj2);
                }
                BattleEventHandler.getInstance().handlePacket(list);
                dis.close();
                bais.close();
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            ex.printStackTrace();
        }
    }

    public static PetAttackDamage getPetAttackDamage() {
        // requireNonNull is outside the try, so a missing PetManager throws to the caller. A
        // failed read still returns the object with only the fields read so far set.
        PetAttackDamage result = new PetAttackDamage(Objects.requireNonNull(PetManager.getInstance()));
        try {
            byte[] dataBuff = getPetAttackDamageData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            result.damage = dis.readInt();
            result.petId = dis.readInt();
            result.flags = dis.readShort();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return result;
    }

    public static PetAttackDamage getPetDamage() {
        PetAttackDamage result = new PetAttackDamage(Objects.requireNonNull(PetManager.getInstance()));
        try {
            byte[] dataBuff = getPetDamageData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            result.damage = dis.readInt();
            result.petId = dis.readInt();
            // Unlike getPetAttackDamage, this buffer has an extra int between the id and flags.
            result.extraDamage = dis.readInt();
            result.flags = dis.readShort();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return result;
    }

    public static PetHealInfo getPetHeal() {
        PetHealInfo result = new PetHealInfo(Objects.requireNonNull(PetManager.getInstance()));
        try {
            byte[] dataBuff = getPetHealData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            result.amount = dis.readInt();
            result.type = dis.readByte();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return result;
    }

    public static Vector<PetHpMpChange> getPetHpMpChanges() {
        Vector<PetHpMpChange> changes = new Vector<>();
        try {
            byte[] dataBuff = getPetHpMpChangeData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            // Each entry is three ints: hp change, mp change, target. On failure the entries
            // parsed so far are returned.
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                PetHpMpChange info = new PetHpMpChange(Objects.requireNonNull(PetManager.getInstance()));
                info.hpChange = dis.readInt();
                info.mpChange = dis.readInt();
                info.target = dis.readInt();
                changes.add(info);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return changes;
    }

    public static void loadStallShelfItems() {
        StallData stall = StallManager.getInstance().getStallData();
        // Clearing first means a failed parse leaves only the items read before the failure.
        stall.clearAll();
        parseShelfItems(stall, getStallShelfItemListData());
    }

    public static StallData getOtherShelfItems() {
        // Filled into a new object, so the player's own stall is untouched.
        StallData stall = new StallData();
        parseShelfItems(stall, getOtherShelfItemListData());
        return stall;
    }

    public static void loadStallShelfInfo() {
        StallData stall = StallManager.getInstance().getStallData();
        try {
            byte[] data = getStallShelfInfoData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The counter is capped at MAX_ENTRIES from above only; negative values pass through.
            stall.counter = Math.min(dis.readShort(), StallData.MAX_ENTRIES);
            stall.collectedMoney = dis.readInt();
            // The three strings are read in argument order, left to right.
            stall.setMessages(readString(dis), readString(dis), readString(dis));
            int count = dis.readInt();
            SparseArray<Short> temp = new SparseArray<>();
            for (int i = 0; i < count; i++) {
                // A repeated slot key overwrites the earlier one, so the last value wins.
                temp.put(dis.readInt(), dis.readShort());
            }
            // If a read fails before this line, the slot counts are not replaced, but counter,
            // money and messages are already updated.
            stall.setSlotCounts(temp);
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void loadStallDialog() {
        StallData stall = StallManager.getInstance().getStallData();
        try {
            byte[] data = getStallDialogData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            stall.setMessages(readString(dis), readString(dis), readString(dis));
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

/**
 * Decodes byte buffers handed over by native code. DataInputStream reads every int and short
 * big-endian.
 */
    public static void updateGroupInfo() {
        try {
            byte[] iData = getGroupInfoData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            GroupChat rGroup = new GroupChat();
            rGroup.groupId= dis.readInt();
            rGroup.groupName = readString(dis);
            rGroup.groupLevel = dis.readShort();
            rGroup.groupRank= dis.readShort();
            int num = dis.readInt();
            // Only the stored count is truncated to short. The loop uses the full int.
            rGroup.memberCount = (short) num;

            for (int i = 0 ; i < num ; i++) {
                int cid = dis.readInt();
                String name = readString(dis);
                short level = dis.readShort();
                rGroup.addMember(cid, name, level);
            }
            int groupID = PlayerData.getInstance().getGroupChat().groupId;
            // The comparison must happen before setGroup, or the ids would always match. Joining a
            // different group clears the tell entries.
            if (groupID != rGroup.groupId) {
                ChatLogView.getInstance().getTellEntries().clear();
                String msg = String.format(ISFramework.getString("group_group_in_room"), rGroup.groupName);
                ChatLogView.getInstance().addMessage(7, 0, msg);
            }
            PlayerData.getInstance().setGroup(rGroup);
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void addGroupMembers() {
        try {
            byte[] iData = getGroupAddMemberData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            GroupChat group = PlayerData.getInstance().getGroupChat();
            for (int i = 0 ; i < len; i++) {
                // A failure part way through keeps the members already added and their messages.
                int cid = dis.readInt();
                String name = readString(dis);
                short level = dis.readShort();
                group.addMember(cid, name, level);

                String msg = String.format(ISFramework.getString("group_group_in"), name);
                ChatLogView.getInstance().addMessage(7, 0, msg);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void removeGroupMembers() {
        try {
            byte[] iData = getGroupEraseMemberData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            GroupChat group = PlayerData.getInstance().getGroupChat();
            for (int i = 0 ; i < len; i++) {
                int cid = dis.readInt();
                group.removeMember(cid);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void changeGroupMaster() {
        try {
            byte[] iData = getGroupChangeMasterData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            GroupChat group = PlayerData.getInstance().getGroupChat();
            for (int i = 0 ; i < len; i++) {
                int cid = dis.readInt();
                group.changeMaster(cid);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void receiveGroupRequest() {
        try {
            byte[] iData = getGroupRequestData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int leaderId = dis.readInt();
            String leaderName = readString(dis);
            int groupId = dis.readInt();
            String groupName = readString(dis);
            // A non-zero group status declines the invitation automatically instead of queueing
            // event 5.
            if (PlayerData.getInstance().getGroupStatus() == 0) {
                GameSettings.getInstance().addEventWithTwoStrings(5,groupId, leaderId, leaderName, groupName);
            } else {
                returnGroupNotJoin(leaderId, groupId);
            }

        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
    public static void receiveGroupRespondNotJoin() {
        try {
            byte[] iData = getGroupRespondNotJoinData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            // The leading int is unused but must be consumed to reach the name.
            dis.readInt();
            String name = readString(dis);
            String msg = String.format(ISFramework.getString("group_respond_not"), name);
            ChatLogView.getInstance().addMessage(8, 0, msg);
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void applyDebugStatus() {
        // Cleared before the read, so a failed or short buffer leaves the debug status empty or
        // partial.
        WarpController.getInstance().getGameState().clearDebugStatus();
        try {
            byte[] iData = GetDebugStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            for (int i=0 ; i < len ; i++){
                int key = dis.readInt();
                int value = dis.readInt();
                WarpController.getInstance().getGameState().setDebugStatus(key, value);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }

    }


    public static void applyServerBonusStatus() {
        try {
            byte[] iData = GetServerBonusStatusFromNative();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            // The count is read before the clear, so a buffer too short for the header leaves the
            // old bonus statuses untouched. A failure inside the loop leaves a partial set and
            // skips the reload and loadUserData. Exceptions here are dropped without a report.
            int len = dis.readInt();

            WarpController.getInstance().getGameState().clearBonusStatus();

            // The avatar is unloaded only outside phase 33 and reloaded only in phase 33. The
            // phase is checked again after the statuses change, so the two checks can differ if
            // the phase moves in between.
            if (GameConfig.battleUiType == 1) {
                if (MenuScene2.getCurrentState() != 33) {
                    PlayerAvatar.getInstance().clearSavedEquipSlots();
                }
            } else {
                if (MenuScene.getCurrentScene() != 33) {
                    PlayerAvatar.getInstance().clearSavedEquipSlots();
                }
            }

            for (int i=0 ; i < len ; i++){
                int itemId = dis.readInt();
                int status = dis.readInt();
                WarpController.getInstance().getGameState().setBonusStatus(itemId, status);
            }
            if (GameConfig.battleUiType == 1) {
                if (MenuScene2.getCurrentState() == 33) {
                    PlayerAvatar.getInstance().reloadAvatar();
                }
            } else {
                if (MenuScene.getCurrentScene() == 33) {
                    PlayerAvatar.getInstance().reloadAvatar();
                }
            }
            loadUserData(false);
        } catch (Exception ex) {
        }
    }
    public static void applySkillChangeFlag() {
        int flag = GetSkillChangeFlagFromNative();
        if ((flag & 1) != 0) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cadarerecio_overheat"));
            WarpController.getInstance().getStateCopy().setState((byte) 2, 64, (byte) 10);
            ItemData2 cad_skill = loadSkill(3002, false);
            PlayerAvatar player = PlayerAvatar.getInstance();
            EffectManager.getInstance().addSkillEffectAt(cad_skill,
                    player.getPosition(), player.getPosition(),
                    player.getAvatarUuid(), 0.0F);
        }

        // The two flag bits are independent, so one call may handle both. The table is refreshed
        // only when hateLogicFlag is also non-zero.
        if ((flag & 2) != 0) {
            if (GameConfig.hateLogicFlag != 0) {
                try {
                    byte[] iData = GetHateLogicalFromNative();
                    ByteArrayInputStream bais = new ByteArrayInputStream(iData);
                    DataInputStream dis = new DataInputStream(bais);
                    IndexTable table =  IndexTable.getInstance();
                    // The table is cleared before parsing. A read error leaves it partly filled,
                    // and the error is ignored.
                    table.clear();
                    int rows = dis.readInt();
                    for (int i = 0 ; i < rows ; i++) {
                        int cols = dis.readInt();
                        int row = dis.readInt();
                        table.addRow(row);
                        for (int j = 0 ; j < cols ; j++) {
                            // Java evaluates arguments left to right, so the first int read is
                            // always the second argument and the next int the third. Each row is
                            // laid out as: column count, row id, then that many int pairs.
                            table.addCell(row, dis.readInt(), dis.readInt());
                        }
                    }
                } catch(Exception ex) {}
            }
        }
    }

    public static Vector<SlotTable> getArucristaStatus() {
        Vector<SlotTable> ret = new Vector<>();
        try {
            byte[] iData = getArucristaStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);

            int len = dis.readInt();
            for (int i = 0 ; i < len ; i++) {
                SlotTable table = new SlotTable(Objects.requireNonNull(MenuManager.getInstance()));
                // Each table holds POS_NUM.ordinal() slots of one int and one byte, i.e. 5 bytes
                // per slot.
                for (int j = 0 ; j < ScreenPosition.POS_NUM.ordinal() ; j++) {
                    int itemId = dis.readInt();
                    byte reinforce = dis.readByte();
                    table.setSlot(j, itemId, reinforce);
                }
                ret.add(table);
            }

            int level = MenuManager.getInstance().getIgniteStatus().level;

            // Pad with empty tables up to the current level
            for (int i = len ; i < level + 1 ; i++) {
                SlotTable table = new SlotTable(Objects.requireNonNull(MenuManager.getInstance()));
                ret.add(table);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return ret;
    }

    public static native void areaChange(int areaId, int x, int y);

    public static native void changeArea(int areaId);

    public static native void finishAreaChange();

    public static int[] getArucristaChange() {
        int[] ret = new int[2];
        try {
            byte[] iData = getArucristaChangeData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int beforeEx = dis.readInt();
            int afterEx = dis.readInt();
            // Both values are stored only after both reads succeed. On failure the result is {0,
            // 0}.
            ret[0] = beforeEx;
            ret[1] = afterEx;
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return ret;
    }

    public static IgniteCharge getIgniteStatus() {
        IgniteCharge charge = new IgniteCharge(Objects.requireNonNull(MenuManager.getInstance()));
        try {
            byte[] iData = getIgniteStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            charge.flagA = dis.readByte();
            charge.flagB = dis.readByte();
            charge.elapsedCount = dis.readInt();
            charge.accumulatedSeconds = dis.readInt();
            // The local time when the status was read, not a value from the buffer.
            charge.lastTimeMillis = System.currentTimeMillis();
            // Each 2000-count band starts the multiplier at the previous band's base and adds half
            // the count into the band. For example, 2500 gives base 600 and multiplier 300 + 250 =
            // 550. 1000 gives base 300 and multiplier 560, which the cap below cuts to 300. Counts
            // of 8000 and above stay in the last band.
            if (charge.elapsedCount < 2000) {
                charge.baseValue = 300;
                charge.multiplier = 60 + (charge.elapsedCount / 2);
            } else if (charge.elapsedCount < 4000) {
                charge.baseValue = 600;
                charge.multiplier = 300 + ((charge.elapsedCount - 2000) / 2);
            } else if (charge.elapsedCount < 6000) {
                charge.baseValue = 900;
                charge.multiplier = 600 + ((charge.elapsedCount - 4000) / 2);
            } else if (charge.elapsedCount < 8000) {
                charge.baseValue = 1200;
                charge.multiplier = 900 + ((charge.elapsedCount - 6000) / 2);
            } else {
                charge.baseValue = 1500;
                charge.multiplier = 1200 + ((charge.elapsedCount - 8000) / 2);
            }

            // The multiplier never exceeds the band's base value. For example, 9000 gives 1200 +
            // 500 = 1700, which is capped to 1500.
            if (charge.multiplier > charge.baseValue) {
                charge.multiplier = charge.baseValue;
            }
            charge.updateMax();
            charge.updateLevel();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return charge;
    }

    public static StatusLevels getReleaseStatus() {
        StatusLevels status = new StatusLevels(Objects.requireNonNull(MenuManager.getInstance()));
        try {
            byte[] iData = getReleaseStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            status.unused = dis.readShort();
            // Layout: one short, then one short level per parameter from PARAM_STR up to
            // PARAM_MAX, then one int exp for each of the same parameters.
            for (int i = ParamType.PARAM_STR.ordinal() ; i < ParamType.PARAM_MAX.ordinal() ; i++) {
                status.setLevel(i, dis.readShort());
            }

            for (int i = ParamType.PARAM_STR.ordinal() ; i < ParamType.PARAM_MAX.ordinal() ; i++) {
                status.exps[i] = dis.readInt();
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return status;
    }

    public static void applyReleaseExp() {
        try {
            byte[] iData = getReleaseExpData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            for (int i = 0 ; i < len ; i++) {
                short type = dis.readShort();
                int exp = dis.readInt();
                MenuManager.getInstance().getReleaseStatus().addExp(type, exp);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static EntryList getExtraStatus() {
        EntryList list = new EntryList(Objects.requireNonNull(MenuManager.getInstance()));
        try {
            byte[] iData = getExtraStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            // An empty list is filled with ids 1 up to EXTRA_MAX.ordinal() - 1, all valued 0. Id 0
            // is skipped.
            if (len == 0) {
                for (int i = 1 ; i < ExtraType.EXTRA_MAX.ordinal() ; i++) {
                    list.add((short)i, (short)0);
                }
            }
            for (int i = 0 ; i < len ; i++) {
                short effect = dis.readShort();
                short value = dis.readShort();
                list.add(effect, value);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return list;
    }

    public static void applyDisplayMessage() {
        try {
            byte[] iData = GetDisplayMessageFromServer();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            // An empty buffer is checked first because readInt on it throws EOFException, which
            // would otherwise be reported as an error.
            if (iData.length > 0) {
                int len = dis.readInt();
                for (int i = 0 ; i < len ; i++) {
                    short messageType = dis.readShort();
                    int length2 = dis.readInt();
                    int[] array = new int[length2];
                    for (int j = 0 ; j < length2 ; j++) {
                        array[j] = dis.readInt();
                    }
                    ServerMessages.triggerMessage(messageType, array);
                }
            }
        } catch (Exception ex) {
            String note =  "err DMFS:";
            CrashReporter.reportExceptionWithNote(ex, note);
        }
    }

    public static void reportErrorLog() {
        String errorLog = getErrorLog();
        // Only a non-empty log is reported. Every native entry ends with a newline.
        if (errorLog.length() > 0) {
            CrashReporter.reportSilently(new Exception(), errorLog);
        }
    }

    public static String getErrorLog() {
        String rString = "";
        try {
            byte[] iData = GetErrorLogFromNative();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int len = dis.readInt();
            if (len > 0) {
                for(int i =0; i < len; i++){
                    rString += readString(dis) + "\n";
                }
            }
            if (NativeConnection.javaErrorLog != null) {
                if (NativeConnection.javaErrorLog.size() > 0) {
                    rString += "\n------" + "javaErrLog-----\n";
                    for (int j = 0; j < NativeConnection.javaErrorLog.size(); ++j) {
                        rString = rString + NativeConnection.javaErrorLog.get(j) + "\n";
                    }
                }
            } else {
                NativeConnection.javaErrorLog = new Vector<>();
            }
            // The Java log is emptied once its entries have been appended, so each entry is
            // reported at most once.
            NativeConnection.javaErrorLog.clear();
        } catch (Exception ex) {
            // On any failure the pending Java entries are discarded and an empty string is
            // returned, so reportErrorLog sends nothing.
            NativeConnection.javaErrorLog = new Vector<>();
            rString = "";
        }
        return rString;
    }

    public static NoticeInfo loadMialInfo(int mailID, String sessionid) {
        NoticeInfo rinfo = new NoticeInfo();
        try {
            byte[] iData = getMialBody(mailID, sessionid);
            // A null body yields an empty NoticeInfo. Only IOException is caught, so other runtime
            // errors reach the caller. Fields read before a failure stay set.
            if (iData != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(iData);
                DataInputStream dis = new DataInputStream(bais);

                rinfo.mailId = dis.readInt();
                rinfo.title = readString(dis);
                rinfo.label = readString(dis);
                rinfo.sendDate = readString(dis);
                rinfo.body = readString(dis);
                // Masking and then casting maps 128..255 to negative bytes, which the range check
                // below catches. For example, 200 becomes -56 and the mail shows DATA ERROR. Valid
                // categories are 0..13.
                rinfo.priority = (byte) (dis.readInt() & 0xFF);
                rinfo.category = (byte) (dis.readInt() & 0xFF);

                rinfo.itemId = dis.readInt();

                if (rinfo.priority < 0 || rinfo.priority >= 14) {
                    rinfo.priority = 0;
                    rinfo.title = "DATA ERROR";
                    rinfo.body = "DATA ERROR";
                }
            }
        } catch (IOException ioe) {
            CrashReporter.reportException(ioe);
            ioe.printStackTrace();
        }
        return rinfo;
    }
    public static MonsterData loadDBScriptObject(int monsterId, int areaId) {

        // Logs the request arguments. The result is null when native data is missing or parsing
        // fails.
        Log.i("mytest","getDBScriptObjectFromNative modelIndex:"+ monsterId+ " areaID: "+areaId);
        try {
            byte[] iData = getDBScriptObject(monsterId, areaId);

            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            if (iData != null) {
                bais = new ByteArrayInputStream(iData);
                dis = new DataInputStream(bais);
                MonsterData data = readEntry(dis);
                dis.close();
                bais.close();
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
        }
        return null;
    }

    private static BattleUnit loadMonster(int monsterId, boolean setMove) {
        try {
            byte[] iData = getMonster(monsterId);
            if (iData == null) return null;
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);
            int spawnMapId = dis.readInt();
            int imageId = dis.readInt();
            int ticketId = dis.readInt();
            short moveSpeed = dis.readShort();

            int spawnX = dis.readInt();
            int spawnY = dis.readInt();
            int moveX = dis.readInt();
            int moveY = dis.readInt();


            Log.i("mytest", "getMonsterFromNative");
            BattleUnit monster =  MonsterManager.getInstance()
                    .spawnMonster(imageId, ticketId, moveX, moveY, spawnMapId);
            if (setMove && monster != null) {
                Log.i("mytest","setMove && monster != null set position: " + spawnX + "," + spawnY);
                // Map y becomes the z axis and terrain height becomes y. With setMove, the monster
                // is placed at the spawn point and then sent toward moveX/moveY.
                Vector3 vector = new Vector3(spawnX, FieldMapManager.getInstance().getCurrentMap().getHeight(spawnX, spawnY), spawnY);
                monster.copyPosition(vector);
                // Speed is scaled by 100, e.g. 5 becomes 500.
                monster.setMoveTarget(moveX, moveY, moveSpeed * 100);
            }
            dis.close();
            bais.close();

        } catch (IOException ioe) {
            CrashReporter.reportException(ioe);
        }
        // The manager's current entry for the id is returned whatever happened above, including
        // after a failed spawn or a read error.
        return MonsterManager.getInstance().getMonster(monsterId);
    }

    public static short readShort(DataInputStream dis) throws IOException {
        return dis.readShort();
    }

    public static void updateVicinagePositions() {
        FigureManager fm = FigureManager.getInstance();
        try {
            byte[] iData = getVicinagePosition();
            ByteArrayInputStream bais = new ByteArrayInputStream(iData);
            DataInputStream dis = new DataInputStream(bais);

            int cid;
            short mapId;
            float x;
            float y;
            int unitNo;
            int subNo;
            int imageId;
            short status;
            short dir;
            int num = dis.readInt();

            for (int i = 0; i < num; i++) {
                cid = dis.readInt();
                mapId = dis.readShort();
                // Positions are fixed point with 8 fractional bits
                x = dis.readInt()/256.0f;
                y = dis.readInt()/256.0f;
                unitNo =dis.readByte() & 0xFF;
                subNo = dis.readByte()& 0xFF;
                imageId = dis.readInt();
                status = dis.readShort();
                dir = dis.readShort();

                // Mark as seen before the sweep below, so a figure reported every round never
                // reaches the removal branch.
                enabledFlags.put(cid, false);
                fm.addOrUpdateFigure(cid, mapId, x, y, unitNo, subNo, imageId, status, dir);
            }
            dis.close();
            bais.close();
        } catch (IOException ioe) {
            CrashReporter.reportException(ioe);
        }
        // Figures not refreshed since the previous update are removed
        int size = enabledFlags.size();
        // Walk backwards because delete removes index i, which shifts only the later entries that
        // have already been visited. A figure missing from one update is flagged true; missing
        // from the next, it is removed. This sweep still runs after a read failure, so figures
        // past the failure point move one step closer to removal.
        for (int i = size - 1; i >= 0 ; i--) {
            int cid = enabledFlags.keyAt(i);
            if (enabledFlags.get(cid)) {
                fm.removeFigure(cid);
                enabledFlags.delete(cid);
            } else {
                enabledFlags.put(cid, true);
            }
        }
    }


/**
 * Java side of the native bridge. Data arrives as byte arrays that are parsed with
 * DataInputStream, so every value is big-endian and each reader must read fields in exactly the
 * order and width the native side writes them, or every later field shifts.
 */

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
		if (PlayerAvatar.getInstance().getSavedEquipSlots() != null) {
			noatkarray[0] = PlayerAvatar.getInstance().getSavedEquipSlots()[2];
			noatkarray[1] = PlayerAvatar.getInstance().getSavedEquipSlots()[0];
			noatkarray[2] = PlayerAvatar.getInstance().getSavedEquipSlots()[1];
			noatkarray[3] = PlayerAvatar.getInstance().getSavedEquipSlots()[5];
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
			int count = datainputstream.readInt();
			for (int k = 0; k < count; k++) {
				int recipeId = datainputstream.readInt();
				String name = readString(datainputstream);
				// Sealed recipes are still fully read before being skipped, which keeps the stream
				// aligned for the next entry.
				if (!GameSettings.isSealRecipe(recipeId))
					vector.add(new CodeLabel(recipeId, name));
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
					PlayerAvatar.getInstance().setBodyAndHair(appearanceA, appearanceB);
					PlayerAvatar.getInstance().setLevel(grade);
					if (hasExtraValue != 0)
						PlayerAvatar.getInstance().setStatusFlags(extraValue);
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
	 * The layout is an int id, a string name, twelve ints and a string description. getIslandItem
	 * reads the same layout, so the two must change together.
	 */
	public static ItemData getItem(int itemId) {
		ItemData itemdata = null;
		try {
			byte data[] = getDBItem(itemId);
			if (data != null) {
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				ItemData loaded = new ItemData();
				loaded.id = loaded.itemId = loaded.skillId = loaded.typeId = datainputstream.readInt();
				loaded.name = readString(datainputstream);
				loaded.category = loaded.itemType = datainputstream.readInt();
				loaded.subCategory = loaded.subType = datainputstream.readInt();
				loaded.rarity = datainputstream.readInt();
				loaded.price = datainputstream.readInt();
				loaded.level = datainputstream.readInt();
				loaded.attack = loaded.baseAttack = datainputstream.readInt();
				loaded.defense = loaded.baseDefense = datainputstream.readInt();
				loaded.stability = datainputstream.readInt();
				loaded.weight = datainputstream.readInt();
				loaded.iconId = datainputstream.readInt();
				loaded.flags = datainputstream.readInt();
				loaded.rank = datainputstream.readInt();
				loaded.description = loaded.comment = readString(datainputstream);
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
				int id = datainputstream.readInt();
				String name = readString(datainputstream);
				String title = readString(datainputstream);
				String description = readString(datainputstream);
				short values[] = new short[10];
				for (int l = 0; l < values.length; l++)
					values[l] = datainputstream.readShort();

				Definition definition = new Definition(id, name, title, description, values);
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

	public static ItemData getIslandItem(int itemId) {
		ItemData itemdata = null;
		// island items only exist in this id range
		if (itemId <= 50000 || itemId >= 70050)
			return null;
		try {
			// While the change count is 0, the native lookup is never called and the result is
			// null.
			if (changeCount != 0) {
				byte data[] = getDBIslandItem(itemId);
				if (data != null) {
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					ItemData loaded = new ItemData();
					loaded.id = loaded.itemId = loaded.skillId = loaded.typeId = datainputstream.readInt();
					loaded.name = readString(datainputstream);
					// ItemInfo.refresh and ItemInventory.addItem read the placement type and model as type and modelId.
					loaded.category = loaded.itemType = loaded.type = datainputstream.readInt();
					loaded.subCategory = loaded.subType = loaded.modelId = datainputstream.readInt();
					loaded.rarity = datainputstream.readInt();
					loaded.price = datainputstream.readInt();
					loaded.level = datainputstream.readInt();
					loaded.attack = loaded.baseAttack = datainputstream.readInt();
					loaded.defense = loaded.baseDefense = datainputstream.readInt();
					loaded.stability = datainputstream.readInt();
					loaded.weight = datainputstream.readInt();
					loaded.iconId = datainputstream.readInt();
					loaded.flags = datainputstream.readInt();
					loaded.rank = datainputstream.readInt();
					loaded.description = loaded.comment = readString(datainputstream);
					datainputstream.close();
					bytearrayinputstream.close();
					itemdata = loaded;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			CrashReporter.reportExceptionWithNote(exception,
					"island item id = " + itemId);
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

	public static String getAreaName(int areaId) {
		String name = "";
		try {
			byte data[] = GetDBAreaName(areaId);
			// Null means no entry. An empty string means an empty name or a read failure.
			if (data == null) {
				name = null;
			} else {
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				name = readString(datainputstream);
				datainputstream.close();
				bytearrayinputstream.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			CrashReporter.reportException(exception);
		}
		return name;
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
		int itemId = datainputstream.readInt();
		int seed = datainputstream.readInt();
		byte flags = datainputstream.readByte();
		short slotCount = datainputstream.readShort();
		int slots[] = new int[2];
		for (int l = 0; l < slots.length; l++)
			slots[l] = datainputstream.readInt();

		short attack = datainputstream.readShort();
		short defense = datainputstream.readShort();
		byte refineLevel = datainputstream.readByte();
		byte star = datainputstream.readByte();
		Item item = new Item(itemId, seed, flags, slotCount);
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
				PlayerAvatar.getInstance().applyEquipItem(item.getSeed());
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

	public static ItemData2 getApEntry(int id) {
		return loadSkill(id, false);
	}

/**
 * Static bindings into the native client layer. Most getters return a byte buffer that a Java
 * method reads with DataInputStream, which reads big-endian, so field order and widths must match
 * what the native side writes.
 */
    public static native void getTreasureStateReset();

    public static native void getChatLogHistory(int paramInt);

    public static native void getSavePoint();

    public static native void getItemListinIsland();

    private static native byte[] getProductRecipeData(int paramInt1, int paramInt2);

    private static native int getProductRecipe(int[] paramArrayOfint);

    public static native byte[] getSkillExercise();

    public static native byte[] getSkillExerciseNew();

    public static native byte getEquipStrengthResult();

    public static native byte getEquipAppendResult();

    public static native int getAreaChangeState();

    public static native int getApostoriaState(int paramInt);

    public static native void guildCreate(String paramString);

    public static native char getGuildCreateState();

    public static native int getBlackListComState();

    public static native int getReleaseQuotaRes();

    public static native int getArucristaExtract();

    public static native int getArucristaAttachRes();

    public static native int getEventExeState();

    public static native int getExtraAllocation();

    public static native int getStallAllocation();

    private static native byte[] getStampData();

    public static native int getVendorItemBuyState();

    public static native void getStallVendorSearchData(String paramString);

    public static native int getStallVendorSearchState();

    public static native byte[] getStallVendorSearchResult();

    public static native int getStallMoneyResult();

    public static native void getStallVendorSearchDataWithItemID(int[] paramArrayOfint);

    public static native void getStallVendorSearchDataWithStarAbility(int paramInt1, int paramInt2);

    public static native int getStallDialogUpdateResult();

    public static native int getStallItemBuy();

    public static native int getShopResult();

    public static native int getShopState();

    public static native int getStallUpdateResult();

    public static native int getTreasureState();

    public static native void getTreasure(int paramInt);

    public static native int[] getTreasurePos();

    public static native int[] getTreasureRes();

    public static native int getChangeFlag();

    public static native byte[] getUserStatus();

    public static native int[] getUserTmpStatus();

    private static native byte[] getExtraStatusData();

    private static native byte[] getIgniteStatusData();

    private static native byte[] getReleaseStatusData();

    private static native byte[] getReleaseExpData();

    private static native byte[] getArucristaStatusData();

    private static native byte[] getArucristaChangeData();

    public static native byte[] getMissionData();

    private static native byte[] getEventFlag();

    public static native int getFortuneState();

    public static native int getFortuneParam();

    public static native short getUserJob();

    public static native int getAvatarUUID();

    public static native boolean getProductType(int paramInt);

    public static native boolean getProductPlural(int paramInt);

    public static native int[] getProductProbability(int paramInt);

    public static native int getProductGoodsID(int paramInt);

    public static native int[] getTradeState();

    private static native byte[] getTradeOtherItemList();

    public static native byte[] getStorageItemData(int paramInt);

    public static native byte[] getFriendList();

    public static native byte[] getFortuneInfo();

    private static native byte[] getMialBody(int paramInt, String paramString);

    public static native short getMailItemColor(int paramInt, String paramString);

    public static native int getMigrationCharacterPoint();

    public static native void getStorageItem(int paramInt1, int paramInt2, int paramInt3);

    private static native byte[] getMigrationCharacterList();

    private static native byte[] getMigrationCharacterStatusData();

    private static native byte[] getMigrationStorageListData();

    private static native byte[] getMigrationStorageItemData();

    public static native void getStorageList();

    public static native int getStorageSize(int paramInt);

    public static native int getStorageAllSize();

    public static native String getStorageName(int paramInt);

    public static native void getStorageItemList(int paramInt);

    public static native byte[] getStallDialogData();

    public static native byte[] getStallShelfInfoData();

    public static native byte[] getStallShelfItemListData();

    public static native byte[] getOtherShelfItemListData();

    public static native int getStallState(int paramInt);

    public static native byte[] getBanData();

    private static native byte[] getProductSkillData();

    public static native byte[] getBuffList();

    private static native byte[] getProductResultData();

    private static native byte[] getProductDrawSkillData(int paramInt);

    private static native byte[] getProductDrawMaterialData(int paramInt);

    public static native int getProductState();

    public static native int getRecycleResult();

    public static native byte[] getGroupListData();

    public static native byte[] getGroupInfoData();

    public static native int getGroupJoinResult();

    public static native int getGroupCreateResult();

    public static native int getGroupInviteResult();

    public static native int getGroupRemoveResult();

    public static native int getGroupChatState(int paramInt);

    public static native int getLoginState();

    public static native byte[] getclientDataBin(int paramInt);

    private static native byte[] getDBMonster(int paramInt1, int paramInt2);

    private static native byte[] getDBSkill(int paramInt);

    private static native byte[] getDBSkillByOldID(int paramInt);

    private static native byte[] getDBItem(int paramInt);

    private static native byte[] getDBMonsterAttack(int paramInt);

    private static native byte[] getDBScriptObject(int paramInt1, int paramInt2);

    private static native byte[] getDBIslandItem(int paramInt);

    public static native byte[] getVicinagePosition();

    private static native byte[] getGuildMemberList();

    public static native int getDownloadFileNum();

    public static native int getConnectionMode();

    public static native int getUiMode();

    public static native void setSyncLock(boolean lock);

    public static native int r();

    public static native ItemData2 g(int id);

    public static native void G();

    public static native void h();

    public static native void n(int value);

    public static native int getDownloadedFileNum();

    public static native byte[] getItemList();

    public static native byte[] getAvatarCatalog();

    public static native byte[] getChargeItemList();

    public static native int[] getChargeIslandItemList();

    public static native int getDebugChItemLen();

    public static native byte[] getMonsterData();

    public static native int getPetNewSkill();

    public static native byte[] getPetSkillName(int paramInt);

    public static native void getAroundCookie();

    public static native int getDebugComState();

    private static native byte[] getGroupEraseMemberData();

    private static native byte[] getGroupChangeMasterData();

    private static native byte[] getGroupAddMemberData();

    private static native byte[] getGroupRequestData();

    private static native byte[] getGroupRespondNotJoinData();

    public static native int[] getIslandPoint();

    public static native byte[] getMonster(int paramInt);

    public static native int getChargeItemNetStatus();

    public static native byte[] getChatInfo();

    public static native byte[] getChatHistory();

    public static native int getChatHistoryComState();

    public static native byte[] getEquipList();

    public static native int getAccompanyPet();

    public static native byte[] getCultivationData();

    public static native int getCultivationNetState(int paramInt);

    public static native byte[] getPetListData();

    public static native int getMiniMailMax();

    public static native int getMiniMailError();

    public static native int getPetNetState();

    public static native byte[] getCultivationInitDataList();

    public static native byte[] getCultivationHarvestItemData();

    public static native int getRecipeLevel(int paramInt);

    public static native byte[] getServerList();

    public static native int getSkillState();

    public static native int getSkillPreparationState();

    public static native int getPetHouseComState();

    private static native byte[] getServerEventRequest();

    public static native byte[] getPlayerFigure();

    public static native byte[] getMonsterPosition();

    public static native byte[] getblacklistList();

    public static native int getArucristaPage();

    public static native int[] getWarpArea();

    public static native byte[] getServerNotice();

    private static native byte[] getMonsterHyperMode();

    public static native String getMigrationError();

    public static native int getMigrationCharacterConnect();

    public static native int getMigrationStorageConnect();

    public static native int getMigrationState();

    public static native byte[] getServerValue();

    public static native byte[] getServerMessage();

    public static native int[] getPlanterObjDataList();

    public static native int getislandState();

    public static native int getIslandMode();

    public static native void setIslandMode(int mode);

    public static native int getOwnerMode();

    public static native void refreshIslandInfo();

    public static native void refreshIslandObjects();

    public static native void refreshIslandStatus();

    public static native void handleScRequest();

    public static native void reloadBanList();

    public static native int getislandError();

    public static native byte[] getislandListfromNative();

    public static native byte[] getHarvestList();

    private static native byte[] getIslandMonsterData(int paramInt);

    public static native int[] getislandObj();

    public static native int getislandPointState();

    public static native int getislandChargeItemState();

    public static native byte[] getIslandPetListNative();

    public static native byte[] getSkillList();

    public static native byte[] getPartyInvite();

    public static native byte[] getPartyList();

    public static native byte[] getGMCommand();

    public static native int getPetDropItem();

    private static native byte[] getMiniMailTitleList();

    public static native int getPetState(int paramInt);

    public static native byte[] getStartPoint();

    public static native byte[] getPetTrainingResult();

    public static native int getEnviromentValue(int paramInt);

    public static native byte[] getAESKey();

    private static native byte[] getPetHealData();

    private static native byte[] getPetAttackDamageData();

    private static native byte[] getPetHpMpChangeData();

    private static native byte[] getPetDamageData();

    public static native byte[] getLogoutTimer();

    public static native int guildSkillCheckGuildStorageStatus();

    public static native int guildSkillGetChangeFlag();

    public static native void guildSkillCloseGuildStorage();

    public static native void guildSkillDepositGuildStorageItem(int paramInt1, int paramInt2);

    public static native void guildSkillGetGuildStorageList();

    public static native void guildSkillLevelUpSkill(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

    private static native byte[] getGuildInfomation();

    public static native byte[] getGuildSkillInformation();

    public static native byte[] getGuildLevelInformation();

    public static native void guildSkillResetSkill();

    public static native byte[] getGuildStorageItemData();

    public static native void guildSkillWithdrawGuildStorageItem(int paramInt1, int paramInt2);

    public static native byte[] getGuildSkillPortalInformation();

    public static native void guildSkillSetPortal();

    public static native void guildSkillUseRationing();

    public static native void guildSkillUsePortal();

    public static native void guildAssignment(int paramInt);

    public static native void guildChangeAuthority(int paramInt, char paramChar);

    public static native void guildDissolution();

    public static native void guildInvite(int paramInt);

    public static native void guildJoin(int paramInt);

    public static native void guildKick(int paramInt);

    public static native void guildLaterJoin(int paramInt);

    public static native void guildList();

    public static native void guildNotJoin(int paramInt);

    public static native void guildPromote();

    public static native void guildRemove();

    /**
     * Applies one monster update buffer. The buffer has five sections in a fixed order, each
     * starting with an int count: id changes, status updates, movement, status flags and removals.
     * A count of zero skips that section, but its count field must still be present.
     */
    public static void applyMonsterData() {
        try {
            byte[] changedata = getMonsterData();
            ByteArrayInputStream bin = new ByteArrayInputStream(changedata);
            DataInputStream din = new DataInputStream(bin);
            MonsterManager mm = MonsterManager.getInstance();
            TargetEffect tab = TargetEffect.getInstance();
            // These three ids are read once, before any records. Retargeting inside the loop does
            // not change the values that later records are compared against.
            int mid = PlayerData.getInstance().getCharacter().getId();
            int id_ = PlayerAvatar.getInstance().getTargetMonsterId();
            int sub_id_ = PlayerAvatar.getInstance().getPendingSkillTarget();
            // Section 1 has records of three ints: oldId, newId, and fuid, which is
            // compared with the player's own character id.
            int cnt = din.readInt();
            for (int i = 0; i < cnt; i++) {
                int oldId = din.readInt();
                int newId = din.readInt();
                int fuid = din.readInt();
                BattleUnit mon = mm.getMonster(oldId);
                BattleUnit new_mon = mm.getMonster(newId);
                // An unknown old id is loaded on demand. If that fails, mon stays null and the
                // branches below that check new_mon run instead.
                if (mon == null) {
                    mon = loadMonster(oldId, false);
                }
                if (mon != null) {
                    if (new_mon == null) {
                        // The new id is not yet in use. If the target effect is locked on the old
                        // id, the player's own records move the monster and the target to the new
                        // id. For anyone else only the hit count is set, from the new id.
                        if (tab.getMode() == 1 && tab.getTargetId() == oldId) {
                            if (fuid == mid) {
                                mm.replaceMonsterId(oldId, newId, fuid);
                                tab.setTarget(newId, 1);
                                tab.setActive(false);
                            } else {
                                mon.setHitCount(newId);
                            }
                        } else if (mon.isRunning()) {
                            mm.replaceMonsterId(oldId, newId, fuid);
                        } else {
                            loadMonster(newId, false);
                        }
                        // Only the player's own records move the avatar's primary and secondary
                        // targets from oldId to newId.
                        if (fuid == mid) {
                            if (id_ == oldId)
                                PlayerAvatar.getInstance().setTargetMonsterId(newId);
                            if (sub_id_ == oldId)
                                PlayerAvatar.getInstance().setPendingSkillTarget(newId);
                        }
                    } else if (newId == oldId) {
                        // Same id: a zero fuid releases the monster. Another player's fuid drops
                        // the target effect if it is locked on this monster.
                        if (fuid == 0) {
                            mm.releaseByMonsterId(newId);
                        } else if (tab.getMode() == 1 && tab.getTargetId() == newId && fuid != mid) {
                            tab.clearTarget();
                        }
                        // The filter is set even after a release, so a zero fuid is stored as
                        // well.
                        mon.setTargetFilter(fuid);
                    } else {
                        // Both ids already exist and differ, so only the old entry is removed.
                        mm.removeById(oldId);
                    }
                } else if (new_mon != null) {
                    // The old monster cannot be found or loaded, but the new id exists, so only
                    // the filter is updated.
                    new_mon.setTargetFilter(fuid);
                } else if (GameConfig.networkMode == 1) {
                    // In network mode 1 the old id is used as a type for the lookup, not as an
                    // instance id.
                    BattleUnit monster = MonsterManager.getInstance().findByType(oldId);
                    if (monster != null)
                        monster.setHitCount(newId);
                } else {
                    // Neither id resolves outside mode 1, so the new id is loaded with the flag
                    // set to true.
                    loadMonster(newId, true);
                }
            }
            // Section 2 has records of an int id followed by three bytes.
            cnt = din.readInt();
            for (int j = 0; j < cnt; j++) {
                int tid = din.readInt();
                // Each byte is masked to 0..255. For example, a byte of -1 becomes 255, not -1.
                int status = din.readByte() & 0xFF;
                int hp = din.readByte() & 0xFF;
                int strength = din.readByte() & 0xFF;
                BattleUnit battleUnit = mm.getMonster(tid);
                if (battleUnit == null)
                    battleUnit = loadMonster(tid, false);
                if (battleUnit != null)
                    battleUnit.addPending(status, hp, strength);
            }
            cnt = din.readInt();
            for (int k = 0; k < cnt; k++) {
                int tid = din.readInt();
                BattleUnit battleUnit = mm.getMonster(tid);
                if (battleUnit == null)
                    battleUnit = loadMonster(tid, false);
                // The five movement fields are read whether or not the monster was found. This
                // keeps the next record aligned with the stream.
                short mid_ = din.readShort();
                // The values are divided as ints before the float conversion, so only whole units
                // remain. For example, 640 and 700 both become 2.0.
                float max_move = din.readInt() / 256;
                float last_id = din.readInt() / 256;
                float col = din.readInt() / 256;
                float row = din.readInt() / 256;
                if (battleUnit != null) {
                    // The short is scaled by 100. For example, 5 is passed as 500.
                    battleUnit.moveTowards(max_move, last_id, col, row, (mid_ * 100));
                }
            }
            // Section 4 has pairs of an int id and an int flag word.
            cnt = din.readInt();
            for (int m = 0; m < cnt; m++) {
                int tid = din.readInt();
                int beat_width = din.readInt();
                BattleUnit mon_3 = mm.getMonster(tid);
                if (mon_3 == null) {
                    mon_3 = loadMonster(tid, false);
                }
                if (mon_3 != null)
                    mon_3.setStatusFlags(beat_width);
            }
            // Section 5 has an int id for each monster to remove.
            cnt = din.readInt();
            for (int n = 0; n < cnt; n++) {
                int deadMonsterID = din.readInt();
                MonsterManager.getInstance().removeById(deadMonsterID);
            }
            din.close();
            bin.close();
        } catch (Exception e) {
            // Any exception, including a buffer that ends early, skips the rest of the buffer.
            // Updates applied before it stay in place.
            CrashReporter.reportException(e);
        }
    }

    // Shows ailment or trap damage dealt to a monster: chat message, effects and damage text.
    private static void applyAilmentEffect(DataInputStream din) throws IOException {
        // Record layout is int monster id, short type, int amount. All three are read before the
        // lookup, so the caller's stream stays aligned even when nothing is shown.
        int mobID = din.readInt();
        short type = din.readShort();
        int drawAmout = din.readInt();
        BattleUnit mob = MonsterManager.getInstance().getMonster(mobID);
        if (mob == null)
            mob = loadMonster(mobID, false);
        // A monster that cannot be found or loaded still consumes its record but produces no
        // output.
        if (mob != null) {
            String mobnm = mob.getName();
            String message = null;
            ItemData2 skill = null;
            Vector3 v = new Vector3(1.0F, 1.0F, 1.0F);
            // Types without a case below produce no output.
            switch (type) {
                case 1:
                    // This format takes the name first, then the amount.
                    message = String.format(ISFramework.getString("format_native_bleed_damage"), new Object[]{mobnm,
                                    Integer.valueOf(drawAmout)});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                    DamageTextManager.addDamageWithOffset(mob.getPosition(), -7405568, drawAmout, 0, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.STATUS_AILMENT_DAMAGE, 16384, false, drawAmout);
                    break;
                case 2:
                    skill = loadSkill(7082, false);
                    EffectManager.getInstance().addSkillEffectAt(skill, PlayerAvatar.getInstance()
                            .getPosition(), mob.getPosition(), PlayerAvatar.getInstance().getAvatarUuid(), 0.0F);

                    SePlayer.getInstance().play(skill, 0);
                    // This format takes the amount first, then the name. Arguments must follow
                    // each string's own order.
                    message = String.format(ISFramework.getString("format_skill_give_arearaindamage"), new Object[]{
                                Integer.valueOf(drawAmout), mobnm});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                    DamageTextManager.addDamageWithOffset(mob.getPosition(), -32768, drawAmout, 0, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.STATUS_AILMENT_DAMAGE, 512, false, drawAmout);
                    break;
                case 12:
                    message = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), new Object[]{
                                ISFramework.getString("skill_spellburst")});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                // Case 12 has no break. After the spell burst announcement it also runs all of
                // case 11: effect, sound, message, damage text and log.
                case 11:
                    skill = loadSkill(7356, false);
                    skill.setDurability(17356);
                    EffectManager.getInstance().addSkillEffectAt(skill, PlayerAvatar.getInstance()
                            .getPosition(), mob.getPosition(), PlayerAvatar.getInstance().getAvatarUuid(), 0.0F);

                    SePlayer.getInstance().play(skill, 0);
                    message = String.format(ISFramework.getString("format_skill_give_curseraindamage"), new Object[]{
                                Integer.valueOf(drawAmout), mobnm});
                    ChatLogView.getInstance().addMessage(10, 0, message);
                    DamageTextManager.addDamageWithOffset(mob.getPosition(), -32768, drawAmout, 0, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7356, false, drawAmout);
                    break;
                case 4:
                    skill = loadSkill(7229, false);
                    // Cases 4 and 5 differ only in the message string, the colour value and the
                    // critical flag that is logged.
                    if (skill != null) {
                        EffectManager.getInstance().addEffect(skill.getDurability(), 2, 1, mob
                                .getPosition(), mob.getPosition(), 0.0F);

                        message = String.format(ISFramework.getString("skill_makibishi_damage"), new Object[]{mob.getName(),
                                        Integer.valueOf(drawAmout)});
                        ChatLogView.getInstance().addMessage(10, 0, message);
                        DamageTextManager.addDamageWithOffset(mob.getPosition(), -1, drawAmout, 0, (byte) 1);
                        BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7229, false, drawAmout);
                    }
                    break;
                case 5:
                    skill = loadSkill(7229, false);
                    if (skill != null) {
                        EffectManager.getInstance().addEffect(skill.getDurability(), 2, 1, mob
                                .getPosition(), mob.getPosition(), 0.0F);

                        message = String.format(ISFramework.getString("skill_makibishi_critical_damage"), new Object[]{mob
                                        .getName(), Integer.valueOf(drawAmout)});
                        ChatLogView.getInstance().addMessage(10, 0, message);
                        DamageTextManager.addDamageWithOffset(mob.getPosition(), -32768, drawAmout, 0, (byte) 1);
                        // The same damage is logged as critical here, while case 4 logs it as
                        // non-critical.
                        BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7229, true, drawAmout);
                    }
                    break;
                case 6:
                    skill = loadSkill(7314, false);
                    if (skill != null) {
                        EffectManager.getInstance();
                        EffectManager.applyStatus(10, 20.0F);
                        // The doubled scale is used for both effects below, the one on the monster
                        // and the one on the player.
                        v = new Vector3(2.0F, 2.0F, 2.0F);
                        EffectManager.getInstance().addEffectWithOffset(skill.getDurability(), 2, 1, mob
                                .getPosition(), mob.getPosition(), 0.0F, -1.0F, 0, v);

                        EffectManager.getInstance().addEffectWithOffset(7003, 1, 1,
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getPosition(),
                                0.0F, -1.0F, 0, v);

                        message = String.format(ISFramework.getString("format_skill_give_damage"), new Object[]{
                                    Integer.valueOf(drawAmout), mob.getName()});
                        ChatLogView.getInstance().addMessage(10, 0, message);
                        // This case queues a fixed sound id instead of playing the skill's own
                        // sound.
                        SePlayer.getInstance().enqueue(36, 0);
                        DamageTextManager.addDamageWithOffset(mob.getPosition(), -1, drawAmout, 0, (byte) 1);
                        // This damage is always logged as critical.
                        BalanceDebugMenu.getInstance().logEvent(mobID, DamageKind.SKILL_DAMAGE, 7314, true, drawAmout);
                    }
                    break;
            }
        }
    }

/**
 * Decodes byte buffers returned by native calls into Java model objects. DataInputStream reads
 * them big-endian, so the field order here must match the native layout exactly.
 */

    public static void updateItemList() {
        try {
            // The snapshot must be taken before clearAll. Without it there would be nothing left
            // to compare bound state or copy weights from. Only items in this category can carry
            // anything over.
            Vector<Item> tempList = ItemInventory.getInstance().getItemsByCategory(6, 2);
            ItemInventory.getInstance().clearAll();

            byte[] nativeList = getItemList();

            ByteArrayInputStream byteStream = new ByteArrayInputStream(nativeList);
            DataInputStream dataStream = new DataInputStream(byteStream);
            int listSize = dataStream.readInt();
            ItemData tempData;

            // Each record is 26 bytes, read in this fixed order: tid, uid, slot byte, coreb short,
            // two core ints, attack short, defense short, refine byte, weight short. Every field
            // is read before any check, so skipped records still leave the stream aligned for the
            // next one.
            for (int i2 = 0; i2 < listSize; i2++) {
                int tid = dataStream.readInt();
                int uid = dataStream.readInt();
                byte slot = dataStream.readByte();
                short coreb = dataStream.readShort();
                int[] cores = new int[2];

                for (int i4 = 0; i4 < cores.length; i4++) {
                    cores[i4] = dataStream.readInt();
                }

                short attack = dataStream.readShort();
                short defense = dataStream.readShort();
                byte rlevel = dataStream.readByte();
                short dweight = dataStream.readShort();
                Item newItem = new Item(tid, uid, slot, coreb);
                // When no item data exists for tid, the record is consumed but the item is never
                // added to the inventory.
                tempData = getItem(tid);

                if (tempData != null) {
                    newItem.setRarity(tempData.rarity);
                    newItem.setSubType(tempData.subType);
                    newItem.setCategory(tempData.category);
                    newItem.setStar(dweight);

                    // Stackable items keep only the basic fields. An alcrysta gets its attack
                    // whether or not it is stackable.
                    if (!newItem.isStackable()) {
                        newItem.setSlots(cores);
                        newItem.setAttack(attack);
                        newItem.setDefense(defense);
                        newItem.setRefineLevel(rlevel);
                    }

                    if (newItem.isAlcrysta()) {
                        newItem.setAttack(attack);
                    }

                    // carry over the weight of the same item from the previous list and report lock changes
                    for (int i4 = 0; i4 < tempList.size(); i4++) {
                        // Items are matched by uid alone. The first snapshot entry with the same
                        // uid wins.
                        if (tempList.get(i4).getUid() != uid) {
                            continue;
                        }

                        if (tempList.get(i4).isBound() == false
                                && newItem.isBound() == true) {
                            ChatLogView.getInstance().addMessage(
                                    7,
                                    0,
                                    String.format(ISFramework.getString("format_native_lock"),
                                            new Object[] { tempData.name }));
                        } else if (tempList.get(i4).isBound() == true
                                && newItem.isBound() == false) {
                            ChatLogView.getInstance().addMessage(
                                    7,
                                    0,
                                    String.format(ISFramework.getString("format_native_unlock"),
                                            new Object[] { tempData.name }));
                        }

                        newItem.setWeight(tempList.get(i4).getWeight());

                        break;
                    }

                    ItemInventory.getInstance().addItem(newItem);
                }
            }

            // After the item records comes a count of removals, each one 8 bytes (seed, count):
            // the items the bag has no room for, which move from the bag to the cram list.
            int removeCount = dataStream.readInt();

            for (int i5 = 0; i5 < removeCount; i5++) {
                int seed = dataStream.readInt();
                int count = dataStream.readInt();

                // When neither list holds an item with this seed, the server drops its cram entry.
                if (!ItemInventory.getInstance().removeItem(seed, count)) {
                    removeItemFromCramList(seed);
                }
            }

            // Cram cleanup runs only when this update removed something and nothing of category
            // (6, 26) remains. The queue is processed before the cram items are dropped.
            if ((removeCount > 0)
                    && (ItemInventory.getInstance().getItemsByCategory(6, 26)
                            .size() == 0)) {

                ChatLogView.getInstance().addMessage(8, 0,
                        ISFramework.getString("native_cant_get_item_exchange"));
                ItemInventory.getInstance().processCramQueue();
                ItemInventory.getInstance().removeAllCram();
                ItemInventory.getInstance().getCramItems().clear();
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e6) {
            CrashReporter.reportException(e6);
        }

        // This runs even when parsing failed. In that case the inventory may be left cleared or
        // only partly refilled.
        ShortcutManager.getInstance().tickCells();
    }

    public static void sendEmotion(int type) {
        // A sit or stand id first sets the continuous state (0 for stand, 1 for sit), then clears
        // any loop with id 0 before playing the motion. A looped id is only sent as the loop id
        // and is never played through emotion().
        boolean sitFlag = MotionManager.getInstance().isSitId(type);
        boolean standFlag = MotionManager.getInstance().isStandId(type);

        if (sitFlag || standFlag) {
            continuousEmotion(standFlag ? 0 : 1);
            SendLoopEmotionIDToServer(0);
            emotion(type);
        } else if (MotionManager.getInstance().isLooped(type)) {
            SendLoopEmotionIDToServer(type);
        } else {
            // A one-shot motion also clears the current loop first.
            SendLoopEmotionIDToServer(0);
            emotion(type);
        }
    }

    private static void showSkillEffect(DataInputStream input) throws IOException {
        int uuId = input.readInt();
        int myuuId = PlayerAvatar.getInstance().getAvatarUuid();
        Character mona = FigureManager.getInstance().getFigure(uuId);
        // A party member always gets the effect. Other figures get it only when getPartyOnly() is
        // true.
        ChatTarget chatTarget = PlayerData.getInstance().getPartyList().findById(uuId);

        // This test guarantees mona is non-null in both of the non-self branches below.
        if ((myuuId == uuId) || (mona != null)) {
            if (myuuId == uuId) {
                EffectManager.getInstance().addEffectById(7027, 1,
                        PlayerAvatar.getInstance().getPosition(), Vector3.ONE);
            } else if (chatTarget != null) {
                EffectManager.getInstance().addEffectById(7027, 1, mona.getPosition(),
                        Vector3.ONE);
            } else if (FigureManager.getInstance().getPartyOnly()) {
                EffectManager.getInstance().addEffectById(7027, 1, mona.getPosition(),
                        Vector3.ONE);
            }
        }
    }

    /**
     * Uses the same 26-byte record layout as updateItemList. On an exception, the items parsed so
     * far are still returned.
     */
    public static Vector<Item> getStorageItems(int storageId) {
        Vector<Item> vector = new Vector<Item>();
        try {
            byte[] nativeList = getStorageItemData(storageId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(nativeList);
            DataInputStream stream = new DataInputStream(byteStream);
            int listSize = stream.readInt();

            for (int i1 = 0; i1 < listSize; i1++) {
                int tid = stream.readInt();
                int uid = stream.readInt();
                byte slot = stream.readByte();
                short coreb = stream.readShort();
                int[] cores = new int[2];

                for (int i6 = 0; i6 < cores.length; i6++) {
                    cores[i6] = stream.readInt();
                }

                short attack = stream.readShort();
                short defense = stream.readShort();
                byte rlevel = stream.readByte();
                short dweight = stream.readShort();
                Item newItem = new Item(tid, uid, slot, coreb);
                newItem.setStar(dweight);
                ItemData itemData = getItem(tid);
                newItem.setName(itemData.name);
                newItem.setComment(itemData.comment);
                newItem.setCategory(itemData.category);
                newItem.setFlags((byte) itemData.flags);
                newItem.setPrice(itemData.price);

                if (!newItem.isStackable()) {
                    newItem.setSlots(cores);
                    newItem.setAttack(attack);
                    newItem.setDefense(defense);
                    newItem.setRefineLevel(rlevel);
                }

                if (newItem.isAlcrysta()) {
                    newItem.setAttack(attack);
                }

                // split stacks of more than 99 into separate entries of 99
                if (newItem.isStackable() && newItem.getSlotCount() > 99) {
                    while (newItem.getSlotCount() > 99) {
                        Item tempItem = newItem.copy();
                        tempItem.setSlotCount((short) 99);
                        newItem.setSlotCount((short) (newItem.getSlotCount() - 99));
                        vector.add(tempItem);
                    }
                }

                vector.add(newItem);
            }
        } catch (Exception e6) {
            CrashReporter.reportException(e6);
        }

        return vector;
    }

    /**
     * Refills the island bag from the same item list buffer, looking names up with getIslandItem.
     * Records without island data are skipped.
     */
    public static void reloadItemCache() {
        try {
            com.galnenia.iruna_alpha.island.ItemInventory.getInstance().clearBagItems();
            byte[] nativeList = getItemList();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(nativeList);
            DataInputStream dataStream = new DataInputStream(byteStream);
            int listSize = dataStream.readInt();
            ItemData itemData;

            for (int i2 = 0; i2 < listSize; i2++) {
                int tid = dataStream.readInt();
                int uid = dataStream.readInt();
                byte slot = dataStream.readByte();
                short coreb = dataStream.readShort();
                int[] cores = new int[2];

                for (int i4 = 0; i4 < cores.length; i4++) {
                    cores[i4] = dataStream.readInt();
                }

                // attack, defense and refine level are not used here
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readByte();
                short dweight = dataStream.readShort();
                com.galnenia.iruna_alpha.island.ItemInfo newItem = new com.galnenia.iruna_alpha.island.ItemInfo(
                        tid, uid, slot, coreb);
                itemData = getIslandItem(tid);

                if (itemData != null) {
                    newItem.setHp(itemData.rarity);
                    newItem.setMp(itemData.subType);
                    newItem.setDef(itemData.category);
                    newItem.setStar(dweight);
                    com.galnenia.iruna_alpha.island.ItemInventory.getInstance().addItem(
                            newItem);
                }
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e6) {
            CrashReporter.reportException(e6);
        }
    }

    /**
     * Layout: base int, rank byte, target count int. Then one 18-byte record per target: uuId,
     * value, param1 and flags ints, followed by a reflection short.
     */
    private static void showAttackResult(DataInputStream input) throws IOException {
        int mrouuId = PlayerAvatar.getInstance().getAvatarUuid();
        SocialEntryList chats = PlayerData.getInstance().getPartyList();
        int base = input.readInt();
        // Masking reads the byte unsigned, so a raw -1 becomes 255.
        int rank = input.readByte() & 255;
        BattleUnit monster = MonsterManager.getInstance().getMonsterById(base);

        if (monster == null) {
            // When the monster is not already managed, it is loaded here. Without a monster, the
            // name falls back to unknown_enemy and no attack-type lines are added.
            monster = loadMonster(base, false);
        }

        MonsterAttackInfo entryData = null;

        if (monster != null) {
            // The spawn data is keyed by the skill id modulo 100 together with the rank, e.g.
            // skill id 1234 with rank 3 looks up (34, 3).
            entryData = MonsterManager.getInstance().getSpawnData(
                    monster.getSkillId() % 100, rank);
        }

        int enemyLength = input.readInt();
        String name = ISFramework.getString("unknown_enemy");

        if (monster != null) {
            name = monster.getName();
        }

        Vector<String> vector = new Vector<String>();
        // The default of 200 is used only if there are no targets, and then no lines are queued.
        int delay = 200;

        for (int num = 0; num < enemyLength; num++) {
            int uuId = input.readInt();
            int value = input.readInt();
            int param1 = input.readInt();
            int flags = input.readInt();
            short reflection = input.readShort();
            boolean party = chats.findById(uuId) != null;

            if (num == 0) {
                // Only the first target's query sets the delay, and every later target and all
                // queued chat lines reuse it. For example, a query result of 800 gives a delay of
                // 300, receiveAttack gets 800, and the log lines are timed at 300.
                delay = MonsterManager.getInstance().queryMonster(uuId, base, value,
                        rank, flags) - 500;
            }

            if (uuId == mrouuId) {
                PlayerAvatar.getInstance().targetMonster(monster);
                PlayerAvatar.getInstance().enqueueDamage(param1, delay + 500);

                // The range or girth notice is only added when this player is not the first
                // target. It goes at the front of the log, and bit 16 takes precedence over bit 8.
                if ((entryData != null) && (num != 0)) {
                    boolean boltra = (entryData.attackType & 16) != 0;

                    if (boltra) {
                        vector.insertElementAt(String.format(
                                ISFramework.getString("format_native_range_attack_from"),
                                new Object[] { name }), 0);
                    } else if ((entryData.attackType & 8) != 0) {
                        vector.insertElementAt(String.format(
                                ISFramework.getString("format_native_girth_attack_from"),
                                new Object[] { name }), 0);
                    }
                }
            }

            StringBuilder builder = new StringBuilder();
            Character follower = FigureManager.getInstance().getFigure(uuId);

            // All of this target's fields have already been read, so skipping it keeps the stream
            // aligned.
            if ((mrouuId != uuId) && (follower == null)) {
                continue;
            }

            // A zero value counts as a miss only while bit 32 is clear. With bit 32 set, a zero
            // value goes through the damage path, where bit 64 adds a MISS text for this player.
            if ((value == 0) && ((flags & 32) == 0)) {
                if (mrouuId == uuId) {
                    if ((flags & 4) != 0) {
                        vector.add(ISFramework.getString("native_devotion"));
                    } else if ((flags & 16) != 0) {
                        EffectManager.getInstance().addShortEffect(uuId, delay);
                    }

                    if ((flags & 64) != 0) {
                        DamageTextManager.showText(
                                PlayerAvatar.getInstance().getPosition(), -8388480,
                                "MISS", (byte) 1);
                    } else {
                        DamageTextManager.showText(
                                PlayerAvatar.getInstance().getPosition(), -65536, "MISS",
                                (byte) 1);
                    }

                    BalanceDebugMenu.getInstance().logAttack(base,
                            DamageKind.NORMAL_DAMAGE, -1, false, 0);
                } else {
                    if (party) {
                        if ((flags & 64) != 0) {
                            DamageTextManager.showText(follower.getPosition(), -8388480,
                                    "MISS", (byte) 2);
                        } else {
                            DamageTextManager.showText(follower.getPosition(), -65536,
                                    "MISS", (byte) 2);
                        }
                    } else if (FigureManager.getInstance().getPartyOnly()) {
                        DamageTextManager.showText(follower.getPosition(), -65536, "MISS",
                                (byte) 15);
                    }

                    if ((flags & 16) != 0) {
                        EffectManager.getInstance().addShortEffect(uuId, delay);
                    }
                }
            } else {
                boolean mine;

                if (mrouuId == uuId) {
                    mine = true;
                } else {
                    // Past the check above, follower is non-null for every non-self target. A
                    // follower with an empty name is skipped entirely.
                    if ((follower != null)
                            && (follower.getName().length() > 0)) {
                        mine = false;
                    } else {
                        continue;
                    }
                }

                boolean critical = (flags & 2) != 0;

                if (mrouuId == uuId) {
                    if ((flags & 8) != 0) {
                        vector.add(ISFramework.getString("native_parry"));
                        // Parry and magic parry both play the effect of skill 7043 at level 1 and
                        // queue that skill as an action.
                        ItemData2 skill = loadSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getRotation().y, 0.0F, -1.0F);
                        SePlayer.getInstance().play(skill, 0);
                    }

                    if ((flags & 256) != 0) {
                        vector.add(ISFramework.getString("native_magic_parry"));
                        ItemData2 skill = loadSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getPosition(),
                                PlayerAvatar.getInstance().getRotation().y, 0.0F, -1.0F);
                        SePlayer.getInstance().play(skill, 0);
                    }

                    // The reflect-end lines appear only when messageMode is 0, flag bit 1 is set
                    // and count(107) is positive.
                    if (GameConfig.messageMode == 0 && (flags & 1) != 0
                            && WarpController.getInstance().getCount(107) > 0) {
                        ItemData2 skill = loadSkill(7103, false);
                        String reflect = String.format(ISFramework.getString("skill_reflect"));
                        ChatLogView.getInstance().addMessage(8, 0,
                                reflect + ISFramework.getString("skill_end_effect"));
                        String endMessage = String.format(ISFramework.getString("format_skill_end"),
                                skill.getName());
                        ChatLogView.getInstance().addMessage(10, 0, endMessage);
                    }

                    if ((flags & 64) != 0 && value == 0) {
                        DamageTextManager.showText(
                                PlayerAvatar.getInstance().getPosition(), -32768, "MISS",
                                (byte) 1);
                    }

                    if ((flags & 128) != 0) {
                        EffectManager.getInstance().addShortEffect(uuId, delay);
                    }

                    DamageTextManager.showDamage(PlayerAvatar.getInstance().getPosition(), -65536,
                            value, delay, (byte) 1);
                } else if (party) {
                    if ((flags & 8) != 0 && follower != null) {
                        vector.add(String.format(ISFramework.getString("skill_pali"), follower.getName()));
                        ItemData2 skill = loadSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                follower.getPosition(), follower.getPosition(),
                                follower.getRotation().y, 0.0F, -1.0F);
                        SePlayer.getInstance().play(skill, 0);
                    }

                    if ((flags & 256) != 0 && follower != null) {
                        vector.add(String.format(ISFramework.getString("skill_magic_parry"), follower.getName()));
                        ItemData2 skill = loadSkill(7043, false);
                        skill.setLevel(1);
                        EffectManager.getInstance().addSkillEffect(skill.getEffectId(), skill.getLevel(), 1,
                                follower.getPosition(), follower.getPosition(),
                                follower.getRotation().y, 0.0F, -1.0F);
                        SePlayer.getInstance().play(skill, 0);
                    }

                    // The short effect here is attached to this player's uuid, not to the party
                    // member's.
                    if ((flags & 128) != 0) {
                        EffectManager.getInstance().addShortEffect(mrouuId, delay);
                    }

                    if (value == 0) {
                        DamageTextManager.showText(follower.getPosition(), -65536, "MISS",
                                (byte) 2);
                    } else {
                        DamageTextManager.showDamage(follower.getPosition(), -65536, value,
                                delay, (byte) 2);
                    }
                } else if (FigureManager.getInstance().getPartyOnly()) {
                    if (value == 0) {
                        DamageTextManager.showText(follower.getPosition(), -65536, "MISS",
                                (byte) 2);
                    } else {
                        DamageTextManager.showDamage(follower.getPosition(), -65536, value,
                                delay, (byte) 15);
                    }
                }

                if (mine && critical) {
                    builder.append(String.format(ISFramework.getString("format_native_me_receive_critical_damage"),
                            name, value));
                    BalanceDebugMenu.getInstance().logAttack(base,
                            DamageKind.NORMAL_DAMAGE, -1, true, value);
                }

                if (mine && !critical) {
                    builder.append(String.format(ISFramework.getString("format_native_me_receive_normal_damage"),
                            name, value));
                    BalanceDebugMenu.getInstance().logAttack(base,
                            DamageKind.NORMAL_DAMAGE, -1, false, value);
                }

                if (!mine && critical) {
                    builder.append(String.format(ISFramework.getString("format_native_other_receive_critical_damage"),
                            new Object[] { follower.getName(), name, value }));
                }

                if (!mine && !critical) {
                    builder.append(String.format(ISFramework.getString("format_native_other_receive_normal_damage"),
                            new Object[] { follower.getName(), name, value }));
                }

                // Damage lines are logged only for this player and party members. Other figures
                // show floating text only.
                if ((mrouuId == uuId) || (chats.findById(uuId) != null)) {
                    vector.add(builder.toString());
                }

                if ((reflection > 0) && (mrouuId == uuId)) {
                    vector.add(String.format(
                            ISFramework.getString("format_native_reflect_damage"), new Object[] {
                                    name, Short.valueOf(reflection) }));
                }
            }
        }

        // Every queued line uses the single delay fixed by the first target.
        for (int number = 0; number < vector.size(); number++) {
            ChatLogView.getInstance().addTimedMessage(10, 0,
                    vector.get(number), delay);
        }
    }

    public static native void islandAddIsland(short val, int count);

    public static native void islandDestruct(short val);

    public static native void islandFirstLoginSave(short val);

    public static native void islandMove(int num);

    public static native int islandLogin(int num, int num2, String val);

    public static native int islandGetSetting();

    public static native byte[] islandGetSettingData();

    public static native int islandSaveSetting(short[] vals, String name, String admini);

    public static native int islandSaveObj(int[] vals);

    public static native int islandGetOtherList(char val, short val2);

    public static native byte[] islandGetOtherListfromCus();

    public static native int islandGetChargeIslandItemServer();

    public static native void initializePet();

    /**
     * Reloads user data with false, the same call the rest of this class uses for this purpose.
     */
    public static void refreshInventory() {
        loadUserData(false);
    }

    public static native void importMigrationCharacter(String name, short job,
            short kojihp, short kojisp, short je, short tt, short cm);

    public static native void importMigrationStorage(int slots);

    public static native void itemUse(int val);

    /**
     * Invites only players who are not already in the party. Otherwise the invite message is
     * posted to the log.
     */
    public static void invitePartyMember(int id) {
        if (PlayerData.getInstance().getPartyList().findById(id) == null) {
            partyInvite(id);
        } else {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("targetmenu_party_invite"));
        }
    }


    public static native void partyKick(int id);

    // Handles "general" server commands that arrive as a type code plus a text payload.
    private static void processSystemCommand(DataInputStream stream) throws IOException {
        int command = stream.readShort();
        String text = readString(stream);
        Exception error;
        switch (command) {
            case 0:
                try {
                    String[] parts = text.split("/");
                    if (parts.length > 1 && parts[0].startsWith("uuid_") &&
                            parts[1].startsWith("angle_")) {
                        int id = Integer.parseInt(parts[0].split("_")[1]);
                        int angle = Integer.parseInt(parts[1].split("_")[1]);
                        BattleUnit monster =
                                MonsterManager.getInstance().getMonsterById(id);
                        if (monster != null) {
                            monster.setAngle(angle);
                        }
                    }
                    return;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
            case 1:
                try {
                    String[] parts = text.split("/");
                    if (parts.length > 1 && parts[0].startsWith("alpha_") &&
                            parts[1].startsWith("add_") && parts[2].startsWith("color_")) {
                        int id = Integer.parseInt(parts[0].split("_")[1]);
                        Integer.parseInt(parts[1].split("_")[1]);
                        int color = Integer.parseInt(parts[2].split("_")[1]);
                        WarpController.getInstance().setWarpMode(color);
                        WarpController.getInstance().setWarpParam(id);
                        WarpController.getInstance().setWarpFlag(9266);
                    }
                    return;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
            case 3:
                try {
                    String[] parts = text.split("_");
                    if (parts.length == 2) {
                        int first = Integer.valueOf(parts[0]);
                        int second = Integer.valueOf(parts[1]);
                        WarpController.getInstance().setCounter(first, second);
                    }
                    return;
                } catch (Exception ex) {
                    error = ex;
                    break;
                }
            default:
                return;
        }
        addLog("general :" + command + ", " + text + ", E:" + error);
    }

    public static native void partyLaterJoin(int id);

    public static native void partyRemove();

    private static native void partyInvite(int id);

    public static native void playerMove(float x, float y);

    public static native void partyDissolution();

    public static native void partyJoin(int id);

    public static native void partyNotJoin(int id);

    public static native void ping();

    public static native void loginRequest(int id);

    public static native void monsterToAttack(int id, int target);

    private static MonsterData readEntry(DataInputStream stream) throws IOException {
        MonsterData entry = new MonsterData();
        entry.id = stream.readInt();
        entry.level = stream.readInt();
        entry.name = readString(stream);
        entry.maxHp = stream.readInt();
        entry.maxMp = stream.readInt();
        entry.attack = stream.readInt();
        entry.defense = stream.readInt();
        entry.magicAttack = stream.readInt();
        entry.magicDefense = stream.readInt();
        entry.accuracy = stream.readInt();
        entry.evasion = stream.readInt();
        entry.critical = stream.readInt();
        entry.attackSpeed = stream.readInt();
        entry.castSpeed = stream.readInt();
        entry.experience = stream.readInt();
        entry.element = stream.readInt();
        entry.race = stream.readInt();
        entry.size = stream.readInt();
        entry.dropGroup = stream.readInt();
        entry.description = readString(stream);
        return entry;
    }

    public static Vector<IntPair> getProductDrawSkillList(int id) {
        Vector<IntPair> pairs = new Vector<>();
        try {
            byte[] data = getProductDrawSkillData(id);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int first = input.readInt();
                int second = input.readInt();
                pairs.add(new IntPair(first, second));
            }
        } catch (Exception error) {
            CrashReporter.reportException(error);
        }
        return pairs;
    }

    // Pending invites are answered automatically while busy; otherwise they are queued for the player.
    public static void handlePartyInvites() {
        try {
            byte[] data = getPartyInvite();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int kind = input.readInt();
                int param = input.readInt();
                int param2 = input.readInt();
                String text = readString(input);
                if (GameConfig.blockInvitesInBattle == 1 && MonsterManager.getInstance().hasAttacking() ||
                        MenuScene2.getCurrentState() == 73 ||
                        InviteHandler.mode == InviteHandler.MODE_BLOCKED) {
                    if (kind == 0) {
                        if (GameConfig.inviteReplyMode == 1) {
                            partyLaterJoin(param);
                        } else {
                            partyNotJoin(param);
                        }
                    } else if (kind == 1) {
                        if (GameConfig.inviteReplyMode == 1) {
                            friendLaterJoin(param);
                        } else {
                            friendNotJoin(param);
                        }
                    } else if (kind == 3) {
                        tradeCancel();
                    } else if (kind == 2) {
                        if (GameConfig.inviteReplyMode == 1) {
                            guildLaterJoin(param);
                        } else {
                            guildNotJoin(param2);
                        }
                    }
                } else if (!MonsterManager.getInstance().hasAttacking() &&
                        MenuScene.getCurrentScene() != 73 &&
                        InviteHandler.mode != InviteHandler.MODE_BLOCKED) {
                    GameSettings.getInstance().addEvent(kind, param, param2, text);
                } else if (kind == 0) {
                    if (GameConfig.inviteReplyMode == 1) {
                        partyLaterJoin(param);
                    } else {
                        partyNotJoin(param);
                    }
                } else if (kind == 1) {
                    if (GameConfig.inviteReplyMode == 1) {
                        friendLaterJoin(param);
                    } else {
                        friendNotJoin(param);
                    }
                } else if (kind == 3) {
                    tradeCancel();
                } else if (kind == 2) {
                    if (GameConfig.inviteReplyMode == 1) {
                        guildLaterJoin(param);
                    } else {
                        guildNotJoin(param2);
                    }
                }
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            CrashReporter.reportException(error);
        }
    }

    public static Vector<IntPair> getProductDrawMaterialList(int id) {
        Vector<IntPair> pairs = new Vector<>();
        try {
            byte[] data = getProductDrawMaterialData(id);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int first = input.readInt();
                int second = input.readInt();
                pairs.add(new IntPair(first, second));
            }
        } catch (Exception error) {
            CrashReporter.reportException(error);
        }
        return pairs;
    }

    public static void refreshPartyList() {
        try {
            SocialEntryList list = PlayerData.getInstance().getPartyMembers();
            HashMap<Integer, Character> figures = FigureManager.getInstance().getFigures();
            for (int i = 0; i < list.getAll().size(); i++) {
                Character figure = figures.get(list.getAll().elementAt(i).getId());
                if (figure != null) {
                    figure.removeLabelFlag('\u0001');
                }
            }
            list.clear();
            byte[] data = getPartyList();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int id = input.readInt();
                list.addOrUpdateChar(id, readString(input), input.readShort(),
                        input.readShort(), (char)input.readByte(), input.readInt());
                if (figures.get(id) != null) {
                    figures.get(id).addLabelFlag('\u0001');
                }
            }
            if (count > 0) {
                PetManager.getInstance().returnPet(true);
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            CrashReporter.reportException(error);
        }
    }

    public static PetStatusData getIslandMonsterInfo(int id) {
        PetStatusData info = new PetStatusData();
        try {
            byte[] data = getIslandMonsterData(id);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            info.name = readString(input);
            info.level = input.readInt();
            info.maxHp = input.readInt();
            info.maxMp = input.readInt();
            info.attack = input.readInt();
            info.defense = input.readInt();
            info.magicAttack = input.readInt();
            info.magicDefense = input.readInt();
            info.accuracy = input.readInt();
            info.evasion = input.readInt();
            info.critical = input.readInt();
            info.attackSpeed = input.readInt();
            info.castSpeed = input.readInt();
            info.experience = input.readInt();
            info.element = input.readInt();
        } catch (Exception error) {
            CrashReporter.reportException(error);
        }
        return info;
    }

    public static void refreshFriendList() {
        try {
            SocialEntryList list = PlayerData.getInstance().getFriends();
            HashMap<Integer, Character> figures = FigureManager.getInstance().getFigures();
            for (int i = 0; i < list.getAll().size(); i++) {
                Character figure = figures.get(list.getAll().elementAt(i).getId());
                if (figure != null) {
                    figure.removeLabelFlag('\u0004');
                }
            }
            list.clear();
            byte[] data = getFriendList();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int id = input.readInt();
                String name = readString(input);
                short level = input.readShort();
                short status = input.readShort();
                byte category = input.readByte();
                int extra = input.readInt();
                PlayerData.getInstance().getFriends().addOrUpdateChar(id, name, level, status,
                        (char)category, extra);
                if (figures.get(id) != null) {
                    figures.get(id).addLabelFlag('\u0004');
                }
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
    }

    // System messages of the form "#channel,text" are rerouted to the given channel.
    public static void handleChatInfo() {
        try {
            byte[] data = getChatInfo();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                String name = readString(input);
                String message = readString(input);
                int kind = input.readInt();
                int channel = input.readInt();
                int subKind;
                int flag;
                if (channel == 1 && kind == 0 && name.length() <= 0 &&
                        message.startsWith("#")) {
                    subKind = 10;
                    flag = 0;
                    try {
                        int comma = message.indexOf(",");
                        if (comma != -1) {
                            String rest = message.substring(comma + 1);
                            channel = Integer.parseInt(message.substring(1, comma));
                            message = rest;
                            flag = 1;
                        } else {
                            flag = 0;
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    subKind = 0;
                    flag = 0;
                }
                if (flag != 0) {
                    ChatLogView.getInstance().addTimedEntry(channel, kind, message, name, subKind);
                } else {
                    ChatLogView.getInstance().addMessageLines(channel, kind, message, name, subKind);
                }
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
    }

    public static void sendDrawPartySettings(int mode) {
        if (GameConfig.drawPartyEnabled == 1) {
            sendDrawPartySettingsToServer(mode);
        }
    }

    // History arrives newest first, so it is replayed in reverse order.
    public static void handleChatHistory() {
        int i = 0;
        try {
            byte[] data = getChatHistory();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            ArrayList list = new ArrayList<>();
            for (; i < count; i++) {
                PartInfo part = new PartInfo();
                part.path = readString(input);
                part.label = readString(input);
                part.start = input.readInt();
                part.length = input.readInt() | 0x10000;
                list.add(part);
            }
            for (int j = list.size() - 1; j >= 0; j--) {
                PartInfo part = (PartInfo)list.get(j);
                ChatLogView.getInstance().addMessageLines(part.length, part.start,
                        part.label, part.path, 0);
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
    }

    public static void refreshSkillList() {
        int i = 0;
        BattleEventHandler.getInstance().getPrimaryTargets().clear();
        BattleEventHandler.getInstance().getSecondaryTargets().clear();
        try {
            byte[] data = getSkillList();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            int count = input.readInt();
            for (int j = 0; j < count; j++) {
                short id = input.readShort();
                byte category = input.readByte();
                ItemData2 item = loadSkill(id, false);
                item.setCategory(category);
                BattleEventHandler.getInstance().addItemIfAbsent(item);
            }
            int count2 = input.readInt();
            for (; i < count2; i++) {
                short id = input.readShort();
                byte category = input.readByte();
                ItemData2 item = loadSkill(id, false);
                item.setCategory(category);
                BattleEventHandler.getInstance().addPending(item);
            }
            input.close();
            bytes.close();
        } catch (IOException error) {
            error.printStackTrace();
            CrashReporter.reportException(error);
        }
        ShortcutManager.getInstance().drawCells();
    }

// Bridge to the native network layer: reads data buffers handed over by native code and
// applies them to the game, and declares the native request and command entry points.

	
	public static int getDataVersion(){
		return changeCount;
	}

	public static void applyMonsterHyperMode() {
		try {
			// The buffer is read field by field in a fixed order: int monsterId, short objectId,
			// short motionId, short stateNo, one unused short, byte elementId, then five strings.
			// Unused fields are still read so the fields after them stay aligned.
			byte[] buff = getMonsterHyperMode();
			if(buff != null) {
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				int monsterId = ns.readInt();
				short objectId = ns.readShort();
				short motionId = ns.readShort();
				short stateNo = ns.readShort();
				ns.readShort();
				byte elementId = ns.readByte();
				String effectData = readString(ns);
				String fogData = readString(ns);
				// The third and fourth strings are not used here, but must still be read so that
				// monsterCommand comes from the fifth string.
				readString(ns);
				readString(ns);
				String monsterCommand = readString(ns);
				
				BattleUnit battleUnit = MonsterManager.getInstance().getMonster(monsterId);
				if(battleUnit != null){
					int areaId = FieldMapManager.getInstance().getAreaId();
					if(motionId != -1){
						// areaId - areaId % 100 rounds the area down to its hundred, so area 1234
						// loads from /normal/field_1200.zip.
						battleUnit.loadMbacZip("/normal/field_" + (areaId - areaId % 100) + ".zip", "mob_" + motionId + ".d4d", 0, 2.0f);
						battleUnit.setState(MonsterAction.STOP.ordinal());
					}
					
					if(objectId >= 0) {
						String zipFile = null;
						String fileName = null;
		
						// A DB script entry means a field mob model. Without one, the id is looked
						// up as an effect file in effect.zip.
						MonsterData monsterData = loadDBScriptObject(objectId, areaId);
						if(monsterData != null){
							zipFile = "/normal/field_" + (areaId - areaId % 100) + ".zip";
							fileName = "mob_" + monsterData.id + ".d4d";
						} else {
							zipFile = "effect.zip";
							fileName = WarpController.getInstance().getStateCopy().getFileName(objectId);
						}
						
						if(fileName != null){
							// With isUseHyperModeIdx19 the motion always plays with state 19, not
							// with the objectId.
							if(GameConfig.isUseHyperModeIdx19 == 1){
								EffectManager2.getInstance().playMotion(zipFile, fileName, battleUnit, 19);
							}
							else{
								EffectManager2.getInstance().playMotion(zipFile, fileName, battleUnit, objectId);
							}
							battleUnit.applyColorTint();
						}
					}
					
		
					if(elementId != 0) {
						battleUnit.setElement(elementId);
					}
					
					// fogData is five underscore-separated integers, e.g. "10_20_30_100_400".
					// Fewer parts or a non-number throws. The outer catch then reports it and
					// skips every later step, including the effects, the state byte and the
					// monster commands.
					if(fogData.length() > 0){
						String[] value = fogData.split("_");
						int r = Integer.valueOf(value[0]);
						int g = Integer.valueOf(value[1]);
						int b = Integer.valueOf(value[2]);
						int fogR = Integer.valueOf(value[3]);
						int fogG = Integer.valueOf(value[4]);
						
						// The tint offset takes alpha 0 and the tint color takes alpha 255. The
						// fog color and range are then read back from the map manager, so these
						// setters must run first.
						FieldMapManager.getInstance().setTintOffset(r, g, b, 0);
						FieldMapManager.getInstance().setTintColor(r, g, b, 255);
						Fog.setColor(FieldMapManager.getInstance().getTintOffset());
						FieldMapManager.getInstance().setOrigin(fogR, fogG);
						Fog.setRange((float)FieldMapManager.getInstance().getOriginX(), (float)FieldMapManager.getInstance().getOriginY());
					}
					
					// effectData is "id_num_posX_posY". The id is looked up as a file name, and
					// the number inside that name is used as the effect number.
					if(effectData.length() > 0){
						String[] value = effectData.split("_");
						int id = Integer.valueOf(value[0]);
						int num = Integer.valueOf(value[1]);
						int posX = Integer.valueOf(value[2]);
						int posY = Integer.valueOf(value[3]);
						
						String fileName = WarpController.getInstance().getStateCopy().getFileName(id);
						if(fileName != null){
							int effectNumber = 0;
							
							// A name like "effect_42.d4d" gives effect number 42. A name that
							// contains both "effect" and "mob" runs both branches.
							if(fileName.indexOf("effect") != -1){
								effectNumber = Integer.valueOf(fileName.replace("effect_", "").replace(".d4d", ""));
								Vector3 v = new Vector3(posX, posY, posX);
								float waitTime = EffectManager.getInstance().addEffectById(effectNumber, 9, battleUnit.getPosition(), v);
								
								// This schedules num - 1 more effects, spaced by the returned wait
								// time. With num 3 and waitTime 0.5 they are scheduled at 0 and
								// 0.5. If num is 1 or less, nothing is scheduled.
								for(int i = 0; i < num - 1; i ++){
									float t = i * waitTime;
									EffectManager.getInstance().scheduleEffect(effectNumber, v, monsterId, t);
								}
							}
							
							if(fileName.indexOf("mob") != -1){
								effectNumber = Integer.valueOf(fileName.replace("mob_", "").replace(".d4d", ""));
								String zipFile = "/normal/field_" + (areaId - areaId % 100) + ".zip";
								Vector3 v = new Vector3(posX, posY, posX);
								float waitTime = EffectManager.getInstance().addNamedEffect(zipFile, fileName, effectNumber, 9, battleUnit.getPosition(), v);
								
								for(int i = 0; i < num - 1; i ++){
									float t = i * waitTime;
									EffectManager.getInstance().scheduleEffect(effectNumber, v, monsterId, t);
								}
							}
						}
					}
										
					// Only non-negative states are applied. The cast keeps the low 8 bits, so a
					// stateNo of 200 arrives as -56.
					if(stateNo >= 0){
						WarpController.getInstance().applyByte((byte)stateNo);
					}
					
					// Commands are '/'-separated and matched by substring. "objEX_id_state" plays
					// a motion on the monster. "objscale_id_x_y_z" rescales an existing effect. An
					// entry holding both tokens runs both handlers.
					if(monsterCommand.length() > 0){
						String[] mc = monsterCommand.split("/");
						for(int i = 0; i < mc.length; i ++){
							if(mc[i].indexOf("objEX") != -1){
								String[] value = mc[i].split("_");
								
								int effId = Integer.valueOf(value[1]);
								int effState = Integer.valueOf(value[2]);
		
								MonsterData monsterData = loadDBScriptObject(effId, areaId);
								String zipFile = null;
								String fileName = null;
								if(monsterData != null){
									zipFile = "/normal/field_" + (areaId - areaId % 100) + ".zip";
									fileName = "mob_" + monsterData.id + ".d4d";
								} else {
									zipFile = "effect.zip";
									fileName = WarpController.getInstance().getStateCopy().getFileName(effId);
								}
								
								if(fileName != null){
									EffectManager2.getInstance().playMotion(zipFile, fileName, battleUnit, effState);
									battleUnit.applyColorTint();
								}
							}
							
							if(mc[i].indexOf("objscale") != -1){
								String[] value = mc[i].split("_");
								
								int effId = Integer.valueOf(value[1]);
								// Scales are sent in thousandths, so 1500 becomes 1.5f.
								float scaleX = Integer.valueOf(value[2]) / 1000.0f;
								float scaleY = Integer.valueOf(value[3]) / 1000.0f;
								float scaleZ = Integer.valueOf(value[4]) / 1000.0f;
								
								Effect2 ef = EffectManager2.getInstance().findEffect(effId);
								if(ef != null){
									ef.getDrawable().setScale2(new Vector3(scaleX, scaleY, scaleZ));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is reported and swallowed. Steps that already ran before it are not
			// undone.
			e.printStackTrace();
			CrashReporter.reportException(e);
		}
	}

	public static native void returnGroupNotJoin(int memberId, int groupId);

	public static native void statusAllocation(int str, int agi, int vit, int itl, int dex, int luk);

	public static native void questGiveUp(int questId);

	private static native void requestProductData(int[] i);

	public static native void requestExtraStatus();

	public static native void requestReleaseStatus();

	private static native void requestExtraAllocationData(int[] i);

	public static native void setProductState(int productId);

	public static native void requestStallInfo();

	public static native void requestStallUpdate(short price);

	public static native void requestStallAllocation(int itemId, short pos);

	public static native void removeStall(short itemId);

	public static native void requestStallItemList(int otherOwnerId, int itemId);

	public static native void requestStallItemBuy(int otherOwnerId, int pos, short itemId, short pageNum);

	public static native void requestStallShelfItemList();

	public static native void requestStallDialog(int index);

	public static native void requestStallMoney();

	public static native void setStallState(int errorId, int transportCost);

	public static native void setBuyMoney(int money);

	public static native void requestOtherShelfList(int index);

	public static native void requestStamp();

	public static native void requestQuotaExperience(short categoryNo);

	public static native void requestRecycle(int itemPos, int itemId, int stack);

	public static native void requestGroupCreate(short pos, String pass, String groupInfoStr, short itemId);

	public static native void requestGroupRemove();

	public static native void requestGroupList(short page, short groupId);

	public static native void requestGroupJoin(int memId, String groupName);

	public static native void requestGroupInvite(int itemId);

	public static native void requestGroupAssignment(int ex);

	public static native void requestGroupKick(int chatLinePos);

	public static native void requestDialogUpdate(String topic, String key, String convo);

	public static native void serverEnviromentValue();

	public static native void requestArucristaPage(short i);

	public static native void requestArucristaStatus();

	public static native void requestArucristaExtract(int itemId, short pos);

	public static native void requestArucristaAttach(int itemId, short pos);

	public static native void requestArucristaChange(int itemId, short pos);

	public static native void resetPetHouseComState();

	public static native void resetislandState();

	public static native void resetislandPointState();

	public static native void resetislandChargeItemState();

	public static native void requestIgnite();

	public static native void requestActiveIgnite();

	public static native void requestCultivationData();

	public static native void respawn();

	public static void loadBuffList() {
		try {
			byte[] buff = getBuffList();
			if(buff != null) {
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				
				BattleEventHandler beh = BattleEventHandler.getInstance();
				int cnt = ns.readInt();
				for(int i = 0; i < cnt; i++){
					short id		= ns.readShort();
					int val			= ns.readInt();
					// Durations arrive in seconds and are kept in milliseconds. The long
					// multiplier keeps large values from wrapping.
					long duration	= 1000L * ns.readInt();
					int fc		= ns.readInt();
					
					// val packs two values: 1234 gives icon 12 and buff 34.
					int iconId = val / 100;
					int buffId = val % 100;
					Buff entry = new Buff(id, iconId, buffId, duration);
					// Only a flag value of exactly 1 is passed as true.
					beh.addBuff(entry, fc == 1);
				}
				
				// The second list holds ids of ended buffs. It is applied after the additions, so
				// a buff that is both added and ended in one buffer ends up ended.
				cnt = ns.readInt();
				for(int i = 0; i < cnt; i++){
					short id		= ns.readShort();
					// Only the id matters for ending a buff, so the other fields are zero.
					Buff entry = new Buff(id, 0, 0, 0L);
					beh.endBuff(entry);
				}
				
				ns.close();
				bins.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.reportException(e);
		}
	}

	public static native int setclientDataBin(byte[] d);

	public static native byte[] readBin(byte[] fileName);

	public static native void setDomainPort(String domainName, int port);

	public static native void setRootPath(String a, String b);

	public static native void startConnectServer(String ipAddr, int port, int secNum);

	public static native int readBinDB(String fileName, String dataNeeded);

	public static native int readDB(String fileName);

	public static native void skillList();

	public static native void skillUse(int PCID, int skillID, int targetID, int skillLevel);

	public static native void skillPreparation(int a, int b, int c, int d);

	public static native void skillStateInit();

	public static native void shopInit();

	public static native void shopBuy();

	public static native void shopSell();

	public static native void tradeInit();

	public static native void tradeInvite(int id);

	public static native void tradeItemList();

	public static native void tradeSetItem(int pos, int tabId);

	public static native void tradeSetMoney(int money);

	public static native void tradeAccept(int approval);

	public static native void tradeFinalDecide();

	public static native void tradeDecide();

	public static native void tradeTimeOut();

	public static native void tradeCancel();

	public static native void setCultivationNetState(int ex1, int age);

	public static native void updatePetInstruct(short ai, short healset, short power, short familyId);

	public static native int useSQL(String query);

	public static native void tradeResetTerm();

	public static native void setGroupChatState(int setagedpartner, int swings);

	public static native void sendMialBody(int itemId, String itemName);

	public static native void setFigureStateReset(int figurePart);

	public static native void sendSeedsInfo(int[] i);

	public static native void setHarvestListUpdate(int questType, int setRange, byte xpcnt);

	public static native void setPetState(int itemsRemoved, int rel);

	public static native void setApostoriaState(int ex1, int ex2);

	public static native void sendClientValToServer(int ex1, int ex2);

	public static native void setMigrationStorageConnect(int itemsRemoved);

	public static native void setMigrationCharacterConnect(int itemsRemoved);

	public static native void requestMigrationCharacterStatus(int itemsRemoved);

	public static native void requestMigrationStorageData(int itemsRemoved);

	public static native void sendMigrationUseCode(String itemId, String PCID);

	public static native void requestMigrationStorageList();

	public static native void requestMigrationCharacter();

	public static native void sendMigrationComplete(String type, String itemName);

	public static native void sendMigrationUpdate(String type, String itemName);

	public static native void sendPetSynthesize(int tabId, int consumePetId, short consumeItemId);

	public static native void sendGetMailItem(int cnt, String paiObjectId);

	public static native void sendMailTitleList();

	public static native void sendMail(int itemPos, String targetID, char itemId, int stack, int costPerUnit, String title);

	public static native void sendInquiryNewMail();

	public static native void sendChargeItemUse(int tabId);

	public static native void sendChargeItemList();

	public static native void sendStorageItem(int taChange, int changeState, int value);

	private static native void sendDrawPartySettingsToServer(int drawParty);

	public static native void sendEquipStrengthMaterialData(int slot, int itemPos, int newItemId);

	public static native void sendEquipAppendMaterialData(int slot, int itemPos, int newItemId);

	public static native void sendIslandPointRequest();

	public static native void sendInviteDenial(int type, String itemName);

	public static native void sendBotReport(int[] v);

	public static native void setSellMoney(int money);

	public static native void setSealFlag(boolean isProductListUpdate);

	public static native byte[] searchItemName(String itemName);

	public static native void sendCreateAvatarStart();

	public static int getAvatarCatalogVersion() {
		return avatarCatalogVersion;
	}

	/**
	 * Layout: int catalog version, int count, then per entry an int id, a name, four ints, and
	 * five shorts.
	 */
	public static Vector<Character> loadAvatarCatalog() {
		Vector<Character> characters = new Vector<Character>();
		try {
			byte[] buff = getAvatarCatalog();
			ByteArrayInputStream bins = new ByteArrayInputStream(buff);
			DataInputStream ns = new DataInputStream(bins);

			// The version is stored before the entries are read. If a read fails partway, the new
			// version stays and the characters read so far are returned.
			avatarCatalogVersion = ns.readInt();
			int cnt = ns.readInt();
			for(int i = 0; i < cnt; i++) {
				int charcterId 	= ns.readInt();
				String name 	= readString(ns);
				int ap1			= ns.readInt();
				int ap2			= ns.readInt();
				int ap3			= ns.readInt();
				int ap4			= ns.readInt();
				
				short ms		= ns.readShort();
				short mn		= ns.readShort();

				short noInTeam	= ns.readShort();
				short pendingState= ns.readShort();
				short motionLimit = ns.readShort();
				Character c = new Character();					
				c.reset();
				c.setTargetId(charcterId);
				c.setMotionLimitAlt(motionLimit);
				c.setAnimState(1, 0);
				c.setMotionData(noInTeam, ms, mn, ap1, ap2, ap3, ap4, motionLimit);
				c.setName(name);
				c.setPendingState(pendingState);
				characters.add(c);
			}
			
			ns.close();
			bins.close();
		} catch (IOException e) {
			CrashReporter.reportException(e);
		}
		return characters;
	}

	public static native void serverList();

	/**
	 * Layout: int count, then per entry a short id, name, domain, and shorts for port, status and
	 * capacity.
	 */
	public static Vector<ServerInfo> loadServerList() {
		Vector<ServerInfo> slist = new Vector<ServerInfo>();
		try {
			byte[] buff = getServerList();
			if(buff != null) {
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				
				int cnt = ns.readInt();
				for(int i = 0; i < cnt; i++) {
					short sid		= ns.readShort();
					String name		= readString(ns);
					String domain	= readString(ns);
					short port		= ns.readShort();
					short status	= ns.readShort();
					short capacity	= ns.readShort();
					ServerInfo si = new ServerInfo(sid, name, domain, port);
					si.status		= status;
					si.capacity 	= capacity;
	
					// keep the list sorted by server id
					int pos;
					// This finds the first entry with a larger id. Servers with equal ids keep
					// their arrival order.
					for(pos = 0; pos < slist.size(); pos++){
						ServerInfo si2 = slist.get(pos);
						if(si2.id > sid){
							break;
						}
					}
					
					// Island servers are read to keep the stream aligned but are left out of the
					// list. findIslandServer returns them instead.
					if(!name.endsWith("island")){
						slist.insertElementAt(si, pos);
					}
				}
				
				ns.close();
				bins.close();
			}
		} catch (IOException e) {
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		
		return slist;
	}

	/**
	 * Returns the first entry whose name ends with "island". Returns null when there is no buffer,
	 * no such entry, or a read error.
	 */
	public static ServerInfo findIslandServer() {
		ServerInfo server = null;
		try {
			byte[] buff = getServerList();
			if(buff != null) {
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				
				int cnt = ns.readInt();
				for(int i = 0; i < cnt; i++) {
					short sid		= ns.readShort();
					String name		= readString(ns);
					String domain	= readString(ns);
					short port		= ns.readShort();
					short status	= ns.readShort();
					short capacity	= ns.readShort();
					ServerInfo si = new ServerInfo(sid, name, domain, port);
					si.status		= status;
					si.capacity 	= capacity;
					if(name.endsWith("island")){
						return si;
					}
				}
				
				ns.close();
				bins.close();
				return server;
			}
		} catch (IOException e) {
			Log.v("ISLAND", "getIslandServerFromNative");
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		
		return server;
	}

	public static native void renamePet(int itemId, String name);

	/**
	 * Returns null when there is no notice buffer or the read fails.
	 */
	public static String readServerNotice() {
		String serverNotice		= null;
		try 
		{
			byte[] buff			= getServerNotice();
			if(buff != null)
			{
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				serverNotice = readString(ns);
			}
		}
		catch (IOException e) 
		{
			CrashReporter.reportException(e);
			e.printStackTrace();
		}

		return serverNotice;

	}

	public static native void removeItemFromCramList(int itemId);

	private static native void vendorItemBuyRemote(int[] i);

	/**
	 * Buffer layout: int map id, then the x and y offsets for the warp. Read errors are only
	 * printed, not reported.
	 */
	public static void applyGMCommand() {
		try {
			byte[] buff = getGMCommand();
			if(buff != null) {
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				int mapId = ns.readInt();
				int offsetX = ns.readInt();
				int offsetY = ns.readInt();
				WarpController.getInstance().startWarp(mapId, offsetX, offsetY);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout: int page, int money, int count, then per item: itemId, id, a byte, a short stack,
	 * two slot ints, shorts refine and pot, a byte refine level, and a short star.
	 */
	public static TradeList loadTradeOtherItems() {
		TradeList tradeItems = new TradeList();
		
		try {
			byte[] buff = getTradeOtherItemList();
			if(buff != null) {
				ByteArrayInputStream bins = new ByteArrayInputStream(buff);
				DataInputStream ns = new DataInputStream(bins);
				
				tradeItems.setPage(ns.readInt());
				tradeItems.setMoney(ns.readInt());
				
				int cnt = ns.readInt();
				for(int i = 0; i < cnt; i++){
					int itemId 		= ns.readInt();
					int id		= ns.readInt();
					byte no 		= ns.readByte();
					short stack 		= ns.readShort();
					
					// The slot ints are always read, even for stackable items, so the fields after
					// them stay aligned.
					int tmp[] = new int[2];
					for(int d = 0; d < tmp.length; d++){
						tmp[d] = ns.readInt();
					}
										
					short refine	= ns.readShort();
					short pot 		= ns.readShort();
					byte refineLevel	= ns.readByte();
					short star	= ns.readShort();
					
					Item item = new Item(itemId, id, no, stack);
					ItemData data = getItem(itemId);
					item.setName(data.name);
					item.setComment(data.comment);
					item.setCategory(data.category);
					// Only non-stackable items take slots and stats, with weight 1. Stackable
					// items use their stack size as weight.
					if(!item.isStackable()){
						item.setSlots(tmp);
						item.setAttack(refine);
						item.setDefense(pot);
						item.setRefineLevel(refineLevel);
						item.setWeight(1);
						item.setStar(star);
					}
					else{
						item.setWeight(stack);
					}
					
					// Alcrysta items take the refine value as attack even when they are stackable.
					if(item.isAlcrysta()){
						item.setAttack(refine);
					}
					tradeItems.addItem(item);
				}
				ns.close();
				bins.close();
			}
		} catch (IOException e) {
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
		
		return tradeItems;
	}
}
