/*
 * Shows the current car's status and sends remote commands to it: engine start and shutdown, door
 * unlock and lock, trunk opening and find-car. A button click passes through onClick and the
 * service-expiry check to one of the do* methods, and then to doControl. doControl sends the
 * request through NetImp, records the command in controlType and starts a one-second timer. Server
 * replies and timer ticks come back as messages on the handler. The final outcome arrives as an
 * ACTION_OPER_RESULT broadcast, which stops the timer and updates the buttons. Other broadcasts
 * redraw the view from the static status fields of CarInfoBiz, and the enable flag keeps a second
 * command from being sent while one is pending.
 */
package com.jalnovo.carassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovo.carassistant.activity.AddCarActivity;
import com.jalnovo.carassistant.activity.BleActivity;
import com.jalnovo.carassistant.activity.LocationActivity;
import com.jalnovo.carassistant.activity.ServiceListActivity;
import com.jalnovo.carassistant.adapter.PopupAdapter;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.service.IGetMessageCallBack;
import com.jalnovo.carassistant.service.MQTTService;
import com.jalnovo.carassistant.service.MyServiceConnection;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.SoundUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ControlFragment extends Fragment implements View.OnClickListener,
        IGetMessageCallBack {
    public final static String TAG = "ControlFragment";
    /**
     * Set to true in onResume only when MainFragmentActivity.index is 0, and set back to false in
     * every onPause, so it is true only while this fragment is resumed as the first tab.
     */
    public static boolean isShow = false;
    private TextView tv_title;
    private ImageButton ib_engine, ib_trunk, ib_find, ib_unlock, ib_lock;
    private TextView tv_addr, tv_reoil, tv_temp, tv_voltage, tv_mileage, tv_ble,
            tv_carnumber, tv_gps;
    private Activity activity;
    private RefreshReceiver receiver;
    private LinearLayout ll_bt, ll_add, ll_show_car;
    private ImageView iv_sign, iv_gps;
    private TimerTask task;
    private Timer timer;
    /**
     * Timeout counter for the pending command. startTimer sets it to -1, each 95031 tick adds one,
     * reaching 10 means a timeout, and doOperResult sets it to 5 when a result arrives.
     */
    private int count;
    /**
     * API level parsed from Build.VERSION.SDK. Every screen change checks version > 5 before
     * calling overridePendingTransition to play the slide animation.
     */
    private int version;
    /**
     * doControl reads engineType: 0 sends a shutdown and any other value sends a start. doEngine
     * sets it from the engine button's selection just before each engine command.
     */
    private int lockType = 0, trunkType = 0, engineType = 0;
    /**
     * Index into controlName for the command last sent. doControl sets it to 0 to 5, matching the
     * six entries, and the handler uses it to label the toasts for replies and failures.
     */
    private int controlType;
    private CarInfoBiz carInfoBiz;
    private SpBiz spBiz;
    private NetImp netImp;
    private NetHelp help;
    /**
     * Command gate, false at creation. doControl returns silently while it is false. It becomes
     * true in showCarInfo, on the tenth timer tick and on 95032, and false on the first tick after
     * a command is sent. So no command can be sent until the first status refresh, and only one
     * can be pending at a time.
     */
    private boolean enable = false;
    private TextView title;
    private Context context;
    private FrameLayout fl_title_right;

    /**
     * Each helper is created once, the first time the field is null, so calling this again keeps
     * the existing instances. help must exist before netImp is built, because NetImp receives it
     * in its constructor.
     */
    private void setNetImp() {
        if (spBiz == null) {
            spBiz = new SpBiz(getActivity());
        }
        if (help == null) {
            help = new NetHelp(getActivity());
        }
        if (netImp == null) {
            netImp = new NetImp(getActivity(), help);
        }
    }

    /**
     * The order of steps matters. Views are looked up before listeners are attached, and spBiz
     * exists before the receiver can deliver broadcasts that call resumeData. The receiver
     * registration and the service binding made here are both undone in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("ControlFragmentonCreateView");
        LogUtil.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_control, null);
        // Build.VERSION.SDK is the string form of the API level, so it is parsed to an int for the
        // version > 5 checks.
        version = Integer.valueOf(Build.VERSION.SDK);
        carInfoBiz = CarInfoBiz.getInstance();
        activity = getActivity();
        context = getContext();
        setupViews(view);
        addListeners();
        setNetImp();
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnovo.carassistant.ACTION_REFRESH_CAR_BASE_INFO");
        filter.addAction("com.jalnovo.carassistant.ACTION_REFRESH_CAR_OBD_INFO");
        filter.addAction("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST");
        filter.addAction("com.jalnovo.carassistant.ACTION_INIT_CAR_LIST");
        filter.addAction("com.jalnovo.carassistant.ACTION_OPER_RESULT");
        activity.registerReceiver(receiver, filter);
        // bind to the MQTT service
        serviceConnection = new MyServiceConnection();
        // This fragment is the IGetMessageCallBack of the connection, so messages from MQTTService
        // reach setMessage.
        serviceConnection.setIGetMessageCallBack(this);
        Intent service = new Intent(activity, MQTTService.class);
        activity.bindService(service, serviceConnection,
                Context.BIND_AUTO_CREATE);
        return view;
    }

    /**
     * Builds a one-shot animation of count pairs of frames, a light-on frame followed by a blank
     * frame, each shown for duration milliseconds. Any running flash is stopped first. Example:
     * unlockSucc calls it with (200, 2), which gives four frames lasting 800 ms in total.
     */
    private void showLight(int duration, int count) {
        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
        }
        // A new AnimationDrawable is built on every call because the frame count and timing change
        // between commands.
        animDrawable = new AnimationDrawable();
        animDrawable.setOneShot(true);
        for (int i = 0; i < count; i++) {
            animDrawable.addFrame(
                    getResources().getDrawable(R.drawable.ic_car_light_yello),
                    duration);
            animDrawable.addFrame(
                    getResources().getDrawable(R.drawable.ic_car_null), duration);
        }
        iv_car_light_yello.setImageDrawable(animDrawable);
        iv_car_light_yello.setVisibility(View.VISIBLE);
        animDrawable.start();
        // Posts 1032 after the whole animation plus 100 ms, so the last frame has finished before
        // stopShowLight hides the view. With (400, 6) that is 6 × 2 × 400 + 100 = 4900 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1032);
            }
        }, duration * count * 2 + 100);
    }

    /**
     * The server accepted the command: the handler's 9999 shows that it was sent.
     */
    private void sendSuccessMsg() {
        handler.sendEmptyMessage(9999);
    }

    /**
     * Stops any running flash, puts the static light drawable back and hides the view, so the next
     * showLight starts from a hidden image.
     */
    private void stopShowLight() {
        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
        }
        iv_car_light_yello.setImageResource(R.drawable.ic_car_light_yello);
        iv_car_light_yello.setVisibility(View.GONE);
    }

    /**
     * Created on the thread that builds the fragment, which is the main thread, so it runs
     * messages from the Timer thread and from NetImp where views and toasts can be touched. The
     * codes used are 1032 (flash finished), 9999 (command accepted), 10055 to 10058 (server
     * replies), 95031 (timer tick), 95032 (result arrived), 1004 (parse error) and 1410.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1032:// flashing of the lights has finished
                    stopShowLight();
                    break;
                case 9999: {
                    // the server accepted the command
                    String str = controlName[controlType] + "\u547d\u4ee4\u5df2\u53d1\u9001";
                    ToastUtil.showToast(activity, str);
                    break;
                }
                case 1416:
                    break;
                case 10001370:
                    break;
                // Server reply to a command, with a JSONObject in msg.obj. A "code" of "0" shows
                // the sent toast through 9999. Any other code builds a failure toast, and a null
                // object gives the fixed server-error toast. A JSONException on a missing key is
                // printed and that lookup is left unset.
                case 10055:
                    JSONObject engineObj = (JSONObject) msg.obj;
                    if (engineObj != null) {
                        String engineCodeStr = null;
                        try {
                            engineCodeStr = engineObj.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(engineCodeStr)
                                && engineCodeStr.equals("0")) {
                            sendSuccessMsg();
                        } else {
                            // The failure text is built first with the numeric code. It is
                            // replaced with the server's "msg" field when that key exists;
                            // otherwise the code version is what the toast shows.
                            String str = controlName[controlType] + "\u70b9\u5931\u8d25:"
                                    + engineCodeStr;
                            try {
                                str = controlName[controlType] + "\u5931\u8d25:"
                                        + engineObj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(context, str, true, 1);
                        }
                    } else {
                        MyToast.showToast(context,
                                controlName[controlType] + "\u5931\u8d25\uff1a\u670d\u52a1\u5668\u5f02\u5e38", true, 1);
                    }
                    break;
                // Same checks as 10055, with the same "code"/"msg" handling, for the second reply
                // code.
                case 10056:
                    JSONObject doorObj = (JSONObject) msg.obj;
                    if (doorObj != null) {
                        String doorCodeStr = null;
                        try {
                            doorCodeStr = doorObj.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(doorCodeStr)
                                && doorCodeStr.equals("0")) {
                            sendSuccessMsg();
                        } else {
                            String str = controlName[controlType] + "\u5931\u8d25:"
                                    + doorCodeStr;
                            try {
                                str = controlName[controlType] + "\u5931\u8d25:"
                                        + doorObj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(context, str, true, 1);
                        }
                    } else {
                        MyToast.showToast(context,
                                controlName[controlType] + "\u5931\u8d25\uff1a\u670d\u52a1\u5668\u5f02\u5e38", true, 1);
                    }
                    break;
                // Same checks as 10055, with the same "code"/"msg" handling, for the third reply
                // code.
                case 10057:
                    JSONObject trunkObj = (JSONObject) msg.obj;
                    if (trunkObj != null) {
                        String trunkStr = null;
                        try {
                            trunkStr = trunkObj.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(trunkStr)
                                && trunkStr.equals("0")) {
                            sendSuccessMsg();
                        } else {
                            String str = controlName[controlType] + "\u5931\u8d25:"
                                    + trunkStr;
                            try {
                                str = controlName[controlType] + "\u5931\u8d25:"
                                        + trunkObj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(context, str, true, 1);
                        }
                    } else {
                        MyToast.showToast(context,
                                controlName[controlType] + "\u5931\u8d25\uff1a\u670d\u52a1\u5668\u5f02\u5e38", true, 1);
                    }
                    break;
                // Same checks as 10055, with the same "code"/"msg" handling, for the fourth reply
                // code.
                case 10058:
                    JSONObject findObj = (JSONObject) msg.obj;
                    if (findObj != null) {
                        String findCodeStr = null;
                        try {
                            findCodeStr = findObj.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(findCodeStr)
                                && findCodeStr.equals("0")) {
                            sendSuccessMsg();
                        } else {
                            String str = controlName[controlType] + "\u5931\u8d25:"
                                    + findCodeStr;
                            try {
                                str = controlName[controlType] + "\u5931\u8d25:"
                                        + findObj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(context, str, true, 1);
                        }
                    } else {
                        MyToast.showToast(context,
                                controlName[controlType] + "\u5931\u8d25\uff1a\u670d\u52a1\u5668\u5f02\u5e38", true, 1);
                    }
                    break;
                case 95031:
                    // timer tick while waiting for the result of a command
                    count++;
                    if (count == 0) {
                        enable = false;
                    } else {
                        if (count == 10) {
                            stopTimer();
                            enable = true;
                            ToastUtil.showToast(activity, "\u63a7\u5236\u5931\u8d25\uff0c\u8fde\u63a5\u8d85\u65f6\uff01", false);
                        }
                    }
                    break;
                case 95032:
                    // Posted by doOperResult once a result broadcast arrives. It ends the timeout
                    // countdown and allows the next command.
                    stopTimer();
                    enable = true;
                    break;
                case 1004:
                    ToastUtil.showToast(activity,
                            getResources().getString(R.string.data_parse_error));
                    break;
                case 1410:
                    ArrayList<CarInfo> caList = (ArrayList<CarInfo>) msg.obj;
                    int size = 0;
                    if (caList != null) {
                        size = caList.size();
                    }
                    break;
            }
        }

    };

    /**
     * Registered in onCreateView for five actions. It reads the static fields that CarInfoBiz
     * holds and writes them into the views, so those fields must already be updated when a refresh
     * broadcast is sent.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action222:" + action);
            if (action.equals("com.jalnovo.carassistant.ACTION_REFRESH_CAR_BASE_INFO")) {
                // Only the part before the first comma is shown. For example, "A,B,C" displays
                // "A".
                if (CarInfoBiz.address.contains(",")) {
                    tv_addr.setText(CarInfoBiz.address.split(",")[0]);
                } else {
                    tv_addr.setText(CarInfoBiz.address);
                }
                // The numeric readings are strings passed through DecimalUtil.priceFormat2 for
                // display. clearCarInfo shows "--" in these views instead.
                tv_reoil.setText(DecimalUtil.priceFormat2(CarInfoBiz.reoil));
                tv_temp.setText(DecimalUtil.priceFormat2(CarInfoBiz.temp));
                tv_mileage.setText(DecimalUtil.priceFormat2(CarInfoBiz.mileage));
                tv_voltage.setText(DecimalUtil.priceFormat2(CarInfoBiz.voltage));
                // gpsFlag values "1", "2" and "0" each choose an icon and a label. Any other
                // non-empty value leaves the previous GPS display in place, and an empty flag
                // shows the generic label with the closed icon.
                if (!StringUtil.isNull(CarInfoBiz.gpsFlag)) {
                    if ("1".equals(CarInfoBiz.gpsFlag)) {
                        iv_gps.setBackgroundResource(R.mipmap.gps_open);
                        tv_gps.setText("GPS\u5df2\u5b9a\u4f4d");
                    } else if ("2".equals(CarInfoBiz.gpsFlag)) {
                        iv_gps.setBackgroundResource(R.mipmap.gps_close);
                        tv_gps.setText("GPS\u5df2\u4f11\u7720");
                    } else if ("0".equals(CarInfoBiz.gpsFlag)) {
                        iv_gps.setBackgroundResource(R.mipmap.gps_close);
                        tv_gps.setText("GPS\u672a\u5b9a\u4f4d");
                    }
                } else {
                    iv_gps.setBackgroundResource(R.mipmap.gps_close);
                    tv_gps.setText("GPS\u5176\u4ed6\u72b6\u6001");
                }
                // signal must be a numeric string, or parseInt throws. A level of 0 is raised to
                // 1, so after any base-info refresh the icon never shows level 0; only setupViews
                // and clearCarInfo set level 0.
                int level = Integer.parseInt(CarInfoBiz.signal);
                level = level == 0 ? 1 : level;
                iv_sign.setImageLevel(level);// signal strength
            } else if (action.equals("com.jalnovo.carassistant.ACTION_REFRESH_CAR_OBD_INFO")) {
                showCarInfo();
            } else if (action.equals("com.jalnovo.carassistant.ACTION_INIT_CAR_LIST")) {
                resumeData();
                if (mLeftMenu != null && mLeftMenu.isShowing()) {
                    if (!"\u6dfb\u52a0\u8f66\u8f86".equals(infos.get(infos.size() - 1).getCarNumber())) {
                        CarInfo carInfo = new CarInfo();
                        carInfo.setCarNumber("\u6dfb\u52a0\u8f66\u8f86");
                        infos.add(carInfo);
                    }
                    menuAdapter.changeData(infos);
                }
            } else if (action.equals("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST")) {
                resumeData();
            } else if (action.equals("com.jalnovo.carassistant.ACTION_OPER_RESULT")) {
                doOperResult(intent);
            }
        }
    }

    /**
     * Handles the result of a control command pushed by the service.
     */
    private void doOperResult(Intent intent) {
        String result = intent.getStringExtra("result");
        // Moves count away from -1 and 9. A tick already queued before stopTimer then brings it to
        // 6, which matches neither the 0 branch nor the 10 branch.
        count = 5;
        handler.sendEmptyMessage(95032);
        if ("12".equals(result)) {
            unlockSucc();
        } else if ("22".equals(result)) {
            lockSucc();
        } else if ("32".equals(result)) {
            trunkSucc();
        } else if ("42".equals(result)) {
            findSucc();
        } else if ("52".equals(result)) {
            startSucc();
        } else if ("62".equals(result)) {
            shutDownSucc();
        } else if ("13".equals(result)) {
            ToastUtil.showToast(activity, "\u5f00\u9501\u5931\u8d25", false);
        } else if ("23".equals(result)) {
            ToastUtil.showToast(activity, "\u5173\u9501\u5931\u8d25", false);
        } else if ("33".equals(result)) {
            ToastUtil.showToast(activity, "\u5c3e\u7bb1\u5f00\u542f\u5931\u8d25", false);
        } else if ("43".equals(result)) {
            ToastUtil.showToast(activity, "\u5bfb\u8f66\u5931\u8d25", false);
        } else if ("53".equals(result)) {
            ToastUtil.showToast(activity, "\u542f\u52a8\u5931\u8d25", false);
        } else if ("63".equals(result)) {
            ToastUtil.showToast(activity, "\u7184\u706b\u5931\u8d25", false);
        }
    }

    /**
     * Reloads the car list and switches between the add-car panel and the car panel. With no cars,
     * the status is reset through clearCarInfo. Otherwise the current car's plate and model image
     * are shown.
     */
    private void resumeData() {
        infos = carInfoBiz.findAll();
        if (infos == null || infos.size() == 0) {
            ll_show_car.setVisibility(View.GONE);
            ll_add.setVisibility(View.VISIBLE);
            clearCarInfo();
        } else {
            ll_add.setVisibility(View.GONE);
            ll_show_car.setVisibility(View.VISIBLE);
            // When no current car id is stored, the first car in the list becomes current and is
            // saved through spBiz, so later lookups of the current car have an id to use.
            String carid = carInfoBiz.getCurrentCarId();
            if (StringUtil.isNull(carid)) {
                carid = infos.get(0).getCarId();
                spBiz.setCurrentCarId(carid);
            }
            CarInfo carInfo = carInfoBiz.getCurrentCarInfo();
            tv_carnumber.setText(carInfo.getCarNumber());
            if (!StringUtil.isNull(carInfo.getModelImg())) {
                // The model image is loaded by ImageLoader with car_default_sign as the
                // placeholder; an empty image URL shows that drawable directly.
                ImageLoader.getInstance().displayImage(carInfo.getModelImg(),
                        iv_car_ico,
                        ImageOptionsUtils.getOptions(R.drawable.car_default_sign,
                                true, true));
            } else {
                iv_car_ico.setImageResource(R.drawable.car_default_sign);
            }
        }
    }

    /**
     * Resets the shared static status to defaults before a car is removed or switched, so stale
     * readings from the previous car are not redrawn. s10 is set to 1, the locked value in
     * showCarInfo, while both lock buttons are deselected.
     */
    private void clearCarInfo() {
        CarInfoBiz.address = "\u5f53\u524d\u5b9a\u4f4d\u5730\u5740...";
        CarInfoBiz.reoil = "0";
        CarInfoBiz.temp = "0";
        CarInfoBiz.mileage = "0";
        CarInfoBiz.voltage = "0";
        CarInfoBiz.gpsFlag = "0";
        CarInfoBiz.signal = "0";
        tv_addr.setText(CarInfoBiz.address);
        tv_reoil.setText("--");
        tv_temp.setText("--");
        tv_mileage.setText("--");
        tv_voltage.setText("--");
        iv_gps.setBackgroundResource(R.mipmap.gps_close);
        iv_sign.setImageLevel(0);
        CarInfoBiz.s10 = 1;
        ib_unlock.setSelected(false);
        ib_lock.setSelected(false);
        CarInfoBiz.s6 = 0;
        ib_engine.setSelected(false);
        CarInfoBiz.s11 = 0;
        ib_trunk.setSelected(false);
    }

    /**
     * Caches every view used by this fragment and must run before any other method touches the
     * views. ll_show_car starts visible until resumeData decides between the car panel and the
     * add-car panel.
     */
    private void setupViews(View view) {
        fl_title_right = (FrameLayout) view.findViewById(R.id.fl_title_right);
        ll_show_car = (LinearLayout) view
                .findViewById(R.id.ll_click_choosecarnumber_showdata);
        ll_bt = (LinearLayout) view.findViewById(R.id.ll_bt);
        ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
        tv_gps = (TextView) view.findViewById(R.id.tv_gps);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_carnumber = (TextView) view.findViewById(R.id.tv_carnumber);
        iv_car_ico = (ImageView) view.findViewById(R.id.iv_car_ico);
        iv_gps = (ImageView) view.findViewById(R.id.iv_gps);
        iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
        iv_sign.setImageLevel(0);// signal strength
        ll_show_car.setVisibility(View.VISIBLE);
        ib_engine = (ImageButton) view.findViewById(R.id.ib_engine);
        ib_trunk = (ImageButton) view.findViewById(R.id.ib_trunk);
        ib_find = (ImageButton) view.findViewById(R.id.ib_find);
        ib_unlock = (ImageButton) view.findViewById(R.id.ib_unlock);
        ib_lock = (ImageButton) view.findViewById(R.id.ib_lock);
        tv_addr = (TextView) view.findViewById(R.id.tv_addr);
        tv_reoil = (TextView) view.findViewById(R.id.tv_reoil);
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        tv_voltage = (TextView) view.findViewById(R.id.tv_voltage);
        tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
        tv_ble = (TextView) view.findViewById(R.id.tv_ble);
        iv_car_body = (ImageView) view.findViewById(R.id.iv_car_body);
        iv_car_door_l1_close = (ImageView) view
                .findViewById(R.id.iv_car_door_l1_close);
        iv_car_door_l1_open = (ImageView) view
                .findViewById(R.id.iv_car_door_l1_open);
        iv_car_door_l2_close = (ImageView) view
                .findViewById(R.id.iv_car_door_l2_close);
        iv_car_door_l2_open = (ImageView) view
                .findViewById(R.id.iv_car_door_l2_open);
        iv_car_door_r1_close = (ImageView) view
                .findViewById(R.id.iv_car_door_r1_close);
        iv_car_door_r1_open = (ImageView) view
                .findViewById(R.id.iv_car_door_r1_open);
        iv_car_door_r2_close = (ImageView) view
                .findViewById(R.id.iv_car_door_r2_close);
        iv_car_door_r2_open = (ImageView) view
                .findViewById(R.id.iv_car_door_r2_open);
        iv_car_engine = (ImageView) view.findViewById(R.id.iv_car_engine);
        iv_car_lock = (ImageView) view.findViewById(R.id.iv_car_lock);
        iv_car_unlock = (ImageView) view.findViewById(R.id.iv_car_unlock);
        iv_car_light = (ImageView) view.findViewById(R.id.iv_car_light);
        iv_car_light_yello = (ImageView) view
                .findViewById(R.id.iv_car_light_yello);
        iv_car_trunk_open = (ImageView) view
                .findViewById(R.id.iv_car_trunk_open);
        iv_car_trunk_close = (ImageView) view
                .findViewById(R.id.iv_car_trunk_close);
        iv_car_window = (ImageView) view.findViewById(R.id.iv_car_window);
    }

    /**
     * Sends a control command: 1 engine, 2 unlock, 3 lock, 4 trunk, 5 find car.
     *
     * @param type
     */
    private void doControl(int type) {
        String tokenaccess = spBiz.getTokenAccess();
        if (StringUtil.isNull(tokenaccess)) {
            ToastUtil.showToast(activity, "token\u4e0d\u5b58\u5728", false);
            return;
        }
        UserInfo userInfo = TApplication.getInstance().getCurrentUserInfo();
        if (userInfo == null) {
            ToastUtil.showToast(activity, "\u7528\u6237\u4e0d\u5b58\u5728", false);
            return;
        }
        String userid = userInfo.getId();
        if (StringUtil.isNull(userid)) {
            ToastUtil.showToast(activity, "\u7528\u6237ID\u4e0d\u5b58\u5728", false);
            return;
        }
        CarInfo mCurrentCar = carInfoBiz.getCurrentCarInfo();
        if (mCurrentCar == null) {
            ToastUtil.showToast(activity, "\u8f66\u8f86\u4e0d\u5b58\u5728", false);
            return;
        }
        String deviceId = mCurrentCar.getCarDeviceCode();
        if (StringUtil.isNull(deviceId)) {
            ToastUtil.showToast(activity, "\u8f66\u8f86ID\u4e0d\u5b58\u5728", false);
            return;
        }
        // This check comes after the validation steps, so missing credentials are still reported
        // while a command is pending, but the click itself is dropped without a toast.
        if (!enable) {
            return;// a command is still waiting for its result
        }
        if (type == 1) {
            String engineTypeStr = "";
            String endT = "";
            String controlTimeStr = "";
            // Shutdown sends "2", "0", "0" as the type, end flag and control time, and sets
            // controlType to 0.
            if (engineType == 0) {// shut down
                engineTypeStr = "2";
                endT = "0";
                controlTimeStr = "0";
                controlType = 0;
            } else {// start
                engineTypeStr = "1";
                endT = "1";
                // The saved wait time in minutes is divided by 5 and then reduced by 1. For
                // example, "10" sends "1", "5" sends "0" and "30" sends "5". The saved value must
                // be numeric, or parseInt throws.
                int time = Integer.parseInt(spBiz.getWaitTime()) / 5 - 1;
                controlTimeStr = String.valueOf(time);
                controlType = 1;
            }
            netImp.controlEngine(new String[]{deviceId, userid,
                            engineTypeStr, endT, controlTimeStr, tokenaccess},
                    handler);
        } else if (type == 2) {
            // Unlock and lock use the same door request and differ only in the third value, "1"
            // for unlock and "2" for lock.
            netImp.controlDoor(new String[]{deviceId, userid, "1",
                            tokenaccess}, handler);
            controlType = 2;
        } else if (type == 3) {
            netImp.controlDoor(new String[]{deviceId, userid, "2",
                            tokenaccess}, handler);
            controlType = 3;
        } else if (type == 4) {
            netImp.controlTrunk(new String[]{deviceId, userid,
                    tokenaccess}, handler);
            controlType = 4;
        } else if (type == 5) {
            netImp.findCar(new String[]{deviceId, userid, tokenaccess},
                    handler);
            controlType = 5;
        }
        // The countdown restarts for every command that reaches NetImp; commands that fail
        // validation never start it.
        startTimer();
    }

    /**
     * The command buttons and the address text share this fragment's onClick. The add-car panel
     * opens AddCarActivity, and tapping the car panel toggles the car-selection popup.
     */
    private void addListeners() {

        ib_engine.setOnClickListener(this);
        ib_trunk.setOnClickListener(this);
        ib_find.setOnClickListener(this);
        ib_lock.setOnClickListener(this);
        ib_unlock.setOnClickListener(this);
        tv_addr.setOnClickListener(this);
        ll_bt.setOnClickListener(this);
        ll_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, AddCarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (version > 5) {
                    getActivity().overridePendingTransition(
                            R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        ll_show_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLeftMenu(v);
            }
        });
    }

    /**
     * With no current car, the user is offered the add-car screen instead. If the car has a
     * service hint, every view except tv_addr and tv_ble shows the expiry dialog, and the command
     * runs only through confirmClick from that dialog.
     */
    @Override
    public void onClick(View v) {
        CarInfo carInfo = CarInfoBiz.getInstance().getCurrentCarInfo();
        if (carInfo == null) {
            doHint();
            return;
        }
        if (v.getId() != R.id.tv_addr && v.getId() != R.id.tv_ble) {
            String serviceHint = carInfo.getServiceHint();
            if (!StringUtil.isNull(serviceHint)) {
                showServiceHint(serviceHint, v.getId(), carInfo.getServiceIsExpire());
                return;
            }
        }
        switch (v.getId()) {
            case R.id.ib_engine:
                // A selected engine button means the engine is running, so a click shuts it down
                // at once. An unselected button first asks for the wait time in doStart.
                if (ib_engine.isSelected()) {
                    doEngine();
                } else {
                    doStart();
                }
                break;
            case R.id.ib_trunk:
                doTrunk();
                break;
            case R.id.ib_find:
                doFind();
                break;
            case R.id.ib_unlock:
                doUnlock();
                break;
            case R.id.ib_lock:
                doLock();
                break;
            case R.id.tv_addr:
                showAddr();
                break;
            case R.id.ll_bt:
                Intent intent = new Intent();
                intent.setClass(activity, BleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (version > 5) {
                    getActivity().overridePendingTransition(
                            R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Repeats the command branches of onClick without the service-hint check, so a command
     * confirmed from the expiry dialog does not open the dialog again.
     */
    private void confirmClick(int id) {
        switch (id) {
            case R.id.ib_engine:
                if (ib_engine.isSelected()) {
                    doEngine();
                } else {
                    doStart();
                }
                break;
            case R.id.ib_trunk:
                doTrunk();
                break;
            case R.id.ib_find:
                doFind();
                break;
            case R.id.ib_unlock:
                doUnlock();
                break;
            case R.id.ib_lock:
                doLock();
                break;
            default:
                break;
        }
    }

    // open the trunk
    private void doTrunk() {
        // trunkSucc and showCarInfo (s11 == 1) select the button. While it is selected, no command
        // is sent and only the sound and toast are replayed.
        if (ib_trunk.isSelected()) {// trunk is already open
            SoundUtil.play(SoundUtil.KEY_TRUNK_SUCCESS);
            ToastUtil.showToast(activity, "\u5c3e\u7bb1\u5df2\u5f00\u542f");
        } else {
            doControl(4);
        }
    }

    /**
     * Called from doOperResult for code "32". It marks the trunk open on the button but does not
     * set CarInfoBiz.s11, so the next OBD refresh decides the final state.
     */
    private void trunkSucc() {
        ib_trunk.setSelected(true);
        SoundUtil.play(SoundUtil.KEY_TRUNK_SUCCESS);
        ToastUtil.showToast(activity, "\u5c3e\u7bb1\u5f00\u542f\u6210\u529f");
    }

    /**
     * Built on the first doStart and reused afterwards. Its title shows the wait time as it was at
     * creation, until the seek bar is dragged.
     */
    CustomDialog dialogWX;
    IndicatorSeekBar seekBar;

    // asks for the waiting time before starting the engine
    @SuppressLint("ResourceType")
    private void doStart() {
        if (dialogWX == null) {
            String str = spBiz.getWaitTime();
            View layout = getLayoutInflater().inflate(R.layout.layout_car_time,
                    null);
            dialogWX = new CustomDialog.Builder(getActivity())
                    .setTitle("\u8bbe\u7f6e\u7b49\u5f85\u65f6\u957f--" + str + "\u5206\u949f").setContentView(layout)
                    .setPovitivity(true)
                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doEngine();
                        }
                    }).create();
            dialogWX.show();
            seekBar = (IndicatorSeekBar) layout.findViewById(R.id.sb_time);
            title = (TextView) dialogWX.findViewById(R.id.tv_dialog_title);
            // The saved wait time is a string of minutes and must be numeric for Float.parseFloat.
            seekBar.setProgress(Float.parseFloat(str));
            seekBar.tickMarksColor(getResources().getColorStateList(
                    R.drawable.tick_mark_color_selector));
            seekBar.tickTextsColorStateList(getResources().getColorStateList(
                    R.drawable.tick_mark_text_color_selector));
            seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

                @Override
                public void onSeeking(SeekParams seekParams) {
                    title.setText("\u8bbe\u7f6e\u7b49\u5f85\u65f6\u957f--" + seekParams.tickText + "\u5206\u949f");
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    // Only multiples of 5 are saved, matching the division by 5 in doControl. For
                    // example, releasing at 15 saves "15", while releasing at 17 keeps the
                    // previous value.
                    if (seekBar.getProgress() % 5 == 0) {
                        spBiz.setWaitTime(String.valueOf(seekBar.getProgress()));
                    }
                }
            });
        } else {
            dialogWX.show();
        }
    }

    private void doUnlock() {
        lockType = 0;
        doControl(2);
    }

    /**
     * Called for result code "12". Setting s10 to 0 keeps the next showCarInfo on the unlocked
     * state. The lights flash twice at 200 ms, which is hidden after 900 ms.
     */
    private void unlockSucc() {
        ib_unlock.setSelected(true);
        ib_lock.setSelected(false);
        CarInfoBiz.s10 = 0;
        showLight(200, 2);
        SoundUtil.play(SoundUtil.KEY_UNLOCK);
        SoundUtil.play(SoundUtil.KEY_UNLOCK_SUCCESS);
        ToastUtil.showToast(activity, "\u5f00\u9501\u6210\u529f");
    }

    private void doLock() {
        lockType = 1;
        doControl(3);
    }

    /**
     * Called for result code "22". Sets s10 to 1 and gives a single 400 ms flash, which is hidden
     * after 900 ms.
     */
    private void lockSucc() {
        ib_lock.setSelected(true);
        ib_unlock.setSelected(false);
        CarInfoBiz.s10 = 1;
        showLight(400, 1);
        SoundUtil.play(SoundUtil.KEY_LOCK);
        SoundUtil.play(SoundUtil.KEY_LOCK_SUCCESS);
        ToastUtil.showToast(activity, "\u5173\u9501\u6210\u529f");
    }

    private void doFind() {
        doControl(5);
    }

    /**
     * Called for result code "42". Six flashes at 400 ms last 4.8 s, and the image is hidden at
     * 4.9 s.
     */
    private void findSucc() {
        showLight(400, 6);
        SoundUtil.play(SoundUtil.KEY_FIND);
        ToastUtil.showToast(activity, "\u5bfb\u8f66\u6210\u529f");
    }

    /**
     * engineType follows the button: selected (running) gives 0, a shutdown, and unselected gives
     * 1, a start.
     */
    private void doEngine() {
        if (ib_engine.isSelected()) {
            engineType = 0;
        } else {
            engineType = 1;
        }
        doControl(1);
    }

    /**
     * Called for result code "52". Sets s6 to 1 so status refreshes keep the engine shown as
     * running, and flashes five times, which lasts 4 s.
     */
    private void startSucc() {
        ib_engine.setSelected(true);
        CarInfoBiz.s6 = 1;
        showLight(400, 5);
        SoundUtil.play(SoundUtil.KEY_START);
        SoundUtil.play(SoundUtil.KEY_START_SUCCESS);
        ToastUtil.showToast(activity, "\u542f\u52a8\u6210\u529f");
    }

    /**
     * Called for result code "62". Unlike the other success handlers, it plays no light flash.
     */
    private void shutDownSucc() {
        ib_engine.setSelected(false);
        CarInfoBiz.s6 = 0;
        SoundUtil.play(SoundUtil.KEY_SHUT_DOWN_SUCCESS);
        ToastUtil.showToast(activity, "\u7184\u706b\u6210\u529f");
    }

    private PopupAdapter menuAdapter;
    private MQTTService mqttService;
    private MyServiceConnection serviceConnection;
    private AnimationDrawable animDrawable;
    private ImageView iv_car_ico, iv_car_body, iv_car_door_l1_close,
            iv_car_door_l1_open, iv_car_door_l2_close, iv_car_door_l2_open,
            iv_car_door_r1_close, iv_car_door_r1_open, iv_car_door_r2_close,
            iv_car_door_r2_open, iv_car_engine, iv_car_lock, iv_car_unlock,
            iv_car_window, iv_car_light, iv_car_light_yello, iv_car_trunk_open,
            iv_car_trunk_close;
    /**
     * The car list loaded by resumeData. showLeftMenu and the receiver append one placeholder
     * CarInfo as its last entry, which the popup treats as the add-car row.
     */
    ArrayList<CarInfo> infos;
    /**
     * Non-null only while the popup is showing, because hideLeftMenu sets it to null after
     * dismissing.
     */
    private PopupWindow mLeftMenu;
    private ListView listViews;
    private Calendar adapterCalendar;
    /**
     * Six labels indexed by controlType: 0 shutdown, 1 start, 2 unlock, 3 lock, 4 trunk, 5 find,
     * following the assignments in doControl.
     */
    private String[] controlName = {"\u7184\u706b", "\u542f\u52a8", "\u5f00\u9501", "\u5173\u9501",
            "\u5c3e\u7bb1\u5f00\u542f", "\u5bfb\u8f66"};

    // shows the car selection popup
    private boolean showLeftMenu(View v) {
        if (hideLeftMenu()) {
            return false;
        }
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.menu_list, null);
        // Any touch on the popup's root layout closes it; returning false lets the touch continue
        // to the list.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideLeftMenu();
                return false;
            }
        });
        listViews = (ListView) linearLayout.findViewById(R.id.item_list);
        // the last entry is always the "add car" item
        if ("\u6dfb\u52a0\u8f66\u8f86".equals(infos.get(infos.size() - 1).getCarNumber())) {

        } else {
            CarInfo carInfo = new CarInfo();
            carInfo.setCarNumber("\u6dfb\u52a0\u8f66\u8f86");
            infos.add(carInfo);
        }
        menuAdapter = new PopupAdapter(activity, infos, R.layout.menu_item,
                R.id.item_image, R.id.item_text);
        listViews.setAdapter(menuAdapter);
        listViews
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The last row is the placeholder, so it opens AddCarActivity instead of
                        // switching cars.
                        if (position == infos.size() - 1) {
                            Intent intent = new Intent();
                            intent.setClass(activity, AddCarActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            if (version > 5) {
                                getActivity()
                                        .overridePendingTransition(
                                                R.anim.slide_right_in,
                                                R.anim.slide_left_out);
                            }
                            hideLeftMenu();
                            return;
                        }
                        LinearLayout ll_item_image = (LinearLayout) view
                                .findViewById(R.id.ll_item_image);
                        if (position == infos.size()) {
                            hideLeftMenu();
                        } else {
                            // Toggles the selected state of the tapped row's image container.
                            if (!ll_item_image.isSelected()) {
                                ll_item_image.setSelected(true);
                            } else {
                                ll_item_image.setSelected(false);
                            }
                            CarInfo containCarInfo = infos.get(position);
                            try {
                                // Reads the old current car's device type before the new id is
                                // stored. A different type sets MainFragmentActivity.lockDelay.
                                // Any exception here is logged with the position, and the rest of
                                // the switch still runs.
                                String type = carInfoBiz.getCurrentCarInfo()
                                        .getDeviceType();
                                String newType = containCarInfo.getDeviceType();
                                if (!type.equals(newType)) {// device type changed
                                    MainFragmentActivity.lockDelay = true;
                                }
                                spBiz.setCurrentCarId(containCarInfo
                                        .getCarId());
                                Intent intent = new Intent(Constants.ACTION_MENU_CHANGE);
                                activity.sendBroadcast(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.e(TAG, e1 + "-position:" + position);
                            }
                            tv_carnumber.setText(containCarInfo.getCarNumber());
                            if (!StringUtil.isNull(containCarInfo.getModelImg())) {
                                ImageLoader.getInstance().displayImage(
                                        containCarInfo.getModelImg(),
                                        iv_car_ico,
                                        ImageOptionsUtils.getOptions(
                                                R.drawable.car_default_sign,
                                                true, true));
                            } else {
                                iv_car_ico
                                        .setImageResource(R.drawable.car_default_sign);
                            }
                            // After the switch, the previous car's status is cleared. The
                            // heartbeat counters are set to refreshTime - 1 with isFirst true, a
                            // refresh broadcast is sent, and the popup closes 500 ms later so the
                            // new selection stays visible briefly.
                            clearCarInfo();
                            TimerHeartBeat.isFirst = true;
                            TimerHeartBeat.refreshCarBaseInfoCount = TimerHeartBeat.baseInfoRefreshTime - 1;
                            TimerHeartBeat.refreshCarObdInfoCount = TimerHeartBeat.obdInfoRefreshTime - 1;
                            menuAdapter.notifyDataSetChanged();
                            activity.sendBroadcast(new Intent(
                                    "com.jalnovo.carassistant.ACTION_REFRESH_CAR"));
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    hideLeftMenu();
                                }
                            }, 500);
                        }
                    }
                });
        // Back and Menu key presses close the popup and are consumed; other keys pass through.
        listViews.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return hideLeftMenu();
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        return hideLeftMenu();
                    }
                }
                return false;
            }
        });
        Dp2Px(activity, 50);
        Rect outRect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        int xOffset = outRect.top;
        xOffset = Dp2Px(activity, 5);
        int popL = 0;
        // The popup width depends on the plate length without its first character. For example, an
        // 8-character plate gives 7 and 147 dp, while a 7-character plate gives 6 and 137 dp.
        int carNumberlength = carInfoBiz.getCurrentCarInfo()
                .getCarNumber().substring(1).length();
        if (carNumberlength == 7) {
            popL = Dp2Px(activity, 147);
        } else {
            popL = Dp2Px(activity, 137);
        }
        mLeftMenu = new PopupWindow(linearLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mLeftMenu.setWidth(popL);
        mLeftMenu.setFocusable(true);
        mLeftMenu.setOutsideTouchable(true);
        // Drops the popup below the car panel, shifted 15 px left and 15 px up.
        mLeftMenu.showAsDropDown(v, -15, -15);
        // dim the window behind the popup
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        // restore the window when the popup is closed
        mLeftMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
        return true;
    }

    /**
     * Converts dp to pixels with rounding. For example, 5 dp at density 2.0 gives (int) 10.5 = 10,
     * and 147 dp at density 1.5 gives (int) 221.0 = 221.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns true only when an open popup was dismissed, which lets showLeftMenu and the key
     * listener use it as a toggle and as a consumed flag.
     */
    private boolean hideLeftMenu() {
        if (mLeftMenu != null && mLeftMenu.isShowing()) {

            mLeftMenu.dismiss();
            mLeftMenu = null;
            return true;
        }
        return false;
    }

    /**
     * On the first tab, the heartbeat counters are set to refreshTime - 1, the same value used
     * after a car switch. The car list is then reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("ControlFragmentonResume111");
        if (MainFragmentActivity.index == 0) {
            isShow = true;
            // Only counters strictly between 5 and refreshTime - 1 are moved. For example, with a
            // refresh time of 30, a count of 12 becomes 29, while a count of 3 is left as it is.
            if (TimerHeartBeat.refreshCarBaseInfoCount < TimerHeartBeat.baseInfoRefreshTime - 1
                    && TimerHeartBeat.refreshCarBaseInfoCount > 5) {
                TimerHeartBeat.refreshCarBaseInfoCount = TimerHeartBeat.baseInfoRefreshTime - 1;
            }
            if (TimerHeartBeat.refreshCarObdInfoCount < TimerHeartBeat.obdInfoRefreshTime - 1
                    && TimerHeartBeat.refreshCarObdInfoCount > 5) {
                TimerHeartBeat.refreshCarObdInfoCount = TimerHeartBeat.obdInfoRefreshTime - 1;
            }
        }
        resumeData();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShow = false;
        LogUtil.d("ControlFragmentonPause111");
    }

    /**
     * Undoes both the receiver registration and the service binding made in onCreateView.
     */
    @Override
    public void onDestroy() {
        LogUtil.d("ControlFragmentonDestroy");
        super.onDestroy();
        activity.unregisterReceiver(receiver);
        activity.unbindService(serviceConnection);
    }

    /**
     * Opens LocationActivity, the target of the address text's click.
     */
    private void showAddr() {
        startActivity(new Intent(getActivity(), LocationActivity.class));
        if (version > 5) {
            getActivity().overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
    }

    // updates buttons and the car picture from the latest status
    private void showCarInfo() {
        if (CarInfoBiz.s10 == 1) {
            // locked
            ib_lock.setSelected(true);
            ib_unlock.setSelected(false);
            iv_car_lock.setVisibility(View.VISIBLE);
            iv_car_unlock.setVisibility(View.GONE);
        } else {
            // unlocked
            ib_unlock.setSelected(true);
            ib_lock.setSelected(false);
            iv_car_unlock.setVisibility(View.VISIBLE);
            iv_car_lock.setVisibility(View.GONE);
        }
        if (CarInfoBiz.s6 == 1) {
            // engine running
            ib_engine.setSelected(true);
            iv_car_engine.setVisibility(View.VISIBLE);
        } else {
            // engine off
            ib_engine.setSelected(false);
            iv_car_engine.setVisibility(View.GONE);
        }
        if (CarInfoBiz.s11 == 1) {// trunk open
            ib_trunk.setSelected(true);
            iv_car_trunk_open.setVisibility(View.VISIBLE);
            iv_car_trunk_close.setVisibility(View.GONE);
        } else {// trunk closed
            ib_trunk.setSelected(false);
            iv_car_trunk_close.setVisibility(View.VISIBLE);
            iv_car_trunk_open.setVisibility(View.GONE);
        }
        if (CarInfoBiz.s9 == 1) {// lights on
            iv_car_light.setVisibility(View.VISIBLE);
        } else {// lights off
            iv_car_light.setVisibility(View.GONE);
        }
        // s32 equal to 1 hides the window image; any other value shows it.
        if (CarInfoBiz.s32 == 1) {
            iv_car_window.setVisibility(View.GONE);
        } else {
            iv_car_window.setVisibility(View.VISIBLE);
        }
        // doors: left front, right front, left rear, right rear
        if (CarInfoBiz.s1 == 1) {
            if (CarInfoBiz.s20 == 1) {
                iv_car_door_l1_open
                        .setImageResource(R.drawable.ic_car_door_l1_open_down);
            } else {
                iv_car_door_l1_open
                        .setImageResource(R.drawable.ic_car_door_l1_open);
            }
            iv_car_door_l1_open.setVisibility(View.VISIBLE);
            iv_car_door_l1_close.setVisibility(View.GONE);
        } else {
            if (CarInfoBiz.s20 == 1) {
                iv_car_door_l1_close
                        .setImageResource(R.drawable.ic_car_door_l1_close_down);
            } else {
                iv_car_door_l1_close
                        .setImageResource(R.drawable.ic_car_door_l1_close);
            }
            iv_car_door_l1_close.setVisibility(View.VISIBLE);
            iv_car_door_l1_open.setVisibility(View.GONE);
        }
        if (CarInfoBiz.s2 == 1) {
            if (CarInfoBiz.s21 == 1) {
                iv_car_door_r1_open
                        .setImageResource(R.drawable.ic_car_door_r1_open_down);
            } else {
                iv_car_door_r1_open
                        .setImageResource(R.drawable.ic_car_door_r1_open);
            }
            iv_car_door_r1_open.setVisibility(View.VISIBLE);
            iv_car_door_r1_close.setVisibility(View.GONE);
        } else {
            if (CarInfoBiz.s21 == 1) {
                iv_car_door_r1_close
                        .setImageResource(R.drawable.ic_car_door_r1_close_down);
            } else {
                iv_car_door_r1_close
                        .setImageResource(R.drawable.ic_car_door_r1_close);
            }
            iv_car_door_r1_close.setVisibility(View.VISIBLE);
            iv_car_door_r1_open.setVisibility(View.GONE);
        }
        if (CarInfoBiz.s3 == 1) {
            if (CarInfoBiz.s22 == 1) {
                iv_car_door_l2_open
                        .setImageResource(R.drawable.ic_car_door_l2_open_down);
            } else {
                iv_car_door_l2_open
                        .setImageResource(R.drawable.ic_car_door_l2_open);
            }
            iv_car_door_l2_open.setVisibility(View.VISIBLE);
            iv_car_door_l2_close.setVisibility(View.GONE);
        } else {
            if (CarInfoBiz.s22 == 1) {
                iv_car_door_l2_close
                        .setImageResource(R.drawable.ic_car_door_l2_close_down);
            } else {
                iv_car_door_l2_close
                        .setImageResource(R.drawable.ic_car_door_l2_close);
            }
            iv_car_door_l2_close.setVisibility(View.VISIBLE);
            iv_car_door_l2_open.setVisibility(View.GONE);
        }
        if (CarInfoBiz.s4 == 1) {
            if (CarInfoBiz.s23 == 1) {
                iv_car_door_r2_open
                        .setImageResource(R.drawable.ic_car_door_r2_open_down);
            } else {
                iv_car_door_r2_open
                        .setImageResource(R.drawable.ic_car_door_r2_open);
            }
            iv_car_door_r2_open.setVisibility(View.VISIBLE);
            iv_car_door_r2_close.setVisibility(View.GONE);
        } else {
            if (CarInfoBiz.s23 == 1) {
                iv_car_door_r2_close
                        .setImageResource(R.drawable.ic_car_door_r2_close_down);
            } else {
                iv_car_door_r2_close
                        .setImageResource(R.drawable.ic_car_door_r2_close);
            }
            iv_car_door_r2_close.setVisibility(View.VISIBLE);
            iv_car_door_r2_open.setVisibility(View.GONE);
        }
        // Each status redraw re-enables commands, including one arriving while a command is still
        // pending.
        enable = true;
    }

    /**
     * Shown when there is no current car. Confirming closes the dialog and opens AddCarActivity
     * 500 ms later.
     */
    private void doHint() {
        new CustomDialog.Builder(getActivity()).setTitle("\u63d0\u793a")
                .setPovitivity(true).setMessage("\u60a8\u8fd8\u672a\u6dfb\u52a0\u7ed1\u5b9a\u8f66\u8f86\u8bbe\u5907\uff0c\u8bf7\u5148\u524d\u5f80\u6dfb\u52a0\u7ed1\u5b9a").setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("\u524d\u5f80", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(activity, AddCarActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, 500);
            }
        }).create().show();
    }

    /**
     * id is the clicked view, passed on to confirmClick. isExpire decides whether the negative
     * button still runs the command.
     */
    private void showServiceHint(String hint, final int id, final String isExpire) {
        new CustomDialog.Builder(getActivity()).setTitle("\u670d\u52a1\u5230\u671f\u63d0\u9192")
                .setPovitivity(true).setMessage(hint).setNegativeButton("\u653e\u5f03", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // still within the grace period, run the command anyway
                if ("1".equals(isExpire)) {
                    confirmClick(id);
                }
                dialog.dismiss();
            }
        }).setPositiveButton("\u7eed\u8d39", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The service list opens 500 ms after the dialog is dismissed.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(activity, ServiceListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        if (version > 5) {
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.slide_right_in,
                                            R.anim.slide_left_out);
                        }
                    }
                }, 500);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * A cancelled java.util.Timer or TimerTask cannot be scheduled again, so stopTimer discards
     * both and new ones are created here each time.
     */
    private void startTimer() {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new MyTask();
        }
        count = -1;// the first tick brings it to 0
        // The first tick comes 100 ms after the call and the following ones every 1000 ms, which
        // is what places the timeout at the tick where count reaches 10.
        timer.schedule(task, 100, 1000);// tick once per second
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts 95031 and leaves all state changes to the
     * handler on the main thread.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(95031);
        }
    }

    /**
     * Callback from the MQTT service connection; every message is ignored here.
     */
    @Override
    public void setMessage(String message) {

    }

}
