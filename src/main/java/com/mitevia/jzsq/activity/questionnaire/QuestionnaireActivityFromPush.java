/*
 * Shows one questionnaire and submits the user's answers to it. setUpViewAndData picks the
 * questionnaire ID, taking the intent's "QnaireID" extra first and otherwise the newest queued
 * entry in StaticBean.QuestionPushbeanList. onCreate then requests that questionnaire with the
 * web-service call PullQuestionnaire. On success the response is kept in questionnaireBean, and
 * setDataToView turns each question into a view inside questWrapper, chosen by its type. Submit
 * reads each view's answer back, wraps the answers with the user's credentials and the
 * questionnaire ID, serialises them with Gson, and sends them with SubmitQuestionnaireAnswer. A
 * successful submit closes the screen.
 */
package com.mitevia.jzsq.activity.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionAnswerBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionItemBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionnaireAnswerBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionnaireBean;
import com.mitevia.jzsq.activity.questionnaire.view.BaseQuestionView;
import com.mitevia.jzsq.activity.questionnaire.view.MultiCheckQuestionView;
import com.mitevia.jzsq.activity.questionnaire.view.QAQuestionView;
import com.mitevia.jzsq.activity.questionnaire.view.SingleCheckQuestionView;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonObjectCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查页
 */
public class QuestionnaireActivityFromPush extends BaseActivity implements View.OnClickListener {

    /**
     * Back button in the top bar; it hides the soft keyboard and then finishes the activity.
     */
    private ImageButton btnback;
    private TextView txttitle;

    /**
     * Holds one question view per question, in response order; getQuestionaireData reads the
     * answers back from these children.
     */
    private LinearLayout questWrapper;

    /**
     * Last successful response from PullQuestionnaire; its getQnaireID is the ID sent with the
     * answers.
     */
    private QuestionnaireBean questionnaireBean;

