/*
 * A singleton that loads a region's string table from an XML asset and hands it to ISFramework.
 * setRegion selects the file by index into stringXmlFiles, parses it with SAX through
 * StringsSaxHandler, and publishes the resulting map. A parse error publishes an empty map, while
 * a failure to open the asset publishes the map that was loaded before.
 */
package com.galnenia.iruna_alpha;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class LocaleStringLoader
{
    private static LocaleStringLoader instance = new LocaleStringLoader();
    private static final String regionZips[] = {
        "region/region_japan.zip", "region/region_english.zip",
        "region/region_taiwan.zip", "region/region_thailand.zip",
        "region/region_german.zip"
    };
    /**
     * The order matches Region's declaration order, so a region's ordinal selects its file; valid
     * indexes are 0 to 4.
     */
    private static final String stringXmlFiles[] = {
        "strings_japan.xml", "strings_english.xml",
        "strings_taiwan.xml", "strings_thailand.xml", "strings_german.xml"
    };
    private int regionIndex = Region.l_JAPAN.ordinal();
    private HashMap<String, String> strings = new HashMap<String, String>();


    private LocaleStringLoader()
    {
    }

    public static LocaleStringLoader getInstance()
    {
        return instance;
    }

    /**
     * Returns the map filled by the handler. A parser configuration or SAX error is reported and
     * yields an empty map, while an IOException reaches the caller.
     */
    public final HashMap<String, String> parseStrings(InputStream inputStream) throws IOException
    {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try
        {
	  	  	SAXParser parser = saxParserFactory.newSAXParser();
	        StringsSaxHandler saxHandler = new StringsSaxHandler(this);
	        parser.parse(inputStream, saxHandler);
	        return saxHandler.strings;
        }
        catch(ParserConfigurationException ex)
        {
			CrashReporter.reportException(ex);
        }
        catch(SAXException ex)
        {
			CrashReporter.reportException(ex);
        }
        return new HashMap<String, String>();
    }

    public final void setRegion(int regionIndex)
    {
    	this.regionIndex = regionIndex;
    	AssetManager am = ISFramework.getInstance().getResources().getAssets();
        try
        {
        	InputStream is = am.open(
        		stringXmlFiles[regionIndex]);
            try
            {
                strings = instance.parseStrings(is);
            }
            finally
            {
                // Runs even when parsing throws, so the asset stream is closed on every path.
                is.close();
            }
        }
        catch(IOException ex)
        {
			CrashReporter.reportException(ex);
        }
        ISFramework.setStrings(strings);
    }
}
