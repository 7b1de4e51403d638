package com.galnenia.iruna_alpha;

import static com.galnenia.iruna_alpha.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.galnenia.auth.AuthManager;
import com.galnenia.iruna_alpha.Native.CharacterServer;
import com.galnenia.iruna_alpha.Native.LoginServer;
import com.galnenia.iruna_alpha.Native.MiscServer;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.Native.ShadowNativeUImanager;
import com.galnenia.iruna_alpha.Scene.AuthScene;
import com.galnenia.iruna_alpha.Scene.CharacterSelectScene;
import com.galnenia.iruna_alpha.Scene.ExitCountdownScene;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.Scene.ServerSelectScene;
import com.galnenia.iruna_alpha.Scene.TitleScene;
import com.galnenia.iruna_alpha.Scene.WorldSelectScene;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.host.GameHost;
import com.galnenia.iruna_alpha.host.GameWebStandIn;
import com.galnenia.iruna_alpha.settings.GameSettings;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs before the field: start-up gate, title, world, server, resources, characters, migration list, prologue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PreFieldJobsTest {
	private static void play(List<String> lines) throws Exception {
		GameHost.play(lines, System.out);
	}

	private static SharedPreferences prefs() {
		return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
	}

	private static Class<?> scene() {
		return SceneManager.getInstance().currentScene.getClass();
	}

	/** Without external storage the gate shows its notice, whose exit button ends the app. */
	@Test
	public void withoutStorageTheOnlyWayOnIsExit() throws Exception {
		GameHost.storage = Environment.MEDIA_REMOVED;
		play(Arrays.asList("tap button_hit2", "wait 5"));
		assertTrue(ISFramework.getInstance().isFinishing());
	}

	/** The title finds the game in maintenance; the notice's button opens the web site and the app ends. */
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

	/** An account new to the web site is sent to sign up there (with the way back to the game) and the app ends. */
	@Test
	public void anAccountNewToTheSiteIsSentToSignUp() throws Exception {
		GameHost.calls.put("newcomer", () -> GameHost.web.unregistered = true);
		List<String> lines = start("# Title", "wait 30");
		lines.add(0, "call newcomer");
		play(lines);
		assertEquals(Integer.valueOf(0), GameHost.exitStatus);
		String page = shadowOf(ISFramework.getInstance()).getNextStartedActivity().getDataString();
		assertTrue(page, page.startsWith(GameHost.web.url() + "/register?platform_code=android&galnenia_id=G1&galnenia_token="));
		// The page's way back (its scheme) opens the game again.
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(page).getQueryParameter("scheme"))).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ISFramework.class.getName(), ISFramework.getInstance().getPackageManager().resolveActivity(back, 0).activityInfo.name);
	}

	/** With a cheat tool installed the title shows its notice and goes no further. */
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

	/** With the device transfer offered, the old device asks the site for a transfer code and shows it. */
	@Test
	public void theOldDeviceGetsATransferCode() throws Exception {
		play(transfer("click Pre term migration"));
		assertEquals(1, GameHost.web.migrationCodes.size());
		String code = GameHost.web.migrationCodes.keySet().iterator().next();
		assertEquals("G1", GameHost.web.migrationCodes.get(code));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(code + "\n"));
	}

	/** The new device enters a code the site issued to another device: the game servers of the three worlds take it over. */
	@Test
	public void theNewDeviceTakesOverWithTheCode() throws Exception {
		GameHost.calls.put("issued", () -> GameHost.web.migrationCodes.put("K7Q2M9X", "G9"));
		List<String> lines = transfer("click Run term migration", "click OK", "type 1 K7Q2M9X", "click OK", "wait 90");
		lines.add(0, "call issued");
		play(lines);
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("sendMigrationUseCode googleplay K7Q2M9X"));
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("sendMigrationComplete googleplay K7Q2M9X"));
		assertEquals(1000, prefs().getInt("PROGRESS_MIGRATION_KEY", 0));
	}

	/** A code not of 7 letters is asked again without a request; a code the site never issued is refused as not registered. */
	@Test
	public void aWrongTransferCodeIsRefused() throws Exception {
		play(transfer("click Run term migration", "click OK", "type 1 K7Q", "click OK", "click OK", "type 1 ZZZZ999", "click OK"));
		assertEquals("移行コードが無効です。登録されていません。(1)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.stream().noneMatch(r -> r.startsWith("sendMigrationUseCode")));
		assertEquals(0, prefs().getInt("PROGRESS_MIGRATION_KEY", 0));
	}

	/** The start with the server offering the device transfer (isTermMigration), on to the choice of old or new device, then more. */
	private static List<String> transfer(String... more) throws Exception {
		GameHost.calls.put("transfer", () -> GameWebStandIn.gameSettings.put("isTermMigration", "1"));
		List<String> lines = start("# World select", "click 次へ", "click Android,iPhone間で移行する", "click Next");
		lines.add(0, "call transfer");
		lines.addAll(Arrays.asList(more));
		return lines;
	}

	/** The prologue left to play to its end is recorded as seen (PROLOGUE). */
	@Test
	public void prologueWatchedToItsEndIsNotShownAgain() throws Exception {
		play(start("# Title", "wait 1700"));
		assertEquals(WorldSelectScene.class, scene());
		assertEquals(1, prefs().getInt("PROLOGUE", 0));
	}

	/** The second world, confirmed, lists the servers of its login server. */
	@Test
	public void pickTheSecondWorld() throws Exception {
		play(start("# World select", "tap button_hit1", "tap dialogbutton_hit0", "tap dialogbutton_hit0"));
		assertEquals(ServerSelectScene.class, scene());
		List<String> sent = LoginServer.requests;
		assertEquals(Arrays.asList("startConnectServer 127.0.0.1 10200 0", "serverList"), sent.subList(sent.size() - 2, sent.size()));
	}

	/** The resource server publishes new resources before the player picks a server: the check finds app.zip's info.dat
	 * changed, the download scene fetches the data zips of the new version, and the player comes back to that server's character select. */
	@Test
	public void newResourcesAreDownloadedBeforeCharacterSelect() throws Exception {
		GameHost.calls.put("publish", () -> GameHost.web.resourceVersion = 2);
		play(start("# Server select", "call publish", "touch 234 100", "wait 150"));
		assertTrue(ShadowToast.showedToast("Channel scene download latest resources"));
		assertEquals("VERSION=2", new String(NativeUnzip.getZipedFile("app.zip", "info.dat"), StandardCharsets.UTF_8).trim());
		assertEquals("2", NativeUnzip.getAppData("bin.zip", "VERSION"));
		assertEquals(CharacterSelectScene.class, scene());
	}

	/** Another player has the name on this server: the create is refused and the name is asked again. */
	@Test
	public void aTakenNameIsRefused() throws Exception {
		GameHost.calls.put("taken", () -> CharacterServer.add("G9", "127.0.0.1:10101", "Hero"));
		List<String> lines = start("# The login stamp card");   // the whole start, up to the field's stamp card
		lines.add(0, "call taken");
		play(lines);
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("createAvatar Hero 1 1 0 1 1 1 1 1 1"));
		// Refused: back to the name, still in character select.
		assertEquals(CharacterSelectScene.class, scene());
		assertEquals(7, ShadowNativeUImanager.layouts.get("/ui/character_create3.dat").frame);
	}

	/** A character of the account is deleted after its two confirmations and the minute between them. */
	@Test
	public void deleteACharacter() throws Exception {
		GameHost.calls.put("hero", () -> CharacterServer.add("G1", "127.0.0.1:10101", "Hero"));
		// Delete, then yes (a dialog button is pressed twice: once to pick it, once to confirm; the finger lifted
		// during the game's pause after "delete" is not seen, so the first tap only ends that touch), a minute's
		// wait, and yes again.
		List<String> lines = start("# Character select", "tap button2_hit", "tap dialogbutton_hit0", "tap dialogbutton_hit0",
				"tap dialogbutton_hit0", "wait 1850", "tap dialogbutton_hit0", "tap dialogbutton_hit0");
		lines.add(0, "call hero");
		play(lines);
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("deleteAvatar 1"));
		assertEquals(1, ShadowNativeUImanager.layouts.get("/ui/character_create3.dat").frame);
	}

	/** A character of the earlier game is listed on the second world, imported and enters the field. */
	@Test
	public void importACharacterOfTheEarlierGame() throws Exception {
		GameHost.calls.put("earlier", () -> CharacterServer.addEarlier("G1", "Olden", 35, 3));
		// The second world offers imports: its first server, then import, the character shown, import; keep its
		// name, put one of the server's points into STR, next, yes and yes: it comes over and enters the field.
		List<String> lines = start("# World select", "tap button_hit1", "tap dialogbutton_hit0", "tap dialogbutton_hit0",
				"touch 234 100", "wait 90", "tap import_hit", "tap import_hit", "tap s4_right_hit", "tap button2_hit", "tap yes_hit", "tap yes_hit", "wait 90");
		lines.add(0, "call earlier");
		play(lines);
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("requestMigrationCharacterStatus 900001"));
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("importMigrationCharacter Olden 2 1 1 1 1 1"));
		assertEquals(GameScene.class, scene());
	}

	/** A character of the account is selected and enters the field. */
	@Test
	public void selectACharacterAndEnter() throws Exception {
		GameHost.calls.put("hero", () -> CharacterServer.add("G1", "127.0.0.1:10101", "Hero"));
		List<String> lines = start("# Character select", "tap desc_hit", "wait 90");
		lines.add(0, "call hero");
		play(lines);
		assertEquals(GameScene.class, scene());
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("characterSelectRequest 1"));
	}

	/** The resource server publishes new map data with a wall where the character stands (64, 64): after the download the
	 * character enters the field on the nearest open cell. */
	@Test
	public void aCharacterStandingInAWallEntersBesideIt() throws Exception {
		GameHost.calls.put("walled in", () -> {
			CharacterServer.add("G1", "127.0.0.1:10101", "Hero");
			GameHost.web.walls.add(new int[] { 64, 64 });
			GameHost.web.resourceVersion = 3;   // a version no other test publishes: the device has no zips of it
		});
		try {
			play(start("# Server select", "call walled in", "touch 234 100", "wait 150", "tap desc_hit", "wait 90"));
			assertEquals(GameScene.class, scene());
			assertEquals(63.0F, PlayerAvatar.getInstance().getPosition().x, 0.01F);
		} finally {
			new java.io.File(AppConstants.externalDataDir, "normal/field_200.zip").delete();   // the next play fetches the plain map again
		}
	}

	/** A warp to an area whose field file can't be downloaded goes through the reconnect scene, which logs in again and returns to the field. */
	@Test
	public void aFailedAreaDownloadReconnects() throws Exception {
		GameHost.calls.put("cut", () -> {
			GameHost.web.failing = "field_1100.zip";
			MiscServer.gmWarp(1101, 3072, 3072);
		});
		play(start("\0", "call cut", "wait 90"));
		assertTrue(CharacterServer.requests.toString(), CharacterServer.requests.contains("characterSelectRequest 1"));
		assertEquals(GameScene.class, scene());
		assertTrue(SceneManager.getInstance().inputEnabled);   // the player can touch the field again
	}

	/** The player closes the sign-in dialog: the cancel notice shows, and its OK ends the app. */
	@Test
	public void closingTheSignInDialogEndsTheApp() throws Exception {
		GameHost.calls.put("close", () -> closeButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick());
		play(Arrays.asList("tap button_hit0", "call close", "click OK", "wait 5"));
		assertEquals(ExitCountdownScene.class, scene());
	}

	/** The alert messages shown during the play, in order. */
	private static List<String> alerts() {
		List<String> shown = new ArrayList<>();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)) shown.add(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()));
		}
		return shown;
	}

	/** Back at the start while signed in, the account menu changes the mail; the next login refuses the old mail and takes the new. */
	@Test
	public void changeTheMailAddressWhileSignedIn() throws Exception {
		play(start("# World select", "tap left_hit0", "click Account", "click Change mail address", "type 1 newbie@new.example",
				"type 2 newpass99", "click Send", "click OK", "type 1 newbie@example.com", "type 2 pass4567", "click Log in", "click OK",
				"type 1 newbie@new.example", "type 2 newpass99", "click Log in", "click OK", "wait 30"));
		List<String> alerts = alerts();
		assertEquals(Arrays.asList("The mail address was changed.", "Wrong mail address or password.", "Logged in."), alerts.subList(alerts.size() - 3, alerts.size()));
		assertEquals("newbie@new.example", AuthManager.getInstance().getSavedMailAddress());
		assertEquals(WorldSelectScene.class, scene());
	}

	/** Back at the start while signed in, log out: the sign-in menu shows again, and a new login goes on to the worlds. */
	@Test
	public void logOutThenSignInAgain() throws Exception {
		play(start("# World select", "tap left_hit0", "click Log out", "click Log in", "type 1 newbie@example.com", "type 2 pass4567",
				"click Log in", "click OK", "wait 30"));
		assertTrue(AuthManager.getInstance().isLoginInProgress());
		assertEquals(WorldSelectScene.class, scene());
	}

	/** Registering a mail already taken fails; the error's Q&A opens its page (the failed registration left the dialogs busy). */
	@Test
	public void theQandAOfARegisterErrorOpens() throws Exception {
		List<String> register = Arrays.asList("click Register", "type 1 newbie@example.com", "type 2 pass4567", "type 3 pass4567", "click Register");
		List<String> lines = new ArrayList<>(Arrays.asList("tap button_hit0"));
		lines.addAll(register);
		lines.add("click OK");
		lines.addAll(register);
		lines.addAll(Arrays.asList("click Q&A", "wait 5"));
		play(lines);
		WebView page = (WebView) webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals("http://portal.example/", shadowOf(page).getLastLoadedUrl());
	}

	private static View webView(View view) {
		if (view instanceof WebView) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The sign-in dialog's close button: the button without a label. */
	private static View closeButton(View view) {
		if (view instanceof Button && ((Button) view).getText().length() == 0) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = closeButton(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
