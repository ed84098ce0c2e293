/*
 * Shows one message's details, read from the static field info, which the caller must set before
 * starting this activity. onCreate binds the views and then fills them from info. The car-number
 * and terminal rows, value and title alike, are hidden when their value is empty. The title-bar
 * button and the hardware back key both finish; the key path adds a slide animation.
 */
package com.jalnovo.carassistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.model.MessageInfo;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.StringUtil;

public class MessageDetailActivity extends BaseActivity implements OnClickListener {
	private final String TAG = "SuggestionDetailActivity";
	/**
	 * Static, so it is shared by every instance and lives until it is overwritten.
	 */
	public static MessageInfo info;
	private Button btn_left;
	private TextView tv_msg_title;
	private TextView tv_title,tv_content,tv_time,tv_car_number,tv_device;
	private LinearLayout ll_deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 消息由列表放在静态字段里交来；进程被回收后重建时它已为空，没有消息可显示就关掉
		if (info == null) {
			finish();
			return;
		}
		// The layout is inflated only after the null check, so an instance that finishes at once
		// never builds views.
		setContentView(R.layout.msg_detail_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		LogUtil.d("Login-onCreate():");
		setupViews();
		addListener();
		initData();
	}

	private void initData() {
		// StringUtil.isNull decides visibility; an empty car number hides both the value and its
		// title row.
		if(StringUtil.isNull(info.getCarnumber())){
			tv_car_number.setVisibility(View.GONE);
			findViewById(R.id.tv_car_number_title).setVisibility(View.GONE);
		}else{
			tv_car_number.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_car_number_title).setVisibility(View.VISIBLE);
			tv_car_number.setText(info.getCarnumber());
		}
		if(StringUtil.isNull(info.getTerminal())){
			tv_device.setVisibility(View.GONE);
			findViewById(R.id.tv_device_title).setVisibility(View.GONE);
		}else{
			tv_device.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_device_title).setVisibility(View.VISIBLE);
			tv_device.setText(info.getTerminal());
		}
		tv_content.setText(info.getMsgContent());
		tv_msg_title.setText(info.getMsgTitle());
		tv_time.setText(info.getCreateTime());
	}
	private void setupViews() {
		ll_deal = (LinearLayout) findViewById(R.id.ll_deal);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("消息详情");
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_device = (TextView) findViewById(R.id.tv_device);
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
	}

	private void addListener() {
		btn_left.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 14) {
		}
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Parses the legacy SDK string into an int for the version check below.
		int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The slide animation is applied after finish, only above API level 5. Returning true
			// keeps the default back handling from running again.
			if (currentapiVersion > 5)
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
