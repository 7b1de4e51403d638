package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import android.util.SparseBooleanArray;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Menu.NoticeInfo;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.OtherCharacter;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.skill.GuildMember;
import com.galnenia.iruna_alpha.skill.GuildMemberList;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.world.CharacterManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class NativeConnection {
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
            com.galnenia.iruna_alpha.CrashReporter.report(e);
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
            com.galnenia.iruna_alpha.CrashReporter.report(e);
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
            com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                    com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                    com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                    com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                item.setFlags( data.flags );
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
            com.galnenia.iruna_alpha.CrashReporter.report(e);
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
            HashMap<Integer, OtherCharacter> characters = CharacterManager.getInstance().getCharacterMap();
            for ( int i = 0; i < memberList.getMembers().size(); i++ )
            {
                OtherCharacter chara = characters.get( ( (GuildMember) memberList.getMembers().elementAt(i) ).getId() );
                if ( chara != null )
                {
                    chara.clearFlag('\u0002');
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
                    characters.get(id).setFlag('\u0002');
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
            com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                com.galnenia.iruna_alpha.CrashReporter.report(e);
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
            com.galnenia.iruna_alpha.CrashReporter.report(e);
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
                com.galnenia.iruna_alpha.CrashReporter.report(e);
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
					tmp.id = dis.readInt();
					tmp.title = readString(dis);
					tmp.senderName = readString(dis);
					tmp.dateText = readString(dis);
					tmp.type = (byte)(dis.readInt() & 0x000000ff);
					tmp.state = (byte)(dis.readInt() & 0x000000ff);
					tmp.index = i;
					// an unknown mail type is logged and shown as type 0
					if(tmp.type >= 14
					|| tmp.type < 0 ){
						DataFlag = true;
						ErrorLog = ErrorLog + tmp.id + ":" + tmp.type + ",";
						tmp.type = 0;
						tmp.title = "DATA ERROR";
					}
					ret.add(tmp);
				}
				if(DataFlag)
				{
					com.galnenia.iruna_alpha.CrashReporter.reportWithMessage(new Exception(),ErrorLog);
				}
			}
		} catch (IOException e) {
			com.galnenia.iruna_alpha.CrashReporter.report(e);
			e.printStackTrace();
		}
		return ret;
	}

    public static native void AddMissionKillMonster(String id,int monsterId);

    public static native void CultivationWatering(int areaNo);

    public static native void CultivationDestruction(int areaNo);

    public static native void CultivationHarvest(int areaNo);
}
