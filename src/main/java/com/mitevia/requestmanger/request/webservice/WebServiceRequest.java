package com.mitevia.requestmanger.request.webservice;

import android.os.Build;

import com.mitevia.requestmanger.request.AbstractBaseRequest;

import java.util.concurrent.Executor;

/**
 * SOAP request; params is sent as one string property named strParams.
 */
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
        isCancelled=true;
        callBack.onCancel();
        task.cancel(mayInterruptIfRunning);
    }

    @Override
    public void execute(Executor executor) {
        task = new WebServiceRequestTask(this);
        // Above API 11, the executor argument is not used.
        if (Build.VERSION.SDK_INT > 11) {
            task.execute();
        } else {
            task.execute(executor);
        }
    }
}
