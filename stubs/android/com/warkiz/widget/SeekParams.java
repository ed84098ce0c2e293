// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget), which no registry serves: what a
// seek reports, here the tick text the app shows.
package com.warkiz.widget;

public class SeekParams {
	public String tickText;

	SeekParams(String tickText) {
		this.tickText = tickText;
	}
}
