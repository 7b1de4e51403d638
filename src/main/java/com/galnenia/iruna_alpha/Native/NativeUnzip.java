/*
 * Native zip and app-data helpers from the "unzip" library, which loads when the class
 * initializes. The helpers cover version checks, entry listing and reading, key lookup and a root
 * path. Only getZipedFile is synchronized.
 */
package com.galnenia.iruna_alpha.Native;

public class NativeUnzip {
    
    public static native int checkAppVersionWithName(String path, String name);
    
    public static native String[] checkZipVersion(final String[] paths);

    public static native boolean checkZipedFile(final String zipPath, final String fileName);
    
    public static native String getAppData(String path, String key);
    
    public static native byte[] getZipFilesName(final String zipPath);
    
    public static synchronized native byte[] getZipedFile(final String zipPath, final String fileName);

    public static native void setRootPath(String rootPath);
    
    static {
        System.loadLibrary("unzip");
    }
}
