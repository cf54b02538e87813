/*
 * Runs the main bookshelf screen. createView selects the first shelf, builds a grid or an
 * expandable list adapter from the static grid flag, prepares the sort popup, loads publishers in
 * the background, registers refresh receivers and sets an hourly sync alarm. The sort type lives
 * in "app_preferences" under "sort_type", and every reload reads it from there. A book click or
 * long press that needs storage permission is parked in mClickedItem and isLongClick until the
 * permission result arrives. resume() registers the sync callbacks and refreshes, and
 * destroyView() undoes the registrations.
 */
package com.zendanor.ioffline.main.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.autosync.AutoSyncBroadcastReciever;
import com.zendanor.ioffline.commons.autosync.SyncManager;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.db.utilities.DBUtilities;
import com.zendanor.ioffline.epubselection.ui.ActionItem;
import com.zendanor.ioffline.epubselection.ui.ShelfQuickAction;
import com.zendanor.ioffline.library.main.LibraryDialog;
import com.zendanor.ioffline.main.adapters.IOfflineExpandableAdapter;
import com.zendanor.ioffline.main.adapters.IoffLineAdapter;
import com.zendanor.ioffline.main.adapters.PopupAdapter;
import com.zendanor.ioffline.main.adapters.RightpaneAdapter;
import com.zendanor.ioffline.main.adapters.ShelfItem;
import com.zendanor.ioffline.main.common.DateUtility;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.view.AppRating;
import com.zendanor.ioffline.main.view.RetailLoginWindow;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.Constants;
import com.zendanor.ioffline.sdk.eservice.dropbox.Dropbox;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.Publisherlist;
import com.zendanor.ioffline.sdk.webservice.download.BookDownloadJobIntentService;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.security.NetworkUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The bookshelf, the app's main screen: the shelves pane, the books of the selected shelf as a
 * grid or a list, sorting, search, the publisher list and the dialogs the shelf adapters ask for.
 */
