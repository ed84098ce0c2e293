/*
 * Counts down on a TextView as "跳过 Ns" and fires a one-shot end callback, either when the timer
 * runs out or when a caller invokes onFinish early.
 */
package com.jalnovo.carassistant.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时，在TextView上显示剩余秒数，结束时回调
 */
public class TimeCountUtil extends CountDownTimer {

	/**
	 * 倒计时结束回调
	 */
	public interface onTimerEndCallBack {
		void onEnd();
	}

	private TextView textView;
	private onTimerEndCallBack callBack;
	private boolean ended = false;

	/**
	 * @param millisInFuture 总时长（毫秒）
	 * @param countDownInterval 间隔（毫秒）
	 * @param textView 显示倒计时的控件
	 */
	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, TextView textView) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	public void setOnTimerEndCallBack(onTimerEndCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Adding 999 rounds up to whole seconds: 4200 ms left shows 5s, and 4000 ms shows 4s.
		textView.setText("跳过 " + (millisUntilFinished + 999) / 1000 + "s");
	}

	/**
	 * 倒计时结束，或跳过时手动调用；只回调一次
	 */
	@Override
	public void onFinish() {
		if (ended) {
			return;
		}
		ended = true;
		if (callBack != null) {
			callBack.onEnd();
		}
	}

	/**
	 * 停止倒计时，控件上显示text
	 */
	public void onStop(String text) {
		// After cancel the timer no longer calls onFinish, so the end callback fires only if a
		// caller invokes it.
		cancel();
		textView.setText(text);
	}

}
