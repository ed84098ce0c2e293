/*
 * Drives the sign-in screen, where a login takes two network round trips that share one Handler.
 * doLogin validates the two fields, hashes the password with MD5, opens a progress dialog and asks
 * NetImp for a token. createHandler's handler stores the token reply in SpBiz and then calls
 * imp.login with the user name, the hash and the access token. It parses the login reply into a
 * UserInfo, stores it through UserBiz and TApplication, copies the server parameters into static
 * Constants, opens MainFragmentActivity and finishes. userName and pwd are fields because doLogin
 * sets them and the handler reads them later, so the token request must come before login.
 */
package com.jalnovo.carassistant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MD5;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets the single onClick switch serve every view that addListener
 * registers.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "LoginActivity";
    private EditText et_user;
    private EditText et_pwd;
    private Button btn_submit;

    private UserBiz userBiz;
    private SpBiz spBiz;
    /**
     * Receives every reply from NetImp, because doLogin passes this one instance to getToken and
     * the token branch passes it to login; handleMessage tells the replies apart by msg.what.
     */
    private Handler handler;
    /**
     * API level read in onCreate; only when it is above 5 does a slide transition follow each
     * startActivity call.
     */
    private int version;

    private int tag = 0;

    /**
     * Set only when doLogin finds both fields non-empty, or from a result Bundle in
     * onActivityResult; the token branch passes it on to imp.login.
     */
    String userName = "";
    /**
     * Holds the trimmed password text, which doLogin replaces with its MD5 hash once both fields
     * pass validation; getToken, login and the stored UserInfo all receive that hash.
     */
    private String pwd;

    private AlertDialog dlg;
    private Bundle bundle;

    private TextView tv_find_register;
    private TextView tv_find_password;
    private TextView tv_person;
    private LinearLayout ll_person;
    private LinearLayout ll_driver;
    private TextView tv_driverr;
    private TextView tv_clause;
    private TextView tv_user;
    private TextView tv_title;
    private View line1;
    private View line2;

    private NetHelp help;
    private NetImp imp;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The translucent status and navigation bar flags are only applied on API 19 (KITKAT) and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        LogUtil.d("LoginActivity-onCreate():");
        spBiz = new SpBiz(this);
        // Resets the "login_for_psw" preference to false every time this screen is created.
        spBiz.putBooleanInfo("login_for_psw", false);
        help = new NetHelp(this);
        // NetImp wraps the NetHelp built just above; both network calls in this class go through
        // this imp.
        imp = new NetImp(this, help);
        // Build.VERSION.SDK is the API level as a string, so a device reporting "19" stores 19
        // here.
        version = Integer.valueOf(android.os.Build.VERSION.SDK);
        // Order matters: spBiz must exist before setupViews reads the saved login name, and the
        // views must exist before addListener dereferences them.
        createHandler();
        setupViews();
        addListener();

    }

    private void createHandler() {
        // Created with no Looper argument inside onCreate, the Handler binds to the main thread,
        // so handleMessage may touch views and show toasts directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1005) {// webservice 正常接收返回数据

                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        String code = null;
                        try {
                            // A missing "code" key makes getString throw; code stays null and the
                            // exception is only printed.
                            code = obj.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Only a code of exactly "0" takes the success path; any other value shows
                        // the server message and closes the progress dialog.
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            try {
                                // org.json's getJSONObject throws JSONException instead of
                                // returning null when a key is absent, so a missing "data",
                                // "clientUserInfo", "videoServerParam" or user field lands in the
                                // catch below with a server-error toast.
                                JSONObject dataObj = obj.getJSONObject("data");
                                if (dataObj != null) {
                                    JSONObject clientUserJsonObj = dataObj.getJSONObject("clientUserInfo");
                                    JSONObject videoServerObj = dataObj.getJSONObject("videoServerParam");
                                    if (clientUserJsonObj != null) {
                                        // Marks the session as logged in and saves the login name,
                                        // which setupViews will prefill the next time this screen
                                        // opens.
                                        spBiz.setLogin(true);
                                        spBiz.putBooleanInfo("action_connected_exit_a", true);
                                        String loginName = clientUserJsonObj.getString("loginName");
                                        spBiz.setLoginName(loginName);
                                        UserInfo ui = new UserInfo();
                                        ui.setLoginName(clientUserJsonObj.getString("loginName"));
                                        ui.setBirthDay(clientUserJsonObj.getString("birthDay"));
                                        ui.setPicPath(clientUserJsonObj.getString("picPath"));
                                        ui.setUpdateUser(clientUserJsonObj.getString("updateUser"));
                                        ui.setUpdateTime(clientUserJsonObj.getString("updateTime"));
                                        ui.setRegion(clientUserJsonObj.getString("region"));
                                        ui.setQq(clientUserJsonObj.getString("qq"));
                                        ui.setPhone1(clientUserJsonObj.getString("phone1"));
                                        ui.setPhone(clientUserJsonObj.getString("phone"));
                                        // The password comes from the pwd field, i.e. the MD5 hash
                                        // made in doLogin, not from the server reply.
                                        ui.setPassWord(pwd);
                                        ui.setNickName(clientUserJsonObj.getString("nickName"));
                                        ui.setName(clientUserJsonObj.getString("name"));
                                        ui.setId(clientUserJsonObj.getString("id"));
                                        ui.setGender(clientUserJsonObj.getString("gender"));
                                        ui.setEmail(clientUserJsonObj.getString("email"));
                                        ui.setCreateUser(clientUserJsonObj.getString("createUser"));
                                        ui.setCreateTime(clientUserJsonObj.getString("createTime"));
                                        ui.setClientType(clientUserJsonObj.getString("clientType"));
                                        // mediaUrlDomain goes into a process-wide static field
                                        // rather than into the UserInfo.
                                        Constants.mediaUrlDomain = clientUserJsonObj.getString("mediaUrlDomain");
                                        if (userBiz == null) {
                                            userBiz = UserBiz.getInstance();
                                        }
                                        // The user is stored through the UserBiz singleton and
                                        // then read back by login name, so TApplication holds the
                                        // object UserBiz returns rather than the local ui.
                                        userBiz.addInfo(ui);
                                        UserInfo userInfo = userBiz.getInfoByLoginName(ui.getLoginName());
                                        TApplication.getInstance().setCurrentUserInfo(userInfo);
                                        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                                        // NEW_TASK is set on the intent that opens the main
                                        // screen.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        if (version > 5) {
                                            LoginActivity.this.overridePendingTransition(R.anim.slide_right_in,
                                                    R.anim.slide_left_out);
                                        }
                                        // These statics are written after startActivity but within
                                        // this same main-thread message, so they are set before
                                        // the new activity's lifecycle callbacks run.
                                        if (videoServerObj != null) {
                                            Constants.serverIp = videoServerObj.getString("serverIp");
                                            Constants.playIp = videoServerObj.getString("playIp");
                                            Constants.realtimeServerPort = videoServerObj.getString("realtimeServerPort");
                                            Constants.playPort = videoServerObj.getString("playPort");
                                            Constants.playbackServerPort = videoServerObj.getString("playbackServerPort");
                                            Constants.streamType = videoServerObj.getString("streamType");
                                            Constants.overTime = videoServerObj.getString("overTime");
                                        }
                                        // The login screen finishes only on this success path, and
                                        // the progress dialog opened in doLogin is closed right
                                        // after.
                                        LoginActivity.this.finish();
                                        Tools.dismissCurrentDlg();
                                    } else {
                                        MyToast.showToast(getApplicationContext(), "登录失败：服务器异常", true, 0);
                                        Tools.dismissCurrentDlg();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyToast.showToast(getApplicationContext(), "登录失败：服务器异常", true, 0);
                                Tools.dismissCurrentDlg();
                            }
                        } else {
                            // The fallback text appends the code, e.g. "登录失败:" plus code "3"; a
                            // server "msg" field replaces the whole text, prefix included.
                            String msg1 = "登录失败:" + code;
                            try {
                                msg1 = obj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msg1, true, 0);
                            Tools.dismissCurrentDlg();
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "登录失败：服务器异常", true, 0);
                        Tools.dismissCurrentDlg();
                    }

                }

                else if (msg.what == 1002001) {//获取服务令牌
                    // Token reply; on success the progress dialog stays open because the login
                    // request that follows still needs it.
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        String code = null;
                        try {
                            code = obj.getString("code");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (!StringUtil.isNull(code) && code.equals("0")) {
                            try {
                                JSONObject dataObj = obj.getJSONObject("data");
                                if (dataObj != null) {
                                    String access_token = dataObj.getString("access_token");
                                    String refresh_token = dataObj.getString("refresh_token");
                                    // expires_in is stored raw as the interval, and DateUtil turns
                                    // it into a separate expiry value saved beside the two tokens.
                                    String expires_in = dataObj.getString("expires_in");
                                    spBiz.setTokenExpireInterval(expires_in);
                                    String tokenExpires = DateUtil.getTokenExpires(expires_in);
                                    spBiz.setTokenExpires(tokenExpires);
                                    spBiz.setTokenAccess(access_token);
                                    spBiz.setTokenRefresh(refresh_token);
                                    // Chains the second request with the fresh access token; its
                                    // reply returns to this same handler.
                                    imp.login(new String[]{userName, pwd, access_token}, handler);
                                    // Heartbeats start as soon as the token arrives, before the
                                    // login result is known.
                                    TApplication.getInstance().startHeartBeats();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyToast.showToast(getApplicationContext(), "获取令牌失败：服务器异常", true, 0);
                                Tools.dismissCurrentDlg();
                            }
                        } else {
                            // Unlike the login branch, this keeps the prefix when the server sends
                            // a "msg", giving "获取令牌码失败:" followed by that message.
                            String msg1 = "获取令牌码失败:" + code;
                            try {
                                msg1 = "获取令牌码失败:" + obj.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyToast.showToast(getApplicationContext(), msg1, true, 0);
                            Tools.dismissCurrentDlg();
                        }
                    } else {
                        MyToast.showToast(getApplicationContext(), "获取令牌失败：服务器异常", true, 0);
                        Tools.dismissCurrentDlg();
                    }

                }

                else if (msg.what == 1001063) {

                    // Clears only the password field, then shows the text carried under "message"
                    // in the Bundle and closes the progress dialog.
                    LoginActivity.this.et_pwd.getText().clear();
                    String message = msg.getData().getString("message");
                    ToastUtil.showToast(LoginActivity.this, message);
                    Tools.dismissCurrentDlg();
                } else if (msg.what == 2) {
                    // Sent by onActivityResult to write the returned userName into the user field.
                    et_user.setText(userName);
                } else if (msg.what == 1003) {
                    ToastUtil.showToast(LoginActivity.this, getResources().getString(R.string.connected_error));
                    Tools.dismissCurrentDlg();
                } else if (msg.what == 1004) {
                    ToastUtil.showToast(LoginActivity.this, getResources().getString(R.string.data_parse_error));
                    Tools.dismissCurrentDlg();
                } else if (msg.what == 10001230) {

                } else if (msg.what == 10001240) {
                    // Clears the "saveregistid" flag and closes the progress dialog without any
                    // toast.
                    spBiz.putBooleanInfo("saveregistid", false);
                    Tools.dismissCurrentDlg();
                } else {
                    // Any other message code counts as a failed login: it shows a generic toast
                    // and closes the dialog.
                    LogUtil.d("3333333333333333333333333333333");
                    ToastUtil.showToast(LoginActivity.this, "登录失败");
                    Tools.dismissCurrentDlg();
                }
            }
        };

    }

    private void setupViews() {
        tv_find_register = (TextView) findViewById(R.id.tv_find_register);
        tv_person = (TextView) findViewById(R.id.tv_person);
        line1 = (View) findViewById(R.id.line1);
        tv_driverr = (TextView) findViewById(R.id.tv_driverr);
        line2 = (View) findViewById(R.id.line2);
        ll_person = (LinearLayout) findViewById(R.id.ll_perseon);
        ll_driver = (LinearLayout) findViewById(R.id.ll_driver);
        tv_find_password = (TextView) findViewById(R.id.tv_find_password);
        tv_clause = (TextView) findViewById(R.id.tv_clause);
        tv_user = (TextView) findViewById(R.id.tv_user);
        btn_submit = (Button) findViewById(R.id.login_btn_submit);
        et_user = ((EditText) findViewById(R.id.login_et_user));
        et_pwd = (EditText) findViewById(R.id.login_et_pwd);
        // Prefills the user field with the login name saved by the last successful login, if there
        // is one.
        String loginName = spBiz.getLoginName();
        if (!Tools.isNull(loginName)) {
            et_user.setText(loginName);
        }
    }

    private void addListener() {
        btn_submit.setOnClickListener(this);
        tv_find_register.setOnClickListener(this);
        tv_find_password.setOnClickListener(this);
        ll_person.setOnClickListener(this);
        ll_driver.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
        tv_user.setOnClickListener(this);
        et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // actionId 0 is EditorInfo.IME_ACTION_UNSPECIFIED, so a plain Enter key submits
                // just as Done does; performClick runs onClick and therefore doLogin.
                if (actionId == 0 || actionId == EditorInfo.IME_ACTION_DONE) {
                    btn_submit.performClick();
                    et_pwd.clearFocus();
                    InputMethodManager imm = (InputMethodManager) (LoginActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // ll_person and ll_driver are registered in addListener but have no case here, so their
        // clicks reach default and do nothing.
        switch (v.getId()) {
            case R.id.login_btn_submit:
                doLogin();
                break;
            case R.id.tv_find_register:
                // Request code 1150 is matched in onActivityResult with result code 1009110 to
                // bring back the registered user name.
                startActivityForResult(new Intent(this, LoginRegisterActivity.class), 1150);
                if (version > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.tv_find_password:
                // Request code 1151 is matched with result code 1009210; that path also clears the
                // password field.
                startActivityForResult(new Intent(this, LoginPasswordActivity.class), 1151);
                if (version > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.tv_clause:
                Intent intent1 = new Intent(this, ClauseActivity.class);
                // tv_clause and tv_user open the same ClauseActivity, told apart only by the
                // "type" extra: 1 here, 0 for tv_user.
                intent1.putExtra("type", 1);
                startActivity(intent1);
                if (version > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.tv_user:
                Intent intent = new Intent(this, ClauseActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                if (version > 5) {
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validates the two fields, hashes the password and starts the token request; the handler
     * carries the flow on from there.
     */
    private void doLogin() {
        String user = et_user.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        if (!Tools.isNull(user) && !Tools.isNull(pwd)) {
            userName = user;
            // From here on pwd holds the hash, which is what the token request, the login request
            // and the stored UserInfo receive.
            pwd = MD5.GetMD5Code(pwd);// 转换成MD5
            LogUtil.d("tag::" + tag);
            Tools.showProgressDialog(this, "正在登录...");
            imp.getToken(new String[]{user, pwd}, handler);
        } else {
            // If either field is empty after trimming, nothing is sent and pwd keeps the trimmed
            // plain text.
            ToastUtil.showToast(this, "帐号和密码不能为空！");
        }
    }


    /**
     * Shows a confirmation dialog; Cancel just dismisses it, and Confirm ends the process with
     * System.exit(0).
     */
    private void doExit() {
        String exitPointStr = "确认退出" + getResources().getString(R.string.app_name) + "?";
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage(exitPointStr);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
                dialog.dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.finish();
                    }
                }, 500);
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // "pref_is_login_fromlogin" is a one-shot flag: when set, Back clears it and just closes
        // this screen; otherwise Back asks to exit the app.
        if (spBiz.getBooleanInfo("pref_is_login_fromlogin", false)) {
            spBiz.putBooleanInfo("pref_is_login_fromlogin", false);
            finish();
        } else {
            doExit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d("回退---userNmae:" + userName + "-requestCode:" + requestCode);
        // Returning from the password screen with result code 1009210 refills the user name from
        // the "userNmae" key as spelled and clears the password.
        if (requestCode == 1151 && resultCode == 1009210 && intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                userName = bundle.getString("userNmae");
                LogUtil.d("回退---userNmae:" + userName);
                // The user field is written twice: once directly below and again when message 2 is
                // handled on a later pass of the main loop.
                handler.sendEmptyMessage(2);
                et_user.setText(userName);
                et_pwd.setText("");
            }
        }
        // Returning from the register screen with result code 1009110 refills the user name but
        // leaves the password field as it is.
        if (requestCode == 1150 && resultCode == 1009110 && intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                userName = bundle.getString("userNmae");
                LogUtil.d("回退---userNmae:" + userName);
                handler.sendEmptyMessage(2);
                et_user.setText(userName);
            }

        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void saveLoginLog() {
        final String departmentID = spBiz.getIntInfo("depid", 0) + "";
        String phone = spBiz.getStringInfo("pref_user_userid", "");
        final String areaCode = spBiz.getLoginName();
        final String ipAddress = Tools.getIPAddress(TApplication.getInstance().getApplicationContext());
    }


}
