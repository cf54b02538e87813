/*
 * Binds the books of one shelf to the tiles of a GridView or the rows of a ListView, acts on taps,
 * long presses and popup menus over them, and receives download, check-in and check-out callbacks.
 * The constructors and the sort, search and shelf methods reload mBookItems from the Controller,
 * then tell observers registered on dataObservable to redraw. Each bound view carries its book id
 * as a tag, and the click handlers read that id back and reload the record before choosing to
 * open, pause, download or select the book. Download callbacks store progress in a static field
 * and post messages to RefreshListHandler, which redraws the row kept in mapViewHolder. Dialogs,
 * permission requests and deletions all go through the IoffLineShelf activity given to the
 * constructor.
 */
package com.zendanor.ioffline.main.adapters;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.ObjectUtils;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.epubselection.ui.QuickActionUtils;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.library.main.Library;
import com.zendanor.ioffline.library.main.LibraryDialog;
import com.zendanor.ioffline.library.main.LibraryFactory;
import com.zendanor.ioffline.main.activity.FullDescriptionActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.pdf.activty.SoldeBexMainActivity;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.main.viewcontroller.ViewController;
import com.zendanor.ioffline.parser.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.listener.FileDownloadListner;
import com.zendanor.ioffline.sdk.webservice.download.BookDownloadJobIntentService;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the adapter and also as the listener for its own library-message dialog, for download
 * events and for check-in results. Both constructors register the instance with
 * BookDownloadJobIntentService, so the service's download callbacks arrive at the methods near the
 * end of the class.
 */
