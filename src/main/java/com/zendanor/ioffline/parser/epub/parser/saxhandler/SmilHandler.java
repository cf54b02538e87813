/*
 * Reads a SMIL media overlay document into a Smil object and attaches it to the given manifest
 * Item when the document ends. Start tags drive the build. The smil tag creates the Smil, and each
 * par starts a SmilPar that its text and audio children fill. The par's end tag appends it to the
 * Smil's list. Audio sources are joined to the SMIL file's directory path, and clip times are
 * turned into milliseconds. Order matters: par must sit inside smil, and text or audio inside par,
 * because each step writes into the object the previous step created.
 */
package com.zendanor.ioffline.parser.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.Smil;
import com.zendanor.ioffline.parser.epub.vo.SmilAudio;
import com.zendanor.ioffline.parser.epub.vo.SmilPar;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SmilHandler extends DefaultHandler{
    private static final String TAG = SmilHandler.class.getSimpleName();
    private final String SMIL = "smil";
    private final String VERSION = "version";
    private final String ID = "id";
    private final String EPUB_PREFIX = "epub:prefix";
    private final String BODY = "body";
    private final String PAR = "par";
    private final String TEXT = "text";
    private final String AUDIO = "audio";
    private final String SRC = "src";
    private final String CLIP_BEGIN = "clipBegin";
    private final String CLIP_END = "clipEnd";
    private final String SEQ = "seq";
    
    /**
     * Manifest item that receives the finished Smil in endDocument.
     */
    private Item item;
    private Smil smil;
    /**
     * The par being filled. The text and audio start tags write into it, so those elements must
     * appear inside a par.
     */
    private SmilPar smilPar;
    private SmilAudio smilAudio;

    /**
     * Prefix for audio src values. It is concatenated directly, so it needs its trailing
     * separator, as in "/book/OEBPS/smil/" plus "../audio/a.mp3".
     */
    private String smilPath;

    private Hashtable<String,String> attributeTable;

    public SmilHandler(Item item, String path) {
        this.item = item;
        this.smilPath = path;
        attributeTable = new Hashtable<String,String>();
    }

    public InputSource resolveEntity( String publicId, String systemId ) throws SAXException, IOException {
        // External entities resolve to empty content, so the parser fetches no DTD.
        return new InputSource( new StringReader( "" ) );
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement( String uri, String localName,String qName, Attributes attributes) throws SAXException {

        String attQName;
        String attValue;

        int length = attributes.getLength();

        // Cleared at every start tag, unlike in NavHandler, so only the current element's
        // attributes are visible.
        attributeTable.clear();

        for(int loop = 0; loop < length; loop++) {

            attQName = attributes.getQName(loop);
            attValue = attributes.getValue(loop);

            attributeTable.put(attQName, attValue);
        }

        if(StringUtil.equals(SMIL,qName)) {

            smil = new Smil();

            smil.setId(attributeTable.get(ID));
            smil.setVersion(attributeTable.get(VERSION));

        } else if(StringUtil.equals(PAR, qName)) {

            smilPar = new SmilPar();

        } else if(StringUtil.equals(TEXT, qName)) {

            smilPar.setText(attributeTable.get(SRC));

        } else if(StringUtil.equals(AUDIO, qName)) {

            smilAudio = new SmilAudio();
            smilAudio.setSrc(getAudioSrcPath(attributeTable.get(SRC)));
            smilAudio.setId(attributeTable.get(ID));
            // clipBegin and clipEnd are optional, and the setters are called only for values that
            // are present.
            if(attributeTable.get(CLIP_BEGIN) != null) {
                smilAudio.setClipBegin(convertClipTime(attributeTable.get(CLIP_BEGIN)));
            }
            if(attributeTable.get(CLIP_END) != null) {
                smilAudio.setClipEnd(convertClipTime(attributeTable.get(CLIP_END)));
            }

            smilPar.setSmilAudio(smilAudio);

        }

        super.startElement( uri, localName, qName, attributes );
    }

    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException {

        // A par is added only when it closes, after all its children have filled it.
        if(StringUtil.equals(PAR, qName)) {
            smil.getPars().add(smilPar);
        }

        super.endElement( uri, localName, qName );
    }

    @Override
    public void endDocument() throws SAXException {

        // The item receives the Smil only here, once the whole document has been read.
        item.setSmil(smil);

        super.endDocument();
    }

    /**
     * Joins smilPath and the src. When the src contains "..", the joined path goes through
     * File.getCanonicalPath, which resolves the parent steps, so "/book/OEBPS/smil/" plus
     * "../audio/a.mp3" gives "/book/OEBPS/audio/a.mp3". If that call fails, the plain joined
     * string is kept.
     */
    private String getAudioSrcPath(String attValue) {

        String audioSrcPath = "";

        audioSrcPath = smilPath + attValue;

        if(attValue.contains("..")) {

            File absSrcPath = new File(smilPath + attValue);

            try {
                audioSrcPath = absSrcPath.getCanonicalPath();
            } catch (IOException e) {
               e.printStackTrace();
            }
        }

        return audioSrcPath;
    }

    /**
     * Turns a SMIL clock value into milliseconds, e.g. "0:01:02.5" is 3600000·0 + 60000 + 2000 +
     * 500, and "1.5h" is 3600000 + 30·60000.
     */
    private long convertClipTime(String str) {

        // Trimmed first so that surrounding spaces do not break the unit checks or the integer
        // parsing.
        str = str.trim();

        String[] inDatas;
        long hrs = 0, mins = 0, secs =0 , millis = 0;

        // Clock values: two parts are minutes:seconds and three are hours:minutes:seconds, each
        // with an optional fraction after the dot.
        if(str.contains(":")) {

            // The first split only counts the parts. With a fraction the string is split again
            // without it, so "01:02.5" gives the fraction "5" and the parts "01" and "02".
            inDatas =  str.split(":");
            String fractions = "";

            if(inDatas.length == 2) {
                if(str.contains(".")) {
                    String outDatas[] = str.split("\\.");
                    fractions = outDatas[1];
                    inDatas = outDatas[0].split(":");
                    // The fraction is a fraction of a second, so ".5" and ".500" both add 500 ms.
                    millis =  convertFractionToMillis(fractions);
                } else {
                    inDatas = str.split(":");
                }

                mins =  convertMinutesToMillis(inDatas[0]);
                secs = convertSecondsToMillis(inDatas[1]);

            } else if(inDatas.length == 3) {

                if(str.contains(".")) {
                    String outDatas[] = str.split("\\.");
                    fractions = outDatas[1];
                    inDatas = outDatas[0].split(":");
                    millis =  convertFractionToMillis(fractions);
                } else {
                    inDatas = str.split(":");
                }

                hrs = convertHoursToMillis(inDatas[0]);
                mins =  convertMinutesToMillis(inDatas[1]);
                secs = convertSecondsToMillis(inDatas[2]);

            } else {
                // Any other number of parts leaves every term at 0, so the result is 0.
                Log.i(TAG, "Should not come here");
            }

            return (hrs + mins + secs + millis);

        } else {
            // Timecount values are a number, with an optional fraction, followed by an h, min, s
            // or ms suffix.
            if(str.contains(".")) {

                String[] outDatas = str.split("\\.");
                String fractions = outDatas[1];

                if(str.contains("h")) {

                    // The fraction of an hour becomes whole minutes from its first two digits. For
                    // "2.25h" the fraction is "25", 25·60/100 = 15 minutes, and the total is
                    // 7200000 + 900000 = 8100000. Three or more fraction digits add no minutes.
                    fractions = fractions.replaceAll("\\D+","");
                    int sec = 0;
                    int length = fractions.length();
                    switch (length) {
                        case 1:
                            fractions = fractions + "0";
                            sec = Integer.parseInt(fractions) * 60 / 100;
                            break;
                        case 2:
                            sec = Integer.parseInt(fractions) * 60 / 100;
                            break;
                        default:
                            Log.i(TAG, "Should not come here");
                            break;
                    }

                    hrs =  convertHoursToMillis(outDatas[0]);
                    mins = convertMinutesToMillis(String.valueOf(sec));

                } else if(str.contains("min")) {

                    // The fraction of a minute becomes whole seconds, with integer division
                    // truncating. "1.33min" gives 33·60/100 = 19 seconds, so the result is 60000 +
                    // 19000 = 79000.
                    fractions = fractions.replaceAll("\\D+","");
                    int sec = 0;
                    int length = fractions.length();
                    switch (length) {
                        case 1:
                            fractions = fractions + "0";
                            sec = Integer.parseInt(fractions) * 60 / 100;
                            break;
                        case 2:
                            sec = Integer.parseInt(fractions) * 60 / 100;
                            break;
                        default:
                            break;
                    }

                    mins =  convertMinutesToMillis(outDatas[0]);
                    secs = convertSecondsToMillis(String.valueOf(sec));

                } else if(str.contains("s")) {

                    // For "3.25s" the fraction "25" adds 250 ms to the 3000 ms from the whole
                    // seconds, giving 3250.
                    fractions = fractions.replaceAll("\\D+","");

                    secs = convertSecondsToMillis(outDatas[0]);
                    millis = convertFractionToMillis(fractions);
                } else {

                    secs = convertSecondsToMillis(outDatas[0]);
                    // Without a unit the value is in seconds, so "2.5" adds 500 ms.
                    millis = convertFractionToMillis(fractions);

                }
            } else {
                // unit suffix is checked on the original string, the number on the digits only
                String digits = str.replaceAll("\\D+","");

                // For example, "3h" gives 10800000, "90min" gives 5400000, "250ms" gives 250 and
                // "12s" gives 12000.
                if(str.contains("h")) {
                    hrs =  convertHoursToMillis(digits);
                } else if(str.contains("min")) {
                    mins =  convertMinutesToMillis(digits);
                } else if(str.contains("ms")) {
                    millis = Long.parseLong(digits);
                } else if(str.contains("s")) {
                    secs = convertSecondsToMillis(digits);
                }

            }
        }

        return (hrs + mins + secs + millis);
    }

    /**
     * An empty or non-numeric string makes Integer.parseInt throw NumberFormatException, which
     * propagates out of startElement. The product is computed in int before it is widened to long,
     * so inputs above 596 hours wrap around.
     */
    private long convertHoursToMillis(String str) {

        long millis = Integer.parseInt(str) * 60 * 60 * 1000;
        return millis;
    }

    private long convertMinutesToMillis(String str) {

        long millis = Integer.parseInt(str) * 60 * 1000;
        return millis;
    }

    private long convertSecondsToMillis(String str) {
        long millis = Integer.parseInt(str) * 1000;
        return millis;
    }

    private long convertFractionToMillis(String fractions) {
        // Pads to at least three digits and keeps the first three, so "25" gives 250 and "1234"
        // gives 123.
        String digits = (fractions + "000").substring(0, 3);
        return Long.parseLong(digits);
    }
}
