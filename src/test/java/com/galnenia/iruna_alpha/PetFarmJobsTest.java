package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.IslandServer;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.pet.PetManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pet and farm jobs: island pets, pet storage, field pets, cultivation, the harvest list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PetFarmJobsTest {
	/** Plays the start, then the lines, with the server's menu-key setting on. */
	private static void play(String... lines) throws Exception {
		GameConfig.menuKeyEnabled = 1;
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(Arrays.asList(lines));
		GameHost.play(all, System.out);
	}

	/** From the field: the main menu, "To island", "My island", invite mode (IslandJobsTest). */
	private static final String[] TO_ISLAND = {"key MENU", "touch 245 205", "wait 90", "tap button_hit0", "tap button_hit0",
		"tap button_hit0", "wait 60"};

	/** Plays the start, the field line, the way to the island, then the lines, with the island, pet and farm settings on. */
	private static void playOnIsland(String inField, String... lines) throws Exception {
		GameConfig.islandEnabled = 1;
		GameConfig.petEnabled = 1;
		GameConfig.petHouseEnabled = 1;
		GameConfig.petStorageEnabled = 1;
		GameConfig.harvestEnabled = 1;
		GameConfig.cultivationEnabled = 1;
		List<String> all = new ArrayList<>(Arrays.asList(inField));
		all.addAll(Arrays.asList(TO_ISLAND));
		all.addAll(Arrays.asList(lines));
		play(all.toArray(new String[0]));
	}

	/** "call hatch": the player's egg of monster 1 hatches on its island, and the server sends the field pet list again. */
	private static void hatchOnePet() {
		GameHost.calls.put("hatch", () -> {
			IslandServer.giveIslandItem(50001);
			IslandServer.SendPetHatchOut(50001);
			IslandServer.setPetState(0, 2);
		});
	}

	@Test
	public void fieldPetSummonInstructReturn() throws Exception {
		hatchOnePet();
		// Main menu, "Character", "Pet": summon the pet, "Edit" it to cover, close the menu (the instruct is sent
		// then); open the pet menu again and tap the pet out: it returns.
		play("call hatch", "wait 10", "key MENU", "touch 105 85", "touch 245 145", "wait 10",
			"tap pet_hit0", "wait 10", "touch 395 280", "touch 200 55", "touch 240 280", "touch 85 280", "key MENU", "wait 30",
			"key MENU", "touch 105 85", "touch 245 145", "wait 10", "tap pet_hit0", "wait 30");
		assertTrue(IslandServer.requests.containsAll(Arrays.asList("PetAccompany 1", "updatePetInstruct 1 0 0 0", "PetReturn")));
		assertEquals(1, PetManager.getInstance().getPetInstruct().attackAction);
		assertEquals(-1, PetManager.getInstance().getActivePetId());
	}

	@Test
	public void depositAPetInStorage() throws Exception {
		// The player's pet hatched; on the island: the island menu, "Setting", "Pet storage", "Deposit", the first pet, yes (tapped twice).
		hatchOnePet();
		playOnIsland("call hatch", "touch 35 20", "tap islsetting_hit", "tap isl_sub_hit2", "tap dialog_button_hit1", "tap pet_hit0",
			"tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 10");
		assertTrue(IslandServer.requests.contains("IslandPetDeposit 1 0"));
		assertEquals(0, com.galnenia.iruna_alpha.island3.PetManager.getInstance().countOwnedPets());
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
