/*
 * Parses the "List" array of a JSON object into HomeBean entries, each holding title, date,
 * content, picture URL and brief content, and returns them in one static list that is cleared and
 * refilled on every call.
 */
package com.mitevia.jzsq.util;

import com.mitevia.jzsq.bean.HomeBean;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeUtil {


    /**
     * The one list shared by all calls, so a caller holding an earlier result sees it replaced by
     * the next parse.
     */
    private static List<HomeBean> list = new ArrayList<HomeBean>();
    private static HomeBean home;


    OutputStream out = null;
    DataOutputStream outStream = null;
    InputStream input = null;

    /** Json解析 */
    public static List<HomeBean> getCity(String jsonData) throws JSONException {

        // Null input returns the previous result unchanged.
        if (jsonData != null) {
            JSONObject jsonObj = new JSONObject(jsonData);
            // JSONException when "List" is missing or not an array; each missing string field
            // becomes "" through optString.
            JSONArray jsonArray = jsonObj.getJSONArray("List");

            if (list.size() > 0) {
                list.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                home = new HomeBean();
                home.setHtitle(obj.optString("Title"));
                home.setHdate(obj.optString("Date"));
                home.setHinfo(obj.optString("Content"));
                home.setHimg(obj.optString("PicUrl"));
                home.setBriefbontent(obj.optString("BriefContent"));
                list.add(home);
            }

        }
        return list;
    }


}
