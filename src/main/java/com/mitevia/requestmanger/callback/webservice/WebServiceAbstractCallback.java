/*
 * Base for WebService callbacks. parse(String) binds the reply with bindData and then passes it
 * through onPostRequest. The connection-based parse overloads and progress updates are final and
 * do nothing, and the parse overloads return null.
 */
package com.mitevia.requestmanger.callback.webservice;

import com.mitevia.requestmanger.callback.AbstractBaseCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.listener.OnProgressUpdateListener;

import java.net.HttpURLConnection;

public abstract class WebServiceAbstractCallback <T> extends AbstractBaseCallback<T>{

	@Override
	public final void onProgressUpdate(int curProgress, int flag, int maxProgress) {
		//		WebService 请求没有进度回调
	}

	@Override
	public T parse(String webServiceResult) throws RequestException {
		
		T bindData = bindData(webServiceResult);
		
		// onPostRequest returns its input by default, so the bound value is the result unless a
		// subclass overrides it.
		return onPostRequest(bindData);
	}
	
	
	@Override
	public final T parse(HttpURLConnection clientConnection) throws RequestException {
		return null;
	}
	
	@Override
	public final T parse(HttpURLConnection clientConnection, OnProgressUpdateListener listener) throws RequestException {
		return null;
	}
}
