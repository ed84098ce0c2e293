/*
 * Plays the camera car's live view through both screens and checks, with
 * PlatformServer.openStreams, which camera streams the platform holds open at each step.
 * livePlayers must run before the screen builds players: it records every ShadowMediaPlayer
 * created and registers media for channels 1 and 2 so those players can reach STARTED.
 * openFromCarTab logs in as OWNER, taps the car tab's DVR tile and builds DVRActivity2 from the
 * intent that tap started. The tests cover play, a channel switch closing the old stream, leaving
 * closing the open one, an open the platform refuses, and opens answered only after a switch or
 * after leaving.
 */
package com.jalnovo.carassistant.media;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.DVRActivity;
import com.jalnovo.carassistant.activity.DVRActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.vov.vitamio.widget.VideoView;
import platform.PlatformServer;

/** The car's live camera, through ijkplayer (DVRActivity2) and Vitamio (DVRActivity). */
@RunWith(RobolectricTestRunner.class)
public class DvrTest {
	@Rule
	public final TestRule run = newRun();

	/** the stand-in's account whose car has a camera device (type "34", two cameras) */
	static final String OWNER = "13600136000";
	/**
	 * Stream names join this serial, "_channel_" and the channel, e.g. channel 2 gives
	 * "860311000000104_channel_2".
	 */
	static final String TERMINAL = "860311000000104";

	static String stream(int channel) {
		return TERMINAL + "_channel_" + channel;
	}

	static String url(int channel) {
		// The player's data source is compared with this exact URL, so the app must build the same
		// string.
		return "rtmp://127.0.0.1:1935/live/" + stream(channel);
	}

	/** the players the app makes from now on, each camera's stream live: ready at once, no end in sight */
	static List<ShadowMediaPlayer> livePlayers() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
		for (int channel = 1; channel <= 2; channel++) {
			// MediaInfo(3600000, 0) is an hour's duration with no preparation delay; a player
			// given any other URL has no media registered.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(channel)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
		return players;
	}

	@Test
	public void carTabTilePlaysSwitchesAndClosesCameras() {
		final List<ShadowMediaPlayer> players = livePlayers();
		ActivityController<DVRActivity2> c = openFromCarTab();
		DVRActivity2 dvr = c.get();
		assertTrue(texts(dvr).contains("粤B5D9X2"));
		// Two cameras: the channel 2 button shows and the channel 3 one does not.
		assertEquals(View.VISIBLE, dvr.findViewById(R.id.ll_channel_2).getVisibility());
		assertNotEquals(View.VISIBLE, dvr.findViewById(R.id.ll_channel_3).getVisibility());

		click(dvr, R.id.ll_play);
		assertTrue(waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED, 10000));
		assertEquals(DataSource.toDataSource(url(1)), players.get(0).getDataSource());
		assertEquals(Collections.singleton(stream(1)), PlatformServer.openStreams());
		assertEquals(View.VISIBLE, dvr.findViewById(R.id.video_view).getVisibility());
		assertEquals(View.GONE, dvr.findViewById(R.id.iv_nomal).getVisibility());
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertTrue(texts(buffering.getWindow().getDecorView()).contains("正在缓冲..."));
		// The buffering dialog was made but is no longer showing once the live player started.
		assertFalse(buffering.isShowing());

