/*
 * Wraps one item XML string and returns its fields decoded or decrypted on request. The
 * constructor parses the text through the shared XMLParser into a flat map of tag name to text,
 * and every getter reads from that map. Most getters decrypt with the raw "transactiontime" value
 * as the second input, so that node must be present for them to work. Nothing is cached, so each
 * call runs DecryptionTool again.
 */
package com.zendanor.iofflineCommons.sdk.eservice.xmlparser;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IefParserData 
{
	private XMLParser           m_iefParserData = null;
	/**
	 * Empty tags are held as the string "null"; absent tags have no entry, so get returns null for
	 * them.
	 */
	private Map<String, String> m_iefNodeValues = null; 
    public  IefParserData(String strXml){
    	m_iefParserData =   XMLParser.newInstance();
    	m_iefParserData.ParseXmlString(strXml);
		m_iefNodeValues = m_iefParserData.ParseXmlNodes();
	}
    
    public String getItemDescription(){
    	// Uses the decode routine, which takes no transaction time, unlike the decrypt getters
    	// further down.
    	return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get("itemDescription"));
    }
  public String getItemName(){
     String decryptedItemName =  DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get("itemName"));
	 // The lowercase check is case-insensitive, but replace() only matches the lowercase "&quot;".
	 if((decryptedItemName.toLowerCase().contains("&quot;")))
	 {
		 decryptedItemName = decryptedItemName.replace("&quot;", "\"");
	 }
	 return  decryptedItemName;
	}
    public String getItemCoverArtURL(){
    	return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get("itemCoverArtURL"));
    }
    public String getItemSystemID(){
    	return DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("itemSystemID"));
    }
    public String getItemContentPack(){
    	String content_pack_url = DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("itemContentPack"));
    			
        // if null try with out padding
    	if(content_pack_url == null)
    	{
        	content_pack_url = DecryptionTool.DecryptWithOutPaddingIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("itemContentPack"));	
    	}
        
        
        // The decrypted value must contain both "http" and ".ief" anywhere in it; a value with
        // "http" that ends in ".pdf" is turned into null.
        if (content_pack_url == null || content_pack_url.contains("http") == false || content_pack_url.contains(".ief") == false){
            // a bad cp.
            // fix the CP value by using "null"
            content_pack_url = null;
        }
    	return content_pack_url;
    }
    
   
    public String getItemIdentifier(){
    	return DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("itemIdentifier"));
    }
    public String getEt(){
    	return DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("et"));
    }
    public String getEv(){
    	return DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("ev"));
    }
    public String getExpires(){
    	return DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("expires"));
    }
    public String getBiv(){
    	// biv and bk use only the unpadded decrypt, with no padded attempt first.
    	return DecryptionTool.DecryptWithOutPaddingIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("biv"));
    }
    public String getBk(){
    	return DecryptionTool.DecryptWithOutPaddingIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("bk"));
    }
    public String getTransactiontime(){
    	// Returned raw, not decoded; it is the value passed as the first argument to every decrypt
    	// getter.
    	return m_iefNodeValues.get("transactiontime");
    }
    public Boolean isLibraryBookOpened(){
    	
    	Boolean res = false;
    	if(isLibraryBook()){
    		String itemStatus = DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("itemStatus"));
    		// parseInt throws NumberFormatException if the decrypted status is null or not
    		// numeric; only the value 2 counts as opened.
    		int istatus = Integer.parseInt(itemStatus);
    		if(istatus==2)
    			res=true;
    	}
    	return res;
    }
    public Boolean isLibraryBook(){
    	
    	Boolean res = false;
    	// Presence of the raw node is checked first, so an item without itemType is not a library
    	// book; a present but empty tag holds "null" and is still decrypted.
    	if(m_iefNodeValues.get("itemType")!=null){
    	String itemType = DecryptionTool.DecryptIefNodeValues(m_iefNodeValues.get("transactiontime"),m_iefNodeValues.get("itemType"));
    	// The match is exact and case-sensitive, so "library" gives false.
    	if(itemType.equals("LIBRARY"))
    		res=true;
    	}
    	return res;
    }
}