    private Button btnSubmit;
    /**
     * ID sent to PullQuestionnaire; it keeps the value 1 when neither the intent nor the push list
     * supplies one.
     */
    private int QnaireID=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request sends QnaireID, and its response fills questWrapper, so both depend on
        // setUpViewAndData having assigned them.
        getQuestionnaireById();
    }

    private void getQuestionnaireById(){
        startProgressDialog("正在获取问卷内容...");
        JSONObject object = new JSONObject();

        try {
            object.put("UserID", StaticBean.USERID);
            object.put("UserToken", StaticBean.UserToken);
            object.put("QnaireID",QnaireID);
            object.put("UUID", "111");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts the JSON built above as the single argument of the PullQuestionnaire operation;
        // the response is parsed into a QuestionnaireBean.
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "PullQuestionnaire", object.toString());
        request.setCallback(new WebServiceJsonCallback<QuestionnaireBean>() {
            @Override
            public void onResponse(QuestionnaireBean bean) {
                // On a server-side failure the server's own ErrorMessage is shown; either way the
                // progress dialog is closed afterwards.
                if (bean.isSuccess()) {
                    questionnaireBean = bean;
                    setDataToView();
                } else {
                    ToastUtil.toastShort(QuestionnaireActivityFromPush.this,bean.getErrorMessage());
                }
                stopProgressDialog();

            }

            @Override
            public void onError(RequestException ex) {
                // Transport or parse failures show a fixed message, and no question views are
                // built.
                ToastUtil.toastShort(QuestionnaireActivityFromPush.this,"问卷获取失败");
                stopProgressDialog();
            }
        });
        RequestManager.getInstance().performRequest(request);

    }

    /**
     * Builds nothing when the response has no questions, which leaves only the submit button on
     * screen.
     */
    private void setDataToView(){
        if(questionnaireBean!=null){
            ArrayList<QuestionBean> trdQuestions = questionnaireBean.getTrdQuestions();
            if(trdQuestions!=null && trdQuestions.size()>0){
                for(QuestionBean questionBean: trdQuestions){
                    // Type 1 becomes a single-choice view and type 2 a multi-choice view; every
                    // other value, for example 3, falls through to the free-text view.
                    if(questionBean.getQuesType() == 1){
                        SingleCheckQuestionView singleCheckQuestionView = new SingleCheckQuestionView(this);
                        singleCheckQuestionView.setData(questionBean);
                        questWrapper.addView(singleCheckQuestionView);
                    }else if(questionBean.getQuesType() == 2){
                        MultiCheckQuestionView multiCheckQuestionView = new MultiCheckQuestionView(this);
                        multiCheckQuestionView.setData(questionBean);
                        questWrapper.addView(multiCheckQuestionView);
                    }else{
                        QAQuestionView qaQuestionView = new QAQuestionView(this);
                        qaQuestionView.setData(questionBean);
                        questWrapper.addView(qaQuestionView);
                    }
                }
            }

        }
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_questionnaire);
        Intent intent = this.getIntent();
        // -1 is the "no extra" sentinel. An intent carrying QnaireID 5 uses 5, and one without the
        // extra falls back to the push list.
        if(intent.getIntExtra("QnaireID",-1)!=-1){
            QnaireID = intent.getIntExtra("QnaireID",-1);
        }else{
            if(StaticBean.QuestionPushbeanList.size()>0){
                // Uses the most recently added push entry: with three entries, index 2 is parsed
                // from its getMValue string.
                QnaireID = Integer.parseInt(StaticBean.QuestionPushbeanList.get(StaticBean.QuestionPushbeanList.size() - 1).getMValue());
                try {
                    // Removing the entry means a later open without an intent extra takes the
                    // next-most-recent push; an exception here is only logged.
                    StaticBean.QuestionPushbeanList.remove(StaticBean.QuestionPushbeanList.size() - 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        questWrapper = (LinearLayout)findViewById(R.id.question_wrapper);

        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(this);

        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("问卷调查");

        btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

    }

    /**
     * Returns null when no view yields an answer, so onClick then sends nothing.
     */
    private QuestionnaireAnswerBean getQuestionaireData(){

        QuestionnaireAnswerBean dataBean = new QuestionnaireAnswerBean();
        ArrayList<QuestionAnswerBean> dataList = new ArrayList<QuestionAnswerBean>();

        for (int i = 0; i < questWrapper.getChildCount(); i++) {
            // The cast requires every child of question_wrapper to be a BaseQuestionView. Views
            // whose getData returns null are left out of the list.
            BaseQuestionView qv = (BaseQuestionView)questWrapper.getChildAt(i);
            if(qv!=null && qv.getData()!=null){
                dataList.add(qv.getData());
            }
        }

        if(dataList.size()>0){
            dataBean.setUserID(StaticBean.USERID);
            dataBean.setUserToken(StaticBean.UserToken);
            // The ID comes from the server's response rather than from the QnaireID field.
            dataBean.setQnaireID(questionnaireBean.getQnaireID());
            dataBean.setUUID(CommonUtils.getJGChannelId(getApplicationContext()));
            dataBean.setQuestionAnswers(dataList);
        }else{
            dataBean = null;
        }


        return dataBean;

    }

    private QuestionnaireBean getData(){
        QuestionnaireBean questionnaireBean = new QuestionnaireBean();

        //Question1单选
        QuestionBean questionBean1 = new QuestionBean();
        questionBean1.setQuesID(1);
        questionBean1.setQuesType(1);
        questionBean1.setQuesSeq(1);
        questionBean1.setQuesContent("这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题");

        ArrayList<QuestionItemBean> questionItems1 = getItemBeans();
        questionBean1.setTrdQuestionItems(questionItems1);

        //Question2多选
        QuestionBean questionBean2 = new QuestionBean();
        questionBean2.setQuesID(2);
        questionBean2.setQuesType(2);
        questionBean2.setQuesSeq(2);
        questionBean2.setQuesContent("这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题");

        ArrayList<QuestionItemBean> questionItems2 = getItemBeans();
        questionBean2.setTrdQuestionItems(questionItems2);

        //Question3问答
        QuestionBean questionBean3 = new QuestionBean();
        questionBean3.setQuesID(3);
        questionBean3.setQuesType(3);
        questionBean3.setQuesSeq(3);
        questionBean3.setQuesContent("这是一道问答题这是一道问答题这是一道问答题这是一道问答题这是一道问答题这是一道问答题v这是一道问答题这是一道问答题这是一道问答题");

        //Question4多选
        QuestionBean questionBean4 = new QuestionBean();
        questionBean4.setQuesID(4);
        questionBean4.setQuesType(2);
        questionBean4.setQuesSeq(4);
        questionBean4.setQuesName("这是一道多选题");

        ArrayList<QuestionItemBean> questionItems4 = getItemBeans();
        questionBean4.setTrdQuestionItems(questionItems4);

        //Question5多选
        QuestionBean questionBean5 = new QuestionBean();
        questionBean5.setQuesID(5);
        questionBean5.setQuesType(2);
        questionBean5.setQuesSeq(5);
        questionBean5.setQuesName("这是一道多选题");

        ArrayList<QuestionItemBean> questionItems5 = getItemBeans();
        questionBean5.setTrdQuestionItems(questionItems5);

        //Question6单选
        QuestionBean questionBean6 = new QuestionBean();
        questionBean6.setQuesID(6);
        questionBean6.setQuesType(1);
        questionBean6.setQuesSeq(6);
        questionBean6.setQuesName("这是一道单选题");

        ArrayList<QuestionItemBean> questionItems6 = getItemBeans();
        questionBean6.setTrdQuestionItems(questionItems6);

        ArrayList<QuestionBean> questionBeans = new ArrayList<QuestionBean>();
        questionBeans.add(questionBean1);
        questionBeans.add(questionBean2);
        questionBeans.add(questionBean3);
        questionBeans.add(questionBean4);
        questionBeans.add(questionBean5);
        questionBeans.add(questionBean6);

        questionnaireBean.setTrdQuestions(questionBeans);

        return questionnaireBean;
    }

    private ArrayList<QuestionItemBean> getItemBeans(){
        QuestionItemBean itemBean1 = new QuestionItemBean();
        itemBean1.setItemID(11);
        itemBean1.setItemName("A");
        itemBean1.setItemContent("选项1");

        QuestionItemBean itemBean2 = new QuestionItemBean();
        itemBean2.setItemID(12);
        itemBean2.setItemName("B");
        itemBean2.setItemContent("选项2");

        QuestionItemBean itemBean3 = new QuestionItemBean();
        itemBean3.setItemID(13);
        itemBean3.setItemName("C");
        itemBean3.setItemContent("选项3");

        ArrayList<QuestionItemBean> beans = new ArrayList<QuestionItemBean>();
        beans.add(itemBean1);
        beans.add(itemBean2);
        beans.add(itemBean3);
        return beans;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before finishing only when some view holds focus, since
        // getCurrentFocus supplies the window token.
        if (v.getId() == R.id.top_img_back) {
            //返回
            if(getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        }else if(v.getId() == R.id.btn_submit){
            // Submission goes ahead only when at least one question returned an answer.
            QuestionnaireAnswerBean data = getQuestionaireData();
            if(data!=null){
                doSubmit(data);
            }
        }
    }

    private void doSubmit(QuestionnaireAnswerBean data){
        startProgressDialog("正在提交...");
        Gson gson = new Gson();
        // Serialises the answer bean's fields into the JSON argument of SubmitQuestionnaireAnswer.
        String dataJson = gson.toJson(data,QuestionnaireAnswerBean.class);

        if(!TextUtils.isEmpty(dataJson)) {
            WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "SubmitQuestionnaireAnswer", dataJson);
            request.setCallback(new WebServiceJsonObjectCallback() {
                @Override
                public void onResponse(Object result) {
                    JSONObject jsonObject = null;
                    try {
                        // Reads the reply through its string form. IsSuccess and ErrorMessage are
                        // then read with opt, so a missing key gives false or an empty string.
                        jsonObject = new JSONObject(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean isSuccess = jsonObject.optBoolean("IsSuccess");
                    String errorMsg = jsonObject.optString("ErrorMessage");
                    if (isSuccess) {
                        ToastUtil.toastShort(QuestionnaireActivityFromPush.this,"问卷提交成功");
                        // After a successful submit the screen closes; on failure it stays open so
                        // the user can retry.
                        finish();
                    } else {
                        ToastUtil.toastShort(QuestionnaireActivityFromPush.this, errorMsg);
                    }
                    stopProgressDialog();
                }

                @Override
                public void onError(RequestException ex) {
                    // Request errors show the message carried on the RequestException.
                    ToastUtil.toastShort(QuestionnaireActivityFromPush.this, ex.responsMessage);
                    stopProgressDialog();
                }
            });
            RequestManager.getInstance().performRequest(request);
        }
    }
}
