/*
 * One-field edit screen whose title, keyboard type, hint and validation are all chosen by the
 * "pref_str_niname" extra, and whose field is prefilled from "pref_str_curee_value". On confirm,
 * the trimmed text goes through the checks for that title (email, nickname length, QQ digits, name
 * pattern, non-empty plate). A failed check shows a toast and the screen stays open. Valid input
 * is passed back through setResult with code 1009310 and the extra "basic_info_str", and then the
 * screen finishes. A TextWatcher calls isEmptyNull, which keeps inputContentStr and the clear icon
 * in step with the field.
 */
package com.jalnovo.carassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.ToastUtilNoRe;

import java.util.regex.Pattern;

public class BasicInforNiNameActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "BasicInforNiNameActivity";
	private EditText et_pleace_inputinfor;
	private Button btn_right;
	private Button btn_left;
	private TextView tv_title;

	String titleStr = "";
	String inputTransmitStr = "";
	String inputContentStr = "";
	/**
	 * Filled from the saved login name in setupViews.
	 */
	String mobileStr = "";
	private ImageView iv_ivsearch_delalltext;
	private LinearLayout ll_ivsearch_delalltext;

	Intent intent;

	private Handler handler;
	private SpBiz spBiz;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_information_nianame);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		spBiz = new SpBiz(BasicInforNiNameActivity.this);
		intent = getIntent();
		titleStr = intent.getStringExtra("pref_str_niname");

		inputTransmitStr = intent.getStringExtra("pref_str_curee_value");
		// The placeholder "未设置" is cleared so it never appears as editable text.
		if ("未设置".equals(inputTransmitStr)) {
			inputTransmitStr = "";
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Reads "su" and does nothing with it.
				case 11111:
					Bundle b1 = msg.getData();
					@SuppressWarnings("unused")
					String su = b1.getString("su");

					break;
				case 1002:
					// Clears the field, then shows the "message" string from the bundle.
					et_pleace_inputinfor.getText().clear();
					Bundle b = msg.getData();
					String str_msg = b.getString("message");

					ToastUtil.showToast(BasicInforNiNameActivity.this, str_msg);
					break;

				case 1003:
					ToastUtil.showToast(BasicInforNiNameActivity.this, BasicInforNiNameActivity.this.getResources().getString(R.string.connected_error));
					break;

				case 1004:
					ToastUtil.showToast(BasicInforNiNameActivity.this, BasicInforNiNameActivity.this.getResources().getString(R.string.data_parse_error));
					break;

				default:
					break;
				}
			}

		};

		setupViews();
		addListener();

	}

	private void setupViews() {
		mobileStr = spBiz.getLoginName();
		et_pleace_inputinfor = (EditText) findViewById(R.id.et_pleace_inputinfor);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_ivsearch_delalltext = (ImageView) findViewById(R.id.iv_ivsearch_delalltext);
		ll_ivsearch_delalltext = (LinearLayout) findViewById(R.id.ll_ivsearch_delalltext);

		// An ARGB value with alpha 00 makes the title background fully transparent.
		tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		tv_title.setText(titleStr);

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("确定");

		// Each check uses equals, so at most one input type applies for a given title.
		if ("设备手机号".equals(titleStr)) {
			et_pleace_inputinfor.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if ("用户手机号".equals(titleStr) || "电话1".equals(titleStr) || "电话2".equals(titleStr) || "QQ".equals(titleStr) || "qq".equals(titleStr)) {
			et_pleace_inputinfor.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		if ("公司电话".equals(titleStr) || "维修电话".equals(titleStr)) {
			et_pleace_inputinfor.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		if ("邮箱".equals(titleStr)) {

			et_pleace_inputinfor.setHint("请输入" + titleStr + "例如：name@mail.example");
		} else {
			et_pleace_inputinfor.setHint("请输入" + titleStr);
		}
		if (!"".equals(inputTransmitStr)) {
			// The TextWatcher is attached later in addListener, so this prefill does not run
			// isEmptyNull.
			et_pleace_inputinfor.setText(inputTransmitStr);
		}
		et_pleace_inputinfor.setFocusable(true);
		et_pleace_inputinfor.setFocusableInTouchMode(true);
		et_pleace_inputinfor.requestFocus();

	}

	// 实现监听
	private void addListener() {
		btn_right.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		ll_ivsearch_delalltext.setOnClickListener(this);
		btn_left.setOnClickListener(this);

		et_pleace_inputinfor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String input = s.toString().trim();
				// Called for its side effect: it refreshes inputContentStr and toggles the clear
				// icon while typing.
				boolean nullb = isEmptyNull();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This sees the text before the change; onTextChanged then runs again with the new
				// text.
				boolean nullb = isEmptyNull();

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


	}

	@Override
	public void onClick(View v) {

		int osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:

			finish();
			if (osVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		case R.id.btn_right:

			String input = et_pleace_inputinfor.getText().toString().trim();

			if ("邮箱".equals(titleStr.toString().trim())) {
				StringUtil.emailFormat(input);

				// An empty email passes this check, then fails later with the generic "请正确输入"
				// toast because isEmptyNull returns true.
				if (!StringUtil.isNull(input) && !StringUtil.checkEmailWithSuffix(input)) {
					MyToast.showToast(getApplicationContext(), "请正确输入您的邮箱", true, 0);
					return;
				}
			}
			if ("昵称".equals(titleStr.toString().trim())) {
				// Lengths of 16 or more are rejected, so a nickname can be at most 15 characters.
				if (input.length() >= 16) {
					MyToast.showToast(getApplicationContext(), "昵称请勿超过16字，请重新输入", true, 0);
					return;
				}
			}

			if ("QQ".equals(titleStr.toString().trim()) || "qq".equals(titleStr.toString().trim())) {
				Pattern p = Pattern.compile("[1-9][0-9]{4,10}");
				// The static Pattern.matches is called through the instance and must match the
				// whole input: 5 to 11 digits with no leading zero. For example "12345" passes and
				// "01234" fails.
				boolean isNum = p.matches(p.toString(), input);
				if (!isNum) {
					MyToast.showToast(getApplicationContext(), "请正确输入您的QQ", true, 0);
					return;
				}

			}
			if ("姓名".equals(titleStr.toString().trim())) {
				if ("".equals(input)) {
					MyToast.showToast(getApplicationContext(), "请输入" + titleStr, true, 0);
					return;
				} else {
					Pattern p = Pattern.compile("([\u4e00-\u9fa5]{2,8})|([a-zA-Z]{1,10})");// 2-8位汉字或1-10位英文
					// The whole input must be 2 to 8 characters from the CJK range or 1 to 10
					// Latin letters; a mix of the two fails.
					boolean isName = p.matches(p.toString(), input);
					if (!isName) {
						MyToast.showToast(getApplicationContext(), "请正确输入您的姓名", true, 0);
						return;
					}
				}

			}
			// 车牌号码输入校验
			if("车牌号码".equals(titleStr)) {
				if(TextUtils.isEmpty(input)) {
					MyToast.showToast(getApplicationContext(), "车牌号不能为空", true, 0);
					return;
				}
			}

			// This also copies the trimmed text into inputContentStr, which is the value returned
			// below. The return is true when that text is empty.
			boolean isEmpty = isEmptyNull();

			if (!isEmpty) {
				if ("设备手机号".equals(titleStr)) {
					// 设备手机号处理
					if (StringUtil.isMobileNO(inputContentStr)) {
						Bundle b = new Bundle();
						b.putString("basic_info_str", inputContentStr);
						// Every title returns the same result code, so the caller tells fields
						// apart by its own request.
						setResult(1009310, getIntent().putExtras(b));
						finish();

					} else {
						ToastUtilNoRe.showToast(getApplicationContext(), "请输入正确的手机号");
					}

				} else {
					Bundle b = new Bundle();
					b.putString("basic_info_str", inputContentStr);
					setResult(1009310, getIntent().putExtras(b));
					finish();

				}
			} else {
				// An empty device phone is the only empty value passed back, which lets that field
				// be cleared.
				if ("设备手机号".equals(titleStr)) {
					Bundle b = new Bundle();
					b.putString("basic_info_str", inputContentStr);
					setResult(1009310, getIntent().putExtras(b));
					finish();

				} else {

					MyToast.showToast(getApplicationContext(), "请正确输入" + titleStr, true, 0);

				}

			}

			break;
		case R.id.ll_ivsearch_delalltext:

			// Setting empty text fires the watcher, which hides the clear icon.
			et_pleace_inputinfor.setText("");
			break;

		default:
			break;
		}

	}

	/**
	 * Holds the extras from whichever of the two accepted result pairs came in last.
	 */
	private Bundle bundle;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Extras are kept only for request 1151 with result 1009210 or request 1150 with result
		// 1009110.
		if (requestCode == 1151 && resultCode == 1009210) {
			if (data != null) {
				bundle = data.getExtras();
			}
		}
		if (requestCode == 1150 && resultCode == 1009110) {
			if (data != null) {
				bundle = data.getExtras();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads and trims the input into inputContentStr. It shows the clear icon when text is present
	 * and hides it otherwise, and returns true for empty text.
	 */
	private boolean isEmptyNull() {
		inputContentStr = et_pleace_inputinfor.getText().toString().trim();
		boolean isEmpty = TextUtils.isEmpty(inputContentStr);
		if (!isEmpty) {
			iv_ivsearch_delalltext.setVisibility(View.VISIBLE);
			return false;
		}

		iv_ivsearch_delalltext.setVisibility(View.INVISIBLE);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		// Back is consumed here, and the slide-out animation plays above API level 5.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (osVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
