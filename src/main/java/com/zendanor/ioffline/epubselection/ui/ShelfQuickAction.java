/*
 * Builds the popup menus for sort options, shelves and categories, and turns taps on them into
 * selection updates for the hosting BaseActivity. Each list is filled into storage inherited from
 * QuickAction, with this object registered as every item's click listener. A click is routed by
 * the tapped row's view id and by isRetailScreenVisible, and it writes the chosen sort type, shelf
 * or category into QuickActionUtils. The listener then gets the choice together with the other
 * stored selections, so a sort change keeps the current shelf or category and the reverse.
 * onRestartActvity and onOrientationChange resend that shared state after the screen is rebuilt.
 */
package com.zendanor.ioffline.epubselection.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Category;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.main.activity.BaseActivity;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;

import java.util.ArrayList;
import java.util.List;

public class ShelfQuickAction  extends QuickAction implements View.OnClickListener
{
	private static final String TAG = ShelfQuickAction.class.getSimpleName();
	private ShelfQuickAction mQuickAction;
	private BaseActivity mShelfListener;
	/**
	 * Position of the last sort entry accepted by a click. The starting value of -1 lets the first
	 * click on any entry from 0 to 6 pass checkClickCondition.
	 */
	private int previousSelectedPosition = -1;

	public ShelfQuickAction(View anchor, int orientation, int width, int height, BaseActivity listener) {
		super(anchor, orientation, width, height);
		this.mShelfListener = listener;
	}

	private void createActionItem(String actionItemText, Drawable d)
	{
		ActionItem actionItem = new ActionItem();
		actionItem.setTitle(actionItemText);
		actionItem.setIcon(d);
	}
	
	public ArrayList<ActionItem> createShelfActionItems (List<Shelf> shelf)
	{
		// A null list yields only an ALL BOOKS item, which has no position.
		if(shelf == null)
		{
			createDefaultShelfActionItem();
			return shelfActionList;
		}
		
		int position = 0;
		for (Shelf context : shelf)
		{	
			ActionItem actionItem = new ActionItem();

			String shelfName = context.getShelfName();

			actionItem.setTitle(shelfName);
			actionItem.setPosition(position);
			actionItem.setOnClickListener(this);
			
			// The two reserved titles are skipped but still advance position, so positions keep
			// the input index. For example, with [NOW READING, Fiction], Fiction gets position 1.
			if(!actionItem.getTitle().equals("+ ADD SHELF") && !actionItem.getTitle().equals("NOW READING"))
			{
				addShelfActionItem(actionItem);
			}
			position++;
		}	    
	    return shelfActionList;
	}

	private void createDefaultShelfActionItem()
	{
		ActionItem actionItem = new ActionItem();

		actionItem.setTitle("ALL BOOKS");
		shelfActionList.add(actionItem);
		actionItem.setOnClickListener(this);
	}
	
	private void createDefaultCategoryActionItem()
	{
		ActionItem actionItem = new ActionItem();
		
        actionItem.setId(-1);
		actionItem.setTitle("All Categories");
		actionItem.setPosition(0);
		categoryActionList.add(actionItem);
		actionItem.setOnClickListener(this);
		
		// The fallback entry becomes the selected category until the user picks another.
		QuickActionUtils.setSelectedRetailActionItem(actionItem);
	}
	
	public void onOrientationChange()
	{
		mShelfListener.onOrientationChange(QuickActionUtils.getSelectedSortActionItem(), QuickActionUtils.getmSelectedSorttype(), QuickActionUtils.getSelectedShelf());
	}
	public ArrayList<ActionItem> createActionItems(String[] arrtitle)
	{
		int position = 0;
		for (String title : arrtitle) 
		{
			ActionItem actionItem = new ActionItem();

			actionItem.setTitle(title);
			actionItem.setIcon(mShelfListener.getResources().getDrawable(R.drawable.tick_mark_new));
			actionItem.setPosition(position);
			// An entry matching the stored sort item is marked selected and reported at once
			// through displayActionName, so the listener is sent the restored sort while the menu
			// is being built.
			if(QuickActionUtils.getSelectedSortActionItem() != null && 
					QuickActionUtils.getSelectedSortActionItem().equals(actionItem))
			{
				actionItem.setselected(true);
				displayActionName(actionItem);
			}
			actionItem.setOnClickListener(this);
			addActionItem(actionItem);
			position ++;
		}	    

	    return actionList;
	}

