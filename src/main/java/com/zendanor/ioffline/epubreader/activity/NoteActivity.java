/*
 * Lists a book's notes and hands a tapped note to a static EpubSelectionListener for navigation,
 * then closes. The book id comes from the launching intent's "bookid" extra, and the adapter is
 * rebuilt on every onResume. Because the listener is static, it has to be set through
 * setEpubSelectionListener before use, and it stays set across instances. Any configuration change
 * simply finishes the activity.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.adapter.NotesAdapter;

import java.util.HashMap;

public class NoteActivity extends AppCompatActivity {

    public ListView mList;
    private NotesAdapter N_adapter;
    private Button btnEdit;
    private boolean mShowIcon = false;
    private int mEditButtonClicked = -1;
    private static EpubSelectionListener mEpubSelectionListener;
    private TextView bookmark_head;
    private String bookid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_notelist);
        mList = (ListView) findViewById(R.id.notes_list);
    }

    @Override
    protected void onResume() {
        // The intent must carry extras; getExtras returns null otherwise and this line throws.
        bookid = getIntent().getExtras().getString("bookid");

        NotesAdapter nAdapter = new NotesAdapter(this,
                bookid);
        mList.setAdapter(nAdapter);
        mList.setClickable(true);

        nAdapter.initializeHeaderFooterView();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                final EpubSelectionItem selectionItem = (EpubSelectionItem) arg0.getAdapter().getItem(position);
                // These keys (opfId, classId, selectionText and selectionType) are the map that
                // onNavigate receives.
                HashMap<String, String> eventValue = new HashMap<String, String>();
                eventValue.put("opfId", selectionItem.getOpfId());
                eventValue.put("classId", selectionItem.getPageTag());
                eventValue.put("selectionText", selectionItem.getSelectionRange());
                // selection type of a note
                eventValue.put("selectionType", Integer.toString(2));
                // Without a listener the tap does nothing and the activity stays open.
                if (mEpubSelectionListener != null) {
                    mEpubSelectionListener.onNavigate(eventValue);
                    // The default finishFromChild calls finish, closing this list once navigation
                    // is handed off.
                    finishFromChild(NoteActivity.this);
                }
            }
        });
        super.onResume();
    }

    public static void setEpubSelectionListener(
            EpubSelectionListener epubSelectionListener) {
        NoteActivity.mEpubSelectionListener = epubSelectionListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(this.getClass(), "onConfigurationChanged::");
        super.onConfigurationChanged(newConfig);
        // Rather than relaying out, the activity closes on any configuration change.
        NoteActivity.this.finish();
    }

    public void onDelete(EpubSelectionItem item,
                         int action, String time) {
        // Forwards to the static listener, which must already be set or this call throws a
        // NullPointerException.
        mEpubSelectionListener.onDelete(item, action, time);
    }

}
