/*
 * Bridges an EPUB3 page shown in a CustomEpub3WebView and the EPUB3Reader activity. JavaScript in
 * the page calls the @JavascriptInterface methods to report its layout size, turn pages, speak a
 * word, open a video full screen and return lists of media paths. injectJavaScript loads two asset
 * scripts and then defines the page-side helper functions held in the string fields below. Those
 * functions send their results back either as return values or through passDRMImagePaths and
 * passDRMVideoPaths. setEpub3Reader must be called before any bridge call or injection, and
 * setCustomWebViewClient before passDRMVideoPaths, because those methods use these fields
 * directly.
 */
package com.zendanor.ioffline.commons.view.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zendanor.ioffline.epubreader.activity.EPUB3Reader;
import com.zendanor.ioffline.epubreader.activity.FullScreenVideo;
import com.zendanor.ioffline.main.common.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The Class Epub3JavaScriptInterface.
 * 
 */
public class Epub3JavaScriptInterface {

	/** The epub3 reader. */
	private EPUB3Reader epub3Reader;

	/** The context. */
	private Context context;
	/** The custom web view client. */
	private CustomEpub3WebView.EPUB3WebViewClient customWebViewClient;
	/** The web. */
	CustomEpub3WebView web;

	/** The epub3 javascript tag. */
	private static final String EPUB3_JAVASCRIPT_TAG = Epub3JavaScriptInterface.class
			.getSimpleName();

	/** The interface name. */
	private final String interfaceName = "TextSelection";

	/** The image paths. */
	private String imagePaths;

	/**
	 * Instantiates a new epub3 javascript interface.
	 */
	public Epub3JavaScriptInterface() {
	}

	/**
	 * Instantiates a new epub3 javascript interface.
	 *
	 * @param web the web
	 * @param context the context
	 */
	public Epub3JavaScriptInterface(CustomEpub3WebView web, Context context) {
		// This constructor keeps the view and context; the context must be an Activity because
		// showVideoPath casts it to one.
		this.web = web;
		this.context = context;
	}

	/**
	 * Sets the epub3 reader.
	 *
	 * @param epub3Reader the new epub3 reader
	 */
	public void setEpub3Reader(EPUB3Reader epub3Reader) {
		this.epub3Reader = epub3Reader;
	}

	/**
	 * Sets the custom web view client.
	 *
	 * @param customWebViewClient the new custom web view client
	 */
	public void setCustomWebViewClient(
			CustomEpub3WebView.EPUB3WebViewClient customWebViewClient) {
		this.customWebViewClient = customWebViewClient;
	}

	/**
	 * Gets the interface name.
	 *
	 * @return the interface name
	 */
	public String getInterfaceName() {
		// The injected scripts call TextSelection.showLog, showVideoPath and the passDRM methods,
		// so this object must be exposed to the page under this same name.
		return interfaceName;
	}

	/**
	 * Sets the webview width and height.
	 *
	 * @param contentWidth the content width
	 * @param webviewHeight the webview height
	 * @param densityValue the density value
	 */
	@JavascriptInterface
	public void setWebviewWidthAndHeight(String contentWidth,
			String webviewHeight, String densityValue) {
		// Values arrive from the page as strings. Each is parsed to float and truncated to int,
		// and the density is scaled by 100 first so two decimals survive: "360.7", "640" and
		// "2.625" give 360, 640 and 262. Non-numeric input throws NumberFormatException.
		float contentWidthFloat = Float.parseFloat(contentWidth);
		float webviewheightFloat = Float.parseFloat(webviewHeight);
		float contentDensity = (Float.parseFloat(densityValue)) * 100;
		epub3Reader.setWebviewWidthAndHeight((int) contentWidthFloat,
				(int) webviewheightFloat, (int) contentDensity);
	}
	
	/**
	 * Start audio for selected word.
	 *
	 * @param selectedWord the selected word
	 * @param deviceLanguage the device language
	 */
	@JavascriptInterface
	public void startAudioForSelectedWord(String selectedWord,
			String deviceLanguage) {
		epub3Reader.startAudioForSelectedWord(selectedWord, deviceLanguage);
	}

	/**
	 * Previous page.
	 */
	@JavascriptInterface
	public void previousPage() {
		// Page turns requested by the page are dropped while the reader reports a zoomed state.
		if(!epub3Reader.getZoomedState()){
		epub3Reader.animatePreviousPageTurn();
		}
	}

