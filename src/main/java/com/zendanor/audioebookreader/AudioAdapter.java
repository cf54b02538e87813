/*
 * Binds a list of Audio tracks to RecyclerView rows. It highlights the selected row and lets long
 * titles collapse to three lines or expand to full length. Expansion state lives in the static
 * showMoreState map, keyed by the current book id joined with the audio id, so it outlives a
 * rebind and is shared by every adapter instance. When built as a bookmark list, the delete
 * handler on each row removes the track from the list and clears its bookmark flag in the
 * AudioMetaData table through updateBookmark. It also resets the player controls held in static
 * fields of AudioPlayerFragment. Row clicks reach the ClickListener through each holder's weak
 * reference, and setSelection moves the highlight.
 */
package com.zendanor.audioebookreader;

import android.app.Application;
import android.database.Cursor;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {

    /**
     * Adapter position of the highlighted row. NO_POSITION means no row gets the bold,
     * grey-background style. It changes through setSelection.
     */
    public int selectedPos = RecyclerView.NO_POSITION;//default no selected
    private final ClickListener listener;
    private float progress = 0;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set only by the four-argument constructor. It is logged when each holder is built.
     */
    boolean isBookmark;
    /**
     * Name of the SQLite file opened by the delete handler and by updateBookmark. Only the
     * bookmark constructor loads it from storage, so with the three-argument constructor it stays
     * null.
     */
    public String databaseName;
    private Application appContext = null;
    private String playPause = "pause";
    private Boolean selectItem = false;
    private StorageUtil storage;
    /**
     * Static, so expand state outlives this adapter and is shared by every instance. A key mapped
     * to STATE_EXPAND means that title shows in full, and a missing key means collapsed.
     * MyViewHolder.onClick clears the whole map.
     */
    public static HashMap<String,Integer> showMoreState = new HashMap<>();
    /**
     * The toggle's click handler compares the label text with this string, ignoring case, to
     * decide whether to expand or collapse. The visible label therefore doubles as the toggle
     * state.
     */
    private String showMore = "Show more";
    private String showLess = "Show less";
    /**
     * Number of lines a collapsed title is clipped to. Only titles longer than this get the toggle
     * label.
     */
    private int maxLines = 3;
    public final int STATE_EXPAND = 1;
    /**
     * Shared with the caller, not copied. The delete handler and updateDataItem change it in
     * place.
     */
    private List<Audio> audiosList;

    /**
     * Plain list constructor. isBookmark stays false and databaseName is not loaded.
     */
    public AudioAdapter(Application context, List<Audio> audiosList, ClickListener listener) {
        this.audiosList = audiosList;
        this.listener = listener;
        this.appContext = context;

    }

    //Bookmark audio --
    public AudioAdapter(Application context, List<Audio> audiosList, boolean val, ClickListener listener) {
        this.audiosList = audiosList;
        this.listener = listener;
        this.appContext = context;
        this.isBookmark = val;
        // Reads the database name through AudioPlayerFragment's static storage, so that field must
        // already be set before a bookmark adapter is built.
        databaseName = AudioPlayerFragment.storage.loadDBname();
        // An empty bookmark list leaves nothing to play, so the full-screen player is disabled and
        // blanked. Tag 3 is set on the play button and also persisted for the current book through
        // storeFullScreenPlayPauseButtonTag.
        if (audiosList.size() == 0 && val) {
            AudioPlayerFragment.bookmark.setEnabled(false);
            AudioPlayerFragment.fullScreenPlayPauseButton.setEnabled(false);
            AudioPlayerFragment.bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);

            AudioPlayerFragment.fullScreenDurationRemaining.setText("0.00");
            AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");

            AudioPlayerFragment.fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
            AudioPlayerFragment.fullScreenAudioIndex.setText("");
            AudioPlayerFragment.fullScreenAudioTitle.setText("");
            AudioPlayerFragment.fullScreenAudioSeekBar.setProgress(0);
            AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
            AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, parent, false);
        return new MyViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Styling is recomputed on every bind from selectedPos alone: the selected row gets a
        // light grey background and bold text, and all others get white and normal. This way a
        // rebound view never keeps an old highlight.
        holder.itemView.setBackgroundColor(selectedPos == position ? Color.parseColor("#f2f2f2") : Color.WHITE);
        holder.title.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.index.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.duration.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        final Audio audio = audiosList.get(position);
        holder.duration.setText(audio.getDuration());
        holder.index.setText(String.valueOf(audio.getOrderNumber()));
        holder.title.setText(audio.getTitle());
        // Both bookmark views are hidden on every bind, whatever isBookmark holds.
        holder.bookmarkListItem.setVisibility(View.GONE);
        holder.bookmarkListItemDlete.setVisibility(View.GONE);

        // The line count is known only after layout, so the check runs in a posted Runnable.
        // Example: a five-line title with no saved key shows the toggle and is clipped to 3 lines,
        // while a two-line title hides the toggle. A saved STATE_EXPAND key lifts the limit to 100
        // lines and labels the toggle with showLess.
        holder.title.post(new Runnable() {
        @Override
            public void run() {
                int lineCount = holder.title.getLineCount();
                if (lineCount > maxLines && showMoreState.containsKey(""+AudioReaderActivity.bookId+audio.getId())){
                    if(showMoreState.get(""+AudioReaderActivity.bookId+audio.getId())==STATE_EXPAND){
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(100); //No nead to mention the line count
                        holder.title.setText(audio.getTitle());
                        holder.showmore.setText(showLess);
                    }else if (lineCount > maxLines){
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(maxLines);
                        holder.title.setText(audio.getTitle());
                    }else {
                        holder.showmore.setVisibility(View.GONE);
                        holder.title.setText(audio.getTitle());
                    }
                }else if (lineCount > maxLines){
                    holder.showmore.setVisibility(View.VISIBLE);
                    holder.title.setMaxLines(maxLines);
                    holder.title.setText(audio.getTitle());
                }else {
                    holder.showmore.setVisibility(View.GONE);
                    holder.title.setText(audio.getTitle());
                }
            }
        });
        // When the label reads showMore, the title expands and the key is stored as STATE_EXPAND.
        // Otherwise the title shrinks back to maxLines and the key is removed.
        holder.showmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.showmore.getText().toString().equalsIgnoreCase(showMore)){
                    holder.title.setMaxLines(100);//No need mention the line count
                    holder.title.setText(audio.getTitle());
                    holder.showmore.setText(showLess);
                    showMoreState.put(""+AudioReaderActivity.bookId+audio.getId(),STATE_EXPAND);
                }else{
                    holder.showmore.setText(showMore);
                    holder.title.setMaxLines(maxLines);
                    holder.title.setText(audio.getTitle());
                    showMoreState.remove(""+AudioReaderActivity.bookId+audio.getId());
                }
            }
        });

        //Bookmark audio --
        holder.bookmarkListItemDlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove the item from the bookmark list
                if(audiosList.size() > 0) {
                    // The order number is read before removal because it keys both the
                    // bookmarkList cleanup and the database update below. position is the value
                    // captured when this row was bound.
                    int orderNumber = audiosList.get(position).getOrderNumber();
                    audiosList.remove(position);
                    // Last bookmark removed: the player is blanked and disabled as in the
                    // constructor, and next and previous are also greyed out.
                    if (audiosList.size() == 0) {
                        AudioPlayerFragment.bookmark.setEnabled(false);
                        AudioPlayerFragment.fullScreenPlayPauseButton.setEnabled(false);

                        AudioPlayerFragment.bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);

                        AudioPlayerFragment.fullScreenDurationRemaining.setText("0.00");
                        AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");

                        AudioPlayerFragment.fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        AudioPlayerFragment.fullScreenAudioIndex.setText("");
                        AudioPlayerFragment.fullScreenAudioTitle.setText("");
                        AudioPlayerFragment.fullScreenAudioSeekBar.setProgress(0);
                        AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);

                        AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);

                        AudioPlayerFragment.fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
                        AudioPlayerFragment.fullScreenNextButton.setEnabled(false);
                        AudioPlayerFragment.tv_next.setEnabled(false);
                        AudioPlayerFragment.tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                        AudioPlayerFragment.tv_prev.setEnabled(false);
                        AudioPlayerFragment.tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                        AudioPlayerFragment.fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                        AudioPlayerFragment.fullScreenPreviousButton.setEnabled(false);
                    } else {
                        // Otherwise the player is reset to the first remaining bookmark, shown as
                        // index 1, with 0.00 played and that track's full duration remaining. It
                        // gets the play icon and tag 3, which is also stored for the book.
                        AudioPlayerFragment.fullScreenAudioTitle.setText(audiosList.get(0).getTitle());
                        AudioPlayerFragment.fullScreenAudioIndex.setText("1");
                        AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");
                        AudioPlayerFragment.fullScreenDurationRemaining.setText("" + audiosList.get(0).getDuration());

                        AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");
                        AudioPlayerFragment.fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        AudioPlayerFragment.fullScreenAudioSeekBar.setProgress(0);
                        AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
                        AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
                    }

                    // With exactly one bookmark left there is no neighbour to step to, so previous
                    // and next are disabled.
                    if (audiosList.size() == 1) {
                        AudioPlayerFragment.tv_prev.setEnabled(false);
                        AudioPlayerFragment.tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                        AudioPlayerFragment.fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                        AudioPlayerFragment.fullScreenPreviousButton.setEnabled(false);

                        AudioPlayerFragment.fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
                        AudioPlayerFragment.fullScreenNextButton.setEnabled(false);
                        AudioPlayerFragment.tv_next.setEnabled(false);
                        AudioPlayerFragment.tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                    }

                    // Looks for a bookmarked AudioMetaData row with this order number. Only when
                    // one exists are entries equal to the order number removed from
                    // AudioPlayerFragment.bookmarkList.
                    File database = appContext.getDatabasePath(databaseName);
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    String qr = "SELECT * FROM AudioMetaData where isbookmark = 1 AND orderNumber = " + orderNumber;
                    Cursor cursor = db.rawQuery(qr, null);
                    int count = cursor.getCount();
                    if (count > 0 && AudioPlayerFragment.bookmarkList.size() > 0) {
                        for (int i = 0; i < AudioPlayerFragment.bookmarkList.size(); i++) {
                            if (AudioPlayerFragment.bookmarkList.get(i).equals(orderNumber)) {
                                AudioPlayerFragment.bookmarkList.remove(i);
                            }
                        }
                    }
                    // Each step of the chain is checked, so playback is stopped only when the
                    // fragment's player has a media player that is currently playing.
                    if ((AudioPlayerFragment.player != null) && (AudioPlayerFragment.player.getMediaPlayer() != null) && (AudioPlayerFragment.player.getMediaPlayer().isPlaying())) {
                        AudioPlayerFragment.player.getMediaPlayer().stop();
                    }
                    // Writes isbookmark 0 with the current time for currentBookId, passing the
                    // removed order number as audioId. AudioBookHandler stores the order attribute
                    // as both orderNumber and audioId, which is what makes this match.
                    updateBookmark(0, AudioReaderActivity.currentBookId, orderNumber, getCurrentDateAndTimeForBookMarks());
                    // A full refresh is needed because the removal shifts the position of every
                    // later row.
                    notifyDataSetChanged();
                }
            }
        });
        // For the selected row, the toggle label is set right away from showMoreState, before the
        // posted Runnable runs.
        if(selectedPos == position) {
            try{
                if (showMoreState.containsKey("" + AudioReaderActivity.bookId + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + audio.getId()) == STATE_EXPAND) {
                        holder.showmore.setText(showLess);
                    } else {
                        holder.showmore.setText(showMore);
                    }
                }else{
                    holder.showmore.setText(showMore);
                }
            } catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return audiosList.size();
    }

    /**
     * Resets progress and rebinds the previously selected row and then the new one, so the
     * highlight moves without a full refresh.
     */
    public void setSelection(int position) {
        progress = 0;
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(selectedPos);
    }

    /**
     * Holds one row's views. A click on the row reports its adapter position to the listener after
     * clearing all saved expand state.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView index;
        public TextView showmore;
        public TextView duration;
        public TextView bookmarkListItem; //Bookmark
        public ImageView bookmarkListItemDlete; //Bookmark

        /**
         * A weak reference, so the holder does not keep the listener alive on its own.
         */
        private WeakReference<ClickListener> listenerRef;


        public MyViewHolder(View view, ClickListener listener) {
            super(view);
            // This holder's views are not reused for other positions.
            setIsRecyclable(false);
            listenerRef = new WeakReference<>(listener);
            index = (TextView) view.findViewById(R.id.audioListItemIndex);
            title = (TextView) view.findViewById(R.id.audioListItemName);
            showmore = (TextView) view.findViewById(R.id.audioListItemShowMore);
            duration = (TextView) view.findViewById(R.id.audioListItemDuration);
            bookmarkListItemDlete = (ImageView) view.findViewById(R.id.bookmarkListItemDlete); //Bookmark
            bookmarkListItem = (TextView) view.findViewById(R.id.bookmarkListItem); //Bookmark
            //Bookmark -
            Log.v("AudioAdapter", "in else" + isBookmark);
            bookmarkListItem.setVisibility(View.GONE);
            bookmarkListItemDlete.setVisibility(View.GONE);//Bookmark --
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clicks whose view is the toggle label are ignored here. The label has its own
            // listener set in onBindViewHolder.
            if(v.getId() != R.id.audioListItemShowMore) {
                // Clears expand state for every book and track before notifying, so titles come
                // back collapsed on their next bind.
                showMoreState.clear();
                listenerRef.get().onPositionClicked(getAdapterPosition(), v);
            }
        }
    }

    /**
     * Only stores and logs the value; no row is rebound.
     */
    public void updateProgress(int position, int progress) {
        Log.d("AudioAdapter", "updateProgress " + progress + "...position...." + position + "....selectedPos...." + selectedPos);
        this.progress = progress;
    }

    /**
     * Replaces the item in place and rebinds just that row. position must lie within the list.
     */
    public void updateDataItem(int position, Audio audio) {
        audiosList.set(position, audio);
        notifyItemChanged(position);
    }

    //Bookmark --
    public void updateBookmark(int isbookmark, int bookId, int i , String currentDateAndTimeForBookMarks) {
        // Sets isbookmark and bookmarkUpdateDate on the row matching bookId and audioId i, opening
        // databaseName read-write. Open failures and any other exception are only logged, and the
        // method returns normally either way.
        File database = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            String qr = "UPDATE AudioMetaData SET isbookmark = '" + isbookmark + "' , bookmarkUpdateDate = '" + currentDateAndTimeForBookMarks + "' WHERE bookId = '" + bookId + "' AND audioId = '" + i + "'";
            db.execSQL(qr);
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d("TAG", "SQLiteCantOpenDatabaseException...." + e.getMessage());
        }catch (Exception e){
            Log.d("TAG", "Exception e...." + e.getMessage());

        }
    }

    public String getCurrentDateAndTimeForBookMarks() {
        // Produces a readable stamp in the default locale and time zone: the full month name, a
        // two-digit day, a four-digit year, then 12-hour time with seconds and an AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "MMMM dd, yyyy hh:mm:ss a");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
