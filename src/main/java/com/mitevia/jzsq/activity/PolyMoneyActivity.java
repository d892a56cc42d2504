/*
 * Shows the user's points total and a paged list of point records that supports pull-to-refresh.
 * getSomeIntegralInfo sends the current pageIndex on a worker thread along with the activity's
 * handler. The handler hides the progress dialog for each message, parses a 105 reply into beans,
 * and rolls back paging state on 103 or 107. A header pull sets pageIndex to 0 and marks a header
 * refresh, so showPayBillInfo replaces the list. A footer pull increments pageIndex, so the
 * results are appended.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.IntegralAdapter;
import com.mitevia.jzsq.bean.IntegralBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚米
 */
public class PolyMoneyActivity extends BaseActivity implements View.OnClickListener{
    private static final String                 tag                      = "PolyMoneyActivity";
    private ImageButton       ibBack;
    private TextView          tvTitle;
    private ListView          lvIntegralInfo;
    private TextView          tvTotalIntegral;
    private CustomProgressDialog progressDialog;

    private PullToRefreshView           pullToRefresh;
    /**
     * 0 is the first page. A footer pull increments it before requesting, and onRequestFailed
     * decrements it after a failed load-more.
     */
    private int                         pageIndex                = 0;
    /**
     * True from a header pull until the reply or failure is handled; it tells showPayBillInfo and
     * onRequestFailed to close the header spinner.
     */
    private boolean                     isHeaderRefresh          = false;
    private int                         totalIntegral; // 返回的总的积分
    /**
     * The same list object is given to the adapter, so addAll followed by notifyDataSetChanged is
     * enough to show appended rows.
     */
    private List<IntegralBean> integralList = new ArrayList<>();
    private IntegralAdapter integralAdapter;
    private Handler                     handler;

