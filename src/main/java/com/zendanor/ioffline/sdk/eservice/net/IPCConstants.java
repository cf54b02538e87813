/*
 * Declares a public class with no fields or methods.
 */
package com.zendanor.ioffline.sdk.eservice.net;

public class IPCConstants {

}
