package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.parser.epub.nav.vo.Content;
import com.zendanor.ioffline.parser.epub.nav.vo.DocAuthor;
import com.zendanor.ioffline.parser.epub.nav.vo.DocTitle;
import com.zendanor.ioffline.parser.epub.nav.vo.Head;
import com.zendanor.ioffline.parser.epub.nav.vo.Meta;
import com.zendanor.ioffline.parser.epub.nav.vo.NavLabel;
import com.zendanor.ioffline.parser.epub.nav.vo.NavMap;
import com.zendanor.ioffline.parser.epub.nav.vo.NavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.Ncx;
import com.zendanor.ioffline.parser.epub.nav.vo.Text;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 Handler which takes the ncx xml and create objects which represent the same.
 * SAX2Handler is also registered to a SAXParser.
 *
 *
 */
public class NCXHandler extends DefaultHandler {
    private static final String TAG = NCXHandler.class.getSimpleName();
    private Ncx ncx;
    private int rootChildIndex = -1;
    private static final int TAG_HEAD = 1;
    private static final int TAG_DOC_TITLE = 2;
    private static final int TAG_DOC_AUTHOR = 3;
    private static final int TAG_NAVMAP = 4;
    private static final int TAG_PAGELIST = 5;
    private static final int TAG_NAVLIST = 6;

    /**
     *  Stack of the currently open complex tags, to take care of nesting
     *  ("tag within a tag")
     */
    private Stack<Object> complexTags = new Stack<>();

    /**
     * used to store temporary data during each tag processing
     */
    private StringBuilder tempSB = new StringBuilder();
    private String value;

    /**
     * This variable will hold the nav map that will be created after parsing.
     */
    private NavMap navMap;

    /**
     * Hashtable which holds all the attributes and their values for each element
     * encountered
     */
    private Hashtable<String, String> attributeTable = new Hashtable<String, String>();

    private List<String> simpleTags;

    public NCXHandler() {
        this.simpleTags = new ArrayList<String>();
        this.simpleTags.add("meta");
        this.simpleTags.add("text");
        this.simpleTags.add("content");
    }

    /**
     * When SAX2 Parser encounter start of the document.
     */
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    /**
     * When SAX2 Parser encounter a start of the element.
     *
     * @param uri
     *            uri of element which is passed by the SAX2 Parser.
     * @param localName
     *            local name of the element.
     * @param qName
     *            qualified name of the element.
     * @param attributes
     *            attributes of the element.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // empty the value and tempSB
        this.value = null;
        this.tempSB.delete(0, tempSB.length());

        // get length of attributes
        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            Logger.isDebugLevel();
            this.attributeTable
                    .put(attributes.getQName(i), attributes.getValue(i));
        }

        // This is the section state machine. The ncx, head, docTitle, docAuthor, navMap, pageList
        // and navList names are matched case-insensitively. pageList and navList are tracked only
        // so their content is skipped.
        switch (this.rootChildIndex) {
            case -1:

                if (StringUtil.equalsIgnoringCase("ncx", qName)) {
                    this.ncx = new Ncx();
                    this.ncx.setVersion(attributes.getValue("version"));
                } else if (StringUtil.equalsIgnoringCase("head", qName)) {
                    this.rootChildIndex = TAG_HEAD;
                } else if (StringUtil.equalsIgnoringCase("docTitle", qName)) {
                    this.rootChildIndex = TAG_DOC_TITLE;
                } else if (StringUtil.equalsIgnoringCase("docAuthor", qName)) {
                    this.rootChildIndex = TAG_DOC_AUTHOR;
                } else if (StringUtil.equalsIgnoringCase("navMap", qName)) {
                    this.rootChildIndex = TAG_NAVMAP;
                    this.navMap = new NavMap();
                } else if (StringUtil.equalsIgnoringCase("pageList", qName)) {
                    this.rootChildIndex = TAG_PAGELIST;
                } else if (StringUtil.equalsIgnoringCase("navList", qName)) {
                    this.rootChildIndex = TAG_NAVLIST;
                }
                break;

            case TAG_HEAD:

                break;

            case TAG_DOC_TITLE:
                break;

            case TAG_DOC_AUTHOR:
                break;

            case TAG_NAVMAP:
                if (StringUtil.equalsIgnoringCase(qName, "navPoint")) {
                    NavPoint obj = new NavPoint();
                    obj.setId(attributes.getValue("id"));
                    obj.setPlayOrder(attributes.getValue("playOrder"));
                    this.complexTags.push(obj);
                } else if (StringUtil.equalsIgnoringCase(qName, "navLabel")) {
                    NavLabel navLabel = new NavLabel();
                    navLabel.setDir(attributes.getValue("dir"));
                    this.complexTags.push(navLabel);
                } else if (StringUtil.equalsIgnoringCase(qName, "content")) {
                    // content is read from the attribute table when the element ends
                }
                break;

            default:
                break;
        }
        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * This method takes care of all the text between two tags.
     *
     * @param ch
     *            char array of the text content.
     * @param start
     *            start location.
     * @param length
     *            number of characters.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        this.tempSB = tempSB.append(new String(ch, start, length));
        super.characters(ch, start, length);
    }

    /**
     * When SAX2 Parser encounter end of the element.
     *
     * @param uri
     *            uri of element which is passed by the SAX2 Parser.
     * @param localName
     *            local name of the element.
     * @param qName
     *            qualified name of the element.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // get the parsed data
        this.value = this.tempSB.toString();

        // The text is taken from tempSB, which collects all characters since the last start tag.
        // For a parent closing after a child, that is only the text that follows the child.
        switch (this.rootChildIndex) {
            case TAG_HEAD:
                // every end tag inside head builds one Meta, but head's own end does not
                if (!StringUtil.equalsIgnoringCase(qName, "head")) {
                    parseHead(this.value);
                }
                break;

            case TAG_DOC_TITLE:
                parseDocTitle(qName, value);
                break;

            case TAG_DOC_AUTHOR:
                parseDocAuthor(qName, value);
                break;

            case TAG_NAVMAP:
                parseNavMap(qName, value);
                break;

            default:
                break;
        }

        if (StringUtil.equalsIgnoringCase("ncx", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equalsIgnoringCase("head", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equalsIgnoringCase("docTitle", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equalsIgnoringCase("docAuthor", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equalsIgnoringCase("navMap", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equalsIgnoringCase("pageList", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equalsIgnoringCase("navList", qName)) {
            this.rootChildIndex = -1;
        }

        // this is needed as each time a tag is ending, the table will be
        // getting attribute for each tag. so best solution is to make it
        // clear here
        attributeTable.clear();
        super.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * Called for every end tag within head, including the closing head tag itself. That tag
     * appends an extra Meta with whatever attributes are pending.
     */
    private void parseHead(String value) {
        Meta ncxHeadMeta = new Meta();
        ncxHeadMeta.setContent(this.attributeTable.get("content"));
        ncxHeadMeta.setName(this.attributeTable.get("name"));
        ncxHeadMeta.setScheme(this.attributeTable.get("scheme"));

        if (this.ncx.getHead() == null) {
            this.ncx.setHead(new Head());
        }
        this.ncx.getHead().getSmilCustomTestOrMeta().add(ncxHeadMeta);
    }

