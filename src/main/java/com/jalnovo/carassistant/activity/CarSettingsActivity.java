/*
 * Shows the signed-in user's cars in a list and keeps a shared car cache and the stored
 * current-car id in step with the server. onCreate builds the handler, views and listeners in that
 * order, then asks NetImp for the car list. The reply reaches the handler, which parses it into
 * CarInfo objects, saves them through CarInfoBiz and fills the list through
 * CarSettingsListAdapter. onResume reloads the same cache, so cars changed on other screens appear
 * on return. Tapping a row opens the detail screen, and tapping the add bar opens AddCarActivity.
 */
package com.jalnovo.carassistant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSettingsActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_left;
	private TextView tv_title;
	private LinearLayout ll_add;
	private ListView search_list;
	private final String TAG = "CarSettingsActivity";
	/**
	 * This screen's handler, made in onCreate; network callbacks post results here.
	 */
	public Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Holds the cars on show. onResume, the handler and the item-click listener all read it, and
	 * the adapter is handed the same list, so a tapped position indexes the car drawn in that row.
	 */
	ArrayList<CarInfo> carSettingsEntityList;
	CarSettingsListAdapter carSettingsListAdapter;
	private SpBiz spBiz;
	private NetImp netImp;
	private NetHelp help;
	private UserInfo info;
	/**
	 * Filled only by getData; the delete branch of the handler builds its own local array instead.
	 */
	private String[] params;

	/**
	 * Also runs straight after onCreate, before the server reply, so the first drawing comes from
	 * whatever CarInfoBiz already holds.
	 */
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG + "-onResume():");
		carSettingsEntityList = CarInfoBiz.getInstance().findAll();
		if (carSettingsListAdapter != null) {
			carSettingsListAdapter.changeData(carSettingsEntityList);
		} else {
			// With no cached cars no adapter is made; the handler creates one later once the
			// server returns cars.
			if (carSettingsEntityList == null
					|| carSettingsEntityList.size() == 0) {
			} else {
				carSettingsListAdapter = new CarSettingsListAdapter(
						getApplicationContext(), carSettingsEntityList);
				search_list.setAdapter(carSettingsListAdapter);
			}

		}
		// An empty list is hidden, while the add bar below is shown in every case so a first car
		// can still be added.
		if (carSettingsEntityList == null || carSettingsEntityList.size() == 0) {
			search_list.setVisibility(View.GONE);
		} else {
			search_list.setVisibility(View.VISIBLE);
		}
		ll_add.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carsettings_list);
		// Translucent status and navigation bars exist from KITKAT onward, so older devices skip
		// these flags.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		LogUtil.d("Login-onCreate():");
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		info = TApplication.getInstance().getCurrentUserInfo();
		// The handler must exist before getData runs, because getData passes it to NetImp as the
		// callback target, and the views must exist before listeners are attached.
		createHandler();
		setupViews();
		addListener();

		getData("数据加载中,请稍后...");

	}

	private void createHandler() {
		// Made on the main thread with the no-argument constructor, so messages run on that thread
		// and may touch views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This message carries the car-list reply as a JSONObject in msg.obj; code "0"
				// means success and "data" holds an array of car objects.
				if (msg.what == 1001015) {
					JSONObject datajson = (JSONObject) msg.obj;
					if (datajson != null) {
						String code = null;
						// 获取返回码
						try {
							// If "code" is missing the exception is only logged and code stays
							// null, which then falls into the error branch below.
							code = datajson.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (!StringUtil.isNull(code) && code.equals("0")) {
							// 返回码正确
							try {
								JSONArray array = datajson.getJSONArray("data");
								if (array != null && array.length() != 0) {
									// A fresh list replaces the old one, so cars absent from the
									// reply drop out of the view.
									carSettingsEntityList = new ArrayList<CarInfo>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										CarInfo cs = new CarInfo();
										// A JSON null reaches getString as the text "null", and
										// replace turns it into an empty string. Every occurrence
										// of that text is removed, so "null" inside a longer value
										// is stripped as well. A missing key throws, which jumps
										// to the catch and skips the cache update for the whole
										// reply.
										String color = object.getString(
												"color").replace(
												"null", "");
										String carId = object.getString(
												"carId").replace("null",
												"");
										String id = object.getString("id")
												.replace("null", "");
										String carnumber = object.getString(
												"carnumber").replace(
												"null", "");
										String carTypeName = object.getString(
												"carTypeName").replace(
												"null", "");
										String deviceTypeName = object
												.getString(
														"deviceTypeName")
												.replace("null", "");
										String terminal = object.getString(
												"terminal").replace(
												"null", "");
										String createTime = object.getString(
												"createTime").replace(
												"null", "");
										String carBrandName = object.getString(
												"carBrandName").replace(
												"null", "");
										String carModelName = object.getString(
												"carModelName").replace(
												"null", "");
										String modelImg = object.getString(
												"modelImg").replace(
												"null", "");
										String carYearName = object.getString(
												"carYearName").replace(
												"null", "");
										String vin = object.getString("vin")
												.replace("null", "");
										String engineNumber = object.getString(
												"engineNumber").replace("null",
												"");
										String carBrandId = object.getString(
												"carBrandId").replace(
												"null", "");
										String carModelId = object.getString(
												"carModelId").replace(
												"null", "");
										String carYearId = object.getString(
												"carYearId").replace(
												"null", "");
										String deviceType = object.getString(
												"deviceType").replace(
												"null", "");
										String camerasTotals = object.getString(
												"camerasTotals").replace(
												"null", "");
										String startServiceTime = object
												.getString(
														"startServiceTime")
												.replace("null", "");
										String endServiceEnd = object.getString(
												"endServiceEnd").replace(
												"null", "");
										String serviceSurplusDays = object
												.getString(
														"serviceSurplusDays")
												.replace("null", "");
										String serviceIsExpire = object
												.getString(
														"serviceIsExpire")
												.replace("null", "");
										String serviceMinRemindDays = object
												.getString(
														"serviceMinRemindDays")
												.replace("null", "");

										cs.setCarColor(color);
										cs.setCarId(carId);
										cs.setId(id);
										cs.setCarNumber(carnumber);
										cs.setCarTypeName(carTypeName);
										cs.setDeviceTypeName(deviceTypeName);
										cs.setCarDeviceCode(terminal);
										cs.setCarTime(createTime);
										cs.setCarBrandName(carBrandName);
										cs.setCarModelName(carModelName);
										cs.setModelImg(modelImg);
										cs.setCarYearName(carYearName);
										cs.setVin(vin);
										cs.setEngine(engineNumber);
										cs.setCarBrandId(carBrandId);
										cs.setCarModelId(carModelId);
										cs.setCarYearId(carYearId);
										cs.setDeviceType(deviceType);
										cs.setCamerasTotals(camerasTotals);
										cs.setDeviceType(deviceType);
										cs.setCamerasTotals(camerasTotals);
										cs.setStartServiceTime(startServiceTime);
										cs.setEndServiceEnd(endServiceEnd);
										cs.setServiceSurplusDays(serviceSurplusDays);
										cs.setServiceIsExpire(serviceIsExpire);
										cs.setServiceMinRemindDays(serviceMinRemindDays);

										carSettingsEntityList.add(cs);
									}
									// The parsed cars go into the shared cache that onResume and
									// other screens read.
									CarInfoBiz.getInstance().addInfo(carSettingsEntityList);
									// If no current car is stored or resolvable, the first car in
									// the reply becomes current; for example a reply of three cars
									// with no current one selects the carId at index 0.
									if(CarInfoBiz.getInstance().getCurrentCarInfo() == null){
										new SpBiz(CarSettingsActivity.this).setCurrentCarId(carSettingsEntityList.get(0).getCarId());
									}
								} else {
									// An empty array means the user has no cars, so the cache and
									// the current-car id are both cleared and the list is hidden
									// below.
									carSettingsEntityList = null;
									CarInfoBiz.getInstance().clearInfos();
									new SpBiz(CarSettingsActivity.this).setCurrentCarId("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// 返回码不对
							String error = "获取列表失败:" + code;
							// The message starts with the code and is replaced by the server's
							// "msg" text when present; for example code "5" with msg "x" shows
							// 获取列表失败:x.
							try {
								error = "获取列表失败:" + datajson.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), error,
									true, 0);

						}

					} else {
						// 返回异常
						MyToast.showToast(getApplicationContext(),
								"获取列表失败：服务器异常", true, 0);

					}
					// Runs after success and after every failure, so a failed reply still
					// dismisses the dialog and redraws whatever list is currently held.
					if (carSettingsEntityList != null
							&& carSettingsEntityList.size() > 0) {
						if (carSettingsListAdapter != null) {
							carSettingsListAdapter
									.changeData(carSettingsEntityList);
							carSettingsListAdapter.notifyDataSetChanged();
						} else {
							carSettingsListAdapter = new CarSettingsListAdapter(
									getApplicationContext(),
									carSettingsEntityList);
							search_list.setAdapter(carSettingsListAdapter);

						}
						search_list.setVisibility(View.VISIBLE);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} else {
						search_list.setVisibility(View.GONE);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

					}
					ll_add.setVisibility(View.VISIBLE);
				} else if (msg.what == 10054) {
					// This message carries the reply to a delete request. On success the car list
					// is requested again with the same handler, so the refresh returns through the
					// list branch above.
					JSONObject datajson = (JSONObject) msg.obj;
					if (datajson != null) {
						String code = null;
						// 获取返回码
						try {
							code = datajson.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (!StringUtil.isNull(code) && code.equals("0")) {
							MyToast.showToast(getApplicationContext(), "删除成功！",
									true, 0);
							// The user id is read from TApplication here, not from the info field,
							// and the token is read fresh from SpBiz.
							String carUserId = TApplication.getInstance()
									.getCurrentUserInfo().getId();
							String tokenAccess = new SpBiz(
									CarSettingsActivity.this).getTokenAccess();
							String[] params = new String[] { carUserId,
									tokenAccess };
							netImp.getCarlistInfo(params, CarSettingsActivity.this.handler);
						} else {
							// 返回码不对
							String error = "删除失败:" + code;
							try {
								error = "删除失败:" + datajson.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), error,
									true, 0);

						}

					} else {
						// 返回异常
						MyToast.showToast(getApplicationContext(), "删除失败：服务器异常", true,
								0);

					}
				} else if (msg.what == 1002) {

					// The list is made invisible but still keeps its space, unlike the GONE used
					// for an empty list.
					search_list.setVisibility(View.INVISIBLE);

					if (progressDialog != null) {
						progressDialog.dismiss();

					}

				} else if (msg.what == 1003) {
					// The 1003 and 1004 branches both end the loading dialog and differ only in
					// the toast text, a connection error or a data parse error.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtil.showToast(CarSettingsActivity.this, getResources()
							.getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtil.showToast(CarSettingsActivity.this, getResources()
							.getString(R.string.data_parse_error));
				}
			}
		};

	}

	/**
	 * 请求车辆列表数据并显示加载框
	 */
	private void getData(String message) {
		// If no user is signed in, both slots stay null and the request is still sent.
		params = new String[2];
		if (info != null) {
			params[0] = info.getId();
			params[1] = spBiz.getTokenAccess();

		}
		// The request goes out before the dialog is shown; the handler dismisses the dialog when a
		// reply or error message arrives.
		netImp.getCarlistInfo(params, handler);
		progressDialog = new CustomProgressDialog(CarSettingsActivity.this, "",
				R.drawable.frame);
		progressDialog.show();
		// Lets the back key close the dialog without closing the screen.
		progressDialog.setOnKeyListener(onKeyListener);

	}

	/**
	 * 实例化组件
	 */
	private void setupViews() {
		search_list = (ListView) findViewById(R.id.search_list);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		tv_title.setText("车辆管理");
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		ll_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CarSettingsActivity.this, AddCarActivity.class);
				// CLEAR_TOP makes an AddCarActivity already on the back stack come to the top,
				// closing any activities above it, instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});
	}

	/**
	 * 初始化组件的监听事件
	 */
	private void addListener() {
		btn_left.setOnClickListener(this);

		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, // The AdapterView
															// where the
															// click
															// happened
					View view, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter
					long id // The row id of the item that was clicked
			) {
				// The car reaches the detail screen through a static field rather than the intent,
				// so the detail screen reads whatever was last stored there.
				CarSettingsDetailsActivity.carInfo = carSettingsEntityList.get(position);
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				Intent intent = new Intent(getApplicationContext(),
						CarSettingsDetailsActivity.class);
				startActivity(intent);
				// 参数1：进入的资源文件 参数2：将资源文件推出界面
				if (currentapiVersion > 5) {
					// The slide animation applies only when SDK_INT is above 5; the same check
					// guards the back transitions below.
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}

			}

		});
	}

	/**
	 * 监听器的事件处理
	 */
	@Override
	public void onClick(View v) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Only the left title button is handled; clicks from other views do nothing.
		if (v.getId() == R.id.btn_left) {
			finish();
			if (currentapiVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}

	}

	/**
	 * 监听键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Back is consumed here so the screen closes with the reverse slide instead of the default
		// transition; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			if (currentapiVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches one row's child views so a recycled row skips repeated findViewById calls; it is
	 * stored on the row with setTag.
	 */
	class ViewHolder {
		TextView tv_factory;// 汽车品牌
		TextView tv_carnumber;// 车牌号
		TextView tv_model;// 汽车型号
		TextView tv_device_id;// 设备编号
		ImageView iv_factory;
		ImageView iv_pic;
		View view_buttom;
		LinearLayout ll_point;
	}

	/**
	 * Draws one row per CarInfo and marks the row of the current car.
	 */
	public class CarSettingsListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CarInfo> carInfos;

		public CarSettingsListAdapter(Context context,
				ArrayList<CarInfo> carInfos) {
			this.context = context;
			this.carInfos = carInfos;

		}

		public int getCount() {
			// Throws if the held list is null, so callers pass a list whenever the adapter exists.
			return carInfos.size();
		}

		public Object getItem(int position) {
			return carInfos.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position, which is also what the item-click listener uses to
			// index carSettingsEntityList.
			return position;
		}

		/**
		 * Swaps the backing list and redraws; the handler calls notifyDataSetChanged again right
		 * after, which only repeats the redraw.
		 */
		public void changeData(ArrayList<CarInfo> carInfos) {
			this.carInfos = carInfos;
			notifyDataSetChanged();
		}

		/**
		 * 绘制列表中的每一行车辆信息
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.d("adapter-\\\\\0");
			ViewHolder holder;
			// A new row is inflated only when the list has no view to recycle; otherwise the
			// holder stored on the recycled view is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.car_list_item, null);
				holder.tv_factory = (TextView) convertView
						.findViewById(R.id.tv_factory);
				holder.tv_carnumber = (TextView) convertView
						.findViewById(R.id.tv_carnumber);
				holder.tv_model = (TextView) convertView
						.findViewById(R.id.tv_model);
				holder.tv_device_id = (TextView) convertView
						.findViewById(R.id.tv_device_id);
				holder.iv_factory = (ImageView) convertView
						.findViewById(R.id.iv_factory);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.view_buttom = convertView
						.findViewById(R.id.view_buttom);
				holder.ll_point = (LinearLayout) convertView.findViewById(R.id.ll_point);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Car number and device code are set on every call, so recycled rows always show the
			// current car's values.
			CarInfo carInfo = carInfos.get(position);
			holder.tv_carnumber.setText(carInfo.getCarNumber());
			holder.tv_device_id.setText(carInfo.getCarDeviceCode());
			// Brand and model are set when present and cleared otherwise, so a recycled row keeps
			// no text from the car it showed before.
			if (!StringUtil.isNull(carInfo.getCarBrandName())) {
				holder.tv_factory.setText(carInfo.getCarBrandName());
			} else {
				holder.tv_factory.setText("");
			}
			if (!StringUtil.isNull(carInfo.getCarModelName())) {
				holder.tv_model.setText(carInfo.getCarModelName());
			} else {
				holder.tv_model.setText("");
			}
			if (!StringUtil.isNull(carInfo.getModelImg())) {
				// Loads the model image by URL, with car_default_sign used as the placeholder and
				// failure image; without a URL the default is set directly so a recycled row drops
				// the old picture.
				ImageLoader.getInstance().displayImage(carInfo.getModelImg(),holder.iv_factory,ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
			}
				
			else {
				holder.iv_factory.setImageResource(R.drawable.car_default_sign);
			}
			// 标记当前选中的车辆
			String currentCarId = spBiz.getCurrentCarId();
			// The stored current-car id is read on each row draw, so a changed selection shows on
			// the next redraw. When no id is stored, the row's selected state is not touched.
			if(!StringUtil.isNull(currentCarId)){
				if(currentCarId.equals(carInfo.getCarId())){
					holder.ll_point.setSelected(true);
				}else{
					holder.ll_point.setSelected(false);
				}
			}
			
			return convertView;
		}

	}

	/**
	 * Dismisses the loading dialog on the back key's press, not its release, so one back press is
	 * enough.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			// Returning false leaves the key unconsumed, so the dialog's own key handling still
			// runs after the dismiss.
			return false;
		}
	};

}
