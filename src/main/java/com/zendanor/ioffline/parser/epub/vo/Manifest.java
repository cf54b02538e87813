/*
 * Manifest of a package document: the list of all items plus a separate list of the book's content
 * items, each created lazily. The lookup methods scan items in order and return the href of the
 * first match. They return null when the list was never created, is empty or has no match. Two
 * lookups match on media type ignoring case, and two match on an exact item id.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Manifest implements Serializable{
	


	private static final long serialVersionUID = -8603755998745625078L;
	private String id;
	/**
	 * bookcontents is filled separately from items, and nothing here copies one into the other.
	 */
	private List<Item> items;private List<Item> bookcontents;


	public String getId() {
		return id;
	}

	public List<Item> getItems() {
		if(items == null){
			items = new ArrayList<Item>();
		}
		return items;
	}
	
	public List<Item> getBookcontentsItems() {
	

		
		if(bookcontents == null){
			bookcontents = new ArrayList<Item>();
		}
		return bookcontents;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	
	public String getNCXFilename(){
		if(items != null && !items.isEmpty()){
			for(Item item : items){
				if(ContentType.APPLICATION_X_DTBNCX_XML.equalsIgnoreCase(item.getMediaType())){
					return item.getHref();
				}
			}
		}
		return null;
	}
	
	public String getAdvanceTocNCXFileName(){
		if(items != null && !items.isEmpty()){
			for(Item item : items){
				if(ContentType.APPLICATION_X_IPCNCX_XML.equalsIgnoreCase(item.getMediaType())){
					return item.getHref();
				}
			}
		}
		return null;
	}
	
	public String getNAVFilename(){
		if(items != null && !items.isEmpty()){
			for(Item item : items){
				if("toc".equals(item.getId())){
					return item.getHref();
				}
			}
		}
		return null;
	}

	
	
public String getAdvanceTocFileName(){
		
	
		
		if(items != null && !items.isEmpty()){

			for(Item item : items){
				if("advancetoc".equals(item.getId())){
					return item.getHref();
				}
			}

		}
		return null;
	}

}
