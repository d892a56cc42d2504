/*
 * Shows one questionnaire fetched from a web service and, unless it was already filled, lets the
 * user answer and submit it. setUpViewAndData reads the questionnaire ID and filled flag from the
 * launching Intent and binds the layout. The fetch started from onCreate calls the
 * PullUserQuestionaireAnswer method, and on success setDataToView adds one question view per
 * question to the wrapper layout. On submit, getQuestionaireData collects each view's answer, and
 * doSubmit sends them as Gson JSON to SubmitQuestionnaireAnswer, closing the screen when the
 * server reports success. The loaded bean, the ID and the filled flag are the state these steps
 * share.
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
 * Acts as its own click listener for the back and submit buttons; onClick tells them apart by view
 * ID.
 */
public class QuestionnaireActivityFromList extends BaseActivity implements View.OnClickListener {

    private ImageButton btnback;
    private TextView txttitle;//标题
    private Button btnSubmit;//提交按钮
    /**
     * Holds one BaseQuestionView per question; getQuestionaireData casts every child to that type,
     * so no other kind of view may be added here.
     */
    private LinearLayout questWrapper;

    /**
     * Null until the fetch returns a successful bean; both setDataToView and getQuestionaireData
     * read it.
     */
    private QuestionnaireBean questionnaireBean;
    /**
     * Overwritten from the Intent extra in setUpViewAndData, becoming -1 when the extra is absent,
     * and sent as the ID in the fetch request.
     */
    private int QnaireID = 1;
    /**
     * True when the Intent's IsFill extra says the questionnaire was answered; the question views
     * are then disabled and the submit button is hidden.
     */
    private boolean isFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fetch below reads QnaireID, and its callback fills questWrapper, so setUpViewAndData
        // must have run before this point for the Intent values and views to be in place.
        super.onCreate(savedInstanceState);
        //获取问卷内容
        getQuestionnaireById();
    }

    // 获取问卷内容
    private void getQuestionnaireById() {
        // The dialog is stopped in every callback branch below: success, failed reply or request
        // error.
        startProgressDialog("正在获取问卷内容...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", StaticBean.USERID);//用户ID
            jsonObject.put("UserToken", StaticBean.UserToken);//用户令牌
            jsonObject.put("QnaireID", QnaireID);//问卷ID
            jsonObject.put("UUID", "111");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calls the PullUserQuestionaireAnswer web method with the JSON parameters; the callback
        // receives the reply typed as a QuestionnaireBean.
        WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "PullUserQuestionaireAnswer", jsonObject.toString());
        webServiceRequest.setCallback(new WebServiceJsonCallback<QuestionnaireBean>() {
            @Override
            public void onResponse(QuestionnaireBean data) {
                // Only a successful reply is kept and rendered; otherwise questionnaireBean keeps
                // its previous value and no views are added.
                if (data.isSuccess()) {
                    questionnaireBean = data;
                    setDataToView();
                } else {
                    ToastUtil.toastShort(QuestionnaireActivityFromList.this, "问卷获取失败");
                }
                stopProgressDialog();
            }

            @Override
            public void onError(RequestException e) {
                ToastUtil.toastShort(QuestionnaireActivityFromList.this, "问卷获取失败");
                stopProgressDialog();
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }

    //根据获取的内容设置数据到View 上
    private void setDataToView() {
        // Guards against running before a successful fetch has stored a bean.
        if (questionnaireBean == null) {
            return;
        }
        ArrayList<QuestionBean> questions = questionnaireBean.getTrdQuestions();
        // A null or empty question list adds no views, which later makes getQuestionaireData
        // return null and the submit click show the fill-in prompt.
        if (questions != null && questions.size() > 0) {
            for (QuestionBean question : questions) {
                BaseQuestionView questionView;
                // Type 1 maps to a single-choice view, 2 to a multi-choice view, and every other
                // value, such as 3, to a free-text question view.
                if (question.getQuesType() == 1) {
                    //单选
                    questionView = new SingleCheckQuestionView(this);
                } else if (question.getQuesType() == 2) {
                    //多选
                    questionView = new MultiCheckQuestionView(this);
                } else {
                    //问答
                    questionView = new QAQuestionView(this);
                }
                // Views of an already filled questionnaire are disabled so it can only be viewed,
                // not changed.
                if (isFilled) {
                    questionView.setEnable(false);
                } else {
                    questionView.setEnable(true);
                }
                questionView.setData(question);
                // Views are appended in list order, so the screen follows the order of the
                // server's question list.
                questWrapper.addView(questionView);
            }
        }
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_questionnaire);
        Intent it = this.getIntent();
        // A missing extra yields -1, which is then sent as the questionnaire ID.
        QnaireID = it.getIntExtra("QnaireID", -1);
        isFilled = it.getBooleanExtra("IsFill", false);
        //问卷的包装布局view
        questWrapper = (LinearLayout) findViewById(R.id.question_wrapper);
        //返回上一层的按钮
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(this);
        //标题
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("问卷调查");
        //提交按钮
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // For a filled questionnaire the submit button is hidden and never gets a listener, so the
        // submit branch of onClick cannot run.
        if (isFilled) {
            btnSubmit.setVisibility(View.GONE);
        } else {
            btnSubmit.setOnClickListener(this);
        }
    }

    //获取用户填写的数据
    private QuestionnaireAnswerBean getQuestionaireData() {
        QuestionnaireAnswerBean questionnaireAnswerBean = new QuestionnaireAnswerBean();
        ArrayList<QuestionAnswerBean> questionAnswerBeans = new ArrayList<>();
        // Walks the wrapper's children in screen order, so answers keep the order of the
        // questions.
        for (int i = 0; i < questWrapper.getChildCount(); i++) {
            BaseQuestionView childView = (BaseQuestionView) questWrapper.getChildAt(i);
            // A view whose getData returns null contributes no answer; getData is called twice,
            // once to test it and once to add it.
            if (childView != null && childView.getData() != null) {
                questionAnswerBeans.add(childView.getData());
            }
        }
        // No answers at all means there is nothing to submit; onClick turns this null into a
        // prompt to fill in the questionnaire.
        if (questionAnswerBeans.size() <= 0) {
            return null;
        }
        questionnaireAnswerBean.setUserID(StaticBean.USERID);
        questionnaireAnswerBean.setUserToken(StaticBean.UserToken);
        // questionnaireBean is non-null here, because children exist only after setDataToView ran
        // with a loaded bean, and with no children the method has already returned.
        questionnaireAnswerBean.setQnaireID(questionnaireBean.getQnaireID());
        // The UUID is taken from CommonUtils.getJGChannelId using the application context.
        questionnaireAnswerBean.setUUID(CommonUtils.getJGChannelId(getApplicationContext()));
        questionnaireAnswerBean.setQuestionAnswers(questionAnswerBeans);
        return questionnaireAnswerBean;
    }

    private QuestionnaireBean getData() {
        QuestionnaireBean questionnaireBean = new QuestionnaireBean();
        //单选题
        QuestionBean questionBean1 = new QuestionBean();
        questionBean1.setQuesID(1);
        questionBean1.setQuesType(1);
        questionBean1.setQuesSeq(1);
        questionBean1.setQuesContent("这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题这是一道单选题");
        questionBean1.setTrdQuestionItems(getItemBeans());
        //多选题
        QuestionBean questionBean2 = new QuestionBean();
        questionBean2.setQuesID(2);
        questionBean2.setQuesType(2);
        questionBean2.setQuesSeq(2);
        questionBean2.setQuesContent("这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题这是一道多选题");
        questionBean2.setTrdQuestionItems(getItemBeans());
        //问答题
        QuestionBean questionBean3 = new QuestionBean();
        questionBean3.setQuesID(3);
        questionBean3.setQuesType(3);
        questionBean3.setQuesSeq(3);
        questionBean3.setQuesContent("这是一道问答题这是一道问答题这是一道问答题这是一道问答题这是一道问答题这是一道问答题v这是一道问答题这是一道问答题这是一道问答题");
        //多选题
        QuestionBean questionBean4 = new QuestionBean();
        questionBean4.setQuesID(4);
        questionBean4.setQuesType(2);
        questionBean4.setQuesSeq(4);
        questionBean4.setQuesName("这是一道多选题");
        questionBean4.setTrdQuestionItems(getItemBeans());
        //多选题
        QuestionBean questionBean5 = new QuestionBean();
        questionBean5.setQuesID(5);
        questionBean5.setQuesType(2);
        questionBean5.setQuesSeq(5);
        questionBean5.setQuesName("这是一道多选题");
        questionBean5.setTrdQuestionItems(getItemBeans());
        //单选题
        QuestionBean questionBean6 = new QuestionBean();
        questionBean6.setQuesID(6);
        questionBean6.setQuesType(1);
        questionBean6.setQuesSeq(6);
        questionBean6.setQuesName("这是一道单选题");
        questionBean6.setTrdQuestionItems(getItemBeans());
        ArrayList<QuestionBean> questionBeans = new ArrayList<>();
        questionBeans.add(questionBean1);
        questionBeans.add(questionBean2);
        questionBeans.add(questionBean3);
        questionBeans.add(questionBean4);
        questionBeans.add(questionBean5);
        questionBeans.add(questionBean6);
        questionnaireBean.setTrdQuestions(questionBeans);
        return questionnaireBean;
    }

    private ArrayList<QuestionItemBean> getItemBeans() {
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
        ArrayList<QuestionItemBean> itemBeans = new ArrayList<>();
        itemBeans.add(itemBean1);
        itemBeans.add(itemBean2);
        itemBeans.add(itemBean3);
        return itemBeans;
    }

    @Override
    public void onClick(View v) {
        // Back hides the soft keyboard first, if any view has focus, and then closes the screen.
        if (v.getId() == R.id.top_img_back) {
            // 隐藏键盘
            InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when nothing is focused, and a focused view's window token
            // is needed to hide the keyboard.
            if (QuestionnaireActivityFromList.this.getCurrentFocus() != null) {
                mInput.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            this.finish();
        } else if (v.getId() == R.id.btn_submit) //提交数据到服务
        {
            // A null result means no question view gave an answer.
            QuestionnaireAnswerBean questionaireData = getQuestionaireData();
            if (questionaireData != null) {
                doSubmit(questionaireData);
            } else {
                ToastUtil.toastShort(this, "请填写问卷后再提交");
            }
        }
    }

    //提交数据
    private void doSubmit(QuestionnaireAnswerBean questionnaireAnswer) {
        startProgressDialog("正在提交...");
        Gson gson = new Gson();
        // Serializes the whole answer bean, including user ID, token, questionnaire ID and answer
        // list, as the single web method parameter.
        String json = gson.toJson(questionnaireAnswer, QuestionnaireAnswerBean.class);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "SubmitQuestionnaireAnswer", json);
        webServiceRequest.setCallback(new WebServiceJsonObjectCallback() {
            @Override
            public void onResponse(Object data) {
                JSONObject jsonObject = null;
                try {
                    // The reply object is parsed from its string form; a parse failure leaves
                    // jsonObject null.
                    jsonObject = new JSONObject(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable reply just closes the dialog without showing any message.
                if (jsonObject == null) {
                    stopProgressDialog();
                    return;
                }
                // optBoolean gives false and optString gives an empty string when the key is
                // missing, so a reply without IsSuccess counts as a failure.
                boolean isSuccess = jsonObject.optBoolean("IsSuccess");
                String errorMsg = jsonObject.optString("ErrorMessage");
                if (isSuccess) {
                    ToastUtil.toastShort(QuestionnaireActivityFromList.this, "问卷提交成功");
                    // Success closes the screen; stopProgressDialog below still runs after finish
                    // is called.
                    finish();
                } else {
                    ToastUtil.toastShort(QuestionnaireActivityFromList.this, errorMsg);
                }
                stopProgressDialog();
            }

            @Override
            public void onError(RequestException e) {
                // Request errors show a generic failure message and leave the screen open, so the
                // answers are still there to resubmit.
                ToastUtil.toastShort(QuestionnaireActivityFromList.this, "问卷提交失败");
                stopProgressDialog();
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }
}
