/*
 * Shows an EPUB's enhanced table of contents as expandable groups (main chapters) and children
 * (sub-chapters), with a text search over chapter titles and media keys. Selecting a group or
 * child looks up its media points from the EPUB and starts a GroupExpandTask. That task writes
 * them into the shared CurrentMediaList and then asks the reader's EnhancedReaderFragment to
 * refresh its group or child tabs. Clicking the group that is already open instead loads that
 * chapter's spine item in the reader's web view. The last opened group and the selected child are
 * saved to the "EpubBookSettings" preferences, and the last group is reopened when the view is
 * created.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.WebViewLoadListener;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnhancedBookList extends Fragment implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, WebViewLoadListener,
		EpubBackButtonClickListener {

	/**
	 * Main chapter currently selected. It is read by getSelectedChapter and
	 * onLoadWebViewForSpineNavigation, and it is also written from the search result worker
	 * thread.
	 */
	public AdvNavPoint mSelectedChapter;
	private EnhancedBookAdapter mEnhancedBookAdapter;
	/**
	 * Main chapters in table order; group positions in the list view index into this list.
	 */
	private List<AdvNavPoint> mParentList;
	/**
	 * Sub-chapters keyed by their main chapter; a chapter with no entry or an empty list has no
	 * children.
	 */
	private HashMap<AdvNavPoint, List<AdvNavPoint>> mChildList;
	private PinnedHeaderExpListView mChapterListView;
	private ProgressBar pbSearch;
	ServiceClient serviceClient;

	private ExpandableListView mEnhancedListView;
	private EPUBReader mEpubReader;
	private View mView;
	private EPUBManager mEpubManager;
	private CurrentMediaList currentMediaList;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefEditor;
	/**
	 * Shared instance handed out by createInstance; onDestroy clears it so the next call builds a
	 * fresh fragment.
	 */
	private static EnhancedBookList instance;
	private GroupExpandTask mGroupExpandTask;
	private EditText etSearch;
	private ListView lvSearchResult;
	EnhancedReaderFragment contentManager;

	private SearchTask mSearchTask;
	/**
	 * Backing list of the search results adapter, reused across queries and refilled in
	 * SearchTask.onPostExecute.
	 */
	private ArrayList<AdvNavPoint> queryResultList;
	/**
	 * Media matches of the latest search; each SearchTask assigns a new list here.
	 */
	private ArrayList<MediaPoint> mediaPointList;
	private SearchAdapter mSearchAdapter;
	private List<AdvNavPoint> chapterList;

	/**
	 * Group position opened by the last group click, or -1 before any. onGroupClick compares
	 * against it to choose between opening content and switching groups.
	 */
	private int lastGroupOpened = -1;
	/**
	 * Positions found by the search result worker thread and read by the task it posts to the UI
	 * thread.
	 */
	private int grpPosition = 0;
	private int childPosition = 0;
	public static boolean positionSelector[][];
	/**
	 * Child row currently highlighted; its background is reset to transparent on the next child
	 * click.
	 */
	private View lastSelectedView;

	/**
	 * Returns one shared instance, kept until it is destroyed with its reader. The position is
	 * stored as the "index" argument only when it is made, so later calls with another position
	 * get that instance back unchanged.
	 */
	public static EnhancedBookList createInstance(int position) {
		if (null == instance) {
			instance = new EnhancedBookList();

			Bundle extras = new Bundle();
			extras.putInt("index", position);

			instance.setArguments(extras);
		}
		return instance;
	}

	public EnhancedBookList() {
		// Empty constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		serviceClient = BookstoreClient.getInstance(getActivity());
		preferences = getActivity().getSharedPreferences("EpubBookSettings",
				Context.MODE_PRIVATE);
		prefEditor = preferences.edit();

		queryResultList = new ArrayList<AdvNavPoint>();
		mediaPointList = new ArrayList<MediaPoint>();
		mEpubManager = serviceClient.getEPUBManager();
		mEpubReader = (EPUBReader) getActivity();

		mView = inflater.inflate(R.layout.enhancedbook_list, null);
		pbSearch = (ProgressBar) mView.findViewById(R.id.pb_search);

		mChapterListView = (PinnedHeaderExpListView) mView
				.findViewById(R.id.enhancedbook_list);
		mEnhancedBookAdapter = new EnhancedBookAdapter(mEpubReader,
				mEpubManager);
		mChapterListView.setAdapter(mEnhancedBookAdapter);
		mChapterListView.setOnChildClickListener(this);
		mChapterListView.setOnGroupClickListener(this);
		mChapterListView.setOnGroupExpandListener(this);
		mChapterListView.setOnGroupCollapseListener(this);

		currentMediaList = CurrentMediaList.getInstance();
		contentManager = mEpubReader.getEnhancedReaderFragment();

		FontHelper.applyFont(mEpubReader, mView, "fonts/OpenSans-Regular.ttf");
		chapterList = new ArrayList<AdvNavPoint>();
		mParentList = mEpubManager.getEPub().getEnhancedTocMainChapters();
		mChildList = mEpubManager.getEPub().getEnhancedTocSubChaptres();

		// Restores the last opened group, defaulting to 0. The value is shared by all books, so a
		// group past this book's chapters falls back to 0.
		int lastGroup = preferences.getInt(
				"enhanced_last_opend_group", 0);
		if (lastGroup >= mParentList.size())
			lastGroup = 0;
		// The selection is stored before the task starts, because onPostExecute reads the current
		// nav point's title for the tabs.
		mSelectedChapter = mParentList.get(lastGroup);
		currentMediaList.setCurrentNavPoint(mSelectedChapter);
		List<MediaPoint> currentGroupMediaPoints = mEpubManager.getEPub()
				.getGroupMediaPointList(mSelectedChapter);
		currentMediaList.setCurrentGroup(lastGroup);
		currentMediaList.setMediaPointList(currentGroupMediaPoints);

		// Recording the expanded group means a first click on it loads its content instead of
		// switching to it again.
		mChapterListView.expandGroup(lastGroup);
		lastGroupOpened = lastGroup;
		// Passing true marks a group selection, so group tabs are shown rather than child tabs.
		mGroupExpandTask = new GroupExpandTask(currentGroupMediaPoints,
				lastGroup, true);
		mGroupExpandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Created but not started, so its status is PENDING. The first query therefore cancels it
		// before running a fresh task.
		mSearchTask = new SearchTask();
		etSearch = (EditText) mView.findViewById(R.id.et_search);
		lvSearchResult = (ListView) mView.findViewById(R.id.lv_search_result);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String query = s.toString();
				// An empty field hides the results and shows the chapter list again; the previous
				// results stay in the adapter.
				if (query != null && query.length() != 0) {
					lvSearchResult.setVisibility(View.VISIBLE);
					mChapterListView.setVisibility(View.GONE);
					// An AsyncTask runs only once, so each keystroke cancels the unfinished task
					// and starts a new one.
					if (mSearchTask.getStatus() == AsyncTask.Status.RUNNING
							|| mSearchTask.getStatus() == AsyncTask.Status.PENDING) {
						mSearchTask.cancel(true);
					}
					mSearchTask = new SearchTask();
					// execute uses AsyncTask's default serial executor, unlike GroupExpandTask,
					// which runs on THREAD_POOL_EXECUTOR.
					mSearchTask.execute(query);
				} else {
					lvSearchResult.setVisibility(View.GONE);
					mChapterListView.setVisibility(View.VISIBLE);
				}
			}
		});

		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final AdvNavPoint mNavPoint = (AdvNavPoint) parent
						.getItemAtPosition(position);
				// Scanning the chapter lists runs on a plain thread; starting the task is posted
				// back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mParentList == null || mParentList.size() <= 0)
							return;
						// Matches by title text, checking each group before its children. For
						// example, a result whose title equals child 2 of group 1 sets grpPosition
						// 1 and childPosition 2 and starts a child task.
						for (int i = 0; i < mParentList.size(); i++) {
							AdvNavPoint mV = mParentList.get(i);
							if (mV.toString().equals(mNavPoint.toString())) {
								grpPosition = i;
								mSelectedChapter = mV;
								currentMediaList
										.setCurrentNavPoint(mSelectedChapter);
								final List<MediaPoint> currentGroupMediaPoints = mEpubManager
										.getEPub().getGroupMediaPointList(
												mSelectedChapter);

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mGroupExpandTask = new GroupExpandTask(
												currentGroupMediaPoints,
												grpPosition, true);
										mGroupExpandTask
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								});
								break;
							}
							List<AdvNavPoint> childList = mChildList.get(mV);
							if (childList != null && childList.size() > 0) {
								for (int j = 0; j < childList.size(); j++) {
									if (childList.get(j).toString()
											.equals(mNavPoint.toString())) {
										final AdvNavPoint mSelectedChildNav = childList
												.get(j);
										currentMediaList
												.setCurrentNavPoint(mSelectedChildNav);
										final List<MediaPoint> currentGroupMediaPoints = mEpubManager
												.getEPub()
												.getChildMediaPointList(mSelectedChildNav);
										grpPosition = i;
										childPosition = j;
										// The parent chapter stays selected, so spine navigation
										// opens the parent's content.
										mSelectedChapter = mParentList.get(i);
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														mGroupExpandTask = new GroupExpandTask(
																currentGroupMediaPoints,
																grpPosition,
																childPosition);
														mGroupExpandTask
																.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													}
												});
										break;
									}
								}
							}
						}
					}
				}).start();
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the shared instance clears the static reference, so destroying another instance
		// leaves it in place.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onLoadWebViewSetting() {}

	@Override
	public void onLoadWebviewWithNBHNavigation(String NavItemPath) {}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		// Maps the selected chapter's content source to a spine item, clears any enhanced anchor
		// link, and has the reader replace its web view fragment with that item.
		AdvNavPoint mItem = getSelectedChapter();
		Itemref spineItem = this.mEpubManager
				.getSpineforAnchorLink(mItem.getNavContent().getSrc());
		mEpubReader.setEnhancedAnchorLink(null);
		mEpubReader.mSpineItem = spineItem;
		mEpubReader.replaceWebviewFragment();
	}

	@Override
	public void onGroupCollapse(int groupPosition) {}

	@Override
	public void onGroupExpand(int groupPosition) {}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (lastSelectedView != null) {
			lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
			lastSelectedView.invalidate();
		}
		lastSelectedView = v;
		// Light grey background marks the chosen child row.
		lastSelectedView.setBackgroundColor(Color.rgb(214, 214, 214));
		AdvNavPoint mSelectedChildNav = (AdvNavPoint) mEnhancedBookAdapter
				.getChild(groupPosition, childPosition);
		currentMediaList.setCurrentNavPoint(mSelectedChildNav);
		currentMediaList.setSelectedChapterTitle(mSelectedChildNav.toString());
		// Children use their own media list from getChildMediaPointList, not the group list.
		List<MediaPoint> currentGroupMediaPoints = mEpubManager.getEPub()
				.getChildMediaPointList(mSelectedChildNav);
		mGroupExpandTask = new GroupExpandTask(currentGroupMediaPoints,
				groupPosition, childPosition);
		mGroupExpandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The child and its group are saved under "selected_child" and "selected_child_parent".
		prefEditor.putInt("selected_child", childPosition);
		prefEditor.putInt("selected_child_parent", groupPosition);
		prefEditor.commit();
		// Returning false leaves the click unconsumed, so the list's default handling still runs.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		AdvNavPoint mSelectedParentNav = (AdvNavPoint) mEnhancedBookAdapter
				.getGroup(groupPosition);
		mSelectedChapter = mSelectedParentNav;
		currentMediaList.setCurrentNavPoint(mSelectedParentNav);
		// A second click on the open group opens its content. A click on another group switches to
		// it: for example, with group 2 open, clicking 2 loads the spine item, while clicking 3
		// sets lastGroupOpened to 3 and updates the tabs.
		if (lastGroupOpened == groupPosition) {
			onLoadWebViewForSpineNavigation();
		} else {
			lastGroupOpened = groupPosition;
			List<MediaPoint> currentGroupMediaPoints;
			// Null only when the adapter returned no group here; the fallback then uses group 0.
			if (mSelectedChapter != null) {
				currentGroupMediaPoints = mEpubManager.getEPub()
						.getGroupMediaPointList(mSelectedChapter);
			} else {
				mSelectedChapter = (AdvNavPoint) mEnhancedBookAdapter
						.getGroup(0);
				currentMediaList.setCurrentNavPoint(mSelectedChapter);
				currentMediaList.setSelectedChapterTitle(mSelectedChapter
						.toString());
				currentGroupMediaPoints = mEpubManager.getEPub()
						.getGroupMediaPointList(mSelectedChapter);
			}
			Logger.debug(getClass(), "onGroupExpand ::");
			mGroupExpandTask = new GroupExpandTask(currentGroupMediaPoints,
					groupPosition, true);
			mGroupExpandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Saved under the key that onCreateView reads to reopen this group.
			prefEditor.putInt("enhanced_last_opend_group",
					groupPosition);
			prefEditor.commit();
		}
		// Returning false lets the list still expand or collapse the group.
		return false;
	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
		// Resolves the anchor link to its spine item and has the reader reload the web view with
		// it, as in spine navigation.
		Itemref spineItem = this.mEpubManager.getSpineforAnchorLink(anchorLink);
		mEpubReader.setEnhancedAnchorLink(null);
		mEpubReader.mSpineItem = spineItem;
		mEpubReader.replaceWebviewFragment();
	}

	@Override
	public void epubBackButtonPressed(int resultCode) {}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public AdvNavPoint getSelectedChapter() {
		return mSelectedChapter;
	}

	/**
	 * Copies one selection into CurrentMediaList in the background, then refreshes the reader's
	 * tabs on the UI thread.
	 */
	private class GroupExpandTask extends AsyncTask<Void, Integer, Boolean> {
		private List<MediaPoint> mediaPoints;
		private int groupPosition;
		private int childPosition;
		private boolean isGroup;

		/**
		 * Group selection; childPosition stays 0.
		 */
		GroupExpandTask(List<MediaPoint> mediaPoints, int pos, boolean isGroup) {
			this.groupPosition = pos;
			this.mediaPoints = mediaPoints;
			this.isGroup = isGroup;
		}

		/**
		 * Child selection; isGroup stays false, so the child branch runs.
		 */
		GroupExpandTask(List<MediaPoint> mediaPoints, int groupPosition,
				int childPosition) {

			this.mediaPoints = mediaPoints;
			this.childPosition = childPosition;
			this.groupPosition = groupPosition;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The media list and positions are written off the UI thread; onPostExecute reads the
			// shared state back on the UI thread.
			currentMediaList.setMediaPointList(mediaPoints);
			currentMediaList.setCurrentGroup(groupPosition);
			if (isGroup) {
				currentMediaList.setGroupSelected(true);
			} else {
				currentMediaList.setGroupSelected(false);
				currentMediaList.setCurrentChild(childPosition);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (null == currentMediaList) {
				currentMediaList = CurrentMediaList.getInstance();
			}
			// The title comes from the nav point that the caller stored before starting the task.
			String currentGroupTitle = currentMediaList.getCurrentNavPoint()
					.toString();

			// An empty title leaves the tabs unchanged.
			if (currentGroupTitle != null && currentGroupTitle.length() > 0) { 
				if (isGroup) {
					contentManager.updateGroupTabs(mediaPoints,
							currentGroupTitle);
				} else {
					contentManager.updateChildTabs(mediaPoints,
							currentGroupTitle);
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Finds chapters whose title contains the query and media whose key contains it; chapters fill
	 * the results list and media goes to the reader.
	 */
	private class SearchTask extends
			AsyncTask<String, Void, ArrayList<AdvNavPoint>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbSearch.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<AdvNavPoint> doInBackground(String... query) {
			// The media matches go to a list of this search's own: the previous one may still be
			// shown, and the list behind the results is cleared on the UI thread.
			mediaPointList = new ArrayList<MediaPoint>();
			ArrayList<AdvNavPoint> scoreList = new ArrayList<AdvNavPoint>();
			String search = query[0];
			// The match is a case-sensitive substring test, so "Intro" matches "Introduction" but
			// "intro" does not.
			chapterList = currentMediaList.getSearchList();
			for (int i = 0; i < chapterList.size(); i++) {
				AdvNavPoint v = chapterList.get(i);
				if (v.toString().contains(search)) {
					scoreList.add(v);
				}
			}
			// Media is matched on the map key, and the value is collected.
			HashMap<String, MediaPoint> mediaMap = currentMediaList
					.getBookMediaMap();
			if (mediaMap != null && mediaMap.size() > 0) {
				for (Map.Entry<String, MediaPoint> entry : mediaMap.entrySet()) {
					String value = entry.getKey();
					if (value != null) {
						try {
							if (value.length() > 0 && value.contains(search)) {
								mediaPointList.add(entry.getValue());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return scoreList;
		}

		@Override
		protected void onPostExecute(ArrayList<AdvNavPoint> result) {
			super.onPostExecute(result);
			pbSearch.setVisibility(View.GONE);
			// The previous query's results are replaced, with an empty list when no chapter
			// title matches.
			if (queryResultList != null && queryResultList.size() > 0) {
				queryResultList.clear();
			}
			if (result != null) {
				queryResultList.addAll(result);
				mSearchAdapter = new SearchAdapter(EnhancedBookList.this
						.getActivity(), R.layout.inflate_search_list,
						queryResultList);
				lvSearchResult.setAdapter(mSearchAdapter);
				((SearchAdapter) lvSearchResult.getAdapter())
						.notifyDataSetChanged();
			}
			// Media and tabs change only when some key matched; otherwise the earlier media stays.
			if (mediaPointList != null && mediaPointList.size() > 0) {
				currentMediaList.setMediaPointList(mediaPointList);
				contentManager.updateSearchMedia(mediaPointList);
			}
		}
	}

	/**
	 * Shows each result's title in one row of the given layout.
	 */
	public class SearchAdapter extends ArrayAdapter<AdvNavPoint> {
		Context context;
		int layout;
		List<AdvNavPoint> advNavPointList;

		public SearchAdapter(Context context, int resource,
				List<AdvNavPoint> advNavPointList) {
			super(context, resource, advNavPointList);

			this.context = context;
			layout = resource;
			this.advNavPointList = advNavPointList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Recycled rows are reused; a new row is inflated only when none is given.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layout, parent, false);
			}
			TextView txt_search_item = (TextView) row
					.findViewById(R.id.txt_search_item);
			AdvNavPoint v = advNavPointList.get(position);
			// Only a non-empty title is written to the row.
			if (v != null && v.toString().length() > 0) {
				txt_search_item.setText(v.toString());
			}
			return row;
		}
	}
}
