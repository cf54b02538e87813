/*
 * One spine reference to a manifest item, holding its position in reading order, its linear flag,
 * id and properties. Equality and hashing use only idref, so two references to the same item count
 * as one in a set and act as the same map key.
 */
package com.zendanor.ioffline.parser.epub.vo;

import android.util.Log;

import java.io.Serializable;

public class Itemref implements Serializable{

	private Integer index;
	private String idref;
	private String linear;
	private String id;
	private String properties;
	
	
	public void setIndex(Integer index) {
		Log.i("tag", "Inedx set is "+index);
		this.index = index;
	}
	public Integer getIndex() {
		return index;
	}
	public String getIdref() {
		return idref;
	}
	public String getLinear() {
		return linear;
	}
	public String getId() {
		return id;
	}
	public String getProperties() {
		return properties;
	}
	public void setIdref(String idref) {
		this.idref = idref;
	}
	public void setLinear(String linear) {
		this.linear = linear;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
	@Override
	public int hashCode() {
		return idref.hashCode();
	}
	
	/**
	 * For any object that is not an Itemref, this falls back to Object identity, which gives false
	 * here.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Itemref){
			String idr = ((Itemref)o).idref;
			return idref.equals(idr);
		}
		return super.equals(o);
	}
	
	
	
	
}
