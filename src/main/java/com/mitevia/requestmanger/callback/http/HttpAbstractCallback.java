/*
 * Reads an HTTP reply for a callback. A status other than 200 throws a SERVER RequestException
 * that carries the status. Otherwise the body is read into memory with progress reports, decoded
 * as UTF-8 and passed to parse(String), which binds it and runs onPostRequest. Timeouts and other
 * I/O failures are rethrown as TIMEOUT and IO errors, and the connection is disconnected in the
 * finally block.
 */
package com.mitevia.requestmanger.callback.http;

import com.mitevia.requestmanger.callback.AbstractBaseCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnProgressUpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Reads the reply of an HTTP request as text and binds it.
 */
public abstract class HttpAbstractCallback<T> extends AbstractBaseCallback<T> {

	@Override
	public T parse(String result) throws RequestException {
		return onPostRequest(bindData(result));
	}

	@Override
	public T parse(HttpURLConnection clientConnection) throws RequestException {
		return parse(clientConnection, null);
	}

	@Override
	public T parse(HttpURLConnection clientConnection, OnProgressUpdateListener listener) throws RequestException {
		try {
			int status = clientConnection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				RequestException exception = new RequestException(RequestException.ErrorType.SERVER, clientConnection.getResponseMessage());
				exception.status = status;
				throw exception;
			}
			// getContentLength is -1 when the server sends no length, and that value is passed on
			// as the progress total.
			int total = clientConnection.getContentLength();
			InputStream in = clientConnection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				checkIfCancelled();
				out.write(buffer, 0, len);
				if (listener != null) {
					// Progress counts the bytes read so far: after two full buffers of a
					// 20000-byte body it reports 16384 of 20000.
					listener.onProgressUpdate(out.size(), total);
				}
			}
			in.close();
			return parse(out.toString("UTF-8"));
		} catch (SocketTimeoutException e) {
			throw new RequestException(RequestException.ErrorType.TIMEOUT, e.getMessage());
		} catch (IOException e) {
			throw new RequestException(RequestException.ErrorType.IO, e.getMessage());
		} finally {
			clientConnection.disconnect();
		}
	}
}
