/*
 * Controls a grid of the account's books on the add-to-shelf screen, where each book can be marked
 * for the current shelf. It loads the books, builds a parallel list of selection flags from the
 * books already in a shelf, and serves rows through getCount, getItem and getView. Taps on a cover
 * toggle that book's flag, remove its shelf mapping when it is deselected, and update the
 * selected-book counter. Sync callbacks, reload requests and the fast sync and logout actions
 * update the account's sync status or start background tasks. The book list, the selection list
 * and the childStatus array are all indexed by row position, so every reload rebuilds all three
 * together.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.main.activity.FullDescriptionActivity;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.adapters.RetailListViewAdapter;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.security.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RetailViewController.
 */
public class RetailViewController extends ViewController implements
        FileSyncListener {

    /** The cover ad. */
    CoverAd coverAd;

    /** The init. */
    public static final int INIT = 0;

    /** The update category. */
    public static final int UPDATE_CATEGORY = 3;

    /** The update shelf. */
    public static final int UPDATE_SHELF = 4;

    /** The update sort shelf. */
    public static final int UPDATE_SORT_SHELF = 5;

    /** The Constant TAG. */
    private static final String TAG = RetailViewController.class.getSimpleName();

    /** The m dialog. */
    private ProgressDialog mDialog;

    /** The m fast async task. */
    private FastSyncAsyncTask mFastAsyncTask;

    /**
     * Holds the last logout task so doLogout can refuse to start a second one while it is still
     * running.
     */
    private LogoutAsyncTask mLogoutAsyncTask;

    /** The m retail load task. */
    AsyncTask<Integer, Integer, Boolean> mRetailLoadTask;

    /**
     * Running count of books toggled on through cover taps on this screen; it drives the "N
     * book(s) selected" label and is never reset by a reload.
     */
    private int book_selected_count = 0;

    /**
     * Instantiates a new retail view controller.
     *
     * @param context the context
     * @param client the client
     */
    public RetailViewController(IoffLineAddShelf context, ServiceClient client) {
        // The activity is kept as the inherited context, so this controller can reach its intent,
        // adapter, label view and updatecategories method.
        super(context, client);
    }

    /**
     * Loads the account's books and their selection state.
     */
    @Override
    public void init() {

        // Every step runs inside runOnUiThread. When init is already called from the UI thread, as
        // in onSyncProgress, Android runs the block at once instead of posting it, so the reload
        // finishes before the caller continues.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBookItem = mController.getBookItemsByAccount(mAccount);
                selected_books = new ArrayList<BookSelection>();
                Log.i("init", "Calling init in RetailView");
                // A null result from the controller is treated as zero books rather than an empty
                // selection pass.
                if (mBookItem != null) {
                    createBookSelectionList();
                    mTotalBookCount = mBookItem.size();
                    totalbooks = mTotalBookCount;
                    Log.i("init",
                            "Calling init in RetailView if loop items size="
                                    + mBookItem.size());
                } else {
                    mTotalBookCount = 0;
                    totalbooks = mTotalBookCount;
                }

                // Sized to the book count so expandOrCollapseView can index it by row position. A
                // zero-length array is used when there are no books.
                childStatus = new int[mTotalBookCount];
            }
        });
    }

    /**
     * Creates the book selection list.
     */
    private void createBookSelectionList() {
        Log.i(TAG, "createBookSelectionList------------- : ");
        // The sort order comes from the launching intent's "sort_type" extra and defaults to 0. It
        // picks which shelf query marks books as already added.
        int sortType = context.getIntent().getIntExtra("sort_type", 0);

        List<BookItem> books = mController.getBookItemsByAccountInShelf(
                mAccount, sortType);
        // Rebuilt from scratch, so element x always matches mBookItem element x unless two
        // selections compare equal and the duplicate is skipped.
        selected_books = new ArrayList<BookSelection>();
        for (int x = 0; x < mBookItem.size(); x++) {
            BookItem item = mBookItem.get(x);
            BookSelection selection = null;
            // Membership uses BookItem equality. A book found in the shelf query starts as
            // selected, and every other book starts unselected.
            if (books != null && books.contains(item)) {
                selection = new BookSelection(item.getBookId(), true);
            } else {
                selection = new BookSelection(item.getBookId(), false);
            }
            // A selection that already equals one in the list is not added, which would leave the
            // two lists offset from that index onward.
            if (selected_books != null && !selected_books.contains(selection)) {
                selected_books.add(selection);
            }
        }
    }

    /**
     * Gets the count.
     *
     * @return the count
     */
    public int getCount() {
        // Reports the count stored by the last reload, not a live size of mBookItem, so clearAll
        // does not change it.
        return mTotalBookCount;
    }

    /**
     * Gets the item.
     *
     * @param position the position
     * @return the item
     */
    public Object getItem(int position) {
        return mBookItem.get(position);
    }

    /**
     * Gets the item id.
     *
     * @param position the position
     * @return the item id
     */
    public long getItemId(int position) {
        // Rows have no stable ids; the position itself is returned.
        return position;
    }

    /**
     * Gets the view.
     *
     * @param position the position
     * @param convertView the convert view
     * @param parent the parent
     * @return the view
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View row_view = convertView;

        // The display metrics are filled here but not read anywhere else in getView.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = context.getWindowManager();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        Holder viewHolder;

        // Standard view-holder reuse: a new row is inflated and its child views are looked up
        // once, then stored as the row's tag and read back when Android recycles the row.
        if (row_view == null) {
            LayoutInflater inflator = LayoutInflater.from(context);
            row_view = inflator.inflate(R.layout.addshelf_book_item, null);

            // configure view holder
            viewHolder = new Holder();
            viewHolder.coverAd = (CoverAd) row_view
                    .findViewById(R.id.addshelf_item_booktemplate);
            viewHolder.selectionView = (ImageView) row_view
                    .findViewById(R.id.addshelf_item_select);
            viewHolder.bookTitle = (TextView) row_view
                    .findViewById(R.id.book_title_text);
            viewHolder.more = (ImageView) row_view.findViewById(R.id.more_options);
            // set view holder for future use
            row_view.setTag(viewHolder);
        } else {
            // reuse view holder
            viewHolder = (Holder) row_view.getTag();
        }
        // Any failure while binding, such as an index past the end of either list, is logged and
        // the row is returned unbound instead of crashing the list.
        try {
            BookItem item = mBookItem.get(position);
            String title = item.getBookTitle();
            String bookTitle = title.replace("sd@", "").replace(".epub", "");
            viewHolder.bookTitle.setText(bookTitle);
            String description = item.getDescription();

            // The checkbox image is set only when a selection exists for this position.
            if (position < selected_books.size()) {

                setCheckBoxSelection(selected_books.get(position),
                        viewHolder.selectionView);

            }

            // The accessibility text tells the user what a double tap will do. A selected book
            // offers removal, and an unselected one offers adding.
            if (selected_books.get(position).getSelection()) {
                viewHolder.coverAd.setContentDescription(bookTitle+" "+ context.getResources()
                        .getString(R.string.txt_double_tap_remove_shelf));
            }else{
                viewHolder.coverAd.setContentDescription(bookTitle+" "+context.getResources()
                        .getString(R.string.txt_double_tap_add_shelf));
            }
            // The book id is stored under the cover's own view id, and the thumbnail loader reads
            // it back from that tag on the next statement.
            viewHolder.coverAd.setTag(R.id.addshelf_item_booktemplate, item
                    .getBookId());
            // The position is stored under a second tag key so the cover keeps its row index
            // alongside the book id.
            viewHolder.coverAd.setTag(R.id.thumbnailImage, position);
            viewHolder.coverAd.setClickable(true);
            // The TextView passed last is created just for this call and is never added to the
            // layout.
            ThumbnailManager.getThumbnailImage(context,
                    (String) viewHolder.coverAd
                            .getTag(R.id.addshelf_item_booktemplate),
                    viewHolder.coverAd, new TextView(context));

            // A new listener is attached on every bind, so a recycled cover always carries its
            // current position and title. Taps go to the title-and-position constructor's path in
            // ClickActionListener.onClick.
            viewHolder.coverAd.setOnClickListener(new ClickActionListener(
                    bookTitle, position, viewHolder.selectionView));

            setAlphaStatus(viewHolder.coverAd);

            // Only wires the "more" button; the menu is built when that button is tapped, not
            // here.
            showPopup(viewHolder.more, item, bookTitle, description);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :" + e.getMessage());

        }
        return row_view;
    }

    /**
     * Show popup.
     *
     * @param button the button
     * @param item the book item
     * @param titleName the title name
     * @param bookDesc the book description
     */
    private void showPopup(View button, final BookItem item,
                           final String titleName, final String bookDesc) {

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "onClick ");
                // The popup is anchored to the tapped view and inflated fresh on each tap.
                PopupMenu popup = new PopupMenu(context, v);
                popup.getMenuInflater().inflate(R.menu.retail_grid_popup,
                        popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Log.i(TAG, "Inside onMenuItemClick ");
                        int itemId = menuItem.getItemId();
                        switch (itemId) {
                            // The details item opens a dialog built from the captured item, title
                            // and description, and returns true to mark the menu click as handled.
                            case R.id.details: {
                                FullDescriptionActivity.FullDescriptionDialog des = new FullDescriptionActivity.FullDescriptionDialog(
                                        context, item, titleName, bookDesc,
                                        null, null);
                                des.show();

                                // For the listed account id, the sd@ title prefix and the two book
                                // types, the subscription start and end dates are only logged
                                // here.
                                if (item.getAccountId().equalsIgnoreCase("-37")
                                        || item.getBookTitle().startsWith("sd@")
                                        || item.getBookType() == 13
                                        || item.getBookType() == 16) {
                                    Log.i(TAG, "onMenuItemClick --add------------" + item.getSubStartDate() + " " + item.getSubEndDate());
                                }
                                return true;
                            }

                            default:
                                Log.i(TAG, "onMenuItemClick --default ");

                        }

                        // Menu items other than details fall through to here and are reported as
                        // unhandled.
                        return false;
                    }
                });

                popup.show();
            }
        });
    }

    /**
     * Checks if is book available in shelf.
     *
     * @param bookId the book id
     * @param shelfId the shelf id
     * @return true, if is book available in shelf
     */
    public boolean isBookAvailableInShelf(String bookId, int shelfId) {
        // Fetches the shelf's full book list and scans it linearly for a matching id, so each call
        // is one database query plus O(n). A null result counts as not in the shelf.
        List<BookItem> items = mController.getBookItemsInShelf(shelfId);
        if (items != null) {
            for (BookItem item : items) {
                if (bookId.equals(item.getBookId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * De select books.
     *
     * @param selection the selection
     */
    public void deSelectBooks(BookSelection selection) {

        // The two branches together simply invert the flag: true becomes false and false becomes
        // true.
        if (selection.getSelection()) {
            selection.setSelection(false);
        } else {
            if (!selection.getSelection()) {
                selection.setSelection(true);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#notifyChangeByShelf(int, int, java.lang.String)
     */
    @Override
    public void notifyChangeByShelf(int sortType, int shelfId, String searchText) {

        // Asks for rows 0 through the current table row count, which in effect requests every
        // matching book for this account, shelf, sort and search.
        mBookItem = mController.getBookItemsByAccount(mAccount, 0,
                mController.getBooksTableRowCount(), sortType, shelfId, searchText);
        // With no results, the count drops to zero and the adapter is refreshed so the grid
        // empties. No load task runs, and mBookItem keeps the null or empty result.
        if (mBookItem == null || mBookItem.size() == 0) {
            mTotalBookCount = 0;
            getAddShelfAdapter().notifyDataSetChanged();
            Toast.makeText(context, "No result Found ", Toast.LENGTH_SHORT).show();
            return;
        }
        // Otherwise the reload finishes in RetailBooksLoadTask with the UPDATE_SHELF code, and the
        // task is kept for the finished check in the other notifyChangeByShelf.
        mRetailLoadTask = new RetailBooksLoadTask(context, this, null, -1,
                shelfId, searchText).execute(UPDATE_SHELF);

    }

    /**
     * Notify change by shelf.
     *
     * @param searchText the search text
     * @param shelfId the shelf id
     */
    public void notifyChangeByShelf(String searchText, int shelfId) {
        // Starts a reload only if an earlier task exists and has finished. When no task has ever
        // run, or one is still running, the request is dropped.
        if (mRetailLoadTask != null
                && mRetailLoadTask.getStatus() == AsyncTask.Status.FINISHED)
            mRetailLoadTask = new RetailBooksLoadTask(context, this,
                    searchText, -1, shelfId, null)
                    .execute(UPDATE_SORT_SHELF);
    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.FileSyncListener#onStartSync()
     */
    @Override
    public void onStartSync() {
        Account account = getAccount();
        if (account != null) {
            // Status 3 is written to the database so doLogout, which reads the stored value, also
            // sees the sync as running.
            account.setSyncStatus(3);
            mController.updateAccountsTable(account);
        }
        // The in-memory flag is set after the database update; doLogout checks both.
        isSyncStarted = true;
    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.FileSyncListener#onFileSyncComplete(int)
     */
    @Override
    public void onFileSyncComplete(int progress) {

    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.FileSyncListener#onFinishSync()
     */
    @Override
    public void onFinishSync() {
        Account account = getAccount();

        if (account != null) {
            // Status 1 replaces the running status of 3 in the database once sync ends.
            account.setSyncStatus(1);
            mController.updateAccountsTable(account);
        }
        // Category refresh errors are only printed, so the flag below is always cleared even if
        // the activity's update fails.
        try{
            Log.e("categories", "Categories Updating ");
            context.updatecategories();
        }catch(Exception e){
            e.printStackTrace();
        }
        isSyncStarted = false;

    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#setSelectedBooksInShelf(java.util.List)
     */
    @Override
    public void setSelectedBooksInShelf(List<BookSelection> books) {

    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#getSelectedBooks()
     */
    @Override
    public List<BookSelection> getSelectedBooks() {
        Log.i(TAG, "getSelectedBooks------------ : ");

        // Returns null rather than an empty list when there is nothing to report.
        if (selected_books == null || selected_books.size() == 0)
            return null;
        for (BookSelection selection : selected_books) {
            // Copies each selected entry into the separate selectedBooks list, skipping entries it
            // already holds, so repeated calls do not duplicate them.
            if (selection.getSelection() && !selectedBooks.contains(selection)) {
                selectedBooks.add(selection);
                Log.i(TAG, "getSelectedBooks------------ : " + selection.getBookId());
            }
        }
        // The full selected_books list is returned, with both selected and unselected entries;
        // callers must check each flag themselves.
        return selected_books;

    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#getSelectedShelf()
     */
    @Override
    public String getSelectedShelf() {
        // Plain accessor for the shelf name stored by setSelectedShelf.
        return selectedShelf;
    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#setSelectedShelf(java.lang.String)
     */
    @Override
    public void setSelectedShelf(String shelfName) {
        selectedShelf = shelfName;
    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.FileSyncListener#onSyncProgress(com.zendanor.ioffline.db.model.Account, int)
     */
    @Override
    public void onSyncProgress(Account account, final int progress) {

        // Each progress callback reloads all books and selections and then refreshes the
        // activity's adapter. The work runs on the UI thread, so the callback's thread never
        // touches the views.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
                context.mAddShelfAdapter.notifyDataSetChanged();
            }
        });

    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#notifyChangeByCategory(java.lang.Integer, int, java.lang.String)
     */
    @Override
    public void notifyChangeByCategory(Integer categoryId, int sortType,
                                       String searchName) {
        // Both branches build the same task, so a category change always starts a new
        // UPDATE_CATEGORY load, whether or not the previous task has finished.
        if (mRetailLoadTask != null
                && mRetailLoadTask.getStatus() == AsyncTask.Status.FINISHED)
            mRetailLoadTask = new RetailBooksLoadTask(context, this, null,
                    categoryId, sortType, searchName)
                    .execute(UPDATE_CATEGORY);
        else
            mRetailLoadTask = new RetailBooksLoadTask(context, this, null,
                    categoryId, sortType, searchName)
                    .execute(UPDATE_CATEGORY);

    }

    /**
     * Do fast sync.
     */
    public void doFastSync() {

        // A fast sync that is still pending or running blocks a new one; a finished or
        // never-started task lets a new one start. The duration 0 is Toast.LENGTH_SHORT.
        if (mFastAsyncTask != null
                && mFastAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            Toast.makeText(context, "Sync in progress please wait", 0).show();
            return;
        }
        mFastAsyncTask = new FastSyncAsyncTask(context, this);
        // Running on the thread pool executor keeps the sync from queueing behind other AsyncTasks
        // on the default serial executor. The controller is passed to the task, presumably as its
        // FileSyncListener.
        mFastAsyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, mAccount);
    }

    public void doLogout(Account cert) {
        // Checks are made in order: network first, then a pending logout, then the in-memory sync
        // flag, and last the sync status stored for cert's account.
        if (NetworkUtil.checkConnectionFromService(context)) {
            if (mLogoutAsyncTask != null && mLogoutAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                Toast.makeText(context, "Logout in progress please wait", 0).show();
            }else if(!isSyncStarted){
                // The account is reloaded from the database by cert's id, so a running status
                // written by onStartSync is seen even when isSyncStarted has been reset.
                Account account = mController.getAccountByAccountId(cert.getAccountId());
                // status 3 marks a sync that is still running
                if (account.getSyncStatus() != 3) {
                    mLogoutAsyncTask = new LogoutAsyncTask(context);
                    // The logout task receives this controller's mAccount, not the cert argument
                    // that was used for the status check.
                    mLogoutAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAccount);
                } else {
                    Toast.makeText(context, "Sync is in progress please wait..", 0).show();
                }
            }else {
                Toast.makeText(context, "Sync is in progress please wait..", 0).show();
            }
        } else {
            Toast.makeText(context, "Please check your network connection.", 0).show();
        }

    }

    /* (non-Javadoc)
     * @see com.zendanor.ioffline.main.viewcontroller.ViewController#clearAll()
     */
    @Override
    public void clearAll() {
        // Empties the list in place, so anything sharing the same list reference also sees it
        // empty.
        if (mBookItem != null)
            mBookItem.clear();
    }

    /**
     * Click handler for book covers (toggles shelf selection) and group
     * indicators (expands or collapses the description).
     */
    public class ClickActionListener implements View.OnClickListener {

        /** The itemno. */
        int itemno;

        /** The selection_view. */
        ImageView selection_view;

        /** The group holder. */
        RetailListViewAdapter.GroupHolder groupHolder;
        /**
         * Set only by the three-argument constructor. The other constructors leave it null, so
         * covers wired through them get accessibility text that begins with "null".
         */
        String bookTitle;

        /**
         * Instantiates a new click action listener.
         *
         * @param bookTitlename  the book title
         * @param itemno         the itemno
         * @param selection_view the selection_view
         */
        public ClickActionListener(String bookTitlename, int itemno, ImageView selection_view) {
            this.itemno = itemno;
            this.selection_view = selection_view;
            this.bookTitle = bookTitlename;
        }

        /**
         * Instantiates a new click action listener.
         *
         * @param itemno       the itemno
         * @param groupHolder2 the group holder
         */
        public ClickActionListener(int itemno, RetailListViewAdapter.GroupHolder groupHolder2) {
            // Used for group indicators; selection_view stays null, so this instance must only be
            // attached to a group indicator view.
            this.itemno = itemno;
            this.groupHolder = groupHolder2;
        }


        /**
         * Instantiates a new click action listener.
         *
         * @param itemno           the itemno
         * @param selection_view the selection_view
         */
        public ClickActionListener(int itemno, ImageView selection_view) {
            // Leaves bookTitle and groupHolder null; only the cover branch can use this instance.
            this.itemno = itemno;
            this.selection_view = selection_view;
        }

        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        public void onClick(View v) {
            int view_id = v.getId();

            switch (view_id) {

                // Both the add-shelf and the bookshelf cover ids take the same toggle path, using
                // itemno as the index into selected_books.
                case R.id.addshelf_item_booktemplate:
                case R.id.bookshelf_item_booktemplate:
                    BookSelection selection = (BookSelection) selected_books.get(itemno);
                    Log.i(TAG, "BookSelection---------- : <BOOKID> " + selection.getBookId() + " <SELECTION> " + selection.getSelection());

                    // The flag is flipped first, so every check below sees the new state.
                    deSelectBooks(selection);
                    setCheckBoxSelection(selection, selection_view);

                    // The shelf comes from a static field on the activity, not from this
                    // controller's selectedShelf.
                    int shelfId = IoffLineAddShelf.globalShelfId;
                    // Only a deselect removes anything here, and only when the book is currently
                    // in that shelf. Selecting a book does not write a mapping at this point.
                    if (!selection.getSelection()
                            && isBookAvailableInShelf(selection.getBookId(),
                            shelfId)) {

                        ShelfToBookMapping mapping = new ShelfToBookMapping(
                                shelfId, selection.getBookId());

                        mController.deleteMappingFromShelfToBookTable(mapping);
                    }
                    try{
                        if (selection.getSelection()) {
                            // Example: starting at 0, one select gives 1 with the singular text,
                            // and a second gives 2 with the plural text.
                            book_selected_count++;
                            if (book_selected_count == 1) {
                                String text = book_selected_count + " "
                                        + context.getString(R.string.Book_selected_text_sng);
                                context.txt_select_book.setText(text);
                            } else {
                                String text = book_selected_count + " "
                                        + context.getString(R.string.Book_selected_text_prl);
                                context.txt_select_book.setText(text);
                            }
                        } else {
                            // Deselecting lowers the count but never below zero. Example: going
                            // from 2 to 1 shows the singular text, and going from 1 to 0 restores
                            // the prompt. A deselect at 0 only resets the prompt.
                            if (book_selected_count > 0) {
                                book_selected_count--;
                                if (book_selected_count == 0) {
                                    context.txt_select_book.setText(context
                                            .getString(R.string.select_books_text));
                                } else if (book_selected_count == 1) {
                                    String text = book_selected_count
                                            + " "
                                            + context
                                            .getString(R.string.Book_selected_text_sng);
                                    context.txt_select_book.setText(text);
                                } else {
                                    String text = book_selected_count
                                            + " "
                                            + context
                                            .getString(R.string.Book_selected_text_prl);
                                    context.txt_select_book.setText(text);
                                }
                            } else {
                                context.txt_select_book
                                        .setText(context
                                                .getString(R.string.select_books_text));
                            }
                        }
                    }catch(Exception t){
                        Log.d(RetailViewController.class.getSimpleName(), "Exception:"+t.toString());

                    }

                    // Mirrors the text set in getView so a screen reader announces the action now
                    // available after the toggle.
                    if (selection.getSelection()) {
                        v.setContentDescription(bookTitle + " " + context.getResources()
                                .getString(R.string.txt_double_tap_remove_shelf));
                    } else {
                        v.setContentDescription(bookTitle + " " + context.getResources()
                                .getString(R.string.txt_double_tap_add_shelf));
                }

                    break;

                // Group indicators only toggle the description; selection state is not touched.
                case R.id.group_indicator:
                    expandOrCollapseView(groupHolder, itemno);

                    break;


            } // close switch
        }// close onclick
    }

    /**
     * Expand or collapse view.
     *
     * @param groupHolder the group holder
     * @param position    the position
     */
    public void expandOrCollapseView(RetailListViewAdapter.GroupHolder groupHolder,
                                     int position) {

        // Collapsing clears only this row's flag in childStatus.
        if (groupHolder.descriptionLayout.getVisibility() == View.VISIBLE) {
            groupHolder.descriptionLayout.setVisibility(View.GONE);
            childStatus[position] = 0;

        } else {
            // Expanding first clears every row's flag, so at most one row is marked open at a
            // time. For example, with flags [0,1,0], expanding row 2 leaves [0,0,1].
            for (int i = 0; i < childStatus.length; i++) {
                childStatus[i] = 0;
            }

            groupHolder.descriptionLayout.setVisibility(View.VISIBLE);
            childStatus[position] = 1;
        }
        // The adapter is refreshed so other rows can redraw from childStatus; the position must be
        // below childStatus.length.
        context.mAddShelfAdapter.notifyDataSetChanged();
    }

    /**
     * View holder for a book item row.
     */
    public static class Holder {

        /** The cover ad. */
        private CoverAd coverAd;

        /** The selection view. */
        private ImageView selectionView;
        /**
         * Shows the title with the sd@ and .epub markers removed.
         */
        private TextView bookTitle;
        /**
         * The button that opens the details popup menu.
         */
        private ImageView more;

    }

    /**
     * Update change by category.
     *
     * @param categoryId the category id
     * @param sortType   the sort type
     * @param search     the search
     */
    public void updateChangeByCategory(Integer categoryId, int sortType,
                                       String search) {
        // A category id of -1 means all of the account's books, paged over the current row count.
        if (categoryId == -1)
            mBookItem = mController.getBookItemsByAccount(mAccount, 0,
                    mController.getBooksTableRowCount(), 0, sortType, search);

        else
            mBookItem = mController.getBookItemsByCategory(categoryId,
                    mAccount.getAccountId(), sortType, 0);

        // A null query result becomes an empty list, so createBookSelectionList can loop over it
        // safely.
        if (mBookItem != null)
            mTotalBookCount = mBookItem.size();
        else {
            mBookItem = new ArrayList<BookItem>();
            mTotalBookCount = 0;
        }
        createBookSelectionList();
        // Reset to all zeros at the new size, which collapses any row that was expanded.
        childStatus = new int[mTotalBookCount];
    }

    /**
     * Update changeby shelf.
     *
     * @param sortType   the sort type
     * @param shelfId    the shelf id
     * @param searchText the search text
     */
    void updateChangeByshelf(int sortType, int shelfId, String searchText) {
        // Uses whatever mBookItem already holds, for example the list notifyChangeByShelf fetched
        // before starting the load task, and runs no new query.
        if (mBookItem != null) {
            mTotalBookCount = mBookItem.size();
            createBookSelectionList();
        } else {
            // With no list, everything is reset to empty before the selection list is rebuilt.
            mBookItem = new ArrayList<BookItem>();
            mTotalBookCount = 0;
            selected_books = new ArrayList<BookSelection>();
        }


        // This runs on both paths; when the list is non-null it rebuilds the selection list a
        // second time from the same data.
        createBookSelectionList();


        // Resized to the current count, so all rows start collapsed.
        childStatus = new int[mTotalBookCount];

    }

    /**
     * Update notify change_by shelf.
     *
     * @param search   the search text
     * @param sortType the sort type
     */
    void updateNotifyChangeByShelf(String search, int sortType) {
        // Always loads every book for the account, paging from row 0 up to the table's row count
        // and using the given sort type.
        mBookItem = mController.getBookItemsByAccount(mAccount, 0,
                mController.getBooksTableRowCount(), 0, sortType, null);
        if (mBookItem != null)
            mTotalBookCount = mBookItem.size();
        else {
            mBookItem = new ArrayList<BookItem>();
            mTotalBookCount = 0;
            selected_books = new ArrayList<BookSelection>();
        }
        // A null result has been replaced with an empty list above, so createBookSelectionList
        // can read the list size.
        createBookSelectionList();

        // Resized to match the new list, with every row collapsed.
        childStatus = new int[mTotalBookCount];
    }
}
