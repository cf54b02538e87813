/*
 * Integer sync-type codes for SyncManager.addSyncTasks, which acts only on 0 (expiry query) and 1
 * (all enabled publishers). Other values queue nothing.
 */
package com.zendanor.ioffline.commons.autosync;

public class BasedOn {

	public static final int BASED_ON_EXPIRY_FAST_SYNC = 0;
	public static final int BASED_ON_LOGGED_IN_FAST_SYNC =1;
	public static final int BASED_ON_EXPIRY_FULL_SYNC = 2;
	public static final int BASED_ON_LOGGED_IN_FULL_SYNC =3;
}
