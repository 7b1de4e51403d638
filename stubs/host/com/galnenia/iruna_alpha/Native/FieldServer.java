// Part of the game server stand-in (see ShadowNativeConnection): the real game server is not part of this
// project. The field: where the logged-in character (CharacterServer.current) stands, area changes, the
// monsters of each area and the fights with them, the character's status, emotes, skills, and the event
// queues the client drains (server messages, monster updates). Plain in-memory state; requests settle at once.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.Menu.ExtraType;
import com.galnenia.iruna_alpha.Menu.ParamType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldServer {
	/** What the client sent, one line a request (name and arguments); the host prints it. */
	public static List<String> requests = new ArrayList<String>();

	/** Monsters each area holds when the first character enters it: kinds 1 and 2 of the area (code area*100+kind). */
	static final int MONSTERS_PER_AREA = 2;
	static final int MONSTER_HP = 60;
	static final int MONSTER_EXP = 10;
	/** What a monster's blow takes from the character: a kind 1 monster strikes back at each hit it survives, kind 2 never does. */
	static final int MONSTER_ATTACK = 30;
	/** A monster that struck back forgets the character (its hate falls to 0) this long after the last blow, in ms. */
	static final int MONSTER_FORGET_MS = 5000;
	/** A skill of the character's job rises a level every SKILL_USES_PER_LEVEL uses, up to SKILL_MAX_LEVEL. */
	static final int SKILL_USES_PER_LEVEL = 3;
	static final int SKILL_MAX_LEVEL = 10;
	/** Arucrista tables a character has: one until its ignite level rises, which it does not here. */
	static final int ARUCRISTA_PAGES = 1;

	/** A monster in an area: instance id, code (area*100 + kind), position in map units, hit points, when it last struck
	 * back (uptime ms; 0: not fighting). */
	static class Monster {
		int id, code, area, hp, maxHp;
		float x, y;
		long foughtAt;
	}

	/** Live monsters by instance id, the areas already populated, and the next instance id. */
	static final Map<Integer, Monster> monsters = new LinkedHashMap<Integer, Monster>();
	static final Set<Integer> spawnedAreas = new HashSet<Integer>();
	static int nextMonsterId = 10001;
	/** 0 area change done, 2 failed, 0x10 avatar catalog sent (after login). */
	static int areaChangeState;
	/** The warp (area, x, y in 24.8) the server sent the character on, or the client asked for (areaChange), and the client
	 * has not yet finished; null: none. */
	static int[] sentTo;
	/** Server messages queued for the client (GameScene polls getServerMessage): code, then its record. */
	static Packet serverMessages = new Packet();
	/** Monster updates queued for getMonsterData: {id, hp 0..255, hate of the character 0..255} records and removed ids. */
	static final List<int[]> monsterHp = new ArrayList<int[]>();
	static final List<Integer> monsterRemoved = new ArrayList<Integer>();
	/** Monsters the client is told about (a move record to where each stands) when the character enters their area. */
	static final List<Monster> monsterMoves = new ArrayList<Monster>();
	/** The client's script state. */
	static int scriptState;
	/** Skills: use state (0 idle, 1 used, 2 refused), preparation state (0 ready). */
	static int skillState, preparationState;
	/** The worn seeds and the items the client last had the status computed with (calsStatusWithItemUUID), until
	 * StatusReset; null: none. */
	static int[][] itemsSent;
	/** Apostoria/arucrista request slots (2 answer ready, 3 read), the page result and the status sets. */
	static final int[] apostoria = new int[16];
	static int arucristaPageResult;
	static final int[] releaseLevels = new int[ParamType.PARAM_MAX.ordinal()];
	static final int[] releaseExp = new int[ParamType.PARAM_MAX.ordinal()];
	static final Map<Integer, Integer> extraStatus = new LinkedHashMap<Integer, Integer>();
	/** Ignite: on or not; its charge in seconds, counted up to igniteCountedAt (ms of the game's clock, uptime), as the client counts it (IgniteCharge). */
	static boolean igniteActive;
	static int igniteCharge;
	static long igniteCountedAt;
	/** Kill targets of the missions by their text: {monster code, kills}; treasure and fortune states (0 none). */
	static final Map<String, int[]> missionKills = new LinkedHashMap<String, int[]>();
	static int treasureState, fortuneState;
	/** The stamps the character has; whether this login's stamp is given, and whether the last ask gave it. */
	static int stamps;
	static boolean stamped, stampNew;
	/** The treasure a monster left where it fell (24.8 position), and the code of that monster (0: none left). */
	static int treasureX, treasureY, treasureCode;

	public static void reset() {
		requests.clear();
		monsters.clear();
		spawnedAreas.clear();
		nextMonsterId = 10001;
		areaChangeState = 0;
		sentTo = null;
		serverMessages = new Packet();
		monsterHp.clear();
		monsterRemoved.clear();
		monsterMoves.clear();
		scriptState = 0;
		skillState = preparationState = 0;
		itemsSent = null;
		java.util.Arrays.fill(apostoria, 0);
		arucristaPageResult = 0;
		java.util.Arrays.fill(releaseLevels, 0);
		java.util.Arrays.fill(releaseExp, 0);
		extraStatus.clear();
		igniteActive = false;
		igniteCharge = 0;
		igniteCountedAt = android.os.SystemClock.uptimeMillis();
		missionKills.clear();
		treasureState = fortuneState = 0;
		stamps = 0;
		stamped = stampNew = false;
		treasureX = treasureY = treasureCode = 0;
		around.clear();
	}

	static void log(String name, Object... args) {
		LoginServer.record(requests, name, args);
	}

	static CharacterServer.Avatar me() {
		return CharacterServer.current;
	}

	static int fixed(float v) {
		return (int) (v * 256.0F);
	}

	/** The character is in the area: the area's monsters are there from the first visit on, those the game database has a
	 * row for (the save point's town has none). */
	static void enterArea(int area) {
		me().area = area;
		if (area != CharacterServer.SAVE_AREA && spawnedAreas.add(area)) {
			for (int kind = 1; kind <= MONSTERS_PER_AREA && GameDatabase.getDBMonster(kind, area) != null; kind++) {
				Monster m = new Monster();
				m.id = nextMonsterId++;
				m.code = area * 100 + kind;
				m.area = area;
				m.x = CharacterServer.START_X + (kind == 1 ? 4.0F : -4.0F);
				m.y = CharacterServer.START_Y + 4.0F;
				m.hp = m.maxHp = MONSTER_HP;
				monsters.put(m.id, m);
			}
		}
		for (Monster m : monsters.values()) {
			if (m.area == area) {
				monsterMoves.add(m);
			}
		}
		LoginServer.changeFlags |= 0x20;
	}

	// Position and area

	/** Area id, then x and y as 24.8 fixed point: where the character logged in. */
	public static byte[] getStartPoint() {
		if (me() == null) {
			return null;
		}
		return new Packet().i(me().area).i(fixed(me().x)).i(fixed(me().y)).bytes();
	}

	public static void playerMove(float x, float y) {
		if (me() == null) {
			return;
		}
		if (me().x != x || me().y != y) {
			log("playerMove", x, y);
		}
		if (sentTo != null) {
			return;
		}
		me().x = x;
		me().y = y;
	}

	/** A warp: the character is moved to the area and point (24.8 fixed point); an area id of 0 or less, or one the game
	 * database holds no area of (no data is served for it), fails. */
	public static void areaChange(int areaId, int x, int y) {
		log("areaChange", areaId, x, y);
		if (me() == null || areaId <= 0 || GameDatabase.GetDBAreaName(areaId) == null) {
			areaChangeState = 2;
			return;
		}
		me().x = x / 256.0F;
		me().y = y / 256.0F;
		enterArea(areaId);
		areaChangeState = 0;
		sentTo = new int[] { areaId, x, y };   // the moves the client sends from the old place until then are not taken
	}

	/** Area, x and y (24.8 fixed point) the last warp arrived at. */
	public static int[] getWarpArea() {
		if (me() == null) {
			return new int[3];
		}
		return new int[] { me().area, fixed(me().x), fixed(me().y) };
	}

	public static int getAreaChangeState() {
		return areaChangeState;
	}

	public static void changeArea(int areaId) {
		log("changeArea", areaId);
		if (me() != null) {
			enterArea(areaId);
		}
	}

	public static void finishAreaChange() {
		log("finishAreaChange");
		if (sentTo != null && me() != null && me().area == sentTo[0]) {
			sentTo = null;
		}
	}

	/** The client asks to be sent to its save point (its start point is blocked: WarpController.enterWarpArea). */
	public static void getSavePoint() {
		log("getSavePoint");
		if (me() != null) {
			toSavePoint();
		}
	}

	/** The fallen character comes back to its save point with full hp and mp. */
	public static void respawn() {
		log("respawn");
		if (me() == null) {
			return;
		}
		me().hp = me().maxHp;
		me().mp = me().maxMp;
		toSavePoint();
		LoginServer.changeFlags |= 0x1;
	}

	/**
	 * The character stands at its save point, and the client is sent there by a warp (MiscServer's warp
	 * queue, which the client reads as a game master's); until it has finished its area change there, the
	 * moves it sends from the old place are not taken.
	 */
	static void toSavePoint() {
		me().area = me().saveArea;
		me().x = me().saveX;
		me().y = me().saveY;
		if (sentTo == null) {
			sentTo = new int[] { me().saveArea, fixed(me().saveX), fixed(me().saveY) };
			MiscServer.gmWarp(sentTo[0], sentTo[1], sentTo[2]);
		}
	}

	// Status

	/**
	 * hp, mp, exp, gold; STR, DEX, VIT, AGI, INT, CRT, special (0), level, job; max hp, max mp; stat points;
	 * the eight rates of derived(); attack speed, cast speed, battle param (0), battle flag (0). With no
	 * character logged in, a blank one's.
	 */
	public static byte[] getUserStatus() {
		CharacterServer.Avatar a = me() == null ? new CharacterServer.Avatar() : me();
		int[] s = a.stats;
		int[] d = derived(a);
		return new Packet().i(a.hp).i(a.mp).i(a.exp).i(a.gold)
				.s(s[0]).s(s[4]).s(s[2]).s(s[1]).s(s[3]).s(s[5]).s(0).s(a.level).s(a.job)
				.i(a.maxHp).i(a.maxMp).s(a.statusPoints)
				.s(d[2]).s(d[4]).s(d[3]).s(d[8]).s(d[6]).s(d[7]).s(d[5]).s(d[9])
				.i(d[8] / 10).i(d[8] / 10).i(0).s(0).bytes();
	}

	/** max hp, max mp, attack, magic attack, defence, magic defence, hit, avoid, attack speed, critical. */
	static int[] derived(CharacterServer.Avatar a) {
		int[] s = a.stats;
		return new int[] { a.maxHp, a.maxMp, s[0] * 2 + a.level, s[3] * 2 + a.level, s[2] + a.level, s[3] + a.level,
				s[4] + a.level, s[1] + a.level, 100 + s[1] * 4, s[5] };
	}

	public static int[] getUserTmpStatus() {
		return itemsSent != null ? statusWith(itemsSent[0], itemsSent[1]) : me() == null ? new int[10] : derived(me());
	}

	/**
	 * The status with the items sent (seeds of the bag) worn in place of the worn ones of their slots (equipIds:
	 * the seeds in the weapon, body, head and slot 5): attack and defence change by the items' own.
	 */
	static int[] statusWith(int equipIds[], int itemUuids[]) {
		int[] d = me() == null ? new int[10] : derived(me());
		int[] slots = { 2, 0, 1, 5 };
		for (int i = 0; i < slots.length && i < equipIds.length; i++) {
			ItemServer.Stack worn = ItemServer.find(ItemServer.bag(), equipIds[i]);
			for (int seed : itemUuids == null ? new int[0] : itemUuids) {
				ItemServer.Stack s = ItemServer.find(ItemServer.bag(), seed);
				if (s != null && ItemServer.slotOf(s.category()) == slots[i]) {
					d[2] += s.attack - (worn == null ? 0 : worn.attack);
					d[4] += s.defense - (worn == null ? 0 : worn.defense);
					worn = s;
				}
			}
		}
		return d;
	}

	public static void calsStatusWithItemUUID(int equipIds[], int itemUuids[], int itemType) {
		log("calsStatusWithItemUUID", equipIds, itemUuids, itemType);
		itemsSent = new int[][] { equipIds.clone(), itemUuids == null ? new int[0] : itemUuids.clone() };
	}

	public static void calcTmpStatus(int equipIds[], int itemUuids[], int itemType, int tmpStatus[]) {
		log("calcTmpStatus", equipIds, itemUuids, itemType, tmpStatus);
		int[] d = statusWith(equipIds, itemUuids);
		System.arraycopy(d, 0, tmpStatus, 0, Math.min(d.length, tmpStatus.length));
	}

	/** New STR, AGI, VIT, INT, DEX, CRT totals; the raise is paid from the stat points, or refused. */
	public static void statusAllocation(int str, int agi, int vit, int itl, int dex, int luk) {
		log("statusAllocation", str, agi, vit, itl, dex, luk);
		CharacterServer.Avatar a = me();
		if (a == null) {
			return;
		}
		int[] next = { str, agi, vit, itl, dex, luk };
		int cost = 0;
		for (int i = 0; i < 6; i++) {
			if (next[i] < a.stats[i]) {
				return;
			}
			cost += next[i] - a.stats[i];
		}
		if (cost > a.statusPoints) {
			return;
		}
		a.stats = next;
		a.statusPoints -= cost;
		a.recalc();
		LoginServer.changeFlags |= 0x1;
	}

	/** Drops any temporary status: the status is computed again from the character's own stats. */
	public static int StatusReset() {
		log("StatusReset");
		if (me() == null) {
			return 1;
		}
		itemsSent = null;
		me().recalc();
		return 0;
	}

	public static void RequestBonusStatusFromServer() {
		log("RequestBonusStatusFromServer");
	}

	/** Bonus statuses the server grants ({item id, status} pairs): none on this stand-in. */
	public static byte[] GetServerBonusStatusFromNative() {
		return new Packet().i(0).bytes();
	}

	// Battle

	/** A normal attack on a monster of the character's area: its hit points fall by the attack. */
	public static void monsterToAttack(int id, int target) {
		log("monsterToAttack", id, target);
		CharacterServer.Avatar a = me();
		if (a != null) {
			hit(a, id, derived(a)[2], 0);
		}
	}

	/**
	 * A skill costs the mp of its record (refused when short); on a monster it hits with the magic attack times
	 * the skill level, on anyone else it is only used.
	 */
	public static void skillUse(int PCID, int skillID, int targetID, int skillLevel) {
		log("skillUse", PCID, skillID, targetID, skillLevel);
		// The client sends target id, target kind, skill id and level in these four places.
		int target = PCID;
		int skill = targetID;
		CharacterServer.Avatar a = me();
		GameDatabase.SkillRow row = GameDatabase.skills.get(skill);
		int mp = row == null ? 0 : row.mpCost;
		if (a == null || a.mp < mp) {
			skillState = 2;
			return;
		}
		skillState = 1;
		a.mp -= mp;
		LoginServer.changeFlags |= 0x1;
		hit(a, target, derived(a)[3] * Math.max(1, skillLevel), skill);
		// A skill of its job is exercised: a level reached changes the skill list (change flag 0x2).
		int[] learned = GameDatabase.jobSkills.get(a.job);
		for (int i = 0; learned != null && i < learned.length; i++) {
			if (learned[i] != skill) {
				continue;
			}
			int level = skillLevel(a, skill);
			Integer uses = a.skillUses.get(skill);
			a.skillUses.put(skill, uses == null ? 1 : uses + 1);
			if (skillLevel(a, skill) > level) {
				LoginServer.changeFlags |= 0x2;
			}
		}
	}

	/** The level of a skill of the character's job: 1, and one more each SKILL_USES_PER_LEVEL uses. */
	static int skillLevel(CharacterServer.Avatar a, int skill) {
		Integer uses = a.skillUses.get(skill);
		return Math.min(SKILL_MAX_LEVEL, 1 + (uses == null ? 0 : uses) / SKILL_USES_PER_LEVEL);
	}

	static void hit(CharacterServer.Avatar a, int monsterId, int damage, int skillId) {
		Monster m = monsters.get(monsterId);
		if (m == null || m.area != a.area || m.hp <= 0 || a.hp <= 0) {
			return;
		}
		damage = Math.min(Math.max(1, damage), m.hp);
		m.hp -= damage;
		serverMessages.i(15).i(a.id).i(m.id).i(damage).i(skillId).b(0);
		// A monster that strikes back is fighting the character: its hate of it is full (the client's hate gauge).
		monsterHp.add(new int[] { m.id, m.hp * 255 / m.maxHp, m.code % 100 == 1 ? 255 : 0 });
		if (m.hp == 0) {
			monsters.remove(m.id);
			monsterRemoved.add(m.id);
			a.exp += MONSTER_EXP;
			serverMessages.i(17).i(m.id).i(a.id).i(m.id).i(MONSTER_EXP).b(0);
			LoginServer.changeFlags |= 0x1;
			for (int[] target : missionKills.values()) {
				target[1] += target[0] == m.code ? 1 : 0;
			}
			// The monster leaves a treasure where it fell (state 1: a treasure to show).
			treasureX = fixed(m.x);
			treasureY = fixed(m.y);
			treasureCode = m.code;
			treasureState = 1;
			return;
		}
		if (m.code % 100 != 1) {
			return;
		}
		// The monster strikes back: code 16, monster, rank, one target {id, damage, hp left, flags, reflection}.
		int blow = Math.min(MONSTER_ATTACK, a.hp);
		a.hp -= blow;
		m.foughtAt = android.os.SystemClock.uptimeMillis();
		serverMessages.i(16).i(m.id).b(0).i(1).i(a.id).i(blow).i(a.hp).i(0).s(0);
	}

	/** Messages queued since the last call, ended by code 0. */
	public static byte[] getServerMessage() {
		byte[] data = serverMessages.i(0).bytes();
		serverMessages = new Packet();
		return data;
	}

	/** Id changes (none), {id, hp 0..255, hate 0..255, 0} records, moves {id, speed, from and to 24.8}, flag words (none), removed ids. */
	public static byte[] getMonsterData() {
		for (Monster m : monsters.values()) {
			if (m.foughtAt != 0 && android.os.SystemClock.uptimeMillis() - m.foughtAt >= MONSTER_FORGET_MS) {
				m.foughtAt = 0;
				monsterHp.add(new int[] { m.id, m.hp * 255 / m.maxHp, 0 });
			}
		}
		Packet p = new Packet().i(0).i(monsterHp.size());
		for (int[] h : monsterHp) {
			p.i(h[0]).b(h[1]).b(h[2]).b(0);
		}
		p.i(monsterMoves.size());
		for (Monster m : monsterMoves) {
			p.i(m.id).s(1).i(fixed(m.x)).i(fixed(m.y)).i(fixed(m.x)).i(fixed(m.y));
		}
		p.i(0).i(monsterRemoved.size());
		for (int id : monsterRemoved) {
			p.i(id);
		}
		monsterHp.clear();
		monsterRemoved.clear();
		monsterMoves.clear();
		return p.bytes();
	}

	/** The live monsters of the character's area: id, position and walk target (both where it stands), 24.8. */
	public static byte[] getMonsterPosition() {
		List<Monster> here = new ArrayList<Monster>();
		for (Monster m : monsters.values()) {
			if (me() != null && m.area == me().area) {
				here.add(m);
			}
		}
		Packet p = new Packet().i(here.size());
		for (Monster m : here) {
			p.i(m.id).i(fixed(m.x)).i(fixed(m.y)).i(fixed(m.x)).i(fixed(m.y));
		}
		return p.bytes();
	}

	/**
	 * One live monster as NativeConnection.loadMonster(int, boolean) reads it (for GameDatabase.getMonster):
	 * the party or character it fights (0: nobody yet, anyone may target it), instance id, code, move speed,
	 * spawn x and y (map units), walk target x and y (24.8); null if gone.
	 */
	static byte[] monsterRecord(int id) {
		Monster m = monsters.get(id);
		if (m == null) {
			return null;
		}
		return new Packet().i(0).i(m.id).i(m.code).s(1).i((int) m.x).i((int) m.y).i(fixed(m.x)).i(fixed(m.y)).bytes();
	}

	public static byte[] getMonsterHyperMode() {
		return null;
	}

	public static void skillPreparation(int a, int b, int c, int d) {
		log("skillPreparation", a, b, c, d);
		preparationState = 0;
	}

	public static int getSkillPreparationState() {
		return preparationState;
	}

	public static int getSkillState() {
		return skillState;
	}

	public static void skillStateInit() {
		log("skillStateInit");
		skillState = 0;
	}

	public static void skillList() {
		log("skillList");
		LoginServer.changeFlags |= 0x2;
	}

	/** The skills of the character's job ({skill id, level}: the database's jobSkills), then the second list (none). */
	public static byte[] getSkillList() {
		int[] learned = me() == null ? null : GameDatabase.jobSkills.get(me().job);
		Packet p = new Packet().i(learned == null ? 0 : learned.length);
		for (int i = 0; learned != null && i < learned.length; i++) {
			p.s(learned[i]).b(skillLevel(me(), learned[i]));
		}
		return p.i(0).bytes();
	}

	public static int GetSkillChangeFlagFromNative() {
		return 0;
	}

	public static byte[] GetHateLogicalFromNative() {
		return new Packet().i(0).bytes();
	}

	public static byte[] getSkillExercise() {
		return new Packet().i(0).bytes();
	}

	public static byte[] getSkillExerciseNew() {
		return null;
	}

	public static byte[] GetPositionBuffUpdateListFromNative() {
		return null;
	}

	public static byte[] getBuffList() {
		return null;
	}

	// Others around and emotes

	/** Players of the stand-in (SocialServer's others, by id) standing by the character: none unless a test puts one there. */
	public static final List<Integer> around = new ArrayList<Integer>();

	/** Other players near the character: those around stand two units beside it, in its area. */
	public static byte[] getVicinagePosition() {
		Packet p = new Packet().i(me() == null ? 0 : around.size());
		for (int i = 0; me() != null && i < around.size(); i++) {
			p.i(around.get(i)).s(me().area).i(fixed(me().x + 2.0F)).i(fixed(me().y)).b(0).b(0).i(0).s(0).s(0);
		}
		return p.bytes();
	}

	public static void getAroundCookie() {
		log("getAroundCookie");
	}

	public static void setFigureStateReset(int figurePart) {
		log("setFigureStateReset", figurePart);
	}

	public static void emotion(int i) {
		log("emotion", i);
	}

	public static void continuousEmotion(int i) {
		log("continuousEmotion", i);
	}

	public static void SendLoopEmotionIDToServer(int emotionId) {
		log("SendLoopEmotionIDToServer", emotionId);
	}

	// Scripts, missions, events

	/** Sent every frame: logged only when it changes. */
	public static void SetClientScriptState(int state) {
		if (state != scriptState) {
			log("SetClientScriptState", state);
		}
		scriptState = state;
	}

	public static void eventStart(int i, int j, byte data[], int k) {
		log("eventStart", i, j, k);
	}

	/** Event flags ({id, state} shorts) the server holds for the character: none set yet. */
	public static byte[] getEventFlag() {
		return me() == null ? null : new Packet().i(0).bytes();
	}

	/** A mission's kill target: the kills of that monster count from now on (a target of another monster starts again). */
	public static void AddMissionKillMonster(String id, int monsterId) {
		log("AddMissionKillMonster", id, monsterId);
		int[] target = missionKills.get(id);
		if (target == null || target[0] != monsterId) {
			missionKills.put(id, new int[] { monsterId, 0 });
		}
	}

	/** Each kill target as a mission: id, its text as name (no title, description or values), one event (the text,
	 * the monster code, the kills), no properties. */
	public static byte[] getMissionData() {
		Packet p = new Packet().i(missionKills.size());
		int id = 1;
		for (Map.Entry<String, int[]> e : missionKills.entrySet()) {
			p.i(id++).str(e.getKey()).str("").str("");
			for (int i = 0; i < 10; i++) {
				p.s(0);
			}
			p.i(1).str(e.getKey()).i(e.getValue()[0]).s(e.getValue()[1]).i(0);
		}
		return p.bytes();
	}

	/** The login stamp: the first ask of a login gives the character a stamp, a later one none. */
	public static void requestStamp() {
		log("requestStamp");
		stampNew = !stamped;
		if (stampNew) {
			stamped = true;
			stamps++;
		}
	}

	/** The card (five stamps a card), the stamp on it, and whether the last ask gave it (1 opens the stamp window). */
	public static byte[] getStampData() {
		return new Packet().s((stamps + 4) / 5).s(stamps == 0 ? 0 : (stamps - 1) % 5 + 1).b(stampNew ? 1 : 0).bytes();
	}

	// Treasure: a fallen monster leaves one; taking it answers state 2 with the monster's code and no buff.
	// Fortune: none is told on this stand-in, so its state stays 0.

	public static int getTreasureState() {
		return treasureState;
	}

	public static void getTreasureStateReset() {
		treasureState = 0;
	}

	public static void getTreasure(int paramInt) {
		log("getTreasure", paramInt);
		if (treasureCode != 0) {
			treasureState = 2;
		}
	}

	public static int[] getTreasurePos() {
		return new int[] { treasureX, treasureY };
	}

	/** The monster code the treasure came from and the buff it gives (none); it is taken. */
	public static int[] getTreasureRes() {
		int[] res = { treasureCode, 0 };
		treasureCode = 0;
		return res;
	}

	public static int getFortuneState() {
		return fortuneState;
	}

	public static void FortuneStateReset() {
		log("FortuneStateReset");
		fortuneState = 0;
	}

	public static byte[] getFortuneInfo() {
		return null;
	}

	// Release, extra, ignite and arucrista status: each request answers in its slot of apostoria (state 2).

	public static int getApostoriaState(int paramInt) {
		return paramInt >= 0 && paramInt < apostoria.length ? apostoria[paramInt] : 0;
	}

	public static void setApostoriaState(int ex1, int ex2) {
		log("setApostoriaState", ex1, ex2);
		if (ex1 >= 0 && ex1 < apostoria.length) {
			apostoria[ex1] = ex2;
		}
	}

	public static void requestReleaseStatus() {
		log("requestReleaseStatus");
		apostoria[5] = 2;
	}

	/** A short, the level of each parameter STR to LUK, then the exp of each. */
	public static byte[] getReleaseStatusData() {
		Packet p = new Packet().s(0);
		for (int i = ParamType.PARAM_STR.ordinal(); i < ParamType.PARAM_MAX.ordinal(); i++) {
			p.s(releaseLevels[i]);
		}
		for (int i = ParamType.PARAM_STR.ordinal(); i < ParamType.PARAM_MAX.ordinal(); i++) {
			p.i(releaseExp[i]);
		}
		return p.bytes();
	}

	public static byte[] getReleaseExpData() {
		return new Packet().i(0).bytes();
	}

	public static void requestExtraStatus() {
		log("requestExtraStatus");
		apostoria[8] = 2;
	}

	/** [count, id, value, ...]: the extra status values the client sets. */
	public static void requestExtraAllocationData(int[] i) {
		log("requestExtraAllocationData", i);
		for (int n = 0; n < i[0] && 2 + 2 * n < i.length; n++) {
			extraStatus.put(i[1 + 2 * n], i[2 + 2 * n]);
		}
		apostoria[8] = 2;
	}

	public static byte[] getExtraStatusData() {
		Packet p = new Packet().i(extraStatus.size());
		for (Map.Entry<Integer, Integer> e : extraStatus.entrySet()) {
			p.s(e.getKey()).s(e.getValue());
		}
		return p.bytes();
	}

	public static void requestIgnite() {
		log("requestIgnite");
		apostoria[10] = 2;
	}

	/** Ignites once 30 of the charge's max seconds are gathered (the client's rule), and takes them. */
	public static void requestActiveIgnite() {
		log("requestActiveIgnite");
		if (igniteCharge() >= 30 * igniteMax()) {
			igniteCharge -= 30 * igniteMax();
			igniteActive = true;
		}
		apostoria[10] = 2;
	}

	/** Two flags (active), the elapsed count (none counted here) and the seconds gathered. */
	public static byte[] getIgniteStatusData() {
		return new Packet().b(igniteActive ? 1 : 0).b(0).i(0).i(igniteCharge()).bytes();
	}

	/** The charge gathers a second a second while the character is on, up to max * 60 (the multiplier at elapsed count 0). */
	static int igniteCharge() {
		long now = android.os.SystemClock.uptimeMillis();
		igniteCharge = (int) Math.min(igniteMax() * 60L, igniteCharge + (now - igniteCountedAt) / 1000);
		igniteCountedAt = now - (now - igniteCountedAt) % 1000;
		return igniteCharge;
	}

	/** The max: 180 seconds less the IG_CHARGE extra status (IgniteCharge.updateMax). */
	static int igniteMax() {
		Integer extra = extraStatus.get(ExtraType.IG_CHARGE.ordinal());
		return 180 - (extra == null ? 0 : extra);
	}

	public static void requestArucristaStatus() {
		log("requestArucristaStatus");
		apostoria[0] = 2;
	}

	/** Slot tables of POS_NUM {item id, reinforce} slots: no crystal set on this stand-in. */
	public static byte[] getArucristaStatusData() {
		return new Packet().i(0).bytes();
	}

	public static byte[] getArucristaChangeData() {
		return new Packet().i(0).i(0).bytes();
	}

	/** Turns to a page of the arucrista tables: 0 done, 1 refused (no such table: there is one per ignite level). */
	public static void requestArucristaPage(short i) {
		log("requestArucristaPage", i);
		arucristaPageResult = i >= 0 && i < ARUCRISTA_PAGES ? 0 : 1;
		apostoria[4] = 2;
	}

	public static int getArucristaPage() {
		return arucristaPageResult;
	}
}
