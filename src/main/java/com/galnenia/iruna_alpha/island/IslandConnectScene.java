/*
 * Drives the move onto an island server, one step per frame. load asks the native layer to prepare
 * a download of the land packages, and update acts only once NativeConnection.checkHttpState
 * reports 0. It then connects to the login server and looks up an island server with room, which
 * it stores in SharedPreferences. It then reconnects to that island server, logs in and selects
 * the player's avatar. On success it switches to a MenuScene; every failure path instead sends the
 * player to the default scene with a localized message. The two counters connectState and
 * islandStep hold the progress between frames, so each call does at most one piece of the work.
 */
package com.galnenia.iruna_alpha.island;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.IslandMoveMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.Scene.BaseScene2;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ServerInfo;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.util.ArrayList;

public class IslandConnectScene extends BaseScene2 {
  /**
   * Progress of the island login; it is only acted on once connectState reaches 2, and 100 is the
   * terminal value with no matching case.
   */
  private int islandStep;
  /**
   * Progress with the login server: 0 is the start, 1 means a server list was requested, and 2
   * hands over to islandStep; 4, 5, 6 and 7 are end or error values.
   */
  private int connectState;
  /**
   * Frame deltas summed only while connectState is 1; passing 50000 ends the attempt with a
   * timeout message.
   */
  private int connectTimer;
  private SharedPreferences prefs;
  private int worldNumber;
  private ServerInfo selectedServer;
  /**
   * When null, success opens a fresh MenuScene; otherwise this menu is resumed and passed to the
   * new MenuScene.
   */
  private IslandMoveMenu menu;
  private int totalTimer = 0;
  
  /**
   * The two setting archives are always requested ahead of the numbered land packs.
   */
  public static String[] landPackPaths = {
    "land/land_setting.zip",
    "land/land_setting2.zip"
  };
  

  public IslandConnectScene() {
    menu = null;
  }

  public IslandConnectScene(IslandMoveMenu menu) {
    this.menu = menu;
  }

  @Override
  public final void load() {
    // Paired with endLoading at the end of load; unload calls endLoading as well.
    ISFramework.beginLoading();

    islandStep   = 0;
    connectState = 0;
    connectTimer = 0;

    // The same preferences object is used later to store and read back the chosen island server
    // between steps 0 and 1.
    prefs = ISFramework.getContext().getSharedPreferences(
        "IRUNA_ALPHA", Context.MODE_PRIVATE);
    worldNumber = prefs.getInt("WORLD_NUMBER", 0);

    ArrayList<String> packageNameList = new ArrayList<String>();

    for (String landPackPath : landPackPaths) {
      packageNameList.add(landPackPath);
    }

    // Adds land/pack_1.zip up to land/pack_N.zip for N = GameConfig.landPackCount, so a count of 3
    // gives five names in all, and a count of 0 leaves only the two setting archives.
    for (int landPackNo = 1;
        landPackNo <= GameConfig.landPackCount;
        ++landPackNo) {
      StringBuilder packName = new StringBuilder("land/pack_");
      packName.append(landPackNo).append(".zip");
      packageNameList.add(packName.toString());
    }

    // The name array goes through NativeUnzip.checkZipVersion, and that result is what
    // prepareDownload receives.
    NativeConnection.prepareDownload(
        NativeUnzip.checkZipVersion(
            packageNameList.toArray(new String[0])), true);

    ISFramework.endLoading();
  }

  @Override
  public final void onTouch(MotionEvent event) {

  }

  private int loginRetries = 0;

