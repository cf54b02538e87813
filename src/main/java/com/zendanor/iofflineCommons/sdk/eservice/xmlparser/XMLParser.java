/*
 * Parses XML from a file or a string with DOM and flattens its leaf elements into a map of tag
 * name to text. newInstance hands out one shared instance. ParseXmlFile and ParseXmlString store
 * the document and the root's child nodes in fields that ParseXmlNodes then reads. A parse and its
 * ParseXmlNodes call must therefore run in that order, with no other parse in between. Each
 * factory has external entities and external DTD loading switched off before use.
 */
package com.zendanor.iofflineCommons.sdk.eservice.xmlparser;

import com.zendanor.ioffline.commons.log.Logger;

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

/**
 * This is a XMLParser used to pull XML tags data(Values) from  xml file or string. 
 *
 */
public class XMLParser {
    /**
     * The single instance returned by newInstance; its doc and nodes_List are shared by every
     * caller.
     */
    private static XMLParser parseXML=null;
    private  Document doc                        = null;
    private  Map<String, String> node_Value      = new HashMap<String , String>();
    private  NodeList nodes_List                 = null; 
  
   private  XMLParser(){
	   
   }
   /**
    * synchronized covers only creation of the instance; the parse methods take no lock.
    */
   public static synchronized XMLParser newInstance(){
  	 if(parseXML == null){
  		 parseXML = new XMLParser();
  	 }
  	 return parseXML;
   }

   // Turns off loading of external entities and DTDs; features the parser does not support are skipped
   private static void disableExternalEntities(DocumentBuilderFactory factory){
	   String[] features = {
			   "http://xml.org/sax/features/external-general-entities",
			   "http://xml.org/sax/features/external-parameter-entities",
			   "http://apache.org/xml/features/nonvalidating/load-external-dtd"
	   };
	   for (String feature : features) {
		   try {
			   factory.setFeature(feature, false);
		   } catch (Exception e) {
			   // unsupported by this parser
		   }
	   }
   }

	/**
	 * Takes a file path, not XML text. On failure the exception is only printed, and doc and
	 * nodes_List are cleared.
	 */
	public void ParseXmlFile(String strXml){
		try {
				File fileXML = new File(strXml);
				
				DocumentBuilderFactory db_Factory= DocumentBuilderFactory.newInstance();
				disableExternalEntities(db_Factory);
				DocumentBuilder doc_Builder = db_Factory.newDocumentBuilder();
				
				doc = doc_Builder.parse(fileXML);
				// normalize merges adjacent text nodes, so each leaf's text reads as one value.
				doc.getDocumentElement().normalize();

				nodes_List = doc.getDocumentElement().getChildNodes();
		} catch (Exception e) {
			doc = null;
			nodes_List = null;
			e.printStackTrace();
		}	
	
	}
	public void ParseXmlString(String strXml){
		try {
				Logger.debug(this.getClass(), "Parse XML String");
				DocumentBuilderFactory dbfFactory = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbfFactory);
				DocumentBuilder doc_Builder = dbfFactory.newDocumentBuilder();
				InputSource is = new InputSource();
			    is.setCharacterStream(new StringReader(strXml));
			    // The XML text itself is read through a StringReader, unlike ParseXmlFile, which
			    // opens a path.
			    doc = doc_Builder.parse(is);
				doc.getDocumentElement().normalize();
				nodes_List = doc.getDocumentElement().getChildNodes();
				Logger.debug(this.getClass(), "Parse XML String size of the nodes are "+nodes_List.getLength());
		} catch (Exception e) {
			doc = null;
			nodes_List = null;
			e.printStackTrace();
		}	
	
	}
	/**
	 * Sets doc but not nodes_List, so a later ParseXmlNodes walks the node list of the previous
	 * ParseXmlFile or ParseXmlString call against this new doc; on parse errors it returns null
	 * and leaves doc unchanged.
	 */
	public Document parseXmlString(String xmlString)  {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));
            this.doc = builder.parse(is);
            this.doc.getDocumentElement().normalize();
            return doc;

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return null;
    }

	private Map<String, String> read_Nodes(Map<String, String> map,NodeList output,Document doc){
		for (int temp = 0; temp < output.getLength(); temp++) {
			Node nNode = output.item(temp);
			// Only element nodes are examined; text and comment nodes at this level are skipped.
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				NodeList child_Node = nNode.getChildNodes();
				// The child count includes whitespace text nodes. A pretty-printed parent with a
				// line break before and after <b>x</b> has three children and is descended into,
				// while <a><b>x</b></a> has one child and is stored as a leaf "a" with text "x".
				if(child_Node.getLength() > 1){
					read_Nodes(map,child_Node,doc);
					
				}else{
					// The value is looked up by tag name across the whole document, so with
					// repeated tags every entry gets the first occurrence's text; empty text is
					// stored as the string "null".
					map.put(nNode.getNodeName(),
					doc.getElementsByTagName(nNode.getNodeName()).item(0).getTextContent().equals("")? "null"	:
						doc.getElementsByTagName(nNode.getNodeName()).item(0).getTextContent());
					Logger.debug(this.getClass(), doc.getElementsByTagName(nNode.getNodeName()).item(0).getTextContent());
					
				}
			}
			
		}
		return map;
		
	}
	/**
	 * Returns an empty map if the last parse failed or none has run, because nodes_List is null.
	 */
	public Map<String, String> ParseXmlNodes(){
		if (nodes_List == null) {
			return new HashMap<String,String>();
		}
		Logger.debug(this.getClass(), "ParseXmlNodes:: "+nodes_List.getLength());
		// A fresh map is built on each call, so entries from earlier parses never carry over.
		return read_Nodes(new HashMap<String,String>(),nodes_List, doc);
	}
	
	public String ReadNodeValue(String strNode){
		
		return node_Value.get(strNode);
	}
	public Map<String, String> getNodeValues(){
		
		return node_Value;
	}

	
}
