/*
 * A WebViewClient that, once a page finishes loading, runs a script that sizes the body to the
 * window height and sets its CSS column width to the view's width in pixels. The other overrides
 * keep the default behaviour or do nothing, and init, called from the constructor, is empty.
 */
package com.zendanor.ioffline.commons.view.web;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptHelper extends WebViewClient {

	private static final String TAG = JavascriptHelper.class.getSimpleName();

	private Context context;

	private byte[] jsData;
	
    /**
     * Instantiates a new javascript helper.
     *
     * @param context the context
     */
    public JavascriptHelper(Context context) {
		this.context= context;
		init();
	}

	public void init()
    {
    }
	@Override
	public void onPageFinished(WebView view, String url) {
		// The width is read when loading ends; a 720-pixel-wide view gives WebkitColumnWidth
		// '720px', and before layout getWidth() is 0.
		String loadJSFunctions = "var d = document.getElementsByTagName('body')[0];" +
				"d.style.height=window.innerHeight;" +
				"d.style.WebkitColumnWidth='"+view.getWidth()+"px';" +
				"document.body.offsetWidth=window.innerWidth;";
				view.loadUrl("javascript:(function(){" +loadJSFunctions+ "})()");
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		
	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onUnhandledKeyEvent(android.webkit.WebView, android.view.KeyEvent)
	 */
	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
	
	}
	
}
