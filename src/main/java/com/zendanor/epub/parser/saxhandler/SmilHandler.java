/*
 * Builds the Smil model of one media-overlay document and attaches it to the Item given to the
 * constructor. Each par start tag creates a SmilPar, a following text tag sets its text source,
 * and an audio tag builds a SmilAudio whose path is resolved against smilPath and whose clip times
 * become milliseconds; the par end tag appends the par to the Smil. A smil element must precede
 * any par, and a par its text and audio, because each step writes into an object created earlier.
 * endDocument hands the finished Smil to the item.
 */
package com.zendanor.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Smil;
import com.zendanor.epub.vo.SmilAudio;
import com.zendanor.epub.vo.SmilPar;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for every smil file.
 */

public class SmilHandler extends DefaultHandler {
	private Smil smil;
	/**
	 * Cleared at each element, so it holds only the attributes of the current element.
	 */
	private Hashtable<String, String> attributeTable;
	private SmilPar smilPar;
	private SmilAudio smilAudio;
	private Item item;

	/**
	 * Joined directly with each audio src, so it has to end with a path separator.
	 */
	private String smilPath;
	
	private final String SMIL = "smil";
	private final String VERSION = "version";
	private final String ID = "id";
	private final String EPUB_PREFIX ="epub:prefix";
	private final String BODY="body";
	private final String PAR = "par";
	private final String TEXT= "text";
	private final String AUDIO ="audio";
	private final String SRC = "src";
	private final String CLIP_BEGIN ="clipBegin";
	private final String CLIP_END ="clipEnd";
	private final String SEQ ="seq";

	private static final String TAG = SmilHandler.class.getSimpleName();

