/*
 * Shows one book's bookmarks in a list and, for some book types, an export button that opens a
 * bookmarks page in the browser. onCreateView reads the "bookid" argument and loads the book row
 * through the DB controller. The book type decides whether the export button shows, and the
 * account is loaded only in that same case. Tapping a list item builds a string payload, passes it
 * to the static selection listener and closes the hosting activity. The listener and the
 * header/footer view are static, so every instance shares them and the last view inflated wins.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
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
import com.zendanor.ioffline.epubreader.adapter.BookmarksAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;

import java.util.HashMap;

public class BookmarksFragment extends Fragment implements View.OnClickListener  {

    /**
     * Set through setEpubSelectionListener before any tap; while it is null, a tap only closes the
     * activity.
     */
    private static EpubSelectionListener mEpubSelectionListener;
    private Controller mController;
    private  BookItem mBookItem;
    /**
     * Loaded only when the book type is 12 or 16, and read in onClick only for type 12.
     */
    private Account account;
    private Button mExportButton;
    private static final String APPEND_EXPORT_BOOKMARKS_STRING="/mysettings/epubbookmarks";
    /**
     * Replaced each time onCreateView runs; onResume and getHeaderFooterView read whichever value
     * was stored last.
     */
    private static TabHeaderFooterView mHeaderFooterView;

    public BookmarksFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_book_marklist, container, false);

       mHeaderFooterView=new TabHeaderFooterView(view);

        ListView mListView = (ListView) view.findViewById(R.id.btitle);

        Bundle arguments = getArguments();
        // The fragment must be created with an arguments Bundle that holds "bookid"; a null Bundle
        // would throw on this call.
        String bookId = arguments.getString("bookid");
        mController = DBControllerFactory.getDBController(0, getActivity());
        mBookItem = mController.getBookItemFromBooksTable(bookId);
        mExportButton = view.findViewById(R.id.export_notes_highlights);
        mExportButton.setOnClickListener(this);
        // Book types 12 and 16 get the export button, and only these load the account that onClick
        // later reads.
        if (mBookItem.getBookType().intValue() == 12 || mBookItem.getBookType().intValue() == 16) {
            mExportButton.setVisibility(View.VISIBLE);
            account = mController.getAccountByAccountId(mBookItem.getAccountId());
        } else {
            mExportButton.setVisibility(View.GONE);
        }
        BookmarksAdapter adapter = new BookmarksAdapter(getActivity(), bookId);
        mListView.setAdapter(adapter);
        adapter.initializeHeaderFooterView();
        mListView.setClickable(true);
        adapter.initializeHeaderFooterView();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long arg3) {
                // The adapter's items are EpubSelectionItem objects, so the cast follows from what
                // BookmarksAdapter holds.
                EpubSelectionItem item = (EpubSelectionItem) adapterView.getAdapter().getItem(position);

                // All values are strings: selectionType is always "3", and classId is the
                // selection id in decimal, so id 42 becomes "42".
                HashMap<String, String> payload = new HashMap<String, String>();
                payload.put("opfId", item.getOpfId());
                payload.put("selectionPercentage", item.getSelectionRange());
                payload.put("selectionType", Integer.toString(3));
                payload.put("classId", Integer.toString(item.getSelectionId()));
                // The analytics event is only logged when a listener took the payload, but the
                // activity finishes either way.
                if (mEpubSelectionListener != null) {
                    mEpubSelectionListener.onNavigate(payload);
                    NotebookActivity.NoteBookActivityEvents("bookmarkListItemClick", "createdDate", NotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate()));
                }
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
    // Relies on onCreateView having stored mHeaderFooterView first, which the fragment lifecycle
    // guarantees before onResume.
    mHeaderFooterView.BookmarkCheck(true);
        super.onResume();
    }

    public static void setEpubSelectionListener(EpubSelectionListener mlistener) {
        mEpubSelectionListener = mlistener;
    }
    public static TabHeaderFooterView getHeaderFooterView(){
        return mHeaderFooterView;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()== R.id.export_notes_highlights){
            // Types 12, 11 and 16 start an offline-services sync with argument 20 before the
            // export page is opened.
            if(mBookItem.getBookType().intValue() == 12 ||
                    mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
                BookstoreClient.getInstance(getActivity()).syncOfflineServices(mBookItem, 20);
            }

            String mUrl =null;

            if (mBookItem.getBookType().intValue() == 12) {

                mUrl = account.getPortalUrl() + APPEND_EXPORT_BOOKMARKS_STRING;
            } else if(mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16){

                mUrl = 	"http://" + mBookItem.getServerUrl() + APPEND_EXPORT_BOOKMARKS_STRING;
            }


            // The URL opens in an ACTION_VIEW intent only when it matches Patterns.WEB_URL;
            // otherwise the user sees an "Invalid URL" toast.
            if (Patterns.WEB_URL.matcher(mUrl).matches()) {
                Uri webpage = Uri.parse(mUrl);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
                getActivity().startActivity(browserIntent);
            } else {
                Toast.makeText(getContext(), "Invalid URL", Toast.LENGTH_LONG).show();
            }

        }
    }

/**
 * Returns true when the package manager finds an activity that can handle ACTION_VIEW for the
 * parsed URI.
 */
public  boolean isUriAvailable(Context context, String uri){
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    PackageManager manager = context.getPackageManager();
    return manager.resolveActivity(intent, 0) != null;

    }
}
