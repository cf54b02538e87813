/*
 * One guide entry from the package document, made of its type, human-readable title and target
 * href, all plain strings set after construction. The TYPE_ constants list the reference type
 * values that callers can compare getType against. The class never checks that the stored type is
 * one of them.
 */
package com.zendanor.ioffline.parser.epub.vo;

import java.io.Serializable;

public class GuideReference implements Serializable {

	public static final String TYPE_COLOPHON = "colophon";
	public static final String TYPE_COVER = "cover";
	public static final String TYPE_TITLE_PAGE = "title-page";
	public static final String TYPE_TOC = "toc";
	public static final String TYPE_INDEX = "index";
	public static final String TYPE_GLOSSARY = "glossary";
	public static final String TYPE_ACKNOWLEDGEMENTS = "acknowledgements";
	public static final String TYPE_BIBLIOGRAPHY = "bibliography";
	public static final String TYPE_COPYRIGHT_PAGE = "copyright-page";
	public static final String TYPE_DEDICATION = "dedication";
	public static final String TYPE_EPIGRAPH = "epigraph";
	public static final String TYPE_FOREWORD = "foreword";
	public static final String TYPE_LOI = "loi";
	public static final String TYPE_LOTT = "lot";
	public static final String TYPE_NOTES = "notes";
	public static final String TYPE_PREFACE = "preface";
	public static final String TYPE_TEXT = "text";
	/**
	 * Stored exactly as set, so unknown values and differences in case pass through unchanged.
	 */
	private String type;
	private String title;
	private String href;
	
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getHref() {
		return href;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setHref(String href) {
		this.href = href;
	}
	
	
}
