package com.galnenia.iruna_alpha.Menu;

/**
 * clear is inherited unchanged, so it leaves count, offset, suffix, startLength and endLength as
 * they are.
 */
public final class ExtendedTextInputBuffer extends TextInputBuffer {

	public ExtendedTextInputBuffer(GroupMenu context) {
		super(context);
		// Field initializers run after super() and before this body, so these values are set
		// twice.
		this.count = 0;
		this.offset = 0;
		this.suffix = "";
		this.startLength = (short) 0;
		this.endLength = (short) 0;
	}

	/**
     * The number of text input.
     */
    public int count = 0;

    /**
     * The offset text length.
     */
    public int offset = 0;

    /**
     * The suffix text.
     */
    public String suffix = "";

    /**
     * The character num1 of beginning of input.
     */
    public short startLength = 0;

    /**
     * The character num2 of end of input.
     */
    public short endLength = 0;

}
