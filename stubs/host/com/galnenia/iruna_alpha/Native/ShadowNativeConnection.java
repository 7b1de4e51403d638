// Stand-in, not the real thing: the game's native network client and game server are not part of this
// project. This Robolectric shadow routes every native of NativeConnection to the in-memory game server
// stand-in, one class a subsystem (LoginServer, CharacterServer, FieldServer, ...), which keeps the
// server's state, changes it by what the client sends and answers in the byte layouts the parsers read.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.skill.ItemData2;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeConnection.class)
public class ShadowNativeConnection {

	// LoginServer
	@Implementation protected static void AdvanceTime(int minute) { LoginServer.AdvanceTime(minute); }
	@Implementation protected static void BanAccept() { LoginServer.BanAccept(); }
	@Implementation protected static int checkHttpState() { return LoginServer.checkHttpState(); }
	@Implementation protected static int checkResourceVersion() { return LoginServer.checkResourceVersion(); }
	@Implementation protected static void changeLoginState(int i) { LoginServer.changeLoginState(i); }
	@Implementation protected static void customerLoginRequest(String s, String s1) { LoginServer.customerLoginRequest(s, s1); }
	@Implementation protected static void closeConnectServer() { LoginServer.closeConnectServer(); }
	@Implementation protected static int getChangeFlag() { return LoginServer.getChangeFlag(); }
	@Implementation protected static byte[] getBanData() { return LoginServer.getBanData(); }
	@Implementation protected static int getLoginState() { return LoginServer.getLoginState(); }
	@Implementation protected static byte[] getServerList() { return LoginServer.getServerList(); }
	@Implementation protected static byte[] getServerEventRequest() { return LoginServer.getServerEventRequest(); }
	@Implementation protected static byte[] getServerNotice() { return LoginServer.getServerNotice(); }
	@Implementation protected static byte[] getServerValue() { return LoginServer.getServerValue(); }
	@Implementation protected static int getEnviromentValue(int paramInt) { return LoginServer.getEnviromentValue(paramInt); }
	@Implementation protected static byte[] getAESKey() { return LoginServer.getAESKey(); }
	@Implementation protected static byte[] getLogoutTimer() { return LoginServer.getLogoutTimer(); }
	@Implementation protected static void ping() { LoginServer.ping(); }
	@Implementation protected static void loginRequest(int id) { LoginServer.loginRequest(id); }
	@Implementation protected static void serverEnviromentValue() { LoginServer.serverEnviromentValue(); }
	@Implementation protected static void startConnectServer(String ipAddr, int port, int secNum) { LoginServer.startConnectServer(ipAddr, port, secNum); }
	@Implementation protected static void serverList() { LoginServer.serverList(); }

	// CharacterServer
	@Implementation protected static void InitializeMigrationCharacter() { CharacterServer.InitializeMigrationCharacter(); }
	@Implementation protected static void deleteAvatar(int i) { CharacterServer.deleteAvatar(i); }
	@Implementation protected static void characterSelectRequest(int i) { CharacterServer.characterSelectRequest(i); }
	@Implementation protected static void createAvatar(String name, int i, int j, int k, short s0, short s1, short s2, short s3, short s4, short s5) { CharacterServer.createAvatar(name, i, j, k, s0, s1, s2, s3, s4, s5); }
	@Implementation protected static void createAvatarAddFacetype(String name, int i, int j, int k, short s0, short s1, short s2, short s3, short s4, short s5, int l, int m) { CharacterServer.createAvatarAddFacetype(name, i, j, k, s0, s1, s2, s3, s4, s5, l, m); }
	@Implementation protected static short getUserJob() { return CharacterServer.getUserJob(); }
	@Implementation protected static int getAvatarUUID() { return CharacterServer.getAvatarUUID(); }
	@Implementation protected static int getMigrationCharacterPoint() { return CharacterServer.getMigrationCharacterPoint(); }
	@Implementation protected static byte[] getMigrationCharacterList() { return CharacterServer.getMigrationCharacterList(); }
	@Implementation protected static byte[] getMigrationCharacterStatusData() { return CharacterServer.getMigrationCharacterStatusData(); }
	@Implementation protected static byte[] getAvatarCatalog() { return CharacterServer.getAvatarCatalog(); }
	@Implementation protected static byte[] getPlayerFigure() { return CharacterServer.getPlayerFigure(); }
	@Implementation protected static String getMigrationError() { return CharacterServer.getMigrationError(); }
	@Implementation protected static int getMigrationCharacterConnect() { return CharacterServer.getMigrationCharacterConnect(); }
	@Implementation protected static int getMigrationState() { return CharacterServer.getMigrationState(); }
	@Implementation protected static void importMigrationCharacter(String name, short job,
            short kojihp, short kojisp, short je, short tt, short cm) { CharacterServer.importMigrationCharacter(name, job, kojihp, kojisp, je, tt, cm); }
	@Implementation protected static void setMigrationCharacterConnect(int itemsRemoved) { CharacterServer.setMigrationCharacterConnect(itemsRemoved); }
	@Implementation protected static void requestMigrationCharacterStatus(int itemsRemoved) { CharacterServer.requestMigrationCharacterStatus(itemsRemoved); }
	@Implementation protected static void sendMigrationUseCode(String itemId, String PCID) { CharacterServer.sendMigrationUseCode(itemId, PCID); }
	@Implementation protected static void requestMigrationCharacter() { CharacterServer.requestMigrationCharacter(); }
	@Implementation protected static void sendMigrationComplete(String type, String itemName) { CharacterServer.sendMigrationComplete(type, itemName); }
	@Implementation protected static void sendMigrationUpdate(String type, String itemName) { CharacterServer.sendMigrationUpdate(type, itemName); }
	@Implementation protected static void sendCreateAvatarStart() { CharacterServer.sendCreateAvatarStart(); }

