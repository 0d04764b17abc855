/*
 * Null-safe emptiness check: true for null or zero-length strings.
 */
package com.gardanex.util;

public class StringUtil {
	public StringUtil() {
		super();
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		} else {
			return false;
		}
	}
}
