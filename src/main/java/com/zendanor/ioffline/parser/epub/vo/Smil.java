/*
 * Holds a parsed media overlay's id, its version and its par entries.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SMIL media overlay: its par entries in document order.
 */
public class Smil implements Serializable{

	private String id;
	private String version;
	private List<SmilPar> pars;

	public void setId(String id) {
		this.id = id;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public List<SmilPar> getPars() {
		// The list is created on the first call and the same list is returned afterwards, so
		// callers append pars to it directly and never get null.
		if(pars == null){
			pars = new ArrayList<SmilPar>();
		}
		return pars;
	}
}
