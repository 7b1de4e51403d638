/*
 * Shows the game servers of one world as a scrollable list of buttons with load bars, then
 * connects, logs in and hands over to the next scene. load() must run first, because it reads
 * layout positions and allocates the bars that update() and draw() use. update() drives a state
 * machine. States 0 and 1 fetch the list from the login server into buildHitAreas(). A tap in
 * onTouch(), or an automatic pick in update(), calls connectSelectedServer(). When the native
 * state reaches the environment stage, update() stores the server and logs in. After
 * authentication it runs a resource version check and then switches scene. draw() reads the same
 * state and native login state to choose which message to show.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ServerInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public final class ServerSelectScene extends BaseScene2
{
    /**
     * Index 0 is the main layout, 1 the message box drawn for errors and progress, and 2 the row
     * template drawn once per server.
     */
    private static final String	sceneFiles[]		= { "/ui/server_select.dat", "/ui/version_check.dat","/ui/server_button.dat"};
	/**
	 * Entry 0 is loaded together with each layout, and the loop in load() adds the remaining
	 * entries as extra bitmaps.
	 */
	private static final String	partsFiles[]		= { "/ui/parts01.dat", "/ui/parts_icon01.dat","/ui/parts02.dat" };
	private static final String	buttonHitNames[] 	= { "button_hit0", "button_hit1", "button_hit2" };
	/**
	 * Order matters: draw() reads indices 0, 5, 6 and 8, and load() takes the font height from the
	 * last entry.
	 */
	private static final String	labelNames[]		= { "text_str0", "button_str0", "button_str1", "button_str2", "button_str3", "dialogtext_str0", "dialogtext_str1", "dialogtext_str2","left_str0" };
	/**
	 * Only the positions at indices 0 and 1 are used, as the first and second lines of a message.
	 */
	private static final String	messageNames[] 		= { "text_str0", "text_str1", "button_str0", "button_str1" };
	/**
	 * A server whose load is at or above this value counts as full. load() may overwrite it when
	 * the new login limit is on.
	 */
	private static int 			MAX_LOAD 			= 950;
	/**
	 * sqrt(950) is about 30.8, which truncates to 30. It is a divisor in update(), so it must be
	 * at least 1.
	 */
	private static int 			ROOT_LOAD			= (int) Math.sqrt(950);
	/**
	 * bar_color is the RGB of an idle server and bar_color_fill the RGB at full load.
	 */
	private static final int	bar_color[] 		= { 100, 160, 60 },
								bar_color_fill[] 	= { 255, 0, 0 };
	/**
	 * After update() clamps it, scrollY stays between -scrollMin and 0. scrollOffsetY[1] holds the
	 * last touch y on the scroll part, and scrollSpeed decays by one each frame.
	 */
	private int 				scrollY,
								scrollOffsetY[],
								scrollMin,
								scrollSpeed;
	/**
	 * scrollLock is a countdown set to 500 on a touch down inside the viewport. A release selects
	 * a server only while it is still positive, and a fast drag zeroes it, so a drag is not taken
	 * as a tap. ratio is the display height over 320.
	 */
	private float				scrollLock,
								ratio;
	/**
	 * Height of the button_hit part in the row template, read in load().
	 */
	private int					buttonHeight;
	/**
	 * One button per server, sized in buildHitAreas() and positioned in draw(), so onTouch() tests
	 * against the positions of the last drawn frame.
	 */
	ClickableSprite		 		button[];
	/**
	 * Each row holds the x and y of the matching entry in labelNames or messageNames.
	 */
	private int 				spaceTextPositionY[][],
								spaceTextMessagePositionY[][];
	/**
	 * Font height for the labels, taken from the height of left_str0.
	 */
	private int 				spaceY_labelHeight;
	// 0: fetch list, 1: list requested, 2: list ready, 3: logging in, 4: timeout,
	// 5: list failed, 6: no connection, 7: maintenance, 8: authenticated
	private int 				state;

	private TextureSprite 		logo;
	/**
	 * Nine bars, so only the first nine servers get rows, bars and positioned buttons.
	 */
	private ColorQuad[] 		bar;
	/**
	 * Full bar width for each row, which is what a server at MAX_LOAD reaches.
	 */
	private int[] 				bar_width;
	/**
	 * Set once the fade after authentication starts. Together with a selection, it gates the
	 * download phase in update().
	 */
	private boolean 			waitAppLoaded;
	/**
	 * -1 means no server is chosen; otherwise it is an index into servers.
	 */
	private int 				selectServer;
	/**
	 * loginTimer counts up only in state 3; it drives the 10000 timeout and the dots animation.
	 * connectState is 0 when idle and otherwise counts up after a connect, blocking touches until
	 * it passes 4000.
	 */
	private int 				loginTimer,
								connectState;
	private int 				buttonX				= 14;
	/**
	 * Gap between rows, recomputed at the end of load().
	 */
	private int 				spaceY				= 30;
	private String 				servername[] 		= new String[3],
								message 			= new String();
	private Boolean 			autoConnect_flag 	= false;
	/**
	 * While true, touches are ignored, draw() shows only the logo, and update() picks the server
	 * itself.
	 */
	private boolean				autoConnect			= false;
	/**
	 * A list index for update() to connect to once. It is cleared back to -1 after use.
	 */
	private int 				requestedServer                	= -1;
	/**
	 * Download phase: 0 start, 1 waiting for the version check, 2 up to date, 3 new resources, 4
	 * failed, 5 finished.
	 */
	private int                 downloadState        			= 0;
	/**
	 * Bytes of info.dat read before the version check, so they can be compared with the bytes read
	 * after it.
	 */
	byte[] 						data_laZip_000 		= null;
	/**
	 * Replaced by the copy that buildHitAreas() returns each time the list is read.
	 */
	private Vector<ServerInfo> 	servers 			= new Vector<ServerInfo>();
	private MessageDialog 		menu 				= new MessageDialog();
	/**
	 * World 3 makes draw() prefix each server name with "3-"; the world is also passed on when
	 * resources must be downloaded.
	 */
	private int 				worldNumber;

	/**
	 * Uses world 0 and leaves GameSettings and the stored preferences untouched.
	 */
	public ServerSelectScene()
	{
		worldNumber = 0;
	}

	/**
	 * Records the world in GameSettings and persists it under WORLD_NUMBER. commit() writes
	 * synchronously before the constructor returns.
	 */
	public ServerSelectScene(int world)
	{
		worldNumber = world;
		GameSettings.setWorldIndex(worldNumber);
		SharedPreferences.Editor editor = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		editor.putInt("WORLD_NUMBER", world);
		editor.commit();
	}

	/**
	 * Auto-connects to serverId, which update() uses as a list index instead of searching for the
	 * first server with room.
	 */
	public ServerSelectScene(int world, int serverId, boolean connect)
	{
		this(world, true);
		requestedServer = serverId;
	}

	/**
	 * With connect true, update() chooses the first server that is not full as soon as the list is
	 * ready.
	 */
	public ServerSelectScene(int world, boolean connect)
	{
		this(world);
		autoConnect = connect;
	}

	/**
	 * Copies the list into a new Vector, so the scene keeps its own list, and sets the scroll
	 * limit for that count. For example, 6 servers with spaceY 10 and buttonHeight 40 give 10*2 +
	 * 40*3 + 10 = 150. With fewer than four servers the rows fit, so scrollMin is 0. Each server
	 * gets one button sized to the template's button_hit part.
	 */
	private Vector<ServerInfo> buildHitAreas(Vector<ServerInfo> source)
	{
		Vector<ServerInfo> copy = new Vector<ServerInfo>();
		Iterator<ServerInfo> iter = source.iterator();
		while (iter.hasNext()) {
            copy.add(iter.next());
        }
		// The part size depends on the template frame, which load() sets to 1 before any list is
		// read.
		int[] hitPos = NativeUImanager.getPartsPosition(sceneFiles[2], "button_hit");
		if (copy.size() < 4) {
            scrollMin = 0;
        } else {
            scrollMin = spaceY * (copy.size() - 4) + buttonHeight * (copy.size() - 3) + spaceY;
        }
		button = new ClickableSprite[copy.size()];
		for (int k = 0; k < copy.size(); k++) {
			button[k] = new ClickableSprite();
			button[k].setSize(hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
		}
		return copy;
	}

	/**
	 * Only acts when the native connection is idle. The caller must make selectServer a valid
	 * index. The connect call is checked right after it returns. Success starts the connectState
	 * timer and asks for the environment value, which update() waits for before logging in.
	 * Failure sets state 6.
	 */
	private void connectSelectedServer()
	{
		if (NativeConnection.getLoginState() != ConnectionState.CONNECTION_NO.ordinal()) {
            return;
        }
		NativeConnection.connectServer(servers.get(selectServer).host, servers.get(selectServer).port);
		if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal())
		{
			connectState = 1;
			NativeConnection.serverEnviromentValue();
			return;
		}
		state = 6;
	}

	@Override
	public final void load()
	{
        // Cleared on every load, so a returning scene runs the resource check again.
        downloadState = 0;
		// The new login limit derives the limit from capacity and a percentage, so capacity 1000 at 80
		// gives MAX_LOAD 800 and ROOT_LOAD 28. Both fields are static, so later instances keep the
		// last value.
		if (GameConfig.isUseNewLoginLimit == 1)
		{
			if (GameSettings.getInstance().isPremiumBound()) {
                MAX_LOAD = (int) (GameSettings.loginMaxPopulation * (GameSettings.loginChargedRatio * 0.01F));
            } else {
                MAX_LOAD = (int) (GameSettings.loginMaxPopulation * (GameSettings.loginFreeRatio * 0.01F));
            }
			ROOT_LOAD = (int) Math.sqrt(MAX_LOAD);
		}
		logo = new TextureSprite();
		logo.loadFromZipOrResource("ui.zip", "ui/title.JPG", 2130837627);
		// The height is 512 layout pixels scaled to the screen against a 480 design height, and
		// the width keeps the texture's aspect. For example, a 1024x512 texture on a 720 high
		// screen becomes 1536x768.
		logo.setSize(512 * logo.getWidth() * GlGraphics.getScreenHeight() / logo.getHeight() / 480, 512 * GlGraphics.getScreenHeight() / 480);
		// Centring uses 800/1024 of the sprite width and 480/512 of its height rather than its
		// full size.
		logo.setPosition((GlGraphics.getScreenWidth() - 800 * logo.getWidth() / 1024) / 2, (GlGraphics.getScreenHeight() - 480 * logo.getHeight() / 512) / 2);
		loginTimer = 0;
		connectState = 0;
		// The main layout uses loadSsaFile while the other two use loadSsaFileB, all with the
		// first parts file and scale 2.0.
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, sceneFiles[0], partsFiles[0], 2.0F);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, sceneFiles[1], partsFiles[0], 2.0F);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, sceneFiles[2], partsFiles[0], 2.0F);
		for (int i = 1; i < partsFiles.length; i++)
		{
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, sceneFiles[0], partsFiles[i]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, sceneFiles[1], partsFiles[i]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, sceneFiles[2], partsFiles[i]);
		}
		// Part positions depend on the current frame, so frame 4 is selected before the label
		// positions are read.
		NativeUImanager.gotoFrame(sceneFiles[0], 4);
		spaceTextPositionY = new int[labelNames.length][2];
		int[] labelPos = new int[labelNames.length];
		for (int i = 0; i < labelNames.length; i++)
		{
			labelPos = NativeUImanager.getPartsPosition(sceneFiles[0], labelNames[i]);
			spaceTextPositionY[i][0] = labelPos[0];
			spaceTextPositionY[i][1] = labelPos[1];
		}
        // After this loop labelPos still holds the last label, left_str0, so the font height and
        // the centred back-label x both come from it. Keep left_str0 last in labelNames.
        spaceY_labelHeight = labelPos[3] - labelPos[1];
        spaceTextPositionY[8][0] = GlGraphics.getCenteredX(labelPos[0], labelPos[2], spaceY_labelHeight, ISFramework.getLocalizedText("back"));
		// Frame 1 of the row template is selected before its button and bar parts are measured.
		// buildHitAreas() also relies on this frame.
		NativeUImanager.gotoFrame(sceneFiles[2], 1);
		int[] buttonPos = NativeUImanager.getPartsPosition(sceneFiles[2], "button_hit");
		buttonHeight = buttonPos[3] - buttonPos[1];
		bar = new ColorQuad[9];
		bar_width = new int[9];
		// All nine bars read the same ber0 part, so they start identical and zero wide. draw()
		// moves each one to its row and update() sets its width.
		for (int j = 0; j < 9; j++)
		{
			int[] barPos = NativeUImanager.getPartsPosition(sceneFiles[2], "ber0");
			bar[j] = new ColorQuad(barPos[0], barPos[1], 0, barPos[3] - barPos[1]);
			bar_width[j] = (barPos[2] - barPos[0]);
			bar[j].setStartColor(255, bar_color[0], bar_color[1], bar_color[2]);
			bar[j].setEndColor(255, bar_color[0], bar_color[1], bar_color[2]);
		}
		spaceTextMessagePositionY = new int[messageNames.length][2];
		for (int i = 0; i < messageNames.length; i++)
		{
			int[] messagePos = NativeUImanager.getPartsPosition(sceneFiles[1], messageNames[i]);
			spaceTextMessagePositionY[i][0] = messagePos[0];
			spaceTextMessagePositionY[i][1] = messagePos[1];
		}
		// Frames are set again after the measuring, so drawing starts from known frames.
		NativeUImanager.gotoFrame(sceneFiles[0], 4);
		NativeUImanager.gotoFrame(sceneFiles[1], 0);
		waitAppLoaded = false;
		// selectServer -1 and state 0 make every load fetch the list afresh.
		selectServer = -1;
		ScreenFade.fadeOut(15);
		state = 0;
		menu.close();
		MessageDialog.resetAll();
		scrollY = 0;
		scrollSpeed = 0;
		scrollOffsetY = new int[2];
		scrollLock = 0.0F;
		// For example, a display 640 high gives a ratio of 2.0, which the scroll thumb maths uses.
		ratio = (GlGraphics.getDisplayHeight() / 320.0F);
        int[] viewport = NativeUImanager.getPartsPosition(sceneFiles[0], "viewport");
        // Three buttons and four gaps fill the viewport. For example, a viewport 200 high with
        // buttonHeight 50 gives (200 - 150) / 4 = 12.
        spaceY = ((viewport[3] - viewport[1] - buttonHeight * 3) / 4);
	}

	@Override
	public final void onTouch(MotionEvent event)
	{
		// Input is dropped during auto-connect, during a connect attempt, while logging in (3) and
		// after authentication (8). TouchState is not updated in these cases either.
		if (autoConnect) {
            return;
        }
		if (connectState > 0) {
            return;
        }
		if (state == 3) {
            return;
        }
		if (state == 8) {
            return;
        }
		TouchState.updateFromEvent(event);
		// An open dialog takes every touch. Confirming it connects to selectServer only if that is
		// still a valid index; dialogs that reset it to -1 just close.
		if (menu.isOpen())
		{
			menu.handleTouch();
			if (menu.isConfirmed())
			{
				if ((selectServer >= 0) && (selectServer < servers.size())) {
                    connectSelectedServer();
                }
				menu.close();
			}
			return;
		}
		// A nonzero HTTP state, as during the resource check, blocks the list.
		if (NativeConnection.checkHttpState() != 0) {
            return;
        }
		// First pass over up to 15 pointers. A DOWN inside the viewport arms scrollLock and ends
		// the scan, and an UP while armed tests the server buttons.
		for (int k = 0; k < 15; k++) {
			if (TouchState.getState(k) == TouchAction.DOWN)
			{
				Vector2 point = TouchState.getPointer(k);
				int[] viewport = NativeUImanager.getPartsPosition(sceneFiles[0], "viewport");
				// The viewport bounds are exclusive on every side.
				if ((viewport[0] < point.x)
						&& (point.x < viewport[2])
						&& (viewport[1] < point.y) && (point.y < viewport[3])) {
                    scrollLock = 500.0F;
                    break;
                }
			}
			else if (TouchState.getState(k) == TouchAction.UP)
			{
				if (scrollLock > 0.0F)
				{
					Vector2 point = TouchState.getPointer(k);
					int[] viewport = NativeUImanager.getPartsPosition(sceneFiles[0], "viewport");
					if ((viewport[0] < point.x)
							&& (point.x < viewport[2])
							&& (viewport[1] < point.y) && (point.y < viewport[3]))
					{
						for (int n = 0; n < servers.size(); n++) {
							if (button[n].hitTestPoint(point)) {
								ISFramework.showTouchEffect((int) point.x, (int) point.y);
								selectServer = n;
								// directConnect skips every load and access rule.
								if (GameConfig.directConnect) {
                                    connectSelectedServer();
                                } else if (!GameSettings.getInstance().canAccess() && (selectServer != 0)
                                        && (GameConfig.freeChannelSelect == 0)) {
                                    // only the first server that is not full may be chosen
                                    if (servers.get(0).load < MAX_LOAD) {
                                        // Server 0 still has room, so a pick of any other server
                                        // is refused with the course notice.
                                        selectServer = -1;
                                        menu.setMode(0);
                                        menu.show(new String[] { ISFramework.getLocalizedText("channel_scene_server_course"), ISFramework.getLocalizedText("channel_scene_server_select_ok") }, ISFramework.getLocalizedText("close"));
                                    } else {
                                        // Finds the first server that is not full. For example,
                                        // loads [950, 400, 100] with MAX_LOAD 950 give first = 1,
                                        // so only a tap on index 1 connects.
                                        int first = 0;
                                        while ((first < servers.size()) && (servers.get(first).load >= MAX_LOAD)) {
                                            first++;
                                        }
                                        if (first == selectServer) {
                                            connectSelectedServer();
                                        } else {
                                            selectServer = -1;
                                            menu.setMode(0);
                                            menu.show(new String[] { ISFramework.getLocalizedText("channel_scene_server_course"), ISFramework.getLocalizedText("channel_scene_server_select_ok") }, ISFramework.getLocalizedText("close"));
                                        }
                                    }
                                } else if ((servers.get(n).status == 0) && (selectServer == n)) {
                                    // selectServer equals n here, so this connects whenever the
                                    // tapped server has status 0 and room. A nonzero status does
                                    // nothing.
                                    if (servers.get(n).load < MAX_LOAD) {
                                        connectSelectedServer();
                                    } else if ((GameConfig.redirectWhenFull == 1)
                                            || (!GameSettings.getInstance().canAccess() && (selectServer == 0))) {
                                        // Redirect: the scan from index 0 finds the first server
                                        // with room. The dialog names the full server and the
                                        // suggested one, and since selectServer stays on the
                                        // suggestion, confirming connects to it.
                                        int fullServer = selectServer;
                                        selectServer = 0;
                                        while ((selectServer < servers.size()) && (servers.get(selectServer).load >= MAX_LOAD)) {
                                            selectServer++;
                                        }
                                        if (selectServer < servers.size())
                                        {
                                            menu.setMode(0);
                                            menu.show(new String[] {(servers.get(fullServer).name + ISFramework.getLocalizedText("channel_scene_server_full")),
                                                                    (servers.get(selectServer).name + ISFramework.getLocalizedText("channel_scene_server_connect2"))},
                                                    ISFramework.getLocalizedText("close"));
                                        }
                                        else
                                        {
                                            // Every server is full, so the selection is cleared
                                            // and a retry notice is shown.
                                            selectServer = -1;
                                            menu.setMode(0);
                                            menu.show(new String[] {ISFramework.getLocalizedText("channel_scene_server_max"), ISFramework.getLocalizedText("channel_scene_server_re_connnect")}, ISFramework.getLocalizedText("close"));
                                        }
                                    } else {
                                        // The server is full and no redirect applies.
                                        selectServer = -1;
                                        menu.setMode(0);
                                        menu.show(new String[] { ISFramework.getLocalizedText("channel_scene_server_max"), ISFramework.getLocalizedText("channel_scene_server_re_connnect") }, ISFramework.getLocalizedText("close"));
                                    }
                                }
                            }
						}
					}
				}
				else
				{
					// A release without a pending tap only takes the last reported position as the
					// new scroll baseline.
					scrollOffsetY[1] = NativeUImanager.partPositions[1];
				}
			}
		}
		// The native layout reports touched parts as pairs of part name and action, and k is the
		// count of entries, so the loop steps by two.
		int k = NativeUImanager.updateTouchParts(sceneFiles[0]);
		for (int i = 0; i < k; i += 2)
		{
			String str = NativeUImanager.partNames[i];
			if (NativeUImanager.partNames[(i + 1)].equals("DOWN"))
			{
				// Any DOWN first handles the error states. An empty or failed list returns to the
				// default scene, a failed authentication or a timeout goes to AuthScene,
				// maintenance and no connection fall back to the list, and resetCounter 3 goes to
				// the exit countdown.
				int loginState = NativeConnection.getLoginState();
				if (((state == 2) && (servers.size() == 0))
						|| (state == 5))
				{
					NativeConnection.closeConnectServer();
					SceneManager sceneManager = SceneManager.getInstance();
                    SceneManager.getInstance();
                    sceneManager.switchScene(SceneManager.createDefaultScene());
				}
				else
				{
					if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal())
					{
						NativeConnection.closeConnectServer();
						SceneManager.getInstance().changeScene(new AuthScene());
						return;
					}
					if (state == 7)
					{
						state = 2;
						return;
					}
					if (state == 4)
					{
						SceneManager.getInstance().changeScene(new AuthScene());
						return;
					}
					if (state == 6)
					{
						if (GameSettings.resetCounter == 3)
						{
							SceneManager.getInstance().switchScene(new ExitCountdownScene());
							return;
						}
						state = 2;
						return;
					}
				}
				// The back button works only while the list is ready, matching the bright back
				// label in draw().
				if ((state == 2) && (str.equals("left_hit0")))
				{
					ISFramework.onButtonPressed(i);
					NativeConnection.closeConnectServer();
					SceneManager sceneManager = SceneManager.getInstance();
                    SceneManager.getInstance();
                    sceneManager.switchScene(SceneManager.createDefaultScene());
					return;
				}
				// A DOWN on the scroll part sets the baseline that MOVE events measure from.
				if (str.equals("scroll_hit"))
				{
					scrollOffsetY[1] = NativeUImanager.partPositions[1];
					return;
				}
				if (str.equals("world_button_hit"))
				{
					ISFramework.onButtonPressed(i);
					NativeConnection.closeConnectServer();
					SceneManager.getInstance().switchScene(new WorldSelectScene());
					return;
				}
			}
			else if (NativeUImanager.partNames[(i + 1)].equals("MOVE"))
			{
				// Speed is half the drag distance, with a magnitude of at least 3. For example, a
				// 10 pixel move gives 5 and clears scrollLock so the release will not select,
				// while a 4 pixel move gives 2, raised to 3 with the lock kept. Only the first
				// MOVE entry is handled before returning.
				if (str.equals("scroll_hit"))
				{
					int j = NativeUImanager.partPositions[1];
					if (j - scrollOffsetY[1] > 0)
					{
						scrollSpeed = ((j - scrollOffsetY[1]) / 2);
						if (scrollSpeed < 3) {
                            scrollSpeed = 3;
                        } else {
                            scrollLock = 0.0F;
                        }
					}
					else if (j - scrollOffsetY[1] < 0)
					{
						scrollSpeed = ((j - scrollOffsetY[1]) / 2);
						if (scrollSpeed > -3) {
                            scrollSpeed = -3;
                        } else {
                            scrollLock = 0.0F;
                        }
					}
					scrollY += scrollSpeed;
					scrollOffsetY[1] = j;
				}
				return;
			}
			else
			{
				// Any other action resets the baseline to the current position.
				scrollOffsetY[1] = NativeUImanager.partPositions[1];
			}
		}
	}

	@Override
	public final void update()
	{
		int k;

		// The tap window shrinks by the frame delta and stops at zero.
		if (scrollLock > 0.0F)
		{
			scrollLock = ((float) (scrollLock - FrameClock.getFrameDelta()));
			if (scrollLock < 0.0F) {
                scrollLock = 0.0F;
            }
		}
		// Scrolling only runs with more than three servers, which matches scrollMin being 0 below
		// four. The speed moves one step toward zero each frame, and scrollY is then clamped to
		// [-scrollMin, 0].
		if (servers.size() > 3)
		{
			if (scrollSpeed < 0)
			{
				scrollSpeed += 1;
				if (scrollSpeed > 0) {
                    scrollSpeed = 0;
                }
			}
			else
			{
				scrollSpeed -= 1;
				if (scrollSpeed < 0) {
                    scrollSpeed = 0;
                }
			}
			scrollY += scrollSpeed;
			if (scrollY > 0) {
                scrollY = 0;
            }
			if (scrollY < -scrollMin) {
                scrollY = -scrollMin;
            }
			int[] trackPos = NativeUImanager.getPartsPosition(sceneFiles[0], "iw_scroll_back");
			// The thumb scale is the track height over the content height, capped at 1. For
			// example, track 100, scrollMin 150 and ratio 2 give 100 / 540 = 0.185, and
			// floor(0.185 * 9.4) = 1.
			float thumbScale = (trackPos[3] - trackPos[1]) / ((scrollMin + 120) * ratio);
			if (thumbScale > 1.0D) {
                thumbScale = 1.0F;
            }
			NativeUImanager.changeScale(sceneFiles[0], "iw_scroll_ber", 1.0F, (float) Math.floor(thumbScale * 9.4F));
			int[] thumbPos = NativeUImanager.getPartsPosition(sceneFiles[0], "iw_scroll_ber");
			float scrolled = -scrollY;
			// The thumb offset is the scrolled fraction of the free track. With track 100, thumb
			// 20, scrollMin 150, ratio 2 and scrollY -75, it is 80 / 300 * 75 = 20.
			k = (int) ((trackPos[3] - trackPos[1] - (thumbPos[3] - thumbPos[1])) / (scrollMin * ratio) * scrolled);
			NativeUImanager.changePosition(sceneFiles[0], "iw_scroll_ber", 0, k);
		}
		// Once past 4000 the connect timer resets to 0, which lets touches through again.
		if (connectState > 0) {
            if (connectState > 4000) {
                connectState = 0;
            } else {
                connectState = (int) (connectState + FrameClock.getFrameDelta());
            }
        }
		k = NativeConnection.getLoginState();
		// While logging in, a server stop means maintenance (7), and more than 10000 on loginTimer
		// means timeout (4).
		if (state == 3)
		{
			if (k == ConnectionState.CONNECTION_SERVER_STOP.ordinal())
			{
				state = 7;
				NativeConnection.closeConnectServer();
			}
			loginTimer = (int) (loginTimer + FrameClock.getFrameDelta());
			if (loginTimer > 10000)
			{
				state = 4;
				connectState = 0;
			}
		}
		// An idle connection opens the login server and requests the list; success goes to state 1
		// and failure to 5. If a connection is still open, the list is read directly each frame
		// and the connection is closed once the list is non-empty, while the state stays 0.
		if (state == 0)
		{
			if (k == ConnectionState.CONNECTION_NO.ordinal())
			{
				NativeConnection.connectServer(GameSettings.getLoginServerHost(), GameSettings.getLoginServerPort());
				if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal())
				{
					NativeConnection.serverList();
					state = 1;
				}
				else
				{
					state = 5;
				}
			}
			else
			{
				servers = buildHitAreas(NativeConnection.loadServerList());
				if (servers.size() > 0) {
                    NativeConnection.closeConnectServer();
                }
			}
		}
		else if (state == 1)
		{
			// The connection going idle means the list arrived. A disconnect means the fetch
			// failed.
			if (k == ConnectionState.CONNECTION_NO.ordinal())
			{
				servers = buildHitAreas(NativeConnection.loadServerList());
				state = 2;
			}
			else if (k == ConnectionState.CONNECTION_DISCONNECT.ordinal())
			{
				state = 5;
			}
		}
		else if ((state == 3) && (k == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal())) {
            state = 2;
        }
		// Bars are refreshed every frame for at most the first nine servers. A load of zero or
		// less collapses the bar.
		if (servers.size() > 0)
		{
			k = 0;
			while ((k < servers.size()) && (k < 9))
			{
				if (servers.get(k).load > 0)
				{
					// Bar length grows with the square root of load, capped at MAX_LOAD, so rootLoad
					// never exceeds ROOT_LOAD and the bar never outgrows bar_width. With MAX_LOAD
					// 950 (ROOT_LOAD 30) and load 225, rootLoad is 15 and the bar is half width.
					int rootLoad = (int) Math.sqrt(Math.min(servers.get(k).load, MAX_LOAD));
					bar[k].setSize(rootLoad * bar_width[k] / ROOT_LOAD, bar[k].getHeight());
					// Colour blends linearly from bar_color to bar_color_fill by rootLoad/ROOT_LOAD; at
					// rootLoad 15 of 30 this gives (177, 80, 30).
					int red = (rootLoad * bar_color_fill[0] + bar_color[0] * (ROOT_LOAD - rootLoad)) / ROOT_LOAD;
					int green = (rootLoad * bar_color_fill[1] + bar_color[1] * (ROOT_LOAD - rootLoad)) / ROOT_LOAD;
					int blue = (rootLoad * bar_color_fill[2] + bar_color[2] * (ROOT_LOAD - rootLoad)) / ROOT_LOAD;
					bar[k].setStartColor(255, red, green, blue);
					bar[k].setEndColor(255, red, green, blue);
				}
				else
				{
					bar[k].setSize(0, bar[k].getHeight());
				}
				k += 1;
			}
		}
		String str;
		// The download phase starts only after the fade has finished, the post-authentication fade
		// has begun, and a server is selected.
		if ((ScreenFade.isFinished()) && (waitAppLoaded) && (selectServer != -1)) {
			switch (downloadState)
            {
                case 0:
                    if (GameConfig.resourceCheck == 0) {
                        downloadState = 2;
                    } else {
                        // info.dat is read before the check, so it can be compared with the same
                        // file afterwards.
                        data_laZip_000 = NativeUnzip.getZipedFile("app.zip", "info.dat");
                        NativeConnection.checkResourceVersion();
                        downloadState = 1;
                    }
                    break;

                case 1:
                    if (GameConfig.resourceCheck == 0) {
                        downloadState = 2;
                        break;
                    }
                    int httpState = NativeConnection.checkHttpState();
                    // HTTP state 1 keeps waiting, 0 means the check finished, and 2 or any other
                    // value counts as failure.
                    switch (httpState) {
                        case 1:
                            break;
                        case 2:
                        default:
                            downloadState = 4;
                            break;
                        case 0:
                            byte[] akByte = NativeUnzip.getZipedFile("app.zip", "info.dat");
                            // A missing info.dat on either read counts as failure. Different bytes
                            // mean the resources changed.
                            if ((data_laZip_000 != null) && (akByte != null)) {
                                if (Arrays.equals(data_laZip_000, akByte)) {
                                    downloadState = 2;
                                } else {
                                    downloadState = 3;
                                }
                            } else {
                                downloadState = 4;
                            }
                            break;
                    }
                    break;

                case 2:
                    // Up to date, so the server name goes to character selection.
                    str = servers.get(selectServer).name;
                    SceneManager.getInstance().changeScene(new CharacterSelectScene(str));
                    break;

                case 3:
                    // New resources: the world and server index go to SceneChangeEvent, and state
                    // 5 stops this from repeating.
                    SceneManager.getInstance().changeScene(new SceneChangeEvent(worldNumber, selectServer));
                    ISFramework.showMessage(ISFramework.getLocalizedText("channel_scene_download_latest_resources"));
                    downloadState = 5;
                    break;
                case 5:
                    break;
                // Any failure returns to the default scene once, then stops at state 5.
                default:
                    SceneManager sceneManager = SceneManager.getInstance();
                    SceneManager.getInstance();
                    sceneManager.switchScene(SceneManager.createDefaultScene());
                    downloadState = 5;
            }
        }
		// Authentication sets state 8 to block touches. With resetCounter 2 the fade-in starts
		// once and sets waitAppLoaded; with 3 the no-connection message is shown instead.
		if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal())
		{
			state = 8;
			if (GameSettings.resetCounter == 2)
			{
				if (ScreenFade.isIdle())
				{
					ScreenFade.fadeIn(15);
					waitAppLoaded = true;
				}
			}
			else if (GameSettings.resetCounter == 3) {
                state = 6;
            }
		}
		// Once the environment stage is reached with a selection, the server is saved to
		// preferences and login starts with the stored GID and IID. State 3 resets the timer for
		// the 10000 timeout.
		if ((NativeConnection.getLoginState() == ConnectionState.CONNECTION_ENVIROMENT.ordinal()) && (selectServer != -1))
		{
			SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
			String gid = prefs.getString("GID", "");
			String iid = prefs.getString("IID", "");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("SERVER_DOMAIN", servers.get(selectServer).host);
			editor.putInt("SERVER_PORT", servers.get(selectServer).port);
			editor.commit();
			NativeConnection.login(gid, iid);
			state = 3;
			loginTimer = 0;
		}
		menu.update();
		// Auto-connect acts once the list is ready with nothing selected. It takes requestedServer
		// if set, otherwise the first server with room. If none is left, it shows the full notice
		// and returns control to the user.
		if (autoConnect)
		{
			if (servers.size() > 0)
			{
				if ((state == 2) && (selectServer == -1))
				{
					if (requestedServer == -1)
					{
						selectServer = 0;
						while (selectServer < servers.size())
						{
							if (servers.get(selectServer).load < MAX_LOAD) {
                                break;
                            }
							selectServer += 1;
						}
					}
					else
					{
						selectServer = requestedServer;
						requestedServer = -1;
					}
					if (selectServer < servers.size()) {
                        connectSelectedServer();
                    } else {
                        selectServer = -1;
                        menu.setMode(0);
                        menu.show(new String[] { ISFramework.getLocalizedText("channel_scene_server_max"), ISFramework.getLocalizedText("channel_scene_server_re_connnect") }, ISFramework.getLocalizedText("close"));
                        autoConnect = false;
                    }
				}
				else if ((state == 6) || (state == 4) || (state == 7)) {
                    autoConnect = false;
                }
				if ((NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) || (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal())) {
                    autoConnect = false;
                }
			}
			else
			{
				// An empty list or a failed fetch also ends auto-connect.
				if (state == 2) {
                    autoConnect = false;
                } else if (state == 5) {
                    autoConnect = false;
                }
			}
		}
	// The flag is cleared first so the key acts once. It then closes the connection and returns to
	// the default scene.
	if (KeyState.isTriggered())
	{
		KeyState.clearTriggered();
		NativeConnection.closeConnectServer();
		SceneManager sceneManager = SceneManager.getInstance();
        SceneManager.getInstance();
        sceneManager.switchScene(SceneManager.createDefaultScene());
	}
    }

	@Override
	public final void draw()
	{
		// The logo is always drawn; during auto-connect nothing else is.
		GlGraphics.beginFrame();
		GlGraphics.setup2D();
		logo.draw();
		if (autoConnect) {
            return;
        }
		NativeUImanager.drawFrame();
		// The viewport is converted from a top-left origin to a bottom-left origin given as x, y,
		// width and height. For example, screen height 480 and viewport y 100 to 300 give y 180
		// and height 200.
		int[] clipRect = new int[4];
		int[] viewport = NativeUImanager.getPartsPosition(sceneFiles[0], "viewport");
		clipRect[0] = viewport[0];
		clipRect[1] = (GlGraphics.getScreenHeight() - viewport[3]);
		clipRect[2] = (viewport[2] - clipRect[0]);
		clipRect[3] = (GlGraphics.getScreenHeight() - viewport[1] - clipRect[1]);
		GlGraphics.setClipRect(clipRect);
		for (int i = 0; (i < servers.size()) && (i < 9); i++)
		{
			// rowX maps buttonX onto the 480-wide layout. rowY stacks rows with spaceY gaps, adds
			// scrollY only when scrolling applies, and maps the result onto 320 units. For
			// example, spaceY 12 and buttonHeight 50 put row 2 at 12 + 62 * 2 = 136 before
			// scaling.
			int rowX = buttonX * 480 / GlGraphics.getDisplayWidth();
			int rowY = (int) Math.floor((servers.size() < 4 ? spaceY + (buttonHeight + spaceY) * i : spaceY + (buttonHeight + spaceY) * i + scrollY) * 320.0F / GlGraphics.getDisplayHeight());
			// Moving the template makes every part position read below follow this row.
			NativeUImanager.setPosition(sceneFiles[2], rowX, rowY);
			NativeUImanager.drawSsaOne(sceneFiles[2]);
            GlGraphics.setColor(-1);
            String str = servers.get(i).name;
            int[] partPos = NativeUImanager.getPartsPosition(sceneFiles[2], "button_str");
            if (worldNumber == 3) {
                str = "3-" + str;
            }
            GlGraphics.drawString(str, partPos[0], partPos[1]);
			partPos = NativeUImanager.getPartsPosition(sceneFiles[2], "ber0");
			bar[i].setPosition(partPos[0], partPos[1]);
			bar[i].draw();
			partPos = NativeUImanager.getPartsPosition(sceneFiles[0], "viewport");
			int[] hitPos = NativeUImanager.getPartsPosition(sceneFiles[2], "button_hit");
            // These positions, offset by the viewport origin, are what onTouch() hit-tests
            // against.
            button[i].setPosition(hitPos[0] + partPos[0], partPos[1] + hitPos[1]);
		}
		// Labels and messages are drawn outside the list clip.
		GlGraphics.clearClipRect();
		GlGraphics.setFontSize(spaceY_labelHeight);
        GlGraphics.setColor(-1);
        if (servers.size() > 0)
        {
            GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server"), spaceTextPositionY[0][0], spaceTextPositionY[0][1]);
			// The back label gets a different colour unless the list is ready, the only state
			// where it works.
			if (state == 2) {
                GlGraphics.setColor(-1);
            } else {
                GlGraphics.setColor(-6515564);
            }
            GlGraphics.drawString(ISFramework.getLocalizedText("back"), spaceTextPositionY[8][0], spaceTextPositionY[8][1]);
			GlGraphics.setColor(-1);
            GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_touch"), spaceTextPositionY[5][0], spaceTextPositionY[5][1]);
            GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_select"), spaceTextPositionY[6][0], spaceTextPositionY[6][1]);
			// State errors 6, 4 and 7 take priority, then the native login state picks the
			// progress or failure message.
			if (state == 6)
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-65536);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_no"), spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
			}
			else if (state == 4)
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-65536);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_timeout"), spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
			}
			else if (state == 7)
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-65536);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_mente"), spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
			}
			else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_WAIT.ordinal())
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-1);
                // loginTimer / 1000 % 4 gives n from 0 to 3, and substring(3 - n) yields " ", ".
                // ", ".. " or "... ", so the dots grow each second.
                String str = "... ".substring(3 - loginTimer / 1000 % 4);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_connect") + str, spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
			}
			else if ((NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) && (GameSettings.resetCounter == 1))
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-1);
                String str = "... ".substring(3 - loginTimer / 1000 % 4);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_connect") + str, spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
			}
			else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_WAIT.ordinal())
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-1);
                String str = "... ".substring(3 - loginTimer / 1000 % 4);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_check") + str, spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
			}
			else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal())
			{
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-65536);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_check_miss1"), spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_check_miss2"), spaceTextMessagePositionY[1][0], spaceTextMessagePositionY[1][1]);
			}
		} else {
            // With no servers, state 2 reports an empty list. Otherwise the fetching header is
            // shown, with the failure message added in state 5.
            if (state == 2)
            {
                NativeUImanager.drawSsaOne(sceneFiles[1]);
                GlGraphics.setColor(-65536);
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_nonserver"), spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
            }
            else
            {
                GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_getserver"), spaceTextPositionY[0][0], spaceTextPositionY[0][1]);
                if (state == 5)
                {
                    NativeUImanager.drawSsaOne(sceneFiles[1]);
                    GlGraphics.setColor(-65536);
                    GlGraphics.drawString(ISFramework.getLocalizedText("channel_scene_server_getserver_miss"), spaceTextMessagePositionY[0][0], spaceTextMessagePositionY[0][1]);
                }
            }
        }
		// The dialog is drawn last so it sits above everything else.
		menu.draw();
	}

	@Override
	public final void unload()
	{
		// Releases the main layout and the logo texture.
		NativeUImanager.deleteSsaFile(sceneFiles[0]);
		logo.release();
	}
}
