/*
 * Callbacks for loading the reader's web view: settings, spine navigation, an href, an anchor id,
 * or a table-of-contents item.
 */
package com.zendanor.ioffline.epubreader.activity;

import com.zendanor.ioffline.parser.epub.vo.TOCItem;

public interface WebViewLoadListener {

	public void onLoadWebViewForSpineNavigation();
	public void onLoadWebViewSetting();	
	public void onLoadWebviewWithNBHNavigation(String NBHHref);
	public void onLoadWebviewWithAnchorLink(String id);
	public void onLoadWebviewForTOCItem(TOCItem tocItem);

	
	

}
