/*
 * Runs the dialogs and the login sequence for entering another island from the island stall list.
 * The owning IslandStallScreen calls openDialog to pick which MessageDialog is shown, then calls
 * update every frame. update turns the dialog result into a value of step and then advances step.
 * Step 3 sends the login request, step 4 polls the native island state, step 5 switches scene and
 * step 6 reports the failure and shows an error message. load must run first, because it creates
 * menu, which every other method uses.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandScene;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.stall.StallManager;

import java.util.Iterator;

public final class IslandLoginDialog {

    /**
     * The owner id of the island to log in to.
     */
    int ownerId;

    /**
     * The name of the island to log in to.
     */
    String islandName;

    /**
     * Island index handed to StallManager.setStallIndex at the moment the login request is sent.
     */
    int islandId;

    /**
     * The page of the island stall list to show.
     */
    int page;

    /**
     * The kind of dialog currently shown.
     */
    private int dialogKind;

    /**
     * The current step of the login process.
     */
    int step;

    /**
     * The confirmation message shown before logging in.
     */
    String message;

    /**
     * One MessageDialog reused for the password input, the page-number input, the confirmation and
     * the plain message boxes; it stays null until load.
     */
    private MessageDialog menu;

    /**
     * Positions of the parts dialog_center0 and dialog_center1, read in load.
     */
    int[][] dialogPositions;

    /**
     * Positions of the parts dialog_button_center0 and dialog_button_center1, read in load.
     */
    int[][] buttonPositions;

    /**
     * Filled from the text input when the password dialog is confirmed, and passed to islandLogin
     * in step 3.
     */
    String password;

    /**
     * Owning screen; supplies pageCount, entryType, stallType, loading and listItems, and receives
     * open and setSubDialogState calls.
     */
    final IslandStallScreen island;

    /**
     * Only stores the owner; load must be called before any other method.
     */
    public IslandLoginDialog(final IslandStallScreen island) {
	super();
	this.island = island;
    }

    /**
     * Builds the UI and dialog state from scratch, so page returns to 1 and resultCode to 0 each
     * time it is called.
     */
    public final void load() {
	NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_another_dialog.dat", IslandStallScreen.partFiles[0], 2.0f);
	NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_another_dialog.dat", IslandStallScreen.partFiles[2]);
	NativeUImanager.gotoFrame("/ui/island/island_another_dialog.dat", 1);
	buttonPositions = new int[2][4];
	dialogPositions = new int[2][4];
	buttonPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_button_center0");
	buttonPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_button_center1");
	dialogPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_center0");
	dialogPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_center1");
	password = new String();
	islandName = new String();
	message = new String();
	menu = new MessageDialog();
	menu.loadUi();
	menu.reset();
	page = 1;
	resultCode = 0;
    }

    /**
     * Kind 2 asks for a password, kind 1 asks for a page number limited to the range 1 to
     * island.pageCount, and kind 3 asks to confirm message. Any other kind is stored but shows
     * nothing; kinds 4, 5 and 6 are set only internally, when a message box is shown.
     */
    public final void openDialog(final int dialogKind) {
	this.dialogKind = dialogKind;
	switch (dialogKind) {
	case 2: {
	    menu.openInfo(ISFramework.getLocalizedString("imput_password"), ISFramework.getLocalizedString("determined"), ISFramework.getLocalizedString("cancel"));
	    break;
	}
	case 1: {
	    menu.showNumberInput(ISFramework.getLocalizedString("island_setting_page_num"), ISFramework.getLocalizedString("determined"), ISFramework.getLocalizedString("cancel"), 1, island.pageCount);
	    break;
	}
	case 3: {
	    // message is only filled by setIslandName, so that call must come before openDialog(3).
	    menu.showConfirm(new String[] {
		    message, ""
	    }, ISFramework.getLocalizedString("determined"), ISFramework.getLocalizedString("cancel"));
	    break;
	}
	}
    }

    public final void reloadMenu() {
	menu.loadUi();
    }

    public final void release() {
	NativeUImanager.deleteSsaFile("/ui/island/island_another_dialog.dat");
    }

    public final void setIslandName(final String name) {
	message = String.format(ISFramework.getLocalizedString("format_oter_island_login_check"), name);
	islandName = name;
    }

    /**
     * Forwards the touch to the dialog and always returns 0.
     */
    public final int handleTouch() {
	menu.handleTouch();
	return 0;
    }

    public final void update() {
	menu.update();
	if (menu.hasResult()) {
	    final int result = menu.getResult();
	    // Result 0 is the confirm button. When entryType is 3, step becomes 10, which the switch
	    // below has no case for; otherwise step 3 starts the login on this same call.
	    if (dialogKind == 2 && result == 0) {
		password = StringUtil.getInputText();
		if (island.entryType == 3) {
		    step = 10;
		} else {
		    step = 3;
		}
	    } else if (dialogKind == 1 && result == 0) {
		// A number of 0 keeps the previous page. For example, with pageCount 5, entering 3 calls
		// island.open(stallType, 3).
		if (menu.getNumber() != 0) {
		    page = menu.getNumber();
		}
		island.open(island.stallType, page);
		dialogKind = 0;
		island.setSubDialogState(0);
		step = 0;
	    } else if (dialogKind == 3 && result == 0) {
		if (island.entryType == 3) {
		    step = 10;
		} else {
		    step = 3;
		}
	    } else if (dialogKind == 4 && result == 0) {
		// Kind 4 is the login-failure message; confirming it returns to the list and clears the
		// native island state.
		dialogKind = 0;
		step = 0;
		island.setSubDialogState(0);
		NativeConnection.resetislandState();
	    } else if (dialogKind == 5 && result == 0) {
		dialogKind = 0;
	    } else if (dialogKind == 6 && result == 0) {
		dialogKind = 0;
	    }
	    // Result 1 cancels any kind: it closes the sub-dialog, returns step to 0 and resets every
	    // stall list entry.
	    if (result == 1) {
		dialogKind = 0;
		step = 0;
		island.setSubDialogState(0);
		final Iterator iterator = island.listItems.iterator();
		while (iterator.hasNext()) {
		    ((IslandStallEntry) iterator.next()).reset();
		}
	    }
	    // Clearing the result stops the same answer from being handled again on the next frame.
	    menu.reset();
	}
	switch (step) {
	case 3: {
	    if (NativeConnection.getDataVersion() == 1) {
		IslandManager2.getInstance().syncIsland();
	    }
	    IslandStallScreen.mode = 0;
	    // step 4 then polls the state this request produces.
	    NativeConnection.islandLogin(ownerId, 2, password);
	    StallManager.getInstance().setStallIndex(islandId);
	    step = 4;
	    break;
	}
	case 4: {
	    // State 0 leads to the scene switch and state 2 to the error path; any other value leaves
	    // step at 4, so the poll repeats on the next update.
	    if (NativeConnection.getislandState() == 0) {
		step = 5;
	    } else if (NativeConnection.getislandState() == 2) {
		IslandStallScreen.mode = 1;
		step = 6;
	    }
	    break;
	}
	case 5: {
	    IslandStallScreen.setState(0);
	    // The island mode is 1 on the way back to the field (requestLogin), 3 for the player's own
	    // island and 2 otherwise.
	    if (island.loading) {
		NativeConnection.setIslandMode(1);
		island.loading = false;
		SceneManager.getInstance().switchScene(new GameScene());
	    } else {
		if (PlayerAvatar.isAllowedSkillId(ownerId)) {
		    NativeConnection.setIslandMode(3);
		    NativeConnection.setChangeCount(1);
		    SceneManager.getInstance().switchScene(new IslandScene());
		} else {
		    NativeConnection.setIslandMode(2);
		    NativeConnection.setChangeCount(2);
		    SceneManager.getInstance().switchScene(new IslandScene());
		}
	    }
	    // Records the island name for the scene that has just been requested.
	    IslandStallScreen.tag = islandName;
	    step = 0;
	    break;
	}
	case 6: {
	    // The error code and ownerId go into the note text; the new Exception only supplies a
	    // stack trace.
	    final int islandError = NativeConnection.getislandError();
	    CrashReporter.reportExceptionWithNote(new Exception(), " login Other Island error type " 
	    	    + " " + islandError + " owner  = " + ownerId);
	    menu.showMessage(new String[] {
		    ISFramework.getLocalizedString("island_cant_login")
	    }, ISFramework.getLocalizedString("isnalnd_ok"));
	    // Kind 4 makes confirming the message run the reset branch above; step 7 has no case, so
	    // update only watches the dialog until then.
	    dialogKind = 4;
	    step = 7;
	    if (island.entryType == 3) {
		IslandStallScreen.setState(1);
	    }
	    break;
	}
	}
    }

    public final void draw() {
	menu.draw();
    }

    /**
     * Set only by load and setResultCode, and read only through getResultCode.
     */
    private int resultCode;

    public final void setResultCode(final int resultCode) {
	this.resultCode = resultCode;
    }

    public final int getResultCode() {
	return resultCode;
    }

    public final int getDialogKind() {
	return dialogKind;
    }

    /**
     * Kind 5 makes OK merely clear dialogKind, leaving step unchanged.
     */
    public final void showTimeoutMessage() {
	menu.showMessage(new String[] {
		ISFramework.getLocalizedString("timeouted_signal")
	}, "OK");
	dialogKind = 5;
    }

    /**
     * Kind 6 likewise only clears dialogKind when OK is pressed.
     */
    public final void showNoGoodsMessage() {
	menu.showMessage(new String[] {
		ISFramework.getLocalizedString("stall_no_goods")
	}, "OK");
	dialogKind = 6;
    }
}
