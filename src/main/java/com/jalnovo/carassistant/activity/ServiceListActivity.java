/*
 * Loads a page of renewal packages from the server, lists them and lets the user pick one to pass
 * on to ServiceDetailActivity. onCreate builds the helpers, the handler and the views, shows a
 * progress dialog and calls getData, which hands the paging parameters and the handler to NetImp.
 * The reply comes back as a message, is parsed into ServiceInfo objects and is fed to
 * CarTravelAdapter. Item taps keep at most one row checked and record it in checkIndex, which
 * enables the footer's submit button. doSubmit stores the chosen item in the detail screen's
 * static field and starts that screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.ServiceInfo;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐续费列表
 *
 */
public class ServiceListActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "ServiceListActivity";

    private Button btn_left;// 返回键

    /**
     * This screen's handler, made in onCreate; the list request posts its reply to it.
     */
    public Handler handler;

    /**
     * Paging state sent by getData. When a reply arrives and this is page 1, the old rows are
     * replaced rather than appended to.
     */
    private int currentPage = 1;
    private int pageSize = 20;

    private SpBiz spBiz;

    private ProgressDialog progressDialog;

    private NetImp netImp;
    private NetHelp help;
    private UserInfo userInfo;
    private String[] params;

    /**
     * Rows shown by the list. The adapter holds this same list, so checked and expanded flags set
     * on its items show up after notifyDataSetChanged.
     */
    ArrayList<ServiceInfo> infos;

    private ListView search_list;
    private LinearLayout ll_search_empty;

    private Button btn_submit;

    private View footer;
    CarTravelAdapter adapter;
    /**
     * Index into infos of the checked row, or -1 when no row is checked. Both doSubmit and the
     * submit button's enabled state depend on it.
     */
    private int checkIndex = -1;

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
        setContentView(R.layout.service_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4 以上
            // 透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LogUtil.d("Login-onCreate():");
        spBiz = new SpBiz(this);
        help = new NetHelp(this);
        netImp = new NetImp(this, help);
        userInfo = TApplication.getInstance().getCurrentUserInfo();

        infos = new ArrayList<>();


        // The handler must exist before getData runs, since getData passes the field's current
        // value to the network call.
        createHandler();

        setupViews();
        addListener();

        // The dialog stays up until the handler receives a message, which dismisses it at the end
        // of handleMessage.
        progressDialog = new CustomProgressDialog(this, "",
                R.drawable.frame);
        progressDialog.show();
        getData();

    }

    private void createHandler() {
        // A Handler made without a Looper binds to the current thread's looper, here the main one
        // because onCreate runs there, so handleMessage can touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reply to the list request. The local infos declared next shadows the field,
                // which is why the field is reached as ServiceListActivity.this.infos below.
                if (msg.what == 1001032) {// 返回套餐列表
                    JSONObject rs = (JSONObject) msg.obj;
                    ArrayList<ServiceInfo> infos = null;
                    if (null != rs) {
                        String code = null;
                        try {
                            code = rs.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a code of "0" counts as success. A missing code leaves code null
                        // and takes the error branch.
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            try {
                                JSONObject jb = rs.getJSONObject("data");
                                Boolean hasNextPage = jb
                                        .getBoolean("hasNextPage");
                                JSONArray ja = jb.getJSONArray("list");
                                // An empty list leaves infos null, and the check below turns that
                                // into the empty view.
                                if (null != ja && ja.length() != 0) {
                                    infos = new ArrayList<>();
                                    for (int i = 0; i < ja.length(); i++) {
                                        jb = ja.getJSONObject(i);
                                        ServiceInfo info = new ServiceInfo();
                                        // For a JSON null, getString returns the text null, and
                                        // replace removes every occurrence of that text. For
                                        // example, a remark of null becomes an empty string.
                                        info.setId(jb.getString("id").replace("null", ""));
                                        info.setCreateTime(jb.getString("createTime").replace("null", ""));
                                        info.setRemark(jb.getString("remark").replace("null", ""));
                                        info.setGiveMonth(jb.getString("giveMonth").replace("null", ""));
                                        info.setSpDisPrice(jb.getString("spDisPrice").replace("null", ""));
                                        info.setSpName(jb.getString("spName").replace("null", ""));
                                        info.setSpPrice(jb.getString("spPrice").replace("null", ""));
                                        info.setSpState(jb.getString("spState").replace("null", ""));
                                        info.setValidMonth(jb.getString("validMonth").replace("null", ""));
                                        infos.add(info);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 取列表失败
                            String errorMsg = "获取列表失败:" + code;
                            try {
                                errorMsg = rs.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(),
                                    errorMsg, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(),
                                "获取列表失败：服务器异常", true, 0);
                    }

                    // Example: a first page of 3 rows clears the field list, adds the 3 rows,
                    // creates the adapter on the first reply or reuses it on later ones, then
                    // shows the list with the footer that holds the submit button.
                    if (null == infos || infos.size() == 0) {
                        search_list.setVisibility(View.GONE);
                        ll_search_empty.setVisibility(View.VISIBLE);
                    } else {
                        if (currentPage == 1) {// 刷新
                            ServiceListActivity.this.infos.clear();
                        }
                        ServiceListActivity.this.infos.addAll(infos);
                        if (null == adapter) {
                            adapter = new CarTravelAdapter(
                                    getApplicationContext(), ServiceListActivity.this.infos);
                            search_list.setAdapter(adapter);
                        } else {
                            adapter.changeData(ServiceListActivity.this.infos);
                        }
                        search_list.addFooterView(footer);
                        search_list.setVisibility(View.VISIBLE);
                        ll_search_empty.setVisibility(View.GONE);
                    }
                } else if (msg.what == 1002) {
                    ll_search_empty.setVisibility(View.VISIBLE);
                    search_list.setVisibility(View.GONE);
                } else if (msg.what == 1003) {
                    ToastUtil.showToast(ServiceListActivity.this,
                            getResources().getString(R.string.connected_error));
                } else if (msg.what == 1004) {
                    ToastUtil.showToast(ServiceListActivity.this,
                            getResources().getString(R.string.data_parse_error));
                }
                // This runs for every message, matched or not, so any reply ends the loading
                // state.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        };

    }

    private void getData() {
        // When there is no current user, both entries stay null and the request is still sent.
        // Otherwise the array holds the page size and then the page number, 20 and 1 by default.
        params = new String[2];
        if (null != userInfo) {
            params[0] = String.valueOf(pageSize);
            params[1] = String.valueOf(currentPage);
        }
        netImp.getServiceList(params, handler);
    }

    private void setupViews() {

        search_list = (ListView) findViewById(R.id.search_list);
        search_list.setDividerHeight(0);
        search_list.setDivider(null);

        btn_left = (Button) findViewById(R.id.btn_left);
        // 提示
        ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);

        ((TextView) findViewById(R.id.tv_title)).setText("套餐续费");

        // The footer is added to the list only once data arrives, so the submit button is not
        // shown while the list is empty.
        footer = LayoutInflater.from(this).inflate(R.layout.footor, null);

        btn_submit = (Button) footer.findViewById(R.id.btn_submit);

        // checkIndex is still -1 here, so the submit button always starts grey and disabled.
        if (checkIndex == -1) {
            btn_submit.setBackgroundResource(R.drawable.corners_bdbghui);
            btn_submit.setEnabled(false);
        } else {
            btn_submit.setBackgroundResource(R.drawable.btn_baikuang_selector);
            btn_submit.setEnabled(true);

        }

    }

    private void addListener() {
        btn_left.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row flips its flag and clears all others, so at most one row stays
                // checked. Example with three rows and row 1 checked: tapping row 1 unchecks it
                // and leaves checkIndex at -1, while tapping row 2 checks row 2, unchecks row 1
                // and sets checkIndex to 2. A position with no matching row, such as the footer's,
                // unchecks every row.
                checkIndex = -1;
                for (int i = 0; i < infos.size(); i++) {
                    if (i == position) {
                        infos.get(i).setChecked(!infos.get(i).isChecked());
                    } else {
                        infos.get(i).setChecked(false);
                    }
                    if (infos.get(i).isChecked()) {
                        checkIndex = i;
                    }
                }
                // The list is redrawn so each row's tv_check shows its new state before the button
                // is updated to match checkIndex.
                adapter.changeData(infos);
                if (checkIndex == -1) {
                    btn_submit.setBackgroundResource(R.drawable.corners_bdbghui);
                    btn_submit.setEnabled(false);
                } else {
                    btn_submit.setBackgroundResource(R.drawable.btn_baikuang_selector);
                    btn_submit.setEnabled(true);

                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        int sdkVer = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
        switch (v.getId()) {
            case R.id.btn_left:// 返回
                finish();
                if (sdkVer > 5) {
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                }
                break;
            case R.id.btn_submit:// 下一步
                doSubmit();
                break;
            default:
                break;
        }
    }

    private void doSubmit() {
        // The button is disabled while no row is checked, so this toast is a second guard.
        if (checkIndex == -1) {
            ToastUtil.showToast(this, "请先选择套餐", false);
        } else {
            // The static field must be set before startActivity, because the detail screen reads
            // it in onCreate and closes if it is null.
            ServiceDetailActivity.info = infos.get(checkIndex);
            Intent it = new Intent(this, ServiceDetailActivity.class);
            startActivity(it);

            int sdkVer = Integer.valueOf(android.os.Build.VERSION.SDK)
                    .intValue();
            if (sdkVer > 5) {
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
        }
    }

    /**
     * Back finishes this screen with the same slide-out as the title-bar button. Returning true
     * stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int sdkVer = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (sdkVer > 5) {
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Renders ServiceInfo rows. It keeps a reference to the list it is given, and changeData swaps
     * that reference and redraws.
     */
    public class CarTravelAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ServiceInfo> infos;

        public CarTravelAdapter(Context context, ArrayList<ServiceInfo> infos) {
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

        public void changeData(ArrayList<ServiceInfo> infos) {
            this.infos = infos;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LogUtil.d("adapter-\\\\\0");
            // Views are inflated once per recycled row and their children are cached in a
            // ViewHolder tag, so later calls only rebind data.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_item, null);
                viewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                viewHolder.tv_date = (TextView) convertView
                        .findViewById(R.id.tv_date);
                viewHolder.tv_remark = (TextView) convertView
                        .findViewById(R.id.tv_remark);
                viewHolder.tv_validMonth = (TextView) convertView
                        .findViewById(R.id.tv_validMonth);
                viewHolder.tv_spPrice = (TextView) convertView
                        .findViewById(R.id.tv_spPrice);
                viewHolder.tv_spDisPrice = (TextView) convertView
                        .findViewById(R.id.tv_spDisPrice);
                viewHolder.ll_ex = (LinearLayout) convertView
                        .findViewById(R.id.ll_ex);
                viewHolder.ll_show_detail = (LinearLayout) convertView.findViewById(R.id.ll_show_detail);
                viewHolder.view_top = convertView.findViewById(R.id.view_top);
                viewHolder.tv_check = (TextView) convertView
                        .findViewById(R.id.tv_check);
                viewHolder.iv_ex = (ImageView) convertView
                        .findViewById(R.id.iv_ex);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ServiceInfo info = infos.get(position);

            // 套餐名称
            viewHolder.tv_name.setText(info.getSpName());
            // 期限及优惠价
            viewHolder.tv_date.setText(info.getValidMonth() + "个月"+ DecimalUtil.priceFormat2(info.getSpDisPrice()) + "元");
            viewHolder.tv_validMonth.setText(info.getValidMonth() + "个月");

            viewHolder.tv_spPrice.setText(DecimalUtil.priceFormat2(info.getSpPrice()) + "元");
            viewHolder.tv_spDisPrice.setText(DecimalUtil.priceFormat2(info.getSpDisPrice()) + "元");

            if (StringUtil.isNull(info.getRemark())) {
                viewHolder.tv_remark.setVisibility(View.GONE);
            } else {
                viewHolder.tv_remark.setText(info.getRemark());
                viewHolder.tv_remark.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind so that it captures this row's position. Toggling
            // the item's show flag and redrawing expands or collapses the row's detail section.
            viewHolder.ll_ex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infos.get(position).setShow(!info.isShow());
                    changeData(infos);
                }
            });

            if (info.isShow()) {
                viewHolder.ll_show_detail.setVisibility(View.VISIBLE);
                viewHolder.iv_ex.setImageResource(R.drawable.ic_ex_b);
            } else {
                viewHolder.iv_ex.setImageResource(R.drawable.ic_ex_right);
                viewHolder.ll_show_detail.setVisibility(View.GONE);
            }

            // The selected state comes only from the item's checked flag, so a recycled view
            // cannot keep another row's selection.
            if (info.isChecked()) {
                viewHolder.tv_check.setSelected(true);
            } else {
                viewHolder.tv_check.setSelected(false);
            }

            // Only the first row shows the top divider. The else branch is needed because a
            // recycled view may come from row 0.
            if (position == 0) {
                // 分割线
                viewHolder.view_top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view_top.setVisibility(View.GONE);
            }


            return convertView;
        }

    }

    /**
     * Caches the child views of one service_item row so that getView avoids repeated findViewById
     * calls.
     */
    class ViewHolder {
        TextView tv_name, tv_date, tv_spPrice, tv_spDisPrice, tv_validMonth, tv_check;
        TextView tv_remark;
        LinearLayout ll_ex;
        LinearLayout ll_show_detail;
        View view_top;
        ImageView iv_ex;
    }
}
