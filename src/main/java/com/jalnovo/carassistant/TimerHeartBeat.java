/*
 * Runs once a second, periodically asking the server for the current car's base info and OBD info
 * and publishing the replies. Each run first checks through init that a token, user, user id, car,
 * car id and device code are all present, and skips the tick otherwise. The refresh methods count
 * ticks in static counters and send a request only when the count reaches its interval and
 * ControlFragment.isShow is true. Replies come back through the handler, whose callbacks either
 * copy fields into static CarInfoBiz members and broadcast an intent so receivers can reload them,
 * or show a toast on failure.
 */
package com.jalnovo.carassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时刷新车辆基础信息和OBD信息
 */
public class TimerHeartBeat extends TimerTask {

    private static final String TAG = TimerRefreshToken.class.getSimpleName();
    private Context context;
    /**
     * Each intent is broadcast after its fields are updated; receivers read the new values from
     * CarInfoBiz.
     */
    private Intent intentBaseInfo = new Intent("com.jalnovo.carassistant.ACTION_REFRESH_CAR_BASE_INFO");
    private Intent intentObdInfo = new Intent("com.jalnovo.carassistant.ACTION_REFRESH_CAR_OBD_INFO");
    private SpBiz spBiz;
    private CarInfoBiz carInfoBiz;
    private String token;
    private UserInfo userInfo;
    private String userId;
    private CarInfo carInfo;
    private String carId;
    private String deviceId;

    /**
     * Gates only the OBD request: while false, the OBD counter still counts and resets, but
     * nothing is sent.
     */
    public static boolean isFirst = true;

    private NetHelp help;

    private NetImp netImp;

    //基础信息刷新间隔（秒），默认每十分钟刷新一次
    public static int baseInfoRefreshTime = 600;

    //OBD信息刷新间隔（秒），默认每十分钟刷新一次
    public static int obdInfoRefreshTime = 600;

    //基础信息刷新次数计数
    public static int refreshCarBaseInfoCount = 0;

    //OBD信息刷新次数计数
    public static int refreshCarObdInfoCount = 0;

