/*
 * Runs the recycle screen as a three-state machine. handleInput writes the next state into
 * currentState, update applies it at its start and runs the per-state timers, and render draws the
 * 3D character preview, the confirm dialog and the progress bar. setTarget must run before an
 * option is chosen, because it fixes the exp and supina amounts and the item whose seed is sent
 * through RecycleManager when the countdown ends.
 */
package com.galnenia.iruna_alpha.Menu;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.PartsPositionCache;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.LevelExpTable;

public final class RecycleMenu extends MenuScreen {
	private static final String[] uiFiles = {"/ui/recycle.dat", "/ui/progressbar.dat"};
	private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
	
	/**
	 * Countdown length, in accumulated frame deltas, before the request is sent; also the divisor
	 * for the progress bar fill.
	 */
	private static final double MAX_WAIT_TIME = 5000.0;
	/**
	 * How long a pending RecycleManager request may last before it is reset; counted only while in
	 * S_FIRSTMENU.
	 */
	private static final double MAX_REQ_TIME = 10000.0;
	
	private int[] progressBarRect;
	private int[] charaHitRect = new int[4];
	private int selectedIndex;
	private Item target;
	private int expAmount;
	private int supinaAmount;
	private Vector3 rotation = new Vector3();
	private float angle;
	private float cameraHeight;
	private Character renderer = new Character();
	private PartsPositionCache uiDrawer = new PartsPositionCache();
	private ColorQuad progressBar;
	private TouchTracker dragHandler = new TouchTracker();
	private double waitTimer;
	private double timeoutTimer = 0.0;
	private RecycleMenuState state;
	/**
	 * state is what update, render and handleInput act on; currentState is the requested next
	 * state, copied into state at the start of update so entry actions such as clearing waitTimer
	 * run once.
	 */
	private RecycleMenuState currentState;
	
	private void drawRecycleScreen() {
		GlGraphics.nearPlane = 0.1f;
		GlGraphics.setViewport(charaHitRect);
		GlGraphics.setupProjection();
		GlGraphics.getGl().glMatrixMode(GL10.GL_MODELVIEW);
		GlGraphics.getGl().glLoadIdentity();
		
		// Clamps the drag input from handleInput, keeping the camera between 0.5 and 2.5 and the
		// spin speed within ±0.35.
		cameraHeight = Math.max(cameraHeight, 0.5f);
		cameraHeight = Math.min(cameraHeight, 2.5f);
		GLU.gluLookAt(GlGraphics.getGl(), 0, cameraHeight, 2, 0, cameraHeight, 0, 0, 1, 0);
		angle = Math.min(angle, 0.35f);
		angle = Math.max(angle, -0.35f);
		// The spin speed is added into the yaw each frame and then decays by 2%, so a flick of
		// 0.35 drops to 0.343 after one frame and coasts to rest.
		rotation.y -= angle * FrameClock.getFrameDelta();
		renderer.copyPosition(Vector3.ZERO);
		renderer.setRotation(rotation);
		renderer.resetMotion();
		renderer.draw(0);
		angle *= 0.98f;
		
		GlGraphics.nearPlane = 1.0f;
		GlGraphics.resetViewport();
		GlGraphics.setupOrtho();
		GlGraphics.setDrawColor(0xFFFFFFFF);
		
		String expStr = String.format(ISFramework.getString("recycle_change_exp"), expAmount);
		uiDrawer.drawPart(expStr, uiFiles[0], "recycle_str0");
		String supinaStr = String.format(ISFramework.getString("recycle_change_gold"), supinaAmount);
		uiDrawer.drawPart(supinaStr, uiFiles[0], "recycle_str1");
		uiDrawer.drawPartAlt(ISFramework.getString("back"), uiFiles[0], "back_center");
		
		// Item slots 0 and 1 fill parts recycle_str2 and recycle_str3; an id of 0 is drawn grey as
		// "???".
		for(int i = 0; i < 2; i++) {
			int[] ids = RecycleManager.instance.getSelectedItemIds();
			if(ids[i] == 0) {
				GlGraphics.setDrawColor(0xFF777777);
				uiDrawer.drawPart("???", uiFiles[0], "recycle_str" + (i + 2));
			} else {
				GlGraphics.setDrawColor(0xFFFFFFFF);
				ItemData item = NativeConnection.getItem(ids[i]);
				String name = String.format(ISFramework.getString("recycle_change_item"), item.name);
				uiDrawer.drawPart(name, uiFiles[0], "recycle_str" + (i + 2));
			}
		}
		
		// 説明
		GlGraphics.setDrawColor(0xFFFF0000);
		String[] descStr = ISFramework.getStringArray("recycle_change_info");
		uiDrawer.drawPartAlt(descStr[0], uiFiles[0], "desc_center0");
		uiDrawer.drawPartAlt(descStr[1], uiFiles[0], "desc_center1");
	}
	
