/*
 * Parses a JSON string with a "Buildings" array into CityBean entries that take each object's "Id"
 * and "Name". Every call refills one static list, so callers always get the same list object back,
 * and the next call clears and rewrites it.
 */
package com.mitevia.jzsq.util;

import com.mitevia.jzsq.bean.CityBean;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreyUtil {
	private static CityBean city;
	private static List<CityBean> list = new ArrayList<CityBean>();

	OutputStream out = null;
	DataOutputStream outStream = null;
	InputStream input = null;

	public static List<CityBean> getCity(String result) throws JSONException {
		if (result != null) {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("Buildings");
			// A null result skips parsing and returns whatever the previous call left in the list.
			// A missing Id or Name becomes an empty string through optString.
			if(list.size()>0){
				list.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				city = new CityBean();
				city.setStoreyid(object.optString("Id"));
				city.setStoreyname(object.optString("Name"));
				list.add(city);
			}
		}
		return list;
	}
}
