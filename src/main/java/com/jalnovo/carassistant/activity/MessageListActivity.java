/*
 * Shows the signed-in user's system messages as a paged list with pull-to-refresh and load-more.
 * onCreate builds the network helpers and the handler, then requests page 1. getData sends the
 * user id, access token, page size and page number, and the reply comes back to the handler. The
 * handler parses the rows, merges them into the shared infos list and switches between the list
 * and the empty view. currentPage is the state shared by the refresh, load-more and reply paths,
 * and tapping a row opens MessageDetailActivity through its static field and asks the server to
 * mark that message read.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.MessageInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;
import com.jalnovo.carassistant.view.XListView;
import com.jalnovo.carassistant.view.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 系统消息
 */
public class MessageListActivity extends BaseActivity implements OnClickListener, IXListViewListener{

	private final String TAG = "MessageListActivity";
	private Button btn_left;
	private XListView search_list;
	/**
	 * Public static, so it can be reached without an instance; every onCreate replaces it with a
	 * handler bound to the newest screen.
	 */
	public static Handler handler;
	private NetHelp help;
	private NetImp netImp;
	/**
	 * Created on the first non-empty reply and holds the same list object as infos, not a copy.
	 */
	CarTravelAdapter adapter;
	private String[] params;
	/**
	 * One-based page sent with each request; it is changed before the request goes out and stepped
	 * back by the handler when a later page brings nothing.
	 */
	private int currentPage=1;
	/**
	 * Rows asked for per request; with 20, page 3 covers rows 41 to 60.
	 */
	private int pageSize=20;
	/**
	 * Every row loaded so far, in page order; the adapter reads this same list, so changes appear
	 * after notifyDataSetChanged.
	 */
	ArrayList<MessageInfo> infos;
	private UserInfo userInfo;
	private LinearLayout ll_search_empty;
	private SpBiz spBiz;
	private ProgressDialog progressDialog;
	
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
	    }
		LogUtil.d("Login-onCreate():");
		spBiz = new SpBiz(MessageListActivity.this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		userInfo = TApplication.getInstance().getCurrentUserInfo();
		infos = new ArrayList<MessageInfo>();
		// The handler must exist before getData passes it to the request. setupViews must run
		// before any reply arrives, because the handler touches search_list and ll_search_empty.
		createHandler();
		setupViews();
		addListener();
		// Shown only for the first load; the handler dismisses it after any message, so later
		// refreshes run without it.
		progressDialog = new CustomProgressDialog(MessageListActivity.this, "", R.drawable.frame);
		progressDialog.show();
			getData();
	}
		
	private void createHandler() {
		handler = new Handler(){
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// Reply to the list request: parse it, then update the screen whatever the
				// outcome.
				if(msg.what==1001029){
					JSONObject res = (JSONObject) msg.obj;
					ArrayList<MessageInfo> pageInfos = null;
					// Starts true and is only overwritten by a successful parse. Load-more is
					// turned off when the first page brings no rows.
					boolean hasNextPage=true;
					String code = null;
					if(res!=null){
						try {
							code = res.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Only code 0 counts as success; a missing code stays null and takes the
						// error branch, whose toast keeps the code when the reply has no msg.
						if(!StringUtil.isNull(code) && code.equals("0")){
						try {
							JSONObject data = res.getJSONObject("data");
							hasNextPage = data.getBoolean("hasNextPage");
							JSONArray jsonArray = data.getJSONArray("list");
							if(jsonArray==null || jsonArray.length()==0){
								
							}else{
								pageInfos = new ArrayList<MessageInfo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									MessageInfo info_ = new MessageInfo();
									// Each field goes through replace, which deletes the text null
									// wherever it appears, so a JSON null (read back by getString
									// as the text null) becomes an empty string.
									info_.setId(jsonObject.getString("id").replace("null", ""));
									info_.setMsgType(jsonObject.getString("msgType").replace("null", ""));
									info_.setMsgState(jsonObject.getString("msgState").replace("null", ""));
									info_.setMsgTitle(jsonObject.getString("msgTitle").replace("null", ""));
									info_.setMsgContent(jsonObject.getString("msgContent").replace("null", ""));
									info_.setCarnumber(jsonObject.getString("carnumber").replace("null", ""));
									info_.setTerminal(jsonObject.getString("terminal").replace("null", ""));
									info_.setCreateTime(jsonObject.getString("createTime").replace("null", ""));
									info_.setCreateUser(jsonObject.getString("createUser").replace("null", ""));
									pageInfos.add(info_);
								}						
							}							
						} catch (JSONException e) {
							e.printStackTrace();
					}						
				}else{
					String errorMsg = "获取列表失败:"+code;
					try {
						errorMsg = res.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MyToast.showToast(getApplicationContext(), errorMsg, true, 0);
				}
			}else{
				MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
			}					
				// Page 1 replaces the list and later pages append; for example, a refresh
				// returning 20 rows after 45 were loaded leaves exactly those 20.
				if(pageInfos!=null && pageInfos.size()!=0){
					if(currentPage==1){
						infos.clear();
					}
					infos.addAll(pageInfos);
					// Built once; later replies hand the adapter the same list again and only make
					// it redraw.
					if(adapter==null){
						adapter = new CarTravelAdapter(getApplicationContext(), infos);		
						search_list.setAdapter(adapter);						
					}else{
						adapter.changeData(infos);
					}
					if(hasNextPage){
						search_list.setPullLoadEnable(true);
					}else{
						search_list.setPullLoadEnable(false);
					}				
					search_list.setVisibility(View.VISIBLE);
					ll_search_empty.setVisibility(View.GONE);						
				}else if(currentPage>1){
					// 加载更多没有取到：已加载的行照旧显示，页码退回，下次重取这一页
					currentPage -= 1;
				}else{
					// Nothing on page 1 (an empty list, an error reply or no reply body) hides the
					// list and shows the empty view.
					search_list.setPullLoadEnable(false);
					search_list.setVisibility(View.GONE);
					ll_search_empty.setVisibility(View.VISIBLE);
				}				
				}else if(msg.what == 1002){
					// 1002 shows the empty view without parsing anything or changing the page
					// number.
					ll_search_empty.setVisibility(View.VISIBLE);
					search_list.setVisibility(View.GONE);
				}else if(msg.what == 1003){
					ToastUtil.showToast(MessageListActivity.this, getResources().getString(R.string.connected_error));
				}else if(msg.what == 1004){
					ToastUtil.showToast(MessageListActivity.this, getResources().getString(R.string.data_parse_error));
				}
				// 加载更多连不上或应答解析失败，页码同样退回（标记已读的应答也会是 1003、1004，所以看是否正在加载更多）
				if((msg.what == 1003 || msg.what == 1004) && search_list.isLoading()){
					currentPage -= 1;
				}
				// Runs after every message, so the list's pull header and footer and the
				// first-load dialog do not stay spinning.
				search_list.stopLoadMore();
				search_list.stopRefresh();
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		};
	}
	/**
	 * Builds a fresh array per request: user id, access token, page size and page number, in that
	 * order; with no logged-in user the four entries stay null and the request is still sent.
	 */
	private void getData(){
		params = new String[4];
		if(userInfo!=null){
			params[0] = userInfo.getId();
			params[1] = spBiz.getTokenAccess();
			params[2] = String.valueOf(pageSize);
			params[3] = String.valueOf(currentPage);
		}
		netImp.getMessageList(params, handler);
	}
	@Override
	public void onRefresh() {
			// Pull-down restarts from page 1; the handler then clears infos before adding the
			// reply's rows.
			currentPage = 1;
			getData();
	}

	@Override
	public void onLoadMore() {
			// The page number is raised before the reply arrives. If that page fails or comes back
			// empty, the handler steps the counter back.
			currentPage += 1;
			getData();
	}
	
	private void setupViews(){
		search_list = (XListView) findViewById(R.id.search_list);
		search_list.setXListViewListener(this);
		search_list.setDividerHeight(0);
		search_list.setDivider(null);
		btn_left = (Button) findViewById(R.id.btn_left);
		ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("系统消息");
	}
	
	private void addListener(){
		btn_left.setOnClickListener(this);
		search_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// position is shifted by one because of the list header
				MessageDetailActivity.info = infos.get(position-1);
				Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
				MessageListActivity.this.startActivity(intent);
				// Build.VERSION.SDK is the API level as a string; the slide animation is set only
				// above level 5.
				if(Integer.valueOf(android.os.Build.VERSION.SDK)>5){ 
		    		MessageListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		    	}
				// The mark-read reply comes back to this same handler. The row is set to state 2
				// locally at once, which hides its tv_state view in getView without waiting for
				// the server.
				netImp.updateMessageState(new String[]{infos.get(position-1).getId(), spBiz.getTokenAccess()}, handler);
				infos.get(position-1).setMsgState("2");
				adapter.changeData(infos);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:
			// Finishes first and then sets the exit slide, the same as the back-key path in
			// onKeyDown.
			finish();
			if(currentapiVersion>5){ 
				MessageListActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	    	}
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
            	MessageListActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    		}
            // Returning true stops the default back handling, so only this finish with its slide
            // animation takes place.
            return true; 
        }else
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Draws one row per MessageInfo from the list it is given; it keeps a reference rather than a
	 * copy, so changeData with the same list only triggers a redraw.
	 */
	public class CarTravelAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<MessageInfo> infos;
		
		public CarTravelAdapter(Context context, ArrayList<MessageInfo> infos){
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

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void changeData(ArrayList<MessageInfo> infos) {  
			 this.infos = infos;  
			 this.notifyDataSetChanged();  
		 }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LogUtil.d("adapter-\\\\\0");
			// Inflates msg_item only when there is no recycled row, and keeps its views in a
			// ViewHolder stored as the row's tag so reuse skips the lookups.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_item, null);				
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_car_number = (TextView) convertView.findViewById(R.id.tv_car_number);
				holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.view_top = convertView.findViewById(R.id.view_top);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MessageInfo info = infos.get(position);
			holder.tv_name.setText(info.getMsgType());
			holder.tv_time.setText(DateUtil.getOrderTime(info.getCreateTime()));
			holder.tv_title.setText(info.getMsgTitle());
			holder.tv_content.setText(info.getMsgContent());			
			
			// Car number and terminal lines are hidden when empty; recycled rows keep their old
			// visibility, so both branches set it every time.
			if(StringUtil.isNull(info.getCarnumber())){
				holder.tv_car_number.setVisibility(View.GONE);
			}else{
				holder.tv_car_number.setVisibility(View.VISIBLE);
				holder.tv_car_number.setText("车牌号："+info.getCarnumber());
			}
			if(StringUtil.isNull(info.getTerminal())){
				holder.tv_device.setVisibility(View.GONE);
			}else{
				holder.tv_device.setVisibility(View.VISIBLE);
				holder.tv_device.setText("设备号："+info.getTerminal());
			}
			// Only state 1 shows tv_state; any other value, including the 2 set after a tap, hides
			// it.
			if(info.getMsgState().equals("1")){
				holder.tv_state.setVisibility(View.VISIBLE);
			}else{
				holder.tv_state.setVisibility(View.GONE);
			}
			// view_top appears only above the first row.
			if(position==0){
				holder.view_top.setVisibility(View.VISIBLE);
			}else{
				holder.view_top.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's views; attached to the row with setTag and read back with getTag.
	 */
	class ViewHolder{
		TextView tv_name;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		TextView tv_car_number;
		TextView tv_device;
		TextView tv_state;
		View view_top;
	}

}
