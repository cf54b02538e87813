/*
 * Describes the server reply that Gson fills from JSON. It holds a timestamp, a list of DataItem
 * entries, a status code and three loosely typed fields, with plain accessors and a debugging
 * toString.
 */
package com.zendanor.ioffline.sdk.eservice.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response{

	@SerializedName("timeStamp")
	private String timeStamp;

	/**
	 * The field is typed Object, so Gson keeps whatever JSON shape arrives, such as a number, a
	 * string or null, and callers must check the type before casting.
	 */
	@SerializedName("totalResults")
	private Object totalResults;

	@SerializedName("data")
	private List<DataItem> data;

	@SerializedName("errorCode")
	private Object errorCode;

	@SerializedName("message")
	private Object message;

	/**
	 * As a primitive, it stays 0 when the JSON has no "status" key, so 0 cannot be told apart from
	 * a missing value.
	 */
	@SerializedName("status")
	private int status;

	public void setTimeStamp(String timeStamp){
		this.timeStamp = timeStamp;
	}

	public String getTimeStamp(){
		return timeStamp;
	}

	public void setTotalResults(Object totalResults){
		this.totalResults = totalResults;
	}

	public Object getTotalResults(){
		return totalResults;
	}

	public void setData(List<DataItem> data){
		this.data = data;
	}

	public List<DataItem> getData(){
		return data;
	}

	public void setErrorCode(Object errorCode){
		this.errorCode = errorCode;
	}

	public Object getErrorCode(){
		return errorCode;
	}

	public void setMessage(Object message){
		this.message = message;
	}

	public Object getMessage(){
		return message;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}

	@Override
 	public String toString(){
		// Strings such as data are rendered through their own toString, so a null list prints as
		// 'null'.
		return 
			"Response{" + 
			"timeStamp = '" + timeStamp + '\'' + 
			",totalResults = '" + totalResults + '\'' + 
			",data = '" + data + '\'' + 
			",errorCode = '" + errorCode + '\'' + 
			",message = '" + message + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
