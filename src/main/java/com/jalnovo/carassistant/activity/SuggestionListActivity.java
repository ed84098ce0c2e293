/*
 * Shows the signed-in user's submitted feedback items as a paged list with pull-to-refresh and
 * load-more. onCreate builds the network helpers, creates the static handler, binds the views and
 * requests page one. getData sends the user id, token, page size and current page to netImp
 * together with that handler. The handler parses the JSON reply, merges the rows into the shared
 * infos list and switches between the list and the empty view. Tapping a row hands it to
 * SuggestionDetailActivity through a static field before starting that activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.SuggestionInfo;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表
 */
public class SuggestionListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener{
    /**
     * Static, so createHandler replaces it on every onCreate; getData passes this field to the
     * network call, and because it is created in onCreate its messages are handled on the main
     * thread.
     */
    public static Handler handler;
    private final String TAG = "AlarmListActivity";
    private Button btn_left;
    CarTravelAdapter adapter;
    private SpBiz spBiz;
    private NetImp netImp;
    private NetHelp help;
    private ProgressDialog progressDialog;
    /**
     * One-based page number sent to the server; onRefresh resets it to 1, onLoadMore moves it
     * forward and the handler moves it back.
     */
    private int currentPage = 1;
    /**
     * Rows requested per page, sent as text in params[2].
     */
    private int pageSize = 20;
    private String[] params;
    private XListView search_list;
    private LinearLayout ll_search_empty;
    /**
     * Rows gathered from every loaded page; the adapter holds this same list object, so the
     * adapter and onItemClick read the same rows.
     */
    ArrayList<SuggestionInfo> infos;
    private UserInfo userInfo;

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
        spBiz = new SpBiz(this);
        help = new NetHelp(this);
        netImp = new NetImp(this, help);
        userInfo = TApplication.getInstance().getCurrentUserInfo();
        infos = new ArrayList<SuggestionInfo>();
        // The handler must exist before getData passes it on, and setupViews must run before any
        // reply arrives because the handler writes to search_list and ll_search_empty.
        createHandler();
        setupViews();
        addListener();

