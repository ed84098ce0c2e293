/*
 * Registers a car for the current user. The plate number, device code, VIN and engine number are
 * typed in child screens, and brand, model, year and color are picked from child screens; all of
 * these are started for a result, and the submit button sends the values to the server. Each
 * result comes back through onActivityResult, which stores the id in a field and shows the name.
 * Entering or scanning a device code starts a car-info lookup whose reply pre-fills the form.
 * Replies arrive as messages on the shared handler, and a successful add reloads the user's car
 * list into the cache before the screen closes.
 */
package com.jalnovo.carassistant.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarBrandInfo;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = AddCarActivity.class.getSimpleName();

	private Button btn_left;

	private TextView tv_title;

	private LinearLayout ll_car_number;

	private LinearLayout ll_model;

	private LinearLayout ll_year;

	private LinearLayout ll_vin;

	private LinearLayout ll_engin;

	private LinearLayout ll_color;

	private LinearLayout ll_device;

	private LinearLayout ll_brand;

	private LinearLayout ll_qr_code;

	private Button btn_submit;

	private NetHelp help;

	private NetImp imp;

	private SpBiz spBiz;

	/**
	 * Plate number, null until typed or pre-filled by the lookup; doAdd refuses to submit while it
	 * is empty.
	 */
	private String carNumber;

	private ImageView iv_logo;

	private TextView tv_brand;

	private TextView tv_model;

	private TextView tv_year;

	private TextView tv_vin;

	private TextView tv_engin;

	private TextView tv_car_number;

	private TextView tv_device;
	
	private TextView tv_color;
	
	private TextView tv_state;//服务状态
	
	private TextView tv_s_time;//服务开始时间
	
	private TextView tv_e_time;//服务结束时间

	/**
	 * Device code, null until typed or scanned; doAdd refuses to submit while it is empty, and
	 * each new value triggers getCarData.
	 */
	private String deviceCode;

	/**
	 * Brand, model, year and color ids start as empty strings rather than null, so doAdd can send
	 * them even when the user never picked one.
	 */
	private String brandId = "";

	private String modelId = "";

	private String yearId = "";
	
	private String colorId = "";

	/**
	 * VIN and engine number also start empty; doInput hands the current value to the input screen
	 * so the user edits rather than retypes it.
	 */
	private String vin = "";

	private String engine = "";
	
	/**
	 * Parallel arrays: the id at colorIds[i] names the color at colors[i]. The lookup reply
	 * carries only an id, and the handler shows the name at the same index, e.g. id "3" is at
	 * index 2 and shows 黑色.
	 */
	private String[] colors = new String[]{"蓝色", "黄色", "黑色", "白色", "红色", "紫色", "其他"};
	private String[] colorIds = new String[]{"1", "2", "3", "4", "5", "6", "9"};
	

	/**
	 * Created in createHandler and passed to every NetImp call, so the replies for add, lookup and
	 * list refresh all return to handleMessage here. Being static, it refers to whichever instance
	 * last ran createHandler.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
	        // 透明状态栏
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        // 透明导航栏
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }  
		LogUtil.d("Login-onCreate():");
		// spBiz, help and imp are built before any listener is attached, because every click that
		// reaches the network goes through imp.
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		imp = new NetImp(this, help);
		// The handler is created before the views and listeners, so no request can be started
		// before there is a handler to receive its reply.
		createHandler();
		setupViews();
		addListener();
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 添加车辆结果
				if (msg.what == 10053) {
					String errorInfo = "";
					JSONObject result = (JSONObject) msg.obj;
					if (result != null) {
						String code = null;
						try {
							code = result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtil.isNull(code) || !code.equals("0")) {
							errorInfo = "添加失败:" + code;
							try {
								errorInfo = result.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							MyToast.showToast(AddCarActivity.this.getApplicationContext(), errorInfo, true, 0);
						} else {
							MyToast.showToast(AddCarActivity.this.getApplicationContext(), "添加成功！", true, 0);
							// On success the car list is requested again with the current user's
							// id and token; its reply (1001015) refreshes the cache and closes
							// this screen.
							String userId = TApplication.getInstance().getCurrentUserInfo().getId();
							String accessToken = new SpBiz(AddCarActivity.this).getTokenAccess();
							// 查询所有车辆信息
							imp.getCarlistInfo(new String[] { userId, accessToken }, handler);
						}
					} else {
						// 服务器数据出错
						MyToast.showToast(AddCarActivity.this.getApplicationContext(), "添加失败：服务器异常", true, 0);
					}
				}
				// 获取车辆信息
				else if (msg.what == 1001026) {
					String errorInfo = "";
					JSONObject result = (JSONObject) msg.obj;
					if (result != null) {
						String code = null;
						try {
							code = result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtil.isNull(code) || !code.equals("0")) {
							errorInfo = "获取车辆信息失败:" + code;
							try {
								errorInfo = "获取车辆信息失败:" + result.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							MyToast.showToast(AddCarActivity.this.getApplicationContext(), errorInfo, true, 0);
						} else {
							try {
								JSONObject data = result.getJSONObject("data");
								if (data != null) {
									// replace strips the text null wherever it appears, so a JSON
									// null read as the string "null" becomes an empty string and
									// is then skipped by the isNull checks.
									String colorId = data.getString("color").replace("null", "");//颜色
									String carNumber = data.getString("carnumber").replace("null", "");
									String carBrandName = data.getString("carBrandName").replace("null", "");
									String carModelName = data.getString("carModelName").replace("null", "");
									String modelImg = data.getString("modelImg").replace("null", "");
									String carYearName = data.getString("carYearName").replace("null", "");
									String vin = data.getString("vin").replace("null", "");
									String engine = data.getString("engineNumber").replace("null", "");
									String carBrandId = data.getString("carBrandId").replace("null", "");
									String carModelId = data.getString("carModelId").replace("null", "");
									String carYearId = data.getString("carYearId").replace("null", "");
									String startServiceTime = data.getString("startServiceTime").replace("null", "");
									String endServiceEnd = data.getString("endServiceEnd").replace("null", "");
									String serviceIsExpire = data.getString("serviceIsExpire").replace("null", "");//2:过期
									// The color id is matched against colorIds; an id not in the
									// array leaves color empty, so the label is cleared while
									// colorId still keeps the server's id.
									if(!StringUtil.isNull(colorId)) {
										AddCarActivity.this.colorId = colorId;
										//转颜色
										String color = "";
										for (int i = 0; i < colorIds.length; i++) {
											if(AddCarActivity.this.colorId.equals(colorIds[i])) {
												color = colors[i];
												break;
											}
										}
										tv_color.setText(color);
									}
									if (!StringUtil.isNull(carNumber)) {
										AddCarActivity.this.carNumber = carNumber;
										tv_car_number.setText(carNumber);
									}
									if (!StringUtil.isNull(vin)) {
										AddCarActivity.this.vin = vin;
										tv_vin.setText(vin);
									}
									if (!StringUtil.isNull(engine)) {
										AddCarActivity.this.engine = engine;
										tv_engin.setText(engine);
									}
									if (!StringUtil.isNull(carBrandName)) {
										tv_brand.setText(carBrandName);
									}
									if (!StringUtil.isNull(carBrandId)) {
										brandId = carBrandId;
									}
									if (!StringUtil.isNull(carModelName)) {
										tv_model.setText(carModelName);
									}
									// Service times are set even when empty, unlike the other
									// fields, so text left from an earlier lookup is overwritten.
									tv_s_time.setText(startServiceTime);
									tv_e_time.setText(endServiceEnd);
									// serviceIsExpire "2" shows expired, any other non-empty value
									// shows valid, and an empty value clears the label.
									if (!StringUtil.isNull(serviceIsExpire)) {
										if("2".equals(serviceIsExpire)) {
											tv_state.setText("已过期");
										}else {
											tv_state.setText("有效");
										}
									}else {
										tv_state.setText("");
									}
									if (!StringUtil.isNull(carModelId)) {
										modelId = carModelId;
									}
									if (!StringUtil.isNull(carYearName)) {
										tv_year.setText(carYearName);
									}
									if (!StringUtil.isNull(carYearId)) {
										yearId = carYearId;
									}
									// The logo and brand label are made visible only when the
									// reply carries an image URL; the default drawable is the
									// image loader's placeholder.
									if (!StringUtil.isNull(modelImg)) {
										ImageLoader.getInstance().displayImage(
												modelImg,
												iv_logo,
												ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
										iv_logo.setVisibility(android.view.View.VISIBLE);
										tv_brand.setVisibility(android.view.View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// 服务器数据出错
						MyToast.showToast(AddCarActivity.this.getApplicationContext(), "获取车辆信息失败：服务器异常", true, 0);
					}
				}
				// 查询所有车辆信息
				else if (msg.what == 1001015) {
					String errorInfo = "";
					JSONObject result = (JSONObject) msg.obj;
					if (result != null) {
						String code = null;
						try {
							code = result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtil.isNull(code) || !code.equals("0")) {
							errorInfo = "获取列表失败:" + code;

							try {
								errorInfo = result.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(AddCarActivity.this.getApplicationContext(), errorInfo, true, 0);
						} else {
							try {
								JSONArray data = result.getJSONArray("data");
								if (data != null && data.length() != 0) {
									ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject carInfo = data.getJSONObject(i);
										CarInfo car = new CarInfo();
										car.setCarColor(carInfo.getString("color").replace("null",""));
										car.setCarId(carInfo.getString("carId").replace("null", ""));
										car.setId(carInfo.getString("id").replace("null", ""));
										car.setCarNumber(carInfo.getString("carnumber").replace("null", ""));
										car.setCarTypeName(carInfo.getString("carTypeName").replace("null", ""));
										car.setDeviceTypeName(carInfo.getString("deviceTypeName").replace("null", ""));
										car.setCarDeviceCode(carInfo.getString("terminal").replace("null", ""));
										car.setCarTime(carInfo.getString("createTime").replace("null", ""));
										car.setCarBrandName(carInfo.getString("carBrandName").replace("null", ""));
										car.setCarModelName(carInfo.getString("carModelName").replace("null", ""));
										car.setModelImg(carInfo.getString("modelImg").replace("null", ""));
										car.setCarYearName(carInfo.getString("carYearName").replace("null", ""));
										car.setVin(carInfo.getString("vin").replace("null", ""));
										car.setEngine(carInfo.getString("engineNumber").replace("null", ""));
										car.setCarBrandId(carInfo.getString("carBrandId").replace("null", ""));
										car.setCarModelId(carInfo.getString("carModelId").replace("null", ""));
										car.setCarYearId(carInfo.getString("carYearId").replace("null", ""));
										car.setDeviceType(carInfo.getString("deviceType").replace("null", ""));
										car.setCamerasTotals(carInfo.getString("camerasTotals").replace("null", ""));
										car.setStartServiceTime(carInfo.getString("startServiceTime").replace("null", ""));
										car.setEndServiceEnd(carInfo.getString("endServiceEnd").replace("null", ""));
										car.setServiceSurplusDays(carInfo.getString("serviceSurplusDays").replace("null", ""));
										car.setServiceIsExpire(carInfo.getString("serviceIsExpire").replace("null", ""));
										car.setServiceMinRemindDays(carInfo.getString("serviceMinRemindDays").replace("null", ""));
										carInfos.add(car);
									}
									// The parsed list is handed to CarInfoBiz, and if no current
									// car results, the first car's id is stored as the current
									// one. For example, a user adding a first car gets a one-entry
									// list, and that car becomes current.
									CarInfoBiz.getInstance().addInfo(carInfos);//更新服务端所有的车辆信息到缓存中
									if (CarInfoBiz.getInstance().getCurrentCarInfo() == null) {
										new SpBiz(AddCarActivity.this).setCurrentCarId(carInfos.get(0).getCarId());
									}
								} else {
									// An empty list clears the cache and stores an empty current
									// car id.
									CarInfoBiz.getInstance().clearInfos();
									new SpBiz(AddCarActivity.this).setCurrentCarId("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// 服务器数据出错
						MyToast.showToast(AddCarActivity.this.getApplicationContext(), "获取列表失败：服务器异常", true, 0);
					}
					// finish runs after every list reply, whether it succeeded, failed or was
					// missing, so the screen closes once the refresh is done.
					finish();
				} else if (msg.what == 1002) {
					Bundle data = msg.getData();
					String messageInfo = data.getString("message");
					ToastUtil.showToast(AddCarActivity.this, messageInfo);
				} else if (msg.what == 1003) {
					ToastUtil.showToast(AddCarActivity.this, getResources().getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					ToastUtil.showToast(AddCarActivity.this, getResources().getString(R.string.data_parse_error));
				}
			}

		};
	}

	/**
	 * Binds every row, label and button from the add_car layout; the fields must be bound before
	 * the handler or onActivityResult write to them.
	 */
	private void setupViews() {
		ll_car_number = (LinearLayout) findViewById(R.id.ll_car_number);
		ll_model = (LinearLayout) findViewById(R.id.ll_model);
		ll_year = (LinearLayout) findViewById(R.id.ll_year);
		ll_vin = (LinearLayout) findViewById(R.id.ll_vin);
		ll_engin = (LinearLayout) findViewById(R.id.ll_engin);
		ll_color = (LinearLayout) findViewById(R.id.ll_color);
		ll_device = (LinearLayout) findViewById(R.id.ll_device);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		ll_qr_code = (LinearLayout) findViewById(R.id.ll_qr_code);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_s_time = (TextView) findViewById(R.id.tv_s_time);
		tv_e_time = (TextView) findViewById(R.id.tv_e_time);
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_vin = (TextView) findViewById(R.id.tv_vin);
		tv_engin = (TextView) findViewById(R.id.tv_engin);
		tv_color = (TextView) findViewById(R.id.tv_color);
		tv_device = (TextView) findViewById(R.id.tv_device);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加车辆");
	}

	/**
	 * Every clickable row and both buttons share this activity as listener, so onClick dispatches
	 * on the view id.
	 */
	private void addListener() {
		btn_left.setOnClickListener(this);
		ll_car_number.setOnClickListener(this);
		ll_brand.setOnClickListener(this);
		ll_color.setOnClickListener(this);
		ll_device.setOnClickListener(this);
		ll_engin.setOnClickListener(this);
		ll_model.setOnClickListener(this);
		ll_year.setOnClickListener(this);
		ll_qr_code.setOnClickListener(this);
		ll_vin.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The SDK level is parsed from the string form; the slide-out animation runs only when it
		// is above 5.
		int sysVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			if (sysVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		case R.id.btn_submit:
			doAdd();
			break;
		// Scanning uses request code 9504, the same code doInput uses for the device row, so a
		// scanned result is stored as the device code and also starts the lookup.
		case R.id.ll_qr_code:
			intent = new Intent(this, MipcaActivityCapture.class);
			startActivityForResult(intent, 9504);
			break;
		case R.id.ll_brand:
			intent = new Intent(this, CarBrandListActivity.class);
			startActivityForResult(intent, 9505);
			break;
		// Models are listed per brand, so a brand must be chosen first; the brand id goes in data
		// and 9506 is passed both as type and request code.
		case R.id.ll_model:
			if (StringUtil.isNull(brandId)) {
				ToastUtil.showToast(this, "请先选择品牌");
				return;
			}
			intent = new Intent(this, CarModelListActivity.class);
			intent.putExtra("type", 9506);
			intent.putExtra("data", brandId);
			startActivityForResult(intent, 9506);
			break;
		// Years are listed per model, so both a brand and a model are required before the list
		// opens with the model id.
		case R.id.ll_year:
			if (StringUtil.isNull(brandId)) {
				ToastUtil.showToast(this, "请先选择品牌");
				return;
			}
			if (StringUtil.isNull(modelId)) {
				ToastUtil.showToast(this, "请先选择型号");
				return;
			}
			intent = new Intent(this, CarModelListActivity.class);
			intent.putExtra("type", 9507);
			intent.putExtra("data", modelId);
			startActivityForResult(intent, 9507);
			break;
		// Color opens the same list screen with type 9508 and modelId, but without requiring a
		// model first.
		case R.id.ll_color:
			intent = new Intent(this, CarModelListActivity.class);
			intent.putExtra("type", 9508);
			intent.putExtra("data", modelId);
			startActivityForResult(intent, 9508);
			break;
		// The VIN, engine, plate and device rows all use doInput, and each row's request code
		// tells the result apart.
		case R.id.ll_vin:
			doInput(9502, vin);
			break;
		case R.id.ll_engin:
			doInput(9503, engine);
			break;
		case R.id.ll_car_number:
			doInput(9501, carNumber);
			break;
		case R.id.ll_device:
			doInput(9504, deviceCode);
			break;
		}
	}

	/**
	 * The request code doubles as the type extra, so the input screen knows which field it edits
	 * and onActivityResult can switch on the same number.
	 */
	private void doInput(int type, String preString) {
		Intent intent = new Intent(this, DeviceIdInput.class);
		intent.putExtra("data", preString);
		intent.putExtra("type", type);
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result without an Intent is ignored, leaving every field
		// unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// Brand, model, year and color results all return a CarBrandInfo: getFullName is shown
			// and getBrandid is stored. A new brand clears the model and year, since both were
			// chosen under the old brand.
			case 9505:
				CarBrandInfo info = (CarBrandInfo) data.getSerializableExtra("data");
				tv_brand.setText(info.getFullName());
				ImageLoader.getInstance().displayImage(info.getModelImg(),
						iv_logo,
						ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
				iv_logo.setVisibility(android.view.View.VISIBLE);
				tv_brand.setVisibility(android.view.View.VISIBLE);
				brandId = info.getBrandid();
				// 清空
				tv_model.setText("");
				tv_year.setText("");
				modelId = "";
				yearId = "";
				break;
			case 9508:
				CarBrandInfo colorInfo = (CarBrandInfo) data.getSerializableExtra("data");
				tv_color.setText(colorInfo.getFullName());
				colorId = colorInfo.getBrandid();
				break;
			// A new model clears only the year, which depends on the model; the brand and color
			// are kept.
			case 9506:
				CarBrandInfo modelInfo = (CarBrandInfo) data.getSerializableExtra("data");
				tv_model.setText(modelInfo.getFullName());
				modelId = modelInfo.getBrandid();
				tv_year.setText("");
				yearId = "";
				break;
			case 9507:
				CarBrandInfo yearInfo = (CarBrandInfo) data.getSerializableExtra("data");
				tv_year.setText(yearInfo.getFullName());
				yearId = yearInfo.getBrandid();
				break;
			case 9502:
				vin = data.getStringExtra("data");
				tv_vin.setText(vin);
				break;
			case 9503:
				engine = data.getStringExtra("data");
				tv_engin.setText(engine);
				break;
			// After a device code is entered or scanned, the server is asked for that device's car
			// so the form can be pre-filled.
			case 9504:
				deviceCode = data.getStringExtra("data");
				tv_device.setText(deviceCode);
				getCarData();
				break;
			case 9501:
				carNumber = data.getStringExtra("data");
				tv_car_number.setText(carNumber);
				break;
			}
		}
	}

	/**
	 * Sends the device code and stored access token; the reply arrives on the handler as message
	 * 1001026.
	 */
	private void getCarData() {
		imp.getCarInfo(new String[] { deviceCode, spBiz.getTokenAccess() }, handler);
	}

	/**
	 * userId + carnumber + deviceCode + carBrandId + carModelId + carYearId + carColor + engineNumber
	 * + vin + accessToken
	 */
	private void doAdd() {
		// Only the plate and the device code are required. The brand, model, year, color, engine
		// and VIN fields may still be empty strings, and the array order must follow the parameter
		// order documented above.
		if (StringUtil.isNull(carNumber)) {
			ToastUtil.showToast(this, "车牌号不能为空");
			return;
		}
		if (StringUtil.isNull(deviceCode)) {
			ToastUtil.showToast(this, "设备号不能为空");
			return;
		}
		// The user id comes from the application's current user and the token from SpBiz; the
		// reply arrives as message 10053.
		String userId = TApplication.getInstance().getCurrentUserInfo().getId();
		String accessToken = new SpBiz(this).getTokenAccess();
		imp.addDevice(new String[] { userId, carNumber, deviceCode, brandId, modelId, yearId, colorId, engine, vin, accessToken }, handler);
	}

}
