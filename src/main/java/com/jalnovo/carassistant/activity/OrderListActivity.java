/*
 * Loads the signed-in user's orders page by page into an XListView with pull-to-refresh and
 * load-more. onRefresh resets currentPage to 1 and onLoadMore raises it before each getData call.
 * The handler reads the same currentPage to decide whether to replace or append rows, and to undo
 * a raise that brought nothing. Rows live in infos, which the adapter holds by reference. Tapping
 * a row hands its OrderInfo to OrderDetailActivity through that class's static field.
 */
package com.jalnovo.carassistant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.OrderInfo;
import com.jalnovo.carassistant.model.UserInfo;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * Taken from TApplication in onCreate; getData reads its id, and when it is null all four
	 * params stay null while the request is still sent.
	 */
	private UserInfo userInfo;
	private SpBiz spBiz;
	private NetHelp help;
	private NetImp netImp;
	private final String TAG = "AlarmListActivity";
	private Button btn_left;
	private XListView search_list;
	
	private String[] params;
	
	private LinearLayout ll_search_empty;
	/**
	 * Every row loaded so far across pages. The adapter reads this same list object, so clearing
	 * or adding here changes what it shows once it is notified.
	 */
	ArrayList<OrderInfo> infos;
	/**
	 * A 1-based page number sent as params[3]; pageSize goes as params[2], so each request asks
	 * for 20 rows.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * This screen's handler, made in onCreate. getData passes this field to the network call.
	 */
	public Handler handler;
	/**
	 * Shown once in onCreate and dismissed by the first message the handler gets; refresh and
	 * load-more rely on the list's own indicators instead.
	 */
	private ProgressDialog progressDialog;
	CarTravelAdapter adapter;
	
	@Override
	protected void onRestart() {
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
		setContentView(R.layout.alarm_type_list);
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
		      Window window = getWindow(); 
		      // Translucent status bar 
		      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		      // Translucent navigation bar 

		      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		   }
		LogUtil.d("Login-onCreate():");

		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		userInfo = TApplication.getInstance().getCurrentUserInfo();
		infos = new ArrayList<OrderInfo>();
		
		createHandler();
		setupViews();	
		addListener();
		progressDialog = new CustomProgressDialog(this, "", R.drawable.frame);
		progressDialog.show();
		getData();
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// This what value carries the JSONObject reply in obj. A null obj or a code other
				// than 0 toasts and leaves list null, which then counts as an empty page below.
				if (msg.what == 1001033) {
					JSONObject object = (JSONObject) msg.obj;
					// Defaults to true, so a later page that failed keeps load more on; a page
					// that parsed has set it from hasNextPage.
					boolean hasNext = true;
					ArrayList<OrderInfo> list = null;
					if (object != null) {
						String code = null;
						try {
							code = object.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!StringUtil.isNull(code) && code.equals("0")) {
							try {
								JSONObject jsonObject = object.getJSONObject("data");
								hasNext = jsonObject.getBoolean("hasNextPage");
								// getJSONArray throws when list is missing, and the catch keeps
								// list null; hasNext already holds the server's value by then.
								JSONArray infoList = jsonObject.getJSONArray("list");
								if (infoList != null && infoList.length() != 0) {

									// A missing key throws partway through the loop. The rows
									// added before it stay in list and are still shown.
									list = new ArrayList<OrderInfo>();
									for (int i = 0; i < infoList.length(); i++) {
										JSONObject subObject = infoList.getJSONObject(i);
										OrderInfo info = new OrderInfo();
										info.setId(subObject.getString("id").replace("null", ""));
										info.setClientUserId(subObject.getString("clientUserId").replace("null", ""));
										info.setSpId(subObject.getString("spId").replace("null", ""));
										info.setDeviceId(subObject.getString("deviceId").replace("null", ""));
										info.setOutTradeNo(subObject.getString("outTradeNo").replace("null", ""));
										info.setPayWay(subObject.getString("payWay").replace("null", ""));
										info.setOrderPrice(subObject.getString("orderPrice").replace("null", ""));
										info.setOrderState(subObject.getString("orderState").replace("null", ""));
										info.setOrderTime(subObject.getString("orderTime").replace("null", ""));
										info.setPayTime(subObject.getString("payTime").replace("null", ""));
										info.setCreateTime(subObject.getString("createTime").replace("null", ""));
										info.setCreateUser(subObject.getString("createUser").replace("null", ""));
										info.setUpdateTime(subObject.getString("updateTime").replace("null", ""));
										info.setUpdateUser(subObject.getString("updateUser").replace("null", ""));
										info.setTerminal(subObject.getString("terminal").replace("null", ""));
										info.setCarnumber(subObject.getString("carnumber").replace("null", ""));
										info.setLoginName(subObject.getString("loginName").replace("null", ""));
										info.setName(subObject.getString("name").replace("null", ""));
										
										
										list.add(info);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							String errorMsg = "获取列表失败:" + code;
							try {
								// The server's msg replaces the whole text here, so the 获取列表失败:
								// prefix with the code shows only when the reply has no msg.
								errorMsg =  object.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(OrderListActivity.this.getApplicationContext(), errorMsg, true, 0);
						}
					} else {
						MyToast.showToast(OrderListActivity.this.getApplicationContext(), "获取列表失败：服务器异常", true, 0);
					}
					// An empty or failed first page hides the whole list and turns load more off. An
					// empty or failed later page keeps the rows shown and moves currentPage back.
					if ((list == null || list.size() == 0) && currentPage > 1) {
						// For example, at page 3 after two load-mores an empty reply sets
						// currentPage back to 2, so the next load-more asks for page 3 again.
						currentPage--;
						search_list.setPullLoadEnable(hasNext);
					} else if (list == null || list.size() == 0) {
						search_list.setPullLoadEnable(false);
						
						search_list.setVisibility(View.GONE);
						ll_search_empty.setVisibility(View.VISIBLE);
					} else {
						// Page 1 replaces the rows, as after onRefresh; later pages append to
						// them.
						if(currentPage ==1){
							infos.clear();
						}
						infos.addAll(list);
						// The adapter is made once and bound to infos; later calls pass the same
						// list and mainly trigger notifyDataSetChanged.
						if(adapter == null){
							adapter = new CarTravelAdapter(getApplicationContext(), infos);
							search_list.setAdapter(adapter);
						}else{
							adapter.changeData(infos);
						}
						if(hasNext){
							search_list.setPullLoadEnable(true);
						}else{
							search_list.setPullLoadEnable(false);
						}
						search_list.setVisibility(View.VISIBLE);
						ll_search_empty.setVisibility(View.GONE);
					}
				} else if(msg.what == 1002){
					ll_search_empty.setVisibility(View.VISIBLE);
					search_list.setVisibility(View.GONE);
				}else if(msg.what == 1003){
					// A 1003 or 1004 message undoes the raise from onLoadMore; on page 1 there is
					// nothing to undo.
					if(currentPage > 1){
						currentPage--;
					}
					ToastUtil.showToast(OrderListActivity.this, OrderListActivity.this.getResources().getString(R.string.connected_error));
				} else if(msg.what == 1004){
					if(currentPage > 1){
						currentPage--;
					}
					ToastUtil.showToast(OrderListActivity.this, OrderListActivity.this.getResources().getString(R.string.data_parse_error));
				}
				// Reached for every message, so the pull and load-more indicators stop whichever
				// branch ran.
				search_list.stopLoadMore();
				search_list.stopRefresh();
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		};

	}

	private void getData() {
		// Rebuilt for each request from the current page, so onRefresh and onLoadMore only have to
		// set currentPage before calling here.
		params = new String[4];
		if(userInfo != null){
			params[0] = userInfo.getId();
			params[1] = spBiz.getTokenAccess();
			params[2] = String.valueOf(pageSize);
			params[3] = String.valueOf(currentPage);
		}
		netImp.getOrderList(params, handler);
	}

	@Override
	public void onRefresh() {
		// Back to page 1; the handler then clears infos before adding the new rows.
		currentPage=1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page moves forward before the request; the handler moves it back when the page fails
		// or comes back empty, so the next load-more asks for it again.
		currentPage++;
		getData();
	}

	private void setupViews() {
		search_list = (XListView)findViewById(R.id.search_list);
		search_list.setXListViewListener(this);
		// A divider height of 0 and a null divider drop the separators between rows.
		search_list.setDividerHeight(0);
		search_list.setDivider(null);
		btn_left = (Button)findViewById(R.id.btn_left);
		ll_search_empty = (LinearLayout)findViewById(R.id.ll_search_empty);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的订单");
	}

	private void addListener() {
		btn_left.setOnClickListener(this);
		
		//ListView
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the list has a header row, so item positions start at 1
				OrderDetailActivity.info = infos.get(position-1);
				// info must be set before startActivity, because the detail screen reads it in
				// onCreate and closes itself when it is null. The same OrderInfo object is handed
				// over, so the fields the detail reply fills in also change this list's entry.
				Intent intent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
				startActivity(intent);
				if(Integer.valueOf(android.os.Build.VERSION.SDK)>5){
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// The API level as a string; above 5 the exit plays the slide-out transition, as the back
		// key does.
		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		
		switch(v.getId()){
		case R.id.btn_left:
			this.finish();
			if(sdkVersion>5){
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	/**
	 * Holds a row's views so that a recycled row skips the findViewById lookups; it is stored as
	 * the row view's tag.
	 */
	class ViewHolder {
        TextView tv_time;
        TextView tv_no;
        TextView tv_state;
        TextView tv_price;
        View view_top;
    }
	public class CarTravelAdapter extends BaseAdapter{

		private Context context; // 运行上下文
		/**
		 * Set to the list passed in, which is the activity's infos itself.
		 */
		private ArrayList<OrderInfo> infos; // 信息集合
		// 构造器
		public CarTravelAdapter(Context context, ArrayList<OrderInfo> infos) {
			this.context = context;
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
		/**
		 * The handler passes the activity's infos, so the rebinding keeps the same list and the
		 * call mainly redraws.
		 */
		public void changeData(ArrayList<OrderInfo> infos) {
			this.infos = infos;
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LogUtil.d("adapter-\\\\\0");
			ViewHolder holder;
			// Inflates order_item only when no recycled view is offered; otherwise it reuses the
			// holder kept in that view's tag.
			if(convertView == null){ 
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
                holder.tv_no = (TextView)convertView.findViewById(R.id.tv_no);
                
                holder.tv_state = (TextView)convertView.findViewById(R.id.tv_state);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
                holder.view_top = convertView.findViewById(R.id.view_top);
                convertView.setTag(holder);
            } else{  
            	holder = (ViewHolder)convertView.getTag();
            }  
			OrderInfo info = infos.get(position);
			
			// The time goes through DateUtil.getOrderTime and the price through
			// DecimalUtil.priceFormat2 with 元 appended; the state text and its colour both come
			// from info.
			holder.tv_time.setText(DateUtil.getOrderTime(info.getOrderTime()));
			holder.tv_no.setText(info.getOutTradeNo());
			
			holder.tv_price.setText(DecimalUtil.priceFormat2(info.getOrderPrice())+"元");
			holder.tv_state.setText(info.getPayStateText());
			holder.tv_state.setTextColor(info.getPayStateTextColor());
			// Set both ways because a recycled row keeps its old visibility; only the first row
			// shows view_top.
			if(position == 0){
				holder.view_top.setVisibility(View.VISIBLE);
			}else{
				holder.view_top.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
