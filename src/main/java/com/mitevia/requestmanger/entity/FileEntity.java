package com.mitevia.requestmanger.entity;

/**
 * A file sent in a multipart POST: the form field name, the file's path and its content type.
 */
public class FileEntity {
	public String name;
	public String filePath;
	public String fileType;

	public FileEntity(String name, String filePath, String fileType) {
		this.name = name;
		this.filePath = filePath;
		this.fileType = fileType;
	}
}
