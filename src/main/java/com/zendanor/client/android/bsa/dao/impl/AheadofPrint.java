/*
 * Column and table names for an aheadofprint table, whose rows are keyed by _id and carry a
 * product parent id and a product type.
 */
package com.zendanor.client.android.bsa.dao.impl;

class AheadofPrint {
	public static final String TABLE_NAME = "aheadofprint";
	public static final String _ID = "_id";
	public static final String _PRODUCT_PARENT_ID = "productParentId";
	public static final String _PRODUCT_TYPE = "productType";
	
}
