/*
 * Runs the island scene: load builds the island's singletons and native data in a fixed order,
 * opens a connect dialog and asks the server for the island point. update first polls for that
 * point, then each frame either walks the pet-house fade transitions or runs the normal island
 * updates, and polls the server for change bits and login state on accumulated frame time. onTouch
 * and handleKey route input by pet, pet-house, cultivation and menu states. draw picks one of
 * several render paths from those states and from lastInputFlags. unload releases what load built.
 * The methods share ispointMode, islandReady, disconnectFlag, paused, hasActiveZone, the static
 * KeypadMenu touch arrays and CameraController.panX/panY.
 */
package com.galnenia.iruna_alpha.island;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.BaseScene2;
import com.galnenia.iruna_alpha.Menu.BlacklistMenu;
import com.galnenia.iruna_alpha.Menu.GuildMenu;
import com.galnenia.iruna_alpha.Menu.HudMenu;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Menu.MailAnimation;
import com.galnenia.iruna_alpha.Menu.MenuFlags;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.RecycleManager;
import com.galnenia.iruna_alpha.Menu.ServerChangeMenu;
import com.galnenia.iruna_alpha.Menu.SettingsManager;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.Menu.TargetType;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.ark.ScreenFader;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.cultivation.CultivationPlateScreen;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.Fog;
import com.galnenia.iruna_alpha.effect.GaugeController;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.NameTagRenderer;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island2.IslandMainMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu2;
import com.galnenia.iruna_alpha.island2.IslandMenu3;
import com.galnenia.iruna_alpha.island2.IslandStallScreen;
import com.galnenia.iruna_alpha.island3.PetHouseManager;
import com.galnenia.iruna_alpha.island3.PetHouseMenu;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.island3.PetMenu;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.IconCache;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.stall.StallManager;
import com.galnenia.iruna_alpha.view.EventQueue;

public class IslandScene extends BaseScene2 {
	
	/**
	 * Virtual keypad. Its per-pointer roles and start points live in the static
	 * KeypadMenu.touchState, touchX and touchY arrays, which onTouch reads and writes directly.
	 */
	private KeypadMenu keypad;
	
	private IslandDetail islandDetail;
	private HudMenu hudMenu;

	/**
	 * WarpController singleton. Its state is cleared in load and again whenever the server reports
	 * change bit 0x10.
	 */
	private WarpController questManager = WarpController.getInstance();
	
	private MailAnimation mailAnimation;
	
	// 0: waiting for the island point, 1: island running
	private int islandReady;
	/**
	 * Adds up frame delta while the island runs. When it reaches 500, update checks the login
	 * state and sends the player position, then sets it back to 0.
	 */
	private double ServerCheckTimer;
	/**
	 * Adds up frame delta while the island runs. When it reaches 100, update polls the server
	 * change flags and sets it back to 0.
	 */
	private double keepaliveTimer;
	
	/**
	 * Set when the login state is anything but CONNECTION_LOGIN. onTouch and handleKey then ignore
	 * input, and update moves to LoginConnectScene once the fade-in ends. Nothing in this class
	 * clears it.
	 */
	boolean disconnectFlag = false;
	/**
	 * Holds the connect-wait prompt and the island point error messages. While it is open, draw
	 * only clears the screen and draws this dialog.
	 */
	private MessageDialog messageDialog;
	
	/**
	 * Set only when petHouseEnabled is 1 and null otherwise, so every use in this class is behind
	 * that flag or behind isWarp, which copies it.
	 */
	PetHouseManager actionQueue;
	
	/**
	 * The planter's screen: seeds, watering and harvest of the planter tapped (PlayerObject).
	 */
	private CultivationPlateScreen plateScreen;
	
	/**
	 * Countdown while the island point state is 1. It starts at 30000, loses one frame delta per
	 * frame and goes back to 30000 after a success or a failure.
	 */
	private int Ispointtimer; 
	/**
	 * 2 while the island point is awaited, 0 once it arrived, 99 after a failure until the error
	 * dialog is answered. draw renders the island only when it is 0.
	 */
	private int ispointMode; 
	
	/**
	 * True once the pet house has loaded and playerCursor is built. It gates whether onTouch sends
	 * touches to playerCursor and whether update runs the house's state machine.
	 */
	private boolean hasActiveZone;
	/**
	 * True while fading into or out of the pet house. onTouch drops all input during that time.
	 */
	private boolean paused;
	
	/**
	 * The pet-house menu. It is built on each house entry, the previous one is released first, and
	 * unload releases it only if it exists.
	 */
	private PetHouseMenu playerCursor = null;
	/**
	 * Always constructed in load, but it is loaded, fed input, updated and drawn only when
	 * petEnabled is 1.
	 */
	private PetMenu spawnController;

	/**
	 * Return value of islandDetail.update. draw uses bit 0x1 to choose the menu render path and
	 * bit 0x100 to skip drawing islandDetail.
	 */
	public int lastInputFlags = 0;
	/**
	 * Set to the TargetEffect singleton near the end of load. onTouch sets or clears figure
	 * targets on it, and update and draw move and render it.
	 */
	private TargetEffect mapView;
	
	/**
	 * Set to 2 at the end of load, so update skips polling the island point for the first two
	 * frames.
	 */
	private int startupFrames = 0;
	
