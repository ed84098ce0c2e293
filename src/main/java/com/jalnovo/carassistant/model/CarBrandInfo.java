/*
 * Holds one choice in a car picker, as an id and a name plus an icon address and an index letter.
 * It implements Serializable with a fixed serialVersionUID.
 */
package com.jalnovo.carassistant.model;

import java.io.Serializable;

/**
 * 车辆品牌、车型、年款或颜色：id与名称
 */
public class CarBrandInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String brandid;	//id
	private String fullName;	//名称
	private String modelImg;	//品牌图标地址
	/**
	 * The index is one character, "#" or A to Z according to its comment, and is kept as a String.
	 */
	private String index;	//索引字母：# 或 A-Z

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getModelImg() {
		return modelImg;
	}

	public void setModelImg(String modelImg) {
		this.modelImg = modelImg;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
