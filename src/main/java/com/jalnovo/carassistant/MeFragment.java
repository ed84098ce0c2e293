/*
 * Shows the signed-in user's profile header (nickname, login name, avatar) above a list of menu
 * rows, and routes taps on those rows to other screens or actions. onCreateView creates the
 * helpers and the static handler, binds the views, registers this fragment as the single click
 * listener and fills the header from TApplication's current user; onResume fills it again each
 * time the page returns and shows or hides the account row and logout row. Login checks for
 * navigation read the SpBiz flag, while onResume decides by the user's login name. Logout goes
 * through a confirmation dialog whose confirm button schedules the sign-out on the shared handler.
 */
package com.jalnovo.carassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.activity.AboutActivity;
import com.jalnovo.carassistant.activity.BasicInformationActivity;
import com.jalnovo.carassistant.activity.CarSettingsActivity;
import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.activity.MyServiceListActivity;
import com.jalnovo.carassistant.activity.OrderListActivity;
import com.jalnovo.carassistant.activity.Suggestion;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.biz.VersionBiz;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.Const;
import com.jalnovo.carassistant.utils.DialogUtil;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One OnClickListener serves every tappable row; onClick tells them apart by view id, so adding a
 * row means binding it in setupViews, registering it in addListeners and adding a case to onClick.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MeFragment";
	private Activity activity;
	private Button btn_left;
	private CustomDialog dialogWX;
	private LinearLayout ll_me_about;
	private LinearLayout ll_me_car_settings;
	private LinearLayout ll_me_message_info;
	private LinearLayout ll_me_phone_settings;
	private LinearLayout ll_me_request;
	private LinearLayout ll_me_share;
	private LinearLayout ll_me_titile;
	private LinearLayout ll_me_update;
	private LinearLayout ll_zhanghao;
	private TextView login_name;
	private SpBiz spBiz;
	private TextView tv_title;
	private UserBiz userBiz;
	private VersionBiz versionBiz;
	private TextView tv_my_order, tv_my_service;// 我的订单，我的预约
	private LinearLayout btn_submit_exitlogin;
	private Context context;
	private TextView tv_me_titile_niname;
	private ImageView iv_me_titile;
	/**
	 * These start as empty strings, so setupViews and initData see "" rather than null on the
	 * first onCreateView, and keep the previous user's values if getCurrentUserInfo later returns
	 * null.
	 */
	String loginNubStr = "";
	String niNameStr = "";
	String sexStr = "";
	private String urlStr = "";
	boolean isGotoPause = false;
	private String getPicpathStr;
	private UserInfo currentInfo;
	private Intent intent;
	private String[] params;
	private NetHelp help;
	private NetImp imp;
	/**
	 * Static, so it is shared by every instance of this fragment and replaced on each
	 * onCreateView; doExit's delayed sign-out runs through whichever handler was created last.
	 */
	public static Handler handler;
	private String[] paramsAllNub;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.d("onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("MeFragmentonCreate");
		LogUtil.d("onCreate");
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the calling thread, which is the
	 * main thread here because onCreateView runs on it, so posted runnables can touch views and
	 * start activities.
	 */
	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("MeFragmentonCreateView");
		View view = inflater.inflate(R.layout.fragment_me, null);
		// Any exception during setup is printed and the inflated view is still returned, so the
		// page can appear with some fields unbound or unfilled.
		try {
			versionBiz = new VersionBiz(getActivity());
			activity = getActivity();
			context = activity.getApplicationContext();
			spBiz = new SpBiz(getActivity());
			// Order matters: setupViews must bind the view fields before addListeners and initData
			// dereference them; if it runs later, those calls throw and the catch below skips the
			// rest.
			createHandler();
			setupViews(view);
			addListeners();
			initData();
			urlStr = spBiz.getStringInfo("is_login_url",
					Const.DEFAULT_USER_HEAD_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Takes the current user from TApplication, shows "佚名" when the nickname is null or empty by
	 * StringUtil.isNull, and loads the avatar through ImageLoader only when a picture path exists;
	 * otherwise it sets the default icon directly.
	 */
	private void initData() {
		currentInfo = TApplication.getInstance().getCurrentUserInfo();
		if (currentInfo != null) {
			loginNubStr = currentInfo.getLoginName();
			niNameStr = currentInfo.getNickName();
			sexStr = currentInfo.getGender();
			getPicpathStr = currentInfo.getPicPath();
		}
		if (StringUtil.isNull(niNameStr)) {
			tv_me_titile_niname.setText("佚名");
		} else {
			tv_me_titile_niname.setText(niNameStr);
		}
		tv_title.setText("我的");
		btn_left.setVisibility(View.GONE);
		// The login name is shown after passing through StringUtil.mobileStr rather than as
		// stored.
		login_name.setText(StringUtil.mobileStr(loginNubStr));
		if (!StringUtil.isNull(getPicpathStr)) {
			ImageLoader.getInstance().displayImage(
					currentInfo.getPicPathAbs(),
					iv_me_titile,
					ImageOptionsUtils.getOptions(
							R.drawable.user_default_icon_dp_72, true, true, 15));
		} else {
			iv_me_titile.setImageResource(R.drawable.user_default_icon_dp_72);
		}

	}

	/**
	 * Binds every view field from the inflated layout; it must finish before any other method here
	 * uses those fields.
	 */
	private void setupViews(View view) {
		ll_me_titile = (LinearLayout) view.findViewById(R.id.ll_me_titile);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		ll_me_car_settings = (LinearLayout) view
				.findViewById(R.id.ll_me_car_settings);
		ll_me_request = (LinearLayout) view.findViewById(R.id.ll_me_request);
		ll_me_share = (LinearLayout) view.findViewById(R.id.ll_me_share);
		ll_me_about = (LinearLayout) view.findViewById(R.id.ll_me_about);
		ll_me_update = (LinearLayout) view.findViewById(R.id.ll_me_update);
		ll_me_phone_settings = (LinearLayout) view
				.findViewById(R.id.ll_me_phone_settings);
		ll_me_message_info = (LinearLayout) view
				.findViewById(R.id.ll_me_message_info);
		iv_me_titile = (ImageView) view.findViewById(R.id.iv_me_titile);
		tv_me_titile_niname = (TextView) view
				.findViewById(R.id.tv_me_titile_niname);
		tv_my_order = (TextView) view.findViewById(R.id.tv_my_order);
		tv_my_service = (TextView) view.findViewById(R.id.tv_my_service);
		login_name = (TextView) view.findViewById(R.id.login_name);
		ll_zhanghao = (LinearLayout) view.findViewById(R.id.ll_zhanghao);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_submit_exitlogin = (LinearLayout) view
				.findViewById(R.id.ll_submit_exitlogin);
		if ("0".equals(sexStr)) {
		} else if ("1".equals(sexStr)) {
		}
	}

	/**
	 * ll_zhanghao and btn_left are bound but not registered here, so taps on them do nothing in
	 * this fragment.
	 */
	private void addListeners() {
		ll_me_titile.setOnClickListener(this);
		ll_me_car_settings.setOnClickListener(this);
		btn_submit_exitlogin.setOnClickListener(this);
		ll_me_about.setOnClickListener(this);
		ll_me_request.setOnClickListener(this);
		ll_me_share.setOnClickListener(this);
		ll_me_update.setOnClickListener(this);
		ll_me_message_info.setOnClickListener(this);
		ll_me_phone_settings.setOnClickListener(this);
		tv_my_order.setOnClickListener(this);
		tv_my_service.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("MeFragmentonStart");
		LogUtil.d("MeFragmentonStart");
	}

	/**
	 * Opens the share dialog and maps its four targets to type codes: tv_wc sends 0, tv_wz 1,
	 * tv_qq 2, tv_qz 3. Each target sends its code and then dismisses the dialog, while cancel
	 * only dismisses.
	 */
	private void doShare() {
		final Dialog shareDialog = DialogUtil.showShareDialog(activity);
		shareDialog.findViewById(R.id.tv_wz).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						doShare(1);
						shareDialog.dismiss();
					}
				});
		shareDialog.findViewById(R.id.tv_qz).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						doShare(3);
						shareDialog.dismiss();
					}
				});
		shareDialog.findViewById(R.id.tv_qq).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						doShare(2);
						shareDialog.dismiss();
					}
				});
		shareDialog.findViewById(R.id.tv_wc).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						doShare(0);
						shareDialog.dismiss();
					}
				});
		shareDialog.findViewById(R.id.tv_cancle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
	}

	/**
	 * This fragment performs no sharing itself; it only broadcasts the ACTION_SHARE action with
	 * the chosen code in the "type" extra.
	 */
	private void doShare(int type) {
		Intent intent = new Intent("com.jalnovo.carassistant.ACTION_SHARE");
		intent.putExtra("type", type);
		activity.sendBroadcast(intent);

	}

	/**
	 * Apart from logging, this only sets isGotoPause; nothing else in this fragment depends on the
	 * pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d("MeFragmentonPause");
		LogUtil.d("MeFragmentonPause");
		isGotoPause = true;
	}

	/**
	 * Refreshes the header every time the page becomes visible. Unlike initData it does not check
	 * currentInfo for null, so a missing user throws inside the try, is printed, and leaves the
	 * previous display in place.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();

			currentInfo = TApplication.getInstance().getCurrentUserInfo();
			loginNubStr = currentInfo.getLoginName();
			niNameStr = currentInfo.getNickName();
			sexStr = currentInfo.getGender();
			// Logged-out is decided by an exact match with "": a null login name takes the
			// logged-in branch. GONE removes the account row from the layout, while INVISIBLE
			// keeps the logout row's space. The nickname is not reset here.
			if ("".equals(loginNubStr)) {
				iv_me_titile.setImageResource(R.drawable.user_default_icon_dp_72);
				ll_zhanghao.setVisibility(View.GONE);
				btn_submit_exitlogin.setVisibility(View.INVISIBLE);
			} else {
				ll_zhanghao.setVisibility(View.VISIBLE);
				btn_submit_exitlogin.setVisibility(View.VISIBLE);
				// This branch sets the nickname as stored, without the "佚名" fallback that initData
				// applies.
				tv_me_titile_niname.setText(niNameStr);
				sexStr = currentInfo.getGender();
				if ("1".equals(sexStr)) {
				} else if ("2".equals(sexStr)) {
				}
				getPicpathStr = currentInfo.getPicPath();
				if (!StringUtil.isNull(getPicpathStr)) {
					ImageLoader.getInstance().displayImage(
							currentInfo.getPicPathAbs(),
							iv_me_titile,
							ImageOptionsUtils.getOptions(
									R.drawable.user_default_icon_dp_72, true,
									true, 15));
				} else {
					iv_me_titile
							.setImageResource(R.drawable.user_default_icon_dp_72);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("onSaveInstanceState");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestray");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d("onDetach");
	}

	@Override
	public void onClick(View v) {
		// Build.VERSION.SDK is a string, so it is parsed here. For example, "19" gives 19, which
		// is greater than 5, so every case below applies the slide animation; the login screen is
		// always opened without it.
		int version = Integer.valueOf(Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.ll_me_titile:// 头像
			// isLoggedIn is true when the user is logged in. When it is false, the login screen
			// opens and the preference "pref_is_login_fromlogin" records that login started from
			// here.
			if (!isLoggedIn()) {
				// The flag is written after startActivity returns, which happens before the new
				// activity actually starts, so the login screen can still read the flag.
				startActivity(new Intent(getActivity(), LoginActivity.class));
				spBiz.putBooleanInfo("pref_is_login_fromlogin", true);
			} else {
				startActivity(new Intent(getActivity(), BasicInformationActivity.class));
				if (version > 5) {
					getActivity().overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
			break;
		case R.id.tv_my_order:// 1、我的订单
			startActivity(new Intent(getActivity(), OrderListActivity.class));
			if (version > 5) {
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.tv_my_service:// 2、我的预约
			startActivity(new Intent(getActivity(), MyServiceListActivity.class));
			if (version > 5) {
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}

			break;
		case R.id.ll_me_car_settings:// 车辆设置
			if (!isLoggedIn()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				spBiz.putBooleanInfo("pref_is_login_fromlogin", true);
			} else {
				startActivity(new Intent(getActivity(), CarSettingsActivity.class));
				if (version > 5) {
					getActivity().overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
			break;
		case R.id.ll_me_message_info:
			if (!isLoggedIn()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				spBiz.putBooleanInfo("pref_is_login_fromlogin", true);
			}
			break;
		case R.id.ll_me_phone_settings:
			break;
		case R.id.ll_me_request:
			startActivity(new Intent(getActivity(), Suggestion.class));
			if (version > 5) {
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.ll_me_share:
			doShare();
			if (version > 5) {
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.ll_me_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			if (version > 5) {
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.ll_me_update:
			// The version check is delegated entirely to VersionBiz; the fragment passes true and
			// does nothing with the result.
			versionBiz.doCheckVersion(true);
			break;
		case R.id.ll_submit_exitlogin:
			doExit();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the login flag kept in SpBiz, not currentInfo, so it can disagree with onResume's test
	 * on the login name.
	 */
	private boolean isLoggedIn() {
		return spBiz.isLogin();
	}

	/**
	 * 退出提示
	 */
	private void doExit() {
		// The dialog is built only on the first call and cached in dialogWX, so later calls reuse
		// the same dialog and its listeners.
		if (dialogWX == null) {
			String m = "确认退出" + getResources().getString(R.string.app_name)
					+ "?";
			dialogWX = new CustomDialog.Builder(getActivity())
					.setTitle("退出")
					.setMessage(m)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The sign-out runs 500 ms after the dialog is dismissed.
									// Within it, saveLoginLog must run first because it reads the
									// login name that is cleared two lines later, and the stored
									// state is logged out before LoginActivity starts.
									handler.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													saveLoginLog();
													spBiz.setLogin(false);
													spBiz.setLoginName("");
													Intent intent = new Intent();
													intent.setClass(activity,
															LoginActivity.class);
													// CLEAR_TOP closes any activities above an existing
													// LoginActivity in the task, and activity.finish()
													// then closes the host activity of this fragment.
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													activity.finish();
												}
											}, 500);
								}
							}).create();
		}
		dialogWX.show();
	}

	/**
	 * Fetches the UserBiz singleton on first use, then collects the stored user id
	 * (pref_user_userid, default ""), the login name, and the device IP and MAC addresses from
	 * Tools, using the application context.
	 */
	private void saveLoginLog() {
		if (userBiz == null) {
			userBiz = UserBiz.getInstance();
		}
		String mid = spBiz.getStringInfo("pref_user_userid", "");
		String loginAccount = spBiz.getLoginName();
		String ip = Tools
				.getIPAddress(TApplication.getInstance().getApplicationContext());
		String mac = Tools.getMac(TApplication.getInstance()
				.getApplicationContext());
	}
}
