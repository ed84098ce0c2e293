// Stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry serves: Android's SeekBar
// between android:min and android:max that reports each move, with its value as the tick text,
// through SeekParams.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
	private OnSeekChangeListener listener;

	public IndicatorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) {
					// Only tickText is set; the library also reports the progress and whether the
					// user moved it.
					listener.onSeeking(new SeekParams(String.valueOf(progress)));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStartTrackingTouch(IndicatorSeekBar.this);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStopTrackingTouch(IndicatorSeekBar.this);
				}
			}
		});
	}

	public void setProgress(float progress) {
		setProgress(Math.round(progress));
	}

	public void setOnSeekChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	public void tickMarksColor(ColorStateList colors) {
		setTickMarkTintList(colors);
	}

	// This stand-in draws no tick texts, so their colours are not kept.
	public void tickTextsColorStateList(ColorStateList colors) {
	}
}
