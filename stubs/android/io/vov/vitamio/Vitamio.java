// Stand-in for the Vitamio player library (io.vov.vitamio), which no registry serves: the app's
// screens play through Android's own VideoView and MediaPlayer, so there is no native library to set up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	private static boolean initialized;

	public static boolean initialize(Context context) {
		initialized = true;
		return true;
	}

	public static boolean isInitialized(Context context) {
		return initialized;
	}
}
