/*
 * Shows one library message in a full-screen dialog with a transparent background and OK and
 * Cancel buttons. It has the shared Library build the text for the given type and tags the OK
 * button with that type and the book id. Click handling is left to the shelf activity's adapter.
 * Closing the dialog by cancel or dismiss resets the shared Library message to none.
 */
package com.zendanor.ioffline.library.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.main.activity.IoffLineShelf;

public class LibraryDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
	Button okButton,cancelButton;
	TextView messageLibrary;
	int messageType;
	private View mView;
	Library mLibrary;
	private IoffLineShelf context;
	private Controller mController;
	private String bookId;
	public LibraryDialog(IoffLineShelf c,String bookId,int messageType ) {
		super(c, R.style.store_full_screen_dialog_library);
		context=c;
		setContentView(R.layout.library_message_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.bookId=bookId;
		this.messageType=messageType;
		mLibrary=LibraryFactory.getLibrary(c);
		// Runs after setContentView so findViewById can find the views. The Library's user and
		// book name must already be set, because the message text is formatted here.
		setUpViews(messageType,bookId);
		setUpClickListeners();
		setOnDismissListener(this);
		setOnCancelListener(this);
		Logger.debug(this.getClass(), "RetailLoginWindow:: Constructor: ");
	}
	
	
	
	public void setUpViews(int type,String bookId){
		mLibrary.setLibraryMessage(type);
		messageLibrary = (TextView)findViewById(R.id.library_message);
		messageLibrary.setText(mLibrary.getMessage());
		okButton = (Button)findViewById(R.id.Ok_library_message);
		cancelButton = (Button)findViewById(R.id.cancel_libray_message);
		// Both tags sit on one button, keyed by two different resource ids. Android requires keyed
		// tags to use resource ids, so these keys only keep the type and the book id apart.
		okButton.setTag(R.id.library_message, type);
		okButton.setTag(R.id.Ok_library_message,bookId);
	}
	private void setUpClickListeners() {
		// The message text is clickable too, and all three views share one adapter listener, which
		// receives each of them.
		messageLibrary.setOnClickListener(context.mIofflineAdapter);
		okButton.setOnClickListener(context.mIofflineAdapter);
		cancelButton.setOnClickListener(context.mIofflineAdapter);
	}
	/**
	 * Clearing on both cancel and dismiss means a later getMessage does not return this dialog's
	 * text. On cancel both callbacks may run, and clearing twice has the same effect.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug(this.getClass(), "OnDismiss dialog");
		mLibrary.setLibraryMessage(LibraryListener.DEFAULT_MESSAGE);
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.debug(this.getClass(), "OnDismiss dialog");
		mLibrary.setLibraryMessage(LibraryListener.DEFAULT_MESSAGE);
	}
}
