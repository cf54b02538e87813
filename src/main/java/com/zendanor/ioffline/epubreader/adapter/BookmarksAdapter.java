/*
 * Shows a book's bookmarks as rows with a title, a creation date and a selection checkbox, and
 * handles the edit, cancel and delete buttons of the header/footer view. The bookId constructor
 * starts an EpubSelectionThread with an EpubSelectionHandler built around this adapter.
 * refreshBookmarkList or refreshBookmarksSearchList then copy the thread's list into bookmark_list
 * and redraw. The header/footer view's isEditMode flag decides whether row checkboxes are shown.
 * Ticking a box marks its EpubSelectionItem as selected. Each row's title comes from the matching
 * table-of-contents entry when one exists.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.BookmarksFragment;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionThread;
import com.zendanor.ioffline.epubreader.activity.NotebookActivity;
import com.zendanor.ioffline.epubreader.activity.TabHeaderFooterView;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    /**
     * Holds the holder of the row most recently bound by getView; it is overwritten on every call.
     */
    private ViewHolder holder;

    private EpubSelectionHandler mEpubSelectionHandler;
    private EpubSelectionThread mEpubSlectionThread;
    public EPub book;
    public List<EpubSelectionItem> bookmark_list;
    private AlphaAnimation appear;
    private ListView list;
    TabHeaderFooterView mHeaderFooterView;
    boolean showStarted;
    public EPUBManager manager;
    String mBookId;
    ViewHolder currentHolder, visibleHolder;

    public Object getVisibleHolder() {
        return visibleHolder;
    }

    /**
     * The argument is cast to ViewHolder, so passing any other type throws ClassCastException.
     */
    public void setVisibleHolder(Object TempVisibleHolder) {
        this.visibleHolder = (ViewHolder) TempVisibleHolder;
    }

    public BookmarksAdapter(Context context, String bookId) {
        super();
        this.context = context;
        mEpubSelectionHandler = new EpubSelectionHandler(this, this.context);
        mBookId = bookId;
        mHeaderFooterView = BookmarksFragment.getHeaderFooterView();
        // manager has no initializer, so this branch always runs for a new adapter and also loads
        // the book.
        if (manager == null) {
            manager = BookstoreClient.getInstance(context).getEPUBManager();
            book = manager.getEPub();
        }
        // The load starts last, after the handler and book id it depends on are set.
        SetBookmarkList();
    }

    private void SetBookmarkList() {
        mEpubSlectionThread = new EpubSelectionThread(context,
                mEpubSelectionHandler, 5, mBookId);
        mEpubSlectionThread.start();

    }

    /**
     * This constructor sets only the context and list. mHeaderFooterView, manager and the
     * selection thread stay null, so getView, onClick and the refresh methods need an adapter
     * built with a book id.
     */
    public BookmarksAdapter(Context context, ListView list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // bookmark_list stays null until a refresh method copies the thread's result, so the list
        // shows no rows until then.
        return bookmark_list != null ? bookmark_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        EpubSelectionItem bookmark_items = bookmark_list.get(position);
        Logger.debug(getClass(), "The item is "
                + (bookmark_items == null ? true : false));
        return bookmark_items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated and given a holder only when none is recycled; recycled rows get
        // theirs back from the view tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tab_bookmarkrow, parent,
                    false);

            Typeface tf = Typeface.createFromAsset(this.context.getAssets(),
                    "fonts/Roboto-Medium.ttf");// load the font
            appear = new AlphaAnimation(0.3F, 1.0F);
            appear.setDuration(500);
            appear.setFillAfter(true);
            holder = new ViewHolder();

            holder.bookmark = (TextView) convertView.findViewById(R.id.B_title);
            holder.bookmark.setAnimation(appear);
            holder.bookmark.setTypeface(tf);
            holder.date = (TextView) convertView.findViewById(R.id.B_creationdate);
            holder.date.setAnimation(appear);

            holder.position = position;
            holder.buttonDelete = (CheckBox) convertView.findViewById(R.id.B_delete);
            convertView.setTag(holder);
            // The holder is also tagged on the checkbox, so code handed only the checkbox can
            // reach its row's views.
            holder.buttonDelete.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        mHeaderFooterView.BookmarkCheck(true);

        // INVISIBLE, rather than GONE, keeps the checkbox's space, so row content does not shift
        // when edit mode toggles.
        if (mHeaderFooterView.isEditMode) {
            holder.buttonDelete.setVisibility(View.VISIBLE);
        } else {
            holder.buttonDelete
                    .setVisibility(View.INVISIBLE);

        }
        final EpubSelectionItem bookmark_item = bookmark_list.get(position);
        // The old listener is cleared before restoring the checked state. Otherwise setChecked on
        // a recycled row would fire the previous row's listener and flip that row's bookmark
        // selection.
        holder.buttonDelete.setOnCheckedChangeListener(null);
        holder.buttonDelete.setChecked(bookmark_item.getSelected());

        // Both branches set the same 90 by 90 pixel size; only the background drawable differs
        // between selected and unselected.
        if (bookmark_item.getSelected()) {
            holder.buttonDelete.setBackground(convertView.getResources()
                    .getDrawable(R.drawable.bookselect_green));
            ViewGroup.LayoutParams layoutParams = holder.buttonDelete
                    .getLayoutParams();
            layoutParams.width = 90;
            layoutParams.height = 90;
            holder.buttonDelete.setLayoutParams(layoutParams);
        } else {
            holder.buttonDelete.setBackground(convertView.getResources()
                    .getDrawable(R.drawable.bookdeselect));
            ViewGroup.LayoutParams layoutParams = holder.buttonDelete
                    .getLayoutParams();
            layoutParams.width = 90;
            layoutParams.height = 90;
            holder.buttonDelete.setLayoutParams(layoutParams);

        }

        holder.buttonDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The model is updated and the list redrawn, so the next bind picks the matching
                // background above.
                bookmark_item.setSelected(isChecked);
                notifyDataSetChanged();
            }
        });

        String opfId = bookmark_item.getOpfId();
        // When no table-of-contents entry matches the bookmark's opf id, the stored display title
        // is shown instead.
        TOCItem referenceItem = manager.getTocItemFromOpfid(opfId);
        // The date renders as a three-letter month, a two-digit day, a comma and a four-digit
        // year, with no space after the comma, prefixed by "Added on: ".
        String date = changeTimeStampToDate(bookmark_item.getSelectionCreationDate());
        String creationDate = "Added on: "+date;
        if(referenceItem == null){
            holder.bookmark.setText(bookmark_item.getSelectionDisplayTitle());
            holder.date.setText(creationDate);
        }else{
            holder.bookmark.setText(referenceItem.getTitle());
            holder.date.setText(creationDate);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView bookmark;
        TextView date;
        CheckBox buttonDelete;
        int position;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // The edit case falls through into cancel, so both buttons run the same toggle. The
            // current isEditMode value, not which button was pressed, decides the direction.
            case R.id.editbutton:
                // Click on edit button
            case R.id.cancelbutton:
                // Click on cancel button
                if (!mHeaderFooterView.isEditMode) {
                    // Show Delete and cancel button
                    mHeaderFooterView.mEditbutton.setVisibility(View.INVISIBLE);
                    // Entering edit mode hides edit, shows delete and cancel, and redraws so every
                    // row shows its checkbox.
                    mHeaderFooterView.mDeleteButton.setVisibility(View.VISIBLE);
                    mHeaderFooterView.mCancel.setVisibility(View.VISIBLE);
                    mHeaderFooterView.isEditMode = true;
                    notifyDataSetChanged();
                } else {
                    mHeaderFooterView.mEditbutton.setVisibility(View.VISIBLE);
                    mHeaderFooterView.mDeleteButton
                            .setVisibility(View.INVISIBLE);
                    mHeaderFooterView.mCancel.setVisibility(View.INVISIBLE);
                    mHeaderFooterView.isEditMode = false;
                    notifyDataSetChanged();
                }
                break;
            case R.id.deletebutton:
                // Click on Delete button

                mEpubSlectionThread = new EpubSelectionThread(context,
                        mEpubSelectionHandler, 13,
                        mBookId);
                mEpubSlectionThread.removeEpubSelection(bookmark_list,
                        3);

                // The count is taken from bookmark_list after the removal call and covers every
                // item still flagged selected. Three ticked rows out of eight report 3 to the
                // delete stat event.
                int count = 0;
                for (int i = 0; i < bookmark_list.size(); i++) {
                    if (bookmark_list.get(i).getSelected()) {
                        count++;
                    }

                }
                v.findViewById(R.id.deletebutton);
                NotebookActivity.createAnnotationDeleteStatEventBookmark("bookmarkDelete", count, v);
                notifyDataSetChanged();
                break;

            default:

                break;
        }

    }

    /**
     * Registers this adapter as the footer listener, so the edit, cancel and delete buttons reach
     * onClick.
     */
    public void initializeHeaderFooterView() {
        BookmarksFragment.getHeaderFooterView()
                .setListenerToFooterView(this);
    }

    /**
     * Looks up the position through v's parent, so v must sit directly inside a row. The list must
     * have been set by the second constructor or setList.
     */
    int getLocation(View v) {
        return list.getPositionForView((View) v.getParent());
    }

    public void setList(ListView list) {
        this.list = list;
    }

    public void refreshBookmarkList() {
        Logger.debug(getClass(), "refreshBookmarkList::"
                + (bookmark_list != null ? bookmark_list.size() : "is null"));
        // Copies the thread's latest result, then updates the edit button and redraws.
        bookmark_list = mEpubSlectionThread.getEpubSlectionList();
        enableDisableEditButton();
        notifyDataSetChanged();
    }

    public void refreshBookmarksSearchList() {
        bookmark_list = mEpubSlectionThread.getEpubSlectionSearchList();
        enableDisableEditButton();
        notifyDataSetChanged();
    }

    /**
     * Edit is enabled only when at least one bookmark is loaded.
     */
    private void enableDisableEditButton() {
        if ((bookmark_list != null) && (bookmark_list.size() > 0))
            mHeaderFooterView.mEditbutton.setEnabled(true);
        else
            mHeaderFooterView.mEditbutton.setEnabled(false);
    }


    /**
     * The timestamp is read as epoch milliseconds. A null or non-numeric value makes parseLong
     * throw; that is caught and today's date is formatted instead.
     */
    private String changeTimeStampToDate(String timestamp) {
        SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd,yyyy");
        Long timeStamp = null;

        try {
            timeStamp = Long.parseLong(timestamp);
        } catch (Exception e) {

        }
        if (timeStamp != null) {
            Date date = new Date(timeStamp);
            return dateformat.format(date);
        } else {
            return dateformat.format(new Date());
        }
    }

}
