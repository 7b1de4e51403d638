/*
 * Resolves values and texts by numeric id ranges on top of the inherited tables stringResults,
 * intResults, shortValues and value4000 to value4002. getValue sends ids below 2000 to baseValue,
 * 2000 to 2999 to intResults, 4000 to 4002 to dedicated fields, and 8000 and above to shortValues;
 * getText serves 3000 to 3049. resolveDigitText maps a digit after the first underscore to one of
 * the first ten text slots. split is a shared tokenizer, and showMessage writes to the chat log
 * only while the avatar has its status flag.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;

public class SkillTextParser extends BuffNameTable {

    // Splits str at delim starting from offset into at most expected parts; unused slots stay empty.
    static String[] split(String str, int offset, char delim, int expected) {
        // Example: split("a_b_c", 0, '_', 2) gives ["a","b"] and drops "c", while split("a_b", 0,
        // '_', 3) gives ["a","b",""].
        int pos = 0;
        int start = offset;
        String[] result = new String[expected];
        for (int i = 0; i < expected; i++) {
            result[i] = "";
        }
        while (pos < expected) {
            int idx = str.indexOf(delim, start);
            if (idx < 0) {
                result[pos] = str.substring(start);
                return result;
            }
            result[pos] = str.substring(start, idx);
            pos++;
            start = idx + 1;
        }
        return result;
    }

    static void showMessage(String text) {
        if (PlayerAvatar.getInstance().hasStatusFlag()) {
            ChatLogView.getInstance().addMessage(0, 0, text);
        }
    }

    /**
     * Returns 0 for every id here; the method is non-final so a subclass can supply other values.
     */
    int baseValue(int key) {
        return 0;
    }

    final String resolveDigitText(String text) {
        lastCallId = 20043;
        // Using the text length as the part count keeps every underscore-separated piece.
        String[] tokens = split(text, 0, '_', text.length());
        // Cases 48 to 57 are the character codes of '0' to '9'. For example, "x_7" has tokens[1]
        // "7", code 55, so the result is getText(3007), which is stringResults[7]; any other first
        // character returns the text unchanged.
        switch (tokens[1].charAt(0)) {
            case 48:
                return getText(3000);
            case 49:
                return getText(3001);
            case 50:
                return getText(3002);
            case 51:
                return getText(3003);
            case 52:
                return getText(3004);
            case 53:
                return getText(3005);
            case 54:
                return getText(3006);
            case 55:
                return getText(3007);
            case 56:
                return getText(3008);
            case 57:
                return getText(3009);
            default:
                return text;
        }
    }

    public final String getText(int id) {
        // Ids outside 3000 to 3049 give an empty string, not null.
        if (id >= 3000 && id <= 3049) {
            return stringResults[id - 3000];
        }
        return "";
    }

    /**
     * Example outcomes: 2005 returns intResults[5], 3500 returns -1, 4003 returns 0, 8200 returns
     * the short stored under it or else 0, and 9000 with no stored short returns -1.
     */
    final int getValue(int id) {
        try {
            if (id < 2000) {
                return baseValue(id);
            }
            if (id < 3000) {
                return intResults[id - 2000];
            }
            if (id >= 4000) {
                if (id < 8000) {
                    switch (id) {
                        case 4000: return value4000;
                        case 4001: return value4001;
                        case 4002: return value4002;
                        default: return 0;
                    }
                }
                if (shortValues.containsKey(id)) {
                    return shortValues.get(id).shortValue();
                }
                if (id == 8011 || (id >= 8000 && id <= 8499)) {
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            // The exception is reported and then rethrown, so an out-of-range index still reaches
            // the caller.
            CrashReporter.reportException(e);
            throw e;
        }
    }
}
