/*
 * Runs the death screen as a small state machine that its owner drives each frame through update,
 * draw and handleTouch. State 0 is idle. Losing all HP moves to 1000, a lead-in that shows SSA
 * frame 0 and takes no touches. From there it moves to 1, the countdown with a town button, and a
 * touch in state 1 opens 2, a yes/no dialog. Each timer step lowers the countdown and rotates
 * level-matched tips from a static list that loadTips fills. Once the countdown is below zero,
 * respawn is requested on every step until HP returns and the state resets to 0.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.util.Vector;

public final class DeadScreen {
	private static final String[] uiPartFiles = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	private int buttonHeight;
	private int nextState, currentState;
	private int frameTimer;
	private String ssaPath = null;
	private int countdown;
	ColorQuad buttons = null;
	int lineHeight = 0;
	String tipText = "";
	/**
	 * Nine x/y text anchors copied in load: 0 the town button, 1 to 3 the frame-1 texts, 4 to 6
	 * the frame-2 texts, 7 and 8 the dialog buttons.
	 */
	private int[][] positions;
	private int tipIndex = 0;

	/**
	 * Shared by all instances and replaced by each parseTips call; it stays null until tips load,
	 * which pickTip treats as having no tips.
	 */
	public static Vector<Tip> tips = null;
	private static int tipIntervalSec = 10;

	public DeadScreen() {
		positions = new int[0x9][0x2];
		load();
	}

	/**
	 * Each line is either TIPS_INTERVAL_SEC=n or "min-max,key"; e.g. "5-20,tip_a" becomes a tip
	 * for levels 5 to 20 with key tip_a. A line that fails to split or parse is skipped, and a
	 * failure outside those guards is reported and leaves whatever was already added.
	 */
	private static void parseTips(String[] args) {
		if (GameConfig.tipsEnabled == 0) {
			return;
		}
		try {
			tips = new Vector<Tip>();
			tips.clear();
			for (int i = 0; i < args.length; i++) {
				if (args[i].contains("TIPS_INTERVAL_SEC")) {
					try {
						String[] params = args[i].split("=");
						if (params.length == 2) {
							// Carriage returns are stripped because lines are split on the
							// platform separator, so CRLF text would leave a trailing \r on
							// values.
							params[1] = params[1].replace("\r", "");
							tipIntervalSec = Integer.parseInt(params[1]);
						} else {
							AppConstants.getZeroValue();
						}
					} catch (Exception e) {
						AppConstants.getZeroValue();
					}
					continue;
				}
				
				args[i] = args[i].replace("\r", "");
				// Limit 2 keeps any further commas inside the message.
				String[] params = args[i].split(",", 2);
				if (params.length != 2) {
					AppConstants.getZeroValue();
					continue;
				}
				int iMinLevel = 0;
				int iMaxLevel = 0;
				String sMessage = "";

				{
					String[] levelRange = params[0].split("-");
					if (levelRange.length != 2) {
						AppConstants.getZeroValue();
						continue;
					}

					try {
						iMinLevel = Integer.parseInt(levelRange[0]);
						iMaxLevel = Integer.parseInt(levelRange[1]);
						sMessage = params[1];
					} catch (Exception e) {
						AppConstants.getZeroValue();
						continue;
					}

				}
				tips.add(new Tip(iMinLevel, iMaxLevel, sMessage));
			}

		} catch (Exception e) {
			CrashReporter.reportExceptionWithNote(e, "Addtd error");
			AppConstants.getZeroValue();
		}
	}

	public static void loadTips() {
		
		
		if (GameConfig.tipsEnabled == 0) {
			return;
		}
		
		
		try {
			// Type 1 selects the dead-specific table, any other value the general one; an empty
			// entry or an exception leaves tips unchanged.
			final byte[] bytes = NativeUnzip.getZipedFile("bin.zip", GameConfig.tipsFileType == 1 ? "bin/DeadTips.dat"
					: "bin/Tips.dat");
			if (bytes.length > 0) {
				String sTable = new String(bytes);
				final String lineSeparator = System.getProperty("line.separator");
				final String[] lines = sTable.split(lineSeparator);
				parseTips(lines);
			} else {
				AppConstants.getZeroValue();
			}
		} catch (Exception e) {
			AppConstants.getZeroValue();
		}
	}

	/* 表示用のチップスデータ設定 */
	private void pickTip() {
		// Refilters by the player's current level on every call, then shows the entry at tipIndex
		// and advances it. An index past the filtered count wraps, e.g. with 3 matches the indices
		// run 0, 1, 2, 0. No match clears the text, so draw shows no box.
		if (GameConfig.tipsEnabled == 0 || tips == null) {
			return;
		}
		Vector<Tip> aTips;
		aTips = new Vector<Tip>();
		aTips.clear();

		for (int i = 0; i < tips.size(); i++) {
			Tip oTip = tips.get(i);
			if (oTip.matchesLevel(PlayerAvatar.getInstance().getLevel())) {
				aTips.add(oTip);
			}
		}

		if (aTips.size() > 0) {
			if (aTips.size() <= tipIndex) {
				tipIndex = 0;
			}

			tipText = ISFramework.getText(aTips.get(tipIndex).getMessage());
			tipIndex++;
		} else {
			tipText = "";
		}
	}

	/**
	 * Reads part rectangles, treated as left, top, right, bottom, from frames 1 and 2, then resets
	 * to state 0 and frame 0.
	 */
	public final void load() {
		AppConstants.getFiveValue();
		ssaPath = "/ui/dead_en.dat";
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaPath, uiPartFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaPath, uiPartFiles[1]);

		int extractPositions[][] = new int[0x9][0x4];

		NativeUImanager.gotoFrame(ssaPath, 1);
		extractPositions[0] = NativeUImanager.getPartsPosition(ssaPath, "button_str0");
		extractPositions[1] = NativeUImanager.getPartsPosition(ssaPath, "deadtext_str0");
		extractPositions[2] = NativeUImanager.getPartsPosition(ssaPath, "deadtext_str1");
		extractPositions[3] = NativeUImanager.getPartsPosition(ssaPath, "deadtext_str2");
		NativeUImanager.gotoFrame(ssaPath, 2);
		extractPositions[4] = NativeUImanager.getPartsPosition(ssaPath, "deadtext_str0");
		extractPositions[5] = NativeUImanager.getPartsPosition(ssaPath, "deadtext_str1");
		extractPositions[6] = NativeUImanager.getPartsPosition(ssaPath, "deadtext_str2");
		extractPositions[7] = NativeUImanager.getPartsPosition(ssaPath, "dialogbutton_str0");
		extractPositions[8] = NativeUImanager.getPartsPosition(ssaPath, "dialogbutton_str1");
		buttonHeight = extractPositions[0][3] - extractPositions[0][1];

		for (int i = 0; i < positions.length; i++) {
			positions[i][0] = extractPositions[i][0];
			positions[i][1] = extractPositions[i][1];
		}

		currentState = nextState = 0;
		frameTimer = 0;
		countdown = 180;
		NativeUImanager.gotoFrame(ssaPath, currentState);
		
		buttons = new ColorQuad(0,0,0,0);
		buttons.setColorTopLeft(230, 40, 27, 27);
		buttons.setColorTopRight(230, 40, 27, 27);
		buttons.setColorBottomRight(230, 40, 27, 27);
		buttons.setColorBottomLeft(230, 40, 27, 27);
		
		lineHeight = buttonHeight;

	}

	/**
	 * While the player has no HP left, the first frame in state 0 starts the lead-in. Every frame
	 * also requests scene 0.
	 */
	public final void update(MenuScene menuScene) {
		// Only the state-0 branch arms the lead-in, so later frames while dead don't restart it.
		if (!PlayerAvatar.getInstance().hasHpLeft()) {
			if (currentState == 0) {
				nextState = 0x3e8;
				// Starts two above 180, so the lead-in lasts two timer steps: 182 to 181, then 181
				// to 180, where state 1 is requested.
				countdown = 0xb6;
				frameTimer = 0;
				int[] effectTypes = { 1, 2 };
				EffectManager.getInstance().removeEffectsByType(effectTypes, PlayerAvatar.getInstance().getAvatarUuid());
				SePlayer.getInstance().stopQueued();

				pickTip();
			}
			MenuScene.setNextScene(0);
		} else {
			nextState = 0;
		}

		if (currentState != nextState) {
			switch (nextState) {
			case 0:
				frameTimer = 0;
				countdown = 180;
				break;

			default:
				break;
			}
			currentState = nextState;
			// Modulo maps state 1000 to frame 0, the same frame as the idle state.
			NativeUImanager.gotoFrame(ssaPath, currentState % 1000);
		}

		if (currentState != 0) {
			frameTimer += FrameClock.getFrameDelta();

			if (frameTimer >= 1000) {
				// Subtracting keeps the remainder, e.g. 1016 leaves 16, so steps don't drift.
				frameTimer -= 1000;
				
				// When countdown reaches -1, either by running out or by pressing "yes", respawn
				// is called once per step. This repeats until the player has HP again and the
				// state returns to 0.
				if (countdown >= 0) {
					countdown--;
					// With the default interval of 10, tips change at 170, 160 and so on down to
					// 10.
					if (countdown > 0 && countdown < 180 && countdown % tipIntervalSec == 0) {
						pickTip();
					}

					if (currentState == 0x3e8 && countdown <= 180) {
						nextState = 1;
					}
				} else {
					NativeConnection.respawn();
				}
			}
			
		}

	}

	public final void draw() {
		switch (currentState) {
		case 1:
			NativeUImanager.drawSsaOne(ssaPath);
			GlGraphics.setDrawColor(-1);
			GlGraphics.setFontSize(buttonHeight);

			GlGraphics.drawText(ISFramework.getText("totown"), positions[0][0], positions[0][1]);
			if (countdown > 0) {
				GlGraphics.drawText(String.format(ISFramework.getText("format_sec_aft_to_town_auto"), countdown), positions[1][0], positions[1][1]);
				GlGraphics.drawText(ISFramework.getText("format_push_town_back"), positions[2][0], positions[2][1]);

			} else {
				GlGraphics.drawText(ISFramework.getText("format_back_home"), positions[1][0], positions[1][1]);
			}
			
			if (GameConfig.tipsEnabled != 0 && tipText.length() != 0) {
				
				int margin;
				
				
				
				margin = lineHeight;
				String[] lines = tipText.split("@@");
				int x,y,maxWidth=0;
				
				
				
				GlGraphics.setFontSize(lineHeight);
				GlGraphics.setDrawColor(-1);
				for (int i=0;i<lines.length;i++)
				{
					int length = (int) GlGraphics.measureText(lines[i]);
					if (length > maxWidth)
					{
						maxWidth = length;
					}
				}
				buttons.setSize(maxWidth+margin, lines.length * lineHeight+margin/4);
				x = GlGraphics.getViewWidth() / 2 - maxWidth / 2;
				// The text top sits at 60/480 of the view height, e.g. 120 on a 960-high view.
				y = (int) (60.0f * GlGraphics.getViewHeight() / 480.0f);	
				buttons.setPosition(x-margin/2, y-margin/8);
			
				buttons.draw();

				for (int i = 0; i < lines.length; i++) {
					GlGraphics.drawText(lines[i], x,
							y + lineHeight * i);
				}
			}
		

			break;

		case 2:
			NativeUImanager.drawSsaOne(ssaPath);
			GlGraphics.setDrawColor(-1);
			GlGraphics.setFontSize(buttonHeight);
			GlGraphics.setDrawColor(0xff777777);

			GlGraphics.drawText(ISFramework.getText("totown"), positions[0][0], positions[0][1]);

			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("last_visit_town_back"), positions[4][0], positions[4][1]);
			GlGraphics.drawText(ISFramework.getText("are_you_ok"), positions[5][0], positions[5][1]);

			// Rectangles are re-read each frame and the left edge is shifted to centre the label,
			// e.g. a button from 100 to 200 with a 40-wide label draws at 130; the float result is
			// truncated into the int array.
			int[] buttonPosition = NativeUImanager.getPartsPosition(ssaPath, "dialogbutton_str0");
			buttonPosition[0] += (buttonPosition[2] - buttonPosition[0] - GlGraphics.measureText(ISFramework
					.getText("yes"))) / 2.0f;
			GlGraphics.drawText(ISFramework.getText("yes"), buttonPosition[0], buttonPosition[1]);

			buttonPosition = NativeUImanager.getPartsPosition(ssaPath, "dialogbutton_str1");
			buttonPosition[0] += (buttonPosition[2] - buttonPosition[0] - GlGraphics.measureText(ISFramework
					.getText("no"))) / 2.0f;
			GlGraphics.drawText(ISFramework.getText("no"), buttonPosition[0], buttonPosition[1]);
			break;
		}
	}

	/**
	 * Handles touches on the dead screen.
	 * 
	 * @return true while the screen is shown and takes the input
	 */
	public final boolean handleTouch() {
		// States 0 and 1000 both give 0 here, so touches pass through while idle or in the
		// lead-in.
		if (currentState % 1000 != 0) {
			int touchCount = NativeUImanager.updateTouchParts(ssaPath);
			for (int i = 0; i < touchCount; i += 2) {
				// partNames holds name/action pairs, so the loop steps by two.
				String rectName = NativeUImanager.partNames[i];
				String action = NativeUImanager.partNames[i + 1];
				if (action.equals("UP")) {
					// These tests read currentState, which only update changes, so one UP can't
					// both open and answer the dialog.
					if (currentState == 1) {
						if (rectName.equals("deadbutton_hit0")) {
							ISFramework.consumeTouch(i);
							nextState = 2;
						}
					}
					if (currentState == 2) {
						if (rectName.equals("dialogbutton_hit0")) {
							ISFramework.consumeTouch(i);
							// The next timer step sees -1 and calls respawn; the state stays 2
							// until HP returns.
							countdown = -1;
						} else if (rectName.equals("dialogbutton_hit1")) {
							ISFramework.consumeTouch(i);
							// The countdown is not reset, so the automatic return keeps running.
							nextState = 1;
						}
					}
				}
			}
			return true;
		}
		return false;
	}
}
