/*
 * Builds the car home screen: a pull-to-refresh scroll page with feature tiles and an
 * auto-rotating ad banner. onCreate creates the helper objects and the inflater, then onCreateView
 * inflates the layout, finds the views, builds the banner from cached ad records or bundled
 * images, and registers listeners. A Timer task posts MSG_AD_TASK every 6 seconds to the handler,
 * which advances currentIndex, wraps it at the page count and moves the pager and its dots
 * together. The same handler shows error toasts and ends the refresh on 1003 and 1004, and
 * replaces the stored and shown ads when 1047 delivers a non-empty list.
 */
package com.jalnovo.carassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.adapter.MyAdapter;
import com.jalnovo.carassistant.biz.ADBiz;
import com.jalnovo.carassistant.biz.CarBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.ADEntity;
import com.jalnovo.carassistant.model.CarDataEntity;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.view.MyAnimation;
import com.jalnovo.carassistant.view.MyScrollview;
import com.jalnovo.carassistant.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the tiles and as the scroll listener for the scroll view, so both
 * callbacks land in this class.
 */
public class CarFragment1 extends Fragment implements View.OnClickListener, MyScrollview.ISmartScrollChangedListener{

	public static final String TAG = "CarFragment";

	private Activity activity;
	private SpBiz spBiz;
	private CarBiz carBiz;

	private LinearLayout ll_data, ll_location, ll_condition, ll_message, ll_carlife,ll_title;
	private ADBiz adBiz;
	private ArrayList<View> views;
	private MyAdapter adapter;
	private NetImp netImp;
	/**
	 * Shared by swipes, timer ticks and dot building; it has to stay below views.size() because it
	 * indexes dots directly.
	 */
	private int currentIndex;
	private LayoutInflater inflater;
	private ImageView[] dots;
	private NetHelp help;
	private NetImp imp;
	private ViewPager viewPager;
	private LinearLayout ll;
	private AnimationDrawable animationDrawableVoicet, animationDrawableVoiceb;
	private MyAnimation animation;
	private LinearLayout lin_zhilin;
	private RelativeLayout rel;
	private int height;
	private MyScrollview scrollView;
	private PullToRefreshLayout refreshLayout;

