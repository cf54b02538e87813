/*
 * Holds an optional string-to-string page list map that stays null until set; the getter returns
 * the stored instance itself.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Nav implements Serializable {

	private HashMap<String, String> pageListMap = null;

	public HashMap<String, String> getPageListMap() {
		return pageListMap;
	}

	public void setPageListMap(HashMap<String, String> pageListMap) {
		this.pageListMap = pageListMap;
	}

}