	private void drawConfirmDialog() {
		NativeUImanager.drawSsaOne(uiFiles[1]);
		// The grey bar is drawn at full width as the track; in S_WAITING render draws the red fill
		// over it.
		progressBar.setSize(progressBarRect[2] - progressBarRect[0], progressBarRect[3] - progressBarRect[1]);
		progressBar.setColors(0xFF696969, 0xFF333333, 0xFF696969, 0xFF333333);
		progressBar.draw();
		GlGraphics.setDrawColor(0xFFFFFFFF);
		String[] confirmStr = null;
		// selectedIndex 0 is exp, 1 is supina, and 2 or 3 is item slot 0 or 1, matching the
		// recycle_hit part numbers.
		switch(selectedIndex) {
		case 0:
			confirmStr = ISFramework.splitLines(String.format(ISFramework.getString("recycle_confirm_exp"), target.getNameWithRefine(), expAmount));
			break;
		case 1:
			confirmStr = ISFramework.splitLines(String.format(ISFramework.getString("recycle_confirm_supina"), target.getNameWithRefine(), supinaAmount));
			break;
		default:
			int tmpIndex = selectedIndex - 2;
			ItemData item = NativeConnection.getItem(RecycleManager.instance.getSelectedItemIds()[tmpIndex]);
			confirmStr = ISFramework.splitLines(String.format(ISFramework.getString("recycle_confirm_item"), target.getNameWithRefine(), item.name));
			break;
		}
		uiDrawer.drawPartAlt(confirmStr[0], uiFiles[1], "dialogtext_center0");
		uiDrawer.drawPartAlt(confirmStr[1], uiFiles[1], "dialogtext_center1");
	}

