/*
 * Background thread that decrypts one EPUB spine chapter and loads it into a supplied WebView so
 * the page-count handler can measure it. The constructor snapshots the spine list, WebView size
 * and reader mode from the reader's manager. It then enables JavaScript and the book's font size
 * on the WebView and attaches its own client. run() decrypts and loads the chapter unless the
 * handler has already stopped counting. When the load finishes, the client injects scripts and the
 * font and alignment CSS rules, then posts message 2 to the handler after 50 ms.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.graphics.Bitmap;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.List;

public class BookPageCountImpl extends Thread {
    private static final String TAG = "BookPageCount";
    private PageCountHandler mPageCountHandler;
    public static boolean isInterrupted;
    private WebView mWebview;
    private BookPageWebViewClient mBookPageWebViewClient;
    public Itemref mSpineItem;
    private EPUBReader reader;
    private GoogleVersionPreferences mSharedPreferences;
    private BookItem mBookItem;
    int readerMode;
    List<Itemref> spineList;
    float width, height;
    Security mSecurity;
    /**
     * CSS declaration template with %s taking the font setting, so "serif" yields font-family:
     * serif!important.
     */
    private String FONT = "font-family: %s!important";
    /**
     * Same pattern for alignment, so "justify" yields text-align: justify!important.
     */
    private static String TEXTALIGN = "text-align: %s!important";


    // constructor
    BookPageCountImpl(EPUBReader reader, PageCountHandler pageCountHandler, WebView webView,
                      Itemref spineItem) {

        this.reader = reader;
        mSecurity = SecurityProvider.getSecurityModule(reader, 0);
        mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(reader);
        // This is the manager's shelf item; loadWebviewForBackGroundPageCalculation declares a
        // local of the same name from reader.mBookItem, which shadows this field there.
        this.mBookItem = this.reader.manager.getShelfItem();
        this.mPageCountHandler = pageCountHandler;
        this.mWebview = webView;
        this.mBookPageWebViewClient = new BookPageWebViewClient();
        // The client is attached here, before run() loads anything, so the chapter load reaches
        // onPageFinished and the handler is notified.
        this.mWebview.setWebViewClient(this.mBookPageWebViewClient);
        this.mSpineItem = spineItem;
        setView();
        initWebView();


    }


    /**
     * JavaScript must be on for the addJavascript() and setCSSRule calls made after loading; the
     * default font size is the per-book preference keyed by book id.
     */
    public void initWebView() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDefaultFontSize(mSharedPreferences.getEpubFontSizeSetting(mBookItem.getBookId()));
    }

    /**
     * Values are read once at construction, so later changes in the manager are not seen by this
     * thread.
     */
    private void setView() {
        spineList = this.reader.manager.getSpineList();
        width = this.reader.manager.getWebviewWidth();
        height = this.reader.manager.getWebviewHeight();
        readerMode = this.reader.manager.getReaderMode();
    }

    /**
     * Only onPageFinished adds behaviour; the other overrides just defer to WebViewClient.
     */
    class BookPageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);


        }

        /**
         * Order after each load: the handler injects its JavaScript, then addJavascript() runs,
         * then the font and alignment rules are applied, and message 2 reaches the handler 50 ms
         * after all these javascript: loads were issued.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mPageCountHandler.injectJavaScript();
            loadJavascript("addJavascript()", mWebview);
            loadCSSFontRule();
            loadCSSTextAlignRule();
            mPageCountHandler.sendEmptyMessageDelayed(2, 50);


            super.onPageFinished(view, url);
        }
    }

    @Override
    public void run() {
        // The stop flag is checked once at start; if counting was stopped, no chapter is decrypted
        // or loaded.
        if (!mPageCountHandler.isBookPageCountStop) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            loadWebviewForBackGroundPageCalculation();

        }
        super.run();
    }

    /**
     * Picks the decryption path from the book, and each path loads the result as UTF-8 XHTML.
     */
    public void loadWebviewForBackGroundPageCalculation() {
        String mDecryptedPageData = "";
        String completeChapterUrl = this.reader.manager.getCompleteChapterUrl(mSpineItem);
        BookItem mBookItem = reader.mBookItem;

        // An account id equal to "0" uses the reader's fixed key and IV strings.
        if (mBookItem.getAccountId().equals(Integer.toString(0))) {
            mDecryptedPageData = DecryptionTool.decryptEpubBookPage(completeChapterUrl, reader.key_string,
                    reader.iv_string, reader);
            // The chapter URL is the base URL, so relative links in the decrypted XHTML resolve
            // against the chapter's location.
            mWebview.loadDataWithBaseURL(completeChapterUrl, mDecryptedPageData,
                    "application/xhtml+xml", "utf-8", "");
        } else if (Utility.isRetailUserBook(mBookItem)) {
            // Retail-user books carry an encrypted key that the security module decrypts before
            // use with the shared IV.
            String mDecryptdRandomKey = mSecurity
                    .decryptRandomKey(mBookItem.getEncKey());
            mDecryptedPageData = DecryptionTool
                    .decryptEpubBookPageWithRandomKeyAndSharedIV(completeChapterUrl, reader,
                            mDecryptdRandomKey);
            mWebview.loadDataWithBaseURL(completeChapterUrl, mDecryptedPageData,
                    "application/xhtml+xml", "utf-8", "");
        } else if (!mBookItem.getAccountId().equals(Integer.toString(0)) && !Utility.isRetailUserBook(mBookItem)) {
            String mDecryptdRandomKey = mSecurity
                    .generateRandomUUIDForBookContent(mBookItem);
            mDecryptedPageData = DecryptionTool
                    .decryptEpubBookPageWithRandomKeyAndSharedIV(completeChapterUrl, reader,
                            mDecryptdRandomKey);
            mWebview.loadDataWithBaseURL(completeChapterUrl, mDecryptedPageData,
                    "application/xhtml+xml", "utf-8", "");
        }

    }


    /**
     * Load CSS font rule.
     */
    void loadCSSFontRule() {
        final String fontSettings = mSharedPreferences.getEpubFontTypeSetting(mBookItem.getBookId());
        // A null setting injects no rule, so the chapter keeps its own font.
        if (fontSettings != null) {
            // For the setting "serif" this becomes setCSSRule('*','font-family: serif!important'),
            // targeting every element.
            final String rule = "setCSSRule('*','" + String.format(FONT, fontSettings) + "')";
            loadJavascript(rule, mWebview);
        }
    }


    /**
     * Load css textAlign rule.
     */
    private void loadCSSTextAlignRule() {
        final String fontSettings = mSharedPreferences.getTextAlignSetting(mBookItem.getBookId());
        // A null alignment setting leaves the chapter's own alignment untouched.
        if (fontSettings != null) {
            final String rule = "setCSSRule('*','" + String.format(TEXTALIGN, fontSettings) + "')";
            loadJavascript(rule, mWebview);
        }
    }


    /**
     * Load javascript.
     *
     * @param js      the js
     * @param webView the web view
     */
    public final void loadJavascript(final String js, WebView webView) {
        // A javascript: URL runs the script inside the page that is currently loaded.
        webView.loadUrl("javascript:" + js);
    }
}
