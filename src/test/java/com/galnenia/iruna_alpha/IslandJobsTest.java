package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.IslandServer;
import com.galnenia.iruna_alpha.Native.ItemServer;
import com.galnenia.iruna_alpha.Native.LoginServer;
import com.galnenia.iruna_alpha.Native.ShopServer;
import com.galnenia.iruna_alpha.Native.SocialServer;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandScene;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.stall.StallManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The island jobs: going to the island and back, one's islands, visits, objects, settings, the owner blacklist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class IslandJobsTest {
	/** From the field: the main menu, "To island" (the island server's move menu), "My island". */
	private static final String[] TO_MY_ISLAND_MENU = {
		"key MENU",
		// "To island" is the eighth button of the first page (three to a row, 140 x 60 apart).
		"touch 245 205",
		"wait 90",
		// The finger lifted during the scene change is not seen, so the first tap only ends that touch.
		"tap button_hit0", "tap button_hit0",
	};
	/** Then invite mode: the player's own island opens. */
	static final String[] TO_ISLAND = with(TO_MY_ISLAND_MENU, "tap button_hit0", "wait 60").toArray(new String[0]);

	/** From the field: the island server's move menu (its first tap only ends the touch of the scene change), "Other
	 * islands" (a first tap moves the cursor), "Open to all", the first island of the list (Alden's), and yes. */
	private static final String[] VISIT = {
		"key MENU", "touch 245 205", "wait 90", "tap button_hit0",
		"tap button_hit1", "tap button_hit1", "tap button_hit0", "touch 240 60", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 60",
	};

	/** With the server's settings (setting.zip, gameSettings, served) that open the islands and the menu key. */
	private static void play(List<String> lines) throws Exception {
		List<String> all = StartTest.start("\0", lines.toArray(new String[0]));
		// In a later play of the same JVM the first-run notice takes a little longer to take touches.
		all.add(0, "wait 60");
		GameHost.play(all, System.out);
	}

	private static List<String> with(String[] first, String... more) {
		List<String> all = new ArrayList<>(Arrays.asList(first));
		all.addAll(Arrays.asList(more));
		return all;
	}

	@Test
	public void goToTheIslandAndBack() throws Exception {
		// The shortcut editor puts "to island" (the system list's third row, after the two screenshot kinds) in the first
		// slot; the slot opens the island server's move menu, as the main menu's "To island" does: "My island", invite mode.
		String[] toIsland = with(FieldJobsTest.firstSlotWith("tap lm_hit", "tap item3_hit", "tap item3_hit"), "wait 60",
				"tap button_hit0", "tap button_hit0", "wait 60").toArray(new String[0]);
		// The island menu (its button at the top left), "move end", then "field": the client logs in to the game server again.
		play(with(toIsland, "touch 35 20", "tap move_end_hit", "tap isl_sub_hit4", "wait 150"));
		assertTrue(IslandServer.requests.contains("islandLogin 1 2 "));
		assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	@Test
	public void leavingTheIslandInALogoutCountdownLogsInNowhere() throws Exception {
		// On the island the server announces its logout countdown (which ends the update checks); then the island menu,
		// "move end", "field": the client goes back to the start without logging in to the game server again.
		int[] logins = new int[1];
		GameHost.calls.put("countdown", () -> {
			LoginServer.announceLogout(600);
			logins[0] = (int) LoginServer.requests.stream().filter(r -> r.startsWith("customerLoginRequest")).count();
		});
		play(with(TO_ISLAND, "call countdown", "wait 30", "touch 35 20", "tap move_end_hit", "tap isl_sub_hit4", "wait 150"));
		assertEquals(logins[0], LoginServer.requests.stream().filter(r -> r.startsWith("customerLoginRequest")).count());
		assertFalse(GameScene.class == SceneManager.getInstance().currentScene.getClass());
	}

	@Test
	public void changeIslandSettings() throws Exception {
		// "Setting" (a first tap moves the cursor), then title, one more login, a password, and update.
		play(with(TO_MY_ISLAND_MENU, "tap button_hit2", "tap button_hit2", "tap setting_hit0", "type 1 Sunny Isle", "done",
				"tap arrow_hit3", "tap setting_hit3", "tap setting_hit3", "type 1 1234", "done", "tap button_hit1"));
		assertTrue(IslandServer.requests.contains("islandSaveSetting [1, 2, 0, -1, 0] Sunny Isle 1234"));
	}

	@Test
	public void anEmptyLoginLimitLeavesTheTitleAsItIs() throws Exception {
		// "Setting", the login limit's row (a first tap picks it) opened and left empty, then the title's row picked
		// (one tap: no input opens) and update: the title is saved as it was.
		play(with(TO_MY_ISLAND_MENU, "tap button_hit2", "tap button_hit2", "tap setting_hit5", "tap setting_hit5", "type 1", "done",
				"tap setting_hit0", "wait 10", "tap button_hit1"));
		assertTrue(IslandServer.requests.toString(), IslandServer.requests.contains("islandSaveSetting [1, 1, 0, -1, 0] Hero's Island "));
	}

	/** The player has the island item 50002; on the island: menu, "move end", the island list, the next (empty) slot,
	 * "add", the island item, "use", yes (a first tap on a button only picks it). */
	private static List<String> islandAdded() {
		GameHost.calls.put("island item", () -> IslandServer.giveIslandItem(50002));
		return with(with(new String[] {"call island item"}, TO_ISLAND).toArray(new String[0]), "touch 35 20", "tap move_end_hit", "tap isl_sub_hit1",
				"tap anime_hit1", "tap menu_button_hit0", "tap item1_hit", "tap iw_use_hit", "tap dialogbutton_hit0", "tap dialogbutton_hit0");
	}

	@Test
	public void addAnIslandToASlot() throws Exception {
		// With two of the island item: the second goes into the next slot (the right arrow), in the same visit; that slot
		// initialized ("initialize", yes), its island item goes into the slot after it.
		List<String> steps = islandAdded();
		steps.add(0, "call island item");
		List<String> next = Arrays.asList("wait 30", "tap anime_hit1", "tap menu_button_hit0", "tap item1_hit", "tap iw_use_hit",
				"tap dialogbutton_hit0", "tap dialogbutton_hit0");
		steps.addAll(next);
		steps.addAll(Arrays.asList("wait 30", "tap menu_button_hit1", "tap dialogbutton_hit0", "tap dialogbutton_hit0"));
		steps.addAll(next);
		play(steps);
		assertTrue(IslandServer.requests.containsAll(Arrays.asList("islandAddIsland 2 50002", "islandAddIsland 3 50002", "islandDestruct 3",
				"islandAddIsland 4 50002")));
	}

	@Test
	public void moveToTheIslandAdded() throws Exception {
		// Then a second island item comes (the server gives it), "move" and yes; on the island moved to, the island list refuses
		// to initialize it ("initialize", then yes where the dialog would have it: no part of the list stands there) and offers
		// the item for the next slot; "back" and yes move back to the island stood on.
		List<String> steps = islandAdded();
		steps.addAll(Arrays.asList("call island item", "wait 30", "tap button_hit1", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 90",
				"touch 35 20", "tap move_end_hit", "tap isl_sub_hit1", "tap menu_button_hit1", "touch 140 210", "touch 140 210", "wait 30",
				"tap anime_hit1", "tap menu_button_hit0", "tap item1_hit", "tap iw_use_hit", "tap dialogbutton_hit0", "tap dialogbutton_hit0",
				"tap button_hit0", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 90"));
		play(steps);
		assertTrue(IslandServer.requests.contains("islandMove 2"));
		assertFalse(IslandServer.requests.contains("islandDestruct 2"));
		assertTrue(IslandServer.requests.contains("islandAddIsland 3 50002"));
		assertEquals("islandMove 2", IslandServer.requests.stream().filter(r -> r.startsWith("islandMove")).reduce((a, b) -> b).get());
	}

	@Test
	public void moveUndoRaiseAndPickUpAPlacedObject() throws Exception {
		// The bench placed stays selected, and the island tools show (the second row, from the right: pick up, move, height,
		// height, undo). "Move", the keypad pushed right, then "set" and yes for the position, the direction and the height;
		// "undo"; "height", the keypad pushed up, "set" and yes; "pick up".
		Vector3[] at = new Vector3[1];
		GameHost.calls.put("at", () -> at[0] = PlayerAvatar.getInstance().getPosition().copy());
		List<String> steps = placed(50030);
		steps.addAll(Arrays.asList("call at", "touch 420 115", "down 60 250", "move 100 250", "wait 30", "up 100 250"));
		List<String> set = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			set.addAll(Arrays.asList("touch 290 250", "tap dialogbutton_hit0"));
		}
		steps.addAll(set);
		steps.addAll(Arrays.asList("touch 300 115", "touch 380 115", "down 60 250", "move 60 210", "wait 30", "up 60 210", "touch 290 250",
				"tap dialogbutton_hit0", "touch 460 115", "wait 10"));
		play(steps);
		List<int[]> saved = new ArrayList<>();
		for (String r : IslandServer.requests) {
			if (r.startsWith("islandSaveObj [")) {
				saved.add(Arrays.stream(r.substring(15, r.length() - 1).split(", ")).filter(v -> !v.isEmpty()).mapToInt(Integer::parseInt).toArray());
			}
		}
		assertEquals(5, saved.size());
		// The first record: uuid 1 at the player's cell (hundredths), not turned, no mother or child, made from the bench.
		assertEquals(8, saved.get(0).length);
		assertEquals(1, saved.get(0)[0]);
		assertEquals(Math.round(at[0].x) * 100, saved.get(0)[1]);
		assertEquals(Math.round(at[0].z) * 100, saved.get(0)[3]);
		assertEquals(0, saved.get(0)[4]);
		assertEquals(50030, saved.get(0)[7]);
		assertTrue(saved.get(1)[1] > saved.get(0)[1]);
		assertEquals(saved.get(0)[1], saved.get(2)[1]);
		assertTrue(saved.get(3)[2] > saved.get(2)[2]);
		assertEquals(0, saved.get(4).length);
		assertEquals(50030, com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getIslandItems().get(0).getSerial());
	}

	@Test
	public void placedObjectsAreThereAfterComingBack() throws Exception {
		// An Island Seed and a Storage Chest placed, one after the other; the island menu, "move end", "field"; then to
		// the island again (a first tap only ends the touch of the scene change).
		List<String> steps = placed(50021, 50032);
		steps.addAll(Arrays.asList("touch 35 20", "tap move_end_hit", "tap isl_sub_hit4", "wait 150", "touch 245 205"));
		steps.addAll(Arrays.asList(TO_ISLAND));
		play(steps);
		assertEquals(IslandScene.class, SceneManager.getInstance().currentScene.getClass());
		assertEquals(50021, IslandManager2.getInstance().getObjectById(1).getObjectId());
		assertEquals(50032, IslandManager2.getInstance().getObjectById(2).getObjectId());
		// Neither is offered in the island items again.
		assertTrue(com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getIslandItems().isEmpty());
	}

	/** The player has the island item; on their island: the objects window, the island items tab, the item, "use"; then
	 * "set" (touched where island_select_obj.dat has it: other layouts have a button_hit too) and yes for the position,
	 * the direction and the height. */
	private static List<String> placed(int... islandItems) {
		GameHost.calls.put("object", () -> Arrays.stream(islandItems).forEach(IslandServer::giveIslandItem));
		List<String> steps = with(new String[] {"call object"}, TO_ISLAND);
		for (int item : islandItems) {
			// Each placed item leaves the list, so the next one is the first again.
			steps.addAll(Arrays.asList("touch 35 20", "tap islobj_hit", "tap icon_hit2", "tap item1_hit", "tap iw_use_hit"));
			for (int i = 0; i < 3; i++) {
				steps.addAll(Arrays.asList("touch 290 250", "tap dialogbutton_hit0"));
			}
		}
		return steps;
	}

	/** The server's settings that open the stalls (served); the stall (island item 50031) placed at the player's cell is tapped where
	 * it shows, below the middle of the screen (the island's far plane, 500): the player's own stall opens. */
	private static List<String> toOwnStall() {
		List<String> steps = placed(50031);
		steps.addAll(Arrays.asList("touch 240 200", "wait 30"));
		return steps;
	}

	@Test
	public void openAStall() throws Exception {
		// Touched where island_stall2.dat and its sub-layouts have them (other layouts have parts of these names too):
		// "product select", the first place on the shelf, "put", the item, the first item (potions), "use", one of them
		// (a first tap on a button only picks it), the price, 15, "put", and "done".
		List<String> steps = toOwnStall();
		steps.addAll(Arrays.asList("touch 120 155", "touch 335 50", "touch 120 110", "touch 120 155", "touch 150 80", "touch 365 285",
				"tap dialogbutton_hit0", "tap dialogbutton_hit0", "touch 120 190", "type 1 15", "done", "touch 120 225", "touch 120 60"));
		// Then "leave" the stall, and to the field. While the player is there, another player buys the potion at 15; back on
		// the island, the stall again and "collect" (touched where island_stall2.dat has it).
		int[] money = new int[1];
		GameHost.calls.put("buyer", () -> {
			money[0] = PlayerAvatar.getInstance().money;
			ShopServer.buyAtOwnStall((short) 100, 1);
		});
		steps.addAll(Arrays.asList("touch 120 60", "touch 35 20", "tap move_end_hit", "tap isl_sub_hit4", "wait 150", "call buyer", "touch 245 205"));
		steps.addAll(Arrays.asList(TO_ISLAND));
		steps.addAll(Arrays.asList("touch 240 200", "wait 30", "touch 120 260", "wait 30"));
		play(steps);
		assertTrue(ShopServer.requests.stream().anyMatch(r -> r.matches("editStall 100 \\d+ 1 15")));
		assertTrue(ShopServer.requests.contains("requestStallUpdate 1"));
		assertEquals(4, com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().countTotalOfType(1));
		// The potion is off the shelf the stall loaded again, and its price collected.
		assertTrue(ShopServer.requests.contains("requestStallMoney"));
		assertEquals(null, StallManager.getInstance().getStallData().findItem((short) 100));
		assertEquals(money[0] + 15, PlayerAvatar.getInstance().money);
	}

	/** "call money": the player has 20000 (as if they had earned it). */
	private static void money() {
		GameHost.calls.put("money", () -> {
			try {
				Method addMoney = ItemServer.class.getDeclaredMethod("addMoney", int.class);
				addMoney.setAccessible(true);
				addMoney.invoke(null, 20000);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void storeAnItemInTheIslandStorage() throws Exception {
		// The build's island storage. The storage chest (island item 50032) placed at the player's
		// cell is tapped where it shows: the warehouse opens. The first storage, "deposit", the first item (potions), each
		// tapped twice (a first tap picks it); "deposit" (touched where warehouse4.dat has it), and one of them.
		List<String> steps = placed(50032);
		steps.addAll(Arrays.asList("touch 240 200", "wait 30", "tap name_hit0", "tap name_hit0", "touch 110 145", "touch 110 145", "touch 300 70",
				"touch 300 70", "touch 247 265", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30"));
		play(steps);
		assertTrue(ItemServer.requests.stream().anyMatch(r -> r.matches("sendStorageItem 0 \\d+ 1")));
		assertEquals(1, ItemServer.getStorageSize(0));
		assertEquals(4, com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().countTotalOfType(1));
	}

	/** The potions locked in the storage's deposit list, then thrown away: the server refuses a locked item, they stay in the bag. */
	@Test
	public void aLockedItemIsNotThrownAway() throws Exception {
		// The storage chest, the first storage, "deposit", the potions (each tapped twice: a first tap picks it), "lock";
		// the potions again, "throw away" (touched where warehouse4.dat has them) and yes.
		List<String> steps = placed(50032);
		steps.addAll(Arrays.asList("touch 240 200", "wait 30", "tap name_hit0", "tap name_hit0", "touch 110 145", "touch 110 145", "touch 300 70",
				"touch 300 70", "touch 367 265", "wait 60", "touch 300 70", "touch 300 70", "touch 307 265", "tap dialogbutton_hit0",
				"tap dialogbutton_hit0", "wait 30"));
		play(steps);
		assertTrue(ItemServer.requests.toString(), ItemServer.requests.stream().anyMatch(r -> r.matches("ItemDispose \\d+ 5")));
		assertEquals(5, com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().countTotalOfType(1));
	}

	/** VISIT to Alden's island, which asks for a password: its box (the field touched, the password typed, OK picked and
	 * confirmed) instead of the yes/no. */
	private static List<String> visitLocked(String password) {
		GameHost.calls.put("lock", () -> IslandServer.lockIsland(90001, "4321"));
		List<String> steps = with(new String[] {"call lock"}, Arrays.copyOf(VISIT, VISIT.length - 3));
		steps.addAll(Arrays.asList("tap dialog_item_hit", "type 1 " + password, "done", "tap dialogbutton_hit0", "tap dialogbutton_hit0",
				"wait 60"));
		return steps;
	}

	@Test
	public void visitAnotherPlayersIsland() throws Exception {
		play(visitLocked("4321"));
		assertTrue(IslandServer.requests.contains("islandLogin 90001 2 4321"));
		assertEquals(IslandScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	@Test
	public void buyAtAStallOnAnotherPlayersIsland() throws Exception {
		// Alden trades the new player 100 spina and three herbs (as in TradeJobsTest: accept, decide, confirm); Mira puts her
		// stall (its shelf: five herbs at 15) on her island where a visitor arrives. Then to Mira's island, the fifth of the
		// list; her stall tapped where it shows (twice: the finger lifted during the scene change is not seen); "decide",
		// the first row, "buy", and "buy" in the dialog (touched where island_stall2.dat and island_stall_sub2.dat have them).
		GameHost.calls.put("near", () -> FieldServer.around.add(90001));
		GameHost.calls.put("invite", () -> ShopServer.tradeRequest(90001, 2, 3, 100));
		GameHost.calls.put("stall", () -> IslandServer.placeOnIsland(9002, 50031, 64, 64));
		List<String> steps = new ArrayList<>(Arrays.asList("call near", "wait 60", "call invite", "touch 175 220", "touch 175 220",
				"tap tw_yes_hit", "wait 30", "tap tw_yes_hit", "wait 30", "call stall"));
		steps.addAll(Arrays.asList(VISIT));
		steps.set(steps.indexOf("touch 240 60"), "touch 240 220");
		steps.addAll(Arrays.asList("touch 240 200", "touch 240 200", "wait 30", "touch 120 110", "wait 10", "touch 335 50", "touch 120 110",
				"touch 120 225", "wait 60"));
		play(steps);
		assertTrue(ShopServer.requests.containsAll(Arrays.asList("requestStallItemList 2 0", "requestStallItemBuy 2 0 100 1")));
		// The stall shows Mira's shelf, one herb fewer; the player has the ten herbs of a new character, three and one.
		Item shown = StallManager.getInstance().getStallData().findItem((short) 100);
		assertEquals(2, shown.getItemId());
		assertEquals(4, shown.getCount());
		assertEquals(14, com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().countTotalOfType(2));
	}

	@Test
	public void aWrongIslandPasswordIsRefused() throws Exception {
		play(visitLocked("1111"));
		assertTrue(IslandServer.requests.contains("islandLogin 90001 2 1111"));
		assertFalse(IslandScene.class == SceneManager.getInstance().currentScene.getClass());
	}

	@Test
	public void blacklistTheIslandOwner() throws Exception {
		// On Alden's island: menu (twice: the finger lifted during the scene change is not seen, so the first tap
		// only ends that touch), settings, "add to blacklist", yes.
		play(with(VISIT, "touch 35 20", "touch 35 20", "tap islsetting_hit", "tap isl_sub_hit4", "tap dialogbutton_hit0", "tap dialogbutton_hit0"));
		assertTrue(SocialServer.requests.contains("blacklistAdd 90001 Alden's Island"));
	}

	@Test
	public void answeringNoLeavesTheOwnerOffTheBlacklist() throws Exception {
		play(with(VISIT, "touch 35 20", "touch 35 20", "tap islsetting_hit", "tap isl_sub_hit4", "tap dialogbutton_hit1", "tap dialogbutton_hit1",
				"wait 30"));
		assertFalse(SocialServer.requests.stream().anyMatch(r -> r.startsWith("blacklistAdd")));
	}

	@Test
	public void theIslandNpcTheServerOpensLeadsToAStallsIsland() throws Exception {
		// The server's setting that opens the stalls (served), and the island NPC it opens in the field (scene 120 of the area):
		// the stalls by update order, the first (Mira's), yes (the dialog's OK, a name the field's dead screen also has, twice).
		GameHost.calls.put("island npc", () -> LoginServer.startScene(120));
		play(Arrays.asList("call island npc", "wait 30", "touch 120 60", "wait 30", "touch 240 60", "touch 175 220", "touch 175 220", "wait 60"));
		assertTrue(IslandServer.requests.contains("islandGetOtherList 11 1"));
		assertTrue(IslandServer.requests.contains("islandLogin 9002 2 "));
		assertEquals(IslandScene.class, SceneManager.getInstance().currentScene.getClass());
	}
}
