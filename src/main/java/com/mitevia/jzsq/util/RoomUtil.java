/*
 * Turns the "Houses" array of a JSON object into CityBean entries with a room id and name. It
 * reuses one static list that every call clears, refills and returns, and a null string returns
 * the previous contents.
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

public class RoomUtil {
	private static List<CityBean> list = new ArrayList<CityBean>();
	private static CityBean city;

	// 获取房间列表
	public static List<CityBean> getCity(String json)
			throws JSONException {
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonObjs = jsonObject.getJSONArray("Houses");
			if (list.size() > 0) {
				list.clear();
			}
			for (int i = 0; i < jsonObjs.length(); ++i) {
				JSONObject obj = jsonObjs.getJSONObject(i);
				city = new CityBean();
				// optString yields an empty string when "Id" or "Name" is missing, so no entry is
				// skipped.
				city.setRoomid(obj.optString("Id"));
				city.setRoomname(obj.optString("Name"));
				list.add(city);
			}
		}
		return list;
	}
	OutputStream out = null;
	DataOutputStream outStream = null;
	InputStream input = null;

}
