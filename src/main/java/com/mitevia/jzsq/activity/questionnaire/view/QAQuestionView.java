/*
 * Shows a free-text question in one EditText, pre-filled from QuesAnswer when that is non-empty,
 * and returns the trimmed text as the answer.
 */
package com.mitevia.jzsq.activity.questionnaire.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevia.jzsq.activity.questionnaire.bean.QuestionAnswerBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionBean;
import com.lanvezo.activity.R;

public class QAQuestionView extends BaseQuestionView {
    private TextView txtNo;
    private TextView txtTitle;
    private EditText edtAnswer;
    public QAQuestionView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_questionnaire_qa;
    }

    @Override
    protected void initView() {
        txtNo = (TextView) findViewById(R.id.txt_no);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        edtAnswer= (EditText) findViewById(R.id.edt_answer);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void  setData(QuestionBean bean)
    {
        this.questionBean=bean;
        txtNo.setText(questionBean.getQuesSeq()+"");
        // The title follows the number after a separator, with no type marker.
        txtTitle.setText("、"+questionBean.getQuesContent());
        // An empty stored answer leaves the field as it is instead of clearing it.
        if(!TextUtils.isEmpty(bean.getQuesAnswer()))
        {
          edtAnswer.setText(bean.getQuesAnswer());
        }
        // Unlike the choice views, this enables the field after filling it, using the flag set
        // before setData.
        edtAnswer.setEnabled(isEnable());
    }

    @Override
    public QuestionAnswerBean getData()
    {
        QuestionAnswerBean answerBean=new QuestionAnswerBean();
        // Checks the trimmed text, so whitespace-only input counts as unanswered.
        if(!TextUtils.isEmpty(edtAnswer.getText().toString().trim()))
        {
            answerBean.setQuesID(questionBean.getQuesID());
            answerBean.setQuesType(questionBean.getQuesType());
            // The saved answer is trimmed as well, so "  yes " is stored as "yes"; blank input
            // yields null instead.
            answerBean.setQuesAnswer(edtAnswer.getText().toString().trim());
            return answerBean;
        }
        else
            return null;
    }
}
