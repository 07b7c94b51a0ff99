/*
 * Integer codes for kinds of error. DYL10N.errorResource turns them into message strings. It gives
 * some codes a shared message and sends any code it does not list to the unknown-error message.
 */
package com.zenbevia.holamobile.utils;

/**
 * Constant error codes.
 */
public class DYError {

	public static final int ERROR_UNKNOWN = 0;

	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_SERVER = 2;
	public static final int ERROR_LOCAL_STORAGE = 3;
	public static final int ERROR_INPUT = 4;
	public static final int ERROR_CORRUPT_DOCUMENT = 5;
	public static final int ERROR_SERVER_API = 6;
	public static final int ERROR_PERMISSIONS = 7;
	public static final int ERROR_NO_MATCHING_REFERENCE = 8;

	public static final int ERROR_AUTHENTICATION = 1002;
	public static final int ERROR_PERMISSIONS_LOCK = 2105;
}
