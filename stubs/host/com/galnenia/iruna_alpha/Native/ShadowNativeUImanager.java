// Stand-in, not the real thing: the game's native UI layout engine (libNativeUImanager), which reads
// and draws the .ssa layout data, is not part of this project. This Robolectric shadow draws nothing.
// It does not read the engine's layout format: it takes the parts of a layout from the plain text
// file of the same name in the app's assets (e.g. assets/ui/first_check.dat for "/ui/first_check.dat"),
// one part a line, "name left top right bottom" in the 480x320 layout units ('#' starts a comment; a name may hold spaces).
// A layout without that file has no parts. It keeps the moves, scales and frames the game asks for,
// answers where a part is, in screen pixels, and reports the touches that fall on parts.
package com.galnenia.iruna_alpha.Native;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUImanager.class)
public class ShadowNativeUImanager {
	private static final String[] EVENTS = {"DOWN", "MOVE", "UP"};

	/** A loaded layout: its parts (left, top, width, height, scale x, scale y), its offset and frame. */
	public static final class Layout {
		final Map<String, float[]> parts = new LinkedHashMap<>();
		int x, y;
		public int frame;
	}

	public static final Map<String, Layout> layouts = new LinkedHashMap<>();
	/** The host's frame count, and the frame in which each layout's touches were last read. */
	public static int frame;
	public static final Map<String, Integer> read = new java.util.HashMap<>();
	private static float scaleX = 1, scaleY = 1;

	static void load(String ssaName) {
		Layout layout = new Layout();
		String asset = ssaName.startsWith("/") ? ssaName.substring(1) : ssaName;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open(asset), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
				if (f.length >= 5) {
					int n = f.length - 4;   // the name's words, e.g. "hittest 1"
					float left = Float.parseFloat(f[n]), top = Float.parseFloat(f[n + 1]);
					layout.parts.put(String.join(" ", java.util.Arrays.copyOf(f, n)), new float[] {left, top, Float.parseFloat(f[n + 2]) - left, Float.parseFloat(f[n + 3]) - top, 1, 1});
				}
			}
		} catch (IOException e) {
			// no such layout file: a layout without parts
		}
		layouts.put(ssaName, layout);
	}

	private static float[] part(String ssaName, String partName) {
		Layout layout = layouts.get(ssaName);
		if (layout == null) return null;
		return layout.parts.computeIfAbsent(partName, k -> new float[] {0, 0, 0, 0, 1, 1});
	}

	/** left, top, right, bottom of the part on screen. */
	static int[] rect(Layout layout, float[] p) {
		float left = p[0] + layout.x, top = p[1] + layout.y;
		return new int[] {(int) (left * scaleX), (int) (top * scaleY),
				(int) ((left + p[2] * p[4]) * scaleX), (int) ((top + p[3] * p[5]) * scaleY)};
	}

	@Implementation protected static int init() { layouts.clear(); read.clear(); return 1; }
	@Implementation protected static int deleteManager() { layouts.clear(); return 1; }

	@Implementation protected static int setResolution(int width, int height, int screenWidth, int screenHeight) {
		scaleX = (float) screenWidth / width;
		scaleY = (float) screenHeight / height;
		return 1;
	}

	@Implementation protected static int loadSsaFile(String root, String ssaName, String partsName, float scale) { load(ssaName); return 1; }
	@Implementation protected static int loadSsaFileB(String root, String ssaName, String partsName, float scale) { load(ssaName); return 1; }
	@Implementation protected static int loadSSaFromByte(String ssaName, String partsName, byte[] ssaData, byte[] partsData, float scale) { load(ssaName); return 1; }
	@Implementation protected static int loadSSaFromByteB(String ssaName, String partsName, byte[] ssaData, byte[] partsData, float scale) { load(ssaName); return 1; }
	@Implementation protected static int deleteSsaFile(String ssaName) { return layouts.remove(ssaName) != null ? 1 : 0; }

	// Images of the parts: drawn by the engine only, nothing reads them back.
	@Implementation protected static int AddBmpFile(String root, String ssaName, String bmpPath) { return 1; }
	@Implementation protected static int addBmpFromByte(String ssaName, String partName, byte[] data) { return 1; }
	@Implementation protected static int deleteBmpFile(String bmpName) { return 1; }
	@Implementation protected static int drawSsaA() { return 1; }
	@Implementation protected static int drawSsaOne(String ssaName) { return 1; }
	@Implementation protected static int addAnimTime(String ssaName, float time) { return 1; }
	@Implementation protected static int animation(String ssaName, int animation) { return 1; }

	@Implementation protected static int gotoFrame(String ssaName, int frame) {
		Layout layout = layouts.get(ssaName);
		if (layout != null) layout.frame = frame;
		return 1;
	}

	@Implementation protected static int setPosition(String ssaName, int x, int y) {
		Layout layout = layouts.get(ssaName);
		if (layout != null) {
			layout.x = x;
			layout.y = y;
		}
		return 1;
	}

	@Implementation protected static int changePosition(String ssaName, String partName, int x, int y) {
		float[] p = part(ssaName, partName);
		if (p != null) {
			p[0] = x;
			p[1] = y;
		}
		return 1;
	}

	@Implementation protected static int changeScale(String ssaName, String partName, float scaleX, float scaleY) {
		float[] p = part(ssaName, partName);
		if (p != null) {
			p[4] = scaleX;
			p[5] = scaleY;
		}
		return 1;
	}

	/** left, top, right, bottom in screen pixels; all 0 for a part the layout does not have. */
	@Implementation protected static int[] getPartsPosition(String ssaName, String partName) {
		Layout layout = layouts.get(ssaName);
		float[] p = layout == null ? null : layout.parts.get(partName);
		return p == null ? new int[4] : rect(layout, p);
	}

	/**
	 * touches holds action (0 down, 1 move, 2 up, 3 none), x, y for each finger. For every part under a
	 * finger, names gets the part's name and the event ("DOWN", "MOVE", "UP") and positions the x and y;
	 * the rest of names is "". Returns the number of entries filled.
	 */
	@Implementation protected static int getTouchParts(String ssaName, int[] touches, int[] positions, String[] names) {
		Layout layout = layouts.get(ssaName);
		read.put(ssaName, frame);
		int n = 0;
		for (int t = 0; t + 2 < touches.length && layout != null; t += 3) {
			if (touches[t] < 0 || touches[t] > 2) continue;
			for (Map.Entry<String, float[]> e : layout.parts.entrySet()) {
				int[] r = rect(layout, e.getValue());
				if (n + 1 < names.length && touches[t + 1] >= r[0] && touches[t + 1] <= r[2] && touches[t + 2] >= r[1] && touches[t + 2] <= r[3]) {
					names[n] = e.getKey();
					names[n + 1] = EVENTS[touches[t]];
					positions[n] = touches[t + 1];
					positions[n + 1] = touches[t + 2];
					n += 2;
				}
			}
		}
		for (int i = n; i < names.length; i++) names[i] = "";
		return n;
	}
}
