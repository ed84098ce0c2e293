/*
 * Shows the package chosen on the list screen before payment. onCreate closes at once when the
 * static info is null. Otherwise it inflates the layout, makes the status and navigation bars
 * translucent on API 19 and up, binds the views, wires the back button and fills the months, name
 * and discounted price from info. The title-bar button and the hardware back key both only finish
 * the screen, and the key path adds a slide-out animation.
 */
package com.jalnovo.carassistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.model.ServiceInfo;
import com.jalnovo.carassistant.utils.DecimalUtil;
import com.jalnovo.carassistant.utils.LogUtil;

/**
 * 套餐支付详情
 *
 */
public class ServiceDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private final String TAG = "ServiceDetailActivity";

    private Button btn_left;// 返回键
    private TextView tv_title;// 标题
    private LinearLayout ll_deal;

    /**
     * Set by ServiceListActivity.doSubmit just before this activity starts; initData reads it
     * without a null check, so it must be assigned before launch. A new process (the system
     * bringing this screen back after ending the app) starts with it null: the screen then closes.
     */
    public static ServiceInfo info;

    private TextView tv_name, tv_price, tv_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check has to come before setContentView and initData, because initData calls
        // getters on info and would throw a NullPointerException on the first one.
        if (info == null) {
            finish();
            return;
        }

        setContentView(R.layout.service_detail_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4 以上
            // 透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LogUtil.d("Login-onCreate():");

        // setupViews must run before addListener and initData, since both use the view fields it
        // looks up; calling either one earlier would hit null fields.
        setupViews();
        addListener();

        initData();


    }


    private void initData() {
        tv_date.setText("服务期限：" + info.getValidMonth() + "个月");
        tv_name.setText("套餐名称：" + info.getSpName());
        tv_price.setText("付款金额：" + DecimalUtil.priceFormat2(info.getSpDisPrice()) + "元");
    }


    private void setupViews() {
        ll_deal = (LinearLayout) findViewById(R.id.ll_deal);
        btn_left = (Button) findViewById(R.id.btn_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("支付费用");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_date = (TextView) findViewById(R.id.tv_date);


    }

    private void addListener() {
        btn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK holds the API level as text. Any level above 5 gets the slide
        // transition, which is applied right after finish so that it replaces the default exit
        // animation.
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
}
