/*
 * Shows a book's details, either as an Activity started with the book in intent extras or as a
 * full-screen Dialog built from a BookItem. Static helpers choose a branch by where the book came
 * from: an attachment storage URI, a "drop@" or "sd@" id, a CP book as judged by Utility.isCPBook,
 * or otherwise an account. For that branch they build HTML table rows from the book's title,
 * Controller additional-info items, account name, file size and expiry date. The static mBookItem
 * field is written by onCreate and by the dialog constructor, and timeStampToDate reads it, so one
 * of those must run first. For CP books, expiry text that is not Unix seconds is converted, stored
 * back on the BookItem and saved through updateBooksTable while the rows are built.
 */
package com.zendanor.ioffline.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubselection.ui.ActionItem;
import com.zendanor.ioffline.main.adapters.IOfflineExpandableAdapter;
import com.zendanor.ioffline.main.adapters.IoffLineAdapter;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Activity form of the details screen: onCreate reads the book from intent extras, loads the
 * cover, fills the fixed labels through setBookDetails and sets up the WebView.
 */
public class FullDescriptionActivity extends BaseActivity {

	private static final String TAG = FullDescriptionActivity.class
			.getSimpleName();
	Uri mUri;
	private CoverAd mCoverImage;
	private TextView mBookTitle, mBukStart, mBukEnd, mAuthor, mFile, mBukDes;
	private Button btn_read;
	private String mBookName, mBookDesc;
	String cover;
	/**
	 * Static so that the static timeStampToDate can read the current book's type; both the
	 * Activity and FullDescriptionDialog write it, and the last writer wins.
	 */
	private static BookItem mBookItem;
	private WebView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_book_full_details);

		/*
		 * Getting the Id's of the UI Elements
		 */
		mCoverImage = (CoverAd) findViewById(R.id.book_shelf_item_booktemplate);
		mBookTitle = (TextView) findViewById(R.id.listview_book_name);
		mBukDes = (TextView) findViewById(R.id.small_desc_about_book);
		mBukStart = (TextView) findViewById(R.id.book_start_date);
		mBukEnd = (TextView) findViewById(R.id.book_end_date);
		mAuthor = (TextView) findViewById(R.id.author_publisher_name);
		mFile = (TextView) findViewById(R.id.book_file_size);
		mView = (WebView) findViewById(R.id.book_discription_view);
		btn_read = (Button) findViewById(R.id.bookshelf_item_booktemplate);
		Typeface tf = Typeface.createFromAsset(context.getResources()
				.getAssets(), "fonts/Roboto-Medium.ttf");
		mBookTitle.setTypeface(tf);
		Typeface tf1 = Typeface.createFromAsset(context.getResources()
				.getAssets(), "fonts/Roboto-Light.ttf");
		mAuthor.setTypeface(tf1);
		mFile.setTypeface(tf1);
		mBukStart.setTypeface(tf1);
		mBukEnd.setTypeface(tf1);
		mBukDes.setTypeface(tf1);

		/*
		 * Getting the Information of the book Item from the intent extras
		 */
		if (getIntent().hasExtra("CoverArt")) {
			// "CoverArt" holds the serialized BookItem, and the title and description come in
			// separate extras; if "CoverArt" is absent, mBookItem keeps whatever value the static
			// field already had.
			mBookItem = (BookItem) getIntent().getExtras().getSerializable(
					"CoverArt");
			cover = mBookItem.getCoverArtUrl();
			mBookName = getIntent().getExtras().getString("TitleName");
			mBookDesc = getIntent().getExtras().getString("Description");
		}

		/*
		 * Setting the cover Image to the ImageView
		 */
		ThumbnailManager.getThumbnailImage(FullDescriptionActivity.this,
				mBookItem.getBookId(), mCoverImage, new TextView(context));
		// A cover URL is read as a local file path; a readable file is decoded and set on the view
		// after the ThumbnailManager request. Without a cover URL the bundled default image is
		// used.
		if (mBookItem != null && cover != null) {
			if (cover != null) {
				mUri = Uri.parse(cover);
				try {
					FileInputStream fis = new FileInputStream(mUri.getPath());
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					mCoverImage.setImageBitmap(bitmap);
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.i(TAG, "FileNotFoundException----------- "
							+ e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.i(TAG, "IOException----------- " + e.getMessage());
				}
			}
		} else {
			// Reached when the item or its cover URL is null, so the view always shows an image.
			mCoverImage.setImageResource(R.drawable.store_deafult_book);
		}
		Log.i(TAG, "savedInstanceState----------- " + cover);
		// mBookName is concatenated directly, so a missing "TitleName" extra shows the text "null"
		// in bold.
		mBookTitle.setText(Html.fromHtml("<b>" + mBookName + "</b><br />"));
		mCoverImage.setContentDescription(mBookName);

		// Must run after the views are looked up above, because setBookDetails writes into them
		// and hides some of them.
		setBookDetails(mBookItem);

		WebSettings webSettings = mView.getSettings();
		// Software layer rendering for the WebView; the settings that follow apply only to content
		// loaded into this view later.
		mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mView.setHorizontalScrollBarEnabled(true);
		mView.setVerticalScrollbarOverlay(true);
		mView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		mView.setDrawingCacheEnabled(false);

		// Text is shown at 150% of the WebView's normal size, with single-column layout and
		// overview mode so wide content fits the screen width.
		webSettings.setTextZoom(150);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);
		try {
			// Calling getBookInfo has a side effect for CP books: an expiry date that is not in
			// seconds is converted and saved through mController.
			Uri.encode(getBookInfo(mBookItem, mController));
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :ParseException 133 " + e.getMessage());
		}
	}

	/**
	 * Builds a full HTML page: a table of four-cell rows (bold label, bold colon, a spacer and the
	 * value) followed by the raw description. The branch is picked in a fixed order: attachment
	 * URI, then "drop@" id, then "sd@" id, then CP book, then account-backed. Throughout, book
	 * types 13 and 16 are treated alike and get a different "From" row. The item may be modified
	 * and saved in the CP branch.
	 */
	public static String getBookInfo(BookItem item, Controller mController)
			throws ParseException {
		String val;
		String res = "";
		Log.i(TAG, "getBookInfo----------------" + item.getBookTitle() + " - - "
				+ item.getSubStartDate());

		// Checked before the id prefixes, so a "drop@" or "sd@" book whose storage URI contains
		// "attachment" takes this branch.
		if (item.getBookStorageUri() != null
				&& item.getBookStorageUri().contains("attachment")) {
			if (item.isPDF()) {
				res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf","")
						+ "</td></tr>";
				// Attachment PDFs always show "Attachment" as the source and "Pdf" as the type,
				// whatever the book type.
				res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Attachment</td></tr>";
				res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr>";
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					// Only a header row is added here; the description text itself is appended
					// after the closing table tag when the page is wrapped.
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			} else {
				List<AdditionalInfoItem> aiItems;
				// For ePub attachments the title and other metadata come from the additional-info
				// table kept by the Controller, keyed by book id.
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						res += "<tr><td valign='top'><b>"
								+ aiItems.get(it).getKey()
								+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ aiItems.get(it).getValue() + "</td></tr>";

						// The "From" row is placed right after the first additional-info row; with
						// three items the order is item 0, From, item 1, item 2.
						if (it == 0) {
							res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Attachment</td></tr>";
						}
					}
				} else {
					// With no additional-info rows, a title, source and "ePub" type are built from
					// the BookItem itself.
					res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf","")
							+ "</td></tr>";
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Attachment</td></tr>";
					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr>";

				}
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			}
		}

		else if (item.getBookId().startsWith("drop@")) {
			if (item.isPDF()) {
				res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf","")
						+ "</td></tr>";
				// For types 13 and 16 the source row shows the entitlement URL instead of a fixed
				// source name.
				if (item.getBookType().intValue() == 13
						|| item.getBookType().intValue() == 16)
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getEntitlementUrl() + "</td></tr>";
				else
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr>";
				try {

					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr>";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : 237 " + e.getMessage());
				}
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			} else {
				List<AdditionalInfoItem> aiItems;
				// Same layout as the attachment ePub case, except that the "From" value depends on
				// the book type: "Institution" for 13 and 16, "Drop Box" otherwise.
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						res += "<tr><td valign='top'><b>"
								+ aiItems.get(it).getKey()
								+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ aiItems.get(it).getValue() + "</td></tr>";

						if (it == 0) {
							// Only the first pass of the loop adds the source row, so it appears
							// exactly once when any additional-info items exist.
							if (item.getBookType().intValue() == 13
									|| item.getBookType().intValue() == 16)
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr>";
							else
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr>";
						}
					}
				} else {
					res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getBookTitle().replace("sd@", "")
							.replace(".epub", "").replace(".pdf","")
							+ "</td></tr>";

					if (item.getBookType().intValue() == 13
							|| item.getBookType().intValue() == 16)
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr>";
					else
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr>";

					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr>";
				}
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			}

		}

		else if (item.getBookId().startsWith("sd@")) {
			if (item.isPDF()) {
				res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf","")
						+ "</td></tr>";
				if (item.getBookType().intValue() == 13
						|| item.getBookType().intValue() == 16)
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getEntitlementUrl() + "</td></tr>";
				else
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Device Storage</td></tr>";

				try {
					// For "sd@" PDFs the expiry value is shown exactly as stored, without date
					// formatting.
					res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ (item.getSubEndDate()) + "</td></tr>";
					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr>";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : 359 " + e.getMessage());
				}
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			} else {
				// "sd@" ePubs follow the "drop@" layout, with "Device Storage" as the source for
				// types other than 13 and 16.
				List<AdditionalInfoItem> aiItems;
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						res += "<tr><td valign='top'><b>"
								+ aiItems.get(it).getKey()
								+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ aiItems.get(it).getValue() + "</td></tr>";

						if (it == 0) {
							if (item.getBookType().intValue() == 13
									|| item.getBookType().intValue() == 16)
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr>";
							else
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Device Storage</td></tr>";
						}
					}
				} else {
					res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getBookTitle().replace("sd@", "")
							.replace(".epub", "").replace(".pdf","")
							+ "</td></tr>";

					if (item.getBookType().intValue() == 13
							|| item.getBookType().intValue() == 16)
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr>";
					else
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Device Storage</td></tr>";

					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr>";
				}
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			}
		}

		else if (Utility.isCPBook(item)) {
			// CP books show the expiry date formatted from Unix seconds; a stored value that does
			// not parse as a long goes to the catch block.
			if (item.isPDF()) {
				res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf","")
						+ "</td></tr>";
				if (item.getBookType().intValue() == 13
						|| item.getBookType().intValue() == 16)
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getEntitlementUrl() + "</td></tr>";
				else
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr>";
				try {
					// longTimeToDate reads the value as seconds since 1970, so "86400" is shown as
					// the second of January 1970 at midnight UTC, in the device's time zone.
					res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ longTimeToDate(item.getSubEndDate())
							+ "</td></tr>";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,
							"EXCEPTION------ :ParseException 483 "
									+ e.getMessage());
					// The stored date is rewritten into seconds, written back on the item and
					// saved, so later parses take the normal path; the row then shows the
					// converted value, or the original text if the conversion failed.
					String dateString = cpDateToUnixTimeStamp(item
							.getSubEndDate());
					item.setSubEndDate(dateString);
					mController.updateBooksTable(item);
					// cpExpiryText does not throw, so a date that still cannot be read is shown as
					// stored and the page is still built.
					res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ cpExpiryText(item.getSubEndDate())
							+ "</td></tr>";

				}

				res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr>";
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			} else {
				// In the CP ePub case with additional-info rows, the "From" row and the expiry row
				// both follow the first item.
				List<AdditionalInfoItem> aiItems;
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						res += "<tr><td valign='top'><b>"
								+ aiItems.get(it).getKey()
								+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ aiItems.get(it).getValue() + "</td></tr>";

						if (it == 0) {
							if (item.getBookType().intValue() == 13
									|| item.getBookType().intValue() == 16)
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr>";
							else
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr>";
							// Only NumberFormatException is caught here, which Long.parseLong
							// throws for both null and non-numeric text.
							try {

								res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ longTimeToDate(item.getSubEndDate())
										+ "</td></tr>";
							} catch (NumberFormatException e) {
								e.printStackTrace();
								Log.e(TAG,
										"EXCEPTION------ :ParseException 543 "
												+ e.getMessage());
								// In this path the date is converted and saved, but no Expiry Date
								// row is added during this call.
								String dateString = cpDateToUnixTimeStamp(item
										.getSubEndDate());
								item.setSubEndDate(dateString);
								mController.updateBooksTable(item);

							}
						}
					}
				} else {
					res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getBookTitle().replace("sd@", "")
							.replace(".epub", "").replace(".pdf","")
							+ "</td></tr>";
					if (item.getBookType().intValue() == 13
							|| item.getBookType().intValue() == 16)
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr>";
					else
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr>";

					// Without additional-info rows the expiry row is built like the PDF case,
					// falling back to cpExpiryText when parsing fails.
					try {

						res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ longTimeToDate(item.getSubEndDate())
								+ "</td></tr>";
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Log.e(TAG,
								"EXCEPTION------ :ParseException 575 "
										+ e.getMessage());
						String dateString = cpDateToUnixTimeStamp(item
								.getSubEndDate());
						item.setSubEndDate(dateString);
						mController.updateBooksTable(item);
						res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ cpExpiryText(item.getSubEndDate())
								+ "</td></tr>";

					}
					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr>";

				}
				if (item.getDescription() != null
						&& item.getDescription().length() > 0) {
					res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
				}
			}

		}

		else {
			// Account-backed books: the title, the account name when the account exists, every
			// additional-info row in stored order, the file size and the formatted expiry date.
			List<AdditionalInfoItem> aiItems;
			aiItems = mController.getAdditionalInfoItemsForBook(item
					.getBookId());
			Account account;
			account = mController.getAccountByAccountId(item.getAccountId());

			res += "<tr><td valign='top'><b>Title</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ item.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf","")
					+ "</td></tr>";
			// A missing account row is left out rather than shown empty.
			if (account != null)
				res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ account.getAccountName() + "</td></tr>";

			for (AdditionalInfoItem aiItem : aiItems) {
				res += "<tr><td valign='top'><b>"
						+ aiItem.getKey()
						+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ aiItem.getValue() + "</td></tr>";
			}
			// Leaves out both a null size and the literal "Null value in Server Response" text
			// stored for the size.
			if (item.getFileSize() != null
					&& !item.getFileSize().equals(
							"Null value in Server Response")) {
				res += "<tr><td valign='top'><b>File Size</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ item.getFileSize() + "</td></tr>";
			}
			// timeStampToDate decides by the static mBookItem's type, not by this item's type; for
			// types other than 14 the stored value must be numeric seconds, or Long.valueOf throws
			// NumberFormatException.
			res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ timeStampToDate(item.getSubEndDate()) + "</td></tr>";

			if (item.getDescription() != null
					&& item.getDescription().length() > 0) {
				res += "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr>";
			}
		}
		// val starts as the raw description, which is appended after the table below when present.
		val = item.getDescription();
		if (item.getDescription() != null && item.getDescription().length() > 1250) {

		}else if (item.getDescription() != null
				&& item.getDescription().length() > 0) {
		}
		// The description is placed after the table unescaped, so any markup it contains is
		// rendered as HTML. The page uses a transparent background and a fixed viewport so it
		// blends with the layout behind it.
		if (item.getDescription() != null && item.getDescription().length() > 0) {
			val = "<?xml version='1.0' encoding='utf-8'?>"
					+ "<html>" 
					+ "<head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,initial-scale=1,user-scalable=no\">"
			
					+ "<style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }</style>"
					+ "</head>"
					+ "<body body bgcolor='transparent' style='background-color:transparent' >" + "<table  cellspacing='3' cellpadding='3' >"
					+ res + "</table>\n" + val + "</body></html>";

		} else {
			// With no description the page has only the table, and no "Description" header row was
			// added above.
			val = "<?xml version='1.0' encoding='utf-8'?>"
					+ "<html>" 
					+ "<head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,initial-scale=1,user-scalable=no\">"
			
					+ "<style type='text/css'> body {font-family:PTSans;font-size:16px; color:rgb(58,61,66);} table {font-size:16px; }</style>"
					+ "</head>"
					+ "<body body bgcolor='transparent' style='background-color:transparent' >" + "<table  cellspacing='3' cellpadding='3' >"
					+ res + "</table></body></html>";
		}
		return val;
	}

	/*
	 * Converts a "-", "|" or ":" separated date with a two-digit year into
	 * Unix time in seconds.
	 */
	private static String cpDateToUnixTimeStamp(String expiryDate) {

		// The result stays empty when there are no tokens, which makes parsing fail and returns
		// the input unchanged.
		String dateString = "";
		StringBuilder sb = new StringBuilder();
		// Each '-', '|' and ':' acts as a separator, and separators next to each other yield no
		// empty tokens.
		StringTokenizer st = new StringTokenizer(expiryDate, "-|:");
		int count = st.countTokens();
		String[] date = new String[count];
		if (st.countTokens() > 0) {

			for (int i = 0; i < count; i++) {
				// The third token is read as a two-digit year and gets the "20" prefix:
				// "25-12-19|10:30:GMT" gives the tokens 25, 12, 2019, 10, 30 and GMT.
				if (i == 2)
					date[i] = "20" + st.nextToken();
				else
					date[i] = st.nextToken();
				// Tokens are joined with a space after each one, giving "25 12 2019 10 30 GMT " in
				// that example.
				sb.append(date[i]);
				sb.append(" ");
			}

		}
		dateString = sb.toString();
		// Day, month, four-digit year, hour, minute and zone; the example parses as 25 December
		// 2019 10:30 GMT, and the trailing space is not read.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH mm z");
		sdf.setCalendar(Calendar.getInstance(TimeZone.getDefault(),
				Locale.US));

		Date toDate = null;
		try {
			toDate = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			// On failure the original text is returned, so the caller stores the same value again
			// and cpExpiryText shows it unchanged.
			return expiryDate;
		}
		// Milliseconds are turned into whole seconds to match longTimeToDate; the example becomes
		// "1577269800".
		long timeinSecs = toDate.getTime() / 1000;
		String timeSecs = Long.toString(timeinSecs);
		return timeSecs;

	}

	/**
	 * Formats a converted CP expiry date; a date that could not be converted is shown as stored.
	 */
	private static String cpExpiryText(String subEndDate) {
		try {
			return longTimeToDate(subEndDate);
		} catch (NumberFormatException e) {
			// Long.parseLong throws for text that cpDateToUnixTimeStamp could not convert, and
			// that text is then returned for display.
			return subEndDate;
		}
	}

	/**
	 * Expects whole seconds since 1970 as text; null or non-numeric input throws
	 * NumberFormatException, which the CP branches catch.
	 */
	private static String longTimeToDate(String mSubEndDate) {

		Long timestamp = Long.parseLong(mSubEndDate);
		Date d = new Date(timestamp * 1000);

		// The pattern has three spaces between the day and the time and no time zone set, so the
		// device's default zone and locale apply.
		String toDate = new SimpleDateFormat("EEE MMM dd".concat("   ")
				+ "HH:mm:ss z yyyy").format(d);
		return toDate;
	}

	/**
	 * Fills the fixed labels above the WebView and hides those that do not apply. It reads the
	 * account through its own Controller, so it does not depend on the one passed to getBookInfo.
	 */
	private void setBookDetails(BookItem mBookItem) {
		Controller mController = DBControllerFactory.getDBController(
				2, context);
		Account account = mController.getAccountByAccountId(mBookItem
				.getAccountId());

		// The outer test covers account "-37", titles starting with "sd@" and types 13 and 16, and
		// the inner tests are checked in that order. An "sd@" title with type 13 therefore hides
		// every label.
		if (mBookItem.getAccountId().equalsIgnoreCase("-37")
				|| mBookItem.getBookTitle().startsWith("sd@")
				|| mBookItem.getBookType().intValue() == 13
				|| mBookItem.getBookType().intValue() == 16) {
			if (mBookItem.getBookTitle().startsWith("sd@")) {

				mAuthor.setVisibility(View.GONE);
				mFile.setVisibility(View.GONE);
				mBukStart.setVisibility(View.GONE);
				mBukEnd.setVisibility(View.GONE);
				mBukDes.setVisibility(View.GONE);

			} else if (mBookItem.getAccountId().equals(
					Integer.toString(-37))) {
				// Account "-37" shows only the file size.
				mAuthor.setVisibility(View.GONE);
				mFile.setText(Html.fromHtml("<b>File Size: </b>"
						+ mBookItem.getFileSize() + "<br />"));
				mBukStart.setVisibility(View.GONE);
				mBukEnd.setVisibility(View.GONE);
				mBukDes.setVisibility(View.GONE);

			} else if (mBookItem.getBookType().intValue() == 13
					|| mBookItem.getBookType().intValue() == 16) {
				// Types 13 and 16 have no author, so a fixed "NA" is shown; the expiry date is
				// shown as stored, not formatted.
				mAuthor.setText(Html
						.fromHtml("<b>By (author): </b><small>NA</small><br />"));
				mFile.setText(Html.fromHtml("<b>File Size: </b>"
						+ mBookItem.getFileSize() + "<br />"));
				if (account != null)
					mBukStart.setText(Html.fromHtml("<b>From: </b>"
							+ account.getAccountName() + "<br />"));
				else
					mBukStart.setVisibility(View.GONE);
				mBukEnd.setText(Html.fromHtml("<b>Expiry Date: </b>"
						+ mBookItem.getSubEndDate() + "<br />"));
				mBukDes.setText(Html.fromHtml("<b>Description: </b><br>"
						+ mBookItem.getDescription() + "<br />"));
				mBukDes.setMovementMethod(new ScrollingMovementMethod());

				// A description made only of whitespace hides the view; a null description is
				// still shown and reads "null" after the header.
				if (mBookItem.getDescription() != null) {
					if (mBookItem.getDescription().trim().isEmpty()
							|| mBookItem.getDescription().trim().length() == 0)
						mBukDes.setVisibility(View.GONE);

				}
			}
		} else {
			// Each of ; \ / : * ? " < > | & and ' in the author becomes a comma, so "A;B" is shown
			// as "A,B".
			String auth = mBookItem.getAuthor().replaceAll(
					"[;\\\\/:*?\\\"<>|&']", ",");
			mAuthor.setText(Html.fromHtml("<b>By (author): </b>" + auth));
			mFile.setText(Html.fromHtml("<b>File Size: </b>"
					+ mBookItem.getFileSize()));
			if (account != null) {
				mBukStart.setText(Html.fromHtml("<b>From: </b>"
						+ account.getAccountName()));
			} else {
				mBukStart.setVisibility(View.GONE);
			}
			// The expiry is formatted through timeStampToDate, so the static book's type decides
			// whether the stored text is shown as is.
			mBukEnd.setText(Html.fromHtml("<b>Expiry Date: </b>"
					+ timeStampToDate(mBookItem.getSubEndDate())));
			mBukDes.setText(Html.fromHtml("<b>Description: </b><br>"
					+ mBookItem.getDescription()));
			mBukDes.setMovementMethod(new ScrollingMovementMethod());
			if (mBookItem.getDescription() != null) {
				if (mBookItem.getDescription().trim().isEmpty()
						|| mBookItem.getDescription().trim().length() == 0)
					mBukDes.setVisibility(View.GONE);

			}

		}
	}

	/**
	 * Type 14 returns the stored text unchanged; for any other type the value is read as Unix
	 * seconds and formatted in GMT.
	 */
	public static String timeStampToDate(String timestamp) {

		// Book type 14 keeps its expiry date as ready-made text
		if (mBookItem.getBookType().intValue() == 14) {
			return timestamp;
		} else {
			// Long.valueOf throws NumberFormatException for text that is not a number, and the
			// callers shown do not catch it.
			Long timestampLong = Long.valueOf(timestamp);
			Date d = new Date(timestampLong * 1000);
			SimpleDateFormat dformat = new SimpleDateFormat(
					"EEE  MMM  dd  HH:mm:ss z  yyyy");
			// GMT is fixed, so with an English locale "0" becomes "Thu  Jan  01  00:00:00 GMT
			// 1970" on every device, unlike longTimeToDate, which uses the device's zone.
			dformat.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateString = dformat.format(d);
			return dateString;
		}

	}

	/**
	 * These BaseActivity callbacks are empty; this screen does nothing on view creation, shelf,
	 * sort, category, orientation, lifecycle or sync events.
	 */
	@Override
	protected void createView(Bundle savedInstanceState) {

	}

	@Override
	public void createView() {

	}

	@Override
	public void deleteDownloaded() {

	}

	@Override
	public void onOrientationChange(ActionItem actionItem, int btnPosition,
			String btnTitle) {

	}

	@Override
	public void onSelectShelf(ActionItem actionItem, int btnPosition) {

	}

	@Override
	public void onUpdateShelfName(String shelfName) {

	}

	@Override
	public void onSelectCatagory(ActionItem actionItem, int btnPosition) {

	}

	@Override
	public void onSelectSort(ActionItem actionItem, int btnPosition,
			String btnTitle) {

	}

	@Override
	protected void destroyView() {

	}

	@Override
	protected void resume() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void onSyncStarted(Account account) {

	}

	@Override
	public void onSyncProgress(Account account, int items) {

	}

	@Override
	public void onSyncComplete(Account account) {

	}

	@Override
	public void onSyncError(Account account, int errorCode) {

	}

	/**
	 * Builds the same kinds of rows as getBookInfo for the dialog's text view: there is no Title
	 * or Description row, each row is followed by two line breaks, and "By (author)" values are
	 * reformatted. The CP branch can still convert and save the expiry date.
	 */
	public static String getBookDetails(BookItem item, Controller mController)
			throws ParseException {
		String res = "";
		// The branch order matches getBookInfo, so the same book gets the same source label in
		// both.
		if (item.getBookStorageUri() != null
				&& item.getBookStorageUri().contains("attachment")) {
			if (item.isPDF()) {
				res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Attachment</td></tr><br><br>";
				res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr><br><br>";
			} else {
				List<AdditionalInfoItem> aiItems;
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						if (aiItems.get(it).getKey()
								.contentEquals("By (author)")) {
							// Multiple authors are stored joined by "::"; "A::B" is shown as
							// "A,B".
							String auth = aiItems.get(it).getValue()
									.replaceAll("::", ",");
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ auth + "</td></tr><br><br>";
						} else {
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ aiItems.get(it).getValue()
									+ "</td></tr><br><br>";
						}
						if (it == 0) {
							res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Attachment</td></tr><br><br>";
						}
					}
				} else {
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Attachment</td></tr><br><br>";
					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr><br><br>";
				}
			}
		} else if (item.getBookId().startsWith("drop@")) {
			if (item.isPDF()) {
				if (item.getBookType().intValue() == 13
						|| item.getBookType().intValue() == 16)
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getEntitlementUrl() + "</td></tr><br><br>";
				else
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr><br><br>";

				try {

					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr><br><br>";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : 237 " + e.getMessage());
				}

			} else {
				List<AdditionalInfoItem> aiItems;
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						if (aiItems.get(it).getKey()
								.contentEquals("By (author)")) {
							String auth = aiItems.get(it).getValue()
									.replaceAll("::", ",");
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ auth + "</td></tr><br><br>";
						} else {
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ aiItems.get(it).getValue()
									+ "</td></tr><br><br>";
						}
						if (it == 0) {
							if (item.getBookType().intValue() == 13
									|| item.getBookType().intValue() == 16)
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr><br><br>";
							else
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr><br><br>";
						}
					}
				} else {

					if (item.getBookType().intValue() == 13
							|| item.getBookType().intValue() == 16)
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr><br><br>";
					else
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr><br><br>";

					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr><br><br>";
				}
			}

		} else if (item.getBookId().startsWith("sd@")) {
			if (item.isPDF()) {
				if (item.getBookType().intValue() == 13
						|| item.getBookType().intValue() == 16)
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getEntitlementUrl() + "</td></tr><br><br>";
				else
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Device Storage</td></tr><br><br>";

				try {
					// As in getBookInfo, "sd@" PDFs show the stored expiry text unformatted.
					res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ (item.getSubEndDate()) + "</td></tr><br><br>";
					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr><br><br>";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : 359 " + e.getMessage());
				}

			} else {
				List<AdditionalInfoItem> aiItems;
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						if (aiItems.get(it).getKey()
								.contentEquals("By (author)")) {
							String auth = aiItems.get(it).getValue()
									.replaceAll("::", ",");
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ auth + "</td></tr><br><br>";
						} else {
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ aiItems.get(it).getValue()
									+ "</td></tr><br><br>";
						}
						if (it == 0) {
							if (item.getBookType().intValue() == 13
									|| item.getBookType().intValue() == 16)
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr><br><br>";
							else
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Device Storage</td></tr><br><br>";
						}
					}
				} else {

					if (item.getBookType().intValue() == 13
							|| item.getBookType().intValue() == 16)
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr><br><br>";
					else
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Device Storage</td></tr><br><br>";

					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr><br><br>";
				}
			}

		}

		else if (Utility.isCPBook(item)) {
			if (item.isPDF()) {
				if (item.getBookType().intValue() == 13
						|| item.getBookType().intValue() == 16)
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ item.getEntitlementUrl() + "</td></tr><br><br>";
				else
					res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr><br><br>";
				// The same conversion and saving happen as in getBookInfo, so if that method ran
				// first on the same item the date may already be in seconds.
				try {
					res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ longTimeToDate(item.getSubEndDate())
							+ "</td></tr><br><br>";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,
							"EXCEPTION------ :ParseException 483 "
									+ e.getMessage());
					String dateString = cpDateToUnixTimeStamp(item
							.getSubEndDate());
					item.setSubEndDate(dateString);
					mController.updateBooksTable(item);
					res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ cpExpiryText(item.getSubEndDate())
							+ "</td></tr><br><br>";

				}
				res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Pdf</td></tr><br><br>";

			} else {
				List<AdditionalInfoItem> aiItems;
				aiItems = mController.getAdditionalInfoItemsForBook(item
						.getBookId());

				if (aiItems.size() > 0) {

					for (int it = 0; it < aiItems.size(); it++) {
						if (aiItems.get(it).getKey()
								.contentEquals("By (author)")) {
							String auth = aiItems.get(it).getValue()
									.replaceAll("::", ",");
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ auth + "</td></tr><br><br>";
						} else {
							res += "<tr><td valign='top'><b>"
									+ aiItems.get(it).getKey()
									+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
									+ aiItems.get(it).getValue()
									+ "</td></tr><br><br>";
						}
						if (it == 0) {
							if (item.getBookType().intValue() == 13
									|| item.getBookType().intValue() == 16)
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr><br><br>";
							else
								res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr><br><br>";
							try {

								res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
										+ longTimeToDate(item.getSubEndDate())
										+ "</td></tr><br><br>";

							} catch (NumberFormatException e) {
								// As in getBookInfo's loop, this path converts and saves the date
								// but adds no Expiry Date row.
								e.printStackTrace();
								Log.e(TAG,
										"EXCEPTION------ :ParseException 543 "
												+ e.getMessage());
								String dateString = cpDateToUnixTimeStamp(item
										.getSubEndDate());
								item.setSubEndDate(dateString);
								mController.updateBooksTable(item);

							}
						}
					}
				} else {
					if (item.getBookType().intValue() == 13
							|| item.getBookType().intValue() == 16)
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Institution</td></tr><br><br>";
					else
						res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>Drop Box</td></tr><br><br>";

					try {

						res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ longTimeToDate(item.getSubEndDate())
								+ "</td></tr><br><br>";

					} catch (NumberFormatException e) {
						e.printStackTrace();
						Log.e(TAG,
								"EXCEPTION------ :ParseException 575 "
										+ e.getMessage());
						String dateString = cpDateToUnixTimeStamp(item
								.getSubEndDate());
						item.setSubEndDate(dateString);
						mController.updateBooksTable(item);
						res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
								+ cpExpiryText(item.getSubEndDate())
								+ "</td></tr><br><br>";

					}
					res += "<tr><td valign='top'><b>Type</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>ePub</td></tr><br><br>";

				}
			}

		}

		else {
			// The account-backed rows have no title row here, since the dialog shows the title
			// separately above.
			List<AdditionalInfoItem> aiItems;
			aiItems = mController.getAdditionalInfoItemsForBook(item
					.getBookId());
			Account account;
			account = mController.getAccountByAccountId(item.getAccountId());

			if (account != null)
				res += "<tr><td valign='top'><b>From</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ account.getAccountName() + "</td></tr><br><br>";

			for (AdditionalInfoItem aiItem : aiItems) {
				if (aiItem.getKey().contentEquals("By (author)")) {
					String auth = aiItem.getValue().replaceAll("::", ",");
					res += "<tr><td valign='top'><b>"
							+ aiItem.getKey()
							+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ auth + "</td></tr><br><br>";
				} else {
					res += "<tr><td valign='top'><b>"
							+ aiItem.getKey()
							+ "</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
							+ aiItem.getValue() + "</td></tr><br><br>";
				}
			}

			if (item.getFileSize() != null
					&& !item.getFileSize().equals(
							"Null value in Server Response")) {
				res += "<tr><td valign='top'><b>File Size</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
						+ item.getFileSize() + "</td></tr><br><br>";
			}
			res += "<tr><td valign='top'><b>Expiry Date</b></td><td valign='top'><b>:</b></td><td valign='top'>&nbsp;</td><td valign='top'>"
					+ timeStampToDate(item.getSubEndDate()) + "</td></tr><br><br>";

		}

		String val = "<?xml version='1.0' encoding='utf-8'?>"
				+ "<html>" 
				+ "<head> <meta name=\"viewport\" content=\"width=device-width,target-densitydpi=device-dpi,initial-scale=1,user-scalable=no\">"
				+ "<style type='text/css'> body {font-family:PTSans;font-size:14px; color:rgb(58,61,66);} table {font-size:16px; }</style>"
				+ "</head>" 
				+ "<body body bgcolor='transparent' style='background-color:transparent' >" 
				+ "<table  cellspacing='3' cellpadding='3' >" + res
				+ "</table>" + "</body></html>";
		// Only the row markup is returned; the dialog passes it to Html.fromHtml for a TextView.
		return res;
	}
	
	/**
	 * Returns null when the description is null, empty or exactly "description"; otherwise it
	 * returns a header row followed by the trimmed text. A description of spaces only is non-empty
	 * before trimming, so it returns the header with empty text.
	 */
	public static String getBookDescription(BookItem item, Controller mController)
			throws ParseException {
		String res = item.getDescription() != null ? item.getDescription().trim() : null;
		Log.e("desc5:", "Desc:"+ res);
		if (item.getDescription() != null
				&& item.getDescription().length() > 0) {
			// contentEquals is exact and case-sensitive, so only the lowercase word "description"
			// is treated as no description.
			if (item.getDescription().contentEquals("description")) {
				res = null;
			} else {
				res = "<tr><td valign='top'><b>Description</b></td><td valign='top'><b>:</b></td></tr><br><br>" + res + "<br><br>";
			}
		} else {
			res = null;
		}
		return res;

	}


	/**
	 * Dialog form of the same screen, shown over the caller with a transparent background. It adds
	 * a close image and a read button wired to the caller's list or grid click listener.
	 */
	public static class FullDescriptionDialog extends Dialog {
		private CoverAd mCoverImage;
		private TextView mBookTitle, mBukStart, mBukEnd, mAuthor, mFile,	mBukDes;
		private Button btn_read;
		private String mBookName, mBookDesc;
		String cover;
	    private BookItem item;
		/**
		 * mBookItem starts as the passed item and is replaced by the database copy after the views
		 * are filled; item always keeps the passed object.
		 */
		private BookItem mBookItem;
		private Context context;
		private WebView mView;
		private ImageView img_close;
		private IOfflineExpandableAdapter.ExpandableClickActionListener list_Listener;
		private IoffLineAdapter.ClickActionListener grid_Listener;
		private String titleName;
		private String bookDesc;
	    Uri mUri;
		ScrollView scrollDesc;
		
		 
		/**
		 * The steps run in a fixed order: set the static book for timeStampToDate, inflate the
		 * layout, fill the views from the passed item, reload the book from the database, then
		 * wire the buttons from that copy.
		 */
		public FullDescriptionDialog(Context context_, BookItem item_, String _titleName, String _bookDesc,
				IOfflineExpandableAdapter.ExpandableClickActionListener _list_Listener,
				IoffLineAdapter.ClickActionListener _grid_Listener) {
			super(context_, R.style.store_full_screen_dialog);
			context = context_;
			item = item_;
			mBookItem	= item_;
			list_Listener = _list_Listener;
			grid_Listener = _grid_Listener;
			// Must come before setup_view, because the static timeStampToDate reads this field for
			// the type-14 check.
			FullDescriptionActivity.mBookItem = item_;
			titleName=_titleName;
			bookDesc=_bookDesc;
			setContentView(R.layout.store_book_full_details);
			// A transparent window background and full-width, wrap-height size make the dialog
			// fill the screen width and only as much height as its content needs.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			setup_view();
		   
					// The database copy is used only by setup_ReadCloseTapEvent, so the read
					// button reflects the stored download status rather than the passed object's.
					mBookItem = DBControllerFactory.getDBController(
							2, context).getBookItemFromBooksTable(mBookItem.getBookId());
			
			setup_ReadCloseTapEvent();
		}
		
		/**
		 * Looks up the views, sets fonts, loads the cover and fills the details and description
		 * text views from the passed item.
		 */
		public void setup_view() {
			mCoverImage = (CoverAd) findViewById(R.id.book_shelf_item_booktemplate);
			mBookTitle = (TextView) findViewById(R.id.listview_book_name);
			mBukDes = (TextView) findViewById(R.id.small_desc_about_book);
			mBukStart = (TextView) findViewById(R.id.book_start_date);
			mBukEnd = (TextView) findViewById(R.id.book_end_date);
			mAuthor = (TextView) findViewById(R.id.author_publisher_name);
			mFile = (TextView) findViewById(R.id.book_file_size);
			mView = (WebView) findViewById(R.id.book_discription_view);
			btn_read = (Button) findViewById(R.id.bookshelf_item_booktemplate);
			img_close = (ImageView) findViewById(R.id.img_close);
			scrollDesc=(ScrollView) findViewById(R.id.scrollDesc);
			Typeface tf = Typeface.createFromAsset(context.getResources()
					.getAssets(), "fonts/Roboto-Medium.ttf");
			mBookTitle.setTypeface(tf);
			Typeface tf1 = Typeface.createFromAsset(context.getResources()
					.getAssets(), "fonts/Roboto-Light.ttf");
			mAuthor.setTypeface(tf1);
			mFile.setTypeface(tf1);
			mBukStart.setTypeface(tf1);
			mBukEnd.setTypeface(tf1);
			mBukDes.setTypeface(tf1);

			/*
			 * Getting the Information of the book Item passed to the dialog
			 */
				mBookItem = item;
				// The dialog takes the title and description from its constructor arguments
				// instead of intent extras.
				cover = mBookItem.getCoverArtUrl();
				mBookName = titleName;
				mBookDesc = bookDesc;

			/*
			 * Setting the cover Image to the ImageView
			 */
			ThumbnailManager.getThumbnailImage((Activity) context,
					mBookItem.getBookId(), mCoverImage, new TextView(context));
			// Same cover handling as the Activity: a readable local file replaces the thumbnail,
			// otherwise the default drawable is used when there is no cover URL.
			if (mBookItem != null && cover != null) {
				if (cover != null) {
					mUri = Uri.parse(cover);
					try {
						FileInputStream fis = new FileInputStream(mUri.getPath());
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						mCoverImage.setImageBitmap(bitmap);
						fis.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Log.i(TAG, "FileNotFoundException----------- "
								+ e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(TAG, "IOException----------- " + e.getMessage());
					}
				}
			} else {
				mCoverImage.setImageResource(R.drawable.store_deafult_book);
			}
			Log.i(TAG, "savedInstanceState----------- " + cover);
			mBookTitle.setText(Html.fromHtml("<b>" + mBookName + "</b><br />"));
			mCoverImage.setContentDescription(mBookName);

			WebSettings webSettings = mView.getSettings();
			mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mView.setHorizontalScrollBarEnabled(true);
			mView.setVerticalScrollbarOverlay(true);
			mView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			mView.setDrawingCacheEnabled(false);

			webSettings.setTextZoom(150);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);

			webSettings.setLoadWithOverviewMode(true);
			try {
				
				// A Controller is made here because the static builders need one for
				// additional-info, account and book-table access.
				Controller mController = DBControllerFactory.getDBController(
						2, context);
				
			
				// The encoded page is not kept; the call still runs getBookInfo's CP expiry
				// conversion and save.
				Uri.encode(getBookInfo(mBookItem,mController));
				 // The rows are rendered by Html.fromHtml into the start-date label, which is made
				 // scrollable so long metadata stays reachable.
				 String details = getBookDetails(mBookItem,mController);
				 mBukStart.setText(Html.fromHtml(details));
				 
				mBukStart.setMovementMethod(new ScrollingMovementMethod());
				 
				  
				 // A null description hides the whole scroll container rather than leaving an
				 // empty header.
				 String desc = getBookDescription(mBookItem,mController);
				 if(desc != null){
					 scrollDesc.setVisibility(View.VISIBLE);
				 mBukDes.setText(Html.fromHtml(desc));
				 }
				 else{
					 scrollDesc.setVisibility(View.GONE);
				 }
				 
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ :ParseException 133 " + e.getMessage());
			}
		}
			
		/**
		 * Wires the read button and the close image; any exception while setting up the read
		 * button is caught, so the close handler is still attached.
		 */
		private void setup_ReadCloseTapEvent() {
			try {
				// The book id is stored under a resource-id key, so a listener can tell which book
				// to open from the clicked view.
				btn_read.setTag(R.id.bookshelf_item_booktemplate,
						mBookItem.getBookId());
				// The read button is shown only when the stored download status is 1 and at least
				// one listener was supplied.
				if (mBookItem.getDownloadStatus().intValue()==1 && (list_Listener!=null || grid_Listener!=null)) {
					btn_read.setVisibility(View.VISIBLE);
					// When both listeners are given, the list listener is used.
					if (list_Listener != null) {
						btn_read.setOnClickListener(list_Listener);
					} else if (grid_Listener != null) {
						btn_read.setOnClickListener(grid_Listener);
					}
				} else
					btn_read.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			img_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});
		}

		/**
		 * Label-only layout for the dialog, matching the Activity's setBookDetails without its
		 * trailing line breaks; setup_view fills the dialog through getBookDetails and
		 * getBookDescription instead.
		 */
		private void setBookDetails(BookItem mBookItem) {
			Controller mController = DBControllerFactory.getDBController(
					2, context);
			Account account = mController.getAccountByAccountId(mBookItem
					.getAccountId());

			// As in the Activity, an "sd@" title is checked before account "-37" and types 13 and
			// 16, so it hides every label.
			if (mBookItem.getAccountId().equalsIgnoreCase("-37")
					|| mBookItem.getBookTitle().startsWith("sd@")
					|| mBookItem.getBookType().intValue() == 13
					|| mBookItem.getBookType().intValue() == 16) {
				if (mBookItem.getBookTitle().startsWith("sd@")) {

					mAuthor.setVisibility(View.GONE);
					mFile.setVisibility(View.GONE);
					mBukStart.setVisibility(View.GONE);
					mBukEnd.setVisibility(View.GONE);
					mBukDes.setVisibility(View.GONE);

				} else if (mBookItem.getAccountId().equals(
						Integer.toString(-37))) {
					mAuthor.setVisibility(View.GONE);
					mFile.setText(Html.fromHtml("<b>File Size: </b>"
							+ mBookItem.getFileSize()));
					mBukStart.setVisibility(View.GONE);
					mBukEnd.setVisibility(View.GONE);
					mBukDes.setVisibility(View.GONE);

				} else if (mBookItem.getBookType().intValue() == 13
						|| mBookItem.getBookType().intValue() == 16) {
					mAuthor.setText(Html
							.fromHtml("<b>By (author): </b><small>NA</small>"));
					mFile.setText(Html.fromHtml("<b>File Size: </b>"
							+ mBookItem.getFileSize()));
					if (account != null)
						mBukStart.setText(Html.fromHtml("<b>From: </b>"
								+ account.getAccountName()));
					else
						mBukStart.setVisibility(View.GONE);
					mBukEnd.setText(Html.fromHtml("<b>Expiry Date: </b>"
							+ mBookItem.getSubEndDate()));
					mBukDes.setText(Html.fromHtml("<b>Description: </b><br>"
							+ mBookItem.getDescription() + "<br />"));
					mBukDes.setMovementMethod(new ScrollingMovementMethod());

					if (mBookItem.getDescription() != null) {
						if (mBookItem.getDescription().trim().isEmpty()
								|| mBookItem.getDescription().trim().length() == 0)
							mBukDes.setVisibility(View.GONE);

					}
				}
			} else {
				// The same character-to-comma replacement as the Activity version; "A/B" is shown
				// as "A,B".
				String auth = mBookItem.getAuthor().replaceAll(
						"[;\\\\/:*?\\\"<>|&']", ",");
				mAuthor.setText(Html.fromHtml("<b>By (author): </b>" + auth));
				mFile.setText(Html.fromHtml("<b>File Size: </b>"
						+ mBookItem.getFileSize()));
				if (account != null) {
					mBukStart.setText(Html.fromHtml("<b>From: </b>"
							+ account.getAccountName()));
				} else {
					mBukStart.setVisibility(View.GONE);
				}
				mBukEnd.setText(Html.fromHtml("<b>Expiry Date: </b>"
						+ timeStampToDate(mBookItem.getSubEndDate())));
				mBukDes.setText(Html.fromHtml("<b>Description: </b><br>"
						+ mBookItem.getDescription() + "<br />"));
				mBukDes.setMovementMethod(new ScrollingMovementMethod());
				if (mBookItem.getDescription() != null) {
					if (mBookItem.getDescription().trim().isEmpty()
							|| mBookItem.getDescription().trim().length() == 0)
						mBukDes.setVisibility(View.GONE);

				}

			}
		
		}
	}

}
