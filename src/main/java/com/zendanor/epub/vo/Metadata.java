/*
 * Holds the metadata parsed for a book as repeatable lists of values plus a few single strings and
 * two open maps. The list getters create an empty ArrayList on first call and keep returning that
 * same instance. No list has a setter, so callers fill a list by adding to what its getter
 * returns. Single values such as date, source, type and coverId use plain setters. The two maps
 * follow different rules: extras is created on first read, while additionalInfo is created only on
 * first write and keeps the first value stored for each key.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata implements Serializable{

    private List<Identifier> identifiers;

    /**
     * EPub.getFirstTitle reads element 0 of this list, and getAllTitles joins every entry with a
     * newline after each.
     */
    private List<GenericAttributes> titles;

    private List<GenericAttributes> language;

    private List<GenericAttributes> contributors;

    private List<GenericAttributes> coverages;

    private List<GenericAttributes> creators;

    private List<GenericAttributes> descriptions;

    private List<GenericAttributes> publishers;

    private List<GenericAttributes> relations;

    private List<GenericAttributes> rights;

    private List<GenericAttributes> subjects;

    /**
     * Kept as the raw string given to setDate, with no parsing or validation.
     */
    private String date;

    private String source;

    private String type;

    private List<Meta> metas;

    private List<Link> links;

    private String coverId;
    
    /**
     * An open map of arbitrary values, created empty by getExtras and filled through the returned
     * map.
     */
    private Map<String, Object> extras;
    
    /**
     * Stays null until setAdditionalInfo is first called.
     */
    private HashMap<String,String> additionalInfo ;

    /**
     * @return the identifiers
     */
    public List<Identifier> getIdentifiers() {
        // Lazy creation means this getter never returns null, and later calls return the same list
        // that earlier callers added to.
        if (identifiers == null) {
            identifiers = new ArrayList<Identifier>();
        }
        return identifiers;
    }

    /**
     * @return the titles
     */
    public List<GenericAttributes> getTitles() {
        // Because of this lazy creation, the null checks in EPub.getFirstTitle and getAllTitles
        // only matter when Metadata itself is absent.
        if (titles == null) {
            titles = new ArrayList<GenericAttributes>();
        }
        return titles;
    }

    /**
     * @return the language
     */
    public List<GenericAttributes> getLanguage() {
        if (language == null) {
            language = new ArrayList<GenericAttributes>();
        }
        return language;
    }

    /**
     * @return the contributors
     */
    public List<GenericAttributes> getContributors() {
        if (contributors == null) {
            contributors = new ArrayList<GenericAttributes>();
        }
        return contributors;
    }

    /**
     * @return the coverages
     */
    public List<GenericAttributes> getCoverages() {
        if (coverages == null) {
            coverages = new ArrayList<GenericAttributes>();
        }
        return coverages;
    }

    /**
     * @return the creators
     */
    public List<GenericAttributes> getCreators() {
        if (creators == null) {
            creators = new ArrayList<GenericAttributes>();
        }
        return creators;
    }

    /**
     * @return the descriptions
     */
    public List<GenericAttributes> getDescriptions() {
        if (descriptions == null) {
            descriptions = new ArrayList<GenericAttributes>();
        }
        return descriptions;
    }

    /**
     * @return the publishers
     */
    public List<GenericAttributes> getPublishers() {
        if (publishers == null) {
            publishers = new ArrayList<GenericAttributes>();
        }
        return publishers;
    }

    /**
     * @return the relations
     */
    public List<GenericAttributes> getRelations() {
        if (relations == null) {
            relations = new ArrayList<GenericAttributes>();
        }
        return relations;
    }

    /**
     * @return the rights
     */
    public List<GenericAttributes> getRights() {
        if (rights == null) {
            rights = new ArrayList<GenericAttributes>();
        }
        return rights;
    }

    /**
     * @return the subjects
     */
    public List<GenericAttributes> getSubjects() {
        if (subjects == null) {
            subjects = new ArrayList<GenericAttributes>();
        }
        return subjects;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the metas
     */
    public List<Meta> getMetas() {
        if (metas == null) {
            metas = new ArrayList<Meta>();
        }
        return metas;
    }

    /**
     * @return the links
     */
    public List<Link> getLinks() {
        if (links == null) {
            links = new ArrayList<Link>();
        }
        return links;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

	/**
	 * @return the extras
	 */
	public Map<String, Object> getExtras() {
		// Unlike additionalInfo, this map is created on first read, so getExtras never returns
		// null.
		if(extras == null) {
			extras = new HashMap<String, Object>();
		}
		return extras;
	}
	
	public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public String getCoverId() {
        return coverId;
    }

	/**
	 * Only the first value stored for a key is kept. For example, setting "a" to "1" and then to
	 * "2" leaves "1". A key first stored with a null value also stays null, because containsKey is
	 * already true.
	 */
	public void setAdditionalInfo(String key, String value) {
		if (this.additionalInfo == null) {
			additionalInfo = new HashMap<String, String>();
		}
		if (!additionalInfo.containsKey(key)) {
			additionalInfo.put(key, value);
		}

	}
	
	/**
	 * Returns null if setAdditionalInfo was never called, and otherwise returns the live map
	 * rather than a copy.
	 */
	public Map<String, String> getAdditionalInfo(){
		return this.additionalInfo;
	}
}
