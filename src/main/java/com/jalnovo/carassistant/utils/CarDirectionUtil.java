/*
 * Turns a heading-angle string into a compass-sector label, or into an {x, y} pixel offset chosen
 * by quadrant.
 */
package com.jalnovo.carassistant.utils;

public class CarDirectionUtil {

	public static String parseDirection(String direction){
		if(!Tools.isNull(direction)){
			double dou=Double.parseDouble(direction);
			// Exact 0, 90, 180, 270 and 360 get due-direction labels, and values between them get
			// a diagonal sector; for example, 135 is above 90 and below 180, so it is southeast.
			// Negative values land in northeast, and values above 360 get an error note appended.
			if(dou==0){
				direction="正北"+"方向";
			}else if(dou<90){
				direction="东北"+"方向";
			}else if(dou==90){
				direction="正东"+"方向";
			}else if(dou<180){
				direction="东南"+"方向";
			}else if(dou==180){
				direction="正南"+"方向";
			}else if(dou<270){
				direction="西南"+"方向";
			}else if(dou==270){
				direction="正西"+"方向";
			}else if(dou<360){
				direction="西北"+"方向";
			}else if(dou==360){
				direction="正北"+"方向";
			}else{
				direction+="数据错误！";
			}
		}
		return direction;
	}
	
	/**
	 * Up to 90 gives {7, -20} and 180 to 270 gives {-7, 20}. Other ranges up to 360, and input for
	 * which Tools.isNull is true, give {-7, -20}. Values over 360 leave {0, 0}.
	 */
	public static int[] parsePLZ(String PLZ){
		int[] direction=new int[2];
		if(!Tools.isNull(PLZ)){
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
}
