/*
 * Reading order of the package: the full itemref list plus separate linear and non-linear lists,
 * along with the toc reference, id and page progression direction. Each list getter creates an
 * empty list on first call and returns that same instance afterwards.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Spine implements Serializable {

	
	private String id;
	private String toc;
	private List<Itemref> linearItemRefs;
	private List<Itemref> nonLinearItemRefs;
	
	
	public List<Itemref> getLinearItemRefs() {
		if(linearItemRefs== null)
			linearItemRefs = new ArrayList<Itemref>();
		return linearItemRefs;
	}


	public void setLinearItemRefs(List<Itemref> linearItemRefs) {
		this.linearItemRefs = linearItemRefs;
	}


	public List<Itemref> getNonLinearItemRefs() {

		if(nonLinearItemRefs== null)
			nonLinearItemRefs = new ArrayList<Itemref>();
		return nonLinearItemRefs;
	}


	public void setNonLinearItemRefs(List<Itemref> nonLinearItemRefs) {
		this.nonLinearItemRefs = nonLinearItemRefs;
	}

	public String getId() {
		return id;
	}

	public String getToc() {
		return toc;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	private String pageProgressionDirection;
	
	

	public List<Itemref> getItemrefs() {
		if(itemrefs == null){
			itemrefs = new ArrayList<Itemref>();
		}
		return itemrefs;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public void setPageProgressionDirection(String pageProgressionDirection) {
		this.pageProgressionDirection = pageProgressionDirection;
	}

	/**
	 * Holds every itemref, while the linear and non-linear lists are kept separately.
	 */
	private List<Itemref> itemrefs;
	
	/**
	 * Scans itemrefs for the entry whose stored index equals the argument, unboxing each Integer,
	 * and returns the first match or null. It reads the field directly, so the list must already
	 * exist through getItemrefs.
	 */
	public Itemref getSpineItemFromIndex(int index){
		
		Itemref itemRef = null;
		
		for(int count=0; count < itemrefs.size(); count++){
			
			if(itemrefs.get(count).getIndex() == index){
				itemRef = itemrefs.get(count);
				break;
			}
		}
		
		return itemRef;
	}
	
}
