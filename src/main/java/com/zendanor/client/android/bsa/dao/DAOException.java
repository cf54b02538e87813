/*
 * Checked exception for the data-access layer; each of its four constructors passes the message
 * and/or cause unchanged to Exception.
 */
package com.zendanor.client.android.bsa.dao;

public class DAOException extends Exception {

	private static final long serialVersionUID = -4347078511265084910L;

	public DAOException() {
		super();
	}

	public DAOException(String detailMessage) {
		super(detailMessage);
	}

	public DAOException(Throwable throwable) {
		super(throwable);
	}

	public DAOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
