package com.zendanor.ioffline.sdk.eservice.json;

/**
 * The <code>JSONString</code> must be implemented by user classes that need
 * to do more specific formatting than the simple toString() conversion that is
 * provided by <code>JSONObject</code>. User class must implement this method
 * if the return string is to be in JSON format.
 */
public interface JSONString {
    
    /**
     * The <code>toJSONString</code> method must return a valid JSON string.
     */
    public String toJSONString();
}
