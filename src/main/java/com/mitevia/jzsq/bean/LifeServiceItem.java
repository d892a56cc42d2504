/*
 * Holds four text values for one service entry: a URL, a name, a subtitle and a logo. Each field
 * starts null and is set and read only through its paired setter and getter, with no checks on the
 * value.
 */
package com.mitevia.jzsq.bean;

public class LifeServiceItem {
	private String ServiceUrl;
	private String ServiceName;
	private String ServiceSubTitle;
	private String ServiceLogo;
	
	public void setServiceUrl(String ServiceUrl) {
		this.ServiceUrl = ServiceUrl;
	}
	public String getServiceUrl() {
		return this.ServiceUrl;
	}
	
	public void setServiceName(String ServiceName) {
		this.ServiceName = ServiceName;
	}
	public String getServiceName() {
		return this.ServiceName;
	}

	public void setServiceSubTitle(String ServiceSubTitle) {
		this.ServiceSubTitle = ServiceSubTitle;
	}
	public String getServiceSubTitle() {
		return this.ServiceSubTitle;
	}
	
	public void setServiceLogo(String ServiceLogo) {
		this.ServiceLogo = ServiceLogo;
	}
	public String getServiceLogo() {
		return this.ServiceLogo;
	}
}
