/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galnenia.iruna_alpha.stall;

final class StallStateSwitchMap {
}
