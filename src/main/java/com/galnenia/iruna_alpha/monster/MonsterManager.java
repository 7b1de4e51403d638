/*
 * Keeps the client's table of battle units keyed by id, a per-frame subset of units tied to the
 * player's world or holding a queued type, and a growable array of spawn groups. initialize()
 * creates both maps and loads the skill-id remap table, so most methods depend on it having run
 * first. spawnMonster creates or repositions units, refreshVisible advances every unit and
 * rebuilds the visible subset, and the targeting and query methods then read that subset.
 * Positions arrive as integers in 1/256 units and are divided as integers before the float cast,
 * so fractions are dropped. One eager static instance serves all callers.
 */
package com.galnenia.iruna_alpha.monster;

import android.util.Log;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.MonsterAttackInfo;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.HashMap;
import java.util.Iterator;

public final class MonsterManager {
	/**
	 * Created at class load; the private constructor means getInstance always returns this object.
	 */
	private static MonsterManager instance = new MonsterManager();
	/**
	 * Keyed by the id given to spawnMonster, which is also stored as the unit's gauge.
	 * replaceMonsterId changes key and gauge together, and findTargetMonster relies on key and
	 * gauge being equal when it looks a unit up by gauge.
	 */
	private HashMap<Integer, BattleUnit> monsters;
	/**
	 * Rebuilt by refreshVisible and keyed by gauge, so it is only as current as the last refresh.
	 */
	private HashMap<Integer, BattleUnit> visibleMonsters;
	/**
	 * Null until initSpawnGroups or addSpawnData runs, which getSpawnData checks for.
	 */
	private SpawnGroup[] spawnGroups;
	private HashMap<Integer, Integer> skillIdMap;
	
	public static MonsterManager getInstance() {
		return instance;
	}
	
	private MonsterManager()
	{

	}
	
	// Each line of mobEff.dat has the form "key=value".
	private void loadSkillIdMap(){
		// A new map replaces the old one on each load, so entries from an earlier load are
		// dropped.
		this.skillIdMap = new HashMap<Integer, Integer>();

		byte[] data = NativeUnzip.getZipedFile(
				"bin.zip", "bin/mobEff.dat");
		// Empty data is logged and leaves the map empty, so mapSkillId returns every id unchanged.
		if(data.length == 0){
			Log.e("DEBUG", "data.length==0");
		} else {
			String junken = new String(data);
			String[] lines = junken.split(System.getProperty("line.separator"));
			try {
				int size = lines.length;
				for (int i = 0; i < size; i++) {
					// A line shorter than three characters cannot hold "k=v" and is skipped; this
					// also skips blank lines.
					if (lines[i].length() < 3) {
						continue;
					}
					// Example: "12=34\r" gives key 12; the value part is cut at "\r" so CRLF files
					// parse, giving 34.
					String[] keyValue = lines[i].split("=");
					int key = Integer.valueOf(keyValue[0]).intValue();
					String[] valueParts = keyValue[1].split("\r");
					int value = Integer.valueOf(valueParts[0]).intValue();
					skillIdMap.put(key, value);
				}
			} catch (Exception e) {
				Log.e("DEBUG", "CreateMonsterSkillIdMap "+e.getMessage());
			}
		}
	}
	
	public final int findNearestId(Vector2 position)
	{
		BattleUnit info = null;
		// Only units whose hitTestScale is strictly below 1.0 qualify. If none does, or the map is
		// empty, -1 is returned. On a tie, the unit met first in iteration order wins.
		float lastDist = 1.0f;
		float intersectDist = 0.0f;
		int targetId = -1;
		float hitX = position.x;
		float hitY = position.y;
		Iterator<Integer> i = this.monsters.keySet().iterator();
		
		while (i.hasNext())
		{
			info = this.monsters.get(i.next());
			intersectDist = info.hitTestScale(hitX, hitY);
			
			if (intersectDist < lastDist) {
				targetId = info.getGauge();
				lastDist = intersectDist;
			}
		}
		return targetId;
	}
	
