/*
 * Translates vehicle status codes 1 to 8 into bracketed status labels and marker drawable ids. The
 * string-based and int-based label methods use the same code table.
 */
package com.jalnovo.carassistant.utils;

import com.jalnovo.carassistant.R;

public class CarStatusUtil {
	/**
	 * 解析汽车状态字符串
	 * @param status
	 * @return
	 */
	public static String getStatusStr(String status){
		String gps_stattr="";
		// Trimming lets " 7 " match "7", but a null status throws here. Codes outside 1 to 8
		// return an empty string.
		status=status.toString().trim();
		if(status.equals("7")){
			gps_stattr="(在线)";
		}else if(status.equals("6")){
			gps_stattr="(报警)";
		}else if(status.equals("2")){
			gps_stattr="(离线)";
		}else if(status.equals("4")){
			gps_stattr="(停车)";
		}else if(status.equals("5")){
			gps_stattr="(行驶)";
		}else if(status.equals("3")){
			gps_stattr="(熄火)";
		}else if(status.equals("1")){
			gps_stattr="(长时间离线)";
		}else if(status.equals("8")){
			gps_stattr="(未定位)";
		}
		return gps_stattr;
	}
	/**
	 * 获取Drawable类型
	 * @param status
	 * @return
	 */
	public static int getDrawableId(int status){
		// Codes 4 and 8 use the park icon. Codes 1, 2 and any unknown code use the offline icon,
		// so offline, not the initial park value, is the real fallback.
		int drable_id=R.drawable.park_1;
		if(status==7){
			drable_id=R.drawable.online_1;
		}else if(status==6){
			drable_id=R.drawable.alarm_1;
		}else if(status==2){
			drable_id=R.drawable.off_line_1;
		}else if(status==4){
			drable_id=R.drawable.park_1;
		}else if(status==5){
			drable_id=R.drawable.run_1;
		}else if(status==3){
			drable_id=R.drawable.shut_down_1;
		}else if(status==1){
			drable_id=R.drawable.off_line_1;
		}else if(status==8){
			drable_id=R.drawable.park_1;
		}else{
			drable_id=R.drawable.off_line_1;
		}
		return drable_id;
	}
	/**
	 * 获取车辆状态类型
	 * @param status
	 * @return
	 */
	public static String getStatus(int status){
		// Same table as getStatusStr, keyed by int; unknown codes give an empty string.
		String gps_stattr="";
		if(status==7){
			gps_stattr="(在线)";
		}else if(status==6){
			gps_stattr="(报警)";
		}else if(status==2){
			gps_stattr="(离线)";
		}else if(status==4){
			gps_stattr="(停车)";
		}else if(status==5){
			gps_stattr="(行驶)";
		}else if(status==3){
			gps_stattr="(熄火)";
		}else if(status==1){
			gps_stattr="(长时间离线)";
		}else if(status==8){
			gps_stattr="(未定位)";
		}
		return gps_stattr;
	}
}
