/*
 * Wraps the key/value pairs of one item-description XML string and exposes them as decoded or
 * decrypted fields. The constructor hands the string to the shared XMLParser and copies its
 * flattened node map. Each getter then looks up one key and passes it to DecryptionTool, which
 * either decodes the value alone or decrypts it with the transactiontime value as an extra input,
 * so every decrypting getter needs that node. Getters that call toString on the looked-up value
 * throw NullPointerException when the key is missing, while the insights getters return the raw
 * value or null.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import android.util.Log;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IefParserData {
private static final String TAG = IefParserData.class.getSimpleName();
	
	private XMLParser mXMLparser = null;
	
	private Map<String, String> mIPEFNodeValues;

	public IefParserData(String mNodesValue) {
		mXMLparser = XMLParser.newInstance();
		// The string must be parsed before parseXMLNodes, which builds the map from the parser's
		// current node list; because the parser is shared, the map is taken right away.
		mXMLparser.parseXMLString(mNodesValue);
		mIPEFNodeValues = mXMLparser.parseXMLNodes();
	}
	
	public String getItemDescription(){
		String mItemDescription=DecryptionTool.DecodeIefNodeValues(mIPEFNodeValues.get("itemDescription").toString());		
		return mItemDescription;
	}
	
	public String getItemName(){
		String mItemName=DecryptionTool.DecodeIefNodeValues(mIPEFNodeValues.get("itemName").toString());
		// Only the &quot; entity is turned back into a double quote; other entities stay as they
		// are.
		if(mItemName.toLowerCase().contains("&quot;"))
		{
			mItemName=mItemName.replace("&quot;", "\"");
		}
		return mItemName;
	}
	
	public String getItemCoverArtURL(){
		String mItemCoverArtURL=DecryptionTool.DecodeIefNodeValues(mIPEFNodeValues.get("itemCoverArtURL").toString());
		return mItemCoverArtURL;
	}
		
	public String getItemSystemID(){
		String mItemSystemID=DecryptionTool.DecryptIefNodeValues(getTransactiontime(),mIPEFNodeValues.get("itemSystemID").toString().toString());
		return mItemSystemID;
	}
	public String getItemSiteId(){
		String smItemSiteId=mIPEFNodeValues.get("insightsSiteId");
		return smItemSiteId;
	}
	public String getItemTanentId(){
		String mItemTanentId=mIPEFNodeValues.get("insightsTenantId");
		return mItemTanentId;
	}
	
	public String getItemContentPack(){
		String mItemContentPack=DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("itemContentPack"));
		
		// A null result from the padded decryption triggers a second attempt without padding.
		if(mItemContentPack==null)
		{
			mItemContentPack=DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("itemContentPack"));
		}
		
		// The result is accepted when it starts with htt and ends with .ief, or when it starts
		// with https with any ending. A value starting with http and ending with .pdf, or a null
		// value, returns null.
		if((mItemContentPack != null && mItemContentPack.startsWith("htt") && mItemContentPack.endsWith(".ief")) || (mItemContentPack != null && mItemContentPack.startsWith("https"))){
			Log.i(TAG , "Item Url is " + mItemContentPack);

			return mItemContentPack;
			
		}else{
			return null;
		}
	}
	
	public String getItemIdentifier(){
		String mItemIdentifier=DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("itemIdentifier").toString());
		return mItemIdentifier;
	}
	
	public String getEt(){
		String mEt=DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("et").toString());
		return mEt;
	}
		
	public String getEv(){
		String mEv=DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("ev").toString());
		return mEv;	
	}
	
	public String getExpires(){
		String mExpires=DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("expires").toString());
		return mExpires;	
	}
	
	public String getBiv(){
		String mBiv=DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(),mIPEFNodeValues.get("biv").toString());
		return mBiv;
	}
	public String getBk(){
		String mBk=DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(),mIPEFNodeValues.get("bk").toString());
		return mBk;
	}
	public String getTransactiontime(){
		String mTransactiontime=	 mIPEFNodeValues.get("transactiontime").toString();
		return mTransactiontime;
	}
	
	public Boolean isLibraryBookOpened(){
		boolean isLibraryBookOpened = false;
		if (isLibraryBook()) {
			String bookStatus = DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("itemStatus").toString());
			Log.i(TAG , "LIBRARY BOOK STATUS "+ (Integer.parseInt(bookStatus)==2));
			// The decrypted status is parsed as an integer, so a non-numeric value throws
			// NumberFormatException; only the value 2 counts as opened.
			isLibraryBookOpened = (Integer.parseInt(bookStatus)==2)?true:false;
		}
		return isLibraryBookOpened;
		}

	public Boolean isLibraryBook(){
		// A missing itemType means the item is not a library book; otherwise the decrypted type
		// must equal LIBRARY exactly, case included.
		if(mIPEFNodeValues.get("itemType")!=null){
		boolean isLibraryBook = false;
		String bookStatus = DecryptionTool.DecryptIefNodeValues(getTransactiontime(), mIPEFNodeValues.get("itemType").toString());
		Log.i(TAG , "LIBRARY BOOK "+ bookStatus.equals("LIBRARY"));
		isLibraryBook = (bookStatus.equals("LIBRARY"))?true:false;
		
		return isLibraryBook;
	}
	return false;
	}
}
