/*
 * Runs the presentations drawer inside the EPUBReader activity: it binds the drawer's list, search
 * field and create button, loads the user's presentations from the database controller and shows
 * them through a PresentationsListAdapter. The constructor binds views and loads the list first,
 * then starts an AsyncTask whose background step does nothing, so the adapter is only built later
 * in onPostExecute on the UI thread. Creating a presentation runs from the button to a confirm
 * dialog, a case-insensitive name check against publisherList, a save through the service client
 * and database controller, and a list reload. Book types 13 and 16 key every query on the book's
 * own user and institution-plus-user IDs, while other types use the account's decrypted user ID
 * and getAccountIdForBook. mPopupAdapter is assigned only in setPublisherListAdapter, so
 * refreshDataSetForPusblisherList needs that to have run first.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PresentationsListDrawer implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	

	private static final String TAG = PresentationsListDrawer.class.getSimpleName();

	private EPUBReader mContext;
	private DrawerLayout mDrawerContainer;

	/**
	 * Presentations as last loaded; every load method replaces it, and the duplicate-name check
	 * reads it.
	 */
	private List<PresentationItem> publisherList;

	private ListView mPublisherListView;
	private PresentationsListAdapter mPopupAdapter;

	private Button mAddPresentationButton;

	private EditText retail_search;

	private TextView mAddPresentation;

	public static final String PPT_ID = "pptId";

	public static final String PPT_NAME = "pptName";

	private ServiceClient client;

	private Controller mDBController;

	private Security mSecurity;

	/**
	 * Holds only tasks started by syncRetailList; the task the constructor starts is not kept
	 * here.
	 */
	private SyncPresentationsList sync;

	private BookItem mBookItem;
	
	public PresentationsListDrawer(EPUBReader pbReader,
			DrawerLayout mainDrawerContainer, BookItem book) {
		this.mContext = pbReader;
		this.mDrawerContainer = mainDrawerContainer;
		mBookItem = book;
		client = BookstoreClient.getInstance(mContext);		
		mSecurity = SecurityProvider.getSecurityModule(mContext, 0);
		mDBController = DBControllerFactory.getDBController(2, mContext);
		// Views must be bound before the task starts, because its onPostExecute sets the adapter
		// on mPublisherListView.
		setPublisherListView();
		new SyncPresentationsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	public void setPublisherListView() {
		mPublisherListView = (ListView) mContext.findViewById(R.id.ppt_nav_list);
		mAddPresentation = (TextView) mContext.findViewById(R.id.presen_textView);
		mAddPresentationButton = (Button) mContext.findViewById(R.id.cre_ppt_button);
		retail_search = (EditText) mContext.findViewById(R.id.presentations_list_edittext);
		mPublisherListView.setVerticalFadingEdgeEnabled(true);

		// Hides the keyboard for the search field, then asks implicitly for it to show, and gives
		// the field focus.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(retail_search.getWindowToken(), 0);
		imm.showSoftInput(retail_search, InputMethodManager.SHOW_IMPLICIT);
		retail_search.requestFocus();
		retail_search.setOnFocusChangeListener(this);
		retail_search.addTextChangedListener(this);

		
		// The else branch needs a matching account, since it reads the account's user ID; for
		// types 13 and 16 the account is looked up but not read here.
		Account account = mDBController.getAccountByAccountId(mBookItem.getAccountId());
		String accountId = getAccountIdForBook(account, mBookItem);

		// The second key is a string join, so institution ID "12" and user ID "34" give "1234".
		if (mBookItem.getBookType() == 13|| mBookItem.getBookType() == 16) {
			publisherList = mDBController.getAllPresentations(true, mBookItem.getUserId(),
					mBookItem.getInstitutionID()+mBookItem.getUserId());
		} else {
			publisherList = mDBController.getAllPresentations(true, mSecurity.decryptUserId(account.getUserId()),
					accountId);
		}
		
		mAddPresentationButton.setOnClickListener(this);
		mAddPresentation.setOnClickListener(this);

	}

	/**
	 * Reloads the list and builds a new adapter each time, replacing any earlier one, rather than
	 * refreshing the existing adapter.
	 */
	public void setPublisherListAdapter() {
		Account account = mDBController.getAccountByAccountId(mBookItem.getAccountId());
		String accountId = getAccountIdForBook(account, mBookItem);
		if (mBookItem.getBookType() == 13 || mBookItem.getBookType() == 16) {
			publisherList = mDBController.getAllPresentations(true, mBookItem.getUserId(),
					mBookItem.getInstitutionID()+mBookItem.getUserId());
		} else {
			publisherList = mDBController.getAllPresentations(true, mSecurity.decryptUserId(account.getUserId()),
					accountId);
		}
		mPopupAdapter = new PresentationsListAdapter(mContext, publisherList, mDBController,
				"fonts/OpenSans-Regular.ttf", mDrawerContainer, mBookItem);
		mPublisherListView.setAdapter(mPopupAdapter);

	}

	/**
	 * Returns true only when the field exists and holds no text; a null field or any text, even
	 * spaces, gives false.
	 */
	public boolean isSearchTextVisible() {

		if (retail_search != null) {
			if (retail_search.getEditableText().toString().equals(""))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Refreshes the existing adapter in place with a fresh list.
	 */
	public void refreshDataSetForPusblisherList() {
		Account account = mDBController.getAccountByAccountId(mBookItem.getAccountId());
		String accountId = getAccountIdForBook(account, mBookItem);

		if (mBookItem.getBookType() == 13 || mBookItem.getBookType() == 16) {
			publisherList = mDBController.getAllPresentations(true, mBookItem.getUserId(),
					mBookItem.getInstitutionID()+mBookItem.getUserId());
		} else {
			publisherList = mDBController.getAllPresentations(true, mSecurity.decryptUserId(account.getUserId()),
					accountId);
		}
		mPopupAdapter.refreshAdapter(publisherList);

	}

	public void syncRetailList() {
		// Starts a task only when none is kept or the kept one has finished, so repeated calls
		// while one runs start nothing.
		if (sync == null || sync.getStatus() == AsyncTask.Status.FINISHED) {
			sync = new SyncPresentationsList();
			sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}

	/**
	 * The background step returns null without work; the task exists to run
	 * setPublisherListAdapter on the UI thread once it completes.
	 */
	private class SyncPresentationsList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(String syncFlag) {		
			
			setPublisherListAdapter();
			mPopupAdapter.notifyDataSetChanged();	
			
		}

	}

	@Override
	public void onClick(View v) {
		// Only the sync and create-button IDs have cases; the presen_textView this class also
		// listens to falls through with no action.
		switch (v.getId()) {

		case R.id.retail_list_sync:
			syncRetailList();
			break;
		case R.id.cre_ppt_button:
			// Closes the end-side drawer before the confirm dialog appears.
			if (mDrawerContainer != null && mDrawerContainer.isDrawerOpen(Gravity.END)) {
				mDrawerContainer.closeDrawer(Gravity.END);
			}
			AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
			adb.setTitle("Add Presentation");
			adb.setMessage("Do you want to add this Presentation ? ");
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Stored in the field before the check, because checkDuplicatePPTName compares
					// against createPpt rather than a parameter; "  Deck " becomes "Deck".
					createPpt = retail_search.getText().toString().trim();
					if (createPpt.length() <= 0) {
						Toast.makeText(mContext, "Please enter data to create a presentation",
								Toast.LENGTH_LONG).show();
					} else if (createPpt.length() > 0) {
						// Compares against the list as last loaded, ignoring case; the list is
						// reloaded after each addition and when the drawer opens.
						if (!checkDuplicatePPTName(publisherList)) {
							Toast.makeText(mContext, "New presentation created", Toast.LENGTH_LONG).show();
							addPresenationtoDB(createPpt);
							// Reloading after the save makes the new item visible and lets the
							// next duplicate check see it.
							setPublisherListAdapter();
							retail_search.getEditableText().clear();
						} else {
							Toast.makeText(mContext, "Presentation Exists, Create New Presentation",Toast.LENGTH_LONG).show();
							// The search text is cleared on both outcomes, so a rejected name must
							// be typed again.
							retail_search.getEditableText().clear();
						}
					}
				}
			});

			adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog ad = adb.create();
			ad.show();

			break;

		}

	}

	protected void addPresenationtoDB(String createPpt2) {
		// The int cast keeps only the low 32 bits of the millisecond clock, so the ID string can
		// be negative.
		int pptid = (int) System.currentTimeMillis();
		String presentationId = "" + pptid;
		String currentdate = getCurrentDateTime();
		addPresenationData(currentdate, presentationId, createPpt2);
	}

	/**
	 * Builds a local item with server ID 0, one image and matching created and updated times,
	 * sends it to the client, then links it to the same user and account key the list queries use.
	 */
	private void addPresenationData(String currentdate, String presentationId, String presenationName) {
		PresentationItem presentationItem = new PresentationItem();
		presentationItem.setPresentationId(presentationId);
		presentationItem.setPresentationName(presenationName);
		presentationItem.setNoOfImages(1);
		presentationItem.setServerId(0);
		presentationItem.setLastUpdated(currentdate);
		presentationItem.setCreatedDate(currentdate);
		presentationItem.setLocal(true);
		client.addPresenation(presentationItem);
		Account account = mDBController.getAccountByAccountId(mBookItem.getAccountId());
		String accountId = getAccountIdForBook(account, mBookItem);
		if (mBookItem.getBookType() == 13|| mBookItem.getBookType() == 16) {
			mDBController.queryPresentationAccount(presentationId, mBookItem.getUserId(),
					mBookItem.getInstitutionID()+ mBookItem.getUserId(), 1, "");
		} else {
			mDBController.queryPresentationAccount(presentationId, mSecurity.decryptUserId(account.getUserId()),
					accountId, 1, "");
		}

	}

	/**
	 * Type 11 with institution "A" and user "9" returns "A9"; any other type except 13 and 16
	 * needs a non-null account.
	 */
	private String getAccountIdForBook(Account mAccount, BookItem mBookData) {
		// Types 11, 13 and 16 use institution plus user ID; for 13 and 16 the callers query by
		// institution plus user themselves, so no account is needed.
		if (mBookData != null && (mBookData.getBookType() == 11|| mBookData.getBookType() == 13|| mBookData.getBookType() == 16)) {// For Institutional
			return mBookData.getInstitutionID() + mBookData.getUserId();
		} else {// For Trade and Single User Profile accounts.
			return mAccount.getAccountId();
		}

	}

	/**
	 * Returns the current time as "yyyy-MM-dd HH:mm:ss" in GMT from sdfDate, in the default
	 * locale.
	 */
	private String getCurrentDateTime() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date now = new Date();

		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));

		TimeZone tz = TimeZone.getTimeZone("UTC");

		Calendar.getInstance(tz);

		final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		dateFormatGmt.setTimeZone(tz);

		return sdfDate.format(now);

	}

	/**
	 * Scans the whole list and returns true if any name equals createPpt ignoring case, so "deck"
	 * matches "Deck"; a null or empty list gives false.
	 */
	protected boolean checkDuplicatePPTName(List<PresentationItem> book) {
		boolean isDuplicate = false;
		for (int i = 0; book != null && i < book.size(); i++) {
			if (book.get(i).getPresentationName().equalsIgnoreCase(createPpt)) {
				isDuplicate = true;
			}
		}

		return isDuplicate;
	}

	/**
	 * Trimmed name last read from the search field in the dialog's OK handler.
	 */
	private String createPpt;

	/**
	 * Hides the keyboard once the search field loses focus.
	 */
	@Override public void onFocusChange(View view, boolean flag) {
		if (!flag) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(retail_search.getWindowToken(), 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
