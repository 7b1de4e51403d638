package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.IslandServer;
import com.galnenia.iruna_alpha.Native.ItemServer;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.cultivation.CultivationPlant;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.host.GameWebStandIn;
import com.galnenia.iruna_alpha.pet.PetManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pet and farm jobs: island pets, pet storage, field pets, cultivation, the harvest list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PetFarmJobsTest {
	/** From the field: the main menu, "To island", "My island", invite mode (IslandJobsTest). */
	private static final String[] TO_ISLAND = {"key MENU", "touch 245 205", "wait 90", "tap button_hit0", "tap button_hit0",
		"tap button_hit0", "wait 60"};

	/** Plays the start, the field line, the way to the island, then the lines, with the island, pet and farm settings (served). */
	private static void playOnIsland(String inField, String... lines) throws Exception {
		List<String> all = new ArrayList<>(Arrays.asList(inField));
		all.addAll(Arrays.asList(TO_ISLAND));
		all.addAll(Arrays.asList(lines));
		play(all.toArray(new String[0]));
	}

	/** On the player's island: the objects window, its egg tab, the first egg (a new character has two), "use": it hatches into
	 * the pet of its monster; then the lines. */
	private static String[] hatchOnePet(String... then) {
		List<String> steps = new ArrayList<>(Arrays.asList("touch 35 20", "tap islobj_hit", "tap icon_hit3", "tap item1_hit", "tap iw_use_hit", "wait 30"));
		steps.addAll(Arrays.asList(then));
		return steps.toArray(new String[0]);
	}

	@Test
	public void fieldPetSummonInstructReturn() throws Exception {
		// The pet hatched, back to the field (the island menu, "move end", "field"; a first tap only ends the touch of the scene
		// change); main menu, "Character", "Pet": summon the pet, "Edit" it to cover, close the menu (the instruct is sent then);
		// open the pet menu again and tap the pet out: it returns.
		playOnIsland("wait 10", hatchOnePet("touch 35 20", "tap move_end_hit", "tap isl_sub_hit4", "wait 150", "touch 245 205", "key MENU", "touch 105 85",
			"touch 245 145", "wait 10", "tap pet_hit0", "wait 10", "touch 395 280", "touch 200 55", "touch 240 280", "touch 85 280", "key MENU", "wait 30",
			"key MENU", "touch 105 85", "touch 245 145", "wait 10", "tap pet_hit0", "wait 30"));
		assertTrue(IslandServer.requests.containsAll(Arrays.asList("PetAccompany 1", "updatePetInstruct 1 0 0 0", "PetReturn")));
		assertEquals(1, PetManager.getInstance().getPetInstruct().attackAction);
		assertEquals(-1, PetManager.getInstance().getActivePetId());
	}

	@Test
	public void trainRenameTeachAndFeedAnIslandPet() throws Exception {
		// The player's pet hatched, and a friend gave a pet name card, a skill egg and pet food; on the island the player says
		// its name ("Chick") and it comes to them; a tap on it opens its menu: "Training" (tapped twice), the second
		// training (twice: pick, then ask), yes (twice).
		GameHost.calls.put("gifts", () -> {
			ItemServer.gift(9309);
			ItemServer.gift(70001);
			ItemServer.gift(9225);
		});
		playOnIsland("wait 10", hatchOnePet("call gifts", "touch 464 16", "type 1 Chick", "done", "wait 1500", "touch 240 200", "wait 10",
			"tap button_hit1", "tap button_hit1", "wait 10", "tap training_hit1", "tap training_hit1",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10",
			// Back in its menu: "Rename" (twice), yes to use the card, the name field, the new name, "decide", ok.
			"tap button_hit5", "tap button_hit5", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "tap dialog_item_hit", "type 1 Pico", "done",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10",
			// "Learn" (twice), the skill egg (the second: the other pet egg is listed first), "use", yes, the message's ok; "Forget"
			// (twice), yes, its ok.
			"tap button_hit3", "tap button_hit3", "wait 10", "tap item2_hit", "tap iw_use_hit", "tap dialogbutton_hit0", "tap dialogbutton_hit0",
			"wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "tap button_hit4", "tap button_hit4", "wait 10",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10",
			// "Food" (twice), ok, the food, "use", yes.
			"tap button_hit0", "tap button_hit0", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "tap item1_hit", "tap iw_use_hit",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 60"));
		assertTrue(IslandServer.requests.containsAll(Arrays.asList("IslandPetChangeTraining 1 1", "renamePet 1 Pico", "PetSkillForget 1")));
		assertTrue(IslandServer.requests.stream().anyMatch(r -> r.startsWith("PetSkillEgg 1 ")));
		assertTrue(IslandServer.requests.stream().anyMatch(r -> r.startsWith("SendPetFeed [1, ")));
		com.galnenia.iruna_alpha.island3.Pet pet = com.galnenia.iruna_alpha.island3.PetManager.getInstance().findPet(1);
		assertEquals(1, pet.getMode());
		assertEquals("Pico", pet.getName());
		// The skill forgotten for 500 of the new player's 1000 island points.
		assertEquals(0, pet.getSkillId());
		assertEquals(500, com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getSpTimer());
	}

	@Test
	public void depositAPetInStorage() throws Exception {
		// The player's two pets hatched, and a friend gave a deposit ticket; on the island: the island menu, "Setting",
		// "Pet storage", "Deposit", the first pet, yes (tapped twice); then the other pet, now first (a tap picks it),
		// "ticket" (touched where island_pet_prison.dat has it), yes.
		GameHost.calls.put("ticket", () -> ItemServer.gift(10748));
		playOnIsland("call ticket", hatchOnePet(hatchOnePet("touch 35 20", "tap islsetting_hit", "tap isl_sub_hit2", "tap dialog_button_hit1", "tap pet_hit0",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "tap pet_hit0", "touch 165 260",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10")));
		assertTrue(IslandServer.requests.contains("IslandPetDeposit 1 0"));
		// The second for the ticket (its seed): the fee of a second pet is more than a new player has.
		assertTrue(IslandServer.requests.stream().anyMatch(r -> r.matches("IslandPetDeposit 2 [1-9]\\d*")));
		assertEquals(0, com.galnenia.iruna_alpha.island3.PetManager.getInstance().countOwnedPets());
	}

	/** "call planter" gives the player a planter, a seed and a fertilizer; the steps place the planter at the player's cell (as
	 * IslandJobsTest places objects), tap it where it shows, below the middle of the screen, and sow: yes to start, the seed, "use",
	 * the fertilizer, "use", yes (each dialog button tapped twice). */
	private static String[] plantingSteps(String... then) {
		GameHost.calls.put("planter", () -> {
			IslandServer.giveIslandItem(55056);
			ItemServer.gift(2101);
			ItemServer.gift(9305);
		});
		List<String> steps = new ArrayList<>(Arrays.asList("touch 35 20", "tap islobj_hit", "tap icon_hit2", "tap item1_hit", "tap iw_use_hit"));
		for (int i = 0; i < 3; i++) {
			steps.addAll(Arrays.asList("touch 290 250", "tap dialogbutton_hit0"));
		}
		steps.addAll(Arrays.asList("touch 240 200", "wait 10", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "tap item1_hit",
			"tap iw_use_hit", "tap item1_hit", "tap iw_use_hit", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30"));
		steps.addAll(Arrays.asList(then));
		return steps.toArray(new String[0]);
	}

	/** On the island, the planted planter tapped where it shows: one of its menu's buttons, yes (each dialog button tapped twice). */
	private static List<String> plotMenu(String button) {
		return Arrays.asList("touch 240 200", "wait 10", "tap " + button, "tap dialogbutton_hit0", "tap dialogbutton_hit0");
	}

	@Test
	public void waterAndHarvestAPlant() throws Exception {
		// After the sowing's "ok": "Water", yes, its "ok", twice (the plant ripens); "Harvest", yes, its "ok", and the list's "ok".
		List<String> steps = new ArrayList<>(Arrays.asList("tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10"));
		for (int i = 0; i < 2; i++) {
			steps.addAll(plotMenu("cultivation_hit0"));
			steps.addAll(Arrays.asList("wait 150", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10"));
		}
		steps.addAll(plotMenu("cultivation_hit1"));
		steps.addAll(Arrays.asList("wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "tap iw_use_hit", "wait 10"));
		// The crops drew a wild pet, which the server announces (its wild-pet news served), and a friend gave pet food. A new pet
		// lands on a random cell of the island, anywhere around the player: the player turns the camera (a drag on its area) and
		// taps, then, unless the pet's menu opened, looks the other way (a half turn) and taps again; the pet is in front of one
		// of the two views, and a tap opens its menu: "Food" (twice), ok, the food, "use", yes, and the feeding's messages.
		GameWebStandIn.serverSettings.put("isChangeWildPet", "1");
		GameHost.calls.put("food", () -> ItemServer.gift(9225));
		steps.addAll(Arrays.asList("call food", "wait 60", "down 400 250", "move 304 250", "wait 50", "up 304 250", "touch 100 200", "wait 10",
			"down 400 250", "move 304 250", "wait 41", "up 304 250", "touch 100 200", "wait 10",
			"tap button_hit0", "tap button_hit0", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "tap item1_hit", "tap iw_use_hit",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30"));
		playOnIsland("call planter", plantingSteps(steps.toArray(new String[0])));
		assertEquals(Arrays.asList("CultivationWatering 1", "CultivationWatering 1", "CultivationHarvest 1"),
			IslandServer.requests.stream().filter(r -> r.startsWith("Cultivation")).collect(Collectors.toList()));
		// The yield (3, and 2 for the fertilizer) waits in the player's harvest list.
		CultivationPlant harvest = CultivationManager.getInstance().getHarvestList().get(0);
		assertEquals(2101, harvest.getItemId());
		assertEquals(5, harvest.getBonus());
		// The wild pet, fed, stays as the player's own.
		assertTrue(IslandServer.requests.stream().anyMatch(r -> r.startsWith("SendPetFeed [1, ")));
		assertTrue(IslandServer.requests.contains("WildPetKeep"));
		assertEquals(1, com.galnenia.iruna_alpha.island3.PetManager.getInstance().countOwnedPets());
	}

	@Test
	public void discardAPlantAndSowAgain() throws Exception {
		// After the sowing's "ok": "Discard", yes, and its "ok"; with another seed and fertilizer, the planter tapped again
		// sows as the first time: yes to start, the seed, "use", the fertilizer, "use", yes, and its "ok".
		GameHost.calls.put("seed", () -> {
			ItemServer.gift(2101);
			ItemServer.gift(9305);
		});
		List<String> steps = new ArrayList<>(Arrays.asList("tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10"));
		steps.addAll(plotMenu("cultivation_hit2"));
		steps.addAll(Arrays.asList("wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "call seed", "touch 240 200", "wait 10",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "tap item1_hit", "tap iw_use_hit", "tap item1_hit", "tap iw_use_hit",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30"));
		playOnIsland("call planter", plantingSteps(steps.toArray(new String[0])));
		assertTrue(IslandServer.requests.contains("CultivationDestruction 1"));
		assertEquals(2, IslandServer.requests.stream().filter(r -> r.startsWith("sendSeedsInfo [1, ")).count());
		assertEquals(2101, IslandServer.getPlanterObjDataList()[2]);
	}

	@Test
	public void plantASeedAndKeepIt() throws Exception {
		// The player places a planter on the island and sows a seed with a fertilizer in it; after the sowing's "ok":
		// "Discard", then no (tapped twice): nothing is sent, the plant stays.
		playOnIsland("call planter", plantingSteps("tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10", "touch 240 200", "wait 10",
			"tap cultivation_hit2", "tap dialogbutton_hit1", "tap dialogbutton_hit1", "wait 30"));
		// The planter (object 1) holds the seed, sown with the seed and the fertilizer the player chose.
		assertTrue(IslandServer.requests.stream().anyMatch(r -> r.startsWith("sendSeedsInfo [1, ")));
		assertTrue(IslandServer.requests.stream().noneMatch(r -> r.startsWith("Cultivation")));
		assertEquals(2101, IslandServer.getPlanterObjDataList()[2]);
		assertTrue(CultivationManager.getInstance().findEntry(2101) != null);
	}

	@Test
	public void takeAHarvest() throws Exception {
		// The player's planter yielded three herbs; on the island: the island menu, "Setting", "Harvest", the herbs, "Take", yes (tapped twice).
		GameHost.calls.put("harvest", () -> IslandServer.giveHarvest(2, 3));
		playOnIsland("call harvest", "touch 35 20", "tap islsetting_hit", "tap isl_sub_hit3", "tap item1_hit", "tap iw_use_hit0",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10");
		assertTrue(IslandServer.requests.contains("setHarvestListUpdate 2 3 2"));
		assertEquals(0, CultivationManager.getInstance().getHarvestList().size());
	}
}