	String loginNubStr = "";
	// 调用接口返回结果
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The handler is created when the fragment is constructed, so it binds to that
			// thread's looper; that is what lets ADTask touch views from the timer thread through
			// a message.
			switch (msg.what) {
			case 10471:
				if ((Boolean) msg.obj) {

				}
				break;

			case 1410:
				ArrayList<?> alarmInfoEntityList = (ArrayList<?>) msg.obj;
				if (alarmInfoEntityList != null && alarmInfoEntityList.size() != 0) {

				}
				break;
			case 1416:
				// Stops any running animation after a 2000 ms delay.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (animation != null)
							animation.cancel();
					}
				}, 2000);
				CarDataEntity entity = (CarDataEntity) msg.obj;
				break;

			// 网络请求出错
			case 1003:
				ToastUtil.showToast(activity,
						getResources().getString(R.string.connected_error));
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (animation != null)
							animation.cancel();
					}
				}, 2000);
				// Ends the pull-to-refresh state so the header does not stay open after the
				// failure.
				refreshLayout.refreshFinish(1);
				break;
			// json解析错误
			case 1004:
				ToastUtil.showToast(activity,
						getResources().getString(R.string.data_parse_error));
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (animation != null)
							animation.cancel();
					}
				}, 2000);
				refreshLayout.refreshFinish(1);
				break;

			case MSG_AD_TASK:
				if (views != null && views.size() != 0) {
					// Worked example with three pages: index 2 becomes 3, which is not below 3, so
					// it wraps to 0 and the banner returns to the first page.
					currentIndex++;
					if (currentIndex >= views.size()) {
						currentIndex = 0;
					}
					updateViewPagerIndex();
				}
				break;

			case 1047:
				ArrayList<ADEntity> adEntities = (ArrayList<ADEntity>) msg.obj;
				if (adEntities != null && adEntities.size() != 0) {
					// The table is cleared before saving, so the cache holds only the newest list,
					// which initADViewPager reads on the next view creation; a null or empty list
					// leaves both cache and banner unchanged.
					adBiz.clearTable("ad_info");
					adBiz.save(adEntities, "ad_info");
					showAD(adEntities);
				}
				break;

			}
		}
	};
	String thisAppcarId="";
	String stime="";
	String etime="";
	private String money;
	String phone="";
	String type="";
	/**
	 * Fallback banner images, one page each, used when no ads are cached.
	 */
	int[] adImageIds = new int[] { R.drawable.ad_1, R.drawable.ad_2,
			R.drawable.ad_3 };
	/**
	 * Created once in initADViewPager and cancelled in onDestroy.
	 */
	private Timer timer;
	private ADTask task;
	String thisCarNumber="";

	/**
	 * 创建后
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("CarFragmentonCreateView");
		View view = inflater.inflate(R.layout.fragment_car1, null);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		setupViews(view);
		addListeners();
		// spBiz must already exist here, which onCreate guarantees because it runs before
		// onCreateView.
		loginNubStr = spBiz.getLoginName();
		return view;
	}

	private void initData(boolean flag) {
		// Builds a whole-day window for today, from "<today> 00:00:00" to "<today> 23:59:59".
		stime = DateUtil.getTodayDate() + " 00:00:00";
		etime = DateUtil.getTodayDate() + " 23:59:59";
		thisCarNumber = spBiz.getStringInfo("pref_this_curren_carnumber",
				"");
		// When no device id is set, this returns before phone and type are filled in.
		if("".equals(thisAppcarId))
			return;
		String day = DateUtil.getTodayDate(DateUtil.df9);
		phone = spBiz.getLoginName();
		type = "3";
	}

	private void setNetImp() {
		// Each helper is created only if it is still null, so repeated clicks reuse the same
		// instances.
		if (spBiz == null) {
			spBiz = new SpBiz(getActivity());
		}
		if (help == null) {
			help = new NetHelp(getActivity());
		}
		if (netImp == null) {
			netImp = new NetImp(getActivity(), help);
		}

	}

	/**
	 * 显示缓存的广告图，或者资源图
	 */
	private void initADViewPager() {
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		views = new ArrayList<View>();
		// 读取缓存的广告
		ArrayList<ADEntity> adEntities = adBiz.findAll("ad_info");
		// 默认数据
		if (adEntities == null || adEntities.size() == 0) {
			// Default branch: one page per bundled image, decoded from app resources.
			for (int i = 0; i < adImageIds.length; i++) {
				adEntities.add(new ADEntity());
				Bitmap defaultBtm = BitmapFactory.decodeResource(getContext()
						.getResources(), adImageIds[i]);
				views.add(createView(defaultBtm));
			}
		} else {
			for (ADEntity entity : adEntities) {
				// Each cached ad gets its picture from a local file whose name is derived from the
				// ad's URL.
				Bitmap btm = adBiz.getADPicture(adBiz
						.getFileNameFromUrl(adBiz.getFileNameFromUrl(entity
								.getUrl())));
				views.add(createView(btm));
			}
		}
		// The adapter receives views and ad records in the same order, so page i matches record i.
		adapter = new MyAdapter(views, activity, adEntities);
		viewPager.setAdapter(adapter);
		setDots(); // 设置底部的点
		// The first tick fires immediately and then every 6000 ms on the timer's own thread, which
		// is why ADTask only posts a message.
		if (timer == null) {
			if (timer == null) {
				timer = new Timer();
				task = new ADTask();
				timer.schedule(task, 0, 6000);
			}
		}
	}

	/**
	 * Rebuilds the banner for a new ad list: views first, then dots sized from views, then a fresh
	 * adapter on the pager.
	 */
	protected void showAD(ArrayList<ADEntity> adEntities) {
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager.removeAllViewsInLayout();
		}
		if (adapter != null) {
			adapter = null;
		}
		if (dots != null) {
			dots = null;
		}
		views = new ArrayList<View>();
		for (ADEntity entity : adEntities) {
			Bitmap btm = adBiz.getADPicture(adBiz.getFileNameFromUrl(adBiz
					.getFileNameFromUrl(entity.getUrl())));
			views.add(createView(btm));
		}

		setDots(); // 设置底部的点
		adapter = new MyAdapter(views, activity, adEntities);
		viewPager.setAdapter(adapter);
	}

	private View createView(Bitmap bitmap) {
		// The child_view layout's root must be an ImageView, or this cast throws
		// ClassCastException.
		ImageView imageView = (ImageView) inflater.inflate(R.layout.child_view,
				null);
		imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));

		return imageView;
	}

	/**
	 * Order matters here: ll and viewPager must be found before initADViewPager runs, because
	 * setDots and setAdapter use them.
	 */
	private void setupViews(View view) {
		// title
		((Button) view.findViewById(R.id.btn_left)).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText("爱车");
		lin_zhilin = (LinearLayout) view.findViewById(R.id.zhiling_lin);
		scrollView = (MyScrollview) view.findViewById(R.id.scrollview);
		//滑动监听
		scrollView.setScanScrollChangedListener(this);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		//区域高度设为屏幕宽度的一半
		int width = Tools.getScreenWidth(getActivity());
		ViewGroup.LayoutParams params = rel.getLayoutParams();
		// For a 1080 px wide screen the banner area becomes 540 px tall.
		params.height = width/2;
		rel.setLayoutParams(params);
		ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
		ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
		ll_condition = (LinearLayout) view.findViewById(R.id.ll_condition);
		ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_carlife = (LinearLayout) view.findViewById(R.id.ll_carlife);
		ll_title = (LinearLayout) view.findViewById(R.id.top);
		//获取title的高度
		height = ll_title.getHeight();
		System.out.println("height:"+height);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		viewPager = (ViewPager) view.findViewById(R.id.car_vp_ad);
		initADViewPager();

	}

	@SuppressLint("NewApi")
	private void addListeners() {
		ll_data.setOnClickListener(this);
		ll_location.setOnClickListener(this);
		ll_condition.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_carlife.setOnClickListener(this);
		lin_zhilin.setOnClickListener(this);
		// Keeps currentIndex in step with manual swipes, so the next timer tick continues from the
		// page the user chose.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				currentIndex = index;
				setCurDot(currentIndex);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

			}
		});
		//下拉时标题栏渐变透明
		refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

			@Override
			public void onPull(float a, float b) {
				// Worked example: with b = 200 and a = 50 the title alpha is 0.75; when a reaches
				// b it is 0.
				ll_title.setAlpha((b-a)/b);
			}

		});
		//下拉刷新
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout1) {
				// Without a bound device id the refresh ends at once with a toast and never starts
				// the delayed work.
				if (TextUtils.isEmpty(thisAppcarId))
				{
					ToastUtil.showToast(activity, "请绑定设备");
					refreshLayout.refreshFinish(3);
					return;
				}
				// Otherwise waits 2000 ms and checks the id again before loading today's data.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!"".equals(thisAppcarId)) {
							initData(true);
						} else {
							refreshLayout
									.refreshFinish(0);
						}

					}

				}, 2000);
			}

		});
	}

	/**
	 * Worked example: on a screen with density 3.0, 10 dp gives 30 px; fractions are cut off by
	 * the int cast.
	 */
	public static int dp2px(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Moves the pager and the dot indicator together so the two never show different pages.
	 */
	protected void updateViewPagerIndex() {
		viewPager.setCurrentItem(currentIndex);
		setCurDot(currentIndex);
	}

	private void setCurDot(int position) {
		// Every dot is first given the pager_index_img_sel image, then the dot at currentIndex
		// gets pager_index_img; dots must hold one entry per page.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(R.mipmap.pager_index_img_sel);
		}
		dots[currentIndex].setImageResource(R.mipmap.pager_index_img);
	}

	private void setDots() {
		dots = new ImageView[views.size()];

		// 判断是否需要移除视图
		if (ll != null || ll.getChildCount() != 0) {
			ll.removeAllViews();
			ll.removeAllViewsInLayout();
		}

		// One dot per page, each 10 px tall with a 10 px left margin, starting from the currently
		// shown page and tagged with its index.
		for (int i = 0; i < views.size(); i++) {
			ImageView image = (ImageView) inflater.inflate(
					R.layout.ad_index_view, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 10);
			layoutParams.setMargins(10, 0, 0, 0);
			image.setLayoutParams(layoutParams);

			if (i == currentIndex) {
				image.setImageResource(R.mipmap.pager_index_img);
			} else {
				image.setImageResource(R.mipmap.pager_index_img_sel);
			}
			ll.addView(image);

			dots[i] = (ImageView) ll.getChildAt(i);

			dots[i].setEnabled(true);
			dots[i].setTag(Integer.valueOf(i));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("CarFragmentonCreate");
		activity = getActivity();
		adBiz = new ADBiz(activity);
		inflater = LayoutInflater.from(activity);
		carBiz = new CarBiz(activity);
		spBiz = new SpBiz(activity);
		help = new NetHelp(activity);
		imp = new NetImp(activity, help);

	}

	/**
	 * Message code that the timer posts each time to advance the banner.
	 */
	private static final int MSG_AD_TASK = 1043; // 滚动广告


	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("CarFragmentonStart");

	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d("CarFragmentonPause");

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("CarFragmentonResume");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("CarFragmentonDestray");
		// Cancelling stops further ticks; messages already queued on the handler can still arrive.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_condition:
			setNetImp();
			break;
		case R.id.ll_message:
			if ("".equals(thisAppcarId.trim()))
				ToastUtil.showToast(activity, "绑定设备号才有报警信息");
			break;
		case R.id.ll_data:
			if ("".equals(thisAppcarId.trim()))
			{
				ToastUtil.showToast(activity, "绑定设备后才有数据统计");				
			}
			break;
		case R.id.ll_location:
			if("".equals(thisAppcarId.trim()))
			{
				ToastUtil.showToast(activity, "绑定设备后才有车辆位置");	
			}
			break;

		case R.id.zhiling_lin:
			if("".equals(thisAppcarId.trim()))
			{
				ToastUtil.showToast(activity, "绑定设备后才有指令设置");	
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrolledToBottom(boolean isBottom) {
		
	}

	@Override
	public void onScrolledToTop(boolean isTop) {
		refreshLayout.setScroll(!isTop);
	}


	/**
	 * Runs on the Timer thread, so it only posts MSG_AD_TASK and leaves all view changes to the
	 * handler.
	 */
	private class ADTask extends TimerTask {
		@Override
		public void run() {
			handler.obtainMessage(MSG_AD_TASK).sendToTarget();
		}
		
	}

	/**
	 * Splits a number of seconds into hours and minutes; leftover seconds are dropped.
	 */
	private String changeHourM(int value) {
		int m = value % 3600 / 60;
		int h = value / 3600;
		
		
		
		String timeByM = "";
		// Worked example: 3725 gives h = 1 and m = 2, so the result is "1时\n2分"; 125 gives h = 0
		// and returns "\n2分", which keeps the line break without an hour part.
		if (h != 0) {
			timeByM += h +"";
			timeByM += "时";
		}
		timeByM += "\n";
		timeByM += m + "";
		timeByM += "分";
		return timeByM;
	}

}
