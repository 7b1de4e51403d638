package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.galnenia.auth.AuthManager;
import com.galnenia.iruna_alpha.Menu.BlacklistMenu;
import com.galnenia.iruna_alpha.Menu.FilterMenu;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.SocialServer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The social jobs from the field: chat, chat filter, party, guild, friends, chat groups, blacklist, invitations, mail, notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SocialJobsTest {
	private static final int ALDEN = 90001;
	/** Taps on the main menu's first page (three buttons to a row, 140 x 60 apart): community, setting. */
	private static final String COMMUNITY_PAGE = "touch 245 145", SETTING_PAGE = "touch 385 145";
	/** A message box's first and second button (a button is pressed twice: once to pick it, once to confirm). */
	private static final String YES = "touch 175 220", NO = "touch 305 220";
	private static final String FIRST_ROW = "touch 160 58";

	/** Alden (a player of the server stand-in) stands by the player and sends an invitation of this kind. */
	private static String invitedBy(int kind) {
		GameHost.calls.put("near", () -> FieldServer.around.add(ALDEN));
		GameHost.calls.put("invite" + kind, () -> SocialServer.invite(kind, ALDEN));
		return "invite" + kind;
	}

	/** Whether the client sent a request that starts so (name and first arguments). */
	private static boolean sent(String request) {
		return SocialServer.requests.stream().anyMatch(r -> r.startsWith(request));
	}

	@Test
	public void chatInTheField() throws Exception {
		// The HUD's chat button (top right) opens the input on the last channel, say.
		play("touch 464 16", "type 1 Hello all", "done", "wait 30");
		assertTrue(SocialServer.requests.contains("chatSay Hello all"));
	}

	@Test
	public void anUnpaidAccountsShoutIsRefused() throws Exception {
		// The served settings keep the paid-course limit, and the account has no paid course. The chat button dragged
		// left opens the channel row; its second button (shout) is refused with the course notice, and no shout input opens.
		play("down 464 16", "move 420 16", "move 380 16", "up 380 16", "wait 30", "touch 168 16", "wait 30");
		String refused = ISFramework.getString("charged_unavailable_for_free_course");
		assertTrue(ChatLogView.getInstance().getLogEntries().stream().anyMatch(e -> e.getText().equals(refused)));
		assertFalse(ChatLogView.getInstance().getChatType() == 2);
	}

	@Test
	public void filterAChatChannel() throws Exception {
		// Main menu, setting page, filter; the first switch filters "say" out.
		play("key MENU", SETTING_PAGE, "touch 385 85", "tap button_hit2", "wait 30");
		assertTrue(FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 0));
	}

	@Test
	public void joinAndLeaveAParty() throws Exception {
		String invite = invitedBy(SocialServer.INVITE_PARTY);
		play("call near", "wait 60", "call " + invite, "wait 30", YES, YES, "wait 30",
			"key MENU", COMMUNITY_PAGE, "touch 105 85", "wait 30", "tap mw_escape_hit", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.containsAll(Arrays.asList("partyJoin 90001", "partyRemove")));
		assertEquals(0, PlayerData.getInstance().getParty().getAll().size());
	}

	@Test
	public void befriendAndRemoveAFriend() throws Exception {
		String invite = invitedBy(SocialServer.INVITE_FRIEND);
		play("call near", "wait 60", "call " + invite, "wait 30", YES, YES, "wait 30",
			// Friends; Alden's row, then delete (the third command) and yes.
			"key MENU", COMMUNITY_PAGE, "touch 385 85", "wait 30", FIRST_ROW, "tap button_hit2", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.containsAll(Arrays.asList("friendJoin 90001", "friendRemove 90001")));
		assertEquals(0, PlayerData.getInstance().getFriendList().getEntries().size());
	}

	@Test
	public void declineAnInvitation() throws Exception {
		String invite = invitedBy(SocialServer.INVITE_PARTY);
		play("call near", "wait 60", "call " + invite, "wait 30", NO, NO, "wait 30");
		assertTrue(SocialServer.requests.contains("partyNotJoin 90001"));
		assertEquals(0, PlayerData.getInstance().getParty().getAll().size());
	}

	@Test
	public void removeFromTheBlacklist() throws Exception {
		// Brina is on the player's blacklist on the server.
		GameHost.calls.put("listed", () -> SocialServer.blacklistAdd(90002, "Brina"));
		play("call listed", "key MENU", SETTING_PAGE, "touch 245 85", "wait 30", FIRST_ROW, "tap button_hit0", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.contains("blacklistErase 90002"));
		assertFalse(BlacklistMenu.containsId(90002));
	}

	/** Befriends Alden, then writes him a letter with a potion from the friend list (its second command); the last line answers the
	 * confirmation. */
	private static void writeToAlden(String answer) throws Exception {
		String invite = invitedBy(SocialServer.INVITE_FRIEND);
		play("call near", "wait 60", "call " + invite, "wait 30", YES, YES, "wait 30",
			"key MENU", COMMUNITY_PAGE, "touch 385 85", "wait 30", FIRST_ROW, "tap button_hit1", "wait 30",
			// Title, item (the picker: the recovery tab, the first row picked then opened, the amount box's OK), text, send
			// (the letter's buttons, one a row on the right).
			"touch 415 98", "type 1 Hi", "done", "wait 30", "touch 415 138", "wait 10", "touch 45 25", "touch 160 80", "touch 160 80",
			"wait 10", "touch 175 220", "touch 175 220", "wait 30", "touch 415 178", "type 1 See you", "done", "wait 30",
			"touch 415 218", answer, answer, "wait 30");
	}

	@Test
	public void writeALetterToAFriend() throws Exception {
		writeToAlden(YES);
		// An item mail (type 1) with one potion, which leaves the bag.
		assertTrue(SocialServer.requests.toString(), SocialServer.requests.stream().anyMatch(r -> r.matches("sendMail 90001 Hi 1 \\d+ 1 See you")));
		assertEquals(4, ItemInventory.getInstance().countTotalOfType(1));
	}

	@Test
	public void aLetterNotConfirmedIsNotSent() throws Exception {
		writeToAlden(NO);
		assertFalse(sent("sendMail "));
	}

	@Test
	public void readAndDeleteAMail() throws Exception {
		GameHost.calls.put("mail", () -> SocialServer.mailFrom(ALDEN, "Hello", "How are you?"));
		// Main menu, community, mail, inbox; the first mail (picked, then opened), then delete and yes.
		play("call mail", "key MENU", COMMUNITY_PAGE, "touch 245 145", "wait 30", "touch 50 58", "wait 30",
			"touch 280 51", "wait 10", "touch 280 51", "wait 60", "touch 50 138", YES, YES, "wait 30");
		assertTrue(sent("sendMialBody 1 ") && sent("deleteMiniMail 1 "));
	}

	/** Alden's mail of this type (with count of an item when it carries one) is in the inbox: main menu, community, mail,
	 * inbox, the first mail (picked, then opened). */
	private static void openMail(int type, int item, int count, String... lines) throws Exception {
		GameHost.calls.put("mail", () -> SocialServer.mailFrom(ALDEN, type, item, count));
		List<String> all = new ArrayList<>(Arrays.asList("call mail", "key MENU", COMMUNITY_PAGE, "touch 245 145", "wait 30",
			"touch 50 58", "wait 30", "touch 280 51", "wait 10", "touch 280 51", "wait 60"));
		all.addAll(Arrays.asList(lines));
		play(all.toArray(new String[0]));
	}

	@Test
	public void takeTheItemOfAMail() throws Exception {
		// Take (the mail menu's second button) and yes: the 3 go to the bag.
		openMail(SocialServer.MAIL_ITEM, 2, 3, "touch 50 98", YES, YES, "wait 60");
		assertTrue(sent("sendGetMailItem 1 "));
		assertEquals(13, ItemInventory.getInstance().countTotalOfType(2));
	}

	@Test
	public void itemsThatDoNotFitTheBagStayInTheMail() throws Exception {
		// 100 swords (one a slot) do not fit: take is refused with a message, and nothing is asked of the server.
		openMail(SocialServer.MAIL_ITEM, 4001, 100, "touch 50 98", "wait 30");
		assertFalse(sent("sendGetMailItem "));
		assertTrue(ChatLogView.getInstance().getLogEntries().stream().anyMatch(e -> e.getText().contains(ISFramework.getString("recvmes_full_itembag"))));
	}

	@Test
	public void acceptAPartyInvitationByMail() throws Exception {
		// Accept (under the mail's text) and yes: the player joins Alden's party.
		openMail(SocialServer.MAIL_PARTY, 0, 0, "touch 205 280", YES, YES, "wait 60");
		assertTrue(sent("sendGetMailItem 1 "));
		assertEquals(ALDEN, PlayerData.getInstance().getParty().getLeaderId());
	}

	@Test
	public void declineAnInvitationByMail() throws Exception {
		// Decline (beside accept) and yes: the invitation goes, nothing is taken.
		openMail(SocialServer.MAIL_FRIEND, 0, 0, "touch 355 280", YES, YES, "wait 60");
		assertTrue(sent("sendInviteDenial 1 "));
		assertFalse(sent("sendGetMailItem "));
	}

	@Test
	public void createAChatGroup() throws Exception {
		// Main menu, community, group; create, name it, decide and yes.
		play("key MENU", COMMUNITY_PAGE, "touch 105 145", "wait 30", "tap menu_button_hit1", "wait 30",
			"tap name_hit", "type 1 Anglers", "done", "wait 30", "tap button_hit1", "wait 30", "tap dialog_button_hit0", "wait 60");
		assertTrue(sent("requestGroupCreate 1 Anglers "));
	}

	@Test
	public void findAndJoinAChatGroup() throws Exception {
		// Alden's group has no password. Main menu, community, group; search, start the search (groups without a password),
		// the first group found, enter, and OK.
		GameHost.calls.put("group", () -> SocialServer.formGroup(ALDEN, "Anglers", ""));
		play("call group", "key MENU", COMMUNITY_PAGE, "touch 105 145", "wait 30", "touch 80 25", "wait 10", "touch 400 290", "wait 30",
			"touch 380 75", "wait 10", "touch 175 220", "wait 30", YES, "wait 30");
		assertTrue(sent("requestGroupList 0 1") && sent("requestGroupJoin 1 "));
		assertEquals(2, PlayerData.getInstance().getGroupMemberCount());
	}

	/** As above, with the password 1234 on Alden's group: the search takes groups with or without one (the password choice
	 * up), and entering asks for the password. */
	private static void joinLockedGroup(String password) throws Exception {
		GameHost.calls.put("group", () -> SocialServer.formGroup(ALDEN, "Anglers", "1234"));
		play("call group", "key MENU", COMMUNITY_PAGE, "touch 105 145", "wait 30", "touch 80 25", "wait 10", "touch 280 195",
			"touch 400 290", "wait 30", "touch 380 75", "wait 10", "touch 175 220", "wait 10", "touch 240 170", "type 1 " + password,
			"done", "wait 10", "touch 175 220", "wait 30", YES, "wait 30");
		assertTrue(sent("requestGroupList 0 0") && sent("requestGroupJoin 1 " + password));
	}

	@Test
	public void joinALockedChatGroupWithItsPassword() throws Exception {
		joinLockedGroup("1234");
		assertEquals(2, PlayerData.getInstance().getGroupMemberCount());
	}

	@Test
	public void aWrongGroupPasswordIsRefused() throws Exception {
		joinLockedGroup("9999");
		assertEquals(0, PlayerData.getInstance().getGroupId());
	}

	@Test
	public void kickFromAChatGroup() throws Exception {
		// The player's group has Alden in it. Main menu, community, group: Alden's row, kick (the seventh command) and yes.
		GameHost.calls.put("group", () -> SocialServer.formGroup(PlayerAvatar.getInstance().getAvatarUuid(), "Anglers", "", ALDEN));
		play("call group", "wait 30", "key MENU", COMMUNITY_PAGE, "touch 105 145", "wait 30", "touch 160 110", "wait 10",
			"touch 425 212", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.contains("requestGroupKick 90001"));
		assertEquals(1, PlayerData.getInstance().getGroupMemberCount());
	}

	@Test
	public void readTheNotices() throws Exception {
		// The site posts a notice and the sign-in server ends the session while the player plays: the token check signs in
		// again and the game keeps the new token.
		String[] token = new String[1];
		GameHost.calls.put("post", () -> {
			token[0] = AuthManager.getInstance().galneniaToken;
			GameHost.web.notices.add("Maintenance on Friday.");
			GameHost.signIn.expireSessions();
		});
		// Main menu, "information" (the first page's last button, the ninth with the island on): the notices page opens in a web view.
		String[] shown = new String[1];
		GameHost.calls.put("read", () -> {
			WebView page = (WebView) ((ViewGroup) ISFramework.getRootLayout().getChildAt(ISFramework.getRootLayout().getChildCount() - 1)).getChildAt(0);
			try (java.io.InputStream in = new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
				shown[0] = shadowOf(page).getLastLoadedUrl() + " " + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		});
		play("call post", "wait 220", "key MENU", "touch 385 205", "wait 30", "call read");
		assertTrue(shown[0], shown[0].startsWith(GameHost.web.url() + "/information?num=5&platform_code=android <html><body><ul><li>Maintenance on Friday.</li><li>Welcome"));
		String renewed = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getString("IID", "");
		assertEquals(AuthManager.getInstance().galneniaToken, renewed);
		assertFalse(token[0].equals(renewed));
	}

	@Test
	public void joinAndLeaveAGuild() throws Exception {
		// Alden's guild invites the player; then main menu, community, guild: leave (its third button) and yes.
		GameHost.calls.put("guild", () -> SocialServer.foundGuild(ALDEN, "Anglers"));
		String invite = invitedBy(SocialServer.INVITE_GUILD);
		play("call guild", "call near", "wait 60", "call " + invite, "wait 30", YES, YES, "wait 60",
			"key MENU", COMMUNITY_PAGE, "touch 245 85", "wait 30", "touch 415 107", YES, YES, "wait 60");
		assertTrue(SocialServer.requests.containsAll(Arrays.asList("guildJoin 90001", "guildRemove")));
	}

	/** The player is the master of a guild Alden is a member of; main menu, community, guild, then the lines. */
	private static void inOwnGuild(String... lines) throws Exception {
		GameHost.calls.put("guild", () -> SocialServer.foundGuild(PlayerAvatar.getInstance().getAvatarUuid(), "Anglers", ALDEN));
		List<String> all = new ArrayList<>(Arrays.asList("call guild", "wait 30", "key MENU", COMMUNITY_PAGE, "touch 245 85", "wait 30"));
		all.addAll(Arrays.asList(lines));
		play(all.toArray(new String[0]));
	}

	@Test
	public void setTheRanksOfAGuild() throws Exception {
		// Alden's row (the second, under the player's; drawn from 74, 30 high: picked, then opened), authority (the fifth command,
		// picked and confirmed), submaster (the first) and yes; then his row again, hand the guild over (the sixth command) and yes:
		// the player is submaster.
		inOwnGuild("touch 100 80", "touch 100 80", "wait 10", "touch 290 174", "touch 290 174", "wait 10",
			"touch 300 62", "touch 300 62", YES, YES, "wait 30",
			"touch 100 80", "touch 100 80", "wait 10", "touch 290 202", "touch 290 202", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.containsAll(Arrays.asList("guildChangeAuthority 90001 3", "guildAssignment 90001")));
		assertEquals(3, PlayerData.getInstance().getGuildMembers().findById(PlayerAvatar.getInstance().getAvatarUuid()).getAuthority());
	}

	@Test
	public void changeTheGuildNotice() throws Exception {
		// Information, edit and yes; the new notice.
		inOwnGuild("touch 415 35", "wait 10", "touch 320 260", YES, YES, "wait 10", "type 1 Meet at noon", "done", "wait 30");
		assertTrue(SocialServer.requests.toString(), SocialServer.requests.contains("SendGuildNotice Meet at noon"));
	}

	@Test
	public void levelAGuildSkill() throws Exception {
		// The player's guild has grown to level 4 (four skill points). Guild skills; edit levels (picked, then pressed),
		// rationing, plus, edit levels again and yes: rationing goes to level 1.
		GameHost.calls.put("grown", () -> SocialServer.raiseGuild(PlayerAvatar.getInstance().getAvatarUuid(), 4));
		inOwnGuild("call grown", "wait 30", "touch 415 215", "wait 10",
			"touch 295 287", "touch 295 287", "wait 5", "touch 80 95", "touch 425 215", "touch 295 287", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.toString(), SocialServer.requests.contains("guildSkillLevelUpSkill 0 1 0 0"));
	}

	/** The guild storage opens only where no monsters are: the player falls, comes back to the town (the save point), and opens it there. */
	@Test
	public void openTheGuildStorageInTown() throws Exception {
		GameHost.calls.put("guild", () -> SocialServer.foundGuild(PlayerAvatar.getInstance().getAvatarUuid(), "Anglers", ALDEN));
		// The first monster strikes back until the player falls; "to town" and yes. Then guild skills, storage (picked, then pressed), the notice's OK.
		play("call guild", "touch 115 125", "key DPAD_CENTER", "wait 240", "tap deadbutton_hit0", "tap dialogbutton_hit0", "wait 240",
			"key MENU", COMMUNITY_PAGE, "touch 245 85", "wait 30", "touch 415 215", "wait 10", "touch 80 135", "touch 80 135", "wait 10", YES, YES, "wait 30");
		assertTrue(SocialServer.requests.toString(), SocialServer.requests.contains("guildSkillGetGuildStorageList"));
	}

	@Test
	public void joiningAGuildBringsItsChatHistory() throws Exception {
		// With the server's setting for it (isUseNewChatLog, served): Alden said a line in his guild's chat before the player joins it.
		GameHost.calls.put("guild", () -> {
			SocialServer.foundGuild(ALDEN, "Anglers");
			SocialServer.said(ALDEN, SocialServer.GUILD, "Meet at noon");
		});
		String invite = invitedBy(SocialServer.INVITE_GUILD);
		play("call guild", "call near", "wait 60", "call " + invite, "wait 30", YES, YES, "wait 90");
		assertTrue(sent("getChatLogHistory 3"));
		// The guild lines of the log, as its guild tab shows them.
		ChatLogView log = ChatLogView.getInstance();
		assertTrue(log.filterEntries(log.getLogEntries(), SocialServer.GUILD).stream().anyMatch(e -> e.getText().equals("Alden :Meet at noon")));
	}

	@Test
	public void reportAPlayer() throws Exception {
		// Alden stands by; the shortcut editor puts the target list (community list, its fourth row) in the first slot, which is touched.
		GameHost.calls.put("near", () -> FieldServer.around.add(ALDEN));
		List<String> steps = new ArrayList<>(Arrays.asList("call near", "wait 60"));
		steps.addAll(Arrays.asList(FieldJobsTest.firstSlotWith("tap lm_hit", "tap lm_hit", "touch 476 228", "tap item4_hit", "tap item4_hit")));
		// Alden's row, report; the text, send and yes: the report goes to the operators (id 0) as a mail of type 5.
		steps.addAll(Arrays.asList(FIRST_ROW, "tap report_hit", "wait 30",
			"touch 415 178", "type 1 Spamming", "done", "wait 30", "touch 415 218", YES, YES, "wait 30"));
		play(steps.toArray(new String[0]));
		assertTrue(SocialServer.requests.toString(), SocialServer.requests.stream().anyMatch(r -> r.startsWith("sendMail 0 ") && r.endsWith(" 5 " + ALDEN + " 0 Spamming")));
	}

	@Test
	public void aNameInTheChatHistoryOpensTheTargetMenu() throws Exception {
		// With the server's setting for it (served): the player says hello, then in the chat history (main menu, old log) a tap on
		// the sender's name of the newest line (the top row; at its left edge, as Robolectric measures text 0 wide) opens the target screen.
		play("touch 464 16", "type 1 Hello all", "done", "wait 30", "key MENU", "touch 105 145", "wait 30", "touch 20 43", "wait 30");
		assertEquals(47, MenuScene.getCurrentScene());
	}

	@Test
	public void theChatHistoryTabsShowTheirChannelOnly() throws Exception {
		// As above, but on the shout tab the newest row is not the player's "say" line, so the tap opens nothing; on the say tab it is.
		int[] onShoutTab = new int[1];
		GameHost.calls.put("shout tab", () -> onShoutTab[0] = MenuScene.getCurrentScene());
		play("touch 464 16", "type 1 Hello all", "done", "wait 30", "key MENU", "touch 105 145", "wait 30",
			"touch 155 20", "wait 5", "touch 20 43", "wait 30", "call shout tab", "touch 100 20", "wait 5", "touch 20 43", "wait 30");
		assertEquals(17, onShoutTab[0]);
		assertEquals(47, MenuScene.getCurrentScene());
	}
}
