package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.effect.Effect2;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.EffectManager2;
import com.galnenia.iruna_alpha.effect.Fog;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterAction;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Buff;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.skill.ServerInfo;
import com.galnenia.iruna_alpha.skill.TradeList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// Bridge to the native network layer: reads data buffers handed over by native code and
// applies them to the game, and declares the native request and command entry points.
public class NativeConnection {

	private static int changeCount = 0;
	public static int avatarCatalogVersion = 1;
	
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
						battleUnit.loadMotionData("/normal/field_" + (areaId - areaId % 100) + ".zip", "mob_" + (int) motionId + ".d4d", 0, 2.0f);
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
							fileName = "mob_" + monsterData.mobId + ".d4d";
						} else {
							zipFile = "effect.zip";
							fileName = WarpController.getInstance().getStateCopy().getFileName(objectId);
						}
						
						if(fileName != null){
							// In game mode 1 the motion always plays with state 19, not with the
							// objectId.
							if(GameConfig.gameMode == 1){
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
						
						String fi = WarpController.getInstance().getStateCopy().getFileName(id);
						if(fi != null){
							int mn = 0;
							
							// A name like "effect_42.d4d" gives effect number 42. A name that
							// contains both "effect" and "mob" runs both branches.
							if(fi.indexOf("effect") != -1){
								mn = Integer.valueOf(fi.replace("effect_", "").replace(".d4d", ""));
								Vector3 v = new Vector3(posX, posY, posX);
								float waitTime = EffectManager.getInstance().addEffectById(mn, 9, battleUnit.getPosition(), v);
								
								// This schedules num - 1 more effects, spaced by the returned wait
								// time. With num 3 and waitTime 0.5 they are scheduled at 0 and
								// 0.5. If num is 1 or less, nothing is scheduled.
								for(int i = 0; i < num - 1; i ++){
									float t = i * waitTime;
									EffectManager.getInstance().scheduleEffect(mn, v, monsterId, t);
								}
							}
							
							if(fi.indexOf("mob") != -1){
								mn = Integer.valueOf(fi.replace("mob_", "").replace(".d4d", ""));
								String zipFile = "/normal/field_" + (areaId - areaId % 100) + ".zip";
								Vector3 v = new Vector3(posX, posY, posX);
								float waitTime = EffectManager.getInstance().addNamedEffect(zipFile, fi, mn, 9, battleUnit.getPosition(), v);
								
								for(int i = 0; i < num - 1; i ++){
									float t = i * waitTime;
									EffectManager.getInstance().scheduleEffect(mn, v, monsterId, t);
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
									fileName = "mob_" + monsterData.mobId + ".d4d";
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
					short id		= (short)ns.readShort();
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
					short id		= (short)ns.readShort();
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
				c.setMotionLimit(motionLimit);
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
					short sid		= (short)ns.readShort();
					String name		= readString(ns);
					String domain	= readString(ns);
					short port		= (short)ns.readShort();
					short status	= (short)ns.readShort();
					short capacity	= (short)ns.readShort();
					ServerInfo si = new ServerInfo(sid, name, domain, port);
					si.status		= status;
					si.capacity 	= capacity;
	
					// keep the list sorted by server id
					int pos;
					// This finds the first entry with a larger id. Servers with equal ids keep
					// their arrival order.
					for(pos = 0; pos < slist.size(); pos++){
						ServerInfo si2 = (ServerInfo)slist.get(pos);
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
					short sid		= (short)ns.readShort();
					String name		= readString(ns);
					String domain	= readString(ns);
					short port		= (short)ns.readShort();
					short status	= (short)ns.readShort();
					short capacity	= (short)ns.readShort();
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
					byte no 		= (byte)ns.readByte();
					short stack 		= (short)ns.readShort();
					
					// The slot ints are always read, even for stackable items, so the fields after
					// them stay aligned.
					int tmp[] = new int[2];
					for(int d = 0; d < tmp.length; d++){
						tmp[d] = ns.readInt();
					}
										
					short refine	= (short)ns.readShort();
					short pot 		= (short)ns.readShort();
					byte refineLevel	= (byte)ns.readByte();
					short star	= (short)ns.readShort();
					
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
