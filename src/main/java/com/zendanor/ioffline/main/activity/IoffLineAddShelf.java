/*
 * Lets the user pick books for a shelf, create a new shelf from a selection, or import Dropbox
 * files, depending on the "ADDSHELF_TYPE" intent extra. createView reads that extra. It builds the
 * shelf and sort quick-action popups, and checkAddShelfType then picks a ViewController: a grid or
 * list variant for local, retail or Dropbox books. setControllerToAdapter wraps that controller in
 * an AddShelfAdapter shown on the grid or the list view. The done button runs
 * ExecuteBookAditionTask, whose background step executeShelfType writes shelves, shelf-to-book
 * mappings or Dropbox book rows through mController and finishes with a result intent. When
 * storage permission must be asked for, onRequestPermissionsResult completes the write from fields
 * stashed earlier, while sync callbacks drive the progress bar and controller refreshes.
 */
package com.zendanor.ioffline.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.dropbox.client2.DropboxAPI;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.autosync.SyncManager;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.epubselection.ui.ActionItem;
import com.zendanor.ioffline.epubselection.ui.QuickActionUtils;
import com.zendanor.ioffline.epubselection.ui.ShelfQuickAction;
import com.zendanor.ioffline.main.adapters.AddShelfAdapter;
import com.zendanor.ioffline.main.adapters.DropBoxAdapter;
import com.zendanor.ioffline.main.adapters.IoffLineAddShelfListView;
import com.zendanor.ioffline.main.adapters.RetailListViewAdapter;
import com.zendanor.ioffline.main.adapters.ScrollChangeListener;
import com.zendanor.ioffline.main.view.TransparentDialog;
import com.zendanor.ioffline.main.viewcontroller.AddShelfViewController;
import com.zendanor.ioffline.main.viewcontroller.BookSelection;
import com.zendanor.ioffline.main.viewcontroller.DropBoxListViewAdapter;
import com.zendanor.ioffline.main.viewcontroller.RetailViewController;
import com.zendanor.ioffline.main.viewcontroller.ViewController;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.dropbox.Dropbox;
import com.zendanor.ioffline.sdk.eservice.dropbox.DropboxFileModel;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.webservice.download.BookDownloadJobIntentService;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles clicks for its own header views and receives the storage permission result. It also
 * overrides the quick-action selection callbacks and sync callbacks declared by BaseActivity, so
 * the popups and SyncManager call back into this activity.
 */
