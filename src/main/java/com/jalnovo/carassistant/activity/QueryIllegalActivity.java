/*
 * Shows a web page in a WebView for the logged-in user. Links stay inside the view, and the back
 * key walks the page history before it closes the activity. The URL is built in onCreate from
 * Constants.ILLEGAL_URL, the id of the user found by the saved login name, and a fixed usertype of
 * 2.
 */
package com.jalnovo.carassistant.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.utils.Constants;

public class QueryIllegalActivity extends BaseActivity implements View.OnClickListener{
	private WebView webview;
	private SpBiz spBiz;
	private Button bt_left;
	private TextView title_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_illegal);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
		}
		title_tv = (TextView) findViewById(R.id.tv_title);
		title_tv.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		title_tv.setText("违章查询");
		bt_left = (Button) findViewById(R.id.btn_left);
		bt_left.setOnClickListener(this);
		spBiz = new SpBiz(this);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Looks up the user record by the login name stored through SpBiz and takes its id for the
        // query string.
        String userId = UserBiz.getInstance().getInfoByLoginName(spBiz.getLoginName()).getId();
    	int usertype = 2;
        // For example, user id 42 gives ILLEGAL_URL?userid=42&usertype=2.
        String url = Constants.ILLEGAL_URL + "?userid="+userId+"&usertype="+usertype;
        webview.loadUrl(url);
        webview.setWebViewClient(new HelloWebViewClient());
	}
	@Override
	public void onClick(View view) {
		finish();
	}
	private class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Loads every followed link in the same WebView and reports it as handled.
	        view.loadUrl(url);
	        return true;
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through the page history; once none is left, back closes the activity, and
	    // any other key is reported as unhandled.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
	    	webview.goBack();
	    	return true;
	    }else if(keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack()){
	    	webview.goBack();
	    	finish();
	    	return true;
	    }
	    return false;
	}

}
