/*
 * Reloads the retail book list in the background in a mode chosen by the first execute argument,
 * then refreshes the add-shelf adapter or shows a toast. The category id, sort, keyword and shelf
 * name are fixed at construction and passed on to the RetailViewController's update methods.
 */
package com.zendanor.ioffline.main.viewcontroller;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.view.TransparentDialog;

public class RetailBooksLoadTask  extends AsyncTask<Integer, Integer, Boolean> {

    private int cataegory_id = -1 ;	
	private IoffLineAddShelf context;
	private RetailViewController mRetailViewController;
	private TransparentDialog mProgressBar;
	private Controller			mController;
    int sortBy; 
    String keywordString;
    private String shelfName;

	RetailBooksLoadTask(IoffLineAddShelf context,
			RetailViewController retailViewController, String shelfName,
			int cataegory_id, int sortId, String keywordString) {

		this.context = context;
		this.cataegory_id = cataegory_id;
		sortBy = sortId;
		this.keywordString = keywordString;
		this.mRetailViewController = retailViewController;
	    this.shelfName= shelfName;
		mController = DBControllerFactory.getDBController(2, context);

	}
	
	@Override
	protected void onPreExecute() {
		

		super.onPreExecute();
	}
	 @Override
	    protected Boolean doInBackground(Integer... arguments) {
		 // 3: by category, 4: by shelf, 5: by shelf name
		 switch (arguments[0]) {
         // Mode 0 and any unlisted value skip the reload, but onPostExecute still runs.
         case 0:
             break;
         case 3:
             mRetailViewController.updateChangeByCategory(cataegory_id, sortBy, keywordString);
             break;
         case 4:
             // The shelf-mode update always receives 0 as its first argument, whatever category
             // was given.
             mRetailViewController.updateChangeByshelf(0, sortBy, keywordString);
             break;
         case 5:
        	 mRetailViewController.updateNotifyChangeByShelf( shelfName, sortBy) ;
             break;
         default:
             break;

     }
	      
		
		// The result is always null, and onPostExecute does not read it.
		return null;
	}
	 protected void onPostExecute(Boolean result) {
		 
		 super.onPostExecute(result);
		 // Runs on the UI thread after the update: a non-zero mTotalBookCount refreshes the
		 // adapter, while zero only shows a toast.
		 if(mRetailViewController.mTotalBookCount != 0) {
		 mRetailViewController.getAddShelfAdapter().notifyDataSetChanged();
		 }
		else {
			Toast.makeText(context, "No books available.", Toast.LENGTH_LONG).show();
			}
		 
		 
		 
	 }

}
