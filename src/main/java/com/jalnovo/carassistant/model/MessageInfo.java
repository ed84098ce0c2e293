/*
 * Holds one system message: type, read state, title, body, the car and terminal it concerns, and
 * when and by whom it was created. Every field is a string, including msgState, and createUser can
 * only be set.
 */
package com.jalnovo.carassistant.model;

/**
 * 系统消息
 */
public class MessageInfo {

	private String id;
	private String msgType;
	/**
	 * msgState is compared as text, so only the exact strings "1" and "2" match the meanings given
	 * in the comment.
	 */
	private String msgState;	//1未读 2已读
	private String msgTitle;
	private String msgContent;
	private String carnumber;
	private String terminal;
	private String createTime;
	private String createUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgState() {
		return msgState;
	}

	public void setMsgState(String msgState) {
		this.msgState = msgState;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

}
