/*
 * Lists the supported regions; the declaration order must match LocaleStringLoader's file arrays,
 * which are indexed by these ordinals.
 */
package com.galnenia.iruna_alpha;

public enum Region
{
    l_JAPAN,
    l_ENGLISH,
    L_TAIWAN,
    L_THAILAND,
    L_GERMAN
}
