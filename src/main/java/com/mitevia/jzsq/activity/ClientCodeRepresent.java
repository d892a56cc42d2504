/*
 * Shows a web page in a WebView and, where the page needs a logged-in user, swaps the saved user
 * id and token for a login credential from a web service before loading. Work runs through the
 * handler: message 1 shows the page, message 2 builds and loads the credentialed URL, and messages
 * 3 and 5 report failure. The service call runs on a worker thread, and its result reaches the UI
 * thread only through those messages. Links on the page that use the app's own scheme are caught
 * by the WebViewClient and open login, profile, password, payment or client-code screens. The URL
 * pieces those screens need are kept in fields, so that getloginwap can build the next URL when
 * the credential comes back.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCodeRepresent extends BaseActivity {
    private WebView webView;
    private String url;
    private boolean needlogin = false;
    /**
     * Parts of return URLs taken from app-scheme links: reuturnurl comes from LoginNow, selfurl
     * from setprofile, codeurl from setpassword, ccodeurl from BindClientCode, and refreshurl from
     * PayOrder; getloginwap reads them later to build the next URL.
     */
    private String nameSpace, methodName, guid,reuturnurl,selfurl,codeurl,ccodeurl,refreshurl;
    private String userid;
    private String valcity = null;
    private String result = null;
    private CustomProgressDialog progressDialog;
    /**
     * Set when a LoginNow link with a bracketed return URL is caught in the credentialed page; the
     * next getloginwap then builds the Jump.html URL and clears it.
     */
    private boolean login=false;
    /**
     * Runs on the main thread, so WebView and dialog calls made from worker-thread results are
     * safe to do here; what 1, 2, 3 and 5 mean is set by getdata and getValue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    showwebview();
                    break;
                case 2:
                    getloginwap();
                    break;
                case 3:
                case 5:
                    stopProgressDialog();
                    Toast.makeText(ClientCodeRepresent.this, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void setUpViewAndData() {
        // Lets the main thread do network work under any VERSION_2 value other than "2.2".
        if(!StaticBean.VERSION_2.equals("2.2")){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);}
        setContentView(R.layout.buy);
        // initview already calls showwebview once, before url and needlogin are read from the
        // intent below; getdata then shows the page again with those values.
        initview();
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        needlogin = intent.getBooleanExtra("needlogin", false);
        getdata();
    }

    private void getdata() {
        // 显示对话框
        startProgressDialog("加载中...");
        // Waits 500 ms on a worker thread, then posts message 1, so showwebview runs on the main
        // thread after the progress dialog is up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 初始化页面
     */
    private void initview() {
        webView = (WebView) findViewById(R.id.buyinfo);
        showwebview();
    }

    /**
     * If login is required, either asks for a credential (the page then loads later from
     * getloginwap) or just closes the dialog when no user is logged in. Otherwise it loads url as
     * it is.
     */
    private void showwebview(){
        if (needlogin) {
            // A user counts as logged in only when USERID is not empty and LOGINBOO is true.
            if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
                getguid();
            } else {
                stopProgressDialog();
            }
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("url", url);
                    if(url.startsWith("jeezcn://")){
                        if(url.contains("LoginNow")){
                            if(url.lastIndexOf("[")>-1){
                                // Takes the text between the last "[" and the final character, so
                                // a link ending in "[page.html]" gives "page.html".
                                reuturnurl = url.substring(url.lastIndexOf("[")+1, url.length()-1);
                                Log.i("returnurl", reuturnurl);
                            }
                            // Marks the login as started from this page and opens LoginActivity
                            // with param 3 under request code 1; onActivityResult then asks for a
                            // credential again.
                            LoginActivity.logins++;
                            StaticBean.FINISH=true;
                            StaticBean.LOGINUP=true;
                            Intent intent=new Intent(ClientCodeRepresent.this, LoginActivity.class);
                            intent.putExtra("param", 3);
                            startActivityForResult(intent, 1);
                        }
                    }
                    else{
                        // Any other URL is loaded in this same WebView. Returning true keeps it
                        // from opening elsewhere and stops scheme links from being loaded.
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Closes the dialog opened by getdata or onActivityResult once a page has
                    // loaded.
                    stopProgressDialog();
                    super.onPageFinished(view, url);
                }


            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return with no result Intent starts a fresh credential request. This holds for
        // any request code, so login, profile, password, payment and client-code screens all lead
        // back here.
        if(data==null){
            Log.i("cyx","onacresult");
            // 显示对话框
            startProgressDialog("加载中...");
            getguid();
        }
        super.onActivityResult(requestCode, resultCode, data);    }

    /**
     * 获得guid
     */
    private void getguid() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetLoginCredit";
        userid = StaticBean.USERID;
        Log.i("userid", userid);
        JSONObject obj = new JSONObject();
        try {
            // The service wants userid as a number; a non-numeric USERID closes the dialog and
            // stops, because no request can be built.
            obj.put("userid", Integer.valueOf(userid));
            obj.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
            stopProgressDialog();
            return;
        }
        Log.i("userid", userid);
        final String param = obj.toString();
        // getValue blocks on the network call, so it runs on its own thread and reports back only
        // through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getValue(StaticBean.URL, nameSpace, methodName, param, 1);
            }
        }).start();

    }

    /**
     * @param url
     *            获取webservice地址
     * @param nameSpace
     *            命名空间
     * @param methodName
     *            方法名
     * @param param
     *            请求参数
     * @param num
     *            判断参数
     */
    public void getValue(final String url, final String nameSpace, final String methodName,
                         final String param, final int num) {
        // Saves the raw response in valcity. If IsSuccess is the string "true" and num is 1, it
        // keeps CreditId as guid and posts 2. Any other IsSuccess posts 5, and a null response or
        // any exception posts 3.
        try {
            valcity = WebServiceUtil.CallWebService(url, nameSpace,
                    methodName, param);
            if (valcity != null) {
                Log.i("cyx", valcity);
                try {
                    JSONObject jsonObject = new JSONObject(valcity);
                    if (jsonObject.optString("IsSuccess").equals("true")) {
                        if (num == 1) {
                            guid = jsonObject.optString("CreditId");
                            Log.i("guid", guid);
                            if(guid!=null){
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            } else {
               handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }

    }

    /**
     * Builds the URL to load from guid and one of the saved return URLs, then loads it with a
     * WebViewClient that handles every app-scheme action.
     */
    private void getloginwap() {
        // When neither WhatCode nor login is set, the first set flag wins, in this order:
        // SELFCHANGE, CODECHANGE, ZfbPay, BindCcode. That flag is cleared, so each one shapes only
        // one load.
        if(!StaticBean.WhatCode&&!login){
            if(StaticBean.SELFCHANGE){
                url = StaticBean.baseurl1+"Jump.html?uid="+guid+"&returnurl="+selfurl;
                StaticBean.SELFCHANGE=false;
            }else if(StaticBean.CODECHANGE){
                url = StaticBean.baseurl1+"Jump.html?uid="+guid+"&returnurl="+codeurl;
                StaticBean.CODECHANGE=false;
            }else if(StaticBean.ZfbPay){
                url = refreshurl;
                StaticBean.ZfbPay=false;
            }else if(StaticBean.BindCcode){
                Log.i("burl",StaticBean.baseurl1+"Jump.html?uid="+guid+"&returnurl="+ccodeurl);
                url = StaticBean.baseurl1+"Jump.html?uid="+guid+"&returnurl="+ccodeurl;
                StaticBean.BindCcode=false;
            }else{
                // With no flag set, the credential and return URL are added as a fresh query to
                // the URL the activity was started with.
                url = getIntent().getStringExtra("url")+"?uid="+guid+"&returnurl="+reuturnurl;
            }
        }else{
            // Reached when WhatCode is set or a LoginNow link set login; login is cleared here so
            // later loads go back to the flag checks above.
            url = StaticBean.baseurl1+"Jump.html?uid="+guid+"&returnurl="+reuturnurl;
            login = false;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl(url);
        Log.i("url1", url);
        // Replaces the first client: links here also handle profile, password, payment,
        // client-code and close actions. Every one of them returns true.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("url", url);
                if(url.startsWith("jeezcn://")){
                    if(url.contains("LoginNow")){
                        if(url.lastIndexOf("[")>-1){
                            // Unlike the first client, this opens no login screen; it only records
                            // the return URL for the next credential load.
                            login=true;
                            reuturnurl = url.substring(url.lastIndexOf("[")+1, url.length()-1);
                            Log.i("returnurl", reuturnurl);
                        }
                    }else if(url.contains("setprofile")){
                        Log.i("cyx", url);
                        // The return URL is whatever follows the first "[" with its last character
                        // dropped. For "...setprofile[me.html]" that gives "me.html". Personal2
                        // starts with request code 2.
                        String part[] = url.split("\\[");
                        selfurl = part[1].substring(0, part[1].length()-1);
                        Log.i("selfurl", selfurl);
                        Intent intent = new Intent(ClientCodeRepresent.this,Personal2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("param", 1);
                        startActivityForResult(intent, 2);
                    }else if(url.contains("setpassword")){
                        String part[] = url.split("\\[");
                        codeurl = part[1].substring(0, part[1].length()-1);
                        Intent intent = new Intent(ClientCodeRepresent.this,Revise_Pwd.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("param", 1);
                        startActivityForResult(intent, 3);
                    }else if(url.contains("PayOrder")){
                        Log.i("url", url);
                        try {
                            String curl = URLDecoder.decode(url,"utf-8");
                            // The first 9 characters of the decoded link are dropped; that is the
                            // length of the scheme prefix the link was checked for. The rest must
                            // be a JSON object with Name and Arguements.
                            String curl1 = curl.substring(9, curl.length());
                            Log.i("curl", curl1);
                            try {
                                JSONObject object = new JSONObject(curl1);
                                Log.i("name", object.optString("Name"));
                                JSONObject object1 = object.optJSONObject("Arguements");
                                String url1 = object1.optString("Url");
                                Log.i("url1", url1);
                                // RefreshUrl is kept so that a later load with ZfbPay set reloads
                                // it; Url is the page handed to the payment screen under request
                                // code 4.
                                refreshurl = object1.optString("RefreshUrl");
                                Log.i("rereshurl", refreshurl);
                                Intent intent = new Intent(ClientCodeRepresent.this,buyZfbPay.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("url", url1);
                                startActivityForResult(intent, 4);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else if(url.contains("BindClientCode")){
                        try {
                            String curl = URLDecoder.decode(url,"utf-8");
                            String curl1 = curl.substring(9, curl.length());
                            Log.i("curl", curl1);
                            try {
                                JSONObject object = new JSONObject(curl1);
                                Log.i("name", object.optString("Name"));
                                JSONObject object1 = object.optJSONObject("Arguements");
                                // Saved for the Jump.html URL built when BindCcode is set;
                                // BindClientCode starts with request code 5.
                                ccodeurl= object1.optString("Url");
                                Log.i("rereshurl", ccodeurl);
                                Intent intent = new Intent(ClientCodeRepresent.this,BindClientCode.class);
                                intent.putExtra("param", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, 5);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            String curl = URLDecoder.decode(url,"utf-8");
                            String curl1 = curl.substring(9, curl.length());
                            try {
                                JSONObject object = new JSONObject(curl1);
                                String name = object.optString("Name");
                                Log.i("name", name);
                                //返回按钮点击事件
                                if(name.equals("BackClose")){
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    }
                }
                else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopProgressDialog();
                super.onPageFinished(view, url);
            }


        });

    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the WebView's history and closes the activity only when
        // none is left.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
