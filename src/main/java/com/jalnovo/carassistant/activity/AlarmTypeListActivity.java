/*
 * Shows a paged list of alarm categories for the current car and opens AlarmListActivity for a
 * tapped row. onCreate builds the helpers, the handler, the views and the listeners, shows a
 * progress dialog, then asks for page 1. getData sends the device code, token, page size and
 * currentPage through NetImp, and the reply comes back to the handler as a Message. The handler
 * parses the JSON, merges rows into the shared infos list, sets whether load-more is allowed, and
 * at its end dismisses the dialog and stops both list animations. Pull-down refresh resets
 * currentPage to 1, while load-more raises it before the request is sent.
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

public class AlarmTypeListActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private final String TAG = "AlarmTypeListActivity";
    private Button btn_left;
    private XListView search_list;
    private LinearLayout ll_search_empty;
    /**
     * The one list behind the adapter: the handler clears it for page 1 and appends later pages to
     * it, and the adapter is given this same reference.
     */
    ArrayList<AlarmInfo> infos;
    CarTravelAdapter adapter;

    private SpBiz spBiz;
    private NetHelp help;
    private NetImp imp;
    private ProgressDialog pb;
    /**
     * Rebuilt on each getData call; slots 0 to 3 stay null when there is no current car.
     */
    private String[] params;
    /**
     * One-based page number, sent as text and rolled back by the handler when a later page fails
     * or comes back empty.
     */
    private int currentPage = 1;
    private int pageSize = 20;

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
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LogUtil.d("Login-onCreate():");

        spBiz = new SpBiz(AlarmTypeListActivity.this);
        help = new NetHelp(this);
        imp = new NetImp(AlarmTypeListActivity.this, help);
        infos = new ArrayList<>();
        // The handler has to exist before getData runs, since the request passes it as the reply
        // target.
        createHandler();
        setupViews();
        addListener();
        // Shown before the first request; the handler dismisses it once any reply arrives.
        pb = new CustomProgressDialog(this, "", R.drawable.frame);
        pb.show();
        getData();
    }


    /**
     * This screen's handler, made in onCreate; replies from NetImp go to it.
     */
    public Handler handler;

    private void createHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stays true unless the reply's "data" carries the flag. When a first page fails,
                // alarmInfos stays null, so the empty branch below disables load-more anyway.
                boolean hasNextPage = true;
                // The code 1001020 carries the list reply as a JSONObject in msg.obj; the codes
                // 1002, 1003 and 1004 are handled further down.
                if(msg.what == 1001020){
                    JSONObject json = (JSONObject) msg.obj;
                    ArrayList<AlarmInfo> alarmInfos = null;
                    if (json != null) {
                        String status = null;
                        try {
                            // If "code" is missing, status stays null and the failure branch runs.
                            status = json.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isNull(status) && status.equals("0")) {
                            try {
                                JSONObject jsonObject = json.getJSONObject("data");
                                // If this flag is absent, getBoolean throws before the list is
                                // read, so alarmInfos stays null and the empty or rollback path
                                // runs.
                                hasNextPage = jsonObject.getBoolean("hasNextPage");
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("list");
                                if (jsonArray != null
                                        && jsonArray.length() != 0) {
                                    alarmInfos = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject alarmObject = jsonArray.getJSONObject(i);
                                        AlarmInfo alarm = new AlarmInfo();
                                        // replace removes every "null" substring, so a JSON null
                                        // (which getString returns as "null") becomes an empty
                                        // string; the same text inside a longer value is removed
                                        // too.
                                        alarm.setName(alarmObject.getString("alarmName").replace("null", ""));
                                        alarm.setId(alarmObject.getString("alarmId").replace("null", ""));
                                        alarm.setCount(alarmObject.getString("alarmNum").replace("null", ""));
                                        // If a later row throws JSONException, the rows already
                                        // added stay in alarmInfos and are still shown.
                                        alarmInfos.add(alarm);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Holds the status as a fallback and is replaced by the server's "msg"
                            // when that field is present.
                            String msgStr = "获取列表失败:"+status;
                            try {
                                msgStr = json.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msgStr, true,
                                    0);
                        }
                    } else {

                        MyToast.showToast(getApplicationContext(), "获取列表失败：服务器异常", true, 0);
                    }


                    // A first page with no rows, or any failure above, hides the list and shows the
                    // empty view. A later page (load more) like that keeps the rows shown and moves
                    // currentPage back.
                    if (alarmInfos != null && alarmInfos.size() != 0) {

                        // 第一页时清空原有列表
                        if (currentPage == 1) {
                            infos.clear();
                        }

                        // For example, page 1 with 20 rows followed by page 2 with 20 rows leaves
                        // 40 entries in infos.
                        infos.addAll(alarmInfos);

                        if (adapter == null) {
                            adapter = new CarTravelAdapter(getApplicationContext(), infos);

                            search_list.setAdapter(adapter);

                        } else {
                            // The adapter already holds infos, so this mainly calls
                            // notifyDataSetChanged.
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
                        // For example, a load-more for page 3 that returns nothing sets
                        // currentPage back to 2, so the next load-more asks for page 3 again.
                        currentPage--;
                        search_list.setPullLoadEnable(hasNextPage);
                    } else {
                        search_list.setPullLoadEnable(false);
                        search_list.setVisibility(View.GONE);
                        ll_search_empty.setVisibility(View.VISIBLE);
                    }

                } else if (msg.what == 1002) {
                    // Hides the list whatever the current page, even if earlier pages are loaded.
                    search_list.setVisibility(View.GONE);
                    ll_search_empty.setVisibility(View.VISIBLE);

                } else if (msg.what == 1003) {
                    // Only a load-more attempt is undone; page 1 stays at 1.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.showToast(
                            AlarmTypeListActivity.this,
                            AlarmTypeListActivity.this.getResources().getString(
                                    R.string.connected_error));
                } else if (msg.what == 1004) {
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    ToastUtil.showToast(
                            AlarmTypeListActivity.this,
                            AlarmTypeListActivity.this.getResources().getString(
                                    R.string.data_parse_error));
                }

                if(pb != null && pb.isShowing()) {
                    pb.dismiss();
                }
                // Both are stopped because the handler can't tell whether a refresh or a load-more
                // started the request.
                search_list.stopLoadMore();
                search_list.stopRefresh();
            }

        };

    }

    private void getData() {
        // When there is no current car the request is still sent, with null parameters.
        CarInfo carInfo = CarInfoBiz.getInstance().getCurrentCarInfo();

        params = new String[5];
        if (carInfo != null) {
            params[0] = carInfo.getCarDeviceCode();
            params[1] = spBiz.getTokenAccess();
            params[2] = String.valueOf(pageSize);
            params[3] = String.valueOf(currentPage);

        }
        imp.getAlarmTypeList(params, handler);
    }


    private void setupViews() {
        btn_left = (Button) findViewById(R.id.btn_left);

        search_list = (XListView) findViewById(R.id.search_list);
        search_list.setXListViewListener(this);

        ll_search_empty = (LinearLayout) findViewById(R.id.ll_search_empty);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("报警信息");

    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the handler clear infos before it adds the new rows.
        currentPage = 1;
        getData();
    }


    @Override
    public void onLoadMore() {
        // The page number moves forward before the reply arrives. A failed or empty reply rolls it
        // back.
        currentPage++;
        getData();
    }

    private void addListener() {
        btn_left.setOnClickListener(this);
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(AlarmTypeListActivity.this, AlarmListActivity.class);
                // 列表带有下拉刷新头部，位置需减一
                intent.putExtra("id", infos.get(position - 1).getId());
                intent.putExtra("name", infos.get(position - 1).getName());

                startActivity(intent);
                // Build.VERSION.SDK is parsed from its string form, and the slide animation is
                // only applied above API level 5.
                if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        int osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        switch (v.getId()) {
            case R.id.btn_left: {
                // The transition is set right after finish so it applies to this screen's exit.
                finish();
                if (osVersion > 5) {
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                }
                break;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        // 先确认是按的后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the superclass handler never sees it.
            finish();
            if (osVersion > 5) {
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Caches the child views of a row so recycled views skip findViewById.
     */
    class ViewHolder {
        ImageView iv_type;
        TextView tv_name;
        TextView tv_count;

        View view_bottom;
        View view_top;
    }


    /**
     * The row position is used as the item id.
     */
    public class CarTravelAdapter extends BaseAdapter {
        private ArrayList<AlarmInfo> infos;
        private Context context;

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

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void changeData(ArrayList<AlarmInfo> infos) {
            this.infos = infos;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d("adapter-\\\\" + "\0");
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, and reused through the tag on later calls.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.alarm_type_item, null);
                holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.view_bottom = convertView.findViewById(R.id.view_bottom);
                holder.view_top = convertView.findViewById(R.id.view_top);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AlarmInfo info = infos.get(position);
            holder.tv_name.setText(info.getName());
            holder.tv_count.setText(info.getCount());
            holder.iv_type.setImageResource(info.getResId());

            // view_top appears only on the first row and view_bottom only on the last, so a list
            // with one row shows both.
            if (position == 0) {
                holder.view_top.setVisibility(View.VISIBLE);
            } else {
                holder.view_top.setVisibility(View.GONE);
            }
            if (position == infos.size() - 1) {
                holder.view_bottom.setVisibility(View.VISIBLE);
            } else {
                holder.view_bottom.setVisibility(View.GONE);
            }

            return convertView;

        }
    }

}
