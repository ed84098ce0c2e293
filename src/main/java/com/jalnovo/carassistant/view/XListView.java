package com.jalnovo.carassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.carassistant.R;

/**
 * A ListView with pull to refresh and load more. Row 0 is the refresh header, so the first data
 * row is at position 1; the header and the footer are not clickable rows. Pulling the header past
 * its height and letting go calls onRefresh; tapping the footer, or stopping a scroll at the end
 * of the list, calls onLoadMore while load more is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener listener;
	private TextView tv_header;
	private TextView tv_footer;
	/**
	 * -1 means no touch gesture is under way; a MOVE that arrives without a DOWN takes its own
	 * position as the start.
	 */
	private float lastY = -1;
	private int refreshHeight;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean pullLoadEnable = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		tv_header = (TextView) header.findViewById(R.id.tv_xlistview_header);
		addHeaderView(header, null, false);
		// 60 dp in pixels, so a density of 2 gives 120 px. A pull past this height that is then
		// let go starts a refresh.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		tv_footer = (TextView) footer.findViewById(R.id.tv_xlistview_footer);
		tv_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer stays hidden until setPullLoadEnable(true).
		tv_footer.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		// The list is its own scroll listener, which is what loads at the end; a later
		// setOnScrollListener would replace it and stop that.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows or hides the "load more" footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			tv_footer.setText(loading ? "正在加载..." : "加载更多");
			tv_footer.setVisibility(View.VISIBLE);
		} else {
			tv_footer.setVisibility(View.GONE);
		}
	}

	/**
	 * True from the start of a load more until stopLoadMore.
	 */
	public boolean isLoading() {
		return loading;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			tv_footer.setText("加载更多");
		}
	}

	private void startLoadMore() {
		// This stops a second load while one runs, and any load while load more is off.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		tv_footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return tv_header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// A drag back up can make the new height negative.
		if (height < 0) {
			height = 0;
		}
		// The header layout must place tv_header in a LinearLayout, or this cast fails.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_header.getLayoutParams();
		lp.height = height;
		tv_header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows only at the top of the list and only while no refresh is running.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The header grows slower than the finger moves: a 90 px drag adds 50 px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				tv_header.setText(getHeaderHeight() > refreshHeight ? "松开刷新" : "下拉刷新");
				// This keeps the header row in view, and returning true stops the list from
				// scrolling under the finger.
				setSelection(0);
				return true;
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture. A header past refreshHeight snaps
			// to that height and refreshes; a smaller one collapses.
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					tv_header.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this holds only when the footer row is on
		// screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