    private String nameSpace, methodName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_poly_money);
        initViewAndSetListener();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, matching the startProgressDialog call in
                // getSomeIntegralInfo.
                stopProgressDialog();
                switch (msg.what){
                    case 103:
                        ToastUtil.toastShort(PolyMoneyActivity.this,"没有进行住户认证");
                        onRequestFailed();
                        break;
                    case 105:
                        parseIntegralInfo((String) msg.obj);
                        break;
                    case 107:
                        ToastUtil.toastShort(PolyMoneyActivity.this,msg.obj+"");
                        onRequestFailed();
                        break;
                }
            }
        };
        getSomeIntegralInfo();
    }

    /**
     * 解析交易数据
     *
     * @param json
     */
    private void parseIntegralInfo(String json) {
        try {
            // This local list shadows the field; it holds only this reply's records until
            // showPayBillInfo merges them.
            List<IntegralBean> integralList = new ArrayList<>();
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                totalIntegral = jsonObject.optInt("CustomerIntegral");
                // Unlike the opt calls, getJSONArray throws when Records is missing or not an
                // array. That skips the total text and showPayBillInfo, though totalIntegral has
                // already been assigned.
                JSONArray recordArr = jsonObject.getJSONArray("Records");
                for (int i = 0; i < recordArr.length(); i++) {
                    JSONObject tempObj = recordArr.getJSONObject(i);
                    IntegralBean integralBean = new IntegralBean();
                    integralBean.setIntegralNo(tempObj.optString("Number"));
                    integralBean.setBillType(tempObj.optString("NumberType"));
                    integralBean.setIntegralCount(tempObj.optInt("IntegralCount"));
                    integralBean.setBigType(tempObj.optInt("BigType"));
                    integralBean.setSmallType(tempObj.optInt("SmallType"));
                    integralBean.setCreateTime(tempObj.optString("CreateTime"));
                    integralList.add(integralBean);
                }
            }

            // A null json passes an empty list, and the total shows the previous totalIntegral
            // value.
            tvTotalIntegral.setText(totalIntegral+"");
            showPayBillInfo(integralList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示交易相关信息
     *
     * @param integralList
     */
    private void showPayBillInfo(List<IntegralBean> integralList) {
        // On page 0 the field list is cleared first, so a header refresh replaces the rows instead
        // of appending to them.
        if (pageIndex == 0) {// 进行数据初始化
            this.integralList.clear();
            if (integralList == null || integralList.size() == 0) {// 服务器没有返回数据
                pullToRefresh.setVisibility(View.GONE);
                ToastUtil.toastShort(PolyMoneyActivity.this, "暂无积分");
            } else {
                pullToRefresh.setVisibility(View.VISIBLE);
                this.integralList.addAll(integralList);
                // A new adapter is built here, or on a load-more before any non-empty first page.
                integralAdapter = new IntegralAdapter(this, this.integralList);
                lvIntegralInfo.setAdapter(integralAdapter);
            }
            if (isHeaderRefresh) {// 如果有下拉刷新
                pullToRefresh.onHeaderRefreshComplete();
                isHeaderRefresh = false;
            }
        } else {// 进行加载更多
            // Load-more branch. For example, page 0 with 3 records followed by page 1 with 2
            // leaves 5 rows and refreshes the existing adapter.
            if (integralList == null || integralList.size() == 0) {// 服务器没有返回数据
                ToastUtil.toastShort(PolyMoneyActivity.this, "所有数据已加载完毕");
            } else {
                this.integralList.addAll(integralList);
                // The adapter is still null here when the first page came back empty.
                if (integralAdapter == null) {
                    integralAdapter = new IntegralAdapter(this, this.integralList);
                    lvIntegralInfo.setAdapter(integralAdapter);
                } else {
                    integralAdapter.notifyDataSetChanged();
                }
            }
            pullToRefresh.onFooterRefreshComplete();
        }
    }

    /**
     * A failed header refresh only closes the header. A failed load-more steps pageIndex back, so
     * a failed pull for page 2 leaves it at 1 and the next pull asks for page 2 again.
     */
    private void onRequestFailed() {
        if (isHeaderRefresh) {
            pullToRefresh.onHeaderRefreshComplete();
            isHeaderRefresh = false;
        } else if (pageIndex > 0) {
            pageIndex--;
            pullToRefresh.onFooterRefreshComplete();
        }
    }

    /**
     * 获取聚米
     */
    private void getSomeIntegralInfo() {
        // With no network it rolls back the paging state and returns before any dialog is started.
        if (!CommonUtils.isNetworkAvailable(PolyMoneyActivity.this)) {
            ToastUtil.toastShort(this,"没有连接网络");
            onRequestFailed();
            return;
        }
        startProgressDialog(null);
        nameSpace = "http://tempuri.org/";
        methodName = "GetIntegralRecord";
        JSONObject object = new JSONObject();
        try {
            // USERID must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise, which the JSONException catch does not handle.
            object.put("UserId", Integer.parseInt(StaticBean.USERID));
            object.put("UserToken", StaticBean.UserToken);
            // Sends the current page number, after any change made by a header or footer pull.
            object.put("PageIndex", pageIndex);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String param = object.toString();
        Log.e(tag, "request="+methodName+" page="+pageIndex);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply reaches the handler field, which is assigned in setUpViewAndData
                // before the first request.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, param,202,handler);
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
        tvTitle.setText("积分");
        tvTotalIntegral = (TextView) findViewById(R.id.tvTotalIntegral);
        lvIntegralInfo = (ListView) findViewById(R.id.lvRealList);
        pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        // Resets to the first page and marks a header refresh so the reply replaces the list.
        pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageIndex = 0;
                isHeaderRefresh = true;
                getSomeIntegralInfo();
            }
        });
        // Advances the page before requesting; onRequestFailed undoes this if the request fails.
        pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                pageIndex++;
                getSomeIntegralInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                PolyMoneyActivity.this.finish();
                break;
        }

    }
}
