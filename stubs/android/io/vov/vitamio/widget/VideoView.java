// Stand-in for Vitamio's VideoView: Android's VideoView does the playing; the Vitamio-only
// calls (its prepared listener and video layout) are mapped onto it.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	public static final int VIDEO_LAYOUT_FIT_PARENT = 4;

	private int videoLayout = VIDEO_LAYOUT_SCALE;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	/** Chooses how the picture fills the view; the view is laid out again with the new mode. */
	public void setVideoLayout(int layout, float aspectRatio) {
		videoLayout = layout;
		requestLayout();
	}

	public int getVideoLayout() {
		return videoLayout;
	}
}
