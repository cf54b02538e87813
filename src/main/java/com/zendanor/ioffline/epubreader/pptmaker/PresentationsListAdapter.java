/*
 * Backs a drawer list of presentations tied to one book. It binds each PresentationItem to a row
 * with a title, last-updated text, a gray thumbnail drawn from the name's first letter, and view,
 * export and delete buttons. The adapter is its own click listener: getView stores the row
 * position as each button's tag, and onClick reads it back. A tap then opens PPTViewerActivity
 * with the presentation's ID, name and book, starts a sync-and-export through BookstoreClient when
 * the network is up, or asks to confirm a delete. After deletes and searches the list is reloaded
 * from Controller for the book's user and account ID and pushed through refreshAdapter, which
 * signals the observers the adapter keeps in its own DataSetObservable.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.security.NetworkUtil;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PresentationsListAdapter extends BaseAdapter implements View.OnClickListener {

	private EPUBReader context;
	 private ArrayList<PresentationItem> arraylist;
	List<PresentationItem> publisherList;
	/**
	 * Observers registered on this adapter are held here rather than in BaseAdapter's own
	 * observable, so list changes have to be signalled through this field, as refreshAdapter does.
	 */
	public final DataSetObservable dataObservable = new DataSetObservable();
	/**
	 * Target size, in pixels, that loadJustInDecodeBoundsOfBitmap samples decoded images down
	 * toward.
	 */
	public static final int requiredImageWidth = 100;
	public static final int requiredImageHieght = 100;
	ImageView retailListSync;
	Animation rotateAnimation;
	private static final String TAG = PresentationsListAdapter.class.getSimpleName();
	private ServiceClient mServiceClient;
	Typeface mCustom_font;
	private DrawerLayout layout;
	private BookItem bookItem;
	private Intent iView;
	private Controller mController;
	private Security mSecurity;
	/**
	 * Static, so each new adapter overwrites it with its own activity's internal files directory.
	 */
	public static String rootfilePath;
	/**
	 * Extra keys under which the book, presentation ID and presentation name are put on the viewer
	 * intent.
	 */
	public static final String BOOK_ITEM = "bookItem";
	public static final String PPT_ID = "pptId";
	public static final String PPT_NAME = "pptName";

	public PresentationsListAdapter(EPUBReader contextObj,
			List<PresentationItem> publisherList, Controller controller, String mPlatformFont, DrawerLayout layout,
			BookItem bookItem) {

		context = contextObj;
		this.publisherList = publisherList;
		arraylist = new ArrayList<PresentationItem>();
		// arraylist is a copy of the list, which filterPresentations reloads and filters from.
		if (publisherList != null && !publisherList.isEmpty()) {
			this.arraylist.addAll(publisherList);
		}
		rootfilePath = contextObj.getFilesDir().getAbsolutePath();
		mServiceClient = BookstoreClient.getInstance(contextObj);
		mCustom_font = Typeface.createFromAsset(contextObj.getAssets(), mPlatformFont);
		this.layout = layout;
		this.bookItem = bookItem;
		mController = controller;
		mSecurity = SecurityProvider.getSecurityModule(contextObj,0);
		// One intent is built here and reused for every View tap; each tap overwrites the same
		// three extras before starting the activity.
		iView = new Intent(this.context, PPTViewerActivity.class);

	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing; getItem likewise returns null.
		if (publisherList != null) {
			return publisherList.size();
		} else
			return 0;
	}

	@Override
	public long getItemId(int position) {

		// Row IDs are just positions, so they change whenever the list is filtered or reloaded.
		return position;
	}

	@Override
	public Object getItem(int position) {

		if (publisherList != null) {
			return publisherList.get(position);
		} else
			return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Only a freshly inflated row has its child views looked up and this adapter attached as
		// their click listener; recycled rows reuse the ViewHolder kept in the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testing_ppt, parent, false);
			holder = new ViewHolder();
			holder.imageViewItem = (ImageView) convertView.findViewById(R.id.imageViewListRowItem);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewListRowItemTitle);
			holder.textViewLastUpdated = (TextView) convertView.findViewById(R.id.textViewListRowItemLastUpdated);
			holder.buttonView = (Button) convertView.findViewById(R.id.buttonListRowItemView);
			holder.buttonExport = (Button) convertView.findViewById(R.id.buttonListRowItemExport);
			holder.buttonDelete = (Button) convertView.findViewById(R.id.buttonListRowItemDelete);
			holder.buttonView.setOnClickListener(this);
			holder.buttonExport.setOnClickListener(this);
			holder.buttonDelete.setOnClickListener(this);
			holder.imageViewItem.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions are re-tagged on every bind, recycled or not, because onClick reads the tag to
		// find the item, and a recycled row would otherwise still carry its old position.
		holder.buttonView.setTag(position);
		holder.buttonExport.setTag(position);
		holder.buttonDelete.setTag(position);
		holder.imageViewItem.setTag(position);

		PresentationItem currentListData = publisherList.get(position);
		holder.textViewTitle.setText(currentListData.getPresentationName());
		holder.textViewLastUpdated.setText("Last Updated: " + currentListData.getLastUpdated());
		// The thumbnail is the name's first character, drawn 80 pixels wide at text size 50 by
		// drawText; an empty name would make substring throw.
		holder.imageViewItem.setImageBitmap(drawText(currentListData.getPresentationName().substring(0, 1), 80, 50));
		context.getActionBar().hide();
		context.dissmissSystemUIForSwipe();
		context.initHideSystemUI();

		// View and Export appear only when the controller returns image data for this
		// presentation; INVISIBLE, unlike GONE, keeps their space in the row layout.
		if (mController.getImagePresentationData(currentListData.getPresentationId()) != null) {
			holder.buttonView.setVisibility(View.VISIBLE);
			holder.buttonExport.setVisibility(View.VISIBLE);
		} else {
			holder.buttonView.setVisibility(View.INVISIBLE);
			holder.buttonExport.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views in the row tag, so findViewById runs once per inflated row.
	 */
	static class ViewHolder {

		Button buttonView;
		TextView textViewTitle;
		Button buttonExport;
		TextView textViewLastUpdated;
		Button buttonDelete;
		ImageView imageViewItem;
		int position;
	}

	/**
	 * Puts an account's cached thumbnail, keyed by account name, on the image view. A DropBox
	 * account falls back to the bundled icon when nothing is cached; any other account leaves the
	 * view's current image untouched on a cache miss.
	 */
	public void createScaledBitmap(ImageView mImage, Account account) {

		if ((account.getAccountName().equals("DropBox"))) {
			Bitmap mBitmap = ThumbnailManager.getBitmapFromMemoryCache(account.getAccountName());
			if (mBitmap == null) {
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dropbox_icon);
			}

			mImage.setImageBitmap(mBitmap);
		} else {
			Bitmap mBitmap = ThumbnailManager.getBitmapFromMemoryCache(account.getAccountName());
			if (mBitmap != null) {
				mImage.setImageBitmap(mBitmap);
			}
		}
	}

	/**
	 * inJustDecodeBounds has to be false when decodeFile runs, or the call would fill in only the
	 * size fields and return no bitmap.
	 */
	private Bitmap scaleBitmap(String path) {

		BitmapFactory.Options optionsImage = new BitmapFactory.Options();
		optionsImage.inJustDecodeBounds = Boolean.TRUE;
		optionsImage.inMutable = Boolean.TRUE;
		optionsImage.inSampleSize = loadJustInDecodeBoundsOfBitmap(path, optionsImage);
		optionsImage.inJustDecodeBounds = Boolean.FALSE;
		return BitmapFactory.decodeFile(path, optionsImage);
	}

	/**
	 * Returns 1 when the image already fits within 100 by 100. Otherwise it starts from the
	 * shorter side divided by 100, rounded, then raises the ratio until the sampled pixel count is
	 * at most twice 100 by 100. Example: 400 by 300 starts at round(300/100) = 3, and 120000 / 9 =
	 * 13333 is under the 20000 cap, so 3 is returned. A start that rounds to 0, as for a 40-pixel
	 * side, is lifted by the loop, because float division by zero gives infinity.
	 */
	private static int loadJustInDecodeBoundsOfBitmap(String pathName, BitmapFactory.Options options) {
		final int reqWidth = requiredImageHieght;
		final int reqHeight = requiredImageWidth;
		int Sampleratio = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		final float totalPixels = width * height;
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				Sampleratio = Math.round((float) height / (float) reqHeight);
			} else {
				Sampleratio = Math.round((float) width / (float) reqWidth);
			}

			while ((totalPixels / (Sampleratio * Sampleratio)) > totalReqPixelsCap) {
				Sampleratio++;
			}
		}

		return Sampleratio;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataObservable.unregisterObserver(observer);
	}

	/**
	 * Makes the given list the one shown and signals dataObservable, which reaches the observers
	 * added through registerDataSetObserver; the list is kept by reference, not copied.
	 */
	public void refreshAdapter(List<PresentationItem> presentationList) {
		this.publisherList = presentationList;
		dataObservable.notifyChanged();
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		// Every case except the thumbnail reads the row position from the tag set in getView;
		// tapping the thumbnail does nothing.
		switch (v.getId()) {
		case R.id.imageViewListRowItem:
			break;
		case R.id.buttonListRowItemView:
			int position = (Integer) v.getTag();
			PresentationItem currentListData = publisherList.get(position);
			iView.putExtra(PresentationsListAdapter.PPT_ID, currentListData.getPresentationId());
			iView.putExtra(PresentationsListAdapter.PPT_NAME, currentListData.getPresentationName());
			iView.putExtra(PresentationsListAdapter.BOOK_ITEM, bookItem);
			context.startActivity(iView);
			layout.closeDrawer(Gravity.END);
			break;
		case R.id.buttonListRowItemExport:
			position = (Integer) v.getTag();
			currentListData = publisherList.get(position);
			// The drawer is closed before the network check, so it closes even when the export is
			// refused for lack of a connection.
			layout.closeDrawer(Gravity.END);
			boolean syncType;
			
			// Online, the sync-and-export starts for the account linked to the book and the
			// activity shows its progress dialog with syncType true; offline, only a toast is
			// shown.
			if (NetworkUtil.checkConnectionFromService(context)) {
				Account account = mController.getAccountByAccountId(bookItem.getAccountId());
				syncType=true;
				BookstoreClient.getInstance(context).doSyncAndExportPresentations(account, bookItem, currentListData, false, 0, EPUBReader.class.getName());
				context.displayProgressDialog(syncType);
			}
			else {
				Toast.makeText(context, "Please check your network connection ", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.buttonListRowItemDelete:
			position = (Integer) v.getTag();
			currentListData = publisherList.get(position);
			layout.closeDrawer(Gravity.END);
			showDeleteAlert(currentListData);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the account key that getAllPresentations receives for books of types other than 13
	 * and 16.
	 */
	private String getAccountIdForBook(Account accountByAccountId, BookItem bookitem) {
		String accountId = null;
		if (bookitem != null) {
			// Types 11, 13 and 16 build the ID as a string, institution ID followed by user ID. Any
			// other type, or a null book, needs a non-null account.
			if (bookitem.getBookType() == 11 || bookitem.getBookType() == 13 || bookitem.getBookType() == 16) {
				accountId = "" + bookitem.getInstitutionID() + bookitem.getUserId();
			} else {
				accountId = accountByAccountId.getAccountId();
			}
		} else {
			accountId = accountByAccountId.getAccountId();
		}

		return accountId;
	}

	/**
	 * Click handler bound to a fixed list index: the name, date and timestamp views open the
	 * viewer, and the export view starts an export. Unlike the adapter's own export case, it
	 * closes the drawer only when online.
	 */
	private class Listener implements View.OnClickListener {

		private int index;

		public Listener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// The item is looked up at click time by the stored index, so it reflects whatever
			// publisherList holds then.
			PresentationItem currentListData = publisherList.get(index);
			switch (v.getId()) {

			case R.id.presentation_name:
			case R.id.last_updated:
			case R.id.update_timestamp:
				iView.putExtra(PresentationsListAdapter.PPT_ID, currentListData.getPresentationId());
				iView.putExtra(PresentationsListAdapter.PPT_NAME, currentListData.getPresentationName());
				iView.putExtra(PresentationsListAdapter.BOOK_ITEM, bookItem);
				context.startActivity(iView);
				layout.closeDrawer(Gravity.END);
				break;

			case R.id.presentations_export:
				if (NetworkUtil.checkConnectionFromService(context)) {
					layout.closeDrawer(Gravity.END);
					Account account = mController.getAccountByAccountId(bookItem.getAccountId());
					BookstoreClient.getInstance(context).doSyncAndExportPresentations(account, bookItem,
							currentListData, false, 0, EPUBReader.class.getName());
					context.displayProgressDialog(true);
				} else {
					Toast.makeText(context, "Please check your network connection ", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Long-press handler bound to a fixed index that closes the end drawer if it is open and asks
	 * to delete that item; returning true consumes the long press, so no click follows it.
	 */
	private class LongClick implements View.OnLongClickListener {

		private int index;

		public LongClick(int index) {
			this.index = index;
		}

		@Override
		public boolean onLongClick(View view) {

			PresentationItem currentListData = publisherList.get(index);
			if (layout != null && layout.isDrawerOpen(Gravity.END)) {
				layout.closeDrawer(Gravity.END);
			}
			showDeleteAlert(currentListData);
			return true;
		}

	}

	/**
	 * Asks for confirmation and, on Okay, deletes the presentation and its images, reloads the
	 * book's presentations and refreshes the list; Cancel only dismisses the dialog.
	 */
	private void showDeleteAlert(final PresentationItem presentationItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Delete Presentation");
		builder.setMessage("Do you want to delete \"" + presentationItem.getPresentationName() + "\" Presentation ?");
		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mController.deleteIndividualPresentation(presentationItem.getPresentationId(),
						presentationItem.getServerId());
				mController.deleteAllImagesforIndividualPresentation(presentationItem.getPresentationId());
				Account account = mController.getAccountByAccountId(bookItem.getAccountId());
				String accountId = getAccountIdForBook(account, bookItem);

				// Types 13 and 16 query with the book's own user ID and its institution ID
				// combined with the user ID. Every other type uses the account's decrypted user ID
				// and the key from getAccountIdForBook, so that account must exist.
				if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16) {
					publisherList = mController.getAllPresentations(true, bookItem.getUserId(),
							bookItem.getInstitutionID()+bookItem.getUserId());
					// A presentation whose server ID is 0 also gets an extra
					// queryPresentationAccount call after the delete.
					if (presentationItem.getServerId() == 0)
						mController.queryPresentationAccount(presentationItem.getPresentationId(), null, null, 3, null);
				} else {
					
					publisherList = mController.getAllPresentations(true, mSecurity.decryptUserId(account.getUserId()),
							accountId);
					if (presentationItem.getServerId() == 0) {
						mController.queryPresentationAccount(presentationItem.getPresentationId(), null, null, 3, null);
					}
				}
				PresentationsListAdapter.this.refreshAdapter(publisherList);
				PresentationsListAdapter.this.notifyDataSetChanged();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create().show();
	}

	// Filters the list by presentation name
	public void filterPresentations(String charText) {
		// charText must be non-null; matching ignores case under the default locale, and an empty
		// string keeps every presentation.
		charText = charText.toLowerCase(Locale.getDefault());

		Account account = mController.getAccountByAccountId(bookItem.getAccountId());
		String accountId = getAccountIdForBook(account, bookItem);

		// The full list is reloaded from the database on every call, so each search starts from
		// current data instead of narrowing the previous result.
		if (bookItem.getBookType() == 13 || bookItem.getBookType() == 16)
			publisherList = mController.getAllPresentations(true, bookItem.getUserId(),
					bookItem.getInstitutionID()+bookItem.getUserId());
		else {
			publisherList = mController.getAllPresentations(true,
					mSecurity.decryptUserId(account.getUserId()), accountId);
		}

		// The list just loaded from the database is copied into arraylist, then emptied and
		// refilled from that copy.
		arraylist = new ArrayList<PresentationItem>(publisherList);
		publisherList.clear();
		if (charText.length() == 0) {
			publisherList.addAll(arraylist);
		} else {
			for (PresentationItem wp : arraylist) {
				// Substring match: searching "tro" keeps "Intro" because "intro" contains it.
				if (wp.getPresentationName().toLowerCase(Locale.getDefault()).contains(charText)) {
					publisherList.add(wp);
				}
			}
		}
		refreshAdapter(publisherList);
	}

	/**
	 * Renders text in white on a solid gray bitmap that is textWidth pixels wide and as tall as
	 * the wrapped text. StaticLayout centers each line and wraps at textWidth, and RGB_565 has no
	 * alpha channel, so the background is opaque.
	 */
	public static Bitmap drawText(String text, int textWidth, int textSize) {

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);

		StaticLayout mTextLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER,
				(float) 1.0, (float) 0.0, false);

		Bitmap bitmap = Bitmap.createBitmap(textWidth, mTextLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawPaint(paint);

		// Draw text
		canvas.save();
		canvas.translate(0, 0);
		mTextLayout.draw(canvas);
		canvas.restore();

		return bitmap;
	}
}
