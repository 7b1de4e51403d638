package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Menu.FixedPhraseMenu;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.Native.CharacterServer;
import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.ItemServer;
import com.galnenia.iruna_alpha.Native.MiscServer;
import com.galnenia.iruna_alpha.Native.ShadowNativeUImanager;
import com.galnenia.iruna_alpha.Native.SocialServer;
import com.galnenia.iruna_alpha.Scene.AuthScene;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.StampWindow;
import com.galnenia.iruna_alpha.island.IslandScene;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.host.GameHost;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The character menu's jobs, from the field: status, job, equipment, items, production, fixed phrases, options, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class CharacterMenuJobsTest {
	/** The menu key opens the main menu; its buttons sit three to a row from 40,60, 140 by 60 apart. */
	private static final String MENU = "key MENU", CHARACTER_PAGE = "touch 105 85";

	/** A point to STR, confirmed; then one to VIT, confirmed: the totals sent (STR, AGI, VIT, INT, DEX, CRT) take the first in. */
	@Test
	public void allocateAStatPoint() throws Exception {
		play(MENU, CHARACTER_PAGE, "touch 105 85", "tap str_right_hit", "tap right_hit", "tap vit_right_hit", "tap right_hit");
		assertEquals(31, MenuScene.getCurrentScene());
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("statusAllocation 2 1 1 1 1 1"));
		assertEquals("statusAllocation 2 1 2 1 1 1", FieldServer.requests.get(FieldServer.requests.size() - 1));
	}

	@Test
	public void turnTheExtendedShortcutRowOn() throws Exception {
		// Setting page, system options, the "others" tab; the fourth row (36 high from 50) is the extended row, ON its left half.
		play(MENU, "touch 385 145", "touch 105 85", "tap c_button_hit2", "touch 200 176");
		assertEquals(52, MenuScene.getCurrentScene());
		// Without the server's extension flag the setting is stored inverted: ON is 0, and the row is shown (mode 1).
		assertEquals(0, ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("SHORTCUT_EXTEND", -1));
		assertEquals(1, ShortcutManager.getExMode());
	}

	/** The job screen lists the skills the server answers for the character's job (two, at level 1); the first is chosen.
	 * Then that skill, put in the first shortcut slot, is cast three times on the monster nearby: each use costs its mp, and
	 * the third raises it to level 2. */
	@Test
	public void viewTheJobAndGoBack() throws Exception {
		GameHost.calls.put("job screen open", () -> assertEquals(32, MenuScene.getCurrentScene()));
		GameHost.calls.put("back", () -> {
			assertEquals(3, MenuScene.getCurrentScene());
			assertEquals(2, BattleEventHandler.getInstance().getPrimaryTargets().size());
			assertEquals("Power Slash", BattleEventHandler.getInstance().getPrimaryTargets().get(0).getName());
			assertEquals(1, BattleEventHandler.getInstance().getPrimaryTargets().get(0).getCategory());
		});
		List<String> steps = new ArrayList<>(Arrays.asList(MENU, CHARACTER_PAGE, "touch 245 85", "call job screen open", "tap sw1_hit",
				"tap lv_minus_hit", "tap mw_left_hit", "call back", MENU));
		// The shortcut editor: the combined list's third row (the first skill), its level dialog's OK; then the slot picks
		// the monster nearby, and each further pair of touches casts the skill (the first walks up) and picks it again.
		steps.addAll(Arrays.asList(FieldJobsTest.firstSlotWith("tap item3_hit", "tap item3_hit", "touch 175 220", "touch 175 220")));
		steps.addAll(Arrays.asList("touch 460 60", "wait 30", "touch 460 60", "touch 460 60", "wait 30", "touch 460 60", "touch 460 60", "wait 30"));
		play(steps.toArray(new String[0]));
		assertEquals(3, FieldServer.requests.stream().filter("skillUse 10001 1 101 1"::equals).count());
		// The server's mp (60) less the skill's 10 a use, read back by the client.
		assertEquals(30, PlayerAvatar.getInstance().getMp());
		assertEquals(2, BattleEventHandler.getInstance().getPrimaryTargets().get(0).getCategory());
	}

	@Test
	public void logOutToTheStart() throws Exception {
		play(MENU, "touch 105 205");
		// The field is left for the start: the player, still signed in, gets the account's login form.
		assertEquals(AuthScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	/** The setting page's "to title" (its fifth button) leaves the field for the start, as logout does: the player, still signed in, gets the login form. */
	@Test
	public void backToTheTitleFromTheSettingPage() throws Exception {
		play(MENU, "touch 385 145", "touch 245 145");
		assertEquals(AuthScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	/** While the monster struck fights back, the main menu's "To island" and "to title" are refused: the
	 * field stays and the log tells why. Some seconds after its last blow the fight is over, and "To island" (the same
	 * check) reaches the island. */
	@Test
	public void noBackToTheTitleOrToTheIslandInAFight() throws Exception {
		GameHost.calls.put("refused", () -> {
			assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
			assertTrue(ChatLogView.getInstance().getLogEntries().stream().anyMatch(e -> e.getText().equals(ISFramework.getString("cant_logout_when_fight"))));
		});
		// The menu closed, the thumb on the keypad walks the player away, which ends its attacks (a new character's 120 hp
		// lasts three of the blows it strikes back); the monster's last blow is five seconds past.
		List<String> steps = new ArrayList<>(Arrays.asList("touch 115 125", "key DPAD_CENTER", MENU, "touch 245 205", "touch 385 145",
				"touch 245 145", MENU, "down 60 250", "move 60 210", "call refused", "wait 30", "up 60 210", "wait 150"));
		steps.addAll(Arrays.asList(IslandJobsTest.TO_ISLAND));
		play(steps.toArray(new String[0]));
		assertEquals(IslandScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	/** The setting page's "quit" (its sixth button) ends the game. */
	@Test
	public void quitFromTheSettingPage() throws Exception {
		play(MENU, "touch 385 145", "touch 385 145");
		assertTrue(ISFramework.getActivity().isFinishing());
	}

	@Test
	public void useAPotionFromTheBag() throws Exception {
		GameHost.calls.put("a premium gift", () -> ItemServer.giftPremium(10001));
		// Item screen, the charge tab's first row (the list's rows are 40 high from 60); the first row of the recovery tab, use.
		play("call a premium gift", MENU, "touch 245 85", "tap se_charge_hit", "touch 160 80", "tap sw_recovery_hit", "touch 160 80",
				"tap iw_use_hit");
		assertTrue(ItemServer.requests.get(ItemServer.requests.size() - 1).startsWith("itemUse "));
		// The charge row's details: the premium item's name and description.
		Item ticket = ItemInventory.getInstance().getPendingItems().get(0);
		assertEquals("Support Ticket", ticket.getName());
		assertEquals("A premium item.", ticket.getComments()[0]);
	}

	@Test
	public void writeAndSpeakAFixedPhrase() throws Exception {
		// The app's folder in this test's storage, where the phrases are saved: a process's first launch makes it (this JVM's, in an earlier test's storage).
		new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.gloczus.iruna_th").mkdirs();
		// Community page, fixed phrases: edit the first phrase's text and the second's, save each, and speak them.
		play(MENU, "touch 245 145", "touch 385 145", "tap templatetext_hit0", "tap editbutton_hit", "tap maintextbutton_hit",
				"type 1 Hello all", "done", "tap preservebutton_hit", "tap templatetext_hit1", "tap editbutton_hit", "tap maintextbutton_hit",
				"type 1 Bye all", "done", "tap preservebutton_hit", "tap templatetext_hit0", "tap speakbutton_hit", "wait 60",
				"tap templatetext_hit1", "tap speakbutton_hit");
		assertTrue(SocialServer.requests.contains("chatSay Hello all"));
		assertEquals("chatSay Bye all", SocialServer.requests.get(SocialServer.requests.size() - 1));
		// A relaunch (the prologue seen) reads the phrases back whole, before the phrase menu is opened (as a shortcut does).
		GameHost.calls.put("relaunched", () -> assertEquals("Hello all", FixedPhraseMenu.getInstance().getText(1)));
		// Then the first phrase copied, the next page, paste with no row picked (nothing), the page's first row, paste.
		List<String> relaunch = StartTest.start("\0", "call relaunched", MENU, "touch 245 145", "touch 385 145", "tap templatetext_hit0",
				"tap copybutton_hit", "tap rightbutton_hit", "tap copybutton_hit", "tap templatetext_hit0", "tap copybutton_hit");
		relaunch.removeIf("tap string_frame"::equals);
		GameHost.play(relaunch, System.out);
		assertEquals(Arrays.asList(1, 2, 7), FixedPhraseMenu.getInstance().getTextKeys());
	}

	@Test
	public void makeAPotionFromTwoHerbs() throws Exception {
		// Production, the first skill; its first material slot takes two herbs (first row of the collect tab), then produce.
		// The box's OK (at 175,220: the dead screen has a part of that name too) is tapped twice: to pick it, to confirm.
		play(MENU, CHARACTER_PAGE, "touch 105 145", "tap product_hit0", "tap white_hit0", "tap sw_collect_hit", "touch 350 80",
				"tap iw_use_hit", "tap dialog_plus_hit", "touch 175 220", "touch 175 220", "tap button_hit1");
		// Recipe 1 (a potion from two herbs), one piece, from one material entry.
		assertTrue(ItemServer.requests.stream().anyMatch(r -> r.startsWith("requestProductData [1, 1, 1, ")));
	}

	@Test
	public void strengthenASword() throws Exception {
		// Two swords of the same star ability (level 1) and a strengthen kit come to the bag (a server's gift).
		GameHost.calls.put("gifts", () -> {
			ItemServer.gift(4001, 1);
			ItemServer.gift(4001, 1);
			ItemServer.gift(9195);
		});
		// Production, strengthen (the seventh skill): the first sword listed as the target, the other as the material
		// (each the first row of its list), start, and yes (tapped twice, as in makeAPotionFromTwoHerbs).
		play("call gifts", "wait 30", MENU, CHARACTER_PAGE, "touch 105 145", "tap product_hit6", "tap target_item_hit", "touch 350 80",
				"tap iw_use_hit", "tap material_item_hit", "touch 350 80", "tap iw_use_hit", "tap start_combined_hit", "touch 175 220",
				"touch 175 220", "wait 120");
		assertTrue(ItemServer.requests.toString(), ItemServer.requests.stream().anyMatch(r -> r.matches("sendEquipStrengthMaterialData \\d+ \\d+ 0")));
		String done = String.format(ISFramework.getString("equip_combined_strength_success"), "Short Sword");
		assertTrue(ChatLogView.getInstance().getLogEntries().stream().anyMatch(e -> e.getText().equals(done)));
	}

	@Test
	public void wearANewCap() throws Exception {
		GameHost.calls.put("a cap arrives", () -> ItemServer.gift(1001));
		// Equipment, two tabs right (weapon, body, head); the cap's row is selected as the tab opens: a tap on it wears it.
		play("call a cap arrives", "wait 30", MENU, CHARACTER_PAGE, "touch 385 85", "tap rm_hit", "tap rm_hit", "tap item1_hit");
		String[] sent = ItemServer.requests.get(ItemServer.requests.size() - 1).split(" ");
		assertEquals("equipChange", sent[0]);
		assertEquals(PlayerAvatar.getInstance().getEquipSlot1(), Integer.parseInt(sent[3]));
		assertTrue(PlayerAvatar.getInstance().getEquipSlot1() != 0);
	}

	@Test
	public void takeOffAnAccessory() throws Exception {
		GameHost.calls.put("a cap arrives", () -> ItemServer.gift(1001));
		// Equipment, three tabs right (weapon, body, head, accessory): a tap on the cap wears it as the accessory, with
		// nothing in slot 1; a second tap on the worn cap takes it off.
		play("call a cap arrives", "wait 30", MENU, CHARACTER_PAGE, "touch 385 85", "tap rm_hit", "tap rm_hit", "tap rm_hit",
				"tap item1_hit", "tap item1_hit");
		List<String> sent = new ArrayList<>();
		for (String r : ItemServer.requests) if (r.startsWith("equipChange ")) sent.add(r.split(" ")[4]);
		assertEquals(2, sent.size());
		assertTrue(Integer.parseInt(sent.get(0)) != 0);
		assertEquals(0, Integer.parseInt(sent.get(1)));
		assertEquals(0, PlayerAvatar.getInstance().getEquipSlot4());
	}

	@Test
	public void recycleAnUnsellableBadgeForExperience() throws Exception {
		GameHost.calls.put("a badge arrives", () -> ItemServer.gift(5001));
		// The server's setting isRecycle=1 and the downloaded safe-area table's town, the save point (served): the first monster strikes
		// back until the player falls; "to town" and yes. Item screen, the consume tab's first row, discard: a notice (once; its OK
		// tapped twice, to pick and confirm), then the recycle screen: experience, confirm, the bar fills.
		play("touch 115 125", "key DPAD_CENTER", "wait 240", "tap deadbutton_hit0", "tap dialogbutton_hit0", "wait 240", "call a badge arrives", "wait 30",
				MENU, "touch 245 85", "tap sw_consume_hit", "touch 160 80", "tap iw_discard_hit", "touch 175 220", "touch 175 220", "tap recycle_hit0",
				"touch 240 220", "wait 200");
		assertTrue(ItemServer.requests.stream().anyMatch(r -> r.matches("requestRecycle \\d+ 1 0")));
		assertEquals(71, MenuScene.getCurrentScene());
	}

	@Test
	public void aGameMasterReloadsTheListsWithAChatCommand() throws Exception {
		// Only the server's own record of the player marks a GM (the player figure's status flags, bit 0).
		GameHost.calls.put("marked a GM", () -> {
			try {
				Object avatar = field(CharacterServer.class, "current").get(null);
				field(avatar.getClass(), "statusFlags").setInt(avatar, 1);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		play("call marked a GM", "wait 30", "touch 464 16", "type 1 #sealcheck 1", "done", "wait 30");
		assertTrue(MiscServer.requests.contains("setSealFlag true"));
		// A "#" command is also said, as any chat.
		assertTrue(SocialServer.requests.contains("chatSay #sealcheck 1"));
	}

	@Test
	public void igniteTheApostoriaFromAShortcut() throws Exception {
		// The server's Apostoria setting (served) and the installed version past 101 (MenuManager.isUnlocked).
		// A new character's charge is short of the 30% ignite takes: refused, with nothing sent.
		GameHost.calls.put("refused", () -> {
			assertFalse(FieldServer.requests.contains("requestActiveIgnite"));
			assertTrue(ChatLogView.getInstance().getLogEntries().stream().anyMatch(e -> e.getText().equals(ISFramework.getString("apostoria_ignite_erro"))));
		});
		// The server's record of the character: 90 minutes of ignite charge gathered (30 of the 180-second max), its status sent.
		GameHost.calls.put("charged", () -> {
			try {
				field(FieldServer.class, "igniteCharge").setInt(null, 90 * 60);
				((int[]) field(FieldServer.class, "apostoria").get(null))[10] = 2;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// The shortcut editor: the first slot (tapped twice opens the lists), the combined list's second row (ignite) twice; then the slot,
		// and again once charged.
		List<String> lines = new ArrayList<>(Arrays.asList(FieldJobsTest.firstSlotWith("tap item2_hit", "tap item2_hit")));
		lines.addAll(Arrays.asList("call refused", "call charged", "wait 30", "touch 460 60", "wait 30"));
		play(lines.toArray(new String[0]));
		assertTrue(FieldServer.requests.contains("requestActiveIgnite"));
		// The client read the server's answer back: ignite on.
		assertEquals(1, MenuManager.getInstance().getIgniteStatus().flagA);
	}

	@Test
	public void closeTheLoginStampCard() throws Exception {
		// The server's stamp setting (isUseStamp, served): the field asks for the login stamp as it loads, and the card opens with it.
		// The start up to its stamp card, then the card checked and closed.
		GameHost.calls.put("card open", () -> assertTrue(ShadowNativeUImanager.layouts.containsKey("/ui/stamp.dat")));
		GameHost.play(StartTest.start("# The login stamp card", "call card open", "tap hittest 1"), System.out);
		assertTrue(FieldServer.requests.contains("requestStamp"));
		assertTrue(StampWindow.getInstance().getHidden());
		assertFalse(ShadowNativeUImanager.layouts.containsKey("/ui/stamp.dat"));
	}

	private static java.lang.reflect.Field field(Class<?> owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

}
