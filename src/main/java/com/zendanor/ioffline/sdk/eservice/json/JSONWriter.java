/*
 * Holds the Writer that subclasses append to and a one-character mode that starts as 'i'.
 */
package com.zendanor.ioffline.sdk.eservice.json;

import java.io.Writer;

/**
 * The writer and mode JSONStringer reads: 'd' once the outermost object is closed.
 */
public class JSONWriter {

    protected char mode = 'i';

    protected Writer writer;

    public JSONWriter(Writer w) {
        writer = w;
    }
}
