/*
 * Lists the alarms of one type for the current car, page by page, and opens AlarmActivity for a
 * tapped row. The type id and title come from the starting intent. getData sends device code,
 * token, type id, page size and page number to NetImp.getAlarmList, and the reply arrives as a
 * Message on handler. The handler parses it into AlarmInfo objects, merges them into infos, and
 * updates the adapter, the empty view and the load-more state. Pull-to-refresh resets currentPage
 * to 1, and load more raises it before fetching.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.AlarmInfo;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DateUtil;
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

public class AlarmListActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private final String TAG = AlarmListActivity.class.getSimpleName();
	private XListView search_list;
	private Button btn_left;
	CarTravelAdapter adapter;
	private NetHelp help;
	/**
	 * Backing list for the adapter, which holds this same list, so clear and addAll change what it
	 * shows.
	 */
	ArrayList<AlarmInfo> infos;
	private NetImp netImp;
	private String id;
	private SpBiz spBiz;
	private ProgressDialog progressDialog;
	private LinearLayout ll_search_empty;
	/**
	 * One-based page number sent with each request, with pageSize rows per page.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	private String name;
	/**
	 * This screen's handler, made in onCreate; the network layer posts results to it.
	 */
	public  Handler handler;
	private String [] params;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtil.d("CarSettingsActivity" + "-" + "onResume():");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_type_list);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		LogUtil.d("Login" + "-" + "onCreate():");
		spBiz = new SpBiz(this);
		help = new NetHelp(this);
		netImp = new NetImp(this, help);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		infos = new ArrayList<AlarmInfo>();
		// The handler and views are created before getData, because the request is given handler
		// and its reply updates search_list and ll_search_empty.
		createHandler();
		setupViews();
		addListener();
		progressDialog = new CustomProgressDialog(AlarmListActivity.this, "",
				R.drawable.frame);
		progressDialog.show();
		getData() ;
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// alarm list result
				if (msg.what == 1001021) {
					// hasNextPage stays true unless the reply's data object says otherwise.
					boolean hasNextPage = true;
					JSONObject result = (JSONObject) msg.obj;
					ArrayList<AlarmInfo> list  = null;
					// A JSONException before the rows leaves list null, and the page counts as
					// empty. One thrown on a row keeps the rows already added and drops the rest.
					if (result != null) {
						String code = null;
						try {
							code = result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only code "0" counts as success. Otherwise the server's msg is shown,
						// and when msg is absent the toast falls back to "获取列表失败:" plus the code.
						if (!StringUtil.isNull(code) && code.equals("0")) {
							try {
								JSONObject obj = result.getJSONObject("data");
								hasNextPage = obj.getBoolean("hasNextPage");

								JSONArray array = obj.getJSONArray("list");
								if (array == null || array.length() == 0) {
								} else {
									list = new ArrayList<AlarmInfo>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array
												.getJSONObject(i);
										AlarmInfo info = new AlarmInfo();
										info.setName(jsonObject.getString("alarmName").replace("null", ""));
										info.setId(jsonObject.getString("alarmId").replace("null", ""));
										info.setTime(jsonObject.getString("startTime").replace("null", ""));
										info.setAddr(jsonObject.getString("startLocation").replace("null", ""));
										info.setStartLat(jsonObject.getString("startLat").replace("null", ""));
										info.setStartLng(jsonObject.getString("startLng").replace("null", ""));
										info.setSpeed(jsonObject.getString("startSpeed").replace("null", ""));
										info.setDep(jsonObject.getString("deptName").replace("null", ""));
										info.setDevice(jsonObject.getString("deviceId").replace("null", ""));
										info.setCarnumber(jsonObject.getString("carnumber").replace("null", ""));
										list.add(info);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							String err = "获取列表失败:"
									+ code;
							try {
								err = result.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), err,
									true, 0);
						}
					} else {
						MyToast.showToast(getApplicationContext(),
								"获取列表失败：服务器异常", true, 0);
						
					}

					// An empty or failed first page hides the list and turns off load-more. An
					// empty or failed later page (load more) keeps the rows already shown and moves
					// currentPage back, so the next load more asks for that page again.
					if (list != null && list.size() != 0) {
						// Page 1 replaces the rows, as on refresh, and later pages append: two
						// full pages of 20 give 40 rows.
						if (currentPage == 1) {
							infos.clear();
						}
						infos.addAll(list);
						if (adapter == null) {
							adapter = new CarTravelAdapter(
									getApplicationContext(), infos);
							search_list.setAdapter(adapter);
						} else {
							adapter.changeData(infos);
						}
						if (hasNextPage) {
							search_list.setPullLoadEnable(true);
						}else {
							search_list.setPullLoadEnable(false);
						}
						search_list.setVisibility(View.VISIBLE);
						ll_search_empty.setVisibility(View.GONE);
					} else if (currentPage > 1) {
						// For example, load more raises currentPage to 3, an empty reply comes
						// back, and currentPage returns to 2; load-more stays as the reply's
						// hasNextPage says.
						currentPage--;
						search_list.setPullLoadEnable(hasNextPage);
					} else {
						search_list.setPullLoadEnable(false);
						search_list.setVisibility(View.GONE);
						ll_search_empty.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == 1002) {
					search_list.setVisibility(View.GONE);
					ll_search_empty.setVisibility(View.VISIBLE);
				} else if (msg.what == 1003) {
					if (currentPage > 1) {
						currentPage--;
					}
					ToastUtil.showToast(AlarmListActivity.this, getResources()
							.getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					if (currentPage > 1) {
						currentPage--;
					}
					ToastUtil.showToast(AlarmListActivity.this, getResources()
							.getString(R.string.data_parse_error));
				}
				// Runs after every message, so the refresh and load-more indicators and the
				// first-load progress dialog close once any reply arrives.
				search_list.stopLoadMore();
				search_list.stopRefresh();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		};
	}

	private void getData() {
		CarInfo info = CarInfoBiz.getInstance().getCurrentCarInfo();
		// With no current car the array stays all null, and the request is still sent.
		params = new String[5] ;
		if (info != null) {
			params[0] = info.getCarDeviceCode();
			params[1] = spBiz.getTokenAccess();
			params[2] = id;
			params[3] = String.valueOf(pageSize);
			params[4] = String.valueOf(currentPage);
		}
		 // Arguments are sent in this order: device code, token, type id, page size, page number.
		 netImp.getAlarmList(params, handler);
	}

	private void setupViews() {
		search_list = (XListView) findViewById(R.id.search_list);
		search_list.setXListViewListener(this);
		search_list.setDividerHeight(0);
		search_list.setDivider(null);
		btn_left = (Button) findViewById(R.id.btn_left);
		ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);
	}

	private void addListener() {
		btn_left.setOnClickListener(this);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The list position is one more than the index in infos, so position 1 picks
				// infos[0]. The row goes through the static field before the screen starts,
				// because AlarmActivity reads it in onCreate.
				AlarmActivity.info = infos.get(position - 1);
				Intent intent = new Intent(AlarmListActivity.this,
						AlarmActivity.class);
				startActivity(intent);
				if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			if (sdkVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch (keyCode) {
		// Back does the same as the left button: finish, with the slide-out animation on SDK
		// levels above 5. Returning true stops the default back handling from also running.
		case KeyEvent.KEYCODE_BACK:
			finish();
			if (sdkVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Draws rows from the list reference it was given or last received through changeData; both
	 * callers here pass the activity's infos.
	 */
	public class CarTravelAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<AlarmInfo> infos;

		public CarTravelAdapter(Context context, ArrayList<AlarmInfo> infos) {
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

		public void changeData(ArrayList<AlarmInfo> infos) {
			this.infos = infos;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.d("adapter" + "-" + "\\\\" + "\0");
			ViewHolder holder = null;
			// An inflated row keeps its ViewHolder in the tag, so the findViewById lookups happen
			// once per view rather than on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.alarm_item, null);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_dep = (TextView) convertView.findViewById(R.id.tv_dep);
				holder.tv_car_number = (TextView) convertView.findViewById(R.id.tv_car_number);
				holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
				holder.view_top = convertView.findViewById(R.id.view_top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AlarmInfo info = infos.get(position);
			holder.tv_name.setText(info.getName());
			holder.tv_time.setText(DateUtil.getOrderTime(info.getTime()));
			holder.tv_addr.setText(info.getAddr());
			holder.tv_car_number.setText(info.getCarnumber());
			holder.tv_dep.setText(info.getDep());
			holder.tv_device.setText(info.getDevice());
			holder.iv_type.setImageResource(info.getResId());
			// The top spacer is set on every bind, because a view inflated for row 0 may be reused
			// lower down and must hide it again.
			if (position == 0) {
				holder.view_top.setVisibility(View.VISIBLE);
			} else {
				holder.view_top.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_car_number;
		TextView tv_dep;
		TextView tv_device;
		ImageView iv_type;
		TextView tv_name;
		TextView tv_addr;
		TextView tv_time;
		View view_top;
	}

	@Override
	public void onRefresh() {
		// Asks for page 1 again. The handler clears infos only when that page has rows; otherwise
		// it shows the empty view.
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// currentPage is raised before the request; the handler moves it back when the page fails
		// or comes back empty.
		currentPage++;
		getData();
	}
}
