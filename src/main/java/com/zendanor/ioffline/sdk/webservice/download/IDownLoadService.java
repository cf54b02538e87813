/*
 * Declares two kinds of download enqueue calls, each overloaded to take either a BookItem or a
 * unique id string.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import com.zendanor.ioffline.db.model.BookItem;

public interface IDownLoadService {

	public void enqueueRetailUserDownload(BookItem bookItem);

	public void enqueueRetailUserDownload(String bookUniqueId);

	public void enqueueDropBoxDownload(BookItem bookItem);

	public void enqueueDropBoxDownload(String bookUniqueId);
}
