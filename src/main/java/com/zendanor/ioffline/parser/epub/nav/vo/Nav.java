/*
 * Serializable holder for a map from string keys to string values. The setter stores the reference
 * it is given, and the getter returns it, null until set.
 */
package com.zendanor.ioffline.parser.epub.nav.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Nav implements Serializable {
	
	
	private HashMap<String,String> pageListMap;

	public HashMap<String,String> getPageListMap() {
		return pageListMap;
	}

	public void setPageListMap(HashMap<String,String> pageListMap) {
		this.pageListMap = pageListMap;
	}

}
