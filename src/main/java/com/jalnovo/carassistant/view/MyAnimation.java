package com.jalnovo.carassistant.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * A busy spinner: turns its view round its centre once a second until cancel() is called.
 */
public class MyAnimation extends Animation {
	private float centerX;
	private float centerY;

	public MyAnimation() {
		setDuration(1000);
		setRepeatCount(INFINITE);
		setInterpolator(new LinearInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// initialize runs with the view's size before the first frame, so the pivot is the view's
		// own centre.
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With linear timing the view has turned 90 degrees a quarter of the way through each
		// second.
		t.getMatrix().setRotate(360 * interpolatedTime, centerX, centerY);
	}
}