	@Override
	public final void load(){
		
		// The ping thread runs only while load blocks the caller. It is stopped at the end of
		// load, just before the loading indicator is hidden.
		ISFramework.showLoading();
		PingThread ka = new PingThread(this);
		ka.start();
		
		RecycleManager.instance.reset();
		
		PlayerData.getInstance().init();
		
		// islandDetail begins with mode index 1.
		islandDetail = new IslandDetail();
		islandDetail.init();
		islandDetail.setModeIndex(1);
		
		ServerCheckTimer = 0;
		keepaliveTimer = 0;
	
		// The dialog is created closed. The connect prompt near the end of load is the first thing
		// shown in it.
		messageDialog = new MessageDialog();
		messageDialog.initialize();
		messageDialog.close();
		
		// The pet-house fields are set only when the feature is on, which is why actionQueue stays
		// null otherwise.
		if(GameConfig.petHouseEnabled == 1){
			actionQueue =  PetHouseManager.getInstance();
			hasActiveZone = false;
			paused = false;
		}
		
		NativeConnection.getItemListinIsland();
		
		PlayerAvatar.getInstance().setAvatarUuid(NativeConnection.getAvatarUUID());
		
		NativeConnection.clientDataBinInitialize();
		NativeConnection.clientDataBinLoad();
	
		keypad = new KeypadMenu();
		keypad.load();
		
		IconCache.getInstance().preloadIcons();
	
	    // Busy-waits with no sleep until clientDataBinChecknet returns nonzero or 20000 ms of
	    // uptime pass. Load continues either way, so a timeout is not an error here.
	    long startTime = SystemClock.uptimeMillis();
		long now = startTime;
	    while(NativeConnection.clientDataBinChecknet()==0){
	    	now = SystemClock.uptimeMillis();
	    	if(now-startTime > 20000){
	    		// 20秒以上かかったらロード終了とする。
    			break;
    		}
	    }
	
		if(GameConfig.landSettingsEnabled != 0){
			LandSettings.load();
		}
		
		ShortcutManager.getInstance().load();
		ShortcutBar.getInstance().load();
		
		// Two different ItemInventory classes: the skill-package one, which is emptied and given
		// capacity 50, and this package's one, whose bag items are emptied.
		ItemInventory.getInstance().getItems().clear();
		ItemInventory.getInstance().setCapacity(50);
		
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getBagItems().clear();
		
		BattleEventHandler.getInstance().clearAll();
		
		questManager.clearState();
		questManager.getStateCopy().reset();

		NativeConnection.applyEventFlags();
		
		// A player with the status flag has the seal flag cleared before the item and skill lists
		// are loaded.
		if(PlayerAvatar.getInstance().hasStatusFlag() == true){
			NativeConnection.setSealFlag(false);
		}
		
		NativeConnection.ItemSetInOrder();
		
		NativeConnection.updateItemList();
		NativeConnection.reloadItemCache();
		
		NativeConnection.loadEquipList();
		
		NativeConnection.refreshSkillList();
		NativeConnection.loadBuffList();
		
		NativeConnection.refreshInventory();
		
		NativeConnection.loadPlayerFigures();
		
		NativeConnection.refreshInventory();
		
		if(PlayerAvatar.getInstance().hasStatusFlag() == true){
			PlayerAvatar.getInstance().reset();
			
			NativeConnection.StatusReset();
			
			WarpController.getInstance().clearGameFlag();
			
			NativeConnection.skillList();
		}
		PlayerAvatar.getInstance().reset();
		// The avatar offset is zeroed before island entry, so the camera focus set below reads the
		// position that enterLoginIsland leaves.
		PlayerAvatar.getInstance().setOffset(new Vector3(0.0f, 0.0f, 0.0f));
		
		IslandManager.getInstance().loadIslandList();
		// Enters the login island as owner only when the native owner mode is 1.
		IslandManager.getInstance().enterLoginIsland(NativeConnection.getOwnerMode() == 1);
		
		// loadStartPoint fills the 12-byte buffer using id 260. A result of 0 means no map data:
		// the scene is switched to the default scene with the miss_downloaded text, but load still
		// runs to the end, and mapLoaded only decides whether the fade-out below starts.
		byte[] pointData = new byte[12];
		boolean mapLoaded;
		
		if(NativeConnection.loadStartPoint(260, pointData) == 0){
			// Send to startup scene if map data is not found
			SceneManager sm = SceneManager.getInstance();
			sm.changeSceneWithName(SceneManager.createDefaultScene(), ISFramework.getString("miss_downloaded"));
			mapLoaded = false;
		}else{
			mapLoaded = true;
		}
		
		if(GameConfig.petHouseEnabled == 1){
			actionQueue.init();
		}
		
		if(GameConfig.cultivationEnabled == 1){
			CultivationManager.getInstance().startSession();
			plateScreen = new CultivationPlateScreen();
			plateScreen.load();
		}
		
		if(GameConfig.stallEnabled == 1){
			StallManager.getInstance().initialize();
		}
		
		IslandManager2.getInstance().loadIsland();
		IslandManager2.getInstance().fillAllFootprints();
		
		IslandStore.getStore().reset();
		
		// The camera store is reset, then aimed at the player's position from a fixed eye point,
		// with the yaw taken from the avatar's y rotation.
		IslandStore.getStore().setFocus(PlayerAvatar.getInstance().getPosition());
		
		IslandStore.getStore().setEye(new Vector3(32.0f, 10.3f, 165.7f)); 
		
		IslandStore.getStore().setYaw(PlayerAvatar.getInstance().getRotation().y);
		
		// getInstance runs before the static load, so the dialog's singleton exists before it
		// loads.
		PetTargetDialog.getInstance();
		PetTargetDialog.load();
		
		if(GameConfig.petEnabled == 1 ){
			PetManager.getInstance().init();
			PetManager.getInstance().loadIslandPets();
		}

		hudMenu = new HudMenu();
		
		hudMenu.clearTellTarget();
		
		Fog.setLinear(9729, 4353);
		
		if(mapLoaded){
			ScreenFade.fadeOut(15);
		}
		
		if(GameConfig.settingsEnabled == 1){
			SettingsManager.getInstance().applySavedSettings();
		}
			
		FigureManager.getInstance().loadSettings();
	
		NativeConnection.guildList();

		MenuFlags.initFlags();
		
		PlayerAvatar.getInstance().setTargetMonsterId(-1);
		
		TargetEffect.getInstance().reset();
		
		ChatLogView.getInstance().load();
	
		mailAnimation = new MailAnimation();
		mailAnimation.load();
		
		// A player who comes in with no HP left is given 1 HP.
		if(PlayerAvatar.getInstance().hasHpLeft() == false){
			
			PlayerAvatar.getInstance().setHp(1);
			
		}
		
		spawnController = new PetMenu();
		
		if(GameConfig.petEnabled == 1){
			spawnController.load();
		}
		
		if(GameConfig.islandListReload != 0){
			IslandManager.getInstance().loadIslandList();
		}
		
		//Send Ispoint assign request
		islandReady = 0;
		// The island starts in the waiting state with the connect dialog open. update closes it
		// when the point arrives.
		messageDialog.openChoices(new String[]{"",   ISFramework.getString("connect") });
		// The reply is polled in update through getislandPointState. Ispointtimer and ispointMode
		// 2 below start that wait.
		NativeConnection.sendIslandPointRequest();
		
		Ispointtimer = 30000;
		ispointMode = 2;
		
		if(GameConfig.bonusStatusEnabled == 1){
			NativeConnection.RequestBonusStatusFromServer();
		}
		
		mapView = TargetEffect.getInstance();
		mapView.reset();
		
		// Together with islandReady 0 and ispointMode 2, this puts update into the waiting branch.
		startupFrames = 2;
		ka.stopThread();
		ISFramework.hideLoading();
	}

