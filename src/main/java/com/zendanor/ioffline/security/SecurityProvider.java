/*
 * Maps a module id to a new Security implementation on every call: MASTER_KEY gives SecureUUID,
 * CHECK_ROOT_STATUS gives RootAccess, and any other id gives null, so callers must pass one of
 * these constants.
 */
package com.zendanor.ioffline.security;

import android.content.Context;

/**
 * To get implementation class object which one is implemented Security
 * interface
 * 
 **/

public class SecurityProvider {

	public static final int MASTER_KEY = 0;
	public static final int CHECK_ROOT_STATUS = 1;

	/**
	 * Get implementation class object which one is implemented Security
	 * 
	 **/

	public static Security getSecurityModule(Context context,
			int moduleId) {
		switch (moduleId) {
		    case MASTER_KEY:
			    return new SecureUUID(context);
		    case CHECK_ROOT_STATUS:
			    return new RootAccess(context);
		    default:
			    break;
		}

		return null;
	}

}
