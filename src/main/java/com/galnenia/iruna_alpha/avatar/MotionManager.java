/*
 * Holds one shared set of avatar motion and emotion tables, filled by loadMotionData and then read
 * by the lookup methods. Loading clears the tables and stores fixed per-index values for motion
 * groups 0 to 6. It then asks the native layer for the values of further body_N.mtra files in
 * avatar/motion.zip, and parses the encrypted emotion.dat into EmotionData records, file pairs,
 * and the sit, stand, weapon and draw-effect lists. The pair table maps a motion id to a group and
 * index, and several lookups go through it in one direction or the other. Availability combines
 * each emotion's seal id with unlockedIds, which refreshUnlocked rebuilds from state bits, and
 * with the allOpen switch.
 */
package com.galnenia.iruna_alpha.avatar;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuEntry;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.ark.WarpController;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class MotionManager {
	/**
	 * Created when the class loads; getInstance builds a new one only if this field has been set
	 * to null.
	 */
	static MotionManager instance = new MotionManager();
	
	// データ
	Hashtable<Integer, int[]> motionLengths = null;		//モーションデータ
	Vector<EmotionData> emotions = null; 				//表情データ
	/**
	 * Each emotionFileList line replaces this array as a whole; isFileId scans it.
	 */
	int[] fileIds;										//データの中に含まれているファイルID
	
	Vector<Integer> sitIds;								//座りID一覧
	Vector<Integer> standIds;							//起きるID一覧
	Hashtable<Integer,Integer> drawEffects;				//見た目効果
	/**
	 * Stays null until an emotionShowWeaponList line is parsed; while it is null, isWeaponShown
	 * answers false for every pair.
	 */
	int[] showWeaponIds = null;							//武器表示NOを持つ表情一覧
	
	/**
	 * Single-entry cache for isWeaponShown, holding the last group and index asked for and the
	 * answer. parseEmotionData sets it to -1, -1 and false.
	 */
	int cachedFirst;
	int cachedSecond;
	boolean cachedResult;
	
	/**
	 * Set only by enableAllShortcuts; isEmotionAvailable honours it only while the player still
	 * has the status flag.
	 */
	boolean allOpen = false;
	/**
	 * Null until refreshUnlocked runs; isEmotionAvailable treats null like an empty list.
	 */
	private ArrayList<Integer> unlockedIds; 			//開放済み表情ID。初期状態で開放されているものもここに持つ
	
	/**
	 * Filled from emotionFileAndIDPairList; a repeated motion number keeps the last pair read.
	 */
	Hashtable<Integer, MotionFilePair> filePairs = null;//モーション番号とモーショングループ-インデックスの情報
	
	/**
	 * reset leaves every table empty rather than null, so lookups made before loading return -1,
	 * null or false instead of throwing.
	 */
	MotionManager() {
		reset();
	}
	
	public static MotionManager getInstance() {
		if (instance == null) {
			instance = new MotionManager();
		}
		return instance;
	}
	
	/**
	 * Returns null when the data version is not 0, when the emotion's condition has id -1, or when
	 * targetKind is not in allowedTargets. An unknown emotionId instead returns a fresh condition
	 * with id -1. The condition's own targetKind field is not consulted. Example: allowedTargets
	 * [1, 3] with targetKind 3 returns the condition; with targetKind 2 it returns null.
	 */
	public static EmotionCondition getEmotionCondition(int emotionId, int targetKind){
		
		//表情使用条件を取得します
		if(NativeConnection.getDataVersion() != 0){
			return null;
		}
		
		EmotionCondition condition = new EmotionCondition();
		MotionManager motionManager = MotionManager.getInstance();
		
		//ID指定でデータをコピーして受け取る
		EmotionData emotionData = motionManager.getEmotionById(emotionId);
		if(emotionData != null){
			condition = emotionData.getCondition();
			
			if(condition == null){
				condition = null;
				AppConstants.getZeroValue();
			}else{
				
				if(condition.id == -1){
					condition = null;
				}else{
					
					boolean canUse = false;
					for (int i = 0; i < condition.allowedTargets.size(); i++) {
						if(condition.allowedTargets.get(i) == targetKind){
							canUse = true;
						}
					}
					
					if(!canUse){
						condition = null;
					}
				}
			}
		}

		
		return condition;
	}
	
	/**
	 * Rebuilds the motion, emotion, pair, sit, stand and draw-effect tables empty and drops the
	 * weapon list. unlockedIds, allOpen and the isWeaponShown cache are left as they are.
	 */
	private void reset() {
		motionLengths = new Hashtable<Integer, int[]>();
		motionLengths.clear();
		
		emotions = new Vector<EmotionData>();
		emotions.clear();
		
		fileIds = new int[0];

		filePairs = new Hashtable<Integer, MotionFilePair>();
		filePairs.clear();
		
		sitIds = new Vector<Integer>();
		sitIds.clear();
		
		standIds = new Vector<Integer>();
		standIds.clear();
		
		drawEffects = new Hashtable<Integer, Integer>();
		drawEffects.clear();
		
		showWeaponIds = null;
	}
	
	/**
	 * Reads the index returned by the native layer as an int count followed by that many strings,
	 * and keeps the names containing mtra. If reading fails part way, the names gathered so far
	 * are still returned.
	 */
	private static Vector<String> listMotionFileNames() {
		Vector<String> motions = new Vector<String>();
		motions.clear();
		
		try {
			byte[] zipindexBytes = NativeUnzip.getZipFilesName("avatar/motion.zip");
			ByteArrayInputStream bis = new ByteArrayInputStream(zipindexBytes);
			DataInputStream is = new DataInputStream(bis);

			int numFiles = NativeConnection.readIntValue(is);
			for (int i = 0; i < numFiles; i++) {
				String fileName = NativeConnection.readString(is);
				if (fileName.contains("mtra")) {
					motions.add(fileName);
				}
			}
			
			is.close();
			bis.close();
		} catch (Exception e) {
			AppConstants.getZeroValue();
		}
		return motions;
	}
	
	//表情リストの取得
	private void parseEmotionData(){
		//数値データ群に変換
		//ファイル取得
		
		cachedFirst = -1;
		// Clearing the isWeaponShown cache here keeps an answer computed from earlier data from
		// being returned after a reload.
		cachedSecond = -1;
		cachedResult = false;
		
		// Each line of emotion.dat is decrypted and stripped of any // comment, tabs and spaces.
		// It must then be either a DATA_END marker or a single key=value pair. Values for one
		// record build up across lines and become an EmotionData when DATA_END arrives with an
		// emotion id set.
		byte[] motionBytes = NativeUnzip.getZipedFile("avatar/motion.zip", "emotion.dat");

		// An empty file leaves emotions and the other lists empty.
		if (motionBytes.length == 0) {
			return;
		}

		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(motionBytes);
			BufferedReader buf = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
			int emotionID = -1;
			int sealID = -1;
			String emotionName  = "";
			String[] emotionNames = {""} ;
			MotionStep[] steps = null;
			AesCipher cipher = new AesCipher();
			String lines = "";
			
			EmotionCondition emotionCondition = new EmotionCondition();
			
			// An exception on one line, such as a bad number or a step index past the steps array,
			// clears emotionID. The record being built is then not stored at the next DATA_END,
			// unless a later shortcutEmotionID line sets an id again.
			while ((lines = buf.readLine()) != null) {
				try {

					String datalines = cipher.decrypt(lines);
					
					// Example: a line that is only // splits into an empty array and is skipped,
					// while x=1//note keeps x=1.
					if(datalines.contains("//")){
						String[] donLines = datalines.split("//");
						
						if(donLines.length == 0){
							continue;	//解析できるものがない
						}else{
							datalines = donLines[0];	//コメント部分を除く
						}
					}
					
					// Whitespace is removed before keys and tags are matched, so sealID = 4 parses
					// like sealID=4, and spaces inside values are lost as well.
					datalines = datalines.replace("\t", "");
					datalines = datalines.replace(" ", "");
					String line = null;
					
					// Any line containing DATA_END ends the record, whatever else it holds.
					if(datalines.contains("DATA_END")){
						line = "DATA_END";	//データエンドを示す
					}else{
						String[] dataSet = datalines.split("=");

						// Lines with no = or with more than one are ignored; for example, a=b=c
						// splits into three parts.
						if (dataSet.length != 2) {
							continue;	//解析できる様式ではない。
						}
						line = dataSet[0];
						datalines = dataSet[1];//先に格納する
					}

					String[] emotionIds = null;
					String[] orders = null;
					String[] interruptIds = null;
					String[] emotionFiles = null;
					String[] sits = null;
					String[] showweapon = null;
					String[] drawEffects = null;//見た目効果
					int theId = -1;
					switch (line) {
					case "shortcutEmotionID":
						theId = Integer.parseInt(datalines);
						emotionID = theId;
						break;
					// Each comma-separated step may carry flag tags, which are removed before the
					// number is read. The numbers are motion ids resolved through filePairs, so
					// emotionFileAndIDPairList must come earlier in the file; an unknown id throws
					// and the record is dropped. Example: [LOOP]120-121 takes the group and index
					// from 120 and only the index from 121, as secondIndex.
					case "animationOrder":
						orders = datalines.split(",");
						steps = new MotionStep[orders.length];

						for (int i = 0; i < orders.length; i++) {
							steps[i] = new MotionStep();

							String orderData = orders[i];

							if (orderData.contains("[LOOP]")) {
								steps[i].loop = true;
								orderData = orderData.replace("[LOOP]", "");
							}
							if (orderData.contains("[WALK]")) {
								steps[i].walk = true;
								orderData = orderData.replace("[WALK]", "");
							}
							if (orderData.contains("[CANT_MOVE]")) {
								steps[i].canMove = false;
								orderData = orderData.replace("[CANT_MOVE]", "");
							}
							if (orderData.contains("[IGNORE_TIME]")) {
								steps[i].ignoreTime = true;
								orderData = orderData.replace("[IGNORE_TIME]", "");
							}
							if (orderData.contains("[VICINAGE_FORCE_EMOTION]")) {
								steps[i].vicinageForce = true;
								orderData = orderData.replace("[VICINAGE_FORCE_EMOTION]", "");
							}
							
							if (orderData.contains("-")) {
								String[] data = orderData.split("-");
								MotionFilePair firstPair = getFilePair(Integer.parseInt(data[0]));
								steps[i].group = firstPair.group;
								steps[i].index = firstPair.index;

								MotionFilePair secPair = getFilePair(Integer.parseInt(data[1]));
								steps[i].secondIndex = secPair.index;
							} else {
								MotionFilePair mpair = getFilePair(Integer.parseInt(orderData));
								steps[i].group = mpair.group;
								steps[i].index = mpair.index;
								steps[i].secondIndex = steps[i].index;
							}

						}
						break;
					// There is one comma entry per step, in animationOrder order. All
					// colon-separated ids in an entry go to that step, and negative ids are
					// skipped. Example: 3:5,-1 gives step 0 the ids 3 and 5 and step 1 none. More
					// entries than steps, or no animationOrder yet, throws.
					case "shortcutInterruptID":
						interruptIds = datalines.split(",");
						for (int i = 0; i < interruptIds.length; i++) {
							String[] interruptIDs = interruptIds[i]
									.split(":");
							for (int j = 0; j < interruptIDs.length; j++){
								int data = Integer.parseInt(interruptIDs[j]);
									if (data >= 0) {
									steps[i].interruptIds.add(data);
								}
							}
						}
						break;
					// Like shortcutEmotionName below, this needs animationOrder earlier in the
					// record and at most one entry per step.
					case "shortcutIconID":
						emotionIds = datalines.split(",");
						for (int i = 0; i < emotionIds.length; i++) {
							steps[i].iconId = Integer.parseInt(emotionIds[i]);
						}
						break;
					case "shortcutEmotionName":
						orders = datalines.split(",");
							for (int i = 0; i < orders.length; i++) {
								steps[i].name = ISFramework.convertText(orders[i]);
							}
						break;
					// NONE gives a single empty string. At DATA_END this value becomes null, so a
					// record with no emotionComment line gets null names.
					case "emotionComment":
						if(datalines.contains("NONE")){
							emotionNames = new String[]{""};
						}else{
							emotionNames = ISFramework.splitText(datalines);
						}
						break;
					case "sealID":
						sealID = Integer.parseInt(datalines);
						break;
					// emotionName is not cleared at DATA_END, so a record without this key keeps
					// the previous record's name.
					case "shortcutName":
						if(datalines.contains("NONE")){
							emotionName = "";
						}else{
							emotionName = ISFramework.convertText(datalines);
						}
						break;
					// Each such line replaces fileIds as a whole rather than adding to it.
					case "emotionFileList":
						emotionFiles = datalines.split(",");
						fileIds = new int[emotionFiles.length];
						for(int i = 0; i < fileIds.length; i++){
							fileIds[i] = Integer.parseInt(emotionFiles[i]);
						}
						break;
					// Entries take the form motionId:group:index; for example, 120:3:5 maps motion
					// 120 to group 3, index 5. An entry with fewer than three parts throws and
					// ends the line.
					case "emotionFileAndIDPairList":
						
						interruptIds = datalines.split(",");
						
						for (int i = 0; i < interruptIds.length; i++) {
							String[] pairData = interruptIds[i].split(":");
							for (int j = 0; j < pairData.length; j++) {
								MotionFilePair motionFilePairs = new MotionFilePair();
								motionFilePairs.group = Integer.parseInt(pairData[1]);
								motionFilePairs.index = Integer.parseInt(pairData[2]);
								filePairs.put(Integer.parseInt(pairData[0]),motionFilePairs);
							}
						}
						break;
						
					// The sit and stand lists only grow here; reset is what empties them.
					case "emotionSitList":
						sits = datalines.split(",");
						for(int i = 0; i < sits.length; i++){
							sitIds.add(Integer.parseInt(sits[i]));
						}
						break;

					case "emotionStandList":
						sits = datalines.split(",");
						for(int i = 0; i < sits.length; i++){
							standIds.add(Integer.parseInt(sits[i]));
						}
						break;
						
					// The local array shadows the field, so the map is reached through
					// this.drawEffects. Entries without exactly one colon are skipped; for
					// example, 40:2 maps motion 40 to effect 2.
					case "emotionDrawEffectList":	//見た目効果
							
						drawEffects = datalines.split(",");
						for(int i = 0; i < drawEffects.length; i++){
							
							interruptIds = drawEffects[i].split(":");
							if(interruptIds.length == 2){
								int motionNo = Integer.parseInt(interruptIds[0]);
								int drawEffectNo = Integer.parseInt(interruptIds[1]);
								
								this.drawEffects.put(motionNo, drawEffectNo);
							}
						}
						break;
						
					// Each entry is a tag followed by a number, split on ]; for example,
					// [ALLOW_TARGET]2 adds 2 to allowedTargets. Values add to the condition
					// already built for this record. A [DEBUG_ONLY] entry anywhere in the line
					// replaces the whole condition with an empty one once the line ends.
					case "emotionUseSkill":
						//表情の使用条件
						orders = datalines.split(",");
						boolean debugOnly = false;
						for (int i = 0; i < orders.length; i++) {
							String skillData = orders[i];
							String[] skillParts = skillData.split("]");
							if (skillData.contains("[DEBUG_ONLY]")) {
								AppConstants.getZeroValue();
								debugOnly = true;
							} else {
								int value = Integer.parseInt(skillParts[1]);
								if (skillData.contains("[ID]")) {
									emotionCondition.id = value;
								} else if (skillData.contains("[TARGET_KIND]")) {
									emotionCondition.targetKind = value;
								} else if (skillData.contains("[LEVEL]")) {
									emotionCondition.level = value;
								} else if (skillData.contains("[ALLOW_TARGET]")) {
									emotionCondition.allowedTargets.add(value);
								}
							}
						}
						if (debugOnly) {
							emotionCondition = new EmotionCondition();
						}
						break;
					// Replaces showWeaponIds as a whole rather than adding to it.
					case "emotionShowWeaponList":
						showweapon = datalines.split(",");
						
						if(showweapon.length > 0){
							
							showWeaponIds = new int[showweapon.length];
							
							for(int i = 0; i < showWeaponIds.length ; i++){
								
								showWeaponIds[i] = Integer.parseInt(showweapon[i]);
							}
						}
						break;
							
					// A DATA_END with no emotion id adds nothing and keeps the built-up steps,
					// seal and condition for the next record.
					case "DATA_END":
						if(emotionID != -1){
							emotions.add(new EmotionData(emotionID, steps, emotionName,emotionNames, sealID, emotionCondition));
							
							//制御IDを削除
							emotionCondition = new EmotionCondition();
							emotionID = -1;
							steps = null;
							emotionNames = null;
							sealID = -1;
						}
						
						break;
					}
				} catch (Exception e) {
					emotionID = -1;
					AppConstants.getZeroValue();
				}
			
			}
		} catch (Exception e) {
		}
	}
	
	//モーションデータを読み込み、表情データを解析する
	public final void loadMotionData(){
		// A failure in the native part skips the rest of that part, but parseEmotionData still
		// runs afterwards on the freshly reset tables.
		try {

			reset();
			
			//body_0～body_6のフレーム数
			int[][] dummyAvatarMotion = 
				{
					{30,30,30,30,60,30,60,60,60,60,45,30,60,75,30,30,30,30,30,30,60,60}, //body_0
					{60,24,60,30,40,30},													//body_1
					{30,24,30,30,40,30,30,30,30,30,30,30},									//body_2
					{30,24,30,30,40,30,30,30,30,30,30,30},									//body_3
					{30,24,30,30,40,30,30,30,30,30,30,30},									//body_4
					{30,24,24,30,40,30,30,30,30,30,30,30},									//body_5
					{30,24,30,30,40,30,30,30,30,30,30,30}									//body_6
				};
				
			//dummyAvatarMotionの値を取得できる様にする
			for(int i = 0; i < dummyAvatarMotion.length; i++){
				// Groups 0 to 6 come from the fixed table above. For example, getMotionFrame(0, 4)
				// returns 60 and getFrameCount(1) returns 6.
				motionLengths.put(i, dummyAvatarMotion[i]);
			}
			
			
			//モーションファイル一覧を取得
			Vector<String> motionFilenames = listMotionFileNames();

			
			Vector<Integer> motionIdVector = new Vector<Integer>();
			for (int i = 0; i < motionFilenames.size(); i++) {
				// Names are expected in the form body_N.mtra. N below 7 is skipped because those
				// groups are already filled. A name whose middle is not a number throws and ends
				// the native loading.
				String info = motionFilenames.get(i).replace("body_", "").replace(".mtra", "");
				int id = Integer.parseInt(info);
				if (id >= dummyAvatarMotion.length) {
					motionIdVector.add(id);
				}
			}

			int[] motionIdArray = new int[motionIdVector.size()];
			for (int i = 0; i < motionIdArray.length; i++) {
				motionIdArray[i] = motionIdVector.get(i);
			}

			byte[] dataBytes = NativeGraphics.loadAvatarMtraData(motionIdArray);

			ByteArrayInputStream bis = new ByteArrayInputStream(dataBytes);
			DataInputStream is = new DataInputStream(bis);

			// The native result is a file count, then for each file an id, a length n and n ints.
			int fileNum = NativeConnection.readIntValue(is);
			Log.i("Motion", "fileNum: " + fileNum);

			for (int j = 0; j < fileNum; j++) {
				int id = NativeConnection.readIntValue(is);
				int n = NativeConnection.readIntValue(is);
				int[] data = new int[n];

				for (int i = 0; i < data.length; i++) {
					// Each value is stored one less than read; for example, 31 becomes 30.
					data[i] = NativeConnection.readIntValue(is) - 1;
				}

				motionLengths.put(id, data);
			}
		}catch (Exception e) {
			AppConstants.getZeroValue();
		}
		
		parseEmotionData();
	}
	
	/**
	 * An index of 1 selects secondIndex and any other value selects index. The pair is then turned
	 * back into a motion id, or -1 if none matches.
	 */
	public final int lookupMotionId(MotionStep step, int index) {
		int localIndex = step.index;

		if (index == 1) {
			localIndex = step.secondIndex;
		}
		int id = findIdByFilePair(step.group, localIndex);
		return id;
	};
	
	/**
	 * Returns a copy of the first emotion with this name, or null. The copy shares its steps with
	 * the stored record.
	 */
	public final EmotionData getEmotionByName(String name) {

		for (int i = 0; i < emotions.size(); i++) {
			if (emotions.get(i).name.equals(name)) {
				EmotionData value = emotions.get(i).copy();
				return value;
			}
		}

		return null;
	}
	
	// idが座る事ができる状態かチェックする
	public final boolean isSitId(int id) {
		
		for (int i = 0; i < sitIds.size(); i++) {
			if(sitIds.get(i) == id){
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Only the most recent group and id are cached, so alternating between two pairs recomputes
	 * each time. The pair is mapped back to a motion id and checked against showWeaponIds; no
	 * list, or no matching id, gives false.
	 */
	public final boolean isWeaponShown(int group, int id){
		
		if(cachedFirst == group &&
		   cachedSecond == id){
			
			return cachedResult;
		}else{
			cachedFirst = group;
			cachedSecond = id;
		}
		
		if(showWeaponIds != null){
			
			int motionID = findIdByFilePair(group, id);
			
			if(motionID < 0){
				cachedResult = false;
				return cachedResult;
			}
			
			for(int i = 0; i < showWeaponIds.length; i++){
				
				if(motionID == showWeaponIds[i]){
					cachedResult = true;
					return cachedResult;
				}
			}
		}
		
		cachedResult = false;
		return cachedResult;
	}
	
	public final int findIdByFilePair(int group, int index) {
		// This is a linear scan of the map. If several motion ids share a group and index, which
		// one is returned follows the table's iteration order.
		for(int key : filePairs.keySet()){
			
			MotionFilePair pair = filePairs.get(key);
			if (pair.group == group && pair.index == index){
				return key;
			}
		}

		return -1;
	}
	
	/**
	 * Does nothing unless the player has the status flag. Otherwise it posts a chat line, sets
	 * allOpen and refreshes the shortcut cooldowns.
	 */
	public final void enableAllShortcuts() {
		PlayerAvatar player = PlayerAvatar.getInstance();
		
		
		if (player.hasStatusFlag()) {
			ChatLogView.getInstance().addMessage(8, 0, "***使用可能ショートカットエモーション全開放***");
			allOpen = true;
			ShortcutManager.getInstance().refreshCooldowns();
		}
	}
	
	public final boolean isStandId(int id) {
		
		for (int i = 0; i < standIds.size(); i++) {
			if(standIds.get(i) == id){
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the value at position id of group groupID, or -1 when the group is unknown or id is
	 * past the end. A negative id throws.
	 */
	public final int getMotionFrame(int groupID, int id) {
		if (motionLengths.containsKey(groupID)) {
			int[] g = motionLengths.get(groupID);
			if (id < g.length) {
				return g[id];
			}
		}
		return -1;
	}
	
	//別クラスからMotionFilePairを扱えるようにする
	public final MotionFilePair getFilePair(int id){
		if(filePairs.containsKey(id) == true){
			return filePairs.get(id);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Lists, in load order, only the emotions that pass isEmotionAvailable, each as a MenuEntry
	 * carrying its id, name and names.
	 */
	public final Vector<MenuEntry> buildMenuItems() {
		Vector<MenuEntry> validEmotions = new Vector<MenuEntry>();

		validEmotions.clear();
		for (int i = 0; i < emotions.size(); i++) {
			
			if(isEmotionAvailable(emotions.get(i).getId())){
				validEmotions.add(new MenuEntry(6, emotions.get(i).id,
					0, emotions.get(i).name, emotions.get(i).names));
			}
		}
		return validEmotions;
	}
	
	public final boolean isFileId(int id) {
		for (int i = 0; i < fileIds.length; i++) {
			if (fileIds[i] == id) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a copy of the first record with this id, or null. As with getEmotionByName, the
	 * steps are shared.
	 */
	public final EmotionData getEmotionById(int id) {

		for (int i = 0; i < emotions.size(); i++) {
			if (emotions.get(i).id == id) {
				EmotionData value = emotions.get(i).copy();
				return value;
			}
		}

		return null;
	}
	
	
	/**
	 * Ids 0 to 13 are always unlocked. Then 20 shorts at keys 8500 to 8519 give 320 bits, and bit
	 * b of key 8500 + k unlocks id k * 16 + b; for example, bit 3 of key 8501 unlocks 19. An id
	 * can be added twice, which contains ignores.
	 */
	public final void refreshUnlocked() {
		unlockedIds = new ArrayList<Integer>();
		unlockedIds.clear();

		for (int i = 0; i <= 13; i++) {
			unlockedIds.add(i);
		}

		int currentIndex = 0;

		for (int i = 8500; i <= 8519; i++) {

			short sealData = WarpController.getInstance().getStateCopy().getShortValue(i);

			for (int bit = 0; bit < 16; bit++) {
				int current = 1 << bit;
				if ((sealData & current) != 0) {
					unlockedIds.add(currentIndex);
				}

				currentIndex++;
			}
		}
		
		//印状態が更新されたら、限定表情も更新する
		ShortcutManager.getInstance().refreshCooldowns();
	}
	
	/**
	 * Returns copies of the emotions that have a step in the motion's group whose index or
	 * secondIndex equals the motion's index. An emotion is added once for each matching step, so
	 * it can appear more than once. An unknown motion id gives an empty vector.
	 */
	public final Vector<EmotionData> getEmotionsByFile(int motionId) {
		MotionFilePair fp = getFilePair(motionId);
		Vector<EmotionData> emo = new Vector<EmotionData>();
		emo.clear();

		if (fp != null) {
			for (int i = 0; i < emotions.size(); i++) {

				EmotionData value = emotions.get(i);

				for (int j = 0; j < value.steps.length; j++) {
					if (value.steps[j].group == fp.group && (value.steps[j].index == fp.index || value.steps[j].secondIndex == fp.index)) {
						emo.add(value.copy());
					}
				}
			}
		}

		return emo;
	}
	
	/**
	 * Returns the first matching step from the stored records, not a copy, or null.
	 */
	public final MotionStep getStepByFile(int motionId) {

		MotionFilePair fp = getFilePair(motionId);

		if (fp != null) {

			for (int i = 0; i < emotions.size(); i++) {

				EmotionData value = emotions.get(i);

				for (int j = 0; j < value.steps.length; j++) {
					if (value.steps[j].group == fp.group && (value.steps[j].index == fp.index || value.steps[j].secondIndex == fp.index)) {
						return value.steps[j];
					}
				}
			}
		}

		return null;

	}
	
	 //モーションIDからループするかを調べる
	public final boolean isLooped(int motionId){
		
		// Uses the loop flag of the first step found for this motion; no step gives false.
		MotionStep step = getStepByFile(motionId);
		
		if(step == null){
			return false;
		}
		else{
			return step.loop;
		}
	}
	
	/**
	 * True when the motion matches the last step of some emotion with two or more steps.
	 * Single-step emotions are never considered, and a match on an earlier step does not stop the
	 * search.
	 */
	public final boolean isLastStepOf(int motionId){
		MotionFilePair fp = getFilePair(motionId);
		
		if(fp != null){
			for (int i = 0; i < emotions.size(); i++) {

				EmotionData value = emotions.get(i);

				for (int j = 0; j < value.steps.length; j++) {

					if(value.steps.length == 1){
						continue;
					}
					
					if (value.steps[j].group == fp.group && (value.steps[j].index == fp.index || value.steps[j].secondIndex == fp.index)) {
						if(j == value.steps.length - 1){

							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Counts the entries stored for group id, for example 22 for group 0; returns -1 if the group
	 * was never loaded.
	 */
	public final int getFrameCount(int id) {
		if (motionLengths.containsKey(id)) {
			return motionLengths.get(id).length;
		}
		return -1;
	};
	
	/**
	 * With allOpen and the status flag, every id is available, including ids with no emotion,
	 * except one whose emotion has seal id -2. Otherwise, an id in unlockedIds is available, and
	 * any other id is available only if its emotion has seal id -1; the first emotion with that id
	 * decides.
	 */
	public final boolean isEmotionAvailable(int emotionId) {
		if (allOpen && PlayerAvatar.getInstance().hasStatusFlag()) {
			for (int i = 0; i < emotions.size(); i++) {
				if (emotions.get(i).id == emotionId && emotions.get(i).getSealId() == -2) {
					return false;
				}
			}
			return true;
		}
		
		boolean ret = false;
		if (unlockedIds == null || !unlockedIds.contains(emotionId)) {
			
			for (int i = 0; i < emotions.size(); i++) {
				
				if (emotions.get(i).getId() == emotionId) {
					
					if (emotions.get(i).getSealId() == -1){
						ret = true;
					}
					break;
				}
			}
			
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns the effect read from emotionDrawEffectList for this motion, or -1.
	 */
	public final int getDrawEffect(int motionID){
		
		if(drawEffects.containsKey(motionID)){
			
			return drawEffects.get(motionID);
		}
		
		return -1;
	}
}
