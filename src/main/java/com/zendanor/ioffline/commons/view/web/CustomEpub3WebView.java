/*
 * Hosts one EPUB3 chapter in a WebView and drives its set-up once the page has loaded. When a page
 * finishes, EPUB3WebViewClient injects the reader's JavaScript. It then fires two delayed
 * handlers: the first sizes and styles the page, and the second tells the OnPageLoadListener. For
 * books whose DRM migration flag is "true", it asks the page for its image and video URLs,
 * decrypts each file into a temp directory and swaps the page's references to the decrypted
 * copies. Touch input goes through a gesture detector and, while zoom is off, a pinch detector
 * that asks the reader to zoom.
 */
package com.zendanor.ioffline.commons.view.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.epubreader.activity.EPUB3Reader;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.crypto.CryptoException;
import com.zendanor.ioffline.sdk.eservice.crypto.ImageCryptoUtil;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.DiskCacheManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * CustomWebView will be used at page level, to hold the data for that particular Chapter or page Or part
 */
public class CustomEpub3WebView extends WebView implements Serializable, View.OnTouchListener {

    private static final String EPUB3_WEBVIEW_TAG = "EPUB3 WebView";
    public static boolean webViewDimensionIsSet;

    public ServiceClient client;
    /**
     * Static, so it is shared by every instance and holds the URL of whichever view last reached
     * the page-load-finished step.
     */
    public static String mUrl;

    private static final long serialVersionUID = 1L;
    private Epub3JavaScriptInterface javaScriptInterface;
    private EPUB3Reader epub3Reader;
    /**
     * Volatile because the JavaScript interface sets it through setPageLoadBoolean on another
     * thread while onPageFinished spins on it below API 19.
     */
    private volatile boolean continuePageLoad = false;
    private EPUBManager manager;
    private final String EPUB3_READER = "Epub3Reader";
    private final String WEB_VIEW_KEY = "WebViewKey";
    private final String WEB_VIEW_URL = "WebViewUrl";
    private final String FILE = "file";
    private final String HTTP = "http";
    /**
     * width, height and fileExt are written by executeJSHandler and reused by ScaleListener, so a
     * pinch before the first page is sized passes 0, 0 and "".
     */
    private int width;
    private int height;
    private String fileExt = "";

    private CustomEpub3WebView customView;
    /**
     * Comma-separated file URLs handed back by the page's script through setPageLoadBoolean; read
     * only on the pre-API-19 path.
     */
    private String imagePaths;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private boolean zoomEnabled;

