/*
 * Spinner that, when an item in its dialog is clicked, opens its popup again by simulating a click
 * on itself.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SettingSpinner extends Spinner {

	public SettingSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Posting defers the reopen until the current click handling has returned.
		post(new Runnable() {
			public void run() {
				dropDownPopUp();
			}
		});
	}

	public void dropDownPopUp() {
		performClick();
	}
}
