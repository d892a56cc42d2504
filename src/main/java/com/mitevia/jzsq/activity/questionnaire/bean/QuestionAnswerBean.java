/*
 * Carries one question's answer back from a question view: its id and type, plus either the chosen
 * item ids (choice views) or the trimmed text (free-text view).
 */
package com.mitevia.jzsq.activity.questionnaire.bean;

import java.util.List;

public class QuestionAnswerBean
{
    int QuesID;
    int QuesType;
    /**
     * Ids are held as a list, unlike the pipe-joined string in QuestionBean; a single-choice
     * answer has exactly one entry.
     */
    List<Integer> SelectedItemIDs;
    String QuesAnswer;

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

    public List<Integer> getSelectedItemIDs() {
        return SelectedItemIDs;
    }

    public void setSelectedItemIDs(List<Integer> selectedItemIDs) {
        SelectedItemIDs = selectedItemIDs;
    }

    public String getQuesAnswer() {
        return QuesAnswer;
    }

    public void setQuesAnswer(String quesAnswer) {
        QuesAnswer = quesAnswer;
    }
}
