/*
 * Serializes org.json values into XML text by recursion on the private toString(Object, String),
 * which carries the tag of the enclosing key. Objects wrap their keys in that tag, arrays repeat
 * the tag for each element, and any other value is escaped and wrapped in its tag, or quoted when
 * there is none. All text values pass through escape.
 */
package com.zendanor.ioffline.sdk.eservice.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts JSON values to XML text.
 */
public class XML {

    /**
     * Convert a JSONObject into XML text: each key becomes a tag, each item of a JSONArray
     * repeats its key's tag, an empty string gives an empty tag and the key "content" gives plain
     * text. For example {"a":"1","b":["x","y"]} gives "&lt;a>1&lt;/a>&lt;b>x&lt;/b>&lt;b>y&lt;/b>".
     * @param object A JSONObject, JSONArray or value
     * @return The XML text
     * @throws JSONException
     */
    public static String toString(Object object) throws JSONException {
        // No enclosing tag at the top level: an object gives only its children, an array uses
        // "array" as the tag for each element, and a plain value such as a<b gives the quoted text
        // "a&lt;b".
        return toString(object, null);
    }


    private static String toString(Object object, String tagName) throws JSONException {
        StringBuffer sb = new StringBuffer();
        if (object instanceof JSONObject) {
            JSONObject jo = (JSONObject) object;
            Iterator   keys = jo.keys();
            if (tagName != null) {
                sb.append('<').append(tagName).append('>');
            }
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object value = jo.opt(key);
                // The "content" key becomes text inside the parent tag rather than a child
                // element; its value goes through toString and escape, so a JSONArray there
                // appears as its JSON text.
                if (key.equals("content")) {
                    sb.append(escape(value.toString()));
                } else if (value instanceof JSONArray) {
                    JSONArray ja = (JSONArray) value;
                    // Each item of a nested array gets the key as its tag, so {"b":[1,2]} gives
                    // <b>1</b><b>2</b>.
                    for (int i = 0; i < ja.length(); i += 1) {
                        sb.append(toString(ja.get(i), key));
                    }
                } else if ("".equals(value)) {
                    sb.append('<').append(key).append("/>");
                } else {
                    sb.append(toString(value, key));
                }
            }
            if (tagName != null) {
                sb.append("</").append(tagName).append('>');
            }
            return sb.toString();
        }
        if (object instanceof JSONArray) {
            JSONArray ja = (JSONArray) object;
            for (int i = 0; i < ja.length(); i += 1) {
                // An array inside an array keeps the parent's tag, so [[1,2]] at the top level
                // gives <array>1</array><array>2</array>.
                sb.append(toString(ja.get(i), tagName == null ? "array" : tagName));
            }
            return sb.toString();
        }
        // Numbers and booleans go through String.valueOf, so 3 under key n gives <n>3</n>.
        String string = escape(String.valueOf(object));
        return tagName == null ? "\"" + string + "\""
                : "<" + tagName + ">" + string + "</" + tagName + ">";
    }


    /**
     * Replace the characters &amp; &lt; &gt; " ' with their XML entities.
     */
    private static String escape(String string) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < string.length(); i += 1) {
            char c = string.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
