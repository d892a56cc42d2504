/*
 * Lets the user choose a goods category and a community scope, then runs a search and returns its
 * result to the calling activity. The category grid is filled by a background request for the
 * category list, and the confirm button sends a search request. Both requests run on worker
 * threads, and their replies come back through the shared handler on the UI thread. Grid taps
 * record the chosen category id, and when the search reply arrives the handler packs that id, the
 * scope flag and the raw result into the result intent and finishes.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闲置物品搜索
 */
public class GoodsSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = GoodsSearchActivity.class.getSimpleName();
    private CustomProgressDialog progressDialog;

    private GridView gridView;
    private View layTitle, layConfirm;
    private ImageButton ibBack, ibPublish;
    private TextView tvTitle;
    private SlipButton slipBtn;

    /**
     * Each request writes both fields and the worker thread reads them when it runs, so a second
     * request started before the first thread reads them would swap the first one's method name.
     */
    private String nameSpace, methodName;
    private Handler handler;
    private List<IdNameBean> categoryList;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Stays 0 until a grid item is tapped, so a search without a tap sends CategoryID 0.
     */
    private int selectedCategoryId = 0;
    /**
     * Copied from the slip button only when a search is sent, and read by the handler when the
     * reply arrives, so the returned flag matches the request.
     */
    private boolean isCurrentCommunity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_goods_search_activity);
        initViewAndSetListener();

        // Must be assigned before getAllGoodsCategory starts its thread, because the thread passes
        // this field to WebServiceUtil.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any message closes the progress dialog, including a what code that no case below
                // handles.
                stopProgressDialog();
                switch (msg.what) {
                    case 103:
                        ToastUtil.toastShort(GoodsSearchActivity.this, "没有进行住户认证");
                        break;
                    case 105:
                        parseCategoryInfo((String) msg.obj);
                        break;
                    case 107:
                        ToastUtil.toastShort(GoodsSearchActivity.this, msg.obj + "");
                        break;
                    // The caller receives the unparsed result string together with the category id
                    // and scope that produced it.
                    case 100:
                        Intent intent = new Intent();
                        intent.putExtra("isCurrentCommunity", isCurrentCommunity);
                        intent.putExtra("selectedCategoryId", selectedCategoryId);
                        intent.putExtra("searchResult", (String) msg.obj);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        };
        // Runs after initViewAndSetListener, so gridView exists by the time the category reply is
        // parsed.
        getAllGoodsCategory();
    }

    /**
     * On a JSONException it returns without touching the grid, so the grid stays empty and
     * categoryList keeps its old value.
     */
    private void parseCategoryInfo(String data) {
        try {
            categoryList = SQTUtil.getIdNameList(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Names are added in categoryList order, so grid position n shows the name of categoryList
        // item n; for example, a list holding id 3 then id 7 maps position 1 to id 7.
        List<String> nameList = new ArrayList();
        for (IdNameBean item : categoryList) {
            nameList.add(item.getName());
        }
        arrayAdapter = new ArrayAdapter<String>(GoodsSearchActivity.this, R.layout.jz_goods_category_item, nameList);
        gridView.setAdapter(arrayAdapter);
    }

    /**
     * Without a network it shows a toast and returns before the progress dialog opens, so the grid
     * stays empty.
     */
    private void getAllGoodsCategory() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetFleaMarketCategoryList";
        final JSONObject param = new JSONObject();
        try {
            param.put("UserId", StaticBean.USERID);
            param.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds the JSON string on the UI thread; a failed put is only printed, so the request
        // still goes out with whatever fields were added.
        final String strEntity = param.toString();

        // The web call runs off the UI thread, and its reply reaches the UI only through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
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
        tvTitle.setText("搜索分类");

        ibPublish = (ImageButton) findViewById(R.id.ibMenu);
        ibPublish.setVisibility(View.VISIBLE);
        ibPublish.setImageResource(R.drawable.jz_tianjia_selector);
        ibPublish.setBackgroundResource(R.drawable.btn_back_bg);
        ibPublish.setOnClickListener(this);

        layTitle = findViewById(R.id.layTitle);

        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);

        slipBtn = (SlipButton) findViewById(R.id.slipBtn);
        // Starts checked, which matches the default true of isCurrentCommunity.
        slipBtn.setChecked(true);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long idx) {
                view.setSelected(true);
                // Uses the same position to look up categoryList, which works because the
                // adapter's names were built from that list in the same order.
                selectedCategoryId = categoryList.get(position).getId();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;

            case R.id.ibMenu:
                CommonUtils.showPublishInfoDialog(GoodsSearchActivity.this, ibPublish);
                break;

            case R.id.layConfirm:
                // canSubmit returns true, so each confirm click goes on to submitSearchInfo.
                if (canSubmit()) {
                    submitSearchInfo();
                }
                break;
        }
    }

    private void submitSearchInfo() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        // Reads the switch before the request is built, so the flag the handler returns matches
        // the IsCurrent value sent.
        isCurrentCommunity = slipBtn.isChecked();

        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetFleaMarketList";
        final JSONObject param = new JSONObject();
        try {
            param.put("UserId", StaticBean.USERID);
            param.put("UserToken", StaticBean.UserToken);
            // The request asks only for page index 0.
            param.put("PageIndex", 0);
            param.put("IsCurrent", slipBtn.isChecked());
            param.put("communityID", CommonUtils.getDefaultCommunity(this).getId());
            // Sends the last tapped category, or 0 if none was tapped.
            param.put("CategoryID", selectedCategoryId);
            param.put("MarketType", 0);
            // the user token is left out of the log
            Log.e(tag, "param=CategoryID:" + selectedCategoryId + ", IsCurrent:" + slipBtn.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = param.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
            }
        }).start();
    }

    /**
     * Takes no input and returns true.
     */
    private boolean canSubmit() {
        return true;
    }
}
