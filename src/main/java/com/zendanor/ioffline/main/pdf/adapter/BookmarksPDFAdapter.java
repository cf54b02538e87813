/*
 * Lists the active bookmarks of one PDF book, loaded from database controller 1, as rows with a
 * page label and a delete control. The list is loaded in the constructor and reloaded after each
 * delete, followed by notifyDataSetChanged. setImgDelete switches delete mode, but the change
 * shows only when rows are bound again. The holder of the row bound last can be read through
 * getVisibleHolder and set through setVisibleHolder.
 */
package com.zendanor.ioffline.main.pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

import java.util.List;

/**
 * A PDF book's bookmarks, one "Page N" row each; in delete mode every row shows a delete icon that
 * removes its bookmark.
 */
public class BookmarksPDFAdapter extends BaseAdapter {

	private final Context context;
	private final Controller mController;
	private final String mBookId;
	private List<EpubSelectionItem> bookmarkList;
	private boolean mShowIcon;
	private ListView list;
	/**
	 * Handed to callers as Object and back, so it survives a configuration change.
	 */
	private ViewHolder visibleHolder;

	/**
	 * Starts with the delete icons hidden.
	 */
	public BookmarksPDFAdapter(Context context, String bookId) {
		this(context, false, bookId);
	}

	public BookmarksPDFAdapter(Context context, boolean showIcon, String bookId) {
		this.context = context;
		this.mShowIcon = showIcon;
		this.mBookId = bookId;
		mController = DBControllerFactory.getDBController(1, context);
		// getCount treats a null list as empty.
		bookmarkList = mController.getAllActiveSoldebexBookmarksForBook(bookId);
	}

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object holder) {
		this.visibleHolder = (ViewHolder) holder;
	}

	public void setList(ListView list) {
		this.list = list;
	}

	/**
	 * Only sets the flag; visible rows change only after the adapter is notified and rebinds them.
	 */
	public void setImgDelete(boolean showIcon) {
		this.mShowIcon = showIcon;
	}

	@Override
	public int getCount() {
		return bookmarkList != null ? bookmarkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bookmarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when an earlier bookmark is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pdf_bookmark_row, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.bookmark_text);
			holder.delete = convertView.findViewById(R.id.bookmark_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EpubSelectionItem bookmark = bookmarkList.get(position);
		// BookmarkActivity reads the page number back from this text after its 5-character prefix.
		holder.text.setText("Page " + bookmark.getPageDisplayNo());
		holder.delete.setVisibility(mShowIcon ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled row deletes the bookmark it shows
		// now, not the one it showed before.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.deleteEpubSelection(bookmark.getSelectionId());
				// The list is read again from the database instead of dropping one entry, so it
				// matches what is active after the delete.
				bookmarkList = mController.getAllActiveSoldebexBookmarksForBook(mBookId);
				notifyDataSetChanged();
			}
		});
		// Ends up holding the holder of the row bound most recently.
		visibleHolder = holder;
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		View delete;
	}
}
