/*
 * Lists the user's questionnaires and opens the one the user taps. setUpViewAndData inflates the
 * layout and connects an initially empty adapter to the ListView. Each onResume re-posts
 * PullUserQuestionnaireList with the user's credentials. A successful reply becomes both
 * mDataBeans and the adapter's data. A tap starts QuestionnaireActivityFromList with that row's
 * QnaireID and an IsFill flag.
 */
package com.mitevia.jzsq.activity.questionnaire;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionnaireBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionnaireListBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷列表
 */
public class QuestionnaireListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final int REQUEST_SUCCESS = 1;

    private ImageButton ibBack;
    private TextView tvTitle;

    private ListView mListView;
    private QuestionnaireListAdapter mAdapter;

    /**
     * The adapter receives this same list reference, so a clicked position indexes the same rows
     * the adapter displays.
     */
    private List<QuestionnaireBean> mDataBeans;

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_questionnaire_list);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("问卷调查");

        mListView = (ListView) findViewById(R.id.lv_list);

        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so a row's filled status is refreshed after
        // the user comes back from a questionnaire.
        initData();
    }

    private void initEvent(){
        // The single-argument adapter starts with an empty list, so the ListView shows zero rows
        // until the first reply arrives.
        mAdapter = new QuestionnaireListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 获取列表数据
     */
    private void initData(){
        startProgressDialog("正在获取问卷列表...");
        JSONObject object = new JSONObject();

        try {
            object.put("UserID", StaticBean.USERID);
            object.put("UserToken", StaticBean.UserToken);
            object.put("UUID", "111");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "PullUserQuestionnaireList", object.toString());
        request.setCallback(new WebServiceJsonCallback<QuestionnaireListBean>() {
            @Override
            public void onResponse(QuestionnaireListBean bean) {
                if (bean.isSuccess()) {
                    // Replaces the whole list on each successful load rather than appending, which
                    // keeps repeated onResume calls from duplicating rows.
                    mDataBeans = bean.getDataList();
                    mAdapter.setData(mDataBeans);
                    // Required because setData only swaps the reference and does not tell the
                    // ListView to redraw.
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.toastShort(QuestionnaireListActivity.this,bean.getErrorMessage());
                }
                stopProgressDialog();

            }

            @Override
            public void onError(RequestException ex) {
                ToastUtil.toastShort(QuestionnaireListActivity.this,"问卷获取失败");
                stopProgressDialog();
            }
        });
        RequestManager.getInstance().performRequest(request);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBack) {
            //返回
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mDataBeans is null until the first successful load, so a tap before then is ignored.
        if(mDataBeans!=null && mDataBeans.get(position)!=null){
            int qnaireId = mDataBeans.get(position).getQnaireID();
            Intent intent = new Intent(QuestionnaireListActivity.this,QuestionnaireActivityFromList.class);
            intent.putExtra("QnaireID",qnaireId);
            // A questionnaire counts as filled when its CreatedTime is non-empty, the same test
            // the adapter uses for its status label.
            intent.putExtra("IsFill",!TextUtils.isEmpty(mDataBeans.get(position).getCreatedTime()) ? true : false);
            startActivity(intent);
        }
    }
}
