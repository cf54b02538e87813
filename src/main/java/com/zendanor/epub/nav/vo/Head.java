package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Head of the NCX document; its list mixes element types, hence Object.
 */
public class Head implements Serializable {

	protected List<Object> smilCustomTestOrMeta;

	/**
	 * Gets the value of the smilCustomTestOrMeta property.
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
	 * getSmilCustomTestOrMeta().add(newItem);
	 * </pre>
	 */
	public List<Object> getSmilCustomTestOrMeta() {
		// Created lazily, so callers never get null and additions stick to this object.
		if (smilCustomTestOrMeta == null) {
			smilCustomTestOrMeta = new ArrayList<Object>();
		}
		return this.smilCustomTestOrMeta;
	}

}
