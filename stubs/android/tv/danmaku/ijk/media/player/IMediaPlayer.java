// Stand-in for ijkplayer's IMediaPlayer interface (tv.danmaku.ijk.media.player), which no registry
// serves: the calls the app's video view makes on a player.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	void setOnPreparedListener(OnPreparedListener listener);
}
