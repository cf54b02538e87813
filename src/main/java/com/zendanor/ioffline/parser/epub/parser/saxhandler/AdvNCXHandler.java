package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvHead;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvMeta;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNCXDocTitle;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNCXDocument;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.Description;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 Handler which takes the ncx xml and create objects which represent the same.
 * SAX2Handler is also registered to a SAXParser.
 *
 */
public class AdvNCXHandler extends DefaultHandler {
    private static final String TAG = AdvNCXHandler.class.getSimpleName();
    private AdvNCX advNcx;
    private int rootChildIndex = -1;
    private static final int TAG_HEAD = 1;
    private static final int TAG_DOC_TITLE = 2;
    private static final int TAG_MEDIALIST = 3;
    private static final int TAG_MEDIAPOINT = 4;
    private static final int TAG_MEDIAMAP = 5;
    private static final int TAG_MEDIAPATH = 6;
    private static final int TAG_NAVMAP = 7;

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

    private AdvNCXDocument mAdvanceNCXDocument;
    /**
     * This variable will hold the nav map that will be created after parsing.
     */
    private AdvNavMap advNavMap;

    /**
     * Hashtable which holds all the attributes and their values for each element
     * encountered
     */
    private Hashtable<String, String> attributeTable = new Hashtable<>();

    private List<String> simpleTags;

