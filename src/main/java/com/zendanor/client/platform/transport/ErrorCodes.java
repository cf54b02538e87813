/*
 * Holds a single int error-code constant for the transport package.
 */
package com.zendanor.client.platform.transport;

public interface ErrorCodes {
	public static final int INVALID_PARAMETER = 4001;
}
