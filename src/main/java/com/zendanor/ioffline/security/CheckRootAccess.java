/*
 * Static root-detection helpers: each check reads one signal (RootTools root availability or
 * granted access, a Superuser APK file at a fixed system path, test-keys in the build tags, an eng
 * build type, the google_sdk emulator model) and returns it as a boolean. killProcess and
 * startRootShellCommand act through RootTools with root. The methods share no state and can be
 * called in any order, and RootAccess delegates process killing here.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.os.Build;

import com.zendanor.ioffline.commons.log.Logger;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class CheckRootAccess {

	private static final String SUPER_USER_APK = "/system/app/Superuser.apk";
	private Context context;

	/**
	 * isRootAccess
	 * 
	 * @return boolean
	 */

	static boolean isRootAccess() {
		boolean isRoot = RootTools.isRootAvailable();
		return isRoot;
	}

	/**
	 * To check whether root access given
	 * 
	 * @return boolean
	 */

	public static boolean isRootAccessGiven() {
		boolean isRootAccess = RootTools.isAccessGiven();
		return isRootAccess;
	}

	/**
	 * To check whether Super user APK installed
	 * 
	 * @return boolean
	 */

	static boolean isSuperUserAPKInstalled() {
		try {
			// Any Throwable raised while checking the file, such as a SecurityException from
			// exists(), is swallowed and the method falls through to false.
			File superUserFile = new File(SUPER_USER_APK);
			if (superUserFile.exists()) {
				return true;
			}
		} catch (Throwable e) {
			// Some exception related to SuperUser.apk file
		}
		return false;
	}

	/**
	 * To check whether Super User build tag
	 * 
	 * @return boolean
	 */

	static boolean checkSuBuildTags() {
		String buildTags = android.os.Build.TAGS;
		// A null TAGS value counts as not rooted; otherwise any tag string containing test-keys,
		// e.g. "release-keys,test-keys", gives true.
		return buildTags != null && buildTags.contains("test-keys");
	}

	/**
	 * To check whether the build type is eng build
	 * */

	static boolean isBuildTypeEng() {

		String type = Build.TYPE;

		Logger.debug(CheckRootAccess.class, "build type is " + type);
		if (Build.TYPE.equals("eng")) {
			return true;
		}
		return false;
	}

	/**
	 * To check whether the build running from Emulator
	 * */

	static boolean isRunningOnEmulator() {
		String model = Build.MODEL;

		Logger.debug(CheckRootAccess.class, "model type is " + model);

		String tags = Build.TAGS;

		Logger.debug(CheckRootAccess.class, "tag type is " + tags);

		// Only the model decides the result; the tags read above are logged but not tested.
		if (Build.MODEL.equals("google_sdk")) {
			return true;
		}

		return false;
	}

	/**
	 * Kills the process with the given name using root permission
	 * 
	 * @param processName
	 * */

	static boolean killProcess(String processName) {

		boolean killProcess = RootTools.killProcess(processName);
		return killProcess;

	}

	static Shell startRootShellCommand() {

		Shell rootShell = null;

		// IO failure, timeout and denied root are each printed and swallowed, so callers get null
		// instead of an exception and must check for it.
		try {
			rootShell = Shell.startRootShell();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (RootDeniedException e) {
			e.printStackTrace();
		}

		return rootShell;
	}

}
