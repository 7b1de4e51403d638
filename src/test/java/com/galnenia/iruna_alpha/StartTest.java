package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;

import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.host.GameHost;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, as a new player goes: from launch through sign-in, title, world, server and a new character into the field. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartTest {
	@Test
	public void launchToTheField() throws Exception {
		GameHost.play(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")), System.out);
		assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
	}
}
