/*
 * Carries an update check result on top of BaseBean: two flags, a path and a version string. The
 * flags start false and the strings null; StaticBean has static NeedUpgrade and IsMandatory fields
 * with the same names.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

public class UpdateInfoBean extends BaseBean {
	/**
	 * 是否有新版本
	 */
	private boolean NeedUpgrade;
	/**
	 * 是否强制升级
	 */
	private boolean IsMandatory;
	private String Path;
	/**
	 * 版本号
	 */
	private String Ver;

	public boolean isIsMandatory() {
		return IsMandatory;
	}

	public void setIsMandatory(boolean isMandatory) {
		IsMandatory = isMandatory;
	}

	public boolean isNeedUpgrade() {
		return NeedUpgrade;
	}

	public void setNeedUpgrade(boolean needUpgrade) {
		NeedUpgrade = needUpgrade;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getVer() {
		return Ver;
	}

	public void setVer(String ver) {
		Ver = ver;
	}
}
