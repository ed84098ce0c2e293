/*
 * Maps a numeric device type code to a display label; codes 11, 14, 15 and 16 have labels, and any
 * other code gets the code-11 label.
 */
package com.jalnovo.carassistant.utils;

public class CarDeviceTypeUtil {

	public static String getDeviceType(int type){
		String TypeStr="部标";
		if(type==11){//部标
			TypeStr="部标";
		}else if(type==14){
			TypeStr="华宝";
		}else if(type==15){
			TypeStr="赢时通";
		}else if(type==16){
			TypeStr="中导";
		}else{
			TypeStr="部标";
		}
		return TypeStr;
	}
}
