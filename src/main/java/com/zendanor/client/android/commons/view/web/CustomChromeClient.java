/*
 * WebChromeClient that CustomWebView installs on itself. Every override calls straight through to
 * the base class, so alerts, confirms, prompts, unload prompts, progress updates and console
 * messages all keep the platform's default handling.
 */
package com.zendanor.client.android.commons.view.web;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomChromeClient extends WebChromeClient {
	
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		
		return super.onJsAlert(view, url, message, result);
	}

	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// This three-argument form only receives the message, line and source. Newer WebViews
		// deliver console output through the ConsoleMessage overload, which this class leaves to
		// the base class.
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
	
	
	
	
}
