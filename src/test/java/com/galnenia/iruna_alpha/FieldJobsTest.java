package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.CameraHolder;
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

/** The jobs a player does on the field: moving, fighting, shortcuts, emotes, NPCs, warps, death, treasure and others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class FieldJobsTest {
	/** Plays the start into the field, then the lines. */
	private static void play(String... lines) throws Exception {
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(Arrays.asList(lines));
		GameHost.play(all, System.out);
	}

	static void dump() throws Exception {
		System.out.println("PLAYER " + PlayerAvatar.getInstance().getPosition().x + " " + PlayerAvatar.getInstance().getPosition().y + " " + PlayerAvatar.getInstance().getPosition().z + " yaw " + CameraHolder.getCamera().getAngles().y);
		for (com.galnenia.iruna_alpha.monster.BattleUnit m : com.galnenia.iruna_alpha.monster.MonsterManager.getInstance().getMonsterMap().values()) {
			Class<?> c = m.getClass(); while (true) { try { c.getDeclaredField("offset"); break; } catch (NoSuchFieldException e) { c = c.getSuperclass(); } } java.lang.reflect.Field f = c.getDeclaredField("offset"); f.setAccessible(true);
			com.galnenia.iruna_alpha.gl.Vector3 o = (com.galnenia.iruna_alpha.gl.Vector3) f.get(m);
			System.out.println("NEAR " + com.galnenia.iruna_alpha.effect.GlGraphics.nearPlane + " " + m.hitTestScale(o.x + 5, 320 - o.y) + " " + m.hitTestScale(o.x + 5, o.y) + " " + m.isRunning());
			System.out.println("MONSTER " + m.getGauge() + " " + m.position.x + " " + m.position.y + " " + m.position.z + " screen " + o.x + " " + o.y + " " + o.z);
		}
	}

	@Test
	public void attackAMonster() throws Exception {
		// The first monster stands left of the player, at 45,191 on the screen.
		play("touch 60 191", "wait 60", "touch 255 279", "wait 90");
		dump();
		System.out.println("HP " + PlayerAvatar.getInstance().hasHpLeft());
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("monsterToAttack 10001 1"));
	}

	@Test
	public void dieAndRespawn() throws Exception {
		play("touch 60 191", "wait 60", "touch 255 279", "wait 400", "tap deadbutton_hit0", "tap dialogbutton_hit0", "wait 60");
		dump();
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.contains("respawn"));
		assertTrue(PlayerAvatar.getInstance().hasHpLeft());
	}

	@Test
	public void moveWithTheKeypadTapAndCamera() throws Exception {
		play("down 60 250", "move 60 210", "wait 60", "up 60 210", "down 400 250", "move 370 250", "move 340 250", "wait 30", "up 340 250", "touch 240 120", "wait 60");
		float x = PlayerAvatar.getInstance().getPosition().x, z = PlayerAvatar.getInstance().getPosition().z;
		dump();
		assertTrue(FieldServer.requests.toString(), FieldServer.requests.stream().anyMatch(r -> r.startsWith("playerMove")));
	}
}
