/*
 * Shows bookmarked audio items in a RecyclerView, one row each with order number, title, duration
 * and the time it was bookmarked. One row can be highlighted as selected. Long titles collapse to
 * three lines with a toggle, and expanded rows are remembered in a static map that any row tap
 * clears. Row taps go to the ClickListener by adapter position. The delete icon removes the item
 * and clears its bookmark flag in the SQLite AudioMetaData table. Deleting the last bookmark
 * switches AudioPlayerFragment's shared static views back to the Player tab, with a new
 * AudioAdapter over the full audio list.
 */
package com.zendanor.audioebookreader;

import android.app.Application;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MyViewHolder> {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Adapter position of the highlighted row; NO_POSITION matches no row, so every row binds
     * plain.
     */
    public int selectedPos = RecyclerView.NO_POSITION;
    /**
     * Set by setSelection and updateProgress, and only read in the selected row's log output.
     */
    private float progress = 0;
    private List<Audio> bookmarkAudioList;
    /**
     * Static, so it is shared by every adapter instance and outlives this one. The key is the book
     * id and audio id joined as strings (book 12, audio 3 gives "123"). The value STATE_EXPAND
     * marks an expanded title, and a missing key means collapsed.
     */
    public static HashMap<String, Integer> showMoreState = new HashMap<String, Integer>();
    private Application appContext=null;
    private String playPause="pause";
    private Boolean selectItem=false;
    /**
     * Labels compared case-insensitively with the button's current text to pick the toggle
     * direction, so the button must show exactly one of these.
     */
    private String showMore="Show more";
    private String showLess="Show less";
    /**
     * Line count a long title collapses to; titles over this get the toggle button.
     */
    private int maxLines=3;
    public String databaseName;
    public final int STATE_EXPAND = 1;
    private final ClickListener listener;

    public BookmarkAdapter(Application appContext,List<Audio> bookmarkAudioList,ClickListener listener) {
        this.bookmarkAudioList = bookmarkAudioList;
        this.listener=listener;
        this.appContext=appContext;
        // Reads AudioPlayerFragment.storage, which must already be set when the adapter is built.
        databaseName = AudioPlayerFragment.storage.loadDBname();
    }


    @Override
    public BookmarkAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the player list; the holder turns on the bookmark-only
        // views.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_list_item, parent, false);
        return new BookmarkAdapter.MyViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(final BookmarkAdapter.MyViewHolder holder, final int position) {
        // Both branches are applied on every bind, so a row that loses the selection is redrawn
        // plain when setSelection notifies it.
        holder.itemView.setBackgroundColor(selectedPos == position ? Color.parseColor("#f2f2f2") : Color.WHITE);
        holder.title.setTypeface(selectedPos==position? Typeface.defaultFromStyle(Typeface.BOLD):Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.index.setTypeface(selectedPos==position? Typeface.defaultFromStyle(Typeface.BOLD):Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.duration.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        final Audio audio = bookmarkAudioList.get(position);
        holder.duration.setText(audio.getDuration());
        holder.index.setText(String.valueOf(audio.getOrderNumber()));
        holder.title.setText(audio.getTitle());
        if(bookmarkAudioList.size()>0) {
            Log.v("BookmrakAdapter", "getBookmarkDateTime:-" + audio.getBookmarkDateTime());
            String addedOnText = appContext.getResources().getString(R.string.added_on);
            // The label is the localized "added on" string followed directly by the stored
            // bookmark time, with no separator added.
            String formatedDate = addedOnText + audio.getBookmarkDateTime();
            Log.v("@@@@@@@@","from date:@"+formatedDate);
            holder.bookmarkListItem.setText(formatedDate);
        }
        // Line count is only known after the TextView is laid out, so the collapse decision is
        // posted to run after layout.
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                int lines = holder.title.getLineCount();
                // A saved expand state counts only when the title is longer than three lines; then
                // the full title shows (up to 100 lines) with "Show less".
                if(lines>maxLines && showMoreState.containsKey(""+AudioReaderActivity.bookId+audio.getId())) {
                    int state = showMoreState.get(""+AudioReaderActivity.bookId+audio.getId()).intValue();
                    if (state == STATE_EXPAND) {
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(100);
                        holder.title.setText(audio.getTitle());
                        holder.showmore.setText(showLess);
                    } else {
                        if(lines>maxLines) {
                            holder.showmore.setVisibility(View.VISIBLE);
                            holder.title.setMaxLines(maxLines);
                            holder.title.setText(audio.getTitle());
                        }else{
                            holder.showmore.setVisibility(View.GONE);
                            holder.title.setText(audio.getTitle());
                        }
                    }
                }else if(lines>maxLines){
                    holder.showmore.setVisibility(View.VISIBLE);
                    holder.title.setMaxLines(maxLines);
                    holder.title.setText(audio.getTitle());
                }else{
                    holder.showmore.setVisibility(View.GONE);
                    holder.title.setText(audio.getTitle());
                }
            }
        });

        holder.showmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding stores STATE_EXPAND so later binds keep the row open; collapsing
                // removes the key.
                if (holder.showmore.getText().toString().equalsIgnoreCase(showMore)) {
                    holder.title.setMaxLines(100);
                    holder.title.setText(audio.getTitle());
                    holder.showmore.setText(showLess);
                    showMoreState.put("" + AudioReaderActivity.bookId + audio.getId(), STATE_EXPAND);
                } else {
                    holder.showmore.setText(showMore);
                    holder.title.setMaxLines(maxLines);     //Start with 3 lines
                    holder.title.setText(audio.getTitle());
                    showMoreState.remove("" + AudioReaderActivity.bookId + audio.getId());
                }
            }
        });

        // Uses the position captured at bind time; both branches remove the item, write isbookmark
        // 0 with the current time for its order number, and notify.
        holder.bookmarkListItemDlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("BOOKMARK","in delete:"+bookmarkAudioList.size());
                // One item left means this delete empties the list, so the Player tab is restored
                // as well.
                if(bookmarkAudioList.size()==1) {
                    int audioIndex=bookmarkAudioList.get(position).getOrderNumber();
                    bookmarkAudioList.remove(position);
                    Log.v("BOOKMARK ADP","audioIndex is:"+audioIndex);
                    updateBookmark(0, AudioReaderActivity.bookId, audioIndex, getCurrentDateAndTimeForBookMarks());
                    notifyItemRemoved(position);
                    // The full refresh rebinds every row, so each delete listener captures its
                    // shifted position; without it, a later delete would use the stale one.
                    notifyDataSetChanged();
                    // Restyles the bottom bar so Player shows as selected and Bookmark as
                    // unselected.
                    AudioPlayerFragment.bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    AudioPlayerFragment.bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    AudioPlayerFragment.bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    AudioPlayerFragment.bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    // Reloads all audio from the database and puts a new AudioAdapter on the
                    // shared RecyclerView, replacing this adapter there.
                    AudioPlayerFragment.audioList = AudioPlayerFragment.loadAudioFromDB();
                    AudioPlayerFragment.mAdapter = new AudioAdapter(appContext, AudioPlayerFragment.audioList, AudioPlayerFragment.clickListener);
                    AudioPlayerFragment.recyclerView.setAdapter(AudioPlayerFragment.mAdapter);
                    AudioPlayerFragment.playerItem="Player";
                    AudioPlayerFragment.currentTab="Player";
                    AudioPlayerFragment.isPlayerBookmarkAvaliable();
                    // currentIndex is an order number, not a position, and -1 means none. If row 4
                    // has order number 5 and currentIndex is 5, row 4 is selected and scrolled to.
                    int currentIndex = AudioPlayerFragment.storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentIndex != -1) {
                        for (int i=0;i<=AudioPlayerFragment.audioList.size()-1;i++) {
                            if (AudioPlayerFragment.audioList.get(i).getOrderNumber() == currentIndex) {
                                AudioPlayerFragment.mAdapter.setSelection(i);
                                AudioPlayerFragment.recyclerView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }
                    AudioPlayerFragment.showPreviousNextButtons(currentIndex, " ");

                }else if(bookmarkAudioList.size()>1){
                    Log.v("BOOKMARK","in if delete:"+bookmarkAudioList.size()+" pos:"+position);
                    int audioIndex=bookmarkAudioList.get(position).getOrderNumber();
                    bookmarkAudioList.remove(position);
                    Log.v("BOOKMARK ADP","audioIndex is:"+audioIndex);
                    updateBookmark(0, AudioReaderActivity.bookId, audioIndex, getCurrentDateAndTimeForBookMarks());
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                }
            }
        });
        // For the selected row, the button label follows the saved state: "Show less" when
        // STATE_EXPAND is stored, otherwise "Show more".
        if (selectedPos == position) {
            Log.d("AudioAdapter", "onBindViewHolder selectedPos" + selectedPos + "...progress...." + progress);
            try{
                    if (showMoreState.containsKey("" + AudioReaderActivity.bookId + audio.getId())) {
                        int state = showMoreState.get("" + AudioReaderActivity.bookId + audio.getId()).intValue();
                        if (state == STATE_EXPAND) {
                            Log.d("AudioAdapter", "onBindViewHolder expand");
                            holder.showmore.setText(showLess);
                        }else{
                            Log.d("AudioAdapter", "onBindViewHolder less1");
                            holder.showmore.setText(showMore);
                        }
                    }else{
                        Log.d("AudioAdapter", "onBindViewHolder less2");
                        holder.showmore.setText(showMore);
                    }
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return bookmarkAudioList.size();
    }

    /**
     * Holds one row's views and sends taps on the whole row to the listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView index;
        public TextView title;
        public TextView showmore;
        public TextView bookmarkListItem;
        public TextView duration;
        public ImageView bookmarkListItemDlete;
        private WeakReference<ClickListener> listenerRef;

        public MyViewHolder(View view,ClickListener listener) {
            super(view);
            // Keeps RecyclerView from putting this holder in its pool for reuse.
            this.setIsRecyclable(false);
            // Held weakly so a holder does not keep the listener alive; get() returns null once
            // the listener is collected.
            listenerRef = new WeakReference<>(listener);
            index = (TextView) view.findViewById(R.id.audioListItemIndex);
            title = (TextView) view.findViewById(R.id.audioListItemName);
            showmore = (TextView) view.findViewById(R.id.audioListItemShowMore);
            duration = (TextView) view.findViewById(R.id.audioListItemDuration);
            bookmarkListItemDlete = (ImageView) view.findViewById(R.id.bookmarkListItemDlete);
            bookmarkListItem = (TextView) view.findViewById(R.id.bookmarkListItem);
            bookmarkListItem.setVisibility(View.VISIBLE);
            bookmarkListItemDlete.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId()!=R.id.audioListItemShowMore) {
                // Any row tap drops every saved expand state for all books before reporting the
                // holder's current adapter position.
                showMoreState.clear();
                listenerRef.get().onPositionClicked(getAdapterPosition(),v);
            }
        }
    }

    /**
     * Notifies the old and the new position so both rows rebind with the right highlight; progress
     * resets to 0.
     */
    public void setSelection(int position) {
        progress = 0;
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(selectedPos);
    }

    public void updateProgress(int position, int progress) {
        this.progress = progress;
    }

    /**
     * Replaces the item at index and rebinds only that row.
     */
    public void updateDataItem(int index, Audio item) {
        bookmarkAudioList.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * Opens the app's named database read-write on each call and sets the flag and date on the row
     * matching book id and order number, with all values bound as strings. Errors are logged, not
     * thrown, so the caller's list change stands even if the write fails.
     */
    public void updateBookmark(int isBookMark,int bookId,int orderNumber,String bookmarkDate) {

        File folder = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(folder.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String strSQL = "UPDATE AudioMetaData SET isbookmark = ? , bookmarkUpdateDate = ? WHERE bookId = ? AND orderNumber = ?";
            db.execSQL(strSQL, new Object[]{String.valueOf(isBookMark), bookmarkDate, String.valueOf(bookId), String.valueOf(orderNumber)});
        }catch (SQLiteCantOpenDatabaseException e ){
            Log.d("TAG","SQLiteCantOpenDatabaseException...."+e.getMessage());
        }catch (Exception e){
            Log.d("TAG","Exception e...."+e.getMessage());
        }
    }

    public String getCurrentDateAndTimeForBookMarks(){
        // Current local time as month/day/four-digit year, then 12-hour time with seconds and an
        // AM/PM marker, in the default locale.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date date = new Date();
        String currentDate = dateFormat.format(date); // Current date
        return currentDate;
    }
}