        // Shown before the first request and dismissed by the handler after any reply, whatever
        // its what code.
        progressDialog = new CustomProgressDialog(this, "",
                R.drawable.frame);
        progressDialog.show();
        getData();
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stays true unless the reply has code "0" and a data object that carries the
                // flag.
                boolean hasNextPage = true;
                ArrayList<SuggestionInfo> pageInfos = null;
                // This what value carries the JSON reply in obj; the other handled values (1002,
                // 1003, 1004) only change the empty view or show a toast.
                if (msg.what == 1001024) {
                    JSONObject result = (JSONObject) msg.obj;
                    if (result != null) {
                        String code = null;
                        String msgError = null;
                        try {
                            // A missing code leaves code null, and a null code falls through to
                            // the error branch below.
                            code = result.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {

                            try {
                                JSONObject data = result.getJSONObject("data");
                                hasNextPage = data.getBoolean("hasNextPage");
                                JSONArray array = data.getJSONArray("list");
                                if (array != null) {
                                    if (array.length() != 0) {
                                        // Created only for a non-empty array, so pageInfos stays
                                        // null for an empty list or a missing data object; if a
                                        // later row fails to parse, the rows already added remain.
                                        pageInfos = new ArrayList<SuggestionInfo>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array
                                                    .getJSONObject(i);
                                            SuggestionInfo info = new SuggestionInfo();
                                            // getString returns the text null for a JSON null, and
                                            // replace strips every occurrence of that text, so
                                            // such a field becomes an empty string and the adapter
                                            // gets non-null strings from these getters.
                                            info.setTime(object.getString("createTime").replace("null", ""));
                                            info.setDealStatus(object.getString("dealStatus").replace("null", ""));
                                            info.setDealTime(object.getString("dealTime").replace("null", ""));
                                            info.setDealContent(object.getString("dealContent").replace("null", ""));
                                            info.setSuggestion(object.getString("question").replace("null", ""));
                                            info.setRemark(object.getString("remark").replace("null", ""));
                                            info.setDealUser(object.getString("dealUser").replace("null", ""));
                                            pageInfos.add(info);
                                        }
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // Fallback text with the code appended, kept only when the reply
                            // carries no msg field.
                            msgError = "获取列表失败:"+code;
                            try {
                                msgError = result.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msgError, true, Toast.LENGTH_SHORT);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, Toast.LENGTH_SHORT);
                    }
                    // A null or empty first page hides the list and disables load-more; a load-more
                    // that brings no rows keeps the earlier pages and steps the page number back.
                    if ((pageInfos == null || pageInfos.size() == 0) && currentPage > 1) {
                        currentPage = currentPage - 1;
                    } else if (pageInfos != null) {
                        if (pageInfos.size() != 0) {
                            if (currentPage == 1) {
                                // A refresh sets currentPage to 1, so the old rows are dropped
                                // here before the new first page is added.
                                infos.clear();
                            }
                            infos.addAll(pageInfos);
                            if (adapter == null) {
                                adapter = new CarTravelAdapter(
                                        getApplicationContext(), infos);
                                search_list.setAdapter(adapter);
                            } else {
                                // The list passed is the object the adapter already holds; the
                                // call mainly triggers notifyDataSetChanged so the added rows are
                                // drawn.
                                adapter.changeData(infos);
                            }
                            // Load-more stays enabled only while the server reports another page.
                            if (hasNextPage) {
                                search_list.setPullLoadEnable(true);
                            } else {
                                search_list.setPullLoadEnable(false);
                            }
                            search_list.setVisibility(View.VISIBLE);
                            ll_search_empty.setVisibility(View.GONE);
                        } else {
                            search_list.setPullLoadEnable(false);
                            search_list.setVisibility(View.GONE);
                            ll_search_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        search_list.setPullLoadEnable(false);
                        search_list.setVisibility(View.GONE);
                        ll_search_empty.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == 1002) {
                    ll_search_empty.setVisibility(View.VISIBLE);
                    search_list.setVisibility(View.GONE);
                } else if (msg.what == 1003) {
                    ToastUtil.showToast(SuggestionListActivity.this,
                            getResources().getString(R.string.connected_error));

                } else if (msg.what == 1004) {
                    ToastUtil.showToast(SuggestionListActivity.this,
                            getResources().getString(R.string.data_parse_error));
                }
                // 加载更多连不上或应答解析失败，页码同样退回，下次重取这一页
                if ((msg.what == 1003 || msg.what == 1004) && search_list.isLoading()) {
                    currentPage = currentPage - 1;
                }
                // Runs after every message, so the refresh and load-more indicators stop and the
                // progress dialog closes even after an error.
                search_list.stopLoadMore();
                search_list.stopRefresh();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    private void getData() {
        // Built anew for each request, e.g. {user id, token, "20", "2"} for the second page; with
        // no signed-in user all four entries stay null and the request is still sent.
        params = new String[4];
        if (userInfo != null) {
            params[0] = userInfo.getId();
            params[1] = spBiz.getTokenAccess();
            params[2] = String.valueOf(pageSize);
            params[3] = String.valueOf(currentPage);
        }
        netImp.getSuggestionList(params, handler);
    }

    @Override
    public void onRefresh() {
        // Starting over at page 1 makes the handler clear infos before adding the reply.
        currentPage = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the handler steps it back when that page fails or
        // comes back empty, so the next load-more asks for it again.
        currentPage = currentPage + 1;
        getData();
    }

    private void setupViews() {
        search_list = (XListView) this.findViewById(R.id.search_list);
        // Routes pull-to-refresh and load-more gestures to onRefresh and onLoadMore.
        search_list.setXListViewListener(this);
        search_list.setDividerHeight(0);
        search_list.setDivider(null);

        btn_left = (Button) this.findViewById(R.id.btn_left);
        ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);
        ((TextView) this.findViewById(R.id.tv_title)).setText("意见反馈列表");
    }

    private void addListener() {
        btn_left.setOnClickListener(this);
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one higher than the index into infos, so position 1 opens
                // infos.get(0); the static field must be set before the detail activity starts.
                SuggestionDetailActivity.info = infos.get(position - 1);
                Intent i = new Intent(SuggestionListActivity.this, SuggestionDetailActivity.class);
                startActivity(i);
                // Build.VERSION.SDK is the API level as text; the slide animation is applied only
                // above level 5.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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

    // 监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        // Back is consumed here so the activity finishes with the same reverse slide as btn_left;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (sdkVersion > 5) {
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cached row views, stored as the row's tag so a recycled convertView skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView tv_name, tv_remark, tv_time, tv_status;
        View view_top;
    }

    /**
     * Reads rows from the list it was given; changeData swaps that reference and redraws.
     */
    public class CarTravelAdapter extends BaseAdapter {
        private ArrayList<SuggestionInfo> infos;
        private Context context;

        public CarTravelAdapter(Context context, ArrayList<SuggestionInfo> infos) {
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
            // The id is simply the row position.
            return position;
        }

        public void changeData(ArrayList<SuggestionInfo> infos) {
            this.infos = infos;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d("adapter-\\\\\0");
            ViewHolder holder;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.suggestion_item, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
                holder.view_top = view.findViewById(R.id.view_top);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final SuggestionInfo info = infos.get(position);
            // Commas in the suggestion text are shown as full-width commas.
            holder.tv_name.setText(info.getSuggestion().replaceAll(",", "，"));
            holder.tv_time.setText(DateUtil.getOrderTime(info.getTime()));
            holder.tv_remark.setText(info.getRemark());

            // The status label shows only when dealStatus is exactly "2"; both branches set
            // visibility because recycled rows keep their old state.
            if (info.getDealStatus().equals("2")) {
                holder.tv_status.setVisibility(View.VISIBLE);
            } else {
                holder.tv_status.setVisibility(View.GONE);
            }

            // The top spacer appears only above the first row; recycled rows need it hidden again.
            if (position == 0) {
                holder.view_top.setVisibility(View.VISIBLE);
            } else {
                holder.view_top.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
