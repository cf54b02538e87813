/*
 * Holds one decoded entry of the response "data" list: a page identifier and its form data, both
 * kept as strings and mapped to JSON keys through Gson annotations.
 */
package com.zendanor.ioffline.sdk.eservice.model;

import com.google.gson.annotations.SerializedName;

public class DataItem{

	@SerializedName("page_id")
	private String pageId;

	@SerializedName("formdata")
	private String formdata;

	public void setPageId(String pageId){
		this.pageId = pageId;
	}

	public String getPageId(){
		return pageId;
	}

	public void setFormdata(String formdata){
		this.formdata = formdata;
	}

	public String getFormdata(){
		return formdata;
	}

	@Override
 	public String toString(){
		return 
			"DataItem{" + 
			"page_id = '" + pageId + '\'' + 
			",formdata = '" + formdata + '\'' + 
			"}";
		}
}
