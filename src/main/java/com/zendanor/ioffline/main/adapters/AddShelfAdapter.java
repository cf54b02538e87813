/*
 * Adapts a ViewController to Android's BaseAdapter so that a list or grid can show it, taking
 * count, items, ids and row views straight from the controller. Shelf, sort and category changes
 * go to the controller first. The adapter then refreshes its own observers, except when the
 * controller is a retail one, which is left to refresh itself. The DataSet callbacks have empty
 * bodies here.
 */
package com.zendanor.ioffline.main.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.ioffline.epubselection.ui.QuickActionUtils;
import com.zendanor.ioffline.main.viewcontroller.RetailViewController;
import com.zendanor.ioffline.main.viewcontroller.ViewController;

public class AddShelfAdapter extends BaseAdapter implements DataSet {

    /**
     * Controller that owns the data and builds each row; every adapter query is passed to it.
     */
    private ViewController mAddShelfViewController;

    public String shelftype = "";

    public AddShelfAdapter(ViewController addShelfViewController) {
        this.mAddShelfViewController = addShelfViewController;
    }

    /**
     * Initializes the controller first. For non-retail controllers it then reapplies the saved
     * sort choice, if one is selected, before telling observers that the data changed.
     */
    public void init() {
        mAddShelfViewController.init();

        if (mAddShelfViewController instanceof RetailViewController
                || mAddShelfViewController instanceof RetailListViewAdapter) {

        } else {
            if (QuickActionUtils.getSelectedSortActionItem() != null) {
                notifyChangeByShelf(
                        mAddShelfViewController.getSelectedShelf(),
                        QuickActionUtils.getmSelectedSorttype());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void filterByCategory(int selected, String categoryName) {
    }

    @Override
    public void sortByOrder(int selected, String currentShelfType) {
    }

    public void notifyChangeByShelf(int shelf, int sortType, String currentShelfType) {
        mAddShelfViewController.notifyChangeByShelf(shelf, sortType, currentShelfType);
        if (mAddShelfViewController instanceof RetailViewController
                || mAddShelfViewController instanceof RetailListViewAdapter) {

        } else
            notifyDataSetChanged();
    }

    /**
     * Logs the selected value, passes it to the controller along with the shelf type, and
     * refreshes observers unless the controller is a retail one.
     */
    public void notifyChangeByShelf(String selectedCount, int shelfType) {
        Log.d("AddShelfViewController", selectedCount + "is the shelf");
        mAddShelfViewController.notifyChangeByShelf(selectedCount, shelfType);
        if (mAddShelfViewController instanceof RetailViewController
                || mAddShelfViewController instanceof RetailListViewAdapter) {

        } else {
            notifyDataSetChanged();

        }

    }

    public void notifyChangeByCategory(Integer category, int shelf,
            String displayName) {
        mAddShelfViewController.notifyChangeByCategory(category, shelf, displayName);

        if (mAddShelfViewController instanceof RetailViewController
                || mAddShelfViewController instanceof RetailListViewAdapter) {

        } else
            notifyDataSetChanged();

    }

    @Override
    public void update(int shelf, int subListCount, int listCountMap) {
    }

    /**
     * Returns false for every position, so the list treats no row as clickable or selectable; taps
     * are handled by listeners on the row's child views instead, as DropBoxAdapter does.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return mAddShelfViewController.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAddShelfViewController.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAddShelfViewController.getItemId(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView) {

        return mAddShelfViewController.getView(position, view, parentView);
    }
}
