/*
 * HTTP callback that returns the raw response string unchanged as its result.
 */
package com.mitevia.requestmanger.callback.http;

import com.mitevia.requestmanger.error.RequestException;

public abstract class HttpStringCallback extends HttpAbstractCallback<String>{

	@Override
	protected String bindData(String result) throws RequestException {
		return result;
	}

	
}
