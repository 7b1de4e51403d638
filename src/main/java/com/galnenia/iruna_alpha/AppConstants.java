package com.galnenia.iruna_alpha;

import android.os.Environment;

import com.gloczus.iruna_th.R;

import java.io.File;

/**
 * Build constants and the paths of the downloaded game data. The data lives in the app's folder on
 * external storage; the files the game writes itself sit in the same folder.
 */
public final class AppConstants
{
    // Build constants: a release build for Android on the store.
    private static final int BUILD_TYPE = 0;
    private static final int PLATFORM_TYPE = 1;
    private static final int STORE_TYPE = 1;
    private static final int CHECK_VALUE = 0;

    private static final AppConstants instance = new AppConstants();

    public static boolean debugEnabled = false;
    public static boolean useBillingV3 = true;

    public static String externalDataDir;
    public static String dataDir;
    public static String assets;
    public static String bugReportPath;
    public static String objTmpPath;

    static
    {
        buildExternalDataDir();
    }

    private AppConstants()
    {
    }

    public static AppConstants getInstance()
    {
        return instance;
    }

    /** Sets every path from the external storage folder and creates the data folder. */
    public static void buildExternalDataDir()
    {
        externalDataDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
            + R.class.getPackage().getName();
        dataDir = externalDataDir;
        assets = externalDataDir;
        bugReportPath = externalDataDir + "/bugreport.txt";
        objTmpPath = externalDataDir + "/objtmp";
        new File(externalDataDir).mkdirs();
    }

    /** 1 in a debug build, else 0. */
    public static int getDebugMode()
    {
        return debugEnabled ? 1 : 0;
    }

    public static int getBuildType()
    {
        return BUILD_TYPE;
    }

    public static int getPlatformType()
    {
        return PLATFORM_TYPE;
    }

    public static int getStoreType()
    {
        return STORE_TYPE;
    }

    public static int getCheckValue()
    {
        return CHECK_VALUE;
    }

    public static int getZeroValue()
    {
        return 0;
    }

    public static int getFiveValue()
    {
        return 5;
    }

    public static byte getOneByte()
    {
        return 1;
    }
}
