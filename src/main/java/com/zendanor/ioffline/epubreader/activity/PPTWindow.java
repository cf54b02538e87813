/*
 * A popup that lists the presentations belonging to the current book's user and account, and lets
 * the user create, open or delete them. The constructor sizes the popup for the screen and obtains
 * the database controller and service client; setView then wires the controls and loads the list
 * using the account id chosen by getAccountIdForBook. A new name comes either from the inline
 * field or from a dialog. It is checked case-insensitively against itemsPPT, stored through the
 * service client, and the list is reloaded. PresentationsAdapter draws the rows and handles each
 * row's buttons, and its updatePresentationsList keeps itemsPPT in step with what is shown, so
 * duplicate checks see the latest data.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.pptmaker.PPTViewerActivity;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PPTWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Built in setView; after that, both the shown list and itemsPPT are replaced only through its
	 * updatePresentationsList.
	 */
	PresentationsAdapter adapter;
	/**
	 * Intent extra keys under which the chosen presentation's id and name are passed to
	 * PPTViewerActivity.
	 */
	public static final String PPT_ID = "pptId";
	public static final String PPT_NAME = "pptName";
	private EPUBReader reader;
	View pptView;

	int width;
	int height;
	/**
	 * A single intent created in setView and reused for every View click; its extras are
	 * overwritten each time.
	 */
	Intent iView;
	Button buttonAddPpt;
	private Button buttonCreatePPt;
	EditText editTextCreatePpt;
	ListView listViewPptList;
	private static final String TAG = PPTWindow.class.getSimpleName();
	/**
	 * The list that checkDuplicatePPTName searches when a new name is entered.
	 */
	List<PresentationItem> itemsPPT;
	private Controller mController;
	private Security mSecurity;
	private BookItem bookItem;
	ServiceClient client;
	/**
	 * The name being created; it must be assigned before checkDuplicatePPTName runs, because that
	 * method compares against this field rather than a parameter.
	 */
	String stringCreatePpt;
	private AlertDialog.Builder mCreatePPT;

	@SuppressWarnings("static-access")
	public PPTWindow(EPUBReader context, View view, BookItem bookItem) {
		super(view);
		this.bookItem = bookItem;
		mSecurity = SecurityProvider.getSecurityModule(context, 0);
		mController = DBControllerFactory.getDBController(2, context);
		reader = context;
		this.pptView = view;

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setHeight(LayoutParams.MATCH_PARENT);

		// Screen size bucket taken from the configuration by masking screenLayout, e.g.
		// SCREENLAYOUT_SIZE_LARGE.
		int screenSizeScreenLayout = (reader.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		// Gives a first width of 380 for large screens and 680 otherwise; the switch below
		// overrides it for the four known buckets, so 680 remains only for an undefined size.
		if (screenSizeScreenLayout == reader.getResources().getConfiguration().SCREENLAYOUT_SIZE_LARGE) {
			this.setWidth(380);
		} else {
			this.setWidth(680);
		}
		switch (screenSizeScreenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			this.setWidth(LayoutParams.WRAP_CONTENT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			this.setWidth(LayoutParams.WRAP_CONTENT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			this.setWidth(380);
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			// On extra-large screens the width is 380 only at exactly 160 dpi; any other density,
			// e.g. 240, gives 680.
			int iDensity = context.getResources().getDisplayMetrics().densityDpi;
			if (iDensity == 160)
				this.setWidth(380);
			else
				this.setWidth(680);
			break;
		}
		// Applies the width and height set above if the popup is already showing.
		update();
		
		setAnimationStyle(R.style.window_animation);
		client = BookstoreClient.getInstance(reader);
		// Runs last, after the controller, security module and client it relies on for loading and
		// changing presentations are assigned.
		setView(view);
	}


	/**
	 * Finds the popup's controls, makes this window their click listener, loads the current
	 * presentations and binds them to the list through a new PresentationsAdapter.
	 */
	private void setView(View view) {
		iView = new Intent(reader, PPTViewerActivity.class);
		editTextCreatePpt = (EditText) view.findViewById(R.id.editTextPptListCreatePpt);
		buttonAddPpt = (Button) view.findViewById(R.id.buttonPptListAdd);
		buttonCreatePPt = (Button) view.findViewById(R.id.createPPT);
		listViewPptList = (ListView) view.findViewById(R.id.listViewPptList);

		buttonAddPpt.setOnClickListener(this);
		buttonCreatePPt.setOnClickListener(this);
		editTextCreatePpt.setOnClickListener(this);
		// The book's account supplies the decrypted user id and, through getAccountIdForBook, the
		// account id used to filter presentations; every reload repeats this same lookup.
		Account account = mController.getAccountByAccountId(bookItem.getAccountId());
		String accountid = getAccountIdForBook(account, bookItem);
		boolean asFeature = true;
		itemsPPT = mController.getAllPresentations(asFeature, mSecurity.decryptUserId(account.getUserId()),
				accountid);

		// When the name field gains focus, forces the soft keyboard open and asks to show it for
		// that field.
		editTextCreatePpt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					((InputMethodManager) reader.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
							InputMethodManager.SHOW_FORCED, 0);
					((InputMethodManager) reader.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(arg0,
							InputMethodManager.SHOW_IMPLICIT);
				}

			}
		});
		editTextCreatePpt.requestFocus();
		adapter = new PresentationsAdapter(itemsPPT);
		listViewPptList.setAdapter(adapter);
	}

	/**
	 * For book types 11 and 16 the id is the book's institution id followed by its user id, joined
	 * as text, e.g. "ABC" and "42" give "ABC42". For other types, or a null book, it is the
	 * account's own id, so account must be non-null in those cases.
	 */
	private String getAccountIdForBook(Account account, BookItem book) {
		String accountId = null;
		if (book != null) {
			if (book.getBookType() == 11 || book.getBookType() == 16) {
				accountId = (String) (book.getInstitutionID() + book.getUserId());
			} else {
				accountId = account.getAccountId();
			}
		} else {
			accountId = account.getAccountId();
		}
		return accountId;
	}


	/**
	 * Handles the two creation controls; taps on the name field and any other id fall through to
	 * default and do nothing.
	 */
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.createPPT:

			// A new builder is made on every tap, and the typed name lives in a local EditText,
			// not in editTextCreatePpt.
			mCreatePPT=new AlertDialog.Builder(reader);
			mCreatePPT.setTitle("Enter a name to create PPT");
			mCreatePPT.setIcon(R.drawable.app_icon);
			final EditText input = new EditText(reader);
			input.setInputType(0x00000001);
			mCreatePPT.setView(input);
			mCreatePPT.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Empty input only shows a toast and nothing is saved.
					if(input.getText().toString().length()<=0)
					{
						Toast.makeText(reader, "Please enter data to create a presentataion", Toast.LENGTH_LONG).show();
					}
					else if(input.getText().toString().length()>0){
						// Stored in the field because checkDuplicatePPTName reads the name from
						// there.
						stringCreatePpt=input.getText().toString();
						// Case-insensitive match against itemsPPT, e.g. "Intro" clashes with an
						// existing "intro".
						if (checkDuplicatePPTName(itemsPPT) == false) {
							Toast.makeText(reader, "New presentataion created", Toast.LENGTH_LONG).show();
							addPresenationtoDB(stringCreatePpt);
							// Reloads the list after the save; updatePresentationsList also
							// replaces itemsPPT.
							Account account = mController.getAccountByAccountId(bookItem.getAccountId());
							String accountid = getAccountIdForBook(account, bookItem);
							adapter.updatePresentationsList(mController.getAllPresentations(true,
									mSecurity.decryptUserId(account.getUserId()), accountid));
						}
						else {
							Toast.makeText(reader, "Presentataion Exists, Create New Presentataion", Toast.LENGTH_LONG)
									.show();
							// On a clash the popup's own name field is cleared, not the dialog's
							// input.
							editTextCreatePpt.getEditableText().clear();
						}
					}
				}
			});
			// Back or an outside tap cancels the dialog without creating anything.
			mCreatePPT.setCancelable(true);
			mCreatePPT.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			mCreatePPT.show();
			
			break;

		case R.id.buttonPptListAdd:
			// The inline path reads the name from the popup's field and relies on
			// addPresenationData for the list reload.
			stringCreatePpt = editTextCreatePpt.getEditableText().toString();
			// Only the length is tested, so a name of a single space counts as non-empty and is
			// accepted.
			if(stringCreatePpt.length()>0){
				if (checkDuplicatePPTName(itemsPPT) == false) {
					Toast.makeText(reader, "New presentataion created", Toast.LENGTH_LONG).show();
					addPresenationtoDB(stringCreatePpt);
				}
				else {
					Toast.makeText(reader, "Presentataion Exists, Create New Presentataion", Toast.LENGTH_LONG).show();
					editTextCreatePpt.getEditableText().clear();
				}
			}else{
				Toast.makeText(reader, "Please enter data to create a presentataion", Toast.LENGTH_LONG).show();
			}
			break;

			default:
				break;

		}
		view.getId();
		
	}

	/**
	 * This method adds a new Presentation into Data Base
	 * 
	 * @param presentationName
	 */
	protected void addPresenationtoDB(String presentationName) {
		// The id is the current time in milliseconds narrowed to an int, so only the low 32 bits
		// are kept and it can be negative; two creations in the same millisecond get the same id.
		int random = (int) System.currentTimeMillis();
		// One timestamp serves as both the created and the last-updated time.
		String stringCurrentDateTime = getCurrentDateTime();
		String stringRandom = random + "";
		addPresenationData(stringCurrentDateTime, stringRandom, presentationName);
	}

	/**
	 * Builds a local presentation with one image and server id 0, hands it to the service client
	 * to store, then reloads the list from the database controller so the new entry is shown and
	 * itemsPPT includes it.
	 */
	private void addPresenationData(String stringCurrentDateTime, String stringRandom, String presentationName) {

		PresentationItem presentation = new PresentationItem();
		presentation.setPresentationId(stringRandom);
		presentation.setPresentationName(presentationName);
		presentation.setNoOfImages(1);
		presentation.setServerId(0);
		presentation.setLastUpdated(stringCurrentDateTime);
		presentation.setCreatedDate(stringCurrentDateTime);
		boolean isLocal = true;
		presentation.setLocal(isLocal);
		client.addPresenation(presentation);
		Account account = mController.getAccountByAccountId(bookItem.getAccountId());
		String accountid = getAccountIdForBook(account, bookItem);
		adapter.updatePresentationsList(mController.getAllPresentations(true,
				mSecurity.decryptUserId(account.getUserId()), accountid));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Formats the current moment in the default locale and time zone as year-month-day then
	 * 24-hour hour:minute:second.
	 */
	private String getCurrentDateTime() {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date now = new Date();
		String currentDateTime = sdf.format(now);
		return currentDateTime;
	}

	/**
	 * Returns true if any item's name equals stringCreatePpt ignoring case; a null or empty list
	 * gives false. The loop visits every item even after a match, which leaves the result
	 * unchanged.
	 */
	protected boolean checkDuplicatePPTName(List<PresentationItem> items) {
		boolean isDuplicatePPTNameAvailable = false;
		if (items != null && items.size() > 0) {
			for (int counter = 0; counter < items.size(); counter++) {
				if (items.get(counter).getPresentationName().equalsIgnoreCase(stringCreatePpt)) {
					isDuplicatePPTNameAvailable = true;
				}
			}
		}
		return isDuplicatePPTNameAvailable;
	}

	/**
	 * Shows one row per presentation with its title and last-updated text, and handles each row's
	 * View, Export and Delete buttons and its image itself, finding the row from the clicked
	 * control.
	 */
	public class PresentationsAdapter extends BaseAdapter implements View.OnClickListener {
		List<PresentationItem> items;

		public PresentationsAdapter(List<PresentationItem> items) {

			this.items = items;
		}

		public int getCount() {
			// A null list shows as zero rows.
			return items != null ? items.size() : 0;
		}

		/**
		 * Clears the previous list object before switching to the new one, so anything still
		 * holding the old list sees it empty.
		 */
		public void updatePresentationsList(List<PresentationItem> list) {
			adapter.notifyDataSetChanged();
			items.clear();
			this.items = list;
			// keep the list used for duplicate name checks in step with the shown list
			itemsPPT = list;
			notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * The position itself serves as the id, so ids change whenever the list is reloaded.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and wires a row only when no recycled view is given; recycled rows reuse the
		 * holder stored in their tag, so listeners are set once per row view.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(reader);
				view = inflater.inflate(R.layout.testing_ppt, parent, false);
				holder = new ViewHolder();
				holder.imageViewItem = (ImageView) view.findViewById(R.id.imageViewListRowItem);

				holder.textViewTitle = (TextView) view.findViewById(R.id.textViewListRowItemTitle);
				holder.textViewLastUpdated = (TextView) view.findViewById(R.id.textViewListRowItemLastUpdated);

				holder.buttonView = (Button) view.findViewById(R.id.buttonListRowItemView);
				holder.buttonExport = (Button) view.findViewById(R.id.buttonListRowItemExport);
				holder.buttonDelete = (Button) view.findViewById(R.id.buttonListRowItemDelete);

				holder.buttonView.setOnClickListener(this);
				holder.buttonExport.setOnClickListener(this);
				holder.buttonDelete.setOnClickListener(this);
				holder.imageViewItem.setOnClickListener(this);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Text is set on every call because a recycled row may have shown another
			// presentation.
			holder.textViewTitle.setText(items.get(position).getPresentationName());

			holder.textViewLastUpdated.setText("Last Updated: " + items.get(position).getLastUpdated());
			return view;
		}

		public void onClick(View view) {
			// getPositionForView maps the clicked control's parent to that row's position in the
			// list.
			View matereialRow = (View) view.getParent();
			int position = listViewPptList.getPositionForView(matereialRow);
			switch (view.getId()) {
			case R.id.buttonListRowItemView:
				// The shared intent's extras are overwritten on each open, so only the latest
				// choice is sent.
				iView.putExtra(PPTWindow.PPT_ID, items.get(position).getPresentationId());
				iView.putExtra(PPTWindow.PPT_NAME, items.get(position).getPresentationName());
				reader.startActivity(iView);
				// The popup closes once the viewer has been started.
				dismissView();
				break;

			case R.id.buttonListRowItemExport:
				
				// Export shows a toast and takes no other action.
				Toast toastExport = Toast.makeText(reader, "Presenation Exported to : ", 0);
				toastExport.show();
				break;
			case R.id.buttonListRowItemDelete:
				showAlert(position);
				break;
			// Image taps take no action.
			case R.id.imageViewListRowItem:
				break;

			}
		}

		/**
		 * Asks for confirmation. On OK it shows the id and name, deletes the presentation and then
		 * its images through the service client, and reloads the list; position is captured when
		 * the dialog opens and read when OK is pressed.
		 */
		private void showAlert(final int position) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(reader);
			alertDialog.setTitle("Delete PPT");

			alertDialog.setMessage("Do you want to delete this PPT");

			alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(reader, "Delete PPT = " + items.get(position).getPresentationId(),
							Toast.LENGTH_SHORT).show();
					Toast.makeText(reader, "Delete PPT = " + items.get(position).getPresentationName(),
							Toast.LENGTH_SHORT).show();
					client.deleteIndividualPresentation(items.get(position).getPresentationId(),
							items.get(position).getServerId());
					client.deleteAllImagesforIndividualPresentation(items.get(position).getPresentationId());
					Account account = mController.getAccountByAccountId(bookItem.getAccountId());
					String accountid = getAccountIdForBook(account, bookItem);
					adapter.updatePresentationsList(mController.getAllPresentations(true,
					mSecurity.decryptUserId(account.getUserId()), accountid));
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});

			alertDialog.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.create().show();
		}

	}

	/**
	 * Holds a row's child views in the row's tag so getView can rebind recycled rows without
	 * looking them up again.
	 */
	public static class ViewHolder {
		ImageView imageViewItem;
		TextView textViewTitle;
		TextView textViewLastUpdated;
		Button buttonView;
		Button buttonExport;
		Button buttonDelete;
	}

	/**
	 * Public wrapper around dismiss, called by the adapter after a presentation is opened.
	 */
	public void dismissView() {
		dismiss();
	}
}
