/*
 * Shows a brand picker: a list of CarBrandInfo entries grouped under index letters, with a letter
 * side bar that jumps to the first brand for that letter. The tapped brand goes back to the caller
 * as the "data" extra with RESULT_OK. When the application-wide cache holds entries, the list
 * comes from there. Otherwise a progress dialog is shown and NetImp is asked for the list with the
 * stored access token. The reply reaches the Handler, which caches it, builds the adapter and side
 * bar listener, and switches between the list and the empty view.
 */
package com.jalnovo.carassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarBrandInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CarBrandListActivity extends Activity implements View.OnClickListener {

	private final String TAG = "CarBrandListActivity";

	// top
	private Button btn_left;
	private TextView tv_title;
	/**
	 * Created only on the network path in initData, so it stays null when the cached list is used;
	 * the handler dismisses it once a message arrives.
	 */
	private ProgressDialog pb;
	// search
	private RecyclerView rvContacts;
	private WaveSideBar sideBar;
	/**
	 * Side bar letters, "#" followed by A to Z (27 entries). A selected letter is compared with
	 * CarBrandInfo.getIndex(), so a brand whose index is not one of these cannot be jumped to.
	 */
	public static final String[] DEFAULT_INDEX_ITEMS = {"#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private TextView tv_search_empty;

	/**
	 * Holds either the application cache or the list delivered by the handler; the side bar
	 * listener reads this field each time a letter is selected.
	 */
	private ArrayList<CarBrandInfo> infos;

	private SpBiz spBiz;
	private NetHelp help;
	private NetImp netImp;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_list);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		spBiz = new SpBiz(this);

		// Order matters: netImp and handler must exist before initData starts the request, and the
		// views must be bound before initData sets the adapter.
		setNetImp();
		createHandler();
		setupViews();
		addListener();
		initData();
	}

	private void initData() {
		// A non-empty cached list skips the network request entirely, so brands fetched earlier in
		// the process are reused.
		infos = TApplication.getInstance().getCarBrandInfos();
		if (infos != null && infos.size() != 0) {
			ContactsAdapter adapter = new ContactsAdapter(infos, R.layout.item_contacts);
			rvContacts.setAdapter(adapter);

			sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {

				@Override
				public void onSelectIndexItem(String index) {
					// Scans for the first brand with the selected letter. If the first "C" brand
					// sits at position 12, row 12 is scrolled to the top with zero offset. A
					// letter with no brand leaves the list where it is.
					for (int i = 0; i < infos.size(); i++) {
						if (infos.get(i).getIndex().equals(index)) {
							((LinearLayoutManager) rvContacts.getLayoutManager()).scrollToPositionWithOffset(i, 0);
							return;
						}
					}
				}
			});

			showData();
		} else {
			pb = new CustomProgressDialog(CarBrandListActivity.this, "", R.drawable.frame);
			pb.show();
			// The token is the only request argument; the result comes back on handler as message
			// 1001016 or as one of the error codes below.
			netImp.getCarBrandList(new String[]{spBiz.getTokenAccess()}, handler);
		}
	}

	private void showData() {
		if (infos == null || infos.size() == 0) {
			tv_search_empty.setVisibility(View.VISIBLE);
			rvContacts.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
		} else {
			tv_search_empty.setVisibility(View.GONE);
			rvContacts.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.VISIBLE);
		}
	}

	private void createHandler() {
		// Created on the main thread in onCreate, so messages are handled there and can update the
		// views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1001016) {
					// Cached before the emptiness check, so a null or empty reply also replaces
					// the application's cache.
					infos = (ArrayList<CarBrandInfo>) msg.obj;
					//存下所有的品牌
					TApplication.getInstance().setCarBrandInfos(infos);
					if (infos != null && infos.size() > 0) {
						ContactsAdapter adapter = new ContactsAdapter(infos, R.layout.item_contacts);
						rvContacts.setAdapter(adapter);

						sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {

							@Override
							public void onSelectIndexItem(String index) {
								for (int i = 0; i < infos.size(); i++) {
									if (infos.get(i).getIndex().equals(index)) {
										((LinearLayoutManager) rvContacts.getLayoutManager())
												.scrollToPositionWithOffset(i, 0);
										return;
									}
								}

							}
						});
					}
					// Called whether or not brands arrived, so an empty reply shows
					// tv_search_empty and hides the list and side bar.
					showData();
				} else if (msg.what == 9897) {
					MyToast.showToast(getApplicationContext(), (String) msg.obj, true, 0);
				} else if (msg.what == 1003) {
					ToastUtil.showToast(CarBrandListActivity.this, getResources().getString(R.string.connected_error));
				} else if (msg.what == 1004) {
					ToastUtil.showToast(CarBrandListActivity.this, getResources().getString(R.string.data_parse_error));
				}
				// Runs after every message type, including unrecognised ones, so the dialog closes
				// once any reply is handled.
				if (pb != null) {
					pb.dismiss();
				}
			}
		};
	}

	private void setupViews() {
		// search
		tv_search_empty = (TextView) findViewById(R.id.tv_search_empty);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择品牌");

		rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
		rvContacts.setLayoutManager(new LinearLayoutManager(this));
		
		sideBar = (WaveSideBar) findViewById(R.id.side_bar);
		sideBar.setIndexItems(DEFAULT_INDEX_ITEMS);
		sideBar.setLazyRespond(false);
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
	}

	@Override
	public void onClick(View v) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (currentapiVersion > 5) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);//当前Activity退出的动画效果
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {

		private List<CarBrandInfo> brands;
		private int layoutId;

		public ContactsAdapter(List<CarBrandInfo> brands, int layoutId) {
			this.brands = brands;
			this.layoutId = layoutId;
		}

		@Override
		public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflating with a null parent means the root layout parameters of the item layout are
			// not applied.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
			return new ContactsViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ContactsViewHolder viewHolder, int position) {
			final CarBrandInfo brand = brands.get(position);
			// The letter header shows only on the first row of each run of equal index values.
			// With indices A, A, B, rows 0 and 2 show a header and row 1 hides it. This relies on
			// the list being grouped by index.
			if (position != 0 && brands.get(position - 1).getIndex().equals(brand.getIndex())) {
				viewHolder.tvIndex.setVisibility(View.GONE);
			} else {
				viewHolder.tvIndex.setVisibility(View.VISIBLE);
				viewHolder.tvIndex.setText(brand.getIndex());
			}
			viewHolder.tvName.setText(brand.getFullName());
			
			ImageLoader.getInstance().displayImage(brand.getModelImg(), viewHolder.ivLogo, 
					ImageOptionsUtils.getOptions(R.drawable.car_default_sign, true,true));
			

			// Tapping a row ends the picker and hands the chosen CarBrandInfo back as the "data"
			// extra for the caller's onActivityResult.
			viewHolder.ll_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("data", brand);
					CarBrandListActivity.this.setResult(RESULT_OK, intent);
					CarBrandListActivity.this.finish();
				}
			});
		}

		@Override
		public int getItemCount() {
			return brands.size();
		}

		class ContactsViewHolder extends RecyclerView.ViewHolder {

			public TextView tvIndex;
			public ImageView ivLogo;
			public TextView tvName;
			public LinearLayout ll_btn;

			public ContactsViewHolder(View itemView) {
				super(itemView);
				tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
				ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
				tvName = (TextView) itemView.findViewById(R.id.tv_name);
				ll_btn = (LinearLayout) itemView.findViewById(R.id.ll_btn);
			}
		}
	}
}
