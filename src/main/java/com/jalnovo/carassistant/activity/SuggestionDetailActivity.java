/*
 * Shows one submitted feedback entry read from the static field info, which must be set before
 * this activity starts because initData reads it straight away. Views are looked up first and then
 * filled: the note and its time, one tag per category, and the handling block only when the deal
 * status is "2". The back key and the left button both close the screen, and only the back key
 * adds a slide animation.
 */
package com.jalnovo.carassistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.model.SuggestionInfo;
import com.jalnovo.carassistant.utils.LogUtil;

public class SuggestionDetailActivity extends BaseActivity implements OnClickListener
{
	private final String TAG = "SuggestionDetailActivity" ;
	public static SuggestionInfo info;
    private LinearLayout ll_deal;
	private TextView tv_title;
	private TextView tv_content,tv_time,tv_admin,tv_su_content,tv_su_time;
	private Button btn_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggesstion_detail_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		LogUtil.d("Login-onCreate():");
		setupViews();
		addListener();
		// Must come after setupViews, since it writes into the views found there.
		initData();
	}
	/**
	 * 动态创建按钮
	 */
	private void createButtons(String content) {
		// Full-width commas become ASCII first so both kinds split, e.g. "A，B,C" gives three tags;
		// split drops trailing empty pieces, but an empty string still yields one empty tag.
		content = content.replaceAll("，", ",");
		LayoutInflater inflater = getLayoutInflater();
		String[] str = content.split(",");
		LinearLayout ll_list =(LinearLayout) findViewById(R.id.ll_list);
		for (int i = 0; i < str.length; i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_tag, null);
			TextView tv_tag_name = (TextView) layout.findViewById(R.id.tv_tag_name);
			tv_tag_name.setText(str[i]);
			ll_list.addView(layout);
		}
	}
	private void initData() {
		tv_su_content.setText(info.getRemark());
		tv_su_time.setText(info.getTime());
		createButtons(info.getSuggestion());
		// Any other status, null included, hides the whole handling block and leaves its text
		// views empty.
		if("2".equals(info.getDealStatus())){
			tv_content.setText(info.getDealContent());
			tv_time.setText(info.getDealTime());
			tv_admin.setText(info.getDealUser());
		}else{
			ll_deal.setVisibility(View.GONE);
		}
	}

	private void setupViews() {
		ll_deal=(LinearLayout)findViewById(R.id.ll_deal);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("详情");
		tv_su_time = (TextView) findViewById(R.id.tv_su_time);
		tv_su_content = (TextView) findViewById(R.id.tv_su_content);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
	}
	private void addListener() {
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {

		case R.id.btn_left:
			this.finish();
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		// Back finishes with the reverse slide animation on API levels above 5, whereas the left
		// button in onClick finishes without one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (currentapiVersion > 5) {
				this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
