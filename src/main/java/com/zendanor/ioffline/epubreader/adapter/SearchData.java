/*
 * Plain value holder filled through setters; SearchAdapter shows its name and count for each row.
 */
package com.zendanor.ioffline.epubreader.adapter;

import com.zendanor.ioffline.parser.epub.vo.Itemref;

/**
 * One search result: a chapter of the open EPUB and how often the search word occurs in it.
 */
public class SearchData {

	private String chapterId;
	private String chapterName;
	private Itemref ref;
	/**
	 * Number of hits in this chapter, shown in parentheses after the name.
	 */
	private int count;

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public Itemref getRef() {
		return ref;
	}

	public void setRef(Itemref ref) {
		this.ref = ref;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
