/*
 * Holds an integer code with a text label; both are set only by the constructor and read through
 * getters.
 */
package com.galnenia.iruna_alpha.skill;

/** Code + label pair. */
public final class CodeLabel {
    private int code;
    private String label;

    public CodeLabel(int code, String label) { this.code = code; this.label = label; }
    public final int getCode() { return code; }
    public final String getLabel() { return label; }
}