	@Override
	public final void onTouch(MotionEvent event){
		
		// The dialog gets the touch first, but this does not stop the rest of onTouch.
		if(messageDialog.isOpen()){
			
			messageDialog.handleTouch();
		}
		
		// Touch state is updated before the disconnect and pause checks, so pointer states stay
		// current even while input is ignored.
		TouchState.updateFromEvent(event);
		
		if(disconnectFlag == true || paused ){
			return;
		}
		if(GameConfig.petHouseEnabled == 1){
			
			PetHouseManager ah = PetHouseManager.getInstance();
			
			// Inside the pet house (state 10 or above, once loaded) every touch goes to the house
			// menu and nothing else.
			if(ah.getState() >= 10 && hasActiveZone){
				
				playerCursor.handleInput();
				
				ChatLogView.getInstance().setInputMode(2);
				
				return;
			}else if(ah.getState() == 0){
				
				for(int i = 0; i < 15; i++){
					if(TouchState.getState(i) == TouchAction.DOWN){
						if(!MenuFlags.isFlagSet(TargetType.ENEMY_TARGET.ordinal())){
						     ah.processDialogInput();
						     ChatLogView.getInstance().resumeDrag();
						}
					}
				}
				PlayerAvatar.getInstance().stopMoveTo(0, 0);
				
				CameraController.panY=0;
				CameraController.panX=0;
				
				ChatLogView.getInstance().setInputMode(2);
				
				return;
			}
		}
		
		boolean gotInput;
		
		// While a planter's screen is open (cultivation phase above 0), it takes the touches.
		if(GameConfig.cultivationEnabled == 1 && !plateScreen.handleInput()){
			PlayerAvatar.getInstance().stopMoveTo(0, 0);
			ChatLogView.getInstance().setInputMode(2);
			return;
		}
		
		// While the pet state is not 0, field input is off and gotInput is false. The pet menu
		// gets the touch, except in stall modes 9 and 10. The pointer loop still runs, but every
		// step in it that needs gotInput is skipped.
		if(GameConfig.petEnabled != 0 && PetManager.getInstance().getState() != 0){
			
			if(GameConfig.stallEnabled == 1&& (IslandDetail.getCurrentMode() == 9 || IslandDetail.getCurrentMode() == 10) ){
				
				PlayerAvatar.getInstance().stopMoveTo(0, 0);
				ChatLogView.getInstance().setInputMode(2);
				gotInput = false;
				
			}else{
					
				if(GameConfig.petEnabled == 1){
					
					spawnController.handleInput();
				}
					
				PlayerAvatar.getInstance().stopMoveTo(0, 0);
				ChatLogView.getInstance().setInputMode(2);
				gotInput = false;
			}
		}else{
			// The island menu tries the touch first. If it refuses and is not ready, the HUD
			// selection is cancelled and gotInput stays false. Otherwise the HUD decides gotInput.
			gotInput = islandDetail.handleInput();
			
			if(!gotInput && !islandDetail.isReady()){
				
				ChatLogView.getInstance().resumeDrag();
				hudMenu.cancelSelection();
				ChatLogView.getInstance().setInputMode(2);
			}else{
			    gotInput = hudMenu.handleTouch();
			}
			
			// Returns before the pointer loop when nothing took the input or the island menu is
			// ready. In that case movement, keypad and camera pan are all stopped.
			if(!gotInput || islandDetail.isReady()){
			
				PlayerAvatar.getInstance().stopMoveTo(0, 0);
				ChatLogView.getInstance().resumeDrag();
				keypad.resetKeypad();
				CameraController.panY=0;
				CameraController.panX=0;
				
				ChatLogView.getInstance().setInputMode(2);
				return;
			}
		}
				
			// touchState: 1 = keypad, 2/21/22 = camera drag, 3 = shortcut, 4 = chat log, 5 = field touch / pinch
			for(int i = 0; i < 15; i++){
				if(TouchState.getState(i) == TouchAction.NON){
					continue;
				}else if(TouchState.getState(i) == TouchAction.UP){
					// On release, the action depends on the role the pointer was given when it
					// went down.
					switch (KeypadMenu.touchState[i]){
						case 1:
							PlayerAvatar.getInstance().stopMoveTo(0, 0);
							IslandManager2.getInstance().setDragVector(0, 0);
							keypad.resetKeypad();
							break;
							
						case 2:
						case 21:
						case 22:
							CameraController.panY=0;
							CameraController.panX=0;
							break;
							
						case 3:
							if(showsTools() && ShortcutBar.getInstance().endDrag(i)){
								// The island tool under the finger ran.
							}else if(PetManager.getInstance().getState() == 0 && PetHouseManager.getInstance().getNextState() == -1 && !IslandDetail.isBusy()){
								ShortcutManager.getInstance().handleTouch(i);
							}
							
							ChatLogView.getInstance().setInputMode(2);
							break;
							
						case 4:
							ChatLogView.getInstance().resumeDrag();
							break;
							
						default:
							break;
					}
					
					// The pointer's role goes back to 0 so that its slot can be reused by the next
					// touch.
					KeypadMenu.touchState[i] = 0;
					
					ChatLogView.getInstance().resumeDrag();
					
					// Releasing pointer 0 also checks the chat mode button, and the HUD takes the
					// chat type it returns.
					if( i == 0){
						hudMenu.selectChatType(ChatLogView.getInstance().handleModeButtonTap());
					}
					
				}else if(TouchState.getState(i) == TouchAction.MOVE){
					switch (KeypadMenu.touchState[i]){
						case 1:
							// A keypad drag ends once the finger crosses into the right half of
							// the view. Otherwise the avatar moves by start minus current. For
							// example, start (100,400) and current (130,380) give
							// stopMoveTo(-30,20) and setDragVector(1,-1).
							if(TouchState.getPointer(i).x > GlGraphics.getViewWidth()/2){
								PlayerAvatar.getInstance().stopMoveTo(0, 0);
								
								KeypadMenu.touchState[i] = 0;
								keypad.resetKeypad();
							}else if(gotInput){
							    PlayerAvatar.getInstance().stopMoveTo(KeypadMenu.touchX[i] - TouchState.getPointer(i).x , KeypadMenu.touchY[i] -  TouchState.getPointer(i).y);
							    // The keypad also moves, turns or raises the island object being set.
							    IslandManager2.getInstance().setDragVector((int) Math.signum(TouchState.getPointer(i).x - KeypadMenu.touchX[i]), (int) Math.signum(TouchState.getPointer(i).y - KeypadMenu.touchY[i]));
							    keypad.moveKeypad(TouchState.getPointer(i).x , TouchState.getPointer(i).y);
							}
	
							ChatLogView.getInstance().setInputMode(2);
		
							break;
							
						case 2:
							// A camera drag is dropped once the finger crosses into the left half
							// of the view.
							if(TouchState.getPointer(i).x < GlGraphics.getViewWidth()/2){
								CameraController.panX=0;
								CameraController.panY=0;
								
								KeypadMenu.touchState[i] = 0;
							}else if(gotInput){
								// The drag locks to one axis at the first move that crosses a
								// threshold. Horizontal needs more than 20 px of x travel and is
								// tested first, so a diagonal drag locks horizontal. Vertical
								// needs more than 24 px of y travel. Below both thresholds only
								// the x speed follows the finger. For example, dx = 48 gives
								// yaw speed panY = −2, and dy = 96 gives pitch speed panX = 2.
								if(Math.abs(TouchState.getPointer(i).x - KeypadMenu.touchX[i]) / 20.0f > 1.0f){
									// Lock to horizontal drag
									KeypadMenu.touchState[i] = 21;
									CameraController.panY = -(TouchState.getPointer(i).x - KeypadMenu.touchX[i]) / 24.0f;
									CameraController.panX = 0;
								}else if(Math.abs(TouchState.getPointer(i).y - KeypadMenu.touchY[i]) / 24.0f > 1.0f){
									// Lock to vertical drag
									KeypadMenu.touchState[i] = 22;
									CameraController.panX = (TouchState.getPointer(i).y - KeypadMenu.touchY[i]) / 48.0f;
									CameraController.panY = 0;
								}else{
									CameraController.panY = -(TouchState.getPointer(i).x - KeypadMenu.touchX[i]) / 24.0f;
								}
							}
							
							ChatLogView.getInstance().setInputMode(2);
							
							break;
							
						case 3:
							ShortcutManager.getInstance().activateAt(i);
							
							ChatLogView.getInstance().setInputMode(2);
							break;
						
						case 4:
							ChatLogView.getInstance().dragChatLog(i);
							
							break;
							
						// Pinch zoom runs only when pointer 0 holds role 5 and this is pointer 1.
						// dst is the old squared distance minus the new one, so spreading the
						// fingers gives a negative value. For example, fingers at (0,0),(100,0)
						// moving to (0,0),(150,0) give 10000 − 22500 = −12500 for adjustZoom. The
						// stored points are updated so the next move measures from here.
						case 5:
							if(KeypadMenu.touchState[0] == 5 && i == 1){
								float dst = (KeypadMenu.touchX[1]-KeypadMenu.touchX[0])*(KeypadMenu.touchX[1]-KeypadMenu.touchX[0]) + (KeypadMenu.touchY[1]-KeypadMenu.touchY[0])*(KeypadMenu.touchY[1]-KeypadMenu.touchY[0]);
								KeypadMenu.touchX[0] = TouchState.getPointer(0).x;
								KeypadMenu.touchY[0] = TouchState.getPointer(0).y;
								KeypadMenu.touchX[1] = TouchState.getPointer(1).x;
								KeypadMenu.touchY[1] = TouchState.getPointer(1).y;
								dst -=(KeypadMenu.touchX[1]-KeypadMenu.touchX[0])*(KeypadMenu.touchX[1]-KeypadMenu.touchX[0]) + (KeypadMenu.touchY[1]-KeypadMenu.touchY[0])*(KeypadMenu.touchY[1]-KeypadMenu.touchY[0]);
								IslandStore.getStore().adjustZoom(dst);
							}
							break;
						
						case 21:
							
							if( TouchState.getPointer(i).x < GlGraphics.getViewWidth()/2){
								CameraController.panY=0;
								CameraController.panX=0;
								
								KeypadMenu.touchState[i] = 0;
							}else if(gotInput){
							
								// (start − current)/24 equals −(current − start)/24, so the yaw
								// speed keeps the sign it had when the drag locked.
								CameraController.panY = (KeypadMenu.touchX[i] - TouchState.getPointer(i).x ) / 24.0f ;
							
							}
							
							ChatLogView.getInstance().setInputMode(2);
							
							break;
							
						case 22:
							if( TouchState.getPointer(i).x < GlGraphics.getViewWidth()/2){
								CameraController.panY=0;
								CameraController.panX=0;
								
								KeypadMenu.touchState[i] = 0;
							}else if(gotInput){
							
								// After locking vertical, the pitch speed keeps following the y
								// travel, divided by 48.
								CameraController.panX = (TouchState.getPointer(i).y - KeypadMenu.touchY[i] ) / 48.0f;
							
							}
							
							ChatLogView.getInstance().setInputMode(2);
							
							break;

						default:
							break;
					}
				}else if(TouchState.getState(i) == TouchAction.DOWN){
					
					// A new touch goes to the first handler that accepts it: shortcut, then chat
					// log, then keypad, then the field. The shortcut and chat log are tested only
					// when pets are off or the pet state is 0. The island tools come first while they show.
					if(showsTools() && ShortcutBar.getInstance().hitTestSlots(i)){
						ChatLogView.getInstance().resumeDrag();
						return;
					}
					// When pets are on, the shortcut hit test runs only in pet state 0. When pets
					// are off, it always runs. The chat-log test below uses the same rule.
					if(GameConfig.petEnabled == 1 && PetManager.getInstance().getState() == 0){
						
						if(ShortcutManager.getInstance().hitTest(i)){
							ChatLogView.getInstance().resumeDrag();
							return;
						}						
					}else if(GameConfig.petEnabled == 0){
						
						if(ShortcutManager.getInstance().hitTest(i)){
						     ChatLogView.getInstance().resumeDrag();
						     return;
						}
					}
					
					if(GameConfig.petEnabled == 1 && PetManager.getInstance().getState() == 0 && ChatLogView.getInstance().handleTouch(i)){
						
						return;
						
					}else if(GameConfig.petEnabled == 0 && ChatLogView.getInstance().handleTouch(i)){
						
						return;
					}
					
					// A touch that lands on the keypad claims the pointer, so the field never sees
					// it.
					if(keypad.checkKeyPress(i)){
						
						ChatLogView.getInstance().setInputMode(2);
						
						return;
					}
					
					// With no enemy target flag, the touch goes to the island field, unless the
					// island menu is visible, in which case onTouch returns. It goes to the pets
					// while the island phase is 0. The pointer is then given role 5 and its start
					// point, which the pinch zoom reads.
					if(!MenuFlags.isFlagSet(TargetType.ENEMY_TARGET.ordinal())){
					
						if(gotInput){
							if(!islandDetail.isMenuVisible()){
								
								IslandManager2.getInstance().onTouch(TouchState.getPointer(i));
					
							}else{
								
								ChatLogView.getInstance().setInputMode(2);
			
								return;
							}
						}
						
						if(IslandManager2.getInstance().getPhase() == 0 && GameConfig.petEnabled == 1 ){
			
							PetManager.getInstance().onTouch(TouchState.getPointer(i));
						}
						
					    KeypadMenu.touchState[i] = 5;
					    KeypadMenu.touchX[i] = TouchState.getPointer(i).x;
					    KeypadMenu.touchY[i] = TouchState.getPointer(i).y;
					}
					
					// A figure under the finger becomes the target, with mode 2, when it is at
					// index 0 or above and either party-only is set or the member list has an
					// entry at that index. Otherwise the map target is cleared.
					if(GameConfig.figureTouchEnabled == 1){
						
						int figureIndex = FigureManager.getInstance().findFigureAt(TouchState.getPointer(i));
			
						boolean eval = (  FigureManager.getInstance().getPartyOnly() || PlayerData.getInstance().getMemberList().get(figureIndex) != null) && !(figureIndex < 0);
								
						if(eval){
							mapView.setTarget(figureIndex, 2);
							FigureManager.getInstance().setTarget(figureIndex);
						}
							
						if(eval){
							ChatLogView.getInstance().setInputMode(2);
						}else{
							mapView.clearTarget();
						}
					}
				
				}	
			}
	}

