/*
 * Shows a shelf's books as list or grid rows: title, author, size, short description, cover,
 * retailer logo, a download or read button, and an expiry or read badge for each book. It also
 * attaches click, swipe, long-press and popup-menu handlers to each row. Download callbacks from
 * the listener interface are passed to the superclass and then call notifyDataSetChanged, so
 * getView redraws the rows from the current data. getView stores each book id as a tag on the row;
 * setProgStat and updateBookExpireTag read that tag back, reload the book from the controller into
 * the shared field mBookItem, and set the button, icons and badge from its download status.
 * Because mBookItem and the progress-view fields are overwritten on every bind, they only ever
 * describe the most recently bound row.
 */
package com.zendanor.ioffline.main.adapters;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.main.activity.FullDescriptionActivity;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.main.view.CoverAd;
import com.zendanor.ioffline.parser.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.sdk.listener.FileDownloadListner;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class IOfflineExpandableAdapter extends IoffLineAdapter implements FileDownloadListner {
	Typeface mCustom_font;
	private ImageView img_download_start, img_download_pause;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private ProgressBar progressBarCircular;
	private ProgressBar progressBarWaiting;

	private static final String TAG = IOfflineExpandableAdapter.class.getSimpleName();
	/**
	 * Grid-view constructor. The font argument is an asset path loaded with
	 * Typeface.createFromAsset, which throws if the asset cannot be read. Both preference files
	 * are opened in mode 0, which is private mode.
	 */
	public IOfflineExpandableAdapter(IoffLineShelf context, Controller dbController, GridView mGridView, String font,
			Integer gridViewType) {
		super(context, dbController, mGridView, gridViewType);
		mController = dbController;
		this.context = context;
		mCustom_font = Typeface.createFromAsset(context.getAssets(), font);
		mBookServiceStatus = BookServiceStatus.STOPPED;
		mDownloadPreferences = context.getSharedPreferences("pending_download_url", 0);
		mRestoreAppPreferences = context.getSharedPreferences("app_preferences", 0);
	}

	/**
	 * List-view constructor. It differs from the grid one only in passing the font on to the
	 * superclass; the rest of the setup is the same.
	 */
	public IOfflineExpandableAdapter(IoffLineShelf context, Controller dbController, ListView mListView, String font,
			Integer gridViewType) {
		super(context, dbController, mListView, font, gridViewType);
		mController = dbController;
		this.context = context;
		
		mCustom_font = Typeface.createFromAsset(context.getAssets(), font);
		mBookServiceStatus = BookServiceStatus.STOPPED;

		mDownloadPreferences = context.getSharedPreferences("pending_download_url", 0);
		mRestoreAppPreferences = context.getSharedPreferences("app_preferences", 0);
	}

	@Override
	public void onBookDownloadStart(int slotNo, long downloadId, String bookID) {
		super.onBookDownloadStart(slotNo, downloadId, bookID);
	}

	/**
	 * The superclass records the progress first, and the refresh afterwards lets rebound rows read
	 * the new value.
	 */
	@Override
	public void onProgressupdate(int slotNo, long progress, String bookID) {
		super.onProgressupdate(slotNo, progress, bookID);
		notifyDataSetChanged();
	}

	@Override
	public void onBookDownloadFinished(int status, int slotNo, String bookId) {
		notifyDataSetChanged();
		super.onBookDownloadFinished(status, slotNo, bookId);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final GroupHolder holder;
		final View item;
		RelativeLayout layout = (RelativeLayout) context.findViewById(R.id.bookshelf_item_root);
		// View-holder pattern: child lookups happen once per inflated row and are cached in a
		// GroupHolder stored as the row's tag. readDownload starts hidden; the status-9 branch
		// below or setProgStat shows it.
		if (convertView == null) {
			item = LayoutInflater.from(context).inflate(R.layout.catalog_listview_layout, parent, false);
			column = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, null);

			holder = new GroupHolder();
			holder.coverAd = (CoverAd) item.findViewById(R.id.bookshelf_item_booktemplate);
			holder.bookTitle = (TextView) item.findViewById(R.id.listview_book_name);
			holder.authorORPublisherName = (TextView) item.findViewById(R.id.author_publisher_name);
			holder.fileSize = (TextView) item.findViewById(R.id.book_file_size);
			holder.shortDesc = (TextView) item.findViewById(R.id.small_desc_about_book);
			holder.readDownload = (Button) item.findViewById(R.id.home_book_tap);
			holder.readFullDesc = (Button) item.findViewById(R.id.more_desc_button);
			holder.appLogo = (ImageView) item.findViewById(R.id.store_home_book_tap_text);
			holder.moreOptions = (ImageView) item.findViewById(R.id.store_text);
			holder.img_download_start = (ImageView) item.findViewById(R.id.img_download_start);
			holder.img_download_pause = (ImageView) item.findViewById(R.id.img_download_pause);
			holder.mDeleteImageViewLayout = (Button) item.findViewById(R.id.book_delete_button);
			holder.readDownload.setVisibility(View.GONE);
			item.setTag(holder);
		} else {
			item = convertView;
			holder = (GroupHolder) convertView.getTag();
		}
		// The shelf is read once at bind time, and the long-click handler below decides from this
		// captured value.
		final ShelfItem shelf = getSelectedShelf();
		final BookItem item1 = mBookItems.get(position);
		// Strips the prefix and both extensions for display. For example, "sd@My Book.epub"
		// becomes "My Book". The same cleaned text is used as the cover's content description.
		final String titleName = item1.getBookTitle().replace("sd@", "").replace(".epub", "").replace(".pdf", "");
		holder.bookTitle.setText(titleName);
		holder.coverAd.setContentDescription(titleName);
		
		holder.bookTitle.setTypeface(mCustom_font);
		String author = item1.getAuthor();
		holder.authorORPublisherName.setText(author);
		final String bookDesc = item1.getDescription();
		
		// The description is rendered as HTML. An empty text is set when there is none, so a
		// recycled row does not keep an earlier book's description.
		if(bookDesc!=null && !bookDesc.isEmpty() && !bookDesc.equals(null)) {
			holder.shortDesc.setText(Html.fromHtml(bookDesc));
		}else {
			holder.shortDesc.setText("");
		}
		String fileSize = item1.getFileSize();
		// A size of "0" or a null size is shown as blank rather than as a zero size.
		if (fileSize == null || fileSize.equals("0")) {
			holder.fileSize.setText("");
		} else {
			holder.fileSize.setText(fileSize);
		}
		// The book id goes on the row and on its clickable children under one shared key.
		// setProgStat and updateBookExpireTag read it back from the row, so it must be set before
		// either is called.
		item.setTag(R.id.bookshelf_item_booktemplate, item1.getBookId());
		holder.coverAd.setTag(R.id.bookshelf_item_booktemplate, item1.getBookId());
		holder.bookTitle.setTag(R.id.bookshelf_item_booktemplate, item1.getBookId());
		holder.readDownload.setTag(R.id.bookshelf_item_booktemplate, item1.getBookId());
		holder.mDeleteImageViewLayout.setTag(R.id.bookshelf_item_booktemplate, item1.getBookId());

		holder.bookTitle.setTextColor(Color.parseColor("#2c82b3"));
		holder.authorORPublisherName.setTextColor(Color.parseColor("#000000"));
		holder.fileSize.setTextColor(Color.parseColor("#000000"));
		holder.shortDesc.setTextColor(Color.parseColor("#000000"));
		String bookTitle = item1.getBookTitle();
		String accountId = item1.getAccountId();
		// User-guide rows get no more-options icon. Other rows also get their list position on the
		// cover under the thumbnailImage key.
		if (isUserGuide(item1.getBookId())) {
			holder.moreOptions.setVisibility(View.GONE);
		} else {
			holder.coverAd.setTag(R.id.thumbnailImage, position);
			holder.moreOptions.setVisibility(View.VISIBLE);
			if (!accountId.equalsIgnoreCase("-37")) {
				if (bookTitle.startsWith("sd@")) {
				}
			}

		}
		
		// Status 9 is the only status this method handles itself; it shows a Download button and
		// the start icon. For rows that are not user guides, setProgStat runs afterwards and may
		// change the same button and icons for other statuses.
		if(item1.getDownloadStatus()==9) {
			holder.readDownload.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.download_button_color)));
			holder.readDownload.setText("Download");
			holder.readDownload.setVisibility(View.VISIBLE);
			holder.img_download_start.setVisibility(View.VISIBLE);
			holder.img_download_pause.setVisibility(View.GONE);
		}
		
		
		// Loads the cover into coverAd. A new, unattached TextView is passed as the fourth
		// argument on every bind.
		ThumbnailManager.getThumbnailImage(context, item1.getBookId(), holder.coverAd, new TextView(context));
		ThumbnailManager.getRetailUserLogoById(item1, item1.getAccountId(), holder.appLogo);
		holder.shortDesc.setBackgroundColor(0x00000000);
		// setLayerType exists from API 11 on, so this check keeps the call off older versions.
		if (Build.VERSION.SDK_INT > 10) {
			holder.shortDesc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// updateBookExpireTag runs before setProgStat. setProgStat hides the badge again and then
		// chooses its own state, so the badge left on screen is the one setProgStat sets.
		if(!isUserGuide(item1.getBookId())) {
		updateBookExpireTag(item);
		setProgStat(item);
		setAlphaStatus(holder.coverAd);
		}
		// This type-2 listener is shared by the details dialog, the title and the button. The
		// cover gets its own type-2 instance, and the delete button gets type 0.
		ExpandableClickActionListener list_Listener = new ExpandableClickActionListener(2, position, holder, item1);
		holder.readFullDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FullDescriptionActivity.FullDescriptionDialog(context, item1, titleName, bookDesc, list_Listener,
						(ClickActionListener) null).show();
			}
		});
		holder.coverAd.setOnClickListener(new ExpandableClickActionListener(2, position, holder, item1));
		holder.bookTitle.setOnClickListener(list_Listener);
		holder.readDownload.setOnClickListener(list_Listener);
		holder.readDownload.setClickable(true);
		holder.mDeleteImageViewLayout.setOnClickListener(new ExpandableClickActionListener(0, position, holder, item1));
		// The swipe listener's onTouch always returns true, so it consumes every touch event
		// delivered to the row view itself.
		item.setOnTouchListener(new SwipeDeleteListener(item1));
		// Long-press behaviour depends on the shelf id. Shelf 1 asks before deleting the book
		// permanently. Shelf 2 returns false, so the press is not consumed. Shelf 3, and any id
		// below 1, also ends with false. Shelves above 3 ask before removing the book from that
		// shelf only.
		holder.coverAd.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				if (shelf.getShelfId() == 1) {
					new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme).setTitle(Html.fromHtml("Would you like to delete <b>" + item1.getBookTitle() + "</b> ?"))
							.setCancelable(false).setMessage("BookEntry will be deleted permanently from the device")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A result of -1 is PackageManager.PERMISSION_DENIED, in which
									// case storage permission is requested instead of deleting at
									// once. isLongClick and mClickedItem are recorded on the
									// activity before this branch, so the chosen book is stored on
									// both paths.
									int permission = context.checkCallingOrSelfPermission(
											Manifest.permission.WRITE_EXTERNAL_STORAGE);
									context.isLongClick = true;
									context.mClickedItem = item1;
									if (permission == -1) {
										context.requestStoragePermissions();
									} else {
										context.unMapORDeleteBookItemFromShelf(1, item1);
									}
									dialog.dismiss();
									return;
								}
							}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.isLongClick = false;
							dialog.dismiss();
						}
					}).show();
					return true;

				} else if (shelf.getShelfId() == 2) {
					return false;

				} else if (shelf.getShelfId() > 3) {
					// Here the book is only unmapped from the current shelf id, and the storage
					// permission is not checked.
					new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme).setTitle(Html.fromHtml("Would you like to remove " + item1.getBookTitle() + " ?"))
							.setCancelable(false).setMessage("BookEntry will be removed from this Shelf")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									context.unMapORDeleteBookItemFromShelf(shelf.getShelfId(), item1);

									dialog.dismiss();
									return;
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					return true;
				}

				return false;
			}
		});
		// Two typefaces are loaded from assets on every bind. The medium one replaces mCustom_font
		// on the title, and the light one is used for the description and both buttons.
		Typeface custom_font = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Roboto-Medium.ttf");
		holder.bookTitle.setTypeface(custom_font);
		holder.authorORPublisherName.setTypeface(custom_font);
		holder.fileSize.setTypeface(custom_font);
		custom_font = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Roboto-Light.ttf");
		holder.shortDesc.setTypeface(custom_font);
		holder.readDownload.setTypeface(custom_font);
		holder.readFullDesc.setTypeface(custom_font);
		showPopup(holder.moreOptions, item1, titleName, bookDesc, holder, position);
		return item;
	}

	/**
	 * Sets the row's button, spinners, start and pause icons and badge from the book's stored
	 * download status. It reloads the book by the row's id tag into mBookItem and points the
	 * class-level progress and icon fields at this row's views.
	 */
	private void setProgStat(View item) {
		final String Bookid = (String) item.getTag(R.id.bookshelf_item_booktemplate);
		mBookItem = mController.getBookItemFromBooksTable(Bookid);

		mProgressBar = (ProgressBar) item.findViewById(R.id.bookshelf_item_download_progress);
		progressBarCircular = (ProgressBar) item.findViewById(R.id.progressBarCircular);
		progressBarWaiting = (ProgressBar) item.findViewById(R.id.progressBarWaiting);
		mProgressText = (TextView) item.findViewById(R.id.download_progress_text);
		final Button button = (Button) item.findViewById(R.id.home_book_tap);

		img_download_start = (ImageView) item.findViewById(R.id.img_download_start);
		img_download_pause = (ImageView) item.findViewById(R.id.img_download_pause);

		final ImageView expireView = (ImageView) item.findViewById(R.id.book_expire_tag);

		// The badge, progress text and bar are hidden before the status branches, so any state a
		// status does not set stays hidden.
		expireView.setVisibility(View.GONE);

		mProgressText.setVisibility(View.GONE);

		mProgressBar.setVisibility(View.GONE);
		if (!isUserGuide(Bookid)) {
			// Status 2 shows the downloading label and the circular bar. The bar is filled from
			// sProgNum, so every row in this state shows the same value.
			if (mBookItem.getDownloadStatus() == 2) {
				button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.downloading_button_color)));
				button.setText(R.string.btn_txt_downloading);
				button.setVisibility(View.VISIBLE);
				progressBarCircular.setVisibility(View.VISIBLE);
				progressBarCircular.setProgress((int) sProgNum);
				progressBarWaiting.setVisibility(View.GONE);
				img_download_pause.setVisibility(View.VISIBLE);
				img_download_start.setVisibility(View.GONE);


			} else if (mBookItem.getDownloadStatus() == 4 ) {

				button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.download_button_color)));
				button.setText(R.string.btn_txt_download);
				button.setVisibility(View.VISIBLE);
				progressBarCircular.setVisibility(View.GONE);
				progressBarCircular.setProgress(0);
				progressBarWaiting.setVisibility(View.GONE);
				img_download_start.setVisibility(View.VISIBLE);
				img_download_pause.setVisibility(View.GONE);

			} else if (mBookItem.getDownloadStatus() == 6) {
				button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.download_button_color)));
				button.setText(R.string.btn_txt_download);
				button.setVisibility(View.VISIBLE);
				progressBarCircular.setVisibility(View.GONE);
				progressBarCircular.setProgress(0);
				progressBarWaiting.setVisibility(View.GONE);
				img_download_start.setVisibility(View.VISIBLE);
				img_download_pause.setVisibility(View.GONE);
			} else if (mBookItem.getDownloadStatus() == 3) {
				button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.downloading_button_color)));
				button.setText(R.string.btn_txt_waiting);
				button.setVisibility(View.VISIBLE);
				progressBarCircular.setVisibility(View.GONE);
				progressBarCircular.setProgress(0);
				progressBarWaiting.setVisibility(View.VISIBLE);
				img_download_start.setVisibility(View.GONE);
				img_download_pause.setVisibility(View.VISIBLE);
			} else if (mBookItem.getDownloadStatus() == 1) {
				button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_button_color)));
				button.setText(R.string.read);

				button.setVisibility(View.VISIBLE);
				progressBarCircular.setVisibility(View.GONE);
				progressBarCircular.setProgress(0);
				progressBarWaiting.setVisibility(View.GONE);
				img_download_start.setVisibility(View.GONE);
				img_download_pause.setVisibility(View.GONE);
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// For "sd@" books that have never been read and have a storage URI, the
						// EPUB is extracted to the path from Utility. A ParserException is only
						// logged, and the row still shows the read icon image.
						if (mBookItem.getBookId().startsWith("sd@")) {
							if (mBookItem.getReadCount() == 0) {
								if (mBookItem.getBookStorageUri() != null) {
									String buildIndexPath = Utility.getExtractedBookPath(mBookItem, context);
									String mBookUri = mBookItem.getBookStorageUri();

									ExtractEpub extractEpub = new ExtractEpub(buildIndexPath);
									try {
										extractEpub.read(mBookUri);
									} catch (ParserException e) {
										Log.e(TAG, "EXCEPTION------ :ParserException " + e.getMessage());
										e.printStackTrace();
									}

								}
								expireView.setImageResource(R.drawable.read_icon);
							}
						} else if (mBookItem.getBookId().equals("user@12345")) {
							int readcount = mBookItem.getReadCount();
						} else if (mBookItem.getBookId().startsWith("drop@")) {
							if (mBookItem.getBookStorageUri() != null) {
								String buildIndexPath = Utility.getExtractedBookPath(mBookItem, context);
								String mBookUri = mBookItem.getBookStorageUri();

								ExtractEpub extractEpub = new ExtractEpub(buildIndexPath);
								try {
									extractEpub.read(mBookUri);
								} catch (ParserException e) {
									Log.e(TAG, "EXCEPTION------ :ParserException " + e.getMessage());
									e.printStackTrace();
								}

							}
						} else {
							// Any other book gets a badge chosen from the activity's isExpired
							// result. A date ParseException is logged and the badge stays hidden.
							try {
								int isExpired = context.isExpired(mBookItem);
								updateExpireTagWithResult(expireView, isExpired, mBookItem);
							} catch (ParseException e) {
								Log.e(TAG, "EXCEPTION------ :ParseException " + e.getMessage());
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				mProgressText.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
			}
		} else if(isUserGuide(Bookid)){
			mProgressText.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			expireView.setVisibility(View.GONE);
		}else {
			mProgressText.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			expireView.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches the menu to the more-options icon. A new PopupMenu is built on each tap, using the
	 * book, title, description, holder and position captured at bind time.
	 */
	private void showPopup(ImageView options, final BookItem item1, final String title, final String desc, final GroupHolder holder, final int position) {
		options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final PopupMenu popup = new PopupMenu(context, view);
				popup.getMenuInflater().inflate(R.menu.expandable_menu, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							// Opens the same details dialog as the row's details button, with a
							// new type-2 listener.
							case R.id.exp_add: {
								ExpandableClickActionListener listener = new ExpandableClickActionListener(2, position, holder, item1);
								FullDescriptionActivity.FullDescriptionDialog fullDescDialog = new FullDescriptionActivity.FullDescriptionDialog(
										context, item1, title, desc, listener, null);
								fullDescDialog.show();
								return true;
							}
							case R.id.exp_search: {

								// Builds a shelf picker that starts at index 3. temp holds copies
								// kept parallel to the adapter, so the position chosen in the
								// dialog maps to the same index in temp. For example, with five
								// shelves the dialog shows shelves 3 and 4, and choosing position
								// 0 selects allShelf[3].
								final List<Shelf> allShelf = mController.getAllFromShelvesTable();
								
								MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme);
								builder.setTitle(context.getResources().getString(R.string.select_any_one_shelf));
								builder.setCancelable(false);
								final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
										android.R.layout.select_dialog_item);
								final ArrayList<Shelf> temp = new ArrayList<>();

								// the first three shelves are built in and cannot be chosen
								for (int shelfPosition = 3; shelfPosition < allShelf.size(); shelfPosition++) {
									arrayAdapter.add(allShelf.get(shelfPosition).getShelfName());
									Shelf shelf = new Shelf();
									shelf.setShelfId(allShelf.get(shelfPosition).getShelfId());
									shelf.setShelfName(allShelf.get(shelfPosition).getShelfName());
									temp.add(shelf);
								}
								builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								// With three shelves or fewer nothing can be picked, so a message
								// is shown instead of an empty list.
								if (allShelf.size() > 3) {
									builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															final int position) {
											String strName = arrayAdapter.getItem(position);
											String bookId = item1.getBookId();
											int shelfId = temp.get(position).getShelfId();
											// The book is added to the chosen shelf before the
											// confirmation dialog opens. The title is the
											// confirmation string followed by the shelf name and a
											// closing quote.
											mController.addIndividualBookToShelfTable(bookId, shelfId);
											new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme)
													.setTitle(context.getResources().getString(R.string.book_adding_confirm_msg) + strName + "'")
													.setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ok),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {

																	dialog.dismiss();
																}
															})
													.show();

										}
									});
									builder.show();
								} else {
									new MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialogTheme).setTitle(context.getResources().getString(R.string.no_shelf_msg))
											.setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													})
											.show();

								}
								return true;
							}
							// The edit item consumes the tap and does nothing.
							case R.id.edit:
								return true;
							default:
								break;
						}
						// Unknown menu ids return false, so the tap is not consumed here.
						return false;
					}
				});				
				popup.show(); 
			}
		});
	}

	/**
	 * Fills a GroupHolder from a row layout that has a group indicator, a WebView description and
	 * a collapsible child section, then stores the holder as the row's tag. The WebView is set to
	 * show scrollbars over its content, to load in overview mode and to use a wide viewport.
	 */
	public void initializeGroupViews(GroupHolder holder, View item) {
		holder.img = (ImageView) item.findViewById(R.id.group_indicator);
		holder.coverAd = (CoverAd) item.findViewById(R.id.bookshelf_item_booktemplate);
		holder.bookTitle = (TextView) item.findViewById(R.id.listview_book_name);
		holder.expireView = (ImageView) item.findViewById(R.id.book_expire_tag);
		holder.description = (WebView) item.findViewById(R.id.book_discription);
		holder.mSwipeLayout = (RelativeLayout) item.findViewById(R.id.listview_row);
		holder.mDeleteImageViewLayout = (Button) item.findViewById(R.id.book_delete_button);
		holder.description.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		holder.description.setVerticalScrollBarEnabled(true);
		holder.description.setVerticalScrollbarOverlay(true);
		holder.description.setOverScrollMode(android.webkit.WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
		holder.description.getSettings().setLoadWithOverviewMode(true);
		holder.description.getSettings().setUseWideViewPort(true);
		holder.descriptionLayout = (RelativeLayout) item.findViewById(R.id.child_view_item);
		holder.editShelf = (ImageView) item.findViewById(R.id.edit_shelf);
		holder.mProgressView = (ProgressBar) item.findViewById(R.id.bookshelf_item_download_progress);
		holder.progressTextView = (TextView) item.findViewById(R.id.download_progress_text);
		holder.mRetailUserLogo = (ImageView) item.findViewById(R.id.ioffline_logo);
		holder.description.setDrawingCacheEnabled(false);
		item.setTag(holder);
	}

	/**
	 * Sets the badge from the book's status. It always hides the badge first and returns early for
	 * user guides. Status 3 shows the waiting image and status 2 keeps the badge hidden. Status 1
	 * follows the same id-prefix rules as setProgStat, except that "drop@" books are extracted
	 * only when their read count is 0.
	 */
	protected void updateBookExpireTag(View item) {

		final String Bookid = (String) item.getTag(R.id.bookshelf_item_booktemplate);

		final ImageView expireView = (ImageView) item.findViewById(R.id.book_expire_tag);

		final Button button = (Button) item.findViewById(R.id.home_book_tap);
		expireView.setVisibility(View.GONE);
		if (isUserGuide(Bookid)) {
			return;
		}
		mBookItem = mController.getBookItemFromBooksTable(Bookid);
		if (mBookItem.getDownloadStatus() == 3) {
			expireView.setImageResource(R.drawable.list_waiting);
			expireView.setVisibility(View.VISIBLE);
		} else if (mBookItem.getDownloadStatus() == 2) {
			expireView.setVisibility(View.GONE);
		} else if (mBookItem.getDownloadStatus() == 1) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					button.setVisibility(View.VISIBLE);
					if (mBookItem.getBookId().startsWith("sd@")) {
						if (mBookItem.getReadCount() == 0) {
							if (mBookItem.getBookStorageUri() != null) {
								String buildIndexPath = Utility.getExtractedBookPath(mBookItem, context);
								String mBookUri = mBookItem.getBookStorageUri();

								ExtractEpub extractEpub = new ExtractEpub(buildIndexPath);
								try {
									extractEpub.read(mBookUri);
								} catch (ParserException e) {
									Log.e(TAG, "EXCEPTION------ :ParserException " + e.getMessage());
									e.printStackTrace();
								}

							}
							expireView.setImageResource(R.drawable.read_icon);
							// INVISIBLE rather than GONE keeps the badge's space in the layout
							// while the read icon is not drawn.
							expireView.setVisibility(View.INVISIBLE);
						}
					} else if (mBookItem.getBookId().equals("user@12345")) {
						int readcount = mBookItem.getReadCount();
					} else if (mBookItem.getBookId().startsWith("drop@")) {
						int readcount = mBookItem.getReadCount();
						if (readcount == 0) {
							if (mBookItem.getBookStorageUri() != null) {
								String buildIndexPath = Utility.getExtractedBookPath(mBookItem, context);
								String mBookUri = mBookItem.getBookStorageUri();

								ExtractEpub extractEpub = new ExtractEpub(buildIndexPath);
								try {
									extractEpub.read(mBookUri);
								} catch (ParserException e) {
									Log.e(TAG, "EXCEPTION------ :ParserException " + e.getMessage());
									e.printStackTrace();
								}

							}
							expireView.setImageResource(R.drawable.read_icon);
							expireView.setVisibility(View.INVISIBLE);
						} else {
							expireView.setVisibility(View.GONE);
						}
					} else {
						try {
							int isExpired = context.isExpired(mBookItem);
							updateExpireTagWithResult(expireView, isExpired, mBookItem);
						} catch (ParseException e) {
							Log.e(TAG, "EXCEPTION------ :ParseException " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Maps an isExpired result to the badge. 0 shows the expired image and 3 the nearing-expiry
	 * image. Any other value sets the read icon but leaves it invisible when the read count is 0,
	 * and removes the badge otherwise.
	 */
	private void updateExpireTagWithResult(ImageView expireView, int isExpired, BookItem item) {
		expireView.setVisibility(View.VISIBLE);
		switch (isExpired) {
		case 0:
			expireView.setImageResource(R.drawable.thumbnail_expired);
			break;
		case 3:
			expireView.setImageResource(R.drawable.thumbnail_nearing_expiry);
			break;
		default:
			if (item.getReadCount() == 0) {
				expireView.setVisibility(View.INVISIBLE);
				expireView.setImageResource(R.drawable.read_icon);
			} else {
				expireView.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * The row is expanded only when childStatus is non-empty, its entry for this position is 1,
	 * and no configuration change is flagged. A non-empty childStatus must therefore have an entry
	 * for every position passed in.
	 */
	public void setOpenorCloseArrow(int position, GroupHolder holder, View item, BookItem item1) {
		if (childStatus.length > 0 && childStatus[position] == 1 && !IoffLineShelf.isConfigchange) {
			holder.img.setImageResource(R.drawable.close_arrow);
			holder.descriptionLayout.setVisibility(View.VISIBLE);
		} else {
			holder.img.setImageResource(R.drawable.open_arrow);
			holder.descriptionLayout.setVisibility(View.GONE);
		}
		// Rows alternate by 1-based position. For example, position 0 gives (0+1) % 2 == 1, so it
		// gets the saved colour, while position 1 gives 0 and is transparent.
		if ((position + 1) % 2 == 0) {
			item.setBackgroundColor(0x00000000);
		} else {
			int color = getFromPersistenceStorage();
			colorSettings(color, item);
		}
		// Format 8 strips only the ".pdf" suffix. Other formats strip ".epub" and turn the HTML
		// entity &#8217; into a plain apostrophe.
		if (item1.getBookFormat() == 8) {
			holder.bookTitle.setText(item1.getBookTitle().replace("sd@", "").replace(".pdf", ""));
		} else {
			String title = item1.getBookTitle().replace("sd@", "").replace(".epub", "");
			if (title.contains("&#8217;")) {
				title = title.replaceAll("&#8217;", "'");
				holder.bookTitle.setText(title);
			} else {
				holder.bookTitle.setText(title);
			}
		}

		// In edit mode every row except a user guide shows a selection icon that reflects
		// item1.isSelected().
		if (isEditMode() && !isUserGuide(item1.getBookId())) {
			holder.editShelf.setVisibility(View.VISIBLE);
			if (item1.isSelected()) {
				holder.editShelf.setImageResource(R.drawable.bookselect);
			} else {
				holder.editShelf.setImageResource(R.drawable.bookdeselect);

			}
		} else {
			holder.editShelf.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		// With no list loaded the adapter reports 0 rows instead of failing.
		if (mBookItems != null) {
			return mBookItems.size();
		} else {
			return 0;
		}
	}

	/**
	 * Thin subclass whose onClick only delegates to ClickActionListener; the meaning of each type
	 * code comes from the superclass.
	 */
	public class ExpandableClickActionListener extends ClickActionListener{
		
		
		public ExpandableClickActionListener(int type, int position, GroupHolder holder, BookItem bookItem) {
			super(type, position, holder, bookItem);
		}
				@Override
				public void onClick(View view) {
					super.onClick(view);
				}
		
	}

	enum Direction {
		LEFT, RIGHT;
	}

	/**
	 * Cached child views for one row. getView and initializeGroupViews each fill a different
	 * subset, so any field the other path does not set stays null.
	 */
	class GroupHolder {
		TextView bookTitle, authorORPublisherName, fileSize, progressTextView;
		TextView shortDesc;
		CoverAd coverAd;
		WebView description;
		ImageView expireView, img, editShelf, mRetailUserLogo, appLogo, img_download_pause, img_download_start;
		ProgressBar mProgressView;
		Button readDownload, readFullDesc;
		ImageView options,moreOptions;
		Button mDeleteImageViewLayout;
		RelativeLayout mSwipeLayout;
		RelativeLayout descriptionLayout;

	}

	/**
	 * Colours 1 to 5 each select a background drawable. Any other value leaves the row's current
	 * background as it is.
	 */
	public void colorSettings(int color, View item) {
		switch (color) {
		case 1:
			item.setBackgroundResource(R.drawable.ipc_listview_background1);
			return;
		case 2:
			item.setBackgroundResource(R.drawable.ipc_listview_background2);
			return;
		case 3:
			item.setBackgroundResource(R.drawable.ipc_listview_background3);
			return;
		case 4:
			item.setBackgroundResource(R.drawable.ipc_listview_background4);
			return;
		case 5:
			item.setBackgroundResource(R.drawable.ipc_listview_background5);
			return;
		default:
			return;
		}
	}

	/**
	 * Reads the saved row colour and falls back to 4 when none has been stored.
	 */
	public int getFromPersistenceStorage() {
		SharedPreferences settings = context.getSharedPreferences("app_preferences", 0);
		return settings.getInt("setcolor", 4);
	}

	/**
	 * Reveals or hides a row's delete button by horizontal swipe. The start point is recorded on
	 * ACTION_DOWN and the distance is checked on ACTION_UP. OFFSET is in pixels.
	 */
	class SwipeDeleteListener implements View.OnTouchListener, View.OnClickListener {
		float initialX = Float.NaN;
		float initialY = Float.NaN;
		int OFFSET = 50;
		boolean isDeleteVisible = false;
		public BookItem item;

		SwipeDeleteListener(BookItem item) {
			Log.i(TAG, "Sam:SwipeDeleteListener initlialized");
			this.item = item;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialX = event.getX();
				initialY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				float X = event.getX();
				// A move of more than OFFSET to the left shows the button, and one to the right
				// hides it; anything shorter changes nothing. For example, going down at x = 300
				// and up at x = 240 gives -60, which is below -50, so the button is shown.
				if ((X - initialX) < -OFFSET) {
					Button buttonlayoutDelete = (Button) v.findViewById(R.id.book_delete_button);
					buttonlayoutDelete.setVisibility(View.VISIBLE);
					buttonlayoutDelete.setTag(R.id.book_delete_button, true);

				} else if ((X - initialX) > OFFSET) {

					Button buttonlayoutDelete = (Button) v.findViewById(R.id.book_delete_button);
					buttonlayoutDelete.setVisibility(View.GONE);
					buttonlayoutDelete.setTag(R.id.book_delete_button, false);
				}
				break;
			}
			return true;
		}

		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * A long press shows the delete button for 4000 ms and then hides it, except when there is no
	 * shelf or the shelf's name is "NOW READING". The press is consumed in every case.
	 */
	class LongDeleteListener implements View.OnLongClickListener {
		public Button buttonlayoutDelete;
		public ShelfItem shelf;
		boolean isDeleteVisible = false;

		LongDeleteListener(Button deleteLayout, ShelfItem shelf) {
			this.buttonlayoutDelete = deleteLayout;
			this.shelf = shelf;
		}

		@Override
		public boolean onLongClick(View v) {
			if (shelf != null && !shelf.getShelfName().equals("NOW READING")) {
				buttonlayoutDelete.setVisibility(View.VISIBLE);
				buttonlayoutDelete.postDelayed(new Runnable() {
					@Override
					public void run() {
						buttonlayoutDelete.setVisibility(View.GONE);
					}
				}, 4000);
			}
			return true;
		}
	}

}
