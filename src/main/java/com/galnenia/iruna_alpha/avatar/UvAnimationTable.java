/*
 * Loads a table of UV animation frame lists from the avatar index archive and serves them by
 * integer key. load takes one entry out of the zip, decodes it through NativeConnection, reads a
 * line count, and then reads that many comma-separated lines, storing each line's trailing numbers
 * under its first number. getFrames returns null for any key that was never loaded, so load must
 * run before lookups return data. The table is a lazily created singleton.
 */
package com.galnenia.iruna_alpha.avatar;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public final class UvAnimationTable {

    private static UvAnimationTable instance = null;
    private SparseArray<ArrayList<Integer>> frameTable;

    private UvAnimationTable() {
        frameTable = new SparseArray<>();
    }

    public static UvAnimationTable getInstance() {
        if (instance == null) {
            instance = new UvAnimationTable();
        }

        return instance;
    }

    public final ArrayList<Integer> getFrames(int index) {
        return frameTable.get(index);
    }

    // Each line is "key,frame,frame,..."
    public final void load() {
        try {
            byte[] zipEntry = NativeUnzip.getZipedFile("avatar/avatar_index.zip", "uvAnimation.bin");

            // An empty entry means there is nothing to load, and the table stays as it was.
            if (zipEntry.length == 0) {
                AppConstants.getZeroValue();
                return;
            }

            byte[] binData = NativeConnection.readBin(zipEntry);
            ByteArrayInputStream stream = new ByteArrayInputStream(binData);
            DataInputStream dataIn = new DataInputStream(stream);

            int count = NativeConnection.readIntValue(dataIn);

            for (int i = 0; i < count; i++) {
                String line = NativeConnection.readString(dataIn);
                // Carriage returns are stripped so that CRLF lines still parse. For example,
                // "12,3,4\r" becomes key 12 with frames [3, 4] instead of failing on "4\r".
                line = line.replaceAll("\r", "");

                String[] parts = line.split(",");
                int key = Integer.valueOf(parts[0]);
                ArrayList<Integer> values = new ArrayList<>();

                for (int j = 1; j < parts.length; j++) {
                    int value = Integer.parseInt(parts[j]);
                    values.add(Integer.valueOf(value));
                }

                // SparseArray.append falls back to a replacing put when the key is not above all
                // existing keys, so a repeated key keeps the list from its last line.
                frameTable.append(key, values);
            }

            dataIn.close();
            stream.close();
        } catch (Exception e) {
            AppConstants.getZeroValue();
        }
    }
}