	// FieldServer
	@Implementation protected static byte[] GetHateLogicalFromNative() { return FieldServer.GetHateLogicalFromNative(); }
	@Implementation protected static byte[] GetPositionBuffUpdateListFromNative() { return FieldServer.GetPositionBuffUpdateListFromNative(); }
	@Implementation protected static byte[] GetServerBonusStatusFromNative() { return FieldServer.GetServerBonusStatusFromNative(); }
	@Implementation protected static int GetSkillChangeFlagFromNative() { return FieldServer.GetSkillChangeFlagFromNative(); }
	@Implementation protected static void FortuneStateReset() { FieldServer.FortuneStateReset(); }
	@Implementation protected static void AddMissionKillMonster(String id,int monsterId) { FieldServer.AddMissionKillMonster(id, monsterId); }
	@Implementation protected static void RequestBonusStatusFromServer() { FieldServer.RequestBonusStatusFromServer(); }
	@Implementation protected static void SendLoopEmotionIDToServer(int emotionId) { FieldServer.SendLoopEmotionIDToServer(emotionId); }
	@Implementation protected static void SetClientScriptState(int state) { FieldServer.SetClientScriptState(state); }
	@Implementation protected static int StatusReset() { return FieldServer.StatusReset(); }
	@Implementation protected static void areaChange(int areaId, int x, int y) { FieldServer.areaChange(areaId, x, y); }
	@Implementation protected static void changeArea(int areaId) { FieldServer.changeArea(areaId); }
	@Implementation protected static void finishAreaChange() { FieldServer.finishAreaChange(); }
	@Implementation protected static void emotion(int i) { FieldServer.emotion(i); }
	@Implementation protected static void eventStart(int i, int j, byte data[], int k) { FieldServer.eventStart(i, j, data, k); }
	@Implementation protected static void continuousEmotion(int i) { FieldServer.continuousEmotion(i); }
	@Implementation protected static void calsStatusWithItemUUID(int equipIds[], int itemUuids[], int itemType) { FieldServer.calsStatusWithItemUUID(equipIds, itemUuids, itemType); }
	@Implementation protected static void calcTmpStatus(int equipIds[], int itemUuids[], int itemType, int tmpStatus[]) { FieldServer.calcTmpStatus(equipIds, itemUuids, itemType, tmpStatus); }
	@Implementation protected static void getTreasureStateReset() { FieldServer.getTreasureStateReset(); }
	@Implementation protected static void getSavePoint() { FieldServer.getSavePoint(); }
	@Implementation protected static byte[] getSkillExercise() { return FieldServer.getSkillExercise(); }
	@Implementation protected static byte[] getSkillExerciseNew() { return FieldServer.getSkillExerciseNew(); }
	@Implementation protected static int getAreaChangeState() { return FieldServer.getAreaChangeState(); }
	@Implementation protected static int getApostoriaState(int paramInt) { return FieldServer.getApostoriaState(paramInt); }
	@Implementation protected static byte[] getStampData() { return FieldServer.getStampData(); }
	@Implementation protected static int getTreasureState() { return FieldServer.getTreasureState(); }
	@Implementation protected static void getTreasure(int paramInt) { FieldServer.getTreasure(paramInt); }
	@Implementation protected static int[] getTreasurePos() { return FieldServer.getTreasurePos(); }
	@Implementation protected static int[] getTreasureRes() { return FieldServer.getTreasureRes(); }
	@Implementation protected static byte[] getUserStatus() { return FieldServer.getUserStatus(); }
	@Implementation protected static int[] getUserTmpStatus() { return FieldServer.getUserTmpStatus(); }
	@Implementation protected static byte[] getExtraStatusData() { return FieldServer.getExtraStatusData(); }
	@Implementation protected static byte[] getIgniteStatusData() { return FieldServer.getIgniteStatusData(); }
	@Implementation protected static byte[] getReleaseStatusData() { return FieldServer.getReleaseStatusData(); }
	@Implementation protected static byte[] getReleaseExpData() { return FieldServer.getReleaseExpData(); }
	@Implementation protected static byte[] getArucristaStatusData() { return FieldServer.getArucristaStatusData(); }
	@Implementation protected static byte[] getArucristaChangeData() { return FieldServer.getArucristaChangeData(); }
	@Implementation protected static byte[] getMissionData() { return FieldServer.getMissionData(); }
	@Implementation protected static byte[] getEventFlag() { return FieldServer.getEventFlag(); }
	@Implementation protected static int getFortuneState() { return FieldServer.getFortuneState(); }
	@Implementation protected static byte[] getFortuneInfo() { return FieldServer.getFortuneInfo(); }
	@Implementation protected static byte[] getBuffList() { return FieldServer.getBuffList(); }
	@Implementation protected static byte[] getVicinagePosition() { return FieldServer.getVicinagePosition(); }
	@Implementation protected static byte[] getMonsterData() { return FieldServer.getMonsterData(); }
	@Implementation protected static void getAroundCookie() { FieldServer.getAroundCookie(); }
	@Implementation protected static int getSkillState() { return FieldServer.getSkillState(); }
	@Implementation protected static int getSkillPreparationState() { return FieldServer.getSkillPreparationState(); }
	@Implementation protected static byte[] getMonsterPosition() { return FieldServer.getMonsterPosition(); }
	@Implementation protected static int getArucristaPage() { return FieldServer.getArucristaPage(); }
	@Implementation protected static int[] getWarpArea() { return FieldServer.getWarpArea(); }
	@Implementation protected static byte[] getMonsterHyperMode() { return FieldServer.getMonsterHyperMode(); }
	@Implementation protected static byte[] getServerMessage() { return FieldServer.getServerMessage(); }
	@Implementation protected static byte[] getSkillList() { return FieldServer.getSkillList(); }
	@Implementation protected static byte[] getStartPoint() { return FieldServer.getStartPoint(); }
	@Implementation protected static void playerMove(float x, float y) { FieldServer.playerMove(x, y); }
	@Implementation protected static void monsterToAttack(int id, int target) { FieldServer.monsterToAttack(id, target); }
	@Implementation protected static void statusAllocation(int str, int agi, int vit, int itl, int dex, int luk) { FieldServer.statusAllocation(str, agi, vit, itl, dex, luk); }
	@Implementation protected static void requestExtraStatus() { FieldServer.requestExtraStatus(); }
	@Implementation protected static void requestReleaseStatus() { FieldServer.requestReleaseStatus(); }
	@Implementation protected static void requestExtraAllocationData(int[] i) { FieldServer.requestExtraAllocationData(i); }
	@Implementation protected static void requestStamp() { FieldServer.requestStamp(); }
	@Implementation protected static void requestArucristaPage(short i) { FieldServer.requestArucristaPage(i); }
	@Implementation protected static void requestArucristaStatus() { FieldServer.requestArucristaStatus(); }
	@Implementation protected static void requestIgnite() { FieldServer.requestIgnite(); }
	@Implementation protected static void requestActiveIgnite() { FieldServer.requestActiveIgnite(); }
	@Implementation protected static void respawn() { FieldServer.respawn(); }
	@Implementation protected static void skillList() { FieldServer.skillList(); }
	@Implementation protected static void skillUse(int PCID, int skillID, int targetID, int skillLevel) { FieldServer.skillUse(PCID, skillID, targetID, skillLevel); }
	@Implementation protected static void skillPreparation(int a, int b, int c, int d) { FieldServer.skillPreparation(a, b, c, d); }
	@Implementation protected static void skillStateInit() { FieldServer.skillStateInit(); }
	@Implementation protected static void setFigureStateReset(int figurePart) { FieldServer.setFigureStateReset(figurePart); }
	@Implementation protected static void setApostoriaState(int ex1, int ex2) { FieldServer.setApostoriaState(ex1, ex2); }

