/*
 * Sends one form-encoded POST over HttpURLConnection and returns the UTF-8 response body when the
 * status is HTTP 200. Any other status or any exception is logged and turns into null. The
 * connection is disconnected in every case.
 */
package com.mitevia.jzsq.webservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP POST 请求
 */
public class Http {
	private static final String TAG = "Http";

	/**
	 * 以表单方式 POST params（如 "command=1001&data=..."）到 url，
	 * 成功（HTTP 200）返回应答正文，否则返回 null。
	 */
	public static String post(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = params.getBytes("UTF-8");
			// Fixed-length streaming sends a Content-Length header instead of buffering the body,
			// so the count must match the bytes written below.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "post " + url + " failed: HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				// The body is decoded as UTF-8, whatever charset the server declares.
				return buf.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "post " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
