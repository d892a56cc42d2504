/*
 * Parses a JSON object's "Floors" array into CityBean entries, copying each element's "Id" and
 * "Name" into the floor id and floor name, and returns them in one static list that every call
 * reuses.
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

public class FloorUtil {

    /**
     * Every call clears and refills this same list and returns it, so a list obtained from an
     * earlier call changes when getCity runs again.
     */
    private static List<CityBean> list = new ArrayList<CityBean>();
    private static CityBean city;


    OutputStream out = null;
    DataOutputStream outStream = null;
    InputStream input = null;

    /** Json解析 */
    public static List<CityBean> getCity(String jsonData) throws JSONException {

        // A null argument skips parsing and returns the list as the previous call left it, or
        // empty if there was none.
        if (jsonData != null) {
            JSONObject jsonObj = new JSONObject(jsonData);
            // getJSONArray throws JSONException when "Floors" is absent or not an array; optString
            // gives "" for a missing Id or Name.
            JSONArray jsonArray = jsonObj.getJSONArray("Floors");

            if (list.size() > 0) {
                list.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                city = new CityBean();
                city.setFloorid(obj.optString("Id"));
                city.setFloorname(obj.optString("Name"));
                list.add(city);
            }

        }
        return list;
    }


}
