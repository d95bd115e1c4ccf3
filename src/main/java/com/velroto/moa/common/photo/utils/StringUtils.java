/*
 * Null-safe emptiness checks for strings: null or zero-length counts as empty, and the two methods
 * always return opposite answers.
 */
package com.velroto.moa.common.photo.utils;

public class StringUtils {
	public static boolean isNotEmptyString(String string) {
	    if (string != null && string.length() > 0) {
	        return true;
	    } else {
	        return false;
	    }
	}

	public static boolean isEmptyString (String string){
	    if (string == null || string.length() <= 0) {
	        return true;
	    } else {
	        return false;
	    }
	}
}
