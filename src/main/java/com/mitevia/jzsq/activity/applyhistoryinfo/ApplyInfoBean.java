/*
 * Holds one processing step of an application as plain get/set properties: handler name, handling
 * time, feedback, bill id and node title. The adapter reads only the title, name and deal time.
 */
package com.mitevia.jzsq.activity.applyhistoryinfo;

//进度详情
public class ApplyInfoBean {
	private String Name;// 处理人
	private String DealTime;// 处理时间
	private String Opinion;// 反馈
	private int BillId;
	private String Title;//节点

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDealTime() {
		return DealTime;
	}

	public void setDealTime(String dealTime) {
		DealTime = dealTime;
	}

	public String getOpinion() {
		return Opinion;
	}

	public void setOpinion(String opinion) {
		Opinion = opinion;
	}

	public int getBillId() {
		return BillId;
	}

	public void setBillId(int billId) {
		BillId = billId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
}
