/*
 * Shows points of interest passed in by the launching intent as numbered markers on a Baidu map,
 * tracks the device location, and opens NavActivity when a tapped marker's detail search succeeds.
 * onCreate reads the intent extras first. setupViews then builds the map, the search client and
 * the location client, onClickListen wires the buttons, and initView draws the markers, so the map
 * and the list must exist before initView runs. The first location fix stores the start address
 * and coordinates in fields that onGetPoiDetailResult later passes on as the trip origin. A
 * keyword nearby search can also redraw numbered markers from its results.
 */
package com.jalnovo.carassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchDemo extends BaseActivity implements
        OnGetPoiSearchResultListener, View.OnClickListener,BaiduMap.OnMarkerClickListener {
    
    private static final String TAG = "PoiSearchDemo";
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    BaiduMap mBaiduMap;
    TextureMapView mMapView;
    LocationClient mLocClient;
    LatLng latLngCurr;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;    
    /**
     * Cleared by the first location callback, so only that fix recenters the map and records the
     * start point; later fixes, every 30 s, only move the location dot.
     */
    boolean isFirstLoc = true; 
    public MyLocationListener myListener = new MyLocationListener();
    
    private FrameLayout fl_title_right;
    private Button btn_right,btn_left;
    private ImageView iv_up,iv_down;
    private TextView tv_nomal,tv_satellite;
    private RelativeLayout rl_nomal,rl_satellite;
    private View v;
    
    private Intent intent;
    /**
     * Points to draw, read from the "list" extra; initView walks it in order and numbers the
     * markers by position starting at 1.
     */
    private ArrayList<PoiInfo> poiinfos;
    private int load_Index = 0;
    /**
     * Start coordinates for navigation; they stay 0.0 until the first location fix stores real
     * values.
     */
    private double latitudew = 0.0,longitudej=0.0;
    String currSearchKeyPoi = "";
    String currSearchTitle = "";
    private TextView tv_title;
    /**
     * Markers added by initView, in list order; initView compares its size with poiinfos to know
     * when the last marker is in and the map can be fitted to all of them.
     */
    private List<Overlay> mOverlayList = new ArrayList<Overlay>();
    /**
     * Address text of the first location fix; empty until that fix arrives.
     */
    private String startAdressStr ="";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisearch);
        // On API 19 and up, content is drawn under translucent status and navigation bars; older
        // versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
		}
    	LogUtil.d("---------------------onCreate**********");
        /**
         * 接收传递过来的数据
         */
        intent = getIntent();
        currSearchTitle = intent.getStringExtra("key_get_cityname_title");
        poiinfos = intent.getParcelableArrayListExtra("list");
        
        // Order matters: setupViews creates mBaiduMap and the views that onClickListen and
        // initView use.
        setupViews();
        onClickListen();
        initView();
    }
    
    /**
     * UI控件初始化
     */
    private void setupViews(){
    	iv_up 				= (ImageView)findViewById(R.id.iv_up);
        iv_down 			= (ImageView)findViewById(R.id.iv_down);
        
        rl_satellite		= (RelativeLayout)findViewById(R.id.rl_satellite);
        rl_nomal			= (RelativeLayout)findViewById(R.id.rl_nomal);
        
        tv_nomal  			= (TextView)findViewById(R.id.tv_nomal);
        tv_satellite 		= (TextView)findViewById(R.id.tv_satellite);
        latLngCurr 			= new LatLng(latitudew, longitudej);
        
        // 初始化搜索模块，注册事件监听
        mPoiSearch 			= PoiSearch.newInstance();
        // Results of both nearby and detail searches come back to this activity's onGetPoi
        // callbacks.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch 	= SuggestionSearch.newInstance();
        
        fl_title_right 		= (FrameLayout)findViewById(R.id.fl_title_right);
        btn_right 			= (Button)findViewById(R.id.btn_right);
        btn_left 			= (Button)findViewById(R.id.btn_left);
        
        tv_title			= (TextView)findViewById(R.id.tv_title);
        tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        tv_title.setText(currSearchTitle); 
        // The right title button shows a label but is neither focusable nor clickable, so taps
        // reach its parent fl_title_right, whose click finishes the activity.
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("列表");
        btn_right.setFocusable(false);
        btn_right.setClickable(false);
        
        mMapView 			= (TextureMapView)findViewById(R.id.map);
        mMapView.showZoomControls(false);
        mBaiduMap 			= mMapView.getMap();
        // Turns on the location layer that MyLocationListener feeds through setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient 			= new LocationClient(this);
        mLocClient.registerLocationListener(myListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);        
        // Requests bd09ll latitude/longitude, the values later stored as the start point and sent
        // to NavActivity.
        option.setCoorType("bd09ll");         
        // A fix every 30000 ms (30 s); addrType "all" lets getAddrStr return the address text
        // saved as the start point.
        option.setScanSpan(30000);      
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Starts at zoom 15; initView later animates the camera to the marker bounds.
        setZoom(mBaiduMap, 15f);
    }