	public final MonsterAttackInfo getSpawnData(int groupIndex, int spawnIndex)
	{
		MonsterAttackInfo info = null;
		
		if (this.spawnGroups != null && this.spawnGroups.length > groupIndex && this.spawnGroups[groupIndex].size() > spawnIndex) {
			info = this.spawnGroups[groupIndex].get(spawnIndex);
		} else {
			// An index that is out of range, or a missing array, yields a fresh default entry.
			// That entry is not stored in any group.
			info = new MonsterAttackInfo();
			info.firstId = 101;
			info.firstCount = 3;
			info.secondId = 101;
			info.secondCount = 5;
			info.lastId = 102;
		}
		return info;
	}
	
	public final BattleUnit spawnMonster(int id, int monsterCode, int x, int z, int targetId)
	{
		BattleUnit ret = this.monsters.get(id);
		float monz;
		float monx = monz = 0.0f; 
		// Example: monsterCode 12345 gives areaId 123, and the database is asked for index 45. The
		// model zip becomes field_100.zip because 123 - 123 % 100 = 100.
		int areaId = monsterCode / 100;
		
		// Integer division comes first: x = 1000 gives 3.0, not 3.906.
		monx = (float)(x / 256);
		monz = (float)(z / 256);
		
		if (ret == null) {
			MonsterData monster = NativeConnection.loadMonster(monsterCode % 100, areaId);
			if (monster == null) {
				// With no database entry, the failure is reported and null is returned; nothing is
				// added to the map.
				CrashReporter.reportExceptionWithNote(new Exception(), "monsterDB null "+monsterCode);
				ret = null;
			} else {
				ret = new BattleUnit();
				ret.reset();
				
				if (GameConfig.nameDisplayMode == 1) {
					// Mode 1 keeps only the text before the first '#'; a name with no '#' is kept
					// whole.
					ret.setName(monster.name.split("#")[0]);
				} else {
					ret.setName(monster.name);
				}
				ret.setLabel(monster.label);
				ret.setLevel(monster.level);
				ret.setScale3(monster.scale);
				ret.loadMbacZip(
						"/normal/field_" + (areaId - areaId % 100) + ".zip",
						"mob_" + monster.modelId + ".d4d",
						0,
						2.0f);
				ret.copyPosition(new Vector3(monx, FieldMapManager.getInstance().getCurrentMap().getHeight(monx, monz), monz));
				ret.moveTarget = new Vector3(monx, FieldMapManager.getInstance().getCurrentMap().getHeight(monx, monz), monz);
				ret.setState(MonsterAction.STOP.ordinal());
				ret.setTargetFilter(targetId);
				// The id doubles as the gauge, which keeps the map key and gauge equal.
				ret.setGauge(id);
				ret.setSkillId(monsterCode);
				ret.setRunning(true);
				ret.setElementType(monster.elementType);
				ret.setMaxValue(monster.maxValue);
				ret.setAttackFlags(monster.attackFlags);
				this.monsters.put(id, ret);
			}
		} else {
			// An existing unit is moved to the new spot only when the current area is not flagged
			// by isUpdatePosMonster. Its target filter is updated in every case.
			if (!GameSettings.isUpdatePosMonster(FieldMapManager.getInstance().getAreaId())) {
				ret.copyPosition(new Vector3(monx, FieldMapManager.getInstance().getCurrentMap().getHeight(monx, monz), monz));
				ret.moveTarget = new Vector3(monx, FieldMapManager.getInstance().getCurrentMap().getHeight(monx, monz), monz);
			}
			ret.setTargetFilter(targetId);
		}

		return ret;
	}
	
