// Stand-in for Vitamio's MediaPlayer: wraps the android.media.MediaPlayer that plays the stream.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		// Below API 23 the speed is left as it is; Vitamio sets it on any version.
		if (Build.VERSION.SDK_INT >= 23) {
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		}
	}
}
