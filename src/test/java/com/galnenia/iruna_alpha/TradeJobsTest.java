package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.IslandServer;
import com.galnenia.iruna_alpha.Native.ItemServer;
import com.galnenia.iruna_alpha.Native.ShopServer;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.island.IslandScene;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The trading jobs from the field: NPC shop, storage, trade with a player, stalls, web shop, coin purchase; also crysta
 * on equipment and the options' initialize. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TradeJobsTest {
	@Test
	public void tradeWithAPlayer() throws Exception {
		// Alden (a player of the stand-in) invites the new character to trade, twice, offering three herbs and 100 spina.
		GameHost.calls.put("near", () -> FieldServer.around.add(90001));
		int[] before = new int[3];
		GameHost.calls.put("invite", () -> {
			if (before[2]++ == 0) {
				before[0] = ItemInventory.getInstance().countTotalOfType(2);
				before[1] = PlayerAvatar.getInstance().money;
			}
			ShopServer.tradeRequest(90001, 2, 3, 100);
		});
		// Accept (the message box's first button, tapped twice: once to pick it, once to confirm); offer two potions
		// (the recovery tab, the first row picked then opened, plus twice, yes), decide, then confirm. Then a second
		// trade: offer 40 of the spina received (typed in the amount box).
		String[] accept = { "call invite", "touch 175 220", "touch 175 220" };
		String[] decide = { "tap tw_yes_hit", "wait 30", "tap tw_yes_hit", "wait 30" };
		List<String> lines = new ArrayList<>(Arrays.asList("call near", "wait 60"));
		lines.addAll(Arrays.asList(accept));
		lines.addAll(Arrays.asList("touch 252 25", "touch 300 70", "touch 300 70", "touch 330 148", "touch 330 148",
				"tap dialog_yes_hit"));
		lines.addAll(Arrays.asList(decide));
		lines.addAll(Arrays.asList(accept));
		lines.addAll(Arrays.asList("tap tw_supina_hit", "touch 240 148", "type 1 40", "done", "tap dialog_yes_hit"));
		lines.addAll(Arrays.asList(decide));
		play(lines.toArray(new String[0]));
		assertTrue(ShopServer.requests.containsAll(Arrays.asList("tradeAccept 90001", "tradeSetMoney 40", "tradeDecide", "tradeFinalDecide")));
		assertTrue(ShopServer.requests.stream().anyMatch(r -> r.matches("tradeSetItem \\d+ 2")));
		assertEquals(before[0] + 6, ItemInventory.getInstance().countTotalOfType(2));
		assertEquals(5 - 2, ItemInventory.getInstance().countTotalOfType(1));
		assertEquals(before[1] + 200 - 40, PlayerAvatar.getInstance().money);
		assertEquals(0, MenuScene.getCurrentScene());
	}

	/** Two potions offered from the recovery tab; on the ore tab (nothing there) a tap on the potions offered picks nothing
	 * there, and the trade goes on: decided and confirmed. */
	@Test
	public void aTapOnTheOfferOnAnItemTabPicksNothingThere() throws Exception {
		GameHost.calls.put("near", () -> FieldServer.around.add(90001));
		GameHost.calls.put("invite", () -> ShopServer.tradeRequest(90001, 2, 3, 100));
		play("call near", "wait 60", "call invite", "touch 175 220", "touch 175 220", "touch 252 25", "touch 300 70", "touch 300 70",
				"touch 330 148", "touch 330 148", "tap dialog_yes_hit", "tap sw_ore_hit", "tap tw_item_hit0", "wait 30",
				"tap tw_yes_hit", "wait 30", "tap tw_yes_hit", "wait 30");
		assertTrue(ShopServer.requests.containsAll(Arrays.asList("tradeDecide", "tradeFinalDecide")));
		assertEquals(5 - 2, ItemInventory.getInstance().countTotalOfType(1));
	}

	@Test
	public void attachACrystaToTheSword() throws Exception {
		GameHost.calls.put("a crysta arrives", () -> ItemServer.gift(2001));
		// Equipment (its weapon tab shows the worn sword), the crysta slots, the first slot (picked, then opened), equip,
		// the first crysta of the list (picked, then chosen), confirm.
		play("call a crysta arrives", "wait 30", "key MENU", "touch 105 85", "touch 385 85", "tap curisuta_hit", "touch 120 55",
				"touch 120 55", "touch 360 155", "touch 120 55", "touch 120 55", "touch 360 155", "wait 30");
		int sword = PlayerAvatar.getInstance().getEquipSlot2();
		assertTrue(ItemServer.requests.stream().anyMatch(r -> r.matches("crystaAttach " + sword + " \\d+ 0")));
		assertEquals(2001, ItemInventory.getInstance().findById(sword).getSlots()[0]);
		assertEquals(0, ItemInventory.getInstance().countTotalOfType(2001));
	}

	@Test
	public void initializeBringsTheVolumeBack() throws Exception {
		GameHost.calls.put("music at half", () -> assertEquals(50, bgmVolume()));
		// Setting page, system options, the sound tab: the music bar (150 to 290 on the first row) tapped in its middle.
		// Then initialize and yes (tapped twice: to pick it, to confirm).
		play("key MENU", "touch 385 145", "touch 105 85", "tap c_button_hit1", "touch 220 60", "call music at half",
				"tap button_hit1", "touch 175 220", "touch 175 220");
		assertEquals(100, bgmVolume());
		assertEquals(52, MenuScene.getCurrentScene());
	}

	private static int bgmVolume() {
		return ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("BGM_VOLUME", -1);
	}


	@Test
	public void vendorSearch() throws Exception {
		// The server's settings that open the islands and the vendor search (served). Main menu, "To island", the vendor search
		// (the first tap lands while the menu opens, then once to pick it, once to confirm), the item name, search; then
		// the stall found (Mira's herbs, the list's first row), "go there" and yes (tapped twice): her island opens.
		play("key MENU", "touch 245 205", "wait 90", "tap button_hit3", "tap button_hit3", "tap button_hit3", "tap itemname_hit",
				"type 1 Herb", "done", "tap button_search_hit", "wait 90", "touch 160 80", "tap dialog_button_hit0", "touch 175 220",
				"touch 175 220", "wait 60");
		assertTrue(ShopServer.requests.contains("getStallVendorSearchData Herb"));
		assertTrue(IslandServer.requests.contains("islandLogin 9002 2 "));
		assertEquals(IslandScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	/** Main menu, items, the charge tab, the web shop, yes (tapped twice). The server keeps the item menu's web shop
	 * (isItemMenuEraseShop=0). */
	private static final String[] TO_WEB_SHOP = { "key MENU", "touch 245 85", "tap se_charge_hit", "tap webshop_hit0",
			"touch 175 220", "touch 175 220", "wait 60" };

	/** The main menu's web shop logs in with the account; its buy link for 100 coins meets the unpaid store. */
	@Test
	public void coinPurchaseUnpaid() throws Exception {
		// The shop page's buy link for 100 coins, followed: the store stand-in answers unpaid, so nothing is registered or consumed.
		List<String> lines = new ArrayList<>(Arrays.asList(TO_WEB_SHOP));
		lines.addAll(Arrays.asList("link 100 coins", "wait 30"));
		play(lines.toArray(new String[0]));
		List<String> billing = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEBUG")) {
			billing.add(item.msg);
		}
		// The game takes the store's answer for that pack as a failed purchase: no receipt is sent to register coins.
		assertTrue(billing.toString(), billing.stream().anyMatch(m -> m.startsWith("Error purchasing: ") && m.contains("coin_100")));
		assertFalse(billing.contains("sendData"));
		assertFalse(billing.contains("Purchase successful."));
		assertEquals(WebViewScene.class, SceneManager.getInstance().currentScene.getClass());
		// The shop logged in with the signed-in account.
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		String url = shadowOf(GameHost.webView(ISFramework.getMainLayout())).getLastLoadedUrl();
		assertTrue(url, url.startsWith(GameHost.web.url() + "/shop.php?act=login&l=shop&a=" + prefs.getString("AID", "-") + "&s="
				+ prefs.getString("IID", "-") + "&p=android"));
	}
}