	/**
	 * Returns the closest eligible unit within 24 units on the flat distance check and within 10
	 * units of height. It searches the visible map first and falls back to all monsters only when
	 * no visible unit qualifies.
	 */
	public final BattleUnit findTargetMonster(Vector3 position) {
		BattleUnit monster = null;
		int atariID = -1;
		BattleUnit info = null;
		int name = -1;
		
		double lastDist = 24.0;

		double intersectDist = 0.0;
		int giveUpTarget = PlayerData.getInstance().getStatus().getWorldId();
		Iterator<Integer> i = visibleMonsters.keySet().iterator();

		while (i.hasNext()) {
			info = visibleMonsters.get(i.next());

			name = info.getTargetFilter();

			// Mode 0 skips units whose filter is nonzero and differs from the player's world id.
			// Mode 1 applies the same skip only to units with cooldown 0. Any other mode applies
			// no filter.
			if (GameConfig.targetingMode == 0 &&
					name != 0 && name != giveUpTarget) {
				continue;
			}
			if (GameConfig.targetingMode == 1 &&
					info.getCooldown() == 0) {
				if (name != 0 && name != giveUpTarget) {
					continue;
				}
			}

			monster = info;

			Vector3 col = monster.getPosition();
			if (10.0f > Math.abs(position.y - col.y)) {
				intersectDist = Vector3.distance(position, col);
				if (intersectDist < lastDist) {
					atariID = monster.getGauge();
					lastDist = intersectDist;
				}
			}
		}

		if (atariID != -1) {
			// atariID holds a gauge and is used as a map key, which works because both maps are
			// keyed by gauge.
			monster = visibleMonsters.get(atariID);
		} else {
			int giveUpTarget2 = PlayerData.getInstance().getStatus().getWorldId();
			Iterator<Integer> j = monsters.keySet().iterator();
			
			int name2 = -1;
			double lastDist2 = 24.0;
			double intersectDist2 = 0.0;
			
			while (j.hasNext()) {
				info = monsters.get(j.next());

				name2 = info.getTargetFilter();
				

				if (GameConfig.targetingMode == 0 &&
						name2 != 0 && name2 != giveUpTarget2) {
					continue;
				}
				if (GameConfig.targetingMode == 1 &&
						info.getCooldown() == 0) {
					if (name2 != 0 && name2 != giveUpTarget2) {
						continue;
					}
				}

				monster = info;

				Vector3 col = monster.getPosition();
				if (10.0f > Math.abs(position.y - col.y)) {
					intersectDist2 = Vector3.distance(position, col);
					if (intersectDist2 < lastDist2) {
						atariID = monster.getGauge();
						lastDist2 = intersectDist2;
					}
				}
			}
			// When both passes find nothing, atariID is still -1 and the lookup returns whatever
			// is stored under -1, normally null.
			monster = monsters.get(atariID);
		}

		return monster;
	}
	
	public final void setAllPositions(float currentX, float currentY, float z)
	{
		// Every unit is sent the same coordinates; null entries are skipped.
		for (Iterator<Integer> keys = this.monsters.keySet().iterator(); keys.hasNext();) {
			BattleUnit unit = this.monsters.get(keys.next());
			
			if (unit != null) {
				unit.sendMoveCommand(currentX, currentY, z);
			}
		}
	}
	
	public final void initSpawnGroups(int count)
	{
		// Replaces any existing array, so earlier spawn entries are dropped.
		this.spawnGroups = new SpawnGroup[count];
		for (int i = 0; i < count; i++) {
			this.spawnGroups[i] = new SpawnGroup(this);
		}
	}
	
	public final void replaceMonsterId(int oldId, int newId, int filter)
	{
		BattleUnit unit = this.getMonster(oldId);
		
		if (unit != null) {
			unit.setGauge(newId);
			unit.setTargetFilter(filter);
			unit.setHitCount(0);
			
			// In mode 1 the old id is kept as the cooldown, which findByType can later match.
			if (GameConfig.targetingMode == 1) {
				unit.setCooldown(oldId);
			}
			// Removing before putting keeps the unit when oldId equals newId; the reverse order
			// would delete it.
			this.monsters.remove(oldId);
			this.monsters.put(newId, unit);
		}
	}
	