/**
 * set监听事件
 */
	private void onClickListen() {
		btn_left.setOnClickListener(this);
		fl_title_right.setOnClickListener(this);
		iv_down.setOnClickListener(this);
		iv_up.setOnClickListener(this);
		tv_nomal.setOnClickListener(this);
		tv_satellite.setOnClickListener(this);
	}


    /**
	 * 当前Acticity是否被意外杀死，可能系统回收，就会生效
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 当前Acticity是否被意外杀死，然后再次回到这个Activity
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

    /**
     * 按关键字在指定位置周边发起检索
     * @param llA
     * @param keyPoi
     */
    private void searchInCity(LatLng llA,String keyPoi){
    	/**
		 * 发起检索请求
		 */
		nearbyOption 	= new PoiNearbySearchOption();
		// Keyword search within a 5000 m circle around llA; results arrive asynchronously in
		// onGetPoiResult.
		nearbyOption.keyword(keyPoi);
		nearbyOption.location(llA);
		nearbyOption.radius(5000);// 检索半径，单位是米
		mPoiSearch.searchNearby(nearbyOption);
    }
    
    /**
     * 获取POI周边搜索结果
     * @param result
     */
    public void onGetPoiResult(PoiResult result) {
    	// A null or not-found result only shows a toast and leaves the current markers in place.
    	if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
    		MyToast.showToast(this, "未找到结果", true, 0);
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	List<PoiInfo> allPoi  = result.getAllPoi();
        	// Removes every overlay, including the markers drawn by initView, before drawing the
        	// new results.
        	mBaiduMap.clear();
        	// One view is inflated and reused: its number is changed before each snapshot, so the
        	// marker for the POI at index i shows i+1, e.g. the third POI is labelled 3.
        	v 	= LayoutInflater.from(this).inflate(R.layout.biaozhu_layout, null);
        	TextView textView 	= (TextView)v.findViewById(R.id.tv);
        	for (int i=0;i<allPoi.size();i++) {
        		PoiInfo poiInfo = allPoi.get(i);
        		textView.setText((i+1) + "");
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(v);
				MarkerOptions option = new MarkerOptions().position( poiInfo.location).icon(bitmap);
				mBaiduMap.addOverlay(option);
			} 
            return;
        }
        // The toast lists the suggested cities, e.g. cities X and Y give "在X,Y,找到结果", keeping the
        // comma after the last city.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            MyToast.showToast(this, strInfo, true, 0);
        }
    }
    
    /**
     * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
     * @param result
     */
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Any error ends with a toast; on success the detail and the stored start point are handed
        // to NavActivity.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
        	MyToast.showToast(this, "抱歉，未找到结果", true, 0);
        } else {
        	
        	Intent intent = new Intent(getApplicationContext(),NavActivity.class);
        	intent.putExtra("pref_str_niname", result.getName());// 目的地名称
			// startAdressStr, latitudew and longitudej come from the first location fix; before it
			// they are still empty and 0.0.
			intent.putExtra("pref_nav_startadressre",startAdressStr);// 起点位置信息
			intent.putExtra("get_telephone",result.getTelephone());// 电话
			intent.putExtra("get_shophours",result.getShopHours());// 营业时间
			intent.putExtra("get_tag",result.getTag());// 类别标签
			// The _lat_w keys carry latitude and the _lat_j keys longitude, for both the start and
			// the end point.
			intent.putExtra("pref_nav_startadressre_lat_w",latitudew);// 起点经纬度
			intent.putExtra("pref_nav_startadressre_lat_j",longitudej);// 起点经纬度
			intent.putExtra("pref_nav_endadressre_name",result.getName());//终点经纬度名称
			intent.putExtra("pref_nav_endadressre",result.getAddress());// 目的地详细地址
			intent.putExtra("pref_nav_endadressre_lat_w",result.getLocation().latitude);// 目的地位置经纬度
			intent.putExtra("pref_nav_endadressre_lat_j",result.getLocation().longitude);// 目的地位置经纬度
			
			startActivity(intent);

        }
    }

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult result) {
		
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.fl_title_right:
			LogUtil.d("onClick");
			finish();
			break;
		case R.id.iv_down:
			if(mBaiduMap!=null){
				// Zooms out one level from the current zoom, e.g. 15 becomes 14; iv_up below does
				// the same upward.
				float currentZoom = mBaiduMap.getMapStatus().zoom;
				float zoomTo = --currentZoom;
				setZoom(mBaiduMap,zoomTo);
			}
			break;
		case R.id.iv_up:
			if(mBaiduMap!=null){
				float currentZoom = mBaiduMap.getMapStatus().zoom;
				float zoomTo = ++currentZoom;
				setZoom(mBaiduMap,zoomTo);
			}
			break;
		case R.id.tv_nomal:
			// Shows the selected-state layout for the chosen map type and hides the other, then
			// switches the map type.
			rl_nomal.setVisibility(View.VISIBLE);
			rl_satellite.setVisibility(View.GONE);
			if(mBaiduMap!=null){mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);}
			break;
		case R.id.tv_satellite:
			rl_nomal.setVisibility(View.GONE);
			rl_satellite.setVisibility(View.VISIBLE);
			if(mBaiduMap!=null){mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);}
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Built fresh by searchInCity for each search.
	  */
	 PoiNearbySearchOption nearbyOption;
	    
	@Override
	protected void onPause() {
		// The TextureMapView has to follow the activity lifecycle, so pause, resume and destroy
		// are forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy(){
	    // Releases both search clients, stops location updates and destroys the map; setting
	    // mMapView to null makes a late location callback return early.
	    mPoiSearch.destroy();
	    mSuggestionSearch.destroy();
	    mLocClient.stop();
	    mBaiduMap.setMyLocationEnabled(false);
	    mMapView.onDestroy();
	    mMapView = null;
		super.onDestroy();
	}

	/**
	 * 实现定位监听 位置一旦有所改变就会调用这个方法
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The location dot uses the fix radius as accuracy and a fixed direction of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix saves the start address and coordinates and animates the map to
			// the current position.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				startAdressStr = location.getAddrStr();// 保存当前位置信息
				latitudew = location.getLatitude();
				longitudej = location.getLongitude();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				}
		}
	}
	
	/**
	 * 点击标注时的响应
	 */
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		 // Reads the uid that initView stored in the marker's extra bundle and starts a detail
		 // search, whose answer arrives in onGetPoiDetailResult; returning true marks the tap as
		 // handled.
		 Bundle bundle = clickedMarker.getExtraInfo();
		   String  uuid = bundle.getString("uuid");
		    mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
		            .poiUid(uuid));
		return true;
	}
	
	/**
	 * Animates to an absolute zoom level, not a step relative to the current one.
	 */
	private void setZoom(BaiduMap baiduMap, float zoomTo) {
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoomTo));
	}

	/**
	 * Uses the same numbered-label scheme as onGetPoiResult, but each marker also keeps its POI
	 * uid for onMarkerClick and is recorded in mOverlayList.
	 */
	private void initView() {
		v = LayoutInflater.from(this).inflate(R.layout.biaozhu_layout, null);
		TextView textView = (TextView) v.findViewById(R.id.tv);
		for (int i = 0; i < poiinfos.size(); i++) {
			PoiInfo poiInfo = poiinfos.get(i);
			textView.setText((i + 1) + "");
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(v);
			MarkerOptions option = new MarkerOptions().position(poiInfo.location).icon(bitmap);
			marker = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			bundle.putString("uuid", poiInfo.uid);
			marker.setExtraInfo(bundle);
			mOverlayList.add(marker);
			// The sizes match only after the last POI's marker is added (mOverlayList starts
			// empty), so the bounds are built once; e.g. with 3 POIs this runs at i = 2 and fits
			// the camera to all 3 markers.
			if (poiinfos.size() == mOverlayList.size()&& mOverlayList.size() > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Overlay overlay : mOverlayList) {
					if (overlay instanceof Marker) {
						builder.include(((Marker) overlay).getPosition());
					}
				}
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
			}
		}
		// Registered after the markers are drawn, so taps on them go to onMarkerClick.
		mBaiduMap.setOnMarkerClickListener(this);
	}
	 /**
	  * Holds the most recently added marker; initView uses it as its loop variable.
	  */
	 private Marker marker = null;
}
