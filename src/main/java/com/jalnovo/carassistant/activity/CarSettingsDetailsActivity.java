/*
 * Shows one car's details from the static carInfo and lets the user change its brand, model, year,
 * color, VIN and engine number, then submit the changes or delete the car. onCreate builds the
 * handler, views and listeners, then showData copies carInfo into both the labels and a set of
 * working fields. Row clicks open picker or input screens, and onActivityResult writes each
 * returned value into those fields, clearing choices that depend on it. doUpdate and doDel send
 * requests with the shared static handler as reply target; on success that handler requests the
 * car list again, stores it and closes the screen.
 */
package com.jalnovo.carassistant.activity;

import android.content.DialogInterface;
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
import com.jalnovo.carassistant.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick method serves every view registered in
 * addListener.
 */
public class CarSettingsDetailsActivity extends BaseActivity implements View.OnClickListener{
	
    private final String TAG = CarSettingsDetailsActivity.class.getSimpleName();
    
    private Button btn_left, btn_delete;
    private TextView tv_title, tv_state, tv_s_time, tv_e_time, tv_buy;
    private LinearLayout ll_car_number, ll_model, ll_year, ll_vin, ll_engin, ll_color, ll_device, ll_brand;
    private Button btn_submit;
    
    private TextView tv_car_number, tv_model, tv_year, tv_vin, tv_engin, tv_color, tv_device, tv_brand;
    private ImageView iv_logo;
    
    /**
     * Public and static: each onCreate replaces it with a handler bound to the newest instance,
     * and every request sent here names it as the reply target.
     */
    public static Handler handler;
    private NetImp imp;
    private NetHelp help;
    private SpBiz spBiz;
    /**
     * Working copy of the editable values: showData seeds them from carInfo, pickers and input
     * screens overwrite them, and doUpdate sends them. showData replaces the "" defaults, with
     * null if carInfo holds null.
     */
    private String carNumber, brandId = "", modelId = "", yearId = "", colorId = "";
    private String vin = "", deviceCode, engine = "";
    
    /**
     * Must be assigned before this activity starts, because setupViews and showData read it
     * without a null check.
     */
    public static CarInfo carInfo;
    /**
     * Built in setupViews from the two arrays below and maps a color id to its label, so "3" maps
     * to the fourth label.
     */
    private Map<String, String> colorMap;
    /**
     * Parallel to colorIds: colorIds[i] names colors[i]. setupViews loops over colorIds.length and
     * indexes this array with the same i, so both must keep the same length and order.
     */
    private String colors[] = {"蓝色", "黄色", "黑色", "白色", "红色", "紫色", "其他"};
    private String colorIds[] = {"1", "2", "3", "4", "5", "6", "9"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carsetting_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LogUtil.d("Login-onCreate():");
        spBiz = new SpBiz(this);
        help = new NetHelp(this);
        imp = new NetImp(this, help);
        // The handler must exist before any request goes out. setupViews must run before showData,
        // which writes into the views and reads the colorMap built there.
        createHandler();
        setupViews();
        addListener();
        showData();
    }
    