	// ItemServer
	@Implementation protected static void InitializeMigrationStorage() { ItemServer.InitializeMigrationStorage(); }
	@Implementation protected static void ItemCramChange(int slotA, int slotB, int countA, int countB) { ItemServer.ItemCramChange(slotA, slotB, countA, countB); }
	@Implementation protected static void ItemDispose(int itemIndex, short count) { ItemServer.ItemDispose(itemIndex, count); }
	@Implementation protected static void ItemLock(int itemIndex, byte locked) { ItemServer.ItemLock(itemIndex, locked); }
	@Implementation protected static void ItemSetInOrder() { ItemServer.ItemSetInOrder(); }
	@Implementation protected static void ItemStateInit() { ItemServer.ItemStateInit(); }
	@Implementation protected static void ProductInitialize() { ItemServer.ProductInitialize(); }
	@Implementation protected static int checkStorageStatus() { return ItemServer.checkStorageStatus(); }
	@Implementation protected static int checkIslandChargeItem(int i) { return ItemServer.checkIslandChargeItem(i); }
	@Implementation protected static void clearCramItemList() { ItemServer.clearCramItemList(); }
	@Implementation protected static void crystaAttach(int i, int j, int k) { ItemServer.crystaAttach(i, j, k); }
	@Implementation protected static void crystaExtract(int i, int j, int k) { ItemServer.crystaExtract(i, j, k); }
	@Implementation protected static int crystaCheck() { return ItemServer.crystaCheck(); }
	@Implementation protected static void equipChange(int i, int j, int k, int l, int m, int n, int o, int p) { ItemServer.equipChange(i, j, k, l, m, n, o, p); }
	@Implementation protected static void changeStorageName(int i, String s) { ItemServer.changeStorageName(i, s); }
	@Implementation protected static int getProductRecipe(int[] paramArrayOfint) { return ItemServer.getProductRecipe(paramArrayOfint); }
	@Implementation protected static byte getEquipStrengthResult() { return ItemServer.getEquipStrengthResult(); }
	@Implementation protected static byte getEquipAppendResult() { return ItemServer.getEquipAppendResult(); }
	@Implementation protected static byte[] getStorageItemData(int paramInt) { return ItemServer.getStorageItemData(paramInt); }
	@Implementation protected static void getStorageItem(int paramInt1, int paramInt2, int paramInt3) { ItemServer.getStorageItem(paramInt1, paramInt2, paramInt3); }
	@Implementation protected static byte[] getMigrationStorageListData() { return ItemServer.getMigrationStorageListData(); }
	@Implementation protected static byte[] getMigrationStorageItemData() { return ItemServer.getMigrationStorageItemData(); }
	@Implementation protected static void getStorageList() { ItemServer.getStorageList(); }
	@Implementation protected static int getStorageSize(int paramInt) { return ItemServer.getStorageSize(paramInt); }
	@Implementation protected static int getStorageAllSize() { return ItemServer.getStorageAllSize(); }
	@Implementation protected static String getStorageName(int paramInt) { return ItemServer.getStorageName(paramInt); }
	@Implementation protected static void getStorageItemList(int paramInt) { ItemServer.getStorageItemList(paramInt); }
	@Implementation protected static byte[] getProductSkillData() { return ItemServer.getProductSkillData(); }
	@Implementation protected static byte[] getProductResultData() { return ItemServer.getProductResultData(); }
	@Implementation protected static byte[] getProductDrawSkillData(int paramInt) { return ItemServer.getProductDrawSkillData(paramInt); }
	@Implementation protected static byte[] getProductDrawMaterialData(int paramInt) { return ItemServer.getProductDrawMaterialData(paramInt); }
	@Implementation protected static int getProductState() { return ItemServer.getProductState(); }
	@Implementation protected static int getRecycleResult() { return ItemServer.getRecycleResult(); }
	@Implementation protected static byte[] getItemList() { return ItemServer.getItemList(); }
	@Implementation protected static byte[] getChargeItemList() { return ItemServer.getChargeItemList(); }
	@Implementation protected static int[] getChargeIslandItemList() { return ItemServer.getChargeIslandItemList(); }
	@Implementation protected static int getChargeItemNetStatus() { return ItemServer.getChargeItemNetStatus(); }
	@Implementation protected static byte[] getEquipList() { return ItemServer.getEquipList(); }
	@Implementation protected static int getMigrationStorageConnect() { return ItemServer.getMigrationStorageConnect(); }
	@Implementation protected static void importMigrationStorage(int slots) { ItemServer.importMigrationStorage(slots); }
	@Implementation protected static void itemUse(int val) { ItemServer.itemUse(val); }
	@Implementation protected static void requestProductData(int[] i) { ItemServer.requestProductData(i); }
	@Implementation protected static void setProductState(int productId) { ItemServer.setProductState(productId); }
	@Implementation protected static void requestRecycle(int itemPos, int itemId, int stack) { ItemServer.requestRecycle(itemPos, itemId, stack); }
	@Implementation protected static void setMigrationStorageConnect(int itemsRemoved) { ItemServer.setMigrationStorageConnect(itemsRemoved); }
	@Implementation protected static void requestMigrationStorageData(int itemsRemoved) { ItemServer.requestMigrationStorageData(itemsRemoved); }
	@Implementation protected static void requestMigrationStorageList() { ItemServer.requestMigrationStorageList(); }
	@Implementation protected static void sendChargeItemUse(int tabId) { ItemServer.sendChargeItemUse(tabId); }
	@Implementation protected static void sendChargeItemList() { ItemServer.sendChargeItemList(); }
	@Implementation protected static void sendStorageItem(int taChange, int changeState, int value) { ItemServer.sendStorageItem(taChange, changeState, value); }
	@Implementation protected static void sendEquipStrengthMaterialData(int slot, int itemPos, int newItemId) { ItemServer.sendEquipStrengthMaterialData(slot, itemPos, newItemId); }
	@Implementation protected static void sendEquipAppendMaterialData(int slot, int itemPos, int newItemId) { ItemServer.sendEquipAppendMaterialData(slot, itemPos, newItemId); }
	@Implementation protected static void removeItemFromCramList(int itemId) { ItemServer.removeItemFromCramList(itemId); }

