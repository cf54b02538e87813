/*
 * Runs the EPUB reader's WebView: it intercepts link clicks, decrypts and loads chapter pages, and
 * after each page finishes it injects reader scripts, restores the reading position and reapplies
 * highlights and notes. onPageStarted shows a blocking dialog. onPageFinished caches the
 * EPUBManager, collects level-1 TOC section ids, injects JavaScript when javascript_load_flag
 * allows, and hands off to a vertical or horizontal handler chosen by the manager's reader mode.
 * Each handler picks one branch from flags on CustomWebView, clears that flag, runs scripts (often
 * after a Handler delay) and dismisses the dialog. When getDRM_migration returns "true" for the
 * book, image and video paths are read from the page, decrypted into a temp directory and swapped
 * into the DOM, while highlights and notes are applied from HighLightTask's onPostExecute on the
 * UI thread.
 */
package com.zendanor.ioffline.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.CSSStrings;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.CryptoException;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.ImageCryptoUtil;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.DiskCacheManager;
import com.zendanor.ioffline.security.Security;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Fields carry state between the WebView callbacks, which run on the UI thread, and the Handlers
 * created inside them, which bind to that same thread's Looper.
 */
public class CustomWebViewClient extends WebViewClient {
	private  final static String TAG = CustomWebViewClient.class
			.getSimpleName();
	private Context context;

	private CustomWebView customWebView;

	private boolean isRedirected;
	/**
	 * Static, so it is shared by every instance; it holds the URL of the last finished page, and
	 * that URL is what the vertical and horizontal handlers receive.
	 */
	public static String videoURL = null;
	/**
	 * Set only by setPageLoadBoolean and read only by the pre-KitKat path of onPageFinished.
	 */
	private String imagePaths;
	private String videoPaths;
	/**
	 * Volatile so that a write from setPageLoadBoolean on any thread is seen by the loop in
	 * onPageFinished, which spins on it; it is reset to false at the start of each onPageFinished.
	 */
	private volatile boolean continuePageLoad = false;
	/**
	 * Shown non-cancelable in onPageStarted and dismissed by the branches of the mode handlers,
	 * some of them only after a delay.
	 */
	private  ProgressDialog dialog2;
	/**
	 * Set when the last path segment of a finished page's URL has a '#', and consumed by the
	 * content-link branch of the next mode handler run.
	 */
	boolean contentlink = false;
	private static boolean firstTimeLoading = false;

	/**
	 * When true, onPageFinished skips injectJavaScript; the mode handler branches reset it.
	 */
	public boolean javascript_load_flag = false;
	/**
	 * Assigned in onPageFinished, so navigateHN, the decrypt methods and loadFontSizeToWebview
	 * need a page to have finished first.
	 */
	private EPUBManager manager;
	GoogleVersionPreferences mEpubPreferences;
	/**
	 * Loading dialog created only when highlighttag is set, that is, when a highlight is being
	 * navigated to.
	 */
	TransparentDialog dPD = null;
	private CSSStrings mCssStrings;
	private Security mSecurity;
	/**
	 * Latest task started by callHighlightTask; cancelHighlightTaskOnBack cancels only this one.
	 */
	public HighLightTask mHighlightTask;
	NotesHighlightsHandler mNotesAndHighlightsHandler;
	/**
	 * Static: false from onPreExecute until the task finishes or is cancelled.
	 */
	private static boolean isHighlightFinished;
	
