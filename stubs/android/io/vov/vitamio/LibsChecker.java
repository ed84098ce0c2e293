// Stand-in for Vitamio's LibsChecker: with Android's own player there are no native libraries to
// unpack, so the check initializes the stand-in and passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return Vitamio.initialize(context);
	}
}
