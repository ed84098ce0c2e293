/*
 * Lists places near a given position for a keyword and lets the user open a place's details or
 * route to it in a map app. The position, keyword, title and start address come in as intent
 * extras. onCreate starts a Baidu POI nearby search. Each onGetPoiResult page is appended to two
 * parallel lists: display models backing the XListView adapter, and raw PoiInfo objects handed to
 * the map screen. Pull-to-refresh resets currentpage to 0 and load-more advances it. A second flow
 * downloads an APK on a worker thread and reports progress through the static handler. When the
 * download finishes, down() and update() open the system installer.
 */
package com.jalnovo.carassistant.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.PoiInfoPX;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DialogUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.OpenLocalMapUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;
import com.jalnovo.carassistant.view.XListView;
import com.jalnovo.carassistant.view.wheelview.WheelView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

@SuppressLint({ "NewApi", "WorldReadableFiles" })
public class AkeyCallNearLActivity extends BaseActivity implements OnClickListener,
OnGetPoiSearchResultListener,XListView.IXListViewListener{
	
	// Log tag used by the handler, the row detail click and the download progress messages.
	private final String TAG = "AkeyCallNearLActivity";
	private Button btn_left;
	private ImageView iv_seximg;
	private TextView tv_sextext;
	private NetHelp help;
	private NetImp imp;
	private String s;
	// Rebuilt on every searchInCity call, so each request carries the current keyword, location
	// and page.
	PoiNearbySearchOption nearbySearchOption;
	PoiBoundSearchOption boundSearchOption;
	private TextView tv_title;
	private Button btn_right;
	private FrameLayout ll_main_fl_jiejia;
	private FrameLayout fl_title_right,fl_sextext;

	private String sday;

	//滚轮
	public static WheelView year;
	public static WheelView month;
	public static WheelView day;
	
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	// Zero-based page index passed to pageNum; when a result arrives with this at 0,
	// onGetPoiResult clears both lists before adding, otherwise it appends.
	private int currentpage = 0;
	
	CarSettingsListAdapter carSettingsListAdapter;
	String mobileStr = "";
	String sexStr = "";
	String ninameStr = "";

	private String [] params;
	private String [] paramsDelete;
	private boolean isCurrTimeValueInt = false;

	private XListView search_list;
	// Display models built in onGetPoiResult with a precomputed distance; this exact list instance
	// is what the adapter holds, so appending here and calling notifyDataSetChanged is enough to
	// show new rows.
	private List<PoiInfoPX> listPoiInfos = new ArrayList<PoiInfoPX>(); 
	private SpBiz spBiz;
	private Date date;
	Button btn_cancel;
	private Bundle bundle;

	private View mMenuView;

	private PopupWindow popupwindow;
	
	private Intent intent;
	// Only read in a log message.
	private boolean isFromIntent = true;
	String navStartadress = "";
	// Start coordinates; getDoubleExtra leaves them at 0 when the extras are missing.
	private double latitudew = 0;
	private double longitudej = 0;
	private TextView tv_basic_niname;
	private TextView tv_phonestr1;
	private TextView tv_phonestr2;
	private TextView tv_regionstr;
	private TextView tv_birthdaystr;
	private TextView tv_emailstr;
	private TextView tv_qqStr;
	private TextView tv_basicinfo_name;
	private TextView tv_mobile_nub;
	private TextView tv_zuobiao_text;
	String currSearchKeyPoi = "",currSearchTitle ="";
	LatLng latLngCurr;
	private LinearLayout ll_search_empty;
	
	
	ProgressDialog pb;
	// A back key press while the loading dialog is up dismisses it; returning false leaves the
	// event unconsumed, so the dialog's own key handling still runs.
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (pb != null) {
					pb.dismiss();
				}
			}
			return false;
		}
	};
	@Override  
	protected void onRestart() {  
		LogUtil.d("CarSettingsActivity-onRestart():+!isFromIntent:"+!isFromIntent);  
		super.onRestart();  
	}    
	
	@Override
	protected void onResume() {
		LogUtil.d("CarSettingsActivity-onResume():");
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_keycallnear_list);
		// From KitKat on, the status and navigation bars are made translucent so the layout draws
		// behind them.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
				
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// These lists are static, so each onCreate replaces whatever a previous instance left;
		// downFile appends the progress views that the handler later reads by index.
		progressBaL = new ArrayList<ProgressBar>();
		textViewL = new ArrayList<TextView>();
		LogUtil.d("Login-onCreate():");
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		imp = new NetImp(this, help);
		intent = getIntent();
		// The listener is set before any search is issued, so nearby and detail results both come
		// back to this activity's callbacks.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		latitudew = intent.getDoubleExtra("key_get_latitudew", 0);
		longitudej = intent.getDoubleExtra("key_get_longitudej", 0);
		currSearchKeyPoi = intent.getStringExtra("key_get_cityname_poi");
		currSearchTitle = intent.getStringExtra("key_get_cityname_title");
		navStartadress = intent.getStringExtra("key_get_cityname_startAdressStr");
		latLngCurr = new LatLng(latitudew,longitudej);
		// Created here on the main thread so the download thread can post progress to it. For what
		// 1001023, a missing step (-1) cancels the download dialog. Otherwise the first registered
		// bar gets the byte count, and text view 1 gets bytes over total. Text view 1 is
		// tv_progressbar_r, the second view added by downFile. Both values are divided by
		// 1024*1024 = 1048576 with scale 2, so 3145728 of 10485760 bytes reads as 3 of 10 MB.
		handler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {//要执行的操作  
				super.handleMessage(msg);  
				if (msg.what == 1001023) {
					try {
						int step = msg.getData().getInt("step",-1);
						int stepAllPremaxInt = msg.getData().getInt("step_all_premaxint",0);
						Log.e(TAG, "step->"+step);
						Log.e(TAG, "getPremaxInt->"+stepAllPremaxInt);
						if (step == -1) {
							if (dlg != null) {
								dlg.cancel();
							}
						} else {
							progressBaL.get(0).setVisibility(View.VISIBLE);
							progressBaL.get(0).setProgress(step);
							textViewL.get(1).setText(StringUtil.getDecimal(StringUtil.div(step, 1024*1024, 2))+"MB/"+StringUtil.getDecimal(StringUtil.div(stepAllPremaxInt, 1024*1024, 2))+"MB");

						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "step-getPremaxIntDou>--e"+e);
					}
				}

			}
		};
		// Views must be bound before getData, because the search callback writes to search_list
		// and ll_search_empty. getAllApplication fills mlistAppInfo for startNavi.
		setupViews();
		getAllApplication();
		
		addListener();

		getData("数据加载中,请稍后...");
	}
	// The search is asynchronous and its callback runs later on the main thread, so the dialog is
	// already showing when onGetPoiResult dismisses it.
	private void getData(String loadingText) {
		searchInCity(latLngCurr,currSearchKeyPoi);
		pb = new CustomProgressDialog(this, "", R.drawable.frame);
		pb.show();
		pb.setOnKeyListener(onKeyListener);
	}
	// Searches within 5000 metres of latLng for the keyword, returning page currentpage ordered
	// nearest first; results arrive in onGetPoiResult.
	private void searchInCity(LatLng latLng, String key) {
		nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.keyword(key);
		nearbySearchOption.location(latLng);
		nearbySearchOption.radius(5000);
		nearbySearchOption.pageNum(currentpage);
		nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
		mPoiSearch.searchNearby(nearbySearchOption);
	}

	// btn_right is made non-focusable and non-clickable so taps fall through to its parent
	// fl_title_right, which is the view addListener wires up.
	private void setupViews() {
		mobileStr = spBiz.getLoginName();

		//右键、填充文本
		fl_title_right = (FrameLayout) findViewById(R.id.fl_title_right);
		btn_right = (Button) findViewById(R.id.btn_right);
		search_list = (XListView) findViewById(R.id.search_list);
		search_list.setXListViewListener(this);
		btn_left = (Button) findViewById(R.id.btn_left);
		ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Fully transparent background: alpha 00 over white.
		tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		btn_right.setVisibility(View.VISIBLE);
		tv_title.setText(currSearchTitle);
		btn_right.setText("地图");
		btn_right.setFocusable(false);

		btn_right.setClickable(false);
	}

	private void addListener() {
		btn_left.setOnClickListener(this);
		fl_title_right.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Build.VERSION.SDK is the API level as a string; the slide animation is applied only
		// above ECLAIR.
		int sdkCurrIntVer = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			if ( sdkCurrIntVer > Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		case R.id.fl_title_right:
			Intent intent = new Intent(getApplicationContext(), PoiSearchDemo.class);
			intent.putExtra("key_get_cityname_title",currSearchTitle);
			// Sends the raw PoiInfo list, not the display models, as a parcelable list under the
			// key "list".
			intent.putParcelableArrayListExtra("list", poiInfos);
			startActivity(intent);
			if ( sdkCurrIntVer > Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		default:
			break;
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("回退---resultCode:"+resultCode+"-requestCode:"+requestCode);
		if (requestCode== 10091) {
			if (resultCode==1009310) {
				if (data!=null) {
					bundle = data.getExtras();
					if (bundle!=null) {
						ninameStr = bundle.getString("basic_info_str");
						LogUtil.d("回退---ninameStr:"+ninameStr);
						tv_basic_niname.setText(ninameStr);
						"未设置".equals(ninameStr);
						isUpdata = true;
					}
				}
			}
		}


		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int sdkCurrIntVer = Integer.valueOf(android.os.Build.VERSION.SDK);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if ( sdkCurrIntVer > Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	//listView设置
	//刷新
	@Override
	public void onRefresh() {
		currentpage = 0;
		searchInCity(latLngCurr,currSearchKeyPoi);
	}
	//加载更多
	@Override
	public void onLoadMore() {
		// Requests the next page; for example after pages 0 and 1 of ten results each the list
		// holds 20 rows and this asks for page 2.
		currentpage = currentpage + 1;
		searchInCity(latLngCurr,currSearchKeyPoi);
	}


	// Caches a row's child views in the row's tag so recycled rows skip findViewById.
	class ViewHolder {
		TextView bt_near_lonub;
		LinearLayout ll_near_nav;
		LinearLayout ll_near_detail;
		TextView tv_near_km;
		TextView tv_near_title;
		TextView tv_near_adress;
		View top;
		LinearLayout ll_point;
	}
	// Renders PoiInfoPX rows; each row has a detail area that issues a POI detail search and a
	// navigation area that opens a map chooser dialog.
	public class CarSettingsListAdapter extends BaseAdapter {
		private List<PoiInfoPX> poiInfos;
		private Context context;
		public CarSettingsListAdapter(Context context,
				List<PoiInfoPX> poiInfos) {
			this.context = context;
			this.poiInfos = poiInfos;
		}
		public int getCount() {
			return poiInfos.size();
		}
		public Object getItem(int position) {
			return poiInfos.get(position);
		}
		/**
		 * Swaps in a different list; after this, later changes to listPoiInfos no longer reach the
		 * adapter.
		 */
		public void changeData(ArrayList<PoiInfoPX> info){
			poiInfos=info;
			notifyDataSetChanged();
		}
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogUtil.d("adapter-\\\\\0");
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.a_keycallnear_list_item, null);
				holder.tv_near_title = (TextView) convertView
						.findViewById(R.id.tv_near_title);
				holder.tv_near_km = (TextView) convertView
						.findViewById(R.id.tv_near_km);
				holder.tv_near_adress = (TextView) convertView
						.findViewById(R.id.tv_near_adress);
				holder.ll_near_detail = (LinearLayout) convertView
						.findViewById(R.id.ll_near_detail);
				holder.ll_near_nav = (LinearLayout) convertView
						.findViewById(R.id.ll_near_nav);
				holder.bt_near_lonub = (TextView) convertView
						.findViewById(R.id.bt_near_lonub);
				holder.top = convertView
						.findViewById(R.id.view_top);
				holder.ll_point = (LinearLayout) convertView
						.findViewById(R.id.ll_point);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PoiInfoPX info = poiInfos.get(position);
			holder.tv_near_title.setText(info.getNear_name());
			holder.tv_near_adress.setText(info.getNear_address());
			// Row numbers are shown one-based: position 0 displays 1.
			holder.bt_near_lonub.setText(""+(position+1));
			// The top spacer is shown only on the first row; it must be reset to GONE in the else
			// branch because recycled rows may come from position 0.
			if (position == 0) {
				holder.top.setVisibility(View.VISIBLE);
			} else {
				holder.top.setVisibility(View.GONE);
			}

			// The distance was rounded to two places by getDecimal2, so 1.234 km shows as 1.23km.
			holder.tv_near_km.setText(info.getNear_km() + "km");
			holder.ll_near_detail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.d("onGetPoiDetailResult-onClick-NavActivity:");
					try {
						// Asynchronous; the answer arrives in
						// onGetPoiDetailResult(PoiDetailResult), which opens NavActivity.
						mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
								.poiUid(info.getUid()));
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "onGetPoiDetailResult-mPoiSearch-NavActivity:"+String.valueOf(mPoiSearch)+"s-"+info.getUid());
					}
				
				}
			});
			holder.ll_near_nav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Coordinates and address are read at click time from the row's position in
					// the adapter's list.
					double endlongitudej = poiInfos.get(position).getEndLongitudej();
					double endlatitudew = poiInfos.get(position).getEndLatitudew();
					final String navEndadressr = poiInfos.get(position).getNear_address();
					View.OnClickListener listener;
					int sdkCurrIntVer = Integer.valueOf(android.os.Build.VERSION.SDK);
					final Dialog mapdialog = DialogUtil.showMapDialog(AkeyCallNearLActivity.this);
					mapdialog.findViewById(R.id.baidu_map).setOnClickListener(
							listener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The start point handed to the map helper is the position
									// this activity was opened with, not a fresh location fix.
									BDLocation location = new BDLocation();
									location.setLatitude(latitudew);
									location.setLongitude(longitudej);
									OpenLocalMapUtil.startNative_Baidu(AkeyCallNearLActivity.this,
											location, "" + endlatitudew, "" + endlongitudej);
									mapdialog.dismiss();
								}
							});
					mapdialog.findViewById(R.id.gaode_map).setOnClickListener(
							listener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									OpenLocalMapUtil.starGaoDeMap(AkeyCallNearLActivity.this, ""
											+ latitudew, "" + longitudej,
											"" + endlatitudew, "" + endlongitudej, navEndadressr);
									mapdialog.dismiss();
								}
							});
					mapdialog.findViewById(R.id.tengxun_map).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									OpenLocalMapUtil.startQQMap(AkeyCallNearLActivity.this, ""
											+ latitudew, "" + longitudej,
											"" + endlatitudew, "" + endlongitudej, navEndadressr);
									mapdialog.dismiss();
								}
							});
					mapdialog.findViewById(R.id.cancel).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mapdialog.dismiss();
								}
							});
					// Same slide animation as the title buttons, applied after the chooser dialog
					// is shown.
					if ( sdkCurrIntVer > Build.VERSION_CODES.ECLAIR) {
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
				}
			});
			return convertView;
		};
	}
	@SuppressWarnings("deprecation")
	private void DeleteDialog(final String carIdText) {
		// Non-cancelable, so the dialog closes only through one of its two buttons.
		Builder builder = new Builder(this);
		builder.setMessage("确定吗？");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("".equals(carIdText)) {

				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	double mLat1 = 39.915291;
	double mLon1 = 116.403857;
	double mLat2 = 40.056858;
	double mLon2 = 116.308194;
	@Override  
	public void onGetPoiDetailResult(PoiDetailResult result) {
		LogUtil.d("onGetPoiDetailResult-Intent-NavActivity:");
		Intent intentSend = new Intent(getApplicationContext(), NavActivity.class);
		intentSend.putExtra("pref_str_niname", result.getName());
		intentSend.putExtra("pref_nav_startadressre", navStartadress);
		intentSend.putExtra("pref_nav_startadressre_lat_w", latitudew);
		intentSend.putExtra("pref_nav_startadressre_lat_j", longitudej);
		intentSend.putExtra("get_telephone", result.getTelephone());
		intentSend.putExtra("get_shophours", result.getShopHours());
		intentSend.putExtra("get_tag", result.getTag());
		intentSend.putExtra("pref_nav_endadressre_name",result.getName());
		intentSend.putExtra("pref_nav_endadressre", result.getAddress());
		intentSend.putExtra("pref_nav_endadressre_lat_w", result.getLocation().latitude);
		intentSend.putExtra("pref_nav_endadressre_lat_j", result.getLocation().longitude);
		startActivity(intentSend);
	}
	@Override  
	public void onGetPoiResult(PoiResult result) {
		List<PoiInfo> alllistPoiInfos = result.getAllPoi();
		// Page 0 means a first load or a refresh, so earlier rows from both parallel lists are
		// dropped.
		if (currentpage == 0) {
			listPoiInfos.clear();
			poiInfos.clear();
		}
			if (result.getAllPoi()!=null&&alllistPoiInfos.size()>0) {
				List<PoiInfoPX> tempAddlistPoiInfos = new ArrayList<PoiInfoPX>();
				for (int j = 0; j < result.getAllPoi().size(); j++) {
					PoiInfoPX poiInfoPX = new PoiInfoPX();
					// Straight-line distance in km from the start point, rounded half-up to two
					// decimals.
					poiInfoPX.setNear_km(getDecimal2(getDistance(latLngCurr, result.getAllPoi().get(j).location)));
					poiInfoPX.setNear_name(result.getAllPoi().get(j).name);
					poiInfoPX.setEndLatitudew(result.getAllPoi().get(j).location.latitude);
					poiInfoPX.setEndLongitudej(result.getAllPoi().get(j).location.longitude);
					poiInfoPX.setNear_address(result.getAllPoi().get(j).address);
					poiInfoPX.setUid(result.getAllPoi().get(j).uid);
					poiInfoPX.setPhone(result.getAllPoi().get(j).phoneNum);
					tempAddlistPoiInfos.add(poiInfoPX);
				}
				listPoiInfos.addAll(tempAddlistPoiInfos);
				poiInfos.addAll(alllistPoiInfos);
				if (carSettingsListAdapter!=null) {
					carSettingsListAdapter.notifyDataSetChanged();
				}else {
					LogUtil.d("PoiInfoPX():+!isFromIntent- for (int:");
					// The application context is enough for inflating rows; the adapter is bound
					// once and later pages only notify it.
					carSettingsListAdapter = new CarSettingsListAdapter(getApplicationContext(), listPoiInfos);
					search_list.setAdapter(carSettingsListAdapter);
				}
				if (listPoiInfos.size()==0) {
					search_list.setVisibility(View.INVISIBLE);
					ll_search_empty.setVisibility(View.VISIBLE);
				} else {
					search_list.setVisibility(View.VISIBLE);
					ll_search_empty.setVisibility(View.GONE);
				}
				if (pb!=null) {
					pb.dismiss();
				}
				// A non-empty page suggests more may follow, so pull-to-load stays enabled.
				search_list.setPullLoadEnable(true);
			} else {
				search_list.setPullLoadEnable(false);
				if (listPoiInfos.size()==0) {
					search_list.setVisibility(View.INVISIBLE);
					ll_search_empty.setVisibility(View.VISIBLE);
				} else {
					search_list.setVisibility(View.VISIBLE);
					ll_search_empty.setVisibility(View.GONE);
				}
				if (pb!=null) {
					pb.dismiss();
				}
			}

			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				if (listPoiInfos.size()==0) {
					search_list.setVisibility(View.INVISIBLE);
					ll_search_empty.setVisibility(View.VISIBLE);
				} else {
					search_list.setVisibility(View.VISIBLE);
					ll_search_empty.setVisibility(View.GONE);
				}
				search_list.setPullLoadEnable(false);
				search_list.stopRefresh();
				search_list.stopLoadMore();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				String strInfo = "在";

				// Builds the message by appending each suggested city followed by a comma, then
				// the closing text.
				for (CityInfo cityInfo : result.getSuggestCityList()) {
					strInfo += cityInfo.city;
					strInfo += ",";
				}
				strInfo += "找到结果";
				MyToast.showToast(this, strInfo, true, 0);
			}
		if (pb!=null) {
			pb.dismiss();
		}

		search_list.stopRefresh();
		search_list.stopLoadMore();
		}
	public void startNavi(double mLat2,double mLon2,String emailStr) {
		LatLng p1 = new LatLng(latitudew, longitudej);
		LatLng p2 = new LatLng(mLat2, mLon2);
		boolean flag = false;
		if (mlistAppInfo!=null&&mlistAppInfo.size()!=0) {
			for (int j = 0; j < mlistAppInfo.size(); j++) {
				if ("com.baidu.BaiduMap".equals(mlistAppInfo.get(j))) {
					LogUtil.d("-mlistAppInfo.get(j):"+mlistAppInfo.get(j));
					flag=true;
					break;
				}
			}
		}
		if (flag) {
			String mLat2Str = mLat2 + "," + mLon2;

			Intent it = new Intent();
			Uri uri = Uri.parse("baidumap://map/navi?location="+mLat2Str);
			it.setData(uri);
			startActivity(it);

		} else {
			showInstallDialog("","您尚未安装百度地图app或app版本过低，点击确认安装？","0",AkeyCallNearLActivity.this);
		}
	}
	// Two-step prompt chosen by navStr. In mode "0" the message is onText, and OK reopens this
	// dialog in mode "1" with a download URL as onText. In mode "1" the message is alertMsg, and
	// OK starts the download of onText. The local dlg shadows the dlg field, so only this dialog
	// is closed by these listeners.
	private void showInstallDialog(String alertMsg,String onText,final String navStr,final Context context) {
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCancelable(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.phone_alert_ok);
		final TextView tv_thisaler_ttitle = (TextView)window.findViewById(R.id.tv_thisaler_ttitle);
		TextView tv_thisaler_contenb = (TextView)window.findViewById(R.id.tv_thisaler_contenb);
		TextView tv_thisaler_contena1 = (TextView)window.findViewById(R.id.tv_thisaler_contena1);
		TextView tv_thisaler_contena2 = (TextView)window.findViewById(R.id.tv_thisaler_contena2);
		tv_thisaler_ttitle.setText("安全提示");
		final ImageView btn_cancel = (ImageView)window.findViewById(R.id.btn_cancel);
		final Button btn_ok = (Button)window.findViewById(R.id.btn_ok);

		tv_thisaler_contena1.setVisibility(View.GONE); 
		tv_thisaler_contena2.setVisibility(View.GONE); 
		tv_thisaler_contenb.setText(onText);
		btn_ok.setText("确定");
		if ("1".equals(navStr)) {
			tv_thisaler_contenb.setText(alertMsg);
		}
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				if ("1".equals(navStr)) { 
					showAlertApkProgressbarLoad(onText, "", "", context);
				} else if ("0".equals(navStr)) {
					showInstallDialog("应用程序未安装，请先安装APP！",
							"http://p.gdown.baidu.com/0161f85fbace0d5300af7987c24a19b69ff547b3717fc49c9582008245de319098c82f35359eeb866f2c08b2206027c9f0fed6d5599492dd58f951be5e22b3b2129875b8a95c9c1878e6bf2678563618b0023f058200b3390481fd2d12de28c406874049f6d96b825b2cdf1bd67dabebf84edfb1fe0cec6193fc93645bc08bdb9196dc49596d9db1bde7ed50cfe5ba06913efe1ab18a3541b799d45bae239fc9d76bae825c840348774ab553587f07a719a560ac3a8abbbd19221a1a96d9051a1cc3675a9b834e95ee41520fdc360cc68afc238d5aab7299fb8f34aaad9f2c22c58f29b5df2eeb1196bee32f8bfb041c02c4884379cfad6609b5fa35dbb0a905baa2a93b66a8a9e4144f33459764f359d8f439118492c42f431fed19244ed4ce327576bbe3b70f911cd165304f46340f7e11040b8849fd52",
							"1",context);
				}


			}
		});
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
				// Only the first back press (repeat count 0) cancels the dialog; returning false
				// leaves the key unconsumed.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN 
						&& event.getRepeatCount() == 0) {
					dlg.cancel();
				}
				return false;
			}
		});
	}
	// Here downUrl is the URL to fetch. The dialog goes into the dlg field so the handler (on a
	// missing step) and down() can cancel it. The left label is hidden, leaving only the bar and
	// the right-hand size text.
	private void showAlertApkProgressbarLoad(String downUrl,String onText,final String navStr,final Context context) {
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			dlg.setCancelable(false);
			Window window = dlg.getWindow();
			window.setContentView(R.layout.phone_alert_progressapknew);
			pb_progressbar = (ProgressBar)window.findViewById(R.id.pb_progressbar);
			tv_progressbar_r = (TextView)window.findViewById(R.id.tv_progressbar_r);
			tv_progressbar_l = (TextView)window.findViewById(R.id.tv_progressbar_l);
			tv_progressbar_l.setVisibility(View.INVISIBLE);
			downFile(
					downUrl, pb_progressbar, tv_progressbar_l, tv_progressbar_r);

			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
										KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
							&& event.getAction() == KeyEvent.ACTION_DOWN 
							&& event.getRepeatCount() == 0) {
						dlg.cancel();
					}
					return false;
				}
			}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Static and assigned in onCreate; downFile's thread and down() post to it, so onCreate must
	// have run before a download starts.
	public static Handler handler = null;
	// Downloaded file name in the root of external storage; update() reopens the same path.
	public static final String UPDATE_SAVENAME = "Wlgate.apk";
	// Registers the bar and the two labels in the static lists, then streams the URL to the file
	// on a new thread. The order l then r puts tv_progressbar_r at index 1, which is the label the
	// handler updates. After each chunk a message carries the running byte total and the content
	// length. With a 1024-byte buffer, a 3000-byte file could report totals 1024, 2048 and 3000.
	void downFile(final String url,final ProgressBar pbProgressBar,TextView tv_progressbar_l,TextView tv_progressbar_r) {
		progressBaL.add(pbProgressBar);
		textViewL.add(tv_progressbar_l);
		textViewL.add(tv_progressbar_r);
		if (pBar!=null) {
			pBar.show();
		}
		new Thread(){
			@Override
			public void run() {
				try {
					LogUtil.d("downFile-run()");
					HttpURLConnection conn = (HttpURLConnection) new URL(
							url).openConnection();
					// Connect timeout of 5 seconds; getContentLength returns -1 when the server
					// does not send a length.
					conn.setConnectTimeout(5 * 1000);
					pbProgressBar.setMax(conn.getContentLength());
					getPremaxInt = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(Environment.getExternalStorageDirectory(),
							UPDATE_SAVENAME);
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;

					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						Message message = handler.obtainMessage();
						message.getData().putInt("step", total);
						message.getData().putInt("step_all_premaxint", getPremaxInt);
						message.what = 1001023;   
						handler.sendMessage(message);    
					}
					fos.flush();
					fos.close();
					bis.close();
					is.close();
					// Runs only after the whole stream was copied and closed; an IOException is
					// printed, and the dialog stays open.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	// Called from the download thread, so the dialog work and install are posted to the handler's
	// main-thread looper.
	void down() {
		handler.post(new Runnable() {
			public void run() {
				if (pBar!=null) {
					pBar.cancel();
				}
				if (dlg!=null) {
					dlg.cancel();
				}
				update();
			}
		});
	}

	AlertDialog dlg;
	private ProgressBar pb_progressbar;
	private TextView tv_progressbar_r;
	private TextView tv_progressbar_l;
	static ArrayList<ProgressBar> progressBaL;
	static ArrayList<TextView> textViewL;
	// Opens the package installer for the downloaded file, then finishes this activity.
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
		// 7.0 起不能把 file:// 交给安装器，改用 FileProvider 并授权读取
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setDataAndType(FileProvider.getUriForFile(this, "com.jalnovo.carassistant.provider", file),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}
		startActivity(intent);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		this.finish();
	}
	private ProgressDialog pBar;
	private int getPremaxInt = 0;
	private String PREFS_NAME="cn.mucang.xiaomi.android.wz";

	// Required by OnGetPoiSearchResultListener; this overload does nothing.
	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult arg0) {

	}

	// Required by the listener interface; indoor results are ignored.
	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

	}
	ArrayList<String> mlistAppInfo = null;
	// Raw search results kept in step with listPoiInfos; cleared and appended in onGetPoiResult
	// and sent to PoiSearchDemo.
	private ArrayList<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
	boolean isUpdata = false;

	// Fills mlistAppInfo with the package name of every package getInstalledPackages returns for
	// flag 0, and returns that same list. startNavi relies on it, so it must run before any
	// navigation request.
	private ArrayList<String> getAllApplication() {
		mlistAppInfo = new ArrayList<String>();
		PackageManager pm = this.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

		List<PackageInfo> apk = new ArrayList<PackageInfo>();
		Long totalSize = 0L;
		long singleApkSize[] = new long[packageInfos.size()];
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo info = packageInfos.get(i);
			apk.add(info);
			mlistAppInfo.add(info.packageName);
		}
		return mlistAppInfo;
	}
	// Great-circle distance in km by the spherical law of cosines with a 6371 km radius. Degrees
	// become radians by multiplying by pi/180. For (39.915291, 116.403857) to (40.056858,
	// 116.308194), the result is about 17.7 km. For identical points, rounding can push the acos
	// argument just past 1 and yield NaN; getDecimal2 turns that into 0.
	public double getDistance(LatLng latlng1, LatLng latlng2)
	{
		double Lat1r = latlng1.latitude * (Math.PI / 180);
		double Lat2r = latlng2.latitude * (Math.PI / 180);
		double Lon1r = latlng1.longitude * (Math.PI / 180);
		double Lon2r = latlng2.longitude * (Math.PI / 180);
		// 地球半径6371千米
		return 6371.0 *
				Math.acos(Math.sin(Lat1r) * Math.sin(Lat2r) + Math.cos(Lat1r)
						* Math.cos(Lat2r) * Math.cos(Lon2r - Lon1r));
	}
	// Rounds half-up to two places and formats with pattern "0.00", so 3.14159 gives "3.14" and
	// 0.5 gives "0.50"; NaN is treated as 0 and gives "0.00".
	private String getDecimal(double number){
		DecimalFormat df = new DecimalFormat("0.00");
		df.format(123.9078);
		if (Double.isNaN(number)) {
			number = 0;
		}
		return df.format(new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
	}
	// Same half-up rounding to two places but returns a double, so 17.7346 becomes 17.73; NaN
	// returns 0 directly.
	private double getDecimal2(double number){
		DecimalFormat df = new DecimalFormat("0.00");
		df.format(123.9078);
		if (Double.isNaN(number)) {
			return 0;
		}
		return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
}
