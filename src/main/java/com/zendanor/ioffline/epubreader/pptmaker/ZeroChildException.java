package com.zendanor.ioffline.epubreader.pptmaker;

/**
 * Custom checked exception.
 **/
public class ZeroChildException extends Exception {

	/**
	 * Exception id for serialization.
	 **/
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception carrying an optional message; no-argument form leaves the message null.
	 */
	public ZeroChildException() {
	}

	/**
	 * Exceptions message.
	 * 
	 * @param message
	 */
	public ZeroChildException(String message) {
		super(message);
	}
}
