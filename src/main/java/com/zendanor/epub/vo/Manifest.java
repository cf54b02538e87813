package com.zendanor.epub.vo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Manifest holding all items plus a separate list of book content items; both lists are created on
 * first get.
 */
public class Manifest implements Serializable {

    private static final long serialVersionUID = -8603755998745625078L;

    //The id attribute, if specified, provides a unique identifier for this element within the document.
    private String id;
    //Contains the file items
    private List<Item> items;

    private List<Item> bookcontents;

    /**
     * Gets the id
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the items
     *
     * @return the items
     */
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return items;
    }

    /**
     * Get the book content items
     *
     * @return the book content items
     */
    public List<Item> getBookcontentsItems() {
        if (bookcontents == null) {
            bookcontents = new ArrayList<Item>();
        }
        return bookcontents;
    }
    /**
     * Sets the id
     *
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get the NCX file name.
     *
     * @return the ncx file name
     */
    public String getNCXFilename() {
        // Returns the href of the first item whose media type matches, or null when none does.
        if ((items != null) && !items.isEmpty()) {
            for (Item item : items) {
                if (item.getMediaType() != null) {
                    // Logs every media type checked until a match.
                    Log.d("MEDIA_TYPE", item.getMediaType());
                    if (item.getMediaType().equalsIgnoreCase(ContentType.APPLICATION_X_DTBNCX_XML)) {
                        return item.getHref();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the Advance TOC file name.
     *
     * @return the ncx file name
     */
    public String getAdvanceTocNCXFileName() {
        if ((items != null) && !items.isEmpty()) {
            for (Item item : items) {
                // Calling equalsIgnoreCase on the constant makes a null media type simply not
                // match.
                if (ContentType.APPLICATION_X_IPCNCX_XML.equalsIgnoreCase(item.getMediaType())) {
                    return item.getHref();
                }
            }
        }
        return null;
    }

    /**
     * Get the HTML5 Nav file name.
     *
     * @return the nav file name
     */
    public String getNAVFilename() {
        if ((items != null) && !items.isEmpty()) {
            for (Item item : items) {
                // The HTML5 nav file is found by the item id "toc", not by its properties or media
                // type.
                if ("toc".equals(item.getId())) {
                    return item.getHref();
                }
            }
        }
        return null;
    }

    /**
     * Gets the Advance toc file name.
     *
     * @return the advtoc file name
     */
    public String getAdvanceTocFileName() {
        if ((items != null) && !items.isEmpty()) {
            for (Item item : items) {
                // Found by the item id "advancetoc"; the match is case sensitive.
                if ("advancetoc".equals(item.getId())) {
                    return item.getHref();
                }
            }
        }
        return null;
    }
}
