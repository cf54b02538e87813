/*
 * WebView that configures itself for loading local reader pages with JavaScript. On construction
 * it turns on JavaScript, file access and overview mode, and installs CustomChromeClient and
 * CustomWebViewClient. It also registers a JavaScriptInterface under the name "android", so page
 * scripts can call back into Java. CustomWebViewClient reaches that same interface through
 * getJavaScriptInterface after each page load, to inject the search and navigation functions.
 */
package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	private float oldY;
	private CustomWebViewClient webViewClient;
	private CustomChromeClient chromeClient;

	private JavaScriptInterface javaScriptInterface;

	private int lastVerticalScrollAmount;

	private boolean overScrollBottom;
	private boolean overScrollTop;

	private boolean overScrollLeft;

	private boolean overScrollRight;

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this after super, so each instance gets the same settings, clients
	 * and bridge whichever way it is inflated.
	 */
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		setScrollContainer(true);
		settings.setLoadWithOverviewMode(true);
		setWebChromeClient(new CustomChromeClient());
		setWebViewClient(new CustomWebViewClient(getContext()));

		javaScriptInterface = new JavaScriptInterface(this);

		// The name "android" has to match the object the injected doHighlight script calls, as
		// android.searchCount(counter).
		addJavascriptInterface(javaScriptInterface, "android");

	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomWebView(Context context) {
		super(context);
		init();
	}

/**
 * Wraps the snippet in an immediately invoked function and runs it as a javascript: URL. For
 * example, "alert(1)" becomes "javascript:(function() { alert(1)})()", so its variables stay local
 * to that call.
 */
public void  injectJavaScript(String jsString){
 		loadUrl("javascript:(function() { " +jsString + "})()");
}
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void flingScroll(int vx, int vy) {
		super.flingScroll(vx, vy);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Any exception thrown while the base class handles the touch is swallowed. Returning true
		// then reports the event as consumed, so it is not passed on to parent views.
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			System.out.println("Inside exception");
			return true;
		}
		
	}

	
	public boolean isOverScrollBottom(){
		return overScrollBottom;
	}

	public boolean isOverScrollTop(){
		return overScrollTop;
	}
	
	public boolean isOverScrollRight() {
	 return overScrollRight;	
	}
	
	public boolean isOverScrollLeft(){
		return overScrollLeft;
	}
	    @Override
	    public void createContextMenu (ContextMenu menu)
	    {
	        super.createContextMenu(menu);
	        System.out.println("Create Context Menu .....................");
	    }

		public JavaScriptInterface getJavaScriptInterface() {
			return javaScriptInterface;
		}
	
	
}
