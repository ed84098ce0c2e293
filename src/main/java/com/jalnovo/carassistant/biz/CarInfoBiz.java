/*
 * Keeps one process-wide instance, built on the application context, that answers queries about
 * cars stored through CarDao and about the car currently chosen in preferences. It also holds many
 * public static fields for the latest vehicle position and status values, shared by any code that
 * reads or writes them. The current car is found by reading its id from SpBiz and then loading
 * that record. refreshLockType uses the current car to set the main screen's lock flag and then
 * broadcasts a car-list refresh.
 */
package com.jalnovo.carassistant.biz;

import android.content.Context;
import android.content.Intent;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.dal.CarDao;
import com.jalnovo.carassistant.model.CarInfo;

import java.util.ArrayList;

public class CarInfoBiz {
	public final static String TAG = "ADBiz";

	private Context context;
	private CarDao dao;
	private static SpBiz spBiz;

	private static CarInfoBiz instance;

	/**
	 * Creates the instance on the first call without synchronization; later calls return the same
	 * object.
	 */
	public static CarInfoBiz getInstance() {
		if (instance == null)
			instance = new CarInfoBiz(TApplication.getInstance());
		return instance;
	}

	private CarInfoBiz(Context context) {
		super();
		this.context = context;
		dao = new CarDao(context);
		// The SpBiz is static and created only once, so every instance shares it.
		if (spBiz == null)
			spBiz = new SpBiz(context);
	}

	/*
	 * 车辆位置信息
	 */
	public static String address = "当前定位地址...";
	public static String mileage;
	public static String signal = "0"; // 通信信号0~100
	public static String reoil;
	public static double formaldehyde = 0;
	public static double pm = 0;
	public static String temp;
	public static String voltage;
	public static String avgspeed;
	public static String avgoil;
	public static String datatime;
	
	public static String gpsFlag = "0";
	
	/*
	 * 车辆状态信息
	 */
	public static int s1 = 0; // S0···S3油路状态
	public static int s2 = 0; // S4···S7电路状态
	public static int s3 = 0; // S8···S11门状态
	public static int s4 = 0; // S12···S15空调状态
	public static int s5 = 0; // S16···S19车辆状态
	public static int s6 = 0; // S20···S23运营状态
	public static int s7 = 0; // S24···S27车辆类型---已废弃
	public static int s8 = 0; // S28···S31胡桃夹子
	public static int s9 = 0; // S32···S35转向灯
	public static int s10 = 0; // S36···S39GPS天线状态
	public static int s11 = 0; // S40···S43测试
	public static int s12 = 0; // S44···S47电机
	public static int s13 = 0; // S48···S51后驱
	public static int s14 = 0; // S52···S55水冷
	public static int s15 = 0; // S56···S59空调2
	public static int s16 = 0; // S60···S63冰盘
	public static int s17 = 0; // S64···S67远光灯
	public static int s18 = 0; // S68···S71近光灯
	public static int s19 = 0; // S72···S75雨刷
	public static int s20 = 0; // S76···S79排气串
	public static int s21 = 0; // S80···S83雷达
	public static int s22 = 0; // S84···S87手动加油
	public static int s23 = 0; // S88···S91小灯
	public static int s24 = 0; // S92···S95空调模式
	public static int s25 = 0; // S96···S99风量
	public static int s26 = 0; // S100···S103空气循环
	public static int s27 = 0; // S104···S107鼓风机
	public static int s28 = 0; // S108···S111空调出风中
	public static int s29 = 0; // S112···S115空调出风下
	public static int s30 = 0; // S116···S119空调出风上
	public static int s31 = 0; // S120···S123 暖风
	public static int s32 = 0; // S124···S127救护车灯

	/*
	 * 车辆状态信息 - 车与界面交互数值
	 */
	public static double rotationdegree = 0; // 方向盘转角角度
	
	public static int rotationdirection = 0; // 方向盘转角方向
	// 0-未知
	// 1-向左转
	// 2-向右转
	
	public static int rpm = 0; // 转速
	

	/**
	 * 更新车锁显示
	 */
	public void refreshLockType() {
		// Goes through getInstance rather than this, which is the same object once the singleton
		// exists.
		CarInfo carInfo = CarInfoBiz.getInstance().getCurrentCarInfo();
		if (carInfo == null) {
			MainFragmentActivity.isLock = false;
		} else { // carInfo != null
			String deviceType = carInfo.getDeviceType();
			// Device type "5" clears the lock flag; any other type sets it.
			if (deviceType.equals("5")) {
				MainFragmentActivity.isLock = false;
			} else { // 其他
				MainFragmentActivity.isLock = true;
			}
		}
		// The broadcast is sent in every branch, including when no car is selected, so listeners
		// can redraw the car list.
		context.sendBroadcast(new Intent("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST"));
	}

	public long addInfo(ArrayList<CarInfo> carInfoItem) {
		return dao.save(carInfoItem);
	}

	public int getCount() {
		return dao.getCount();
	}

	public CarInfo getInfoByCarId(String carId) {
		return dao.findInfoByCarId(carId);
	}

	public ArrayList<CarInfo> findAll() {
		return dao.findAll();
	}

	public long clearInfos() {
		return dao.clearTable();
	}

	public CarInfo getCurrentCarInfo() {
		// With no saved current id, the lookup runs with null, and the result then depends on
		// CarDao.
		return getInfoByCarId(spBiz.getCurrentCarId());
	}
	public String getCurrentCarId() {
		return spBiz.getCurrentCarId();
	}
}
