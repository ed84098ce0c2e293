/*
 * The public calls and the prepared callback share the prepared and startWhenPrepared flags.
 * setVideoPath and resume build a fresh player and prepare it asynchronously. The SurfaceHolder
 * callbacks attach and detach the surface as it comes and goes, so a player may be opened before
 * any surface exists.
 */
package com.jalnovo.carassistant.yilv.videodemo.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播画面：在自己的Surface上用IjkMediaPlayer播放一个流地址。
 * 播放器在Surface就绪且设置了地址后才打开；start()在准备完成前调用时，准备完成后再开始播放。
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
	public static final int AR_ASPECT_FIT_PARENT = 0;

	private String path;
	private IjkMediaPlayer player;
	private IMediaPlayer.OnPreparedListener preparedListener;
	private boolean prepared;
	private boolean startWhenPrepared;
	private SurfaceHolder surfaceHolder;
	private int aspectRatio = AR_ASPECT_FIT_PARENT;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		this.path = path;
		openVideo();
	}

	private void openVideo() {
		// Any earlier player is released first, so each open starts with prepared false and no old
		// player left running.
		release();
		if (path == null) {
			return;
		}
		player = new IjkMediaPlayer();
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				prepared = true;
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
				if (startWhenPrepared) {
					player.start();
				}
			}
		});
		try {
			player.setDataSource(path);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed setDataSource leaves player null, so resume will try the same path again.
			release();
		}
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void start() {
		startWhenPrepared = true;
		if (player != null && prepared) {
			player.start();
		}
	}

	public void pause() {
		// Clearing the flag keeps a prepare that is still pending from starting playback.
		startWhenPrepared = false;
		if (player != null && prepared) {
			player.pause();
		}
	}

	/** Opens the last stream again, as after the screen comes back. */
	public void resume() {
		// This reopens only when no player exists, as after stopPlayback; a live player is left
		// alone.
		if (path != null && player == null) {
			openVideo();
		}
	}

	public void stopPlayback() {
		startWhenPrepared = false;
		release();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	public void setAspectRatio(int aspectRatio) {
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
