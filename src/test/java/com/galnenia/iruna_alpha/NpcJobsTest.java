package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.MiscServer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldMapManager;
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

/**
 * The jobs the field's NPCs and scripts lead to. Only the warp is reached: talking to an NPC, its shop, its
 * warehouse and fortune telling are opened by the area script engine, which the first commit does not hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class NpcJobsTest {
	/** Plays the start into the field, then the lines. */
	private static void play(String... lines) throws Exception {
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(Arrays.asList(lines));
		GameHost.play(all, System.out);
	}

	/** Job 25: the server sends the player to another area (its first visit: the files come down in the waiting room first); the client changes area, loads it and puts the player there. */
	@Test
	public void warpToAnotherArea() throws Exception {
		GameHost.calls.put("warp", () -> MiscServer.gmWarp(300, 3072, 2560));
		play("call warp", "wait 150");
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("areaChange 300 3072 2560"));
		assertEquals(300, FieldMapManager.getInstance().getAreaId());
		assertEquals(12.0f, PlayerAvatar.getInstance().getPosition().x, 0.01f);   // 3072 / 256
		assertTrue(SceneManager.getInstance().inputEnabled);
	}
}
