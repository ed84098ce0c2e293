/*
 * Shows one user picture full screen under a title, taking the image address from the "url" extra
 * and the title from the "pref_str_niname" extra. onCreate sets the layout, makes the system bars
 * translucent on KitKat and later, then hands off to setupViews to bind the views. The title-bar
 * button, the back key and a cancel view all close the screen with the same slide animation. Two
 * other views start a camera capture or a gallery pick for a result.
 */
package com.jalnovo.carassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UserPicActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_left;
	private ImageView iv_pic;
	private String titleStr;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_pic);
        // The translucent status and navigation flags were added in API 19, so they are set only
        // from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setupViews();
	}
    private void setupViews() {
    	iv_pic = (ImageView) findViewById(R.id.iv_pic);
    	String picUrl = getIntent().getStringExtra("url");
    	// With a missing or empty extra the image view keeps its layout contents; otherwise
    	// ImageLoader fetches the picture asynchronously, using options built around the default
    	// user icon drawable.
    	if(!StringUtil.isNull(picUrl)){
    		ImageLoader.getInstance().displayImage(picUrl,iv_pic,ImageOptionsUtils.getOptions(R.drawable.user_default_icon_dp_72, true,true));
    	}
    	btn_left = (Button) findViewById(R.id.btn_left);
    	tv_title = (TextView) findViewById(R.id.tv_title);
    	titleStr = getIntent().getStringExtra("pref_str_niname");
		// The alpha byte of "#00FFFFFF" is 00, so the title background is fully transparent
		// whatever the RGB part says.
		tv_title.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    	tv_title.setText(titleStr);
    	btn_left.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				UserPicActivity.this.finish();
				// Build.VERSION.SDK is the API level as a string; on API 21, "21" parses to 21,
				// which is above 5, so the slide plays. overridePendingTransition has to come
				// right after finish() to apply to this exit.
				if(Integer.valueOf(Build.VERSION.SDK).intValue() > 5)
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);	
			}
		});
	}
    @SuppressWarnings("static-access")
    @Override
    public void onClick(View v) {
        // Parsed once before the switch; only the cancel branch reads it.
        int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
        switch (v.getId()) {
        case R.id.fl_basic_sex_nan:// 从相机获取
            // The camera app writes the full-size photo to xiaoma.jpg at the root of external
            // storage, and the result comes back with request code 2.
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg")));
            startActivityForResult(intent2, 2);
            break;
        case R.id.fl_basic_sex_nv:// 从相册获取
            // The pick is limited to image types in external media, and the result comes back with
            // request code 1.
            Intent intent1 = new Intent(Intent.ACTION_PICK, null);
            intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent1, 1);
            break;
        case R.id.fl_basic_sex_cancal:
            finish();
            if(sdkVersion > 5)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);   
            break;
        }
      
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        @SuppressWarnings("static-access")
        int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
       
        // Returning true consumes the back key, so the default handling does not close the screen
        // a second time without the slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if(sdkVersion > 5)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);   
            return true;
            }
        return super.onKeyDown(keyCode, event);
        }

}
