/*
 * Shows the saved notes of the book whose id arrives in the "bookid" argument, in a list backed by
 * a NotesAdapter held in a static field. Because the adapter is static, NotebookActivity's search
 * and refresh calls can reach the list without a fragment reference. Tapping a note builds a
 * navigation map, hands it to the shared selection listener, logs an analytics event and closes
 * the notebook. For some book types an export button starts a sync and opens a notes web page
 * built from the account or server address.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Intent;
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
import com.zendanor.ioffline.epubreader.adapter.NotesAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;

import java.util.HashMap;

/**
 * Fragment for showing user added notes.
 */
public class NotesFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced on each onCreateView; the static search and refresh methods act on the most recent
     * one.
     */
    private static NotesAdapter notesAdapter;
    private static EpubSelectionListener mEpubSelectionListener;
    private Controller mController;
    private BookItem mBookItem;
    private Button mExportButton;
    private Account account;
    /**
     * Path appended to the portal or server address to build the notes export page URL.
     */
    private static final String APPEND_EXPORT_NOTES_STRING = "/mysettings/epubnotes";

    private static TabHeaderFooterView mHeaderFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_notelist, container, false);

        mHeaderFooterView = new TabHeaderFooterView(rootView);
        ListView notesList = (ListView) rootView.findViewById(R.id.notes_list);
        // The book must exist in the books table, because its type is read straight away with no
        // null check.
        String bookId = getArguments().getString("bookid");

        mController = DBControllerFactory.getDBController(0, getActivity());
        mBookItem = mController.getBookItemFromBooksTable(bookId);

        mExportButton = (Button) rootView.findViewById(R.id.export_notes_highlights);
        mExportButton.setOnClickListener(this);
        // Export is only offered for book types 16 and 12
        if(mBookItem.getBookType().intValue() != 16 && mBookItem.getBookType().intValue() != 12){
            mExportButton.setVisibility(View.GONE);
        }else {
            mExportButton.setVisibility(View.VISIBLE);
            // The account is loaded only when the button is shown; onClick uses it only for type
            // 12, which is one of the shown types.
            account = mController.getAccountByAccountId(mBookItem.getAccountId());
        }
        notesAdapter = new NotesAdapter(getActivity(), bookId);
        notesList.setAdapter(notesAdapter);
        notesList.setClickable(true);
        notesAdapter.initializeHeaderFooterView();
        notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EpubSelectionItem selectionItem = (EpubSelectionItem) adapterView
                        .getAdapter().getItem(position);

                // Keys the reader's navigation expects: the note's opf id, its page tag under
                // "classId", and its selection range under "selectionText", with selection type
                // "2".
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("opfId",
                        selectionItem.getOpfId());
                hashMap.put("classId",
                        selectionItem.getPageTag());
                hashMap.put("selectionText",
                        selectionItem.getSelectionRange());
                hashMap.put("selectionType", Integer.toString(2));

                // With no listener set, no navigation happens and no event is logged, but the
                // activity still finishes.
                if (mEpubSelectionListener != null) {
                    mEpubSelectionListener.onNavigate(hashMap);
                    new NotebookActivity().NoteBookActivityEvents("noteListItemClick","notes",selectionItem.getSelectionNotes());
                }
                getActivity().finish();
            }

        });
        return rootView;
    }

    public static void setEpubSelectionListener(
            EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
    }


    public static TabHeaderFooterView getHeaderFooterView() {
        return mHeaderFooterView;
    }

    /**
     * Ignores a null key and does nothing if no list has been created yet, so it is safe to call
     * before this page has been shown.
     */
    public static void searchNotes(String key) {
        if(key!=null){
            if(notesAdapter!=null){
                notesAdapter.searchNotes(key);
            }
        }
    }

    public static void refreshNoteList(){
        notesAdapter.refreshNoteList();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.export_notes_highlights){
            // Types 12, 11 and 16 trigger an offline-services sync with the value 20 before the
            // export page is opened.
            if(mBookItem.getBookType().intValue() == 12 ||
                    mBookItem.getBookType().intValue() == 11 ||
                    mBookItem.getBookType().intValue() == 16){

                BookstoreClient.getInstance(getActivity()).syncOfflineServices(mBookItem, 20);
            }
            String exportUrl = null;
            if(mBookItem.getBookType().intValue() == 12){
                exportUrl = account.getPortalUrl() + APPEND_EXPORT_NOTES_STRING;
            }else if(mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16){
                exportUrl = "http://"+mBookItem.getServerUrl() +APPEND_EXPORT_NOTES_STRING;
            }
            // Only a string that matches Android's web URL pattern is opened in a viewer; anything
            // else shows an "Invalid URL" toast.
            if (Patterns.WEB_URL.matcher(exportUrl).matches()) {
                Uri webpage = Uri.parse(exportUrl);
                Intent myIntent = new Intent(Intent.ACTION_VIEW,webpage);
                getActivity().startActivity(myIntent);
            }else{
                Toast.makeText(getContext(),"Invalid URL",Toast.LENGTH_LONG).show();
            }
        }
    }
}