    private void parseDocTitle(String qName, String value) {
        if (StringUtil.equalsIgnoringCase(qName, "text")) {
            Text text = new Text();
            text.setvalue(value);

            DocTitle docTitle = new DocTitle();
            docTitle.setText(text);

            this.ncx.setDocTitle(docTitle);
        }
    }

    private void parseDocAuthor(String qName, String value) {
        if (StringUtil.equalsIgnoringCase(qName, "text")) {
            Text text = new Text();
            text.setvalue(value);

            DocAuthor docAuthor = new DocAuthor();
            docAuthor.setText(text);

            // Relies on getDocAuthor returning a usable list. Each text element in a docAuthor
            // adds a separate author entry.
            this.ncx.getDocAuthor().add(docAuthor);
        }
    }

    private void parseNavMap(String qName, String value) {
        if (StringUtil.equalsIgnoringCase(qName, "navMap")) {
            this.ncx.setNavMap(this.navMap);
        } else if (StringUtil.equalsIgnoringCase(qName, "navPoint")) {
            // The closing navPoint is attached to the enclosing navPoint when one is open,
            // otherwise to the navMap's top-level list. This preserves nesting depth.
            NavPoint object = (NavPoint) this.complexTags.pop();
            if (this.complexTags.size() > 0) {
                ((NavPoint) this.complexTags.peek()).getNavPoint().add(object);
            } else {
                this.navMap.getNavPoint().add(object);
            }
        } else if (StringUtil.equalsIgnoringCase(qName, "navLabel")) {
            NavLabel navLabel = (NavLabel) this.complexTags.peek();
            this.complexTags.pop();
            // a navLabel of the navMap itself has no navPoint to belong to
            if (!this.complexTags.isEmpty()) {
                ((NavPoint) this.complexTags.peek()).getNavLabel().add(navLabel);
            }

        } else if (StringUtil.equalsIgnoringCase(qName, "content")) {
            NavPoint navPoint = (NavPoint) this.complexTags.peek();
            Content content = new Content();
            content.setId(this.attributeTable.get("id"));
            content.setSrc(this.attributeTable.get("src"));

            navPoint.setContent(content);

        } else if (StringUtil.equalsIgnoringCase(qName, "text")) {
            // The text element is not pushed, so the top of the stack is the enclosing navLabel. A
            // text directly inside a navPoint would fail this cast.
            NavLabel navLabel = (NavLabel) this.complexTags.peek();
            Text text = new Text();
            text.setvalue(value);
            navLabel.setText(text);
        }
    }

    /**
     * @return the ncx
     */
    public Ncx getNcx() {
        return this.ncx;
    }

}
