/*
 * Checked exception for crypto failures, created either empty or with a message and cause.
 */
package com.zendanor.iofflineCommons.sdk.eservice.crypto;

public class CryptoException extends Exception {

    public CryptoException() {
        super();
    }

    public CryptoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
