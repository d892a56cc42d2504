/*
 * Shows a single-choice question as RadioButtons inside a RadioGroup, which keeps at most one
 * checked, each using its option's item id as view id. A button starts checked only when
 * SelectedItemIDs equals its id exactly; getData returns the checked id as a one-element list.
 */
package com.mitevia.jzsq.activity.questionnaire.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitevia.jzsq.activity.questionnaire.bean.QuestionAnswerBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionItemBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;

public class SingleCheckQuestionView extends BaseQuestionView {

    private TextView txtNo;
    private TextView txtTitle;
    private RadioGroup rdgAnswerWrapper;
    public SingleCheckQuestionView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_questionnaire_single;
    }

    @Override
    protected void initView() {
        txtNo = (TextView) findViewById(R.id.txt_no);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        rdgAnswerWrapper = (RadioGroup) findViewById(R.id.rdg_answer_wrapper);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void setData(QuestionBean bean)
    {
        this.questionBean=bean;

        txtNo.setText(questionBean.getQuesSeq()+"");
        txtTitle.setText("、"+questionBean.getQuesContent());
        if(bean.getTrdQuestionItems().size()>0)
        {
            for (QuestionItemBean itemBean:bean.getTrdQuestionItems())
            {
                RadioButton radioButton=new RadioButton(context);
                // getData reports this id, so it must stay the item id.
                radioButton.setId(itemBean.getItemID());

                radioButton.setEnabled(isEnable());

                if(!TextUtils.isEmpty(itemBean.getItemName()))
                {
                    radioButton.setText(itemBean.getItemName()+"、"+itemBean.getItemContent());
                }
                else
                    radioButton.setText(itemBean.getItemContent());

                if(!TextUtils.isEmpty(bean.getSelectedItemIDs()))
                {
                    // This compares the whole string without splitting: "5" checks item 5, while
                    // "5|6" matches no item and leaves every button unchecked.
                    if(bean.getSelectedItemIDs().equals(String.valueOf(itemBean.getItemID())))
                    {
                        radioButton.setChecked(true);
                    }
                    else
                        radioButton.setChecked(false);
                }
                else
                    radioButton.setChecked(false);
                // Added with full width and content height, after any children the group already
                // has.
                rdgAnswerWrapper.addView(radioButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public QuestionAnswerBean getData()
    {
        QuestionAnswerBean answerBean=new QuestionAnswerBean();
        // -1 marks no selection; the scan keeps the last checked button, which, because the group
        // is exclusive, is the only one.
        int selId = -1;
        for (int i = 0; i < rdgAnswerWrapper.getChildCount(); i++) {
            // Each child is cast to RadioButton, so the group may hold nothing else.
            RadioButton r = (RadioButton) rdgAnswerWrapper.getChildAt(i);
            int id = r.getId();
            if (r.isChecked()) {
                selId = id;
            }
        }
        // No checked button gives null; otherwise the answer carries the question's id and type
        // and a list of exactly one item id, e.g. [5].
        if(selId!=-1)
        {
            answerBean.setQuesID(questionBean.getQuesID());
            answerBean.setQuesType(questionBean.getQuesType());
            ArrayList<Integer> ids=new ArrayList<>();
            ids.add(selId);
            answerBean.setSelectedItemIDs(ids);
        }
        else
            return null;
        return answerBean;
    }

}
