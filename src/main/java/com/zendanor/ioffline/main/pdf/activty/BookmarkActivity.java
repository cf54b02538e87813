/*
 * Lists the bookmarks of one book, lets the user switch a delete mode on and off, jump to a
 * bookmarked page in the reader, or open a web page for exporting bookmarks. onCreate loads the
 * book and its account through the database controller, hides export for book types 14 and 15, and
 * builds the adapter, restoring edit state from a MyBackup kept across a configuration change. A
 * tap outside delete mode reads the visible row's text, maps cover labels to page 0 and starts
 * SoldeBexReaderActivity with page, book id and path. The edit button flips mEditButtonClicked
 * between 0 and -1, which drives both the button's look and the adapter's delete icons.
 */
package com.zendanor.ioffline.main.pdf.activty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.pdf.adapter.BookmarksPDFAdapter;

public class BookmarkActivity extends Activity implements
        android.view.View.OnClickListener {
    public ListView mList;
    /**
     * Whether the adapter shows delete icons; it is set together with mEditButtonClicked so the
     * two always describe the same mode.
     */
    private boolean mShowIcon = false;
    /**
     * 0 means delete mode is on, and any other value (-1 at start) means off; row taps are ignored
     * while it is 0.
     */
    private int mEditButtonClicked = -1;
    private Button btnEdit;
    private TextView bookmark_textview_head;
    private String bookid;
    BookmarksPDFAdapter adapter;
    private String Filepath;
    private Button exportButton;
    private BookItem mBookItem;
    private Controller mController;
    private Account account;

    /**
     * Appended to the portal URL or the server URL to build the export address.
     */
    private static final String EXPORT_BOOKMARK = "/mysettings/mybookmarks";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmarks);
        getWindow()
                .setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        getWindow().setGravity(Gravity.TOP);
        btnEdit = (Button) findViewById(R.id.edit_bookmarks);
        bookmark_textview_head = (TextView) findViewById(R.id.bookmark_textview_head);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        bookmark_textview_head.setTypeface(font);
        mList = (ListView) findViewById(android.R.id.list);

        // The launching intent must carry extras with a "bookid" entry, since extras is used
        // without a null check and the book lookup below depends on it.
        Bundle extras = getIntent().getExtras();
        bookid = extras.getString("bookid");
        Filepath = extras.getString("/sdcard/");
        exportButton = (Button) findViewById(R.id.export_bookmarks);

        mController = DBControllerFactory.getDBController(1, this);
        mBookItem = mController.getBookItemFromBooksTable(bookid);
        // The account is fetched by the book's account id; only the type 12 export path reads it.
        account = mController.getAccountByAccountId(mBookItem.getAccountId());

        exportButton.setOnClickListener(this);

        // Types 14 and 15 offer no export, so the button is removed from the layout.
        if (mBookItem.getBookType().intValue() == 14 || mBookItem.getBookType().intValue() == 15) {
            exportButton.setVisibility(View.GONE);
        }

        // Non-null only when this instance replaces one that returned a MyBackup from
        // onRetainNonConfigurationInstance, for example after a rotation, so delete mode, icons
        // and the adapter's visible holder carry over.
        MyBackup data = (MyBackup) getLastNonConfigurationInstance();
        if (data != null) {
            mShowIcon = data.getShowIcon();
            adapter = new BookmarksPDFAdapter(this, mShowIcon, bookid);
            adapter.setVisibleHolder(data.getBackupHolder());
            adapter.setList(mList);
            mEditButtonClicked = data.editButtonClicked;
            changeButtonText(mEditButtonClicked);
        } else {
            adapter = new BookmarksPDFAdapter(this,bookid);
        }
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mEditButtonClicked != 0) {
                    // The list position is turned into an on-screen child index because
                    // getBookmarkItemText reads child views, not adapter data.
                    int currentPosition = findCurrentPosition(position, mList);
                    String a = getBookmarkItemText(currentPosition, false);
                    System.out.println("Tron: bookmarkItem="+a);
                    // Cover rows map to page 0; any other remaining text must be a plain integer
                    // or parseInt throws NumberFormatException.
                    if(a.equalsIgnoreCase("Cover ")){
                        a = "0";
                    }else if(a.equalsIgnoreCase("Page Cover ")){
                        a = "0";
                    }
                    goTo(Integer.parseInt(a));

                    if (Logger.isDebugLevel()) {
                        Log.i("BookmarkActivity", "List Has been clicked");
                    }

                }
            }
        });

        Utility.setBrightness(BookmarkActivity.this, getIntent());

    }

    /**
     * Reads the label from the visible row view, so position must be a child index; with fullText
     * false the first 5 characters go, e.g. "Page 12" becomes "12".
     */
    String getBookmarkItemText(int position, boolean fullText) {
        TextView tv = (TextView) mList.getChildAt(position).findViewById(
                R.id.bookmark_text);
        String bookmarkItem = (String) tv.getText();
        if (!fullText) {
            // Strip off prefix i.e. Page1,
            // Page2 etc.
            bookmarkItem = bookmarkItem.substring(5, bookmarkItem.length());
        }
        return bookmarkItem;
    }

    int findCurrentPosition(int position, ListView list) {
        // Example: position 7, first visible position 5, no headers gives offset 2, the third
        // child on screen; a row scrolled out of view yields -1.
        int offset = position - (list.getFirstVisiblePosition() - list.getHeaderViewsCount());

        if (0 <= offset && offset < list.getChildCount()) {
            return offset;

        }
        /* View not being displayed on screen */
        else {
            Log.w(
                    "BookmarkActivity",
                    "Unable to get view for desired position, because it's not being displayed on screen.");

        }
        return -1;
    }

    void goTo(int page) {
        System.out.println("Tron : bookmarks pageno="+page);
        // Opens the reader at the chosen page; the extra keys must match what the reader reads,
        // and Filepath is passed through unchanged.
        Intent intent = new Intent(BookmarkActivity.this,
                SoldeBexReaderActivity.class);

        intent.putExtra("com.zendanor.bowker.android.reader.pageno", page);
        System.out.println("");
        intent.putExtra("ReaderConstants.BOOK_ID", bookid);
        intent.putExtra("filepathbsa", Filepath);
        startActivity(intent);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Toggles delete mode: off to on sets 0 and shows icons, on to off sets -1 and hides
            // them, then updates the button and redraws the list.
            case R.id.edit_bookmarks:
                if (mEditButtonClicked != 0) {
                    mEditButtonClicked = 0;
                    mShowIcon = true;
                } else {
                    mEditButtonClicked = -1;
                    mShowIcon = false;
                }
                changeButtonText(mEditButtonClicked);
                refreshList(mShowIcon, mList);
                break;
            case R.id.export_bookmarks:
                String myBookmarksUrl = null;
                if (mBookItem.getBookType().intValue() == 12) {
                    myBookmarksUrl = account.getPortalUrl() + EXPORT_BOOKMARK;
                } else if (mBookItem.getBookType().intValue() == 11 || mBookItem.getBookType().intValue() == 16) {
                    myBookmarksUrl = "http://" + mBookItem.getServerUrl() + EXPORT_BOOKMARK;
                }
                if (null == myBookmarksUrl) {
                    Toast.makeText(this, "Oops! URL not found", Toast.LENGTH_LONG).show();
                } else {
                    Uri uri = Uri.parse(myBookmarksUrl);
                    Intent openAnnotationActivityIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(openAnnotationActivityIntent);
                }
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name; 0 shows the done text and delete
     * background, anything else the delete text and normal background.
     */
    private void changeButtonText(int mEditButtonClicked) {
        if (mEditButtonClicked == 0) {
            btnEdit.setText(R.string.btn_txt_done);
            btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
        } else {
            btnEdit.setText(R.string.btn_txt_delete);
            btnEdit.setBackgroundResource(R.drawable.button_bg);
        }
    }

    private void refreshList(boolean showIcon, ListView mList) {
        adapter.setImgDelete(showIcon);
        // Clearing the visible holder before notifyDataSetChanged makes the adapter redraw rows
        // with the new icon setting instead of restored state.
        adapter.setVisibleHolder(null);
        adapter.setList(mList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (Logger.isDebugLevel()) {
            Log.i("BookmarkActivity", "onResume is called");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (Logger.isDebugLevel()) {
            Log.i("BookmarkActivity", "onPause is called");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Logger.isDebugLevel()) {
            Log.i("BookmarkActivity", "onStop is called");
        }
        super.onStop();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The returned MyBackup reaches the next instance through getLastNonConfigurationInstance
        // in onCreate.
        super.onRetainNonConfigurationInstance();
        MyBackup data = new MyBackup();
        data.createBackup(mShowIcon, adapter.getVisibleHolder(),
                mEditButtonClicked);
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds delete-mode flag, adapter holder and edit value between the old and new activity
     * instance; createBackup returns this so it can be filled and returned in one step.
     */
    class MyBackup {
        Boolean showIcon = false;
        Object backupHolder;
        int editButtonClicked = -1;

        MyBackup createBackup(boolean val, Object holder, int editButtonClicked) {
            this.showIcon = val;
            this.backupHolder = holder;
            this.editButtonClicked = editButtonClicked;
            return this;
        }

        public Boolean getShowIcon() {
            return showIcon;
        }

        public Object getBackupHolder() {
            return backupHolder;
        }
    }
}
