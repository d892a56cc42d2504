/*
 * Shows the user's verified client codes and lets one of them be made the default. getData queues
 * message 0 to open the dialog; getValue then fetches the list on a worker thread, fills lists,
 * saves the current entry's property company id and posts 1, 2, 3 or 107. setDefaultClientCode
 * stores the chosen position in optPos and sends the switch request. On a 105 message the handler
 * saves service type and community data, moves the current flag to optPos, refreshes owner info in
 * the background, broadcasts "finishchange" and reloads the menu. lists, optPos and result are
 * shared between worker threads and the handler.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ClientCodeAdapter;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已认证信息
 */
public class ClientCodeList extends BaseActivity {

    private static final String tag = ClientCodeList.class.getSimpleName();
    private ClientCodeAdapter adapter;
    /**
     * Replaced by a new list on each successful list reply; the handler and refreshClientCodeList
     * read whichever list is current.
     */
    private List<ClientCodeBean> lists;
    /**
     * valcity holds the raw list reply and result holds its ErrorMessage; case 3 shows result.
     */
    private String valcity = null, result = null;
    private ListView gridView;
    private TextView txttitle;
    private LinearLayout ll_topmenu;
    private String nameSpace;
    private String methodName;
    private ImageButton btnback;
    /**
     * Position passed to setDefaultClientCode; on message 105 it picks the entry marked current.
     */
    private int optPos;
    private CustomProgressDialog progressDialog;

