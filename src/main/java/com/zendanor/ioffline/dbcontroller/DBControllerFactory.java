/*
 * Maps a numeric type to a singleton controller.
 */
package com.zendanor.ioffline.dbcontroller;

import android.content.Context;

/**
 * Hands out the database controller for a reader type: 0 the EPUB reader, 1 the PDF reader,
 * 2 the bookstore (shelf, accounts and sync).
 */
public class DBControllerFactory {

	public static Controller getDBController(int type, Context context) {
		switch (type) {
		// Each case calls that controller's static getter with the context.
		case 0:
			return EpubController.getEpubController(context);
		case 1:
			return PDFController.getPDFController(context);
		case 2:
			return BSAController.getBSAController(context);
		// Any other type gives null, so callers must handle a missing controller.
		default:
			return null;
		}
	}
}
