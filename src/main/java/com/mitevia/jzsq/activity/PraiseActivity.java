/*
 * Collects a praise message, contact name, contact phone and optional images, and submits them to
 * the web service method CreateComplaintBill with TypeID 3. A confirm click must pass
 * CommonUtils.onClickPre, then the menu permission check, then canSubmit, before submitPraiseInfo
 * encodes each attachment as base64 on a worker thread and sends the request. The handler shows
 * the server's message and closes the screen on code 100, and shows the text carried by code 107.
 * onActivityResult adds a picked or captured image to the shared accessories list and rebinds it
 * to PolyAccessoriesView. A broadcast receiver, registered in setUpViewAndData and unregistered in
 * onDestroy, refills the contact fields and shows the unbound client-code dialog.
 */
package com.mitevia.jzsq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.PolyAccessoriesView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = PraiseActivity.class.getSimpleName();

    private ImageButton ibBack;
    private ImageButton ibMenu;
    private PolyAccessoriesView polyAccessoriesView;
    private TextView tvTitle;

    private View layConfirm;
    private ClientCodeView clientCodeView;

    private CustomProgressDialog progressDialog;
    private Handler handler;
    private String nameSpace;
    private String methodName;

    private MyBroadCastReceiver mReceiver;
    private EditText etPraiseContent, etLinkName, etLinkPhone;
    /**
     * Filled by canSubmit on the UI thread and read later by the submit worker thread, so
     * validation must run before each submit.
     */
    private String valcity, praiseContent, linkName, linkPhone;
    /**
     * The same list is bound to polyAccessoriesView, extended in onActivityResult and read by the
     * submit thread.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_praise_activity);
        initViewAndSetListener();
        // The contact fields are prefilled from StaticBean before the receiver is registered; the
        // "get_owner_info_success" broadcast fills them again later.
        setOwnerInfo();

        mReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_owner_info_success");
        filter.addAction("receiver_not_bind_client_code");
        filter.addAction("service_type_changed");
        registerReceiver(mReceiver, filter);

        // A request starts only from a confirm click, and by then this handler is already
        // assigned.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();
                switch (msg.what) {
                    // On success the toast text is the reply's "Message" field, and the screen
                    // closes at once.
                    case 100:
                        ToastUtil.toastShort(PraiseActivity.this,
                                getSuccessMessage(msg.obj.toString()));
                        PraiseActivity.this.finish();
                        break;
                    case 107:
                        ToastUtil.toastShort(PraiseActivity.this,
                                msg.obj + "");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns "" both for text that is not valid JSON and, through optString, for a reply without
     * "Message".
     */
    private String getSuccessMessage(String result) {
        try {
            JSONObject responseJson = new JSONObject(result);
            return responseJson.optString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setOwnerInfo() {
        etLinkName.setText(StaticBean.NAME);
        etLinkPhone.setText(StaticBean.PHONE);
    }

    private void initViewAndSetListener() {

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我要表扬");
        ibMenu = (ImageButton) findViewById(R.id.ibMenu);
        ibMenu.setImageResource(R.drawable.ic_work_list);
        ibMenu.setVisibility(View.VISIBLE);
        ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
        ibMenu.setOnClickListener(this);
        etPraiseContent = (EditText) findViewById(R.id.etPraiseContent);
        etLinkName = (EditText) findViewById(R.id.etLinkName);
        etLinkPhone = (EditText) findViewById(R.id.etLinkPhone);

        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);

        clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
        clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {

            @Override
            public void onClientCodeNotBind() {
                CommonUtils.showNotBindClientCodeDialog(PraiseActivity.this);
            }

            @Override
            public void onClientCodeChanged(String clientCode) {

            }
        });
        polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);
        try {
            polyAccessoriesView.bind(accessories);
        } catch (Exception ex) {
            // just in case while bind
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibBack:
                CommonUtils.hideInputMethod(PraiseActivity.this);
                PraiseActivity.this.finish();
                break;
            case R.id.ibMenu:
                // The menu button opens the history screen, passing a "type" extra that names the
                // query.
                Intent intent1 = new Intent();
                intent1.setClass(PraiseActivity.this, Apply_Complaint.class);
                intent1.putExtra("type", "投诉/建议历史查询");
                startActivity(intent1);
                break;
            case R.id.layConfirm:
                // When onClickPre returns false, the click is dropped before the permission check.
                if (!CommonUtils.onClickPre())
                    return;

                // canSubmit runs only inside onPermissionAccess, so the form fields are read and
                // checked only after access is granted; a denial only shows a toast naming the
                // screen title.
                CommonUtils.checkMenuPermission(PraiseActivity.this, "11",
                        "09", new CommonUtils.OnCheckPermissionListener() {

                            @Override
                            public void onPermissionAccess() {
                                if (!canSubmit())
                                    return;
                                submitPraiseInfo();
                            }

                            @Override
                            public void onPermissionDeny() {
                                ToastUtil.toastLong(getApplicationContext(),
                                        "抱歉，当前客户号没有" + tvTitle.getText().toString()
                                                + "功能");
                            }
                        });

                break;
        }
    }

    /**
     * 提交表扬信息
     */
    private void submitPraiseInfo() {
        // The offline check comes before the dialog and the worker thread, so nothing needs
        // undoing on return.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        startProgressDialog("正在提交...");
        nameSpace = "http://tempuri.org/";
        methodName = "CreateComplaintBill";

        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsonParam = new JSONObject();
                try {
                    JSONArray arrBase64 = new JSONArray();
                    // Attachments are encoded in list order by file path; with no attachments
                    // "PicFiles" is sent as an empty array.
                    if (null != accessories && accessories.size() > 0) {
                        for (int i = 0; i < accessories.size(); i++) {
                            arrBase64
                                    .put(CommonUtils.getBase64(accessories
                                            .get(i).getFileUrl()));
                        }
                    }

                    jsonParam.put("UserId",
                            StaticBean.USERID);
                    jsonParam.put("UserToken", StaticBean.UserToken);
                    // TypeID and ComplaintTypeNumber are fixed values sent with every praise,
                    // whatever the form contains.
                    jsonParam.put("TypeID", 3);
                    jsonParam.put("ComplaintTypeNumber", "100");
                    jsonParam.put("ContactName", linkName);
                    jsonParam.put("Phone", linkPhone);
                    jsonParam.put("Description", praiseContent);
                    // base 64
                    jsonParam.put("PicFiles", arrBase64);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String strEntity = jsonParam.toString();

                // The request is sent with code 201, and the handler acts on codes 100 and 107.
                WebServiceUtil.getServiceResponse(nameSpace, methodName,
                        strEntity, 201, handler);
            }
        }).start();
    }

    /**
     * Trims the three fields into the shared strings and checks them in order, stopping at the
     * first failure with its own toast. The phone check tests length only, so a 10-character entry
     * fails while any entry of 11 or more characters passes, digits or not.
     */
    private boolean canSubmit() {
        praiseContent = etPraiseContent.getText().toString().trim();
        linkName = etLinkName.getText().toString().trim();
        linkPhone = etLinkPhone.getText().toString().trim();

        if (TextUtils.isEmpty(praiseContent)) {
            ToastUtil.toastShort(this, "表扬内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(linkName)) {
            ToastUtil.toastShort(this, "联系人不能为空");
            return false;
        }
        if (TextUtils.isEmpty(linkPhone)) {
            ToastUtil.toastShort(this, "联系电话不能为空");
            return false;
        }
        if (linkPhone.length() < 11) {
            ToastUtil.toastShort(this, "联系电话格式不正确");
            return false;
        }
        return true;
    }

    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first two actions do anything here.
            if ("get_owner_info_success".equals(intent.getAction())) {
                setOwnerInfo();
            } else if ("receiver_not_bind_client_code".equals(intent
                    .getAction())) {
                CommonUtils.showNotBindClientCodeDialog(PraiseActivity.this);
            } else if ("service_type_changed".equals(intent
                    .getAction())) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in setUpViewAndData before the base class is
        // destroyed.
        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is added and nothing is rebound.
        if (resultCode != RESULT_OK)
            return;
        String path = "";
        switch (requestCode) {
            // Request code 1 takes the path from the returned intent and code 2 reads the static
            // CommonUtils.theLarge path; any other code leaves the path empty.
            case 1:
                path = CommonUtils.getUploadTempFile(this, data);
                break;
            case 2:
                path = CommonUtils.theLarge;
                break;
            default:
                break;
        }
        try {
            if (!TextUtils.isEmpty(path)) {
                Log.i("path", path);
                File fTheJpg = new File(path);
                if (fTheJpg.exists()) {
                    Accessory accessory = new Accessory();
                    // Takes the text after the last '/', so "/a/b/c.jpg" gives "c.jpg"; a path
                    // without '/' gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole path.
                    String fileName = path.substring(
                            path.lastIndexOf("/") + 1, path.length());
                    accessory.setFileUrl(path);
                    long size = fTheJpg.length();
                    accessory.setFileSize(size);
                    accessory.setFileName(fileName);
                    accessories.add(accessory);
                }
            }

            // The whole list is rebound after each result, even when no file was added, and any
            // exception from adding or binding is ignored.
            if (null != accessories && accessories.size() > 0) {
                Log.i("size", String.valueOf(accessories.size()));
                polyAccessoriesView.bind(accessories);
            }
        } catch (Exception ex) {

        }
    }
}
