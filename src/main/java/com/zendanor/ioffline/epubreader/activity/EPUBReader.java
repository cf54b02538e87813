/*
 * Runs the reading screen for a reflowable book. createView picks the chapter, wires the speech
 * controls and page counter, and registers the presentation receiver. It then puts either the web
 * page fragment or the enhanced fragment into one shared container. Bookmarks, progress and swipes
 * are handed to mWebViewFragment, so those calls expect replaceWebviewFragment to have created it.
 * Taps toggle the action bar, system bars and page dialog together, and a rotation stores the
 * reading position in percentage and isbookmark before init reloads the page.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.view.web.WebViewActionMode;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.enhancedui.EnhancedBookImageViewer;
import com.zendanor.ioffline.epubreader.activity.enhancedui.EnhancedReaderFragment;
import com.zendanor.ioffline.epubreader.activity.enhancedui.EnhancedVideoPlayer;
import com.zendanor.ioffline.epubreader.pptmaker.PresentationsListDrawer;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.Date;

/**
 * Reflowable EPUB reader: hosts the page fragment (or the enhanced media fragments), the page
 * dialog, text-to-speech controls and the reader menu.
 */
public class EPUBReader extends ReaderBase implements View.OnTouchListener {

	/**
	 * Id for the managed page dialog: onCreateDialog hands back mPageDialog for it, and
	 * onConfigurationChanged removes it so the next showDialog asks for it again.
	 */
	private static final int PAGE_DIALOG = 3;

	/**
	 * True while a note popup is being edited.
	 */
	public static boolean notesEditMode = false;

	/**
	 * Only replaceWebviewFragment assigns this; the other replace methods leave it as it was, and
	 * the ReaderBase overrides at the end delegate to it directly, so they rely on it having been
	 * set.
	 */
	public EPUBReaderFragment mWebViewFragment;
	public HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	public TTSHandler ttsHandler;
	public PageDialog mPageDialog;
	public PageCountHandler mPageCountHandler;
	public View pageLayout;
	/**
	 * Handed out by getEnhancedPlayerVideoMediaPoint; nothing in this class assigns it.
	 */
	public MediaPoint enhancedPlayerMediaPoint;

	/**
	 * Only stored here, through setEnhancedAnchorLink, and read back by
	 * getEnhancedReaderAnchorLink.
	 */
	private String enhancedAnchorLink;
	/**
	 * Class of the paragraph on screen, reported by the page before the orientation changes.
	 */
	private String autoPage;
	/**
	 * Must be found in createView before setTtsControlPanelTheme colours it and before
	 * toggleControlPanel changes its visibility.
	 */
	private View ttsControlPanel;
	private ImageView ttsPlayPause;
	private DrawerLayout mDrawerLayout;
	private PresentationsListDrawer mPresentationsDrawer;
	private TransparentDialog mProgressDialog;

	/**
	 * Presentation sync results arrive as a local broadcast whose action is the package name.
	 */
	private final BroadcastReceiver mPresentationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sync's progress dialog is dismissed whatever the outcome; displayProgressDialog
			// creates one first if none exists, so this never meets a null dialog.
			displayProgressDialog(false);
			// An error text travels under an extra keyed by this class's name; when it is absent
			// nothing is shown.
			String errorMsg = intent.getStringExtra(EPUBReader.class.getName());
			if (errorMsg != null) {
				Toast.makeText(EPUBReader.this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The spine item must be known before the page fragment loads it; without a saved position the
	 * book opens at its first item.
	 */
	@Override
	public void createView(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below.
		setContentView(R.layout.epub_reader);
		bookId = mBookItem.getBookId();
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		// With no saved position the first spine item is used and the chapter index is set to
		// match; get(0) requires a non-empty spine list.
		if (mSpineItem == null) {
			mSpineItem = manager.getSpineList().get(0);
			setChapterIndex(mSpineItem.getIndex());
		}
		pageLayout = findViewById(R.id.page_layout);
		ttsControlPanel = findViewById(R.id.tts_control_panel);
		ttsPlayPause = (ImageView) findViewById(R.id.tts_play_pause);
		// All four speech buttons share one listener that passes the clicked view to the inherited
		// onHeaderMenu.
		View.OnClickListener ttsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeaderMenu(v);
			}
		};
		ttsPlayPause.setOnClickListener(ttsListener);
		findViewById(R.id.tts_previous).setOnClickListener(ttsListener);
		findViewById(R.id.tts_next).setOnClickListener(ttsListener);
		findViewById(R.id.tts_close).setOnClickListener(ttsListener);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.ppt_drawer_layout);

