package com.jalnovo.carassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.R;

/**
 * Pull to refresh around one content view (the layout's only child). While the content is at its
 * top (setScroll(false)), dragging down moves it and a "下拉刷新" head into view; letting go past
 * the head's height calls onRefresh, and refreshFinish(state) shows the outcome and closes the
 * head. Every move of the content is also told to the OnPullListener as (distance, head height).
 */
public class PullToRefreshLayout extends FrameLayout {
	private OnPullListener onPullListener;
	private OnRefreshListener onRefreshListener;
	private TextView headView;
	private View contentView;
	private float refreshDist;
	private float pullDown = 0;
	private float lastY;
	private boolean scroll = false;
	private boolean refreshing = false;
	private boolean pulling = false;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp is 180 px at density 3. It is both the head's height and the pull distance that
		// triggers a refresh.
		refreshDist = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = getChildAt(0);
		headView = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.pull_to_refresh_layout_head, this, false);
		// The height is set before addView so the head is laid out at refreshDist. Added after the
		// content, the head draws above it.
		headView.getLayoutParams().height = (int) refreshDist;
		addView(headView);
		// This places the head fully above the top edge and tells the listener (0, refreshDist).
		movePull(0);
	}

	public void setOnPullListener(OnPullListener listener) {
		onPullListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * True while the content is scrolled away from its top: pulling is then left to the content.
	 */
	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	/**
	 * Ends a refresh: the head shows the outcome for a moment (0 succeeded, any other value
	 * failed), then closes.
	 */
	public void refreshFinish(int refreshResult) {
		headView.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
		// refreshing stays true for these 500 ms, so movePull does not overwrite the outcome text.
		// It is cleared before closing so the label resets to 下拉刷新.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				movePull(0);
			}
		}, 500);
	}

	private void movePull(float distance) {
		// Dragging back up past the starting point is clamped at 0.
		pullDown = distance < 0 ? 0 : distance;
		if (contentView != null) {
			contentView.setTranslationY(pullDown);
		}
		headView.setTranslationY(pullDown - refreshDist);
		if (!refreshing) {
			headView.setText(pullDown >= refreshDist ? "释放立即刷新" : "下拉刷新");
		}
		if (onPullListener != null) {
			onPullListener.onPull(pullDown, refreshDist);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag with the content at its top is taken from the content.
			if (!scroll && !refreshing && ev.getY() - lastY > 0) {
				// Taking the event here sends the rest of the gesture to onTouchEvent. setScroll
				// must be kept current by the caller, because it is all this layout knows of the
				// content's position.
				pulling = true;
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// The layout claims the gesture only when a pull could start. Otherwise the down event
			// goes unhandled.
			return !scroll && !refreshing;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored during a refresh, so the head stays at refreshDist until
			// refreshFinish.
			if (!refreshing) {
				pulling = true;
				// The content follows the finger at half its speed.
				movePull(pullDown + (ev.getY() - lastY) / 2);
			}
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling && !refreshing) {
				pulling = false;
				// A release at or past refreshDist holds the head open and calls onRefresh once
				// per release. A shorter pull snaps back to 0.
				if (pullDown >= refreshDist) {
					refreshing = true;
					headView.setText("正在刷新...");
					movePull(refreshDist);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(this);
					}
				} else {
					movePull(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnPullListener {
		void onPull(float distance, float refreshDist);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}
}