	public SmilHandler(Item item, String smilPath) {
		this.item = item;
		this.smilPath = smilPath;
		attributeTable = new Hashtable<String, String>();
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {

		// Every external entity, such as a DTD, resolves to empty input, so nothing is loaded from
		// outside during parsing.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		attributeTable.clear();
		int attributesCount = attributes.getLength();

		for (int index = 0; index < attributesCount; index++) {

			attributeTable.put(attributes.getQName(index), attributes
					.getValue(index));
		}

		
		if (StringUtil.equals(SMIL, qName)) {
			smil = new Smil();
			smil.setId(attributeTable.get(ID));
			smil.setVersion(attributeTable.get(VERSION));

		} else if (StringUtil.equals("par", qName)) {
			// Each par replaces the previous one and is stored only when its end tag arrives.
			smilPar = new SmilPar();
		} else if (StringUtil.equals("text", qName)) {
			smilPar.setText(attributeTable.get(SRC));
		} else if (StringUtil.equals("audio", qName)) {
			smilAudio = new SmilAudio();
			// The audio element must carry src, since the path helper calls contains on it; a
			// missing clipBegin or clipEnd becomes 0.
			smilAudio.setSrc(getAudioSrcPath(attributeTable.get(SRC)));
			smilAudio.setId(attributeTable.get(ID));
			smilAudio.setClipBegin(convertClipTime(attributeTable.get(CLIP_BEGIN)));
			smilAudio.setClipEnd(convertClipTime(attributeTable.get(CLIP_END)));
			smilPar.setSmilAudio(smilAudio);
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (StringUtil.equals("par", qName)) {
			smil.getPars().add(smilPar);
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		item.setSmil(smil);
		super.endDocument();
	}

	
	/**
	 * Simple operation to return the path for the Audio file
	 * @param Relativepath
	 * @return audioPath
	 */
	private String getAudioSrcPath(String Relativepath) {
		// Plain concatenation: "/book/smil/" and "audio/a.mp3" give "/book/smil/audio/a.mp3".
		String audioPath = smilPath + Relativepath;
		// Only paths with ".." are canonicalised, so "/book/smil/" and "../audio/a.mp3" become
		// "/book/audio/a.mp3"; if that throws, the joined path is kept.
		if (Relativepath.contains("..")) {
			File fileCanoPath = new File(smilPath + Relativepath);
			try {
				audioPath = fileCanoPath.getCanonicalPath();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return audioPath;
	}
	
	/**
	 * Converter Method to convert the track time to milliseconds for further 
	 *             processing.
	 * @param clipTime
	 *            the actual clip time.
	 * @return The converted millisecond clip time.
	 * 
	 */
	private long convertClipTime(String clipTime) {
		// Converts a clock value or a timecount with a unit into milliseconds. A missing attribute
		// gives 0.
		long time = 0;
		// A character class is needed because split takes a regex, where a bare dot matches every
		// character.
		String delims = "[.]";
		if (clipTime == null) {
			return 0;
		}
		clipTime = clipTime.trim();
		long msec = 0;
		

		// Clock form: "0:01:02.5" gives 3,600,000 × 0 + 60,000 + 2,000 + 500 = 62,500. The
		// fractional digits are scaled to milliseconds.
		if (clipTime.contains(":")) {
			String timeStr[] = clipTime.split(":");
			if (timeStr.length == 3) {
				
				if (clipTime.contains(".")) {
					String[] firstSplit = clipTime.split(delims);
					String[] secondSplit = firstSplit[0].split(":");
					msec = fractionToMillis(firstSplit[1]);
					time = convertHoursToMillis(secondSplit[0])
							+ convertMinutesToMillis(secondSplit[1])
							+ convertSecondsToMillis(secondSplit[2]);
				} else {
					time = convertHoursToMillis(timeStr[0])
							+ convertMinutesToMillis(timeStr[1])
							+ convertSecondsToMillis(timeStr[2]);
				}
			}

			else if (timeStr.length == 2) {
				// Two parts form the partial clock value: "01:02.5" gives 60,000 + 2,000 + 500 =
				// 62,500.
				if (clipTime.contains(".")) {
					String[] firstSplit = clipTime.split(delims);
					String[] secondSplit = firstSplit[0].split(":");
					msec = fractionToMillis(firstSplit[1]);

					time = convertMinutesToMillis(secondSplit[0])
							+ convertSecondsToMillis(secondSplit[1]);
				} else {
					time = convertMinutesToMillis(timeStr[0])
							+ convertSecondsToMillis(timeStr[1]);
				}
			} else {
				// Any other count of colon parts leaves time and msec at 0, so the result is 0.
				Log.i(TAG, "Should not come here");
			}
			long millisecond = time + msec;
			return millisecond;
		} else if (clipTime.contains(".")) {
			String splitTimeStr[] = clipTime.split(delims);
			String strMilli = splitTimeStr[1];
			// Units are tested in the order h, min, ms, s; ms must precede s because "ms" also
			// contains an s.
			if (clipTime.contains("h")) {
				String milliWithNoChars = strMilli.replaceAll("\\D+", "");
				int outsideNine;
				if (milliWithNoChars.length() == 1) {
					milliWithNoChars = milliWithNoChars + "0";
					// A fraction of an hour becomes whole minutes: "1.5h" pads "5" to "50", 50 ×
					// 60 / 100 = 30, giving 3,600,000 + 1,800,000 = 5,400,000; integer division
					// drops the rest, so "1.33h" adds 19 minutes.
					outsideNine = Integer.parseInt(milliWithNoChars) * 60 / 100;
				} else if (milliWithNoChars.length() == 2) {
					outsideNine = Integer.parseInt(milliWithNoChars) * 60 / 100;
				} else {
					Log.i(TAG, "Should not come here");
					outsideNine = 0;
				}
				time = convertHoursToMillis(splitTimeStr[0])
						+ convertMinutesToMillis(String.valueOf(outsideNine));
			} else if (clipTime.contains("min")) {
				String milliWithNoChars = strMilli.replaceAll("\\D+", "");
				int outsideNine;
				if (milliWithNoChars.length() == 1) {
					milliWithNoChars = milliWithNoChars + "0";
					// The same scaling into seconds: "2.5min" gives 120,000 + 30,000 = 150,000.
					outsideNine = Integer.parseInt(milliWithNoChars) * 60 / 100;
				} else if (milliWithNoChars.length() == 2) {
					outsideNine = Integer.parseInt(milliWithNoChars) * 60 / 100;
				} else {
					outsideNine = 0;
				}
				time = convertMinutesToMillis(splitTimeStr[0])
						+ convertSecondsToMillis(String.valueOf(outsideNine));

			} else if (clipTime.contains("ms")) {
				// A fractional millisecond value keeps its whole milliseconds.
				time = Long.parseLong(splitTimeStr[0]);
			} else if (clipTime.contains("s")) {
				// A fractional second value scales its digits to milliseconds, so "1.5s" and
				// "1.500s" both give 1,500.
				String milliWithNoChars = strMilli.replaceAll("\\D+", "");
				time = convertSecondsToMillis(splitTimeStr[0])
						+ fractionToMillis(milliWithNoChars);
			} else {
			
				// With no unit the value is in seconds, so "3.5" gives 3,500.
				time = convertSecondsToMillis(splitTimeStr[0]) + fractionToMillis(strMilli);
			}
			return time;
		} else {
			// Whole values keep only their digits, so "250ms" gives 250 and "3h" gives 10,800,000.
			String numberOnly = clipTime.replaceAll("\\D+", "");

			if (clipTime.contains("h")) {
				return convertHoursToMillis(numberOnly);
			} else if (clipTime.contains("min")) {
				return convertMinutesToMillis(numberOnly);
			} else if (clipTime.contains("ms")) {
				return Long.parseLong(numberOnly);
			} else if (clipTime.contains("s")) {
				return convertSecondsToMillis(numberOnly);
			}
		}
		// A whole number with no unit, such as "12", matches no unit and gives 0.
		return 0;
	}

	private long convertHoursToMillis(String str) {
		// The product is formed in int before widening to long, so counts above 596 hours, 35,791
		// minutes or 2,147,483 seconds wrap around.
		return Integer.parseInt(str) * 60 * 60 * 1000;
	}

	private long convertMinutesToMillis(String str) {

		return Integer.parseInt(str) * 60 * 1000;
	}

	private long convertSecondsToMillis(String str) {
		return Integer.parseInt(str) * 1000;
	}

	private long fractionToMillis(String digits) {
		// Scales the digits after the decimal point of a second value, so "5" gives 500.
		return Long.parseLong((digits + "000").substring(0, 3));
	}
}
