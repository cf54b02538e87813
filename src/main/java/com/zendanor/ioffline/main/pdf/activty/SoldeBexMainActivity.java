/*
 * Opens a downloaded book in the PDF reader and syncs its notes and bookmarks in the background.
 * onCreate reads the file path, book id and iv/key extras from the intent, loads the book and its
 * account through the DB controller, and initializes PDFNet. Once both storage permissions are
 * granted, a syncNotesandBookmarks task starts. Its onPreExecute calls openbook on the UI thread.
 * openbook either forwards the file to SoldeBexReaderActivity at once or first checks a password
 * through onFileSelected and checkDifferentFileType. Password dialog callbacks re-enter
 * onFileSelected and share mPasswordAttemptCounter across attempts.
 */
package com.zendanor.ioffline.main.pdf.activty;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.PermissionUtil;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.BookstoreException;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.security.NetworkUtil;
import com.soldebex.pdfnet.util.AnalyticsHandler;
import com.soldebex.pdfnet.util.MiscUtils;
import com.soldebex.pdfnet.viewer.FilePickerCallbacks;
import com.soldebex.pdfnet.viewer.PasswordDialogFragment;

import java.io.File;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.PDFNet;

public class SoldeBexMainActivity extends FragmentActivity implements
		PasswordDialogFragment.PasswordDialogFragmentListener, FilePickerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = SoldeBexMainActivity.class
			.getSimpleName();
	/**
	 * Request code sent with the storage permission request; onRequestPermissionsResult handles
	 * only this code.
	 */
	private static final int REQUEST_STORAGE_ACCESS = 1;
	/**
	 * Both permissions are requested together, and onResume starts the sync only when both are
	 * granted.
	 */
	private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final int REQ_RESULT_DATA = 0;
	/**
	 * With a limit of 3, the dialog appears on failures one to three (counter 1, 2, 3). On the
	 * fourth failure the counter is already 3, so it resets to 0 and an error alert is shown
	 * instead.
	 */
	private static final int MAX_PASSWORD_ATTEMPTS = 3;
	private int mPasswordAttemptCounter = 0;
	/**
	 * Holds the decrypted and trimmed key of a retail book, used as the PDF password.
	 */
	String m_password = "";
	Context context = null;
	/**
	 * Taken from the intent and passed unchanged to every SoldeBexReaderActivity launch;
	 * key_string is also the password for CP books.
	 */
	String iv_string,key_string;
	/**
	 * Account that owns the book; the online note and bookmark syncs need it.
	 */
	Account syncedAccount;
	private String filePath;
	private String bookid;
	private BookItem mBookItem;
	private Controller mController;
	private ServiceClient mServiceClient;
	/**
	 * Null means no task is running; onResume and onRequestPermissionsResult create one only while
	 * it is null.
	 */
	private syncNotesandBookmarks syncAnnotations;
	private ProgressBar progressBar;
	private TextView mProgressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_ui);
		context = this;
		progressBar=(ProgressBar)findViewById(R.id.reader_toc_progresss1);
		mProgressText=(TextView)findViewById(R.id.bookOpenProgress);
		// File(String) throws NullPointerException for a null path, so the intent must carry the
		// "filepathbsa" extra.
		filePath = getIntent().getStringExtra("filepathbsa");
		bookid = getIntent().getStringExtra("ReaderConstants.BOOK_ID");
		mController = DBControllerFactory.getDBController(
				1, this);
		mServiceClient = BookstoreClient.getInstance(this);
		// The book must be loaded before the read count update and the account lookup below, which
		// both use it.
		mBookItem=mController.getBookItemFromBooksTable(bookid);
		mServiceClient.updateBookReadCount(mBookItem);
		iv_string = getIntent().getStringExtra("iv_string");
		key_string = getIntent().getStringExtra("key_string");
		syncedAccount=mController.getAccountByAccountId(mBookItem.getAccountId());

		Log.d(TAG, "account name="+syncedAccount.getAccountName());
		Log.d(TAG, "account id="+syncedAccount.getAccountId());
		Log.d(TAG, "key_string present="+(key_string != null));
		System.out.println("issue : filePath = "+ filePath+" bookid  = "+ bookid+" iv_string = "+ iv_string+" key_string present = "+ (key_string != null));
		file = new File(filePath);

		try {
			// Must run before checkDifferentFileType creates a PDFDoc. A failure is only printed,
			// so later opens go ahead and surface as PDFNetException there.
			PDFNet.initialize(this, R.raw.pdfnet,
					"YOUR_PDFNET_LICENSE_KEY");
		} catch (PDFNetException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SoldeBexMainActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// Both branches do the same thing: start a single task on the thread pool unless one
			// already exists.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (syncAnnotations == null) {
					syncAnnotations = new syncNotesandBookmarks();
					syncAnnotations.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			} else {
				if (syncAnnotations == null) {
					syncAnnotations = new syncNotesandBookmarks();
					syncAnnotations.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			}

		}
		else
		{
			// The user's answer arrives in onRequestPermissionsResult, which starts the sync or
			// returns to the shelf.
			requestStoragePermissions();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Close AnalyticsHandler's session.
		AnalyticsHandler.getInstance().closeSession(this);
	}
	
	/**
	 * Retail books with a stored key are opened after decrypting that key. CP books use the
	 * key_string extra as the password. Every other book, and any retail book without a key, is
	 * passed to SoldeBexReaderActivity with no password check.
	 */
	public void openbook(BookItem mBookItem,File file) {
		if (Utility.isRetailUserBook(mBookItem)) 
		{
			System.out.println("issue : retail : mBookItem.getEncKey() present = "+ (mBookItem.getEncKey() != null));
			if (mBookItem.getEncKey() != null) 
			{
				m_password = mBookItem.getEncKey();
				// The stored key is decrypted first; a null result is passed to onFileSelected as
				// a null password.
				m_password = DecryptionTool
						.decryptRetailUserString(m_password);
				System.out.println("issue : retail : m_password present = "+ (m_password != null));
				if (m_password != null) {
					m_password = m_password.trim();
				}
				
				onFileSelected(file, m_password);
			}
			else
			{
				// A retail book without a key is forwarded with a plain file URI and no password
				// extra.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file),
						this, SoldeBexReaderActivity.class);
				i.putExtra("ReaderConstants.BOOK_ID", bookid);
				i.putExtra("filepathbsa", filePath);
				i.putExtra("iv_string", iv_string);
				i.putExtra("key_string", key_string);
				System.out.println("issue : neither :");
				startActivity(i);
				finish();
			}
		} 
		else if (Utility.isCPBook(mBookItem)) 
		{
			System.out.println("issue : isCPBook : key_string present = "+ (key_string != null));
			// A CP book uses the key_string intent extra directly as its PDF password.
			onFileSelected(file, key_string);
		} 
		else 
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file),
					this, SoldeBexReaderActivity.class);
			i.putExtra("ReaderConstants.BOOK_ID", bookid);
			i.putExtra("filepathbsa", filePath);
			i.putExtra("iv_string", iv_string);
			i.putExtra("key_string", key_string);
			System.out.println("issue : neither :");
			startActivity(i);
			finish();
		}
	}
	@Override
	public void onFileSelected(File file, String password) {

		// Called from openbook and again from onPasswordDialogPositiveClick with the password the
		// user typed. A null file falls to the "no longer exists" alert below.
		if (file != null) {
			if (file.getAbsolutePath() == null) {
				file = new File(file.getPath());
			}
		} else {
			file = null;
		}

		if (file != null && file.exists()) {
			// A false result means a password dialog or error alert is already showing, so nothing
			// more is done here.
			CheckDifferentFileTypeResult typeCheckResult = checkDifferentFileType(
					file, password);
			if (typeCheckResult.getOpenDocument()) {

                // The viewer is given a FileProvider URI for the file checked above.
				Uri pdfneturi = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".fileprovider",file);
				Intent i = new Intent(Intent.ACTION_VIEW, pdfneturi, this,
						SoldeBexReaderActivity.class);
				// The read grant lets SoldeBexReaderActivity open the content URI returned by
				// FileProvider.
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The reader receives the password that passed the check so it can decrypt the
				// document again.
				i.putExtra("password", password);
				i.putExtra("ReaderConstants.BOOK_ID", bookid);
				i.putExtra("filepathbsa", filePath);
				i.putExtra("iv_string", iv_string);
				i.putExtra("key_string", key_string);
				startActivity(i);
				finish();
			}
		} else {
			String message = "Error opening file";
			message += ": This file no longer exists.";
			// The alert's OK button finishes this activity.
			showAlertDialog(this, message, "Error Opening File");
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cancel(true) interrupts the background thread. AsyncTask then calls onCancelled instead
		// of onPostExecute, so the sync end does not call finish().
		if (syncAnnotations != null) {
			syncAnnotations.cancel(true);
		}
		syncAnnotations = null;
	}
	@Override
	protected void onPause() {


		// The task is dropped on every pause. The next onResume creates a new one, which runs
		// openbook and the sync again.
		if (syncAnnotations != null) {
			syncAnnotations.cancel(true);
		}
		syncAnnotations = null;
		super.onPause();
	}

	// checks if file exists, needs password, or document doesn't open
	// before opening a file
	public CheckDifferentFileTypeResult checkDifferentFileType(File file,
			String password) {
		PDFDoc tempDoc = null;
		boolean openDocument = false;
		try {
			tempDoc = new PDFDoc(file.getAbsolutePath());

			// The document stays locked while its security is checked; the finally block always
			// unlocks and closes it.
			tempDoc.lock();
			openDocument = true;
			// The supplied password is tried only when the default security handler cannot open
			// the document.
			if (!tempDoc.initSecurityHandler()) 
			{
				// Check if saved password works.
				if (!tempDoc.initStdSecurityHandler(password)) 
				{
					System.out.println("issue : tempDoc.initSecurityHandler() : password rejected");

					// Open a password dialog
					if (mPasswordAttemptCounter >= MAX_PASSWORD_ATTEMPTS) 
					{
						mPasswordAttemptCounter = 0;
						MiscUtils.showAlertDialog(this,
								R.string.password_not_valid_message,
								R.string.error);
					} 
					else 
					{

						mPasswordAttemptCounter++;
						FragmentManager fm = getSupportFragmentManager();

						// The dialog keeps the file so onPasswordDialogPositiveClick can hand it
						// back to onFileSelected.
						PasswordDialogFragment dialog = PasswordDialogFragment
								.newInstance(file,
										2);
						if (mPasswordAttemptCounter == 1) 
						{
							dialog.setMessage(R.string.dialog_password_message);
						} 
						else 
						{
							dialog.setMessage(R.string.dialog_password_incorrect_message);
						}
						dialog.show(fm, "password_dialog");
					}
					// The document is not opened now; it reopens only when the user submits a new
					// password.
					openDocument = false;
				} 
				else 
				{
					// If we got here, then the document has been decrypted
					// using the saved password.
					mPasswordAttemptCounter = 0;
				}
			}
		} catch (PDFNetException e) {
			// Any PDFNetException, including one thrown while constructing the PDFDoc, is reported
			// as a damaged file, and OK finishes the activity.
			openDocument = false;
			showAlertDialog(
					this,
					"This PDF has been damaged. Reader tried to repair it but could not, so it cannot be opened. Kindly download the book again",
					"Error Opening File");
		} finally {
			try {
				if (tempDoc != null) {
					tempDoc.unlock();
					tempDoc.close();
				}
			} catch (Exception ex) {
				// A failure while releasing the document also stops it from being opened.
				openDocument = false;
			}
		}
		// The password is returned exactly as it was passed in.
		return new CheckDifferentFileTypeResult(openDocument, password);
	}

	/*
	 * Simplest way to display String message in pop-up window
	 */
	public void showAlertDialog(Context context, String message, String title) {
		// The dialog is cancelable, so back or an outside tap dismisses it without finishing. Only
		// the OK button ends the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) 
					{
						finish();
						dialog.cancel();
					}
				});
		// An empty title leaves the dialog without a title.
		if (title.length() > 0)
			builder.setTitle(title);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPasswordDialogPositiveClick(PasswordDialogFragment dialog) {
		// Re-runs the full open check with the typed password; the attempt counter carries over
		// from earlier failures.
		String mPassword = dialog.getPassword();
		
		onFileSelected(dialog.getFile(), mPassword);
	}

	@Override
	public void onPasswordDialogNegativeClick(PasswordDialogFragment dialog) {
		// reset password counter
		mPasswordAttemptCounter = 0;
	}

	@Override
	public void onPasswordDialogDismiss(boolean passwordAccepted) {
		if (!passwordAccepted) {
			mPasswordAttemptCounter = 0;
		}
	}

	//Need to ask for permission at runtime
	private void requestStoragePermissions() {
		// Both branches make the same request; no rationale is shown to the user.
		if (ActivityCompat.shouldShowRequestPermissionRationale(SoldeBexMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(SoldeBexMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			ActivityCompat
					.requestPermissions(SoldeBexMainActivity.this,
							PERMISSIONS_STORAGE,
							REQUEST_STORAGE_ACCESS);


		} else {
			ActivityCompat.requestPermissions(SoldeBexMainActivity.this, PERMISSIONS_STORAGE,
					REQUEST_STORAGE_ACCESS);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_STORAGE_ACCESS) {
			boolean permissionsGranted = PermissionUtil.verifyPermissions(grantResults);

			// API 15 skips the permission check.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				permissionsGranted = true;
			}

			if (!permissionsGranted) {
				// The local broadcast uses the package name as its action, targets IoffLineShelf,
				// and carries a "RuntimePermission" extra.
				Intent intent3 = new Intent(getPackageName());
				intent3.setClassName(SoldeBexMainActivity.this, IoffLineShelf.class.getSimpleName());
				intent3.putExtra("RuntimePermission", "Display Message");
				LocalBroadcastManager.getInstance(SoldeBexMainActivity.this).sendBroadcast(intent3);
				Log.e("storage_permissions","onRequestPermissionsResult else block in pdftronmainactivity");
				// After a denial the user returns to the shelf, and this activity finishes through
				// startActivityWithOptions.
				startActivityWithOptions(new Intent(SoldeBexMainActivity.this, IoffLineShelf.class));
			} else {
				// Same start logic as onResume: one task at a time on the thread pool.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					if (syncAnnotations == null) {
						syncAnnotations = new syncNotesandBookmarks();
						syncAnnotations.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				} else {
					if (syncAnnotations == null) {
						syncAnnotations = new syncNotesandBookmarks();
						syncAnnotations.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				}
			}
		}
	}

	public interface MainActivityListener {

		public void onPreLaunchViewer();

		public void onDataChanged();
	}
	
	private void startActivityWithOptions(Intent intent) {
		// Above API 16 the slide animation is passed as an ActivityOptions bundle; older versions
		// use overridePendingTransition. Either way this activity then finishes.
		if (Build.VERSION.SDK_INT > 16) {
			Bundle bndlanimation = ActivityOptions.makeCustomAnimation(SoldeBexMainActivity.this,
					R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
			startActivity(intent, bndlanimation);
		} else {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		finish();
	}

	/**
	 * Built in onCreate from filePath and read by the task's onPreExecute when it opens the book.
	 */
	File file;
	/**
	 * onPreExecute runs on the UI thread before doInBackground. It hides the progress views and
	 * opens the book, so opening and syncing happen together.
	 */
	public class syncNotesandBookmarks extends AsyncTask<String, String, Exception> {

		private ProgressBar dialog=new ProgressBar(getApplicationContext());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			openbook(mBookItem,file);
		}
		@Override
		protected Exception doInBackground(String... params) {
			Log.d("PDFSync", "ReaderActivity : onstop()");
			try {
				// Syncs only with a connection, in this order: online notes, offline notes, online
				// bookmarks, offline bookmarks. A BookstoreException skips the remaining calls and
				// is only printed.
				if (NetworkUtil.checkConnectionFromService(getApplicationContext())) {
					mServiceClient.syncOnlineNotesPDF(syncedAccount,mBookItem);
					mServiceClient.syncOfflineNotesPDF(mBookItem);
					mServiceClient.syncOnlineBookMarksPDF(syncedAccount,mBookItem);
					mServiceClient.syncOfflineBookMarksPDF(mBookItem);
				}
			} catch (BookstoreException e) {
				e.printStackTrace();
			}
			// Two 500 ms sleeps hold the task about one second before onPostExecute runs. The task
			// always returns null.
			for (int i = 0; i != 2; i++)
			{
				try {
					Thread.sleep(500);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}
		@Override

		protected void onPostExecute(Exception e) {

			// The activity finishes when the sync ends, unless the password dialog is showing.
			// onFileSelected may already have called finish(), and a second call does no harm.
			if (getSupportFragmentManager().findFragmentByTag("password_dialog") == null) {
				finish();
			}
		}
		@Override

		protected void onCancelled(Exception e) {

			super.onCancelled(e);
		}
	}
	/**
	 * Pairs the open decision with the password that was checked; onFileSelected reads only the
	 * decision.
	 */
	private class CheckDifferentFileTypeResult {
		private boolean openDocument;
		private String password;

		public CheckDifferentFileTypeResult(boolean openDocument, String password) {
			this.openDocument = openDocument;
			this.password = password;
		}

		public boolean getOpenDocument() {
			return openDocument;
		}

		public String getPassword() {
			return password;
		}
	}

}
