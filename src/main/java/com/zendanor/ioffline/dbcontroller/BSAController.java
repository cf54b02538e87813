package com.zendanor.ioffline.dbcontroller;

import android.content.Context;

/**
 * The Class BSAController.
 */
public class BSAController extends AbstractDBController {

	private static BSAController mBsaDBController;

	private BSAController(Context context) {
		super(context);
	}

	// Use singleton to get the instance.
	/**
	 * *This is a singleton to create only one instance of BSAController
	 * 
	 * @param context
	 * @return the BSAController instance
	 */
	final static Controller getBSAController(Context context) {
		if (mBsaDBController == null) {
			mBsaDBController = new BSAController(context);
		}
		return mBsaDBController;
	}

}
