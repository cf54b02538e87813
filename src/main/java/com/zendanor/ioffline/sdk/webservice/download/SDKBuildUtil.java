/*
 * Compares the running API level with Jelly Bean (16) and KitKat (19), so callers can branch
 * before using newer platform calls.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.os.Build;

/**
 * Tells whether the device runs at least a given Android version.
 */
public class SDKBuildUtil {

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
