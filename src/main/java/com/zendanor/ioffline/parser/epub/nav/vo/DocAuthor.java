/*
 * Holds the Text of an NCX docAuthor element; the value is stored but not read back here.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

/**
 * An author (docAuthor) of the NCX.
 */
public class DocAuthor
    implements Serializable
{

    protected Text text;

    public void setText(Text text) {
        this.text = text;
    }

}