    public AdvNCXHandler() {
        this.mAdvanceNCXDocument = new AdvNCXDocument();
        this.simpleTags = new ArrayList<>();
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

        // Dispatches on the top-level section currently open. Only head, docTitle and the navMap
        // group build objects; closing tags of every other section are ignored.
        switch (this.rootChildIndex) {
        case TAG_HEAD:
            parseHead(this.value);
            break;
        case TAG_DOC_TITLE:
            parseDocTitle(qName, value);
            break;
        case TAG_NAVMAP:
            parseNavMap(qName, value);
            break;
        default:
            break;
        }

        // Closing one of these sections returns the handler to the top level, so the next section
        // tag is recognised again. Any other end tag leaves the current section open.
        if (StringUtil.equals("ncx", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equals("head", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equals("docTitle", qName)) {
            this.rootChildIndex = -1;
        } else if (StringUtil.equals("navMap", qName)) {
            this.rootChildIndex = -1;
        }

        // this is needed as each time a tag is ending, the table will be
        // getting attribute for each tag. so best solution is to make it
        // clear here
        attributeTable.clear();
        super.endElement(uri, localName, qName);
    }

    /**
     * When SAX2 Parser encounter an external entity it tries to resolve it.
     * External entities are never loaded; an empty source is returned.
     *
     * @param publicId
     *            public identifier of the entity.
     * @param systemId
     *            system identifier of the entity.
     * @return an empty input source
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException {
        InputSource inSource = new InputSource(new StringReader(""));
        return inSource;
    }

    /**
     * This method takes care of all the text between two tags.
     *
     * @param ch
     *            char array of the text content.
     * @param arg1
     *            start location.
     * @param arg2
     *            number of characters.
     */
    @Override
    public void characters(char[] ch, int arg1, int arg2) throws SAXException {
        this.tempSB = tempSB.append(new String(ch, arg1, arg2));
        super.characters(ch, arg1, arg2);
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
            this.attributeTable
                    .put(attributes.getQName(i), attributes.getValue(i));
        }

        // At the top level (-1), an opening navPoint, navLabel, mediaPoint, mediaPath, mediaMap or
        // content tag also enters the navMap section and creates a fresh AdvNavMap. Once a map
        // exists, these tags at the top level are ignored.
        switch (this.rootChildIndex) {
        case -1:

            // The ncx element must come first. parseHead and parseDocTitle dereference advNcx, so
            // a head or docTitle tag seen before it throws NullPointerException.
            if (StringUtil.equals("ncx", qName)) {
                Log.i(TAG, "ncx attributes "+qName);
                this.advNcx = new AdvNCX();
                this.advNcx.setVersion(attributes.getValue("version"));
                this.advNcx.setXmlLang(attributes.getValue("xml:lang"));
                this.advNcx.setXmlns(attributes.getValue("xmlns"));
            } else if (StringUtil.equals("head", qName)) {
                this.rootChildIndex = TAG_HEAD;
            } else if (StringUtil.equals("docTitle", qName)) {
                this.rootChildIndex = TAG_DOC_TITLE;
            } else if ((StringUtil.equals("navMap", qName) || StringUtil.equals("navPoint", qName) ||
                    StringUtil.equals("navLabel", qName) || StringUtil.equals("mediaPoint", qName)
                     || StringUtil.equals("mediaPath", qName) || StringUtil.equals("mediaMap", qName)
                    || StringUtil.equals("content", qName)
                    ) && this.advNavMap == null) {
                this.rootChildIndex = TAG_NAVMAP;
                advNavMap = new AdvNavMap();
            }
            break;

        case TAG_HEAD:

            break;

        case TAG_DOC_TITLE:
            break;
        case TAG_NAVMAP:
                // Each complex tag opened here is pushed and must be popped by the matching branch
                // in parseNavMap. The two sets of tag names have to stay in step, or later peeks
                // cast the wrong object type.
                Log.i(TAG, "StartElement :: Tag name is "+qName);
                if (StringUtil.equals(qName, "navPoint")) {
                    AdvNavPoint obj = new AdvNavPoint();
                    obj.setAdv_nav_point_id(attributes.getValue("id"));
                    obj.setPlayOrder(attributes.getValue("playOrder"));
                    this.complexTags.push(obj);
                }
                else if(StringUtil.equals(qName, "navLabel"))
                {
                    Log.i(TAG, "navLabel tag name is"+qName);
                    AdvNavLabel navLabel = new AdvNavLabel();
                    this.complexTags.push(navLabel);
                }
                else if(StringUtil.equals(qName, "content"))
                {
                    AdvContent content = new AdvContent();
                    content.setSrc(attributes.getValue("src"));
                    this.complexTags.push(content);
                }
                else if(StringUtil.equals(qName, "text"))
                {
                    AdvText text = new AdvText();
                    this.complexTags.push(text);
                }
                else if(StringUtil.equals(qName, "mediaMap"))
                {
                    MediaMap mediaMap = new MediaMap();
                    this.complexTags.push(mediaMap);
                }
                else if(StringUtil.equals(qName, "mediaPoint"))
                {
                    MediaPoint mediaPoint = new MediaPoint();
                    mediaPoint.setHref(attributes.getValue("href"));
                    mediaPoint.setType(attributes.getValue("type"));
                    mediaPoint.setMediaType(attributes.getValue("mediaType"));
                    mediaPoint.setMediaSize(attributes.getValue("mediaSize"));
                    mediaPoint.setId(attributes.getValue("id"));
                    mediaPoint.setOrder(attributes.getValue("order"));
                    this.complexTags.push(mediaPoint);
                }
                else if(StringUtil.equals(qName, "mediaPath"))
                {
                    MediaPath mediaPath = new MediaPath();
                    mediaPath.setMediaSrc(attributes.getValue("src"));
                    mediaPath.setMediaThumbSrc(attributes.getValue("thumbSrc"));
                    mediaPath.setTitle(attributes.getValue("title"));
                    this.complexTags.push(mediaPath);
                }
            break;

        default:
            break;
        }
        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * This is called for every end tag inside head, including the end of head itself. An AdvMeta
     * is therefore appended even for a non-meta tag, with null fields when no attributes are
     * pending.
     */
    private void parseHead(String value) {
        AdvMeta advMeta = new AdvMeta();
        advMeta.setContent(this.attributeTable.get("content"));
        advMeta.setName(this.attributeTable.get("name"));

        AdvHead advHead = new AdvHead();
        // The head object is created lazily on the first meta and reused after that. The new
        // AdvHead is discarded when one already exists.
        if (this.advNcx.getAdvTocHead() == null) {
            this.advNcx.setAdvTocHead(advHead);
        }
        this.advNcx.getAdvTocHead().mMetaList.add(advMeta);
    }

    /**
     * Only the text end tag sets the title. A second text element inside docTitle replaces the
     * first title.
     */
    private void parseDocTitle(String qName, String value) {
        if (StringUtil.equals(qName, "text")) {
            AdvText advText = new AdvText();
            advText.setTilte(value);

            AdvNCXDocTitle advNCXDocTitle = new AdvNCXDocTitle();
            advNCXDocTitle.setAdvText(advText);

            this.advNcx.setmAdvDocTitle(advNCXDocTitle);
        }

    }

    /**
     * Runs on every end tag inside the navMap section. Each branch pops the element it closes and
     * attaches it to the object now on top of the stack, so a well-nested document is assumed.
     */
    private void parseNavMap(String qName, String value) {
        Log.i(TAG,"parseNavMap:: qName and value is " + qName + "    " + value);
        //End of navMap tag
        if (StringUtil.equals(qName, "navMap")) {
                this.advNcx.setmAdvanceNavMap(this.advNavMap);
        }
        else if(StringUtil.equals(qName, "navPoint"))
        {
            // A navPoint whose parent is also a navPoint is recorded as a child under the parent
            // key in mNavPointList. A top-level navPoint gets a null child list.
            AdvNavPoint object = (AdvNavPoint)this.complexTags.pop();
            if (this.complexTags.size() > 0) {
                AdvNavPoint advNavPoint = (AdvNavPoint)this.complexTags.peek();
                List<AdvNavPoint> navPoint = null;
                if(this.advNavMap.mNavPointList.containsKey(advNavPoint))
                {
                    navPoint = this.advNavMap.mNavPointList.get(advNavPoint);
                }
                else
                {
                    navPoint = new ArrayList<>();
                }

                // Children are appended in closing order, which for siblings is document order.
                navPoint.add(object);
                this.advNavMap.mNavPointList.put(advNavPoint,
                        navPoint);
                /**
                 *
                 * The Parent Element is added as the key in the navPointArray with their respective Media Point List.
                 */
                if(object.getMediaMap() != null)
                {
                    this.advNavMap.mAdvNavPointArray.put(object, object.getMediaMap().mMediaPointList);
                }
            } else {
                // containsKey guards against replacing a list of children already gathered for
                // this top-level navPoint. Those children are recorded as soon as each child
                // closes, which is before the parent closes.
                if (!this.advNavMap.mNavPointList.containsKey(object)) {
                    this.advNavMap.mNavPointList.put(object, null);

                    /**
                     *
                     * The Parent Element is added as the key in the navPointArray with their respective Media Point List.
                     */
                    if(object.getMediaMap() != null)
                    {
                        this.advNavMap.mAdvNavPointArray.put(object, object.getMediaMap().mMediaPointList);
                    }

                }
            }
        }
        else if(StringUtil.equals(qName, "navLabel"))
        {
            AdvNavLabel advNavLabel = (AdvNavLabel)this.complexTags.peek();
            this.complexTags.pop();
            AdvNavPoint advNavPoint = (AdvNavPoint)this.complexTags.peek();
            advNavPoint.setNavLabel(advNavLabel);
        }
        else if(StringUtil.equals(qName, "content"))
        {
            AdvContent content = (AdvContent)this.complexTags.peek();
            this.complexTags.pop();
            AdvNavPoint advNavPoint = (AdvNavPoint)this.complexTags.peek();
            advNavPoint.setNavContent(content);
        }
        else if(StringUtil.equals(qName, "text"))
        {
            AdvText advText = (AdvText)this.complexTags.peek();
            this.complexTags.pop();
            AdvNavLabel advNavLabel = (AdvNavLabel)this.complexTags.peek();
            advText.setTilte(value);
            advNavLabel.setText(advText);
        } else if (StringUtil.equals(qName, "desc")) {
            Log.i(TAG, "parseNavMap:: condition is qName and value is " + qName + "    " + value);
            // desc does not pop; it updates whatever is open. A MediaPoint gets a Description, and
            // an open AdvText gets the desc value as its title.
            Object object = this.complexTags.peek();
            if (object instanceof MediaPoint) {
                MediaPoint mediaPoint = (MediaPoint) object;
                Description description = new Description();
                description.setDesc(value);
                mediaPoint.setDescription(description);
            } else if (object instanceof AdvText) {
                AdvText advText = (AdvText) object;
                Description description = new Description();
                description.setDesc(value);
                advText.setTilte(value);
            }
        }
        else if(StringUtil.equals(qName, "mediaPath"))
        {
            MediaPath mediaPath = (MediaPath)this.complexTags.peek();
            this.complexTags.pop();
            MediaPoint mediaPoint = (MediaPoint)this.complexTags.peek();
            mediaPoint.setMediaPath(mediaPath);
        }
        else if(StringUtil.equals(qName, "mediaPoint"))
        {
            MediaPoint mediaPoint = (MediaPoint)this.complexTags.peek();
            this.complexTags.pop();
            Log.i(TAG, ""+mediaPoint);
            // A mediaPoint can belong to a MediaMap, which collects a list, or sit directly in a
            // navPoint, where it holds a single point.
            Object object = this.complexTags.peek();
            if(object instanceof MediaMap)
            {
                MediaMap mediaMap = (MediaMap)object;
                mediaMap.mMediaPointList.add(mediaPoint);

            }
            else if(object instanceof AdvNavPoint)
            {
                AdvNavPoint navPoint = (AdvNavPoint)object;
                navPoint.setMediaPoint(mediaPoint);
            }
        }
        else if(StringUtil.equals(qName, "mediaMap"))
        {
            MediaMap mediaMap = (MediaMap)this.complexTags.peek();
            this.complexTags.pop();
            AdvNavPoint navPoint = (AdvNavPoint)this.complexTags.peek();
            navPoint.setMediaMap(mediaMap);
        }

    }

    /**
     * @return the ncx
     */
    public AdvNCX getAdvNCX() {
        return this.advNcx;
    }

    /**
     * Returns the most recently created map, or null if no navMap-group tag was seen.
     */
    public AdvNavMap getNavMap() {
        return this.advNavMap;
    }
}
