/*
 * Backs the right-hand shelf list of an IoffLineShelf screen: it reads all shelves through a
 * database Controller, puts the three special shelves first, and styles each row by display
 * density and screen size. The list is built in the constructor and rebuilt whole by
 * onShelfDelete. It is patched by updateShelfItemList, which both getItem and onShelfUpdate call,
 * so reading an item can change the list and request a redraw. Lookups and duplicate checks rely
 * on ShelfItem.equals, which compares shelf names only. Row 2 gets its own colour and size, never
 * shows the selection highlight, and carries a touch listener that sends touch statistics to the
 * activity.
 */
package com.zendanor.ioffline.main.adapters;

import android.content.res.Configuration;
import android.database.DataSetObservable;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.TouchScreen;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from shelflist through the overridden getCount, getItem, getPosition and getItemId,
 * not from the ArrayAdapter's own storage, which the constructor leaves empty.
 */
public class RightpaneAdapter extends ArrayAdapter<ShelfItem> implements OnShelfChangeListener
{   
	private static final String TAG = RightpaneAdapter.class.getSimpleName();
    public final DataSetObservable dataObservable = new DataSetObservable();
    /**
     * Replaced by a new list on every createShelfList call, so a reference taken earlier from
     * getShelfList or onShelfUpdate no longer follows the adapter after a delete.
     */
    public ArrayList<ShelfItem> shelflist;
    /**
     * Set through onSelectShelf and independent of selectedPositon, which alone drives the row
     * highlight; getItem also returns it when a position is out of range.
     */
    private ShelfItem selectedShelfItem;
    Typeface mCustom_font,mHighLight_font;
    int textViewResourceId ;
    /**
     * Row index drawn as selected; it starts at 0, so the first row is highlighted until
     * setSelectedPos is called.
     */
    int selectedPositon = 0;
    IoffLineShelf context;
    private Controller mController;
    private GoogleVersionPreferences mSharedPrefernces;
    private TouchScreen screen;
    private Display display;
    private Point size;
    private int width;
    private int height;
    private int orientation;
    /**
     * Loads the row typeface from assetNamePath and a second typeface from
     * assetNamePathToHighlighterColor, then builds the list at once, so the shelves query runs
     * during construction.
     */
    public RightpaneAdapter(IoffLineShelf context, int textViewResourceId, String assetNamePath,String assetNamePathToHighlighterColor) {
        super(context, textViewResourceId);
        this.context=context;
        this.textViewResourceId=textViewResourceId;
        mCustom_font =Typeface.createFromAsset(context.getAssets(),assetNamePath) ;
        mHighLight_font =Typeface.createFromAsset(context.getAssets(),assetNamePathToHighlighterColor) ;
        mController = DBControllerFactory.getDBController(2, this.context);
        mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(this.context);
        this.createShelfList(mController);
    }

    public ShelfItem getSelectedShelfItem(){
        return selectedShelfItem;
    }
    
    /**
     * Uses indexOf, and so the name-only ShelfItem.equals: an item with the same name but another
     * id still finds the row, and a name that is not listed gives -1.
     */
    @Override
    public int getPosition(ShelfItem shelfItem){
    	return shelflist.indexOf(shelfItem);
    }
    public void setSelectedShelfItem(ShelfItem shelfItem){
        this.selectedShelfItem = shelfItem;
    }