    /**
     * Exceptions are printed and swallowed so that one failing tick can't stop the schedule; an
     * uncaught exception in a TimerTask ends its Timer thread.
     */
    @Override
    public void run() {

        try {
            // When init fails, the refresh methods are not called, so the counters don't advance
            // on ticks without a logged-in user and car.
            if (!init()) {
                return;
            }
            doRefreshCarBaseInfo();
            doRefreshCarObdInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helpers are created on the first successful pass and reused after that. The token, user and
     * car are read again on every run, so a login, logout or car switch takes effect on the next
     * tick. Returns false at the first missing or null value.
     */
    private boolean init() {
        context = TApplication.getInstance();
        if (help == null) {
            help = new NetHelp(TApplication.getInstance());
        }
        if (netImp == null) {
            netImp = new NetImp(TApplication.getInstance(), help);
        }
        if (spBiz == null) {
            spBiz = new SpBiz(TApplication.getInstance());
        }
        if (carInfoBiz == null) {
            carInfoBiz = CarInfoBiz.getInstance();
        }
        token = spBiz.getTokenAccess();
        if (StringUtil.isNull(token)) {
            return false;
        }
        userInfo = TApplication.getInstance().getCurrentUserInfo();
        if (userInfo == null) {
            return false;
        }
        userId = userInfo.getId();
        if (StringUtil.isNull(userId)) {
            return false;
        }
        carInfo = carInfoBiz.getCurrentCarInfo();
        if (carInfo == null) {
            return false;
        }
        carId = carInfo.getCarId();
        if (StringUtil.isNull(carId)) {
            return false;
        }
        deviceId = carInfo.getCarDeviceCode();
        if (StringUtil.isNull(deviceId)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only code "0" as success. It then copies the thirty-two numbered values into static
     * CarInfoBiz fields in order and broadcasts. If any key is missing or not an int, getInt
     * throws, the earlier fields keep their new values and no broadcast is sent.
     */
    private void callBackObdInfo(Object object) {
        JSONObject reply = (JSONObject) object;
        if (reply != null) {
            String code = null;
            try {
                code = reply.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!StringUtil.isNull(code) && code.equals("0")) {
                try {
                    JSONObject dataData = reply.getJSONObject("data");
                    if (dataData != null) {
                        CarInfoBiz.s1 = dataData.getInt("s1");
                        CarInfoBiz.s2 = dataData.getInt("s2");
                        CarInfoBiz.s3 = dataData.getInt("s3");
                        CarInfoBiz.s4 = dataData.getInt("s4");
                        CarInfoBiz.s5 = dataData.getInt("s5");
                        CarInfoBiz.s6 = dataData.getInt("s6");
                        CarInfoBiz.s7 = dataData.getInt("s7");
                        CarInfoBiz.s8 = dataData.getInt("s8");
                        CarInfoBiz.s9 = dataData.getInt("s9");
                        CarInfoBiz.s10 = dataData.getInt("s10");
                        CarInfoBiz.s11 = dataData.getInt("s11");
                        CarInfoBiz.s12 = dataData.getInt("s12");
                        CarInfoBiz.s13 = dataData.getInt("s13");
                        CarInfoBiz.s14 = dataData.getInt("s14");
                        CarInfoBiz.s15 = dataData.getInt("s15");
                        CarInfoBiz.s16 = dataData.getInt("s16");
                        CarInfoBiz.s17 = dataData.getInt("s17");
                        CarInfoBiz.s18 = dataData.getInt("s18");
                        CarInfoBiz.s19 = dataData.getInt("s19");
                        CarInfoBiz.s20 = dataData.getInt("s20");
                        CarInfoBiz.s21 = dataData.getInt("s21");
                        CarInfoBiz.s22 = dataData.getInt("s22");
                        CarInfoBiz.s23 = dataData.getInt("s23");
                        CarInfoBiz.s24 = dataData.getInt("s24");
                        CarInfoBiz.s25 = dataData.getInt("s25");
                        CarInfoBiz.s26 = dataData.getInt("s26");
                        CarInfoBiz.s27 = dataData.getInt("s27");
                        CarInfoBiz.s28 = dataData.getInt("s28");
                        CarInfoBiz.s29 = dataData.getInt("s29");
                        CarInfoBiz.s30 = dataData.getInt("s30");
                        CarInfoBiz.s31 = dataData.getInt("s31");
                        CarInfoBiz.s32 = dataData.getInt("s32");
                        context.sendBroadcast(intentObdInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The default text ends with the raw code, which is null when the reply had none;
                // it is replaced by the reply's msg when one is present.
                String info = "获取车辆信息失败:" + code;
                try {
                    info = reply.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.showToast(context, info, true, 0);
            }
        } else {
            MyToast.showToast(context, "获取车辆信息失败：服务器异常", true, 0);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this task, and that thread must have one. NetImp reports replies here with what
     * 10059 for base info, 10060 for OBD info and 1003 for a connection error.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10059) {
                callBackBaseInfo(msg.obj);
            } else if (msg.what == 10060) {
                callBackObdInfo(msg.obj);
            } else if (msg.what == 1003) {
                ToastUtil.showToast(context, context.getString(R.string.connected_error));
            }
        }
    };

    /**
     * Works like callBackObdInfo: on code "0" it copies seven string fields into CarInfoBiz and
     * broadcasts. A missing key stops the copy at the throw, leaving the earlier fields updated
     * and skipping the broadcast.
     */
    private void callBackBaseInfo(Object object) {
        JSONObject reply = (JSONObject) object;
        if (reply != null) {
            String code = null;
            try {
                code = reply.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!StringUtil.isNull(code) && code.equals("0")) {
                try {
                    JSONObject jsonObject = reply.getJSONObject("data");
                    if (jsonObject != null) {
                        CarInfoBiz.gpsFlag = jsonObject.getString("gpsFlag");
                        CarInfoBiz.address = jsonObject.getString("address");
                        CarInfoBiz.signal = jsonObject.getString("signal");
                        CarInfoBiz.temp = jsonObject.getString("temp");
                        CarInfoBiz.reoil = jsonObject.getString("reoil"); //剩余油量
                        CarInfoBiz.voltage = jsonObject.getString("voltage"); //电池电源
                        CarInfoBiz.mileage = jsonObject.getString("mileage"); //总里程

                        context.sendBroadcast(intentBaseInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String info = "获取车辆信息失败:" + code;
                try {
                    info = reply.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyToast.showToast(context, info, true, 0);
            }
        } else {
            MyToast.showToast(context, "获取车辆信息失败：服务器异常", true, 0);
        }
    }

    /**
     * Counts ticks and fires once the count reaches baseInfoRefreshTime while the control fragment
     * is shown. With the default 600 and one tick per second, a request goes out about ten minutes
     * after the last one. If the fragment is hidden at that point, the count keeps growing and the
     * request goes out on the first tick it is shown again; the count then restarts at 0.
     */
    private void doRefreshCarBaseInfo() {
        refreshCarBaseInfoCount++;
        if (refreshCarBaseInfoCount >= baseInfoRefreshTime && ControlFragment.isShow) {
            refreshCarBaseInfoCount = 0;
            netImp.getCarBaseInfo(new String[]{deviceId, token},
                    handler);
        }
    }

    /**
     * Counts the same way as doRefreshCarBaseInfo, using obdInfoRefreshTime. The count is reset
     * even when isFirst is false and no request is sent.
     */
    private void doRefreshCarObdInfo() {
        refreshCarObdInfoCount++;
        if (refreshCarObdInfoCount >= obdInfoRefreshTime && ControlFragment.isShow) {
            refreshCarObdInfoCount = 0;
            if (isFirst)
                netImp.getCarOBDInfo(new String[]{deviceId, token},
                        handler);
        }
    }

}
