/*
 * Picks one of the two fixed texts held in the class by the int extra "type". Only 0 selects the
 * user agreement; the back button in the title bar closes the screen.
 */
package com.jalnovo.carassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;

/**
 * The terms page: extra "type" 1 shows the terms of service, 0 the user agreement.
 */
public class ClauseActivity extends BaseActivity {
	/**
	 * Sections are separated by a blank line ("\n\n") and shown as plain text in a single
	 * TextView.
	 */
	private static final String CLAUSE_TEXT = "一、服务内容\n"
			+ "本应用为已绑定车载终端的车辆提供远程控车、车辆定位、轨迹回放、行程统计、报警提醒等服务。\n\n"
			+ "二、服务期限\n"
			+ "服务按所购服务套餐的期限提供，到期后需续费方可继续使用远程控车等功能。\n\n"
			+ "三、使用规范\n"
			+ "请在确保车辆周边安全的情况下使用远程控车功能，因不当操作造成的损失由使用者自行承担。\n\n"
			+ "四、服务变更\n"
			+ "我们可能根据需要调整服务内容，调整后将在应用内公布。";
	private static final String USER_TEXT = "一、帐号\n"
			+ "用户以手机号注册帐号，应妥善保管帐号和密码，因帐号密码泄露造成的损失由用户自行承担。\n\n"
			+ "二、个人信息\n"
			+ "我们仅为提供服务而收集必要的个人信息和车辆位置信息，不会向无关第三方披露。\n\n"
			+ "三、用户义务\n"
			+ "用户不得利用本应用从事违法活动，不得干扰服务的正常运行。\n\n"
			+ "四、协议生效\n"
			+ "用户注册或使用本应用即表示同意本协议。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clause);
		// The default of 1 means a caller that passes no type gets the terms of service; any other
		// non-zero value, such as 5, also goes to the else branch.
		int type = getIntent().getIntExtra("type", 1);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_clause_content);
		if (type == 0) {
			tv_title.setText("用户协议");
			tv_content.setText(USER_TEXT);
		} else {
			tv_title.setText("服务条款");
			tv_content.setText(CLAUSE_TEXT);
		}
		((Button) findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
