// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget), which no registry serves: what a
// seek reports.
package com.warkiz.widget;

public class SeekParams {
	public IndicatorSeekBar seekBar;
	public int progress;
	public String tickText;
	public boolean fromUser;

	SeekParams(IndicatorSeekBar seekBar) {
		this.seekBar = seekBar;
	}
}