		click(dvr, R.id.ll_channel_2);
		// The switch alone closes channel 1 on the platform and releases its player (END); channel
		// 2 opens only on the next play.
		assertTrue(waitFor(() -> PlatformServer.openStreams().isEmpty(), 10000));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		click(dvr, R.id.ll_play);
		assertTrue(waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED, 10000));
		assertEquals(DataSource.toDataSource(url(2)), players.get(1).getDataSource());
		assertEquals(Collections.singleton(stream(2)), PlatformServer.openStreams());

		click(dvr, R.id.btn_left);
		assertTrue(dvr.isFinishing());
		// The stream's close is awaited only after pause, stop and destroy have run.
		c.pause().stop().destroy();
		assertTrue(waitFor(() -> PlatformServer.openStreams().isEmpty(), 10000));
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void openRefusedByPlatformPlaysNothing() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
		DVRActivity2 dvr = openFromCarTab().get();
		// Expired after the screen opened, so the play's open is refused and the toast carries the
		// platform's message after "连接失败:".
		PlatformServer.expireAccessTokens();
		click(dvr, R.id.ll_play);
		assertTrue(waitFor(() -> toastShown("连接失败:登录已失效，请重新登录"), 10000));
		assertTrue(players.isEmpty());
		assertTrue(PlatformServer.openStreams().isEmpty());
		// Every shown dialog, so a buffering dialog shown and then dismissed would also fail.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(texts(d.getWindow().getDecorView()).contains("正在缓冲..."));
		}
	}

	@Test
	public void anOpenAnsweredAfterASwitchOrLeavingPlaysNothing() {
		final List<ShadowMediaPlayer> players = livePlayers();
		ActivityController<DVRActivity2> c = openFromCarTab();
		DVRActivity2 dvr = c.get();
		// play, then channel 2 before the platform answers: channel 2 waits for its own play
		click(dvr, R.id.ll_play);
		click(dvr, R.id.ll_channel_2);
		// assertFalse on the wait: for 3 s no player is made, so the late answer for channel 1 is
		// dropped.
		assertFalse(waitFor(() -> !players.isEmpty(), 3000));
		assertEquals(View.GONE, dvr.findViewById(R.id.video_view).getVisibility());
		// play, then leave before the platform answers
		click(dvr, R.id.ll_play);
		click(dvr, R.id.btn_left);
		c.pause().stop().destroy();
		// Likewise after leaving: a late answer to the open makes no player.
		assertFalse(waitFor(() -> !players.isEmpty(), 3000));
	}

	@Test
	public void vitamioScreenOpenedByIntentPlaysSwitchesAndCloses() {
		MainFragmentActivity main = loginAs(OWNER);
		ActivityController<DVRActivity> c = Robolectric.buildActivity(DVRActivity.class,
				new Intent(main, DVRActivity.class)).setup();
		DVRActivity dvr = c.get();
		ShadowVideoView video = shadowOf((VideoView) dvr.findViewById(R.id.surface_view));

		click(dvr, R.id.ll_play);
		assertTrue(waitFor(() -> url(1).equals(video.getVideoPath()), 10000));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(Collections.singleton(stream(1)), PlatformServer.openStreams());
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertTrue(buffering.isShowing());
		// The test fires onPrepared itself with a new MediaPlayer; that ends buffering.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		// The wait's result is not asserted here; the next line checks the dialog.
		waitFor(() -> !buffering.isShowing(), 10000);
		assertFalse(buffering.isShowing());

		click(dvr, R.id.ll_channel_2);
		assertTrue(waitFor(() -> PlatformServer.openStreams().isEmpty(), 10000));
		click(dvr, R.id.ll_play);
		assertTrue(waitFor(() -> url(2).equals(video.getVideoPath()), 10000));
		assertEquals(Collections.singleton(stream(2)), PlatformServer.openStreams());

		click(dvr, R.id.btn_left);
		c.pause().stop().destroy();
		assertTrue(waitFor(() -> PlatformServer.openStreams().isEmpty(), 10000));
		// The Vitamio view is stopped once the screen is destroyed.
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
	}

	/** Logs in as the camera car's owner; the app opens on the car tab, whose DVR tile starts the live view. */
	static ActivityController<DVRActivity2> openFromCarTab() {
		MainFragmentActivity main = loginAs(OWNER);
		// Waits until the DVR tile is shown before tapping it.
		assertTrue(waitFor(() -> main.findViewById(R.id.ll_dvr).isShown(), 10000));
		click(main, R.id.ll_dvr);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DVRActivity2.class.getName(), started.getComponent().getClassName());
		// The controller is returned so each test can drive pause, stop and destroy itself.
		return Robolectric.buildActivity(DVRActivity2.class, started).setup();
	}
}
