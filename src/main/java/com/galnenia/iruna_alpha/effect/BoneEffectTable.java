/*
 * Loads effect definitions from a zipped binary table and answers lookups by effect ID through one
 * lazily created instance. loadEffects must run before getEffectPairs returns anything. Each
 * record is a comma-separated line: an effect ID, then pairs of a bone name and an effect number,
 * and each bone name becomes its index in boneNames. Lookups for an ID that was never loaded, or
 * asked for after a failed load, return null.
 */
package com.galnenia.iruna_alpha.effect;

import android.util.Pair;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public final class BoneEffectTable {
    // Singleton instance
    private static BoneEffectTable instance = null;

    // Bone names used to build effect definitions
    public static final String[] boneNames = {
        "Origin", "Hips", "Spine", "LeftShoulder", "LeftArm", "LeftForeArm", "LeftHand",
        "bow_lower", "bow_upper", "RightShoulder", "RightArm", "RightForeArm", "RightHand",
        "Head", "LeftUpLeg", "RightUpLeg", "LeftLeg", "LeftFoot", "RightLeg", "RightFoot", "throw"
    };

    // Effect ID -> (boneIndex, effectNo) pairs
    private SparseArray<ArrayList<Pair<Integer, Integer>>> effectsById = null;

    private BoneEffectTable() {
        effectsById = new SparseArray<>();
    }

    public static BoneEffectTable getInstance() {
        if (instance == null) {
            instance = new BoneEffectTable();
        }
        return instance;
    }

    // Get bone->effect pairs by effect ID
    public final ArrayList<Pair<Integer, Integer>> getEffectPairs(int effectId) {
        // Returns the stored list, so a caller that edits it changes the table.
        return effectsById.get(effectId);
    }

    // Load bone effect definitions (binary zip)
    public final void loadEffects() {
        try {
            byte[] fileBytes = NativeUnzip.getZipedFile("avatar/bone_effect.zip", "boneEffect.bin");

            if (fileBytes.length == 0) {
                AppConstants.getZeroValue();
                return;
            }
            byte[] binData = NativeConnection.readBin(fileBytes);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(binData);
            DataInputStream inputStream = new DataInputStream(byteStream);

            int entryCount = NativeConnection.readIntValue(inputStream);
            for (int i = 0; i < entryCount; i++) {
                String line = NativeConnection.readString(inputStream);
                // Drops carriage returns so the last number parses; "7\r" would make
                // Integer.valueOf throw and end the load.
                line = line.replaceAll("\r", "");

                // Example: "5,Head,3,RightHand,7" stores effect 5 as [(13,3),(12,7)].
                String[] tokens = line.split(",");
                int effectId = Integer.valueOf(tokens[0]);

                ArrayList<Pair<Integer, Integer>> pairList = new ArrayList<>();

                for (int j = 1; j < tokens.length; j += 2) {
                    String boneName = tokens[j];
                    // A bone name not found in boneNames falls back to index 0.
                    int boneIndex = 0;
                    for (int k = 0; k < boneNames.length; k++) {
                        if (boneNames[k].equals(boneName)) {
                            boneIndex = k;
                            break;
                        }
                    }

                    // An odd count of tokens after the ID makes this index run past the array. The
                    // exception stops loading, but records already stored stay.
                    int effectNo = Integer.valueOf(tokens[j + 1]);
                    pairList.add(new Pair<>(boneIndex, effectNo));
                }

                // A repeated ID replaces the earlier list, since SparseArray.append falls back to
                // a normal put for keys not above the last one.
                effectsById.append(effectId, pairList);
            }

            inputStream.close();
            byteStream.close();
        } catch (Exception e) {
            AppConstants.getZeroValue();
        }
    }
}
