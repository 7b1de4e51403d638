package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Native.ShopServer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The trading jobs from the field: NPC shop, storage, trade with a player, stalls, web shop, coin purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TradeJobsTest {
	/** Plays the start into the field, then the lines. */
	private static void play(String... lines) throws Exception {
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(Arrays.asList(lines));
		GameHost.play(all, System.out);
	}

	@Test
	public void tradeWithAPlayer() throws Exception {
		// Alden (a player of the stand-in) invites the new character to trade, offering three herbs and 100 spina.
		GameHost.calls.put("near", () -> FieldServer.around.add(90001));
		GameHost.calls.put("invite", () -> ShopServer.tradeRequest(90001, 2, 3, 100));
		// Accept (a button is tapped twice: once to pick it, once to confirm), offer nothing, decide, then confirm.
		play("call near", "wait 60", "call invite", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "tap tw_yes_hit", "wait 30",
				"tap tw_yes_hit", "wait 30");
		assertTrue(ShopServer.requests.containsAll(Arrays.asList("tradeAccept 90001", "tradeDecide", "tradeFinalDecide")));
		assertEquals(3, ItemInventory.getInstance().countTotalOfType(2));
		assertEquals(100, PlayerAvatar.getInstance().money);
		assertEquals(0, MenuScene.getCurrentScene());
	}
}
