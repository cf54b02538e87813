/*
 * Builds an OPFDocument from the SAX events of an EPUB package file. startElement copies each
 * element's attributes into a shared table and, while no section is open, records the opened
 * section in childTagId, creating fresh objects for metadata, manifest and spine. endElement
 * passes every end tag inside that section to its parser, which reads the table and the last text
 * chunk, then on the section's own end tag stores the section on the document and resets
 * childTagId. The package element must come first, since the parsers and section ends write into
 * the document it creates, which getContent returns.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.vo.GenericAttributes;
import com.zendanor.epub.vo.GuideReference;
import com.zendanor.epub.vo.Identifier;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Manifest;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.Metadata;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.epub.vo.Spine;

import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for OPF file.
 */

public class OPFHandler extends DefaultHandler {
	private OPFDocument oPFDocument;
	/**
	 * Reset to null at each start tag and replaced, not appended, by each characters call, so only
	 * the last chunk the parser delivers survives.
	 */
	private String value;
	private static final int TAG_METADATA = 1;
	private static final int TAG_MANIFEST = 2;
	private static final int TAG_SPINE = 3;
	private static final int TAG_GUIDE = 4;
	private static final int TAG_BINDINGS = 5;

	/**
	 * 0 means no section is open; section tags are only recognised while it is 0 or less.
	 */
	private int childTagId;
	/**
	 * Filled at start tags and cleared only at end tags, so at a start tag it can still hold
	 * attributes of enclosing elements opened since the last end tag, and a repeated name keeps
	 * the newest value.
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
	private Spine spine;
	private Manifest manifest;
	private Metadata metadata;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// An element with no character data is therefore parsed with null text.
		value = null;
		int attributesCount = attributes.getLength();

		for (int index = 0; index < attributesCount; index++) {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Attributes :-" + attributes.getQName(index) + " "
						+ attributes.getValue(index));
			}
			attributeTable.put(attributes.getQName(index), attributes
					.getValue(index));
		}

		// While a section is open, its children only feed the attribute table here.
		if (childTagId <= 0) {
			if (StringUtil.equals("package", qName)) {
				oPFDocument = new OPFDocument();
				oPFDocument.setUniqueIdentifier(attributeTable
						.get("unique-identifier"));
				oPFDocument.setVersion(attributeTable.get("version"));

			} else if (StringUtil.equals("metadata", qName)) {

				childTagId = TAG_METADATA;
				metadata = new Metadata();

			} else if (StringUtil.equals("manifest", qName)) {
				childTagId = TAG_MANIFEST;
				manifest = new Manifest();
				manifest.setId(attributeTable.get("id"));
			} else if (StringUtil.equals("spine", qName)) {
				childTagId = TAG_SPINE;
				spine = new Spine();
			} else if (StringUtil.equals("guide", qName)) {
				childTagId = TAG_GUIDE;
				metadata = new Metadata();
			} else if (StringUtil.equals("bindings", qName)) {
				childTagId = TAG_BINDINGS;
			}
		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		value = new String(ch, start, length);

		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Dispatch runs before the closing check below, so a section's own end tag also reaches
		// its parser, which ignores it because the name does not match; bindings has no case, so
		// its children are skipped.
		switch (childTagId) {

		case TAG_METADATA: // metadata items
			parseMetaTag(qName, value);
			break;

		case TAG_MANIFEST: // manifest file items
			parseManifestTag(qName, value);
			break;

		case TAG_SPINE:
			parseSpineTag(qName, value);
			break;

		case TAG_GUIDE:
			parseGuideTag(qName, value);
			break;
		}

		// clear all the tables and close Tags
		if (StringUtil.equals("metadata", qName)) {
			oPFDocument.setMetadata(metadata);
			childTagId = 0;
		} else if (StringUtil.equals("manifest", qName)) {
			oPFDocument.setManifest(manifest);
			childTagId = 0;
		} else if (StringUtil.equals("spine", qName)) {
			oPFDocument.setSpine(spine);
			childTagId = 0;
		} else if (StringUtil.equals("guide", qName)) {
			// Guide references go straight into the document's guide list as each one ends, so
			// closing the guide only resets the section.
			childTagId = 0;
		} else if (StringUtil.equals("bindings", qName)) {
			childTagId = 0;
		}

		// Clearing after every end tag keeps one item's or itemref's attributes from leaking into
		// its next sibling.
		attributeTable.clear();
		super.endElement(uri, localName, qName);

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Adds one reference for every reference end tag in the guide section.
	 */
	private void parseGuideTag(String qName, String text) {
		if (!StringUtil.equals("reference", qName)) {
			return;
		}
		GuideReference guideReference = new GuideReference();
		guideReference.setHref((attributeTable.get("href")));
		guideReference.setType(attributeTable.get("type"));
		guideReference.setTitle(attributeTable.get("title"));
		oPFDocument.getGuide().add(guideReference);
	}

