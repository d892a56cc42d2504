/*
 * Turns a JSON reply with a "Communitys" array into CityBean entries, taking each element's Id and
 * Name as the community id and community name.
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

/**
 * 小区信息获取
 *
 */
public class CommUtil {
    private static CityBean city;
    private static List<CityBean> list = new ArrayList<CityBean>();
    OutputStream out = null;
    DataOutputStream outStream = null;
    InputStream input = null;

    /**
     * Returns one shared static list that is cleared and refilled on each call, so a list returned
     * earlier changes on the next call. Null input returns the list unchanged; a missing
     * "Communitys" array throws JSONException before the list is cleared; a missing Id or Name
     * becomes an empty string.
     */
    public static List<CityBean> getCity(String resultJson) throws JSONException {
        if (resultJson != null) {
            JSONObject json = new JSONObject(resultJson);
            JSONArray jarry = json.getJSONArray("Communitys");
            if (list.size() > 0) {
                list.clear();
            }
            for (int i = 0; i < jarry.length(); i++) {
                JSONObject json1 = jarry.getJSONObject(i);
                city = new CityBean();
                city.setCommunityid(json1.optString("Id"));
                city.setCommunityname(json1.optString("Name"));

                list.add(city);
            }
        }
        return list;
    }
}
