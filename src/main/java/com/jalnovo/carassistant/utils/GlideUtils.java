/*
 * Loads an image into an ImageView through a Glide RequestManager that the caller supplies,
 * decoded as a Bitmap with no animation.
 */
package com.jalnovo.carassistant.utils;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideUtils {
    public static void LoadImage(RequestManager requestManager, String url, ImageView iv) {
        requestManager
                .load(url)
                .asBitmap()//强制Glide返回一个Bitmap对象
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                .dontAnimate()
                .into(iv);
    }

    /**
     * For a resource id no disk cache strategy is set, so Glide's default applies instead of ALL.
     */
    public static void LoadImage(RequestManager requestManager, Integer url, ImageView iv) {
        requestManager
                .load(url)
                .asBitmap()//强制Glide返回一个Bitmap对象
                .dontAnimate()
                .into(iv);
    }
}
