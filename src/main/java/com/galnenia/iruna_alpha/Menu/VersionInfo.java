/*
 * getInstance builds the one instance on its first call and the constructor does the lookup, so
 * every later call reuses the stored code.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.pm.PackageInfo;

import com.galnenia.iruna_alpha.ISFramework;

// The installed client's version code, read once from the package manager.
public final class VersionInfo {
    private static VersionInfo instance;
    private int versionCode;

    private VersionInfo() {
        try {
            PackageInfo info = ISFramework.getActivity().getPackageManager().getPackageInfo(ISFramework.getActivity().getPackageName(), 0);
            this.versionCode = info.versionCode;
        } catch (Exception ex) {
            // Any failure in the lookup leaves the code at 0, which callers then get instead of an
            // exception.
            this.versionCode = 0;
        }
    }

    public static VersionInfo getInstance() {
        if (instance == null) {
            instance = new VersionInfo();
        }
        return instance;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }
}