    private String videoPaths;
    GoogleVersionPreferences mEpubPreferences;
    public CustomEpub3WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEpubPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        init();
    }

    public CustomEpub3WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEpubPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        init();
    }

    public CustomEpub3WebView(Context context) {
        super(context);
        mEpubPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        init();
    }

    /**
     * Every constructor runs this after mEpubPreferences is set. The same JavaScript interface
     * object is registered under two names: "Epub3Reader" and the interface's own name.
     */
    private void init() {
        client = BookstoreClient.getInstance(this.getContext());
        this.setSoundEffectsEnabled(true);
        this.setDrawingCacheEnabled(true);
        this.setWebViewClient(new EPUB3WebViewClient());
        this.setWebChromeClient(new EPUB3WebChromeClient());
        javaScriptInterface = new Epub3JavaScriptInterface(this, this.getContext());
        this.addJavascriptInterface(javaScriptInterface, EPUB3_READER);
        this.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    /**
     * Turning the drawing cache off drops the cached bitmap, and invalidate forces a redraw;
     * onDraw turns caching back on, so the next cached bitmap reflects fresh content.
     */
    public void clearCacheAndInvalidate() {
        this.setDrawingCacheEnabled(false);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setDrawingCacheEnabled(true);
    }

    public interface OnPageLoadListener {
        public void onPageLoadStart();

        public void onPageLoadFinish(CustomEpub3WebView view);
    }

    private OnPageLoadListener pageLoadListener;

    public void setOnPageLoadListener(OnPageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    public Epub3JavaScriptInterface getJavaScriptInterface() {
        return javaScriptInterface;
    }

    public EPUB3Reader getEpub3Reader() {
        return epub3Reader;
    }

    public void setEpub3Reader(EPUB3Reader epub3Reader) {
        this.epub3Reader = epub3Reader;
    }

    public class EPUB3WebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never navigates by itself. file links open
            // inside the reader, http and https links go to the browser, and any other scheme is
            // ignored.
            if (url.startsWith(FILE)) {
                epub3Reader.loadLinkedPage(url);
            } else if (url.startsWith(HTTP)) {
                epub3Reader.loadUrlOnBrowser(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageLoadListener != null) {
                pageLoadListener.onPageLoadStart();
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // With no reader attached there is nothing to inject into or size against, so the
            // whole set-up is skipped.
            if (getEpub3Reader() == null) {
                return;
            }
            view.clearCache(true);
            view.clearHistory();

            customView = (CustomEpub3WebView) view;
            manager = ((CustomEpub3WebView) customView).client.getEPUBManager();
            BookItem shelfItem = manager.getShelfItem();
            // The book's DRM migration flag; only the string "true" (any case) turns on the image
            // and video decryption below.
            String isAlreadyMigratedString = mEpubPreferences.getDRM_migration(shelfItem.getBookId());
            ((CustomEpub3WebView) customView).getJavaScriptInterface().setCustomWebViewClient(this);
            // Reset before the scripts are injected, so a stale true from the previous page cannot
            // let the wait loop pass early.
            continuePageLoad = false;
            javaScriptInterface.setEpub3Reader(getEpub3Reader());
            javaScriptInterface.injectJavaScript((CustomEpub3WebView) view);
            loadJavaScript("videosource()", customView);

            // The view and URL ride in the message bundle; 300 ms later executeJSHandler sizes the
            // page, giving the injected script time to settle.
            Bundle bundle = new Bundle();
            bundle.putSerializable(WEB_VIEW_KEY, (CustomEpub3WebView) view);
            bundle.putString(WEB_VIEW_URL, url);
            Message msg = new Message();
            msg.setData(bundle);
            executeJSHandler.sendMessageDelayed(msg, 300);
            if (isAlreadyMigratedString != null && isAlreadyMigratedString.equalsIgnoreCase("true")) {
                getAllImageFromHtml(view);
                getAllvideosFromHtml(view);
                // Below API 19 there is no evaluateJavascript, so the page reports its URLs back
                // through setPageLoadBoolean and this loop waits for it. From API 19 the
                // evaluateJavascript callbacks call the decrypt methods directly.
                if (Build.VERSION.SDK_INT < 19) {
                    while (!continuePageLoad) {
                        // wait until you get the urls for all images
                    }
                    decryptAllImage(imagePaths, view);
                    decryptAllvideos(videoPaths, view);

                }

            }

        }

        /**
         * Called by the JavaScript interface once the page has collected its media URLs. The flag
         * is written last so the waiting loop sees both paths already stored.
         */
        public void setPageLoadBoolean(String imagePaths, String videoPaths) {
            CustomEpub3WebView.this.imagePaths = imagePaths;
            CustomEpub3WebView.this.videoPaths = videoPaths;
            CustomEpub3WebView.this.continuePageLoad = true;
        }

        private Handler executeJSHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                final CustomEpub3WebView view = (CustomEpub3WebView) bundle.getSerializable(WEB_VIEW_KEY);
                String url = bundle.getString(WEB_VIEW_URL);
                DisplayMetrics dm = new DisplayMetrics();
                epub3Reader.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int epub3_frame_top_bar = (int) getResources().getDimension(R.dimen.epub3_frame_top_bar);
                int epub3_frame_side_margin = (int) getResources().getDimension(R.dimen.epub3_frame_side_margin);
                int epub3_frame_top_margin = (int) getResources().getDimension(R.dimen.epub3_frame_top_margin);
                int epub3_frame_bottom_margin = (int) getResources().getDimension(R.dimen.epub3_frame_bottom_margin);

                // The frame is fitted to the display minus the margins. With widthPixels 1200 and
                // a side margin of 20, a two-page spread gives 1200/2 − 20 = 580 and a single page
                // gives 1200 − 40 = 1160.
                width = 0;
                if (epub3Reader.isSpread()) {
                    width = (dm.widthPixels / 2) - epub3_frame_side_margin;
                } else {
                    width = dm.widthPixels - (epub3_frame_side_margin * 2);
                }

                float density = epub3Reader.getResources().getDisplayMetrics().density;

                // For example, heightPixels 1920 with a top bar of 100 and top and bottom margins
                // of 30 each leaves 1920 − 100 − 60 = 1760.
                height = dm.heightPixels - epub3_frame_top_bar - (epub3_frame_top_margin + epub3_frame_bottom_margin);

                // Takes the text after the last dot, so ".../ch1.xhtml" gives "xhtml"; a URL with
                // no dot gives lastIndexOf −1, so the whole URL is used.
                fileExt = url.substring(url.lastIndexOf(".") + 1);

                // getWebViewDimension runs only once per reader; the flag stops later pages from
                // repeating it. The zoomed state picks the scale string "2.0" or "1.0".
                if (!epub3Reader.isDimesnionsCalculated()) {
                    epub3Reader.setDimesnionsCalculated(true);
                    epub3Reader.loadJavascript(view, "setCss()");
                    if (epub3Reader.getZoomedState()) {
                        epub3Reader.loadJavascript(view, "getWebViewDimension('" + fileExt + "', '" + width + "', '" + height + "', '2.0')");
                    } else {
                        epub3Reader.loadJavascript(view, "getWebViewDimension('" + fileExt + "', '" + width + "', '" + height + "', '1.0')");
                    }
                }
                    // These run for every page, after the one-time dimension call; initOnload is
                    // always given "1.0".
                    epub3Reader.loadJavascript(view, "setCss()");
                    epub3Reader.loadJavascript(view, "setStyleForWrapper()");
                epub3Reader.loadJavascript(view, "initOnload('" + fileExt + "', '" + width + "', '" + height + "', '1.0')");
                epub3Reader.loadJavascript(view, "registerSwipeListener()");

                Message message = new Message();
                message.setData(bundle);
                // The listener is told 500 ms later, so it fires about 800 ms after
                // onPageFinished.
                notifyPageLoadFinishHandler.sendMessageDelayed(message, 500);
            }
        };

        private Handler notifyPageLoadFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                CustomEpub3WebView view = (CustomEpub3WebView) bundle.getSerializable(WEB_VIEW_KEY);
                // Read from the view in the message rather than the url argument, so any redirect
                // by then is reflected.
                mUrl = view.getUrl();
                if (pageLoadListener != null) {
                    pageLoadListener.onPageLoadFinish(view);
                }
            }
        };

    }

    private static void loadJavaScript(String js, WebView view) {
        Epub3JavaScriptInterface.loadJavascript(js, view);
    }

    /**
     * Pinches are detected only while zoom is off, so a zoomed page does not re-trigger
     * zoomReader. Whether the event is consumed depends solely on the gesture detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomEnabled) {
            mScaleDetector.onTouchEvent(event);
        }

        return mGestureDetector.onTouchEvent(event);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        /**
         * Returning true claims every event inside a double-tap sequence.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

    /**
     * Returns the text after the last separator: "/a/b/c.png" gives "c.png". A null or empty input
     * gives null, and a string with no separator comes back whole.
     */
    public static String getFileName(String s) {
        String s1 = null;
        if (s != null && s.length() > 0) {
            s1 = s.substring(s.lastIndexOf(File.separator) + 1, s.length());
        }
        return s1;

    }

    /**
     * Returns the absolute path of the "temp" cache directory and creates it on first use. The
     * decrypt methods write their output files there.
     */
    public String createFileForEncryptedContent(String path) {
        File imageFile = DiskCacheManager.ImageCacheParams.getRootDirectory(this.getContext(), "temp");
        String absolutePath = imageFile.getAbsolutePath();

        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }
        return absolutePath;
    }

    private void getAllImageFromHtml(final WebView webView) {
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl("javascript:getAllImageInOldApi()");
        } else {
            // evaluateJavascript passes the script's result JSON-encoded, so a list arrives
            // wrapped in quotes, and a null or undefined result arrives as the text "null", which
            // is mapped to no paths.
            webView.evaluateJavascript("javascript:getAllImage()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s.equals("null")) {
                        decryptAllImage(null, webView);
                    } else {
                        decryptAllImage(s, webView);
                    }
                }
            });
        }

    }

    /**
     * Builds a javascript: URL that passes both paths to the page's changeImage as double-quoted
     * string literals.
     */
    protected void replaceImages(WebView webView, String filePathToOverWtire, String encyptedFileDecodedrUrl) {
        webView.loadUrl("javascript:changeImage(\"" + filePathToOverWtire + "\",\"" + encyptedFileDecodedrUrl + "\")");
    }

    private void decryptAllImage(String paths, WebView webView) {

        Security module = SecurityProvider.getSecurityModule(epub3Reader, 0);
        // null, empty input, or a quote-only result that becomes empty after stripping ends the
        // call before any key is derived or any directory is created.
        if (paths == null) {
            return;
        }

        try {
            if (paths == null || paths.length() <= 0) {
                return;
            }
            paths = paths.replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String tempFIlePath = manager.getDirectoryPath();
        BookItem item = manager.getShelfItem();
        String encryptPass;
        // A stored key is decrypted by the security module; without one, a key is generated from
        // the book item itself.
        if (item.getEncKey() != null) {
            encryptPass = module.decryptRandomKey(item.getEncKey());
        } else {
            encryptPass = module.generateRandomUUIDForBookContent(item);
        }
        String path = createFileForEncryptedContent(tempFIlePath);

        if (paths != null && paths.length() > 0) {
            String[] split = paths.split(",");
            if (split != null && split.length > 0) {
                for (int j = 0; j < split.length; j++) {
                    // strip the leading "file://" scheme
                    String data = split[j].substring(7, split[j].length());
                    File temp = new File(data);
                    String fileName = getFileName(data);
                    File file = new File(path + File.separator + fileName);
                    // A stale copy is deleted and decrypted afresh. If it exists and cannot be
                    // deleted, the existing copy is reused without decrypting.
                    if (!file.exists() || file.delete()) {
                        try {
                            if (file.createNewFile()) {
                                ImageCryptoUtil.decrypt(encryptPass, temp, file);
                                String filePathToOverWtire = split[j];
                                String encyptedFileDecodedrUrl = "file://" + file.getAbsolutePath();
                                replaceImages(webView, filePathToOverWtire, encyptedFileDecodedrUrl);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (CryptoException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String filePathToOverWtire = split[j];
                        String encyptedFileDecodedrUrl = "file://" + file.getAbsolutePath();
                        replaceImages(webView, filePathToOverWtire, encyptedFileDecodedrUrl);
                    }
                }
            }
        }
    }

    /**
     * Unlike the image path, the raw result, including "null", is passed on as is.
     */
    private void getAllvideosFromHtml(final WebView webView) {
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl("javascript:getAllvideosInOldApi()");
        } else {
            webView.evaluateJavascript("javascript:getAllvideos()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    decryptAllvideos(s, webView);
                }
            });
        }

    }

    /**
     * The JavaScript call is logged before it runs.
     */
    protected void replaceVideos(WebView webView, String oldVideoUrl, String newVideoPath) {
        String substring = "javascript:changeVideo(\"" + oldVideoUrl + "\",\"" + newVideoPath + "\")";
        Log.d("Function", substring);
        webView.loadUrl(substring);
    }

    private void decryptAllvideos(String paths, WebView webView) {
        String videoPath = "";
        Security module = SecurityProvider.getSecurityModule(epub3Reader, 0);
        if (paths == null) {
            return;
        }
        try {
            if (paths == null || paths.length() <= 0) {
                return;
            }
            // Same quote stripping as for images, so the comma split below yields bare file URLs.
            paths = paths.replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String tempFIlePath = manager.getDirectoryPath();
        BookItem item = manager.getShelfItem();
        String encryptPass;
        if (item.getEncKey() != null) {
            encryptPass = module.decryptRandomKey(item.getEncKey());
        } else {
            encryptPass = module.generateRandomUUIDForBookContent(item);
        }

        String path = createFileForEncryptedContent(tempFIlePath);

        if (paths != null && paths.length() > 0) {
            String[] split = paths.split(",");
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    try {
                        videoPath = split[i].substring(7, split[i].length()).trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File temp = new File(videoPath);
                    String fileName = getFileName(videoPath);
                    File file = new File(path + File.separator + fileName);
                    // Same rule as for images: replace a deletable old copy, otherwise point the
                    // video at the file already in the temp directory.
                    if (!file.exists() || file.delete()) {
                        try {
                            if (file.createNewFile()) {
                                ImageCryptoUtil.decrypt(encryptPass, temp, file);

                                String oldVideoUrl = split[i];
                                String newVideoPath = "file://" + file.getAbsolutePath();
                                replaceVideos(webView, oldVideoUrl, newVideoPath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (CryptoException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String oldVideoUrl = split[i];
                        String newVideoPath = "file://" + file.getAbsolutePath();
                        replaceVideos(webView, oldVideoUrl, newVideoPath);

                    }

                }
            }
        }

    }

    private class EPUB3WebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener {

        CustomViewCallback callback;

        /**
         * Every request is denied (allow false) and the answer is not retained (retain false).
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            callback.invoke(origin, false, false);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView() {

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            callback.onCustomViewHidden();

        }

    }

    /* Scale Detector */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * A scale factor above 1 means the fingers are spreading. While zoom is off, that switches
         * the reader to zoom "2.0" using the last computed page size.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!zoomEnabled && detector.getScaleFactor() > 1.0f) {
                epub3Reader.zoomReader(true, fileExt, width, height, "2.0");
            }
            return true;
        }
    }

    /**
     * The reader sets this; while it is true, the pinch detector gets no touches and onScale
     * requests no zoom.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

}
