/*
 * Shows a paged list of the current car's trips for one chosen day, with that day's total mileage,
 * driving time and average speed. onCreate builds the views, puts today's date in the date label,
 * shows a progress dialog and calls getData. getData sends the car, the day's bounds, the stored
 * token and the paging fields, together with the static handler, to NetImp.getTravelList. The
 * handler parses each reply, merges the rows into the shared infos list and updates the XListView.
 * Pull-to-refresh, load-more and picking a new date each set currentPage and call getData again.
 * Tapping a row passes that trip to TravelActivity through a static field and the day's totals
 * through intent extras.
 */
package com.jalnovo.carassistant.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.model.TravelInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;
import com.jalnovo.carassistant.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTravelActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private final String TAG = "CarTravelActivity";

	private Button btn_left;// 返回按钮
	/**
	 * Static, so it refers to the handler built by the most recent onCreate; getData passes it
	 * explicitly with every request.
	 */
	public static Handler handler;// 数据获取回掉handler
	private XListView search_list;// 列表
	/**
	 * Rebuilt on every getData call; if there is no current car, all seven entries stay null but
	 * the request is still sent.
	 */
	private String[] params;
	private CarTravelAdapter adapter;
	private ProgressDialog progressDialog;
	private TextView tv_search_empty, tv_title, tv_mileage, tv_time, tv_speed,
			tv_date;
	private LinearLayout ll_date;
	/**
	 * One-based page number; the handler clears the list only when this is 1.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Day totals from the last successful reply, with "null" text removed; forwarded to
	 * TravelActivity when a row is tapped.
	 */
	private String countMile, countTime, avgSpeed;
	/**
	 * The adapter keeps this same list reference, so rows added here are what the adapter shows.
	 */
	ArrayList<TravelInfo> infos;
	private NetImp netImp;
	private NetHelp help;
	private SpBiz spBiz;
	private TimePickerView pvTime;

	@Override
	protected void onRestart() {
		LogUtil.d("CarSettingsActivity-onRestart():" + "+"
				+ "!isFromIntent:" + (!isFromIntent));
		LogUtil.d("CarSettingsActivity-onRestart():" + "+" + "pb:"
				+ progressDialog);
		super.onRestart();
	}

	private boolean isFromIntent = true;

	@Override
	protected void onResume() {
		LogUtil.d("CarSettingsActivity-onResume():");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_travel_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		LogUtil.d("Login-onCreate():");
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		infos = new ArrayList<TravelInfo>();
		// The handler must exist before getData runs, because getData hands it to the network
		// layer.
		createHandler();
		setupViews();// 绑定控件
		addListener();// 绑定监听事件
		// Must follow setupViews, which assigns tv_date, and precede getData, which reads the date
		// back from that label.
		initData();
		progressDialog = new CustomProgressDialog(this, "",
                R.drawable.frame);
		// Dismissed by the handler after whatever message arrives first.
		progressDialog.show();
		getData();
	}
	

	private void initData() {
		String todayDate = DateUtil.getTodayDate();
		tv_date.setText(todayDate);
	}

	/**
	 *@category 获取handler对象，并定义消息处理机制
	 * 1.更新数据列表，设置是否有查看更多按钮
	 * 2.如果没有数据，显示提示，不显示列表
	 * 3.显示网络异常，服务器异常，关闭进度条
	 */
	@SuppressLint("HandlerLeak") private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 定义要返回主线程执行的方法
				super.handleMessage(msg);
				// Messages with this what carry the JSONObject reply, or null, in obj.
				if (msg.what == 1001019) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					boolean isLoadShow = true;
					ArrayList<TravelInfo> infoTemps = null;
					if (jsonObject != null) {
						String code = null;
						try {
							// A missing "code" throws here, leaving code null, which takes the
							// failure branch below.
							code = jsonObject.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Only the string "0" counts as success; otherwise the server's "msg" is
						// shown, falling back to the failure text with the code appended.
						if (StringUtil.isNull(code) || !code.equals("0")) {
							String msgText = "获取列表失败:" + code;
							try {
								msgText = jsonObject.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), msgText,
									true, 0);
						} else {
							JSONObject json;
							try {
								json = jsonObject.getJSONObject("data");
								// getString returns the text "null" for a JSON null, and replace
								// removes every occurrence of it, so a null total becomes an empty
								// string.
								countMile = json.getString("countMile").replace(
										"null", "");
								countTime = json.getString("countTime").replace(
										"null", "");
								avgSpeed = json.getString("avgSpeed").replace(
										"null", "");
								tv_mileage.setText(DecimalUtil.priceFormat2(countMile)+"KM");
								tv_time.setText(DecimalUtil.getShowTime(countTime));
								tv_speed.setText(DecimalUtil.priceFormat2(avgSpeed)+"KM/h");
								JSONObject pageList = json.getJSONObject("pageList");
								// Drives whether load-more stays enabled after the rows are shown.
								isLoadShow = pageList.getBoolean("hasNextPage");
								JSONArray trips = pageList
										.getJSONArray("list");
								if (trips != null
										&& trips.length() != 0) {
									// Created before the loop, so rows parsed before any
									// JSONException stay in the list.
									infoTemps = new ArrayList<TravelInfo>();
									for (int i = 0; i < trips.length(); i++) {
										JSONObject jsonDataObject = trips
												.getJSONObject(i);
										TravelInfo info = new TravelInfo();
										info.setStartAddr(jsonDataObject
												.getString("startAddress")
												.replace("null", ""));
										info.setStartTime(jsonDataObject
												.getString("startTime")
												.replace("null", ""));
										info.setEndTime(jsonDataObject.getString(
												"endTime").replace("null", ""));
										info.setEndAddr(jsonDataObject.getString(
												"endAddress").replace("null", ""));
										info.setMileage(jsonDataObject.getString(
												"mileage").replace("null", ""));
										info.setSpeed(jsonDataObject.getString(
												"avgSpeed").replace("null", ""));
										info.setTime(jsonDataObject.getString(
												"tripTime").replace("null", ""));
										info.setStartBlng(jsonDataObject.getString(
												"startBlng").replace("null", ""));
										info.setStartBlat(jsonDataObject.getString(
												"startBlat").replace("null", ""));
										info.setEndBlng(jsonDataObject.getString(
												"endBlng").replace("null", ""));
										info.setEndBlat(jsonDataObject.getString(
												"endBlat").replace("null", ""));
										infoTemps.add(info);
									}
								}
							} catch (JSONException e) {
								// A parse error ends parsing; totals and rows already set are kept
								// and still displayed below.
								e.printStackTrace();
							}
						}
					} else {
						MyToast.showToast(getApplicationContext(),
								"获取列表失败：服务器异常", true, 0);
					}
					// Any reply without rows, on any page, disables load-more, hides the list and
					// shows the empty label.
					if (infoTemps == null || infoTemps.size() == 0) {
						search_list.setPullLoadEnable(false);
						search_list.setVisibility(View.GONE);
						tv_search_empty.setVisibility(View.VISIBLE);
					} else {
						// Page 1 replaces the rows and later pages append; with pageSize 20,
						// loading page 2 after a full page 1 gives 40 rows.
						if (currentPage == 1) {
							infos.clear();
						}
						infos.addAll(infoTemps);
						// The adapter is created once; later replies only notify it, passing the
						// same infos list.
						if (adapter == null) {
							adapter = new CarTravelAdapter(getApplicationContext(),
									infos);
							search_list.setAdapter(adapter);
						} else {
							adapter.changeData(infos);
						}
						if (isLoadShow) {
							search_list.setPullLoadEnable(true);
						} else {
							search_list.setPullLoadEnable(false);
						}
						search_list.setVisibility(View.VISIBLE);
						tv_search_empty.setVisibility(View.GONE);
					}
				} else if (msg.what == 1002) {
					// Treated like an empty result.
					search_list.setPullLoadEnable(false);
					search_list.setVisibility(View.GONE);
					tv_search_empty.setVisibility(View.VISIBLE);
				} else if (msg.what == 1003) {
					ToastUtil.showToast(CarTravelActivity.this, getResources()
							.getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					ToastUtil.showToast(CarTravelActivity.this, getResources()
							.getString(R.string.data_parse_error));
				}

				// Runs for every message, so the dialog and both XListView pull animations always
				// end.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				search_list.stopLoadMore();
				search_list.stopRefresh();
			}
		};
	}

	private void getData() {
		CarInfo currentCarInfo = CarInfoBiz.getInstance().getCurrentCarInfo();
		// The label holds the date in the format DateUtil produces; the suffixes below make the
		// range span that whole day.
		String dateStr = tv_date.getText().toString().trim();
		params=new String[7];
		if (currentCarInfo != null) {
			params[0] = currentCarInfo.getCarNumber();
			params[1] = dateStr +" 00:00:00";
			params[2] = dateStr +" 23:59:59";
			params[3] =currentCarInfo.getCarDeviceCode();
			params[4] =spBiz.getTokenAccess();
			// Both paging values are sent as strings; pageSize is fixed at 20.
			params[5] = String.valueOf(pageSize);
			params[6] = String.valueOf(currentPage);
		}
		netImp.getTravelList(params, handler);
	}

	/**
	 * 绑定控件
	 */
	private void setupViews() {
		search_list = (XListView) findViewById(R.id.search_list);
		search_list.setXListViewListener(this);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_search_empty = (TextView) findViewById(R.id.tv_search_empty);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Requires a current car to be set, since getCarNumber is called on it without a check.
		tv_title.setText(CarInfoBiz.getInstance().getCurrentCarInfo().getCarNumber());
		tv_mileage=(TextView) findViewById(R.id.tv_mileage);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_speed=(TextView) findViewById(R.id.tv_speed);
		tv_date=(TextView) findViewById(R.id.tv_date);
		ll_date=(LinearLayout) findViewById(R.id.ll_date);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the handler replace, not append, the rows.
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and is not moved back if the request fails.
		currentPage = currentPage + 1;
		getData();
	}

	/**
	 * 绑定监听事件
	 */
	private void addListener() {
		btn_left.setOnClickListener(this);
		ll_date.setOnClickListener(this);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of infos, so position 1 maps to infos[0].
				TravelActivity.info=infos.get(position-1);
				Intent intent=new Intent(CarTravelActivity.this,TravelActivity.class);
				intent.putExtra("mileage",countMile);
				intent.putExtra("time",countTime);
				intent.putExtra("speed",avgSpeed);
				startActivity(intent);
				// Build.VERSION.SDK is a string, parsed here; the slide animation is only used
				// above ECLAIR.
				int version = Integer.valueOf(android.os.Build.VERSION.SDK); 
				if (version > Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Same version check as in the row click and the back key.
		int version = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			// finish comes before overridePendingTransition so the slide applies to the closing
			// activity.
			if (version > Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		case R.id.ll_date:
			setDate();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择日期
	 */
	private void setDate() {
	        try {
				// The current label seeds the picker, so it opens on the day already shown.
				String dateStr = tv_date.getText().toString();
		        Calendar selectedDate = Calendar.getInstance();
		        if (!StringUtil.isNull(dateStr)) {
		        	String[] dateTemp = dateStr.trim().split("-");
		        	// Calendar months are zero-based, so a month part of 3 becomes index 2; a
		        	// non-numeric part throws and the picker is not shown.
		        	selectedDate.set(Integer.parseInt(dateTemp[0]), Integer.parseInt(dateTemp[1]) - 1, Integer.parseInt(dateTemp[2]));
				}
		        // The picker is built once and reused; later calls only move it to the label's
		        // date.
		        if (pvTime == null) {
					//时间选择器
					Calendar startDate = Calendar.getInstance();
					// The month argument is a zero-based Calendar index; the range ends at the
					// current moment, set by endDate below.
					startDate.set(1949, 9, 1, 0, 0, 0);
					Calendar endDate = Calendar.getInstance();
					
					pvTime = new TimePickerView.Builder(CarTravelActivity.this, new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date, View v) {//选中事件回调
							// A new day starts again from its first page.
							String dateStr = DateUtil.df.format(date);
							// The label is the only store of the selected date; getData and later
							// setDate calls read it back.
							tv_date.setText(dateStr);
							currentPage = 1;
							getData();
						}
					})
					.setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
					.setContentSize(17)// 滚轮文字大小
					.setTextColorCenter(Color.parseColor("#f1f1f1"))//设置选中项的颜色
					.setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
					.isCyclic(false)//是否循环滚动
					.isCenterLabel(false)
					.setDividerColor(Color.parseColor("#3b3b3b"))
					.setBgColor(Color.parseColor("#2C2C2C"))
					.setLineSpacingMultiplier(1.6f)
					.setRangDate(startDate,endDate)
					.setDate(selectedDate)
					.setLabel("年","月","日","时","分","秒")
					.setLayoutRes(R.layout.time_picker, new CustomListener() {
						
						@Override
						public void customLayout(View v) {
							final TextView tv_finish = (TextView) v.findViewById(R.id.tv_finish);
			                final TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancle);
			                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			                tv_title.setText("选择日期");
			                tv_finish.setOnClickListener(new View.OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
			                    	// returnData delivers the wheels' date to onTimeSelect, which
			                    	// reloads the list before the picker closes.
			                    	pvTime.returnData();
			                    	pvTime.dismiss();
			                    }
			                });
			                tv_cancel.setOnClickListener(new View.OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
									// Cancel closes without calling onTimeSelect, so the date and
									// list stay unchanged.
									pvTime.dismiss();
			                    }
			                });
						}
					})
					.build();

				}else{
					pvTime.setDate(selectedDate);
				}
				pvTime.show();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int version = Integer.valueOf(android.os.Build.VERSION.SDK);
		// The back key is consumed here and leaves with the same slide as the back button; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (version > Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// adapter
	class ViewHolder {
		TextView tv_start_addr, tv_end_addr, tv_start_time, tv_end_time,tv_map,tv_hint;
	}

	public class CarTravelAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<TravelInfo> infos;

		public CarTravelAdapter(Context context, ArrayList<TravelInfo> infos) {
			this.context = context;
			// Keeps the caller's list reference rather than a copy, so changes to the activity's
			// infos show up on the next notify.
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps the list reference and redraws; here it is always called with the activity's own
		 * infos.
		 */
		public void changeData(ArrayList<TravelInfo> infos) {
			this.infos = infos;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.d("adapter-\\\\"+"\0");
			ViewHolder holder;
			// A null convertView means a new row is inflated and its holder stored as the tag;
			// otherwise the recycled row's holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.car_travel_item, null);
				holder.tv_start_addr = (TextView) convertView
						.findViewById(R.id.tv_start_addr);
				holder.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.tv_end_addr = (TextView) convertView
						.findViewById(R.id.tv_end_addr);
				holder.tv_end_time = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				holder.tv_hint = (TextView) convertView
						.findViewById(R.id.tv_hint);
				holder.tv_map = (TextView) convertView
						.findViewById(R.id.tv_map);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TravelInfo info = infos.get(position);
			// Start and end times are reformatted by DateUtil.dateFormatMD before display.
			String startTime = DateUtil.dateFormatMD(info.getStartTime());
			String endTime = DateUtil.dateFormatMD(info.getEndTime());
			holder.tv_start_addr.setText(info.getStartAddr());
			holder.tv_start_time.setText(startTime);
			holder.tv_end_addr.setText(info.getEndAddr());
			holder.tv_end_time.setText(endTime);
			// The hint text comes from TravelInfo itself, not from a field set in the handler.
			holder.tv_hint.setText(info.getHintText());
			return convertView;
		}
	}

}
