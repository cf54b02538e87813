/*
 * Decides whether a runtime permission request was fully granted, using the result codes returned
 * for it.
 */
package com.zendanor.ioffline.main.activity;

import android.content.pm.PackageManager;

/**
 * Checks the results of a runtime permission request.
 */
public class PermissionUtil {

	/**
	 * True only when at least one result came back and every result is PERMISSION_GRANTED.
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		// An empty array counts as refused rather than as granted by default.
		if (grantResults.length < 1) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
