/*
 * Lists the four states a download can report; no data is attached to them.
 */
package com.zendanor.ioffline.sdk.webservice.download;

public enum DownloadStatus {

	ERROR, UPDATE, FINISH, START
}
