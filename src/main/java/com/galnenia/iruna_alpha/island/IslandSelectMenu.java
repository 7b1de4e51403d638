/*
 * Draws the island object-selection panel and turns its touches into phase changes on the
 * IslandManager2 singleton, whose phase decides both what is drawn and what a touch does. load()
 * caches part positions from the shared UI file and must run before draw() or handleInput(), which
 * read those arrays. When GameConfig.islandEditMode is 1, four labelled buttons (position,
 * direction, height, finish) jump straight to phases 1, 3, 7 or the finish step. In any other mode
 * a single button steps phase 1 to 2 or 11, phase 3 to 4 or 12, and phase 7 to 8, each with a
 * prompt. Frame changes on the UI file pick which layout is drawn next.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island2.IslandDetail;

public final class IslandSelectMenu {
	/**
	 * Both are created in load(); clearSelection() ticks sideBar if its animFrame is not -1, and
	 * otherwise ticks objectPanel if its animFrame is not -1.
	 */
	private PlayerObject objectPanel;
	private WanderingPet sideBar;
	/**
	 * Filled by load() as {x, y, width, height}, with y converted to a bottom-up coordinate using
	 * the view height.
	 */
	private int[] windowRect;
	/**
	 * Only the first two entries ({x, y}) of each button-centre array are read. When edit mode is
	 * not 1, only finishButtonCenter is set and these three stay null.
	 */
	private int[] positionButtonCenter;
	private int[] directionButtonCenter;
	private int[] heightButtonCenter;
	private int[] finishButtonCenter;

	/**
	 * The colour -16711936 marks the button whose phase is current, -1 marks the other buttons,
	 * and -8947849 marks a button that the selected object does not allow. The colour is set
	 * before each label is drawn, so the order of the steps matters.
	 */
	private void drawStatusButtons() {
		if (IslandManager2.getInstance().getPhase() == 1) {
			GlGraphics.setDrawColor(-16711936);
		} else {
			GlGraphics.setDrawColor(-1);
		}

		MapObject selected = IslandManager2.getInstance().getSelected();

		GlGraphics.drawTextCentered(
			ISFramework.localize("position"), this.positionButtonCenter[0], this.positionButtonCenter[1]
		);

		// The disabled colour takes priority over the phase colour. A selected object of kind 14,
		// or one whose id is in the no-rotation list, greys out the direction label even in phase
		// 3.
		if (!LandSettings.canPlaceObject(selected)) {
			GlGraphics.setDrawColor(-8947849);
		} else if (IslandManager2.getInstance().getPhase() == 3) {
			GlGraphics.setDrawColor(-16711936);
		} else {
			GlGraphics.setDrawColor(-1);
		}

		GlGraphics.drawTextCentered(
			ISFramework.localize("direction"), this.directionButtonCenter[0], this.directionButtonCenter[1]
		);
		IslandManager2.getInstance();
		if (!IslandManager2.isMovable(selected)) {
			GlGraphics.setDrawColor(-8947849);
		} else if (IslandManager2.getInstance().getPhase() == 7) {
			GlGraphics.setDrawColor(-16711936);
		} else {
			GlGraphics.setDrawColor(-1);
		}

		GlGraphics.drawTextCentered(
			ISFramework.localize("island_t_height"), this.heightButtonCenter[0], this.heightButtonCenter[1]
		);
		// The finish label has no disabled colour; it is only highlighted in phase 11.
		if (IslandManager2.getInstance().getPhase() == 11) {
			GlGraphics.setDrawColor(-16711936);
		} else {
			GlGraphics.setDrawColor(-1);
		}

		GlGraphics.drawTextCentered(
			ISFramework.localize("island_finish"), this.finishButtonCenter[0], this.finishButtonCenter[1]
		);
	}

	/**
	 * The panels and the rectangle are rebuilt on each call, so calling load() again discards
	 * earlier state.
	 */
	public final void load() {
		this.objectPanel = new PlayerObject();
		this.sideBar = new WanderingPet();
		this.windowRect = new int[4];
		// With data version 1 the SSA file and its icon bitmap are loaded first; with any other
		// version the file is expected to be loaded already.
		if (NativeConnection.getDataVersion() == 1) {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_select_obj.dat", "/ui/parts01.dat", 2.0F);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_select_obj.dat", "/ui/parts_icon01.dat");
			NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 1);
		}

		// Each batch of getPartsPosition reads follows a gotoFrame: frame 1 for window_hit, then
		// frame 4 or 2 for the button centres.
		NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 1);
		int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "window_hit");
		// The part is read as {left, top, right, bottom}, and y is flipped against the view
		// height. Example: view height 720 and pos {10,100,210,300} give {10, 420, 200, 200}.
		this.windowRect[0] = pos[0];
		this.windowRect[1] = GlGraphics.getViewHeight() - pos[3];
		this.windowRect[2] = pos[2] - this.windowRect[0];
		this.windowRect[3] = GlGraphics.getViewHeight() - pos[1] - this.windowRect[1];
		// Edit mode 1 reads all four button centres from frame 4. Any other mode reads only the
		// single button_center from frame 2.
		if (GameConfig.islandEditMode == 1) {
			NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
			this.positionButtonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "position_button_center");
			this.directionButtonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "direction_button_center");
			this.heightButtonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "height_button_center");
			this.finishButtonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "button_center");
		} else {
			NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 2);
			this.finishButtonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "button_center");
		}

		// Frame 0 is left selected, so draw() shows frame 0 until a phase or touch moves to
		// another frame.
		NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
	}

	/**
	 * In edit mode 1, phases 1, 3, 7 and 11 draw the panel plus the button labels; every other
	 * phase draws only the panel. In other modes, one label is drawn on the single button for
	 * phases 1, 3 and 7 only.
	 */
	public final void draw() {
		GlGraphics.setupOrtho();
		if (GameConfig.islandEditMode == 1) {
			switch (IslandManager2.getInstance().getPhase()) {
				case 1:
				case 7:
				case 11:
					// In arrow mode, phases 1, 7 and 11 jump to frame 4, while phase 3 uses frame
					// 5 below.
					if (GameConfig.islandArrowMode == 1) {
						NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
					}

					NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
					this.drawStatusButtons();
					break;
				case 2:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				default:
					NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
					break;
				case 3:
					if (GameConfig.islandArrowMode == 1) {
						NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 5);
					}

					NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
					this.drawStatusButtons();
			}

		} else {
			NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
			if (IslandManager2.getInstance().getPhase() == 1) {
				GlGraphics.drawTextCentered(
					ISFramework.localize("island_set_obj"), this.finishButtonCenter[0], this.finishButtonCenter[1]
				);
			} else if (IslandManager2.getInstance().getPhase() == 3) {
				GlGraphics.drawTextCentered(
					ISFramework.localize("island_determined"), this.finishButtonCenter[0], this.finishButtonCenter[1]
				);
			} else if (IslandManager2.getInstance().getPhase() == 7) {
				GlGraphics.drawTextCentered(
					ISFramework.localize("island_finish"), this.finishButtonCenter[0], this.finishButtonCenter[1]
				);
			}

		}
	}

	/**
	 * Advances at most one animation per call, and checks sideBar first. It does nothing when both
	 * animFrame values are -1.
	 */
	public final void clearSelection() {
		if (this.sideBar.animFrame != -1) {
			this.sideBar.tick();
		} else if (this.objectPanel.animFrame != -1) {
			this.objectPanel.tick();
		}
	}

	/**
	 * updateTouchParts fills NativeUImanager.partNames with pairs: the part name at an even index
	 * and its action at the next index. The loop therefore steps by two over touchCount entries
	 * and reacts only to "DOWN".
	 */
	public final void handleInput() {
		int touchCount;
		int i;
		String partName;
		if (GameConfig.islandEditMode == 1) {
			// Edit-mode touches are ignored entirely while the manager's menu is showing.
			if (!IslandManager2.getInstance().isMenuShowing()) {
				touchCount = NativeUImanager.updateTouchParts("/ui/island/island_select_obj.dat");

				for (i = 0; i < touchCount; i += 2) {
					partName = NativeUImanager.partNames[i];
					if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
						// The position button is always accepted. Each accepted button consumes
						// the touch and returns, so at most one button acts per call.
						if (partName.equals("position_button_hit")) {
							ISFramework.consumeTouch(i);
							IslandDetail.setSelectedTab(2);
							IslandManager2.getInstance().setPhase(1);
							return;
						}

						// A touch on a disabled direction or height button is not consumed; the
						// loop simply moves on to the next touch.
						if (partName.equals("direction_button_hit")) {
							if (LandSettings.canPlaceObject(IslandManager2.getInstance().getSelected())) {
								ISFramework.consumeTouch(i);
								IslandDetail.setSelectedTab(3);
								IslandManager2.getInstance().setPhase(3);
								return;
							}
						} else if (partName.equals("height_button_hit")) {
							IslandManager2.getInstance();
							if (IslandManager2.isMovable(IslandManager2.getInstance().getSelected())) {
								ISFramework.consumeTouch(i);
								IslandDetail.setSelectedTab(4);
								IslandManager2.getInstance().setPhase(7);
								return;
							}
						} else {
							// Finish confirms the selection and resets the frame to 0 if the
							// selected object is placeable. Otherwise it shows prompt 10 and sets
							// phase 11.
							if (partName.equals("button_hit")) {
								ISFramework.consumeTouch(i);
								if (IslandManager2.getInstance().isSelectedPlaceable()) {
									IslandManager2.getInstance().confirmSelection();
									NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
									return;
								}

								IslandManager2.getInstance().showPrompt(10);
								IslandManager2.getInstance().setPhase(11);
								return;
							}

							// Each arrow press turns the selection by ±180 degrees. The loop does
							// not return here, so several arrow touches in one update each apply.
							if (GameConfig.islandArrowMode == 1) {
								if (partName.equals("left_arrow_hit")) {
									ISFramework.consumeTouch(i);
									IslandManager2.getInstance().addRotation(180.0F);
								}

								if (partName.equals("right_arrow_hit")) {
									ISFramework.consumeTouch(i);
									IslandManager2.getInstance().addRotation(-180.0F);
								}
							}
						}
					}
				}
			}
		} else {
			// Outside edit mode only a DOWN on button_hit counts, and what it does depends on the
			// current phase. In any phase other than 1, 3 or 7 the touch is left unconsumed.
			touchCount = NativeUImanager.updateTouchParts("/ui/island/island_select_obj.dat");

			for (i = 0; i < touchCount; i += 2) {
				partName = NativeUImanager.partNames[i];
				if (NativeUImanager.partNames[i + 1].equals("DOWN") && partName.equals("button_hit")) {
					if (IslandManager2.getInstance().getPhase() == 1) {
						ISFramework.consumeTouch(i);
						// In phase 1 the selected object is stopped and focused before its
						// placeability decides between phase 2 and phase 11.
						IslandManager2.getInstance().stopSelected();
						IslandManager2.getInstance().focusSelected();
						if (IslandManager2.getInstance().isSelectedPlaceable()) {
							IslandManager2.getInstance().showPrompt(3);
							IslandManager2.getInstance().setPhase(2);
						} else {
							IslandManager2.getInstance().showPrompt(10);
							IslandManager2.getInstance().setPhase(11);
						}
					} else if (IslandManager2.getInstance().getPhase() == 3) {
						ISFramework.consumeTouch(i);
						if (IslandManager2.getInstance().isSelectedPlaceable()) {
							IslandManager2.getInstance().showPrompt(4);
							IslandManager2.getInstance().setPhase(4);
						} else {
							IslandManager2.getInstance().showPrompt(10);
							IslandManager2.getInstance().setPhase(12);
						}
					} else if (IslandManager2.getInstance().getPhase() == 7) {
						ISFramework.consumeTouch(i);
						IslandManager2.getInstance().showPrompt(8);
						IslandManager2.getInstance().setPhase(8);
						NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
					}
				}
			}

		}
	}

}
