/*
 * Connects an EPUB reader WebView with the native reader screen in both directions. For the
 * Java-to-page direction, the class holds many JavaScript function definitions as "javascript:"
 * URL strings. injectJavascript loads them all into the CustomWebView, and after that
 * loadJavascript or loadUrl can call them by name. For the page-to-Java direction, those scripts
 * call methods on a TextSelection object, the name getInterfaceName returns. The
 * @JavascriptInterface methods here then forward to the EPUBReader held in mContext, to the
 * EPUBManager from reader.client, or to CustomWebViewClient. Shared state across calls includes
 * search counters, page height, the rangy flag, the DRM image list and a MathJax progress dialog,
 * and a per-book DRM migration flag decides how media paths are built.
 */
package com.zendanor.ioffline.commons.view.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.EpubReaderImage;
import com.zendanor.ioffline.epubreader.activity.EpubReaderImageEnhanced;
import com.zendanor.ioffline.epubreader.activity.EpubReaderImageNormal;
import com.zendanor.ioffline.epubreader.activity.FullScreenVideo;
import com.zendanor.ioffline.epubreader.activity.PopupNotesEpub3Activity;
import com.zendanor.ioffline.epubreader.pptmaker.ImageGalleryActivity;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.DiskCacheManager;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Provide java code to javascript
 */
public class JavaScriptInterface {

	private SharedPreferences mFontPrefs;
	/**
	 * Last value LoadPreferences read under the key bookId + "Durl"; it is null when nothing is
	 * stored for the current book.
	 */
	public String mObfURL;
	/**
	 * Last value LoadPreferences read under the key bookId + "Url"; it is null when nothing is
	 * stored for the current book.
	 */
	public String mUnObfURL;
	private static final String TAG =JavaScriptInterface.class.getSimpleName();
	/**
	 * WebView that receives the injected scripts; its client field supplies the EPUBManager that
	 * most callbacks use. It stays null when the one-argument constructor is used.
	 */
	public CustomWebView reader;
	/**
	 * Expected to be an EPUBReader, because most callbacks cast it to that class without checking.
	 */
	Context mContext;
	public String bodycontent;
	/**
	 * Number of search matches last reported by searchCount; it starts at -1 before any search has
	 * reported.
	 */
	public int count=-1;
	String noteID;
	String noteNumber;
	String notePath;
	private int height;
	private int width;
	/**
	 * Reset to 0 by every searchCount call; it starts at -1, like count.
	 */
	public int currentpoint=-1;
	/**
	 * Path most recently built by showVideoPath and handed to FullScreenVideo.
	 */
	String mVideoPath=null;
	/**
	 * Assigned only inside LoadPreferences. setChapterScroll dereferences it, so LoadPreferences
	 * must already have run on this instance before the page calls setChapterScroll.
	 */
	private EPUBManager mEpubManager;
	/**
	 * Set only by the two-argument constructor; it supplies the per-book DRM migration flag read
	 * by the video and image callbacks.
	 */
	private GoogleVersionPreferences mSharedPreferences;
	/**
	 * Receives the DRM image and video path lists in passDRMVideoPaths, so setCustomWebViewClient
	 * must be called before the page triggers that callback.
	 */
	private CustomWebViewClient customClient;
	/**
	 * Holds the image list from passDRMImagePaths until passDRMVideoPaths arrives, so that both
	 * lists reach the client in one call.
	 */
	private String imagePaths;
	/**
	 * Object name that every injected script uses for its calls back into Java, as in
	 * TextSelection.showLog.
	 */
	private final String interfaceName = "TextSelection";
	/**
	 * File URL prefix under which the DRM branch of the three-argument showImages looks for an
	 * image, by appending the image's file name.
	 */
	public static final String TEMPFOLDER_PATH="file:///data/user/0/com.zendanor.ioffline/files/temp/"; //path of temp folder


	/**
	 * Ignores the view and stores nothing, so reader, mContext and mSharedPreferences stay null on
	 * an instance built this way.
	 */
	public JavaScriptInterface(WebView view) {
		super();
	}

