/*
 * Field selectors for entry lines. The ordinal of DATA_MAX, which is 2, serves as the field count.
 */
package com.galnenia.iruna_alpha.ark;

enum DataField {
    DATA_NUMBER,
    DATA_NAME,
    DATA_MAX
}
