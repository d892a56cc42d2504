/*
 * One group in a nested list: NaJinEShopItemss holds these groups, and each holds its own id,
 * name, URLs, a show flag and a list of NaJinEShopItem entries.
 */
package com.mitevia.jzsq.bean;

import java.util.List;

public class NaJinEShopItems {
	private String ID;
	private String Name;
	private String LogoUrl;
	private boolean IsAppShow;
	private String Url;
	/**
	 * A field and a parameter named List compile beside the java.util.List type because Java keeps
	 * type names and variable names apart.
	 */
	private List<NaJinEShopItem> List;
	
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getID() {
		return this.ID;
	}
	
	public void setName(String Name) {
		this.Name = Name;
	}
	public String getName() {
		return this.Name;
	}
	
	public void setLogoUrl(String LogoUrl) {
		this.LogoUrl = LogoUrl;
	}
	public String getLogoUrl() {
		return this.LogoUrl;
	}
	
	public void setIsAppShow(boolean IsAppShow) {
		this.IsAppShow = IsAppShow;
	}
	public boolean getIsAppShow() {
		return this.IsAppShow;
	}
	
	public void setUrl(String Url) {
		this.Url = Url;
	}
	public String getUrl() {
		return this.Url;
	}

	public void setList(List<NaJinEShopItem> List) {
		this.List = List;
	}
	public List<NaJinEShopItem> getList() {
		return this.List;
	}
}