  @Override
  public final void update() {
    // Any HTTP state other than 0 or 2 leaves the scene idle for this frame.
    if (NativeConnection.checkHttpState() == 0) {
      // Summed over the whole connection and only written to the log when step 7 succeeds.
      totalTimer += FrameClock.getFrameDelta();

      if (connectState != 2) {
        // Read once per frame. The checks below all compare against this snapshot, except the
        // re-read right after connectServer.
        int loginState = NativeConnection.getLoginState();

        // This block runs before the main chain, so a stop or timeout moves connectState to 6 or 4
        // and the chain below then skips the state-1 branch.
        if (connectState == 1) {
          if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
            connectState = 6;
            NativeConnection.closeConnectServer();

            SceneManager.getInstance().changeSceneWithName(
                SceneManager.createDefaultScene(),
                ISFramework.getLocalizedString("conect_is_cuted"));
          }

          connectTimer += FrameClock.getFrameDelta();

          if (connectTimer > 50000) {
            connectState = 4;
            NativeConnection.closeConnectServer();

            SceneManager.getInstance().changeSceneWithName(
                SceneManager.createDefaultScene(),
                ISFramework.getLocalizedString("timeouted_signal"));
          }
        }

        if (connectState == 0) {
          if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
            NativeConnection.connectServer(
                GameSettings.getLoginServerHost(), GameSettings.getLoginServerPort());

            // The state is read immediately after connectServer, so a connection not yet in
            // CONNECTION_CONNECT at that moment counts as not found (state 5).
            if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_CONNECT.ordinal()) {
              NativeConnection.serverList();
              connectState = 1;
            } else {
              connectState = 5;
            }
          } else {
            // A login state other than CONNECTION_NO at the start skips the connect and searches
            // the server list directly.
            int islandUID = worldNumber;
            selectedServer = NativeConnection.findIslandServer();

            if (selectedServer != null) {
              // A server with 949 users is accepted, while one with 950 or more ends the attempt
              // with the full-server message.
              if (selectedServer.userCount < 950) {
                connectState = 2;

                NativeConnection.closeConnectServer();
              } else {
                connectState = 7;
                NativeConnection.closeConnectServer();

                SceneManager.getInstance().changeSceneWithName(
                    SceneManager.createDefaultScene(), ISFramework.getLocalizedString(
                        "channel_scene_server_max"));
              }
            } else {
              connectState = 5;
            }
          }
        } else if (connectState == 1) {
          // While waiting in state 1, the server list is searched once the login state reads
          // CONNECTION_NO again.
          if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
            int islandUID = worldNumber;
            selectedServer = NativeConnection.findIslandServer();

            if (selectedServer != null) {
              if (selectedServer.userCount < 950) {
                connectState = 2;

                NativeConnection.closeConnectServer();
              } else {
                connectState = 7;
                NativeConnection.closeConnectServer();

                SceneManager.getInstance().changeSceneWithName(
                    SceneManager.createDefaultScene(), ISFramework.getLocalizedString(
                        "channel_scene_server_max"));
              }
            } else {
              connectState = 5;
            }
          } else if (loginState == ConnectionState.CONNECTION_DISCONNECT
              .ordinal()) {
            connectState = 7;

            SceneManager.getInstance().changeSceneWithName(
                SceneManager.createDefaultScene(),
                ISFramework.getLocalizedString("conect_is_cuted"));
          }
        } else if (connectState == 5) {
          connectState = 7;

          SceneManager.getInstance().changeSceneWithName(
              SceneManager.createDefaultScene(),
              ISFramework.getLocalizedString("notfound_island_server"));
        }

      } else {
        // A step set in one case runs on the following update. Steps 3 and 4 have no case, and
        // neither does the final value 100.
        switch (islandStep) {
          case -1:
            SceneManager.getInstance().changeSceneWithName(
                SceneManager.createDefaultScene(),
                ISFramework.getLocalizedString("notfound_island_server"));
            islandStep = 100;
            break;

          case 0:
            // commit writes synchronously, so step 1 on the next frame reads back the domain and
            // port just chosen.
            final SharedPreferences.Editor editor = prefs.edit();

            editor.putString("ISLAND_DOMAIN",
                selectedServer.domain);
            editor.putInt("ISLAND_PORT",
                selectedServer.port);
            editor.commit();

            islandStep = 1;
            break;

          case 1:
            final String islandDomain = prefs.getString(
                "ISLAND_DOMAIN", "");
            int islandPort = prefs.getInt(
                "ISLAND_PORT", 0);

            final int serverPort = prefs.getInt(
                "SERVER_PORT", 0);

            // Server port 31064 always uses island port 31076
            islandPort =
                (serverPort == 31064)
                    ? 31076
                    : prefs.getInt("ISLAND_PORT", 0);

            // An empty domain or a port of 0 or less routes to case -1, which shows the not-found
            // message next frame.
            if (islandDomain.isEmpty() || (islandPort <= 0)) {
              islandStep = -1;
              break;
            }

            NativeConnection.connectServer(islandDomain,
                islandPort);
            // Logs in with the GID and IID strings stored in the same preferences, defaulting to
            // empty strings.
            NativeConnection.login(prefs.getString(
                "GID", ""), prefs.getString(
                    "IID", ""));
            islandStep = 2;
            break;

          // Any state not tested here leaves step 2 polling again on the next frame, with no timer
          // in this branch.
          case 2:
            if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
              islandStep = 5;
            } else if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
              islandStep = 9;
            } else if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_SERVER_STOP.ordinal()
                || NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
              islandStep = -1;
            }
            break;

          case 5:
            final int avatarUuid =
                PlayerAvatar.getInstance().getAvatarUuid();
            NativeConnection.characterSelectRequest(avatarUuid);

            islandStep = 6;
            break;

          case 6:
            if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_LOGIN.ordinal()) {
              islandStep = 7;
            } else if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_LOGIN_NG.ordinal()) {
              // loginRetries is a field that load does not reset. The first three
              // CONNECTION_LOGIN_NG replies each resend the character select from step 5, and the
              // fourth goes to step 8.
              if (loginRetries < 3) {
                loginRetries++;
                islandStep = 5;
              } else {
                islandStep = 8;
              }
            } else if (NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_SERVER_STOP.ordinal()
                || NativeConnection.getLoginState()
                == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
              islandStep = -1;
            }
            break;

          case 7:
            if (menu == null) {
              SceneManager.getInstance().switchScene(new MenuScene());
            } else {
              menu.resumeFromSubMenu();
              SceneManager.getInstance().switchScene(
                  new MenuScene(menu));
            }

            Log.i("mytest", "Island timer: " +
                  String.valueOf(totalTimer));
            islandStep = 100;
            break;

          // Step 8 is reached only after the character select retries run out; step 9 is for a
          // failed authentication in step 2.
          case 8:
            SceneManager.getInstance().changeSceneWithName(
                SceneManager.createDefaultScene(),
                ISFramework.getLocalizedString("miss_authenticat"));
            // The new Exception supplies a stack trace for the report, and the note carries the
            // Galnenia id.
            CrashReporter.reportExceptionWithNote(
                new Exception(),
                "IsCoSc AvaLogErr: " +
                GalneniaAuthManager.getInstance().getGalneniaId());
            islandStep = 100;
            break;

          case 9:
            SceneManager.getInstance().changeSceneWithName(
                SceneManager.createDefaultScene(),
                ISFramework.getLocalizedString("miss_authenticat"));
            CrashReporter.reportExceptionWithNote(
                new Exception(),
                "IsCoSc AuthErr: " +
                GalneniaAuthManager.getInstance().getGalneniaId());
            islandStep = 100;
            break;
        }
      }

    } else if (NativeConnection.checkHttpState() == 2) {
      SceneManager.getInstance().changeSceneWithName(
          SceneManager.createDefaultScene(),
          ISFramework.getLocalizedString("miss_downloaded"));
    }
  }

  @Override
  public final void draw() {
    // Nothing but a black screen is drawn while the connection runs.
    GlGraphics.clearBlack();
  }

  @Override
  public final void unload() {
    ISFramework.endLoading();
  }
}
