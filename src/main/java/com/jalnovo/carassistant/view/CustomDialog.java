/*
 * Builds a dialog from the custom_dialog layout. Builder stores the title, message, content view,
 * button texts and listeners. create inflates the layout, fills each part that was set and hides
 * each part that was not, down to the divider lines, then returns the dialog without showing it.
 * Button clicks go through setButton, which hands the dialog and the DialogInterface button
 * constant to the listener.
 */
package com.jalnovo.carassistant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.R;

/**
 * The app's own alert dialog: a title, a message or a content view, and up to two buttons. It is
 * built through {@link Builder}; a part that is not set is hidden.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter returns the builder so calls can be chained; nothing is built until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private boolean povitivity;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * True draws the positive button as the stressed choice (blue and bold); false draws both
		 * buttons alike.
		 */
		public Builder setPovitivity(boolean povitivity) {
			this.povitivity = povitivity;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each call makes a new dialog, so one builder can create several; a set contentView
			// is then moved into the newest one.
			final CustomDialog dialog = new CustomDialog(context);
			// Must run before setContentView, since a window feature cannot be requested once
			// content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Set by id so the layout keeps its own width.
			dialog.setContentView(R.layout.custom_dialog);
			View layout = dialog.findViewById(R.id.ll_dialog_root);
			// Clearing the window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			TextView tv_title = (TextView) layout.findViewById(R.id.tv_dialog_title);
			// Only null hides the title, and likewise the message; an empty string keeps an empty
			// line.
			if (title != null) {
				tv_title.setText(title);
			} else {
				tv_title.setVisibility(View.GONE);
			}
			TextView tv_message = (TextView) layout.findViewById(R.id.tv_dialog_message);
			if (message != null) {
				tv_message.setText(message);
			} else {
				tv_message.setVisibility(View.GONE);
			}
			LinearLayout ll_content = (LinearLayout) layout.findViewById(R.id.ll_dialog_content);
			if (contentView != null) {
				// A view inflated for an earlier dialog is moved here.
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				// The content fills the row's width and takes its own height.
				ll_content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				ll_content.setVisibility(View.GONE);
			}

			Button btn_negative = (Button) layout.findViewById(R.id.btn_dialog_negative);
			Button btn_positive = (Button) layout.findViewById(R.id.btn_dialog_positive);
			setButton(dialog, btn_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, btn_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			// Styling is applied even when the positive button is hidden, where it has no visible
			// effect.
			if (povitivity) {
				btn_positive.setTextColor(Color.parseColor("#1E88E5"));
				btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// The divider between the buttons is kept only when both buttons have text.
			if (positiveText == null || negativeText == null) {
				layout.findViewById(R.id.v_dialog_button_line).setVisibility(View.GONE);
			}
			// With no button at all, the button row and the v_dialog_line divider are both hidden.
			if (positiveText == null && negativeText == null) {
				layout.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
				layout.findViewById(R.id.v_dialog_line).setVisibility(View.GONE);
			}
			return dialog;
		}

		/**
		 * A button without text is hidden. A button without a listener only closes the dialog.
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener replaces the default close, so the dialog stays open unless the
					// listener dismisses it; which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one
					// listener can serve both buttons.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
