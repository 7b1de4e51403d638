/*
 * A group chat menu screen driven as a state machine: update() polls native request channels and
 * moves state toward nextState, draw() renders the current state, and handleInput() turns touched
 * layout parts into new nextState values or native requests. A state change is applied at the next
 * update(), which runs that state's one-time entry work, such as switching layout frames, binding
 * scrollers or copying settings. Create and join requests are sent through NativeConnection, and
 * their results are read back in later frames by polling per-channel state codes, with a shared
 * timer for timeouts. editSetting holds the form being edited, and savedSetting holds the last
 * settings the server accepted.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.GroupMember;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.effect.ChatColors;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.LineFrame;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class GroupMenu extends MenuScreen {
	/**
	 * Index 0 is the search-only "all" entry; the create and setting arrows skip it, so a group's
	 * own category is always 1 to 4.
	 */
	public final String[] categoryNames = new String[] { ISFramework.getText("group_category_all"),
		ISFramework.getText("group_category_idle"), ISFramework.getText("group_category_party"),
		ISFramework.getText("group_category_trade"), ISFramework.getText("group_category_guild") };
	/**
	 * The order matches passIndex; handleInput remaps these indices before sending a list request
	 * (0 to 1, 1 to 0, 2 to 2).
	 */
	public final String[] passNames = new String[] { ISFramework.getText("group_pass_none"),
		ISFramework.getText("group_pass_either"), ISFramework.getText("group_pass_only") };
	/**
	 * パーティ、フレンド、ギルド、ターゲットの順.
	 */
	public final String[] inviteTypeNames = new String[] { ISFramework.getText("party"), ISFramework.getText("friend"),
		ISFramework.getText("guild"), ISFramework.getText("targetmenu_target") };

	/**
	 * Layout parts are read in base-resolution pixels and multiplied by these factors before
	 * sprite positioning; e.g. a base width of 960 gives scaleX 0.5, so a part at x=200 is placed
	 * at 100.
	 */
	private static final float scaleX = 480.0f / GlGraphics.getBaseWidth();
	private static final float scaleY = 320.0f / GlGraphics.getBaseHeight();

	/**
	 * Loaded together in load() and deleted together in unload(); entry 0 is the main panel, whose
	 * frame changes with the state.
	 */
	private static final String[] menuSsaFiles = { "/ui/group_menu.dat", "/ui/group_menu_sub.dat",
		"/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };

	/**
	 * Entry 0 is passed as the parts file for every SSA load, and entry 1 as an extra bitmap added
	 * to each of them.
	 */
	private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };

	/**
	 * Holds the pixel height of the menu_center0 part, which draw() passes to setFontSize each
	 * frame.
	 */
	private int savedMenuId = 0;

	/**
	 * update() compares the two each frame: handleInput normally sets only nextState, and the
	 * entry block in update() copies it into state after running the new state's setup. Code that
	 * assigns both at once skips that setup.
	 */
	private GuildMenuState state;
	private GuildMenuState nextState;
	private int selectedIndex;
	private int selectedTarget;
	private MessageDialog dialog = new MessageDialog();
	/**
	 * Search filters chosen with the arrows in S_SEARCH; both wrap within the bounds of their name
	 * arrays.
	 */
	private short passIndex;
	private short categoryIndex;
	/**
	 * Four-character password being typed; update() accepts keyboard results only when they are
	 * exactly four characters long, so shorter entries leave the old value.
	 */
	private String passInput;

	/**
	 * editSetting is the form the screens draw and change; savedSetting is copied back over it
	 * when a create or change request fails, and replaced by a copy of it when one succeeds.
	 */
	private CloneableTextInputBuffer savedSetting = new CloneableTextInputBuffer(this);
	private CloneableTextInputBuffer editSetting = new CloneableTextInputBuffer(this);

	/**
	 * Filled from the server's reply by readGroupList(); selectedIndex indexes into it, so code
	 * checks the size before each get.
	 */
	private Vector<ExtendedTextInputBuffer> groupList;

	/**
	 * groupScroll serves the search results in search states and the group chat log in member-list
	 * states; each entry action rebinds and reinitializes it for its current use.
	 */
	private ScrollController groupScroll = new ScrollController();
	private ScrollController memberScroll = new ScrollController();
	/**
	 * Translucent white highlight sized to one member row, moved onto the row whose member id
	 * equals selectedTarget.
	 */
	private ColorQuad selectRect;
	private LineFrame background = new LineFrame();
	/**
	 * Full-screen semi-transparent black quad drawn under every popup panel to dim the screen
	 * behind it.
	 */
	private ColorQuad screenRect = new ColorQuad(0, 0, GlGraphics.getBaseWidth(), GlGraphics.getBaseHeight());

	/**
	 * Cached in load(); compared with the group master id to enable master-only controls and to
	 * block opening the target menu on yourself.
	 */
	private int myCharId;

	/**
	 * These collections are created here so that unload() and the invite scroller can use them
	 * before any invite list has been loaded.
	 */
	public GroupMenu() {
		screenRect.setColors(0xA0000000, 0xA0000000, 0xA0000000, 0xA0000000);
		candidateMap = new HashMap<Integer, Character>();
		guildList =  new Vector<ChatTarget>();
		inviteMode = 0;
	}

	/**
	 * Must run before the first update(): it loads the layouts, sets nextState from the player's
	 * group id (member list if above 0, otherwise the no-group screen) and resets all input and
	 * selection fields.
	 */
	public final void load() {
		for (String file : menuSsaFiles) {
			// Each layout file is loaded at scale 2.0 and then given the icon bitmap, so that
			// parts from both files can be drawn from it.
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, file, partsFiles[0], 2.0f);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, file, partsFiles[1]);
		}
		// S_INIT differs from either target, so the first update() always runs an entry action.
		state = GuildMenuState.S_INIT;
		if (PlayerData.getInstance().getGroupId() > 0) {
			nextState = GuildMenuState.S_MEMBERLIST;
		} else {
			nextState = GuildMenuState.S_NON_GROUP;
		}
		// Frame 4 must be active before the sub_singlesize part is read, because the part's bounds
		// come from the current frame; they size the member highlight.
		NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
		int[] coords = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "sub_singlesize");
		selectRect = new ColorQuad(0, 0, coords[2] - coords[0], coords[3] - coords[1]);
		selectRect.setColors(0x40FFFFFF, 0x40FFFFFF, 0x40FFFFFF, 0x40FFFFFF);

		savedMenuId = GlGraphics.partsHeight("/ui/group_menu.dat", "menu_center0");

		MessageDialog.prepare();
		dialog.close();

		passInput = "";
		categoryIndex = 0;
		passIndex = 0;
		groupList = new Vector<ExtendedTextInputBuffer>();
		selectedIndex = 0;
		selectedTarget = 0;

		// Read once per load, so a change of avatar while the menu is open is not seen until the
		// next load().
		myCharId = PlayerAvatar.getInstance().getAvatarUuid();

		inviteSelected = -1;
		inviteTab = 0;

		waitTimer = 0.0;

		// Clears any leftover keyboard result, so a stale hasResult() cannot fill a field on the
		// first frame.
		StringUtil.resetInput();
	}

	/**
	 * Runs once per frame. Native results are consumed first, then a pending state change is
	 * applied, then the current state's per-frame work runs, and last a check sends the player
	 * back to the no-group screen if they have lost their group.
	 */
	public final void update() {
		// Channel 0 carries create and setting-change requests: at 1 the shared timeout runs, at 2
		// the result is read and the channel is marked 3, so each result is handled exactly once.
		switch (NativeConnection.getGroupChatState(0)) {
		case 1:
			checkTimeout(0);
			break;
		case 2:
			if (NativeConnection.getGroupCreateResult() == 0) {
				if (state == GuildMenuState.S_DECISION) {
					nextState = GuildMenuState.S_CREATE_SUCCESS;
				} else {
					ChatLogView.getInstance().addMessage(7, 0, ISFramework.getText("group_change_setting"));
				}
				// On success the edited form becomes the accepted settings, and its password is
				// saved to shared preferences so S_SETTING_CHANGE can show it again after a
				// restart.
				savedSetting = editSetting.copy();
				String pass = savedSetting.copyText;
				SharedPreferences preference = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("GROUP_CHAT_PASS", pass);
				editor.commit();
			} else {
				if (state == GuildMenuState.S_DECISION) {
					nextState = GuildMenuState.S_CREATE_FAIL;
				} else {
					ChatLogView.getInstance().addMessage(7, 0, ISFramework.getText("group_change_setting_fail"));
				}
				// On failure the form is rolled back to the last accepted settings.
				editSetting = savedSetting.copy();
			}
			NativeConnection.setGroupChatState(0, 3);
			break;
		default:
			break;
		}

		// Channel 1 carries the search list; an empty reply opens the "none found" dialog and the
		// results scroll resets to the top.
		switch (NativeConnection.getGroupChatState(1)) {
		case 2:
			groupList = readGroupList();
			if (groupList.size() == 0) {
				dialog.showMessage(new String[] { "", ISFramework.getText("group_none_search") }, "OK");
			}
			groupScroll.setScrollOffset(0);
			NativeConnection.setGroupChatState(1, 3);
			break;
		default:
			break;
		}

		// Channel 3 carries join requests. The result is handled only while in S_ENTER_CHECK; in
		// other states it stays at 2 and isGroupChatBusy keeps reporting busy.
		switch (NativeConnection.getGroupChatState(3)) {
		case 1:
			checkTimeout(3);
			break;
		case 2:
			if (state == GuildMenuState.S_ENTER_CHECK) {
				int result = NativeConnection.getGroupJoinResult();
				ExtendedTextInputBuffer info = groupList.get(selectedIndex);
				if (result == 0) {
					dialog.showMessage(ISFramework.splitLines(String.format(ISFramework.getText("group_join3"),
							info.groupName)), "OK");
				} else if (result == 5) {
					dialog.showMessage(new String[] { "", String.format(ISFramework.getText("group_err_full")) },
							"OK");
				} else if (result == 6) {
					// A wrong-password reply gets a different message when the listed group had no
					// password flag (endLength 0).
					if (info.endLength != 0) {
						dialog.showMessage(new String[] { "", String.format(ISFramework.getText("group_err_pass")) },
								"OK");
					} else {
						dialog.showMessage(new String[] { ISFramework.getText("group_err_pass"),
								ISFramework.getText("group_err_pass_none1"),
								ISFramework.getText("group_err_pass_none2") }, "OK");
					}
				} else {
					dialog.showMessage(ISFramework.splitLines(String.format(ISFramework.getText("group_not_join3"),
							info.groupName)), "OK");
				}
				NativeConnection.setGroupChatState(3, 3);
			}
			break;
		default:
			break;
		}

		// Channel 4 carries leave requests; the result is read and dropped, since leaving is
		// noticed through the group id check at the end of update().
		switch (NativeConnection.getGroupChatState(4)) {
		case 2:
			NativeConnection.getGroupRemoveResult();
			NativeConnection.setGroupChatState(4, 3);
			break;
		default:
			break;
		}

		// Entry actions run only on frames where nextState differs from state. Each case sets
		// frames and other per-state resources before it commits the state.
		if (state != nextState) {
			switch (nextState) {
			case S_NON_GROUP:
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 1);
				state = nextState;
				break;
			case S_SEARCH:
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 2);
				background.loadLines("/ui/group_menu.dat", 0xFF, 0xFF, 0xFF, 0xFF);
				selectedTarget = 0;
				state = nextState;
				break;
			case S_SEARCH_LIST:
				// Stays in the previous state until the list reply has been consumed (channel 1 at
				// 3), so the results screen never binds its scroller before the data is there.
				if (NativeConnection.getGroupChatState(1) == 3) {
					NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 1);
					NativeUImanager.gotoFrame("/ui/group_menu.dat", 5);
					NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
					groupScroll.bindLayout("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber",
							"scroll_holder", "bar_hit");
					groupScroll.initialize(4, TouchState.TOUCH_UP);
					state = nextState;
				}
				break;
			case S_ENTER_CHECK:
				dialog.close();
				state = nextState;
				break;
			case S_CREATE_SETTING:
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
				background.loadLines("/ui/group_menu.dat", 0xFF, 0xFF, 0xFF, 0xFF);
				// Arrow sprites are placed once here because drawSettingForm draws them without
				// moving them; S_SEARCH instead repositions them in draw().
				int[] offset = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");
				NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(offset[0] * scaleX),
						(int)(offset[1] * scaleY));
				offset = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");
				NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(offset[0] * scaleX),
						(int)(offset[1] * scaleY));
				// A new creation always starts from a cleared form; the last accepted settings are
				// not reused.
				editSetting.clear();
				selectedTarget = 0;
				state = nextState;
				break;
			case S_CREATE_PASS:
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
				state = nextState;
				break;
			case S_CREATE_MEMBER:
			case S_SETTING_CHANGE_MEMBER:
				// Opens the numeric keyboard for a two-digit member limit; update() parses the
				// result and returns to the form.
				StringUtil.showInput("", 0, 2, 2);
				state = nextState;
				break;
			case S_CREATE_SUCCESS:
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
				dialog.close();
				dialog.showMessage(new String[] { "", ISFramework.getText("group_create_success") }, "OK");
				state = nextState;
				break;
			case S_CREATE_FAIL:
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
				dialog.close();
				dialog.showMessage(new String[] { "", ISFramework.getText("group_create_fail") }, "OK");
				state = nextState;
				break;
			case S_ENTER_INPUT_PASS:
				passInput = "";
				dialog.close();
				state = nextState;
				break;
			case S_MEMBERLIST:
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
				dialog.close();
				groupScroll.bindLayout("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber",
						"scroll_holder", "bar_hit");
				// Here groupScroll is rebound to show 12 chat log rows; only channel 18 log
				// entries are counted.
				groupScroll.initialize(12, TouchState.TOUCH_UP);

				ArrayList<ChatColors> logEntries = ChatLogView.getInstance().getTellEntries();
				ArrayList<ChatColors> filteredEntries = ChatLogView.getInstance().filterEntries(logEntries, 18);
				groupScroll.setItemCount(filteredEntries.size());
				// Scrolling to count times item size puts the view at the newest message; e.g. 30
				// entries at size 20 gives an offset of 600.
				groupScroll.setScrollOffset(filteredEntries.size() * groupScroll.getItemSize());
				memberScroll.bindLayout("/ui/group_menu.dat", "sub_scroll_hit", "sub_viewport", "sub_singlesize",
						"sub_scroll_ber", "sub_scroll_holder", "sub_bar_hit");
				memberScroll.initialize(5, TouchState.TOUCH_UP);

				state = nextState;
				break;
			case S_SETTING_CHANGE:
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
				background.loadLines("/ui/group_menu_sub.dat", 0xFF, 0xFF, 0xFF, 0xFF);
				int[] offsets = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos2");
				NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(offsets[0] * scaleX),
						(int)(offsets[1] * scaleY));
				offsets = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos3");
				NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(offsets[0] * scaleX),
						(int)(offsets[1] * scaleY));

				GroupChat myGroup = PlayerData.getInstance().getGroupChat();
				// Name, member limit and category are taken from the live group data, so the form
				// always opens with the server's current values.
				savedSetting.groupName = myGroup.groupName;
				savedSetting.maxMembers = myGroup.groupRank;
				savedSetting.categoryIndex = myGroup.groupLevel;
				// Only the master sees a password. If none is held in memory, the one stored in
				// preferences by a successful create or change is loaded; other members get an
				// empty password.
				if (PlayerAvatar.getInstance().getAvatarUuid() == myGroup.getMasterId()) {
					if (savedSetting.copyText.length() == 0) {
						SharedPreferences preferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
						savedSetting.copyText = preferences.getString("GROUP_CHAT_PASS", "");
					}
				} else {
					savedSetting.copyText = "";
				}
				// The copy keeps edits apart from savedSetting until the server confirms them in
				// update().
				editSetting = savedSetting.copy();
				passInput = new String(editSetting.copyText);
				state = nextState;
				break;
			case S_MEMBER_TARGET:
				dialog.close();
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 8);
				state = nextState;
				break;
			case S_INVITE_GROUP:
				inviteTab = 0;
				inviteSelected = -1;

				// Each time the invite panel opens it resets to tab 0 with no selection and
				// reloads that tab's list.
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 7);
				inviteScroll.bindLayout("/ui/group_menu_sub.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber",
						"scroll_holder", "bar_hit");
				inviteScroll.initialize(6, TouchState.TOUCH_UP);
				offsets = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos0");
				NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(offsets[0] * scaleX),
						(int)(offsets[1] * scaleY));
				offsets = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos1");
				NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(offsets[0] * scaleX),
						(int)(offsets[1] * scaleY));
				loadInviteList();
				state = nextState;
				break;
			case S_ENTER_ROOM:
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
				background.loadLines("/ui/group_menu_sub.dat", 0xFF, 0xFF, 0xFF, 0xFF);
				state = nextState;
				break;
			case S_DECISION:
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 3);
				state = nextState;
				break;
			default:
				state = nextState;
				break;
			}
		}
		// Per-frame work for the current state: arrow animations advance, keyboard results are
		// taken, and dialogs that have finished are acted on.
		switch (state) {
		case S_SEARCH:
			NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta());
			NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta());
			break;
		case S_SEARCH_LIST:
			groupScroll.updateItemCount(groupList.size());
			dialog.update();
			if (dialog.isDone()) {
				dialog.close();
			}
			break;
		case S_ENTER_CHECK:
			dialog.update();
			if (dialog.isDone()) {
				// After the join dialog is dismissed, success goes through the normal entry to the
				// member list. Failure sets state directly to S_SEARCH_LIST, which skips that
				// entry action, so the results list keeps its layout and scroll position.
				if (NativeConnection.getGroupJoinResult() == 0) {
					nextState = GuildMenuState.S_MEMBERLIST;
				} else {
					nextState = GuildMenuState.S_SEARCH_LIST;
					state = nextState;
				}
			}
			break;
		case S_CREATE_SETTING:
			NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta());
			NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta());
			if (StringUtil.hasResult()) {
				editSetting.groupName = StringUtil.getResult();
			}
			break;
		case S_CREATE_PASS:
			NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta());
			NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta());
			// A result of any length other than four is ignored, and the previous passInput stays.
			if (StringUtil.hasResult()
					&& StringUtil.getResult().length() == 4) {
				passInput = StringUtil.getResult();
			}
			break;
		case S_CREATE_MEMBER:
			if (StringUtil.hasResult()) {
				if (StringUtil.getResult().length() > 0) {
					try {
						// Values outside 1 to 24 are clamped (for example "0" gives 1 and "30"
						// gives 24); text that doesn't parse is reported and leaves maxMembers
						// unchanged. Either way the keyboard result ends this state.
						editSetting.maxMembers = Short.valueOf(StringUtil.getResult());
						if (editSetting.maxMembers <= 0) {
							editSetting.maxMembers = 1;
						}
						if (editSetting.maxMembers > 24) {
							editSetting.maxMembers = 24;
						}
					} catch (NumberFormatException e) {
						CrashReporter.reportExceptionWithNote(e, StringUtil.getResult());
					}
				}
				nextState = GuildMenuState.S_CREATE_SETTING;
				state = nextState;
			}
			break;
		case S_CREATE_SUCCESS:
			dialog.update();
			if (dialog.isDone()) {
				nextState = GuildMenuState.S_MEMBERLIST;
			}
			break;
		case S_CREATE_FAIL:
			dialog.update();
			if (dialog.isDone()) {
				nextState = GuildMenuState.S_CREATE_SETTING;
			}
			break;
		case S_ENTER_INPUT_PASS:
			if (StringUtil.hasResult()
					&& StringUtil.getResult().length() == 4) {
				passInput = StringUtil.getResult();
			}
			break;
		case S_MEMBERLIST:
			ArrayList<ChatColors> logEntries = ChatLogView.getInstance().getTellEntries();
			ArrayList<ChatColors> filteredEntries = ChatLogView.getInstance().filterEntries(logEntries, 18);
			// atEnd is read before the item count changes, so growth can be detected. If the view
			// was at the bottom and new log lines arrived (e.g. 10 to 11), it scrolls to 11 times
			// the item size; otherwise the reader's position is kept.
			boolean atEnd = groupScroll.isAtEnd();

			int lastSize = groupScroll.getItemCount();
			int newSize = filteredEntries.size();
			groupScroll.updateItemCount(newSize);
			if (newSize > lastSize && atEnd) {
				groupScroll.setItemCount(newSize);
				groupScroll.setScrollOffset(filteredEntries.size() * groupScroll.getItemSize());
			}

			GroupChat groupChat = PlayerData.getInstance().getGroupChat();
			memberScroll.updateItemCount(groupChat.getMembers().size());
			if (StringUtil.hasResult()) {
				String text = StringUtil.getResult();
				// Unless the avatar has the status flag, outgoing text is normalized and filtered;
				// text left empty by the filter is not sent. A sent message also makes channel 18
				// the active chat type.
				if (!PlayerAvatar.getInstance().hasStatusFlag()) {
					text = StringUtil.filterText(StringUtil.normalize(text, 1), 0);
				}
				if (text != null && text.length() > 0) {
					NativeConnection.sayChat(18, text);
					ChatLogView.getInstance().setChatType(18);
					HudMenu.setSelectedChatType(18);
				}
			}

			// The only dialog opened in this state is the leave confirmation; result 0 (the yes
			// button) sends the leave request.
			dialog.update();
			if (dialog.isDone()) {
				if (dialog.getResult() == 0) {
					NativeConnection.requestGroupRemove();
				}
				dialog.close();
			}
			break;
		case S_SETTING_CHANGE:
			NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta());
			NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta());
			if (StringUtil.hasResult()) {
				editSetting.groupName = StringUtil.getResult();
				// An empty name falls back to the default title built from the avatar name; longer
				// names are cut to 16 characters.
				if (editSetting.groupName.length() == 0) {
					editSetting.groupName = String.format(ISFramework.getText("group_title_default"),
							PlayerAvatar.getInstance().getName());
				} else if (editSetting.groupName.length() > 16) {
					editSetting.groupName = editSetting.groupName.substring(0, 16);
				}
			}
			break;
		case S_SETTING_PASS:
			if (StringUtil.hasResult()
					&& StringUtil.getResult().length() == 4) {
				passInput = StringUtil.getResult();
			}
			break;
		case S_SETTING_CHANGE_MEMBER:
			if (StringUtil.hasResult()) {
				if (StringUtil.getResult().length() > 0) {
					try {
						editSetting.maxMembers = Short.valueOf(StringUtil.getResult());
						if (editSetting.maxMembers <= 0) {
							editSetting.maxMembers = 1;
						}
						if (editSetting.maxMembers > 24) {
							editSetting.maxMembers = 24;
						}
					} catch (NumberFormatException e) {
						CrashReporter.reportExceptionWithNote(e, StringUtil.getResult());
					}
				}
				nextState = GuildMenuState.S_SETTING_CHANGE;
				state = nextState;
			}
			break;
		case S_MEMBER_TARGET:
			GroupChat groupData = PlayerData.getInstance().getGroupChat();
			// If the chosen member has left the group, the target menu closes itself and any open
			// confirmation with it.
			GroupMember target = groupData.findMember(selectedTarget);
			if (target == null) {
				selectedTarget = 0;
				nextState = GuildMenuState.S_MEMBERLIST;
				state = nextState;
				dialog.close();
			}

			dialog.update();
			if (dialog.isDone()) {
				// Button 0 is the yes button of the confirmation opened in handleInput, and
				// inviteMode records which action that confirmation was for.
				if (dialog.getSelectedIndex() == 0) {
					int targetId = selectedTarget;
					// Modes: 0 party invite, 1 friend request, 2 guild invite, 3 trade, 4 handing
					// the master role over, 5 kick. Each of modes 0 to 3 first checks the
					// blacklist.
					switch (inviteMode) {
					case 0:
						if (BlacklistMenu.containsId(targetId)) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("blacklist_character"));
						} else {
							NativeConnection.invitePartyMember(targetId);
						}
						break;
					case 1:
						if (PlayerData.getInstance().getFriends().find(targetId) != null) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("resmail_friend_no_invite"));
							break;
						}
						// The friend list is capped at 100 entries. At 100 the request is refused
						// with a log message instead of being sent.
						if (PlayerData.getInstance().getFriends().getList().size() >= 100) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("targetmenu_frined_max"));
							break;
						}
						if (BlacklistMenu.containsId(targetId)) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("blacklist_character"));
						} else {
							NativeConnection.friendInvite(targetId);
						}
						break;
					case 2:
						if (BlacklistMenu.containsId(targetId)) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("blacklist_character"));
						} else {
							NativeConnection.guildInvite(targetId);
							ChatLogView.getInstance().addMessage(7, 0, ISFramework.getText("targetmenu_guild_invite"));
						}
						break;
					case 3:
						// Trade needs the target's figure to be present, then passes a chain of
						// checks: settings state, blacklist, area, combat. The first failing check
						// logs its message and stops. On success the trade scene is opened.
						if (FigureManager.getInstance().getFigure(targetId) != null) {
							GameSettings.getInstance();
							GameSettings.refresh();
							if (GameSettings.getInstance().isNotFrozen() && !GameSettings.getInstance().hasAllFlags()) {
								if (BlacklistMenu.containsId(targetId)) {
									ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("blacklist_character"));
									break;
								}
								if (FieldMapManager.getInstance().isHighLevelArea()) {
									ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("targetmenu_partyfield"));
									break;
								}
								if (MonsterManager.getInstance().hasAttacking()) {
									ChatLogView.getInstance().addMessage(8, 0,
											ISFramework.getText("targetmenu_battle_trade"));
									break;
								}
								NativeConnection.tradeInvite(targetId);
								MenuScene.setNextScene(72);
								IslandMenu.select(72);
								break;
							}
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("ban_mes"));
						}
						break;
					case 4:
						// Handing over the master role also clears the stored group password, in
						// memory and in preferences, since only a master's password is shown.
						savedSetting.copyText = "";
						SharedPreferences preference = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("GROUP_CHAT_PASS", "");
						editor.commit();

						NativeConnection.requestGroupAssignment(selectedTarget);
						break;
					case 5:
						NativeConnection.requestGroupKick(selectedTarget);
						break;
					default:
						break;
					}
					// Any confirmed action returns straight to the member list; a "no" answer only
					// closes the dialog and stays on the target menu.
					nextState = GuildMenuState.S_MEMBERLIST;
					state = nextState;
				}
				dialog.close();
			}
			break;
		case S_INVITE_GROUP:
			switch (inviteTab) {
			case 0:
				inviteScroll.updateItemCount(guildList.size());
				break;
			case 1:
				inviteScroll.updateItemCount(guildList.size());
				break;
			case 2:
				inviteScroll.updateItemCount(guildList.size());
				break;
			case 3:
				inviteScroll.updateItemCount(candidateMap.size());
				break;
			default:
				break;
			}
			NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta());
			NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta());
			break;
		default:
			break;
		}

		// Depends on the declaration order of GuildMenuState: every state declared at or after
		// S_MEMBERLIST counts as being in a group. It waits until no dialog is open, so a message
		// showing when the group is lost is not cut off.
		if (state.ordinal() >= GuildMenuState.S_MEMBERLIST.ordinal() && PlayerData.getInstance().getGroupId() == 0
				&& !dialog.isOpen()) {
			nextState = GuildMenuState.S_NON_GROUP;
		}
	}

	/**
	 * Draws the current state each frame from the current layout frames; popup states draw their
	 * base screen first, then the dimming quad and the panel over it.
	 */
	public final void draw() {
		// The font size is set from the measured part height.
		GlGraphics.setFontSize(savedMenuId);

		switch (state) {
		case S_NON_GROUP:
			drawMenuBase();
			break;
		case S_SEARCH:
			drawMenuBase();
			background.drawWithShadow();

			// One pair of arrow sprites is positioned and drawn twice per frame, once at
			// anime_pos0/1 for the category arrows and once at anime_pos2/3 for the password
			// arrows.
			int[] coords = NativeUImanager.getPartsPosition(menuSsaFiles[0], "anime_pos0");
			NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coords[0] * scaleX),
					(int)(coords[1] * scaleY));
			coords = NativeUImanager.getPartsPosition(menuSsaFiles[0], "anime_pos1");
			NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coords[0] * scaleX),
					(int)(coords[1] * scaleY));
			NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
			NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

			coords = NativeUImanager.getPartsPosition(menuSsaFiles[0], "anime_pos2");
			NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)(coords[0] * scaleX),
					(int)(coords[1] * scaleY));
			coords = NativeUImanager.getPartsPosition(menuSsaFiles[0], "anime_pos3");
			NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)(coords[0] * scaleX),
					(int)(coords[1] * scaleY));
			NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
			NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

			GlGraphics.drawPartTextCentered(ISFramework.getText("group_search_start"), "/ui/group_menu.dat",
					"button_center1");

			GlGraphics.drawPartTextLeft(ISFramework.getText("group_category"), "/ui/group_menu.dat", "setting_str0");
			GlGraphics.drawPartTextCentered(categoryNames[categoryIndex], "/ui/group_menu.dat", "category_center");
			GlGraphics.drawPartTextLeft(ISFramework.getText("group_password"), "/ui/group_menu.dat", "setting_str1");
			GlGraphics.drawPartTextCentered(passNames[passIndex], "/ui/group_menu.dat", "password_center");
			break;
		case S_SEARCH_LIST:
			drawSearchList();
			break;
		case S_ENTER_CHECK:
			drawEnterCheck();
			// The dialog needs sub frame 1 while the join panel uses frame 4, so the frame is
			// switched for the dialog and then restored. handleInput and the next draw still
			// expect frame 4.
			if (dialog.isOpen()) {
				screenRect.draw();
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
				NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
				dialog.draw();
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
			}
			break;
		case S_CREATE_SETTING:
		case S_CREATE_MEMBER:
			drawSettingForm();
			break;
		case S_CREATE_PASS:
			drawSettingForm();

			screenRect.draw();
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
			// An empty password shows a prompt in place of the value.
			if (passInput.length() == 0) {
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_input"), "/ui/group_menu_sub.dat",
						"dialog_input_center");
			} else {
				GlGraphics.drawPartTextCentered(passInput, "/ui/group_menu_sub.dat", "dialog_input_center");
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_input_pass"), "/ui/group_menu_sub.dat",
					"dialog_title_center0");
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_dialog_pass"), "/ui/group_menu_sub.dat",
					"dialog_title_center1");
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_decision"), "/ui/group_menu_sub.dat",
					"dialog_button_center0");
			// The delete label is grayed when there is nothing to delete, matching handleInput,
			// which only consumes that touch when passInput is not empty.
			if (passInput.length() == 0) {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_delete"), "/ui/group_menu_sub.dat",
					"dialog_button_center1");
			GlGraphics.setDrawColor(0xFFFFFFFF);
			break;
		case S_CREATE_SUCCESS:
			drawSettingForm();

			screenRect.draw();
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
			if (dialog.isOpen()) {
				dialog.draw();
			}
			break;
		case S_CREATE_FAIL:
			drawSettingForm();

			screenRect.draw();
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
			if (dialog.isOpen()) {
				dialog.draw();
			}
			break;
		case S_ENTER_INPUT_PASS:
			drawEnterCheck();

			screenRect.draw();
			NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

			GlGraphics.setDrawColor(0xFFFFFFFF);
			if (passInput.length() == 0) {
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_input"), "/ui/group_menu_sub.dat",
						"dialog_input_center");
			} else {
				GlGraphics.drawPartTextCentered(passInput, "/ui/group_menu_sub.dat", "dialog_input_center");
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_input_pass"), "/ui/group_menu_sub.dat",
					"dialog_title_center0");
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_dialog_pass_enter"), "/ui/group_menu_sub.dat",
					"dialog_title_center1");
			if (passInput.length() == 0) {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_decision"), "/ui/group_menu_sub.dat",
					"dialog_button_center0");
			GlGraphics.setDrawColor(0xFFFFFFFF);

			GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu_sub.dat",
					"dialog_button_center1");
			NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
			break;
		case S_MEMBERLIST:
			drawMemberList();
			break;
		case S_SETTING_CHANGE:
		case S_SETTING_CHANGE_MEMBER:
			drawSettingChange();

			break;
		case S_SETTING_PASS:
			drawSettingChange();

			screenRect.draw();
			NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

			if (passInput.length() == 0) {
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_input"), "/ui/group_menu_sub.dat",
						"dialog_input_center");
			} else {
				GlGraphics.drawPartTextCentered(passInput, "/ui/group_menu_sub.dat", "dialog_input_center");
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_input_pass"), "/ui/group_menu_sub.dat",
					"dialog_title_center0");
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_dialog_pass"), "/ui/group_menu_sub.dat",
					"dialog_title_center1");
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_decision"), "/ui/group_menu_sub.dat",
					"dialog_button_center0");
			if (passInput.length() == 0) {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_delete"), "/ui/group_menu_sub.dat",
					"dialog_button_center1");
			GlGraphics.setDrawColor(0xFFFFFFFF);
			NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
			break;
		case S_MEMBER_TARGET:
			drawMemberList();

			GroupChat groupData = PlayerData.getInstance().getGroupChat();
			GroupMember target = groupData.findMember(selectedTarget);
			if (target != null) {
				screenRect.draw();
				NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

				GlGraphics.setDrawColor(0xFFFFFFFF);
				GlGraphics.drawPartTextCentered(target.memberName, "/ui/group_menu_sub.dat", "target_title_center");

				if (FigureManager.getInstance().getFigure(selectedTarget) == null
						|| GameConfig.blacklistMode == 1 && BlacklistMenu.containsId(target.memberId)) {
					GlGraphics.setDrawColor(0xFF9C9494);
				}
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_trade"), "/ui/group_menu_sub.dat",
						"target_button_center0");

				if (GameConfig.blacklistMode == 1 && BlacklistMenu.containsId(target.memberId)) {
					GlGraphics.setDrawColor(0xFF9C9494);
				} else {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				}
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_party"), "/ui/group_menu_sub.dat",
						"target_button_center1");

				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_friend"), "/ui/group_menu_sub.dat",
						"target_button_center2");
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_mail"), "/ui/group_menu_sub.dat",
						"target_button_center4");
				ChatTarget guildMember = PlayerData.getInstance().getGuild()
						.find(PlayerAvatar.getInstance().getAvatarUuid());
				if (guildMember == null || 1 >= guildMember.getGuildRank()
						|| GameConfig.blacklistMode == 1 && BlacklistMenu.containsId(target.memberId)) {
					GlGraphics.setDrawColor(0xFF9C9494);
				} else {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				}
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_guild"), "/ui/group_menu_sub.dat",
						"target_button_center3");
				GlGraphics.setDrawColor(0xFFFFFFFF);

				if (myCharId != groupData.getMasterId()) {
					GlGraphics.setDrawColor(0xFF9C9494);
				}
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_master"), "/ui/group_menu_sub.dat",
						"target_button_center5");
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_kick"), "/ui/group_menu_sub.dat",
						"target_button_center6");
				GlGraphics.setDrawColor(0xFFFFFFFF);

				GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu_sub.dat",
						"target_button_center9");
				if (dialog.isOpen()) {
					dialog.draw();
				}
			}
			break;
		case S_INVITE_GROUP:
			drawMemberList();
			screenRect.draw();

			GlGraphics.setDrawColor(0xFFFFFFFF);
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
			NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
			NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

			if (inviteSelected != -1) {
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_invite_group"), "/ui/group_menu_sub.dat",
					"button_center0");

			GlGraphics.setDrawColor(0xFFFFFFFF);
			GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu_sub.dat", "button_center1");

			GlGraphics.drawPartTextCentered(inviteTypeNames[inviteTab], "/ui/group_menu_sub.dat", "info_center0");

			if (inviteTab != 3) {
				drawInviteList();
			} else {
				drawCandidateList();
			}
			break;
		case S_ENTER_ROOM:
			drawEnterCheck();
			break;
		case S_DECISION:
			drawSettingForm();

			screenRect.draw();
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
			background.loadLines("/ui/group_menu_sub.dat", 0xFF, 0xFF, 0xFF, 0xFF);
			background.drawWithShadow();
			background.loadLines("/ui/group_menu.dat", 0xFF, 0xFF, 0xFF, 0xFF);

			GlGraphics.drawPartTextLeft(ISFramework.getText("group_room_name"), "/ui/group_menu_sub.dat",
					"setting_str0");
			GlGraphics.drawPartTextLeft(ISFramework.getText("group_category"), "/ui/group_menu_sub.dat",
					"setting_str1");
			GlGraphics.drawPartTextLeft(ISFramework.getText("group_password"), "/ui/group_menu_sub.dat",
					"setting_str2");

			// An empty password is shown as "no password" on the confirmation panel.
			if (editSetting.copyText.length() == 0) {
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_pass_none"), "/ui/group_menu_sub.dat",
						"password_center");
			} else {
				GlGraphics.drawPartTextCentered(editSetting.copyText, "/ui/group_menu_sub.dat",
						"password_center");
			}
			GlGraphics.drawPartTextLeft(ISFramework.getText("group_setting_people"), "/ui/group_menu_sub.dat",
					"setting_str3");

			if (editSetting.groupName.length() == 0) {
				GlGraphics.drawPartTextCentered(String.format(ISFramework.getText("group_title_default"),
						PlayerAvatar.getInstance().getName()), "/ui/group_menu_sub.dat", "name_center");
			} else {
				GlGraphics.drawPartTextCentered(editSetting.groupName, "/ui/group_menu_sub.dat",
						"name_center");
			}
			GlGraphics.drawPartTextCentered(categoryNames[editSetting.categoryIndex],
					"/ui/group_menu_sub.dat", "category_center");
			GlGraphics.drawPartTextCentered(editSetting.maxMembers + ISFramework.getText("system_player"),
					"/ui/group_menu_sub.dat", "people_center");

			GlGraphics.drawPartTextCentered(ISFramework.getText("group_create"), "/ui/group_menu_sub.dat",
					"dialog_button_center0");
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_create_info"), "/ui/group_menu_sub.dat",
					"create_center");
			GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu_sub.dat",
					"dialog_button_center1");
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the join confirmation panel over the search results for the group at selectedIndex.
	 * The size check skips the group fields if the list has been replaced by a shorter one.
	 */
	private void drawEnterCheck() {
		drawSearchList();

		screenRect.draw();
		NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

		background.drawWithShadow();
		GlGraphics.setDrawColor(0xFFFFFFFF);

		GlGraphics.drawPartTextLeft(ISFramework.getText("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_password"), "/ui/group_menu_sub.dat", "setting_str2");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_enter_room"), "/ui/group_menu_sub.dat",
				"create_center");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_enter"), "/ui/group_menu_sub.dat",
				"dialog_button_center0");
		GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");

		// endLength works as the password flag: 0 shows "no password", any other value shows
		// "password required".
		if (groupList.size() > selectedIndex) {
			ExtendedTextInputBuffer group = groupList.get(selectedIndex);
			GlGraphics.drawPartTextCentered(group.groupName, "/ui/group_menu_sub.dat", "name_center");
			GlGraphics.drawPartTextCentered(categoryNames[group.categoryIndex],
					"/ui/group_menu_sub.dat", "category_center");

			if (group.endLength == 0) {
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_pass_none"),
						"/ui/group_menu_sub.dat", "password_center");
			} else {
				GlGraphics.drawPartTextCentered(ISFramework.getText("group_pass_only"),
						"/ui/group_menu_sub.dat", "password_center");
			}
		}
	}

	/**
	 * Draws the search screen: filter summary, scrollable group rows clipped to the track bounds,
	 * and the dialog on top when one is open.
	 */
	private void drawSearchList() {
		drawMenuBase();

		if (groupList.size() == 0) {
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_none_search"), "/ui/group_menu.dat",
					"error_center");
		}
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_category") + ":", "/ui/group_menu.dat",
				"search_center0");
		GlGraphics.drawPartTextCentered(categoryNames[categoryIndex], "/ui/group_menu.dat", "search_center1");
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_password") + ":", "/ui/group_menu.dat",
				"search_center2");
		GlGraphics.drawPartTextCentered(passNames[passIndex], "/ui/group_menu.dat", "search_center3");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_uodate_search"), "/ui/group_menu.dat",
				"button_center1");

		int[] trackBounds = groupScroll.getTrackBounds();
		int scrollOffset = groupScroll.getScrollOffset();
		int itemSize = groupScroll.getItemSize();
		int itemCount = groupList.size();
		int startIndex = groupScroll.getPageIndex();
		// This always gives itemCount, so the loop's own cap of five rows past startIndex is the
		// one that limits drawing.
		int endIndex = Math.min(startIndex + itemCount + 1, itemCount);

		GlGraphics.setViewport(trackBounds);
		NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);

		int[] titlePos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "search_title_str");
		int[] leaderPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "search_leader_str");
		int[] categoryPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "search_category_str");
		int[] countPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "search_num_str");

		// Up to five rows are drawn, one more than the four that fit, so a partly scrolled row at
		// the bottom still appears.
		for (int i = startIndex; i < endIndex && i < startIndex + 4 + 1; i++) {
			// Row y is its index times the row height minus the scroll offset; e.g. row 3 at
			// height 40 with offset 100 is drawn at 20.
			int yOffset = itemSize * i - scrollOffset;
			NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, (int)(yOffset * scaleY));
			NativeUImanager.drawSsaOne("/ui/group_menu_scroll.dat");

			if (groupList.size() > i) {
				ExtendedTextInputBuffer list = groupList.get(i);

				// Groups with a password are drawn in a reddish tint.
				if (list.endLength == 0) {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				} else {
					GlGraphics.setDrawColor(0xFFC86464);
				}
				GlGraphics.drawText(list.groupName, titlePos[0], titlePos[1] + yOffset);
				GlGraphics.drawText(categoryNames[list.categoryIndex], categoryPos[0], categoryPos[1] + yOffset);
				// When blacklist mode 1 is on, the leader's name turns red if the id in offset is
				// blacklisted.
				if (GameConfig.blacklistMode == 1 && BlacklistMenu.containsId(list.offset)) {
					GlGraphics.setDrawColor(0xFFFF0000);
				}
				GlGraphics.drawText(String.format(ISFramework.getText("group_leader") + "：%1$s", list.suffix),
						leaderPos[0], leaderPos[1] + yOffset);

				// A full group's count is drawn red, whatever its password flag.
				if (list.startLength >= list.maxMembers) {
					GlGraphics.setDrawColor(0xFFFF0000);
				} else if (list.endLength == 0) {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				} else {
					GlGraphics.setDrawColor(0xFFC86464);
				}
				GlGraphics.drawText(String.format("%1$2d", list.startLength), countPos[0], countPos[1] + yOffset);
				GlGraphics.drawText("  /" + String.format("%1$2d", list.maxMembers), countPos[0],
						countPos[1] + yOffset);
			}
		}
		GlGraphics.resetViewport();

		if (dialog.isOpen()) {
			screenRect.draw();
			NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
			dialog.draw();
		}
	}

	/**
	 * Static background shared by the no-group, search and create screens: the main panel, the
	 * title and its three fixed buttons.
	 */
	private static void drawMenuBase() {
		NativeUImanager.drawSsaOne("/ui/group_menu.dat");

		GlGraphics.setDrawColor(0xFFFFFFFF);
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_title"), "/ui/group_menu.dat", "menu_center0");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_search"), "/ui/group_menu.dat",
				"menu_button_center0");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_create"), "/ui/group_menu.dat",
				"menu_button_center1");

		GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu.dat", "button_center0");
	}

	/**
	 * Draws the creation form from editSetting, showing prompts for a blank name or password; the
	 * member count is shown against the fixed limit of 24.
	 */
	private void drawSettingForm() {
		drawMenuBase();

		NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
		NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
		background.drawWithShadow();

		GlGraphics.drawPartTextLeft(ISFramework.getText("group_room_name"), "/ui/group_menu.dat", "setting_str0");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_category"), "/ui/group_menu.dat", "setting_str1");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_password"), "/ui/group_menu.dat", "setting_str2");

		if (editSetting.copyText.length() == 0) {
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_setting"), "/ui/group_menu.dat",
					"setting_button_center0");
		} else {
			GlGraphics.drawPartTextCentered(editSetting.copyText, "/ui/group_menu.dat",
					"setting_button_center0");
		}
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_setting_people"), "/ui/group_menu.dat", "setting_str3");

		if (editSetting.groupName.length() == 0) {
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_input"), "/ui/group_menu.dat", "name_center");
		} else {
			GlGraphics.drawPartTextCentered(editSetting.groupName, "/ui/group_menu.dat", "name_center");
		}
		GlGraphics.drawPartTextCentered(categoryNames[editSetting.categoryIndex], "/ui/group_menu.dat",
				"category_center");
		// %2d pads to two columns, e.g. " 8 / 24".
		GlGraphics.drawPartTextCentered(String.format("%1$2d / %2$2d", editSetting.maxMembers,
				(short) 24), "/ui/group_menu.dat", "people_center");
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_create"), "/ui/group_menu.dat", "button_center1");
	}

	/**
	 * Draws the in-group screen: group name, member count, scrollable member rows, the chat log
	 * through drawLogList and any open dialog.
	 */
	private void drawMemberList() {
		NativeUImanager.drawSsaOne("/ui/group_menu.dat");

		GlGraphics.setDrawColor(0xFFFFFFFF);
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_title"), "/ui/group_menu.dat", "menu_center0");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_target_group"), "/ui/group_menu.dat",
				"menu_button_center0");

		GroupChat groupData = PlayerData.getInstance().getGroupChat();
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_menu_setting"), "/ui/group_menu.dat",
				"menu_button_center1");

		GlGraphics.drawPartTextLeft(ISFramework.getText("group_room") + ":", "/ui/group_menu.dat", "search_str0");
		GlGraphics.drawPartTextLeft(groupData.groupName, "/ui/group_menu.dat", "search_str1");

		GlGraphics.drawPartTextCentered(ISFramework.getText("group_menu_remove"), "/ui/group_menu.dat",
				"menu_button_center2");
		GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu.dat", "button_center0");
		GlGraphics.drawPartTextCentered(ISFramework.getText("chat"), "/ui/group_menu.dat", "button_center1");
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_member"), "/ui/group_menu.dat", "member_center");
		// The count turns red once the group is full (members at or above groupRank).
		if (groupData.memberCount >= groupData.groupRank) {
			GlGraphics.setDrawColor(0xFFFF0000);
		}
		GlGraphics.drawPartTextLeft(String.format("%1$2d", groupData.memberCount),
				"/ui/group_menu.dat", "member_num_str");
		GlGraphics.drawPartTextLeft("  /" + String.format("%1$2d", groupData.groupRank),
				"/ui/group_menu.dat", "member_num_str");

		int[] trackBounds = memberScroll.getTrackBounds();
		int scrollOffset = memberScroll.getScrollOffset();
		int itemSize = memberScroll.getItemSize();
		Vector<GroupMember> members = groupData.getMembers();
		int itemCount = members.size();
		int startIndex = memberScroll.getPageIndex();
		int endIndex = Math.min(startIndex + itemCount + 1, itemCount);

		GlGraphics.setViewport(trackBounds);
		NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 2);

		// Six member rows are drawn, one more than the five bound in the entry action, for partial
		// scrolling.
		for (int i = startIndex; i < endIndex && i < startIndex + 5 + 1; i++) {
			int yOffset = itemSize * i - scrollOffset;
			NativeUImanager.setPosition("/ui/group_menu_scroll.dat",
					(int)(0.0f * scaleX), (int)(yOffset * scaleY));
			NativeUImanager.drawSsaOne("/ui/group_menu_scroll.dat");

			if (itemCount > i) {
				GroupMember member = groupData.getMembers().get(i);
				if (GameConfig.blacklistMode == 1 && BlacklistMenu.containsId(member.memberId)) {
					GlGraphics.setDrawColor(0xFFFF0000);
				} else if (i == 0) {
					GlGraphics.setDrawColor(0xFF63A4C2);
				} else {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				}
				GlGraphics.drawPartTextLeft(member.memberName, "/ui/group_menu_scroll.dat", "member_name_str");

				if (i == 0) {
					GlGraphics.setDrawColor(0xFF63A4C2);
				} else {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				}
				GlGraphics.drawPartTextRight(String.format("Lv%1$2d", member.memberRank),
						"/ui/group_menu_scroll.dat", "member_level_str");

				// The highlight is drawn after the row text, over it.
				if (member.memberId == selectedTarget) {
					selectRect.setPosition(0, yOffset);
					selectRect.draw();
				}
			}
		}
		GlGraphics.resetViewport();
		drawLogList();

		if (dialog.isOpen()) {
			dialog.draw();
		}
	}

	/**
	 * Draws the channel 18 chat log in the groupScroll viewport, each line in its own color, with
	 * up to 13 lines past the page start.
	 */
	private void drawLogList() {
		ArrayList<ChatColors> tellEntries = ChatLogView.getInstance().getTellEntries();
		ArrayList<ChatColors> strippedLogEntries = ChatLogView.getInstance().filterEntries(tellEntries, 18);

		int[] viewport = groupScroll.getTrackBounds();
		int pageIndex = groupScroll.getScrollOffset();
		int itemHeight = groupScroll.getItemSize();
		int totalItems = strippedLogEntries.size();
		int startBound = groupScroll.getPageIndex();
		// Like the other lists, this always gives totalItems; the 12+1 bound in the loop limits
		// drawing.
		int endBound = Math.min(startBound + totalItems + 1, totalItems);

		GlGraphics.setViewport(viewport);
		NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 3);
		NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
		int[] partPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "log_str");
		for (int i = startBound; i < endBound && i < startBound + 12 + 1; i++) {
			int x = partPos[0];
			int y = partPos[1] + (itemHeight * i - pageIndex);
			int colorIndex = strippedLogEntries.get(i).getColor();
			String messageText = strippedLogEntries.get(i).getText();

			GlGraphics.setDrawColor(colorIndex);
			GlGraphics.drawText(messageText, x, y);
		}
		GlGraphics.resetViewport();
	}

	/**
	 * Draws the settings-change popup over the member list from editSetting.
	 */
	private void drawSettingChange() {
		drawMemberList();

		screenRect.draw();
		NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
		background.drawWithShadow();

		NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
		NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

		GlGraphics.setDrawColor(0xFFFFFFFF);
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
		GlGraphics.drawPartTextLeft(ISFramework.getText("group_setting_people"), "/ui/group_menu_sub.dat",
				"setting_str3");

		GlGraphics.drawPartTextCentered(ISFramework.getText("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");

		GroupChat groupData = PlayerData.getInstance().getGroupChat();
		// For non-masters the editable values are grayed to match handleInput, which ignores their
		// edit touches; the back button is drawn before this so it stays white.
		if (myCharId != groupData.getMasterId()) {
			GlGraphics.setDrawColor(0xFF9C9494);
		}
		if (editSetting.copyText.length() == 0) {
			GlGraphics.drawPartTextCentered(ISFramework.getText("group_setting"), "/ui/group_menu_sub.dat",
					"setting_button_center0");
		} else {
			GlGraphics.drawPartTextCentered(editSetting.copyText, "/ui/group_menu_sub.dat",
					"setting_button_center0");
		}
		GlGraphics.drawPartTextCentered(editSetting.groupName, "/ui/group_menu_sub.dat", "name_center");
		GlGraphics.drawPartTextCentered(categoryNames[editSetting.categoryIndex], "/ui/group_menu_sub.dat",
				"category_center");
		GlGraphics.drawPartTextCentered(String.format("%1$2d / %2$2d", editSetting.maxMembers,
				(short) 24), "/ui/group_menu_sub.dat", "people_center");
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_change"), "/ui/group_menu_sub.dat",
				"dialog_button_center0");
		GlGraphics.drawPartTextCentered(ISFramework.getText("group_setting_change"), "/ui/group_menu_sub.dat",
				"create_center");
	}

	/**
	 * Used by every exit button that leaves the group menu.
	 */
	private static void gotoScene() {
		MenuScene.setNextScene(4);
		IslandMenu.select(7);
	}

	/** 0=PT, 1=フレンド, 2=ギルド, 3=キャラ選択. */
	private int inviteTab;
	/**
	 * Index into the current invite tab's list, or -1 when nothing is selected; the invite button
	 * does nothing at -1.
	 */
	private int inviteSelected;
	/**
	 * Name kept for the party, friend and guild target lists: loadInviteList points it at
	 * whichever list tab 0, 1 or 2 shows.
	 */
	Vector<ChatTarget> guildList;
	/**
	 * Tab 3 candidates, keyed by figure id; rows are numbered in the map's key iteration order.
	 */
	HashMap<Integer, Character> candidateMap;
	private ScrollController inviteScroll = new ScrollController();
	/**
	 * Set when a target-menu confirmation opens and read when it is answered; see the dispatch in
	 * update().
	 */
	private int inviteMode = 0;
	/**
	 * Shared by create and join requests: requests reset it, and checkTimeout adds frame time
	 * while channel 0 or 3 is pending.
	 */
	private double waitTimer;

	/**
	 * Refreshes the list for inviteTab. Tabs 0 to 2 take the target lists held in PlayerData; tab
	 * 3 copies the figure map so entries can be removed without touching FigureManager's own map.
	 */
	private void loadInviteList() {
		switch (inviteTab) {
		case 0:
			guildList = PlayerData.getInstance().getParty().getTargets();
			break;
		case 1:
			guildList = PlayerData.getInstance().getFriends().getTargets();
			break;
		case 2:
			guildList = PlayerData.getInstance().getGuild().getTargets();
			break;
		case 3:
			// Names beginning with "[GM]" are dropped (indexOf of 0 means a prefix match); the
			// iterator's remove is used so the map is not changed under the iteration.
			candidateMap = (HashMap<Integer, Character>)FigureManager.getInstance().getFigures().clone();
			// GMのキャラクターは招待候補から外す.
			for (Iterator<Integer> it = candidateMap.keySet().iterator(); it.hasNext();) {
				int figureId = it.next();
				if (candidateMap.get(figureId).getName().indexOf("[GM]") == 0) {
					it.remove();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws names from guildList; the selected row is white and the others gray, up to seven rows
	 * from the page start.
	 */
	private void drawInviteList() {
		int[] viewport = inviteScroll.getTrackBounds();
		int dataOffset = inviteScroll.getScrollOffset();
		int dataSize = inviteScroll.getItemSize();
		int itemCount = guildList.size();
		int startBound = inviteScroll.getPageIndex();
		int endBound = Math.min(startBound + itemCount + 1, itemCount);

		GlGraphics.setViewport(viewport);
		NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
		NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
		int[] localPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");
		for (int i = startBound; i < endBound && i < startBound + 6 + 1; i++) {
			if (inviteSelected == i) {
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
			int x = localPos[0];
			int y = localPos[1] + (dataSize * i - dataOffset);
			GlGraphics.drawText(guildList.get(i).getName(), x, y);
		}
		GlGraphics.resetViewport();
	}

	/**
	 * Walks the map's keys, skips the first startIndex entries and draws at most seven, so row
	 * numbers match the order the invite button uses to find the selected entry.
	 */
	private void drawCandidateList() {
		int[] viewport = inviteScroll.getTrackBounds();
		int savedIndices = inviteScroll.getScrollOffset();
		int entryCount = inviteScroll.getItemSize();
		candidateMap.size();
		int startIndex = inviteScroll.getPageIndex();

		GlGraphics.setViewport(viewport);
		NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
		NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);

		int[] namePos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");
		int count = 0;
		// count counts both skipped and drawn entries, so it is the row index used for selection
		// and positioning.
		for (Iterator<Integer> it = candidateMap.keySet().iterator(); it.hasNext() && count < startIndex + 6 + 1;) {
			if (count < startIndex) {
				it.next();
			} else {
				int charId = it.next();
				if (inviteSelected == count) {
					GlGraphics.setDrawColor(0xFFFFFFFF);
				} else {
					GlGraphics.setDrawColor(0xFF9C9494);
				}
				int x = namePos[0];
				int y = count * entryCount - savedIndices + namePos[1];
				GlGraphics.drawText(candidateMap.get(charId).getName(), x, y);
			}
			count++;
		}
		GlGraphics.resetViewport();
	}

	/**
	 * Reads touches for the current state. Layout hit tests give (part name, event) pairs, and
	 * only DOWN events on known parts are acted on; handling a touch consumes it and stops the
	 * loop.
	 */
	public final void handleInput() {
		int partCount;
		switch (state) {
		case S_NON_GROUP:
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu.dat");
			// partNames holds pairs, name at even indices and event at odd, so the loop steps by
			// two.
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("menu_button_hit0")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_SEARCH;
						break;
					} else if (part.equals("menu_button_hit1")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_CREATE_SETTING;
						break;
					} else if (part.equals("button_hit0")) {
						ISFramework.consumeTouch(id);
						gotoScene();
						break;
					}
				}
			}
			break;
		case S_SEARCH:
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("menu_button_hit1")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_CREATE_SETTING;
						break;
					} else if (part.equals("button_hit1")) {
						ISFramework.consumeTouch(id);
						// The pass filter index is remapped before sending: "none" (0) is sent as
						// 1, "either" (1) as 0, "only" (2) as 2.
						int filterSelect = (passIndex == 0) ? 1 : ((passIndex == 1) ? 0 : 2);
						NativeConnection.requestGroupList(categoryIndex, (short) filterSelect);
						nextState = GuildMenuState.S_SEARCH_LIST;
						break;
					} else if (part.equals("button_hit0")) {
						ISFramework.consumeTouch(id);
						gotoScene();
						break;
					} else if (part.equals("anime_hit0")) {
						ISFramework.consumeTouch(id);
						// Both search filters wrap in both directions, e.g. going back from
						// category 0 gives 4.
						categoryIndex--;
						if (categoryIndex < 0) {
							categoryIndex = (short) (categoryNames.length - 1);
						}
						break;
					} else if (part.equals("anime_hit1")) {
						ISFramework.consumeTouch(id);
						categoryIndex++;
						if (categoryIndex >= categoryNames.length) {
							categoryIndex = 0;
						}
						break;
					} else if (part.equals("anime_hit2")) {
						ISFramework.consumeTouch(id);
						passIndex--;
						if (passIndex < 0) {
							passIndex = (short) (passNames.length - 1);
						}
						break;
					} else if (part.equals("anime_hit3")) {
						ISFramework.consumeTouch(id);
						passIndex++;
						if (passIndex >= passNames.length) {
							passIndex = 0;
						}
						break;
					}
				}
			}
			break;
		case S_SEARCH_LIST:
			// An open dialog takes all touches, so the list and buttons can't be used under it.
			if (dialog.isOpen()) {
				dialog.handleTouch();
				break;
			}
			// A row tap on a full group (members at or above the limit) only logs a message;
			// otherwise it opens the join confirmation for that row.
			groupScroll.handleTouchEvents(groupList.size());
			if (groupScroll.isChanged()) {
				int index = groupScroll.getSelectedIndex();
				if (groupList.size() > index) {
					ExtendedTextInputBuffer group = groupList.get(index);
					if (group.startLength >= group.maxMembers) {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_err_full"));
					} else {
						nextState = GuildMenuState.S_ENTER_ROOM;
						selectedIndex = index;
					}
				}
			}
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("menu_button_hit0")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_SEARCH;
						break;
					} else if (part.equals("button_hit0")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_SEARCH;
						break;
					} else if (part.equals("button_hit1")) {
						ISFramework.consumeTouch(id);
						int filterSelect = (passIndex == 0) ? 1 : ((passIndex == 1) ? 0 : 2);
						NativeConnection.requestGroupList(categoryIndex, (short) filterSelect);
						break;
					} else if (part.equals("menu_button_hit1")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_CREATE_SETTING;
						break;
					}
				}
			}
			break;
		case S_ENTER_CHECK:
			if (dialog.isOpen()) {
				dialog.handleTouch();
			}
			break;
		case S_CREATE_SETTING:
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("button_hit0")) {
						ISFramework.consumeTouch(id);
						gotoScene();
						break;
					} else if (part.equals("button_hit1")) {
						ISFramework.consumeTouch(id);
						if (isValidName(editSetting.groupName)) {
							nextState = GuildMenuState.S_DECISION;
						} else {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_err_title"));
						}
						break;
					} else if (part.equals("menu_button_hit0")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_SEARCH;
						break;
					} else if (part.equals("setting_button_hit0")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_CREATE_PASS;
						break;
					} else if (part.equals("anime_hit0")) {
						ISFramework.consumeTouch(id);
						editSetting.categoryIndex--;
						// Going back from 1 gives 0, which is caught by <= 0 and wrapped to 4, and
						// going forward past 4 gives 1, so a created group never gets the "all"
						// category.
						if (editSetting.categoryIndex <= 0) {
							editSetting.categoryIndex = (short) (categoryNames.length - 1);
						}
						break;
					} else if (part.equals("anime_hit1")) {
						ISFramework.consumeTouch(id);
						editSetting.categoryIndex++;
						if (editSetting.categoryIndex >= categoryNames.length) {
							editSetting.categoryIndex = 1;
						}
						break;
					} else if (part.equals("minus_hit")) {
						ISFramework.consumeTouch(id);
						// The member limit wraps: 1 minus one gives 24, and 24 plus one gives 1.
						editSetting.maxMembers--;
						if (editSetting.maxMembers <= 0) {
							editSetting.maxMembers = 24;
						}
						break;
					} else if (part.equals("plus_hit")) {
						ISFramework.consumeTouch(id);
						editSetting.maxMembers++;
						if (editSetting.maxMembers > 24) {
							editSetting.maxMembers = 1;
						}
						break;
					} else if (part.equals("name_hit")) {
						ISFramework.consumeTouch(id);
						// Name input allows 16 characters; update() stores the result in
						// editSetting.groupName.
						StringUtil.showInput(editSetting.groupName, 0, 1, 16);
						break;
					} else if (part.equals("people_hit")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_CREATE_MEMBER;
						break;
					}
				}
			}
			break;
		case S_CREATE_PASS:
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("dialog_input_hit")) {
						ISFramework.consumeTouch(id);
						// Opens a four-character field seeded with the current value; only a
						// four-character result is stored.
						StringUtil.showInput(passInput, 0, 2, 4);
						break;
					} else if (part.equals("dialog_button_hit0")) {
						ISFramework.consumeTouch(id);
						// Confirming copies the possibly empty password into the form. state is
						// assigned directly, so the create form's entry action (which clears
						// editSetting) does not run and the other edits are kept.
						editSetting.copyText = passInput;
						nextState = GuildMenuState.S_CREATE_SETTING;
						state = nextState;
						break;
					} else if (part.equals("dialog_button_hit1")) {
						// The delete touch is consumed only when there is something to clear, so a
						// touch on an empty field passes through.
						if (passInput.length() != 0) {
							ISFramework.consumeTouch(id);
							passInput = "";
						}
						break;
					}
				}
			}
			break;
		case S_CREATE_SUCCESS:
			if (dialog.isOpen()) {
				dialog.handleTouch();
			}
			break;
		case S_CREATE_FAIL:
			if (dialog.isOpen()) {
				dialog.handleTouch();
			}
			break;
		case S_ENTER_INPUT_PASS:
			// Touches are ignored while a create or join request is in flight; sub frame 2 is
			// shown only for the hit test, and frame 4 is restored for drawing.
			if (!isGroupChatBusy()) {
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
				partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
				for (int dialogId = 0; dialogId < partCount; dialogId += 2) {
					String part = NativeUImanager.partNames[dialogId];
					if (NativeUImanager.partNames[dialogId + 1].equals("DOWN")) {
						if (part.equals("dialog_input_hit")) {
							ISFramework.consumeTouch(dialogId);
							StringUtil.showInput(passInput, 0, 2, 4);
							break;
						} else if (part.equals("dialog_button_hit0")) {
							// Join needs a non-empty password and a valid index; group.count is
							// sent as the group id, and the timer is reset so channel 3's timeout
							// starts from zero.
							if (passInput.length() > 0) {
								ISFramework.consumeTouch(dialogId);
								if (groupList.size() > selectedIndex) {
									ExtendedTextInputBuffer group = groupList.get(selectedIndex);
									waitTimer = 0.0;
									NativeConnection.requestGroupJoin(group.count, passInput);
									nextState = GuildMenuState.S_ENTER_CHECK;
								}
							}
							break;
						} else if (part.equals("dialog_button_hit1")) {
							ISFramework.consumeTouch(dialogId);
							// Back goes straight to the results and skips S_SEARCH_LIST's entry
							// work, since the list layout is still bound.
							state = nextState = GuildMenuState.S_SEARCH_LIST;
							break;
						}
					}
				}
				NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
			}
			break;
		case S_MEMBERLIST:
			// In a group, the log scroller and the member scroller both read touches each frame;
			// an open dialog takes all input first.
			if (dialog.isOpen()) {
				dialog.handleTouch();
				break;
			}
			ArrayList<ChatColors> tellEntries = ChatLogView.getInstance().getTellEntries();
			ArrayList<ChatColors> strippedLogEntries = ChatLogView.getInstance().filterEntries(tellEntries, 18);
			groupScroll.handleTouchEvents(strippedLogEntries.size());

			GroupChat groupChat = PlayerData.getInstance().getGroupChat();
			Vector<GroupMember> members = PlayerData.getInstance().getGroupChat().getMembers();
			memberScroll.handleTouchEvents(members.size());

			// Tapping a log line selects its sender, if still a member, and scrolls the member
			// list to that member's row.
			if (groupScroll.isChanged()) {
				GroupMember target = groupChat.findMember(
						strippedLogEntries.get(groupScroll.getSelectedIndex()).getSenderId());
				if (target != null) {
					selectedTarget = target.memberId;
					memberScroll.setScrollOffset(groupChat.indexOfMember(selectedTarget) * memberScroll.getItemSize());
				}
			}
			if (memberScroll.isChanged()) {
				int index = memberScroll.getSelectedIndex();
				if (members.size() > index) {
					// Tapping your own row does nothing, so the target menu only opens for other
					// members.
					if (members.get(index).memberId != myCharId) {
						nextState = GuildMenuState.S_MEMBER_TARGET;
						selectedTarget = members.get(index).memberId;
					}
				}
			}
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("menu_button_hit0")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_INVITE_GROUP;
						break;
					} else if (part.equals("menu_button_hit1")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_SETTING_CHANGE;
						break;
					} else if (part.equals("menu_button_hit2")) {
						ISFramework.consumeTouch(id);
						dialog.showConfirm(new String[] { "", ISFramework.getText("group_dialog_remove"), "" },
								ISFramework.getText("yes"), ISFramework.getText("no"));
						break;
					} else if (part.equals("button_hit0")) {
						ISFramework.consumeTouch(id);
						gotoScene();
						break;
					} else if (part.equals("button_hit1")) {
						ISFramework.consumeTouch(id);
						// Opens the chat keyboard labeled for channel 18; update() sends its
						// result in S_MEMBERLIST.
						StringUtil.showChatInput("", 1, 26, ChatColors.channelLabels[18]);
						break;
					}
				}
			}
			break;
		case S_SETTING_CHANGE:
			// Only the master's touches change the form; for others every edit part is ignored,
			// but back still works.
			if (!isGroupChatBusy()) {
				partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
				for (int id = 0; id < partCount; id += 2) {
					String part = NativeUImanager.partNames[id];
					if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
						// The master id is read from PlayerData on each touch, so a master
						// handover that arrives while the form is open takes effect at once.
						int currentId = PlayerData.getInstance().getGroupMasterId();
						if (part.equals("dialog_button_hit0")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								if (isValidName(editSetting.groupName)) {
									requestCreate(editSetting.copy());
								} else {
									ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_err_title"));
								}
								nextState = GuildMenuState.S_MEMBERLIST;
							}
							break;
						} else if (part.equals("dialog_button_hit1")) {
							ISFramework.consumeTouch(id);
							nextState = GuildMenuState.S_MEMBERLIST;
							break;
						} else if (part.equals("anime_hit2")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								editSetting.categoryIndex--;
								if (editSetting.categoryIndex <= 0) {
									editSetting.categoryIndex = (short) (categoryNames.length - 1);
								}
							}
							break;
						} else if (part.equals("anime_hit3")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								editSetting.categoryIndex++;
								if (editSetting.categoryIndex >= categoryNames.length) {
									editSetting.categoryIndex = 1;
								}
							}
							break;
						} else if (part.equals("minus_hit")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								editSetting.maxMembers--;
								if (editSetting.maxMembers <= 0) {
									editSetting.maxMembers = 24;
								}
							}
							break;
						} else if (part.equals("plus_hit")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								editSetting.maxMembers++;
								if (editSetting.maxMembers > 24) {
									editSetting.maxMembers = 1;
								}
							}
							break;
						} else if (part.equals("name_hit")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								StringUtil.showInput(editSetting.groupName, 0, 1, 16);
							}
							break;
						} else if (part.equals("people_hit")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								nextState = GuildMenuState.S_SETTING_CHANGE_MEMBER;
							}
							break;
						} else if (part.equals("setting_button_hit0")) {
							if (myCharId == currentId) {
								ISFramework.consumeTouch(id);
								nextState = GuildMenuState.S_SETTING_PASS;
							}
							break;
						}
					}
				}
			}
			break;
		case S_SETTING_PASS:
			// The settings popup uses frame 5, but password input hit-tests against frame 2, so
			// the frame is switched for the test and restored after.
			NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
			for (int dialogId = 0; dialogId < partCount; dialogId += 2) {
				String part = NativeUImanager.partNames[dialogId];
				if (NativeUImanager.partNames[dialogId + 1].equals("DOWN")) {
					if (part.equals("dialog_input_hit")) {
						ISFramework.consumeTouch(dialogId);
						StringUtil.showInput(passInput, 0, 2, 4);
						break;
					} else if (part.equals("dialog_button_hit0")) {
						ISFramework.consumeTouch(dialogId);
						editSetting.copyText = passInput;
						nextState = GuildMenuState.S_SETTING_CHANGE;
						state = nextState;
						break;
					} else if (part.equals("dialog_button_hit1")) {
						if (passInput.length() != 0) {
							ISFramework.consumeTouch(dialogId);
							passInput = "";
						}
						break;
					}
				}
			}
			NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
			break;
		case S_MEMBER_TARGET:
			// An open confirmation takes all touches until it is answered; update() then acts on
			// the answer.
			if (dialog.isOpen()) {
				dialog.handleTouch();
				break;
			}
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
			for (int touchIndex = 0; touchIndex < partCount; touchIndex += 2) {
				String part = NativeUImanager.partNames[touchIndex];
				if (NativeUImanager.partNames[touchIndex + 1].equals("DOWN")) {
					GroupChat groupData = PlayerData.getInstance().getGroupChat();
					if (part.equals("target_button_hit0")) {
						// Each target button first checks its preconditions, drawn as grayed
						// labels in draw(), and then opens a confirmation and records inviteMode.
						// Touches that fail a check are not consumed.
						if (GameConfig.blacklistMode == 0 || (
								GameConfig.blacklistMode == 1 &&
								!BlacklistMenu.containsId(selectedTarget))) {
							if (FigureManager.getInstance().getFigure(selectedTarget) != null) {
								GroupMember target = groupData.findMember(selectedTarget);
								if (target != null) {
									ISFramework.consumeTouch(touchIndex);
									String[] message = ISFramework.splitLines(String.format(
											ISFramework.getText("invite_group_trade_dialog"), target.memberName));
									dialog.showConfirm(message, ISFramework.getText("yes"), ISFramework.getText("no"));
									inviteMode = 3;
								}
							}
						}
						break;
					} else if (part.equals("target_button_hit1")) {
						if (GameConfig.blacklistMode == 0 || (
								GameConfig.blacklistMode == 1 &&
								!BlacklistMenu.containsId(selectedTarget))) {
							GroupMember target = groupData.findMember(selectedTarget);
							if (target != null) {
								ISFramework.consumeTouch(touchIndex);
								String[] message = ISFramework.splitLines(String.format(
										ISFramework.getText("invite_group_party_dialog"), target.memberName));
								dialog.showConfirm(message, ISFramework.getText("yes"), ISFramework.getText("no"));
								inviteMode = 0;
							}
						}
						break;
					} else if (part.equals("target_button_hit2")) {
						if (GameConfig.blacklistMode == 0 || (GameConfig.blacklistMode == 1 &&
								!BlacklistMenu.containsId(selectedTarget))) {
							GroupMember target = groupData.findMember(selectedTarget);
							if (target != null) {
								ISFramework.consumeTouch(touchIndex);
								String[] message = ISFramework.splitLines(String.format(
										ISFramework.getText("invite_group_friend_dialog"), target.memberName));
								dialog.showConfirm(message, ISFramework.getText("yes"), ISFramework.getText("no"));
								inviteMode = 1;
							}
						}
						break;
					} else if (part.equals("target_button_hit3")) {
						// Same blacklist rule as the other buttons, inverted to exit early; guild
						// invites also require your guild rank to be above 1.
						if (GameConfig.blacklistMode != 0 && (GameConfig.blacklistMode != 1
								|| BlacklistMenu.containsId(selectedTarget))) {
							break;
						}
						ChatTarget guildMember = PlayerData.getInstance().getGuild()
								.find(PlayerAvatar.getInstance().getAvatarUuid());
						if (guildMember != null && 1 < guildMember.getGuildRank()) {
							GroupMember target = groupData.findMember(selectedTarget);
							if (target != null) {
								ISFramework.consumeTouch(touchIndex);
								String[] message = ISFramework.splitLines(String.format(
										ISFramework.getText("invite_group_guild_dialog"), target.memberName));
								dialog.showConfirm(message, ISFramework.getText("yes"), ISFramework.getText("no"));
								inviteMode = 2;
							}
						}
						break;
					} else if (part.equals("target_button_hit4")) {
						if (GameConfig.blacklistMode == 0 || (GameConfig.blacklistMode == 1 &&
								!BlacklistMenu.containsId(selectedTarget))) {
							int targetChar = selectedTarget;
							// Mail is not confirmed by a dialog: it checks the settings state and
							// the blacklist, then passes the target to the mail menu and switches
							// scenes. The touch is consumed whether or not it succeeds.
							if (GameSettings.getInstance().isNotFrozen() && !GameSettings.getInstance().hasAllFlags()) {
								GameSettings.getInstance();
								GameSettings.refresh();
								if (BlacklistMenu.containsId(targetChar)) {
									ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("blacklist_character"));
								} else {
									MailMenu.pendingAction = targetChar;
									MenuScene.setNextScene(48);
									IslandMenu.select(48);
								}
							} else {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("ban_mes"));
							}
							ISFramework.consumeTouch(touchIndex);
						}
						break;
					} else if (part.equals("target_button_hit5")) {
						if (myCharId == groupData.getMasterId()) {
							GroupMember target = groupData.findMember(selectedTarget);
							if (target != null) {
								ISFramework.consumeTouch(touchIndex);
								String[] message = ISFramework.splitLines(String.format(
										ISFramework.getText("invite_group_master_dialog"), target.memberName));
								dialog.showConfirm(message, ISFramework.getText("yes"), ISFramework.getText("no"));
								inviteMode = 4;
							}
						}
						break;
					} else if (part.equals("target_button_hit6")) {
						if (myCharId == groupData.getMasterId()) {
							GroupMember target = groupData.findMember(selectedTarget);
							if (target != null) {
								ISFramework.consumeTouch(touchIndex);
								String[] message = ISFramework.splitLines(String.format(
										ISFramework.getText("invite_group_kick_dialog"), target.memberName));
								dialog.showConfirm(message, ISFramework.getText("yes"), ISFramework.getText("no"));
								inviteMode = 5;
							}
						}
						break;
					} else if (part.equals("target_button_hit9")) {
						ISFramework.consumeTouch(touchIndex);
						nextState = GuildMenuState.S_MEMBERLIST;
						state = nextState;
						break;
					}
				}
			}
			break;
		case S_INVITE_GROUP:
			// The invite scroller reads touches against the size of the current tab's list; any
			// scroller selection becomes inviteSelected.
			switch (inviteTab) {
			case 0:
				inviteScroll.handleTouchEvents(guildList.size());
				break;
			case 1:
				inviteScroll.handleTouchEvents(guildList.size());
				break;
			case 2:
				inviteScroll.handleTouchEvents(guildList.size());
				break;
			case 3:
				inviteScroll.handleTouchEvents(candidateMap.size());
				break;
			default:
				break;
			}
			if (inviteScroll.isChanged()) {
				inviteSelected = inviteScroll.getSelectedIndex();
			}
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					// Changing tab wraps 0 to 3, reloads that tab's list and clears the scroll and
					// selection, because indices from the old list don't apply to the new one.
					if (part.equals("invite_anime_hit0")) {
						inviteTab--;
						if (inviteTab < 0) {
							inviteTab = 3;
						}
						loadInviteList();
						inviteScroll.setScrollOffset(0);
						inviteSelected = -1;
						ISFramework.consumeTouch(id);
						break;
					} else if (part.equals("invite_anime_hit1")) {
						inviteTab++;
						if (inviteTab > 3) {
							inviteTab = 0;
						}
						loadInviteList();
						inviteScroll.setScrollOffset(0);
						inviteSelected = -1;
						ISFramework.consumeTouch(id);
						break;
					} else if (part.equals("button_hit0")) {
						if (inviteSelected != -1) {
							ISFramework.consumeTouch(id);

							GroupChat groupData = PlayerData.getInstance().getGroupChat();
							// A full group refuses all invites and returns to the member list.
							if (groupData.getMembers().size() >= groupData.groupRank) {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_err_full"));
								nextState = GuildMenuState.S_MEMBERLIST;
							} else {
								int memberCharId = 0;
								String inviteName = "";
								if (inviteTab != 3) {
									memberCharId = guildList.get(inviteSelected).getCharacterId();
									inviteName = guildList.get(inviteSelected).getName();
								}
								else {
									// Walks the keys in the same order drawCandidateList uses, so
									// inviteSelected reaches the entry that was shown at that row.
									Iterator<Integer> it = candidateMap.keySet().iterator();
									for (int mapIndex = 0; mapIndex < inviteSelected && it.hasNext(); mapIndex++) {
										it.next();
									}
									if (it.hasNext()) {
										int charId = it.next();
										memberCharId = candidateMap.get(charId).getTargetId();
										inviteName = candidateMap.get(charId).getName();
										// If the candidate's figure is gone, the list is refreshed
										// from FigureManager and the id is zeroed, so the
										// lost-target message is logged.
										if (FigureManager.getInstance().getFigure(memberCharId) == null) {
											candidateMap = (HashMap<Integer, Character>)FigureManager.getInstance().getFigures().clone();
											memberCharId = 0;
										}
									}
								}
								// Only positive ids are invited, and members already in the group
								// are skipped with a message instead.
								if (memberCharId > 0) {
									if (!PlayerData.getInstance().getGroupChat().hasMember(memberCharId)) {
										NativeConnection.requestGroupInvite(memberCharId);
										ChatLogView.getInstance().addMessage(7, 0, String.format(
												ISFramework.getText("group_invite_target"), inviteName));
									} else {
										ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_already_join"));
									}
								} else {
									ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("group_lost_target"));
								}
								nextState = GuildMenuState.S_MEMBERLIST;
							}
						}
						break;
					} else if (part.equals("button_hit1")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_MEMBERLIST;
						break;
					}
				}
			}
			break;
		case S_ENTER_ROOM:
			partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
			for (int id = 0; id < partCount; id += 2) {
				String part = NativeUImanager.partNames[id];
				if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
					if (part.equals("dialog_button_hit0")) {
						ISFramework.consumeTouch(id);
						// A group without a password (endLength 0) is joined at once with an empty
						// password; otherwise the password popup opens first.
						if (groupList.size() > selectedIndex) {
							ExtendedTextInputBuffer group = groupList.get(selectedIndex);
							// The wait timer is reset before the join request so its channel 3
							// timeout starts from zero.
							if (group.endLength == 0) {
								waitTimer = 0.0;
								NativeConnection.requestGroupJoin(group.count, "");
								nextState = GuildMenuState.S_ENTER_CHECK;
							} else {
								nextState = GuildMenuState.S_ENTER_INPUT_PASS;
							}
						}
						break;
					} else if (part.equals("dialog_button_hit1")) {
						ISFramework.consumeTouch(id);
						nextState = GuildMenuState.S_SEARCH_LIST;
						state = nextState;
						break;
					}
				}
			}
			break;
		case S_DECISION:
			// While a request is in flight the panel ignores touches, so a second create can't be
			// sent before the first is answered.
			if (!isGroupChatBusy()) {
				partCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
				for (int id = 0; id < partCount; id += 2) {
					String part = NativeUImanager.partNames[id];
					if (NativeUImanager.partNames[id + 1].equals("DOWN")) {
						if (part.equals("dialog_button_hit0")) {
							ISFramework.consumeTouch(id);

							// A blank name is replaced by the default title before sending, so the
							// server never gets an empty name. The result arrives on channel 0 and
							// update() moves to S_CREATE_SUCCESS or S_CREATE_FAIL.
							if (editSetting.groupName.length() == 0) {
								editSetting.groupName = String.format(ISFramework.getText("group_title_default"),
										PlayerAvatar.getInstance().getName());
							}
							requestCreate(editSetting.copy());
							break;
						} else if (part.equals("dialog_button_hit1")) {
							ISFramework.consumeTouch(id);
							nextState = GuildMenuState.S_CREATE_SETTING;
							state = nextState;
							break;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void unload() {
		// Releases everything load() built; after unload, load() must run again before update or
		// draw.
		for (String file : menuSsaFiles) {
			NativeUImanager.deleteSsaFile(file);
		}
		dialog.release();
		candidateMap.clear();
		guildList.clear();
		groupList.clear();
	}

	/**
	 * Adds frame time while a channel is pending. Past 10000 the channel is reset to 0 and a
	 * timeout is logged; e.g. at 16 per frame this takes 626 frames, since 625 frames reach
	 * exactly 10000, which is not over the limit.
	 */
	private void checkTimeout(int type) {
		waitTimer += FrameClock.getFrameDelta();
		// The timer is reset too, so the next request on either channel starts counting from zero.
		if (waitTimer > 10000.0) {
			waitTimer = 0.0;
			NativeConnection.setGroupChatState(type, 0);
			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("channel_scene_server_timeout"));
		}
	}

	/**
	 * Used both for new groups and for setting changes; sends a snapshot of the form, and either
	 * result later updates savedSetting or rolls back editSetting in update().
	 */
	private void requestCreate(CloneableTextInputBuffer copy) {
		waitTimer = 0.0;
		NativeConnection.requestGroupCreate(copy.categoryIndex, copy.groupName, copy.copyText, copy.maxMembers);
	}

	/**
	 * A name is accepted only if the text filter leaves it unchanged and it contains none of four
	 * fixed substrings, one of them "GM".
	 */
	private static boolean isValidName(String name) {
		String filtered = StringUtil.filterText(name, 0);
		return filtered.equals(name) && filtered.indexOf("\u958b\u767a") < 0 && filtered.indexOf("\u904b\u55b6") < 0 &&
				filtered.indexOf("GM") < 0 && filtered.indexOf("\uff27\uff2d") < 0;
	}

	/**
	 * グループ作成・参加の通信中かの確認.
	 * @return 通信中ならtrueを返す.
	 */
	public static boolean isGroupChatBusy() {
		// Only the create and join channels count; pending list and leave requests do not block
		// input.
		int i = NativeConnection.getGroupChatState(0);
		if (i == 1 || i == 2) {
			return true;
		}
		i = NativeConnection.getGroupChatState(3);
		if (i == 1 || i == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Parses the list reply: an int count, then per group an int id, a name, an int, a second
	 * string and four shorts. The two strings are the group name and the text shown after the
	 * leader label.
	 */
	private Vector<ExtendedTextInputBuffer> readGroupList() {
		Vector<ExtendedTextInputBuffer> groups = new Vector<ExtendedTextInputBuffer>();
		try {
			byte[] data = NativeConnection.getGroupListData();
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(byteStream);

			// The count comes from the data itself; a reply shorter than it says throws inside the
			// loop.
			int size = NativeConnection.readIntValue(dataStream);
			for (int count = 0; count < size; count++) {
				ExtendedTextInputBuffer extended = new ExtendedTextInputBuffer(this);
				extended.count = NativeConnection.readIntValue(dataStream);
				extended.groupName = NativeConnection.readString(dataStream);
				extended.offset = NativeConnection.readIntValue(dataStream);
				extended.suffix = NativeConnection.readString(dataStream);

				extended.categoryIndex = NativeConnection.readShort(dataStream);
				extended.startLength = NativeConnection.readShort(dataStream);
				extended.maxMembers = NativeConnection.readShort(dataStream);
				// The four shorts are read in order as category, current members, member limit and
				// password flag.
				extended.endLength = NativeConnection.readShort(dataStream);
				groups.add(extended);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		return groups;
	}
}
