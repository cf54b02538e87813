/*
 * Maps an integer module id to a new Security implementation; every call builds a fresh instance,
 * and an unknown id gives null.
 */
package com.zendanor.iofflineCommons.security;

import android.content.Context;

/**
 * This provides the implementation reference of security used in the
 * application.
 * 
 */
public class SecurityProvider {

	public final static int MASTER_KEY = 0;
	public final static int CHECK_ROOT_STATUS = 1;

	/**
	 * 
	 * @param context
	 * @param moduleId
	 * @return the matching module, or null for an unknown id
	 */
	public static Security getSecurityModule(Context context, int moduleId) {
		Security mSecurity = null;
		switch (moduleId) {
			// The labels use the literal values of MASTER_KEY and CHECK_ROOT_STATUS, so these
			// labels and those constants must change together.
			case 0:
				mSecurity = new SecureUUID(context);
				break;
			case 1:
				mSecurity = new RootAccess(context);
				break;
			default:
				mSecurity = null;
				break;
		}
		return mSecurity;

	}
}