	/** The island tools (ShortcutBar) show over the shortcut rows while the owner has an object of their island selected. */
	private static boolean showsTools(){
		return NativeConnection.getOwnerMode() == 1 && IslandManager2.getInstance().getSelected() != null;
	}

	@Override
	public final boolean onKeyDown(int keyCode){
		// Key presses are not handled here. They are queued, and update runs them through
		// EventQueue.runPending at the start of the next frame.
		EventQueue.queueEvent(new DelayedRetryTask(this, keyCode));
		return false;
	}
	
	/**
	 * Keys are ignored while disconnected, in mode 7, while the pet state or the island menu state
	 * is not 0, or while the native island state is not 0. Releasing the menu key switches mode 0
	 * to pending mode 1, brings modes 1 and 2 back to the main menu and mode 0, and leaves mode 3
	 * as it is.
	 */
	final void handleKey(int keyCode , boolean up){

		int skillIdx;
		
		if(	disconnectFlag == true || IslandDetail.getCurrentMode() == 7	|| (GameConfig.petEnabled == 1 && PetManager.getInstance().getState() != 0)
			|| IslandManager2.getInstance().getMenuState() != 0){
		
				return;
		}

		int state = NativeConnection.getislandState();
	
        if(state != 0){
	
	        return;
        }

		if(GameConfig.menuKeyEnabled == 1 && up == true && keyCode == KeyEvent.KEYCODE_MENU){	
			if(IslandDetail.getCurrentMode() != 3){
		
				if(IslandDetail.getCurrentMode() == 0){
	
					IslandDetail.setPendingMode(1);
				} else if(IslandDetail.getCurrentMode() == 1 || IslandDetail.getCurrentMode() == 2){
					IslandMenu2.returnToMainMenu();
                
					IslandMenu.resetMenu();
					IslandDetail.setPendingMode(0);
				}
			}

			return;
		}	

		// The shoulder buttons set the yaw speed for any key that gets past the checks above. For
		// example, buttonL1 1 and buttonR1 0 give panY 2. Keys with no mapping below return after
		// this line.
		CameraController.panY = 2*(KeyState.buttonL1 - KeyState.buttonR1);
	
		// The DPAD center key maps to shortcut 0, BUTTON_Y to 1 and BUTTON_X to 2, all in row 0. A
		// press selects the slot and a release resets the cell.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				
				skillIdx = 0;
				break;
				
			case KeyEvent.KEYCODE_BUTTON_X:
				
				skillIdx = 2;
				break;
				
			case KeyEvent.KEYCODE_BUTTON_Y:
				
				skillIdx = 1;
				break;
				
			default:
				return;
		}
		
		if(up){
			
		    ShortcutManager.getInstance().resetCell(skillIdx, 0);
		} else{
				
		    ShortcutManager.getInstance().selectSlot( skillIdx , 0 );
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode){
		
		handleKey(keyCode, true);
		// Key releases are handled at once, unlike presses, which are queued.
		return false;
	}
	