	public final void addSpawnData(MonsterAttackInfo info)
	{
		if (this.spawnGroups == null) {
			// Ten groups are created on first use.
			this.initSpawnGroups(10);
		}
		if (this.spawnGroups.length > info.groupIndex) {
			this.spawnGroups[info.groupIndex].add(info);
		} else {
			// Example: with 10 groups and groupIndex 14, a 15-slot array is built. Slots 0 to 9
			// keep the existing groups, and slots 10 to 14 get new empty ones.
			SpawnGroup[] newSpawn = new SpawnGroup[info.groupIndex + 1];
			for (int i = 0; i < this.spawnGroups.length; i++) {
				newSpawn[i] = this.spawnGroups[i];
			}
			for (int i = this.spawnGroups.length; i < newSpawn.length; i++) {
				newSpawn[i] = new SpawnGroup(this);
			}
			newSpawn[info.groupIndex].add(info);
			this.spawnGroups = newSpawn;
		}
	}
	
	public final int queryMonster(int sourceId, int id, int currentX, int currentY, int step)
	{
		BattleUnit info = this.monsters.get(Integer.valueOf(id));
		
		if (info != null) {
			// An unknown id yields 0 rather than a skill result.
			return info.performSkill(sourceId, currentX, currentY, step);
		} else {
			return 0;
		}
	}
	
	public final void initialize()
	{
		// Frees each model file listed in the warp controller's state copy, fetching that copy
		// again on every iteration.
		int maxAssets = WarpController.getInstance().getStateCopy().getCount();
		for (int i = 0; i < maxAssets; i++) {
			NativeGraphics.finalizeMbac(WarpController.getInstance().getStateCopy().getFileName(i));
		}

		// The maps are replaced rather than cleared, so units spawned earlier are no longer
		// tracked.
		this.monsters = new HashMap<Integer, BattleUnit>();
		this.visibleMonsters = new HashMap<Integer, BattleUnit>();
		
		this.loadSkillIdMap();	
	}
	
	public final void releaseMonster(int id)
	{
		BattleUnit info = this.monsters.get(id);
		
		// Only units reporting hits are stopped. They stay in the map until removeFarthest drops
		// them.
		if (info != null && info.hasHits()) {
			info.setRunning(false);
		}
	}
	
	public final void releaseAll() {
		// Frees the models mob_0.d4d to mob_9.d4d by name.
		for (int i = 0; i < 10; i++) {
			NativeGraphics.finalizeMbac("mob_" + i + ".d4d");
		}

		// The null check lets this run before initialize. The visible map is not cleared here and
		// keeps its entries until the next refreshVisible.
		if (this.monsters != null) {
			Iterator<Integer> i = this.monsters.keySet().iterator();
			while (i.hasNext()) {
				BattleUnit monster = this.monsters.get(i.next());
				monster.release();
			}
			this.monsters.clear();
		}
	}
	
	public final void releaseByMonsterId(int monsterId) {
		BattleUnit info = this.monsters.get(Integer.valueOf(monsterId));
		if (info != null) {
			// The hit count is reset first, so the loop below can match this unit only when
			// monsterId is 0.
			info.setHitCount(0);
		}

		Iterator<Integer> i = this.monsters.keySet().iterator();
		while (i.hasNext()) {
			info = this.monsters.get(i.next());
			if (info.getHitCount() == monsterId) {
				info.setRunning(false);
				break;
			}
		}
	}

	/**
	 * Removes at most one unit per call: the first non-running one whose updateTimer exceeds 1200.
	 */
	public final void removeFarthest() {
		BattleUnit info = null;
		Iterator<Integer> i = this.monsters.keySet().iterator();
		
		while (i.hasNext()) {
			Integer key = i.next();
			info = monsters.get(key);
			if (!info.isRunning()) {
				if (info.updateTimer() > 1200.0F) {
					this.monsters.remove(key);
					// Breaking right after the removal is needed, because continuing the keySet
					// iterator after changing the map would throw ConcurrentModificationException.
					break;
				}
			}
		}
	}

