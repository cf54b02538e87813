package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * One flattened table-of-contents entry; level 0 is top level.
 */
public class TOCItem implements Serializable {

    private static final long serialVersionUID = 7569938916906506012L;

    private String id;

    private String playOrder;

    private String label;

    private String href;

    private int level;

    /**
     * Constructor
     *
     * @param id the id attribute of TOC
     * @param label the content of TOC
     * @param href the href of TOC
     * @param level hierarchy of TOC
     */
    public TOCItem(String id, String label, String href, int level) {
        // This constructor leaves playOrder null.
        this.id = id;
        this.label = label;
        this.href = href;
        this.level = level;
    }
    
    /**
     * Constructor
     *
     * @param id the id attribute of TOC
     * @param label the content of TOC
     * @param href the href of TOC
     * @param level hierarchy of TOC
     * @param playOrder the play order of TOC
     */
    public TOCItem(String id, String playOrder,String label, String href, int level) {
        this.id = id;
        this.playOrder = playOrder;
        this.label = label;
        this.href = href;
        this.level = level;
    }

    /**
     * gets id
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * gets playOrder
     *
     * @return the playOrder
     */
    public String getPlayOrder() {
        return playOrder;
    }
    
    /**
     * get title
     *
     * @return the title
     */
    public String getTitle() {
        return label;
    }

    /**
     * get complete href
     *
     * @return the href
     */
    public String getCompleteHref() {
        return href;
    }

    /**
     * get level
     *
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Identity is the id alone; a null id throws NullPointerException here and in equals.
        return id.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TOCItem) {
            String otherId = ((TOCItem) obj).id;
            return this.id.equals(otherId);
        }
        return super.equals(obj);
    }


}
