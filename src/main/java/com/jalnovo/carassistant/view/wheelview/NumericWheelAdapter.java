package com.jalnovo.carassistant.view.wheelview;

/**
 * The items of a wheel: the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter {
	private int min;
	private int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		// min 1 and max 12 give 12 items; max below min gives none.
		return max < min ? 0 : max - min + 1;
	}

	/**
	 * The text of the item at index, or null outside the range.
	 */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// With min 1990, index 5 gives "1995".
		return String.valueOf(min + index);
	}
}
