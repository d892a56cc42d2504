/*
 * Holds one questionnaire's header data (its id and title, property, community and issue ids,
 * validity window, remark and creation time) together with its questions. It extends BaseBean and
 * is Serializable; serializing it also serializes TrdQuestions, whose QuestionBean objects are
 * Serializable, and their option lists must be serializable as well.
 */
package com.mitevia.jzsq.activity.questionnaire.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionnaireBean extends BaseBean implements Serializable{
    int QnaireID;
    String QnaireTitle;
    int PropertyID;
    int CommunitysID;
    int IssueID;
    /**
     * Validity bounds and creation time are kept as strings exactly as set; nothing here parses or
     * compares them.
     */
    String ValidFrom;
    String ValidTo;
    String Remark;
    String CreatedTime;

    public int getQnaireID() {
        return QnaireID;
    }

    public void setQnaireID(int qnaireID) {
        QnaireID = qnaireID;
    }

    public String getQnaireTitle() {
        return QnaireTitle;
    }

    public void setQnaireTitle(String qnaireTitle) {
        QnaireTitle = qnaireTitle;
    }

    public int getPropertyID() {
        return PropertyID;
    }

    public void setPropertyID(int propertyID) {
        PropertyID = propertyID;
    }

    public int getCommunitysID() {
        return CommunitysID;
    }

    public void setCommunitysID(int communitysID) {
        CommunitysID = communitysID;
    }

    public int getIssueID() {
        return IssueID;
    }

    public void setIssueID(int issueID) {
        IssueID = issueID;
    }

    public String getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(String validFrom) {
        ValidFrom = validFrom;
    }

    public String getValidTo()
    {
        return ValidTo;
    }

    public void setValidTo(String validTo) {
        ValidTo = validTo;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(String createdTime) {
        CreatedTime = createdTime;
    }

    /**
     * Each view shows its question's number from QuesSeq, not from its position in this list.
     */
    ArrayList<QuestionBean> TrdQuestions;

    public ArrayList<QuestionBean> getTrdQuestions() {
        return TrdQuestions;
    }

    public void setTrdQuestions(ArrayList<QuestionBean> trdQuestions) {
        TrdQuestions = trdQuestions;
    }
}
