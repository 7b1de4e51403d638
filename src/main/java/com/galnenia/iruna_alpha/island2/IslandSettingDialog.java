/*
 * Edits an island's settings: a title, a type from 1 to 4, a maximum login count and a password.
 * load asks the native layer for the current settings and blocks for up to 20 seconds, then parses
 * them and prepares the UI. handleTouch changes the selected row, steps type or maxLogins with the
 * arrows, or opens text input. update applies the finished text in phases: 0 idle, 1 waiting for
 * input, 2 applying the text, 3 showing a rejection message. The back button makes handleTouch
 * return 1; the update button sends islandSaveSetting and returns 2.
 */
package com.galnenia.iruna_alpha.island2;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class IslandSettingDialog {

    /**
     * Index 0 is the base UI file loaded by load; indexes 1 and 2 are added as bitmaps.
     */
    private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };

    /**
     * Index 0 labels button_hit0, which returns 1; index 1 labels button_hit1, which saves the
     * settings.
     */
    public static final String[] buttonTexts = { ISFramework.getLocalizedString("island_setting_back"), ISFramework.getLocalizedString("island_setting_update") };

    /**
     * Row labels, drawn at settingPositions[row * 2] for rows 0 to 3.
     */
    public static final String[] titleTexts = { ISFramework.getLocalizedString("island_setting_title"),
	    ISFramework.getLocalizedString("island_setting_invit_limit"), ISFramework.getLocalizedString("island_setting_num"), ISFramework.getLocalizedString("password") };

    public static final String[] settingTexts = { ISFramework.getLocalizedString("island_setting_num_limit"),
	    ISFramework.getLocalizedString("island_setting_party_only"), ISFramework.getLocalizedString("island_setting_friend_only"),
	    ISFramework.getLocalizedString("island_setting_guild_only") };

    /**
     * Two help lines for each value of selected, shown at infoPositions; the second line for row 1
     * is empty.
     */
    public static final String[][] dialogTexts = {
	    { ISFramework.getLocalizedString("island_please_set_title"), ISFramework.getLocalizedString("island_name_max_sixteen") },
	    { ISFramework.getLocalizedString("island_setting_connect"), "" },
	    { ISFramework.getLocalizedString("island_login_able_num_setting"), ISFramework.getLocalizedString("island_max_login_num_fifty") },
	    { ISFramework.getLocalizedString("island_setting_password"), ISFramework.getLocalizedString("island_password_max_num_four") } };

    /**
     * Stored by the constructor and not read by the code here.
     */
    private int menuId;

    /**
     * Highlighted row: 0 title, 1 type, 2 max logins, 3 password. It also picks which field update
     * writes the input text into.
     */
    private int selected;

    private int phase;

    private String islandTitle;

    /**
     * Cycled from 1 to 4 by the arrows; it picks settingTexts[type - 1]. Type 1 shows frame 1 with
     * four rows, and any other type shows frame 2 with two rows.
     */
    private short type;

    private short maxLogins;

    /**
     * category, lastCode and flag are sent back unchanged on save. Only category comes from the
     * loaded data; lastCode stays -1 and flag stays 0, as set in the constructor.
     */
    private short category;

    private short lastCode;

    private short flag;

    private String password;

    private MessageDialog menu;

    private int[][] buttonPositions;

    private int[][] infoPositions;

    private int[][] settingPositions;

    private int[][] settingCenters;

    public IslandSettingDialog(final int id) {
	super();
	menuId = id;
	islandTitle = new String();
	password = new String();
	buttonPositions = new int[2][4];
	settingPositions = new int[8][4];
	settingCenters = new int[3][4];
	infoPositions = new int[2][4];
	selected = 0;
	type = 1;
	maxLogins = 1;
	lastCode = -1;
	flag = 0;
	menu = new MessageDialog();
    }

    /**
     * Blocks the calling thread while it waits for the native reply, then overwrites the
     * constructor defaults with the parsed data.
     */
    public final void load() {
	this.menu.loadUi();
	this.menu.reset();
	NativeConnection.islandGetSetting();
	double currentTimeMillis;
	double startTime = currentTimeMillis = SystemClock.uptimeMillis();
	// Wait up to 20 seconds for the setting request to finish.
	while (NativeConnection.getislandState() != 0) {
	    // State 2 also ends the wait, and so does the timeout; readSettingData runs in every case.
	    if (NativeConnection.getislandState() == 2) {
		break;
	    }
	    if (currentTimeMillis - startTime > 20000.0) {
		break;
	    }
	    currentTimeMillis = SystemClock.uptimeMillis();
	}
	this.readSettingData();
	NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_setting.dat", IslandSettingDialog.partsFiles[0], 2.0f);
	NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_setting.dat", IslandSettingDialog.partsFiles[1]);
	NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_setting.dat", IslandSettingDialog.partsFiles[2]);
	NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
	for (int i = 0; i < 2; ++i) {
	    this.buttonPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "button_center" + i);
	    this.infoPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "info_center" + i);
	}
	// Even indexes are row label positions; index 1 is where the title value is drawn.
	for (int i = 0; i < 8; ++i) {
	    this.settingPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_str" + i);
	}
	// Centers for the values of rows 1, 2 and 3: type text, max logins and password.
	this.settingCenters[0] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_center3");
	this.settingCenters[1] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_center5");
	this.settingCenters[2] = NativeUImanager.getPartsPosition("/ui/island/island_setting.dat", "setting_center7");
	selected = 0;
	// Same frame choice as the arrow handlers make, so the layout matches the loaded type.
	if (type == 1) {
	    NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
	} else {
	    NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 2);
	}
    }

    /**
     * Draws every row in the dimmed color, then draws the selected row again in color -1 on top,
     * along with its two help lines.
     */
    public final void draw() {
	NativeUImanager.drawSsaOne("/ui/island/island_setting.dat");
	if (GameConfig.menuVersion == 1) {
	    NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
	} else {
	    NativeUImanager.drawSsaOne("/ui/menu.dat");
	}
	// Font size is element 3 minus element 1 of the first button's position; for example 140 - 100
	// gives 40.
	GlGraphics.setFontSize(this.buttonPositions[0][3] - this.buttonPositions[0][1]);
	GlGraphics.setDrawColor(-1);
	for (int n = 0; n < 2; ++n) {
	    GlGraphics.drawTextCentered(IslandSettingDialog.buttonTexts[n], this.buttonPositions[n][0], this.buttonPositions[n][1]);
	}
	// Only type 1 shows the max logins and password rows.
	if (type == 1) {
	    GlGraphics.setDrawColor(-8947849);
	    for (int j = 0; j < 4; ++j) {
		GlGraphics.drawText(IslandSettingDialog.titleTexts[j], this.settingPositions[j * 2][0], this.settingPositions[j * 2][1]);
	    }
	    GlGraphics.drawText(islandTitle, this.settingPositions[1][0], this.settingPositions[1][1]);
	    GlGraphics.drawTextCentered(IslandSettingDialog.settingTexts[type - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
	    GlGraphics.drawTextCentered(new StringBuilder().append(maxLogins).toString(), this.settingCenters[1][0], this.settingCenters[1][1]);
	    GlGraphics.drawTextCentered(password, this.settingCenters[2][0], this.settingCenters[2][1]);
	    GlGraphics.setDrawColor(-1);
	    GlGraphics.drawText(IslandSettingDialog.titleTexts[selected], this.settingPositions[selected * 2][0], this.settingPositions[selected * 2][1]);
	    if (selected == 0) {
		GlGraphics.drawText(islandTitle, this.settingPositions[1][0], this.settingPositions[1][1]);
	    } else if (selected == 1) {
		GlGraphics.drawTextCentered(IslandSettingDialog.settingTexts[type - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
	    } else if (selected == 2) {
		GlGraphics.drawTextCentered(new StringBuilder().append(maxLogins).toString(), this.settingCenters[1][0],
			this.settingCenters[1][1]);
	    } else if (selected == 3) {
		GlGraphics.drawTextCentered(password, this.settingCenters[2][0], this.settingCenters[2][1]);
	    }
	    GlGraphics.drawTextCentered(IslandSettingDialog.dialogTexts[selected][0], this.infoPositions[0][0], this.infoPositions[0][1]);
	    GlGraphics.drawTextCentered(IslandSettingDialog.dialogTexts[selected][1], this.infoPositions[1][0], this.infoPositions[1][1]);
	} else if (type > 0) {
	    GlGraphics.setDrawColor(-8947849);
	    for (int i = 0; i < 2; ++i) {
		GlGraphics.drawText(IslandSettingDialog.titleTexts[i], this.settingPositions[i * 2][0], this.settingPositions[i * 2][1]);
	    }
	    GlGraphics.drawText(islandTitle, this.settingPositions[1][0], this.settingPositions[1][1]);
	    GlGraphics.drawTextCentered(IslandSettingDialog.settingTexts[type - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
	    GlGraphics.setDrawColor(-1);
	    GlGraphics.drawText(IslandSettingDialog.titleTexts[selected], this.settingPositions[selected * 2][0], this.settingPositions[selected * 2][1]);
	    if (selected == 0) {
		GlGraphics.drawText(islandTitle, this.settingPositions[1][0], this.settingPositions[1][1]);
	    } else if (selected == 1) {
		GlGraphics.drawTextCentered(IslandSettingDialog.settingTexts[type - 1], this.settingCenters[0][0], this.settingCenters[0][1]);
	    }
	    GlGraphics.drawTextCentered(IslandSettingDialog.dialogTexts[selected][0], this.infoPositions[0][0], this.infoPositions[0][1]);
	    GlGraphics.drawTextCentered(IslandSettingDialog.dialogTexts[selected][1], this.infoPositions[1][0], this.infoPositions[1][1]);
	}
	this.menu.draw();
    }

    /**
     * While the message box is open it takes the touches; during phase 1 every touch is ignored.
     */
    public final int handleTouch() {
	final int result = 0;
	if (this.menu.isOpen()) {
	    this.menu.handleTouch();
	} else if (phase != 1) {
	    // partNames holds pairs of part name and event, hence the step of 2; only DOWN events are
	    // handled.
	    final int partCount = NativeUImanager.updateTouchParts("/ui/island/island_setting.dat");
	    for (int i = 0; i < partCount; i += 2) {
		final String partName = NativeUImanager.partNames[i];
		if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
		    if (partName.equals("button_hit0")) {
			ISFramework.consumeTouch(i);
			return 1;
		    }
		    if (partName.equals("button_hit1")) {
			ISFramework.consumeTouch(i);
			// The settings order type, maxLogins, category, lastCode, flag is the order passed to
			// islandSaveSetting.
			final short[] settings = {
				type, maxLogins, category, lastCode, flag
			};
			NativeConnection.islandSaveSetting(settings, islandTitle, password);
			return 2;
		    }
		    // A first tap selects the row; a tap on the row already selected opens text input
		    // seeded with the current title, and that touch is not consumed.
		    if (partName.equals("setting_hit0")) {
			if (selected != 0) {
			    ISFramework.consumeTouch(i);
			    selected = 0;
			    return result;
			}
			StringUtil.openInput(islandTitle, 0, 1, 16);
			phase = 1;
			return result;
		    } else if (partName.equals("setting_hit1")) {
			if (selected != 1) {
			    ISFramework.consumeTouch(i);
			    selected = 1;
			}
			return result;
		    } else if (partName.equals("setting_hit2")) {
			if (selected != 2) {
			    ISFramework.consumeTouch(i);
			    selected = 2;
			}
			return result;
		    } else if (partName.equals("arrow_hit0")) {
			ISFramework.consumeTouch(i);
			type += (short) -1;
			if (type <= 0) {
			    type = 4;
			}
			if (type == 1) {
			    NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
			} else {
			    NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 2);
			}
		    } else if (partName.equals("arrow_hit1")) {
			ISFramework.consumeTouch(i);
			++type;
			if (type > 4) {
			    type = 1;
			}
			if (type == 1) {
			    NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 1);
			} else {
			    NativeUImanager.gotoFrame("/ui/island/island_setting.dat", 2);
			}
		    }
		    // These parts respond only in the type 1 layout.
		    if (type == 1) {
			if (partName.equals("setting_hit5")) {
			    if (selected != 2) {
				ISFramework.consumeTouch(i);
				selected = 2;
				return result;
			    }
			    // The input is seeded with the current count as text.
			    StringUtil.openInput(Integer.toString(maxLogins), 0, 2, 2);
			    phase = 1;
			    return result;
			} else if (partName.equals("setting_hit3")) {
			    if (selected != 3) {
				ISFramework.consumeTouch(i);
				selected = 3;
				return result;
			    }
			    StringUtil.openInput(password, 0, 1, 4);
			    phase = 1;
			    return result;
			} else if (partName.equals("arrow_hit2")) {
			    ISFramework.consumeTouch(i);
			    // The arrows keep maxLogins within 1 to 50.
			    if (maxLogins > 1) {
				--maxLogins;
			    }
			} else if (partName.equals("arrow_hit3")) {
			    ISFramework.consumeTouch(i);
			    if (maxLogins < 50) {
				++maxLogins;
			    }
			}
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Must run every frame so that finished text input moves from phase 1 through phase 2.
     */
    public final void update() {
	switch (this.phase) {
	case 1: {
	    if (StringUtil.isInputDone()) {
		this.phase = 2;
	    }
	    break;
	}
	case 2: {
	    if (selected == 0) {
		final String title = StringUtil.getInputText();
		final String filtered = StringUtil.filterText(title, 0);
		// The title is accepted only if filterText leaves it unchanged and it contains none of the
		// four localized reserved words; otherwise phase 3 shows a rejection and the old title
		// stays.
		if (title.equals(filtered) && filtered.indexOf(ISFramework.getLocalizedString("development")) < 0
			&& filtered.indexOf(ISFramework.getLocalizedString("management")) < 0
			&& filtered.indexOf(ISFramework.getLocalizedString("smoll_gm")) < 0
			&& filtered.indexOf(ISFramework.getLocalizedString("big_GM")) < 0) {
		    islandTitle = title;
		    this.phase = 0;
		    break;
		}
		this.menu.showMessage(new String[] {
			"", ISFramework.getLocalizedString("island_cant_use_title")
		}, ISFramework.getLocalizedString("isnalnd_ok"));
		this.phase = 3;
		break;
	    } else if (selected == 3) {
		password = StringUtil.getInputText();
		this.phase = 0;
		break;
	    } else if (selected == 2) {
		// Empty input keeps the current count.
		if (StringUtil.getInputText().length() == 0) {
		    this.phase = 0;
		    break;
		}
		final int intValue = Integer.valueOf(StringUtil.getInputText());
		// Values are clamped: 0 becomes 1, 75 becomes 50, and 12 stays 12.
		if (intValue <= 0) {
		    maxLogins = 1;
		} else {
		    if (intValue > 50) {
			maxLogins = 50;
			this.phase = 0;
			break;
		    }
		    maxLogins = (short) intValue;
		}
		this.phase = 0;
		break;
	    }
	    break;
	}
	case 3: {
	    this.menu.update();
	    // Only result 0 returns to phase 0; until then the message keeps the dialog in phase 3.
	    if (this.menu.hasResult() && this.menu.getResult() == 0) {
		this.phase = 0;
		break;
	    }
	    break;
	}
	}
    }

    /**
     * Reads, in order, a string title, then type, maxLogins and category as shorts, then a string
     * password. On IOException it reports the error and returns false, and fields read before the
     * failure keep their new values.
     */
    private boolean readSettingData() {
	boolean ok = true;
	try {
	    final byte[] settingData = NativeConnection.islandGetSettingData();
	    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(settingData);
	    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
	    islandTitle = NativeConnection.readString(dataInputStream);
	    type = NativeConnection.readShort(dataInputStream);
	    maxLogins = NativeConnection.readShort(dataInputStream);
	    category = NativeConnection.readShort(dataInputStream);
	    password = NativeConnection.readString(dataInputStream);
	} catch (IOException ex) {
	    CrashReporter.reportException(ex);
	    ok = false;
	}
	return ok;
    }

    public final int getMaxLogins() {
	return maxLogins;
    }

    public final int getType() {
	return type;
    }

    /**
     * Deletes only the settings UI file and leaves the MessageDialog as it is.
     */
    public static void unload() {
	NativeUImanager.deleteSsaFile("/ui/island/island_setting.dat");
    }
}
