/*
 * Classifies an HTTP status by range: 2xx is success, 4xx a client error and 5xx a server error,
 * as with 204, 404 and 503; 1xx and 3xx match none of them.
 */
package com.zendanor.ioffline.sdk.webservice.download;

/**
 * Sorts the HTTP status codes of a download.
 */
public class Downloads {

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusClientError(int status) {
		return status >= 400 && status < 500;
	}

	public static boolean isStatusServerError(int status) {
		return status >= 500 && status < 600;
	}
}
