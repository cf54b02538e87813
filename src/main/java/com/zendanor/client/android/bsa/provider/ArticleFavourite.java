/*
 * Holds the table name and column names for article favourite rows; unlike the tables that have a
 * CONTENT_URI, it declares no provider URI.
 */
package com.zendanor.client.android.bsa.provider;

public class ArticleFavourite {

	public static final String TABLE_NAME ="articlefavourite"; 
	public static final String ID = "_id";
	public static final String PARENT_ID = "_parent_id";
	public static final String STATUS = "status";
	public static final String SERVER_STATUS = "serverStatus";
	public static final String CREATEDDATE = "createdDate";
	public static final String LASTUPDATED = "lastUpdated";

}
