/*
 * Holds process-wide state for the app: a static instance set in onCreate, the current user,
 * current car, brand list, a shared progress dialog and the activity list closed by finishAll.
 * onCreate creates the SpBiz preferences helper and starts two location sources, the platform
 * network provider and a Baidu LocationClient; both listeners write coordinates, address or city
 * into SpBiz. startHeartBeats runs a TimerRefreshToken and a TimerHeartBeat, each on its own
 * Timer, ticking once a second after a three-second delay. Those tasks reach back through
 * getInstance, so onCreate must have run first.
 */
package com.jalnovo.carassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarBrandInfo;
import com.jalnovo.carassistant.model.CarDetailInfoEntity;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.SoundUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * 应用入口
 * 管理Activity列表、定位以及心跳任务
 */
public class TApplication extends Application {

	/**
	 * Set in onCreate and read through getInstance by the timer tasks and listeners; null until
	 * the application has been created.
	 */
	public static TApplication instance;
	public ArrayList<Activity> list = new ArrayList<Activity>();
	public ArrayList<CarBrandInfo> carBrandInfos;
	private UserInfo currentUserInfo;
	private CarDetailInfoEntity currentCar;
	private Activity topActivity;
	//用于防止同一时间多次网络请求(或者防止多次点击)
	public ProgressDialog dialog;
	/**
	 * Each timer owns one task. startTokenHeartBeat and startHeartBeat cancel both the old task
	 * and its timer before creating new ones, so repeated calls leave only one tick running of
	 * each kind.
	 */
	private Timer tokenTimer = null;
    private TimerRefreshToken tokenTask = null;
	private Timer heartTimer = null;
	private TimerHeartBeat heartTask = null;
	private SpBiz spBiz;


	public Activity getTopActivity() {
		return topActivity;
	}


	public void setTopActivity(Activity topActivity) {
		this.topActivity = topActivity;
	}

	public ArrayList<CarBrandInfo> getCarBrandInfos() {
		return carBrandInfos;
	}

	public void setCarBrandInfos(ArrayList<CarBrandInfo> carBrandInfos) {
		this.carBrandInfos = carBrandInfos;
	}


	public UserInfo getCurrentUserInfo() {
		return currentUserInfo;
	}

	/**
	 * The argument must not be null, since its login name is printed right after it is stored.
	 */
	public void setCurrentUserInfo(UserInfo currentUserInfo) {
		this.currentUserInfo = currentUserInfo;
		System.out.println("loginName:"+currentUserInfo.getLoginName());
	}

	/**
	 * Never returns null: when no car was set, an empty CarDetailInfoEntity is created and kept,
	 * so later calls return that same object until setCurrentCar replaces it.
	 */
	public CarDetailInfoEntity getCurrentCar() {
		if (currentCar == null) {
			currentCar = new CarDetailInfoEntity();
		}
		return currentCar;
	}
	public void setCurrentCar(CarDetailInfoEntity currentCar) {
		this.currentCar = currentCar;
	}

	/**
	 * Starts or restarts both once-a-second tasks; spBiz must already exist, so this may only run
	 * after onCreate.
	 */
	public void startHeartBeats() {
		startTokenHeartBeat();
		startHeartBeat();
	}
	private void startTokenHeartBeat() {
		if (tokenTask != null) {
			tokenTask.cancel();
	    }
		if (tokenTimer != null) {
			tokenTimer.cancel();
		}
		tokenTimer = new Timer();
		// The expiry interval is read once here; later changes reach the running task only through
		// refreshTokenExpireInterval. With a delay of 3000 ms and a period of 1000 ms, the task's
		// counter counts seconds from about three seconds after this call.
		tokenTask = new TimerRefreshToken(spBiz.getTokenExpireInterval());
		tokenTimer.schedule(tokenTask, 3000, 1000);
	}
	/**
	 * Pushes a newly stored expiry into the running token task; before startHeartBeats it does
	 * nothing.
	 */
	public void refreshTokenExpireInterval() {
		if (tokenTask != null) {
			tokenTask.setExpireIn(spBiz.getTokenExpireInterval());
		}
	}
	/**
	 * Restarts the token task's second counter, so the next refresh waits a full interval again;
	 * does nothing before startHeartBeats.
	 */
	public void resetRefreshCount() {
		if (tokenTask != null) {
			tokenTask.resetRefreshCount();
		}
	}
	private void startHeartBeat(){
		if(heartTask!=null) {
			heartTask.cancel();
		}
		if (heartTimer != null) {
			heartTimer.cancel();
		}
		heartTimer = new Timer();
		heartTask = new TimerHeartBeat();
		heartTimer.schedule(heartTask, 3000, 1000);
	}
	public static TApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that the listeners and the later timer tasks can reach
		// this object through getInstance.
		instance = this;
		// Created before location setup because both location listeners store their results
		// through spBiz.
		spBiz = new SpBiz(this);
		SDKInitializer.initialize(this);
		initImageLoader(getApplicationContext());
		initGPS();
		initMapLocation();
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
		SoundUtil.initSoundMap();
		IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	public void requestGPS(){
		// Each call builds a new LocationClient and listener, so the earlier client is stopped
		// first; the network location listener is the same object and replaces its earlier request.
		initGPS();
		mLocationClient.stop();
		initMapLocation();
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}
	
