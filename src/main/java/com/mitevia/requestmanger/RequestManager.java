/*
 * Creates one shared RequestManager lazily under a lock, and runs each request by handing it a
 * cached thread pool that adds threads as needed and reuses idle ones.
 */
package com.mitevia.requestmanger;

import com.mitevia.requestmanger.request.IRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests; one instance for the whole app.
 */
public class RequestManager {
	private static RequestManager instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void performRequest(IRequest request) {
		request.execute(executor);
	}
}
