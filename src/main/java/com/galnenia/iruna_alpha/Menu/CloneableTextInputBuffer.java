/*
 * Extends the group text input with a second text field, and copies the whole input state through
 * Object.clone.
 */
package com.galnenia.iruna_alpha.Menu;

public final class CloneableTextInputBuffer extends TextInputBuffer implements
		Cloneable {

	public CloneableTextInputBuffer(GroupMenu context) {
		super(context);
		this.bufferLength = 4;
		this.copyText = "";
	}

	/**
	 * The buffer size.
	 */
	public final int bufferLength;

	/**
	 * The text buffer.
	 */
	public String copyText;

	@Override
	public final void clear() {
		super.clear();
		this.copyText = "";
	}

	public final CloneableTextInputBuffer copy() {
		CloneableTextInputBuffer buffer = null;
		try {
			// Object.clone makes a shallow, field-by-field copy, so both buffers share one
			// GroupMenu context; the text fields hold immutable Strings, so later edits to one
			// buffer don't reach the other.
			buffer = (CloneableTextInputBuffer) clone();
		} catch (CloneNotSupportedException ex) {
		}
		return buffer;
	}

}
