/*
 * Reads a pre-entitlement XML file into a map of tag name to text and returns its fields,
 * decrypting most of them through DecryptionTool without a transaction time. The two endpoints and
 * the cover art URL are returned as stored.
 */
package com.zendanor.iofflineCommons.sdk.eservice.xmlparser;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IpcPreEntitlement 
{
	private  XMLParser       parseXML            = null; 
	private  Map<String, String> m_ipefNodeValues    = null; 
	  
	public IpcPreEntitlement(String strXml){
	  	parseXML = XMLParser.newInstance();
		
	  	// The argument is treated as a file path, not XML text; if parsing fails the map is empty
	  	// and every getter looks up a missing node.
	  	parseXML.ParseXmlFile(strXml);
		
	  	m_ipefNodeValues = parseXML.ParseXmlNodes();
	}
    
	public String getItemSystemID(){
		
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSystemID"));
	
	}
	
	public String getItemSiteID(){
		
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSiteID"));
	}
	public String getItemFormat(){
		
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemFormat"));
	}
	public String getInfo1(){
	
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info1"));
	}
	public String getInfo3(){
	
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info3"));
	}
	
	public String getInfo4(){
		
		// Only a missing tag yields null here; an empty tag is stored as the string "null" and
		// still goes to the decryptor.
		String info4 = m_ipefNodeValues.get("info4");
		if (info4 != null){
			return DecryptionTool.DecryptIpefNodeValues(info4);
		}
		return null;
	}
	
	public String getInfo5(){
		
		String info5 = m_ipefNodeValues.get("info5");
		if (info5 != null){
			return DecryptionTool.DecryptIpefNodeValues(info5);
		}
		return null;
	}
	
	public String getInfo6(){
		
		String info6 = m_ipefNodeValues.get("info6");
		if (info6 != null){
			String decInfo6 = DecryptionTool.DecryptIpefNodeValues(info6);
			Logger.debug(this.getClass(), "book is CP or CPUSER" + decInfo6);
			return decInfo6;
		}
		return null;
	}
	
	public String getInfo2(){
		
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info2"));
		
	}
	public String getNonce(){
	
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("nonce"));
	
	}
	public String getEntitlementEndPoint(){
	
		// Returned raw; Upgrade and Verification derive their request URLs from this value.
		return m_ipefNodeValues.get("entitlementEndPoint");
	}
	public String getPortalEndPoint() {
		return m_ipefNodeValues.get("portalSecEndPoint");
	}
	public String getItemCoverArtURL(){
		return m_ipefNodeValues.get("itemCoverArtURL");
	}

	
}
