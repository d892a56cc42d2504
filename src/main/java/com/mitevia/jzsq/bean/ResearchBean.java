/*
 * Holds one survey row as plain fields, and researchTypeId decides how the row is treated. The
 * answer is a String for both kinds of question, so a score is kept as text, for example "5".
 * Nothing is validated.
 */
package com.mitevia.jzsq.bean;

/**
 * A row of the satisfaction survey: researchTypeId 1 = category header, 2 = question answered
 * with a score, 3 = question answered with text.
 */
public class ResearchBean {
	private int id;
	private int researchTypeId;
	private int researchCategoryId;
	private String researchCategory;
	/**
	 * The question number is stored as given. Nothing here keeps question numbers unique or in
	 * order within a category.
	 */
	private int researchQuestionNo;
	private String researchQuestion;
	// null until answered
	private String researchAnswer;

	public void setId(int id) {
		this.id = id;
	}

	public int getResearchTypeId() {
		return researchTypeId;
	}

	public void setResearchTypeId(int researchTypeId) {
		this.researchTypeId = researchTypeId;
	}

	public void setResearchCategoryId(int researchCategoryId) {
		this.researchCategoryId = researchCategoryId;
	}

	public String getResearchCategory() {
		return researchCategory;
	}

	public void setResearchCategory(String researchCategory) {
		this.researchCategory = researchCategory;
	}

	public int getResearchQuestionNo() {
		return researchQuestionNo;
	}

	public void setResearchQuestionNo(int researchQuestionNo) {
		this.researchQuestionNo = researchQuestionNo;
	}

	public String getResearchQuestion() {
		return researchQuestion;
	}

	public void setResearchQuestion(String researchQuestion) {
		this.researchQuestion = researchQuestion;
	}

	public String getResearchAnswer() {
		return researchAnswer;
	}

	public void setResearchAnswer(String researchAnswer) {
		this.researchAnswer = researchAnswer;
	}
}
