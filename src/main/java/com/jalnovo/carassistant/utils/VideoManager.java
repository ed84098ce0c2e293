/*
 * Forwards playback calls to the one VideoView given at construction and keeps no state of its
 * own; each method passes straight through, so behaviour and call order follow that view.
 */
package com.jalnovo.carassistant.utils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频播放管理，操作界面上的VideoView
 */
public class VideoManager {

	/**
	 * Set only in the constructor; a null view makes every method throw NullPointerException.
	 */
	private VideoView videoView;

	public VideoManager(VideoView videoView) {
		this.videoView = videoView;
	}

	public void setVideoPath(String path) {
		videoView.setVideoPath(path);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		videoView.setOnPreparedListener(listener);
	}

	public void start() {
		videoView.start();
	}

	public void pause() {
		videoView.pause();
	}

	public void resume() {
		videoView.resume();
	}

	public void stopPlayback() {
		videoView.stopPlayback();
	}

	public long getDuration() {
		return videoView.getDuration();
	}

	/**
	 * 设置画面的显示方式
	 *
	 * @param layout 显示模式
	 * @param aspectRatio 宽高比，0为使用视频本身的比例
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		videoView.setVideoLayout(layout, aspectRatio);
	}

}
