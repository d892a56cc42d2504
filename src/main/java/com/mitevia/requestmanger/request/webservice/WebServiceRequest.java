/*
 * Describes one SOAP web-service call by URL, namespace, method name and params string, and runs
 * it as a WebServiceRequestTask. execute stores a new task each time, and cancel needs that task,
 * so cancel is only valid after execute.
 */
package com.mitevia.requestmanger.request.webservice;

import android.os.Build;

import com.mitevia.requestmanger.request.AbstractBaseRequest;

import java.util.concurrent.Executor;

public class WebServiceRequest extends AbstractBaseRequest {
    public String url;
    public String methodName;
    public String params;
    public String nameSpace;
    public WebServiceRequestTask task;

    public WebServiceRequest(String url, String nameSpace, String methodName, String params) {
        this.url = url;
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.params = params;
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the task is cancelled, so the task's cancel checks fail from then
        // on.
        isCancelled=true;
        callBack.onCancel();
        task.cancel(mayInterruptIfRunning);
    }

    @Override
    public void execute(Executor executor) {
        task = new WebServiceRequestTask(this);
        // From API 11, the task runs on the given executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }
}
