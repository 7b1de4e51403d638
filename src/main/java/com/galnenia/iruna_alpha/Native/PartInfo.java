/*
 * Plain holder for label, path, start and length; the byte argument is ignored.
 */
package com.galnenia.iruna_alpha.Native;

final class PartInfo {
    public String label;
    public int length;
    public String path;
    public int start;

    PartInfo() {
    }

    PartInfo(byte marker) {
        this();
    }
}
