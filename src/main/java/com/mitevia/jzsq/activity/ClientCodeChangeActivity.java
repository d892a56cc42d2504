/*
 * Lets the user pick one of their client codes and switch to it. On setup it checks the network,
 * opens a progress dialog and asks WebServiceUtil for the user's client code list on a worker
 * thread, passing the activity's handler. The handler closes the dialog on every message, fills
 * the list from a 105 reply and shows a toast for 107. Tapping a row stores its position in
 * clickPos and sends that row's code as the new default. A 100 message reads the community id from
 * the same row, returns it as the activity result, broadcasts it and closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientCodeChangeActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = ClientCodeChangeActivity.class.getSimpleName();

    private ImageButton ibBack;
    private TextView tvTitle;

    private ListView lvClientCode;

    private ArrayAdapter<String> arrayAdapter;

    /**
     * Rows from the last list reply, in server order; ListView positions and clickPos index
     * straight into it, so the adapter must be built from this same list.
     */
    private List<ClientCodeBean> clientCodeList;

    /**
     * Raw reply text and its ErrorMessage, both written by getValue's worker thread.
     */
    private String valcity;
    private String result;
    /**
     * Shared by the list request and the switch thread, each of which overwrites both fields just
     * before its own call.
     */
    private String nameSpace;
    private String methodName;
    /**
     * Set on tap and read later by the handler, so a second tap before the reply arrives replaces
     * the row the reply is applied to.
     */
    private int clickPos;
    private CustomProgressDialog progressDialog;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity (the
     * main thread), while every request runs on a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so any message closes the dialog, even a code with no case
            // below.
            stopProgressDialog();
            switch (msg.what) {
                case 100:
                    ClientCodeBean clientCode = clientCodeList.get(clickPos);
                    String communityWithId = clientCode.getClientCodeWithCommunity();
                    // Takes the text between the first "(" and the last character, which is
                    // assumed to be ")": "A12(345)" gives indexOf 3 and substring(4, 7), that is
                    // "345". Without "(" the start is 0 and only the last character is dropped.
                    String communityId = communityWithId.substring(communityWithId.indexOf("(") + 1, communityWithId.length() - 1);
                    Intent data = new Intent();
                    data.putExtra("community", communityId);
                    setResult(RESULT_OK, data);
                    // setAction comes after setResult, and this same Intent, with its community
                    // extra, is then sent as the "finishchange" broadcast.
                    data.setAction("finishchange");
                    sendBroadcast(data);
                    CommonUtils.setUserDeviceInfo(getApplicationContext());
                    ClientCodeChangeActivity.this.finish();
                    break;
                case 105:
                    // A null obj becomes the text "null", which JSONObject rejects, so the parse
                    // catches the error and the list stays empty.
                    parseClientCodeListInfo("" + msg.obj);
                    break;
                case 107:
                    ToastUtil.toastShort(ClientCodeChangeActivity.this, "" + msg.obj);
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
        // The layout must be set before initViewAndSetListener looks up views; the list load
        // starts last so lvClientCode exists when its reply arrives.
        setContentView(R.layout.jz_list_common_activity);
        initViewAndSetListener();
        getClientCodeListInfo();
    }

    /**
     * Builds a new list each call; on a JSONException it keeps the entries parsed before the error
     * and still shows them.
     */
    private void parseClientCodeListInfo(String s) {
        try {
            clientCodeList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("ClientCodes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                ClientCodeBean clientCode = new ClientCodeBean();
                // ClientCodeToShow is stored as the client code, and that value is what the switch
                // request sends.
                clientCode.setClientCode(json.optString("ClientCodeToShow"));
                clientCode.setName(json.optString("Name"));
                clientCode.setPhone(json.optString("Phone"));
                clientCode.setIDNumber(json.optString("IDNumber"));
                clientCode.setCommunityName(json.optString("CommunityName"));
                // This field is both the row label and the source of the community id that the
                // handler cuts out on message 100.
                clientCode.setClientCodeWithCommunity(json.optString("ClientCodeWithCommunity"));
                clientCodeList.add(clientCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showClientCodeList(clientCodeList);
    }

    private void showClientCodeList(List<ClientCodeBean> clientCodeList) {
        // An empty result leaves the list and any earlier adapter untouched.
        if (!CommonUtils.isEmpty(clientCodeList)) {
            List<String> clientCodeWithCommunityList = new ArrayList<>();
            for (ClientCodeBean clientCode : clientCodeList) {
                clientCodeWithCommunityList.add(clientCode.getClientCodeWithCommunity());
            }
            arrayAdapter = new ArrayAdapter<>(this, R.layout.jz_list_client_code_item, clientCodeWithCommunityList);
            lvClientCode.setAdapter(arrayAdapter);
        }
    }

    private void getClientCodeListInfo() {
        // Returns before the dialog opens, so going offline never leaves a spinner up.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog(null);
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserClientCodeList";
        JSONObject jsonObject = new JSONObject();
        try {
            // UserId is sent here as the stored string, while the switch request sends it as an
            // int.
            jsonObject.put("UserId", StaticBean.USERID);
            jsonObject.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = jsonObject.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; WebServiceUtil posts the outcome to handler, and 202
                // is passed through as given.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler);
            }
        }).start();
    }

    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("切换小区");

        // The shared layout names its list lvVistorPassHistory, and this screen reuses it.
        lvClientCode = (ListView) findViewById(R.id.lvVistorPassHistory);
        // Converts 1 dp to pixels for this screen's density, so the divider stays one dp thick.
        lvClientCode.setDividerHeight(CommonUtils.dip2px(this, 1));
        lvClientCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                 clickPos = position;
                submitDefaultClientCodeInfo(position);
            }
        });
    }

    private void submitDefaultClientCodeInfo(final int position) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        // The dialog stays open until the handler receives any message for this request.
        startProgressDialog("正在切换小区...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // An empty USERID is sent as -1; otherwise the string is parsed to an int.
                    jsonObject.put("UserId", !TextUtils.isEmpty(StaticBean.USERID) ? Integer.parseInt(StaticBean.USERID) : -1);
                    jsonObject.put("UserToken", StaticBean.UserToken);
                    // position is the tapped row and indexes clientCodeList on this worker thread,
                    // so the list must not have been replaced since the tap.
                    jsonObject.put("ClientCode", clientCodeList.get(position).getClientCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = jsonObject.toString();
                nameSpace = "http://tempuri.org/";
                methodName = "SetDefaultClientCodeV2";
                // The reply goes to handler through WebServiceUtil, and 201 is passed through as
                // given.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 201, handler);
            }
        }).start();
        // Runs on the main thread right after the request thread starts and does not wait for its
        // reply.
        CommonUtils.getBluetoothAddress(this.getApplicationContext());
    }

    /**
     * Makes the switch call directly against StaticBean.URL and stores a new Bluetooth key built
     * from the reply. It posts 4 with the community on success and 3 on failure. A null reply
     * posts nothing.
     */
    protected void setdefaultcode(final String community, final String clientcode) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String usid = StaticBean.USERID;
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("UserId", usid);
                        jsonObject1.put("UserToken", StaticBean.UserToken);
                        jsonObject1.put("ClientCode", clientcode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String param = jsonObject1.toString();
                    String result = WebServiceUtil.CallWebService(StaticBean.URL,
                            "http://tempuri.org/", "SetDefaultClientCodeV2", param);
                    Log.i("cyx", result);
                    CommonUtils.getBluetoothAddress(getApplicationContext());
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String IsSuccess = jsonObject.optString("IsSuccess");
                            // Built as "-b&-" + PeopleType + "-" + PeopleID + "-". For PeopleType
                            // "1" and PeopleID "20" this gives "-b&-1-20-". The key is saved
                            // before success is checked.
                            StaticBean.EKey = "-b&-" + jsonObject.optString("PeopleType")
                                    + "-" + jsonObject.optString("PeopleID") + "-";
                            CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
                            jsonObject.optString("ErrorMessage");
                            jsonObject.optString("ClientCodeToShow");
                            // optString returns "" for a missing key, so a reply without IsSuccess
                            // counts as failure and cannot throw here.
                            if (IsSuccess.equals("true")) {
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                msg.obj = community;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(3);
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
     * Calls the service directly and keeps the raw reply in valcity. Only num 1 posts on success:
     * 1 if clientCodeList has entries, otherwise 2. Any failure posts 3, and result then holds
     * ErrorMessage.
     */
    public void getValue(final String urls, final String nameSpaces, final String methodNames,
                         final String paramss, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
                    if (valcity != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(valcity);
                            String IsSuccess = jsonObject.optString("IsSuccess");
                            result = jsonObject.optString("ErrorMessage");
                            if (IsSuccess.equals("true")) {
                                if (num == 1) {
                                    if (clientCodeList != null && clientCodeList.size() > 0) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                            } else {
                                handler.sendEmptyMessage(3);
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

    @Override
    public void onClick(View view) {
        // The back button is the only view registered with this listener.
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }
    }
}
