/*
 * Runs a request's work on AsyncTask's background thread and delivers the outcome to its callback
 * on the main thread. doRequest returns either a result or a RequestException as a value, and
 * onPostExecute sorts the two.
 */
package com.mitevia.requestmanger.request;

import android.os.AsyncTask;

import com.mitevia.requestmanger.error.RequestException;

public abstract class AbstractBaseRequestTask extends AsyncTask {
    private AbstractBaseRequest request;

    protected AbstractBaseRequestTask(AbstractBaseRequest request) {
        this.request = request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (request.callBack != null) {
            // A non-null object from onPreRequest skips doRequest and is delivered as the
            // response.
            Object object=  request.callBack.onPreRequest();
            if (object !=null){
                return  object;
            }
        }
        // The attempt counter starts at 0, and subclasses pass it on when they retry.
        return doRequest(0);
    }

    protected abstract Object doRequest(int currentTime);


    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (o instanceof RequestException) {
            RequestException exception = (RequestException) o;
            if (request.onGlobalExceptionListener != null) {
                // The global listener is asked first; the callback's onError runs only when the
                // listener returns false.
                if(!request.onGlobalExceptionListener.handlerException(exception)){
                    request.callBack.onError(exception);

                }
            } else {
                request.callBack.onError(exception);

            }
        } else {
            request.callBack.onResponse(o);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
