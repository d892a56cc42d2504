package com.mitevia.requestmanger.connectionutil;

import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnProgressUpdateListener;
import com.mitevia.requestmanger.request.http.HttpRequest;

import java.net.HttpURLConnection;

/**
 * The OKHTTPURLCONNECTION tool. OkHttp 3.14 no longer hands out an HttpURLConnection (its OkUrlFactory
 * is gone), and the callbacks read one, so the request goes through the platform connection.
 */
public class OKHttpUrlConnectionUtil {
	public static HttpURLConnection execute(HttpRequest request, OnProgressUpdateListener listener) throws RequestException {
		return HttpUrlConnectionUtil.execute(request, listener);
	}
}
