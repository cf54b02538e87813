/*
 * Base for reader dialogs that combine seek-bar, show and cancel handling with page-count
 * callbacks; subclasses supply the seek-bar and background behaviour.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

public abstract class PageDialog extends Dialog implements
		SeekBar.OnSeekBarChangeListener, DialogInterface.OnShowListener, DialogInterface.OnCancelListener,
		PageCountUpdateListener {

	/**
	 * Set through PageCountHandler.registerListener and null until then.
	 */
	public PageCountHandler mPageCountHadler;
	public PageDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setPageCountHandler(PageCountHandler handler){
		mPageCountHadler  = handler;
	}

	public abstract void initSeekBar();

	public abstract void updateSeekBar();

	public abstract void updateBackground(int color);

}
