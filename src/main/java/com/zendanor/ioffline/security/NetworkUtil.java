/*
 * Asks ConnectivityManager for the default network and reports whether it is connected.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is connected to a network.
 */
public class NetworkUtil {

	public static boolean checkConnectionFromService(Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and a network that
		// is still connecting is not yet connected, so both cases give false.
		return (activeInfo != null && activeInfo.isConnected());
	}
}
