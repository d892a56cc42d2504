/*
 * Background service that polls a web service for announcements every five minutes and posts one
 * system notification per returned item. onCreate settles the user id from the static USERID or
 * the saved "userids" preferences, starts the polling thread and installs the static handler. Each
 * poll in getMsg builds a JSON request with the user id, token and a last-news time from the
 * "enddate" preferences, and getValue sends it on a new thread. On a successful reply the returned
 * LastNewsTime is saved for the next poll, msgData parses the reply into listshow, and notityMe
 * posts notifications that open ServiceInfo.
 */
package com.mitevia.jzsq.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mitevia.jzsq.activity.ServiceInfo;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.HomeUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是用于获取公告信息的Service
 *
 */
public class CountService extends Service {
    /**
     * A non-empty value here is saved by onCreate into the "userids" preferences, so it overrides
     * the remembered user id.
     */
    public static String USERID = "";

    /**
     * Namespace and method name passed to WebServiceUtil; getMsg fills both before each request.
     */
    private String nameSpace;
    private String methodName;
    /**
     * Empty means no remembered user, and getMsg then sends no request.
     */
    public String userid = "";

    /**
     * Shared formatter for request timestamps and for the fallback last-news time, which is the
     * current time.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Items from the latest successful reply; replaced on each reply and read by notityMe, which
     * uses each list position as the notification id.
     */
    public static List<HomeBean> listshow;
    /**
     * Last-news time sent in the request; reloaded from preferences, or set to now, on each poll
     * and after each reply.
     */
    private String enddate = "";
    /**
     * Holds the flag "isrmb" and the remembered "userid"; pres holds its own "isrmb" flag and the
     * saved "enddate".
     */
    public SharedPreferences pre;
    public SharedPreferences pres;
    private String valcity = null;
    private String result = null;
    /**
     * Static so other code can post to it; message 1 cancels the notification whose id is in num.
     */
    public static Handler handler;
    int one = 0;
    /**
     * Id of the notification to cancel on message 1; only values below 100 are cancelled, so the
     * default 100 cancels nothing.
     */
    public static int num = 100;
    int count;

