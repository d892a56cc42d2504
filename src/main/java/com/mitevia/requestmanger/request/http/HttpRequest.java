/*
 * Describes one HTTP call (URL, method, client tool, body, headers, files and target path) and
 * starts it as an HttpRequestTask. The shorter constructors default to GET and URLCONNECTION.
 * execute creates a fresh task and keeps it in task. cancel uses that field, so cancel only works
 * after execute.
 */
package com.mitevia.requestmanger.request.http;

import android.os.Build;

import com.mitevia.requestmanger.entity.FileEntity;
import com.mitevia.requestmanger.request.AbstractBaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class HttpRequest extends AbstractBaseRequest {
    public String url;
    public RequestMethod method;
    public RequestTool tool;
    public String content;
    public Map<String, String> headers;
    public ArrayList<FileEntity> fileEntities;
    public String filePath;
    public HttpRequestTask task;
    public boolean enableProgressUpdate=false;;

    /**
     * Sent as the first progress value so onProgressUpdate can tell upload (1) from download (2).
     */
    public static final int STATE_UPLOAD = 1;
    public static final int STATE_DOWNLOAD = STATE_UPLOAD + 1;

    public HttpRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public HttpRequest(String url, RequestTool tool) {
        this(url, RequestMethod.GET, tool);
    }


    public HttpRequest(String url, RequestMethod method) {
        this(url, method, RequestTool.URLCONNECTION);
    }

    public HttpRequest(String url, RequestMethod method, RequestTool tool) {
        this.url = url;
        this.method = method;
        this.tool = tool;
    }

    public void execute(Executor executor) {
        task = new HttpRequestTask(this);
        // From API 11, the task runs on the given executor; older devices use the task's default
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // The flag is set and onCancel is called before the task is cancelled, so checkIfCancelled
        // already fails when the task next checks.
        isCancelled=true;
        callBack.onCancel();
        task.cancel(mayInterruptIfRunning);
    }

    public void setEnableProgressUpdate(boolean enable) {
        this.enableProgressUpdate = enable;
    }

    public void addHeader(String name,String value){
        // The header map is created on first use, and adding a name again replaces its value.
        if (headers==null){
            headers=  new HashMap<>();
        }
        headers.put(name,value);
    }
    public enum RequestMethod {GET, POST, PUT, DELETE}

    public enum RequestTool {URLCONNECTION, OKHTTPURLCONNECTION}
}
