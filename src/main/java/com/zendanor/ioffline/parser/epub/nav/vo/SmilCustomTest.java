/*
 * Serializable value object for a custom test entry with id, default state, override and book
 * structure attributes.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;

public class SmilCustomTest
    implements Serializable
{

    protected String id;
    protected String defaultState;
    protected String override;
    protected String bookStruct;

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
		this.id = id;
    }

    public String getDefaultState() {
        // Returns the literal "false" while the field is null; setting null brings that default
        // back.
        return defaultState == null ? "false" : defaultState;
    }
    
    public void setDefaultState(String defaultState) {
		this.defaultState = defaultState;
    }

    public String getOverride() {
        // Returns "hidden" while unset. The bookStruct getter below has no such fallback and may
        // return null.
        return override == null ? "hidden" : override;
    }
    
    public void setOverride(String override) {
		this.override = override;
    }

    public String getBookStruct() {
        return bookStruct;
    }
    
    public void setBookStruct(String bookStruct) {
		this.bookStruct = bookStruct;
    }

}
