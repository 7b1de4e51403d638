package com.galnenia.iruna_alpha.field;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

/**
 * One field area and the files it is built from. Areas of one hundred share a field zip,
 * /normal/field_<group>.zip; an area also needs its map info zip and the zip of its BGM, whose id
 * bgm/index.zip lists per area as "areaId=bgm,bgm,...".
 */
public abstract class FieldArea {
    private static String[] lastZipNames = new String[0];
    public int areaId;
    protected int nearPlane;
    protected int farPlane;
    private int level = -1;

    protected FieldArea(int areaId) {
        this.areaId = areaId;
    }

    static String fieldZipName(int areaId) {
        return "/normal/field_" + (areaId - areaId % 100) + ".zip";
    }

    /** The first BGM listed for the area in bgm/index.zip, or -1. */
    public static int findArea(int areaId) {
        byte[] index = NativeUnzip.getZipedFile("bgm/index.zip", "index.dat");
        if (index != null) {
            for (String line : new String(index).split(System.getProperty("line.separator"))) {
                String[] pair = line.split("=");
                if (pair.length == 2 && pair[0].trim().equals(String.valueOf(areaId))) {
                    return Integer.parseInt(pair[1].split("\r")[0].replaceAll(" ", "").split(",")[0]);
                }
            }
        }
        return -1;
    }

    /** The zips the area needs on disk; getOutdatedFiles pairs with the last call. */
    public static String[] getZipNames(int areaId) {
        lastZipNames = new String[] {fieldZipName(areaId), "/mapinfo/map" + areaId + ".zip", "/bgm/" + findArea(areaId) + ".zip"};
        return lastZipNames.clone();
    }

    /**
     * Takes checkZipVersion's answer for the last getZipNames: each name with a non-null version
     * must be fetched, every other entry is null.
     */
    public static String[] getOutdatedFiles(String[] versions) {
        String[] outdated = new String[versions.length];
        for (int i = 0; i < versions.length && i < lastZipNames.length; i++) {
            outdated[i] = versions[i] != null ? lastZipNames[i] : null;
        }
        return outdated;
    }

    /** The level written after the first "/" of the area's map name, 0 when there is none. */
    public final int getLevel() {
        if (level < 0) {
            level = 0;
            String[] parts = NativeConnection.getAreaName(areaId).split("/");
            if (parts.length > 1) {
                try {
                    level = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    level = 0;
                }
            }
        }
        return level;
    }

    public final void setViewSize(int nearPlane, int farPlane) {
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
    }

    /** Builds the area's maps and models into the manager; tile picks the height map tile. */
    public abstract void load(FieldMapManager manager, int tile);

    public void release() {
        level = -1;
    }
}
