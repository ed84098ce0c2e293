package com.jalnovo.carassistant.model;

/**
 * 车辆列表接口的返回
 */
public class CarBean {

	private int status;	//0成功
	private String message;	//失败时的提示

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

}
