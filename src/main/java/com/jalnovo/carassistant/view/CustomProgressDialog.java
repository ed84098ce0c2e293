package com.jalnovo.carassistant.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.carassistant.R;

/**
 * A progress dialog that plays a frame animation (an animation-list drawable) with an optional
 * message under it. An empty message hides the text line.
 */
public class CustomProgressDialog extends ProgressDialog {
	private String msg;
	private int animRes;
	private ImageView iv_anim;
	private AnimationDrawable animation;

	public CustomProgressDialog(Context context, String msg, int animRes) {
		super(context);
		this.msg = msg;
		this.animRes = animRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window shows only this layout; its own background stays clear.
		setContentView(R.layout.custom_progress_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iv_anim = (ImageView) findViewById(R.id.iv_progress_anim);
		iv_anim.setImageResource(animRes);
		TextView tv_msg = (TextView) findViewById(R.id.tv_progress_msg);
		// Only null or "" hides the line. A message of spaces still shows.
		if (msg == null || msg.length() == 0) {
			tv_msg.setVisibility(View.GONE);
		} else {
			tv_msg.setText(msg);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A drawable that is not an animation-list shows as a still image.
		if (iv_anim.getDrawable() instanceof AnimationDrawable) {
			animation = (AnimationDrawable) iv_anim.getDrawable();
			// The animation starts here rather than in onCreate, so it runs each time the dialog
			// is shown. onStop stops it.
			animation.start();
		}
	}

	@Override
	protected void onStop() {
		if (animation != null) {
			animation.stop();
		}
		super.onStop();
	}
}
