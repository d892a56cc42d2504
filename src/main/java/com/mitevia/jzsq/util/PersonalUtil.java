/*
 * Parses the "Citys" array of a JSON object into one PersonalBean per element, filling a static
 * list that every call clears and then returns. A null string returns the previous list unchanged.
 */
package com.mitevia.jzsq.util;

import com.mitevia.jzsq.bean.PersonalBean;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalUtil {
	private static List<PersonalBean> list = new ArrayList<PersonalBean>();
	private static PersonalBean city;

	public static List<PersonalBean> getCity(String json)
			throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonObjs = jsonObject.getJSONArray("Citys");
			// Every caller gets this same list, so a list returned earlier is emptied and refilled
			// by the next call.
			if (list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < jsonObjs.length(); ++i) {
				JSONObject obj = jsonObjs.getJSONObject(i);
				city = new PersonalBean();
				list.add(city);
			}
		}
		return list;
	}
	OutputStream out = null;
	DataOutputStream outStream = null;
	InputStream input = null;

}
