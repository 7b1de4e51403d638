/*
 * Java side of a native UI library that loads sprite animation (ssa) data, moves, scales and draws
 * its parts, and reports which parts are touched. Nearly all the work is done by synchronized
 * static native methods. The Java code adds three things: a cache of part rectangles, a reader for
 * raw resources, and the packing of TouchState into a flat array. That array is passed to
 * getTouchParts together with partPositions and partNames, and the code then reads partNames as
 * the result. The library loads in the static initializer, so the first use of the class loads it.
 */
package com.galnenia.iruna_alpha.Native;

import android.content.res.Resources;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.input.TouchState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class NativeUImanager {
    /**
     * Number of leading non-empty entries in partNames after the last completed updateTouchParts.
     */
    public static int partCount = 0;
    /**
     * Number of touch slots polled; partPositions and partNames hold 4 entries per slot, so 20 for
     * 5 slots.
     */
    public static int touchSlotCount;
    public static int[] partPositions;
    public static String[] partNames;
    /**
     * Keyed by ssaName and partName joined into one string; entries are added but never removed.
     */
    private static HashMap<String, Integer[]> positionCache;
    // Three entries per touch slot: action, x, y
    private static int[] touchState;
    /**
     * Set to 1 while updateTouchParts runs; a call that finds it at 1 returns 0 and changes
     * nothing.
     */
    private static int touchBusy;
    private static long touchEndTime = 0L;
    private static long touchStartTime = 0L;

    static {
        // The library must be loaded before any native method below can be called.
        System.loadLibrary("NativeUImanager");
        touchSlotCount = 5;
        // Three ints per slot for 5 slots: action code, x, y.
        touchState = new int[15];
        partPositions = new int[touchSlotCount * 4];
        partNames = new String[touchSlotCount * 4];
        touchBusy = 0;

        // All slots start as "no touch", so the first query sees no touches.
        for (int i = 0; i < touchSlotCount; ++i) {
            // 3 = no touch
            touchState[i * 3] = 3;
        }

        positionCache = new LinkedHashMap<>();
    }

    public NativeUImanager() {}

    public static synchronized native int AddBmpFile(String ssaName, String partName, String bmpPath);

    public static synchronized native int addAnimTime(String ssaName, float time);

    public static synchronized native int addBmpFromByte(String ssaName, String partName, byte[] data);

    public static synchronized native int animation(String ssaName, int animation);

    public static synchronized native int changePosition(String ssaName, String partName, int x, int y);

    public static synchronized native int changeScale(String ssaName, String partName, float scaleX, float scaleY);

    public static synchronized native int deleteBmpFile(String bmpName);

    public static synchronized native int deleteManager();

    public static synchronized native int deleteSsaFile(String ssaName);

    public static synchronized native int drawSsaA();

    public static synchronized native int drawSsaOne(String ssaName);

    /**
     * When GameConfig.cachePartPositions is 1, the first call for a key asks native code and later
     * calls reuse that answer even if the part has moved since. Any other value asks native code
     * on every call. A hit returns a new array copied from the cache; a miss stores a boxed copy,
     * so a caller editing the returned array never alters the cache. The native result must hold
     * at least 4 values.
     */
    public static synchronized int[] getCachedPartsPosition(String ssaName, String partName) {
        int[] position;
        if (GameConfig.cachePartPositions == 1) {
            String key = ssaName + partName;
            Integer[] cached = positionCache.get(key);
            if (cached != null) {
                position = new int[4];

                for (int i = 0; i < 4; ++i) {
                    position[i] = cached[i];
                }
            } else {
                position = getPartsPosition(ssaName, partName);
                Integer[] boxed = new Integer[4];

                for (int j = 0; j < 4; ++j) {
                    boxed[j] = position[j];
                }

                positionCache.put(key, boxed);
            }
        } else {
            position = getPartsPosition(ssaName, partName);
        }

        return position;
    }

    public static synchronized native int[] getPartsPosition(String ssaName, String partName);

    public static synchronized native int getTouchParts(String ssaName, int[] touches, int[] positions, String[] names);

    public static synchronized native int gotoFrame(String ssaName, int frame);

    public static synchronized native int init();

    public static synchronized native int loadSSaFromByte(String ssaName, String partsName, byte[] ssaData, byte[] partsData, float scale);

    public static synchronized native int loadSSaFromByteB(String ssaName, String partsName, byte[] ssaData, byte[] partsData, float scale);

    public static synchronized native int loadSsaFile(String ssaName, String partsName, String path, float scale);

    public static synchronized native int loadSsaFileB(String ssaName, String partsName, String path, float scale);

    /**
     * Reads the resource in 8 KB chunks. On a read error it reports the exception and returns
     * whatever was read so far, possibly an empty array, which is why callers check the length. An
     * unknown id makes openRawResource throw Resources.NotFoundException before any reading.
     */
    public static byte[] readRawResource(int resourceId) {
        final Resources res = ISFramework.getActivity().getApplicationContext().getResources();

        InputStream inputStream = res.openRawResource(resourceId);

        int bytesRead = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Read the byte[] from InputStream
        try {
            byte[] buf = new byte[8192];
            while ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, bytesRead);
            }
        } catch (IOException ioEx) {
            CrashReporter.reportException(ioEx);
        }
        byte[] b = out.toByteArray();

        // Close the InputStream
        try {
            inputStream.close();
        } catch (IOException ioEx) {
            CrashReporter.reportException(ioEx);
        }

        return b;
    }

    public static synchronized native int setPosition(String ssaName, int x, int y);

    public static synchronized native int setResolution(int width, int height, int screenWidth, int screenHeight);

    /**
     * Writes each slot's TouchState into touchState as an action code (0 down, 1 move, 2 up, 3
     * none) plus x and y, asks getTouchParts for the touched parts, then counts the names
     * returned. Returns that count, or 0 when a call is already marked busy.
     */
    public static synchronized int updateTouchParts(String ssaName) {
        int ret = 0;

        if (touchBusy != 1) {
            touchBusy = 1;
            int i = 0;

            while (true) {
                // Every slot has been written, so query native code once and count the parts it
                // reported.
                if (i >= touchSlotCount || i >= 15) {
                    getTouchParts(ssaName, touchState, partPositions, partNames);
                    partCount = 0;

                    // Counting stops at the first empty name or after touchSlotCount * 4 (20)
                    // entries; every entry before the first empty one is read with length(), so it
                    // must be non-null.
                    while (partCount < touchSlotCount * 4 && partNames[partCount].length() != 0) {
                        partCount++;
                    }

                    touchBusy = 0;
                    ret = partCount;
                    break;
                }

                switch (TouchState.getState(i)) {
                    case MOVE:
                        touchState[i * 3] = 1;
                        break;
                    case UP:
                        touchState[i * 3] = 2;
                        break;
                    case DOWN:
                        touchState[i * 3] = 0;
                        break;
                    case NON:
                        touchState[i * 3] = 3;
                }

                // The casts drop any fraction toward zero, e.g. 12.9 becomes 12.
                touchState[i * 3 + 1] = (int) TouchState.getX(i);
                touchState[i * 3 + 2] = (int) TouchState.getY(i);
                i++;
            }
        }

        return ret;
    }

    /**
     * drawSsaA runs first. The battery gauge is then updated before its ssa is drawn with
     * drawSsaOne, so the frame shows the new value, and the time is drawn last.
     */
    public static synchronized void drawFrame() {
        NativeUImanager.drawSsaA();
        ISFramework.BatteryReceiver.updateGauge();
        NativeUImanager.drawSsaOne(ISFramework.BatteryReceiver.ssaFileName);
        ISFramework.TimeReceiver.drawTime();
    }
}
