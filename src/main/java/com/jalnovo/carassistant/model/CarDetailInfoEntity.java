/*
 * Mutable record of one vehicle's full registration details. It holds identifiers (numeric car id,
 * plate, VIN, engine number), the fitted terminal and its SIM, manufacturer and model data, usage
 * and location, and the assigned driver's name with licence, qualification and identity numbers.
 * Every field has a matching getter and setter that does no validation or conversion. Unlike
 * CarInfo and UserInfo, the class is not Serializable.
 */
package com.jalnovo.carassistant.model;

public class CarDetailInfoEntity {
	/**
	 * This is the only numeric identifier here. It defaults to 0 when never set, so an id of 0
	 * cannot be told apart from a missing one.
	 */
	private int carId; // 车辆Id
	private String carmodelname;// 车型
	/**
	 * boxSerial, terminal and terminalno are independent strings, and nothing enforces a link
	 * between them.
	 */
	private String boxSerial; // 终端串号
	private String factoryid;// 生产厂家Id
	private String deptName;// 所属部门名称
	private String devicetypename;// 终端型号
	private String terminal;// 终端电话
	private String terminalno;// 终端编号
	private String phonecard;// SIM卡电话
	private String carnumber;// 车牌号
	private String vin;// 车辆识别码
	/**
	 * Held as an int code, whereas CarInfo keeps its colour as a String and maps "1" to "4" to
	 * names; nothing here translates this value.
	 */
	private int carcolor;// 车身颜色
	private String factory;// 生产厂家
	private String carmodel;// 车辆型号
	private String cartype;// 车辆类型
	private String adress;// 注册地址
	private String enginenumber;// 发动机号
	/**
	 * Displacement is held as free text, so its units and format are whatever the caller supplies.
	 */
	private String ventingmeasure;// 排量
	private String oiltype;// 油箱类型
	private String carstyle;// 车辆款式
	/**
	 * Seat count and load capacity are Strings, not numbers, and callers must parse them before
	 * doing arithmetic.
	 */
	private String seatnum;// 座位数
	private String roadtransport;// 道路运输证
	private String transmissiontype;// 变速器型号
	private String transmissionnumber;// 变速器编号
	private String weightingcapacity;// 核载数
	/**
	 * Dates such as this one and insuranceexpires are stored unparsed, and no format is checked
	 * when they are set.
	 */
	private String buytime;// 购车日期
	private String usage;// 车辆用途
	private String vehiclelocation;// 车辆所在地
	private String carremark;// 车辆描述
	private String insuranceexpires;// 保险到期日
	/**
	 * The driver fields from here on hold personal identifiers (licence, qualification and ID card
	 * numbers) as plain strings.
	 */
	private String drivername;// 司机姓名
	private String drivlicnum;// 司机驾驶证号
	private String jobcertification;// 司机从业资格证号
	private String idcard;// 司机身份证号

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	/**
	 * Model display name, kept apart from carmodel and cartype; all three are set independently.
	 */
	public String getCarmodelname() {
		return carmodelname;
	}

	public void setCarmodelname(String carmodelname) {
		this.carmodelname = carmodelname;
	}

	public String getBoxSerial() {
		return boxSerial;
	}

	public void setBoxSerial(String boxSerial) {
		this.boxSerial = boxSerial;
	}

	/**
	 * factoryid and factory are separate fields, and setting one does not update the other.
	 */
	public String getFactoryid() {
		return factoryid;
	}

	public void setFactoryid(String factoryid) {
		this.factoryid = factoryid;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDevicetypename() {
		return devicetypename;
	}

	public void setDevicetypename(String devicetypename) {
		this.devicetypename = devicetypename;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getTerminalno() {
		return terminalno;
	}

	public void setTerminalno(String terminalno) {
		this.terminalno = terminalno;
	}

	public String getPhonecard() {
		return phonecard;
	}

	public void setPhonecard(String phonecard) {
		this.phonecard = phonecard;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public int getCarcolor() {
		return carcolor;
	}

	/**
	 * Accepts any int, including 0 for a colour that was never supplied.
	 */
	public void setCarcolor(int carcolor) {
		this.carcolor = carcolor;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getCarmodel() {
		return carmodel;
	}

	public void setCarmodel(String carmodel) {
		this.carmodel = carmodel;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	/**
	 * Returns the registered address exactly as it was set, which may be null if no value was
	 * given.
	 */
	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getEnginenumber() {
		return enginenumber;
	}

	public void setEnginenumber(String enginenumber) {
		this.enginenumber = enginenumber;
	}

	public String getVentingmeasure() {
		return ventingmeasure;
	}

	public void setVentingmeasure(String ventingmeasure) {
		this.ventingmeasure = ventingmeasure;
	}

	public String getOiltype() {
		return oiltype;
	}

	public void setOiltype(String oiltype) {
		this.oiltype = oiltype;
	}

	public String getCarstyle() {
		return carstyle;
	}

	public void setCarstyle(String carstyle) {
		this.carstyle = carstyle;
	}

	public String getSeatnum() {
		return seatnum;
	}

	public void setSeatnum(String seatnum) {
		this.seatnum = seatnum;
	}

	public String getRoadtransport() {
		return roadtransport;
	}

	public void setRoadtransport(String roadtransport) {
		this.roadtransport = roadtransport;
	}

	public String getTransmissiontype() {
		return transmissiontype;
	}

	public void setTransmissiontype(String transmissiontype) {
		this.transmissiontype = transmissiontype;
	}

	public String getTransmissionnumber() {
		return transmissionnumber;
	}

	public void setTransmissionnumber(String transmissionnumber) {
		this.transmissionnumber = transmissionnumber;
	}

	public String getWeightingcapacity() {
		return weightingcapacity;
	}

	public void setWeightingcapacity(String weightingcapacity) {
		this.weightingcapacity = weightingcapacity;
	}

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getVehiclelocation() {
		return vehiclelocation;
	}

	public void setVehiclelocation(String vehiclelocation) {
		this.vehiclelocation = vehiclelocation;
	}

	public String getCarremark() {
		return carremark;
	}

	public void setCarremark(String carremark) {
		this.carremark = carremark;
	}

	/**
	 * Returned as the same raw String, so any expiry comparison has to parse it first.
	 */
	public String getInsuranceexpires() {
		return insuranceexpires;
	}

	public void setInsuranceexpires(String insuranceexpires) {
		this.insuranceexpires = insuranceexpires;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public String getDrivlicnum() {
		return drivlicnum;
	}

	public void setDrivlicnum(String drivlicnum) {
		this.drivlicnum = drivlicnum;
	}

	public String getJobcertification() {
		return jobcertification;
	}

	public void setJobcertification(String jobcertification) {
		this.jobcertification = jobcertification;
	}

	public String getIdcard() {
		return idcard;
	}

	/**
	 * Like every other setter here, it stores the reference without trimming or checking it.
	 */
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

}
