/*
 * Drives the text-selection action mode on the reader's web view. Creating the mode inflates the
 * web view action menu and marks the mode active through its tag. A click opens the note display,
 * or applies a highlight and shows the color menu. Destroying the mode marks it inactive and
 * adjusts web view focus. finishActionMode reads that tag, so it ends only a mode still marked
 * active.
 */
package com.zendanor.ioffline.commons.view.web;

import android.os.Build;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.HighlightAndNotesUIHelper;
import com.zendanor.ioffline.sdk.webservice.download.SDKBuildUtil;

/**
 *
 * Class that performs the web view action mode operations
 *
 */
public class WebViewActionMode  implements ActionMode.Callback{
	
	private static final String TAG = WebViewActionMode.class.getSimpleName();

	private EPUBReader reader;
	HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	private ActionMode mWebviewActionMode;
	
	/**
	 * Mirrors the tag set on the mode: true from creation until the mode is destroyed.
	 */
	public boolean isEnable=false;

	public WebViewActionMode(EPUBReader reader) {
		this.reader = reader;
		Display display = reader.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  
		int height = display.getHeight(); 
		// Read once here, so this field keeps the helper the reader held at construction.
		mHighlightAndNotesHelper= reader.mHighlightAndNotesHelper; 
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
		
		// Below API 23 the web view loses focus when the mode ends; from 23 on it is only made
		// focusable.
		if(!hasMarshmellow()){
			System.out.println("inside ---  !hasmarsh() ");
			reader.mWebViewFragment.mWebview.clearFocus();
		}else{
			System.out.println("inside ---  else !hasmarsh() ");
			reader.mWebViewFragment.mWebview.setFocusable(true);
		}
		isEnable=false;
		mode.setTag(isEnable);
	
	}

	@Override
	public boolean onCreateActionMode(ActionMode p_mode, Menu p_menu) {
		isEnable=true;
		p_mode.setTag(isEnable);
		p_mode.setTitle("");
		// Kept so finishActionMode can end this mode from outside the callback.
		mWebviewActionMode = p_mode;
		MenuInflater menuInflater = reader.getMenuInflater();
		menuInflater.inflate(R.menu.webview_action_menu, p_menu);
		
	    
	
		return true;
	}


	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		 try{
	          
		         int i = item.getItemId();
		          if (i == R.id.action2) {
		        	  mHighlightAndNotesHelper.noteDisplay(null);

		          }else if (i == R.id.color_icon){
					 reader.mWebViewFragment.mWebview.makeHilight();
					 mHighlightAndNotesHelper.colorPopupMenu(null);

		          }
		       
		          // Before KitKat the mode is finished after every click; from KitKat on it stays
		          // open.
		          if (SDKBuildUtil.hasKitkat() == false) {
		              mode.finish();
		          }
		 }catch(Exception e){
		        	 e.printStackTrace();
		         }
		        
            
		boolean returnValue = false;
		return returnValue;
	}
	
	public void finishActionMode(){
		try{
			 // A null tag would fail the unboxing cast; the empty catch swallows that and any
			 // other error.
			 if(mWebviewActionMode != null && (boolean) mWebviewActionMode.getTag()){
				 mWebviewActionMode.finish();
			 }
		}catch(Exception e){
		}
	}
	public static boolean hasMarshmellow() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}
	
	
}
