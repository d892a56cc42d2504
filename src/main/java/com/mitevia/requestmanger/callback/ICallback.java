package com.mitevia.requestmanger.callback;

import android.util.Log;

import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnProgressUpdateListener;

import java.net.HttpURLConnection;

/**
 * What a request reports to: parse runs on the background thread, the on* methods on the main thread.
 */
public interface ICallback<T> {
	void onResponse(T t);

	/**
	 * Callers that show no error of their own only get it logged.
	 */
	default void onError(RequestException e) {
		Log.e("ICallback", "request failed: " + e.type + " " + e.getMessage());
	}

	void onCancel();

	T onPreRequest();

	T onPostRequest(T data);

	void onProgressUpdate(int curProgress, int flag, int maxProgress);

	T parse(String webServiceResult) throws RequestException;

	T parse(HttpURLConnection clientConnection) throws RequestException;

	T parse(HttpURLConnection clientConnection, OnProgressUpdateListener listener) throws RequestException;
}
