/*
 * Shows the guild members from PlayerData as a clipped list with up to eight visible rows, each
 * with name, level, job and a rank icon, and turns touches into scrolling and row selection. init
 * must run first, because it reads rowHeight, nameY, the column x positions and touchBounds from
 * the layout parts and loads the icons that the other methods use. Each frame, handleInput moves
 * scrollPos by the drag distance, updateScroll turns scrollPos into scrollOffset with inertia and
 * clamping, and draw shifts every row by scrollOffset. A tap that moves less than one row selects
 * a row, and tapping the selected row again makes handleInput return true.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.Vector;

/**
 * キャラクタスクロールリストクラス
 */
public final class CharacterListMenu {
	/**
	 * ランクアイコン一覧
	 */
	private static TextureSprite[] rankIcons;
	/**
	 * リストビューの行数
	 */
	private static final int VISIBLE_ROWS = 8;

	/**
	 * 選択された行のインデックス
	 */
	int selectedRow;
	/**
	 * 文字列表示用のx座標一覧
	 */
	private int[] columnX = new int[4];
	/**
	 * 名前表示用y座標
	 */
	private int nameY;
	/**
	 * ランクアイコン表示用y座標
	 */
	private int iconY;
	/**
	 * 行の高さ
	 */
	private int rowHeight;
	/**
	 * スクロール位置
	 */
	private int scrollPos;
	/**
	 * ドラッグ中のタッチy座標
	 */
	private int dragStartY;
	/**
	 * スクロールバーのオフセット
	 */
	private int scrollOffset;
	/**
	 * スクロールの速度
	 */
	private int scrollVelocity;
	/**
	 * 押されたときのy座標
	 */
	private int pressY;
	/**
	 * タップされたことのある場合はtrue、 そうでなければfalse
	 */
	private boolean dragging;
	/**
	 * タッチ領域
	 */
	private int[] touchBounds;
	/**
	 * クリップ領域
	 */
	private int[] clipRect;

	/**
	 * コンストラクタ
	 */
	public CharacterListMenu(){
		// The array is static and shared by every instance; it holds one sprite for each of ranks
		// 2 to 4, and init fills it.
		rankIcons = new TextureSprite[3];
	}


	/**
	 * ランクアイコンを解放します。
	 */
	public static void releaseSprites(){
		// Slots that init never filled are null and are skipped.
		for(int i=0; i<rankIcons.length; i++) {
			if ( rankIcons[i] != null) {
				rankIcons[i].release();
			}
		}
	}

	/**
	 * スクロールリストを更新します。
	 */
	public void updateScroll(){
		Vector<ChatTarget> targets = PlayerData.getInstance().getGuildMembers().getMembers();
		// Scrolling only applies when there are more members than the eight visible rows;
		// otherwise scrollOffset is pinned to 0.
		if ( VISIBLE_ROWS < targets.size()) {
			// dragStartY is -1 when no finger is down, so the list coasts. The int velocity is cut
			// by 10% and truncated on each call (5, 4, 3, 2, 1, 0), and it stops once it reaches
			// 0.
			if (dragStartY < 0) {
				scrollVelocity *= 0.9f;
				scrollPos += scrollVelocity;
			} else {
				// While dragging, velocity becomes the distance moved since the last call, so on
				// release the list keeps that speed as inertia.
				scrollVelocity = scrollPos - scrollOffset;
			}
			scrollOffset = scrollPos;

			// Past the top, the position is clamped to 0 and the list bounces back with a positive
			// eighth of the speed, e.g. -40 becomes 5.
			if (scrollOffset < 0){
				scrollVelocity = Math.abs(scrollVelocity / 8);
				scrollPos = 0;
				scrollOffset = 0;
			} else if (nameY + rowHeight * (targets.size() -VISIBLE_ROWS) < scrollOffset) {
				scrollVelocity = -Math.abs(scrollVelocity / 8);
				scrollPos = nameY + rowHeight * (targets.size() -VISIBLE_ROWS);
				scrollOffset = nameY + rowHeight * (targets.size() -VISIBLE_ROWS);
			}
		} else {
			scrollOffset = 0;
		}
	}

	/**
	 * IDに指定されたキャラクタを選択状態にします。
	 *
	 * @param id 選択するキャラクタのID
	 */
	public void selectById(int id){
		// Linear scan: if several members share the id the last match wins, and if none match,
		// selectedRow keeps its previous value.
		Vector<ChatTarget> targets = PlayerData.getInstance().getGuildMembers().getMembers();
		for (int i = 0; i < targets.size(); i++){
			int uuid = targets.get(i).getId();
			if (id == uuid){
				selectedRow = i;
			}
		}
	}

