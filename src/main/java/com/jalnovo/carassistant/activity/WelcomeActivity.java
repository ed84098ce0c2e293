/*
 * Splash screen that gets runtime permissions, runs a short countdown, then routes to the guide,
 * the login screen or an automatic login. On API 23+ initPermission checks five permissions; once
 * all are granted, startTime runs a two-second countdown whose onEnd leads to openNextScreen, and
 * the skip label can end it early. A stored login triggers a token request whose reply (1002001)
 * saves the tokens and calls login. The login reply (1005) stores the profile and video settings,
 * then opens the main screen. Failures set errorMsg and post 8888, which shows an exit dialog.
 */
package com.jalnovo.carassistant.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.biz.VersionBiz;
import com.jalnovo.carassistant.model.ADEntity;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.TimeCountUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  欢迎页面，用于：申请权限、自动登录
 */
public class WelcomeActivity extends BaseActivity implements TimeCountUtil.onTimerEndCallBack,View.OnClickListener{

	public static final String TAG="Welcome";
	
    private SpBiz spBiz;
    private TimeCountUtil timeCountUtil;
    private VersionBiz versionBiz;
    private UserBiz userBiz;
    private TextView skipLabel;
    /**
     * NetImp wraps this NetHelp; imp issues the token and login requests whose replies come back
     * through handler.
     */
    private NetHelp help;
    private NetImp imp;
    /**
     * Receives both the network replies and the internal 8888 message that opens the error dialog.
     */
    private Handler handler;
    private final int mRequestCode = 100;//权限请求码  
    /**
     * When any of these is missing, initPermission requests the whole array, including entries
     * that are already granted.
     */
    String [] permissions = {Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};

	/**
	 * Both dialogs are built on first use and reused afterwards.
	 */
	private CustomDialog dialogPermission;
	private CustomDialog dialogExit;
	/**
	 * Overwritten before each 8888 message is posted and read when that message is handled.
	 * Because dialogExit is built only once, the dialog keeps the text of the first failure shown.
	 */
	String errorMsg = "登录失败";

