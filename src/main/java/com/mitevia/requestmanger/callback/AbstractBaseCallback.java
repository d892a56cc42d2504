/*
 * Base for request callbacks. onCancel sets a volatile flag, which subclasses check through
 * checkIfCancelled before work that must not run once cancelled. It also supplies pass-through pre
 * and post hooks around the abstract bindData conversion.
 */
package com.mitevia.requestmanger.callback;

import com.mitevia.requestmanger.error.RequestException;

public abstract class AbstractBaseCallback<T> implements ICallback<T> {
	
//	提供元素安全的获取
//	当是必须代码执行的地方,不能仅仅通过cancel方法的不作为取消任务的执行
//	必须在代码开始前进行检查,以保证请求被取消
	public volatile boolean isCancelled;
	
	@Override
	public void onCancel() {
		this.isCancelled = true;
	}
	
//	在子类中危险代码执之前应主利用此进行验证
	public void checkIfCancelled() throws RequestException {
		if(isCancelled) {
			throw new RequestException(RequestException.ErrorType.CANCEL, "the request has been cancelled");
		}
	}
	
	@Override
	public T onPreRequest() {
		return null;
	}
	
	@Override
	public T onPostRequest (T data) {
		return data;
	}
	
	/**
	 * Converts the raw result string into T, throwing RequestException on unusable input.
	 */
	protected abstract T bindData (String result) throws RequestException;
}