	// ShopServer
	@Implementation protected static int InitializeStall() { return ShopServer.InitializeStall(); }
	@Implementation protected static void addBuyItem(int x, int y) { ShopServer.addBuyItem(x, y); }
	@Implementation protected static void addSellItem(int x, int y) { ShopServer.addSellItem(x, y); }
	@Implementation protected static void editStall(short s, int i, int j, int k) { ShopServer.editStall(s, i, j, k); }
	@Implementation protected static int getStallAllocation() { return ShopServer.getStallAllocation(); }
	@Implementation protected static int getVendorItemBuyState() { return ShopServer.getVendorItemBuyState(); }
	@Implementation protected static void getStallVendorSearchData(String paramString) { ShopServer.getStallVendorSearchData(paramString); }
	@Implementation protected static int getStallVendorSearchState() { return ShopServer.getStallVendorSearchState(); }
	@Implementation protected static byte[] getStallVendorSearchResult() { return ShopServer.getStallVendorSearchResult(); }
	@Implementation protected static int getStallMoneyResult() { return ShopServer.getStallMoneyResult(); }
	@Implementation protected static void getStallVendorSearchDataWithItemID(int[] paramArrayOfint) { ShopServer.getStallVendorSearchDataWithItemID(paramArrayOfint); }
	@Implementation protected static void getStallVendorSearchDataWithStarAbility(int paramInt1, int paramInt2) { ShopServer.getStallVendorSearchDataWithStarAbility(paramInt1, paramInt2); }
	@Implementation protected static int getStallDialogUpdateResult() { return ShopServer.getStallDialogUpdateResult(); }
	@Implementation protected static int getStallItemBuy() { return ShopServer.getStallItemBuy(); }
	@Implementation protected static int getShopResult() { return ShopServer.getShopResult(); }
	@Implementation protected static int getShopState() { return ShopServer.getShopState(); }
	@Implementation protected static int getStallUpdateResult() { return ShopServer.getStallUpdateResult(); }
	@Implementation protected static int[] getTradeState() { return ShopServer.getTradeState(); }
	@Implementation protected static byte[] getTradeOtherItemList() { return ShopServer.getTradeOtherItemList(); }
	@Implementation protected static byte[] getStallDialogData() { return ShopServer.getStallDialogData(); }
	@Implementation protected static byte[] getStallShelfInfoData() { return ShopServer.getStallShelfInfoData(); }
	@Implementation protected static byte[] getStallShelfItemListData() { return ShopServer.getStallShelfItemListData(); }
	@Implementation protected static byte[] getOtherShelfItemListData() { return ShopServer.getOtherShelfItemListData(); }
	@Implementation protected static int getStallState(int paramInt) { return ShopServer.getStallState(paramInt); }
	@Implementation protected static void requestStallInfo() { ShopServer.requestStallInfo(); }
	@Implementation protected static void requestStallUpdate(short price) { ShopServer.requestStallUpdate(price); }
	@Implementation protected static void requestStallAllocation(int itemId, short pos) { ShopServer.requestStallAllocation(itemId, pos); }
	@Implementation protected static void removeStall(short itemId) { ShopServer.removeStall(itemId); }
	@Implementation protected static void requestStallItemList(int otherOwnerId, int itemId) { ShopServer.requestStallItemList(otherOwnerId, itemId); }
	@Implementation protected static void requestStallItemBuy(int otherOwnerId, int pos, short itemId, short pageNum) { ShopServer.requestStallItemBuy(otherOwnerId, pos, itemId, pageNum); }
	@Implementation protected static void requestStallShelfItemList() { ShopServer.requestStallShelfItemList(); }
	@Implementation protected static void requestStallDialog(int index) { ShopServer.requestStallDialog(index); }
	@Implementation protected static void requestStallMoney() { ShopServer.requestStallMoney(); }
	@Implementation protected static void setStallState(int errorId, int transportCost) { ShopServer.setStallState(errorId, transportCost); }
	@Implementation protected static void setBuyMoney(int money) { ShopServer.setBuyMoney(money); }
	@Implementation protected static void requestOtherShelfList(int index) { ShopServer.requestOtherShelfList(index); }
	@Implementation protected static void requestDialogUpdate(String topic, String key, String convo) { ShopServer.requestDialogUpdate(topic, key, convo); }
	@Implementation protected static void shopInit() { ShopServer.shopInit(); }
	@Implementation protected static void shopBuy() { ShopServer.shopBuy(); }
	@Implementation protected static void shopSell() { ShopServer.shopSell(); }
	@Implementation protected static void tradeInit() { ShopServer.tradeInit(); }
	@Implementation protected static void tradeInvite(int id) { ShopServer.tradeInvite(id); }
	@Implementation protected static void tradeItemList() { ShopServer.tradeItemList(); }
	@Implementation protected static void tradeSetItem(int pos, int tabId) { ShopServer.tradeSetItem(pos, tabId); }
	@Implementation protected static void tradeSetMoney(int money) { ShopServer.tradeSetMoney(money); }
	@Implementation protected static void tradeAccept(int approval) { ShopServer.tradeAccept(approval); }
	@Implementation protected static void tradeFinalDecide() { ShopServer.tradeFinalDecide(); }
	@Implementation protected static void tradeDecide() { ShopServer.tradeDecide(); }
	@Implementation protected static void tradeTimeOut() { ShopServer.tradeTimeOut(); }
	@Implementation protected static void tradeCancel() { ShopServer.tradeCancel(); }
	@Implementation protected static void tradeResetTerm() { ShopServer.tradeResetTerm(); }
	@Implementation protected static void setSellMoney(int money) { ShopServer.setSellMoney(money); }
	@Implementation protected static void vendorItemBuyRemote(int[] i) { ShopServer.vendorItemBuyRemote(i); }

