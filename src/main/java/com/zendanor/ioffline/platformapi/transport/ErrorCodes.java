/*
 * Numeric error codes; INVALID_PARAMETER, 4001, is the one defined.
 */
package com.zendanor.ioffline.platformapi.transport;

public interface ErrorCodes {
    int INVALID_PARAMETER = 4001;
}
