package com.zendanor.ioffline.sdk.eservice.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Convert a web browser cookie list string to a JSONObject and back.
 */
public class CookieList {

    /**
     * Convert a cookie list into a JSONObject. A cookie list is a sequence
     * of name/value pairs. The names are separated from the values by '='.
     * The pairs are separated by ';'. The names and the values
     * will be unescaped, possibly converting '+' and '%' sequences.
     *
     * To add a cookie to a cooklist,
     * cookielistJSONObject.put(cookieJSONObject.getString("name"),
     *     cookieJSONObject.getString("value"));
     * @param   string  A cookie list string
     * @return  A JSONObject
     * @throws JSONException
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        // Each pass reads a name up to '=', steps over the '=', reads a value up to ';' and then
        // skips the ';'. For example "a=1;b=2" gives a=1 and b=2.
        JSONObject jo = new JSONObject();
        JSONTokener x = new JSONTokener(string);
        while (x.more()) {
            String name = Cookie.unescape(x.nextTo('='));
            x.next('=');
            jo.put(name, Cookie.unescape(x.nextTo(';')));
            x.next();
        }
        return jo;
    }


    /**
     * Convert a JSONObject into a cookie list. A cookie list is a sequence
     * of name/value pairs. The names are separated from the values by '='.
     * The pairs are separated by ';'. The characters '%', '+', '=', and ';'
     * in the names and values are replaced by "%hh".
     * @param jo A JSONObject
     * @return  A cookie list string
     * @throws JSONException
     */
    public static String toString(JSONObject jo) throws JSONException {
        // b is set once a pair has been written, so ';' goes only between pairs. Keys with null
        // values are left out completely, and pairs follow the order of keys().
        boolean        b = false;
        Iterator       keys = jo.keys();
        String         k;
        StringBuffer   sb = new StringBuffer();
        while (keys.hasNext()) {
            k = keys.next().toString();
            if (!jo.isNull(k)) {
                if (b) {
                    sb.append(';');
                }
                sb.append(Cookie.escape(k));
                sb.append("=");
                sb.append(Cookie.escape(jo.getString(k)));
                b = true;
            }
        }
        return sb.toString();
    }

}