	@Override
	public final void update(){
		// Key presses put off by onKeyDown run first.
		EventQueue.runPending();
		PlayerAvatar.getInstance().updateFrame();
			
			IslandStore.getStore().update();
	        
			// The waiting branch runs until the island point arrives. The pet, stall, keep-alive
			// and login updates do not run during it.
			if( islandReady == 0 ){
		
				if(startupFrames > 0){
				
					startupFrames--;
				}else if(ispointMode == 2){
						
		  			// State 0 is success: the charge items are loaded, the dialog is closed and
		  			// the island starts running. islandPoint[0] goes to the SP timer and
		  			// islandPoint[1] to the island point Y.
		  			switch(NativeConnection.getislandPointState()){
  					  case 0:
						ispointMode = 0;
						
						NativeConnection.loadChargeIslandItems();
						messageDialog.close();
						islandReady = 1;
						
						int islandPoint[] = NativeConnection.getIslandPoint();
						
						PlayerAvatar.getInstance().setSpTimer( islandPoint[0]);
						PlayerAvatar.getInstance().setIslandPointY( islandPoint[1]);
				
						Ispointtimer = 30000;
						
						break;
						
					// State 1 means the reply is pending. For example, with a frame delta of 16,
					// the 30000 countdown runs out after 1875 frames, and then the timeout message
					// is shown and mode 99 is set.
					case 1:
					
						Ispointtimer -= FrameClock.getFrameDelta();
			
						if(Ispointtimer <= 0){
							
							ispointMode = 99;
							
							Ispointtimer = 30000;	        		
				
							NativeConnection.resetislandPointState();
							messageDialog.showMessage(new String[] {ISFramework.getMessage("island_miss_get_ispoint_time")}, ISFramework.getString("ok"));
						}
						
						break;
						
					// State 2 is a failure reply. The same error path as a timeout follows, but
					// with a different message.
					case 2:
						ispointMode = 99;
						messageDialog.close();
						messageDialog.showMessage(new String[] {ISFramework.getMessage("island_miss_get_ispoint")}, ISFramework.getString("ok") );
			
						NativeConnection.resetislandPointState();
						Ispointtimer = 30000;
					
						break;
						
					default:
						break;
					}
				} else if(ispointMode == 99){
						
					if(messageDialog.isAnswered() && messageDialog.getSelectedIndex() == 0){
					
						SceneManager sm = SceneManager.getInstance();
						
						sm.changeScene(SceneManager.createDefaultScene());
						
						messageDialog.close();
					}
				
				}
			} else {
				// The label lets the mode-99 case skip all of the island's per-frame work and jump
				// straight to messageDialog.update.
				islandUpdate: {
					boolean isWarp = false; 
					
					// isWarp only copies petHouseEnabled, so it is true exactly when actionQueue
					// exists.
					if(GameConfig.petHouseEnabled == 1){
						isWarp = true;
					}
	
					// State 101 means leaving the pet house. It is tested before the "10 or above"
					// branch, which would otherwise take it. The scene fades out with the house
					// menu's saved background as clear color, then, once fully faded, the house
					// state becomes -1 and the pet menu's next state 0.
					if(isWarp && actionQueue.getState() == 101){
					
						ScreenFade.fadeOut(8);
						paused = true;
		
						int color[] = playerCursor.getSavedBgColor();
						IslandManager.getInstance().setClearColor(color[0],color[1], color[2], color[3]);
		
						if(ScreenFade.isFadedOut()){
						
			                ScreenFade.setAlpha( 0x01);
			                hasActiveZone = false;
			                paused = false;
			                actionQueue.setState(-1);
						    PetMenu.setNextState( 0);
					    }
				    }else if (isWarp && actionQueue.getState() >= 10){
					    
				    	if (!hasActiveZone){
						
						    PlayerAvatar.getInstance().setMoveTarget(0.0f, 0.0f);
						    PlayerAvatar.getInstance().setClickTarget(0.0f, 0.0f);
						    ScreenFade.fadeIn(8);
						    paused = true;
						
						    if (ScreenFade.isFadedIn()){
						    
				               ScreenFade.setAlpha(65280);
						       actionQueue.loadHouse();
						    
						       if (playerCursor != null){
						    	   
						    	    playerCursor.release();
						    	    playerCursor = null;
						       }
						    
						       playerCursor = new PetHouseMenu();
						       playerCursor.load();
						       hasActiveZone= true;
						       paused = false;
				            }
					    } else {
					        DamageTextManager.update();
					        playerCursor.updateStateMachine();
				    	}
				
				    	// The keypad is reset every frame while a house transition or house is
				    	// active, so no walk input carries over.
				    	keypad.resetKeypad();
				    } else {
						
				    	// A failed island point freezes everything in this block, including the
				    	// keep-alive polling and the login check, until the dialog is answered.
				    	// messageDialog.update after the block still runs.
				    	if(ispointMode == 99){
							
							if(messageDialog.isAnswered() && messageDialog.getSelectedIndex() == 0){
							
	    						SceneManager sm = SceneManager.getInstance();
								
								sm.changeScene(SceneManager.createDefaultScene());
								
								messageDialog.close();
							}
							// Skip the rest of the island update
							break islandUpdate;
						}
						
						// In pet-house state 0 the keypad is reset every frame, which matches
						// onTouch stopping movement in that state.
						if(isWarp && actionQueue.getState() == 0){
							keypad.resetKeypad();
						}
                
						IslandManager.getInstance().updateRotation();
						ShortcutManager.getInstance().applyLayout();
						ShortcutBar.getInstance().refreshSlots();
						FigureManager.getInstance().updateAll();
						
						keypad.updateKeypad();
						mailAnimation.update();
						DamageTextManager.update();
						// Saved for draw, which reads this frame's flags.
						lastInputFlags = islandDetail.update();

						hudMenu.update();
					}
					
					// This and the steps below run after all three branches above (house exit,
					// house entry or stay, and normal island), but not after the mode-99 break.
					if(GameConfig.cultivationEnabled == 1){
						
						CultivationManager.getInstance().processNetwork();
						plateScreen.update();
					}
					
					if(GameConfig.stallEnabled == 1){
						StallManager.getInstance().update();  
					}
					
					IslandManager2.getInstance().updateFrame();
					
					// When the pet update returns false, the island menu is reset.
					if( GameConfig.petEnabled == 1 && !PetManager.getInstance().update()){
					   islandDetail.reset();
					}
									
					if(isWarp){
						actionQueue.update();
					}
					
					ScreenFader.update();

					//Keep alive
					ServerCheckTimer += FrameClock.getFrameDelta();
					keepaliveTimer += FrameClock.getFrameDelta();
					PlayerAvatar player = PlayerAvatar.getInstance();
					
					if(GameConfig.petEnabled == 1 ){
						spawnController.update();
					}
					
					// Each bit of the change flag is handled on its own, in a fixed order. For
					// most bits, a player with the status flag also gets a system line in chat
					// channel 8 naming the change.
					if(keepaliveTimer >= 100){
						
						keepaliveTimer = 0;
						
						NativeConnection.handlePartyInvites();
						NativeConnection.applyGMCommand();        
						
						// Each bit reports a kind of data the server has changed
						int res = NativeConnection.getChangeFlag();
						
						if((res & 0x2) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_skill"));
							}
							NativeConnection.refreshSkillList();
						}
						
						if((res & 0x4) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_item"));
							}
							NativeConnection.updateItemList();
						}
						
						if((res & 0x10) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_quest"));
							}
							questManager.clearState();
							NativeConnection.applyEventFlags();  
						}
						
						if((res & 0x400) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_flg"));
							}
							NativeConnection.applyEventFlags();
						}
						
