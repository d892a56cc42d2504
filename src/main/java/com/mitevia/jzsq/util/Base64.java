package com.mitevia.jzsq.util;

/**
 * Base64 解码（由 android.util.Base64 完成）
 */
public class Base64 {

	/**
	 * @param str   Base64 文本
	 * @param flags android.util.Base64 的标志位，0 即 DEFAULT
	 */
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
