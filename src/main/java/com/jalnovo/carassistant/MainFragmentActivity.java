/*
 * Runs the app's main screen: a four-page ViewPager (control, car, service, me) driven by a row of
 * four footer buttons, plus a receiver for in-app broadcasts. onCreate resets the heartbeat
 * counters, requests the car list through NetImp using a chained Handler, builds the pages and
 * buttons, registers the receiver and schedules a version check five seconds later. Taps, swipes,
 * the back key and broadcasts all share currentFragmentIndex, and each path ends in
 * updateButtonTextColor, which recolors the buttons and moves the pager. The static isLock flag
 * hides the control button and makes the car page the home page.
 */
package com.jalnovo.carassistant;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.activity.WelcomeActivity;
import com.jalnovo.carassistant.adapter.MainFragmentPagerAdapter;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.biz.VersionBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.BitmapUtil;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomDialog;
import com.jalnovo.carassistant.wxapi.WechatShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private ArrayList<Fragment> list;
	private Button[] buttons;
	private MainFragmentPagerAdapter adapter;
	private MyReceiver receiver;
	private SpBiz spBiz;
	/**
	 * Public and static, so the pager stays reachable from outside this instance once setupViews
	 * has assigned it.
	 */
	public static ViewPager viewPager;
	/**
	 * Reset to 0 in onCreate and then set to the selected page on every swipe or tap.
	 */
	public static int index;
	private int currentFragmentIndex;
	private UserBiz userBiz;
	public final static String TAG = "MainFragmentActivity";
	private TApplication app;
    private CustomDialog dialogWX;
    /**
     * One-shot flag read by doRefresh: when it is set, the page switch waits 500 ms and the flag
     * is cleared, so only one refresh is delayed.
     */
    public static boolean lockDelay = false;
    private String appName;
    private NetImp netImp;
    private NetHelp help;

    /**
     * This class only reads the flag. When true, button 0 is hidden and page 1 replaces page 0 as
     * the home page in setupViews, onResume, onKeyDown and doRefresh.
     */
    public static boolean isLock;
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            final int what = msg.what;
            if (what == 1002) {
                Bundle bundle = msg.getData();
                String res = bundle.getString("message");
                MyToast.showToast(getApplicationContext(), res, true, 0);
            } else if (what == 1003) {
                MyToast.showToast(getApplicationContext(),
                        getResources().getString(R.string.connected_error), true,
                        0);
            } else if (what == 1004) {
                MyToast.showToast(getApplicationContext(),
                        getResources().getString(R.string.data_parse_error), true,
                        0);
            }else if (msg.what == 10001230) {
				spBiz.putBooleanInfo("saveregistid", true);
			} else if (msg.what == 10001240) {
				spBiz.putBooleanInfo("saveregistid", false);
			}else if(what == 10001280){//刷新车辆时被挤下线的判断
				// msg.obj must be a non-null Integer here, because the cast and the unboxing throw
				// otherwise.
				int value = (Integer) msg.obj;
				if(value == 2){
					ToastUtil.showToast(MainFragmentActivity.this, "您的账号已在其他手机登录,请重新登录");
					// Value 2 clears the share switch, the registration flag and the stored
					// current car id before opening the login screen, so the next session starts
					// without the old car.
					spBiz.putStringInfo("shareswitch", "");
					spBiz.putBooleanInfo("saveregistid", false);
					spBiz.putIntInfo("pref_this_curren_carid_int", 0);

					Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (value == 1) {
                    // Value 1 only makes sure userBiz and spBiz exist.
                    setNet();
				}
			}
        };
    };
    /**
     * Replaces the handler assigned at the field declaration with one that first passes each
     * message to it and then handles what == 1001015. It must run before loadCarList so that the
     * car list reply reaches this instance.
     */
    private void createHandler(){
        // The previous handler is captured so the new one can pass each message on to it first;
        // both are created on the thread running onCreate.
        final Handler first = handler;
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                first.handleMessage(msg);
                if(msg.what == 1001015){
                    JSONObject object = (JSONObject) msg.obj;
                    if(object != null){

                        String code = null;
                        try {
                            // A missing "code" leaves code null, which goes to the failure branch
                            // below and builds "获取列表失败:null" unless a "msg" entry replaces it.
                            code = object.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!StringUtil.isNull(code) && code.equals("0")){
                            //更新车辆列表
                            try {
                                // org.json's getJSONArray throws when "data" is absent or not an
                                // array, so that case reaches the catch block and not the
                                // empty-list branch below.
                                JSONArray array = object.getJSONArray("data");
                                if(array == null || array.length() == 0){
                                    //车辆列表为空
                                    CarInfoBiz.getInstance().clearInfos();
                                    spBiz.setCurrentCarId("");
                                }else{
                                    // Items are collected locally and handed to CarInfoBiz only
                                    // after the loop. A getString that throws on any missing key
                                    // therefore stores none of the cars.
                                    ArrayList<CarInfo> lists = new ArrayList<>();
                                    for(int i = 0; i < array.length(); i++){
                                        JSONObject obj = array.getJSONObject(i);
                                        CarInfo info = new CarInfo();
                                        // getString returns a JSON null as the text "null", which
                                        // replace turns into an empty string; the same pattern is
                                        // applied to every field below.
                                        info.setCarColor(obj.getString("color").replace("null", ""));
                                        info.setCarId(obj.getString("carId").replace("null", ""));
                                        info.setId(obj.getString("id").replace("null", ""));
                                        info.setCarNumber(obj.getString("carnumber").replace("null", ""));
                                        info.setCarTypeName(obj.getString("carTypeName").replace("null", ""));
                                        info.setDeviceTypeName(obj.getString("deviceTypeName").replace("null", ""));
                                        info.setCarDeviceCode(obj.getString("terminal").replace("null", ""));
                                        info.setCarTime(obj.getString("createTime").replace("null", ""));
                                        info.setCarBrandName(obj.getString("carBrandName").replace("null", ""));
                                        info.setCarModelName(obj.getString("carModelName").replace("null", ""));
                                        info.setModelImg(obj.getString("modelImg").replace("null", ""));
                                        info.setCarYearName(obj.getString("carYearName").replace("null", ""));
                                        info.setVin(obj.getString("vin").replace("null", ""));
                                        info.setEngine(obj.getString("engineNumber").replace("null", ""));
                                        info.setCarBrandId(obj.getString("carBrandId").replace("null", ""));
                                        info.setCarModelId(obj.getString("carModelId").replace("null", ""));
                                        info.setCarYearId(obj.getString("carYearId").replace("null", ""));
                                        info.setDeviceType(obj.getString("deviceType").replace("null", ""));
                                        info.setCamerasTotals(obj.getString("camerasTotals").replace("null", ""));
                                        info.setStartServiceTime(obj.getString("startServiceTime").replace("null", ""));
                                        info.setEndServiceEnd(obj.getString("endServiceEnd").replace("null", ""));
                                        info.setServiceSurplusDays(obj.getString("serviceSurplusDays").replace("null", ""));
                                        info.setServiceIsExpire(obj.getString("serviceIsExpire").replace("null", ""));
                                        info.setServiceMinRemindDays(obj.getString("serviceMinRemindDays").replace("null", ""));
                                        lists.add(info);

                                    }
                                    CarInfoBiz.getInstance().addInfo(lists);
                                    // If no car is current after the merge, the first car of the
                                    // reply becomes current. For example, a fresh login with three
                                    // cars selects index 0.
                                    if(CarInfoBiz.getInstance().getCurrentCarInfo() == null){
                                        spBiz.setCurrentCarId(lists.get(0).getCarId());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            String msgInfo = "获取列表失败:" + code;
                            try {
                                msgInfo = "获取列表失败:" + object.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            MyToast.showToast(MainFragmentActivity.this, msgInfo, true, 0);
                        }
                    }else{
                        MyToast.showToast(MainFragmentActivity.this, "获取列表失败：服务器异常", true, 0);
                    }
                    // Sent after every 1001015 reply, whether it succeeded, failed or carried no
                    // object, so listeners can rebuild their car views either way.
                    sendBroadcast(new Intent("com.jalnovo.carassistant.ACTION_INIT_CAR_LIST"));
                }
            }
        };
    }

    /**
     * Creates each helper only if it is missing; netImp depends on help, so the order matters.
     * Must run before loadCarList, which dereferences netImp.
     */
    private void setNetImp() {
        if (spBiz == null) {
            spBiz = new SpBiz(this);
        }
        if (help == null) {
            help = new NetHelp(this);
        }
        if (netImp == null) {
            netImp = new NetImp(this, help);
        }
    }

    /**
     * Sends the current user id and access token as a two-element array and passes the current
     * handler, which createHandler must already have replaced.
     */
    private void loadCarList(){
        String uid = TApplication.getInstance().getCurrentUserInfo().getId();
        String token = new SpBiz(this).getTokenAccess();
        netImp.getCarlistInfo(new String[]{uid, token}, handler);
    }
    /**
     * Only makes sure the user and preference helpers exist.
     */
    private void saveLoginLog() {
        setNet();
    }

    /**
     * Lazily fetches the UserBiz singleton and a SpBiz. It is also reached from the 10001280
     * handler case with value 1.
     */
    public void setNet() {
        if (userBiz == null) {
			userBiz = UserBiz.getInstance();
		}
		if (spBiz == null) {
			spBiz = new SpBiz(this);
		}
    }
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(TAG + "onStart");
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(TAG+"onRestart");

    }

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG + "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG + "onStop");
	}

	/**
	 * isLock is static and may have changed while the screen was in the background, so the control
	 * button's visibility is applied again on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG + "onResume");
		if (isLock) {
			buttons[0].setVisibility(View.GONE);
		} else {
			buttons[0].setVisibility(View.VISIBLE);
		}
	}

    /**
     * Unregisters the receiver that onCreate registered, so each creation and destruction stay
     * paired.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG+"onDestroy");
        /*
         * 注销广播
         */
        unregisterReceiver(receiver);
    }

    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
        // Both heartbeat counters are set to their full interval values before anything else reads
        // them.
        index = 0;
        TimerHeartBeat.refreshCarBaseInfoCount = TimerHeartBeat.baseInfoRefreshTime;
        TimerHeartBeat.refreshCarObdInfoCount = TimerHeartBeat.obdInfoRefreshTime;
        // The order is fixed: helpers first, then the chained handler, then the request that uses
        // both.
        setNetImp();
        createHandler();
        loadCarList();
		LogUtil.d(TAG + "onCreate");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		CarInfoBiz.getInstance().refreshLockType();
		setContentView(R.layout.activity_main_fragment);
        // From KitKat on, the status bar and navigation bar are made translucent so the layout can
        // draw behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
		app = TApplication.getInstance();
		// 先加入队列
		app.list.add(this);
		// 动态注册 接收方法
		receiver = new MyReceiver();
		// 准备获取广播消息
		IntentFilter filter = new IntentFilter();
		//车辆列表刷新，生效时使用
		filter.addAction("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST");
		filter.addAction("com.jalnovo.carassistant.ACTION_SHARE");
		filter.addAction("com.jalnovo.carassistant.ACTION_RESTART");

		// 注册
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		/*
		 * 设置控件，监听
		 */
		setupViews();

		addListeners();

		saveLoginLog();

        appName = getResources().getString(R.string.app_name);
        // title is assigned here and read later by every share path.
        title = "远程控车app-驾车必备";

        //检查更新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new VersionBiz(MainFragmentActivity.this).doCheckVersion(false);
            }
        }, 5000);

        checkHuawei();
	}

    /**
     * Sets the shared StringUtil flag from the device manufacturer, compared without case, on
     * every creation.
     */
    private static void checkHuawei(){
        if("huawei".equalsIgnoreCase(Build.MANUFACTURER)){
            StringUtil.isHuawei = true;

        }else{
            StringUtil.isHuawei = false;
        }
    }

    /**
     * 初始化控件
     */
    private void setupViews() {
        // Button i and fragment i share an index: 0 control, 1 car, 2 service, 3 me. onClick,
        // onKeyDown and updateButtonTextColor all depend on this order.
        list = new ArrayList<Fragment>();

        buttons = new Button[4];
        viewPager = (ViewPager) findViewById(R.id.vp_main_frament_viewPager);
        buttons[0] = (Button) findViewById(R.id.main_foot_btn_control);
        buttons[1] = (Button) findViewById(R.id.main_foot_btn_car);
        buttons[2] = (Button) findViewById(R.id.main_foot_btn_assistance);
        buttons[3] = (Button) findViewById(R.id.main_foot_btn_me);
        buttons[0].setText("控车");
		buttons[1].setText("爱车");
		buttons[2].setText("服务");
		buttons[3].setText("我的");
        list.add(new ControlFragment());
        list.add(new CarFragment());
        list.add(new AssistanceFragment());
        list.add(new MeFragment());
        // Under lock the screen opens on the car page and the control button is hidden.
        if (isLock) {
			currentFragmentIndex = 1;
			buttons[0].setVisibility(View.GONE);
		} else {
			currentFragmentIndex = 0;
			buttons[0].setVisibility(View.VISIBLE);
		}
        adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(),
                list);
		viewPager.setAdapter(adapter);
        // A limit of 4 is higher than the three neighbours four pages can have, so no page is
        // destroyed when it leaves the screen.
        viewPager.setOffscreenPageLimit(4);
        updateButtonTextColor();
    }

    /**
     * 更新界面按钮的字体的颜色
     */
    @SuppressWarnings("deprecation")
    private void updateButtonTextColor() {
        // Only the selected button gets the pressed text color; all others get the normal color.
        for (int i = 0; i < buttons.length; i++) {
            if (currentFragmentIndex == i) {
                buttons[i].setTextColor(getResources().getColor(
                        R.color.tag_text_press));
            } else {
                buttons[i].setTextColor(getResources().getColor(
                        R.color.tag_text_nomal));
            }
        }
        // Each case sets the pressed icon for the selected button and normal icons for the other
        // three. An index outside 0–3 leaves the icons unchanged.
        switch (currentFragmentIndex) {
            case 0:
                buttons[0]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_ctrl_pres, 0,
                                0);
                buttons[1]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_car_noml, 0,
                                0);
                buttons[2]
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.mipmap.tag_asist_noml, 0,
                                0);
                buttons[3]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_me_noml, 0, 0);
                break;
            case 1:
                buttons[0]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_ctrl_noml, 0,
                                0);
                buttons[1]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_car_pres, 0,
                                0);
                buttons[2]
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.mipmap.tag_asist_noml, 0,
                                0);
                buttons[3]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_me_noml, 0, 0);
                break;
            case 2:
                buttons[0]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_ctrl_noml, 0,
                                0);
                buttons[1]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_car_noml, 0,
                                0);
                buttons[2]
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.mipmap.tag_asist_pres, 0, 0);
                buttons[3]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_me_noml, 0, 0);
                break;
            case 3:
                buttons[0]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_ctrl_noml, 0,
                                0);
                buttons[1]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_car_noml, 0,
                                0);
                buttons[2]
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.mipmap.tag_asist_noml, 0,
                                0);
                buttons[3]
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.tag_me_pres, 0, 0);
                break;

            default:
                break;
        }
        // ViewPager notifies onPageSelected only when the page actually changes, so the
        // updateButtonTextColor call nested inside it finds the page already set and the recursion
        // stops.
        viewPager.setCurrentItem(currentFragmentIndex);
    }

    private void addListeners() {
        for (Button button : buttons) {
            button.setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Runs for swipes and for setCurrentItem alike, which keeps buttons and pages in step
            // however the page changed.
            @Override
            public void onPageSelected(int position) {
                System.out.println("index111:" + position);
                // index and currentFragmentIndex follow swipes as well as taps.
                index = position;
                currentFragmentIndex = position;
                updateButtonTextColor();

                if (position == 0) {
                    ControlFragment.isShow = true;
                    // If the base-info counter lies between 6 and two below its interval, it is
                    // moved to one below the interval. For example, with an interval of 30 a count
                    // of 10 becomes 29; counts of 5 or less are left as they are.
                    if (TimerHeartBeat.refreshCarBaseInfoCount < TimerHeartBeat.baseInfoRefreshTime-1
                            && TimerHeartBeat.refreshCarBaseInfoCount > 5) {//切换到控车界面时尽快刷新车辆信息
                        TimerHeartBeat.refreshCarBaseInfoCount = TimerHeartBeat.baseInfoRefreshTime-1;
                    }
                    if (TimerHeartBeat.refreshCarObdInfoCount < TimerHeartBeat.obdInfoRefreshTime-1
                            && TimerHeartBeat.refreshCarObdInfoCount > 5) {//切换到控车界面时尽快刷新车辆信息
                        TimerHeartBeat.refreshCarObdInfoCount = TimerHeartBeat.obdInfoRefreshTime-1;
                    }
                } else {
                    ControlFragment.isShow = false;
					if (position == 1) {
						// Only the car page gets a broadcast when it is selected.
						sendBroadcast(new Intent("com.jalnovo.carassistant.ACTION_INDEX_CAR"));
					}
				}
			}

            @Override
            public void onPageScrolled(int position, float arg0, int arg1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_foot_btn_control:// 控车
                // Under lock the control button shows the hint dialog and does not switch pages.
                if (isLock) {
					doLockHint();
				} else {
					currentFragmentIndex = 0;
					refreshFragment();
				}
                break;
            case R.id.main_foot_btn_car:// 车辆
                currentFragmentIndex = 1;
                refreshFragment();
                break;
            case R.id.main_foot_btn_assistance:// 服务
                currentFragmentIndex = 2;
                refreshFragment();
                break;
            case R.id.main_foot_btn_me:// 我的
                currentFragmentIndex = 3;
				 refreshFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Two back presses within this many milliseconds leave the app.
     */
    long waitTime = 2000;
    long touchTime = 0;

    private void doLockHint() {
        // The dialog is built once and reused on later taps.
        if (dialogWX == null) {
			dialogWX = new CustomDialog.Builder(this)
					.setTitle("温馨提示!")
					.setMessage("当前车辆绑定的设备不支持远程控车功能")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).create();
		}
		dialogWX.show();
	}


    /*
     * 切换到当前选中的fragment
     */
    private void refreshFragment() {
        // The chosen index is saved under "setting_current_index" before the page switches; each
        // later step has its own try, so one failure does not stop the rest.
        spBiz.putIntInfo("setting_current_index", currentFragmentIndex);
        try {
            viewPager.setCurrentItem(currentFragmentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateButtonTextColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateButtonTextColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果不是按下键，不拦截
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断是否点击了返回键或手机上的返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The home page is page 0, or page 1 when isLock is set; a back press elsewhere
				// first returns there.
				int main_current_index = 0;
                if (isLock) {
					main_current_index = 1;
				}
				if (currentFragmentIndex != main_current_index) {
					// 如果不在主界面，则返回到主界面
					buttons[main_current_index].performClick();
					return true;
				}
				// 处理逻辑
				long currentTime = System.currentTimeMillis();
                // Example: with touchTime 0, a press at 10000 ms gives 10000 ≥ 2000, so it shows
                // the toast and stores 10000; a second press at 11500 ms gives 1500 < 2000 and
                // exits.
                if ((currentTime - touchTime) >= waitTime) {
					MyToast.showToast(getApplicationContext(), "再按一次退出程序",
							true, 0);
					touchTime = currentTime;
				} else {
					Constants.BOO_PULL_LOAD = true;
					System.exit(0);
					finish();
				}
				return true;
			}

		}
        return super.onKeyDown(keyCode, event);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action111:" + action);
            // Each action maps to one method: refresh the pages, share with the "type" extra
            // (default 0), or restart.
            if (action.equals("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST")) {
                doRefresh();

            }else if(action.equals("com.jalnovo.carassistant.ACTION_SHARE")){
                int type = intent.getIntExtra("type", 0);
                doShareAll(type);
            }else if (action.equals("com.jalnovo.carassistant.ACTION_RESTART")) {
                restartApp();
            }
        }
    }

    @Override
	public Resources getResources() {// 使用默认配置
		Resources res = super.getResources();
		Configuration config = new Configuration();
        config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}


    private String title, description = "夏天太热、冬天太冷，爱车一键远程启动，预开空调";
    private String url = "http://www.app-share.example/", imgUrl = "";
    private String imgLocalUrl = "/mnt/sdcard/iov/shareimage.png";
    /**
     * 根据选项决定分享类型
     */
    private void doShareAll(int type){
        // Types 0 and 1 both go to WeChat, with the type passed on; 2 shares to QQ and 3 to Qzone,
        // and any other value does nothing.
        switch (type) {
            case 0://weixin
            case 1:
                doShare(type);
                break;
            case 2:
                doShareQq();
                break;
            case 3:
                doShareQZ();
                break;

            default:
                break;
        }
    }
    /**
     * qq和qq空间分享
     */
    private MyIUiListener mIUiListener = new MyIUiListener();


    private void doShare(int type){
        WechatShare.share2weixin(MainFragmentActivity.this, url, type, title, description);
    }

    private void doShareQq(){
        // The logo is written to the fixed image path only when no file is there yet, so
        // imgLocalUrl points to an existing image when the share starts.
        if(!BitmapUtil.isFileExist("/mnt/sdcard/iov/", "shareimage.png")){
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ico_logo);
            BitmapUtil.saveBmpToPath(bmp,"/mnt/sdcard/iov/",
                    "shareimage.png");
        }
        WechatShare.shareToQQ(MainFragmentActivity.this, appName, url, imgUrl, imgLocalUrl, title, description, mIUiListener);
    }

    private void doShareQZ(){
        // The same logo preparation as for QQ, since Qzone uses the same local image.
        if(!BitmapUtil.isFileExist("/mnt/sdcard/iov/", "shareimage.png")){
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.ico_logo);
            BitmapUtil.saveBmpToPath(bmp,"/mnt/sdcard/iov/",
                    "shareimage.png");
        }
        WechatShare.shareToQzone(MainFragmentActivity.this, url, imgUrl, imgLocalUrl, title, description, mIUiListener);
    }

    private void doRefresh(){
        // Under lock the page changes only if the hidden control page is showing; the pager then
        // moves to the car page.
        if(isLock){
            buttons[0].setVisibility(View.GONE);
            if(currentFragmentIndex == 0){
                currentFragmentIndex = 1;
                if (lockDelay) {
                    lockDelay = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFragment();
                        }
                    }, 500);
                } else {
                    refreshFragment();
                }
            }
        }else{
            // Without lock the current page is applied again after the control button is shown.
            buttons[0].setVisibility(View.VISIBLE);
            if (lockDelay) {
                lockDelay = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshFragment();
                    }
                }, 500);
            } else {
                refreshFragment();
            }
        }
    }

    /**
     * Opens the welcome screen and then ends the process, so the app restarts from its entry
     * screen.
     */
    private void restartApp(){
        Intent intent = new Intent(MainFragmentActivity.this,
                WelcomeActivity.class);
        startActivity(intent);
        System.exit(0);
        finish();
    }

    /**
     * Reports the outcome of a QQ or Qzone share as a toast.
     */
    public class MyIUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            ToastUtil.showToast(MainFragmentActivity.this, "分享成功");
        }
        @Override
        public void onError(UiError uiError) {
            ToastUtil.showToast(MainFragmentActivity.this, "分享出错");
        }
        @Override
        public void onCancel() {
            ToastUtil.showToast(MainFragmentActivity.this, "取消分享");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Tencent SDK needs the activity result passed on, or the share callbacks never reach
        // mIUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
    }
}
