package com.zendanor.ioffline.sdk.eservice.json;

import java.io.StringWriter;

/**
 * JSONStringer provides a quick and convenient way of producing 
 * JSON text:
 * <pre>
 * String stringer = new JSONStringer()
 *     .object()
 *         .key("JSON")
 *         .value("Hello, World!")
 *     .endObject()
 *     .toString();</pre>which produces the string <code>{"JSON":"Hello, World!"}</code>.
 * @see JSONWriter
 */

public class JSONStringer extends JSONWriter {
	
	/**
	 * Create a new <code>JSONStringer</code>.
	 */
	public JSONStringer() {
		// The writer is a StringWriter, so the finished text can be read back from it with
		// toString.
		super(new StringWriter());
	}
	
	/**
	 * Return the JSON text, or null if the text is not yet complete.
	 */
	@Override
	public String toString() {
		// Mode 'd' is reached only after the outermost object or array closes; before that this
		// returns null.
		return mode == 'd' ? writer.toString() : null;
	}
}