	public ArrayList<ActionItem> createCategoryActionItems(List<Category> categories)
	{
		// Both tests together reduce to an empty list, so the All Categories entry is added only
		// once, at position 0 with id -1.
		if(categoryActionList.size() != 1 && categoryActionList.size() <= 0)
			createDefaultCategoryActionItem();
		Log.e("addshelf", "Categories added default");

		// Real categories start at 1 because position 0 is taken by the All Categories entry.
		int position = 1;
		for (Category category : categories) 
		{
			Log.e("addshelf", "Categories adding to list name="+category.getCategoryName() );
					
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(category.getCategoryName());
			actionItem.setPosition(position);
			actionItem.setId(category.getCategoryId());
			actionItem.setOnClickListener(this);
			addCategoryActionItem(actionItem);
			position++;
		}
		Log.e("addshelf", "Categories list size ="+categoryActionList.size());
		return categoryActionList;
	}
	
	public void displayActionName(ActionItem actionItem)
	{
		// The sort code is derived from the item's position, then stored and passed on with the
		// current shelf.
		QuickActionUtils.setmSelectedSorttype(checkSortType(actionItem));
		mShelfListener.onSelectSort(actionItem, QuickActionUtils.getmSelectedSorttype(), QuickActionUtils.getSelectedShelf());
	}
	
	public void displayShelfActionName(ActionItem actionItem)
	{
		// The shelf is remembered by title, and onClickShelfActionList matches shelves by that
		// same title.
		QuickActionUtils.setSelectedShelf(actionItem.getTitle());
		mShelfListener.onSelectShelf(actionItem, QuickActionUtils.getmSelectedSorttype());
	}
	
	public void displayCatogoriesActionName(ActionItem actionItem, int sortOption)
	{
		QuickActionUtils.setCategoryId(actionItem.getId());
		QuickActionUtils.setSelectedRetailActionItem(actionItem);
		mShelfListener.onSelectCatagory(actionItem, sortOption);
	}
	
	// Maps the position of a sort menu entry to its sort type code
	private int checkSortType(ActionItem actionItem)
	{
		int sort = -1;

		// For example, position 2 gives 13, which is stored in mSelectedSortType and returned.
		// Positions outside 0 to 5 return -1 and leave the field unchanged.
		switch (actionItem.getPosition()) 
		{
		case 0:
			sort = mSelectedSortType = 5;
			break;
		case 1:
			sort = mSelectedSortType = 6;
			break;
		case 2:
			sort = mSelectedSortType = 13;
			break;
		case 3:
			sort = mSelectedSortType = 14;
			break;
		case 4:
			sort = mSelectedSortType = 11;
			break;
		case 5:
			sort = mSelectedSortType = 12;
			break;
		default:
			break;
		}
		return sort;
	}

	public void createQuickAction(View anchor, int orientation, int width,
			int height, IoffLineAddShelf listener) {
	}

	@Override
	public void onClick(View v) {
		
		// The category row id stands for shelf rows or category rows, depending on which screen
		// the popup is serving.
		switch(v.getId())
		{
		case R.id.quick_action_item_layout:
			onClickSortActionList(v);
			break;

		case R.id.quick_action_catogories_item:
			if(!isRetailScreenVisible)
				onClickShelfActionList(v);
			else
				onClickCategoriesActionList(v);
			break;			
		}

	}

	private void onClickSortActionList(View v)
	{
		if(isRetailScreenVisible)
			onClickSortToRetailScreen(v);
		
		else
			onClickSortToAddShelfScreen(v);
	}
	
