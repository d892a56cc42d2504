/*
 * Shows a multiple-choice question as one CheckBox per option, each using its option's item id as
 * view id, and pre-checks the options listed in the pipe-separated SelectedItemIDs. getData walks
 * the checkboxes and returns the ids of the checked ones as the answer.
 */
package com.mitevia.jzsq.activity.questionnaire.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.questionnaire.bean.QuestionAnswerBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionItemBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;

public class MultiCheckQuestionView extends BaseQuestionView {

    private TextView txtNo;
    private TextView txtTitle;
    private LinearLayout answerWrapper;
    
    public MultiCheckQuestionView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_questionnaire_multi;
    }

    @Override
    protected void initView() {
        txtNo = (TextView) findViewById(R.id.txt_no);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        answerWrapper = (LinearLayout) findViewById(R.id.ll_answer_wrapper);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void setData(QuestionBean bean)
    {
        this.questionBean=bean;
        txtNo.setText(questionBean.getQuesSeq()+"");
        // txtNo holds the sequence number; the title continues it after a separator, with a
        // multiple-choice marker before the question text.
        txtTitle.setText("、（多选题）"+questionBean.getQuesContent());
        {
            if(bean.getTrdQuestionItems().size()>0)
            {
                for (QuestionItemBean itemBean:bean.getTrdQuestionItems())
                {
                    CheckBox checkBox=new CheckBox(context);
                    checkBox.setEnabled(isEnable());
                    // The view id is the item id, and getData reads it back with getId, so nothing
                    // else may change it.
                    checkBox.setId(itemBean.getItemID());
                    // 选中项ID以|分隔，匹配到当前项则勾选
                    if(!TextUtils.isEmpty(bean.getSelectedItemIDs()))
                    {
                        // Splits on a literal pipe; for example "3|7" gives ["3","7"], so the item
                        // with id 7 matches "7", is checked, and the inner loop stops.
                        String[] ids= bean.getSelectedItemIDs().split("\\|");
                        if(ids!=null&&ids.length>0)
                        {
                            for (String id:ids)
                            {
                                if(String.valueOf(itemBean.getItemID()).equals(id))
                                {
                                    checkBox.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        checkBox.setChecked(false);
                    }

                    if(!TextUtils.isEmpty(itemBean.getItemName()))
                    {
                        // With a name the text is name, separator, content; with an empty name
                        // only the content is shown.
                        checkBox.setText(itemBean.getItemName()+"、"+itemBean.getItemContent());
                    }
                    else
                        checkBox.setText(itemBean.getItemContent());
                    // Appended after whatever answerWrapper already holds.
                    answerWrapper.addView(checkBox);
                }
            }
        }
    }

    @Override
    public QuestionAnswerBean getData()
    {
        QuestionAnswerBean answerBean=new QuestionAnswerBean();
        ArrayList<Integer> ids=new ArrayList<>();
        for (int i=0;i<answerWrapper.getChildCount();i++)
        {
            // Every child is cast to CheckBox, so answerWrapper may hold nothing else.
            CheckBox checkBox= (CheckBox) answerWrapper.getChildAt(i);
            if(checkBox.isChecked())
                ids.add(checkBox.getId());
        }
        // With no box checked the result is null, not an empty answer; otherwise ids follow option
        // order, e.g. items 3 and 7 checked give [3, 7].
        if(ids.size()>0)
        {
            answerBean.setQuesID(questionBean.getQuesID());
            answerBean.setQuesType(questionBean.getQuesType());
            answerBean.setSelectedItemIDs(ids);
            return answerBean;
        }
        else
            return null;
    }
}
