/*
 * Package metadata. Repeatable fields such as identifiers, titles, creators and subjects are
 * lists, while date, source and type each hold one string. Every list getter, and getExtras,
 * creates an empty collection on first call and returns that live instance, so parsers fill the
 * metadata by adding to what the getter returns. additionalInfo is the exception: it exists only
 * after the first setAdditionalInfo call, and it keeps the first value given for each key.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata implements Serializable{


	
	private List<Identifier> identifiers;
	private List<GenericAttributes> titles;
	private List<GenericAttributes> language;
	private List<GenericAttributes> contributors;private List<GenericAttributes> coverages;
	private List<GenericAttributes> creators;private List<GenericAttributes> descriptions;
	private List<GenericAttributes> publishers;private List<GenericAttributes> relations;
	private List<GenericAttributes> rights;private List<GenericAttributes> subjects;
	private String date; private String source;private String type;
	private List<Meta> metas;
	private List<Link> links;
	/**
	 * Open-ended values keyed by name, created lazily by getExtras just like the lists.
	 */
	private Map<String, Object> extras;
	/**
	 * Package-private, so code in this package can read or write it directly as well as through
	 * setCoverId.
	 */
	String coverId;
	/**
	 * Stays null until setAdditionalInfo first runs.
	 */
	private HashMap<String, String> additionalInfo;
	
	public Metadata(){}

	/**
	 * Because of lazy creation this never returns null; an empty list means no identifiers were
	 * added.
	 */
	public List<Identifier> getIdentifiers() {
		if(identifiers == null){
			identifiers = new ArrayList<Identifier>();
		}
		return identifiers;
	}

	/**
	 * EPub.getFirstTitle and getAllTitles read this list, and the first entry is the one EPub
	 * reports as the main title.
	 */
	public List<GenericAttributes> getTitles() {
		if(titles == null){
			titles = new ArrayList<GenericAttributes>();
		}
		return titles;
	}

	public List<GenericAttributes> getLanguage() {
		if(language == null){
			language = new ArrayList<GenericAttributes>();
		}
		return language;
	}

	public List<GenericAttributes> getContributors() {
		if(contributors == null){
			contributors = new ArrayList<GenericAttributes>();
		}
		return contributors;
	}

	public List<GenericAttributes> getCoverages() {
		if(coverages == null){
			coverages = new ArrayList<GenericAttributes>();
		}
		return coverages;
	}
	
	public List<GenericAttributes> getCreators() {
		if(creators == null){
			creators = new ArrayList<GenericAttributes>();
		}
		return creators;
	}

	public List<GenericAttributes> getDescriptions() {
		if(descriptions == null){
			descriptions = new ArrayList<GenericAttributes>();
		}
		return descriptions;
	}

	public List<GenericAttributes> getPublishers() {
		if(publishers == null){
			publishers = new ArrayList<GenericAttributes>();
		}
		return publishers;
	}

	public List<GenericAttributes> getRelations() {
		if(relations == null){
			relations = new ArrayList<GenericAttributes>();
		}
		return relations;
	}

	public List<GenericAttributes> getRights() {
		if(rights == null){
			rights = new ArrayList<GenericAttributes>();
		}
		return rights;
	}

	public List<GenericAttributes> getSubjects() {
		if(subjects == null){
			subjects = new ArrayList<GenericAttributes>();
		}
		return subjects;
	}

	public String getDate() {
		return date;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}
	public List<Meta> getMetas() {
		if(metas == null){
			metas = new ArrayList<Meta>();
		}
		return metas;
	}
	public List<Link> getLinks() {
		if(links == null){
			links = new ArrayList<Link>();
		}
		return links;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getExtras() {
		if(extras ==null){
			extras = new HashMap<String, Object>();
		}
		return extras;
	}

	public void setCoverId(String cover) {
		this.coverId = cover;
	}
	
	public String getCoverId(){
		return coverId;
	}
	
	/**
	 * The first value stored for a key is kept: setting ("lang","en") and then ("lang","fr")
	 * leaves "en". A null value is stored like any other and still blocks later values for that
	 * key.
	 */
	public void setAdditionalInfo(String key,String value){
		if(additionalInfo == null){
			additionalInfo = new HashMap<String,String>();
		}
		
		if(!additionalInfo.containsKey(key)){
			additionalInfo.put(key, value);
			
		}
	}
	
	/**
	 * Returns the live map, or null if setAdditionalInfo has never been called, so callers must
	 * check for null.
	 */
	public Map<String, String> getAdditionalInfo(){
		
			return additionalInfo;
	}

}
