/*
 * Shows a full-screen dialog over an EPUB reader that finds a typed word in every chapter of the
 * open book and lists the chapters that contain it. A background task walks the spine list in
 * order. For each chapter it decrypts the page, loads it into a hidden web view on the UI thread,
 * waits for the page-finished callback, runs a JavaScript search call, then waits for the script
 * bridge to report completion and a match count. The volatile-style flags isloaded and
 * is_serch_finish carry that handshake between the UI thread and the worker. Chapters with matches
 * become list rows, and a completed result list is stored on the EPUB manager so the dialog can
 * show it again when it is rebuilt.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.epubreader.adapter.SearchAdapter;
import com.zendanor.ioffline.epubreader.adapter.SearchData;
import com.zendanor.ioffline.epubreader.adapter.TOCAdapter;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SearchDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher
{


	/**
	 * Hidden web view that is never shown; each decrypted chapter is loaded here only so the
	 * search script can run over it.
	 */
	WebView temp_webview;

	EPUBReader reader;

	/**
	 * Once a search starts, holds the term escaped for a single-quoted JavaScript literal; both
	 * the page-finished callback and the worker read it.
	 */
	String search_word = " ";

	/**
	 * Written true by onPageFinished on the UI thread and polled by the worker thread; volatile so
	 * the worker sees that write.
	 */
	volatile boolean isloaded = false;

	ListView listView;

	TOCAdapter adapter;

	TextView search_result;

	TextView search_header;

	Button search_button;

	TextView search_result_progress;

	RelativeLayout progress_view;

	/**
	 * Chapters in reading order, read from the manager once in setView; the task searches them by
	 * index.
	 */
	List<Itemref> spineItems;

	ProgressBar search_progressbar;

	/**
	 * Bridge registered under the name "AndroidFunction"; after each chapter the worker polls its
	 * is_serch_finish flag and reads its count.
	 */
	JavaScript scriptinterface;

	/**
	 * Rows shown in the list; updateListView appends on the UI thread, the task clears it, and the
	 * same list object is handed to the manager after a completed run.
	 */
	ArrayList<SearchData> search_data_list;

	EditText search_text;

	EPUBManager manager;

	/**
	 * Chapters that produced a row in the current run; zero at the end of a full run shows the
	 * no-results text.
	 */
	private int chapter_counts = 0;

	private SearchTask search_task;

	/**
	 * True from the moment a task is started until it finishes a full uncancelled run, or is
	 * cancelled while still the current task; afterTextChanged only clears results while it is
	 * false.
	 */
	private boolean search_task_running = false;

	private Exception exceptionToBeThrown;

	private TouchScreen screen;

	/**
	 * Trimmed keyword as typed, kept for analytics because search_word is later rewritten and
	 * escaped.
	 */
	String keywordAnalytics = "";

	AWSEvents awsEvents;

	Security mSecurity;

	public SearchDialog(EPUBReader reader) {
		super(reader, R.style.epub_toc_dialog);
		awsEvents = AWSEvents.getInstance(this.reader);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.reader = reader;
		mSecurity = SecurityProvider.getSecurityModule(reader, 0);
		// setView inflates from reader and fetches the manager through it, so reader must be
		// assigned before this call.
		setView();
	}

	private void setView() {
		setContentView(LayoutInflater.from(reader).inflate(R.layout.epub_reader_search, null));
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.getWindow().setGravity(Gravity.TOP);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The manager supplies the spine list, chapter URLs, TOC lookups and any stored results
		// used by the rest of this dialog.
		manager = BookstoreClient.getInstance(reader).getEPUBManager();
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
		progress_view = (RelativeLayout) findViewById(R.id.progress_view);
		listView = (ListView) findViewById(R.id.search_list);
		search_result = (TextView) findViewById(R.id.search_result);
		search_result.setTypeface(tf);
		search_header = (TextView) findViewById(R.id.search_header);
		search_header.setTypeface(tf);
		spineItems = manager.getSpineList();
		listView.setOnItemClickListener(this);
		search_text = (EditText) findViewById(R.id.search_edit);
		search_text.setCursorVisible(true);
		search_text.setOnEditorActionListener(this);
		search_text.addTextChangedListener(this);
		search_result_progress = (TextView) findViewById(R.id.search_result_status);
		search_result_progress.setTypeface(tf);
		search_progressbar = (ProgressBar) findViewById(R.id.search_progresss);
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		// Returning false lets the click still reach onClick; the stats call runs for every touch
		// event on the button, not only a completed tap.
		search_button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				reader.createStatsSettingsEvents("searchButtonClick", v);
				return false;
			}
		});
		// JavaScript must be enabled for the injected search script and the bridge to work.
		temp_webview = new WebView(getContext());
		temp_webview.getSettings().setJavaScriptEnabled(true);
		scriptinterface = new JavaScript(temp_webview);
		temp_webview.addJavascriptInterface(scriptinterface, "AndroidFunction");
		// The script is injected with the current word before isloaded is set, so the worker only
		// issues the search call after injection.
		temp_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				scriptinterface.injectJavascript(search_word);
				isloaded = true;
			}
		});

		// Results from an earlier completed search are shown straight away; null means none, so an
		// empty list is made for later add and clear calls.
		search_data_list = manager.getSearchData();
		if(search_data_list!=null){
			showSearchListData(search_data_list);
		}
		else {
			search_data_list = new ArrayList<SearchData>();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the tapped row, dismisses the dialog, points the reader at that chapter's spine
		// item and loads the page with the search word, then cancels any still-running search.
		manager.getEPub();
		SearchData searchData = search_data_list.get(position);
		dismiss();
		reader.mWebViewFragment.mWebview.flingScroll(0, 20);
		reader.mSpineItem = searchData.getRef();
		Logger.debug(getClass(), "onItemClick::" + reader.mSpineItem.getIndex()
				+ ":: "+searchData.getChapterName());
		// The word is kept in temp for the analytics event below.
		String temp = search_word;
		reader.mWebViewFragment.loadBookPage(search_word);
		if(search_task != null && search_task.getStatus()== AsyncTask.Status.RUNNING){
			search_task.cancel(true);
		}

		if(awsEvents.getMobileAnalyticsManager()!=null) {
			AnalyticsEvent searchEv;
			searchEv = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("searchItemClick")
					.withAttribute("searchKeyword", temp)
					.withAttribute("screenName", "Reader")
					.withAttribute("chapterSelected", searchData.getChapterName());
			boolean flag = awsEvents.addCommonAttribute(searchEv, true);
			// getChildAt counts only child views currently attached to the list, so it can return
			// null; in that case no touch listener is set.
			final View tempView = parent.getChildAt(position);
			screen = new TouchScreen();
			screen.setScreenName("Reader");
			final Display display = reader.getWindowManager().getDefaultDisplay();
			Point outPoint = new Point();
			display.getSize(outPoint);
			int screenX = outPoint.x;
			int screenY = outPoint.y;
			screen.setScreenWidth(""+screenX);
			screen.setScreenHeight(""+screenY);
			screen.setGestureType("Touch");
			if(tempView != null) {
				// This listener only records touch coordinates on later touches of that row;
				// returning false leaves handling to the list.
				tempView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						screen.setTouchX(event.getX() + "");
						screen.setTouchY(event.getY() + "");
						return false;
					}
				});
			}
			// Orientation is read from the reader's current configuration, so any value other than
			// landscape is reported as portrait.
			if(reader.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
				screen.setDisplayOrientation("landscape");
			}else{
				screen.setDisplayOrientation("portrait");
			}
			awsEvents.addTouchScreenEvents(searchEv, screen);
			awsEvents.awsRecordEvents(searchEv, flag);
		}
	}

	public void setSelectionToc(int pos){

		View v = (View) adapter.getItem(pos);
		v.setBackgroundColor(R.color.theme_color);
	}

	/**
	 * Called from the worker thread, so all view changes are posted to the UI thread.
	 */
	public void updateListView(final SearchData searchData, final boolean execBookOpen) {
		reader.runOnUiThread(new Runnable() {
			public void run() {

				System.out.println("SearchClick : updateListView() : SearchData = " + String.valueOf(searchData));
				// Three cases: a row is appended and the list rebuilt; null with execBookOpen
				// shows the no-results text at the end of a run; null without it only hides that
				// text, as onPreExecute does.
				if (searchData != null) {
					search_data_list.add(searchData);
					System.out.println("SearchClick : search_data_list : " + search_data_list.size());
					// A new adapter over the whole list is installed on each call, so finding
					// matches in chapters 2 and 5 rebuilds the list twice, ending with two rows.
					SearchAdapter adapter = new SearchAdapter(search_data_list);
					if (adapter.getCount() > 0) {
						search_result.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(adapter);
						System.out.println("SearchClick : updateListView() : SearchDataNOTNULL");
					} else {
						listView.setVisibility(View.GONE);
						search_result.setVisibility(View.VISIBLE);
					}
				} else {
					if(execBookOpen){
						listView.setVisibility(View.GONE);
						search_result.setVisibility(View.VISIBLE);
						System.out.println("SearchClick : updateListView() : SearchDataNULL" + execBookOpen);
					}
					else {
						listView.clearChoices();
						search_result.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Button path: the trimmed text becomes the term, and an empty term only shows a toast.
		search_word = search_text.getText().toString().trim();
		keywordAnalytics = search_word;
		if ((search_word == null) || (search_word.equals(""))) {
			Toast toast = Toast.makeText(reader.getBaseContext(), reader.getString(R.string.valid_search_term), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else {

			// A fully quoted term keeps what lies between the quotes: for "hello world" in quotes
			// the first alternative matches hello world once, so that becomes the term. Unquoted
			// terms are left as typed.
			if (search_word.startsWith("\"") && search_word.endsWith("\"")) {
				Pattern p = Pattern.compile("\\b(?:(?<=\")[^\"]*(?=\")|\\w+)\\b");
				Matcher m = p.matcher(search_word);
				while (m.find()) {
					search_word = m.group(0);
				}
			}

			else if (search_word.startsWith("\"") &&
					!search_word.endsWith("\"")) {
				// In both quote branches the loop overwrites search_word on each match, so only
				// the last match is kept.
				Pattern p = Pattern.compile("\\b(?:(?<=\")[\"]+(.+?)|\\w+)\\b");
				Matcher m = p.matcher(search_word);
				while (m.find()) {
					search_word = m.group(0);
				}
			}
			// The logged word is still unescaped; the next step doubles backslashes before
			// escaping quotes, so it's becomes it\'s without its new backslash being doubled.
			Logger.debug(getClass(), "Search word is ::" + search_word);

			// Escape for use inside a single-quoted JavaScript string
			search_word = search_word.replace("\\", "\\\\").replace("'", "\\'");

			// Both branches do the same thing: cancel any earlier task, start a new one and set
			// the running flag.
			if (search_task != null && search_task_running) {
				if (search_task_running) {
					search_task.cancel(true);
					// The cancelled task's onCancelled checks search_task == this, so it cannot
					// reset the flag or progress views belonging to this new task.
					search_task = new SearchTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The thread-pool executor lets the new task start without queuing behind
						// the cancelled one on the default serial executor.
						search_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else search_task.execute();
					search_task_running = true;
				}
			} else {
				if (search_task != null) search_task.cancel(true);
				search_task = new SearchTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					search_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else search_task.execute();
				search_task_running = true;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int id, KeyEvent event) {
		// Keyboard Search action: hides the keyboard and runs the same flow as onClick but with no
		// quote stripping; only this action is consumed, and other actions return false.
		if (id == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			search_word = search_text.getText().toString().trim();
			keywordAnalytics = search_word;
			if ((search_word == null) || (search_word.equals(""))) {
				Toast toast = Toast.makeText(reader.getBaseContext(), reader.getString(R.string.valid_search_term), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			} else {
				// Escape for use inside a single-quoted JavaScript string
				search_word = search_word.replace("\\", "\\\\").replace("'", "\\'");

				if (search_task != null && search_task_running) {
					if (search_task_running) {
						search_task.cancel(true);
						search_task = new SearchTask();
						// API level 11 is Honeycomb, the same check onClick uses.
						if (Build.VERSION.SDK_INT >= 11) {
							search_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else search_task.execute();
						search_task_running = true;
					}
				} else {
					if (search_task != null) search_task.cancel(true);
					search_task = new SearchTask();
					if (Build.VERSION.SDK_INT >= 11) {
						search_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else search_task.execute();
					search_task_running = true;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Pins the reader to its current portrait or landscape orientation; any other orientation
	 * value leaves the requested orientation unchanged.
	 */
	private void mLockScreenRotation() {
		// Lock the screen to its current orientation
		switch (reader.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}


	/**
	 * Used for results restored at construction; an empty list shows the no-results text instead
	 * of the list.
	 */
	public void showSearchListData(ArrayList<SearchData> search_data_list) {
		SearchAdapter adapter = new SearchAdapter(search_data_list);
		if (adapter.getCount() > 0) {
			search_result.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			search_result.setVisibility(View.VISIBLE);
		}
	}




	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit hides a visible no-results message at once.
		if(search_result.getVisibility()==View.VISIBLE){
			search_result.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Emptying the field wipes the results, but only when no task is running, so a running
		// worker's list is not cleared under it.
		String searchKey = search_text.getText().toString().trim();
		if(searchKey==null || searchKey.equals("")){
			if(!search_task_running) {
				search_data_list.clear();
				SearchAdapter adapter = new SearchAdapter(search_data_list);
				listView.setAdapter(adapter);
			}
		}
	}



	/**
	 * doInBackground runs on a worker thread, while onPreExecute, onCancelled and onPostExecute
	 * run on the UI thread.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(getContext());
		private int mProgressStatus = 0;

		@Override
		protected void onPreExecute() {
			// Resets the shared state before the worker starts; setting isloaded to false stops a
			// page-finished callback from an earlier run from releasing the first wait.
			scriptinterface.search_count.clear();
			search_data_list.clear();
			chapter_counts = 0;
			isloaded = false;
			scriptinterface.is_serch_finish = false;

			search_result_progress.setText("Searching...");
			search_result_progress.setVisibility(View.VISIBLE);
			search_progressbar.setVisibility(View.VISIBLE);
			updateListView(null, false);

		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute when the task is cancelled, so the result analytics
			// event is not sent.
			super.onCancelled();

			// Cancellation of the current task clears the running flag. doInBackground clears it
			// only after a complete, uncancelled run.
			if (search_task == this) {
				search_task_running = false;
				search_result_progress.setVisibility(View.INVISIBLE);
				search_progressbar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception in the loop is caught below and stored in exceptionToBeThrown;
				// search_task_running is then left as it was.
				scriptinterface.search_count.clear();
				search_data_list.clear();
				chapter_counts = 0;
				if(Logger.isDebugLevel())Logger.debug(EPUBReader.class, "Inside doInBackground SearchDialog.");
				boolean bCancelled = false;
				for (int i = 0; i < spineItems.size(); i++) {
					System.out.println("SearchClick : doInBackground() 3");
					if (isCancelled()) {
						break;
					}
					System.out.println("SearchClick : doInBackground() 4");
					final Itemref spineItem = spineItems.get(i);
					final String url = manager.getCompleteChapterUrl(spineItem);
					// The base URL is everything before the last slash, so ".../OEBPS/ch1.xhtml"
					// gives ".../OEBPS" and relative links in the chapter resolve against it.
					final String baseurl = url.substring(0, url.lastIndexOf("/"));
					BookItem book = reader.mBookItem;
					// Books whose account id is "0" are decrypted with the reader's key and IV
					// strings. Other non-retail books with the book's generated key. Retail books
					// are decrypted with the per-book random key.
					if(book.getAccountId().equals(Integer.toString(0))){
						// Uses the reader's key and IV strings; decryptEpubBookPage returns null
						// on any failure it catches.
						final String urldata = decryptEpubBookPage(url, reader.key_string, reader.iv_string);
						System.out.println("SearchClick : CPBOOKACCNTID");
						// Web view calls must happen on the UI thread, so the load is posted there
						// while the worker waits on isloaded.
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								temp_webview.loadDataWithBaseURL(baseurl, urldata, "application/xhtml+xml", "utf-8", "");
							}
						});
					}
					else if (!Utility.isRetailUserBook(book)) {
						// The key comes from the security module, generated for this book.
						final String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader, mSecurity.generateRandomUUIDForBookContent(book));
						System.out.println("SearchClick : RetailUserBook");
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								temp_webview.loadDataWithBaseURL(baseurl, urldata, "application/xhtml+xml", "utf-8", "");
							}
						});
					}
					else {
						// The book stores its key encrypted, so it is decrypted before the page
						// is.
						String decryptKey = mSecurity.decryptRandomKey(book.getEncKey());
						final String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, reader,decryptKey);
						System.out.println("SearchClick : normal");
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("SearchClick : Thread is running...");
								System.out.println("SearchClick : Thread is running...baseurl = "+baseurl);
								temp_webview.loadDataWithBaseURL(baseurl, urldata, "application/xhtml+xml", "utf-8", "");
							}
						});
					}

					System.out.println("SearchClick : Thread is running... 3");
					// Wait until the chapter has finished loading in the web view
					while (!isloaded && !isCancelled()) {
						// The worker spins here until onPageFinished sets isloaded or the task is
						// cancelled.
						System.out.println("SearchClick : Thread is running...4");
						Logger.isDebugLevel();
					}

					if (isCancelled()) {
						bCancelled = true;
						break;
					}
					// Cleared before the search call so the next chapter waits for its own
					// page-finished callback.
					isloaded = false;
					System.out.println("SearchClick : Thread is running... 5");
					reader.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("SearchClick : javascript search function called inside thread...");
							// The escaped term is placed in a single-quoted literal, so a typed
							// it's becomes search('it\'s').
							JavaScript.loadJavascript("search('" + search_word + "')", temp_webview);
						}
					});

					// Wait until the JavaScript search reports completion
					while (!scriptinterface.is_serch_finish && !isCancelled()) Logger.isDebugLevel();

					// A cancel seen after either wait sets bCancelled, which skips storing results
					// and clearing the running flag.
					if (isCancelled()) {
						bCancelled = true;
						break;
					}
					// Reset so the next chapter waits for its own completion report.
					scriptinterface.is_serch_finish = false;

					if (isCancelled()) {
						bCancelled = true;
						break;
					}
					System.out.println("SearchClick : spineItem"+spineItem);
					if(spineItem != null){
						TOCItem item = manager.getTocItemFromSpineItem(spineItem);
							// A chapter adds a row only if it has a TOC entry and a count above
							// zero; a count of 3 in a chapter titled "Chapter 2" gives a row with
							// that title and 3.
							if(item!=null && scriptinterface.count>0){
								System.out.println("SearchClick : scriptinterface.count"+scriptinterface.count);
							SearchData data = new SearchData();
							data.setChapterId(item.getId());
							System.out.println("SearchClick : item.getId()"+item.getId());
							data.setChapterName(item.getTitle());
							System.out.println("SearchClick : item.getTitle()"+item.getTitle());
							data.setRef(spineItem);
							System.out.println("SearchClick : spineItem Not zero"+spineItem);
							data.setCount(scriptinterface.count);
							// Set to -1 once consumed so the same count is not read again for a
							// later chapter.
							scriptinterface.count = -1;
							updateListView(data, false);
							chapter_counts = chapter_counts + 1;
						}
					}
				}
				// Only a full uncancelled run stores the list on the manager and clears the
				// running flag.
				if(!bCancelled) {
					if(chapter_counts==0) {
						updateListView(null, true);
					}
					System.out.println("SearchClick : chapterCount is zero");
					manager.setSearchData(search_data_list);
					search_task_running = false;
				}
			}catch (Exception e) {
				System.out.println("SearchClick : exceptionToBeThrown"+e);
				exceptionToBeThrown = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			search_result_progress.setVisibility(View.INVISIBLE);
			search_progressbar.setVisibility(View.INVISIBLE);

			if(awsEvents.getMobileAnalyticsManager()!=null) {
				AnalyticsEvent searchEv;
				searchEv = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("searchResult")
						.withAttribute("screenName", "Reader")
						.withAttribute("searchKeyword", keywordAnalytics)
						.withMetric("totalSearchResults", (double) (search_data_list != null ? search_data_list.size() : 0));
				boolean flag = awsEvents.addCommonAttribute(searchEv, true);
				awsEvents.awsRecordEvents(searchEv, flag);
			}
		}

	}


	/**
	 * Reads the whole content URI into memory and decrypts it with AES-CBC and PKCS5 padding
	 * through the "BC" provider, using the default-charset bytes of the key and IV strings. The
	 * key must come to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws an exception that
	 * is caught below, giving null. A padding failure falls back to decryptWithoutPadding; other
	 * caught failures return null.
	 */
	public String decryptEpubBookPage(String file_path, String key_string, String iv_string) {

		try
		{
			byte[] keyBytes = key_string.getBytes();
			byte[] ivBytes = iv_string.getBytes();
			InputStream fileInputStream = reader.getContentResolver().openInputStream(Uri.parse(file_path));
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			//Decrypt the file data

			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}


			// doCopy closes both streams, so decryptWithoutPadding opens and reads the file again.
			SearchDialog.doCopy(fileInputStream, outputStream);

			byte[] decryptedBytes = outputStream.toByteArray();
			try {
				// Ciphertext whose length is not a multiple of 16 bytes raises
				// IllegalBlockSizeException and gives null.
				decryptedBytes = cipher.doFinal(decryptedBytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				//decrypt with out padding
				String unpaddedContent = decryptWithoutPadding(file_path,key_string,iv_string);
				return unpaddedContent;
			}

			outputStream.close();
			// The decrypted bytes are turned into text with the platform default charset.
			return new String(decryptedBytes);
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps with NoPadding, so any padding bytes stay at the end of the text: a final 16-byte
	 * block with 10 text bytes keeps its 6 padding bytes.
	 */
	public String decryptWithoutPadding(String file_path, String key_string, String iv_string) {
		try
		{
			byte[] keyBytes = key_string.getBytes();
			byte[] ivBytes = iv_string.getBytes();
			InputStream fileInputStream = reader.getContentResolver().openInputStream(Uri.parse(file_path));
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			//Decrypt the file data
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
			SearchDialog.doCopy(fileInputStream, outputStream);

			byte[] decryptedBytes = outputStream.toByteArray();
			try {
				decryptedBytes = cipher.doFinal(decryptedBytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			outputStream.close();
			return new String(decryptedBytes);
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams in finally, even
	 * after a failure, so callers must not use either stream afterwards.
	 */
	private static void doCopy(InputStream in, OutputStream out) throws IOException
	{
		try {
			byte[] bbuf = new byte[4096];
			int n = 0;
			while ((n = in.read(bbuf)) != -1) {
				out.write(bbuf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void onBackPressed() {
		// The dialog is dismissed first, then a running search is cancelled and the progress views
		// hidden; the result list is left as it is.
		super.onBackPressed();
		if (search_task != null && search_task.getStatus() == AsyncTask.Status.RUNNING) {
			search_task.cancel(true);
		}
		search_result_progress.setVisibility(View.INVISIBLE);
		search_progressbar.setVisibility(View.INVISIBLE);
	}
}
