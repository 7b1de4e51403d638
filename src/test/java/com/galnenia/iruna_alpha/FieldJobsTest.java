package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.ItemServer;
import com.galnenia.iruna_alpha.Native.ShopServer;
import com.galnenia.iruna_alpha.Native.SocialServer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs a player does on the field: moving, fighting, shortcuts, emotes, NPCs, warps, death, treasure and others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class FieldJobsTest {
	/** The shortcut editor (main menu, setting page), its grid's first slot tapped twice (the lists open), the picks, back;
	 * then the first slot is touched. */
	static String[] firstSlotWith(String... picks) {
		List<String> lines = new ArrayList<>(Arrays.asList("key MENU", "touch 385 145", "touch 105 145", "wait 30", "tap sc11_hit",
				"tap sc11_hit", "wait 10"));
		lines.addAll(Arrays.asList(picks));
		lines.addAll(Arrays.asList("wait 10", "tap back_hit", "key MENU", "wait 30", "touch 460 60", "wait 30"));
		return lines.toArray(new String[0]);
	}

	/** A tap on a monster targets it; a touch on the first shortcut slot (attack) walks up and strikes. */
	@Test
	public void attackAMonsterFromAShortcutSlot() throws Exception {
		play("touch 115 125", "touch 460 60", "wait 30");
		assertEquals(10001, TargetEffect.getInstance().getTargetId());
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("monsterToAttack 10001 1"));
	}

	/** The shortcut editor puts the first emote (emote list) in the first slot; the slot plays it and tells the server. */
	@Test
	public void playAnEmoteFromAShortcut() throws Exception {
		// The server's menu-key, system- and community-shortcut settings (served; the pet list stays off).
		// The editor: the first slot, four lists back (system, community, page, emote), its first row twice.
		play(firstSlotWith("tap lm_hit", "tap lm_hit", "tap lm_hit", "tap lm_hit", "tap item1_hit", "tap item1_hit"));
		assertEquals(6, ShortcutManager.getInstance().getCell(0, 0).type);
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("emotion 10"));
	}

	/** The target shortcut (community list, put in the first slot) lists the players around; the first, picked, is asked to be a friend.
	 * Then each further action of the target list on him: party, guild and group invite, the letter, trade, blacklist. */
	@Test
	public void inviteAPlayerAroundAsFriend() throws Exception {
		// The server's menu-key, system- and community-shortcut settings (served).
		GameHost.calls.put("near", () -> FieldServer.around.add(90001));
		// The server's chat-group setting (served); the player is the master of a guild and of a chat group, each of the player alone.
		GameHost.calls.put("guild and group", () -> {
			SocialServer.foundGuild(PlayerAvatar.getInstance().getAvatarUuid(), "Anglers");
			SocialServer.formGroup(PlayerAvatar.getInstance().getAvatarUuid(), "Anglers", "");
		});
		// The editor: the first slot, two lists back (system, then community), the list's end (its scroll bar's foot), its fourth row (target) twice.
		List<String> steps = new ArrayList<>(Arrays.asList("call near", "call guild and group", "wait 60"));
		steps.addAll(Arrays.asList(firstSlotWith("tap lm_hit", "tap lm_hit", "touch 476 228", "tap item4_hit", "tap item4_hit")));
		steps.addAll(Arrays.asList("touch 160 58", "touch 160 58", "tap friend_hit", "wait 30"));
		// The list again (the slot), the first player, then a command of the right column (party, trade, letter, guild,
		// blacklist, group, 40 apart from 58; by place, as other layouts have parts of those names).
		String[] pick = { "touch 460 60", "wait 30", "touch 160 58", "touch 160 58" };
		for (String command : new String[] { "touch 395 58", "touch 395 178", "touch 395 258" }) {
			steps.addAll(Arrays.asList(pick));
			steps.addAll(Arrays.asList(command, "wait 30"));
		}
		// The letter screen (left by the mail menu's back, then the main menu closed); the trade screen (left by its cancel).
		steps.addAll(Arrays.asList(pick));
		steps.addAll(Arrays.asList("touch 395 138", "wait 30", "call letter screen", "touch 50 297", "wait 30", "key MENU", "wait 30"));
		steps.addAll(Arrays.asList(pick));
		steps.addAll(Arrays.asList("touch 395 98", "wait 30", "touch 420 290", "wait 30"));
		// Blacklist, and yes (tapped twice: once to pick it, once to confirm).
		steps.addAll(Arrays.asList(pick));
		steps.addAll(Arrays.asList("touch 395 218", "wait 30", "touch 175 220", "touch 175 220", "wait 30"));
		GameHost.calls.put("letter screen", () -> assertEquals(48, MenuScene.getCurrentScene()));
		play(steps.toArray(new String[0]));
		assertTrue(SocialServer.requests.toString(), SocialServer.requests.containsAll(Arrays.asList("friendInvite 90001", "partyInvite 90001",
				"guildInvite 90001", "requestGroupInvite 90001", "blacklistAdd 90001 Alden")));
		assertTrue(ShopServer.requests.toString(), ShopServer.requests.contains("tradeInvite 90001"));
	}

	/** The monster strikes back until the player falls; "to town" and yes bring the player back with full HP, to the save point's town (area 100 at 64, 64). */
	@Test
	public void dieAndRespawn() throws Exception {
		GameHost.calls.put("dead", () -> assertFalse(PlayerAvatar.getInstance().hasHpLeft()));
		play("touch 115 125", "key DPAD_CENTER", "wait 240", "call dead", "tap deadbutton_hit0", "tap dialogbutton_hit0", "wait 240");
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("respawn"));
		assertTrue(PlayerAvatar.getInstance().hasHpLeft());
		assertEquals(100, FieldMapManager.getInstance().getAreaId());
		assertEquals(64.0F, PlayerAvatar.getInstance().getPosition().x, 0.01F);
		assertEquals(64.0F, PlayerAvatar.getInstance().getPosition().z, 0.01F);
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("areaChange 100 16384 16384"));
	}

	/** The second monster (right of the player, it never strikes back) beaten leaves a treasure where it fell; a tap on its "Touch!!" takes it. */
	@Test
	public void pickUpATreasure() throws Exception {
		play("touch 365 125", "key DPAD_CENTER", "wait 1260", "touch 301 100", "wait 30");
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("getTreasure 0"));
		// The game tells in the chat log whose treasure was taken.
		String got = String.format(ISFramework.getString("monster_treasure_get"), "");
		assertTrue(ChatLogView.getInstance().getLogEntries().stream().anyMatch(e -> e.getText().startsWith(got)));
	}

	/** The main menu's map (its first page: third button) shows the map screen, whose button turns the minimap off and keeps that. */
	@Test
	public void turnTheMinimapOff() throws Exception {
		play("key MENU", "touch 385 85", "tap map_hit0", "wait 30");
		assertFalse(FieldMapManager.isMapDrawEnabled());
		assertEquals(0, ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("MAP_DRAW_FLAG", 1));
	}

	/** The shortcut editor (main menu, setting page) puts the screenshot (system list) in the first slot; the slot then shoots the screen. */
	@Test
	public void takeAScreenshotFromAShortcut() throws Exception {
		// The server's menu-key and system-shortcut settings (served).
		// The grid's first slot (tapped twice opens the lists), the list before the combined one (system), its first row twice.
		play(firstSlotWith("tap lm_hit", "tap item1_hit", "tap item1_hit"));
		File[] shots = new File(Environment.getExternalStorageDirectory(), "IrunaSS").listFiles();
		assertTrue(shots != null && shots.length == 1);
		assertEquals(11, ShortcutManager.getInstance().getCell(0, 0).type);
	}

	/** The thumb on the keypad walks forward, a drag in the camera area turns the view, a tap on the ground walks there, two fingers spread
	 * bring the camera near, past the built limit (5.0) to the server's (isZoomUp_Near, served), and walk the player nowhere. */
	@Test
	public void moveWithTheKeypadCameraAndTap() throws Exception {
		float[] before = new float[5];
		GameHost.calls.put("mark", () -> {
			before[0] = PlayerAvatar.getInstance().getPosition().x;
			before[1] = PlayerAvatar.getInstance().getPosition().z;
			before[2] = CameraHolder.getCamera().getAngles().y;
		});
		GameHost.calls.put("tapped", () -> {
			before[3] = PlayerAvatar.getInstance().getPosition().x;
			before[4] = PlayerAvatar.getInstance().getPosition().z;
		});
		// Two pinches, each finger lifted where it last was.
		play("down 60 250", "move 60 210", "wait 60", "up 60 210", "call mark",
				"down 400 250", "move 370 250", "move 340 250", "wait 10", "up 340 250", "touch 240 120", "wait 120", "call tapped",
				"down 45 155", "down2 55 155", "move2 470 10", "up2 470 10", "up 45 155", "down 45 155", "down2 55 155", "move2 470 10", "up2 470 10",
				"up 45 155", "wait 150");
		assertTrue("the camera came near: " + CameraHolder.getCamera().getDistance(), CameraHolder.getCamera().getDistance() < 4.0F);
		assertTrue("walked forward to " + before[1], before[1] > 70);
		assertTrue(FieldServer.requests.contains("playerMove 64.0 " + before[1]));
		assertNotEquals(before[2], CameraHolder.getCamera().getAngles().y, 1.0F);
		assertTrue("walked to the tap: " + before[3] + " " + before[4], Math.hypot(before[3] - before[0], before[4] - before[1]) > 2);
		assertTrue(FieldServer.requests.contains("playerMove " + before[3] + " " + before[4]));
		assertEquals("the pinch walked nowhere", before[3], PlayerAvatar.getInstance().getPosition().x, 0.0F);
		assertEquals(before[4], PlayerAvatar.getInstance().getPosition().z, 0.0F);
	}

	/** Caps given past the bag's 50 entries wait and the swap screen opens; the cap waiting is exchanged for the potions (the bag's first row), which, given up, close it. */
	@Test
	public void swapAnItemTheBagHadNoRoomFor() throws Exception {
		GameHost.calls.put("caps given", () -> {
			for (int i = 0; i < 44; i++) ItemServer.gift(1001);
		});
		play("call caps given", "wait 30", "tap stack_item1_hit", "tap item_hit1", "tap tw_button_hit1", "wait 30", "tap tw_button_hit0", "wait 30");
		assertTrue(ItemServer.requests.toString(), ItemServer.requests.stream().anyMatch(r -> r.startsWith("ItemCramChange ")));
		assertEquals(44, ItemInventory.getInstance().getItemsByType(1001).size());
		assertTrue(ItemInventory.getInstance().getItemsByType(1).isEmpty());
		assertTrue(ItemInventory.getInstance().getCramItems().isEmpty());
		assertEquals(0, MenuScene.getCurrentScene());
	}

	/** 250 extractors given to a full bag wait whole: all three of their stacks (99, 99, 52) leave the bag for the swap screen. */
	@Test
	public void waitWithAStackOverNinetyNine() throws Exception {
		GameHost.calls.put("given", () -> {
			for (int i = 0; i < 293; i++) ItemServer.gift(i < 43 ? 1001 : 8011);
		});
		play("call given", "wait 30");
		assertTrue(ItemInventory.getInstance().getItemsByType(8011).isEmpty());
		assertEquals(3, ItemInventory.getInstance().getCramItems().size());
	}
}
