package com.galnenia.iruna_alpha.settings;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.HudMenu;
import com.galnenia.iruna_alpha.Menu.RecycleManager;
import com.galnenia.iruna_alpha.Menu.ShortcutMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.Scene.SceneChangeEvent;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class GameSettings {
   private static String preReleaseLoginServerIp;
   private static int preReleaseLoginPort;
   public static int loginMode = 0;
   public static String webBaseUrl = new String();
   public static boolean settingsLoaded = false;
   public static String pendingMessage = "";
   /**
    * The names are looked up once, when the class is first initialized, so a later change of
    * language does not refresh them. The position in this array is the job index used by every
    * list below; with 41 entries the valid indexes run from 0 to 40.
    */
   public static final String[] jobNames = new String[]{
      ISFramework.getLocalizedString("adventurers"),
      ISFramework.getLocalizedString("pre_warrior"),
      ISFramework.getLocalizedString("pre_witch"),
      ISFramework.getLocalizedString("warrior"),
      ISFramework.getLocalizedString("witch"),
      ISFramework.getLocalizedString("pre_knight"),
      ISFramework.getLocalizedString("pre_wizard"),
      ISFramework.getLocalizedString("pre_hunter"),
      ISFramework.getLocalizedString("pre_cleric"),
      ISFramework.getLocalizedString("knight"),
      ISFramework.getLocalizedString("wizard"),
      ISFramework.getLocalizedString("hunter"),
      ISFramework.getLocalizedString("cleric"),
      ISFramework.getLocalizedString("pre_paladin"),
      ISFramework.getLocalizedString("pre_gladiator"),
      ISFramework.getLocalizedString("pre_highwizard"),
      ISFramework.getLocalizedString("pre_enchanter"),
      ISFramework.getLocalizedString("pre_sniper"),
      ISFramework.getLocalizedString("pre_assassin"),
      ISFramework.getLocalizedString("pre_bishop"),
      ISFramework.getLocalizedString("pre_monk"),
      ISFramework.getLocalizedString("paladin"),
      ISFramework.getLocalizedString("gladiator"),
      ISFramework.getLocalizedString("highwizard"),
      ISFramework.getLocalizedString("enchanter"),
      ISFramework.getLocalizedString("sniper"),
      ISFramework.getLocalizedString("assassin"),
      ISFramework.getLocalizedString("bishop"),
      ISFramework.getLocalizedString("monk"),
      ISFramework.getLocalizedString("samurai"),
      ISFramework.getLocalizedString("ninja"),
      ISFramework.getLocalizedString("minstrel"),
      ISFramework.getLocalizedString("pre_beastknight"),
      ISFramework.getLocalizedString("pre_servant"),
      ISFramework.getLocalizedString("pre_summoner"),
      ISFramework.getLocalizedString("pre_necromancer"),
      ISFramework.getLocalizedString("beastknight"),
      ISFramework.getLocalizedString("servant"),
      ISFramework.getLocalizedString("summoner"),
      ISFramework.getLocalizedString("necromancer"),
      ISFramework.getLocalizedString("alchemist")
   };
   // Job lists hold indexes into jobNames
   public static List<Integer> adventurerJobs = Arrays.asList(0);
   /**
    * Together with witchJobs this splits every index from 1 to 40 between the two lists, each
    * index appearing in exactly one of them (20 each); index 0 appears only in adventurerJobs.
    */
   public static List<Integer> warriorJobs = Arrays.asList(1, 3, 5, 7, 9, 11, 13, 14, 17, 18, 21, 22, 25, 26, 29, 31, 32, 34, 36, 38);
   public static List<Integer> witchJobs = Arrays.asList(2, 4, 6, 8, 10, 12, 15, 16, 19, 20, 23, 24, 27, 28, 30, 33, 35, 37, 39, 40);
   /**
    * Each ...Line list is one promotion path in order. For example paladinLine 1, 3, 5, 9, 13, 21
    * reads through jobNames as pre_warrior, warrior, pre_knight, knight, pre_paladin, paladin.
    */
   public static List<Integer> paladinLine = Arrays.asList(1, 3, 5, 9, 13, 21);
   public static List<Integer> sniperLine = Arrays.asList(1, 3, 7, 11, 17, 25);
   public static List<Integer> highWizardLine = Arrays.asList(2, 4, 6, 10, 15, 23);
   public static List<Integer> bishopLine = Arrays.asList(2, 4, 8, 12, 19, 27);
   public static List<Integer> gladiatorLine = Arrays.asList(1, 3, 5, 9, 14, 22);
   public static List<Integer> assassinLine = Arrays.asList(1, 3, 7, 11, 18, 26);
   public static List<Integer> enchanterLine = Arrays.asList(2, 4, 6, 10, 16, 24);
   public static List<Integer> monkLine = Arrays.asList(2, 4, 8, 12, 20, 28);
   /**
    * Each ...Jobs list is the union of three paths that share their first four entries: knightJobs
    * is paladinLine plus gladiatorLine plus beastKnightLine (1, 3, 5, 9 shared, then 13, 14, 21,
    * 22, 32, 36), and hunterJobs, wizardJobs and clericJobs are built from the
    * sniper/assassin/summoner, high wizard/enchanter/necromancer and bishop/monk/servant paths the
    * same way.
    */
   public static List<Integer> knightJobs = Arrays.asList(1, 3, 5, 9, 13, 14, 21, 22, 32, 36);
   public static List<Integer> hunterJobs = Arrays.asList(1, 3, 7, 11, 17, 18, 25, 26, 34, 38);
   public static List<Integer> wizardJobs = Arrays.asList(2, 4, 6, 10, 15, 16, 23, 24, 35, 39);
   public static List<Integer> clericJobs = Arrays.asList(2, 4, 8, 12, 19, 20, 27, 28, 33, 37);
   public static List<Integer> beastKnightLine = Arrays.asList(1, 3, 5, 9, 32, 36);
   public static List<Integer> servantLine = Arrays.asList(2, 4, 8, 12, 33, 37);
   public static List<Integer> summonerLine = Arrays.asList(1, 3, 7, 11, 34, 38);
   public static List<Integer> necromancerLine = Arrays.asList(2, 4, 6, 10, 35, 39);
   /**
    * Upper bound, exclusive, of the default open range in isAreaOpen: with 5200, an area id from
    * 100 to 5199 that is on no exception list counts as open. The ReleaseAreaCap key in the
    * settings archive replaces it.
    */
   public static int releaseAreaCap = 5200;
   public static int debugAreaCap = 12000;
   /**
    * Returned by getMissionCap and replaced by the ReleaseMissionCap key; the debug counterpart is
    * parsed from DebugMissionCap as well.
    */
   public static int releaseMissionCap = 35;
   public static int debugMissionCap = 60;
   /**
    * Open and close exception lists that isAreaOpen consults. The constructor creates both
    * holders, and each loadGameSettings pass that finds a non-empty settings entry empties them
    * before refilling.
    */
   public static ListHolder releaseAreaExceptions = null;
   public static ListHolder debugAreaExceptions = null;
   public static Vector<StatusHolder> itemUseScriptAccessories = null;
   /**
    * Threshold for isDrawableArea: with the default of 100000, area ids at or above it are
    * adjusted unless listed in adjustMapDrawExceptions. AdjustMapDrawPositionArea in the settings
    * archive replaces it.
    */
   public static int adjustMapDrawPositionArea = 100000;
   public static Vector<Integer> adjustMapDrawExceptions = null;
   public static Vector<Integer[]> specifyAdjustMapDrawRanges = null;
   public static Vector<Integer[]> adjustScriptPlayerPositionRanges = null;
   public static Vector<Integer[]> fixScriptLogColorRanges = null;
   public static Vector<Integer[]> updatePosServerMonsterRanges = null;
   public static Vector<Integer> waitKillMonsterAreas = null;
   public static Vector<Integer> objectAlphaAreas = null;
   private static Vector<Integer> drawMonsterAfterFieldAreas = null;
   public static Vector<Integer> dontExecuteScriptWhileStunnedAreas = null;
   private static Vector<Integer> drawPetBeforeFieldAreas = null;
   private static Vector<Integer> enabledStanAreas = null;
   public static Vector<Integer> sealFoodIds = null;
   public static Vector<Integer[]> fixHmapBoxRanges = null;
   public static Vector<Integer[]> fixSetHmapRanges = null;
   /**
    * These three limits are replaced from the settings archive only while
    * GameConfig.isUseNewLoginLimit is 1 at the moment their line is read.
    */
   public static int loginMaxPopulation = 950;
   public static int loginFreeRatio = 60;
   public static int loginChargedRatio = 90;
   /**
    * One-based world number: getLoginServerHost and getLoginServerPort subtract one to index the
    * three per-world arrays, so only the values 1 to 3 select a slot.
    */
   private static int worldIndex = 1;
   private static String loginServerIpMain = "";
   private static int loginPortMain = 0;
   private static String loginServerIpSub = "";
   private static int loginPortSub = 0;
   private static String debugLoginServerIpMain = "";
   private static int debugLoginPortMain = 0;
   private static String debugLoginServerIpSub = "";
   private static int debugLoginPortSub = 0;
   /**
    * Three slots each, one per world, allocated afresh by parseWorldLoginServers. They stay null
    * until loadLoginServerAddress has parsed a settings file, and a world missing from that file
    * leaves null or 0 in its slot.
    */
   private static String[] releaseLoginServerIps = null;
   private static int[] releaseLoginPorts = null;
   private static String[] preReleaseLoginServerIps = null;
   private static int[] preReleaseLoginPorts = null;
   public static String blogUrl = "http://android.gamesite.example/blog/";
   private static String domainKey = "game1.partner.example";
   public static int checkMode = 0;
   /**
    * Emptied at the start of every loadLoginServerAddress call, so it keeps a value only if the
    * latest login settings file carries CheckURL.
    */
   public static String checkUrl = "";
   /**
    * Default storage limit; the StorageMax key replaces it only while GameConfig.storageMaxEnabled
    * is 1.
    */
   public static int storageMax = 10;
   /**
    * Host and port behind getServerHost and so behind every URL built from it. The constructor
    * replaces these defaults from a system property, and loadResourceUrl may replace them again
    * from the server.
    */
   private static String resourceDomain = "server00.gamesite.example";
   private static String serverDomain = "server02.gamesite.example";
   private static int resourcePort = 29358;
   /**
    * Created during static initialization at this point in the field order. Fields declared above
    * already hold their initial values when the constructor runs, and fields declared below are
    * assigned only after it returns, so the constructor may only set fields that come earlier in
    * the class, or its writes would be overwritten.
    */
   private static GameSettings instance = new GameSettings();
   public static String updateUrl = "";
   public static Vector<String> webviewWhiteList = null;
   public static int resetCounter = 0;
   /**
    * Set once all seventeen database steps in loadDatabases succeed, after which loadDatabases
    * returns 0 without loading again; setSqlLoaded(false) makes the next call reload everything.
    */
   static boolean sqlLoaded = false;
   /**
    * One-way switch: disableUpdateCheck clears it, and nothing in this class sets it back to true.
    */
   private static boolean updateCheckEnabled = true;
   public static String englishChangeUri = "";
   /**
    * Recipe ids checked by isSealRecipe; each sealRecipe line in the settings archive replaces the
    * whole list.
    */
   private static ArrayList<Integer> sealRecipeIds = new ArrayList<>();
   /**
    * Character creation counts with built-in defaults, each replaced by the matching key in the
    * settings archive. bodyCount and hatCount also set how many body and hat archives
    * getDownloadList appends, and envEffectCount comes from the server settings instead.
    */
   private static int hairModelCount = 10;
   private static int hairColorCount = 14;
   private static int faceTexCount = 14;
   private static int bodyCount = 5;
   private static int hatCount = 4;
   private static int envEffectCount = 1;
   /**
    * Cache filled lazily by getHatDataRanges, keyed by hat archive index.
    */
   private static HashMap<Integer, PointPair> hatDataRanges = new HashMap<>();
   /**
    * Rebuilt from scratch on every hasCheatTool call, so names the server added last time do not
    * pile up.
    */
   static ArrayList<String> cheatPackages = new ArrayList<>();
   /**
    * Bit sets read by the predicates further down: bits 0x02, 0x04 and 0x08 together, plus 0x20
    * and 0x40 on their own.
    */
   private short statusFlags = 0;
   private short statusFlags2 = 0;
   private ScreenState state = ScreenState.STATE_NONE;
   private int counter = 0;
   /**
    * Stays -1 until fetchAccountId runs. Values above 110000 count as premium in canAccess and
    * isPremiumBound, so 110001 passes and 110000 does not.
    */
   int accountId = -1;
   String accountName = "";
   /**
    * A value of 1 grants the same access in canAccess as an account id above 110000.
    */
   private int premiumFlag = 0;
   public boolean canConnect = true;
   /**
    * Used as a first-in, first-out queue: addEvent appends, peekEvent reads index 0 and
    * removeFirstEvent drops it, while the remove...By methods delete matching entries anywhere in
    * it.
    */
   public Vector<ItemInfo> events;

   /**
    * Runs exactly once, from the static instance field. Creating every area and range vector here
    * means the parsers and most predicates can assume the collections exist; sealFoodIds is the
    * exception and is created by loadSealFoodList.
    */
   private GameSettings() {
      // A game.web.server system property, when present, replaces the built-in default web base
      // address.
      webBaseUrl = System.getProperty("game.web.server", "http://th.onlinegame.example/");
      this.events = new Vector<>();
      releaseAreaExceptions = new ListHolder(this);
      debugAreaExceptions = new ListHolder(this);
      (itemUseScriptAccessories = new Vector<>()).clear();
      (adjustMapDrawExceptions = new Vector<>()).clear();
      (specifyAdjustMapDrawRanges = new Vector<>()).clear();
      (adjustScriptPlayerPositionRanges = new Vector<>()).clear();
      (fixScriptLogColorRanges = new Vector<>()).clear();
      (updatePosServerMonsterRanges = new Vector<>()).clear();
      (waitKillMonsterAreas = new Vector<>()).clear();
      (objectAlphaAreas = new Vector<>()).clear();
      (drawMonsterAfterFieldAreas = new Vector<>()).clear();
      (dontExecuteScriptWhileStunnedAreas = new Vector<>()).clear();
      (drawPetBeforeFieldAreas = new Vector<>()).clear();
      (enabledStanAreas = new Vector<>()).clear();
      (fixHmapBoxRanges = new Vector<>()).clear();
      (fixSetHmapRanges = new Vector<>()).clear();
      // The value must have the form host:port. Without a colon the [1] index throws, and since
      // this runs in the static initializer, initializing the class fails. The default carries
      // port 80, so resourcePort ends up 80 rather than its field default.
      String resourceServer = System.getProperty("game.resource.server", "th.resource.onlinegame.example:80");
      resourceDomain = resourceServer.split(":")[0];
      resourcePort = Integer.parseInt(resourceServer.split(":")[1]);
      serverDomain = "server00.gamesite.example";
   }

   /**
    * Reads the first line of update.php under the resource host and region; a body of 42 returns
    * 42. URI, protocol and I/O failures are reported and leave 0, while a body that is not an
    * integer, including an empty one where readLine gives null, logs the raw line and returns -1,
    * so a caller can tell no answer apart from a bad answer.
    */
   public static int fetchUpdateVersion() {
      int version = 0;
      String line = "";

      DefaultHttpClient client = new DefaultHttpClient();
      try {
         HttpGet get = new HttpGet();
         String url = "http://" + getServerHost() + getRegionCode() + "/update.php";
         get.setURI(new URI(url));
         InputStream content = client.execute(get).getEntity().getContent();
         line = new BufferedReader(new InputStreamReader(content, "UTF-8")).readLine();
         version = Integer.parseInt(line);
      } catch (URISyntaxException e) {
         CrashReporter.reportException(e);
      } catch (ClientProtocolException e) {
         CrashReporter.reportException(e);
      } catch (IOException e) {
         CrashReporter.reportException(e);
      } catch (Exception e) {
         NativeConnection.addLog(line);
         version = -1;
      } finally {
         // Runs on every path, including the early exceptions, so the client's connections are
         // released whichever value is returned.
         client.getConnectionManager().shutdown();
      }

      return version;
   }

   /**
    * Unlike the other fetches, this one uses a fixed absolute address rather than getServerHost.
    * The first line must be a JSON object, and its update_time string is returned; any failure,
    * including a missing key, is reported and leaves null.
    */
   public static String fetchUpdateTime() {
      String updateTime = null;

      DefaultHttpClient client = new DefaultHttpClient();
      try {
         HttpGet get = new HttpGet();
         get.setURI(new URI("http://th.onlinegame.example/api/getInformation?platform_code=android"));
         InputStream content = client.execute(get).getEntity().getContent();
         String line = new BufferedReader(new InputStreamReader(content, "UTF-8")).readLine();
         updateTime = new JSONObject(line).getString("update_time");
      } catch (URISyntaxException e) {
         CrashReporter.reportException(e);
      } catch (ClientProtocolException e) {
         CrashReporter.reportException(e);
      } catch (IOException e) {
         CrashReporter.reportException(e);
      } catch (Exception e) {
         CrashReporter.reportException(e);
      } finally {
         client.getConnectionManager().shutdown();
      }

      return updateTime;
   }

   public static void disableUpdateCheck() {
      updateCheckEnabled = false;
   }

   public static boolean isUpdateCheckEnabled() {
      return updateCheckEnabled;
   }

   public static int getHairModelCount() {
      return hairModelCount;
   }

   public static int getHairColorCount() {
      return hairColorCount;
   }

   public static int getFaceTexCount() {
      return faceTexCount;
   }

   /**
    * Fills the cache only on the first call that finds it empty. If no archive yields a usable
    * range the map stays empty, so the next call scans the archives again.
    */
   public static HashMap<Integer, PointPair> getHatDataRanges() {
      if (hatDataRanges.size() > 0) {
         return hatDataRanges;
      } else {
         for (int index = 0; index < bodyCount; index++) {
            String appData = NativeUnzip.getAppData("avatar/hat_" + index + ".zip", "DATA_RANGE");
            if (appData != null && appData.length() != 0) {
               // A DATA_RANGE value of 3-7 becomes PointPair(3, 7). Values that do not split into
               // exactly two parts are skipped, while parts that are not numbers make parseInt
               // throw out of this method.
               String[] range = appData.split("-");
               // containsKey keeps the first range found for an index if the loop ever meets the
               // same index twice.
               if (range.length == 2 && !hatDataRanges.containsKey(index)) {
                  PointPair pair = new PointPair(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
                  hatDataRanges.put(index, pair);
               }
            }
         }

         return hatDataRanges;
      }
   }

   /**
    * Reads setting.txt from setting.zip and applies each key=value line. Keys are matched mostly
    * by substring (indexOf >= 0), some by prefix (== 0) and a few with equals. Within the long
    * else-if chain the first matching branch wins, so a key that contains another key's name can
    * be caught by the earlier branch. The separate if blocks before and after the chain are each
    * tested independently.
    */
   public static void loadGameSettings() {
      byte[] data = NativeUnzip.getZipedFile("setting.zip", "setting.txt");
      // An empty array means the entry is missing; then nothing runs, not even the clears, so the
      // lists loaded by a previous pass survive.
      if (data.length != 0) {
         // Only these collections are reset. The range vectors and the wait-kill, object-alpha and
         // stunned-area vectors filled further down are not cleared here, so each further call
         // adds to what they already hold.
         releaseAreaExceptions.clear();
         debugAreaExceptions.clear();
         itemUseScriptAccessories.clear();
         adjustMapDrawExceptions.clear();
         drawMonsterAfterFieldAreas.clear();
         drawPetBeforeFieldAreas.clear();
         enabledStanAreas.clear();
         // The text is split on the platform line separator, and the step below drops everything
         // from the first \r in each value; where that separator is \n, files with \n and with
         // \r\n line endings parse the same way.
         String[] lines = new String(data).split(System.getProperty("line.separator"));

         for (int index = 0; index < lines.length; index++) {
            // Each line has its own try, so a bad number abandons only that line. Assignments
            // already made for the same line before the failing parse stay in place, and the next
            // line is read normally.
            try {
               // split drops trailing empty strings, so both a line without '=' and a line such as
               // key= give one element and are skipped. A value that itself contains '=' keeps
               // only its text up to the second '='; EnglishChangeUri is read from the whole line
               // for that reason.
               String[] entry = lines[index].split("=");
               if (entry.length == 1) {
                  continue;
               }

               entry[1] = entry[1].split("\r")[0];
               if (entry[0].indexOf("ReleaseMissionCap") >= 0) {
                  releaseMissionCap = Integer.parseInt(entry[1]);
               }

               if (entry[0].indexOf("DebugMissionCap") >= 0) {
                  debugMissionCap = Integer.parseInt(entry[1]);
               }

               if (entry[0].indexOf("ReleaseAreaCap") >= 0) {
                  releaseAreaCap = Integer.parseInt(entry[1]);
               }

               if (entry[0].indexOf("DebugAreaCap") >= 0) {
                  debugAreaCap = Integer.parseInt(entry[1]);
               }

               // This must come before the block below: the limit flag is tested line by line, so
               // loginMaxPopulation, loginFreeRatio and loginChargedRatio take effect only if a
               // line setting isUseNewLoginLimit to 1 appears before them, or the flag was already
               // 1 from an earlier load.
               if (entry[0].indexOf("isUseNewLoginLimit") >= 0) {
                  GameConfig.isUseNewLoginLimit = Integer.parseInt(entry[1]);
               }

               if (GameConfig.isUseNewLoginLimit == 1) {
                  if (entry[0].indexOf("loginMaxPopulation") >= 0) {
                     loginMaxPopulation = Integer.parseInt(entry[1]);
                  }

                  if (entry[0].indexOf("loginFreeRatio") >= 0) {
                     loginFreeRatio = Integer.parseInt(entry[1]);
                  }

                  if (entry[0].indexOf("loginChargedRatio") >= 0) {
                     loginChargedRatio = Integer.parseInt(entry[1]);
                  }
               }

               // Open exceptions go into pairIds and pairs, close exceptions into extraIds and
               // extras. isAreaOpen checks the close lists first, so an area listed in both counts
               // as closed.
               if (entry[0].indexOf("ReleaseOpenAreaExceptional") >= 0) {
                  parseIdAndRanges(entry[1], releaseAreaExceptions.pairIds, releaseAreaExceptions.pairs);
               }

               if (entry[0].indexOf("ReleaseCloseAreaExceptional") >= 0) {
                  parseIdAndRanges(entry[1], releaseAreaExceptions.extraIds, releaseAreaExceptions.extras);
               }

               if (entry[0].indexOf("DebugOpenAreaExceptional") >= 0) {
                  parseIdAndRanges(entry[1], debugAreaExceptions.pairIds, debugAreaExceptions.pairs);
               }

               if (entry[0].indexOf("DebugCloseAreaExceptional") >= 0) {
                  parseIdAndRanges(entry[1], debugAreaExceptions.extraIds, debugAreaExceptions.extras);
               }

               // These range lists are appended to and never cleared by this method; see
               // parseRangeList for the accepted item formats.
               if (entry[0].indexOf("fixHmapBoxArea") >= 0) {
                  String value = entry[1];
                  parseRangeList(fixHmapBoxRanges, value);
               }

               if (entry[0].indexOf("fixSetHmapArea") >= 0) {
                  String value = entry[1];
                  parseRangeList(fixSetHmapRanges, value);
               }

               // equals rather than indexOf, so only a key spelled exactly this way matches.
               if (entry[0].equals("isUseFixedCramItem")) {
                  GameConfig.isUseFixedCramItem = parseFlag(entry[1]);
               }

               // storageMaxEnabled is set by loadGameSettingsFromServer from
               // isUseStorageExtension, so StorageMax is ignored unless that server load ran first
               // with the flag at 1.
               if (GameConfig.storageMaxEnabled == 1 && entry[0].indexOf("StorageMax") >= 0) {
                  storageMax = Integer.parseInt(entry[1]);
               }

               // The second test keeps isUseGuildSkillGuildStorage, which contains
               // isUseGuildSkill, out of this branch. Example: isUseGuildSkillGuildStorage=1 fails
               // this test and every later one until its own branch, which sets
               // guildStorageEnabled to 1 and leaves guildFeatureFlag untouched.
               if (entry[0].indexOf("isUseGuildSkill") >= 0 && entry[0].indexOf("isUseGuildSkillGuildStorage") < 0) {
                  GameConfig.guildFeatureFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseProductionSkill") >= 0) {
                  GameConfig.isUseProductionSkill = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseProductionCook") >= 0) {
                  GameConfig.skillFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseStamp") >= 0) {
                  GameConfig.isUseStamp = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandFlg") >= 0) {
                  GameConfig.islandEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isPetFlg") >= 0) {
                  GameConfig.petEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseNewChatLog") >= 0) {
                  GameConfig.chatHistoryEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isMaxLogNumberLineFlg") >= 0) {
                  GameConfig.isMaxLogNumberLineFlg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandMenusubFlg_B") >= 0) {
                  GameConfig.isIslandMenusubFlg_B = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandPetFlg") >= 0) {
                  GameConfig.petMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseGuildSkill") >= 0 && entry[0].indexOf("isUseGuildSkillGuildStorage") < 0) {
                  GameConfig.guildFeatureFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseGuildSkillGuildStorage") >= 0) {
                  GameConfig.guildStorageEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandPetStorage") >= 0) {
                  GameConfig.petStorageEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isTerminate") >= 0) {
                  GameConfig.isTerminate = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isShortCutTypeSystem") >= 0) {
                  GameConfig.systemShortcutEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isCultivationFlg") >= 0) {
                  // A chained assignment gives all three fields the same parsed value; the other
                  // chained branches in this method behave the same way.
                  GameConfig.cultivationEnabled = GameConfig.cultivationMode = GameConfig.harvestEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseSkipScriptPlayerMove") >= 0) {
                  GameConfig.isUseSkipScriptPlayerMove = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseSkipEmotion") >= 0) {
                  GameConfig.isUseSkipEmotion = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isAntibotFlg") >= 0) {
                  GameConfig.isAntibotFlg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("is_Monster_tage_loose") >= 0) {
                  GameConfig.targetRule = GameConfig.targetingMode = GameConfig.targetRuleMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isSkilledAtkWaitFlg") >= 0) {
                  GameConfig.isSkilledAtkWaitFlg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isTreasure_flg") >= 0) {
                  GameConfig.treasureFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseMissionAssistMarker") >= 0) {
                  GameConfig.missionAssistFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isStarSkillOpenFlg") >= 0) {
                  GameConfig.isStarSkillOpenFlg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandOthers_flg") >= 0) {
                  GameConfig.anotherIslandEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("WaitKillMonsterArea") >= 0) {
                  parseWaitKillMonsterArea(entry[1]);
               } else if (entry[0].indexOf("isSendDrawPartySettingsToServer") >= 0) {
                  GameConfig.drawPartyEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isContinuityEffectTime") >= 0) {
                  GameConfig.isContinuityEffectTime = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isAnimationWhenEffectIsNotAlive") >= 0) {
                  GameConfig.motionAlwaysUpdate = parseFlag(entry[1]);
               } else if (entry[0].indexOf("setObjectAlphaArea") >= 0) {
                  parseObjectAlphaArea(entry[1]);
               } else if (entry[0].indexOf("isEquipCombined") >= 0) {
                  GameConfig.introMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isStallOpen") >= 0) {
                  GameConfig.stallEnabled = GameConfig.stallFeatureOpen = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseNewExecuteScriptID") >= 0) {
                  GameConfig.isUseNewExecuteScriptID = parseFlag(entry[1]);
               } else if (entry[0].indexOf("WorldOpen") >= 0) {
                  GameConfig.thirdWorldOpen = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isWorldSelectEnable") >= 0) {
                  GameConfig.isWorldSelectEnable = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixEquipWhenBroken") >= 0) {
                  GameConfig.isFixEquipWhenBroken = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isNotSendAvilScData_flg") >= 0) {
                  GameConfig.isNotSendAvilScData_flg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isDeleteFileWhenMapBitIsNull") >= 0) {
                  GameConfig.isDeleteFileWhenMapBitIsNull = parseFlag(entry[1]);
               } else if (entry[0].indexOf("chargeThrough") >= 0) {
                  GameConfig.chargeThrough = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseloadD4DZipWithObjectID") >= 0) {
                  GameConfig.frameEffectIdMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isAutoJoinChannelWhenFull") >= 0) {
                  GameConfig.redirectWhenFull = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isMagicalCookei") >= 0) {
                  GameConfig.isMagicalCookei = parseFlag(entry[1]);
               } else if (entry[0].indexOf("sealRecipe") >= 0) {
                  // The list is cleared before the ids are parsed, so a bad id throws after the
                  // clear and leaves only the ids parsed before it.
                  String[] recipeIds = entry[1].split(",");
                  sealRecipeIds.clear();

                  for (int recipe = 0; recipe < recipeIds.length; recipe++) {
                     sealRecipeIds.add(Integer.parseInt(recipeIds[recipe]));
                  }
               } else if (entry[0].indexOf("drawMonsterAfterfieldB") >= 0) {
                  parseDrawMonsterAfterField(entry[1]);
               } else if (entry[0].indexOf("drawPetBeforeFieldB") >= 0) {
                  parseDrawPetBeforeField(entry[1]);
               } else if (entry[0].indexOf("enabledStanArea") >= 0) {
                  parseEnabledStanArea(entry[1]);
               } else if (entry[0].indexOf("isCammonPet") >= 0) {
                  GameConfig.isCammonPet = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandEgg_flg") >= 0) {
                  GameConfig.isIslandEgg_flg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("dontExecuteScriptWhileStunned") >= 0) {
                  parseDontExecuteWhileStunned(entry[1]);
               } else if (entry[0].indexOf("isPetSkillFlg") >= 0) {
                  GameConfig.usePetSkillDb = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isPetSkillLearn") >= 0) {
                  GameConfig.petLearnFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isPetSkillForget") >= 0) {
                  GameConfig.petForgetFlag = GameConfig.petForgetEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandPoint") >= 0) {
                  GameConfig.isIslandPoint = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isGroupChat") >= 0) {
                  GameConfig.groupChatEnabled = GameConfig.useGroupChat = GameConfig.groupEnabled = GameConfig.groupFeature = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isSkillExerciseNew") >= 0) {
                  GameConfig.skillExerciseNew = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isShopImprove") >= 0) {
                  GameConfig.isShopImprove = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isShopBack") >= 0) {
                  GameConfig.isShopBack = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isHateBar") >= 0) {
                  GameConfig.isHateBar = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandPetSynthesize") >= 0) {
                  GameConfig.petMixFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isApostoria") >= 0) {
                  GameConfig.igniteMode = GameConfig.serverMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseNewBuffView") >= 0) {
                  GameConfig.isUseNewBuffView = parseFlag(entry[1]);
               } else if (entry[0].indexOf("islandSettingInfo") >= 0) {
                  GameConfig.islandSettingInfo = GameConfig.landSettingsEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isSystemSettingSPbuffDrawf") >= 0) {
                  GameConfig.specialBuffMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isStatusImprove") >= 0) {
                  GameConfig.isStatusImprove = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isResetScriptInterval") >= 0) {
                  GameConfig.isResetScriptInterval = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseServerBonusStatus") >= 0) {
                  GameConfig.bonusStatusEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("SecondroupChat") >= 0) {
                  GameConfig.secondroupChat = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandPetRename") >= 0) {
                  GameConfig.petRenameFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isArucristaChange") >= 0) {
                  GameConfig.isArucristaChange = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isMailItemArucrista") >= 0) {
                  GameConfig.isMailItemArucrista = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isNewJobCheck") >= 0) {
                  GameConfig.isNewJobCheck = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isRecycle") == 0) {
                  GameConfig.recycleEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isProductionNewBonus") == 0) {
                  GameConfig.bonusMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("bitchecklog") == 0) {
                  GameConfig.bitchecklog = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseEnglishBuffView") == 0) {
                  GameConfig.englishLayout = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixLionRoaringRange") == 0) {
                  GameConfig.isFixLionRoaringRange = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isCancelCourseLimit") == 0) {
                  // Inverted on purpose by the subtraction: isCancelCourseLimit=1 gives
                  // loginRestricted 0, which makes canAccess pass for every account, and 0 gives
                  // 1.
                  GameConfig.loginRestricted = 1 - parseFlag(entry[1]);
               } else if (entry[0].indexOf("isHateLogical") == 0) {
                  GameConfig.hateLogicFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixScriptCameraPosition") == 0) {
                  GameConfig.isFixScriptCameraPosition = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixMenuBuffViewScrollPosition") == 0) {
                  GameConfig.isFixMenuBuffViewScrollPosition = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isChangeWildPet") == 0) {
                  GameConfig.wildPetEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("RECYCLE_ITEM") == 0) {
                  // Exactly the first two comma-separated ids are used. Fewer than two makes
                  // itemIds[1] throw, which drops the line, and any ids after the second are
                  // ignored.
                  String[] itemIds = entry[1].split(",");
                  RecycleManager.instance.setSelectedItemIds(new int[]{Integer.parseInt(itemIds[0]), Integer.parseInt(itemIds[1])});
               } else if (entry[0].indexOf("isUseProductionAdjustment") == 0) {
                  GameConfig.isUseProductionAdjustment = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandPetHouse") == 0) {
                  GameConfig.petHouseEnabled = GameConfig.petHouseMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isVendorSearch") == 0) {
                  GameConfig.vendorSearchEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("useNewCharacterScene") == 0) {
                  GameConfig.useNewCharacterScene = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixTsubameGaeshiLog") == 0) {
                  GameConfig.isFixTsubameGaeshiLog = GameConfig.messageMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("lostColosseoTempestValue") == 0) {
                  GameConfig.lostColosseoTempestValue = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isShop_BuybackFlg") == 0) {
                  GameConfig.isShop_BuybackFlg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isSecondVendorSearch") == 0) {
                  GameConfig.isSecondVendorSearch = GameConfig.localItemSearch = parseFlag(entry[1]);
               } else if (entry[0].indexOf("VendorSearchUseListType") == 0) {
                  GameConfig.VendorSearchUseListType = GameConfig.useStallWhiteList = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandCameraAngleChange") == 0) {
                  GameConfig.cameraTiltMode = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixKnightGeshBuffTime") == 0) {
                  GameConfig.isFixKnightGeshBuffTime = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isPetHouseChangeHeightFlg") == 0) {
                  GameConfig.isPetHouseChangeHeightFlg = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isSkillComWaitFlag") == 0) {
                  GameConfig.isSkillComWaitFlag = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isFixHeightMapOnlyWidth") == 0) {
                  GameConfig.readBitmapHeight = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isIslandObjectRestore") == 0) {
                  GameConfig.isIslandObjectRestore = parseFlag(entry[1]);
               } else if (entry[0].indexOf("labyrinthOpenFloor") == 0) {
                  // parseFlag returns any integer unchanged, so a count such as
                  // labyrinthOpenFloor=12 sets maxFloor to 12, not just 0 or 1.
                  GameConfig.maxFloor = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isDownLoadSizeFromZip") == 0) {
                  GameConfig.isDownLoadSizeFromZip = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isPetHouseNamingFlg") == 0) {
                  GameConfig.petNamingEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseLevelUpCongratulateDialog") == 0) {
                  GameConfig.isUseLevelUpCongratulateDialog = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseDoubleCheckResources") == 0) {
                  GameConfig.resourceCheck = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isShortCutTypeCommunity") == 0) {
                  GameConfig.communityShortcutEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isCelestialSphereObjNotMove") == 0) {
                  GameConfig.celestialSphereEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseMoveBetweenPlayerIslandMenu") == 0) {
                  GameConfig.islandMoveEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isUseIslandBlackList") == 0) {
                  GameConfig.islandBlacklistEnabled = GameConfig.blacklistEnabled = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isZoomUp_Flg") == 0) {
                  GameConfig.isZoomUp_Flg = GameConfig.customMinZoom = GameConfig.minZoomOverride = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isZoomUp_Num") == 0) {
                  GameConfig.isZoomUp_Num = parseFlag(entry[1]);
               } else if (entry[0].indexOf("isZoomUp_Near") == 0) {
                  GameConfig.minZoomTenths = GameConfig.isZoomUp_Near = parseFlag(entry[1]);
               } else if (entry[0].indexOf("tutorialDisableMenu") == 0) {
                  GameConfig.tutorialDisableMenu = parseFlag(entry[1]);
               }

               // A separate chain, so these count keys are tested even when the line already
               // matched a branch above. bodyCount and hatCount set how many body and hat archives
               // getDownloadList adds.
               if (entry[0].indexOf("hairModelCount") >= 0) {
                  hairModelCount = Integer.parseInt(entry[1]);
               } else if (entry[0].indexOf("hairColorCount") >= 0) {
                  hairColorCount = Integer.parseInt(entry[1]);
               } else if (entry[0].indexOf("faceTexCount") >= 0) {
                  faceTexCount = Integer.parseInt(entry[1]);
               } else if (entry[0].indexOf("loadBodyCount") >= 0) {
                  bodyCount = Integer.parseInt(entry[1]);
               } else if (entry[0].indexOf("loadHatCount") >= 0) {
                  hatCount = Integer.parseInt(entry[1]);
               }

               // The key is matched exactly as it is spelled in the settings file.
               if (entry[0].indexOf("ItemUseScriptAccesories") >= 0) {
                  parseItemUseScriptAccessories(entry[1]);
               }

               // Exact matches; the substring matching used above would let the Exceptional... and
               // Specify... keys, which contain AdjustMapDrawPositionArea, reach this branch too.
               if (entry[0].equals("AdjustMapDrawPositionArea")) {
                  adjustMapDrawPositionArea = Integer.parseInt(entry[1]);
               }

               if (entry[0].equals("ExceptionalAdjustMapDrawPositionArea")) {
                  parseAdjustDrawExceptions(entry[1]);
               }

               if (entry[0].equals("SpecifyAdjustMapDrawPositionArea")) {
                  parseSpecifyDrawRanges(entry[1]);
               }

               // These three lists use the shared range parser, and each feeds one of the
               // isAdjustScriptPosition, isFixedScriptLog and isUpdatePosMonster checks.
               if (entry[0].equals("adjustScriptSetPlayerPositionArea")) {
                  String value = entry[1];
                  parseRangeList(adjustScriptPlayerPositionRanges, value);
               }

               if (entry[0].equals("fixScriptLogColor")) {
                  String value = entry[1];
                  parseRangeList(fixScriptLogColorRanges, value);
               }

               if (entry[0].equals("updatePosServerMonster")) {
                  String value = entry[1];
                  parseRangeList(updatePosServerMonsterRanges, value);
               }

               if (entry[0].indexOf("isUseFixedNpcLog") >= 0) {
                  GameConfig.logPageMode = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUseHyperModeObjScale") >= 0) {
                  GameConfig.isUseHyperModeObjScale = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUseNetWaitSSF") >= 0) {
                  GameConfig.isUseNetWaitSSF = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUseScript2D") >= 0) {
                  GameConfig.isUseScript2D = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUseHyperModeIdx19") >= 0) {
                  GameConfig.isUseHyperModeIdx19 = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isHmapCheckPos") >= 0) {
                  GameConfig.isHmapCheckPos = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isHmapCast") >= 0) {
                  GameConfig.truncateCellCoordinates = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isHmapAroundPos") >= 0) {
                  GameConfig.smoothHeightSampling = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUseFixSetObjectPosition") >= 0) {
                  GameConfig.isUseFixSetObjectPosition = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUseNewScriptQueue") >= 0) {
                  GameConfig.isUseNewScriptQueue = parseFlag(entry[1]);
               }

               // Read from the whole line with the prefix removed, so a URI containing '='
               // survives intact. Unlike the other values, it is not cut at \r here.
               if (entry[0].indexOf("EnglishChangeUri") >= 0) {
                  englishChangeUri = lines[index].replace("EnglishChangeUri=", "");
               }

               if (entry[0].equals("isFixReadParamGetPosition")) {
                  GameConfig.fixedPoint = parseFlag(entry[1]);
               }

               if (entry[0].indexOf("isUsePartyTrack") >= 0) {
                  // Parsed with parseInt rather than parseFlag, so a non-numeric value throws and
                  // leaves the field unchanged instead of becoming 0.
                  GameConfig.isUsePartyTrack = Integer.parseInt(entry[1]);
               }

               // Only a value of 0 changes anything: it turns useBillingV3 off, and no value in
               // this method turns it back on.
               if (entry[0].indexOf("isUseBillingV3") >= 0 && Integer.parseInt(entry[1]) == 0) {
                  AppConstants.useBillingV3 = false;
               }
            } catch (Exception e) {
               AppConstants.getDebugMode();
            }
         }
      }
   }

   /**
    * In pre-release mode nothing is fetched and the host stays as the constructor set it.
    * Otherwise the resourceurl file can replace resourceDomain and resourcePort, which moves
    * getServerHost for every request made after this call.
    */
   public static void loadResourceUrl() {
      if (GameConfig.usePreRelease != 1) {
         String url = "http://" + getServerHost() + getRegionCode() + "/resourceurl";
         AppConstants.getDebugMode();
         byte[] data = downloadBytes(url);
         if (data != null && data.length > 0) {
            String text = new String(data);
            AppConstants.getDebugMode();
            String[] lines = text.split("\n");

            for (int index = 0; index < lines.length; index++) {
               String[] entry = lines[index].split("=");
               // Lines without exactly one '=' are skipped; the value is cut at \r because the
               // body is split on \n alone.
               if (entry.length == 2) {
                  entry[1] = entry[1].split("\r")[0];
                  AppConstants.getDebugMode();
                  // Both keys match by substring and releaseDomain is tested first, so one line
                  // sets at most one of the two fields.
                  if (entry[0].indexOf("releaseDomain") >= 0) {
                     resourceDomain = entry[1];
                  } else if (entry[0].indexOf("releasePort") >= 0) {
                     resourcePort = Integer.parseInt(entry[1]);
                  }
               }
            }
         }

         AppConstants.getDebugMode();
      }
   }

   /**
    * Reports true when any of four emulator graphics driver files exists on the device; a failing
    * file check counts as no match rather than an error.
    */
   public static boolean isEmulator() {
      try {
         if (new File("/system/lib/egl/libGLES_bst.so-arm").isFile()
            || new File("/system/lib/egl/libGLESv1_CM_genymotion.so").isFile()
            || new File("/system/lib/egl/libGLES_bst.so").isFile()
            || new File("/system/lib/egl/libEGL_emulation.so").isFile()) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   /**
    * Checks the device for installed packages named in a built-in list plus a list fetched from
    * the server. When the download fails or is empty, only the built-in names are checked.
    */
   public static boolean hasCheatTool() {
      boolean found = false;
      cheatPackages.clear();
      cheatPackages.add("com.saitesoft.gamecheater");
      cheatPackages.add("com.x0.strai.frep");
      cheatPackages.add("cc.cz.madkite.freedom");
      cheatPackages.add("org.sbtools.gamehack");
      cheatPackages.add("net.aisence.Touchelper");
      cheatPackages.add("com.xmodgame");
      cheatPackages.add("com.xmodlite");
      cheatPackages.add("com.zhiqupk.root");
      cheatPackages.add("com.cygery.repetitouch.pro");
      cheatPackages.add("com.xxAssistant");
      cheatPackages.add("com.prohiro.macro");
      cheatPackages.add("com.xxAssistant.oozhushou");
      cheatPackages.add("org.sbtools.gamespeed");
      cheatPackages.add("com.diaobaosq");
      cheatPackages.add("de.robv.android.xposed.installer");
      cheatPackages.add("com.gmd.speedtimelite");
      cheatPackages.add("com.gmd.speedtime");
      cheatPackages.add("com.woodthm.thetoucherimp");
      cheatPackages.add("me.autotouch.autotouch");
      cheatPackages.add("com.joy.games.fruit_product");
      // Lines from the server's packageNames file are appended after the built-in names, each cut
      // at \r, so one package name per line is expected.
      byte[] data = downloadBytes("http://" + getServerHost() + getRegionCode() + "/packageNames");
      if (data != null && data.length > 0) {
         String[] lines = new String(data).split("\n");

         for (String line : lines) {
            String packageName = line.split("\r")[0];
            cheatPackages.add(packageName);
         }
      }

      for (String packageName : cheatPackages) {
         try {
            // getApplicationInfo returns only when the package is installed and throws
            // NameNotFoundException otherwise, which the empty catch treats as not found. The
            // first installed package is reported, with the user's id in the note, and ends the
            // scan, so at most one report is made per call.
            ISFramework.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
            CrashReporter.reportExceptionWithNote(
               new Exception(), "find cheat tool:" + packageName + ": " + GalneniaAuthManager.getInstance().getGalneniaId()
            );
            found = true;
            break;
         } catch (PackageManager.NameNotFoundException e) {
         }
      }

      return found;
   }

   /**
    * Always starts from a new empty vector and enables sealing, then turns sealing off again if
    * the bin.zip entry is empty. Each line must hold a single integer id; lines that do not parse
    * are skipped one by one.
    */
   public static void loadSealFoodList() {
      (sealFoodIds = new Vector<>()).clear();
      GameConfig.sealFoodEnabled = 1;
      byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/SealFood.dat");
      if (data.length == 0) {
         GameConfig.sealFoodEnabled = 0;
      } else {
         String[] lines = new String(data).split(System.getProperty("line.separator"));

         for (int index = 0; index < lines.length; index++) {
            try {
               int foodId = Integer.parseInt(lines[index].split("\r")[0]);
               sealFoodIds.add(foodId);
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Needs loadSealFoodList to have run first, since sealFoodIds starts out null. Ids that
    * NativeConnection.getItem cannot resolve are printed with a ?? suffix, so unknown entries
    * still show up in the chat log.
    */
   public static void logSealFoodList() {
      ChatLogView.getInstance().addMessage(5, 0, "-----\u65b0\u898f\u30a8\u30b5\u30fb\u80a5\u6599\u5c01\u5370\u30ea\u30b9\u30c8----");

      for (int index = 0; index < sealFoodIds.size(); index++) {
         ItemData item = NativeConnection.getItem(sealFoodIds.get(index).intValue());
         if (item != null) {
            ChatLogView.getInstance().addMessage(5, 0, item.id + " " + item.name);
         } else {
            ChatLogView.getInstance().addMessage(5, 0, String.valueOf(sealFoodIds.get(index)) + "?? ");
         }
      }

      ChatLogView.getInstance().addMessage(5, 0, "--------------------------");
   }

   /**
    * Fetches the gameSettings text from the server and copies known keys into GameConfig. When the
    * fetch fails or returns nothing, every field keeps its current value. Each key has its own
    * try, so one malformed value changes nothing for that key and does not stop the rest.
    */
   public static void loadGameSettingsFromServer() {
      String[] lines = fetchTextLines("/gameSettings", false);
      if (lines != null) {
         Hashtable<String, String> settings = new Hashtable<>();
         settings.clear();

         for (int index = 0; index < lines.length; index++) {
            // The split limit of 2 keeps any further '=' inside the value, so URL values survive
            // whole. A duplicate key keeps its last value in the table.
            String[] entry = lines[index].split("=", 2);
            if (entry.length == 2) {
               settings.put(entry[0], entry[1]);
            }
         }

         try {
            if (settings.containsKey("isPrologueFlg")) {
               GameConfig.isPrologueFlg = parseFlag(settings.get("isPrologueFlg"));
            }
         } catch (Exception e) {
         }

         try {
            // The list is cleared even when chatEvent is absent, so a settings file without the
            // key removes every chat event.
            GameConfig.chatEventList.clear();
            if (settings.containsKey("chatEvent")) {
               // The value is lower-cased, converted by HudMenu.convertHalfWidthKana, split on
               // commas, and each part split on spaces. For example Hello World,abc yields the
               // word arrays [hello, world] and [abc].
               String[] chatEvents = HudMenu.convertHalfWidthKana(settings.get("chatEvent").toLowerCase(Locale.ENGLISH)).split(",");

               for (int index = 0; index < chatEvents.length; index++) {
                  GameConfig.chatEventList.add(chatEvents[index].split(" "));
                  AppConstants.getDebugMode();
               }
            }
         } catch (Exception e) {
            AppConstants.getDebugMode();
         }

         try {
            if (settings.containsKey("isTermMigration")) {
               GameConfig.isTermMigration = parseFlag(settings.get("isTermMigration"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseFixedPhraseReadEquip")) {
               GameConfig.isUseFixedPhraseReadEquip = parseFlag(settings.get("isUseFixedPhraseReadEquip"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseChangeApostoriaPageMacro")) {
               GameConfig.apostoriaPageCommand = parseFlag(settings.get("isUseChangeApostoriaPageMacro"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isDrawMacroDescription")) {
               GameConfig.macroListEnabled = parseFlag(settings.get("isDrawMacroDescription"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseRemoveDecorationMacro")) {
               GameConfig.decorationRemoveCommand = parseFlag(settings.get("isUseRemoveDecorationMacro"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isChatLogSelectButton")) {
               GameConfig.chatModeEnabled = parseFlag(settings.get("isChatLogSelectButton"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isFixedPhraseTextScroll")) {
               GameConfig.isFixedPhraseTextScroll = parseFlag(settings.get("isFixedPhraseTextScroll"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseTextLogTouchTargetPlayer")) {
               GameConfig.isUseTextLogTouchTargetPlayer = GameConfig.chatHitPopupEnabled = parseFlag(settings.get("isUseTextLogTouchTargetPlayer"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isFixedPhraseEquipmentDetails")) {
               GameConfig.extendedPhraseEnabled = parseFlag(settings.get("isFixedPhraseEquipmentDetails"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isCharcterMakingPattern")) {
               GameConfig.isCharcterMakingPattern = GameConfig.hairTableEnabled = parseFlag(settings.get("isCharcterMakingPattern"));
            }
         } catch (Exception e) {
         }

         // The hair lists are read only while isCharcterMakingPattern is 1, whether it was set
         // just above or left at 1 by an earlier load. Each list is cleared only when its key is
         // present.
         if (GameConfig.isCharcterMakingPattern == 1) {
            try {
               if (settings.containsKey("createCharacterHairType")) {
                  String[] values = settings.get("createCharacterHairType").split(",");
                  GameConfig.createCharacterHairType.clear();

                  for (int index = 0; index < values.length; index++) {
                     GameConfig.createCharacterHairType.add(Integer.parseInt(values[index]));
                  }
               }
            } catch (Exception e) {
            }

            try {
               if (settings.containsKey("createCharacterHairColor")) {
                  String[] values = settings.get("createCharacterHairColor").split(",");
                  GameConfig.createCharacterHairColor.clear();

                  for (int index = 0; index < values.length; index++) {
                     GameConfig.createCharacterHairColor.add(Integer.parseInt(values[index]));
                  }
               }
            } catch (Exception e) {
            }
         }

         try {
            if (settings.containsKey("isMaintenanceDisplay")) {
               GameConfig.isMaintenanceDisplay = parseFlag(settings.get("isMaintenanceDisplay"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseFixedPhraseVandalismMeasures")) {
               GameConfig.isUseFixedPhraseVandalismMeasures = parseFlag(settings.get("isUseFixedPhraseVandalismMeasures"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseIndividualFilter")) {
               GameConfig.useIndividualFilter = GameConfig.chatFilterEnabled = parseFlag(settings.get("isUseIndividualFilter"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("twitterPageURL")) {
               GameConfig.twitterPageURL = settings.get("twitterPageURL");
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isDisplayTwitterButtonAtTitle")) {
               GameConfig.isDisplayTwitterButtonAtTitle = parseFlag(settings.get("isDisplayTwitterButtonAtTitle"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("facebookPageURL")) {
               GameConfig.facebookPageURL = settings.get("facebookPageURL");
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isDisplayFacebookButtonAtTitle")) {
               GameConfig.isDisplayFacebookButtonAtTitle = parseFlag(settings.get("isDisplayFacebookButtonAtTitle"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUse2LineForProductionAdjustmentMenu")) {
               GameConfig.isUse2LineForProductionAdjustmentMenu = parseFlag(settings.get("isUse2LineForProductionAdjustmentMenu"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isTradeWindowNumberString")) {
               GameConfig.isTradeWindowNumberString = parseFlag(settings.get("isTradeWindowNumberString"));
            } else {
               // The only key here that is reset when absent: a settings file without it turns the
               // trade window number string off, while every other missing key leaves its field
               // unchanged.
               GameConfig.isTradeWindowNumberString = 0;
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseVendorSearchStarAbility")) {
               GameConfig.starAbilitySearch = parseFlag(settings.get("isUseVendorSearchStarAbility"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseSettingResolution")) {
               GameConfig.compactLayoutSupported = parseFlag(settings.get("isUseSettingResolution"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseIslandObjectDistanceSort")) {
               GameConfig.isUseIslandObjectDistanceSort = parseFlag(settings.get("isUseIslandObjectDistanceSort"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("islandCameraMaxAngle")) {
               GameConfig.cameraTiltMax = parseFlag(settings.get("islandCameraMaxAngle"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isDisplayDeadTips")) {
               GameConfig.tipsEnabled = parseFlag(settings.get("isDisplayDeadTips"));
            }
         } catch (Exception e) {
         }

         try {
            // The assignment inside the condition always stores the parsed value in tipsFileType.
            // Only a value of 1 also forces tipsEnabled to 1, which overrides whatever
            // isDisplayDeadTips set just above.
            if (settings.containsKey("isDisplayNewDeadTips")
               && (GameConfig.tipsFileType = parseFlag(settings.get("isDisplayNewDeadTips"))) == 1) {
               GameConfig.tipsEnabled = 1;
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseCamouflageMobName")) {
               GameConfig.splitMonsterName = GameConfig.monsterNameSplit = parseFlag(settings.get("isUseCamouflageMobName"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isHeightPositionLevel")) {
               GameConfig.isHeightPositionLevel = parseFlag(settings.get("isHeightPositionLevel"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseNumberDisplayScreenRatioCorrection")) {
               GameConfig.displayMode = parseFlag(settings.get("isUseNumberDisplayScreenRatioCorrection"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("NumberDisplayRatio")) {
               // Stored as a fraction: NumberDisplayRatio=75 gives 0.75. A non-numeric value
               // becomes 0 through parseFlag, so the ratio becomes 0.0.
               GameConfig.maxHeightRatio = parseFlag(settings.get("NumberDisplayRatio")) / 100.0F;
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseEncryptionDB")) {
               GameConfig.dbReadMode = parseFlag(settings.get("isUseEncryptionDB"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("useEncryptionDBType")) {
               GameConfig.useEncryptionDBType = parseFlag(settings.get("useEncryptionDBType"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseNewIslandsObjectPlacement")) {
               GameConfig.islandEditMode = GameConfig.uiType = GameConfig.altFrameLayout = GameConfig.islandLayoutMode = parseFlag(settings.get("isUseNewIslandsObjectPlacement"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("loadEnvEffectCount")) {
               // The only key here whose failure is logged; envEffectCount sets how many
               // env_effect archives getDownloadList adds.
               envEffectCount = Integer.parseInt(settings.get("loadEnvEffectCount"));
            }
         } catch (Exception e) {
            Log.e("mytest", "failed to load loadEnvEffectCount: " + e);
         }

         try {
            if (settings.containsKey("isIslandFishing")) {
               GameConfig.fishingEnabled = parseFlag(settings.get("isIslandFishing"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isNewMainMenu")) {
               GameConfig.newMenuEnabled = GameConfig.useMenuScene2 = GameConfig.menuSceneType = GameConfig.menuType = GameConfig.battleUiType = GameConfig.islandMenuType = GameConfig.menuVersion2 = GameConfig.menuVersion = GameConfig.menuVersion2Flag = parseFlag(settings.get("isNewMainMenu"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("islandPackNum")) {
               GameConfig.landPackCount = parseFlag(settings.get("islandPackNum"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseNewMinimap")) {
               GameConfig.isUseNewMinimap = parseFlag(settings.get("isUseNewMinimap"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseBackGroundResourcesDownload")) {
               GameConfig.backDownloadFlag = GameConfig.backgroundDownloadFlag = GameConfig.prefetchFlag = parseFlag(settings.get("isUseBackGroundResourcesDownload"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("backGroundResourceRange")) {
               GameConfig.prefetchRange = parseFlag(settings.get("backGroundResourceRange"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isDraw_Dual")) {
               GameConfig.isDraw_Dual = parseFlag(settings.get("isDraw_Dual"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseDownloadBarSleep")) {
               GameConfig.downloadThrottle = parseFlag(settings.get("isUseDownloadBarSleep"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isSSType")) {
               GameConfig.screenshotMode = GameConfig.secondScreenshotEnabled = GameConfig.screenshotEnabled = parseFlag(settings.get("isSSType"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseShortCutAddingThirdTime")) {
               GameConfig.isUseShortCutAddingThirdTime = parseFlag(settings.get("isUseShortCutAddingThirdTime"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseBackKey")) {
               GameConfig.backKeyFlag = parseFlag(settings.get("isUseBackKey"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isPlayerMoveSpeedLimitCut")) {
               GameConfig.freeMoveMode = parseFlag(settings.get("isPlayerMoveSpeedLimitCut"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isIslandMenuKey")) {
               GameConfig.menuKeyEnabled = parseFlag(settings.get("isIslandMenuKey"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isFollowCamera")) {
               GameConfig.followCameraControl = parseFlag(settings.get("isFollowCamera"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isIslandObjectMoveArrow")) {
               GameConfig.islandArrowMode = parseFlag(settings.get("isIslandObjectMoveArrow"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("UpdateURL")) {
               updateUrl = settings.get("UpdateURL");
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseSsaPartsPositionCache")) {
               GameConfig.cachePartPositions = parseFlag(settings.get("isUseSsaPartsPositionCache"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isSelectctUIChange")) {
               GameConfig.isSelectctUIChange = parseFlag(settings.get("isSelectctUIChange"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isFixScriptMenuUpdateProcedure")) {
               GameConfig.isFixScriptMenuUpdateProcedure = parseFlag(settings.get("isFixScriptMenuUpdateProcedure"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isMenuScrollNewType_Equip")) {
               GameConfig.scrollListMode = parseFlag(settings.get("isMenuScrollNewType_Equip"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isMenuScrollNewType_ItemExchange")) {
               GameConfig.isMenuScrollNewType_ItemExchange = parseFlag(settings.get("isMenuScrollNewType_ItemExchange"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isMenuScrollNewType_ShortCut")) {
               GameConfig.scrollListEnabled = parseFlag(settings.get("isMenuScrollNewType_ShortCut"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseStorageExtension")) {
               // This is the flag that loadGameSettings tests before it accepts StorageMax, so
               // this method must run first for that key to apply.
               GameConfig.storagePaging = GameConfig.storageMaxEnabled = parseFlag(settings.get("isUseStorageExtension"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isTargetPlayerContact")) {
               GameConfig.contactSplitMode = parseFlag(settings.get("isTargetPlayerContact"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseIslandTargeting")) {
               GameConfig.isUseIslandTargeting = parseFlag(settings.get("isUseIslandTargeting"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("BlogUrl")) {
               blogUrl = settings.get("BlogUrl");
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseShortCutExtension")) {
               GameConfig.shortcutExtendFlag = parseFlag(settings.get("isUseShortCutExtension"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("shortCutMaxPage")) {
               GameConfig.shortcutPageCount = parseFlag(settings.get("shortCutMaxPage"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseChargeItemMoveLog")) {
               GameConfig.premiumItemLog = parseFlag(settings.get("isUseChargeItemMoveLog"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isGameSecenNoticeView")) {
               GameConfig.isGameSecenNoticeView = parseFlag(settings.get("isGameSecenNoticeView"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isStorageNumDialog")) {
               GameConfig.altNumberInput = parseFlag(settings.get("isStorageNumDialog"));
            }
         } catch (Exception e) {
         }

         AppConstants.getBuildType();

         try {
            if (settings.containsKey("accountForSubsMax")) {
               GameConfig.maxPurchaseAccounts = Integer.parseInt(settings.get("accountForSubsMax"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isTimeOut_Title")) {
               GameConfig.isTimeOut_Title = Integer.parseInt(settings.get("isTimeOut_Title"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isCharactarMakingFace")) {
               GameConfig.isCharactarMakingFace = GameConfig.facetypeEnabled = parseFlag(settings.get("isCharactarMakingFace"));
            }
         } catch (Exception e) {
         }

         // Face types, and the equip lists nested inside, are read only while the face flag is 1,
         // and the equip lists additionally only while isCharactarMakingEquip is 1.
         if (GameConfig.isCharactarMakingFace == 1) {
            try {
               if (settings.containsKey("createCharacterFaceType")) {
                  String[] values = settings.get("createCharacterFaceType").split(",");
                  GameConfig.createCharacterFaceType.clear();

                  for (int index = 0; index < values.length; index++) {
                     GameConfig.createCharacterFaceType.add(Integer.parseInt(values[index]));
                  }
               }
            } catch (Exception e) {
            }

            try {
               if (settings.containsKey("isCharactarMakingEquip")) {
                  GameConfig.isCharactarMakingEquip = GameConfig.equipSelectEnabled = parseFlag(settings.get("isCharactarMakingEquip"));
               }
            } catch (Exception e) {
            }

            if (GameConfig.isCharactarMakingEquip == 1) {
               try {
                  if (settings.containsKey("createCharacterEquip_SetNum")) {
                     GameConfig.equipSelectCount = parseFlag(settings.get("createCharacterEquip_SetNum"));
                  }
               } catch (Exception e) {
               }

               try {
                  if (settings.containsKey("createCharacterEquip_Hat")) {
                     String[] values = settings.get("createCharacterEquip_Hat").split(",");
                     GameConfig.createCharacterEquip_Hat.clear();

                     for (int index = 0; index < values.length; index++) {
                        GameConfig.createCharacterEquip_Hat.add(Integer.parseInt(values[index]));
                     }
                  }
               } catch (Exception e) {
               }

               try {
                  if (settings.containsKey("createCharacterEquip_Body")) {
                     String[] values = settings.get("createCharacterEquip_Body").split(",");
                     GameConfig.createCharacterEquip_Body.clear();

                     for (int index = 0; index < values.length; index++) {
                        GameConfig.createCharacterEquip_Body.add(Integer.parseInt(values[index]));
                     }
                  }
               } catch (Exception e) {
               }

               try {
                  if (settings.containsKey("createCharacterEquip_Decoration")) {
                     String[] values = settings.get("createCharacterEquip_Decoration").split(",");
                     GameConfig.createCharacterEquip_Decoration.clear();

                     for (int index = 0; index < values.length; index++) {
                        GameConfig.createCharacterEquip_Decoration.add(Integer.parseInt(values[index]));
                     }
                  }
               } catch (Exception e) {
               }

               try {
                  if (settings.containsKey("createCharacterEquip_AvatarHat")) {
                     String[] values = settings.get("createCharacterEquip_AvatarHat").split(",");
                     GameConfig.createCharacterEquip_AvatarHat.clear();

                     for (int index = 0; index < values.length; index++) {
                        GameConfig.createCharacterEquip_AvatarHat.add(Integer.parseInt(values[index]));
                     }
                  }
               } catch (Exception e) {
               }

               try {
                  if (settings.containsKey("createCharacterEquip_AvatarBody")) {
                     String[] values = settings.get("createCharacterEquip_AvatarBody").split(",");
                     GameConfig.createCharacterEquip_AvatarBody.clear();

                     for (int index = 0; index < values.length; index++) {
                        GameConfig.createCharacterEquip_AvatarBody.add(Integer.parseInt(values[index]));
                     }
                  }
               } catch (Exception e) {
               }

               try {
                  if (settings.containsKey("createCharacterEquip_AvatarDecoration")) {
                     String[] values = settings.get("createCharacterEquip_AvatarDecoration").split(",");
                     GameConfig.createCharacterEquip_AvatarDecoration.clear();

                     for (int index = 0; index < values.length; index++) {
                        GameConfig.createCharacterEquip_AvatarDecoration.add(Integer.parseInt(values[index]));
                     }
                  }
               } catch (Exception e) {
               }
            }
         }

         try {
            if (settings.containsKey("isCharactarSelectCamera")) {
               GameConfig.fixedCamera = parseFlag(settings.get("isCharactarSelectCamera"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("tutorialDisableChat")) {
               GameConfig.tutorialDisableChat = parseFlag(settings.get("tutorialDisableChat"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isFixSnipingRangeCheck")) {
               GameConfig.isFixSnipingRangeCheck = parseFlag(settings.get("isFixSnipingRangeCheck"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseExternalFileSkillData")) {
               GameConfig.isUseExternalFileSkillData = parseFlag(settings.get("isUseExternalFileSkillData"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isInviteHarassment")) {
               GameConfig.inviteBlacklistEnabled = parseFlag(settings.get("isInviteHarassment"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isCheckDownloadedMapResources")) {
               GameConfig.resourceCheckEnabled = parseFlag(settings.get("isCheckDownloadedMapResources"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isReturnToTitleIfClientAndServerAreaDifferent")) {
               GameConfig.strictAreaCheck = parseFlag(settings.get("isReturnToTitleIfClientAndServerAreaDifferent"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isScanSSFiles")) {
               GameConfig.screenshotScanEnabled = parseFlag(settings.get("isScanSSFiles"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isScanSSFilesAll")) {
               GameConfig.isScanSSFilesAll = parseFlag(settings.get("isScanSSFilesAll"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isSendExecuteScriptToServerWhenWarp")) {
               GameConfig.isSendExecuteScriptToServerWhenWarp = parseFlag(settings.get("isSendExecuteScriptToServerWhenWarp"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isInviteMenuFlashing")) {
               GameConfig.isInviteMenuFlashing = parseFlag(settings.get("isInviteMenuFlashing"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseNewSkillLogMarch2016")) {
               GameConfig.isUseNewSkillLogMarch2016 = parseFlag(settings.get("isUseNewSkillLogMarch2016"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isShortCutAddIcon")) {
               GameConfig.isShortCutAddIcon = parseFlag(settings.get("isShortCutAddIcon"));
            }

            // Runs even when the key is absent: the flag is ANDed with SceneChangeEvent.sceneMode
            // and stored back. With flag 1 and sceneMode 1 the result is 1 and the exchange slot
            // limit becomes 4; with sceneMode 0 the flag itself is cleared to 0.
            if ((GameConfig.isShortCutAddIcon &= SceneChangeEvent.sceneMode) == 1) {
               ShortcutMenu.exchangeSlotLimit = 4;
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseBoneEffect")) {
               GameConfig.isUseBoneEffect = GameConfig.boneEffectFlag = GameConfig.equipEffectFlag = GameConfig.boneEffectEnabled = parseFlag(settings.get("isUseBoneEffect"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseUvAnimation")) {
               GameConfig.isUseUvAnimation = GameConfig.uvAnimationLevel = GameConfig.equipUvAnimeLevel = GameConfig.uvAnimationCount = parseFlag(settings.get("isUseUvAnimation"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isReverseWindow")) {
               GameConfig.reverseWindowFlag = parseFlag(settings.get("isReverseWindow"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isMenuShopIcon")) {
               GameConfig.isMenuShopIcon = parseFlag(settings.get("isMenuShopIcon"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseNewExpDisplay")) {
               GameConfig.showExpDetail = parseFlag(settings.get("isUseNewExpDisplay"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isCreateCharacterSceneWithWorldSelect")) {
               GameConfig.isCreateCharacterSceneWithWorldSelect = parseFlag(settings.get("isCreateCharacterSceneWithWorldSelect"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseNGWordWithSymbolCharacter")) {
               GameConfig.isUseNGWordWithSymbolCharacter = parseFlag(settings.get("isUseNGWordWithSymbolCharacter"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isMenuScrollNewType_IslandObjMenu")) {
               GameConfig.touchScrollEnabled = parseFlag(settings.get("isMenuScrollNewType_IslandObjMenu"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseFixedTouchAndDrawNPCTargetRing")) {
               GameConfig.isUseFixedTouchAndDrawNPCTargetRing = parseFlag(settings.get("isUseFixedTouchAndDrawNPCTargetRing"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isUseFullsizeNotice")) {
               GameConfig.isUseFullsizeNotice = parseFlag(settings.get("isUseFullsizeNotice"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isProductMenuLvDisplay")) {
               GameConfig.titleMode = parseFlag(settings.get("isProductMenuLvDisplay"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isItemMenuEraseShop")) {
               // Inverted: isItemMenuEraseShop=1 gives webShopEnabled 0, and 0 gives 1.
               GameConfig.webShopEnabled = 1 - parseFlag(settings.get("isItemMenuEraseShop"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isItemMenuChargeItemFavorite")) {
               GameConfig.chargeFavoriteEnabled = parseFlag(settings.get("isItemMenuChargeItemFavorite"));
            }
         } catch (Exception e) {
         }

         try {
            if (settings.containsKey("isItemMenuRange3NoClose")) {
               GameConfig.isItemMenuRange3NoClose = GameConfig.reopenChargeTab = parseFlag(settings.get("isItemMenuRange3NoClose"));
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Appends every non-empty line to webviewWhiteList without clearing it first, so calling this
    * again adds the same entries again. The lines come from a split on \n alone and so may still
    * end in \r.
    */
   public static void loadWebviewWhiteList() {
      String[] lines = fetchTextLines("/webviewWhiteList", false);
      if (lines != null) {
         try {
            if (lines.length > 0) {
               for (int index = 0; index < lines.length; index++) {
                  if (!lines[index].equals("")) {
                     AppConstants.getDebugMode();
                     webviewWhiteList.add(lines[index]);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static String getBaseServerUrl() {
      return "http://" + getServerHost() + getRegionCode() + "/";
   }

   /**
    * Downloads the encrypted login settings, decrypts them line by line and stores the login
    * server addresses. It returns false when both downloads fail or anything outside the per-key
    * blocks throws; a single bad key only logs and leaves its field unchanged.
    */
   public static boolean loadLoginServerAddress() {
      checkUrl = "";

      try {
         AesCipher cipher = new AesCipher();
         byte[] data = downloadBytes(getBaseServerUrl() + "LoginServerSettings.dat");
         if (data == null) {
            // Second attempt against a fixed host on port 29358 with the same region path, used
            // only when the download from the resource host fails.
            data = downloadBytes("http://server02.gamesite.example:29358/" + getRegionCode() + "/LoginServerSettings.dat");
            if (data == null) {
               return false;
            }
         }

         String[] lines = new String(data).split("\n");
         HashMap<String, String> settings = new LinkedHashMap<>();

         for (int index = 0; index < lines.length; index++) {
            // Each line is decrypted separately, so the file must hold one encrypted key=value per
            // line. After decryption, a line is kept only if it has exactly one '=', so a value
            // containing '=' is dropped.
            lines[index] = cipher.decrypt(lines[index]);
            String[] entry = lines[index].split("=");
            if (entry.length == 2) {
               AppConstants.getDebugMode();
               settings.put(entry[0], entry[1]);
            }
         }

         String key = "";

         try {
            key = "DebugLoginServerIPMain";
            if (settings.containsKey("DebugLoginServerIPMain")) {
               debugLoginServerIpMain = settings.get("DebugLoginServerIPMain");
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "DebugLoginPortMain";
            if (settings.containsKey("DebugLoginPortMain")) {
               debugLoginPortMain = Integer.parseInt(settings.get("DebugLoginPortMain"));
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "DebugLoginServerIPSub";
            if (settings.containsKey("DebugLoginServerIPSub")) {
               debugLoginServerIpSub = settings.get("DebugLoginServerIPSub");
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "DebugLoginPortSub";
            if (settings.containsKey("DebugLoginPortSub")) {
               debugLoginPortSub = Integer.parseInt(settings.get("DebugLoginPortSub"));
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "PreReleaseLoginServerIP";
            if (settings.containsKey("PreReleaseLoginServerIP")) {
               preReleaseLoginServerIp = settings.get("PreReleaseLoginServerIP");
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "PreReleaseLoginPort";
            if (settings.containsKey("PreReleaseLoginPort")) {
               preReleaseLoginPort = Integer.parseInt(settings.get("PreReleaseLoginPort"));
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "CheckURL";
            if (settings.containsKey("CheckURL")) {
               checkUrl = settings.get("CheckURL");
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         // Per-world release and pre-release addresses are parsed from the same table; see
         // parseWorldLoginServers.
         parseWorldLoginServers(settings);
      } catch (Exception e) {
         logError("GetLoginServerAddress: " + e);
         return false;
      }

      if (GameConfig.usePreRelease == 1) {
         AppConstants.getBuildType();
      }

      AppConstants.getDebugMode();
      return true;
   }

   /**
    * Reads PremiumItem.sql from billing.zip and runs it through NativeConnection.useSQL. readLine
    * strips \n, \r\n and \r, and each line is rejoined with \n, so the SQL text reaches the native
    * layer with uniform line endings. Returns 0 on success, and 1 when the entry is empty or
    * reading or running it throws.
    */
   static int executePremiumItemSql() {
      byte[] data = NativeUnzip.getZipedFile("billing.zip", "PremiumItem.sql");
      if (data.length != 0) {
         try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();

            while (true) {
               String line = reader.readLine();
               if (line == null) {
                  break;
               }

               builder.append(line).append("\n");
            }

            NativeConnection.useSQL(new String(builder));
            return 0;
         } catch (Exception e) {
         }
      }

      return 1;
   }

   public static int getWorldIndex() {
      return worldIndex;
   }

   // Returns 0 on success, otherwise the number of the database that failed to load
   int loadDatabases() {
      // sqlLoaded is set only after all seventeen steps succeed. A failure returns early, for
      // example 3 when Monster fails after NPCName and Area have loaded, so the next call repeats
      // the whole sequence from the first table, including the tables that already loaded.
      if (!sqlLoaded) {
         // Type 0 runs encrypted SQL scripts through AesCipher; any other value loads the prebuilt
         // binary tables through the native reader instead. Both branches load the same tables in
         // the same order, so a given return number means the same table in either mode.
         if (GameConfig.useEncryptionDBType == 0) {
            AesCipher cipher = new AesCipher();
            if (cipher.runSqlFromZip("bin.zip", "bin/database/NPCName.sql") != 0) {
               return 1;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/Area.sql") != 0) {
               return 2;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/Monster.sql") != 0) {
               return 3;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/ItemMaster.sql") != 0) {
               return 4;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/IslandItemMaster.sql") != 0) {
               return 5;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/MonsterAttack.sql") != 0) {
               return 6;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/SkillMaster.sql") != 0) {
               return 7;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/SealItem.sql") != 0) {
               return 8;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/SealSkill.sql") != 0) {
               return 9;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/SealIslandItem.sql") != 0) {
               return 10;
            }
            if (cipher.runSqlFromZip("product.zip", "database/ProductionGoods.sql") != 0) {
               return 11;
            }
            if (cipher.runSqlFromZip("product.zip", "database/ProductionMaterial.sql") != 0) {
               return 12;
            }
            if (cipher.runSqlFromZip("product.zip", "database/ProductionSkill.sql") != 0) {
               return 13;
            }
            if (cipher.runSqlFromZip("product.zip", "database/ProductionType.sql") != 0) {
               return 14;
            }
            // Step 15 is the same premium item SQL in both modes, because billing.zip has no
            // binary form here.
            if (executePremiumItemSql() != 0) {
               return 15;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/IslandMonster.sql") != 0) {
               return 16;
            }
            if (cipher.runSqlFromZip("bin.zip", "bin/database/PetSkill.sql") != 0) {
               return 17;
            }
         } else {
            if (NativeConnection.readBinDB("bin.zip", "bin/data/NPCName.bin") != 0) {
               return 1;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/Area.bin") != 0) {
               return 2;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/Monster.bin") != 0) {
               return 3;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/ItemMaster.bin") != 0) {
               return 4;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/IslandItemMaster.bin") != 0) {
               return 5;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/MonsterAttack.bin") != 0) {
               return 6;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/SkillMaster.bin") != 0) {
               return 7;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/SealItem.bin") != 0) {
               return 8;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/SealSkill.bin") != 0) {
               return 9;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/SealIslandItem.bin") != 0) {
               return 10;
            }
            if (NativeConnection.readBinDB("product.zip", "data/ProductionGoods.bin") != 0) {
               return 11;
            }
            if (NativeConnection.readBinDB("product.zip", "data/ProductionMaterial.bin") != 0) {
               return 12;
            }
            if (NativeConnection.readBinDB("product.zip", "data/ProductionSkill.bin") != 0) {
               return 13;
            }
            if (NativeConnection.readBinDB("product.zip", "data/ProductionType.bin") != 0) {
               return 14;
            }
            if (executePremiumItemSql() != 0) {
               return 15;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/IslandMonster.bin") != 0) {
               return 16;
            }
            if (NativeConnection.readBinDB("bin.zip", "bin/data/PetSkill.bin") != 0) {
               return 17;
            }
         }

         sqlLoaded = true;
      }

      return 0;
   }

   public static void setWorldIndex(int index) {
      worldIndex = index;
   }

   // Entries with "-" are ranges, the others single ids
   private static void parseIdAndRanges(String text, ArrayList<Integer> ids, ArrayList<int[]> ranges) {
      // Example: 5,10-20,0 adds 5 to ids and {10, 20} to ranges, and drops the 0. A range with
      // more than two bounds keeps all of them, although isAreaOpen reads only the first two.
      String[] items = text.split(",");

      for (int index = 0; index < items.length; index++) {
         // A leading minus sign also lands here: -5 splits into an empty part and 5, parseInt of
         // the empty part throws, and the caller's per-line catch ends parsing for that line,
         // keeping the items already added.
         if (items[index].contains("-")) {
            String[] bounds = items[index].split("-");
            int[] range = new int[bounds.length];

            for (int bound = 0; bound < bounds.length; bound++) {
               range[bound] = Integer.parseInt(bounds[bound]);
            }

            ranges.add(range);
         } else {
            int id = Integer.parseInt(items[index]);
            // Only positive single ids are kept, so 0 and other non-positive values never count as
            // exceptions.
            if (id > 0) {
               ids.add(id);
            }
         }
      }
   }

   /**
    * Allocates new three-slot arrays on every call, so slots for worlds missing from the table
    * drop back to null or 0. Keys are numbered from 1, so ReleaseLoginServerIP_World1 fills slot
    * 0, which is where getLoginServerHost looks when worldIndex is 1.
    */
   private static void parseWorldLoginServers(HashMap<String, String> settings) {
      String key = null;
      releaseLoginServerIps = new String[3];
      releaseLoginPorts = new int[3];
      preReleaseLoginServerIps = new String[3];
      preReleaseLoginPorts = new int[3];

      for (int world = 0; world < 3; world++) {
         try {
            key = "ReleaseLoginServerIP_World" + (world + 1);
            if (settings.containsKey(key)) {
               releaseLoginServerIps[world] = settings.get(key);
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "ReleaseLoginPort_World" + (world + 1);
            if (settings.containsKey(key)) {
               releaseLoginPorts[world] = Integer.parseInt(settings.get(key));
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "PreReleaseLoginServerIP_World" + (world + 1);
            if (settings.containsKey(key)) {
               preReleaseLoginServerIps[world] = settings.get(key);
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }

         try {
            key = "PreReleaseLoginPort_World" + (world + 1);
            if (settings.containsKey(key)) {
               preReleaseLoginPorts[world] = Integer.parseInt(settings.get(key));
            }
         } catch (Exception e) {
            logError(key + ": " + e);
         }
      }
   }

   /**
    * Example: 1-3,7 adds {1, 3} and {7, 7}, so a single id becomes a range of one. Each item has
    * its own try, so a bad item is skipped while the rest still load; items with three or more
    * bounds are ignored, and a negative number cannot be written.
    */
   private static void parseRangeList(Vector<Integer[]> ranges, String text) {
      String[] items = text.split(",");

      for (int index = 0; index < items.length; index++) {
         try {
            String[] bounds = items[index].split("-");
            if (bounds.length == 2) {
               ranges.add(new Integer[]{Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1])});
            } else if (bounds.length == 1) {
               Integer[] range = new Integer[2];
               range[0] = Integer.parseInt(bounds[0]);
               range[1] = range[0];
               ranges.add(range);
            }
         } catch (Exception e) {
         }
      }
   }

   public static void setSqlLoaded(boolean loaded) {
      sqlLoaded = loaded;
   }

   /**
    * Streams the URL into externalDataDir plus path in 1 KB chunks, creating parent directories
    * first. Returns true only after the whole body is written and the file closed; any failure
    * returns false and may leave a partly written file behind.
    */
   public static boolean downloadFile(String url, String path) {
      byte[] buffer = new byte[1024];
      InputStream input = null;
      FileOutputStream output = null;

      try {
         input = new URL(url).openStream();
         int lastSlash = path.lastIndexOf("/");
         // A slash at index 0 means no parent directory to create, so only paths with a folder
         // part after their first character get mkdirs.
         if (lastSlash > 0) {
            String directory = path.substring(0, lastSlash);
            new File(AppConstants.externalDataDir + directory).mkdirs();
         }

         File file = new File(AppConstants.externalDataDir + path);
         if (!file.exists()) {
            file.createNewFile();
         }

         output = new FileOutputStream(file);

         while (true) {
            int read = input.read(buffer, 0, buffer.length);
            if (read <= 0) {
               break;
            }

            output.write(buffer, 0, read);
         }

         output.flush();
         output.close();
         return true;
      } catch (Exception e) {
         AppConstants.getDebugMode();
      } finally {
         CrashReporter.closeQuietly(input);
         CrashReporter.closeQuietly(output);
      }

      return false;
   }

   /**
    * Bounds are inclusive: a range {10, 20} matches both 10 and 20. An empty vector matches
    * nothing.
    */
   private static boolean isInRanges(Vector<Integer[]> ranges, int value) {
      for (Integer[] range : ranges) {
         if (value >= range[0].intValue() && value <= range[1].intValue()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the whole response body, an empty array for an empty body, or null on any failure.
    * Callers check both null and length, since an empty body is not treated as a failure here.
    */
   public static byte[] downloadBytes(String url) {
      byte[] buffer = new byte[1024];
      InputStream input = null;

      try {
         input = new URL(url).openStream();
         ByteArrayOutputStream output = new ByteArrayOutputStream();

         while (true) {
            int read = input.read(buffer, 0, buffer.length);
            if (read <= 0) {
               break;
            }

            output.write(buffer, 0, read);
         }

         output.flush();
         output.close();
         return output.toByteArray();
      } catch (Exception e) {
         AppConstants.getDebugMode();
      } finally {
         CrashReporter.closeQuietly(input);
      }

      return null;
   }

   /**
    * Returns the body split on \n only, so a line may keep a trailing \r, or null when the
    * download failed or was empty.
    */
   private static String[] fetchTextLines(String path, boolean unused) {
      String url = "http://" + getServerHost() + getRegionCode() + path;
      AppConstants.getDebugMode();
      (new String[1])[0] = "";
      byte[] data = downloadBytes(url);
      String[] lines;
      if (data != null && data.length > 0) {
         lines = new String(data).split("\n");
         AppConstants.getDebugMode();
      } else {
         lines = null;
      }

      return lines;
   }

   // Numbers are taken as they are; "DEBUG_ONLY" follows the debug mode and "ANDROID" means 1
   private static int parseFlag(String text) {
      int value;
      // Text that is neither a number nor one of the two markers, including null, becomes 0.
      // DEBUG_ONLY is tested first, so a value containing both markers follows the debug mode.
      // Because any integer passes through unchanged, the callers also use this method for counts
      // and angles, not just 0/1 flags.
      try {
         value = Integer.parseInt(text);
      } catch (Exception e) {
         try {
            if (text.contains("DEBUG_ONLY")) {
               return AppConstants.getDebugMode();
            }

            AppConstants.getPlatformType();
            AppConstants.getStoreType();
            if (text.contains("ANDROID")) {
               return 1;
            }
         } catch (Exception e2) {
            AppConstants.getDebugMode();
         }

         value = 0;
      }

      return value;
   }

   /**
    * Requires a successful loadLoginServerAddress and a worldIndex from 1 to 3; otherwise the
    * arrays are null or the index is out of range. The pre-release flag picks which of the two
    * per-world arrays is read.
    */
   public static String getLoginServerHost() {
      AppConstants.getDebugMode();
      return GameConfig.usePreRelease == 1 ? preReleaseLoginServerIps[worldIndex - 1] : releaseLoginServerIps[worldIndex - 1];
   }

   void loadAccountName() {
      // Takes the name of the record NativeConnection.getItem returns for accountId, so that
      // lookup must succeed for the current account id.
      this.accountName = NativeConnection.getItem(this.accountId).name;
   }

   /**
    * Only the release exception lists and releaseAreaCap are consulted. Example: area 150 on no
    * list is open, because 99 < 150 < 5200; area 50 on no list is closed; area 3 on no list is
    * open through the 1 to 5 rule; and an area inside a close range is closed even if an open list
    * also names it.
    */
   public static boolean isAreaOpen(int areaId) {
      boolean open = false;
      ListHolder exceptions = releaseAreaExceptions;
      // 0: listed as open, 1: listed as closed, 2: not listed
      int result;
      check:
      {
         for (int index = 0; index < exceptions.extras.size(); index++) {
            if (areaId >= exceptions.extras.get(index)[0] && areaId <= exceptions.extras.get(index)[1]) {
               result = 1;
               break check;
            }
         }

         for (int index = 0; index < exceptions.extraIds.size(); index++) {
            if (areaId == exceptions.extraIds.get(index).intValue()) {
               result = 1;
               break check;
            }
         }

         for (int index = 0; index < exceptions.pairs.size(); index++) {
            if (areaId >= exceptions.pairs.get(index)[0] && areaId <= exceptions.pairs.get(index)[1]) {
               result = 0;
               break check;
            }
         }

         for (int index = 0; index < exceptions.pairIds.size(); index++) {
            if (areaId == exceptions.pairIds.get(index).intValue()) {
               result = 0;
               break check;
            }
         }

         result = 2;
      }

      // An open listing always wins over the default ranges, and a close listing always loses;
      // only unlisted areas fall back to the 100 to releaseAreaCap-1 and 1 to 5 windows.
      switch (result) {
         case 0:
            open = true;
            break;
         case 1:
            break;
         default:
            if (99 < areaId && areaId < releaseAreaCap) {
               open = true;
               break;
            }

            if (areaId > 0 && areaId <= 5) {
               open = true;
            }
            break;
      }

      return open;
   }

   /**
    * Looks up each requested archive's size in fileSize.dat inside app.zip, where lines read
    * name=size and names have no .zip suffix. Example: for {bin.zip} the line bin=12345 gives
    * {12345}. Files not listed, null entries and a missing table all give 0.
    */
   public static int[] getFileSizes(String[] files) {
      int[] sizes = new int[files.length];
      String[] names = new String[files.length];

      for (int index = 0; index < sizes.length; index++) {
         sizes[index] = 0;
         names[index] = files[index];
      }

      try {
         byte[] data = NativeUnzip.getZipedFile("app.zip", "fileSize.dat");
         if (data.length != 0) {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            for (int index = 0; index < files.length; index++) {
               if (files[index] != null) {
                  // Everything from the first match of .zip onward is cut, so avatar/body_0.zip is
                  // compared as avatar/body_0.
                  names[index] = names[index].split(".zip")[0];
               }
            }

            while (true) {
               String line = reader.readLine();
               if (line == null) {
                  break;
               }

               String[] entry = line.split("=");
               if (entry.length == 2) {
                  String name = entry[0];
                  int size = Integer.valueOf(entry[1]);

                  // The loop stops at the first match, so if the same archive is requested twice
                  // only the first slot receives the size.
                  for (int index = 0; index < files.length; index++) {
                     if (names[index] != null && names[index].equals(name)) {
                        sizes[index] = size;
                        break;
                     }
                  }
               }
            }

            reader.close();
            stream.close();
            return sizes;
         }
      } catch (Exception e) {
         NativeConnection.addLog("error: " + e);
         AppConstants.getDebugMode();
      }

      return sizes;
   }

   public static int getLoginServerPort() {
      AppConstants.getDebugMode();
      return GameConfig.usePreRelease == 1 ? preReleaseLoginPorts[worldIndex - 1] : releaseLoginPorts[worldIndex - 1];
   }

   /**
    * Each item is parsed on its own, so a bad id is skipped and the others still load; the value
    * -1 is skipped as well.
    */
   private static void parseAdjustDrawExceptions(String text) {
      String[] items = text.split(",");

      for (int index = 0; index < items.length; index++) {
         try {
            int areaId = Integer.parseInt(items[index]);
            if (areaId != -1) {
               adjustMapDrawExceptions.add(areaId);
               AppConstants.getDebugMode();
            }
         } catch (NumberFormatException e) {
            AppConstants.getDebugMode();
         }
      }
   }

   /**
    * Ends with a slash so callers can append the region code directly: domain d with port 80 gives
    * d:80/.
    */
   public static String getServerHost() {
      return resourceDomain + ":" + Integer.toString(resourcePort) + "/";
   }

   /**
    * Same format as parseRangeList: a-b is an inclusive range and a lone id a range of one.
    * loadGameSettings never clears this vector, so each pass appends.
    */
   private static void parseSpecifyDrawRanges(String text) {
      String[] items = text.split(",");

      for (int index = 0; index < items.length; index++) {
         try {
            String[] bounds = items[index].split("-");
            if (bounds.length == 2) {
               Integer[] range = new Integer[]{Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1])};
               specifyAdjustMapDrawRanges.add(range);
            } else if (bounds.length == 1) {
               Integer[] range = new Integer[2];
               range[0] = Integer.parseInt(bounds[0]);
               range[1] = range[0];
               specifyAdjustMapDrawRanges.add(range);
            }
         } catch (Exception e) {
         }
      }
   }

   public static String getResourceDomain() {
      return resourceDomain;
   }

   // Entries look like "[E2 ]id:value"; a value of -1 is skipped
   private static void parseItemUseScriptAccessories(String text) {
      // ready records whether the E2 marker was present, count takes the number before the colon
      // and index the one after. Example: E2 12:3 gives ready true, count 12, index 3. An item
      // without a colon throws ArrayIndexOutOfBoundsException, which this catch does not handle,
      // so it ends the caller's line.
      String[] items = text.split(",");

      for (int index = 0; index < items.length; index++) {
         try {
            StatusHolder holder = new StatusHolder();
            String[] parts = items[index].split(":");
            if (parts[0].contains("E2 ")) {
               holder.ready = true;
               parts[0] = parts[0].substring(3);
            }

            holder.count = Integer.parseInt(parts[0]);
            holder.index = Integer.parseInt(parts[1]);
            if (holder.index != -1) {
               itemUseScriptAccessories.add(holder);
            }
         } catch (NumberFormatException e) {
         }
      }
   }

   public static int getServerPort() {
      return resourcePort;
   }

   /**
    * The first bad id stops the loop, but ids added before it stay in the vector.
    */
   private static void parseDrawMonsterAfterField(String text) {
      try {
         String[] items = text.split(",");

         for (int index = 0; index < items.length; index++) {
            int areaId = Integer.parseInt(items[index]);
            drawMonsterAfterFieldAreas.add(areaId);
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * The region path segment is fixed; every server URL built in this class inserts it right after
    * the host and port.
    */
   public static String getRegionCode() {
      AppConstants.getDebugMode();
      AppConstants.getBuildType();
      return "release_thailand";
   }

   private static void parseDrawPetBeforeField(String text) {
      try {
         String[] items = text.split(",");

         for (int index = 0; index < items.length; index++) {
            int areaId = Integer.parseInt(items[index]);
            drawPetBeforeFieldAreas.add(areaId);
         }
      } catch (Exception ignored) {
      }
   }

   private static void parseEnabledStanArea(String text) {
      try {
         String[] items = text.split(",");

         for (int index = 0; index < items.length; index++) {
            int areaId = Integer.parseInt(items[index]);
            enabledStanAreas.add(areaId);
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Linear search through the list that the last sealRecipe line set; returns false while no such
    * line has been read.
    */
   public static boolean isSealRecipe(int recipeId) {
      for (Integer id : sealRecipeIds) {
         if (id.intValue() == recipeId) {
            return true;
         }
      }

      return false;
   }

   /**
    * Builds the archive list for the initial download: 17 fixed archives, then bone effect and UV
    * archives when enabled, then envEffectCount env_effect archives, then bodyCount body and
    * hatCount hat archives. With the defaults (no bone effect, no UV, counts 1, 5 and 4) that is
    * 18 + 5 + 4 = 27 names. It therefore has to run after both settings loads.
    */
   public static String[] getDownloadList() {
      ArrayList<String> list = new ArrayList<>();
      list.add("bin.zip");
      list.add("se.zip");
      list.add("avatar/head_1.zip");
      list.add("avatar/weapon_1.zip");
      list.add("avatar/motion.zip");
      list.add("effect.zip");
      list.add("ui.zip");
      list.add("normal/field_s.zip");
      list.add("normal/field_200.zip");
      list.add("bgm/0.zip");
      list.add("bgm/index.zip");
      list.add("pet.zip");
      list.add("product.zip");
      list.add("tutorial.zip");
      list.add("stall.zip");
      list.add("ark.zip");
      list.add("icon.zip");
      if (GameConfig.isUseBoneEffect == 1) {
         list.add("avatar/bone_effect.zip");
      }

      // isUseUvAnimation is used as a count: 2 adds avatar_index.zip, uv_0.zip and uv_1.zip.
      if (GameConfig.isUseUvAnimation > 0) {
         list.add("avatar/avatar_index.zip");

         for (int index = 0; index < GameConfig.isUseUvAnimation; index++) {
            list.add("avatar/uv_" + index + ".zip");
         }
      }

      for (int index = 0; index < envEffectCount; index++) {
         list.add(String.format("env_effect/env_effect_%d.zip", Integer.valueOf(index)));
      }

      String[] files = new String[list.size() + bodyCount + hatCount];

      for (int index = 0; index < list.size(); index++) {
         files[index] = list.get(index);
      }

      int size = list.size();

      for (int index = 0; index < bodyCount; index++) {
         files[size + index] = String.format("avatar/body_%d.zip", Integer.valueOf(index));
      }

      int hatStart = size + bodyCount;

      for (int index = 0; index < hatCount; index++) {
         files[hatStart + index] = String.format("avatar/hat_%d.zip", Integer.valueOf(index));
      }

      int lastHatCount = hatCount;
      return files;
   }

   public static int getMissionCap() {
      return releaseMissionCap;
   }

   /**
    * Any bad id clears the whole vector, including areas kept from earlier settings passes, so a
    * single bad item leaves the list empty rather than partial.
    */
   private static void parseWaitKillMonsterArea(String text) {
      String[] items = text.split(",");

      try {
         for (int index = 0; index < items.length; index++) {
            int areaId = Integer.parseInt(items[index]);
            waitKillMonsterAreas.add(areaId);
         }
      } catch (Exception e) {
         waitKillMonsterAreas.clear();
      }
   }

   /**
    * Specified ranges win first. Otherwise an area is adjusted only if it is at or above
    * adjustMapDrawPositionArea and not in the exception list. With the default 100000: area 100500
    * gives true; area 100500 listed as an exception gives false; area 500 inside a specified range
    * 400-600 gives true.
    */
   public static boolean isDrawableArea(int areaId) {
      boolean adjust = false;

      for (Integer[] range : specifyAdjustMapDrawRanges) {
         if (areaId >= range[0].intValue() && areaId <= range[1].intValue()) {
            adjust = true;
            return adjust;
         }
      }

      if (areaId >= adjustMapDrawPositionArea) {
         for (int index = 0; index < adjustMapDrawExceptions.size(); index++) {
            if (areaId == adjustMapDrawExceptions.get(index).intValue()) {
               return adjust;
            }
         }

         adjust = true;
      }

      return adjust;
   }

   /**
    * As with the wait-kill list, a single bad id clears the whole vector.
    */
   private static void parseObjectAlphaArea(String text) {
      try {
         String[] items = text.split(",");

         for (int index = 0; index < items.length; index++) {
            int areaId = Integer.parseInt(items[index]);
            objectAlphaAreas.add(areaId);
         }
      } catch (Exception e) {
         objectAlphaAreas.clear();
      }
   }

   /**
    * This and the next range checks are inclusive lookups through isInRanges, each against the
    * list that one settings key fills.
    */
   public static boolean isAdjustScriptPosition(int areaId) {
      return isInRanges(adjustScriptPlayerPositionRanges, areaId);
   }

   /**
    * A bad id clears the whole vector, including entries from earlier passes.
    */
   private static void parseDontExecuteWhileStunned(String text) {
      try {
         String[] items = text.split(",");

         for (int index = 0; index < items.length; index++) {
            int areaId = Integer.parseInt(items[index]);
            dontExecuteScriptWhileStunnedAreas.add(areaId);
         }
      } catch (Exception e) {
         dontExecuteScriptWhileStunnedAreas.clear();
      }
   }

   public static boolean isFixedScriptLog(int id) {
      return isInRanges(fixScriptLogColorRanges, id);
   }

   /**
    * Messages reach the system log only in pre-release mode; otherwise the failure is silent.
    */
   private static void logError(String message) {
      AppConstants.getDebugMode();
      if (GameConfig.usePreRelease == 1) {
         Log.e("ERROR", message);
      }
   }

   public static boolean isUpdatePosMonster(int id) {
      return isInRanges(updatePosServerMonsterRanges, id);
   }

   public static boolean isFixHmapBox(int areaId) {
      return isInRanges(fixHmapBoxRanges, areaId);
   }

   public static boolean isFixSetHmap(int areaId) {
      return isInRanges(fixSetHmapRanges, areaId);
   }

   /**
    * These three checks return false when the vector is null; the constructor creates all of them,
    * so in practice the result depends only on the loaded ids.
    */
   public static boolean isDrawMonsterAfterField(int areaId) {
      return drawMonsterAfterFieldAreas != null ? drawMonsterAfterFieldAreas.contains(areaId) : false;
   }

   public static GameSettings getInstance() {
      return instance;
   }

   public static boolean isDrawPetBeforeField(int areaId) {
      return drawPetBeforeFieldAreas != null ? drawPetBeforeFieldAreas.contains(areaId) : false;
   }

   public static boolean isEnabledStanArea(int areaId) {
      return enabledStanAreas != null ? enabledStanAreas.contains(areaId) : false;
   }

   public static boolean isDontExecuteWhileStunned(int areaId) {
      return dontExecuteScriptWhileStunnedAreas.contains(areaId);
   }

   public static boolean isWaitKillMonsterArea(int areaId) {
      return waitKillMonsterAreas.contains(areaId);
   }

   public static boolean isObjectAlphaArea(int areaId) {
      return objectAlphaAreas.contains(areaId);
   }

   /**
    * Returns false only when sealing is enabled and the id is in the sealed list. With sealing
    * disabled, or an empty list, every food counts as unsealed.
    */
   public static boolean isFoodUnsealed(int foodId) {
      if (GameConfig.sealFoodEnabled != 0) {
         for (int index = 0; index < sealFoodIds.size(); index++) {
            if (sealFoodIds.contains(foodId)) {
               return false;
            }
         }

         return true;
      }

      return true;
   }

   public static boolean isAlwaysEnabled() {
      return true;
   }

   /**
    * Two sources: with isDownLoadSizeFromZip set to 1 it sums the local table from getFileSizes,
    * and otherwise it asks size.php. Non-empty names are joined with semicolons, so {bin.zip,
    * ui.zip} is sent as bin.zip;ui.zip;. A failed request or a reply that is not a number is
    * reported and gives 0.
    */
   public final int getDownloadSize(String[] files) {
      int size = 0;
      if (GameConfig.isDownLoadSizeFromZip == 1) {
         int[] sizes = getFileSizes(files);
         int total = 0;

         for (int index = 0; index < sizes.length; index++) {
            total += sizes[index];
         }

         size = total;
      } else {
         StringBuffer buffer = new StringBuffer();

         for (int index = 0; index < files.length; index++) {
            if (files[index] != null && files[index].length() > 0) {
               buffer.append(files[index]).append(";");
            }
         }

         DefaultHttpClient client = new DefaultHttpClient();
         try {
            HttpGet get = new HttpGet();
            new String();
            String url = "http://" + getServerHost() + getRegionCode() + "/size.php?files=" + buffer;
            get.setURI(new URI(url));
            InputStream content = client.execute(get).getEntity().getContent();
            String line = new BufferedReader(new InputStreamReader(content, "UTF-8")).readLine();
            if (line != null) {
               size = Integer.parseInt(line);
            }
         } catch (URISyntaxException e) {
            CrashReporter.reportException(e);
         } catch (ClientProtocolException e) {
            CrashReporter.reportException(e);
         } catch (IOException e) {
            CrashReporter.reportException(e);
         } catch (Exception e) {
            CrashReporter.reportException(e);
         } finally {
            client.getConnectionManager().shutdown();
         }
      }

      return size;
   }

   /**
    * Each event is created with this instance as its owner and appended to the tail of the queue.
    */
   public final void addEvent(int type, int code, int value, String text) {
      this.events.add(new ItemInfo(this, type, code, value, text));
   }

   /**
    * The stored event type is 5; the call carries both strings.
    */
   public final void addEventWithTwoStrings(int type, int code, int value, String text, String text2) {
      this.events.add(new ItemInfo(this, 5, code, value, text, text2));
   }

   public final void setState(ScreenState state) {
      this.state = state;
   }

   public final void setStatusFlags(short statusFlags, short statusFlags2) {
      this.statusFlags = statusFlags;
      this.statusFlags2 = statusFlags2;
   }

   public final void setCounter(int counter) {
      this.counter = counter;
   }

   /**
    * Stepping the index back after a removal re-checks the element that shifted into the freed
    * slot. Without it, two matching events in a row would leave the second in place.
    */
   public final void removeEventsByType(int type) {
      for (int index = 0; index < this.events.size(); index++) {
         if (this.events.get(index).type == type) {
            this.events.remove(index);
            index--;
         }
      }
   }

   public final boolean hasStageEvent(int type) {
      boolean found = false;

      for (int index = 0; index < this.events.size(); index++) {
         if (this.events.get(index).type == 4) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Matches on each event's senderId and uses the same step-back so adjacent matches are all
    * removed.
    */
   public final void removeEventsByCode(int code) {
      for (int index = 0; index < this.events.size(); index++) {
         if (this.events.get(index).senderId == code) {
            this.events.remove(index);
            index--;
         }
      }
   }

   public final void setDeadlineBound(int value) {
      this.accountId = 110000;
   }

   public final ScreenState getState() {
      return this.state;
   }

   public final short getStatusFlags2() {
      return this.statusFlags2;
   }

   /**
    * True while bit 0x20 is clear; the next check does the same for bit 0x40.
    */
   public final boolean isNotFrozen() {
      return (this.statusFlags & 0x20) == 0;
   }

   public final boolean isNotSilenced() {
      return (this.statusFlags & 0x40) == 0;
   }

   public final boolean hasAllFlags() {
      // Needs all three of bits 0x02, 0x04 and 0x08. Example: statusFlags 0x06 makes hasAnyFlag
      // true but this false, and 0x0E makes both true.
      return (this.statusFlags & 2) != 0 && (this.statusFlags & 4) != 0 && (this.statusFlags & 8) != 0;
   }

   public final boolean hasAnyFlag() {
      return (this.statusFlags & 2) != 0 || (this.statusFlags & 4) != 0 || (this.statusFlags & 8) != 0;
   }

   public final boolean hasEvents() {
      return this.events.size() > 0;
   }

   /**
    * Returns the oldest queued event without removing it, or null when the queue is empty;
    * removeFirstEvent drops the same element.
    */
   public final ItemInfo peekEvent() {
      return this.events.size() > 0 ? this.events.get(0) : null;
   }

   public final void removeFirstEvent() {
      if (this.events.size() > 0) {
         this.events.remove(0);
      }
   }

   public final int getAccountId() {
      return this.accountId;
   }

   /**
    * Reads the IID and AID entries from the app's private preferences, using an empty string when
    * either is missing, and stores what Authenticate.getCourseFlags returns as the account id.
    * canAccess and isPremiumBound use that value.
    */
   public final int fetchAccountId() {
      SharedPreferences preferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
      String iid = preferences.getString("IID", "");
      this.accountId = Authenticate.getCourseFlags(preferences.getString("AID", ""), iid);
      return this.accountId;
   }

   public final boolean canAccess() {
      // Access is granted when login is not restricted, when charge-through is on, when the
      // account id is above 110000, or when premiumFlag is 1; any one of these is enough.
      return GameConfig.loginRestricted == 0 || GameConfig.chargeThrough == 1 || 110000 < this.accountId || this.premiumFlag == 1;
   }

   public final boolean isPremiumBound() {
      return 110000 < this.accountId || this.premiumFlag == 1;
   }

   public final boolean isPremiumFlagSet() {
      return this.premiumFlag == 1;
   }

   /** Takes the ban flags the server last sent (NativeConnection.applyBanData). */
   public static void refresh() {
      NativeConnection.applyBanData();
   }

   /**
    * Both names only forward to refresh; likewise applySettings forwards to apply.
    */
   public static void refreshState() { refresh(); }
   public static void loadSettings() { refresh(); }

   /** Moves the ban notice on: a notice being shown queues its event once (NativeConnection.updateShowingState). */
   public static void apply() {
      NativeConnection.updateShowingState();
   }

   public static void applySettings() { apply(); }

   /**
    * Aliases that forward to other checks: the M list is the object-alpha areas, and both the L
    * and Ah lists are the enabled stan areas.
    */
   public static boolean isInMList(int areaId) { return isObjectAlphaArea(areaId); }
   public static boolean isInLList(int areaId) { return isEnabledStanArea(areaId); }
   public static boolean isInAhList(int areaId) { return isEnabledStanArea(areaId); }

   public final void resetAndPostTask() {
      // The counter is reset before the task is posted; the task runs later on the framework
      // handler's thread, not inside this call.
      resetCounter = 0;
      ISFramework.getHandler().post(new ResourceCheckTask(this));
   }
}
