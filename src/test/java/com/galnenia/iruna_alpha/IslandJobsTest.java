package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.IslandServer;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.host.GameHost;
import java.nio.file.Files;
import java.nio.file.Paths;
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
	/** From the field: the main menu, "To island", "My island" and invite mode. */
	private static final String[] TO_ISLAND = {
		"key MENU",
		// "To island" is the eighth button of the first page (three to a row, 140 x 60 apart).
		"touch 245 205",
		"wait 90",
		// "My island", then invite mode (twice: a first tap only moves the cursor; the first one lands while the menu opens).
		"tap button_hit0", "tap button_hit0", "tap button_hit0",
		"wait 60",
	};

	/** The server's settings (setting.zip, gameSettings) that open the islands and the menu key. */
	private static void play(List<String> lines) throws Exception {
		GameConfig.menuKeyEnabled = 1;
		GameConfig.islandEnabled = 1;
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(lines);
		GameHost.play(all, System.out);
	}

	private static List<String> with(String[] first, String... more) {
		List<String> all = new ArrayList<>(Arrays.asList(first));
		all.addAll(Arrays.asList(more));
		return all;
	}

	@Test
	public void goToTheIslandAndBack() throws Exception {
		// The island menu (its button at the top left), "move end", then "field": the client logs in to the game server again.
		play(with(TO_ISLAND, "touch 35 20", "tap move_end_hit", "tap isl_sub_hit4", "wait 150"));
		assertTrue(IslandServer.requests.contains("islandLogin 1 2 "));
		assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
	}
}
