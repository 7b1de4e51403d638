/*
 * Final class with no members, so it offers nothing to call.
 */
package com.galnenia.iruna_alpha.Scene;

public final class SceneUtils {
}
