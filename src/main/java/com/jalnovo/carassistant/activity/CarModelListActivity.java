/*
 * Shows a single-column picker whose contents depend on the "type" extra. Types 9506 and 9507
 * request a list from NetImp, passing the "data" extra and the stored token. Type 9508 builds a
 * fixed list of plate colours locally. Network replies arrive in the Handler as a JSON object and
 * are turned into CarBrandInfo entries, each with an id and a display name, which replace the
 * adapter of lv_model. Tapping a row returns that entry as the "data" extra with RESULT_OK and
 * finishes. The infos field holds the list that both the current adapter and the row click
 * listener read, so positions line up.
 */
package com.jalnovo.carassistant.activity;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarBrandInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarModelListActivity extends Activity implements View.OnClickListener {

	private final String TAG = "CarBrandListActivity";
	

	//top
	private Button btn_left;
	private TextView tv_title;
	private ProgressDialog pb;

	private TextView tv_search_empty;
	private ListView lv_model;
	
	/**
	 * Taken from the caller's "data" extra and sent as the first parameter of the model or year
	 * request.
	 */
	private String data;

	/**
	 * Read from the "type" extra, 0 when absent. Only 9506, 9507 and 9508 load anything; any other
	 * value leaves the title unset and the list empty.
	 */
	private int requestCode;

	private SpBiz spBiz;
	private NetHelp help;
	private NetImp netImp;

	private Handler handler;
	private ArrayList<CarBrandInfo> infos;
	
	//车颜色
	private String[] colors = new String[] { "蓝色", "黄色", "黑色", "白色","红色",
			"紫色", "其他"};
	/**
	 * Parallel to colors: entry i is the id stored for colors[i], so the last colour name pairs
	 * with id "9". Both arrays must keep the same length and order, because the 9508 loop indexes
	 * colorIds up to colors.length.
	 */
	private String[] colorIds = new String[] { "1", "2", "3", "4","5",
			"6", "9"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_model_list);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		spBiz = new SpBiz(this);
		// netImp and handler must exist before initData uses them, and setupViews must run before
		// initData writes tv_title and lv_model.
		setNetImp();
		createHandler();
		setupViews();
		addListener();
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		requestCode = intent.getIntExtra("type", 0);
		data = getIntent().getStringExtra("data");
		if(requestCode == 9506) {
			tv_title.setText("选择车型");
			// The dialog is created only in the two network cases; the 9508 branch never shows
			// one.
			pb = new CustomProgressDialog(CarModelListActivity.this, "", R.drawable.frame);
			pb.show();
			netImp.getCarModelList(new String[]{data, spBiz.getTokenAccess()}, handler);
		}
		if(requestCode == 9507) {
			tv_title.setText("选择年款");
			pb = new CustomProgressDialog(CarModelListActivity.this, "", R.drawable.frame);
			pb.show();
			netImp.getCarYearList(new String[]{data, spBiz.getTokenAccess()}, handler);
		}
		if(requestCode == 9508) {
			tv_title.setText("选择车牌颜色");
			//车颜色
			infos = new ArrayList<CarBrandInfo>();
			// Each colour becomes a CarBrandInfo whose brand id holds the colour id and whose full
			// name holds the colour name, so it returns through the same path as the network
			// lists.
			for(int i=0;i<colors.length;i++) {
				CarBrandInfo info = new CarBrandInfo();
				info.setBrandid(colorIds[i]); //id:车颜色， full name：车颜色名称
				info.setFullName(colors[i]);
				infos.add(info);
			}
			lv_model.setAdapter(new TextAdapter(this, infos));
			// showData is called only here; the handler sets a new adapter without changing
			// tv_search_empty's visibility.
			showData();
		}
	}
	
	/**
	 * 显示列表数据
	 */
	private void showData() {
		if(infos==null || infos.size()==0){
			tv_search_empty.setVisibility(View.VISIBLE);
			lv_model.setVisibility(View.GONE);
		}else{
			tv_search_empty.setVisibility(View.GONE);
			lv_model.setVisibility(View.VISIBLE);
		}
	}
	
	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Model list reply: success needs "code" equal to "0", after which each "data"
				// element gives an id and a fullName.
				if (msg.what == 1001017) {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						String code = null;
						try {
							code = json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Any code other than "0" counts as failure. The toast text defaults to
						// the fixed prefix plus the code and is replaced by the reply's "msg" when
						// that is present.
						if (StringUtil.isNull(code)||!code.equals("0")) {
							String msgStr="获取列表失败:"+code;
							try {
								msgStr = json.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), msgStr, true, 0);
						} else {
							try {
								JSONArray jsonArray = json.getJSONArray("data");
								// A missing "data" array throws into the catch below, and an empty
								// one is skipped; in both cases the adapter keeps its old list.
								if (jsonArray != null && jsonArray.length() != 0) {
									infos = new ArrayList<CarBrandInfo>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject=jsonArray.getJSONObject(i);
										CarBrandInfo info = new CarBrandInfo();
										// replace removes every "null" substring, so a value that
										// came back as the text "null" becomes an empty string.
										info.setBrandid(jsonObject.getString("id").replace("null", "")); //id:车型id， full name：车名
										info.setFullName(jsonObject.getString("fullName").replace("null", ""));
										infos.add(info);
									}
									lv_model.setAdapter(new TextAdapter(CarModelListActivity.this, infos));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
					}
				} else  if (msg.what == 1001018) {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						String code = null;
						try {
							code = json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtil.isNull(code)||!code.equals("0")) {
							String msgStr="获取列表失败:"+code;
							try {
								msgStr = json.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MyToast.showToast(getApplicationContext(), msgStr, true, 0);
						} else {
							try {
								JSONArray jsonArray = json.getJSONArray("data");
								if (jsonArray != null && jsonArray.length() != 0) {
									infos = new ArrayList<CarBrandInfo>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject=jsonArray.getJSONObject(i);
										CarBrandInfo info = new CarBrandInfo();
										info.setBrandid(jsonObject.getString("id").replace("null", "")); //id:车年, modelName:车名
										info.setFullName(jsonObject.getString("modelName").replace("null", ""));
										infos.add(info);
									}
									lv_model.setAdapter(new TextAdapter(CarModelListActivity.this, infos));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
					}
				}else if(msg.what == 1003) {
					ToastUtil.showToast(CarModelListActivity.this, getResources().getString(R.string.connected_error));
				}else if(msg.what == 1004) {
					ToastUtil.showToast(CarModelListActivity.this, getResources().getString(R.string.data_parse_error));
				}
				// Closes the dialog after every message, including error codes and unrecognised
				// ones.
				if(pb!=null){
					pb.dismiss();
				}
			}
		};
	}

	private void setupViews() {
		tv_search_empty = (TextView) findViewById(R.id.tv_search_empty);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		lv_model = (ListView) findViewById(R.id.lv_model);
	}

	private void setNetImp() {
		if (spBiz == null) {
			spBiz = new SpBiz(this);
		}
		if (help == null) {
			help = new NetHelp(this);
		}
		if (netImp == null) {
			netImp = new NetImp(this, help);
		}
	}

	private void addListener() {
		tv_title.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		lv_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the activity's infos rather than the adapter, relying on both referring to
				// the same list.
				CarBrandInfo info = infos.get(position);
				Intent intent = new Intent();
				intent.putExtra("data", info);
				CarModelListActivity.this.setResult(RESULT_OK, intent);
				CarModelListActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Only btn_left has a case, so the tv_title listener registered in addListener has no
		// effect here.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			if (currentapiVersion > 5) {
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);//当前Activity退出的动画效果
				}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Back is consumed here so the same slide-out animation as btn_left runs.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			if (currentapiVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);//当前Activity退出的动画效果
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Kept in each row's tag so that a recycled row reuses its tv_text lookup.
	 */
	public class ViewHolder {
		TextView tv_text;
	}

	public class TextAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CarBrandInfo> infos;

		public TextAdapter(Context context, ArrayList<CarBrandInfo> infos) {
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
		/**
		 * Replaces the backing list and calls notifyDataSetChanged so the ListView redraws from
		 * it.
		 */
		public void changeData(ArrayList<CarBrandInfo> list) {
			this.infos = list;
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.d("adapter-\\\\"+"\0");
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so item_model is inflated and a
			// new holder attached; otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_model, null);
				holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_text.setText(infos.get(position).getFullName());
			return convertView;
		}
		
	}
}
