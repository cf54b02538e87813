/*
 * Holds one NCX nav point: its id, play order, labels, content target and child nav points, so a
 * tree of these mirrors the nested table of contents. Both list getters create their list on first
 * use. Callers add labels and children through the returned list and never get null.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One navMap entry of the NCX with its labels, content and nested nav points.
 */
public class NavPoint
    implements Serializable
{

    protected List<NavLabel> navLabel;
    protected Content content;
    protected List<NavPoint> navPoint;
    protected String id;
    /**
     * Kept as the text from the file; it is not parsed into a number.
     */
    protected String playOrder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
		this.id = id;
    }

    public String getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
    }

    public List<NavLabel> getNavLabel() {
        if (navLabel == null) {
            navLabel = new ArrayList<NavLabel>();
        }
        return this.navLabel;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public List<NavPoint> getNavPoint() {
        if (navPoint == null) {
            navPoint = new ArrayList<NavPoint>();
        }
        return this.navPoint;
    }

}
