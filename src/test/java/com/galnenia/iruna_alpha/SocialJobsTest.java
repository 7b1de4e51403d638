package com.galnenia.iruna_alpha;

import com.galnenia.iruna_alpha.Native.FieldServer;
import com.galnenia.iruna_alpha.Native.SocialServer;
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

/** The social jobs: chat, chat log and filter, party, guild, friends, chat groups, blacklist, invitations, mail, report, notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SocialJobsTest {
	/** Plays the start, then the lines, with the server's menu-key setting on. */
	private static void play(String... lines) throws Exception {
		GameConfig.menuKeyEnabled = 1;
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("src/test/resources/start-to-field.txt")));
		all.addAll(Arrays.asList(lines));
		GameHost.play(all, System.out);
	}

	@Test
	public void explore() throws Exception {
		GameHost.calls.put("near", () -> FieldServer.around.add(90001));
		GameHost.calls.put("befriend", () -> SocialServer.invite(SocialServer.INVITE_FRIEND, 90001));
		GameHost.calls.put("party", () -> SocialServer.invite(SocialServer.INVITE_PARTY, 90001));
		play("call near", "wait 60", "call befriend", "wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30",
			"key MENU", "touch 245 145", "touch 385 85", "touch 160 58", "tap button_hit2", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30",
			"key MENU", "call party", "wait 30", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30",
			"key MENU", "touch 245 145", "touch 105 85", "wait 30", "tap mw_escape_hit", "tap dialogbutton_hit0", "tap dialogbutton_hit0", "wait 30");
		System.out.println("MODE " + com.galnenia.iruna_alpha.Menu.MenuScene.currentMode);
	}
}
