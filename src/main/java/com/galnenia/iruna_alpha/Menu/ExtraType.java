package com.galnenia.iruna_alpha.Menu;

/** Extra status types, by id (the ordinal). Id 0 is no type; EXTRA_MAX counts the types. */
public enum ExtraType {
    NONE,
    IG_CHARGE,
    EXTRA_MAX
}