    @Override
    public void onCreate() {
        super.onCreate();
        pre = getSharedPreferences("userids", Context.MODE_PRIVATE);
        pres = getSharedPreferences("enddate", Context.MODE_PRIVATE);

        // Storing the static id with the flag lets the check below, and later starts of the
        // service, read it back.
        if (!USERID.equals("")) {
            pre.edit().putBoolean("isrmb", true).putString("userid", USERID).commit();
        }

        // Without the flag the user id stays empty and every poll sends nothing.
        if (pre.getBoolean("isrmb", false)) {
            userid = pre.getString("userid", null);
        } else {
            userid = "";
        }

        if (one == 0) {
            one++;
        }

        // 每5分钟拉取一次新公告
        new Thread(new Runnable() {
            public void run() {
                // The loop sleeps first, so the first poll comes five minutes after creation;
                // onDestroy ends it by setting threadDisable, after the current sleep.
                while (threadDisable == false) {
                    try {
                        // An interrupt only cuts the current wait short; the poll still runs.
                        Thread.sleep(300000);
                    } catch (InterruptedException e) {
                    }
                    getMsg();
                }
            }
        }).start();

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1:

                        // num is the static field, so the sender sets it before posting message 1
                        // to choose which notification goes.
                        if (num < 100) {
                            getCancel(num);
                        }
                        break;
                }
            }
        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        threadDisable = true;
    }

    boolean threadDisable;

    public int getConunt() {
        return count;

    }

    /**
     * Gives a bound client direct access to this service instance.
     */
    class ServiceBinder extends Binder {

        public CountService getService() {
            return CountService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /********************************************消息通知************************************************************/

    private void notityMe() {
        // One builder serves every item and only the content intent changes, so each notification
        // shares the title; the notify id and the PendingIntent request code both equal the item
        // index, which keeps each item's pending intent distinct and replaces an earlier
        // notification at the same position.
        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.logos);
        builder.setContentTitle("订阅社区资讯");
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        // Since Android 8 a notification shows only in a channel.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            manger.createNotificationChannel(new android.app.NotificationChannel("news", "订阅社区资讯", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("news");
        }
        for (int i = 0; i < listshow.size(); i++) {
            Intent intent = new Intent();
            intent.setClass(this, ServiceInfo.class);
            intent.putExtra("i", i);
            intent.putExtra("title", listshow.get(i).getHtitle());
            intent.putExtra("date", listshow.get(i).getHdate());
            intent.putExtra("img", listshow.get(i).getHimg());
            intent.putExtra("info", listshow.get(i).getHinfo());

            PendingIntent pend = PendingIntent.getActivity(this, i, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pend);
            Notification note = builder.build();
            manger.notify(i, note);
        }
    }

    /**
     * Removes the notification posted with this id, which notityMe makes equal to the item index.
     */
    public void getCancel(int num) {
        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manger.cancel(num);
    }

    /********************************************获取news************************************************************/

    public void getMsg() {
        System.out.println("" + format.format(new Date()));
        // The saved last-news time counts only when the flag in the "enddate" preferences is set;
        // otherwise the current time is used.
        if (pres.getBoolean("isrmb", false)) {
            enddate = pres.getString("enddate", null);
        } else {
            enddate = "" + format.format(new Date());
        }
        if (!userid.equals("") && userid != null) {
            // With an empty saved value the request asks for news since the current time.
            if (enddate.equals("")) {
                nameSpace = "http://tempuri.org/";
                methodName = "GetNewsAnnList";

                JSONObject json = new JSONObject();
                try {
                    json.put("userid", userid);
                    json.put("UserToken", StaticBean.UserToken);
                    json.put("LastNewsTime", "" + format.format(new Date()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = json.toString();
                System.out.println("现在时间：" + format.format(new Date()));
                getValue(StaticBean.URL, nameSpace, methodName, str, 3);

            } else {
                // The saved value is the server form "/Date(ms+zone)/". The digits between "(" and
                // "+" are milliseconds, so "/Date(1700000000000+0800)/" gives 1700000000000, which
                // is reformatted as yyyy-MM-dd HH:mm:ss. Any other form counts as now.
                if (enddate.indexOf("(") > 0 && enddate.indexOf("+") > enddate.indexOf("(")) {
                    long time = Long.parseLong(enddate.substring(enddate.indexOf("(") + 1, enddate.indexOf("+")));
                    Date mDate = new Date();
                    mDate.setTime(time);
                    String strTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mDate);
                    enddate = strTime;
                    System.out.println("上次接收时间：" + strTime);
                } else {
                    enddate = "" + format.format(new Date());
                }
                nameSpace = "http://tempuri.org/";
                methodName = "GetNewsAnnList";

                JSONObject json = new JSONObject();
                try {
                    json.put("userid", userid);
                    json.put("UserToken", StaticBean.UserToken);
                    json.put("LastNewsTime", enddate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = json.toString();
                getValue(StaticBean.URL, nameSpace, methodName, str, 3);
            }
        }
    }

    /**
     * Runs the call on a new thread each time. Only a reply whose IsSuccess is "true" with num
     * above 2 is handled, and getMsg passes 3 on both paths. A null reply or a JSON error drops
     * that poll without changing saved state.
     */
    public void getValue(String url, String nameSpace1, String methodName, String str, int num) {
        final String url_ = url;
        final String str_ = str;
        final String nameSpace_ = nameSpace1;
        final String methodName_ = methodName;
        final int num_ = num;
        new Thread(new Runnable() {

            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(url_, nameSpace_, methodName_, str_);
                    if (valcity == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(valcity);
                        String IsSuccess = json.optString("IsSuccess");
                        result = json.optString("ErrorMessage");
                        if (IsSuccess.equals("true") && num_ > 2) {
                            JSONObject json1 = new JSONObject(valcity);
                            enddate = json1.optString("LastNewsTime");
                            // An empty LastNewsTime keeps the previously saved value for the next
                            // poll.
                            if (!enddate.equals("")) {
                                pres.edit().putBoolean("isrmb", true).putString("enddate", enddate).commit();
                            }
                            // Reads back the saved value, falling back to now when nothing was
                            // ever saved.
                            if (pres.getBoolean("isrmb", false)) {
                                enddate = pres.getString("enddate", null);
                            } else {
                                enddate = "" + format.format(new Date());
                            }
                            msgData(valcity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A JSON error from HomeUtil.getCity leaves listshow as the new empty list; notifications are
     * posted only when at least one item came back.
     */
    public void msgData(String width) {
        listshow = new ArrayList<HomeBean>();
        if (listshow.size() > 0) {
            listshow.clear();
        }
        try {
            listshow = HomeUtil.getCity(width);
            if (listshow.size() > 0) {
                notityMe();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
