/*
 * Holds either an Android Context or a support Fragment, whichever its constructor received; the
 * other field stays null.
 */
package com.jalnovo.carassistant.net;

import android.content.Context;
import android.support.v4.app.Fragment;

public class NetHelp {
    private Context context;
    private Fragment fragment;

    public NetHelp(Context context) {
        this.context = context;
    }
    public NetHelp(Fragment fragment) {
        this.fragment = fragment;
    }
}
