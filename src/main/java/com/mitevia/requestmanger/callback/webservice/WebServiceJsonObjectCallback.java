/*
 * Parses the WebService reply into a JSONObject, typed as Object. Text that is not a JSON object
 * becomes a RequestException of type JSON.
 */
package com.mitevia.requestmanger.callback.webservice;

import com.mitevia.requestmanger.error.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebServiceJsonObjectCallback extends WebServiceAbstractCallback<Object>{

	@Override
	protected JSONObject bindData(String webServiceResult) throws RequestException {
		try {
			return new JSONObject(webServiceResult);
		} catch (JSONException e) {
			throw new RequestException(RequestException.ErrorType.JSON,e.getMessage());
		}
	}
	
	
}
