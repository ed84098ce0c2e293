package com.jalnovo.carassistant.profile;

import static com.jalnovo.carassistant.AppFixture.*;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.lang.reflect.Field;

/** What the tests of the Me tab's screens share: reaching them, finding a view, what a picture shows. */
final class Screens {
	private Screens() {
	}

	/** Logs in as the demo account and opens the Me tab. */
	static MainFragmentActivity meTab() {
		MainFragmentActivity main = loginAsDemo();
		click(main, R.id.main_foot_btn_me);
		return main;
	}

	/**
	 * Depth first, the root included; returns the first view of that type, or null.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The bitmap an image view draws (plain, or through the image loader's rounded drawable), or null. */
	static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// The loader's rounded drawable keeps its bitmap in a shader; any other drawable, or a
		// missing field, gives null.
		try {
			Field shader = d.getClass().getDeclaredField("bitmapShader");
			shader.setAccessible(true);
			Field bitmap = BitmapShader.class.getDeclaredField("mBitmap");
			bitmap.setAccessible(true);
			return (Bitmap) bitmap.get(shader.get(d));
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether the image view shows the picture the image loader loaded from this address. */
	static boolean showsPictureFrom(ImageView v, String url) {
		// True only when the drawn bitmap is among those the loader cached for this address.
		Bitmap b = v.getDrawable() == null ? null : shown(v);
		return b != null && MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(b);
	}
}
