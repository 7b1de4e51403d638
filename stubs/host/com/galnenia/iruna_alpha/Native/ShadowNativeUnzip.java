// Stand-in, not the real thing: the game's native zip reader (libunzip) is not part of this project.
// This Robolectric shadow reads the zips the game names with java.util.zip, under the game's data
// folder (AppConstants.externalDataDir, where the downloads go).
// A zip that is missing there, or of another version than app.zip's info.dat names, is one still to download.
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.AppConstants;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUnzip.class)
public class ShadowNativeUnzip {
	static File file(String zipPath) {
		String root = AppConstants.externalDataDir;
		return zipPath.startsWith(root) ? new File(zipPath) : new File(root, zipPath);
	}

	/** The entry's bytes; empty when the zip or the entry is missing. */
	static byte[] read(String zipPath, String fileName) {
		try (ZipFile zip = new ZipFile(file(zipPath))) {
			ZipEntry entry = zip.getEntry(fileName);
			return entry == null ? new byte[0] : zip.getInputStream(entry).readAllBytes();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** "KEY=VALUE" lines of the zip's comment. */
	static String appData(String zipPath, String key) {
		try (ZipFile zip = new ZipFile(file(zipPath))) {
			for (String line : String.valueOf(zip.getComment()).split("\n")) {
				if (line.startsWith(key + "=")) return line.substring(key.length() + 1).trim();
			}
		} catch (IOException e) {
			// no zip, no data
		}
		return null;
	}

	@Implementation protected static byte[] getZipedFile(String zipPath, String fileName) { return read(zipPath, fileName); }

	@Implementation protected static boolean checkZipedFile(String zipPath, String fileName) {
		try (ZipFile zip = new ZipFile(file(zipPath))) {
			return zip.getEntry(fileName) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** The entry names: an int count, then each name as a string. */
	@Implementation protected static byte[] getZipFilesName(String zipPath) {
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(file(zipPath))) {
			for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
		} catch (IOException e) {
			// a missing zip lists nothing
		}
		Packet p = new Packet().i(names.size());
		for (String name : names) p.str(name);
		return p.bytes();
	}

	/** The resources' version that app.zip's info.dat names ("VERSION=n"); "" while app.zip is not fetched. */
	static String version() {
		return new String(read("app.zip", "info.dat"), java.nio.charset.StandardCharsets.UTF_8).trim();
	}

	/** A zip still to fetch: missing, or (once app.zip's info.dat names the resources' version) not of that version (its VERSION). */
	static boolean outdated(String version, String zipPath) {
		return !file(zipPath).isFile() || version.startsWith("VERSION=") && !version.equals("VERSION=" + appData(zipPath, "VERSION"));
	}

	/** For each path, the path again while its zip is still to be fetched, else null. */
	@Implementation protected static String[] checkZipVersion(String[] paths) {
		String[] outdated = new String[paths.length];
		String version = version();
		for (int i = 0; i < paths.length; i++) {
			outdated[i] = paths[i] != null && outdated(version, paths[i]) ? paths[i] : null;
		}
		return outdated;
	}

	@Implementation protected static String getAppData(String path, String key) { return appData(path, key); }
}
