// Stand-in for Android-PickerView 3.x's TimePickerView (com.bigkoo.pickerview), which no registry
// serves: a date and time picker dialog that shows the app's custom layout, fills its
// "timepicker" container with Android's DatePicker and TimePicker, and hands the chosen date to
// the listener on returnData().
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	private final Builder builder;
	private final Dialog dialog;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	private TimePickerView(Builder b) {
		builder = b;
		Context context = b.context;
		View root = LayoutInflater.from(context).inflate(b.layoutRes, null);
		int containerId = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
		View found = containerId == 0 ? null : root.findViewById(containerId);
		ViewGroup container = found instanceof ViewGroup ? (ViewGroup) found : (ViewGroup) root;
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		if (b.startDate != null) {
			datePicker.setMinDate(b.startDate.getTimeInMillis());
		}
		if (b.endDate != null) {
			datePicker.setMaxDate(b.endDate.getTimeInMillis());
		}
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		// Any true year, month or day flag shows the whole DatePicker, and the hour or minute flag
		// shows the whole TimePicker. The real picker shows one wheel for each true flag,
		// including type[5] for seconds.
		if (b.type[0] || b.type[1] || b.type[2]) {
			container.addView(datePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (b.type[3] || b.type[4]) {
			container.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setDate(b.date != null ? b.date : Calendar.getInstance());
		dialog = new Dialog(context);
		dialog.setContentView(root);
		dialog.setCancelable(b.outSideCancelable);
		if (b.customListener != null) {
			b.customListener.customLayout(root);
		}
	}

	public void setDate(Calendar date) {
		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(date.get(Calendar.MINUTE));
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/** Hands the date and time shown in the pickers (seconds zero) to the listener. */
	public void returnData() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// type[5] is never read here. The real picker returns the seconds wheel's value when that
		// flag is set.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				builder.type[3] ? timePicker.getHour() : 0, builder.type[4] ? timePicker.getMinute() : 0, 0);
		builder.listener.onTimeSelect(c.getTime(), null);
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private boolean[] type = {true, true, true, true, true, true};
		private Calendar date, startDate, endDate;
		private int layoutRes;
		private CustomListener customListener;
		private boolean outSideCancelable = true;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public Builder setLayoutRes(int res, CustomListener customListener) {
			this.layoutRes = res;
			this.customListener = customListener;
			return this;
		}

		public Builder setOutSideCancelable(boolean cancelable) {
			this.outSideCancelable = cancelable;
			return this;
		}

		// The wheels' looks: Android's pickers draw themselves, so these change nothing here.
		public Builder setContentSize(int size) {
			return this;
		}

		public Builder setTextColorCenter(int color) {
			return this;
		}

		public Builder isCyclic(boolean cyclic) {
			return this;
		}

		public Builder isCenterLabel(boolean centerLabel) {
			return this;
		}

		public Builder setDividerColor(int color) {
			return this;
		}

		public Builder setBgColor(int color) {
			return this;
		}

		public Builder setLineSpacingMultiplier(float multiplier) {
			return this;
		}

		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
			return this;
		}

		/**
		 * Ignored here: the real picker adds itself to this view group, while this stub always
		 * shows a Dialog.
		 */
		public Builder setDecorView(ViewGroup decorView) {
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}
}