public class IoffLineAdapter extends BaseAdapter implements DataSet, FileDownloadListner, LibraryListener,
        View.OnClickListener {
    private static final int ACTION_FINISH = 2;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_VIEW = 0;
    public static final int EXPIRED_DIALOG = 0;
    public static final int NOTIFY_CHANGE = 5;
    public static final int NOTIFY_CHANGE_BY_SHELF = 6;
    public static final int SORT = 3232;
    public static final int UPDATE_INIT = 4;
    public static boolean gridlayoutmode = true;
    /**
     * Holds the last progress value reported by a download callback. It is static and holds one
     * value, so every row drawn with status 2 shows the same number; 42 draws the text 42% and a
     * circular bar at 42.
     */
    public static long sProgNum = 0;
    private static final String TAG = IoffLineAdapter.class.getSimpleName();
    public static boolean isShiftOccured = false;
    int bookFormat;
    /**
     * Has one slot per book in mBookItems: 1 for the group whose description is expanded, 0
     * otherwise. It is reallocated, and so zeroed, whenever the book count is recomputed, so
     * expandOrCollapseView must get positions below mTotalBookCount or it throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] childStatus;
    protected ServiceClient client;
    private List<BookItem> concurrentList;
    private Context context2;
    private List<BookItem> deleteList;
    private boolean deleteMode;
    private ImageView editShelf;
    String fileSize;
    private String filter;
    private ImageView img_download_pause;
    /**
     * Hold the download icons and spinners of the row most recently bound by getView or
     * setProgressStatus. Each binding overwrites them, so code that uses them acts on that last
     * row, whichever row was tapped.
     */
    private ImageView img_download_start;
    private BookItem item;
    boolean itemClick;
    private int itemsCount;
    private String iv_string;
    private String key_string;
    int layoutResourceId;
    LibraryDialog mLibraryDialog;
    protected int mTotalBookCount;
    private int offset;
    private int pageColumnCount;
    private int pageItemCount;
    private ProgressBar progressBarCircular;
    private ProgressBar progressBarWaiting;
    private LinearLayout rootView;
    /**
     * Holds the shelf currently shown, set by setSelectedShelf. Long-press, delete, sort and
     * search all read its id or name, so it must be set before any of those run or they throw
     * NullPointerException.
     */
    private ShelfItem shelf;
    private int sortByNumber;
    private String sortKeyword;
    private String titleName;
    private int viewCount;
    public TextView mProgText = null;
    /**
     * Observers register here rather than with BaseAdapter, because registerDataSetObserver and
     * unregisterDataSetObserver are overridden below. A refresh therefore has to call
     * dataObservable; BaseAdapter's own notifyDataSetChanged fires a separate observable that
     * these observers never join.
     */
    public final DataSetObservable dataObservable = new DataSetObservable();
    protected BookItem mBookItem = null;
    CoverAd coverAd = null;
    RelativeLayout column = null;
    ProgressBar mProgressBar = null;
    AnimationDrawable mAnimDrawable = null;
    ArrayList<View> lastView = new ArrayList();
    ArrayList<View> openImage = new ArrayList();
    boolean selected = false;
    boolean execute = true;
    private String ItemId = "itemId12";
    private String Connection = "networkerror";
    private ProgressBar mProgBar = null;
    /**
     * Holds the book id from the latest progress or finish callback. RefreshListHandler looks this
     * id up in mapViewHolder to choose the one row it redraws.
     */
    private String currentDownloadingID = null;
    private int maxRowHeight = -1;
    private int currentPage = 1;
    /**
     * Sort code passed to Controller.getBooksInShelf. It starts at 5 and is replaced by
     * sortByOrder and switchSort, so later reloads by notifyChangeByShelf and createBookItems keep
     * the chosen order.
     */
    private int sortTagType = 5;
    /**
     * Maps a book id to the last view bound while that book had status 2 or 3; setProgressStatus
     * fills it. The handler uses it to redraw a single row during a download without rebinding the
     * whole list.
     */
    HashMap<String, View> mapViewHolder = new HashMap();
    /**
     * Holds the ids for which the status 10 alert has been raised. Set.add returns false for an id
     * already present, and that is what stops a second dialog when the same row is rebound.
     */
    private final Set<String> limitAlertShownIds = new HashSet<String>();
    public int previousPosition = -1;
    boolean expiryExecute = false;
    int wordsCount = -1;
    protected BookServiceStatus mBookServiceStatus = BookServiceStatus.STOPPED;
    /**
     * The pending_download_url preferences file, opened in both constructors. For account 0 books
     * an entry holds a value split on @, and its second and third parts become the key and iv
     * strings passed to the readers.
     */
    protected SharedPreferences mDownloadPreferences;
    public SharedPreferences mRestoreAppPreferences;
    /**
     * The owning activity; dialogs, storage permission requests, expiry checks and deleteBook all
     * go through it.
     */
    public IoffLineShelf context;
    Security mSecurity;
    protected Controller mController;
    private CoverAd[] mCoverAdViews;
    private GridView mGridView;
    /**
     * Created in the constructor with no looper argument, so its messages run on the looper of the
     * thread that built the adapter.
     */
    public RefreshListHandler mRefreshListHandler;
    private Library mLibrary;
    /**
     * Books currently shown, in the order the Controller returned them. getCount, getView and the
     * selection helpers index this list directly. The reload methods recompute mTotalBookCount
     * from it, while the constructors do so only on the flage 2 path.
     */
    public List<BookItem> mBookItems;
    /**
     * Opens the same preferences file as mDownloadPreferences. The download branch of a tap writes
     * the pending value for the book here before it enqueues the job.
     */
    private SharedPreferences mDownloadUrlPreferences;
    private ListView mListView;

    /**
     * Handles a long press on a cover. On shelf id 1 it offers permanent deletion and consumes the
     * press. On shelf id 2, or any id of 3 or less, it returns false and leaves the press
     * unconsumed. On ids above 3 it offers to remove the book from that shelf only.
     */
    class BookLongClickListener implements View.OnLongClickListener {
        private final BookItem item;

        BookLongClickListener(BookItem item) {
            this.item = item;
        }

        public boolean onLongClick(View view) {
            if (IoffLineAdapter.this.shelf.getShelfId() == 1) {
                new MaterialAlertDialogBuilder(IoffLineAdapter.this.context, R.style.MaterialAlertDialogTheme)
                        .setTitle(Html.fromHtml("Would you like to delete <b>" + item.getBookTitle() + "</b> ?"))
                        .setCancelable(false).setMessage("BookEntry will be deleted permanently from the device")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // checkCallingOrSelfPermission returns -1 (PERMISSION_DENIED) when write
                        // storage access is missing. isLongClick and mClickedItem are stored on
                        // the activity before the branch, so they are set both when permission is
                        // requested and when the delete runs at once.
                        int state = IoffLineAdapter.this.context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                        IoffLineAdapter.this.context.isLongClick = true;
                        IoffLineAdapter.this.context.mClickedItem = item;
                        if (state == -1) {
                            IoffLineAdapter.this.context.requestStoragePermissions();
                        } else {
                            IoffLineAdapter.this.context.unMapORDeleteBookItemFromShelf(1, item);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IoffLineAdapter.this.context.isLongClick = false;
                        dialog.dismiss();
                    }
                }).show();
                return true;
            } else if (IoffLineAdapter.this.shelf.getShelfId() == 2) {
                return false;
            } else {
                // Reached for shelf ids other than 1 and 2. Ids of 3 or less, including 0 and
                // negatives, return false so the view treats the press as unhandled.
                if (IoffLineAdapter.this.shelf.getShelfId() <= 3) {
                    return false;
                }

                new MaterialAlertDialogBuilder(IoffLineAdapter.this.context, R.style.MaterialAlertDialogTheme)
                        .setTitle(Html.fromHtml("Would you like to remove " + item.getBookTitle() + " ?"))
                        .setCancelable(false).setMessage("BookEntry will be removed from this Shelf")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The shelf id is read again when OK is tapped, not when the dialog opens.
                        // If the selected shelf changes while the dialog is up, the mapping
                        // removed is the one for the newer shelf.
                        IoffLineAdapter.this.context.unMapORDeleteBookItemFromShelf(IoffLineAdapter.this.shelf.getShelfId(),
                                item);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }
        }
    }

    /**
     * Caches the cover, title, menu and download icons on the row's tag, so a recycled convertView
     * skips findViewById for these. The edit icon and progress views are not cached here; they are
     * copied into adapter fields instead.
     */
    static class ViewHolder {
        CoverAd ad;
        TextView bookTitle;
        TextView bookname;
        ImageView img_download_pause;
        ImageView img_download_start;
        ImageView moreOptions;
    }

    enum BookServiceStatus {
        STARTED,
        STOPPED,
        RUNNING
    }

    /**
     * Handles taps on covers, list rows, the edit icon, the delete button and the expand
     * indicator, choosing a branch by view id. Most branches reload the book from the books table
     * by its id tag; edit selection instead uses itemno into mBookItems.
     */
    public class ClickActionListener implements View.OnClickListener {
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DISPLAY_BOOK = 2;
        public static final int ACTION_STOP_DOWNLOAD = 1;
        /**
         * Position in mBookItems when the listener was created. If the list is reloaded before the
         * tap, this points at whatever book now occupies that slot.
         */
        int itemno;
        private int clickAction;
        IOfflineExpandableAdapter.GroupHolder groupHolder;
        BookItem items;

        public ClickActionListener(int action, int pos, IOfflineExpandableAdapter.GroupHolder group) {
            itemno = pos;
            clickAction = action;
            groupHolder = group;
        }

        /**
         * Used by getView and the description dialog. groupHolder stays null with this
         * constructor, so the branches that touch groupHolder need one of the other two
         * constructors.
         */
        public ClickActionListener(int action, int pos) {
            itemno = pos;
            clickAction = action;
        }

        /**
         * The only constructor that sets items, which the group_indicator branch passes to
         * expandOrCollapseView.
         */
        public ClickActionListener(int action, int pos, IOfflineExpandableAdapter.GroupHolder group, BookItem item) {
            itemno = pos;
            clickAction = action;
            items = item;
            groupHolder = group;
        }

        public void onClick(View v) {
            // getView finds the cover by the id bookshelf_item_booktemplate, so a cover tap
            // arrives under that case and breaks into the shared open, pause and download logic
            // below. home_book_tap and listview_book_name also reach that logic after adjusting
            // the row button.
            switch (v.getId()) {
                case R.id.book_delete_button:
                    // The delete button carries the book id tag. Removal then continues through
                    // deleteOrRemoveBookItem and the library message dialog, whose OK is handled
                    // in the adapter's onClick.
                    String itemId = (String) v.getTag(R.id.bookshelf_item_booktemplate);
                    deleteOrRemoveBookItem(mController.getBookItemFromBooksTable(itemId));
                    return;
                case R.id.bookshelf_item_booktemplate:
                    break;
                case R.id.home_book_tap:
                case R.id.listview_book_name:
                    String tappedBookId = (String) v.getTag(R.id.bookshelf_item_booktemplate);
                    try {
                        item = mController.getBookItemFromBooksTable(tappedBookId);
                        // Any status other than 1 relabels the list row's button as a download
                        // button with the download tint before the shared handling runs.
                        if (item.getDownloadStatus().intValue() != 1) {
                            groupHolder.readDownload.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.download_button_color)));
                            groupHolder.readDownload.setText(R.string.btn_txt_download);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.edit_shelf:
                    // The group holder's icon is used only when no row has yet stored an edit icon
                    // in the field.
                    if (editShelf == null) {
                        editShelf = groupHolder.editShelf;
                    }
                    BookItem book = mBookItems.get(itemno);
                    // Toggles the selection flag on the book at itemno. A selected book gets the
                    // bookselect image as it becomes unselected, and an unselected one gets
                    // bookdeselect as it becomes selected.
                    if (book.isSelected()) {
                        editShelf.setImageResource(R.drawable.bookselect);
                        book.setSelection(false);
                        return;
                    }
                    editShelf.setImageResource(R.drawable.bookdeselect);
                    book.setSelection(true);
                    return;
                case R.id.group_indicator:
                    expandOrCollapseView(groupHolder, itemno, items);
                    return;
                default:
                    return;
            }
            // Shared tap handling reloads the book by its id tag, so the status tested below
            // matches the database rather than a possibly older list entry.
            String bookId = (String) v.getTag(R.id.bookshelf_item_booktemplate);
            item = mController.getBookItemFromBooksTable(bookId);
            bookFormat = item.getBookFormat();
            fileSize = item.getFileSize();
            try {
                // Flips the pause and start icons of the last bound row and hides its waiting
                // spinner. Any exception here is only printed, so the tap still proceeds.
                if (!(img_download_pause == null || img_download_start == null)) {
                    if (img_download_pause.getVisibility() == View.VISIBLE) {
                        img_download_pause.setVisibility(View.GONE);
                        img_download_start.setVisibility(View.VISIBLE);
                    } else if (img_download_start.getVisibility() == View.VISIBLE) {
                        img_download_start.setVisibility(View.GONE);
                        img_download_pause.setVisibility(View.VISIBLE);
                    }
                    if (progressBarWaiting != null && progressBarWaiting.getVisibility() == View.VISIBLE) {
                        progressBarWaiting.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On API 23 and later, a book not at status 1 needs both read and write storage
            // permission. checkSelfPermission returns 0 only when granted, so if either is missing
            // the item is stored on the activity and the permissions are requested instead of
            // acting.
            if (Build.VERSION.SDK_INT >= 23 && item.getDownloadStatus().intValue() != 1 && (ActivityCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != 0 || ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)) {
                context.mClickedItem = item;
                context.requestStoragePermissions();
            } else if (item.getDownloadStatus().intValue() == 2 || item.getDownloadStatus().intValue() == 3) {
                BookDownloadJobIntentService.pauseDownloadingBook(item.getBookId());
                item.setDownloadStatus(9);
                mController.updateDownloadStatus(item.getBookId(), 9);
                mController.updateBooksTable(item);
                if (item.getBookType().intValue() != 13) {
                    item.getBookType().intValue();
                }
                BookDownloadJobIntentService.updateBookDownloadTask(item);
                notifyChangeByShelf(getSelectedShelf());
            } else if (item.getDownloadStatus().intValue() == 1 || item.getDownloadStatus().intValue() == 3) {
                // On the status 1 path, the stored path must name an existing file before any
                // reader opens. A null path and a missing file both lead to the same
                // corrupted-book dialog.
                String imageAbsolutePath = item.getBookStorageUri();
                if (imageAbsolutePath == null || imageAbsolutePath.equalsIgnoreCase(null)) {
                    new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme).setTitle("BookEntry corrupted").setCancelable(false).setMessage(context.getResources().getString(R.string.corrupted_title)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else if (new File(imageAbsolutePath).exists()) {
                    Logger.FlURRY_INFO("BookClickEvent", item.getBookTitle());
                    // expired becomes true only when the id is not user@12345 and isExpired
                    // returns 0. A ParseException from the book's dates is logged, and the book is
                    // then treated as not expired.
                    boolean expired = false;
                    try {
                        bookId.startsWith("drop");
                        if (!isUserGuide(bookId) && context.isExpired(item).intValue() == 0) {
                            expired = true;
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "EXCEPTION------ :ParseException " + e.getMessage());
                        e.printStackTrace();
                    }
                    // The book opens only for action 2 with status 1, not expired, and edit mode
                    // off. Every other combination falls into the cases below. An action 1 tap on
                    // a status 2 or 3 book does nothing, edit mode toggles selection, and an
                    // expired book shows dialog 0 with its title.
                    if (clickAction != 2 || item.getDownloadStatus().intValue() != 1 || expired || isEditMode()) {
                        if (clickAction == 1 && (item.getDownloadStatus().intValue() == 2 || item.getDownloadStatus().intValue() == 3) && !isEditMode()) {
                            // No action while the book is still downloading
                        } else if (isEditMode() && !isUserGuide(item.getBookId())) {
                            // In edit mode the selection icon comes from the group holder when
                            // there is one. Otherwise it is the nearest edit_shelf found by
                            // walking up from the tapped view. If neither search finds one, the
                            // field keeps its previous icon.
                            ImageView tappedEditShelf = groupHolder != null ? groupHolder.editShelf : findRowEditShelf(v);
                            if (tappedEditShelf != null) {
                                editShelf = tappedEditShelf;
                            }
                            if (editShelf == null) {
                                editShelf = groupHolder.editShelf;
                            }
                            BookItem selectedBook = mBookItems.get(itemno);
                            if (selectedBook.isSelected()) {
                                editShelf.setImageResource(R.drawable.bookselect);
                                selectedBook.setSelection(false);
                            } else {
                                editShelf.setImageResource(R.drawable.bookdeselect);
                                selectedBook.setSelection(true);
                            }
                            // Notifies dataObservable so the grid or list rebinds and the
                            // selection icons match the flags.
                            dataObservable.notifyChanged();
                        } else if (expired) {
                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("bookName", item.getBookTitle());
                            context.showDialog(0, bundle);
                        }
                    } else {
                        // The decryption strings are chosen before launch. drop-prefixed ids and
                        // user@12345 get empty strings. Account 0 books, drop-prefixed ones
                        // included, take their parts from pending_download_url. Retail books get
                        // empty strings. Any other book keeps whatever key_string and iv_string
                        // already held.
                        if (item.getBookId().startsWith("drop")) {
                            key_string = "";
                            iv_string = "";
                        }
                        if (isUserGuide(bookId)) {
                            key_string = "";
                            iv_string = "";
                        } else if (item.getAccountId().equals(Integer.toString(0))) {
                            if (mDownloadPreferences.contains(item.getBookId())) {
                                try {
                                    String securityData = mDownloadPreferences.getString(item.getBookId(), "");
                                    key_string = securityData.split("@")[1];
                                    iv_string = securityData.split("@")[2];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "EXCEPTION------ : 1809 " + e.getMessage());
                                }
                            } else {
                                key_string = "";
                                iv_string = "";
                            }
                        } else if (isRetailBook(item)) {
                            key_string = "";
                            iv_string = "";
                        }
                        // For EPUB, the rating reminder date is set if absent and the title loses
                        // sd@ and .epub. The book is recorded in the shelf table, then
                        // ReaderActivity gets the item and both strings and opens with the slide
                        // animation.
                        if (item.isEPUB()) {
                            performSharedPrefCheckForUserRating();
                            Intent readIntent = new Intent(context, ReaderActivity.class);
                            if (item.getBookId().startsWith("sd@")) {
                                item.setBookTitle(item.getBookTitle().replace("sd@", "").replace(".epub", ""));
                            }
                            mController.addBookToShelfTable(item.getBookId());
                            readIntent.putExtra("com.zendanor.client.android.bookstore.reader.catalog", item);
                            readIntent.putExtra("iv_string", iv_string);
                            readIntent.putExtra("key_string", key_string);
                            startActivityWithAnimation(readIntent);
                        } else if (item.isPDF()) {
                            performSharedPrefCheckForUserRating();
                            Uri uri = Uri.fromFile(new File(item.getBookStorageUri()));
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.setClass(context, SoldeBexMainActivity.class);
                            mController.addBookToShelfTable(item.getBookId());
                            intent.putExtra("ReaderConstants.BOOK_ID", item.getBookId());
                            if (item.getBookId().startsWith("sd@")) {
                                intent.putExtra("book-name", item.getBookTitle().replace("sd@", "").replace(".pdf", ""));
                            } else {
                                intent.putExtra("book-name", item.getBookTitle());
                            }
                            intent.putExtra("filepathbsa", item.getBookStorageUri());
                            intent.putExtra("iv_string", iv_string);
                            intent.putExtra("key_string", key_string);
                            startActivityWithAnimation(intent);
                        } else if (item.isAudioBook()) {
                            performSharedPrefCheckForUserRating();
                            // Audio books update the read count and last-viewed date through the
                            // bookstore client before launch. The book id is parsed as an int, so
                            // a non-numeric id throws NumberFormatException. The image falls back
                            // to the cover-art URL when no medium thumbnail path is stored. This
                            // launch uses no custom animation.
                            ServiceClient client = BookstoreClient.getInstance(context);
                            client.updateBookReadCount(item);
                            client.updateBookLastViewedDate(item);
                            mController.addBookToShelfTable(item.getBookId());
                            Intent audioBookIntent = new Intent(context, AudioReaderActivity.class);
                            audioBookIntent.putExtra("groupoasis.sqlite", "ipcreader.db");
                            audioBookIntent.putExtra("bookId", Integer.parseInt(item.getBookId()));
                            audioBookIntent.putExtra("userId", "2");
                            audioBookIntent.putExtra("bookTitle", item.getBookTitle());
                            audioBookIntent.putExtra("useraccountid", item.getAccountId());
                            if (item.getMediumThumbnailUri() != null) {
                                audioBookIntent.putExtra("imageURL", item.getMediumThumbnailUri());
                            } else {
                                audioBookIntent.putExtra("imageURL", item.getMediumCoverArtUrl());
                            }
                            context.startActivity(audioBookIntent);
                        }
                    }
                } else {
                    new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme).setTitle("BookEntry corrupted").setCancelable(false).setMessage(context.getResources().getString(R.string.corrupted_title)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else {
                // Any other status starts a download. An analytics event is recorded, then the
                // pending_download_url entry for the book is written with commit, which completes
                // before the job is enqueued. The enqueued intent itself carries no extras.
                createStatsDownloadClickEvent(item.getBookId(), "Shelf", item.getBookFormat(), "bookDownloadClick", item.getBookType());
                if (mDownloadUrlPreferences != null) {
                    SharedPreferences.Editor editor = mDownloadUrlPreferences.edit();
                    // Account -37 books copy their saved value from RestartDropBoxItem, and book
                    // types 13 and 16 copy theirs from CPBookPendingDownloads. Every other book
                    // stores its own id. A missing saved value is stored as an empty string.
                    if (item.getAccountId().equalsIgnoreCase("-37")) {
                        String urlWithJSONObject = context.getSharedPreferences("RestartDropBoxItem", 0).getString(item.getBookId(), "");
                        editor.putString(item.getBookId(), urlWithJSONObject);
                        editor.commit();
                        notifyChangeByShelf(getSelectedShelf());
                        Intent dropBoxDownloadIntent = new Intent(context, BookDownloadJobIntentService.class);
                        BookDownloadJobIntentService.enqueueWork(context, dropBoxDownloadIntent);
                    } else if (item.getBookType().intValue() == 13 || item.getBookType().intValue() == 16) {
                        String cpBookUrl = context.getSharedPreferences("CPBookPendingDownloads", 0).getString(item.getBookId(), "");
                        editor.putString(item.getBookId(), cpBookUrl);
                        editor.commit();
                        notifyChangeByShelf(getSelectedShelf());
                        Intent cpBookDownloadIntent = new Intent(context, BookDownloadJobIntentService.class);
                        BookDownloadJobIntentService.enqueueWork(context, cpBookDownloadIntent);
                    } else {
                        editor.putString(item.getBookId(), item.getBookId());
                        editor.commit();
                        notifyChangeByShelf(getSelectedShelf());
                        Intent bookDownloadIntent = new Intent(context, BookDownloadJobIntentService.class);
                        BookDownloadJobIntentService.enqueueWork(context, bookDownloadIntent);
                    }
                }
            }
        }
    }

    /**
     * Turns download callbacks, which may come from a worker thread, into view updates on the
     * handler's thread.
     */
    public class RefreshListHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 comes from the start and progress callbacks. The row stored for
                // currentDownloadingID is redrawn directly, then observers are notified. A missing
                // entry is only logged, and any exception is dropped, so a failed redraw never
                // reaches the looper.
                case 0:
                    try {
                        if (mapViewHolder == null) {
                            Log.i("currentDownloadingID", "inside else not contaions view for book id=" + currentDownloadingID);
                        } else if (mapViewHolder.containsKey(currentDownloadingID)) {
                            setProgressStatus(mapViewHolder.get(currentDownloadingID));
                        } else {
                            Log.i("currentDownloadingID", " inside if loop not contaions view for book id=" + currentDownloadingID);
                        }
                        dataObservable.notifyChanged();
                    } catch (Exception e) {
                        // Refresh failures are ignored
                    }
                    break;
                // Message 2 is posted one second after a download finishes. It only notifies
                // observers, so the list rebinds with the final stored status.
                case 2:
                    dataObservable.notifyChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    class DismissClickListener implements DialogInterface.OnClickListener {
        DismissClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on the UI thread through onBookDownloadError. Both outcomes pause the job, store status
     * 9 and reload the current shelf; they differ only in the message shown.
     */
    class DownloadErrorRunnable implements Runnable {
        private final String errmsg;
        private final String itemId;

        DownloadErrorRunnable(String errmsg, String itemId) {
            this.errmsg = errmsg;
            this.itemId = itemId;
        }

        public void run() {
            BookItem errorItem = IoffLineAdapter.this.mController.getBookItemFromBooksTable(itemId);
            IoffLineAdapter.this.mLibrary.setBookName(errorItem.getBookTitle());
            IoffLineAdapter.this.mLibrary.setDownloadErrorMessage(errmsg);
            // Only the exact text Download limit exceeded gets the limit alert with the book
            // title. Any other message shows library message type 10 through dialog 13.
            if (errmsg.contentEquals("Download limit exceeded")) {
                IoffLineAdapter.this.showAlert(IoffLineAdapter.this.context.getResources().getString(R.string.maximum_book_download_limit), errorItem.getBookTitle());
                BookDownloadJobIntentService.pauseDownloadingBook(errorItem.getBookId());
                errorItem.setDownloadStatus(9);
                IoffLineAdapter.this.mController.updateDownloadStatus(errorItem.getBookId(), 9);
                IoffLineAdapter.this.mController.updateBooksTable(errorItem);
                IoffLineAdapter.this.notifyChangeByShelf(IoffLineAdapter.this.getSelectedShelf());
                return;
            }
            IoffLineAdapter.this.showLibraryMessage(itemId, 10);
            BookDownloadJobIntentService.pauseDownloadingBook(errorItem.getBookId());
            errorItem.setDownloadStatus(9);
            IoffLineAdapter.this.mController.updateDownloadStatus(errorItem.getBookId(), 9);
            IoffLineAdapter.this.mController.updateBooksTable(errorItem);
            IoffLineAdapter.this.notifyChangeByShelf(IoffLineAdapter.this.getSelectedShelf());
        }
    }

    /**
     * itemError 1 shows library message 3. itemError 2 deletes the book through the activity and
     * then shows message 2. Any other value does nothing.
     */
    class CheckinFailedRunnable implements Runnable {
        private final BookItem book;
        private final int itemError;

        CheckinFailedRunnable(BookItem book, int itemError) {
            this.book = book;
            this.itemError = itemError;
        }

        public void run() {
            if (itemError == 1) {
                IoffLineAdapter.this.showLibraryMessage(book.getBookId(), 3);
            } else if (itemError == 2) {
                IoffLineAdapter.this.context.deleteBook(book);
                IoffLineAdapter.this.showLibraryMessage(book.getBookId(), 2);
            }
        }
    }

    /**
     * Loads the first list by flage: 1 gives the ALL BOOKS shelf, 2 the five most recently viewed
     * books, and any other value is used directly as a shelf id. flage is unboxed for the
     * comparisons, so a null flage throws NullPointerException.
     */
    public IoffLineAdapter(IoffLineShelf context, Controller controller, GridView gridView, Integer flage) {
        mDownloadPreferences = context.getSharedPreferences("pending_download_url", 0);
        mRestoreAppPreferences = context.getSharedPreferences("app_preferences", 0);
        this.context = context;
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mController = controller;
        mCoverAdViews = new CoverAd[10];
        mGridView = gridView;
        gridView.setOnScrollListener(new ScrollChangeListener());
        mRefreshListHandler = new RefreshListHandler();
        mLibrary = LibraryFactory.getLibrary(context);
        BookDownloadJobIntentService.registerLibraryListener(this);
        if (flage == 1) {
            mBookItems = mController.getBooksInShelf(mController.getShelfByShelfName("ALL BOOKS").getShelfId(), null, null, 0, sortTagType, null);
        } else if (flage == 2) {
            retrieveLatestFiveBooks();
        } else {
            mBookItems = mController.getBooksInShelf(flage, null, null, 0, sortTagType, null);
        }
        // Only the grid constructor does this: it deletes the user@12345 row from the books table
        // after the first list is loaded, so that book can still sit in mBookItems until the next
        // reload.
        mController.deleteBookFromBooksTable("user@12345");
        mDownloadUrlPreferences = context.getSharedPreferences("pending_download_url", 0);
    }

    /**
     * Follows the same loading rules as the grid constructor but binds to a ListView, and leaves
     * the books table unchanged.
     */
    public IoffLineAdapter(IoffLineShelf context, Controller controller, ListView listView, String flag, Integer flage) {
        mDownloadPreferences = context.getSharedPreferences("pending_download_url", 0);
        mRestoreAppPreferences = context.getSharedPreferences("app_preferences", 0);
        this.context = context;
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mController = controller;
        mCoverAdViews = new CoverAd[10];
        mListView = listView;
        mListView.setOnScrollListener(new ScrollChangeListener());
        mRefreshListHandler = new RefreshListHandler();
        mLibrary = LibraryFactory.getLibrary(context);
        BookDownloadJobIntentService.registerLibraryListener(this);

        if (flage == 1) {
            mBookItems = mController.getBooksInShelf(mController.getShelfByShelfName("ALL BOOKS").getShelfId(), null, null, 0, sortTagType, null);
        } else if (flage == 2) {
            retrieveLatestFiveBooks();
        } else {
            mBookItems = mController.getBooksInShelf(flage, null, null, 0, sortTagType, null);
        }
        mDownloadUrlPreferences = context.getSharedPreferences("pending_download_url", 0);
    }

    public void init() {
        // Starts BookLoadTask with code 4, the value of UPDATE_INIT, on the thread-pool executor,
        // so it runs beside other AsyncTasks rather than queuing behind them on the serial
        // executor.
        new BookLoadTask(context, this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(4)});
    }

    /**
     * Reloads ALL BOOKS through notifyChange(0); observers are not notified.
     */
    public void updateInit() {

        notifyChange(0);
    }

    /**
     * After reloading, resizes childStatus to the new count, which also collapses every
     * description slot. Observers are not notified here.
     */
    public void notifyChange(int flag) {
        createBookItems(flag);
        childStatus = new int[mTotalBookCount];

    }

    /**
     * Flag 0 reloads ALL BOOKS with the current sort code. Any other flag empties the list, which
     * onStop relies on. The count is 0 for a null list.
     */
    private void createBookItems(int flag) {
        if (flag == 0) {
            mBookItems = mController.getBooksInShelf(mController.getShelfByShelfName("ALL BOOKS").getShelfId(), null, null, 0, sortTagType, null);

        } else {
            mBookItems = null;
        }
        if (mBookItems != null) {
            mTotalBookCount = mBookItems.size();
        } else {
            mTotalBookCount = 0;
        }
    }

    /**
     * A null list counts as 0 rows, as after onStop.
     */
    public int getCount() {
        return mBookItems != null ? mBookItems.size() : 0;
    }

    public void deleteDownloadedItem() {
        // concurrentList starts each call as a fresh empty list.
        concurrentList = new ArrayList();
        for (int index = 0; index < mBookItems.size(); index++) {
            try {
                BookItem item = (BookItem) mBookItems.get(index);
                if (item.getDownloadStatus().intValue() == 1 || item.getDownloadStatus().intValue() == 5) {
                    ArrayList arrayList = new ArrayList();
                }
            } catch (Exception e) {
                Log.e(TAG, "EXCEPTION------ :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Indexes mBookItems directly, so a null list or an out-of-range position throws.
     */
    public Object getItem(int position) {
        return this.mBookItems.get(position);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setOffSet(int offset) {
        this.offset = offset;
    }

    /**
     * Binds one cover tile. On first use it inflates the layout and caches views in a ViewHolder
     * tag. Each call then cleans the title and tags the views with the book id. For books other
     * than user@12345 it also applies the expiry tag, progress and opacity. Last it loads the
     * thumbnail and attaches the click, long-click and popup handlers.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        DisplayMetrics dm = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout rl = (RelativeLayout) this.context.findViewById(R.id.bookshelf_item_root);
        if (convertView == null) {
            // Inflated with the parent but not attached, as AdapterView requires. The progress,
            // edit and download views are also copied into adapter fields here.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.bookshelf_item, parent, false);
            this.column = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ad = (CoverAd) convertView.findViewById(R.id.bookshelf_item_booktemplate);
            viewHolder.bookTitle = (TextView) convertView.findViewById(R.id.book_title_text);
            viewHolder.moreOptions = convertView.findViewById(R.id.more_options);
            this.editShelf = (ImageView) convertView.findViewById(R.id.edit_shelf);
            this.mProgBar = (ProgressBar) convertView.findViewById(R.id.bookshelf_item_download_progress);
            this.mProgText = (TextView) convertView.findViewById(R.id.download_progress_text);
            viewHolder.img_download_pause = convertView.findViewById(R.id.img_download_pause);
            viewHolder.img_download_start = convertView.findViewById(R.id.img_download_start);

            this.img_download_pause =  convertView.findViewById(R.id.img_download_pause);
            this.img_download_start =  convertView.findViewById(R.id.img_download_start);
            this.progressBarCircular =  convertView.findViewById(R.id.progressBarCircular);
            this.progressBarWaiting =  convertView.findViewById(R.id.progressBarWaiting);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BookItem item = (BookItem) this.mBookItems.get(position);
        if (item.getBookTitle().startsWith("drop@")) {
            this.titleName = item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf", "").replace(".drop", "");
            item.setBookTitle(this.titleName);
            this.mController.updateBooksTable(item);
        }
        if (item.getBookTitle().startsWith("sd@")) {
            this.titleName = item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf", "").replace(".drop", "");
            item.setBookTitle(this.titleName);
            this.mController.updateBooksTable(item);
        }
        // The display title strips only sd@, .epub and .pdf, and also serves as the cover's
        // content description for accessibility.
        this.titleName = item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf", "");
        viewHolder.bookTitle.setText(this.titleName);
        viewHolder.ad.setContentDescription(this.titleName);
        String bookDesc = item.getDescription();
        // The book id tag on both the row and the cover is what ClickActionListener,
        // setProgressStatus and the thumbnail loader read back. The position tag under
        // thumbnailImage is skipped for user@12345.
        convertView.setTag(R.id.bookshelf_item_booktemplate, item.getBookId());
        viewHolder.ad.setTag(R.id.bookshelf_item_booktemplate, item.getBookId());
        if (!isUserGuide(item.getBookId())) {
            viewHolder.ad.setTag(R.id.thumbnailImage, Integer.valueOf(position));
        }
        if (!isUserGuide(item.getBookId())) {
            updateExpiryTagInAdapter(convertView);
            setProgressStatus(convertView);
            setAlphaStatus(viewHolder.ad);
        }
        // The thumbnail loader gets the cover, its id tag and a new TextView that is not attached
        // to the row.
        ThumbnailManager.getThumbnailImage(this.context, (String) viewHolder.ad.getTag(R.id.bookshelf_item_booktemplate), viewHolder.ad, new TextView(this.context));
        viewHolder.ad.setClickable(true);
        viewHolder.ad.setLongClickable(true);
        // Action 2 with no group holder, so a cover tap goes through the open, pause and download
        // path of ClickActionListener.
        viewHolder.ad.setOnClickListener(new ClickActionListener(2, position));
        viewHolder.ad.setOnLongClickListener(new BookLongClickListener(item));
        // Reloads the book from the table so a status 9 record shows the start icon, even if the
        // status branches above left it hidden.
        this.mBookItem = this.mController.getBookItemFromBooksTable((String) convertView.getTag(R.id.bookshelf_item_booktemplate));
        if (this.mBookItem.getDownloadStatus().intValue() == 9) {
            viewHolder.img_download_start.setVisibility(View.VISIBLE);
            viewHolder.img_download_pause.setVisibility(View.GONE);
        }
        showPopup(viewHolder.moreOptions, item, this.titleName, bookDesc, viewHolder, position);
        return convertView;
    }

    /**
     * Hides the expiry tag first, then chooses it from the stored status. Status 3 shows the
     * waiting image, 2 keeps it hidden, 1 decides in a runnable, and any other status leaves it
     * hidden. user@12345 returns right after the reset.
     */
    private void updateExpiryTagInAdapter(View convertView) {
        String itemId = (String) convertView.getTag(R.id.bookshelf_item_booktemplate);
        final ImageView expiryImage = convertView.findViewById(R.id.book_expire_tag);
        expiryImage.setVisibility(View.GONE);
        if (isUserGuide(itemId)) {
            return;
        }
        this.mBookItem = this.mController.getBookItemFromBooksTable(itemId);
        if (this.mBookItem.getDownloadStatus().intValue() == 3) {
            expiryImage.setImageResource(R.drawable.list_waiting);
            expiryImage.setVisibility(View.VISIBLE);
        } else if (this.mBookItem.getDownloadStatus().intValue() == 2) {
            expiryImage.setVisibility(View.GONE);
        } else if (this.mBookItem.getDownloadStatus().intValue() == 1) {
            // runOnUiThread runs this at once when called on the UI thread and posts it otherwise.
            // The runnable reads the mBookItem field when it runs, so a posted run may see a book
            // loaded by a later call.
            this.context.runOnUiThread(new Runnable() {
                public void run() {
                    int result;
                    // Unread sd@ books with a stored path are extracted to the path from
                    // Utility.getExtractedBookPath using the security module, then tagged with the
                    // read icon. A ParserException is printed and the icon is still shown.
                    if (IoffLineAdapter.this.mBookItem.getBookId().startsWith("sd@")) {
                        if (IoffLineAdapter.this.mBookItem.getReadCount().intValue() == 0) {
                            if (IoffLineAdapter.this.mBookItem.getBookStorageUri() != null) {
                                String bsa_path = Utility.getExtractedBookPath(IoffLineAdapter.this.mBookItem, IoffLineAdapter.this.context);
                                String filepathbsa = IoffLineAdapter.this.mBookItem.getBookStorageUri();
                                ExtractEpub extract = new ExtractEpub(bsa_path, IoffLineAdapter.this.mBookItem, IoffLineAdapter.this.mSecurity, IoffLineAdapter.this.context);
                                try {
                                    extract.read(filepathbsa);
                                } catch (ParserException e) {
                                    e.printStackTrace();
                                }
                            }
                            expiryImage.setImageResource(R.drawable.read_icon);
                            expiryImage.setVisibility(View.VISIBLE);
                        }
                    } else if (IoffLineAdapter.this.mBookItem.getBookId().equals("user@12345")) {
                        IoffLineAdapter.this.mBookItem.getReadCount().intValue();
                    } else if (IoffLineAdapter.this.mBookItem.getBookId().startsWith("drop@")) {
                        if (IoffLineAdapter.this.mBookItem.getReadCount().intValue() == 0) {
                            if (IoffLineAdapter.this.mBookItem.getBookStorageUri() != null) {
                                String bsa_path = Utility.getExtractedBookPath(IoffLineAdapter.this.mBookItem, IoffLineAdapter.this.context);
                                String filepathbsa = IoffLineAdapter.this.mBookItem.getBookStorageUri();
                                ExtractEpub extract = new ExtractEpub(bsa_path);
                                try {
                                    extract.read(filepathbsa);
                                } catch (ParserException e) {
                                    e.printStackTrace();
                                }
                            }
                            expiryImage.setImageResource(R.drawable.read_icon);
                            expiryImage.setVisibility(View.VISIBLE);
                        } else {
                            expiryImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Every other book takes its tag from isExpired through
                        // updateExpireTagWithResult. A ParseException leaves the tag hidden from
                        // the reset above.
                        try {
                            result = IoffLineAdapter.this.context.isExpired(IoffLineAdapter.this.mBookItem).intValue();
                            IoffLineAdapter.this.updateExpireTagWithResult(expiryImage, result, IoffLineAdapter.this.mBookItem);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Attaches the three-dot menu. The book, title, description and position are copied into
     * finals at bind time, so the menu acts on the book the row showed when it was bound.
     */
    private void showPopup(ImageView moreOptions, BookItem item, String title, String desc, ViewHolder viewHolder, int position) {
        final BookItem bookItem = item;
        final String bookTitle = title;
        final String bookDesc = desc;
        final int itemPosition = position;
        moreOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu mPopupMenu = new PopupMenu(IoffLineAdapter.this.context, v);
                mPopupMenu.getMenuInflater().inflate(R.menu.popup, mPopupMenu.getMenu());
                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.add:
                                // The add item opens the full description dialog with a
                                // display-action listener for this position, so its action takes
                                // the same path as a cover tap. For account -37, sd@ titles and
                                // types 13 or 16, the subscription dates are also logged.
                                ClickActionListener descriptonClick = new ClickActionListener(2, itemPosition);
                                new FullDescriptionActivity.FullDescriptionDialog(IoffLineAdapter.this.context, bookItem, bookTitle, bookDesc, null, descriptonClick).show();
                                if (bookItem.getAccountId().equalsIgnoreCase("-37") || bookItem.getBookTitle().startsWith("sd@") || bookItem.getBookType().intValue() == 13 || bookItem.getBookType().intValue() == 16) {
                                    Log.i(IoffLineAdapter.TAG, "onMenuItemClick --add------------" + bookItem.getSubStartDate() + " " + bookItem.getSubEndDate());
                                }
                                return true;
                            // The edit item is consumed with no action.
                            case R.id.edit:
                                return true;
                            case R.id.search:
                                // The search item offers shelves from index 3 of
                                // getAllFromShelvesTable onward; the first three entries are never
                                // listed. Id and name are copied in the same order as the names,
                                // so the tapped row index maps back to a shelf id.
                                final List<Shelf> mShelfList = IoffLineAdapter.this.mController.getAllFromShelvesTable();
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(IoffLineAdapter.this.context, R.style.MaterialAlertDialogTheme);
                                builder.setTitle(IoffLineAdapter.this.context.getResources().getString(R.string.select_any_one_shelf));
                                builder.setCancelable(false);
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter(IoffLineAdapter.this.context, android.R.layout.select_dialog_item);
                                final ArrayList<Shelf> shelfarrayList = new ArrayList();
                                for (int i = 3; i < mShelfList.size(); i++) {
                                    arrayAdapter.add(((Shelf) mShelfList.get(i)).getShelfName());
                                    Shelf shelf = new Shelf();
                                    shelf.setShelfId(((Shelf) mShelfList.get(i)).getShelfId());
                                    shelf.setShelfName(((Shelf) mShelfList.get(i)).getShelfName());
                                    shelfarrayList.add(shelf);
                                }
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                // With three or fewer shelves there is nothing to pick, so a
                                // no-shelf message replaces the list.
                                if (mShelfList.size() > 3) {

                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String name = (String) arrayAdapter.getItem(which);
                                            String id = bookItem.getBookId();
                                            int shelfId = ((Shelf) shelfarrayList.get(which)).getShelfId();
                                            // Adds the book to the chosen shelf, then confirms
                                            // with the shelf name appended to the confirm string
                                            // and a closing quote.
                                            mController.addIndividualBookToShelfTable(bookItem.getBookId(), shelfId);
                                            new MaterialAlertDialogBuilder(IoffLineAdapter.this.context, R.style.MaterialAlertDialogTheme).setTitle(IoffLineAdapter.this.context.getResources().getString(R.string.book_adding_confirm_msg) + name + "'").setCancelable(false).setPositiveButton(IoffLineAdapter.this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    new MaterialAlertDialogBuilder(IoffLineAdapter.this.context, R.style.MaterialAlertDialogTheme).setTitle(IoffLineAdapter.this.context.getResources().getString(R.string.no_shelf_msg)).setCancelable(false).setPositiveButton(IoffLineAdapter.this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                mPopupMenu.show();
            }
        });
    }

    /**
     * Returns false with no dialog for user@12345 or on the NOW READING shelf. Otherwise it sets
     * the book name on the library and opens dialog 13 with the type from getLibraryMessageType;
     * the adapter's onClick acts on that type when OK is pressed.
     */
    boolean deleteOrRemoveBookItem(BookItem item) {
        if (isUserGuide(item.getBookId())) {
            return false;
        }
        if (!isValidshelfToDeleteOrRemoveBook(this.shelf)) {
            return false;
        }
        ShelfItem currentShelf = getSelectedShelf();
        this.mLibrary.setBookName(item.getBookTitle());
        showLibraryMessage(item.getBookId(), getLibraryMessageType(currentShelf, item));
        return true;
    }

    boolean isValidshelfToDeleteOrRemoveBook(ShelfItem item) {
        // Compares the selected shelf's name, so a null shelf throws NullPointerException.
        return !item.getShelfName().equals("NOW READING");
    }

    /**
     * On ALL BOOKS, type 11 books get message 5, which onClick turns into a library check-in;
     * other books get 6, a device delete. Every other shelf gets 8, which onClick also handles as
     * a delete.
     */
    int getLibraryMessageType(ShelfItem item, BookItem book) {
        if (item.getShelfName().equals("ALL BOOKS")) {
            if (book.getBookType().intValue() == 11) {
                return 5;
            }

            return 6;
        }

        return 8;
    }

    boolean isContains(BookItem item) {
        if (this.deleteList != null) {
            for (BookItem book : this.deleteList) {
                if (book.getBookId() == item.getBookId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows status 1 books at full opacity and every other status at 0.4. A book missing from the
     * table leaves the alpha as it was.
     */
    protected void setAlphaStatus(CoverAd ad) {
        BookItem item = this.mController.getBookItemFromBooksTable((String) ad.getTag(R.id.bookshelf_item_booktemplate));
        if (item != null) {
            if (item.getDownloadStatus().intValue() == 1) {
                ad.setAlpha(1.0f);
            } else {
                ad.setAlpha(0.4f);
            }
        }
    }

    private void updateSortTextView(List<BookItem> viewBooks, int resp) {
        if (resp == 0 && getSelectedShelf() != null && getSelectedShelf().getShelfName().equals("NOW READING")) {
        }
        if (this.sortTagType != 5 && this.sortTagType != 6) {
            switch (this.sortTagType) {
                default:
                    break;
            }
        }
    }

    /**
     * Result 0 shows the expired thumbnail and 3 the nearing-expiry one. Any other result shows
     * the read icon only while the read count is 0; for example, result 1 with read count 2 hides
     * the tag.
     */
    private void updateExpireTagWithResult(ImageView imageView, int resp, BookItem item) {
        imageView.setVisibility(View.VISIBLE);
        switch (resp) {
            case 0:
                imageView.setImageResource(R.drawable.thumbnail_expired);
                return;
            case 3:
                imageView.setImageResource(R.drawable.thumbnail_nearing_expiry);
                return;
            default:
                if (item.getReadCount().intValue() == 0) {
                    imageView.setImageResource(R.drawable.read_icon);
                    imageView.setVisibility(View.VISIBLE);
                    return;
                }
                imageView.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Exact, case-sensitive match against user@12345; a null id throws NullPointerException.
     */
    protected boolean isUserGuide(String id) {
        return id.equals("user@12345");
    }

    /**
     * Account ids 0 and -37 are not retail; any other account id string counts as retail. A null
     * account id throws.
     */
    public boolean isRetailBook(BookItem item) {
        if (item.getAccountId().equals(Integer.toString(0)) || item.getAccountId().equals(Integer.toString(-37))) {
            return false;
        }
        return true;
    }

    /**
     * Draws the download state of one row from its stored status. It also rebinds the adapter's
     * progress and icon fields to this row and hides the linear bar first. Rows for status 2 and 3
     * are stored in mapViewHolder so later progress messages can redraw them alone.
     */
    protected void setProgressStatus(View convertView) {
        String str = (String) convertView.getTag(R.id.bookshelf_item_booktemplate);
        this.mBookItem = this.mController.getBookItemFromBooksTable(str);
        this.mProgBar = convertView.findViewById(R.id.bookshelf_item_download_progress);
        this.mProgText = convertView.findViewById(R.id.download_progress_text);

        this.progressBarCircular = convertView.findViewById(R.id.progressBarCircular);
        this.progressBarWaiting = convertView.findViewById(R.id.progressBarWaiting);
        this.img_download_pause = convertView.findViewById(R.id.img_download_pause);
        this.img_download_start = convertView.findViewById(R.id.img_download_start);
        this.mProgBar.setVisibility(View.GONE);
        final ImageView expiryImage = convertView.findViewById(R.id.book_expire_tag);
        if (!isUserGuide(str)) {
            // Status 2 reads the percentage from the shared sProgNum, so 42 gives the text 42% and
            // a circular bar at 42, with the pause icon visible.
            if (this.mBookItem.getDownloadStatus().intValue() == 2) {
                this.mProgText.setText(sProgNum + "%");

                this.mProgText.setVisibility(View.VISIBLE);
                expiryImage.setVisibility(View.GONE);
                this.progressBarCircular.setVisibility(View.VISIBLE);
                this.progressBarCircular.setProgress((int) sProgNum);
                this.progressBarWaiting.setVisibility(View.GONE);
                this.img_download_pause.setVisibility(View.VISIBLE);
                this.img_download_start.setVisibility(View.GONE);

                this.mapViewHolder.put(str, convertView);

            } else if (this.mBookItem.getDownloadStatus().intValue() == 4) {

                // Status 4 clears both progress indicators and shows only the start icon.
                this.mProgText.setVisibility(View.GONE);
                this.progressBarCircular.setVisibility(View.GONE);
                this.progressBarCircular.setProgress(0);
                this.progressBarWaiting.setVisibility(View.GONE);
                this.img_download_start.setVisibility(View.VISIBLE);
                this.img_download_pause.setVisibility(View.GONE);

            } else if (this.mBookItem.getDownloadStatus().intValue() == 6) {
                // Status 6 hides only the text and the expiry tag, leaving the icons as earlier
                // code set them.
                this.mProgText.setVisibility(View.GONE);
                expiryImage.setVisibility(View.GONE);
            } else if (this.mBookItem.getDownloadStatus().intValue() == 10) {
                // Status 10 hides the text, both progress indicators and both icons.
                this.mProgText.setVisibility(View.GONE);
                this.progressBarCircular.setVisibility(View.GONE);
                this.progressBarCircular.setProgress(0);
                this.progressBarWaiting.setVisibility(View.GONE);
                this.img_download_start.setVisibility(View.GONE);
                this.img_download_pause.setVisibility(View.GONE);
                // Status 10 raises the download limit alert once per book for this adapter.
                if (this.limitAlertShownIds.add(str)) {
                    showAlert(this.context.getResources().getString(R.string.maximum_book_download_limit), this.mBookItem.getBookTitle());
                }
            } else if (this.mBookItem.getDownloadStatus().intValue() == 3) {
                // Status 3 shows the waiting thumbnail tag, the waiting spinner and the pause
                // icon, and the row is stored like status 2.
                this.mProgText.setVisibility(View.GONE);
                expiryImage.setVisibility(View.VISIBLE);
                expiryImage.setImageResource(R.drawable.thumbnail_waiting);
                this.progressBarCircular.setVisibility(View.GONE);
                this.progressBarCircular.setProgress(0);
                this.progressBarWaiting.setVisibility(View.VISIBLE);
                this.img_download_start.setVisibility(View.GONE);
                this.img_download_pause.setVisibility(View.VISIBLE);
                this.mapViewHolder.put(str, convertView);

            } else if (this.mBookItem.getDownloadStatus().intValue() == 1) {
                // Status 1 hides every download control, then sets the expiry tag in a runnable.
                // Unlike updateExpiryTagInAdapter, drop@ books are extracted whatever their read
                // count and get no icon change here.
                this.mProgText.setVisibility(View.GONE);
                this.progressBarCircular.setVisibility(View.GONE);
                this.progressBarCircular.setProgress(0);
                this.progressBarWaiting.setVisibility(View.GONE);
                this.img_download_start.setVisibility(View.GONE);
                this.img_download_pause.setVisibility(View.GONE);
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        int result;
                        if (IoffLineAdapter.this.mBookItem.getBookId().startsWith("sd@")) {
                            if (IoffLineAdapter.this.mBookItem.getReadCount().intValue() == 0) {
                                if (IoffLineAdapter.this.mBookItem.getBookStorageUri() != null) {
                                    String bsa_path = Utility.getExtractedBookPath(IoffLineAdapter.this.mBookItem, IoffLineAdapter.this.context);
                                    String filepathbsa = IoffLineAdapter.this.mBookItem.getBookStorageUri();
                                    ExtractEpub extract = new ExtractEpub(bsa_path, IoffLineAdapter.this.mBookItem, IoffLineAdapter.this.mSecurity, IoffLineAdapter.this.context);
                                    try {
                                        extract.read(filepathbsa);
                                    } catch (ParserException e) {
                                        e.printStackTrace();
                                    }
                                }
                                expiryImage.setImageResource(R.drawable.read_icon);
                            }
                        } else if (IoffLineAdapter.this.mBookItem.getBookId().equals("user@12345")) {
                            IoffLineAdapter.this.mBookItem.getReadCount().intValue();
                        } else if (IoffLineAdapter.this.mBookItem.getBookId().startsWith("drop@")) {
							if (IoffLineAdapter.this.mBookItem.getBookStorageUri() != null) {
								String bsa_path = Utility.getExtractedBookPath(IoffLineAdapter.this.mBookItem, IoffLineAdapter.this.context);
								String filepathbsa = IoffLineAdapter.this.mBookItem.getBookStorageUri();
								ExtractEpub extract = new ExtractEpub(bsa_path);
								try {
									extract.read(filepathbsa);
								} catch (ParserException e) {
									e.printStackTrace();
								}
							}
						} else {
                            try {
                                result = IoffLineAdapter.this.context.isExpired(IoffLineAdapter.this.mBookItem).intValue();
                                IoffLineAdapter.this.updateExpireTagWithResult(expiryImage, result, IoffLineAdapter.this.mBookItem);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            } else {
                // Any other status hides only the text and the linear bar.
                this.mProgText.setVisibility(View.GONE);
                this.mProgBar.setVisibility(View.GONE);
            }
        } else if (isUserGuide(str)) {
            this.mProgText.setVisibility(View.GONE);
            this.mProgBar.setVisibility(View.GONE);
            expiryImage.setVisibility(View.GONE);
        } else {
            this.mProgText.setVisibility(View.GONE);
            this.mProgBar.setVisibility(View.GONE);
            expiryImage.setVisibility(View.GONE);
        }
    }

    /**
     * Walks from the tapped view up through its parents and returns the first edit_shelf found in
     * any ancestor's subtree. The walk stops at the first parent that is not a View, such as the
     * view root, and then returns null.
     */
    private ImageView findRowEditShelf(View view) {
        Object current = view;
        while (current instanceof View) {
            ImageView found = (ImageView) ((View) current).findViewById(R.id.edit_shelf);
            if (found != null) {
                return found;
            }
            current = ((View) current).getParent();
        }
        return null;
    }

    /**
     * The title is passed through Html.fromHtml, so markup in a book title is rendered rather than
     * shown literally.
     */
    public void showAlert(String msg, String title) {
        new MaterialAlertDialogBuilder(this.context, R.style.MaterialAlertDialogTheme).setTitle(Html.fromHtml(title)).setCancelable(false).setMessage(msg).setPositiveButton("OK", new DismissClickListener()).show();
    }

    /**
     * Looks up the connectivity service by its string name. No active network, or any exception,
     * returns false; otherwise the result is isConnectedOrConnecting.
     */
    boolean isOnline() {
        boolean flag = false;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (networkInfo != null) {
                flag = networkInfo.isConnectedOrConnecting();
            }
            return flag;
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION------ : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the plain platform AlertDialog with a single negative Ok button that only dismisses.
     */
    public void showAlertMessage(String text, String title) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(text).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Driven by viewCount from update, not by the book list. Before update is called, or when
     * there are fewer items than columns (3 items over 4 columns gives 0), the adapter reports
     * empty.
     */
    public boolean isEmpty() {
        return this.viewCount == 0;
    }

    /**
     * Registers observers only on dataObservable, which every refresh in this class notifies.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        this.dataObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.dataObservable.unregisterObserver(observer);
    }

    /**
     * Reloads the given shelf with the current sort code. Shelf id 2 is then replaced by the five
     * most recently viewed books. childStatus is resized and observers are notified.
     */
    public void notifyChangeByShelf(ShelfItem item) {
        Html.fromHtml(item.getShelfName());
        if (item != null) {
            this.mBookItems = this.mController.getBooksInShelf(item.getShelfId(), null, null, 0, this.sortTagType, null);
            if (item.getShelfId() == 2) {
                retrieveLatestFiveBooks();
            }
        }
        if (this.mBookItems != null) {
            this.mTotalBookCount = this.mBookItems.size();
        } else {
            this.mTotalBookCount = 0;
        }
        this.childStatus = new int[this.mTotalBookCount];
        this.dataObservable.notifyChanged();
    }

    /**
     * Returns the offset once it reaches the page size and 1 before that. With a page of 12,
     * offset 20 gives 20 and offset 5 gives 1.
     */
    public int getFirstPosition() {
        if (this.offset >= this.pageItemCount) {
            return this.offset;
        }
        return 1;
    }

    public int getLastPosition() {
        return this.offset + this.itemsCount;
    }

    public int getTotalItemsCount() {
        return this.mTotalBookCount;
    }

    public void setTotalCount(int total) {
        this.mTotalBookCount = total;
    }

    public boolean isDeleteMode() {
        return this.deleteMode;
    }

    /**
     * Invalidates observers rather than reporting a change, so bound adapter views treat the data
     * as no longer valid. It shares deleteMode with setEditMode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        this.dataObservable.notifyInvalidated();
    }

    /**
     * Loads shelf 2 with sort code 14 and keeps, in that order, the first five books that have a
     * last-viewed date. A list of eight with three undated books keeps the five dated ones. The
     * count and childStatus follow, and observers are notified.
     */
    public void retrieveLatestFiveBooks() {
        List<BookItem> latestfiveBooks = new ArrayList();
        List<BookItem> selectedItems = getSelectedBooks();
        List<BookItem> viewBooks = this.mController.getBooksInShelf(Integer.valueOf(2), null, null, 0, 14, null);
        int count = 0;
        for (int index = 0; index < viewBooks.size(); index++) {
            BookItem item = (BookItem) viewBooks.get(index);
            if (item.getLastViewedDate() != null && count < 5) {
                latestfiveBooks.add(item);
                count++;
            }
        }
        this.mBookItems = latestfiveBooks;
        if (this.mBookItems != null) {
            this.mTotalBookCount = this.mBookItems.size();
        } else {
            this.mTotalBookCount = 0;
        }
        this.childStatus = new int[this.mTotalBookCount];
        this.dataObservable.notifyChanged();
    }

    /**
     * Records the sort code and keyword, and reloads the selected shelf with that code when one is
     * set. The new code becomes sortTagType, so later shelf reloads keep it.
     */
    public void sortByOrder(int tag, String value) {
        List<BookItem> latestfiveBooks = new ArrayList();
        this.sortByNumber = tag;
        this.sortKeyword = value;
        List<BookItem> selectedItems = getSelectedBooks();
        if (getSelectedShelf() != null) {
            this.mBookItems = this.mController.getBooksInShelf(getSelectedShelf().getShelfId(), null, null, 0, tag, null);
        }
        this.sortTagType = tag;
        // Selection flags gathered before the reload are copied by id onto the new objects, so
        // edit-mode selection survives a re-sort.
        setBookstatusInEditMode(this.mBookItems, selectedItems);
        // Shelf id 2 is replaced by up to five books from sort code 14 that have a last-viewed
        // date, matching retrieveLatestFiveBooks.
        if (getSelectedShelf().getShelfId() == 2) {
            List<BookItem> viewBooks = this.mController.getBooksInShelf(Integer.valueOf(2), null, null, 0, 14, null);
            int count = 0;
            for (int index = 0; index < viewBooks.size(); index++) {
                BookItem item = (BookItem) viewBooks.get(index);
                if (item.getLastViewedDate() != null && count < 5) {
                    latestfiveBooks.add(item);
                    count++;
                }
            }
            this.mBookItems = latestfiveBooks;
        }
        this.mTotalBookCount = this.mBookItems.size();
        this.childStatus = new int[this.mTotalBookCount];
        this.dataObservable.notifyChanged();
    }

    /**
     * Does the same reload as sortByOrder but does not notify observers, so the views refresh only
     * when a caller notifies dataObservable. The selected shelf must be set or the first line
     * throws.
     */
    public void switchSort(int code, String value) {
        List<BookItem> latestfiveBooks = new ArrayList();
        this.sortByNumber = code;
        this.sortKeyword = value;
        List<BookItem> selectedItems = getSelectedBooks();

        this.mBookItems = this.mController.getBooksInShelf(getSelectedShelf().getShelfId(), null, null, 0, code, null);

        this.mTotalBookCount = this.mBookItems.size();
        this.sortTagType = code;
        setBookstatusInEditMode(this.mBookItems, selectedItems);
        this.mTotalBookCount = this.mBookItems.size();
        if (getSelectedShelf().getShelfId() == 2) {
            List<BookItem> viewBooks = this.mController.getBooksInShelf(Integer.valueOf(2), null, null, 0, 14, null);
            int count = 0;
            for (int index = 0; index < viewBooks.size(); index++) {
                BookItem item = (BookItem) viewBooks.get(index);
                if (item.getLastViewedDate() != null && count < 5) {
                    latestfiveBooks.add(item);
                    count++;
                }
            }
            this.mBookItems = latestfiveBooks;
        }
        this.mTotalBookCount = this.mBookItems.size();
        this.childStatus = new int[this.mTotalBookCount];
    }

    /**
     * If the shelf list's selected position differs from tag, the activity animates to the shelf.
     * Otherwise the current shelf is re-sorted with the sort type QuickActionUtils holds. The API
     * 11 check is true on any current device.
     */
    public void readingNowItems(ShelfItem item, int tag) {
        if (Build.VERSION.SDK_INT >= 11 && this.context.shelfItemListAdapter.getSelectedPos() != tag) {
            this.context.bookListViewAnimation(item);
        } else {
            sortByOrder(QuickActionUtils.getmSelectedSorttype(), null);
        }
    }

    /**
     * Saves the sort code under sort_type in app_preferences; commit writes it synchronously.
     */
    private void updateRestoreSortPreferences(int sortType) {
        SharedPreferences.Editor editor = this.mRestoreAppPreferences.edit();
        editor.putInt("sort_type", sortType);
        editor.commit();
    }

    /**
     * Skipped when resp is 0. Otherwise the scan clears expiryExecute at the first book whose
     * isExpired result is not 0, or whose dates fail to parse.
     */
    private void updateSortExpiryDate(List<BookItem> viewBooks, int resp) {
        while (this.expiryExecute && resp != 0) {
            for (int index = 0; index < viewBooks.size(); index++) {
                int result;
                try {
                    if (this.context.isExpired((BookItem) viewBooks.get(index)).intValue() == 0) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } catch (ParseException parseException) {
                    Log.e(TAG, "EXCEPTION------ :ParseException " + parseException.getMessage());
                    parseException.printStackTrace();
                    result = 0;
                }

                if (result == 0) {
                    this.expiryExecute = false;
                    break;
                }
                if (!this.expiryExecute) {
                    return;
                }
            }
        }
    }

    /**
     * Runs only while resp is 0. Each pass collects the capital first letters of the titles and
     * raises wordsCount by one, so from the starting value of -1 a list of 3 books takes 4 passes.
     */
    private void updateWordsTagTitleForSort(List<BookItem> viewBooks, int resp, int count) {
        StringBuffer wordsString = new StringBuffer("");
        while (this.wordsCount != viewBooks.size() && resp == 0) {
            for (int index = 0; index < viewBooks.size(); index++) {
                if (viewBooks.get(index) != null && ((BookItem) viewBooks.get(index)).getBookTitle().toUpperCase().substring(0, 1).matches("[A-Z]")) {
                    wordsString.append(((BookItem) viewBooks.get(index)).getBookTitle().toUpperCase().substring(0, 1));
                }
            }
            this.wordsCount++;
        }
    }

    /**
     * The body runs at most once: execute is cleared at the first book with a read count of 0 or
     * less, and otherwise after the loop ends. resp 0 skips it.
     */
    private void updateMostReadCountForTags(List<BookItem> viewBooks, int resp) {
        while (this.execute && resp != 0) {
            for (int index = 0; index < viewBooks.size(); index++) {
                if (((BookItem) viewBooks.get(index)).getReadCount().intValue() <= 0) {
                    this.execute = false;
                    break;
                }
                if (!this.execute) {
                    return;
                }
            }
            this.execute = false;
        }
    }

    /**
     * Records the sort code and keyword, then reloads mBookItems using mode 3, sort 5 and the
     * keyword from the current offset. A one-second toast appears when nothing matches; otherwise
     * a shelfSearchResult analytics event is recorded. Observers are notified in both cases.
     */
    public void searchBy(int selected, String name) {
        this.sortByNumber = selected;
        this.sortKeyword = name;
        if (getSelectedShelf().getShelfName().equals("+ ADD SHELF")) {
            // The "+ ADD SHELF" entry searches the whole books table; any real shelf searches
            // within it. No result limit is applied.
            this.mBookItems = this.mController.getBooksTableRows(this.offset, Integer.MAX_VALUE, 3, 5, name);
        } else if (!getSelectedShelf().getShelfName().equals("+ ADD SHELF")) {
            this.mBookItems = this.mController.getBooksInShelf(getSelectedShelf().getShelfId(), this.offset, null, 3, 5, name);
        }
        this.mTotalBookCount = this.mBookItems.size();
        if (this.mTotalBookCount == 0) {
            Utility.showToast(this.context, (int) R.string.search_not_found, 1000);
        } else {
            // When the analytics manager exists, a new TouchScreen on the activity gets the size
            // from Display.getSize, the Touch gesture type, and portrait or landscape (orientation
            // 2 is landscape). It is then attached to the event.
            AWSEvents AWSEvents = com.zendanor.ioffline.commons.AWSEvents.getInstance(this.context);
            if (AWSEvents.getMobileAnalyticsManager() != null) {
                AnalyticsEvent valueObj_shelfSearchResult = AWSEvents.getMobileAnalyticsManager().getEventClient().createEvent("shelfSearchResult").withAttribute("screenName", "Shelf");
                valueObj_shelfSearchResult.addAttribute("searchKeyword", name);
                AWSEvents.addCommonAttribute(valueObj_shelfSearchResult, false);
                View searchView = this.context.findViewById(R.id.action_search);
                this.context.screen = new TouchScreen();
                this.context.screen.setScreenName("Shelf");
                Display display = this.context.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;
                this.context.screen.setScreenWidth(screenWidth + "");
                this.context.screen.setScreenHeight(screenHeight + "");
                this.context.screen.setGestureType("Touch");
                if (searchView != null) {
                    // Writes the coordinates of later touches on the search view into the
                    // activity's screen object. Returning false lets the view still handle each
                    // touch.
                    searchView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            IoffLineAdapter.this.context.screen.setTouchX("" + event.getX());
                            IoffLineAdapter.this.context.screen.setTouchY("" + event.getY());
                            return false;
                        }
                    });
                }
                if (this.context.getResources().getConfiguration().orientation == 2) {
                    this.context.screen.setDisplayOrientation("landscape");
                } else {
                    this.context.screen.setDisplayOrientation("portrait");
                }
                AWSEvents.addTouchScreenEvents(valueObj_shelfSearchResult, this.context.screen);
                AWSEvents.getMobileAnalyticsManager().getEventClient().recordEvent(valueObj_shelfSearchResult);
            }
        }
        this.dataObservable.notifyChanged();
    }

    /**
     * Position 0 clears the filter and any other position stores value; the sort code and keyword
     * reset either way, and observers are notified.
     */
    public void filterByCategory(int position, String value) {
        this.sortByNumber = 0;
        this.sortKeyword = null;
        if (position == 0) {
            this.filter = null;
        } else {
            this.filter = value;
        }
        this.dataObservable.notifyChanged();
    }

    public List<BookItem> getMarkedDeleteItems() {
        return this.deleteList;
    }

    /**
     * Stores the page geometry and sets viewCount to whole rows: 12 items over 4 columns gives 3.
     * A column count of 0 throws ArithmeticException.
     */
    public void update(int itemCount, int columnCount, int rowHeight) {
        this.pageColumnCount = columnCount;
        this.pageItemCount = itemCount;
        this.maxRowHeight = rowHeight;
        this.viewCount = itemCount / columnCount;
    }

    public void setItemId(String id) {
        this.ItemId = id;
    }

    public String getItemId() {
        return this.ItemId;
    }

    public void setConnectionId(String id) {
        this.Connection = id;
    }

    public String getConnectionId() {
        return this.Connection;
    }

    /**
     * Stores resultantDay, 30 days after the current date as computed by ObjectUtils, only when no
     * value exists yet. Later opens keep the first date, and any failure is logged as a warning.
     */
    private void performSharedPrefCheckForUserRating() {
        SharedPreferences sharedPrefForUserRating = this.context.getSharedPreferences("com.zendanor.ioffline.rating", 0);
        try {
            if (sharedPrefForUserRating.getString("resultantDay", null) == null) {
                sharedPrefForUserRating.edit().putString("resultantDay", ObjectUtils.addDaysToCurrentDate(30)).apply();
            }
        } catch (Exception e) {
            Log.w(IoffLineShelf.class.getSimpleName(), "Something went wrong in adding day to S.P!");
        }
    }

    /**
     * Above API 16 the slide animation goes into the start options bundle. On older versions
     * overridePendingTransition is called right after startActivity, which the platform requires.
     */
    private void startActivityWithAnimation(Intent intent) {
        if (Build.VERSION.SDK_INT > 16) {
            this.context.startActivity(intent, ActivityOptions.makeCustomAnimation(this.context, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
            return;
        }
        this.context.startActivity(intent);
        this.context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Reads the same deleteMode field as isDeleteMode.
     */
    public boolean isEditMode() {
        return this.deleteMode;
    }

    public void setEditMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        this.dataObservable.notifyInvalidated();
    }

    public void setSelectedShelf(ShelfItem shelfItem) {
        this.shelf = shelfItem;
    }

    public ShelfItem getSelectedShelf() {
        return this.shelf;
    }

    /**
     * Reads the book to record a bookDownloadStart analytics event, stores the progress and asks
     * for an immediate redraw. currentDownloadingID is not changed here, so that redraw uses the
     * id from the previous progress or finish callback.
     */
    @Override
    public void onBookDownloadStart(int bookType, long progressNum, String itemId) {
        this.item = this.mController.getBookItemFromBooksTable(itemId);
        createStatsDownloadClickEvent(itemId, "Shelf", this.item.getBookFormat(), "bookDownloadStart", this.item.getBookType());
        sProgNum = progressNum;
        this.mRefreshListHandler.sendEmptyMessage(0);

    }

    /**
     * Each update stores the id and progress and queues a redraw one second later. The value drawn
     * is whatever sProgNum holds when the message runs, not the value from this call.
     */
    @Override
    public void onProgressupdate(int bookType, long progressNum, String itemId) {
        this.currentDownloadingID = itemId;
        sProgNum = progressNum;
        this.mRefreshListHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Schedules message 2 one second later, which rebinds the whole list with the final status.
     */
    @Override
    public void onBookDownloadFinished(int bookType, int result, String itemId) {
        this.currentDownloadingID = itemId;
        this.mRefreshListHandler.sendEmptyMessageDelayed(2, 1000);

    }

    /**
     * Passes the error to DownloadErrorRunnable on the UI thread, since it shows dialogs and
     * touches views.
     */
    public void onBookDownloadError(final String errmsg, final String itemId) {
        this.context.runOnUiThread(new DownloadErrorRunnable(errmsg, itemId));
    }

    /**
     * Treats the string as seconds and multiplies by 1000 for Date, so 90 becomes 90000 ms. The
     * result is formatted in the device's default time zone, and a non-numeric string throws
     * NumberFormatException.
     */
    private String timeStampToDate(String timStamp) {
        return new SimpleDateFormat("dd-MM-yy|HH:mm").format(new Date(Long.valueOf(timStamp).longValue() * 1000));
    }

    /**
     * Only itemId 0 collects the selected books; any other value, or a null list, returns an empty
     * list.
     */
    public List<BookItem> deleteBookfromShelf(int itemId) {
        List<BookItem> list = new ArrayList();
        if (itemId == 0 && this.mBookItems != null) {
            for (BookItem item : this.mBookItems) {
                if (item.isSelected()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Clears every selection flag in the current list.
     */
    public void refreshDeleteList() {
        if (this.mBookItems != null) {
            for (BookItem item : this.mBookItems) {
                if (item.isSelected()) {
                    item.setSelection(false);
                }
            }
        }
    }

    /**
     * Always returns a new list, empty when nothing is loaded or selected.
     */
    public List<BookItem> getSelectedBooks() {
        List<BookItem> selectedFiles = new ArrayList();
        if (!(this.mBookItems == null || this.mBookItems.size() == 0)) {
            for (BookItem item : this.mBookItems) {
                if (item.isSelected()) {
                    selectedFiles.add(item);
                }
            }
        }
        return selectedFiles;
    }

    /**
     * Marks each book whose id equals a selected id; flags are only set, never cleared. With
     * selected ids a and c and books a, b, c, books a and c become selected.
     */
    public void setBookstatusInEditMode(List<BookItem> viewBooks, List<BookItem> selectedBooks) {
        if (selectedBooks.size() != 0) {
            for (BookItem book : viewBooks) {
                for (BookItem bookItem : selectedBooks) {
                    if (bookItem.getBookId().equals(book.getBookId())) {
                        book.setSelection(true);
                    }
                }
            }
        }
    }

    /**
     * Empties the list through notifyChange(1), leaving a count of 0 and an empty childStatus.
     */
    public void onStop() {
        notifyChange(1);
    }

    /**
     * Collapsing hides the description, restores the open arrow, forgets every recorded layout and
     * arrow, and sets this slot to 0.
     */
    public void expandOrCollapseView(IOfflineExpandableAdapter.GroupHolder h, int groupPosition, BookItem bookItem) {
        if (h.descriptionLayout.getVisibility() == View.VISIBLE) {
            h.descriptionLayout.setVisibility(View.GONE);
            h.img.setImageResource(R.drawable.open_arrow);
            this.lastView.clear();
            this.openImage.clear();
            this.childStatus[groupPosition] = 0;
            return;
        }
        // Expanding reallocates childStatus so every other group reads 0. It then hides every
        // layout and resets every arrow recorded since the last collapse, this one included,
        // before showing this layout.
        this.childStatus = new int[this.mTotalBookCount];
        this.lastView.add(h.descriptionLayout);
        this.openImage.add(h.img);
        for (View view : this.lastView) {
            view.setVisibility(8);
        }
        for (View view2 : this.openImage) {
            ((ImageView) view2).setImageResource(R.drawable.open_arrow);
        }
        h.descriptionLayout.setVisibility(View.VISIBLE);
        this.childStatus[groupPosition] = 1;
        String htm = null;
        try {
            // The book info HTML is percent-encoded with Uri.encode before loadData. A
            // ParseException leaves htm null, so no content is loaded, though the layout is still
            // shown with the close arrow.
            htm = Uri.encode(ViewController.getBookInfo(bookItem, this.mController, getScreenOrientation()));
        } catch (ParseException e) {
            Log.e(TAG, "EXCEPTION------ :ParseException " + e.getMessage());
            e.printStackTrace();
        }
        if (htm != null && this.childStatus[groupPosition] == 1) {
            h.description.loadData(htm, "text/html; charset=utf-8", "UTF-8");
        }
        if (this.childStatus[groupPosition] == 1) {
            h.img.setImageResource(R.drawable.close_arrow);
            h.descriptionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 1 for portrait and 2 for landscape, matching the Configuration constants, and 0 for
     * any other orientation.
     */
    public int getScreenOrientation() {
        if (this.context.getResources().getConfiguration().orientation == 1) {
            return 1;
        }
        if (this.context.getResources().getConfiguration().orientation == 2) {
            return 2;
        }
        return 0;
    }

    public void onReturnToBookShelfFinish(BookItem item) {
    }

    public void onReturnToBookShelfFinish(String[] bookIds) {
    }

    /**
     * Deletes the book's file when one exists, removes the book through the activity, resets its
     * library timestamp and reloads the current shelf.
     */
    public void oncheckinFinish(BookItem item) {
        if (item.getBookStorageUri() != null) {
            File file = new File(item.getBookStorageUri());
            if (file.exists()) {
                file.delete();
            }
        }
        this.context.deleteBook(item);
        this.mLibrary.getLibraryDB().resetTimeStamp(item);
        notifyChangeByShelf(getSelectedShelf());
    }

    public void oncheckinFinish(String[] bookIds) {
    }

    /**
     * Posts the check-out message, type 7, to the UI thread with the book's title set on the
     * library.
     */
    public void oncheckoutFinish(final BookItem bookId) {
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                IoffLineAdapter.this.mLibrary.setBookName(bookId.getBookTitle());
                IoffLineAdapter.this.showLibraryMessage(bookId.getBookId(), 7);
            }
        });
    }

    /**
     * Passes the failure to CheckinFailedRunnable on the UI thread.
     */
    public void onCheckinCheckoutFailed(final BookItem bookId, final int itemError) {
        this.context.runOnUiThread(new CheckinFailedRunnable(bookId, itemError));
    }

    public void oncheckoutFinish(String[] bookIds) {
    }

    public void oncheckinStart(BookItem item) {
    }

    public void oncheckinStart(String[] bookIds) {
    }

    public void oncheckoutStart(BookItem item) {
    }

    public void oncheckoutStart(String[] bookIds) {
    }

    public void onReturnToBookShelfStart(BookItem item) {
    }

    public void onReturnToBookShelfStart(String[] bookIds) {
    }

    /**
     * Type 4 is never shown. Any other type opens dialog 13 with the book id and type, and onClick
     * below reads them back from the OK button's tags.
     */
    public void showLibraryMessage(String itemId, int msgType) {
        if (msgType != 4) {
            Bundle bundle = new Bundle();
            bundle.putString("bookId", itemId);
            bundle.putInt("messageType", msgType);
            this.context.showDialog(13, bundle);
        }
    }

    /**
     * Shows the type stored in the library with an empty book id; -1 shows nothing.
     */
    public void showLibraryMessage() {
        if (this.mLibrary.getMessageType() != -1) {
            Bundle bundle = new Bundle();
            bundle.putString("bookId", "");
            bundle.putInt("messageType", this.mLibrary.getMessageType());
            this.context.showDialog(13, bundle);
        }
    }

    /**
     * Handles the buttons of dialog 13. OK reads the message type and book id from its tags. Type
     * 5 checks the book in through the library, 6 and 8 delete it, and any other type only
     * dismisses. Cancel dismisses as well. Every dismiss that does not act sets library message 4,
     * which showLibraryMessage never displays.
     */
    public void onClick(View view) {
        int msgType;
        switch (view.getId()) {
            case R.id.Ok_library_message:
                msgType = ((Integer) view.getTag(R.id.library_message)).intValue();
                switch (msgType) {
                    case 5:
                        BookItem book = this.mController.getBookItemFromBooksTable((String) view.getTag(R.id.Ok_library_message));
                        this.mLibrary.checkin(book, this);
                        this.context.dismissDialog(13);
                        return;
                    case 6:
                    case 8:
                        BookItem bookItem = this.mController.getBookItemFromBooksTable((String) view.getTag(R.id.Ok_library_message));
                        this.context.deleteBook(bookItem);
                        this.context.dismissDialog(13);
                        return;
                    default:
                        this.context.dismissDialog(13);
                        this.mLibrary.setLibraryMessage(4);
                        return;
                }
            case R.id.cancel_libray_message:
                this.context.dismissDialog(13);
                this.mLibrary.setLibraryMessage(4);
                return;
            default:
                return;
        }
    }

    /**
     * Builds an analytics event with the book id, an empty gesture, display attributes and file
     * format, then records it. The flag passed to addCommonAttribute is false for book types 13
     * and 16 and true otherwise. Nothing happens when no analytics manager exists.
     */
    public void createStatsDownloadClickEvent(String itemId, String viewName, int fileFormat, String eventName, int bookType) {
        AWSEvents AWSEvents = com.zendanor.ioffline.commons.AWSEvents.getInstance(this.context);
        if (AWSEvents.getMobileAnalyticsManager() != null) {
            AWSEvents.setbookId(itemId);
            AWSEvents.setCPBook();
            boolean CPBook;
            AnalyticsEvent valueObj_downloadclick = AWSEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName).withAttribute("screenName", "Shelf");
            AWSEvents.addBookId(valueObj_downloadclick, itemId);
            AWSEvents.addGestureAttributes(valueObj_downloadclick, "null");
            AWSEvents.addDisplayAttributes(valueObj_downloadclick, this.context);
            AWSEvents.addFileFormat(valueObj_downloadclick, fileFormat);
            AWSEvents.getUseridFromBook(itemId);
            if (bookType == 13 || bookType == 16) {
                CPBook = false;
            } else {
                CPBook = true;
            }
            AWSEvents.awsRecordEvents(valueObj_downloadclick, AWSEvents.addCommonAttribute(valueObj_downloadclick, Boolean.valueOf(CPBook)));
        }
    }

    /**
     * Together with isEnabled returning false, every position is disabled, so item clicks never
     * fire and all taps come from the listeners set on child views.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Ids are positions, and hasStableIds returns false, so ids change when the list is reloaded.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Every row reports type 1, which stays below the count of 2, so all rows share one recycling
     * pool.
     */
    public int getItemViewType(int position) {
        return 1;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    public boolean isLibraryBook(BookItem item) {
        return false;
    }
}
