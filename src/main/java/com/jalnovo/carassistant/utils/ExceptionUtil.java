/*
 * Helpers for reporting exceptions. getInfo turns the top stack frame of an exception into a
 * "class.method:line" string. Each send method posts an empty Message to the given Handler that
 * carries only a fixed what code, then logs the exception through LogUtil.d. The numbered variants
 * differ only in that code (100320, 100420, 100330, 100430), so the receiving handler tells them
 * apart by what alone.
 */
package com.jalnovo.carassistant.utils;

import android.os.Handler;
import android.os.Message;

public class ExceptionUtil {
    /**
     * 获取异常位置信息
     */
    public static String getInfo(Exception e) {
        StackTraceElement[] els = e.getStackTrace();
        if (null != els && els.length != 0) {
            return els[0].getClassName() + "." + els[0].getMethodName() + ":" + els[0].getLineNumber();
        } else {
            // An exception with no recorded frames yields the four-letter text "null", not a null
            // reference.
            return "null";
        }
    }

    /**
     * 连接超时
     */
    public static void sendConnectedTimeout(Handler handler, Exception exception) {
        // The message is sent before the log call, and sendMessage is called on handler directly,
        // so the caller has to pass a non-null Handler.
        Message msg = new Message();
        msg.what = 1003;
        handler.sendMessage(msg);
        LogUtil.d("error in :" + exception);
    }

    /**
     * 解析失败
     */
    public static void sendJsonParseError(Handler handler, Exception exception) {
        Message msg = new Message();
        msg.what = 1004;
        handler.sendMessage(msg);
        LogUtil.d("error in :" + exception);
    }


    /**
     * 连接超时
     */
    public static void sendConnectedTimeout2(Handler handler, Exception exception) {
        Message msg = new Message();
        msg.what = 100320;
        handler.sendMessage(msg);
        LogUtil.d("error in :" + exception);
    }

    /**
     * 解析失败
     */
    public static void sendJsonParseError2(Handler handler, Exception exception) {
        Message msg = new Message();
        msg.what = 100420;
        handler.sendMessage(msg);
        LogUtil.d("error in :" + exception);
    }

    /**
     * 连接超时
     */
    public static void sendConnectedTimeout3(Handler handler, Exception exception) {
        Message msg = new Message();
        msg.what = 100330;
        handler.sendMessage(msg);
        LogUtil.d("error in :" + exception);
    }

    /**
     * 解析失败
     */
    public static void sendJsonParseError3(Handler handler, Exception exception) {
        Message msg = new Message();
        msg.what = 100430;
        handler.sendMessage(msg);
        LogUtil.d("error in :" + exception);
    }

}
