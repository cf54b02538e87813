/*
 * Shows Dropbox files as selectable book tiles on the add-shelf screen and tracks which ones the
 * user picked. The working list dropboxlist drives the count, the items and the views. Searches
 * rebuild it from dropboxlistBackup, while sorting reorders it in place; because both fields start
 * as the same list object, a sort reorders the backup too. Selection is stored in each
 * DropboxFileModel's flag, set by tile taps or by matching books already in shelf 1, and
 * getDropboxSelectedBooks collects the selected files. childStatus records which list group is
 * expanded.
 */
package com.zendanor.ioffline.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.DropBoxBookTitleComparator;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.main.viewcontroller.BookSelection;
import com.zendanor.ioffline.main.viewcontroller.DropBoxListViewAdapter;
import com.zendanor.ioffline.main.viewcontroller.DropBoxLogout;
import com.zendanor.ioffline.main.viewcontroller.ViewController;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.dropbox.DropboxFileModel;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DropBoxAdapter extends ViewController {
    private static final String TAG = DropBoxAdapter.class.getSimpleName();

    public DropBoxAdapter(IoffLineAddShelf context, ServiceClient serviceClient,
            List<DropboxFileModel> dropboxlist) {
        super(context, serviceClient);
        // Both fields point to the caller's list; the backup is what search and reset read from.
        dropboxlistBackup = dropboxlist;
        this.dropboxlist = dropboxlist;
        mTotalBookCount = this.dropboxlist.size();
        // One expand flag per file; its length stays at the construction count even when a search
        // shortens the list.
        childStatus = new int[mTotalBookCount];
    }

    @Override
    public int getCount() {
        // Returns the cached count, which notifyChangeByShelf and dropBoxSearch refresh after they
        // replace the list.
        return mTotalBookCount;
    }

    @Override
    public Object getItem(int pos) {
        return dropboxlist.get(pos);
    }

    @Override
    public View getView(final int pos, View gridViewitem, ViewGroup arg2) {
        ViewHolder holder;
        DropboxFileModel dropboxFileModel = null;
        // View recycling: the tile is inflated and its child views cached in a ViewHolder only
        // when no old view is supplied; otherwise the holder stored as the view's tag is reused.
        if (gridViewitem == null) {
            gridViewitem = LayoutInflater.from(context).inflate(
                    R.layout.addshelf_book_item, arg2, false);
            holder = new ViewHolder();
            holder.coverAd = (CoverAd) gridViewitem
                    .findViewById(R.id.addshelf_item_booktemplate);
            holder.selectionView = (ImageView) gridViewitem
                    .findViewById(R.id.addshelf_item_select);
            holder.bookTitle = (TextView) gridViewitem
                    .findViewById(R.id.book_title_text);
            holder.moreOptions = (ImageView) gridViewitem
                    .findViewById(R.id.more_options);
            holder.moreOptions.setVisibility(View.GONE);
            gridViewitem.setTag(holder);
        } else {

            holder = (ViewHolder) gridViewitem.getTag();
        }

        dropboxFileModel = dropboxlist.get(pos);

        // A file is marked selected when shelf 1 already holds a book whose id is "drop@" plus the
        // file's revision; for revision "r7" the matching id is "drop@r7". The loop only ever sets
        // the flag to true, so a matched file stays selected.
        List<BookItem> bookIdList = mController.getBookItemsInShelf(1);

        if (bookIdList != null && bookIdList.size() > 0) {

            for (int bookCount = 0; bookCount < bookIdList.size(); bookCount++) {

                if (bookIdList.get(bookCount).getBookId()
                        .equals("drop@" + dropboxFileModel.getFileRevision()))
                    dropboxFileModel.setSelection(true);
            }

        }

        if (dropboxFileModel.getSelection()) {
            holder.selectionView.setImageResource(R.drawable.bookselect);
        } else {
            holder.selectionView.setImageResource(R.drawable.bookdeselect);
        }

        // Tags the book id on both the tile and its cover, and the position on the cover, so
        // handlers that hold only the view can find its file.
        gridViewitem.setTag(R.id.addshelf_item_booktemplate,
                dropboxFileModel.getBookId());
        holder.coverAd.setTag(R.id.addshelf_item_booktemplate,
                dropboxFileModel.getBookId());

        holder.coverAd.setTag(R.id.thumbnailImage, pos);

        // The title shown is the file name without ".epub", so "Moby Dick.epub" becomes "Moby
        // Dick".
        String title = dropboxFileModel.getFileName().replace(".epub", "");
        holder.bookTitle.setText(title);

        holder.coverAd.setClickable(true);

        // A new listener is attached on each bind, so it always holds the current position and
        // selection icon.
        holder.coverAd.setOnClickListener(new ClickActionListener(title, pos,
                holder.selectionView));

        // The accessibility text is set only when selected_books exists, and that list is read at
        // the same position as the grid.
        if (selected_books != null) {

            if (selected_books.get(pos).getSelection()) {
                holder.coverAd.setContentDescription(title + " "
                        + context.getResources().getString(
                                R.string.txt_double_tap_remove_shelf));
            } else {
                holder.coverAd.setContentDescription(title
                        + " "
                        + context.getResources().getString(
                                R.string.txt_double_tap_add_shelf));
            }
        }

        ThumbnailManager.setCoverArt(
                context,
                SplashScreen.setcoverArt(dropboxFileModel.getFileName()),
                holder.coverAd);

        return gridViewitem;
    }

    /**
     * Caches a tile's child views so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView selectionView;
        CoverAd coverAd;
        TextView bookTitle;
        ImageView moreOptions;
    }

    @Override
    public void onSyncProgress(Account account, int status) {

    }

    @Override
    public void doLogout(Account account) {
        // Builds a DropBoxLogout from the screen context and the stored mAccount field, then calls
        // execute().
        DropBoxLogout dropBoxLogout = new DropBoxLogout(context, mAccount);
        dropBoxLogout.execute();
    }

    @Override
    public void notifyChangeByShelf(int selectedShelf, int shelfType,
            String currentShelfType) {
        // 4 restores the unfiltered list, anything else filters by the search text
        if (selectedShelf == 4) {
            // The backup holds the full list from construction, so restoring shows every file.
            dropboxlist = dropboxlistBackup;
            mTotalBookCount = dropboxlist.size();
        } else {
            // Each search filters the full list kept in the backup, which value 4 later restores.
            dropboxlist = dropboxlistBackup;
            dropBoxSearch(currentShelfType);
        }

    }

    @Override
    public void notifyChangeByShelf(String selectedShelf, int shelfType) {
        // The string argument is ignored; only the sort code reaches dropBoxSort.
        dropBoxSort(shelfType);
    }

    @Override
    public void notifyChangeByCategory(Integer selectedShelf, int shelfType,
            String displayName) {

    }

    @Override
    public void clearAll() {

    }

    @Override
    public void init() {
    }

    @Override
    public void setSelectedBooksInShelf(List<BookSelection> selected) {
    }

    @Override
    public List<BookSelection> getSelectedBooks() {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    /**
     * Collects the files whose selection flag is set, skipping any already added as judged by
     * equals. Returns null when the working list is null or empty, and an empty list when files
     * exist but none is selected.
     */
    public List<DropboxFileModel> getDropboxSelectedBooks() {

        List<DropboxFileModel> dropboxSelectedItems = new ArrayList<DropboxFileModel>();

        if (dropboxlist != null && dropboxlist.size() != 0) {
            for (DropboxFileModel DropboxModel : dropboxlist) {
                if (DropboxModel.getSelection()
                        && !dropboxSelectedItems.contains(DropboxModel)) {
                    dropboxSelectedItems.add(DropboxModel);
                }
            }

            return dropboxSelectedItems;

        }

        return null;
    }

    public String getSelectedShelf() {
        return selectedShelf;
    }

    public void setSelectedShelf(String selectedShelf) {
        this.selectedShelf = selectedShelf;
    }

    /**
     * Click handler for tiles and group indicators; each constructor fills only the fields its
     * click path uses: the cover path needs selection_view and bookTitle, and the group path needs
     * groupHolder.
     */
    public class ClickActionListener implements View.OnClickListener {

        int itemno;
        ImageView selection_view;
        String bookTitle;
        DropBoxListViewAdapter.GroupHolder groupHolder;

        public ClickActionListener(int k,
                DropBoxListViewAdapter.GroupHolder groupHolder) {
            itemno = k;
            this.groupHolder = groupHolder;
        }

        public ClickActionListener(int k, ImageView selection) {
            itemno = k;
            selection_view = selection;
        }

        public ClickActionListener(String bookTitle, int k, ImageView selection) {
            itemno = k;
            selection_view = selection;
            this.bookTitle = bookTitle;
        }

        @Override
        public void onClick(View v) {

            // Dispatches on the clicked view's id: either template id toggles the file's selection
            // flag, icon and spoken description, and the group indicator expands or collapses that
            // row.
            switch (v.getId()) {
                case R.id.bookshelf_item_booktemplate:
                case R.id.addshelf_item_booktemplate: {
                    // itemno indexes the current working list, so it matches the position bound in
                    // getView.
                    DropboxFileModel dropboxFileModel = dropboxlist.get(itemno);
                    if (dropboxFileModel.getSelection()) {
                        selection_view.setImageResource(R.drawable.bookdeselect);
                        dropboxFileModel.setSelection(false);
                        v.setContentDescription(bookTitle
                                + " "
                                + context
                                        .getResources()
                                        .getString(
                                                R.string.txt_double_tap_remove_shelf));
                    } else {
                        selection_view.setImageResource(R.drawable.bookselect);
                        dropboxFileModel.setSelection(true);
                        v.setContentDescription(bookTitle
                                + " "
                                + context
                                        .getResources()
                                        .getString(
                                                R.string.txt_double_tap_add_shelf));
                    }
                }
                    break;
                case R.id.group_indicator:
                    expandOrCollapseView(groupHolder, itemno);

                    break;
            }
        }
    }

    /**
     * Keeps at most one group open: collapsing clears this position's flag, while expanding first
     * clears every flag and then sets this one to 1. The add-shelf adapter is then refreshed so
     * the rows redraw with the new state.
     */
    public void expandOrCollapseView(DropBoxListViewAdapter.GroupHolder holder,
            int position) {

        if (holder.descriptionLayout.getVisibility() == View.VISIBLE) {
            holder.descriptionLayout.setVisibility(View.GONE);
            childStatus[position] = 0;
        } else {
            for (int i = 0; i < childStatus.length; i++) {
                if (childStatus[i] != 0) {
                    childStatus[i] = 0;
                }
            }
            holder.descriptionLayout.setVisibility(View.VISIBLE);
            childStatus[position] = 1;
        }

        context.mAddShelfAdapter.notifyDataSetChanged();
    }

    public void dropBoxSort(int sortField) {

        // 5 sorts titles A-Z, anything else Z-A
        if (sortField == 5) {

            // Collections.sort reorders the list object itself, so nothing needs reassigning; null
            // or empty lists are skipped.
            if ((dropboxlist != null && dropboxlist.size() != 0)) {
                Collections.sort(dropboxlist, new DropBoxBookTitleComparator());
            }

        } else {

            if ((dropboxlist != null && dropboxlist.size() != 0)) {
                // Reversing the title comparator gives Z-A order.
                Collections.sort(dropboxlist, Collections
                        .reverseOrder(new DropBoxBookTitleComparator()));
            }
        }

    }

    /**
     * Flips the file's selection flag, whichever way it was set.
     */
    public void deSelectBooks(DropboxFileModel dropBoxFileModel) {

        if (dropBoxFileModel.getSelection()) {
            dropBoxFileModel.setSelection(false);
        } else if (!dropBoxFileModel.getSelection()) {
            dropBoxFileModel.setSelection(true);
        }

    }

    /**
     * Filters the current working list, so callers reset it from the backup first, as
     * notifyChangeByShelf does.
     */
    public void dropBoxSearch(String searchPatten) {
        List<DropboxFileModel> dropBoxSearchResult = new ArrayList<DropboxFileModel>();

        // A null or empty query adds nothing, so the list becomes empty and the count becomes 0.
        if (searchPatten != null && searchPatten.length() != 0) {
            // Both the query and the names are lower-cased with the English locale, which makes
            // the match case-insensitive; the query is also trimmed.
            String normalizedQuery = searchPatten.toString().trim()
                    .toLowerCase(Locale.ENGLISH);

            for (int count = 0; count < dropboxlist.size(); count++) {

                DropboxFileModel dropBoxFileModel = dropboxlist.get(count);

                String message = dropBoxFileModel.getFileName().toString()
                        .toLowerCase(Locale.ENGLISH);

                // A file matches when its whole name, or any word separated by spaces, starts with
                // the query. For the query "gr", "The Great Gatsby.epub" fails the first test, but
                // its word "great" matches, so the file is added once and the loop breaks.
                if (message.startsWith(normalizedQuery)) {
                    dropBoxSearchResult.add(dropBoxFileModel);
                } else {
                    String[] split = message.split(" ");

                    for (String text : split) {
                        if (!text.startsWith(normalizedQuery)) {
                            continue;
                        }

                        dropBoxSearchResult.add(dropBoxFileModel);
                        break;

                    }

                }

            }

        }

        // The result replaces the working list and the count, which getCount and getView then use.
        dropboxlist = dropBoxSearchResult;
        mTotalBookCount = dropboxlist.size();

    }
}
