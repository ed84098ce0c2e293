/*
 * Builds Universal Image Loader DisplayImageOptions from flags the caller passes for memory and
 * disk caching. Two overloads add a single drawable resource that is shown both for an empty URI
 * and when loading or decoding fails. The last overload also rounds the corners of the bitmap.
 * Each call returns a new options object, and the class caches nothing.
 */
package com.jalnovo.carassistant.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptionsUtils {

    public static DisplayImageOptions getOptions(boolean cacheOnDisc, boolean cacheInMemory) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisc(cacheOnDisc)
                .build();
    }

    /**
     * The same resId covers both fallbacks, so a single placeholder stands in for a missing
     * address and for a failed load.
     */
    public static DisplayImageOptions getOptions(int resId, boolean cacheOnDisc, boolean cacheInMemory) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)  // 图片地址为空时显示此图片
                .showImageOnFail(resId)      // IO图片或解码错误时显示此图片
                .cacheInMemory(cacheInMemory)
                .cacheOnDisc(cacheOnDisc)
                .build();

    }

    /**
     * corner goes to RoundedBitmapDisplayer as the corner radius in pixels; for example, 10 rounds
     * each corner with a 10-pixel radius.
     */
    public static DisplayImageOptions getOptions(int resId, boolean cacheOnDisc, boolean cacheInMemory, int corner) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)  // 图片地址为空时显示此图片
                .showImageOnFail(resId)      // IO图片或解码错误时显示此图片
                .cacheInMemory(cacheInMemory)
                .cacheOnDisc(cacheOnDisc)
                .displayer(new RoundedBitmapDisplayer(corner))
                .build();

    }


}
