package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;

import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Scene.VersionCheckScene;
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

/** The character menu's jobs, from the field: status, job, equipment, items, recycling, production, options, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class CharacterMenuJobsTest {
	/** The menu key opens the main menu; its buttons sit three to a row from 40,60, 140 by 60 apart. */
	private static final String MENU = "key MENU", CHARACTER_PAGE = "touch 105 85";

	/** Plays the start into the field, then the given lines. */
	private static void play(String... lines) throws Exception {
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(Arrays.asList(lines));
		GameHost.play(all, System.out);
	}

	@Test
	public void allocateAStatPoint() throws Exception {
		play(MENU, CHARACTER_PAGE, "touch 105 85", "tap str_right_hit", "tap right_hit");
		assertEquals(31, MenuScene.getCurrentScene());
		assertEquals("statusAllocation 2 1 1 1 1 1", FieldServer.requests.get(FieldServer.requests.size() - 1));
	}

	@Test
	public void turnTheExtendedShortcutRowOn() throws Exception {
		// Setting page, system options, the "others" tab; the fourth row (36 high from 50) is the extended row, ON its left half.
		play(MENU, "touch 385 145", "touch 105 85", "tap c_button_hit2", "touch 200 176");
		assertEquals(52, MenuScene.getCurrentScene());
		// Without the server's extension flag the setting is stored inverted: ON is 0, and the row is shown (mode 1).
		assertEquals(0, ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("SHORTCUT_EXTEND", -1));
		assertEquals(1, ShortcutManager.getExMode());
	}

	@Test
	public void viewTheJobAndGoBack() throws Exception {
		GameHost.calls.put("job screen open", () -> assertEquals(32, MenuScene.getCurrentScene()));
		play(MENU, CHARACTER_PAGE, "touch 245 85", "call job screen open", "tap sw1_hit", "tap lv_minus_hit", "tap mw_left_hit");
		assertEquals(3, MenuScene.getCurrentScene());
	}

	@Test
	public void logOutToTheStart() throws Exception {
		play(MENU, "touch 105 205");
		assertEquals(VersionCheckScene.class, SceneManager.getInstance().currentScene.getClass());
	}
}
