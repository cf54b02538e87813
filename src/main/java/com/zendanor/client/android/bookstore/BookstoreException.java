package com.zendanor.client.android.bookstore;

/**
 * This class is used to hold the exception details for the bookstore functionality.It essentially extends the 
 * Exception class of Java.
 *
 */	
public class BookstoreException extends Exception{

	/**
	 * Fixed serial version for this Serializable exception.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Remains 0 unless the errorcode constructor was used.
	 */
	private int errorcode;

	public BookstoreException(String message) {
		super(message);
	}
	
	public BookstoreException(Exception e) {
		// Reuses the cause's message and keeps the cause for the stack trace.
		super(e.getMessage(),e);
	}


	public BookstoreException(int errorcode, String message){
		// The code is also put in the message as "code : message".
		super(errorcode + " : "+ message);
		this.errorcode = errorcode;
	}
	
	public int getErrorcode(){
		return errorcode;
	}
}
