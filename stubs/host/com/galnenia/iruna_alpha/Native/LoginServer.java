// Part of the game server stand-in (see ShadowNativeConnection): the real game server is not part of this
// project. Login, connection and session: the connection the client opens, the login server's list of game
// servers, the account login and the session's notices. Plain in-memory state; every request settles at once.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.ServerEnvironment;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class LoginServer {
	/** What the client sent, one line a request (name and arguments); the host prints it. */
	public static List<String> requests = new ArrayList<String>();

	/** The game servers each login server lists: id, name; a name ending in "island" is the island server. */
	static final Object[][] GAME_SERVERS = { { 1, "1" }, { 2, "2" }, { 90, "island" } };
	/** The servers' settings (ServerEnvironment order); unnamed ones are 0. */
	static final int[] ENVIRONMENT = new int[ServerEnvironment.ENV_MAX.ordinal()];
	static {
		ENVIRONMENT[ServerEnvironment.ENV_LOGIN.ordinal()] = 1;
		ENVIRONMENT[ServerEnvironment.ENV_LEVELCAP.ordinal()] = 300;
		ENVIRONMENT[ServerEnvironment.ENV_MONEYCAP.ordinal()] = 999999999;
		ENVIRONMENT[ServerEnvironment.ENV_PRODUCTIONLEVELCAP.ordinal()] = 300;
		ENVIRONMENT[ServerEnvironment.ENV_PET_LEVELCAP.ordinal()] = 300;
		ENVIRONMENT[ServerEnvironment.ENV_PET_BREED_MAX.ordinal()] = 5;
	}

	/** ConnectionState ordinal the client polls. */
	static int loginState;
	/** Host and port of the open connection, and whether it is a login server (secNum 0) or a game server. */
	static String host;
	static int port;
	static boolean toLoginServer;
	/** The login server last reached; its game servers are on the same host. */
	static String lastLoginHost;
	static int lastLoginPort;
	/** The game server the account is logged in to ("host:port"), and the account (the GID it signed in with). */
	static String server;
	static String account;
	static int sessionId;
	/** Bits of data the server changed since the client last asked (GameScene.pollServerChanges names them). */
	static int changeFlags;
	/** The resource download state: 0 idle or done, 1 busy, 2 failed. Downloads settle at once. */
	static int httpState;
	/** Server time in ms, advanced by the client's frame clock. */
	static long serverTime;
	/** Pending notices: ban flags, logout countdown, server notice, script events ({area, script id}). */
	static short[] banData;
	static int logoutTimer = -1;
	static String serverNotice;
	static final List<int[]> serverEvents = new ArrayList<int[]>();
	/** This run's data key. */
	static String aesKey;

	public static void reset() {
		requests.clear();
		loginState = ConnectionState.CONNECTION_NO.ordinal();
		host = null;
		port = 0;
		toLoginServer = false;
		lastLoginHost = null;
		lastLoginPort = 0;
		server = null;
		account = null;
		sessionId = 0;
		changeFlags = 0;
		httpState = 0;
		serverTime = 0;
		banData = null;
		logoutTimer = -1;
		serverNotice = null;
		serverEvents.clear();
		// aesKey stays: the data a play downloaded stays on the device, encrypted with it, for the next plays.
	}

	static void log(String name, Object... args) {
		record(requests, name, args);
	}

	/** Adds a request line to a server class's log: the name, then each argument (an int[] as a list). */
	static void record(List<String> log, String name, Object... args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args) {
			line.append(' ').append(arg instanceof int[] ? java.util.Arrays.toString((int[]) arg) : String.valueOf(arg));
		}
		log.add(line.toString());
	}

	static boolean connected() {
		return host != null;
	}

	static void setState(ConnectionState state) {
		loginState = state.ordinal();
	}

	public static void startConnectServer(String ipAddr, int port, int secNum) {
		log("startConnectServer", ipAddr, port, secNum);
		LoginServer.host = ipAddr;
		LoginServer.port = port;
		toLoginServer = secNum == 0;
		if (toLoginServer) {
			lastLoginHost = ipAddr;
			lastLoginPort = port;
		}
		setState(ConnectionState.CONNECTION_CONNECT);
	}

	public static void closeConnectServer() {
		log("closeConnectServer");
		host = null;
		server = null;
		CharacterServer.current = null;
		FieldServer.areaChangeState = 0;
		setState(ConnectionState.CONNECTION_NO);
	}

	public static int getLoginState() {
		return loginState;
	}

	public static void changeLoginState(int i) {
		log("changeLoginState", i);
		loginState = i;
	}

	/** The login server sends its list and closes the connection, which the scenes take as the list having arrived. */
	public static void serverList() {
		log("serverList");
		if (connected() && toLoginServer) {
			host = null;
			setState(ConnectionState.CONNECTION_NO);
		}
	}

	/** Each game server on the host the client reached the login server at, on the next ports; capacity = players on it.
	 * A game server's name starts with its world ("1-1" on world 1's login server, port 10100: see GameWebStandIn). */
	public static byte[] getServerList() {
		if (lastLoginHost == null) {
			return null;
		}
		String domain = lastLoginHost;
		Packet p = new Packet().i(GAME_SERVERS.length);
		for (Object[] s : GAME_SERVERS) {
			int id = (Integer) s[0];
			int serverPort = lastLoginPort + id;
			boolean occupied = CharacterServer.current != null && (domain + ":" + serverPort).equals(server);
			p.s(id).str(id == 90 ? (String) s[1] : lastLoginPort / 100 % 100 + "-" + s[1]).str(domain).s(serverPort).s(0).s(occupied ? 1 : 0);
		}
		return p.bytes();
	}

	/** A game server answers the environment request with its settings. */
	public static void serverEnviromentValue() {
		log("serverEnviromentValue");
		if (connected()) {
			setState(ConnectionState.CONNECTION_ENVIROMENT);
		}
	}

	public static int getEnviromentValue(int paramInt) {
		return paramInt >= 0 && paramInt < ENVIRONMENT.length ? ENVIRONMENT[paramInt] : 0;
	}

	public static byte[] getServerValue() {
		Packet p = new Packet().i(ENVIRONMENT.length);
		for (int v : ENVIRONMENT) {
			p.i(v);
		}
		return p.bytes();
	}

	/** Logs the account in with the GID it signed in with; an empty one is refused. The avatar catalog follows. */
	public static void customerLoginRequest(String s, String s1) {
		log("customerLoginRequest", s, s1);
		if (!connected()) {
			return;
		}
		if (s == null || s.length() == 0) {
			setState(ConnectionState.CONNECTION_AUTHENTICATE_FAIL);
			return;
		}
		account = s;
		server = host + ":" + port;
		sessionId = (s + server).hashCode() & 0x7fffffff;
		setState(ConnectionState.CONNECTION_AUTHENTICATE);
		FieldServer.areaChangeState = 0x10;
	}

	/** Logs in again with the session of an earlier login; an unknown session is refused. */
	public static void loginRequest(int id) {
		log("loginRequest", id);
		if (!connected()) {
			return;
		}
		if (account == null || id != sessionId) {
			setState(ConnectionState.CONNECTION_AUTHENTICATE_FAIL);
			return;
		}
		server = host + ":" + port;
		setState(ConnectionState.CONNECTION_AUTHENTICATE);
		FieldServer.areaChangeState = 0x10;
	}

	public static int getChangeFlag() {
		int flags = changeFlags;
		changeFlags = 0;
		return flags;
	}

	public static void ping() {
		log("ping");
	}

	public static void AdvanceTime(int minute) {
		serverTime += minute;
	}

	public static int checkHttpState() {
		return httpState;
	}

	/** Fetches the resource server's app.zip (whose info.dat the client compares with the one it had): 0 done, 2 failed. */
	public static int checkResourceVersion() {
		log("checkResourceVersion");
		httpState = MiscServer.download("app.zip") ? 0 : 2;
		return httpState;
	}

	/** The key the game data is read with: made for this run, so it opens nothing but what this run writes. */
	public static byte[] getAESKey() {
		if (aesKey == null) {
			byte[] raw = new byte[8];
			new SecureRandom().nextBytes(raw);
			StringBuilder hex = new StringBuilder();
			for (byte b : raw) {
				hex.append(String.format("%02x", b));
			}
			aesKey = hex.toString();
		}
		return new Packet().str(aesKey).bytes();
	}

	public static byte[] getBanData() {
		if (banData == null) {
			return null;
		}
		return new Packet().s(banData[0]).s(banData[1]).bytes();
	}

	public static void BanAccept() {
		log("BanAccept");
		banData = null;
	}

	public static byte[] getLogoutTimer() {
		if (logoutTimer < 0) {
			return null;
		}
		byte[] data = new Packet().i(logoutTimer).bytes();
		logoutTimer = -1;
		return data;
	}

	/** The server announces its logout countdown of this many seconds (change bit 0x40000, as GameScene reads it). */
	public static void announceLogout(int seconds) {
		logoutTimer = seconds;
		changeFlags |= 0x40000;
	}

	/** The server starts a script scene in the area the character is in (a scene id of the area's script). */
	public static void startScene(int scene) {
		serverEvents.add(new int[] { CharacterServer.current.area, scene });
	}

	public static byte[] getServerEventRequest() {
		if (serverEvents.isEmpty()) {
			return null;
		}
		Packet p = new Packet().i(serverEvents.size());
		for (int[] e : serverEvents) {
			p.i(e[0]).i(e[1]);
		}
		serverEvents.clear();
		return p.bytes();
	}

	public static byte[] getServerNotice() {
		return serverNotice == null ? null : new Packet().str(serverNotice).bytes();
	}
}
