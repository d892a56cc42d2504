/*
 * Parses the "List" array of a JSON object into HomeBean entries and returns a new list for each
 * call. Besides the title, date, content, picture URL and brief content, it also reads the hit
 * count, content ID, activity flag, activity begin and end times and category name. InformUtil
 * uses it to build its news list.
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

public class HomeUtils {

    private static HomeBean home;

    private static final String tag = HomeUtils.class.getSimpleName();


    OutputStream out = null;
    DataOutputStream outStream = null;
    InputStream input = null;

    /** Json解析 */
    public static List<HomeBean> getCity(String jsonData) throws JSONException {
        // A fresh list for each call, so a result that a caller or adapter already holds is not
        // changed by later parses.
        List<HomeBean> list = new ArrayList<>();
        // Null input returns an empty list.
        if (jsonData != null) {
            JSONObject jsonObj = new JSONObject(jsonData);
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
                home.setHitCount(obj.optString("HitCount"));
                home.setBriefbontent(obj.optString("BriefContent"));
                // optInt gives 0 when ContentID is absent or not numeric, and optBoolean gives
                // false for a missing IsActivity.
                home.setContentID(obj.optInt("ContentID"));
                home.sethIsActivity(obj.optBoolean("IsActivity"));
                // The activity begin and end times from the JSON are stored as the signup start
                // and end times.
                home.sethSignupStartTime(obj.optString("ActivityBeginTime"));
                home.sethSignupEndTime(obj.optString("ActivityEndTime"));
                home.sethCategoryName(obj.optString("CategoryName"));
                list.add(home);
            }

        }
        return list;
    }


}
