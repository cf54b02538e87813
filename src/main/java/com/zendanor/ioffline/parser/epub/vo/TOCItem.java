/*
 * Holds one table-of-contents entry of an EPUB: id, label, href, nesting level and an optional
 * play order. The constructors set these values and the getters read them, while hashing and
 * equality use the id alone.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

/**
 * EPub parser related class. TOCItem represents EPUB Table of Content related
 * information.
 */
public class TOCItem implements Serializable {

	private static final long serialVersionUID = 7569938916906506012L;
	private String id;
	private String label;
	private String href;
	/**
	 * Nesting depth of the entry; it stays 0 when the no-argument constructor is used.
	 */
	private int level;
	private String playOrder;

	public TOCItem(String id, String playOrder, String label, String href,
			int level) {
		super();
		this.id = id;
		this.playOrder = playOrder;
		this.label = label;
		this.href = href;
		this.level = level;
	}
	
	/**
	 * Leaves playOrder null, so getPlayOrder returns null for entries built here.
	 */
	public TOCItem(String id, String label, String href,int level) {
		super();
		this.id = id;
		this.label = label;
		this.href = href;
		this.level = level;
	}

	public TOCItem() {
		super();
	}

	public String getId() {
		return id;
	}

	public String getPlayOrder() {
		return playOrder;
	}

	public String getTitle() {
		return label;
	}

	public String getCompleteHref() {
		return href;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TOCItem) {
			String arg0Id = ((TOCItem) o).id;
			return id.equals(arg0Id);
		}
		return super.equals(o);
	}
}
