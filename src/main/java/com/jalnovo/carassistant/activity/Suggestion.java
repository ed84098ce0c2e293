/*
 * Lets the user tick one or more feedback categories, write a note and submit it, then shows the
 * outcome. doSubmit checks the form, joins the ticked labels and passes user id, note, categories
 * and token to imp.getSuggestion together with handler, which later gets the reply, resets the
 * form on success and closes the progress dialog. The three id arrays are parallel by index, so
 * cbs[i], tvs[i] and row llIds[i] all describe the same category. KeyboardStateObserver watches
 * layout changes and swaps which of the two character counters is visible.
 */
package com.jalnovo.carassistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.biz.VersionBiz;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion extends BaseActivity implements OnClickListener
{
	private final String TAG = "Suggestion" ;
	private Handler handler ;
	private TextView tv_title;
	private TextView tv_pre_text, tv_pre_text2;
	private Button btn_left ,btn_submit,btn_right;
	private NetHelp help;
	private NetImp imp;
	private EditText et_suggestion;
	private UserBiz userBiz;
	private VersionBiz versionBiz;
	private SpBiz spBiz;
	private CheckBox [] cbs;
	private TextView[] tvs;
	/**
	 * Parallel to ids and llIds: index i in all three arrays names one category, and the hardcoded
	 * checkIndex(0..4) calls in onClick rely on this order.
	 */
	private int []tvIds = new int[]{R.id.tv0,R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4};
	private int []ids = new int[]{R.id.cb_soft,R.id.cb_question,R.id.cb_join,R.id.cb_device,R.id.cb_sugestion};
	private int []llIds = new int[]{R.id.ll_0,R.id.ll_1,R.id.ll_2,R.id.ll_3,R.id.ll_4};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		versionBiz = new VersionBiz(this);
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		imp = new NetImp(this, help);
		createHandler();
		setupViews();
		addListener();
	}
	private void createHandler() {
		// Created on the main thread in onCreate, so messages sent to it are handled on the UI
		// thread where the views may be changed.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Reply to the submit carries a JSONObject; only a code of "0" counts as success,
				// and a code that fails to parse stays null and goes to the failure branch.
				if (msg.what == 1001023) {
					JSONObject result = (JSONObject) msg.obj;
					if (null != result) {
						String code = null;
						try {
							code = result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!StringUtil.isNull(code) && code.equals("0")) {
							et_suggestion.getText().clear();
							// Success resets the form: each ticked box is cleared and its label
							// goes back to text_main, the same look checkIndex gives an unticked
							// row.
							for(int i=0;i<cbs.length;i++){
								if(cbs[i].isChecked()){
									cbs[i].setChecked(false);
									tvs[i].setTextColor(getResources().getColor(R.color.text_main));
								}
							} 
							ToastUtil.showToast(Suggestion.this, "提交成功！");
							try {
								result.getJSONObject("data");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Starts with the code as fallback (so a missing code shows null) and
							// is replaced by the server's msg field when that field exists.
							String text = "提交失败:" + code;
							try {
								text = "提交失败:"+result.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(Suggestion.this, text, true, 0);
						}
					} else {
						MyToast.showToast(Suggestion.this, "提交失败：服务器异常", true, 0);
					}
				} else if(msg.what == 1002){
					String mes = msg.getData().getString("message");
					ToastUtil.showToast(Suggestion.this, mes);
				} else if(msg.what == 1003){
					ToastUtil.showToast(Suggestion.this, getResources().getString(R.string.connected_error));
				} else if(msg.what == 1004){
					ToastUtil.showToast(Suggestion.this, getResources().getString(R.string.data_parse_error));
				}
				// Runs after every message type, unknown ones included, so any reply closes the
				// dialog that doSubmit opened.
				Tools.dismissCurrentDlg();
			};
		};

	}
	private void setupViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("历史");
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_pre_text = (TextView) findViewById(R.id.tv_pre_text);
		tv_pre_text2 = (TextView) findViewById(R.id.tv_pre_text2);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_suggestion = (EditText) findViewById(R.id.et_suggestion);
		// Both arrays are sized by the id arrays, which hold five entries each, so the loop below
		// fills them in step.
		cbs = new CheckBox[ids.length];
		tvs = new TextView[tvIds.length];
		for(int i=0;i<ids.length;i++){
			cbs[i] = (CheckBox)findViewById(ids[i]);
			tvs[i] = (TextView)findViewById(tvIds[i]);
		}
	}
	private void addListener() {
		for(int i=0;i<ids.length;i++){
			cbs[i].setOnClickListener(this);
		}
		for(int i=0;i<llIds.length;i++){
			findViewById(llIds[i]).setOnClickListener(this);
		}
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
		et_suggestion.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil.d("TextWatcher-s.length1:"+s.length());
				// Reaching 400 characters takes the focus from the field, so typing stops but the
				// text already entered stays; a tap on the field gives it back for editing.
				if (s.length() >= 400) {
					et_suggestion.setFocusable(false);
					et_suggestion.setFocusableInTouchMode(true);
					ToastUtil.showToast(Suggestion.this, "内容太长了");
				}
				// Both counters get the same text; the keyboard observer decides which one is
				// shown.
				tv_pre_text.setText(" " + s.length() + "/400");
				tv_pre_text2.setText(" " + s.length() + "/400");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtil.d("TextWatcher-s.length2:"+s.length());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.d("TextWatcher-s.length3:"+s.length());
			}
		});
		
		// Must run after setContentView, because the observer reads the first child of the content
		// frame when it is built.
		KeyboardStateObserver.getKeyboardStateObserver(Suggestion.this)
		.setKeyboardVisibilityListener(
			new KeyboardStateObserver.OnKeyboardVisibilityListener() {
				@Override
				public void onKeyboardShow() {
					tv_pre_text.setVisibility(View.GONE);
					tv_pre_text2.setVisibility(View.VISIBLE);
				}
				@Override
				public void onKeyboardHide() {
					tv_pre_text2.setVisibility(View.GONE);
					tv_pre_text.setVisibility(View.VISIBLE);
				}
			});
		
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Suggestion.this, SuggestionListActivity.class);
				startActivity(intent);
				// The slide animation is applied only on API levels above 5.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
					Suggestion.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
	
	}

	private void doSubmit() {
		String suggestion = "";
		// Joins ticked labels in index order, e.g. with boxes 0 and 2 ticked and labels A and C
		// this gives "A,C,", and the trailing comma is stripped below.
		for (int i = 0; i < cbs.length; i++) {
			if (cbs[i].isChecked()) {
				suggestion += tvs[i].getText().toString() + ",";
			}
		}
		if (StringUtil.isNull(suggestion)) {
			ToastUtil.showToast(this, "需要勾选一个分类哦！");
			return;
		}
		String remark = et_suggestion.getText().toString().trim();
		// Length is checked after trimming, so 12 characters with 3 surrounding spaces leave 9 and
		// are rejected.
		if (StringUtil.isNull(remark) || remark.length()<10) {
			ToastUtil.showToast(this, "内容太短了");
			return;
		}
		if(suggestion.endsWith(",")){
			suggestion = suggestion.substring(0,suggestion.length()-1);
		}
		try {
			String versionNumber = "v" + versionBiz.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String id = TApplication.getInstance().getCurrentUserInfo().getId();
		// Parameters are positional: user id, note, comma-joined categories, access token; the
		// reply arrives on handler, which dismisses the dialog shown next.
		imp.getSuggestion(new String[]{id, remark, suggestion, spBiz.getTokenAccess()}, handler);
		Tools.showProgressDialog(this, R.string.loading);
		// Dropping focus and hiding the soft keyboard shrinks the height difference, so the
		// observer switches back to the lower counter.
		et_suggestion.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_suggestion.getWindowToken(), 0);
	}

	/**
	 * Toggles a category when its row is tapped, setting the box and label color together:
	 * text_main_light when ticked, text_main when not.
	 */
	private void checkIndex(int index){
		if (cbs[index].isChecked()) {
			cbs[index].setChecked(false);
			tvs[index].setTextColor(getResources().getColor(R.color.text_main));
		} else {
			cbs[index].setChecked(true);
			tvs[index].setTextColor(getResources().getColor(R.color.text_main_light));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_soft:
			case R.id.cb_question:
			case R.id.cb_join:
			case R.id.cb_device:
			case R.id.cb_sugestion:
				// A CheckBox has already flipped its own state when its click listener runs, so
				// only the matching label color is updated here.
				for(int i=0;i<cbs.length;i++){
					if(v.getId()==ids[i]){
						if(cbs[i].isChecked()){
							tvs[i].setTextColor(getResources().getColor(R.color.text_main_light));
						} else {
							tvs[i].setTextColor(getResources().getColor(R.color.text_main));
						}
					}
				}
				break;
			case R.id.ll_0:
				checkIndex(0);
				break;
			case R.id.ll_1:
				checkIndex(1);
				break;
			case R.id.ll_2:
				checkIndex(2);
				break;
			case R.id.ll_3:
				checkIndex(3);
				break;
			case R.id.ll_4:
				checkIndex(4);
				break;
			default:
				break;
		}
	}
	/**
	 * Infers whether the soft keyboard is open from how much of the root view the visible window
	 * frame covers, and reports each change to one listener.
	 */
	public static class KeyboardStateObserver
	{
		private final String TAG = KeyboardStateObserver.class.getSimpleName();

		private View mChildOfContent;
		/**
		 * Starts at 0, so the first layout pass with a nonzero frame height always counts as a
		 * change and reports an initial show or hide.
		 */
		private int usableHeightPrevious;
		private OnKeyboardVisibilityListener listener;

		public interface OnKeyboardVisibilityListener {
			void onKeyboardShow();

			void onKeyboardHide();
		}


		public KeyboardStateObserver(final Activity contextObj) {

			FrameLayout content = (FrameLayout) contextObj.findViewById(android.R.id.content);
			mChildOfContent = content.getChildAt(0);
			// Each instance adds its own layout listener; getKeyboardStateObserver builds a new
			// instance on every call.
			mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							possiblyResizeChildOfContent();
						}
					});
		}

		public static KeyboardStateObserver getKeyboardStateObserver(Activity contextObj)
		{
			return new KeyboardStateObserver(contextObj);
		}

		public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
			this.listener = onKeyboardVisibilityListener;
		}


		private void possiblyResizeChildOfContent() {

			int usableHeightNow = computeUsableHeight();
			if (usableHeightNow != usableHeightPrevious) {
				int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
				int heightDifference = usableHeightSansKeyboard - usableHeightNow;

				// More than a quarter of the root height hidden counts as keyboard shown, e.g.
				// root 1920 and usable 1000 give 920 > 480, while usable 1850 gives 70 and counts
				// as hidden.
				if (heightDifference > (usableHeightSansKeyboard / 4)) {
					// keyboard probably just became visible
					if (listener != null) {
						listener.onKeyboardShow();
					}
				} else {
					// keyboard probably just became hidden
					if (listener != null) {
						listener.onKeyboardHide();
					}
				}
				// Saved only on change, so repeated layout passes at the same height do not fire
				// the listener again.
				usableHeightPrevious = usableHeightNow;

				Log.d(TAG, "usableHeightNow: " + usableHeightNow + " | usableHeightSansKeyboard:" + usableHeightSansKeyboard + " | heightDifference:" + heightDifference);
			}
		}

		/**
		 * Height of the visible window frame.
		 */
		private int computeUsableHeight() {
			Rect r = new Rect();
			mChildOfContent.getWindowVisibleDisplayFrame(r);

			Log.d(TAG, "rec bottom>" + r.bottom + " | rec top>" + r.top);
			return (r.bottom - r.top);
		}
	}
}
