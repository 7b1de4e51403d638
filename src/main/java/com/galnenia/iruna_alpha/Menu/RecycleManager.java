/*
 * Holds the single recycle request shared with the recycle screen. request stores the parameters
 * and forwards them to NativeConnection only while idle. showResultAndReturn posts the outcome to
 * the chat log, clears the request and moves the active menu from state 77 to 71.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.island2.IslandMainMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.ItemData;

public enum RecycleManager {
	instance;
	
	private int recycleType;
	private int itemId;
	/**
	 * Doubles as the pending flag: zero means idle, so a request made with reqStatus 0 never
	 * blocks a later one.
	 */
	private int requestStatus;
	/**
	 * Item ids for the two item slots; 0 marks an empty slot, which the menu draws as "???" and
	 * will not let be chosen.
	 */
	private int[] selectedItemIds = new int[] {0, 0};
	
	public final void reset() {
		requestStatus = 0;
		recycleType = 0;
		itemId = 0;
	}
	
	public final void request(int reqStatus, int recType, int iid) {
		if(isIdle()) {
			requestStatus = reqStatus;
			recycleType = recType;
			itemId = iid;
			NativeConnection.requestRecycle(reqStatus, recType, iid);
		}
	}
	
	public final void setSelectedItemIds(int[] itemids) {
		this.selectedItemIds = itemids;
	}
	
	public final boolean isIdle() {
		return requestStatus == 0;
	}
	
	public final void showResultAndReturn() {
		// Only a zero result posts a message; the request is reset either way.
		if(NativeConnection.getRecycleResult() == 0) {
			switch(recycleType) {
			case 0: // スピナ
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recycle_result_supina"));
				break;
			case 1: // 経験値
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("recycle_result_exp"));
				break;
			case 2: // アイテム
				ItemData item = NativeConnection.getItem(itemId);
				if(item != null) {
					String message = String.format(ISFramework.getString("recycle_result_item"), item.name);
					ChatLogView.getInstance().addMessage(8, 0, message);
				}
				break;
			}
		}
		
		reset();
		// Data version and menu type pick one of four menu controllers, and each moves back only
		// if it is at 77.
		if(NativeConnection.getDataVersion() == 0) {
			if(GameConfig.menuType == 1) {
				if(MenuScene2.getCurrentState() == 77) {
					MenuScene2.setNextState(71);
				}
			} else {
				if(MenuScene.getCurrentScene() == 77) {
					MenuScene.setNextScene(71);
				}
				
			}
		} else {
			if(GameConfig.menuType == 1) {
				if(IslandMainMenu.getPrevState() == 77) {
					IslandMainMenu.setState(71);
				}
			} else {
				if(IslandMenu.getCurrentState() == 77) {
					IslandMenu.setNextScene(71);
				}
			}
		}
	}
	
	public final int[] getSelectedItemIds() {
		return selectedItemIds;
	}
}
