package com.zendanor.ioffline.sdk.eservice.net;

import org.json.JSONObject;

import java.util.Map;

/*
 * Web service will get the response and will send the request to server
 *
 */
public interface IWebService {

	/**
	 * Initialized once when the interface is first used, loading the properties bundle through
	 * ReadProperties.
	 */
	public static Map<String, String> ipc_Constants = ReadProperties.newInstance().getResource();
	/**
	 * Static JSON objects shared by every implementation and caller.
	 */
	public static JSONObject req_Param = new JSONObject();
	public static JSONObject sub_GroupRequest = new JSONObject();

	public String doWebService();

	public JSONObject readServerResponse();

}
