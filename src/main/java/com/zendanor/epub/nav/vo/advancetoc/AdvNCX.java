/*
 * Root value object of an NCX document: string attributes version, xmlns, xml lang and dir, plus
 * the head, document title, media list and nav map. Every field starts null and each setter just
 * stores the given reference, so the caller builds the whole tree. Getter and setter names for the
 * private parts carry the field's m prefix, as in getmMediaList.
 */
package com.zendanor.epub.nav.vo.advancetoc;

public class AdvNCX {
	protected String version;
	protected String xmlns;
	protected AdvHead advTocHead;
	private AdvNCXDocTitle mAdvDocTitle;
	protected String xmlLang;
	protected String dir;
	private MediaList mMediaList;
	private AdvNavMap mAdvanceNavMap;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getXmlns() {
		return xmlns;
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

	public MediaList getmMediaList() {
		return mMediaList;
	}

	public void setmMediaList(MediaList mMediaList) {
		this.mMediaList = mMediaList;
	}

	public AdvNavMap getmAdvanceNavMap() {
		return mAdvanceNavMap;
	}

	public void setmAdvanceNavMap(AdvNavMap mAdvanceNavMap) {
		this.mAdvanceNavMap = mAdvanceNavMap;
	}

	public AdvHead getAdvTocHead() {
		return advTocHead;
	}

	public void setAdvTocHead(AdvHead advTocHead) {
		this.advTocHead = advTocHead;
	}

	public AdvNCXDocTitle getmAdvDocTitle() {
		return mAdvDocTitle;
	}

	public void setmAdvDocTitle(AdvNCXDocTitle mAdvDocTitle) {
		this.mAdvDocTitle = mAdvDocTitle;
	}
}