	/**
	 * The context must be an EPUBReader, because the link, page and analytics code casts it to
	 * one.
	 */
	public CustomWebViewClient(Context context, Security security) {
		this.mEpubPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		this.context = context;
		this.dialog2 = new  TransparentDialog(context);
		mSecurity=security;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		
		// The WebView must be a CustomWebView; its client's EPUBManager and its anchor fields are
		// used below.
		customWebView = (CustomWebView) view;

		if (!url.startsWith("http://") && !url.startsWith("https://")
				&& !url.startsWith("www")) {
			
			// Open mail
			if (url.startsWith("mailto:")) {
				// Only the To address is passed on; the subject is set empty, and other mailto
				// fields such as cc or body are not copied.
				MailTo mailTo = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { mailTo.getTo() });
				i.putExtra(Intent.EXTRA_SUBJECT, "");
				context.startActivity(i);
			}
			else{
				((EPUBReader) context).ttsHandler.stopTtsOnLinks();
				// Open internal link
				EPUBManager manager = this.customWebView.client.getEPUBManager();
				int limit = url.lastIndexOf('/') + 1;
				url = url.substring(limit);
				if ((url.contains("#"))) {
					limit = url.lastIndexOf("#");
					this.customWebView.isanchorLink = true;
					this.customWebView.anchortag = url
							.substring(limit);
					url = url.substring(0, limit);
				}else{
					// Cleared for plain links so the vertical and horizontal handlers don't jump
					// to a stale anchor.
					this.customWebView.isanchorLink=false;
				}
				manager.getEPub();
				((EPUBReader)context).mSpineItem = manager.getSpineforAnchorLink(url);
				Itemref anchoritem = ((EPUBReader) context).mSpineItem;
				try {
					if (anchoritem != null) {
						// Chapter index, OPF id and TOC item are set before loading, so
						// onPageFinished reads the new chapter's state.
						manager.setChapterindex(anchoritem.getIndex());
						manager.setOpfId(anchoritem.getIdref());
						// Build the chapter url using base URL of opf and the href of the current link.
						url = manager.getCompleteChapterUrl(anchoritem);
						// Set the current spine item in the epub manager.
						manager.setTocItem(anchoritem);

						String baseURL = url.substring(0,
								url.lastIndexOf('/'));

						BookItem shelfItem = manager.getShelfItem();

						// Chooses the key by book type: CP books use the manager's stored key and
						// IV, retail-user books a random key recovered from the shelf item's
						// encrypted key, and any other book a key generated by Security from the
						// shelf item.
						if (Utility.isCPBook(shelfItem)) {
							// Load the decrypted content.
							view.loadDataWithBaseURL(
									url,
									manager.decryptEpubBookPage(
											url,
											manager.getKeyString(),
											manager.getIvString()),
									"application/xhtml+xml", "utf-8", "");
							// Each branch records the analytics event only after the page load
							// call has returned without throwing.
							createStatsEventForLink("internalLinkClick", url);


						} else if (Utility.isRetailUserBook(shelfItem) || Utility.isCPBook(shelfItem)) {
							String encKey =  mSecurity.decryptRandomKey(shelfItem.getEncKey());

							view.loadDataWithBaseURL(url, DecryptionTool
									.decryptEpubBookPageWithRandomKeyAndSharedIV(
											url, context, encKey),
									"application/xhtml+xml", "utf-8", "");
							
							createStatsEventForLink("internalLinkClick", url);

						} else {
							String encKey = mSecurity
									.generateRandomUUIDForBookContent(shelfItem);

							view.loadDataWithBaseURL(
									url,
									DecryptionTool
											.decryptEpubBookPageWithRandomKeyAndSharedIV(
													url, context, encKey),
									"application/xhtml+xml", "utf-8", "");
							createStatsEventForLink("internalLinkClick", url);
						}
					} else {
						// No spine match: the link is dropped and only logged.
						System.out.println("drm:anchoritem is null");
					}

				} catch (Exception e) {
					// Failures in decryption or loading are printed, and true is still returned
					// below, so WebView loads nothing.
					e.printStackTrace();
				}

			}
		} else {
			// External links are recorded before leaving the reader, then opened by whichever app
			// handles ACTION_VIEW for the URI.
			createStatsEventForLink("externalLinkClick", url);
			// Open external link
			Intent externalLink = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			context.startActivity(externalLink);
		}

