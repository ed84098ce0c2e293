/*
 * Describes one service package from the platform, plus two screen flags. Prices, month counts and
 * service dates are kept as strings exactly as received, and no conversion or check happens here.
 * Only checked and show are booleans, and they are state of the list rather than of the reply.
 * Both start false, so a freshly built or deserialized entry is neither selected nor expanded
 * until a setter is called.
 */
package com.jalnovo.carassistant.model;

/**
 * 服务套餐
 */
public class ServiceInfo {

	private String id;
	/**
	 * createTime has a setter but no getter, so a value stored here cannot be read back through
	 * this class.
	 */
	private String createTime;
	private String updateTime;
	private String remark;
	private String giveMonth;
	private String spDisPrice;
	private String spName;
	private String spPrice;
	private String spState;
	private String validMonth;
	/**
	 * The service period's start and end are separate strings, and nothing here checks that the
	 * end comes after the start.
	 */
	private String startServiceTime;
	private String endServiceEnd;
	private String carnumber;
	private String terminal;
	private boolean checked;	//是否选中
	private boolean show;	//是否展开说明

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGiveMonth() {
		return giveMonth;
	}

	public void setGiveMonth(String giveMonth) {
		this.giveMonth = giveMonth;
	}

	public String getSpDisPrice() {
		return spDisPrice;
	}

	public void setSpDisPrice(String spDisPrice) {
		this.spDisPrice = spDisPrice;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getSpPrice() {
		return spPrice;
	}

	public void setSpPrice(String spPrice) {
		this.spPrice = spPrice;
	}

	public String getSpState() {
		return spState;
	}

	public void setSpState(String spState) {
		this.spState = spState;
	}

	public String getValidMonth() {
		return validMonth;
	}

	public void setValidMonth(String validMonth) {
		this.validMonth = validMonth;
	}

	public String getStartServiceTime() {
		return startServiceTime;
	}

	public void setStartServiceTime(String startServiceTime) {
		this.startServiceTime = startServiceTime;
	}

	public String getEndServiceEnd() {
		return endServiceEnd;
	}

	public void setEndServiceEnd(String endServiceEnd) {
		this.endServiceEnd = endServiceEnd;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

}
