/*
 * Serves as the abstract adapter base for the add-shelf screen. It holds the state that subclasses
 * share: the book and Dropbox lists, the current selection, the active account and a database
 * controller obtained once in the constructor. Subclasses implement the abstract shelf, category,
 * selection and logout hooks, and this class supplies common view helpers that fade book covers by
 * download status and swap selection check images. A sync starts through the SyncManager singleton
 * only after an account has been set. The two static builders, bookInfor and getBookInfo, look up
 * extra info rows and the owning account through the Controller, render them as a four-cell HTML
 * table and wrap it, with the book description, in a complete page string.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.autosync.SyncListener;
import com.zendanor.ioffline.commons.autosync.SyncManager;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.adapters.AddShelfAdapter;
import com.zendanor.ioffline.main.common.DateUtility;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.dropbox.DropboxFileModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the add-shelf screen. Holds the shared state (books,
 * Dropbox files, selection, account) and builds the HTML book info pages.
 */

public abstract class ViewController extends BaseAdapter implements
		SyncListener {

	/**
	 * Stored by the constructor for subclasses in this package; nothing in this class reads it.
	 */
	ServiceClient client;
	/**
	 * Screen mode constants for subclasses and callers; any switch over them relies on 0, 1 and 2
	 * staying distinct.
	 */
	public static final int ADD_SHELF = 0, DROP_BOX = 1, RETAIL_USER = 2;
	/**
	 * Stays null until executeSyncTask runs with an account set; it then holds the SyncManager
	 * singleton.
	 */
	private SyncManager mSyncManager = null;
	public AddShelfAdapter addShelfAdapter;
	public IoffLineAddShelf context;
	/**
	 * ShelfId and selectedShelf both start at "ALL BOOKS" but are separate fields, so assigning
	 * one never changes the other; the abstract getter and setter leave it to subclasses which one
	 * they keep current.
	 */
	public String ShelfId = "ALL BOOKS";
	/**
	 * Has no initializer and stays null until a subclass assigns it, unlike selectedBooks below,
	 * which starts as an empty list.
	 */
	public ArrayList<BookSelection> selected_books;
	public List<BookItem> mBookItem;
	/**
	 * Both Dropbox lists start null; this class only declares them and leaves filling them to
	 * subclasses.
	 */
	public List<DropboxFileModel> dropboxlist;
	public List<DropboxFileModel> dropboxlistBackup;
	public List<BookSelection> selectedBooks = new ArrayList<BookSelection>();
	/**
	 * Starts at 0, as does totalbooks by default; the two counts are independent fields.
	 */
	public int mTotalBookCount = 0;
	public boolean isSyncStarted = false;
	public Controller mController;
	protected RelativeLayout column;
	public Account mAccount;
	protected String selectedShelf = "ALL BOOKS";

	int totalbooks;
	public int[] childStatus;
	private static final String TAG = ViewController.class.getSimpleName();

	public AddShelfAdapter getAddShelfAdapter() {
		return addShelfAdapter;
	}

	public void setAddShelfAdapter(AddShelfAdapter addShelfAdapter) {
		this.addShelfAdapter = addShelfAdapter;
	}

	/**
	 * @param context
	 * @param client
	 */
	public ViewController(IoffLineAddShelf context, ServiceClient client) {

		// Stores the activity and client, then asks the factory for a controller with the argument
		// 2 and this activity; every database lookup in the instance methods goes through that
		// controller.
		this.context = context;
		this.client = client;
		mController = DBControllerFactory.getDBController(2, context);

	}

	/**
	 * Reads the book id stored as a String tag under bookshelf_item_booktemplate on the cover,
	 * loads that book and sets the cover's transparency from its download status; if no book
	 * matches the id, the view is left as it is.
	 */
	public void setAlphaStatus(CoverAd imageview) {
		BookItem bookItem = mController
				.getBookItemFromBooksTable((String) imageview
						.getTag(R.id.bookshelf_item_booktemplate));
		if (bookItem != null) {
			// API levels above 10 use the float overload, where 1 is fully opaque and 0.4 leaves
			// 40 percent opacity.
			if (Build.VERSION.SDK_INT > 10) {
				// Downloaded books are fully opaque, the rest are faded
				if (bookItem.getDownloadStatus() == 1) {
					imageview.setAlpha(1F);
				} else {
					imageview.setAlpha(0.4F);
				}
			} else {
				// On API 10 and below the int overload is called with 60, and only for books not
				// yet downloaded; a downloaded book's cover keeps whatever alpha it already had.
				if (bookItem.getDownloadStatus() != 1) {
					imageview.setAlpha(60);

				}
			}
		}
	}

	/**
	 * Returns true only for the exact id "user@12345"; the match is case-sensitive, and a null
	 * bookId throws NullPointerException because equals is called on it.
	 */
	public static boolean isUserGuide(String bookId) {
		boolean isGuide = false;
		if (bookId.equals("user@12345")) {
			isGuide = true;
		}
		return isGuide;

	}

	/**
	 * checked the added books.
	 * 
	 * @param bookItem
	 * @param checkBox
	 */
	public void setCheckBoxSelection(BookSelection bookItem, ImageView checkBox) {
		// Only reads the selection flag, so callers change the flag first and then call this to
		// redraw the check image.
		if (bookItem.getSelection()) {
			checkBox.setImageResource(R.drawable.bookselect);

		} else {
			checkBox.setImageResource(R.drawable.bookdeselect);
		}

	}

	/**
	 * checked the added books.
	 * 
	 * @param c
	 * @param checkBox
	 */
	public void setCheckBoxSelection(DropboxFileModel c, ImageView checkBox) {
		// Same rule as the BookSelection overload, applied to a Dropbox file entry.
		if (c.getSelection()) {
			checkBox.setImageResource(R.drawable.bookselect);
		} else {
			checkBox.setImageResource(R.drawable.bookdeselect);
		}

	}

	/**
	 * Logout from the details and required files.
	 * 
	 * @param account
	 */
	public abstract void doLogout(Account account);

	/**
	 * get account details
	 * 
	 * @return the current account
	 */
	public Account getAccount() {
		return mAccount;
	}

	/**
	 * Set the account details.
	 * 
	 * @param mAccount
	 */
	public void setAccount(Account mAccount) {
		// A non-null account is what lets executeSyncTask start a sync; setting null stops later
		// calls from doing anything.
		this.mAccount = mAccount;

	}

	/**
	 * The start, progress and error callbacks do nothing here; subclasses override them to react.
	 */
	@Override
	public void onSyncStarted(Account account) {

	}

	@Override
	public void onSyncProgress(Account account, int overallProgress) {

	}

	@Override
	public void onSyncError(Account account, int errorCode) {

	}

	/**
	 * Only logs; completion is not passed on to the shelf from this class.
	 */
	@Override
	public void onSyncComplete(Account account) {
		Log.i(TAG, "ViewController------onSyncComplete");

	}

	/**
	 * Start a sync when an account is set.
	 */
	public void executeSyncTask() {
		Log.i(TAG, "executeSyncTask addAccount");
		// Nothing happens while no account is set, so setAccount must be called before this.
		if (getAccount() != null) {
			mSyncManager = SyncManager.getInstance();
			// The activity, not this adapter, is registered for sync callbacks, so they reach the
			// activity rather than the listener methods above; registration comes before the sync
			// is started.
			mSyncManager.getSyncHandler().registerSyncCallBack(this.context);
			mSyncManager.executeSyncTask(this.context);
		}
	}

	/**
	 * notify the bookshelf page with all changes.
	 */
	public abstract void notifyChangeByShelf(int action, int rootWidth,
			String shelfId);

	/**
	 * notify the shelf changes
	 * 
	 * @param shelfId
	 * @param rootWidth
	 */
	public abstract void notifyChangeByShelf(String shelfId, int rootWidth);

	/**
	 * notify category changes
	 * 
	 * @param mCategoryType
	 * @param rootWidth
	 * @param shelfId
	 */
	public abstract void notifyChangeByCategory(Integer mCategoryType,
			int rootWidth, String shelfId);

	/**
	 * set the selected shelf.
	 * 
	 * @param selectedShelf
	 */
	public abstract void setSelectedShelf(String selectedShelf);

	/**
	 * set the selected books in the shelf.
	 * 
	 * @param selectedBooksInShelf
	 */
	public abstract void setSelectedBooksInShelf(
			List<BookSelection> selectedBooksInShelf);

	/**
	 * get selected shelf books.
	 * 
	 * @return the selected books
	 */
	public abstract List<BookSelection> getSelectedBooks();

	/**
	 * get which shelf we are using.
	 * 
	 * @return the selected shelf
	 */
	public abstract String getSelectedShelf();

	/**
	 * Clear the entire shelf.
	 */
	public abstract void clearAll();

	/**
	 * Initialise the controller.
	 */
	public abstract void init();

	/**
	 * String.valueOf turns any value into text, so null becomes the four letters null; htmlEncode
	 * then escapes characters such as <, >, & and quotes so titles, keys and values cannot break
	 * the table markup.
	 */
	private static String escapeHtml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Builds the book info page without ever throwing on a date parse error: every parsed date
	 * sits in a try block, so a bad date only drops rows. Each row has four cells: a bold label, a
	 * bold colon, a non-breaking-space spacer and the value.
	 */
	public static String bookInfor(BookItem bookItem, Controller mController) {
		// Each branch below replaces this null, so every path assigns it before use.
		String firstHalf = null;
		// CP and Dropbox books take the first branch, split by whether the book is a PDF; every
		// other book is described from its owning account in the last branch.
		if (Utility.isCPBook(bookItem) || Utility.isDropBoxBook(bookItem)) {

			if (bookItem.isPDF()) {

				firstHalf = "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(bookItem.getBookTitle()) + "</td></tr>";
				// The user guide shows creation and modified dates, both taken from the
				// subscription start date and printed with toGMTString, plus a fixed Pdf type.
				if (isUserGuide(bookItem.getBookId())) {

					// Both date rows share one try block, so a parse failure on the first adds
					// neither; the Type row is outside it and always appears.
					try {
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Creation Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubStartDate())).toGMTString()
								+ "</td></tr>";
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Modified Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubStartDate())).toGMTString()
								+ "</td></tr>";
					} catch (ParseException e) {
					}
					firstHalf = firstHalf
							+ "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ "Pdf" + "</td></tr>";

				} else {

					// Book types 13 and 16 show the escaped entitlement URL as the source; every
					// other type shows the fixed text Drop Box.
					if (bookItem.getBookType() == 13
							|| bookItem.getBookType() == 16) {
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ escapeHtml(bookItem.getEntitlementUrl()) + "</td></tr>";
					} else {

						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Drop Box" + "</td></tr>";
					}
					// The parsed dates are concatenated directly, so their toString form is
					// printed, not GMT text; Type is inside the same try, so a failure on either
					// date also drops every row after it, Type included.
					try {
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Subscription Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubStartDate())) + "</td></tr>";
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Expiry Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubEndDate())) + "</td></tr>";
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Pdf" + "</td></tr>";

					} catch (ParseException e) {

					}
				}

				// Only a header row is added for the description; the text itself is appended
				// after the closing table tag further down.
				if (bookItem.getDescription() != null
						&& bookItem.getDescription().length() > 0) {
					firstHalf = firstHalf
							+ "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			} else {
				// Non-PDF CP and Dropbox books build their rows from the extra info items stored
				// for the book id.
				List<AdditionalInfoItem> bIofoItem = mController
						.getAdditionalInfoItemsForBook(bookItem.getBookId());
				if (bIofoItem.size() > 0) {
					String firstHalf2 = "";
					// Worked order: items Author and Publisher give rows Author, From,
					// Subscription Date, Expiry Date, Publisher, since the source and date rows
					// are inserted only after the first item; this path adds no Title row.
					for (int i = 0; i < bIofoItem.size(); i++) {
						firstHalf2 = firstHalf2
								+ "<tr><td valign='top'><b>"
								+ escapeHtml(bIofoItem.get(i).getKey())
								+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ escapeHtml(bIofoItem.get(i).getValue()) + "</td></tr>";

						if (i == 0) {

							if (bookItem.getBookType() == 13
									|| bookItem.getBookType() == 16) {
								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ "Institution" + "</td></tr>";

							} else {

								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ "Drop Box" + "</td></tr>";
							}
							// Each date has its own try block, so a bad start date still leaves
							// the expiry row; these dates use toLocaleString, unlike the GMT form
							// used for the user guide and account-backed books.
							try {
								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>Subscription Date</b>"
										+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ (DateUtility.formateDate(bookItem
												.getSubStartDate()))
												.toLocaleString()
										+ "</td></tr>";

							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>Expiry Date</b>"
										+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ (DateUtility.formateDate(bookItem
												.getSubEndDate()))
												.toLocaleString() + "</td></tr>";

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					firstHalf = firstHalf2;
				} else {
					// With no info items, a fallback table is built from the title, the source,
					// both dates exactly as stored and a fixed ePub type.
					String us = "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ escapeHtml(bookItem.getBookTitle()) + "</td></tr>";

					if (bookItem.getBookType() == 13
							|| bookItem.getBookType() == 16) {
						us = us
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Institution" + "</td></tr>";

					} else {

						us = us
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Drop Box" + "</td></tr>";
					}
					// The raw date values go through escapeHtml without parsing, so no
					// ParseException can arise here and a null date prints as null.
					us = us
							+ "<tr><td valign='top'><b>Subscription Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ escapeHtml(bookItem.getSubStartDate()) + "</td></tr>";
					us = us
							+ "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ escapeHtml(bookItem.getSubEndDate()) + "</td></tr>";
					us = us
							+ "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ "ePub" + "</td></tr>";

					firstHalf = us;

				}

				if (bookItem.getDescription() != null
						&& bookItem.getDescription().length() > 0) {
					firstHalf = firstHalf
							+ "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			}

		} else {

			// Every other book is described by its title, the owning account's name, all of its
			// info items, its file size and the two dates parsed by formatRetailDate.
			List<AdditionalInfoItem> bIofoItem = mController
					.getAdditionalInfoItemsForBook(bookItem.getBookId());
			Account account = mController.getAccountByAccountId(bookItem
					.getAccountId());
			String us = "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ escapeHtml(bookItem.getBookTitle()) + "</td></tr>";

			// The From row is left out when the book's account id matches no stored account.
			if (account != null) {
				us = us
						+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(account.getAccountName()) + "</td></tr>";
			}
			// All info items are listed in the order the controller returns them, after the title
			// and source rows.
			for (AdditionalInfoItem infoItem : bIofoItem) {
				us = us
						+ "<tr><td valign='top'><b>"
						+ escapeHtml(infoItem.getKey())
						+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(infoItem.getValue()) + "</td></tr>";
			}
			// File size is skipped both when absent and when it holds the literal text Null value
			// in Server Response, so that text never reaches the page.
			if (bookItem.getFileSize() != null
					&& !bookItem.getFileSize().equals(
							"Null value in Server Response")) {
				us = us
						+ "<tr><td valign='top'><b>File Size</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(bookItem.getFileSize()) + "</td></tr>";
			}
			// Start and expiry dates are parsed in separate try blocks, so one bad date drops only
			// its own row and the page is still built.
			try {
				us = us
						+ "<tr><td valign='top'><b>Subscription Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ (DateUtility.formatRetailDate(bookItem
								.getSubStartDate())).toGMTString()
						+ "</td></tr>";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				us = us
						+ "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ (DateUtility.formatRetailDate(bookItem
								.getSubEndDate())).toGMTString()
						+ "</td></tr>";
			} catch (ParseException e) {
				e.printStackTrace();
			}

			firstHalf = us;

			if (bookItem.getDescription() != null
					&& bookItem.getDescription().length() > 0) {
				firstHalf = firstHalf
						+ "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
			}
		}

		// Worked case: a 3000-character description is cut to its first 1250 characters plus ...,
		// 1253 characters in all, while one of 1250 or fewer is kept whole. A null description
		// leaves this null, which is harmless because the page only includes it when it is
		// non-null and not empty.
		String secondHalf1 = (String) bookItem.getDescription();
		if (bookItem.getDescription() != null
				&& bookItem.getDescription().length() > 1250) {

			secondHalf1 = (String) bookItem.getDescription().subSequence(0,
					1250)
					+ "...";
		} else if (bookItem.getDescription() != null
				&& bookItem.getDescription().length() > 2320) {

			secondHalf1 = (String) bookItem.getDescription().subSequence(0,
					2320)
					+ "...";

		}

		String finalString = "";

		// Wrap the info rows and the description in an HTML page
		if (bookItem.getDescription() != null
				&& bookItem.getDescription().length() > 0) {

			// With a description, the table is followed by a newline and the possibly shortened
			// description in the same body; the viewport, font and transparent background settings
			// match the other template.
			finalString = "<?xml version='1.0' encoding='utf-8'?><html><head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,"
					+ "initial-scale=1,user-scalable=no\">"
					+ "<style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }"
					+ "</style></head><body body bgcolor='transparent' style='background-color:transparent' "
					+ "><table  cellspacing='3' cellpadding='3' >"
					+ firstHalf
					+ "</table>\n"
					+ secondHalf1 + "</body></html>";

		} else {
			// Without a description the page holds only the table; no branch added a description
			// header row in this case either.
			finalString = "<?xml version='1.0' encoding='utf-8'?><html><head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,initial-scale=1,user-scalable=no\"><style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }</style></head><body body bgcolor='transparent' "
					+ "style='background-color:transparent' ><table  cellspacing='3' cellpadding='3' >"
					+ firstHalf + "</table></body></html>";

		}
		// Html.fromHtml is used only to log a readable text form; the raw HTML string is what is
		// returned.
		Log.i(ViewController.class.getSimpleName(), "getBookInfo----------------"
				+ Html.fromHtml(finalString));
		return finalString;

	}

	/**
	 * Same branches and row layout as bookInfor, with two differences: the account-backed branch
	 * parses its dates outside any try block, so a bad date ends the whole call with the declared
	 * ParseException, and the description cap depends on downloadMode.
	 */
	public static String getBookInfo(BookItem bookItem,
			Controller mController, int downloadMode) throws ParseException {
		String firstHalf = null;
		if (Utility.isCPBook(bookItem) || Utility.isDropBoxBook(bookItem)) {

			if (bookItem.isPDF()) {

				firstHalf = "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(bookItem.getBookTitle()) + "</td></tr>";
				// The user guide path matches bookInfor: both dates from the subscription start
				// date, and a fixed Pdf type that survives a parse failure.
				if (isUserGuide(bookItem.getBookId())) {

					try {
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Creation Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubStartDate())).toGMTString()
								+ "</td></tr>";
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Modified Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubStartDate())).toGMTString()
								+ "</td></tr>";
					} catch (ParseException e) {
					}
					firstHalf = firstHalf
							+ "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ "Pdf" + "</td></tr>";

				} else {

					if (bookItem.getBookType() == 13
							|| bookItem.getBookType() == 16) {
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ escapeHtml(bookItem.getEntitlementUrl()) + "</td></tr>";
					} else {

						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Drop Box" + "</td></tr>";
					}
					// As in bookInfor, a failure on either date here drops the remaining rows of
					// this block, Type included, without raising anything.
					try {
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Subscription Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubStartDate())) + "</td></tr>";
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Expiry Date</b>"
								+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ (DateUtility.formateDate(bookItem
										.getSubEndDate())) + "</td></tr>";
						firstHalf = firstHalf
								+ "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Pdf" + "</td></tr>";

					} catch (ParseException e) {

					}
				}

				if (bookItem.getDescription() != null
						&& bookItem.getDescription().length() > 0) {
					firstHalf = firstHalf
							+ "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			} else {
				List<AdditionalInfoItem> bIofoItem = mController
						.getAdditionalInfoItemsForBook(bookItem.getBookId());
				if (bIofoItem.size() > 0) {
					String firstHalf2 = "";
					// Rows are ordered as in bookInfor: the first info item, then From and both
					// dates, then the remaining items.
					for (int i = 0; i < bIofoItem.size(); i++) {
						firstHalf2 = firstHalf2
								+ "<tr><td valign='top'><b>"
								+ escapeHtml(bIofoItem.get(i).getKey())
								+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ escapeHtml(bIofoItem.get(i).getValue()) + "</td></tr>";

						if (i == 0) {

							if (bookItem.getBookType() == 13
									|| bookItem.getBookType() == 16) {
								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ "Institution" + "</td></tr>";

							} else {

								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ "Drop Box" + "</td></tr>";
							}
							try {
								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>Subscription Date</b>"
										+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ (DateUtility.formateDate(bookItem
												.getSubStartDate()))
												.toLocaleString()
										+ "</td></tr>";

							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								firstHalf2 = firstHalf2
										+ "<tr><td valign='top'><b>Expiry Date</b>"
										+ "</td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ (DateUtility.formateDate(bookItem
												.getSubEndDate()))
												.toLocaleString() + "</td></tr>";

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					firstHalf = firstHalf2;
				} else {
					String us = "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ escapeHtml(bookItem.getBookTitle()) + "</td></tr>";

					if (bookItem.getBookType() == 13
							|| bookItem.getBookType() == 16) {
						us = us
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Institution" + "</td></tr>";

					} else {

						us = us
								+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ "Drop Box" + "</td></tr>";
					}
					us = us
							+ "<tr><td valign='top'><b>Subscription Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ escapeHtml(bookItem.getSubStartDate()) + "</td></tr>";
					us = us
							+ "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ escapeHtml(bookItem.getSubEndDate()) + "</td></tr>";
					us = us
							+ "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ "ePub" + "</td></tr>";

					firstHalf = us;

				}

				if (bookItem.getDescription() != null
						&& bookItem.getDescription().length() > 0) {
					firstHalf = firstHalf
							+ "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			}

		} else {

			// Only this branch can make getBookInfo throw, because its two date rows are not
			// guarded.
			List<AdditionalInfoItem> bIofoItem = mController
					.getAdditionalInfoItemsForBook(bookItem.getBookId());
			Account account = mController.getAccountByAccountId(bookItem
					.getAccountId());
			String us = "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ escapeHtml(bookItem.getBookTitle()) + "</td></tr>";

			if (account != null) {
				us = us
						+ "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(account.getAccountName()) + "</td></tr>";
			}
			for (AdditionalInfoItem infoItem : bIofoItem) {
				us = us
						+ "<tr><td valign='top'><b>"
						+ escapeHtml(infoItem.getKey())
						+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(infoItem.getValue()) + "</td></tr>";
			}
			if (bookItem.getFileSize() != null
					&& !bookItem.getFileSize().equals(
							"Null value in Server Response")) {
				us = us
						+ "<tr><td valign='top'><b>File Size</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ escapeHtml(bookItem.getFileSize()) + "</td></tr>";
			}
			// A ParseException from formatRetailDate leaves the method here, so the caller gets no
			// page at all, not a page with a missing row.
			us = us
					+ "<tr><td valign='top'><b>Subscription Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ (DateUtility.formatRetailDate(bookItem
							.getSubStartDate())).toGMTString()
					+ "</td></tr>";
			us = us
					+ "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ (DateUtility.formatRetailDate(bookItem
							.getSubEndDate())).toGMTString()
					+ "</td></tr>";

			firstHalf = us;

			if (bookItem.getDescription() != null
					&& bookItem.getDescription().length() > 0) {
				firstHalf = firstHalf
						+ "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
			}
		}

		String secondHalf1 = (String) bookItem.getDescription();
		// downloadMode 2 caps long descriptions at 1250 characters; any other mode falls through
		// to the 2320 cap. Worked case: a 2000-character description becomes 1250 characters plus
		// ... in mode 2 but is kept whole in mode 1, and a 3000-character one becomes 2320 plus
		// ... in mode 1.
		if (bookItem.getDescription() != null
				&& bookItem.getDescription().length() > 1250
				&& downloadMode == 2) {

			secondHalf1 = (String) bookItem.getDescription().subSequence(0,
					1250)
					+ "...";
		} else if (bookItem.getDescription() != null
				&& bookItem.getDescription().length() > 2320) {

			secondHalf1 = (String) bookItem.getDescription().subSequence(0,
					2320)
					+ "...";

		}

		// Page assembly from here on is the same as in bookInfor, so layout changes have to be
		// made in both methods.
		String finalString = "";

		// Wrap the info rows and the description in an HTML page
		if (bookItem.getDescription() != null
				&& bookItem.getDescription().length() > 0) {

			finalString = "<?xml version='1.0' encoding='utf-8'?><html><head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,"
					+ "initial-scale=1,user-scalable=no\">"
					+ "<style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }"
					+ "</style></head><body body bgcolor='transparent' style='background-color:transparent' "
					+ "><table  cellspacing='3' cellpadding='3' >"
					+ firstHalf
					+ "</table>\n"
					+ secondHalf1 + "</body></html>";

		} else {
			finalString = "<?xml version='1.0' encoding='utf-8'?><html><head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,initial-scale=1,user-scalable=no\"><style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }</style></head><body body bgcolor='transparent' "
					+ "style='background-color:transparent' ><table  cellspacing='3' cellpadding='3' >"
					+ firstHalf + "</table></body></html>";

		}
		Log.i(ViewController.class.getSimpleName(), "getBookInfo----------------"
				+ Html.fromHtml(finalString));
		return finalString;

	}

}
