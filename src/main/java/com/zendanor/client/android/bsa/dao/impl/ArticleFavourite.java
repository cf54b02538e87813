/*
 * Package-private table and column names for an articlefavourite table, which tracks a parent id
 * with a local status, a server status, and created and updated timestamps.
 */
package com.zendanor.client.android.bsa.dao.impl;

class ArticleFavourite {
	public static final String TABLE_NAME = "articlefavourite";
	public static final String ID = "_id";
	public static final String STATUS = "status";
	public static final String PARENT_ID = "_parent_id";
	public static final String SERVER_STATUS = "serverStatus";
	public static final String CREATEDDATE = "createdDate";
	public static final String LASTUPDATED = "lastUpdated";
}
