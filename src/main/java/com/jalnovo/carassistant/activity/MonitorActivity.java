package com.jalnovo.carassistant.activity;

import com.jalnovo.carassistant.BaseActivity;

/**
 * Named by the register and reset screens for a view that no layout has; never started.
 */
public class MonitorActivity extends BaseActivity {
}
