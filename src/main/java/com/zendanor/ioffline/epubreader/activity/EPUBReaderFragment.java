/*
 * Hosts the book's reader WebView inside the EPUBReader activity and drives loading, paging,
 * bookmarks and reading analytics through the EPUBManager held by BookstoreClient. onCreateView
 * collects the shared services and preferences, then init builds the views, the settings window
 * and the page dialog, and loads the current spine item. Most chapter loads follow one sequence:
 * update the manager's opf id, TOC item and chapter index; set anchor flags on the CustomWebView;
 * clear its history and cache; tell EpubBookmarkUtil via onStartPageLoad; then decrypt the page
 * with a key chosen by book type and pass it to loadDataWithBaseURL. Page turns use short slide
 * animations plus a scrollTo call into the page script, and chapter changes use vertical slide
 * animations. The static lists read_pages and sections_tracked keep reading analytics from
 * repeating, and onStop saves the last read position to preferences and to a selection record.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.commons.view.web.BookmarkLoadListener;
import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.commons.view.web.WebViewActionMode;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.OfflineConfigItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.library.main.Library;
import com.zendanor.ioffline.library.main.LibraryFactory;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.awsccr5.AWSCCR5KinesisRecord;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the selection, bookmark-load and WebView-load callbacks so the activity and helpers
 * can route navigation through this fragment. Both onAttach and onCreateView cast the host to
 * EPUBReader, so this fragment only works inside that activity.
 */
public class EPUBReaderFragment extends Fragment implements EpubSelectionListener, BookmarkLoadListener, WebViewLoadListener {
	
	
	/**
	 * Found in initWebViewUI and destroyed and set to null in onDestroy. The lifecycle, paging and
	 * loading methods all dereference it, so they depend on the view having been created.
	 */
	public CustomWebView mWebview;
	/**
	 * The shared reader state: current page, chapter index, opf id, TOC item and reader mode.
	 * Every load path updates it before the page is fetched.
	 */
	private EPUBManager manager;
	public WebSettings webSettings;
	ImageView bookmarkImageView;
	EpubSelectionListener mEpubslectionListener;
	private OfflineConfigItem mConfigItem;
	private GoogleVersionPreferences mSharedPreferences;
	
	private final static int BOOK_MARK = 1;
	private final static int NOTES = 2;
	private final static int HIGHLIGHT = 3;
	public EpubBookmarkUtil mEpubBookmarkUtil;
	public HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	
	/**
	 * The single instance that createInstance hands out. It is kept in a static field, so later
	 * calls return the same fragment object.
	 */
	public static EPUBReaderFragment mFragment;
	private View mEpubReaderView;
	private BookItem mBookItem;
	private EPUBReader mEpubReader;
	private ServiceClient client;
	private Library mLibrary;
	private Controller mController;

	private Context mContext;
	
	private Security mSecurity;
	public RelativeLayout mWebviewLinearLayout;
	public TextView chap_number;
	public TextView mPageNoView;
	public static String note_deletedid = "";
	public static String highlight_deletedid = "";
	private EpubSettingsWindow mSettingsWindow;
	public static boolean isfromToc=false;
	
	
	public int height;
	public RelativeLayout before_swipe_up_bottom;
	public RelativeLayout before_swipe_up_top;
	public TextView chap_number_top;
	public ImageView next_arrow_top;
	public ImageView next_arrow;
	public TextView mTilteView;
	
	public String appWebViewTempUrl = null;
	SharedPreferences myReaderPreferences;
	private ImageView next, previous;
	Dialog dialog = null;
	Dialog gotoDialog=null;
	
	/**
	 * A transport created in init that wraps mWebview. The page-turn animations send their
	 * scrollTo script through it.
	 */
	public static WebView.WebViewTransport mWebViewTransport;
	
	public ActionMode mMode;
	public WebViewActionMode myactioncallback;
	boolean action_mode_flag=false;
	
	/**
	 * Despite its name this is a plain AccelerateInterpolator. It is used for the vertical
	 * chapter-change slides, while the field below is used for horizontal page turns.
	 */
	private AccelerateInterpolator mAccerAccelerateDecelerateInterpolator= new AccelerateInterpolator();
	private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator= new AccelerateDecelerateInterpolator();
	private static final String TAG=EPUBReaderFragment.class.getSimpleName();
	Handler mHandler=new Handler();
	
	// metrics recording variables
	public static ArrayList<String> sections_tracked = new ArrayList<String>();
	/**
	 * Spine indexes already reported in a content-view event. The first report for an index passes
	 * 1 as the last argument of some item_request events, and later reports pass 0. The list is
	 * reset in onCreateView, but sections_tracked above is not.
	 */
	public static ArrayList<Integer> read_pages ;
	public static AWSEvents awsEvents;
	AWSCCR5KinesisRecord awsccr5KinesisRecord;
	
