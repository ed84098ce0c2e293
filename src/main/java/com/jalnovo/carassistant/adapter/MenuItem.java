/*
 * Holds one popup row's view references, kept as that row's tag for reuse.
 */
package com.jalnovo.carassistant.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MenuItem {
	ImageView image;
	ImageView item_image;
	ImageView item_add;
	TextView text;
	LinearLayout ll_item_image;
}
