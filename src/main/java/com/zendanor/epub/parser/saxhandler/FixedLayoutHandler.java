/*
 * Scans an XML document through SAX for an option element whose name attribute is fixed-layout,
 * ignoring case, and stores the parsed boolean of its text as a FixedLayout on the given EPub.
 * startElement sets a flag, and the next characters call reads the text, builds the FixedLayout
 * and clears the flag, so only the first text chunk after a match is read. External entities
 * resolve to an empty input, so nothing external is fetched.
 */
package com.zendanor.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.FixedLayout;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FixedLayoutHandler extends DefaultHandler {

	private EPub ePub;
	private final String OPTION = "option";
	private final String NAME = "name";
	private final String FIXED_LAYOUT = "fixed-layout";
	/**
	 * Set when a matching option element opens; reset once its text has been read.
	 */
	private boolean attribIsFixedLayout = false;

	/*
	 *Attribute table
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
	
	public FixedLayoutHandler(EPub ePub) {
		this.ePub = ePub;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		/*
		 * Storing all the attribute values in a hash table
		 */
		int len = attributes.getLength();
		// Each element's attributes are merged into the shared table by qualified name,
		// overwriting any earlier value stored under the same name.
		for (int i = 0; i < len; i++) {
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}

		if(StringUtil.equals(OPTION, qName)) {

			if(FIXED_LAYOUT.equalsIgnoreCase(attributeTable.get(NAME))) {

				attribIsFixedLayout = true;
			}
		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if(attribIsFixedLayout) {

			/* Text of the fixed-layout option */
			String value = new String(ch, start, length);              
			FixedLayout fixedLayout = new FixedLayout();	
			// Boolean.parseBoolean is true only for the text true in any letter case, so "TRUE"
			// gives true while " true", "yes" or a chunk split mid-word gives false.
			fixedLayout.setFixedLayout(Boolean.parseBoolean(value));
			Log.d("IPCR","value obtained:"+Boolean.parseBoolean(value));
			//save the fixed layout in the ePub object
			this.ePub.setFixedLayout(fixedLayout);

			/* Set the control to false,  */
			attribIsFixedLayout = false;
		}
	}


}