		// Returns true, since the link was handled here and WebView must not load the original
		// url.
		return true;
	}


	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Refreshed on every load, since onPageFinished and the handlers read the field rather
		// than the parameter.
		customWebView = (CustomWebView) view;
		// Blocks the reader until a mode handler's branch dismisses the dialog after the page
		// finishes.
		dialog2.setCancelable(false);
		dialog2.show();
		customWebView.ontouch = false;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
 		// Registers this client with the page's JavaScript interface so that the interface can
 		// call back into it.
 		customWebView.getJavaScriptInterface().setCustomWebViewClient(this);
		continuePageLoad = false;
		// Stored before any filtering, so even blank pages replace the previous value.
		videoURL = url;
		customWebView = (CustomWebView) view;
		manager = customWebView.client
				.getEPUBManager();
		BookItem shelfItem = manager.getShelfItem();
		List<TOCItem> items = manager.getItems();
		// Only when the current TOC item's href has a fragment: every level-1 TOC entry whose href
		// contains the part before '#' adds its own fragment id and title.
		if (manager.getTocItem()!= null){
			String hrefTocItem = manager.getChapterSrc(manager.getTocItem());
			if (hrefTocItem.contains("#")) {
				String parts[] = hrefTocItem.split("#");

				for (int i = 0; i < items.size(); i++) {

					TOCItem item = items.get(i);
 
					if (item.getCompleteHref().contains(parts[0])) {
						if (item.getLevel() == 1) {
							String hrefItem = item.getCompleteHref();
							String titleItem = item.getTitle();

							// parts is reused for the matched entry's href; entries without a
							// fragment give length 1 and are skipped.
							parts = hrefItem.split("#");

							if (parts.length >= 2) {
								String id = parts[1];

								if (view != null) {
									// Entries are stored quoted and escaped because their string
									// form is spliced into the getCurrentItemID call in
									// injectJavaScript; the contains check keeps a chapter that
									// loads twice from adding the same id again.
									if (!customWebView.sectionIds
											.contains("'" + escapeJsString(id) + "'")) {
										customWebView.sectionIds
												.add("'" + escapeJsString(id) + "'");
										customWebView.sectionTitles
												.add("'" + escapeJsString(titleItem)
														+ "'");
									}
								}
							}
						}

					}
				}

			}
		}
		
			// The empty data URL and about:blank are left alone: no injection, no mode handler and
			// no delayed menu refresh.
			if (!url
					.equals("data:application/xhtml+xml;charset=utf-8;base64,")) {
				if (!url.equals("about:blank")) {
					// A horizontal-mode search sets the flag true, so the page after it skips
					// injection once.
					if(!javascript_load_flag)
					{
						injectJavaScript();
					}
					// Reading the preference needs a shelf item; the value must be "true",
					// ignoring case, to trigger the media swap.
					String drm_migration = mEpubPreferences.getDRM_migration(shelfItem.getBookId());
					if(drm_migration != null && drm_migration.equalsIgnoreCase("true")){
						// From KitKat on, results come back in evaluateJavascript callbacks, which
						// decrypt there; below KitKat loadUrl returns nothing, so the paths must
						// come through setPageLoadBoolean.
						getAllImageFromHtml(view);
						getAllvideosFromHtml(view);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							 // Wait until the page reports its image and video paths.
							 while(!continuePageLoad){
								 
							 }
							 // Uses the paths stored by setPageLoadBoolean, which set them just
							 // before setting the flag the loop waited on.
							 decryptAllImage(imagePaths, view);
							 decryptAllvideos(videoPaths, view);
						}
					}
					
					// Mode 1 goes to the vertical handler and modes 2 and 3 to the horizontal one;
					// with any other value neither handler runs, but the delayed menu refresh
					// still does.
					int pagenavigationmode = manager.getReaderMode();
						if (pagenavigationmode != 1){
							if(pagenavigationmode == 2 || pagenavigationmode == 3){
								onPageFinishedforHorizontalMode(videoURL);
							}
						}
						else if (pagenavigationmode == 1){ 
							onPageFinishedForVerticalMode(videoURL);
						}
						
						delayToInvalidateActionBarForBookmark(customWebView, url);
				}
			}
	}

	/**
	 * Invalidates the action bar after a delay so the bookmark state is shown.
	 * 
	 * @param customWebView
	 * @param url
	 */
	private void delayToInvalidateActionBarForBookmark(CustomWebView customWebView, String url) {
		// Handler() binds to the calling thread's Looper, here the UI thread, so the menu refresh
		// and hideSystemUI run there one second later.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityCompat.invalidateOptionsMenu(((EPUBReader) context));
				((EPUBReader) context).hideSystemUI();
			}
		}.sendEmptyMessageDelayed(0, 1000);
		// Called from here rather than at the end of onPageFinished, so the superclass sees only
		// non-blank pages.
		super.onPageFinished(customWebView, url);
	}

	private void injectJavaScript(){
		// The interface's own scripts go in before the theme, CSS and page-helper calls that
		// follow; the order of these calls is the order the page receives them.
		this.customWebView.getJavaScriptInterface().injectJavascript();
		// A new CSSStrings is built on each injection, so it reads the reader's current settings.
		mCssStrings = new CSSStrings((EPUBReader)context);
		loadJavaScript("addJavascript('"
				+ manager
						.getTheme((EPUBReader) context)
				+ "')", customWebView);
			loadJavaScript("addTheme('" + manager.getTheme((EPUBReader) context)
					+ "')", customWebView);
			mCssStrings.loadCSSFontRule();
			mCssStrings.loadCSSTextAlignRule();
			mCssStrings.loadthemeCss();
			loadJavaScript("checkTrigerPlay_1()",customWebView);
			loadJavaScript("checkTrigerStop()",customWebView);
			loadJavaScript("checkReadingsystem()",customWebView);
			loadJavaScript("addMathJax()",customWebView);
			loadJavaScript("popupNotes()",customWebView);
			loadJavaScript("fontObfuscation()",customWebView);
	        loadJavaScript("applyClassName()",customWebView);
	        // an enhanced book's images open its gallery, where presentations are made
	        loadJavaScript(manager.isEnhancedBook() ? "tocheck()" : "addImageListener()",customWebView);
	        loadJavaScript("videosource()",customWebView);
	        loadJavaScript("addListener()",customWebView);
	        // The section lists collected in onPageFinished are passed in their string form, which
	        // is why each entry was stored already quoted.
	        loadJavaScript("getCurrentItemID("+customWebView.sectionIds + ", "+customWebView.sectionTitles+")",customWebView);
	}
	
	/**
	 *  Sets the highlight click handler on the page body.
	 */
	void setupJscript(){
		// The handler text from JavaScriptInterface.onMouseDownHighlight is spliced in as script
		// source and assigned to the first body element's onclick.
		customWebView.loadUrl("javascript:var x=document.getElementsByTagName('body')[0]; var queueEl = [];"+
		"var queueBackground = [];x.onclick = "+JavaScriptInterface.onMouseDownHighlight+";");
	}
	
	private void onPageFinishedForVerticalMode(String url){
		// contentlink is set only when no anchor, highlight or search is pending, and only if the
		// last path segment holds '#'.
		if (!customWebView.isanchorLink) {
			if (!customWebView.isHighlightLink) {
				if (!customWebView.isSearch) {
					int last = url.lastIndexOf('/') + 1;
					if (url.substring(last).contains("#")) {
						contentlink = true;
					}
				}
			}

		}
	// Branches are tried in a fixed order, so when several flags are set only the first one is
	// handled and cleared; the rest stay set for a later page.
	if (customWebView.isSearch) {
		loadJavaScript("search1('"
				+ escapeJsString(customWebView.search_word) + "')",customWebView);
		customWebView.isSearch = false;
		dialog2.dismiss();
		ActivityCompat.invalidateOptionsMenu(manager.getActivity());
	} else if (customWebView.isbookmark) {
		customWebView.isbookmark = false;
		// The 600 ms delay gives the page time to lay out before getContentHeight is read and the
		// scroll is done.
		customWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				( (EPUBReader) context)
						.onLoadPageFinished(manager
								.getOpfId(), manager
								.getShelfItem()
								.getBookId(), customWebView
								.getContentHeight(),customWebView.getHeight());

				// Content height is scaled to screen pixels, e.g. a height of 4000 at scale 1.5
				// gives 6000, and a percentage of "0.25" then scrolls to y = 1500.
				float web = customWebView.getContentHeight()* customWebView.getScale();
				if (customWebView.percentage != null
						&& !customWebView.percentage
								.equals("")) {
						// A percentage holding one of these markers names a paragraph or highlight
						// rather than a fraction, so the page scrolls to it by script.
						if(customWebView.percentage.
								contains("IPCPGMAPPER_")||customWebView.percentage.
								contains("dt")||customWebView.percentage.contains("highlight")){
							
						loadJavaScript("scrollToParagraph('"
								+ escapeJsString(customWebView.percentage) +"',"+ manager
								.getReaderMode() + ")",customWebView);
					} else {
						int y = 0;
						float percentageFloat = 0;
						try {
							// A value that doesn't parse falls back to 0, the top of the chapter.
							percentageFloat = Float.parseFloat(customWebView.percentage);
						} catch (NumberFormatException exc) {
							percentageFloat = 0;
						}

						y = Math.round(web * percentageFloat);

						customWebView.scrollTo(0,
								y);
					}
			}
				customWebView.setVisibility(View.VISIBLE);
				dialog2.dismiss();

			}
		}, 600);
	} else if (customWebView.isprevious) {
		customWebView.isprevious = false;
		// The previous-page branch reports the page size after 500 ms; no scrolling happens here.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((EPUBReader) context)
						.onLoadPageFinished(manager
								.getOpfId(), manager
								.getShelfItem()
								.getBookId(), customWebView
								.getContentHeight(),customWebView.getHeight());
				dialog2.dismiss();
				customWebView.setVisibility(View.VISIBLE);
			}
		}.sendEmptyMessageDelayed(0, 500);
		javascript_load_flag = false;
	} else if (customWebView.isanchorLink) {
		customWebView.isanchorLink = false;
		// When set by shouldOverrideUrlLoading, anchortag still holds the leading '#', e.g.
		// "#sec3".
		loadJavaScript("gotoAnchor('"
				+ escapeJsString(customWebView.anchortag)+ "')",customWebView);
		dialog2.dismiss();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((EPUBReader) context)
						.onLoadPageFinished(manager
								.getOpfId(), manager
								.getShelfItem()
								.getBookId(), customWebView
								.getContentHeight(),customWebView.getHeight());
				dialog2.dismiss();
			}
		}.sendEmptyMessageDelayed(0, 500);
		javascript_load_flag = false;
	} else if (customWebView.isHighlightLink) {
		// The highlight branch leaves isHighlightLink set; navigateHN or HighLightTask clears it
		// later.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((EPUBReader) context).onLoadPageFinished(
								manager
					.getOpfId(), manager
						.getShelfItem().getBookId(), 
							customWebView.getContentHeight(),
								customWebView.getHeight());
				dialog2.dismiss();
			}
		}.sendEmptyMessageDelayed(0, 700);
		javascript_load_flag = false;
	} 
	
		else if (contentlink) {
		// Only shows the view and dismisses the dialog; no page report is made for a content link.
		contentlink = false;
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog2.dismiss();
				customWebView.setVisibility(View.VISIBLE);
				}
		}.sendEmptyMessageDelayed(0, 500);
		
		javascript_load_flag = false;
	} else {
		// Default branch: isprevious is cleared again, and the dialog is dismissed at once and
		// again in the delayed callback.
		customWebView.isprevious = false;
		dialog2.dismiss();
		ActivityCompat.invalidateOptionsMenu(manager
				.getActivity());
		boolean high=false;
		boolean anchor=false;
		// "#dt" is checked first because it also contains '#'; either kind of fragment skips the
		// delayed page report.
		if(url.contains("#dt")){
			high=true;
		}
		else if(url.contains("#")){
			anchor=true;
		}
		if(!high&&!anchor){
			
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dialog2.dismiss();
					// blankPage stays false for .xhtml, .html and any other URL; only the two
					// blank URLs suppress the report.
					boolean blankPage = false;
					if (url
							.equals("data:application/xhtml+xml;charset=utf-8;base64,")) {

						blankPage = true;
					} else if (url
							.equals("about:blank")) {
						blankPage = true;
					} else if (url
							.toLowerCase()
							.contains(
									".xhtml"
											.toLowerCase())) {
						blankPage = false;
					} else if (url
							.toLowerCase()
							.contains(
									".html"
											.toLowerCase())) {

					}
					// onLoadPageFinished gets the OPF id, book id and the content and view
					// heights, as in the other branches.
					if (!blankPage) {
						((EPUBReader) context)
								.onLoadPageFinished(
										manager
												.getOpfId(),
										manager
												.getShelfItem()
												.getBookId(),
										customWebView
												.getContentHeight(),
										customWebView
												.getHeight());
						ActivityCompat
								.invalidateOptionsMenu(manager
										.getActivity());

					}

				}
			}.sendEmptyMessageDelayed(0, 500);
			
		}
		javascript_load_flag = false;
  }
  }


	private void onPageFinishedforHorizontalMode(String url) {
		// Unlike the vertical handler, search does not stop the content-link check, and url is cut
		// to its last segment before testing for '#'.
		if (!customWebView.isanchorLink) {
			if (!customWebView.isHighlightLink) {
				// Link to another page in the epub.
				int last = url.lastIndexOf('/') + 1; 
				url = url.substring(last); Logger.debug(getClass(),
						"Content link is " + url); 
				if (url.contains("#")) { 
					contentlink = true; 
				} }
		}
			
		// Leaves javascript_load_flag true, so the next finished page skips injectJavaScript; the
		// other branches reset it to false, except bookmark, which leaves it as it was.
		if (customWebView.isSearch) {
			loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
			loadJavaScript("getScrollwidth()",customWebView);
			// A search result always starts from page 0 before search1 runs.
			manager.setCurrentpage(0);
			loadJavaScript("search1('"+ escapeJsString(customWebView.search_word) + "')",customWebView);
			customWebView.isSearch = false;
			javascript_load_flag = true;
			dialog2.dismiss();
		} else if (customWebView.isbookmark) {
			customWebView.isbookmark = false;
			// After 500 ms pagination is rebuilt, then the page goes to the saved paragraph marker
			// or, for any other value, to the point that getBookmarkPoint resolves.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
					if (customWebView.percentage != null&& !customWebView.percentage.equals("")) {
						if(customWebView.percentage.contains("IPCPGMAPPER_")||customWebView.percentage.contains("dt")||
								customWebView.percentage.contains("highlight")){
							loadJavaScript("scrollToParagraph('"
									+ escapeJsString(customWebView.percentage) +"',"+ manager.getReaderMode() + ")",customWebView);

					}
						else {
							loadJavaScript("getBookmarkPoint('"
									+ escapeJsString(customWebView.percentage)+ "')",customWebView);
						}
				}
					dialog2.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 500);
		} else if (customWebView.isprevious) {
			customWebView.isprevious = false;
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
					// The "backward" argument lets the script treat the chapter as entered from
					// its end.
					loadJavaScript("getScrollwidth('" +"backward"+"')",customWebView);
					dialog2.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 500);
			javascript_load_flag = false;
		} else if (customWebView.isanchorLink) {
			customWebView.isanchorLink = false;
			// Pagination runs at once, and gotoAnchor waits 500 ms so that the columns exist
			// before jumping.
			loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
			loadJavaScript("getScrollwidth()",customWebView);
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loadJavaScript("gotoAnchor('" + escapeJsString(customWebView.anchortag)+ "')",customWebView);
					dialog2.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 500);
			javascript_load_flag = false;
		} else if (customWebView.isHighlightLink) {
			loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
			loadJavaScript("getScrollwidth()",customWebView);
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dialog2.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 700);
			javascript_load_flag = false;
		} else if(contentlink){
			contentlink = false;
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The current page stored in the manager is passed to getAnchorPoint.
					loadJavaScript("getAnchorPoint("+manager.getCurrentpage()+")",customWebView);
					customWebView.setVisibility(View.VISIBLE);
					dialog2.dismiss();
					ActivityCompat.invalidateOptionsMenu(manager.getActivity());
			}
		}.sendEmptyMessageDelayed(0, 600);
		javascript_load_flag = false;
	}
		else if (customWebView.pagenavigation) {
			customWebView.pagenavigation = false;
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
					loadJavaScript("getScrollwidth()",customWebView);
					manager.setCurrentpage(customWebView.pagetonavigate);
					loadJavaScript("scrollTo(" + customWebView.pagetonavigate + ","+ customWebView.getMeasuredWidth()+ ")",customWebView);
					dialog2.dismiss();
					customWebView.setVisibility(View.VISIBLE);
				}
			}.sendEmptyMessageDelayed(0, 500);
			javascript_load_flag = false;
		} else {
			// Default: any other load starts at page 0.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loadJavaScript("pagination(" + manager.getReaderMode() + ")",customWebView);
					loadJavaScript("getScrollwidth()",customWebView);
					manager.setCurrentpage(0);
					loadJavaScript("scrollTo(" + 0 + ","+ customWebView.getMeasuredWidth() + ")",customWebView);
							dialog2.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 500);
			javascript_load_flag = false;
		}
	}
	
	/**
	 * Both highlight fields are cleared whether or not the flag was set, so a second call does
	 * nothing; the reader mode is passed to the script as a quoted string.
	 */
	public void navigateHN(String Value)
	{
		ActivityCompat.invalidateOptionsMenu(manager.getActivity());
		if (customWebView.isHighlightLink) {
			customWebView.isHighlightLink = false;
			customWebView.highlighttag=null;
			loadJavaScript("gotoHighlightLink('"+escapeJsString(Value)+"','"+manager.getReaderMode()+"')",customWebView);
		}
		customWebView.highlighttag=null;
		customWebView.isHighlightLink = false;
	}
	
	/**
	 * Runs from the task's onPostExecute on the UI thread, or from retainHNJSCallback, and calls
	 * loadJavaScript on the WebView. First it applies the navigated highlight with the Navigate
	 * variants, then all others, skipping that one. A type of 1 is a highlight and 2 a note; only
	 * items with status 1 are applied. Any exception drops the rest without notice.
	 */
	public void loadAndApplyHighlightAndNoteTask(HighLightTask task) {
		String color;
        String selection_range;
        String id;
        
		try{
			 
			 // The loading dialog appears only while navigating to a highlight, and nothing in
			 // this method dismisses it.
			 if (customWebView.highlighttag != null) {
					dPD=new TransparentDialog(context); 
					dPD.setCancelable(true);
					dPD.setMessage(""+context.getString(R.string.loading_progress_dialog)+"");
				 dPD.show();
				 }
			 
				List<EpubSelectionItem> epub;
				EPUBManager epubManager= customWebView.client.getEPUBManager();
				String book_id=epubManager.getShelfItem().getBookId();
				String opf_id=epubManager.getOpfId();
				// All stored selections for this book and chapter; getCurrentHighlight below
				// fetches only the navigated one.
				epub=epubManager.getAllHighLight(book_id, opf_id);
      if(customWebView.highlighttag!=null){
				// Only the first match is used, and only if its page tag equals highlighttag
				// exactly.
				List<EpubSelectionItem> ref=epubManager.getCurrentHighlight(book_id, opf_id, customWebView.highlighttag);
				if(ref!=null){
	if(ref.size()>0){
    	EpubSelectionItem epubSelectionItem = ref.get(0);
		selection_range=epubSelectionItem.getSelectionRange();
		color=epubSelectionItem.getSelectionColor();
		id=epubSelectionItem.getPageTag();
		if (id != null) {
			
			if (id.equals(customWebView.highlighttag)) {
				
				if(epubSelectionItem.getSelectionType().intValue() == 2){
					if (epubSelectionItem.getStatus().intValue() == 1) {
						Log.d("xpath","xpath:: "+selection_range+":classname:"+id+":color:"+color);
						loadJavaScript("Hilite.applyNoteFromXpathNavigate('"+escapeJsString(selection_range)+"','"+escapeJsString(id)+"','"+escapeJsString(color)+"');",customWebView);
					}
				} else if (epubSelectionItem.getSelectionType().intValue() == 1 && epubSelectionItem.getStatus().intValue() == 1) {
				
					Log.d("xpath","xpath:: "+selection_range+":classname:"+id+":color:"+color);
					loadJavaScript("Hilite.applyHighlightFromXpathNavigate('"+escapeJsString(selection_range)+"','"+escapeJsString(id)+"','"+escapeJsString(color)+"');",customWebView);
				}
			}
		 }
	  	}
      }
     }
       // A null or empty list applies nothing beyond the navigated item.
       if((epub!=null)&&(epub.size()>0))
		{
			for(int index=0;index<epub.size();index++)
			{
				EpubSelectionItem epubSelectionItem = epub.get(index);
				selection_range=epubSelectionItem.getSelectionRange();
				color=epubSelectionItem.getSelectionColor();
				id=epubSelectionItem.getPageTag();
				// The navigated highlight was already applied above.
				if (customWebView.highlighttag != null){
					if ((id != null) && (id.equals(customWebView.highlighttag))) {				
						continue;
					}
				}
					if(epubSelectionItem.getSelectionType().intValue() == 2){
						
						if (epubSelectionItem.getStatus().intValue() == 1) {
							loadJavaScript("Hilite.applyNoteFromXpath('"+escapeJsString(selection_range)+"','"+escapeJsString(id)+"','"+escapeJsString(color)+"');",customWebView);
						}
					}
					else if (epubSelectionItem.getSelectionType().intValue() == 1) {
						// A cancelled task stops at the first highlight entry it reaches; notes
						// earlier in the list have already been applied.
						if(task!=null && task.isCancelled()){
							return;
						}else{
								if (epubSelectionItem.getStatus().intValue() == 1) {
									loadJavaScript("Hilite.applyHighlightFromXpath('"+escapeJsString(selection_range)+"','"+escapeJsString(id)+"','"+escapeJsString(color)+"');",customWebView);
								}
						}
					}
				}
			}
      

		}catch(Exception e)
		{
			
		}
	}

	/**
	 * Applies the per-book font size from preferences as the WebView's default font size.
	 */
	private void loadFontSizeToWebview() {
		int mFontSize = mEpubPreferences.getEpubFontSizeSetting(manager.getShelfItem().getBookId());
		customWebView.getSettings().setDefaultFontSize(mFontSize);
	}

	/**
	 * Every script in this class goes through JavaScriptInterface.loadJavascript.
	 */
	private static void loadJavaScript(String jsSettingValue,WebView view){
		JavaScriptInterface.loadJavascript(jsSettingValue, view);
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	/**
	 * Returns the part after the last separator, e.g. "/a/b/c.png" gives "c.png"; with no
	 * separator the whole string comes back, and null or empty input gives null.
	 */
	public static String getFileName(String filePath) {

		  if (filePath != null && filePath.length() > 0) {

		    int startIndex = filePath.lastIndexOf(File.separator);

		    return filePath.substring(startIndex + 1, filePath.length());

		  }

		  return null;

		}
	   /**
	    * The result depends only on the context: it returns the absolute path of the "temp" cache
	    * root from DiskCacheManager, creating it and any parents if absent.
	    */
	   public String createFileForEncryptedContent(String url){
	        File encryptedFileLoc = DiskCacheManager.ImageCacheParams.getRootDirectory(context, "temp");
	        String encrypted_path = encryptedFileLoc.getAbsolutePath();
	        if (!encryptedFileLoc.exists()) {
	          encryptedFileLoc.mkdirs();
	        }

	        return encrypted_path;
	    }
		private void getAllImageFromHtml(final WebView view) {
			
			// getAllImageInOldApi returns nothing to Java; its paths reach decryptAllImage through
			// setPageLoadBoolean and the loop in onPageFinished.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				view.loadUrl("javascript:getAllImageInOldApi()");
			}else{
				view.evaluateJavascript("javascript:getAllImage();", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						// evaluateJavascript hands back a JSON value, so a returned string arrives
						// wrapped in quotes, which decryptAllImage strips.
						decryptAllImage(s, view);
					}
				});
			}

		}
		private void getAllvideosFromHtml(final WebView view) {
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				view.loadUrl("javascript:getAllvideosInOldApi()");
			}else{
				view.evaluateJavascript("javascript:getAllvideos()", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						decryptAllvideos(s, view);
					}
				});
			}

		}
		/**
		 * The name and URL are escaped and placed inside double-quoted script arguments.
		 */
		protected void replaceVideos(WebView view, String name, String encryptedNameWithUrl) {
			 view.loadUrl("javascript:changeVideo(\""+ escapeJsString(name) + "\",\""+ escapeJsString(encryptedNameWithUrl) + "\")");
		}
		protected void replaceImages(WebView view, String name, String encryptedNameWithUrl) {
			 view.loadUrl("javascript:changeImage(\""+ escapeJsString(name) + "\",\""+ escapeJsString(encryptedNameWithUrl) + "\")");
		}
		
	 /**
	  * Takes a comma-separated list of media references, decrypts each file into the temp
	  * directory and points the page at the copy; null or empty input does nothing.
	  */
	 public void decryptAllImage(String string, WebView view){
	        String key = null;
	        File decryptedFile = null;
	        String path = "";
	        String tempStringId = null;
			if (string == null) {
				return;
			}
	        BookItem mShelfItemForEncrypted = null;
	              try {
					if (string.length() <= 0) {
						return;
					}
	               // Removes every double quote, including the ones that evaluateJavascript wraps
	               // its result in.
	               string = string.replace("\"","");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
	              String pathForDecrypt = manager.getDirectoryPath();
	        	  mShelfItemForEncrypted = manager.getShelfItem();

	              // Unlike shouldOverrideUrlLoading, the key here depends only on whether the
	              // shelf item has an encrypted key, not on the book type.
	              if(mShelfItemForEncrypted.getEncKey()!=null){
	            	  key = mSecurity.decryptRandomKey(mShelfItemForEncrypted.getEncKey());
	              }else{
	            	  key = mSecurity.generateRandomUUIDForBookContent(mShelfItemForEncrypted);
	              }
	              tempStringId = string;
	            		  String decryptedpath= createFileForEncryptedContent(pathForDecrypt);
	        System.out.println("decryptedpath= "+decryptedpath);
	        if ((tempStringId != null) && (tempStringId.length() > 0)) {
	          // Each comma-separated entry is handled on its own, and the original entry is what
	          // replaceImages matches in the page.
	          String indexarray[] = tempStringId.split(",");
	          if(indexarray!=null && indexarray.length>0){
	          for (int i = 0; i < indexarray.length; i++) {
	            try {
	              path = indexarray[i].substring(7, (indexarray[i].length())).trim();
	            } catch (Exception e1) {
	              System.out.println("null pointer indexarray");
	              e1.printStackTrace();
	            }
	            File encryptedFile = new File(path);
	            String fileName = getFileName(path);
					decryptedFile = new File(decryptedpath +
							File.separator + fileName);
			// A file left under the same name, perhaps by another book, is decrypted again.
			// createNewFile returning false means another call created it first, and then no swap
			// happens for this entry.
			if (!decryptedFile.exists() || decryptedFile.delete()) {
				try {
					if (decryptedFile.createNewFile()) {
						ImageCryptoUtil.decrypt(key, encryptedFile, decryptedFile);
						replaceImages(view, indexarray[i], "file://"+decryptedFile.getAbsolutePath());
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (CryptoException e) {
					e.printStackTrace();
				}
              }else{
            	  // Reached when the old copy exists and could not be deleted; the page is pointed
            	  // at that file as it is.
            	  replaceImages(view, indexarray[i], "file://"+decryptedFile.getAbsolutePath());
              }
	        }
	      }
	    }
	         
	    }
	 
	 /**
	  * Same steps as decryptAllImage, except that the page swap goes through changeVideo.
	  */
	 public void decryptAllvideos(String string, WebView view){
	        String key = null;
	        File decryptedFile = null;
	        String path = "";
	        String tempStringId = null;
			if (string == null) {
				return;
			}
	        BookItem mShelfItemForEncrypted = null;
	              try {
					if (string.length() <= 0) {
						return;
					}
	               string = string.replace("\"","");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
	              String pathForDecrypt = manager.getDirectoryPath();
	        	  mShelfItemForEncrypted = manager.getShelfItem();

	              if(mShelfItemForEncrypted.getEncKey()!=null){
	            	  key = mSecurity.decryptRandomKey(mShelfItemForEncrypted.getEncKey());
	              }else{
	            	  key = mSecurity.generateRandomUUIDForBookContent(mShelfItemForEncrypted);
	              }
	              tempStringId = string;
	            		  String decryptedpath= createFileForEncryptedContent(pathForDecrypt);
	        if ((tempStringId != null) && (tempStringId.length() > 0)) {
	          String indexarray[] = tempStringId.split(",");
	          if(indexarray!=null && indexarray.length>0){
	          for (int i = 0; i < indexarray.length; i++) {
	            try {
	              path = indexarray[i].substring(7, (indexarray[i].length())).trim();
	            } catch (Exception e1) {
	              e1.printStackTrace();
	            }
	            File encryptedFile = new File(path);
	            String fileName = getFileName(path);
					decryptedFile = new File(decryptedpath +
							File.separator + fileName);
					if (!decryptedFile.exists() || decryptedFile.delete()) {
				try {
					if (decryptedFile.createNewFile()) {
						ImageCryptoUtil.decrypt(key, encryptedFile, decryptedFile);
						replaceVideos(view, indexarray[i], "file://"+decryptedFile.getAbsolutePath());
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (CryptoException e) {
					e.printStackTrace();
				}
              }else{
            	  replaceVideos(view, indexarray[i], "file://"+decryptedFile.getAbsolutePath());
              }
	        }
	      }
	    }
	         
	    }
  
	/**
	 * Paths are written before the volatile flag, so a thread that sees continuePageLoad as true
	 * also sees both paths.
	 */
	public void setPageLoadBoolean(String imagesLoc, String videosLoc) {
		imagePaths = imagesLoc;
		videoPaths = videosLoc;
		continuePageLoad = true;
	}
	
	public void createStatsEventForLink(String eventName, String URLItem){
		AWSEvents awsEvents =AWSEvents.getInstance(context);
		if(awsEvents.getMobileAnalyticsManager()!= null){
		URLItem = URLItem.replace("//", "/");
		if(eventName.equals("internalLinkClick")){
			int index = URLItem.indexOf(awsEvents.getBaseFolder());
			URLItem = URLItem.substring(index);
		}
		
		AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient()
        		.createEvent(eventName)
        		.withAttribute("linkURL", URLItem)
        		.withAttribute("screenName", "Reader");
		
		awsEvents.awsRecordEvents(
        		event,
        		((EPUBReader) (context)).awsEvents.addCommonAttribute(event, true));
		}
	}
	
	//Async Task

    public void cancelHighlightTaskOnBack(){
    	// cancel(true) marks the task cancelled; loadAndApplyHighlightAndNoteTask checks that flag
    	// before each highlight it applies.
    	if(mHighlightTask != null){
	    	mHighlightTask.cancel(true);
	    }
    }

	/**
	 * doInBackground does no work, so the task only defers highlighting to onPostExecute on the UI
	 * thread, where the page's scripts can be called.
	 */
	class HighLightTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onCancelled() {
			isHighlightFinished = true;
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			isHighlightFinished = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
		          return null;
		      }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Highlights are applied first, and only then is the navigated highlight scrolled into
			// view.
			loadAndApplyHighlightAndNoteTask(this);
			if(customWebView.isHighlightLink){
				loadJavaScript("gotoHighlightLink('"+escapeJsString(customWebView.highlighttag)+"')",customWebView);
			}
			customWebView.isHighlightLink = false;
			isHighlightFinished = true;
			// 1000 here is the message code, not a delay, so the view is shown on the next pass of
			// the UI loop.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					customWebView.setVisibility(View.VISIBLE);
				}
			}.sendEmptyMessage(1000);
		}
	}
	/**
	 * An AsyncTask can run only once, so each call builds a new one and replaces the reference
	 * that cancelHighlightTaskOnBack uses.
	 */
	public void callHighlightTask(){
		mHighlightTask = new HighLightTask();
    	mHighlightTask.execute();
	}
}
