package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of an NCX document. version and xmlns fall back to defaults when unset, so their getters
 * never return null while the raw fields may.
 */
public class Ncx implements Serializable {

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
	 * Gets the value of the version property, "2005-1" when unset.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		// An explicit null from setVersion also reads back as "2005-1".
		String ret = version;
		if (ret == null) {
			ret = "2005-1";
		}
		return ret;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param version
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Null reads back as the DAISY NCX namespace, so callers cannot tell an unset namespace from
	 * one that was set.
	 */
	public String getXmlns() {
		String ret = xmlns;
		if (ret == null) {
			ret = "http://www.daisy.org/z3986/2005/ncx/";
		}
		return ret;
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

	/**
	 * head, docTitle, navMap and pageList may be null; only the list getters create their value.
	 */
	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	/**
	 * Gets the value of the docTitle property.
	 * 
	 * @return possible object is {@link DocTitle }
	 * 
	 */
	public DocTitle getDocTitle() {
		return docTitle;
	}

	/**
	 * Sets the value of the docTitle property.
	 * 
	 * @param docTitle
	 *            allowed object is {@link DocTitle }
	 * 
	 */
	public void setDocTitle(DocTitle docTitle) {
		this.docTitle = docTitle;
	}

	/**
	 * Gets the value of the docAuthor property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot, creating it on first access. Any modification you make to
	 * the returned list is kept in this object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDocAuthor().add(newItem);
	 * </pre>
	 */
	public List<DocAuthor> getDocAuthor() {
		if (docAuthor == null) {
			docAuthor = new ArrayList<DocAuthor>();
		}
		return this.docAuthor;
	}

	/**
	 * Gets the value of the navMap property.
	 * 
	 * @return possible object is {@link NavMap }
	 * 
	 */
	public NavMap getNavMap() {
		return navMap;
	}

	/**
	 * Sets the value of the navMap property.
	 * 
	 * @param navMap
	 *            allowed object is {@link NavMap }
	 * 
	 */
	public void setNavMap(NavMap navMap) {
		this.navMap = navMap;
	}

	/**
	 * Gets the value of the pageList property.
	 * 
	 * @return possible object is {@link PageList }
	 * 
	 */
	public PageList getPageList() {
		return pageList;
	}

	/**
	 * Sets the value of the pageList property.
	 * 
	 * @param pageList
	 *            allowed object is {@link PageList }
	 * 
	 */
	public void setPageList(PageList pageList) {
		this.pageList = pageList;
	}

	/**
	 * Gets the value of the navList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot, creating it on first access. Any modification you make to
	 * the returned list is kept in this object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getNavList().add(newItem);
	 * </pre>
	 */
	public List<NavList> getNavList() {
		if (navList == null) {
			navList = new ArrayList<NavList>();
		}
		return this.navList;
	}

}
