/*
 * Holds one feedback entry: the user's submission (time, text, remark) and how the platform
 * handled it (status, time, reply content, handling user). Every value is a plain string with a
 * getter and setter. Because dealStatus is text, the replied state from the field comment must be
 * compared as the string "2", not as a number.
 */
package com.jalnovo.carassistant.model;

/**
 * 意见反馈
 */
public class SuggestionInfo {

	private String time;	//提交时间
	private String suggestion;	//反馈内容
	private String remark;
	private String dealStatus;	//2已回复
	private String dealTime;
	private String dealContent;
	private String dealUser;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(String dealStatus) {
		this.dealStatus = dealStatus;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getDealContent() {
		return dealContent;
	}

	public void setDealContent(String dealContent) {
		this.dealContent = dealContent;
	}

	public String getDealUser() {
		return dealUser;
	}

	public void setDealUser(String dealUser) {
		this.dealUser = dealUser;
	}

}
