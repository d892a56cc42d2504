/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the Type intent
 * extra (1 means user agreement). The source also depends on which package name pageNameBl
 * matches. One package is forwarded to Agreement2. A set of packages loads a fixed URL from
 * resources. NJactivity fetches both texts through GetExplainConfigure with a Version field, and
 * every other package calls getURL with the user id and token. Both fetch paths wrap the returned
 * HTML body in the same head block and load it as data inside their response callbacks.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Agreement extends BaseActivity implements View.OnClickListener {
    private static final String tag = Agreement.class.getSimpleName();
    private ImageButton btnback;
    private TextView txtname;
    private TextView tv_ConfigureSubject;
    /**
     * This field has the same name as its class, so the WebView.xxx calls below act on this field,
     * not on static members.
     */
    private WebView WebView;

    private String nameSpace;// 定义为空时为命名空间赋值
    private String methodName;// 定义为空时为请求的方法赋值
    /**
     * Set from the Type extra, default 0. Both request callbacks read it after setup.
     */
    int Type = 0;

    /**
     * This handler has no cases of its own, so the what 2 messages that getURL posts change
     * nothing here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    protected void setUpViewAndData() {
        // For package com.lanvezo.activity, Type is forwarded to Agreement2 and this screen finishes.
        // finish() does not return early, so the setup below still runs on this instance.
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity")) {
            Type = getIntent().getIntExtra("Type", 0);
            Intent intent = new Intent(Agreement.this, Agreement2.class);
            intent.putExtra("Type", Type);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.agreement);

        tv_ConfigureSubject = (TextView) findViewById(R.id.tv_ConfigureSubject);

        txtname = (TextView) findViewById(R.id.txtname);
        txtname.setText("隐私政策");

        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(this);

        WebView = (WebView) findViewById(R.id.ContentInfo);

        WebView.getSettings().setDomStorageEnabled(true);

        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setSupportZoom(true);
        WebView.getSettings().setBuiltInZoomControls(true);

        // Color 0 is fully transparent ARGB, so the layout background shows behind the page.
        WebView.setBackgroundColor(0);

        // Together with the wide viewport below, this zooms pages out to fit the screen width.
        // SINGLE_COLUMN also reflows text to that width.
        WebView.getSettings().setLoadWithOverviewMode(true);
        WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = WebView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);


        // Read again here because this path also runs when the forwarding branch did not. A
        // missing extra gives 0, which keeps the privacy title.
        Type = getIntent().getIntExtra("Type", 0);
        if (Type == 1) {
            txtname.setText("用户协议");
        }
        // Exactly one branch runs. NJactivity fetches both texts without user credentials. The
        // listed packages load the static YSurl page and hide the subject line. Every other
        // package fetches one named document for StaticBean.USERID.
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
            GetExplainConfigure();
        } else if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity") ||
                CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass") ||
                CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.LMactivity") ||
                CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YueHuaactivity") ||
                CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.FXactivity")) {
            tv_ConfigureSubject.setVisibility(View.GONE);
            WebView.loadUrl(getString(R.string.YSurl));
        } else {
            getURL();
        }
    }

    /**
     * 获取用户协议和隐私政策
     */
    private void GetExplainConfigure() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetExplainConfigure";

        JSONObject obj = new JSONObject();
        try {
            // Only Version 0 is sent. The reply is read for both RegistrationAgreement and
            // PrivacyAgreement.
            obj.put("Version", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, obj.toString());
        request.setCallback(new WebServiceStringCallback() {

            @Override
            public void onResponse(Object arg0) {
                try {
                    JSONObject obj = new JSONObject(arg0.toString());
                    String RegistrationAgreement = obj.optString("RegistrationAgreement");//注册协议内容
                    String PrivacyAgreement = obj.optString("PrivacyAgreement");//隐私条款内容

                    String content;
                    // Type 1 picks the registration text; Type 0 and Type 2 both pick the privacy
                    // text. optString gives an empty body when the key is missing.
                    if (Type == 1) {
                        content = obj.optString("RegistrationAgreement");
                    } else {
                        content = obj.optString("PrivacyAgreement");
                    }

                    // The head fixes UTF-8 and a device-width viewport scaled between 1.0 and 2.0.
                    // A null base URL makes the WebView treat the page as about:blank.
                    String Ss = "<head>\n"
                            + "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"
                            + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,maximum-scale=2.0,minimum-scale=1.0,user-scalable=no\" />\n"
                            + "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n"
                            + "    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" />\n" + "    <meta name=\"format-detection\" content=\"telephone=no\" />\n"
                            + "<head>\n" + "<body>" + content + "</body>";

                    tv_ConfigureSubject.setVisibility(View.GONE);
                    WebView.loadDataWithBaseURL(null, Ss, "text/html", "utf-8", null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(RequestException arg0) {
                // Only a toast is shown. The subject line stays visible and the WebView stays
                // empty.
                arg0.printStackTrace();
                ToastUtil.toastShort(Agreement.this, "请求服务失败，请稍后再试");
            }
        });

        RequestManager.getInstance().performRequest(request);
    }

    private void getURL() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetExplainConfigure";

        JSONObject obj = new JSONObject();
        try {
            obj.put("UserId", StaticBean.USERID);
            obj.put("UserToken", StaticBean.UserToken);
            // The privacy policy (Type 2) is asked for as such; any other Type asks for type 1, the
            // agreement that RegisterActivity's link, opened without a Type extra, relies on.
            obj.put("Type", Type == 2 ? 2 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, obj.toString());
        request.setCallback(new WebServiceStringCallback() {

            @Override
            public void onResponse(Object arg0) {
                // These start empty so that any parse failure below leaves IsSuccess as "" and
                // sends control to the error branch. That also means Item is non-null whenever
                // Content is read.
                String IsSuccess = "";
                String ErrorMessage = "";
                JSONObject Item = null;
                JSONObject obj;
                try {
                    obj = new JSONObject(arg0.toString());
                    // Item arrives as a JSON string nested inside the reply, so it is parsed a
                    // second time.
                    Item = new JSONObject(obj.optString("Item"));

                    // This reply flags success under "Success", unlike the "IsSuccess" key that
                    // Apply reads.
                    IsSuccess = obj.optString("Success");
                    ErrorMessage = obj.optString("ErrorMessage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (IsSuccess.equals("true")) {
                    String Ss = "<head>\n"
                            + "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"
                            + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,maximum-scale=2.0,minimum-scale=1.0,user-scalable=no\" />\n"
                            + "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n"
                            + "    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" />\n" + "    <meta name=\"format-detection\" content=\"telephone=no\" />\n"
                            + "<head>\n" + "<body>" + Item.optString("Content") + "</body>";

                    // Unlike the GetExplainConfigure path, the subject line stays visible here and
                    // shows the document's Name.
                    tv_ConfigureSubject.setText(Item.optString("Name"));
                    WebView.loadDataWithBaseURL(null, Ss, "text/html", "utf-8", null);
                } else {
                    // An empty server message falls back to the generic failure text.
                    if (TextUtils.isEmpty(ErrorMessage)) {
                        ErrorMessage = "请求服务失败，请稍后再试";
                    }
                    ToastUtil.toastShort(Agreement.this, ErrorMessage);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(RequestException arg0) {
                ToastUtil.toastShort(Agreement.this, "请求服务失败，请稍后再试");
                handler.sendEmptyMessage(2);
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onClick(View v) {
        // Only the top back button is registered with this listener.
        switch (v.getId()) {

            case R.id.top_img_back:
                finish();
                break;

            default:
                break;

        }
    }

}
