/*
 * Keeps an in-memory map from page keys such as "Page 3" to bookmark rows for the chapter on
 * screen, and turns the reader's position into stored fractions. When a page load starts, a
 * background thread queries all bookmarks for the book and chapter. When the load finishes, a step
 * on the UI thread keeps the chapter's active rows and keys each one by a page. That page comes
 * from the row's stored fraction and the reader mode: mode 1 measures along scroll height, modes 2
 * and 3 along page width. runAfterQuery makes the finish step wait for the query. Lookups, adds
 * and removals then use the map, and removals also update or delete the database row.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.ioffline.commons.view.web.BookmarkLoadListener;
import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.HashMap;
import java.util.List;

public class EpubBookmarkUtil implements BookmarkLoadListener {

    private static final String TAG = EpubBookmarkUtil.class.getSimpleName();
    /**
     * Load types for EpubBookmarkLoadThread: ON_LOADSTART runs the query on a started thread,
     * while ON_LOAD_FINISH builds the map when the thread object is run on the UI thread.
     */
    public static final int ON_LOADSTART = 0;
    public static final int ON_LOAD_FINISH = 1;
    private EPUBReader mContext;
    private CustomWebView mCustomWebview;
    private EpubBookmarkLoadHandler mEpubBookmarkLoadHandler;
    private EpubBookmarkLoadThread mEpubBookmarkLoadThread;
    /**
     * Raw rows from the last query for the book and chapter, replaced at each load start; a failed
     * query leaves the earlier list in place.
     */
    private List<EpubSelectionItem> mEpubSelctionList;
    /**
     * Page key to bookmark for the current chapter; null until the first finish step, after which
     * lookups, adds and removals read it.
     */
    private HashMap<String, EpubSelectionItem> mEpubBookmarkMap;
    private Controller mController;
    private EPUBManager manager;
    private static final String PAGE = "Page ";

    /**
     * Reads the EPUB manager and web view from the reader once, so both must exist when this is
     * built; the controller is requested with type 0.
     */
    public EpubBookmarkUtil(EPUBReader context) {
        this.mContext = context;
        this.manager = context.client.getEPUBManager();
        mCustomWebview = context.mWebViewFragment.mWebview;
        mController = DBControllerFactory.getDBController(0, context);
    }

    /**
     * Runs on the loader thread at load start. It replaces the list that onFinishLoading later
     * filters, so a finish that arrives while it runs waits until it has returned.
     */
    private void getAllBookmarks(String bookId, String opfId) throws Exception {

        mEpubSelctionList = mController.getAllBookMarksForEpub(bookId, opfId);

    }

    private void onFinishLoading(String bookId, String opfId,
                                 float totalContentLength, float singleContentLength) {
        // A new map is assigned before filtering, so entries from an earlier chapter never carry
        // over; if the list is null the map stays empty.
        mEpubBookmarkMap = new HashMap<String, EpubSelectionItem>();
        if (mEpubSelctionList != null) {
            for (EpubSelectionItem item : mEpubSelctionList) {

                // Only rows with a positive status in this chapter are keyed; removeBookmark sets
                // status 0 on rows it keeps for the server, which drops them here.
                if (item.getStatus() > 0 && item.getOpfId().equals(opfId)) {
                    String pageposition = getPageKeyforBookmark(item,
                            totalContentLength, singleContentLength);

                    // The first row for a page wins and later rows with the same key are skipped,
                    // so each page maps to one bookmark.
                    if (mEpubBookmarkMap != null
                            && !mEpubBookmarkMap.containsKey(pageposition)) {
                        mEpubBookmarkMap.put(pageposition, item);
                    }
                }
            }
        }
    }

    private String getPageKeyforBookmark(EpubSelectionItem item,
                                         float totalContentLength, float singleContentLength) {

        String pagekey = null;

        // Any mode other than 1, 2 or 3 leaves the key null, which HashMap stores as a single null
        // key.
        if (manager.getReaderMode() == 1) {
            pagekey = getBookmarkPageForVerticalMode(item, totalContentLength,
                    singleContentLength);
        } else if (manager.getReaderMode() == 2
                || manager.getReaderMode() == 3) {
            pagekey = getBookmarkPageForHorizontalMode(item, totalContentLength,
                    singleContentLength);
        }

        return pagekey;
    }

    public boolean isPageBookmarked(int selectedBookmark) {

        return checkBookMark(selectedBookmark);

    }

    /**
     * on adding new epub selection addNewBookmark method should be called.
     */
    @Override
    public void addNewBookmark(String vEpubModeKey,
                               EpubSelectionItem vEpubSelectionItem) {

        // Before the first finish step the map is null and the bookmark is not recorded; put
        // replaces an entry with the same key, unlike onFinishLoading, which keeps the first.
        if (mEpubBookmarkMap != null) {

            mEpubBookmarkMap.put(vEpubModeKey, vEpubSelectionItem);
        }

    }

    private boolean checkBookMark(int selectedBookmark) {

        if (manager.getReaderMode() == 2) {
            manager.getWebviewWidth();

        } else if (manager.getReaderMode() == 1) {
            manager.getWebviewHeight();
        }

        return false;

    }

    /**
     * Returns the current reading position as "fraction@page".
     */
    public String getBookMarkPercent() {

        // Vertical example: view height 800, content 4000 at scale 1, scrollY 1600 gives fraction
        // 0.4 and last visible page round(2400/800) = 3, so "0.400000@3".
        if (manager.getReaderMode() == 1) {

            float lastY;
            int heightOfCW = mCustomWebview.getHeight();

            float webcontentHeight = mCustomWebview.getContentHeight()
                    * mCustomWebview.getScale();
            System.out.println("getScrollY" + mCustomWebview.getScrollY());
            float scrolledHeight = mCustomWebview.getScrollY();
            int lastVisiblePage = Math.round((scrolledHeight + heightOfCW)
                    / heightOfCW);
            lastY = scrolledHeight / webcontentHeight;

            return getDecimalFormat(lastY) +
                    "@" + lastVisiblePage;

        } else if (manager.getReaderMode() == 2
                || manager.getReaderMode() == 3) {

            float toatlWebViewWidth = manager.getWebviewContentWidth();
            int currpage = manager.getCurrentpage();
            int totalPage = manager.getChapterPageCount();
            float currenPageWidth = manager.getWebviewWidth();
            // With no pages or no page width the fraction is reported as zero but the current page
            // is still appended.
            if (totalPage == 0 || currenPageWidth == 0)
                return getDecimalFormat(0.0f) + "@" + currpage;

            // Paged example: page 2, width 600, content width 3000 gives 2*600/3000 = 0.4, so
            // "0.400000@2".
            return getDecimalFormat(currpage * currenPageWidth
                    / toatlWebViewWidth) + "@" + currpage;
        }
        return null;
    }

    private String getDecimalFormat(Float value) {
        // Six decimals in the default locale, so the decimal separator follows the device locale.
        return String.format("%.6f", value);
    }

    private String getBookmarkPageForVerticalMode(EpubSelectionItem item,
                                                  float totalContentLength, float singleContentLength) {
        // The stored fraction is of the scaled content height, so the length is scaled before the
        // fraction is turned back into pixels.
        float scaledContentLength = totalContentLength * mCustomWebview.getScale();
        float startPosition;
        try {
            startPosition = Float.parseFloat(item.getSelectionRange());
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            // An unparsable range counts as the top of the chapter, which maps to "Page 1".
            startPosition = 0;
        }

        // Example: fraction 0.5, content 2000 at scale 1, page height 500 gives round((1000 + 500)
        // / 500) = 3, so "Page 3"; the added page height makes pages start at 1.
        int page = Math.round((startPosition * scaledContentLength + singleContentLength)
                / singleContentLength);

        return PAGE + Integer.toString(page);
    }

    private String getBookmarkPageForHorizontalMode(EpubSelectionItem item,
                                                    float totalContentLength, float singleContentLength) {
        float startPosition = 0;
        int page = 0;
        try {
            startPosition = Float.parseFloat(item.getSelectionRange());

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }

        // Example: content width 3000, fraction 0.5, page width 600 gives round(2.5) = 3, so "Page
        // 3"; a range that fails to parse stays 0 and gives "Page 0".
        page = Math.round(totalContentLength * startPosition
                / singleContentLength);

        return PAGE + Integer.toString(page);

    }

    public String lastProgressPercent() {

        if (manager.getReaderMode() == 1) {
            float webContentHeight = mCustomWebview.getContentHeight()
                    * mCustomWebview.getScale();
            mCustomWebview.getHeight();

            // Mode 1 returns the raw float text, for example "0.4", without the six-decimal format
            // or a page suffix.
            float lastY = mCustomWebview.getScrollY() / webContentHeight;
            return lastY + "";

        } else if (manager.getReaderMode() == 2
                || manager.getReaderMode() == 3) {

            int currentPageNumber = manager.getCurrentpage();
            int toatlPages = manager.getChapterPageCount();
            float onePageWidth = manager.getWebviewWidth();
            float totalContentWidth = manager.getWebviewContentWidth();

            if (toatlPages == 0 || onePageWidth == 0)
                return "" + getDecimalFormat(0.0f);

            // Same fraction as getBookMarkPercent in paged modes, without the page suffix.
            return ""
                    + getDecimalFormat((currentPageNumber * onePageWidth)
                    / totalContentWidth);
        }

        return null;

    }

    @Override
    public void onLoadPageFinished(String opfId,
                                   String bookId, float totalContentLength,
                                   float singleContentLength) {
        // Finish threads are only passed to runOnUiThread and never started, so an alive thread
        // here is a load-start thread.
        if (mEpubBookmarkLoadThread != null
                && mEpubBookmarkLoadThread.isAlive()) {
            EpubBookmarkLoadThread loader = mEpubBookmarkLoadThread;
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(
                    ON_LOAD_FINISH, opfId, bookId, totalContentLength,
                    singleContentLength);

            // The earlier thread may still be running its getAllBookmarks call, so the map is
            // built once that query has returned.
            if (!loader.runAfterQuery(mEpubBookmarkLoadThread)) {
                // false means queryDone was already set, so the list is ready and the finish step
                // is posted now.
                mContext.runOnUiThread(mEpubBookmarkLoadThread);
            }

        } else {

            // No query is in flight, so the finish step runs against the list the last query left.
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(
                    ON_LOAD_FINISH, opfId, bookId, totalContentLength,
                    singleContentLength);

            mContext.runOnUiThread(mEpubBookmarkLoadThread);
        }

    }

    @Override
    public void onStartPageLoad(String opfId, String bookId) {

        if (mEpubBookmarkLoadThread != null
                && mEpubBookmarkLoadThread.isAlive()) {
            // The interrupt only takes effect if the earlier thread has not yet reached its
            // isInterrupted check; a query already running is not stopped.
            mEpubBookmarkLoadThread.interrupt();
            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,
                    opfId, bookId, 0f, 0f);
            mEpubBookmarkLoadThread.start();
        } else {

            mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,
                    opfId, bookId, 0f, 0f);

            mEpubBookmarkLoadThread.start();
        }

    }

    @Override
    public void removeBookmark(String pageKey, EpubSelectionItem item) {

        if (mEpubBookmarkMap == null) {
            return;
        }

        // The entry leaves the map even when no database row is found for it.
        EpubSelectionItem selectionItem = mEpubBookmarkMap.get(pageKey);
        mEpubBookmarkMap.remove(pageKey);
        if (selectionItem != null) {
            // The row is reloaded by selection id, so the update writes current database values
            // and not the cached copy.
            selectionItem = mController.getEpubSelectionItemfromTable(selectionItem.getSelectionId());
        }
        if (selectionItem == null) {
            return;
        }

        int serverId = selectionItem.getServerId();

        // Rows with a server id are kept with status 0 and marked not updated; rows known only
        // locally are deleted.
        if (serverId > 0) {

            selectionItem.setUpdated(false);

            selectionItem.setStatus(0);
            mController.updateEpubSelection(selectionItem);
        } else {
            mController.deleteEpubSelection(selectionItem.getSelectionId());
        }

    }

    @Override
    public void removeBookmark(EpubSelectionItem item) {
        String pageposition;
        // The key is recomputed from the live view sizes; mode 1 uses content and view height,
        // every other mode uses the manager's widths.
        if (manager.getReaderMode() == 1) {

            pageposition = getBookmarkPageForVerticalMode(item,
                    mCustomWebview.getContentHeight(), mCustomWebview.getHeight()
            );
        } else {

            pageposition = getBookmarkPageForHorizontalMode(item,
                    manager.getWebviewContentWidth(),
                    manager.getWebviewWidth());
        }
        if (pageposition != null) {

            EpubSelectionItem selectionItem = mEpubBookmarkMap.get(pageposition);
            if (selectionItem != null) {
                mEpubBookmarkMap.remove(pageposition);
            }

        }

    }

    /**
     * Started as a background thread for the query, or passed as a Runnable to runOnUiThread for
     * the finish step, so run executes on whichever thread calls it.
     */
    private class EpubBookmarkLoadThread extends Thread {

        private int loadType = -1;
        private String opfId, bookId;
        private float toatlContentLength, singleContentLength;
        private Runnable afterQuery;
        /**
         * Read and written only under this object's monitor, together with afterQuery.
         */
        private boolean queryDone;

        /**
         * Stores the finish step and returns true while the query is pending; once queryDone is
         * set, it returns false and the caller posts the step itself, so the step runs once either
         * way.
         */
        private synchronized boolean runAfterQuery(Runnable finish) {
            if (queryDone) {
                return false;
            }
            afterQuery = finish;
            return true;
        }

        EpubBookmarkLoadThread(int loadType, String opfId, String bookId,
                               float toatlContentLength, float singleContentLength) {
            this.loadType = loadType;
            this.opfId = opfId;
            this.bookId = bookId;
            this.toatlContentLength = toatlContentLength;
            this.singleContentLength = singleContentLength;

        }

        @Override
        public void run() {

            switch (loadType) {
                case ON_LOADSTART:
                    if (isInterrupted()) {
                        return;
                    }
                    try {
                        getAllBookmarks(bookId, opfId);
                    } catch (Exception e) {
                        // queryDone is still set after a failed query, so a waiting finish step
                        // runs anyway.
                        e.printStackTrace();
                    }
                    Runnable next;
                    // This pairs with runAfterQuery: a step registered before this point is posted
                    // here, and any later one is posted by its caller.
                    synchronized (this) {
                        queryDone = true;
                        next = afterQuery;
                    }
                    if (next != null) {
                        mContext.runOnUiThread(next);
                    }
                    break;

                case ON_LOAD_FINISH:
                    if (isInterrupted()) {
                        return;
                    }
                    onFinishLoading(bookId, opfId, toatlContentLength,
                            singleContentLength);

                    break;

            }

            super.run();
        }
    }

    private void invalidateOptionMenu(Context context) {
    }

    private class EpubBookmarkLoadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }

    }

    /**
     * True only when the key is in the map built by onFinishLoading or added by addNewBookmark;
     * false before the first finish step.
     */
    public boolean isPageBookmarked(String pagePosition) {

        boolean retFlag = false;

        if (mEpubBookmarkMap != null

                && mEpubBookmarkMap.containsKey(pagePosition)) {
            retFlag = true;
        }

        return retFlag;
    }

}
