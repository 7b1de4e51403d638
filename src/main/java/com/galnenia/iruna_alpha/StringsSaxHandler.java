/*
 * Parses a strings XML asset with SAX into the strings map, from string name to text. startElement
 * resets the shared buffer and records the element and its name attribute, characters gathers the
 * text, and endElement stores the entry and clears the buffer.
 */
package com.galnenia.iruna_alpha;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a strings_<region>.xml asset: {@code <string name="key">text</string>} elements inside
 * {@code <resources>}. The two characters \n in a text stand for a line break.
 */
final class StringsSaxHandler extends DefaultHandler
{
    public HashMap<String, String> strings = new HashMap<String, String>();
    private final TextBuffer buffer;

    StringsSaxHandler(LocaleStringLoader owner)
    {
        buffer = new TextBuffer(owner);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        buffer.clear();
        buffer.thirdText = qName;
        if (qName.equals("string"))
        {
            buffer.firstText = attributes.getValue("name");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // SAX may split one text into several calls, so the pieces are appended rather than
        // assigned.
        buffer.secondText += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (qName.equals("string") && buffer.thirdText.equals("string") && buffer.firstText != null)
        {
            // A repeated name overwrites the earlier text; for example, the characters a\nb become
            // the text "a", a line break, then "b".
            strings.put(buffer.firstText, buffer.secondText.replace("\\n", "\n"));
        }
        buffer.clear();
    }
}
