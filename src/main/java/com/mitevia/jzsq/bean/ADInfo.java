package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * One picture of a banner or a picture list: its url, the advert content or linked content id,
 * and where a tap leads (linkUrl, or a WeChat mini program with APPID). Lists of it travel in
 * Intent extras.
 */
public class ADInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String content;
	private String linkUrl;
	// 图片文件类型
	private String type;
	private int pictureId;
	private int accessoryId;
	private String APPID;
	// 是否小程序链接
	private boolean wxAppLink;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPictureId() {
		return pictureId;
	}

	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}

	public int getAccessoryId() {
		return accessoryId;
	}

	public void setAccessoryId(int accessoryId) {
		this.accessoryId = accessoryId;
	}

	public String getAPPID() {
		return APPID;
	}

	public void setAPPID(String APPID) {
		this.APPID = APPID;
	}

	public boolean isWxAppLink() {
		return wxAppLink;
	}

	public void setWxAppLink(boolean wxAppLink) {
		this.wxAppLink = wxAppLink;
	}
}