    /**
     * Makes two passes over one query result. The first keeps only the three special names, in
     * table order; the second appends every other shelf whose name is not yet listed, so shelves
     * that share a name collapse to the first one. Example: the table [Fiction, ALL BOOKS, Poetry,
     * NOW READING] yields [ALL BOOKS, NOW READING, Fiction, Poetry]. Book counts are queried for
     * each shelf in each pass, and a null table leaves an empty list.
     */
    private void createShelfList(Controller controller) {

        List<Shelf> allFromShelvesTable = mController.getAllFromShelvesTable();

        // priority shelves come first, followed by the remaining shelves
        shelflist  =  new ArrayList<ShelfItem>();
        if(allFromShelvesTable!=null){
            if(allFromShelvesTable!=null) {
                // check for high priority items.
                for (Shelf shelf:allFromShelvesTable) {
                    ShelfItem shelfItem = new ShelfItem();
                    shelfItem.setShelfName(shelf.getShelfName());
                    shelfItem.setShelfId(shelf.getShelfId());
                    shelfItem.setBooksCount(mController.getBookCountInShelf(shelf.getShelfId()) );
                    if(checkShelfNames(shelfItem)){
                        shelflist.add(shelfItem);
                    }
                }
                //check for not high priority items
                for (Shelf shelf:allFromShelvesTable) {
                    ShelfItem shelfItem = new ShelfItem();
                    shelfItem.setShelfName(shelf.getShelfName());
                    shelfItem.setShelfId(shelf.getShelfId());
                    shelfItem.setBooksCount(mController.getBookCountInShelf(shelf.getShelfId()) );
                    // This check also skips the special shelves from the first pass, because
                    // equality compares names.
                    if(!shelflist.contains(shelfItem)){
                        shelflist.add(shelfItem);
                    }
                }
            }

        }
    }
    /**
     * Exact, case-sensitive match against the three special names.
     */
    private boolean checkShelfNames(ShelfItem item){
        if(item.getShelfName().equals("ALL BOOKS")){
            return true;
        }else if(item.getShelfName().equals("+ ADD SHELF")){
            return true;
        }else if(item.getShelfName().equals("NOW READING")){
            return true;
        }
        return false;
    }
    /**
     * Reconciles the list with the table by comparing sizes only. If the table is larger, only its
     * last row counts as new: with 6 table rows and 5 listed, row 6 is added, and if that name is
     * already listed, all names and counts are refreshed instead. If the sizes are equal, names
     * and counts are refreshed, which picks up renamed shelves and changed counts. If the table is
     * smaller, nothing changes here, so onShelfDelete rebuilds the list instead. A redraw is
     * requested in every case.
     */
    private void updateShelfItemList() {
        List<Shelf> allFromShelvesTable = mController.getAllFromShelvesTable();
        //case if any shelf is added.
        if (allFromShelvesTable != null) {
            if (allFromShelvesTable.size() > shelflist.size()) {
                // add only the new shelf. which is last in the all shelves list; a name already
                // listed refreshes the names and counts instead
                if (!addShelfItemToShelfList(allFromShelvesTable.get(allFromShelvesTable.size() - 1)))
                    updateNameAndCountForShelfItem();
            } else if (allFromShelvesTable.size() >= shelflist.size()) {
                updateNameAndCountForShelfItem();
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Takes the count from the Shelf object itself, where createShelfList queries the controller.
     * Returns false and adds nothing when the name is already listed.
     */
    private boolean addShelfItemToShelfList(Shelf shelf) {
        ShelfItem shelfItem = new ShelfItem();
        shelfItem.setBooksCount(shelf.getBooksCount());
        shelfItem.setShelfName(shelf.getShelfName());
        shelfItem.setShelfId(shelf.getShelfId());
        // same name rule as createShelfList, so a name already listed is not added again
        if (!shelflist.contains(shelfItem)) {
            shelflist.add(shelfItem);
            return true;
        }
        return false;
    }

    /**
     * Runs two controller queries per listed item, keyed by id, and keeps ids and order. Each
     * listed id must still resolve to a shelf, because the returned shelf is dereferenced
     * directly.
     */
    private void updateNameAndCountForShelfItem() {
        for (ShelfItem item : shelflist) {
            item.setBooksCount(mController.getBookCountInShelf(item.getShelfId()).intValue());
            item.setShelfName(mController.getShelfByShelfId(item.getShelfId()).getShelfName());
        }
    }
    /**
     * Returns the current list size without refreshing, unlike getItem.
     */
    @Override
    public int getCount() {
    	 return shelflist.size();
    }
    /**
     * Every call refreshes from the database and notifies observers before indexing, so each read
     * costs queries and a redraw request. A position outside the refreshed list falls back to
     * selectedShelfItem, which is null until a shelf is selected.
     */
    @Override
    public ShelfItem getItem(int position) {
    	updateShelfItemList();
    	try {
            return shelflist.get(position);
        }
        catch(Exception e){
            return selectedShelfItem;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Reuses convertView and its RightpaneHolder when one is given. Every property that varies by
     * row (background, dot visibility, height, text colour and size, touch listener) is therefore
     * set again on each call, not only when the row is inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
    	View view = convertView;
 
        if (view == null) {
            RightpaneHolder holder = new RightpaneHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the inflater does not apply layout params from the
            // root of the textViewResourceId layout.
            view = inflater.inflate(textViewResourceId, null);
            holder.text = (TextView) view.findViewById(R.id.rightpane);
            holder.blueSpotImageToselect=(ImageView)view.findViewById(R.id.shelfname_image_blue);
            holder.text.setTypeface(mCustom_font);
            view.setTag(holder);

        }
 
        RightpaneHolder holder = (RightpaneHolder) view.getTag();
        ShelfItem shelf = shelflist.get(position);
        // Writes the label straight into the TextView; ShelfItem adds the book-count suffix.
        shelf.getDisplayName(holder.text);

        // Row 2 never shows the selected background or the blue dot, even when it is the selected
        // position.
        if (position == getSelectedPos() && position != 2) {
            view.setBackgroundResource(R.color.darkShelfColor);
            holder.blueSpotImageToselect.setVisibility(View.VISIBLE);


        }else{
            view.setBackgroundResource(R.color.transparentcolor);
            holder.blueSpotImageToselect.setVisibility(View.INVISIBLE);
        }
        setDensityForText(view, position, holder);
        if(position==2){
            // Each bind of row 2 attaches a fresh listener holding that row's view.
            view.setOnTouchListener(new MyTouchListener(view));
        }else{
            // recycled rows must not keep the add-shelf listener
            view.setOnTouchListener(null);
        }
        return view;

    }

    /**
     * Sets the minimum row height in pixels and the text size in scaled pixels (the default unit
     * of TextView.setTextSize). Both come from the density bucket and, within it, the screen size
     * class; row 2 always gets the blue-tinted colour and the larger size. Example: on a
     * DENSITY_HIGH device with a normal screen, row 0 gets 50 px and white 11sp text, and row 2
     * gets 90 px and 15sp. Densities without a case, such as DENSITY_TV or anything above
     * DENSITY_XXHIGH, fall to default.
     */
    public void setDensityForText(View v,int position,RightpaneHolder holder){
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are read again on every bind, not cached.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int nDensity = metrics.densityDpi;
        switch(nDensity){
            case DisplayMetrics.DENSITY_LOW:
            {
                if(position==2){
                    v.setMinimumHeight(55);
                    // Alpha 225 of 255, so the blue tint is slightly translucent.
                    holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                    holder.text.setTextSize(12f);
                }else{
                    v.setMinimumHeight(45);
                    holder.text.setTextColor(Color.WHITE);
                    holder.text.setTextSize(9f);
                }
            }
            break;

            case DisplayMetrics.DENSITY_MEDIUM:
            {

                // At this density only the xlarge size class differs; every other size takes the
                // else branch.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    if(position==2){
                        v.setMinimumHeight(85);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(26f);
                    }else{
                        v.setMinimumHeight(75);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(19f);
                    }
                }
                else
                {
                    if(position==2){
                        v.setMinimumHeight(80);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(20f);
                    }else{
                        v.setMinimumHeight(60);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(15f);
                    }
                }
            }
            break;
            case DisplayMetrics.DENSITY_HIGH:
            {

                // Here the normal size class is the special one; small, large and xlarge share the
                // else branch.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                {
                    if(position==2){
                        v.setMinimumHeight(90);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(15f);
                    }else{
                        v.setMinimumHeight(50);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(11f);
                    }
                }
                else
                {
                    if(position==2){
                        v.setMinimumHeight(90);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(15f);
                    }else{
                        v.setMinimumHeight(55);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(12f);
                    }
                }
            }
            break;
            case DisplayMetrics.DENSITY_XHIGH:
            {
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    if(position==2){
                        // Only this branch reads its sizes from integer resources, so changing
                        // those resources affects xhigh-density xlarge screens alone.
                        v.setMinimumHeight(context.getResources().getInteger(R.integer.MIN_ADDSHELF_HIEGHT));
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(context.getResources().getInteger(R.integer.MIN_ADDSHELF_TEXT_SIZE));
                    }else{
                        v.setMinimumHeight(context.getResources().getInteger(R.integer.DEFAULT_SHELF_HIEGHT));
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(context.getResources().getInteger(R.integer.DEFAULT_SHELF_TEXT_SIZE));
                    }
                }
                else
                {


                    if(position==2){
                        v.setMinimumHeight(100);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(18f);
                    }else{
                        v.setMinimumHeight(50);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(12f);
                    }
                }
            }
            break;
            case DisplayMetrics.DENSITY_XXHIGH:
            {

                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    if(position==2){
                        v.setMinimumHeight(120);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(25f);
                    }else{
                        v.setMinimumHeight(100);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(22f);
                    }
                }
                else
                {
                    if(position==2){
                        v.setMinimumHeight(80);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(20f);
                    }else{
                        v.setMinimumHeight(60);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(15f);
                    }
                }
            }
            break;
            default:

                // For densities without a case, large screens get the bigger sizes; all other
                // sizes, xlarge included, take the else branch.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                {
                    if(position==2){
                        v.setMinimumHeight(100);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(19f);
                    }else{
                        v.setMinimumHeight(75);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(15f);
                    }
                }
                else
                {
                    if(position==2){
                        v.setMinimumHeight(100);
                        holder.text.setTextColor(Color.argb(225, 115, 151, 220));
                        holder.text.setTextSize(18f);
                    }else{
                        v.setMinimumHeight(50);
                        holder.text.setTextColor(Color.WHITE);
                        holder.text.setTextSize(12f);
                    }
                }
        }
    }

	/**
	 * Redraws without reading the database again.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
 
    static class RightpaneHolder {
        TextView text;
        ImageView blueSpotImageToselect;
    }
    public void setSelectedPos(int position){
    	this.selectedPositon=position;
    }
    public int getSelectedPos(){
    	return selectedPositon;
    }

    /**
     * updateShelfItemList has already notified, so observers are notified twice. The caller gets
     * the adapter's own list object.
     */
    @Override
    public ArrayList<ShelfItem> onShelfUpdate() {
        updateShelfItemList();
        notifyDataSetChanged();
        return shelflist;
    }

    @Override
    public void onBookEditMode(ShelfItem shelfName) {
    }

    /**
     * Rebuilds from scratch because updateShelfItemList does nothing when the table shrinks; the
     * list object is replaced.
     */
    @Override
    public void onShelfDelete() {
        createShelfList(mController);
        notifyDataSetChanged();
    }

    @Override
    public void OnDisplayShelf(ShelfItem name) {
    }

    public ArrayList<ShelfItem> getShelfList() {
        return shelflist;
    }

    /**
     * Stores the item only. The highlighted row follows selectedPositon, which must be set
     * separately through setSelectedPos.
     */
    @Override
    public void onSelectShelf(ShelfItem shelfName) {
        setSelectedShelfItem(shelfName);
    }

    /**
     * Records a touch on row 2 as a TouchScreen statistic and hands it to the activity.
     */
    private class MyTouchListener implements View.OnTouchListener{
        private View view;

        MyTouchListener(View v){
            view=v;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // The coordinates are written to shared preferences as strings and read straight back
            // below, so the stored values hold the most recent touch.
            mSharedPrefernces.setTouchX("shelfAdd_X", event.getX()+"");
            mSharedPrefernces.setTouchY("shelfAdd_Y", event.getY()+"");
            screen=new TouchScreen();
            screen.setScreenName("Shelf");
            // Writes the adapter's screen, display, size and orientation fields; in the shown code
            // only this listener uses them.
            display = context.getWindowManager().getDefaultDisplay();
            size = new Point();
            display.getSize(size);
            int x = size.x ;
            int y = size.y ;

            screen.setScreenWidth(x+"");
            screen.setScreenHeight(y+"");
            screen.setGestureType("Touch");
            screen.setTouchX(mSharedPrefernces.getTouchX("shelfAdd_X"));
            screen.setTouchY(mSharedPrefernces.getTouchY("shelfAdd_Y"));
            orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screen.setDisplayOrientation("landscape");
            } else {
                screen.setDisplayOrientation("portrait");
            }
            context.createStatsAddNewShelf(screen);
            // Returning false leaves the event unconsumed, so the row's normal touch and click
            // handling still runs.
            return false;
        }
    }
}
