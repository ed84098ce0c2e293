/*
 * Shows an about screen. On creation it sets the layout, makes the status and navigation bars
 * translucent on KitKat and newer, binds views, attaches click handlers, and then fills in the
 * version text and the logo. Two text views open ClauseActivity with a "type" extra: 1 for the
 * clause view and 0 for the user view. Both use a slide transition, and the left button finishes
 * the activity.
 */
package com.jalnovo.carassistant.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.VersionBiz;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AboutActivity extends BaseActivity {
	private static final String TAG = "About";
	private TextView tv_title;
	private Button btn_left;
	
	private TextView tv_clause,tv_user;
	private ImageView iv_logo;
	private TextView tv_about,tv_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			//透明导航栏  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The order matters: addListener and initData use the view fields that setupViews assigns,
		// and would throw NullPointerException if they ran first.
		setupViews();
		addListener();
		initData();
	}
	private void initData() {
        // Any failure while reading the version is only printed, so the version view keeps its
        // layout text and the logo still loads.
        try {
            VersionBiz vb = new VersionBiz(AboutActivity.this);
            String versionName = vb.getVersionName();
            tv_version.setText("Version " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The logo is loaded through the shared ImageLoader singleton, with display options built
        // by ImageOptionsUtils from ico_logo.
        ImageLoader.getInstance().displayImage("drawable://2131427367", iv_logo, ImageOptionsUtils.getOptions(R.mipmap.ico_logo, true, true, 15));
	}

	private void setupViews() {
		iv_logo=(ImageView) findViewById(R.id.iv_logo);
		tv_about=(TextView) findViewById(R.id.tv_about);
		tv_clause=(TextView) findViewById(R.id.tv_clause);
		tv_user=(TextView) findViewById(R.id.tv_user);
		tv_version=(TextView)findViewById(R.id.tv_version);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("关于我们");
		// The title text is set, but the view is then hidden, so the text never shows.
		tv_title.setVisibility(View.GONE);
		btn_left=(Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
			
		});
	}
	private void addListener() {
		tv_clause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iClause=new Intent(AboutActivity.this,ClauseActivity.class);
				iClause.putExtra("type",1);
				startActivity(iClause);
				// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
				// check that it is above 5.
				if(Integer.valueOf(android.os.Build.VERSION.SDK) > 5)
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		tv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iUser=new Intent(AboutActivity.this,ClauseActivity.class);
				iUser.putExtra("type",0);
				startActivity(iUser);
				if(Integer.valueOf(android.os.Build.VERSION.SDK) > 5)
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	/**
	 * Gets this app's own PackageInfo from PackageManager with no flags and returns its
	 * versionName; a lookup failure is thrown to the caller.
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		return packInfo.versionName;
	}
}
