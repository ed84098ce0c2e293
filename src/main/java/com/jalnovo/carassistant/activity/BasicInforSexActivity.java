/*
 * Shows a choice screen with three tappable frames and reports the pick back to the launching
 * screen. The cancel frame and the back key both close the screen with a slide animation and set
 * no result. The nan and nv frames finish with result code 1009910 and put the extra
 * "basic_info_str" as "0" or "1". onCreate must call setupViews before addListener, because the
 * listeners attach to the views found there. A handler turns message codes 1003 and 1004 into
 * error toasts.
 */
package com.jalnovo.carassistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.ToastUtil;

@SuppressLint("HandlerLeak")
public class BasicInforSexActivity extends BaseActivity implements
		OnClickListener {
	private final String TAG = "BasicInforSexActivity";

	private FrameLayout fl_basic_sex_cancal;
	private FrameLayout fl_basic_sex_nan;
	private FrameLayout fl_basic_sex_nv;
	
	Intent intent;
	String titleStr = "";
	String inputContentStr = "";
	String mobileStr = "";

	private Handler handler;

	private SpBiz spBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_information_sex);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		LogUtil.d("Login-onCreate():");

		spBiz = new SpBiz(this);
		intent = getIntent();
		// Holds null when the launching intent lacks the "pref_str_niname" extra.
		titleStr = intent.getStringExtra("pref_str_niname");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 11111 reads the "su" string from the message data; codes 1003 and 1004 map
				// to the connection and parse error toasts.
				if (msg.what == 11111) {
					Bundle bundle = msg.getData();
					String result = bundle.getString("su");

				} else if (msg.what == 1002) {

				} else if (msg.what == 1003) {
					ToastUtil.showToast(BasicInforSexActivity.this, getResources()
							.getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					ToastUtil.showToast(BasicInforSexActivity.this, getResources()
							.getString(R.string.data_parse_error));
				}
			}
		};

		setupViews();
		addListener();
	}

	private Bundle bundle;
	private void setupViews() {

		// Reads the stored login name from SpBiz, so spBiz must be built before this runs.
		mobileStr = spBiz.getLoginName();
		fl_basic_sex_cancal = (FrameLayout) findViewById(R.id.fl_basic_sex_cancal);
		fl_basic_sex_nan = (FrameLayout) findViewById(R.id.fl_basic_sex_nan);
		fl_basic_sex_nv = (FrameLayout) findViewById(R.id.fl_basic_sex_nv);
	}

	private void addListener() {
		fl_basic_sex_cancal.setOnClickListener(this);
		fl_basic_sex_nan.setOnClickListener(this);
		fl_basic_sex_nv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Parses the string API level; only above 5 is the slide transition applied, right after
		// finish, to replace the default closing animation.
		int vercode = Integer.valueOf(Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.fl_basic_sex_cancal:
			BasicInforSexActivity.this.finish();
			if (vercode > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		case R.id.fl_basic_sex_nan:
			Bundle nanBundle =new Bundle();  
			nanBundle.putString("basic_info_str","0");  
			// Returns the activity's own launching intent with the extra added, so any extras the
			// caller sent come back too; the caller tells this result apart by code 1009910.
			setResult(1009910, getIntent().putExtras(nanBundle)); 
			finish();  
			break;
		case R.id.fl_basic_sex_nv:
			Bundle nvBundle =new Bundle();  
			nvBundle.putString("basic_info_str","1");  
			setResult(1009910, getIntent().putExtras(nvBundle)); 
			finish(); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("回退---resultCode:" + resultCode + "-requestCode:" + requestCode);
		

		// Each matching request and result pair overwrites the bundle field, and null data is
		// skipped before getExtras is called.
		if (requestCode == 1151 && resultCode == 1009210 && data != null) {
			bundle = data.getExtras();
			if (bundle != null) {
				LogUtil.d("回退---userNmae:" + bundle);
			}
		}

		if (requestCode == 1150 && resultCode == 1009110 && data != null) {
			bundle = data.getExtras();
			if (bundle != null) {
				LogUtil.d("回退---userNmae:" + bundle);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int vercode = Integer.valueOf(Build.VERSION.SDK);
		// Returning true consumes the back key, so only the finish and slide run; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BasicInforSexActivity.this.finish();
			if (vercode > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
