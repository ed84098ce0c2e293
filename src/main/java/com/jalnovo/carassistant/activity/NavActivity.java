/*
 * Shows a place's details passed in through the launching Intent (name, address, phone numbers,
 * opening hours, tags, start and destination coordinates) and lets the user open an external map
 * app for directions or dial one of the place's numbers. onCreate reads the extras into fields,
 * then setupViews fills the views from them, getAllApplication records installed package names,
 * and addListener wires the clicks, in that order. A separate install path runs from startNavi
 * through two chained showInstallDialog prompts to showAlertApkProgressbarLoad and downFile, whose
 * worker thread streams a file to external storage while posting progress to handler; down and
 * update then close the dialogs on the main thread and hand the file to the package installer.
 */
package com.jalnovo.carassistant.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.PhoneApp;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.utils.DialogUtil;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.OpenLocalMapUtil;
import com.jalnovo.carassistant.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Handles its own clicks through onClick, so every view given this listener in addListener is
 * dispatched there by view id.
 */
public class NavActivity extends BaseActivity  implements OnClickListener{


    private PopupWindow popupwindow;

    private FrameLayout ll_main_fl_jiejia;


    /**
     * btn_left closes the screen with a slide animation; btn_right is made invisible in
     * setupViews.
     */
    private Button btn_left, btn_right, btn_submit;

    private LinearLayout ll_entenr_nav;

    private LinearLayout ll_entenr_call;


    private final String TAG = "NavActivity";

    /**
     * Created in onCreate and used by setupViews to read the stored login name.
     */
    private SpBiz spBiz;

    private TextView tv_nav_endadressname;

    private TextView tv_nav_endadress;

    private TextView tv_title;

    private TextView tv_poi_phone;

    private TextView tv_poi_shophours;

    private TextView tv_poi_tag;

    Intent intent;

    String titleStr = "";

    String navStartadress = "";

    /**
     * Start latitude from the extra pref_nav_startadressre_lat_w, 0 when the extra is absent;
     * together with longitudej it is passed to every map launcher and to startNavi.
     */
    private double latitudew = 0;

    private double longitudej = 0;

    String navEndadressr = "";

    String navEndadressrName = "";

    String telephone = "";

    String shopHours = "";

    String tagText = "";

    private Bundle bundle;

    /**
     * Destination coordinates, also 0 when their extras are missing; the three map launchers
     * receive them as strings built by concatenation with "".
     */
    private double endLatitudew = 0;

    private double endLongitudej = 0;

    String mobileStr = "";

