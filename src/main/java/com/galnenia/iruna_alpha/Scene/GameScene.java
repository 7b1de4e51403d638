package com.galnenia.iruna_alpha.Scene;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Menu.BlacklistMenu;
import com.galnenia.iruna_alpha.Menu.DeadScreen;
import com.galnenia.iruna_alpha.Menu.GuildMenu;
import com.galnenia.iruna_alpha.Menu.HudMenu;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Menu.MailAnimation;
import com.galnenia.iruna_alpha.Menu.MenuFlags;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.RecycleManager;
import com.galnenia.iruna_alpha.Menu.SettingsManager;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.ScreenFader;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.Camera;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.EffectManager2;
import com.galnenia.iruna_alpha.effect.EnvEffectManager;
import com.galnenia.iruna_alpha.effect.Fog;
import com.galnenia.iruna_alpha.effect.GaugeController;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.MiniWindow;
import com.galnenia.iruna_alpha.effect.NameTagRenderer;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;
import com.galnenia.iruna_alpha.effect.RareDropTelop;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.effect.StampWindow;
import com.galnenia.iruna_alpha.effect.StatusBar;
import com.galnenia.iruna_alpha.effect.TutorialSlides;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island.PingThread;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.pet.PetManager;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.IconCache;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.TreasureManager;

/**
 * The field scene. load enters the area the server keeps for the character, then every frame runs
 * the player, the other characters, monsters, treasures, the script and warp controller, effects,
 * the HUD, the menus and the dead screen, and polls the server. IslandScene is its sibling on the
 * island. A lost connection fades out with a notice and goes to ReconnectScene.
 */
public class GameScene extends BaseScene2 {

	/**
	 * True while the field itself is on screen, false while a menu covers it or the scene is not
	 * running.
	 */
	public static boolean sceneVisible = false;

	private KeypadMenu keypad;
	private HudMenu hud;
	private MenuScene menu;
	private DeadScreen deadScreen;
	private MessageDialog md;
	private MailAnimation mail;
	private StatusBar statusBar;
	private TargetEffect target;

	private double serverCheckTimer;
	private double keepaliveTimer;
	boolean disconnectFlag = false;
	/**
	 * False when the start point was not valid: the scene only waits for the change back to the
	 * start.
	 */
	private boolean fieldLoaded;
	/** The pointers that pinched since they touched down: their release is no tap. */
	private final boolean[] pinched = new boolean[15];

