/*
 * Starts payment flows. aliWebPay sends the user id and token from StaticBean to the
 * GetLoginCredit web service on a background thread. getzfbValue then builds a jump-page URL from
 * the returned CreditId, opens ZfbPay with it and reports through the Handler with message 109 or
 * 107. getOutTradeNo builds a short order number from the time and a random int. parseOrderInfo
 * copies a JSON order into an OrderBean and opens AliQuickPayActivity with it.
 */
package com.mitevia.jzsq.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.mitevia.jzsq.activity.AliQuickPayActivity;
import com.mitevia.jzsq.activity.ZfbPay;
import com.mitevia.jzsq.bean.OrderBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtils {

    /**
     * 支付宝H5支付
     */
    public static void aliWebPay(final Activity activity, final Handler handler, final String returnURL){
        // The web-service call blocks, so it runs off the calling thread; results come back only
        // as handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String WEB_URL = StaticBean.URL;
                String MethodName = "GetLoginCredit";
                String namespace = "http://tempuri.org/";
                JSONObject js = new JSONObject();
                try {
                    js.put("userid", StaticBean.USERID);
                    js.put("UserToken", StaticBean.UserToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("userid", StaticBean.USERID);
                String cs = js.toString();
                // If a JSON put failed above, the exception is only printed and the call still
                // goes ahead with whatever fields were added.
                getzfbValue(WEB_URL, namespace, MethodName, cs, activity, handler, returnURL);
            }
        }).start();
    }

    /**
     * Runs on the worker thread. On success it starts ZfbPay and sends message 109; when IsSuccess
     * is not "true", the response is null, or any exception occurs, it sends 107 with an error
     * text.
     */
    private static void getzfbValue(final String url, final String namespace, final String methodName, final String value, final Activity activity, final Handler handler, final String returnURL) {
        try {
            String rs = WebServiceUtil.CallWebService(url, namespace, methodName, value);
            if (rs != null) {
                try {
                    JSONObject json = new JSONObject(rs);
                    if (json.optString("IsSuccess").equals("true")) {
                        String guid = json.optString("CreditId");
                        Log.e("guid", guid);
                        if (guid != null) {
                            String jumpUrl ="";
                            // By default the jump page sits directly under baseurl1. The branches
                            // below replace it for one fixed base address and for any base ending
                            // in mall/.
                            jumpUrl = StaticBean.baseurl1+"jump.html?uid="+guid+"&returnurl=";
                            if (StaticBean.baseurl1.equals("http://wx.m.vendor.example/mall/")) {
                                jumpUrl ="http://app.m.vendor.example/jump.html?uid="+guid+"&returnurl=";
                            }else if (StaticBean.baseurl1.endsWith("mall/")){
                                // replace removes every occurrence of mall/, so a base ending in
                                // /shop/mall/ gives a page under /shop/.
                                jumpUrl = StaticBean.baseurl1.replace("mall/","")+"jump.html?uid="+guid+"&returnurl=";
                            }
                            Log.e("url","returnURL="+returnURL);
                            // returnURL is URL-encoded before it is appended, so its own query
                            // characters do not mix with the uid and returnurl parameters. The
                            // one-argument encode uses the platform default charset.
                            jumpUrl = jumpUrl + URLEncoder.encode(returnURL);
                            Intent intent = new Intent(activity,ZfbPay.class);
                            intent.putExtra("url", jumpUrl);
                            activity.startActivity(intent);
                            // Message 109 is sent right after startActivity, so the handler learns
                            // of success once ZfbPay has been requested.
                            handler.obtainMessage(109).sendToTarget();
                        }

                    } else {
                        handler.obtainMessage(107, "网络通信错误").sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(107, "网络通信错误").sendToTarget();
                }
            } else {
                handler.obtainMessage(107, "网络通信错误").sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(107, "网络通信错误").sendToTarget();
        }
    }

    /**
     * 生成商户订单号
     */
    public static String getOutTradeNo() {
        // MMddHHmmss gives 10 digits, for example 0312143005.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // Keeps 15 characters: the 10 timestamp digits and the first five characters of nextInt,
        // which can begin with a minus sign. For example, 0312143005 followed by -1234567890 gives
        // 0312143005-1234.
        key = key.substring(0, 15);
        return key;
    }
    /**
     * Missing keys fall back to the JSON defaults: an empty string from optString, 0 from optInt
     * and NaN from optDouble for PayTotal. A malformed value is only logged, and
     * AliQuickPayActivity still starts with the unfilled OrderBean under the extra key order.
     */
    public static void parseOrderInfo(Context context, String value) {
        OrderBean order = new OrderBean();
        try {
            JSONObject jsonObject = new JSONObject(value);
            order.setService(jsonObject.optString("Service"));
            order.setPartner(jsonObject.optString("Partner"));
            order.setSellerId(jsonObject.optString("SellerId"));
            order.setCharset(jsonObject.optString("CharSet"));
            order.setSignType(jsonObject.optString("SignType"));
            order.setSign(jsonObject.optString("Sign"));
            order.setNotifyUrl(jsonObject.optString("NotifyUrl"));
            order.setPayTotal(jsonObject.optDouble("PayTotal"));
            order.setPaymentNo(jsonObject.optString("PaymentNumber"));
            order.setSubject(jsonObject.optString("Subject"));
            order.setBody(jsonObject.optString("Body"));
            order.setPaymentType(jsonObject.optInt("PaymentType"));
            order.setOrderSpec(jsonObject.optString("OrderSpec"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent it = new Intent(context, AliQuickPayActivity.class);
        it.putExtra("order", order);
        context.startActivity(it);
    }

}
