/*
 * Serializable vehicle record combining brand, model and year selections, VIN and engine code, the
 * bound device and camera count, and service-period data. Beyond plain accessors it derives two
 * display strings. One is a colour name from the numeric colour code. The other is a service
 * reminder built from the expiry flag, the expiry date parsed through DateUtil.df1, the
 * remaining-days count and the reminder window in days. Every value, including numbers and dates,
 * is kept as a String, so these derivations parse on demand.
 */
package com.jalnovo.carassistant.model;

import com.jalnovo.carassistant.utils.DateUtil;

import java.io.Serializable;
import java.text.ParseException;

/**
 * 车辆信息
 * 
 */
public class CarInfo implements Serializable {
	
	private String carBrandId;// 品牌ID
	private String carBrandName;// 品牌名
	private String carModelId;// 车型ID
	private String carModelName;// 车型名
	private String carYearId;// 年款ID
	private String carYearName;// 年款名
	private String vin;//车子 VIN 码
	private String engine;//car引擎 code
	private String modelImg; //车型图片
	private String deviceType;
	private String camerasTotals; //摄像头个数
	
	private String id;
	private String carDbId;
	private String carId;
	private String carTypeName;
	private String deviceTypeName;
	private String carColor;
	private String carNumber;
	private String carDeviceCode;
	private String carTime;

	/**
	 * Stored only; getServiceHint reads the end date, remaining days and expiry flag but never
	 * this start time.
	 */
	private String startServiceTime;
	/**
	 * 服务到期日期
	 */
	private String endServiceEnd;
	/**
	 * 服务剩余天数
	 */
	private String serviceSurplusDays;


	/**
	 * 服务是否已过期
	 */
	private String serviceIsExpire;
	/**
	 * 服务到期前多少天后开始提示
	 */
	private String serviceMinRemindDays;

	public String getCarBrandId() {
		return carBrandId;
	}

	public void setCarBrandId(String carBrandId) {
		this.carBrandId = carBrandId;
	}

	public String getCarModelId() {
		return carModelId;
	}

	public void setCarModelId(String carModelId) {
		this.carModelId = carModelId;
	}

	public String getCarYearId() {
		return carYearId;
	}

	public void setCarYearId(String carYearId) {
		this.carYearId = carYearId;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getCarId() {
		return carId;
	}

	public String getCarDbId() {
		return carDbId;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public String getCarColor() {
		return carColor;
	}

	/**
	 * Maps "1" to "4" to blue, yellow, black and white, and any other value gives "其他". Because
	 * equals is called on the literal, a null carColor also gives "其他" rather than throwing.
	 */
	public String getCarColorText(){
		if("1".equals(carColor)){
			return "蓝色";
		}else if("2".equals(carColor)){
			return "黄色";
		}else if("3".equals(carColor)){
			return "黑色";
		}else if("4".equals(carColor)){
			return "白色";
		}
		return "其他";
	}
	
	public String getCarTime() {
		return carTime;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public String getCarDeviceCode() {
		return carDeviceCode;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setCarDbId(String carDbId) {
		this.carDbId = carDbId;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public void setCarTime(String carTime) {
		this.carTime = carTime;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public void setCarDeviceCode(String carDeviceCode) {
		this.carDeviceCode = carDeviceCode;
	}

	public String getCarBrandName() {
		return carBrandName;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}

	public String getCarModelName() {
		return carModelName;
	}

	public void setCarModelName(String carModelName) {
		this.carModelName = carModelName;
	}

	public String getCarYearName() {
		return carYearName;
	}

	public void setCarYearName(String carYearName) {
		this.carYearName = carYearName;
	}

	public String getModelImg() {
		return modelImg;
	}

	public void setModelImg(String modelImg) {
		this.modelImg = modelImg;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getCamerasTotals() {
		return camerasTotals;
	}

	public void setCamerasTotals(String camerasTotals) {
		this.camerasTotals = camerasTotals;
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

	public String getServiceSurplusDays() {
		return serviceSurplusDays;
	}

	public void setServiceSurplusDays(String serviceSurplusDays) {
		this.serviceSurplusDays = serviceSurplusDays;
	}

	public String getServiceIsExpire() {
		return serviceIsExpire;
	}

	public void setServiceIsExpire(String serviceIsExpire) {
		this.serviceIsExpire = serviceIsExpire;
	}

	public String getServiceMinRemindDays() {
		return serviceMinRemindDays;
	}

	public void setServiceMinRemindDays(String serviceMinRemindDays) {
		this.serviceMinRemindDays = serviceMinRemindDays;
	}

	/**
	 * Returns the expired message when serviceIsExpire is "2". Otherwise it returns a reminder if
	 * the time left until endServiceEnd is under serviceMinRemindDays days, or null if there is
	 * more time left, so callers must handle null.
	 */
	public String getServiceHint(){
		if("2".equals(serviceIsExpire)){
			return "您的服务已过期( "+endServiceEnd+" )，控车功能已停止使用";
		}else{
			// Any flag other than "2", including null, reaches this branch.
			long end = 0;
			try {
				end =  DateUtil.df1.parse(endServiceEnd).getTime();
			} catch (ParseException e) {
				// If parsing fails, the stack trace is printed and end stays 0, so end minus now
				// is negative, below any non-negative window, and the reminder text is returned.
				e.printStackTrace();
			}
			// Converts days to milliseconds; for example, 7 days gives 7 * 86,400,000 =
			// 604,800,000. The first operand is a long, so the whole product is computed in long.
			long min = Long.parseLong(serviceMinRemindDays) * 60*60*24*1000;

			// Example with a 7-day window: an expiry 3 days away (259,200,000 ms) is below
			// 604,800,000, so the reminder is returned, while one 10 days away returns null.
			if((end - System.currentTimeMillis()) < min ){
				// The day count shown comes from serviceSurplusDays, not from the computed gap, so
				// the two can differ.
				return "您的服务"+ Integer.parseInt(serviceSurplusDays)  +"天后到期，有效期至："+endServiceEnd+"，服务到期后，控车功能将停止使用，请尽快续费";
			}else {
				return null;
			}		
		}
	}
}
