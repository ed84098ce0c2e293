/*
 * Converts between the app's date strings and times using a few shared SimpleDateFormat patterns
 * in the China locale. Methods that parse with these formats catch the parse failure and return a
 * fallback: the input, 0, or an empty string. Callers therefore cannot tell bad input from a real
 * result without checking.
 */
package com.jalnovo.carassistant.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理工具类
 */
public class DateUtil {

	public static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat df9 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	private static final SimpleDateFormat dfMD = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	private static final SimpleDateFormat dfMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * 今天的日期，yyyy-MM-dd
	 */
	public static String getTodayDate() {
		return df.format(new Date());
	}

	/**
	 * 按指定格式返回今天的日期
	 */
	public static String getTodayDate(DateFormat format) {
		return format.format(new Date());
	}

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDate() {
		return df1.format(new Date());
	}

	/**
	 * 把yyyy-MM-dd HH:mm:ss格式的时间往前推days天
	 */
	public static String getMinusDate(String date, int days) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(df1.parse(date));
			// Subtracting on DAY_OF_MONTH lets Calendar roll across month and year boundaries, and
			// a negative days value moves the time forward.
			calendar.add(Calendar.DAY_OF_MONTH, -days);
			return df1.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss格式的时间转成毫秒，无法解析时返回0
	 */
	public static long getTimeMillis(String time) {
		try {
			return df1.parse(time).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			// 0 is also a valid epoch time, so callers cannot tell an unparsable input from a real
			// one by the value alone.
			return 0;
		}
	}

	/**
	 * 令牌的过期时刻
	 *
	 * @param expiresIn 有效时长（秒）
	 * @return 过期时刻的毫秒数
	 */
	public static String getTokenExpires(String expiresIn) {
		// The input is trimmed first, so " 3600 " gives now plus 3,600,000 ms. Non-numeric text
		// throws NumberFormatException to the caller.
		long expires = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		return String.valueOf(expires);
	}

	/**
	 * 两个日期(yyyy-MM-dd)相差的天数，from在to之后时为负数
	 */
	public static long timeDifferenceN(String from, String to) {
		try {
			long start = df.parse(from).getTime();
			long end = df.parse(to).getTime();
			// Integer division truncates toward zero, so part of a day counts as none. Going from
			// one day to the next gives 1, and the reverse gives -1.
			return (end - start) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss格式的时间显示为MM-dd HH:mm
	 */
	public static String dateFormatMD(String time) {
		return reformat(time, dfMD);
	}

	/**
	 * 列表中显示的时间，yyyy-MM-dd HH:mm
	 */
	public static String getOrderTime(String time) {
		return reformat(time, dfMinute);
	}

	/**
	 * Input that StringUtil.isNull accepts gives an empty string. Text that does not match
	 * yyyy-MM-dd HH:mm:ss is returned unchanged, so display code gets no exception from here.
	 */
	private static String reformat(String time, SimpleDateFormat format) {
		if (StringUtil.isNull(time)) {
			return "";
		}
		try {
			return format.format(df1.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

}
