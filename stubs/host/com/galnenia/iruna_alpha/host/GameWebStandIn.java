// Stand-in, not the real thing: the game's web site and resource server are not part of this project. This
// small local HTTP server, which GameHost runs for every play, answers the title's checks, the resource
// downloads, the login-server list and the device transfer from in-memory state.
package com.galnenia.iruna_alpha.host;

import com.galnenia.iruna_alpha.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the game's web site and resource server: a small HTTP server on
 * 127.0.0.1 that answers what the title, the resource download, the login-server lookup and the
 * device transfer ask (TitleScene, GameSettings, Authenticate, MigrationScene), in the shapes they read. The title checks are computed
 * from the account sent, and no course is ever paid. The resource server names itself (the host and
 * port the request came to) as the resource domain, serves the server settings (gameSettings and
 * setting.zip: each feature this game's screens have on, the paid-course limit kept),
 * the app version installed as the newest, one login server per world on 127.0.0.1 (encrypted with
 * the run's data key, as the game reads them), app.zip (info.dat: the resources' version, which a new version raises)
 * and the data zips, each of that version: the game's data is not part of this project, so a field's zip and an island pack hold only flat height maps, the motion zip three emotes, setting.zip the settings, ui.zip the island tools' icons, bin.zip the safe areas and every other zip is empty. Point the game
 * at it with the system properties game.web.server = url() + "/" and game.resource.server = hostPort(),
 * and its device transfer at game.migration.server = url() + "/". It also serves the pages the game's web views open:
 * the notices from the list it holds, the shop (its login page from the account sent, with the coin packs' payment links) and the report policy.
 */
public final class GameWebStandIn {
    /** The login server port of world n is LOGIN_PORT + 100 * n; its game servers follow it. */
    static final int LOGIN_PORT = 10000;

    public volatile boolean maintenance;
    /** The account has not signed up at the site yet: the title's first-login check sends the player there. */
    public volatile boolean unregistered;
    /** The device transfer codes the site issued (getMigrationCode), each with the account it was issued to. */
    public final Map<String, String> migrationCodes = new java.util.concurrent.ConcurrentHashMap<>();
    /** The newest app version the server offers (update.php); the installed one is 102. */
    public volatile int latestVersion = 102;
    /** The version of the resources the server serves (app.zip's info.dat; each data zip carries it); a new one is published by raising it. */
    public volatile int resourceVersion = 1;
    /**
     * The server's settings, key to value, as a server running this game's features serves them: its answer to
     * gameSettings, and setting.zip's setting.txt. A test changes one (e.g. a switch off) before its play or in it
     * ("call"); after each play GameHost puts them back (reset).
     */
    public static final Map<String, String> gameSettings = new java.util.concurrent.ConcurrentHashMap<>(), serverSettings = new java.util.concurrent.ConcurrentHashMap<>();

    static { reset(); }

    /**
     * The served settings: the prologue plays on the first run; the menu key opens the field menu; three shortcut pages;
     * a tap on a name in the chat history opens the target screen; the item menu keeps its web shop; the second screenshot kind; the update page;
     * one island pack (land/pack_1.zip, the land of the islands' level 1).
     * In setting.txt: guild skills and storage, the stamp card, the third world, Apostoria (ignite), the system and community shortcut
     * lists, recycling, the resource check, the chat history; islands, other players' islands, the island blacklist,
     * stalls and the vendor search, island pets (storage, house, naming, skills), cultivation and field pets, group chat; the cameras' near limit
     * (3.0, given in tenths); the paid-course limit kept.
     */
    public static void reset() {
        gameSettings.clear();
        for (String key : new String[] {"isPrologueFlg", "isIslandMenuKey", "isUseTextLogTouchTargetPlayer", "isSSType"}) gameSettings.put(key, "1");
        gameSettings.put("shortCutMaxPage", "3");
        gameSettings.put("islandPackNum", "1");
        gameSettings.put("isItemMenuEraseShop", "0");
        gameSettings.put("UpdateURL", "market://details?id=com.gloczus.iruna_th");
        serverSettings.clear();
        for (String key : new String[] {"isUseGuildSkill", "isUseGuildSkillGuildStorage", "isUseStamp", "WorldOpen", "isApostoria", "isShortCutTypeSystem",
                "isShortCutTypeCommunity", "isRecycle", "isUseDoubleCheckResources", "isUseNewChatLog", "isIslandFlg", "isIslandOthers_flg",
                "isUseIslandBlackList", "isStallOpen", "isVendorSearch", "isPetFlg", "isIslandPetFlg", "isIslandPetStorage", "isIslandPetHouse",
                "isIslandPetRename", "isIslandPetSynthesize", "isPetSkillLearn", "isPetSkillForget", "isPetHouseNamingFlg", "isCultivationFlg", "isGroupChat", "isZoomUp_Flg"}) serverSettings.put(key, "1");
        serverSettings.put("isZoomUp_Near", "30");
        serverSettings.put("isCancelCourseLimit", "0");
    }
    /** The site's notices (the information page), oldest first; a test's call may post one. */
    public final java.util.List<String> notices = new java.util.concurrent.CopyOnWriteArrayList<>(java.util.List.of("Welcome to the game."));
    /** Cells {x, y} of the fields' height maps that are walls (value 0, where no one stands); a test's call may raise one. */
    public final java.util.List<int[]> walls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** A file the resource server fails to send (not found), as a download cut off; null for none. */
    public volatile String failing;
    private final HttpServer server;

    public GameWebStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() { return "http://" + hostPort(); }

    public String hostPort() { return "127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean account = !missing(p, "galnenia_id", "galnenia_token");
        String body;
        if (path.equals("/api/checkGameMaintenance")) body = "{\"is_game_maintenance\":" + maintenance + "}";
        else if (path.equals("/api/checkOpenBrowser")) body = "{\"is_open_browser\":" + (!account || unregistered) + ",\"register\":" + (account && !unregistered) + "}";
        else if (path.equals("/api/checkDisplayTitle")) body = "{\"is_display_title\":" + account + "}";
        else if (path.startsWith("/api/getCourseAndroid")) body = courses();
        else if (path.equals("/api/getMigrationCode")) body = account ? issueMigrationCode(p.get("galnenia_id")) : "{}";
        else if (path.equals("/api/checkMigrationCode")) body = "{\"migration_check_result_code\":\"" + (!account ? 30000 : migrationCodes.containsKey(String.valueOf(p.get("migration_code"))) ? 0 : 10001) + "\"}";
        else if (path.equals("/api/getCharacterNames")) body = account ? characterNames(p.get("galnenia_id")) : "{}";
        else if (path.equals("/information")) body = notices(query(ex));
        else if (path.equals("/shop.php")) body = shop(query(ex));
        else if (path.equals("/ihan_policy")) body = "<html><body><p>Reports: what is sent and how it is handled.</p></body></html>";
        else if (name.equals("resourceurl")) {
            String[] host = ex.getRequestHeaders().getFirst("Host").split(":");
            body = "releaseDomain=" + host[0] + "\nreleasePort=" + (host.length > 1 ? host[1] : "80") + "\n";
        } else if (name.equals("update.php")) body = latestVersion + "\n";
        else if (name.equals("size.php")) body = size(ex.getRequestURI().getQuery()) + "\n";
        else if (name.equals("gameSettings")) body = lines(gameSettings);
        else if (name.equals("LoginServerSettings.dat")) body = loginServers();
        else body = null;
        byte[] out = name.endsWith(".zip") ? zip(name) : body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (name.equals(failing)) out = new byte[0];
        ex.sendResponseHeaders(name.equals(failing) || body == null && !name.endsWith(".zip") ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) == null || p.get(k).isEmpty()) return true;
        return false;
    }

    /**
     * A data zip, its comment the resources' version (VERSION=n): the game's data is not part of this project. app.zip holds
     * info.dat, the resources' version (VERSION=n) that the client compares and the zip reader checks the zips against. A field's zip (field_N.zip) holds the
     * height map of its areas, field_I.bmp for area N + I (flat ground everywhere but the walls); an island pack (land/pack_N.zip) its island's
     * flat height map; motion.zip the emotes; setting.zip the server's
     * settings (serverSettings); ui.zip the island tools' icons; bin.zip the safe areas (the save point's town); every other zip is empty.
     */
    private byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setComment("VERSION=" + resourceVersion);
            if (name.equals("app.zip")) {
                zip.putNextEntry(new ZipEntry("info.dat"));
                zip.write(("VERSION=" + resourceVersion + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (name.matches("field_\\d+\\.zip")) {
                BufferedImage height = flat(128);
                for (int[] wall : walls) height.getRaster().setSample(wall[0], wall[1], 0, 0);
                for (int area = 0; area < 100; area++) {
                    zip.putNextEntry(new ZipEntry("field_" + area + ".bmp"));
                    ImageIO.write(height, "bmp", zip);
                }
            } else if (name.matches("pack_\\d+\\.zip")) {
                // An island pack's land (IslandManager's scene of an island item: pack_N/field_K.bmp, the kind K 0, as the
                // client reads no kind from an island item's record), its ground at the bottom (0.1 high), where the island
                // server stand-in puts what it places (height 0).
                zip.putNextEntry(new ZipEntry(name.replace(".zip", "/field_0.bmp")));
                ImageIO.write(flat(255), "bmp", zip);
            } else if (name.equals("motion.zip")) {
                zip.putNextEntry(new ZipEntry("emotion.dat"));
                zip.write(emotions().getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("ui.zip")) {
                // Plain placeholder icons of the island tools (MenuSlot type 7: IconCache.getIslandIcon).
                for (int tool = 1; tool <= 9; tool++) {
                    zip.putNextEntry(new ZipEntry("ui/island/island_" + tool + ".dat"));
                    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", zip);
                }
            } else if (name.equals("setting.zip")) {
                // The server's settings file (plain key=value lines, as GameSettings.loadGameSettings reads it).
                zip.putNextEntry(new ZipEntry("setting.txt"));
                zip.write(lines(serverSettings).getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("bin.zip")) {
                // The safe-area table (FieldMapManager.loadStaticTables): the save point's town, its line encrypted with the run's data key as the game reads it.
                zip.putNextEntry(new ZipEntry("bin/SafeArea.dat"));
                zip.write((new AesCipher().encrypt(String.valueOf(com.galnenia.iruna_alpha.Native.CharacterServer.SAVE_AREA)) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** A flat height map: 128 x 128 cells, each of the value given (the height is (256 - value) / 10). */
    private static BufferedImage flat(int value) {
        BufferedImage height = new BufferedImage(128, 128, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 128; x++) for (int y = 0; y < 128; y++) height.getRaster().setSample(x, y, 0, value);
        return height;
    }

    /**
     * The avatar's emotes (motion.zip's emotion.dat), one line each encrypted with the run's data key as
     * MotionManager reads them: three emotes on built-in emotion motions 10 to 12 (group 0, motion N at index N,
     * none of the numbers the code plays itself), free to all (seal -1); the third one loops.
     */
    private static String emotions() {
        String[] plain = {"emotionFileList=0", "emotionFileAndIDPairList=10:0:10,11:0:11,12:0:12",
                "shortcutEmotionID=0", "animationOrder=10", "shortcutIconID=0", "shortcutEmotionName=Wave", "shortcutName=Wave",
                "emotionComment=Waving", "sealID=-1", "DATA_END",
                "shortcutEmotionID=1", "animationOrder=11", "shortcutIconID=1", "shortcutEmotionName=Bow", "shortcutName=Bow",
                "emotionComment=Bowing", "sealID=-1", "DATA_END",
                "shortcutEmotionID=2", "animationOrder=12[LOOP]", "shortcutIconID=2", "shortcutEmotionName=Dance", "shortcutName=Dance",
                "emotionComment=Dancing", "sealID=-1", "DATA_END"};
        AesCipher cipher = new AesCipher();
        StringBuilder lines = new StringBuilder();
        for (String line : plain) lines.append(cipher.encrypt(line)).append('\n');
        return lines.toString();
    }

    /** A new device transfer code for the account (7 letters and digits), good for a week. */
    private String issueMigrationCode(String account) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder code = new StringBuilder();
        while (code.length() < 7) code.append(letters.charAt(random.nextInt(letters.length())));
        migrationCodes.put(code.toString(), account);
        String limit = java.time.LocalDateTime.now().plusDays(7).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        return "{\"migration_code\":\"" + code + "\",\"limit_dt\":\"" + limit + "\"}";
    }

    /** The account's character on each world (its first on that world's game servers; null for none), as the site knows them. */
    private static String characterNames(String account) {
        StringBuilder worlds = new StringBuilder("{");
        for (int world = 1; world <= 3; world++) {
            String name = com.galnenia.iruna_alpha.Native.CharacterServer.firstName(account, LOGIN_PORT + 100 * world);
            worlds.append(world > 1 ? "," : "").append("\"w").append(world).append("\":{\"world_name\":\"World ").append(world)
                    .append("\",\"chara_name\":").append(name == null ? "null" : "\"" + name + "\"").append("}");
        }
        return worlds.append("}").toString();
    }

    /** The parameters of a page asked for (its query). */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The information page: the newest "num" notices, newest first. */
    private String notices(Map<String, String> q) {
        int num = q.containsKey("num") ? Integer.parseInt(q.get("num")) : notices.size();
        StringBuilder page = new StringBuilder("<html><body><ul>");
        for (int i = notices.size() - 1; i >= Math.max(0, notices.size() - num); i--) page.append("<li>").append(notices.get(i)).append("</li>");
        return page.append("</ul></body></html>").toString();
    }

    /** The shop (shop.php): its login page signs in the account sent (a, with its token s) and lists the coin packs, each
     * with its payment link (the store's product, paid once); the other pages need no account. */
    private static String shop(Map<String, String> q) {
        if (!"login".equals(q.get("act"))) return "<html><body><p>Shop: " + q.get("act") + "</p></body></html>";
        if (missing(q, "a", "s")) return "<html><body><p>Not logged in.</p></body></html>";
        StringBuilder page = new StringBuilder("<html><body><p>Shop: logged in as " + q.get("a") + ".</p><ul>");
        for (int coins : new int[] {100, 500, 1000}) page.append("<li><a href=\"asobimopayment://coin_").append(coins).append(":onetime_payment\">").append(coins).append(" coins</a></li>");
        return page.append("</ul></body></html>").toString();
    }

    /** Settings as key=value lines. */
    private static String lines(Map<String, String> settings) {
        StringBuilder lines = new StringBuilder();
        settings.forEach((key, value) -> lines.append(key).append('=').append(value).append('\n'));
        return lines.toString();
    }

    /** The total size of the data zips named in "files=a.zip;b.zip;". */
    private int size(String query) throws IOException {
        int size = 0;
        for (String file : query == null ? new String[0] : query.replaceFirst("^files=", "").split(";")) {
            if (!file.isEmpty()) size += zip(file.substring(file.lastIndexOf('/') + 1)).length;
        }
        return size;
    }

    /** The account's paid courses: none is paid (no purchase is made here). */
    private static String courses() {
        StringBuilder list = new StringBuilder("[");
        for (String course : new String[] {"course300", "course400", "course500"}) {
            list.append(list.length() > 1 ? "," : "").append("{\"status\":false,\"course_type\":\"").append(course).append("\"}");
        }
        return list.append("]").toString();
    }

    /** One login server a world on this machine, each line encrypted with the run's data key as the game reads it. */
    private static String loginServers() {
        AesCipher cipher = new AesCipher();
        StringBuilder lines = new StringBuilder();
        for (int world = 1; world <= 3; world++) {
            lines.append(cipher.encrypt("ReleaseLoginServerIP_World" + world + "=127.0.0.1")).append('\n');
            lines.append(cipher.encrypt("ReleaseLoginPort_World" + world + "=" + (LOGIN_PORT + 100 * world))).append('\n');
        }
        return lines.toString();
    }
}
