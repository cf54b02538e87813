/*
 * Shows the images of one presentation in two views that the user toggles between: a grid and a
 * drag-sortable list. Both adapters start on the same image list, fetched once in onCreate by the
 * presentation id from the launching intent. Reordering, deleting and exporting each write back
 * through the database controller or the bookstore client. Export runs elsewhere and reports back
 * by a local broadcast, which hides the progress overlay. The grid's column count and the button
 * row's weights depend on the screen-size bucket and the orientation.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.security.NetworkUtil;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Both adapters below are inner classes because their click handlers reach the activity's fields
 * (iView, mController, pptId, the buttons and the other adapter).
 */
public class PPTViewerActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private ImageButton imageButtonPptViewerClose;
	private ImageButton imageButtonPptViewerGridView;
	private ImageButton imageButtonPptViewerListView;
	private TextView textViewPptViewerPptTitle;
	private GridView gridViewPptViewer;
	private Context mContext;
	private String pptId;
	private List<ImagePresentationItem> imageItemsPPT;
	private String pptName;
	private Button buttonPptViewerExport;
	private Controller mController;
	private PresentationGridAdapter gridAdapter;
	private BookItem ppt;
	private DragSortController mDragListController;
	public static final String PPT_URI = "pptId";
	private DragSortListView mList;
	private String[] mSetOfImages;
	private DragAdapter mAdapter;
	private Intent iView;
	private ServiceClient client;
	private Button buttonPptViewerSort;
	private LinearLayout linearLayout;
	
	/**
	 * Set once a drag has reordered the list. It tells the grid toggle to rebuild its adapter from
	 * copyList, because the list it first shared was cleared during the reorder.
	 */
	private boolean isdatachanged;
	
	private RelativeLayout mProgressLayout;
	private Dialog mOverlayDialog;
	private static final String TAG = PPTViewerActivity.class.getSimpleName();
	/**
	 * Holds the order produced by the latest drag. The new list adapter and, later, the rebuilt
	 * grid adapter both take it.
	 */
	private List<ImagePresentationItem> copyList;
	
	public int dragStartMode = DragSortController.ON_DOWN;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    public boolean removeEnabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppt_viewer);
		// A full-screen panel dialog sits over the screen during export. Because it can't be
		// cancelled by an outside touch, input stays blocked until progress(false) dismisses it.
		mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
		mOverlayDialog.setCanceledOnTouchOutside(false);
		mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		mContext = PPTViewerActivity.this;
		// The first argument selects which controller the factory returns. All later reads and
		// updates in this class go through this instance.
		mController = DBControllerFactory.getDBController(
				2,
				mContext);
		client = BookstoreClient.getInstance(this);
		iView = new Intent(PPTViewerActivity.this, PPTImageViewerActivity.class);
		imageButtonPptViewerClose = (ImageButton) findViewById(R.id.imageButtonPptViewerClose);
		imageButtonPptViewerGridView = (ImageButton) findViewById(R.id.imageButtonPptViewerGridView);
		imageButtonPptViewerListView = (ImageButton) findViewById(R.id.imageButtonPptViewerListView);
		textViewPptViewerPptTitle = (TextView) findViewById(R.id.textViewPptViewerPptTitle);
		linearLayout = (LinearLayout)findViewById(R.id.llayout_one);
		buttonPptViewerExport = (Button) findViewById(R.id.buttonPptViewerExport);
		buttonPptViewerSort=(Button)findViewById(R.id.buttonPptViewerSort);
		buttonPptViewerSort.setVisibility(View.INVISIBLE);
		gridViewPptViewer = (GridView) findViewById(R.id.gridViewPptViewer);
		// Masking screenLayout leaves only the size bucket. Small, normal and large get 4 columns
		// in landscape and 3 in portrait. The masked value 4 (the platform's extra-large bucket)
		// gets 5 and 3. Any other value keeps the layout's own column count.
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

				switch(screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
					{
						
						gridViewPptViewer.setNumColumns(4);
						
					}
					else
					{
						 gridViewPptViewer.setNumColumns(3);
					}
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
					{
						
						gridViewPptViewer.setNumColumns(4);
						
					}
					else
					{
						gridViewPptViewer.setNumColumns(3);
					}
					
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:

					
					if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
					{
						
						gridViewPptViewer.setNumColumns(4);	
						
					}
					else
					{
						gridViewPptViewer.setNumColumns(3);
					}

					
					break;
				case 4:
					if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
					{
						 gridViewPptViewer.setNumColumns(5);
						
					}
					else
					{
						gridViewPptViewer.setNumColumns(3);
					}
				}
		// Without extras, pptId, pptName and ppt stay null. The data lookup below then runs with a
		// null id, and export dereferences ppt.
		if(getIntent().getExtras() != null){
			pptId = getIntent().getStringExtra("pptId");
			pptName = getIntent().getStringExtra("pptName");
			ppt = (BookItem) getIntent().getExtras().getSerializable("bookItem");
		}
		imageButtonPptViewerClose.setOnClickListener(PPTViewerActivity.this);
		imageButtonPptViewerGridView.setOnClickListener(PPTViewerActivity.this);
		imageButtonPptViewerListView.setOnClickListener(PPTViewerActivity.this);
		buttonPptViewerExport.setOnClickListener(PPTViewerActivity.this);
		buttonPptViewerSort.setOnClickListener(PPTViewerActivity.this);
		
		textViewPptViewerPptTitle.setText(pptName);
		// The same list object goes to the grid adapter here and to the list adapter below. A
		// removal through either adapter is therefore seen by both, which is why the delete
		// handlers notify both.
		imageItemsPPT = client.getImagePresentationData(pptId);
		gridAdapter = new PresentationGridAdapter(PPTViewerActivity.this, imageItemsPPT);
		gridViewPptViewer.setAdapter(gridAdapter);
		
		mList = (DragSortListView) getListView();
		mList.setDropListener(onDrop);
		mList.setRemoveListener(onRemove);

		mList.setDragScrollProfile(ssProfile);

		// Sized 0 when the client returns null, so the loop is skipped. Otherwise it holds one
		// chapter name per image, in list order.
		mSetOfImages = new String[imageItemsPPT !=  null ? imageItemsPPT.size() : 0];
		for (int i = 0; i < mSetOfImages.length; i++)
			mSetOfImages[i] = imageItemsPPT.get(i).getChapterName();
		// The controller serves as both the float-view manager and the touch listener, so the
		// list's touch events drive dragging from the row's drag handle.
		mDragListController = buildController(mList);

		mList.setFloatViewManager(mDragListController);
		mList.setOnTouchListener(mDragListController);
		mList.setDragEnabled(dragEnabled);

		mAdapter = new DragAdapter(mContext,R.id.textViewImageListRowItemTitle, imageItemsPPT);

		setListAdapter(mAdapter);

		// The action is the package name, so only broadcasts sent with that exact action reach
		// this receiver. onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(mContext.getPackageName()));
	}
	  // Receives the export result, broadcast locally with the package name as action.
	  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // The error key is this class's name, the same string the export call passes as its last
	      // argument. The sender can then address errors to this screen. Success is checked first,
	      // so a broadcast that carries both only hides the progress.
	      String errorMsg = intent.getStringExtra(PPTViewerActivity.class.getName());
	      String successMsg = intent.getStringExtra("SUCCESS");
	      String deviceDoesntSupportPPTX = intent.getStringExtra("DEVICE DOESN'T SUPPORT PPTX");
	      if (successMsg != null) {
	    	  progress(false);
	      }
	      else if (errorMsg != null) {
	    	  progress(false);
	    	  Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
	      } 
	      else if (deviceDoesntSupportPPTX != null) {
	    	  progress(false);
	    	  Toast.makeText(mContext, "No compatible apps to display", Toast.LENGTH_LONG).show();
	      } 
	    }
	  };
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
	    @Override
	    public void drop(int from, int to) {
	    	// The item is read before rearrangeItems rebuilds the adapter, so it is the row that
	    	// was picked up, at its old position.
	    	ImagePresentationItem item = mAdapter.getItem(from);
	    	mAdapter.rearrangeItems(item, from, to,item.getPresentationId());
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Binds the drag handle and the click-to-remove view by the row layout's ids. The row layout
	 * must keep both ids for dragging to start from the handle.
	 */
	public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.imageViewListRowItemDrag);
        controller.setClickRemoveId(R.id.click_remove);
        return controller;
    }

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
	    @Override
	    public void remove(int which) {
	        }
	    };

	private DragSortListView.DragScrollProfile ssProfile =
        new DragSortListView.DragScrollProfile() {
            @Override
            public float getSpeed(float w, long t) {
                // The speed grows linearly with the drag fraction w up to 0.8. For example, w =
                // 0.5 gives 5.0. Above 0.8 it jumps to count / 0.001, so 20 rows give 20000.
                if (w > 0.8f) {
                    // Traverse all views in a millisecond
                    return ((float) mAdapter.getCount()) / 0.001f;
                } else {
                    return 10.0f * w;
                }
            }
        };

	@Override
	protected void onResume() {
		super.onResume();
		
		// This read goes through the database controller, not the client used in onCreate. A null
		// result hides export and sort each time the screen resumes.
		List<ImagePresentationItem> imagePresentationsList = mController.getImagePresentationData(pptId);
		
		if(imagePresentationsList == null){
			
			buttonPptViewerExport.setVisibility(View.GONE);
			buttonPptViewerSort.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.imageButtonPptViewerClose:
			finish();

			break;
			

		// Switching to the grid hides the list. If a drag has happened, the grid's old list was
		// cleared during the reorder, so a new grid adapter is built over copyList before the grid
		// is shown.
		case R.id.imageButtonPptViewerGridView:
			
			getListView().setVisibility(View.GONE);
			if(isdatachanged == true){
				gridAdapter = new PresentationGridAdapter(PPTViewerActivity.this, copyList);
				gridViewPptViewer.setAdapter(gridAdapter);
			}
			gridViewPptViewer.setVisibility(View.VISIBLE);
			
			// Sort stays hidden when the original list is null or empty. There is nothing to
			// reorder then.
			if(imageItemsPPT!= null){
				if (imageItemsPPT.isEmpty() != true){
					buttonPptViewerSort.setVisibility(View.VISIBLE);
				}
			}
			
			
			break;
		// The list toggle and the sort button both lead here. Sort is hidden while the list is
		// showing, because the list itself is the sorting view.
		case R.id.imageButtonPptViewerListView:
		case R.id.buttonPptViewerSort:
			getListView().setVisibility(View.VISIBLE);
			gridViewPptViewer.setVisibility(View.GONE);
			buttonPptViewerSort.setVisibility(View.INVISIBLE);
			break;
		case R.id.buttonPptViewerExport:
			
			// With no connection, only a toast is shown and nothing is sent. Otherwise the account
			// is looked up from the presentation's account id and the export is started. The
			// overlay is then shown until the receiver hides it.
			if (NetworkUtil.checkConnectionFromService(mContext) == false) {
				Toast.makeText(mContext, "Please check your network connection ",
						Toast.LENGTH_SHORT).show();
			} else {
				Account mAccount = mController.getAccountByAccountId(ppt.getAccountId());
				BookstoreClient.getInstance(mContext).
						doSyncAndExportPresentations(mAccount,ppt,mController.getPresentationItem(pptId),false,0,PPTViewerActivity.class.getName());
				progress(true);
			}
			
			break;
		}
		
		
	}

	/**
	 * getView is overridden, so the resource id given to the super constructor is never inflated
	 * by ArrayAdapter. The adapter keeps its own reference, presItems, which rearrangeItems swaps
	 * out.
	 */
	private class DragAdapter extends ArrayAdapter<ImagePresentationItem> implements View.OnClickListener{

		private List<ImagePresentationItem> presItems;
		private Context context;
		private com.zendanor.ioffline.epubreader.pptmaker.ImageLoader imageLoader;
		
		public DragAdapter(Context context, int resourceId, List<ImagePresentationItem> presItems) {
			super(context, resourceId, presItems);

			this.context = context;
			this.presItems = presItems;
			this.imageLoader = new com.zendanor.ioffline.epubreader.pptmaker.ImageLoader(getApplicationContext());

		}
		/**
		 * Builds copyList as presItems with one element moved from from to to, shifting the
		 * elements between them by one. For example, with [A,B,C,D,E], from=1, to=3 gives
		 * [A,C,D,B,E], and from=3, to=1 gives [A,D,B,C,E]. A drop at the same position changes
		 * nothing.
		 */
		public void rearrangeItems(ImagePresentationItem item,int from,int to, String pptid) {
        	
			if((from!=to)){
				PresentationItem ppt = null;
				int count = presItems.size();
				copyList = new ArrayList<ImagePresentationItem>(count);
				if(from>to)
				{
					// moved up: swap so that from is the lower index
					int j=from;
					from = to;
					to = j;
					int i=0;
					for(i = 0;i<from;i++)
					{
						copyList.add(i,presItems.get(i));
					}
					// After the swap, to holds the original source index, so its element is placed
					// first. The elements from..to-1 then each shift down one slot.
					copyList.add(from, presItems.get(to));
					for( i = from+1;i<=to;i++)
					{
						copyList.add(i,presItems.get(i-1));
					}
					for(i = to+1;i<count;i++)
					{
						copyList.add(i,presItems.get(i));
					}
					
				}
				else
				{
					//from<to
					int i=0;			
					for( i = 0;i<from;i++)
					{
						copyList.add(i,presItems.get(i));
					}
					
					// Moving down: each element from from+1 to to shifts up one slot, and the
					// dragged element lands at to.
					for(i = from;i<to;i++)
					{
						copyList.add(i,presItems.get(i+1));
						
					}
					copyList.add(to,presItems.get(from));
					for(i = to+1;i<=count-1;i++)
					{
						copyList.add(i, presItems.get(i));
					}
					
				}
				// Clearing presItems also empties the list shared with imageItemsPPT and the grid
				// adapter, because they are the same object. The grid must therefore be rebuilt
				// from copyList (see isdatachanged).
				presItems.clear();
				presItems = copyList;
				
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				// A fresh adapter over copyList replaces the old one. mAdapter now points to it,
				// so the drop listener and the delete handlers use the new order.
				mAdapter = new DragAdapter(mContext,R.id.textViewImageListRowItemTitle, copyList);

				getListView().setAdapter(mAdapter);

				notifyDataSetChanged();
				isdatachanged = true;
				// The presentation row is re-read and its state set to 1 before the new image
				// indexes are written. The delete handlers set the same state.
				ppt =mController.getPresentationItem(pptId);
				ppt.setState(1);
				mController.doUpdatePresentationItem(ppt, pptId);
				// store the new order as image indexes
				int i=0;
				// Index i follows copyList order. This assumes every image id still has a database
				// row, because a null temp is not checked here.
				for(ImagePresentationItem image:copyList)
				{	ImagePresentationItem temp = mController.getImagePresentationItem(image.getImageId());
					temp.setImageIndex(i);
					mController.doUpdateImagePresentationItem(temp,image.getImageId());
					i++;
				}
        	}
        }

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows instead of failing.
			return presItems != null ? presItems.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public ImagePresentationItem getItem(int position) {
			return presItems.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pptimagelist_row_item, parent, false);

				holder = new ListViewHolder();
				holder.imageViewImageListRowItem = (ImageView) convertView.findViewById(R.id.imageViewImageListRowItem);
				holder.imageViewListRowItemView = (ImageView) convertView.findViewById(R.id.imageViewListRowItemView);
				holder.imageViewListRowItemDelete=(ImageView) convertView.findViewById(R.id.imageViewListRowItemDelete);
				holder.imageViewListRowItemDrag = (ImageView) convertView.findViewById(R.id.imageViewListRowItemDrag);
               

				holder.textViewImageListRowItemTitle = (TextView) convertView.findViewById(R.id.textViewImageListRowItemTitle);
				holder.textViewImageListRowItemDescription = (TextView) convertView.findViewById(R.id.textViewImageListRowItemDescription);
				
				holder.imageViewImageListRowItem.setOnClickListener(this);
				holder.imageViewListRowItemView.setOnClickListener(this);
				holder.imageViewListRowItemDelete.setOnClickListener(this);

				convertView.setTag(holder);
			}else{
				holder= (ListViewHolder) convertView.getTag();
			}
			// Rows are recycled, so every field is set on each call, even when the holder is
			// reused.
			holder.textViewImageListRowItemTitle.setText(presItems.get(position).getChapterName());
			holder.textViewImageListRowItemDescription.setText(presItems.get(position).getBookName());
			// The image source is tried in order. First the file resolved from the item's path
			// against the book's content root, then the local image URL when it is non-empty.
			// Otherwise the remote URL is loaded by the image loader, keyed by image id.
			File fileToCheck = new File(getAbsolutePath(presItems.get(position).getOpfPath()));
			if (fileToCheck.exists()) {
				holder.imageViewImageListRowItem.setImageURI(Uri.fromFile(fileToCheck));
			} else if (presItems.get(position).getLocalImageURL() != null
					&& !presItems.get(position).getLocalImageURL().isEmpty()) {
				holder.imageViewImageListRowItem.setImageURI(Uri.parse(presItems.get(position).getLocalImageURL()));
			} else {
				imageLoader.displayImage(presItems.get(position).getRemoteImageURL(),
						holder.imageViewImageListRowItem, presItems.get(position).getImageId());
			}

			ImagePresentationItem imgItem =presItems.get(position);
			// The ImageView is stored on itself under its own id as key. onClick reads it back
			// from the clicked view the same way.
			holder.imageViewImageListRowItem.setTag(R.id.imageViewImageListRowItem,holder.imageViewImageListRowItem);
			holder.imageViewImageListRowItem.setBackgroundResource(R.drawable.ppt_grid_shadow);
			
			// Only the masked value 4 (extra-large) changes anything. It sets the button row's
			// weight sum to 1 and gives export and sort each a 0.12 weight. Normal falls through
			// to large's break.
			int screenSize = mContext.getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK;
			switch(screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					break;
				case 4:
					linearLayout.setWeightSum(1);
					LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.12);
					buttonPptViewerExport.setLayoutParams(param);
					buttonPptViewerSort.setLayoutParams(param);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
				// The clicked view's parent is the row, so the list maps that row back to an
				// adapter position. This relies on the clickable views being direct children of
				// the row root.
				int position = getListView().getPositionForView((View) v.getParent());
				int currId = v.getId();
			switch (currId) {
			// The view button falls through to the thumbnail case, so both open the same image
			// viewer.
			case R.id.imageViewListRowItemView:
				
			case R.id.imageViewImageListRowItem:
				ImageView view = (ImageView) v.getTag(R.id.imageViewImageListRowItem);
			    	if (presItems.get(position).getLocalImageURL() != null && !presItems.get(position).getLocalImageURL().isEmpty()) {
				    	// iView is one Intent shared across clicks, so extras put on it stay on it
				    	// for later launches unless they are overwritten.
				    	iView.putExtra(PPT_URI,presItems.get(position).getLocalImageURL());
						startActivity(iView);
					} else {
						if (ppt.getBookType() == 13 
								|| ppt.getBookType() == 16) {
							presItems.get(position).getRemoteImageURL();
						}
						iView.putExtra(PPT_URI, presItems.get(position).getLocalImageURL());
						iView.putExtra("PptImageId", presItems.get(position).getImageId());
						startActivity(iView);
				    }
				break;

			case R.id.imageViewListRowItemDelete:
				// The presentation is marked with state 1 and the image is deleted through the
				// client before it is removed from the in-memory list. The position is still valid
				// for both reads.
				PresentationItem pptItem = mController.getPresentationItem(pptId);
				pptItem.setState(1);
				mController.doUpdatePresentationItem(pptItem, pptId);
		    	client.deleteIndividualImage(presItems.get(position).getPresentationId(),presItems.get(position).getImageId());
				// This removes from the list shared with the grid adapter (until a reorder
				// replaces it), so both adapters are notified.
				presItems.remove(position);
				notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
				// renumber the remaining images
				int i=0;
				// The counter only advances for images that still have a row. For example, [A,B,C]
				// with B missing gives A=0 and C=1, so the stored indexes stay contiguous.
				for(ImagePresentationItem image:presItems)
				{	ImagePresentationItem temp = mController.getImagePresentationItem(image.getImageId());
					if(temp!=null){
						temp.setImageIndex(i);
						mController.doUpdateImagePresentationItem(temp,image.getImageId());
						i++;
					}
				}
				// Once the last image is gone, export and sort are hidden, matching what onResume
				// does for a null list.
				if(presItems.isEmpty()){
					
					buttonPptViewerExport.setVisibility(View.GONE);
					buttonPptViewerSort.setVisibility(View.INVISIBLE);
				}
				break;	

			default:
				break;
			}
		}

	}


	/**
	 * Displays the same items as thumbnails with a delete button. It mirrors the list adapter's
	 * image lookup and delete logic, but reads positions from the grid.
	 */
	public class PresentationGridAdapter extends BaseAdapter implements View.OnClickListener{

		Context mContext;
		List<ImagePresentationItem> items;
		private com.zendanor.ioffline.epubreader.pptmaker.ImageLoader imageLoader;

		public PresentationGridAdapter(Context context, List<ImagePresentationItem> itemList) {
			items = itemList;
			mContext = context;
			this.imageLoader = new com.zendanor.ioffline.epubreader.pptmaker.ImageLoader(getApplicationContext());
		}

		@Override
		public int getCount() {
			// A null list counts as empty, matching the list adapter.
			return items != null ? items.size() : 0;
		}

		@Override
        public Object getItem(int position) {
	        return items.get(position);
        }


        @Override
        public long getItemId(int position) {
	        return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder gridHolder;
	        if(convertView == null){
	        	LayoutInflater inflater = (LayoutInflater) mContext
	        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	        	convertView = inflater.inflate(R.layout.pptimagegrid_row_item, parent, false);
				gridHolder = new GridViewHolder();
				gridHolder.imageViewImageGridRowItem = (ImageView) convertView.findViewById(R.id.imageViewImageGridRowItem);
				gridHolder.buttonGridRowItemDelete = (Button) convertView.findViewById(R.id.buttonGridRowItemDelete);

				gridHolder.imageViewImageGridRowItem.setOnClickListener(this);
				gridHolder.buttonGridRowItemDelete.setOnClickListener(this);

				convertView.setTag(gridHolder);
	        }else{
				gridHolder = (GridViewHolder) convertView.getTag();
			}
	        // This uses the same three-step image source order as the list rows: resolved file,
	        // then local URL, then remote loader.
	        File fileToCheck = new File(getAbsolutePath(items.get(position).getOpfPath()));
			if (fileToCheck.exists()) {
				gridHolder.imageViewImageGridRowItem.setImageURI(Uri.fromFile(fileToCheck));
			} else if (items.get(position).getLocalImageURL() != null
					&& !items.get(position).getLocalImageURL().isEmpty()) {
				gridHolder.imageViewImageGridRowItem.setImageURI(Uri.parse(items.get(position).getLocalImageURL()));
			} else {
				imageLoader.displayImage(items.get(position).getRemoteImageURL(),
						gridHolder.imageViewImageGridRowItem, items.get(position).getImageId());
			}

	        gridHolder.imageViewImageGridRowItem.setTag(R.id.imageViewImageGridRowItem,gridHolder.imageViewImageGridRowItem);
	       
	        // This only acts on the extra-large bucket, where it applies the same 0.12 button
	        // weights as the list adapter.
	        int screenSize = mContext.getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK;
			switch(screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
										
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					break;
				case 4:
					linearLayout.setWeightSum(1);
					LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.12);
					buttonPptViewerExport.setLayoutParams(param);
					buttonPptViewerSort.setLayoutParams(param);
			}
	        
	        return convertView;
        }
		
		@Override
		public void onClick(View v) {
			// The position comes from the grid, using the clicked view's parent row, as in the
			// list adapter.
			int position = gridViewPptViewer.getPositionForView((View) v.getParent());
			int currId = v.getId();
			switch(currId){
				case R.id.imageViewImageGridRowItem:
					ImageView view = (ImageView) v.getTag(R.id.imageViewImageGridRowItem);
					if (items.get(position).getLocalImageURL() != null 
							&& !items.get(position).getLocalImageURL().isEmpty()) {
				    	iView.putExtra(PPT_URI,items.get(position).getLocalImageURL());
						startActivity(iView);
					} else {
						// Without a local URL, the remote image is first loaded into the
						// thumbnail, then the viewer is opened with the image id and the empty or
						// null local URL.
						imageLoader.displayImage(items.get(position).getRemoteImageURL(),
								view, items.get(position).getImageId());
						iView.putExtra(PPT_URI, items.get(position).getLocalImageURL());
						iView.putExtra("PptImageId", items.get(position).getImageId());
						startActivity(iView);
				    }
					break;
				case R.id.buttonGridRowItemDelete:
				// Like the list delete, this marks the presentation state and renumbers the
				// remaining image indexes.
				PresentationItem pptItem = mController.getPresentationItem(pptId);
				pptItem.setState(1);
				mController.doUpdatePresentationItem(pptItem, pptId);
				client.deleteIndividualImage(items.get(position).getPresentationId(),items.get(position).getImageId());	
						// Removing from items also shrinks the list adapter's list while they
						// share the same object, so both adapters are notified.
						items.remove(position);
				gridAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
				int i=0;
				for(ImagePresentationItem image:items)
				{	ImagePresentationItem temp = mController.getImagePresentationItem(image.getImageId());
					if(temp!=null){
						temp.setImageIndex(i);
						mController.doUpdateImagePresentationItem(temp,image.getImageId());
						i++;
					}
				}
				if(items.isEmpty()){
					buttonPptViewerExport.setVisibility(View.GONE);
					buttonPptViewerSort.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
		

	}
	
	/**
	 * Caches the grid row's views, so findViewById runs once per inflated row.
	 */
	public static class GridViewHolder {
		ImageView imageViewImageGridRowItem;
		Button buttonGridRowItemDelete;
	}
	
	/**
	 * Caches the list row's views. Click listeners are attached only once, when the row is first
	 * inflated.
	 */
	public static class ListViewHolder {
		TextView belowText;
		ImageView imageViewImageListRowItem;
		ImageView imageViewListRowItemView;
		ImageView imageViewListRowItemDelete;
		TextView textViewImageListRowItemTitle;
		TextView textViewImageListRowItemDescription;
		ImageView imageViewListRowItemDrag;
		
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the grid's visibility constant. The restore below treats 0, which is
        // View.VISIBLE, as "grid was showing".
        outState.putInt("Mode",gridViewPptViewer.getVisibility());
        outState.putBoolean("DataChanged",isdatachanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	int mode = savedInstanceState.getInt("Mode");
    	boolean dataChanged = savedInstanceState.getBoolean("DataChanged");
    	// Only the grid mode is restored here. Otherwise the layout's default visibility from
    	// onCreate remains.
    	if(mode == 0){
    		getListView().setVisibility(View.GONE);
    		gridViewPptViewer.setAdapter(gridAdapter);
			gridViewPptViewer.setVisibility(View.VISIBLE);
			buttonPptViewerSort.setVisibility(View.VISIBLE);
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    	
    }
    /**
     * Resolves a path relative to the book's content root. For example, a table-of-contents path
     * "/x/OEBPS//toc.html" gives the base "/x/OEBPS//", and "img/a.png" then becomes the canonical
     * "/x/OEBPS/img/a.png". When the TOC path contains "ops", the "ops//" marker is used instead.
     * If the TOC lookup throws, the activity finishes and "" is returned, which callers then treat
     * as a file that doesn't exist.
     */
    private String getAbsolutePath(String path) {
		String fullPathName = null;
		EPUBManager epubManagerobj = client.getEPUBManager();
		
		try {
			fullPathName =  epubManagerobj.getFileSystemURLWithoutInitial(epubManagerobj.getTocItem());
		} catch (Exception e) {
			finish();
			return "";
		}

		String split;
		if (fullPathName.contains("ops")) {
			split = "ops//";
		} else {
			split = "OEBPS//";
		}

		int rootDir = fullPathName.indexOf(split);
		String basepath = fullPathName.substring(0,
				rootDir + split.length());
		String canonicalPath = null;
		File ftemp = new File(basepath + path);

		try {
			// Canonicalising collapses the doubled slash and any "." or ".." parts. If it throws,
			// null is returned.
			canonicalPath = ftemp.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return canonicalPath;
	}   
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		enableUndoItem();
	}    
	/**
	 * Showing and hiding always pair the overlay dialog with the progress layout. The export click
	 * calls this with true, and each of the receiver's three outcomes calls it with false.
	 */
	private void progress(boolean isVisible) {
		if (isVisible) {
			mOverlayDialog.show();
			mProgressLayout.setVisibility(View.VISIBLE);
		} else {
			mOverlayDialog.dismiss();
			mProgressLayout.setVisibility(View.GONE);
		}
	}    
	private void enableUndoItem() {
	}
}
