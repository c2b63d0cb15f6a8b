package com.pelvatix.android.framework.plist;

import android.util.Base64;

import com.pelvatix.android.framework.plist.domain.PList;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a PList from the SAX events of an XML property list.
 */
public class PListXMLHandler extends DefaultHandler {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private PList mPlist;

    /** The open dicts and arrays, innermost first. */
    private final LinkedList<Object> mContainers = new LinkedList<Object>();

    /** The keys of the open dicts, innermost first (null until the dict's next key is read). */
    private final LinkedList<String> mKeys = new LinkedList<String>();

    private final StringBuilder mText = new StringBuilder();

    public PList getPlist() {
        return mPlist;
    }

    /**
     * The plist DTD is not needed to parse, so it is never fetched.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() throws SAXException {
        mPlist = null;
        mContainers.clear();
        mKeys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mText.setLength(0);
        if ("dict".equals(qName)) {
            mContainers.addFirst(new LinkedHashMap<String, Object>());
            mKeys.addFirst(null);
        } else if ("array".equals(qName)) {
            mContainers.addFirst(new ArrayList<Object>());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String text = mText.toString();
        mText.setLength(0);

        if ("plist".equals(qName)) {
            return;
        } else if ("key".equals(qName)) {
            mKeys.set(0, text);
        } else if ("dict".equals(qName)) {
            mKeys.removeFirst();
            addValue(mContainers.removeFirst());
        } else if ("array".equals(qName)) {
            addValue(mContainers.removeFirst());
        } else if ("string".equals(qName)) {
            addValue(text);
        } else if ("integer".equals(qName)) {
            addValue(Long.valueOf(text.trim()));
        } else if ("real".equals(qName)) {
            addValue(Double.valueOf(text.trim()));
        } else if ("true".equals(qName)) {
            addValue(Boolean.TRUE);
        } else if ("false".equals(qName)) {
            addValue(Boolean.FALSE);
        } else if ("date".equals(qName)) {
            addValue(parseDate(text.trim()));
        } else if ("data".equals(qName)) {
            addValue(Base64.decode(text, Base64.DEFAULT));
        } else {
            throw new SAXException("Unknown plist element: " + qName);
        }
    }

    /**
     * Puts the value into the innermost open dict or array, or makes it the root.
     */
    @SuppressWarnings("unchecked")
    private void addValue(Object value) throws SAXException {
        if (mContainers.isEmpty()) {
            mPlist = new PList(value);
        } else if (mContainers.getFirst() instanceof Map) {
            String key = mKeys.getFirst();
            if (key == null) {
                throw new SAXException("Dict value without a key.");
            }
            ((Map<String, Object>) mContainers.getFirst()).put(key, value);
            mKeys.set(0, null);
        } else {
            ((List<Object>) mContainers.getFirst()).add(value);
        }
    }

    private static Date parseDate(String text) throws SAXException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new SAXException("Invalid plist date: " + text, e);
        }
    }
}
