/*
 * Runs the island pet storage screen as a state machine: the player deposits one of six carried
 * pets, browses stored pets ten to a page, picks them up, renames flagged ones, sorts the list and
 * imports pets. The caller runs initialize once, then handleInput, update and draw each frame, and
 * unload to free the layouts. The state field picks the screen and subState picks the step within
 * it. Requests go out through NativeConnection and are polled with getislandState, which the code
 * treats as 0 for a reply, 1 for still waiting and 2 for a failure.
 */
package com.galnenia.iruna_alpha.island2;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PetStatusData;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.island3.Pet;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.pet.SkillDatabase;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * All fields are filled by initialize; until it has run, dialog and pets are null, so every other
 * instance method expects initialize to have completed.
 */
public final class PetStorageScreen {
	/**
	 * Names of the six carried slots, kept parallel to slotPetIds; a slot whose id is -1 counts as
	 * empty and shows a row of dashes.
	 */
	private String[] slotNames;
	/**
	 * True only while this world offers imports and importRemaining is positive; it selects frame
	 * 2 instead of frame 1 for the slot menu and shows the import label.
	 */
	private boolean importAvailable;
	private int[] slotPetIds;
	private SkillDatabase skillDb;
	/**
	 * Imports still allowed. The server gives this value in initialize, and it drops by
	 * importedCount after an import whose list reload succeeds.
	 */
	private short importRemaining;
	/**
	 * Scroll clip rectangle as x, y, width and height, in the form GlGraphics.setClip receives,
	 * built once in initialize.
	 */
	private int[] viewportPos;
	/**
	 * Texture sheets bound to each storage layout: the first is passed to loadSsaFileB and the
	 * rest are attached with AddBmpFile.
	 */
	private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
	/**
	 * Main layout (index 0) and the sub layout (index 1) drawn over it; each step of the UI moves
	 * both to a matching frame with gotoFrame.
	 */
	private static final String[] petStorageFiles = {"/ui/island/island_pet_prison.dat", "/ui/island/island_pet_prison_sub.dat"};
	/**
	 * Page arrow animations; their time advances in update only during list browsing and the sort
	 * panel.
	 */
	private static final String[] arrowAnimeFiles = {"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
	private static final String[] allPartsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
	/**
	 * Holds resolved texts, not keys, built when the class loads, so ISFramework's text table must
	 * be ready before first use; indexed by sortMode.
	 */
	private static final String[] sortLabelKeys = {ISFramework.getText("sort_up"), ISFramework.getText("sort_down")};
	private int[] nameInfoPos;
	private int[] ownStrPos;
	private int[] numCenterPos;
	private int[][] infoStrPos;
	private int[][] buttonPos;
	private int[][] petNameStrPos;
	private int[][] petNoPos;
	private int[][] petLvPos;
	private int[] pagePos;
	private int[] petNamePos;
	private int[][] statusCenterPos;
	private int[][] statusPointStrPos;
	private int[] renameButtonPos;
	private int[] skillPos;
	private String skillName;
	/**
	 * Number of pets in storage, kept equal to pets.size() after each change; it drives maxPage
	 * and the count shown out of 100.
	 */
	private int petCount;
	private int[] petTitlePos;
	private int[][] petStrPos;
	private int[][] petHitPos;
	private int[][] pointStrPos;
	private int[] ticketPos;
	private int[] petNumPos;
	private int[][] infoPos;
	private int[] selectedNamePos;
	private int[][] selectedStatusPos;
	private int[][] selectedStatusValuePos;
	/**
	 * Countdown for the pending request, set to 5000 when a request is sent and lowered by the
	 * frame delta while getislandState stays 1.
	 */
	int timeout;
	/**
	 * Pets brought in by the last import; a positive value makes the import flow fetch the storage
	 * list again.
	 */
	private short importedCount;
	private String newName;
	private String oldName;
	/**
	 * Monster name of the selected stored pet, passed to showInput as its text when the rename
	 * input opens.
	 */
	private String confirmText;
	private int[] selectedSkillPos;
	private String selectedSkillName;
	/**
	 * Only index 1 is used: the y of the drag in the previous list input pass, used to compute
	 * each move's delta.
	 */
	private int[] scrollDragPos;
	/**
	 * How far the list may scroll; update keeps scrollOffset between -scrollRange and 0.
	 */
	private int scrollRange;
	/**
	 * Part event index of a drag that began on scroll_hit, or -1 when none is active.
	 */
	private int scrollPointerId;
	/**
	 * Per-frame scroll step; input sets it from the drag, and update moves it one unit toward 0
	 * each frame.
	 */
	private int scrollVelocity;
	private int scrollOffset;
	private int[][] animePos;
	private int[][] sortButtonPos;
	/**
	 * Sort direction, 0 or 1, toggled by either arrow and passed as the direction to sortPets.
	 */
	private int sortMode;
	private int[][] arrowPos;
	/**
	 * Highlight quad over the chosen carried slot on the deposit screen; it is drawn last, over
	 * the detail panel.
	 */
	private ColorQuad cursor;
	private short strength;
	private short intelligence;
	private short vitality;
	private short dexterity;
	private short agility;
	private short critical;
	private short level;
	private short stamina;
	private short love;
	/**
	 * Copied from the selected entry's flag in loadSelectedPet; the rename label is drawn only
	 * when it is true.
	 */
	private boolean renamable;
	private String petName;
	private int[] scrollClipBounds;
	/**
	 * Stored pets in display order. Page p shows indexes p*10 to p*10+9, and the selected pet is
	 * always pets.get(page * 10 + selectedSlot).
	 */
	private Vector<MenuEntry> pets;
	private MessageDialog dialog;
	/**
	 * Screen: 0 slot menu, 1 stored list and stored pet detail, 2 deposit, 3 sort panel, 4 import,
	 * 5 rename; handleInput, update and draw each branch on it.
	 */
	private int state;
	/**
	 * Step within the current state, such as waiting for a dialog answer or a server reply; each
	 * state gives its values its own meaning.
	 */
	private int subState;
	/**
	 * List row 0-9 in state 1 or carried slot 0-5 in state 2; -1 means nothing is selected.
	 */
	private int selectedSlot;
	private int page;
	/**
	 * Set to (petCount - 1) / 10, so 10 pets give 0 and 25 give 2; with 0 pets, Java's truncating
	 * division makes -1 / 10 equal 0.
	 */
	private int maxPage;
	private boolean ticketAvailable;
	/**
	 * Sum of the counts of all ticket item stacks at initialize, lowered by one after each ticket
	 * deposit.
	 */
	private int ticketCount;
	/**
	 * Set by loadFee and sent with the deposit; pollDepositResult charges money when it is 0, uses
	 * a ticket otherwise, then clears it.
	 */
	private int fee;
	/**
	 * Money fee for a deposit, recomputed with calcPrice after every change to pets.
	 */
	private int price;
	/**
	 * Pet count from PetManager.countOwnedPets, shown out of maxStorage; a pickup adds one and a
	 * deposit removes one.
	 */
	private int storedCount;
	private int maxStorage;
	private int[] dialogCenterPos;
	private int[][] dialogStrPos;
	private int[][] dialogButtonPos;
	private int[] importButtonPos;
	private int[] noInfoPos;
	private int[] lvInfoPos;

	/**
	 * Static, so it needs no instance; it frees by file name the layouts and animations that
	 * initialize loaded.
	 */
	public static void unload() {
		int animeIndex = 0;

		for (int fileIndex = 0; fileIndex < petStorageFiles.length; fileIndex++) {
			NativeUImanager.deleteSsaFile(petStorageFiles[fileIndex]);
		}

		for (; animeIndex < arrowAnimeFiles.length; animeIndex++) {
			NativeUImanager.deleteSsaFile(arrowAnimeFiles[animeIndex]);
		}

	}

	/**
	 * Blocks the calling thread until the server replies, then loads the layouts and reads part
	 * rectangles by stepping each layout through its frames, since a part's position is read from
	 * whichever frame is current. It ends in state 0 with subState 1 and the slot menu frame
	 * showing.
	 */
	public final void initialize() {
		dialog = new MessageDialog();
		dialog.reset();
		MessageDialog.initResources();
		page = 0;
		petCount = 0;
		// The reply is parsed later by loadPetList through GetPetStorageListFromNative.
		NativeConnection.GetPetStorageListRequest();

		// Busy-waits for the storage list reply; a pending request gives up after 50 seconds.
		double now;
		double startTime = now = SystemClock.uptimeMillis();
		while (true) {
			// State 0 means the list arrived; the chat log is refreshed only when the avatar has
			// its status flag.
			if (NativeConnection.getislandState() == 0) {
				if (PlayerAvatar.getInstance().hasStatusFlag()) {
					ChatLogView.reset();
					ChatLogView.refresh();
				}
				break;
			}

			if ((NativeConnection.getislandState() == 1) && (now - startTime > 50000.0D)) {
				NativeConnection.resetislandState();
				if (PlayerAvatar.getInstance().hasStatusFlag()) {
					ChatLogView.reset();
					ChatLogView.refresh();
				}
				break;
			}

			// Any state other than 2 refreshes the clock and keeps spinning; state 2 falls
			// through, resets and leaves without data.
			if (NativeConnection.getislandState() != 2) {
				now = SystemClock.uptimeMillis();
				continue;
			}

			if (PlayerAvatar.getInstance().hasStatusFlag()) {
				ChatLogView.reset();
				ChatLogView.refresh();
			}

			NativeConnection.resetislandState();
			break;
		}

		// Only world number 2 asks the server about imports; every other world keeps the import
		// label hidden.
		SharedPreferences prefs = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
		int worldNumber = prefs.getInt("WORLD_NUMBER", 0);

		if (worldNumber == 2) {
			NativeConnection.IslCheckImportPetStorage();
			double importNow;
			double importStart = importNow = SystemClock.uptimeMillis();

			// Same wait as the list request above, except that state 0 simply ends the loop.
			while (NativeConnection.getislandState() != 0) {
				if ((NativeConnection.getislandState() == 1) && (importNow - importStart > 50000.0D)) {
					NativeConnection.resetislandState();
					if (PlayerAvatar.getInstance().hasStatusFlag()) {
						ChatLogView.reset();
						ChatLogView.refresh();
					}
					break;
				}

				if (NativeConnection.getislandState() != 2) {
					importNow = SystemClock.uptimeMillis();
					continue;
				}

				if (PlayerAvatar.getInstance().hasStatusFlag()) {
					ChatLogView.reset();
					ChatLogView.refresh();
				}

				NativeConnection.resetislandState();
				break;
			}

			// Any positive remaining count offers the import button.
			importRemaining = NativeConnection.GetImportPerNum();
			if (importRemaining > 0) {
				importAvailable = true;
			} else {
				importAvailable = false;
			}

		} else {
			importAvailable = false;
		}

		int idx;
		// Each storage layout gets the first sheet at load time and the others attached; each
		// arrow animation gets all three entries of allPartsFiles.
		for (idx = 0; idx < petStorageFiles.length; idx++) {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, petStorageFiles[idx], partsFiles[0], 1.0F);
			for (int i = 1; i < partsFiles.length; i++) {
				NativeUImanager.AddBmpFile(AppConstants.externalDataDir, petStorageFiles[idx], partsFiles[i]);
			}

		}

		for (idx = 0; idx < arrowAnimeFiles.length; idx++) {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowAnimeFiles[idx], allPartsFiles[0], 1.0F);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowAnimeFiles[idx], allPartsFiles[1]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowAnimeFiles[idx], allPartsFiles[2]);
		}

		// The frame must be chosen before the dialog_* parts are read, because they come from the
		// slot menu frame.
		if (!importAvailable) {
			NativeUImanager.gotoFrame(petStorageFiles[0], 1);
		} else {
			NativeUImanager.gotoFrame(petStorageFiles[0], 2);
		}

		dialogCenterPos = new int[4];
		dialogStrPos = new int[4][3];
		dialogButtonPos = new int[4][2];
		importButtonPos = new int[4];
		// button_center1 of this frame is where drawSlotScreen places the import label.
		dialogCenterPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "dialog_center0");

		int partIndex;
		for (partIndex = 0; partIndex < 3; partIndex++) {
			dialogStrPos[partIndex] = NativeUImanager.getPartsPosition(petStorageFiles[0], "dialog_str" + partIndex);
		}

		for (partIndex = 0; partIndex < 2; partIndex++) {
			dialogButtonPos[partIndex] = NativeUImanager.getPartsPosition(petStorageFiles[0], "dialog_button_center" + partIndex);
		}

		importButtonPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "button_center1");
		// Frame 3 is the stored list: column headers, back and sort buttons, counters and the
		// arrow anchors.
		NativeUImanager.gotoFrame(petStorageFiles[0], 3);
		buttonPos = new int[2][4];
		noInfoPos = new int[4];
		lvInfoPos = new int[4];
		nameInfoPos = new int[4];
		pagePos = new int[4];
		ownStrPos = new int[4];
		numCenterPos = new int[4];
		infoStrPos = new int[2][4];
		noInfoPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "no_info_center");
		lvInfoPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "lv_info_center");
		nameInfoPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "name_info_center");
		ownStrPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "own_str");
		numCenterPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "num_center");
		infoStrPos[0] = NativeUImanager.getPartsPosition(petStorageFiles[0], "info_str0");
		infoStrPos[1] = NativeUImanager.getPartsPosition(petStorageFiles[0], "info_str1");
		buttonPos[0] = NativeUImanager.getPartsPosition(petStorageFiles[0], "button_center0");
		buttonPos[1] = NativeUImanager.getPartsPosition(petStorageFiles[0], "button_center1");
		animePos = new int[2][4];
		pagePos = NativeUImanager.getPartsPosition(petStorageFiles[0], "page_center");
		// anime_pos1 lands in index 0 and anime_pos0 in index 1, so arrowAnimeFiles[1] is placed
		// at animePos[0] and arrowAnimeFiles[0] at animePos[1].
		animePos[0] = NativeUImanager.getPartsPosition(petStorageFiles[0], "anime_pos1");
		animePos[1] = NativeUImanager.getPartsPosition(petStorageFiles[0], "anime_pos0");
		// Frame 4 adds the rename button and is where the viewport rectangle is read.
		NativeUImanager.gotoFrame(petStorageFiles[0], 4);
		renameButtonPos = new int[4];
		int[] rect = NativeUImanager.getPartsPosition(petStorageFiles[0], "viewport");
		viewportPos = new int[4];
		scrollClipBounds = new int[4];
		scrollClipBounds = NativeUImanager.getPartsPosition(petStorageFiles[0], "viewport");
		renameButtonPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "button_center2");
		// Clip rectangle with the y axis flipped to screen coordinates.
		viewportPos[0] = rect[0];
		viewportPos[1] = GlGraphics.getScreenHeight() - rect[3];
		viewportPos[2] = rect[2] - viewportPos[0];
		viewportPos[3] = GlGraphics.getScreenHeight() - rect[1] - viewportPos[1];
		NativeUImanager.changeScale(petStorageFiles[0], "iw_scroll_top", 1.0F, 0.0F);
		NativeUImanager.changeScale(petStorageFiles[0], "iw_scroll_end", 1.0F, 0.0F);
		NativeUImanager.gotoFrame(petStorageFiles[1], 1);
		// Sub layout frame 1 holds the ten list rows; text anchors are stored per row for draw.
		petNameStrPos = new int[10][4];
		petNoPos = new int[10][4];
		petLvPos = new int[10][4];

		for (int i = 0; i < 10; i++) {
			petNameStrPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "name_str" + i);
			petNoPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "no_center" + i);
			petLvPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "lv_center" + i);
		}

		// The tenth row's hit box bottom minus the viewport height gives the scroll range; e.g. a
		// bottom of 400 in a 250 high window gives scrollRange 150.
		int[] hitRect = NativeUImanager.getPartsPosition(petStorageFiles[1], "pet_hit9");
		scrollDragPos = new int[4];
		int windowHeight = scrollClipBounds[3] - scrollClipBounds[1];
		int contentHeight = hitRect[3] - windowHeight;
		scrollRange = contentHeight;
		petNamePos = new int[4];
		statusCenterPos = new int[9][4];
		statusPointStrPos = new int[9][4];
		// Sub frame 3 is the stored pet detail panel with nine status rows and the skill line.
		NativeUImanager.gotoFrame(petStorageFiles[1], 3);

		for (int i = 0; i < 9; i++) {
			statusCenterPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "status_center" + i);
			statusPointStrPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "status_point_str" + i);
		}

		petNamePos = NativeUImanager.getPartsPosition(petStorageFiles[1], "name_center");
		skillPos = new int[4];
		skillName = ISFramework.getText("island_pet_non_skill");
		skillPos = NativeUImanager.getPartsPosition(petStorageFiles[1], "skill_center0");
		// Sub frame 6 is the sort panel: entries 0 and 1 are the two sort buttons, 2 the direction
		// label and 3 the title.
		NativeUImanager.gotoFrame(petStorageFiles[1], 6);
		sortButtonPos = new int[4][4];
		arrowPos = new int[2][4];

		for (int i = 0; i < 2; i++) {
			sortButtonPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "button_center" + i);
		}

		sortButtonPos[3] = NativeUImanager.getPartsPosition(petStorageFiles[1], "sort_center");
		sortButtonPos[2] = NativeUImanager.getPartsPosition(petStorageFiles[1], "setting_center");
		arrowPos[0] = NativeUImanager.getPartsPosition(petStorageFiles[1], "arrow_pos1");
		arrowPos[1] = NativeUImanager.getPartsPosition(petStorageFiles[1], "arrow_pos0");
		// Main frame 5 is the deposit screen without a ticket; frame 6 adds ticket_str, read just
		// after.
		NativeUImanager.gotoFrame(petStorageFiles[0], 5);
		petTitlePos = new int[4];
		petStrPos = new int[6][4];
		pointStrPos = new int[2][4];
		ticketPos = new int[4];
		petNumPos = new int[4];
		infoPos = new int[2][4];
		petHitPos = new int[6][4];
		petTitlePos = NativeUImanager.getPartsPosition(petStorageFiles[0], "pet_title_center");

		for (int i = 0; i < 6; i++) {
			petStrPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[0], "pet_str" + i);
			petHitPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[0], "pet_hit" + i);
		}

		pointStrPos[0] = NativeUImanager.getPartsPosition(petStorageFiles[0], "point_str0");
		pointStrPos[1] = NativeUImanager.getPartsPosition(petStorageFiles[0], "point_str1");
		infoPos[0] = NativeUImanager.getPartsPosition(petStorageFiles[0], "info_str0");
		infoPos[1] = NativeUImanager.getPartsPosition(petStorageFiles[0], "info_str1");
		petNumPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "pet_num_str");
		NativeUImanager.gotoFrame(petStorageFiles[0], 6);
		ticketPos = NativeUImanager.getPartsPosition(petStorageFiles[0], "ticket_str");
		selectedStatusPos = new int[9][4];
		selectedStatusValuePos = new int[9][4];
		selectedNamePos = new int[4];
		selectedSkillPos = new int[4];
		selectedSkillName = ISFramework.getText("island_pet_non_skill");
		// Sub frame 5 is the carried pet detail panel that drawDetailScreen fills.
		NativeUImanager.gotoFrame(petStorageFiles[1], 5);

		for (int i = 0; i < 9; i++) {
			selectedStatusPos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "status_center" + i);
			selectedStatusValuePos[i] = NativeUImanager.getPartsPosition(petStorageFiles[1], "status_point_str" + i);
		}

		selectedNamePos = NativeUImanager.getPartsPosition(petStorageFiles[1], "name_center");
		selectedSkillPos = NativeUImanager.getPartsPosition(petStorageFiles[1], "skill_center0");
		// Both layouts go back to the slot menu frames before the first draw.
		if (!importAvailable) {
			NativeUImanager.gotoFrame(petStorageFiles[0], 1);
		} else {
			NativeUImanager.gotoFrame(petStorageFiles[0], 2);
		}

		NativeUImanager.gotoFrame(petStorageFiles[1], 1);
		// storedCount and maxStorage come from PetManager, while petCount comes from the parsed
		// storage list.
		storedCount = PetManager.getInstance().countOwnedPets();
		maxStorage = PetManager.getInstance().getMaxPets();
		pets = new Vector<MenuEntry>();
		pets.clear();
		loadPetList();
		petCount = pets.size();
		HashMap<Integer, Pet> petMap = PetManager.getInstance().getPetMap();
		slotNames = new String[6];
		slotPetIds = new int[6];
		idx = 0;
		Pet pet;

		// Fills the six carried slots with own pets (name mode 0) out of any house (flag bit 1), in the
		// map's iteration order, taking at most six. The remaining slots get "-------" and id -1,
		// which the rest of the class treats as empty.
		for (Map.Entry<Integer, Pet> mapEntry : petMap.entrySet()) {
			pet = mapEntry.getValue();
			if ((pet.getNameMode() == 0) && ((pet.getStatusFlags() & 1) != 0)) {
				slotNames[idx] = pet.getName();
				slotPetIds[idx] = pet.getId();
				++idx;
				if (idx >= 6) {
					break;
				}
			}
		}

		for (; idx < 6; idx++) {
			slotNames[idx] = "-------";
			slotPetIds[idx] = -1;
		}

		// Must follow loadPetList, since the price depends on the size of pets.
		price = calcPrice();
		selectedSlot = 0;
		state = 0;
		// 10748: deposit ticket item
		Vector<Item> items = ItemInventory.getInstance().getItemsByType(10748);
		ticketCount = 0;
		// ticketAvailable stays at its default when no ticket item exists.
		if (items.size() != 0) {
			ticketAvailable = true;

			for (int k = 0; k < items.size(); k++) {
				ticketCount += (items.get(k)).getCount();
			}
		}

		// Starts on slot 0's hit box; selectSlot later moves it but keeps this size.
		cursor = new ColorQuad(0, 0, 0, 0);
		cursor.setColorTopLeft(100, 200, 200, 200);
		cursor.setColorTopRight(70, 200, 200, 200);
		cursor.setColorBottomLeft(100, 200, 200, 200);
		cursor.setColorBottomRight(70, 200, 200, 200);
		cursor.setPosition(petHitPos[selectedSlot][0], petHitPos[selectedSlot][1]);
		cursor.setSize((petHitPos[selectedSlot][2] - petHitPos[selectedSlot][0]), (petHitPos[selectedSlot][3] - petHitPos[selectedSlot][1]));
		// State 0 input ignores subState; openPickupList and the other entry points set their own.
		subState = 1;
		maxPage = (petCount - 1) / 10;
		sortMode = 0;
		fee = 0;
		skillDb = new SkillDatabase();
		skillDb.init();
		// A failure while loading the skill table is reported, and initialize still completes.
		byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/petSkillDB.bin");

		try {
			skillDb.load(data);
		} catch (Exception ex) {
			CrashReporter.reportExceptionWithNote(ex, "petSkillDB");
		}

	}

	/**
	 * While the dialog is open it gets all input and the screen's own handling is skipped.
	 * updateTouchParts fills partNames with pairs, part name at i and action at i + 1, so the
	 * loops step by two.
	 */
	public final void handleInput() {
		if (!this.closeDialogIfOpen()) {
			switch (state) {
			case 0: {
				int partCnt = NativeUImanager.updateTouchParts(petStorageFiles[0]);

				for (int i = 0; i < partCnt; i += 2) {
					String partName = NativeUImanager.partNames[i];
					if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
						if (partName.equals("dialog_button_hit0")) {
							ISFramework.handleTouch(i);
							openPickupList();
							break;
						}

						if (partName.equals("dialog_button_hit1")) {
							ISFramework.handleTouch(i);
							// Deposit opens only while storage holds fewer than 100 pets. Frame 6
							// is used when the player has tickets so the ticket button appears,
							// and frame 5 otherwise.
							if (canDeposit()) {
								state = 2;
								if (ticketAvailable) {
									NativeUImanager.gotoFrame(petStorageFiles[0], 6);
								} else {
									NativeUImanager.gotoFrame(petStorageFiles[0], 5);
								}

								NativeUImanager.gotoFrame(petStorageFiles[1], 5);
								NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
								scrollOffset = 0;
								scrollVelocity = 0;
								selectedSlot = 0;
								cursor.setPosition(petHitPos[selectedSlot][0], petHitPos[selectedSlot][1]);
								cursor.setSize((petHitPos[selectedSlot][2] - petHitPos[selectedSlot][0]), (petHitPos[selectedSlot][3] - petHitPos[selectedSlot][1]));
								// Loads slot 0's figures so the detail panel is filled on entry.
								loadSlotDetails();
							}
							break;
						}

						// Import moves to state 4 behind a yes/no dialog; update acts on the
						// answer.
						if (importAvailable && partName.equals("button_hit1")) {
							ISFramework.handleTouch(i);
							state = 4;
							subState = 1;
							dialog.showYesNo(new String[]{"", ISFramework.getText("do_you_import")}, ISFramework.getText("yes"), ISFramework.getText("no"));
						}
					}
				}
				break;
			}
			case 1: {
				// A new touch inside the viewport only marks the row under it; the pet opens
				// later, on release over the same row.
				for (int touchId = 0; touchId < 15; touchId++) {
					if (TouchState.getState(touchId) == TouchAction.DOWN) {
						Vector2 touchPos = TouchState.getPointer(touchId);
						if (!(touchPos.x < scrollClipBounds[0]) && !(touchPos.x > scrollClipBounds[2]) && !(touchPos.y < scrollClipBounds[1]) && !(touchPos.y > scrollClipBounds[3])) {
							if (subState == 0) {
								for (int slot = 0; slot < 10; slot++) {
									if (hitTestPart(touchPos, "pet_hit" + slot) && (selectedSlot != slot)) {
										selectedSlot = slot;
										break;
									}
								}
							}
						}
					}
				}

				int partCnt = NativeUImanager.updateTouchParts(petStorageFiles[1]);

				for (int i = 0; i < partCnt; i += 2) {
					// In the detail view, tapping the status panel closes it and returns to the
					// list.
					if ((NativeUImanager.partNames[i]).equals("status_hit")) {
						ISFramework.handleTouch(i);
						if (subState == 2) {
							state = 1;
							subState = 0;
							selectedSlot = -1;
							resetFrames();
							return;
						}
					}
				}

				partCnt = NativeUImanager.updateTouchParts(petStorageFiles[0]);

				for (int i = 0; i < partCnt; i += 2) {
					String partName = NativeUImanager.partNames[i];
					if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
						if (partName.equals("button_hit0")) {
							ISFramework.handleTouch(i);
							// In the list, back returns to the slot menu; in the detail view, it
							// returns to the list with no row selected.
							if (subState == 0) {
								state = 0;
								if (!importAvailable) {
									NativeUImanager.gotoFrame(petStorageFiles[0], 1);
								} else {
									NativeUImanager.gotoFrame(petStorageFiles[0], 2);
								}

								return;
							}

							if (subState == 2) {
								state = 1;
								subState = 0;
								selectedSlot = -1;
								resetFrames();
								return;
							}
						} else if (partName.equals("button_hit1")) {
							ISFramework.handleTouch(i);
							// In the list this button opens the sort panel; in the detail view it
							// asks whether to pick up the pet.
							if (subState == 0) {
								state = 3;
								NativeUImanager.gotoFrame(petStorageFiles[1], 6);
								NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
								sortMode = 0;
								// Anchors are rescaled from base size; e.g. x 240 with a base
								// width of 960 gives 240 * 480 / 960 = 120.
								NativeUImanager.setPosition(arrowAnimeFiles[0], ((animePos[1])[0]) * 480 / GlGraphics.getBaseWidth(), ((animePos[1])[1]) * 285 / GlGraphics.getBaseHeight());
								NativeUImanager.setPosition(arrowAnimeFiles[1], ((animePos[0])[0]) * 480 / GlGraphics.getBaseWidth(), ((animePos[0])[1]) * 285 / GlGraphics.getBaseHeight());
								return;
							}

							if (subState == 2) {
								subState = 3;
								int selectedPetIndex = page * 10 + selectedSlot;
								MenuEntry selectedPet = pets.get(selectedPetIndex);
								dialog.showYesNo(new String[]{selectedPet.name, ISFramework.getText("island_is_pet_pick_up")}, ISFramework.getText("yes"), ISFramework.getText("no"));
								return;
							}
						} else if (partName.equals("button_hit2")) {
							ISFramework.handleTouch(i);
							int selectedPetIndex = page * 10 + selectedSlot;
							MenuEntry selectedPet = pets.get(selectedPetIndex);
							if (selectedPet.isFlagged()) {
								dialog.showYesNo(new String[]{ISFramework.getText("pet_was_imported"), ISFramework.getText("can_rename_once"), ISFramework.getText("do_you_rename")}, ISFramework.getText("yes"), ISFramework.getText("no"));
								oldName = selectedPet.getName();
							}

							subState = 6;
						} else if (partName.equals("anime_hit0")) {
							ISFramework.handleTouch(i);
							--page;
							if (page < 0) {
								page = maxPage;
							}

							scrollOffset = 0;
							scrollVelocity = 0;
							NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
						} else if (partName.equals("anime_hit1")) {
							ISFramework.handleTouch(i);
							++page;
							if (page > maxPage) {
								page = 0;
							}

							scrollOffset = 0;
							scrollVelocity = 0;
							NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
						} else if (partName.equals("scroll_hit") && (scrollPointerId == -1)) {
							scrollDragPos[1] = NativeUImanager.partPositions[1];
							scrollPointerId = i;
							return;
						}
					} else if (NativeUImanager.partNames[(i + 1)].equals("MOVE")) {
						// Each move sets the velocity to half the y change since the last event
						// and applies it at once; e.g. a 10 pixel move gives 5. A zero change
						// keeps the old velocity.
						if ((i == scrollPointerId) && (subState == 0)) {
							int currentTouchY = NativeUImanager.partPositions[1];
							if ((currentTouchY - scrollDragPos[1] > 0) || (currentTouchY - scrollDragPos[1] < 0)) {
								scrollVelocity = (currentTouchY - scrollDragPos[1]) / 2;
							}

							scrollOffset += scrollVelocity;
							scrollDragPos[1] = currentTouchY;
							return;
						}
					} else if (TouchState.getState(i) == TouchAction.UP) {
						Vector2 touchPos = TouchState.getPointer(i);
						if (!(touchPos.x < scrollClipBounds[0]) && !(touchPos.x > scrollClipBounds[2]) && !(touchPos.y < scrollClipBounds[1]) && !(touchPos.y > scrollClipBounds[3])) {
							if (subState == 0) {
								for (int slot = 0; slot < 10; slot++) {
									if (hitTestPart(touchPos, "pet_hit" + slot) && (selectedSlot == slot)) {
										ISFramework.handleTouchAt((int) touchPos.x, (int) touchPos.y);

										int selectedPetIndex = selectedSlot + page * 10;
										if (selectedPetIndex < petCount) {
											NativeConnection.GetPetStorageStatus((pets.get(selectedPetIndex)).index);
											subState = 1;
											timeout = 5000;
										}
										break;
									}
								}
							}
						}
					}
				}

				// This point is reached only when no drag event returned early, so a drag stays
				// live only while MOVE events keep arriving.
				scrollPointerId = -1;
				scrollDragPos[1] = NativeUImanager.partPositions[1];
				break;
			}
			case 2:
				handleDepositInput();
				break;
			case 3:
				handleSortInput();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Runs once per frame: it polls server replies, acts on dialog answers and applies scroll
	 * inertia. The dialog updates first, so an answer given this frame is already readable below.
	 */
	public final void update() {
		dialog.update();
		switch (state) {
		case 0:
		default:
			break;
		case 1:
			if (subState == 0) {
				NativeUImanager.addAnimTime(arrowAnimeFiles[0], FrameClock.getDeltaTime());
				NativeUImanager.addAnimTime(arrowAnimeFiles[1], FrameClock.getDeltaTime());
				// Scroll inertia decays by one step per frame.
				if (scrollVelocity < 0) {
					++scrollVelocity;
					if (scrollVelocity > 0) {
						scrollVelocity = 0;
					}
				} else {
					--scrollVelocity;
					if (scrollVelocity < 0) {
						scrollVelocity = 0;
					}
				}

				// The offset is clamped after each step to the range 0 down to -scrollRange.
				scrollOffset += scrollVelocity;
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}

				if (scrollOffset < -scrollRange) {
					scrollOffset = -scrollRange;
				}

				int[] scrollBackRect = NativeUImanager.getPartsPosition(petStorageFiles[0], "iw_scroll_back");
				int scrollBackWidth = scrollBackRect[3] - scrollBackRect[1];
				// The ratio is track height over the content range, scaled by base height / 320,
				// and capped at 1; e.g. a track of 50 with scrollRange 100 at base height 320
				// gives 0.5.
				float scrollRatio = (float) scrollBackWidth / (float) (scrollRange * GlGraphics.getBaseHeight() / 320.0);
				if (scrollRatio > 1.0D) {
					scrollRatio = 1.0F;
				}

				NativeUImanager.changeScale(petStorageFiles[0], "iw_scroll_bar", 1.0F, scrollRatio * 9.6F);
				int[] scrollBarRect = NativeUImanager.getPartsPosition(petStorageFiles[0], "iw_scroll_bar");
				int scrollBarWidth = scrollBarRect[3] - scrollBarRect[1];
				float scrolled = -scrollOffset;
				// Maps the scrolled distance onto the free part of the track; with track 50, bar
				// 20 and scrollRange 100 at base height 320, scrolling 100 moves the bar 30, to
				// the track's end.
				int scrollBarYOffset = Math.round((float) (scrollBackWidth - scrollBarWidth) / (float) (scrollRange * GlGraphics.getBaseHeight() / 320.0) * scrolled);
				NativeUImanager.changePosition(petStorageFiles[0], "iw_scroll_bar", 0, scrollBarYOffset);
				NativeUImanager.setPosition(petStorageFiles[1], 0, scrollOffset * 320 / GlGraphics.getBaseHeight());
			} else if (subState == 1) {
				// Waiting for the status reply: state 1 counts down timeout, state 2 shows the
				// error, and any other state opens the detail panel.
				if (NativeConnection.getislandState() == 1) {
					timeout = timeout - FrameClock.getDeltaTime();
					if (timeout <= 0.0D) {
						dialog.reset();
						dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
						NativeConnection.resetislandState();
						timeout = 5000;
					}
				} else if (NativeConnection.getislandState() == 2) {
					dialog.reset();
					dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
					NativeConnection.resetislandState();
				} else {
					// A selection past the end of the list drops back to browsing.
					subState = 2;
					int selectedPetIndex = page * 10 + selectedSlot;
					if (selectedPetIndex >= pets.size()) {
						subState = 0;
						return;
					}

					MenuEntry selectedPet = pets.get(selectedPetIndex);
					// Flagged entries use main frame 4, which carries the rename button.
					if (selectedPet.isFlagged()) {
						NativeUImanager.gotoFrame(petStorageFiles[0], 4);
					}

					NativeUImanager.gotoFrame(petStorageFiles[1], 3);
					loadSelectedPet();
					NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
				}
			} else if (subState == 3) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					// Pickup needs a free place in PetManager; without one the screen returns to
					// the list with a notice.
					if (!PetManager.getInstance().hasVacancy()) {
						subState = 0;
						dialog.reset();
						dialog.showMessage(new String[]{"", ISFramework.getText("island_no_vacancies")}, ISFramework.getText("isnalnd_ok"));
						selectedSlot = -1;
						resetFrames();
						NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
						scrollOffset = 0;
						scrollVelocity = 0;
						return;
					}

					subState = 5;
					int selectedPetIndex = page * 10 + selectedSlot;
					NativeConnection.IslandPetPickup((pets.get(selectedPetIndex)).getIndex());
					timeout = 5000;
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					subState = 0;
					selectedSlot = -1;
					resetFrames();
				}
			} else if (subState == 5) {
				if (NativeConnection.getislandState() == 1) {
					timeout = timeout - FrameClock.getDeltaTime();
					if (timeout <= 0.0D) {
						dialog.reset();
						dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
						NativeConnection.resetislandState();
						timeout = 5000;
					}
				} else if (NativeConnection.getislandState() == 2) {
					dialog.reset();
					dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
					NativeConnection.resetislandState();
				} else {
					// Pickup done. The index is read before selectedSlot is cleared, and the pet
					// is copied into the first empty carried slot before it is removed from pets.
					subState = 0;
					int selectedPetIndex = page * 10 + selectedSlot;
					++storedCount;
					--petCount;
					selectedSlot = -1;
					resetFrames();
					NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
					scrollOffset = 0;
					scrollVelocity = 0;
					PetManager.getInstance().reloadPets();

					for (int slot = 0; slot < 6; slot++) {
						if (slotPetIds[slot] == -1) {
							slotNames[slot] = (pets.get(selectedPetIndex)).getName();
							slotPetIds[slot] = (pets.get(selectedPetIndex)).getIndex();
							break;
						}
					}

					// After removal the price, maxPage and numbering are rebuilt; a page past the
					// new last page falls back to 0.
					pets.remove(selectedPetIndex);
					price = calcPrice();
					maxPage = (petCount - 1) / 10;
					if (page > maxPage) {
						page = 0;
					}

					resortPets();
				}
			} else if (subState == 6) {
				// Yes moves to state 5, whose subState 0 sees this same answered dialog on the
				// next frame and opens the name input.
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					subState = 0;
					state = 5;
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					subState = 0;
					selectedSlot = -1;
					resetFrames();
				}
			}
			break;
		case 2:
			// Money deposit confirmed: room and money are checked again before the request goes
			// out; a full storage waits on its notice in subState 4.
			if (subState == 1) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					if (!canDeposit()) {
						subState = 4;
						return;
					}

					if (!canAfford()) {
						subState = 0;
						return;
					}

					depositPet(slotPetIds[selectedSlot]);
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					subState = 0;
				}
			} else if (subState == 3) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					if (!canDeposit()) {
						subState = 4;
						return;
					}

					if (ticketCount < 0) {
						dialog.showNotice(new String[]{"", ISFramework.getText("island_pet_storage_not_have_ticket")}, ISFramework.getText("isnalnd_ok"));
						subState = 0;
						return;
					}

					// loadFee must run before depositPet so the request carries the ticket's fee.
					loadFee();
					depositPet(slotPetIds[selectedSlot]);
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					subState = 0;
				}
			} else if (subState == 2) {
				// On success the pet is rebuilt from PetManager's record as a new entry, with bit
				// 32 of its status flags as the entry's flag. It is then removed from PetManager
				// and its slot cleared.
				if (pollDepositResult() == 0) {
					Pet pet = PetManager.getInstance().findPet(slotPetIds[selectedSlot]);
					boolean isImported = false;
					if ((pet.getStatusFlags() & 32) != 0) {
						isImported = true;
					}

					MenuEntry newEntry = new MenuEntry(this, pet.getId(), pet.getName(), pet.getLevel(), pet.getMonsterId(), pet.getSkillId(), (short) pets.size(), isImported);
					pets.add(newEntry);
					resortPets();
					PetManager.getInstance().removePet(slotPetIds[selectedSlot]);
					slotPetIds[selectedSlot] = -1;
					slotNames[selectedSlot] = "------";
					price = calcPrice();
					--storedCount;
					selectedSlot = -1;
				}

				// The carried slots are rebuilt from PetManager on every frame of this step, by
				// the same rule as initialize, so they reflect removePet at once.
				int slotIndex = 0;
				HashMap<Integer, Pet> petMap = PetManager.getInstance().getPetMap();
				Pet pet;

				for (Map.Entry<Integer, Pet> mapEntry : petMap.entrySet()) {
					pet = mapEntry.getValue();
					if ((pet.getNameMode() == 0) && ((pet.getStatusFlags() & 1) != 0)) {
						slotNames[slotIndex] = pet.getName();
						slotPetIds[slotIndex] = pet.getId();
						++slotIndex;
						if (slotIndex >= 6) {
							break;
						}
					}
				}

				for (; slotIndex < 6; slotIndex++) {
					slotNames[slotIndex] = "-------";
					slotPetIds[slotIndex] = -1;
				}
			} else if ((subState == 4) && dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
				state = 0;
				subState = 0;
				if (!importAvailable) {
					NativeUImanager.gotoFrame(petStorageFiles[0], 1);
				} else {
					NativeUImanager.gotoFrame(petStorageFiles[0], 2);
				}

				NativeUImanager.gotoFrame(petStorageFiles[1], 1);
			}
			break;
		case 3:
			NativeUImanager.addAnimTime(arrowAnimeFiles[0], FrameClock.getDeltaTime());
			NativeUImanager.addAnimTime(arrowAnimeFiles[1], FrameClock.getDeltaTime());
			break;
		case 4:
			if (subState == 1) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					// Import is allowed only while storage holds fewer than 100 pets.
					if (100 > pets.size()) {
						subState = 2;
						NativeConnection.IslImportPetStorage();
						timeout = 5000;
					} else {
						dialog.reset();
						dialog.showMessage(new String[]{ISFramework.getText("island_no_vacancies_storage"), ISFramework.getText("island_cant_import")}, ISFramework.getText("isnalnd_ok"));
						subState = 3;
					}
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					subState = 0;
					state = 0;
					if (!importAvailable) {
						NativeUImanager.gotoFrame(petStorageFiles[0], 1);
					} else {
						NativeUImanager.gotoFrame(petStorageFiles[0], 2);
					}

					NativeUImanager.gotoFrame(petStorageFiles[1], 1);
				}
			} else if (subState == 2) {
				// Reply 0 reads how many pets were imported; every outcome ends in subState 3 with
				// a message to close.
				if (NativeConnection.getislandState() == 0) {
					importedCount = NativeConnection.GetImportedPerNum();
					dialog.reset();
					dialog.showMessage(new String[]{String.format(ISFramework.getText("island_format_import_pet_num"), importedCount), ISFramework.getText("island_pet_imported")}, ISFramework.getText("isnalnd_ok"));
					subState = 3;
				} else if (NativeConnection.getislandState() == 1) {
					timeout = timeout - FrameClock.getDeltaTime();
					if (timeout <= 0.0D) {
						dialog.reset();
						dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
						NativeConnection.resetislandState();
						timeout = 5000;
						subState = 3;
					}
				} else if (NativeConnection.getislandState() == 2) {
					dialog.reset();
					dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
					NativeConnection.resetislandState();
					subState = 3;
				}
			} else if (subState == 3) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					if (!importAvailable) {
						NativeUImanager.gotoFrame(petStorageFiles[0], 1);
					} else {
						NativeUImanager.gotoFrame(petStorageFiles[0], 2);
					}

					NativeUImanager.gotoFrame(petStorageFiles[1], 1);
					// Only a non-zero import fetches the list again; subState 4 waits for it with
					// a fresh timeout.
					if (importedCount > 0) {
						subState = 4;
						pets.clear();
						NativeConnection.GetPetStorageListRequest();
						timeout = 5000;
					} else {
						subState = 0;
						state = 0;
					}
				}
			} else if (subState == 4) {
				// The list arrived: pets and the counts are rebuilt, and the import button is
				// hidden once no imports remain.
				if (NativeConnection.getislandState() == 0) {
					if (PlayerAvatar.getInstance().hasStatusFlag()) {
						ChatLogView.reset();
						ChatLogView.refresh();
					}

					pets.clear();
					loadPetList();
					state = 0;
					subState = 0;
					importRemaining -= importedCount;
					if (importRemaining <= 0) {
						importAvailable = false;
						NativeUImanager.gotoFrame(petStorageFiles[0], 1);
					} else {
						NativeUImanager.gotoFrame(petStorageFiles[0], 2);
					}

					petCount = pets.size();
					price = calcPrice();
				}

				// If the list request stalls, the flow goes back to subState 3 with importedCount
				// 0, so closing the message returns to the slot menu.
				if (NativeConnection.getislandState() == 1) {
					timeout = timeout - FrameClock.getDeltaTime();
					if (timeout <= 0.0D) {
						dialog.reset();
						dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
						NativeConnection.resetislandState();
						timeout = 5000;
						subState = 3;
						importedCount = 0;
					}
				}

				// A failure only resets the connection state; subState stays 4.
				if (NativeConnection.getislandState() == 2) {
					if (PlayerAvatar.getInstance().hasStatusFlag()) {
						ChatLogView.reset();
						ChatLogView.refresh();
					}

					NativeConnection.resetislandState();
				}
			}
			break;
		case 5:
			// Rename flow: subState 0 waits on the prompt, 1 on the name input, 2 on the rejection
			// notice, 3 on the confirmation and 4 on the server.
			if (subState == 0) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					subState = 1;
					dialog.reset();
					dialog.showInput(confirmText, ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					state = 1;
					subState = 0;
					selectedSlot = -1;
					resetFrames();
				}
			} else if (subState == 1) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					newName = StringUtil.getInputText();
					// A name is accepted only when it has valid characters and stays identical
					// after trimming and normalizing; anything else shows the rejection notice.
					if (StringUtil.extractValid(newName, 0).length() > 0) {
						String normalized = StringUtil.normalize(newName.trim(), 0);
						if (newName.equals(normalized)) {
							dialog.reset();
							// oldName is set only when rename was pressed on a flagged entry; when
							// it is set, the confirmation names both the old and the new name.
							if (oldName.length() != 0) {
								String nameChangeMsg = String.format(ISFramework.getText("pet_base_name_to"), oldName);
								String confirmMsg = String.format(ISFramework.getText("to_newname_change_name"), newName);
								dialog.showYesNo(new String[]{nameChangeMsg, confirmMsg}, ISFramework.getText("ok"), ISFramework.getText("cancel"));
							} else {
								String checkMsg = String.format(ISFramework.getText("pet_hatch_name_check"), newName);
								dialog.showYesNo(new String[]{"", checkMsg}, ISFramework.getText("ok"), ISFramework.getText("cancel"));
							}

							subState = 3;
							return;
						}
					}

					subState = 2;
					dialog.reset();
					dialog.showMessage(new String[]{"", ISFramework.getText("cant_regist_your_name")}, ISFramework.getText("isnalnd_ok"));
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					state = 1;
					subState = 0;
					selectedSlot = -1;
					resetFrames();
				}
			} else if (subState == 2) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					dialog.reset();
					subState = 1;
					dialog.showInput(confirmText, ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
				}
			} else if (subState == 3) {
				if (dialog.isAnswered() && (dialog.getSelectedButton() == 0)) {
					int selectedPetIndex = page * 10 + selectedSlot;
					NativeConnection.renamePet((pets.get(selectedPetIndex)).getIndex(), newName);
					subState = 4;
				} else if (dialog.isAnswered() && (dialog.getSelectedButton() == 1)) {
					dialog.reset();
					subState = 1;
					dialog.showInput(confirmText, ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
				}
			} else if (subState == 4) {
				// On success the local entry takes the new name and its flag is cleared, so the
				// rename label no longer shows for it.
				if (NativeConnection.getislandState() == 0) {
					int selectedPetIndex = page * 10 + selectedSlot;
					(pets.get(selectedPetIndex)).setName(newName);
					(pets.get(selectedPetIndex)).resetFlag(false);
					state = 1;
					subState = 0;
					selectedSlot = -1;
					resetFrames();
				} else if (NativeConnection.getislandState() == 1) {
					return;
				} else {
					if (NativeConnection.getislandState() == 2) {
						state = 1;
						subState = 0;
						selectedSlot = -1;
						resetFrames();
						dialog.reset();
						dialog.showMessage(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("isnalnd_ok"));
						NativeConnection.resetislandState();
					}
				}
			}
		}

	}

	/**
	 * Sends the deposit with the current fee; update reads the outcome through pollDepositResult
	 * while subState is 2.
	 */
	public final void depositPet(int petId) {
		NativeConnection.IslandPetDeposit(petId, fee);
		timeout = 5000;
		subState = 2;
	}

	/**
	 * Three lines: the pet name, the question, and the commission formatted with the current
	 * price.
	 */
	public final void showConfirmDialog(String petName) {
		dialog.showYesNo(new String[]{petName, ISFramework.getText("island_is_pet_deposit"), String.format(ISFramework.getText("island_commission_spinas"), price)}, ISFramework.getText("yes"), ISFramework.getText("no"));
	}

	public final void resetCounts(int i, int j) {
		storedCount = 0;
		maxStorage = 1;
	}

	/**
	 * Draws the current state. In state 1, subStates 3, 5 and 6 draw nothing of their own; the
	 * dialog is drawn last, over every state.
	 */
	public final void draw() {
		switch (state) {
		case 0:
			drawSlotScreen();
			break;
		case 1:
			if ((subState != 0) && (subState != 1)) {
				if (subState == 2) {
					GlGraphics.setFontSize(noInfoPos[3] - noInfoPos[1]);
					GlGraphics.setColor(-1);
					NativeUImanager.drawSsaOne(petStorageFiles[0]);
					GlGraphics.drawTextLeft(ISFramework.getText("island_having_pet_num"), ownStrPos[0], ownStrPos[1]);
					GlGraphics.drawTextCenter(String.format("%1$5d", new Object[]{storedCount}) + "/" + maxStorage, numCenterPos[0], numCenterPos[1]);
					GlGraphics.drawTextLeft(ISFramework.getText("island_pet_select_pick"), infoStrPos[0][0], infoStrPos[0][1]);
					GlGraphics.drawTextLeft(ISFramework.getText("island_can_pick_deposit_pet"), infoStrPos[1][0], infoStrPos[1][1]);
					NativeUImanager.drawSsaOne(petStorageFiles[1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_Lv"), statusCenterPos[0][0], statusCenterPos[0][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_status_love"), statusCenterPos[1][0], statusCenterPos[1][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_status_stamina"), statusCenterPos[2][0], statusCenterPos[2][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_STR"), statusCenterPos[3][0], statusCenterPos[3][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_INT"), statusCenterPos[4][0], statusCenterPos[4][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_VIT"), statusCenterPos[5][0], statusCenterPos[5][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_AGI"), statusCenterPos[6][0], statusCenterPos[6][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_DEX"), statusCenterPos[7][0], statusCenterPos[7][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_CRT"), statusCenterPos[8][0], statusCenterPos[8][1]);
					GlGraphics.drawTextLeft("" + level, statusPointStrPos[0][0], statusPointStrPos[0][1]);
					GlGraphics.drawTextLeft("" + love, statusPointStrPos[1][0], statusPointStrPos[1][1]);
					GlGraphics.drawTextLeft("" + stamina, statusPointStrPos[2][0], statusPointStrPos[2][1]);
					GlGraphics.drawTextLeft("" + strength, statusPointStrPos[3][0], statusPointStrPos[3][1]);
					GlGraphics.drawTextLeft("" + intelligence, statusPointStrPos[4][0], statusPointStrPos[4][1]);
					GlGraphics.drawTextLeft("" + vitality, statusPointStrPos[5][0], statusPointStrPos[5][1]);
					GlGraphics.drawTextLeft("" + agility, statusPointStrPos[6][0], statusPointStrPos[6][1]);
					GlGraphics.drawTextLeft("" + dexterity, statusPointStrPos[7][0], statusPointStrPos[7][1]);
					GlGraphics.drawTextLeft("" + critical, statusPointStrPos[8][0], statusPointStrPos[8][1]);
					GlGraphics.drawTextCenter(petName, petNamePos[0], petNamePos[1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_back"), buttonPos[0][0], buttonPos[0][1]);
					GlGraphics.drawTextCenter(ISFramework.getText("island_pet_pick_up"), buttonPos[1][0], buttonPos[1][1]);
					if (renamable) {
						GlGraphics.drawTextCenter(ISFramework.getText("island_pet_rename"), renameButtonPos[0], renameButtonPos[1]);
					}

					GlGraphics.setColor(-6515564);
					GlGraphics.drawTextCenter(skillName, skillPos[0], skillPos[1]);
				}
				break;
			}

			NativeUImanager.drawSsaOne(petStorageFiles[0]);
			NativeUImanager.drawSsaOne(arrowAnimeFiles[0]);
			NativeUImanager.drawSsaOne(arrowAnimeFiles[1]);
			GlGraphics.setFontSize(noInfoPos[3] - noInfoPos[1]);
			GlGraphics.setColor(-1);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_No"), noInfoPos[0], noInfoPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_Lv"), lvInfoPos[0], lvInfoPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_name"), nameInfoPos[0], nameInfoPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_back"), buttonPos[0][0], buttonPos[0][1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_sort"), buttonPos[1][0], buttonPos[1][1]);
			GlGraphics.drawTextLeft(ISFramework.getText("island_having_pet_num"), ownStrPos[0], ownStrPos[1]);
			// %1$5d pads the count to five characters; e.g. 7 with maxStorage 20 shows "    7/20".
			GlGraphics.drawTextCenter(String.format("%1$5d", new Object[]{storedCount}) + "/" + maxStorage, numCenterPos[0], numCenterPos[1]);
			GlGraphics.drawTextLeft(ISFramework.getText("island_pet_select_pick"), infoStrPos[0][0], infoStrPos[0][1]);
			GlGraphics.drawTextLeft(ISFramework.getText("island_can_pick_deposit_pet"), infoStrPos[1][0], infoStrPos[1][1]);
			GlGraphics.drawTextCenter(page + 1 + "/" + (maxPage + 1), pagePos[0], pagePos[1]);
			// Rows are clipped to the viewport and shifted by scrollOffset; up to ten rows are
			// drawn from page * 10 while entries remain.
			GlGraphics.setClip(viewportPos);
			GlGraphics.setColor(-8947849);
			int firstIndex = page * 10;

			for (int i = 0; (i < 10) && (pets.size() - 1 >= firstIndex + i); i++) {
				MenuEntry entry = pets.get(firstIndex + i);
				// No. is the entry's number from the last resortPets plus one; the Lv column shows
				// getWidth().
				String text = "" + (entry.getY() + 1);
				GlGraphics.drawTextCenter(text, petNoPos[i][0], (petNoPos[i][1]) + scrollOffset);
				text = "" + entry.getWidth();
				GlGraphics.drawTextCenter(text, petLvPos[i][0], (petLvPos[i][1]) + scrollOffset);
				GlGraphics.drawTextLeft(entry.getName(), petNameStrPos[i][0], (petNameStrPos[i][1]) + scrollOffset);
			}

			int currentPage = page;
			int currentSlot = selectedSlot;
			NativeUImanager.drawSsaOne(petStorageFiles[1]);
			GlGraphics.clearClip();
			break;
		case 2:
			drawDetailScreen();
			break;
		case 3:
			NativeUImanager.drawSsaOne(petStorageFiles[0]);
			GlGraphics.setFontSize(noInfoPos[3] - noInfoPos[1]);
			GlGraphics.setColor(-1);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_No"), noInfoPos[0], noInfoPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_Lv"), lvInfoPos[0], lvInfoPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_name"), nameInfoPos[0], nameInfoPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_back"), buttonPos[0][0], buttonPos[0][1]);
			GlGraphics.drawTextLeft(ISFramework.getText("island_having_pet_num"), ownStrPos[0], ownStrPos[1]);
			GlGraphics.drawTextCenter(String.format("%1$5d", new Object[]{storedCount}) + "/" + maxStorage, numCenterPos[0], numCenterPos[1]);
			GlGraphics.drawTextLeft(ISFramework.getText("island_pet_select_pick"), infoStrPos[0][0], infoStrPos[0][1]);
			GlGraphics.drawTextLeft(ISFramework.getText("island_can_pick_deposit_pet"), infoStrPos[1][0], infoStrPos[1][1]);
			NativeUImanager.drawSsaOne(petStorageFiles[1]);
			NativeUImanager.drawSsaOne(arrowAnimeFiles[0]);
			NativeUImanager.drawSsaOne(arrowAnimeFiles[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_sorting"), sortButtonPos[3][0], sortButtonPos[3][1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_sorting_number"), sortButtonPos[0][0], sortButtonPos[0][1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_sorting_level"), sortButtonPos[1][0], sortButtonPos[1][1]);
			GlGraphics.drawTextCenter(sortLabelKeys[sortMode], sortButtonPos[2][0], sortButtonPos[2][1]);
			GlGraphics.setColor(-8947849);
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_sort"), buttonPos[1][0], buttonPos[1][1]);
			break;
		case 4:
			drawSlotScreen();
			break;
		default:
			break;
		}

		dialog.draw();
	}

	/**
	 * 100 is the storage limit that drawMoneyInfo and drawSlotScreen show as /100.
	 */
	public final boolean canDeposit() {
		boolean result = false;
		if (pets.size() >= 100) {
			dialog.reset();
			dialog.showNotice(new String[]{"", ISFramework.getText("island_deposit_pet_more")}, ISFramework.getText("isnalnd_ok"));
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * The comparison uses the current price, so calcPrice must be current when this runs.
	 */
	public final boolean canAfford() {
		boolean result = false;
		if (PlayerAvatar.getInstance().getMoney() < price) {
			dialog.reset();
			dialog.showNotice(new String[]{"", ISFramework.getText("island_not_enough_money")}, ISFramework.getText("isnalnd_ok"));
		} else {
			result = true;
		}
		return result;
	}

	public final void drawMoneyInfo() {
		GlGraphics.drawTextLeft(ISFramework.getText("venderbuy_money"), pointStrPos[0][0], pointStrPos[0][1]);
		// %1$,d adds grouping separators for the default locale; e.g. 1234567 becomes 1,234,567 in
		// English, followed by "s".
		GlGraphics.drawTextRight(String.format("%1$,d", PlayerAvatar.getInstance().getMoney()) + "s", pointStrPos[1][2], pointStrPos[1][1]);
		GlGraphics.drawTextLeft(ISFramework.getText("island_pet_num"), petNumPos[0], petNumPos[1]);
		GlGraphics.drawTextRight(petCount + "/100", petNumPos[2], petNumPos[1]);
	}

	public final void drawTicketInfo() {
		if (ticketAvailable) {
			GlGraphics.drawTextLeft(ISFramework.getText("island_deposit_ticket"), ticketPos[0], ticketPos[1]);
			GlGraphics.drawTextRight(String.format(ISFramework.getText("island_ticket_num"), ticketCount), ticketPos[2], ticketPos[1]);
			GlGraphics.drawTextCenter(ISFramework.getText("island_deposit_ticket"), buttonPos[1][0], buttonPos[1][1]);
		}
	}

	public final boolean hasTicket() {
		return ticketAvailable;
	}

	public final void drawDialog() {
		dialog.draw();
	}

	/**
	 * When the dialog is open it receives this frame's input, and the method returns true so the
	 * caller skips its own handling; the dialog stays open.
	 */
	public final boolean closeDialogIfOpen() {
		if (dialog.isOpen()) {
			dialog.handleInput();
			return true;
		} else {
			return false;
		}
	}

	public final boolean isDialogOpen() {
		return dialog.isOpen();
	}

	public final void updateDialog() {
		dialog.update();
	}

	public final boolean isDialogAnswered() {
		return dialog.isAnswered();
	}

	public final int getDialogResult() {
		return dialog.getSelectedButton();
	}

	/**
	 * Returns -1 while waiting, 1 after a timeout, 2 on a reported failure and 0 once the deposit
	 * went through; only 0 changes counts or money. Money is charged at the price from before pets
	 * grows, e.g. 900 with three pets stored.
	 */
	public final int pollDepositResult() {
		if (NativeConnection.getislandState() == 1) {
			timeout = timeout - FrameClock.getDeltaTime();
			if (timeout <= 0.0D) {
				dialog.reset();
				dialog.showNotice(ISFramework.getTextLines("island_miss_com"), ISFramework.getText("isnalnd_ok"));
				NativeConnection.resetislandState();
				timeout = 5000;
				return 1;
			} else {
				return -1;
			}
		} else {
			if (NativeConnection.getislandState() == 2) {
				dialog.reset();
				dialog.showNotice(ISFramework.getTextLines("island_miss_com"), ISFramework.getText("isnalnd_ok"));
				NativeConnection.resetislandState();
				return 2;
			}

			subState = 0;
			++petCount;
			// A fee of 0 means a money deposit. Otherwise one ticket is used, and using the last
			// one switches the deposit screen to frame 5, which has no ticket button.
			if (fee == 0) {
				int curMoney = PlayerAvatar.getInstance().getMoney();
				PlayerAvatar.getInstance().setMoney(curMoney - price);
			} else {
				--ticketCount;
				if (ticketCount <= 0) {
					ticketAvailable = false;
					NativeUImanager.gotoFrame(petStorageFiles[0], 5);
				}

				fee = 0;
			}
		}

		return 0;
	}

	/**
	 * Uses the first ticket stack's seed as the fee; it expects the inventory to hold at least one
	 * ticket item.
	 */
	public final void loadFee() {
		Vector<Item> items = ItemInventory.getInstance().getItemsByType(10748);
		Item firstTicket = items.get(0);
		fee = firstTicket.getSeed();
	}

	public final void resetDialog() {
		dialog.reset();
	}

	/**
	 * Enters the list on page 0 with no row selected and the scroll reset; maxPage is recomputed
	 * from petCount.
	 */
	public final void openPickupList() {
		state = 1;
		subState = 0;
		NativeUImanager.gotoFrame(petStorageFiles[0], 3);
		NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
		selectedSlot = -1;
		scrollOffset = 0;
		scrollVelocity = 0;
		maxPage = (petCount - 1) / 10;
		page = 0;
		updateAnimePositions();
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * Expects selectedSlot to be a row on the current page.
	 */
	public final String getSelectedPetName() {
		int selectedPetIndex = page * 10 + selectedSlot;
		MenuEntry selectedPet = this.pets.get(selectedPetIndex);
		return selectedPet.name;
	}

	public final int getSelectedPetId() {
		int selectedPetIndex = page * 10 + selectedSlot;
		MenuEntry selectedPet = this.pets.get(selectedPetIndex);
		return selectedPet.index;
	}

	/**
	 * Ignored while a deposit request is pending. Slot taps go through selectSlot, and a true
	 * result stops the scan for this frame.
	 */
	private void handleDepositInput() {
		if (subState != 2) {
			int partCnt = NativeUImanager.updateTouchParts(petStorageFiles[0]);

			for (int i = 0; i < partCnt; i += 2) {
				String partName = NativeUImanager.partNames[i];
				if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
					if (partName.equals("button_hit0")) {
						ISFramework.handleTouch(i);
						state = 0;
						if (!importAvailable) {
							NativeUImanager.gotoFrame(petStorageFiles[0], 1);
						} else {
							NativeUImanager.gotoFrame(petStorageFiles[0], 2);
						}

						NativeUImanager.gotoFrame(petStorageFiles[1], 1);
						return;
					}

					if (partName.equals("button_hit1") && ticketAvailable) {
						// A ticket deposit needs a chosen slot holding a pet id above 0.
						if ((selectedSlot >= 0) && (slotPetIds[selectedSlot] > 0)) {
							ISFramework.handleTouch(i);
							dialog.showYesNo(new String[]{slotNames[selectedSlot], ISFramework.getText("island_is_pet_deposit"), ISFramework.getText("ticket_one_use")}, ISFramework.getText("yes"), ISFramework.getText("no"));
							subState = 3;
							return;
						}
					} else if (partName.equals("pet_hit0")) {
						ISFramework.handleTouch(i);
						if (selectSlot(0)) {
							return;
						}
					} else if (partName.equals("pet_hit1")) {
						ISFramework.handleTouch(i);
						if (selectSlot(1)) {
							return;
						}
					} else if (partName.equals("pet_hit2")) {
						ISFramework.handleTouch(i);
						if (selectSlot(2)) {
							return;
						}
					} else if (partName.equals("pet_hit3")) {
						ISFramework.handleTouch(i);
						if (selectSlot(3)) {
							return;
						}
					} else if (partName.equals("pet_hit4")) {
						ISFramework.handleTouch(i);
						if (selectSlot(4)) {
							return;
						}
					} else if (partName.equals("pet_hit5")) {
						ISFramework.handleTouch(i);
						if (selectSlot(5)) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * The sort buttons sort by field 1 or 2 in sortMode's direction and return to the list; the
	 * arrows only toggle sortMode. Entries keep their numbers from the last resortPets, so the No.
	 * column does not follow the new order.
	 */
	private void handleSortInput() {
		int mainIndex = 0;
		int subCnt = NativeUImanager.updateTouchParts(petStorageFiles[1]);

		for (int i = 0; i < subCnt; i += 2) {
			String partName = NativeUImanager.partNames[i];
			if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
				if (partName.equals("button_hit0")) {
					ISFramework.handleTouch(i);
					state = 1;
					subState = 0;
					resetFrames();
					NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
					scrollOffset = 0;
					scrollVelocity = 0;
					sortPets(1, sortMode);
					updateAnimePositions();
					return;
				}

				if (partName.equals("button_hit1")) {
					ISFramework.handleTouch(i);
					state = 1;
					subState = 0;
					resetFrames();
					NativeUImanager.setPosition(petStorageFiles[1], 0, 0);
					scrollOffset = 0;
					scrollVelocity = 0;
					sortPets(2, sortMode);
					updateAnimePositions();
					return;
				}

				if (partName.equals("arrow_hit0")) {
					ISFramework.handleTouch(i);
					if (sortMode != 0) {
						sortMode = 0;
						return;
					}

					if (sortMode == 0) {
						sortMode = 1;
						return;
					}
				} else if (partName.equals("arrow_hit1")) {
					ISFramework.handleTouch(i);
					if (sortMode != 0) {
						sortMode = 0;
						return;
					}

					if (sortMode == 0) {
						sortMode = 1;
						return;
					}
				}
			}
		}

		int mainCnt = NativeUImanager.updateTouchParts(petStorageFiles[0]);

		for (; mainIndex < mainCnt; mainIndex += 2) {
			String partName = NativeUImanager.partNames[mainIndex];
			// The main layout's back button leaves without sorting.
			if (NativeUImanager.partNames[(mainIndex + 1)].equals("DOWN") && partName.equals("button_hit0")) {
				ISFramework.handleTouch(mainIndex);
				state = 1;
				resetFrames();
				updateAnimePositions();
				break;
			}
		}
	}

	/**
	 * Same crossed placement as in handleInput, with x scaled by 480 and y by 320 over the base
	 * size.
	 */
	private void updateAnimePositions() {
		NativeUImanager.setPosition(arrowAnimeFiles[1], ((animePos[0])[0]) * 480 / GlGraphics.getBaseWidth(), ((animePos[0])[1]) * 320 / GlGraphics.getBaseHeight());
		NativeUImanager.setPosition(arrowAnimeFiles[0], ((animePos[1])[0]) * 480 / GlGraphics.getBaseWidth(), ((animePos[1])[1]) * 320 / GlGraphics.getBaseHeight());
	}

	/**
	 * Moves a sub layout part into screen space by adding the viewport's top-left corner; the
	 * bounds are exclusive. E.g. part [10,20,110,50] with origin (40,60) accepts x from 51 to 149
	 * and y from 81 to 109.
	 */
	private boolean hitTestPart(Vector2 touchPos, String partName) {
		int[] petHitRect = NativeUImanager.getPartsPosition(petStorageFiles[1], partName);
		int touchLeft = petHitRect[0] + scrollClipBounds[0];
		int touchRight = petHitRect[2] + scrollClipBounds[0];
		int touchTop = petHitRect[1] + scrollClipBounds[1];
		int touchBottom = petHitRect[3] + scrollClipBounds[1];
		int x = (int) touchPos.x;
		int y = (int) touchPos.y;
		return (touchLeft < x) && (x < touchRight) && (touchTop < y) && (y < touchBottom);
	}

	/**
	 * Puts both layouts back on the stored list frames.
	 */
	private static void resetFrames() {
		NativeUImanager.gotoFrame(petStorageFiles[0], 3);
		NativeUImanager.gotoFrame(petStorageFiles[1], 1);
	}

	// Deposit fee grows with the square of the number of stored pets.
	private int calcPrice() {
		// E.g. 3 stored pets give 900 and 10 give 10000.
		int len = pets.size();
		return len * len * 100;
	}

	/**
	 * Sorts pets in place; SortOrderComparator interprets the field and the direction.
	 */
	private void sortPets(int sortField, int sortDirection) {
		SortOrderComparator comparator = new SortOrderComparator(this, sortField, sortDirection);
		Collections.sort(pets, comparator);
	}

	/**
	 * Parses the list reply: an int count, then for each pet an int id, a name, shorts for level,
	 * type and skill id, and a flag byte. The read position becomes each entry's index argument;
	 * entries are then sorted by field 3 and numbered in that order. On IOException the entries
	 * read so far remain.
	 */
	private void loadPetList() {
		pets.clear();
		try {
			byte[] data = NativeConnection.GetPetStorageListFromNative();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);
			int count = in.readInt();

			for (short i = 0; i < count; i = (short) (i + 1)) {
				int id = in.readInt();
				String name = NativeConnection.readString(in);
				short petLevel = NativeConnection.readShort(in);
				short type = NativeConnection.readShort(in);
				short skillId = NativeConnection.readShort(in);
				boolean flagged = NativeConnection.readByte(in) != 0;
				MenuEntry entry = new MenuEntry(this, id, name, petLevel, type, skillId, i, flagged);
				pets.add(entry);
			}

			sortPets(3, 0);
			short number = 0;

			for (Iterator<MenuEntry> iterator = pets.iterator(); iterator.hasNext(); number++) {
				MenuEntry entry = iterator.next();
				entry.setY(number);
			}
		} catch (IOException ex) {
			CrashReporter.reportException(ex);
		}

	}

	/**
	 * Parses the status reply as nine shorts: love, stamina, growth, then the STR, INT, VIT, DEX,
	 * AGI and CRT bonuses. Each stat is Pet.calcStat of the monster base, level and growth, plus
	 * the bonus.
	 */
	private void loadSelectedPet() {
		try {
			byte[] data = NativeConnection.GetPetStorageStatusFromNative();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);

			int petIndex = page * 10 + selectedSlot;
			short petLove = NativeConnection.readShort(in);
			short petStamina = NativeConnection.readShort(in);
			short growth = NativeConnection.readShort(in);
			short strBonus = NativeConnection.readShort(in);
			short intBonus = NativeConnection.readShort(in);
			short vitBonus = NativeConnection.readShort(in);
			short dexBonus = NativeConnection.readShort(in);
			short agiBonus = NativeConnection.readShort(in);
			short critBonus = NativeConnection.readShort(in);
			short petLevel = pets.get(petIndex).getWidth();
			PetStatusData petStat = NativeConnection.getIslandMonsterInfo(pets.get(petIndex).getHeight());
			short baseStr = Pet.calcStat(petStat.strBase, petLevel, growth);
			short baseInt = Pet.calcStat(petStat.intBase, petLevel, growth);
			short baseVit = Pet.calcStat(petStat.vitBase, petLevel, growth);
			short baseDex = Pet.calcStat(petStat.dexBase, petLevel, growth);
			short baseAgi = Pet.calcStat(petStat.agiBase, petLevel, growth);
			short baseCrit = Pet.calcStat(petStat.crtBase, petLevel, growth);
			// A negative sum is floored at 0; e.g. 12 with a bonus of -15 shows 0, and with 3 it
			// shows 15.
			strength = baseStr + strBonus < 0 ? (short) 0 : (short) (baseStr + strBonus);
			intelligence = baseInt + intBonus < 0 ? (short) 0 : (short) (baseInt + intBonus);
			vitality = baseVit + vitBonus < 0 ? (short) 0 : (short) (baseVit + vitBonus);
			dexterity = baseDex + dexBonus < 0 ? (short) 0 : (short) (baseDex + dexBonus);
			agility = baseAgi + agiBonus < 0 ? (short) 0 : (short) (baseAgi + agiBonus);
			critical = baseCrit + critBonus < 0 ? (short) 0 : (short) (baseCrit + critBonus);
			level = petLevel;
			stamina = petStamina;
			love = petLove;
			petName = pets.get(petIndex).getName();
			renamable = pets.get(petIndex).isFlagged();
			short petSkillId = pets.get(petIndex).getX();
			if (petSkillId <= 0) {
				skillName = ISFramework.getText("island_pet_non_skill");
			} else {
				skillName = skillDb.getSkillName(petSkillId);
			}

			confirmText = NativeConnection.getIslandMonsterInfo(pets.get(petIndex).getHeight()).name;
		} catch (IOException ex) {
			CrashReporter.reportException(ex);
		}

	}

	/**
	 * Same figures for a carried pet, read from PetManager: love from getHp, growth from
	 * getBaseValue, and bonus indexes 0 to 5 give STR, INT, VIT, AGI, DEX and CRT. An empty slot
	 * leaves the old values, which drawDetailScreen hides behind dashes.
	 */
	private void loadSlotDetails() {
		if (slotPetIds[selectedSlot] >= 0) {
			Pet pet = PetManager.getInstance().findPet(slotPetIds[selectedSlot]);
			short petLove = pet.getHp();
			short petStamina = pet.getSavedStamina();
			short strBonus = pet.getBonusStat(0);
			short intBonus = pet.getBonusStat(1);
			short vitBonus = pet.getBonusStat(2);
			short dexBonus = pet.getBonusStat(4);
			short agiBonus = pet.getBonusStat(3);
			short critBonus = pet.getBonusStat(5);
			short petLevel = pet.getLevel();
			short petType = pet.getMonsterId();
			short growth = pet.getBaseValue();
			PetStatusData petStat = NativeConnection.getIslandMonsterInfo(petType);
			short baseStr = Pet.calcStat(petStat.strBase, petLevel, growth);
			short baseInt = Pet.calcStat(petStat.intBase, petLevel, growth);
			short baseVit = Pet.calcStat(petStat.vitBase, petLevel, growth);
			short baseAgi = Pet.calcStat(petStat.agiBase, petLevel, growth);
			short baseDex = Pet.calcStat(petStat.dexBase, petLevel, growth);
			short baseCrit = Pet.calcStat(petStat.crtBase, petLevel, growth);
			strength = baseStr + strBonus < 0 ? (short) 0 : (short) (strBonus + baseStr);
			intelligence = baseInt + intBonus < 0 ? (short) 0 : (short) (baseInt + intBonus);
			vitality = baseVit + vitBonus < 0 ? (short) 0 : (short) (baseVit + vitBonus);
			dexterity = baseDex + dexBonus < 0 ? (short) 0 : (short) (baseDex + dexBonus);
			agility = baseAgi + agiBonus < 0 ? (short) 0 : (short) (baseAgi + agiBonus);
			critical = baseCrit + critBonus < 0 ? (short) 0 : (short) (baseCrit + critBonus);
			level = petLevel;
			stamina = petStamina;
			love = petLove;
			petName = slotNames[selectedSlot];
			short petSkillId = pet.getSkillId();
			if (petSkillId <= 0) {
				selectedSkillName = ISFramework.getText("island_pet_non_skill");
			} else {
				selectedSkillName = skillDb.getSkillName(petSkillId);
			}
		}
	}

	/**
	 * A first tap on a slot selects it and loads its details; a second tap on the same slot
	 * holding an id above 0 opens the money confirmation. Returns false only for a repeat tap on a
	 * slot without such an id.
	 */
	private boolean selectSlot(int slot) {
		if (selectedSlot != slot) {
			selectedSlot = slot;
			cursor.setPosition(petHitPos[selectedSlot][0], petHitPos[selectedSlot][1]);
			loadSlotDetails();
			return true;
		} else if (slotPetIds[selectedSlot] > 0) {
			showConfirmDialog(slotNames[selectedSlot]);
			subState = 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Slot menu, shared by states 0 and 4: the storage count out of 100, the owned count out of
	 * maxStorage, and the action labels.
	 */
	private void drawSlotScreen() {
		NativeUImanager.drawSsaOne(petStorageFiles[0]);
		GlGraphics.setFontSize(dialogCenterPos[3] - dialogCenterPos[1]);
		GlGraphics.setColor(-1);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_big"), dialogCenterPos[0], dialogCenterPos[1]);
		GlGraphics.drawTextLeft(ISFramework.getText("deposit_pet_num"), dialogStrPos[1][0], dialogStrPos[1][1]);
		GlGraphics.drawTextLeft(ISFramework.getText("have_pet_num"), dialogStrPos[2][0], dialogStrPos[2][1]);
		GlGraphics.drawTextRight(String.format("%1$5d", new Object[]{petCount}) + "/100", dialogStrPos[1][2], dialogStrPos[1][1]);
		GlGraphics.drawTextRight(String.format("%1$5d", new Object[]{storedCount}) + "/" + maxStorage, dialogStrPos[2][2], dialogStrPos[2][1]);
		GlGraphics.setColor(-1);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_pick_up"), dialogButtonPos[0][0], dialogButtonPos[0][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_deposit"), dialogButtonPos[1][0], dialogButtonPos[1][1]);
		if (importAvailable) {
			GlGraphics.drawTextCenter(ISFramework.getText("island_pet_import"), importButtonPos[0], importButtonPos[1]);
		}

	}

	private void drawDetailScreen() {
		NativeUImanager.drawSsaOne(petStorageFiles[0]);
		GlGraphics.setFontSize(petTitlePos[3] - petTitlePos[1]);
		GlGraphics.setColor(-1);
		GlGraphics.drawTextCenter(ISFramework.getText("shortcut_pet"), petTitlePos[0], petTitlePos[1]);
		GlGraphics.setColor(-6515564);

		// Every slot name is drawn in the second color, then the selected one is drawn again over
		// it with color -1.
		for (int slot = 0; slot < 6; slot++) {
			GlGraphics.drawTextLeft(slotNames[slot], petStrPos[slot][0], petStrPos[slot][1]);
		}

		GlGraphics.setColor(-1);
		if (selectedSlot >= 0) {
			GlGraphics.drawTextLeft(slotNames[selectedSlot], petStrPos[selectedSlot][0], petStrPos[selectedSlot][1]);
		}

		drawMoneyInfo();
		drawTicketInfo();
		GlGraphics.drawTextLeft(ISFramework.getText("island_pet_select_deposit"), infoPos[0][0], infoPos[0][1]);
		GlGraphics.drawTextLeft(ISFramework.getText("island_charge_pet_deposit"), infoPos[1][0], infoPos[1][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_storage_back"), buttonPos[0][0], buttonPos[0][1]);
		NativeUImanager.drawSsaOne(petStorageFiles[1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_Lv"), selectedStatusPos[0][0], selectedStatusPos[0][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_status_love"), selectedStatusPos[1][0], selectedStatusPos[1][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_status_stamina"), selectedStatusPos[2][0], selectedStatusPos[2][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_STR"), selectedStatusPos[3][0], selectedStatusPos[3][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_INT"), selectedStatusPos[4][0], selectedStatusPos[4][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_VIT"), selectedStatusPos[5][0], selectedStatusPos[5][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_AGI"), selectedStatusPos[6][0], selectedStatusPos[6][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_DEX"), selectedStatusPos[7][0], selectedStatusPos[7][1]);
		GlGraphics.drawTextCenter(ISFramework.getText("island_pet_CRT"), selectedStatusPos[8][0], selectedStatusPos[8][1]);
		if ((selectedSlot >= 0) && (slotPetIds[selectedSlot] >= 0)) {
			GlGraphics.drawTextLeft("" + level, selectedStatusValuePos[0][0], selectedStatusValuePos[0][1]);
			GlGraphics.drawTextLeft("" + love, selectedStatusValuePos[1][0], selectedStatusValuePos[1][1]);
			GlGraphics.drawTextLeft("" + stamina, selectedStatusValuePos[2][0], selectedStatusValuePos[2][1]);
			GlGraphics.drawTextLeft("" + strength, selectedStatusValuePos[3][0], selectedStatusValuePos[3][1]);
			GlGraphics.drawTextLeft("" + intelligence, selectedStatusValuePos[4][0], selectedStatusValuePos[4][1]);
			GlGraphics.drawTextLeft("" + vitality, selectedStatusValuePos[5][0], selectedStatusValuePos[5][1]);
			GlGraphics.drawTextLeft("" + agility, selectedStatusValuePos[6][0], selectedStatusValuePos[6][1]);
			GlGraphics.drawTextLeft("" + dexterity, selectedStatusValuePos[7][0], selectedStatusValuePos[7][1]);
			GlGraphics.drawTextLeft("" + critical, selectedStatusValuePos[8][0], selectedStatusValuePos[8][1]);
			GlGraphics.drawTextCenter(petName, selectedNamePos[0], selectedNamePos[1]);
			GlGraphics.setColor(-6515564);
			GlGraphics.drawTextCenter(selectedSkillName, selectedSkillPos[0], selectedSkillPos[1]);
		} else {
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[0][0], selectedStatusValuePos[0][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[1][0], selectedStatusValuePos[1][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[2][0], selectedStatusValuePos[2][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[3][0], selectedStatusValuePos[3][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[4][0], selectedStatusValuePos[4][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[5][0], selectedStatusValuePos[5][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[6][0], selectedStatusValuePos[6][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[7][0], selectedStatusValuePos[7][1]);
			GlGraphics.drawTextLeft("-----", selectedStatusValuePos[8][0], selectedStatusValuePos[8][1]);
			GlGraphics.drawTextCenter("-----", selectedNamePos[0], selectedNamePos[1]);
			GlGraphics.drawTextCenter("-----", selectedSkillPos[0], selectedSkillPos[1]);
		}

		cursor.draw();
	}

	/**
	 * Restores field 3 order in direction 0 and renumbers the entries from 0 in list order, so the
	 * No. column runs in sequence.
	 */
	private void resortPets() {
		sortPets(3, 0);
		short number = 0;

		for (MenuEntry entry : pets) {
			entry.setY(number);
			++number;
		}

	}
}
