/*
 * Progress callback taking a stage code (1 or 2, as named below), a progress value and a
 * CatalogItem.
 */
package com.zendanor.client.android.bookstore.listener;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;

public interface FileDownloadListner
{
	public static final int RETRIEVING_URL = 0x01;   
	public static final int DOWNLOADING_FILE = 0x02;
	
	public void update( int which, int progress, CatalogItem catalogItem );	
}
