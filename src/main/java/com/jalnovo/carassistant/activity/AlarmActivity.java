/*
 * Shows one vehicle alarm on a Baidu map. The alarm comes either from a notification's JSON
 * payload, which parseData turns into the static info, or from the list screen, which sets info
 * before starting this screen. onCreate parses first, then builds the views, listeners and map,
 * and finally puts a marker and info window at the alarm position. A LocationClient keeps feeding
 * the device's own position into the map's location layer and into myLat/myLng, which the "my
 * position" button uses. The car button recentres on the alarm, and the other buttons change zoom
 * or map type directly.
 */
package com.jalnovo.carassistant.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.model.AlarmInfo;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmActivity extends BaseActivity implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener {
	private static final String TAG = "PoiSearchDemo";
	private ImageView iv_up;
	private ImageView iv_down;
	private ImageView iv_car;
	private ImageView iv_my;
	private RelativeLayout rl_satellite;
	private RelativeLayout rl_nomal;
	private TextView tv_nomal;
	private TextView tv_satellite;
	private InfoWindow infoWindow;
	BitmapDescriptor mCurrentMarker;
	private TextView tv_title;
	private Button btn_left;
	private TextView tv_addr;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	private com.baidu.mapapi.map.MyLocationConfiguration.LocationMode mCurrentMode;
	BaiduMap mBaiduMap;
	boolean isFirstLoc = true;// 是否首次定位
	TextureMapView mMapView;
	/**
	 * Written by both the list screen and parseData; whichever wrote last decides what this screen
	 * shows.
	 */
	public static AlarmInfo info;
	private Marker marker;
	/**
	 * Both stay 0.0 until the first fix arrives, so moving to "me" before then centres the map on
	 * latitude 0, longitude 0.
	 */
	private double myLat = 0.0;
	private double myLng = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// parseData must run before setupViews and initData, because both read the static info
		// that a notification payload may replace here; if no usable payload arrives, info keeps
		// whatever the list screen last set, and is null in a new process (the system bringing
		// this screen back after ending the app): the screen then closes.
		parseData();
		if (info == null) {
			finish();
			return;
		}
		setupViews();
		onClickListen();
		initMap();
		initData();

	}

	private void initData() {
		// info is non-null by now, either from parseData or from the list screen. An alarm without
		// a position (lat or lng null, an empty string after the "null" stripping) gets no marker.
		tv_addr.setText(info.getAddr());
		if (StringUtil.isNull(info.getStartLat()) || StringUtil.isNull(info.getStartLng())) {
			return;
		}
		addDirecOverlay(Double.parseDouble(info.getStartLat()), Double.parseDouble(info.getStartLng()), "", R.drawable.alarm_loc);
	}
	
	/**
	 * Removes the previous marker before adding the new one, so at most one alarm marker is on the
	 * map. The point passes through Tools.convertGps, then the map animates to it and opens the
	 * info window there. A non-empty rotate is read as degrees and turned the other way: "90" sets
	 * a marker rotation of 270. initData passes an empty rotate, so no rotation is set.
	 */
	protected void addDirecOverlay(double lat, double lng,String rotate,int resId) {
		final LatLng l = Tools.convertGps(new LatLng(lat, lng));
		OverlayOptions ooA = new MarkerOptions().position(l)
				.icon(BitmapDescriptorFactory.fromResource(resId)).zIndex(5);
		if (marker != null) {
			marker.remove();
		}
		marker = (Marker) (mBaiduMap.addOverlay(ooA));
		if (!Tools.isNull(rotate)) {
			float r = Float.parseFloat(rotate);
			marker.setRotate(360 - r);
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(l);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.showInfoWindow(getInfoWindow(l));
	}
	
	/**
	 * Built on the first call and kept in infoWindow; later calls return the same window, with the
	 * first position and texts, whatever l they are given.
	 */
	private InfoWindow getInfoWindow(LatLng l) {
		
		if (infoWindow == null) {
			View popView = LayoutInflater.from(this).inflate(
					R.layout.layout_infowindow, null);
			TextView tv_car_number = (TextView) popView
					.findViewById(R.id.tv_car_number);
			TextView tv_time = (TextView) popView.findViewById(R.id.tv_time);
			TextView tv_type = (TextView) popView.findViewById(R.id.tv_type);
			TextView tv_device = (TextView) popView.findViewById(R.id.tv_device);
			ImageView iv_type = (ImageView) popView.findViewById(R.id.iv_type);
			tv_car_number.setText(info.getCarnumber());
			tv_device.setText("设备号: "+info.getDevice());
			tv_time.setText("时间: "+info.getTime());
			tv_type.setText(info.getName());
			iv_type.setImageResource(info.getResId());
			infoWindow = new InfoWindow(popView, l, -105);
		}
		return infoWindow;
	}

	/**
	 * Location requests use the bd09ll coordinate type with GPS on and a scan span of 30000 ms, so
	 * a new fix comes about every 30 s; the fixes reach myListener. The starting zoom of 18 is the
	 * same level the car and "me" buttons return to.
	 */
	private void initMap() {
		mMapView = (TextureMapView) findViewById(R.id.map);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		setZoom(mBaiduMap, 18);
	}

	/**
	 * Reads info for the title, so it must run after the null check in onCreate.
	 */
	private void setupViews() {
		iv_up = (ImageView) findViewById(R.id.iv_up);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_car = (ImageView) findViewById(R.id.iv_car);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		rl_satellite = (RelativeLayout) findViewById(R.id.rl_satellite);
		rl_nomal = (RelativeLayout) findViewById(R.id.rl_nomal);
		tv_nomal = (TextView) findViewById(R.id.tv_nomal);
		tv_satellite = (TextView) findViewById(R.id.tv_satellite);
		btn_left = (Button) findViewById(R.id.btn_left);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(info.getName()+"详情");
		tv_addr = (TextView) findViewById(R.id.tv_addr);
	}

	private void onClickListen() {
		btn_left.setOnClickListener(this);
		iv_down.setOnClickListener(this);
		iv_up.setOnClickListener(this);
		iv_car.setOnClickListener(this);
		iv_my.setOnClickListener(this);
		tv_nomal.setOnClickListener(this);
		tv_satellite.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_up:
			if (mBaiduMap != null) {
				// Zoom steps one level from the current map status: 18 becomes 19 on up and 17 on
				// down.
				float zoom = mBaiduMap.getMapStatus().zoom + 1;
				setZoom(mBaiduMap, zoom);
			}
			break;
		case R.id.iv_down:
			if (mBaiduMap != null) {
				float zoom = mBaiduMap.getMapStatus().zoom - 1;
				setZoom(mBaiduMap, zoom);
			}
			break;
		case R.id.iv_car:
			move2Car();
			break;
		case R.id.iv_my:
			move2Me();
			break;
		case R.id.tv_nomal:
			rl_nomal.setVisibility(View.VISIBLE);
			rl_satellite.setVisibility(View.GONE);
			if (mBaiduMap != null) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.tv_satellite:
			rl_nomal.setVisibility(View.GONE);
			rl_satellite.setVisibility(View.VISIBLE);
			if (mBaiduMap != null) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			}
			break;
		}
	}

	private void move2Car() {
		// Uses the same position check as initData, so an alarm without coordinates leaves the map
		// where it is. Otherwise the point goes through the same Tools.convertGps step as the
		// marker, so the centre lands on it.
		if (StringUtil.isNull(info.getStartLat()) || StringUtil.isNull(info.getStartLng())) {
			return;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(Tools
				.convertGps(new LatLng(Double.parseDouble(info.getStartLat()), Double
						.parseDouble(info.getStartLng()))));
		mBaiduMap.animateMapStatus(u);
		// Resets to zoom 18 only when the map is at another level.
		if (mBaiduMap.getMapStatus().zoom != 18) {
			setZoom(mBaiduMap, 18);
		}
	}

	private void move2Me() {
		// Uses myLat/myLng as the location client delivers them, without the convertGps step that
		// the alarm position gets.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(myLat, myLng));
		mBaiduMap.animateMapStatus(u);
		if (mBaiduMap.getMapStatus().zoom != 18) {
			setZoom(mBaiduMap, 18);
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// closed in onCreate without an alarm: no map or location client was made
		if (mMapView == null) {
			super.onDestroy();
			return;
		}
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each fix updates the map's location layer, with the fix radius as accuracy, then
			// saves the coordinates for move2Me.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			myLat = location.getLatitude();
			myLng = location.getLongitude();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		String uuid = marker.getExtraInfo().getString("uuid");
		return true;
	}

	private void setZoom(BaiduMap m, float zoom) {
		m.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}
	
	/**
	 * Only a payload whose msgtype is "3" replaces info. A missing extra, any other msgtype, or a
	 * JSONException from an absent key leaves info as it was. Every occurrence of the text "null"
	 * is removed from each string, so a JSON null read as "null" becomes "". Time, device,
	 * department and car number come from the top level, and the rest from the nested data object.
	 */
	private void parseData() {
		String alarm =  getIntent().getStringExtra("alarm");
		if (StringUtil.isNull(alarm)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(alarm);
			String msgType = obj.getString("msgtype");
			if (!StringUtil.isNull(msgType) && "3".equals(msgType)){
				String carnumber = obj.getString("carnumber").replace("null", "");
				String time = obj.getString("datetime").replace("null", "");
				String device = obj.getString("terminal").replace("null", "");
				String dep = obj.getString("deptName").replace("null", "");
				JSONObject data =  obj.getJSONObject("data");
					if (data != null) {
						AlarmInfo info = new AlarmInfo();
						info.setName(data.getString("alarmname").replace("null", ""));
						info.setId(data.getString("alarmid").replace("null", ""));
						info.setTime(time);
						info.setAddr(data.getString("address").replace("null", ""));
						info.setStartLat(data.getString("lat").replace("null", ""));
						info.setStartLng(data.getString("lng").replace("null", ""));
						info.setSpeed(data.getString("speed").replace("null", ""));
						info.setDep(dep);
						info.setDevice(device);
						info.setCarnumber(carnumber);
						// The local variable shadows the static field, so the class-qualified name
						// is needed; info is set before the notification is cancelled.
						AlarmActivity.info = info;
						NotificationManager m =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						// Cancels the notification whose id equals the alarm id parsed as an int.
						m.cancel(Integer.parseInt(info.getId()));
						
					}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
