/*
 * Drives the island pet menu as a screen state machine. load builds the sub-screen objects and
 * native UI layouts. handleInput turns touches into a requested next screen, and update tears down
 * the old screen, sets up the new one and ticks it. draw renders whichever screen is current. The
 * screen numbers are static, so the rename dialog can request a screen or restore the full menu
 * without holding an instance, and every change goes through nextState to take effect on the
 * following update call.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.skill.ItemInventory;

public final class PetMenu {
	// 0:none 1:main menu 2:food 3:training 4:mix 5:learn 6:forget 7:rename 8:released
	private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };

	/**
	 * Screen shown now. Only update assigns it, copying nextState after the old screen is torn
	 * down and the new one set up.
	 */
	private static int state;
	/**
	 * Requested screen, written by touches, back-key handlers and PetRenameMenu; it is applied on
	 * the next update, so several writes in one frame leave only the last.
	 */
	private static int nextState;
	/**
	 * 0 selects the full menu and 1 the food/release-only menu. It picks the label set in draw,
	 * decides what the second button does, and chooses refreshPet or loadReadOnlyPet when screen 1
	 * is entered.
	 */
	private static int subState;
	private IslandPetScreen mainMenu;
	private PetFoodScreen foodMenu;
	private PetTrainingScreen trainMenu;
	private PetSkillLearnScreen mixMenu;
	private PetRenameMenu renameMenu;
	private IslandPetSynthesis learnMenu;
	/**
	 * Highlighted main-menu button, 0 for none. Values 2 to 8 equal the menuLabels index and the
	 * nextState the second tap commits, and the label is drawn at buttonPositions[selectedButton -
	 * 2].
	 */
	private int selectedButton;
	/**
	 * Seven rectangles read from parts button_str0 to button_str6: elements 0 and 1 are the text
	 * origin, and element 3 minus element 1 gives the font size.
	 */
	private int[][] buttonPositions;
	private int[] titlePosition;
	/**
	 * When true, owning a type 9309 item is not enough to open the rename screen; pets with status
	 * bit 0x20 can still be renamed.
	 */
	private boolean renameLocked;
	/**
	 * Two empty entries come first so each index equals the selectedButton value of its button,
	 * from 2 for food to 8 for release.
	 */
	private String[] menuLabels = {
			"", "",
			ISFramework.getText("isl_pet_menu_food"),
			ISFramework.getText("isl_pet_menu_training"),
			ISFramework.getText("isl_pet_menu_mix"),
			ISFramework.getText("isl_pet_menu_learn"),
			ISFramework.getText("isl_pet_menu_forgot"),
			ISFramework.getText("isl_pet_menu_rename"),
			ISFramework.getText("isl_pet_menu_faraway")
	};
	/**
	 * Same indexing for the reduced menu: 2 is food and 3 is the release label shown on the second
	 * button.
	 */
	private String[] subMenuLabels = {
			"", "",
			ISFramework.getText("isl_pet_menu_food"),
			ISFramework.getText("isl_pet_menu_expel")
	};

	// initially state is 0
	// which means its nothing but 1st time it gets to next state
	public static void setNextState(int state) {
		nextState = state;
	}

	/**
	 * Also called by PetRenameMenu after a successful rename, so the main menu comes back in its
	 * full form.
	 */
	public static void showMainMenu() {
		subState = 0; // normal
		NativeUImanager.gotoFrame("/ui/island/island_pet_menu.dat", 1);
	}

	public static void showSubMenu() {
		subState = 1; // food / expel only
		NativeUImanager.gotoFrame("/ui/island/island_pet_menu.dat", 2);
	}

	public static int getState() {
		return state;
	}

	// no 'file exists' check- go ahead and delete
	public static void deleteMenuFiles() {
		NativeUImanager.deleteSsaFile("/ui/island/island_pet_menu.dat");
		if (GameConfig.menuVersion == 1) {
			NativeUImanager.deleteSsaFile("/ui/menu_ver2.dat");
		} else {
			NativeUImanager.deleteSsaFile("/ui/menu.dat");
		}
	}

	/**
	 * Returns true when this frame's touches include a press on the menu_hit part, which every
	 * caller treats as the back button.
	 */
	private static boolean checkMenuHit() {
		boolean hit = false;
		int count = NativeUImanager.updateTouchParts("/ui/island/island_pet_menu.dat");
		// partNames holds pairs, part name then event, so count is twice the number of touched
		// parts.
		for(int i=0; i<count; i+=2) {
			if(NativeUImanager.partNames[i+1].equals("DOWN")
					&& NativeUImanager.partNames[i].equals("menu_hit")) {
				// The touch is only consumed while the pet manager is in states 1 to 5, but the
				// hit is reported either way.
				if(PetManager.getInstance().getState() > 0
						&& PetManager.getInstance().getState() < 6) {
					ISFramework.acceptTouch(i);
				}
				hit = true;
				break;
			}
		}
		return hit;
	}

	/**
	 * Closes the whole menu: the pet manager returns to state 0 with no pet selected, the camera
	 * goes back to mode 4, and the next update tears down the current screen.
	 */
	private void resetMenuState() {
		PetManager.getInstance().setNextState(0);
		PetManager.getInstance().clearSelection();
		IslandStore.getStore().setCameraMode(4, -1);
		nextState = 0;
		selectedButton = 0;
	}

	private void resetMenuStateOnline() {
		PetManager.getInstance().setNextState(0);
		PetManager.getInstance().clearSelection();
		IslandStore.getStore().setCameraMode(4, -1);
		nextState = 0;
		selectedButton = 0;
	}

	/**
	 * Food screen states 5 and 6 start feeding instead of leaving, states below 5 return to the
	 * main menu, and states above 6 keep the food screen open.
	 */
	private void checkSubMenuTransition() {
		if (foodMenu.getState() == 5 || foodMenu.getState() == 6) {
			foodMenu.startFeeding(2);
		} else if (foodMenu.getState() < 5) {
			nextState = 1; // 1:MAIN_MENU
		}
	}

	private void checkTrainTransition() {
		// Leaves training for the main menu unless the training screen is in state 1.
		if (trainMenu.getState() != 1) {
			nextState = 1;
		}
	}

	private void checkMixTransition() {
		// The skill screen can only be left while it reports it is waiting.
		if (mixMenu.isWaiting()) {
			nextState = 1;
		}
	}

	/**
	 * A pet that still has no name cannot return to the main menu, so the whole menu closes as in
	 * resetMenuState; a named pet goes back to screen 1.
	 */
	private static void checkRenameTransition() {
		if (PetManager.getInstance().getCurrentPet().getName().length() != 0) {
			nextState = 1;
		} else {
			PetManager.getInstance().setNextState(0);
			PetManager.getInstance().clearSelection();
			IslandStore.getStore().setCameraMode(4, -1);
			nextState = 0;
		}
	}

	/**
	 * Same rule as checkRenameTransition, applied to the synthesis screen.
	 */
	private static void checkLearnTransition() {
		if (PetManager.getInstance().getCurrentPet().getName().length() != 0) {
			nextState = 1;
		} else {
			PetManager.getInstance().setNextState(0);
			PetManager.getInstance().clearSelection();
			IslandStore.getStore().setCameraMode(4, -1);
			nextState = 0;
		}
	}

	/**
	 * Must run before the first update, draw or handleInput. It creates every sub-screen once,
	 * loads the pet menu layout and the shared menu frame, then reads part positions, which only
	 * exist once the layout file is loaded.
	 */
	public final void load() {
		subState = 0; // normal
		mainMenu = new IslandPetScreen();
		foodMenu = new PetFoodScreen();
		trainMenu = new PetTrainingScreen();

		renameMenu = new PetRenameMenu();
		mixMenu = new PetSkillLearnScreen();
		learnMenu = new IslandPetSynthesis();

		// 1. load the ui screen
		NativeUImanager.loadSsaFileB(
				AppConstants.externalDataDir,
				"/ui/island/island_pet_menu.dat", partFiles[0], 1.0f);

		NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
				"/ui/island/island_pet_menu.dat", partFiles[2]);

		NativeUImanager.gotoFrame("/ui/island/island_pet_menu.dat", 1);

		// Starting from screen 0 means the first requested screen gets a full setup in update.
		nextState = 0;
		state = 0;
		selectedButton = 0;

		// menuVersion 1 uses menu_ver2.dat starting at frame 1; any other value uses menu.dat with
		// an extra bitmap, starting at frame 0.
		if (GameConfig.menuVersion == 1) {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
					"/ui/menu_ver2.dat", partFiles[0], 1.0f);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					"/ui/menu_ver2.dat", partFiles[2]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					"/ui/menu_ver2.dat", "/ui/menu_icon.dat");
			NativeUImanager.gotoFrame("/ui/menu_ver2.dat", 1);
		} else {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
					"/ui/menu.dat", partFiles[0], 1.0f);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					"/ui/menu.dat", partFiles[1]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					"/ui/menu.dat", partFiles[2]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					"/ui/menu.dat", "/ui/menu_icon.dat");
			NativeUImanager.gotoFrame("/ui/menu.dat", 0);
		}

		buttonPositions = new int[7][4];
		for(int i=0; i<7; i++) {
			buttonPositions[i] = NativeUImanager
					.getPartsPosition("/ui/island/island_pet_menu.dat", "button_str" + i);
		}

		titlePosition = NativeUImanager
				.getPartsPosition("/ui/island/island_pet_menu.dat", "menu_str");

		// 名前付けチェック可能か
		renameLocked = (NativeConnection.getItem(9309).flags & 0x80000000) != 0;
		if(PlayerAvatar.getInstance().hasStatusFlag()) {
			renameLocked = false;
		}
	}

	/**
	 * Screens 2 to 7 draw their content plus the shared menu frame and back label. Screen 1 draws
	 * the pet menu layout only at data version 1, and screens 0 and 8 draw nothing.
	 */
	public final void draw() {
		switch (state) {
		case 1:
			mainMenu.render();
			if (NativeConnection.getDataVersion() == 1) {
				NativeUImanager.drawSsaOne("/ui/island/island_pet_menu.dat");
				if(subState == 0) {
					// 通常
					GlGraphics.setDrawColor(0xFF9C9494);
					// Font size is the button's bottom minus its top; for a part spanning y 100 to
					// 124 that gives 24.
					GlGraphics.setFontSize(buttonPositions[0][3] - buttonPositions[0][1]);
					GlGraphics.drawText(menuLabels[2], buttonPositions[0][0], buttonPositions[0][1]); // 食事
					GlGraphics.drawText(menuLabels[3], buttonPositions[1][0], buttonPositions[1][1]); // トレーニング
					GlGraphics.drawText(menuLabels[8], buttonPositions[6][0], buttonPositions[6][1]); // 離ればなれ
					if(GameConfig.petRenameFlag != 0) {
						// 名前付け
						GlGraphics.drawText(menuLabels[7], buttonPositions[5][0], buttonPositions[5][1]);
					}
					if(GameConfig.petMixFlag != 0) {
						// スキル合成
						GlGraphics.drawText(menuLabels[4], buttonPositions[2][0], buttonPositions[2][1]);
					}
					if(GameConfig.petLearnFlag == 1) {
						// スキル作成
						GlGraphics.drawText(menuLabels[5], buttonPositions[3][0], buttonPositions[3][1]);
					}
					if(GameConfig.petForgetFlag == 1) {
						// スキル忘却
						GlGraphics.drawText(menuLabels[6], buttonPositions[4][0], buttonPositions[4][1]);
					}
					// menu selected item
					GlGraphics.setDrawColor(0xFFFFFFFF);
					GlGraphics.drawText(ISFramework.getText("back"), titlePosition[0], titlePosition[1]);
					// Labels are first drawn grey, then the selected one is drawn again in white
					// on top; for selectedButton 7 that is menuLabels[7] at buttonPositions[5].
					if (selectedButton > 1) {
						GlGraphics.drawText(menuLabels[selectedButton], buttonPositions[selectedButton - 2][0], buttonPositions[selectedButton - 2][1]);
					}

					// Disabled features get a grey ??? in place of their label. Learn and forget
					// test for exactly 1 and exactly 0, so any other flag value leaves that slot
					// empty.
					if(GameConfig.petMixFlag == 0) {
						GlGraphics.setDrawColor(0xFF9C9494);
						GlGraphics.drawText("???", buttonPositions[2][0], buttonPositions[2][1]);
					}
					if(GameConfig.petLearnFlag == 0) {
						GlGraphics.setDrawColor(0xFF9C9494);
						GlGraphics.drawText("???", buttonPositions[3][0], buttonPositions[3][1]);
					}
					if(GameConfig.petForgetFlag == 0) {
						GlGraphics.setDrawColor(0xFF9C9494);
						GlGraphics.drawText("???", buttonPositions[4][0], buttonPositions[4][1]);
					}
					if(GameConfig.petRenameFlag == 0) {
						GlGraphics.setDrawColor(0xFF9C9494);
						GlGraphics.drawText("???", buttonPositions[5][0], buttonPositions[5][1]);
					}

				} else {
					// 食事 手放す
					GlGraphics.setDrawColor(0xFF9C9494);
					GlGraphics.setFontSize(buttonPositions[0][3] - buttonPositions[0][1]);
					GlGraphics.drawText(subMenuLabels[2], buttonPositions[0][0], buttonPositions[0][1]); // 食事
					GlGraphics.drawText(subMenuLabels[3], buttonPositions[1][0], buttonPositions[1][1]); // 手放す

					// menu selected item
					GlGraphics.setDrawColor(0xFFFFFFFF);
					GlGraphics.drawText(ISFramework.getText("back"), titlePosition[0], titlePosition[1]);
					if (selectedButton > 1) {
						GlGraphics.drawText(subMenuLabels[selectedButton], buttonPositions[selectedButton - 2][0], buttonPositions[selectedButton - 2][1]);
					}
				}
			} else {
				// For other data versions the pet menu layout is skipped and only the shared frame
				// and back label appear.
				if (GameConfig.menuVersion == 1) {
					NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
				} else {
					NativeUImanager.drawSsaOne("/ui/menu.dat");
				}
				GlGraphics.setDrawColor(-1);
				GlGraphics.drawText(ISFramework.getText("isl_pet_menu_back"),
						titlePosition[0], titlePosition[1]);
			}
			break;
		case 2:
			foodMenu.render();
			if (GameConfig.menuVersion == 1) {
				NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
			} else {
				NativeUImanager.drawSsaOne("/ui/menu.dat");
			}
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("isl_pet_menu_back"),
					titlePosition[0], titlePosition[1]);
			break;
		case 3:
			trainMenu.draw();
			if (GameConfig.menuVersion == 1) {
				NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
			} else {
				NativeUImanager.drawSsaOne("/ui/menu.dat");
			}
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("isl_pet_menu_back"),
					titlePosition[0], titlePosition[1]);
			break;
		case 4:
			if (GameConfig.menuVersion == 1) {
				NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
			} else {
				NativeUImanager.drawSsaOne("/ui/menu.dat");
			}
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("isl_pet_menu_back"),
					titlePosition[0], titlePosition[1]);
			// Drawn after the frame, so the synthesis screen sits on top of it, unlike screens 2,
			// 3, 5 and 6.
			learnMenu.draw();
			break;
		case 5:
		case 6:
			mixMenu.draw();
			if (GameConfig.menuVersion == 1) {
				NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
			} else {
				NativeUImanager.drawSsaOne("/ui/menu.dat");
			}
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("isl_pet_menu_back"),
					titlePosition[0], titlePosition[1]);
			break;
		case 7:
			if (GameConfig.menuVersion == 1) {
				NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
			} else {
				NativeUImanager.drawSsaOne("/ui/menu.dat");
			}
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("isl_pet_menu_back"),
					titlePosition[0], titlePosition[1]);
			// The rename dialog is drawn last so it covers the menu frame.
			renameMenu.drawWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Each call applies a pending screen change, ticks the current screen, then routes the back
	 * key.
	 */
	public final void update() {
		if (nextState != state) {
			// A screen change always drops the highlighted button.
			selectedButton = 0;
			// Tears down the screen being left; the rename screen holds nothing to release here.
			switch (state) {
			case 1:
				mainMenu.unload();
				break;
			case 2:
				foodMenu.dispose();
				break;
			case 3:
				PetTrainingScreen.deleteTrainingFile();
				break;
			case 4:
				IslandPetSynthesis.releaseResources();
				break;
			case 5:
			case 6:
				PetSkillLearnScreen.releaseResources();
				break;
			case 7:
				break;
			default:
				break;
			}
			// Sets up the new screen; 0 and 8 need no setup.
			switch (nextState) {
			case 1:
				mainMenu.loadLayout();
				if(subState == 0) {
					mainMenu.refreshPet();
				} else {
					mainMenu.loadReadOnlyPet();
				}
				// Entering the main menu also moves the pet manager to state 4.
				PetManager.getInstance().setNextState(4);
				break;
			case 2:
				foodMenu.init();
				break;
			case 3:
				trainMenu.load();
				break;
			case 4:
				learnMenu.initialize();
				break;
			case 5:
				mixMenu.open(0);
				break;
			case 6:
				mixMenu.open(1);
				break;
			case 7:
				renameMenu.open();
				break;
			default:
				break;
			}
			// Assigned only after both switches, so teardown sees the old screen and the tick
			// below sees the new one.
			state = nextState;
		}
		switch (state) {
		case 0:
			break;
		case 1:
			mainMenu.pause();
			break;
		case 2:
			foodMenu.update();
			break;
		case 3:
			trainMenu.update();
			break;
		case 4:
			learnMenu.update();
			break;
		case 5:
		case 6:
			mixMenu.update();
			break;
		case 7:
			renameMenu.handleStep();
			break;
		default:
			break;
		}
		// The back key is ignored at screens 0 and 8, and it is cleared before routing so one
		// press acts only once.
		if (state != 0 && state != 8 && KeyState.isTriggered()) {
			KeyState.clearTriggered();
			switch (state) {
			case 2:
				checkSubMenuTransition();
				break;
			case 3:
				checkTrainTransition();
				break;
			case 4:
				checkLearnTransition();
				break;
			case 5:
			case 6:
				checkMixTransition();
				break;
			case 7:
				checkRenameTransition();
				break;
			// Screen 1, and any value without its own check, closes the whole menu.
			default:
				if (NativeConnection.getDataVersion() != 1) {
					resetMenuState();
				} else {
					resetMenuStateOnline();
				}
				break;
			}
		}
	}

	/**
	 * Returns true when the pet manager is in state 0 or the screen is 0 or 8, and false when one
	 * of the screens took this frame's input.
	 */
	public final boolean handleInput() {
		boolean result = true;

		if (PetManager.getInstance().getState() != 0) {
			result = false;
			switch (state) {
			case 1:
				// Outside data version 1, the main menu only reacts to the back button.
				if (NativeConnection.getDataVersion() != 1) {
					if(checkMenuHit()) {
						resetMenuState();
					}
				} else {
					if(checkMenuHit()) {
						resetMenuStateOnline();
					}
					// Same name-then-event pair layout as in checkMenuHit.
					int count = NativeUImanager.updateTouchParts("/ui/island/island_pet_menu.dat");
					for(int i=0; i<count; i+=2) {
						String partName = NativeUImanager.partNames[i];
						if(NativeUImanager.partNames[i+1].equals("DOWN")) {
							if(partName.equals("button_hit0")) {
								// 食事
								if (selectedButton != 2) {
									ISFramework.acceptTouch(i);
									selectedButton = 2;
								} else {
									ISFramework.acceptTouch(i);
									nextState = 2;
								}
							} else if(partName.equals("button_hit1")) {
								ISFramework.acceptTouch(i);
								// 通常は トレーニング
								// サブメニューの場合: 手放す
								if(selectedButton != 3) {
									// In sub-menu mode, committing this button releases the pet
									// instead of opening training.
									if(subState == 0) {
										selectedButton = 3;
									} else {
										selectedButton = 3;
									}
								} else {
									if(subState == 0) {
										nextState = 3;
									} else {
										// Release sets the pet manager to state 2, the island
										// pending mode to 0 and the camera to mode 8, and parks
										// this menu at state 8, which has no screen of its own.
										PetManager.getInstance().setNextState(2);
										IslandDetail.setPendingMode(0);
										nextState = 8;
										IslandStore.getStore().setCameraMode(8, 0);
									}
								}
							} else if(partName.equals("button_hit2")) {
								// A disabled feature neither accepts the touch nor changes the
								// highlight.
								if(GameConfig.petMixFlag != 0) {
									ISFramework.acceptTouch(i);
									// スキル合成
									if(selectedButton != 4) {
										selectedButton = 4;
									} else {
										nextState = 4;
									}
								}
							} else if(partName.equals("button_hit3")) {
								if(GameConfig.petLearnFlag == 1) {
									ISFramework.acceptTouch(i);
									// スキル作成
									if(selectedButton != 5) {
										selectedButton = 5;
									} else {
										nextState = 5;
									}
								}
							} else if(partName.equals("button_hit4")) {
								if(GameConfig.petForgetFlag == 1) {
									ISFramework.acceptTouch(i);
									// スキル忘却
									if(selectedButton != 6) {
										selectedButton = 6;
									} else {
										nextState = 6;
									}
								}
							} else if(partName.equals("button_hit5")) {
								if(GameConfig.petRenameFlag != 0) {
									// 名前付け
									Pet pet = PetManager.getInstance().getCurrentPet();
									boolean canRename = false;
									// Renaming is allowed for a pet with status bit 0x20, or, when
									// not renameLocked, if the inventory holds at least one type
									// 9309 item; with no current pet it stays false.
									if(pet != null) {
										if((pet.getStatusFlags()& 0x20) !=0) {
											canRename = true;
										} else if(!renameLocked) {
											// ペット名付け券を持っているか
											if(ItemInventory.getInstance().getItemsByType(9309).size() != 0) {
												canRename = true;
											}
										}
									}
									if(canRename) {
										ISFramework.acceptTouch(i);
										// 名前付け
										if(selectedButton != 7) {
											selectedButton = 7;
										} else {
											nextState = 7;
										}
									}
								}
							} else if(partName.equals("button_hit6")) {
								ISFramework.acceptTouch(i);
								// 離ればなれ
								if(selectedButton != 8) {
									selectedButton = 8;
								} else {
									// Same release sequence as the sub-menu's second button.
									PetManager.getInstance().setNextState(2);
									IslandDetail.setPendingMode(0);
									nextState = 8;
									IslandStore.getStore().setCameraMode(8, 0);
								}
							}
						}
					}
				}
				// サブメニュー非表示
				if(mainMenu.handleTouch()) {
					selectedButton = 0;
				}
				
				break;
			case 3:
				// Each screen handles its own touches first, then a back-button press goes through
				// the same check that update uses for the back key.
				trainMenu.handleInput();
				if(checkMenuHit()) {
					checkTrainTransition();
				}
				break;
			case 5:
			case 6:
				mixMenu.handleInput();
				if(checkMenuHit()) {
					checkMixTransition();
				}
				break;
			case 7:
				renameMenu.tickWindow();
				if(checkMenuHit()) {
					checkRenameTransition();
				}
				break;
			case 4:
				learnMenu.handleInput();
				if(checkMenuHit()) {
					checkLearnTransition();
				}
				break;
			case 2:
				foodMenu.handleTouch();
				if(checkMenuHit()) {
					checkSubMenuTransition();
				}
				break;
			// Screens 0 and 8 take no input here.
			default:
				result = true;
				break;
			}
		}
		return result;
	}

}
