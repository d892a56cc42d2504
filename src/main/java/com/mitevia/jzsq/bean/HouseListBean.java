package com.mitevia.jzsq.bean;

import com.mitevia.requestmanger.bean.BaseBean;

import java.util.List;

/**
 * Reply of GetUserHouses, read by Gson: the user's houses, each with its Id and Name.
 */
public class HouseListBean extends BaseBean {
	private List<HouseBean> Houses;

	public List<HouseBean> getHouses() {
		return Houses;
	}

	public static class HouseBean {
		private int Id;
		private String Name;

		public HouseBean(int id, String name) {
			Id = id;
			Name = name;
		}

		public int getId() {
			return Id;
		}

		public String getName() {
			return Name;
		}
	}
}