	public final void loadResources() {
		NativeUImanager.loadSsaFile(
			AppConstants.externalDataDir, uiFiles[0], partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(
			AppConstants.externalDataDir, uiFiles[0], partFiles[1]);
		NativeUImanager.AddBmpFile(
			AppConstants.externalDataDir, uiFiles[0], partFiles[2]);
		NativeUImanager.loadSsaFileB(
			AppConstants.externalDataDir, uiFiles[1], partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(
			AppConstants.externalDataDir, uiFiles[1], partFiles[2]);
		state = currentState = RecycleMenuState.S_FIRSTMENU;

		NativeUImanager.gotoFrame(uiFiles[0], 1);
		NativeUImanager.gotoFrame(uiFiles[1], 2);
		int[] partRect = NativeUImanager.getPartsPosition(uiFiles[0], "charahit");
		// The part rect is left, top, right, bottom from the top of the screen. GL viewports count
		// up from the bottom and take x, y, width, height. With view height 720 and partRect = {100, 200,
		// 400, 600}, the result is {100, 120, 300, 400}.
		charaHitRect[0] = (partRect[0]);
		charaHitRect[1] = (GlGraphics.getViewHeight() - partRect[3]);
		charaHitRect[2] = (partRect[2] - charaHitRect[0]);
		charaHitRect[3] = (GlGraphics.getViewHeight() - partRect[1] - charaHitRect[1]);
		cameraHeight = 1.75f;
		angle = 0;
		rotation.y = -25; 
		target = null;
		dragHandler.setTarget(uiFiles[0], "charahit");
		selectedIndex = 0;
		// The dialog's second text part doubles as the progress bar area; its rect is read as
		// left, top, right, bottom, so width and height are the differences.
		progressBarRect = NativeUImanager.getPartsPosition(uiFiles[1], "dialogtext_str1");
		progressBar = new ColorQuad(progressBarRect[0], progressBarRect[1],
			progressBarRect[2] - progressBarRect[0], progressBarRect[3] - progressBarRect[1]);
		// Leaves the manager idle so the option buttons respond.
		RecycleManager.instance.reset();
	}
	
	public final void setTarget(Item target) {
		this.target = target;
		// The supina option costs the item's price, which handleInput checks against the player's
		// money.
		supinaAmount = this.target.getPrice();
		float rate;
		int accId = GameSettings.getInstance().getAccountId();
		// Account bits raise the percentage rate. Armor starts at 100 or 110 and gets +10 per
		// further bit; weapons start at 50 or 65 and get +15, so accId 7 gives 130 for armor and
		// 95 for a weapon.
		if(this.target.isArmor()) {
			if((accId & 1) != 0) rate = 110.0f;
			else rate = 100.0f;
			if((accId & 2) != 0) rate += 10.0f;
			if((accId & 4) != 0) rate += 10.0f;
		} else {
			rate = 50.0f;
			if((accId & 1) != 0) rate = 65.0f;
			if((accId & 2) != 0) rate += 15.0f;
			if((accId & 4) != 0) rate += 15.0f;
		}
		
		int playerLevel = PlayerAvatar.getInstance().getLevel();
		// Applies the rate to the larger of the level's table exp over 100 and level × 100; at
		// rate 120 with a floor of 1000 this gives 1200 exp.
		expAmount = (int)(rate * Math.max(LevelExpTable.getExpAt(playerLevel) / 100, PlayerAvatar.getInstance().level * 100) / 100.0f);  
		
		// Only the target's own slot changes in the preview; the other slot keeps these fixed ids.
		int weaponId = 1001;
		int armorId = 3001;
		if(this.target.isArmor()) {
			armorId = this.target.getItemId();
		} else {
			weaponId = this.target.getItemId();
		}
		
		PlayerAvatar avatar = PlayerAvatar.getInstance();
		renderer.setMotionData(avatar.getVitality(), avatar.getDexterity(), avatar.getStrength(), 0, weaponId, armorId, 0, avatar.getStatPoints());
	}

	public final void update() {
		// Entering S_WAITING restarts the countdown, so cancelling and confirming again starts
		// from zero.
		if(currentState != state) {
			switch(currentState) {
			case S_WAITING:
				waitTimer = 0.0;
				break;
			}
			state = currentState;
		}
		
		switch(state) {
		case S_FIRSTMENU:
			dragHandler.tick();
			RecycleManager rm = RecycleManager.instance; 
			// Only this state watches a pending request; after MAX_REQ_TIME without a result the
			// manager is reset so new options can be chosen.
			if(!rm.isIdle()) {
				timeoutTimer += FrameClock.getFrameDelta();
				if(timeoutTimer > MAX_REQ_TIME) {
					rm.reset();
					ChatLogView.getInstance().addMessage(
						8, 0, ISFramework.getString("timeouted_signal"));
					timeoutTimer = 0.0;
				}
			} else {
				timeoutTimer = 0.0;
			}
			break;
		case S_WAITING:
			waitTimer += FrameClock.getFrameDelta();
			if(waitTimer > MAX_WAIT_TIME) {
				// Clamped so the bar shows full. The request is sent once, because the switch back
				// to the option list takes effect at the start of the next update.
				waitTimer = MAX_WAIT_TIME;
				int recType = 0;
				int iid = 0;
				// Button order differs from the type codes: button 0 (exp) sends type 1 and button
				// 1 (supina) sends type 0; only type 2 carries an item id.
				if(selectedIndex == 0) {
					recType = 1;
				} else if(selectedIndex == 1) {
					recType = 0;
				} else {
					recType = 2;
					int tmpIndex = selectedIndex - 2;
					iid = RecycleManager.instance.getSelectedItemIds()[tmpIndex];
				}
				// The target's seed goes in as the request status, which also becomes the
				// manager's pending flag.
				RecycleManager.instance.request(target.getSeed(), recType, iid);
				currentState = RecycleMenuState.S_FIRSTMENU;
			}
			break;
		}
	}
	
	public final void render() {
		switch(state) {
		case S_FIRSTMENU:
			drawRecycleScreen();
			break;
		case S_DECISION:
			drawRecycleScreen();
			drawConfirmDialog();
			uiDrawer.drawPartAlt(ISFramework.getString("recycle_change_decision"), uiFiles[1], "button_center0");
			break;
		case S_WAITING:
			drawRecycleScreen();
			drawConfirmDialog();
			// Fill width grows with waitTimer: a 400-pixel bar at 2500 of 5000 is 200 wide.
			int progWidth = (int)((progressBarRect[2] - progressBarRect[0]) * (waitTimer / MAX_WAIT_TIME));
			progressBar.setSize(progWidth, progressBarRect[3] - progressBarRect[1]);
			progressBar.setColors(0xFFFF0461, 0xFFAA0000, 0xFFFF0461, 0xFFAA0000);
			progressBar.draw();
			uiDrawer.drawPartAlt(ISFramework.getString("cancel"), uiFiles[1], "button_center0");
			break;
		}
	}

	public final void handleInput() {
		int i;
		switch(state) {
		case S_FIRSTMENU:
			int partsNum = NativeUImanager.updateTouchParts(uiFiles[0]);
			// partNames holds name and event pairs, so i steps by two and only DOWN events are
			// acted on.
			for(i = 0; i < partsNum; i += 2) {
				String partName = NativeUImanager.partNames[i];
				if(NativeUImanager.partNames[i+1].equals("DOWN")) {
					if(partName.equals("back_hit")) {
						ISFramework.consumeTouch(i);
						if(NativeConnection.getDataVersion() == 0) {
							MenuScene.setNextScene(71);
						} else {
							IslandMenu.setNextScene(71);
						}
						break;
					} else if(partName.equals("charahit")) {
						angle = 0.0f;
					} else if(partName.indexOf("recycle_hit") >= 0) {
						if(RecycleManager.instance.isIdle() == false) continue;
						// The button number is the last character of the part name, so
						// recycle_hit3 selects index 3, which is item slot 1.
						int index = Integer.parseInt(partName.substring(partName.length() - 1));
						if(index >= 2) {
							// ここまで来たら残りはアイテムボタンのみ
							if(RecycleManager.instance.getSelectedItemIds()[index - 2] == 0) {
								// An empty item slot ends the scan of this frame's touches without
								// consuming the touch.
								break;
							}
						}
						ISFramework.consumeTouch(i);
						if(index == 1) {
							// The touch is already consumed here, so when money or free inventory
							// slots fall short the menu stays on the option list.
							if(PlayerAvatar.getInstance().getMoney() < target.getPrice()) {
								ChatLogView.getInstance().addMessage(
									8, 0, ISFramework.getString("recycle_error_supina"));
								break;
							}
						} else if(index >= 2) {
							if(ItemInventory.getInstance().getRemainingSlots() == 0) {
								ChatLogView.getInstance().addMessage(
									8, 0, ISFramework.getString("recycle_error_item"));
								break;
							}
						}
						selectedIndex = index;
						currentState = RecycleMenuState.S_DECISION;
					}
				}
			}
			// カメラ調整
			float[] dragRate = dragHandler.pollDrag();
			// Drag deltas are scaled by 0.01: vertical drag moves the camera, horizontal drag sets
			// the spin, and drawRecycleScreen clamps both.
			cameraHeight += dragRate[1] * 0.01f;
			angle -= dragRate[0] *0.01f;
			
			break;
		case S_DECISION:
			partsNum = NativeUImanager.updateTouchParts(uiFiles[1]);
			for(i = 0; i < partsNum; i += 2) {
				String partName = NativeUImanager.partNames[i];
				if(NativeUImanager.partNames[i+1].equals("DOWN")) {
					// Only button_hit0 is acted on, so S_DECISION is left only by confirming,
					// which starts the countdown.
					if(partName.equals("button_hit0")) {
						ISFramework.consumeTouch(i);
						currentState = RecycleMenuState.S_WAITING;
						break;
					}
				}
			}
			break;
		case S_WAITING:
			partsNum = NativeUImanager.updateTouchParts(uiFiles[1]);
			for(i = 0; i < partsNum; i += 2) {
				String partName = NativeUImanager.partNames[i];
				if(NativeUImanager.partNames[i+1].equals("DOWN")) {
					// The same button now cancels; returning before the countdown ends sends
					// nothing.
					if(partName.equals("button_hit0")) {
						ISFramework.consumeTouch(i);
						currentState = RecycleMenuState.S_FIRSTMENU;
						break;
					}
				}
			}
			break;
		}
	}
	
	@Override
	public final void unload() {
		for(String filename : uiFiles) {
			NativeUImanager.deleteSsaFile(filename);
		}
		renderer.release();
	}
}