	/**
	 * Skip-label clicks less than 2000 ms after the last accepted one are ignored. Example: a
	 * click at t and another at t+1500 ms means only the first acts. Since lastClickTime starts at
	 * 0, the first click always passes.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 2000;
	private long lastClickTime = 0;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Locks the splash to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		spBiz = new SpBiz(this);
		versionBiz = new VersionBiz(contextA);
		help = new NetHelp(this);
		imp = new NetImp(this, help);
		skipLabel = (TextView) findViewById(R.id.next);
		skipLabel.setOnClickListener(this);
		// Runtime permissions exist from API 23; older versions grant them at install time, so the
		// countdown starts straight away.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
			initPermission();
		}else {
			startTime();
		}

		// The handler is created after the countdown may already have started; this is fine
		// because the countdown takes two seconds and the handler is first used in openNextScreen().
		createHandler();
	}

	private void createHandler() {
		// The no-argument Handler binds to the looper of the thread creating it, here the main
		// thread, so every case below runs on the UI thread and may touch views and dialogs.
		handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // These reply codes arrive here but are deliberately left unhandled.
                    case 10899:
	                case 10999:
	                case 10471:
	                case 1047:
	                	//不处理
						break;
					// msg.obj is unboxed to int. Only type 2, which the toast describes as a login
					// on another phone, resets the stored login state, current car id and share
					// switch and then moves to the login screen; other types do nothing.
					case 10001280:
	                	int type = (int) msg.obj;
	                	if(type == 2){
							timeCountUtil.cancel();
							ToastUtil.showToast(WelcomeActivity.this, "您的账号已在其他手机登录,请重新登录");
							spBiz.setLogin(false);
							spBiz.putBooleanInfo("saveregistid", false);
							spBiz.putIntInfo("pref_this_curren_carid_int", 0);
							spBiz.putStringInfo("shareswitch","");
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
	               }
	                	break;
					// Same logout reset as type 2 above, but the toast text comes from the
					// "message" bundle entry, and neither the countdown nor the share switch is
					// touched.
					case 1001063:
						String str = msg.getData().getString("message");
						ToastUtil.showToast(WelcomeActivity.this, str);
						spBiz.setLogin(false);
						spBiz.putBooleanInfo("saveregistid", false);
						spBiz.putIntInfo("pref_this_curren_carid_int", 0);
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						break;
                    // Login response. Only code "0" with a data object counts as success.
                    // getJSONObject throws when a key is missing, so an absent "videoServerParam"
                    // skips the whole block through the catch, which opens the error dialog.
                    case 1005:
                        JSONObject resultJsonM = (JSONObject) msg.obj;
                        if(resultJsonM != null){
                        	String code = null ;
                        	try {
								code = resultJsonM.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
                            // code stays null when the key is missing; StringUtil.isNull guards
                            // the equals call against that.
                            if(!StringUtil.isNull(code) && code.equals("0")){
                                 try {
                                	JSONObject jsonObject = resultJsonM.getJSONObject("data");
                                	 if(jsonObject != null){
                                		JSONObject clientJonObject = null;
                                		JSONObject videoJonObject = null;
                                		clientJonObject = jsonObject.getJSONObject("clientUserInfo");
                                		videoJonObject = jsonObject.getJSONObject("videoServerParam");
                                         if(clientJonObject != null){
                                        	 spBiz.setLogin(true);
                                        	 spBiz.putBooleanInfo("action_connected_exit_a", true);
                                             UserInfo userInfo;
                                        	 // Each getString below throws when its key is absent,
                                        	 // jumping to the catch that posts the error dialog.
                                        	 spBiz.setLoginName(clientJonObject.getString("loginName"));
                                             userInfo = new UserInfo();
                                             userInfo.setLoginName(clientJonObject.getString("loginName"));
                                             userInfo.setBirthDay(clientJonObject.getString("birthDay"));
                                             userInfo.setPicPath(clientJonObject.getString("picPath"));
                                             userInfo.setUpdateUser(clientJonObject.getString("updateUser"));
                                             userInfo.setUpdateTime(clientJonObject.getString("updateTime"));
                                             userInfo.setRegion(clientJonObject.getString("region"));
                                             userInfo.setQq(clientJonObject.getString("qq"));
                                             userInfo.setPhone1(clientJonObject.getString("phone1"));
                                             userInfo.setPhone(clientJonObject.getString("phone"));
                                             userInfo.setNickName(clientJonObject.getString("nickName"));
                                             userInfo.setName(clientJonObject.getString("name"));
                                             userInfo.setId(clientJonObject.getString("id"));
                                             userInfo.setGender(clientJonObject.getString("gender"));
                                             userInfo.setEmail(clientJonObject.getString("email"));
                                             userInfo.setCreateUser(clientJonObject.getString("createUser"));
                                             userInfo.setCreateTime(clientJonObject.getString("createTime"));
                                             userInfo.setClientType(clientJonObject.getString("clientType"));
                                             // Stored in a static field so code elsewhere can
                                             // build media addresses without passing it along.
                                             Constants.mediaUrlDomain = clientJonObject.getString("mediaUrlDomain");
                                             if(userBiz == null)
                                            	 userBiz = UserBiz.getInstance();
                                             // The user is saved through UserBiz and then read
                                             // back by login name, so the application holds the
                                             // stored record rather than the freshly parsed
                                             // object.
                                             userBiz.addInfo(userInfo);
                                             UserInfo mUser = userBiz.getInfoByLoginName(userInfo.getLoginName());
                                             TApplication.getInstance().setCurrentUserInfo(mUser);
                                             Intent mIntent = new Intent(WelcomeActivity.this, MainFragmentActivity.class);
                                             // FLAG_ACTIVITY_NEW_TASK starts the main screen as a
                                             // new task.
                                             mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                             startActivity(mIntent);
                       
                                             if(videoJonObject != null){
                                            	 Constants.serverIp = videoJonObject.getString("serverIp");             		//服务器地址
                                            	 Constants.playIp = videoJonObject.getString("playIp");  			   			//视频播放地址
                                            	 Constants.realtimeServerPort = videoJonObject.getString("realtimeServerPort");	//实时监控端口
                                            	 Constants.playPort = videoJonObject.getString("playPort");
                                            	 Constants.playbackServerPort = videoJonObject.getString("playbackServerPort"); //回放端口
                                           		 Constants.streamType = videoJonObject.getString("streamType");
                                           		 Constants.overTime = videoJonObject.getString("overTime");						//接口调用超时时间
                                            }
                                             // Finishing the splash after starting the main screen
                                             // keeps it out of the back stack.
                                             finish();
                                             
                                         }else {
     										MyToast.showToast(WelcomeActivity.this.getApplicationContext(),
     												"登录失败："+"服务器异常", true,0);
     										errorMsg = "登录失败："+"服务器异常";
     										// The error dialog follows the toast after 500 ms
     										// through message 8888.
     										handler.sendEmptyMessageDelayed(8888, 500); 
     									} 
                                          
                                	 }
				      			} catch (JSONException e) {
									e.printStackTrace();
									errorMsg = "登录失败："+"服务器异常";
									handler.sendEmptyMessageDelayed(8888, 500);
								}
                            }else{
                            	// Falls back to the code when the reply has no "msg". Example:
                            	// code "3" with no "msg" gives "登录失败:3"; with "msg" present, that
                            	// text replaces it.
                            	String msgStr = "登录失败:"+code ;
                            	try {
									msgStr = "登录失败:"+resultJsonM.getString("msg");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MyToast.showToast(WelcomeActivity.this.getApplicationContext(),
										msgStr, true,0);
								errorMsg = msgStr;
								handler.sendEmptyMessageDelayed(8888, 500); 
							}
                        }else {
							MyToast.showToast(WelcomeActivity.this.getApplicationContext(), "登录失败："+"服务器异常", true,0);
							errorMsg = "登录失败："+"服务器异常";
							handler.sendEmptyMessageDelayed(8888, 500); 
						} 
                    	break;
                    case 1002001:	//获取token
                        JSONObject resultJson = (JSONObject) msg.obj;
                        if(resultJson != null){
                        	String code = null ;
							try {
								code = resultJson.getString("code");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
                            if(!StringUtil.isNull(code) && code.equals("0")){
                                 try {
                                	JSONObject jsonObject = resultJson.getJSONObject("data");
                                	 if(jsonObject!=null){
                                		 final String token = jsonObject.getString("access_token");
                                		 String refreshToken = jsonObject.getString("refresh_token");
                                		 // expires_in is saved as given, and DateUtil also turns
                                		 // it into an expiry value that is stored separately.
                                		 String time = jsonObject.getString("expires_in");
                                         spBiz.setTokenExpireInterval(time);
                                		 String tokenExpire = DateUtil.getTokenExpires(time);
                                		 spBiz.setTokenExpires(tokenExpire);
                                		 spBiz.setTokenAccess(token);
                                		 spBiz.setTokenRefresh(refreshToken);
                                		 // The current user comes from openNextScreen(), which is the
                                		 // only path that requests a token.
                                		 UserInfo userInfo = TApplication.getInstance().getCurrentUserInfo();
                                		 //登录
                                		 String phone = userInfo.getLoginName();
                                		 String password = userInfo.getPassWord();
                                		 // Inside handleMessage, this is the Handler, so the login
                                		 // reply comes back here as case 1005.
                                		 imp.login(new String[]{phone,password,token}, this);
                                		 // Heartbeats start as soon as the token arrives, without
                                		 // waiting for the login reply.
                                		 TApplication.getInstance().startHeartBeats();
                                	 }
				      			} catch (JSONException e) {
									e.printStackTrace();
									errorMsg = "获取令牌失败："+"服务器异常";
									handler.sendEmptyMessageDelayed(8888, 500);
								}
                            }else{
                            	String msgStr = "获取令牌码失败:"+code ;
                            	try {
									msgStr = "获取令牌码失败:"+resultJson.getString("msg");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MyToast.showToast(WelcomeActivity.this.getApplicationContext(),
										msgStr, true,0);
								errorMsg = msgStr;
								handler.sendEmptyMessageDelayed(8888, 500); 
							}
                        }else {
							MyToast.showToast(WelcomeActivity.this.getApplicationContext(), "获取令牌失败："+"服务器异常", true,0);
							errorMsg = "获取令牌失败："+"服务器异常";
							handler.sendEmptyMessageDelayed(8888, 500); 
						} 
                    	break;
                	// Internal message posted by every failure branch above; it shows the dialog
                	// with the current errorMsg.
                	case 8888:
						showCurrent(errorMsg);
						break;
                }
            }
        };
		
	}
	
	/**
	 * The countdown lasts 2000 ms with 1000 ms ticks shown on the skip label. The callback
	 * registered here makes its end run onEnd, which opens the next screen.
	 */
	public void startTime() {
		timeCountUtil = new TimeCountUtil(this, 2000, 1000, skipLabel);
		timeCountUtil.start();
		timeCountUtil.setOnTimerEndCallBack(this);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		System.out.println("onRequestPermissionsResult");
		// Results for other request codes are ignored here.
		if (mRequestCode == requestCode) {
			boolean hasPermissionDismiss = false;//有权限没有通过  
			for (int i = 0; i < grantResults.length; i++) {
				LogUtil.d(""+grantResults[i]);
				// A single denial shows the settings
				// dialog, and the countdown starts only once onResume() finds all granted.
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = true;
				}
			}
			//如果有权限没有被允许，提示去系统设置开启
			if (hasPermissionDismiss) {
				showPermissionDialog();
			}else {
				// GPS is requested only after every permission is granted, just before the
				// countdown.
				TApplication.getInstance().requestGPS();
				startTime();
			}
		}
	}
	public void openNextScreen(){
        // The flag defaults to true when nothing is stored, so a fresh install always goes to the
        // guide screen; this method never sets it to false.
        boolean firstTime = spBiz.getBooleanInfo("first_time", true);
		/**
		 *
		 * 第一次启动，进入引导界面
		 */
		if(firstTime){
			Intent intent = new Intent(WelcomeActivity.this, IndexSlide.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		/**
		 *
		 * 不是第一次进入，如果登录过，进入主界面，如果没有登录过，进入登录界面
		 */
		}else{
			if(spBiz.isLogin()){
				/**初始化网络信息*/
				setNet();
				UserInfo currentUserInfo = userBiz.getInfoByLoginName(spBiz.getLoginName());
				if(currentUserInfo != null){
					TApplication.getInstance().setCurrentUserInfo(currentUserInfo);
					String mPhone = currentUserInfo.getLoginName();
	    		    String mPwd = currentUserInfo.getPassWord();
	    		    // A stored user without a login name or password cannot log in automatically,
	    		    // so it falls back to the login screen.
	    		    if(StringUtil.isNull(mPhone) || StringUtil.isNull(mPwd)){
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						LogUtil.d("LoginActivity-NetworkUtil():else-intent-->-firstTime"+firstTime);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
	    		    }else {
						// The reply comes back through handler as message 1002001.
						imp.getToken(new String[]{mPhone,mPwd}, handler);
					}
				}else {
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					LogUtil.d("LoginActivity-NetworkUtil():else-intent-->-firstTime"+firstTime);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
	        }else {
	        	Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				LogUtil.d("LoginActivity-NetworkUtil():else-intent-->-firstTime"+firstTime);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Cancel only dismisses the dialog; the countdown does not start until onResume finds every
	 * permission granted. The settings button opens this app's system details page, built from
	 * mPackName.
	 */
	private void showPermissionDialog() {
		if(dialogPermission == null){
			dialogPermission = new CustomDialog.Builder(WelcomeActivity.this)
					.setTitle("温馨提示")
					.setMessage("权限已禁用，请手动开启")
					.setPovitivity(true)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();

							//跳转到应用详情设置页面
							Uri packageURI = Uri.parse("package:" + mPackName);
							intent=new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",packageURI);
							startActivity(intent);
						}
					})
					.create();
		}
		dialogPermission.show();
	}
	/**
	 * The Bluetooth button starts the main screen without finishing the splash, while the exit
	 * button ends the whole process.
	 */
	private void showBleDialog() {
		if(dialogBle == null){
			dialogBle = new CustomDialog.Builder(WelcomeActivity.this)
					.setTitle("温馨提示")
					.setMessage("当前网络不可用，可进入蓝牙模式。" +
							"\n仅可使用开锁、上锁、开尾箱和寻车功能。")
					.setPovitivity(true)
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
							dialog.dismiss();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							},500);
						}
					})
					.setPositiveButton("蓝牙模式", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(WelcomeActivity.this, MainFragmentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					})
					.create();
		}
		dialogBle.show();
	}
	String mPackName = "com.jalnovo.carassistant";
	List<String> mPermissionList = new ArrayList<>();
	/**
	 * The list is cleared first so repeated calls, such as from onResume, collect only what is
	 * still missing.
	 */
	private void initPermission() {

		mPermissionList.clear();//清空没有通过的权限  

		//逐个判断所需权限是否通过  
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		//申请权限,去系统申请
		if (mPermissionList.size()>0){
			// The result arrives in onRequestPermissionsResult with mRequestCode.
			ActivityCompat.requestPermissions(this, permissions, mRequestCode);
		} else {// 权限已经通过，开始计时
			startTime();
		}

	}
	private void islogin() {
		if(versionBiz == null)
			versionBiz = new VersionBiz(this);
		if(spBiz == null)
			spBiz = new SpBiz(this);
		spBiz.getBooleanInfo("first_time", true);
		spBiz.isLogin();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is swallowed on the splash, so it cannot be left during the countdown or
		// the login.
		if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_BACK ){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the shared UserBiz instance on demand; openNextScreen calls it before reading users.
	 */
	private void setNet() {
		if(userBiz == null)
			userBiz = UserBiz.getInstance();
	}
	private void showAD(List<ADEntity> list) {
	}
	
	//计时器结束回调
	@Override
	public void onEnd() {
		enterHome();
	}
	//进入下一个页面
	private void enterHome() {
		openNextScreen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//拒绝权限后回到本页（如从系统设置返回），重新检查权限，全部通过则开始计时
		if (dialogPermission != null && !dialogPermission.isShowing() && timeCountUtil == null) {
			initPermission();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			//计时器在权限通过前尚未创建
			if (timeCountUtil == null) {
				return;
			}
			// Stops the countdown and calls its finish method at once instead of waiting for the
			// two seconds to run out.
			timeCountUtil.onStop("");
			timeCountUtil.onFinish();
		}
	}
	private CustomDialog dialogBle;

	private void showCurrent(String s) {
		// Built once with the first message; the isShowing check keeps repeated failures from
		// stacking a second dialog.
		if (dialogExit == null) {
			dialogExit = new CustomDialog.Builder(WelcomeActivity.this)
					.setTitle("温馨提示")
					.setMessage(s)
					.setPovitivity(true)
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The only button exits the process, so a failed automatic login
							// cannot go on from here.
							System.exit(0);
							dialog.dismiss();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 500);

						}
					})
					.create();
		}
		if (!dialogExit.isShowing()) {
			dialogExit.show();
		}
	}
}
