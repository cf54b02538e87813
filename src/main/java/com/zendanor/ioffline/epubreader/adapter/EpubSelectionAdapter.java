/*
 * Base adapter of the notebook list tabs. Each subclass passes a selection type, four request
 * codes and a delete event name, and fills each row through bindRow. Every load, filter, search
 * and delete replaces mEpubSelectionThread with a new thread that shares one handler, and the
 * refresh methods read their result from whichever thread is stored at that moment. The
 * header/footer view is shared state: its isEditMode flag decides whether rows show delete check
 * boxes, and its buttons are shown or hidden here. initializeHeaderFooterView must be called
 * before the footer buttons reach onClick.
 */
package com.zendanor.ioffline.epubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionHandler;
import com.zendanor.ioffline.epubreader.activity.EpubSelectionThread;
import com.zendanor.ioffline.epubreader.activity.NotebookActivity;
import com.zendanor.ioffline.epubreader.activity.TabHeaderFooterView;

import java.util.List;

/**
 * One book's EPUB highlights or notes (or PDF highlights, notes, bookmarks) for a notebook tab. Each load, colour filter, search or
 * delete runs on a new EpubSelectionThread, whose handler calls the refresh methods back; the tab's
 * colour, edit, cancel and delete buttons are handled here.
 */
public abstract class EpubSelectionAdapter extends BaseAdapter implements View.OnClickListener {

	protected final Context context;
	private final String mBookId;
	private final TabHeaderFooterView mHeaderFooterView;
	private final EpubSelectionHandler mEpubSelectionHandler;
	/**
	 * Replaced on every request, so the refresh methods read the list of the most recently started
	 * operation.
	 */
	private EpubSelectionThread mEpubSelectionThread;
	/**
	 * Rows on screen; it stays null until the first load returns, and getCount treats null as
	 * empty.
	 */
	protected List<EpubSelectionItem> selectionList;
	/**
	 * Passed to search and delete to tell the thread which kind of selection to touch; the
	 * subclasses pass 1 for highlights and 2 for notes.
	 */
	private final int selectionType;
	/**
	 * A negative value turns off colour filtering in onClick.
	 */
	private final int filterRequest;
	private final int searchRequest;
	private final int deleteRequest;
	private final String deleteEvent;

	protected EpubSelectionAdapter(Context context, String bookId, TabHeaderFooterView headerFooterView, int selectionType,
			int initRequest, int filterRequest, int searchRequest, int deleteRequest, String deleteEvent) {
		this.context = context;
		this.mBookId = bookId;
		this.mHeaderFooterView = headerFooterView;
		this.selectionType = selectionType;
		this.filterRequest = filterRequest;
		this.searchRequest = searchRequest;
		this.deleteRequest = deleteRequest;
		this.deleteEvent = deleteEvent;
		// The initial load starts during construction, so rows appear only once the handler calls
		// back.
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		mEpubSelectionThread = new EpubSelectionThread(context, mEpubSelectionHandler, initRequest, bookId);
		mEpubSelectionThread.start();
	}

	/**
	 * Fills one row: the title line and the line below it.
	 */
	protected abstract void bindRow(EpubSelectionItem item, TextView title, TextView detail);

	public void initializeHeaderFooterView() {
		mHeaderFooterView.setListenerToFooterView(this);
	}

	protected void refreshList() {
		// Replaces the whole row list with the thread's full list, which drops any colour filter
		// or search result shown before.
		selectionList = mEpubSelectionThread.getEpubSlectionList();
		refreshView();
	}

	void refreshColorList() {
		selectionList = mEpubSelectionThread.getEpubSlectionColorList();
		refreshView();
	}

	protected void refreshSearchList() {
		selectionList = mEpubSelectionThread.getEpubSlectionSearchList();
		refreshView();
	}

	/**
	 * The thread compares against lowercased text, so the query is lowercased too.
	 */
	protected void search(String query) {
		mEpubSelectionThread = new EpubSelectionThread(context, mEpubSelectionHandler, searchRequest, mBookId);
		mEpubSelectionThread.searchEpubSlectionItem(selectionType, query == null ? "" : query.toLowerCase());
	}

	private void refreshView() {
		// Edit is offered only when there are rows, so an empty result disables it.
		mHeaderFooterView.mEditbutton.setEnabled(selectionList != null && selectionList.size() > 0);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return selectionList != null ? selectionList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return selectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tab_bookmarkrow, parent, false);
		}
		final EpubSelectionItem item = selectionList.get(position);
		CheckBox delete = (CheckBox) convertView.findViewById(R.id.B_delete);
		// The old listener is removed before setChecked; otherwise restoring a recycled row's
		// state would write that state into the item the row showed before.
		delete.setOnCheckedChangeListener(null);
		delete.setChecked(item.getSelected());
		// INVISIBLE rather than GONE keeps the row's layout the same in and out of edit mode.
		delete.setVisibility(mHeaderFooterView.isEditMode ? View.VISIBLE : View.INVISIBLE);
		delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setSelected(isChecked);
			}
		});
		bindRow(item, (TextView) convertView.findViewById(R.id.B_title),
				(TextView) convertView.findViewById(R.id.B_creationdate));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Edit and cancel both toggle the mode, so one branch handles entering and leaving edit
		// mode.
		if (id == R.id.editbutton || id == R.id.cancelbutton) {
			setEditMode(!mHeaderFooterView.isEditMode);
		} else if (id == R.id.deletebutton) {
			// The ticked rows are counted only for the analytics event; the whole list is handed
			// to the thread with each item's selected flag.
			int count = 0;
			if (selectionList != null) {
				for (EpubSelectionItem item : selectionList) {
					if (item.getSelected()) {
						count++;
					}
				}
			}
			mEpubSelectionThread = new EpubSelectionThread(context, mEpubSelectionHandler, deleteRequest, mBookId);
			mEpubSelectionThread.removeEpubSelection(selectionList, selectionType);
			reportDelete(deleteEvent, count, v);
			// Leaving edit mode also hides the delete and cancel buttons and redraws the rows
			// without check boxes.
			setEditMode(false);
		} else if (filterRequest >= 0 && v.getTag(id) instanceof String) {
			// The colour buttons carry their colour code, or "all_color", as a tag under their id.
			mEpubSelectionThread = new EpubSelectionThread(context, mEpubSelectionHandler, filterRequest, mBookId);
			// A click on any other view whose tag under its own id is not a String falls through,
			// and nothing happens.
			mEpubSelectionThread.filterEpubSlectionItems((String) v.getTag(id));
		}
	}

	/** The notebook's analytics event for a delete of count items. */
	protected void reportDelete(String deleteEvent, int count, View v) {
		// Protected so a subclass can report deletes its own way; by default it forwards to
		// NotebookActivity.
		NotebookActivity.createAnnotationDeleteStatEventBookmark(deleteEvent, count, v);
	}

	private void setEditMode(boolean editMode) {
		// The flag lives on the shared header/footer view, and getView reads it for every row;
		// notifyDataSetChanged then redraws them.
		mHeaderFooterView.isEditMode = editMode;
		mHeaderFooterView.mEditbutton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
		mHeaderFooterView.mDeleteButton.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
		mHeaderFooterView.mCancel.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
		notifyDataSetChanged();
	}
}
