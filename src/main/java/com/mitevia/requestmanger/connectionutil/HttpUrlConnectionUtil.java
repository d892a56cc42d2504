/*
 * Opens an HttpRequest and sends it: sets the timeouts, method and headers, and for POST or PUT
 * writes a multipart body when files are attached, or otherwise the content string as UTF-8. The
 * open connection is returned unread so a callback can read the response and disconnect it. If
 * anything fails here, the connection is disconnected and the error is rethrown as a
 * RequestException of type TIMEOUT or IO.
 */
package com.mitevia.requestmanger.connectionutil;

import com.mitevia.requestmanger.entity.FileEntity;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnProgressUpdateListener;
import com.mitevia.requestmanger.request.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Sends an HttpRequest over HttpURLConnection and hands back the connection for the callback to read.
 */
public class HttpUrlConnectionUtil {
	/**
	 * Starts every part, and with "--" appended it also closes the multipart body.
	 */
	private static final String BOUNDARY = "----RequestManagerBoundary";

	public static HttpURLConnection execute(HttpRequest request, OnProgressUpdateListener listener) throws RequestException {
		HttpURLConnection connection = null;
		boolean success = false;
		try {
			connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(15 * 1000);
			connection.setRequestMethod(request.method.name());
			if (request.headers != null) {
				for (Map.Entry<String, String> header : request.headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (request.method == HttpRequest.RequestMethod.POST || request.method == HttpRequest.RequestMethod.PUT) {
				connection.setDoOutput(true);
				// Files take precedence: when any file is attached, the content string goes into
				// the multipart body as a field named content.
				if (request.fileEntities != null && !request.fileEntities.isEmpty()) {
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(connection.getOutputStream(), request, listener);
				} else if (request.content != null) {
					OutputStream os = connection.getOutputStream();
					os.write(request.content.getBytes("UTF-8"));
					os.close();
				}
			}
			request.checkIfCancelled();
			// The finally block leaves the connection open for the caller only once this flag is
			// set.
			success = true;
			return connection;
		} catch (SocketTimeoutException e) {
			throw new RequestException(RequestException.ErrorType.TIMEOUT, e.getMessage());
		} catch (IOException e) {
			throw new RequestException(RequestException.ErrorType.IO, e.getMessage());
		} finally {
			if (!success && connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void writeMultipart(OutputStream os, HttpRequest request, OnProgressUpdateListener listener) throws IOException {
		int total = 0;
		for (FileEntity entity : request.fileEntities) {
			// The total sums the file sizes only, leaving out the content field and the part
			// headers, so progress reaches the total just as the last file byte is written.
			total += (int) new File(entity.filePath).length();
		}
		int current = 0;
		if (request.content != null) {
			// Each part is "--" plus the boundary, its headers, a blank line, the data, then CRLF.
			os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + request.content + "\r\n").getBytes("UTF-8"));
		}
		byte[] buffer = new byte[8192];
		for (FileEntity entity : request.fileEntities) {
			File file = new File(entity.filePath);
			os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entity.name + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: " + entity.fileType + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				int len;
				while ((len = in.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					current += len;
					if (listener != null) {
						// Progress runs across all files: with files of 3000 and 5000 bytes it
						// reports up to 3000 during the first and ends at 8000.
						listener.onProgressUpdate(current, total);
					}
				}
			} finally {
				in.close();
			}
			os.write("\r\n".getBytes("UTF-8"));
		}
		os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		// Closing the stream completes the request body; the response is read later from the
		// returned connection.
		os.close();
	}
}
