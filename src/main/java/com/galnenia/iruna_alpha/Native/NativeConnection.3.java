package com.galnenia.iruna_alpha.Native;

import android.os.Environment;
import android.os.StatFs;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.MonsterData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/*
 * Calls into the native layer and decodes the data it returns.
 */
public class NativeConnection 
{
	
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
				if( PlayerAvatar.getInstance().getDualBlowActive() != 1 ){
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
			ISFramework.getInstance().runOnUiThread(new AfTaskRunner(dlSize, keepUrl));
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
					skillItem.setPower(ItemInventory.getInstance().getItem(PlayerAvatar.getInstance().getEquipSlot2()).getPower());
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
				
				// This replaces the level read from the record.
				skillItem.setLevel(BattleEventHandler.getInstance().getLevel(skillItem.getId(),1));

				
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
		return loadBattleUnit(id, false);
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
	
}
