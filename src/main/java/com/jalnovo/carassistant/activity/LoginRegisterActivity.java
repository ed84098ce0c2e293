/*
 * Registers a new account by phone number, using a verification code and a password typed twice.
 * Every edit re-reads the four fields and enables the register button only when the code has 6
 * characters, the phone has 11 and both passwords are non-empty. Requests go through NetImp, and
 * replies come back on one static Handler, keyed by msg.what. A successful code request stores the
 * send time per phone in SpBiz and starts a Timer whose task posts message 1 each second for a
 * 60-second countdown. Registration success returns the phone to the caller and finishes.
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
import android.widget.TextView.OnEditorActionListener;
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

public class LoginRegisterActivity extends BaseActivity implements OnClickListener {
	private final String TAG = "LoginRegisterActivity";
	private TextView tv_login, tv_login_yzpwdtext,tv_title;
	private Button login_btn_relogin;
	private EditText et_user, et_pwd, et_login_yzpwd,et_repwd;
	private LinearLayout ll_login_yzpwdtext;// 验证码
	private Intent intent;
	/**
	 * countdownOver is false from a successful code reply until the countdown reaches zero. The
	 * phone watcher also sets it back to true whenever the field reaches 11 characters.
	 */
	public boolean phoneComplete = false, countdownOver = true;
	/**
	 * Static, and replaced on every onCreate. MyTask posts through this field, so ticks go to the
	 * Handler of the most recently created instance.
	 */
	private static Handler handler;
	private NetHelp help;
	private NetImp imp;
	private String[] params,paramsRePassword;
	/**
	 * These four are refreshed from the views by doCheckValidity on every edit; doCheckContent and
	 * the register click read them from here.
	 */
	private String phoneNum;
	private String checkNum;
	private String et_pwdStr,et_rePwdStr;
	private Timer timer;
	private TimerTask timerTask;
	private SpBiz spBiz;
	/**
	 * Seconds left in the countdown: set to 60 when a timer starts, lowered by one on each tick
	 * message.
	 */
	public int timeIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginpassword);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		LogUtil.d("LoginActivity-onCreate():");
		// NetImp takes the NetHelp, so help must be built first. The Handler is created before the
		// listeners because every request passes it in.
		help = new NetHelp(this);
		imp = new NetImp(this, help);
		spBiz = new SpBiz(this);
		createHandler();
		setupViews();
		addListener();
	}

	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Reply to the code request. Only a "code" of "0" counts as success. Otherwise the
				// server's "msg" is shown, or "获取验证码失败:" plus the code when msg is missing; e.g.
				// {"code":"2"} shows "获取验证码失败:2".
				if (msg.what == 1001010) {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						String code = null;
						try {
							code = json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtil.isNull(code) || !code.equals("0")) {
							String msgStr = "获取验证码失败:" + code;
							try {
								msgStr = json.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), msgStr, true, Toast.LENGTH_SHORT);
						} else {
							// Saves the send time in milliseconds under this phone, so
							// canRequestCode can refuse a new request for 60 seconds.
							spBiz.setCodeTime(phoneNum, String.valueOf(System.currentTimeMillis()));
							ll_login_yzpwdtext.setBackgroundResource(R.drawable.corners_bdbghui);
							ll_login_yzpwdtext.setClickable(false);
							countdownOver = false;
							// Only starts a timer when none is running. The first tick comes after
							// 1000 ms, then one every 1000 ms.
							if (timer == null && timerTask == null) {
								timeIn = 60;
								timer = new Timer();
								timerTask = new MyTask();
								timer.schedule(timerTask, 1000, 1000);
							}else{
								stopTimer();
							}
							MyToast.showToast(getApplicationContext(), "操作成功，等待接收验证码", true, Toast.LENGTH_SHORT);
						}
					} else {
						MyToast.showToast(getApplicationContext(), "获取验证码失败：服务器异常", true, Toast.LENGTH_SHORT);
					}
				} else if (msg.what == 1001012) {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						String code = null;
						try {
							code = json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtil.isNull(code) || !code.equals("0")) {
							String msgStr = "注册失败:" + code;
							try {
								msgStr = json.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), msgStr, true, Toast.LENGTH_SHORT);
						} else {
							MyToast.showToast(getApplicationContext(), "注册成功，请登录", true, Toast.LENGTH_SHORT);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("userNmae", phoneNum);
							setResult(1009110, returnIntent);
							finish();
						}
					} else {
						MyToast.showToast(getApplicationContext(), "注册失败：服务器异常", true, Toast.LENGTH_SHORT);
					}
				}else if (msg.what == 1) {
					// Greys the code link again on the first tick, in case the phone watcher
					// re-enabled it meanwhile.
					if (timeIn == 60) {
						ll_login_yzpwdtext.setBackgroundResource(R.drawable.corners_bdbghui);
						ll_login_yzpwdtext.setClickable(false);
					}
					timeIn--;
					tv_login_yzpwdtext.setText(timeIn + "秒");
					// At zero, cancels and nulls the timer and task so a later code reply can
					// start a new one, then re-enables the link.
					if (timeIn <= 0) {
						timer.cancel();
						timerTask.cancel();
						timer = null;
						timerTask = null;
						ll_login_yzpwdtext.setClickable(true);
						tv_login_yzpwdtext.setText("获得验证码");
						ll_login_yzpwdtext.setBackgroundResource(R.drawable.btn_baikuang_selector);
						countdownOver = true;
					}
				}  else if (msg.what == 1002) {
					et_pwd.getText().clear();
					String str = msg.getData().getString("message");
					ToastUtil.showToast(LoginRegisterActivity.this, str);
				} else if (msg.what == 1003) {
					ToastUtil.showToast(LoginRegisterActivity.this,
							getResources().getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					ToastUtil.showToast(LoginRegisterActivity.this,
							getResources().getString(R.string.data_parse_error));
				} 

			};
		};
	}

	private void setupViews() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login_yzpwdtext = (TextView) findViewById(R.id.tv_login_yzpwdtext);
		ll_login_yzpwdtext = (LinearLayout) findViewById(R.id.ll_login_yzpwdtext);
		tv_title = (TextView) findViewById(R.id.tv_title);
		login_btn_relogin = (Button) findViewById(R.id.login_btn_relogin);
		et_user = (EditText) findViewById(R.id.login_et_user);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		et_repwd = (EditText) findViewById(R.id.login_et_repwd);
		et_login_yzpwd = (EditText) findViewById(R.id.et_login_yzpwd);
		// Title and button text are set here to the registration wording.
		tv_title.setText("用户注册");
		login_btn_relogin.setText("用户注册");
		et_user.setHint("请输入手机号");
		et_user.setFocusable(true);
		et_user.setFocusableInTouchMode(true);
		et_user.requestFocus();
	}

	private void addListener() {
		ll_login_yzpwdtext.setOnClickListener(this);
		et_user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly 11 characters makes the phone complete. Since countdownOver was just set
				// true, the link is re-enabled only when no timer is running. Any other length
				// greys and disables it.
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
					phoneComplete = false;
				}
				// Each watcher re-runs the full check, so the button state always reflects all
				// four fields together.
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
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doCheckValidity();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_repwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doCheckValidity();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		et_login_yzpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doCheckValidity();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		login_btn_relogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick from the keyboard action reaches this listener even when the button
				// is unclickable, so the fields are re-read here before checking.
				doCheckValidity();
				if(doCheckContent()){
					//checkCode,phoneNum,password1,password2
					paramsRePassword = new String[4];
					paramsRePassword[0] = checkNum;
					paramsRePassword[1] = phoneNum;
					paramsRePassword[2] = MD5.GetMD5Code(et_pwdStr);
					paramsRePassword[3] = MD5.GetMD5Code(et_rePwdStr);
					imp.register(paramsRePassword, handler);
				}
			}
		});
		tv_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_repwd.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL (Enter) or Done submits the form and hides the keyboard. Returning
				// false lets the default editor handling continue.
				if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE){
					login_btn_relogin.performClick();
					//收起键盘
		        	et_repwd.clearFocus();
					InputMethodManager imm = (InputMethodManager) LoginRegisterActivity.this.getSystemService( Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0); 
				}
				return false;
			}
		});
	}

	/**
	 * Relies on phoneNum, et_pwdStr and et_rePwdStr having been set by doCheckValidity. A null
	 * phoneNum here would throw. The passwords are compared after trimming.
	 */
	private boolean doCheckContent() {
		//校验手机号是否正确

		if(phoneNum.length() != 11){
			ToastUtil.showToast(this, "手机号格式错误！");
			return false;
		}else if(!et_pwdStr.equals(et_rePwdStr)){
			ToastUtil.showToast(this, "两次密码不一致！！");
			return false;
		}
		return true;
	}
	private void doCheckValidity() {
		// Each check ANDs into isValid, so one failure keeps it false. For example, code "12345"
		// (5 characters) disables the button even with a valid phone and passwords.
		boolean isValid = true;
		checkNum = et_login_yzpwd.getText().toString().trim();
		if (StringUtil.isNull(checkNum) || checkNum.length() != 6) {
			isValid = false;
		} else {
			isValid = true;
		}
		phoneNum = et_user.getText().toString().trim();
		if (StringUtil.isNull(phoneNum) || phoneNum.length() != 11) {
			isValid &= false;
		} else {
			isValid &= true;
		}
		et_pwdStr = et_pwd.getText().toString().trim();
		et_rePwdStr = et_repwd.getText().toString().trim();
		if (StringUtil.isNull(et_pwdStr) || StringUtil.isNull(et_rePwdStr)) {
			isValid &= false;
		} else {
			isValid &= true;
		}
		if (isValid) {
			login_btn_relogin.setBackgroundResource(R.drawable.btn_baikuang_selector);
			login_btn_relogin.setClickable(true);
		} else {
			login_btn_relogin.setBackgroundResource(R.drawable.corners_bdbghui);
			login_btn_relogin.setClickable(false);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		// Opens MonitorActivity with the extra "regist" and request code 1000.
		case R.id.ed_monitor:
			intent = new Intent(this, MonitorActivity.class);
			intent.putExtra("regist", "regist");
			startActivityForResult(intent, 1000);
			break;
		case R.id.ll_login_yzpwdtext:
			// Reads the phone untrimmed, unlike doCheckValidity. A length other than 11 does
			// nothing and shows no toast; 11 characters that fail isMobileNO get a toast. The
			// keyboard is hidden in every case.
			phoneNum = et_user.getText().toString();
			if (phoneNum != null && phoneNum.length() == 11) {
				LogUtil.d("phoneNum:" + phoneNum);
				if (StringUtil.isMobileNO(phoneNum)) {
					if(canRequestCode(phoneNum)){
						params = new String[1];
						params[0] = phoneNum;
						imp.getCodeByPhoneToRegister(params, handler);
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
			et_user.clearFocus();
			InputMethodManager imm = (InputMethodManager) LoginRegisterActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_user.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so MyTask no longer posts to the Handler after the activity is gone.
		stopTimer();
		Bundle data = new Bundle();
		data.putString("userNmae", "");
		LogUtil.d("data.putInt('phoneNum', phoneNum)--:");
		// Puts an empty "userNmae" on the launching intent, under the same result code used for
		// success.
		setResult(1009110, this.getIntent().putExtras(data));
	}
	/**
	 * @param phone
	 * @return true 表示获取正常
	 */
	private boolean canRequestCode(String phone){
		// A phone with no stored time may always request a code.
		boolean activeOk = false;
		String codeTime = spBiz.getCodeTime(phone);
		if(StringUtil.isNull(codeTime)){
			activeOk = true;
			timeIn = 60;
			return activeOk;
		}else{
			// The stored value must parse as a long, otherwise Long.parseLong throws. Example: a
			// send 30 s ago gives seconds=30, so the request is refused and timeIn=30; a send 90 s
			// ago, or a stored time in the future (seconds≤0), allows it with timeIn=60.
			long time = Long.parseLong(codeTime);
			int seconds = (int) ((System.currentTimeMillis() - time)/1000);
			if(seconds < 60 && seconds >0){
				activeOk = false;
				timeIn = seconds;
			}else{
				activeOk = true;
				timeIn = 60;
			}
		}
		return activeOk;
	}

	/**
	 * Runs on the Timer's own thread and only posts message 1, leaving all view work to the
	 * Handler.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}

	};

	/**
	 * Nulls both references so the next successful code reply can start a fresh timer. It does
	 * nothing when no timer is running.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
