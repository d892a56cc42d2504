/*
 * Holds door access authorisation data: a list of AuthPoolListBean entries, a PwdType int and a
 * server time string. Each entry carries an access serial, a Guid, an open password, an inner
 * number, a sync type and a validity window given as the ValidFrom and ValidTo strings. Nothing
 * here parses or checks a field, so times stay in whatever text form they were set with.
 */
package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.util.List;

public class DoorsAuthPoolBean extends BaseBean {

	/**
	 * 权限列表
	 */
	private List<AuthPoolListBean> AuthPoolList;
	/**
	 * 密码计算方式
	 */
	private int PwdType;
	/**
	 * 服务器时间
	 */
	private String ServerTime;

	public int getPwdType() {
		return PwdType;
	}

	public void setPwdType(int pwdType) {
		PwdType = pwdType;
	}

	public String getServerTime() {
		return ServerTime;
	}

	public void setServerTime(String serverTime) {
		ServerTime = serverTime;
	}

	public List<AuthPoolListBean> getAuthPoolList() {
		return AuthPoolList;
	}

	public void setAuthPoolList(List<AuthPoolListBean> authPoolList) {
		AuthPoolList = authPoolList;
	}

		public static class AuthPoolListBean {
			/**
			 * 门禁序号
			 */
		private int AccessSerial;
		/**
		 * 卡号
		 */
		private String Guid;
		private String OpenPwd;
			/**
			 * 户号
			 */
		private String InnerNumber;
			/**
			 * 同步方式
			 */
		private int SyncType;
			/**
			 * 有效开始时间
			 */
		private String ValidFrom;
		/**
		 * End of the window that starts at ValidFrom. Both are plain Strings, and no ordering
		 * between them is checked here.
		 */
		private String ValidTo;

		public int getAccessSerial() {
			return AccessSerial;
		}

		public void setAccessSerial(int accessSerial) {
			AccessSerial = accessSerial;
		}

		public String getGuid() {
			return Guid;
		}

		public void setGuid(String guid) {
			Guid = guid;
		}

		public String getOpenPwd() {
			return OpenPwd;
		}

		public void setOpenPwd(String openPwd) {
			OpenPwd = openPwd;
		}

		public String getInnerNumber() {
			return InnerNumber;
		}

		public void setInnerNumber(String innerNumber) {
			InnerNumber = innerNumber;
		}

		public int getSyncType() {
			return SyncType;
		}

		public void setSyncType(int syncType) {
			SyncType = syncType;
		}

		public String getValidFrom() {
			return ValidFrom;
		}

		public void setValidFrom(String validFrom) {
			ValidFrom = validFrom;
		}

		public String getValidTo() {
			return ValidTo;
		}

		public void setValidTo(String validTo) {
			ValidTo = validTo;
		}
	}
}
