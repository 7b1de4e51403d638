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
     * The group name.
     */
    public String groupName;

    /**
     * The category index, from 1.
     */
    public short categoryIndex;

    /**
     * The member limit, 1 to 24.
     */
    public short maxMembers;

	/**
	 * minLength and maxLength are fixed at 1 and 24. The category starts at 1 and the member
	 * limit at 24.
	 */
	public TextInputBuffer(GroupMenu context) {
		this.context = context;
		this.minLength = (short) 1;
		this.maxLength = (short) 24;
		this.bufferSize = 16;
		this.groupName = "";
		this.categoryIndex = (short) 1;
		this.maxMembers = (short) 24;
	}

	/**
	 * Restores the name, category and member limit to the constructor's values, empty, 1 and
	 * 24. The final fields are untouched.
	 */
	public void clear() {
		this.groupName = "";
		this.categoryIndex = (short) 1;
		this.maxMembers = (short) 24;
	}
}
