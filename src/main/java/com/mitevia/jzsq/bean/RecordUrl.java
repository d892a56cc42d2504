/*
 * Holds a code, a URL and a name as three private strings, each null until its setter runs, with
 * no checks.
 */
package com.mitevia.jzsq.bean;

public class RecordUrl {
	private String Code;
	private String Url;
	private String Name;
	
	public void setCode(String Code) {
		this.Code = Code;
	}
	public String getCode() {
		return this.Code;
	}
	
	public void setUrl(String Url) {
		this.Url = Url;
	}
	public String getUrl() {
		return this.Url;
	}
	
	public void setName(String Name) {
		this.Name = Name;
	}
	public String getName() {
		return this.Name;
	}
}