		// The handler comes from getInstance and is then given this activity as its reader;
		// onDestroy shuts it down.
		ttsHandler = TTSHandler.getInstance(this);
		ttsHandler.setReader(this);
		// Page counting runs in a separate WebView from this layout, with its own transparent
		// dialog; startBookPageCount starts it.
		mPageCountHandler = new PageCountHandler(this, (WebView) findViewById(R.id.page_count_webview),
				new TransparentDialog(this));
		setTtsControlPanelTheme(manager.getTheme(this));
		// The receiver matches actions equal to the package name and stays registered until
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mPresentationReceiver, new IntentFilter(getPackageName()));

		// Enhanced books start in the enhanced fragment; getEnhancedReaderFragment returns the
		// attached one or a new instance.
		if (manager.isEnhancedBook()) {
			replaceFragment(getEnhancedReaderFragment());
		} else {
			replaceWebviewFragment();
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is dropped before super.onDestroy; the speech handler is shut down only if
		// createView got as far as creating it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPresentationReceiver);
		if (ttsHandler != null) {
			ttsHandler.shutDownTTS();
		}
		super.onDestroy();
	}

	private void replaceFragment(Fragment fragment) {
		// Every reader view shares the webview_layout container, so each replace removes the
		// previous fragment; commit is asynchronous, so the new fragment is not yet attached when
		// this returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.webview_layout, fragment).commit();
	}

	public void replaceWebviewFragment() {
		mWebViewFragment = EPUBReaderFragment.createInstance(0);
		replaceFragment(mWebViewFragment);
	}

	public void replaceImageViewerFragment(boolean isSlides) {
		EnhancedBookImageViewer imageViewer = EnhancedBookImageViewer.createInstance(0);
		imageViewer.isPagerForSlides = isSlides;
		replaceFragment(imageViewer);
	}

	public void replaceVideoPlayerFragment() {
		replaceFragment(EnhancedVideoPlayer.createInstance(0));
	}

	public EPUBReaderFragment getEPUBReaderFragment() {
		return mWebViewFragment;
	}

	public EnhancedReaderFragment getEnhancedReaderFragment() {
		// Reuses the enhanced fragment already in the container; otherwise a new, unattached
		// instance is returned, which is what getSelectedEnhancedChapter then queries.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.webview_layout);
		if (current instanceof EnhancedReaderFragment) {
			return (EnhancedReaderFragment) current;
		}
		return EnhancedReaderFragment.createInstance(0);
	}

	public AdvNavPoint getSelectedEnhancedChapter() {
		return getEnhancedReaderFragment().getEnhancedBookList().getSelectedChapter();
	}

	public MediaPoint getEnhancedPlayerVideoMediaPoint() {
		return enhancedPlayerMediaPoint;
	}

	public String getEnhancedReaderAnchorLink() {
		return enhancedAnchorLink;
	}

	public void setEnhancedAnchorLink(String anchorLink) {
		enhancedAnchorLink = anchorLink;
	}

	/**
	 * Reloads the page fragment with the current reader mode and settings.
	 */
	public void init() {
		// Does nothing until replaceWebviewFragment has created the page fragment.
		if (mWebViewFragment != null) {
			mWebViewFragment.init();
		}
	}

	/**
	 * The next load returns to the current reading position.
	 */
	public void setLastConfiguration() {
		// A null progress value leaves percentage and isbookmark as they were, so the reload uses
		// the earlier target.
		String progress = lastProgressPercent();
		if (progress != null) {
			percentage = progress;
			isbookmark = true;
		}
	}

	/**
	 * The next load returns to the paragraph with this class.
	 */
	public void setLastParagraphConfig(String pTagClassName) {
		percentage = pTagClassName;
		isbookmark = true;
	}

	/**
	 * onConfigurationChanged prefers this paragraph class over the progress value;
	 * resetautoPageToNull clears it so a later rotation falls back to progress.
	 */
	public void getTagNameOnOrientation(String className) {
		autoPage = className;
	}

	public void resetautoPageToNull() {
		autoPage = null;
	}

	/**
	 * After a rotation the page is laid out again at the paragraph that was on screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the page WebView is reloaded; with the enhanced fragments shown nothing happens
		// here.
		if (mWebViewFragment != null && mWebViewFragment.mWebview != null) {
			if (autoPage != null) {
				setLastParagraphConfig(autoPage);
			} else {
				setLastConfiguration();
			}
			// The managed dialog is dropped so the next showDialog asks onCreateDialog again
			// rather than reusing the one from the old orientation.
			removeDialog(PAGE_DIALOG);
			// init reads the percentage and isbookmark set just above, which is why they are set
			// first.
			init();
		}
	}

	public void setReaderNavigation() {
		// Vertical reading mode maps to vertical navigation; every other mode maps to horizontal.
		manager.setReaderNavigation(manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL
				? ReaderConstants.NVIGATION_VERTICAL : ReaderConstants.NVIGATION_HORIZONTAL);
	}

	/**
	 * Vertical mode scrolls and flings through this activity; the paged modes turn pages with
	 * horizontal swipes.
	 */
	public void setGestureDetector() {
		if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL) {
			// The activity is its own listener, so taps reach the overrides at the end of the
			// class, such as onSingleTapConfirmed.
			detector = new GestureDetector(this, this);
			detector.setOnDoubleTapListener(this);
		} else {
			// HorizontalNavigation receives both gesture and double-tap events, so in paged modes
			// the activity's own tap overrides are not reached through this detector.
			HorizontalNavigation navigation = new HorizontalNavigation(this);
			detector = new GestureDetector(this, navigation);
			detector.setOnDoubleTapListener(navigation);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touched view is stored before dispatch; until setGestureDetector has run the method
		// returns false and the event goes on to the view.
		onTouchView = v;
		return detector != null && detector.onTouchEvent(event);
	}

	public void startBookPageCount() {
		mPageCountHandler.startBookPageCount();
	}

	public void onLoadPageFinished(String opfId, String bookId, float totalContentLength, float singleContentLength) {
		// Forwards the page-load measurements to the page fragment, which must exist.
		mWebViewFragment.onLoadPageFinished(opfId, bookId, totalContentLength, singleContentLength);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The existing mPageDialog is returned rather than built here, so it must be assigned
		// before showDialog(PAGE_DIALOG) runs.
		if (id == PAGE_DIALOG) {
			return mPageDialog;
		}
		return super.onCreateDialog(id);
	}

	public void updatePageDialogBackground(Integer theme) {
		if (mPageDialog != null) {
			mPageDialog.updateBackground(theme);
		}
	}

	/* ---------------- action bar and system bars ---------------- */

	public void hideSystemUI() {
		// The immersive flag keeps the bars hidden until the user swipes from an edge; the
		// listener from setSystemUIChangeListener then shows the action bar again.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		getActionBar().hide();
	}

	/**
	 * Lays the page out under the system bars, so showing or hiding them does not move it.
	 */
	public void initHideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void dissmissSystemUIForSwipe() {
		// The page dialog is closed first so it does not stay over the full-screen page.
		if (mPageDialog != null && mPageDialog.isShowing()) {
			mPageDialog.dismiss();
		}
		hideSystemUI();
	}

	/**
	 * The action bar follows the system bars when the user brings them back.
	 */
	public void setSystemUIChangeListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// A clear FULLSCREEN bit means the status bar is visible again, for example after
				// an edge swipe.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					getActionBar().show();
				} else {
					getActionBar().hide();
				}
			}
		});
	}

	public void hideActionBarWithActionMode() {
		getActionBar().hide();
		// Ends the text-selection menu that onWindowStartingActionMode stored on the fragment,
		// then the page dialog, so nothing stays above the hidden bar.
		if (mWebViewFragment != null && mWebViewFragment.myactioncallback != null) {
			mWebViewFragment.myactioncallback.finishActionMode();
		}
		if (mPageDialog != null && mPageDialog.isShowing()) {
			mPageDialog.dismiss();
		}
	}

	/**
	 * A tap on the page shows the action bar with the page dialog, or hides both.
	 */
	public void showOrHideActionBarWithActionMode() {
		// The action bar's visibility decides the direction: when it is showing everything is
		// hidden and the screen goes immersive; otherwise the layout is kept stable, the bar shown
		// and the page dialog opened.
		if (getActionBar().isShowing()) {
			hideActionBarWithActionMode();
			hideSystemUI();
		} else {
			initHideSystemUI();
			getActionBar().show();
			showDialog(PAGE_DIALOG);
		}
	}

	/**
	 * Text selection in the page uses the highlight and note menu.
	 */
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		// The caller's callback is swapped for a WebViewActionMode only while the page WebView has
		// focus; it is kept on the fragment so hideActionBarWithActionMode can finish it. Other
		// views get the callback they asked for.
		if (mWebViewFragment != null && mWebViewFragment.mWebview != null && mWebViewFragment.mWebview.hasFocus()) {
			mWebViewFragment.myactioncallback = new WebViewActionMode(this);
			return super.onWindowStartingActionMode(mWebViewFragment.myactioncallback);
		}
		return super.onWindowStartingActionMode(callback);
	}

	/* ---------------- menu ---------------- */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.reader_mainmenu_notebook) {
			// The page fragment is registered as the notebook's static selection listener before
			// the notebook starts; the intent carries the book id and chapter index.
			NotebookActivity.setEpubSelectionListener(mWebViewFragment);
			Intent intent = new Intent(this, NotebookActivity.class);
			intent.putExtra("bookid", mBookItem.getBookId());
			intent.putExtra(ReaderConstants.BUNDLE_CHAPTER_INDEX, getChapterIndex());
			startActivityWithAnimation(intent);
		} else if (id == R.id.reader_mainmenu_search) {
			new SearchDialog(this).show();
		} else if (id == R.id.reader_mainmenu_bookmark) {
			toggleBookmark();
		} else if (id == R.id.reader_mainmenu_settings) {
			View settingsView = LayoutInflater.from(this).inflate(R.layout.fonts, null);
			// The settings popup is anchored at the window's top right and pushed down by the
			// action bar's height, so it opens just below the bar.
			new EpubSettingsWindow(this, settingsView).showAtLocation(getWindow().getDecorView(),
					Gravity.TOP | Gravity.RIGHT, 0, getActionBar().getHeight());
		} else if (id == R.id.reader_mainmenu_play_pause) {
			// Speech mode is switched on and the panel shown before playback is toggled.
			ttsHandler.setttsModeEnabled(true);
			toggleControlPanel(true);
			ttsHandler.playPauseReading();
		} else if (id == R.id.reader_mainmenu_ppticon) {
			// The drawer is built on first use; later taps only resync its list with
			// syncRetailList before it opens from the end edge.
			if (mPresentationsDrawer == null) {
				mPresentationsDrawer = new PresentationsListDrawer(this, mDrawerLayout, mBookItem);
			} else {
				mPresentationsDrawer.syncRetailList();
			}
			mDrawerLayout.openDrawer(GravityCompat.END);
		} else if (id == R.id.reader_mainmenu_enhanced) {
			replaceFragment(getEnhancedReaderFragment());
		} else {
			return super.onOptionsItemSelected(item);
		}
		// Every handled id returns true; unknown ids go to the superclass.
		return true;
	}

	/**
	 * Bookmarks the page on screen, or removes its bookmark. Page keys are "Page n", as the page
	 * fragment checks them.
	 */
	private void toggleBookmark() {
		// With no current position from the page fragment nothing is toggled.
		String bookmarkPercent = getBookMarkPercent();
		if (bookmarkPercent == null) {
			return;
		}
		// The position is split at '@': for "a@12" the page key becomes "Page 12" and the stored
		// selection range becomes "a".
		String page = "Page " + bookmarkPercent.substring(bookmarkPercent.indexOf("@") + 1);
		if (mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked(page)) {
			mWebViewFragment.removeBookmark(page, null);
		} else {
			EpubSelectionItem item = new EpubSelectionItem();
			item.setSelectionType(3);
			item.setBookId(mBookItem.getBookId());
			item.setOpfId(mSpineItem.getIdref());
			item.setSelectionRange(bookmarkPercent.substring(0, bookmarkPercent.indexOf("@")));
			item.setSelectionDisplayText(page);
			if (manager.getTocItem() != null) {
				item.setSelectionDisplayTitle(manager.getTocItem().getTitle());
			}
			// The creation time is stored as milliseconds since the epoch, written as text.
			item.setSelectionCreationDate(String.valueOf(new Date().getTime()));
			item.setServerId(0);
			item.setStatus(1);
			// The id returned by addEpubSelection is written back onto the item before the
			// fragment receives it.
			item.setSelectionId(manager.addEpubSelection(item));
			mWebViewFragment.addNewBookmark(page, item);
		}
		// The options menu is rebuilt after either branch, so it is prepared again against the
		// changed bookmarks.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	public void startActivityWithAnimation(Intent intent) {
		startActivity(intent);
		// The transition is set right after startActivity so it applies to this launch.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void displayProgressDialog(boolean show) {
		// Created once, lazily, with the loading message; later calls reuse it to show or dismiss.
		if (mProgressDialog == null) {
			mProgressDialog = new TransparentDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading_progress_dialog));
		}
		if (show) {
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
		}
	}

	/* ---------------- text to speech ---------------- */

	/**
	 * The speech controls are hidden while a screen reader is on.
	 */
	public boolean checkAccessibility() {
		AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
		// A missing manager counts as off; both the service and touch exploration must be on.
		return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
	}

	public void toggleControlPanel(boolean show) {
		ttsControlPanel.setVisibility(show ? View.VISIBLE : View.GONE);
		toggleTtsIcons();
	}

	public void toggleTtsIcons() {
		// The icon shows the action a tap will take: pause while speaking, play otherwise.
		ttsPlayPause.setImageResource(ttsHandler.isTtsPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	public void setTtsControlPanelTheme(Integer theme) {
		// The switch unboxes the Integer, so theme must not be null; sepia and black get their
		// colours and any other value gets white.
		switch (theme) {
			case ReaderConstants.READER_THEME_SEPIA:
				ttsControlPanel.setBackgroundColor(getResources().getColor(R.color.reader_sepia_backgroud));
				break;
			case ReaderConstants.READER_THEME_BLACK:
				ttsControlPanel.setBackgroundColor(getResources().getColor(R.color.Black));
				break;
			default:
				ttsControlPanel.setBackgroundColor(getResources().getColor(R.color.White));
				break;
		}
	}

	/**
	 * Speech keeps the orientation it started in.
	 */
	public void lockOrientationChange() {
		// Locks to the orientation in effect now; anything that is not landscape locks to
		// portrait.
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void unlockOrientationChange() {
		// Unspecified hands orientation back to the system.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Clicks of the speech controls.
	 */
	@Override
	public void handleOnClick(View view) {
		int id = view.getId();
		if (id == R.id.tts_play_pause) {
			ttsHandler.playPauseReading();
		} else if (id == R.id.tts_next && ttsHandler.prevNextEnabled()) {
			ttsHandler.playNext();
		} else if (id == R.id.tts_previous && ttsHandler.prevNextEnabled()) {
			ttsHandler.playPrevious();
		} else if (id == R.id.tts_close) {
			ttsHandler.stopReading();
		}
	}

	/* ---------------- analytics ---------------- */

	public void createStatsReaderSettingsEvents(String eventName, String attributeName, String attributeValue,
			TouchScreen screen) {
		// Without an analytics manager no event is built. Otherwise the event gets screenName
		// "Reader", the caller's attribute, the common and touch-screen attributes, and is
		// recorded with the flag from addCommonAttribute.
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
					.withAttribute("screenName", "Reader").withAttribute(attributeName, attributeValue);
			boolean result = awsEvents.addCommonAttribute(event, true);
			awsEvents.addTouchScreenEvents(event, screen);
			awsEvents.awsRecordEvents(event, result);
		}
	}

	public void createStatsSettingsEvents(String eventName, View view) {
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
					.withAttribute("screenName", "Reader");
			// The gesture type is fixed to "Touch" and the gesture attributes get the literal text
			// "null".
			awsEvents.setgestureType("Touch");
			awsEvents.addGestureAttributes(event, "null");
			awsEvents.addDisplayAttributes(event, this);
			boolean result = awsEvents.addCommonAttribute(event, true);
			awsEvents.awsRecordEvents(event, result);
		}
	}

	/* ---------------- ReaderBase ---------------- */

	@Override
	public String getBookMarkPercent() {
		// This and the next three overrides forward to the page fragment.
		return mWebViewFragment.getBookMarkPercent();
	}

	@Override
	public String lastProgressPercent() {
		return mWebViewFragment.lastProgressPercent();
	}

	@Override
	public boolean onSwipeUp(View v) {
		return mWebViewFragment.onSwipeUp(v);
	}

	@Override
	public boolean onSwipeDown(View v) {
		return mWebViewFragment.onSwipeDown(v);
	}

	/**
	 * Vertical mode has no sideways paging.
	 */
	@Override
	public boolean onSwipeLeft(View v) {
		return false;
	}

	@Override
	public boolean onSwipeRight(View v) {
		return false;
	}

	@Override
	public boolean onScrolling(int distanceX, int distanceY) {
		return false;
	}

	@Override
	public void onLongclick(MotionEvent e) {
	}

	@Override
	public void ondoubletap() {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A confirmed single tap toggles the bars and page dialog and consumes the event.
		showOrHideActionBarWithActionMode();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
