/*
 * Bridges a WebView's page scripts and the reader. The @JavascriptInterface methods receive search
 * hit counts and page counts from the page, keep them in public fields and forward page counts to
 * PageCountHandler. The string fields hold script functions that injectJavascript defines in the
 * page by loading them as javascript: URLs. The scripts call back through the name
 * AndroidFunction, so this object has to be added to the WebView under that name.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

public class JavaScript {


    private WebView temp_webview;
    public int count = -1;
    public int currentpoint = -1;
    /**
     * JavascriptInterface calls run on a WebView background thread, so this flag is volatile for
     * threads that poll it.
     */
    public volatile boolean is_serch_finish = false;
    public boolean is_count_finish = false;
    public ArrayList<Integer> search_count = new ArrayList<Integer>();
    public String bodycontent;
    public int total_page = 0;
    private EPUBReader reader;
    private PageCountHandler mPageHandler;

    public int page_count = 0;

    public JavaScript(WebView temp_webview) {
        this.temp_webview = temp_webview;
    }

    @JavascriptInterface
    public void logFromJavaScript(String seachResult) {
        System.out.println("From JavaScript:: 1 " + seachResult);
    }

    @JavascriptInterface
    public void searchCount(String seachResult) {
        // The page sends the hit counter as a string; a non-numeric value makes parseInt throw
        // before the flag is set.
        count = Integer.parseInt(seachResult);
        is_serch_finish = true;
        System.out.println("From JavaScript:: 2 " + seachResult);

    }

    /**
     * This constructor supplies the handler that setPageCount forwards to.
     */
    public JavaScript(WebView temp_webview,
                      EPUBReader reader, PageCountHandler mPageHandler) {
        this.temp_webview = temp_webview;
        this.reader = reader;
        this.mPageHandler = mPageHandler;
    }

    @JavascriptInterface
    public void setPageCount(String seachResult) {
        if (seachResult != null) {
            System.out.println("Number of page count is::" + seachResult);
            page_count = Integer.parseInt(seachResult);
            // Call the PageCount handler
            mPageHandler.setTotalPageCount(page_count);
        }

    }

    @JavascriptInterface
    public int getPageCount() {
        return page_count;
    }

    /**
     * Sizes the html element as one width x height column box with zero gap, so content flows into
     * horizontal pages; mode 3 halves the width so two columns sit side by side.
     */
    String pagination = "javascript:function pagination(width,height,mode) { try {var d = document.getElementsByTagName('html')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; ourH=height;ourW=width;if(mode == 3){  ourW=Math.floor(ourW/2);}var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px; -webkit-column-width:'+ourW+'px; -webkit-column-height:'+ourH+'px;';d.setAttribute('style',css);}catch(e){     }}";
    /**
     * The page count is ceil(scrollWidth / width), e.g. 3000 px over 720 px gives 5, which goes
     * back through setPageCount.
     */
    String scrollwidth = "javascript:function getScrollwidth(width,height) { "
            + "try {AndroidFunction.logFromJavaScript('called scroll width');"
            + "var d =document.getElementsByTagName('html')[0].scrollWidth;"
            + "var ourW = window.innerWidth; ourW=width;"
            + "var pageCount = Math.ceil(d/ourW);AndroidFunction.logFromJavaScript('send page count');AndroidFunction.setPageCount(pageCount);}catch(e){     }}";

    /**
     * Links the app's font stylesheet from assets and adds a fixed viewport meta tag that turns
     * off user zoom.
     */
    String add = "javascript:function addJavascript() { var head= document.getElementsByTagName('head')[0];var element= document.createElement('link');element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element); var viewPortTag=document.createElement('meta'); viewPortTag.id=\"viewport\"; viewPortTag.name = \"viewport\"; viewPortTag.content =\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; document.getElementsByTagName('head')[0].appendChild(viewPortTag);}";
    /**
     * Appends a rule to the page's first stylesheet, using addRule where it exists and insertRule
     * otherwise.
     */
    String addRuleToCss = "javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;mySheet.insertRule(selector + '{' + newRule + ';}', -1);}}";
    String search = "javascript:function search(defaultText, treatAsPhrase, textColor, bgColor) {if ((!textColor) || (!bgColor)) {highlightStartTag = \"\";highlightEndTag = \"\";}AndroidFunction.logFromJavaScript(\"Inside Search\");return highlightSearchTerms(defaultText, treatAsPhrase, true, highlightStartTag, highlightEndTag);}";
    String highlightSearchTerms = "javascript:function highlightSearchTerms(searchText, treatAsPhrase, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];AndroidFunction.logFromJavaScript(\"Inside Search::\"+searchText);var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;return true;}";
    /**
     * Scans case-insensitively and wraps each hit that lies outside tags and script blocks in a
     * highlight tag with a numbered anchor: search0, search1, and so on. It then reports the total
     * through searchCount.
     */
    String dohighlight = "javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}AndroidFunction.logFromJavaScript(\"total found::\"+counter);AndroidFunction.searchCount(counter);return newText;}";

    // loads the helper function definitions into the page
    public void injectJavascript(String functions) {

        // search calls highlightSearchTerms, which calls doHighlight at run time, so all of these
        // must be loaded before search or getScrollwidth is invoked.
        temp_webview.loadUrl(search);
        temp_webview.loadUrl(highlightSearchTerms);
        temp_webview.loadUrl(dohighlight);
        temp_webview.loadUrl(pagination);
        temp_webview.loadUrl(scrollwidth);
        temp_webview.loadUrl(add);
        temp_webview.loadUrl(addRuleToCss);
    }

    public static final void loadJavascript(final String javascript, final WebView webview) {
        // evaluateJavascript exists from API 19 on; older versions run the script as a javascript:
        // URL posted to the view's thread.
        if(Build.VERSION.SDK_INT >= 19) {
            webview.evaluateJavascript(javascript, null);
        }
        else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:" + javascript);
                }
            });
        }
    }
}
