/*
 * WebService callback that returns the reply string unchanged, typed as Object.
 */
package com.mitevia.requestmanger.callback.webservice;

import com.mitevia.requestmanger.error.RequestException;

public abstract class WebServiceStringCallback extends WebServiceAbstractCallback<Object>{

	@Override
	protected String bindData(String webServiceResult) throws RequestException {
		return webServiceResult;
	}
}