	/**
	 * 画像データを読み込み初期化します。
	 * 
	 * @param touchRegion タッチ領域の矩形（x1, y1, x2, y2）
	 */
	public void init(final int[] touchRegion){
		// 画像の読み込み
		NativeUImanager.loadSsaFileB(AppConstants.assets, GuildMenu.subSsaFiles[0], GuildMenu.partsFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AppConstants.assets, GuildMenu.subSsaFiles[0], GuildMenu.partsFiles[1]);

		NativeUImanager.gotoFrame(GuildMenu.subSsaFiles[0], 1);
		// 座標取得
		int[] textPos = NativeUImanager.getPartsPosition(GuildMenu.subSsaFiles[0], "list_name_str1");
		// The vertical gap between the first and second name parts sets rowHeight, which
		// scrolling, hit testing and icon size all depend on.
		int[] nextPos = NativeUImanager.getPartsPosition(GuildMenu.subSsaFiles[0], "list_name_str2");
		// x座標
		columnX[0] = textPos[0];
		// y座標
		nameY = textPos[1];
		// 行の高さ
		rowHeight = nextPos[1] - textPos[1];
		// 次の項目にxオフセット
		textPos = NativeUImanager.getPartsPosition(GuildMenu.subSsaFiles[0], "list_lv_str1");
		columnX[1] = textPos[0];
		textPos = NativeUImanager.getPartsPosition(GuildMenu.subSsaFiles[0], "list_job_str1");
		columnX[2] = textPos[0];
		textPos = NativeUImanager.getPartsPosition(GuildMenu.subSsaFiles[0], "list_icon_pos1");
		// The icon is rowHeight square and is centered in the part's width, e.g. x1 100, x2 160
		// and rowHeight 30 gives 100 + (60 - 30)/2 = 115.
		columnX[3] = textPos[0]
				+ (textPos[2] - textPos[0] - rowHeight) / 2;
		iconY = textPos[1];

		// 座標の保持
		touchBounds = touchRegion;

		// クリップ領域の矩形を計算
		clipRect = new int[]{
				touchRegion[0],
				GlGraphics.getBaseHeight() - touchRegion[3],
				touchRegion[2] - touchRegion[0],
				touchRegion[3] - touchRegion[1],
		};

		// Resets scroll and touch state; -1 in pressY, dragStartY and selectedRow means no touch
		// and no selection.
		scrollPos = 0;
		pressY = -1;
		dragStartY = -1;
		selectedRow = -1;
		scrollVelocity = 0;
		dragging = false;

		// New sprites are created on every init call and replace the array's previous entries.
		for(int i=0; i<rankIcons.length; i++){
			rankIcons[i] = new TextureSprite();
		}

		// ランクアイコンの読み込み
		rankIcons[0].loadResource(ResourceIds.drawableIds.mark_leader);
		rankIcons[1].loadResource(ResourceIds.drawableIds.mark_submaster);
		rankIcons[2].loadResource(ResourceIds.drawableIds.mark_goodmember);

		// ランクアイコンのサイズ設定
		for(int i=0; i<rankIcons.length; i++){
			// The icons are square with side rowHeight, which matches the centering used for
			// columnX[3].
			rankIcons[i].setSize(rowHeight, rowHeight);
		}
	}

