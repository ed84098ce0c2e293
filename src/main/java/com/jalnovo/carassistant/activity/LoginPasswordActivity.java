/*
 * Drives a forgotten-password screen: the user enters an 11-digit phone number, requests a
 * verification code, types a 6-digit code and a new password twice, then submits. Each text change
 * runs doCheckValidity, which copies the trimmed field values into fields and enables or greys the
 * reset button; the submit handler sends those copied values. NetImp calls report back through the
 * shared handler, keyed by msg.what. MyTask ticks reach the same handler once a second to run the
 * resend countdown. SpBiz keeps the time of the last successful code request per phone so
 * canRequestCode can refuse repeats within a minute.
 */
package com.jalnovo.carassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MD5;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordActivity extends BaseActivity implements OnClickListener {

	private final String TAG = "LoginPasswordActivity";

	private EditText et_user,et_pwd,et_repwd,et_login_yzpwd;
	private Intent intent;
	private TextView tv_title,tv_login_yzpwdtext;
	/**
	 * Static and reassigned by createHandler on every onCreate; the Timer thread posts ticks here
	 * and NetImp receives it for replies.
	 */
	private static Handler handler;
	private NetHelp help;
	private NetImp imp;
	private String[] params;
	/**
	 * Filled by doCheckValidity on every text change; phoneNum is also overwritten, untrimmed,
	 * when the code button is clicked.
	 */
	private String checkNum,et_pwdStr,et_rePwdStr,phoneNum,paramsRePassword[];
	private SpBiz spBiz;
	private LinearLayout ll_login_yzpwdtext;
	//获取验证码按钮，按钮是否开始倒计时
	public boolean phoneComplete= false,countdownOver=true;
	private  Timer timer;
	private  TimerTask timerTask;
	/**
	 * Seconds shown in the countdown: set to 60 or to the elapsed seconds by canRequestCode,
	 * decremented on each message 1.
	 */
	public int timeIn;
	private  Button login_btn_relogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginpassword);
		//4.4以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//透明导航栏
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		LogUtil.d("LoginActivity-onCreate():");
		help=new NetHelp(this);
		imp = new NetImp(this, help);
		spBiz = new SpBiz(this);
		// The handler must exist before listeners can fire network calls, and setupViews must run
		// before addListener because the listeners attach to the views it looks up.
		createHandler();
		setupViews();
		addListener();
		initData();
	}
	
	private void initData() {
		et_user.setFocusable(true);
		et_user.setFocusableInTouchMode(true);
		et_user.requestFocus();
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Reply to a code request. Only code "0" counts as success: the send time is
				// saved, the code button is greyed and a new timer starts if none exists,
				// otherwise the existing one is stopped.
				if (msg.what == 1001010) {
					String CODE = null;
					JSONObject jObject = (JSONObject) msg.obj;
					if (jObject != null) {
						try {
							CODE = jObject.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (!StringUtil.isNull(CODE) && CODE.equals("0")) {
							spBiz.setCodeTime(phoneNum, String.valueOf(System.currentTimeMillis()));
							ll_login_yzpwdtext.setBackgroundResource(R.drawable.corners_bdbghui);
							ll_login_yzpwdtext.setClickable(false);
							countdownOver=false;
							if (timer == null && timerTask == null) {
								timer = new Timer();
								timerTask = new MyTask();
								// First tick after one second, then every second; each tick is
								// message 1 handled below.
								timer.schedule(timerTask, 1000, 1000);
							}else{
								stopTimer();
							}										
							MyToast.showToast(getApplicationContext(), "操作成功，等待接收验证码", true, 0);
						} else {
							// Kept when the reply has no "msg" key, since getString throws and the
							// assignment is skipped.
							String strMsg = "获取验证码失败:" + CODE;
							try {
								strMsg = jObject.getString("msg");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), strMsg, true, 0);
						}
					} else {
						MyToast.showToast(getApplicationContext(),"获取验证码失败：服务器异常", true, 0);
					}
				}else if (msg.what == 1001011) {
					String CODE = null;
					JSONObject jObject = (JSONObject) msg.obj;
					if (jObject != null) {
						try {
							CODE = jObject.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (!StringUtil.isNull(CODE) && CODE.equals("0")) {
							MyToast.showToast(getApplicationContext(), "操作成功，请重新登录", true, 0);
							Intent intent = new Intent();
							intent.putExtra("userNmae", phoneNum);
							setResult(1009210, intent);
							finish();
						} else {
							String strMsg = "操作失败:" + CODE;
							try {
								strMsg = "操作失败:"+jObject.getString("msg");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), strMsg, true, 0);
						}
					} else {
						MyToast.showToast(getApplicationContext(), "操作失败：服务器异常", true, 0);
					}
				} else if (msg.what == 1) {
					// Countdown tick. Example from timeIn 60: the button is greyed, the label
					// shows "59秒"; after 60 ticks timeIn reaches 0, the timer and task are
					// cancelled and nulled so a later request can create new ones, and the button
					// is restored.
					if (timeIn== 60) {
						ll_login_yzpwdtext.setBackgroundResource(R.drawable.corners_bdbghui);
						ll_login_yzpwdtext.setClickable(false);
					}
					timeIn--;
					tv_login_yzpwdtext.setText(timeIn+"秒");
					if (timeIn<=0) {
					timer.cancel();
					timerTask.cancel();
					timer = null;
					timerTask = null;
					ll_login_yzpwdtext.setClickable(true);
					tv_login_yzpwdtext.setText("获得验证码");
					ll_login_yzpwdtext.setBackgroundResource(R.drawable.btn_baikuang_selector);
					countdownOver=true;
				}
				} else if (msg.what == 1002) {
					et_pwd.getText().clear();
					String result = msg.getData().getString("message");
					ToastUtil.showToast(LoginPasswordActivity.this, result);
				} else if (msg.what == 1003) {
					ToastUtil.showToast(LoginPasswordActivity.this, getResources().getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					ToastUtil.showToast(LoginPasswordActivity.this, getResources().getString(R.string.data_parse_error));
				}
			}
		};
	}
	
	private void setupViews() {
		tv_login_yzpwdtext = (TextView)findViewById(R.id.tv_login_yzpwdtext);
		ll_login_yzpwdtext = (LinearLayout)findViewById(R.id.ll_login_yzpwdtext);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_left).setOnClickListener(this);
		login_btn_relogin = (Button) findViewById(R.id.login_btn_relogin);
		et_user = (EditText) findViewById(R.id.login_et_user);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		et_repwd = (EditText) findViewById(R.id.login_et_repwd);
		et_login_yzpwd = (EditText) findViewById(R.id.et_login_yzpwd);
		tv_title.setText("忘记密码");
		login_btn_relogin.setText("重置密码");
		et_user.setHint("请输入注册手机号");
	}
	
	private void addListener() {
		ll_login_yzpwdtext.setOnClickListener(this);
		et_user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With exactly 11 characters countdownOver is forced true, so the code button is
				// enabled only when no timer or task exists; any other length greys it.
				if (s.length() == 11) {
					phoneComplete = true;
					countdownOver = true;
					if (timer == null && timerTask == null && countdownOver) {
						ll_login_yzpwdtext.setBackgroundResource(R.drawable.btn_baikuang_selector);
						ll_login_yzpwdtext.setClickable(true);						
					}					
				} else {
					ll_login_yzpwdtext.setBackgroundResource(R.drawable.corners_bdbghui);
					ll_login_yzpwdtext.setClickable(false);
					phoneComplete= false;
				}
				doCheckValidity();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_pwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				doCheckValidity();
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});

		et_repwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				doCheckValidity();
			}
			public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
			}
			public void afterTextChanged(Editable s) {

			}
		});
		et_login_yzpwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				doCheckValidity();
			}
			public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
			}
			public void afterTextChanged(Editable s) {

			}
		});

		
		
		// Revalidates first so the copied fields match the current text, then sends code, phone
		// and both passwords as MD5 hashes in that order.
		login_btn_relogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doCheckValidity();
				if (doCheckContent()) {
					paramsRePassword = new String[4];
					paramsRePassword[0] = checkNum;//验证码
					paramsRePassword[1] = phoneNum;//电话号码
					paramsRePassword[2] = MD5.GetMD5Code(et_pwdStr);//密码
					paramsRePassword[3] = MD5.GetMD5Code(et_rePwdStr);//重复密码
					imp.resetPwd(paramsRePassword, handler);
				}

			}
			});
		// Hides the ll_top view of the shared layout.
		findViewById(R.id.ll_top).setVisibility(View.GONE);
		
		et_repwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			  
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                // Done or Enter on the repeat-password field submits and hides the keyboard;
                // returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {  
                	login_btn_relogin.performClick();	
                	et_repwd.clearFocus();
        			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);                    
                }  
                return false;  
            }  
        }); 

	}
	
	/**
	 * Reads phoneNum, et_pwdStr and et_rePwdStr, so it must run after doCheckValidity; the two
	 * passwords are compared after trimming.
	 */
	private boolean doCheckContent() {
		if (phoneNum.length() != 11) {
			ToastUtil.showToast(this, "手机号格式错误！");
			return false;
		}

		if (!et_pwdStr.equals(et_rePwdStr)) {
			ToastUtil.showToast(this, "两次密码不一致！！");
			return false;
		}
		return true;
	}

	/**
	 * The reset button is enabled only when the code is 6 characters, the phone is 11 characters
	 * and both passwords are non-empty after trimming; whether the passwords match is left to
	 * doCheckContent.
	 */
	private void doCheckValidity() {
		boolean isValid = true;
		checkNum = et_login_yzpwd.getText().toString().trim();
		if (StringUtil.isNull(checkNum)) {
			isValid = false;
		}else if (checkNum.length()!=6) {
			isValid = false;
		}
		
		
		
        phoneNum = et_user.getText().toString().trim();
        if (StringUtil.isNull(phoneNum)) {
            isValid = false;
        } else if (phoneNum.length() != 11) {
        	isValid = false;
        }

        et_pwdStr = et_pwd.getText().toString().trim();
        et_rePwdStr = et_repwd.getText().toString().trim();
        if (StringUtil.isNull(et_pwdStr) || StringUtil.isNull(et_rePwdStr)) {
            isValid = false;
        }
        if (isValid) {
        	login_btn_relogin.setBackgroundResource(R.drawable.btn_baikuang_selector);
        	login_btn_relogin.setClickable(true);
        } else {
        	login_btn_relogin.setBackgroundResource(R.drawable.corners_bdbghui);
        	login_btn_relogin.setClickable(false);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.ll_login_yzpwdtext:
			// Not trimmed here, unlike doCheckValidity. A request is sent only if the length is
			// 11, isMobileNO accepts it and canRequestCode allows it; the keyboard is hidden in
			// every case.
			phoneNum = et_user.getText().toString();
			if (phoneNum != null && phoneNum.length() == 11) {
				LogUtil.d("phoneNum:"+phoneNum);
				if (StringUtil.isMobileNO(phoneNum)) {
					if (canRequestCode(phoneNum)) {
						params = new String[1];
						params[0] = phoneNum;
						imp.getCodeByPhoneToForget(params, handler);
					}
				}else{
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			} 
			et_user.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_user.getWindowToken(), 0);
			break;
		// Opens MonitorActivity with the "regist" extra and request code 1000.
		case R.id.ed_monitor:
			Intent intent = new Intent(LoginPasswordActivity.this,MonitorActivity.class);
			intent.putExtra("regist", "regist");
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the stored millisecond timestamp. Example: sent 25,400 ms ago gives seconds 25, so
	 * timeIn becomes 25 and the request is refused. Under one second (0) or 60 seconds or more
	 * allows it and resets timeIn to 60, as does having no stored time.
	 */
	private boolean canRequestCode(String phone) {
		String codeTime = spBiz.getCodeTime(phone);
		if (StringUtil.isNull(codeTime)) {
			timeIn = 60;
			return true;
		}else{			
			long sentTime= Long.parseLong(codeTime);
			long time =  System.currentTimeMillis();
			long elapsed = time-sentTime;
			int  seconds=(int)(elapsed/1000);
			if (seconds<60&&seconds>0){
				timeIn = seconds;
				return false;
			}else{
				timeIn = 60;
				return true;
			}		
		}	
	}
	
	//销毁当前页面
	@Override
	protected void onDestroy() {
		// Stopping the timer ends the ticks posted to the handler; the launching intent is
		// returned with an empty "userNmae" and result code 1009110.
		super.onDestroy();
		stopTimer();
		Bundle bundle = new Bundle();
		bundle.putString("userNmae", "");
		Intent intent = getIntent();
		intent.putExtras(bundle);
		setResult(1009110, intent);
	}
	
	/**
	 * Runs on the Timer's own thread and only posts message 1, leaving view updates to the
	 * handler.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Cancels and nulls both objects so the "timer == null && timerTask == null" checks pass
	 * again; when neither exists it does nothing.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;

		}
	}

}
