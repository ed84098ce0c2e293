/*
 * Shows the selected car and the phone's own position on a Baidu map, and refreshes the car's data
 * on a countdown. A Timer ticks once a second on its own thread and posts message 1100 to a
 * main-thread handler, which shows the remaining seconds. When the counter reaches zero, it resets
 * to 10 and asks NetImp for the car's location, passing that handler for the reply. The handler
 * turns a JSON reply under message 10061 into address, status, mileage and car coordinates, then
 * redraws a single rotated car marker. A Baidu LocationClient writes the phone position into
 * myLat/myLng, which the my-location and navigation actions read.
 */
package com.jalnovo.carassistant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.DialogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.OpenLocalMapUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {
    /*UI relative*/
    private ImageView iv_sign;
    private TextView tv_addr;
    private TextView tv_time;
    private TextView tv_gps;
    private TextView tv_acc;
    private TextView tv_loc_type;
    private LinearLayout ll_car_loc;
    private LinearLayout ll_my_loc;
    private RadioGroup group;
    private RelativeLayout rl_satellite;
    private RelativeLayout rl_nomal;
    private TextView tv_nomal;
    private TextView tv_satellite;
    private ImageView iv_up;
    private ImageView iv_down;
    private TextView tv_path;
    private TextView tv_navi;
    private Button btn_left;
    private TextView tv_title;
    private Dialog mapdialog;
    private TextView tv_mileage;
    private TextView tv_second;
    /**
     * Ticks left before the next location request. Starting at 1 means the first tick, 500 ms
     * after start, brings it to 0 and sends a request at once. After each request it restarts at
     * 10, and the centring actions set it to 20.
     */
    private int count = 1;
    private Handler handler;
    private SpBiz spBiz;
    /**
     * Full address string from the last successful reply, not split at commas, passed to the Gaode
     * and Tencent navigation calls; null until a reply arrives.
     */
    private String carAddr;
    private NetHelp help;
    private NetImp netImp;
    private Timer timer;
    private TimerTask task;
    /*Map relative*/
    private static final String TAG = "PoiSearchDemo";
    TextureMapView mMapView;
    BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    boolean isFirstLoc = true;// 是否首次定位
    LocationClient mLocClient;
    LatLng latLngCurr;
    /**
     * Phone position written by MyLocationListener; both stay 0 until the first fix, so
     * my-location or navigation before then uses (0, 0).
     */
    private double myLat = 0;
    private double myLng = 0;
    /**
     * Car position parsed from the reply's blat/blng fields; 0 until the first successful reply.
     */
    private double carLat = 0;
    private double carLng = 0;
    private View v;
    /**
     * The single car marker; addDirecOverlay removes it before adding a replacement, so repeated
     * refreshes never stack markers.
     */
    private Marker marker;

    public MyLocationListener myListener = new MyLocationListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The handler must exist before startTimer, since the first tick 500 ms later posts to it;
        // initImp likewise has to create netImp and spBiz first, because the tick that reaches
        // zero uses both.
        createHandle();
        initImp();
        startTimer();
        setupViews();
        onClickListen();
        initMap();
    }

    private void createHandle() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Location reply: msg.obj is cast to a JSONObject, whose "code" of "0" means the
                // fields under "data" are valid.
                if (msg.what == 10061) {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        // If "code" is absent it stays null, and StringUtil.isNull sends the reply
                        // to the error branch below.
                        String code = null;
                        try {
                            code = obj.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            try {
                                JSONObject jsonObject = obj.getJSONObject("data");
                                String bdLng = jsonObject.getString("blng");
                                String bdLat = jsonObject.getString("blat");
                                String address = jsonObject.getString("address");
                                String gpsTime = jsonObject.getString("gpsTime");
                                String direction = jsonObject.getString("direction");
                                String gpsFlag = jsonObject.getString("gpsFlag");
                                String mileage = jsonObject.getString("mileage");
                                String acc = jsonObject.getString("acc");
                                carLat = Double.parseDouble(bdLat);
                                carLng = Double.parseDouble(bdLng);
                                carAddr = address;
                                // Only the text before the first comma is shown, e.g. "A,B"
                                // displays "A", while carAddr keeps the whole string.
                                if (address.contains(",")) {
                                    tv_addr.setText(address.split(",")[0]);
                                } else {
                                    tv_addr.setText(address);
                                }
                                tv_time.setText(gpsTime);
                                // The GPS label reads the shared CarInfoBiz.gpsFlag, not the
                                // gpsFlag parsed above. A value other than 0, 1 or 2 leaves the
                                // previous text in place.
                                if (!StringUtil.isNull(CarInfoBiz.gpsFlag)) {
                                    if ("1".equals(CarInfoBiz.gpsFlag)) {
                                        tv_gps.setText("已定位");
                                    } else if ("2".equals(CarInfoBiz.gpsFlag)) {
                                        tv_gps.setText("已休眠");
                                    } else if ("0".equals(CarInfoBiz.gpsFlag)) {
                                        tv_gps.setText("未定位");
                                    }
                                } else {
                                    tv_gps.setText("其他状态");
                                }
                                if (!StringUtil.isNull(acc) && "1".equals(acc)) {
                                    tv_acc.setText("开启");
                                } else {
                                    tv_acc.setText("关闭");
                                }
                                //信号强度
                                int currentLevel = Integer.parseInt(CarInfoBiz.signal);
                                // A signal of 0 is shown as level 1, so the image level is at
                                // least 1; e.g. 0 becomes 1, 3 stays 3.
                                if (currentLevel == 0) {
                                    currentLevel = 1;
                                }
                                iv_sign.setImageLevel(currentLevel);
                                // Mileage string is formatted by DecimalUtil.priceFormat2 before
                                // display.
                                tv_mileage.setText(DecimalUtil.priceFormat2(mileage));
                                // The location type label is set to GPS on every successful reply,
                                // whatever the data says.
                                tv_loc_type.setText("GPS");
                                String status = jsonObject.getString("carStatus");
                                int resID;
                                // carStatus "1" to "8" selects the matching car_status drawable;
                                // any other value falls back to ic_car.
                                if ("1".equals(status)) {
                                    resID = R.drawable.car_status1;
                                } else if ("2".equals(status)) {
                                    resID = R.drawable.car_status2;
                                } else if ("3".equals(status)) {
                                    resID = R.drawable.car_status3;
                                } else if ("4".equals(status)) {
                                    resID = R.drawable.car_status4;
                                } else if ("5".equals(status)) {
                                    resID = R.drawable.car_status5;
                                } else if ("6".equals(status)) {
                                    resID = R.drawable.car_status6;
                                } else if ("7".equals(status)) {
                                    resID = R.drawable.car_status7;
                                } else if ("8".equals(status)) {
                                    resID = R.drawable.car_status8;
                                } else {
                                    resID = R.drawable.ic_car;
                                }
                                // The marker is redrawn only after every text field is updated. If
                                // "carStatus" is missing, the JSONException skips this, so the
                                // texts are fresh but the marker stays where it was.
                                addDirecOverlay(carLat, carLng, direction, resID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Default text names the failing code, e.g. "获取列表失败:3". It is replaced
                            // by the server's "msg" when that field exists.
                            String str = "获取列表失败:" + code;
                            try {
                                str = obj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), str, true, 0);
                        }
                    } else {
                        // A null reply object gets its own server-error toast.
                        MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
                    }
                } else if (msg.what == 1003) {
                    ToastUtil.showToast(LocationActivity.this, getString(R.string.connected_error));
                } else if (msg.what == 1100) {
                    // Countdown label, e.g. "7S". It reads count when the message is handled on
                    // the main thread, after the timer thread may already have decremented it.
                    tv_second.setText(String.valueOf(count) + "S");
                }
            }
        };
    }

    /**
     * Places the car icon at (carLat2, carLng2) with zIndex 5, rotates it by the heading, and pans
     * the map there without changing zoom.
     */
    protected void addDirecOverlay(double carLat2, double carLng2, String direction, int resID) {
        //定义Maker坐标点
        LatLng point = new LatLng(carLat2, carLng2);
        //构建Marker图标
        BitmapDescriptor bitmap;
        bitmap = BitmapDescriptorFactory
                .fromResource(resID);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap).zIndex(5);

        if (marker != null) {
            marker.remove();
        }
        marker = (Marker) mBaiduMap.addOverlay(option);
        if (!Tools.isNull(direction)) {
            // The heading is parsed as a float and the marker is rotated by 360 minus it, e.g.
            // "90" gives 270 and "0" gives 360. An empty or null direction skips rotation, and a
            // non-numeric one throws NumberFormatException.
            Float angle = Float.parseFloat(direction);
            marker.setRotate(360 - angle);
        }

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus((mapStatusUpdate));
    }

    /**
     * Each helper is created only when still null, so repeated calls reuse the same instances, all
     * built on the application context.
     */
    private void initImp() {
        if (help == null) {
            help = new NetHelp(TApplication.getInstance());
        }
        if (netImp == null) {
            netImp = new NetImp(TApplication.getInstance(), help);
        }
        if (spBiz == null) {
            spBiz = new SpBiz(TApplication.getInstance());
        }
    }

    //启动循环任务
    private void startTimer() {
        timer = new Timer();
        task = new MyTask();
        // First run after 500 ms, then every 1000 ms on the Timer's background thread, which is
        // why MyTask posts to the handler instead of touching views itself.
        timer.schedule(task, 500, 1000);
    }

    private void initMap() {// 初始化地图
        mMapView = (TextureMapView) findViewById(R.id.map);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // Requests a fix every 30000 ms with GPS enabled, in bd09ll coordinates and with address
        // type "all".
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(30000);//30秒实时定位
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Starting zoom is 15; the zoom buttons step up or down from the map's current level.
        setZoom(mBaiduMap, 15);
    }

    private void setupViews() {
        latLngCurr = new LatLng(carLat, carLng);
        iv_up = (ImageView) findViewById(R.id.iv_up);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        rl_satellite = (RelativeLayout) findViewById(R.id.rl_satellite);
        rl_nomal = (RelativeLayout) findViewById(R.id.rl_nomal);
        tv_nomal = (TextView) findViewById(R.id.tv_nomal);
        tv_satellite = (TextView) findViewById(R.id.tv_satellite);

        ll_car_loc = (LinearLayout) findViewById(R.id.ll_car_loc);
        ll_my_loc = (LinearLayout) findViewById(R.id.ll_my_loc);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        btn_left = (Button) findViewById(R.id.btn_left);
        tv_navi = (TextView) findViewById(R.id.tv_navi);
        tv_path = (TextView) findViewById(R.id.tv_path);
        tv_second = (TextView) findViewById(R.id.tv_second);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_acc = (TextView) findViewById(R.id.tv_acc);
        tv_loc_type = (TextView) findViewById(R.id.tv_loc_type);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title shows the current car's number only when a car is selected; otherwise the
        // layout's default text stays.
        CarInfo carInfo = CarInfoBiz.getInstance().getCurrentCarInfo();
        if (carInfo != null) {
            tv_title.setText(carInfo.getCarNumber());
        }
    }

    private void onClickListen() {
        btn_left.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_up.setOnClickListener(this);
        tv_nomal.setOnClickListener(this);
        tv_satellite.setOnClickListener(this);
        tv_path.setOnClickListener(this);
        tv_navi.setOnClickListener(this);
        ll_my_loc.setOnClickListener(this);
        ll_car_loc.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.iv_up:
                if (mBaiduMap != null) {
                    // Zoom moves one level from the current status, e.g. 15 becomes 16 for up or
                    // 14 for down.
                    float zoom = mBaiduMap.getMapStatus().zoom;
                    zoom += 1;
                    setZoom(mBaiduMap, zoom);
                }
                break;
            case R.id.iv_down:
                if (mBaiduMap != null) {
                    float zoom = mBaiduMap.getMapStatus().zoom;
                    zoom -= 1;
                    setZoom(mBaiduMap, zoom);
                }
                break;
            case R.id.ll_my_loc:
                doMyLoc();
                break;
            case R.id.tv_nomal:
                // Only one of the two highlight layouts is visible at a time, marking which map
                // type is active.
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
            case R.id.tv_path:
                doPath();
                break;
            case R.id.tv_navi:
                doNavi();
                // falls through: also centre the map on the car
            case R.id.ll_car_loc:
                doCarLoc();
                break;
        }
    }

    private void doMyLoc() {
        // Each successful refresh pans to the car through addDirecOverlay. Setting 20 here holds
        // the next request off for about 20 ticks, so the view stays on the phone position that
        // long.
        count = 20;
        LatLng pos = new LatLng(myLat, myLng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(pos);
        mBaiduMap.animateMapStatus((mapStatusUpdate));
        // Pan and zoom are both animated; zoom is set to 18 only when the map isn't already at 18.
        if (mBaiduMap.getMapStatus().zoom != 18) {
            setZoom(mBaiduMap, 18);
        }
    }

    private void doCarLoc() {
        // Same hold-off as doMyLoc, then the map is centred on the last car position from the
        // server.
        count = 20;
        LatLng pos = new LatLng(carLat, carLng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(pos);
        mBaiduMap.animateMapStatus((mapStatusUpdate));
        if (mBaiduMap.getMapStatus().zoom != 18) {
            setZoom(mBaiduMap, 18);
        }
    }

    private void doPath() {
        Intent it = new Intent(this, HistoryTrackActivity.class);
        startActivity(it);
    }

    private void doNavi() {
        // A new dialog is built on each call. Each of its three map-app buttons starts navigation
        // from the phone to the car, and every button, cancel included, dismisses it.
        mapdialog = DialogUtil.showMapDialog(this);
        mapdialog.findViewById(R.id.baidu_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Baidu receives the origin as a BDLocation built from myLat/myLng, and the car
                // coordinates as strings.
                BDLocation target = new BDLocation();
                target.setLatitude(myLat);
                target.setLongitude(myLng);
                OpenLocalMapUtil.startNative_Baidu(LocationActivity.this, target, carLat + "", carLng + "");
                mapdialog.dismiss();
            }
        });
        mapdialog.findViewById(R.id.gaode_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gaode and Tencent receive origin and destination as decimal strings plus
                // carAddr, which is null before the first successful reply.
                OpenLocalMapUtil.starGaoDeMap(LocationActivity.this, myLat + "", myLng + "", carLat + "", carLng + "", carAddr);
                mapdialog.dismiss();
            }
        });
        mapdialog.findViewById(R.id.tengxun_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenLocalMapUtil.startQQMap(LocationActivity.this, myLat + "", myLng + "", carLat + "", carLng + "", carAddr);
                mapdialog.dismiss();
            }
        });
        mapdialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapdialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        // The map view's pause and resume are forwarded along with the activity's own.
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
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is nulled after destroy so that a location callback arriving later returns
        // early in onReceiveLocation.
        mMapView.onDestroy();
        mMapView = null;
        // Cancelling the timer stops further ticks, so no new countdown messages or location
        // requests are started.
        timer.cancel();
        task.cancel();
        super.onDestroy();
    }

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
            // Accuracy comes from the fix radius, but direction is fixed at 100 whatever the
            // device's bearing.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Kept separately from the map layer so the my-location and navigation actions can
            // read the last fix.
            myLat = location.getLatitude();
            myLng = location.getLongitude();
        }

    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread: the label update goes through the handler, while count is
            // changed directly here.
            handler.sendEmptyMessage(1100);
            count--;
            // Resetting to 10 before the request gives a request every 10 ticks. The request
            // carries the current car's device code and the stored access token, and the reply
            // comes back through the handler.
            if (count <= 0) {
                count = 10;
                netImp.getLocation(new String[]{CarInfoBiz.getInstance().getCurrentCarInfo().getCarDeviceCode(), spBiz.getTokenAccess()}, handler);
            }
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reads the marker's "uuid" extra and returns true, which reports the click as handled.
        Bundle extraInfo = marker.getExtraInfo();
        String uuid = extraInfo.getString("uuid");

        return true;
    }

    private void setZoom(BaiduMap map, float zoom) {
        // zoomTo sets an absolute level rather than a step, and the change is animated.
        MapStatusUpdate zoomto = MapStatusUpdateFactory.zoomTo(zoom);
        map.animateMapStatus(zoomto);
    }
}
