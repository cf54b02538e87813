/*
 * Serializable value object for a navigation list: an id, a class attribute, and three child lists
 * of info blocks, labels and targets.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavList
    implements Serializable
{

    protected List<NavInfo> navInfo;
    protected List<NavLabel> navLabel;
    protected List<NavTarget> navTarget;
    protected String id;
    protected String clazz;

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
		this.id = id;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
    	this.clazz = clazz;
    }
    
    /**
     * Each list getter below creates its list on first access and then returns that same mutable
     * instance. Adding to the result therefore updates this object, and none of these getters
     * returns null.
     */
    public List<NavInfo> getNavInfo() {
        if (navInfo == null) {
            navInfo = new ArrayList<NavInfo>();
        }
        return this.navInfo;
    }

    public List<NavLabel> getNavLabel() {
        if (navLabel == null) {
            navLabel = new ArrayList<NavLabel>();
        }
        return this.navLabel;
    }

    public List<NavTarget> getNavTarget() {
        if (navTarget == null) {
            navTarget = new ArrayList<NavTarget>();
        }
        return this.navTarget;
    }

}