						if((res & 0x20) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_monster"));
							}
							NativeConnection.loadMonsterPositions();
						}
						
						if((res & 0x80) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_friend"));
							}
							NativeConnection.refreshFriendList();
						}
						
						if((res & 0x100) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_party"));
							}
							NativeConnection.refreshPartyList();
						}
						
						if((res & 0x1000) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_equip"));
							}
							NativeConnection.loadEquipList();
						}
						
						if((res & 0x2000) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_guild"));
							}
							NativeConnection.applyGuildMemberList();
						}
						
						// Guild info is always reloaded on this bit. A non-null, non-empty guild
						// tag is then posted to chat channel 5.
						if((res & 0x4000) != 0){
							NativeConnection.applyGuildInfo();
							String g_Tag = PlayerData.getInstance().getGuildTag();
							if(g_Tag!=null && ! "".equals(g_Tag)){
								ChatLogView.getInstance().addMessage(5,0,ISFramework.getString("guild_mes"));
								ChatLogView.getInstance().addMessage(5,0,PlayerData.getInstance().getGuildTag());
							}
						}
						
						// New mail always posts a notice and starts the mail animation, whatever
						// the status flag.
						if((res & 0x8000) != 0){   
							ChatLogView.getInstance().addMessage(7,0, ISFramework.getString("new_mes_recevied"));
							mailAnimation.start();
						}
	
						if((res & 0x20000) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0, ISFramework.getString("server_up_black_list"));
							}
						    BlacklistMenu.reloadEntries();
						}
						
						// These three native calls run at every keep-alive poll, whether or not
						// any bit is set.
						NativeConnection.handleChatInfo();				
						NativeConnection.processServerMessage();
						NativeConnection.applyMonsterHyperMode();
						
						if((res & 0x200) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_state_add"));
							}
							NativeConnection.loadBuffList();	        
						}
						
						if((res & 0x1) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_up_status"));
							}
							NativeConnection.refreshInventory();
							islandDetail.refresh();
						}
						
						if((res & 0x40) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("server_sc_request"));
							}
							NativeConnection.handleScRequest();
						}
						
						if((res & 0x10000) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,"[\u30b5\u30fc\u30d0]BAN\u66f4\u65b0");
							}
							NativeConnection.reloadBanList();
						}
		    
						if((res & 0x40000) != 0){
							if(player.hasStatusFlag() == true){
								ChatLogView.getInstance().addMessage(8,0,"[\u30b5\u30fc\u30d0]\u30ed\u30b0\u30a2\u30a6\u30c8\u6642\u9593\u66f4\u65b0");
							}
							NativeConnection.handleLogoutTimer();
						}                	  
						
						// Bit 21 sends the player to LoginConnectScene with the
						// escape_others_island text.
						if((res & (0x01<< 21)) != 0){
							SceneManager.getInstance().changeSceneWithName(new LoginConnectScene( 1 ), ISFramework.getString("escape_others_island"));
						}                	                                    
			            
						PetManager.getInstance().checkNetState();
			            
						//for Party, Guild Real time
						if((res &(0x01 << 24))!=0){
						switch(NativeConnection.getGroupChatState(2)){
						case 2:
							NativeConnection.updateGroupInfo();
							NativeConnection.setGroupChatState(2, 3);
							break;
						default:
							break;
						}
	    	
						switch(NativeConnection.getGroupChatState(9)){
						case 2:
							NativeConnection.addGroupMembers();
							NativeConnection.setGroupChatState(9, 3);
							break;
						default:
							break;
						}
						
						switch(NativeConnection.getGroupChatState(10)){
						case 2:
							NativeConnection.removeGroupMembers();
							NativeConnection.setGroupChatState(10, 3);
							break;
						default:
							break;
						}
						
						switch(NativeConnection.getGroupChatState(11)){
						case 2:
							NativeConnection.changeGroupMaster();
							NativeConnection.setGroupChatState(11, 3);
							break;
						default:
							break;
						}
						
						switch(NativeConnection.getGroupChatState(12)){
						case 2:
							NativeConnection.receiveGroupRequest();
							NativeConnection.setGroupChatState(12, 3);
							break;
						default:
							break;
						}
						
						switch(NativeConnection.getGroupChatState(13)){
						case 2:
							NativeConnection.receiveGroupRespondNotJoin();
							NativeConnection.setGroupChatState(13, 3);
							break;
						default:
							break;
						}
	        
						// The join result is reported only while the menu state is not 44.
						// Otherwise index 3 stays at 2 and is checked again at a later poll that
						// has bit 24 set.
						switch(NativeConnection.getGroupChatState(3)){
	        	      		case 2:
	        	      			if(  GameConfig.newMenuEnabled == 1){
	        	      				
		        	      			if(MenuScene2.getCurrentState()!= 44)
		        	      			{
		        	      				if(NativeConnection.getGroupJoinResult() == 0){
		        	      					ChatLogView.getInstance().addMessage(7,0,ISFramework.getString("group_join_success"));
		        	      				}else{
		        	      					ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("group_not_join2"));
		        	      				}
	        	      	    
		        	      				NativeConnection.setGroupChatState(3, 3);
		        	      			}
	        	      			}else{
	        	      			
	        	      				if(MenuScene.getCurrentScene()!= 44)
	        	      				{
	        	      					if(NativeConnection.getGroupJoinResult() == 0){
	        	      						ChatLogView.getInstance().addMessage(7,0,ISFramework.getString("group_join_success"));
	        	      					}else{
	        	      						ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("group_not_join2"));
	        	      					}
		                    
	        	      					NativeConnection.setGroupChatState(3, 3);
	        	      				}
	        	      			}
	        	      			break;
	        	      		default:
	        	      			break;
        	      		}
	    		     
						if(GameConfig.groupInviteEnabled == 1){
							
							switch(NativeConnection.getGroupChatState(7)){
			        	      case 2:
			            	   // An invite result of 1 means already joined, and any other
			            	   // positive value is a general invite error. A result of 0 or below
			            	   // posts nothing. The state goes to 3 in every case.
			            	   int err = NativeConnection.getGroupInviteResult();
			                  if( err > 0){
			                	  if(err == 1){
			                	     ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("group_already_join"));
			                	  }else{
			                		 ChatLogView.getInstance().addMessage(8,0,ISFramework.getString("group_err_invite"));
			                	  }
			                  }
			        	      NativeConnection.setGroupChatState(7, 3);
			        	      break;
			        	      default:
			        	      break;
							}
						}
						}
		            
						if((res & (0x01 << 27)) != 0){
							RecycleManager.instance.showResultAndReturn();
						}
						
						if( GameConfig.bonusStatusEnabled == 1 && (res & (0x01 << 26)) != 0){
				    		NativeConnection.applyServerBonusStatus();
				    		WarpController.getInstance().clearGameFlag();
						}
					
						if((res & (0x01<<28))!=0 && GameConfig.wildPetEnabled == 1){
							
							int returnPetId = NativeConnection.GetChangeWildPet();
	                        // Parsing "111" in base 2 gives 7, so the flag byte has its three low
	                        // bits set.
	                        byte flg = Byte.parseByte("111", 2); 
							PetManager.getInstance().onWildPetVisit((short)returnPetId, (short)0, flg);
						}
						
						if((res & (0x01 << 29)) != 0){
							ServerChangeMenu.instance.refresh();
						}
					}

					// This check runs every frame, not only at the keep-alive polls.
					if(GuildMenu.featureFlag == 1 && IslandStallScreen.mode == 1){
						NativeConnection.applyGuildSkillChanges();
					}
					
					// Any login state other than CONNECTION_LOGIN counts as a cut connection and
					// starts a fade-in with the conect_is_cuted text. A connected player instead
					// sends the x and z position and reloads figures.
					if(ServerCheckTimer >= 500){
						
						ServerCheckTimer = 0;
						
						int loginState = NativeConnection.getLoginState();

			    	    if(loginState == ConnectionState.CONNECTION_FAILED.ordinal() || loginState != ConnectionState.CONNECTION_LOGIN.ordinal()){
			    	    	// If connection is cut off then Disconnect flag is set.
				    	    disconnectFlag = true;
			    	    	ScreenFade.fadeInWithMessage(15, ISFramework.getString("conect_is_cuted"));
						}else{
				    	    NativeConnection.playerMove(player.getPosition().x, player.getPosition().z);
								
		 		    	    NativeConnection.loadPlayerFigures();
						}
					}
			    	// The scene change waits until the fade-in has finished, so the cut message
			    	// stays on screen for that time.
			    	if(disconnectFlag==true){
						if( ScreenFade.isFadedIn()){
				    	    SceneManager.getInstance().changeScene(new LoginConnectScene( 1 ));
			    	    }
					}
			    	
			    	mapView.updatePosition();
			    	
			    	EffectManager.getInstance().update();
				}
		    }
			
			// Everything from here runs every frame, including while the island point is awaited
			// or has failed.
			messageDialog.update();
			
			if(GameConfig.figureTouchEnabled==1){
				ChatLogView.getInstance().updateLabels();
			}
			
			ChatLogView.getInstance().update();
			
			// The frame delta is cut to an int before native time and battle events advance by it.
			int time = (int)FrameClock.getFrameDelta();
			NativeConnection.AdvanceTime(time);
			
			BattleEventHandler.getInstance().tick(time);
			
		}
	
	@Override
    public final void draw(){
            
            // The island is drawn only when the dialog is closed and the point has arrived.
            // Otherwise the screen is cleared to the island color and only the dialog is drawn.
            if(!messageDialog.isOpen() && ispointMode == 0){
            	
            	if(GameConfig.petHouseEnabled == 1){
            		PetHouseManager houseManager = PetHouseManager.getInstance();
            		// House states 11 through 100 draw only the house and its menu, then return,
            		// so updateDialog at the end is skipped. States 10 and 101 fall through to the
            		// paths below, which draw the island during the fades.
            		if(houseManager.getState() >= 11 && houseManager.getState() <= 100){
	    			
		    			GlGraphics.clearScreenColor(IslandManager.getInstance().getClearColor());
		            	
						GlGraphics.setupProjection();
			      			
						houseManager.render();
			           
						playerCursor.update();
			    				
						GlGraphics.getGl().glPushMatrix();
			           
						GlGraphics.setupOrtho();
		    				
						// The test passes when bit 0x100 is clear, which is when islandDetail is
						// drawn.
						if ((lastInputFlags & 0x100) != 256) {
							islandDetail.draw();
						}
			    				
						DamageTextManager.draw();
						playerCursor.draw();
			            
	    				GlGraphics.getGl().glPopMatrix();
	    				return;
            		}
            	}

	    	// Pet states 1 to 5 draw the field with the pet scene and HUD but without the chat
	    	// log.
	    	if(GameConfig.petEnabled == 1 && PetManager.getInstance().getState() > 0 && PetManager.getInstance().getState() < 6){
	    		    
	    		    	GlGraphics.clearScreenColor(IslandManager.getInstance().getClearColor());
	    		    	  
	    		    	GlGraphics.setupProjection();
	    		    	  
		    		    IslandManager.getInstance().drawFieldObjects();
	     	       	    
	     	       	    EffectManager.getInstance().render();
	    		    	       
	    		    	if(GameConfig.petEnabled == 1){
	    		    		PetManager.getInstance().draw();
	    		    	}
	    		    	        
	    		    	IslandManager.getInstance().drawRoadObjects();
	    		    	IslandManager.getInstance().drawWallObjects();
	    		    	IslandManager.getInstance().drawEffects();
	    		    	    		    	
	    		    	ScreenFader.draw();
	    		    	 
	    		    	GlGraphics.getGl().glPushMatrix();
	    		    	           	
	    		    	GlGraphics.setupOrtho();

	    		    	DamageTextManager.draw();
	    		    	NativeUImanager.drawFrame();
	    		    	IslandManager2.getInstance().clearTable();
	    		    		
	    		    	GaugeController.tick();
	    		    	
	    		    	hudMenu.drawTellTarget();
	    		    	
	    		    	islandDetail.draw();
	    		    	
	    		    	hudMenu.draw();
	    		    	
	    		    	if(GameConfig.petEnabled == 1){
	    		    	    spawnController.draw();
	    		    	}
	    		    	
	     	       	    PetManager.getInstance().pause();
	    	       	    
	    		    	GlGraphics.getGl().glPopMatrix();
	    		    	
	    	}else if(GameConfig.stallEnabled == 1 && (IslandDetail.getCurrentMode() == 9 || IslandDetail.getCurrentMode() == 10)){
	    		
	    		    	GlGraphics.clearScreenColor(IslandManager.getInstance().getClearColor());
	    		    	
	    		    	GlGraphics.setupProjection();
	    		    	
	    		     	    IslandManager.getInstance().drawFieldObjects();
	    		    	    		    	  
		    		    	// In stall modes 9 and 10, the stall is started when draw first finds
		    		    	// its state below 0.
		    		    	if(StallManager.getInstance().getCurrentState() < 0){
		    		    		StallManager.getInstance().beginStall();
		    		    	}
	        	    
		    		    	StallManager.getInstance().draw();
		    		    	
	     	       	    EffectManager.getInstance().render();
	     	       	    
	    		    	IslandManager.getInstance().drawRoadObjects();
	    		    	IslandManager.getInstance().drawWallObjects();
	    		    	IslandManager.getInstance().drawEffects();
	    		    	
	    		    	ScreenFader.draw();
	    		    	    		    	 
	    		    	GlGraphics.getGl().glPushMatrix();
	    		    	           	
	    		    	GlGraphics.setupOrtho();
	    		    	
	    		    	DamageTextManager.draw();
	    		    	NativeUImanager.drawFrame();
	    		    	IslandManager2.getInstance().clearTable();
	    		    	
	    		    	ChatLogView.getInstance().draw();            	        	
	    		    	
	    		    	GaugeController.tick();
			    	  
			    	    hudMenu.drawTellTarget();
	    		    	
	    		    	islandDetail.draw();
	    		        	
	    		    	hudMenu.draw();
	    		    	
	    		    	PetManager.getInstance().pause();
	    	       	    
	    		    	GlGraphics.getGl().glPopMatrix();
	    
	    	    	}else if(  (lastInputFlags & 0x00000001) == 1){
	    	    	       	    
	    	    	    GlGraphics.clearBlack();
	    	    	    
	    	    	    GlGraphics.getGl().glPushMatrix();
	    	   
	    	    	    if(  GameConfig.newMenuEnabled == 1) {
	    	    	    
	    	    	    	if(IslandMenu.isFrameMode()){
	    	    	    		NativeUImanager.drawFrame();
	    	    	    	}else{
	    	    	    		NativeUImanager.drawSsaA();
	    	    	    	}
	    	    	    
	    		    	    // The chat log is drawn under islandDetail, except when the previous
	    		    	    // main-menu state is 42, when it is drawn over it. The old-menu branch
	    		    	    // does the same with its current state 42.
	    		    	    if(IslandMainMenu.getPrevState() != 42 && IslandMenu3.getCurrentState() != 82 ){	        	
	    		    	    	ChatLogView.getInstance().draw();
	    		    	    }
	    	    	    
	    	    	    	if((lastInputFlags & 0x100) != 256){
	    	    	    		islandDetail.draw();
	    	    	    	}
	    	    	    
	    	    	    	if(IslandMainMenu.getPrevState() == 42){
	    	    	    		ChatLogView.getInstance().draw();
	    	    	    	}
	    		        
	    		    	    if(IslandMenu3.isMenuOpenable() && IslandDetail.getCurrentMode() != 12){	        	          	
	    		    	     	hudMenu.draw();
	    		    	    }
	    		    	    
	    	    	    }else{
	    	    	    
	    		    	    if(IslandMenu.getCurrentState() == 42){	        	
	    		    	    	NativeUImanager.drawSsaA(); 
	    		    	    }else{
	    		    	    	NativeUImanager.drawFrame();
	    		    	    }
	    	    	    
	    		    	    if(IslandMenu.getCurrentState() != 42 && IslandMenu2.getCurrentMenu() != 82 ){	        	
	    		    	    	ChatLogView.getInstance().draw();
	    		    	    }
	    	    	    
	    	    	    	if((lastInputFlags & 0x100) != 256){
	    	    	    		islandDetail.draw();
	    	    	    	}
	    	    	    
	    	    	    	if(IslandMenu.getCurrentState() == 42){
	    	    	    		ChatLogView.getInstance().draw();
	    	    	    	}
	    		        
	    		    	    if(IslandMenu2.isNormalMenu() && IslandDetail.getCurrentMode() != 12){	        	          	
	    		    	     	hudMenu.draw();
	    		    	    }
	    	    	    }
	    	    	    
	    	    	    MenuScene.getCurrentScene();
	    	    	    
	    	    	    GlGraphics.getGl().glPopMatrix();
	    	    	    
	    	    	}else{    
	    	        
	    		    	// The normal field path has two passes: the 3D scene under the projection,
	    		    	// then the 2D HUD under an ortho setup inside a push/pop pair.
	    		    	GlGraphics.clearScreenColor(IslandManager.getInstance().getClearColor());
	    		    	
				GlGraphics.setupProjection();
				
	    		   IslandManager.getInstance().drawFieldObjects();
	
	    		   FigureManager.getInstance().balanceDrawCount();
	    		    	    	
	     	           PlayerAvatar.getInstance().refreshDisplay();
	     		    	    				    	    
			    if(GameConfig.petEnabled == 1){
				PetManager.getInstance().draw();
	            }

	    		if(GameConfig.cultivationEnabled == 1){
	    			CultivationManager.getInstance().releaseUi();
	    		}  
	    		    	    	
	    		IslandManager2.getInstance().renderObjects();
	    		IslandManager2.getInstance().updateActive();
	
		IslandManager.getInstance().drawRoadObjects();
	    	    
		IslandManager.getInstance().drawWallObjects();
	    		    	    	
	    		IslandManager.getInstance().drawEffects();
				
	    		IslandManager2.getInstance().renderSorted();
	    		    	
	            if(GameConfig.figureOverlayEnabled != 0){
	            	FigureManager.getInstance().refreshDrawStates();
	                PlayerAvatar.getInstance().redrawAvatar();
	            }            
	    		
		EffectManager.getInstance().render();
		
	    	   // With pendingAction 2 the screenshot is taken after the 3D scene and before the
	    	   // HUD. With pendingAction 1 it is taken after the HUD matrix is popped, so that
	    	   // capture includes the HUD.
	    	   if(GameConfig.screenshotEnabled == 1 && MenuSlot.pendingAction == 2){
	    			GlGraphics.takeScreenshot();
					MenuSlot.pendingAction = 0;
	    	   }
			
			mapView.renderEffect();
	    		    
			GlGraphics.getGl().glPushMatrix();
						
			GlGraphics.setupOrtho();
					
			PetTargetDialog.getInstance();
			PetTargetDialog.draw();
			
			FigureManager.getInstance().applyDrawMode();
			
			PetTargetDialog.getInstance();
			
			// Pets tick only when no pet target is selected and the data version is not 2.
			if(PetTargetDialog.getTargetId() < 0 && GameConfig.petEnabled == 1 && NativeConnection.getDataVersion() != 2){	
				PetManager.getInstance().tickPets();
			}
			
			DamageTextManager.draw();
			FigureManager.getInstance().applyDrawMode();
		   
			NameTagRenderer.drawNameTags();
	    		          	 
			keypad.update();
	    		          	        	
			// When shortcut hiding is on, the shortcut highlight is skipped in island modes 1 and
			// 2.
			if(GameConfig.shortcutHideEnabled == 1){
				if(IslandDetail.getCurrentMode() != 1 && IslandDetail.getCurrentMode() != 2){
					ShortcutManager.getInstance().highlightSelected();
				}
			}else{
				ShortcutManager.getInstance().highlightSelected();
			}
			if(showsTools()){
				ShortcutBar.getInstance().draw();
			}
	    		          	    	
				//show received mail message
				mailAnimation.draw();
				
				NativeUImanager.drawFrame();
				
				GaugeController.tick();
				
				ChatLogView.getInstance().draw();            	        	
			  
				hudMenu.drawTellTarget();
				
				// With the swap option, mode 3 draws islandDetail over the HUD. Every other case
				// draws the HUD last.
				if(GameConfig.swapMenuDrawOrder == 1){
	    		          	
					if(IslandDetail.getCurrentMode() == 3){
						hudMenu.draw();
						islandDetail.draw();
					}else{
						islandDetail.draw();
						hudMenu.draw();
					}
					
				}else{
					islandDetail.draw();
					hudMenu.draw();
				}
					  
				//Pet Menu 
				if(GameConfig.petEnabled == 1 ){
					spawnController.draw();
	    	       	    PetManager.getInstance().pause();
				}
				
				if(GameConfig.cultivationEnabled == 1){
					plateScreen.draw();
				}
							
				if(PlayerAvatar.getInstance().hasStatusFlag() == true){
					IslandManager.getInstance().drawIslandLabel();
				}
				
				IslandManager2.getInstance().drawOverlay();
	    		    	
				GlGraphics.getGl().glPopMatrix();
	    	
	    		     if(MenuSlot.pendingAction == 1){
	    		    	GlGraphics.takeScreenshot();
				     	MenuSlot.pendingAction = 0;
				     }
	    	}
			
			// updateDialog runs on every island render path except the house-only early return.
			if(GameConfig.petHouseEnabled == 1){
				actionQueue.updateDialog();
			}
            }else{
	            GlGraphics.clearScreenColor(IslandManager.getInstance().getClearColor());
            	messageDialog.draw();
            }
	}
	
	@Override
	public final void unload(){
	
		// Releases what load and the pet-house entry built. playerCursor is checked for null
		// because it exists only after a house entry, and the feature-dependent releases follow
		// the same flags as load.
		keypad.release();
		
		IslandManager.getInstance().clearObjects();
		
		com.galnenia.iruna_alpha.island.ItemInventory.getInstance().clearAll();
		FigureManager.clearFigures();
		
	    // Native client data is set back to its initial state, the same call load makes before
	    // loading it.
	    NativeConnection.clientDataBinInitialize();
	    
	    // The connect server is closed only when IslandStallScreen reports it is ready.
	    if(IslandStallScreen.isReady()){
	        NativeConnection.closeConnectServer();
	    }
	    
	    NativeGraphics.finalizeAvatarALL();
	    
	    if(GameConfig.petHouseEnabled == 1){
	    	actionQueue.release();
	    }
	    
	    if(GameConfig.petEnabled == 1){
	    	PetManager.getInstance().clearPets();
	    }

	    if(GameConfig.cultivationEnabled == 1){
	    	CultivationManager.getInstance().clear();
	    }  
	    
	    WarpController.getInstance().resetState();
		
		IslandManager.getInstance().reset();
		
	    hudMenu.release();

		islandDetail.release();
		
		if(playerCursor != null){
			playerCursor.release();
		}
		
		ChatLogView.getInstance().clearAll();
		
		IslandManager2.getInstance().dispose();
		
		IconCache.getInstance().release();
		ShortcutManager.getInstance().reset();
		ShortcutBar.getInstance().unload();
		
		PetTargetDialog.getInstance();
		PetTargetDialog.unload();
		
		mapView.release();
		
		PetMenu.deleteMenuFiles();
	}

}
