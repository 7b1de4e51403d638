package com.galnenia.iruna_alpha.Menu;

public class TextInputBuffer {
    /**
     * Reference to the enclosing GroupMenu instance
     */
    final GroupMenu context;
    /**
     * The minimum text length.
     */
    public final short minLength;

    /**
     * The maximum text length.
     */
    public final short maxLength;

    /**
     * The buffer size.
     */
    public final int bufferSize;

    /**
     * The text buffer.
     */
    public String text;

    /**
     * The minimum text length of the current.
     */
    public short currentMinLength;

    /**
     * The maximum text length of the current.
     */
    public short currentMaxLength;

	/**
	 * minLength and maxLength are fixed at 1 and 24. The current limits start at the same 1 to 24
	 * range.
	 */
	public TextInputBuffer(GroupMenu context) {
		this.context = context;
		this.minLength = (short) 1;
		this.maxLength = (short) 24;
		this.bufferSize = 16;
		this.text = "";
		this.currentMinLength = (short) 1;
		this.currentMaxLength = (short) 24;
	}

	/**
	 * Restores text and the current limits to the constructor's values, empty and 1 to 24. The
	 * final fields are untouched.
	 */
	public void clear() {
		this.text = "";
		this.currentMinLength = (short) 1;
		this.currentMaxLength = (short) 24;
	}
}
