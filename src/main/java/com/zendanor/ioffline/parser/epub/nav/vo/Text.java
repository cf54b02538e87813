/*
 * Holds the character content of an NCX text element, read and written through getvalue and
 * setvalue.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * A text element of the NCX.
 */
public class Text
    implements Serializable
{

    protected String value;

    public String getvalue() {
        return value;
    }

    public void setvalue(String value) {
		this.value = value;
    }

}