	@Override
	public final void load() {
		ISFramework.showLoading();
		// The normal projection, as the menus set it after drawing theirs (the character screen narrows it).
		GlGraphics.resetViewport();
		// Keeps the connection alive while load blocks the frame loop.
		PingThread ping = new PingThread(this);
		ping.start();

		WarpController.create();
		WarpController.getInstance().getGameState().initChatIcon();
		RecycleManager.instance.reset();
		PlayerData.getInstance().init();

		md = new MessageDialog();
		md.initialize();
		md.close();

		// As on the island: the avatar made before a character was chosen takes this character's id.
		PlayerAvatar.getInstance().setAvatarUuid(NativeConnection.getAvatarUUID());
		NativeConnection.clientDataBinInitialize();
		NativeConnection.clientDataBinLoad();

		keypad = new KeypadMenu();
		keypad.load();
		IconCache.getInstance().preloadIcons();

		// As on the island, load waits at most 20 s for the client data.
		long start = SystemClock.uptimeMillis();
		while (NativeConnection.clientDataBinChecknet() == 0 && SystemClock.uptimeMillis() - start <= 20000) {
		}

		ShortcutManager.getInstance().load();
		ShortcutManager.getInstance().applyDefaults();
		BattleEventHandler.getInstance().clearAll();
		NativeConnection.applyEventFlags();
		NativeConnection.ItemSetInOrder();
		NativeConnection.updateItemList();
		NativeConnection.reloadItemCache();
		NativeConnection.loadEquipList();
		NativeConnection.refreshSkillList();
		NativeConnection.loadBuffList();
		NativeConnection.refreshInventory();
		NativeConnection.loadPlayerFigures();
		PlayerAvatar.getInstance().reset();

		// The start point enters its field and places the player; without a valid one the scene
		// goes back to the start with the download notice.
		byte[] pointData = new byte[12];
		NativeConnection.loadStartPoint(200, pointData);
		fieldLoaded = NativeConnection.validateLoginPoint(pointData);
		if (fieldLoaded) {
			ScreenFade.fadeOut(15);
		} else {
			SceneManager.getInstance().changeSceneWithName(SceneManager.createDefaultScene(), ISFramework.getString("miss_downloaded"));
		}
		CameraHolder.getCamera().attachToPlayer(PlayerAvatar.getInstance());
		MonsterManager.getInstance().initialize();
		PetManager.getInstance().load();
		TreasureManager.getInstance().init();
		WarpController.getInstance().enterWarpArea();

		hud = new HudMenu();
		HudMenu.clearTellTarget();
		Fog.setLinear(9729, 4353);
		FigureManager.getInstance().loadSettings();
		NativeConnection.guildList();
		MenuFlags.initFlags();
		PlayerAvatar.getInstance().setTargetMonsterId(-1);
		target = TargetEffect.getInstance();
		target.reset();
		ChatLogView.getInstance().load();
		// The saved options after the chat log they size (its window is made as it loads).
		if (GameConfig.settingsEnabled == 1) {
			SettingsManager.getInstance().applySavedSettings();
		}
		NpcLogWindow.getInstance().load();
		MiniWindow.getInstance().load();
		RareDropTelop.getInstance().start();
		mail = new MailAnimation();
		mail.load();
		statusBar = new StatusBar();
		statusBar.load();
		StampWindow.getInstance().reset();
		// The login stamp card, where the server uses it: asked for here, its answer read at the next poll.
		if (GameConfig.isUseStamp == 1) {
			NativeConnection.requestStamp();
			StampWindow.getInstance().setEnabled(true);
		}
		menu = new MenuScene();
		DeadScreen.loadTips();
		FieldMapManager.loadStaticTables();
		deadScreen = new DeadScreen();
		if (GameConfig.bonusStatusEnabled == 1) {
			NativeConnection.RequestBonusStatusFromServer();
		}

		serverCheckTimer = 0;
		keepaliveTimer = 0;
		disconnectFlag = false;
		sceneVisible = true;
		ping.stopThread();
		ISFramework.hideLoading();
	}

	@Override
	public final void update() {
		// The session's token is checked in the background while the game is played.
		Authenticate.updateAuthState();
		if (!fieldLoaded) {
			return;
		}
		// A lost connection waits for its fade, then reconnects.
		if (disconnectFlag) {
			if (ScreenFade.isFadedIn()) {
				SceneManager.getInstance().changeScene(new ReconnectScene());
			}
			return;
		}
		PlayerAvatar player = PlayerAvatar.getInstance();
		WarpController.getInstance().update();
		WarpController.getInstance().updateGameState();
		player.updateMovement();
		player.applyClickMove();
		CameraHolder.getCamera().update();
		MonsterManager.getInstance().refreshVisible();
		MonsterManager.getInstance().updateActive();
		PetManager.getInstance().update();
		TreasureManager.getInstance().update();
		FigureManager.getInstance().updateAll();
		ShortcutManager.getInstance().applyLayout();
		keypad.updateKeypad();
		mail.update();
		statusBar.update();
		StampWindow.getInstance().advanceTimer();
		DamageTextManager.update();
		hud.update();
		// Items the bag has no room for wait in the cram list: the swap screen (73) opens over the field.
		if (MenuScene.getCurrentScene() == 0 && ItemInventory.getInstance().getCramItems().size() > 0) {
			MenuScene.setNextScene(73);
		}
		menu.update();
		deadScreen.update(menu);
		RareDropTelop.getInstance().update();
		TutorialSlides.getInstance().updateTimers();
		EnvEffectManager.getInstance().renderEffects();
		ScreenFader.update();
		EffectManager.getInstance().update();
		EffectManager2.getInstance().updateEffects();
		sceneVisible = MenuScene.getCurrentScene() == 0;

		// Change flags are polled every 100 and the login state every 500 frame-delta units.
		serverCheckTimer += FrameClock.getFrameDelta();
		keepaliveTimer += FrameClock.getFrameDelta();
		if (keepaliveTimer >= 100) {
			keepaliveTimer = 0;
			pollServerChanges();
		}
		if (serverCheckTimer >= 500) {
			serverCheckTimer = 0;
			if (NativeConnection.getLoginState() != ConnectionState.CONNECTION_LOGIN.ordinal()) {
				disconnectFlag = true;
				ScreenFade.fadeInWithMessage(15, ISFramework.getString("conect_is_cuted"));
			} else {
				NativeConnection.playerMove(player.getPosition().x, player.getPosition().z);
				NativeConnection.loadPlayerFigures();
			}
		}

		md.update();
		ChatLogView.getInstance().update();
		// As on the island, native time and battle events get the frame delta cut to an int.
		int time = (int) FrameClock.getFrameDelta();
		NativeConnection.AdvanceTime(time);
		BattleEventHandler.getInstance().tick(time);
	}

