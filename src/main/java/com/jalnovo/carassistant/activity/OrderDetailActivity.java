/*
 * Fetches one order's full detail from the server and fills a read-only screen with it. onCreate
 * builds the network helpers, then the handler, then finds the views, and only then calls getData,
 * which sends the order's trade number and the stored access token along with that handler. On a
 * successful reply the handler copies the order and package fields into the shared static info
 * object and calls initData to write them into the views. Any other reply ends in a toast, and
 * every message closes the loading dialog that getData opened.
 */
package com.jalnovo.carassistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.OrderInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the detail of one order. The caller must set the static info field before starting this
 * activity; onCreate reads it at once, and closes the screen when it is null (a new process, the
 * system bringing the screen back after ending the app).
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Receives the replies to getOrderDetail; createHandler has to build it before getData passes
	 * it on.
	 */
	private Handler handler;
	private SpBiz spBiz;
	private NetHelp help;
	private NetImp netImp;
	private final String TAG = "ServiceDetailActivity";
	private Button btn_left;
	private LinearLayout ll_deal;
	private TextView tv_title;
	/**
	 * The handler changes this object in place, so whoever set it sees the server's values once
	 * the reply has been handled.
	 */
	public static OrderInfo info;
	/**
	 * Rebuilt by each getData call: slot 0 holds the order's trade number and slot 1 the access
	 * token from SpBiz.
	 */
	private String[] params;
	
	//item
	private TextView tv_car_number,tv_device,tv_order_no,tv_order_time,tv_pay_way,tv_pay_state,tv_price,tv_pay_time,tv_remark,tv_sp_name,tv_validMonth,tv_giver,tv_price_s,tv_price_e;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView so that a null info never reaches getData or initData,
		// which both read it without a check.
		if (info == null) {
			finish();
			return;
		}
		setContentView(R.layout.order_detail_activity);
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
		      Window window = getWindow(); 
		      // Translucent status bar 
		      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		      // Translucent navigation bar 

		      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		   }
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		
		// Order matters: the handler must exist before getData hands it to the request, and the
		// views must be found before a reply can reach initData.
		createHandler();
		setupViews();	
		addListener();
		
		getData();
	}

	/**
	 * Writes the fields of info into the views and is called only from the handler, after a reply
	 * has been copied into info. Prices go through DecimalUtil.priceFormat2 and get 元 appended,
	 * month counts get 个月, and the pay state sets both the text and its colour from info.
	 */
	private void initData(){
		tv_price.setText(DecimalUtil.priceFormat2(info.getOrderPrice())+"元");
		tv_car_number.setText(info.getCarnumber());
		tv_device.setText(info.getTerminal());
		
		tv_order_no.setText(info.getOutTradeNo());
		tv_order_time.setText(info.getOrderTime());
		tv_pay_way.setText(info.getPayWayText());
		tv_pay_state.setText(info.getPayStateText());
		tv_pay_state.setTextColor(info.getPayStateTextColor());
		tv_pay_time.setText(info.getPayTime());
		
		tv_price_s.setText(DecimalUtil.priceFormat2(info.getSpPrice())+"元");
		tv_price_e.setText(DecimalUtil.priceFormat2(info.getSpDisPrice())+"元");
		tv_sp_name.setText(info.getSpName());
		tv_remark.setText(info.getRemark());
		tv_giver.setText(info.getGiveMonth()+"个月");
		tv_validMonth.setText(info.getValidMonth()+"个月");
	}
	private void getData() {
		Tools.showProgressDialog(this, R.string.loading);
		params = new String[2];
		params[0] = info.getOutTradeNo();
		params[1] = spBiz.getTokenAccess();
		netImp.getOrderDetail(params, handler);
	} 

	private void createHandler() {

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only this what value is read as a JSONObject in obj; a null obj only toasts.
				if (msg.what == 1001034) {
					JSONObject object = (JSONObject) msg.obj;
					if (object != null) {
						String code = null;
						try {
							// A missing code leaves code null, which sends the reply to the
							// failure branch below.
							code = object.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// StringUtil.isNull guards code before equals, and only the string 0
						// counts as success.
						if (!StringUtil.isNull(code) && code.equals("0")) {
							try {
								JSONObject jsonObject = object.getJSONObject("data");
								JSONObject infoObj = jsonObject.getJSONObject("orderInfo");
								JSONObject packageObj = jsonObject.getJSONObject("servicePackageInfo");
								if (infoObj != null) {
									// Each value has the text null removed, so a JSON null that
									// getString gives back as null shows as empty.
									info.setId(infoObj.getString("id").replace("null", ""));
									info.setClientUserId(infoObj.getString("clientUserId").replace("null", ""));
									info.setSpId(infoObj.getString("spId").replace("null", ""));
									info.setDeviceId(infoObj.getString("deviceId").replace("null", ""));
									info.setOutTradeNo(infoObj.getString("outTradeNo").replace("null", ""));
									info.setPayWay(infoObj.getString("payWay").replace("null", ""));
									info.setOrderPrice(infoObj.getString("orderPrice").replace("null", ""));
									info.setOrderState(infoObj.getString("orderState").replace("null", ""));
									info.setOrderTime(infoObj.getString("orderTime").replace("null", ""));
									info.setPayTime(infoObj.getString("payTime").replace("null", ""));
									info.setCreateTime(infoObj.getString("createTime").replace("null", ""));
									info.setCreateUser(infoObj.getString("createUser").replace("null", ""));
									info.setUpdateTime(infoObj.getString("updateTime").replace("null", ""));
									info.setUpdateUser(infoObj.getString("updateUser").replace("null", ""));
									info.setTerminal(infoObj.getString("terminal").replace("null", ""));
									info.setCarnumber(infoObj.getString("carnumber").replace("null", ""));
									info.setLoginName(infoObj.getString("loginName").replace("null", ""));
									info.setName(infoObj.getString("name").replace("null", ""));
								}
								if (packageObj != null) {
									info.setSpName(packageObj.getString("spName").replace("null", ""));
									info.setSpDisPrice(packageObj.getString("spDisPrice").replace("null", ""));
									info.setValidMonth(packageObj.getString("validMonth").replace("null", ""));
									info.setSpPrice(packageObj.getString("spPrice").replace("null", ""));
									info.setGiveMonth(packageObj.getString("giveMonth").replace("null", ""));
									info.setRemark(packageObj.getString("remark").replace("null", ""));
									info.setSpState(packageObj.getString("spState").replace("null", ""));
								}
								
								// Runs only when every key above was present. A missing key makes
								// getString throw, the catch skips this call, and info is left
								// partly updated while the views stay as the layout set them.
								initData();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Starts from the code and swaps in the server's msg when the reply
							// has one; for example, code 5 with no msg shows 获取详情失败:5.
							String errorMsg = "获取详情失败:" + code;
							try {
								errorMsg = "获取详情失败:" + object.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(OrderDetailActivity.this.getApplicationContext(), errorMsg, true, 0);
						}
					} else {
						MyToast.showToast(OrderDetailActivity.this.getApplicationContext(), "获取详情失败：服务器异常", true, 0);
					}
				} else if(msg.what == 1003){
					ToastUtil.showToast(OrderDetailActivity.this, OrderDetailActivity.this.getResources().getString(R.string.connected_error));
				} else if(msg.what == 1004){
					ToastUtil.showToast(OrderDetailActivity.this, OrderDetailActivity.this.getResources().getString(R.string.data_parse_error));
				}
				// Sits outside every branch, so the dialog closes for success, for failure and for
				// any unlisted what value alike.
				Tools.dismissCurrentDlg();
			}

		};
	}

	private void setupViews() {
		ll_deal = (LinearLayout)findViewById(R.id.ll_deal);
		btn_left = (Button)findViewById(R.id.btn_left);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		
		tv_car_number = (TextView)findViewById(R.id.tv_car_number);
		tv_device = (TextView)findViewById(R.id.tv_device);
		tv_order_no = (TextView)findViewById(R.id.tv_order_no);
		tv_order_time = (TextView)findViewById(R.id.tv_order_time);
		tv_pay_way = (TextView)findViewById(R.id.tv_pay_way);
		tv_pay_state = (TextView)findViewById(R.id.tv_pay_state);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_pay_time = (TextView)findViewById(R.id.tv_pay_time);
		tv_remark = (TextView)findViewById(R.id.tv_remark);
		tv_sp_name = (TextView)findViewById(R.id.tv_sp_name);
		tv_validMonth = (TextView)findViewById(R.id.tv_validMonth);
		tv_giver = (TextView)findViewById(R.id.tv_giver);
		tv_price_s = (TextView)findViewById(R.id.tv_price_s);
		tv_price_e = (TextView)findViewById(R.id.tv_price_e);
	}

	private void addListener() {
		btn_left.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.btn_left:
			// Finishes without the slide transition that the back key plays.
			this.finish();
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is the API level as a string; above 5 the back exit plays the
		// slide-out transition.
		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			this.finish();
			if(sdkVersion>5){
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
