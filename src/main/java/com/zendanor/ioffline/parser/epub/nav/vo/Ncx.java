/*
 * Serializable root of an NCX navigation document, grouping the head, document title, authors, nav
 * map, page list, nav lists and root attributes. Single children are set and read directly and may
 * be null. Repeated children live in lists created on first read. Version and namespace report a
 * fixed default whenever no value is stored.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ncx
    implements Serializable
{

    protected Head head;
    protected DocTitle docTitle;
    protected List<DocAuthor> docAuthor;
    protected NavMap navMap;
    protected PageList pageList;
    protected List<NavList> navList;
    protected String version;
    protected String xmlns;
    protected String xmlLang;
    protected String dir;

    /**
     * Falls back to the literal default only while the field is null, so setVersion(null) brings
     * the default back.
     */
    public String getVersion() {
    	return version == null ? "2005-1" : version;
    }
    
    public void setVersion(String version) {
		this.version = version;
    }

    public String getXmlns() {
    	// Uses the same null fallback as getVersion, with the fixed namespace string as the
    	// default.
    	return xmlns == null ? "http://www.daisy.org/z3986/2005/ncx/" : xmlns;
    }
    
    public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
    }

    public String getXmlLang() {
        return xmlLang;
    }
    
    public void setXmlLang(String xmlLang) {
		this.xmlLang = xmlLang;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
    	this.dir = dir;
    }
    
    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public DocTitle getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(DocTitle docTitle) {
        this.docTitle = docTitle;
    }

    /**
     * Created empty on first read and never null; authors are added through this list.
     */
    public List<DocAuthor> getDocAuthor() {
        if (docAuthor == null) {
            docAuthor = new ArrayList<DocAuthor>();
        }
        return this.docAuthor;
    }

    public NavMap getNavMap() {
        return navMap;
    }

    public void setNavMap(NavMap navMap) {
        this.navMap = navMap;
    }

    public PageList getPageList() {
        return pageList;
    }

    public void setPageList(PageList pageList) {
        this.pageList = pageList;
    }

    public List<NavList> getNavList() {
        if (navList == null) {
            navList = new ArrayList<NavList>();
        }
        return this.navList;
    }

}
