/*
 * Shows a five-row scrollable list of planter pets under the name of a selected planter item. When
 * "use" is touched, it uses that item and spawns a movable island object tied to the highlighted
 * pet. init loads the layout and must run before the other methods. selectItem picks the item and
 * totals the planter amount, refreshList rebuilds the pet list and sizes the scrollbar, draw
 * renders the rows, and updateTouch handles taps and drags. These methods share items,
 * totalAmount, scrollOffset and highlightIndex. When totalAmount exceeds the number of pets, one
 * extra row labelled empty is added.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.ItemInfo;
import com.galnenia.iruna_alpha.island.ItemInventory;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * プランター用アイテムリスト
 */
public final class PetPlanterItemList {

	/**
	 * Planter pets rebuilt by refreshList from the pet map, in the map's iteration order.
	 */
	private ArrayList<Pet> items;
	/**
	 * Starts as an empty ItemInfo so draw has a name to show; if selectItem finds no matching
	 * serial, the previous value stays.
	 */
	private ItemInfo selected;
	
	private int selectedId;
	private int highlightIndex;
	/**
	 * Sum of getGrade over all planter items, compared with items.size() to decide whether the
	 * extra empty row appears.
	 */
	private int totalAmount;
	private int scrollStartY;
	private int rowHeight;
	private int[] pageCenter;
	/**
	 * Per-row layout boxes; index 0 and 1 are the text origin, and index 3 minus index 1 is the
	 * row height.
	 */
	private int[][] slotPositions;
	private int[] useButtonPosition;

	//resource
	private final String itemListPath = "/ui/island/island_planter_item_list.dat";
		
