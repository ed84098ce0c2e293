package com.jalnovo.carassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.activity.AddCarActivity;
import com.jalnovo.carassistant.activity.AlarmTypeListActivity;
import com.jalnovo.carassistant.activity.CarTravelActivity;
import com.jalnovo.carassistant.activity.DVRActivity2;
import com.jalnovo.carassistant.activity.HistoryTrackActivity;
import com.jalnovo.carassistant.activity.LocationActivity;
import com.jalnovo.carassistant.activity.MessageListActivity;
import com.jalnovo.carassistant.adapter.MyAdapter;
import com.jalnovo.carassistant.adapter.PopupAdapter;
import com.jalnovo.carassistant.biz.ADBiz;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.ADEntity;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**爱车
 */
public class CarFragment extends Fragment implements OnClickListener {
	public static final String TAG="CarFragment";
	private CarInfoBiz carInfoBiz;//车辆信息
	private LinearLayout ll_add,ll_show_car;//绑定车辆,添加车辆
	private TextView tv_carnumber,tv_title,tv_mileage,tv_count,tv_time,tv_speed;
	private TextView tv_msg_count;
	private LinearLayout ll;
	private LinearLayout ll_data,ll_location,ll_alarm,ll_dvr,ll_travel,ll_nomal;
	private LinearLayout ll_msg;
	private RelativeLayout rel;
	private ImageView iv_car_ico;//爱车图标
	private RefreshReceiver receiver;
	private MyAdapter adapter;
	private ArrayList<ADEntity> adInfos;
	private int currentIndex=0;
	private ViewPager viewPager;
	private Timer timer;
	private ADTask task;
	private LayoutInflater inflater;
	private ImageView[] dots;
	private ArrayList<CarInfo> infos;
	private ArrayList<View> views;
	private PopupWindow mLeftMenu;
	private PopupAdapter menuAdapter;
	private ListView listViews;
	private Activity activity;
	private ADBiz adBiz;
	private int version;
	private NetHelp help;
	private SpBiz spBiz;
	private NetImp netImp;//连接后台
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1001025){
				JSONObject object=(JSONObject)msg.obj;
				String code=null;
				String msgstr=null;
				if(object!=null){
					try {
						code=object.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!StringUtil.isNull(code)&&code.equals("0")){
						JSONObject result;
						try {
							result = object.getJSONObject("data");
							//请求地址
							String mediaUrlDomain=result.getString("mediaUrlDomain").replace("null", "");;
							JSONArray jsonArray=result.getJSONArray("advertList");
							if(jsonArray!=null&&jsonArray.length()!=0){
								adInfos=new ArrayList<ADEntity>();
								for(int j=0;j<jsonArray.length();j++){
									JSONObject jsonObject = jsonArray.getJSONObject(j);
									ADEntity adEntity=new ADEntity();
									String imgurl =jsonObject.getString("picPath").replace("null", "");
									adEntity.setUrl(mediaUrlDomain+"/"+imgurl);
									adEntity.setPictype(1);
									adInfos.add(adEntity);
								}
							}else{
								adInfos=null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						String mess="获取广告列表失败:"+code;
						try {
							msgstr=object.getString("msg");
							mess="获取广告列表失败:"+msgstr;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MyToast.showToast(activity, mess,true,0);
					}
				}else{
					MyToast.showToast(activity, "获取广告列表失败：服务器异常",true,0);
				}
				if(adInfos != null && adInfos.size() > 0){
				    adBiz.clearTable("ad_info");
				    adBiz.save(adInfos, "ad_info");
					showAD(adInfos);
				}
			}else if(msg.what==1003){
				ToastUtil.showToast(activity, getResources().getString(R.string.connected_error));
			}else if(msg.what==1004){
				ToastUtil.showToast(activity, getResources().getString(R.string.data_parse_error));
			}else if(msg.what==1043){
				if(views!=null&&views.size()!=0){
		    		currentIndex++;
		            if (currentIndex >= views.size())
		    			currentIndex = 0;
		            //更新界面状态
		            updateViewPagerIndex();
				}
    		}else if(msg.what==10059){
				JSONObject object=(JSONObject)msg.obj;
				String code=null;
				String msgstr=null;
				if(object!=null){
					try {
						code=object.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!StringUtil.isNull(code)&&code.equals("0")){
						JSONObject result;
						try {
							result = object.getJSONObject("data");
							if(result!=null){
								String  monthAlarm=result.getString("monthAlarm");
								String  monthTripTime=result.getString("monthTripTime");
								String  monthAvgSpeed=result.getString("monthAvgSpeed");
								String  mileage=result.getString("mileage");
								tv_mileage.setText(DecimalUtil.priceFormat2(mileage));
								tv_count.setText(DecimalUtil.priceFormat2(monthAlarm));
								tv_time.setText(DecimalUtil.priceFormat2(monthTripTime));
								tv_speed.setText(DecimalUtil.priceFormat2(monthAvgSpeed));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						String mess="获取本月数据失败:"+code;
						try {
							msgstr=object.getString("msg");
							mess="获取本月数据失败:"+msgstr;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MyToast.showToast(activity, mess,true,0);
					}
				}else{
					MyToast.showToast(activity, "获取本月数据失败：服务器异常",true,0);
				}
			}else if(msg.what==1001030){
				JSONObject object=(JSONObject) msg.obj;
				String code=null;
				String msgStr=null;
				if(object!=null){
					try {
						code =object.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!StringUtil.isNull(code)&&code.equals("0")){
						JSONObject result;
						try {
							result=object.getJSONObject("data");
							if(result!=null){
								String unreadCount=result.getString("unreadCount");
								if(StringUtil.isNull(unreadCount)){
									tv_msg_count.setVisibility(View.GONE);
								}else{
									int count=Integer.parseInt(unreadCount);
									if(count==0){
										tv_msg_count.setVisibility(View.GONE);
									}else{
										tv_msg_count.setVisibility(View.VISIBLE);
										if(count>99){
											unreadCount="99+";
											tv_msg_count.setText(unreadCount);
										}else{
											tv_msg_count.setText(unreadCount);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						String mes="获取系统消息未读数量失败:"+code;
						try {
							msgStr=object.getString("msg");
							mes="获取系统消息未读数量失败:"+msgStr;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		};
	};
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
    	LogUtil.d("CarFragmentonCreateView");
    	View view=inflater.inflate(R.layout.fragment_car, null);
		
		version=Integer.valueOf(Build.VERSION.SDK);
		setupViews(view);
		addListeners();
		setNetImp();//网络连接
		initData();//初始化数据
		carInfoBiz=CarInfoBiz.getInstance();//绑定车辆信息
		receiver = new RefreshReceiver();
		  IntentFilter intentFilter = new IntentFilter();
	      intentFilter.addAction("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST");
	      intentFilter.addAction("com.jalnovo.carassistant.ACTION_INIT_CAR_LIST");
	      intentFilter.addAction("com.jalnovo.carassistant.ACTION_REFRESH_CAR");
	      intentFilter.addAction("com.jalnovo.carassistant.ACTION_INDEX_CAR");
	      activity.registerReceiver(receiver, intentFilter);
		return view;
	}
    
    /**初始化数据*/
	private void initData(){
		UserInfo info=TApplication.getInstance().getCurrentUserInfo();
		if(info!=null){
			CarInfo car=CarInfoBiz.getInstance().getCurrentCarInfo();
			if(car!=null){
				String[] params=new String[]{car.getCarDeviceCode(),spBiz.getTokenAccess()};
				netImp.getCarDriverInfo(params, handler);//本月数据
			}
			netImp.getMessageCount(new String[]{info.getId(),spBiz.getTokenAccess()}, handler);
		}
	}
	/**清空*/
	private void clear(){
		tv_mileage.setText("--");
		tv_count.setText("--");
		tv_time.setText("--");
		tv_speed.setText("--");
	}
	/**网络连接*/
	private void setNetImp(){
		if(spBiz==null)
			spBiz=new SpBiz(getActivity());
		if(help==null)
			help=new NetHelp(getActivity());
		if(netImp==null)
			netImp=new NetImp(getActivity(), help);
	}
	/**初始化广告滑动*/
	private void initADViewPager() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// 把大图变成View对象，放入到集合中
		views = new ArrayList<View>();
		adInfos = adBiz.findAll("ad_info");
		if(adInfos!=null && adInfos.size() != 0){
		    for (ADEntity entity : adInfos) {
		        View view = createView(entity.getUrl());
	            views.add(view);
		    }
		}else{
		    for (int i = 0; i < adImageIds.length; i++) {
		        ADEntity ad = new ADEntity();
		        adInfos.add(ad);
		        Bitmap decodeResource = BitmapFactory.decodeResource(getContext().getResources(), adImageIds[i]);
		        View view = createView(decodeResource);
	            views.add(view);
		    }
		}
		adapter = new MyAdapter(views, activity, adInfos);
		viewPager.setAdapter(adapter);
		
		setDots();
		// 开启循环
		if(timer==null&&timer==null){
			timer=new Timer();
			task=new ADTask();
			timer.schedule(task, 0, 5*1000);
		}
	}
	
	protected void showAD(ArrayList<ADEntity> adList) {
		if(viewPager!=null){
		    viewPager.removeAllViews();
		    viewPager.removeAllViewsInLayout();
        }
		if(adapter!=null){
		    adapter=null;
        }
		if(dots!=null){
		    dots=null;
        }
		
		views = new ArrayList<View>();
		for (ADEntity entity : adList) {
            View view = createView(entity.getUrl());
            views.add(view);
        }
		
		setDots();
		adapter = new MyAdapter(views, activity, adList);
        viewPager.setAdapter(adapter);
	}

	/**创建广告View*/
	private View createView(Bitmap bitmap) {
		ImageView img = (ImageView) inflater.inflate(R.layout.child_view, null);
		new BitmapDrawable(bitmap);
		img.setImageBitmap(bitmap);
		return img;
	}
	/**创建广告View*/
	private View createView(String url) {
		ImageView img = (ImageView) inflater.inflate(R.layout.child_view, null);
		ImageLoader.getInstance().displayImage(url, img, ImageOptionsUtils.getOptions(R.drawable.bg_empty, true, true));
		return img;
	}
	
	/**初始化控件*/
	private void setupViews(View v){
		//爱车
		ll_show_car=(LinearLayout)v.findViewById(R.id.ll_click_choosecarnumber_showdata);
		//添加车辆
		ll_add=(LinearLayout)v.findViewById(R.id.ll_add);
		iv_car_ico=(ImageView)v.findViewById(R.id.iv_car_ico);
		tv_carnumber=(TextView)v.findViewById(R.id.tv_carnumber);
		tv_msg_count=(TextView)v.findViewById(R.id.tv_msg_count);
		tv_title=(TextView)v.findViewById(R.id.tv_title);
		
		tv_title.setText("爱车");
		ll_show_car.setVisibility(View.GONE);
		ll_add.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		
		rel=(RelativeLayout)v.findViewById(R.id.rel);
		Integer screenWidth = Tools.getScreenWidth(getActivity());
		ViewGroup.LayoutParams params = rel.getLayoutParams();
		params.height=screenWidth/2;
		rel.setLayoutParams(params);
		
		ll_data=(LinearLayout)v.findViewById(R.id.ll_data);
		ll_location=(LinearLayout)v.findViewById(R.id.ll_location);
		ll_alarm=(LinearLayout)v.findViewById(R.id.ll_alarm);
		ll_dvr=(LinearLayout)v.findViewById(R.id.ll_dvr);
		ll_travel=(LinearLayout)v.findViewById(R.id.ll_travel);
		ll_nomal=(LinearLayout)v.findViewById(R.id.ll_nomal);
		ll_msg=(LinearLayout)v.findViewById(R.id.ll_msg);
		
		tv_mileage=(TextView)v.findViewById(R.id.tv_mileage);
		tv_time=(TextView)v.findViewById(R.id.tv_time);
		tv_count=(TextView)v.findViewById(R.id.tv_count);
		tv_speed=(TextView)v.findViewById(R.id.tv_speed);
		
		ll= (LinearLayout)v.findViewById(R.id.ll);
		viewPager = (ViewPager) v.findViewById(R.id.car_vp_ad);
		
		//广告
		initADViewPager();
	}
	
	@SuppressLint("NewApi")
	private void addListeners() {
		ll_data.setOnClickListener(this);
		ll_travel.setOnClickListener(this);
		ll_dvr.setOnClickListener(this);
		ll_location.setOnClickListener(this);
		ll_alarm.setOnClickListener(this);
		ll_msg.setOnClickListener(this);
		
		ll_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity, AddCarActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				if(version>5){
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		
		ll_show_car.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLeftMenu(v);
			}
		});
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				setCurDot(currentIndex);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	public static int dp2px(int values,Context context){
		int rawValue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, values, context.getResources().getDisplayMetrics());
		return rawValue;
	}

	/**
	 * 切换指定的页面
	 */
	protected void updateViewPagerIndex() {
		viewPager.setCurrentItem(currentIndex);
		setCurDot(currentIndex);
	}

	private void setCurDot(int position){
        for (int i = 0; i < dots.length; i++) {
            dots[i].setImageResource(R.mipmap.pager_index_img_sel);
        }
        dots[currentIndex].setImageResource(R.mipmap.pager_index_img);
    }
	
	int[] adImageIds = new int[]{R.drawable.ad_1,R.drawable.ad_2,R.drawable.ad_3};
	/**设置点*/
    private void setDots(){
    	dots = new ImageView[views.size()];
    	if(ll!=null||ll.getChildCount()!=0){
    	    ll.removeAllViews();
    	    ll.removeAllViewsInLayout();
    	}
        for (int i = 0; i < views.size(); i++) {
            ImageView dotImageView = (ImageView) inflater.inflate(R.layout.ad_index_view, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,13);
            layoutParams.setMargins(10, 0,0 ,0);
            dotImageView.setLayoutParams(layoutParams);
            if (i == currentIndex) {
                dotImageView.setImageResource(R.mipmap.pager_index_img);
            } else {
                dotImageView.setImageResource(R.mipmap.pager_index_img_sel);
            }
            ll.addView(dotImageView);
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(i);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("CarFragmentonCreate");
		this.activity=getActivity();
		this.adBiz = new ADBiz(activity);
		this.inflater = LayoutInflater.from(activity);	
	}
	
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
		resumeData();
		if(MainFragmentActivity.index==1){
			initData();
		}
		
	}

	private void resumeData() {
		tv_title.setVisibility(View.GONE);
		infos=carInfoBiz.findAll();
		if(infos==null||infos.size()==0){
			ll_show_car.setVisibility(View.GONE);
			ll_add.setVisibility(View.VISIBLE);
			clear();
		}else{
			if(StringUtil.isNull(carInfoBiz.getCurrentCarId())){
				spBiz.setCurrentCarId(infos.get(0).getCarId());
			}
			ll_add.setVisibility(View.GONE);
			ll_show_car.setVisibility(View.VISIBLE);
			CarInfo info=carInfoBiz.getCurrentCarInfo();
			tv_carnumber.setText(info.getCarNumber());
			if(!StringUtil.isNull(info.getModelImg())){
				ImageLoader.getInstance().displayImage(info.getModelImg(), iv_car_ico, ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
			}else{
				iv_car_ico.setImageResource(R.drawable.car_default_sign);
			}
		}
		if(MainFragmentActivity.isLock){
	    ll_nomal.setVisibility(View.GONE);
	    ll_dvr.setVisibility(View.VISIBLE);
	    }else{
	    ll_nomal.setVisibility(View.VISIBLE); 
	    ll_dvr.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("CarFragmentonDestray");
		activity.unregisterReceiver(receiver);
		if(timer!=null){
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		carId=CarInfoBiz.getInstance().getCurrentCarId();
		if(StringUtil.isNull(carId)){
			doHint();
			return;
		}
		switch (v.getId()) {
		case R.id.ll_travel://我的出行
			startActivity(new Intent(activity, CarTravelActivity.class));
			if(version>5){
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.ll_data://行车数据
			startActivity(new Intent(activity, HistoryTrackActivity.class));
			if(version>5){
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.ll_dvr://行车记录仪
			startActivity(new Intent(getActivity(), DVRActivity2.class));
			if(version>5){
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.ll_location://车辆定位
			startActivity(new Intent(activity, LocationActivity.class));
			if(version>5){
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.ll_alarm://车辆报警
			startActivity(new Intent(activity, AlarmTypeListActivity.class));
			if(version>5){
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		case R.id.ll_msg://系统消息
			startActivity(new Intent(activity, MessageListActivity.class));
			if(version>5){
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
		default:
			break;
		}
	}
	String carId="";
	String phone="";
	String type="";
	/**计算时间*/
	private String changeHourM(int time) {
			int mHour = time / (60 * 60);
			int mMin = (time % (60 * 60)) / 60;
			return (mHour == 0 ? "" : mHour + "时") + "\n" + mMin + "分";
	}

	/**
	 * 显示左侧菜单
	 */
	private boolean showLeftMenu(View v) {
		if (hideLeftMenu()) {
			return false;
		}
		LinearLayout mLeftMenuView = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.menu_list, null);
		mLeftMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideLeftMenu();
				return false;
			}
		});
		listViews = (ListView) mLeftMenuView.findViewById(R.id.item_list);
		if(!"添加车辆".equals(infos.get(infos.size()-1).getCarNumber())){
			CarInfo carInfo=new CarInfo();
			carInfo.setCarNumber("添加车辆");
			infos.add(carInfo);
		}
		menuAdapter=new PopupAdapter(activity, infos, R.layout.menu_item, R.id.item_image, R.id.item_text);
		listViews.setAdapter(menuAdapter);
		listViews.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				if(position==infos.size()-1){//添加车辆
					Intent intent=new Intent();
					intent.setClass(activity, AddCarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					if(version>5){
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					hideLeftMenu();
					return;
				}
				LinearLayout ll_item=(LinearLayout)view.findViewById(R.id.ll_item_image);
				if(position==infos.size()){
					hideLeftMenu();
				}else{
					if(!ll_item.isSelected()){
						ll_item.setSelected(true);
					}else{
						ll_item.setSelected(false);
					}
					CarInfo carInfo=infos.get(position);
					try {
						
						CarInfo currentCarInfo = carInfoBiz.getCurrentCarInfo();
						String deviceType = currentCarInfo.getDeviceType();
						if(! deviceType.equals(carInfo.getDeviceType())){
						    MainFragmentActivity.lockDelay=true;
						}
						spBiz.setCurrentCarId(carInfo.getCarId());
						Intent intent=new Intent(Constants.ACTION_MENU_CHANGE);
						activity.sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e+"-position:"+position);
					}
					tv_carnumber.setText(carInfo.getCarNumber());
					if(!StringUtil.isNull(carInfo.getModelImg())){
						ImageLoader.getInstance().displayImage(carInfo.getModelImg(), iv_car_ico, ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
					}else{
						iv_car_ico.setImageResource(R.drawable.car_default_sign);
					}
					clear();
					initData();
					TimerHeartBeat.isFirst=true;
					TimerHeartBeat.refreshCarBaseInfoCount=TimerHeartBeat.baseInfoRefreshTime-1;
					TimerHeartBeat.refreshCarObdInfoCount=TimerHeartBeat.obdInfoRefreshTime-1;
					menuAdapter.notifyDataSetChanged();
					//设置延迟执行
					handler.postDelayed(new Runnable() {							
						@Override
						public void run() {
							hideLeftMenu();
						}
					}, 500);
				}

			}

		});
		listViews.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return hideLeftMenu();
					}
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						return hideLeftMenu();
					}
				}
				return false;
			}

		});
		
		int height=Dp2Px(activity, 50);
		Rect frame = new Rect();  
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		int statusBarHeight = frame.top; 
		Dp2Px(activity, 5);
		
		int width=0;
		if(carInfoBiz.getCurrentCarInfo().getCarNumber().substring(1).length()==7){
			width=Dp2Px(activity, 147);
		}else{
			width=Dp2Px(activity, 137);
		}
			
		mLeftMenu = new PopupWindow(mLeftMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLeftMenu.setWidth(width);
		mLeftMenu.setFocusable(true);
		mLeftMenu.setOutsideTouchable(true);
		mLeftMenu.showAsDropDown(v, -15,-15);
		
		final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		  //设置透明度为0.5
		  lp.alpha = 0.5f;
		  getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		  getActivity().getWindow().setAttributes(lp);
		  //添加pop窗口关闭事件
		  mLeftMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				//恢复亮度
				lp.alpha = 1f;
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getActivity().getWindow().setAttributes(lp);
			}
		  });
		return true;
	}

	/**
	 * 隐藏左侧菜单
	 * @return
	 */
	private boolean hideLeftMenu() {
		if (null != mLeftMenu && mLeftMenu.isShowing()) {
			mLeftMenu.dismiss();
			mLeftMenu = null;
			return true;
		}
		return false;
	}
	/**
	 * 将dp转换成像素
	 * 
	 * @param context
	 * @param dp
	 * @return px
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**提示*/
	private void doHint() {
		CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setPovitivity(true);
		builder.setMessage("您还未添加绑定车辆设备，请先前往添加绑定");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent=new Intent();
						intent.setClass(activity, AddCarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}, 500L);
				
			}
		});
		builder.create().show();
	}
	/**广告轮播任务*/
	private class ADTask extends TimerTask {
		@Override
		public void run() {
			handler.obtainMessage(1043).sendToTarget();
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action333:"+action);
            if(action.equals("com.jalnovo.carassistant.ACTION_INIT_CAR_LIST")){
                resumeData();
                if(mLeftMenu != null && mLeftMenu.isShowing()){
                	if(!"添加车辆".equals(infos.get(infos.size()-1).getCarNumber())){
            			CarInfo carInfo=new CarInfo();
            			carInfo.setCarNumber("添加车辆");
            			infos.add(carInfo);
            		}
        			menuAdapter.changeData(infos);
                }
    		}else if(action.equals("com.jalnovo.carassistant.ACTION_REFRESH_CAR_LIST")){
    			resumeData();
    		}else if(action.equals("com.jalnovo.carassistant.ACTION_REFRESH_CAR")){
    			initData();
    		}else if(action.equals("com.jalnovo.carassistant.ACTION_INDEX_CAR")){
    			initData();
    		}
        }
	
    }
	
}