	/**
	 * Main constructor: binds this bridge to one reader WebView and its hosting screen.
	 */
	public JavaScriptInterface(CustomWebView reader,Context mContext) {
		super();
		this.reader = reader;
		this.mContext=mContext;
		// The preferences object is looked up once per instance and reused for every DRM migration
		// check.
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext) ;
	}
	/**
	 * Must be called before passDRMVideoPaths can run, because that callback hands its lists to
	 * this client.
	 */
	public void setCustomWebViewClient(CustomWebViewClient customClient) {
		this.customClient = customClient;
	}

	//Variable to hold  Rangy flag value.
	public boolean rangy=false;

	/**
	 * Script source that restores the background of the oldest element tinted by
	 * onMouseDownHighlight. The queues work first-in first-out, so each timeout undoes the
	 * earliest tint still pending.
	 */
	static String onMouseUpUnhighlight = "function (event){console.log('nah');queueEl.shift().style.background = queueBackground.shift();}" ;

	/**
	 * Script source that queues the touched element together with its current background, tints
	 * it, and sends its innerText to speechText. It then schedules onMouseUpUnhighlight after
	 * 50000 ms. Static fields initialise in textual order, so onMouseUpUnhighlight must stay
	 * declared above this field; otherwise the text "null" would be concatenated in its place.
	 */
	static String onMouseDownHighlight = "function (event){queueEl.push(event.srcElement);" //get the event
														//srcElement returns the object that fired the event
		+ "queueBackground.push(event.srcElement.style.background);"
			+ "event.srcElement.style.background='#c0cfbc';"
				+ "var check =event.srcElement.innerText; TextSelection.speechText(check);setTimeout("
					+ onMouseUpUnhighlight + ", 50000)}";

	/**
	 * function for text to speech
	 * @param text . Text to be converted into speech
	 */
	@JavascriptInterface
	public void speechText(String text){
		((EPUBReader)mContext).ttsHandler.readText(text);
	}

	/**
	 * Called by the page script when reading reaches the end of the chapter; the TTS handler then
	 * stops chapter playback.
	 */
	@JavascriptInterface
	public void stopTtsOnpageEnd(){
		((EPUBReader)mContext).ttsHandler.stopReadingOnEndOfChapter();
	}

	/**
	 * Called by the page script when there is no readable text; the TTS handler is told to stop.
	 */
	@JavascriptInterface
	public void ContentNotAvailable(){
		((EPUBReader)mContext).ttsHandler.stopOnNoContent();
	}

	/**
	 * Logs the width reported by the page next to the native view width, for comparison.
	 */
	@JavascriptInterface
	public void callback(final String message){
		// Both values are only written to the log; no state changes here.
		Log.i(TAG, "Page Width === " + message + "view width-="+reader.getWidth());
	}

	@JavascriptInterface
	public String LoadPreferences(String key)
	{
		// Private mode keeps the font mapping preferences readable only by this app.
		mFontPrefs  = mContext.getSharedPreferences("fontObfuscation",
				mContext.MODE_PRIVATE);
		// Caches the manager in the field here; setChapterScroll later relies on this cached
		// value.
		mEpubManager = reader.client.getEPUBManager();
		// The book id is the key prefix, so each book keeps its own mapping; for example, book 42
		// reads "42Durl" and "42Url".
		mObfURL = mFontPrefs.getString(mEpubManager.getShelfItem().getBookId()+"Durl", null);
		mUnObfURL=mFontPrefs.getString(mEpubManager.getShelfItem().getBookId()+"Url", null);
		// String concatenation turns a missing value into the text "null". The result therefore
		// always contains '|' and is never empty: with nothing stored it is "null|null".
		String SpurURL=mObfURL+"|"+mUnObfURL;
		return SpurURL;
	}

	/**
	 * Forwards page messages to logcat at warning level under the tag "javascript".
	 */
	@JavascriptInterface
	public void log(final String data) {
		Log.w("javascript", data);
	}



	@JavascriptInterface
	public void showHTML(String html) {
		if (html.contains("some keyword")) {
		}
	}

	/*
	 *
	 * To Page out web view on load this function is used with the help of java-script.
	 */
	@JavascriptInterface
	public void getBookmarkMarkCollection(String scrollwidth,String Viewwidth){
		// Guards only mContext. The two strings arrive as numbers from getScrollwidth() or
		// getBookmarkPoint(), that is, the HTML scrollWidth and the window innerWidth. A
		// non-numeric value would make Float.parseFloat throw.
		if(mContext!=null){
			// The OPF id and the book id tell the reader which book and chapter the width
			// measurements belong to.
			EPUBManager epubman = reader.client.getEPUBManager();
			((EPUBReader)mContext).onLoadPageFinished(epubman.getOpfId(),epubman.getShelfItem().getBookId(), Float.parseFloat(scrollwidth), Float.parseFloat(Viewwidth));

		}
	}

	/*
	 *
	 * Shows the number of search results.
	 */
	@JavascriptInterface
	public void searchCount(final String text) {
		// The page sends the match count as text. Integer.parseInt throws on anything non-numeric,
		// and the count field keeps the parsed value for later use.
		count=Integer.parseInt(text);
		// Zero matches gets its own message; any other count is echoed back in the toast.
		if(count==0){
			// Toasts are centred vertically so they stay clear of the reader toolbars.
			Toast toast = Toast.makeText(reader.getContext(), "No results found.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
		else{
			Toast toast = Toast.makeText(reader.getContext(), text + " results found.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
		// The navigation position restarts at the first match. doHighlight() numbers its anchors
		// from search0, and gotoLink(point) jumps to "#search" + point.
		currentpoint = 0;
	}

	/*
	 *
	 * Implementation of set height logic
	 */
	@JavascriptInterface
	public void setHeight(String text) {
		// The page sends the height as text; a non-numeric value makes parseInt throw and leaves
		// the previous height in place.
		height = Integer.parseInt(text);
	}

	/**
	 * Implementation of get height logic
	 */
	@JavascriptInterface
	public int getHeight() {
		// Returns the last height the page sent through setHeight, or 0 if it has never sent one.
		return height;
	}
	/*
	 *
	 * to set html content
	 */
	@JavascriptInterface
	public void setBodyContent(String str) {
		// Keeps whatever the page sent, including null, for later retrieval through
		// getBodycontent.
		this.bodycontent = str;
		if (this.bodycontent != null) {
			Log.i(TAG, "Body Content was set::");
		} else {
			Log.i(TAG, "Body Content was NULL::");
		}
	}

	/**
	 * Interface to capture js errors and dismiss the progress dialog
	 */
	@JavascriptInterface
	public void jsError(String data) {
		// Dismisses the client's progress dialog when a page script reports an error, so a failed
		// script does not leave the reader blocked behind it.
		if(((EPUBReader)mContext).mWebViewFragment.mWebview.webViewClient.dPD!=null){
			((EPUBReader)mContext).mWebViewFragment.mWebview.webViewClient.dPD.dismiss();
		}
	}

	/**
	 * Interface to call JS for Highlight navigation.
	 */
	@JavascriptInterface
	public void JSCallbackHNnavigation(String data) {
		// A null or empty navigation payload is ignored; only a non-empty value reaches the
		// client's navigateHN.
		if(data!=null &&  !data.isEmpty()){
			((EPUBReader)mContext).mWebViewFragment.mWebview.webViewClient.navigateHN(data);
		}
	}


	/*
	 *
	 * To set velue of Rangy flag
	 */
	@JavascriptInterface
	public void setLoadRangy(String val) {
		// Only the exact lowercase text "true" sets the flag; this method never sets it back to
		// false.
		if(val.equals("true"))
			rangy=true;
	}

	/*
	 *
	 * To display log in logcat
	 */
	@JavascriptInterface
	public void showLog(String s) {
		// Prefixes the page's message with "returned Text: " before logging it; most injected
		// scripts use this as their trace channel.
		String setscroll = "returned Text: " + s;
		Log.i(TAG, setscroll);
	}


	//Method to open the ePUB3 popup note
	@JavascriptInterface
	public void showPopup_epub3(String text1,String text2,String text3) {

		// The full URL of the chapter currently shown, taken from the reader's current spine item.
		// It travels with the note as internalPath.
		String mCompleteBookUrl =	reader.client.getEPUBManager().getCompleteChapterUrlWithoutInitials(( (EPUBReader)mContext).mSpineItem );

		// text1 is the link's href, text2 its id and text3 its text content, as collected by the
		// click handler inside popupNotes().
		Intent intent = new Intent(mContext, PopupNotesEpub3Activity.class);
		intent.putExtra("notePath",text1);
		intent.putExtra("noteID",text2);
		intent.putExtra("noteNumber",text3);
		intent.putExtra("internalPath",mCompleteBookUrl);
		// Starting the activity straight from the bridge call, without posting to the UI thread,
		// differs from the image callbacks below.
		mContext.startActivity(intent);
	}

	/**
	 * Builds the path of a tapped video and opens FullScreenVideo. text1 is the raw src attribute
	 * sent by videosource().
	 */
	@JavascriptInterface
	public void showVideoPath(String text1) {
		// The migration flag is stored as text. Only a case-insensitive "true" selects the
		// temp-folder branch; null or any other value builds the path from
		// CustomWebViewClient.videoURL.
		String drm_version = mSharedPreferences.getDRM_migration(reader.client.getEPUBManager().getShelfItem().getBookId());
		if(drm_version!=null && drm_version.equalsIgnoreCase("true")){
			// the extracted clip stays encrypted: the page plays its decrypted copy in files/temp
			mVideoPath = Uri.fromFile(new File(DiskCacheManager.ImageCacheParams.getRootDirectory(mContext, "temp"),
					CustomWebViewClient.getFileName(text1))).toString();
		}else{
		String split[]=CustomWebViewClient.videoURL.split("Text", 2);
		String url= "";
		// split[0] stays the empty string when this guard does not take it, so the result falls
		// back to the bare relative path.
		if(split.length > 0){
			url = split[0];
		}
		// Every ".." is removed, not only the first. For example, "../Video/a.mp4" becomes
		// "/Video/a.mp4".
		mVideoPath=text1.replace("..", "");
		mVideoPath = url + mVideoPath;
		}

		// The extra key "ComletePath" must match, letter for letter, the key FullScreenVideo
		// reads.
		Intent intent = new Intent(mContext, FullScreenVideo.class);
		intent.putExtra("ComletePath", mVideoPath);
		mContext.startActivity(intent);
	}
	//Image onclick
	@JavascriptInterface
	public void showImages(String imgPath) {
		// Opens a tapped image whose src is relative to the current chapter file; this
		// single-argument form is the one addImageListener() in addImageclickEvent calls.
		EPUBManager epubManager = reader.client.getEPUBManager();
		if(imgPath !=null)
		{
			// Takes the full file path of the chapter being shown, for example
			// "/b/OEBPS/Text/c1.xhtml".
			String externalImagePath= epubManager.getCompleteChapterUrlWithoutInitials(((EPUBReader)mContext).mSpineItem);
			// Cuts off the file name and keeps the chapter's directory, giving "/b/OEBPS/Text" in
			// the example.
			externalImagePath=externalImagePath.substring(0, externalImagePath.lastIndexOf("/"));
			// Joins that directory with the relative src, for example
			// "/b/OEBPS/Text/../Images/p.png".
			File file=new File(externalImagePath+File.separatorChar+imgPath);

			String canonicalPath=null;

			try {
				// Canonicalising resolves the "..", giving "/b/OEBPS/Images/p.png". If it throws,
				// canonicalPath stays null.
				canonicalPath=file.getCanonicalPath();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The image opens only when the file exists and resolves inside the book's content
			// folder. A src whose ".." segments climb above that folder is dropped without any
			// message.
			if(file.exists() && isInsideFolder(file, getContentFolder(epubManager)))
			{
				Intent intent = new Intent();
				intent.setClass(mContext,EpubReaderImage.class);
				intent.putExtra("ImagePath", canonicalPath);
				// The viewer gets the reader's theme so its background matches the page.
				intent.putExtra("background", epubManager.getTheme(mContext));

				((EPUBReader)mContext).startActivityWithAnimation(intent);
			}
		}
	}

	/**
	 * Opens a tapped image that has no caption; addImageListener() from addImageclickEventNormal
	 * sends either an 'imp_img' element's path class or a plain img src.
	 */
	@JavascriptInterface
	public void showImagesNormal(String imgPath) {
		EPUBManager epubManager = reader.client.getEPUBManager();
		// The same per-book migration flag as in showVideoPath decides which branch runs.
		String drm_version = mSharedPreferences.getDRM_migration( epubManager.getShelfItem().getBookId());

		// In the DRM branch the path goes to the viewer exactly as the page sent it, with no
		// content-folder check.
		if(drm_version!=null  && drm_version.equalsIgnoreCase("true")){
			try {
				// A null path opens nothing.
				if (imgPath !=null)
				{
					final Intent intent = new Intent();
					intent.setClass((EPUBReader)mContext,EpubReaderImageNormal.class);
					// The extra key "imageclick" must match the key EpubReaderImageNormal reads.
					intent.putExtra("imageclick", imgPath);

					((EPUBReader)mContext).runOnUiThread(new Runnable() {
						// Bridge calls arrive on a WebView background thread, so the activity is
						// started from the UI thread.
						@Override
						public void run() {
							((EPUBReader)mContext).startActivityWithAnimation(intent);
						}
					});}
			} catch (Exception e) {
				// Any failure while building or posting the intent is only printed; the tap simply
				// does nothing.
				e.printStackTrace();
			}

		}else{
			// The non-DRM branch resolves the path against the content folder before opening the
			// image.
			if(imgPath !=null)
			{
				// Keeps only the text after the first "..". For example, "../Images/p.png" splits
				// into "" and "/Images/p.png", and parts[1] is kept.
				if(imgPath.contains("..")){
					String []parts=imgPath.split("\\.\\.");
					imgPath=parts[1];
				}
				// Base folder for the lookup, for example "/b/OEBPS/". That folder also bounds the
				// check below.
				String externalImagePath=getContentFolder(epubManager);

				// java.io.File collapses repeated separators, so "/b/OEBPS/" + "/" +
				// "/Images/p.png" becomes "/b/OEBPS/Images/p.png".
				File file=new File(externalImagePath+File.separator+imgPath);
				// Any path that resolves outside the content folder is dropped without opening a
				// viewer.
				if(!isInsideFolder(file, externalImagePath)){
					return;
				}
				// Stays null only if getPath below fails, which leaves the prefix alone in the
				// extra.
				String actualImagePath=null;

				try {
					// getPath gives back the normalised path as built, not the canonical form.
					actualImagePath=file.getPath();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : "+e.getMessage());

				}
				// The path is passed as a file URL under the same "imageclick" key the DRM branch
				// uses.
				final Intent intent = new Intent();
				intent.setClass((EPUBReader)mContext,EpubReaderImageNormal.class);
				intent.putExtra("imageclick", "file:///"+actualImagePath);
				
					((EPUBReader)mContext).runOnUiThread(new Runnable() {
						// Posted to the UI thread for the same reason as in the DRM branch.
						@Override
						public void run() {
							((EPUBReader)mContext).startActivityWithAnimation(intent);
						}
					});
				
			}
		}
	}

	/**
	 * Opens the gallery at the tapped image. imgPath is the tapped src, and imgPathArray carries
	 * the image_src list that tocheck() collects from images with a natural height above zero.
	 */
	@JavascriptInterface
	public void showImageOnTap(String imgPath,String []imgPathArray) {

		// Logs the tapped path before opening the gallery.
		Log.i(TAG, "showImageOnTap imgPath = " + imgPath);
		// Reading the length assumes the array arrived non-null from the bridge.
		Log.i(TAG, "showImageOnTap imgPathArray.length = " + imgPathArray.length);
		// Logs each entry so the gallery's input can be checked in logcat.
		for (String string : imgPathArray) {
			Log.i(TAG, "showImageOnTap string = " + string);
		}

		// Built here and then started on the UI thread below.
		final Intent intent = new Intent();
		// The manager supplies the shelf item the gallery needs.
		EPUBManager epubManager = reader.client.getEPUBManager();
		// The gallery receives the tapped path, the whole list and the shelf item, under keys it
		// must read with the same spelling.
		intent.setClass((EPUBReader)mContext,ImageGalleryActivity.class);
		intent.putExtra("imagePath", imgPath);
		// The book item travels as an extra under "PPT_BOOKITEM".
		intent.putExtra("PPT_BOOKITEM", epubManager.getShelfItem());
		// The list of image paths travels under "imageArrayPath".
		intent.putExtra("imageArrayPath", imgPathArray);
		((EPUBReader)mContext).runOnUiThread(new Runnable() {
			// Started from the UI thread because bridge calls arrive on a background thread.
			@Override
			public void run() {
				((EPUBReader)mContext).startActivityWithAnimation(intent);
			}
		});
	}


	/**
	 * Opens a captioned image in the enhanced viewer. The page sends the element's path class, the
	 * caption text and the 'figlabel' text.
	 */
	@JavascriptInterface
	public void showImages(String imgPath, String caption, String label) {
		// The manager supplies the book id for the flag and, in the non-DRM branch, the TOC path.
		EPUBManager epubManager = reader.client.getEPUBManager();
		// The same migration flag decides whether the image comes from the temp folder or from the
		// book folder.
		String drm_version = mSharedPreferences.getDRM_migration( epubManager.getShelfItem().getBookId());

		// The DRM branch opens the copy of the image kept under TEMPFOLDER_PATH.
		if(drm_version!=null  && drm_version.equalsIgnoreCase("true")){
			// Takes everything from the last '/' onward, keeping that slash. For example,
			// ".../Images/p.png" gives "/p.png".
			String imagename=imgPath.substring(imgPath.lastIndexOf("/"));
			try {
				if (imgPath !=null)
				{
					// The temp-folder URL plus the file name taken above.
					String newPath = TEMPFOLDER_PATH+imagename;
					final Intent intent = new Intent();
					intent.setClass((EPUBReader)mContext, EpubReaderImageEnhanced.class);
					// Caption and label go with the image under "ImageCaption" and "ImageLabel".
					intent.putExtra("ImagePath", newPath);

					intent.putExtra("ImageCaption", caption);
					intent.putExtra("ImageLabel", label);
					((EPUBReader)mContext).runOnUiThread(new Runnable() {
						// Posted to the UI thread because bridge calls arrive on a background
						// thread.
						@Override
						public void run() {
							((EPUBReader)mContext).startActivityWithAnimation(intent);
						}
					});}
			} catch (Exception e) {
				// Any failure is only printed, and the tap then opens nothing.
				e.printStackTrace();
			}

		}else{
			// A null path opens nothing in this branch.
			if(imgPath !=null)
			{
				//Get the image path and remove the location info
				int imagesIndex = imgPath.toLowerCase(Locale.ROOT).indexOf("images/");
				// Only paths that contain "images/", matched without regard to case, are handled;
				// any other path returns without opening anything.
				if(imagesIndex < 0){
					return;
				}
				// Keeps the path from "images/" onward in its original case. For example,
				// "../Images/p.png" becomes "Images/p.png".
				String offPath = imgPath.substring(imagesIndex);

				//get complete xhtml path of epub
				String externalImagePath = epubManager.getFileSystemURLWithoutInitial(epubManager.getTocItem());

				//ExternalImagePath is complet path for epub location in device
				externalImagePath = externalImagePath.substring(0 , externalImagePath.indexOf("xhtml/"));

				// The book folder is the TOC path cut just before its first "xhtml/". For example,
				// "/b/OEBPS/xhtml/toc.xhtml" gives "/b/OEBPS/", and the file becomes
				// "/b/OEBPS/Images/p.png". The TOC path must contain "xhtml/"; otherwise
				// substring(0, -1) throws.
				File file=new File(externalImagePath + offPath);
				// Anything that resolves outside that book folder is dropped without opening a
				// viewer.
				if(!isInsideFolder(file, externalImagePath)){
					return;
				}

				// Stays null if canonicalisation fails, and the viewer then receives a null path.
				String actualImagePath=null;
				try {
					// The canonical form resolves any remaining ".." or symbolic links before the
					// path is handed on.
					actualImagePath=file.getCanonicalPath();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : "+e.getMessage());
				}
				// Built here and started on the UI thread below.
				final Intent intent = new Intent();
				intent.setClass((EPUBReader)mContext,EpubReaderImageEnhanced.class);
				// The enhanced viewer gets the resolved path together with the caption and label.
				intent.putExtra("ImagePath", actualImagePath);
				intent.putExtra("ImageCaption", caption);
				intent.putExtra("ImageLabel", label);

				((EPUBReader)mContext).runOnUiThread(new Runnable() {
					// Posted to the UI thread because bridge calls arrive on a background thread.
					@Override
					public void run() {
						((EPUBReader)mContext).startActivityWithAnimation(intent);
					}
				});
			}
		}
	}
	/*
	 *
	 * Fetching current section title spritemarks;
	 */
	@JavascriptInterface
	public void getSectionTitle(String title, String sectionID) {
		// Called by the scroll handler inside getCurrentItemID() for each section that is on
		// screen. A null title is ignored, and a null id is passed on as it is.
		if(title != null)
		{
			// The manager stores the title together with its element id.
			EPUBManager epubManager = reader.client.getEPUBManager();
			// The section's title and element id are handed to the manager.
			epubManager.setSectionTitle(title,sectionID);

		}
	}

	/*
	 *
	 * To set current page number on scroll of webview(book).
	 */
	@JavascriptInterface
	public void setPageCount(String pageText,String viewwidth,String viewHeight,String contentWidth) {
		// Receives page metrics from getScrollwidth(), which rounds up, or from
		// getBookmarkPoint(), which rounds down. For example, a scrollWidth of 2500 with an
		// innerWidth of 800 gives 4 pages from the first and 3 from the second.
		EPUBManager epubManager = reader.client.getEPUBManager();
		if(pageText != null)
		{
			// The chapter page count is updated on every call that carries a count.
			epubManager.setChapterPageCount(Integer.parseInt(pageText));
		}
		// The view sizes are stored, and the book-wide page count started, only while the
		// book-initialised flag is set. The flag is cleared afterwards, so later calls update only
		// the chapter count.
		if(epubManager.isBookintialized()){

			if(viewwidth != null)
			{
				// The view width is stored once, while the book is being initialised.
				epubManager.setWebviewWidth(Float.valueOf(Float.parseFloat(viewwidth)));
			}
			if(viewHeight != null)
			{
				epubManager.setWebviewHeight(Float.valueOf(Float.parseFloat(viewHeight)));
			}
			if(contentWidth != null)
			{
				epubManager.setWebviewContentWidth(Float.valueOf(Float.parseFloat(contentWidth)));
			}
			((EPUBReader)mContext).startBookPageCount();
			// Cleared after starting the count, so that the next chapter load does not start it
			// again.
			epubManager.setBookintialized(false);
		}

	}

	/*
	 *
	 * This function is invoked in javascript to change the toolbar background color when the theme changes
	 * @params theme the integer value passed to represent the background theme
	 */
	@JavascriptInterface
	public void updateUIForthemeChange(final String theme){
		((EPUBReader)mContext).runOnUiThread(new Runnable() {
			// The parse runs inside the UI runnable. Themes follow the addTheme() and
			// removeTheme() scripts: 0 is the default, 1 sepia and 2 night.
			@Override
			public void run() {
				// A non-numeric theme value makes parseInt throw on the UI thread.
				Integer themeInt=Integer.parseInt(theme);
				((EPUBReader)mContext).manager.setTheme(themeInt, mContext);
			}
		});
	}

	/*
	 *
	 * To set current page number on scroll of webview(book).
	 */
	@JavascriptInterface
	public void setCurrentpage(String pageText) {
		// The page number comes from the pagination scripts, counted from 0; a null value is
		// ignored.
		if(pageText != null)
		{
			// Logs the page number before it is parsed.
			Log.i(TAG, "Number of Page::" + pageText);
			// A non-numeric page value makes parseInt throw, and the stored current page is left
			// unchanged.
			int page = Integer.parseInt(pageText);
			// The current page is kept on the book's manager, not on this bridge.
			reader.client.getEPUBManager().setCurrentpage(page);
		}
	}
	/*
	 *
	 * The below callback is invoked when the user drags round an existing highlight to change the range
	 * of the highlight. The method is invoked  from javascript
	 * first parameter is the  highlight range and second parameter is the  - text of the selection
	 */
	@JavascriptInterface
	public void addHighLightToDatabase(String text1,String text2) {
		// text1 is the new range and text2 the selected text; both are passed to the reader
		// unchanged.
		Log.i(TAG, "Range is  " +  text1 +" text is " + text2);
		reader.updateHighlightFromJavascript(text1, text2);
	}

	/*
	 *
	 * Adds note to the repository from javascript.
	 *
	 */
	@JavascriptInterface
	public void addNoteToDatabase(String xpathRange,String selectedText,String note) {
		// Passes the XPath range, the selected text and the note body on to the reader for
		// storage.
		reader.updateNoteFromJavaScript(xpathRange, selectedText, note);
	}

	/**
	 * Merges overlapping selections into sourceId. selectionIds is a comma-separated list of
	 * "dt"-prefixed ids, for example "dt12,dt15". Their notes are folded into the source item, the
	 * source is redrawn and saved, and then every listed id is removed from the page.
	 */
	@JavascriptInterface
	public void removeMergeHighlights(String selectionIds,String sourceId){

		// An empty id list means nothing overlapped, so the method returns before touching any
		// item.
		if(selectionIds!=null  && selectionIds.equals("")){
			return;
		}

		// Each element is one "dt"-prefixed id of a selection to be removed.
		String[] selectionArray=selectionIds.split(",");

		// Without a source id, no merge happens, but the listed ids are still removed below.
		if(sourceId!=null){
			EPUBManager epubManager=	reader.client.getEPUBManager();
			// "dt12" becomes 12, and an id that does not parse becomes null.
			Integer selectionId=this.getEpubSelectionId(sourceId);
			final EpubSelectionItem epubSelectionItem=epubManager.getEpubSelectionItem(selectionId);

			// Type 2 is the kind drawn with applyNoteFromXpath, and type 1 the kind drawn with
			// applyHighlightFromXpath. The source keeps its own type in this branch.
			if(epubSelectionItem.getSelectionType()==2){

				for(String selectionid:selectionArray){

					// Each merged item is fetched by its numeric id.
					Integer selectedId=this.getEpubSelectionId(selectionid);
					EpubSelectionItem temp=epubManager.getEpubSelectionItem(selectedId);

					// Only merged items that are themselves type 2 and carry notes contribute
					// text.
					if(temp!=null && temp.getSelectionNotes()!=null && temp.getSelectionType()==2){
						// Each merged note goes in front of the source note, separated by a space.
						// With a source "B" and merged notes "A" and then "C", the result is "C A
						// B".
						epubSelectionItem.setSelectionNotes(temp.getSelectionNotes()+" "+epubSelectionItem.getSelectionNotes());

					}
				}
			}else if(epubSelectionItem.getSelectionType()==1){

				// The source's current highlight is taken off the page first, so that it can be
				// redrawn as a note or as a highlight below.
				JavaScriptInterface.loadJavascript("Hilite.removeHighlight('"+epubSelectionItem.getPageTag()+"');",reader);

				// Becomes true once any merged item contributes a note.
				boolean flag=false;
				for(String selectionid:selectionArray){

					// Each merged item is fetched by its numeric id.
					Integer selectedId=this.getEpubSelectionId(selectionid);
					EpubSelectionItem temp=epubManager.getEpubSelectionItem(selectedId);

					if(temp!=null && temp.getSelectionNotes()!=null  && temp.getSelectionType()==2){
						// Here there is no separator, and a null source note counts as empty. For
						// example, "A" plus a missing source note gives "A".
						epubSelectionItem.setSelectionNotes(temp.getSelectionNotes()+ (epubSelectionItem.getSelectionNotes()!=null?epubSelectionItem.getSelectionNotes():"") );
						// A source that gains note text becomes a type 2 item.
						epubSelectionItem.setSelectionType(2);
						Logger.debug(this.getClass(), "Log for remove hightlight "+temp.getPageTag());
						// The flag decides below whether the source is redrawn as a note or as a
						// highlight.
						flag=true;
					}
				}

				// Because the source gained a note, it is redrawn as a note and the note window
				// opens for its page tag.
				if(flag){
					Logger.debug(this.getClass(), "Log  for remove hightlight"+epubSelectionItem.getPageTag());
					JavaScriptInterface.loadJavascript("Hilite.applyNoteFromXpath('"+epubSelectionItem.getSelectionRange()+"','"+epubSelectionItem.getPageTag()+"','"+epubSelectionItem.getSelectionColor()+"');",reader);
					((EPUBReader)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((EPUBReader)mContext).mHighlightAndNotesHelper.closeSettingWindowandOpenNoteWindow(epubSelectionItem.getPageTag());
						}
					});
				}else{
					// Otherwise the source is redrawn as a plain highlight with its original range
					// and colour.
					JavaScriptInterface.loadJavascript("Hilite.applyHighlightFromXpath('"+epubSelectionItem.getSelectionRange()+"','"+epubSelectionItem.getPageTag()+"','"+epubSelectionItem.getSelectionColor()+"');",reader);
				}

			}
			// The merged source is saved once, after all the folding is done.
			epubManager.updateEpubSelection(epubSelectionItem);
		}

		// Every listed selection is removed through the reader, whether or not a source was given.
		for(String selectionid:selectionArray){
			reader.removeHighlight(selectionid);
		}

		Logger.debug(this.getClass(), "Remove class slection::"+selectionIds);
	}

	/**
	 * Returns the last HTML the page sent through setBodyContent; it is null until the page has
	 * sent some.
	 */
	public String getBodycontent() {
		return bodycontent;
	}

	/*
	 * Inject chapter scrolling listener to the javascript code
	 */
	public static String chapterScroll = "javascript:function nativeChapterScroll(check){"
		+ "if(document.getElementsByTagName('img').length == 0 && check === 'doc'){"
		+ "TextSelection.setChapterScroll();"
		+ "console.log('scroll from doc');"
		+ "}else if(check === 'image'){"
		+ "TextSelection.setChapterScroll();"
		+ "console.log('scroll form image ');"
		+ "}}";

	/*
	 * Inject event listener to the javascript code on documet load
	 */
	public static String listen = "javascript:function addListener(){"
		+ "console.log('listener added to doc');"
		+ "document.removeEventListener('load',nativeChapterScroll('doc'),true);"
		+ "document.addEventListener('load',nativeChapterScroll('doc'),true);}";

	/*
	 *
	 *function to open ePUB3 popup notes when a note reference link is clicked.
	 */
	String showpopUp = "javascript:function popupNotes(){"
		+ "var noteref = document.getElementsByTagName('a');"
		+ "var display='';"
		+ "var epubtype='';"
		+ "var content='';"
		+ "var tag_id='';"
		+ "for(var i=0;i<noteref.length;i++){"
			+ "epubtype=noteref[i].getAttribute('epub:type');"
				+ "if(epubtype != null){"
					+ "noteref[i].addEventListener("
						+ "'click',"
							+ "function(e){"
								+ "e.preventDefault();"
									+ "display=this.getAttribute('href');"
										+ "tag_id=this.getAttribute('id');"
											+ "content=this.textContent;"
												+ "TextSelection.showLog('showpopUp');"
													+ "TextSelection.showLog('showpopUp : href = '+display);"
														+ "TextSelection.showLog('showpopUp : id = '+tag_id);"
															+ "TextSelection.showLog('showpopUp : content = '+content);"
																+ "TextSelection.showPopup_epub3(display,tag_id,content);"
			+ "});}}}";



	/**
	 * Defines videosource(), which attaches a click handler to every video element. The handler
	 * sends the element's raw src attribute to showVideoPath.
	 */
	String addVideo = "javascript:function videosource()"
		+ "{"
		+ "TextSelection.showLog(\'Inside gotoAnchor before 123\');"
		+ "var videoTag=document.getElementsByTagName(\'video\');"
		+ "TextSelection.showLog(\'Inside gotoAnchor before 234\');"
		+ "for(var i=0; i<videoTag.length ; i++){"
		+ "TextSelection.showLog(\'Inside gotoAnchor before 345\');"
		+ "videoTag[i].addEventListener('click',function(event){ "
		+ "TextSelection.showLog(\'Inside gotoAnchor before 000\');"
		+ "var vdSr=this.getAttribute(\'src\');"
		+ " TextSelection.showLog(\'Inside gotoAnchor before 456\'+vdSr);"
		+ "TextSelection.showVideoPath(vdSr);"
			+ "});"
				+ "}"
					+ "};";

	/*
	 *
	 *Inject page scroll logic into javascript
	 */
	String pagination = "javascript:function pagination(mode) {"
		+ " var d = document.getElementsByTagName(\'html\')[0];var ourH = window.innerHeight;"
		+ " var ourW = window.innerWidth; if(mode == 3){  ourW=Math.floor(ourW/2);}"
		+ "var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px;-webkit-column-width:'+ourW+'px;-webkit-column-height:'+ourH+'px;';"
		+ " var mySheet = document.styleSheets[0];"
			+ "if (mySheet.addRule) {mySheet.addRule('html', css);"
				+ "}}";

	/**
	 * Defines getAllImage(), which returns every img src joined with commas and no trailing comma.
	 * Three images give "a,b,c", and a page without images gives the empty string.
	 */
	public static String getAllImage = "javascript:function getAllImage() {"
		+ "var image = document.getElementsByTagName('img');var imageLength = image.length;"
		+ "var imgString  = '';"
			+ "for (var i = 0; imageLength  > i; i++) {"
			+ "var x = image[i].src;"
			+ "if (i == imageLength - 1) {"
				+ "imgString = imgString + x;"
				+ "} else {"
					+ "imgString = imgString + x + ',';"
						+ "}}"
					+ "return imgString;}";

	/**
	 * Defines changeImage(), which replaces the src of the first image equal to oldPath and stops
	 * there. The listener step runs when the loop ended at or past the last index. With 3 images,
	 * a match at index 2 or no match (i = 3) runs it, and a match at index 0 skips it. The
	 * argument nativeChapterScroll('image') is evaluated immediately.
	 */
	public static String changeImage = "javascript:function changeImage(oldPath, newPath) {"
		+ "var image = document.getElementsByTagName('img');var imageLength = image.length;"
		+ "var i=0;"
			+ "for (; imageLength  > i; i++) {"
			+ "if (image[i].src == oldPath) {"
				+ "image[i].src = newPath;"
					+ "break;"
			+ "}"
		+ "}if( (i >= imageLength-1) && (imageLength > 0) ){"
			+ "console.log('adding listener to image');"
				+ "image[imageLength-1].addEventListener('load',nativeChapterScroll('image'),true);"
			+ "}"
		+ "}";

	/**
	 * Defines getAllvideos(), which returns the video src values joined with commas in the same
	 * way getAllImage() does.
	 */
	public static String getAllvideos = "javascript:function getAllvideos() {"
											+ "var video = document.getElementsByTagName('video');"
											+ "var videoLength = video.length;"
											+ "var videoString  = '';"
											+ "for (var i = 0; videoLength  > i; i++) {"
												+ "var x = video[i].src;"
												+ "if (i == videoLength - 1) {"
													+ "videoString = videoString + x;"
												+ "} else {"
													+ "videoString = videoString + x + ',';"
												+ "}"
											+ "}"
											+ "return videoString;"
										+ "}";

	/**
	 * Defines changeVideo(). Unlike changeImage() it does not stop at the first hit: every video
	 * whose src equals oldPath is replaced.
	 */
	public static String changeVideo = "javascript:function changeVideo(oldPath, newPath) {"
		+ "var video = document.getElementsByTagName('video');"
		+ "var videoLength = video.length;"
			+ "for (var i = 0; videoLength  > i; i++) {"
			+ "if (video[i].src == oldPath) {"
				+ "video[i].src = newPath;"
			+ "}"
		+ "}"
	+ "}";
	/**
	 * Defines getAllImageInOldApi(), which builds the same comma list as getAllImage() but
	 * delivers it through passDRMImagePaths, because a script run through loadUrl cannot return a
	 * value.
	 */
	public static String getAllImageInOldApi = "javascript:function getAllImageInOldApi() {"
		+ "var image = document.getElementsByTagName('img');var imageLength = image.length;"
		+ "var imgString  = '';"
		+ "for (var i = 0; imageLength  > i; i++) {"
			+ "var x = image[i].src;"
			+ "if (i == imageLength - 1) {"
			+ "imgString = imgString + x;"
			+ "} else {"
				+ "imgString = imgString + x + ',';"
			+ "}"
		+ "}"
	+ "TextSelection.passDRMImagePaths(imgString);"
	+"}";

	/**
	 * Defines getAllvideosInOldApi(), which delivers the video list through passDRMVideoPaths.
	 * That callback sends the stored image list along with it, so the image function must run
	 * first.
	 */
	public static String getAllvideosInOldApi = "javascript:function getAllvideosInOldApi() {"
		+ "var video = document.getElementsByTagName('video');"
		+ "var videoLength = video.length;"
		+ "var videoString  = '';"
		+ "for (var i = 0; videoLength  > i; i++) {"
			+ "var x = video[i].src;"
			+ "if (i == videoLength - 1) {"
			+ "videoString = videoString + x;"
			+ "} else {"
				+ "videoString = videoString + x + ',';"
			+ "}"
		+ "}"
		+ "TextSelection.passDRMVideoPaths(videoString);"
	+ "}";

	/*
	 *
	 *Inject page end logic into javascript
	 */
	String scrollwidth = "javascript:function getScrollwidth(direction) {"
		+ " var d =document.getElementsByTagName(\'html\')[0].scrollWidth;"
		+ "var ourW = window.innerWidth; var ourH = window.innerHeight;"
		+ " var pageCount = Math.ceil(d/ourW);"
		+ "TextSelection.setPageCount(pageCount,ourW,ourH,d);"
		+ "TextSelection.getBookmarkMarkCollection(d,ourW);"
		+ "if(direction =='backward'){"
		+ " var ourW = window.innerWidth;"
		+ "var page = pageCount-1;"
		+ "TextSelection.setCurrentpage(page);"
		+ "var x = (ourW*page);"
		+ "window.scroll(x,0);"
		+ "}"
		+ "}";

	/*
	 *
	 *Inject get bookmark point mark logic into javascript
	 */
	String bookmark = "javascript:function getBookmarkPoint(percent) {"
		+ " var d =document.getElementsByTagName(\'html\')[0].scrollWidth;"
		+ "var ourW = window.innerWidth; var ourH = window.innerHeight;"
		+ " var pageCount = Math.floor(d/ourW);"
		+ "TextSelection.setPageCount(pageCount,ourW,ourH,d);"
		+ "TextSelection.getBookmarkMarkCollection(d,ourW);"
		+ "var percentage=parseFloat(percent);"
		+ "var scrollwidth=(d*percentage);"
		+ "var page = Math.round(scrollwidth/ourW);"
		+ "TextSelection.showLog('page number is'+page);"
		+ "TextSelection.setCurrentpage(page);"
		+ "var x = (ourW*page);"
		+ "window.scroll(x,0);"
		+ "}";

	/*
	 *
	 *Inject get anchor point mark logic into javascript
	 */
	String anchorpoint = "javascript:function getAnchorPoint(page) {"
		+ " var newpage=page;"
		+ "if(window.pageYOffset!= undefined){"
		+ "var ourW = window.innerWidth; var currentoffset=page*ourW;"
		+ "var xoffset=window.pageXOffset;"
		+ "TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);"
		+ "if(currentoffset < xoffset) {"
		+ "newpage=Math.ceil(xoffset/ourW);"
		+ "}"
		+ "else {"
		+ "newpage=Math.round(xoffset/ourW);"
		+ "}"
		+ "TextSelection.setCurrentpage(newpage);"
		+ "var x = (ourW*newpage);"
		+ "window.scroll(x,0);"
		+ "TextSelection.showLog('Newpage:'+newpage);"
		+ "}"
		+ "}";



	/**
	 * Defines gotoLast(), which scrolls vertically to the document's full scrollHeight;
	 * setChapterScroll calls it.
	 */
	String gotolast = "javascript:function gotoLast() {"
		+ " var d = document.getElementsByTagName(\'html\')[0];var scrollHeight=d.scrollHeight;"
		+ "var ourH = window.innerHeight;"
		+ " window.scroll(0,scrollHeight);"
			+ "}";

	/**
	 * Defines scrollTo(page, width), which scrolls horizontally to innerWidth * page; the width
	 * argument is not read. For example, page 3 with an innerWidth of 360 scrolls to x = 1080.
	 */
	String scroolto = "javascript:function scrollTo(page,width) {"
		+ "var ourW = window.innerWidth;"
		+ "var x = (ourW*page);"
		+ "TextSelection.showLog('Inside scrollTo current page is'+x);"
		+ "window.scroll(x,0);"
			+ "}";

	/*
	 * Inject font selection logic into javascript.
	 */
	String font1 = "javascript:function setFont(font) { document.body.getElementsByTagName('*').style.fontFamily=font;}";

	/*
	 * Insert CSS on the fly
	 */;
	/**
	 * Defines setCSSRule(). It uses addRule where the first stylesheet supports it; otherwise it
	 * builds "selector{rule;}" for insertRule.
	 */
	String addRuleToCss = "javascript:function setCSSRule(selector , newRule){"
		+ " var mySheet = document.styleSheets[0];"
			+ "if (mySheet.addRule) {"
				+ "mySheet.addRule(selector, newRule);"
					+ "} else { "
						+ "ruleIndex = mySheet.cssRules.length;"
							+ "mySheet.insertRule(selector + '{' + newRule + ';}', -1);"
				+ "}"
		+ "}";

	/**
	 * Defines search1(), which calls highlightSearchTerms with empty tags. Empty tags count as
	 * false, so doHighlight() switches to its own anchor-and-colour markup.
	 */
	String search="javascript:function search1(defaultText, htmlbodytext) {"
		+ "highlightStartTag = \"\";"
			+ "highlightEndTag = \"\";"
				+ "return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);"

	+ "}";

	/**
	 * Defines highlightSearchTerms(), which rewrites the whole body HTML with the highlights and
	 * then jumps to "#search0", the first match. This replaces the body's DOM nodes, so listeners
	 * attached to them before are dropped.
	 */
	String highlightSearchTerms="javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) "
		+ "{searchArray = [searchText];"
			+ "var bodyText = document.body.innerHTML;"
				+ "for (var i = 0; i < searchArray.length; i++) {"
					+ "  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);"
		+ "}"
			+ "document.body.innerHTML = bodyText;"
				+ "var link=\"#search0\";"
					+ "window.location=link ;"
						+ "return true;"
	+ "}";
	/**
	 * Defines doHighlight(), a case-insensitive scan that skips matches inside a tag or inside a
	 * script and wraps every other match in a numbered anchor. The default start tag ends in the
	 * middle of the name attribute, so the counter and "'></a>" complete it. For example, "Cat
	 * cat" searched for "cat" gets anchors search0 and search1.
	 */
	String dohighlight="javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) "
		+ "{if ((!highlightStartTag) || (!highlightEndTag)) {"

			+ "highlightStartTag = \"<font style='color:blue; background-color:yellow;'>"
			+ "<a name='search"
		+ "\";"
			+ "highlightEndTag = \"</font>\";"
	+ "}"
			+ "var newText = \"\";"
				+ "var i = -1;"
					+ "var counter=0;"
						+ "var lcSearchTerm = searchTerm.toLowerCase();"
							+ "var lcBodyText = bodyText.toLowerCase();"
								+ "while (bodyText.length > 0) {"
									+ " i = lcBodyText.indexOf(lcSearchTerm, i+1);"
										+ "  if (i < 0) {"
											+ "   newText += bodyText;"
												+ "    bodyText = \"\";"
														+ "  } else {"
															+ "     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {"
																+ "       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {"
																	+ "        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;"
																		+ "       bodyText = bodyText.substr(i + searchTerm.length);"
																			+ "        lcBodyText = bodyText.toLowerCase();"
																				+ "        i = -1;"
																					+ "        counter=counter+1;"
																						+ "      }"
																							+ "     } "
	+ "}"
		+ "}"
			+ "return newText;"
	+ "}";

	/**
	 * Defines gotoLink(point), which jumps to the anchor "#search" + point written by
	 * doHighlight().
	 */
	String gotolink="javascript:function gotoLink(point) {"
		+ "var link=\"#search\"+point;"
			+ "window.location=link ;"
	+ "}";

	/**
	 * Defines gotoAnchor(link), which navigates to the given href inside the page.
	 */
	String gotoanchor="javascript:function gotoAnchor(link) {"
		+ "TextSelection.showLog('Inside gotoAnchor');"
			+ "window.location.href=link ;"

	+ "}";

	/**
	 * Defines gotoHighlightLink(). In reader mode '1' it jumps by hash and dismisses the progress
	 * dialog at once; in any other mode scrollFitToWindow() scrolls and dismisses it.
	 */
	String gotoHighlightLink = "javascript:function gotoHighlightLink(point,readerMode) {"
		+ "TextSelection.showLog('Inside gotoHighlight link:'+point);"
			+ "if(readerMode == '1'){"
				+ "console.log('reader mode:-'+readerMode);"
					+ "window.location.hash=point;"
						+ "TextSelection.dPDialogJsCallBack();"
							+ "}else{"
								+ " scrollFitToWindow(point);"
									+ "}"
	+ "}";



	/**
	 * Defines an addImageListener() that sends each tapped img src to the single-argument
	 * showImages. The same function name is declared by addImageclickEventNormal and
	 * addTouchEventsToAll, so whichever string is loaded last wins; injectJavascript loads only
	 * addImageclickEventNormal.
	 */
	String addImageclickEvent="javascript:function addImageListener()"
		+ " {  "
			+ "var clickCount=0;"
			+ "var imageAdd=function(){"
				+ "clickCount+=clickcount;"
					+ "var imsSrc=this.getAttribute('src');"
						+ "TextSelection.showImages(imsSrc);"
							+ "event.preventDefault()"
	+ "};"
			+ "var image=document.getElementsByTagName('img');"
				+ "for(var i=0; i<image.length ; i++){"
					+ "image[i].addEventListener('click',imageAdd,false);"
	+ "}"
	+ "}";


	/**
	 * Methode to inject javascript for auto scroll.
	 */
	String scrollAnim = "javascript:"
		+ "function autoScrollTo(el) {"
		+ "var scrollY = 0;"
		+ "var distance = 40;" //the distance for  the auto scroller
		+ "var speed = 24;" // auto scroller speed
		+ "var currentY = window.pageYOffset;"
		+ "var targetY = document.getElementById(el).offsetTop;"
		+ "var bodyHeight = document.body.offsetHeight; "
		+ "var yPos = currentY + window.innerHeight;"
		+ "var animator = setTimeout('autoScrollTo(''+el+'')',24); "
		+ "if(yPos > bodyHeight){"
		+ "clearTimeout(animator); "
		+ "} else { "
		+ "if(currentY < targetY-distance){ "
		+ "scrollY = currentY+distance;"
		+ "window.scroll(0, scrollY); "
		+ "} else { clearTimeout(animator);"
		+ "}"
		+ "}"
		+ "}";


	/**
	 * Function to scroll to specific element
	 */
	String scrollFitToWindow = "javascript:function scrollFitToWindow(spanTagId) { "
		+ "var d=document.getElementById(spanTagId);"
			+ "var currRect;"
				+ "var nodes = [];"
					+ " nodes.push(d);"
						+ "while(d.parentNode) { "
							+ "nodes.unshift(d.parentNode);"
								+ "if(d.parentNode.nodeName=='div'||d.parentNode.nodeName=='p'||d.parentNode.nodeName=='body'){"
									+ "currRect=d.parentNode; break;"
										+ "}"
											+ "d = d.parentNode;"
		+ "}"
		+ "if(currRect!=null){"
			+ "var offsetValue=d.getBoundingClientRect().left; "
				+ "var element = document.getElementsByTagName('body')[0];"
					+ "style = window.getComputedStyle(element);"
						+ "var marginLeft=style.getPropertyValue('margin-left').split('px');"
							+ "var xMargin=offsetValue-(marginLeft[0]);"
								+ "window.scrollBy(xMargin,0); "
		+ "}else{"
			+ "var offsetValue=d.getBoundingClientRect().left; "
				+ "var element = document.getElementsByTagName('body')[0];"
					+ "style = window.getComputedStyle(element);"
						+ "var marginLeft=style.getPropertyValue('margin-left').split('px');"
							+ "var xMargin=offsetValue-(marginLeft[0]);"
								+ "window.scrollBy(xMargin,0);"
			+ "}"
				+ "TextSelection.dPDialogJsCallBack();"
		+ "}";

	/**
	 * Function to scroll to specific element for horizontal
	 */
	String gotoHorizontalHighlightLink = "javascript:function gotoHorizontalHighlightLink(point,page) {"
		+ "TextSelection.showLog('Inside gotoHorizontalHighlightLink page  number is'+page );"
			+ "window.location.hash=point;"
				+ "var newpage=page;"
					+ "if(window.pageYOffset!= undefined){"
						+ "var ourW = window.innerWidth; "
							+ "var currentoffset=page*ourW;"
								+ "var xoffset=window.pageXOffset;"
									+ "TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);"
										+ "if(currentoffset < xoffset) {"
											+ "newpage=Math.ceil(xoffset/ourW);"
								+ "}"
								+ "else {"
									+ "newpage=Math.floor(xoffset/ourW);"
						+ "}"
						+ "TextSelection.setCurrentpage(newpage);"
							+ "var x = (ourW*newpage);"
								+ "window.scroll(x,0);"
		+ "TextSelection.showLog('Newpage:'+newpage);"
			+ "}"
	+ "}";

	/**
	 * Inject javascript for tts and for theme change
	 */
	String add ="javascript:function addJavascript(theme) "
		+ "{ "
			+ "var head= document.getElementsByTagName('head')[0];"
		//Inject fonttypes.css into html document
				+ "var element= document.createElement('link');"
					+ "element.setAttribute('rel', 'stylesheet');"
						+ "element.setAttribute('type', 'text/css');"
							+ "element.setAttribute('href', 'file:///android_asset/fonttypes.css');"
								+ "head.appendChild(element);"
		+ "TextSelection.updateUIForthemeChange(theme);"


		//Auto resize WebView
	+ " var viewPortTag=document.createElement('meta'); " 
		+ "viewPortTag.id=\"viewport\"; "
			+"viewPortTag.name = \"viewport\"; " 
				+ "viewPortTag.content =\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; "
					+ "document.getElementsByTagName('head')[0].appendChild(viewPortTag);"                 

		//Inject hilite script
			+ "var head= document.getElementsByTagName('head')[0];"
				+ "var script4= document.createElement('script');"
					+ "script4.type= 'text/javascript';"
						+ "script4.src= 'file:///android_asset/hilite.js';"
							+ "head.appendChild(script4);"

		//Inject jQuery script
				+ "var script= document.createElement('script');"
					+ "script.type= 'text/javascript';"
						+ "script.src= 'file:///android_asset/jquery.js';" 
							+ "head.appendChild(script);"
							
		//Inject text to speech script
			+ "var scriptTTs = document.createElement('script');"
				+ "script.type= 'text/javascript';"
					+ "scriptTTs.src = 'file:///android_asset/tts.js';"
						+ "head.appendChild(scriptTTs);"            
		+ "}";

	//Navigate from  highlight navigation - scroll when hash change
	String gotoHighlight = "javascript:function gotoHighlight("
		+ "link)"
			+ " {window.location.hash=link;"
				+ "var storedHash =window.location.hash;"
					+ "window.setInterval(function" 
						+ " () {if (window.location.hash != storedHash) {" 
							+ " storedHash = window.location.hash;window.location.href = document.URL; hashChanged(storedHash); } }, 100);}";

	//Remove theme logic injection
	String removetheme = "javascript:function removeTheme(theme)"
		+ " {"
			+ "var appliedTheme=theme;"
				+ "if(appliedTheme==2){"
		+ " document.body.classList.remove('nightMode');"
	+ "}"
			+ "else if(appliedTheme==1){"
		+ " document.body.classList.remove('sepiaMode');"
	+ "}"
			+ "else if(appliedTheme==0) {"
		+ " document.body.classList.remove('defaultMode');"
	+ "}"
	+ "}";


	/**
	 * Defines addTheme(theme), which appends a theme class to the body, sets an inline text colour
	 * on every element for that theme, and then reports the theme through updateUIForthemeChange.
	 * The values are 2 for night, 1 for sepia and 0 for default; removeTheme() removes only the
	 * class, not the inline colours.
	 */
	String addTheme = "javascript:function addTheme(theme)"
		+ " {"
			+ "var appliedTheme=theme;"
				+ "if(appliedTheme==2){"
		+ " document.body.className += ' nightMode'; "
			+ "var var_1= document.querySelectorAll('*'); for(var k=0; k<var_1.length; k++) { var_1[k].style.color='#ffffff'; } "

			+ "}else if(appliedTheme==1){"
		+ " document.body.className += ' sepiaMode';"
			+ " var var_1= document.querySelectorAll('*'); for(var k=0; k<var_1.length; k++) { var_1[k].style.color='#9c3907'; } "

			+ "}else if(appliedTheme==0) {"
		+ " document.body.className += ' defaultMode';"
			+ " var var_1= document.querySelectorAll('*'); for(var k=0; k<var_1.length; k++) { var_1[k].style.color='#000000'; }"
			+ "}"
			+ "TextSelection.updateUIForthemeChange(appliedTheme);"
	+ "}";

	/**
	 * To change the java script for image click event by the user
	 */
	String addImageclickEventNormal = "javascript:function addImageListener()"
		+ "{"
			+"var imageEle = document.getElementsByClassName('imp_img');"
				+ "imageid='';"
					+ "if(imageEle.length != 0){"
		+ "for(var i = 0, l = imageEle.length; i < l; i++){"
			+ "imageid = imageEle[i].id;"
				+"document.querySelector('#' + imageid).addEventListener('click', function(){"
			+ "var imgsrc = document.getElementById(this.id + '_path').className;"
				+ "if( document.getElementById(this.id + '_caption') != null){"
					+ "var captionsrc = document.getElementById(this.id + '_caption').textContent;"
						+ "var figLabel = this.getElementsByClassName('figlabel')[0].textContent;"
							+ "TextSelection.showImages(imgsrc, captionsrc, figLabel);"
								+ "}else{"
									+ "TextSelection.showImagesNormal(imgsrc);"
				+ "}"
	+ "});"
		+ "}"
	+ "}else{"
		+ "var image=document.getElementsByTagName('img');"
			+ "for(var i=0; i<image.length ; i++){"
				+ "image[i].addEventListener('click',function(){"
					+ "var imsSrc=this.getAttribute('src');"
						+ "TextSelection.showImagesNormal(imsSrc);"
	+ "});}}};";

	/**
	 * Defines addListener_imp(). It has the same logic as addImageListener() from
	 * addImageclickEventNormal, except that the loop starts at index 1, so the first 'imp_img'
	 * element gets no listener.
	 */
	String imagePreview = "javascript:function addImageListener_imp()"
		+ "{"
			+ "var imageEle = document.getElementsByClassName('imp_img');"
				+ "imageid='';"
					+ "if(imageEle.length != 0){"
						+ "TextSelection.showLog('imagePreview:'+imageEle);"
		+ "for(var i = 1, l = imageEle.length; i < l; i++){"
			+ "imageid = imageEle[i].id;"
				+ "document.querySelector('#' + imageid).addEventListener('click', function(){"
					+ "var imgsrc = document.getElementById(this.id + '_path').className;"
						+ "if( document.getElementById(this.id + '_caption') != null){"
							+ "var captionsrc = document.getElementById(this.id + '_caption').textContent;"
								+ "var figLabel = this.getElementsByClassName('figlabel')[0].textContent;"
									+ "TextSelection.showImages(imgsrc, captionsrc, figLabel);"
										+ "}else{"
											+ "TextSelection.showImagesNormal(imgsrc);"
		+ "}"
	+ "});"
		+ "}"
	+ "}else{"
		+ "var image=document.getElementsByTagName('img');"
			+ "for(var i=0; i<image.length ; i++){"
				+ "image[i].addEventListener('click',function(){"
					+ "var imsSrc=this.getAttribute('src');"
						+ "TextSelection.showImagesNormal(imsSrc);"
	+ "});}}};";

	/*
	 * On image tap functionality implementation
	 */
	String onImageTap = "javascript:function tocheck() {"
		+ "var imageEle = document.getElementsByTagName('img');"
			+ "image_src=[];"
				+ "for(var i = 0;i < imageEle.length; i++){"
					+ "var image_height = parseInt(imageEle[i].naturalHeight);"
						+"if(image_height > 0){"
							+  "image_src.push(imageEle[i].getAttribute('src'));"
								+  "}"
							+  "}"
								+  "for(var i = 0;i < imageEle.length; i++){"
									+  "imageEle[i].addEventListener('click',function(){"
										+   "var src_main = this.getAttribute('src');"
											+   "TextSelection.showImageOnTap(src_main, image_src);"
		+ "});"
	+ "}"
	+ "}";
	/**
	 * Defines addMathJax(), which appends the bundled MathJax.js and calls mathJaxReload() once it
	 * has loaded, because MathJax.Hub exists only after that.
	 */
	String addMathJax="javascript:function addMathJax(){"
		+ "var head= document.getElementsByTagName('head')[0];"
			+"var scriptMath= document.createElement('script');"
				+ "scriptMath.type= 'text/javascript';"
					+ "scriptMath.src= 'file:///android_asset/MathJax.js';"
						+ "head.appendChild(scriptMath);"

						+ "scriptMath.addEventListener('load', function(){console.log('mathjax load1');mathJaxReload();}, false);"
	+ "}";

	/* Re-runs MathJax when the mathjax.js script is already present in the DOM. */
	String mathJaxReload="javascript:function mathJaxReload(){"
	+ "var mathScript = document.getElementsByTagName('script'); "
	+ "for(var i = 0; i < mathScript.length; i++){"
		+ "var sourceString = mathScript[i].src.toLowerCase();"
			+ "var mathaxString = 'mathjax.js';"
				+ "if(sourceString.indexOf(mathaxString) >= 0) {"
	+ "mathScript[i].innerHTML += MathJax.Hub.Queue(function(){console.log('mathjax load2');TextSelection.retainHNJSCallback();});" 
	+ "}"
	+ "}"
	+ "}";



	/**
	 * Defines checkReadingsystem(), which installs navigator.epubReadingSystem. Its hasFeature
	 * returns true for dom-manipulation, layout-changes, touch-events, keyboard-events and
	 * spine-scripting, and false for mouse-events, unknown names, or any version other than '1.0'.
	 * For example, hasFeature('touch-events', '2.0') is false. It then fills in the rso-0x0-result
	 * elements and the per-feature elements when the page has them.
	 */
	String checkReadingsystem = "javascript:"
	+ "function checkReadingsystem(){"
	+ "navigator.epubReadingSystem = {"
		+ "name: 'iPublish Central Reader',"
		+ "version: '5.5.6',"
		+ "layoutStyle: 'paginated',"
		+ "hasFeature: function (feature, version) {"
	// Only version 1.0 is supported here-- no other versions of any feature
			+ "if (version && version !== '1.0') {"
				+ "return false;"
			+ "}"
				+ "if (feature === 'dom-manipulation') {"
					+ "return true;"
		+ "}"
			+ "if (feature === 'layout-changes') {"
				+ "return true;"
	+ "}"
			+ "if (feature === 'touch-events') {"
				+ "return true;"
	+ "}"
			+ "if (feature === 'mouse-events') {"
				+ "return false;"   // (reader only supports touch, not mouse)
			+ "}"
				+ "if (feature === 'keyboard-events') {"
					+ "return true;"
		+ "}"
			+ "if (feature === 'spine-scripting') {"
				+ "return true;"
	+ "}"
			+ "return false;"
	+ "}"
	+ "};"

		+ "var rso = navigator.epubReadingSystem;"

			+ "if (!rso) {"
				+ "return;"
			+ "}"
				+ "console.log('reading system 1');"
					+ "var d1=document.getElementById('rso-010-result');"
						+ "if(d1!=null){"
							+ " document.getElementById('rso-010-result').innerHTML = 'PASS';"
							+ "}"

							+ "var name = navigator.epubReadingSystem.name;"
								+ "if (name && document.getElementById('rso-020-result')!=null) {"
									+ "console.log('reading system name');"
										+ "document.getElementById('rso-020-result').innerHTML = 'The name field is ' + name + '.';"
			+ "}"

							+ "var version = navigator.epubReadingSystem.version;"
								+ "if (version && document.getElementById('rso-030-result')!=null) {"
									+ "console.log('reading system version');"
										+ "document.getElementById('rso-030-result').innerHTML = 'The version field is ' + version + '.';"
			+ "}"

							+ "var layoutStyle = navigator.epubReadingSystem.layoutStyle;"
								+ "if (layoutStyle && document.getElementById('rso-040-result')!=null ) {"
									+ "console.log('reading system layoutStyle');"
										+ "document.getElementById('rso-040-result').innerHTML = 'The layoutStyle field is ' + layoutStyle + '.';"
			+ "}"

							+ "var features10 = ["
							+ " 'dom-manipulation', 'layout-changes', 'touch-events',"
							+ "'mouse-events', 'keyboard-events', 'spine-scripting'];"

							+ "for (var i = 0; i < features10.length; i++) {"
								+ "var feature = features10[i];"
									+ "var ret = navigator.epubReadingSystem.hasFeature(feature);"
										+ "if(ret && document.getElementById(feature)!=null){"
											+ "console.log('reading system :ret is not null');"
												+ "document.getElementById(feature).innerHTML = ret;"
													+ "}else{"
														+ "console.log('reading system :ret is  null');"
			+ "}"
	+ "}"
	+ "}";

  /**
   * Defines checkTrigerPlay_1(). For each ops trigger it hooks the element named by ev:observer,
   * and on a click it acts on the element named by that element's aria-controls. The action
   * depends on the clicked element's id: play, pause, mute, unmute, hide or show. Resume plays
   * only after a pause has set the global setflag.
   */
  String checkTrigerPlay="javascript:function checkTrigerPlay_1(){"
    +"var tags = document.getElementsByTagNameNS('http://www.idpf.org/2007/ops', 'trigger');"
    +"for(var i = 0;i<tags.length;i++){"
      + "var actions      = tags[i].getAttribute('action');"
          +"var elementid    = tags[i].getAttribute('ev:observer');"
            +"document.getElementById(elementid).addEventListener('click', function(){"
              +    "var id = this.getAttribute('id');"
                  +"var audioCntrl = this.getAttribute('aria-controls');"

                  +"if(id=='play-button')"
                    +" {"
                      +"document.getElementById(audioCntrl).play();"
                    +"}"
                  +" else if(id=='resume-button')"
                  +"{"
                    +"if(setflag){"
                    + "document.getElementById(audioCntrl).play();"
                      +"}"
                    +"}"
                  + " else if(id=='pause-button')"
                  +"{"
                    +"document.getElementById(audioCntrl).pause();"
                   +"setflag = true;"
                    +"}"
                  +" else if(id=='mute-button')"
                  +"{"
                    +"document.getElementById(audioCntrl).muted = true;"
                  +"}"
                  +" else if(id=='unmute-button')"
                  +"{"
                    +"document.getElementById(audioCntrl).muted = false;"
                  +"}"
                  +" else if(id=='hide-button')"
                    +"{"
                    +"document.getElementById(audioCntrl).style.display = 'none';"
                    +"document.getElementById(audioCntrl).style.visibility = 'hidden';"
                    +"}"
                  +" else if(id=='show-button')"
                    +"{"
                    +"document.getElementById(audioCntrl).style.display = 'block';"
                    +"document.getElementById(audioCntrl).style.visibility = 'visible';"
                   +"}"
    +"});"
    +"}"
    +"}";

  /**
   * Defines checkTrigerStop(), which pauses every media element that an ops trigger controls
   * through the observer's aria-controls.
   */
  String checkTrigerStop="javascript:function checkTrigerStop(){"
      +"TextSelection.showLog('checkTrigerStop-------------');"
      +"var tags = document.getElementsByTagNameNS('http://www.idpf.org/2007/ops', 'trigger');"
      +"for(var i = 0;i<tags.length;i++){"
          +"var actions      = tags[i].getAttribute('action');"
          +"var elementid    = tags[i].getAttribute('ev:observer');"
          +"var id =document.getElementById(elementid).getAttribute('id');"
          +"var audioCntrl=document.getElementById(elementid).getAttribute('aria-controls');"
          +"document.getElementById(audioCntrl).pause();"
      +"}"
  +"}";

	String fontObfuscation = "javascript:function fontObfuscation(){"
		+ "var head= document.getElementsByTagName('head')[0];"
			+ "var element= document.createElement('style');"
				+ "element.setAttribute('type', 'text/css');"
					+ "var eachFont = '';"
						+ "var eachtemp = '';"
		+ "var wholePath = TextSelection.LoadPreferences('font');"
			+ "if(wholePath.length != 0) {"
				+ "var fontFiles = wholePath.split('|');"
					+ "var fontPathArry = fontFiles[fontFiles.length - 1];"
						+ "var tempPathArray = fontFiles[0];"
							+ "var addFulpathfontPath = fontPathArry.split(',');"
								+ "for(var m=0; m< addFulpathfontPath.length; m++){"
									+ "eachFont = eachFont+'file:///'+addFulpathfontPath[m]+',';"
		+ "}"
			+ "var fontPath = eachFont;"
				+ "var addFulpathtempPath = tempPathArray.split(',');"
					+ "for(var n=0; n< addFulpathtempPath.length; n++){"
						+ "eachtemp = eachtemp+'file:///'+addFulpathtempPath[n]+',';"
		+ "}"
			+ "var tempPath = eachtemp;"
				+ "var sheets = document.styleSheets;"
					+ "var pattern = /url\\(.*?\\)/g;"
						+ "for(var i=0;i<sheets.length;i++){"
							+ "var CssToString = '';"
								+ "var rules = sheets[i].cssRules || sheets[i].rules;"
									+ "for(var j=0;j<rules.length;j++){"
										+ "var url = rules[j].cssText.match(pattern);"
											+ "if(url){"
												+ "var strippedUrl = url.toString();"
													+ "var path = strippedUrl.split('url(').join('').split(')').join('');"
														+ "var sPath = fontPath.split(',');"
															+ "for(var x=0;x<sPath.length;x++){"
																+ "var tempFont = tempPath.split(',');"
																	+ "for(var z=0;z<tempFont.length;z++){"
																		+ "var ext = tempFont[z].split('/');"
																			+ "var ext2 = sPath[x].split('/');"
																				+ "if(ext[ext.length - 1] == ext2[ext2.length - 1]){"
																					+ "var WholeText = sheets[i];"
																						+ "EachRule = WholeText.rules[j].cssText;"
																							+ "CssToString = CssToString+EachRule;"
																								+ "var alls = CssToString.replace(path,tempFont[z]);"
																									+ "TextSelection.showLog('Inside gotoAnchor with value afffffffffff '+alls);"
																										+ "var Styles = alls;"
																											+ "CssToString = alls;"
			+ "}}}}}"
				+ "}"
					+ "element.innerHTML = Styles;"
						+ "head.appendChild(element);}"
	+ "}";

	/**
	 * To add image listener to all to get the image path in just click event
	 */
	String addTouchEventsToAll="javascript:function addImageListener() {"
		+ " var touchMoveCalled = 0;"
			+ "var doubleTapImgPath;"
				+ "var imageExists = 0; "
					+ "window.addEventListener('click', addTouchevent, false);"
						+ "var addTouchevent=function touchStartMethod(event) {"
		+ " touchMoveCalled = 0;"
			+ "imageExists = 0; "
				+ "var ele = event.target || event.srcElement;"
		+ "if (ele.nodeName == 'img') {"
			+ "doubleTapImgPath = ele.src;"
				+ "TextSelection.showImages(doubleTapImgPath);"
					+ "imageExists = 1;"
						+ "} "

	+ "}}";

	/**
	 * Defines scrollToParagraph(), which finds the first element whose last class equals
	 * pageMapper, such as an IPCPGMAPPER_n class added by applyClassName(). In mode 1 it scrolls
	 * vertically to that element's top; in any other mode it scrolls horizontally to its left edge
	 * minus the body's left margin.
	 */
	String navigateLocation = "javascript:function scrollToParagraph(pageMapper,rMode){"
		+ "var pTags = document.querySelectorAll('body *'); "
		+ "for(var i=0;i<pTags.length;i++){"
		+ "   var p = pTags[i].className.split(' ');"
		+ "   if(p[p.length - 1] == pageMapper){"
			+ "if(rMode == 1){ var y = (pTags[i].getBoundingClientRect().top + window.scrollY);"
				+ "window.scroll(0,y);"
					+ "break;"
						+ "}"
			+ "else if(rMode == 2){"
				+ "var x = (pTags[i].getBoundingClientRect().left); "
					+ "var element = document.getElementsByTagName('body')[0]; "
						+ "style = window.getComputedStyle(element); "
							+ "var marginLeft=style.getPropertyValue('margin-left').split('px'); "
								+ "var xMargin=x-marginLeft[0];"
									+ "window.scroll(xMargin,0);"
			+ "break;"
				+ "}"
	+ "else{"
		+ "var x = (pTags[i].getBoundingClientRect().left); "
			+ "var element = document.getElementsByTagName('body')[0]; "
				+ "style = window.getComputedStyle(element); "
					+ "var marginLeft=style.getPropertyValue('margin-left').split('px'); "
						+ "var xMargin=x-marginLeft[0];"
							+ "window.scroll(xMargin,0);"
		+ "break; "
			+ " } "
				+ "} "
					+ "} "
	+ "}";


	/**
	 * Defines getCurrentItemID(), which loads the bundled jQuery and, once that has loaded, adds a
	 * window scroll handler. On each scroll, every section id present and on screen is sent with
	 * its title from the parallel array to getSectionTitle.
	 */
	String getSectionId = "javascript:function getCurrentItemID(section_ids,section_titles){"
		+"var head= document.getElementsByTagName('head')[0];"
			+"var script= document.createElement('script');"
				+ "script.type= 'text/javascript';"
					+ "script.src= 'file:///android_asset/jquery.js';"
						+ "head.appendChild(script);"
			+"script.onload = function() {"
				+"var $ = window.jQuery;"
					+"var sections_arr = [];"
						+"if (window.jQuery) {"
							+"$.fn.isOnScreen = function(){"
								+"var win = $(window);"
									+"var viewport = {top : win.scrollTop(),left : win.scrollLeft()};"
							+"viewport.right = viewport.left + win.width();"
						+"viewport.bottom = viewport.top + win.height();"
					+"var bounds = this.offset();"
						+"bounds.right = bounds.left + this.outerWidth();"
						+"bounds.bottom = bounds.top + this.outerHeight();"
						+"return (!(viewport.right < bounds.left || viewport.left > bounds.right || viewport.bottom < bounds.top || viewport.top > bounds.bottom));"
					+"};"
				+"jQuery(document).ready(function($){"
					+"var $window = $(window);"
						+"$(window).scroll(function(){"
							+"$.each(section_ids,function(index, ele_id) {"
							+"if($('#'+ele_id).length){"
								+"item = $('#'+ele_id);"
								+"section_title = section_titles[index];"
							+"if ($('#'+ele_id).isOnScreen() == true){"
								+"console.log('reader section_title is :- '+section_title+' - '+ele_id);"
									+"TextSelection.getSectionTitle(section_title,ele_id);"
							+"}"
						+"}"
					+"});"
				+"});"
			+"});"
		+"}"
	+"};"
+"}";

	/**
	 * Defines applyClassName(), which numbers every body element in document order by appending
	 * IPCPGMAPPER_n. The third element, for example, gets IPCPGMAPPER_3. The same DOM always
	 * yields the same numbering, which is what lets a saved class find its element again.
	 */
	String applyClass="javascript:function applyClassName() {"
		+"TextSelection.showLog('applyClassNameOnParagraph');"
			+"var classNameElements, classNameElementsLength;"
				+"classNameElements=document.querySelectorAll('body *'); "
					+"classNameElementsLength = classNameElements.length;"
						+"for (var i = 0; i <classNameElementsLength; i++) {"
		+"classNameElements[i].className+=' IPCPGMAPPER_'+(i+1);"
			+"}"
				+"}";

	/**
	 * Defines getVisibleParaTag(). It picks the first element below the vertical scroll offset
	 * (mode 1) or to the right of the horizontal one (other modes) and takes its mapper class. A
	 * later class starting with 'dt' or 'highlight' overrides that choice and is then replaced by
	 * the parent's mapper class. The result goes to getClassNameOrientation when checkOrientation
	 * is 'true', and to getPTagClassName otherwise; null is sent when no element is found.
	 */
	String visibleParagraph="javascript:function getVisibleParaTag(readerMode,checkOrientation){ "
		+"var scrollY = window.scrollY; "
			+"var scrollX= window.scrollX; "
				+"var paragraphElements,paragraphElementsLength; "
					+"var paragraphElement,pClassName; "
						+"paragraphElements = document.querySelectorAll('body *'); "
							+"paragraphElementsLength=paragraphElements.length; "
								+"for (var i = 0; i <paragraphElementsLength; i++) { "
									+"var paragraphPosY = paragraphElements[i].getBoundingClientRect().top +scrollY;"
										+"var paragraphPosX = paragraphElements[i].getBoundingClientRect().left + scrollX;"
											+"if(readerMode == 1){"
												+"if(paragraphPosY > scrollY){"
													+"paragraphElement=paragraphElements[i];"
													+"break;"
							+"}"
				+"}else{"
					+"if(paragraphPosX > scrollX){"
						+"paragraphElement = paragraphElements[i];"
						+"break;"
		+"}"
			+"}}"
				+"if(paragraphElement!=null && paragraphElement.length != 0){"
					+"var className = 'IPCPGMAPPER_';"
						+"var dtName = 'dt';"
							+"var highlgihtDt = 'highlight';"
								+"var mapperClassName = paragraphElement.className.split(' ');"
									+"for(var i=0;i<mapperClassName.length; i++){"
										+"if(mapperClassName[i].substring(0,className.length) === className){"
											+"pClassName = mapperClassName[i];"
												+"}else if(mapperClassName[i].substring(0,dtName.length) === dtName||mapperClassName[i].substring(0,highlgihtDt.length) === highlgihtDt){"
													+"pClassName = mapperClassName[i];"
			+"}"
				+"}"
					+"if(pClassName.indexOf('dt')>-1||pClassName.indexOf('highlight')>-1){"
						+"var parentElm=paragraphElement.parentElement;"
							+"var mcnArr = parentElm.className.split(' ');"
								+"for(var i=0;i<mcnArr.length; i++){"
									+"if(mcnArr[i].substring(0,className.length) === className){"
										+"pClassName = mcnArr[i];"
											+"}"
												+"}}"
													+"if(checkOrientation=='true'){"
														+"TextSelection.getClassNameOrientation(pClassName);"
														+"}else{"
															+"TextSelection.getPTagClassName(pClassName);"
	+"}"
		+"}else{"
			+"if(checkOrientation=='true'){"
	+"TextSelection.getClassNameOrientation(null);"
		+"}else{ "
			+"TextSelection.getPTagClassName(null);"
		+"}"
+"}"
	+"}";

	/** Progress dialog shown while MathJax loads */
	public TransparentDialog dProgress=null;


	/**
	 * Every string here only declares global functions, so loading them runs nothing yet.
	 * References between the functions are resolved when they are called, which lets the load
	 * order differ from the call order. This must run before any loadJavascript call that names
	 * one of these functions on the current page.
	 */
	public void injectJavascript(){
	 	// Declares addJavascript(), which adds the font CSS, a viewport meta tag and the hilite,
	 	// jQuery and TTS scripts to the page head.
	 	reader.loadUrl(add);
	 	reader.loadUrl(chapterScroll);
	 	reader.loadUrl(listen);
		reader.loadUrl(scrollwidth);
		reader.loadUrl(checkTrigerStop);
		reader.loadUrl(checkReadingsystem);
		reader.loadUrl(showpopUp);
		reader.loadUrl(checkTrigerPlay);
		reader.loadUrl(fontObfuscation);
		reader.loadUrl(addMathJax);
		reader.loadUrl(applyClass);
		reader.loadUrl(visibleParagraph);
		reader.loadUrl(navigateLocation);
		reader.loadUrl(mathJaxReload);
		reader.loadUrl(search);
		reader.loadUrl(highlightSearchTerms);
		reader.loadUrl(dohighlight);
		reader.loadUrl(gotolink);
		reader.loadUrl(gotolast);
		reader.loadUrl(gotoanchor);
		reader.loadUrl(scroolto);
		reader.loadUrl(pagination); 
		reader.loadUrl(bookmark);
		reader.loadUrl(anchorpoint);	
		reader.loadUrl(scrollFitToWindow);
		reader.loadUrl(gotoHighlightLink);
		reader.loadUrl(addTheme);
		reader.loadUrl(removetheme);		
		reader.loadUrl(addRuleToCss);
		reader.loadUrl(addImageclickEventNormal);
		reader.loadUrl(onImageTap);
		reader.loadUrl(addVideo);
		reader.loadUrl(getAllImage);
		reader.loadUrl(changeImage);
		reader.loadUrl(getAllvideos);
		reader.loadUrl(changeVideo);
		reader.loadUrl(getAllImageInOldApi);
		reader.loadUrl(getAllvideosInOldApi);
		reader.loadUrl(getSectionId);
	}

	// content folder (OEBPS or OPS) of the current book
	private String getContentFolder(EPUBManager epubManager) {
		// Returns the TOC path up to and including the content folder, for example
		// "/b/OPS/toc.xhtml" gives "/b/OPS/". The folder name comes from ContainerHandler when it
		// is OEBPS or OPS, in any case; otherwise "OEBPS//" is searched for.
		String path=epubManager.getFileSystemURLWithoutInitial(epubManager.getTocItem());
		String oebps;
		if(ContainerHandler.OEBPS_OR_OPS_FOLDER != null && (ContainerHandler.OEBPS_OR_OPS_FOLDER.equalsIgnoreCase("OEBPS") || ContainerHandler.OEBPS_OR_OPS_FOLDER.equalsIgnoreCase("OPS"))){
			oebps=ContainerHandler.OEBPS_OR_OPS_FOLDER+File.separatorChar;
		}
		else {
			oebps="OEBPS//";
		}
		// If the folder name is not in the path, startIndex is -1 and the result is the first
		// oebps.length() - 1 characters of the path.
		int startIndex=path.indexOf(oebps);
		return path.substring(0, startIndex+oebps.length());
	}

	// whether the file resolves to a location inside the given folder
	private boolean isInsideFolder(File file, String folder) {
		// Compares canonical forms, so ".." segments and symbolic links are resolved before the
		// check. A path counts as inside when it equals the folder or starts with the folder
		// followed by a separator.
		try {
			String base=new File(folder).getCanonicalPath();
			String path=file.getCanonicalPath();
			// The trailing separator keeps sibling names out. For example, "/b/OEBPS2/x.png" does
			// not match the folder "/b/OEBPS".
			String prefix=base.endsWith(File.separator) ? base : base+File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			Log.e(TAG, "EXCEPTION------ : "+e.getMessage());
			// When canonicalisation fails, the file counts as outside, so callers open nothing.
			return false;
		}
	}

	// parse the numeric selection id from a "dt" prefixed tag
	private Integer getEpubSelectionId(String id) {
		// Turns a page tag such as "dt12" into 12. Every "dt" in the text is removed, not only a
		// prefix, and text that still does not parse returns null after the exception is logged.
		Integer pageTag=null;
		id=id.replace("dt","");
		try {
			pageTag=Integer.parseInt(id);
		}catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :NumberFormatException "+e.getMessage());
		}
		return pageTag;
	}

	/**
	 * Runs a bare script (without the "javascript:" prefix) on the WebView by posting it to the
	 * view's thread, so bridge callbacks on other threads can use it. On KitKat and later it uses
	 * evaluateJavascript and only prints when it finishes; on older versions it loads a
	 * "javascript:" URL.
	 */
	public static  final void loadJavascript(final String javascript, final WebView webview){
		if(SDKBuildUtil.hasKitkat()){
			try{
			// Posting puts the evaluation on the WebView's own thread, which WebView calls
			// require.
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.evaluateJavascript(javascript, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							System.out.println("javascript loaded is"+javascript);
						}
					});
				}
			});
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			// On older versions there is no evaluateJavascript, so the script runs as a
			// "javascript:" URL and its return value is lost.
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl("javascript:"+javascript);
				}
			});
		}
	}




	/**
	 * Called by getAllImageInOldApi(); it only stores the list until passDRMVideoPaths arrives.
	 */
	@JavascriptInterface
	public void passDRMImagePaths(String imageDRMPaths){
		this.imagePaths = imageDRMPaths;
	}

	/**
	 * Sends the stored image list and the new video list together. If passDRMImagePaths has not
	 * run yet, the image list is null at this point.
	 */
	@JavascriptInterface
	public void passDRMVideoPaths(String videoDRMPaths){
		customClient.setPageLoadBoolean(imagePaths,videoDRMPaths);
	}

	/**
	 * Runs once per request: the manager's should-scroll flag is cleared before gotoLast() is
	 * queued, so repeated load callbacks from nativeChapterScroll do not scroll again.
	 */
	@JavascriptInterface
	public void setChapterScroll(){
		if(mEpubManager.getshouldScroll()){
			mEpubManager.shouldScrollToEnd(false);
			loadJavascript("gotoLast()",reader);

		}
	}
	/**
	 * Methode to invoke highlight load and apply function again after the javascript load callback on webview load
	 */
	@JavascriptInterface
	public void retainHNJSCallback(){
		((EPUBReader)mContext).mWebViewFragment.mWebview.webViewClient.loadAndApplyHighlightAndNoteTask(null);
	}

	/**
	 * Called by gotoHighlightLink() and scrollFitToWindow() once the highlight is in view, to
	 * dismiss the client's progress dialog.
	 */
	@JavascriptInterface
	public void dPDialogJsCallBack(){

		if(((EPUBReader)mContext).mWebViewFragment.mWebview.webViewClient.dPD!=null){
			((EPUBReader)mContext).mWebViewFragment.mWebview.webViewClient.dPD.dismiss();
		}
	}

	/**
	 * Dismisses the MathJax dialog that showPDialog created, if one exists.
	 */
	@JavascriptInterface
	public void dismissDialogJsCallBack(){

		if(dProgress!=null){
			dProgress.dismiss();
		}
	}

	/**
	 * Methode to create and show progress Dialog for Mathjax javascript loading in Webview
	 */
	@JavascriptInterface
	public void showPDialog(){
		// Creates a new cancelable dialog on every call and keeps only the latest one in
		// dProgress, which dismissDialogJsCallBack then closes.
		dProgress = new TransparentDialog((EPUBReader)mContext);
		dProgress.setCancelable(true);
		dProgress.setMessage(mContext.getResources().getString(R.string.mathjxloading_progress_dialog));
		dProgress.show();
	}

	/**
	 * Methode to get the P tag class name (ClickOn paragraph) in the web view
	 */
	@JavascriptInterface
	public void getPTagClassName(String className){
		// Stores the mapper class that getVisibleParaTag() reports, with null when no element was
		// found, on the reader for later use.
		if(className!=null){
			reader.pTagWebview = className;
		}else{
			reader.pTagWebview = null;
		}

	}

	/**
	 * Methode to get the P tag class name on orientation change
	 */
	@JavascriptInterface
	public void getClassNameOrientation(String className){
		((EPUBReader)mContext).getTagNameOnOrientation(className);
	}


	/**
	 * Returns "TextSelection", the object name that every injected script uses for its calls back
	 * into Java.
	 */
	public String getInterfaceName() {
		return interfaceName;
	}

}
