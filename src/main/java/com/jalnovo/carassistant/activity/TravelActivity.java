/*
 * Shows one recorded trip: totals from the intent extras, start and end addresses and times from
 * the static info, and start and end markers on a Baidu map. onCreate restores info from saved
 * state if present, binds views and listeners, starts the map and a location client, and only then
 * fills the data, because addDirecOverlay needs both mBaiduMap and info. The location listener
 * keeps the latest fix in myLat and myLng for the my-location button. The address texts swap which
 * marker is focused, and the other controls change zoom and map type. onSaveInstanceState writes
 * info as JSON so it survives the activity being recreated.
 */
package com.jalnovo.carassistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.model.TravelInfo;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.GsonUtil;
import com.jalnovo.carassistant.utils.Tools;

/**
 * 车辆行程查询结果
 */
public class TravelActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMarkerClickListener{
    private final static String TAG = "PoiSearchDemo";
    /**
     * Set in initMap and used by every marker, zoom and camera call, so those calls must come
     * after initMap.
     */
    BaiduMap mBaiduMap;
    BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;

    TextureMapView mMapView;
    boolean isFirstLoc = true;
    LocationClient mLocClient;
    public MyLocationListener myListener = new MyLocationListener();
    private ImageView iv_up, iv_down;
    private RelativeLayout rl_satellite, rl_nomal;
    private TextView tv_nomal, tv_satellite, tv_time, tv_mileage, tv_title;
    private Button btn_left;
    /**
     * Set by the caller before this activity starts. initData reads it with no null check, so it
     * must be assigned first; when Android restores the screen in a new process, onCreate takes it
     * back from the saved state.
     */
    public static TravelInfo info;
    private TextView tv_speed, tv_start_addr, tv_start_time, tv_end_addr, tv_end_time;
    /**
     * Raw text from the intent extras mileage, time and speed, used only for display.
     */
    private String countMile, countTime, avgSpeed;
    private LinearLayout ll_my_loc;
    /**
     * The markers now on the map; addDirecOverlay removes them before adding new ones, so at most
     * one pair is shown.
     */
    private Marker startMarker, endMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (savedInstanceState != null) {
            // Restores the static info from the JSON written by onSaveInstanceState, before
            // initData reads it.
            info = GsonUtil.fromJson(savedInstanceState.getString("info"), TravelInfo.class);
        }
        setupViews();
        onClickListen();
        // initMap must run before initData, since initData draws markers on mBaiduMap.
        initMap();
        initData();
    }

    private void initData() {
        countMile = getIntent().getStringExtra("mileage");
        countTime = getIntent().getStringExtra("time");
        avgSpeed = getIntent().getStringExtra("speed");
        // Mileage and speed go through DecimalUtil.priceFormat2 with a unit suffix, and the
        // duration through DecimalUtil.getShowTime.
        tv_mileage.setText(DecimalUtil.priceFormat2(countMile )+ "KM");
        tv_time.setText(DecimalUtil.getShowTime(countTime));
        tv_speed.setText(DecimalUtil.priceFormat2(avgSpeed) + "KM/h");

        String startDate = DateUtil.dateFormatMD(info.getStartTime());
        String endDate = DateUtil.dateFormatMD(info.getEndTime());

        tv_start_addr.setText(info.getStartAddr());
        tv_start_time.setText(startDate);

        tv_end_addr.setText(info.getEndAddr());
        tv_end_time.setText(endDate);
        // The screen opens with the end point centered.
        addDirecOverlay(1);
    }

    /**
     * Rebuilds both markers from info's start and end coordinates and centers the map on one of
     * them: i equal to 0 focuses the start, any other value the end. The coordinates are strings,
     * and Double.parseDouble throws NumberFormatException on non-numeric text and
     * NullPointerException on null. The two branches differ in which marker is added last, and
     * that is always the focused one.
     */
    private void addDirecOverlay(int i) {
        // 定义Maker坐标点
        LatLng point = new LatLng(Double.parseDouble(info.getStartBlat()),
                Double.parseDouble(info.getStartBlng()));
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.point_start)).zIndex(5);

        LatLng point2 = new LatLng(Double.parseDouble(info.getEndBlat()),
                Double.parseDouble(info.getEndBlng()));
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option2 = new MarkerOptions().position(point2)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.point_end)).zIndex(5);

        if (startMarker != null) {
            startMarker.remove();
        }

        if (endMarker != null) {
            endMarker.remove();
        }

        if (i == 0) {
            endMarker = (Marker) (mBaiduMap.addOverlay(option2));
            if (!Tools.isNull("")) {
                float angle = Float.parseFloat("");
                endMarker.setRotate(360 - angle);
            }
            startMarker = (Marker) (mBaiduMap.addOverlay(option));
            if (!Tools.isNull("")) {
                float angle = Float.parseFloat("");
                startMarker.setRotate(360 - angle);
            }
        } else {
            startMarker = (Marker) (mBaiduMap.addOverlay(option));
            if (!Tools.isNull("")) {
                float angle = Float.parseFloat("");
                startMarker.setRotate(360 - angle);
            }
            endMarker = (Marker) (mBaiduMap.addOverlay(option2));
            if (!Tools.isNull("")) {
                float angle = Float.parseFloat("");
                endMarker.setRotate(360 - angle);
            }
        }

        // Only the center moves; the zoom level stays as it is.
        if (i == 0) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(
                    point);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        } else {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(
                    point2);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    private void initMap() {
        mMapView = (TextureMapView) findViewById(R.id.map);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // Needed so that setMyLocationData in the listener shows the user's position on the map.
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes arrive in bd09ll coordinates, which the listener stores unchanged in myLat and
        // myLng and move2Me uses as a map position.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A new fix every 30 000 ms, that is every 30 seconds.
        option.setScanSpan(1000 * 30);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Starts at zoom level 18, the same level move2Me returns to.
        setZoom(mBaiduMap, 18);
    }

    private void setupViews() {
        iv_up = (ImageView) findViewById(R.id.iv_up);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        rl_satellite = (RelativeLayout) findViewById(R.id.rl_satellite);
        rl_nomal = (RelativeLayout) findViewById(R.id.rl_nomal);
        tv_nomal = (TextView) findViewById(R.id.tv_nomal);
        tv_satellite = (TextView) findViewById(R.id.tv_satellite);
        btn_left = (Button) findViewById(R.id.btn_left);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title shows the current car's number; with no current car the layout's own title
        // text stays.
        CarInfo carInfo = CarInfoBiz.getInstance().getCurrentCarInfo();
        if (carInfo != null) {
            tv_title.setText(carInfo.getCarNumber());
        }
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_start_addr = (TextView) findViewById(R.id.tv_start_addr);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_addr = (TextView) findViewById(R.id.tv_end_addr);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);

        ll_my_loc = (LinearLayout) findViewById(R.id.ll_my_loc);
    }

    private void onClickListen() {
        btn_left.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_up.setOnClickListener(this);
        tv_nomal.setOnClickListener(this);
        tv_satellite.setOnClickListener(this);
        tv_start_addr.setOnClickListener(this);
        tv_end_addr.setOnClickListener(this);
        ll_my_loc.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the static info to JSON under the key info; onCreate reads it back.
        outState.putString("info", GsonUtil.toJson(info));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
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
            case R.id.iv_down:
                if (mBaiduMap != null) {
                    // One level out per tap, e.g. from 18 to 17; iv_up goes one level in.
                    float mRatio = mBaiduMap.getMapStatus().zoom - 1;
                    setZoom(mBaiduMap, mRatio);
                }
                break;
            case R.id.iv_up:
                if (mBaiduMap != null) {
                    float mRatio = mBaiduMap.getMapStatus().zoom + 1;
                    setZoom(mBaiduMap, mRatio);
                }
                break;
            // Tapping an address redraws the markers and centers on that point.
            case R.id.tv_start_addr:
                addDirecOverlay(0);
                break;
            case R.id.tv_end_addr:
                addDirecOverlay(1);
                break;
            case R.id.ll_my_loc:
                move2Me();
                break;
            default:
                break;
        }
    }

    /**
     * Centers on the trip start and then brings the zoom back to 18; like move2end it parses
     * info's coordinate strings.
     */
    private void move2Start() {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(
                Double.parseDouble(info.getStartBlat()),
                Double.parseDouble(info.getStartBlng())));
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // After centering, the zoom is animated back to 18 if the user has changed it.
        if (mBaiduMap.getMapStatus().zoom != 18) {
            setZoom(mBaiduMap, 18);
        }
    }

    private void move2Me() {
        // 还没有定位时不移动地图
        if (myLat == 0 && myLng == 0) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(
                myLat, myLng));
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        if (mBaiduMap.getMapStatus().zoom != 18) {
            setZoom(mBaiduMap, 18);
        }
    }

    private void move2end() {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(
                Double.parseDouble(info.getEndBlat()),
                Double.parseDouble(info.getEndBlng())));
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        if (mBaiduMap.getMapStatus().zoom != 18) {
            setZoom(mBaiduMap, 18);
        }
    }

    /**
     * Latest fix from the location listener; both stay 0 until the first fix arrives, which
     * move2Me checks.
     */
    private double myLat = 0, myLng = 0;

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Saved after the map is updated so move2Me can recenter on the last known position.
            myLat = location.getLatitude();
            myLng = location.getLongitude();
        }
    }

    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the map view, as the Baidu map SDK expects.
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
        // The location client is stopped before the map is torn down, and mMapView is set to null
        // so any fix still delivered returns early in the listener.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Reads the uuid extra from the tapped marker; returning true marks the click as handled
        // by this listener.
        Bundle b = marker.getExtraInfo();
        String vInfo = b.getString("uuid");
        return true;
    }

    private void setZoom(BaiduMap baiduMap, float ratio) {
        // zoomTo sets an absolute level with animation, so callers pass the target level, not a
        // step.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(ratio));
    }
}