	/**
	 * Creates the instance only on the first call. The page index is stored in the arguments only
	 * then, so later calls ignore the page argument and return the existing fragment.
	 */
	public static EPUBReaderFragment createInstance(int page) {

		if (mFragment == null) {
			mFragment = new EPUBReaderFragment();

			Bundle args = new Bundle();
			args.putInt("index", page);
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
		// this fragment, and the bookmark icon would not be updated.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is any activity other than EPUBReader.
		mEpubReader = (EPUBReader) activity;
		super.onAttach(activity);
	}

	/**
	 * Order matters here: manager, mBookItem, the preferences and the security module must exist
	 * before init, because init and the load it triggers read them. If init throws, the view is
	 * returned early, skipping the brightness setup, the highlight helper and the read-count
	 * update.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		mEpubReaderView = inflater.inflate(R.layout.webview_fragment, null);

		
		mContext = getActivity().getBaseContext();		
		
		mEpubReader = (EPUBReader)getActivity();
		mEpubReader.getActionBar().setTitle("");

		if(SDKBuildUtil.hasJellyBean()){
    		mEpubReader.getActionBar().setHomeButtonEnabled(true);
    		mEpubReader.getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
		
		
		awsEvents = awsEvents.getInstance(mContext);
		awsccr5KinesisRecord = awsccr5KinesisRecord.getInstance(mContext);
		// A new list for each view creation, so the first view of each chapter after reopening is
		// reported again with the first-view flag.
		read_pages = new ArrayList<Integer>();
		
		client = BookstoreClient.getInstance(mEpubReader);
		
		mController = DBControllerFactory.getDBController(2,mContext);
		
		manager = client.getEPUBManager();
		mBookItem = manager.getShelfItem();
		
		mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
		myReaderPreferences = mEpubReader.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
		mSecurity = SecurityProvider.getSecurityModule(mEpubReader, 0);
		
		try{
		 init();
		}catch(Exception e){
			
			return mEpubReaderView;
		}
		// Must follow init, because it reads mSettingsWindow, which init creates.
		getWindowBrightness();	
		
		mEpubReader.resetautoPageToNull();

		manager.setReaderInstance(mEpubReader);
		
		// One helper instance is assigned to both the activity's field and this fragment's field,
		// so both refer to the same object.
		mHighlightAndNotesHelper = mEpubReader.mHighlightAndNotesHelper = new HighlightAndNotesUIHelper(mEpubReader);
		
		mLibrary = LibraryFactory.getLibrary(mEpubReader);
		client.updateBookReadCount(mBookItem);
		return mEpubReaderView;
	}
	
	/**
	 * Reads the saved brightness setting and uses it as a key into the settings window's progress
	 * map. The mapped value becomes the window's screenBrightness. The stored setting must be a
	 * key of mProgressHashMap, or floatValue is called on null.
	 */
	private void getWindowBrightness() {
		
		final WindowManager.LayoutParams lp = mEpubReader.getWindow().getAttributes();
		lp.screenBrightness = mSettingsWindow.mProgressHashMap.get(GoogleVersionPreferences.getGoogleAppVersion(mEpubReader).getReaderBrightness()).floatValue();
		mEpubReader.getWindow().setAttributes(lp);
		
	}

	/**
	 * The order of steps matters. The views are found first, because later steps use mWebview,
	 * bookmarkImageView and mTilteView. webSettings is set before the load, because
	 * onLoadWebViewSetting writes the font size into it. The page dialog is created before the
	 * first page loads.
	 */
	void init() {
		 // The same re-fetch appears again further down. manager is normally already set by
		 // onCreateView.
		 if(manager== null)
		 {
			 manager = client.getEPUBManager();
		 }
		
		mEpubReader.setReaderNavigation();
		manager.setActivity(mEpubReader);
		manager.setBookintialized(true);
	
		setSystemUIChangeListener();
			
		initWebViewUI();
		
		// Initializing settings window
		
        View settingsView = LayoutInflater.from(getActivity()).inflate(R.layout.fonts, null);
                
        mSettingsWindow = new EpubSettingsWindow(mEpubReader, settingsView);
        
        mWebViewTransport =  mWebview.new WebViewTransport();
		mWebViewTransport.setWebView(mWebview);
        
       // API 19 and newer draw the WebView on a hardware layer, and older versions use a software
       // layer.
       if(android.os.Build.VERSION.SDK_INT >= 19)
		{
			mWebview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}
        else 
        {
        	mWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        
        
        if(manager== null)
		 {
			 manager = client.getEPUBManager();
		 }
        
        mEpubReader.setGestureDetector();
       
        setTitleandPageNoViewVisibility();
		
		mWebview.setOnTouchListener(mEpubReader);
		
		// Must be assigned before loadBookPage, because onLoadWebViewSetting writes to it.
		webSettings=mWebview.getSettings();
		
		createPageDialog();
		
		// Enhanced books skip loadBookPage, so they do not reset the current page or pass on a
		// pending bookmark percentage.
		if(manager.isEnhancedBook())
		loadBookPageForEnhancedReader();
		
		else
		loadBookPage();
		
		// Runs after the load has started, so the chapter analytics read the TOC item that the
		// load just set on the manager.
		contentViewEventForChapter();

	}
	
	/******************************************************************************************
	 * Method :  createPageDialog
	 * Description : This method is used to create the PageDialog.
	******************************************************************************************/
	private void createPageDialog() 
	{
		// Records whether a dialog already existed before it is replaced below. updateSeekBar is
		// called only when no dialog existed before.
		boolean dialogExistFlag=false;
		
		if(mEpubReader.mPageDialog != null )
		{
			dialogExistFlag=true;
		}
		
		// Reader mode 1 gets GoToDialog, and any other mode gets HorizontalGoToDialog. Either way,
		// the new dialog is registered with the page-count handler and set as its own show
		// listener.
		if(manager.getReaderMode() == 1)
		{
			mEpubReader.mPageDialog = new GoToDialog(mEpubReader);
			mEpubReader.mPageCountHandler.registerListener(mEpubReader.mPageDialog);
			mEpubReader.mPageDialog.setOnShowListener(mEpubReader.mPageDialog);
			
		}
		else
		{
		   mEpubReader.mPageDialog = new HorizontalGoToDialog(mEpubReader);
			mEpubReader.mPageCountHandler.registerListener(mEpubReader.mPageDialog);
			mEpubReader.mPageDialog.setOnShowListener(mEpubReader.mPageDialog);
			
		}
		
		if(!dialogExistFlag)
		{
			mEpubReader.mPageDialog.updateSeekBar();
		}
	
	}
	
	
	
	/**
	 * Looks up the reader views, creates the bookmark helper and applies the stored theme. It must
	 * run before anything that touches mWebview, bookmarkImageView or the chapter banners.
	 */
	private void initWebViewUI() {

		mWebviewLinearLayout = (RelativeLayout) mEpubReaderView.findViewById(R.id.webview_layout);
		mWebview = (CustomWebView) mEpubReaderView.findViewById(R.id.reader_webview);
		bookmarkImageView = (ImageView)mEpubReaderView.findViewById(R.id.bookmark_page);
		mTilteView = (TextView)mEpubReaderView.findViewById(R.id.epubreader_title);

		before_swipe_up_bottom = (RelativeLayout)mEpubReaderView.findViewById(R.id.chapter_view_main);
        before_swipe_up_top = (RelativeLayout)mEpubReaderView.findViewById(R.id.chapter_view_main_top);
        chap_number_top = (TextView)mEpubReaderView.findViewById(R.id.chapter_view_top);
        next_arrow_top = (ImageView)mEpubReaderView.findViewById(R.id.next_chap_view_top);
        
		mEpubBookmarkUtil = new EpubBookmarkUtil(mEpubReader);
		manager.setTheme(manager.getTheme(getActivity()),getActivity());
		
		mWebview.setSoundEffectsEnabled(true);
	}
	
	
	/**
	 * In reader mode 1 the title is hidden and the bookmark icon gets 60 px of top padding.
	 * Otherwise the title is shown when the shelf item has one, and hidden but still taking space
	 * when it does not.
	 */
	void setTitleandPageNoViewVisibility(){
		if(manager.getReaderMode() == 1)
		{
			mTilteView.setVisibility(View.GONE);
			
			bookmarkImageView.setPadding(0, 60, 0, 0);
		}
		
		else if(manager.getShelfItem().getBookTitle() != null){
			mTilteView.setVisibility(View.VISIBLE);
			String bookTitle = mBookItem.getBookTitle();
			// Replaces each occurrence of that numeric HTML character reference with a plain
			// apostrophe before display, because a TextView shows the reference literally.
			if (bookTitle.contains("&#8217;"))
    	    {
    	       String title=bookTitle.replaceAll("&#8217;", "'");
    	       mTilteView.setText(title);
    	    }
			else
			    mTilteView.setText(bookTitle);
		}
		else{
			mTilteView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public  void onDestroy(){
		// Releases the WebView's native resources before the fragment is destroyed. The field is
		// set to null afterwards.
		mWebview.destroy();
		mWebview=null;
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() 
	{
		
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void onPause()
	{
        // Calls the page script's checkTrigerStop while the WebView is still active. After
        // mWebview.onPause the script may no longer run.
        JavaScriptInterface.loadJavascript("javascript:checkTrigerStop()", mWebview);
		mWebview.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume(); 
		mWebview.onResume();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		// Saves progress once the fragment is no longer visible. Any exception is logged and
		// swallowed, so the stop still completes.
		try{
			updateLastReadPercentage();
			client.updateBookLastViewedDate(mBookItem);
		}catch(Exception e)
        {
			Log.e(TAG, "EXCEPTION------ : 387 "+e.getMessage());
         }
	}
	
	
	private void updateLastReadPercentage() 
	{
		String lastReadPage = lastProgressPercent();
		String percentage = "";
		SharedPreferences.Editor editor;
		editor = myReaderPreferences.edit();

		percentage = manager.getChapterindex() + "@" + mSharedPreferences.getEpubFontTypeSetting(mBookItem.getBookId())
						+ "@" + mSharedPreferences.getEpubFontSizeSetting(mBookItem.getBookId()) + "@" + lastReadPage;

		editor.putString(mBookItem.getBookId(), percentage);
		editor.putString("Reader_Setting", manager.getReaderMode() + "@" + mSharedPreferences.getEpubFontTypeSetting(mBookItem.getBookId())
							+ "@" + mSharedPreferences.getEpubFontSizeSetting(mBookItem.getBookId()) + "@");
		// commit writes synchronously, so the values are on disk before the database step runs.
		editor.commit();

		/****************************************************
		 * Insert or update the last read page into the DB */
		 
		EpubSelectionItem item = client.getEPUBManager().getLastSyncPage(manager.getShelfItem().getBookId());
		
		// Keeps one last-read record per book: it updates the existing record if there is one and
		// creates a new one otherwise.
		if (item != null) {
			updateLastReadSyncPage(item, lastReadPage, percentage);
		} else {
			createLastReadSyncPage(lastReadPage, percentage);
		}
	}
	
	/**
	 * Creates a selection record of type 4, the same type the update path writes. It has server id
	 * 0 and status 1, the range set to the last-read string and the display text set to the
	 * composed progress string. It requires mEpubReader.mSpineItem to be non-null for the opf id.
	 */
	private void createLastReadSyncPage(String selectionRange, String selectionDisplayText) {

		EPUBManager emanager = client.getEPUBManager();
		
		EpubSelectionItem item;
		item = new EpubSelectionItem();
		
		TOCItem currentTocItem = emanager.getTocItem();
		if(currentTocItem != null) {
			item.setSelectionDisplayTitle(currentTocItem.getTitle());
		}
		
		item.setSelectionType(4);
		item.setBookId(emanager.getShelfItem().getBookId());
		item.setOpfId(mEpubReader.mSpineItem.getIdref());
		item.setSelectionRange(selectionRange);
		item.setSelectionDisplayText(selectionDisplayText);
		item.setSelectionCreationDate(todaysDateString());
		item.setServerId(0);
		item.setStatus(1);
		emanager.addEpubSelection(item);

	}
	
	
	/**
	 * Rewrites the same fields as the create path and marks the record as not updated. The
	 * existing server id is left as it is.
	 */
	private void updateLastReadSyncPage(EpubSelectionItem selectionItem, String selectionRange, String selectionDisplayText) {

		EPUBManager emanager = client.getEPUBManager();

		TOCItem currentTocItem = emanager.getTocItem();
		if(currentTocItem != null) {
			selectionItem.setSelectionDisplayTitle(currentTocItem.getTitle());
		}
		
		selectionItem.setSelectionType(4);
		selectionItem.setBookId(emanager.getShelfItem().getBookId());
		selectionItem.setOpfId(mEpubReader.mSpineItem.getIdref());
		selectionItem.setSelectionRange(selectionRange);
		selectionItem.setSelectionDisplayText(selectionDisplayText);
		selectionItem.setSelectionCreationDate(todaysDateString());
		selectionItem.setUpdated(false);
		selectionItem.setStatus(1);
		emanager.updateEpubSelection(selectionItem);
	}
	
	
	/**
	 * Runs on the UI thread because it calls into the WebView. A deletion is ignored unless it
	 * belongs to the chapter currently loaded. Type 1 removes the highlight span with id "dt" plus
	 * the selection id, type 2 removes the note span with that id, and type 3 removes the bookmark
	 * and refreshes the menu.
	 */
	public void onDelete(final EpubSelectionItem atItem,final int selectionType, final String opfID) {
		
		mEpubReader.runOnUiThread(new Runnable(){

			public void run() {
				if (!opfID.equals(manager.getOpfId())) {
					return;
				}
				switch(selectionType){
					case 1: 
						loadJavaScript("Hilite.removeHighlight('dt"+atItem.getSelectionId()+"');",mWebview);
						HighlightsFragment.refreshHighlightList();
					break;
					case 2: loadJavaScript("Hilite.removeNote('dt"+atItem.getSelectionId()+"');",mWebview);
					NotesFragment.refreshNoteList();
					break;
					case 3: 
						if(atItem!=null){
							mEpubBookmarkUtil.removeBookmark(atItem);
							ActivityCompat.invalidateOptionsMenu(mEpubReader);
						
						};
					break;
					}
			}

		});
	}
	
	public WebViewActionMode getWebViewActionMode(){
		return myactioncallback;
	}

	public String lastProgressPercent() {
		return mEpubBookmarkUtil.lastProgressPercent();
	}
	
	/**
	 * Returns null until init has created the bookmark helper. onPrepareOptionsMenu returns early
	 * on null.
	 */
	public String getBookMarkPercent(){
		if(mEpubBookmarkUtil!=null)
		return mEpubBookmarkUtil.getBookMarkPercent();
		else
			return null;
	}

	public void onStartPageLoad(String opfId, String bookId) {
		mEpubBookmarkUtil.onStartPageLoad(opfId,bookId);
	}

	public void onLoadPageFinished(String opfId, String bookId, float left,	float top) {
		mEpubBookmarkUtil.onLoadPageFinished(opfId,bookId, left, top);
		
	}

	@Override
	public void addNewBookmark(String bookmarkText, EpubSelectionItem epubBookmark) {
		mEpubBookmarkUtil.addNewBookmark(bookmarkText, epubBookmark);
		
	}

	/**
	 * Invalidating the menu makes onPrepareOptionsMenu run again, so the bookmark icon matches the
	 * new state.
	 */
	@Override
	public void removeBookmark(String bookmarkText, EpubSelectionItem epubBookmark) {
		mEpubBookmarkUtil.removeBookmark(bookmarkText, epubBookmark);
		ActivityCompat.invalidateOptionsMenu(mEpubReader);
		
	}
	
	@Override
	public void removeBookmark(EpubSelectionItem epubBookmark) {
		mEpubBookmarkUtil.removeBookmark(epubBookmark);
		ActivityCompat.invalidateOptionsMenu(mEpubReader);
		
	}
    
    private void setSystemUIChangeListener()
    {
    	mEpubReader.setSystemUIChangeListener();
  
    }
    
  
	/**
	 * Sends a script to the page's JavaScript through the shared JavaScriptInterface helper.
	 */
	private static void loadJavaScript(String script, WebView view) {
		JavaScriptInterface.loadJavascript(script,view);
	}
	CustomWebView getWebview(){
		return mWebview;
		
	}
	
	 /**
	  * Sets the chapter index from the current spine item, resets to page 0 and clears the
	  * pending-bookmark flag before loading. The target spine item itself is resolved inside
	  * loadChapterToWebviewFromTOC. Exceptions are only printed.
	  */
	 @Override
	public void onNavigateTOC(TOCItem tocItem){
		try {
			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
            manager.setCurrentpage(0);
            mEpubReader.isbookmark = false;
            loadChapterToWebviewFromTOC(tocItem);
                
       } catch (Exception e) {

            e.printStackTrace();

        }
	}

	
		
	/**
	 * Starts the chapter at page 0. A bookmark jump flagged on the activity is moved to the
	 * WebView, with its percentage or "" when it has none. The activity flag is cleared, so the
	 * jump applies only once.
	 */
	public void loadBookPage() {
		
		manager.setCurrentpage(0);
		if(mEpubReader.isbookmark ){
			mWebview.isbookmark = true;
			mEpubReader.isbookmark = false;
			
			if (mEpubReader.percentage == null) {
				mWebview.percentage = "";
			} else {
				mWebview.percentage =  (mEpubReader.percentage);
		    }
			
	    }
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();	
		
	}
	
	public void loadBookPageForEnhancedReader() {
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();	
	}
	
	/**
	 * Picks the decryption key by book type. Account id "0" uses the activity's key_string and
	 * iv_string. Retail user books decrypt their stored encrypted key. Other books for which
	 * isCPBook is false use a key from generateRandomUUIDForBookContent. A book matching none of
	 * these loads nothing. The chapter URL itself is the base URL.
	 */
	private void loadChapterBasedOnBookType(String url){
		
		if(mBookItem.getAccountId().equals(Integer.toString(0)))
		{
			final String data = DecryptionTool.decryptEpubBookPage(url, mEpubReader.key_string,mEpubReader.iv_string,mEpubReader);
			mWebview.loadDataWithBaseURL(url,data,"application/xhtml+xml","utf-8", null);
		}else if(Utility.isRetailUserBook(mBookItem))													
        {																										
           String decryptedKey = mSecurity.decryptRandomKey(mBookItem.getEncKey());
           final String data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,mEpubReader,decryptedKey);																	
           mWebview.loadDataWithBaseURL(url,data,"application/xhtml+xml","utf-8", null);
            																									
         }else if(!Utility.isRetailUserBook(mBookItem) && !Utility.isCPBook(mBookItem))
        {																
            String randomKey = mSecurity.generateRandomUUIDForBookContent(mBookItem);									
            final String data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,mEpubReader,randomKey);												
            mWebview.loadDataWithBaseURL(url,data,"application/xhtml+xml","utf-8", "");										
        }
	}

	/**
	 * Loads a chapter chosen from the table of contents. First it records analytics: a level 0
	 * item gives an item_request event, and any other level gives an item_investigation event for
	 * its anchor. Then it resolves the spine item, updates the manager, computes the directory
	 * base URL, sets the anchor state, decrypts the page and loads it. A NullPointerException is
	 * reported to the user as a corrupted book.
	 */
	public void loadChapterToWebviewFromTOC(TOCItem tocItem) {

		mBookItem = manager.getShelfItem();
		mEpubReader.hideActionBarWithActionMode();
		bookmarkImageView.setVisibility(View.INVISIBLE);
		try {

			Logger.FlURRY_INFO("ChapterOpenEvent", "Reading chapter :: " + tocItem.getTitle());

			String chapterUrl = manager.getFileSystemURL(tocItem);
			// Level 0 entries are whole chapters. The last argument is 1 the first time this spine
			// index is seen since the view was created, and 0 after that. Events are sent only for
			// book types 13 and 16.
			if(tocItem != null && tocItem.getLevel() == 0 )
			{
				if(!read_pages.contains(mEpubReader.mSpineItem.getIndex()))
				{   
					read_pages.add(mEpubReader.mSpineItem.getIndex()) ;
					if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
					{
						try 
						{
						ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_request",
						tocItem.getTitle().toString().trim(),tocItem.getTitle().toString().trim(),"", chapterUrl,"" ,1));
						}
						catch(Exception e)
						{
						Log.d("AWS exception", "loadChapterToWebviewFromTOC1" +e.getMessage());
						}
					}
				}
				else
				{
					if ((awsccr5KinesisRecord != null) && ((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
					{
						try 
						{
						ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_request", 
						tocItem.getTitle().toString().trim(), tocItem.getTitle().trim().toString(),"", chapterUrl,"" ,0));
						 }
						 catch(Exception e)
						 {
						 Log.d("AWS exception", "loadChapterToWebviewFromTOC2" +e.getMessage());
						 }
					}
				}
			}
	
			else
				{
				chapter_title = getChapterTitle(tocItem);
				Log.v("title in Fragment", "chapter_title is:"+chapter_title);
				
				
				String anchor = "";
				// For an href such as ch2.xhtml#sec3 the anchor is "sec3". An href without #
				// leaves the anchor as "".
				String hrefs[] = tocItem.getCompleteHref().split("#");
				if (hrefs.length >= 2)
				{
					anchor = hrefs[1];
				}
				String lastArrayValue = null;
				if (sections_tracked.size() > 0)
				{
					lastArrayValue = sections_tracked.get(sections_tracked.size()-1);
				}
				
				
				
				// An anchor is recorded only when the list is empty or the anchor differs from the
				// last tracked entry. With [a, b] tracked, anchor b is skipped and anchor a is
				// recorded again. Both branches below send the same item_investigation event with
				// flag 0, and the first one also marks the spine index as read.
				if(sections_tracked.size() == 0 || (lastArrayValue != null && ( ( lastArrayValue.equals(anchor)) == false))) 
				{
					sections_tracked.add(anchor);
					if(!read_pages.contains(mEpubReader.mSpineItem.getIndex()))
					{   
						read_pages.add(mEpubReader.mSpineItem.getIndex()) ;
						if ((awsccr5KinesisRecord != null)  && ((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
						{
							try 
							{
	    					ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent( mBookItem,"contentView","item_investigation",
							chapter_title.trim().toString(),tocItem.getTitle().trim().toString(), "",chapterUrl,"" ,0));
							} 
							catch (Exception e)
							{
							Log.d("AWS exception", "loadChapterToWebviewFromTOC3"+e.getMessage());
							}
						}
				    }
	    			else
					{
		    			if ((awsccr5KinesisRecord != null)  && ((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
						{
							try 
							{
							ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent( mBookItem,"contentView","item_investigation",
							chapter_title.trim().toString(),tocItem.getTitle().trim().toString(), "",chapterUrl,"" ,0));
							} 
							catch (Exception e) 
							{
							Log.d("AWS exception", "loadChapterToWebviewFromTOC4"+e.getMessage());
							}
		    			}
					}
				}
	    			
		      }
			
			
			// The spine item must be resolved from the TOC entry before the manager's opf id, TOC
			// item and chapter index are updated from it.
			mEpubReader.mSpineItem = manager.getSpineItemFromToc(tocItem);
			manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			manager.setTocItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			mWebview.isprevious = false;

			// Cuts the file name off the chapter URL. For example, .../OEBPS/text/ch2.xhtml gives
			// .../OEBPS/text/, with the slash added back by the check below, because substring
			// drops it.
			int lastIndex = chapterUrl.lastIndexOf("/");

	        String baseURL = chapterUrl.substring(0,lastIndex);
	        
	        if(!baseURL.endsWith("/"))
		        baseURL += "/";
	        
	        // Search loads leave the anchor state alone. Otherwise the anchor tag keeps its
	        // leading #, for example "#sec3", and the WebView uses it after loading.
	        if(!mWebview.isSearch)
	        {
	        	if (chapterUrl.contains("#")) {
					int nindex = chapterUrl.lastIndexOf("#");
					mWebview.isanchorLink = true;
					mWebview.anchortag = chapterUrl.substring(nindex);
					
				}else
				{
					mWebview.isanchorLink = false;
					
				}
				
			}
			// Clears the history and cache before loading new decrypted data, so the previous
			// chapter is not reused.
			mWebview.clearHistory();
			mWebview.clearCache(true);

			onStartPageLoad(mEpubReader.mSpineItem.getIdref(), mBookItem.getBookId());
			
			// Only this account-"0" path uses the directory as the base URL. The other two pass
			// the full chapter URL.
			if(mBookItem.getAccountId().equals(Integer.toString(0)))
			{
				final String data = DecryptionTool.decryptEpubBookPage(chapterUrl,mEpubReader.key_string,mEpubReader.iv_string,mEpubReader);
				mWebview.loadDataWithBaseURL(baseURL, data, "application/xhtml+xml","utf-8", "");
			}else if(Utility.isRetailUserBook(mBookItem))													
			{																										
				String decryptedKey = mSecurity.decryptRandomKey(mBookItem.getEncKey());
				final String data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(chapterUrl,mEpubReader,decryptedKey);																	
				mWebview.loadDataWithBaseURL(chapterUrl,data,"application/xhtml+xml","utf-8", "");
																												
			}else if(!Utility.isRetailUserBook(mBookItem) && !Utility.isCPBook(mBookItem))
			{																
				String randomKey = mSecurity.generateRandomUUIDForBookContent(mBookItem);									
				final String data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(chapterUrl,mEpubReader,randomKey);												
				mWebview.loadDataWithBaseURL(chapterUrl,data,"application/xhtml+xml","utf-8", "");										
			}

		} catch (NullPointerException e) {
			
			
			// A NullPointerException anywhere in the load is reported to the user as a corrupted
			// book. Other exceptions are only logged.
			mEpubReader.showAlert("Error", getString(R.string.book_currupted));
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :NullPointerException 727 "+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :730 "+e.getMessage());
		}
	}

	/**
	 * Resets to page 0 and reloads from mEpubReader.mSpineItem, which callers such as
	 * goNextChapter set before calling. The spine item comes from that field, not from the
	 * argument.
	 */
	public void loadBookPage(Itemref itemref) {
		manager.setCurrentpage(0);
			onLoadWebViewSetting();
			onLoadWebViewForSpineNavigation();
		
	}
	
	/**
	 * Marks the load as a search, so onLoadWebViewForSpineNavigation leaves the anchor flags
	 * unchanged and the WebView can look for the word. The current page is not reset here.
	 */
	public void loadBookPage(String search_word)
	{
			onLoadWebViewSetting();
			mWebview.isSearch = true;
			mWebview.search_word = search_word;
			onLoadWebViewForSpineNavigation();
		
		
	}
	
	/**
	 * Tells the WebView to move to the given page once the chapter has loaded.
	 */
	public void loadBookPage(int pagetonavigate) 
	{
			onLoadWebViewSetting();
			mWebview.pagenavigation = true;
			mWebview.pagetonavigate = pagetonavigate;
			onLoadWebViewForSpineNavigation();
		
	}
	
	
	
	/**
	 * Progress is the bottom edge of the view as a percentage of the scaled content height. With
	 * content 2000 px, scrollY 1400 and height 600, the bottom is 2000, so progress is 100 and the
	 * next-chapter banner appears. With scrollY 800, progress is 70, so the view flings down
	 * instead. Returns true to consume the gesture.
	 */
	public boolean onSwipeUp(View v)
	{

	       float webViewContentHeight = (float) Math.floor(mWebview.getContentHeight() * mWebview.getScale());
	       float webviewBottomDistance = (float) Math.floor((mWebview.getScrollY() + mWebview.getHeight()));
	       float readerProgress = (float) (webviewBottomDistance * 100 / webViewContentHeight);
	       
	       createContentScrollAnalyticsEvent(readerProgress);
	      // The second test catches a bottom edge at or past the content height when the
	      // percentage rounds just below 99.5.
	      if(readerProgress >= 99.5 || (mWebview.getScrollY() + mWebview.getHeight()) >= webViewContentHeight)
	      {
	    	  nextChapter();
	      }
	      
	      else
	      {
	    	  contentViewEventForSection();
	    	  before_swipe_up_bottom.setVisibility(View.GONE);
	    	  before_swipe_up_top.setVisibility(View.GONE);
	    	  mEpubReader.dissmissSystemUIForSwipe();
	    	  // Flings by the velocity the activity's gesture detector stored in yv. The downward
	    	  // swipe uses the negative of the same value.
	    	  mWebview.flingScroll(0, mEpubReader.yv);
	    	  ActivityCompat.invalidateOptionsMenu(mEpubReader);
	      }
	      
	      return true;

	 }
	 public boolean onSwipeDown(View v)
	 {
		 
		 	float webViewContentHeight = (float) Math.floor(mWebview.getContentHeight() * mWebview.getScale());
		    float webviewBottomDistance = (float) Math.floor((mWebview.getScrollY() + mWebview.getHeight()));
		    float readerProgress = (float) (webviewBottomDistance * 100 / webViewContentHeight);    
		    createContentScrollAnalyticsEvent(readerProgress);
		      
	      // Only a scroll position at the very top offers the previous chapter. Anywhere else the
	      // swipe just scrolls back up.
	      if(mWebview.getScrollY() <= 0)
	      {
	    	  previousChapter();
	      }
	      else
      	  {
	    	    contentViewEventForSection();
	    	  
	    	  	before_swipe_up_bottom.setVisibility(View.GONE);
	    	  	before_swipe_up_top.setVisibility(View.GONE);
	    	  
	    	  	mEpubReader.dissmissSystemUIForSwipe();
	    	  
	    	  	mWebview.flingScroll(0, -mEpubReader.yv);
	    	  
	    	  	ActivityCompat.invalidateOptionsMenu(mEpubReader);
      	  }

	      return true;

	 }
	 
	 /**
	  * At spine index 0 it only shows a toast. Otherwise it shows the top banner, and tapping the
	  * banner hides it and runs webViewAnimationDown, which loads the previous chapter. With a
	  * null spine item the banner branch runs.
	  */
	 private void previousChapter(){
		 
		 if (mEpubReader.mSpineItem != null
					&& (mEpubReader.mSpineItem.getIndex() - 1) < 0) {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
	        else 
	        {
	        	before_swipe_up_top.setVisibility(View.VISIBLE);

	        	before_swipe_up_top.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							before_swipe_up_top.setVisibility(View.GONE);
		            	    webViewAnimationDown();

						}
		      		});
	        	
	        }	
	 }
	 
	 /**
	  * The banner appears only when another spine item follows. With 10 items, index 8 passes the
	  * test (9 <= 9) and index 9 shows the toast. Each call replaces the banner's click listener,
	  * and a tap starts webViewAnimationUp.
	  */
	 private void nextChapter(){
		 
		 	if(mEpubReader.mSpineItem.getIndex() + 1 <=   manager.getSpineList().size()-1 )
		 	{
	        	  before_swipe_up_bottom.setVisibility(View.VISIBLE);
	 		    	
      			before_swipe_up_bottom.setVisibility(View.VISIBLE);
      			before_swipe_up_bottom.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			before_swipe_up_bottom.setVisibility(View.GONE);
	            	    webViewAnimationUp();
	            	 }
      			});	
		    }
		 	
		 	else
		 	{
		 		Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter), Toast.LENGTH_LONG);
		 		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		 		toast.show();
		 	}
		        
	  }

	
 	/**
 	 * Moves back one page within the chapter. At page 0 it opens the previous chapter if one
 	 * exists, and otherwise shows a toast. A negative current page matches neither branch and does
 	 * nothing.
 	 */
 	public void previousPage() 
 	{
		int currentPage = manager.getCurrentpage();
		
		if (currentPage > 0) 
		{
			currentPage--;
			manager.setCurrentpage(currentPage);
			
			mEpubReader.dissmissSystemUIForSwipe();
			
			// API levels above 13, except 16, get the slide animation. The others scroll directly
			// through the page script and refresh the menu.
			if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT !=16) 
			{
				webViewAnimationLeft();

			} else
			{
				loadJavaScript("scrollTo("+manager.getCurrentpage()+","+mWebview.getWidth()+")", mWebview);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}

		} else if (currentPage == 0) 
		{

			if (manager.getChapterindex() - 1 >= 0) 
			{
				goPreviousChapter();
			} 
			else 
			{
				
				Toast toast = Toast.makeText(mEpubReader, getString(R.string.no_more_chapter), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				
			}

		}

	}
 	/**
 	 * Two 25 ms animators run in sequence: the end of the move-out starts the move-in. When the
 	 * move-in starts, scrollTo is sent with the already-decremented page and the measured width,
 	 * so the new page is in place while the view slides back.
 	 */
 	public void webViewAnimationLeft() 
	{
		ObjectAnimator moveOut = ObjectAnimator.ofFloat(mWebview, "-translationX", 0,
				mWebview.getMeasuredWidth());
		moveOut.setDuration(25);

		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "-translationX",
				-mWebview.getMeasuredWidth(), 0);
		moverIn.setDuration(25);
		 moveOut.setInterpolator(mAccelerateDecelerateInterpolator);
		 moverIn.setInterpolator(mAccelerateDecelerateInterpolator);

		moveOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				moverIn.start();
				super.onAnimationEnd(animation);
			}

		});

		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
			
				 mEpubReader.runOnUiThread(new Runnable() {
					    @Override
						public void run() {
				
	    							
					// Uses the transport's WebView and the measured width, while the non-animated
					// path uses getWidth. The page's scrollTo takes the page number and the page
					// width.
					mWebViewTransport.getWebView().loadUrl("javascript:scrollTo(" + manager.getCurrentpage()+ "," + mWebview.getMeasuredWidth() + ")");
					contentViewEventForSection();
					ActivityCompat.invalidateOptionsMenu(mEpubReader);
				}});
			
				 super.onAnimationStart(animation);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});

		moveOut.start();
		
	}

	/**
	 * Slides the WebView down over 400 ms and then brings it in from above. The previous chapter
	 * is loaded when the move-in starts, and ispagedown is set at the same point.
	 */
	public void webViewAnimationDown() {
		ObjectAnimator moveOut = ObjectAnimator.ofFloat(mWebview, "translationY", 0,
				mWebview.getMeasuredHeight());
		 moveOut.setDuration(400);
		 moveOut.setInterpolator(mAccerAccelerateDecelerateInterpolator);

		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationY", -mWebview.getMeasuredHeight(), 0);
		moverIn.setDuration(400);
		moverIn.setInterpolator(mAccerAccelerateDecelerateInterpolator);

		moveOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {

				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				moverIn.start();
				mWebview.setVisibility(View.INVISIBLE);
				 
				super.onAnimationEnd(animation);
			}

		});

		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				goPreviousChapter();
				ispagedown=true;
				
				mEpubReader.runOnUiThread(new Runnable() {
				    @Override
					public void run() {
				
					ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}});
		
				
				super.onAnimationStart(animation);
			}
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
			}
		});
		
		moveOut.start();
	
	}
	
	/**
	 * Slides the WebView up over 400 ms and hides it. Then it loads the next chapter and slides
	 * the view in from below over 700 ms, making it visible again at the end. If goNextChapter
	 * throws, the move-in never starts and the exception is only printed.
	 */
	public void webViewAnimationUp() 
	{
		ObjectAnimator moveOut = ObjectAnimator.ofFloat(mWebview, "translationY", 0, -mWebview.getMeasuredHeight());
		moveOut.setDuration(400);
		moveOut.setInterpolator(mAccerAccelerateDecelerateInterpolator);

		final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationY", mWebview.getMeasuredHeight(), 0);
		moverIn.setDuration(700);
		moverIn.setInterpolator(mAccerAccelerateDecelerateInterpolator);

		moveOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) 
			{

				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) 
			{

				mWebview.setVisibility(View.INVISIBLE);
				
				try {
					goNextChapter();
					moverIn.start();
				
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}

		});

		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) 
			{
				super.onAnimationStart(animation);
			}
	        @Override
			public void onAnimationEnd(Animator animation) {

				mWebview.setVisibility(View.VISIBLE);
				
				mEpubReader.runOnUiThread(new Runnable() {
				    @Override
					public void run() {
				
					ActivityCompat.invalidateOptionsMenu(mEpubReader);
				}});
				
				super.onAnimationEnd(animation);
			}
		});
		moveOut.start();
		
	}
	
	/**
	 * Uses the same animators as webViewAnimationLeft. The only difference is that nextPage has
	 * already incremented the current page, so scrollTo lands on the following page.
	 */
	public void webViewAnimationRight() 
	{    
		
			
		
			ObjectAnimator moveOut = ObjectAnimator.ofFloat(mWebview, "-translationX", 0,
				mWebview.getMeasuredWidth());
			moveOut.setDuration(25);

			final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "-translationX",
				-mWebview.getMeasuredWidth(), 0);
			moverIn.setDuration(25);
			moveOut.setInterpolator(mAccelerateDecelerateInterpolator);
            moverIn.setInterpolator(mAccelerateDecelerateInterpolator);
		

			moveOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {

				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				moverIn.start();
				super.onAnimationEnd(animation);
			}

		});

		moverIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				
				 mEpubReader.runOnUiThread(new Runnable() {
					    @Override
						public void run() {
					
					mWebViewTransport.getWebView().loadUrl("javascript:scrollTo(" + manager.getCurrentpage()+ "," + mWebview.getMeasuredWidth() + ")");
					contentViewEventForSection();
					
					ActivityCompat.invalidateOptionsMenu(mEpubReader);
				}});
			
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		moveOut.start();
	
	}

	/**
	 * Stops text-to-speech before switching chapters. A null next spine item means there is no
	 * further chapter, and nothing else happens. The analytics event is sent before the load, and
	 * the chapter event after it.
	 */
	public void goNextChapter() {
		mEpubReader.ttsHandler.stopReading();
		mWebview.isprevious = false;
		
		mEpubReader.mSpineItem = manager.getNextChapter();
		if(mEpubReader.mSpineItem != null)
		{
			createContentViewAnalyticsEvent();
		
			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			loadBookPage(mEpubReader.mSpineItem);
		
			contentViewEventForChapter();
		
		}
	}
	
	/**
	 * Asks the manager to scroll to the end, so the previous chapter opens on its last page.
	 * isprevious tells the WebView the direction of the move.
	 */
	public void goPreviousChapter() {
		mEpubReader.ttsHandler.stopReading();
        manager.shouldScrollToEnd(true);
		mWebview.isprevious = true;
		mEpubReader.mSpineItem = manager.getPreviousChapter();
		mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
		loadBookPage(mEpubReader.mSpineItem);
		 
		 contentViewEventForChapter();
	}
	
	/**
	 * Advances within the chapter while the page is below the count minus one. With 5 pages, page
	 * 3 becomes 4, and page 4 moves to the next chapter or shows a toast when the spine has no
	 * further item. Exceptions from the chapter step are only printed.
	 */
	public void nextPage() {
		int currentPage = manager.getCurrentpage();
		if (currentPage < (manager.getChapterPageCount() - 1))  {
			currentPage++;
			manager.setCurrentpage(currentPage);
			
			mEpubReader.dissmissSystemUIForSwipe();
			if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT !=16) 
			{
				webViewAnimationRight();

			} else
			{
				loadJavaScript("scrollTo("+manager.getCurrentpage()+","+mWebview.getWidth()+")", mWebview);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}

		} else {
		try {	

			if (mEpubReader.mSpineItem.getIndex() + 1 <= manager.getSpineListSize()-1) {
				goNextChapter();
			} else {
				Toast toast = Toast.makeText(mEpubReader, getString(R.string.no_more_chapter), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
		}  catch(Exception e1)
		{
				e1.printStackTrace();
		
		}
		}

	}
	
	
	

	/**
	 * Returns milliseconds since the epoch as a decimal string, not a formatted date. The
	 * selection records use it as their creation date.
	 */
	private String todaysDateString() {
		String time=new Date().getTime()+"";
		return time;
	}

	/**
	 * Reads the keys selectionType, opfId, classId and selectionPercentage from the map, and
	 * parseInt throws if selectionType is missing or not a number. Types 1 and 2 jump to the
	 * highlight or note span. Type 3 sets the bookmark percentage and the bookmark flag, which
	 * loadBookPage then uses. An unknown opf id leaves the spine item null, so nothing loads,
	 * though the bookmark image is still hidden.
	 */
	public void onNavigate(HashMap<String, String> values) {
		int type = Integer.parseInt(values.get("selectionType"));
		String opfId = values.get("opfId");
		String spanId = values.get("classId");
		String Text = values.get("selectionText");
		
		mEpubReader.mSpineItem = manager.getSpineItemFromOpfId(opfId);
			
		// Hides the action bar only when it is showing.
		if(mEpubReader.getActionBar().isShowing()){
			mEpubReader.hideActionBarWithActionMode();
		}
		
		bookmarkImageView.setVisibility(View.INVISIBLE);
		
		switch (type) {
		case 1:
			if (mEpubReader.mSpineItem != null) {
				
				mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
				
				mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
				manager.setOpfId(opfId);
			
				onStartPageLoad(opfId, mBookItem.getBookId());
				//navigate to that span tag Dynamically
				onLoadWebviewWithNBHNavigation(spanId);
			}
			break;

		
		case 3 :
			mEpubReader.percentage = values.get("selectionPercentage");
			mEpubReader.isbookmark = true;
			
			if (mEpubReader.mSpineItem != null) {
				
				mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
				
				mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
				manager.setOpfId(opfId);
				loadBookPage();
				}
			break;
			
		case 2:
			if (mEpubReader.mSpineItem != null) {
				mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
				mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
				manager.setOpfId(opfId);
				
				onStartPageLoad(opfId, mBookItem.getBookId());
				//navigate to that span tag Dynamically
				onLoadWebviewWithNBHNavigation(spanId);
				}
			break;
		
		}
	}

	/**
	 * The main chapter load path, used by the page, search and spine-navigation calls. It reads
	 * the current spine item from the activity.
	 */
	@Override
	public void onLoadWebViewForSpineNavigation()
	{
		mEpubReader.hideActionBarWithActionMode();
		bookmarkImageView.setVisibility(View.INVISIBLE);
		try {

			final String opfId = mEpubReader.mSpineItem.getIdref();
			String chapterUrl = manager.getCompleteChapterUrl(mEpubReader.mSpineItem);

			if(manager.isEnhancedBook())
			{
				// An enhanced-reader anchor is appended to the chapter URL and then cleared on the
				// activity, so it is used for one load only.
				String anchorString = mEpubReader.getEnhancedReaderAnchorLink();
				if(anchorString != null) 
				{
					chapterUrl += anchorString;
					mEpubReader.setEnhancedAnchorLink(null);
				}
			}
			
			manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			manager.setTocItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			
			if(chapterUrl != null)
			{
		       if(!mWebview.isSearch)
		        {
		        	if (chapterUrl.contains("#")) {
						int nindex = chapterUrl.lastIndexOf("#");
						mWebview.isanchorLink = true;
						mWebview.anchortag = chapterUrl.substring(nindex);
						
					}else
					{
						mWebview.isanchorLink = false;
						
					}
					
				}
			}
			
			mWebview.clearHistory();
			mWebview.clearCache(true);

			onStartPageLoad(opfId, mBookItem.getBookId());
		
			// The key used for decryption depends on the book type, as chosen in
			// loadChapterBasedOnBookType.
			loadChapterBasedOnBookType(chapterUrl);
			

		}catch (NullPointerException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :NullPointerException 1362 "+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :1365 "+e.getMessage());
		}
	}
	
	/**
	 * Loads the current spine item with an anchor appended to its URL. For an anchor such as
	 * "#fig2", the anchor tag becomes "#fig2". An anchor without # leaves isanchorLink false.
	 */
	@Override
	public void onLoadWebviewWithAnchorLink(String anchor)
	{
        bookmarkImageView.setVisibility(View.INVISIBLE);
        try {
        	
        	Logger.FlURRY_INFO("ChapterOpenEvent", "Reading chapter :: " + mEpubReader.mSpineItem.getIdref());
            final String opfId = mEpubReader.mSpineItem.getIdref();
            
            String chapterUrl = manager.getCompleteChapterUrl(mEpubReader.mSpineItem); 
            chapterUrl = chapterUrl + anchor;
            manager.setOpfId(mEpubReader.mSpineItem.getIdref());
            manager.setTocItem(mEpubReader.mSpineItem);
            manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			
			if(!mWebview.isSearch)
	        {
	        	if (chapterUrl.contains("#")) {
					int nindex = chapterUrl.lastIndexOf("#");
					
					mWebview.isanchorLink = true;
					mWebview.anchortag = chapterUrl.substring(nindex);
					
				}else
				{
					mWebview.isanchorLink = false;
					
				}
				
			}
			
			mWebview.clearHistory();
			mWebview.clearCache(true);

			onStartPageLoad(opfId, mBookItem.getBookId());
			
				loadChapterBasedOnBookType(chapterUrl);

        } catch (NullPointerException e) {
        	
        	mEpubReader.showAlert("Error", getString(R.string.book_currupted));
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :NullPointerException 1414 "+e.getMessage());
		} catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :1417 "+e.getMessage());
        }
	}
	
	/**
	 * Loads the current chapter and tells the WebView which highlight span to scroll to once
	 * loaded. It does not set the manager's opf id or chapter index and does not call
	 * onStartPageLoad; callers such as onNavigate do those first. The menu is invalidated even
	 * when the load fails, because that call sits outside the try block.
	 */
	@Override
	public void onLoadWebviewWithNBHNavigation(String highlighttag)
	{
		try
		{
		final String url = manager.getCompleteChapterUrl(mEpubReader.mSpineItem);
		
		mWebview.isHighlightLink = true;
		mWebview.highlighttag = highlighttag;
		manager.setTocItem(mEpubReader.mSpineItem);
		
		Logger.debug(getClass(), "Is highlight tag is true "+mWebview.highlighttag);
		
		mWebview.clearHistory();
		mWebview.clearCache(true);
		
		if(mBookItem.getAccountId().equals(Integer.toString(0)))
		{
			final String data = DecryptionTool.decryptEpubBookPage(url, mEpubReader.key_string,mEpubReader.iv_string,mEpubReader);
			mWebview.loadDataWithBaseURL(url,data,"application/xhtml+xml","utf-8", null);

		}else if(Utility.isRetailUserBook(mBookItem))													
		{																										
		    String decryptedKey = mSecurity.decryptRandomKey(mBookItem.getEncKey());
		    final String data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,mEpubReader,decryptedKey);																	
			mWebview.loadDataWithBaseURL(url,data,"application/xhtml+xml","utf-8", null);													
																			
		}else if(!Utility.isRetailUserBook(mBookItem) && !Utility.isCPBook(mBookItem))
		{																
			String randomKey = mSecurity.generateRandomUUIDForBookContent(mBookItem);									
			final String data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,mEpubReader,randomKey);												
			mWebview.loadDataWithBaseURL(url,data,"application/xhtml+xml","utf-8", null);										
		}
	} 
		catch (NullPointerException e) 
		{
			
			mEpubReader.showAlert("Error", getString(R.string.book_currupted));
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :NullPointerException 1452 "+e.getMessage());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :1455 "+e.getMessage());
		}
        
        ActivityCompat.invalidateOptionsMenu(mEpubReader);
	}
	
	/**
	 * Applies the stored font size only when it is positive. A value of 0 or below leaves the
	 * WebView's current default font size unchanged.
	 */
	@Override
	 public void onLoadWebViewSetting()
	 {
		 
		 int nFontSize=mSharedPreferences.getEpubFontSizeSetting(mBookItem.getBookId());
		
		 
		 if(nFontSize != 0)
		 {
		   if (nFontSize > 0)
		   {
	    	
	    	  webSettings.setDefaultFontSize(nFontSize);
		   }
		 }
	 }

	
	/**
	 * The bookmark menu item sits at index 3 for enhanced books and at index 2 otherwise.
	 * getBookMarkPercent returns text of the form index@page, so "4@12" gives the label "Page 12",
	 * which is checked with isPageBookmarked. A bookmarked page gets the selected icon and the
	 * corner bookmark image. Other pages get the plain icon for the stored theme, and the image is
	 * hidden.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) { 
		super.onPrepareOptionsMenu(menu);
		MenuItem item = null;
		try{
		if(manager!= null)
		{
		if(manager.isEnhancedBook())
		{
			
			if(menu.getItem(3) != null){
			item = menu.getItem(3);
			}
			
		
		}
		else
		{
			if(menu.getItem(2) != null){
			item = menu.getItem(2);
			
			}
			
		}
		}
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :1499 "+e.getMessage());
		}
		String currentPageId = getBookMarkPercent();
		String lastReadIndex;
		
		if(currentPageId == null){
			return ;
		}
		
		
		// Splits the text at the first @. Everything after it becomes the page number used in the
		// label.
		lastReadIndex=(currentPageId.substring(0,currentPageId.indexOf("@")));
		
		currentPageId =currentPageId.substring(currentPageId.indexOf("@")+1);
		String page=null;

		if(currentPageId == null) 
			page = "Page 0";
		else
		    page = "Page "+currentPageId;
		
		
		
		if (mEpubBookmarkUtil.isPageBookmarked(page)) {
			bookmarkImageView.setVisibility(View.VISIBLE);
			item.setIcon(R.drawable.reader_bookmark_selected);
		}else{
			
			// Themes 0, 1 and 2 pick the default, sepia and night icons. Any other value leaves
			// the icon unchanged.
			int theme = myReaderPreferences.getInt("reader_theme",0);
    		switch (theme) {
			case 0:
				item.setIcon(R.drawable.reader_bookmark);
				break;
			case 1:
				item.setIcon(R.drawable.sepia_reader_bookmark);
				break;
			case 2:
				item.setIcon(R.drawable.night_reader_bookmark);
				break;
			}
			
			bookmarkImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Inflates the menu for the stored theme and book kind. For non-enhanced books the ppt icon is
	 * hidden. The play/pause item is hidden when checkAccessibility returns true. The back arrow
	 * is set for themes 0 and 2, and for theme 1 only for non-enhanced books. A theme outside 0 to
	 * 2 inflates nothing.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		if (myReaderPreferences != null) {
    		int theme = myReaderPreferences.getInt("reader_theme",0);
    		switch (theme) {
			case 0:
				if(!manager.isEnhancedBook())
				{
					inflater.inflate(R.menu.epubreader_mainmenu_default, menu);
					MenuItem item0 = menu.findItem(R.id.reader_mainmenu_ppticon);
	        		item0.setVisible(false);
	        		MenuItem item = menu.findItem(R.id.reader_mainmenu_play_pause);
	        		
		        		if(mEpubReader.checkAccessibility()){
		        			item.setVisible(false);
		   				}else
		   				{
		   					item.setVisible(true);
		   				}
	        		
				}
				else
				{
					inflater.inflate(R.menu.enhanced_epubreader_mainmenu_default, menu);
	        		MenuItem item = menu.findItem(R.id.reader_mainmenu_play_pause);
			        	if(mEpubReader.checkAccessibility()){
		        			item.setVisible(false);
		   				}else
		   				{
		   					item.setVisible(true);
		   				}

					
				}
				 setBackArrowAsset();
				break;
			case 1:
				if(!manager.isEnhancedBook())
				{
					
					inflater.inflate(R.menu.epubreader_mainmenu_sepia, menu);
	        		MenuItem item0 = menu.findItem(R.id.reader_mainmenu_ppticon);
	        		item0.setVisible(false);
	        		MenuItem item = menu.findItem(R.id.reader_mainmenu_play_pause);
	        		if(item!=null){
		        		if(mEpubReader.checkAccessibility()){
		        			item.setVisible(false);
		   				}else
		   				{
		   					item.setVisible(true);
		   				}
	        		}
	        		setBackArrowAsset();
	        		
				}else
				{
					inflater.inflate(R.menu.enhanced_epubreader_mainmenu_sepia, menu);
	        		MenuItem item = menu.findItem(R.id.reader_mainmenu_play_pause);
	        		if(item!=null){
		        		if(mEpubReader.checkAccessibility()){
		        			item.setVisible(false);
		   				}else
		   				{
		   					item.setVisible(true);
		   				}
	        		}
	        		
				}
				
				break;
			case 2:
				if(!manager.isEnhancedBook())
				{
					inflater.inflate(R.menu.epubreader_mainmenu_night, menu);
	        		MenuItem item0 = menu.findItem(R.id.reader_mainmenu_ppticon);
	        		item0.setVisible(false);
	        		MenuItem item = menu.findItem(R.id.reader_mainmenu_play_pause);
	        		if(mEpubReader.checkAccessibility()){
	        			item.setVisible(false);
	   				}else
	   				{
	   					item.setVisible(true);
	   				}
				}
				else
				{
					inflater.inflate(R.menu.enhanced_epubreader_mainmenu_night, menu);
	        		MenuItem item = menu.findItem(R.id.reader_mainmenu_play_pause);
	        		if(mEpubReader.checkAccessibility()){
	        			item.setVisible(false);
	   				}else
	   				{
	   					item.setVisible(true);
	   				}
				}
				setBackArrowAsset();
				break;
    		}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Only refreshes the highlight list, whatever arguments are passed in.
	 */
	public void onDeletePDF(EpubSelectionItem epubSelectionItem, int type, int newsTopid) {
		
		HighlightsFragment.refreshHighlightList();
	}
	
	/**
	 * Set to true by webViewAnimationDown when the previous chapter is loaded.
	 */
	private boolean ispagedown = false;

    /**
     * Deletes depth-first, so each directory is emptied before its own delete call, because
     * File.delete removes only empty directories. The result of each delete is ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }
    
		
		/**
		 * Reports chapter progress as cIndex*100/sCount in integer arithmetic, so index 3 of 8
		 * chapters gives 37. A chapter count of 0 would throw ArithmeticException. When the TOC
		 * href is text/ch2.xhtml#s1, it sends contentUrl text/ch2.xhtml and contentUrlFragment
		 * #s1. Nothing is sent when the analytics manager is null.
		 */
		public void createContentViewAnalyticsEvent() 
		{
			int cIndex = mEpubReader.mSpineItem.getIndex();
		    int sCount = manager.getChaptersCount();
			if(awsEvents.getMobileAnalyticsManager() != null)
			{
			    AnalyticsEvent contentViewEvent = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("contentView").
				withAttribute("screenName" , "Reader")
				.withAttribute("contentPercentCompleted", String.valueOf((cIndex*100)/sCount));
			    
			    if ((manager.getTocItem() != null) && (manager.getTocItem().getCompleteHref() != null))
				{
					String completeURLString = manager.getTocItem().getCompleteHref();
					String urlFragmentString = null;
					
					if (completeURLString.contains("#"))
					{
						urlFragmentString = "#"+completeURLString.split("#")[1];
						completeURLString = completeURLString.split("#")[0];	
					}
			
					
					if(urlFragmentString != null)
					{
						contentViewEvent.addAttribute("contentUrl",completeURLString);
						contentViewEvent.addAttribute("contentUrlFragment",urlFragmentString);
					}
					else
					{
						contentViewEvent.addAttribute("contentUrl",completeURLString);
					}
					contentViewEvent.addAttribute("contentSectionName",manager.getTocItem().getTitle());
				} 
			     boolean awsOptedIn = awsEvents.addCommonAttribute(contentViewEvent, true);
				 awsEvents.awsRecordEvents(contentViewEvent,awsOptedIn);
			}
		}
		
		/**
		 * Like the content-view event, but it sends the float progress from the swipe handlers,
		 * for example "70.0", and adds gesture and display attributes. The gesture attribute is
		 * the literal string "null".
		 */
		public void createContentScrollAnalyticsEvent(float readerProgress) 
		{
			if(awsEvents.getMobileAnalyticsManager() != null)
			{
			    AnalyticsEvent contentScrollEvent = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("contentScroll").
				withAttribute("screenName" , "Reader")
				.withAttribute("contentCompletionPercent", String.valueOf(readerProgress));
			    
			    if ((manager.getTocItem() != null) && (manager.getTocItem().getCompleteHref() != null))
				{
					String completeURLString = manager.getTocItem().getCompleteHref();
					String urlFragmentString = null;
					
					if (completeURLString.contains("#"))
					{
						urlFragmentString = "#"+completeURLString.split("#")[1];
						completeURLString = completeURLString.split("#")[0];	
					}
			
					
					if(urlFragmentString != null)
					{
						contentScrollEvent.addAttribute("contentUrl",completeURLString);
						contentScrollEvent.addAttribute("contentUrlFragment",urlFragmentString);
					}
					else
					{
						contentScrollEvent.addAttribute("contentUrl",completeURLString);
					}
					contentScrollEvent.addAttribute("contentSectionName",manager.getTocItem().getTitle());
				} 
			     awsEvents.addGestureAttributes(contentScrollEvent, "null");
			     awsEvents.addDisplayAttributes(contentScrollEvent, mEpubReader);
			     boolean awsOptedIn = awsEvents.addCommonAttribute(contentScrollEvent, true);
				 awsEvents.awsRecordEvents(contentScrollEvent,awsOptedIn);
			}
		}
		
		
		
  	
		/**
		 * Saves the record when it is non-null, then tries to submit every pending record in
		 * either case. A failed submit is logged by the inner catch, so it does not undo the save.
		 * A failed save is logged by the outer catch.
		 */
		private void ccr5AnalayticsSavedata(String ccr5kinesis_data)
		{
			try{	
				if(ccr5kinesis_data != null)
		         {
					awsccr5KinesisRecord.saveRecord(ccr5kinesis_data);
		         }else
		         {
		        	Log.e("splashscreen", "Kinesis data is null,unable to send server");
		         }
			try {
				awsccr5KinesisRecord.submitAllRecords();
  		    } catch (Exception e) {
  		    	e.printStackTrace();
				Log.e("splashscreen", "Kinesis data is null,unable to submit to server"+e.getMessage());
				}
			
			}catch(Exception e)
			{
				Log.e("splashscreen", "Kinesis data is null,unable to send server"+e.getMessage());
			}
		}
		/**
		 * Shared by the analytics methods. getChapterTitle and contentViewEventForChapter write to
		 * it, and it keeps its previous value when no match is found.
		 */
		String chapter_title;
		/**
		 * Takes the part of the source before # and scans the level 0 TOC items for an href equal
		 * to it (ignoring case) or containing it. The loop does not stop, so the last match wins.
		 * For a source of text/ch2.xhtml#s3, the level 0 item text/ch2.xhtml matches. A source
		 * without # leaves the field as it was and returns it.
		 */
		String getChapterTitle(TOCItem tocItem)
		{
			String src = manager.getChapterSrc(tocItem);
			Log.v("getChapterTitle", "2 src"+src);
			if (src.contains("#")) 
    		{
    			String[] hrefs = src.split("#");
    			List<TOCItem> items = manager.getItems();
    			
    			if(items != null) 
    			{
    					
    				for(int i=0; i<items.size(); i++)
    				{
    					TOCItem tocItem_level1 = items.get(i);
    					if (tocItem_level1.getCompleteHref().equalsIgnoreCase(hrefs[0]) && (tocItem_level1.getLevel() == 0))
    					{
    						chapter_title = tocItem_level1.getTitle();
    					}
    					else if (tocItem_level1.getCompleteHref().contains(hrefs[0]) && (tocItem_level1.getLevel() == 0))
    					{
    						chapter_title = tocItem_level1.getTitle();
    					}
    				}
    			}
    					
    		}
			
			return chapter_title;
		}
		/**
		 * A level 0 TOC item is reported directly, with the first-view flag as in the TOC loader.
		 * A level 1 item with # is reported under each level 0 item whose href equals its base,
		 * matched exactly and ignoring case, without the looser contains match that
		 * getChapterTitle allows. Other levels report nothing.
		 */
		public void contentViewEventForChapter() 
		{
			
			mBookItem = manager.getShelfItem();
			TOCItem tocItem = manager.getTocItem();
			String chapterUrl = null;
			if(tocItem != null && tocItem.getLevel() == 0 )
			{
				
				chapterUrl = tocItem.getCompleteHref();
				
				if(!read_pages.contains(mEpubReader.mSpineItem.getIndex())) 
				{   
					read_pages.add(mEpubReader.mSpineItem.getIndex()) ;
					if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) || (mBookItem.getBookType() == 16)))
					{
						try 
						{
						ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_request",
						tocItem.getTitle().trim().toString(),tocItem.getTitle().trim().toString(),"", chapterUrl,"" ,1));
						} 
						catch (Exception e) 
						{
						Log.d("AWS exception", "contentViewEventForChapter1"+e.getMessage());
						}
					}
				}
				else
				{
					if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) || (mBookItem.getBookType() == 16)))
					{
						try 
						{
						ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent( mBookItem,"contentView","item_request",
						tocItem.getTitle().trim().toString(),tocItem.getTitle().trim().toString(), "",chapterUrl,"" ,0));
						} 
						catch(Exception e)
						{
						Log.d("AWS exception", "contentViewEventForChapter2"+e.getMessage());
						}
					}
				}
			} 
			else if(tocItem != null && tocItem.getLevel() == 1 )
			{
			
				String url = tocItem.getCompleteHref();
				if (url.contains("#")) 
				{
					String[] hrefs = url.split("#");
					
					List<TOCItem> items = manager.getItems();
					
					if(items != null) 
					{
						
						for(int i=0; i<items.size(); i++)
						{
							TOCItem tocItem_level1 = items.get(i);
							if (tocItem_level1.getCompleteHref().equalsIgnoreCase(hrefs[0]) && (tocItem_level1.getLevel() == 0))
							{
								chapter_title = tocItem_level1.getTitle();
								String tocItemSrc = tocItem_level1.getCompleteHref();
								
								if(!read_pages.contains(mEpubReader.mSpineItem.getIndex()))
								{   
									read_pages.add(mEpubReader.mSpineItem.getIndex()) ;
									if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
									{
										try 
										{
										ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_request",
										tocItem_level1.getTitle().trim().toString(),tocItem_level1.getTitle().trim().toString(),"", tocItemSrc,"" ,1));
									    }
										catch(Exception e)
										{
										Log.d("AWS exception", "contentViewEventForChapter3"+e.getMessage());
										}
									}
								}
								else
								{
									if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
									{
										try
										{
										ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_request",
										tocItem_level1.getTitle().trim().toString(),tocItem_level1.getTitle().trim().toString(), "",tocItemSrc,"" ,0));
										}
										catch (Exception e) 
										{
										Log.d("AWS exception", "contentViewEventForChapter4"+e.getMessage());
										}
									}
								}
							}	
							
						}
					}
				}
			}

	  }
		 
		 /**
		  * Records a section view only when the manager's section id differs from the last tracked
		  * id. Then it looks for a level 1 TOC item whose anchor matches that id and whose title
		  * matches the section title, both ignoring case. The id is tracked even when no TOC item
		  * matches. Both branches send item_investigation with flag 0, and only the first also
		  * marks the spine index as read.
		  */
		 public void contentViewEventForSection() 
		 {
			
				mBookItem = manager.getShelfItem();
				
				String chapter_section_title = manager.getSectionTitle();
				String uid = manager.getSectionId();
				String lastArrayValue = null;
			
				if (sections_tracked.size() > 0)
				{
					lastArrayValue = sections_tracked.get(sections_tracked.size()-1);
				}
				
					// With [a, b] tracked, section id b is skipped, while a is recorded again
					// because only the last entry is compared.
					if(sections_tracked.size() == 0 || (lastArrayValue != null && ( ( lastArrayValue.equals(uid)) == false))) 
					{
						
			 			sections_tracked.add(uid);
			 			
		 				List<TOCItem> items = manager.getItems();
		 				
		 				for(int i=0; i<items.size(); i++)
		 				{
		 					
		 					TOCItem tocItem_whole = items.get(i);
		 					Log.v("Id is:", "tocItem.getId()"+tocItem_whole.getCompleteHref());
		 					
		 					String url = tocItem_whole.getCompleteHref();
		 					// section id is the fragment after '#' in the TOC href
		 					String sectionAnchor = null;
		 					// The anchor is the text after #. Entries without # cannot match and
		 					// are skipped.
		 					if (url.contains("#"))
		 					{
		 						sectionAnchor = url.split("#")[1];
		 					}
				
		 					if( (sectionAnchor != null) && (( sectionAnchor.equalsIgnoreCase(uid)) && (tocItem_whole.getTitle().equalsIgnoreCase(chapter_section_title)) && (tocItem_whole.getLevel() == 1) ))
		 					{
		 					
		 						Log.v("Id is:", "tocItem.title()"+tocItem_whole.getTitle());
		 					
		 					
		 						chapter_title = getChapterTitle(tocItem_whole);
		 				
		 					
		 						if(!read_pages.contains(mEpubReader.mSpineItem.getIndex())) 
		 						{   
		 							read_pages.add(mEpubReader.mSpineItem.getIndex()) ;
		 							if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
		 							{
		 								try 
		 								{
		 								ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_investigation",
		 								chapter_title.trim().toString(),chapter_section_title.trim().toString(),"", url,"" ,0));
		 								}
		 								catch (Exception e)
		 								{
		 								Log.d("AWS exception", " contentViewEventForSection1"+e.getMessage());
		 								}
		 							}
		 						}
		 						else
		 						{
		 							if ((awsccr5KinesisRecord != null) &&((mBookItem.getBookType() == 13) ||(mBookItem.getBookType() == 16)))
		 							{
		 								try 
		 								{
		 								ccr5AnalayticsSavedata(awsccr5KinesisRecord.contentViewEvent(mBookItem,"contentView","item_investigation",
		 								chapter_title.trim().toString(),chapter_section_title.trim().toString(), "",url,"" ,0));
		 								} 
		 								catch (Exception e) 
		 								{
		 								Log.d("AWS exception", " contentViewEventForSection1"+e.getMessage());
		 								}
		 							}
		 						}
		 					}
		 				}
					}
					
		 }
		 
		 /**
		  * Sets the action bar's up arrow to match the stored theme: 0 default, 1 sepia, 2 night.
		  * Any other value leaves it unchanged.
		  */
		 private void setBackArrowAsset(){              
			 int theme = myReaderPreferences.getInt("reader_theme",0);

		      switch (theme) {
			      case 0:
					 mEpubReader.getActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
 
					 break;
		
				 case 1:
					 mEpubReader.getActionBar().setHomeAsUpIndicator(R.drawable.sepia_back_arrow);
					 break;
		
				 case 2:
					 mEpubReader.getActionBar().setHomeAsUpIndicator(R.drawable.night_back_arrow);
					 break;
			 }
		}

		/**
		 * Left empty, so TOC navigation goes through onNavigateTOC and loadChapterToWebviewFromTOC
		 * instead.
		 */
		@Override
		public void onLoadWebviewForTOCItem(TOCItem tocItem) {}
 
}