    /**
     * Copies the car's ids and values into the editable fields. doUpdate sends these fields, so a
     * field the user leaves alone goes back unchanged.
     */
    private void showData() {
		// The model and year pickers rely on brandId and modelId being set here, so an untouched
		// car can open them without picking a brand first.
		carNumber = carInfo.getCarNumber();
		brandId = carInfo.getCarBrandId();
		modelId = carInfo.getCarModelId();
		yearId = carInfo.getCarYearId();
		colorId = carInfo.getCarColor();
		vin = carInfo.getVin();
		deviceCode = carInfo.getCarDeviceCode();
		engine = carInfo.getEngine();
		
		tv_device.setText(carInfo.getCarDeviceCode());
		tv_car_number.setText(carInfo.getCarNumber());
		// Looks up the stored color id: "9" gives the last label, and an id not in the map gives
		// null.
		tv_color.setText(colorMap.get(carInfo.getCarColor()));
		
		// Loads the model image into the logo, with options built around the car_default_sign
		// drawable.
		ImageLoader.getInstance().displayImage(carInfo.getModelImg(), iv_logo,
	            ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
		
		iv_logo.setVisibility(View.VISIBLE);
        
        tv_brand.setVisibility(View.VISIBLE);
        
		tv_brand.setText(carInfo.getCarBrandName());
		tv_model.setText(carInfo.getCarModelName());
		tv_year.setText(carInfo.getCarYearName());
		tv_vin.setText(carInfo.getVin());
		tv_engin.setText(carInfo.getEngine());
		
        tv_s_time.setText(carInfo.getStartServiceTime());
        tv_e_time.setText(carInfo.getEndServiceEnd());
        // Only "2" shows the expired label. Any other non-empty value shows the valid label, and
        // null or empty clears the text.
        if(!StringUtil.isNull(carInfo.getServiceIsExpire())){
            if("2".equals(carInfo.getServiceIsExpire())){
                tv_state.setText("已过期");
            }else{
                tv_state.setText("有效");
            }
        }else{
            tv_state.setText("");
        }
        
	}

    private void createHandler() {
    	
        // Created with no Looper argument, so it binds to the thread running onCreate, the main
        // thread, where its messages may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Delete reply, as its toasts show. msg.obj is cast to JSONObject, and a null
                // reply is treated as a server error.
                case 10054:
                	
                	JSONObject delResult = (JSONObject) (msg.obj);
                    if (delResult != null) {
                        String code = null;
                        try {
                            // If the code field is missing, code stays null and the reply falls
                            // into the failure branch, which shows "删除失败:null" unless a msg field
                            // is present.
                            code = delResult.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                        	MyToast.showToast(getApplicationContext(), "删除成功！", true, 0);
                            String strUserId = TApplication.getInstance().getCurrentUserInfo().getId();
                            String tokenAccess = new SpBiz(CarSettingsDetailsActivity.this).getTokenAccess();
                            
                            // Reuses handler as the reply target, so the car-list case below can
                            // store the new list and close the screen.
                            imp.getCarlistInfo(new String[]{strUserId, tokenAccess}, handler);
                        }else {
                            String info = "删除失败:" + code;
                            try {
                                // A server msg replaces the whole text and drops the failure
                                // prefix.
                                info = delResult.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), info, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "删除失败：服务器异常", true, 0);
                    }
                	
                	break;
                	
                // Update reply, sent by doUpdate. It follows the same flow as delete, but a server
                // "msg" keeps the "修改失败" prefix.
                case 10053:
                	
                	JSONObject updateResult = (JSONObject) (msg.obj);
                    if (updateResult != null) {
                        String code = null;
                        try {
                            code = updateResult.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                        	MyToast.showToast(getApplicationContext(), "修改成功！", true, 0);
                            String strUserId = TApplication.getInstance().getCurrentUserInfo().getId();
                            String tokenAccess = new SpBiz(CarSettingsDetailsActivity.this).getTokenAccess();
                            
                            imp.getCarlistInfo(new String[]{strUserId, tokenAccess}, handler);
                        }else {
                            String info = "修改失败:" + code;
                            try {
                                info = "修改失败:" + updateResult.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), info, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "修改失败：服务器异常", true, 0);
                    }
                	
                	break;

                case 1001015:
                    // refreshed car list; the screen closes afterwards in every case
                    JSONObject listResult = (JSONObject) (msg.obj);
                    if (listResult != null) {
                        String code = null;
                        try {
                            code = listResult.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            try {
                                // getJSONArray throws if data is absent. The catch then skips the
                                // store step, so CarInfoBiz keeps its old list and the screen
                                // still closes.
                                JSONArray jsonArray = listResult.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    ArrayList<CarInfo> infos = new ArrayList<CarInfo>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        CarInfo info = new CarInfo();
                                        // getString returns the text "null" for a JSON null, and
                                        // replace turns that into "", so a null color is stored as
                                        // an empty string.
                                        info.setCarColor(json.getString("color").replace("null", ""));
                                        info.setCarId(json.getString("carId").replace("null", ""));
                                        info.setId(json.getString("id").replace("null", ""));
                                        info.setCarNumber(json.getString("carnumber").replace("null", ""));
                                        info.setCarTypeName(json.getString("carTypeName").replace("null", ""));
                                        info.setDeviceTypeName(json.getString("deviceTypeName").replace("null", ""));
                                        info.setCarDeviceCode(json.getString("terminal").replace("null", ""));
                                        info.setCarTime(json.getString("createTime").replace("null", ""));
                                        info.setCarBrandName(json.getString("carBrandName").replace("null", ""));
                                        info.setCarModelName(json.getString("carModelName").replace("null", ""));
                                        info.setModelImg(json.getString("modelImg").replace("null", ""));
                                        info.setCarYearName(json.getString("carYearName").replace("null", ""));
                                        
                                        info.setVin(json.getString("vin").replace("null", ""));
                                        info.setEngine(json.getString("engineNumber").replace("null", ""));
                                        info.setCarBrandId(json.getString("carBrandId").replace("null", ""));
                                        info.setCarModelId(json.getString("carModelId").replace("null", ""));
                                        info.setCarYearId(json.getString("carYearId").replace("null", ""));
                                        info.setDeviceType(json.getString("deviceType").replace("null", ""));
                                        info.setCamerasTotals(json.getString("camerasTotals").replace("null", ""));
                                        info.setStartServiceTime(json.getString("startServiceTime").replace("null", ""));
                                        info.setEndServiceEnd(json.getString("endServiceEnd").replace("null", ""));
                                        info.setServiceSurplusDays(json.getString("serviceSurplusDays").replace("null", ""));
                                        info.setServiceIsExpire(json.getString("serviceIsExpire").replace("null", ""));
                                        info.setServiceMinRemindDays(json.getString("serviceMinRemindDays").replace("null", ""));
                                        
                                        infos.add(info);
                                    }
                                    // The list is stored only after every entry has parsed. A
                                    // JSONException partway through leaves the previous list in
                                    // place.
                                    CarInfoBiz.getInstance().addInfo(infos);
                                    // When no current car can be resolved, the first returned car
                                    // becomes current through its carId.
                                    if (CarInfoBiz.getInstance().getCurrentCarInfo() == null) {
                                        new SpBiz(CarSettingsDetailsActivity.this).setCurrentCarId(infos.get(0).getCarId());
                                    }
                                } else {
                                    // An empty data array means no cars remain, so both the cached
                                    // list and the current car id are cleared.
                                    CarInfoBiz.getInstance().clearInfos();
                                    new SpBiz(CarSettingsDetailsActivity.this).setCurrentCarId("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String info = "获取列表失败:" + code;
                            try {
                                info = listResult.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), info, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
                    }
                    finish();
                    break;
                }
            }
        };
    }
    