	private LocationClient mLocationClient;
	private MyBDLocationListener mBDLocationListener;
	/**
	 * Builds a fresh LocationClient with a new listener on each call; the caller must start it.
	 * Results arrive in MyBDLocationListener as bd09ll coordinates with address and POI data, with
	 * GPS off and the cache disabled.
	 */
	private void initMapLocation() {
	    LogUtil.d("---------------------*定位初始化*initMapLocation**********************-:");
		// 声明LocationClient类
		mLocationClient = new LocationClient(this);
		mBDLocationListener = new MyBDLocationListener();
		// 注册监听函数
		mLocationClient.registerLocationListener(mBDLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
		option.setProdName("定位我当前的位置");// 设置产品线名称
		option.setOpenGps(false);
		option.disableCache(true);// 禁止启用缓存定位
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setPriority(2); //网络定位优先
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现GPS监听
	 */
	private static LocationManager lManager;
	@SuppressLint("MissingPermission")
	public void initGPS() {
		LogUtil.d("GPS定位初始化");
		try {
			lManager = (LocationManager) TApplication.instance
					.getSystemService(Context.LOCATION_SERVICE);
			// Minimum time 0 and distance 0 ask for every network update the provider delivers.
			// Asked first, since from API 31 on the GpsStatus listener below throws.
			lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			// 位置监听
			lManager.addGpsStatusListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Configures the global ImageLoader singleton: lowered thread priority, one cached size per
	 * image in memory, MD5-named disk cache files and newest-first loading.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Finishes every activity in list and then ends the process with status -1, so nothing after
	 * this call runs.
	 */
	public void finishAll() {
		for (Activity activity : list) {
			activity.finish();
		}
		System.exit(-1);
	}
	
	/**
	 * Resolves the string resource and shows it through the String overload.
	 */
	public void showPD(Context context, int resId) {
		showPD(context, context.getResources().getString(resId));
	}
	
	/**
	 * Only one dialog is shown at a time: while the current one is visible, further calls return
	 * at once, which keeps repeated requests or taps from stacking dialogs. The shown dialog can't
	 * be closed by the back key or by touches outside it; only dismissPD closes it.
	 */
	public void showPD(Context context, String msg) {
		if(dialog != null && dialog.isShowing()){
			return;
		} 
		
		 dialog = new ProgressDialog(context);
				 dialog = new CustomProgressDialog(context,msg,R.drawable.frame);
		 
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	
	/**
	 * Does nothing unless a dialog is showing; any exception from dismiss is printed and
	 * swallowed.
	 */
	public void dismissPD() {
		if (dialog != null && dialog.isShowing()) {
			try{
				dialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 音效
	 */
	 public SoundPool sp = null; 
	private long time=0;
	/**
	 * Receives the network-provider fixes requested in initGPS and keeps the latest longitude and
	 * latitude in spBiz as decimal strings; for example, 116.40 is stored as "116.4".
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Fix time in milliseconds since the epoch, taken from Location.getTime.
			time=location.getTime();
			// 定位对象经度
			double lon = location.getLongitude();
			// 定位对象纬度
			double lat = location.getLatitude();
			// 定位对象高度
			double alt = location.getAltitude(); // 定位对象的高度
			// 定位对象的速率
			float spd = location.getSpeed();
			float angle = location.getBearing();
			if (location != null) {
				// 定位源
				String location_source = location.getProvider();// 定位源
				spBiz.setLng(lon+"");
				spBiz.setLat(lat+"");
				 
			}
		}

		public void onProviderDisabled(String provider) {
			 
		}

		@SuppressLint("MissingPermission")
		public void onProviderEnabled(String provider) {
			lManager.getLastKnownLocation(provider);
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	};
	
	GpsStatus.Listener listener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			// 第一次定位
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			// 卫星状态改变
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// 获取当前状态
				GpsStatus gpsStatus = lManager.getGpsStatus(null);
				// 获取卫星颗数的默认最大值
				int maxSatellites = gpsStatus.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
						.iterator();
				int count = 0;
				while (iters.hasNext() && count <= maxSatellites) {
					count++;
				}

				break;
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				LogUtil.d("定位结束");
				break;
			}
		}
	};
	/**
	 * 百度定位监听
	 */
	String startAdressStr="";
	/**
	 * Receives Baidu fixes and ignores a null location. When an address is present, it replaces
	 * startAdressStr and is stored in spBiz. The city is stored under pref_gps_citname unless it
	 * is the empty string; a null city passes that check and is stored too.
	 */
	final class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtil.d("--------定位代码 监听-onReceiveLocation()---------");
			if (location == null) {
				return;
			}
			int locType = location.getLocType();
			String coorType = location.getCoorType();
			if (location.hasRadius()) {// 判断是否有定位精度大小
				float radius = location.getRadius();
			}
			if (location.hasAddr()) {// 判断是否有地址信息
				startAdressStr=location.getAddrStr();
				spBiz.setStartAdressStr(startAdressStr);
			}
			String province = location.getProvince();// 省份
			String city = location.getCity();// 城市
			String district = location.getDistrict();// 区县
			 
			// 保存城市
			if(!"".equals(city)){
				spBiz.putStringInfo("pref_gps_citname", city);
			}
		}
		 
	}

}
