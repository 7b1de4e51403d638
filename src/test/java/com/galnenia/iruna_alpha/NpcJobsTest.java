package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.ItemServer;
import com.galnenia.iruna_alpha.Native.LoginServer;
import com.galnenia.iruna_alpha.Native.MiscServer;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.host.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The jobs the field's NPCs and scripts lead to. The warp and the scenes the server opens are reached: talking to an
 * NPC, its shop and fortune telling are opened by the area script engine, which the first commit does not hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class NpcJobsTest {
	/** The server sends the player to another area (its first visit: the files come down in the waiting room first); the client changes area, loads it and puts the player there. */
	@Test
	public void warpToAnotherArea() throws Exception {
		GameHost.calls.put("warp", () -> MiscServer.gmWarp(300, 3072, 2560));
		play("call warp", "wait 150");
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("areaChange 300 3072 2560"));
		assertEquals(300, FieldMapManager.getInstance().getAreaId());
		assertEquals(12.0f, PlayerAvatar.getInstance().getPosition().x, 0.01f);   // 3072 / 256
		assertTrue(SceneManager.getInstance().inputEnabled);
	}

	/** The server opens the warehouse (scene 100 of the area): the first storage (tapped twice, to pick and open),
	 * "deposit", the first item (potions) and "deposit" (where warehouse4.dat has it), one (the dialog's OK, a name the
	 * field's dead screen also has, tapped twice); back, "withdraw", the potion, "withdraw", one; back, back, and the
	 * warehouse's own back ends the scene. */
	@Test
	public void depositAndWithdrawInTheWarehouseTheServerOpens() throws Exception {
		GameHost.calls.put("warehouse", () -> LoginServer.startScene(100));
		play("call warehouse", "wait 30", "tap name_hit0", "tap name_hit0", "touch 110 145", "touch 110 145", "touch 300 70", "touch 300 70",
				"touch 247 265", "touch 175 220", "touch 175 220", "wait 30", "touch 435 295", "touch 110 180", "touch 110 180",
				"touch 300 70", "touch 300 70", "touch 247 265", "touch 175 220", "touch 175 220", "wait 30",
				"touch 435 295", "touch 110 250", "touch 110 250", "touch 435 295", "wait 30");
		assertTrue(ItemServer.requests.stream().anyMatch(r -> r.matches("sendStorageItem 0 \\d+ 1")));
		assertTrue(ItemServer.requests.stream().anyMatch(r -> r.matches("getStorageItem 0 \\d+ 1")));
		assertEquals(0, ItemServer.getStorageSize(0));
		assertEquals(5, com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().countTotalOfType(1));
		assertFalse(WarpController.getInstance().isWarpActive());
	}

	/** A request the server refuses (the potions locked, then thrown away: "lock" and "throw away" where
	 * warehouse4.dat has them, and yes) shows the communication error, whose OK (tapped twice) ends the scene. */
	@Test
	public void aRefusedStorageRequestShowsItsErrorWhoseOkEndsTheScene() throws Exception {
		GameHost.calls.put("warehouse", () -> LoginServer.startScene(100));
		play("call warehouse", "wait 30", "tap name_hit0", "tap name_hit0", "touch 110 145", "touch 110 145", "touch 300 70", "touch 300 70",
				"touch 367 265", "wait 60", "touch 300 70", "touch 300 70", "touch 307 265", "tap dialogbutton_hit0", "tap dialogbutton_hit0",
				"wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30");
		assertTrue(ItemServer.requests.toString(), ItemServer.requests.stream().anyMatch(r -> r.matches("ItemDispose \\d+ 5")));
		assertFalse(WarpController.getInstance().isWarpActive());
	}

	/** A scene whose menu needs its script (scene 12 here: the shop's goods come from a script, which no engine reads)
	 * ends at once, and the field is the player's again: a tap on the ground walks there. */
	@Test
	public void aSceneWithoutItsScriptEndsAndTheFieldStaysUsable() throws Exception {
		GameHost.calls.put("scene", () -> LoginServer.startScene(12));
		play("call scene", "wait 30", "touch 240 120", "wait 60");
		assertFalse(WarpController.getInstance().isWarpActive());
		float x = PlayerAvatar.getInstance().getPosition().x, z = PlayerAvatar.getInstance().getPosition().z;
		assertTrue("walked to the tap: " + x + " " + z, Math.hypot(x - 64, z - 64) > 2);
		assertTrue(FieldServer.requests.contains("playerMove " + x + " " + z));
	}
}
