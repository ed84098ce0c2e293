/*
 * Single-field editor for a car's plate, frame, engine or device number, chosen by the "type"
 * extra (9501–9504). initData sets the title and either a hint or the prefilled "data" extra. A
 * text watcher shows the clear icon while the trimmed text is non-empty. Confirm trims the input,
 * rejects empty text with a per-type toast, checks only the plate number's format, and returns the
 * text as the "data" extra with RESULT_OK. Back finishes without a result.
 */
package com.jalnovo.carassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;

/**
 *
 * 车辆信息输入页面
 *
 */
public class DeviceIdInput extends Activity implements View.OnClickListener {

    private EditText et_pleace_inputinfor;// 输入框
    private Button btn_right, btn_left; // 菜单栏确定、返回按钮
    private TextView tv_title;
    private ImageView iv_ivsearch_delalltext;// 输入框x号标志
    private LinearLayout ll_ivsearch_delalltext;

    /**
     * Set from the "type" extra, default 0. It picks the title, hint, empty-input toast and
     * whether the plate check runs.
     */
    private int requestCode;

    private final String TAG = "BasicInforNiNameActivity";
    private String data = null;
    String inputContentStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_information_nianame);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setupViews();
        addListener();
        initData();
    }

    /**
     * 初始化从Intent中获取的数据
     */
    private void initData() {
        // With a missing or unknown type, no case matches, so the title and hint stay as the
        // layout sets them.
        requestCode = getIntent().getIntExtra("type", 0);
        data = getIntent().getStringExtra("data");
        switch (requestCode){
            case 9501: {//车牌号
                if(StringUtil.isNull(data)){
                    et_pleace_inputinfor.setHint("请输入车牌号");
                }else {
                    et_pleace_inputinfor.setText(data);
                    // Shows the clear button with the prefilled text. Afterwards the watcher
                    // toggles only the inner icon, not this container.
                    ll_ivsearch_delalltext.setVisibility(View.VISIBLE);
                }
                tv_title.setText("设置车牌号");
                break;
            }
            case 9502: {//车架号
                if(StringUtil.isNull(data)){
                    et_pleace_inputinfor.setHint("请输入车架号");
                }else {
                    et_pleace_inputinfor.setText(data);
                    ll_ivsearch_delalltext.setVisibility(View.VISIBLE);
                }
                tv_title.setText("设置车架号");
                break;
            }
            case 9503: {//发动机号
                if(StringUtil.isNull(data)){
                    et_pleace_inputinfor.setHint("请输入发动机号");
                }else {
                    et_pleace_inputinfor.setText(data);
                    ll_ivsearch_delalltext.setVisibility(View.VISIBLE);
                }
                tv_title.setText("设置发动机号");
                break;
            }
            case 9504: {//设备号
                if(StringUtil.isNull(data)){
                    et_pleace_inputinfor.setHint("请输入设备号");
                }else {
                    et_pleace_inputinfor.setText(data);
                    ll_ivsearch_delalltext.setVisibility(View.VISIBLE);
                }
                tv_title.setText("设置设备号");
                break;
            }
        }
        et_pleace_inputinfor.setFocusable(true);
        et_pleace_inputinfor.setFocusableInTouchMode(true);
        // Gives the field focus so typing can start at once.
        et_pleace_inputinfor.requestFocus();
    }

    private void setupViews() {
        et_pleace_inputinfor = (EditText) findViewById(R.id.et_pleace_inputinfor);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_left = (Button) findViewById(R.id.btn_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_ivsearch_delalltext = (ImageView) findViewById(R.id.iv_ivsearch_delalltext);  //删除框x号
        ll_ivsearch_delalltext = (LinearLayout) findViewById(R.id.ll_ivsearch_delalltext);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("确定");
    }

    private void addListener() {
        btn_right.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        ll_ivsearch_delalltext.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        et_pleace_inputinfor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isEmptyNull reads the field itself.
                isEmptyNull();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before the change the field still holds the old text. The icon first reflects
                // the old content, and onTextChanged then sets it from the new text.
                isEmptyNull();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The slide animation is used only when the API level parsed from Build.VERSION.SDK is
        // above 5. Calling overridePendingTransition right after finish sets the exit animation.
        final int currVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                if (currVersion > 5) {
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);// slide_left_in
                    // 左进右出
                }
                break;
            case R.id.btn_right:
                doConfirm();
                break;
            case R.id.ll_ivsearch_delalltext:
                // Clearing the text fires the watcher, which hides the clear icon.
                et_pleace_inputinfor.setText("");
                break;
        }
    }

    private void doConfirm() {
        // Leading and trailing spaces are dropped. Example: " LV123 " under type 9502 returns
        // "LV123".
        String result = et_pleace_inputinfor.getText().toString().trim();
        //判空
        if(StringUtil.isNull(result)) {
            String toast="";
            switch (requestCode){
                case 9501: {//车牌号
                    toast = "车牌号不能为空";
                    break;
                }
                case 9502: {//车架号
                    toast = "车架号不能为空";
                    break;
                }
                case 9503: {//发动机号
                    toast = "发动机号不能为空";
                    break;
                }
                case 9504: {//设备号
                    toast = "设备号不能为空";
                    break;
                }
            }
            // For an unknown requestCode the toast text stays the empty string.
            MyToast.showToast(getApplicationContext(), toast, true, Toast.LENGTH_SHORT);
            return;
        }
        //格式验证
        if(requestCode==9501){
            // Only plate numbers get a format check. A failure keeps the screen open for another
            // try.
            if(StringUtil.isCarNumber(result)) {
                Intent intent = new Intent();
                intent.putExtra("data", result);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                MyToast.showToast(getApplicationContext(), "车牌号格式错误", true, Toast.LENGTH_SHORT);
                return;
            }
        }else {
            // Frame, engine and device numbers are returned after the empty check alone.
            Intent intent = new Intent();
            intent.putExtra("data", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /***
     * 判断输入框是否是空的
     *
     * @return 为空时返回true
     */
    private boolean isEmptyNull() {
        // Also keeps inputContentStr in step with the trimmed field text.
        inputContentStr = et_pleace_inputinfor.getText().toString().trim();
        if (!TextUtils.isEmpty(inputContentStr)) {
            iv_ivsearch_delalltext.setVisibility(View.VISIBLE);
            return false;
        } else {
            // INVISIBLE keeps the icon's space, so the layout does not shift as text is typed or
            // cleared.
            iv_ivsearch_delalltext.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int currVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // No setResult is called, so the caller receives RESULT_CANCELED and any typed
                // text is dropped.
                finish();
                if (currVersion > 5) {
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);// slide_left_in
                    // 左进右出
                }
                return true;
            }

        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);

    }

}
