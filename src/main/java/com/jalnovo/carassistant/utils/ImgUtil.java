/*
 * Resolves an image Uri to a file system path: a Uri with the file scheme or no scheme gives its
 * own path, and a content Uri is looked up in the content resolver's media DATA column.
 */
package com.jalnovo.carassistant.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具类
 */
public class ImgUtil {

	/**
	 * 由图片的Uri得到文件的真实路径
	 *
	 * @return 文件路径，找不到时返回null
	 */
	public static String getRealFilePaths(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		// Any other scheme, an empty cursor or a missing column leaves path null.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				// Closed once the first row is checked, whether or not a path was found.
				cursor.close();
			}
		}
		return path;
	}

}
