/*
 * Receives book page-counting progress: a start, each spine item's count as it is measured, the
 * final total, and page changes.
 */
package com.zendanor.ioffline.epubreader.activity;

import com.zendanor.ioffline.parser.epub.vo.Itemref;

public interface PageCountUpdateListener {

	public void onPageCountStart(int epubPageCount);

	public void onPageCountUpdate(int currentUpdate, Itemref itemref);

	public void onPageCountFinished(int epubPageCount);

	public void onPageChanged(int pageNumber);

}
