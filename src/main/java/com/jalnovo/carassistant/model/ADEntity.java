/*
 * Holds one advertisement: its picture URL, the address opened on tap, a local file path and a
 * numeric kind. The id can only be set; the other four fields have both getters and setters.
 */
package com.jalnovo.carassistant.model;

/**
 * 广告
 */
public class ADEntity {

	private int id;
	private String url;	//图片地址
	private String linkPath;	//点击后打开的地址
	private String filePath;	//本地文件路径
	/**
	 * This is an int code taken as given; nothing here checks it against 1, 2 or 3.
	 */
	private int pictype;	//类型：1图片 2网页链接 3视频

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getPictype() {
		return pictype;
	}

	public void setPictype(int pictype) {
		this.pictype = pictype;
	}

}