public class IoffLineAddShelf extends BaseActivity implements View.OnClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Both storage permissions are requested together in one call under REQUEST_STORAGE_ACCESS,
	 * and onRequestPermissionsResult matches on that code.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE

	};

	private static final int REQUEST_STORAGE_ACCESS = 1;

	private Button mAddButton;
	private EditText mAddShelfEditText;
	ImageView menu;
	private ImageView IpcSyncImage;
	private ImageView IpcProfileImage;
	private ImageView mClearText;
	/**
	 * Set from the "sort_type" extra in executeShelfType just before books are added to that shelf
	 * id.
	 */
	public static int globalShelfId;
	private RelativeLayout mAddShelfHeaderLayout;
	private ImageView mHeaderSeparatorView;
	private TextView addshelf_textview;
	private String[] mBookCategories;
	private Shelf mAllBooksShelf;
	private GridView mAddshelfGridView;
	private ListView myListView;
	private RelativeLayout edit_shelfNameLayout;
	private SharedPreferences.Editor preferences;
	private SharedPreferences UrlPreferences;
	/**
	 * Holds the running instance, assigned in createView; addBooksToShelfTable and
	 * requestContactsPermissions use it for runOnUiThread and for the permission request.
	 */
	public static Activity mActivity;
	public TextView txt_select_book;
	/**
	 * Taken from the "ADDSHELF_TYPE" extra. The code compares it against "ALL BOOKS", "Add",
	 * "Dropbox Sync" and "RETAILUSER"; checkAddShelfType treats any other value as a retail
	 * account screen.
	 */
	public String shelftype = "";
	private TouchScreen screen;
	private Security mSecurity;

	private LinearLayout mSelectShelfLayout;
	private LinearLayout mSelectSortShelfLayout;
	private ShelfQuickAction mQuickActionShelfWindow;
	private ShelfQuickAction mQuickActionSortWindow;
	private TextView mDisplayCategoryText;
	private TextView mDisplaySortTextView;
	RelativeLayout mRootLayout;
	private ViewController mViewController;
	public AddShelfAdapter mAddShelfAdapter;
	private Intent intent;
	private LinearLayout mShowBooksLayout;
	/**
	 * Short sort labels shown in the sort bar, indexed by the position of the chosen sort action
	 * item.
	 */
	public String[] mDisplaySortArray = { "Ascending", "Descending",
			"Most Read", "Last Read", "Status", "Expiry Date" };
	/**
	 * Six sort choices offered for local shelves ("ALL BOOKS" and "Add" screens).
	 */
	public static final String mSortArrayForAddShelf[] = { "By Title from A to Z",
			"By Title from Z to A", "By Most Read", "By Last Read",
			"By Time of Download", "By Expiry Date" };
	/**
	 * Only the two title sorts are offered for retail and Dropbox screens.
	 */
	public static final String mSortArrayForRetail[] = { "By Title from A to Z",
			"By Title from Z to A" };
	public boolean isConfigchangeSort = false;
	public boolean isConfigchangeCategories = false;
	/**
	 * View toggles: true means the next toggle with status 0 switches to the list layout.
	 * isRetailSwitchStatus is static, so it outlives one activity instance; destroyView resets it
	 * and switchStaus to true.
	 */
	public boolean switchStaus = true;
	public static boolean isRetailSwitchStatus = true;
	public boolean isDropboxSwitchStaus = true;
	/**
	 * setControllerToAdapter reads these three flags; if any is true the list view is used,
	 * otherwise the grid.
	 */
	public boolean isListViewShown = false;
	public boolean isRetailListViewShown = false;
	public boolean isDropboxListViewShown = false;
	private Account iAccount;
	Account account;
	/**
	 * Stashed by addBooksToShelfTable and addDropBoxBooksToTable so that
	 * onRequestPermissionsResult can finish the same write after the permission dialog returns.
	 */
	private List<ShelfToBookMapping> mPermMap;
	private Intent mPermIntent, mPermDropbox;
	private SharedPreferences mDownloadUrlPreferences;
	private List<BookItem> mAllCpBooks;
	/**
	 * Default name with two leading spaces; autoShelfCount only fills in a numbered name while
	 * mShelfName still equals this exact string.
	 */
	String mShelfName = "  Shelf ";
	/**
	 * Set to 0 after a search in onNewIntent, so that the next Back press restores the full
	 * listing instead of leaving the screen; onKeyDown then raises it back to 1.
	 */
	int backCount = 1;
	/**
	 * Number of new mappings built by addBooksToShelfTable; added to the target shelf's stored
	 * book count.
	 */
	int count = 0;
	/**
	 * Default background colour index returned by getFromPersistenceStorage when no "setcolor"
	 * value is stored.
	 */
	int selectedColor = 4;
	boolean isShelfnameAvailable = false;
	public Dropbox mDropboxObj;
	private List<DropboxFileModel> mDropboxBooks;
	/**
	 * Set true once addBooksToShelfTable builds at least one new mapping; it decides whether
	 * storage permission must be held before the mappings are saved.
	 */
	private static boolean isRequired = false;
	private static boolean isRequiredForDropbox = false;
	private static final String TAG = IoffLineAddShelf.class.getSimpleName();
	/**
	 * Dropbox book rows and their mappings collected by addDropBoxBooksToTable, written either in
	 * its UI-thread runnable or in the permission callback.
	 */
	private  List<BookItem> bookItems;
	private  List<ShelfToBookMapping> bookMappingList;
	LogoutDialog mDialog;

	private ProgressBar mProgressBar;
	/**
	 * Last selected retail category; switchView saves it and checkAddShelfType re-selects it in
	 * QuickActionUtils.
	 */
	ActionItem retailItem;

	/**
	 * Passed as the sort argument when search results are shown in onNewIntent.
	 */
	private int sortByNumber = 0;

	/**
	 * Shared by DropBoxFileSync and ExecuteBookAditionTask; onSyncComplete checks whether it is
	 * showing before refreshing the list.
	 */
	TransparentDialog mProgressDialog;

	/**
	 * Set when a fast sync is started right after login with sync status 0, so that
	 * updatecategories rebuilds the category popup once afterwards.
	 */
	boolean firsttimesync = false;
	private ServiceClient mServiceClient;

	/**
	 * Listens for local broadcasts whose action is the package name; registered in createView and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra(IoffLineAddShelf.class.getName());
		}
	};

	private ImageView mSearchAddshelfImage;

	@Override
	protected void createView(Bundle savedInstanceState) {

		if (Logger.isDebugLevel())
			Log.i(TAG, "Activity------onCreateView");

		// Phones are locked to portrait, while tablets keep their rotation.
		if (!isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.addshelf);
		Logger.enableFlurry(IoffLineAddShelf.this);
		mActivity = this;
		// The action filter is the package name, matching the action that sync code elsewhere in
		// this class passes this class's name alongside.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter(context.getPackageName()));
		mServiceClient = BookstoreClient.getInstance(context);

		mAddShelfHeaderLayout = (RelativeLayout) findViewById(R.id.mybookhelf_header);
		mHeaderSeparatorView = (ImageView) findViewById(R.id.header_separator);

		// Fills mBookCategories with "ALL BOOKS" followed by every stored shelf name.
		getShelfsList();
		mDropboxObj = mServiceClient.getDropBoxInstance(getBaseContext());

		mAddshelfGridView = (GridView) findViewById(R.id.addshelf_gridview);
		myListView = (ListView) findViewById(R.id.list_view_addshelf);
		mAddButton = (Button) findViewById(R.id.addshelf_done_btn);
		edit_shelfNameLayout = (RelativeLayout) findViewById(R.id.addshelf_shelfname_row);
		addshelf_textview = (TextView) findViewById(R.id.addshelf_textview_name);
		mAddShelfEditText = (EditText) findViewById(R.id.add_edittext);
		IpcSyncImage = (ImageView) findViewById(R.id.ipc_sync);
		IpcProfileImage = (ImageView) findViewById(R.id.ipc_profile);
		mClearText = (ImageView) findViewById(R.id.image_clear_text);
		txt_select_book = (TextView) findViewById(R.id.text_select_books);
		mShowBooksLayout = (LinearLayout) findViewById(R.id.show_books_layout);
		menu = (ImageView) findViewById(R.id.add_shelf_menu);
		menu.setBackgroundResource(R.drawable.ipc_menu);
		menu.setContentDescription(getResources().getString(
				R.string.content_description_list_view));
		mSearchAddshelfImage = (ImageView) findViewById(R.id.add_shelf_search);

		menu.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mClearText.setOnClickListener(this);
		intent = getIntent();
		shelftype = intent.getStringExtra("ADDSHELF_TYPE");

		mAddshelfGridView.setSmoothScrollbarEnabled(true);
		mAddshelfGridView.setScrollingCacheEnabled(false);
		myListView.setSmoothScrollbarEnabled(true);
		myListView.setScrollingCacheEnabled(false);

		// The shared selected shelf is reset to "ALL BOOKS" before the popups are built, so a new
		// screen does not inherit a previous filter.
		QuickActionUtils.setSelectedShelf("ALL BOOKS");
		// Order matters: setShelfAndSortLayout finds the anchor layouts and labels that both popup
		// constructors use. checkAddShelfType runs after both popups exist, because it fills their
		// items and reads the category label.
		setShelfAndSortLayout();
		createtShelfQuickActionWindow();
		createSortShelfQuickActionWindow();
		checkAddShelfType();
		mRootLayout = (RelativeLayout) findViewById(R.id.mybookhelf_root);
		mRootLayout.setBackgroundColor(Color.WHITE);
		FontHelper.applyFont(this,
				findViewById(R.id.mybookhelf_root),
				"fonts/OpenSans-Regular.ttf");
		mSearchAddshelfImage.setOnClickListener(this);
		mDownloadUrlPreferences = getSharedPreferences("pending_download_url",
				Context.MODE_PRIVATE);

		// On the Dropbox screen the controller is still null here, because checkAddShelfType
		// returned early and DropBoxFileSync assigns it later, so no sync is started for Dropbox.
		if (mViewController != null) {
			boolean isLogin = getIntent().getBooleanExtra("isLoggedIn", false);
			Log.e("Login", "Login First time sync " + isLogin);
			// Without a login extra a full sync task starts unless one is already running. Right
			// after login the account comes from "ACCOUNTID", and a status of 0 triggers a fast
			// sync; the cast relies on the retail controller built by the default branch of
			// checkAddShelfType.
			if (!isLogin && !mViewController.isSyncStarted) {
				mViewController.executeSyncTask();
				Log.e("Login", "Login First time sync in if " + isLogin);
			} else if (isLogin) {
				account = mController.getAccountByAccountId(intent
						.getStringExtra("ACCOUNTID"));
				mViewController.setAccount(account);
				Log.e("Login", "Login First time sync in else " + isLogin);
				if (account.getSyncStatus() == 0) {
					((RetailViewController) mViewController).doFastSync();
					firsttimesync = true;
					Log.e("Login", "Login First time sync in else if sync idle "
							+ isLogin);
				}
			}

		}
	}

	/*
	 * Shortens a shelf name to its first and last characters
	 */

	private String updateShelfLength(String shelfName, int num) {
		{
			// Case 0 keeps the first 3 characters and other values keep the first 5, each followed
			// by "..." and the last 3. For example, "Bookshelf" with 0 gives "Boo...elf". Names
			// shorter than the kept prefix make substring throw.
			switch (num) {
			case 0:
				shelfName = shelfName.substring(0, 3)
						+ "..."
						+ shelfName.substring((shelfName.length() - 3),
								shelfName.length());
				break;
			default:
				shelfName = shelfName.substring(0, 5)
						+ "..."
						+ shelfName.substring((shelfName.length() - 3),
								shelfName.length());
				break;
			}

		}
		return shelfName;
	}

	/**
	 * Suggests a numbered default name in the edit box and keeps mShelfName in step with every
	 * later edit.
	 */
	public void autoShelfCount() {
		List<Shelf> shelfs = mController.getAllFromShelvesTable();

		if (mShelfName.equals("  Shelf ")) {
			// An empty shelf table gives "  Shelf 1"; otherwise the count minus two is used, so
			// five stored shelves give "  Shelf 3".
			if (shelfs.size() == 0) {
				mShelfName = "  Shelf 1";
				mAddShelfEditText.setText(mShelfName);
			} else {
				mShelfName = "  Shelf " + (shelfs.size() - 2);
				mAddShelfEditText.setText(mShelfName);
			}
		}
		// Each call registers another watcher; every text change copies the whole box into
		// mShelfName.
		mAddShelfEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mShelfName = mAddShelfEditText.getText().toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Drops any earlier popup and anchors a fresh one on the sort bar; createActionItems fills it
	 * afterwards.
	 */
	private void createSortShelfQuickActionWindow() {
		if (mQuickActionSortWindow != null) {
			mQuickActionSortWindow = null;
		}
		mQuickActionSortWindow = new ShelfQuickAction(mSelectSortShelfLayout,
				R.layout.quickaction_popup, 2, -1, this);
	}

	/**
	 * Same as the sort popup, but anchored on the shelf or category bar.
	 */
	private void createtShelfQuickActionWindow() {
		if (mQuickActionShelfWindow != null) {
			mQuickActionShelfWindow = null;

		}
		mQuickActionShelfWindow = new ShelfQuickAction(mSelectShelfLayout,
				R.layout.quickaction_popup, 2, -1, this);
	}

	/**
	 * Both bars open their popups through onClick, so they must get this activity as their click
	 * listener.
	 */
	private void setShelfAndSortLayout() {
		mSelectShelfLayout = (LinearLayout) findViewById(R.id.show_books_layout);
		mSelectSortShelfLayout = (LinearLayout) findViewById(R.id.show_sort_layout);

		mDisplaySortTextView = (TextView) mSelectSortShelfLayout
				.findViewById(R.id.addshelf_spinner_sort);
		mDisplayCategoryText = (TextView) mSelectShelfLayout
				.findViewById(R.id.addshelf_spinner_categories);
		mSelectShelfLayout.setOnClickListener(this);
		mSelectSortShelfLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_shelf_menu:
			// switchView(0) flips between grid and list and rebuilds the adapter. The new adapter
			// is then re-filtered with the current shelf and sort so that the toggle does not
			// reset the filter.
			switchView(0);
			mAddShelfAdapter.notifyChangeByShelf(
					mViewController.getSelectedShelf(),
					QuickActionUtils.getmSelectedSorttype());
			mAddShelfAdapter.notifyDataSetChanged();
			mViewController.notifyDataSetChanged();
			break;

		case R.id.show_books_layout:

			// The popup gets the current orientation and whether the controller is a retail one,
			// so it can lay itself out for that screen.
			mQuickActionShelfWindow.show(getResources().getConfiguration().orientation,
					(mViewController instanceof RetailViewController));
			break;

		case R.id.show_sort_layout:
			mQuickActionSortWindow.show(getResources().getConfiguration().orientation,
					(mViewController instanceof RetailViewController));
			break;

		case R.id.addshelf_done_btn:
			// Runs on the thread pool rather than AsyncTask's default serial executor, so it does
			// not wait behind other queued tasks.
			new ExecuteBookAditionTask()
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
			break;

		case R.id.ipc_sync:
			((RetailViewController) mViewController).doFastSync();
			List<Account> accounts = mController.getAllLoggedInPublisherList();
			accounts = nullCheckAccount(accounts);
			for (Account item : accounts) {
				BookstoreClient.getInstance(context)
						.syncOfflineConfiguration(item, null,
								9,
								IoffLineAddShelf.class.getName());
			}

			mAllCpBooks = mController
					.getBookItemsInShelf(1);

			// nullCheck turns a null result into an empty list, so the loop simply does nothing.
			for (BookItem item : nullCheck(mAllCpBooks)) {
				if (item.getBookType() == 13
						|| item.getBookType() == 16) {
					BookstoreClient
							.getInstance(context)
							.syncOfflineConfiguration(
									account,
									item,
									6,
									IoffLineAddShelf.class.getName());
				}
			}

			break;

		case R.id.ipc_profile:
			showLogoutDialog();
			break;

		case R.id.image_clear_text:
			if (mAddShelfEditText != null) {
				mAddShelfEditText.setText("");
			}
			break;

		case R.id.add_shelf_search:
			onSearchRequested();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the list unchanged, or an empty immutable list when it is null, so callers can loop
	 * without a null test.
	 */
	private List<BookItem> nullCheck(List<BookItem> items) {
		return items == null ? Collections.<BookItem> emptyList() : items;
	}

	private List<Account> nullCheckAccount(List<Account> items) {
		return items == null ? Collections.<Account> emptyList() : items;
	}

	private void checkAddShelfType() {

		// "ALL BOOKS" and "Add" both build a local controller with status 2. A non-zero status
		// reuses the existing controller or creates a grid controller without touching the view
		// toggle.
		if (shelftype != null && shelftype.equals("ALL BOOKS")) {
			mViewController = getViewController(0,
					IoffLineAddShelf.this, mServiceClient, 2);
			mQuickActionSortWindow.createActionItems(mSortArrayForAddShelf);
			mQuickActionShelfWindow.createShelfActionItems(mController
					.getAllFromShelvesTable());
			setVisibilityForALLBOOKSHELF();
		} else if (shelftype.equals("Add")) {
			setVisibilityForAddItemsToShelf();
			mViewController = getViewController(0,
					IoffLineAddShelf.this, mServiceClient, 2);
			mQuickActionSortWindow.createActionItems(mSortArrayForAddShelf);
			mQuickActionShelfWindow.createShelfActionItems(mController
					.getAllFromShelvesTable());
		} else if (shelftype.equals("Dropbox Sync")) {
			// Dropbox files must first be fetched from the network, so when no Dropbox grid
			// controller exists DropBoxFileSync is started and this method returns. That task's
			// onPostExecute assigns the controller and attaches the adapter itself.
			setVisibilityForDropBox();
			mQuickActionSortWindow.createActionItems(mSortArrayForRetail);
			mSearchAddshelfImage.setVisibility(View.VISIBLE);

			if (mViewController == null
					|| !(mViewController instanceof DropBoxAdapter)) {
				DropBoxFileSync dropBoxBook = new DropBoxFileSync();
				dropBoxBook.execute();
				return;
			}
		} else {
			// Retail account screen. setVisibilityForRetailUserItem must run before the category
			// query, because it assigns the account whose id that query uses.
			mViewController = getViewController(
					2, IoffLineAddShelf.this,
					mServiceClient, 2);
			setVisibilityForRetailUserItem();
			Log.e("addshelf", "Categories adding by default list Creating");
			mViewController.setSelectedShelf("ALL BOOKS");
			mQuickActionShelfWindow.createCategoryActionItems(mController
					.getCategoriesByAccountId(account.getAccountId()));
			Log.e("addshelf",
					"Categories adding by default list Created successfully");

			if (retailItem != null) {
				QuickActionUtils.setSelectedRetailActionItem(retailItem);
			}
		}

		setControllerToAdapter();
	}

	/**
	 * A new shelf from all books needs neither the sync button nor the account profile button.
	 */
	private void setVisibilityForALLBOOKSHELF() {
		IpcSyncImage.setVisibility(View.INVISIBLE);
		IpcProfileImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Editing an existing shelf: the header text changes to the edit label, and the name row,
	 * shelf picker, sync and profile buttons are all hidden.
	 */
	private void setVisibilityForAddItemsToShelf() {
		TextView header = (TextView) findViewById(R.id.add_shelf_textview);
		TextView header2 = (TextView) findViewById(R.id.show_books_form);
		mSelectShelfLayout = (LinearLayout) findViewById(R.id.show_books_layout);
		header.setText(R.string.edit_shelf);
		header.setContentDescription(getResources().getString(
				R.string.content_description_edit_shelf));
		addshelf_textview.setText(R.string.editself_edit);
		addshelf_textview.setTextSize(12);

		header2.setVisibility(View.INVISIBLE);
		mSelectShelfLayout.setVisibility(View.INVISIBLE);
		header.setVisibility(View.GONE);
		edit_shelfNameLayout.setVisibility(View.GONE);
		IpcSyncImage.setVisibility(View.GONE);
		IpcProfileImage.setVisibility(View.GONE);
	}

	/**
	 * Both header variables point to the same view. Only the profile button is active here, and it
	 * opens the logout dialog.
	 */
	private void setVisibilityForDropBox() {
		TextView header = (TextView) findViewById(R.id.add_shelf_textview);
		TextView addshelf_header = (TextView) findViewById(R.id.add_shelf_textview);
		TextView header2 = (TextView) findViewById(R.id.show_books_form);
		addshelf_header.setText(getResources().getString(R.string.txt_dropbox));
		addshelf_header.setContentDescription(getResources().getString(
				R.string.content_description_dropbox));
		IpcSyncImage.setVisibility(View.INVISIBLE);
		IpcProfileImage.setVisibility(View.VISIBLE);
		IpcProfileImage.setOnClickListener(this);
		header.setVisibility(View.VISIBLE);
		edit_shelfNameLayout.setVisibility(View.GONE);
		header2.setVisibility(View.INVISIBLE);
		mSelectShelfLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads the account from "ACCOUNTID", shows its name as the header and gives it to the
	 * controller. This needs mViewController to be assigned already.
	 */
	private void setVisibilityForRetailUserItem() {
		TextView addshelf_header = (TextView) findViewById(R.id.add_shelf_textview);
		account = mController.getAccountByAccountId(intent
				.getStringExtra("ACCOUNTID"));
		addshelf_header.setText(account.getAccountName());
		addshelf_header.setContentDescription(account.getAccountName());
		mViewController.setAccount(account);
		mQuickActionSortWindow.createActionItems(mSortArrayForRetail);
		mDisplayCategoryText.setText(getResources().getString(
				R.string.txt_all_categories));
		edit_shelfNameLayout.setVisibility(View.GONE);
		IpcSyncImage.setVisibility(View.VISIBLE);
		IpcProfileImage.setVisibility(View.VISIBLE);
		IpcSyncImage.setOnClickListener(this);
		IpcProfileImage.setOnClickListener(this);
	}

	/**
	 * A new adapter is built on each call. The controller is cleared before the adapter is
	 * attached and initialised, and the adapter is handed back to the controller so the controller
	 * can refresh it.
	 */
	private void setControllerToAdapter() {
		if (isListViewShown || isRetailListViewShown
				|| isDropboxListViewShown == true) {
			mAddShelfAdapter = new AddShelfAdapter(mViewController);
			mViewController.clearAll();
			mAddshelfGridView.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
			myListView.setAdapter(mAddShelfAdapter);
			myListView.setOnScrollListener(new ScrollChangeListener());
			mAddShelfAdapter.notifyDataSetChanged();
			mAddShelfAdapter.init();

			mViewController.setAddShelfAdapter(mAddShelfAdapter);
		} else {
			mAddShelfAdapter = new AddShelfAdapter(mViewController);
			mViewController.clearAll();
			mAddshelfGridView.setVisibility(View.VISIBLE);
			myListView.setVisibility(View.GONE);
			mAddshelfGridView.setAdapter(mAddShelfAdapter);
			mAddshelfGridView.setOnScrollListener(new ScrollChangeListener());
			mAddShelfAdapter.notifyDataSetChanged();
			mAddShelfAdapter.init();

			mViewController.setAddShelfAdapter(mAddShelfAdapter);
		}
	}

	/**
	 * Runs on ExecuteBookAditionTask's background thread. "ALL BOOKS" creates a new shelf, Dropbox
	 * imports files, and every other type adds the selection to the shelf id in the "sort_type"
	 * extra, which defaults to 0.
	 */
	private void executeShelfType() {
		if (shelftype.equals("ALL BOOKS")) {
			addAllBooksToShelfTable();
		} else if (shelftype.equals("Dropbox Sync")) {
			addDropBoxBooksToTable();
		} else {
			globalShelfId = getIntent().getIntExtra("sort_type", 0);
			addBooksToShelfTable(globalShelfId);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Search results arrive as a new intent to this activity. Single quotes are doubled, so
		// "it's" becomes "it''s", matching SQL string-literal escaping, and backCount 0 lets Back
		// restore the unfiltered list.
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			String searchQuery = query.replace("'", "''");
			backCount = 0;
			mAddShelfAdapter.notifyChangeByShelf(
					3, sortByNumber, searchQuery);
		}
	}

	/**
	 * Indexes 1 to 5 map to background drawables; any other value leaves the background as it is.
	 */
	public void colorSettings(int color) {

		switch (color) {
		case 1:
			mRootLayout.setBackgroundResource(R.drawable.background_color1);
			break;
		case 2:
			mRootLayout.setBackgroundResource(R.drawable.background_color2);
			break;
		case 3:
			mRootLayout.setBackgroundResource(R.drawable.background_color3);
			break;
		case 4:
			mRootLayout.setBackgroundResource(R.drawable.background_color4);
			break;
		case 5:
			mRootLayout.setBackgroundResource(R.drawable.background_color5);
			break;

		}
	}

	/**
	 * Index 0 is always "ALL BOOKS", followed by shelf names in table order; shelves A and B give
	 * {"ALL BOOKS", "A", "B"}. A null table gives only "ALL BOOKS".
	 */
	public void getShelfsList() {
		List<Shelf> shelfs = mController.getAllFromShelvesTable();
		if (shelfs != null) {
			mBookCategories = new String[shelfs.size() + 1];
			mBookCategories[0] = "ALL BOOKS";
			for (int index = 0; index < shelfs.size(); index++) {
				Shelf shelf = shelfs.get(index);
				mBookCategories[index + 1] = shelf.getShelfName();
			}
		} else {
			mBookCategories = new String[1];
			mBookCategories[0] = "ALL BOOKS";
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Returns 0 for an empty list; ids 1, 4 and 2 give 4.
	 */
	public int getMaxShelfId(List<Shelf> shelfs) {
		int maxShelfId = 0;
		for (Shelf shelf : shelfs) {
			if (maxShelfId < shelf.getShelfId()) {
				maxShelfId = shelf.getShelfId();
			}
		}
		return maxShelfId;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Re-applies the controller's own selection list to its shelf state. Any exception is
		// logged, which covers the Dropbox screen, where the controller is null until the file
		// list has loaded.
		super.onRestart();
		try {
			mViewController.setSelectedBooksInShelf(mViewController
					.getSelectedBooks());
		} catch (Exception e) {
			Log.e(TAG, "Exception------ " + e.getMessage());
		}
	}

	public void runtimeColorHandling(int color) {

		switch (color) {
		case 1:
			mRootLayout.setBackgroundResource(R.drawable.background_color1);
			break;
		case 2:
			mRootLayout.setBackgroundResource(R.drawable.background_color2);
			break;
		case 3:
			mRootLayout.setBackgroundResource(R.drawable.background_color3);
			break;
		case 4:
			mRootLayout.setBackgroundResource(R.drawable.background_color4);
			break;
		case 5:
			mRootLayout.setBackgroundResource(R.drawable.background_color5);
			break;

		}
	}

	@Override
	protected void resume() {

		// The thumbnail queue runs only while the screen is resumed (pause clears it). Sync
		// callbacks are registered only when the controller has an account; onStop unregisters
		// them.
		ThumbnailManager.startBimtapQueue();
		if (mViewController != null && mViewController.getAccount() != null) {
			SyncManager.getInstance().getSyncHandler()
					.registerSyncCallBack((Activity) context);
		}
	}

	@Override
	public void pause() {
		ThumbnailManager.clearBitmapQueue();
	}

	@Override
	protected void destroyView() {
		// Resets the list or grid toggles, including the static retail one, so the next instance
		// starts in grid mode.
		switchStaus = true;
		isRetailSwitchStatus = true;
	}

	@Override
	public void createView() {
	}

	/*
	 * Creates a new shelf holding the selected books
	 */

	private void addAllBooksToShelfTable() {
		// The new shelf id is the highest stored id plus one, so ids 1, 2 and 5 give 6, and a null
		// table gives 1. Only books whose selection flag is set get a mapping.
		List<Shelf> shelfs = mController.getAllFromShelvesTable();
		int shelfId = 1;
		if (shelfs != null) {
			shelfId += getMaxShelfId(shelfs);
		}
		List<ShelfToBookMapping> mappings = new ArrayList<ShelfToBookMapping>();
		BookSelection bookSelection;
		for (int index = 0; index < mViewController.getSelectedBooks().size(); index++) {
			bookSelection = mViewController.getSelectedBooks().get(index);
			if (bookSelection.getSelection()) {
				ShelfToBookMapping mapping = new ShelfToBookMapping(shelfId,
						bookSelection.getBookId());
				mappings.add(mapping);
			}
		}
		if (mAddShelfEditText.getEditableText() != null) {
			String shelfName = mAddShelfEditText.getText().toString().trim();
			// The trimmed name must be 1 to 199 characters long and must not match any existing
			// shelf name regardless of case. A unique name of 200 or more characters matches none
			// of the branches, so nothing is saved and no message appears.
			if ((shelfName.length() != 0 && shelfName.length() < 200)
					&& isShelfnameAvailable(shelfName) == false) {
				{
					// The shelf row is written before its mappings. The result carries the name
					// with its count, for example "Travel(3)", along with the plain name.
					Shelf shelf = new Shelf(shelfId, shelfName, "Description",
							mappings.size());
					mController.addShelfToShelvesTable(shelf);
					mController.addMappingsToShelfToBookTable(mappings);
					Intent intent = new Intent();
					intent.putExtra("SHELF_NAME_COUNT", shelfName + "("
							+ mappings.size() + ")");
					intent.putExtra("SHELF_NAME", shelfName);
					setResult(RESULT_OK, intent);
					Logger.FlURRY_INFO("ShelfCreateEvent", "New shelf created");
					finish();
				}
			} else if (shelfName.length() == 0) {
				// Runs on a background thread; showToast posts the toast to the UI thread.
				showToast("Please insert shelf name.", new TextView(context));
			} else if (isShelfnameAvailable(shelfName)) {
				showToast("Shelf name already available.", new TextView(context));
			}
		}
	}

	private void requestContactsPermissions() {

		// Both branches issue the same request, so the rationale check does not change what
		// happens.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(
						this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				) {

			ActivityCompat.requestPermissions(mActivity,
					PERMISSIONS_STORAGE, REQUEST_STORAGE_ACCESS);
		} else {

			ActivityCompat.requestPermissions(mActivity,
					PERMISSIONS_STORAGE, REQUEST_STORAGE_ACCESS);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		if (requestCode == REQUEST_STORAGE_ACCESS
				) {

			// On one specific platform level the result is forced to granted. When permission is
			// denied nothing is written, and the activity finishes either way.
			boolean isGranted = PermissionUtil.verifyPermissions(grantResults);
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				isGranted = true;
			}

			if (!isGranted) {
				final Intent i = new Intent(context.getPackageName());
				i.setClassName(context, IoffLineShelf.class.getSimpleName());
				i.putExtra("RuntimePermission", "Display Message");
			} else {
				// Dropbox: commits the pending-download paths, then writes the collected books and
				// mappings, but only when there are any.
				if (shelftype.equals("Dropbox Sync")) {
					preferences.commit();
					if(bookItems.size()>0){
					mController.addBooksToBooksTable(bookItems);
					mController
							.addMappingsToShelfToBookTable(bookMappingList);
					}
					setResult(RESULT_OK, mPermDropbox);
				} else {
					// Repeats the save step of addBooksToShelfTable: the shelf's count grows by
					// the number of new mappings, the mappings are written, and the download
					// service starts for retail screens.
					mAllBooksShelf = mController
							.getShelfByShelfId(getIntent().getIntExtra(
									"sort_type", 0));
					mAllBooksShelf
							.setBooksCount(Math.abs(mAllBooksShelf
									.getBooksCount() + count));

					mController.updateShelvesTable(mAllBooksShelf);
					mController.addMappingsToShelfToBookTable(mPermMap);
					if (shelftype != null
							&& shelftype.equals("RETAILUSER")) {
						startDownloadService();
					}
					setResult(RESULT_OK, mPermIntent);

				}

			}
			finish();
		}

	}

	/**
	 * Builds mappings for the selected books into mPermMap and then saves them on the UI thread.
	 * If storage permission is missing and something new was added, it asks for permission instead
	 * and the callback does the save.
	 */
	public void addBooksToShelfTable(final int shelfId) {
		mPermMap = new ArrayList<ShelfToBookMapping>();
		mPermIntent = new Intent();
		int length = mViewController.getSelectedBooks().size();
		String[] buffered = new String[length];

		if (mViewController.getSelectedBooks() == null) {
			return;
		}

		for (int index = 0; index < length; index++) {
			BookSelection bookSelection = mViewController.getSelectedBooks()
					.get(index);

			// A book gets a mapping only when it is selected, not already on this shelf, and not
			// the one fixed id that isUserGuide excludes. Each such book is also recorded as a
			// pending download.
			if (bookSelection.getSelection()) {

				if (!isBookAvailableInShelf(bookSelection.getBookId(), shelfId)) {
					if (!isUserGuide(bookSelection.getBookId())) {
						ShelfToBookMapping mapping = new ShelfToBookMapping(
								shelfId, bookSelection.getBookId());
						populatePendingUrL(bookSelection);
						mPermMap.add(mapping);
						count++;
						isRequired = true;
						// The array keeps the positions of the selection list, with null for
						// skipped books. If x and z are new and y is unselected, it holds {"x",
						// null, "z"}, and the "BUFFER" extra is refreshed with it each time.
						buffered[index] = bookSelection.getBookId();

						mPermIntent.putExtra("BUFFER", buffered);
					}
				}

			}
		}
		// Records the analytics event with the account's user id, or with "custom" when the
		// controller has no account.
		if (mViewController.getAccount() != null) {
			createStatsAddBookToShelf(mViewController.getAccount().getUserId());
		} else {
			createStatsAddBookToShelf("custom");
		}

		// Either both storage permissions are held, or no new mapping was built (isRequired
		// false); in both cases the save can go ahead.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				/*
				 * Saves the mappings when storage permission is granted or
				 * not needed, otherwise requests the permission
				 */
				if ((ActivityCompat.checkSelfPermission(mActivity,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ActivityCompat
								.checkSelfPermission(
										mActivity,
										Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
						|| isRequired != true) {

					mAllBooksShelf = mController
							.getShelfByShelfId(shelfId);
					// Math.abs keeps the stored count non-negative; for example, 4 existing books
					// plus 2 new ones gives 6.
					mAllBooksShelf.setBooksCount(Math.abs(mAllBooksShelf
							.getBooksCount() + count));

					mController.updateShelvesTable(mAllBooksShelf);
					mController.addMappingsToShelfToBookTable(mPermMap);
					if (shelftype != null && shelftype.equals("RETAILUSER")) {
						startDownloadService();
					}
					setResult(RESULT_OK, mPermIntent);
					finish();
				} else {
					requestContactsPermissions();
				}
			}
		});

	}

	/**
	 * Turns each selected Dropbox file that is not yet on shelf 1 into a book row plus a mapping
	 * to the "ALL BOOKS" shelf. It removes the shelf 1 mapping of each unselected file, then saves
	 * on the UI thread.
	 */
	private void addDropBoxBooksToTable() {
		mPermDropbox = new Intent();
		bookItems = new ArrayList<BookItem>();
		bookMappingList = new ArrayList<ShelfToBookMapping>();

		Account dropboxAccount = new Account("-37", "DropBox", null, null,
				null, null, null, true);
		mController.getBookItemsByAccount(dropboxAccount);
		UrlPreferences = getSharedPreferences("pending_download_url",
				Context.MODE_PRIVATE);
		preferences = UrlPreferences.edit();
		// Throws if no shelf named "ALL BOOKS" exists, because getShelfId is called on the result
		// without a check.
		Shelf shelf = mController.getShelfByShelfName("ALL BOOKS");
		int shelfId = shelf.getShelfId();
		BookItem bookItem = null;
		DropboxFileModel dropboxFileModel = null;
		for (int index = 0; index < mViewController.dropboxlist.size(); index++) {
			String[] buffered = new String[mViewController.dropboxlist.size()];
			dropboxFileModel = mViewController.dropboxlist.get(index);
			// The book id is derived from the file revision, so the same revision always maps to
			// the same book id.
			String bookId = "drop@" + dropboxFileModel.getFileRevision();

			if (dropboxFileModel.getSelection()) {
				if (!isDropboxBookInShelf(bookId, 1)) {
					bookItem = new BookItem();				
					bookItem.setBookId(bookId);
					// The title is the file name with ".epub" and ".pdf" removed; "Notes.pdf"
					// becomes "Notes". PDF files get format 8 and all others get format 7.
					bookItem.setBookTitle(dropboxFileModel.getFileName()
							.replace(".epub", "").replace(".pdf", ""));
					if (dropboxFileModel.getFileType().equals("pdf")) {
						bookItem.setBookFormat(8);
					} else {
						bookItem.setBookFormat(7);
					}
					bookItem.setFileSize(dropboxFileModel.getFileSize());
					bookItem.setAccountId("-37");
					bookItem.setSubStartDate(" ");
					bookItem.setSubEndDate(" ");
					bookItem.setCoverArtUrl(SplashScreen
							.setcoverArt(dropboxFileModel.getFileName()));
					isRequiredForDropbox = true;
					// The file path is saved under the book id twice: in the pending-download
					// editor, which is committed later, and in "RestartDropBoxItem", which is
					// committed right away.
					preferences.putString(bookItem.getBookId(),
							dropboxFileModel.getFilePath());

					SharedPreferences UrlPreferences = getSharedPreferences(
							"RestartDropBoxItem", Context.MODE_PRIVATE);
					SharedPreferences.Editor preChangeColor = UrlPreferences
							.edit();
					preChangeColor.putString(bookItem.getBookId(),
							dropboxFileModel.getFilePath());
					preChangeColor.commit();


					ShelfToBookMapping mapping = new ShelfToBookMapping(
							shelfId, bookItem.getBookId());
					bookItems.add(bookItem);
					bookMappingList.add(mapping);

					mController
							.addMappingsToShelfToBookTable(bookMappingList);
					buffered[index] = bookId;
					mPermDropbox.putExtra("BUFFERED", buffered);
				}
			} else {

				// Deselected files lose their mapping on shelf 1, so unticking a file removes it
				// from that shelf.
				if (dropboxFileModel.getSelection() == false) {

					ShelfToBookMapping mapping = new ShelfToBookMapping(
							1, bookId);
					mController.deleteMappingFromShelfToBookTable(mapping);
				}

			}
		}

		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				// The pending-download paths are committed first, and the books and mappings are
				// written only when at least one new file was collected.
				preferences.commit();
				if(bookItems.size()>0){
				mController.addBooksToBooksTable(bookItems);
				mController
						.addMappingsToShelfToBookTable(bookMappingList);
				}
				setResult(RESULT_OK, mPermDropbox);
				finish();
			}
		});

	}

	public void setDropBoxBookList(List<DropboxFileModel> dropboxFileList) {
		mDropboxBooks = dropboxFileList;
	}

	public List<DropboxFileModel> getDropBoxBookList() {
		return mDropboxBooks;
	}

	/**
	 * Linear search over the books on the shelf; a null list counts as not found.
	 */
	public boolean isDropboxBookInShelf(String bookId, int shelfId) {
		List<BookItem> bookItems = mController.getBookItemsInShelf(shelfId);
		if (bookItems != null) {
			for (int index = 0; index < bookItems.size(); index++) {
				BookItem item = bookItems.get(index);
				if (item.getBookId().equals(bookId))
					return true;
			}
		}
		return false;
	}

	/**
	 * Compares without regard to case, so "travel" matches "Travel". The result is also stored in
	 * the field; with a null shelf list the loop is skipped and the field's current value is
	 * returned.
	 */
	boolean isShelfnameAvailable(String shelfName) {
		List<Shelf> shelves = mController.getAllFromShelvesTable();
		if (shelves != null) {
			for (Shelf shelf : shelves) {

				if (shelfName.equalsIgnoreCase(shelf.getShelfName())) {
					isShelfnameAvailable = true;
					break;
				} else {
					isShelfnameAvailable = false;
				}
			}
		}
		return isShelfnameAvailable;
	}

	/*
	 * To know whether the book is available in the shelf
	 */

	public boolean isBookAvailableInShelf(String bookId, int shelfId) {
		List<BookItem> bookItems = mController.getBookItemsInShelf(shelfId);
		if (bookItems != null) {
			for (BookItem item : bookItems) {
				if (bookId.equals(item.getBookId())) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Stores the selected book id in the pending download preferences
	 */
	private void populatePendingUrL(BookSelection bookSelected) {
		// The book id is both key and value. Nothing is stored until createView has loaded the
		// preferences, and commit writes synchronously on the calling thread.
		if (mDownloadUrlPreferences != null) {
			SharedPreferences.Editor editor = mDownloadUrlPreferences.edit();
			editor.putString(bookSelected.getBookId(),
					bookSelected.getBookId());
			editor.commit();
		}
	}

	/**
	 * Matches one fixed book id only; addBooksToShelfTable never maps that id to a shelf.
	 */
	public boolean isUserGuide(String bookId) {
		if (bookId.equals("user@12345")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads "setcolor" from "app_preferences", falling back to selectedColor (4).
	 */
	public int getFromPersistenceStorage() {
		SharedPreferences getColor = getSharedPreferences("app_preferences",
				Context.MODE_PRIVATE);
		return getColor.getInt("setcolor", selectedColor);
	}

	@Override
	public void finish() {
		// Every finish, including the ones from background-triggered runnables, slides the screen
		// out to the right.
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * Chooses the controller family from shelftype; status 0 makes the builders flip between the
	 * list and grid layouts. Dropbox and retail controllers are given the current account again,
	 * then the adapter is rebuilt.
	 */
	public void switchView(int status) {

		if (shelftype.equals("ALL BOOKS")) {
			mViewController = getViewController(
					0, IoffLineAddShelf.this,
					mServiceClient, status);
		} else if (shelftype.equals("Dropbox Sync")) {

			mViewController = getViewController(1,
					IoffLineAddShelf.this, mServiceClient, status);
			mViewController.setAccount(account);
		} else if (shelftype.equals("Add")) {
			mViewController = getViewController(
					0, IoffLineAddShelf.this,
					mServiceClient, status);
		} else if (shelftype.equals("RETAILUSER")) {
			mViewController = getViewController(
					2, IoffLineAddShelf.this,
					mServiceClient, status);
			mViewController.setAccount(account);
		}
		mAddshelfGridView.setVerticalScrollBarEnabled(false);
		mAddshelfGridView.setCacheColorHint(0);
		mAddshelfGridView.requestFocus(0);
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setCacheColorHint(0);
		myListView.requestFocus(0);
		setControllerToAdapter();

		// Retail screens re-apply the saved category, which also updates the sort label. Other
		// screens ask the sort popup to re-send its current choice through onOrientationChange.
		if (shelftype.equals("RETAILUSER")) {
			retailItem = QuickActionUtils.getSelectedRetailActionItem();
			onSelectCatagory(QuickActionUtils.getSelectedRetailActionItem(), 0);
		} else {
			mQuickActionSortWindow.onOrientationChange();
		}
	}

	private ViewController getViewController(int shelfType,
			IoffLineAddShelf manageShelf, ServiceClient service, int status) {
		ViewController viewController = null;

		// 0 gives local books, 1 gives Dropbox and 2 gives retail; any other value returns null.
		switch (shelfType) {

		case 0:
			viewController = getListViewAdapterForIoffLineAddshelf(shelfType,
					manageShelf, service, status);
			break;
		case 1:
			viewController = getDropBoxAdapterForIoffLineAddshelf(shelfType,
					status);
			break;
		case 2:
			viewController = getRetailtListAdapterForIoffLineAddshelf(shelfType,
					manageShelf, service, status);
		default:
			break;
		}
		return viewController;
	}

	public ViewController getListViewAdapterForIoffLineAddshelf(int shelfType,
			IoffLineAddShelf manageShelf, ServiceClient service, int status) {
		ViewController mViewController = null;
		// A non-zero status reuses the current controller, or creates a grid controller, and
		// leaves the toggle alone.
		if (status != 0) {
			mViewController = this.mViewController == null ? new AddShelfViewController(
					manageShelf, mServiceClient) : this.mViewController;
			return mViewController;
		}

		// Flips switchStaus. The menu icon then shows the layout a further tap would switch to:
		// the thumbnail icon while the list is shown, the list icon while the grid is shown.
		if (switchStaus) {
			switchStaus = false;
			isListViewShown = true;
			menu.setBackgroundResource(R.drawable.menu_thumbnail);
			menu.setContentDescription(getResources().getString(
					R.string.content_description_thumnail_view));
			mViewController = new IoffLineAddShelfListView(manageShelf,
					mServiceClient, "fonts/OpenSans-Regular.ttf");

		} else {
			menu.setBackgroundResource(R.drawable.ipc_menu);
			menu.setContentDescription(getResources().getString(
					R.string.content_description_list_view));
			isListViewShown = false;
			switchStaus = true;
			mViewController = new AddShelfViewController(manageShelf,
					mServiceClient);

		}
		return mViewController;
	}

	public ViewController getRetailtListAdapterForIoffLineAddshelf(
			int shelfType, IoffLineAddShelf manageShelf, ServiceClient service,
			int status) {
		ViewController mViewController = null;
		// Same reuse rule as the local builder, using the retail grid controller.
		if (status != 0) {
			mViewController = this.mViewController == null ? new RetailViewController(
					manageShelf, service) : this.mViewController;
			return mViewController;
		}

		// The flag is static, so the retail list or grid choice carries over between instances
		// until destroyView resets it.
		if (isRetailSwitchStatus) {
			isRetailSwitchStatus = false;
			isRetailListViewShown = true;
			menu.setBackgroundResource(R.drawable.menu_thumbnail);
			menu.setContentDescription(getResources().getString(
					R.string.content_description_thumnail_view));
			mViewController = new RetailListViewAdapter(manageShelf,
					service, "fonts/OpenSans-Regular.ttf");

		} else {
			isRetailSwitchStatus = true;
			isRetailListViewShown = false;
			menu.setBackgroundResource(R.drawable.ipc_menu);
			menu.setContentDescription(getResources().getString(
					R.string.content_description_list_view));

			mViewController = new RetailViewController(manageShelf, service);

		}
		return mViewController;
	}

	public ViewController getDropBoxAdapterForIoffLineAddshelf(int shelfType,
			int status) {

		// This builder has no status check and always toggles. The account is set on the
		// controller being replaced, and switchView then gives the new one the account field.
		Account dropboxAccount = mController
				.getAccountByAccountId(Integer.toString(-37));
		mViewController.setAccount(dropboxAccount);
		if (isDropboxSwitchStaus) {
			isDropboxSwitchStaus = false;
			isDropboxListViewShown = true;
			menu.setBackgroundResource(R.drawable.menu_thumbnail);
			menu.setContentDescription(getResources().getString(
					R.string.content_description_thumnail_view));
			mViewController = new DropBoxListViewAdapter(this, mServiceClient,
					mDropboxBooks);

		} else {
			isDropboxSwitchStaus = true;
			isDropboxListViewShown = false;
			menu.setBackgroundResource(R.drawable.ipc_menu);
			menu.setContentDescription(getResources().getString(
					R.string.content_description_list_view));

			mViewController = new DropBoxAdapter(this, mServiceClient,
					mDropboxBooks);

		}
		return mViewController;

	}

	// Any of the action item select from shelf categories

	@Override
	public void onSelectShelf(ActionItem action, int pos) {
		// Popup callback: updates the label, the controller's selected shelf and the adapter
		// filter, passing the item position on to the adapter.
		mDisplayCategoryText.setText(action.getTitle());
		mViewController.setSelectedShelf(action.getTitle());
		mAddShelfAdapter.notifyChangeByShelf(action.getTitle(), pos);
	}

	@Override
	public void onSelectSort(ActionItem action, int pos, String selectedShelf) {

		// Sort selection goes through the same path as an orientation change.
		updateUIForSelectedSort(action, pos, selectedShelf);
	}

	@Override
	public void onSelectCatagory(ActionItem action, int pos) {
		// On retail screens the label shows "Ascending" when the selected sort type is 5 and
		// "Descending" otherwise. Other screens use the position of the selected sort item, or 0
		// when none is selected.
		mDisplayCategoryText.setText(action.getTitle());
		ActionItem sortactionItem = QuickActionUtils.getSelectedSortActionItem();
		if (shelftype.equals("RETAILUSER")) {
			if (QuickActionUtils.getmSelectedSorttype() == 5) {
				mDisplaySortTextView.setText(mDisplaySortArray[0]);
			} else {
				mDisplaySortTextView.setText(mDisplaySortArray[1]);
			}

		} else {
			mDisplaySortTextView
					.setText(mDisplaySortArray[sortactionItem != null ? sortactionItem
							.getPosition() : 0]);
		}
		
		// Filters by the category id with the current sort type; skipped while no adapter exists
		// yet, such as during the first setup.
		if (mAddShelfAdapter != null) {
			mAddShelfAdapter.notifyChangeByCategory(action.getId(),
					QuickActionUtils.getmSelectedSorttype(), null);
		}
	}

	/**
	 * Dark-themed alert that the user cannot cancel; only its Close button dismisses it.
	 */
	public void ShowAlert() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context, AlertDialog.THEME_HOLO_DARK);
		alertDialogBuilder.setTitle("Empty");
		alertDialogBuilder
				.setMessage("Sorry..This category has no books :-(")
				.setCancelable(false)
				.setPositiveButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onOrientationChange(ActionItem action, int pos, String selected) {
		updateUIForSelectedSort(action, pos, selected);

	}

	private void updateUIForSelectedSort(ActionItem action, int pos,
			String selectedShelf) {
		// With a null action the sort label stays as it is, but the shelf filter is still applied.
		if(action != null){
		mDisplaySortTextView.setText(mDisplaySortArray[action.getPosition()]);
		}
		if (mViewController != null && selectedShelf != null) {
			mViewController.setSelectedShelf(selectedShelf);
		}
		if (mAddShelfAdapter != null) {
			mDisplayCategoryText.setText(selectedShelf);
			mAddShelfAdapter.notifyChangeByShelf(selectedShelf, pos);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (shelftype.equals("Add") || shelftype.equals("ALL BOOKS")) {
			if ((KeyEvent.KEYCODE_BACK) == event.getKeyCode()) {
				// After a search backCount is 0, so the first Back restores the full list for this
				// screen and is consumed. Local screens go back to "ALL BOOKS", Dropbox uses its
				// own reset, and retail screens use the controller's selected shelf.
				if (backCount == 0) {
					mAddShelfAdapter
							.notifyChangeByShelf(
									"ALL BOOKS",
									QuickActionUtils.getmSelectedSorttype());
					backCount++;
					return true;
				}

			}
		} else if (shelftype.equals("Dropbox Sync")) {

			if ((KeyEvent.KEYCODE_BACK) == event.getKeyCode()) {
				if (backCount == 0) {
					mAddShelfAdapter.notifyChangeByShelf(
							4, 0, null);
					backCount++;
					return true;
				}
			}
		} else {
			if ((KeyEvent.KEYCODE_BACK) == event.getKeyCode()) {
				if (backCount == 0) {
					mAddShelfAdapter.notifyChangeByShelf(
							mViewController.getSelectedShelf(),
							QuickActionUtils.getmSelectedSorttype());
					backCount++;
					return true;
				}
			}
		}

		// Any other key, or Back when no search is active, gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public class DropBoxFileSync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// A spinner that cannot be cancelled blocks the screen while the file list loads.
			mProgressDialog = new TransparentDialog(context);
			mProgressDialog
					.setMessage(getString(R.string.loading_progress_dialog));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// The previous file selection is cleared, then the root folder's metadata is
				// requested with children listed and up to 1000 entries. getFilesFromApp turns the
				// entries into file models.
				mDropboxObj.mDropboxBookSelection.clear();
				DropboxAPI.Entry dirent = mDropboxObj.mApi.metadata("/", 1000, null,
						true, null);
				mDropboxBooks = mDropboxObj.getFilesFromApp(dirent);
			} catch (Exception e) {
				// Any failure leaves an empty list, so onPostExecute can still build the adapter.
				mDropboxBooks = new ArrayList<>();
				e.printStackTrace();
				if (Logger.isDebugLevel()) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ :Getting Drop Box FileList Error "
							+ e.getMessage());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. It builds the Dropbox grid controller from the fetched list,
			// looks up the account stored under id -37, and attaches the adapter before closing
			// the spinner.
			mViewController = new DropBoxAdapter(IoffLineAddShelf.this,
					mServiceClient, mDropboxBooks);
			account = mController.getAccountByAccountId(Integer
					.toString(-37));
			mViewController.setAccount(account);
			setControllerToAdapter();
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Shows which account is signed in, when it last synced and its icon, with logout and cancel
	 * actions.
	 */
	public class LogoutDialog extends Dialog {

		private Account mAccount;

		private View mPopUpView;
		private IoffLineAddShelf context;
		public static final int requiredImageWidth = 80;
		public static final int requiredImageHieght = 80;
		private Button logout;
		private Button cancel;
		private TextView accontHeader;
		private TextView ipc_connect;
		private TextView ipc_login_msg;
		ImageView retail_image;
		GoogleVersionPreferences mVersionPreferences;
		private ImageView img_close;
		Paint paint = new Paint();
		private TextView txt_logged_in_as;

		public LogoutDialog(IoffLineAddShelf context, Account account) {
			// Order matters: setContentView must come before updateviews, which finds the views.
			// setUpClickListeners needs the buttons that setUpViews assigns. The account is also
			// copied into the activity's iAccount.
			super(context, R.style.store_full_screen_dialog);

			this.context = context;
			this.mAccount = account;
			context.iAccount = account;
			setContentView(R.layout.retail_logout);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));

			updateviews();
			setUpClickListeners();
		}

		public void setUpViews() {
			accontHeader = (TextView) findViewById(R.id.ipc_account_logout);
			ipc_connect = (TextView) findViewById(R.id.logout_msg1);
			ipc_login_msg = (TextView) findViewById(R.id.logout_msg2);
			retail_image = (ImageView) findViewById(R.id.retail_icon);
			logout = (Button) findViewById(R.id.out);
			cancel = (Button) findViewById(R.id.cancel);
			txt_logged_in_as = (TextView) findViewById(R.id.txt_logged_in_as);
			img_close = (ImageView) findViewById(R.id.img_close);

			// Headers and buttons use the medium typeface, and the two message lines use the light
			// one.
			Typeface tf = Typeface.createFromAsset(context.getResources()
					.getAssets(), "fonts/Roboto-Medium.ttf");
			accontHeader.setTypeface(tf);
			txt_logged_in_as.setTypeface(tf);
			logout.setTypeface(tf);
			cancel.setTypeface(tf);
			Typeface tf1 = Typeface.createFromAsset(context.getResources()
					.getAssets(), "fonts/Roboto-Light.ttf");
			ipc_connect.setTypeface(tf1);
			ipc_login_msg.setTypeface(tf1);
		}

		public void updateviews() {
			setUpViews();
			mVersionPreferences = GoogleVersionPreferences
					.getGoogleAppVersion(getContext());
			if (mAccount != null) {
				// The Dropbox account shows its account name, while other accounts show the user
				// name and a formatted sync time.
				if (mAccount.getAccountName().equals("DropBox")) {
					accontHeader.setText(mAccount.getAccountName());
					ipc_connect.setText("Last synced: "
							+ mVersionPreferences.getDateFromTimeStamp(mAccount
									.getAccountId()));

					ipc_connect.setText("Last synced: Data Not Available");
				} else {
					accontHeader.setText(mAccount.getUserName());
					try {
						String timeStamp = mVersionPreferences
								.getDateFromTimeStamp(mAccount.getAccountId());
						// The stored timestamp is split on "|" into three tokens, so "a|b|c"
						// becomes "Last synced: a  |  b  |  c". Fewer tokens make nextToken throw,
						// and the catch shows the raw string.
						StringTokenizer tokenizer = new StringTokenizer(
								timeStamp, "|");
						String date = tokenizer.nextToken();
						String month = tokenizer.nextToken();
						String time = tokenizer.nextToken();
						ipc_connect.setText("Last synced: " + date + "  |  "
								+ month + "  |  " + time);
					} catch (Exception e) {
						ipc_connect.setText("Last synced: "
								+ mVersionPreferences
										.getDateFromTimeStamp(mAccount
												.getAccountId()));
					}
				}

				ipc_login_msg.setText(R.string.sub_message_logout);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap bitmap = null;
				// Icon lookup order: the memory cache, then the disk cache, both keyed by account
				// name. Failing both, the app icon is used, scaled to 80 by 80 pixels.
				bitmap = ThumbnailManager
						.getBitmapFromMemoryCache(mAccount.getAccountName());
				if (bitmap != null) {
					retail_image.setImageBitmap(bitmap);
				} else {
					bitmap = ThumbnailManager.getBitmapFromDiskcache(mAccount
							.getAccountName());
					if (bitmap != null) {
						retail_image.setImageBitmap(bitmap);
					} else {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.app_icon);
						Bitmap scaledbBitmap = Bitmap.createScaledBitmap(
								bitmap, requiredImageWidth, requiredImageHieght,
								false);
						retail_image.setImageBitmap(scaledbBitmap);
					}
				}
			}
		}

		private void setUpClickListeners() {

			logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logout goes through the activity's current controller, not through the
					// dialog, and the dialog closes right after.
					mViewController.doLogout(mAccount);
					dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogoutDialog.this.dismiss();
				}
			});

			img_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogoutDialog.this.dismiss();
				}
			});

		}

	}

	/**
	 * Posts to the UI thread, so callers on background threads such as addAllBooksToShelfTable can
	 * use it. The given TextView is cleared and the toast is centred and shown for the long
	 * duration.
	 */
	public void showToast(final String msg, final TextView messageView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageView.setText("");
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	private void startDownloadService() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Queues an empty intent to the download job service.
				Intent iBook = new Intent(context,
						BookDownloadJobIntentService.class);
				BookDownloadJobIntentService.enqueueWork(context, iBook);
			}
		});
	}

	private void menuChang() {

		// Sets the menu icon from the toggle flag of the current screen type, then re-applies the
		// retail category or the current sort, as switchView does.
		if (shelftype.equals("ALL BOOKS")) {
			if (!switchStaus) {
				menu.setBackgroundResource(R.drawable.menu_thumbnail);
				menu.setContentDescription(getResources().getString(
						R.string.content_description_thumnail_view));

			} else {
				menu.setBackgroundResource(R.drawable.ipc_menu);
				menu.setContentDescription(getResources().getString(
						R.string.content_description_list_view));
			}
		} else if (shelftype.equals("Dropbox Sync")) {
			if (!isDropboxSwitchStaus) {
				menu.setBackgroundResource(R.drawable.menu_thumbnail);
				menu.setContentDescription(getResources().getString(
						R.string.content_description_thumnail_view));

			} else {
				menu.setBackgroundResource(R.drawable.ipc_menu);
				menu.setContentDescription(getResources().getString(
						R.string.content_description_list_view));
			}
		} else {
			if (!isRetailSwitchStatus) {
				menu.setBackgroundResource(R.drawable.menu_thumbnail);
				menu.setContentDescription(getResources().getString(
						R.string.content_description_thumnail_view));

			} else {
				menu.setBackgroundResource(R.drawable.ipc_menu);
				menu.setContentDescription(getResources().getString(
						R.string.content_description_list_view));
			}

		}

		if (shelftype.equals("RETAILUSER")) {
			if (retailItem != null) {
				onSelectCatagory(retailItem, 0);
			}
		} else {
			mQuickActionSortWindow.onOrientationChange();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Paired with resume: the sync callback registered there is removed here, together with
		// the analytics session started in createView.
		Logger.disableFlurry(IoffLineAddShelf.this);
		SyncManager.getInstance().getSyncHandler()
				.unresgisterSyncCallBack();
		super.onStop();
	}

	private void showLogoutDialog() {
		// The logout dialog is only shown on Honeycomb or newer, for the controller's current
		// account.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mDialog = new LogoutDialog(IoffLineAddShelf.this,
					mViewController.getAccount());
			mDialog.show();
		}
	}

	@Override
	public void onSyncStarted(Account account) {
		enableProgressBar();
		mViewController.onSyncStarted(account);
	}

	@Override
	public void onSyncError(Account account, int errorCode) {
		disableProgressBar();
		mViewController.onSyncError(account, errorCode);

	}

	@Override
	public void onSyncComplete(Account account) {
		mViewController.onSyncComplete(account);
		// The list is re-initialised and refreshed only when no task dialog exists or it has been
		// dismissed. The progress bar is hidden in every case.
		if (mProgressDialog == null) {
			mViewController.init();
			if (mAddShelfAdapter != null) {
				mAddShelfAdapter.notifyDataSetChanged();
			}
		} else {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mViewController.init();

				if (mAddShelfAdapter != null) {
					mAddShelfAdapter.notifyDataSetChanged();
				}
			}
		}

		disableProgressBar();

	}

	/**
	 * The bar is looked up here on first use and replaces the sync icon while a sync runs.
	 */
	public void enableProgressBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.SyncProgressBar);
		mProgressBar.setVisibility(View.VISIBLE);
		IpcSyncImage.setVisibility(View.GONE);
	}

	public void updatecategories() {
		try {
			// Runs at most once per post-login fast sync. Categories are rebuilt only when the
			// popup holds one item or none, and any exception is only printed.
			if (firsttimesync) {
				firsttimesync = false;
				Log.e("Login", "Categories Login disableProgressBar sync the categories again");
				if (ShelfQuickAction.categoryActionList.size() <= 1) {
					Log.e("Login", "Categories are adding now");					
					mQuickActionShelfWindow
							.createCategoryActionItems(mController
									.getCategoriesByAccountId(account
											.getAccountId()));
				} else {
					Log.e("Login", "Categories are added already");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disableProgressBar() {
		// The null check covers a sync that ends before enableProgressBar has looked up the bar.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		IpcSyncImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSyncProgress(Account account, int status) {
		// Each progress update re-initialises the controller and redraws the adapter when one
		// exists.
		mViewController.init();
		if (mAddShelfAdapter != null) {
			mAddShelfAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * Records the add-book-to-shelf analytics event
	 * 
	 * @param userId user id of the account, or "custom" when there is none
	 */
	public void createStatsAddBookToShelf(String userId) {
		AWSEvents awsFlurryObject = null;
		awsFlurryObject = AWSEvents.getInstance(context);
		// Nothing is recorded when no analytics manager is available.
		if (awsFlurryObject.getMobileAnalyticsManager() != null) {
			mSecurity = SecurityProvider.getSecurityModule(context, 0);
			AnalyticsEvent event_1 = awsFlurryObject
					.getMobileAnalyticsManager().getEventClient()
					.createEvent("addBookToShelf")
					.withAttribute("screenName", "Shelf");

			// The comparison is by reference; the "custom" literal passed from
			// addBooksToShelfTable is the same interned string, so this branch is taken for it.
			if (userId == "custom") {
				awsFlurryObject.addCommonAttribute(event_1, false);
			} else {
				// With a real user id the event gets site and tenant attributes plus screen
				// details: display size, the gesture "Touch" and the orientation.
				awsFlurryObject.setSiteIdAndTanentId(userId.toString());
				awsFlurryObject.addCommonAttribute(event_1, true);
				View view = findViewById(R.id.addshelf_done_btn);

				screen = new TouchScreen();
				screen.setScreenName("Shelf");
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;
				screen.setScreenWidth("" + width);
				screen.setScreenHeight("" + height);
				screen.setGestureType("Touch");
				if (view != null) {
					// Returning false lets the done button's click still happen, while each touch
					// stores its coordinates on the shared TouchScreen object.
					view.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							screen.setTouchX("" + event.getX());
							screen.setTouchY("" + event.getY());
							return false;
						}
					});
				}
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					screen.setDisplayOrientation("landscape");
				} else {
					screen.setDisplayOrientation("portrait");
				}
				awsFlurryObject.addTouchScreenEvents(event_1, screen);
			}

			awsFlurryObject.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event_1);
		}
	}

	@Override
	public void deleteDownloaded() {

	}

	class ExecuteBookAditionTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread, so the blocking spinner is visible before the
			// background write starts.
			mProgressDialog = new TransparentDialog(IoffLineAddShelf.this);

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(getString(R.string.loading_progress_dialog));
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Exceptions are logged rather than rethrown, so onPostExecute still runs and the
				// spinner is always dismissed.
				executeShelfType();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onUpdateShelfName(String mShefName) {
		
	}
}
