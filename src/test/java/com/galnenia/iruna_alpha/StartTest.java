package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import com.galnenia.iruna_alpha.Native.LoginServer;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.settings.GameSettings;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, as a new player goes: from launch through sign-in, title, world, server and a new character into the field. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartTest {
	/** The lines of the start (start-to-field.txt) before the one that begins with "until" ("\0": all of them), then more. */
	static List<String> start(String until, String... more) throws Exception {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt"))) {
			if (line.startsWith(until)) break;
			lines.add(line);
		}
		lines.addAll(Arrays.asList(more));
		return lines;
	}

	/** Plays the start into the field, then the lines. */
	static void play(String... lines) throws Exception {
		GameHost.play(start("\0", lines), System.out);
	}

	/** On the way: the first-run notice agreed is kept (F_CHECK), the game's data files came down,
	 * and the account logged in on the first server, which is kept for next time. */
	@Test
	public void launchToTheField() throws Exception {
		play();
		assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
		SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
		assertEquals(1, prefs.getInt("F_CHECK", 0));
		for (String file : GameSettings.getDownloadList()) assertTrue(file, new File(AppConstants.externalDataDir, file).isFile());
		assertTrue(LoginServer.requests.toString(), LoginServer.requests.contains("customerLoginRequest G1 t2"));
		assertEquals("127.0.0.1", prefs.getString("SERVER_DOMAIN", ""));
		assertEquals(10101, prefs.getInt("SERVER_PORT", 0));
	}
}