    // 下载线程发来的进度（1001023）显示在下载对话框上
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001023) {
                // step is the cumulative number of bytes written so far; the bar's maximum was set
                // to the content length in downFile, so setProgress fills in proportion to the
                // bytes downloaded.
                int step = msg.getData().getInt("step");
                pb_progressbar.setProgress(step);
                // Both byte counts go to StringUtil.div with divisor 1024 * 1024 (1048576 bytes
                // per MB) and scale 2; pb_progressbar and tv_progressbar_r must already be
                // assigned by showAlertApkProgressbarLoad before the first progress message
                // arrives.
                tv_progressbar_r.setText(StringUtil.getDecimal(StringUtil.div(step, 1024 * 1024, 2)) + "MB/"
                        + StringUtil.getDecimal(StringUtil.div(msg.getData().getInt("step_all_premaxint"), 1024 * 1024, 2)) + "MB");
            }
        }
    };

    /**
     * Progress dialog shared by showAlertApkProgressbarLoad, which creates it, and down, which
     * cancels it once the file is written; the local dlg inside showInstallDialog shadows this
     * field, so only the progress dialog is stored here.
     */
    AlertDialog dlg;

    Button btn_cancel;

    private ProgressBar pb_progressbar;

    private TextView tv_progressbar_r, tv_progressbar_l;


    /**
     * Static lists that receive one progress bar and two labels on each downFile call; onCreate
     * replaces them with new empty lists each time the screen is created.
     */
    static ArrayList<ProgressBar> progressBaL;

    static ArrayList<TextView> textViewL;

    /**
     * File name under the external storage root; downFile writes this file and update builds the
     * same path to hand it to the installer.
     */
    public static final String UPDATE_SAVENAME = "Wlgate.apk";

    private ProgressDialog pBar;

    double mLat1 = 39.915291;
    double mLon1 = 116.403857;

    double mLat2 = 40.056858;
    double mLon2 = 116.308194;
    /**
     * Content length of the current connection, stored by the worker thread and copied into each
     * progress message for the handler.
     */
    private int getPremaxInt = 0;


    private String PREFS_NAME = "cn.mucang.xiaomi.android.wz";
    /**
     * Package names of installed apps, filled by getAllApplication during onCreate; startNavi
     * searches it and treats a null or empty list as the app being absent.
     */
    ArrayList<String> mlistAppInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navinto_activity);
        // On KitKat and later the status and navigation bars are made translucent so the layout
        // can draw beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The static download lists are replaced each time this screen is created.
        progressBaL = new ArrayList<>();
        textViewL = new ArrayList<>();
        LogUtil.d("Login-onCreate():");
        spBiz = new SpBiz(this);
        intent = getIntent();
        titleStr = intent.getStringExtra("pref_str_niname");

        // 获取电话
        telephone = intent.getStringExtra("get_telephone");
        // 获取时间
        shopHours = intent.getStringExtra("get_shophours");
        // 获取标签
        tagText = intent.getStringExtra("get_tag");

        // An empty phone, hours or tag value is replaced by one fixed placeholder string, so
        // setupViews shows that placeholder and addListener can compare telephone against the same
        // string to hide the call row.
        if (StringUtil.isNull(telephone)) {
            telephone = "\u65e0";
        }
        if (StringUtil.isNull(shopHours)) {
            shopHours = "\u65e0";
        }
        if (StringUtil.isNull(tagText)) {
            tagText = "\u65e0";
        }
        navStartadress = intent.getStringExtra("pref_nav_startadressre");
        // Missing coordinate extras default to 0.
        latitudew = intent.getDoubleExtra("pref_nav_startadressre_lat_w", 0);
        longitudej = intent.getDoubleExtra("pref_nav_startadressre_lat_j", 0);
        navEndadressr = intent.getStringExtra("pref_nav_endadressre");
        navEndadressrName = intent.getStringExtra("pref_nav_endadressre_name");

        endLatitudew = intent.getDoubleExtra("pref_nav_endadressre_lat_w", 0);
        endLongitudej = intent.getDoubleExtra("pref_nav_endadressre_lat_j", 0);
        LogUtil.d("onCreate-onCreate+latitudew:" + latitudew);
        LogUtil.d("onCreate-onCreate+longitudej:" + longitudej);

        LogUtil.d("onCreate-onCreate+navEndadressr:" + navEndadressr);

        LogUtil.d("onCreate-onCreate+navEndadressrName:" + navEndadressrName);

        LogUtil.d("onCreate-onCreate+endLatitudew:" + endLatitudew);

        LogUtil.d("onCreate-onCreate+endLongitudej:" + endLongitudej);
        // setupViews must run before addListener, because addListener attaches listeners to the
        // views setupViews looks up.
        setupViews();
        getAllApplication();
        addListener();
    }


    private void setupViews() {
        // 获取登录手机号
        mobileStr = spBiz.getLoginName();
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_left = (Button) findViewById(R.id.btn_left);
        tv_poi_phone = (TextView) findViewById(R.id.tv_poi_phone);
        tv_poi_shophours = (TextView) findViewById(R.id.tv_poi_shophours);
        tv_poi_tag = (TextView) findViewById(R.id.tv_poi_tag);
        tv_title = (TextView) findViewById(R.id.tv_title);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs);
        tv_nav_endadressname = (TextView) findViewById(R.id.tv_nav_endadressname);
        tv_nav_endadress = (TextView) findViewById(R.id.tv_nav_endadress);
        ll_entenr_nav = (LinearLayout) findViewById(R.id.ll_entenr_nav);
        ll_entenr_call = (LinearLayout) findViewById(R.id.ll_entenr_call);
        // Alpha 00 makes the title background fully transparent, so whatever is behind the title
        // shows through.
        tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        tv_title.setText("\u8be6\u60c5");

        btn_right.setVisibility(View.INVISIBLE);
        tv_nav_endadressname.setText(navEndadressrName);
        tv_nav_endadress.setText(navEndadressr);
        tv_poi_phone.setText(telephone);
        tv_poi_shophours.setText(shopHours);
        // A tag value containing ';' is shown as separate tag chips in the horizontal scroll view,
        // e.g. "a;b" gives two chips; any other value, including the placeholder, goes into the
        // single text view.
        if (tagText.contains(";")) {
            tv_poi_tag.setVisibility(View.GONE);
            horizontalScrollView.setVisibility(View.VISIBLE);
            createButtons(tagText);
        } else {
            horizontalScrollView.setVisibility(View.GONE);
            tv_poi_tag.setVisibility(View.VISIBLE);
            tv_poi_tag.setText(tagText);
        }
    }

    private void addListener() {
        ll_entenr_nav.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        ll_entenr_call.setOnClickListener(this);
        // The call row is hidden when onCreate substituted the placeholder, meaning no phone
        // number was passed in.
        if(telephone.equals("\u65e0")){
            ll_entenr_call.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Build.VERSION.SDK is the API level as a string and is parsed here; the slide transition
        // is applied only above ECLAIR (API 5).
        int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        switch (v.getId()) {
            case R.id.ll_entenr_nav:
                // The map chooser dialog has three launcher buttons and a cancel button; each
                // launcher passes the start and destination coordinates to an OpenLocalMapUtil
                // method and then dismisses the dialog.
                final Dialog mapdialog = DialogUtil.showMapDialog(this);
                mapdialog.findViewById(R.id.baidu_map).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This launcher takes the start point wrapped in a BDLocation, while the
                        // other two take all four coordinates as strings plus the destination
                        // address.
                        BDLocation bdl = new BDLocation();
                        bdl.setLatitude(latitudew);
                        bdl.setLongitude(longitudej);
                        OpenLocalMapUtil.startNative_Baidu(NavActivity.this, bdl, "" + endLatitudew, "" + endLongitudej);
                        mapdialog.dismiss();
                    }
                });
                mapdialog.findViewById(R.id.gaode_map).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        OpenLocalMapUtil.starGaoDeMap(NavActivity.this, latitudew + "", longitudej + "", endLatitudew + "",
                                endLongitudej + "", navEndadressr);
                        mapdialog.dismiss();
                    }
                });
                mapdialog.findViewById(R.id.tengxun_map).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OpenLocalMapUtil.startQQMap(NavActivity.this, latitudew + "", longitudej + "", endLatitudew + "",
                                endLongitudej + "", navEndadressr);
                        mapdialog.dismiss();
                    }
                });
                mapdialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mapdialog.dismiss();
                    }
                });
                if (currentapiVersion > Build.VERSION_CODES.ECLAIR) {
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
                break;
            case R.id.btn_left:
                // overridePendingTransition is called right after finish() so the slide animation
                // replaces the default closing animation.
                finish();
                if (currentapiVersion > Build.VERSION_CODES.ECLAIR) {
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
                break;

            case R.id.ll_entenr_call:
                doCall();
                break;
            default:
                break;

        }
    }

    private void doCall() {
        // Numbers are comma separated, e.g. "123,456" yields two rows, and the tapped row's
        // position indexes back into tels to pick the number passed to PhoneApp.call.
        final String[] tels = telephone.split(",");
        final Dialog phoneDialog = DialogUtil.showPhoneDialog(this);
        TextAdapter adapter = new TextAdapter(this, tels);
        ListView lv_phone = ((ListView) phoneDialog.findViewById(R.id.lv_phone));
        lv_phone.setDivider(new ColorDrawable(Color.parseColor("#3c3c3c")));
        lv_phone.setDividerHeight(1);
        lv_phone.setAdapter(adapter);
        // A single number gets 20 pixels of top and bottom padding inside the list.
        if (tels.length == 1) {
            lv_phone.setPadding(0, 20, 0, 20);
        }
        lv_phone.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhoneApp.call(NavActivity.this, tels[position]);
                phoneDialog.dismiss();
            }
        });
        phoneDialog.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
            }
        });
    }

    private void createButtons(String text) {
        LayoutInflater inflater = getLayoutInflater();
        // Each ';'-separated piece becomes one inflated layout_tag view appended to ll_list; an
        // empty piece between two separators still gets a chip, while trailing empty pieces are
        // dropped by String.split.
        String[] texts = text.split(";");
        LinearLayout ll_list = (LinearLayout) findViewById(R.id.ll_list);
        for (int i = 0; i < texts.length; i++) {
            // Inflated with a null parent, so the inflater does not apply the layout parameters
            // declared on the tag layout's root.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_tag, null);
            TextView tv_tag_name = (TextView) layout.findViewById(R.id.tv_tag_name);
            tv_tag_name.setText(texts[i]);
            ll_list.addView(layout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("\u56de\u9000---resultCode:" + resultCode + "-requestCode:" + requestCode);

        // Only these two request and result code pairs are recognised; in both the returned extras
        // are kept in bundle and logged, and every result is then passed on to the superclass.
        if (requestCode == 1151 && resultCode == 1009210) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    LogUtil.d("\u56de\u9000---userNmae:" + bundle);
                }
            }
        }
        if (requestCode == 1150 && resultCode == 1009110) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    LogUtil.d("\u56de\u9000---userNmae:" + bundle);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 监控/拦截/屏蔽系统按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        // Back finishes the screen with the same slide animation as btn_left and returns true so
        // the key is consumed; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (currentapiVersion > Build.VERSION_CODES.ECLAIR) {
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts navigation in the Baidu Map app when its package name appears in mlistAppInfo, and
     * otherwise opens the install prompt chain in mode "0"; mlistAppInfo must already have been
     * filled by getAllApplication, or the app is treated as missing.
     */
    public void startNavi() {
        LatLng p1 = new LatLng(latitudew, longitudej);
        LatLng p2 = new LatLng(endLatitudew, endLongitudej);
        // 判断是否安装过百度地图APP
        boolean downLoadFlag = false;
        if (mlistAppInfo != null && mlistAppInfo.size() != 0) {
            for (int i = 0; i < mlistAppInfo.size(); i++) {
                if ("com.baidu.BaiduMap".equals(mlistAppInfo.get(i))) {
                    LogUtil.d("-mlistAppInfo.get(j):" + mlistAppInfo.get(i));
                    downLoadFlag = true;
                    break;
                }
            }
        }
        if (downLoadFlag) {
            // NaviParaOption carries both points plus the start name and destination address; the
            // app is first launched through its launch intent in a new task, then openBaiduMapNavi
            // is called, and each step catches its own exception so the second step still runs if
            // the first one fails.
            NaviParaOption para = new NaviParaOption().startPoint(p1).endPoint(p2).startName(navStartadress).endName(navEndadressr);
            PackageManager manager = this.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.baidu.BaiduMap");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                MyToast.showToast(getApplicationContext(), "Package not found!", true, 0);
            }
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            }
        } else {
            showInstallDialog("", "\u60a8\u5c1a\u672a\u5b89\u88c5\u767e\u5ea6\u5730\u56feapp\u6216app\u7248\u672c\u8fc7\u4f4e\uff0c\u70b9\u51fb\u786e\u8ba4\u5b89\u88c5\uff1f", "0", this);
        }
    }

    /**
     * Shows a non-cancelable custom alert whose behaviour depends on newText: with "0" the body
     * shows cText and OK reopens this dialog in mode "1" with a download address as cText; with
     * "1" the body shows message and OK hands cText to showAlertApkProgressbarLoad as the download
     * address. The close image only cancels.
     */
    private void showInstallDialog(String message, final String cText, final String newText, final Context context) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // The dialog is shown first and its window content replaced afterwards; setting the
        // content before show() would let the AlertDialog install its own layout over it.
        dlg.show();
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.phone_alert_ok);
        TextView tv_thisaler_ttitle = (TextView) window.findViewById(R.id.tv_thisaler_ttitle);
        TextView tv_thisaler_contenb = (TextView) window.findViewById(R.id.tv_thisaler_contenb);
        TextView tv_thisaler_contena1 = (TextView) window.findViewById(R.id.tv_thisaler_contena1);
        TextView tv_thisaler_contena2 = (TextView) window.findViewById(R.id.tv_thisaler_contena2);

        tv_thisaler_ttitle.setText("\u5b89\u5168\u63d0\u793a");
        ImageView btn_cancel = (ImageView) window.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        tv_thisaler_contena1.setVisibility(View.GONE);
        tv_thisaler_contena2.setVisibility(View.GONE);
        tv_thisaler_contenb.setText(cText);
        btn_ok.setText("\u786e\u5b9a");
        if ("1".equals(newText)) {
            tv_thisaler_contenb.setText(message);
        }
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                if ("1".equals(newText)) {
                    showAlertApkProgressbarLoad(cText, "", "", context);
                } else if ("0".equals(newText)) {
                    showInstallDialog("\u5e94\u7528\u7a0b\u5e8f\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5APP\uff01", "http://p.gdown.baidu.com/0161f85fbace0d5300af7987c24a19b69ff547b3717fc49c9582008245de319098c82f35359eeb866f2c08b2206027c9f0fed6d5599492dd58f951be5e22b3b2129875b8a95c9c1878e6bf2678563618b0023f058200b3390481fd2d12de28c406874049f6d96b825b2cdf1bd67dabebf84edfb1fe0cec6193fc93645bc08bdb9196dc49596d9db1bde7ed50cfe5ba06913efe1ab18a3541b799d45bae239fc9d76bae825c840348774ab553587f07a719a560ac3a8abbbd19221a1a96d9051a1cc3675a9b834e95ee41520fdc360cc68afc238d5aab7299fb8f34aaad9f2c22c58f29b5df2eeb1196bee32f8bfb041c02c4884379cfad6609b5fa35dbb0a905baa2a93b66a8a9e4144f33459764f359d8f439118492c42f431fed19244ed4ce327576bbe3b70f911cd165304f46340f7e11040b8849fd52", "1", context);
                }
            }
        });
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back cancels on the first key-down only, ignoring repeats; returning false still
                // lets the dialog's default key handling see the event.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    dlg.cancel();
                }
                return false;
            }
        });

    }

    /**
     * Creates the progress dialog into the shared dlg field and assigns pb_progressbar and
     * tv_progressbar_r before calling downFile, because handler writes to those fields as soon as
     * progress messages arrive; any exception during setup is printed and no download starts.
     */
    private void showAlertApkProgressbarLoad(String downUrl, String versionName, String content, Context context) {
        try {
            dlg = new AlertDialog.Builder(context).create();
            dlg.show();
            dlg.setCancelable(false);
            Window window = dlg.getWindow();
            window.setContentView(R.layout.phone_alert_progressapknew);
            pb_progressbar = (ProgressBar) window.findViewById(R.id.pb_progressbar);
            tv_progressbar_r = (TextView) window.findViewById(R.id.tv_progressbar_r);
            tv_progressbar_l = (TextView) window.findViewById(R.id.tv_progressbar_l);
            // Only the right-hand label shows progress text; the left one is hidden.
            tv_progressbar_l.setVisibility(View.INVISIBLE);
            downFile(downUrl, pb_progressbar, tv_progressbar_l, tv_progressbar_r);
            dlg.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        dlg.cancel();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the views in the static lists, then streams path into the external-storage file on
     * a new thread; each buffer read sends a message with the running total, e.g. a 3000-byte body
     * read in full buffers gives totals of 1024, 2048 and 3000. Reads can return fewer bytes than
     * the buffer holds, so the totals count bytes, not reads.
     */
    void downFile(final String path, final ProgressBar pbProgressBar, TextView tv_progressbar_l, TextView tv_progressbar_r) {
        progressBaL.add(pbProgressBar);
        textViewL.add(tv_progressbar_l);
        textViewL.add(tv_progressbar_r);
        if (pBar != null) {
            pBar.show();
        }
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    LogUtil.d("downFile-run()");
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    // Connection attempts give up after 5 seconds (5 * 1000 milliseconds).
                    conn.setConnectTimeout(5 * 1000);
                    // The bar's maximum is the declared content length, set before any data is
                    // read; HttpURLConnection reports -1 when the server sends no length.
                    pbProgressBar.setMax(conn.getContentLength());
                    getPremaxInt = conn.getContentLength();
                    InputStream inStream = conn.getInputStream();
                    File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
                    FileOutputStream outStream = new FileOutputStream(file);
                    BufferedInputStream in = new BufferedInputStream(inStream);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int total = 0;
                    while ((len = in.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                        total += len;
                        Message msg = handler.obtainMessage();
                        msg.getData().putInt("step", total);
                        msg.getData().putInt("step_all_premaxint", getPremaxInt);
                        msg.what = 1001023;
                        handler.sendMessage(msg);
                    }
                    outStream.flush();
                    outStream.close();
                    in.close();
                    inStream.close();
                    // down() is reached only after a complete read; on an IOException the stack
                    // trace is printed and the progress dialog stays open.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    void down() {
        // Posted to handler so the dialogs are cancelled and the installer is started on the main
        // thread rather than on the download thread.
        handler.post(new Runnable() {
            public void run() {
                if (pBar != null) {
                    pBar.cancel();
                }
                if (dlg != null) {
                    dlg.cancel();
                }
                update();
            }
        });
    }

    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
        // 7.0 起不能把 file:// 交给安装器，改用 FileProvider 并授权读取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match the FileProvider declared in the app manifest, and
            // its configured paths must cover the external storage root, or getUriForFile throws
            // IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.jalnovo.carassistant.provider", file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // After handing the APK to the installer the screen finishes.
        startActivity(intent);
        getSharedPreferences(PREFS_NAME, 0);
        finish();
    }


    /**
     * Collects the package name of every package returned by getInstalledPackages(0) into a fresh
     * mlistAppInfo and returns it; onCreate calls it once, so apps installed afterwards are not
     * seen until the screen is created again.
     */
    private ArrayList<String> getAllApplication() {
        mlistAppInfo = new ArrayList<String>();
        PackageManager packageManager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<PackageInfo> appList = packageManager.getInstalledPackages(0);
        List<PackageInfo> mAppList_query = new ArrayList<PackageInfo>();
        Long atime = 0l;
        long lasttime[] = new long[appList.size()];
        for (int i = 0; i < appList.size(); i++) {
            PackageInfo pkg = appList.get(i);
            mAppList_query.add(pkg);
            mlistAppInfo.add(pkg.packageName);
        }
        return mlistAppInfo;
    }


    /**
     * Adapter for the phone dialog's list, with one row per entry of tels, each showing that
     * number in tv_phone.
     */
    public class TextAdapter extends BaseAdapter {
        private Context context;
        private String[] tels;

        public TextAdapter(Context context, String[] tels) {
            super();
            this.context = context;
            this.tels = tels;
        }

        @Override
        public int getCount() {
            return tels.length;
        }

        @Override
        public Object getItem(int position) {
            return tels.length;
        }

        /**
         * 改变绑定的数据
         */
        public void changeData(String[] tels) {
            this.tels = tels;
            // notifyDataSetChanged makes the attached ListView query getCount and getView again
            // against the new array.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            LogUtil.d("adapter-\\\\\0");
            // Rows are recycled: a new row is inflated and its TextView cached in a ViewHolder tag
            // only when the ListView offers no view to reuse.
            if(convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                vh.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_phone.setText(tels[position]);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, the same positions the click listener in doCall uses to
            // index tels.
            return position;
        }

        /**
         * Keeps the looked-up TextView so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView tv_phone;
        }

    }
}
