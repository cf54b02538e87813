/*
 * Holds the presentations table name, its content URI and its column keys as constants.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class Presentations {

	public static final String _TABLE_NAME = "presentations";

	/**
	 * Built from _TABLE_NAME, so the URI path and the table name stay the same string.
	 */
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.ioffline.db/" + _TABLE_NAME);

	public static final String _ID = "_id";
	public static final String _PRESENTATION_NAME = "presentationName";
	/**
	 * The column key is "state", not a name with the presentation prefix like its neighbours.
	 */
	public static final String _PRESENTATION_STATE = "state";
	public static final String _PRESENTATION_ID = "presentationId";
	public static final String _PRESENTATION_SERVERID = "serverId";
	public static final String _PRESENTATION_NOOFIMAGES = "noOfImages";
	public static final String _PRESENTATION_DATECREATED = "dateCreated";
	public static final String _PRESENTATION_LASTUPDATED = "lastUpdated";
	public static final String _PRESENTATION_DELETED = "deleted";

}
