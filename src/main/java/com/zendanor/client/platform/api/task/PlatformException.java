/*
 * Checked exception that wraps the cause of a failed GetRequest.execute; the cause may be null.
 */
package com.zendanor.client.platform.api.task;

public class PlatformException extends Exception {

	public PlatformException(Throwable exception) {
		super(exception);
	}
}
