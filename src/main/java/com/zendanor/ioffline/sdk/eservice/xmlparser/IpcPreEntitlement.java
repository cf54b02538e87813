/*
 * Reads an entitlement XML file from a path and exposes its values, most of them decrypted. The
 * constructor parses the file with the shared XMLParser and copies the resulting node map. Getters
 * then look up one key each and either return it raw or pass it to the one-argument
 * DecryptIpefNodeValues. If the file fails to parse, the map is empty, so every lookup sees null.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import android.util.Log;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IpcPreEntitlement  {
	
	private static final String TAG = IpcPreEntitlement.class.getSimpleName();
	private XMLParser mXMLparser = XMLParser.newInstance();
	
	private Map<String, String> mIPEFNodeValues;

	
	public IpcPreEntitlement(String xmlFilePath) {
		mXMLparser.parseXMLFile(xmlFilePath);
		mIPEFNodeValues=mXMLparser.parseXMLNodes();
		
	}
	
	public String getItemSystemID(){
		String mItemSystemId=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("itemSystemID"));
		return mItemSystemId;
	}
	
	public String getItemTanentId(){
		String mItemTanentId=mIPEFNodeValues.get("insightsTenantId");
		return mItemTanentId;
	}
	
	/**
	 * Returns the raw insightsSiteId value, unlike getItemSiteID below, which decrypts the
	 * separate itemSiteID node.
	 */
	public String getItemSiteId(){
		String smItemSiteId=mIPEFNodeValues.get("insightsSiteId");
		return smItemSiteId;
	}
	
	public String getItemSiteID(){
		String mItemSiteID=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("itemSiteID"));
		return mItemSiteID;
	}
	public String getItemFormat(){
		String mItemFormat=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("itemFormat"));
		return mItemFormat;
	}
	
	public String getInfo1(){
		String mInfo1=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("info1"));
		return mInfo1;
	}
	public String getInfo3(){
		String mInfo3=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("info3"));
		return mInfo3;
	}
	
	/**
	 * info4, info5 and info6 are checked for absence and yield null when missing; the other
	 * decrypting getters pass the lookup result to DecryptionTool even when it is null.
	 */
	public String getInfo4(){
		String mInfo4=mIPEFNodeValues.get("info4");
		if(mInfo4!=null)
			return DecryptionTool.DecryptIpefNodeValues(mInfo4);
		else 
			return null;
		}
	
	public String getInfo5(){
		String mInfo5=mIPEFNodeValues.get("info5");
		if (mInfo5 != null)
			return DecryptionTool.DecryptIpefNodeValues(mInfo5);
		else
			return null;
	}
	
	public String getInfo6(){
		String mInfo6 = mIPEFNodeValues.get("info6");
		if (mInfo6 != null) {
			String resString = DecryptionTool.DecryptIpefNodeValues(mInfo6);
			Log.i(TAG, "BookItem is CP or CPUSER "+resString);
		return resString;
		}else{
		   return null;
		}
	}
	
	public String getInfo2(){
		String mInfo2=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("info2"));
		return mInfo2;
	}
	
	public String getNonce(){
		String nonce=DecryptionTool.DecryptIpefNodeValues(mIPEFNodeValues.get("nonce"));
		return nonce;
	}
	
	/**
	 * The endpoint and cover art values are returned exactly as stored, with no decryption; an
	 * empty element gives the string "null" from the parser.
	 */
	public String getEntitlementEndPoint(){
		String entitlementEndPoint=mIPEFNodeValues.get("entitlementEndPoint");
		return entitlementEndPoint;
	}
	
	public String getPortalEndPoint(){
		String portalEndPoint=mIPEFNodeValues.get("portalEndPoint");
		return portalEndPoint;
	}
	
	public String getItemCoverArtURL(){
		String itemCoverArtURL=mIPEFNodeValues.get("itemCoverArtURL");
		return itemCoverArtURL;
	}
	
	
}