	// SocialServer
	@Implementation protected static void InitializeGroupChat() { SocialServer.InitializeGroupChat(); }
	@Implementation protected static void NativeMailInit() { SocialServer.NativeMailInit(); }
	@Implementation protected static void SendGuildNotice(String notice) { SocialServer.SendGuildNotice(notice); }
	@Implementation protected static int checkMiniMailStatus() { return SocialServer.checkMiniMailStatus(); }
	@Implementation protected static void chatSay(String s) { SocialServer.chatSay(s); }
	@Implementation protected static void chatTell(String s, int i) { SocialServer.chatTell(s, i); }
	@Implementation protected static void chatGroup(String s) { SocialServer.chatGroup(s); }
	@Implementation protected static void chatGuild(String s) { SocialServer.chatGuild(s); }
	@Implementation protected static void chatParty(String s) { SocialServer.chatParty(s); }
	@Implementation protected static void chatShout(String s) { SocialServer.chatShout(s); }
	@Implementation protected static void chatTrade(String s) { SocialServer.chatTrade(s); }
	@Implementation protected static void deleteMiniMail(int i, String s) { SocialServer.deleteMiniMail(i, s); }
	@Implementation protected static void blacklistList() { SocialServer.blacklistList(); }
	@Implementation protected static int blacklistAdd(int i, String s) { return SocialServer.blacklistAdd(i, s); }
	@Implementation protected static void blacklistErase(int i) { SocialServer.blacklistErase(i); }
	@Implementation protected static void friendInvite(int i) { SocialServer.friendInvite(i); }
	@Implementation protected static void friendRemove(int i) { SocialServer.friendRemove(i); }
	@Implementation protected static void friendJoin(int i) { SocialServer.friendJoin(i); }
	@Implementation protected static void friendNotJoin(int i) { SocialServer.friendNotJoin(i); }
	@Implementation protected static void friendLaterJoin(int i) { SocialServer.friendLaterJoin(i); }
	@Implementation protected static void getChatLogHistory(int paramInt) { SocialServer.getChatLogHistory(paramInt); }
	@Implementation protected static void guildCreate(String paramString) { SocialServer.guildCreate(paramString); }
	@Implementation protected static char getGuildCreateState() { return SocialServer.getGuildCreateState(); }
	@Implementation protected static int getBlackListComState() { return SocialServer.getBlackListComState(); }
	@Implementation protected static byte[] getFriendList() { return SocialServer.getFriendList(); }
	@Implementation protected static byte[] getMialBody(int paramInt, String paramString) { return SocialServer.getMialBody(paramInt, paramString); }
	@Implementation protected static short getMailItemColor(int paramInt, String paramString) { return SocialServer.getMailItemColor(paramInt, paramString); }
	@Implementation protected static byte[] getGroupListData() { return SocialServer.getGroupListData(); }
	@Implementation protected static byte[] getGroupInfoData() { return SocialServer.getGroupInfoData(); }
	@Implementation protected static int getGroupJoinResult() { return SocialServer.getGroupJoinResult(); }
	@Implementation protected static int getGroupCreateResult() { return SocialServer.getGroupCreateResult(); }
	@Implementation protected static int getGroupInviteResult() { return SocialServer.getGroupInviteResult(); }
	@Implementation protected static int getGroupRemoveResult() { return SocialServer.getGroupRemoveResult(); }
	@Implementation protected static int getGroupChatState(int paramInt) { return SocialServer.getGroupChatState(paramInt); }
	@Implementation protected static byte[] getGuildMemberList() { return SocialServer.getGuildMemberList(); }
	@Implementation protected static byte[] getGroupEraseMemberData() { return SocialServer.getGroupEraseMemberData(); }
	@Implementation protected static byte[] getGroupChangeMasterData() { return SocialServer.getGroupChangeMasterData(); }
	@Implementation protected static byte[] getGroupAddMemberData() { return SocialServer.getGroupAddMemberData(); }
	@Implementation protected static byte[] getGroupRequestData() { return SocialServer.getGroupRequestData(); }
	@Implementation protected static byte[] getGroupRespondNotJoinData() { return SocialServer.getGroupRespondNotJoinData(); }
	@Implementation protected static byte[] getChatInfo() { return SocialServer.getChatInfo(); }
	@Implementation protected static byte[] getChatHistory() { return SocialServer.getChatHistory(); }
	@Implementation protected static int getChatHistoryComState() { return SocialServer.getChatHistoryComState(); }
	@Implementation protected static int getMiniMailMax() { return SocialServer.getMiniMailMax(); }
	@Implementation protected static int getMiniMailError() { return SocialServer.getMiniMailError(); }
	@Implementation protected static byte[] getblacklistList() { return SocialServer.getblacklistList(); }
	@Implementation protected static void reloadBanList() { SocialServer.reloadBanList(); }
	@Implementation protected static byte[] getPartyInvite() { return SocialServer.getPartyInvite(); }
	@Implementation protected static byte[] getPartyList() { return SocialServer.getPartyList(); }
	@Implementation protected static byte[] getMiniMailTitleList() { return SocialServer.getMiniMailTitleList(); }
	@Implementation protected static int guildSkillCheckGuildStorageStatus() { return SocialServer.guildSkillCheckGuildStorageStatus(); }
	@Implementation protected static int guildSkillGetChangeFlag() { return SocialServer.guildSkillGetChangeFlag(); }
	@Implementation protected static void guildSkillCloseGuildStorage() { SocialServer.guildSkillCloseGuildStorage(); }
	@Implementation protected static void guildSkillDepositGuildStorageItem(int paramInt1, int paramInt2) { SocialServer.guildSkillDepositGuildStorageItem(paramInt1, paramInt2); }
	@Implementation protected static void guildSkillGetGuildStorageList() { SocialServer.guildSkillGetGuildStorageList(); }
	@Implementation protected static void guildSkillLevelUpSkill(int paramInt1, int paramInt2, int paramInt3, int paramInt4) { SocialServer.guildSkillLevelUpSkill(paramInt1, paramInt2, paramInt3, paramInt4); }
	@Implementation protected static byte[] getGuildInfomation() { return SocialServer.getGuildInfomation(); }
	@Implementation protected static byte[] getGuildSkillInformation() { return SocialServer.getGuildSkillInformation(); }
	@Implementation protected static byte[] getGuildLevelInformation() { return SocialServer.getGuildLevelInformation(); }
	@Implementation protected static void guildSkillResetSkill() { SocialServer.guildSkillResetSkill(); }
	@Implementation protected static byte[] getGuildStorageItemData() { return SocialServer.getGuildStorageItemData(); }
	@Implementation protected static void guildSkillWithdrawGuildStorageItem(int paramInt1, int paramInt2) { SocialServer.guildSkillWithdrawGuildStorageItem(paramInt1, paramInt2); }
	@Implementation protected static byte[] getGuildSkillPortalInformation() { return SocialServer.getGuildSkillPortalInformation(); }
	@Implementation protected static void guildSkillSetPortal() { SocialServer.guildSkillSetPortal(); }
	@Implementation protected static void guildSkillUseRationing() { SocialServer.guildSkillUseRationing(); }
	@Implementation protected static void guildSkillUsePortal() { SocialServer.guildSkillUsePortal(); }
	@Implementation protected static void guildAssignment(int paramInt) { SocialServer.guildAssignment(paramInt); }
	@Implementation protected static void guildChangeAuthority(int paramInt, char paramChar) { SocialServer.guildChangeAuthority(paramInt, paramChar); }
	@Implementation protected static void guildDissolution() { SocialServer.guildDissolution(); }
	@Implementation protected static void guildInvite(int paramInt) { SocialServer.guildInvite(paramInt); }
	@Implementation protected static void guildJoin(int paramInt) { SocialServer.guildJoin(paramInt); }
	@Implementation protected static void guildKick(int paramInt) { SocialServer.guildKick(paramInt); }
	@Implementation protected static void guildLaterJoin(int paramInt) { SocialServer.guildLaterJoin(paramInt); }
	@Implementation protected static void guildList() { SocialServer.guildList(); }
	@Implementation protected static void guildNotJoin(int paramInt) { SocialServer.guildNotJoin(paramInt); }
	@Implementation protected static void guildPromote() { SocialServer.guildPromote(); }
	@Implementation protected static void guildRemove() { SocialServer.guildRemove(); }
	@Implementation protected static void partyKick(int id) { SocialServer.partyKick(id); }
	@Implementation protected static void partyLaterJoin(int id) { SocialServer.partyLaterJoin(id); }
	@Implementation protected static void partyRemove() { SocialServer.partyRemove(); }
	@Implementation protected static void partyInvite(int id) { SocialServer.partyInvite(id); }
	@Implementation protected static void partyDissolution() { SocialServer.partyDissolution(); }
	@Implementation protected static void partyJoin(int id) { SocialServer.partyJoin(id); }
	@Implementation protected static void partyNotJoin(int id) { SocialServer.partyNotJoin(id); }
	@Implementation protected static void returnGroupNotJoin(int memberId, int groupId) { SocialServer.returnGroupNotJoin(memberId, groupId); }
	@Implementation protected static void requestGroupCreate(short pos, String pass, String groupInfoStr, short itemId) { SocialServer.requestGroupCreate(pos, pass, groupInfoStr, itemId); }
	@Implementation protected static void requestGroupRemove() { SocialServer.requestGroupRemove(); }
	@Implementation protected static void requestGroupList(short page, short groupId) { SocialServer.requestGroupList(page, groupId); }
	@Implementation protected static void requestGroupJoin(int memId, String groupName) { SocialServer.requestGroupJoin(memId, groupName); }
	@Implementation protected static void requestGroupInvite(int itemId) { SocialServer.requestGroupInvite(itemId); }
	@Implementation protected static void requestGroupAssignment(int ex) { SocialServer.requestGroupAssignment(ex); }
	@Implementation protected static void requestGroupKick(int chatLinePos) { SocialServer.requestGroupKick(chatLinePos); }
	@Implementation protected static void setGroupChatState(int setagedpartner, int swings) { SocialServer.setGroupChatState(setagedpartner, swings); }
	@Implementation protected static void sendMialBody(int itemId, String itemName) { SocialServer.sendMialBody(itemId, itemName); }
	@Implementation protected static void sendGetMailItem(int cnt, String paiObjectId) { SocialServer.sendGetMailItem(cnt, paiObjectId); }
	@Implementation protected static void sendMailTitleList() { SocialServer.sendMailTitleList(); }
	@Implementation protected static void sendMail(int itemPos, String targetID, char itemId, int stack, int costPerUnit, String title) { SocialServer.sendMail(itemPos, targetID, itemId, stack, costPerUnit, title); }
	@Implementation protected static void sendDrawPartySettingsToServer(int drawParty) { SocialServer.sendDrawPartySettingsToServer(drawParty); }
	@Implementation protected static void sendInviteDenial(int type, String itemName) { SocialServer.sendInviteDenial(type, itemName); }

