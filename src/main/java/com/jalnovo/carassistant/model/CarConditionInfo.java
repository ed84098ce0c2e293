/*
 * Holds one real-time OBD reading of a car; every scalar is a string, and there is also a string
 * array called values. Each field has only a setter, so nothing here reads the object back. Some
 * names differ only by case, such as createtime and createTime, or lasthearttime and
 * lastHeartTime. These are separate fields, so setting one leaves its partner null.
 */
package com.jalnovo.carassistant.model;

/**
 * 车辆实时状况（OBD数据）
 */
public class CarConditionInfo {

	/**
	 * These fields identify the reading (car, trip, address, terminal, plate and serial) and stay
	 * null until their setters run.
	 */
	private String carid;
	private String tripid;
	private String address;
	private String terminal;
	private String carNumber;
	private String pserialNumber;
	private String createtime;
	/**
	 * createTime is a separate field from createtime above; each setter fills only its own field.
	 */
	private String createTime;
	private String lasthearttime;
	/**
	 * lastHeartTime is likewise independent of lasthearttime.
	 */
	private String lastHeartTime;
	/**
	 * From here on, every reading is a String even where it looks numeric, so a value is kept
	 * exactly as received; for example, "12.60" stays "12.60" and is not reduced to 12.6.
	 */
	private String vbat;
	private String ect;
	private String etc;
	private String spd;
	private String dtc;
	private String gx;
	private String gy;
	private String gz;
	private String lod;
	private String tp;
	private String ym;
	private String fli;
	/**
	 * fli, fli1 and fli2 are three unrelated fields with three setters; setting one does not
	 * change the others.
	 */
	private String fli1;
	private String fli2;
	private String times;
	private String brakes;
	private String rapid;
	private String rpm;
	private String fuelst;
	private String milest;
	private String checktime;
	private String cvol;
	private String tiaa;
	private String imap;
	private String temp;
	private String taf;
	private String tpos;
	private String lfc;
	private String arc;
	private String tap;
	private String kpa;
	private String oilwear;
	private String drivermile;
	/**
	 * mileage, milest, miles and drivermile are four distinct fields, each filled only through its
	 * own setter.
	 */
	private String mileage;
	private String uelt;
	private String fuelt;
	private String sumfuelt;
	private String faultcode;
	private String racls;
	private String tst;
	private String starts;
	private String runtime;
	private String idletime;
	private String hottime;
	private String avgspd;
	private String maxspd;
	private String maxrpm;
	private String sumracls;
	private String sumbrakes;
	private String sumtst;
	private String remainl;
	/**
	 * value1 to value19 are nineteen separate fields; none of them is linked to the values array
	 * below.
	 */
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	private String value5;
	private String value6;
	private String value7;
	private String value8;
	private String value9;
	private String value10;
	private String value11;
	private String value12;
	private String value13;
	private String value14;
	private String value15;
	private String value16;
	private String value17;
	private String value18;
	private String value19;
	private String ifuels;
	private String avgsfuels;
	private String miles;
	private String fuels;
	private String fcodes;
	private String state;
	/**
	 * The values array is stored as the very array passed in, so later changes the caller makes to
	 * its elements are seen here.
	 */
	private String[] values;

	/**
	 * Every setter stores its argument as is, with no trimming, parsing or null check; passing
	 * null clears the field.
	 */
	public void setCarid(String carid) {
		this.carid = carid;
	}