	private void onClickSortToRetailScreen(View v)
	{
		TextView titleText	= (TextView) v.findViewById(R.id.title);

		for (ActionItem item : actionList) 
		{
			// Titles are compared trimmed and case-insensitively. Every non-matching entry is
			// cleared and has its tick hidden.
			if (titleText.getText().toString().toLowerCase().trim().equals(item.getTitle().toLowerCase().trim()))
			{
				if (checkClickCondition(item)) 
				{
					item.setselected(true);
					previousSelectedPosition = item.getPosition();
					int sort = checkSortType(item);
					QuickActionUtils.setmSelectedSorttype(sort);

					// The current category is sent again with the new sort, so the listener
					// receives both together.
					displayCatogoriesActionName(QuickActionUtils.getSelectedRetailActionItem(), sort);
					mImageViews.get(item.getPosition()).setVisibility(View.VISIBLE);
				}
			} else 
			{
				item.setselected(false);
				// Only positions up to 6 have a tick image looked up.
				if(item.getPosition() <= 6)
					mImageViews.get(item.getPosition()).setVisibility(View.INVISIBLE);
			}
		}

	}
	
	private void onClickSortToAddShelfScreen(View v)
	{
		TextView titleText	= (TextView) v.findViewById(R.id.title);

		for (ActionItem item : actionList) 
		{
			if (titleText.getText().toString().toLowerCase().trim().equals(item.getTitle().toLowerCase().trim()))
			{
				if (checkClickCondition(item)) 
				{
					item.setselected(true);
					previousSelectedPosition = item.getPosition();
					// On the add-shelf screen the item itself is stored as the selection before
					// the sort is pushed to the listener.
					QuickActionUtils.setmSelectedActionItem(item);
					displayActionName(item);
					mImageViews.get(item.getPosition()).setVisibility(View.VISIBLE);
				}
			} else 
			{
				item.setselected(false);
				if(item.getPosition() <= 6)
					mImageViews.get(item.getPosition()).setVisibility(View.INVISIBLE);
			}
		}

	}
	
	private void onClickShelfActionList(View v)
	{
		TextView textCatTile	= (TextView) v.findViewById(R.id.catogories_title);
		String catTileName = textCatTile.getText().toString();
		
		for (ActionItem item : shelfActionList) 
		{
			// Shelf titles must match exactly, including case. The first match wins and the loop
			// stops.
			if (catTileName.equals(item.getTitle()))
			{
				item.setselected(true);
				displayShelfActionName(item);
				break;
			}
		}
	}

	private void onClickCategoriesActionList(View v)
	{
		// The row must carry an Integer tag under the catogories_title key, since unboxing a
		// missing tag throws. A tag at or past the list end is ignored.
		int position	= (Integer) v.getTag(R.id.catogories_title);

		if(position < categoryActionList.size())
		displayCatogoriesActionName(categoryActionList.get(position), QuickActionUtils.getmSelectedSorttype());
	}

	private boolean checkClickCondition(ActionItem item)
	{
		// Returns true only for a position up to 6 that differs from the last accepted one, so
		// tapping the already-selected sort does nothing.
		if(item.getPosition() <= 6)
		{
			if(previousSelectedPosition != item.getPosition())
			{
				return true;

			} else
			{
				return false;
			}
		} else
		{
			return false;
		}

	}
	
	public void onRestartActvity()	
	{
		ActionItem selectedActionItem = QuickActionUtils.getSelectedSortActionItem();
		
		// The stored sort is pushed again so a restarted activity shows the same ordering and
		// shelf.
		if(mShelfListener != null && selectedActionItem != null)
			mShelfListener.onSelectSort(QuickActionUtils.getSelectedSortActionItem(), QuickActionUtils.getmSelectedSorttype(), QuickActionUtils.getSelectedShelf());

		if(selectedActionItem != null)
		{
			for (ImageView imageView : mImageViews) 
			{
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		// Every tick is hidden first, then one is shown only when exactly six images exist. For
		// example, a stored position of 3 makes image 3 visible.
		if(selectedActionItem != null && selectedActionItem.getPosition() <= 6 && mImageViews.size() == 6)
			mImageViews.get(selectedActionItem.getPosition()).setVisibility(View.VISIBLE);
	}

	public void closeAndOpenQuickAction(int configuration)
	{
		// An orientation of -1 means none has been recorded yet, so the first call never
		// dismisses. With a stored value of 1 and a configuration of 2, the showing popup is
		// closed, and 2 is then recorded in every case.
		boolean configurationChanged = (QuickActionUtils.getOrientation() != -1 && QuickActionUtils.getOrientation() != configuration);

		if(configurationChanged && window != null && window.isShowing())
			window.dismiss();
		QuickActionUtils.setOrientation(configuration);
		
	}

}
