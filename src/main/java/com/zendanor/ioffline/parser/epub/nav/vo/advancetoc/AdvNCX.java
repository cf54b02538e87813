/*
 * Root object of an advanced TOC document, tying a head, a title, a media type list and a nav map
 * to the root attributes. Every field starts null, and each getter returns exactly what was
 * stored, with no defaults, unlike Ncx. The nav map carries the chapter tree and its media
 * lookups, while the media list holds the declared media types.
 */
package com.zendanor.ioffline.parser.epub.nav.vo.advancetoc;

public class AdvNCX
{

	protected AdvHead advTocHead;
	protected String version;
	protected String xmlns;
	protected String xmlLang;
	protected String dir;

	private MediaList mMediaList;
	private AdvNavMap mAdvanceNavMap;
	private AdvNCXDocTitle mAdvDocTitle;

	public String getVersion()
	{
		// Null until setVersion is called, because no default version is supplied.
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getXmlns()
	{
		return xmlns;
	}

	public void setXmlns(String xmlns)
	{
		this.xmlns = xmlns;
	}

	public String getXmlLang()
	{
		return xmlLang;
	}

	public void setXmlLang(String xmlLang)
	{
		this.xmlLang = xmlLang;
	}

	public String getDir()
	{
		return dir;
	}

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	public MediaList getmMediaList()
	{
		return mMediaList;
	}

	public void setmMediaList(MediaList mMediaList)
	{
		this.mMediaList = mMediaList;
	}

	public AdvNavMap getmAdvanceNavMap()
	{
		return mAdvanceNavMap;
	}

	public void setmAdvanceNavMap(AdvNavMap mAdvanceNavMap)
	{
		this.mAdvanceNavMap = mAdvanceNavMap;
	}

	public AdvHead getAdvTocHead() {
		return advTocHead;
	}

	public void setAdvTocHead(final AdvHead advTocHead) {
		this.advTocHead = advTocHead;
	}

	public AdvNCXDocTitle getmAdvDocTitle()
	{
		return mAdvDocTitle;
	}

	public void setmAdvDocTitle(AdvNCXDocTitle mAdvDocTitle)
	{
		this.mAdvDocTitle = mAdvDocTitle;
	}

}
