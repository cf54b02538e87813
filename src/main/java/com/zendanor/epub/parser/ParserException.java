/*
 * Checked exception for extraction and parsing failures, offering the four usual constructor forms
 * for a message and a cause.
 */
package com.zendanor.epub.parser;

public class ParserException extends Exception {

	public ParserException() {
		super();
	}

	public ParserException(final String string) {
		super(string);
	}

	public ParserException(final Throwable e) {
		super(e);
	}

	public ParserException(final String string, final Throwable e) {
		super(string, e);
	}

}
