package com.zendanor.ioffline.sdk.eservice.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a Writer step by step: object(), key(), value(), endObject().
 */
public class JSONWriter {

    private boolean comma = false;
    private int depth = 0;

    /**
     * 'i' before the first object, 'k' where a key is due, 'o' where a value is due, and 'd'
     * once the outermost object is closed.
     */
    protected char mode = 'i';

    protected Writer writer;

    public JSONWriter(Writer w) {
        writer = w;
    }

    /**
     * Begin an object, at the start or as the value of a key.
     */
    public JSONWriter object() throws JSONException {
        if (mode != 'i' && mode != 'o') {
            throw new JSONException("Misplaced object.");
        }
        write("{");
        depth += 1;
        mode = 'k';
        comma = false;
        return this;
    }

    public JSONWriter key(String s) throws JSONException {
        if (mode != 'k' || s == null) {
            throw new JSONException("Misplaced key.");
        }
        write((comma ? "," : "") + JSONObject.quote(s) + ":");
        mode = 'o';
        return this;
    }

    /**
     * Write the value of the last key: a String, Number, Boolean, null, JSONObject, JSONArray,
     * Collection, Map or JSONString.
     */
    public JSONWriter value(Object o) throws JSONException {
        if (mode != 'o') {
            throw new JSONException("Misplaced value.");
        }
        Object v = o instanceof JSONString ? ((JSONString) o).toJSONString() : JSONObject.wrap(o);
        write(o instanceof JSONString || !(v instanceof String) ? String.valueOf(v)
                : JSONObject.quote((String) v));
        mode = 'k';
        comma = true;
        return this;
    }

    public JSONWriter endObject() throws JSONException {
        if (mode != 'k') {
            throw new JSONException("Misplaced endObject.");
        }
        write("}");
        depth -= 1;
        mode = depth == 0 ? 'd' : 'k';
        comma = true;
        return this;
    }

    private void write(String s) throws JSONException {
        try {
            writer.write(s);
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
