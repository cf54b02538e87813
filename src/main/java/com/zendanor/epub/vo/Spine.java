package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Spine with every itemref plus linear and non-linear lists; the lists are kept separately, not
 * derived from each other.
 */
public class Spine implements Serializable {
    private String id;
    private String toc;
    private String pageProgressionDirection;
    private List<Itemref> itemrefs;
    private List<Itemref> linearItemRefs;
    private List<Itemref> nonLinearItemRefs;

    /**
     * Gets the linearItemRefs
     *
     * @return the linearItemRefs
     */
    public List<Itemref> getLinearItemRefs() {
        if (linearItemRefs == null) {
            linearItemRefs = new ArrayList<Itemref>();
        }
        return linearItemRefs;
    }

    /**
     * Sets the linearItemRefs
     *
     * @param linearItemRefs the linearItemRefs to set
     */
    public void setLinearItemRefs(List<Itemref> linearItemRefs) {
        this.linearItemRefs = linearItemRefs;
    }

    /**
     * Gets the nonLinearItemRefs
     *
     * @return the nonLinearItemRefs
     */
    public List<Itemref> getNonLinearItemRefs() {
        if (nonLinearItemRefs == null) {
            nonLinearItemRefs = new ArrayList<Itemref>();
        }
        return nonLinearItemRefs;
    }

    /**
     * Sets the nonLinearItemRefs
     *
     * @param nonLinearItemRefs the nonLinearItemRefs to set
     */
    public void setNonLinearItemRefs(List<Itemref> nonLinearItemRefs) {
        this.nonLinearItemRefs = nonLinearItemRefs;
    }

    /**
     * get id
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * get toc
     *
     * @return the toc
     */
    public String getToc() {
        return toc;
    }

    /**
     * get pageProgressionDirection
     *
     * @return the pageProgressionDirection
     */
    public String getPageProgressionDirection() {
        return pageProgressionDirection;
    }

    /**
     * get itemrefs
     *
     * @return the itemrefs
     */
    public List<Itemref> getItemrefs() {
        if (itemrefs == null) {
            itemrefs = new ArrayList<Itemref>();
        }
        return itemrefs;
    }

    /**
     * set id
     *
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * set toc
     *
     * @param toc the toc to set
     */
    public void setToc(String toc) {
        this.toc = toc;
    }

    /**
     * set Page ProgressionDirection
     *
     * @param pageProgressionDirection the pageProgressionDirection to set
     */
    public void setPageProgressionDirection(String pageProgressionDirection) {
        this.pageProgressionDirection = pageProgressionDirection;
    }

    /**
     *  Get the itemref whose index matches the given index
     * @return SpineItem
     */
    public Itemref getSpineItemFromIndex(int index){

        // Throws NullPointerException if getItemrefs was never called and nothing was added.
        for(int i=0;i<itemrefs.size();i++){
            // Integer is unboxed here, so an itemref with a null index throws
            // NullPointerException. Returns the first match, or null.
            if(itemrefs.get(i).getIndex() == index){
                return itemrefs.get(i);
            }
        }
        return null;
    }

}
