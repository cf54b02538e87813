/*
 * Builds an Ncx model from an NCX navigation document with SAX. rootChildIndex records which
 * top-level section is open (head, docTitle, docAuthor, navMap, pageList or navList), and
 * endElement sends each closing tag to that section's parse method; pageList and navList are
 * tracked but build nothing. Inside navMap, navPoint and navLabel objects are pushed on
 * complexTags when they open and popped when they close, so XML nesting becomes model nesting. The
 * current element's attributes sit in attributeTable until an end tag and its text in tempSB;
 * getNcx returns the result after the parse.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.nav.vo.Content;
import com.zendanor.epub.nav.vo.DocAuthor;
import com.zendanor.epub.nav.vo.DocTitle;
import com.zendanor.epub.nav.vo.Head;
import com.zendanor.epub.nav.vo.Meta;
import com.zendanor.epub.nav.vo.NavLabel;
import com.zendanor.epub.nav.vo.NavMap;
import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.nav.vo.Text;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * This handler is used for processing an ncx file, the navigational map
 * </p>
 * 
 */
public class NCXHandler extends DefaultHandler {

	/**
	 * Values for rootChildIndex; 0 or -1 means no section is open, which is the only time section
	 * tags are recognized.
	 */
	private static final int TAG_HEAD = 1;
	private static final int TAG_DOC_TITLE = 2;
	private static final int TAG_DOC_AUTHOR = 3;
	private static final int TAG_NAVMAP = 4;
	private static final int TAG_PAGELIST = 5;
	private static final int TAG_NAVLIST = 6;

	private Ncx ncx;
	private List<String> simpleTags;
	private NavMap navMap;
	/**
	 * Open navPoint and navLabel objects; the top is the innermost one, which content and text end
	 * tags attach to.
	 */
	private Stack<Object> complexTags = new Stack<Object>();

	private int rootChildIndex;
	private String value;
	private Hashtable<String, String> attributeTable;
	private StringBuilder tempSB = new StringBuilder();