	/**
	 * 描画
	 *
	 */
	public void draw(){
		// 枠を描画
		Vector<ChatTarget> targets = PlayerData.getInstance().getGuildMembers().getMembers();

		// clipRect was built in init as x, y, width, height, with y flipped to baseHeight - y2, so
		// drawing is limited to the touch region.
		GlGraphics.setViewport(clipRect);
		// With fewer than eight members, the layout moves up by (8 - size + 1) rows before
		// scaling, e.g. 5 members and rowHeight 30 gives 120. The fixed bar scale 13.714286 equals
		// the else branch's formula at eight members, 192*8/(14*8).
		if (targets.size() < VISIBLE_ROWS) {
			NativeUImanager.setPosition(GuildMenu.subSsaFiles[0], 0,
				-(scrollOffset % rowHeight)
					- (
						(VISIBLE_ROWS
							- targets.size() + 1)
							* rowHeight)
							* 320
							/ GlGraphics.getBaseHeight());
			NativeUImanager.changeScale(GuildMenu.mainSsaFiles[0], "scroll_ber", 1.0f, 13.714286f);
			NativeUImanager.changePosition(GuildMenu.mainSsaFiles[0], "scroll_ber", 0, 0);
		} else {
			// Only the part of the offset smaller than one row, scrollOffset % rowHeight, shifts
			// the background. The bar gets shorter as members are added (16 members gives
			// 192*8/224 ≈ 6.86) and moves in proportion to scrollOffset over the full list height.
			NativeUImanager.setPosition(GuildMenu.subSsaFiles[0], 0,
					-(scrollOffset % rowHeight) * 320 / GlGraphics.getBaseHeight());
			NativeUImanager.changeScale(GuildMenu.mainSsaFiles[0], "scroll_ber", 1.0f, 192.0f * 8.0f / (14.0f*targets.size()));
			NativeUImanager.changePosition(GuildMenu.mainSsaFiles[0], "scroll_ber", 0, scrollOffset * 192 / (rowHeight * targets.size()));
		}
		NativeUImanager.drawSsaOne(GuildMenu.subSsaFiles[0]);

		Vector<ChatTarget> targetList = PlayerData.getInstance().getGuildMembers().getMembers();

		// Only rows from scrollOffset/rowHeight up to nine rows later are drawn, one extra so a
		// row partly scrolled in still shows, e.g. offset 95 and rowHeight 30 draws rows 3 to 11.
		GlGraphics.setFontSize(GuildMenu.buttonHeight);
		// 表示開始
		int start = Math.max(0, scrollOffset / rowHeight);
		// 表示終了
		int end = Math.min(targetList.size(), start + VISIBLE_ROWS + 1);
		// リストの描画
		for (int i = start; i < end; i++) {
			ChatTarget target = targetList.get(i);

			//選択時は色をかえる
			if (i == selectedRow) {
				// The selection color takes precedence over online state.
				GlGraphics.setDrawColor(0xFF00FFFF);
			} else {
				//ログインしていない自分以外のキャラは色を変える
				if (!target.isOnline() && target.getId() != PlayerAvatar.getInstance().getAvatarUuid()) {
					// Offline members other than the player are dimmed; the player's own row stays
					// white even when offline.
					GlGraphics.setDrawColor(0xFF9C9494);
				} else {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				}
			}

			// 名前の描画
			GlGraphics.drawText(target.getName(), columnX[0],
					nameY + i * rowHeight - scrollOffset);
			// レベルの描画
			GlGraphics.drawText(String.valueOf(target.getLevel()), columnX[1],
					nameY + i * rowHeight - scrollOffset);
			// 職業の描画
			GlGraphics.drawText(target.getJobName(), columnX[2],
					nameY + i * rowHeight - scrollOffset);

			// ランクアイコンの描画
			if (1 < target.getRank() && target.getRank() < 5) {
				// Rank 2 uses rankIcons[0] and rank 4 uses rankIcons[2]; other ranks draw no icon.
				rankIcons[target.getRank() - 2].setPosition(
						columnX[3],iconY + i * rowHeight - scrollOffset);
				rankIcons[target.getRank() - 2].draw();
			}
		}
		// Restores the full viewport after the clipped drawing.
		GlGraphics.resetViewport();
	}

	/**
	 * スクロールリストのタッチ入力を処理します。
	 *
	 * @return 選択中の行が再びタップされた場合はtrue、 そうでなければfalse
	 */
	public boolean handleInput(){
		// Only pointer 0 is read.
		if (TouchState.getState(0) == TouchAction.DOWN) {
			// A press strictly inside touchBounds starts a drag and sets dragging, which allows a
			// tap.
			if (touchBounds[0] < TouchState.getPointer(0).x && TouchState.getPointer(0).x < touchBounds[2]
					&& touchBounds[1] < TouchState.getPointer(0).y && TouchState.getPointer(0).y < touchBounds[3]) {
				dragStartY = (int)TouchState.getPointer(0).y;
				pressY = dragStartY;
				dragging = true;
			}
		} else if (TouchState.getState(0) == TouchAction.MOVE) {
			// dragStartY above 0 marks an active drag. Moving the finger up 10 pixels adds 10 to
			// scrollPos.
			if (dragStartY > 0){
				scrollPos += dragStartY - TouchState.getPointer(0).y;
				dragStartY = (int)TouchState.getPointer(0).y;
				// ドラッグ中の場合
				// 行の高さより大きく動いた場合は選択不能
				if(dragging && rowHeight < Math.abs(pressY-dragStartY)) {
					// Moving more than one row away from the press point cancels the tap, e.g. a
					// 31-pixel move with rowHeight 30.
					dragging = false;
				}
			} else if (touchBounds[0] < TouchState.getPointer(0).x && TouchState.getPointer(0).x < touchBounds[2]
					&& touchBounds[1] < TouchState.getPointer(0).y && TouchState.getPointer(0).y < touchBounds[3]) {
				// A finger sliding into the region starts a drag but can never count as a tap.
				dragStartY = (int)TouchState.getPointer(0).y;
				pressY = dragStartY;
				dragging = false;
			}
		} else if (TouchState.getState(0) == TouchAction.UP) {
			if (dragging){
				// タップ
				int row = (scrollOffset + dragStartY - nameY - touchBounds[1]) / rowHeight;
				if (0 <= row
						&& row < PlayerData.getInstance().getGuildMembers().getMembers().size()) {
					ISFramework.notifyTap((int)TouchState.getPointer(0).x, (int)TouchState.getPointer(0).y);
					// Tapping the already selected row confirms it.
					if (selectedRow == row) {
						dragging = false;
						return true;
					} else {
						selectedRow = row;
					}
				}
				dragging = false;
			}
			// Any release ends the drag, so updateScroll starts coasting.
			dragStartY = -1;
		}
		return false;
	}

}
