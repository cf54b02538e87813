/*
 * Dialog-styled activity that lists a book's bookmarks through BookmarksAdapter. Tapping a
 * bookmark returns its chapter id and selection range to the caller as "chapter_id" and
 * "percentage", then finishes. In edit mode a tap only shows a toast. The Edit button toggles
 * mEditButtonClicked between -1 (normal) and 0 (edit) together with mShowIcon, relabels itself and
 * refreshes the list. That state survives configuration changes through the MyBackup object
 * returned from onRetainNonConfigurationInstance.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.adapter.BookmarksAdapter;

public class BookmarkActivity extends Activity {

    BookmarksAdapter adapter;
    public ListView mList;
    private String bookid;
    private Button btnEdit;
    private boolean mShowIcon = false;
    /**
     * 0 means edit mode; any other value, initially -1, means taps navigate.
     */
    private int mEditButtonClicked = -1;

    private TextView bookmark_head;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView for the dialog style to
        // apply.
        setTheme(R.style.epub_toc_dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        // Transparent window background, content-width and full-height layout, pinned to the top
        // of the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.TOP);
        btnEdit = (Button) findViewById(R.id.edit_bookmarks);
        mList = (ListView) findViewById(android.R.id.list);
        bookmark_head = (TextView) findViewById(R.id.bookmark_textview_head);
        // The bold font is loaded from assets each time the activity is created.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        bookmark_head.setTypeface(custom_font);

        // The launching intent must carry extras with "bookid" and "bookname"; getExtras() returns
        // null when there are none, and this line then throws.
        Bundle extras = getIntent().getExtras();
        bookid = extras.getString("bookid");
        setTitle(extras.getString("bookname"));
        // After a configuration change, the edit mode and icon state are restored from
        // the retained MyBackup; the adapter is bound to this activity's list view.
        MyBackup myBackUp = (MyBackup) getLastNonConfigurationInstance();
        if (myBackUp != null) {
            adapter = new BookmarksAdapter(BookmarkActivity.this, bookid);
            mShowIcon = myBackUp.getShowIcon();
            adapter.setVisibleHolder(myBackUp.getBackupHolder());
            adapter.setList(mList);
            mEditButtonClicked = myBackUp.editButtonClicked;
            // Relabels the button so it matches the restored edit state.
            changeButtonText(mEditButtonClicked);
        } else {
            adapter = new BookmarksAdapter(BookmarkActivity.this, bookid);

        }
        mList.setAdapter(adapter);


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                // Navigation happens only outside edit mode, and position is used as a direct
                // index into adapter.bookmark_list.
                if (mEditButtonClicked != 0) {
                    EpubSelectionItem epubSelectionItem = adapter.bookmark_list.get(position);
                    String chapterID = epubSelectionItem.getOpfId();
                    String selectionRangeId = epubSelectionItem.getSelectionRange();
                    // The selection range travels as the "percentage" extra.
                    goTo(chapterID, selectionRangeId);

                    if (Logger.isDebugLevel()) Log.i("BookmarkActivity", "List Has been clicked");
                } else {
                    Toast.makeText(BookmarkActivity.this, "Please exit from Edit mode", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Gets the bookmark at specified Position, from ListView
     *
     * @param position Position of item, relative to current viewable items
     * @param keepTime whether the leading 8 characters are kept
     * @return String Item text
     */
    String getBookmarkItemText(int position, boolean keepTime) {
        // position is a child index among rows currently on screen, not an adapter position;
        // getChildAt gives null for a row that is not displayed. With keepTime false the first 8
        // characters are dropped, so "ABCDEFGHrest" becomes "rest", and text shorter than 8
        // characters throws.
        String text = null;
        TextView textView = (TextView) mList.getChildAt(position).findViewById(R.id.bookmark_text);
        text = (String) textView.getText();
        if (!keepTime) {
            text = text.substring(8, text.length());
        }
        return text;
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
        // Example: curTocPosition 12, first visible position 10 and 1 header give 12 - (10 - 1) =
        // 3, the fourth visible child if at least four are shown; otherwise the result is -1.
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
        // The caller reads "chapter_id" and "percentage" from the result; finish() right after
        // setResult delivers it and closes the dialog.
        Intent newIntent = new Intent();

        newIntent.putExtra("chapter_id", chapterId);
        newIntent.putExtra("percentage", PageNo);

        setResult(RESULT_OK, newIntent);
        finish();

    }


    /**
     * button click handler for Edit and Delete buttons
     *
     * @param v
     */
    public void onClick(View v) {
        // Toggles between edit mode (0, icons shown) and normal mode (-1, icons hidden), then
        // relabels the button and redraws the rows.
        if (v.getId() == R.id.edit_bookmarks) {
            if (mEditButtonClicked != 0) {

                mEditButtonClicked = 0;
                mShowIcon = true;
            } else {

                mEditButtonClicked = -1;
                mShowIcon = false;
            }
            changeButtonText(mEditButtonClicked);
            refreshList(mShowIcon, mList);
        }

    }

    /**
     * Despite its name the argument is the edit state: 0 shows the Done text on the delete
     * background, and any other value shows the Delete text on the normal background.
     */
    private void changeButtonText(int showIcon) {
        if (showIcon == 0) {
            btnEdit.setText(R.string.btn_txt_done);
            btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
        } else {
            btnEdit.setText(R.string.btn_txt_delete);
            btnEdit.setBackgroundResource(R.drawable.button_bg);
        }
    }

    /*
     * Refresh the ListView
     */
    private void refreshList(boolean showIcon, ListView list) {
        // Drops any holder restored from MyBackup, rebinds the list and asks the adapter to redraw
        // every row.
        adapter.setVisibleHolder(null);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        // These lifecycle logs appear only when debug logging is enabled.
        if (Logger.isDebugLevel()) Log.i("BookmarkActivity", "onResume is called");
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


    /**
     * Called by Android framework onConfiguationChange
     * Used to retain references to  objects
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Captures the icon flag, the adapter's visible holder and the edit state, which onCreate
        // reads back through getLastNonConfigurationInstance.
        super.onRetainNonConfigurationInstance();
        MyBackup myBackUp = new MyBackup();
        myBackUp.createBackup(mShowIcon, adapter.getVisibleHolder(), mEditButtonClicked);
        return myBackUp;
    }


    /**
     * State kept across a configuration change.
     */
    class MyBackup {
        /**
         * The defaults match a fresh activity: icons hidden and normal mode (-1).
         */
        Boolean showIcon = Boolean.FALSE;
        Object backupHolder;
        int editButtonClicked = -1;

        MyBackup() {
        }

        /**
         * Returns itself so that it can be created and filled in one expression; editButtonClicked
         * has no getter and is read directly as a field.
         */
        MyBackup createBackup(boolean showIcon, Object holder, int editButtonClick) {
            this.showIcon = showIcon;
            this.backupHolder = holder;
            this.editButtonClicked = editButtonClick;
            return this;
        }

        public Boolean getShowIcon() {
            return showIcon;
        }

        public Object getBackupHolder() {
            return backupHolder;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
