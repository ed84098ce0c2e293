// Stand-in for ijkplayer's IjkMediaPlayer: plays through Android's own MediaPlayer, so there are no
// native libraries to load or profile.
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (listener != null) {
					listener.onPrepared(IjkMediaPlayer.this);
				}
			}
		});
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void release() {
		player.release();
	}
}
