/*
 * Opens the PDF whose path arrives in the filepathbsa extra inside a CompleteReaderPDFViewCtrl. An
 * encrypted document is unlocked with the password extra; if the document can't be opened or
 * unlocked, a toast is shown and the screen closes. The book row from database controller 1
 * supplies the title and the fallback page, and its last viewed date is updated. The options menu
 * opens the notebook and bookmark screens with the book id, or dialogs for the outline and a text
 * search; both dialogs jump the view to the chosen page. The view is also published through a
 * static field for other screens.
 */
package com.zendanor.ioffline.main.pdf.activty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.pdf.adapter.SearchResultAdapter;
import com.zendanor.ioffline.main.pdf.adapter.TOCPDFAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldebex.Common.PDFNetException;
import soldebex.PDF.Bookmark;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.TextExtractor;

/**
 * PDF reader: shows the file from the "filepathbsa" extra, unlocked with the "password" extra,
 * at the page from the bookmark extra or the book's last read page; the menu opens the notebook,
 * the bookmark list, the table of contents and the search, whose picks open their page.
 */
public class SoldeBexReaderActivity extends AppCompatActivity {

	/**
	 * Item ids for the four menu entries; onOptionsItemSelected switches on them, so each must
	 * stay distinct.
	 */
	private static final int MENU_NOTEBOOK = 1;
	private static final int MENU_BOOKMARKS = 2;
	private static final int MENU_CONTENTS = 3;
	private static final int MENU_SEARCH = 4;
	/**
	 * The view of the reader shown last; the notebook fragments move its page.
	 */
	private static CompleteReaderPDFViewCtrl sPdfViewCtrl;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	private String bookId;
	private String filePath;

