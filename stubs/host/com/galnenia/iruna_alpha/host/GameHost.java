// The host, not part of the game: starts the game's Activity under Robolectric as Android does, runs
// the GL frames of its GameRenderer on this thread with a GL that draws nothing, and feeds it the
// lines of the input file named by -Dgame.input (format in the README), printing after each line the
// scene, the dialogs and messages shown and the requests the game server stand-in received.
//   mvn -q test -Dtest=GameHost -Dgame.input=FILE -Dsurefire.failIfNoSpecifiedTests=false
package com.galnenia.iruna_alpha.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.galnenia.auth.AuthServerStandIn;
import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.iruna_alpha.AuthTokenManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.GameDatabase;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.ShadowNativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.ScreenshotMenu;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.Scene.BlankScene2;
import com.galnenia.iruna_alpha.Scene.CharacterSelectScene;
import com.galnenia.iruna_alpha.settings.GameSettings;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GameHost {
	private static final String[] SERVERS = {"Login", "Character", "Field", "Item", "Shop", "Social", "Island", "Misc"};
	private static int lastId;
	private static long clockEnd;
	/** The device's external storage state the next play starts with (a test may take the card out). */
	public static String storage = Environment.MEDIA_MOUNTED;
	/** The game's web site and resource server of the play running (a test's "call" line may change its answers). */
	public static GameWebStandIn web;
	/** The sign-in server of the play running (a test's "call" line may end its sessions). */
	public static AuthServerStandIn signIn;
	/** What an input line "call NAME" runs: a test's change to the server stand-ins in the middle of a play. */
	public static final Map<String, Runnable> calls = new HashMap<>();
	/** The status the game ended its process with (System.exit), which ends the play; null while it runs. */
	public static Integer exitStatus;

	private PrintStream out = System.out;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GameHost.class.getClassLoader(), new Class<?>[] {GL11.class}, GameHost::gl);
	private final Map<String, Integer> logged = new HashMap<>();
	private int dialogs, toasts;
	private String shown = "";
	private EditText typed;
	private MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();   // the first finger's last place

	@Test
	public void run() throws Exception {
		play(Files.readAllLines(Paths.get(System.getProperty("game.input"))), System.out);
	}

	/** Starts the game and plays the lines; each runs 30 frames (a second) after it, down, move and up 3. */
	public static void play(List<String> lines, PrintStream out) throws IOException, ReflectiveOperationException {
		GameHost host = new GameHost();
		host.out = out;
		host.start(lines);
	}

	private void start(List<String> lines) throws IOException, ReflectiveOperationException {
		// A later play in this JVM starts as a fresh launch: the clock goes on from the last play (Robolectric
		// sets it back; the game's frame timers would sleep out the difference), the stand-ins start empty.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, clockEnd - SystemClock.uptimeMillis())));
		for (String server : SERVERS) Class.forName("com.galnenia.iruna_alpha.Native." + server + "Server").getMethod("reset").invoke(null);
		GameDatabase.reset();
		com.galnenia.iruna_alpha.Menu.BlacklistMenu.reloadEntries();   // the client's copy of the blacklist, from the emptied server
		// and of the player's chat group, party and friends, which it has none of (it sends them on a change only)
		com.galnenia.iruna_alpha.skill.PlayerData.getInstance().getGroupChat().reset();
		com.galnenia.iruna_alpha.skill.PlayerData.getInstance().getParty().clear();
		com.galnenia.iruna_alpha.skill.PlayerData.getInstance().getFriends().clear();
		com.galnenia.iruna_alpha.Native.NativeConnection.setChangeCount(0);   // on the field, as at launch
		ShadowNativeUImanager.layouts.clear();
		// The device: storage (mounted unless a test took it out), the runtime's http agent, the sign-in server and the game's web and resource server (local stand-ins).
		ShadowEnvironment.setExternalStorageState(storage);
		System.setProperty("http.agent", "Dalvik/2.1.0");
		signIn = new AuthServerStandIn();
		System.setProperty("galnenia.auth.server", signIn.url());
		SceneManager.getInstance().currentScene = new BlankScene2();   // none to unload (the last play may have failed in one)
		// The sign-in library's singleton outlives a test in this JVM: a new one reads this run's setting.
		setStatic(GalneniaAuthManager.class, "instance", null);
		setStatic(AuthTokenManager.class, "controller", null);   // the sign-in dialogs of the last Activity
		setStatic(CharacterSelectScene.class, "characterSlots", -1);   // -1 until this server's avatar catalog comes
		setStatic(GameSettings.class, "updateCheckEnabled", true);   // turned off by a logout countdown of the last play
		setStatic(StringUtil.class, "editText", null);   // views the game builds once into the last Activity
		setStatic(ScreenshotMenu.class, "menuLayout", null);
		setStatic(TouchState.class, "pressed", new boolean[15]);   // a finger the last play left down (its scene took no UP)
		setStatic(TouchState.class, "prevPressed", new boolean[15]);
		web = new GameWebStandIn();
		System.setProperty("game.web.server", web.url() + "/");
		System.setProperty("game.resource.server", web.hostPort());
		System.setProperty("game.migration.server", web.url() + "/");
		// The game's settings singleton reads these once, when made: a later play makes it anew.
		Constructor<GameSettings> settings = GameSettings.class.getDeclaredConstructor();
		settings.setAccessible(true);
		setStatic(GameSettings.class, "instance", settings.newInstance());
		// The island's objects, made once with the placement buttons' layout (which the last play's layouts took along).
		Constructor<com.galnenia.iruna_alpha.island.IslandManager2> island = com.galnenia.iruna_alpha.island.IslandManager2.class.getDeclaredConstructor();
		island.setAccessible(true);
		setStatic(com.galnenia.iruna_alpha.island.IslandManager2.class, "instance", island.newInstance());
		// The islands of the last play's slots (the one made current by an island added to a slot), which a fresh launch has not loaded.
		Constructor<com.galnenia.iruna_alpha.island.IslandManager> islands = com.galnenia.iruna_alpha.island.IslandManager.class.getDeclaredConstructor();
		islands.setAccessible(true);
		setStatic(com.galnenia.iruna_alpha.island.IslandManager.class, "instance", islands.newInstance());
		// The planters' plots and the harvest the last play's island read (its own clear; a session start reloads them).
		com.galnenia.iruna_alpha.cultivation.CultivationManager.getInstance().clear();
		// The island camera, whose view a stall screen left open keeps fixed.
		Constructor<com.galnenia.iruna_alpha.island.CameraController> camera = com.galnenia.iruna_alpha.island.CameraController.class.getDeclaredConstructor(byte.class);
		camera.setAccessible(true);
		setStatic(com.galnenia.iruna_alpha.island.IslandStore.class, "primaryStore", camera.newInstance((byte) 0));
		// The fixed phrases, which the phrase menu reads from the storage once a process (made when the game first asks for it):
		// after a last play (whose Activity it reads), made anew from this play's storage.
		if (ISFramework.getInstance() != null) {
			Constructor<com.galnenia.iruna_alpha.Menu.FixedPhraseMenu> phrases = com.galnenia.iruna_alpha.Menu.FixedPhraseMenu.class.getDeclaredConstructor();
			phrases.setAccessible(true);
			setStatic(com.galnenia.iruna_alpha.Menu.FixedPhraseMenu.class, "instance", phrases.newInstance());
		}
		// The chat's last message and its repeats (a fourth time in a row is not sent), which a fresh process starts without.
		setStatic(com.galnenia.iruna_alpha.Native.NativeConnection.class, "lastMessage", "");
		setStatic(com.galnenia.iruna_alpha.Native.NativeConnection.class, "chatRepeatCount", 0);
		// The field camera, whose zoom and turn the last play's pinch and drag moved.
		Constructor<com.galnenia.iruna_alpha.effect.Camera> fieldCamera = com.galnenia.iruna_alpha.effect.Camera.class.getDeclaredConstructor(byte.class);
		fieldCamera.setAccessible(true);
		setStatic(com.galnenia.iruna_alpha.effect.CameraHolder.class, "primaryCamera", fieldCamera.newInstance((byte) 0));
		// The game may end its process (System.exit): the play ends there, and this JVM goes on.
		exitStatus = null;
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission perm) {}
			@Override public void checkPermission(java.security.Permission perm, Object context) {}
			@Override public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("the game ended its process: " + status);
			}
		});
		try {
			run(lines);
		} catch (RuntimeException e) {
			if (exitStatus == null) throw e;
		} finally {
			System.setSecurityManager(before);
			clockEnd = SystemClock.uptimeMillis();
			storage = Environment.MEDIA_MOUNTED;
			GameWebStandIn.reset();
			signIn.stop();
			web.stop();
		}
	}

	/** Sets a static of the game to the value a fresh launch has. */
	private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void run(List<String> lines) {
		ShadowGameSurfaceView.events.clear();
		Robolectric.buildActivity(ISFramework.class).setup();
		ShadowGameSurfaceView.renderer.onSurfaceCreated(gl, null);
		ShadowGameSurfaceView.renderer.onSurfaceChanged(gl, 480, 320);
		frames(30);
		report("start");
		for (String line : lines) {
			String[] w = line.trim().split("\\s+", 2);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			String arg = w.length > 1 ? w[1] : "";
			int frames = 30;
			try {
				switch (w[0]) {
					case "touch": tap(num(arg, 0), num(arg, 1)); break;
					case "tap": until(() -> found(arg) != null); int[] r = part(arg); tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2); break;
					case "down": touch(MotionEvent.ACTION_DOWN, num(arg, 0), num(arg, 1)); frames = 3; break;
					case "move": touch(MotionEvent.ACTION_MOVE, num(arg, 0), num(arg, 1)); frames = 3; break;
					case "up": touch(MotionEvent.ACTION_UP, num(arg, 0), num(arg, 1)); frames = 3; break;
					case "down2": second(MotionEvent.ACTION_POINTER_DOWN, num(arg, 0), num(arg, 1)); frames = 3; break;
					case "move2": second(MotionEvent.ACTION_MOVE, num(arg, 0), num(arg, 1)); frames = 3; break;
					case "up2": second(MotionEvent.ACTION_POINTER_UP, num(arg, 0), num(arg, 1)); frames = 3; break;
					case "key": key(arg.matches("\\d+") ? Integer.parseInt(arg) : KeyEvent.keyCodeFromString("KEYCODE_" + arg)); break;
					case "type": type(arg); break;
					case "done": typed.onEditorAction(EditorInfo.IME_ACTION_DONE); break;
					case "click": click(arg); break;
					case "link": link(arg); break;
					case "wait": frames = Integer.parseInt(arg); break;
					case "call": calls.get(arg).run(); break;
					default: throw new IllegalArgumentException("no such input: " + line);
				}
				frames(frames);
			} finally {
				report(line.trim());   // also when the game fails in this step
			}
		}
	}

	private static int num(String arg, int i) {
		return Integer.parseInt(arg.split("\\s+")[i]);
	}

	/** Runs frames as the GL thread does (the queued events, then a frame), each 33 ms of the clock and 5 ms of real time for the game's own threads. */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			while (!ShadowGameSurfaceView.events.isEmpty()) ShadowGameSurfaceView.events.remove(0).run();
			ShadowNativeUImanager.frame++;
			ShadowGameSurfaceView.renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			ISFramework.sleep(5);
		}
	}

	/** Prints the line played and what changed: scene and layouts, dialogs, messages, server requests. */
	private void report(String line) {
		out.println("> " + line);
		String now = SceneManager.getInstance().currentScene.getClass().getSimpleName() + " " + layouts();
		if (!now.equals(shown)) out.println("  scene: " + (shown = now));
		List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
		for (; dialogs < shownDialogs.size(); dialogs++) {
			out.println("  dialog: " + texts(shownDialogs.get(dialogs).getWindow().getDecorView(), new ArrayList<>()));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("  message: " + ShadowToast.getTextOfLatestToast());
		}
		for (String server : SERVERS) {
			try {
				List<?> log = new ArrayList<>((Collection<?>) Class.forName("com.galnenia.iruna_alpha.Native." + server + "Server").getField("requests").get(null));
				for (Object request : log.subList(logged.getOrDefault(server, 0), log.size())) out.println("  request: " + request);
				logged.put(server, log.size());
			} catch (ReflectiveOperationException | ClassCastException e) {
				// this server keeps no log of requests
			}
		}
	}

	/** The layouts loaded, with their frames. */
	private static String layouts() {
		List<String> names = new ArrayList<>();
		ShadowNativeUImanager.layouts.forEach((name, layout) -> names.add(name + "@" + layout.frame));
		return names.toString();
	}

	/** The screen rectangle of the named part in the last loaded layout that has it. */
	private static int[] part(String name) {
		int[] found = found(name);
		if (found == null) throw new IllegalArgumentException("no part " + name + " in " + layouts());
		return found;
	}

	/** The part in the last loaded layout holding it, one whose touches the game read in the last frame it read any first. */
	private static int[] found(String name) {
		int[] found = null;
		boolean foundRead = false;
		int last = ShadowNativeUImanager.read.values().stream().max(Integer::compare).orElse(-1);
		for (String layout : ShadowNativeUImanager.layouts.keySet()) {
			int[] r = NativeUImanager.getPartsPosition(layout, name);
			boolean read = ShadowNativeUImanager.read.getOrDefault(layout, -2) == last;
			if ((r[2] > r[0] || r[3] > r[1]) && (read || !foundRead)) {
				found = r;
				foundRead = read;
			}
		}
		return found;
	}

	/** A finger held 100 ms. */
	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		first = new MotionEvent.PointerCoords();
		first.x = x;
		first.y = y;
		ISFramework.getRootLayout().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** One event of a second finger (pointer 1), the first held where its last event left it. */
	private void second(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = x;
		at.y = y;
		int masked = action == MotionEvent.ACTION_MOVE ? action : action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		ISFramework.getRootLayout().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, masked, 2, ids,
				new MotionEvent.PointerCoords[] {first, at}, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void key(int code) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(action, code);
			Dialog dialog = topDialog();
			if (dialog != null) dialog.dispatchKeyEvent(event); else ISFramework.getInstance().dispatchKeyEvent(event);
		}
	}

	/** Types the text into the n-th text field shown (from 1, top to bottom). */
	private void type(String arg) {
		String[] w = arg.split(" ", 2);
		int n = Integer.parseInt(w[0]);
		until(() -> shownFields().size() >= n);
		typed = shownFields().get(n - 1);
		typed.requestFocus();
		typed.setText(w.length > 1 ? w[1] : "");
	}

	private static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	private static View window() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : ISFramework.getInstance().getWindow().getDecorView();
	}

	private static void fields(View view, List<EditText> found) {
		if (view instanceof EditText && view.isShown()) found.add((EditText) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
	}

	private static List<EditText> shownFields() {
		List<EditText> found = new ArrayList<>();
		fields(window(), found);
		return found;
	}

	/** Clicks the view shown with this text or description. */
	private void click(String text) {
		if (!until(() -> clicked(window(), text))) throw new IllegalArgumentException("nothing shows " + text);
	}

	/** Follows the link showing this text on the web page shown: the page's WebViewClient gets the link's URL, as a tap on the link gives it. */
	private void link(String text) {
		String[] url = new String[1];
		if (!until(() -> (url[0] = linkShown(text)) != null)) throw new IllegalArgumentException("no link shows " + text);
		WebView page = webView(window());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url[0]);
	}

	/** The URL of the link showing this text on the page the web view shown loaded last (read from its server), or null. */
	private static String linkShown(String text) {
		WebView page = webView(window());
		String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
		if (url == null) return null;
		try (InputStream in = new URL(url).openStream()) {
			Matcher link = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			while (link.find()) if (link.group(2).equals(text)) return link.group(1);
		} catch (IOException e) {
			// the page is not served (yet)
		}
		return null;
	}

	/** The web view shown in this view, or null. */
	public static WebView webView(View view) {
		if (view instanceof WebView && view.isShown()) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Runs frames until the game shows what a line needs (a dialog, layout or field still on its way), at most 300. */
	private boolean until(BooleanSupplier shown) {
		for (int i = 0; i < 300; i++) {
			if (shown.getAsBoolean()) return true;
			frames(1);
		}
		return shown.getAsBoolean();
	}

	private static boolean clicked(View view, String text) {
		if (view.isShown() && (view instanceof TextView && text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(view.getContentDescription())))) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clicked(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	private static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/** The GL: draws nothing; glGen* hand out fresh ids; the matrices set are kept (GlMatrices); everything else answers its default. */
	private static Object gl(Object proxy, Method method, Object[] args) {
		GlMatrices.call(method.getName(), args);
		if (method.getName().startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
			for (int i = 0; i < (int) args[0]; i++) ((int[]) args[1])[(int) args[2] + i] = ++lastId;
		}
		Class<?> type = method.getReturnType();
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
