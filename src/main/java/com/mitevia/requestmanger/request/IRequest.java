/*
 * A request that takes a callback and a tag, runs on the Executor it is given, and can be
 * cancelled.
 */
package com.mitevia.requestmanger.request;

import com.mitevia.requestmanger.callback.ICallback;

import java.util.concurrent.Executor;

public interface IRequest {
	void setCallback(ICallback callback);

	void execute(Executor threadPoolExecutor);

	void cancel(boolean mayInterruptIfRunning);

	void setTag(String tag);
}
