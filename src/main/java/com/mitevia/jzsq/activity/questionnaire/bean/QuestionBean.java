/*
 * Describes one question as received for display, including any earlier answer, and is what each
 * question view's setData reads. The views number the question with QuesSeq, show its options from
 * TrdQuestionItems, and pre-check or pre-fill from SelectedItemIDs or QuesAnswer.
 */
package com.mitevia.jzsq.activity.questionnaire.bean;

import java.util.ArrayList;

public class QuestionBean implements java.io.Serializable{
    int QuesID;
    int QuesType;
    String QuesName;
    String QuesContent;
    int QuesSeq;

    String SelectedItemIDs;/******选中项ID,中间使用|隔开*******/
    String QuesAnswer;/******提问题答案*******/

    public int getQuesID() {
        return QuesID;
    }

    public void setQuesID(int quesID) {
        QuesID = quesID;
    }

    public int getQuesType() {
        return QuesType;
    }

    public void setQuesType(int quesType) {
        QuesType = quesType;
    }

    public int getQuesSeq() {
        return QuesSeq;
    }

    public void setQuesSeq(int quesSeq) {
        QuesSeq = quesSeq;
    }

    public String getQuesName() {
        return QuesName;
    }

    public void setQuesName(String quesName) {
        QuesName = quesName;
    }

    public String getQuesContent() {
        return QuesContent;
    }

    public void setQuesContent(String quesContent) {
        QuesContent = quesContent;
    }

    /**
     * The choice views call size() on this list without a null check, so it must be set, even if
     * empty, before setData.
     */
    ArrayList<QuestionItemBean> TrdQuestionItems;

    public ArrayList<QuestionItemBean> getTrdQuestionItems() {
        return TrdQuestionItems;
    }

    public void setTrdQuestionItems(ArrayList<QuestionItemBean> trdQuestionItems) {
        TrdQuestionItems = trdQuestionItems;
    }

    public String getSelectedItemIDs() {
        return SelectedItemIDs;
    }

    public void setSelectedItemIDs(String selectedItemIDs) {
        SelectedItemIDs = selectedItemIDs;
    }

    public String getQuesAnswer() {
        return QuesAnswer;
    }

    public void setQuesAnswer(String quesAnswer) {
        QuesAnswer = quesAnswer;
    }
}
