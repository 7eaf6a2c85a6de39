/*
 * Replaces Xml.parse(InputStream, Encoding, ContentHandler) in the sandbox with a namespace-aware
 * pull parser. Each start tag, end tag and text event becomes the matching SAX call, and the
 * events are bracketed by startDocument and endDocument. Pull-parser errors are rethrown as
 * SAXException, so callers see the same exception type as with Xml.parse.
 */
package com.quarino.tvplayer;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the device's native Expat, which Robolectric lacks: Xml.parse's SAX events are
 * read with the platform's pull parser and handed to the ContentHandler.
 */
@Implements(Xml.class)
public class ShadowXmlParse {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws IOException, SAXException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null input encoding lets the parser detect it, so the encoding argument goes
            // unused.
            parser.setInput(in, null);
            handler.startDocument();
            // The first event is START_DOCUMENT, which matches no branch. The loop stops before
            // END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // The local name doubles as the qualified name, and every attribute is
                        // given the type CDATA.
                        attributes.addAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i),
                                parser.getAttributeName(i), "CDATA", parser.getAttributeValue(i));
                    }
                    handler.startElement(parser.getNamespace(), parser.getName(), parser.getName(), attributes);
                } else if (event == XmlPullParser.END_TAG) {
                    handler.endElement(parser.getNamespace(), parser.getName(), parser.getName());
                } else if (event == XmlPullParser.TEXT) {
                    // Each text event is delivered whole, in a single characters call.
                    char[] text = parser.getText().toCharArray();
                    handler.characters(text, 0, text.length);
                }
            }
            handler.endDocument();
        } catch (XmlPullParserException e) {
            throw new SAXException(e);
        }
    }
}
