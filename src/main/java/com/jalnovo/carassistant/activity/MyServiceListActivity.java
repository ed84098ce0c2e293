/*
 * Shows the current user's service packages as a paged list with pull-to-refresh and load more,
 * and opens a detail screen for a tapped row. onCreate wires the views, builds the handler and
 * requests page 1 behind a progress dialog. getData packs the user id, access token, page size and
 * page number into params and hands them, with the handler, to the network layer. The handler
 * parses each reply into ServiceInfo rows and appends them to infos, which is cleared when page 1
 * arrives, then switches between the list and the empty view. currentPage is shared state:
 * onRefresh and onLoadMore set it before a request, and the handler moves it back after a failed
 * later page.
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
import com.jalnovo.carassistant.model.ServiceInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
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

/**
 * Listens for the back button's click and for the XListView's refresh and load-more callbacks.
 */
public class MyServiceListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private final String TAG = "AlarmListActivity";
	private NetHelp help;
	private NetImp imp;
	CarTravelAdapter adapter;
	private Button btn_left;
	private XListView search_list;
	private LinearLayout ll_search_empty;
	/**
	 * Starts at 1 and never drops below 1, because every step back in the handler is guarded by
	 * currentPage > 1.
	 */
	private int currentPage = 1;// 当前第几页
	private int pageSize = 20;// 一页多少条目
	/**
	 * This screen's handler, made in onCreate; the network layer posts results to it.
	 */
	public Handler handler;
	private SpBiz spBiz;
	private UserInfo userInfo;
	private ProgressDialog pb;

	/**
	 * Rebuilt on every getData call; its four entries stay null when there is no current user.
	 */
	private String[] params;

	/**
	 * Rows shown so far across all loaded pages; the adapter holds this same list, so clear and
	 * addAll in the handler change what it draws.
	 */
	ArrayList<ServiceInfo> infos;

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
		// On API 19 and later the status and navigation bars are made translucent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		LogUtil.d("Login-onCreate():");
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		imp = new NetImp(this, help);
		userInfo = TApplication.getInstance().getCurrentUserInfo();
		infos = new ArrayList<>();
		// The handler is built before getData because the request is given the handler, and
		// setupViews runs before the first reply because the handler touches search_list and
		// ll_search_empty.
		createHandler();
		setupViews();

		addListener();

		// The dialog is shown before the first request; the handler dismisses it at the end of
		// whatever message it handles.
		pb = new CustomProgressDialog(this, "", R.drawable.frame);

		pb.show();
		getData();
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This reply carries the JSON result in msg.obj; a null result only shows the
				// server-error toast.
				if (msg.what == 1001035) {
					JSONObject json_result = (JSONObject) msg.obj;
					ArrayList<ServiceInfo> mdata = null;
					// This defaults to true, so a later page that failed keeps load more on; a
					// page that parsed has the server value in it.
					boolean hasNextPage = true;
					if (json_result != null) {
						String code = null;
						try {
							code = json_result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the code string "0" counts as success; otherwise the toast shows
						// the msg field, falling back to the code text, which reads "null" when
						// code was missing.
						if (!StringUtil.isNull(code) && code.equals("0")) {
							try {
								// A JSONException partway through the list keeps the rows parsed
								// before it; one raised before the list is read leaves mdata null.
								JSONObject data = json_result.getJSONObject("data");
								hasNextPage = data.getBoolean("hasNextPage");
								JSONArray listJson = data.getJSONArray("list");
								if (listJson != null && listJson.length() != 0) {
									mdata = new ArrayList<>();
									for (int i = 0; i < listJson.length(); i++) {
										JSONObject item = listJson.getJSONObject(i);
										ServiceInfo info = new ServiceInfo();
										// replace removes every "null" substring, so a JSON null,
										// read as the text "null", shows as an empty string.
										info.setId(item.getString("id").replace("null", ""));
										info.setStartServiceTime(item.getString("startServiceTime").replace("null", ""));
										info.setEndServiceEnd(item.getString("endServiceEnd").replace("null", ""));
										info.setSpState(item.getString("spState").replace("null", ""));
										info.setSpName(item.getString("spName").replace("null", ""));
										info.setCarnumber(item.getString("carnumber").replace("null", ""));
										info.setUpdateTime(item.getString("updateTime").replace("null", ""));
										mdata.add(info);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							String errorMsg = "获取列表失败:" + code;
							try {
								errorMsg = "获取列表失败:" + json_result.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), errorMsg, true, 0);
						}
					} else {
						MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
					}
					// An empty or failed first page hides the list and shows the empty view. An
					// empty or failed later page (load more) keeps the rows already shown and moves
					// currentPage back, so the next load more asks for that page again.
					if (mdata != null && mdata.size() != 0) {
						// A page-1 reply replaces the rows instead of appending, so a refresh does
						// not duplicate them.
						if (currentPage == 1) {
							infos.clear();
						}
						infos.addAll(mdata);
						if (adapter == null) {
							adapter = new CarTravelAdapter(getApplicationContext(), infos);
							search_list.setAdapter(adapter);
						} else {
							// changeData receives the same list the adapter already holds, so its
							// effect is the notifyDataSetChanged call.
							adapter.changeData(infos);
						}
						if (hasNextPage) {
							search_list.setPullLoadEnable(true);
						} else {
							search_list.setPullLoadEnable(false);
						}
						search_list.setVisibility(View.VISIBLE);
						ll_search_empty.setVisibility(View.GONE);
					} else if (currentPage > 1) {
						currentPage--;
						search_list.setPullLoadEnable(hasNextPage);
					} else {
						search_list.setPullLoadEnable(false);
						search_list.setVisibility(View.GONE);
						ll_search_empty.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == 1002) {
					// This message shows the empty view and leaves currentPage and the rows
					// untouched.
					ll_search_empty.setVisibility(View.VISIBLE);
					search_list.setVisibility(View.GONE);
				} else if (msg.what == 1003) {
					// This message and the next undo the advance made by onLoadMore, keep the
					// shown rows, and differ only in the toast text.
					if (currentPage > 1) {
						currentPage--;
					}
					ToastUtil.showToast(MyServiceListActivity.this, getResources().getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					if (currentPage > 1) {
						currentPage--;
					}
					ToastUtil.showToast(MyServiceListActivity.this, getResources().getString(R.string.data_parse_error));
				}
				// Runs after every message, ending both the load-more and refresh indicators so
				// the list does not stay in a loading state.
				search_list.stopLoadMore();
				search_list.stopRefresh();
				if (pb != null && pb.isShowing()) {
					pb.dismiss();
				}
			}
		};
	}

	private void getData() {
		// The order is user id, access token, page size, page number.
		params = new String[4];
		if (userInfo != null) {
			params[0] = userInfo.getId();
			params[1] = spBiz.getTokenAccess();
			params[2] = String.valueOf(pageSize);
			params[3] = String.valueOf(currentPage);
		}
		imp.getMyServiceList(params, handler);
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the handler clear infos when the reply has rows.
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request (the handler moves it back when the page fails or
		// comes back empty). For example, with 20 rows per page, page 2 asks for rows 21 to 40.
		currentPage += 1;
		getData();
	}

	private void setupViews() {
		search_list = (XListView) findViewById(R.id.search_list);
		search_list.setXListViewListener(this);
		// Rows are drawn with no divider between them.
		search_list.setDividerHeight(0);
		search_list.setDivider(null);
		btn_left = (Button) findViewById(R.id.btn_left);
		ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的套餐");
	}

	private void addListener() {
		btn_left.setOnClickListener(this);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen row is handed over through a static field that is set before the
				// detail screen starts; the list position is one ahead of the infos index, so
				// position 1 picks infos[0].
				MyServiceDetailActivity.info = infos.get(position - 1);
				Intent intent = new Intent(MyServiceListActivity.this, MyServiceDetailActivity.class);
				startActivity(intent);
				// VERSION.SDK is a string and is parsed here; the slide animation runs only when
				// it parses above 5.
				int currentVersion = Integer.valueOf(android.os.Build.VERSION.SDK); // 设置切换动画，从右边进入，左边退出
				if (currentVersion > 5) {
					MyServiceListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The same version check as the item click, here with the reverse slide for leaving the
		// screen.
		int currentVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			if (currentVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int currentVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		// The back key closes the screen like the left button does, and returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (currentVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders ServiceInfo rows from the list it was given; getItemId is just the position.
	 */
	public class CarTravelAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ServiceInfo> infos;

		public CarTravelAdapter(Context context, ArrayList<ServiceInfo> infos) {
			this.context = context;
			this.infos = infos;
		}

		public int getCount() {
			return infos.size();
		}

		public Object getItem(int position) {
			return infos.get(position);
		}

		/**
		 * Swaps in the list and notifies the view so visible rows are rebuilt.
		 */
		public void changeData(ArrayList<ServiceInfo> infos) {
			this.infos = infos;
			this.notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.d("adapter-\\\\\0");
			ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in; otherwise the holder
			// stored in its tag gives the cached child views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.my_service_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time_s = (TextView) convertView.findViewById(R.id.tv_time_s);
				holder.tv_time_e = (TextView) convertView.findViewById(R.id.tv_time_e);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_state);
				holder.view_top = convertView.findViewById(R.id.view_top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ServiceInfo model = infos.get(position);
			holder.tv_name.setText(model.getSpName());
			holder.tv_time_s.setText(model.getStartServiceTime());
			holder.tv_time_e.setText(model.getEndServiceEnd());
			holder.tv_status.setText(model.getSpState());
			// Both branches are needed because a recycled view may still show view_top from when
			// it was row 0.
			if (position == 0) {
				holder.view_top.setVisibility(View.VISIBLE);
			} else {
				holder.view_top.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so getView does not call findViewById again
	 * for a recycled row.
	 */
	class ViewHolder {
		TextView tv_name; // 名称
		TextView tv_time_s; // 开始时间
		TextView tv_time_e;// 结束时间
		TextView tv_status;// 状态
		View view_top;// 仅首项显示的顶部视图
	}
}