	// IslandServer
	@Implementation protected static int GetIslandOwnerUUID() { return IslandServer.GetIslandOwnerUUID(); }
	@Implementation protected static short GetImportPerNum() { return IslandServer.GetImportPerNum(); }
	@Implementation protected static short GetImportedPerNum() { return IslandServer.GetImportedPerNum(); }
	@Implementation protected static byte[] GetPetStatusData(int id) { return IslandServer.GetPetStatusData(id); }
	@Implementation protected static int GetChangeWildPet() { return IslandServer.GetChangeWildPet(); }
	@Implementation protected static void GetPetStorageStatus(int id) { IslandServer.GetPetStorageStatus(id); }
	@Implementation protected static void GetPetStorageListRequest() { IslandServer.GetPetStorageListRequest(); }
	@Implementation protected static byte[] GetPetStorageStatusFromNative() { return IslandServer.GetPetStorageStatusFromNative(); }
	@Implementation protected static byte[] GetPetStorageListFromNative() { return IslandServer.GetPetStorageListFromNative(); }
	@Implementation protected static void GetislandList(int areaNo) { IslandServer.GetislandList(areaNo); }
	@Implementation protected static void CultivationWatering(int areaNo) { IslandServer.CultivationWatering(areaNo); }
	@Implementation protected static void CultivationDestruction(int areaNo) { IslandServer.CultivationDestruction(areaNo); }
	@Implementation protected static void CultivationHarvest(int areaNo) { IslandServer.CultivationHarvest(areaNo); }
	@Implementation protected static void IslCheckImportPetStorage() { IslandServer.IslCheckImportPetStorage(); }
	@Implementation protected static void IslImportPetStorage() { IslandServer.IslImportPetStorage(); }
	@Implementation protected static void IslandPetChangeTraining(int petId, char training) { IslandServer.IslandPetChangeTraining(petId, training); }
	@Implementation protected static void IslandPetDeposit(int petId, int slot) { IslandServer.IslandPetDeposit(petId, slot); }
	@Implementation protected static void IslandPetPickup(int petId) { IslandServer.IslandPetPickup(petId); }
	@Implementation protected static void PetAccompany(int petId) { IslandServer.PetAccompany(petId); }
	@Implementation protected static void PetRelease(int petId) { IslandServer.PetRelease(petId); }
	@Implementation protected static void PetReturn() { IslandServer.PetReturn(); }
	@Implementation protected static void PetSkillEgg(int petId, int itemId) { IslandServer.PetSkillEgg(petId, itemId); }
	@Implementation protected static void PetSkillForget(int skillId) { IslandServer.PetSkillForget(skillId); }
	@Implementation protected static void PickUpStragePetToHut(int storageIndex, int hutIndex) { IslandServer.PickUpStragePetToHut(storageIndex, hutIndex); }
	@Implementation protected static void SendPetFeed(int[] itemIds) { IslandServer.SendPetFeed(itemIds); }
	@Implementation protected static void SendPetHatchOut(int eggId) { IslandServer.SendPetHatchOut(eggId); }
	@Implementation protected static void ShiftPetHouse(int from, int to) { IslandServer.ShiftPetHouse(from, to); }
	@Implementation protected static void WildPetKeep() { IslandServer.WildPetKeep(); }
	@Implementation protected static void getItemListinIsland() { IslandServer.getItemListinIsland(); }
	@Implementation protected static int getPetNewSkill() { return IslandServer.getPetNewSkill(); }
	@Implementation protected static int[] getIslandPoint() { return IslandServer.getIslandPoint(); }
	@Implementation protected static int getAccompanyPet() { return IslandServer.getAccompanyPet(); }
	@Implementation protected static byte[] getCultivationData() { return IslandServer.getCultivationData(); }
	@Implementation protected static int getCultivationNetState(int paramInt) { return IslandServer.getCultivationNetState(paramInt); }
	@Implementation protected static byte[] getPetListData() { return IslandServer.getPetListData(); }
	@Implementation protected static int getPetNetState() { return IslandServer.getPetNetState(); }
	@Implementation protected static byte[] getCultivationInitDataList() { return IslandServer.getCultivationInitDataList(); }
	@Implementation protected static byte[] getCultivationHarvestItemData() { return IslandServer.getCultivationHarvestItemData(); }
	@Implementation protected static int getPetHouseComState() { return IslandServer.getPetHouseComState(); }
	@Implementation protected static int[] getPlanterObjDataList() { return IslandServer.getPlanterObjDataList(); }
	@Implementation protected static int getislandState() { return IslandServer.getislandState(); }
	@Implementation protected static int getIslandMode() { return IslandServer.getIslandMode(); }
	@Implementation protected static void setIslandMode(int mode) { IslandServer.setIslandMode(mode); }
	@Implementation protected static int getOwnerMode() { return IslandServer.getOwnerMode(); }
	@Implementation protected static void refreshIslandInfo() { IslandServer.refreshIslandInfo(); }
	@Implementation protected static void refreshIslandObjects() { IslandServer.refreshIslandObjects(); }
	@Implementation protected static void refreshIslandStatus() { IslandServer.refreshIslandStatus(); }
	@Implementation protected static int getislandError() { return IslandServer.getislandError(); }
	@Implementation protected static byte[] getislandListfromNative() { return IslandServer.getislandListfromNative(); }
	@Implementation protected static byte[] getHarvestList() { return IslandServer.getHarvestList(); }
	@Implementation protected static int[] getislandObj() { return IslandServer.getislandObj(); }
	@Implementation protected static int getislandPointState() { return IslandServer.getislandPointState(); }
	@Implementation protected static int getislandChargeItemState() { return IslandServer.getislandChargeItemState(); }
	@Implementation protected static byte[] getIslandPetListNative() { return IslandServer.getIslandPetListNative(); }
	@Implementation protected static int getPetDropItem() { return IslandServer.getPetDropItem(); }
	@Implementation protected static int getPetState(int paramInt) { return IslandServer.getPetState(paramInt); }
	@Implementation protected static byte[] getPetHealData() { return IslandServer.getPetHealData(); }
	@Implementation protected static byte[] getPetAttackDamageData() { return IslandServer.getPetAttackDamageData(); }
	@Implementation protected static byte[] getPetHpMpChangeData() { return IslandServer.getPetHpMpChangeData(); }
	@Implementation protected static byte[] getPetDamageData() { return IslandServer.getPetDamageData(); }
	@Implementation protected static void islandAddIsland(short val, int count) { IslandServer.islandAddIsland(val, count); }
	@Implementation protected static void islandDestruct(short val) { IslandServer.islandDestruct(val); }
	@Implementation protected static void islandFirstLoginSave(short val) { IslandServer.islandFirstLoginSave(val); }
	@Implementation protected static void islandMove(int num) { IslandServer.islandMove(num); }
	@Implementation protected static int islandLogin(int num, int num2, String val) { return IslandServer.islandLogin(num, num2, val); }
	@Implementation protected static int islandGetSetting() { return IslandServer.islandGetSetting(); }
	@Implementation protected static byte[] islandGetSettingData() { return IslandServer.islandGetSettingData(); }
	@Implementation protected static int islandSaveSetting(short[] vals, String name, String admini) { return IslandServer.islandSaveSetting(vals, name, admini); }
	@Implementation protected static int islandSaveObj(int[] vals) { return IslandServer.islandSaveObj(vals); }
	@Implementation protected static int islandGetOtherList(char val, short val2) { return IslandServer.islandGetOtherList(val, val2); }
	@Implementation protected static byte[] islandGetOtherListfromCus() { return IslandServer.islandGetOtherListfromCus(); }
	@Implementation protected static int islandGetChargeIslandItemServer() { return IslandServer.islandGetChargeIslandItemServer(); }
	@Implementation protected static void initializePet() { IslandServer.initializePet(); }
	@Implementation protected static void resetPetHouseComState() { IslandServer.resetPetHouseComState(); }
	@Implementation protected static void resetislandState() { IslandServer.resetislandState(); }
	@Implementation protected static void resetislandPointState() { IslandServer.resetislandPointState(); }
	@Implementation protected static void resetislandChargeItemState() { IslandServer.resetislandChargeItemState(); }
	@Implementation protected static void requestCultivationData() { IslandServer.requestCultivationData(); }
	@Implementation protected static void setCultivationNetState(int ex1, int age) { IslandServer.setCultivationNetState(ex1, age); }
	@Implementation protected static void updatePetInstruct(short ai, short healset, short power, short familyId) { IslandServer.updatePetInstruct(ai, healset, power, familyId); }
	@Implementation protected static void sendSeedsInfo(int[] i) { IslandServer.sendSeedsInfo(i); }
	@Implementation protected static void setHarvestListUpdate(int questType, int setRange, byte xpcnt) { IslandServer.setHarvestListUpdate(questType, setRange, xpcnt); }
	@Implementation protected static void setPetState(int itemsRemoved, int rel) { IslandServer.setPetState(itemsRemoved, rel); }
	@Implementation protected static void sendPetSynthesize(int tabId, int consumePetId, short consumeItemId) { IslandServer.sendPetSynthesize(tabId, consumePetId, consumeItemId); }
	@Implementation protected static void sendIslandPointRequest() { IslandServer.sendIslandPointRequest(); }
	@Implementation protected static void renamePet(int itemId, String name) { IslandServer.renamePet(itemId, name); }

