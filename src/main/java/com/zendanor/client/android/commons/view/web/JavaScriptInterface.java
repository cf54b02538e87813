/*
 * Java side of the bridge between the reader WebView and page scripts. It stores search state and
 * a few values passed in from JavaScript. injectJavascript defines the page-level font, search,
 * highlight and navigation functions by loading javascript: URLs into the reader. Those
 * definitions last only as long as the current document, which is why CustomWebViewClient calls
 * injectJavascript after every page finishes. doHighlight then reports its match count back
 * through searchCount.
 */
package com.zendanor.client.android.commons.view.web;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zendanor.client.android.commons.R;

public class JavaScriptInterface {
	CustomWebView reader;
	/**
	 * Both stay at -1 until the first searchCount call, which sets count to the number of matches
	 * and resets currentpoint to 0.
	 */
	public int count=-1;
	public int currentpoint =-1;
	private int width;
	private int height;
	public JavaScriptInterface(CustomWebView reader) {
		this.reader = reader;
	}

	public void callback(String data){
		System.out.println("Page Width === "+ data+ "view width-="+reader.getWidth());
	}
	
	// JavaScript CODE
	public void log(String message) {
		Log.w("javascript", message);
	}

	public void showHTML(String html) {
		if (html.contains("some keyword")) {
			// Result can be passed with android code
		}
	}


	@JavascriptInterface
	public void searchCount(String data)
	{
		
		// The bridge hands over the script's counter as text. A value that is not an integer
		// throws NumberFormatException before any toast is shown or currentpoint is reset.
		count=Integer.parseInt(data);
		if(count==0){
			Toast.makeText(reader.getContext(),  reader.getContext().getResources().getString(R.string.no_result), Toast.LENGTH_LONG).show();
		}
		else
		Toast.makeText(reader.getContext(), data+ reader.getContext().getResources().getString(R.string.result), Toast.LENGTH_LONG).show(); 
		currentpoint=0;
	}

	public void setHeight(String data){
		// Like searchCount, a non-numeric string throws NumberFormatException and leaves height at
		// its previous value.
		height = Integer.parseInt(data);
		System.out.println("Webview height in JavaScriptInterface::"+height);
		
	}
	public int getHeight(){
		return height;
	}
	
public void setBodyContent(String bodyContent){
	bodycontent = bodyContent;
	if(bodycontent !=null){
		System.out.println("Body Content was set::");
	}
	else
		System.out.println("Body Content was NULL::");
}

public String bodycontent;
	
	/**
	 * Each loadUrl defines one global function in the current document. Later functions refer to
	 * earlier ones only when they are called, so the order of definition does not matter within
	 * one injection.
	 */
	public void injectJavascript() {
		
		/*
		 * Javascript functions for performing font-size, font-family &
		 * search operations
		 */
		reader.loadUrl("javascript:function setFont(font,size) { "
				+ "for ( i = 0; i < document.all.length; i++) "
				+ "{document.all[i].style.fontFamily = font;}}");

		// Empty start and end tags are falsy, so doHighlight falls back to its own anchor-wrapping
		// tags.
		reader.loadUrl("javascript:function search1(defaultText, htmlbodytext) {"
				+ "highlightStartTag = \"\";"
				+ "highlightEndTag = \"\";"
				+ "return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);"
				+ "}");

		// The whole body is rewritten through innerHTML, and the page then jumps to the "#search0"
		// anchor, the first match.
		reader.loadUrl("javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {"
				+ "searchArray = [searchText];"
				+ "var bodyText = document.body.innerHTML;"
				+ "for (var i = 0; i < searchArray.length; i++) {  "
				+ "bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);"
				+ "}"
				+ "document.body.innerHTML = bodyText;"
				+ "var link=\"#search0\";"
				+ "window.location=link ;"
				+ "return true;"
				+ "}");

		// Case-insensitive scan that skips matches inside tags or script blocks. For the body "Cat
		// cat" and the term "cat", the first hit at 0 becomes anchor search0. The rest, " cat", is
		// rescanned from -1 and its hit becomes search1. counter ends at 2 and is passed to
		// android.searchCount.
		reader.loadUrl("javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {"
				+ "if ((!highlightStartTag) || (!highlightEndTag)) {"
				+ "highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";"
				+ "highlightEndTag = \"</font>\";}"
				+ "var newText = \"\";"
				+ "var i = -1;"
				+ "var counter=0;"
				+ "var lcSearchTerm = searchTerm.toLowerCase();"
				+ "var lcBodyText = bodyText.toLowerCase();"
				+ "while (bodyText.length > 0) { "
				+ "i = lcBodyText.indexOf(lcSearchTerm, i+1);  "
				+ "if (i < 0) {   "
				+ "newText += bodyText;    "
				+ "bodyText = \"\";  "
				+ "} else {     "
				// Skip anything inside an HTML Tag
				+ "if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       "
				// Skip anything inside a script block
				+ "if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        "
				+ "newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       "
				+ "bodyText = bodyText.substr(i + searchTerm.length);        "
				+ "lcBodyText = bodyText.toLowerCase();        "
				+ "i = -1;        "
				+ "counter=counter+1;      "
				+ "}     "
				+ "} "
				+ "}"
				+ "}"
				+ "android.searchCount(counter);"
				+ "return newText;"
				+ "}");

		// Jumps to the anchor that doHighlight created for match number point, so valid points run
		// from 0 to count - 1.
		reader.loadUrl("javascript:function gotoLink(point) {"
				+ "var link=\"#search\"+point;"
				+ "window.location=link ;"
				+ "}");

		// Scrolls the window to a vertical offset of 5 pixels.
		reader.loadUrl("javascript:function gotoLast() {" +
				" var d = document.getElementsByTagName('body')[0];" +
				"var ourH = window.innerHeight; " +
				"var fullH = d.offsetHeight; " +
				"window.scroll(0,5);" +
				"}"
				);

	
	}
	
}
