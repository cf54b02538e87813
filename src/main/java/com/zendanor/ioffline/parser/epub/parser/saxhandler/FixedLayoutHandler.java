/*
 * Scans XML for an option element whose name attribute equals fixed-layout, ignoring case, and
 * stores the boolean of its text on the EPub as a new FixedLayout. startElement raises a flag when
 * such an option opens, and the next characters callback uses and clears it, so that order of
 * calls is required.
 */
package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.FixedLayout;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FixedLayoutHandler extends DefaultHandler {

	private EPub ePub;
	private final String OPTION = "option", NAME = "name";
	private final String FIXED_LAYOUT = "fixed-layout";
	private boolean attribIsFixedLayout = false;
	/**
	 * Hashtable which holds all the attributes and their values for each
	 * element encountered
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();

	public FixedLayoutHandler(EPub epub) {
		this.ePub = epub;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		// External entities resolve to empty input, so no outside resource is read.
		InputSource inSource = new InputSource(new StringReader(""));
		return inSource;

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// get length of attributes
		int len = attributes.getLength();
		// The table is never cleared, so a value seen on an earlier element stays until the same
		// attribute name appears again.
		for (int i = 0; i < len; i++) {
			this.attributeTable.put(attributes.getQName(i),
					attributes.getValue(i));
		}

		if (StringUtil.equals(OPTION, qName)) {
			String attrValue = this.attributeTable.get(NAME);
			if (FIXED_LAYOUT.equalsIgnoreCase(attrValue)) {
				attribIsFixedLayout = true;
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int arg1, int arg2) throws SAXException {
		if (attribIsFixedLayout) {
			String valueObtained = new String(ch, arg1, arg2);
			FixedLayout fixedLayout = new FixedLayout();
			// parseBoolean yields true only for "true" in any letter case; padded or other text
			// yields false. Only the chunk of this one callback is parsed.
			fixedLayout.setFixedLayout(Boolean.parseBoolean(valueObtained));
			Log.d("IPCR", "value obtained:" + Boolean.parseBoolean(valueObtained));
			this.ePub.setFixedLayout(fixedLayout);
			attribIsFixedLayout = false;
		}

	}
}
