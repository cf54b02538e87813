/*
 * Shared database constants: the schema version, the database file name, and fixed names and ids
 * for two built-in accounts.
 */
package com.zendanor.ioffline.db.utilities;

public class DBUtilities {

	/**
	 * Raising this number is what signals a schema change to the database helper.
	 */
	public static final int PROVIDER_DB_VERSION = 11;
	public static final String SQLLITEHELPER_DATABASE_NAME = "ipcreader.db";
	
	public static final String INSTITUTIONAL_ACCOUNT_NAME = "Institutional User";
	public static final String INSTITUTIONAL_ACCOUNT_ID = "0";
	public static final String DROPBOX_ACCOUNT_NAME = "DropBox";
	public static final String DROPBOX_ACCOUNT_ID = "-37";
}
