package com.zendanor.ioffline.sdk;

import android.content.Context;

/**
 * Carries an optional numeric error code next to the message; the code is 0 unless the
 * two-argument constructor is used.
 */
public class BookstoreException extends Exception {

    private static final long serialVersionUID = 1L;
    private int errorcode;
    private String errorMessage;
    private
    Context mContext;

    /**
     * Constructor this will create the BookStoreException with error
     * information.
     *
     * @param message error message.
     */
    public BookstoreException(String message) {
        super(message);
        this.errorMessage = message;
    }

    /**
     * Keeps the cause but leaves errorMessage null, so getErrorMessage returns null here while
     * getMessage gives the cause's message.
     */
    public BookstoreException(Exception e) {
        super(e.getMessage(), e);
    }

    /**
     * Constructor this will create the BookStoreException with error
     * information.
     *
     * @param errorcode    error code
     * @param errorMessage error message
     */
    public BookstoreException(int errorcode, String errorMessage) {
        // getMessage becomes "code : message", while getErrorMessage returns the message alone.
        super(errorcode + " : " + errorMessage);
        this.errorcode = errorcode;
        this.errorMessage = errorMessage;

    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
