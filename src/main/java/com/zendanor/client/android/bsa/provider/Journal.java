/*
 * Holds only string constants: five names, with no table name or URI of their own.
 */
package com.zendanor.client.android.bsa.provider;

public class Journal {

	public static final String ID = "_id";
	public static final String PRODUCT_TYPE = "productType";
	public static final String PRODUCT_PARENT_ID = "productParentId";
	public static final String BOOK_TO_JOURNAL = "BookToJournal";
	public static final String BOOKSHELF_TO_JOURNAL = "BookshelfToJournal";
	
}
