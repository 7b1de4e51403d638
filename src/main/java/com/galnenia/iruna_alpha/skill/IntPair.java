/*
 * Holds two integers, set only by the constructor and read back through the getters.
 */
package com.galnenia.iruna_alpha.skill;

public final class IntPair {
    private int first;
    private int second;

    public IntPair(int f, int s) { first = f; second = s; }
    public final int getFirst() { return first; }
    public final int getSecond() { return second; }
}
