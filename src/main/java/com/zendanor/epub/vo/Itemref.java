package com.zendanor.epub.vo;

import com.zendanor.android.commons.log.Logger;

import java.io.Serializable;

/**
 * One spine entry; identity is decided by idref alone.
 */
public class Itemref implements Serializable {

    private String idref;
    private String linear;
    private String id;
    private String properties;
    private Integer index;

    /**
     * Gets the refernce to item
     *
     * @return the idref
     */
    public String getIdref() {
        return idref;
    }

    /**
     * Gets linear
     *
     * @return the linear
     */
    public String getLinear() {
        return linear;
    }

    /**
     * Gets id
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets properties
     *
     * @return the properties
     */
    public String getProperties() {
        return properties;
    }

    /**
     * Sets the idref
     *
     * @param idref the idref to set
     */
    public void setIdref(String idref) {
        this.idref = idref;
    }

    /**
     * Set linear.
     *
     * @param linear the linear to set
     */
    public void setLinear(String linear) {
        this.linear = linear;
    }

    /**
     * Set id.
     *
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Set properties.
     *
     * @param properties the properties to set
     */
    public void setProperties(String properties) {
        this.properties = properties;
    }

    /**
     * Sets index
     *
     * @param index the index to set
     */
    public void setIndex(Integer index) {
    	// Logs on every assignment.
    	Logger.debug(this.getClass(),"Inedx set is "+ index);
        this.index = index;
    }

    /**
     * Gets index
     *
     * @return the index
     */
    public Integer getIndex() {
        return index;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Throws NullPointerException when idref is unset; set idref before using this as a map
        // key or set member.
        return idref.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Two itemrefs with the same idref are equal whatever their index, linear or properties.
        if (obj instanceof Itemref) {
            String otherIdref = ((Itemref) obj).idref;
            return idref.equals(otherIdref);
        }
        // Non-Itemref objects fall back to identity comparison, which is always false here.
        return super.equals(obj);
    }

}
