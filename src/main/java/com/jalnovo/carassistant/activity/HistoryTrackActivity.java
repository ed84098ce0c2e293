/*
 * Shows a car's recorded route for a chosen time range on a map and replays it point by point. The
 * user picks a preset span or custom start and end times, queryHisPosition sends the request with
 * the handler, and a 10062 message puts the returned list into the static posList and reposts it
 * as 1009, which draws start, end and parking markers plus a red polyline. Playback keeps the
 * current index in timeNew: a Timer posts 10199 ticks every timeSpeed ms, and the handler advances
 * the index and updates the text fields, seek bar and car marker on the main thread. The seek bar
 * and the speed control stop the timer and restart it, so a new Timer picks up the current index
 * and interval.
 */
package com.jalnovo.carassistant.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarEntity;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click and seek bar callbacks itself, so every clickable view wired in
 * addListener, and the seek bar, report back to onClick and the three tracking methods below.
 */
public class HistoryTrackActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextureMapView mapView;

    private RelativeLayout rl_nomal, rl_satellite;

    private TextView tv_nomal, tv_satellite;

    private BaiduMap mBaiduMap;

    /**
     * Static, so the last loaded route outlives this activity instance; each 10062 message
     * replaces it whole, and every playback step reads it.
     */
    public static ArrayList<CarEntity> posList;

    private LinearLayout ll_end_time, ll_start_time;

    private MarkerOptions markerOption;

    private Marker markerCurr;
    private TextView start_time, end_time, address, date, carnum, mileage, avg_speed;

    private TextView tv_free, tv_one_week, tv_five_day, tv_three_day, tv_one_day;

    private LinearLayout ll_control;

    private LinearLayout ll_choose, ll_play;

    private LinearLayout ll_play_stop;
    private Button btn_dialog_positive, btn_dialog_negative;

    private SeekBar seekBar;

    private Timer timer;

    private String carId;
    private ImageView iv_down, iv_up, play;

    private TextView tv_speed, tv_title, modify_time;

    private NetHelp help;

    private NetImp netImp;

    private SpBiz spBiz;

    private String url;

    private boolean isTrackPlaying = false, isCanMove = false;
    private MyTask myTask;
    /**
     * Stays false until the first play press; until then seek bar changes do not move timeNew and
     * dragging does not touch the timer.
     */
    private boolean isclick;

    private boolean hasTrackData;

    /**
     * Set once the user reopens the time chooser from the playback panel, so cancel then returns
     * to playback instead of closing the activity.
     */
    private boolean isfirst = false;

    private TimePickerView pvTime;
    /**
     * Map points for playback, rebuilt from posList on each 1009 message and indexed by timeNew
     * when placing the car marker.
     */
    private List<LatLng> latLngS = null;
    /**
     * Index of the current playback point in posList; the handler advances it, and it is reset to
     * 0 on a new route or at the end of playback.
     */
    int timeNew = 0;
    /**
     * Milliseconds between timer ticks; the speed control cycles it among 500, 1000 and 2000.
     */
    long timeSpeed = 1000;

    int pointCount = 0;
    int LoLatInt = 0;

    private Thread thread;

    /**
     * Created during activity construction on the main thread, so every message below, including
     * ticks sent from the Timer thread, is handled on the UI thread. The what codes are checked in
     * turn, and the progress dialog is dismissed after any message that does not return early.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 轨迹数据已就绪，绘制轨迹
            if (msg.what == 1009) {
                if (posList == null || posList.size() == 0) {
                    ToastUtil.showToast(HistoryTrackActivity.this, "\u5728\u8fd9\u4e2a\u65f6\u95f4\u6bb5\u5185\u65e0\u8fd0\u884c\u8f68\u8ff9");
                    return;
                } else {
                    // Playback state is reset first, so a route loaded during playback starts idle
                    // at the first point with the play icon shown.
                    isTrackPlaying = false;
                    hasTrackData = false;
                    timeNew = 0;
                    play.setImageResource(R.mipmap.play);
                    if (posList != null) {
                        // Removes all overlays, including the previous route and the car marker,
                        // before the new route is drawn.
                        mBaiduMap.clear();
                    }
                    if (latLngS != null) {
                        latLngS.clear();
                    }
                    latLngS = new ArrayList<LatLng>();
                    // Switches from the time chooser panel to the playback panel and fills the
                    // detail fields from the first record.
                    ll_choose.setVisibility(View.GONE);
                    ll_play.setVisibility(View.VISIBLE);
                    hasTrackData = true;
                    carnum.setText(posList.get(0).getCarNumber());
                    if (!TextUtils.isEmpty(posList.get(0).getMileage()))
                        mileage.setText(posList.get(0).getMileage());
                    if (!TextUtils.isEmpty(posList.get(0).getSpeed()))
                        avg_speed.setText(posList.get(0).getSpeed());
                    date.setText(posList.get(0).getCreateTime());
                    address.setText(posList.get(0).getAddress());

                    // pointCount caps how many LatLng points are built for playback. For example, 12000
                    // positions give 9999 points, indexes 0 to 9998.
                    pointCount = posList.size();
                    if (posList.size() >= 9999) {
                        pointCount = 9999;
                    }
                    LatLng mm;
                    for (int i = 0; i < pointCount; i++) {
                        double lati = 0;
                        double longi = 0;
                        try {

                            lati = posList.get(i).getbLat();
                            longi = posList.get(i).getbLng();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        mm = new LatLng(lati, longi);
                        latLngS.add(mm);
                    }

                    // Routes of up to 9999 positions are drawn whole; longer ones are drawn over
                    // their first 9999, with the end marker at index 9998. A single position gets
                    // no start or end marker, and drawLine then draws no line. For 50 positions
                    // the seek bar runs from 0 to 49.
                    if (posList != null && posList.size() > 0 && posList.size() <= 9999) {
                        if (posList.size() > 1) {
                            addOverlay(posList.get(0), R.mipmap.point_start);
                            addOverlay(posList.get(posList.size() - 1), R.mipmap.point_end);
                        }
                        drawLine(posList);
                        seekBar.setMax(posList.size() - 1);
                    } else if (posList.size() > 9999) {
                        List<CarEntity> mmPosList = posList.subList(0, 9999);
                        addOverlay(posList.get(0), R.mipmap.point_start);
                        addOverlay(posList.get(9998), R.mipmap.point_end);
                        drawLine(mmPosList);
                        seekBar.setMax(9998);
                    }
                }

            }
            // 播放下一个轨迹点
            if (msg.what == 10199) {
                // A timer tick (arg1 1) moves to the next point here on the main thread.
                if (msg.arg1 == 1) {
                    timeNew++;
                }
                // Playback is capped at 9999 points, matching the cap used when the route was
                // drawn. Past the last point playback stops and the next play starts from the
                // first point. The second bound check also guards the case where posList holds
                // fewer entries than the cap.
                int sizeNew = posList.size();
                if (posList.size() >= 9999) {
                    sizeNew = 9999;
                }
                if (timeNew >= sizeNew) {
                    stopThread();
                    isTrackPlaying = false;
                    play.setImageResource(R.mipmap.play);
                    timeNew = 0;
                    return;
                }
                if (timeNew >= posList.size()) {
                    return;
                }

                try {
                    carnum.setText(posList.get(timeNew).getCarNumber());
                    if (!TextUtils.isEmpty(posList.get(timeNew).getMileage()))
                        mileage.setText(posList.get(timeNew).getMileage());
                    if (!TextUtils.isEmpty(posList.get(timeNew).getSpeed()))
                        avg_speed.setText(posList.get(timeNew).getSpeed());
                    date.setText(posList.get(timeNew).getCreateTime());
                    address.setText(posList.get(timeNew).getAddress());
                    // Setting the bar here calls onProgressChanged with the same index, so timeNew
                    // keeps its value.
                    seekBar.setProgress(timeNew);
                    // latLngS is built only up to pointCount entries, so an index past it must not reach
                    // addMarker.
                    if (timeNew >= latLngS.size()) {
                        return;
                    }
                    // The direction text is parsed as a float. A null or non-numeric value throws
                    // and is caught below, so that step updates the text but leaves the marker
                    // where it was.
                    addMarker(latLngS.get(timeNew), Float.parseFloat(posList.get(timeNew).getDirection()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 轨迹查询返回结果
            if (msg.what == 10062) {
                // The list is used as received, and drawing happens in the 1009 branch when that
                // separate message is handled after this one.
                posList = (ArrayList<CarEntity>) msg.obj;
                handler.sendEmptyMessage(1009);
            } else if (msg.what == 1003) {
                // Code 1003 shows the connection error string; 1100 shows the text carried in
                // msg.obj.
                ToastUtil.showToast(HistoryTrackActivity.this, getString(R.string.connected_error));
            } else if (msg.what == 1100) {
                ToastUtil.showToast(HistoryTrackActivity.this, (String) msg.obj);
            }
            // Reached by every message that does not return early, timer ticks included; this is
            // how the progress dialog opened by queryHisPosition is closed.
            Tools.dismissCurrentDlg();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_track);
        // Translucent status and navigation bars let the layout draw behind the system bars on API
        // 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Helpers are built before views, and views are looked up before listeners are attached,
        // because addListener dereferences every view field.
        initImp();
        initView();
        addListener();
        initData();
        setTextStyle(0);
        setTime(0);
    }

    /**
     * Each helper is built only while its field is null and is given the application instance, not
     * the activity.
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

    private void addListener() {
        ll_control.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        btn_dialog_positive.setOnClickListener(this);
        ll_control.setOnClickListener(this);
        btn_dialog_negative.setOnClickListener(this);
        tv_one_week.setOnClickListener(this);
        tv_free.setOnClickListener(this);
        tv_five_day.setOnClickListener(this);
        tv_three_day.setOnClickListener(this);
        tv_one_day.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        ll_start_time.setOnClickListener(this);
        tv_nomal.setOnClickListener(this);
        tv_satellite.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_up.setOnClickListener(this);
        ll_play_stop.setOnClickListener(this);
    }

    /**
     * 添加地图标记
     */
    private void addMarker(LatLng currentLot, float direction) {
        // Only one car marker exists at a time: the previous one is removed before the new one is
        // added. The icon is rotated by 360 minus the direction, so a direction of 90 gives a
        // rotation of 270.
        if (markerCurr != null) {
            markerCurr.remove();
            markerCurr = null;
        }
        markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.car_status5))
                .anchor(0.5f, 0.5f).position(currentLot).rotate(360 - direction);
        if (markerCurr == null) {
            markerCurr = (Marker) mBaiduMap.addOverlay(markerOption);
        }

        // The map recentres on every step. At index 1, the first advance of a fresh playback, it
        // also zooms to level 18 unless already at that level.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLot);
        mBaiduMap.setMapStatus(u);
        if (timeNew == 1) {
            if (mBaiduMap.getMapStatus().zoom != 18f) {
                setZoom(mBaiduMap, 18);
            }
        }
        mapView.refreshDrawableState();
    }

    /**
     * Adds a fixed marker at the entity's coordinates and animates the map to centre on it, so the
     * last such call made decides where the view settles.
     */
    protected void addOverlay(CarEntity entity, int markerId) {
        LatLng latLng = new LatLng(entity.getbLat(), entity.getbLng());
        // 定义Maker坐标点
        MarkerOptions option = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(markerId)).zIndex(5);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);

        mapView.refreshDrawableState();
    }

    /**
     * Sets zoom 14 and centres on the first position, then collects one point per position and
     * adds a parking marker wherever carStatus is 4. The list must not be empty, since get(0) is
     * read first.
     */
    private void drawLine(List<CarEntity> posList) {
        List<LatLng> latLngList = new ArrayList<LatLng>();
        MapStatusUpdate u4 = MapStatusUpdateFactory.zoomTo(14);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(posList.get(0).getbLat(), posList.get(0).getbLng()));
        mBaiduMap.setMapStatus(u4);
        mBaiduMap.animateMapStatus(u);
        for (int i = 0; i < posList.size(); i++) {
            // 状态4为停车点
            if (posList.get(i).getCarStatus() == 4) {
                addOverlay(posList.get(i), R.mipmap.tingche);
            }
            latLngList.add(new LatLng(posList.get(i).getbLat(), posList.get(i).getbLng()));
        }
        //画路线
        if (latLngList.size() >= 2) {
            // Width 5 with colour 0xAAFF0000, which is red at alpha 0xAA. A polyline needs at
            // least two points, so a one-point route gets none.
            PolylineOptions ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000).points(latLngList);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The colour #00FFFFFF has zero alpha, so the title bar is fully transparent.
        tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        tv_title.setText("\u8f66\u8f86\u8f68\u8ff9");
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
        ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
        mapView = (TextureMapView) findViewById(R.id.mapview);
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        tv_free = (TextView) findViewById(R.id.tv_free);
        tv_one_week = (TextView) findViewById(R.id.tv_one_week);
        tv_five_day = (TextView) findViewById(R.id.tv_five_day);
        tv_three_day = (TextView) findViewById(R.id.tv_three_day);
        tv_one_day = (TextView) findViewById(R.id.tv_one_day);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        btn_dialog_positive = (Button) findViewById(R.id.btn_dialog_positive);
        btn_dialog_negative = (Button) findViewById(R.id.btn_dialog_negative);
        ll_control = (LinearLayout) findViewById(R.id.ll_control);
        ll_play_stop = (LinearLayout) findViewById(R.id.ll_play_stop);
        ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
        ll_play = (LinearLayout) findViewById(R.id.ll_play);
        carnum = (TextView) findViewById(R.id.carnum);
        modify_time = (TextView) findViewById(R.id.modify_time);
        modify_time.setOnClickListener(this);
        mileage = (TextView) findViewById(R.id.mileage);
        avg_speed = (TextView) findViewById(R.id.avg_speed);
        date = (TextView) findViewById(R.id.date);
        address = (TextView) findViewById(R.id.address);
        play = (ImageView) findViewById(R.id.play);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Stays disabled until the first play press enables it.
        seekBar.setEnabled(false);
        tv_speed = (TextView) findViewById(R.id.speed);
        iv_up = (ImageView) findViewById(R.id.iv_up);
        iv_down = (ImageView) findViewById(R.id.iv_down);

        rl_satellite = (RelativeLayout) findViewById(R.id.rl_satellite);
        rl_nomal = (RelativeLayout) findViewById(R.id.rl_nomal);
        tv_nomal = (TextView) findViewById(R.id.tv_nomal);
        tv_satellite = (TextView) findViewById(R.id.tv_satellite);
    }

    private void initData() {
        // The car id comes from the launching intent under the key carid; the query itself uses
        // the current car from CarInfoBiz.
        carId = getIntent().getStringExtra("carid");
        if (!TextUtils.isEmpty(carId)){
            
        }
    }

    /**
     * Highlights one range option and sets its times: types 0, 1, 2 and 3 set start_time to one,
     * three, five and seven days before now, and type 4 is free choice. Only type 4 makes the
     * start and end rows clickable, and setTime leaves start_time unchanged for it.
     */
    private void setTextStyle(int type) {
        tv_one_day.setSelected(false);
        tv_three_day.setSelected(false);
        tv_five_day.setSelected(false);
        tv_one_week.setSelected(false);
        tv_free.setSelected(false);

        tv_free.setTextColor(getResources().getColor(R.color.color9c9c9c));
        tv_one_day.setTextColor(getResources().getColor(R.color.color9c9c9c));
        tv_three_day.setTextColor(getResources().getColor(R.color.color9c9c9c));
        tv_five_day.setTextColor(getResources().getColor(R.color.color9c9c9c));
        tv_one_week.setTextColor(getResources().getColor(R.color.color9c9c9c));
        if (type == 4) {
            ll_start_time.setClickable(true);
            ll_end_time.setClickable(true);
        } else {
            ll_start_time.setClickable(false);
            ll_end_time.setClickable(false);
        }
        switch (type) {
            case 0:
                tv_one_day.setSelected(true);
                tv_one_day.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                tv_three_day.setSelected(true);
                tv_three_day.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                tv_five_day.setSelected(true);
                tv_five_day.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                tv_one_week.setSelected(true);
                tv_one_week.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                tv_free.setSelected(true);
                tv_free.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        setTime(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns to the time chooser and records that playback was already shown, so cancel
            // can go back to it.
            case R.id.modify_time:
                ll_choose.setVisibility(View.VISIBLE);
                ll_play.setVisibility(View.GONE);
                isfirst = true;
                break;
            case R.id.tv_free:
                setTextStyle(4);
                break;
            case R.id.tv_one_week:
                setTextStyle(3);
                break;
            case R.id.tv_five_day:
                setTextStyle(2);
                break;
            case R.id.tv_three_day:
                setTextStyle(1);
                break;
            case R.id.tv_one_day:
                setTextStyle(0);
                break;
            case R.id.btn_dialog_negative:// 取消选择时间
                // Cancel closes the activity unless the chooser was opened from playback.
                if (isfirst) {
                    ll_choose.setVisibility(View.GONE);
                    ll_play.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.btn_dialog_positive:
                // A start after the end is refused, while equal times pass. Any running timer is
                // stopped and the bar reset to 0, which also resets timeNew once isclick is set,
                // before the new query is sent.
                if (DateUtil.getTimeMillis(start_time.getText().toString()) > DateUtil.getTimeMillis(
                        end_time.getText().toString())) {
                    ToastUtil.showToast(this, "\u5f00\u59cb\u65f6\u95f4\u5fc5\u987b\u5728\u7ed3\u675f\u65f6\u95f4\u4e4b\u524d");
                    return;
                }
                stopThread();
                seekBar.setProgress(0);
                isCanMove = false;
                queryHisPosition();
                break;
            case R.id.ll_control:
                // The timer is stopped first because startThread keeps an existing task and its
                // interval. The label cycles through three values, and timeSpeed moves from 1000
                // to 500, from 500 to 2000, and from 2000 back to 1000; the timer is restarted
                // only while playing.
                stopThread();
                if (tv_speed.getText().toString().equals("\u4e2d")) {
                    tv_speed.setText("\u5feb");
                    timeSpeed = 500;
                } else if (tv_speed.getText().toString().equals("\u5feb")) {
                    tv_speed.setText("\u6162");
                    timeSpeed = 2000;
                } else if (tv_speed.getText().toString().equals("\u6162")) {
                    tv_speed.setText("\u4e2d");
                    timeSpeed = 1000;
                }
                if (isTrackPlaying) {
                    runTimePlaying();
                }
                break;
            case R.id.ll_start_time:
                choiceDate(start_time, "\u5f00\u59cb\u65f6\u95f4");
                break;
            case R.id.ll_end_time:
                choiceDate(end_time, "\u7ed3\u675f\u65f6\u95f4");
                break;
            case R.id.ll_play_stop:
                // Toggles between playing and paused; with no loaded route only a toast is shown.
                if (posList != null && posList.size() > 0) {
                    if (isTrackPlaying) {
                        play.setImageResource(R.mipmap.play);
                        isTrackPlaying = false;
                        stopThread();
                    } else {
                        play.setImageResource(R.mipmap.ic_stop);
                        isTrackPlaying = true;
                        // The first play press sets isclick and enables the seek bar, which from
                        // then on drives timeNew.
                        isclick = true;
                        seekBar.setEnabled(true);
                        runTimePlaying();
                    }
                } else {
                    ToastUtil.showToast(this, "\u5728\u8fd9\u4e2a\u65f6\u95f4\u6bb5\u5185\u65e0\u8fd0\u884c\u8f68\u8ff9");
                }
                break;
            case R.id.tv_satellite:
                rl_nomal.setVisibility(View.GONE);
                rl_satellite.setVisibility(View.VISIBLE);
                if (mBaiduMap != null) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.tv_nomal:
                rl_nomal.setVisibility(View.VISIBLE);
                rl_satellite.setVisibility(View.GONE);
                if (mBaiduMap != null) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.iv_up:
                if (mBaiduMap != null) {
                    // Each tap moves the current zoom level by exactly one, animated by setZoom.
                    float curZoomLevel = mBaiduMap.getMapStatus().zoom + 1;
                    setZoom(mBaiduMap, curZoomLevel);
                }
                break;
            case R.id.iv_down:
                if (mBaiduMap != null) {
                    float curZoomLevel = mBaiduMap.getMapStatus().zoom - 1;
                    setZoom(mBaiduMap, curZoomLevel);
                }
                break;
        }
    }

    /**
     * Opens a picker preset to the time already shown in textView, read as a date and a time split
     * by a space, with - between date parts and : between time parts; the month is reduced by 1
     * because Calendar months start at 0. The range runs from the Calendar fields 1949, 9, 1 to
     * now. Finish writes the picked time, in the DateUtil.df1 format, back to textView.
     */
    private void choiceDate(final TextView textView, final String title) {
        try {
            String t1 = textView.getText().toString();
            Calendar selectedDate = Calendar.getInstance();
            if (!StringUtil.isNull(t1)) {
                String[] dateTime = t1.trim().split(" ");
                String[] strDate = dateTime[0].split("-");
                String[] strTime = dateTime[1].split(":");

                selectedDate.set(Integer.parseInt(strDate[0]), (Integer.parseInt(strDate[1]) - 1), Integer
                        .parseInt(strDate[2]), Integer.parseInt(strTime[0]), Integer.parseInt(strTime[1]), Integer
                        .parseInt(strTime[2]));// （年，月，日，时，分，秒）
            }

            Calendar startDate = Calendar.getInstance();
            startDate.set(1949, 9, 1, 0, 0, 0);
            Calendar endDate = Calendar.getInstance();
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    String timeDate = DateUtil.df1.format(date);
                    textView.setText(timeDate);
                }
            }).setType(new boolean[]{true, true, true, true, true, true}).setContentSize(17).setTextColorCenter(
                    Color.parseColor("#f1f1f1")).setOutSideCancelable(false).isCyclic(false).isCenterLabel(
                    false).setDividerColor(Color.parseColor("#3b3b3b")).setBgColor(Color.parseColor("#2C2C2C"))
                    .setLineSpacingMultiplier(1.6f) // 条目间距
                    .setRangDate(startDate, endDate).setDate(selectedDate).setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2")
                    .setLayoutRes(R.layout.time_picker, new CustomListener() {

                        @Override
                        public void customLayout(View v) {
                            final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                            final TextView tvCancle = (TextView) v.findViewById(R.id.tv_cancle);
                            final TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                            tvTitle.setText(title);
                            // 完成
                            tvFinish.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // returnData fires onTimeSelect, which writes the chosen time
                                    // to the field, before the picker closes.
                                    pvTime.returnData();
                                    pvTime.dismiss();
                                }
                            });
                            // 取消
                            tvCancle.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    pvTime.dismiss();
                                }
                            });
                        }
                    }).build();
            pvTime.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The end is always the current time; for type 4 no branch matches, so start_time keeps
     * whatever the user chose.
     */
    private void setTime(int type) {
        end_time.setText(DateUtil.getNowDate());
        if (type == 0) {
            start_time.setText(DateUtil.getMinusDate(DateUtil.getNowDate(), 1));
        } else if (type == 1) {
            start_time.setText(DateUtil.getMinusDate(DateUtil.getNowDate(), 3));
        } else if (type == 2) {
            start_time.setText(DateUtil.getMinusDate(DateUtil.getNowDate(), 5));
        } else if (type == 3) {
            start_time.setText(DateUtil.getMinusDate(DateUtil.getNowDate(), 7));
        }
    }

    private void queryHisPosition() {
        String startStr = start_time.getText().toString();
        String endStr = end_time.getText().toString();
        if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
            // Sends the current car's device code, the two time strings and the stored access
            // token, with the handler to receive the reply, then shows a progress dialog that the
            // handler closes.
            netImp.getTravel(new String[]{CarInfoBiz.getInstance().getCurrentCarInfo().getCarDeviceCode(),
                    startStr, endStr, spBiz
                    .getTokenAccess(),}, handler);
            Tools.showProgressDialog(this, R.string.loading);
        } else {
            ToastUtil.showToast(this, "\u4eb2\uff0c\u8bf7\u9009\u62e9\u65e5\u671f\u65f6\u95f4");
        }
    }

    // 暂停
    public void runTimePause() {
        isCanMove = false;
        startThread();
    }

    /**
     * Posts one 10199 without arg1, so the current point is shown at once without advancing, then
     * starts the timer, whose first tick comes timeSpeed ms later.
     */
    public void runTimePlaying() {
        handler.obtainMessage(10199).sendToTarget();
        isCanMove = true;
        startThread();
    }

    /**
     * Does nothing if a task is already scheduled, so a running timer keeps its old interval until
     * stopThread clears it.
     */
    private void startThread() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timer != null) {
            if (myTask == null) {
                myTask = new MyTask();
                timer.schedule(myTask, timeSpeed, timeSpeed);
            }
        }
    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread. UI work and the index step are posted to the
            // handler, so timeNew is only read and written on the main thread.
            handler.obtainMessage(10199, 1, 0).sendToTarget();
        }
    }

    /**
     * Both myTask and timer are cancelled and dropped, so the next startThread builds a fresh Timer
     * that picks up the current timeSpeed.
     */
    private void stopThread() {
        if (timer != null) {
            // The check is on timer, not myTask. In the code shown, timer is only non-null after
            // startThread, which also sets myTask.
            myTask.cancel();
            myTask = null;
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Once playback has started, any progress change, whether dragged or set in code, becomes
        // the playback index.
        if (isclick) {
            timeNew = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The timer is halted while the bar is being dragged and resumed on release if playback
        // is on, so ticks do not fight the drag.
        if (isclick) {
            stopThread();
            isCanMove = false;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ticks resume on release only while playback is on; a paused track stays paused at the
        // dragged index.
        if (isclick && isTrackPlaying) {
            isCanMove = true;
            startThread();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here means no further ticks are scheduled for the handler after the
        // activity is gone.
        mapView.onDestroy();
        stopThread();
        myTask = null;
    }

    /**
     * Pads month, day, hour and minute to two digits and always ends with :00 seconds, so month 3,
     * day 7, hour 9 and minute 5 give -03-07 09:05:00 after the year.
     */
    private String getDate(int year, int month, int day, int hour, int minute) {
        String months = month < 10 ? "0" + month : "" + month;
        String days = day < 10 ? "0" + day : "" + day;
        String hours = hour < 10 ? "0" + hour : "" + hour;
        String minutes = minute < 10 ? "0" + minute : "" + minute;
        return year + "-" + months + "-" + days + " " + hours + ":" + minutes + ":00";
    }

    private void setZoom(BaiduMap mBaiduMap, float level) {
        // The zoom change is animated rather than applied at once.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(level);
        mBaiduMap.animateMapStatus(msu);
    }
}
