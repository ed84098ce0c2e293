package com.jalnovo.carassistant.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.R;

/**
 * Toast各个版本间样式不统一，这里统一一下样式
 * 
 * 
 */
@SuppressLint("ResourceAsColor")
public class MyToast {
	public static Toast toast;
	private static View view;
	private static LayoutInflater inflater;
	private static TextView tv;
	private static ImageView iv_laugh,iv_cry;
	/**
	 * 居中显示的短提示，每次都新建一个Toast
	 * 
	 * @param context
	 * @param info
	 */
	
	public static void showtips(Context context, String info) {
		toast = Toast.makeText(context, info,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The cast relies on the default toast view being a LinearLayout.
		LinearLayout layout = (LinearLayout) toast.getView();
		layout.setGravity(Gravity.CENTER);
		LinearLayout toastView = (LinearLayout) View.inflate(context,
				R.layout.taost, null);

		layout.setBackgroundColor(context.getResources().getColor(R.color.transparence));

		// Index 0 puts the inflated layout above the default message text.
		layout.addView(toastView, 0);
		toast.show();
	}
	
	/**
	 * 微信式Toast
	 * @param context
	 * @param info
	 * @param timespan 未使用，始终显示短Toast
	 * @param emotion  表情  0 代表笑脸，其他代表哭脸
	 */
	public static void showToast(Context context,String info,boolean timespan,int emotion){
		
		// The boolean timespan is ignored and 0 (short) is always passed; emotion 0 maps to the
		// happy face and any other value to the crying face.
		showToast(context,info,Toast.LENGTH_SHORT,emotion==0?true:false);
		
		
	}
	/**
	 * 微信式Toast
	 * @param context
	 * @param info
	 * @param timespan 可以自己设置显示时间
	 * @param moodhappy 是开心还是不开心
	 */
	public static void showToast(Context context,String info,int timespan,boolean moodhappy){
		// On Huawei devices any earlier toast is cancelled and dropped, so a new toast and view
		// are built on every call.
		if(StringUtil.isHuawei){
			if(toast!=null){
				//华为手机上先取消旧的Toast，再重新创建
	     		   toast.cancel();
	     		  toast=null;
	     	   }
		}
		
		// Otherwise an existing toast built here is reused: only text, icon and duration change below, so
		// repeated calls update one toast instead of stacking new ones. A toast that showtips,
		// showOKtips or showNewtips left in the field has another view, so a new one is built.
		if(toast==null||toast.getView()!=view){
			view = LayoutInflater.from(context).inflate(R.layout.toast_new, null);
			
		
		toast = Toast.makeText(context,
				info, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view); 
		tv = (TextView) view.findViewById(R.id.toast_tv);
		iv_laugh = (ImageView)view.findViewById(R.id.iv_toast_laugh);
		iv_cry=(ImageView)view.findViewById(R.id.iv_toast_cry);
		}
		if(moodhappy){
			iv_cry.setVisibility(View.GONE);
			iv_laugh.setVisibility(View.VISIBLE);
		}else{
			iv_laugh.setVisibility(View.GONE);
			iv_cry.setVisibility(View.VISIBLE);
		}
		tv.setText(info);
		// Toast only honours LENGTH_SHORT (0) and LENGTH_LONG (1), so timespan works as one of
		// those two levels rather than a time in milliseconds.
		toast.setDuration(timespan);
		toast.show();
	}
	

	/**
	 *发提示快速自动消失，与showtips(Context context, String info)相同。
	 *
	 */
	
	public static void showOKtips(Context context, String info) {
		toast = Toast.makeText(context, info,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		LinearLayout layout = (LinearLayout) toast.getView();
		layout.setGravity(Gravity.CENTER);
		LinearLayout toastView = (LinearLayout) View.inflate(context,
				R.layout.taost, null);
		layout.setBackgroundColor(context.getResources().getColor(R.color.transparence));

		layout.addView(toastView, 0);
		toast.show();
	}
	/**
	 * 带表情的Toast，每次新建
	 * @param context
	 * @param info 
	 * @param timeLong true为短时间显示，false为长时间显示
	 * @param emotion 心情 0欢喜笑脸，其他悲伤哭脸
	 */
	public static void showNewtips(Context context, String info,boolean timeLong,int emotion){
		toast=new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
	
		// true selects the short duration and false the long one.
		if(timeLong){//TODO 目前对这个显示时间而言,只有0和1两个等级，没有3.5s,2s 等之类的控制
			toast.setDuration(Toast.LENGTH_SHORT);
		}else {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		View tipView = LayoutInflater.from(context).inflate(R.layout.toast_new, null);
         TextView tipText=(TextView) tipView.findViewById(R.id.toast_tv);
         ImageView cry_pic=(ImageView) tipView.findViewById(R.id.iv_toast_cry);
         ImageView laugh_pic=(ImageView) tipView.findViewById(R.id.iv_toast_laugh);
         tipText.setText(info);
         if(emotion==0){//如果值等于0则是笑脸
        	 cry_pic.setVisibility(View.GONE);
        	 laugh_pic.setVisibility(View.VISIBLE);
        	 
         }else {
         
         
        	 laugh_pic.setVisibility(View.GONE);
        	 cry_pic.setVisibility(View.VISIBLE);
         }
      
		toast.setView(tipView);
		toast.show();
	}

	

}
