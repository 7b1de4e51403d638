// Part of the game server stand-in (see ShadowNativeConnection): the real game server is not part of this
// project. Characters: each account's characters on each game server, creating, deleting and selecting one
// (which logs it in to the field), and the character migration requests. Plain in-memory state.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CharacterServer {
	/** What the client sent, one line a request (name and arguments); the host prints it. */
	public static List<String> requests = new ArrayList<String>();

	/** Character slots an account has on a server, the stat points a new character shares out, the start area. */
	static final int SLOTS = 5;
	static final int CREATE_POINTS = 6 + 10;
	static final int START_AREA = 200;
	static final float START_X = 64.0F;
	static final float START_Y = 64.0F;
	/** The town a character comes back to after falling (its save point, at START_X, START_Y): it has no monsters. */
	public static final int SAVE_AREA = 100;

	/** One character: looks as created, stats, and where it stands (x, y in map units). */
	static class Avatar {
		int id;
		String name;
		int gender, hair, hairColor, face, equipType;
		int weapon = 4001, head = 1001, body = 3001, shield;
		int job, level = 1, exp, gold, statusPoints;
		/** STR, AGI, VIT, INT, DEX, CRT (the order the client sends them in). */
		int[] stats = new int[6];
		int hp, maxHp, mp, maxMp;
		/** The server's own marks of the character (bit 0: a GM); none unless a test sets them. */
		int statusFlags;
		int area = START_AREA;
		float x = START_X, y = START_Y;
		int saveArea = SAVE_AREA;
		float saveX = START_X, saveY = START_Y;
		/** Uses of each skill of its job, by skill id: a skill's level rises with them (FieldServer.skillLevel). */
		final Map<Integer, Integer> skillUses = new HashMap<Integer, Integer>();

		void recalc() {
			maxHp = 100 + stats[2] * 10 + level * 10;
			maxMp = 50 + stats[3] * 5 + level * 5;
		}
	}

	/** Characters by "account@server", and the one logged in to the field (null until one is selected). */
	static final Map<String, List<Avatar>> characters = new HashMap<String, List<Avatar>>();
	static Avatar current;
	static int nextId = 1;
	/** Migration: list state (see getMigrationCharacterConnect), last request's result (0 done, 1 none yet, 2 failed)
	 * and its error, the codes used. */
	static int migrationConnect;
	static int migrationState = 1;
	static String migrationError = "";
	static final Set<String> usedMigrationCodes = new HashSet<String>();
	/** Characters of the earlier game by account (its galnenia id), which the account may import; the one asked for. */
	static final Map<String, List<Avatar>> earlier = new HashMap<String, List<Avatar>>();
	static Avatar asked;

	public static void reset() {
		requests.clear();
		characters.clear();
		current = null;
		nextId = 1;
		migrationConnect = 0;
		migrationState = 1;
		migrationError = "";
		usedMigrationCodes.clear();
		earlier.clear();
		asked = null;
	}

	/** A character the account has in the earlier game (a test's "call" line). */
	public static void addEarlier(String account, String name, int level, int job) {
		Avatar a = new Avatar();
		a.id = 900000 + nextId++;
		a.name = name;
		a.level = level;
		a.job = job;
		a.recalc();
		a.hp = a.maxHp;
		a.mp = a.maxMp;
		if (!earlier.containsKey(account)) {
			earlier.put(account, new ArrayList<Avatar>());
		}
		earlier.get(account).add(a);
	}

	/** The name of the account's first character on the game servers of the login server at this port (they follow it), or null. */
	public static String firstName(String account, int loginPort) {
		for (Map.Entry<String, List<Avatar>> e : characters.entrySet()) {
			String key = e.getKey();
			int port = Integer.parseInt(key.substring(key.lastIndexOf(':') + 1));
			if (key.startsWith(account + "@") && port / 100 == loginPort / 100 && !e.getValue().isEmpty()) {
				return e.getValue().get(0).name;
			}
		}
		return null;
	}

	static List<Avatar> earlier() {
		List<Avatar> list = earlier.get(LoginServer.account);
		return list == null ? new ArrayList<Avatar>() : list;
	}

	/** A character made before this play (a test's "call" line): by the account (its galnenia id) on the server (host:port). */
	public static void add(String account, String server, String name) {
		Avatar a = new Avatar();
		a.id = nextId++;
		a.name = name;
		a.stats = new int[] { 1, 1, 1, 1, 1, 1 };
		a.recalc();
		a.hp = a.maxHp;
		a.mp = a.maxMp;
		List<Avatar> list = characters.get(account + "@" + server);
		if (list == null) {
			list = new ArrayList<Avatar>();
			characters.put(account + "@" + server, list);
		}
		list.add(a);
	}

	static void log(String name, Object... args) {
		LoginServer.record(requests, name, args);
	}

	/** The logged-in account's characters on the server it logged in to (empty when not logged in). */
	static List<Avatar> account() {
		if (LoginServer.account == null || LoginServer.server == null) {
			return new ArrayList<Avatar>();
		}
		String key = LoginServer.account + "@" + LoginServer.server;
		List<Avatar> list = characters.get(key);
		if (list == null) {
			list = new ArrayList<Avatar>();
			characters.put(key, list);
		}
		return list;
	}

	static Avatar find(int id) {
		for (Avatar a : account()) {
			if (a.id == id) {
				return a;
			}
		}
		// The island server (LoginServer.GAME_SERVERS) takes the account's characters of every game server.
		for (Map.Entry<String, List<Avatar>> e : characters.entrySet()) {
			for (Avatar a : e.getValue()) {
				if (a.id == id && e.getKey().startsWith(LoginServer.account + "@") && (LoginServer.lastLoginHost + ":" + (LoginServer.lastLoginPort + 90)).equals(LoginServer.server)) {
					return a;
				}
			}
		}
		return null;
	}

	static boolean authenticated() {
		return LoginServer.account != null && LoginServer.loginState != ConnectionState.CONNECTION_NO.ordinal();
	}

	/** Slots, then each character: id, name, weapon, head, body, shield, hair, hair colour, gender, level, face. */
	public static byte[] getAvatarCatalog() {
		List<Avatar> list = account();
		Packet p = new Packet().i(SLOTS).i(list.size());
		for (Avatar a : list) {
			p.i(a.id).str(a.name).i(a.weapon).i(a.head).i(a.body).i(a.shield)
					.s(a.hair).s(a.hairColor).s(a.gender).s(a.level).s(a.face);
		}
		return p.bytes();
	}

	public static void sendCreateAvatarStart() {
		log("sendCreateAvatarStart");
	}

	public static void createAvatar(String name, int i, int j, int k, short s0, short s1, short s2, short s3, short s4, short s5) {
		log("createAvatar", name, i, j, k, s0, s1, s2, s3, s4, s5);
		create(name, i, j, k, new int[] { s0, s1, s2, s3, s4, s5 }, 0, 0);
	}

	public static void createAvatarAddFacetype(String name, int i, int j, int k, short s0, short s1, short s2, short s3, short s4, short s5, int l, int m) {
		log("createAvatarAddFacetype", name, i, j, k, s0, s1, s2, s3, s4, s5, l, m);
		create(name, i, j, k, new int[] { s0, s1, s2, s3, s4, s5 }, l, m);
	}

	/**
	 * Hair, hair colour, gender, the six stats, face and the 1-based equipment type as the client sent them. A
	 * name that is empty or taken on this server, a full account, or stats off the shared-out points fail
	 * (AVATAR_CREATE_FAIL); otherwise the new character is saved and logged in, as the client expects.
	 */
	static void create(String name, int hair, int hairColor, int gender, int[] stats, int face, int equipType) {
		if (!authenticated()) {
			return;
		}
		int sum = 0;
		boolean statsOk = true;
		for (int v : stats) {
			sum += v;
			statsOk &= v >= 1;
		}
		boolean taken = false;
		for (Map.Entry<String, List<Avatar>> e : characters.entrySet()) {
			for (Avatar a : e.getValue()) {
				taken |= e.getKey().endsWith("@" + LoginServer.server) && a.name.equals(name);
			}
		}
		if (name == null || name.length() == 0 || taken || account().size() >= SLOTS || !statsOk || sum > CREATE_POINTS) {
			LoginServer.setState(ConnectionState.CONNECTION_AVATAR_CREATE_FAIL);
			return;
		}
		Avatar a = new Avatar();
		a.id = nextId++;
		a.name = name;
		a.hair = hair;
		a.hairColor = hairColor;
		a.gender = gender;
		a.face = face;
		a.equipType = equipType;
		a.stats = stats;
		a.statusPoints = CREATE_POINTS - sum;
		// The starting equipment of the chosen type, as the client's preview shows it (a set look id wins).
		int t = equipType - 1;
		if (GameConfig.equipSelectEnabled == 1 && GameConfig.equipSelectCount != 0 && t >= 0 && t < GameConfig.equipFirstIds.size()
				&& t < GameConfig.equipSecondIds.size() && t < GameConfig.equipThirdIds.size() && t < GameConfig.equipFirstOverrideIds.size()
				&& t < GameConfig.equipSecondOverrideIds.size() && t < GameConfig.equipThirdOverrideIds.size()) {
			a.head = look(GameConfig.equipFirstOverrideIds.get(t), GameConfig.equipFirstIds.get(t));
			a.body = look(GameConfig.equipSecondOverrideIds.get(t), GameConfig.equipSecondIds.get(t));
			a.shield = look(GameConfig.equipThirdOverrideIds.get(t), GameConfig.equipThirdIds.get(t));
		}
		a.recalc();
		a.hp = a.maxHp;
		a.mp = a.maxMp;
		account().add(a);
		enter(a);
	}

	static int look(int override, int item) {
		return override == 0 ? item : override;
	}

	/** The character logs in to the field where it last stood. */
	static void enter(Avatar a) {
		current = a;
		LoginServer.setState(ConnectionState.CONNECTION_LOGIN);
		FieldServer.enterArea(a.area);
	}

	public static void deleteAvatar(int i) {
		log("deleteAvatar", i);
		Avatar a = find(i);
		if (a != null) {
			account().remove(a);
		}
	}

	public static void characterSelectRequest(int i) {
		log("characterSelectRequest", i);
		if (!authenticated()) {
			return;
		}
		Avatar a = find(i);
		if (a == null) {
			LoginServer.setState(ConnectionState.CONNECTION_LOGIN_NG);
			return;
		}
		enter(a);
	}

	public static int getAvatarUUID() {
		return current == null ? 0 : current.id;
	}

	public static short getUserJob() {
		return (short) (current == null ? 0 : current.job);
	}

	/**
	 * The characters in the field near the player, the player's own first: id, name, weapon, head, body,
	 * shield, hair, hair colour, gender, level, pet id and its flag (none), level. Others are characters
	 * logged in to the same area of the same server; this stand-in serves one client, so that is the player.
	 */
	public static byte[] getPlayerFigure() {
		if (current == null) {
			return new Packet().i(0).bytes();
		}
		Avatar a = current;
		// Then the others standing by the player (FieldServer.around), by name and level.
		Packet p = new Packet().i(1 + FieldServer.around.size()).i(a.id).str(a.name).i(a.weapon).i(a.head).i(a.body).i(a.shield)
				.s(a.hair).s(a.hairColor).s(a.gender).s(a.level).i(a.statusFlags).i(1).s(a.level);
		for (int id : FieldServer.around) {
			p.i(id).str(SocialServer.name(id)).i(0).i(0).i(0).i(0).s(0).s(0).s(0).s(0).i(0).i(0).s(SocialServer.level(id));
		}
		return p.bytes();
	}

	// Migration of characters from the earlier game: the account's characters there (none unless a test adds
	// them) can be listed and one asked for; the migration codes are recorded as the server records them.

	public static void InitializeMigrationCharacter() {
		log("InitializeMigrationCharacter");
		migrationConnect = 0;
	}

	public static void setMigrationCharacterConnect(int itemsRemoved) {
		log("setMigrationCharacterConnect", itemsRemoved);
		migrationConnect = itemsRemoved;
	}

	/** 0 list wanted, 2 list here, 5 a character's status here, 8 name refused. */
	public static int getMigrationCharacterConnect() {
		return migrationConnect;
	}

	public static void requestMigrationCharacter() {
		log("requestMigrationCharacter");
		migrationConnect = 2;
	}

	/** Each: id, name, level, rank (its job). */
	public static byte[] getMigrationCharacterList() {
		Packet p = new Packet().i(earlier().size());
		for (Avatar a : earlier()) {
			p.i(a.id).str(a.name).s(a.level).s(a.job);
		}
		return p.bytes();
	}

	/** Only a character of the list can be asked for; its status comes (state 5), else the state stays. */
	public static void requestMigrationCharacterStatus(int itemsRemoved) {
		log("requestMigrationCharacterStatus", itemsRemoved);
		for (Avatar a : earlier()) {
			if (a.id == itemsRemoved) {
				asked = a;
				migrationConnect = 5;
			}
		}
	}

	/** id, name, hp, max hp, mp, max mp, gender, weight class, job, level, state of the one asked for; taken once
	 * (the state moves on to 6, editing, as the client sets it itself on the name). */
	public static byte[] getMigrationCharacterStatusData() {
		Avatar a = asked != null ? asked : new Avatar();
		if (migrationConnect == 5) {
			migrationConnect = 6;
		}
		return new Packet().i(a.id).str(a.name == null ? "" : a.name).i(a.hp).i(a.maxHp).i(a.mp).i(a.maxMp)
				.s(a.gender).s(0).s(a.job).s(a.level).s(0).bytes();
	}

	/** The points the character asked for shares out on import: a new character's, less the 1 each stat starts at
	 * (the import is refused past them, as a creation is); 0 with none asked for. */
	public static int getMigrationCharacterPoint() {
		return asked == null ? 0 : CREATE_POINTS - 6;
	}

	/**
	 * The character asked for comes over under the name and the six stats sent (STR, AGI, VIT, INT, DEX, CRT),
	 * keeping its job and level, and logs in as a new one does; with none asked for, or a name taken on this
	 * server, the import is refused (state 8, the name).
	 */
	public static void importMigrationCharacter(String name, short s0, short s1, short s2, short s3, short s4, short s5) {
		log("importMigrationCharacter", name, s0, s1, s2, s3, s4, s5);
		int before = account().size();
		if (asked != null && authenticated()) {
			create(name, asked.hair, asked.hairColor, asked.gender, new int[] { s0, s1, s2, s3, s4, s5 }, asked.face, 0);
		}
		if (account().size() == before) {
			migrationConnect = 8;
			return;
		}
		current.job = asked.job;
		current.level = asked.level;
		current.recalc();
		earlier().remove(asked);
		asked = null;
	}

	public static void sendMigrationUseCode(String itemId, String PCID) {
		log("sendMigrationUseCode", itemId, PCID);
		migration(!usedMigrationCodes.contains(PCID), "code already used");
		usedMigrationCodes.add(PCID);
	}

	public static void sendMigrationUpdate(String type, String itemName) {
		log("sendMigrationUpdate", type, itemName);
		migration(usedMigrationCodes.contains(itemName), "code not used");
	}

	public static void sendMigrationComplete(String type, String itemName) {
		log("sendMigrationComplete", type, itemName);
		migration(usedMigrationCodes.contains(itemName), "code not used");
	}

	static void migration(boolean ok, String error) {
		boolean online = LoginServer.account != null && LoginServer.connected();
		migrationState = ok && online ? 0 : 2;
		migrationError = migrationState == 0 ? "" : online ? error : "not logged in";
	}

	public static int getMigrationState() {
		return migrationState;
	}

	public static String getMigrationError() {
		return migrationError;
	}
}
