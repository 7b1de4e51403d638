// Part of the game server stand-in (see ShadowNativeConnection): the real game server and the native client
// library are not part of this project. Odds and ends of both: the client data each character keeps on the
// server (shortcut layout), debug status, the error log, display messages and GM commands the
// server queues, the client's mode switches, the short-named natives, and the checks of the files the game
// downloads, which read the real files under the data folder (ShadowNativeUnzip.file). Plain in-memory state.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ItemData2;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiscServer {
	/** What the client sent, one line a request (name and arguments); the host prints it. */
	public static List<String> requests = new ArrayList<String>();

	/** Change flag bits (GameScene.pollServerChanges): item list, guild members, guild info. */
	static final int CHANGED_ITEMS = 0x4, CHANGED_GUILD_MEMBERS = 0x2000, CHANGED_GUILD_INFO = 0x4000;

	/** Client data blobs ([int data id][int length][payload], ShortcutManager.save) by character, then data id. */
	static final Map<Integer, Map<Integer, byte[]>> clientData = new HashMap<Integer, Map<Integer, byte[]>>();
	/** The blob the client set for the next save, and whether the last load has answered. */
	static byte[] pendingData;
	static boolean dataLoaded;
	/** Queued for the client: error log lines, display messages ({type, values...}), GM warps ({map, x, y}). */
	static final List<String> errorLog = new ArrayList<String>();
	static final List<int[]> displayMessages = new ArrayList<int[]>();
	static final List<int[]> gmWarps = new ArrayList<int[]>();
	/** The sync lock the client set. */
	static boolean syncLock;
	/** Files the last check found missing under the data folder or out of date. */
	static final List<String> missingFiles = new ArrayList<String>();

	public static void reset() {
		requests.clear();
		clientData.clear();
		pendingData = null;
		dataLoaded = false;
		errorLog.clear();
		displayMessages.clear();
		gmWarps.clear();
		syncLock = false;
		missingFiles.clear();
	}

	static void log(String name, Object... args) {
		LoginServer.record(requests, name, args);
	}

	static int me() {
		return CharacterServer.current == null ? 0 : CharacterServer.current.id;
	}

	// Client data kept on the server (ShortcutManager)

	public static void clientDataBinInitialize() {
		log("clientDataBinInitialize");
		pendingData = null;
		dataLoaded = false;
	}

	/** The blob to save: data id, payload length, payload. Returns 0, or -1 for a blob whose length is off. */
	public static int setclientDataBin(byte[] d) {
		log("setclientDataBin", d == null ? 0 : d.length);
		if (d == null || d.length < 8 || readInt(d, 4) != d.length - 8) {
			return -1;
		}
		pendingData = d.clone();
		return 0;
	}

	static int readInt(byte[] d, int at) {
		return (d[at] & 0xff) << 24 | (d[at + 1] & 0xff) << 16 | (d[at + 2] & 0xff) << 8 | (d[at + 3] & 0xff);
	}

	public static void clientDataBinSave() {
		log("clientDataBinSave");
		if (pendingData != null && me() != 0) {
			mine().put(readInt(pendingData, 0), pendingData);
		}
	}

	static Map<Integer, byte[]> mine() {
		Map<Integer, byte[]> m = clientData.get(me());
		if (m == null) {
			m = new HashMap<Integer, byte[]>();
			clientData.put(me(), m);
		}
		return m;
	}

	/** The character's data arrives at once (also when it has none yet). */
	public static void clientDataBinLoad() {
		log("clientDataBinLoad");
		dataLoaded = true;
	}

	public static int clientDataBinChecknet() {
		return dataLoaded ? 1 : 0;
	}

	/** The saved data of this id: payload length, payload; null when none was saved. */
	public static byte[] getclientDataBin(int paramInt) {
		byte[] d = mine().get(paramInt);
		return d == null ? null : java.util.Arrays.copyOfRange(d, 4, d.length);
	}

	// Debug status, error log, display messages, GM commands

	/** Count, then each debug flag (index, value): the client sets none. */
	public static byte[] GetDebugStatusData() {
		return new Packet().i(0).bytes();
	}

	/** The premium island item request's state and how many island items the player has. */
	public static int getDebugComState() {
		return IslandServer.chargeState;
	}

	public static int getDebugChItemLen() {
		return ItemServer.mine().islandChargeItems.size();
	}

	/** A line for the native error log the client reports. */
	static void error(String line) {
		errorLog.add(line);
	}

	/** Count, then the lines logged since the last read. */
	public static byte[] GetErrorLogFromNative() {
		Packet p = new Packet().i(errorLog.size());
		for (String line : errorLog) {
			p.str(line);
		}
		errorLog.clear();
		return p.bytes();
	}

	/** Count, then each message queued since the last read: type, value count, values. */
	public static byte[] GetDisplayMessageFromServer() {
		Packet p = new Packet().i(displayMessages.size());
		for (int[] m : displayMessages) {
			p.s(m[0]).i(m.length - 1);
			for (int i = 1; i < m.length; i++) {
				p.i(m[i]);
			}
		}
		displayMessages.clear();
		return p.bytes();
	}

	/** A game master sends the player to the map at x, y (1/256 units). */
	public static void gmWarp(int map, int x, int y) {
		gmWarps.add(new int[] { map, x, y });
	}

	/** The next GM warp (map, x, y), or null when none is queued. */
	public static byte[] getGMCommand() {
		if (gmWarps.isEmpty()) {
			return null;
		}
		int[] w = gmWarps.remove(0);
		return new Packet().i(w[0]).i(w[1]).i(w[2]).bytes();
	}

	/** The client answers the server's request (change flag 0x40). */
	public static void handleScRequest() {
		log("handleScRequest");
	}

	public static void sendBotReport(int[] v) {
		log("sendBotReport", v);
	}

	// Modes and switches

	/** 0 in the field, 1 on an island (another's or the player's own). */
	public static int getConnectionMode() {
		return IslandServer.islandMode >= 2 ? 1 : 0;
	}

	public static int getUiMode() {
		return getConnectionMode();
	}

	public static void DisplayIslandEquip(boolean flag) {
		log("DisplayIslandEquip", flag);
	}

	public static void setSealFlag(boolean isProductListUpdate) {
		log("setSealFlag", isProductListUpdate);
	}

	public static void setSyncLock(boolean lock) {
		syncLock = lock;
	}

	// The short-named natives, answered from what their callers need

	/** 0 while the player may act (MenuSlot); 1 while the avatar's data is being synced (setSyncLock). */
	public static int r() {
		return syncLock ? 1 : 0;
	}

	/** The skill of a shortcut slot, from the game data; one made of the id alone when the data has none. */
	public static ItemData2 g(int id) {
		ItemData2 skill = NativeConnection.getApEntry(id);
		if (skill == null) {
			skill = new ItemData2();
			skill.setId(id);
		}
		return skill;
	}

	/** Asks for the guild data again (MenuSlot reads the guild id after it). */
	public static void G() {
		log("G");
		LoginServer.changeFlags |= CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO;
	}

	/** Asks for the item list again (a quick slot found the bag empty). */
	public static void h() {
		log("h");
		LoginServer.changeFlags |= CHANGED_ITEMS;
	}

	/** Which figures the server sends: 0 party members only, 1 everyone. */
	public static void n(int value) {
		log("n", value);
	}

	// Downloaded files

	/** Notes which of the files are missing under the data folder or out of date and fetches them from the resource server
	 * (GameSettings' host and region, as the native client does) at once; returns how many were to fetch. The
	 * resources' version (app.zip's info.dat) and the server's settings (setting.zip, which GameSettings.loadGameSettings
	 * reads after the download), which no list names, are fetched anew each time. */
	public static int checkExternalFiles(String paths[]) {
		log("checkExternalFiles", paths == null ? 0 : paths.length);
		download("app.zip");
		download("setting.zip");
		missingFiles.clear();
		String version = ShadowNativeUnzip.version();
		for (String path : paths == null ? new String[0] : paths) {
			if (path != null && path.length() != 0 && ShadowNativeUnzip.outdated(version, path)) {
				missingFiles.add(path);
			}
		}
		LoginServer.httpState = 0;
		for (String path : missingFiles) {
			if (!download(path)) {
				LoginServer.httpState = 2;
			}
		}
		return missingFiles.size();
	}

	static boolean download(String path) {
		File file = ShadowNativeUnzip.file(path);
		String url = "http://" + GameSettings.getServerHost() + GameSettings.getRegionCode() + (path.startsWith("/") ? "" : "/") + path;
		try (InputStream in = new URL(url).openStream()) {
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static int getDownloadFileNum() {
		return missingFiles.size();
	}

	/** How many of the files to fetch are there now. */
	public static int getDownloadedFileNum() {
		int n = 0;
		String version = ShadowNativeUnzip.version();
		for (String path : missingFiles) {
			n += ShadowNativeUnzip.outdated(version, path) ? 0 : 1;
		}
		return n;
	}

	/** A .bin table read from a zip: its text lines (line count, then each line). */
	public static byte[] readBin(byte[] fileName) {
		List<String> lines = new ArrayList<String>();
		for (String line : new String(fileName == null ? new byte[0] : fileName, StandardCharsets.UTF_8).split("\n")) {
			if (line.trim().length() != 0) {
				lines.add(line);
			}
		}
		Packet p = new Packet().i(lines.size());
		for (String line : lines) {
			p.str(line);
		}
		return p.bytes();
	}
}
