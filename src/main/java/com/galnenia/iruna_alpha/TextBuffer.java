/*
 * Holds three strings tied to a LocaleStringLoader; both construction and clear() set all three to
 * empty strings.
 */
package com.galnenia.iruna_alpha;

final class TextBuffer
{
    String firstText;
    String secondText;
    String thirdText;
    final LocaleStringLoader owner;

    public TextBuffer(LocaleStringLoader localeStringLoader)
    {
        owner = localeStringLoader;
        clear();
    }

    public final void clear()
    {
        firstText = "";
        secondText = "";
        thirdText = "";
    }
}
