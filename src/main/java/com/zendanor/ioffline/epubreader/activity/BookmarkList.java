/*
 * Activity that shows a book's bookmarks and hands navigation to a static EpubSelectionListener
 * instead of returning a result. onCreate only binds the list view and sets the title. onResume
 * re-reads the book id and builds a fresh BookmarksAdapter each time. It also installs a click
 * handler that packs opfId, the selection range and selection type 3 into a map for onNavigate,
 * then finishes. Deletions go to the same listener, and any configuration change closes the
 * activity.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.adapter.BookmarksAdapter;

import java.util.HashMap;

public class BookmarkList extends AppCompatActivity {

    BookmarksAdapter adapter;
    public ListView mList;
    private String bookid;
    private Button btnEdit;
    private boolean mShowIcon = false;
    private int mEditButtonClicked = -1;


    /**
     * Static, so one listener is shared by every instance; it has to be set through
     * setEpubSelectionListener before taps or deletes can act.
     */
    private static EpubSelectionListener mEpubSelectionListener;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_book_marklist);
        mList = findViewById(R.id.btitle);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with "bookid"; getExtras() returns null when there are
        // none, and this line then throws.
        bookid = extras.getString("bookid");

        setTitle(extras.getString("bookname"));

    }

    /**
     * Find the index of current view relative to visible Items
     *
     * @param curTocPosition Position of current TOC item in ListView
     * @param list           ListView Current visible List
     * @return int Index of current view
     */
    int findCurrentPosition(int curTocPosition, ListView list) {

        int retPosition = -1;
        // Example: curTocPosition 5, first visible position 3 and no header give 5 - (3 - 0) = 2,
        // valid only if at least three rows are on screen; otherwise the result is -1.
        retPosition = curTocPosition - (list.getFirstVisiblePosition() - list.getHeaderViewsCount());

        //If calculated position is in available Views
        //Else
        if (retPosition >= 0 && retPosition < list.getChildCount()) {
            return retPosition;
        } else {
            Log.w("BookmarkActivity", "Unable to get view for desired position, because it's not being displayed on screen.");
            return -1;
        }
    }


    /**
     * callback called when item clicked
     *
     * @param chapterId ChapterID
     * @param PageNo    position in the chapter
     */
    void goTo(String chapterId, String PageNo) {
        // The result carries "chapter_id" and "percentage" back to the caller, and finish()
        // delivers it.
        Intent newIntent = new Intent();

        newIntent.putExtra("chapter_id", chapterId);
        newIntent.putExtra("percentage", PageNo);
        setResult(RESULT_OK, newIntent);
        finish();

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // A new adapter is built on every resume, so bookmarks changed while the activity was
        // paused appear.
        bookid = getIntent().getExtras().getString("bookid");
        System.out.println("book id" + bookid);
        BookmarksAdapter adapter = new BookmarksAdapter(BookmarkList.this, bookid);
        mList.setAdapter(adapter);
        adapter.initializeHeaderFooterView();
        mList.setClickable(true);
        adapter.initializeHeaderFooterView();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The item comes from the list's adapter through getItem(position).
                EpubSelectionItem epubSelectionItem = (EpubSelectionItem) arg0.getAdapter().getItem(position);
                String chapterID = epubSelectionItem.getOpfId();
                String selectionPosition = epubSelectionItem.getSelectionRange();
                int selectionType = 3;


                // The map keys are opfId, selectionPercentage and selectionType, and selectionType
                // is always sent as "3".
                HashMap<String, String> selectionmap = new HashMap<String, String>();
                selectionmap.put("opfId", chapterID);
                selectionmap.put("selectionPercentage", selectionPosition);
                selectionmap.put("selectionType", Integer.toString(selectionType));
                // With no listener set, the tap is ignored and the list stays open.
                if (mEpubSelectionListener != null) {
                    mEpubSelectionListener.onNavigate(selectionmap);
                    // finishFromChild with this activity itself finishes it.
                    finishFromChild(BookmarkList.this);

                }
            }
        });

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (Logger.isDebugLevel()) Log.i("BookmarkActivity", "onPause is called");
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Logger.isDebugLevel()) Log.i("BookmarkActivity", "onStop is called");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public static void setEpubSelectionListener(EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(getClass(), "onConfigurationChanged::");
        super.onConfigurationChanged(newConfig);
        // When the platform delivers this callback, the list closes instead of being rebuilt.
        finish();

    }

    public void onDelete(EpubSelectionItem epubSelectionItem, int pageNumber, String highlightSelectionId) {
        // Forwards straight to the static listener, which must already be set.
        mEpubSelectionListener.onDelete(epubSelectionItem, pageNumber, highlightSelectionId);
    }

}
