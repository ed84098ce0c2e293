package com.jalnovo.carassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener, on every scroll, whether it sits at its top and whether it
 * has reached its bottom.
 */
public class MyScrollview extends ScrollView {
	private ISmartScrollChangedListener listener;

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null) {
			return;
		}
		// Both callbacks fire on every scroll change, top first, each with true or false.
		listener.onScrolledToTop(getScrollY() == 0);
		// The view is at the bottom when the visible height reaches the first child's height. With
		// no child it is never at the bottom.
		boolean bottom = getChildCount() > 0
				&& getScrollY() + getHeight() >= getChildAt(0).getHeight();
		listener.onScrolledToBottom(bottom);
	}

	public interface ISmartScrollChangedListener {
		void onScrolledToBottom(boolean isBottom);

		void onScrolledToTop(boolean isTop);
	}
}
