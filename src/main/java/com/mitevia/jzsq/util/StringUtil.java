/*
 * Truncates a string to a maximum length and returns null or empty input unchanged. For example,
 * ("abcdef", 3) gives "abc", and a string shorter than the limit comes back whole.
 */
package com.mitevia.jzsq.util;

import android.text.TextUtils;

public class StringUtil {

	public static String substring(String string, int length){
		if(TextUtils.isEmpty(string)){
			return string;
		}

		// The length must not be negative, because substring rejects a negative end index.
		int len = string.length() < length ? string.length() : length;
		String substring = string.substring(0, len);
		return substring;
	}

	public static String substring(String string){
		if(TextUtils.isEmpty(string)){
			return string;
		}

		int len = string.length() < 10 ? string.length() : 10;
		String substring = string.substring(0, len);
		return substring;
	}
}
