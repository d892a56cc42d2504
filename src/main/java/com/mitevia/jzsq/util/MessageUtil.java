/*
 * Converts between string maps and JSON. assemblyParams turns a map into JSON text and URL-encodes
 * it as UTF-8. resolveParams parses JSON object text back into a map of strings.
 */
package com.mitevia.jzsq.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 支付插件接口报文：请求参数组装成 JSON（URL 编码后放进 data=），应答 JSON 解析成键值表
 */
public class MessageUtil {

	/** 把参数表组装成 JSON 文本并做 URL 编码，用作 "data=" 的值 */
	public static String assemblyParams(Map<String, String> params) throws UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				// A null value leaves its key out, since put with null removes the entry.
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				// key 为空时 put 才会抛出
				e.printStackTrace();
			}
		}
		// Example: {"a":"1 2"} becomes %7B%22a%22%3A%221+2%22%7D, with the space turned into a
		// plus sign.
		return URLEncoder.encode(json.toString(), "UTF-8");
	}

	/** 把应答的 JSON 对象解析成键值表，值一律转成字符串 */
	public static Map<String, String> resolveParams(String response) throws JSONException {
		// Throws JSONException when the response is not a JSON object, for example a JSON array.
		JSONObject json = new JSONObject(response);
		Map<String, String> result = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString gives text for every value type, so a number 100 becomes "100".
			result.put(key, json.optString(key));
		}
		return result;
	}
}
