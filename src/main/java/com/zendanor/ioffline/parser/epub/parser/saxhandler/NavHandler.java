/*
 * Collects the page list of an EPUB navigation document during a SAX parse. A nav element whose
 * epub:type is page-list turns reading on. While reading is on, each anchor that closes maps its
 * href, without any fragment, to the text seen last, and the closing nav wraps that map in a Nav.
 * Attribute values go into a table at start tags and are read at end tags, so the end-tag logic
 * depends on the start-tag step having run first. Call getNav once parsing has finished.
 */
package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.parser.epub.nav.vo.Nav;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavHandler extends DefaultHandler{

    /**
     * Null until the page-list nav element closes, and it stays null when the document has no such
     * element.
     */
    private Nav nav;
    private HashMap<String, String> pageListMap;

    /**
     * True only between the start and end tags of the page-list nav, and anchors are handled only
     * while it is set.
     */
    private boolean readNav;
    private String text;

    private final String NAV = "nav";
    private final String EPUB_TYPE = "epub:type";
    private final String PAGE_LIST = "page-list";
    private final String ANCHOR_TAG = "a";
    private final String HREF = "href";

    private Hashtable<String,String> attributeTable;


    public NavHandler() {
        attributeTable = new Hashtable<String,String>();
    }

    @Override
    public InputSource resolveEntity( String publicId, String systemId ) throws SAXException, IOException {
        // Any external entity, such as a DTD, resolves to empty content, so the parser neither
        // fetches it nor fails on it.
        return new InputSource( new StringReader( "" ) );
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement( String uri, String localName,String qName, Attributes attributes) throws SAXException {

        String attQName;
        String attValue;

        int length = attributes.getLength();

        for(int loop = 0; loop < length; loop++) {

            attQName = attributes.getQName(loop);
            attValue = attributes.getValue(loop);

            attributeTable.put(attQName, attValue);
        }

        if(StringUtil.equals(NAV, qName) && PAGE_LIST.equals(attributeTable.get(EPUB_TYPE))){
            pageListMap = new HashMap<>();
            readNav = true;
        }

        super.startElement( uri, localName, qName, attributes );
    }

    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException {

        String key;

        if(readNav && StringUtil.equals(NAV, qName)){
            nav =new Nav();
            nav.setPageListMap(pageListMap);
            readNav = false;
        } else if(readNav && StringUtil.equals(ANCHOR_TAG, qName)){
            key = attributeTable.get(HREF);
            // Drops the fragment, so "chapter1.xhtml#page5" becomes the key "chapter1.xhtml",
            // paired with the anchor's text, such as "5".
            if(key.contains("#")) {
                key = key.split("#")[0];
            }
            pageListMap.put(key, text);
        }

        super.endElement( uri, localName, qName );
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void characters(char[] ch, int start, int length) throws SAXException {

        // Keeps the latest chunk of character data, which endElement stores as the label of the
        // anchor that has just closed.
        text = new String(ch, start, length);

        super.characters( ch, start, length );
    }

    public Nav getNav() {
        return nav;
    }
}
