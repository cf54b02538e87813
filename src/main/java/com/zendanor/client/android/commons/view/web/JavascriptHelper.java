/*
 * WebViewClient that lays a page out in columns the width of the view once it finishes loading. It
 * runs a script that sets the body height to the window height and the WebKit column width to
 * view.getWidth() pixels, so a 720-pixel-wide view gets '720px' columns. The key callbacks only
 * log key codes, and shouldOverrideKeyEvent keeps the base class's decision.
 */
package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptHelper extends WebViewClient {

	private byte[] jsData;
	private Context context;
	public JavascriptHelper(Context ctx) {
		context= ctx;
		init();
	}
	
	public void init(){
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		String pageJs = "var d = document.getElementsByTagName('body')[0];"+ "d.style.height=window.innerHeight;"
				+ "d.style.WebkitColumnWidth='"+ view.getWidth() +"px';"
				+ "document.body.offsetWidth=window.innerWidth;";
		
		// The script runs inside an immediately invoked function so its variable d does not become
		// a page global.
		view.loadUrl("javascript:(function(){" +pageJs +"})()");
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		System.out.println("onUnhandledKeyEvent ..........." + event.getKeyCode());
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		System.out.println("shouldOverrideKeyEvent ..........."
				+ event.getKeyCode());
		return super.shouldOverrideKeyEvent(view, event);
	}

	
}
