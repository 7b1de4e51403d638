/*
 * Singleton mini window that slides a panel of up to eight text lines in from the left, holds it,
 * then slides it back out, all drawn through the native UI layer's "/ui/mini_window.dat" scene.
 * load must run first, because it reads the text anchors and the panel width. open fills the lines
 * and starts the slide-in. update runs once per frame and steps a small state machine (2 slide in,
 * 3 hold, 4 slide out, 10 finish) that sets scrollX. draw turns scrollX into a panel offset and
 * writes the text, and close jumps straight to the finishing state.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.lang.reflect.Array;

public final class MiniWindow {	
	
	// シングルトンパターン
	static MiniWindow instance = new MiniWindow();
	public static MiniWindow getInstance(){ return instance; }

	private int windowWidth;
	/**
	 * Font size scales with the base height; for example, a base height of 640 gives 640/320*12 =
	 * 24.
	 */
	private int lineHeight = (int)(GlGraphics.getBaseHeight()/(float)320 * 12);
	
	/**
	 * Always eight entries, and unused lines hold empty strings so draw can render all eight
	 * without null checks.
	 */
	private String[] lines = new String[8];
	private int slideOffset = 0;
	private boolean autoHide;
	/**
	 * Eight rows of {x, y} text anchors, filled from the scene parts by load and refreshed in
	 * draw.
	 */
	private int [][] textPositions;
	/**
	 * Slide progress, from 0 (hidden) to windowWidth (fully shown).
	 */
	private int scrollX;
	private int nextState;
	private int currentState;
	private int scaledWidth;
	private int frameCounter;
	private boolean active;
	private boolean visible;
	private int lineCount;
	
	private static final String[] partFiles = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
	};

	public MiniWindow(){
		
		for (int i = 0; i < 8; i++)
			lines[i] = "";

		autoHide = false;
		int[] indices = {8, 2};
		textPositions = (int[][])Array.newInstance(Integer.TYPE, indices);
		scrollX = 0;
		nextState = 0;
		currentState = 0;
		scaledWidth = 0;
		frameCounter = 0;
		active = false;
		visible = false;
		lineCount = 0;
	}

	public static void unload(){
		 NativeUImanager.gotoFrame("/ui/mini_window.dat",0);
		 NativeUImanager.deleteSsaFile("/ui/mini_window.dat");
	}

	
	/**
	 * ミニウィンドウを開き、行数に応じたフレームへ移動
	 * @param time 表示時間 00-99:自動 FF:永遠
	 * @param text テキストデータ
	 */
	public final void open(int time, String text) {
		// テキストを文字列配列に分離
		String[] splittext = text.split("/");
		// Text splits on '/', so "A/B" gives two lines; the frame passed to gotoFrame below equals
		// this line count.
		lineCount = splittext.length;
		for (int i = 0; i < 8; i++)
		{
			// ミニウィンドウのテキスト行群の初期化
			if (i < lineCount)
			{
				lines[i] = splittext[i];
			}
			else
			{
				lines[i] = "";
			}
		}
		// テキストの数分読み込み
		NativeUImanager.gotoFrame("/ui/mini_window.dat",lineCount);

		// time counts in units of 100 frame-delta counts, so 5 becomes 500 and is counted down in
		// state 3; 0xFF means the window stays until it is closed.
		slideOffset = time;
		if (slideOffset == 0xFF)
		{
			// 永遠
			autoHide = false;
		}
		else
		{
			// 時間自動(00-99)
			autoHide = true;
		}
		// カウント調整
		slideOffset = slideOffset * 100;
		
		// ミニウィンドウを広げるアニメーションの初期化
		frameCounter = 0;
		// The next visible update enters state 2, whose entry step resets scrollX and
		// frameCounter.
		nextState = 2;

		// 呼び出しした瞬間に必ず表示しておく
		active = true;
	}
	/**
	 * ミニウィンドウ更新
	 * @param slotStatus スロットの状態
	 * @param isTouching タッチ中か
	 * @param hasTouched タッチ済みか
	 */
	public final void update(int slotStatus, boolean isTouching, boolean hasTouched) {
			
		// Nothing advances until open sets active.
		if (active == false)
			return;
		
		// Bit 0 of slotStatus hides the window, but the touch check below overrides visible in
		// every case.
		if (( slotStatus & 1) == 1)
		{
			// メッセージボードが表示中状態の場合
			visible = false;
		}
		else
		{
			visible = true;
		}
		
		// タッチ時のメッセージボード表示制御
		if (isTouching && !hasTouched)
		{
			// メッセージボードを表示
			visible = true;
		}
		else
		{
			// When not touching, a window with no auto-hide is sent to state 1, which on its entry
			// moves on to state 2 and so restarts the slide-in.
			if (visible && !autoHide)
			{
				if (active && !autoHide)
				{
					nextState = 1;
				}
			}
			visible = false;
		}

		// The state machine and the slide advance only on updates where visible stayed true, that
		// is while isTouching is set and hasTouched is not.
		if (visible)
		{
			// Entry actions run once, on the first visible update after nextState changes.
			if (currentState != nextState)
			{
				currentState = nextState;

				switch (currentState){
					case 1:
					{
						nextState = 2;
					}
					break;
					case 2:
					{						
						scrollX = 0;
						frameCounter = 0;
					}
					break;
					case 4:
					{
						frameCounter = 15;
					}
					break;
					case 3:	 
					{
						frameCounter = 0;
					}
					break;
				};
			}
			switch (currentState){
				case 2:
				{
					// With windowWidth 150, frameCounter 15 gives 150, which is not over the
					// width, and 16 gives 160, which is clamped to 150 and moves to state 3; the
					// slide-in therefore takes 17 updates.
					scrollX = (int)(((float)frameCounter / 15)
							* windowWidth);
					if (scrollX > windowWidth)
					{
						scrollX = windowWidth;
						nextState = 3;
					}
					frameCounter++;
				}
				break;
				case 3:
				{	
					// 自動非表示
					if (autoHide)
					{
						// Only auto-hide windows count down; with 0xFF the window stays in state 3
						// until close or state 1.
						slideOffset -= FrameClock.getFrameDelta();
						if (slideOffset <= 0)
						{
							slideOffset = 0;
							nextState = 4;
						}
					}
				}
				break;
				case 4:
				{
					// frameCounter starts at 15 on entry, so scrollX falls from windowWidth to 0;
					// at 0 the state moves to 10 while the counter keeps decreasing.
					float delta = ((float)frameCounter / 15);
					scrollX = (int)(windowWidth * delta);
					if (delta <= 0.0f)
					{
						scrollX = 0;
						nextState = 10;
					}
					frameCounter--;
				}
				break;
				case 10:
				{
					// Clearing active makes later updates and draws return early until open runs
					// again.
					active = false;
					NativeUImanager.gotoFrame("/ui/mini_window.dat",0);
				}
				break;
			}
		}
	}
	/**
	 * ミニウィンドウのファイル読み込み
	 */
	public final void load()	{		
		// Loads the scene with its parts and icon bitmap, then shows frame 8, the frame open uses
		// for eight lines, before the eight text anchors are read.
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/mini_window.dat", partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/mini_window.dat", partFiles[1]);
		NativeUImanager.gotoFrame("/ui/mini_window.dat",8);
		// テキストの描画位置格納
		for (int i = 0; i < 8; i++)
		{	
			int []pos = NativeUImanager.getPartsPosition("/ui/mini_window.dat","text" + i + "_str");
			textPositions[i][0] = pos[0];
			textPositions[i][1] = pos[1];
		}
		
		// 水色窓の位置の調整
		NativeUImanager.changePosition("/ui/mini_window.dat","mini_window",0,0);
		
		// 水色部分のサイズを取得
		int []windowSize = NativeUImanager.getPartsPosition("/ui/mini_window.dat","window_size");
		// Element 2 of the window_size part serves as the panel width in scrollX units.
		windowWidth = scaledWidth = windowSize[2];
		// 拡大率を戻す
		scaledWidth = (int)(scaledWidth * (480.0f / GlGraphics.getViewWidth()));

		// Loading leaves the window inactive on frame 0 until open is called.
		active = false;
		NativeUImanager.gotoFrame("/ui/mini_window.dat",0);
		
		lineCount = 0;
	}
	/**
	 * ミニウィンドウを閉じる
	 */
	public final void close(){
		// Only the target state changes here, so state 10 takes effect on the next visible update;
		// the lines are blanked at once.
		nextState = 10;
		for (int i = 0; i < 8; i++)
			lines[i] = "";
	}
	/**
	 * ミニウィンドウを描画
	 */
	public final void draw()	{		
		// 表示中のみ描画
		if (active && visible)
		{
			// Draws only while sliding in, holding or sliding out. The panel x offset is (480 /
			// view width) * (scrollX - windowWidth); for example, a view width of 960, windowWidth
			// 200 and scrollX 100 give 0.5 * -100 = -50, and the offset reaches 0 when the panel
			// is fully open.
			if (currentState == 2 || currentState == 4 || currentState == 3)
			{
				// 開閉状態の処理
				if (currentState == 3)
				{
					// フェードイン終了後
					// 水色窓の描画(IN)
					NativeUImanager.changePosition(
							"/ui/mini_window.dat",
							"mini_window",
							(int)((480.0f / GlGraphics.getViewWidth()) 
									* (scrollX - windowWidth)), 35
						);
				}
				else
				{
					// 水色窓の描画(スクロール中)
					NativeUImanager.changePosition(
							"/ui/mini_window.dat",
							"mini_window",
							(int)((480.0f / GlGraphics.getViewWidth())
									* (scrollX - windowWidth)), 35
						);
				}
				
				// 水色窓の描画
				NativeUImanager.drawSsaOne("/ui/mini_window.dat");
				
				// テキストの描画位置格納
				for (int i = 0; i < lineCount && i < textPositions.length; i++)
				{	
					// Anchors are read again after the panel moves so the text follows the slide;
					// only the first lineCount rows are refreshed.
					int []pos = NativeUImanager.getPartsPosition("/ui/mini_window.dat","text" + i + "_str");
					textPositions[i][0] = pos[0];
					textPositions[i][1] = pos[1];
				}
				
				// テキストの描画
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.setFontSize(lineHeight);
				// All eight lines are drawn, and blank entries draw empty strings at their last
				// stored anchors.
				for (int i = 0; i < 8; i++)
				{
					int x = textPositions[i][0];
					int y = textPositions[i][1];
					GlGraphics.drawText(lines[i], x, y);
				}
			}
		}
	}
	
}
