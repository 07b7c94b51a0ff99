package com.zenbevia.holamobile.utils;

import android.annotation.SuppressLint;

import com.zenbevia.holamobile.R;

/**
 * Methods aimed at localization.
 * 
 */
public class DYL10N {

	/**
	 * Returns the most meaningful error string resource for the error provided.
	 * 
	 * @param error the error code
	 * @return the error string resource id
	 */
	public static int errorResource(int error) {
		// Several codes share one message; ERROR_UNKNOWN, ERROR_NO_MATCHING_REFERENCE and any
		// other value fall to the default.
		switch (error) {
		case DYError.ERROR_NETWORK:
			return R.string.error_network;
		case DYError.ERROR_SERVER:
			return R.string.error_server;
		case DYError.ERROR_LOCAL_STORAGE:
			return R.string.error_local_storage;
		case DYError.ERROR_INPUT:
			return R.string.error_input;
		case DYError.ERROR_CORRUPT_DOCUMENT:
		case DYError.ERROR_SERVER_API:
			return R.string.error_pages_api;
		case DYError.ERROR_AUTHENTICATION:
			return R.string.error_authentication;
		case DYError.ERROR_PERMISSIONS:
		case DYError.ERROR_PERMISSIONS_LOCK:
			return R.string.error_permissions;
		default:
			return R.string.error_unknown;
		}
	}
	
	/**
	 * Tells whether the string provided has a Chinese character at the beginning.
	 * @param s the string in question
	 * @return whether the string provided has a Chinese character at the beginning
	 */
	public static boolean startsWithChinese(String s) {
	    boolean result = false;
	    // Null and empty strings return false.
	    if (s != null && s.length() != 0) {
	        // codePointAt joins a surrogate pair, so the supplementary ranges below can match.
	        int cp = s.codePointAt(0);
	        // CJK ideograph ranges: extension A, the main block, compatibility ideographs,
	        // extension B and the compatibility supplement.
	        if (
	                (cp >= 0x3400  && cp <= 0x4DFF) || 
	                (cp >= 0x4E00  && cp <= 0x9FFF) || 
	                (cp >= 0xF900  && cp <= 0xFAFF) || 
	                (cp >= 0x20000 && cp <= 0x2A6DF) || 
	                (cp >= 0x2F800 && cp <= 0x2FA1F)) {
	            result = true;
	        }
	    }
	    return result; 
	}
	
	/**
	 * Gets a human readable byte count.
	 *
	 * @param bytes The number of bytes. Passed as a long.
	 * @param si If we want to use metric (e.g. 1,000 = "1k") or power of 2 (e.g. 1,024 = "1k")
	 * @return The human readable byte count.
	 */
	@SuppressLint("DefaultLocale")
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    // Values below one unit, including negatives, are shown as plain bytes.
	    if (bytes < unit) return bytes + " B";
	    // exp is the whole power of unit at or below bytes. For example, 1536 with base 1024 gives
	    // exp 1, shown as "1.5 KB".
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    // exp is at least 1 here and at most 6 for a long, matching the six prefixes.
	    String pre = ("" + ((si) ? "kMGTPE" : "KMGTPE").charAt(exp - 1));
	    // Uses the default locale, so the decimal separator can be a comma.
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

}
