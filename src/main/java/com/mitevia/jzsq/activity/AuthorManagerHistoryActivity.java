/*
 * Shows a paged list of visitor invitations fetched from a web service, with pull-down refresh and
 * pull-up paging. setUpViewAndData wires the views and a Handler, then requests page 0.
 * getSomeVisitorPassHistory builds a JSON request from the stored user id, token and pageIndex,
 * and getValue runs the call on a new thread and posts the outcome to the handler. A successful
 * reply goes to parseVisitorPassInfo, which appends rows to authorManagerList, the list the
 * adapter shows. Failures go through finishFailedRefresh, which closes a pending pull gesture and
 * undoes a page increment.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.AuthorManagerHistoryAdapter;
import com.mitevia.jzsq.bean.AuthorManagerBean;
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
 * 访客邀请记录界面
 */
public class AuthorManagerHistoryActivity extends BaseActivity implements
        View.OnClickListener{
    private static final String tag = AuthorManagerHistoryActivity.class
            .getSimpleName();
    private ListView listview;
    private AuthorManagerHistoryAdapter adapter;
    private CustomProgressDialog progressDialog;
    private Handler handler;
    /**
     * Both are reassigned on every request and then passed on to getValue.
     */
    private String nameSpace,methodName;
    /**
     * Raw reply of the latest web-service call; it is written on the worker thread.
     */
    private String valcity;
    private AuthorManagerBean visitorPass;
    private ImageButton ibBack;
    private TextView tvTitle;
    private View view_line;
    private ImageView ivNoData;
    private PullToRefreshView pullToRefresh;
    /**
     * Rows of all loaded pages in order; the adapter is built over this same list, so appending to
     * it and calling notifyDataSetChanged updates the view.
     */
    private List<AuthorManagerBean> authorManagerList=new ArrayList<AuthorManagerBean>();
    /**
     * Page number sent as pageIndex, where 0 is the first page: a header refresh resets it to 0, a
     * footer refresh increments it before the request, and a failed footer load decrements it
     * again.
     */
    private int pageIndex=0;
    /**
     * True only while a pull-down refresh waits for its reply, so that the header animation is
     * closed once, whether the reply succeeds or fails.
     */
    private boolean isHeaderRefresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_authormanager_history);
        initViewAndSetListener();
        // Created before the first request, so replies posted from the worker thread have a
        // target; it runs on the looper of the thread that creates it.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message closes the progress dialog first, whatever its code.
                stopProgressDialog();
                switch (msg.what)
                {

                    // Posted by getValue when IsSuccess is "true"; obj is the whole reply text,
                    // parsed again here.
                    case 105:
                        String strVisitorPassData = (String) msg.obj;
                        parseVisitorPassInfo(strVisitorPassData);
                        break;
                    // Posted when IsSuccess is anything else; obj is the server's ErrorMessage,
                    // and the pending pull gesture is closed and any page increment is rolled
                    // back.
                    case 107:
                        ToastUtil.toastShort(AuthorManagerHistoryActivity.this, msg.obj+"");
                        finishFailedRefresh();
                        break;
                    case 103:
                        ToastUtil.toastShort(AuthorManagerHistoryActivity.this, "没有进行住户认证");
                        break;
                }
            }
        };

        // Initial load of page 0, with no pull gesture pending.
        getSomeVisitorPassHistory();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViewAndSetListener()
    {

        //顶部条
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("访客邀请记录");

        listview = (ListView) findViewById(R.id.lvRealList);
        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        view_line=findViewById(R.id.view_line);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes authorManagerList directly, which matches the rows because
                // the adapter wraps that list; the four extras are read by AuthorManagerQRActivity
                // under the same keys.
                Intent intent = new Intent(AuthorManagerHistoryActivity.this, AuthorManagerQRActivity.class);
                intent.putExtra("AreaName", authorManagerList.get(position).getCommunityName().toString());
                intent.putExtra("passInfo", authorManagerList.get(position).getQRCode().toString());
                intent.putExtra("password", authorManagerList.get(position).getVisitPwd().toString());
                intent.putExtra("time", authorManagerList.get(position).getVisitTime().toString());
                startActivity(intent);

            }
        });
        pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnHeaderRefreshListener(new  PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Clearing the list and notifying before the request removes stale rows at once;
                // pageIndex 0 makes parseVisitorPassInfo rebuild the adapter.
                pageIndex = 0;
                isHeaderRefresh=true;
                authorManagerList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getSomeVisitorPassHistory();
            }
        });
        pullToRefresh.setOnFooterRefreshListener(new  PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The increment happens before the request so that the next page is asked for:
                // after pages 0 and 1 it becomes 2, and if that request fails finishFailedRefresh
                // returns it to 1.
                pageIndex++;
                getSomeVisitorPassHistory();
            }
        });
    }
    /**
     * 解析网络数据
     * @param result
     */
    private void parseVisitorPassInfo(String result) {
        // This list holds only this page's rows. A parse failure
        // leaves it empty, which is then handled the same as a page with no items.
        List<AuthorManagerBean> pageList=new ArrayList<AuthorManagerBean>();
        // A null result skips parsing. A missing "Items" array throws, which is caught and leaves
        // the page empty. optInt and optString fill missing fields with 0 or an empty string.
        if(result!=null){
            try {
                JSONObject jobj = new JSONObject(result);
                JSONArray arrayItems=jobj.getJSONArray("Items");
                int len=arrayItems.length();
                JSONObject jObjItem;
                for(int i=0;i<len;i++){
                    jObjItem=arrayItems.getJSONObject(i);
                    AuthorManagerBean authorManager=new AuthorManagerBean();
                    authorManager.setID(jObjItem.optInt("ID"));
                    authorManager.setVisitTime(jObjItem.optString("VisitTime"));
                    authorManager.setOwnerName(jObjItem.optString("OwnerName"));
                    authorManager.setHouseName(jObjItem.optString("HouseName"));
                    authorManager.setVisitName(jObjItem.optString("VisitName"));
                    authorManager.setVisitPhone(jObjItem.optString("VisitPhone"));
                    authorManager.setVisitPersonID(jObjItem.optString("VisitPersonID"));
                    authorManager.setCommunityName(jObjItem.optString("CommunityName"));
                    authorManager.setVisitPwd(jObjItem.optString("VisitPwd"));
                    authorManager.setVisitReason(jObjItem.optString("VisitReason"));
                    authorManager.setQRCode(jObjItem.optString("QRCode"));
                    pageList.add(authorManager);
                }
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
        Log.e(tag,"visitorPassList="+this.authorManagerList.toString());
        // On the first page, an empty result hides the list and shows the no-data image; otherwise
        // a new adapter is set over the accumulated list.
        if(pageIndex==0) {
            if (pageList.size() == 0) {
                pullToRefresh.setVisibility(View.GONE);
                ivNoData.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.GONE);
                ivNoData.setImageResource(R.drawable.jz_no_visitor_pass);
            } else {
                this.authorManagerList.addAll(pageList);
                adapter = new AuthorManagerHistoryAdapter(AuthorManagerHistoryActivity.this,this.authorManagerList);
                listview.setAdapter(adapter);
            }
            if(isHeaderRefresh) {
                // 加载完后调用该方法
                pullToRefresh.onHeaderRefreshComplete();
                isHeaderRefresh=false;
            }
        }else {
            // On a later page, an empty result means nothing more is left; the footer animation is
            // closed in both cases.
            if(pageList.size() == 0) {
                ToastUtil.toastShort(AuthorManagerHistoryActivity.this, "所有数据已加载完毕");
            }else {
                this.authorManagerList.addAll(pageList);
                adapter.notifyDataSetChanged();
            }
            pullToRefresh.onFooterRefreshComplete();
        }
    }
    /**
     * 获取访客邀请记录
     */
    private void getSomeVisitorPassHistory()
    {
        // Without a network the request is skipped and no dialog is shown; only a pending pull
        // refresh needs closing.
        if (!CommonUtils.isNetworkAvailable(AuthorManagerHistoryActivity.this))
        {
            ToastUtil.toastShort(AuthorManagerHistoryActivity.this, "没有连接网络");
            finishFailedRefresh();
            return;
        }
        // The dialog is closed again by the handler for every posted message, or by
        // postRequestFailure.
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName ="GetVisitorAuthorizeList";
        JSONObject jObj=new JSONObject();
        try {
            // The user id and token are read from StaticBean statics at request time.
            jObj.put("UserId", StaticBean.USERID);
            jObj.put("UserToken", StaticBean.UserToken);
            jObj.put("pageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jObj.toString();
        getValue(StaticBean.URL,nameSpace,methodName,params);
    }
    private void getValue(final String url,final String nameSpace,
                          final String methodName,final String params)
    {
        // Each request runs on a new thread, and results reach the UI only through the handler.
        new Thread((new Runnable() {

            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(url, nameSpace, methodName, params);
                    Log.e(tag,"valcity="+valcity);
                    // When the reply is null or is not JSON, the failure is posted to the handler.
                    if (valcity != null)
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(valcity);
                            String isSuccess=jsonObj.optString("IsSuccess");
                            String errorMessage=jsonObj.optString("ErrorMessage");
                            Log.e(tag,"Total="+jsonObj.optString("Total"));
                            // The flag is compared as the text "true", so a missing IsSuccess key
                            // counts as failure.
                            if(isSuccess.equals("true")){
                                handler.obtainMessage(105, valcity).sendToTarget();
                            }else{
                                handler.obtainMessage(107, errorMessage).sendToTarget();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            postRequestFailure();
                        }
                    } else {
                        postRequestFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postRequestFailure();
                }

            }
        })).start();       
    }



    /**
     * A header refresh takes precedence. Otherwise a positive pageIndex means a footer load was in
     * flight, so it is rolled back: a failing page 3 leaves pageIndex at 2. A failed first load
     * with no gesture pending changes nothing here.
     */
    private void finishFailedRefresh() {
        if (isHeaderRefresh) {
            pullToRefresh.onHeaderRefreshComplete();
            isHeaderRefresh = false;
        } else if (pageIndex > 0) {
            pageIndex--;
            pullToRefresh.onFooterRefreshComplete();
        }
    }

    /**
     * Used from the worker thread for null, unparsable or thrown replies; posting to the handler
     * keeps the dialog and pull view on the handler's thread, and unlike the 107 case no toast is
     * shown.
     */
    private void postRequestFailure() {
        handler.post(new Runnable() {
            public void run() {
                stopProgressDialog();
                finishFailedRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.ibBack){
            this.finish();
        }
    }

}