	// GameDatabase
	@Implementation protected static byte[] GetDBAreaName(int areaNo) { return GameDatabase.GetDBAreaName(areaNo); }
	@Implementation protected static byte[] GetDBNPCName(String name, String file) { return GameDatabase.GetDBNPCName(name, file); }
	@Implementation protected static byte[] getProductRecipeData(int paramInt1, int paramInt2) { return GameDatabase.getProductRecipeData(paramInt1, paramInt2); }
	@Implementation protected static boolean getProductType(int paramInt) { return GameDatabase.getProductType(paramInt); }
	@Implementation protected static boolean getProductPlural(int paramInt) { return GameDatabase.getProductPlural(paramInt); }
	@Implementation protected static int[] getProductProbability(int paramInt) { return GameDatabase.getProductProbability(paramInt); }
	@Implementation protected static int getProductGoodsID(int paramInt) { return GameDatabase.getProductGoodsID(paramInt); }
	@Implementation protected static byte[] getDBMonster(int paramInt1, int paramInt2) { return GameDatabase.getDBMonster(paramInt1, paramInt2); }
	@Implementation protected static byte[] getDBSkill(int paramInt) { return GameDatabase.getDBSkill(paramInt); }
	@Implementation protected static byte[] getDBSkillByOldID(int paramInt) { return GameDatabase.getDBSkillByOldID(paramInt); }
	@Implementation protected static byte[] getDBItem(int paramInt) { return GameDatabase.getDBItem(paramInt); }
	@Implementation protected static byte[] getDBMonsterAttack(int paramInt) { return GameDatabase.getDBMonsterAttack(paramInt); }
	@Implementation protected static byte[] getDBScriptObject(int paramInt1, int paramInt2) { return GameDatabase.getDBScriptObject(paramInt1, paramInt2); }
	@Implementation protected static byte[] getDBIslandItem(int paramInt) { return GameDatabase.getDBIslandItem(paramInt); }
	@Implementation protected static byte[] getPetSkillName(int paramInt) { return GameDatabase.getPetSkillName(paramInt); }
	@Implementation protected static byte[] getMonster(int paramInt) { return GameDatabase.getMonster(paramInt); }
	@Implementation protected static int getRecipeLevel(int paramInt) { return GameDatabase.getRecipeLevel(paramInt); }
	@Implementation protected static byte[] getIslandMonsterData(int paramInt) { return GameDatabase.getIslandMonsterData(paramInt); }
	@Implementation protected static int readBinDB(String fileName, String dataNeeded) { return GameDatabase.readBinDB(fileName, dataNeeded); }
	@Implementation protected static int readDB(String fileName) { return GameDatabase.readDB(fileName); }
	@Implementation protected static int useSQL(String query) { return GameDatabase.useSQL(query); }
	@Implementation protected static byte[] searchItemName(String itemName) { return GameDatabase.searchItemName(itemName); }

