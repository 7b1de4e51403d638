package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.IslandServer;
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
		// Main menu, "Character", "Pet": summon the pet, set it to cover, close the menu; then return it.
		play("call hatch", "wait 10", "key MENU", "touch 105 85", "touch 245 145", "wait 10",
			"tap pet_hit0", "wait 10", "touch 395 280", "touch 200 55", "touch 240 280", "touch 85 280", "key MENU", "wait 30");
		assertEquals(1, PetManager.getInstance().getActivePetId());
		assertTrue(IslandServer.requests.contains("PetAccompany 1"));
		assertTrue(IslandServer.requests.contains("updatePetInstruct 1 0 0 0"));
	}

	@Test
	public void explore() throws Exception {
		hatchOnePet();
		play("call hatch", "key MENU", "touch 245 205", "wait 90", "tap button_hit0", "tap button_hit0", "tap button_hit0", "tap button_hit0", "wait 60", "key MENU", "wait 30");
	}
}
