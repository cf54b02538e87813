/*
 * Shows a book's highlights inside a notebook tab and sends a tapped highlight back to the reader.
 * The adapter, header/footer view and listener live in static fields, so the static
 * searchHighlights and refreshHighlightList act on the adapter from the latest onCreateView and
 * are valid only after it has run. A tap builds the same navigation map as HighlightActivity,
 * notifies the listener, logs a notebook event and finishes the host activity. The export button,
 * hidden on creation, builds an export address from the book type and opens it in a browser.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.adapter.HighlightAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;

import java.util.HashMap;

public class HighlightsFragment extends Fragment implements View.OnClickListener {
	private static HighlightAdapter highlightAdapter;
	private static TabHeaderFooterView mHeaderFooterView;
	private static EpubSelectionListener mEpubSelectionListener;
	private Button mExportButton;
	private static final String APPEND_EXPORT_HIGHLIGHT_STRING = "/mysettings/epubhighlights";
	private BookItem mBookItem;
	public static boolean isfromToc;
	private Controller mController;
	private Account account;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_hilitelist, container, false);
		mHeaderFooterView = new TabHeaderFooterView(view);
		ListView highlightListView = (ListView) view.findViewById(R.id.hlist);
		final Bundle arguments = getArguments();

		// The fragment's arguments must hold a "bookid"; the same id loads the BookItem used for
		// export and feeds the adapter.
		String bookId = arguments.getString("bookid");
		mController =  DBControllerFactory.getDBController(0, getActivity());
		mBookItem = mController.getBookItemFromBooksTable(bookId);
		
		mExportButton = (Button) view.findViewById(R.id.export_notes_highlights);
		mExportButton.setOnClickListener(this);
		// Hidden on creation, so onClick's export path runs only once the button is made visible.
		mExportButton.setVisibility(View.GONE);
		
		highlightAdapter = new HighlightAdapter(getActivity(), bookId);
		highlightAdapter.initializeHeaderFooterView();
		highlightListView.setAdapter(highlightAdapter);
		highlightListView.setClickable(true);
		
		highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpubSelectionItem item = (EpubSelectionItem) parent.getAdapter().getItem(position);
				HashMap<String, String> itemClicked = new HashMap<String, String>();
				itemClicked.put("opfId", item.getOpfId());
				itemClicked.put("classId", item.getPageTag());
				itemClicked.put("selectionText", item.getSelectionRange());
				itemClicked.put("selectionType", Integer.toString(1));
				System.out.println("Highlights fragment : mEpubSelectionListener : "+ mEpubSelectionListener);
				Log.d("", "");
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(itemClicked);
					// Navigation and the notebook event happen only when a listener is set.
					NotebookActivity.NoteBookActivityEvents("highlightListItemClick", "highlights", item.getSelectionDisplayText());
				}
				// Unlike HighlightActivity, the host activity is finished even when no listener is
				// registered.
				getActivity().finish();
			}
		});

		return view;
	}

	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		mEpubSelectionListener = listener;
	}

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	/**
	 * Fails if called before any onCreateView has created the static adapter.
	 */
	public static void searchHighlights(String query) {
		highlightAdapter.searchHighlights(query);
	}

	public static void refreshHighlightList() {
		highlightAdapter.refreshHighlightList();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.export_notes_highlights) {
		// Book types 12, 11 and 16 first trigger syncOfflineServices with code 22 before the
		// export address is built.
		if (mBookItem.getBookType() == 12 || mBookItem.getBookType() == 11 || mBookItem.getBookType() == 16) {
			BookstoreClient.getInstance(getActivity()).syncOfflineServices(mBookItem, 22);
		} 
		String mExportUrl = null;
			if (mBookItem.getBookType() == 12) {
				mExportUrl = account.getPortalUrl() + APPEND_EXPORT_HIGHLIGHT_STRING;
			} else if (mBookItem.getBookType() == 11 || mBookItem.getBookType() == 16) {
				mExportUrl = "https://" + mBookItem.getServerUrl() + APPEND_EXPORT_HIGHLIGHT_STRING;
			}
			// Patterns.WEB_URL must match the whole string before an ACTION_VIEW intent opens it.
			if (mExportUrl != null && Patterns.WEB_URL.matcher(mExportUrl).matches()) {
				Uri uri = Uri.parse(mExportUrl);
				Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
				getActivity().startActivity(browseIntent);
			} else {
				Toast.makeText(this.getContext(), "Invalid URL", Toast.LENGTH_LONG).show();
			}
		}
	}

}
