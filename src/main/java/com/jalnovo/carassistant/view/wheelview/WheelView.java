/*
 * Draws a wheel of NumericWheelAdapter items and lets a drag change the selected index. setAdapter
 * supplies the items and clamps the index, onTouchEvent moves it by whole rows, and onDraw paints
 * the current item with up to two on each side around the view's middle; callers read the choice
 * through getCurrentItem.
 */
package com.jalnovo.carassistant.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of items: the current item in the middle, two neighbours above and below in grey.
 * Dragging up or down moves the current item one row at a time.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private Paint paint;
	private float itemHeight;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		itemHeight = paint.getTextSize() * 2;
	}

	/**
	 * Sets the items; the current item is kept when the new range still holds it.
	 */
	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			// An index past the new end moves to the last item, so 30 with 28 items becomes 27; an
			// empty or null adapter gives 0.
			currentItem = count > 0 ? count - 1 : 0;
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (paint.getTextSize() * 4), widthMeasureSpec);
		int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		// Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the text sits centred on the middle.
		float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			// Indexes before 0 or past the end give null and are skipped, so the ends of the range
			// show blank rows beside them.
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
				canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast truncates toward zero, so a drag down of 2.5 rows gives 2 steps, which move
			// back two items; lastY advances only by whole rows, so the half row carries over.
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0 && adapter != null) {
				int item = currentItem - steps;
				currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, item));
				lastY += steps * itemHeight;
				invalidate();
			}
			break;
		}
		// Claiming every event keeps the move events coming after the down.
		return true;
	}
}
