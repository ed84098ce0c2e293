/*
 * Shows a grid of car-service tiles and turns each tap into the launch of another screen.
 * onCreateView inflates the layout, looks up the views, registers this fragment as their click
 * listener and sets the title, in that order. It then asks TApplication for a GPS fix if SpBiz has
 * no cached latitude or longitude. In onClick, every tile except the service list first checks for
 * those cached coordinates. Most tiles open AkeyCallNearLActivity with the coordinates, a search
 * keyword, a title and the start address, and a slide transition follows each launch.
 */
package com.jalnovo.carassistant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnovo.carassistant.activity.AkeyCallNearLActivity;
import com.jalnovo.carassistant.activity.QueryIllegalActivity;
import com.jalnovo.carassistant.activity.ServiceListActivity;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;

import java.util.ArrayList;

public class AssistanceFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AssistanceFragment";
    private FrameLayout fl_service, ll_find_gas_station, fl_lookingfour_s_shop,
            fl_looking_parking_lot, ll_looking_maintenance_center,
            fl_help_roadside, fl_driving_services, fl_car_xiu,
            fl_beer_and_skittles, fl_illegal_service, ll_main_fl_jiejia;
    private PopupWindow popupwindow;
    private Activity activity;
    private ProgressDialog pBar;
    private TextView tv_find_gas_station, tv_zuobiao_text, tv_progressbar_l,
            tv_progressbar_r, tv_title;
    private ProgressBar pb_progressbar;
    Button btn_cancel;
    private Button btn_left;
    /**
     * Static, so every instance of this fragment shares these lists; each onCreateView replaces
     * them with new empty lists, which drops anything an earlier instance had put in them.
     */
    static ArrayList<ProgressBar> progressBaL;
    static ArrayList<TextView> textViewL;
    public static final String UPDATE_SAVENAME = "Wlgate.apk";
    private String PREFS_NAME = "cn.mucang.xiaomi.android.wz";
    /**
     * Holds the cached latitude, longitude and start address that every nearby-search tile reads;
     * it is created in onCreateView, so onClick depends on the view having been created first.
     */
    private SpBiz spBiz;
    public static Handler handler;
    private int getPremaxInt = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("AssistanceFragment" + "onCreateView");
        // Inflating with a null parent means the layout's root is not attached here and its
        // layout_ attributes are not resolved against a container; the fragment manager attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_assistance, null);
        // 初始化数据和控件
        this.activity = getActivity();
        progressBaL = new ArrayList<ProgressBar>();
        textViewL = new ArrayList<TextView>();
        spBiz = new SpBiz(getActivity());
        // setupViews must run before addListeners and initData, because both dereference the view
        // fields it assigns; reversing the order would throw a NullPointerException on the first
        // field access.
        setupViews(view);
        addListeners();
        initData();
        return view;
    }

    /**
     * Sets the header for this tab and hides the left button, then starts a location request early
     * so coordinates may be cached before the user taps a tile.
     */
    private void initData() {
        tv_title.setText("服务");
        btn_left.setVisibility(View.GONE);
        /**读取配置文件中 获取缓存数据**/

        if (StringUtil.isNull(spBiz.getLat())
                || StringUtil.isNull(spBiz.getLng())) {
            TApplication.getInstance().requestGPS();
        }

    }

    /**
     * Only the FrameLayout tiles found here receive click listeners; tv_find_gas_station, tv_title
     * and btn_left are looked up but are not click targets.
     */
    private void setupViews(View view) {
        ll_find_gas_station = (FrameLayout) view
                .findViewById(R.id.ll_find_gas_station);
        fl_lookingfour_s_shop = (FrameLayout) view
                .findViewById(R.id.fl_lookingfour_s_shop);
        fl_looking_parking_lot = (FrameLayout) view
                .findViewById(R.id.fl_looking_parking_lot);
        fl_illegal_service = (FrameLayout) view
                .findViewById(R.id.fl_illegal_service);

        fl_service = (FrameLayout) view.findViewById(R.id.fl_service);

        tv_find_gas_station = (TextView) view
                .findViewById(R.id.tv_find_gas_station);
        ll_looking_maintenance_center = (FrameLayout) view
                .findViewById(R.id.ll_looking_maintenance_center);
        fl_help_roadside = (FrameLayout) view
                .findViewById(R.id.fl_help_roadside);
        fl_driving_services = (FrameLayout) view
                .findViewById(R.id.fl_driving_services);
        fl_beer_and_skittles = (FrameLayout) view
                .findViewById(R.id.fl_beer_and_skittles);
        fl_car_xiu = (FrameLayout) view.findViewById(R.id.fl_car_xiu);

        tv_title = (TextView) view.findViewById(R.id.tv_title);

        btn_left = (Button) view.findViewById(R.id.btn_left);
    }

    /**
     * Only the ten tiles listed here send clicks to onClick; any view left out never reaches the
     * switch below.
     */
    private void addListeners() {
        ll_find_gas_station.setOnClickListener(this);
        fl_lookingfour_s_shop.setOnClickListener(this);
        fl_looking_parking_lot.setOnClickListener(this);
        fl_illegal_service.setOnClickListener(this);
        ll_looking_maintenance_center.setOnClickListener(this);
        fl_help_roadside.setOnClickListener(this);
        fl_driving_services.setOnClickListener(this);
        fl_beer_and_skittles.setOnClickListener(this);
        fl_car_xiu.setOnClickListener(this);
        fl_service.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("AssistanceFragment" + "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("AssistanceFragment" + "onStart");
    }


    public void onPause() {
        super.onPause();
        LogUtil.d("AssistanceFragment" + "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("AssistanceFragment" + "onResume");
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onResume");
        super.onDestroy();
    }

    /**
     * Every tile except the service list and the violation query builds the same kind of Intent
     * for AkeyCallNearLActivity; only the keyword and title strings differ, so a new tile of that
     * kind needs its own case with all five extras.
     */
    @Override
    public void onClick(View v) {
        // 除服务列表外都需要先取得定位
        if (v.getId() != R.id.fl_service) {
            if (StringUtil.isNull(spBiz.getLat())
                    || StringUtil.isNull(spBiz.getLng())) {
                TApplication.getInstance().requestGPS();
                ToastUtil.showToast(activity, "定位请求中，稍后再试...");
                // Returning here also skips the slide transition at the end, since no activity was
                // started.
                return;
            }
        }
        // The SDK string is parsed before the switch because the transition check after it needs
        // the value; Integer.valueOf throws NumberFormatException if that string is not numeric.
        int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        switch (v.getId()) {
            case R.id.ll_find_gas_station:
                Intent gsIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                // The cached coordinates are stored as strings and parsed here; the check above
                // has already run StringUtil.isNull on them. For example, a stored latitude "30.5"
                // and longitude "114.3" become the double extras 30.5 and 114.3 under these two
                // keys.
                gsIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                gsIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                // The keyword passed as the search term and the title shown on the result screen
                // are the only extras that differ between the nearby-search tiles.
                gsIntent.putExtra("key_get_cityname_poi",
                        "加油站");
                gsIntent.putExtra("key_get_cityname_title",
                        "附近加油站信息");
                // The start address is passed as it is returned by SpBiz and is not checked here.
                gsIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(gsIntent);
                break;
            case R.id.fl_lookingfour_s_shop:
                Intent lsIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                lsIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                lsIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                lsIntent.putExtra("key_get_cityname_poi",
                        "4s店");
                lsIntent.putExtra("key_get_cityname_title",
                        "附近4S店信息");
                lsIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(lsIntent);
                break;
            case R.id.fl_looking_parking_lot:
                Intent parkingIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                parkingIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                parkingIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                parkingIntent.putExtra("key_get_cityname_poi",
                        "停车场");
                parkingIntent.putExtra(
                        "key_get_cityname_title",
                        "附近停车场信息");
                parkingIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(parkingIntent);
                break;
            case R.id.ll_looking_maintenance_center:
                Intent mainIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                mainIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                mainIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                mainIntent.putExtra("key_get_cityname_poi",
                        "养护中心");
                mainIntent.putExtra(
                        "key_get_cityname_title",
                        "附近养护中心信息");
                mainIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(mainIntent);
                break;
            case R.id.fl_help_roadside:
                Intent rescueIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                rescueIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                rescueIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                rescueIntent.putExtra("key_get_cityname_poi",
                        "道路救援");
                rescueIntent.putExtra(
                        "key_get_cityname_title",
                        "附近道路救援信息");
                rescueIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(rescueIntent);
                break;
            // This is the one case that can be reached without cached coordinates, because the
            // check at the top exempts it.
            case R.id.fl_service:
                startActivity(new Intent(getActivity(), ServiceListActivity.class));
                break;
            case R.id.fl_driving_services:
                Intent service = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                service.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                service.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                service.putExtra("key_get_cityname_poi",
                        "代驾服务");
                service.putExtra("key_get_cityname_title",
                        "附近代驾服务信息");
                service.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(service);
                break;
            case R.id.fl_beer_and_skittles:
                Intent foodIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                foodIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                foodIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                foodIntent.putExtra("key_get_cityname_poi",
                        "美食");
                foodIntent.putExtra("key_get_cityname_title",
                        "附近美食信息");
                foodIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(foodIntent);
                break;
            case R.id.fl_car_xiu:
                Intent weiXiuIntent = new Intent(getActivity(),
                        AkeyCallNearLActivity.class);
                weiXiuIntent.putExtra("key_get_latitudew",
                        Double.parseDouble(spBiz.getLat()));
                weiXiuIntent.putExtra("key_get_longitudej",
                        Double.parseDouble(spBiz.getLng()));
                weiXiuIntent.putExtra("key_get_cityname_poi",
                        "车辆维修");
                weiXiuIntent.putExtra("key_get_cityname_title",
                        "附近车辆维修信息");
                weiXiuIntent.putExtra(
                        "key_get_cityname_startAdressStr",
                        spBiz.getStartAdressStr());
                startActivity(weiXiuIntent);
                break;
            // Uses the activity field captured in onCreateView rather than getActivity(); both
            // refer to the same host while the fragment is attached.
            case R.id.fl_illegal_service:// 违章查询
                startActivity(new Intent(activity, QueryIllegalActivity.class));
                break;
            // A click from any other view starts nothing, but control still falls through to the
            // transition below.
            default:
                break;
        }
        // 转场动画
        if (sdkVersion > 5) {
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

}