	public final void removeById(int id)
	{
		BattleUnit info = this.monsters.get(id);
		if (info != null) {
			info.setRunning(false);
			
			// In areas listed by isInLList the stopped unit is also frozen; clearAllFlags undoes
			// this.
			if (GameSettings.isInLList(FieldMapManager.getInstance().getAreaId()))
			{
				info.setFrozen(true);
			}
		}

		Iterator<Integer> i = this.monsters.keySet().iterator();
		while (i.hasNext()) {
			info = this.monsters.get(i.next());
			// The first unit whose hit count equals the id is stopped too.
			if (info.getHitCount() == id) {
				info.setRunning(false);
				break;
			}
		}
	}
	
	/**
	 * Moves a known unit: it is placed at (x1, z1) and walks toward (x2, z2), in the same 1/256
	 * units as spawnMonster. Unknown ids are ignored.
	 */
	public final void addMonsterPosition(int x1, int z1, int x2, int z2, int id)
	{
		BattleUnit unit = this.monsters.get(id);
		if (unit != null) {
			float x = (float)(x1 / 256);
			float z = (float)(z1 / 256);
			unit.copyPosition(new Vector3(x, FieldMapManager.getInstance().getCurrentMap().getHeight(x, z), z));
			unit.setTargetPosition((float)(x2 / 256), (float)(z2 / 256));
		}
	}

	public final BattleUnit getMonster(int id) {
		return this.monsters.get(id);
	}
	
	/**
	 * Must run before findTargetMonster, containsVisible, hasAttacking and findPriority in a
	 * frame, because those read only the map rebuilt here.
	 */
	public final void refreshVisible() {
		this.visibleMonsters.clear();
		BattleUnit info = null;
		int worldId = PlayerData.getInstance().getStatus().getWorldId();
		int priority = -1;
		Iterator<Integer> i = this.monsters.keySet().iterator();
		
		while (i.hasNext()) {
			info = this.monsters.get(i.next());
			
			if (info != null) {
				// Each unit's time and movement advance here, whether or not it becomes visible.
				info.updateTime();
				info.moveToTarget();
				
				priority = info.getTargetFilter();
				
				// A unit is visible when its filter equals the player's world id or it has a
				// queued type above zero.
				if ((priority == worldId) || info.getQueuedType() > 0) {
					this.visibleMonsters.put(Integer.valueOf(info.getGauge()), info);
					BalanceDebugMenu.getInstance();
					info.getGauge();
					BalanceDebugMenu.clearState();
				}
			}
		}
	}
	
	public final BattleUnit findByType(int colType) {
		BattleUnit info = null;
		Iterator<Integer> i = this.monsters.keySet().iterator();

		while (i.hasNext()) {
			info = this.monsters.get(i.next());
			// Returns the first unit whose cooldown equals colType. With no match, the last unit
			// visited is returned, or null when the map is empty.
			if (info.getCooldown() == colType) {
				break;
			}
		}
		return info;
	}
	
	public final HashMap<Integer, BattleUnit> getMonsterMap() {
		// Returns the live map, so changes made through it change the manager's state.
		return this.monsters;
	}
	
	public final BattleUnit getMonsterById(int id)
	{
		return this.monsters.get(id);
	}
	
	public final boolean hasMonsters() {
		return monsters.size() != 0;
	}
	
