/*
 * Checked exception created either empty or with a message and a wrapped cause.
 */
package com.zendanor.ioffline.sdk.eservice.crypto;

public class CryptoException extends Exception {

  public CryptoException() {
    super();
  }

  public CryptoException(String message, Throwable cause) {
    super(message, cause);
  }
}
