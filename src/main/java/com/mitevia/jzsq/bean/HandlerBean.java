/*
 * Bundles the result of a background request with the views that will show it, so that one object
 * can be sent as a Message's obj. The result can be a room list, a raw result string, or one or
 * more client code beans. It only holds references and does no work of its own.
 */
package com.mitevia.jzsq.bean;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * What a background request hands to the UI thread in a Message: the views to update and the
 * result to show in them.
 */
public class HandlerBean {
	private List<ShowRoomBean> list;
	private String result;
	private ClientCodeBean clientCodeBean;
	private List<ClientCodeBean> clientCodeBeans;
	/**
	 * Android views may only be touched on the thread that created them. These must therefore be
	 * updated by the code that receives the Message on the UI thread, not by the worker that fills
	 * this bean.
	 */
	private LinearLayout ll_room;
	private TextView tv_room;
	private TextView tv_ccode;
	private ProgressBar progressbar;

	public List<ShowRoomBean> getList() {
		return list;
	}

	public void setList(List<ShowRoomBean> list) {
		this.list = list;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setClientCodeBean(ClientCodeBean clientCodeBean) {
		this.clientCodeBean = clientCodeBean;
	}

	public List<ClientCodeBean> getClientCodeBeans() {
		return clientCodeBeans;
	}

	public void setClientCodeBeans(List<ClientCodeBean> clientCodeBeans) {
		this.clientCodeBeans = clientCodeBeans;
	}

	public void setLl_room(LinearLayout ll_room) {
		this.ll_room = ll_room;
	}

	public TextView getTv_room() {
		return tv_room;
	}

	public void setTv_room(TextView tv_room) {
		this.tv_room = tv_room;
	}

	public TextView getTv_ccode() {
		return tv_ccode;
	}

	public void setTv_ccode(TextView tv_ccode) {
		this.tv_ccode = tv_ccode;
	}

	public ProgressBar getProgressbar() {
		return progressbar;
	}

	public void setProgressbar(ProgressBar progressbar) {
		this.progressbar = progressbar;
	}
}