	public final void render() {
		int state = FigureManager.drawBudget;

		int x = (int) PlayerAvatar.getInstance().getPosition().x;
		int y = (int) PlayerAvatar.getInstance().getPosition().z;

		// A single push and pop around the loop undoes any matrix changes the units make.
		GlGraphics.getGl().glPushMatrix();

		Iterator<Integer> i = monsters.keySet().iterator();
		while (i.hasNext()) {
			BattleUnit info = monsters.get(i.next());
			// With party-only off, units that isAllowed rejects for the avatar's uuid and world id
			// are skipped. With it on, every unit is processed.
			if (!FigureManager.getInstance().getPartyOnly()) {
				if (!info.isAllowed(PlayerAvatar.getInstance().getAvatarUuid(), PlayerData.getInstance().getStatus().getWorldId())) {
					continue;
				}
			}
			// The avatar's x and z are truncated to ints and passed with the current draw budget.
			info.tryAttackTarget(x, y, state);
		}

		GlGraphics.getGl().glPopMatrix();
	}
	
	public final boolean containsVisible(int queueIndex) {
		boolean found = false;
		BattleUnit info = null;
		Iterator<Integer> i = visibleMonsters.keySet().iterator();

		while (i.hasNext()) {
			info = visibleMonsters.get(i.next());
			if (info != null) {
				if (info.getGauge() == queueIndex) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	public final int mapSkillId(int id) {
		// Example: after loading "12=34", mapSkillId(12) is 34 and mapSkillId(13) is 13.
		if (skillIdMap.containsKey(id)) {
			return skillIdMap.get(id).intValue();
		}
		return id;
	}
	
	public final void updateActive() {
		BattleUnit info = null;
		
		// Without the avatar's status flag, no status text is drawn.
		if (!PlayerAvatar.getInstance().hasStatusFlag()) {
			return;
		}
		
		Iterator<Integer> i = monsters.keySet().iterator();
		while (i.hasNext()) {
			info = monsters.get(i.next());
			if (!FigureManager.getInstance().getPartyOnly()) {
				if (!info.isAllowed(PlayerAvatar.getInstance().getAvatarUuid(), PlayerData.getInstance().getStatus().getWorldId())) {
					continue;
				}
			}
			info.drawStatusText();
		}
	}
	
	public final boolean hasActiveNear() {
		boolean ret = false;
		BattleUnit info = null;
		int worldId = PlayerData.getInstance().getStatus().getWorldId();
		Iterator<Integer> i = monsters.keySet().iterator();
		
		while (i.hasNext()) {
			info = monsters.get(i.next());
			if (info != null) {
				// Applies the same test as refreshVisible but over all monsters, so it works even
				// before the visible map is rebuilt.
				if ((info.getTargetFilter() == worldId) || info.getQueuedType() > 0) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public final HashMap<Integer, BattleUnit> getVisibleMap() {
		return this.visibleMonsters;
	}
	
	public final boolean hasAttacking() {
		boolean found = false;
		Iterator<Integer> i = visibleMonsters.keySet().iterator();

		while (i.hasNext()) {
			BattleUnit info = visibleMonsters.get(i.next());
			if (info != null) {
				if (info.getQueuedType() > 0) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	public final void tickAll() {
		Iterator<Integer> i = this.monsters.keySet().iterator();

		while (i.hasNext()) {
			BattleUnit info = this.monsters.get(i.next());
			if (info != null) {
				info.stopMoving();
			}
		}
	}
	
	public final void clearAllFlags() {
		Iterator<Integer> i = monsters.keySet().iterator();

		while (i.hasNext()) {
			BattleUnit info = monsters.get(i.next());
			if (info != null) {
				info.setFrozen(false);
			}
		}
	}
	
	// Keeps the visible monster with the highest queued type and stops as soon as that one exceeds its queued count.
	public final BattleUnit findPriority() {
		BattleUnit info = null;
		BattleUnit foundInfo = null;
		Iterator<Integer> i = visibleMonsters.keySet().iterator();

		while (i.hasNext()) {
			info = visibleMonsters.get(i.next());
			if (info != null) {
				if (info.getQueuedType() > 0) {
					if (foundInfo == null || foundInfo.getQueuedType() < info.getQueuedType()) {
						foundInfo = info;
					}
					if (foundInfo.getQueuedType() > foundInfo.getQueuedCount()) {
						break;
					}
				}
			}
		}
		return foundInfo;
	}
}
