/*
 * Shows a book's media in tabs, with a left drawer that holds a chapter list, and rebuilds the
 * tabs whenever a chapter group, sub-chapter or search result supplies a new media list. When the
 * view is created it sets up the drawer and loads the main chapters and their sub-chapter map from
 * the EPUB. If the shared CurrentMediaList holds no book media yet, it starts a background task
 * that gathers every chapter and qualifying media item into it. Each update method resets four
 * media-type flags, scans the list's type codes and passes the flags to setupTabs. Tapping the
 * subtitle, or an anchor-link callback, hands control to the host EPUBReader to show the matching
 * spine item in its web view.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.WebViewLoadListener;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reader screen that lists a book's media in tabs, with a left drawer that holds the chapter list.
 * It is kept as a single static instance, so one object is shared across calls to
 * createInstance until its reader closes.
 */
public class EnhancedReaderFragment extends Fragment implements
		WebViewLoadListener {
	/**
	 * Passed as setupTabs' groupType: GROUP allows the combined "all" tab and CHILD never adds it.
	 */
	public static final int GROUP = 0x0;
	public static final int CHILD = 0x1;
	private NavpointDrawerLayout mDrawerLayout;
	private RelativeLayout rlContentMenu;
	private ActionBarDrawerToggle mDrawerToggle;
	private EnhancedBookList mEnhancedBookList;
	private EnhancedTabHost mEnhancedTabHost;
	/**
	 * These four flags are set by scanning media type codes and decide which tabs setupTabs adds;
	 * resetTab clears them before each rescan.
	 */
	private boolean isImages;
	private boolean isVideo;
	private boolean isChart;
	private boolean isSlide;
	/**
	 * Static, so it is shared across calls and kept while the image viewer or video player takes
	 * its place. It is cleared when it is destroyed as its reader closes.
	 */
	private static EnhancedReaderFragment mEnhancedReaderFragment;
	/**
	 * Always passed to EnhancedBookList.createInstance for the drawer list, whatever index was
	 * given to createInstance here.
	 */
	private static int index = 1;
	private ActionBar actionBar;
	private LinearLayout llNoMedia;
	private EPUBReader mEpubReader;
	private ServiceClient serviceClient;
	private EPUBManager mEpubManager;
	private TextView txtSubTitle;
	/**
	 * Maps each main chapter to its sub-chapters; it is read by the background task to build the
	 * flat chapter list.
	 */
	private HashMap<AdvNavPoint, List<AdvNavPoint>> mChildList;
	private CurrentMediaList currentMediaList;
	private ArrayList<AdvNavPoint> chapterList;
	private View mFragmentView;
	private List<AdvNavPoint> bookAllNavPoint;
	/**
	 * Keyed by media description, so two media items with the same description keep only the later
	 * one here, though both stay in bookMediaList.
	 */
	private HashMap<String, MediaPoint> bookMediaMap;
	private List<MediaPoint> bookMediaList;
	private  List<AdvNavPoint> mParentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Fresh collections are made per creation; the background task fills them and then hands
		// them to CurrentMediaList.
		bookMediaList = new ArrayList<MediaPoint>();
		bookMediaMap = new HashMap<String, MediaPoint>();
		bookAllNavPoint = new ArrayList<AdvNavPoint>();
		// The host activity must be an EPUBReader, or this cast throws ClassCastException.
		mEpubReader = (EPUBReader) getActivity();
		serviceClient = BookstoreClient.getInstance(mEpubReader);
		mEpubManager = serviceClient.getEPUBManager();
		// Lets the menu callbacks run, so onPrepareOptionsMenu can restyle the action bar and set
		// the title.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void selectItem(int position) {
		// position is not read; this only closes the chapter drawer, and initDefaultGroup opens it
		// again later in onViewCreated.
		mDrawerLayout.closeDrawer(rlContentMenu);
	}

	/**
	 * Returns the shared instance. Only the first call after it is cleared builds a new one and
	 * stores indexNav in its arguments, so later calls ignore their indexNav.
	 */
	public static EnhancedReaderFragment createInstance(int indexNav) {
		if (mEnhancedReaderFragment == null) {
			mEnhancedReaderFragment = new EnhancedReaderFragment();
			Bundle args = new Bundle();
			args.putInt("index", indexNav);
			mEnhancedReaderFragment.setArguments(args);
		}
		return mEnhancedReaderFragment;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs on every menu preparation, and onResume triggers one by invalidating the menu, so
		// the action bar style and book title are reapplied each time the screen returns.
		initActionBar();
		setTitle(mEpubManager.getEPub().getFirstTitle());
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the drawer and reports the event as handled.
			return closeOrOpenChapterListDrawer();

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean closeOrOpenChapterListDrawer() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
		return true;
	}

	public void setTitle(CharSequence title) {
		// The title is wrapped in an HTML font tag so the action bar shows it in grey.
		Spanned cur = Html.fromHtml("<font color=\"#7c7c7c\">      " + title
				+ "</font>");
		mEpubReader.getActionBar().setTitle(cur);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// mDrawerToggle is created in onViewCreated, so this relies on the view having been
		// created first.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Setup the tabs based on the media available
	 * 
	 * @param isImagesTab
	 * @param isVideosTab
	 * @param isChartTab
	 * @param isSlideTab
	 * @param groupType GROUP adds the "all" tab when both images and videos exist
	 */
	private void setupTabs(boolean isImagesTab, boolean isVideosTab,
			boolean isChartTab, boolean isSlideTab, int groupType) {
		// Shows the tab host and hides the no-media panel before adding tabs; callers clear old
		// tabs first, or new ones are appended.
		mEnhancedTabHost.setVisibility(View.VISIBLE);
		llNoMedia.setVisibility(View.GONE);

		// The "all" tab appears only for GROUP when both images and videos exist; for example,
		// images plus videos under GROUP give All, Images and Video, and the same flags under
		// CHILD give Images and Video.
		if (groupType == GROUP) {
			if (isImagesTab && isVideosTab) {
				mEnhancedTabHost
						.addTab(mEnhancedTabHost
								.newTabSpec(
										getString(R.string.enhanced_reader_tab_all))
								.setIndicator(
										getString(R.string.enhanced_reader_tab_all),
										getResources()
												.getDrawable(
														android.R.drawable.star_on)),
								AllContentFragment.class, null);
			}
		}
		if (isImagesTab) {
			mEnhancedTabHost
					.addTab(mEnhancedTabHost
							.newTabSpec(
									getString(R.string.enhanced_reader_tab_images))
							.setIndicator(
									getString(R.string.enhanced_reader_tab_images),
									getResources()
											.getDrawable(
													android.R.drawable.star_on)),
							ImageContentFragment.class, null);
		}
		if (isVideosTab) {
			mEnhancedTabHost
					.addTab(mEnhancedTabHost
							.newTabSpec(
									getString(R.string.enhanced_reader_tab_video))
							.setIndicator(
									getString(R.string.enhanced_reader_tab_video),
									getResources()
											.getDrawable(
													android.R.drawable.star_on)),
							VideoContentFragment.class, null);
		}
		if (isChartTab) {
			mEnhancedTabHost
					.addTab(mEnhancedTabHost
							.newTabSpec(
									getString(R.string.enhanced_reader_tab_list_and_chart))
							.setIndicator(
									getString(R.string.enhanced_reader_tab_list_and_chart),
									getResources()
											.getDrawable(
													android.R.drawable.star_on)),
							ListAndChartContentFragment.class, null);
		}
		if (isSlideTab) {
			mEnhancedTabHost
					.addTab(mEnhancedTabHost
							.newTabSpec(
									getString(R.string.enhanced_reader_tab_slide))
							.setIndicator(
									getString(R.string.enhanced_reader_tab_slide),
									getResources()
											.getDrawable(
													android.R.drawable.star_on)),
							SlideContentFragment.class, null);
		}
		// Colours every tab title in the widget black, so tabs added in any earlier call are
		// coloured too.
		for (int i = 0; i < mEnhancedTabHost.getTabWidget().getChildCount(); i++) {

			((TextView) mEnhancedTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title)).setTextColor(getResources()
					.getColor(R.color.Black));
			
			
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent; every later findViewById goes through this stored
		// view.
		mFragmentView = inflater.inflate(R.layout.enhanced_reader, null);

		mEpubReader = (EPUBReader) getActivity();
		mEpubReader.getActionBar().show();
		currentMediaList = CurrentMediaList.getInstance();
		
		FontHelper.applyFont(mEpubReader, mFragmentView, "fonts/OpenSans-Regular.ttf");
		// Puts the host window in full-screen mode while the action bar stays shown.
		mEpubReader.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A new list is made each time the view is built; the background task clears and refills
		// it.
		chapterList = new ArrayList<AdvNavPoint>();
		return mFragmentView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This must run first: it sets the drawer, content menu and subtitle views that selectItem
		// and initViewAction use.
		initChapterListFragment();
		if (savedInstanceState == null) {
			selectItem(0);
		}
		// initView must come before initDefaultGroup, which needs the tab host, the no-media panel
		// and mParentList set here.
		initView();
		initDefaultGroup();
		initViewAction();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {
			try {
			// If loading chapters throws, the error is printed and both chapter fields keep their
			// earlier values, which are null on a fresh instance, so initDefaultGroup then skips
			// its group setup.
			mParentList = mEpubManager.getEPub()
					.getEnhancedTocMainChapters();
			mChildList = mEpubManager.getEPub()
					.getEnhancedTocSubChaptres();
		 } catch (Exception e) {
			e.printStackTrace();
		}
		// The book-wide gathering runs only while the shared CurrentMediaList has no book media;
		// it starts after the chapter fields are loaded because the task reads them.
		if (currentMediaList.getBookAllMediaList() == null
				|| currentMediaList.getBookAllMediaList().size() == 0)
			new GetBookAllMediaTask().execute();
		llNoMedia = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_no_media);
		mEnhancedTabHost = (EnhancedTabHost) mFragmentView
				.findViewById(R.id.tabhost);
		
		
		// The tab host is tied to this fragment manager and shows each tab's fragment in the
		// tabFrameLayout container.
		mEnhancedTabHost.setup(mEpubReader, getFragmentManager(),
				R.id.tabFrameLayout);

	}

	private void initActionBar() {
		actionBar = mEpubReader.getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		SDKBuildUtil.hasJellyBean();
		
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.encd_rdr_ab));
		actionBar.show();
	}

	private void initViewAction() {
		mEnhancedTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each tab switch records the tab id in the shared CurrentMediaList.
				currentMediaList.setCurrentTab(tabId);

			}
		});

		txtSubTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the subtitle opens the selected chapter in the web view.
				onLoadWebViewForSpineNavigation();

			}
		});
	}

	private void initChapterListFragment() {
		mDrawerLayout = (NavpointDrawerLayout) mFragmentView
				.findViewById(R.id.drawer_layout);
		rlContentMenu = (RelativeLayout) mFragmentView
				.findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		txtSubTitle = (TextView) mFragmentView.findViewById(R.id.txt_sub_title);

		// The same content-description string is used for both the open and the close actions.
		mDrawerToggle = new ActionBarDrawerToggle(mEpubReader, mDrawerLayout,
				R.string.content_description_back_bookshelf,
				R.string.content_description_back_bookshelf) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			/** Called when the drawer motion state changes. */
			@Override
			public void onDrawerStateChanged(int newState) {
				// Syncing on every state change keeps the toggle indicator in line with the drawer
				// while it moves.
				mDrawerToggle.syncState();
				super.onDrawerStateChanged(newState);
			}

		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		FragmentTransaction transcation = getFragmentManager()
				.beginTransaction();
		// The drawer's chapter list fragment replaces whatever was in the left drawer container,
		// and the drawer is opened.
		mEnhancedBookList = EnhancedBookList.createInstance(index);
		transcation.replace(R.id.left_drawer, mEnhancedBookList);
		transcation.commit();
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	private void initDefaultGroup() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
		// All five tabs are added first; they stay if the book has no main chapters, and are
		// replaced below once the saved group's media is known.
		setupTabs(true, true, true, true, GROUP);
		if (mParentList != null && mParentList.size() > 0) {
			SharedPreferences pref = getActivity().getSharedPreferences(
					"EpubBookSettings",Context.MODE_PRIVATE);
			// The saved position is shared by all books, so one past this book's chapters falls
			// back to 0.
			int lastOpenedGroupPosition = pref.getInt("enhanced_last_opend_group", 0);
			if (lastOpenedGroupPosition >= mParentList.size())
				lastOpenedGroupPosition = 0;
			// For example, a saved position of 5 in a book with 3 main chapters falls back to
			// group 0.
			AdvNavPoint navPoint = mParentList
					.get(lastOpenedGroupPosition);
			List<MediaPoint> mediaPointList = mEpubManager.getEPub()
					.getGroupMediaPointList(navPoint);
			txtSubTitle.setText(mParentList.get(lastOpenedGroupPosition).toString());
			if (mediaPointList != null && mediaPointList.size() > 0) {
				currentMediaList.setMediaPointList(mediaPointList);

				for (int i = 0; i < mediaPointList.size(); i++) {
					// Unknown type codes set no flag; the tabs are cleared and rebuilt after each
					// item, so the final set reflects every type seen in the list.
					if (mediaPointList.get(i).getType().equals("IMG"))
						isImages = true;
					else if (mediaPointList.get(i).getType().equals("VID"))
						isVideo = true;
					else if (mediaPointList.get(i).getType().equals("TAB"))
						isChart = true;
					else if (mediaPointList.get(i).getType().equals("SLID"))
						isSlide = true;
					mEnhancedTabHost.clearAllTabs();
					setupTabs(isImages, isVideo, isChart, isSlide, GROUP);
				}
			} else {
				// A group with no media hides the tabs and shows the no-media panel.
				mEnhancedTabHost.setVisibility(View.GONE);
				llNoMedia.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		// Syncs the toggle's indicator with the drawer state as the fragment starts.
		mDrawerToggle.syncState();
		super.onStart();
	}

	@Override
	public void onResume() {
		mEpubReader.getActionBar().show();
		mEpubReader.invalidateOptionsMenu();
		super.onResume();
	}

	/**
	 * Any exception is printed and not rethrown, as in the other update methods, so callers never
	 * see a failure.
	 */
	public void updateNoMediaCondition() {
		try {
			mEnhancedTabHost.setVisibility(View.GONE);
			llNoMedia.setVisibility(View.VISIBLE);
			mDrawerLayout.closeDrawer(rlContentMenu);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used for a main chapter: an empty or null list shows the no-media panel; otherwise the tabs
	 * are rebuilt with GROUP, so the "all" tab can appear.
	 */
	public void updateGroupTabs(List<MediaPoint> mediaPointList, String name) {
		try {
			txtSubTitle.setText(name);
			if (mediaPointList == null || mediaPointList.size() == 0) {
				mEnhancedTabHost.setVisibility(View.GONE);
				llNoMedia.setVisibility(View.VISIBLE);
			} else {
				// The tabs and flags must be cleared before the scan, or types from the previous
				// list would carry over.
				resetTab();
				if (mediaPointList != null && mediaPointList.size() > 0) {

					for (int i = 0; i < mediaPointList.size(); i++) {
						if (mediaPointList.get(i).getType().equals("IMG"))
							isImages = true;
						else if (mediaPointList.get(i).getType().equals("VID"))
							isVideo = true;
						else if (mediaPointList.get(i).getType().equals("TAB"))
							isChart = true;
						else if (mediaPointList.get(i).getType()
								.equals("SLID"))
							isSlide = true;
					}

				}
				setupTabs(isImages, isVideo, isChart, isSlide, GROUP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateSearchMedia(List<MediaPoint> mediaPointList) {
		try {
			// Search results belong to no chapter, so the subtitle is blanked.
			txtSubTitle.setText("");
			if (mediaPointList == null || mediaPointList.size() == 0) {
				mEnhancedTabHost.setVisibility(View.GONE);
				llNoMedia.setVisibility(View.VISIBLE);
			} else {
				resetTab();
				if (mediaPointList != null && mediaPointList.size() > 0) {

					for (int i = 0; i < mediaPointList.size(); i++) {
						if (mediaPointList.get(i).getType().equals("IMG"))
							isImages = true;
						else if (mediaPointList.get(i).getType().equals("VID"))
							isVideo = true;
						else if (mediaPointList.get(i).getType().equals("TAB"))
							isChart = true;
						else if (mediaPointList.get(i).getType()
								.equals("SLID"))
							isSlide = true;
					}

				}

				// For example, a result list of IMG and TAB items gives Images and List and chart
				// tabs, with no "all" tab because there is no video.
				setupTabs(isImages, isVideo, isChart, isSlide, GROUP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateChildTabs(List<MediaPoint> mediaPointList,
			String subTitle) {
		try{
			txtSubTitle.setText(subTitle);
			if (mediaPointList == null || mediaPointList.size() == 0) {
				mEnhancedTabHost.setVisibility(View.GONE);
				llNoMedia.setVisibility(View.VISIBLE);
			} else {
				resetTab();
				
				for (int i = 0; i < mediaPointList.size(); i++) {
					if (mediaPointList.get(i).getType().equals("IMG"))
						isImages = true;
					else if (mediaPointList.get(i).getType().equals("VID"))
						isVideo = true;
					else if (mediaPointList.get(i).getType().equals("TAB"))
						isChart = true;
					else if (mediaPointList.get(i).getType().equals("SLID"))
						isSlide = true;
				}
	
				// CHILD is passed here, so sub-chapter views never get the "all" tab.
				setupTabs(isImages, isVideo, isChart, isSlide, CHILD);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void resetTab() {
		// Clears every tab and all four flags, so the next scan starts from no media types.
		mEnhancedTabHost.clearAllTabs();
		isImages = false;
		isVideo = false;
		isChart = false;
		isSlide = false;
	}
	
	 @Override
	public void onStop() {
		super.onStop();
	}
	 
	@Override
	public void onLoadWebViewSetting() {
		
		
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		AdvNavPoint currentChapter=  mEpubReader.getSelectedEnhancedChapter();
		// The spine item is found from the selected chapter's content source; if none matches,
		// nothing happens.
		Itemref itemRef= mEpubManager.getSpineforAnchorLink(currentChapter.getNavContent().getSrc());
		if(itemRef!=null){
			// The anchor link and spine item are set before replaceWebviewFragment, which swaps in
			// the web view.
			mEpubReader.setEnhancedAnchorLink(itemRef.getId());
			mEpubReader.mSpineItem = itemRef;
			mEpubReader.replaceWebviewFragment();
			}
		
		

	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String navID) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
		// Unlike the spine navigation above, the spine item is set from the lookup without
		// checking it.
		Itemref itemRef= mEpubManager.getSpineforAnchorLink(anchorLink);
		mEpubReader.mSpineItem = itemRef;
		mEpubReader.replaceWebviewFragment();

	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem item) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared instance is cleared only when it is this object and the activity is
		// finishing, so it is kept while another screen replaces the fragment.
		if (mEnhancedReaderFragment == this && getActivity() != null && getActivity().isFinishing()) {
			mEnhancedReaderFragment = null;
		}
		

	}

	@Override
	public void onDetach() {

		super.onDetach();
		

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Returns the drawer list fragment made in initChapterListFragment; it is null until the view
	 * has been created.
	 */
	public EnhancedBookList getEnhancedBookList(){
		return mEnhancedBookList;
	}

	
	/****************************************************************************************
	 * 
	 * Async task
	 * 
	 **************************************************************************************/
	
	private class GetBookAllMediaTask extends AsyncTask<Void, Void, Void> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread, so the collections are emptied before the background work
			// refills them.
			if (bookMediaList != null && bookMediaList.size() > 0)
				bookMediaList.clear();
			if (bookAllNavPoint != null && bookAllNavPoint.size() > 0)
				bookAllNavPoint.clear();
			if (bookMediaMap != null && bookMediaMap.size() > 0)
				bookMediaMap.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The flat list is all main chapters first, then each main chapter's sub-chapters in
			// order; for example, parents A and B with children a1, and b1 and b2, give A, B, a1,
			// b1, b2.
			if (chapterList != null && chapterList.size() > 0) {
				chapterList.clear();
			}

			if (mParentList != null && mParentList.size() > 0) {
				chapterList.addAll(mParentList);
				for (int i = 0; i < mParentList.size(); i++) {
					AdvNavPoint navPoint = mParentList.get(i);
					List<AdvNavPoint> childList = mChildList.get(navPoint);
					if (childList != null && childList.size() > 0) {
						chapterList.addAll(childList);
					}

					// Media are collected only from main-chapter groups, and only the IMG, VID,
					// SLID and TAB types are kept.
					List<MediaPoint> mediaPointList = mEpubManager.getEPub()
							.getGroupMediaPointList(
									mParentList.get(i));

					for (int k = 0; k < mediaPointList.size(); k++) {
						MediaPoint mediaPoint = mediaPointList.get(k);
						if (mediaPoint.getType().equals("IMG")
								|| mediaPoint.getType().equals("VID")
								|| mediaPoint.getType().equals("SLID")
								|| mediaPoint.getType().equals("TAB")) {
							bookMediaList.add(mediaPoint);
							bookMediaMap.put(mediaPoint.getMediaDecription(),
									mediaPoint);
						}
					}
				}
			}
			// The chapter list goes to CurrentMediaList as the search list from the background
			// thread; the media list and map follow in onPostExecute on the main thread.
			currentMediaList.setSearchList(chapterList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			currentMediaList.setBookAllMediaList(bookMediaList);
			currentMediaList.setBookMediaMap(bookMediaMap);
			
			
		}
	}


}