    /**
     * Each case closes the dialog itself. Case 0 opens it and leaves it open.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted before the list request starts so the dialog opens through the handler on
                // the main thread.
                case 0:// 开始
                    startProgressDialog(null);
                    break;
                case 1:
                    // A new adapter is built per list reply, so the view always shows the latest
                    // lists object.
                    adapter = new ClientCodeAdapter(ClientCodeList.this, lists);
                    gridView.setAdapter(adapter);
                    stopProgressDialog();
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(ClientCodeList.this, "没有相关的咨询信息！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3:
                    stopProgressDialog();
                    // getValue sets result from ErrorMessage before posting 3, so the toast shows
                    // that reply's message.
                    Toast.makeText(ClientCodeList.this, result + "", Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 105:
                    CommonUtils.getBluetoothAddress(ClientCodeList.this.getApplicationContext());
                    String switchResult = msg.obj.toString();
                    // The raw reply is passed to SQTUtil first, and only after that is it parsed
                    // here for community data.
                    SQTUtil.parseServiceTypeInfo(ClientCodeList.this.getApplicationContext(), switchResult);
                    try {
                        JSONObject communityJson = new JSONObject(msg.obj.toString());
                        // optInt gives 0 and optString gives "" for missing keys, so the community
                        // is saved only when the reply has both a non-zero id and a name.
                        if (communityJson.optInt("CommunityID") != 0 && !TextUtils.isEmpty(communityJson.optString("CommunityName"))) {
                            CommonUtils.setClientCodeCommunityInfo(ClientCodeList.this.getApplicationContext(),
                                    new IdNameBean(communityJson.optInt("CommunityID"), communityJson.optString("CommunityName")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Needs lists, adapter and an in-range optPos from an earlier list load and
                    // setDefaultClientCode call.
                    refreshClientCodeList();
                    ToastUtil.toastShort(ClientCodeList.this, "成功设置为默认的客户号");
                    // This broadcast carries no extras; receivers get only the "finishchange"
                    // action.
                    ClientCodeList.this.sendBroadcast(new Intent("finishchange"));
                    CommonUtils.setUserDeviceInfo(ClientCodeList.this.getApplicationContext());
                    stopProgressDialog();
                    // The completion callback is empty, so the reloaded menu is not acted on here.
                    CommonUtils.getCommonMenu(ClientCodeList.this, new CommonUtils.OnMenuLoadCompletedListener() {
                        @Override
                        public void onMenuLoadCompleted() {
                        }
                    });
                    break;
                case 107:
                    stopProgressDialog();
                    ToastUtil.toastShort(ClientCodeList.this, "" + msg.obj);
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
        // The layout must be set before initviews looks up views; getData runs last so gridView
        // exists when message 1 arrives.
        setContentView(R.layout.complaint_history_show);
        initviews();
        getData();
    }

    /**
     * Compares the reply's PropertyCompanyID with the stored one, which defaults to -1. Stored 5
     * and reply 7: saves 7 and broadcasts "property_company_id_changed". Reply 5: does nothing. A
     * missing key reads as 0.
     */
    protected void parseInfo(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.optInt("PropertyCompanyID") != SharedUtil.getSharedCurrentPropertyCompanyId(this, -1)) {
                SharedUtil.setSharedCurrentPropertyCompanyId(this, jsonObject.optInt("PropertyCompanyID"));
                sendBroadcast(new Intent("property_company_id_changed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every flag before setting one, so exactly one entry is current. An optPos out of
     * range throws IndexOutOfBoundsException on the main thread.
     */
    private void refreshClientCodeList() {
        for (ClientCodeBean c : lists) {
            c.setIsCurrent(false);
        }
        lists.get(optPos).setIsCurrent(true);
        // StaticBean.ClientCode is updated before getUserInfo starts, so that request runs after
        // the switch.
        StaticBean.ClientCode = lists.get(optPos).getClientCode();
        getUserInfo();
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches owner info on its own thread, fills StaticBean's name, phone, title and company
     * flag, and broadcasts "get_owner_info_success". A failed or unparseable reply changes nothing
     * and sends no broadcast.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String usid = StaticBean.USERID;
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        // Sends the lowercase "userid" key, as getData does, unlike the "UserId"
                        // key used by the switch request.
                        jsonObject1.put("userid", usid);
                        jsonObject1.put("UserToken", StaticBean.UserToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String param = jsonObject1.toString();
                    String result = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "GetOwnerInfo", param);
                    Log.i("cyx", result);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String IsSuccess = jsonObject.optString("IsSuccess");
                            jsonObject.optString("ErrorMessage");
                            if (IsSuccess.equals("true")) {
                                // Parses the same reply a second time, so userjson holds the same
                                // fields as jsonObject.
                                JSONObject userjson = new JSONObject(result);
                                StaticBean.NAME = userjson.optString("FullName");
                                StaticBean.PHONE = userjson.optString("PhoneNumber");
                                StaticBean.TITLE = userjson.optString("CommunityName");
                                StaticBean.IsCompanyMember = userjson.optBoolean("IsCompanyMember", false);
                                ClientCodeList.this.sendBroadcast(new Intent("get_owner_info_success"));
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts the default-code switch for one row, using the position and code passed in by the
     * caller.
     */
    public void setDefaultClientCode(int position, final String clientCode) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        // optPos is set only after the network check passes, so an offline attempt keeps the
        // previous position.
        optPos = position;
        startProgressDialog("正在设置...");

        String usid = StaticBean.USERID;
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("UserId", usid);
            jsonObject1.put("UserToken", StaticBean.UserToken);
            jsonObject1.put("ClientCode", clientCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The parameters are built on the main thread, and the worker thread only makes the call.
        final String param = jsonObject1.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // WebServiceUtil delivers the reply to handler, and 202 is passed through as
                // given.
                WebServiceUtil.getServiceResponse("http://tempuri.org/",
                        "SetDefaultClientCodeV2", param, 202, handler);
            }
        }).start();
    }

    /**
     * The dialog is started through the handler before the list request thread starts, so
     * message 0 is queued ahead of the reply's message.
     */
    public void getData() {
        // 通知handler执行相应操作
        handler.sendEmptyMessage(0);
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserClientCodeList";
        String usid = StaticBean.USERID;
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userid", usid);
            jsonObject1.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject1.toString();
        // num 1 selects the branch of getValue that parses ClientCodes into lists.
        getValue(StaticBean.URL, nameSpace, methodName, param, 1);
    }

    /**
     * Runs the call on a new thread and talks to the UI only through handler messages. With a num
     * other than 1, a successful reply posts nothing and the dialog stays open.
     */
    public void getValue(final String urls, final String nameSpaces, final String methodNames,
                         final String paramss, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);

                    if (valcity != null) {
                        JSONObject jsonObject = new JSONObject(valcity);
                        String IsSuccess = jsonObject.optString("IsSuccess");
                        // result is written before any message is posted, so case 3 reads this
                        // reply's ErrorMessage.
                        result = jsonObject.optString("ErrorMessage");
                        if (IsSuccess.equals("true")) {
                            if (num == 1) {
                                // A new list is assigned before parsing, so the UI never sees rows
                                // mixed from two replies.
                                lists = new ArrayList<ClientCodeBean>();
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("ClientCodes");

                                if (lists.size() > 0) {
                                    lists.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    ClientCodeBean clientcode = new ClientCodeBean();

                                    clientcode.setClientCode(json
                                            .optString("ClientCodeToShow"));
                                    clientcode.setName(json.optString("Name"));
                                    clientcode.setPhone(json.optString("Phone"));
                                    clientcode.setIDNumber(json
                                            .optString("IDNumber"));
                                    clientcode.setCommunityName(json
                                            .optString("CommunityName"));
                                    // A missing IsCurrent flag reads as false.
                                    clientcode.setIsCurrent(json
                                            .optBoolean("IsCurrent"));
                                    // Only the server's current entry can change the stored
                                    // company id. For example, if that entry has 7 and 5 is
                                    // stored, 7 is saved and "property_company_id_changed" is
                                    // broadcast.
                                    if (json.optBoolean("IsCurrent") && json.optInt("PropertyCompanyID") != SharedUtil.getSharedCurrentPropertyCompanyId(ClientCodeList.this, -1)) {
                                        SharedUtil.setSharedCurrentPropertyCompanyId(ClientCodeList.this, json.optInt("PropertyCompanyID"));
                                        sendBroadcast(new Intent("property_company_id_changed"));
                                    }
                                    lists.add(clientcode);

                                }
                                // An empty ClientCodes array posts 2, which shows the no-data
                                // toast. A JSON error posts 107, which closes the dialog.
                                if (lists != null && lists.size() > 0) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // A null reply posts 107, which closes the dialog and shows the failure
                        // text.
                        handler.obtainMessage(107, "获取数据失败").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(107, "获取数据失败").sendToTarget();
                }
            }
        }).start();
    }

    private void initviews() {
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("已认证信息");
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        // Back just finishes the screen; a request still running will post to the handler
        // afterwards.
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClientCodeList.this.finish();
            }
        });
        gridView = (ListView) findViewById(R.id.complaint); // 检索该组件实例
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that a request may still have open before the activity is torn down.
        stopProgressDialog();
        super.onDestroy();
    }

}
