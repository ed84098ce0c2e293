/*
 * Shows one of the user's purchased service packages. The caller places a ServiceInfo in the
 * static info field, and onCreate closes at once when it is missing. Otherwise onCreate sends the
 * package id and access token, and the handler copies the customer and package fields from the
 * reply back into that same object before initData fills the text views. The loading dialog opened
 * by getData is closed after whatever message the handler receives.
 */
package com.jalnovo.carassistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.ServiceInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的套餐详情
 */
public class MyServiceDetailActivity extends BaseActivity implements OnClickListener{

	private final String TAG = "ServiceDetailActivity";
	private TextView tv_title;
	private Button btn_left;
	private String[] params;
	private Handler handler;
	private NetHelp help;
	private NetImp netImp;
	private SpBiz spBiz;
	private TextView tv_car_number;
	private TextView tv_device;
	private TextView tv_buy_time;
	private TextView tv_price;
	private TextView tv_sp_name;
	private TextView tv_remark;
	private TextView tv_price_s;
	private TextView tv_price_e;
	private TextView tv_validMonth;
	private TextView tv_giver;
	private TextView tv_state;
	/**
	 * Shared static input and output. The reply writes the server's fields back into this same
	 * object, so the caller's reference sees the update. A new process (the system bringing this
	 * screen back after ending the app) starts with it null: the screen then closes.
	 */
	public static ServiceInfo info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (info == null) {
			finish();
			return;
		}
		setContentView(R.layout.my_service_detail_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
	    }
		spBiz = new SpBiz(MyServiceDetailActivity.this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		createHandler();
		setupViews();
		addListener();			
		getData();		
	}
	
	/**
	 * Reads only from info, so it must run after the reply has filled it; prices go through
	 * DecimalUtil.priceFormat2 with 元 appended, and the given and valid month counts get 个月.
	 */
	private void initData(){		
		tv_car_number.setText(info.getCarnumber());
		tv_device.setText(info.getTerminal());
		tv_price_s.setText(DecimalUtil.priceFormat2(info.getSpPrice())+"元");
		tv_price_e.setText(DecimalUtil.priceFormat2(info.getSpDisPrice())+"元");
		tv_sp_name.setText(info.getSpName());
		tv_remark.setText(info.getRemark());
		tv_buy_time.setText(info.getUpdateTime());
		tv_state.setText(info.getSpState());
		tv_giver.setText(info.getGiveMonth()+"个月");
		tv_validMonth.setText(info.getValidMonth()+"个月");
		
	}
	
	private void getData(){
		// Closed by Tools.dismissCurrentDlg at the end of the handler, whatever the reply.
		Tools.showProgressDialog(this, R.string.loading);
		params = new String[2];
		params[0] = info.getId();
		params[1] = spBiz.getTokenAccess();
		netImp.getMyServiceDetail(params, handler);
	}
	private void createHandler() {
		handler = new Handler(){
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// Reply to the detail request.
				if(msg.what==1001036){
					JSONObject res = (JSONObject) msg.obj;
					String code = null;
					if(res!=null){
							try {
								code = res.getString("code");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Code 0 is success; any other or missing code shows the server's msg,
							// or only the code when msg is absent, for example 获取详情失败:5.
							if(!StringUtil.isNull(code) && code.equals("0")){							
							try {
								JSONObject data = res.getJSONObject("data");
								JSONObject jso = null;
								// servicePackageCustomer supplies the purchase fields (dates,
								// terminal, car number, state), and servicePackageInfo supplies
								// the package's name, prices, months and remark.
								jso = data.getJSONObject("servicePackageCustomer");
								if(jso!=null){
									info.setId(jso.getString("id").replace("null", ""));
									info.setCreateTime(jso.getString("createTime").replace("null", ""));
									info.setUpdateTime(jso.getString("updateTime").replace("null", ""));
									info.setTerminal(jso.getString("terminal").replace("null", ""));
									info.setCarnumber(jso.getString("carnumber").replace("null", ""));
									info.setSpState(jso.getString("spState").replace("null", ""));
								}								
								jso = data.getJSONObject("servicePackageInfo");
								if(jso!=null){
									info.setSpName(jso.getString("spName").replace("null", ""));
									info.setSpDisPrice(jso.getString("spDisPrice").replace("null", ""));		
									info.setValidMonth(jso.getString("validMonth").replace("null", ""));
									info.setSpPrice(jso.getString("spPrice").replace("null", ""));
									info.setGiveMonth(jso.getString("giveMonth").replace("null", ""));
									info.setRemark(jso.getString("remark").replace("null", ""));
								}
								// The views are filled only when both nested objects parse; a
								// JSONException skips this call, and info may then hold some
								// fields already overwritten from the reply.
								initData();
							} catch (JSONException e) {
								e.printStackTrace();
						}						
					}else{
						String errorMsg = "获取详情失败:"+code;
						try {
							errorMsg = "获取详情失败:"+res.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MyToast.showToast(getApplicationContext(), errorMsg, true, 0);
					}
				}else{
					MyToast.showToast(getApplicationContext(), "获取详情失败：服务器异常", true, 0);
				}					
				}else if(msg.what == 1003){
					ToastUtil.showToast(MyServiceDetailActivity.this, getResources().getString(R.string.connected_error));
				}else if(msg.what == 1004){
					ToastUtil.showToast(MyServiceDetailActivity.this, getResources().getString(R.string.data_parse_error));
				}
				// Runs for every message, including codes the branches above do not handle.
				Tools.dismissCurrentDlg();
			}
		};
	}
	
	private void setupViews(){
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("套餐详情");
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_device = (TextView) findViewById(R.id.tv_device);
		tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_sp_name = (TextView) findViewById(R.id.tv_sp_name);
		tv_validMonth = (TextView) findViewById(R.id.tv_validMonth);
		tv_giver = (TextView) findViewById(R.id.tv_giver);			
		tv_price_s = (TextView) findViewById(R.id.tv_price_s);
		tv_price_e = (TextView) findViewById(R.id.tv_price_e);
	}
	
	private void addListener(){
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.btn_left:
			// The title-bar button finishes without the slide animation that the back key sets.
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        if (keyCode == KeyEvent.KEYCODE_BACK){  
            finish();
            if(currentapiVersion>5){ 
    			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    		}
            // Consumes the back key so the default back handling does not also run.
            return true; 
        }else
        return super.onKeyDown(keyCode, event);
	}

}
