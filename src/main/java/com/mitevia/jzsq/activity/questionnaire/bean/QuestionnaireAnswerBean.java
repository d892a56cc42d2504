/*
 * Gathers a user's answers to one questionnaire: the user's identification (UserID, UUID,
 * UserToken), the questionnaire's QnaireID and a list of QuestionAnswerBean entries, the type each
 * question view's getData returns.
 */
package com.mitevia.jzsq.activity.questionnaire.bean;

import java.util.ArrayList;

public class QuestionnaireAnswerBean
{
    String UserID;
    String UUID;
    int QnaireID;
    /**
     * One entry per answered question; a view's getData yields null rather than an empty entry
     * when nothing was given.
     */
    ArrayList<QuestionAnswerBean> QuestionAnswers;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public int getQnaireID() {
        return QnaireID;
    }

    public void setQnaireID(int qnaireID) {
        QnaireID = qnaireID;
    }

    public ArrayList<QuestionAnswerBean> getQuestionAnswers() {
        return QuestionAnswers;
    }

    public void setQuestionAnswers(ArrayList<QuestionAnswerBean> questionAnswers) {
        QuestionAnswers = questionAnswers;
    }
    String UserToken;
    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

}