	/**
	 * The field's updates from the server: monsters, position buffs, skill changes, notices and
	 * the events it asks for; then each bit of the change flag names data the server has changed.
	 */
	private void pollServerChanges() {
		NativeConnection.applyMonsterData();
		NativeConnection.updatePositionBuffer();
		NativeConnection.applySkillChangeFlag();
		NativeConnection.applyDisplayMessage();
		NativeConnection.applyServerEventRequests();
		NativeConnection.handlePartyInvites();
		NativeConnection.applyGMCommand();
		// The stamp card asked for at load: a stamp given opens the card and is told in the chat log.
		if (StampWindow.getInstance().getEnabled()) {
			StampWindow.getInstance().setEnabled(false);
			if (NativeConnection.loadStampState()) {
				StampWindow.getInstance().showStampMessages();
			}
		}
		int res = NativeConnection.getChangeFlag();
		if ((res & 0x2) != 0) {
			NativeConnection.refreshSkillList();
		}
		if ((res & 0x4) != 0) {
			NativeConnection.updateItemList();
		}
		if ((res & 0x10) != 0) {
			WarpController.getInstance().clearState();
			NativeConnection.applyEventFlags();
		}
		if ((res & 0x400) != 0) {
			NativeConnection.applyEventFlags();
		}
		if ((res & 0x20) != 0) {
			NativeConnection.loadMonsterPositions();
		}
		if ((res & 0x80) != 0) {
			NativeConnection.refreshFriendList();
		}
		if ((res & 0x100) != 0) {
			NativeConnection.refreshPartyList();
		}
		if ((res & 0x1000) != 0) {
			NativeConnection.loadEquipList();
		}
		if ((res & 0x2000) != 0) {
			NativeConnection.applyGuildMemberList();
		}
		if ((res & 0x4000) != 0) {
			NativeConnection.applyGuildInfo();
		}
		if ((res & 0x8000) != 0) {
			ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("new_mes_recevied"));
			mail.start();
		}
		if ((res & 0x20000) != 0) {
			BlacklistMenu.reloadEntries();
		}
		if ((res & (0x01 << 24)) != 0) {
			pollGroupChat();
		}
		NativeConnection.handleChatInfo();
		NativeConnection.processServerMessage();
		NativeConnection.applyMonsterHyperMode();
		if ((res & 0x200) != 0) {
			NativeConnection.loadBuffList();
		}
		if ((res & 0x1) != 0) {
			NativeConnection.refreshInventory();
		}
		if ((res & 0x40) != 0) {
			NativeConnection.handleScRequest();
		}
		if ((res & 0x10000) != 0) {
			NativeConnection.reloadBanList();
		}
		if ((res & 0x40000) != 0) {
			NativeConnection.handleLogoutTimer();
		}
		if ((res & (0x01 << 27)) != 0) {
			RecycleManager.instance.showResultAndReturn();
		}
		// As on the island: the guild's level, skills and the answers to the guild skill requests.
		if (GuildMenu.featureFlag == 1) {
			NativeConnection.applyGuildSkillChanges();
		}
	}

	/** The group chat's answers, read as the island scene reads them: 2 is an answer waiting, 3 one applied. A join
	 * answer is left to the group menu (scene 44) while it is open. */
	private static void pollGroupChat() {
		if (NativeConnection.getGroupChatState(2) == 2) {
			NativeConnection.updateGroupInfo();
			NativeConnection.setGroupChatState(2, 3);
		}
		if (NativeConnection.getGroupChatState(9) == 2) {
			NativeConnection.addGroupMembers();
			NativeConnection.setGroupChatState(9, 3);
		}
		if (NativeConnection.getGroupChatState(10) == 2) {
			NativeConnection.removeGroupMembers();
			NativeConnection.setGroupChatState(10, 3);
		}
		if (NativeConnection.getGroupChatState(11) == 2) {
			NativeConnection.changeGroupMaster();
			NativeConnection.setGroupChatState(11, 3);
		}
		if (NativeConnection.getGroupChatState(12) == 2) {
			NativeConnection.receiveGroupRequest();
			NativeConnection.setGroupChatState(12, 3);
		}
		if (NativeConnection.getGroupChatState(13) == 2) {
			NativeConnection.receiveGroupRespondNotJoin();
			NativeConnection.setGroupChatState(13, 3);
		}
		if (NativeConnection.getGroupChatState(3) == 2 && MenuScene.getCurrentScene() != 44) {
			if (NativeConnection.getGroupJoinResult() == 0) {
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_join_success"));
			} else {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_not_join2"));
			}
			NativeConnection.setGroupChatState(3, 3);
		}
		if (GameConfig.groupInviteEnabled == 1 && NativeConnection.getGroupChatState(7) == 2) {
			int err = NativeConnection.getGroupInviteResult();
			if (err > 0) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString(err == 1 ? "group_already_join" : "group_err_invite"));
			}
			NativeConnection.setGroupChatState(7, 3);
		}
	}

	@Override
	public final void draw() {
		GlGraphics.clearBlack();
		if (!fieldLoaded) {
			return;
		}
		GlGraphics.setupProjection();
		FieldMapManager.getInstance().drawField();
		FigureManager.getInstance().balanceDrawCount();
		PlayerAvatar.getInstance().refreshDisplay();
		MonsterManager.getInstance().render();
		PetManager.getInstance().tickPet();
		TreasureManager.getInstance().draw();
		EnvEffectManager.getInstance().updateEffects();
		EffectManager.getInstance().render();
		EffectManager2.getInstance().drawEffects();
		TreasureManager.getInstance().drawEffects();
		target.renderEffect();
		ScreenFader.draw();
		// pendingAction 2 shoots the field without the 2D layer, 1 with it.
		if (GameConfig.screenshotEnabled == 1 && MenuSlot.pendingAction == 2) {
			GlGraphics.takeScreenshot();
			MenuSlot.pendingAction = 0;
		}

		GlGraphics.getGl().glPushMatrix();
		GlGraphics.setupOrtho();
		DamageTextManager.draw();
		NameTagRenderer.drawNameTags();
		keypad.update();
		ShortcutManager.getInstance().highlightSelected();
		mail.draw();
		NativeUImanager.drawFrame();
		statusBar.draw();
		PetManager.getInstance().drawPetBars();
		statusBar.stop();
		GaugeController.tick();
		ChatLogView.getInstance().draw();
		HudMenu.drawTellTarget();
		WarpController.getInstance().updateFrame();
		NpcLogWindow.getInstance().draw(false);
		MiniWindow.getInstance().draw();
		RareDropTelop.getInstance().draw();
		TutorialSlides.getInstance().drawSlides();
		EffectManager.getInstance().drawTimers();
		StampWindow.getInstance().draw();
		hud.draw();
		menu.draw();
		deadScreen.draw();
		md.draw();
		GlGraphics.getGl().glPopMatrix();
		if (MenuSlot.pendingAction == 1) {
			GlGraphics.takeScreenshot();
			MenuSlot.pendingAction = 0;
		}
	}

	@Override
	public final void onTouch(MotionEvent event) {
		if (md.isOpen()) {
			md.handleTouch();
		}
		TouchState.updateFromEvent(event);
		PlayerAvatar player = PlayerAvatar.getInstance();
		// The dead screen, the stamp window, an open menu and a running script each take the
		// whole touch.
		if (!fieldLoaded || disconnectFlag || deadScreen.handleTouch()) {
			return;
		}
		// The stamp window keeps the touch while its animation plays; after that only its close
		// button reacts and the rest goes on.
		StampWindow stamp = StampWindow.getInstance();
		if (!stamp.getHidden()) {
			stamp.handleInput();
			if (!stamp.isFinished()) {
				stopInput(player);
				return;
			}
		}
		if (MenuScene.getCurrentScene() != 0 || menu.isInviteOpen()) {
			menu.handleInput();
			stopInput(player);
			return;
		}
		if (WarpController.getInstance().isWarpActive()) {
			WarpController.getInstance().releaseResources();
			stopInput(player);
			return;
		}
		if (!hud.handleTouch()) {
			stopInput(player);
			return;
		}

		// touchState: 1 keypad, 2/21/22 camera drag, 3 shortcut, 4 chat log, 5 field touch / pinch
		for (int i = 0; i < 15; i++) {
			TouchAction action = TouchState.getState(i);
			Vector2 point = TouchState.getPointer(i);
			if (action == TouchAction.UP) {
				switch (KeypadMenu.touchState[i]) {
				case 1:
					player.setMoveTarget(0, 0);
					keypad.resetKeypad();
					break;
				case 2:
				case 21:
				case 22:
					Camera.yawSpeed = 0.0F;
					Camera.pitchSpeed = 0.0F;
					break;
				case 3:
					ShortcutManager.getInstance().handleTouch(i);
					break;
				case 5:
					// A release near its press is a tap on the field, unless the finger pinched.
					if (!pinched[i] && Math.abs(point.x - KeypadMenu.touchX[i]) < 16.0F && Math.abs(point.y - KeypadMenu.touchY[i]) < 16.0F) {
						tapField(player, point);
					}
					break;
				default:
					break;
				}
				KeypadMenu.touchState[i] = 0;
				ChatLogView.getInstance().resumeDrag();
				// Only pointer 0 reports a release to the chat mode buttons.
				if (i == 0) {
					hud.selectChatType(ChatLogView.getInstance().handleModeButtonTap());
				}
			} else if (action == TouchAction.MOVE) {
				switch (KeypadMenu.touchState[i]) {
				case 1:
					// The move vector is the touch origin minus the current point.
					player.setMoveTarget(KeypadMenu.touchX[i] - point.x, KeypadMenu.touchY[i] - point.y);
					keypad.moveKeypad(point.x, point.y);
					break;
				case 2:
					// The drag locks to one axis once it passes 20 px across or 24 px down.
					if (Math.abs(point.x - KeypadMenu.touchX[i]) > 20.0F) {
						KeypadMenu.touchState[i] = 21;
					} else if (Math.abs(point.y - KeypadMenu.touchY[i]) > 24.0F) {
						KeypadMenu.touchState[i] = 22;
					}
					break;
				case 21:
					Camera.yawSpeed = (KeypadMenu.touchX[i] - point.x) / 24.0F;
					break;
				case 22:
					Camera.pitchSpeed = (point.y - KeypadMenu.touchY[i]) / 48.0F;
					break;
				case 3:
					ShortcutManager.getInstance().activateAt(i);
					break;
				case 4:
					ChatLogView.getInstance().dragChatLog(i);
					break;
				case 5:
					// Pointer 1 moving while pointer 0 is also on the field pinches: the change of the
					// squared distance: closing the fingers moves the camera back, spreading them brings it near.
					if (i == 1 && KeypadMenu.touchState[0] == 5) {
						float before = squaredDistance(KeypadMenu.touchX[0], KeypadMenu.touchY[0], KeypadMenu.touchX[1], KeypadMenu.touchY[1]);
						Vector2 first = TouchState.getPointer(0);
						CameraHolder.getCamera().adjustZoom(before - squaredDistance(first.x, first.y, point.x, point.y));
						KeypadMenu.touchX[0] = first.x;
						KeypadMenu.touchY[0] = first.y;
						KeypadMenu.touchX[1] = point.x;
						KeypadMenu.touchY[1] = point.y;
						pinched[0] = pinched[1] = true;
					}
					break;
				default:
					break;
				}
			} else if (action == TouchAction.DOWN) {
				// A new touch goes to the first that takes it: the status bar, shortcut, chat log,
				// keypad and camera area, then the field.
				if (statusBar.handleTap(i)) {
					continue;
				}
				if (ShortcutManager.getInstance().hitTest(i)) {
					KeypadMenu.touchState[i] = 3;
				} else if (ChatLogView.getInstance().handleTouch(i)) {
					KeypadMenu.touchState[i] = 4;
				} else if (!keypad.checkKeyPress(i)) {
					KeypadMenu.touchState[i] = 5;
				}
				KeypadMenu.touchX[i] = point.x;
				KeypadMenu.touchY[i] = point.y;
				pinched[i] = false;
			}
		}
	}

	private static float squaredDistance(float x0, float y0, float x1, float y1) {
		return (x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0);
	}

	private void stopInput(PlayerAvatar player) {
		player.setMoveTarget(0, 0);
		keypad.resetKeypad();
		Camera.yawSpeed = 0.0F;
		Camera.pitchSpeed = 0.0F;
		ChatLogView.getInstance().setInputMode(2);
	}

	/**
	 * A tap goes to the first that takes it: an NPC or script object, another character, a
	 * monster, a treasure; anywhere else on the ground walks there.
	 */
	private void tapField(PlayerAvatar player, Vector2 point) {
		ISFramework.showTouchEffect((int) point.x, (int) point.y);
		if (WarpController.getInstance().hitTest(point.x, point.y, keypad)) {
			return;
		}
		int figure = FigureManager.getInstance().findFigureAt(point);
		if (figure >= 0) {
			FigureManager.getInstance().setTarget(figure);
			target.setTarget(figure, 2);
			return;
		}
		int monsterId = MonsterManager.getInstance().findNearestId(point);
		if (monsterId >= 0) {
			player.targetMonster(MonsterManager.getInstance().getMonsterById(monsterId));
			target.setTarget(monsterId, 1);
			return;
		}
		if (TreasureManager.getInstance().hasTreasureAt(point)) {
			return;
		}
		Vector3 ground = GlProjection.unProject((int) point.x, (int) (GlGraphics.getViewHeight() - point.y), player.getPosition().y);
		player.setClickMove(ground.x, ground.z);
	}

	@Override
	public final boolean onKeyDown(int keyCode) {
		// Keys already arrive on the GL thread, so the task runs at once.
		new SetFlagOffTask(this, keyCode).run();
		return false;
	}

	@Override
	public final boolean onKeyUp(int keyCode) {
		new SetFlagOnTask(this, keyCode).run();
		return false;
	}

	/**
	 * The menu key opens the main menu or closes an open one on release. Centre, Y and X select
	 * shortcut slots 0, 1 and 2 on press and reset them on release. Keys do nothing while
	 * disconnected or while a script runs.
	 */
	public final void handleKey(int keyCode, boolean up) {
		if (disconnectFlag || WarpController.getInstance().isWarpActive()) {
			return;
		}
		if (GameConfig.menuKeyEnabled == 1 && up && keyCode == KeyEvent.KEYCODE_MENU) {
			MenuScene.setNextScene(MenuScene.getCurrentScene() == 0 ? 2 : 0);
			return;
		}
		int slot;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			slot = 0;
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			slot = 1;
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			slot = 2;
			break;
		default:
			return;
		}
		if (up) {
			ShortcutManager.getInstance().resetCell(slot, 0);
		} else {
			ShortcutManager.getInstance().selectSlot(slot, 0);
		}
	}

	@Override
	public final void unload() {
		sceneVisible = false;
		keypad.release();
		menu.unload();
		hud.release();
		mail.dispose();
		statusBar.unload();
		md.close();
		target.release();
		FigureManager.clearFigures();
		MonsterManager.getInstance().releaseAll();
		PetManager.getInstance().release();
		TreasureManager.getInstance().clear();
		EffectManager.getInstance().clearAll();
		EnvEffectManager.getInstance().clearEffects();
		NpcLogWindow.getInstance().release();
		MiniWindow.unload();
		RareDropTelop.getInstance().stop();
		NativeConnection.clientDataBinInitialize();
		NativeGraphics.finalizeAvatarALL();
		ChatLogView.getInstance().clearAll();
		IconCache.getInstance().release();
		ShortcutManager.getInstance().reset();
	}
}
