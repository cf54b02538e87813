/*
 * Extracts the page list from an EPUB navigation document with SAX. Once a nav element whose
 * epub:type is page-list opens, each closing anchor maps the part of its href before any # to the
 * anchor's text. When that nav closes, the map is wrapped in a Nav, which getNav returns; it stays
 * null if no page-list nav is seen. External entities resolve to empty input, so nothing external
 * is fetched.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.epub.nav.vo.Nav;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavHandler extends DefaultHandler {

	private final String NAV = "nav";
	private final String EPUB_TYPE = "epub:type";
	private final String PAGE_LIST = "page-list";
	private final String ANCHOR_TAG = "a";
	private final String HREF = "href";

	private HashMap<String, String> pageListMap;

	/**
	 * Holds only the latest characters chunk, which an anchor's end tag uses as its label.
	 */
	private String text;

	private boolean readNav;

	private Nav nav;

	/*
	 *Attribute table
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();


	public NavHandler() {
		super();
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		return new InputSource(new StringReader(""));
	}


	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		/* Storing all the attribute values in a hash table */
		int len = attributes.getLength();
		for (int i = 0; i < len; i++) {
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}

		/* Parse pageList */
		if(StringUtil.equals(NAV, qName) && PAGE_LIST.equals(attributeTable.get(EPUB_TYPE))) {

			pageListMap = new HashMap<String, String>();
			readNav = true;
		}

		super.startElement(uri, localName, qName, attributes);
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if(readNav && StringUtil.equals(NAV, qName)) {

			nav = new Nav();
			nav.setPageListMap(pageListMap);

			readNav = false;
		}

		else if(readNav && StringUtil.equals(ANCHOR_TAG, qName)) {

			String attribValue = attributeTable.get(HREF);
			// The fragment is dropped: page.xhtml#p12 becomes page.xhtml, so anchors into the same
			// file share one key and the last text wins.
			String href = attribValue.contains("#") ? attribValue.split("#")[0] : attribValue;
			pageListMap.put(href, text);
		}

		super.endElement(uri, localName, qName);
	}


	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Replaced on each chunk, including whitespace between tags, so a text split by the parser
		// keeps only its last piece.
		text = new String(ch, start, length);
		super.characters(ch, start, length);
	}


	public Nav getNav() {
		return nav;
	}
}
