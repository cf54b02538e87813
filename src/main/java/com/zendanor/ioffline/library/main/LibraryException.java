package com.zendanor.ioffline.library.main;

/**
 * This class provides the exceptions related to the user library.
 * Currently there is no mapping for the exception with the error code.
 *
 */
public class LibraryException extends RuntimeException {
	/**
	 * Unchecked, so callers are not forced to catch it despite the throws clauses.
	 */
	private static final long serialVersionUID = 1L;

	public LibraryException(String msg){
		super(msg);
	}
	
	public String getMessage(){
		return super.getMessage();
	}
	
}
