/*
 * Reads the container document and adds each rootfile element to the given EPub as a RootFile, in
 * document order. Only startElement does work; the other callbacks just hand off to
 * DefaultHandler. Each rootfile also overwrites the static OEBPS_OR_OPS_FOLDER, which all
 * instances share, so the last rootfile parsed decides its value.
 */
package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.RootFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 Handler which takes the container.xml and adds its root files to the
 * EPub. SAX2Handler is also registered to a SAXParser.
 *
 */
public class ContainerHandler extends DefaultHandler {
    private static final String TAG = ContainerHandler.class.getSimpleName();
    private EPub ePub;
    private Attributes attributes;
    /**
     * Holds the first path segment of the latest rootfile's full-path, for example "OEBPS" from
     * "OEBPS/content.opf". It stays null until a rootfile is seen.
     */
    public static String OEBPS_OR_OPS_FOLDER;
    private static String OEBPS_OPS;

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

        if ("rootfile".equals(qName)) {
            String fullpath = attributes.getValue("full-path");
            String mediatype = attributes.getValue("media-type");
            Log.i(TAG, "startElement-------------63: "+fullpath+" --- "+mediatype);
            // With limit 0, trailing empty strings are dropped, so a path of only slashes gives an
            // empty array and the folder keeps its old value. A path with no slash gives the whole
            // path as segment zero.
            String full_path[] = fullpath.split("/", 0);
            if (full_path.length > 0) {
                OEBPS_OR_OPS_FOLDER = full_path[0];
                Log.i(TAG, "startElement-------------73: "+ OEBPS_OR_OPS_FOLDER);
            }
            this.ePub.getRootFiles().add(new RootFile(fullpath, mediatype));
        }
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
        super.characters(arg0, arg1, arg2);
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