	// MiscServer
	@Implementation protected static byte[] GetDebugStatusData() { return MiscServer.GetDebugStatusData(); }
	@Implementation protected static byte[] GetErrorLogFromNative() { return MiscServer.GetErrorLogFromNative(); }
	@Implementation protected static byte[] GetDisplayMessageFromServer() { return MiscServer.GetDisplayMessageFromServer(); }
	@Implementation protected static void DisplayIslandEquip(boolean flag) { MiscServer.DisplayIslandEquip(flag); }
	@Implementation protected static int clientDataBinChecknet() { return MiscServer.clientDataBinChecknet(); }
	@Implementation protected static void clientDataBinInitialize() { MiscServer.clientDataBinInitialize(); }
	@Implementation protected static void clientDataBinSave() { MiscServer.clientDataBinSave(); }
	@Implementation protected static void clientDataBinLoad() { MiscServer.clientDataBinLoad(); }
	@Implementation protected static int checkExternalFiles(String paths[]) { return MiscServer.checkExternalFiles(paths); }
	@Implementation protected static byte[] getclientDataBin(int paramInt) { return MiscServer.getclientDataBin(paramInt); }
	@Implementation protected static int getDownloadFileNum() { return MiscServer.getDownloadFileNum(); }
	@Implementation protected static int getConnectionMode() { return MiscServer.getConnectionMode(); }
	@Implementation protected static int getUiMode() { return MiscServer.getUiMode(); }
	@Implementation protected static void setSyncLock(boolean lock) { MiscServer.setSyncLock(lock); }
	@Implementation protected static int r() { return MiscServer.r(); }
	@Implementation protected static ItemData2 g(int id) { return MiscServer.g(id); }
	@Implementation protected static void G() { MiscServer.G(); }
	@Implementation protected static void h() { MiscServer.h(); }
	@Implementation protected static void n(int value) { MiscServer.n(value); }
	@Implementation protected static int getDownloadedFileNum() { return MiscServer.getDownloadedFileNum(); }
	@Implementation protected static int getDebugChItemLen() { return MiscServer.getDebugChItemLen(); }
	@Implementation protected static int getDebugComState() { return MiscServer.getDebugComState(); }
	@Implementation protected static void handleScRequest() { MiscServer.handleScRequest(); }
	@Implementation protected static byte[] getGMCommand() { return MiscServer.getGMCommand(); }
	@Implementation protected static int setclientDataBin(byte[] d) { return MiscServer.setclientDataBin(d); }
	@Implementation protected static byte[] readBin(byte[] fileName) { return MiscServer.readBin(fileName); }
	@Implementation protected static void sendBotReport(int[] v) { MiscServer.sendBotReport(v); }
	@Implementation protected static void setSealFlag(boolean isProductListUpdate) { MiscServer.setSealFlag(isProductListUpdate); }
}
