/*
 * Reads a container document through SAX and, for every rootfile element, adds a RootFile with its
 * full-path and media-type attributes to the given EPub's root-file list, in document order. The
 * other callbacks only defer to the default handler, so no state is kept between events.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* <p> This class is used for parsing the files
* under the META-INF to get to the packages(opf)
* 
*/
public class ContainerHandler extends DefaultHandler {
	
	private EPub ePub;
	private Attributes attributes;
	
	public ContainerHandler(EPub ePub) {
		this.ePub = ePub;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching is on the qualified name, so a prefixed rootfile tag is not picked up; a
		// missing attribute gives null in the RootFile.
		if("rootfile".equals(qName)) {
			String fullPath = attributes.getValue("full-path");
			String mediaType = attributes.getValue("media-type");
			ePub.getRootFiles().add(new RootFile(fullPath, mediaType));
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
