/*
 * Lists reminders page by page in a pull-to-refresh list, optionally filtered by a number typed
 * into the search box. initData sends the filter, the page number, a page size of 10 and the
 * stored access token to NetImp.getRemindList, passing the handler that receives the reply. The
 * handler merges the page into list, updates totalPages and stops the list's refresh and load-more
 * indicators. currentpage is shared by the requests and the handler: it is reset to 1 before each
 * new search or refresh and raised by onLoadMore, and page 1 replaces the list while later pages
 * append.
 */
package com.jalnovo.carassistant.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.adapter.RemindAdapter;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.RemindBean;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends BaseActivity implements XListView.IXListViewListener,TextWatcher,View.OnClickListener{
	private TextView title_tv;
	/**
	 * currentpage is the page last requested; totalPages comes from each reply and decides whether
	 * load-more stays enabled.
	 */
	private int currentpage = 1,totalPages=1;
	private List<RemindBean.Data> list = new ArrayList<RemindBean.Data>();
	private RemindAdapter adapter;
	private View emptyview;
	private XListView listView;
	private EditText editText;
 	private NetHelp netHelp;
 	/**
 	 * Filter sent with every request; onRefresh and onLoadMore reuse it, and it is empty when no
 	 * search is active.
 	 */
 	private String search_num = "";
	private NetImp imp;
	private SpBiz spBiz;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			 // This message carries a RemindBean page; e.g. totalPages 3 on page 1 keeps load-more
			 // on, while on page 3 it turns off.
			 if (msg.what==10001250) {
					RemindBean bean = (RemindBean)msg.obj;
					totalPages = bean.getTotalPages();
					if(totalPages <= currentpage){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					List<RemindBean.Data> l = bean.getList();
					if (l!=null&&l.size()>0) {
						emptyview.setVisibility(View.GONE);
						// A first page replaces what is shown and later pages append; the adapter
						// is created once, then fed through changeData.
						if(currentpage == 1){
							list.clear();
						}
						list.addAll(l);
						if(adapter==null){
							adapter = new RemindAdapter(RemindActivity.this, list);
							listView.setAdapter(adapter);
						}else{
							adapter.changeData(list);
						}
					}else{
						// A page without items clears the backing list and shows the empty view.
						list.clear();
						listView.setEmptyView(emptyview);
					}
				}else if(msg.what == 1002){
					String emsg = msg.getData().getString("message");
					ToastUtil.showToast(RemindActivity.this, emsg);
					listView.setEmptyView(emptyview);
				}else if(msg.what == 1003){
					ToastUtil.showToast(RemindActivity.this, getResources().getString(R.string.connected_error));
					listView.setEmptyView(emptyview);
				}else if(msg.what == 1004){
					ToastUtil.showToast(RemindActivity.this, getResources().getString(R.string.data_parse_error));
					listView.setEmptyView(emptyview);
				}
				// Stops both indicators whatever the outcome, so the list does not stay in its
				// loading state.
				listView.stopLoadMore();
				listView.stopRefresh();
		};
		
	};
	private LinearLayout searche_lin;
	private TextView search_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		initview();
		initData(search_num);
	}
	private void initview() {
		title_tv = (TextView) findViewById(R.id.tv_title);
		title_tv.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		title_tv.setText("提醒信息");
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		emptyview = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
		// The empty view covers the whole content area and stays hidden until a reply has no data
		// or fails.
		this.addContentView(emptyview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		emptyview.setVisibility(View.GONE);
		editText = (EditText) findViewById(R.id.user_search_select_et);
		editText.addTextChangedListener(this);//添加监听
		
		search_tv = (TextView) findViewById(R.id.search_btn);
		search_tv.setOnClickListener(this);
		searche_lin = (LinearLayout) findViewById(R.id.searche_lin);
	}
	private void setNet(){
		// Creates the network helpers and SpBiz on the first request and reuses them afterwards.
		if(netHelp == null){
			netHelp = new NetHelp(this);
		}
		if(imp == null){
			imp = new NetImp(this, netHelp);
		}
		if(spBiz == null){
			spBiz = new SpBiz(this);
		}
	}
	private void initData(String number) {
		setNet();
		// Arguments in order: filter, page number, page size 10, access token.
		imp.getRemindList(new String[]{number, String.valueOf(currentpage), "10", spBiz.getTokenAccess()}, handler);
	}
	@Override
	public void onRefresh() {
		currentpage = 1;
		initData(search_num);
	}
	@Override
	public void onLoadMore() {
		try {
			// Only requests the next page while currentpage < totalPages, e.g. page 2 of 3 moves
			// to 3; at the last page load-more is switched off.
			if(currentpage < totalPages){
				if(listView!=null&&!listView.isLoading()){
					 listView.setPullLoadEnable(true);
				}
				currentpage++;
				initData(search_num);
			}else{
				if(listView!=null&&!listView.isLoading()){
					listView.setPullLoadEnable(false);
				}
			}
		} catch (Exception e) {
		}
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the box resets to page 1 with no filter and reloads; other edits wait for the
		// search button.
		if(editText.getText().length()==0){
			search_num = "";
			currentpage = 1;
			initData(search_num);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.search_btn){
			currentpage = 1;
			search_num = editText.getText().toString().trim();
			// A blank entry after trimming is refused with a toast and sends nothing, although
			// currentpage has already been reset to 1.
			if(TextUtils.isEmpty(search_num)){
				ToastUtil.showToast(RemindActivity.this, "请输入设备号或车牌号");
				return ;
			}
			initData(search_num);
		}
	}
}
