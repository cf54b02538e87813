/*
 * Gathers static checks for whether the device is rooted or is a test, engineering or emulator
 * build, and wraps RootTools calls for killing a process and opening a root shell. The methods
 * share no state and can be called in any order. Most are package-private, so RootAccess in this
 * package reaches killProcess through them.
 */
package com.zendanor.iofflineCommons.security;

import android.content.Context;

import com.zendanor.ioffline.commons.log.Logger;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class CheckRootAccess {

	private Context context;
	/**
	 * The presence of this fixed path is taken as the sign that a superuser app is installed; no
	 * package lookup is done.
	 */
	private final static String SUPER_USER_APK = "/system/app/Superuser.apk";

	static boolean isRootAccess() {
		return RootTools.isRootAvailable();
	}

	public static boolean isRootAccessGiven() {
		return RootTools.isAccessGiven();
	}

	static boolean isSuperUserAPKInstalled() {
		// Any Throwable from the file check, such as a SecurityException, is swallowed and the
		// method answers false.
		try {
			File f = new File(SUPER_USER_APK);
			boolean fileExists = f.exists();
			if (fileExists) {
				return true;
			}
		} catch (Throwable t) {
		}
		return false;
	}

	static boolean checkSuBuildTags() {
		String buildTags = android.os.Build.TAGS;
		// Build.TAGS can be null, so it is checked before the substring test; a build tagged
		// release-keys gives false.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		} else {
			return false;
		}
	}

	static boolean isBuildTypeEng() {

		Logger.debug(CheckRootAccess.class,
				"build type is " + android.os.Build.TYPE);
		return android.os.Build.TYPE.equals("eng");

	}

	static boolean isRunningOnEmulator() {
		Logger.debug(CheckRootAccess.class,
				"model type is " + android.os.Build.MODEL);
		Logger.debug(CheckRootAccess.class,
				"tag type is " + android.os.Build.TAGS);
		return android.os.Build.MODEL.equals("google_sdk");

	}

	static boolean killProcess(String processName) {
		return RootTools.killProcess(processName);
	}

	/**
	 * Returns null when the root shell cannot start, whether from an I/O failure, a timeout or a
	 * denial, so callers must check for null before use.
	 */
	static Shell startRootShellCommand() {
		Shell rootShell = null;
		// ===Run Shell Commands=== //
		try {
			rootShell = Shell.startRootShell(); // Start a root shell (i.e.
												// SU).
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