	public NCXHandler() {
		attributeTable = new Hashtable<String, String>();
		simpleTags = new ArrayList<String>();
		simpleTags.add("meta");
		simpleTags.add("text");
		simpleTags.add("content");
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		value = null;
		// Cleared at every start tag, so a parent's value holds only text after its last child
		// began.
		tempSB.delete(0, tempSB.length());
		int len = attributes.getLength();

		/** Storing all the attribute values in a hash table */
		for (int i = 0; i < len; i++) {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Attributes :-" + attributes.getQName(i) + " "
						+ attributes.getValue(i));
			}
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}

		/** Check if need to continue on child elements */
		if (rootChildIndex <= 0) {
			/** Tag is a root element */
			if (StringUtil.equals("ncx", qName)) {
				// The ncx root must open before any section closes, since every parse method
				// writes into this object.
				ncx = new Ncx();
				this.ncx.setVersion(attributes.getValue("version"));
			}
			else if (StringUtil.equals("head", qName)) {
				this.rootChildIndex = TAG_HEAD;
			}
			else if (StringUtil.equals("docTitle", qName)) {
				this.rootChildIndex = TAG_DOC_TITLE;
			}
			else if (StringUtil.equals("docAuthor", qName)) {
				this.rootChildIndex = TAG_DOC_AUTHOR;
			}
			else if (StringUtil.equals("navMap", qName)) {
				this.rootChildIndex = TAG_NAVMAP;
				this.navMap = new NavMap();
			}
			else if (StringUtil.equals("pageList", qName)) {
				this.rootChildIndex = TAG_PAGELIST;
			}
			else if (StringUtil.equals("navList", qName)) {
				this.rootChildIndex = TAG_NAVLIST;
			}
		}
		else {
			if (this.rootChildIndex == TAG_NAVMAP) {
				if (StringUtil.equals(qName, "navPoint")) {
					/* Create a new navPoint and set the attributes */
					NavPoint navPoint = new NavPoint();
					navPoint.setId(attributes.getValue("id"));
					navPoint.setPlayOrder(attributes.getValue("playOrder"));

					this.complexTags.push(navPoint);
				}
				else if (StringUtil.equals(qName, "navLabel")) {
					/* Create a new navLabel and set the attributes */
					NavLabel navLabel = new NavLabel();
					navLabel.setDir(attributes.getValue("dir"));

					this.complexTags.push(navLabel);
				}
				else if (StringUtil.equals(qName, "content")) {

				}
			}
		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split text across several calls, so chunks are appended rather than replaced.
		tempSB = tempSB.append(new String(ch, start, length));
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		/* Parse based on the value */
		this.value = tempSB.toString();
		// Dispatch happens before the section index is reset, so a section's own end tag still
		// reaches its parse method, which is how navMap's end attaches the finished map.
		switch (rootChildIndex) {
			case TAG_HEAD:
				// This runs for every end tag inside head, except head's own end, and builds
				// one Meta from whatever attributes are in the table.
				if (!StringUtil.equals("head", qName)) {
					parseHead(this.value);
				}
				break;

			case TAG_DOC_TITLE:
				parseDocTitle(qName, this.value);
				break;

			case TAG_DOC_AUTHOR:
				parseDocAuthor(qName, this.value);
				break;

			case TAG_NAVMAP:
				parseNavMap(qName, this.value);
				break;

			default:
				break;
		}

		// Closing the root or any section tag returns to root level.
		if (StringUtil.equals("ncx", qName)) {
			this.rootChildIndex = -1;
		}
		else if (StringUtil.equals("head", qName)) {
			this.rootChildIndex = -1;
		}
		else if (StringUtil.equals("docTitle", qName)) {
			this.rootChildIndex = -1;
		}
		else if (StringUtil.equals("docAuthor", qName)) {
			this.rootChildIndex = -1;
		}
		else if (StringUtil.equals("navMap", qName)) {
			this.rootChildIndex = -1;
		}
		else if (StringUtil.equals("pageList", qName)) {
			this.rootChildIndex = -1;
		}
		else if (StringUtil.equals("navList", qName)) {
			this.rootChildIndex = -1;
		}

		/* We clear the attributes */
		this.attributeTable.clear();

		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	private void parseHead(String content) {
		Meta meta = new Meta();
		meta.setContent(this.attributeTable.get("content"));
		meta.setName(this.attributeTable.get("name"));
		meta.setScheme(this.attributeTable.get("scheme"));

		// Head is created on the first Meta; the content argument is not used.
		if (this.ncx.getHead() == null) {
			this.ncx.setHead(new Head());
		}
		this.ncx.getHead().getSmilCustomTestOrMeta().add(meta);
	}

	private void parseDocTitle(String tag, String content) {
		if (StringUtil.equals(tag, "text")) {
			Text text = new Text();
			text.setvalue(content);

			DocTitle docTitle = new DocTitle();
			docTitle.setText(text);
			this.ncx.setDocTitle(docTitle);
		}
	}

	private void parseDocAuthor(String tag, String content) {
		if (StringUtil.equals(tag, "text")) {
			Text text = new Text();
			text.setvalue(content);

			DocAuthor docAuthor = new DocAuthor();
			docAuthor.setText(text);

			// Each text end tag inside docAuthor appends a new DocAuthor, so several authors keep
			// document order, while docTitle keeps only the last text.
			this.ncx.getDocAuthor().add(docAuthor);
		}
	}

	private void parseNavMap(String tag, String content) {
		if (StringUtil.equals(tag, "navMap")) {
			this.ncx.setNavMap(this.navMap);
		}
		else if (StringUtil.equals(tag, "navPoint")) {
			// The finished navPoint joins the navPoint below it, or the map when none is left. For
			// A containing B: B closes first and joins A, then A closes and joins the map.
			NavPoint current = (NavPoint) this.complexTags.pop();
			if (this.complexTags.size() > 0) {
				((NavPoint) this.complexTags.peek()).getNavPoint().add(current);
			}
			else {
				this.navMap.getNavPoint().add(current);
			}
		}
		else if (StringUtil.equals(tag, "navLabel")) {
			// A closed navLabel is attached to the navPoint under it; with an empty stack it is
			// dropped.
			NavLabel navLabel = (NavLabel) this.complexTags.peek();
			this.complexTags.pop();
			if (!this.complexTags.isEmpty()) {
				((NavPoint) this.complexTags.peek()).getNavLabel().add(navLabel);
			}
		}
		else if (StringUtil.equals(tag, "content")) {
			// The content element's own id and src are still in the table because clearing runs
			// after this dispatch; they go on the innermost open navPoint.
			NavPoint current = (NavPoint) this.complexTags.peek();
			Content nvcontent = new Content();
			nvcontent.setId(attributeTable.get("id"));
			nvcontent.setSrc(attributeTable.get("src"));
			current.setContent(nvcontent);
		}
		else if (StringUtil.equals(tag, "text")) {
			if (!this.complexTags.isEmpty()) {
				// Inside navMap, text is expected within a navLabel, which is then on top of the
				// stack.
				NavLabel navLabel = (NavLabel) this.complexTags.peek();
				Text text = new Text();
				text.setvalue(content);

				navLabel.setText(text);
			}
		}
	}

	public Ncx getNcx() {
		return this.ncx;
	}
}
