/*
 * Applies reader styling to the book's web view by running JavaScript setCSSRule calls through
 * JavaScriptInterface. The constructor reads the book manager, the preferences store and the web
 * view from the EPUBReader once. Later calls therefore act on that same web view and book. The
 * font and text-align rules come from preferences stored for each book id and target the '*'
 * selector. The theme method defines one rule for each of three mode classes.
 */
package com.zendanor.ioffline.epubreader.activity;

import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

public class CSSStrings {
    /**
     * The %s is filled with the stored preference, so "serif" gives "font-family:
     * serif!important".
     */
    private static final String FONT = "font-family: %s!important";
    private static final String TEXTALIGN = "text-align: %s!important";
    private static final String THEME_SEPIA = " color:#9c3907!important; background-color:#f9f0de!important; ";
    private static final String THEME_BLACK = " color:#ffffff!important; background-color:#000000!important; ";
    private static final String THEME_DEFAULT = "color:#000000!important; background-color:#ffffff!important;";

    private final String[] LOAD_HIGHLIGHT_COLOR_STRING = {".highlight { background-color: #ffffd6!important; }",".highlight1 { background-color: #f0ddff !important",
            ".highlight2{ background-color: #dcebfb !important }",".highlight3 { background-color: #d5f9d1 !important }",".highlight4 {background-color: #ffffd6 !important }",".highlight5 { background-color: #ffdcdc !important }"};
    EPUBReader context;
    private GoogleVersionPreferences mEpubPreferences;
    private CustomWebView customWebView;
    private EPUBManager manager;

    /**
     * Build this only after the reader's manager and the web view fragment's web view are set,
     * since both are read here.
     */
    public CSSStrings(EPUBReader context) {

        this.context = context;
        manager = context.manager;
        mEpubPreferences= GoogleVersionPreferences.getGoogleAppVersion(context);
        customWebView = context.mWebViewFragment.mWebview;
    }

    public void loadCSSFontRule() {

        // The preference is looked up by the current shelf item's book id; null means no font was
        // chosen, so no rule is sent.
        final String fontValue = mEpubPreferences.getEpubFontTypeSetting(manager.getShelfItem().getBookId());

        if(fontValue != null) {
            // The formatted rule sits inside a single-quoted JavaScript literal, for example
            // setCSSRule('*','font-family: serif!important').
            JavaScriptInterface.loadJavascript("setCSSRule('*','" + String.format(FONT, fontValue) + "')", customWebView);
        }
    }

    public void loadCSSTextAlignRule(){

        // As with the font, a null value means nothing was stored for this book and the page keeps
        // its own alignment.
        final String textValue = mEpubPreferences.getTextAlignSetting(manager.getShelfItem().getBookId());

        if(textValue != null){
            JavaScriptInterface.loadJavascript("setCSSRule('*','" + String.format(TEXTALIGN, textValue) + "')", customWebView);
        }
    }
    /**
     * Only defines the sepiaMode, nightMode and defaultMode class rules; a theme shows only on
     * elements that carry one of those classes.
     */
    public void loadthemeCss(){

        JavaScriptInterface.loadJavascript("setCSSRule('.sepiaMode',' color:#9c3907!important; background-color:#f9f0de!important; ')",customWebView);
        JavaScriptInterface.loadJavascript("setCSSRule('.nightMode',' color:#ffffff!important; background-color:#000000!important; ')", customWebView);
        JavaScriptInterface.loadJavascript("setCSSRule('.defaultMode','color:#000000!important; background-color:#ffffff!important;')",customWebView);

    }

}
