/*
 * Binds Dropbox file entries into rows of a list on the add-shelf screen, and adds helpers for row
 * styling and an HTML summary of a file. getView reuses row views through a GroupHolder kept in
 * each view's tag. It then fills the title, size, selection icon and cover from the
 * DropboxFileModel at that position. setOpenorCloseArrow applies the expand state from
 * childStatus, alternating backgrounds, and the same title and selection rules to an existing
 * holder. The background theme is a shared-preferences key read by getFromPersistenceStorage and
 * mapped to a drawable by colorSettings.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.activity.SplashScreen;
import com.zendanor.ioffline.main.adapters.DropBoxAdapter;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.eservice.dropbox.DropboxFileModel;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.util.List;

public class DropBoxListViewAdapter extends DropBoxAdapter {
	private static final String TAG = DropBoxListViewAdapter.class
			.getSimpleName();

	public DropBoxListViewAdapter(IoffLineAddShelf ctxt,
			ServiceClient serviceClient, List<DropboxFileModel> dropboxlist) {
		super(ctxt, serviceClient, dropboxlist);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Log.i(TAG, "getView :" + parent.getContext());
		GroupHolder viewHolder;
		// The model is read before the recycle check, so position must be a valid index into
		// dropboxlist or get throws.
		DropboxFileModel book = dropboxlist.get(position);

		// A null view means there is no row to recycle, so the layout is inflated and each child
		// lookup is cached in a new holder; otherwise the holder saved in the tag is reused and
		// findViewById is not called again.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.addshelf_listview_layout, null);
			viewHolder = new GroupHolder();
			viewHolder.coverAd = (CoverAd) view
					.findViewById(R.id.bookshelf_item_booktemplate);
			viewHolder.bookTitle = (TextView) view
					.findViewById(R.id.listview_book_name);
			viewHolder.expireView = (ImageView) view
					.findViewById(R.id.book_expire_tag);
			viewHolder.authorName = (TextView) view
					.findViewById(R.id.author_publisher_name);
			viewHolder.fileSize = (TextView) view
					.findViewById(R.id.book_file_size);
			viewHolder.bookDescription = (TextView) view
					.findViewById(R.id.small_desc_about_book);
			viewHolder.editShelf = (ImageView) view
					.findViewById(R.id.edit_shelf);
			viewHolder.editShelf.setVisibility(View.VISIBLE);
			viewHolder.mProgressView = (ProgressBar) view
					.findViewById(R.id.bookshelf_item_download_progress);
			viewHolder.progressTextView = (TextView) view
					.findViewById(R.id.download_progress_text);
			viewHolder.mRetailUserLogo = (ImageView) view
					.findViewById(R.id.ioffline_logo);
			viewHolder.moreOptions = (ImageView) view
					.findViewById(R.id.store_text);
			viewHolder.moreOptions.setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (GroupHolder) view.getTag();
		}
		String BookTitle="";
		if(book.getFileType().equals("pdf")){
			BookTitle = book.getFileName()
					.replace("sd@", "").replace(".pdf", "");
			viewHolder.bookTitle.setText(BookTitle);
			
		}else{
			BookTitle = book.getFileName()
					.replace("sd@", "").replace(".epub", "");
			viewHolder.bookTitle.setText(BookTitle);
			
		}
		viewHolder.coverAd.setContentDescription(BookTitle);
		String fileSize=book.getFileSize();
		// A size string of exactly "0" is shown as an empty label instead of a zero.
		if(fileSize.equals("0")){
			viewHolder.fileSize.setText("");
		}else{
			viewHolder.fileSize.setText(fileSize);
		}
		viewHolder.bookTitle.setTextColor(Color.parseColor("#545454"));
		viewHolder.fileSize.setTextColor(Color.parseColor("#727272"));
		// The selection icon is set on every bind, not only at inflation, so a recycled row never
		// keeps the previous item's selected or deselected image.
		if (position < dropboxlist.size()) {
			DropboxFileModel bookItem = dropboxlist.get(position);
				viewHolder.editShelf.setVisibility(View.VISIBLE);
				if (bookItem.getSelection()) {
					viewHolder.editShelf.setImageResource(R.drawable.bookselect);

				} else {
					viewHolder.editShelf
							.setImageResource(R.drawable.bookdeselect);
				}
			
		} 
		// The cover art is looked up by a name that SplashScreen.setcoverArt derives from the raw
		// file name, and the retail logo always uses the fixed id -37.
		ThumbnailManager.setCoverArt(context,
				SplashScreen.setcoverArt(book.getFileName()),
				viewHolder.coverAd);
		ThumbnailManager.getRetailUserLogoById(
				Integer.toString(-37), viewHolder.mRetailUserLogo);
		// A new listener carrying this position and the row's selection icon replaces any listener
		// left from the row's earlier use.
		viewHolder.coverAd.setOnClickListener(new ClickActionListener(position,viewHolder.editShelf));
		viewHolder.coverAd.setClickable(true);

		return view;
	}

	/**
	 * Rebinds an existing holder at index: childStatus[index] equal to 1 expands the description
	 * with a close arrow, and any other value collapses it. getView never sets img or
	 * descriptionLayout, so the holder passed in must already have them.
	 */
	public void setOpenorCloseArrow(int index, GroupHolder holder, View v,
			DropboxFileModel book) {
		if (childStatus[index] == 1) {
			holder.img.setImageResource(R.drawable.close_arrow);
			holder.descriptionLayout.setVisibility(View.VISIBLE);
		} else {
			holder.img.setImageResource(R.drawable.open_arrow);
			holder.descriptionLayout.setVisibility(View.GONE);
		}
		// Rows with an even index get the saved theme background and rows with an odd index go
		// transparent: index 0 gives (0+1)%2 = 1, themed; index 1 gives 0, transparent.
		if ((index + 1) % 2 != 0) {
			int index1 = getFromPersistenceStorage();
			colorSettings(index1, v);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		String BookTitle="";
		if(book.getFileType().equals("pdf")){
			BookTitle = book.getFileName()
					.replace("sd@", "").replace(".pdf", "");
			holder.bookTitle.setText(BookTitle);
			
		}else{
			BookTitle = book.getFileName()
					.replace("sd@", "").replace(".epub", "");
			holder.bookTitle.setText(BookTitle);
			
		}
		if (index < dropboxlist.size()) {
			DropboxFileModel bookItem = dropboxlist.get(index);
				holder.editShelf.setVisibility(View.VISIBLE);
				if (bookItem.getSelection()) {
					holder.editShelf.setImageResource(R.drawable.bookselect);

				} else {
					holder.editShelf
							.setImageResource(R.drawable.bookdeselect);
				}
			
		}
	}

	/**
	 * Caches a row's child views, stored in the row view's tag, so a recycled row can be refilled
	 * without looking them up again.
	 */
	public class GroupHolder {
		ImageView img;
		CoverAd coverAd;
		ImageView expireView;
		TextView bookTitle;
		public RelativeLayout descriptionLayout;
		TextView authorName;
		TextView fileSize;
		TextView bookDescription;
		WebView description;
		ImageView editShelf;
		ImageView mRetailUserLogo;
		ImageView moreOptions;
		ProgressBar mProgressView;
		TextView progressTextView;

	}

	/**
	 * The row count comes from mBookItem when that list is non-null and falls back to
	 * mTotalBookCount otherwise.
	 */
	public int getCount() {
		if (mBookItem != null) {
			return mBookItem.size();

		} else {
			return mTotalBookCount;
		}

	}

	// Theme keys 1-5 select the matching list background
	public void colorSettings(int colorkey, View v2) {
		// Any key outside 1 to 5 falls to default and leaves the view's current background
		// unchanged.
		switch (colorkey) {
		case 1:
			v2.setBackgroundResource(R.drawable.ipc_listview_background);
			break;
		case 2:
			v2.setBackgroundResource(R.drawable.ipc_listview_background2);
			break;
		case 3:
			v2.setBackgroundResource(R.drawable.ipc_listview_background3);
			break;
		case 4:
			v2.setBackgroundResource(R.drawable.ipc_listview_background4);
			break;
		case 5:
			v2.setBackgroundResource(R.drawable.ipc_listview_background5);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the theme key "setcolor" from the private "app_preferences" file; when nothing is
	 * stored it returns 4, which colorSettings maps to the fourth listview background.
	 */
	public int getFromPersistenceStorage() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		int color = sharedPreferences.getInt("setcolor", 4);

		return color;
	}
	/**
	 * Builds an HTML page with table rows for Title, From (always Drop Box), File Size, Type, File
	 * Revision and a Description header. Type reads Pdf when the file type equals "pdf" ignoring
	 * case, and ePub otherwise. The table is closed before the body text "Description is not
	 * available", so that sentence appears below the table.
	 */
	public String getDropBoxBookInfo(DropboxFileModel book) {
		String result =  "";
		String BookInfo = result	+ "<tr><td valign='top'><b>Title</b></td>"
				+ "<td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td>"
				+ "<td valign='top'>" + book.getFileName() + "</td>" + "</tr>";
		result=BookInfo;
		BookInfo = result + "<tr><td valign='top'><b>From</b></td>"
				+ "<td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td>"
				+ "<td valign='top'>Drop Box</td>" + "</tr>";
		result=BookInfo;
		BookInfo =result + "<tr><td valign='top'><b>File Size</b></td>"
				+ "<td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td>"
				+ "<td valign='top'>" + book.getFileSize() + "</td>" + "</tr>";
		result=BookInfo;
     BookInfo =result +( (book.getFileType().equalsIgnoreCase("pdf"))?("<tr><td valign='top'><b>Type</b></td>"
				+ "<td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td>"
				+ "<td valign='top'>" + "Pdf" + "</td>" + "</tr>"):("<tr><td valign='top'><b>Type</b></td>"
				+ "<td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td>"
				+ "<td valign='top'>" + "ePub" + "</td>" + "</tr>"));
		result=BookInfo;
		BookInfo =result + "<tr><td valign='top'><b>File Revision</b></td>"
				+ "<td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td>"
				+ "<td valign='top'>" + book.getFileRevision() + "</td>" + "</tr>";
		result=BookInfo;


		BookInfo = result
				+ "<tr><td valign='top'><b>Description</b></td>"
				+ "<td valign='top'><b>:</b></td></tr>";
	
		result = BookInfo;
		result = "<?xml version='1.0' encoding='utf-8'?><html><head><style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }</style></head><body body bgcolor='transparent' style='background-color:transparent' ><table  cellspacing='3' cellpadding='3' >"
				+ result + "</table>\n";
		result = result
				+ "Description is not available</body></html>";
		return result;

	}

}
