/*
 * Reports whether the active network is connected, using ConnectivityManager; each call also
 * stores the given context in the public static mContext.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check for the download service; keeps the context of the last check for later use.
 */
public class NetworkUtil {

	public static Context mContext;

	public static boolean checkConnectionFromService(Context context) {
		mContext = context;
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// With no active network, as in airplane mode, the result is false.
		return (activeInfo != null && activeInfo.isConnected());
	}
}