	public void setTripid(String tripid) {
		this.tripid = tripid;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setPserialNumber(String pserialNumber) {
		this.pserialNumber = pserialNumber;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * This is the counterpart of setCreatetime; calling one setter leaves the other's field
	 * untouched.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLasthearttime(String lasthearttime) {
		this.lasthearttime = lasthearttime;
	}

	/**
	 * This is the counterpart of setLasthearttime; each setter writes only its own field.
	 */
	public void setLastHeartTime(String lastHeartTime) {
		this.lastHeartTime = lastHeartTime;
	}

	public void setVbat(String vbat) {
		this.vbat = vbat;
	}

	public void setEct(String ect) {
		this.ect = ect;
	}

	public void setEtc(String etc) {
		this.etc = etc;
	}

	public void setSpd(String spd) {
		this.spd = spd;
	}

	public void setDtc(String dtc) {
		this.dtc = dtc;
	}

	public void setGx(String gx) {
		this.gx = gx;
	}

	public void setGy(String gy) {
		this.gy = gy;
	}

	public void setGz(String gz) {
		this.gz = gz;
	}

	public void setLod(String lod) {
		this.lod = lod;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public void setYm(String ym) {
		this.ym = ym;
	}

	public void setFli(String fli) {
		this.fli = fli;
	}

	public void setFli1(String fli1) {
		this.fli1 = fli1;
	}

	public void setFli2(String fli2) {
		this.fli2 = fli2;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public void setBrakes(String brakes) {
		this.brakes = brakes;
	}

	public void setRapid(String rapid) {
		this.rapid = rapid;
	}

	public void setRpm(String rpm) {
		this.rpm = rpm;
	}

	public void setFuelst(String fuelst) {
		this.fuelst = fuelst;
	}

	public void setMilest(String milest) {
		this.milest = milest;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

	public void setCvol(String cvol) {
		this.cvol = cvol;
	}

	public void setTiaa(String tiaa) {
		this.tiaa = tiaa;
	}

	public void setImap(String imap) {
		this.imap = imap;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public void setTaf(String taf) {
		this.taf = taf;
	}

	public void setTpos(String tpos) {
		this.tpos = tpos;
	}

	public void setLfc(String lfc) {
		this.lfc = lfc;
	}

	public void setArc(String arc) {
		this.arc = arc;
	}

	public void setTap(String tap) {
		this.tap = tap;
	}

	public void setKpa(String kpa) {
		this.kpa = kpa;
	}

	public void setOilwear(String oilwear) {
		this.oilwear = oilwear;
	}

	public void setDrivermile(String drivermile) {
		this.drivermile = drivermile;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setUelt(String uelt) {
		this.uelt = uelt;
	}

	public void setFuelt(String fuelt) {
		this.fuelt = fuelt;
	}

	public void setSumfuelt(String sumfuelt) {
		this.sumfuelt = sumfuelt;
	}

	/**
	 * faultcode, fcodes and dtc are three different fields, so a value set through one setter is
	 * not visible through the others.
	 */
	public void setFaultcode(String faultcode) {
		this.faultcode = faultcode;
	}

	public void setRacls(String racls) {
		this.racls = racls;
	}

	public void setTst(String tst) {
		this.tst = tst;
	}

	public void setStarts(String starts) {
		this.starts = starts;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public void setIdletime(String idletime) {
		this.idletime = idletime;
	}

	public void setHottime(String hottime) {
		this.hottime = hottime;
	}

	public void setAvgspd(String avgspd) {
		this.avgspd = avgspd;
	}

	public void setMaxspd(String maxspd) {
		this.maxspd = maxspd;
	}

	public void setMaxrpm(String maxrpm) {
		this.maxrpm = maxrpm;
	}

	public void setSumracls(String sumracls) {
		this.sumracls = sumracls;
	}

	public void setSumbrakes(String sumbrakes) {
		this.sumbrakes = sumbrakes;
	}

	public void setSumtst(String sumtst) {
		this.sumtst = sumtst;
	}

	public void setRemainl(String remainl) {
		this.remainl = remainl;
	}

	/**
	 * There is one setter per valueN and no indexed setter, so filling all nineteen from a list
	 * takes nineteen separate calls.
	 */
	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public void setValue6(String value6) {
		this.value6 = value6;
	}

	public void setValue7(String value7) {
		this.value7 = value7;
	}

	public void setValue8(String value8) {
		this.value8 = value8;
	}

	public void setValue9(String value9) {
		this.value9 = value9;
	}

	public void setValue10(String value10) {
		this.value10 = value10;
	}

	public void setValue11(String value11) {
		this.value11 = value11;
	}

	public void setValue12(String value12) {
		this.value12 = value12;
	}

	public void setValue13(String value13) {
		this.value13 = value13;
	}

	public void setValue14(String value14) {
		this.value14 = value14;
	}

	public void setValue15(String value15) {
		this.value15 = value15;
	}

	public void setValue16(String value16) {
		this.value16 = value16;
	}

	public void setValue17(String value17) {
		this.value17 = value17;
	}

	public void setValue18(String value18) {
		this.value18 = value18;
	}

	public void setValue19(String value19) {
		this.value19 = value19;
	}

	public void setIfuels(String ifuels) {
		this.ifuels = ifuels;
	}

	public void setAvgsfuels(String avgsfuels) {
		this.avgsfuels = avgsfuels;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public void setFuels(String fuels) {
		this.fuels = fuels;
	}

	public void setFcodes(String fcodes) {
		this.fcodes = fcodes;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Passing null clears the array, and a zero-length array is kept as is.
	 */
	public void setValues(String[] values) {
		this.values = values;
	}

}