    /**
     * Besides binding views, this sets the title to the plate number and builds colorMap, which
     * showData needs.
     */
    private void setupViews() {
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(carInfo.getCarNumber());
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_s_time = (TextView) findViewById(R.id.tv_s_time);
        tv_e_time = (TextView) findViewById(R.id.tv_e_time);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        ll_car_number = (LinearLayout) findViewById(R.id.ll_car_number);
        ll_model = (LinearLayout) findViewById(R.id.ll_model);
        ll_year = (LinearLayout) findViewById(R.id.ll_year);
        ll_vin = (LinearLayout) findViewById(R.id.ll_vin);
        ll_engin = (LinearLayout) findViewById(R.id.ll_engin);
        ll_color = (LinearLayout) findViewById(R.id.ll_color);
        ll_device = (LinearLayout) findViewById(R.id.ll_device);
        ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        
        tv_car_number = (TextView) findViewById(R.id.tv_car_number);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_vin = (TextView) findViewById(R.id.tv_vin);
        tv_engin = (TextView) findViewById(R.id.tv_engin);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_device = (TextView) findViewById(R.id.tv_device);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        
        colorMap = new HashMap<String, String>();
        // Pairs ids with labels by index, so i = 6 maps "9" to the last label.
        for (int i = 0; i < colorIds.length; i++) {
			colorMap.put(colorIds[i], colors[i]);
		}
    }

