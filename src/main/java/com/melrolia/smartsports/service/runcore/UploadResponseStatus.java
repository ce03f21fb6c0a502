/*
 * Integer codes for upload outcomes: 0 success, 1 no network, 2 any other error.
 */
package com.melrolia.smartsports.service.runcore;

public class UploadResponseStatus {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_NO_NETWORK = 1;
	public static final int STATUS_NORMAL_ERROR = 2;
}
