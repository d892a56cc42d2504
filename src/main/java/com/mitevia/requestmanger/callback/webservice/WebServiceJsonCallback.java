/*
 * Maps a WebService JSON reply onto the BaseBean subclass named by the callback's type argument,
 * using Gson.
 */
package com.mitevia.requestmanger.callback.webservice;

import com.google.gson.Gson;
import com.mitevia.requestmanger.bean.BaseBean;
import com.mitevia.requestmanger.error.RequestException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebServiceJsonCallback<T extends BaseBean> extends WebServiceAbstractCallback<T>{

	@Override
	protected T bindData(String webServiceResult) throws RequestException {
		try {
//			检查数据是否为json数据
			JSONObject jsonObject = new JSONObject(webServiceResult);
			
//			获取该对象对应泛型的类型
			Gson gson = new Gson();
			// Reads T from the direct superclass, so the concrete callback must extend this class
			// with an actual type argument, as in new WebServiceJsonCallback<SomeBean>(){}.
			Type type = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			
			T fromJson =  (T)gson.fromJson(webServiceResult, type);
			
			return fromJson;
		} catch (JSONException e) {
			throw new RequestException(RequestException.ErrorType.JSON,e.getMessage());
		}
	}
}
