package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import com.galnenia.iruna_alpha.Native.CharacterServer;
import com.galnenia.iruna_alpha.Native.LoginServer;
import com.galnenia.iruna_alpha.Native.ShadowNativeUImanager;
import com.galnenia.iruna_alpha.Scene.AuthScene;
import com.galnenia.iruna_alpha.Scene.CharacterSelectScene;
import com.galnenia.iruna_alpha.Scene.ExitCountdownScene;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.Scene.ServerSelectScene;
import com.galnenia.iruna_alpha.Scene.TitleScene;
import com.galnenia.iruna_alpha.Scene.WorldSelectScene;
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

/** The jobs before the field: start-up gate, title, world, server, resources, characters, migration list, prologue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PreFieldJobsTest {
	/** The lines of the start (start-to-field.txt) before the comment that begins with "until", then more. */
	private static List<String> start(String until, String... more) throws Exception {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt"))) {
			if (line.startsWith(until)) break;
			lines.add(line);
		}
		lines.addAll(Arrays.asList(more));
		return lines;
	}

	private static void play(List<String> lines) throws Exception {
		GameHost.play(lines, System.out);
	}

	private static SharedPreferences prefs() {
		return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
	}

	private static Class<?> scene() {
		return SceneManager.getInstance().currentScene.getClass();
	}

	@Test
	public void firstRunNoticeIsAgreedOnceThenSignIn() throws Exception {
		play(start("# Sign-in"));
		assertEquals(AuthScene.class, scene());
		assertEquals(1, prefs().getInt("F_CHECK", 0));
	}

	@Test
	public void withoutStorageTheOnlyWayOnIsExit() throws Exception {
		GameHost.storage = Environment.MEDIA_REMOVED;
		play(Arrays.asList("tap button_hit2", "wait 5"));
		assertTrue(ISFramework.getInstance().isFinishing());
	}

	@Test
	public void titleInMaintenanceSendsThePlayerToTheSite() throws Exception {
		GameHost.calls.put("maintenance", () -> GameHost.web.maintenance = true);
		List<String> lines = start("# Title");
		lines.add(lines.size() - 1, "call maintenance");
		lines.add("tap button_hit0");
		play(lines);
		Intent browser = shadowOf(ISFramework.getInstance()).getNextStartedActivity();
		assertEquals(GameHost.web.url() + "/", browser.getDataString());
		assertEquals(ExitCountdownScene.class, scene());
	}

	@Test
	public void aCheatToolOnTheDeviceStopsTheGameAtTheTitle() throws Exception {
		GameHost.calls.put("cheat", () -> {
			PackageInfo tool = new PackageInfo();
			tool.packageName = "com.xmodgame";
			tool.applicationInfo = new ApplicationInfo();
			tool.applicationInfo.packageName = tool.packageName;
			shadowOf(ISFramework.getInstance().getPackageManager()).installPackage(tool);
		});
		List<String> lines = start("# Title", "wait 60");
		lines.add(lines.size() - 2, "call cheat");
		play(lines);
		assertEquals(TitleScene.class, scene());
		assertEquals(3, ShadowNativeUImanager.layouts.get("/ui/version_check.dat").frame);
	}

	@Test
	public void resourcesDownloadWhileThePrologueShows() throws Exception {
		play(start("# World select"));
		assertEquals(WorldSelectScene.class, scene());
		for (String file : GameSettings.getDownloadList()) assertTrue(file, new File(AppConstants.externalDataDir, file).isFile());
	}

	@Test
	public void prologueWatchedToItsEndIsNotShownAgain() throws Exception {
		play(start("# Title", "wait 1700"));
		assertEquals(WorldSelectScene.class, scene());
		assertEquals(1, prefs().getInt("PROLOGUE", 0));
	}

	@Test
	public void pickTheSecondWorld() throws Exception {
		play(start("# World select", "tap button_hit1", "tap dialogbutton_hit0", "tap dialogbutton_hit0"));
		assertEquals(ServerSelectScene.class, scene());
		List<String> sent = LoginServer.requests;
		assertEquals(Arrays.asList("startConnectServer 127.0.0.1 10200 0", "serverList"), sent.subList(sent.size() - 2, sent.size()));
	}

	@Test
	public void pickAServerLogsInThereAndKeepsIt() throws Exception {
		play(start("# Character select"));
		assertEquals(CharacterSelectScene.class, scene());
		assertTrue(LoginServer.requests.toString(), LoginServer.requests.contains("customerLoginRequest G1 t2"));
		assertEquals("127.0.0.1", prefs().getString("SERVER_DOMAIN", ""));
		assertEquals(10101, prefs().getInt("SERVER_PORT", 0));
	}

	@Test
	public void aTakenNameIsRefused() throws Exception {
		GameHost.calls.put("taken", () -> CharacterServer.add("G9", "127.0.0.1:10101", "Hero"));
		List<String> lines = start("\0");
		lines.add(0, "call taken");
		play(lines);
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("createAvatar Hero 1 1 0 1 1 1 1 1 1"));
		// Refused: back to the name, still in character select.
		assertEquals(CharacterSelectScene.class, scene());
		assertEquals(7, ShadowNativeUImanager.layouts.get("/ui/character_create3.dat").frame);
	}

	@Test
	public void selectACharacterAndEnter() throws Exception {
		GameHost.calls.put("hero", () -> CharacterServer.add("G1", "127.0.0.1:10101", "Hero"));
		List<String> lines = start("# Character select", "tap desc_hit", "wait 90");
		lines.add(0, "call hero");
		play(lines);
		assertEquals(GameScene.class, scene());
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("characterSelectRequest 1"));
	}
}