    /**
     * Any view added to the layout as clickable needs a line here and a matching case in onClick.
     */
    private void addListener() {
        btn_delete.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        ll_car_number.setOnClickListener(this);
        ll_brand.setOnClickListener(this);
        ll_color.setOnClickListener(this);
        ll_device.setOnClickListener(this);
        ll_engin.setOnClickListener(this);
        ll_model.setOnClickListener(this);
        ll_year.setOnClickListener(this);
        ll_vin.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	// Build.VERSION.SDK holds the API level as a string. It is parsed here only to gate the
    	// transition at the end.
    	int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        Intent intent;
        switch (v.getId()) {
        
        case R.id.btn_delete:
        	
        	doDel();
        	
        	break;
        
        case R.id.btn_left:
            finish();
            break;
        
        case R.id.tv_buy:
        	
        	intent = new Intent();
        	intent.setClass(this, ServiceListActivity.class);
        	// With CLEAR_TOP, if ServiceListActivity is already in the task, the activities above
        	// it are finished instead of a second copy being stacked.
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	
        	break;
        	
        // The plate number is read-only here, so doUpdate always sends the value loaded in
        // showData.
        case R.id.ll_car_number:
        	ToastUtil.showToast(this, "车牌号不能修改");
        	break;
        	
        case R.id.ll_brand:
        	
        	// Request code 9505 sends the result to the brand case in onActivityResult.
        	intent = new Intent(this, CarBrandListActivity.class);
        	startActivityForResult(intent, 9505);
        	
        	break;
        	
        case R.id.ll_color:
        	
        	// The color picker reuses CarModelListActivity with type 9508 and passes the current
        	// modelId. Its result comes back under 9508.
        	intent = new Intent(this, CarModelListActivity.class);
        	intent.putExtra("type", 9508);
        	intent.putExtra("data", modelId);
        	startActivityForResult(intent, 9508);
        	
        	break;
        	
        case R.id.ll_device:
        	ToastUtil.showToast(this, "设备号不能修改");
        	break;
        	
        case R.id.ll_engin:
        	
        	doInput(9503, engine);
        	
        	break;
        	
        case R.id.ll_model:
        	
        	// A model list needs a brand. The early return here also skips the slide transition at
        	// the end of onClick.
        	if (StringUtil.isNull(brandId)) {
				ToastUtil.showToast(this, "请先选择品牌");
				return;
			}
        	
        	intent = new Intent(this, CarModelListActivity.class);
        	intent.putExtra("type", 9506);
        	intent.putExtra("data", brandId);
        	startActivityForResult(intent, 9506);
        	
        	break;
        	
        case R.id.ll_vin:
        	
        	doInput(9502, vin);
        	
        	break;
        	
        case R.id.ll_year:
        	
        	// A year needs both a brand and a model, because its picker is keyed by modelId.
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
        	
        case R.id.btn_submit:
        	
        	doUpdate();
        	
        	break;
        }
    	// Runs for every click that reaches the end of the switch, including the back button and
    	// the toast-only rows.
    	if (sdkVersion > 5) {
    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
    }
    
    /**
     * Opens the text input screen filled with the current value. type serves as both the extra and
     * the request code, so the result returns under the same case: 9502 for VIN and 9503 for
     * engine.
     */
    private void doInput(int type, String data){
		Intent intent = new Intent(this, DeviceIdInput.class);
		intent.putExtra("data", data);
    	intent.putExtra("type", type);
    	startActivityForResult(intent, type);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a missing Intent is ignored, and the fields keep their values.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 9505:
				
				CarBrandInfo brandInfo = (CarBrandInfo) data.getSerializableExtra("data");
				tv_brand.setText(brandInfo.getFullName());

				ImageLoader.getInstance().displayImage(brandInfo.getModelImg(), iv_logo,
                        ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true, true));
        		
        		iv_logo.setVisibility(View.VISIBLE);
                
                tv_brand.setVisibility(View.VISIBLE);
                
                // A new brand makes the earlier model and year invalid, so both ids and labels are
                // cleared. colorId is kept.
                brandId = brandInfo.getBrandid();
                tv_model.setText("");
                tv_year.setText("");
                modelId = "";
                yearId = "";
				break;

			case 9506:
				
				CarBrandInfo modelInfo = (CarBrandInfo) data.getSerializableExtra("data");
        		tv_model.setText(modelInfo.getFullName());
        		// Every picker returns a CarBrandInfo, so getBrandid holds the model id here. A
        		// new model clears the year.
        		modelId = modelInfo.getBrandid();
                tv_year.setText("");
        		yearId = "";
                
				break;
				
			case 9507:
				
				CarBrandInfo yearInfo = (CarBrandInfo) data.getSerializableExtra("data");
        		tv_year.setText(yearInfo.getFullName());
        		yearId = yearInfo.getBrandid();
        		
				break;
				
			case 9508:
				
				CarBrandInfo colorInfo = (CarBrandInfo) data.getSerializableExtra("data");
        		tv_color.setText(colorInfo.getFullName());
        		colorId = colorInfo.getBrandid();
        		
				break;
				
			case 9502:
				
				// getStringExtra returns null when the data extra is absent. That null would then
				// go into vin and on to doUpdate.
				vin = data.getStringExtra("data");
				tv_vin.setText(vin);
				
				break;
				
			case 9503:
				
				engine = data.getStringExtra("data");
				tv_engin.setText(engine);
				
				break;
				
			case 9504:
				
				deviceCode = data.getStringExtra("data");
				tv_device.setText(deviceCode);
				
				break;

			case 9501:
				
				carNumber = data.getStringExtra("data");
				tv_car_number.setText(carNumber);
				
				break;
			}
		}
	}
    
    /**
     * Asks for confirmation first. Only the positive button sends the request, and the reply
     * reaches the delete case of handler.
     */
    private void doDel(){
		String message = "确定删除 " + carInfo.getCarNumber() + " 吗？";
    	CustomDialog customDialog = new CustomDialog.Builder(this)
		.setTitle("提示").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
           
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
           
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
	        	
		        String tokenAccess = new SpBiz(CarSettingsDetailsActivity.this).getTokenAccess();
		        
		        // Deletes by carInfo.getId(), while doUpdate identifies the car by getCarId().
		        // These are separate fields of CarInfo.
		        imp.delCar(new String[]{carInfo.getId(),  tokenAccess}, handler);
		        
		        dialog.dismiss();
		    }
		}).create();
		customDialog.show();
	}
    
    /**
     * Sends the working fields rather than carInfo, so fields the user left alone go back as
     * loaded. The array is positional: only the order userId, plate, carId, brand, model, year,
     * color, engine, VIN, token ties each value to its slot, so reordering changes what is sent.
     */
    private void doUpdate(){
    	
		// getCurrentUserInfo is dereferenced directly, so a logged-in user is required before
		// submitting.
		String strUserId = TApplication.getInstance().getCurrentUserInfo().getId();
        String tokenAccess = new SpBiz(CarSettingsDetailsActivity.this).getTokenAccess();
        
        imp.updateDevice(new String[]{strUserId, carNumber, carInfo.getCarId(), 
        		brandId, modelId, yearId, colorId, engine, vin, tokenAccess}, handler);
    	
    }
}
