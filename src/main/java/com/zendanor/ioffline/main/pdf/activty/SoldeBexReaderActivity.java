package com.zendanor.ioffline.main.pdf.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.sdk.BookstoreClient;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;

/**
 * PDF reader: shows the file from the "filepathbsa" extra, unlocked with the "password" extra,
 * at the page from the bookmark extra or the book's last read page; the menu opens the notebook
 * and the bookmark list.
 */
public class SoldeBexReaderActivity extends AppCompatActivity {

	private static final int MENU_NOTEBOOK = 1;
	private static final int MENU_BOOKMARKS = 2;
	/**
	 * The view of the reader shown last; the notebook fragments move its page.
	 */
	private static CompleteReaderPDFViewCtrl sPdfViewCtrl;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	private String bookId;
	private String filePath;

	public static CompleteReaderPDFViewCtrl getInstance() {
		return sPdfViewCtrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPdfViewCtrl = new CompleteReaderPDFViewCtrl(this);
		setContentView(mPdfViewCtrl);
		sPdfViewCtrl = mPdfViewCtrl;
		bookId = getIntent().getStringExtra("ReaderConstants.BOOK_ID");
		filePath = getIntent().getStringExtra("filepathbsa");
		BookItem bookItem = DBControllerFactory.getDBController(1, this).getBookItemFromBooksTable(bookId);
		try {
			PDFDoc doc = new PDFDoc(filePath);
			String password = getIntent().getStringExtra("password");
			// An encrypted document opens only with the password SoldeBexMainActivity checked.
			if (!doc.initSecurityHandler() && (password == null || !doc.initStdSecurityHandler(password))) {
				doc.close();
				Toast.makeText(this, R.string.password_not_valid_message, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			mPdfViewCtrl.setDoc(doc);
		} catch (PDFNetException e) {
			Toast.makeText(this, R.string.book_cant_open, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		int page = getIntent().getIntExtra("com.zendanor.bowker.android.reader.pageno", 0);
		if (bookItem != null) {
			setTitle(bookItem.getBookTitle().replace("sd@", "").replace(".pdf", ""));
			BookstoreClient.getInstance(this).updateBookLastViewedDate(bookItem);
			if (page == 0 && bookItem.getLastReadPage() != null) {
				page = bookItem.getLastReadPage().intValue();
			}
		}
		mPdfViewCtrl.setCurrentPage(page);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_NOTEBOOK, Menu.NONE, "Notebook");
		menu.add(Menu.NONE, MENU_BOOKMARKS, Menu.NONE, R.string.txt_bookmarks);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NOTEBOOK:
			startActivity(new Intent(this, PDFNotebookActivity.class).putExtra("bookid", bookId));
			return true;
		case MENU_BOOKMARKS:
			startActivity(new Intent(this, BookmarkActivity.class).putExtra("bookid", bookId)
					.putExtra("/sdcard/", filePath));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		if (mPdfViewCtrl.getDoc() != null) {
			mPdfViewCtrl.getDoc().close();
		}
		if (sPdfViewCtrl == mPdfViewCtrl) {
			sPdfViewCtrl = null;
		}
		super.onDestroy();
	}
}
