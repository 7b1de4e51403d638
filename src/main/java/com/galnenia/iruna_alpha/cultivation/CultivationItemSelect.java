/*
 * Drives the island cultivation screen, where the player confirms planting, picks a seed and then
 * a fertilizer, confirms both, and waits for the server's reply. The owner calls init once, then
 * update, draw, handleInput and goBack as frames and input arrive, and each of these branches on
 * the shared state field. Any step requests a transition by writing nextState, and update applies
 * it at the start of the next frame, running the new state's entry work (camera move, list load,
 * dialog text, layout frame). The seed list (state 3) and the fertilizer pages (state 4) share
 * items, selectedIndex and the scroll fields. The values chosen there feed the confirmation (5),
 * the falling particle animation (6) and the send-and-poll step (7), which ends in a success (9)
 * or failure (8) dialog.
 */
package com.galnenia.iruna_alpha.cultivation;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class CultivationItemSelect {
	/**
	 * Two arrow animations shown beside the fertilizer page title; update advances both every
	 * frame, and draw loads, positions and draws them in state 4.
	 */
	private static final String[] arrowAnimeFiles = new String[] {
			"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };

	/**
	 * Parts file and bitmap file that init attaches to the main layout.
	 */
	private static final String[] partsFiles = new String[] {
			"/ui/parts01.dat", "/ui/parts_icon01.dat" };

	/**
	 * Files attached to each arrow animation; draw uses entries 0 and 2.
	 */
	private static final String[] allPartsFiles = new String[] {
			"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };

	// category flags of the fertilizer pages
	private static final int[] powersOf16 = new int[] { 0x1, 0x10, 0x100, 0x1000, 0x10000, 0x100000 };

	private static int COLOR_WHITE = 0xFFFFFFFF;

	private static int COLOR_BLACK = 0xFF000000;

	private static int COLOR_GRAY = 0xFF808080;

	/**
	 * Number of attribute rows: one neutral row and six element rows, going by the attribute
	 * strings draw uses. It sizes attributeBonuses and the per-row position arrays.
	 */
	private static int ATTRIBUTE_COUNT = 7;

	/**
	 * Particle colours cycle white, black, gray by index modulo 3, so of the eight particles,
	 * indices 0, 3 and 6 are white.
	 */
	private static int[] particleColors = { COLOR_WHITE, COLOR_BLACK, COLOR_GRAY };

	/**
	 * Countdown for the server reply in state 7, reduced by the frame delta on each frame the
	 * reply check is nonzero; init sets it to 5000, and it is set to 5000 again after it expires.
	 */
	private int timeout;

	/**
	 * List size the scroll bar was last sized for. update resizes the bar whenever the current
	 * size differs, and page changes set this to 0 to force that.
	 */
	int lastListCount;

	/**
	 * Frees the main layout that init loads; being static, it needs no instance.
	 */
	public static void releaseAssets() {
		NativeUImanager
				.deleteSsaFile("/ui/island/island_cultivation_item_select.dat");
	}

	/**
	 * Current step, from 0 before the first update up to 9. Only update changes it, by copying
	 * nextState after running the entry work.
	 */
	private int state;

	/**
	 * Y position the particles fall to in state 6; init sets it to four fifths of the view height,
	 * e.g. 384 for a 480-pixel view.
	 */
	private int slideTarget;

	/**
	 * Index in items of the first of the five visible rows; the drag handlers keep it between 0
	 * and items.size() - 5.
	 */
	int scrollOffset;

	/**
	 * Touch y where the drag's unconsumed movement starts. Each whole row scrolled is subtracted,
	 * so leftover pixels carry into the next MOVE.
	 */
	private int scrollDragY;

	/**
	 * Pixel distance between the first two row hit areas, measured whenever draw runs in state 3
	 * or 4. The drag handlers divide by it, so draw must have run in one of those states before a
	 * drag is handled.
	 */
	private int rowPitch = 0;

	/**
	 * Y offset of the scroll thumb, 140 * scrollOffset / list size; update pushes it to the layout
	 * when scrollBarDirty is set.
	 */
	int scrollBarY = 84;

	/**
	 * Set whenever scrollBarY changes; update applies the new position once and clears it.
	 */
	boolean scrollBarDirty = false;

	/**
	 * Text row height taken from the first name slot's bounds in draw; the font size set at the
	 * top of draw uses the value from the previous draw.
	 */
	private int lineHeight;

	public int getState() {
		return state;
	}

	/**
	 * Layout frame for the current step: 0 before the lists and while sending, 1 for the seed
	 * list, 2 or 4 for the fertilizer list without or with the status flag, and 3 for the
	 * confirmation.
	 */
	private int frameIndex;

	/**
	 * Requested step. Any method may write it, but it only takes effect at the start of the next
	 * update.
	 */
	private int nextState;

	/**
	 * Fertilizer page, 0 to 5. It indexes both powersOf16 and the page titles, and it wraps around
	 * at both ends.
	 */
	private int categoryIndex;

	/**
	 * Dialog that is reset on every transition and filled in states 1, 5, 8 and 9.
	 */
	private MessageDialog messageWindow;

	/**
	 * Rows of the current list: special items in state 3, usable items for the current page flag
	 * in state 4. It is replaced, not edited, when the list changes.
	 */
	Vector<Item> items = new Vector<Item>();

	/**
	 * Index into items of the chosen row, or -1 when no row is chosen; it is cleared whenever the
	 * list is replaced.
	 */
	private int selectedIndex;

	/**
	 * 0 shows the selected item's comments in the description area; any other value shows its info
	 * lines.
	 */
	private int descMode;

	/**
	 * Quads that fall together in state 6; init places them and update moves them.
	 */
	private ColorQuad[] particles = new ColorQuad[8];

	/**
	 * Current y of the falling particles in state 6, raised by 20 per frame.
	 */
	private int slideOffset = 0;

	/**
	 * Name, getSeed value and id of the seed taken in state 3. They are shown in the confirmation,
	 * written to the plant and the planter object, and sent along with the fertilizer value.
	 */
	private String selectedSeedName;

	private int selectedSeedCount;

	private int selectedSeedId;

	/**
	 * Name and getSeed value of the fertilizer taken in state 4.
	 */
	private String selectedFertilizerName;

	private int selectedFertilizerCount;
	
	/**
	 * Per-row bonus preview for the selected fertilizer: recomputed by update in state 4, zeroed
	 * on page changes and by init, and drawn in the attribute panel.
	 */
	int[] attributeBonuses = new int[ATTRIBUTE_COUNT];

	/**
	 * Handles the state 4 touches. updateTouchParts fills partNames with name/action pairs, and
	 * the touch y sits in partPositions at the action's index, so the loop steps by 2.
	 */
	private void handleTouchEvents() {
		int j = NativeUImanager
				.updateTouchParts("/ui/island/island_cultivation_item_select.dat");
		// Set when either arrow turns the page, so the list reset below runs once.
		boolean dirty = false;
		for (int i = 0; i < j; i += 2) {
			String section = NativeUImanager.partNames[i];
			if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
				if (state == 4) {
					if (section.equals("anime_hit1")) {
						dirty = true;
						ISFramework.consumeTouch(i);
						
						for (int attr = 0; attr < CultivationItemSelect.ATTRIBUTE_COUNT; attr++) {
							attributeBonuses[attr] = 0;
						}
						
						// Next page, wrapping from 5 back to 0.
						if (categoryIndex < powersOf16.length - 1) {
							categoryIndex++;
						} else {
							categoryIndex = 0;
						}

					} else if (section.equals("anime_hit0")) {
						dirty = true;
						ISFramework.consumeTouch(i);
					
						for (int attr = 0; attr < CultivationItemSelect.ATTRIBUTE_COUNT; attr++) {
							attributeBonuses[attr] = 0;
						}
						
						// Previous page, wrapping from 0 back to 5.
						if (categoryIndex > 0) {
							categoryIndex--;
						} else {
							categoryIndex = powersOf16.length - 1;
						}
					}
					
					if (dirty) {
						
						// A new page brings a new list, so the selection, offset and scroll bar
						// are cleared. Setting lastListCount to 0 makes update resize the bar for
						// a nonempty new list.
						selectedIndex = -1;
						scrollOffset = 0;
						items = ItemInventory.getInstance().getUsableItems(
								powersOf16[categoryIndex]);
						NativeUImanager
								.changePosition(
										"/ui/island/island_cultivation_item_select.dat",
										"iw_scroll_ber", 0, 0);
						NativeUImanager.changeScale(
								"/ui/island/island_cultivation_item_select.dat",
								"iw_scroll_top", 1.0F, 0.0F);
						NativeUImanager.changeScale(
								"/ui/island/island_cultivation_item_select.dat",
								"iw_scroll_ber", 1.0F, 0.0F);
						NativeUImanager.changeScale(
								"/ui/island/island_cultivation_item_select.dat",
								"iw_scroll_end", 1.0F, 0.0F);
						lastListCount = 0;
						scrollBarY = 0;
					}
				}

				// Rows 1 to 5 map to scrollOffset + row - 1, and touches past the list end are
				// ignored. For example, row 4 with 7 items at offset 0 selects index 3, but row 5
				// with 3 items does nothing.
				for (int k = 1; k < 6; k++) {
					if (section.equals("item" + k + "_hit")
							&& (k - 1 + scrollOffset < items.size())) {
						ISFramework.consumeTouch(i);
						selectedIndex = (k - 1 + scrollOffset);
					}
				}

				// A press in the scroll area records where the drag starts, for the MOVE branch.
				if (section.equals("scrollarea_hit")) {
					scrollDragY = NativeUImanager.partPositions[(i + 1)];
				}

				if ((selectedIndex != -1)
						&& (section.equals("iw_use_hit"))) {
					// Returning here also leaves the rest of this frame's touches unhandled.
					if ((items.get(selectedIndex).isFixedStats())) {
						// item cannot be used
						return;
					}

					// draw dims the Use label under this condition and the one above.
					if (selectedSeedId == items.get(selectedIndex).getItemId()
							&& (items.get(selectedIndex).getCount() == 1)) {
						// the only copy of the chosen seed cannot also be used here
						return;
					}

					ISFramework.consumeTouch(i);
					scrollOffset = 0;
					if (state == 4) {
						selectedFertilizerName = items.get(selectedIndex)
								.getNameWithRefine();
						selectedFertilizerCount = items.get(selectedIndex)
								.getSeed();
						// continue keeps handling later touches from the same frame; state 5
						// begins on the next update.
						nextState = 5;
						continue;
					}
				}

			} else if ((NativeUImanager.partNames[(i + 1)].equals("MOVE"))
					&& (section.equals("scrollarea_hit"))
					&& (items.size() != 0)) {
				// Whole rows dragged, e.g. start y 200, touch 150 and pitch 20 give (200-150)/20 =
				// 2 rows. scrollDragY then becomes 160, so the 10-pixel remainder carries over.
				int scroll = (scrollDragY - NativeUImanager.partPositions[(i + 1)])
						/ rowPitch;
				scrollDragY -= scroll * rowPitch;
				if (scroll != 0 && scrollOffset != scrollOffset + scroll) {
					// Clamped to [0, size-5]. With 8 items at offset 2, a scroll of 2 gives
					// min(4,3) = 3, and with fewer than five items the max pins it at 0.
					int newOffset = Math.max(
							Math.min(scroll + scrollOffset, items.size() - 5),
							0);
					if (scrollOffset != newOffset) {
						scrollOffset = newOffset;
						// E.g. offset 3 of 8 items gives 140*3/8 = 52.
						scrollBarY = 140 * scrollOffset / items.size();
						scrollBarDirty = true;
					}
				}
			}
		}
	}

	/**
	 * Resets the screen to its first step. State 0 with nextState 1 makes the next update show the
	 * start confirmation. It also loads the main layout, hides the scroll bar parts with a
	 * vertical scale of 0, and builds the dialog and the particles.
	 */
	public final void init() {
		this.timeout = 5000;
		this.frameIndex = 0;
		this.state = 0;
		this.nextState = 1;

		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
								"/ui/island/island_cultivation_item_select.dat", partsFiles[0],
								1.0F);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
								"/ui/island/island_cultivation_item_select.dat", partsFiles[1]);
		NativeUImanager
				.gotoFrame(
						"/ui/island/island_cultivation_item_select.dat",
						this.frameIndex);

		this.categoryIndex = 0;
		this.selectedIndex = -1;
		this.lastListCount = 0;
		this.scrollBarY = 84;
		this.scrollOffset = 0;
		NativeUImanager.changeScale(
				"/ui/island/island_cultivation_item_select.dat", "iw_scroll_top",
				1.0F, 0.0F);
		NativeUImanager.changeScale(
				"/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber",
				1.0F, 0.0F);
		NativeUImanager.changeScale(
				"/ui/island/island_cultivation_item_select.dat", "iw_scroll_end",
				1.0F, 0.0F);

		this.messageWindow = new MessageDialog();
		this.messageWindow.reset();
		this.messageWindow.prepare();

		// The particles are placed around the view centre.
		int centerX = GlGraphics.getViewWidth() / 2, centerY = GlGraphics
				.getViewHeight() / 2;

		for (int i = 0; i < particles.length; i++) {
			// Random offsets in [-80, 80) for x and [-50, 50) for y from the centre.
			int x = (int) ((Math.random() - 0.5) * 160), y = (int) ((Math
					.random() - 0.5) * 100);
			particles[i] = new ColorQuad(x + centerX, y + centerY, 30, 20);
			particles[i].setSize(10, 10);
			int colorIndex = i % 3;
			particles[i].setColors(particleColors[colorIndex],
					particleColors[colorIndex], particleColors[colorIndex],
					particleColors[colorIndex]);
			particles[i].setCornerSize(45);
		}
		slideOffset = 0;
		// Four fifths of the view height; state 6 sends the request once slideOffset passes it.
		slideTarget = GlGraphics.getViewHeight()
				- GlGraphics.getViewHeight() / 5;
		
		for (int attr = 0; attr < CultivationItemSelect.ATTRIBUTE_COUNT; attr++) {
			attributeBonuses[attr] = 0;
		}
	}

	/**
	 * Runs one frame in three phases. First it applies a pending transition with its entry work,
	 * then it runs the current state's logic. It then resizes and moves the scroll bar and finally
	 * handles the exit answers of the dialog states. Because transitions are applied first, a
	 * nextState written during a frame takes effect at the start of the following update.
	 */
	public final void update() {
		NativeUImanager.addAnimTime(arrowAnimeFiles[0], (int) FrameClock
				.getFrameDelta());
		NativeUImanager.addAnimTime(arrowAnimeFiles[1], (int) FrameClock
				.getFrameDelta());

		if (nextState != state) {
			switch (nextState) {
			case 0:
			default:
				break;
			case 1:
				break;
			case 2:
				// The camera moves from 5 cells to 3 cells in front of the menu cell, lowering as
				// it goes, while looking at a point 1.2 cells ahead, 1.75 above the cell's terrain
				// height.
				int x = IslandManager.getInstance().getMenuX();
				int y = IslandManager.getInstance().getMenuY();
				float height = IslandManager.getInstance().getTexture()
						.getHeightAtCell(x, y, true) + 1.75F;
				Vector3 focus = new Vector3(x + .5F, height, y + 1.2F);
				Vector3 startPos = new Vector3(x + .5F, 3.15F + height,
						y + 5);
				Vector3 endPos = new Vector3(x + .5F, height + 0.65F, y + 3);
				// Locks the camera for the whole selection. The exits from states 3, 8 and 9
				// release it. The state 1 exit needs no release, since the lock is only set on
				// entering state 2.
				IslandStore.getStore().setFixedView(true);
				IslandStore.getStore().startTransition(startPos, endPos, focus,
						focus, 8);
				break;
			case 3:
				this.frameIndex = 1;
				// The seed list is drawn from the special items.
				items = ItemInventory.getInstance().getSpecialItems();
				
				
				break;
			case 4:

				// The status flag picks the layout that has the attribute panel; draw shows the
				// panel under the same flag.
				if (PlayerAvatar.getInstance().hasStatusFlag()) {
					this.frameIndex = 4;
				} else {
					this.frameIndex = 2;
				}

				// Loads the list for the current page; when entered from state 5's "no",
				// categoryIndex is kept, so the same page reopens.
				items = ItemInventory.getInstance().getUsableItems(
						powersOf16[categoryIndex]);
				break;
			case 5:
				this.frameIndex = 3;
				break;
			case 6:
				this.frameIndex = 0;
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				break;
			}

			// Every transition resets and re-prepares the dialog, and only states 1, 5, 8 and 9
			// then fill it with text.
			this.messageWindow.reset();
			this.messageWindow.prepare();

			if (nextState == 1) {
				this.messageWindow.show(
						new String[] {
								"",
								ISFramework.getString("cultivation_start_check1"),
								ISFramework.getString("cultivation_start_check2") },
						ISFramework.getString("yes"), ISFramework.getString("no"));
			} else if (nextState == 5) {
				this.messageWindow.show(new String[] {"",
						ISFramework.getString("cultivation_last_check1"),
						ISFramework.getString("cultivation_last_check2") },
						ISFramework.getString("yes"), ISFramework.getString("no"));
			} else if (nextState == 9) {
				this.messageWindow.show(new String[] {
						"", ISFramework.getString("cultivation_seed_end") },
						ISFramework.getString("ok"));
			} else if (nextState == 8) {
				this.messageWindow.show(new String[] {
						"", ISFramework.getString("cultivation_com_fail") },
						ISFramework.getString("ok"));
			}

			// The layout frame only changes here; a state whose entry case sets no frameIndex
			// keeps the previous one.
			NativeUImanager
					.gotoFrame(
							"/ui/island/island_cultivation_item_select.dat",
							this.frameIndex);
			this.state = nextState;
		}

		switch (state) {
		case 1:
			// Answer 0 proceeds to the camera move; answer 1 is handled in the exit switch at the
			// end of update.
			if (messageWindow.isAnswered() && messageWindow.getAnswer() == 0) {
				nextState = 2;
			}
			messageWindow.update();
			break;
		case 2:
			// State 2 lasts one frame, just long enough to start the camera transition.
			nextState = 3;
			break;
		case 3:
			break;
		case 4:
			// preview the attribute bonuses of the selected fertilizer
			if (!(selectedIndex == -1)
					&& (PlayerAvatar.getInstance().hasStatusFlag())) {
				ItemData data = NativeConnection.getItem(items.get(
						selectedIndex).getItemId());
				// Each row is zeroed first, so the preview reflects only the currently selected
				// item.
				for (int attr = 0; attr < CultivationItemSelect.ATTRIBUTE_COUNT; attr++) {
					attributeBonuses[attr] = 0;
					
					// These two type ids give flat bonuses: 8 for row 0 and 9 for the others, or 4
					// for every row.
					if (data.typeId == 0x2459) {
						if (attr == 0) {
							attributeBonuses[attr] += 8;
						} else {
							attributeBonuses[attr] += 9;
						}
					} else if (data.typeId == 0x245A) {
						attributeBonuses[attr] += 4;
					} else {
						if (attr == 0) {
							// Row 0 reads bits 24-27 of both stats words. Each += truncates to
							// int, so a statsA nibble of 5 gives 10, and a statsB nibble of 4 adds
							// 0.8, which leaves 10.
							attributeBonuses[attr] += ((data.statsA >> 24) & 0xF) * 2.0f;
							attributeBonuses[attr] += ((data.statsB >> 24) & 0xF) * 0.2f;
						} else {
							// Row n reads nibble n-1 of each word. For example, nibbles 3 and 2
							// give 0+7.2 → 7, then 7+1.6 → 8.
							attributeBonuses[attr] += ((data.statsA >> ((attr - 1) * 4)) & 0xF) * 2.4f;
							attributeBonuses[attr] += ((data.statsB >> ((attr - 1) * 4)) & 0xF) * 0.8f;
						}
					}
				}
			}
			break;
		case 5:
			// On "yes", the chosen seed is written to the target object and to the plant in the
			// target slot before the animation starts.
			if (messageWindow.isAnswered() && messageWindow.getAnswer() == 0) {
				int slotIndex = CultivationManager.getInstance()
						.getTargetSlot();
				IslandManager2.getInstance()
						.getObjectById(
								CultivationManager.getInstance().getTargetId())
						.setItemId(selectedSeedId);
				CultivationManager.getInstance().findPlant(slotIndex)
						.setPlantId(selectedSeedId);
				CultivationManager.getInstance().findPlant(slotIndex)
						.setName(selectedSeedName);
				nextState = 6;
			} else if (messageWindow.isAnswered()
					&& messageWindow.getAnswer() == 1) {
				// On "no", the flow returns to the seed list with the selection and offset
				// cleared.
				selectedIndex = -1;
				scrollOffset = 0;
				nextState = 3;
			}
			messageWindow.update();
			break;
		case 6:
			// All particles share this y. With a target of 384 they are drawn at 380 on frame 19;
			// on frame 20 the y is 400, so they move off screen and the request is sent in the
			// same frame.
			slideOffset += 20;
			for (int i = 0; i < particles.length; i++) {
				if (slideOffset < slideTarget) {
					this.particles[i].setPosition(particles[i].getX(),
							slideOffset);
				} else {
					this.particles[i].setPosition(-20, -20);
				}
			}
			if (slideOffset > slideTarget) {
				NativeConnection.sendSeeds(CultivationManager.getInstance()
						.getTargetId(), selectedSeedCount,
						selectedFertilizerCount);
				nextState = 7;
			}
			break;
		case 7:
			// A zero result ends this frame's polling. Only netState 1 moves on to the success
			// dialog; any other netState keeps waiting without running the timeout.
			if (NativeConnection
					.getCultivationNetState(CultivationManager.getInstance()
							.getNetState()) == 0) {
				if (CultivationManager.getInstance().getNetState() == 1) {
					nextState = 9;
					// Cultivation data is reloaded only when a plant exists in the target slot.
					if (CultivationManager.getInstance().findPlant(
							CultivationManager.getInstance().getTargetSlot()) != null) {
						CultivationManager.getInstance().loadCultivationData();
						IslandManager2.getInstance().showCultivationState();
					}

					IslandManager2.getInstance();
					IslandManager2.syncIsland();
					// The planter is now keyed by the seed (setItemId above): its record is read again.
					CultivationManager.getInstance().loadPlanters();
				}
				break;
			}
			// The countdown runs only while the check is nonzero. With a delta of 16 per frame,
			// 5000 expires after 313 frames; the net state is then cleared and the failure dialog
			// follows.
			timeout -= FrameClock.getFrameDelta();
			if (timeout <= 0.0F) {
				nextState = 8;
				NativeConnection.setCultivationNetState(0,
						CultivationManager.getInstance().getNetState());
				timeout = 5000;
			}
			break;
		case 8:
			messageWindow.update();
			break;
		case 9:
			messageWindow.update();
			break;
		}

		// Outside the two list states the count is 0, so leaving a list hides the bar once.
		int itemCount = 0;
		if (state == 3) {
			itemCount = items.size();
		} else if (state == 4) {
			itemCount = items.size();
		}

		if (itemCount != lastListCount) {
			if (itemCount > 5) {
				// The thumb scale shrinks with the list, e.g. 10 items give 5.0 and 25 items give
				// 2.0.
				float scale = 50.0F / itemCount;
				if (scrollOffset > 0) {
					// Any change in size moves the offset back one row. For example, 8 items at
					// offset 3 dropping to 7 leaves offset 2, the new maximum.
					scrollOffset--;
				}
				NativeUImanager.changeScale(
						"/ui/island/island_cultivation_item_select.dat",
						"iw_scroll_ber", 1.0F, scale);
				scrollBarY = 140 * scrollOffset / itemCount;
				lastListCount = itemCount;
				scrollBarDirty = true;
			} else {
				// Five or fewer items fit without scrolling, so the bar parts are hidden and the
				// offset is cleared.
				NativeUImanager.changePosition(
						"/ui/island/island_cultivation_item_select.dat",
						"iw_scroll_ber", 0, 0);
				NativeUImanager.changeScale(
						"/ui/island/island_cultivation_item_select.dat",
						"iw_scroll_top", 1.0F, 0.0F);
				NativeUImanager.changeScale(
						"/ui/island/island_cultivation_item_select.dat",
						"iw_scroll_ber", 1.0F, 0.0F);
				NativeUImanager.changeScale(
						"/ui/island/island_cultivation_item_select.dat",
						"iw_scroll_end", 1.0F, 0.0F);
				scrollBarY = 0;
				scrollOffset = 0;
				lastListCount = itemCount;
			}

		}

		if (scrollBarDirty) {
			NativeUImanager.changePosition(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_ber", 0, scrollBarY);
			scrollBarDirty = false;
		}

		// Exits back to the cultivation plate screen. State 1 exits on its "no" answer, and states
		// 8 and 9 exit on their only button.
		switch (state) {
		default:
			break;
		case 1:
			if (messageWindow.isAnswered() && messageWindow.getAnswer() == 1) {
				IslandManager2
						.getInstance()
						.getObjectById(
								CultivationManager.getInstance().getTargetId())
						.markChanged();
				IslandStore.getStore().setCameraMode(6, -1);
				CultivationPlateScreen.setState(0);
			}
			break;
		case 8:
		case 9:
			if (messageWindow.isAnswered() && messageWindow.getAnswer() == 0) {
				IslandStore.getStore().setFixedView(false);
				IslandManager2
						.getInstance()
						.getObjectById(
								CultivationManager.getInstance().getTargetId())
						.markChanged();
				IslandStore.getStore().setCameraMode(6, -1);
				CultivationPlateScreen.setState(0);
			}
			break;
		}
	}

	/**
	 * Draws the current step. For states 3 and up it draws the layout first and sets white text at
	 * lineHeight as the default. States 3 and 4 also measure rowPitch and lineHeight here, which
	 * the touch handlers and the next frame's font size rely on.
	 */
	public final void draw() {
		if (state > 2) {
			NativeUImanager
					.drawSsaOne("/ui/island/island_cultivation_item_select.dat");
			GlGraphics.setDrawColor(COLOR_WHITE);
			GlGraphics.setFontSize(lineHeight);
		}
		switch (state) {
		case 1:
			messageWindow.draw();
			break;
		case 3:
			int selectY = 0;
			int bottomY = 0;

			int itemPos[] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item1_hit");
			selectY = itemPos[1];
			itemPos = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item2_hit");
			bottomY = itemPos[1];
			// The row pitch is the vertical gap between the first two row hit areas.
			rowPitch = Math.abs(bottomY - selectY);
			String lines[];

			int categoryPosition[] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"str_center0");
			int POPQ_pos[] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"page_center");

			// Slots 0-9 hold a name/quantity pair per visible row, 10 the description, 11-13 the
			// count parts and 14 the Use button centre. In each slot, index 2 serves as the right
			// edge, and 3 minus 1 as the height.
			int position[][] = new int[15][4];

			position[0] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item1_name_str");
			position[1] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item1_qty_str");
			position[2] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item2_name_str");
			position[3] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item2_qty_str");
			position[4] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item3_name_str");
			position[5] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item3_qty_str");
			position[6] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item4_name_str");
			position[7] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item4_qty_str");
			position[8] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item5_name_str");
			position[9] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item5_qty_str");

			position[10] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_desc_str");

			position[11] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_num");
			position[12] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
			position[13] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_max");

			position[14] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_use_center");

			int lneHeight = position[0][3] - position[0][1];
			lineHeight = lneHeight;

			GlGraphics.drawTextCentered(ISFramework.getString("cultivaiton_select_seed"),
					categoryPosition[0], categoryPosition[1]);

			GlGraphics.drawTextCentered(
					ISFramework.getString("cultivaiton_topic_seed"),
					POPQ_pos[0], POPQ_pos[1]);
			
			int listCount = items.size();
			// Draws at most five rows, starting at scrollOffset and stopping at the list end.
			for (int i = 0; (i + scrollOffset < listCount) && (i < 5); i++) {
				Item item = items.get(i + scrollOffset);

				GlGraphics.setDrawColor(0xFF9C9494);
				if (selectedIndex == i + scrollOffset) {
					int textPos[] = NativeUImanager
							.getPartsPosition(
									"/ui/island/island_cultivation_item_select.dat",
									"iw_desc_str");

					if (descMode == 0) {
						lines = items.get(i + scrollOffset).getComments();
					} else {
						lines = items.get(i + scrollOffset).getInfoLines();
					}

					GlGraphics.setDrawColor(COLOR_WHITE);

					for (int j = 0; j < lines.length; j++) {
						int textLeft = j % 2 == 0 ? textPos[0] : (int) (textPos[2]
								- GlGraphics.measureText(lines[j]));
						GlGraphics.drawText(lines[j], textLeft, textPos[1] + (j
								/ 2 * lneHeight));
					}
					GlGraphics.setDrawColor(COLOR_WHITE);
				}
				item.drawItem(position[i * 2][0], position[i * 2][1]);
				// The count is right-aligned in five columns, e.g. 42 becomes "   42".
				GlGraphics.drawTextCentered(String.format("%1$5d", new Object[] { Integer
						.valueOf(item.getCount()) }), position[i * 2 + 1][0],
						position[i * 2 + 1][1]);
			}

			// The Use label is dimmed when no row is selected or the selected item has fixed
			// stats, the same cases in which handleInput refuses it.
			if (!(selectedIndex == -1)) {
				GlGraphics.setDrawColor(COLOR_WHITE);

				if ((items.get(selectedIndex).isFixedStats())) {
					GlGraphics.setDrawColor(0xFF777777);
				}

			} else {
				GlGraphics.setDrawColor(0xFF777777);
			}

			GlGraphics.drawTextCentered(
					ISFramework.getString("use"), position[14][0], position[14][1]);
			GlGraphics.setDrawColor(COLOR_WHITE);

			position[11] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_num");
			position[12] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
			position[13] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_max");
			break;
		case 4:
			int pos[] = null;
			int bottom[] = null;

			pos = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item1_hit");
			selectY = pos[1];
			bottom = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item2_hit");
			rowPitch = Math.abs(bottom[1] - selectY);

			categoryPosition = NativeUImanager
					.getPartsPosition(
							"/ui/island/island_cultivation_item_select.dat",
							"str_center0");
			POPQ_pos = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"page_center");

			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
					arrowAnimeFiles[0], allPartsFiles[0], 2.0F);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					arrowAnimeFiles[0], allPartsFiles[2]);
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
					arrowAnimeFiles[1], allPartsFiles[0], 2.0F);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
					arrowAnimeFiles[1], allPartsFiles[2]);
			int animePos[] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"anime_pos0");
			// Layout positions are scaled from the base size to 480×320, e.g. x 800 on a 960-wide
			// base becomes 400.
			NativeUImanager.setPosition(arrowAnimeFiles[0], animePos[0]
					* 480 / GlGraphics.getBaseWidth(),
					animePos[1] * 320 / GlGraphics.getBaseHeight());
			animePos = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"anime_pos1");
			NativeUImanager.setPosition(arrowAnimeFiles[1], animePos[0]
					* 480 / GlGraphics.getBaseWidth(),
					animePos[1] * 320 / GlGraphics.getBaseHeight());

			position = new int[15][4];
			position[0] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item1_name_str");
			position[1] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item1_qty_str");
			position[2] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item2_name_str");
			position[3] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item2_qty_str");
			position[4] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item3_name_str");
			position[5] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item3_qty_str");
			position[6] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item4_name_str");
			position[7] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item4_qty_str");
			position[8] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item5_name_str");
			position[9] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"item5_qty_str");

			position[10] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_desc_str");

			position[11] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_num");
			position[12] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
			position[13] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_item_max");
			
			position[14] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat", "iw_use_center");

			lneHeight = position[0][3] - position[0][1];
			lineHeight = lneHeight;

			GlGraphics.drawTextCentered(
					ISFramework.getString("cultivaiton_select_fertilizer"),
					categoryPosition[0], categoryPosition[1]);
			
			NativeUImanager.drawSsaOne(arrowAnimeFiles[0]);
			NativeUImanager.drawSsaOne(arrowAnimeFiles[1]);

			// The page title is picked by categoryIndex from six strings, one per powersOf16 flag.
			GlGraphics
					.drawTextCentered(
							new String[] {
									ISFramework.getString("cultivaiton_topic_meat"),
									ISFramework.getString("cultivaiton_topic_fish"),
									ISFramework
											.getString("cultivaiton_topic_vegetable"),
									ISFramework.getString("cultivaiton_topic_drink"),
									ISFramework.getString("cultivaiton_topic_mineral"),
									ISFramework
											.getString("cultivaiton_fertilizer_wonder") }[categoryIndex],
							POPQ_pos[0], POPQ_pos[1]);
			listCount = items.size();
			for (int i = 0; (i + scrollOffset < listCount) && (i < 5); i++) {
				Item item = items.get(i + scrollOffset);

				GlGraphics.setDrawColor(0xFF9C9494);
				if (selectedIndex == i + scrollOffset) {
					int textPos[] = NativeUImanager
							.getPartsPosition(
									"/ui/island/island_cultivation_item_select.dat",
									"iw_desc_str");
					String[] _lines = null;

					if (descMode == 0) {
						_lines = items.get(i + scrollOffset).getComments();
					} else {
						_lines = items.get(i + scrollOffset).getInfoLines();
					}

					GlGraphics.setDrawColor(COLOR_WHITE);

					for (int j = 0; j < _lines.length; j++) {
						int textLeft = j % 2 == 0 ? textPos[0] : (int) (textPos[2]
								- GlGraphics.measureText(_lines[j]));
						GlGraphics.drawText(_lines[j], textLeft, textPos[1] + (j
								/ 2 * lneHeight));
					}
					GlGraphics.setDrawColor(COLOR_WHITE);
				}
				item.drawItem(position[i * 2][0], position[i * 2][1]);
				GlGraphics.drawTextCentered(String.format("%1$5d", new Object[] { Integer
						.valueOf(item.getCount()) }), position[i * 2 + 1][0],
						position[i * 2 + 1][1]);
			}

			if (!(selectedIndex == -1)) {
				GlGraphics.setDrawColor(COLOR_WHITE);

				// The label is dimmed under the same conditions in which handleTouchEvents refuses
				// the use.
				if (!(selectedSeedId != items.get(selectedIndex).getItemId()
						|| (items.get(selectedIndex).getCount() != 1))) {
					GlGraphics.setDrawColor(0xFF777777);
				}

				if ((items.get(selectedIndex).isFixedStats())) {
					GlGraphics.setDrawColor(0xFF777777);
				}

			} else {
				GlGraphics.setDrawColor(0xFF777777);
			}

			GlGraphics.drawTextCentered(
					ISFramework.getString("use"), position[14][0], position[14][1]);
			
			
			
			// Attribute panel: per row, a coloured name, a full-width colon and the bonus from
			// attributeBonuses.
			if ((PlayerAvatar.getInstance().hasStatusFlag())) {
				int categories[] = NativeUImanager.getPartsPosition(
						"/ui/island/island_cultivation_item_select.dat",
						"attribute_center");
				
				int[][] attr_pos_x = new int[CultivationItemSelect.ATTRIBUTE_COUNT][4];
				int[][] colon_pos_x = new int[CultivationItemSelect.ATTRIBUTE_COUNT][4];
				int[][] stat_pos_x = new int[CultivationItemSelect.ATTRIBUTE_COUNT][4];
				
				for (int j = 0; j < attr_pos_x.length; j++) {
					attr_pos_x[j] = NativeUImanager.getPartsPosition(
							"/ui/island/island_cultivation_item_select.dat",
							"name_center" + j);
					colon_pos_x[j] = NativeUImanager.getPartsPosition(
							"/ui/island/island_cultivation_item_select.dat",
							"colon" + j);
					stat_pos_x[j] = NativeUImanager.getPartsPosition(
							"/ui/island/island_cultivation_item_select.dat",
							"attributeNum" + j);
				}

				GlGraphics.setDrawColor(COLOR_WHITE);
				GlGraphics
						.drawTextCentered(ISFramework.getString("attribute_fertilizer"),
								categories[0], categories[1]);

				GlGraphics.setDrawColor(COLOR_GRAY);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_nothing"),
						attr_pos_x[0][0], attr_pos_x[0][1]);
				GlGraphics.setDrawColor(0xFFFF3200);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_fire"),
						attr_pos_x[1][0], attr_pos_x[1][1]);
				GlGraphics.setDrawColor(0xFF00C8FA);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_water"),
						attr_pos_x[2][0], attr_pos_x[2][1]);
				GlGraphics.setDrawColor(0xFF82FA00);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_wind"),
						attr_pos_x[3][0], attr_pos_x[3][1]);
				GlGraphics.setDrawColor(0xFFFAF000);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_ground"),
						attr_pos_x[4][0], attr_pos_x[4][1]);
				GlGraphics.setDrawColor(0xFFF0F0F0);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_light"),
						attr_pos_x[5][0], attr_pos_x[5][1]);
				GlGraphics.setDrawColor(0xFF64008C);
				GlGraphics.drawTextCentered(ISFramework.getString("attribute_dark"),
						attr_pos_x[6][0], attr_pos_x[6][1]);
				GlGraphics.setDrawColor(COLOR_WHITE);
				for (int j = 0; j < colon_pos_x.length; j++) {
					GlGraphics.drawText("\uff1a", colon_pos_x[j][0], colon_pos_x[j][1]);
					
					// Positive bonuses are drawn in red with a plus sign and padded to four
					// characters, e.g. 8 becomes "  +8".
					if (attributeBonuses[j] > 0) {
						GlGraphics.setDrawColor(0xFFFF0000);
						GlGraphics.drawText(String.format("%4s", new Object[] { "+" + Integer.toString(attributeBonuses[j]) }),
								stat_pos_x[j][0],
								stat_pos_x[j][1]);
					} else {
						GlGraphics.setDrawColor(COLOR_WHITE);
						GlGraphics.drawText(String.format("%4s", new Object[] { Integer.toString(attributeBonuses[j]) }),
								stat_pos_x[j][0],
								stat_pos_x[j][1]);
					}
					
					GlGraphics.setDrawColor(COLOR_WHITE);
				}

			}
			break;
		case 5:
			// The confirmation lists the chosen seed and fertilizer names under their captions,
			// beneath the yes/no dialog.
			int confirmPos[][] = new int[4][4];

			confirmPos[0] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"seed_str_center0");
			confirmPos[1] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"seed_str_center1");
			confirmPos[2] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"fertilizer_str_center2");
			confirmPos[3] = NativeUImanager.getPartsPosition(
					"/ui/island/island_cultivation_item_select.dat",
					"fertilizer_str_center3");

			GlGraphics.drawTextCentered(
					ISFramework.getString("cultivation_check_item_seed"),
					confirmPos[0][0], confirmPos[0][1]);

			GlGraphics
					.drawTextCentered(selectedSeedName, confirmPos[1][0],
							confirmPos[1][1]);

			GlGraphics.drawTextCentered(
					ISFramework.getString("cultivation_check_item_fertilizer"),
					confirmPos[2][0], confirmPos[2][1]);

			GlGraphics.drawTextCentered(selectedFertilizerName,
					confirmPos[3][0], confirmPos[3][1]);

			messageWindow.draw();
			break;
		case 6:
			// The falling particles are drawn at the positions update gave them.
			for (int i = 0; i < particles.length; i++) {
				particles[i].draw();
			}
			break;
		case 8:
			messageWindow.draw();
			break;
		case 9:
			messageWindow.draw();
			break;
		}
	}

	/**
	 * Routes input by state. The seed list is handled inline, the fertilizer list by
	 * handleTouchEvents, and the dialog states dismiss a dialog that is showing.
	 */
	public final void handleInput() {
		switch (state) {
		case 3:
		case 4:
			// Seed list handling works like handleTouchEvents, but without page arrows or the
			// same-seed check.
			if (state == 3) {
				int j = NativeUImanager
						.updateTouchParts("/ui/island/island_cultivation_item_select.dat");
				for (int i = 0; i < j; i += 2) {
					String section = NativeUImanager.partNames[i];
					if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
						for (int k = 1; k < 6; k++) {
							if (section.equals("item" + k + "_hit")) {
								if (k - 1 + scrollOffset < items.size()) {
									ISFramework.consumeTouch(i);
									selectedIndex = (k - 1 + scrollOffset);
								}
							}
						}

						if (section.equals("scrollarea_hit")) {
							scrollDragY = NativeUImanager.partPositions[(i + 1)];
						}

						if ((selectedIndex != -1)
								&& (section.equals("iw_use_hit"))) {
							if (items.get(selectedIndex).isFixedStats()) {
								// break leaves the touch loop, so the rest of this frame's touches
								// are skipped.
								break;
							}
							ISFramework.consumeTouch(i);
							scrollOffset = 0;
							if (state == 3) {
								selectedSeedName = items.get(selectedIndex)
										.getNameWithRefine();
								selectedSeedCount = items.get(selectedIndex)
										.getSeed();
								selectedSeedId = items.get(selectedIndex)
										.getItemId();
								// The selection is cleared because the fertilizer list reuses
								// selectedIndex.
								selectedIndex = -1;
								nextState = 4;
								continue;
							}
						}
					} else if ((NativeUImanager.partNames[(i + 1)].equals("MOVE"))
							&& (section.equals("scrollarea_hit"))
							&& (items.size() != 0)) {
						int scroll = (scrollDragY - NativeUImanager.partPositions[(i + 1)])
								/ rowPitch;
						scrollDragY -= scroll * rowPitch;
						if (scroll != 0 && scrollOffset != scrollOffset + scroll) {
							int newOffset = Math
									.max(
											Math
													.min(
															scroll
																	+ scrollOffset,
															items.size() - 5),
											0);
							if (scrollOffset != newOffset) {
								scrollOffset = newOffset;
								scrollBarY = 140 * scrollOffset / items.size();
								scrollBarDirty = true;
							}
						}
					}
				}
			} else {
				handleTouchEvents();
			}
			break;
		case 1:
		case 5:
		case 8:
		case 9:
			if (messageWindow.isShowing()) {
				messageWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * Back navigation: from the fertilizer list or the confirmation it returns to the seed list,
	 * from the seed list it leaves the screen, and in every other state it is ignored.
	 */
	public final void goBack() {
		switch (state) {
		case 2:
		case 7:
		default:
			break;
		case 4:
			// The page goes back to the first one and the scroll bar is hidden. lastListCount set
			// to 0 makes update resize the bar for the seed list.
			nextState = 3;
			categoryIndex = 0;
			selectedIndex = -1;
			scrollOffset = 0;
			NativeUImanager
					.changePosition(
							"/ui/island/island_cultivation_item_select.dat",
							"iw_scroll_ber", 0, 0);
			NativeUImanager.changeScale(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_top", 1.0F, 0.0F);
			NativeUImanager.changeScale(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_ber", 1.0F, 0.0F);
			NativeUImanager.changeScale(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_end", 1.0F, 0.0F);
			lastListCount = 0;
			scrollBarY = 0;
			break;
		case 5:
			nextState = 3;
			categoryIndex = 0;
			selectedIndex = -1;
			scrollOffset = 0;
			NativeUImanager
					.changePosition(
							"/ui/island/island_cultivation_item_select.dat",
							"iw_scroll_ber", 0, 0);
			NativeUImanager.changeScale(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_top", 1.0F, 0.0F);
			NativeUImanager.changeScale(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_ber", 1.0F, 0.0F);
			NativeUImanager.changeScale(
					"/ui/island/island_cultivation_item_select.dat",
					"iw_scroll_end", 1.0F, 0.0F);
			lastListCount = 0;
			scrollBarY = 0;
			break;
		case 3:
			// Leaving from the seed list releases the camera lock set on entering state 2 and
			// returns to the plate screen.
			IslandStore.getStore().setFixedView(false);
			IslandManager2
					.getInstance()
					.getObjectById(
							CultivationManager.getInstance().getTargetId())
					.markChanged();
			IslandStore.getStore().setCameraMode(6, -1);
			CultivationPlateScreen.setState(0);
			break;
		}
	}
}
