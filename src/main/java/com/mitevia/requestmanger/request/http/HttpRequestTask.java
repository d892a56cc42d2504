/*
 * Performs an HttpRequest in the background: it opens the connection with the util chosen by
 * request.tool, then lets the callback parse the response. With progress enabled, upload steps are
 * published as STATE_UPLOAD and parse steps as STATE_DOWNLOAD. onProgressUpdate hands these steps
 * to the callback on the main thread. Timeouts are retried, and any other RequestException is
 * returned as the result.
 */
package com.mitevia.requestmanger.request.http;

import com.mitevia.requestmanger.connectionutil.HttpUrlConnectionUtil;
import com.mitevia.requestmanger.connectionutil.OKHttpUrlConnectionUtil;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnProgressUpdateListener;
import com.mitevia.requestmanger.request.AbstractBaseRequestTask;

import java.net.HttpURLConnection;

public class HttpRequestTask extends AbstractBaseRequestTask {
    private final HttpRequest request;

    public HttpRequestTask(HttpRequest request) {
        super(request);
        this.request = request;
    }

    @Override
    protected Object doRequest(int currentTime) {
        try {
            HttpURLConnection connection = null;
            if (request.tool == HttpRequest.RequestTool.URLCONNECTION) {
                connection = HttpUrlConnectionUtil.execute(request, request.enableProgressUpdate ? new OnProgressUpdateListener() {
                    @Override
                    public void onProgressUpdate(int current, int total) {
                         publishProgress(HttpRequest.STATE_UPLOAD,current,total);
                    }
                } : null);
            } else if (request.tool == HttpRequest.RequestTool.OKHTTPURLCONNECTION) {
                connection = OKHttpUrlConnectionUtil.execute(request,request.enableProgressUpdate? new OnProgressUpdateListener() {
                    @Override
                    public void onProgressUpdate(int current, int total) {
                        publishProgress(HttpRequest.STATE_UPLOAD,current,total);
                    }
                } :null);
            }
            if (request.enableProgressUpdate) {
                return request.callBack.parse(connection,new OnProgressUpdateListener() {
                    @Override
                    public void onProgressUpdate(int current, int total) {
                        publishProgress(HttpRequest.STATE_DOWNLOAD,current,total);
                    }
                });
            } else {
                return request.callBack.parse(connection);
            }
        } catch (RequestException e) {
            // Only TIMEOUT is retried, recursively with the next attempt number. With the default
            // limit of 3, attempts 0 to 3 run, four in all, before the exception is returned.
            if (e.type == RequestException.ErrorType.TIMEOUT) {
                if (currentTime < request.maxRetryCount) {
                    return doRequest(++currentTime);
                }
            }
            return e;
        }
    }


    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // Values arrive in publishProgress order: state, current, total.
        request.callBack.onProgressUpdate((Integer) values[0], (Integer) values[1], (Integer) values[2]);
    }
}
