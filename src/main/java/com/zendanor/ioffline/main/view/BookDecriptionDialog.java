/*
 * Shows a book's cover, title and subscription start and expiry in a dialog built around a view
 * the caller supplies. The constructor sets that view as content and fills it from the
 * Controller's book record; updateViews swaps in another book id and refills the same widgets with
 * the stored controller.
 */
package com.zendanor.ioffline.main.view;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class BookDecriptionDialog extends Dialog {
	private View mBookInfoView;
	private IoffLineShelf context;

	private Controller mController;
	private String bookId;
	private Integer itemNo;

	public BookDecriptionDialog(final IoffLineShelf context, View bookInfoView,
			final String bookId, Controller controller, int itemNumber) {
		super(context, R.style.new_account_dialog);
		mBookInfoView = bookInfoView;
		this.context = context;
		this.bookId = bookId;
		this.itemNo = itemNumber;
		this.mController = controller;
		setContentView(mBookInfoView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// A date that fails to parse is swallowed here; widgets filled before the failure keep
		// their new text and later ones keep their old text.
		try {
			setUpViews(controller);
		} catch (ParseException e) {
		}
	}

	private void setUpViews(Controller controller) throws ParseException {
		BookItem currentBookItem = controller.getBookItemFromBooksTable(bookId);
		CoverAd mCoverArt = (CoverAd) mBookInfoView
				.findViewById(R.id.book_info_image);
		// CoverAd.setTag records a String tag as the book id and any other tag as the item
		// position, so these two calls fill both fields before the thumbnail request.
		mCoverArt.setTag(R.id.bookshelf_item_booktemplate, bookId);
		mCoverArt.setTag(R.id.thumbnailImage, itemNo);
		ThumbnailManager.getThumbnailImage(context, bookId, mCoverArt,
				new TextView(context));
		TextView bookNameText = (TextView) mBookInfoView
				.findViewById(R.id.book_info_text);
		bookNameText.setText("Bookname ::   "
				+ currentBookItem.getBookTitle());
		TextView account = (TextView) mBookInfoView
				.findViewById(R.id.download_time);
		// The same pattern parses the stored date and formats it again, so the shown text keeps
		// the stored layout of day, month, two-digit year, time and zone, rewritten in the
		// device's default zone.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy" + "|" + "HH:mm"
				+ "|z");
		df.setTimeZone(TimeZone.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTime(df.parse(currentBookItem.getSubStartDate()));

		account.setText("Subscription Date ::  " + df.format(cal.getTime()));

		TextView expiryDate = (TextView) mBookInfoView
				.findViewById(R.id.book_info_expirydate);
		cal.setTime(df.parse(currentBookItem.getSubEndDate()));

		expiryDate.setText("Expiry date::  " + df.format(cal.getTime()));
	}

	public void updateViews(String bookId) {
		this.bookId = bookId;
		try {
			setUpViews(mController);
		} catch (ParseException e) {
		}
	}

	private void calculateOffset(Calendar cal) {

	}
}
