/*
 * Parses XML from a file path or a string and flattens its element tree into a map from leaf tag
 * name to text. One shared instance holds the parsed document, the root's child nodes and the last
 * flattened map, so each parse replaces what every other holder of the instance sees. Callers
 * parse first and then read with parseXMLNodes, ReadNodeValue or getNodeValues. readNodes does the
 * flattening by walking the root's children recursively.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
	
	private static final String TAG = XMLParser.class.getSimpleName();
	
	private static XMLParser sInstance = null;

	private Document mDocument = null;
	
	private NodeList mNodeList = null;

	private Map<String, String> mNodeMap = new HashMap<String, String>();
	

	// avoid object instantiation outside this class
	private XMLParser() {
	}

	/**
	 * Lazily creates the single instance; the method is synchronized so concurrent first calls get
	 * the same object.
	 */
	public static synchronized XMLParser newInstance() {

		if (null != sInstance) {
			return sInstance;
		}

		sInstance = new XMLParser();

		return sInstance;
	}

	public void parseXMLFile(String filePath) {

		try {

			File fXmlFile = new File(filePath);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			mDocument = dBuilder.parse(fXmlFile);

			// optional, but recommended
			mDocument.getDocumentElement().normalize();

			mNodeList = mDocument.getDocumentElement().getChildNodes();

			mNodeMap = readNodes(new HashMap<String, String>(), mNodeList, mDocument);

		} catch (Exception e) {
			// Clearing the document and node list on failure makes parseXMLNodes return an empty
			// map afterwards; mNodeMap keeps the values of the previous parse.
			mDocument = null;
			mNodeList = null;
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :" + e.getMessage());
		}
	}
	
	public void parseXMLString(String xmlContent) {

		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlContent));
			
			mDocument = dBuilder.parse(is);

			// optional, but recommended
			mDocument.getDocumentElement().normalize();

			mNodeList = mDocument.getDocumentElement().getChildNodes();

			Log.i(TAG, "parseXMLString------ NODESIZE :" + mNodeList.getLength());

			mNodeMap = readNodes(new HashMap<String, String>(), mNodeList, mDocument);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :" + e.getMessage());
		}
	}

	/**
	 * Parses a string and returns the normalized document, or null on a parse failure; only
	 * mDocument is replaced, while mNodeList and mNodeMap keep their earlier values.
	 */
	public Document parseXmlString(String xmlContent) {

		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlContent));

			mDocument = dBuilder.parse(is);

			// optional, but recommended
			mDocument.getDocumentElement().normalize();

			return mDocument;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :ParserConfigurationException "
					+ e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :IOException " + e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :SAXException " + e.getMessage());
		}

		return null;
	}

	private Map<String, String> readNodes(Map<String, String> nodesMap,
			NodeList listOfNodes, Document document) {

		if (listOfNodes == null)
			return null;

		for (int i = 0; i < listOfNodes.getLength(); i++) {

			Node node = listOfNodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				NodeList childListOfNodes = node.getChildNodes();

				// An element with more than one child node is descended into, and one with zero or
				// one child is a leaf. Whitespace text counts as a child, so for <p> <q>v</q> </p>
				// the parser recurses and stores q=v, while <p><q>v</q></p> stores p=v and never
				// records q.
				if (childListOfNodes.getLength() > 1) {

					readNodes(nodesMap, childListOfNodes, document);

				} else {
					// The value is the text of the first element in the whole document with this
					// tag name, so repeated tags all map to the first one's text, and empty text
					// is stored as the string "null".
					nodesMap.put(node.getNodeName(), document
							.getElementsByTagName(node.getNodeName()).item(0)
							.getTextContent().equals("")?"null":document
							.getElementsByTagName(node.getNodeName()).item(0)
							.getTextContent());
					Log.i("AWS55", document
							.getElementsByTagName(node.getNodeName()).item(0)
							.getTextContent());
				}
			}
		}
		
		return nodesMap;

	}

	public Map<String, String> parseXMLNodes() {
		Map<String, String> nodesMap = new HashMap<String, String>();
		// a failed file parse leaves no nodes, so no values of an earlier file are returned
		if (mNodeList == null) {
			return nodesMap;
		}

		// Builds a fresh map from the current node list on every call instead of returning
		// mNodeMap.
		nodesMap = readNodes(nodesMap, mNodeList, mDocument);

		return nodesMap;

	}

	public String ReadNodeValue(String nodeName) {
		return mNodeMap.get(nodeName);
	}

	/**
	 * Returns the map from the latest successful parse; later parses assign a new map rather than
	 * changing this one.
	 */
	public Map<String, String> getNodeValues() {
		return mNodeMap;
	}



}
