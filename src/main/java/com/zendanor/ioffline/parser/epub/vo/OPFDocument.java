/*
 * Parsed package document holding metadata, manifest and spine, plus the package element's
 * version, unique identifier, prefix, language, direction and id strings. EPub reads the manifest
 * and spine from here. Those references stay null until their setters run, while the guide list is
 * created empty on first access and filled through its getter.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OPFDocument implements Serializable{

	private Metadata metadata;
	private Manifest manifest;
	private Spine spine;
	private String version; 
	private String uniqueIdentifier;
	private String prefix;
	private String lang;
	private String dir;
	private String id;
	
	

	public String getVersion() {
		return version;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLang() {
		return lang;
	}

	public String getDir() {
		return dir;
	}

	public String getId() {
		return id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public Spine getSpine() {
		return spine;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public void setManifest(Manifest manifest) {
		this.manifest = manifest;
	}

	public void setSpine(Spine spine) {
		this.spine = spine;
	}

	
	
	/**
	 * Joins only the three parts' own toString output, leaving out the package attributes and the
	 * guide; a part that was never set prints as null.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Metadata=").append(metadata).append(",Manifest=").append(manifest).append(",Spine=").append(spine);
		
		
		return builder.toString();
	}
	
    private List<GuideReference> guide;

	/**
	 * There is no setter, so guide references are added to the list this returns.
	 */
	public List<GuideReference> getGuide() {
		if(guide == null){
			guide = new ArrayList<GuideReference>();
		}
		return guide;
	}
}