	/**
	 * Null before any reader is created, and again after the reader that set it is destroyed.
	 */
	public static CompleteReaderPDFViewCtrl getInstance() {
		return sPdfViewCtrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPdfViewCtrl = new CompleteReaderPDFViewCtrl(this);
		setContentView(mPdfViewCtrl);
		// Published before the document is loaded; onDestroy clears it only if no newer reader has
		// replaced it.
		sPdfViewCtrl = mPdfViewCtrl;
		// The extra key is the literal text ReaderConstants.BOOK_ID, so senders must use that
		// exact string.
		bookId = getIntent().getStringExtra("ReaderConstants.BOOK_ID");
		filePath = getIntent().getStringExtra("filepathbsa");
		// bookItem is null when no row matches the id; the title, the last-viewed update and the
		// saved page are then skipped below.
		BookItem bookItem = DBControllerFactory.getDBController(1, this).getBookItemFromBooksTable(bookId);
		try {
			PDFDoc doc = new PDFDoc(filePath);
			String password = getIntent().getStringExtra("password");
			// An encrypted document opens only with the password SoldeBexMainActivity checked.
			if (!doc.initSecurityHandler() && (password == null || !doc.initStdSecurityHandler(password))) {
				// The document is closed here because it was never handed to the view, so
				// onDestroy would not reach it.
				doc.close();
				Toast.makeText(this, R.string.password_not_valid_message, Toast.LENGTH_LONG).show();
				finish();
				// Returning after finish keeps the page setup below from running on a view with no
				// document.
				return;
			}
			mPdfViewCtrl.setDoc(doc);
		} catch (PDFNetException e) {
			Toast.makeText(this, R.string.book_cant_open, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// 0 means no page was requested, and a stored last read page then takes over: an extra of
		// 0 with saved page 12 opens 12, while an extra of 5 opens 5 whatever was saved.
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
		menu.add(Menu.NONE, MENU_CONTENTS, Menu.NONE, R.string.txt_contents);
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.txt_search);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NOTEBOOK:
			startActivity(new Intent(this, PDFNotebookActivity.class).putExtra("bookid", bookId));
			return true;
		case MENU_BOOKMARKS:
			// The file path travels under the extra key /sdcard/ as it stands.
			startActivity(new Intent(this, BookmarkActivity.class).putExtra("bookid", bookId)
					.putExtra("/sdcard/", filePath));
			return true;
		case MENU_CONTENTS:
			showContents();
			return true;
		case MENU_SEARCH:
			showSearch();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** The outline's titles, nested entries after their parent; a pick opens the entry's page. */
	private void showContents() {
		// The two lists grow in step, so index i in titles and in pages describes the same outline
		// entry; the click handler relies on this.
		final List<String> titles = new ArrayList<String>();
		final List<Integer> pages = new ArrayList<Integer>();
		try {
			// Any PDFNet failure while walking the outline abandons the dialog and reports that
			// the book can't be opened.
			addBookmarks(mPdfViewCtrl.getDoc().getFirstBookmark(), titles, pages);
		} catch (PDFNetException e) {
			Toast.makeText(this, R.string.book_cant_open, Toast.LENGTH_LONG).show();
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.toc);
		ListView list = (ListView) dialog.findViewById(R.id.toc_list);
		list.setAdapter(new TOCPDFAdapter(this, titles.toArray(new String[0])));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes pages directly because the adapter was built from titles in the
				// same order.
				mPdfViewCtrl.setCurrentPage(pages.get(position));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static void addBookmarks(Bookmark bookmark, List<String> titles, List<Integer> pages)
			throws PDFNetException {
		// Walks siblings with getNext until an invalid bookmark ends the level; an invalid first
		// bookmark adds nothing.
		for (; bookmark.isValid(); bookmark = bookmark.getNext()) {
			titles.add(bookmark.getTitle());
			pages.add(bookmark.getPage().getIndex());
			// Recursing right after the parent gives depth-first order, e.g. A, A.1, A.1.a, A.2,
			// B, with one recursion per nesting level.
			addBookmarks(bookmark.getFirstChild(), titles, pages);
		}
	}

	/** Searches the pages for a word; an empty word is refused as the EPUB search refuses it, a pick opens its page. */
	private void showSearch() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.epub_reader_search);
		final EditText word = (EditText) dialog.findViewById(R.id.search_edit);
		final ListView list = (ListView) dialog.findViewById(R.id.search_list);
		final TextView none = (TextView) dialog.findViewById(R.id.search_result);
		dialog.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The word is trimmed first, so a word of only spaces is refused like an empty
				// one.
				String searchWord = word.getText().toString().trim();
				if (searchWord.equals("")) {
					Toast toast = Toast.makeText(getBaseContext(), getString(R.string.valid_search_term), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					return;
				}
				try {
					SearchResultAdapter adapter = search(searchWord);
					list.setAdapter(adapter);
					// The no-results text shows only when the new adapter has no rows.
					none.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				} catch (PDFNetException e) {
					Toast.makeText(SoldeBexReaderActivity.this, R.string.book_cant_open, Toast.LENGTH_LONG).show();
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchResultAdapter adapter = (SearchResultAdapter) parent.getAdapter();
				// pageNumber holds page numbers as strings filled in by search, so parsing
				// recovers the page for the tapped row.
				adapter.setResultPage(Integer.parseInt(adapter.pageNumber[position]));
				mPdfViewCtrl.setCurrentPage(adapter.getResultPage());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The pages whose text holds the word (in any case), each with its number of hits. */
	private SearchResultAdapter search(String searchWord) throws PDFNetException {
		PDFDoc doc = mPdfViewCtrl.getDoc();
		// Pattern.quote makes the word match literally, so characters such as . or * are not regex
		// operators; the flags make the match ignore case beyond ASCII too.
		Pattern pattern = Pattern.compile(Pattern.quote(searchWord), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		TextExtractor extractor = new TextExtractor();
		List<String> pages = new ArrayList<String>();
		List<String> hits = new ArrayList<String>();
		// Pages are numbered from 1 through getPageCount inclusive.
		for (int page = 1; page <= doc.getPageCount(); page++) {
			extractor.begin(doc.getPage(page));
			int count = 0;
			// Each find resumes after the previous match, so overlapping hits are not counted: aa
			// in aaaa counts 2.
			for (Matcher m = pattern.matcher(extractor.getAsText()); m.find(); ) {
				count++;
			}
			// Pages with no hit are skipped, so pages and hits stay parallel and hold only
			// matching pages.
			if (count > 0) {
				pages.add(Integer.toString(page));
				hits.add(Integer.toString(count));
			}
		}
		// The adapter gets the current page, the page total and the number of matching pages; its
		// rows come from the two arrays assigned below.
		SearchResultAdapter adapter = new SearchResultAdapter(this, mPdfViewCtrl.getCurrentPage(), doc.getPageCount(),
				pages.size());
		adapter.pageNumber = pages.toArray(new String[0]);
		adapter.results = hits.toArray(new String[0]);
		return adapter;
	}

	@Override
	protected void onDestroy() {
		// Closes only a document that was actually set; the failed paths in onCreate never set
		// one.
		if (mPdfViewCtrl.getDoc() != null) {
			mPdfViewCtrl.getDoc().close();
		}
		// A reader created later may already own the static view, so only this reader's own view
		// is cleared.
		if (sPdfViewCtrl == mPdfViewCtrl) {
			sPdfViewCtrl = null;
		}
		super.onDestroy();
	}
}
