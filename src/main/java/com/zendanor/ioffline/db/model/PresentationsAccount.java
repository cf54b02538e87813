/*
 * Names the table linking presentations to users and accounts, its columns, and integer codes for
 * the kinds of presentation requests.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class PresentationsAccount {

	public static final String TABLE_NAME = "presentationAccount";

	public final static Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.ioffline.db/" + TABLE_NAME);

	public static final String ID = "_id";
	public static final String PRESENTATION_ID = "presentationId";
	public static final String USER_ID = "userId";
	public static final String ACCOUNT_ID = "accountId";

	/**
	 * The four request codes run from 1 to 4 and are distinct, so callers can switch on them.
	 */
	public static final int REQTYPE_INSERT_PRESENTATION = 1;
	public static final int REQTYPE_UPDATE_PRESENTATION = 2;
	public static final int REQTYPE_DELETE_PRESENTATION = 3;
	public static final int REQTYPE_DELETE_ALL_PRESENTATIONS = 4;

}
