package com.pelvatix.android.framework.plist;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Feeds an XML property list through a SAX parser into a PListXMLHandler.
 */
public class PListXMLParser {

    private PListXMLHandler mHandler;

    public void setHandler(PListXMLHandler handler) {
        mHandler = handler;
    }

    /**
     * Parses the stream; the result is then read from the handler.
     */
    public void parse(InputStream inputStream) throws Exception {
        if (mHandler == null) {
            throw new IllegalStateException("No handler set.");
        }
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        parser.parse(inputStream, mHandler);
    }
}
