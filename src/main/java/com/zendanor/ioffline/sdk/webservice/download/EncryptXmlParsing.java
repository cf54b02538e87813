/*
 * Pull-parses an XML stream into a JSONArray. With resource "encryption", each EncryptedData
 * element gives an object whose obsUrl is the URI of CipherReference inside CipherData, with
 * deobsUrl empty. With "package", each metadata element gives an object whose obsKey is the
 * identifier text. Any other resource value yields an empty array. Elements of no interest are
 * passed over by skip, which consumes a whole subtree by tracking nesting depth.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EncryptXmlParsing {
	// We don't use namespaces
	private static final String ns = null;

	/**
	 * Namespace processing is on, so the names compared later are local names without prefixes.
	 * nextTag moves to the root start tag, which each reader requires to match its expected name.
	 */
	public JSONArray parse(InputStream in, String resource) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		JSONArray jsonArray = new JSONArray();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		parser.nextTag();

		if (resource.equals("encryption")) {
			jsonArray = readFeed(parser);
		} else if (resource.equals("package")) {
			jsonArray = readPkg(parser);
		}

		return jsonArray;

	}

	private JSONArray readPkg(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		JSONArray json = new JSONArray();
		parser.require(XmlPullParser.START_TAG, ns, "package");
		// Runs to the end of the document. Every other element is skipped with its whole subtree,
		// so only metadata elements not nested inside a skipped element are read.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("metadata")) {

				json.put(readIdentifier(parser));
			} else {
				skip(parser);
			}
		}

		return json;
	}

	private JSONObject readIdentifier(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "metadata");
		JSONObject json = new JSONObject();
		// Stops at metadata's own end tag, since each child is consumed whole; if several
		// identifier elements appear, the last value wins.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("identifier")) {

				String appId = readKey(parser);
				try {
					json.put("obsKey", appId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				skip(parser);
			}
		}
		return json;
	}

	private String readKey(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String key="";
	    // An empty element gives "" with the parser already on its end tag; otherwise the text is
	    // kept and nextTag moves to the end tag.
	    if (parser.next() == XmlPullParser.TEXT) {

	    	key = parser.getText();
	        parser.nextTag();
	    }
		return key;
	}

	private JSONArray readFeed(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		JSONArray json = new JSONArray();
		parser.require(XmlPullParser.START_TAG, ns, "encryption");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("EncryptedData")) {

				json.put(readCipher(parser));
			} else {
				skip(parser);
			}
		}

		return json;
	}

	private JSONObject readCipher(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "EncryptedData");
		// Stays null when EncryptedData has no CipherData; with several CipherData elements, the
		// last one is used.
		JSONObject json = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("CipherData")) {
				json = readCiphRef(parser);
			} else {
				skip(parser);
			}
		}
		return json;
	}

	private JSONObject readCiphRef(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "CipherData");
		JSONObject json = new JSONObject();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("CipherReference")) {
				// getAttributeValue returns null when URI is absent, and org.json's put with a
				// null value removes the key, leaving obsUrl out.
				String uri = parser.getAttributeValue(null, "URI");
				try {
					json.put("obsUrl", uri);
					json.put("deobsUrl", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				skip(parser);
			}
		}
		return json;
	}

	/**
	 * Must start on a start tag. It counts up on each nested start and down on each end until the
	 * matching end tag: for <a><b/></a> depth goes 1, 2, 1, 0, leaving the parser on </a>.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