	private final String[] partFiles = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
	};

	//scroll bar
	private boolean scrollDirty = false;
	/**
	 * Scrollbar knob offset, computed as scrollOffset * 140 / row count.
	 */
	private int scrollBarY = 84;
	/**
	 * Drag distance per row, taken from the vertical gap between the first two hit areas.
	 */
	private int scrollStep = 0;
	private int scrollOffset = 0;

	public PetPlanterItemList() {
		
	}

	public final void init() {
		
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
				itemListPath, partFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
				itemListPath, partFiles[1]);
		
		NativeUImanager.gotoFrame(itemListPath, 1);
				
		// The inner arrays are replaced by getPartsPosition results, so dim[1] only sizes
		// placeholders.
		int[] dim = {5, 4};
		this.slotPositions = new int[dim[0]][dim[1]];
		this.slotPositions[0] = NativeUImanager.getPartsPosition(itemListPath, "itemName0");
		this.slotPositions[1] = NativeUImanager.getPartsPosition(itemListPath, "itemName1");
		this.slotPositions[2] = NativeUImanager.getPartsPosition(itemListPath, "itemName2");
		this.slotPositions[3] = NativeUImanager.getPartsPosition(itemListPath, "itemName3");
		this.slotPositions[4] = NativeUImanager.getPartsPosition(itemListPath, "itemName4");
		this.rowHeight = this.slotPositions[0][3] - this.slotPositions[0][1];
		this.useButtonPosition = NativeUImanager.getPartsPosition(itemListPath, "iw_use_center");

		
		this.pageCenter = NativeUImanager.getPartsPosition(itemListPath, "page_center");
						
		//Init scrollbar
		NativeUImanager.changeScale(itemListPath, "iw_scroll_top", 0, 0);
		NativeUImanager.changeScale(itemListPath, "iw_scroll_end", 0, 0);

		// 　初期化
	 	this.items = new ArrayList<Pet>();
	 	this.selected = new ItemInfo();
		
		int[] hit0 = NativeUImanager.getPartsPosition(itemListPath, "itemHit0");
		int[] hit1 = NativeUImanager.getPartsPosition(itemListPath, "itemHit1");
		// abs keeps the step positive whichever hit area sits higher.
		this.scrollStep = Math.abs(hit1[1] - hit0[1]);
		this.highlightIndex = -1;// 項目のハイライト
		this.scrollBarY = 84;// スクロールバーの位置
		this.scrollOffset = 0;// スクロールの位置	
	}

	/*
	*	選択されたアイテムIDから実態を取得
	*	@param id
	*/
	public final void selectItem(int id) {
		
		this.selectedId = id;
		
		// アイテムデータ読み込み
		Vector<ItemInfo> store = ItemInventory.getInstance().getIslandItems();
		// Each new selection moves the highlight back to the first row.
		this.highlightIndex = 0;
		this.totalAmount = 0;		
			
		for( int i = 0; i < store.size(); i++ ){
			
			ItemInfo item = store.get(i);
			
			PetHouseManager.getInstance();
			// isPlanterItem is static; the getInstance call before it has its result discarded.
			if(PetHouseManager.isPlanterItem(item.getDef())) {
				// For example, two planter items with grades 3 and 2 give totalAmount 5.
				this.totalAmount  += item.getGrade();	
				if(item.getSerial() == this.selectedId ) {
					this.selected  = item;
				}
			}
		}
				
	}

	public final void refreshList() {	
		HashMap<Integer, Pet> list = PetManager.getInstance().getPetMap();
		this.items.clear();
		for (Map.Entry<Integer, Pet> entry : list.entrySet()){
			PetHouseManager.getInstance();
			if(PetHouseManager.isPlanterPet(entry.getValue())) {
				this.items.add(entry.getValue());
			}
		}
		
		int itemSize = this.items.size();
		// Counts the extra empty row so scrolling can reach it.
		if(totalAmount > itemSize) {
			itemSize += 1;
		}
		if (itemSize > 5) {
			// The knob shrinks as rows grow; 10 rows give a scale of 5.0.
			float scaleY = 50.0F / itemSize;
			NativeUImanager.changeScale(itemListPath, "iw_scroll_ber", 1, scaleY);
			// For example, scrollOffset 3 with 10 rows puts the knob at 42.
			this.scrollBarY = this.scrollOffset * 140 / itemSize;
			this.scrollDirty = true;
		} else {		

			// With five or fewer rows, the knob returns to the top, all scrollbar parts are scaled
			// to 0 and the list restarts at the first row.
			NativeUImanager.changePosition(itemListPath, "iw_scroll_ber", 0, 0);
			//Reset scrollbar
			NativeUImanager.changeScale(itemListPath, "iw_scroll_top", 1, 0);
			NativeUImanager.changeScale(itemListPath, "iw_scroll_ber", 1, 0);
			NativeUImanager.changeScale(itemListPath, "iw_scroll_end", 1, 0);
			this.scrollBarY = 0;
			this.scrollOffset = 0;
		}

		// updateTouch only marks the position dirty; the knob is moved here on the next
		// refreshList.
		if (this.scrollDirty) {
			NativeUImanager.changePosition(itemListPath, "iw_scroll_ber", 0, this.scrollBarY);
			this.scrollDirty = false;
		}
	}


	/*
	*	描画
	*/
	public final void draw() {
		
		NativeUImanager.drawSsaOne(itemListPath);
		GlGraphics.setFontSize(this.rowHeight);
		GlGraphics.setDrawColor(0xFFFFFFFF);

		GlGraphics.drawTextCentered(this.selected.getDisplayName(), pageCenter[0], pageCenter[1] );

		// アイテムリスト
		int itemSize = this.items.size();
		if(totalAmount > itemSize) {
			itemSize += 1;
		}

		// Rows past items.size() draw the empty label instead of a pet name.
		int visibleCount = Math.min(5, itemSize);

		for(int i = 0; i < visibleCount; i++ ) {
			// The highlight is an absolute list index, so it is compared with the row's absolute
			// index.
			if(this.highlightIndex == this.scrollOffset + i) {
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF777777);
			}
			if(this.items.size() > this.scrollOffset + i) {
				Pet item = this.items.get(this.scrollOffset + i);
				GlGraphics.drawText(item.getName(), slotPositions[i][0], slotPositions[i][1]);
			} else {
					GlGraphics.drawText(ISFramework.getString("pet_house_empty"), slotPositions[i][0], slotPositions[i][1]);
			}
		}

		// 使うボタン
		GlGraphics.setDrawColor( 0xFFFFFFFF );
		GlGraphics.drawTextCentered( ISFramework.getString("pet_house_use"), this.useButtonPosition[0], this.useButtonPosition[1] );
		
	}

	/*
	*	アイテムリストの更新
	*/
	public final void updateTouch() {

		//アイテムデータ読み込み
		int itemSize = this.items.size();
		if(totalAmount > itemSize) {
			itemSize += 1;
		}

		//判定vectorの取得
		int index;
		// The returned count covers name and event pairs in partNames, hence the step of 2.
		int partNum = NativeUImanager.updateTouchParts(itemListPath);

		String[] parts = NativeUImanager.partNames;
		int[] pos = NativeUImanager.partPositions;
		for (index = 0; index < partNum; index += 2) {
			String hitName = parts[index];
			// partPositions is indexed in parallel, and its entry at index + 1 is read as the
			// touch y.
			String touchEvent = parts[(index + 1)];
			//touch
			if (touchEvent.equals("DOWN")) {
				for (int i = 0; i < 5; i++) {
					if (hitName.equals("itemHit" + i)) {
						//リスト範囲
						if( (this.scrollOffset + i) < itemSize) {
							ISFramework.consumeTouch(index);
							this.highlightIndex = this.scrollOffset + i;
						}						
					}
				}
				if (hitName.equals("scrollAreaHit")) {
					this.scrollStartY = pos[(index + 1)];
				}

				//ある場合のみ
				if (this.highlightIndex != -1) {
					if(hitName.equals("iw_use_hit") ){
						
						// データ更新
						ItemInventory.getInstance().useItem(this.selectedId);
						ISFramework.consumeTouch(index);
						IslandManager2.getInstance().onMenuChoice(1);
						IslandManager2.getInstance().setPhase(1); // to object menu
						IslandDetail.setSelectedTab(2);	

						if(GameConfig.uiType == 1) {					
							NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
						} else {
							NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 3);
						}

						// 選択移動可能アイテムを作成
						int id01 = IslandManager2.getInstance().spawnAtPosition(PlayerAvatar.getInstance().getPosition());

						// ストアに保管
						IslandStore.getStore().setCameraMode(2, id01);
						IslandDetail.setPendingMode(4);
											
						// When the extra empty row is highlighted, the object is placed without a
						// pet status.
						if(this.items.size() > this.highlightIndex) {
							Pet item = this.items.get(this.highlightIndex);						
							IslandManager2.getInstance().getObjectById(id01).setStatus(item.getId());
						}
					}
				}

				//drag
			} else if (touchEvent.equals("MOVE")) {
				if (hitName.equals("scrollAreaHit")) {
					// With step 40 and a drag from y 300 to 215, (300 - 215) / 40 = 2 rows, and
					// the anchor moves to 220, keeping the 5-pixel remainder for the next move.
					int offsetIndex = (this.scrollStartY - pos[(index + 1)]) / this.scrollStep;
					this.scrollStartY -= this.scrollStep * offsetIndex;

					if (offsetIndex != 0) {
						// Clamps to the range 0 to itemSize - 5; with five or fewer rows the upper
						// bound is at most 0, so the offset stays 0.
						int offset = Math.max(Math.min(offsetIndex + this.scrollOffset, itemSize - 5), 0);
						if (this.scrollOffset != offset) {
							this.scrollOffset = offset;

							// Uses the same formula as refreshList, so both place the knob
							// consistently.
							this.scrollBarY = this.scrollOffset * 140 / itemSize;

							this.scrollDirty = true;
						}
					}
				}
			}
		}
	}

}
