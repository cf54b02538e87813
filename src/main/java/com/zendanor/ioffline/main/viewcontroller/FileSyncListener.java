/*
 * Callbacks for a file sync's start, per-file progress and end.
 */
package com.zendanor.ioffline.main.viewcontroller;

public interface FileSyncListener {
	public void onStartSync();
	public void onFileSyncComplete(int progress);
	public void onFinishSync();

}
