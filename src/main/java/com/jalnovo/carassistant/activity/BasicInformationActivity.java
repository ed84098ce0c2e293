/*
 * Shows the signed-in user's profile and lets each field be edited, taking current values from
 * TApplication's cached UserInfo. Text fields are edited in child activities, whose results return
 * through onActivityResult; gender is chosen in a dialog, birthday in a TimePickerView, and the
 * avatar goes through camera or gallery, then crop, resize, compress and upload. Every edit builds
 * a UserInfo with login name, password, id and access token plus the changed field, and sends it
 * through NetImp.updateUserInfo with the static handler. On code "0" the handler rebuilds UserInfo
 * from the reply, stores it in UserBiz and TApplication, and calls getData to redraw. An avatar
 * upload reply starts a second updateUserInfo carrying the returned filepath, so a picture change
 * takes two round trips.
 */
package com.jalnovo.carassistant.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.Const;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.DialogUtil;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.ImgUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.ToastUtilNoRe;
import com.jalnovo.carassistant.view.city.LetterSortActivity;
import com.jalnovo.carassistant.view.wheelview.NumericWheelAdapter;
import com.jalnovo.carassistant.view.wheelview.WheelMain;
import com.jalnovo.carassistant.view.wheelview.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 基本信息
 */
public class BasicInformationActivity extends BaseActivity implements
        OnClickListener {
    private final String TAG = BasicInformationActivity.class.getSimpleName();

    private WheelMain wheelMain;

    /**
     * Values cached by getData from the current UserInfo; the edit paths compare new input against
     * them and send nothing when the value is unchanged. filearr is passed as the fourth element
     * of every avatar upload parameter array.
     */
    String mobileStr = "", sexStr = "", ninameStr = "", nameStr = "", regionStr = "", birthdayStr = "",
            qqStr = "", emailStr = "", getPhoneStr = "", getPhone1Str = "", getPicpathStr = "", filearr = "";



    private boolean isCurrTimeValueInt = false;

    private LinearLayout MenuSez_ll_one_addfour;
    private NetImp imp;
    private NetHelp help;
    private Button btn_left;
    private UserInfo info;
    private SpBiz spBiz;
    private UserBiz userBiz;
    private String[] params, paramsUpdata;
    /**
     * Progress dialogs that the handler dismisses on codes 1001014, 1002, 1003 and 1004; each
     * dismissal is null-checked because nothing here is required to have created them.
     */
    ProgressDialog pb, pbUpdata;
    /**
     * Scratch holder for the extras of whichever result onActivityResult is handling; each branch
     * overwrites it.
     */
    private Bundle bundle;
    private String s, sday;
    private Date date;
    private View mMenuView;

    private ImageView iv_seximg;

    private FrameLayout fl_basicinfo_niname, fl_basicinfo_name, fl_basicinfo_qq, fl_basicinfo_email, fl_basicinfo_phoneone,
            fl_sextext, fl_basicinfo_phonetwo, fl_basicinfo_birthday, fl_basic_regionstr;
    private TextView tv_title, tv_sextext, tv_basic_niname, tv_mobile_nub, tv_regionstr, tv_basicinfo_name, tv_birthdaystr, tv_qqStr, tv_emailstr, tv_phonestr1, tv_phonestr2;

    CheckBox cb_girl, cb_boy;

    TextView tv_girl, tv_boy;
    LinearLayout ll_girl, ll_boy;

    // 编辑年份月份天数
    public static WheelView year, month, day;

    /**
     * Static, so each instance that runs createHandler replaces it. Every network call in this
     * class passes it, so replies arrive in handleMessage on the thread that called createHandler,
     * which is the main thread from onCreate.
     */
    public static Handler handler;

    /**
     * File URI of temp.jpg in external storage root; setupViews parses it into imageUri, which is
     * the crop output and the source decoded after cropping.
     */
    String getPath = "";

    /**
     * The order below matters: the handler must exist before any request is sent, views must be
     * found before addListener attaches to them, and getData writes into those views, so it has to
     * run last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_information);


        // Translucent status and navigation bar flags exist from KitKat (API 19), so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LogUtil.d("Login-onCreate():");

        spBiz = new SpBiz(this);
        // NetImp is built on top of the NetHelp instance, so help must be created first.
        help = new NetHelp(this);
        imp = new NetImp(this, help);

        createHandler();
        setupViews();
        addListener();
        getData();

    }

    /**
     * Builds the one Handler that receives every reply sent by NetImp for this screen, dispatching
     * on msg.what. The JSON-carrying branches expect msg.obj to be a JSONObject; a null obj takes
     * the server-error toast path.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Refreshes the nickname label from the cached ninameStr without touching the
                // other fields.
                if (msg.what == 2) {
                    // 设置昵称
                    tv_basic_niname.setText(ninameStr);

                } else if (msg.what == 10052) {
                    // 修改基本信息
                    JSONObject json = null;
                    // Reply to updateUserInfo, sent by every field edit and by the second step of
                    // an avatar change.
                    json = (JSONObject) msg.obj;
                    if (json != null) {

                        String code = null;
                        try {
                            // A missing "code" key leaves code null, and StringUtil.isNull then
                            // routes the reply to the failure branch instead of throwing.
                            code = json.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            try {

                                // getJSONObject and each getString below throw JSONException when
                                // the key is missing, which jumps to the catch and skips storing
                                // anything, so a partial reply leaves the cached user untouched.
                                JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    MyToast.showToast(getApplicationContext(), "修改成功！", true, 0);

                                    // 存储当前用户的登录信息；
                                    spBiz.setLogin(true);
                                    // Marks the session as logged in again and records the login
                                    // name returned by the server, because the stored profile is
                                    // keyed by it.
                                    spBiz.putBooleanInfo("action_connected_exit_a", true);
                                    spBiz.setLoginName(data.getString("loginName"));
                                    // This local UserInfo shadows the info field; only the
                                    // server's copy goes into storage, and the field is reloaded
                                    // by getData afterwards.
                                    UserInfo info = new UserInfo();

                                    info.setLoginName(data.getString("loginName"));
                                    info.setBirthDay(data.getString("birthDay"));
                                    info.setPicPath(data.getString("picPath"));
                                    info.setUpdateUser(data.getString("updateUser"));
                                    info.setUpdateTime(data.getString("updateTime"));
                                    info.setRegion(data.getString("region"));
                                    info.setQq(data.getString("qq"));
                                    info.setPhone1(data.getString("phone1"));
                                    info.setPhone(data.getString("phone"));
                                    info.setNickName(data.getString("nickName"));
                                    info.setName(data.getString("name"));
                                    info.setId(data.getString("id"));
                                    info.setGender(data.getString("gender"));
                                    info.setEmail(data.getString("email"));
                                    info.setCreateUser(data.getString("createUser"));
                                    info.setCreateTime(data.getString("createTime"));
                                    info.setClientType(data.getString("clientType"));
                                    if (userBiz == null) {
                                        userBiz = UserBiz.getInstance();
                                    }
                                    // The record is read back by login name after addInfo, so
                                    // TApplication caches what UserBiz actually holds, which
                                    // getData then displays.
                                    userBiz.addInfo(info);
                                    UserInfo info1 = userBiz.getInfoByLoginName(info.getLoginName());
                                    // 保存当前用户的缓存信息；
                                    TApplication.getInstance().setCurrentUserInfo(info1);

                                    // 刷新基本信息
                                    getData();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The fallback text is the prefix plus the code, for example "登录失败:3"
                            // for code "3" with no "msg"; a server "msg" replaces it when present.
                            String msg11 = "登录失败:" + code;
                            try {
                                msg11 = json.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msg11, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "登录失败：服务器异常", true, 0);
                    }
                } else if (msg.what == 1001010) {
                    // 头像上传结果
                    JSONObject json = null;
                    // Reply to the avatar file upload started from onActivityResult.
                    json = (JSONObject) msg.obj;
                    if (json != null) {

                        String code = null;
                        try {
                            code = json.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            String filepath = null;
                            try {
                                JSONObject data = json.getJSONObject("data");
                                data.getString("fileurl");
                                // Only filepath is kept. If data or filepath is missing, the
                                // exception is printed and filepath stays null, and the update
                                // below is still sent with a null picPath.
                                filepath = data.getString("filepath");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Without a cached user there is no id or login name to send, so the
                            // reply is dropped silently.
                            UserInfo info = TApplication.getInstance().getCurrentUserInfo();
                            if (info == null) {
                                return;
                            }

                            // Second step of an avatar change: the uploaded file's server path is
                            // written to the profile, and its reply comes back to the 10052
                            // branch, which refreshes the view.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setLoginName(info.getLoginName());
                            userInfo.setPassWord(info.getPassWord());
                            userInfo.setId(info.getId());
                            userInfo.setAccessToken(spBiz.getTokenAccess());
                            userInfo.setPicPath(filepath);

                            // 修改准备
                            imp.updateUserInfo(userInfo.getNameValuePair(), handler);
                        } else {
                            String msg11 = "修改失败:" + code;
                            try {
                                msg11 = json.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msg11, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "修改失败：服务器异常", true, 0);
                    }
                } else if (msg.what == 1006) {
                    // 获取基本信息
                    JSONObject json = null;
                    // On success this branch does not update anything directly; it re-requests the
                    // user's info using the cached account id and the stored access token.
                    json = (JSONObject) msg.obj;
                    if (json != null) {

                        String code = null;
                        try {
                            code = json.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {

                            // 更新用户的信息
                            UserInfo info = TApplication.getInstance().getCurrentUserInfo();
                            if (info != null) {
                                String accountid = info.getId();
                                String[] params = new String[]{accountid, spBiz.getTokenAccess()};
                                // Passes this Handler itself as the receiver, so the reply is
                                // handled by this same switch.
                                imp.getUserInfo(params, this);
                            }

                        } else {
                            String msg11 = "修改失败:" + code;
                            try {
                                msg11 = json.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msg11, true, 0);
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "修改失败：服务器异常", true, 0);
                    }
                } else if (msg.what == 100021) { // 日期
                    // Configures the month and day wheels as hour and minute ranges relative to
                    // date. With year and month both at index 0 and date at 10:20, hours run 10 to
                    // 23 and minutes 50 to 59. At 10:45 the minute start wraps to 45 + 30 - 60 =
                    // 15 and hours start at 11.
                    if (year.getCurrentItem() == 0) {
                        if (month.getCurrentItem() == 0) {
                            if (date.getMinutes() <= 29) {
                                month.setAdapter(new NumericWheelAdapter(date.getHours(), 23));
                                day.setAdapter(new NumericWheelAdapter(date.getMinutes() + 30,
                                        59));
                            } else {
                                month.setAdapter(new NumericWheelAdapter(
                                        date.getHours() + 1, 23));
                                day.setAdapter(new NumericWheelAdapter(date.getMinutes() + 30 - 60,
                                        59));
                            }
                        } else {
                            // Month index above 0 opens the full minute range, but the hour start
                            // still follows the half-hour rule applied above.
                            if (date.getMinutes() <= 29) {
                                day.setAdapter(new NumericWheelAdapter(0, 59));
                                month.setAdapter(new NumericWheelAdapter(
                                        date.getHours(), 23));
                            } else {
                                day.setAdapter(new NumericWheelAdapter(0, 59));
                                month.setAdapter(new NumericWheelAdapter(
                                        date.getHours() + 1, 23));
                            }
                        }
                    } else {
                        // Any year other than the first allows the whole day: hours 0 to 23 and
                        // minutes 0 to 59.
                        month.setAdapter(new NumericWheelAdapter(0, 23));
                        day.setAdapter(new NumericWheelAdapter(0, 59));
                    }
                } else if (msg.what == 100029) {// 生日点击年
                    LogUtil.d("????a");
                    LogUtil.d("---生日:-100029:" + !isCurrTimeValueInt);
                    // Index 0 on both wheels limits minutes to date's minute plus 30 minus 60, for
                    // example 40 gives 10 to 59; any other month index gives 0 to 59.
                    if (year.getCurrentItem() == 0) {
                        if (month.getCurrentItem() == 0) {
                            month.setAdapter(new NumericWheelAdapter(0, 23));
                            day.setAdapter(new NumericWheelAdapter(date.getMinutes() + 30
                                    - 60, 59));
                        } else {
                            month.setAdapter(new NumericWheelAdapter(0, 23));
                            day.setAdapter(new NumericWheelAdapter(0, 59));
                        }
                    } else {
                        month.setAdapter(new NumericWheelAdapter(0, 23));
                        year.setAdapter(new NumericWheelAdapter(0, 59));
                    }
                } else if (msg.what == 1001014) {
                    String su = msg.getData().getString("su");

                    // Closes both progress dialogs, then stores the default head URL constant
                    // under "is_login_url".
                    if (pb != null) {
                        pb.dismiss();
                    }
                    if (pbUpdata != null) {
                        pbUpdata.dismiss();
                    }

                    spBiz.putStringInfo("is_login_url", Const.DEFAULT_USER_HEAD_URL);
                } else if (msg.what == 1002) {
                    // Only closes the progress dialogs, with no toast.
                    if (pb != null) {
                        pb.dismiss();
                    }
                    if (pbUpdata != null) {
                        pbUpdata.dismiss();
                    }
                } else if (msg.what == 1003) {
                    // 连接服务器出错
                    if (pb != null) {
                        // Closes both progress dialogs and shows the connection error string
                        // resource.
                        pb.dismiss();
                    }
                    if (pbUpdata != null) {
                        pbUpdata.dismiss();
                    }
                    ToastUtil.showToast(BasicInformationActivity.this, getResources().getString(R.string.connected_error));
                } else if (msg.what == 1004) {
                    // 数据解析出错
                    if (pb != null) {
                        // Closes both progress dialogs and shows the data-parse error string
                        // resource.
                        pb.dismiss();
                    }
                    if (pbUpdata != null) {
                        pbUpdata.dismiss();
                    }
                    ToastUtil.showToast(BasicInformationActivity.this, getResources().getString(R.string.data_parse_error));
                }
            }
        };
    }

    /**
     * Reloads the cached current user into the string fields and the views. With no cached user it
     * returns before touching any view, so the layout's default text stays. It runs on create and
     * again after every successful update reply.
     */
    private void getData() {
        info = TApplication.getInstance().getCurrentUserInfo();
        if (info == null) {
            return;
        }

        sexStr = info.getGender();
        ninameStr = info.getNickName();
        nameStr = info.getName();
        regionStr = info.getRegion();
        birthdayStr = info.getBirthDay();
        // Strips leading zeros from month and day, for example "1990-05-08" becomes "1990-5-8".
        // choiceDate later compares against this form. The value must split into at least three
        // parts on "-", otherwise indexing split throws.
        if (!StringUtil.isNull(birthdayStr)) {
            StringBuilder sb = new StringBuilder();
            String[] split = birthdayStr.split("-");
            sb.append(split[0]);
            sb.append("-");
            // The startsWith guard limits the zero removal to values like "05"; a value like "10"
            // is appended unchanged.
            if (split[1].startsWith("0")) {
                sb.append(split[1].replace("0", ""));
            } else {
                sb.append(split[1]);

            }
            sb.append("-");
            if (split[2].startsWith("0")) {
                sb.append(split[2].replace("0", ""));
            } else {
                sb.append(split[2]);
            }
            birthdayStr = sb.toString();
        }

        qqStr = info.getQq();
        emailStr = info.getEmail();
        getPhoneStr = info.getPhone();
        getPhone1Str = info.getPhone1();
        getPicpathStr = info.getPicPath();

        // Gender codes are "1" and "2"; any other value, null included, shows the unset
        // placeholder and is logged.
        if ("1".equals(sexStr)) {
            tv_sextext.setText("男");
        } else if ("2".equals(sexStr)) {
            tv_sextext.setText("女");
        } else {
            LogUtil.d("-sexStr:" + sexStr);
            tv_sextext.setText("未设置");
        }
        // Only an exactly empty string gets the "未设置" placeholder; a null value fails the equals
        // check and is passed straight to setText. The same holds for each field below.
        if (!"".equals(ninameStr)) {
            tv_basic_niname.setText(ninameStr);
        } else {
            tv_basic_niname.setText("未设置");
        }

        if (!"".equals(nameStr)) {
            tv_basicinfo_name.setText(nameStr);
        } else {
            tv_basicinfo_name.setText("未设置");
        }

        if (!"".equals(regionStr)) {
            tv_regionstr.setText(regionStr);
        } else {
            tv_regionstr.setText("未设置");
        }

        if (!"".equals(birthdayStr)) {
            tv_birthdaystr.setText(birthdayStr);
        } else {
            tv_birthdaystr.setText("未设置");
        }

        if (!"".equals(qqStr)) {
            tv_qqStr.setText(qqStr);
        } else {
            tv_qqStr.setText("未设置");
        }
        if (!"".equals(emailStr)) {
            tv_emailstr.setText(emailStr);
        } else {
            tv_emailstr.setText("未设置");
        }

        if (!"".equals(getPhoneStr)) {
            tv_phonestr1.setText(getPhoneStr);
        } else {
            tv_phonestr1.setText("未设置");
        }

        if (!"".equals(getPhone1Str)) {
            tv_phonestr2.setText(getPhone1Str);
        } else {
            tv_phonestr2.setText("未设置");
        }

        // An empty or null stored path shows the bundled default icon. Otherwise ImageLoader loads
        // the absolute URL from getPicPathAbs, with the same icon set through ImageOptionsUtils.
        if (!StringUtil.isNull(getPicpathStr)) {
            ImageLoader.getInstance().displayImage(info.getPicPathAbs(), iv_seximg, ImageOptionsUtils.getOptions(R.drawable.user_default_icon_dp_72, true, true, 15));
        } else {
            iv_seximg.setImageResource(R.drawable.user_default_icon_dp_72);
        }


    }

    /**
     * Finds every view once, fills the title and phone-number header, and prepares imageUri. It
     * must run before addListener and getData, which both use the views found here.
     */
    private void setupViews() {

        // The header number comes from the stored login name, formatted by StringUtil.mobileStr,
        // and getData never changes it.
        mobileStr = spBiz.getLoginName();
        tv_basic_niname = (TextView) findViewById(R.id.tv_basic_niname);
        tv_basicinfo_name = (TextView) findViewById(R.id.tv_basicinfo_name);
        btn_left = (Button) findViewById(R.id.btn_left);

        iv_seximg = (ImageView) findViewById(R.id.iv_seximg);
        tv_mobile_nub = (TextView) findViewById(R.id.tv_mobile_nub);
        tv_sextext = (TextView) findViewById(R.id.tv_sextext);
        tv_regionstr = (TextView) findViewById(R.id.tv_regionstr);
        tv_birthdaystr = (TextView) findViewById(R.id.tv_birthdaystr);
        tv_qqStr = (TextView) findViewById(R.id.tv_qqStr);
        tv_emailstr = (TextView) findViewById(R.id.tv_emailstr);
        tv_phonestr1 = (TextView) findViewById(R.id.tv_phonestr1);
        tv_phonestr2 = (TextView) findViewById(R.id.tv_phonestr2);

        fl_basicinfo_niname = (FrameLayout) findViewById(R.id.fl_basicinfo_niname);
        fl_basicinfo_name = (FrameLayout) findViewById(R.id.fl_basicinfo_name);
        fl_basicinfo_qq = (FrameLayout) findViewById(R.id.fl_basicinfo_qq);
        fl_basicinfo_email = (FrameLayout) findViewById(R.id.fl_basicinfo_email);
        fl_basicinfo_phoneone = (FrameLayout) findViewById(R.id.fl_basicinfo_phoneone);
        fl_basicinfo_phonetwo = (FrameLayout) findViewById(R.id.fl_basicinfo_phonetwo);
        fl_basicinfo_birthday = (FrameLayout) findViewById(R.id.fl_basicinfo_birthday);
        fl_basic_regionstr = (FrameLayout) findViewById(R.id.fl_basic_regionstr);
        MenuSez_ll_one_addfour = (LinearLayout) findViewById(R.id.MenuSez_ll_one_addfour);
        fl_sextext = (FrameLayout) findViewById(R.id.fl_sextext);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // "#00FFFFFF" has alpha 00, so the title bar background is fully transparent.
        tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        tv_title.setText("基本信息");

        tv_mobile_nub.setText(StringUtil.mobileStr(mobileStr));
        tv_mobile_nub.setTextColor(Color.parseColor("#909090"));

        // 头像点击监听
        iv_seximg.setOnClickListener(this);

        getPath = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        imageUri = Uri.parse(getPath);

    }


    /**
     * Routes every editable row and the back button to onClick; the avatar image already got its
     * listener in setupViews.
     */
    private void addListener() {

        fl_basicinfo_niname.setOnClickListener(this);
        fl_basicinfo_name.setOnClickListener(this);
        fl_basicinfo_qq.setOnClickListener(this);
        fl_basicinfo_email.setOnClickListener(this);
        fl_basicinfo_phoneone.setOnClickListener(this);
        fl_basicinfo_phonetwo.setOnClickListener(this);
        fl_sextext.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        fl_basicinfo_birthday.setOnClickListener(this);
        fl_basic_regionstr.setOnClickListener(this);
        MenuSez_ll_one_addfour.setOnClickListener(this);

    }

    /**
     * Each text row opens BasicInforNiNameActivity with a label and the currently shown text,
     * which may be the "未设置" placeholder. Each uses its own request code, which onActivityResult
     * maps back to the field: 10091 nickname, 1009 name, 1111 QQ, 1112 email, 1113 phone 1, 1115
     * phone 2. Region uses LetterSortActivity with 1117.
     */
    @Override
    public void onClick(View v) {
        // Build.VERSION.SDK is the API level as a string; transitions are overridden only when it
        // parses above 5.
        int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
        switch (v.getId()) {

            case R.id.fl_basicinfo_birthday:// 生日
                choiceDate(tv_birthdaystr);
                break;
            case R.id.fl_basic_regionstr:// 地区
                Intent inents = new Intent(getApplicationContext(), LetterSortActivity.class);
                inents.putExtra("pref_str_city", "地区");
                startActivityForResult(inents, 1117);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_buttom_in, R.anim.slide_top_out);
                }
                break;
            case R.id.fl_basicinfo_email:// 邮箱
                Intent inents2 = new Intent(getApplicationContext(), BasicInforNiNameActivity.class);
                inents2.putExtra("pref_str_niname", "邮箱");
                inents2.putExtra("pref_str_curee_value", tv_emailstr.getText());
                startActivityForResult(inents2, 1112);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.fl_basicinfo_name:// 姓名
                Intent inents21 = new Intent(getApplicationContext(), BasicInforNiNameActivity.class);
                inents21.putExtra("pref_str_niname", "姓名");
                inents21.putExtra("pref_str_curee_value", tv_basicinfo_name.getText());
                startActivityForResult(inents21, 1009);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.fl_basicinfo_niname:// 昵称
                Intent inents1 = new Intent(getApplicationContext(), BasicInforNiNameActivity.class);
                inents1.putExtra("pref_str_niname", "昵称");
                inents1.putExtra("pref_str_curee_value", tv_basic_niname.getText());
                startActivityForResult(inents1, 10091);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.fl_basicinfo_phoneone:// 电话1
                Intent inents4 = new Intent(getApplicationContext(), BasicInforNiNameActivity.class);
                inents4.putExtra("pref_str_niname", "电话1");
                inents4.putExtra("pref_str_curee_value", tv_phonestr1.getText());
                startActivityForResult(inents4, 1113);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.fl_basicinfo_phonetwo:// 电话2
                Intent inents5 = new Intent(getApplicationContext(), BasicInforNiNameActivity.class);
                inents5.putExtra("pref_str_niname", "电话2");
                inents5.putExtra("pref_str_curee_value", tv_phonestr2.getText());
                startActivityForResult(inents5, 1115);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.fl_basicinfo_qq:// QQ
                Intent inents3 = new Intent(getApplicationContext(), BasicInforNiNameActivity.class);
                inents3.putExtra("pref_str_niname", "QQ");
                inents3.putExtra("pref_str_curee_value", tv_qqStr.getText());
                startActivityForResult(inents3, 1111);
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            // The avatar image and its row share doPic.
            case R.id.iv_seximg:
            case R.id.MenuSez_ll_one_addfour:// 头像
                doPic();
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_buttom_in, R.anim.slide_buttom_out);
                }
                break;
            case R.id.fl_sextext:// 设置性别
                doSex();
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_buttom_in, R.anim.slide_top_out);
                }
                break;

            case R.id.btn_left:// 返回
                // finish comes first so the slide-out animation overrides the closing transition.
                finish();
                if (sdk > 5) {
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Chooses the dialog by whether a picture path is stored. With none, it offers camera and
     * gallery; with one, it also offers viewing the current avatar. Camera saves to a fixed
     * external-storage file with request 2, and gallery picks from the image content URI with
     * request 1. Both continue in onActivityResult into the crop step.
     */
    private void doPic() {
        if (StringUtil.isNull(getPicpathStr)) {
            // 拍照,相册选择
            final Dialog mapdialog = DialogUtil.showPic2Dialog(this);
            // Camera capture is told to write its full image to the file that case 2 of
            // onActivityResult reopens, so the two names must stay the same.
            mapdialog.findViewById(R.id.fl_basic_sex_nan).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                            "xiaoma.jpg")));
                            startActivityForResult(intent, 2);
                            mapdialog.dismiss();
                        }
                    });
            mapdialog.findViewById(R.id.fl_basic_sex_nv).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_PICK over the external images content URI returns the chosen
                            // image's URI in the result data, which case 1 passes to the cropper.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(intent, 1);
                            mapdialog.dismiss();
                        }
                    });
            // cancelButton is kept as a field so onActivityResult can close this dialog when a step is
            // cancelled.
            cancelButton = (FrameLayout) mapdialog.findViewById(R.id.fl_basic_sex_cancal);
            // Besides closing the dialog itself, this button is what onActivityResult clicks when
            // a camera, gallery or crop step does not return RESULT_OK.
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
                    if (sdk > 5) {
                        overridePendingTransition(R.anim.slide_buttom_in, R.anim.slide_buttom_out);
                    }
                    mapdialog.dismiss();
                }

            });
        } else {
            // 拍照,相册，查看选择
            final Dialog mapdialog = DialogUtil.showPic3Dialog(this);
            mapdialog.findViewById(R.id.fl_basic_sex_nan).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
                            if (sdk > 5) {
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                            "xiaoma.jpg")));
                            startActivityForResult(intent, 2);
                            mapdialog.dismiss();
                        }
                    });
            mapdialog.findViewById(R.id.fl_basic_sex_nv).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
                            if (sdk > 5) {
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(intent, 1);
                            mapdialog.dismiss();
                        }
                    });

            // 查看头像
            mapdialog.findViewById(R.id.fl_pic).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
                            if (sdk > 5) {
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }
                            // Opens the avatar viewer with the absolute URL derived from the info
                            // field loaded by getData.
                            Intent inents20 = new Intent(BasicInformationActivity.this, UserPicActivity.class);
                            inents20.putExtra("url", info.getPicPathAbs());
                            inents20.putExtra("pref_str_niname", "个人头像");
                            startActivity(inents20);
                            mapdialog.dismiss();
                        }
                    });
            // Reassigned on each doPic call, so cancelButton always belongs to the most recently
            // opened picture dialog.
            cancelButton = (FrameLayout) mapdialog.findViewById(R.id.fl_basic_sex_cancal);
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
                    if (sdk > 5) {
                        overridePendingTransition(R.anim.slide_buttom_in, R.anim.slide_buttom_out);
                    }
                    mapdialog.dismiss();
                }

            });

        }
    }

    /**
     * Shows the two-option gender dialog, with both rows and both checkboxes kept mutually
     * exclusive by hand. Confirm sends an update only when a box is checked and its code differs
     * from sexStr. The reply then reaches the 10052 branch, which refreshes the screen.
     */
    private void doSex() {
        final Dialog mapdialog = DialogUtil.showSexDialog2(this);
        ll_girl = (LinearLayout) mapdialog.findViewById(R.id.ll_girl);
        ll_boy = (LinearLayout) mapdialog.findViewById(R.id.ll_boy);
        tv_girl = (TextView) mapdialog.findViewById(R.id.tv_girl);
        tv_boy = (TextView) mapdialog.findViewById(R.id.tv_boy);
        cb_boy = (CheckBox) mapdialog.findViewById(R.id.cb_boy);
        cb_girl = (CheckBox) mapdialog.findViewById(R.id.cb_girl);

        // Pre-checks the stored gender. Any other value leaves both boxes unchecked, and confirm
        // then closes without sending until one is chosen.
        if (sexStr.equals("1")) {
            // 1-男,2-女
            cb_boy.setChecked(true);
            tv_boy.setTextColor(Color.parseColor("#F1F1F1"));
            cb_girl.setChecked(false);
            tv_girl.setTextColor(Color.parseColor("#999999"));
        } else if (sexStr.equals("2")) {
            cb_girl.setChecked(true);
            tv_girl.setTextColor(Color.parseColor("#F1F1F1"));
            cb_boy.setChecked(false);
            tv_boy.setTextColor(Color.parseColor("#999999"));
        }
        // Tapping a row always forces its box on and the other off, and turns the chosen label
        // light and the other grey.
        ll_girl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cb_girl.setChecked(true);
                tv_girl.setTextColor(Color.parseColor("#F1F1F1"));
                cb_boy.setChecked(false);
                tv_boy.setTextColor(Color.parseColor("#999999"));
            }
        });
        ll_boy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cb_boy.setChecked(true);
                tv_boy.setTextColor(Color.parseColor("#F1F1F1"));
                cb_girl.setChecked(false);
                tv_girl.setTextColor(Color.parseColor("#999999"));
            }
        });
        // A CheckBox toggles itself on click, so these listeners only clear the other box.
        // Clicking a box that is already checked unchecks it, leaving neither checked, and confirm
        // then just closes the dialog.
        cb_boy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tv_boy.setTextColor(Color.parseColor("#F1F1F1"));
                cb_girl.setChecked(false);
                tv_girl.setTextColor(Color.parseColor("#999999"));
            }
        });
        cb_girl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tv_girl.setTextColor(Color.parseColor("#F1F1F1"));
                cb_boy.setChecked(false);
                tv_boy.setTextColor(Color.parseColor("#999999"));
            }
        });


        mapdialog.findViewById(R.id.tv_comfirn).setOnClickListener(
                new OnClickListener() {

                    // 修改性别
                    @Override
                    public void onClick(View v) {

                        // Reads the cached user at confirm time rather than when the dialog
                        // opened.
                        UserInfo info = TApplication.getInstance().getCurrentUserInfo();
                        if (info == null) {
                            mapdialog.dismiss();
                            return;
                        }

                        String sexStrCurr = null;
                        // Maps the checked box to the server's code: boy is "1", girl is "2".
                        if (cb_boy.isChecked()) {
                            sexStrCurr = "1";
                        } else if (cb_girl.isChecked()) {
                            sexStrCurr = "2";
                        } else {
                            mapdialog.dismiss();
                            return;
                        }


                        // 性别未改变
                        if (sexStr.equals(sexStrCurr)) {
                            // Nothing is sent when the choice matches the stored code.
                            mapdialog.dismiss();
                            return;
                        }

                        // 修改准备
                        UserInfo userInfo = new UserInfo();
                        // The update carries only identity, token and gender; the other fields are
                        // left unset on this UserInfo.
                        userInfo.setLoginName(info.getLoginName());
                        userInfo.setPassWord(info.getPassWord());
                        userInfo.setId(info.getId());
                        userInfo.setAccessToken(spBiz.getTokenAccess());
                        userInfo.setGender(sexStrCurr);// 1-男,2-女

                        imp.updateUserInfo(userInfo.getNameValuePair(), handler);
                        mapdialog.dismiss();
                    }

                });
        mapdialog.findViewById(R.id.tv_cancle).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mapdialog.dismiss();
                    }
                });
    }

    /**
     * Single-tap variant of the gender dialog in which each option sends its fixed code at once.
     * The male option sends "1" and the female option sends "2", unless that code is already
     * stored or no user is cached.
     */
    private void doSex1() {
        final Dialog mapdialog = DialogUtil.showSexDialog(this);
        mapdialog.findViewById(R.id.fl_basic_sex_nan).setOnClickListener(
                new OnClickListener() {

                    // 修改性别
                    @Override
                    public void onClick(View v) {

                        // Same guard as doSex: with no cached user there is nothing to identify
                        // the update, so the dialog just closes.
                        UserInfo info = TApplication.getInstance().getCurrentUserInfo();
                        if (info == null) {
                            mapdialog.dismiss();
                            return;
                        }

                        // 性别未改变
                        if (sexStr.equals("1")) {
                            mapdialog.dismiss();
                            return;
                        }

                        // 修改准备
                        UserInfo userInfo = new UserInfo();
                        userInfo.setLoginName(info.getLoginName());
                        userInfo.setPassWord(info.getPassWord());
                        userInfo.setId(info.getId());
                        userInfo.setAccessToken(spBiz.getTokenAccess());
                        userInfo.setGender("1");// 1-男,2-女

                        imp.updateUserInfo(userInfo.getNameValuePair(), handler);
                        mapdialog.dismiss();
                    }

                });
        mapdialog.findViewById(R.id.fl_basic_sex_nv).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserInfo info = TApplication.getInstance().getCurrentUserInfo();
                        if (info == null) {
                            mapdialog.dismiss();
                            return;
                        }

                        // 性别未改变
                        if (sexStr.equals("2")) {
                            mapdialog.dismiss();
                            return;
                        }

                        // 修改准备
                        UserInfo userInfo = new UserInfo();
                        userInfo.setLoginName(info.getLoginName());
                        userInfo.setPassWord(info.getPassWord());
                        userInfo.setId(info.getId());
                        userInfo.setAccessToken(spBiz.getTokenAccess());
                        userInfo.setGender("2");// 1-男,2-女

                        imp.updateUserInfo(userInfo.getNameValuePair(), handler);
                        mapdialog.dismiss();
                    }
                });
        mapdialog.findViewById(R.id.fl_basic_sex_cancal).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mapdialog.dismiss();
                    }

                });
    }

    /**
     * Request codes 1, 2 and 3 belong to the avatar flow of gallery, camera and crop; every other
     * code is a field edit or a compressed-avatar result. For edits, a base UserInfo with identity
     * and token is built, and the matching branch adds the one changed field. A single
     * updateUserInfo is sent at the end, except for 14088, whose upload triggers the update later
     * from the handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("回退---resultCode:" + resultCode + "-requestCode:" + requestCode);
        if (requestCode != 1 && requestCode != 2 && requestCode != 3) {
            // A child that returns without data produces no update, and the result is not
            // forwarded to super either.
            if (data == null) {
                return;
            }

            // 检测当前用户
            UserInfo infoCurr = TApplication.getInstance().getCurrentUserInfo();
            // Nothing is sent without a cached user, since id and login name come from it.
            if (infoCurr == null) {
                return;
            }


            // 开始设置
            UserInfo userInfo = new UserInfo();
            // Every update starts from these identity fields; the branches below each add exactly
            // one profile field.
            userInfo.setLoginName(infoCurr.getLoginName());
            userInfo.setPassWord(infoCurr.getPassWord());
            userInfo.setId(infoCurr.getId());
            userInfo.setAccessToken(spBiz.getTokenAccess());


            // 14088 with result 1409910 carries a path to an already compressed image, which is
            // uploaded directly. Its reply is handled by the 1001010 branch.
            if (requestCode == 14088
                    && resultCode == 1409910) {// 头像压缩结果
                bundle = data.getExtras();
                if (bundle != null) {
                    String bitmapfile = bundle.getString("pofpsd_sdd");
                    // 上传图片
                    if (!StringUtil.isNull(bitmapfile)) {
                        // Upload parameters in order: "UserPic", "1", the access token, filearr,
                        // and the local file path.
                        imp.getpostFile(
                                new String[]{"UserPic", "1", spBiz.getTokenAccess(),
                                        filearr, bitmapfile}, handler);
                    }
                }
            } else if (requestCode == 10091
                    && resultCode == 1009310) {// 修改昵称后返回的输入框
                // The edit screen returns its text under "basic_info_str". Text equal to the
                // cached value returns early, so no request is made. The same pattern repeats for
                // each field below.
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(ninameStr)) {
                        return;
                    }
                    userInfo.setNickName(updata);
                }
            } else if (requestCode == 1009
                    && resultCode == 1009310) {// 修改姓名后返回的输入框
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(nameStr)) {
                        return;
                    }
                    userInfo.setName(updata);
                }
            } else if (requestCode == 1111
                    && resultCode == 1009310) {// 修改qq后返回的输入框
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(qqStr)) {
                        return;
                    }
                    userInfo.setQq(updata);
                }
            } else if (requestCode == 1112
                    && resultCode == 1009310) {// 修改邮箱后返回的输入框
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(emailStr)) {
                        return;
                    }
                    userInfo.setEmail(updata);
                }
            } else if (requestCode == 1113
                    && resultCode == 1009310) {// 修改电话1后返回的输入框
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(getPhoneStr)) {
                        return;
                    }
                    // Phone 1 is written to its label at once; the other fields wait for the
                    // server reply and the getData refresh.
                    tv_phonestr1.setText(updata);
                    userInfo.setPhone(updata);
                }
            } else if (requestCode == 1115
                    && resultCode == 1009310) {// 修改电话2后返回的输入框
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(getPhone1Str)) {
                        // Phone 2 is compared against getPhone1Str, the cached phone1 value that
                        // getData displays in the second phone row.
                        return;
                    }
                    userInfo.setPhone1(updata);
                }
            } else if (requestCode == 1117
                    && resultCode == 1010010) {// 修改地区后返回的输入框
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals(regionStr)) {
                        return;
                    }
                    userInfo.setRegion(updata);
                }
            } else if (requestCode == 1116
                    && resultCode == 1009910) {// 修改性别后返回的输入框
                // This result uses its own mapping: "0" becomes gender "1" and "1" becomes gender
                // "2"; any other value returns without sending.
                bundle = data.getExtras();
                if (bundle != null) {
                    String updata = bundle.getString("basic_info_str");
                    if (updata.equals("0")) {
                        userInfo.setGender("1");
                    } else if (updata.equals("1")) {
                        userInfo.setGender("2");
                    } else {
                        return;
                    }
                }
            }

            // Reached for every non-image code except 14088 that got past the early returns. If no
            // branch matched, the request goes out with only the identity fields set.
            if (requestCode != 14088
                    ) {
                // 修改准备
                imp.updateUserInfo(userInfo.getNameValuePair(), handler);
            }
        } else {
            // 拍照、相册、裁剪的返回结果
            try {
                // A cancelled camera, gallery or crop step clicks the dialog's cancel button,
                // which dismisses it. cancelButton is set only by doPic(), so it must have run first.
                if (resultCode != RESULT_OK) {
                    // Cancelled steps send no upload. Clicking the cancel button closes the
                    // picture dialog, and the return skips the switch and the super call.
                    cancelButton.performClick();
                    return;
                }
                switch (requestCode) {
                    case 1:
                        // Gallery result: the picked image's URI goes straight to the cropper.
                        startPhotoZoom(data.getData());

                        break;
                    case 2:
                        // Camera result: the full image is reopened from the same external-storage
                        // file named when the capture was started.
                        File temp = new File(Environment.getExternalStorageDirectory() + "/" + "xiaoma.jpg");
                        startPhotoZoom(Uri.fromFile(temp));
                        break;
                    case 3:
                        // Crop result: the cropped image was written to imageUri, since
                        // startPhotoZoom passes it as EXTRA_OUTPUT, so that URI is read rather
                        // than anything in data.
                        LogUtil.d("imageee44eUridata:" + data.getData());
                        try {
                            Uri outputUri = data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (imageUri != null) {
                            LogUtil.d("i2222mageUri:" + imageUri);

                            // 作个缩放效果
                            Bitmap bitMap = resizeImage(decodeUriAsBitmap(imageUri), 600, 600);

                            // After resizeImage has made the image 600 pixels wide, compressScale
                            // keeps the sample size at 1 and mainly reduces JPEG quality until the
                            // output is at most 100 KB.
                            Bitmap bitmap = compressScale(bitMap);

                            // 文件写入SD卡；
                            writeFileByBitmap2(bitmap);

                            // writeFileByBitmap2 has just overwritten the file behind imageUri, so
                            // the real path resolved here points at the resized and compressed
                            // image that gets uploaded.
                            String realFilePaths = ImgUtil.getRealFilePaths(contextA, imageUri);

                            if (!StringUtil.isNull(realFilePaths)) {
                                // 多线程上传文件
                                imp.getpostFile(
                                        new String[]{"UserPic", "1", spBiz.getTokenAccess(),
                                                filearr, realFilePaths}, handler);

                            }

                        }
                        break;
                    default:
                        break;


                }
            } catch (Exception e) {
                // Any failure in the image steps, such as a null bitmap or missing data, is
                // printed, and the result is still passed to super below.
                e.printStackTrace();
            }
        }
        // Every path except the early returns ends here, so the base activity also sees the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按下返回键触发事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same slide transition as the title bar's back button,
        // and returns true so the default handling does not run again.
        int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (sdk > 5) {
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    Uri imageUri;
    /**
     * Holds the cancel button of the last picture dialog opened by doPic; onActivityResult clicks
     * it when a photo step is cancelled.
     */
    FrameLayout cancelButton;
    /**
     * 监听onKey方法
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        // On back key-down it dismisses pb if present. It returns false so the dialog still
        // receives the key and applies its own back handling.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pb != null) {// 监听返回键，使dialog消失
                    pb.dismiss();
                }
            }
            return false;
        }
    };

    boolean isUpdata = false;



    /**
     * 生日选择器
     */
    TimePickerView pvTime = null;

    /**
     * Opens a year-month-day picker starting at the displayed birthday, or at today when none is
     * shown. The chosen date is normalized to the form getData uses, then checked against today
     * through DateUtil: later dates get a toast, an unchanged date returns, and otherwise the
     * label is updated and an update with the birthday is sent.
     */
    private void choiceDate(final TextView dateView) {
        String myDate = null;
        try {

            // 检测之前是否已经设置出生日期，如果已经设置，则根据当前的日期进行设置-并非是当前系统时间；
            myDate = tv_birthdaystr.getText().toString();

            // Starts at today's date; it is replaced only when the label holds a real date instead
            // of the placeholder.
            Calendar calendarMyselect = Calendar.getInstance();
            // 未设置生日时显示的是占位文字，从今天开始选
            if (!StringUtil.isNull(myDate) && !"未设置".equals(myDate)) {
                String[] split = myDate.trim().split("-");
                // Calendar months are zero-based, so "1990-5-8" becomes set(1990, 4, 8). A label
                // that does not split into three numbers throws NumberFormatException, caught at
                // the end, and no picker is shown.
                calendarMyselect.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
            }

            Calendar startDate = Calendar.getInstance();
            // Month 10 in Calendar is November, so the earliest selectable date is 1 November
            // 1949.
            startDate.set(1949, 10, 01);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2020, 12, 31);

            //时间选择器
            pvTime = new TimePickerView
                    .Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // The picked date is formatted with DateUtil.df and reduced like getData's
                    // birthday, for example "2001-03-09" to "2001-3-9", so it can be compared with
                    // the label text.
                    String timestr = DateUtil.df.format(date);
                    if (!StringUtil.isNull(timestr)) {
                        StringBuilder sb = new StringBuilder();
                        String[] split = timestr.split("-");
                        sb.append(split[0]);
                        sb.append("-");
                        if (split[1].startsWith("0")) {
                            sb.append(split[1].replace("0", ""));
                        } else {
                            sb.append(split[1]);

                        }
                        sb.append("-");
                        if (split[2].startsWith("0")) {
                            sb.append(split[2].replace("0", ""));
                        } else {
                            sb.append(split[2]);
                        }
                        timestr = sb.toString();
                    }


                    // 当前系统日期；
                    String todayDate = DateUtil.getTodayDate();

                    // 计算两个日期相差的天数
                    long dateForDay = DateUtil.timeDifferenceN(timestr, todayDate);

                    // Only a non-negative result from DateUtil.timeDifferenceN between the picked
                    // date and today is accepted; a negative one shows the future-date toast.
                    if (((int) dateForDay) >= 0) {

                        // 日期没有更改的情况下，直接退出修改；
                        String birthStr = tv_birthdaystr.getText().toString();
                        // Compares against the label, which already holds the normalized form, so
                        // picking the same day again sends nothing.
                        if (!StringUtil.isNull(birthStr)) {
                            if (birthStr.equals(timestr)) {
                                return;
                            }
                        }

                        // The label changes before the user check, so without a cached user it
                        // shows the new date although nothing is sent.
                        dateView.setText(timestr);

                        // 检测当前用户
                        UserInfo infoCurr = TApplication.getInstance().getCurrentUserInfo();
                        if (infoCurr == null) {
                            return;
                        }


                        // 开始设置
                        UserInfo userInfo = new UserInfo();
                        // Identity fields plus birthday; the reply goes to the handler's update
                        // branch, which reloads every field through getData.
                        userInfo.setLoginName(infoCurr.getLoginName());
                        userInfo.setPassWord(infoCurr.getPassWord());
                        userInfo.setId(infoCurr.getId());
                        userInfo.setAccessToken(spBiz.getTokenAccess());
                        userInfo.setBirthDay(timestr);

                        // 修改准备
                        imp.updateUserInfo(userInfo.getNameValuePair(), handler);

                    } else {

                        // 退出修改
                        ToastUtilNoRe.showToast(getApplicationContext(), "对不起，！您设置的出生日期大于今天，请重新设置！");
                        // The picker is already dismissed by the finish button, so returning here
                        // just leaves the old birthday in place.
                        return;

                    }
                }

            }).setType(new boolean[]{true, true, true, false, false, false})
                    .setContentSize(18)
                    .setTextColorCenter(Color.parseColor("#f1f1f1"))
                    .setOutSideCancelable(false)
                    .isCyclic(false)
                    .isCenterLabel(false)
                    .setDividerColor(Color.parseColor("#3b3b3b"))
                    .setBgColor(Color.parseColor("#2C2C2C"))
                    .setLineSpacingMultiplier(1.6f)
                    .setRangDate(startDate, endDate)
                    .setDate(calendarMyselect)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .setLayoutRes(R.layout.time_picker, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            // The custom layout supplies its own buttons. Finish calls returnData,
                            // which hands the wheel values to the OnTimeSelectListener above, and
                            // then closes the picker; cancel closes it without a callback.
                            final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                            TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancle);
                            tvSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pvTime.returnData();
                                    pvTime.dismiss();

                                }
                            });
                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pvTime.dismiss();
                                }
                            });

                        }
                    }).setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();

            // The picker is attached to the activity's content view through setDecorView, so it
            // draws inside this window.
            pvTime.show();


        } catch (NumberFormatException e) {
            // Only parsing errors from the displayed birthday are caught here.
            e.printStackTrace();
        }
    }


    /**
     * Starts the system crop activity on the given image with a 1:1 frame, JPEG output and face
     * detection off. The result is written to imageUri, and request 3 brings control back to the
     * crop case of onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);// 裁剪框比例
        // Output goes to imageUri, not into the result Intent, which is why the crop case decodes
        // imageUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 将Uri转换成Bitmap
     *
     * @param uri
     * @return
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Opens the URI through the ContentResolver and decodes it. It returns null when the
        // stream cannot be opened, and decodeStream may also return null for data it cannot
        // decode.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 图片按宽度等比缩放
     *
     * @param bitmap 对象
     * @param w      要缩放的宽度
     * @param h      未使用
     * @return newBmp 新 Bitmap对象
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {

        // Both axes are scaled by w divided by the source width, so the aspect ratio is kept and h
        // has no effect. For example 1200x900 with w 600 gives a factor of 0.5 and a 600x450
        // result.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        float scaleWidth = ((float) w) / width;
        LogUtil.d("scaleWidth:" + scaleWidth);


        // 创建操作图片用的 Matrix 对象
        Matrix matrix = new Matrix();

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleWidth);

        // The input bitmap is recycled after the scaled copy is made, so callers must not use the
        // bitmap they passed in.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        boolean flag = bitmap != null;
        if (!bitmap.isRecycled() & flag) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * 内存所占字节数超出所给值时；对图片进行压缩
     * 1. 认定所给值 ：1024 1M；
     * 2. 对质量百分比进行动态调整；
     *
     * @param image
     * @return
     */
    public static Bitmap compressScale(Bitmap image) {
        // Encodes at JPEG quality 100 first. Only when that exceeds 1024 KB is it re-encoded at
        // 80, and that smaller stream feeds the decoding below.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int jpg = baos.toByteArray().length / 1024;
        if (jpg > 1024) {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 以80%的质量压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片宽高，不占用内存
        newOpts.inJustDecodeBounds = true;
        // 此时返回bm为空
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        float ww = newOpts.outWidth;
        LogUtil.d("图片长:" + newOpts.outHeight + "图片宽:" + newOpts.outWidth);
        float width = 600f;// 这里设置宽度为600f
        if (ww > width) {
            // The sample size is the integer quotient of the width over 600, for example 1300 /
            // 600 = 2, so the decoder keeps every second pixel. A width of 600 or less skips this,
            // and the check below then sets the size to 1.
            int be = (int) (newOpts.outWidth / width);// 只有是整数倍的时候才能缩放的效果
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be; // 设置缩放比例;
            LogUtil.d("缩放比例be:" + be);
        }
        if (newOpts.inSampleSize <= 0) {
            newOpts.inSampleSize = 1;
        }
        LogUtil.d("缩放比例be:" + newOpts.inSampleSize);
        // A fresh stream is needed because the bounds pass has already consumed the previous one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // 将Options中的参数使用可以生成显示的图片的Bitmap
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }

    /**
     * Writes the bitmap as PNG to temp.jpg in the external storage root, creating the directory if
     * needed and replacing the file's contents. The quality value is ignored for PNG, which is
     * lossless. Failures are only printed, so callers cannot tell whether the file was written.
     */
    public static void writeFileByBitmap2(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File dir = new File(path);
        File file = new File(dir, "temp.jpg");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            boolean newFile = file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩质量，不改变大小
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        // Re-encodes at falling JPEG quality until the output is at most 100 KB, then decodes the
        // result. For example 250 KB at quality 100 is retried at 90; if that gives 150 KB it is
        // retried at 80, and 90 KB there ends the loop. Each pass lowers the quality by 10 for the
        // next attempt.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

}
