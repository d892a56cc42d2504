package com.mitevia.jzsq.bean;

import java.io.Serializable;

/**
 * An attached file: one picked or taken by the user (fileUrl is its local path) or one listed by
 * the server (fileID, fileName, fileType, fileSize in k, updateTime; fileData once downloaded as
 * Base64). Part of ApplyBean and ComplaintBean, which travel in Intent extras.
 */
public class Accessory implements Serializable {
	private static final long serialVersionUID = 1L;
	private int fileID;
	private String fileName;
	private String fileType;
	private long fileSize;
	private String updateTime;
	private String fileUrl;
	private String fileData;

	public int getFileID() {
		return fileID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
