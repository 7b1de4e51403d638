/*
 * Singleton overlay that shows a stamp award as a dimmed full-screen quad, the "/ui/stamp.dat" SSA
 * scene and two MbacModel effects, played in timed phases. reset must run first, since it creates
 * the positions array and the background that init and draw use. init loads the scene and both
 * effects and starts the sequence. Each frame, advanceTimer moves elapsed toward 200, draw picks
 * the phase from elapsed, the slide of effect 0 and the play time of effect 1, and handleInput
 * reacts to the button. stop deletes the scene, and dispose also releases both effects.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.gl.Vector3;

public final class StampWindow {

	private static StampWindow instance = new StampWindow();

	public static StampWindow getInstance() { return instance; }
	
	/**
	 * スタンプのエフェクトファイル名
	 */
	private static final String [] effectFiles = {
		"efct_stamp_0" + GameConfig.stampEffectIndex + ".d4d",
		"efct_stamp_02.d4d",
	};
	
	private static final String[] partFiles = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
	};
	
	private boolean active;
	private boolean hidden;
	/**
	 * Boxed flag that stays null until reset or setEnabled assigns it.
	 */
	private Boolean enabled;
	
	/**
	 * Stored by init; element 1 selects the two-page flow when it equals 5 and is also shown in
	 * the stamp count message.
	 */
	private int[] stampIds;
	
	/**
	 * Mode 0 shows stamp_info1 to 3 and mode 1 shows stamp_info4 to 6; only handleInput sets mode
	 * 1.
	 */
	private int mode;
	private MbacModel[] effects = new MbacModel[2];
	
	/**
	 * Effect 0 starts at x 2.0 and slides to 0, while effect 1 stays at the origin.
	 */
	private Vector3[] positions;	
	private Vector3 offset;

	/**
	 * Holds the result of the last loadMbacZip call times 100, which sets that effect's duration.
	 */
	private float effectPercent;

	/**
	 * Frame-delta time since init or resetAnimation, clamped at 200.
	 */
	private float elapsed;
	
	ColorQuad background;
	
	/**
	 * エフェクトの描画
	 * @param index エフェクトのインデックス
	 */
	private void drawEffect(int index){

		// Each effect is drawn in the overlay projection, and the push/pop pair leaves the
		// caller's matrix unchanged.
		GlGraphics.setupOverlayOrtho();

		GlGraphics.getGl().glPushMatrix();

		effects[index].setRotation(offset);
		effects[index].copyPosition(positions[index]);
		// Playback speed follows the frame delta; for example, a delta of 20 gives 15*20/100 = 3.
		effects[index].setSpeed(
			(float)((15.0*FrameClock.getFrameDelta())/100.0));
		effects[index].updateTime();
		effects[index].renderFrame(false);

		GlGraphics.getGl().glPopMatrix();
		
	}
	
	/**
	 * 有効状態を設定
	 */
	public final void setEnabled(Boolean enabled){
		this.enabled = enabled;
	}
	
	public final void init(int[] stampIds) {
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, "/ui/stamp.dat", partFiles[0], 2); 
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/stamp.dat",partFiles[1]); 
		
		NativeUImanager.gotoFrame("/ui/stamp.dat",0);
				
		// An effect left from an earlier init is released before its slot is reused, and stampIds
		// needs at least two elements, one per effect.
		for (int i=0; i<2; i++)	{
			if (effects[i] != null)
				effects[i].release();
			effects[i] = new MbacModel();
			effects[i].reset();
			effectPercent = effects[i].loadMbacZip("effect.zip", effectFiles[i], stampIds[i], 1.0f) * 100;
			
			Vector3 scale = new Vector3();
			// The x scale is 0.4 times base height over base width; for example, a base of 800x480
			// gives 480*0.4/800 = 0.24, against a y scale of 0.4.
			scale.x = GlGraphics.getBaseHeight() * 0.4f
					/ (float)GlGraphics.getBaseWidth();
			scale.y = 0.4f;
			scale.z = 1.0f;
			effects[i].setScale2(scale);
			effects[i].setTime(0.0f);
			effects[i].setLoop(true);
			// Duration is 15 times (load result minus 1); for example, a result of 3.0 gives a
			// percent of 300 and a duration of 30.
			effects[i].setDuration((int)((15.0f * (effectPercent/100.0f - 1.0f))));
		}
		
		
		// 移動先位置を初期化
		positions[0] = new Vector3(2.0f, 0.0f, 0.0f);
		// These writes need the array that reset creates.
		positions[1] = new Vector3(0.0f, 0.0f, 0.0f);
		
		// active lets advanceTimer and draw run, and clearing elapsed restarts the phase sequence.
		active = true;
		elapsed = 0.0f;
		
		this.stampIds = stampIds;	
		mode = 0;
	}
	
	/**
	 * 初期化
	 */
	public final void reset() {
		offset = new Vector3(0.0f, 0.0f,0.0f);
		active = false;
		hidden = false;
		
		// All four corners get the same values (150, 0, 0, 0), so the quad has one uniform colour
		// over the whole base area.
		background = new ColorQuad(0, 0, GlGraphics.getBaseWidth(), GlGraphics.getBaseHeight());
		background.setColorTopLeft(150, 0, 0, 0);
		background.setColorTopRight(150, 0, 0, 0);
		background.setColorBottomRight(150, 0, 0, 0);
		background.setColorBottomLeft(150, 0, 0, 0);
		// A fresh array is made here, so init must follow reset to fill both entries.
		positions = new Vector3[2];
		
		enabled = false;
	}

	public final void setHidden(Boolean hidden)	{
		this.hidden = hidden;
	}

	/**
	 * 経過時間カウント
	 */
	public final void advanceTimer() {

		if (!active) return;
		
		// Once elapsed reaches 200 it stays there; for example, 190 plus a delta of 16 is clamped
		// to 200.
		if (elapsed < 200)	{
			elapsed += FrameClock.getFrameDelta();
			if (elapsed >= 200)
				elapsed = 200;
		}
	}
	
	/**
	 * 描画
	 */
	public final void draw()	{		
		if (!active) return;
		
		background.draw();
		
		// イニシャル
		if (elapsed < 100)	{
			// Below 100 only the background is drawn, and the scene frame is set but not drawn.
			NativeUImanager.gotoFrame("/ui/stamp.dat",1);
		}	else

		// エフェクトオープンアニメーション中
		if (elapsed < 200)	{
			
			// Between 100 and 200 the scene and effect 0 appear, with effect 0 still at its start
			// position.
			NativeUImanager.gotoFrame("/ui/stamp.dat",1);
			NativeUImanager.drawSsaOne("/ui/stamp.dat");
						
			drawEffect(0);
		}	else

		// エフェクト左移動
		if (positions[0].x != 0.0f)	{
			
			// Effect 0 moves 4/fps per frame, so from x 2.0 it reaches 0 after fps/2 frames, about
			// half a second at any frame rate; an fps of 0 counts as 1.
			int fps = FrameClock.getFps();
			float timediff = 4.0f / ((float)(fps == 0
											? 1 : fps));
			
			positions[0].x -= timediff;
			if (positions[0].x < 0.0f)
				positions[0].x = 0.0f;

			NativeUImanager.gotoFrame("/ui/stamp.dat",1);
			NativeUImanager.drawSsaOne("/ui/stamp.dat");
			
			drawEffect(0);
		}	else

		// エフェクトクローズアニメーション中
		if (effects[1].getTime() < effects[1].getDuration())	{
			
			// After the slide, both effects draw until effect 1's time reaches its duration.
			NativeUImanager.gotoFrame("/ui/stamp.dat",1);
			NativeUImanager.drawSsaOne("/ui/stamp.dat");
			
			drawEffect(0);
			drawEffect(1);
		}	else	{
			
			// In the final phase, frame 2 shows the button, labelled next on the first page of the
			// two-page flow and close otherwise.
			NativeUImanager.gotoFrame("/ui/stamp.dat",2);
			NativeUImanager.drawSsaOne("/ui/stamp.dat");
			
			int[] posPos = NativeUImanager.getPartsPosition("/ui/stamp.dat", "next_center");
			if (stampIds[1] == 5 && mode != 1)
				GlGraphics.drawTextCentered(ISFramework.getString("next"), posPos[0], posPos[1]);
			else
				GlGraphics.drawTextCentered(ISFramework.getString("close"), posPos[0], posPos[1]);
			
			
			// 文字表示位置設定
			int[] textPos = NativeUImanager.getPartsPosition("/ui/stamp.dat", "menu_str");	
			GlGraphics.drawText("CLOSE", textPos[0], textPos[1]);
			
	
			drawEffect(0);
			drawEffect(1);
		}
		
		// The three message lines are drawn in every phase, after the phase drawing.
		if (mode == 0)	{
			int [] pos = NativeUImanager.getPartsPosition("/ui/stamp.dat", "log1_center");			
			GlGraphics.drawTextCentered(ISFramework.getString("stamp_info1"), pos[0], pos[1]);
			int [] pos2 = NativeUImanager.getPartsPosition("/ui/stamp.dat", "log2_center");
			GlGraphics.drawTextCentered(ISFramework.getString("stamp_info2"), pos2[0], pos2[1]);
			int [] pos3 = NativeUImanager.getPartsPosition("/ui/stamp.dat", "log3_center");
			GlGraphics.drawTextCentered(ISFramework.getString("stamp_info3"), pos3[0], pos3[1]);
		}	else	{
			int [] pos = NativeUImanager.getPartsPosition("/ui/stamp.dat", "log1_center");			
			GlGraphics.drawTextCentered(ISFramework.getString("stamp_info4"), pos[0], pos[1]);
			int [] pos2 = NativeUImanager.getPartsPosition("/ui/stamp.dat", "log2_center");
			GlGraphics.drawTextCentered(ISFramework.getString("stamp_info5"), pos2[0], pos2[1]);
			int [] pos3 = NativeUImanager.getPartsPosition("/ui/stamp.dat", "log3_center");
			GlGraphics.drawTextCentered(ISFramework.getString("stamp_info6"), pos3[0], pos3[1]);			
		}
		
		
	}	
	
	/**
	 * Replays the sequence from the start without reloading the scene or the effects.
	 */
	public final void resetAnimation() {
		// 移動先位置を初期化
		positions[0] = new Vector3(2.0f, 0.0f, 0.0f);
		positions[1] = new Vector3(0.0f, 0.0f, 0.0f);
		
		elapsed = 0.0f;

		NativeUImanager.gotoFrame("/ui/stamp.dat",0);
	}
	
	
	public final void handleInput() {
		// スタンプ画面上のユーザーインプットを処理
		int touchCount = NativeUImanager.updateTouchParts("/ui/stamp.dat");
		// partNames holds name/state pairs, so touchCount counts entries and the loop steps by
		// two.
		for (int i = 0; i < touchCount; i += 2) {
			String name = NativeUImanager.partNames[i];
			String state = NativeUImanager.partNames[(i + 1)];
			if (state.equals("DOWN")) {
				if (name.equals("hittest 1")) {
					
					ISFramework.onPartTouched(i);

					// When stampIds[1] is 5, the first press only switches to the second message
					// page; the next press stops the window and resets the menu's next scene.
					if (stampIds[1] == 5 && mode != 1)	{
						mode = 1;
					}	else	{
						stop();
						
						// メニューの対応
						MenuScene.resetNextScene();
					}
					// At most one press is handled per call.
					return;
				}
			}
		}
	}
	
	/**
	 * スタンプ画面を閉じる
	 */
	public final void stop() {
				
		active = false;
		hidden = true;
		
		// After this, init must run again before the scene can be drawn.
		NativeUImanager.deleteSsaFile("/ui/stamp.dat");
	}
	
	public final void dispose() {
		stop();
		for (int i = 0; i < 2; i++)
		{
			if (effects[i] != null)
			{
				effects[i].release();
				effects[i] = null;
			}
		}
	}

	public final Boolean getHidden()	{
		return hidden;
	}

	public final Boolean isFinished()	{
		// An inactive window counts as finished; an active one finishes when effect 1 has played
		// through and effect 0 has reached x 0.
		if (!active)
			return true;

		return (effects[1].getTime() >= effects[1].getDuration() && positions[0].x == 0.0f);
	}
	
	public final void showStampMessages()	{
		
		ChatLogView.getInstance().addMessage(11, 0, ISFramework.getString("stamp_get"));
		// Needs init first, since stampIds[1] is formatted into the count message.
		ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("stamp_count"), stampIds[1]));		
	}
	
	public final Boolean getEnabled(){
		return enabled;
	}
}
