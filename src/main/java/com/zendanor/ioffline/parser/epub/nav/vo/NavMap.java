/*
 * Serializable value object for the navigation map, holding an id and lazily created lists of info
 * blocks, labels and nav points.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavMap
    implements Serializable
{

    protected List<NavInfo> navInfo;
    protected List<NavLabel> navLabel;
    protected List<NavPoint> navPoint;
    protected String id;

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
		this.id = id;
    }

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

    /**
     * Creates the nav point list on first access. There is no setter, so callers add entries
     * through the returned list.
     */
    public List<NavPoint> getNavPoint() {
        if (navPoint == null) {
            navPoint = new ArrayList<NavPoint>();
        }
        return this.navPoint;
    }

}
