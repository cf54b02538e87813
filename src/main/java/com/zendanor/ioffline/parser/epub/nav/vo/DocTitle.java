/*
 * Holds the Text of the NCX docTitle element; nothing here reads it back.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * The title (docTitle) of the NCX.
 */
public class DocTitle
    implements Serializable
{

    protected Text text;

    public void setText(Text text) {
        this.text = text;
    }

}
