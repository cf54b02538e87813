package com.zendanor.ioffline.main.common;

import android.content.Context;
import android.os.Build;

import com.stericson.RootTools.RootTools;

import java.io.File;

/**
 * This Class will give information about superuser available or not.
 * If Root Access and root apk is available then check it has proper
 * permission to access root.
 */
public class CheckRootAccess {

	private static final String SUPER_USER_APK = "/system/app/Superuser.apk";
	private Context context;

	/**
	 * This method will return the information if root access is available
	 * on device
	 * @return true or false
	 */
	public static boolean isRootAccess() {
		return RootTools.isRootAvailable();
	}
	
	/**
	 * This will return the information if permission to access
	 * root is granted.
	 * 
	 * @return true or false
	 */
	public static boolean isRootAccessGiven() {
		// Returns whether the app has actually been granted root, which goes further than
		// isRootAccess, which only checks that root is available.
		return RootTools.isAccessGiven();
	}

	/**
	 * This will check whether SuperUser apk 
	 * is available or not
	 * @return true or false
	 */
	public static boolean isSuperUserAPKInstalled() {
		try {
			File rootUserFile = new File(SUPER_USER_APK);
			// Only this one fixed path is checked, so a superuser app installed anywhere else
			// gives false.
			if (rootUserFile.exists()) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Checks whether the build was signed with test keys.
	 *
	 * @return true or false
	 */
	public static boolean checkSuBuildTags() {
		String buildTags = Build.TAGS;
		// Build.TAGS may be null, which is treated as a build not signed with test keys.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		return false;
	}
}
