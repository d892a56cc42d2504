/*
 * Wraps a list of QuestionnaireBean; the field QuestionnaireItems is read and written only through
 * getDataList and setDataList, whose names differ from the field's.
 */
package com.mitevia.jzsq.activity.questionnaire.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.util.List;

public class QuestionnaireListBean extends BaseBean{
    List<QuestionnaireBean> QuestionnaireItems;

    public List<QuestionnaireBean> getDataList() {
        return QuestionnaireItems;
    }

    public void setDataList(List<QuestionnaireBean> dataList) {
        this.QuestionnaireItems = dataList;
    }
}