	/**
	 * Adds each itemref to the spine's full list and to its linear or non-linear list. The index
	 * is first the position in the full list, then overwritten with the position in the smaller
	 * list, so itemrefs A (no linear), B (linear="no") and C end with indexes 0, 0 and 1; any
	 * other linear value keeps the full-list index and joins neither list.
	 */
	private void parseSpineTag(String qName, String text) {
		if (qName.equals("itemref")) {

			Itemref itemref = new Itemref();
			itemref.setIdref(attributeTable.get("idref"));
			itemref.setLinear(attributeTable.get("linear"));
			itemref.setId(attributeTable.get("id"));
			itemref.setProperties(attributeTable.get("properties"));
			List<Itemref> itemrefs = spine.getItemrefs();
			itemref.setIndex(itemrefs.size());
			itemrefs.add(itemref);
			createLinearSpineList(spine, itemref);
			createNonLinearSpineList(spine, itemref);

		}
	}

	private void createLinearSpineList(Spine spine, Itemref itemref) {

		// A missing linear attribute counts as yes; the comparison is case-sensitive.
		if (itemref.getLinear() == null || itemref.getLinear().equals("yes")) {
			List<Itemref> linearItemrefs = spine.getLinearItemRefs();
			Logger.debug(getClass(),
					"adding to linear spine" + itemref.getLinear() + itemref.getIdref());
			itemref.setIndex(linearItemrefs.size());
			linearItemrefs.add(itemref);
		}
	}

	private void createNonLinearSpineList(Spine spine, Itemref itemref) {

		if (itemref.getLinear() != null && itemref.getLinear().equals("no")) {
			List<Itemref> nonLinearItemrefs = spine.getNonLinearItemRefs();
			itemref.setIndex(nonLinearItemrefs.size());
			nonLinearItemrefs.add(itemref);
		}
	}

	/**
	 * Runs for every end tag in the manifest and adds an item for each item end tag.
	 */
	private void parseManifestTag(String qName, String text) {
		if (!StringUtil.equals("item", qName)) {
			return;
		}
		Item item = new Item();

		item.setId(attributeTable.get("id"));
		item.setHref(attributeTable.get("href"));
		item.setMediaOverlay(attributeTable.get("media-overlay"));
		item.setMediaType(attributeTable.get("media-type"));
		item.setFallback(attributeTable.get("fallback"));
		item.setProperties(attributeTable.get("properties"));
		manifest.getItems().add(item);
		// XHTML items, compared without regard to case, also go to the book-contents list, so the
		// same object sits in both lists.
		if (item.getMediaType() != null
				&& (item.getMediaType().equalsIgnoreCase("application/xhtml+xml"))) {
			manifest.getBookcontentsItems().add(item);
		}

	}

	/**
	 * Pairs the text of each Dublin Core end tag with id, xml:lang and dir from the table and also
	 * records the text under a fixed label through setAdditionalInfo.
	 */
	private void parseMetaTag(String qName, String text) {
		if (StringUtil.equals("dc:identifier", qName)) {
			metadata.getIdentifiers().add(new Identifier(attributeTable.get("id"), text));
			metadata.setAdditionalInfo("Identifier", text);
		}
		if (StringUtil.equals("dc:title", qName)) {

			String id = attributeTable.get("id");
			String lang = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getTitles().add(new GenericAttributes(id, lang, dir, text));
			metadata.setAdditionalInfo("Title", text);

		}
		if (StringUtil.equals("dc:language", qName)) {

			String id = attributeTable.get("id");
			String lang = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getLanguage().add(new GenericAttributes(id, lang, dir, text));
			metadata.setAdditionalInfo("Language", text);

		}
		if (StringUtil.equals("dc:date", qName)) {
			metadata.setDate(text);
			metadata.setAdditionalInfo("Date", text);

		}
		if (StringUtil.equals("dc:source", qName)) {
			metadata.setSource(text);
			metadata.setAdditionalInfo("Source", text);
		}
		if (StringUtil.equals("dc:subject", qName)) {
			String id = attributeTable.get("id");
			String lang = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getSubjects().add(new GenericAttributes(id, lang, dir, text));
			metadata.setAdditionalInfo("Subject", text);

		}
		if (StringUtil.equals("dc:rights", qName)) {
			String id = attributeTable.get("id");
			String lang = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getRights().add(new GenericAttributes(id, lang, dir, text));
			metadata.setAdditionalInfo("Rights", text);

		}
		if (StringUtil.equals("dc:publisher", qName)) {
			String id = attributeTable.get("id");
			String lang = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getPublishers().add(new GenericAttributes(id, lang, dir, text));
			metadata.setAdditionalInfo("Publisher", text);

		}
		if (StringUtil.equals("dc:description", qName)) {
			String id = attributeTable.get("id");
			String lang = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getDescriptions().add(new GenericAttributes(id, lang, dir, text));
			metadata.setAdditionalInfo("Description", text);

		}
		// The "2" test runs first, so a version string containing both digits takes this branch; a
		// version attribute must be present, since contains is called on it.
		if (StringUtil.equals("meta", qName)
				&& oPFDocument.getVersion().contains("2")) {
			// The cover is named by name="cover" with the item id in content; other named meta
			// elements are ignored.
			String coverId = attributeTable.get("content");
			if (StringUtil.equals("cover", attributeTable.get("name"))) {
				metadata.setCoverId(coverId);
			}
		} else if (StringUtil.equals("meta", qName)
				&& oPFDocument.getVersion().contains("3")) {
			// Versions containing neither digit skip meta elements entirely.
			Meta meta = new Meta();
			meta.setProperty((attributeTable.get("property")));
			meta.setValue(text);
			metadata.getMetas().add(meta);

		}
	}

	public OPFDocument getContent() {
		return oPFDocument;
	}
}
