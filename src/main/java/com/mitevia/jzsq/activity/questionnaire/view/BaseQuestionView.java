/*
 * Base for one question's widget: the constructor inflates the subclass layout into this
 * LinearLayout and then calls initView and initEvent. setData then fills it from a QuestionBean,
 * and getData reads back a QuestionAnswerBean.
 */
package com.mitevia.jzsq.activity.questionnaire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mitevia.jzsq.activity.questionnaire.bean.QuestionAnswerBean;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionBean;

public abstract class BaseQuestionView extends LinearLayout{
    /**
     * setData reads this when it builds or enables controls, so setEnable must come before setData
     * to take effect.
     */
    private boolean isEnable = true;
    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    protected Context context;
    protected QuestionBean questionBean;
    public BaseQuestionView(Context context) {
        this(context, null);
    }

    public BaseQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public BaseQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // Runs inside the superclass constructor, before subclass field initializers; fields set
        // in initView must have no initializer or they are reset afterwards.
        initView();
        initEvent();
    }
    protected abstract int getLayoutId();
    protected abstract void initView();
    protected abstract void initEvent();
    public abstract void setData(QuestionBean bean);

    public abstract QuestionAnswerBean getData();
}
