/*
 * Builds an OPFDocument from an EPUB package document in one SAX pass. A package start tag creates
 * the document. The metadata, manifest, spine, guide and bindings start tags set childTagId, so
 * each later end tag inside that section goes to the matching parse method. That method reads the
 * element's attributes from a shared table and its trimmed text from value. The closing tags of
 * metadata, manifest and spine attach the built part to the document, and every section's closing
 * tag resets childTagId to 0. The package element must come before any section, since sections
 * store into oPFDocument; getContent returns the result after parsing.
 */
package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.parser.epub.vo.GenericAttributes;
import com.zendanor.ioffline.parser.epub.vo.GuideReference;
import com.zendanor.ioffline.parser.epub.vo.Identifier;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.Manifest;
import com.zendanor.ioffline.parser.epub.vo.Meta;
import com.zendanor.ioffline.parser.epub.vo.Metadata;
import com.zendanor.ioffline.parser.epub.vo.OPFDocument;
import com.zendanor.ioffline.parser.epub.vo.Spine;

import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OPFHandler extends DefaultHandler {
    private static final String TAG = OPFHandler.class.getSimpleName();
    /**
     * Section codes stored in childTagId, where 0, the field's initial value, means that no
     * section is open.
     */
    private static final int TAG_METADATA = 1;
    private static final int TAG_MANIFEST = 2;
    private static final int TAG_SPINE = 3;
    private static final int TAG_GUIDE = 4;
    private static final int TAG_BINDINGS = 5;
    /**
     * Holds the href of the manifest item whose id is cover-image. Because it is static, every
     * handler instance shares it, and it keeps the last value written.
     */
    public static String IMAGES$NAME;

    /**
     * Names the open top-level section. Sections are recognised only while this is 0 or below, so
     * a nested element named like a section is treated as an ordinary child.
     */
    private int childTagId;

    private OPFDocument oPFDocument;
    private Metadata metadata;
    private Spine spine;
    private Manifest manifest;

    /**
     * Text of the current element: reset to null at each start tag, built up by characters and
     * trimmed at the end tag.
     */
    private String value;

    /**
     * Attributes of the current element, filled at its start tag and read by the parse methods at
     * its end tag. It is not cleared at start tags, so a child's attributes are added to whatever
     * is still present.
     */
    private Hashtable<String, String> attributeTable;

    public OPFHandler() {
        attributeTable = new Hashtable<String, String>();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {

        // Reset here so that value ends up holding only text that follows the most recent start
        // tag.
        value = null;

        String attQName;
        String attValue;

        int length = attributes.getLength();

        for (int loop = 0; loop < length; loop++) {

            attQName = attributes.getQName(loop);
            attValue = attributes.getValue(loop);
            attributeTable.put(attQName, attValue);
        }

        if(childTagId <= 0)
        {
            if (StringUtil.equals("package", qName)) {

                oPFDocument = new OPFDocument();
                // parseMetaTag tests this version for "2" or "3" to decide how meta elements are
                // read.
                oPFDocument.setUniqueIdentifier(attributeTable.get("unique-identifier"));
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
                // bindings only sets the section code; the end-tag switch has no case for it, so
                // its children are passed over.
                childTagId = TAG_BINDINGS;
            }
        }

        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // SAX may split one text node across several calls, so the chunks are joined; for example,
        // "Moby " and "Dick" give "Moby Dick".
        if(this.value == null) {
            this.value = new String(ch, start, length);
        }else {
            this.value = this.value + new String(ch, start, length);
        }
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if(this.value != null) {
            // Trimmed once here, so every parse method sees text without surrounding whitespace or
            // newlines.
            this.value = this.value.trim();
        }

        // The section's own end tag is also sent to the parse method before childTagId is reset,
        // so manifest and guide entries are taken only from their own element names.
        switch(childTagId)
        {
            case TAG_METADATA:
                parseMetaTag(qName, value);
                break;

            case TAG_MANIFEST:
                if (StringUtil.equals("item", qName)) {
                    parseManifestTag(qName, value);
                }
                Log.e("tag","qName---"+qName +"value----"+value);
                break;

            case TAG_SPINE:
                parseSpineTag(qName, value);
                break;

            case TAG_GUIDE:
                if (StringUtil.equals("reference", qName)) {
                    parseGuideTag(qName, value);
                }
                break;
        }

        // Closing a section hands metadata, manifest or spine to the document, while guide and
        // bindings only close. Resetting childTagId lets the next start tag recognise a new
        // section.
        if (StringUtil.equals("metadata", qName)) {
            Log.i(TAG,"parseManifestTag---------170  Parsed Meta tag  ");
            oPFDocument.setMetadata(metadata);
            childTagId = 0;

        }else if(StringUtil.equals("manifest", qName)) {
            Log.i(TAG,"parseManifestTag---------175  Parsed Manifest  ");
            oPFDocument.setManifest(manifest);
            childTagId = 0;
        }else if(StringUtil.equals("spine", qName)) {
            Log.i(TAG,"parseManifestTag---------180  Parsed spine  ");
            oPFDocument.setSpine(spine);
            childTagId = 0;
        } else if (StringUtil.equals("guide", qName)){
            Log.i(TAG,"parseManifestTag---------185  Parsed guide  ");
            childTagId = 0;
        } else if (StringUtil.equals("bindings", qName)){
            Log.i(TAG,"parseManifestTag---------189  Parsed bindings  ");
            childTagId = 0;
        }

        // Cleared after every end tag, so a finished element's attributes do not carry into the
        // next element. An enclosing element's attributes are also gone once any of its children
        // closes.
        attributeTable.clear();

        super.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }



    /**
     * Adds one guide reference to the document's guide list. It is built from the reference
     * element's href, type and title attributes.
     */
    private void parseGuideTag(String qName, String value) {

        GuideReference guideReference = new GuideReference();
        guideReference.setHref(attributeTable.get("href"));
        guideReference.setType(attributeTable.get("type"));
        guideReference.setTitle(attributeTable.get("title"));
        oPFDocument.getGuide().add(guideReference);

    }

    /**
     * Only itemref elements count. Each one first gets its position in the full spine list as its
     * index, then createLinearSpineList or createNonLinearSpineList overwrites that index with its
     * position in the linear or non-linear list. For example, the third itemref, if it is the
     * second linear one, ends with index 1.
     */
    private void parseSpineTag(String qName, String value) {

        if(qName.equals("itemref"))
        {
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

        // A missing linear attribute is treated as yes. The comparison is case-sensitive, so "YES"
        // falls into neither list and keeps its full-list index.
        if(itemref.getLinear() == null || itemref.getLinear().equals("yes"))
        {
            List<Itemref> linearItemRefs = spine.getLinearItemRefs();
            Log.i(TAG,"adding to linear spine"+itemref.getLinear()+itemref.getIdref());
            itemref.setIndex(linearItemRefs.size());
            linearItemRefs.add(itemref);

        }

    }

    private void createNonLinearSpineList(Spine spine, Itemref itemref) {

        if(itemref.getLinear() != null && itemref.getLinear().equals("no"))
        {
            List<Itemref> nonLinearItemRefs = spine.getNonLinearItemRefs();
            itemref.setIndex(nonLinearItemRefs.size());
            nonLinearItemRefs.add(itemref);
        }

    }

    /**
     * Every item goes into the full item list. Items whose media type is application/xhtml+xml,
     * compared ignoring case, also go into the book-contents list.
     */
    private void parseManifestTag(String qName, String value) {
        Item item = new Item();

        item.setId(attributeTable.get("id"));
        item.setHref(attributeTable.get("href"));
        item.setMediaOverlay(attributeTable.get("media-overlay"));
        item.setMediaType(attributeTable.get("media-type"));
        item.setFallback(attributeTable.get("fallback"));
        item.setProperties(attributeTable.get("properties"));
        manifest.getItems().add(item);

        if(item.getMediaType()!=null && item.getMediaType().equalsIgnoreCase("application/xhtml+xml")) {
            manifest.getBookcontentsItems().add(item);
        }

        // An item whose id is cover-image, in any case, sets the shared IMAGES$NAME to its href,
        // for example "images/cover.jpg".
        if(item.getId()!=null && item.getHref()!=null && item.getId().equalsIgnoreCase("cover-image") )
        {
            IMAGES$NAME = attributeTable.get("href");
            Log.i(TAG,"parseManifestTag---------325  " +IMAGES$NAME);
        }

    }

    /**
     * Each dc element adds its text to a typed list or field, together with id, xml:lang and dir
     * where they are read. It also records the text under a label through setAdditionalInfo. Names
     * are matched exactly, prefix included, so "dc:title" matches but "title" does not.
     */
    private void parseMetaTag(String qName, String value) {


        if(StringUtil.equals("dc:identifier", qName)) {

            String identifierText;

            identifierText = value;

            // An identifier keeps only its id attribute alongside the text, not xml:lang or dir.
            metadata.getIdentifiers().add(
                    new Identifier(attributeTable.get("id"), identifierText));

            metadata.setAdditionalInfo("Identifier", identifierText);
        }

        if(StringUtil.equals("dc:title", qName)) {

            String id = attributeTable.get("id");
            String xmlLang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            String text = value;

            metadata.getTitles().add(new GenericAttributes(id, xmlLang, dir, text));

            metadata.setAdditionalInfo("Title", text);

            Log.i(TAG,"parseManifestTag---------361  " +text);
        }

        if(StringUtil.equals("dc:language", qName)) {

            String id = attributeTable.get("id");
            String xmlLang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");

            String text = value;

            metadata.getLanguage().add(new GenericAttributes(id, xmlLang, dir, text));

            metadata.setAdditionalInfo("Language", text);
        }

        if(StringUtil.equals("dc:date", qName)) {
            String date;

            date = value;

            metadata.setDate(date);

            metadata.setAdditionalInfo("Date", date);
        }

        if(StringUtil.equals("dc:source", qName)) {
            String source;

            source = value;

            metadata.setSource(source);

            metadata.setAdditionalInfo("Source", source);
        }

        if(StringUtil.equals("dc:subject", qName)) {

            String id = attributeTable.get("id");
            String xmlLang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");

            String text = value;

            metadata.getSubjects().add(new GenericAttributes(id, xmlLang, dir, text));

            metadata.setAdditionalInfo("Subject", text);
        }


        if(StringUtil.equals("dc:rights", qName)) {

            String id = attributeTable.get("id");
            String xmlLang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");

            String text = value;

            metadata.getRights().add(new GenericAttributes(id, xmlLang, dir, text));

            metadata.setAdditionalInfo("Rights", text);

        }


        if(StringUtil.equals("dc:publisher", qName)) {

            String id = attributeTable.get("id");
            String xmlLang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");

            String text = value;

            metadata.getPublishers().add(new GenericAttributes(id, xmlLang, dir, text));

            metadata.setAdditionalInfo("Publisher", text);
        }


        if(StringUtil.equals("dc:description", qName)) {

            String id = attributeTable.get("id");
            String xmlLang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");

            String text = value;

            metadata.getDescriptions().add(new GenericAttributes(id, xmlLang, dir, text));

            metadata.setAdditionalInfo("Description", text);
        }

        // The version is tested for substrings in this order, so a version such as "3.2" also
        // takes this first branch. Here a meta named cover supplies the cover id from its content,
        // so <meta name="cover" content="img1"/> sets the cover id to img1.
        if(StringUtil.equals("meta", qName) && oPFDocument.getVersion().contains("2")) {

            String content = attributeTable.get("content");
            if (StringUtil.equals("cover", attributeTable.get("name"))) {
                metadata.setCoverId(content);
            }
        } else if(StringUtil.equals("meta", qName) && oPFDocument.getVersion().contains("3")){

            // A meta becomes a Meta entry (property plus text) when it has text, a name not
            // containing cover, or no content. Only a text-less meta whose name contains cover and
            // that has content sets the cover id instead.
            if(!(value==null) || !attributeTable.get("name").contains("cover") || attributeTable.get("content")==null){
                Meta meta = new Meta();

                String property = attributeTable.get("property");
                String text = value;

                meta.setProperty(property);
                meta.setValue(text);

                metadata.getMetas().add(meta);
            } else {
                metadata.setCoverId(attributeTable.get("content"));
            }

        }

    }

    /**
     * Null until a package start tag has been seen.
     */
    public OPFDocument getContent() {
        return oPFDocument;
    }

}
