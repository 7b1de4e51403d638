/*
 * Mutable text sizes that StringTable lowers for Russian and French.
 */
package com.galnenia.auth.view;

public final class LayoutDefaults {
	@SuppressWarnings("javadoc")
	public static int titleSize = 10;
	@SuppressWarnings("javadoc")
	public static int bodySize = 8;
}