public class IoffLineShelf extends BaseActivity implements View.OnClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = IoffLineShelf.class.getSimpleName();
	/**
	 * Both permissions are asked for together; onRequestPermissionsResult handles the answer.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static final int REQUEST_STORAGE_ACCESS = 1;
	/**
	 * onActivityResult refreshes the same way for every code, so these codes only label the
	 * launches.
	 */
	private static final int ADD_SHELF_REQUEST = 1;
	private static final int PUBLISHER_REQUEST = 2;
	private static final int RETAIL_REQUEST = 3;
	/**
	 * Shared by onCreateDialog(int, Bundle) and onPrepareDialog.
	 */
	private static final int LIBRARY_DIALOG = 13;

	/**
	 * Set while the screen is rotated, so the list view keeps its descriptions closed.
	 */
	public static boolean isConfigchange = false;
	public IoffLineAdapter mIofflineAdapter;
	public RightpaneAdapter shelfItemListAdapter;
	public TouchScreen screen;
	public Dropbox mDropboxObj;
	/**
	 * The book a long press or a click parked while storage permission is requested.
	 */
	public BookItem mClickedItem;
	/**
	 * Tells onRequestPermissionsResult whether the parked book is deleted (true) or opened
	 * (false).
	 */
	public boolean isLongClick = false;

	private ListView mShelfListView;
	private GridView mGridView;
	private ListView mListView;
	private TextView mMenu;
	private TextView mSortText;
	private ProgressBar mSyncProgressBar;
	private ShelfQuickAction mQuickActionSortWindow;
	private PopupAdapter mPopupAdapter;
	private RetailLoginWindow mRetailLoginWindow;
	private SharedPreferences mRestoreAppPreferences;
	/**
	 * Set when a search intent arrives and cleared by the next back press or shelf switch.
	 */
	private boolean isSearchResult = false;

	/**
	 * Registered under two local filters: an intent carrying "broad" shows a toast and reloads,
	 * while "RuntimePermission" only shows a toast.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "broadcastCheck" comes from the download service when the network is gone.
			if (intent.hasExtra("broad")) {
				Toast.makeText(IoffLineShelf.this, intent.getStringExtra("broad"), Toast.LENGTH_LONG).show();
				refreshShelf();
			} else if (intent.hasExtra("RuntimePermission")) {
				Toast.makeText(IoffLineShelf.this, "Storage permission is needed to open the book",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshShelf();
		}
	};

	@Override
	protected void createView(Bundle savedInstanceState) {
		// Phones are held in portrait; only tablets rotate.
		if (!isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.ipc_bookshelf);
		Logger.enableFlurry(this);
		// The same file getFromPersistenceStorage reads; here it holds the sort type.
		mRestoreAppPreferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		mDropboxObj = BookstoreClient.getInstance(this).getDropBoxInstance(getBaseContext());

		mShelfListView = (ListView) findViewById(R.id.shelf_listview);
		mGridView = (GridView) findViewById(R.id.bookshelf_gridview);
		mListView = (ListView) findViewById(R.id.bookshelf_listview);
		mMenu = (TextView) findViewById(R.id.bookshelf_menu);
		mSortText = (TextView) findViewById(R.id.bookshelf_sort_text);
		mSyncProgressBar = (ProgressBar) findViewById(R.id.SyncProgressBar);
		mMenu.setOnClickListener(this);
		findViewById(R.id.action_search).setOnClickListener(this);
		findViewById(R.id.bookshelf_publishers).setOnClickListener(this);
		findViewById(R.id.bookshelf_sort_layout).setOnClickListener(this);

		shelfItemListAdapter = new RightpaneAdapter(this, R.layout.rightpane_row,
				"fonts/Roboto-Light.ttf", "fonts/Roboto-Medium.ttf");
		mShelfListView.setAdapter(shelfItemListAdapter);
		// A shelf must be selected before setBooksAdapter, which reads the selected shelf; the
		// list is assumed non-empty.
		shelfItemListAdapter.onSelectShelf(shelfItemListAdapter.getShelfList().get(0));
		setShelfListeners();
		setBooksAdapter();

		mQuickActionSortWindow = new ShelfQuickAction(findViewById(R.id.bookshelf_sort_layout),
				R.layout.quickaction_popup, 2, -1, this);
		mQuickActionSortWindow.createActionItems(IoffLineAddShelf.mSortArrayForAddShelf);

		// Starts with the publishers stored in the database; the task below replaces them after
		// the server list is fetched.
		mPopupAdapter = new PopupAdapter(this, getPublishers(), mController, "fonts/Roboto-Light.ttf");
		// The pool executor keeps this network call from waiting behind other AsyncTasks on the
		// serial executor.
		new PublisherListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(getPackageName()));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("broadcastCheck"));
		// The refresh receiver is registered with the system here and with LocalBroadcastManager
		// below, so INTENT_REFRESH_VIEW works from either channel; destroyView removes both.
		registerReceiver(mRefreshReceiver, new IntentFilter(Constants.INTENT_REFRESH_VIEW));
		// The automatic sync: each hour the alarm's broadcast queues the logged-in accounts that are due.
		PendingIntent autoSync = PendingIntent.getBroadcast(this, 0, new Intent(this, AutoSyncBroadcastReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, autoSync);
		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, new IntentFilter(Constants.INTENT_REFRESH_VIEW));

		// Only on a fresh start, so recreating the activity does not replay the upgrade dialog or
		// the download; later intents come through onNewIntent.
		if (savedInstanceState == null) {
			handleLaunchExtras(getIntent());
		}
	}

	/**
	 * SplashScreen sends Splash=3333, launch ("ipef" after an entitlement file) and app_upgrade
	 * when the server reports the app revoked.
	 */
	private void handleLaunchExtras(Intent intent) {
		// The dialog cannot be cancelled, and OK always finishes the activity; the return skips
		// the other extras.
		if (intent.getBooleanExtra("app_upgrade", false)) {
			new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme).setTitle("Upgrade")
					.setMessage("This version of the app is no longer supported. Please upgrade to continue.")
					.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// When no store app handles the market URI, the exception is
								// logged and the activity still finishes.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + getPackageName())));
							} catch (Exception e) {
								Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
							}
							finish();
						}
					}).show();
			return;
		}
		// Comparing from the constant side allows the extra to be missing.
		if ("ipef".equals(intent.getStringExtra("launch"))) {
			BookDownloadJobIntentService.enqueueWork(this, new Intent(this, BookDownloadJobIntentService.class));
			// The books adapter already exists, because setBooksAdapter ran in createView.
			mIofflineAdapter.showLibraryMessage();
		}
		if (intent.getIntExtra("Splash", 0) == 3333) {
			AppRating.show_dialog(this);
		}
	}

	private void setShelfListeners() {
		mShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShelfItem item = shelfItemListAdapter.getItem(position);
				// The add row is recognised by its displayed name.
				if (item.getShelfName().equals("+ ADD SHELF")) {
					Intent intent = new Intent(IoffLineShelf.this, IoffLineAddShelf.class);
					intent.putExtra("ADDSHELF_TYPE", "ALL BOOKS");
					intent.putExtra("color", getFromPersistenceStorage());
					startResultActivityWithAnimation(intent, ADD_SHELF_REQUEST);
				} else {
					mIofflineAdapter.readingNowItems(item, position);
				}
			}
		});
		// Shelves the user made (id above 3) can take more books or be deleted.
		mShelfListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final ShelfItem item = shelfItemListAdapter.getItem(position);
				// Shelves 1 to 3 get no menu, and the long press is left unconsumed.
				if (item.getShelfId() <= 3) {
					return false;
				}
				new MaterialAlertDialogBuilder(IoffLineShelf.this, R.style.MaterialAlertDialogTheme)
						.setTitle(item.getShelfName())
						.setItems(new String[] { "Add books", "Delete shelf" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(IoffLineShelf.this, IoffLineAddShelf.class);
									intent.putExtra("ADDSHELF_TYPE", "Add");
									// The shelf id travels under the "sort_type" key.
									intent.putExtra("sort_type", item.getShelfId().intValue());
									intent.putExtra("color", getFromPersistenceStorage());
									startResultActivityWithAnimation(intent, ADD_SHELF_REQUEST);
								} else {
									mController.deleteShelfFromShelvesTable(item.getShelfId());
									shelfItemListAdapter.onShelfDelete();
									// After the deletion, the first shelf is selected so the books
									// pane does not keep showing the deleted shelf.
									bookListViewAnimation(shelfItemListAdapter.getShelfList().get(0));
								}
							}
						}).show();
				return true;
			}
		});
	}

	/**
	 * Builds the grid or list adapter for the selected shelf and loads it with the stored sort.
	 */
	private void setBooksAdapter() {
		ShelfItem shelfItem = shelfItemListAdapter.getSelectedShelfItem();
		// The flag is static, so a mode chosen here also holds for later instances in the same
		// process.
		if (IoffLineAdapter.gridlayoutmode) {
			mIofflineAdapter = new IoffLineAdapter(this, mController, mGridView, shelfItem.getShelfId());
			mGridView.setAdapter(mIofflineAdapter);
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// The menu button shows the icon and description of the view it switches to.
			mMenu.setBackgroundResource(R.drawable.ipc_menu);
			mMenu.setText(R.string.content_description_list_view);
		} else {
			mIofflineAdapter = new IOfflineExpandableAdapter(this, mController, mListView,
					"fonts/OpenSans-Regular.ttf", shelfItem.getShelfId());
			mListView.setAdapter(mIofflineAdapter);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mMenu.setBackgroundResource(R.drawable.menu_thumbnail);
			mMenu.setText(R.string.content_description_thumnail_view);
		}
		// The adapter is registered so download events reach the adapter now on screen.
		BookDownloadJobIntentService.registerListener(mIofflineAdapter);
		mIofflineAdapter.setSelectedShelf(shelfItem);
		// When no sort was ever chosen, 5 is used.
		mIofflineAdapter.sortByOrder(mRestoreAppPreferences.getInt("sort_type", 5), null);
	}

	/**
	 * Reloads the shelf counts and the books of the selected shelf.
	 */
	private void refreshShelf() {
		shelfItemListAdapter.onShelfUpdate();
		// Guarded because receivers or callbacks may fire when no books adapter is set.
		if (mIofflineAdapter != null) {
			mIofflineAdapter.notifyChangeByShelf(mIofflineAdapter.getSelectedShelf());
		}
	}

	/**
	 * Switches the books pane to the given shelf and slides it in.
	 */
	public void bookListViewAnimation(ShelfItem item) {
		// Leaving search mode here means the next back press leaves the screen.
		isConfigchange = false;
		isSearchResult = false;
		// The position is set before selecting and refreshing, so the shelf pane highlights the
		// new row.
		shelfItemListAdapter.setSelectedPos(shelfItemListAdapter.getPosition(item));
		shelfItemListAdapter.onSelectShelf(item);
		shelfItemListAdapter.refresh();
		mIofflineAdapter.setSelectedShelf(item);
		mIofflineAdapter.sortByOrder(mRestoreAppPreferences.getInt("sort_type", 5), null);
		// Only the visible view, grid or list, is animated.
		View booksView = IoffLineAdapter.gridlayoutmode ? mGridView : mListView;
		booksView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookshelf_menu:
			// Flips the mode and rebuilds the adapter at once; the old view is hidden by
			// setBooksAdapter.
			IoffLineAdapter.gridlayoutmode = !IoffLineAdapter.gridlayoutmode;
			isConfigchange = false;
			setBooksAdapter();
			break;
		case R.id.action_search:
			// onNewIntent filters the books when an ACTION_SEARCH intent comes back.
			onSearchRequested();
			break;
		case R.id.bookshelf_sort_layout:
			// false marks this screen as not the retail screen; the popup already holds the sort
			// rows from createActionItems, so it shows them.
			mQuickActionSortWindow.show(getResources().getConfiguration().orientation, false);
			break;
		case R.id.bookshelf_publishers:
			new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme).setTitle("Publishers")
					.setAdapter(mPopupAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							clickEventsToPublisherList((Account) mPopupAdapter.getItem(which), null);
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Dropbox opens its import screen once linked, else starts linking; a logged-in publisher
	 * opens its catalogue; any other publisher gets the login window.
	 */
	public void clickEventsToPublisherList(Account account, View view) {
		Logger.FlURRY_INFO("PublisherClickEvent", account.getAccountName());
		Intent intent = new Intent(this, IoffLineAddShelf.class);
		intent.putExtra("color", getFromPersistenceStorage());
		// Dropbox is recognised by its fixed account id, not by its name.
		if (account.getAccountId().equals(DBUtilities.DROPBOX_ACCOUNT_ID)) {
			if (mDropboxObj.getLoggedIn()) {
				intent.putExtra("ADDSHELF_TYPE", "Dropbox Sync");
				startResultActivityWithAnimation(intent, PUBLISHER_REQUEST);
			} else {
				// Linking leaves the app; resume() finishes it when the user comes back.
				mDropboxObj.mApi.getSession().startAuthentication(this);
			}
		} else if (account.isLoggedIn()) {
			intent.putExtra("ADDSHELF_TYPE", "RETAILUSER");
			intent.putExtra("ACCOUNTID", account.getAccountId());
			// Retail accounts open on the ALL BOOKS shelf, whose id is looked up by name.
			intent.putExtra("sort_type", mController.getShelfByShelfName("ALL BOOKS").getShelfId());
			startResultActivityWithAnimation(intent, RETAIL_REQUEST);
		} else {
			// Kept in a field so onLoginFinish can close it.
			mRetailLoginWindow = new RetailLoginWindow(this);
			mRetailLoginWindow.setPublisherAccount(account);
			mRetailLoginWindow.updateviews();
			mRetailLoginWindow.show();
		}
	}

	/**
	 * Runs on the login task's worker thread; null means success, as BookstoreClient returns it.
	 */
	public String doLogin(String userName, String password, Account account) {
		return login(this, userName, password, account);
	}

	/** RetailLoginActivity logs in here too. */
	static String login(Context context, String userName, String password, Account account) {
		try {
			return BookstoreClient.getInstance(context).login(userName, password, account);
		} catch (BookstoreException e) {
			return e.getErrorMessage() != null ? e.getErrorMessage() : context.getString(R.string.loginFailed);
		}
	}

	public static void onLoginStart() {
		Logger.FlURRY_INFO("StartLoginEvent", "Login started");
	}

	public void onLoginFinish() {
		// Closes the login window only if it is still open, then reloads publishers so the new
		// login state shows.
		if (mRetailLoginWindow != null && mRetailLoginWindow.isShowing()) {
			mRetailLoginWindow.dismiss();
		}
		mPopupAdapter.refreshAdapter(getPublishers());
	}

	/**
	 * The screen opened after a login takes over the sync callbacks until the shelf resumes.
	 */
	public void onStopActivity() {
		SyncManager.getInstance().getSyncHandler().unresgisterSyncCallBack();
	}

	public void startResultActivityWithAnimation(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode,
				ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
	}

	public int getFromPersistenceStorage() {
		SharedPreferences getColor = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// When no colour was stored, 4 is used.
		return getColor.getInt("setcolor", 4);
	}

	/**
	 * DateUtility codes: 0 expired, 3 nearing expiry, 4 not expired. The reference date is the
	 * later of the device clock and the last server date, so turning the clock back does not
	 * revive a book. The end date is Unix seconds, or "dd-MM-yy|HH:mm|z" text; a book without an
	 * end date does not expire.
	 */
	public Integer isExpired(BookItem item) throws ParseException {
		String subEndDate = item.getSubEndDate();
		// A missing or blank end date is treated as never expiring.
		if (subEndDate == null || subEndDate.trim().length() == 0) {
			return DateUtility.NOT_EXPIRED;
		}
		// Only the expiry parse can throw ParseException to the caller; a bad server date is
		// logged, and the device clock is used instead.
		Date expiryDate = subEndDate.trim().matches("\\d+") ? DateUtility.formatRetailDate(subEndDate.trim())
				: DateUtility.formateDate(subEndDate);
		Date currentDate = new Date();
		String serverDate = getSharedPreferences(BackgroundProcess.m_UUID_PERSISTENCE, Context.MODE_PRIVATE)
				.getString("Date", null);
		if (serverDate != null) {
			try {
				Date lastServerDate = DateUtility.formateDate(serverDate);
				// For example, a device clock behind the stored server date is replaced by the
				// server date.
				if (lastServerDate.after(currentDate)) {
					currentDate = lastServerDate;
				}
			} catch (ParseException e) {
				Log.e(TAG, "EXCEPTION------ :ParseException " + e.getMessage());
			}
		}
		return DateUtility.findExpired(currentDate, expiryDate);
	}

	/**
	 * Shelf 1 (ALL BOOKS) deletes the book from the device; any other shelf only drops it from
	 * that shelf.
	 */
	public void unMapORDeleteBookItemFromShelf(int shelfId, BookItem item) {
		isLongClick = false;
		// Clears any parked permission request before acting.
		mClickedItem = null;
		if (shelfId == 1) {
			deleteBook(item);
			return;
		}
		// The mapping is removed first, so the recount below already leaves this book out.
		mController.deleteMappingFromShelfToBookTable(new ShelfToBookMapping(shelfId, item.getBookId()));
		Shelf shelf = mController.getShelfByShelfId(shelfId);
		// The count comes back from the database rather than being decremented.
		shelf.setBooksCount(mController.getBookCountInShelf(shelfId));
		mController.updateShelvesTable(shelf);
		refreshShelf();
	}

	/**
	 * Removes the book, its file and extracted content, and its pending download; the database
	 * drops its shelf mappings with it.
	 */
	public void deleteBook(BookItem item) {
		// The download is stopped before its file is removed.
		BookDownloadJobIntentService.pauseDownloadingBook(item.getBookId());
		if (item.getBookStorageUri() != null) {
			// File.delete reports failure only through its return value, which is ignored here.
			new File(item.getBookStorageUri()).delete();
		}
		// deleteQuietly throws nothing when the folder is missing.
		FileUtils.deleteQuietly(new File(Utility.getExtractedBookPath(item, this)));
		mController.deleteBookFromBooksTable(item.getBookId());
		// commit writes synchronously, so the pending URL is gone before the refresh broadcast.
		getSharedPreferences("pending_download_url", Context.MODE_PRIVATE).edit().remove(item.getBookId()).commit();
		Logger.FlURRY_INFO("BookDeleteEvent", item.getBookTitle());
		// Every shelf still standing (an earlier start's) reloads now, before it draws the deleted book's row.
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(Constants.INTENT_REFRESH_VIEW));
	}

	public void requestStoragePermissions() {
		ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE_ACCESS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_STORAGE_ACCESS) {
			return;
		}
		// The parked long press or book click is completed once storage is granted.
		if (PermissionUtil.verifyPermissions(grantResults) && mClickedItem != null) {
			if (isLongClick) {
				// Shelf 1 makes this a full delete of the book.
				unMapORDeleteBookItemFromShelf(1, mClickedItem);
			} else {
				// A throwaway view with the book template id and the book id tag lets the
				// adapter's display listener open the book as if its item had been clicked.
				View bookView = new View(this);
				bookView.setId(R.id.bookshelf_item_booktemplate);
				bookView.setTag(R.id.bookshelf_item_booktemplate, mClickedItem.getBookId());
				mIofflineAdapter.new ClickActionListener(IoffLineAdapter.ClickActionListener.ACTION_DISPLAY_BOOK, 0)
						.onClick(bookView);
			}
		} else if (mClickedItem != null) {
			// The toast shows only when a request was actually parked.
			Toast.makeText(this, "Storage permission is needed for this book", Toast.LENGTH_LONG).show();
		}
		// Cleared whatever the outcome, so a stale book cannot be acted on by a later result.
		isLongClick = false;
		mClickedItem = null;
	}

	/**
	 * Dialog 0 tells that a book expired (bundle "bookName"); dialog 13 is the library message
	 * (bundle "bookId" and "messageType"). Dialog 0 is made without arguments, in onCreateDialog(int).
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == LIBRARY_DIALOG) {
			// Managed dialogs are created once per id and then reused, so onPrepareDialog
			// refreshes the content on every showing.
			return new LibraryDialog(this, args.getString("bookId"), args.getInt("messageType"));
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != IoffLineAdapter.EXPIRED_DIALOG) {
			return super.onCreateDialog(id);
		}
		return new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme).setTitle("BookEntry expired")
				.setMessage("").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		if (id == IoffLineAdapter.EXPIRED_DIALOG) {
			((AlertDialog) dialog).setMessage(args.getCharSequence("bookName") + " has expired and cannot be opened.");
		} else if (id == LIBRARY_DIALOG) {
			((LibraryDialog) dialog).setUpViews(args.getInt("messageType"), args.getString("bookId"));
		}
	}

	public void createStatsAddNewShelf(TouchScreen screen) {
		AWSEvents awsEvents = AWSEvents.getInstance(this);
		// With no analytics manager, no event is recorded.
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient()
					.createEvent("shelfAdd").withAttribute("screenName", "Shelf");
			awsEvents.addTouchScreenEvents(event, screen);
			awsEvents.awsRecordEvents(event, awsEvents.addCommonAttribute(event, false));
		}
	}

	private List<Account> getPublishers() {
		List<Account> publishers = new ArrayList<Account>();
		for (Account account : mController.getAllEnabledPublisherList()) {
			// The institutional account is never offered in the publisher list.
			if (!account.getAccountId().equals(DBUtilities.INSTITUTIONAL_ACCOUNT_ID)) {
				publishers.add(account);
			}
		}
		return publishers;
	}

	/**
	 * Refreshes the publisher accounts from the server list, then shows them.
	 */
	class PublisherListTask extends AsyncTask<Void, Void, List<Account>> {
		@Override
		protected List<Account> doInBackground(Void... params) {
			// Offline, the stored publishers are still returned.
			if (NetworkUtil.checkConnectionFromService(IoffLineShelf.this)) {
				new Publisherlist(IoffLineShelf.this).doInBackground();
			}
			return getPublishers();
		}

		@Override
		protected void onPostExecute(List<Account> publishers) {
			// Runs on the main thread, where the adapter may be changed.
			mPopupAdapter.refreshAdapter(publishers);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return this latest intent.
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			isSearchResult = true;
			mIofflineAdapter.searchBy(3, intent.getStringExtra(SearchManager.QUERY));
		} else {
			// Other intents replay the launch extras, such as the upgrade or the entitlement
			// download, and then reload.
			handleLaunchExtras(intent);
			refreshShelf();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press after a search shows the whole shelf again.
		if (isSearchResult) {
			isSearchResult = false;
			// Restores the full list of the shelf in place of the search result.
			mIofflineAdapter.notifyChangeByShelf(mIofflineAdapter.getSelectedShelf());
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned screen may have changed shelves or logins, so both are reloaded whatever
		// the code or result.
		refreshShelf();
		mPopupAdapter.refreshAdapter(getPublishers());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cleared again on a shelf switch or a view toggle.
		isConfigchange = true;
	}

	@Override
	protected void resume() {
		// Paired with clearBitmapQueue in pause().
		ThumbnailManager.startBimtapQueue();
		// Completes a Dropbox link started from the publisher list.
		AndroidAuthSession session = mDropboxObj.mApi.getSession();
		// Runs only once, while the stored state still says not linked and the session reports
		// success.
		if (!mDropboxObj.getLoggedIn() && session.authenticationSuccessful()) {
			session.finishAuthentication();
			AccessTokenPair tokens = session.getAccessTokenPair();
			// The keys are stored before the account is marked linked; the publisher list is then
			// redrawn with the new state.
			mDropboxObj.storeKeys(tokens.key, tokens.secret);
			mDropboxObj.setLoggedIn(true);
			mPopupAdapter.refreshAdapter(getPublishers());
		}
		// Registered before the tasks start, so their first callbacks reach this screen;
		// onStopActivity and destroyView remove it.
		SyncManager.getInstance().getSyncHandler().registerSyncCallBack(this);
		SyncManager.getInstance().executeSyncTasks(this);
		refreshShelf();
	}

	@Override
	public void pause() {
		ThumbnailManager.clearBitmapQueue();
	}

	@Override
	protected void onStop() {
		Logger.disableFlurry(this);
		super.onStop();
	}

	@Override
	protected void destroyView() {
		// One LocalBroadcastManager call removes a receiver from all of its filters.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
		unregisterReceiver(mRefreshReceiver);
		BookDownloadJobIntentService.unregisterListener(mIofflineAdapter);
		SyncManager.getInstance().getSyncHandler().unresgisterSyncCallBack();
	}

	@Override
	public void onSelectSort(ActionItem action, int sortType, String selectedShelf) {
		// The label changes only when an item is given; the sort is still saved and applied.
		if (action != null) {
			mSortText.setText(action.getTitle());
		}
		// Saved first, so later shelf reloads use the new sort.
		mRestoreAppPreferences.edit().putInt("sort_type", sortType).commit();
		if (mIofflineAdapter != null) {
			mIofflineAdapter.sortByOrder(sortType, null);
		}
	}

	@Override
	public void onOrientationChange(ActionItem action, int sortType, String selectedShelf) {
		onSelectSort(action, sortType, selectedShelf);
	}

	/**
	 * Shelf, category, shelf-name, createView and delete callbacks do nothing on this screen.
	 */
	@Override
	public void onSelectShelf(ActionItem actionItem, int btnPosition) {
	}

	@Override
	public void onSelectCatagory(ActionItem actionItem, int btnPosition) {
	}

	@Override
	public void onUpdateShelfName(String shelfName) {
	}

	@Override
	public void createView() {
	}

	@Override
	public void deleteDownloaded() {
	}

	@Override
	public void onSyncStarted(Account account) {
		mSyncProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSyncProgress(Account account, int progress) {
	}

	@Override
	public void onSyncError(Account account, int errorCode) {
		// An error hides the bar without a reload.
		mSyncProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onSyncComplete(Account account) {
		mSyncProgressBar.setVisibility(View.GONE);
		// A finished sync may have added books, so the shelves are reloaded.
		refreshShelf();
	}
}