	/**
	 * Next page.
	 */
	@JavascriptInterface
	public void nextPage() {
		// Same zoom guard as previousPage.
		if(!epub3Reader.getZoomedState()){
		epub3Reader.animateNextPageTurn();
		}
	}

	/**
	 * Show log.
	 *
	 * @param returnedString the returned string
	 */
	@JavascriptInterface
	public void showLog(String returnedString) {
		String st = "returned Text: " + returnedString;

	}

	/** The m video path. */
	String mVideoPath = null;

	/**
	 * Show video path.
	 *
	 * @param returnedVideoPath the returned video path
	 */
	@JavascriptInterface
	public void showVideoPath(String returnedVideoPath) {

		String mPath[] = CustomEpub3WebView.mUrl.split("/html", 2);
		String vdPath = "";

		if(mPath.length > 0) {
			vdPath = mPath[0];
		}
		// Every occurrence of ".." is removed, which turns the page-relative src into a path that
		// is appended to the root.
		mVideoPath = returnedVideoPath.replace("..", "");
		mVideoPath=vdPath+mVideoPath;
		
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Bridge methods run off the UI thread, so the activity start is posted to it;
				// FullScreenVideo receives the path under the "ComletePath" extra.
				Intent intent = new Intent(
						context,
						FullScreenVideo.class);
				intent.putExtra("ComletePath", mVideoPath);
				context.startActivity(intent);
			}

		});

	}

	/**
	 * Replaces the stored view, then loads epub3.js and hammer.min.js from assets before the
	 * function definitions that follow. Each call goes through EPUB3Reader.loadJavascript, not the
	 * static method of this class.
	 */
	public void injectJavaScript(CustomEpub3WebView view2) {
		this.web = view2;
		epub3Reader.loadJavascript(view2,
				convertJSFileToString("epub3.js"));
		epub3Reader.loadJavascript(view2,
				convertJSFileToString("hammer.min.js"));
		epub3Reader.loadJavascript(view2, addVideo);
		epub3Reader.loadJavascript(view2, getAllImage);
		epub3Reader.loadJavascript(view2, changeImage);
		epub3Reader.loadJavascript(view2, getAllvideos);
		epub3Reader.loadJavascript(view2, changeVideo);
		epub3Reader.loadJavascript(view2, getAllImageInOldApi);
		epub3Reader.loadJavascript(view2, getAllvideosInOldApi);
	}
	
	/**
	 * Reads an asset from the reader's AssetManager line by line and appends the system line
	 * separator after every line, including the last. Any exception, such as a missing asset, is
	 * printed and yields an empty string, so injection carries on with nothing loaded for that
	 * file.
	 */
	private String convertJSFileToString(String file) {

		InputStream jsStream = null;
		try {
			jsStream = epub3Reader.getAssets().open(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(
					jsStream));
			StringBuilder total = new StringBuilder();
			String line;
			String newline =  System.getProperty("line.separator");
			while ((line = r.readLine()) != null) {
				total.append(line);
				total.append(newline);
			}
			return total.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Posts the script to the view's message queue, so this can be called from any thread. When
	 * Utility.hasKitkat() is true it uses evaluateJavascript and ignores the result; otherwise it
	 * falls back to loadUrl with a "javascript:" prefix, which gives no result back.
	 */
	public static final void loadJavascript(final String javascript, final WebView webview) {
		   
		    if (Utility.hasKitkat() ) {
		        webview.post(new Runnable() {
		 
		            @Override
		            public void run() {
		                webview.evaluateJavascript(javascript, new ValueCallback<String>() {
		 
		                    @Override
		                    public void onReceiveValue(String s) {
		                        // Empty method
		                    }
		                });
		            }
		        });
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

	/**
	 * Defines videosource() in the page. Once called, it adds a click listener to each video
	 * element that cancels the default action and sends the element's src attribute to
	 * showVideoPath.
	 */
	String addVideo = "javascript:function videosource(){"
			+ "TextSelection.showLog('Inside gotoAnchor before 123');"
			+ "var videoTag=document.getElementsByTagName('video');"
			+ "TextSelection.showLog('Inside gotoAnchor before 234');"
			+ "for(var i=0; i<videoTag.length ; i++){"
			+ "TextSelection.showLog('Inside gotoAnchor before 345');"
			+ "videoTag[i].addEventListener('click',function(event){ "
			+ "TextSelection.showLog('Inside gotoAnchor before 000');"
			+ "event.preventDefault();"
			+ "var vdSr=this.getAttribute('src'); "
			+ "TextSelection.showLog('Inside gotoAnchor before 456'+vdSr);"
			+ "TextSelection.showVideoPath(vdSr);" + "});" + "}" + "};";

	/**
	 * Defines getAllImage(), which returns the src of every img joined by commas, e.g.
	 * "a.png,b.png". With no img it takes the page file name from location.href without its
	 * extension ("p5.xhtml" gives "p5"). For cover or backcover it uses the element of that class;
	 * otherwise it tries class p5Container, then p5. It then returns the url between url(" and ")
	 * in that element's computed background-image, followed by a comma. It returns nothing for
	 * about:blank or when no element matches.
	 */
	public static String getAllImage = "javascript:"
			+ "function getAllImage()" + " {"
			+ "var image = document.getElementsByTagName('img');"
			+ "var imageLength = image.length;"
			+"var imgString  = '';"
			+"if(imageLength != 0){"
			+ "for (var i = 0; imageLength  > i; i++)"
			+ " {"
			+ "var x = image[i].src;"
			+"if (i == imageLength - 1) {"
			+ "imgString = imgString + x;} else {imgString = imgString + x + ',';}"
			+ "}" +"}else{"
			+ "var filePath = location.href;"
			+ "var obj = filePath.split('/');"
			+ "var lastObj = obj[obj.length - 1];"
			+ "var name = lastObj.split('.')[0];"
			+"if(name == 'cover' || name == 'backcover'){"
			+ "var cover = document.querySelector('.'+name);"
			+ "var style = window.getComputedStyle(cover);"
			+ "if(style.backgroundImage.width == 0){"
				+"return;"
			+"}"
			+"var img = style.backgroundImage.split('url(\"')[1].split('\")')[0];"
			+"imgString = imgString + img + ',';"
			+ "}else{"
			+ "if(name == 'about:blank'){"
			+ "return;"
			+ "}"
			+ "var page = document.querySelector('.'+name+'Container');"
			+ "if(page == null){"
			+ "page = document.querySelector('.'+name);"
			+ "}"
			+ "if(page == null){"
			+"return;"
			+"}"
			+ "var style = window.getComputedStyle(page);"
			+"if(style.backgroundImage.width == 0){"
			+"return;"
			+"}"
			+"var img = style.backgroundImage.split('url(\"')[1].split('\")')[0];"
			+"imgString = imgString + img + ',';"
		  	+ "}"
			+ "}"
			+"return imgString;"
			+ "}";

	/**
	 * Defines getAllvideos(), which returns every video src joined by commas, or an empty string
	 * when there is none.
	 */
	public static String getAllvideos = "javascript:"
			+ "function getAllvideos()" + " {"
			+ "var video = document.getElementsByTagName('video');"
			+ "var videoLength = video.length;"
			+"var videoString  = '';"
			+ "for (var i = 0; videoLength  > i; i++)"
			+ " {"
			+ "var x = video[i].src;"
			+"if (i == videoLength - 1) {"
			+ "videoString = videoString + x;} else {videoString = videoString + x + ',';}"
			+ "}" + "return videoString;" + "}";
	
	/**
	 * Defines changeImage(oldPath, newPath): every img whose src equals oldPath gets newPath.
	 * Without img elements it locates the background element from oldPath's file name, using the
	 * same class lookup as getAllImage, and sets its inline background-image to newPath plus a
	 * random query string so a cached image is not reused.
	 */
	public static String changeImage = "javascript:function changeImage(oldPath, newPath) {"
			+ "var image = document.getElementsByTagName('img');"
			+ "var imageLength = image.length;"
			+"if(imageLength !=0){"
			+"for (var i = 0; imageLength  > i; i++) {"
			+ "if (image[i].src == oldPath) {"
			+ "image[i].src = newPath;}"
			+ "}"
			+"}else{"
			+ "var arr = oldPath.split('/');"
			+ "var lastObj = arr[arr.length - 1];" +
                            "var obj = lastObj.split('.')[0];"
			+ "var objClass = '';"
			+ "if(obj == 'cover' || obj == 'backcover'){"
			+ "objClass = document.querySelector('.'+obj);"
			+ "}else{"
			+ "if(obj == 'about:blank'){"
			+"return;"
			+"}"
			+"objClass = document.querySelector('.'+obj+'Container');"
			+ "if(objClass == null){"
			+ "objClass = document.querySelector('.'+obj);"
			+"}"
			+ "}"
			+ "if(objClass.style.backgroundImage.width != 0){"
			+ "objClass.style.backgroundImage = 'url('+ newPath + '?' + Math.random()+')';"
			+"}"
		   + "}"
		   + "}";

	/**
	 * Defines changeVideo(oldPath, newPath), which swaps the src of each video element that equals
	 * oldPath.
	 */
	public static String changeVideo = "javascript:function changeVideo(oldPath, newPath) {"
			+ "var video = document.getElementsByTagName('video');"
			+ "var videoLength = video.length;"
			+ "for (var i = 0; videoLength  > i; i++) {"
			+ "if (video[i].src == oldPath) {"
			+ "video[i].src = newPath;}"
			+ "}"
			+ "}";
	
	
	/**
	 * Collects the same paths as getAllImage, but sends the result to passDRMImagePaths instead of
	 * returning it, since a loadUrl call has no return channel. When the background has no url("
	 * it sends what was gathered so far, an empty string; for about:blank or no matching element
	 * it sends nothing.
	 */
	public static String getAllImageInOldApi = "javascript:function getAllImageInOldApi() {"
			+ "var image = document.getElementsByTagName('img');"
			+ "var imageLength = image.length;"
			+"var imgString  = '';"
			+"if(imageLength != 0){"
			+ "for (var i = 0; imageLength  > i; i++)"
			+ " {"
			+ "var x = image[i].src;"
			+"if (i == imageLength - 1) {"
			+ "imgString = imgString + x;} else {imgString = imgString + x + ',';}"
			+ "}" +"}else{"
			+ "var filePath = location.href;"
			+ "var obj = filePath.split('/');"
			+ "var lastObj = obj[obj.length - 1];"
			+ "var name = lastObj.split('.')[0];"
			+"if(name == 'cover' || name == 'backcover'){"
			+ "var cover = document.querySelector('.'+name);"
			+ "var style = window.getComputedStyle(cover);"
			+ "if(style.backgroundImage.indexOf('url(\"') == -1){"
				+"TextSelection.passDRMImagePaths(imgString);return;"
			+"}"
			+"var img = style.backgroundImage.split('url(\"')[1].split('\")')[0];"
			+"imgString = imgString + img + ',';"
			+ "}else{"
			+ "if(name == 'about:blank'){"
			+ "return;"
			+ "}"
			+ "var page = document.querySelector('.'+name+'Container');"
			+ "if(page == null){"
			+ "page = document.querySelector('.'+name);"
			+ "}"
			+ "if(page == null){"
			+"return;"
			+"}"
			+ "var style = window.getComputedStyle(page);"
			+"if(style.backgroundImage.indexOf('url(\"') == -1){"
			+"TextSelection.passDRMImagePaths(imgString);return;"
			+"}"
			+"var img = style.backgroundImage.split('url(\"')[1].split('\")')[0];"
			+"imgString = imgString + img + ',';"
		  	+ "}"
			+ "}"
			+"TextSelection.passDRMImagePaths(imgString);"
			+ "}";
	
	/**
	 * Sends the comma-joined video src list to passDRMVideoPaths, which also forwards the stored
	 * image list, so getAllImageInOldApi must have reported first.
	 */
	public static String getAllvideosInOldApi = "javascript:function getAllvideosInOldApi() {"
			+ "var video = document.getElementsByTagName('video');"
			+ "var videoLength = video.length;"
			+"var videoString  = '';"
			+ "for (var i = 0; videoLength  > i; i++)"
			+ " {"
			+ "var x = video[i].src;"
			+"if (i == videoLength - 1) {"
			+ "videoString = videoString + x;} else {videoString = videoString + x + ',';}"
			+ "}"
			+"TextSelection.passDRMVideoPaths(videoString);"
			+ "}";
	
	
	@JavascriptInterface
	public void passDRMImagePaths(String ImageString){
		 // Keeps the image list until the matching video list arrives.
		 imagePaths = ImageString;
	}
	
	@JavascriptInterface
	public void passDRMVideoPaths(String videoString){
		String videoPaths = videoString;
		// Hands the latest image list and this video list to the client together; imagePaths is
		// whatever passDRMImagePaths last stored, or null if it has not been called.
		customWebViewClient.setPageLoadBoolean(imagePaths,videoPaths);
	}
}
