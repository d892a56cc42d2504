/*
 * Holds the state every request shares: callback, cancel flag, tag, retry limit and an optional
 * global exception listener. Subclasses supply execute and cancel, and their background tasks call
 * checkIfCancelled to stop by throwing a CANCEL RequestException.
 */
package com.mitevia.requestmanger.request;

import com.mitevia.requestmanger.callback.ICallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnGlobalExceptionListener;

import java.util.concurrent.Executor;

public abstract class AbstractBaseRequest implements IRequest {
    public ICallback callBack;
    /**
     * Volatile because cancel sets it on one thread while the background task reads it on another.
     */
    public volatile boolean isCancelled;
    public String tag;
    /**
     * Counts retries after the first attempt; tasks try again while the attempt number is below
     * it.
     */
    public int maxRetryCount=3;
    public OnGlobalExceptionListener onGlobalExceptionListener;

    @Override
    public void setCallback(ICallback callback) {
        this.callBack = callback;
    }

    @Override
    public abstract void execute(Executor threadPoolExecutor);

    @Override
    public abstract void cancel(boolean mayInterruptIfRunning);

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMaxRetryCount(int count) {
        this.maxRetryCount = count;
    }

    public void setGlobalExceptionListener(OnGlobalExceptionListener onGlobalExceptionListener) {
        this.onGlobalExceptionListener = onGlobalExceptionListener;
    }

    public void checkIfCancelled() throws RequestException {
        if (isCancelled) {
            throw new RequestException(RequestException.ErrorType.CANCEL,"the request has been cancelled");
        }
    }
}
