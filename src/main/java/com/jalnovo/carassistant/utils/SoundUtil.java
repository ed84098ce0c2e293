/*
 * Plays the app's voice prompts for car actions through one SoundPool kept on TApplication.
 * initSoundMap must run first: it fills in context, the pool and the map, then starts a thread
 * whose addSound loads every raw clip and records its sound ID under the matching KEY_ constant.
 * play then looks the key up and starts that clip once.
 */
package com.jalnovo.carassistant.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;

import java.util.HashMap;
import java.util.Map;

public class SoundUtil {

	/**
	 * Keys are grouped in blocks of a thousand per action: 1xxx start, 2xxx trunk, 3xxx lock, 4xxx
	 * unlock, 5xxx shut down, 6xxx trunk off and 7001 find.
	 */
	public static int KEY_START = 1001;
	public static int KEY_START_SUCCESS = 1002;
	public static int KEY_START_FAILURE = 1003;
	public static int KEY_START_MID_SUCCESS = 1004;

	public static int KEY_TRUNK = 2001;
	public static int KEY_TRUNK_SUCCESS = 2002;
	public static int KEY_TRUNK_MID_SUCCESS = 2003;
	public static int KEY_TRUNK_OFF_SUCCESS = 6001;
	public static int KEY_TRUNK_OFF_MID_SUCCESS = 6002;

	public static int KEY_UNLOCK = 4001;
	public static int KEY_UNLOCK_SUCCESS = 4002;
	public static int KEY_UNLOCK_MID_SUCCESS = 4003;

	public static int KEY_LOCK = 3001;
	public static int KEY_LOCK_SUCCESS = 3002;
	public static int KEY_LOCK_FAILURE = 3003;
	public static int KEY_LOCK_MID_SUCCESS = 3004;

	public static int KEY_SHUT_DOWN = 5001;
	public static int KEY_SHUT_DOWN_SUCCESS = 5002;
	public static int KEY_SHUT_DOWN_FAILURE = 5003;

	public static int KEY_FIND = 7001;

	/**
	 * Maps each key constant to the sound ID returned by SoundPool.load; it is filled on the
	 * loader thread.
	 */
	private static Map<Integer, Integer> soundMap;

	/**
	 * initSoundMap sets this to the application only while it is still null, so a context assigned
	 * earlier is kept for loading.
	 */
	public static Context context;

	/**
	 * The key must already be in soundMap: a missing key makes get return null, and unboxing that
	 * null to int throws NullPointerException. Arguments mean full left and right volume, priority
	 * 0, no loop and normal rate.
	 */
	public static void play(int key) {
		TApplication.getInstance().sp.play(soundMap.get(key), 1, 1, 0, 0, 1);

	}

	/**
	 * The pool and the map are created only once, but every call starts a new loader thread that
	 * loads all clips into the same pool again and overwrites their IDs.
	 */
	public static void initSoundMap() {
		if (context == null)
			context = TApplication.getInstance();
		if (TApplication.getInstance().sp == null)
			TApplication.getInstance().sp = new SoundPool(30,
					AudioManager.STREAM_MUSIC, 0);
		if (soundMap == null)
			soundMap = new HashMap<Integer, Integer>();

		// Sounds are loaded off the calling thread
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				addSound();
			}
		};
		thread.start();
	}

	/**
	 * Each load returns its sound ID at once while the clip decodes in the background.
	 */
	private static void addSound() {
		soundMap.put(KEY_START,
				TApplication.getInstance().sp
						.load(context, R.raw.v_start, 1));
		soundMap.put(KEY_START_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_start_success, 1));
		soundMap.put(KEY_START_FAILURE,
				TApplication.getInstance().sp
						.load(context, R.raw.v_start_failure, 1));
		soundMap.put(KEY_START_MID_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_start_mid_success,1));

		soundMap.put(KEY_TRUNK, TApplication.getInstance().sp.load(context,
				R.raw.v_trunk, 1));
		soundMap.put(KEY_TRUNK_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_trunk_success, 1));
		soundMap.put(KEY_TRUNK_MID_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_trunk_mid_success, 1));
		soundMap.put(KEY_TRUNK_OFF_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_trunk_off_success, 1));
		soundMap.put(KEY_TRUNK_OFF_MID_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_trunk_off_mid_success, 1));

		soundMap.put(KEY_SHUT_DOWN,
				TApplication.getInstance().sp
						.load(context, R.raw.v_shut_down_mid_success,1));
		soundMap.put(KEY_SHUT_DOWN_SUCCESS,
				TApplication.getInstance().sp
						.load(context, R.raw.v_shut_down_success, 1));
		soundMap.put(KEY_SHUT_DOWN_FAILURE,
				TApplication.getInstance().sp
						.load(context, R.raw.v_shut_down_failure, 1));

		soundMap.put(KEY_UNLOCK, TApplication.getInstance().sp.load(context,
				R.raw.v_unlock, 1));
		soundMap.put(KEY_UNLOCK_SUCCESS, TApplication.getInstance().sp.load(
				context, R.raw.v_unlock_success, 1));
		soundMap.put(KEY_UNLOCK_MID_SUCCESS, TApplication.getInstance().sp
				.load(context, R.raw.v_unlock_mid_success, 1));

		soundMap.put(KEY_LOCK, TApplication.getInstance().sp.load(context,
				R.raw.v_lock, 1));
		soundMap.put(KEY_LOCK_SUCCESS, TApplication.getInstance().sp.load(
				context, R.raw.v_lock_success, 1));

		soundMap.put(KEY_LOCK_FAILURE, TApplication.getInstance().sp.load(
				context, R.raw.v_lock_failure, 1));
		soundMap.put(KEY_LOCK_MID_SUCCESS, TApplication.getInstance().sp
				.load(context, R.raw.v_lock_mid_success, 1));

		soundMap.put(KEY_FIND, TApplication.getInstance().sp.load(context,
				R.raw.v_find, 1));
	}

}
