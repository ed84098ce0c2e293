package com.jalnovo.carassistant.model;

/**
 * 车辆列表接口的返回
 */
public class CarBean {

}
