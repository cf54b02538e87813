package com.zendanor.ioffline.dbcontroller;

import android.content.Context;

/***
 * This is a singleton database controller for the PDF reader.
 */

public class PDFController extends AbstractDBController {

	private static PDFController mPdfReaderDBController;

	private PDFController(Context context) {
		super(context);
	}

	// Use singleton to get the instance.
	/**
	 * This is a singleton to create only one instance of PDFController
	 * 
	 * @param context
	 * @return the PDFController instance
	 */
	final static Controller getPDFController(Context context) {
		if (mPdfReaderDBController == null) {
			mPdfReaderDBController = new PDFController(context);
		}
		return mPdfReaderDBController;
	}

}
