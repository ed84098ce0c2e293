/*
 * Converts between dp and px using the display density, maps a heading to a marker offset, and
 * names a vehicle colour code.
 */
package com.jalnovo.carassistant.utils;

import android.content.Context;

public class CarUtil {

	/**
	 * dp 转 px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue)
	{
		 final float scale = context.getResources().getDisplayMetrics().density;
		 // Adding 0.5 before the int cast rounds positive values to the nearest integer; for
		 // example, 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5 px.
		 return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * px 转 dp
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	/**
	 * 根据方向角获取偏移量
	 * @param PLZ
	 * @return
	 */
	public static int[] parsePLZ(String PLZ){
		int[] direction=new int[2];
		// Uses the same ranges as CarDirectionUtil.parsePLZ, but only null takes the default
		// branch. An empty or non-numeric string throws NumberFormatException.
		if(PLZ!=null){
			double dou=Double.parseDouble(PLZ);
			if(dou<=90){
				direction[0]=7;
				direction[1]=-20;
			}else if(dou<=180){
				direction[0]=-7;
				direction[1]=-20;
			}else if(dou<=270){
				direction[0]=-7;
				direction[1]=20;
			}else if(dou<=360){
				direction[0]=-7;
				direction[1]=-20;
			}
		}else{
			direction[0]=-7;
			direction[1]=-20;
		}
		return direction;
	}
	
	/**
	 * 获得车辆颜色名称
	 * @param color
	 * @return
	 */
	public static String getCarColorByType(int color){
		String name="其他颜色";
		// Codes 1 to 4 have named colours; any other code keeps the default "other colour" label.
		switch(color){
		case 1:
			name="蓝色";
			break;
		case 2:
			name="黄色";
			break;
		case 3:
			name="黑色";
			break;
		case 4:
			name="白色";
			break;
		}
		return name;
	}
}
