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

/** The jobs before the field: start-up gate, title, world, server, resources, characters, migration, prologue, reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PreFieldJobsTest {
	static final long T0 = System.currentTimeMillis();
	static final java.io.PrintStream T = new java.io.PrintStream(System.out) { @Override public void println(String x) { super.println((System.currentTimeMillis() - T0) + " " + x); } };
	@Test
	public void a() throws Exception {
		GameHost.play(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")), T);
		assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
	}

	@Test
	public void b() throws Exception {
		GameHost.play(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")), T);
		assertEquals(GameScene.class, SceneManager.getInstance().currentScene.getClass());
	}
}
