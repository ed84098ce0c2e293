// Stand-in for Vitamio's VideoView: Android's VideoView does the playing; Vitamio's prepared
// listener is mapped onto Android's.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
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

	// Android's VideoView fits the picture to the view keeping its aspect ratio; the Vitamio layout
	// mode changes nothing here.
	public void setVideoLayout(int layout, float aspectRatio) {
	}
}
