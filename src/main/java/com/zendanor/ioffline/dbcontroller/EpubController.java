package com.zendanor.ioffline.dbcontroller;

import android.content.Context;

/**
 * The Class EpubController.
 */
public class EpubController extends AbstractDBController {

	private static EpubController mEpubDBController;

	private EpubController(Context context) {
		super(context);
	}

	// Use singleton to get the instance.
	/**
	 * *This is a singleton to create only one instance of EpubController
	 * 
	 * @param context
	 * @return the EpubController instance
	 */
	final static Controller getEpubController(Context context) {
		if (mEpubDBController == null) {
			mEpubDBController = new EpubController(context);
		}
		return mEpubDBController;
	}

}
